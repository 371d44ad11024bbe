package com.ixmeno.tipspro.app.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView for a SectionAdapter: section headers and rows in one list, row clicks go to the
 * adapter's onRowItemClick.
 */
public class HeaderListView extends FrameLayout {

    private ListView mListView;

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return mListView;
    }

    public void setAdapter(SectionAdapter adapter) {
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(adapter);
    }
}
