package com.ixmeno.tipspro.app.ui.staticpages;

import android.os.Bundle;
import android.view.View;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.ui.main.MainMenuFragment;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;

/**
 * The terms shown on the first start. Accepting stores the consent that IxmenoActivity.initConsent
 * reads ("consent" + package name = 1) and puts the main menu in its place.
 */
public class StaticTermsFragment extends StaticDataFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View accept = rootView.findViewById(R.id.ok);
        accept.setVisibility(View.VISIBLE);
        accept.setOnClickListener(v -> {
            GlobalSingleton.setIntPersistant(1, "consent" + getActivity().getPackageName(), getActivity());
            replaceFragmentWithTag(new MainMenuFragment(), "F_MAIN", getBaseActivity());
        });
    }

    @Override
    public String getScreenName() {
        return "StaticTermsFragment";
    }
}
