/*
 * Shows a titleless popup whose submit button reports currentChoice to the listener and then
 * closes. Nothing in this class assigns currentChoice after its initializer, so onSubmit receives
 * 0. Listeners must be set before the dialog is shown, because the submit button calls them
 * directly.
 */
package com.ixmeno.tipspro.app.utils.ratehandler;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.ixmeno.tipspro.R;

public class RateDialogChoices extends Dialog {

    Context context;

    public RateDialogChoices(Context context) {
        super(context);
        this.context = context;
    }

    private RateDialogChoicesListeners listeners;
    private int currentChoice = 0;

    /**
     * Returns this so it can be chained on the constructor, as RateWrapper does.
     */
    public RateDialogChoices setListeners(RateDialogChoicesListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_dialog_choices_b);

        findViewById(R.id.btn_submit).setOnClickListener(view -> {
            listeners.onSubmit(currentChoice);
            this.cancel();
        });

    }



    @SuppressLint("ResourceType")
    public interface RateDialogChoicesListeners {
        void onSubmit(int choice);
    }

}
