/*
 * Main screen of the app, hosting every page as a fragment in the container view with a side
 * drawer menu. A one-second connectivity poll starts the data download once the device is online.
 * A timer retries against a backup server if no reply has come within seven seconds. A successful
 * reply is parsed into GlobalSingleton lists and settings, then the first screen is shown and
 * banner and interstitial ads are started once. EventBus events posted by fragments drive ad
 * display, banner pausing on account screens, and side-menu login refresh while the activity is
 * started.
 */
package com.ixmeno.tipspro.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syndicate.sdk.sy.SyndicateWrapper;
import com.syndicate.sdk.sy.storage.SyndicateRefresh;
import com.ixmeno.tipspro.PurchaseChecker;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.constants.Constants;
import com.ixmeno.tipspro.app.storage.Article;
import com.ixmeno.tipspro.app.storage.Tip;
import com.ixmeno.tipspro.app.storage.events.AccountRefreshEvent;
import com.ixmeno.tipspro.app.storage.events.AdQueryClickEvent;
import com.ixmeno.tipspro.app.storage.events.OnResumeFragmentEvent;
import com.ixmeno.tipspro.app.storage.events.RefreshTopBarColorEvent;
import com.ixmeno.tipspro.app.storage.events.ShowInterstitialAdEvent;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;
import com.ixmeno.tipspro.app.ui.BaseFragment;
import com.ixmeno.tipspro.app.ui.OptionsFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestLoginSignupFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestMyAccountFragment;
import com.ixmeno.tipspro.app.ui.main.MainMenuFragment;
import com.ixmeno.tipspro.app.ui.staticpages.StaticDataFragment;
import com.ixmeno.tipspro.app.ui.staticpages.StaticTermsFragment;
import com.ixmeno.tipspro.app.ui.staticpages.TextFragment;
import com.ixmeno.tipspro.app.utils.AppUpdateHelper;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.DeviceCreditsHandler;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.ratehandler.RateWrapper;
import com.ixmeno.tipspro.app.utils.smartbanners.storage.SmartBannerData;
import com.ixmeno.tipspro.app.utils.smartbanners.tracker.InstallTracker;
import com.ixmeno.tipspro.app.utils.ui.CountryLocationHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IxmenoActivity extends PollfishActivitySy {

    /**
     * Set and cleared only by the PurchaseChecker callbacks, so a second checkTransactions call
     * while a check is running starts nothing.
     */
    private Boolean isCheckingTransactions = false;

    /**
     * Mirrors whether the loading overlay is visible; showLoading sets it and hideLoading clears
     * it.
     */
    public boolean loadingB;

    /**
     * Created lazily by getAdView and set back to null by stopBottomAdsBanner, so the next
     * getAdView builds a new view.
     */
    AdView bannerView;

    /**
     * True while a banner request is active; stopBottomAdsBanner and resumeBottomAdsBanner use it
     * to avoid repeating their work.
     */
    boolean bannerAdsRunning = false;

    /**
     * Ensures banner and interstitial setup run only after the first successful download, not
     * again on later downloads.
     */
    boolean adsStarted = false;

    /**
     * Counts ad-eligible actions since the last interstitial; handleAdClickEvent compares it with
     * Constants.DELTA_TOUCHES_ADS.
     */
    int clickCounter = 0;

    /**
     * Wall-clock time in milliseconds of the last interstitial attempt; starting at 0 lets the
     * first threshold hit pass the time check.
     */
    double millis_last_click = 0;

    /**
     * Set on any server reply, even one that later fails to parse, and never cleared, so once any
     * reply has arrived the delayed toast and backup request never fire again.
     */
    boolean downloaded = false;

    public static final String key_rate_count = "fwef542fwef";

    ArrayList<Tip> tips = null;

    ArrayList<Tip> tips_today = null;

    UIUpdater mUIUpdater = null;

    /**
     * True once a download has been started for the current online period; the connectivity poll
     * clears it when the network drops so a reconnection downloads again.
     */
    boolean started = false;

    View login_img;

    TextView login_txt;

    View noInternetView;

    View errorView;

    View loading;

    ConsentForm form;

    /**
     * Asks PurchaseChecker to check all transactions; called on resume and after each back press,
     * and skipped while a check is still running.
     */
    private void checkTransactions() {
        if (!isCheckingTransactions){
            PurchaseChecker.checkAllTransactions(this, new PurchaseChecker.PHResponse() {
                @Override
                public void didStartChecking() {
                    isCheckingTransactions = true;
                }

                @Override
                public void didFinishChecking() {
                    isCheckingTransactions = false;
                }
            });
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending poll callback; without this the one-second runnable would keep
        // reposting itself after the activity is gone.
        mUIUpdater.stopUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Install tracking and the transaction check run on every resume, not only on first start.
        InstallTracker.checkAll(this);

        checkTransactions();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ixmeno);
        ButterKnife.bind(this);

        GlobalSingleton.init(this);

        AppUtils.updateStatusBarColor("#000000", this);

        // Starts the connectivity poll, which in turn triggers the download; the first fragment is
        // only added after that download succeeds, in initConsent.
        initInternetListener();

        initAds();

        initNotifications();

        refreshLoginStatusSideMenu();


    }

    /**
     * Adds the first screen once data is available: the terms page until they are accepted,
     * otherwise the main menu.
     */
    private void initConsent() {

        // a later download (the backup's answer, a reconnection) keeps the screen that is there
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }

        // A stored value of 0, which is also what an unset key is expected to read as here, means
        // the terms have not been accepted.
        int consent_ok = GlobalSingleton.getInstance().getIntPersistant("consent"+getPackageName(),IxmenoActivity.this);

        // Show the terms until the user has accepted them
        if (consent_ok == 0){
            // The terms page is tagged without the "menu_" prefix, so clearMenuFragments never
            // pops it.
            StaticTermsFragment stf = new StaticTermsFragment();
            stf.title = getString(R.string.menu_terms);
            stf.htmlText = getString(R.string.terms_full);
            addFragmentWithTag(stf,"FRAGMENT_PP");
        }else {
            addFragmentWithTag(new MainMenuFragment(), "F_MAIN");
        }



    }

    /**
     * Stores the choice under "npa": "1" for non-personalized ads, "0" for any other status; every
     * ad request here reads that key with a default of "1".
     */
    private void updateConsent(ConsentStatus status){
        if (status == ConsentStatus.NON_PERSONALIZED){
            GlobalSingleton.setStringPersistant("1","npa",IxmenoActivity.this);
        }else{
            GlobalSingleton.setStringPersistant("0","npa",IxmenoActivity.this);
        }
    }

    private void showConsentForm() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://api-main.example/pp/privacy_tenis.html");
        } catch (MalformedURLException e) {
        }
        // The form is shown as soon as it finishes loading, and the status chosen on close is
        // saved through updateConsent.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        updateConsent(consentStatus);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        form.load();
    }

    private void startCountryRequestAsync(String country){
        new CountryLocationHelper().startBetwayBannersRequest(this, country);
    }

    /**
     * Subscribes to the messaging topic unless the "notifon" preference has been turned off; the
     * default is on.
     */
    private void initNotifications() {
        SharedPreferences prefs = getSharedPreferences(
                "prefs245get", Context.MODE_PRIVATE);
        boolean notif_enabled = prefs.getBoolean("notifon",true);
        if(notif_enabled)
            FirebaseMessaging.getInstance().subscribeToTopic("football2");
    }

    /**
     * Loads the first bottom banner, using the stored non-personalized flag as a network extra.
     */
    private void initBottomAdsBanner() {

        // Ads are skipped only when the server ads flag is 0 and Play services are unavailable;
        // either condition alone lets them run.
        if(GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(this)){
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("npa", GlobalSingleton.getStringPersistant("npa",this,"1"));
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        getAdView().loadAd(adRequest);

        bannerAdsRunning = true;
    }



    /**
     * Destroys the banner and drops the reference so a later resume builds a fresh AdView; does
     * nothing if no banner is running.
     */
    private void stopBottomAdsBanner() {
        if(!bannerAdsRunning){
            return;
        }
        showToast("stop ads");

        bannerAdsRunning = false;


        AdView adView = getAdView();
        adView.destroy();
        adView.setVisibility(View.GONE);
        bannerView = null;
    }

    /**
     * Restarts the banner after a stop, under the same availability check as the first load.
     */
    private void resumeBottomAdsBanner() {
        if(GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(this)){
            return;
        }
        if(bannerAdsRunning)
            return;
        showToast("resume ads");
        bannerAdsRunning = true;

        Bundle extras = new Bundle();
        extras.putString("npa", GlobalSingleton.getStringPersistant("npa",this,"1"));
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        final AdView adView = getAdView();

        adView.loadAd(adRequest);

        // The view was hidden by stopBottomAdsBanner, so it is made visible again only once a new
        // ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * Builds the banner view on first use and places it as the only child of the ad_banner
     * container, replacing any view left there.
     */
    private AdView getAdView(){
        if(bannerView == null){
            bannerView =  new AdView(this);
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(Constants.getBanner());

            ViewGroup vg = findViewById(R.id.ad_banner);

            vg.removeAllViews();
            vg.addView(bannerView);

        }

        return bannerView;
    }

    private void initAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

    /* Interstitial ads */
    private InterstitialAd mInterstitialAd;

    /**
     * Creates the interstitial and starts loading it; the listener reloads after each close or
     * failed load, so a fresh ad is always being fetched.
     */
    public void initInterstitialAds(){

        if(GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(this)){
            return;
        }

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(Constants.getInterstitial());

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                loadNewInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadNewInterstitialAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClicked() {

            }

        });

        loadNewInterstitialAd();
    }

    /**
     * Requires initInterstitialAds to have created mInterstitialAd first; sends the same
     * non-personalized extra as the banner requests.
     */
    public void loadNewInterstitialAd() {

        Bundle extras = new Bundle();
        extras.putString("npa", GlobalSingleton.getStringPersistant("npa",this,"1"));
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns false when ads are unavailable or the ad is not yet loaded, in which case a reload
     * is started; returns true when the ad is shown or has not been created yet.
     */
    public boolean showInterstitialAd(){

        if(GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(this)){
            return false;
        }

        if(mInterstitialAd == null) {
            return true;

        }

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }else{
            loadNewInterstitialAd();
            return false;
        }

    }

    /**
     * Shows an interstitial once enough actions have been counted and enough time has passed since
     * the last one.
     */
    public void handleAdClickEvent(){

        double millis_cur = System.currentTimeMillis();

        clickCounter++;

        if(clickCounter>= Constants.DELTA_TOUCHES_ADS) {

            // timeAds is in seconds; with the default of 45, at least 45000 ms must pass. If too
            // little time has passed the counter keeps growing, so the next call after the
            // interval shows an ad.
            if(millis_cur  - millis_last_click > GlobalSingleton.getInstance().timeAds * 1000) {
                //get new ad
                millis_last_click = millis_cur;
                clickCounter = 0;

                showInterstitialAd();
            }
        }

    }


    //events

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so ad and account events posted
        // while the activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdQueryClickEvent event) {
        showToast("Ad click event");
        handleAdClickEvent();
    }

    /**
     * An explicit show request bypasses the count and time checks and restarts the count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowInterstitialAdEvent event) {
        clickCounter = 0;
        showInterstitialAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountRefreshEvent event) {
        refreshLoginStatusSideMenu();
    }


    //menu section begin
    @OnClick (R.id.menu_1)
    void menu_1_action(){
        // Menu screens replace one another: older "menu_" entries are popped before the new one is
        // added.
        clearMenuFragments();
        StaticDataFragment sif = new StaticDataFragment();
        sif.title = getString(R.string.menu_about);
        sif.htmlText = getString(R.string.about_us_full);
        addFragmentWithTag(sif,"menu_FRAGMENT_US_DETAILS");
        closeDrawer();
    }

    @OnClick (R.id.menu_2)
    void menu_2_action(){
        clearMenuFragments();
        StaticDataFragment sif = new StaticDataFragment();
        sif.title = getString(R.string.menu_details);
        sif.htmlText = getString(R.string.about_full);
        addFragmentWithTag(sif,"menu_FRAGMENT_APP_DETAILS");
        closeDrawer();
    }

    @OnClick (R.id.menu_3)
    void menu_3_action(){
        showOptions();
        closeDrawer();
    }

    @OnClick (R.id.menu_4)
    void menu_4_action(){
        shareApp();
        closeDrawer();
    }

    @OnClick (R.id.menu_5)
    void menu_5_action(){
        clearMenuFragments();
        // Opens the rating dialog from RateWrapper.
        RateWrapper.showRate(IxmenoActivity.this);
        closeDrawer();
    }

    @OnClick (R.id.menu_6)
    void menu_6_action(){
        clearMenuFragments();
        TextFragment textFragment = new TextFragment();
        textFragment.url = "http://api-main.example/api/content/terms.html";
        textFragment.title = getString(R.string.menu_terms);
        addFragmentWithTag(textFragment,"menu_FRAGMENT_PP");
        // Opening this page counts as one ad-eligible action toward the interstitial threshold.
        EventBus.getDefault().post(new AdQueryClickEvent());
        closeDrawer();
    }

    @OnClick (R.id.menu_7)
    void menu_7_action(){
        clearMenuFragments();
        TextFragment textFragment = new TextFragment();
        textFragment.url = "http://api-main.example/api/content/pp.html";
        textFragment.title = getString(R.string.menu_privacy);
        addFragmentWithTag(textFragment,"menu_FRAGMENT_PP");
        EventBus.getDefault().post(new AdQueryClickEvent());
        closeDrawer();
    }

    @OnClick (R.id.menu_8)
    void menu_8_action(){
        clearMenuFragments();
        // Opens a chooser for any installed mail app, prefilled with the support address and a
        // subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "contact@app-mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Football Tips App(New Version)");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, "Send email"));
        closeDrawer();
    }
    //menu section end

    @Override
    public void showOptions() {
        // The options screen is tagged with "menu_" so later menu selections remove it.
        clearMenuFragments();
        addFragmentWithTag(new OptionsFragment(),"menu_F_OPTIONS");
    }


    //network section
    public void initInternetListener(){
        // The runnable runs every second on the main thread until onDestroy stops it.
        mUIUpdater = new UIUpdater(new Runnable() {
            @Override
            public void run() {

                // While offline the overlay stays up and started is cleared, so the next online
                // tick begins a new download.
                if(!AppUtils.hasInternet(IxmenoActivity.this)) {
                    showNoInternet();
                    started = false;
                }
                else if (!started){

                    //hide no internet layout
                    hideNoInternet();

                    started = true;

                    startDownloadTimer();
                    startDownloadGames("https://api-main.example/api/newapi.php?app_v=2");
                }
            }
        });

        mUIUpdater.startUpdates();
    }



    /**
     * Two one-shot checks on the main thread: a waiting toast at 4 s and a backup request at 7 s,
     * both skipped if any reply has arrived.
     */
    private void startDownloadTimer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(downloaded == false){

                    Toast.makeText(IxmenoActivity.this,"Please wait. Loading...", Toast.LENGTH_LONG).show();

                }
            }
        },4000);

        // Fall back to the secondary server if nothing has arrived yet
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(downloaded == false){
                    // The backup URL is also the one whose failure the error listener reports.
                    startDownloadGames("https://api-backup.example/apps/app/api/newapi.php?app_v=2");
                }
            }
        },7000);
    }

    /**
     * Parses each smart banner object with Gson and replaces the global map, keyed by banner id; a
     * later duplicate id overwrites an earlier one.
     */
    private void initSmartBanners(JSONArray sb_array) {

        Gson gson = new GsonBuilder()
                .create();

        Map<Integer, SmartBannerData> result = new HashMap<Integer, SmartBannerData>();
        for (int i = 0; i < sb_array.length(); ++i) {
            try {
                SmartBannerData sbd = gson.fromJson(sb_array.getJSONObject(i).toString(), SmartBannerData.class);
                result.put(sbd.id,sbd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GlobalSingleton.smartBannersMap = result;
    }


    /**
     * Posts the data request and, on success, fills GlobalSingleton with tip lists, articles and
     * settings before showing the first screen and starting ads.
     */
    private void startDownloadGames(final String url) {
        showLoading();
        // These lists are reset for each request; the parsed tips go into GlobalSingleton, not
        // into these fields.
        tips = new ArrayList<>();
        tips_today = new ArrayList<Tip>();
        RequestQueue queue = GlobalSingleton.getRequestQueue(this);  // this = context

        StringRequest getRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Set before parsing so the backup timer is cancelled even if the reply
                        // turns out to be malformed.
                        downloaded = true;
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Every getJSONObject, getJSONArray, getInt and getString call below
                            // throws JSONException on a missing key, sending control to the error
                            // handler.
                            JSONObject all_data = obj.getJSONObject("results");

                            JSONObject jBanners = all_data.getJSONObject("banners");

                            JSONArray sb_array = jBanners.getJSONArray("smart_banners");
                            initSmartBanners(sb_array);

                            JSONObject jSettings = all_data.getJSONObject("settings");

                            GlobalSingleton.getInstance().rate_daily = jSettings.getInt("rate_daily");
                            GlobalSingleton.getInstance().rate_super = jSettings.getInt("rate_super");
                            GlobalSingleton.getInstance().rate_sure = jSettings.getInt("rate_sure");
                            GlobalSingleton.getInstance().rate_value = jSettings.getInt("rate_value");
                            GlobalSingleton.getInstance().rate_special = jSettings.getInt("rate_special");

                            // These two flags are optional and keep their current values when
                            // absent.
                            if (jSettings.has("huawei_ads_enabled")){
                                GlobalSingleton.getInstance().huawei_ads_enabled = jSettings.getInt("huawei_ads_enabled");
                            }

                            if (jSettings.has("video_ads_enabled")){
                                GlobalSingleton.getInstance().video_ads_enabled = jSettings.getInt("video_ads_enabled");
                            }

                            JSONArray jmatches = all_data.getJSONArray("matches");
                            JSONArray jspecial = all_data.getJSONArray("special");
                            JSONArray jtomorrow = all_data.getJSONArray("tomorrow");
                            JSONArray jsure = all_data.getJSONArray("sure");
                            JSONArray jsuper = all_data.getJSONArray("super");
                            JSONArray jdoubles = all_data.getJSONArray("doubles");

                            JSONArray janalysis = all_data.getJSONArray("analysis");
                            JSONObject jSyndObj = all_data.getJSONObject("syndicate");

                            // The syndicate object is handed over before the tip lists are parsed,
                            // and tapping the app icon then opens that view in the container.
                            SyndicateWrapper.onDownloadData(jSyndObj,IxmenoActivity.this);

                            View.OnClickListener syndOnClick = v -> {
                                        SyndicateWrapper.showSyndicate(R.id.container,IxmenoActivity.this);
                                        closeDrawer();
                                    };
                            // A failure to find or wire the icon is ignored so it cannot abort the
                            // rest of the parsing.
                            try{

                                findViewById(R.id.app_icon).setOnClickListener(
                                        syndOnClick);

                            }catch (Exception ex){

                            }

                            ArrayList<Tip> mToday = getMatchesFromJSONArray(jmatches);
                            ArrayList<Tip> mAvoid = getMatchesFromJSONArray(jspecial);
                            ArrayList<Tip> mTomorrow = getMatchesFromJSONArray(jtomorrow);
                            ArrayList<Tip> mSure = getMatchesFromJSONArray(jsure);
                            ArrayList<Tip> mSuper = getMatchesFromJSONArray(jsuper);
                            ArrayList<Tip> mDoubles = getMatchesFromJSONArray(jdoubles);

                            // Each list keeps tips from its first 10 dates; the super list keeps
                            // only 2.
                            mToday = trimDaysFromArr(mToday,10);
                            mAvoid = trimDaysFromArr(mAvoid,10);
                            mTomorrow = trimDaysFromArr(mTomorrow,10);
                            mSure = trimDaysFromArr(mSure,10);
                            mSuper = trimDaysFromArr(mSuper,2);
                            mDoubles = trimDaysFromArr(mDoubles,10);

                            ArrayList<Article> mAnalysis = new ArrayList<>();

                            Gson gson = new GsonBuilder()
                                    .create();

                            for (int i = 0; i < janalysis.length(); i++) {
                                try {

                                    Article m = gson.fromJson(janalysis.getJSONObject(i).toString(), Article.class);
                                    // debug articles are only listed in debug builds
                                    if (m.debug.equalsIgnoreCase("1")){
                                        if(AppUtils.isDebug()){
                                            mAnalysis.add(m);
                                        }
                                    }else{
                                        mAnalysis.add(m);
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            // Lists are published to GlobalSingleton only after all of them
                            // parsed, so a parse error leaves the previous data in place.
                            GlobalSingleton.getInstance().mToday = mToday;
                            GlobalSingleton.getInstance().mAvoid = mAvoid;
                            GlobalSingleton.getInstance().mTomorrow = mTomorrow;

                            GlobalSingleton.getInstance().mSure = mSure;
                            GlobalSingleton.getInstance().mSuper = mSuper;
                            GlobalSingleton.getInstance().mDoubles = mDoubles;

                            GlobalSingleton.getInstance().mAnalysis = mAnalysis;

                            GlobalSingleton.getInstance().percent_pollfish = jSettings.getInt("percent_pollfish");
                            GlobalSingleton.getInstance().twitter_banners_vip = jSettings.getInt("twitter_banners_vip");

                            GlobalSingleton.getInstance().t_name = jSettings.getString("t_name");
                            GlobalSingleton.getInstance().t_id = jSettings.getString("t_id");

                            //banner priority menu
                            if(jSettings.has("banner_main_page")){

                                // vip_count and all banner priorities are read only when the
                                // settings contain banner_main_page, and each is then required.
                                GlobalSingleton.getInstance().vip_count = all_data.getInt("vip_count");
                                GlobalSingleton.getInstance().banner_main_page = jSettings.getInt("banner_main_page");
                                GlobalSingleton.getInstance().banner_live = jSettings.getInt("banner_live");
                                GlobalSingleton.getInstance().banner_table_header = jSettings.getInt("banner_table_header");
                                GlobalSingleton.getInstance().banner_analysis = jSettings.getInt("banner_analysis");
                                GlobalSingleton.getInstance().banner_free_vip = jSettings.getInt("banner_free_vip");

                                // The banner priorities are saved to preferences so they are kept
                                // outside this in-memory download.
                                SharedPreferences prefs = getSharedPreferences(
                                "prefs245get", Context.MODE_PRIVATE);
                                prefs.edit().putInt("banner_main_page", GlobalSingleton.getInstance().banner_main_page).apply();
                                prefs.edit().putInt("banner_live", GlobalSingleton.getInstance().banner_live).apply();
                                prefs.edit().putInt("banner_table_header", GlobalSingleton.getInstance().banner_table_header).apply();
                                prefs.edit().putInt("banner_analysis", GlobalSingleton.getInstance().banner_analysis).apply();
                                prefs.edit().putInt("banner_free_vip", GlobalSingleton.getInstance().banner_free_vip).apply();

                            }

                            // expire_hour_new is "HH:mm" set on today's date; for example "18:30"
                            // gives today at 18:30 with seconds kept from the current time.
                            try{
                                String expire_hour_new = jSettings.getString("expire_hour_new");
                                String[] time = expire_hour_new.split(":");

                                // A value without exactly one colon leaves timeExpire unchanged.
                                if(time.length == 2){
                                    int hour = Integer.parseInt(time[0]);
                                    int minute = Integer.parseInt(time[1]);
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                                    calendar.set(Calendar.MINUTE, minute);

                                    GlobalSingleton.getInstance().timeExpire = calendar.getTimeInMillis();
                                }
                            }catch (Exception ex){
                                // A missing or non-numeric value falls back to today at 23:00.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, 23);
                                calendar.set(Calendar.MINUTE, 00);

                                GlobalSingleton.getInstance().timeExpire = calendar.getTimeInMillis();


                            }

                            //delta_ads
                            try{

                                String delta_ads = jSettings.getString("delta_ads");
                                // Seconds between interstitials as used by handleAdClickEvent; a
                                // missing or non-numeric value falls back to 45.
                                GlobalSingleton.getInstance().timeAds = Long.parseLong(delta_ads);

                            }catch (Exception ex){

                                GlobalSingleton.getInstance().timeAds = 45;
                            }

                            AppUpdateHelper.init(IxmenoActivity.this,jSettings);

                            hideLoading();

                        } catch (JSONException e) {
                            // A parse failure shows the error view and returns, so no screen is
                            // added and ads are not started.
                            hideLoading();
                            showError();
                            return;
                        }


                        hideLoading();

                        hideError();

                        // initConsent adds a screen only when the container is empty, so a repeat
                        // download does not stack screens.
                        initConsent();

                        // Guarded so banner and interstitial setup happen once per activity
                        // despite repeat downloads.
                        if (!adsStarted) {
                            adsStarted = true;

                            initBottomAdsBanner();

                            initInterstitialAds();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // only the fallback server's failure is reported
                        if (url.equalsIgnoreCase("https://api-backup.example/apps/app/api/newapi.php?app_v=2")){
                            // A failure of the primary request is left silent so the 7-second
                            // backup request can still succeed.
                            hideLoading();
                            showError();
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // The request is a form POST with the single field function=getData.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("function", "getData");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("Content-Type","application/x-www-form-urlencoded");

                return headers;
            }
        };

        queue.add(getRequest);
    }


    /**
     * Marks the first tip of each date with showDate and returns the tips from the first max_num
     * dates. For example, with max_num 2 and dates A, A, B, C, the headers are at A, B and C; the
     * count reaches -1 at C, so A, A, B are returned.
     */
    public ArrayList<Tip> trimDaysFromArr(ArrayList<Tip> arr, int max_num){
        ArrayList<Tip> result = new ArrayList<>();

        if(arr!=null){

            // The first tip always starts a new date.
            if(arr.size() > 0){
                arr.get(0).showDate = true;
            }

            // The date is the part of time before the first space; fillData is called on both tips
            // before time is read.
            for (int i = 1; i < arr.size(); i++) {

                Tip t_cur = arr.get(i);
                t_cur.fillData();

                // Dates are compared ignoring case; equal dates share the header of the first tip.
                String date_cur = t_cur.time.split(" ")[0];
                Tip t_prev = arr.get(i - 1);
                t_prev.fillData();

                String date_prev = t_prev.time.split(" ")[0];

                if (!date_cur.equalsIgnoreCase(date_prev)) {
                    t_cur.showDate = true;
                } else {
                    t_cur.showDate = false;
                }

            }

            // Each header uses one of the max_num dates; the first tip whose header takes the
            // count below zero ends the result.
            for (int i = 0; i < arr.size(); i++) {

                Tip m = arr.get(i);
                if(m.showDate)
                    max_num--;

                if(max_num < 0)
                    return result;

                result.add(m);
            }
        }


        return result;
    }

    /**
     * Parses each object into a Tip, fills its derived data and sets its trust value; a failure
     * stops parsing and returns the tips parsed so far.
     */
    public ArrayList<Tip> getMatchesFromJSONArray(JSONArray jmatches){
        ArrayList<Tip> result = new ArrayList<>();
        Gson gson = new GsonBuilder()
                .create();
        try {
            for (int i = 0; i < jmatches.length(); i++) {
                Tip m = gson.fromJson(jmatches.getJSONObject(i).toString(), Tip.class);
                m.fillData();

                m.setTrustArtificial();

                result.add(m);
            }
        }catch (Exception ex){
        }

        return result;
    }

    public void showNoInternet(){

        if(noInternetView == null)
            noInternetView = findViewById(R.id.layout_no_internet);

        // The view is looked up once and cached; a missing layout is ignored.
        if (noInternetView != null) {
            noInternetView.setVisibility(View.VISIBLE);
        }

    }

    public void hideNoInternet(){

        if(noInternetView == null)
            noInternetView = findViewById(R.id.layout_no_internet);

        if (noInternetView != null) {
            noInternetView.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up and caches the error layout on first use, like the no-internet view.
     */
    public void showError(){

        if(errorView == null)
            errorView = findViewById(R.id.layout_err);

        errorView.setVisibility(View.VISIBLE);

    }

    public void hideError(){

        if(errorView == null)
            errorView = findViewById(R.id.layout_err);

        errorView.setVisibility(View.GONE);

    }

    /**
     * Repeats a runnable on the main thread at a fixed interval until stopped.
     */
    public class UIUpdater {
        // Create a Handler
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private Runnable mStatusChecker;
        private int UPDATE_INTERVAL = 1000;

        /**
         * Creates an UIUpdater object, that can be used to
         * perform UIUpdates on a specified time interval.
         *
         * @param uiUpdater A runnable containing the update routine.
         */
        public UIUpdater(final Runnable uiUpdater) {
            // The wrapper runs the caller's runnable, then reposts itself, so each run schedules
            // the next one 1000 ms later.
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // Run the passed runnable
                    uiUpdater.run();
                    // Re-run it after the update interval
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            };
        }

        /**
         * Starts the periodical update routine (mStatusChecker
         * adds the callback to the handler).
         */
        public synchronized void startUpdates() {
            // The first run happens immediately on the calling thread; later runs come from the
            // handler.
            mStatusChecker.run();
        }

        /**
         * Stops the periodical update routine from running,
         * by removing the callback.
         */
        public synchronized void stopUpdates() {
            // Removes the pending repost, which ends the cycle; a run already in progress
            // completes first.
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Looks up the overlay once; its empty click listener makes it consume taps so views beneath
     * cannot be used while loading.
     */
    public void initLoading(){
        if(loading == null){
            loading = findViewById(R.id.loading);
            loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Do nothing

                }
            });

            ProgressBar bar = loading.findViewById(R.id.bar);
            // Tints the spinner white.
            bar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        }
    }

    public void hideLoading() {
        initLoading();
        loadingB = false;
        loading.setVisibility(View.GONE);
    }

    public void showLoading() {
        initLoading();
        loadingB = true;
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the drawer if open; otherwise counts an ad-eligible action unless a chest or options
     * screen is present, then pops the screen or finishes on the main menu.
     */
    @Override
    public void onBackPressed() {

        // Posted first so a refresh happens on every back press, including one that only closes
        // the drawer.
        EventBus.getDefault().post(new SyndicateRefresh());

        // When closeDrawer returns true, the press ends here and nothing is popped.
        if (closeDrawer()) {
            return;
        }

        boolean chest_closing = false;

        //chest fragment handling
        FragmentManager fragmentManager = getSupportFragmentManager();

        List<Fragment> fs = fragmentManager.getFragments();

        // Any chest or options fragment in the manager, not only the top one, suppresses ad
        // counting.
        for (Fragment f : fs){
            if(f instanceof BaseChestFragment || f instanceof OptionsFragment) {
                chest_closing = true;
                break;
            }
        }

        if(!chest_closing){
            handleAdClickEvent();
        }

        BaseFragment top = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // Back on the main menu leaves the app.
        if (top instanceof MainMenuFragment) {
            finish();
        }
        super.onBackPressed();

        // Sent after the pop so listeners see the screen that is now on top.
        EventBus.getDefault().post(new RefreshTopBarColorEvent());
        checkTransactions();
    }

    /**
     * Pauses the bottom banner on chest and terms screens, and resumes it elsewhere only when no
     * chest fragment remains in the manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnResumeFragmentEvent event) {

        BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);

        if (f instanceof BaseChestFragment || f instanceof StaticTermsFragment){
            //hide banners
            stopBottomAdsBanner();
        }else {

            boolean chest_fragment = false;

            //chest fragment handling
            FragmentManager fragmentManager = getSupportFragmentManager();

            List<Fragment> fs = fragmentManager.getFragments();

            // A chest fragment still in the manager keeps the banner off even when another screen
            // is on top.
            for (Fragment fragment : fs){
                if(fragment instanceof BaseChestFragment) {
                    chest_fragment = true;
                    break;
                }
            }
            if(!chest_fragment)
                resumeBottomAdsBanner();

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the device credits permission request is forwarded; other request codes are
        // ignored.
        switch (requestCode) {
            case DeviceCreditsHandler.PERMISSION_REQUEST_CODE: {
                DeviceCreditsHandler.handlePermissionsResponse(permissions, grantResults);
            }
        }
    }


    /**
     * Walks the back stack from top to bottom, popping each entry whose name starts with "menu_"
     * (case-insensitive) along with every entry above it.
     */
    private void clearMenuFragments(){
        try {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                String fragtag = fm.getBackStackEntryAt(i).getName();
                if(fragtag.toLowerCase().startsWith("menu_")) {
                    fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Walks the back stack from top to bottom and calls popBackStack once for each entry whose
     * name starts with "f_chest", ignoring case.
     */
    private void clearChestFragments(){
        try {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                String fragtag = fm.getBackStackEntryAt(i).getName();
                if(fragtag.toLowerCase().startsWith("F_CHEST".toLowerCase())) {
                    fm.popBackStack();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sets the side menu login entry from the stored token; it runs on create and on every
     * AccountRefreshEvent.
     */
    private void refreshLoginStatusSideMenu() {

        // The views are looked up only when one of them has not been cached yet.
        if (login_img == null || login_txt == null) {
            login_img = findViewById(R.id.img_login);
            login_txt = findViewById(R.id.txt_login);
        }

        String token = getSharedPreferences(
                "tt123", Context.MODE_PRIVATE).getString("token", null);

        // No stored token means logged out: the entry reads "Login" and opens the login screen;
        // any token makes it "My Account".
        if(token == null) {
            login_txt.setText("Login");
            login_img.setVisibility(View.VISIBLE);
            findViewById(R.id.menu_login).setOnClickListener(v -> showLogin());
        }else{
            login_txt.setText("My Account");
            login_img.setVisibility(View.VISIBLE);
            findViewById(R.id.menu_login).setOnClickListener(v -> showAccount());
        }
    }

    /**
     * The account screen is tagged "F_CHEST_ACC", so it counts as a chest screen for banner
     * pausing and back handling.
     */
    private void showAccount() {
        closeDrawer();
        addFragmentWithTag(new ChestMyAccountFragment(),"F_CHEST_ACC");
    }

    private void showLogin() {
        closeDrawer();
        ChestLoginSignupFragment loginSignupFragment = new ChestLoginSignupFragment();
        // islogin is set so the combined screen opens in login mode.
        loginSignupFragment.islogin = true;
        addFragmentWithTag(loginSignupFragment,"F_CHEST_LOGIN");
    }


}
