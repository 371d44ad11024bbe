/*
 * Gates a caller's action behind a rewarded video ad, using static state shared by every caller. A
 * request goes straight through if a view was recorded in the last hour. Otherwise an ad load is
 * started and a yes/later prompt is shown. After yes, the ad plays if it has loaded; if not, the
 * user is asked to retry, and once eight seconds have passed since the first yes or six tries are
 * used, the action goes through unwatched. Each watched or skipped view stores its time in shared
 * preferences, and the one-hour check reads that time.
 */
package com.ixmeno.tipspro.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.constants.Constants;

import java.util.Random;

public class RewardedVideoWrapper {

    /**
     * The boolean hooks return true when the caller handled the case itself, which suppresses the
     * default toast.
     */
    public interface RewardedVideoCallbacks{
        void adWasDisplayed();

        boolean adNotLoaded();

        boolean onAdDenied();
    }

    /**
     * One ad shared by all callers. It is null until preloadAd runs and is set back to null when
     * the ad closes or fails to show, so the next request loads a fresh one.
     */
    private static RewardedAd mRewardedVideoAd;

    /**
     * With immediate false, the request counts as a yes given just now, so the prompt is skipped
     * and onClickedYes runs at once.
     */
    public static void startRewardedVideo(Activity activity, RewardedVideoCallbacks callbacks, boolean immediate) {
        if (!immediate){
            time_click_yes = System.currentTimeMillis();
        }
        startRewardedVideo(activity,callbacks);
    }

    static double time_click_yes;

    static int counter;
    /**
     * Set when the prompt's yes is tapped; the eight-second wait in onClickedYes is measured from
     * it.
     */
    static double timeOfFirstTry;

    static boolean pollfish_loaded;

    public static void startRewardedVideo(Activity activity, RewardedVideoCallbacks callbacks) {

        if (GlobalSingleton.show_pollfish_this_session){
            //convert from 10 to 10%
            int roll = new Random().nextInt(100 + 1);
            // nextInt(101) yields 0 to 100, so with percent_pollfish at 10 the flag survives only
            // rolls 0 to 9. Once cleared, nothing here sets it again.
            if (roll>= GlobalSingleton.percent_pollfish){
                GlobalSingleton.show_pollfish_this_session = false;
            }
        }

        if (callbacks == null) {
            try {
                Toast.makeText(activity, "RewardedVideoCallbacks are null", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
            return;
        }

        // The stored time defaults to 0, so before any view the elapsed time is huge and the
        // one-hour shortcut does not apply.
        double elapsedTimeOfVideo = System.currentTimeMillis() - getLastTimeVideoViewed(activity);

        //if has video viewed for the last 1 hour
        if (elapsedTimeOfVideo < (60 * 60 * 1000)) {
            callbacks.adWasDisplayed();
            return;
        }

        if (mRewardedVideoAd == null) {
            preloadAd(activity);
        }

        if (!pollfish_loaded && GlobalSingleton.show_pollfish_this_session){
            GlobalSingleton.initPollfish(activity);
        }

        // Repeat requests within ten seconds of the last yes retry directly and keep counter, so
        // the six-try cap applies across them.
        double elapsedTime = System.currentTimeMillis() - time_click_yes;
        //if has previously clicked yes  in the last 10 seconds
        if (elapsedTime < 10000) {
            onClickedYes(activity,callbacks);
        } else {
            counter = 0;
            showQueryPopup(activity,callbacks);
        }

    }

    /**
     * Any exception while inflating or showing is swallowed, and the caller then gets no callback.
     */
    private static void showQueryPopup(Activity activity, RewardedVideoCallbacks callbacks) {
        try {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.z_sy_pollfish_initial_popup, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setView(dialogView);
            final Dialog dialog = dialogBuilder.create();
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);

            dialogView.findViewById(R.id.btn_submit).setOnClickListener(v -> {
                timeOfFirstTry = System.currentTimeMillis();
                onClickedYes(activity,callbacks);
                dialog.cancel();
            });
            dialogView.findViewById(R.id.btn_later).setOnClickListener(v -> {
                if (!callbacks.onAdDenied()) {
                    Toast.makeText(activity, "You choose not to view our games", Toast.LENGTH_SHORT).show();
                }
                dialog.cancel();
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Example with the ad still loading: yes at 0 s, then retries at 3 s and 6 s report not ready,
     * and a retry at 9 s, past eight seconds, goes through as viewed. A seventh try goes through
     * the same way.
     */
    private static void onClickedYes(Activity activity, RewardedVideoCallbacks callbacks) {
        counter++;
        time_click_yes = System.currentTimeMillis();

        if (!mRewardedVideoAd.isLoaded() && (System.currentTimeMillis() - timeOfFirstTry <= 8000 && counter <= 6)) {
            if (!callbacks.adNotLoaded()) {
                showToastVideoNotReady(activity);
            }
            return;
        }
        // Giving up records a view, which also starts the one-hour shortcut.
        if (!mRewardedVideoAd.isLoaded()) {
            setVideoViewed(activity);
            callbacks.adWasDisplayed();
            return;
        }
        displayVideoAd(activity,callbacks);
    }

    private static void showToastVideoNotReady(Context context) {
        Toast.makeText(context, "Video not loaded yet. Please try again in a few seconds.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The load callbacks are empty, so readiness is only checked later through isLoaded.
     */
    public static void preloadAd(Context context) {
        mRewardedVideoAd = new RewardedAd(context,
                Constants.getRewardedVideo());
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {

            }

            @Override
            public void onRewardedAdFailedToLoad(int adError) {

            }
        };
        mRewardedVideoAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private static void displayVideoAd(Activity activity, RewardedVideoCallbacks callbacks) {
        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {

            }

            @Override
            public void onRewardedAdClosed() {
                mRewardedVideoAd = null;
            }

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // Only an earned reward records the view and releases the caller; a show failure
                // or an early close gives no callback.
                setVideoViewed(activity);
                callbacks.adWasDisplayed();
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                mRewardedVideoAd = null;
            }
        };
        mRewardedVideoAd.show(activity, adCallback);
    }

    public static void setVideoViewed(Context context) {
        SharedPreferences getPrefs = context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
        getPrefs.edit().putLong("key_video_viewed", System.currentTimeMillis()).apply();
    }

    public static double getLastTimeVideoViewed(Context context) {
        SharedPreferences getPrefs = context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
        return getPrefs.getLong("key_video_viewed", 0);
    }

}
