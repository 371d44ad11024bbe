/*
 * Binds FreeVIPMenuFragment to its inflated layout. The constructor assigns the three lock views
 * and routes clicks on frl_1, frl_2 and frl_3 to c1, c2 and c3. unbind reverses all of it and may
 * run once.
 */
package com.ixmeno.tipspro.app.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixmeno.tipspro.R;

public class FreeVIPMenuFragment_ViewBinding implements Unbinder {
    private FreeVIPMenuFragment target;

    /**
     * The clickable views are kept only so unbind can detach their listeners.
     */
    private View frl1View;
    private View frl2View;
    private View frl3View;

    public FreeVIPMenuFragment_ViewBinding(final FreeVIPMenuFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view has a different type; the quoted text names the
        // field in that error.
        target.imgLock = Utils.findRequiredViewAsType(source, R.id.img_lock, "field 'imgLock'", ImageView.class);
        target.txt_top = Utils.findRequiredViewAsType(source, R.id.top_text, "field 'txt_top'", TextView.class);
        target.bottom_text = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottom_text'", TextView.class);
        view = Utils.findRequiredView(source, R.id.frl_1, "method 'c1'");
        frl1View = view;
        // The debouncing listener drops repeat taps that arrive before the previous click has been
        // handled, so one tap does not start two rewarded videos.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.c1();
            }
        });

        view = Utils.findRequiredView(source, R.id.frl_2, "method 'c2'");
        frl2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.c2();
            }
        });

        view = Utils.findRequiredView(source, R.id.frl_3, "method 'c3'");
        frl3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.c3();
            }
        });
    }

    @Override
    public void unbind() {
        FreeVIPMenuFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgLock = null;
        target.txt_top = null;
        target.bottom_text = null;

        // Removing the listeners releases the anonymous classes that capture target, so the
        // fragment is not kept alive by its views.
        frl1View.setOnClickListener(null);
        frl1View = null;
        frl2View.setOnClickListener(null);
        frl2View = null;
        frl3View.setOnClickListener(null);
        frl3View = null;
    }
}
