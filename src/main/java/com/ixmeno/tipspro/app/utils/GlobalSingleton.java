package com.ixmeno.tipspro.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.ixmeno.tipspro.app.PollfishActivitySy;
import com.ixmeno.tipspro.app.base.BaseActivity;
import com.ixmeno.tipspro.app.storage.Article;
import com.ixmeno.tipspro.app.storage.Tip;
import com.ixmeno.tipspro.app.utils.smartbanners.storage.SmartBannerData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the running activity and the data IxmenoActivity downloads (settings, tip lists,
 * analyses, banners), plus small preference helpers on the "prefs245get" file.
 */
public class GlobalSingleton {

    private static GlobalSingleton instance;

    public static GlobalSingleton getInstance() {
        if (instance == null)
            instance = new GlobalSingleton();
        return instance;
    }

    private GlobalSingleton() {
    }

    private BaseActivity activity;

    /**
     * Keeps the activity that every screen reaches through getActivity().
     */
    public static void init(BaseActivity activity) {
        getInstance().activity = activity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    //settings
    public static int huawei_ads_enabled = 0;
    public int video_ads_enabled = 1;

    public int rate_daily;
    public int rate_super;
    public int rate_sure;
    public int rate_value;
    public int rate_special;

    public static int percent_pollfish = 0;
    /**
     * Starts true each session; RewardedVideoWrapper rolls against percent_pollfish to clear it.
     */
    public static boolean show_pollfish_this_session = true;

    public int twitter_banners_vip;
    public String t_name;
    public String t_id;

    public int vip_count;
    public int banner_main_page;
    public int banner_live;
    public int banner_table_header;
    public int banner_analysis;
    public int banner_free_vip;

    /**
     * Millis of today's expire hour; timeAds is the minimum number of seconds between interstitials.
     */
    public long timeExpire;
    public long timeAds = 45;

    //data
    public ArrayList<Tip> mToday;
    public ArrayList<Tip> mAvoid;
    public ArrayList<Tip> mTomorrow;
    public ArrayList<Tip> mSure;
    public ArrayList<Tip> mSuper;
    public ArrayList<Tip> mDoubles;

    public ArrayList<Article> mAnalysis;

    public static Map<Integer, SmartBannerData> smartBannersMap;

    public int betway_percent;
    public String[] betway_banners;

    /**
     * No survey service here: the activity's survey layer answers that no survey is available.
     */
    public static void initPollfish(Activity activity) {
        ((PollfishActivitySy) activity).initPollfish();
    }

    private static RequestQueue requestQueue;

    /**
     * The app's one Volley queue: every queue runs its own dispatcher threads until it is stopped.
     */
    public static synchronized RequestQueue getRequestQueue(Context ctx) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        return requestQueue;
    }

    //persistence
    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
    }

    public static String getStringPersistant(String key, Context ctx, String defaultValue) {
        return getPrefs(ctx).getString(key, defaultValue);
    }

    public static void setStringPersistant(String value, String key, Context ctx) {
        getPrefs(ctx).edit().putString(key, value).apply();
    }

    public int getIntPersistant(String key, Context ctx) {
        return getPrefs(ctx).getInt(key, 0);
    }

    public static void setIntPersistant(int value, String key, Context ctx) {
        getPrefs(ctx).edit().putInt(key, value).apply();
    }

    public static long getLongPersistent(String key, Context ctx) {
        return getPrefs(ctx).getLong(key, 0);
    }

    public static void setLongPersistant(long value, String key, Context ctx) {
        getPrefs(ctx).edit().putLong(key, value).apply();
    }
}
