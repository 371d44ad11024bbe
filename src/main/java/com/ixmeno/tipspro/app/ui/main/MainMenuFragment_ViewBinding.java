/*
 * Binds MainMenuFragment's five rows, rl_1 to rl_5, to menu_1_action through menu_5_action. No
 * fields are assigned on the fragment, so unbind only detaches the listeners and drops the stored
 * views. unbind may run once.
 */
package com.ixmeno.tipspro.app.ui.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixmeno.tipspro.R;

public class MainMenuFragment_ViewBinding implements Unbinder {
    private MainMenuFragment target;

    /**
     * These five views are stored only so unbind can remove their click listeners.
     */
    private View rl1View;
    private View rl2View;
    private View rl3View;
    private View rl4View;
    private View rl5View;

    public MainMenuFragment_ViewBinding(final MainMenuFragment target, View source) {
        this.target = target;

        View view;
        // Throws if rl_1 is missing from the layout; the quoted text names the handler in that
        // error.
        view = Utils.findRequiredView(source, R.id.rl_1, "method 'menu_1_action'");
        rl1View = view;
        // The anonymous listener captures the final target parameter rather than the field, so it
        // keeps calling the fragment until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_1_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_2, "method 'menu_2_action'");
        rl2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_2_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_3, "method 'menu_3_action'");
        rl3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_3_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_4, "method 'menu_4_action'");
        rl4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_4_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_5, "method 'menu_5_action'");
        rl5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_5_action();
            }
        });
    }

    @Override
    public void unbind() {
        MainMenuFragment target = this.target;
        // Nulling target before cleanup makes a second unbind throw "Bindings already cleared.".
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Detaching each listener drops the captured target reference, so the views no longer keep
        // the fragment reachable.
        rl1View.setOnClickListener(null);
        rl1View = null;
        rl2View.setOnClickListener(null);
        rl2View = null;
        rl3View.setOnClickListener(null);
        rl3View = null;
        rl4View.setOnClickListener(null);
        rl4View = null;
        rl5View.setOnClickListener(null);
        rl5View = null;
    }
}
