/*
 * Connects OptionsFragment to its inflated layout through ButterKnife's Unbinder contract. The
 * constructor looks up every annotated view by id in the source view, stores it in the fragment's
 * field, and wires five clickable containers to the matching fragment handlers. It keeps its own
 * references to those clickable views so unbind can detach their listeners. unbind nulls every
 * field it set, then clears the listeners; it may run only once per binding.
 */
package com.ixmeno.tipspro.app.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixmeno.tipspro.R;

public class OptionsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it as the "already cleared" marker.
   */
  private OptionsFragment target;

  private View sortTrustParentView;

  private View sortHoursParentView;

  private View parentPushOnView;

  private View parentPushOffView;

  private View saveView;

  public OptionsFragment_ViewBinding(final OptionsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the id is absent from source, so a
    // layout missing any of these views fails here rather than later with a null field.
    target.parent_2 = Utils.findRequiredView(source, R.id.parent_2, "field 'parent_2'");
    target.parent_1 = Utils.findRequiredView(source, R.id.parent_1, "field 'parent_1'");
    target.parent_ads_1 = Utils.findRequiredView(source, R.id.parent_ads_1, "field 'parent_ads_1'");
    target.parent_ads_2 = Utils.findRequiredView(source, R.id.parent_ads_2, "field 'parent_ads_2'");
    target.txt_content_ads = Utils.findRequiredViewAsType(source, R.id.txt_content_ads, "field 'txt_content_ads'", TextView.class);
    target.parent_ads_2_txt = Utils.findRequiredViewAsType(source, R.id.parent_ads_2_txt, "field 'parent_ads_2_txt'", TextView.class);
    target.parent_ads_1_txt = Utils.findRequiredViewAsType(source, R.id.parent_ads_1_txt, "field 'parent_ads_1_txt'", TextView.class);
    target.sortHoursLabel = Utils.findRequiredViewAsType(source, R.id.sort_hours_label, "field 'sortHoursLabel'", TextView.class);
    target.sortTrustLabel = Utils.findRequiredViewAsType(source, R.id.sort_trust_label, "field 'sortTrustLabel'", TextView.class);
    target.sortHoursBullet = Utils.findRequiredView(source, R.id.sort_hours_bullet, "field 'sortHoursBullet'");
    target.sortTrustBullet = Utils.findRequiredView(source, R.id.sort_trust_bullet, "field 'sortTrustBullet'");
    target.label_push_on = Utils.findRequiredViewAsType(source, R.id.label_push_on, "field 'label_push_on'", TextView.class);
    target.label_push_off = Utils.findRequiredViewAsType(source, R.id.label_push_off, "field 'label_push_off'", TextView.class);
    target.bullet_push_on = Utils.findRequiredView(source, R.id.bullet_push_on, "field 'bullet_push_on'");
    target.bullet_push_off = Utils.findRequiredView(source, R.id.bullet_push_off, "field 'bullet_push_off'");
    // The same local is reused for each clickable view, so each one is also copied into its own
    // field for unbind.
    view = Utils.findRequiredView(source, R.id.sort_trust_parent, "method 'selectSortTrust'");
    sortTrustParentView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap runs selectSortTrust
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectSortTrust();
      }
    });
    view = Utils.findRequiredView(source, R.id.sort_hours_parent, "method 'selectSortHours'");
    sortHoursParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectSortHours();
      }
    });
    view = Utils.findRequiredView(source, R.id.parent_push_on, "method 'enableNotifications'");
    parentPushOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.parent_push_off, "method 'disableNotifications'");
    parentPushOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disableNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'save'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    OptionsFragment target = this.target;
    // A second unbind call throws instead of silently running again on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's reference is cleared before the fields, so the fragment can be collected even
    // though this object may outlive it.
    this.target = null;

    target.parent_2 = null;
    target.parent_1 = null;
    target.parent_ads_1 = null;
    target.parent_ads_2 = null;
    target.txt_content_ads = null;
    target.parent_ads_2_txt = null;
    target.parent_ads_1_txt = null;
    target.sortHoursLabel = null;
    target.sortTrustLabel = null;
    target.sortHoursBullet = null;
    target.sortTrustBullet = null;
    target.label_push_on = null;
    target.label_push_off = null;
    target.bullet_push_on = null;
    target.bullet_push_off = null;

    // Removing each listener drops the anonymous class's hold on target, so the views no longer
    // keep the fragment reachable.
    sortTrustParentView.setOnClickListener(null);
    sortTrustParentView = null;
    sortHoursParentView.setOnClickListener(null);
    sortHoursParentView = null;
    parentPushOnView.setOnClickListener(null);
    parentPushOnView = null;
    parentPushOffView.setOnClickListener(null);
    parentPushOffView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
