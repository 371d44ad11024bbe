package com.ixmeno.tipspro.app.ui.staticpages;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;

/**
 * The chest's page of static text: title and htmlText shown as html text. A chest screen (no ad
 * banner); it uses the chest's info layout, whose ok button goes back.
 */
public class StaticDataFragmentChest extends BaseChestFragment {

    public String title;
    public String htmlText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chest_info, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView txt_title = rootView.findViewById(R.id.title);
        TextView txt_content = rootView.findViewById(R.id.txt_content);
        txt_title.setText(title);
        txt_content.setText(Html.fromHtml(htmlText));

        rootView.findViewById(R.id.ok).setOnClickListener(v -> getActivity().onBackPressed());
    }

    @Override
    public String getStatusBarColor() {
        return "#005b4a";
    }
}
