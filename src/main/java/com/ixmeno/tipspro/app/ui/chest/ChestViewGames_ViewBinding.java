/*
 * Assigns the four button views of a ChestViewGames from the given root view by id, failing if a
 * view is missing or is not a TextView. unbind clears them again.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixmeno.tipspro.R;

public class ChestViewGames_ViewBinding implements Unbinder {
  private ChestViewGames target;

  public ChestViewGames_ViewBinding(ChestViewGames target, View source) {
    this.target = target;

    target.btn_1 = Utils.findRequiredViewAsType(source, R.id.bt1, "field 'btn_1'", TextView.class);
    target.btn_2 = Utils.findRequiredViewAsType(source, R.id.bt2, "field 'btn_2'", TextView.class);
    target.btn_3 = Utils.findRequiredViewAsType(source, R.id.bt3, "field 'btn_3'", TextView.class);
    target.btn_4 = Utils.findRequiredViewAsType(source, R.id.bt4, "field 'btn_4'", TextView.class);
  }

  @Override
  public void unbind() {
    ChestViewGames target = this.target;
    // A second unbind throws, since target is set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_1 = null;
    target.btn_2 = null;
    target.btn_3 = null;
    target.btn_4 = null;
  }
}
