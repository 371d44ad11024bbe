/*
 * Main menu with five rows, each of which replaces the current fragment with a tagged screen. Rows
 * 2 to 5 first post AdQueryClickEvent. The daily and super bonus screens also receive a rate flag
 * from GlobalSingleton. After the activity is created, a smart banner is built into sofa_banner.
 * On every resume, and on each SyndicateRefresh event, the Syndicate button and its new-content
 * icon are bound again.
 */
package com.ixmeno.tipspro.app.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.OnClick;

import com.syndicate.sdk.sy.SyndicateWrapper;
import com.syndicate.sdk.sy.storage.SyndicateRefresh;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.events.AdQueryClickEvent;
import com.ixmeno.tipspro.app.ui.BaseFragment;
import com.ixmeno.tipspro.app.ui.analysis.TopMatchAnalysisListFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestMenuFragment;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.smartbanners.SmartBannerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMenuFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        return rootView;
    }

    /**
     * Unlike the other four rows, this one posts no AdQueryClickEvent.
     */
    @OnClick(R.id.rl_1)
    void menu_1_action() {
        replaceFragmentWithTag(new ChestMenuFragment(), "F_CHEST_MENU", getBaseActivity());
    }

    @OnClick(R.id.rl_2)
    void menu_2_action() {
        EventBus.getDefault().post(new AdQueryClickEvent());
        DailyTipsFragment dailyTipsFragment = new DailyTipsFragment();

        // The rate flag is copied at click time, so later changes in GlobalSingleton do not reach
        // this fragment instance.
        dailyTipsFragment.shouldSetLastMatchTodayWithRate = GlobalSingleton.getInstance().rate_daily;
        replaceFragmentWithTag(dailyTipsFragment, "F_DAILY", getBaseActivity());
    }

    @OnClick(R.id.rl_3)
    void menu_3_action() {
        EventBus.getDefault().post(new AdQueryClickEvent());
        SuperBonusTipsFragment superBonusTipsFragment = new SuperBonusTipsFragment();
        superBonusTipsFragment.shouldSetLastMatchTodayWithRate = GlobalSingleton.getInstance().rate_super;
        replaceFragmentWithTag(superBonusTipsFragment, "F_SUPER_BONUS", getBaseActivity());
    }

    @OnClick(R.id.rl_4)
    void menu_4_action() {
        EventBus.getDefault().post(new AdQueryClickEvent());
        // Opens the FreeVIPMenuFragment defined in this package under the tag "F_FREE_VIP".
        replaceFragmentWithTag(new FreeVIPMenuFragment(), "F_FREE_VIP", getBaseActivity());
    }

    @OnClick(R.id.rl_5)
    void menu_5_action() {
        EventBus.getDefault().post(new AdQueryClickEvent());
        replaceFragmentWithTag(new TopMatchAnalysisListFragment(), "F_TOP_MATCH_A", getBaseActivity());
    }

    @Override
    public String getScreenName() {
        return "MainMenuFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RelativeLayout bannerLayout = rootView.findViewById(R.id.sofa_banner);
        // Without a banner map the method returns and leaves sofa_banner untouched. Otherwise the
        // entry with key 1 is used.
        if (GlobalSingleton.getInstance().smartBannersMap == null)
            return;
        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.getInstance().smartBannersMap.get(1), bannerLayout);

    }

    /**
     * Runs on the main thread because initSyndicate changes view visibility and listeners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyndicateRefresh event) {
        initSyndicate();
    }

    @Override
    public void onResume() {
        super.onResume();

        initSyndicate();
    }

    /**
     * Safe to call repeatedly, because each call replaces the same listeners. The icon is shown
     * and made clickable only while new content exists; otherwise it is set to GONE, and a GONE
     * view receives no clicks.
     */
    private void initSyndicate() {
        ImageView content_notification_icon = rootView.findViewById(R.id.sy_btn_new);
        View button = rootView.findViewById(R.id.sy_btn);

        // A single listener is shared by the button and the icon, and both open the Syndicate
        // screen into R.id.container.
        View.OnClickListener onClickListener = v -> SyndicateWrapper.showSyndicate(R.id.container, GlobalSingleton.getInstance().getActivity());
        button.setOnClickListener(onClickListener);
        if (SyndicateWrapper.hasNewContent(GlobalSingleton.getInstance().getActivity())) {
            content_notification_icon.setVisibility(View.VISIBLE);
            content_notification_icon.setOnClickListener(onClickListener);
        } else {
            content_notification_icon.setVisibility(View.GONE);
        }
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }
}
