/*
 * Stand-in for the parallaxlistview library's ParallaxScrollView (not served here): a ScrollView with
 * a header above its content; the header scrolls at half speed and scrollY / its height is reported.
 */
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ParallaxScrollView extends ScrollView {

    private LinearLayout holder;
    private View parallaxView;
    private ParallaxScrollEvent scrollEvent;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the view on top of the scrolled content (replacing an earlier header). */
    public void setParallaxView(View view) {
        if (holder == null) {
            holder = new LinearLayout(getContext());
            holder.setOrientation(LinearLayout.VERTICAL);
            if (getChildCount() > 0) {
                View content = getChildAt(0);
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                removeView(content);
                holder.addView(content, lp instanceof MarginLayoutParams
                        ? new LinearLayout.LayoutParams((MarginLayoutParams) lp)
                        : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            addView(holder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (parallaxView != null) {
            holder.removeView(parallaxView);
        }
        parallaxView = view;
        holder.addView(view, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setScrollEvent(ParallaxScrollEvent scrollEvent) {
        this.scrollEvent = scrollEvent;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxView == null) {
            return;
        }
        parallaxView.setTranslationY(t / 2f);
        if (scrollEvent != null) {
            int height = parallaxView.getHeight();
            double percentage = height > 0 ? Math.max(0, Math.min(1, t / (double) height)) : 0;
            scrollEvent.onScroll(percentage, getResources().getDisplayMetrics().density, parallaxView);
        }
    }
}
