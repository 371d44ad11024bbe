package com.ixmeno.tipspro.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * Offers the store page when the downloaded settings name a newer version ("app_version", the
 * newest versionCode) than the one running. A missing key means no offer.
 */
public class AppUpdateHelper {

    public static void init(Activity activity, JSONObject settings) {
        int newest = settings.optInt("app_version", 0);
        int current;
        try {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (newest <= current || activity.isFinishing())
            return;

        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of the app is available. Update now?")
                .setPositiveButton("Update", (dialog, which) ->
                        AppUtils.openMarketIntent(activity.getPackageName(), activity))
                .setNegativeButton("Later", (dialog, which) -> dialog.cancel())
                .show();
    }
}
