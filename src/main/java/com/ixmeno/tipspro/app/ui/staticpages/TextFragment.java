package com.ixmeno.tipspro.app.ui.staticpages;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;

/**
 * A text page: either txt, or the html page at url, downloaded and shown as text (terms, privacy,
 * chest info).
 */
public class TextFragment extends StaticDataFragment {

    public String txt;
    public String url;

    private RequestQueue queue;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        htmlText = txt;
        super.onActivityCreated(savedInstanceState);
        if (txt == null && url != null)
            loadPage();
    }

    private void loadPage() {
        showLoading();
        queue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    queue = null;
                    hideLoading();
                    // only the body of a whole html page is text
                    setHtml(response.replaceAll("(?is)^.*<body[^>]*>|</body>.*$", ""));
                },
                error -> {
                    queue = null;
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                });
        queue.add(request).setTag(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a page still loading is dropped together with the loading view
        if (queue != null) {
            queue.cancelAll(this);
            queue = null;
            hideLoading();
        }
    }

    @Override
    public String getScreenName() {
        return "TextFragment";
    }
}
