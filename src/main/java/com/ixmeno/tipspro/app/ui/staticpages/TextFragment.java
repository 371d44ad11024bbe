package com.ixmeno.tipspro.app.ui.staticpages;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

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
        queue = Volley.newRequestQueue(getActivity());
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
        queue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a page still loading is dropped together with the loading view
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue = null;
            hideLoading();
        }
    }

    @Override
    public String getScreenName() {
        return "TextFragment";
    }
}
