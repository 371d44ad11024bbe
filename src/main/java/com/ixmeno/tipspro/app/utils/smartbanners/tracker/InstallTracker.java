/*
 * Records clicks on promoted apps in one private preferences file and reports each click and each
 * detected install to a remote tracker with a GET request. click() is the entry point: it reports
 * the click, adds the package to a stored JSON list, marks it clicked with a timestamp, then
 * schedules three one-shot InstallCheckWorker jobs. Each job calls checkAll, which runs check on
 * every listed package. Per-package state uses keys built from a prefix plus the package name.
 */
package com.ixmeno.tipspro.app.utils.smartbanners.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;

public class InstallTracker {

    private static String prefs_name = "==prefs::un24621";

    public static void click(Context context, String packageName) {

        // The flag is read before saveAppClicked sets it, so the first click on a package reports
        // "click_u" and every later click reports "click".
        int clicked = getAppClicked(context, packageName);
        if (clicked == 0) {
            saveAppActionRemote(context, packageName, "click_u");
        }
        else {
            saveAppActionRemote(context, packageName, "click");
        }

        // The package must be in the list and flagged as clicked before any worker runs, because
        // check ignores packages whose click flag is 0.
        saveAppToCheck(context, packageName);
        saveAppClicked(context, packageName);

        setCheckAlarm(context);
    }

    private static void setCheckAlarm(Context context) {

        // Three separate checks run 1, 16 and 180 minutes after the click, and every click
        // enqueues another three.
        WorkRequest mRequest1 = new OneTimeWorkRequest.Builder(InstallCheckWorker.class)
                .setInitialDelay(1, TimeUnit.MINUTES)
                .build();


        WorkRequest mRequest2 = new OneTimeWorkRequest.Builder(InstallCheckWorker.class)
                .setInitialDelay(16, TimeUnit.MINUTES)
                .build();

        WorkRequest mRequest3 = new OneTimeWorkRequest.Builder(InstallCheckWorker.class)
                .setInitialDelay(180, TimeUnit.MINUTES)
                .build();

        WorkManager.getInstance(context).enqueue(mRequest1);
        WorkManager.getInstance(context).enqueue(mRequest2);
        WorkManager.getInstance(context).enqueue(mRequest3);

    }

    /**
     * These getters return 0 for a key that was never written, which means not clicked, not
     * installed or no timestamp.
     */
    private static int getAppClicked(Context context, String packageName) {
        return context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).getInt("click_" + packageName, 0);
    }

    private static long getAppClickedTime(Context context, String packageName) {
        return context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).getLong("click_time_" + packageName, 0);
    }

    private static long getAppInstalledTime(Context context, String packageName) {
        return context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).getLong("install_time_" + packageName, 0);
    }

    private static int getAppInstalled(Context context, String packageName) {
        return context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).getInt("install_" + packageName, 0);
    }

    /**
     * The flag stays 1 once set, while the click time is overwritten on every click.
     */
    private static void saveAppClicked(Context context, String packageName) {
        context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).edit().putInt("click_" + packageName, 1).apply();
        context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).edit().putLong("click_time_" + packageName, System.currentTimeMillis()).apply();
    }

    private static void saveAppInstalled(Context context, String packageName) {
        context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).edit().putInt("install_" + packageName, 1).apply();
        context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).edit().putLong("install_time_" + packageName, System.currentTimeMillis()).apply();
    }

    /**
     * Matching is case-insensitive, so a package is never added twice, and nothing here removes
     * entries.
     */
    private static void saveAppToCheck(Context context, String packageName) {
        JSONArray arr = getAppsToCheck(context);
        if (!arrContainsStr(arr, packageName)) {
            arr.put(packageName);
        }
        context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).edit().putString("apps_to_check", arr.toString()).apply();
    }

    private static boolean arrContainsStr(JSONArray arr, String str) {
        for (int i = 0; i < arr.length(); i++) {
            try {
                // An entry that can't be read is logged and skipped.
                if (arr.getString(i).equalsIgnoreCase(str)) return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static JSONArray getAppsToCheck(Context context) {
        SharedPreferences sP = context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        try {
            // A missing key gives "[]", and unparsable stored text also falls back to an empty
            // list.
            return new JSONArray(sP.getString("apps_to_check", "[]"));
        }
        catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * If one entry fails, it is logged and the remaining packages are still checked.
     */
    public static void checkAll(Context context) {
        JSONArray arr = getAppsToCheck(context);
        for (int i = 0; i < arr.length(); i++) {
            try {
                check(context, arr.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void check(Context context, String packageName) {

        int clicked = getAppClicked(context, packageName);
        int installed = getAppInstalled(context, packageName);
        long clickTime = getAppClickedTime(context, packageName);

        // This case needs the click flag set, no install mark yet, and a last click under 4 hours
        // ago (14,400,000 ms). If the package is now present, it is marked installed and reported
        // once as "install_u". For example, a click at t and a check at t+16 min that finds the
        // app.
        if (clicked == 1 && installed == 0 && System.currentTimeMillis() - clickTime < 1000*60*60*4) {
            if (isPackageInstalled(packageName, context)) {
                saveAppInstalled(context, packageName);
                saveAppActionRemote(context, packageName, "install_u");
            }
        }
        else if (clicked == 1 && installed == 1 && System.currentTimeMillis() - clickTime < 1000*60*60*4 && installedDeltaTimeAgo(context, packageName)) {
            // This case needs an existing install mark older than 3 days and a click under 4 hours
            // ago. A hit refreshes the install time, so "install" fires at most once in any 3-day
            // window.
            if (isPackageInstalled(packageName, context)) {
                saveAppInstalled(context, packageName);
                saveAppActionRemote(context, packageName, "install");
            }
        }
    }

    private static boolean installedDeltaTimeAgo(Context context, String packageName) {
        long installedTime = getAppInstalledTime(context, packageName);
        // Three days is 259,200,000 ms, which still fits in an int before the subtraction widens
        // it to long.
        return System.currentTimeMillis() - installedTime > 1000*60*60*24*3;
    }

    private static void saveAppActionRemote(Context context, String packageName, String action) {

        // The payload holds this app as source, the clicked package as destination and the action
        // label.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", context.getPackageName());
            jsonObject.put("destination", packageName);
            jsonObject.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is appended to the query string, and both callbacks are empty, so the
        // outcome of the request is ignored.
        String url = "https://app-backend.example/tracker/tracker.php?data=" + jsonObject.toString();
        GlobalSingleton.getRequestQueue(context).add(new StringRequest(Request.Method.GET, url,
                response -> {

                },
                error -> {

                }));

    }

    /**
     * The only sign that a package is absent is getPackageInfo throwing NameNotFoundException.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
