/*
 * Shows a list of tips as a sectioned list, one section per group from getListData, each under a
 * date header. onCreateView inflates the layout into rootView; onActivityCreated then calls
 * loadList, applies the optional title, calls initBetway and builds a banner from the global
 * banner map. loadList builds an anonymous SectionAdapter over the grouped data. Its getRowView
 * fills each game row, derives a percentage from the odd when none is set, draws stars and a
 * result icon, and may show one of two rating prompts. A click on a prompt schedules another
 * loadList call, which replaces the adapter.
 */
package com.ixmeno.tipspro.app.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.ixmeno.tipspro.app.utils.ui.HeaderListView;
import com.ixmeno.tipspro.app.utils.ui.SectionAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FreeVIPGamesFragment extends BaseFragment {

    /**
     * Set by the caller before the fragment is shown; onActivityCreated copies it into txt_title
     * only when it is non-null, so a null title leaves the layout's own text.
     */
    public String title;

    /**
     * Raw tips handed to getListData in loadList, which groups them into the DayTipContainer
     * sections the adapter shows.
     */
    public ArrayList<Tip> sourceGames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set here before onActivityCreated and loadList, since both look up
        // their views through it.
        rootView = inflater.inflate(
                R.layout.fragment_daily_tips, container, false);
        return rootView;
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is built before the title and banner are set up, so an exception thrown here
        // skips them.
        loadList();

        final TextView txtTitle = rootView.findViewById(R.id.txt_title);


        final String titleText = this.title;

        if(titleText != null) {
            if(txtTitle != null) {
                txtTitle.setText(titleText);
            }
        }

        initBetway();

        RelativeLayout layoutBanners = rootView.findViewById(R.id.sofa_banner);

        // Without a banner map the method returns early and no banner is built; the list and title
        // are already in place by this point.
        if(GlobalSingleton.getInstance().smartBannersMap == null) {
            return;
        }

        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.getInstance().smartBannersMap.get(bannerid), layoutBanners);

    }

    @Override
    public String getScreenName() {
        return "FreeVIPGamesFragment";
    }

    @Override
    public void loadList() {

        // The adapter below captures this local list, so each loadList call binds a new snapshot
        // and the previous adapter is replaced.
        final ArrayList<DayTipContainer> data = getListData(sourceGames);

        // Insert a placeholder section for today (shown as "no games") when today has no tips
        if(data.size() == 0) {

            final ArrayList<Tip> tips = new ArrayList<>();
            // A tip holding only the formatted current date-time and no title; getRowView shows
            // the no-games layout for any tip whose title is null.
            tips.add(new Tip(null, new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date()), null, null, null, null, null,null,false));

            final DayTipContainer container = new DayTipContainer();
            container.setTips(tips);

            data.add(0, container);
        } else {

            try {
                // Date part of the first tip of the first section, taken before the first space,
                // for example "dd-MM-yyyy" from "dd-MM-yyyy 18:30"; an empty section or a time
                // without a space throws here and the catch below skips the placeholder.
                String curDate = data.get(0).getTips().get(0).time.split(" ")[0];

                // When AppUtils.datesCompare returns true for today's date against that first
                // section's date, a placeholder section is put in front, just as in the empty
                // case.
                if(AppUtils.datesCompare(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), curDate)) {
                    final ArrayList<Tip> tips = new ArrayList<>();
                    tips.add(new Tip(null, new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date()), null, null, null, null, null,null,false));

                    final DayTipContainer container = new DayTipContainer();
                    container.setTips(tips);

                    data.add(0, container);
                }
            } catch (Exception e) {

            }

        }


        // Dividers are removed so that rows meet with no gap; the last row of each section draws
        // its own bottom bar instead.
        final HeaderListView headerListView = rootView.findViewById(R.id.list);
        headerListView.getListView().setDivider(null);
        headerListView.getListView().setDividerHeight(0);

        headerListView.setAdapter(new SectionAdapter() {
            @Override
            public int numberOfSections() {
                return data.size();
            }

            @Override
            public int numberOfRows(int section) {

                if (section < 0) {
                    return 0;
                }

                // Returns 0 only for a section above data.size(); section equal to data.size()
                // still reaches data.get below.
                if(section > data.size()) {
                    return 0;
                }

                return data.get(section).getTips().size();
            }

            @Override
            public Object getRowItem(int section, int row) {
                return null;
            }

            @Override
            public boolean hasSectionHeaderView(int section) {
                return true;
            }

            @Override
            public int getSectionHeaderViewTypeCount() {
                // Two header view types alternate by section parity, 0 for even and 1 for odd,
                // although getSectionHeaderView inflates the same layout for both.
                return 2;
            }

            @Override
            public int getSectionHeaderItemViewType(int section) {
                return section % 2;
            }

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section,
                                       int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);

            }

            @Override
            public View getRowView(int section, int row, View convertView,
                                   ViewGroup parent) {

                View rowView = convertView;
                // Typefaces are applied only when a new row is inflated; a recycled convertView
                // keeps the fonts set when it was first made.
                if (rowView == null) {
                    // hideGameFeatures picks which row layout is inflated and, at the end of this
                    // method, also hides the stars and estimated fields.
                    if(hideGameFeatures) {
                        rowView = getLayoutInflater().inflate(
                                getResources().getLayout(R.layout.cell_game_new_avoid), null);
                    } else {
                        rowView = getLayoutInflater().inflate(
                                getResources().getLayout(R.layout.cell_game_new), null);
                    }

                    TextView txtLeague = rowView.findViewById(R.id.txt_league);
                    txtLeague.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Regular.ttf"));

                    TextView txtTeams = rowView.findViewById(R.id.txt_teams);
                    txtTeams.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Regular.ttf"));

                    TextView txtPrediction = rowView.findViewById(R.id.txt_prediction);
                    txtPrediction.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Regular.ttf"));

                    TextView txtEstimated = rowView.findViewById(R.id.txt_estimated);
                    txtEstimated.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Regular.ttf"));

                    TextView txtScore = rowView.findViewById(R.id.txt_score);
                    txtScore.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Bold.ttf"));

                    TextView txtOdd = rowView.findViewById(R.id.txt_odd);
                    txtOdd.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Bold.ttf"));

                    TextView txtEstimatedVal = rowView.findViewById(R.id.txt_estimated_val);
                    txtEstimatedVal.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Bold.ttf"));

                }

                final Tip tip = data.get(section).getTips().get(row);


                // Rate "1" shows the first rating panel and rate "3" the second, each only while
                // AppUtils.getDidRate reports that the user has not rated yet; any other rate
                // hides both panels.
                if(("1".equalsIgnoreCase(tip.getRate()) && (!AppUtils.getDidRate(GlobalSingleton.getInstance().getActivity())))) {

                    final View parentRateView = rowView.findViewById(R.id.rate_parent);
                    parentRateView.setVisibility(View.VISIBLE);
                    parentRateView.setOnClickListener((view) -> {

                        // The rated flag is saved before the rating screen opens, so the list
                        // rebuilt by the delayed loadList finds getDidRate true and takes the
                        // branch that hides both panels.
                        AppUtils.saveDidRate(getContext());
                        AppUtils.rateUs(getContext());

                        // Reload the list after the user returns from rating
                        new Handler().postDelayed(() -> {

                            // The reload runs seven seconds later and may find the fragment
                            // detached or the activity closing; each of these checks returns
                            // without touching the views.
                            final BaseActivity activityRef = getBaseActivity();

                            if(activityRef == null) {
                                return;
                            }

                            if(activityRef.isFinishing()) {
                                return;
                            }

                            if(activityRef.isDestroyed()) {
                                return;
                            }

                            try {
                                loadList();
                            } catch (Exception e) {

                            }

                        }, 7000);
                    });
                    parentRateView.findViewById(R.id.close_rate).setOnClickListener((clickedView) -> {
                        // Hides the panel on this row view only and saves nothing, so a later bind
                        // of this row shows it again while getDidRate is still false.
                        parentRateView.setVisibility(View.GONE);

                    });

                } else if((tip.getRate().equalsIgnoreCase("3") && (!AppUtils.getDidRate(GlobalSingleton.getInstance().getActivity())))) {

                    final View parentRateView2 = rowView.findViewById(R.id.rate_parent_2);
                    parentRateView2.setVisibility(View.VISIBLE);
                    parentRateView2.setOnClickListener((view) -> {

                        AppUtils.saveDidRate(getContext());
                        AppUtils.rateUs(getContext());

                        new Handler().postDelayed(() -> {

                            final BaseActivity activityRef = getBaseActivity();

                            if(activityRef == null) {
                                return;
                            }

                            if(activityRef.isFinishing()) {
                                return;
                            }

                            if(activityRef.isDestroyed()) {
                                return;
                            }

                            try {
                                loadList();
                            } catch (Exception e) {

                            }

                        }, 7000);
                    });
                    parentRateView2.findViewById(R.id.close_rate_2).setOnClickListener((clickedView) -> {

                        parentRateView2.setVisibility(View.GONE);

                    });

                } else {
                    final View parentRateView = rowView.findViewById(R.id.rate_parent);
                    final View parentRateView2 = rowView.findViewById(R.id.rate_parent_2);

                    parentRateView.setVisibility(View.GONE);
                    parentRateView2.setVisibility(View.GONE);
                }

                View parent_no_games = rowView.findViewById(R.id.parent_no_games);
                View parent_game = rowView.findViewById(R.id.parent_game);

                // A null title marks a placeholder row: the no-games view is shown and the method
                // returns before any game field is read.
                if(tip.title == null) {

                    try {
                        parent_game.setVisibility(View.GONE);
                        parent_no_games.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }

                    return rowView;
                } else {
                    try {
                        parent_game.setVisibility(View.VISIBLE);
                        parent_no_games.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }

                TextView txtLeague = rowView.findViewById(R.id.txt_league);
                TextView txtTeams = rowView.findViewById(R.id.txt_teams);
                TextView txtPrediction = rowView.findViewById(R.id.txt_prediction);
                TextView txtEstimated = rowView.findViewById(R.id.txt_estimated);
                TextView txtScore = rowView.findViewById(R.id.txt_score);
                TextView txtOdd = rowView.findViewById(R.id.txt_odd);
                TextView txtEstimatedVal = rowView.findViewById(R.id.txt_estimated_val);

                txtLeague.setText(tip.newLeague);
                txtTeams.setText(tip.title);
                txtPrediction.setText(tip.prediction);
                txtScore.setText(tip.score);
                txtOdd.setText(tip.odd);

                final ImageView imgGame = rowView.findViewById(R.id.img_game);

                switch (tip.sport) {
                    case (1):
                        imgGame.setImageResource(R.drawable.soccer);
                        break;
                    case (2):
                        imgGame.setImageResource(R.drawable.tennis1);
                        break;

                    case (3):
                        imgGame.setImageResource(R.drawable.basketball1);
                        break;
                    case (4):
                        imgGame.setImageResource(R.drawable.hockey1);
                        break;
                    case (5):
                        imgGame.setImageResource(R.drawable.handball1);
                        break;
                    case (6):
                        imgGame.setImageResource(R.drawable.volley1);
                        break;

                    case (7):
                        imgGame.setImageResource(R.drawable.baseball1);
                        break;
                    case (8):
                        imgGame.setImageResource(R.drawable.snooker1);
                        break;

                    case (91):
                        imgGame.setImageResource(R.drawable.s_badminton);
                        break;
                    case (92):
                        imgGame.setImageResource(R.drawable.s_tabletennis);
                        break;
                    case (93):
                        imgGame.setImageResource(R.drawable.s_esports);
                        break;
                    case (94):
                        imgGame.setImageResource(R.drawable.s_darts);
                        break;

                    default:
                        imgGame.setImageResource(R.drawable.doubt);
                }

                // A score of "?" shows the time part of tip.time instead, for example "18:30" from
                // "dd-MM-yyyy 18:30"; any other score is shown as it is.
                if(tip.score.equalsIgnoreCase("?")) {
                    txtScore.setText(tip.time.split(" ")[1]);
                } else {
                    txtScore.setText(tip.score);
                }

                // Estimate the win probability from the odd when none is given
                if(tip.percent == 0 && tip.odd.length() > 0) {

                    Double oddfloat = null;

                    if(tip.odd.toLowerCase().contains("push")) {
                        String oddReplacement = tip.odd.replaceAll("(?i)push", "");
                        oddReplacement = oddReplacement.trim();
                        oddfloat = Double.parseDouble(oddReplacement);
                    } else {
                        oddfloat = Double.parseDouble(tip.odd);
                    }

                    // The result is written back into the tip, so a later bind of the same tip
                    // skips this step unless the result was 0.
                    tip.percent = (int) ((1.06 / oddfloat) * 100.0);
                }

                txtEstimatedVal.setText(tip.percent + "%");

                final ImageView imgs[] = new ImageView[]{rowView.findViewById(R.id.img_s1), rowView.findViewById(R.id.img_s2), rowView.findViewById(R.id.img_s3), rowView.findViewById(R.id.img_s4), rowView.findViewById(R.id.img_s5)};

                // The star count fills that many of the five images and leaves the rest empty; "3"
                // gives three full stars and two empty ones, and a value of 5 or more fills all
                // five.
                if (tip.star != null) {

                    final int starsint = Integer.parseInt(tip.star);

                    for(int i=0; i<5; i++) {

                        imgs[i].setVisibility(View.VISIBLE);

                        if(i >= starsint) {
                            imgs[i].setImageResource(R.drawable.star_empty);
                        } else {
                            imgs[i].setImageResource(R.drawable.star);
                        }
                    }

                } else {
                    for(int i=0; i<5; i++) {
                        imgs[i].setVisibility(View.GONE);
                    }
                }

                final ImageView imgMIcon = rowView.findViewById(R.id.m_icon);

                // An odd that mentions "push" forces win to "2", so such a tip always gets the
                // push icon whatever win held before.
                if(tip.odd.toLowerCase().contains("push")) {
                    tip.win = "2";
                }

                // -1 stands for a win value that is missing or not a number and maps to the
                // unknown icon; a number other than 0, 1 or 2 sets no image here.
                int winint = -1;

                try {
                    winint = Integer.parseInt(tip.win);
                } catch (Exception e) {

                }

                if(winint != -1) {

                    if(winint == 1) {
                        imgMIcon.setImageResource(R.drawable.m_win);
                    } else if(winint == 0) {
                        imgMIcon.setImageResource(R.drawable.m_fail);
                    } else if(winint == 2) {
                        imgMIcon.setImageResource(R.drawable.m_push);
                    }

                } else {
                    imgMIcon.setImageResource(R.drawable.m_unknown);

                }

                View barBottom = rowView.findViewById(R.id.bar_bottom);

                // Only the last row of a section shows the bottom bar; with three rows, row 2
                // matches numberOfRows 3 and rows 0 and 1 hide it.
                if(numberOfRows(section) == row+1) {
                    barBottom.setVisibility(View.VISIBLE);
                } else {
                    barBottom.setVisibility(View.GONE);
                }

                // With hideGameFeatures set, the stars and both estimated fields are hidden after
                // being filled, so the values computed above are not shown.
                if(hideGameFeatures) {

                    View starsParent = rowView.findViewById(R.id.parent_stars);

                    if(starsParent.getVisibility() == View.VISIBLE) {
                        starsParent.setVisibility(View.GONE);
                    }

                    txtEstimated.setVisibility(View.GONE);
                    txtEstimatedVal.setVisibility(View.GONE);
                }

                return rowView;
            }

            @Override
            public View getSectionHeaderView(final int section,
                                             View convertView, ViewGroup parent) {

                View headerView = convertView;
                if (headerView == null) {

                    headerView = getLayoutInflater().inflate(
                            getResources().getLayout(R.layout.cell_date_section), null);

                }

                // The header takes its date from the first tip of the section, replacing dashes
                // with dots, so "dd-MM-yyyy 18:30" becomes "dd.MM.yyyy"; a placeholder section's
                // header shows today's date.
                final Tip tip = data.get(section).getTips().get(0);
                ((TextView) headerView.findViewById(R.id.txt)).setText(tip.time.split(" ")[0].replace("-", "."));

                return headerView;

            }

        });

    }

}
