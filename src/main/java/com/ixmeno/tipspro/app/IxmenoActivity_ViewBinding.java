package com.ixmeno.tipspro.app;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixmeno.tipspro.R;

/**
 * Wires the eight side-menu entries to their handlers. No fields are bound, so only the entry
 * views are kept for unbinding.
 */
public class IxmenoActivity_ViewBinding implements Unbinder {
    private IxmenoActivity target;

    private View menu1View;
    private View menu2View;
    private View menu3View;
    private View menu4View;
    private View menu5View;
    private View menu6View;
    private View menu7View;
    private View menu8View;

    public IxmenoActivity_ViewBinding(final IxmenoActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.menu_1, "method 'menu_1_action'");
        menu1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_1_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_2, "method 'menu_2_action'");
        menu2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_2_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_3, "method 'menu_3_action'");
        menu3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_3_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_4, "method 'menu_4_action'");
        menu4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_4_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_5, "method 'menu_5_action'");
        menu5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_5_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_6, "method 'menu_6_action'");
        menu6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_6_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_7, "method 'menu_7_action'");
        menu7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_7_action();
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_8, "method 'menu_8_action'");
        menu8View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_8_action();
            }
        });
    }

    @Override
    public void unbind() {
        IxmenoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        menu1View.setOnClickListener(null);
        menu1View = null;
        menu2View.setOnClickListener(null);
        menu2View = null;
        menu3View.setOnClickListener(null);
        menu3View = null;
        menu4View.setOnClickListener(null);
        menu4View = null;
        menu5View.setOnClickListener(null);
        menu5View = null;
        menu6View.setOnClickListener(null);
        menu6View = null;
        menu7View.setOnClickListener(null);
        menu7View = null;
        menu8View.setOnClickListener(null);
        menu8View = null;
    }
}
