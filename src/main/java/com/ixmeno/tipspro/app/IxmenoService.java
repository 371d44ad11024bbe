/*
 * Runs a background polling loop on each start command that checks once a minute whether a given
 * other package is installed, and when it is, records install events through SofaClickChecker and
 * stops the service. Each start resets timeStart, and the loop stops the service once two hours
 * have passed since that reset. The loop thread keeps going until onDestroy sets destroyed. Event
 * sending is deduplicated and throttled with values in the default shared preferences: a firstTime
 * flag for the unique event and a timestamp for the repeatable one.
 */
package com.ixmeno.tipspro.app;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.ixmeno.tipspro.app.utils.ui.clickchecker.SofaClickChecker;

public class IxmenoService extends Service {
    /**
     * Set on every onStartCommand and compared with the current time on each pass, so a restart
     * extends the two-hour window.
     */
    public long timeStart=0L;
    /**
     * 7,200,000 ms; the int product fits before it is widened to long.
     */
    public long TWO_HOURS=1000*60*120;//miliseconds...
    public long ONE_MINUTE=1000*60;
    PowerManager.WakeLock wakeLock;
    /**
     * Volatile because onDestroy writes it on the main thread while the polling thread reads it on
     * every pass.
     */
    volatile boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotSleep");
    }
    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timeStart=System.currentTimeMillis();
        handleStart(intent,startId);
        postLocalNotificationTest("(Re)Started Service");
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so polling resumes only on a new start call.
        return Service.START_NOT_STICKY;
    }
    private void handleStart(Intent intent,int startId) {
        // One polling pass: check or time out, then sleep one minute. An interrupt only cuts the
        // sleep short, and the outer loop continues.
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    if(System.currentTimeMillis()-timeStart<TWO_HOURS) {
                        checkInstall();
                    }else{
                        //TimeOut
                        stopForeground(true);
                        stopSelf();
                    }
                    Thread.sleep(ONE_MINUTE);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        // Start the thread
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // Each pass ends in a one-minute sleep, so destroyed is noticed up to about a
                // minute late.
                while (!destroyed) {
                    r.run();
                }
            }
        };
        // Every start command starts another such thread, and they all share timeStart and
        // destroyed.
        t.start();

    }
    private void checkInstall(){
        if(isPackageInstalled("com.sofascore.results") ){
            postLocalNotificationTest("Found App installed");
            // True until saveFirstTime stores the flag, so the unique event goes out once per
            // preferences store.
            if(isFirstTime()){
                sendInstallEventFirst();
                postLocalNotificationTest("sending Install event");
                saveFirstTime();
            }
            // On the first detection sendInstallEventFirst has just stored the current time, so
            // the one-hour throttle makes this call return without sending.
            sendInstallEvent();
            stopForeground(true);
            stopSelf();
        }
    }



    /**
     * Returns the UNIX timestamp when the
     * last -non unique- install event
     * was sent
     */
    public long getlastInstallEventSentTime() {
        // 0 when nothing was sent yet, so the first throttle check always passes.
        return getPreferences().getLong("lest_install_all", 0);
    }

    /**
     * Sets the time to "now"
     */
    public boolean setLastInstallEventSentTimeNow() {
        return getPreferences().edit().putLong("lest_install_all", System.currentTimeMillis()).commit();
    }

    private final static long HOURS_1 = 1000 * 60 * 60;
    /**
     * Throttle example: last sent 30 minutes ago gives 1,800,000 < 3,600,000 ms, so it returns;
     * the timestamp is written before the event goes out.
     */
    private void sendInstallEvent() {
        // If there were more
        // install events within one hour, ignore it.
        if (System.currentTimeMillis() - getlastInstallEventSentTime() < HOURS_1)
            return;

        setLastInstallEventSentTimeNow();
        SofaClickChecker.sendInstall(this);
    }
    private void sendInstallEventFirst() {
        // At this point, the time needs to be set
        setLastInstallEventSentTimeNow();
        SofaClickChecker.sendInstallUnique(this);
    }

    public SharedPreferences getPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
    public boolean isFirstTime(){
        SharedPreferences preferences = getPreferences();
        // The default false makes a fresh install count as first time until saveFirstTime flips
        // it.
        return ! preferences.getBoolean("firstTime", false);
    }

    public void saveFirstTime(){
        SharedPreferences.Editor editor=getPreferences().edit();
        editor.putBoolean("firstTime",true);
        editor.commit();
    }

    private boolean isPackageInstalled(String packagename) {
        try {
            // Only whether the package exists matters; NameNotFoundException means it is absent.
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    private void postLocalNotificationTest(String msg){
    }


}
