package com.ixmeno.tipspro.app.utils.ui.clickchecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records clicks and sends click and install analytics events. Click state lives in the
 * "trfegfr45" preference file, which the job classes also read.
 */
public class SofaClickChecker {
    public static final String LAST_VALID_CLICK_TS_KEY = "clickqdwqeflast12f3";
    public static final String LAST_SCHEDULE_TS_KEY = "EV_Cl_last_eschedule145";
    public static final String INSTALL_EVENT_KEY="ev_install14526";
    /**
     * 3,600,000 ms: how long after a valid click the job keeps checking for the install.
     */
    final public static long MAX_CHECK_TS=1000*60*60;//miliseconds...
    final public static int MIN_CHECKS=5;
    final public static long HOURS_1 = 1000 * 60 * 60;

    private static void setValidClickTimeNow(Context context) {
        // apply() writes asynchronously, so a read right after may still see the old value.
        context.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE).edit().putLong(LAST_VALID_CLICK_TS_KEY, System.currentTimeMillis()).apply();

    }

    /**
     * Writing 0 makes the job's window check fail, because now minus 0 always exceeds
     * MAX_CHECK_TS.
     */
    public static void invalidateClick(Context context) {
        context.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE).edit().putLong(LAST_VALID_CLICK_TS_KEY, 0).apply();
    }

    /**
     * Always logs the click. The check window starts, and true is returned, only when the package
     * is not yet installed. A click with the package present stores no timestamp.
     */
    public static boolean registerClick(Context context) {

        sendClick(context);
        if (!isSofaIstalled(context)) {
            setValidClickTimeNow(context);

            return true;
        }
        return false;

    }


    private static boolean isPackageInstalled(String packagename, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSofaIstalled(Context context) {
        return isPackageInstalled("com.sofascore.results", context);
    }

    /**
     * Sends an event for every install,
     * regardles the user's uniqueness
     */
    public static void sendInstall(Context context) {
        Bundle parameters = new Bundle();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("EVENT_Install_all", parameters);
    }

    /**
     * Sends only one event per user
     */
    public static void sendInstallUnique(Context context) {
        Bundle parameters = new Bundle();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("EVENT_Install", parameters);
    }

    /**
     * Sends a click event, noting whether the app is already installed
     */
    public static void sendClick(Context context) {
        Bundle parameters = new Bundle();
        // Install state is read at click time, before registerClick decides whether to open a
        // window.
        parameters.putString("already_installed", isPackageInstalled("com.sofascore.results", context) ? "YES" : "NO");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("EVENT_Click", parameters);
    }

    /**
     * Sends the install event, and the unique
     * install event the first time only
     */
    public static void sendInstallEvent(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE);
        // This flag is separate from IxmenoService's "firstTime" in the default preferences, so
        // each path can send its own unique event.
        if (preferences.getBoolean(INSTALL_EVENT_KEY, false)) {
            // The unique event was already sent
            sendInstall(context);
        } else {
            sendInstall(context);
            sendInstallUnique(context);
            preferences.edit().putBoolean(INSTALL_EVENT_KEY, true).apply();
        }
    }
}
