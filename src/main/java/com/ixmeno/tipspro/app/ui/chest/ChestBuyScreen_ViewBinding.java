/*
 * Binds the three views ChestBuyScreen uses from its inflated layout and clears them again on
 * unbind. The constructor looks up each id as a required view of the expected type. unbind nulls
 * the fields and throws IllegalStateException if it is called a second time.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixmeno.tipspro.R;

public class ChestBuyScreen_ViewBinding implements Unbinder {
  private ChestBuyScreen target;

  @UiThread
  public ChestBuyScreen_ViewBinding(ChestBuyScreen target, View source) {
    this.target = target;

    target.txt_promo_1 = Utils.findRequiredViewAsType(source, R.id.txt_promo_1, "field 'txt_promo_1'", TextView.class);
    target.txt_promo_2 = Utils.findRequiredViewAsType(source, R.id.txt_promo_2, "field 'txt_promo_2'", TextView.class);
    target.parent_buttons = Utils.findRequiredViewAsType(source, R.id.parent_buttons, "field 'parent_buttons'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChestBuyScreen target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_promo_1 = null;
    target.txt_promo_2 = null;
    target.parent_buttons = null;
  }
}
