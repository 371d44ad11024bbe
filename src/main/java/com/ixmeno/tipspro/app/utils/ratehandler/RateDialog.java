/*
 * Shows a five-star rating popup and reports the chosen rating through RateDialogListeners.
 * Tapping star n fills stars 1 to n and stores n as currentRating. The later button passes
 * currentRating to onCancel. Submit passes it to onSubmit only once a star is chosen. Listeners
 * must be set before the dialog is shown, since both buttons call them directly.
 */
package com.ixmeno.tipspro.app.utils.ratehandler;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixmeno.tipspro.R;

public class RateDialog extends Dialog {

    Context context;

    public RateDialog(Context context) {
        super(context);
        this.context = context;
    }

    private RateDialogListeners listeners;
    /**
     * -1 before onCreate; onCreate sets it to 0, and star taps set it to 1 to 5.
     */
    private int currentRating = -1;

    /**
     * Returns this so it can be chained on the constructor, as RateWrapper and SmartBannerView do.
     */
    public RateDialog setListeners(RateDialogListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fully transparent window background, so only the layout's own shape is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_popup_w);

        ImageView[] stars = {findViewById(R.id.img_s1), findViewById(R.id.img_s2), findViewById(R.id.img_s3),
                findViewById(R.id.img_s4), findViewById(R.id.img_s5)};


        // This resets currentRating to 0, so until a star is tapped, cancel reports 0 and submit does
        // nothing.
        refreshRatingStars(stars, 0);

        for (int i = 0; i < 5; i++) {
            // Copy of i captured by the lambda; the star at index 0 gives rating 1.
            final int index = i;
            stars[i].setOnClickListener(v -> {
                refreshRatingStars(stars, index + 1);
            });
        }

        findViewById(R.id.btn_later).setOnClickListener(view -> {
            listeners.onCancel(currentRating);
            this.cancel();
        });
        findViewById(R.id.btn_submit).setOnClickListener(view -> {
            if (currentRating < 1) {
                return;
            }
            listeners.onSubmit(currentRating);
            this.cancel();
        });
    }

    /**
     * Example: rating 3 fills stars 0 to 2 and empties 3 and 4; rating 0 empties all five.
     */
    @SuppressLint("ResourceType")
    private void refreshRatingStars(ImageView[] stars, int rating) {
        currentRating = rating;
        for (int i = 0; i < 5; i++) {
            stars[i].setVisibility(View.VISIBLE);
            if (i >= rating) {
                stars[i].setImageResource(R.drawable.star_empty);
            } else {
                stars[i].setImageResource(R.drawable.star);
            }
        }
    }


    public interface RateDialogListeners {
        void onSubmit(int rating);
        void onCancel(int rating);
    }

}
