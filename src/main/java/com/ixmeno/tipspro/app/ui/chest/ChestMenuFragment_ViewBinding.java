/*
 * Binds a menu fragment's fields to views found by ID in a source view, and routes clicks on one
 * row to the fragment's showInfo. The constructor fills each field, throwing if a required view is
 * absent, and keeps the clickable view so unbind can detach its listener. unbind nulls every bound
 * field, removes that listener, and throws if the bindings were already cleared.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixmeno.tipspro.R;

public class ChestMenuFragment_ViewBinding implements Unbinder {
  private ChestMenuFragment target;

  /**
   * Kept separately from target.btn4 so unbind can still detach the listener after the field is
   * nulled.
   */
  private View btn4ClickView;

  public ChestMenuFragment_ViewBinding(final ChestMenuFragment target, View source) {
    this.target = target;

    target.txt_credits = Utils.findRequiredViewAsType(source, R.id.no_credits_top, "field 'txt_credits'", TextView.class);
    target.txt_date = Utils.findRequiredViewAsType(source, R.id.txt_availability, "field 'txt_date'", TextView.class);
    target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", TextView.class);
    target.txt_for = Utils.findRequiredViewAsType(source, R.id.txt_for, "field 'txt_for'", TextView.class);
    target.txt_unlock = Utils.findRequiredViewAsType(source, R.id.txt_unlock, "field 'txt_unlock'", TextView.class);
    target.no_games = Utils.findRequiredViewAsType(source, R.id.no_games, "field 'no_games'", TextView.class);
    target.no_credits = Utils.findRequiredViewAsType(source, R.id.no_credits, "field 'no_credits'", TextView.class);
    target.btn11 = Utils.findRequiredView(source, R.id.rl_2, "field 'btn11'");
    target.btn2 = Utils.findRequiredView(source, R.id.rl_3, "field 'btn2'");
    target.btn1 = Utils.findRequiredView(source, R.id.unlock, "field 'btn1'");
    target.btn_unlocked = Utils.findRequiredView(source, R.id.unlocked, "field 'btn_unlocked'");
    target.btn3 = Utils.findRequiredView(source, R.id.rl_4, "field 'btn3'");
    // The row is both stored as btn4 and wired to showInfo; the debouncing listener drops a second
    // tap that arrives right after the first.
    View view = Utils.findRequiredView(source, R.id.rl_5, "field 'btn4' and method 'showInfo'");
    target.btn4 = view;
    btn4ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showInfo();
      }
    });
    target.btn6 = Utils.findRequiredView(source, R.id.rl_6, "field 'btn6'");
    target.login_txt = Utils.findRequiredViewAsType(source, R.id.login_txt, "field 'login_txt'", TextView.class);
    target.login_txt2 = Utils.findRequiredViewAsType(source, R.id.login_txt2, "field 'login_txt2'", TextView.class);
  }

  @Override
  public void unbind() {
    ChestMenuFragment target = this.target;
    // Clearing target first makes unbind usable once; a second call fails fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_credits = null;
    target.txt_date = null;
    target.txt_name = null;
    target.txt_for = null;
    target.txt_unlock = null;
    target.no_games = null;
    target.no_credits = null;
    target.btn11 = null;
    target.btn2 = null;
    target.btn1 = null;
    target.btn_unlocked = null;
    target.btn3 = null;
    target.btn4 = null;
    target.btn6 = null;
    target.login_txt = null;
    target.login_txt2 = null;

    // Detaching the listener stops later taps from calling into the released fragment.
    btn4ClickView.setOnClickListener(null);
    btn4ClickView = null;
  }
}
