/*
 * Decides when to show the rate prompt and records the user's answer in the prefs245get
 * preferences. checkForRate counts calls in key_rate_count and shows RateDialog when the count
 * reaches seven, unless reatgyg54 is set, which stops the prompt for good. An answer pushes the
 * counter negative so the next prompt takes more calls, and each answer posts a
 * RateRefreshClickEvent on the default EventBus.
 */
package com.ixmeno.tipspro.app.utils.ratehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixmeno.tipspro.app.constants.Constants;
import com.ixmeno.tipspro.app.storage.events.RateRefreshClickEvent;
import com.ixmeno.tipspro.app.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class RateWrapper {

    public static final int delta_opens_rate = 7;

    public static final int getRateCounter(Context context){
        SharedPreferences getPrefs = context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
        return getPrefs.getInt(Constants.key_rate_count, 0);
    }

    public static void checkForRate(Context context) {
        SharedPreferences getPrefs = context.getSharedPreferences("prefs245get", Context.MODE_PRIVATE);

        // reatgyg54 is written true only after a rating above 3, here or in SmartBannerView.
        if (getPrefs.getBoolean("reatgyg54", false)) {
            return;
        }

        int rate = getRateCounter(context);
        rate++;

        // Compared by equality. A counter of -15 after low feedback needs 22 calls before the
        // prompt returns, and -5 after a cancel needs 12.
        if (rate == delta_opens_rate) {
            showRate(context);
            // Reset right after showing; an answer given later overwrites it with -5 or -15.
            getPrefs.edit().putInt(Constants.key_rate_count, 0).apply();
        } else {
            getPrefs.edit().putInt(Constants.key_rate_count, rate).apply();
        }
    }

    public static void showRate(Context ctx) {
        RateDialog dialog = new RateDialog(ctx).setListeners(new RateDialog.RateDialogListeners() {
            @Override
            public void onSubmit(int rating) {
                // Only ratings of 4 or 5 mark the app as rated and call AppUtils.rateUs. Lower
                // ratings open the choices dialog instead.
                if(rating > 3){
                    ctx.getSharedPreferences("prefs245get", Context.MODE_PRIVATE).edit().putBoolean("reatgyg54",true).apply();
                    AppUtils.rateUs(ctx);
                } else {
                    RateDialogChoices choices = new RateDialogChoices(ctx).setListeners(c -> {
                        Toast.makeText(ctx, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                        // -15 is stored only when the choices dialog is submitted. If it is
                        // dismissed instead, key_rate_count keeps its earlier value.
                        ctx.getSharedPreferences("prefs245get", Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count,-15).apply();
                    });
                    choices.show();
                }
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }

            @Override
            public void onCancel(int rating) {
                ctx.getSharedPreferences("prefs245get", Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count,-5).apply();
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }
        });
        dialog.show();
    }

}
