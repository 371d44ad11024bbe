/*
 * Connects ChestInfoFragmentCheck to its layout. It fills the title and content fields and wires
 * the OK view to dismiss through a debouncing click listener, so rapid repeated taps collapse into
 * one. unbind clears the fields, removes that listener and drops the stored OK view, and a second
 * call throws.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixmeno.tipspro.R;

public class ChestInfoFragmentCheck_ViewBinding implements Unbinder {
  private ChestInfoFragmentCheck target;

  /**
   * Kept so unbind can detach the listener from the same view it was set on.
   */
  private View okView;

  @UiThread
  public ChestInfoFragmentCheck_ViewBinding(final ChestInfoFragmentCheck target, View source) {
    this.target = target;

    View view;
    target.txt_content = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'txt_content'", TextView.class);
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.title, "field 'txt_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ok, "method 'dismiss'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChestInfoFragmentCheck target = this.target;
    // A null target marks bindings already cleared, which makes a second unbind fail instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_content = null;
    target.txt_title = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
