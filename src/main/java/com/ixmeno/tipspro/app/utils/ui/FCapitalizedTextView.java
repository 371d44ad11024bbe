/*
 * A TextView that upper-cases only the first character of its text and leaves the rest as it is.
 */
package com.ixmeno.tipspro.app.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class FCapitalizedTextView extends TextView implements ViewTreeObserver.OnPreDrawListener {
    public FCapitalizedTextView(Context context) {
        super(context);
    }

    public FCapitalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FCapitalizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty text has no first letter to capitalize
        if (text != null && text.length() > 0) {
            // For example, "hello world" becomes "Hello world". The result is a plain String, so
            // spans are lost, and the case change uses the default locale. Null text skips this
            // and reaches super unchanged.
            text = text.subSequence(0, 1).toString().toUpperCase() + text.subSequence(1, text.length());
        }
        super.setText(text, type);
    }

    @Override
    public boolean onPreDraw() {

        return true;
    }
}
