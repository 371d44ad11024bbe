/*
 * Builds a banner cell for an activity by picking one entry from SmartBannerData.content by
 * weighted random choice and rendering it. Before the pick, each entry's percent weight is
 * rewritten in place on the data objects. An entry drops to 0 if it points at this app's own
 * package, if it is admob while Play Services are missing and huawei_ads_enabled is 0, if it is a
 * rate entry after the user has rated, or if its apps are installed. An entry whose package was
 * clicked before gets percent_click, or 3. The chosen entry becomes a local or remote image with a
 * click action, an AdMob banner, or a hidden container. Click handlers record clicked packages in
 * preferences, and later picks read those records.
 */
package com.ixmeno.tipspro.app.utils.smartbanners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.base.BaseActivity;
import com.ixmeno.tipspro.app.constants.Constants;
import com.ixmeno.tipspro.app.storage.events.RateRefreshClickEvent;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.ratehandler.RateDialog;
import com.ixmeno.tipspro.app.utils.ratehandler.RateWrapper;
import com.ixmeno.tipspro.app.utils.smartbanners.storage.SmartBannerData;
import com.ixmeno.tipspro.app.utils.smartbanners.storage.SmartBannerItemSettings;
import com.ixmeno.tipspro.app.utils.smartbanners.tracker.InstallTracker;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class SmartBannerView {

    private SmartBannerView(){
    }

    /**
     * Entry list given to the builder; the pick rewrites its entries' percent values.
     */
    private SmartBannerData data;

    public SmartBannerItemSettings getRandom_settings() {
        return random_settings;
    }

    /**
     * Entry chosen at build time, which may be a synthetic hidden entry that is not in
     * data.content.
     */
    private SmartBannerItemSettings random_settings;

    private ViewGroup view;
    /**
     * Set true only for img entries; admob and hidden entries leave it false.
     */
    public boolean visible = false;


    private ImageView imgView;
    private TextView debugTxt;

    public SmartBannerData getData() {
        return data;
    }

    /**
     * Returns null only for null data. The container's old views are removed before anything is
     * added. img content with neither known prefix adds the cell with no image and no click
     * handler.
     */
    public static SmartBannerView buildBannerWithSettings(BaseActivity activity, SmartBannerData data, RelativeLayout bannerContainerLayout) {

        if (data == null) return null;

        SmartBannerView view = new SmartBannerView();
        view.data = data;
        view.view = (ViewGroup) View.inflate(activity, R.layout.cell_smart_banner, null);
        view.imgView = view.view.findViewById(R.id.img);
        view.debugTxt = view.view.findViewById(R.id.txt);

        setbannerDebugInfo(view, data);

        //get random based on settings
        SmartBannerItemSettings settings = getSettingsRandomBasedOnPercent(activity, data);
        view.random_settings = settings;

        if (settings == null) return view;
        bannerContainerLayout.removeAllViews();

        // A hidden pick returns before the cell is attached, so the container is left empty and
        // GONE.
        if (settings.type.equalsIgnoreCase("hidden")) {
            bannerContainerLayout.setVisibility(View.GONE);
            return view;
        }

        if (settings.type.equalsIgnoreCase("img")) {
            view.visible = true;
            if (settings.content.startsWith("image_local")) {
                try {
                    // Content like image_local=name is resolved as a drawable name in this
                    // package. A failure leaves the image empty, but the click action is still
                    // attached.
                    int resid = AppUtils.getResourceId(activity, settings.content.replace("image_local=", ""), "drawable", activity.getPackageName());
                    view.imgView.setImageResource(resid);
                } catch (Exception e) {
                }
                setActionsToBanner(view, settings,activity);
            } else if (settings.content.startsWith("image_url")) {
                // Picasso loads asynchronously, so the image appears after this method returns.
                Picasso.get().load(settings.content.replace("image_url=", "")).into(view.imgView);
                setActionsToBanner(view, settings,activity);
            }
        } else if (settings.type.equalsIgnoreCase("admob")) {

            // The admob cell gets no click action from setActionsToBanner, and visible stays
            // false.
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constants.getBanner());

            ViewGroup ad_container = view.view.findViewById(R.id.ad_banner_cell);
            ad_container.removeAllViews();
            ad_container.addView(adView);

            Bundle extras = new Bundle();
            // npa is read from persisted storage, defaulting to "1", and is passed to the AdMob
            // adapter as the non-personalized ads extra.
            extras.putString("npa", GlobalSingleton.getStringPersistant("npa", activity, "1"));

            adView.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());

        }

        bannerContainerLayout.addView(view.view);

        // Padding is applied after the cell is attached. The data margins are in dp and are
        // converted to pixels, then truncated to int.
        setMarginsToBanner(view, activity);

        return view;
    }

    private static void setMarginsToBanner(SmartBannerView view, BaseActivity activity) {
        RelativeLayout layout = view.view.findViewById(R.id.parent_banner);
        int padding_left = (int) AppUtils.convertDpToPixel(view.data.margin_left, activity);
        int padding_top = (int) AppUtils.convertDpToPixel(view.data.margin_top, activity);
        int padding_right = (int) AppUtils.convertDpToPixel(view.data.margin_right, activity);
        int padding_bottom = (int) AppUtils.convertDpToPixel(view.data.margin_bottom, activity);

        layout.setPadding(padding_left,padding_top,padding_right,padding_bottom);
    }

    /**
     * Picks the click handler by action. The app= checks ignore case but the prefix checks are
     * case-sensitive, and an action that matches none gets no handler.
     */
    private static void setActionsToBanner(SmartBannerView view, SmartBannerItemSettings settings, BaseActivity context) {
        if (settings.action.equalsIgnoreCase("app=sofa")) {
            view.view.setOnClickListener(click -> {
                context.showToast("sofa");
                context.sofaClick();
            });

        } else if (settings.action.equalsIgnoreCase("app=rate")) {
            view.view.setOnClickListener(click -> {
                // Same outcomes as RateWrapper.showRate, except that a low rating stores -15 at
                // once with no choices dialog.
                RateDialog dialog = new RateDialog(context).setListeners(new RateDialog.RateDialogListeners() {
                    @Override
                    public void onSubmit(int rating) {
                        if(rating > 3){
                            context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE).edit().putBoolean("reatgyg54",true).apply();
                            AppUtils.rateUs(context);
                        } else {
                            context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count,-15).apply();
                            Toast.makeText(context, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                        }

                        EventBus.getDefault().post(new RateRefreshClickEvent());

                    }

                    @Override
                    public void onCancel(int rating) {
                        context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count,-5).apply();
                        EventBus.getDefault().post(new RateRefreshClickEvent());
                    }
                });
                dialog.show();
            });
        } else if (settings.action.startsWith("dev=")) {
            view.view.setOnClickListener(click -> {
                performAppTrackingIfPresent(settings, context);
                context.showToast("dev");
                if (settings.apps != null && settings.apps.length > 0) {
                    // The first package in apps stands for the whole entry, matching the
                    // didClickPackage check during the pick.
                    SmartBannerView.markClickedBannerPackage(settings.apps[0], context);
                }
                AppUtils.openDevMarketIntent(settings.action.replaceAll("dev=", ""), context);
            });
        } else if (settings.action.startsWith("url=")) {
            view.view.setOnClickListener(click -> {
                performAppTrackingIfPresent(settings, context);

                if (settings.apps != null && settings.apps.length > 0) {
                    SmartBannerView.markClickedBannerPackage(settings.apps[0], context);
                }

                context.showToast("url");
                AppUtils.openUrlIntent(settings.action.replaceAll("url=", ""), context);
            });
        } else if (settings.action.startsWith("market=")) {
            view.view.setOnClickListener(click -> {
                performAppTrackingIfPresent(settings, context);
                // The market package itself is marked, so on the next pick this entry's weight
                // becomes percent_click or 3 unless the app is installed.
                SmartBannerView.markClickedBannerPackage(settings.action.replaceAll("market=", ""), context);
                context.showToast("market");
                AppUtils.openMarketIntent(settings.action.replaceAll("market=", ""), context);
            });
        }
    }

    private static void performAppTrackingIfPresent(SmartBannerItemSettings settings, BaseActivity context) {
        // Tracking runs only when track is 1 and a target package is given.
        if(settings.track == 1 && settings.app_to_track != null){
            InstallTracker.click(context,settings.app_to_track);
        }
    }

    private static SmartBannerItemSettings getSettingsRandomBasedOnPercent(BaseActivity activity, SmartBannerData data) {

        boolean hasRated = activity.getSharedPreferences("prefs245get", Context.MODE_PRIVATE).getBoolean("reatgyg54", false);

        //a negative rate counter means the rate dialog was answered recently, treat as rated
        if(RateWrapper.getRateCounter(activity) < 0){
            hasRated = true;
        }

        //adjust percent to 0 if is same package
        for (SmartBannerItemSettings smartBannerItemSettings : data.content) {
            if(smartBannerItemSettings.action != null) {
                if (smartBannerItemSettings.action.startsWith("market=")) {
                    //is site package
                    String p = smartBannerItemSettings.action.replaceAll("market=", "");
                    // The check ignores case, so an entry promoting this app never shows.
                    if ("com.ixmeno.tipspro".equalsIgnoreCase(p)) {
                        smartBannerItemSettings.percent = 0;
                    }
                }
                if (smartBannerItemSettings.action.startsWith("dev=") || smartBannerItemSettings.action.startsWith("url=")) {
                    if (smartBannerItemSettings.apps != null) {
                        //is site package?
                        for (String p : smartBannerItemSettings.apps) {
                            if ("com.ixmeno.tipspro".equalsIgnoreCase(p)) {
                                smartBannerItemSettings.percent = 0;
                            }
                        }
                    }
                }
            }

            // type is read for every entry, so each entry needs a non-null type.
            if(smartBannerItemSettings.type.equalsIgnoreCase("admob")) {
                // Missing Play Services zero the admob weight only when huawei_ads_enabled is 0.
                if(GlobalSingleton.huawei_ads_enabled == 0){
                    if (!AppUtils.isGooglePlayServicesAvailable(activity)) {
                        smartBannerItemSettings.percent = 0;
                    }
                }
            }
        }

        //adjust percent to 0 if already rate app
        for (SmartBannerItemSettings setting : data.content) {
            if (hasRated && setting.action != null && setting.action.equalsIgnoreCase("app=rate")) {
                setting.percent = 0;
            }
        }

        //adjust percent based on installed apps
        for (SmartBannerItemSettings smartBannerItemSettings : data.content) {
            if(smartBannerItemSettings.action != null) {
                if (smartBannerItemSettings.action.startsWith("market=")) {
                    String p = smartBannerItemSettings.action.replaceAll("market=", "");
                    // An installed market target is never shown. A clicked but not installed one
                    // is set to percent_click, or 3 when percent_click is 0, which can be higher
                    // or lower than its old weight.
                    if (isPackageInstalled(p, activity)) {
                        smartBannerItemSettings.percent = 0;
                    } else {
                        if (didClickPackage(p, activity)) {
                            if (smartBannerItemSettings.percent_click != 0) {
                                smartBannerItemSettings.percent = smartBannerItemSettings.percent_click;
                            } else{
                                smartBannerItemSettings.percent = 3;
                            }
                        }
                    }
                } else if (smartBannerItemSettings.action.startsWith("dev=") || smartBannerItemSettings.action.startsWith("url=")) {
                    if (smartBannerItemSettings.apps != null && smartBannerItemSettings.apps.length > 0) {
                        // Example: 4 apps with 1 installed gives 25. With percent_apps 20 the
                        // entry is zeroed; with percent_apps 25 or more it stays eligible.
                        if (smartBannerItemSettings.percent_apps < get_percent_installed_apps(smartBannerItemSettings.apps,activity)) {
                            smartBannerItemSettings.percent = 0;
                        } else {
                            //check if clicked before
                            if (didClickPackage(smartBannerItemSettings.apps[0], activity)) {
                                if (smartBannerItemSettings.percent_click != 0) {
                                    smartBannerItemSettings.percent = smartBannerItemSettings.percent_click;
                                } else{
                                    smartBannerItemSettings.percent = 3;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Weights are summed as given, not out of 100; for example, 50, 0 and 25 give 75.
        int total_percent = 0;
        for (SmartBannerItemSettings c : data.content) {
            total_percent += c.percent;
        }
        // Zero total weight, including an empty content list, yields a synthetic hidden entry that
        // hides the container.
        if (total_percent == 0) {
            SmartBannerItemSettings banner_hidden_settings = new SmartBannerItemSettings();
            banner_hidden_settings.action = "hidden";
            banner_hidden_settings.content = "hidden";
            banner_hidden_settings.percent = 100;
            banner_hidden_settings.type = "hidden";
            return banner_hidden_settings;
        }

        // Example: weights 50, 0, 25 give running totals 50, 50, 75. A number from 0 to 49 picks
        // index 0, a number from 50 to 74 picks index 2, and the zero-weight entry is never
        // picked.
        int number = new Random().nextInt(total_percent);
        int currentNumberIndex = 0;
        int currentTotalCount = 0;

        for (int t = 0; t < data.content.size(); t++) {
            SmartBannerItemSettings current = data.content.get(t);
            currentTotalCount += current.percent;

            if (currentTotalCount > number) {
                currentNumberIndex = t;
                break;
            }
        }
        return data.content.get(currentNumberIndex);
    }

    /**
     * Rounded percentage of the given packages that are installed; for example, 2 of 3 gives
     * 66.67, rounded to 67. Both callers pass a non-empty array.
     */
    private static int get_percent_installed_apps(String [] packages,Context context){
        int total_count = packages.length;
        int installed_count = 0;
        for (String p : packages) {
            if (isPackageInstalled(p,context)) {
                installed_count++;
            }
        }

        float f = (float) installed_count / total_count;
        return Math.round((f * 100));
    }

    private static boolean didClickPackage(String packageName, Context context) {
        SharedPreferences getPrefs = context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
        // Click flags share prefs245get under the key "key_" plus the package name; the result is
        // false when the package was never clicked.
        return getPrefs.getBoolean("key_" + packageName, false);

    }

    private static void markClickedBannerPackage(String packageName, Context context) {
        SharedPreferences getPrefs = context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
        getPrefs.edit().putBoolean("key_" + packageName, true).apply();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is treated as not
     * installed.
     */
    private static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public View getView() {
        return view;
    }

    private static void setbannerDebugInfo(SmartBannerView view, SmartBannerData data) {
    }


}
