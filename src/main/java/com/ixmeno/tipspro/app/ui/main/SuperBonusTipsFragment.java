/*
 * Shows one day of "super" tips as a vertical stack of rows, with a banner below them. loadList
 * takes the present-day matches from the global singleton, converts them with getListData, and may
 * insert a placeholder container at index 0. The placeholder is added when the list is empty or
 * when AppUtils.datesCompare holds for today against the first group's date. The first group is
 * then drawn into parent_content as one date header followed by a row per tip built by
 * get_content. After layout, the banner container is stretched so the banner sits at the bottom
 * when the rows are short. Rating prompts inside rows call loadList again after a delay, which
 * rebuilds every row.
 */
package com.ixmeno.tipspro.app.ui.main;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.base.BaseActivity;
import com.ixmeno.tipspro.app.storage.DayTipContainer;
import com.ixmeno.tipspro.app.storage.Tip;
import com.ixmeno.tipspro.app.ui.BaseFragment;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.TTFaces;
import com.ixmeno.tipspro.app.utils.smartbanners.SmartBannerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SuperBonusTipsFragment extends BaseFragment {

    /**
     * Holds the banner built by the most recent layout pass of loadList; each reload replaces it.
     */
    SmartBannerView banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadList reads rootView, so it can only draw after this has run.
        rootView = inflater.inflate(R.layout.fragment_super_bonus, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the title is set, and is the first of possibly several loadList calls, since
        // rating clicks reload it later.
        this.loadList();
        ((TextView)rootView.findViewById(R.id.txt_title)).setText(getString(R.string.super_bonus));

        initBetway();
    }

    @Override
    public void loadList() {

        AppUtils.getDidRate(this.getBaseActivity());

        // Elements are treated as DayTipContainer. After the branch below, index 0 always exists,
        // because an empty list receives a placeholder.
        ArrayList data = this.getListData(AppUtils.getMatchesPresentDay(GlobalSingleton.getInstance().mSuper));

        if(data.size() == 0){
            ArrayList<Tip> tips = new ArrayList<>();
            // The placeholder carries only a time of now and a null title. get_content shows the
            // no-games panel for it, and the header uses the date part of its time.
            tips.add(new Tip(null
                    , new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date())
                    , null
                    , null
                    , null
                    , null
                    , null
                    , null
                    ,false));

            DayTipContainer container = new DayTipContainer();
            container.setTips(tips);
            data.add(0, container);
        }else {
            //Check if the present day is there
            try {
                // A missing tip, a null time or a failing date comparison lands in the catch,
                // which leaves data unchanged.
                String time = ((DayTipContainer) data.get(0)).getTips().get(0).time;
                String[] times = time.split(" ");

                // Today's date is formatted like the first token of a tip time (dd-MM-yyyy), so
                // both strings share one format for the comparison.
                String tNow = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                String tData = times[0];

                //imedeately in the future
                if (AppUtils.datesCompare(tNow, tData)) {
                    ArrayList<Tip> tips = new ArrayList<>();
                    tips.add(new Tip(null
                            , new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date())
                            , null
                            , null
                            , null
                            , null
                            , null
                            , null
                            , false));
                    DayTipContainer container = new DayTipContainer();
                    container.setTips(tips);
                    data.add(0, container);
                }
            }catch (Exception e){
                //pass
            }
        }

        //show the first day records
        if(rootView == null){
            // Without an inflated root there is nothing to fill, so the prepared data is dropped.
            return;
        }
        LinearLayout list = rootView.findViewById(R.id.parent_content);
        if(list == null){
            return;
        }
        // Clearing first makes a reload replace the rows rather than append a second copy.
        list.removeAllViews();

        // Only one date header is added, placed before the first tip's row and taken from that
        // tip's time.
        boolean addDateView = true;
        for (Tip tip : ((DayTipContainer)data.get(0)).getTips()){
            if(addDateView){
                list.addView(this.get_date_content(tip));
                addDateView = false;
            }
            list.addView(this.get_content(tip));
        }

        //move the ad if necessary
        final ScrollView scroll = this.rootView.findViewById(R.id.list);
        // A new listener is attached on every loadList call. Each one removes itself on its first
        // callback, so it runs once per load.
        scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener before proceeding
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // removeGlobalOnLayoutListener is the older name of the same call for releases
                    // before Jelly Bean.
                    scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int scroll_h = scroll.getMeasuredHeight();
                // Estimated content height in dp is 150 per tip plus 20. For example, 3 tips give
                // 470 dp, which is converted to pixels below.
                int con_h = ((DayTipContainer)data.get(0)).getTips().size()*150 + 20;

                RelativeLayout cont_parent_banner = rootView.findViewById(R.id.cont_parent_banner);
                RelativeLayout cont_banner = rootView.findViewById(R.id.cont_banner);
                // Any failure while building the banner or resizing its container is swallowed,
                // leaving the inflated layout as it was.
                try {
                    //build the banner and let its container fill the remaining space
                    banner = SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(53), cont_banner);

                    int height = (int) AppUtils.convertDpToPixel(con_h, getBaseActivity());

                    int banner_height = AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, getBaseActivity());
                    // The container is only resized when the rows plus the banner fit within the
                    // scroll view. For example, with a scroll height of 1800 px, rows of 1000 px
                    // and a banner of 300 px, 1300 < 1800, so the container gets 800 px. A spacing
                    // of 1 leaves that value unchanged.
                    if(banner_height + height < scroll_h){

                        //keep the banner at the bottom
                        int spacing = 1;
                        // The cast requires cont_parent_banner to sit inside a LinearLayout;
                        // otherwise a ClassCastException ends up in the catch.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cont_parent_banner.getLayoutParams();
                        layoutParams.height = (scroll_h - height) * spacing;
                        cont_parent_banner.setLayoutParams(layoutParams);
                    }
                }catch (Exception e){
                    //pass
                }
            }
        });
    }

    /**
     * Builds the same header text as the section adapter: the date token of the tip's time with
     * dots in place of hyphens. It inflates against the singleton's activity rather than this
     * fragment's.
     */
    private View get_date_content(Tip tip_date){

        View view = View.inflate(GlobalSingleton.getInstance().getActivity(), R.layout.cell_date_section, null);
        ((TextView) view.findViewById(R.id.txt)).setText(
                tip_date.time.split(" ")[0]
                        .replace("-","."));
        return view;
    }

    /**
     * Returns null when there is no activity or it is finishing. For a placeholder (null title),
     * it returns after showing only the no-games panel. That early return matters because a
     * placeholder's score, odd, rate and win are null, and the code below dereferences them.
     */
    private View get_content(Tip tip){

        //verify if we have an activity.
        if(this.getActivity() == null){
            return null;
        }

        if(this.getActivity().isFinishing()){
            return null;
        }

        View view = View.inflate(this.getActivity(), R.layout.cell_game_new, null);

        ((TextView) view.findViewById(R.id.txt_league)).setTypeface(TTFaces.getFont(this.getActivity(), "fonts/Helvetica CE Regular.ttf"));
        ((TextView) view.findViewById(R.id.txt_teams)).setTypeface(TTFaces.getFont(this.getActivity(), "fonts/Helvetica CE Regular.ttf"));
        ((TextView) view.findViewById(R.id.txt_prediction)).setTypeface(TTFaces.getFont(this.getActivity(), "fonts/Helvetica CE Regular.ttf"));
        ((TextView) view.findViewById(R.id.txt_estimated)).setTypeface(TTFaces.getFont(this.getActivity(), "fonts/Helvetica CE Regular.ttf"));

        ((TextView) view.findViewById(R.id.txt_score)).setTypeface(TTFaces.getFont(this.getActivity(), "fonts/Helvetica CE Bold.ttf"));
        ((TextView) view.findViewById(R.id.txt_odd)).setTypeface(TTFaces.getFont(this.getActivity(), "fonts/Helvetica CE Bold.ttf"));
        ((TextView) view.findViewById(R.id.txt_estimated_val)).setTypeface(TTFaces.getFont(this.getActivity(), "fonts/Helvetica CE Bold.ttf"));

        View parent_no_games = view.findViewById(R.id.parent_no_games);
        View parent_game = view.findViewById(R.id.parent_game);
        if(tip.title == null){
            //no games
            parent_game.setVisibility(View.GONE);
            parent_no_games.setVisibility(View.VISIBLE);

            return view;
        }else{
            //tip
            parent_game.setVisibility(View.VISIBLE);
            parent_no_games.setVisibility(View.GONE);
        }

        TextView text_league = view.findViewById(R.id.txt_league);
        TextView text_teams = view.findViewById(R.id.txt_teams);

        TextView text_prediction = view.findViewById(R.id.txt_prediction);
        TextView text_estimated = view.findViewById(R.id.txt_estimated);

        TextView text_score = view.findViewById(R.id.txt_score);
        TextView text_odds = view.findViewById(R.id.txt_odd);
        TextView text_estimated_val = view.findViewById(R.id.txt_estimated_val);

        text_league.setText(tip.newLeague);
        text_teams.setText(tip.title);
        text_prediction.setText(tip.prediction);
        text_score.setText(tip.score);
        text_odds.setText(tip.odd);

        ImageView img_game = view.findViewById(R.id.img_game);

        // Each known sport code selects its icon, and any other value falls back to the doubt
        // image.
        switch (tip.sport){
            case 1: img_game.setImageResource(R.drawable.soccer); break;
            case 2: img_game.setImageResource(R.drawable.tennis1); break;
            case 3: img_game.setImageResource(R.drawable.basketball1); break;
            case 4: img_game.setImageResource(R.drawable.hockey1); break;
            case 5: img_game.setImageResource(R.drawable.handball1); break;
            case 6: img_game.setImageResource(R.drawable.volley1); break;
            case 7: img_game.setImageResource(R.drawable.baseball1); break;
            case 8: img_game.setImageResource(R.drawable.snooker1); break;
            case 91: img_game.setImageResource(R.drawable.s_badminton); break;
            case 92: img_game.setImageResource(R.drawable.s_tabletennis); break;
            case 93: img_game.setImageResource(R.drawable.s_esports); break;
            case 94: img_game.setImageResource(R.drawable.s_darts); break;
            default: img_game.setImageResource(R.drawable.doubt); break;
        }

        // A score of "?" shows the second token of the time instead, so a dd-MM-yyyy hh:mm value
        // shows hh:mm. This needs the time to contain a space.
        if(tip.score.equalsIgnoreCase("?")){
            text_score.setText(tip.time.split(" ")[1]);
        }else {
            text_score.setText(tip.score);
        }

        int percent = tip.percent;

        // A percent of 0 is treated as unset and estimated as 1.06 divided by the odds, times 100,
        // truncated. For example, "1.50" gives 0.7067, which shows 70%, and "2.00" gives 53%. A
        // "push" marker is first stripped without regard to case, so "1.50 Push" parses as 1.50.
        // The result is written back to the tip, so later renders skip this step. An empty odds
        // string leaves 0%.
        if(percent == 0){
            //estimate the percent from the odds
            String odds = tip.odd;
            if(odds.length() > 0) {
                double float_percent = 1.06;
                if (odds.toLowerCase().contains("push")) {
                    float_percent = float_percent / Double.parseDouble(odds.replaceAll("(?i)push", "").trim());
                } else {
                    float_percent = float_percent / Double.parseDouble(odds);
                }

                float_percent *= 100;
                tip.percent = (int) float_percent;
                percent = tip.percent;
            }
        }

        text_estimated_val.setText(percent + "%");

        ImageView star1 = view.findViewById(R.id.img_s1);
        ImageView star2 = view.findViewById(R.id.img_s2);
        ImageView star3 = view.findViewById(R.id.img_s3);
        ImageView star4 = view.findViewById(R.id.img_s4);
        ImageView star5 = view.findViewById(R.id.img_s5);

        ImageView[] stars = new ImageView[]{
                star1,
                star2,
                star3,
                star4,
                star5
        };

        //start placing the stars
        if(tip.star != null) {
            // Stars below the parsed count are filled and the rest are empty. For example, "3"
            // gives three filled stars and two empty ones, while any count of 5 or more fills all
            // five. A null star hides all five.
            int star_number = Integer.parseInt(tip.star);

            for (int i = 0; i < stars.length; i++) {
                stars[i].setVisibility(View.VISIBLE);
                if(i >= star_number){
                    stars[i].setImageResource(R.drawable.star_empty);
                }else {
                    stars[i].setImageResource(R.drawable.star);
                }
            }
        }else{
            for (int i = 0; i < stars.length; i++) {
                stars[i].setVisibility(View.GONE);
            }
        }


        View rate_parent = view.findViewById(R.id.rate_parent);
        View rate_parent_2 = view.findViewById(R.id.rate_parent_2);

        // A rate value of "1" shows the first prompt and "3" the second, each only while no rating
        // has been saved. A click saves the flag and opens the rating flow. After 7000 ms it
        // reloads the list, whose rebuilt rows then hide the prompt because getDidRate is now
        // true.
        if (tip.getRate().equalsIgnoreCase("1") && !AppUtils.getDidRate(this.getActivity())) {
            rate_parent.setVisibility(View.VISIBLE);
            rate_parent.setOnClickListener(v -> {
                AppUtils.saveDidRate(getContext());
                AppUtils.rateUs(getContext());

                //reload the list with a 7 sec delay
                new Handler().postDelayed(() -> {
                    // The delayed reload is skipped if the activity is gone, finishing or
                    // destroyed by then, and any exception thrown by loadList is ignored.
                    BaseActivity baseActivity = getBaseActivity();
                    if(baseActivity == null){
                        return;
                    }
                    if(baseActivity.isFinishing()){
                        return;
                    }
                    if(baseActivity.isDestroyed()){
                        return;
                    }

                    try {
                        loadList();
                    }catch (Exception e){
                        //pass
                    }
                }, 7000);
            });
            // Closing only hides this row's panel without saving the flag, so the next loadList
            // shows the prompt again.
            rate_parent.findViewById(R.id.close_rate).setOnClickListener(v -> rate_parent.setVisibility(View.GONE));

        }else if (tip.getRate().equalsIgnoreCase("3") && !AppUtils.getDidRate(this.getActivity())) {
            // Same flow as the first prompt, using the second panel and its own close button.
            rate_parent_2.setVisibility(View.VISIBLE);
            rate_parent_2.setOnClickListener(v -> {
                AppUtils.saveDidRate(getContext());
                AppUtils.rateUs(getContext());

                new Handler().postDelayed(() -> {
                    BaseActivity baseActivity = getBaseActivity();
                    if(baseActivity == null){
                        return;
                    }
                    if(baseActivity.isFinishing()){
                        return;
                    }
                    if(baseActivity.isDestroyed()){
                        return;
                    }

                    try {
                        loadList();
                    }catch (Exception e){
                        //pass
                    }
                }, 7000);
            });
            rate_parent_2.findViewById(R.id.close_rate_2).setOnClickListener(v -> rate_parent_2.setVisibility(View.GONE));
        }else{
            //hide them
            rate_parent.setVisibility(View.GONE);
            // Both panels are hidden explicitly, since only one branch above would make either
            // visible.
            rate_parent_2.setVisibility(View.GONE);
        }

        ImageView m_icon = view.findViewById(R.id.m_icon);
        //check the win state (WIN, FAIL, PUSH, UNKNOWN)
        // Odds containing "push" always force the push state, whatever win held.
        if(tip.odd.toLowerCase().contains("push")){
            tip.win = "2";
        }

        //choose the right image to show
        int win = -1;
        // A win value of "1" shows the win icon, "0" the fail icon and "2" the push icon. A
        // non-numeric or null value stays -1 and shows the unknown icon. Any other number, such as
        // 5, leaves the icon as inflated.
        try {
            win = Integer.parseInt(tip.win);
        } catch(Exception ex){
            //pass here, it's not a number
        }
        if(win != -1){
            if (win == 1){
                m_icon.setImageResource(R.drawable.m_win);
            } else if(win == 0) {
                m_icon.setImageResource(R.drawable.m_fail);
            } else if(win == 2) {
                m_icon.setImageResource(R.drawable.m_push);
            }
        }else{
            m_icon.setImageResource(R.drawable.m_unknown);
        }
        // The bottom bar is hidden on every game row built here. Placeholder rows return earlier
        // and keep it as inflated.
        view.findViewById(R.id.bar_bottom).setVisibility(View.GONE);
        //return the view
        return view;
    }

    @Override
    public String getScreenName(){
        // A fixed name is returned, so renaming the class does not change what callers receive.
        return "SuperBonusTipsFragment";
    }

    @Override
    public String getStatusBarColor(){
        return "#000000";
    }
}
