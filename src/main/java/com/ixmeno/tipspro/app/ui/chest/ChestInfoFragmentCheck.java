/*
 * Shows the same kind of information screen as ChestInfoFragment, plus a checkbox whose state is
 * saved to shared preferences each time it changes. title and text are copied into the views when
 * the activity is created. Unlike the plain variant, a null text leaves the layout's own content
 * unchanged. The OK button leaves through the activity's back handling.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;

public class ChestInfoFragmentCheck extends BaseChestFragment {

    public String title;
    public String text;

    @BindView(R.id.txt_content)
    TextView txt_content;

    @BindView(R.id.title)
    TextView txt_title;

    @OnClick(R.id.ok)
    public void dismiss(){
        getActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chest_info_check,container,false);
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

        // The checkbox starts from the state defined in the layout; the stored value is written on
        // each toggle but is not read back here.
        final AppCompatCheckBox checkAgain = rootView.findViewById(R.id.check);
        checkAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences sharedPreferences = getBaseActivity().getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("dsagain125", isChecked);
            // apply writes asynchronously, so the click never waits on disk.
            editor.apply();
        });

    }

    private void initText() {
        if (title != null)
            txt_title.setText(title);
        if (text != null)
            txt_content.setText(Html.fromHtml(text));
    }

}
