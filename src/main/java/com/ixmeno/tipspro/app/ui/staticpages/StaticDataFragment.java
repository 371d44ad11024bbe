package com.ixmeno.tipspro.app.ui.staticpages;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.ui.BaseFragment;

/**
 * A page of the side menu: a title and an html text (about us, app details).
 */
public class StaticDataFragment extends BaseFragment {

    public String title;
    public String htmlText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_static_page, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) rootView.findViewById(R.id.title)).setText(title);
        setHtml(htmlText);
    }

    protected void setHtml(String html) {
        TextView txt_content = rootView.findViewById(R.id.txt_content);
        if (html != null)
            txt_content.setText(Html.fromHtml(html));
        txt_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public String getScreenName() {
        return "StaticDataFragment";
    }
}
