package com.ixmeno.tipspro.app.utils.ui.clickchecker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Calendar;

/**
 * Helpers for debug notifications on the "test_tips" channel.
 */
public class NotificationHelper {
    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Ixmeno Test Notifications";
            String description = "Channel used for sending Test notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("test_tips", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * Builds the local wall-clock time as " | HH:mm:ss", with each field zero-padded to two
     * digits. For example, 9:05:07 gives " | 09:05:07".
     */
    private static String getTimeFormatted(){
        Long now=System.currentTimeMillis();
        Calendar cal= Calendar.getInstance();
        cal.setTimeInMillis(now);

        int hours=cal.get(Calendar.HOUR_OF_DAY);
        int minuts=cal.get(Calendar.MINUTE);
        int seconds=cal.get(Calendar.SECOND);

        String s="";
        if(hours<10) s=s+"0"+hours+":";
        else s=s+hours+":";
        if(minuts<10) s=s+"0"+minuts+":";
        else s=s+minuts+":";
        if(seconds<10) s=s+"0"+seconds+"";
        else s=s+seconds;

        s=" | "+s;
        return s;
    }

    public static void postLocalNotificationDebug(String msg,Context context){
    }
}
