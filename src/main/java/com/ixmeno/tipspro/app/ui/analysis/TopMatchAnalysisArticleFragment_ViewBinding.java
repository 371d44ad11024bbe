/*
 * Connects the fragment's annotated view fields to the views of its inflated layout and clears
 * them again. The constructor looks up each id in source and writes the view into the matching
 * field of target. unbind sets each of those fields, and the stored target, back to null. The
 * field-name string is what the lookup reports if an id is absent or of the wrong type.
 */
package com.ixmeno.tipspro.app.ui.analysis;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.ixmeno.tipspro.R;

public class TopMatchAnalysisArticleFragment_ViewBinding implements Unbinder {
  private TopMatchAnalysisArticleFragment target;

  public TopMatchAnalysisArticleFragment_ViewBinding(TopMatchAnalysisArticleFragment target,
      View source) {
    this.target = target;

    // Typed lookups cast to the field's class; the parent panels, back and buttons are plain View
    // fields, so they need no cast.
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ParallaxScrollView.class);
    target.web1 = Utils.findRequiredViewAsType(source, R.id.web1, "field 'web1'", WebView.class);
    target.web2 = Utils.findRequiredViewAsType(source, R.id.web2, "field 'web2'", WebView.class);
    target.parent1 = Utils.findRequiredView(source, R.id.parent_1, "field 'parent1'");
    target.parent2 = Utils.findRequiredView(source, R.id.parent_2, "field 'parent2'");
    target.parent3 = Utils.findRequiredView(source, R.id.parent_3, "field 'parent3'");
    target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt_1, "field 'txt1'", TextView.class);
    target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt_2, "field 'txt2'", TextView.class);
    target.txt3 = Utils.findRequiredViewAsType(source, R.id.txt_3, "field 'txt3'", TextView.class);
    target.txt_content = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'txt_content'", TextView.class);
    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    target.buttons = Utils.findRequiredView(source, R.id.parent_buttons, "field 'buttons'");
  }

  @Override
  public void unbind() {
    TopMatchAnalysisArticleFragment target = this.target;
    // A second unbind call throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scroll = null;
    target.web1 = null;
    target.web2 = null;
    target.parent1 = null;
    target.parent2 = null;
    target.parent3 = null;
    target.txt1 = null;
    target.txt2 = null;
    target.txt3 = null;
    target.txt_content = null;
    target.back = null;
    target.buttons = null;
  }
}
