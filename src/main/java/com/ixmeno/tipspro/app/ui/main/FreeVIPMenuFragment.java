/*
 * Shows a menu of three free VIP sections with a lock indicator, and opens each section in a
 * FreeVIPGamesFragment, sometimes only after a rewarded video. After the activity is created it
 * records a start time and, if the unlock conditions hold, switches the lock views to their
 * unlocked state. Each click handler stores clicked_button_idx, then either calls showSection at
 * once or hands off to RewardedVideoWrapper.startRewardedVideo, whose adWasDisplayed callback
 * calls showSection. A second path through this fragment's own RewardedVideoAd (initAdVideo,
 * queryDisplayVideoAd) stores an unlock timestamp when a reward is granted, and isUnlocked reads
 * that timestamp back.
 */
package com.ixmeno.tipspro.app.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.constants.Constants;
import com.ixmeno.tipspro.app.storage.events.AdQueryClickEvent;
import com.ixmeno.tipspro.app.storage.events.ShowInterstitialAdEvent;
import com.ixmeno.tipspro.app.storage.events.pollfish.OnPollFishCompleted;
import com.ixmeno.tipspro.app.ui.BaseFragment;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.RewardedVideoWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreeVIPMenuFragment extends BaseFragment implements RewardedVideoAdListener {
    @BindView(R.id.img_lock)
    ImageView imgLock;
    @BindView(R.id.top_text)
    TextView txt_top;
    @BindView(R.id.bottom_text)
    TextView bottom_text;

    //ads
    private RewardedVideoAd mRewardedVideoAd;


    /**
     * Section indices stored in clicked_button_idx and matched by the switch in showSection.
     */
    public static final int IDX_SURE_GAMES = 0;
    public static final int IDX_VALUE_ODDS = 1;
    public static final int IDX_GAMES_TO_AVOID = 2;

    /**
     * Set when the activity is created and again after each video closes; queryDisplayVideoAd
     * measures a 10 second loading grace period from it.
     */
    long timeOfFirstTry = 0;
    /**
     * Stays -1 until a section is clicked; with -1, showSection matches no case and opens a
     * FreeVIPGamesFragment whose fields are left at their defaults.
     */
    int clicked_button_idx = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager attaches the view; rootView is the
        // field inherited from BaseFragment.
        rootView = inflater.inflate(R.layout.fragment_free_vip_menu, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets the grace period each time the activity is created, so the 10 second wait in
        // queryDisplayVideoAd starts over.
        timeOfFirstTry = System.currentTimeMillis();
        checkUnlocked();


    }

    private void checkUnlocked() {
        // Milliseconds since the last video was viewed: for a video seen 30 minutes ago this is
        // 1,800,000, which is below the 3,600,000 one-hour limit on the next line.
        double timeDiff = System.currentTimeMillis() - RewardedVideoWrapper.getLastTimeVideoViewed(getBaseActivity());
        // Unlocks if any of three things holds: a video within the last hour, video ads turned
        // off, or the huawei flag is 0 while Google Play Services is unavailable. Otherwise the
        // views are left as they are.
        if (timeDiff < 1000 * 60 * 60 || GlobalSingleton.getInstance().video_ads_enabled == 0
                || (GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(getActivity()))) {
            setInterfaceUnlocked();
        }
    }

    /**
     * Swaps the icon and both texts. Nothing here sets them back, so once unlocked they stay that
     * way for this view.
     */
    private void setInterfaceUnlocked() {
        imgLock.setImageResource(R.drawable.unlocked);
        txt_top.setText(getString(R.string.sections_are));
        bottom_text.setText(getString(R.string.unlocked));
        bottom_text.setTextColor(Color.WHITE);
    }

    /**
     * Must run before loadVideoAd, queryDisplayVideoAd or displayVideoAd, because all three
     * dereference mRewardedVideoAd.
     */
    private void initAdVideo() {

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        loadVideoAd();
    }

    private void loadVideoAd() {

        Bundle extras = new Bundle();
        // The "npa" value comes from persistent storage, with "1" used when nothing is stored, and
        // is passed to the AdMob adapter as a network extra.
        extras.putString("npa", GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), "1"));

        mRewardedVideoAd.loadAd(Constants.getRewardedVideo(),
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    private void queryDisplayVideoAd() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setMessage(getString(R.string.video_query))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // If the video is not ready, the outcome depends on time since
                        // timeOfFirstTry. At 4 s it only shows a toast; at 12 s it passes the
                        // 10,000 ms limit and falls back to an interstitial plus unlock.
                        if (!mRewardedVideoAd.isLoaded()) {
                            long timeDiff = System.currentTimeMillis() - timeOfFirstTry;
                            if (timeDiff > 1000 * 10) {
                                showInterstitialAndUnlock();
                            } else
                                showToastRelease(getString(R.string.video_not_ready));
                        } else {
                            displayVideoAd();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();

    }

    /**
     * Another subscriber shows the interstitial; the unlock happens right away, without waiting
     * for that ad to be shown or closed.
     */
    private void showInterstitialAndUnlock() {
        EventBus.getDefault().post(new ShowInterstitialAdEvent());
        onRewardedChange();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs on the main thread because showSection replaces fragments. It opens whichever section
     * was clicked last.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnPollFishCompleted event) {

        EventBus.getDefault().post(new AdQueryClickEvent());
        showSection(clicked_button_idx);

    }

    /**
     * The isLoaded check keeps show from being called on a video that has not finished loading.
     */
    private void displayVideoAd() {

        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }

    }

    /**
     * Only this handler also checks the hour since the last video. The other two open directly
     * only when ads are off, the section passes AppUtils.isFirstDayValidated, or no ad service is
     * available.
     */
    @OnClick(R.id.frl_1)
    public void c1() {

        clicked_button_idx = IDX_SURE_GAMES;

        // Only this section checks the hour since the last viewed video here. For c2 and c3,
        // RewardedVideoWrapper.startRewardedVideo opens them at once within that hour.
        if (GlobalSingleton.getInstance().video_ads_enabled == 0 || AppUtils.isFirstDayValidated(GlobalSingleton.getInstance().mSure)
                || System.currentTimeMillis() - RewardedVideoWrapper.getLastTimeVideoViewed(getBaseActivity()) < (1000 * 60 * 60)
                || (GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(GlobalSingleton.getInstance().getActivity())))
            showSection(IDX_SURE_GAMES);
        else {
            // Only adWasDisplayed opens the section. The other two callbacks return false and open
            // nothing here.
            RewardedVideoWrapper.startRewardedVideo(GlobalSingleton.getInstance().getActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                @Override
                public boolean onAdDenied() {
                    return false;
                }

                @Override
                public void adWasDisplayed() {
                    showSection(IDX_SURE_GAMES);
                }

                @Override
                public boolean adNotLoaded() {
                    return false;
                }
            });
        }
    }


    @OnClick(R.id.frl_2)
    public void c2() {

        clicked_button_idx = IDX_VALUE_ODDS;

        // Same gate as c1, but without the one-hour check, and it tests mDoubles instead of mSure.
        if (GlobalSingleton.getInstance().video_ads_enabled == 0 || AppUtils.isFirstDayValidated(GlobalSingleton.getInstance().mDoubles)
                || (GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(GlobalSingleton.getInstance().getActivity())))
            showSection(IDX_VALUE_ODDS);
        else {
            RewardedVideoWrapper.startRewardedVideo(GlobalSingleton.getInstance().getActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                @Override
                public boolean onAdDenied() {
                    return false;
                }

                @Override
                public void adWasDisplayed() {
                    showSection(IDX_VALUE_ODDS);
                }

                @Override
                public boolean adNotLoaded() {
                    return false;
                }
            });

        }
    }

    @OnClick(R.id.frl_3)
    public void c3() {

        clicked_button_idx = IDX_GAMES_TO_AVOID;

        // Same gate as c2, testing mAvoid.
        if (GlobalSingleton.getInstance().video_ads_enabled == 0 || AppUtils.isFirstDayValidated(GlobalSingleton.getInstance().mAvoid)
                || (GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(GlobalSingleton.getInstance().getActivity())))
            showSection(IDX_GAMES_TO_AVOID);
        else {
            RewardedVideoWrapper.startRewardedVideo(GlobalSingleton.getInstance().getActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                @Override
                public boolean onAdDenied() {
                    return false;
                }

                @Override
                public void adWasDisplayed() {
                    showSection(IDX_GAMES_TO_AVOID);
                }

                @Override
                public boolean adNotLoaded() {
                    return false;
                }
            });
        }
    }

    /**
     * Configures the games screen from the index: banner ids 4, 5 and 6 and a source list from
     * GlobalSingleton. The third title is a literal string rather than a resource. All three
     * sections use the tag "F_FREE_VIP_3".
     */
    private void showSection(int idx) {

        FreeVIPGamesFragment fragment = new FreeVIPGamesFragment();
        switch (idx) {
            case IDX_SURE_GAMES:
                fragment.bannerid = 4;
                fragment.title = getString(R.string.sure_games);
                fragment.sourceGames = GlobalSingleton.getInstance().mSure;
                fragment.shouldSetLastMatchTodayWithRate = GlobalSingleton.getInstance().rate_sure;
                break;
            case IDX_VALUE_ODDS:
                fragment.bannerid = 5;
                fragment.title = getString(R.string.value_odds);
                fragment.sourceGames = GlobalSingleton.getInstance().mDoubles;
                fragment.shouldSetLastMatchTodayWithRate = GlobalSingleton.getInstance().rate_value;
                break;
            case IDX_GAMES_TO_AVOID:
                fragment.bannerid = 6;
                fragment.title = "SPECIAL TIPS";
                fragment.sourceGames = GlobalSingleton.getInstance().mAvoid;
                fragment.shouldSetLastMatchTodayWithRate = GlobalSingleton.getInstance().rate_special;
                break;
        }
        replaceFragmentWithTag(fragment, "F_FREE_VIP_3", getBaseActivity());

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    /**
     * Starts loading the next video as soon as one closes, and restarts the 10 second grace period
     * so a fresh load is given time.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadVideoAd();

        timeOfFirstTry = System.currentTimeMillis();
    }

    /**
     * A reward both updates the views and stores the unlock timestamp, through onRewardedChange.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        onRewardedChange();
    }

    /**
     * Returns true once timeExpire is in the past. Otherwise it is true only inside the two hours
     * after the stored reward time. For a reward at time T, it is true at T+1h and false from
     * T+7,200,000 ms onward, because the test uses <=.
     */
    public boolean isUnlocked() {
        if (GlobalSingleton.getInstance().timeExpire < System.currentTimeMillis())
            return true;

        // unlocked for two hours after the last reward
        if (GlobalSingleton.getLongPersistent("unlocked1391", getActivity()) + 7200000L <= System.currentTimeMillis())
            return false;

        return true;
    }

    /**
     * Writes the timestamp that isUnlocked reads, after the views have been updated.
     */
    private void onRewardedChange() {
        setInterfaceUnlocked();
        GlobalSingleton.setLongPersistant(System.currentTimeMillis(), "unlocked1391", GlobalSingleton.getInstance().getActivity());
    }


    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public String getScreenName() {
        return "FreeVIPMenuFragment";
    }

    /**
     * Hex color string handed to BaseFragment for the status bar on this screen.
     */
    @Override
    public String getStatusBarColor() {
        return "#005b4a";
    }
}
