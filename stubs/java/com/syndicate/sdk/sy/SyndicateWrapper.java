/*
 * Stand-in for the syndicate SDK's SyndicateWrapper (the maker's SDK cannot be had): keeps getData's
 * `syndicate` object (id, title, text), says whether its id is not yet shown, and shows it.
 */
package com.syndicate.sdk.sy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syndicate.sdk.sy.storage.SyndicateRefresh;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SyndicateWrapper {

    private static final String PREFS = "syndicate_sdk";
    private static final String KEY_SHOWN_ID = "shown_id";

    private static JSONObject content;

    private SyndicateWrapper() {
    }

    public static void onDownloadData(JSONObject syndicate, Activity activity) {
        content = syndicate;
    }

    public static boolean hasNewContent(Context context) {
        String id = contentId();
        if (id == null || context == null) {
            return false;
        }
        return !id.equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SHOWN_ID, null));
    }

    /**
     * Shows the content (none: nothing) in a full-window dialog, marks it shown, posts SyndicateRefresh.
     * A dialog, as a fragment on the container would reach IxmenoActivity.onBackPressed's BaseFragment cast.
     */
    public static void showSyndicate(int containerId, Activity activity) {
        String id = contentId();
        if (id == null || activity == null || activity.isFinishing()) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);

        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(content.optString("title"));
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        body.addView(title);

        TextView text = new TextView(activity);
        text.setText(content.optString("text"));
        text.setPadding(0, pad, 0, pad);
        body.addView(text);

        Button close = new Button(activity);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> dialog.dismiss());
        body.addView(close);

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(body);
        dialog.setContentView(scroll, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();

        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SHOWN_ID, id).apply();
        EventBus.getDefault().post(new SyndicateRefresh());
    }

    /** The content's id, or null when nothing (or nothing with an id) was downloaded. */
    private static String contentId() {
        if (content == null) {
            return null;
        }
        String id = content.optString("id", "");
        return id.isEmpty() ? null : id;
    }
}
