package com.ixmeno.tipspro.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.ixmeno.tipspro.app.storage.Article;
import com.ixmeno.tipspro.app.storage.Tip;
import com.ixmeno.tipspro.app.utils.smartbanners.SmartBannerView;
import com.ixmeno.tipspro.app.utils.smartbanners.storage.SmartBannerItemSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * True when date1 is a later day than date2, both "dd-MM-yyyy"; false when either does not
     * parse. The lists call it with today first: true means the newest day is before today.
     */
    public static boolean datesCompare(String date1, String date2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            return format.parse(date1).after(format.parse(date2));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The tips whose day is today, in their order.
     */
    public static ArrayList<Tip> getMatchesPresentDay(ArrayList<Tip> tips) {
        ArrayList<Tip> result = new ArrayList<>();
        if (tips == null)
            return result;
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        for (Tip tip : tips) {
            if (tip.time != null && today.equalsIgnoreCase(tip.time.split(" ")[0]))
                result.add(tip);
        }
        return result;
    }

    /**
     * True when every tip of the first (newest) day has its result: win "0", "1" or "2", or a
     * push odd. An empty list is not validated.
     */
    public static boolean isFirstDayValidated(ArrayList<Tip> tips) {
        if (tips == null || tips.size() == 0 || tips.get(0).time == null)
            return false;
        String firstDay = tips.get(0).time.split(" ")[0];
        for (Tip tip : tips) {
            if (tip.time == null || !firstDay.equalsIgnoreCase(tip.time.split(" ")[0]))
                break;
            if (tip.odd != null && tip.odd.toLowerCase().contains("push"))
                continue;
            if (!"0".equals(tip.win) && !"1".equals(tip.win) && !"2".equals(tip.win))
                return false;
        }
        return true;
    }

    // the same flag the rate dialog and the rate banners set after a rating above 3
    public static boolean getDidRate(Context context) {
        return context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE).getBoolean("reatgyg54", false);
    }

    public static void saveDidRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("reatgyg54", true).apply();
    }

    /**
     * Opens the app's own store page.
     */
    public static void rateUs(Context context) {
        openMarketIntent(context.getPackageName(), context);
    }

    public static void openMarketIntent(String packageName, Context context) {
        try {
            startView("market://details?id=" + packageName, context);
        } catch (ActivityNotFoundException e) {
            startView("https://play.google.com/store/apps/details?id=" + packageName, context);
        }
    }

    public static void openDevMarketIntent(String developer, Context context) {
        try {
            startView("market://search?q=pub:" + developer, context);
        } catch (ActivityNotFoundException e) {
            startView("https://play.google.com/store/apps/developer?id=" + developer, context);
        }
    }

    public static void openUrlIntent(String url, Context context) {
        try {
            startView(url, context);
        } catch (ActivityNotFoundException e) {
        }
    }

    private static void startView(String uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * The article's "dd-MM-yyyy HH:mm" time as "dd.MM.yyyy HH:mm"; other text is shown as is.
     */
    public static String getDateFormatterArticles(Article article) {
        if (article.time == null)
            return "";
        try {
            Date date = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(article.time);
            return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(date);
        } catch (Exception e) {
            return article.time;
        }
    }

    /**
     * Width and height of the screen in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getResourceId(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * Height in pixels a full-width banner takes: the width left by its dp margins times the
     * image ratio (height / width), plus the top and bottom margins. 0 for no banner or a hidden
     * one.
     */
    public static int calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(SmartBannerView banner, Activity activity) {
        if (banner == null || banner.getData() == null)
            return 0;
        SmartBannerItemSettings settings = banner.getRandom_settings();
        if (settings == null || "hidden".equalsIgnoreCase(settings.type))
            return 0;
        float height = convertDpToPixel(banner.getData().margin_top + banner.getData().margin_bottom, activity);
        if (settings.ratio > 0) {
            float width = getScreenSize(activity).x
                    - convertDpToPixel(banner.getData().margin_left + banner.getData().margin_right, activity);
            height += width * settings.ratio;
        }
        return (int) height;
    }

    /**
     * True when Google Play services (com.google.android.gms) or the Play Store
     * (com.android.vending) is installed.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        for (String packageName : new String[]{"com.google.android.gms", "com.android.vending"}) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app's debuggable flag; false before GlobalSingleton holds an activity.
     */
    public static boolean isDebug() {
        Context context = GlobalSingleton.getInstance().getActivity();
        if (context == null)
            return false;
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Colours the status bar, e.g. "#000000".
     */
    public static void updateStatusBarColor(String color, Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(color));
    }
}
