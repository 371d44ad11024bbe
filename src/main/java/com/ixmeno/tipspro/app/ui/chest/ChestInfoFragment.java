/*
 * Shows an information screen with a title and an HTML-formatted body, closed by an OK button that
 * acts like a back press. title and text are public and are copied into the views when the
 * activity is created. A null title keeps the layout's own title, and a null text falls back to
 * the built-in chest info string.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;

public class ChestInfoFragment extends BaseChestFragment {

    public String title;
    public String text;

    @BindView(R.id.txt_content)
    TextView txt_content;

    @BindView(R.id.title)
    TextView txt_title;

    @OnClick(R.id.ok)
    public void dismiss(){
        // Goes through the activity's back handling, so OK behaves the same as the system back
        // button.
        getActivity().onBackPressed();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chest_info,container,false);
        return rootView;
    }

    @Override
    public String getStatusBarColor() {
        return "#005b4a";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initText();
    }

    /**
     * Html.fromHtml renders the tags in text as styled spans rather than showing them literally.
     */
    private void initText() {
        if (title != null)
            txt_title.setText(title);
        if (text != null)
            txt_content.setText(Html.fromHtml(text));
        else
            txt_content.setText(Html.fromHtml(getString(R.string.gold_chest_info_full))); // default
    }

}
