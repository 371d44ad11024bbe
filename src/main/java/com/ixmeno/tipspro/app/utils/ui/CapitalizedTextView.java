/*
 * A TextView that upper-cases the string passed to setText before the view stores it.
 */
package com.ixmeno.tipspro.app.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class CapitalizedTextView extends TextView implements ViewTreeObserver.OnPreDrawListener {
    public CapitalizedTextView(Context context) {
        super(context);
    }

    public CapitalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapitalizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The text must not be null because toString() is called on it. The conversion uses the
        // default locale and drops any spans.
        text = text.toString().toUpperCase();
        super.setText(text, type);
    }

    @Override
    public boolean onPreDraw() {

        return true;
    }
}
