/*
 * Shows a fragment listing betting tips grouped by day, with a header greeting the user and four
 * buttons that switch between all tips and three odd bands. Callers assign sourceGames, name,
 * noCredits, dateValid and titleString before the activity is created. onActivityCreated then
 * splits sourceGames into the three band lists, renders the full list, fills the header and wires
 * the buttons. Every render goes through loadListWithGames, which builds an anonymous
 * SectionAdapter with one day container per section and one tip per row, adding placeholder tips
 * where a day has nothing to show.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.DayTipContainer;
import com.ixmeno.tipspro.app.storage.Tip;
import com.ixmeno.tipspro.app.storage.events.GotoBuyScreenEvent;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.TTFaces;
import com.ixmeno.tipspro.app.utils.ui.HeaderListView;
import com.ixmeno.tipspro.app.utils.ui.SectionAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ChestViewGames extends BaseChestFragment {

    /**
     * Header fields read only by initHeaderData. A null name switches the header to its logged-out
     * text; otherwise noCredits and dateValid are concatenated into the credits line as they are.
     */
    public String noCredits;
    public String name;
    public String dateValid;
    public String titleString;
    TextView txt_hello;
    TextView txt_user;
    TextView txt_credits;
    /**
     * Set from outside before onActivityCreated. A null value there is replaced by an empty list,
     * and the list, header and buttons are then left unset.
     */
    public ArrayList<DayTipContainer> sourceGames;
    /**
     * Band lists derived from sourceGames by fillExtraArrays; each holds only day containers that
     * kept at least one tip in that band.
     */
    private ArrayList<DayTipContainer> sourceSafeGames;
    private ArrayList<DayTipContainer> sourceMedGames;
    private ArrayList<DayTipContainer> sourceBigGames;

    /**
     * Bound by ChestViewGames_ViewBinding. In order, the four buttons select all tips, then the
     * low, middle and high odd bands.
     */
    @BindView(R.id.bt1)
    TextView btn_1;

    @BindView(R.id.bt2)
    TextView btn_2;

    @BindView(R.id.bt3)
    TextView btn_3;

    @BindView(R.id.bt4)
    TextView btn_4;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because initHeaderElements and loadListWithGames look up their views
        // through it after this returns.
        rootView = inflater.inflate(R.layout.fragment_vip_view, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no data, the toast is shown and the empty list avoids later null checks.
        // fillExtraArrays, the list, the header and the listeners are all skipped, so the buttons
        // get no click handlers.
        if(sourceGames == null) {
            showToastRelease("We encountered a communication problem. Please try again in a few moments.");
            sourceGames = new ArrayList<>();
        }
        else
        {
            // The band lists must exist before initActions, whose listeners pass them to
            // loadListWithGames.
            fillExtraArrays();
            loadList();
            initHeaderData();
            initActions();
        }
    }

    /**
     * Splits each day of sourceGames into three new containers by odd, keeping only tips whose
     * timestamp_day is within the last ten days. It appends the non-empty containers to the
     * matching band list. The three lists are rebuilt from scratch on each call.
     */
    private void fillExtraArrays()
    {
        sourceSafeGames = new ArrayList<>();
        sourceMedGames = new ArrayList<>();
        sourceBigGames = new ArrayList<>();

        // 864000000 ms is ten days of 86400000 ms. Tips older than ten days before now are dropped
        // from every band, though they still appear under the all-tips button.
        long currStamp = System.currentTimeMillis()-864000000;

        //add the tips according to the odd threshold
        for(DayTipContainer container : sourceGames)
        {
            DayTipContainer safeContainer = new DayTipContainer();
            DayTipContainer medContainer = new DayTipContainer();
            DayTipContainer bigContainer = new DayTipContainer();

            //go through tip and add it
            for(Tip tip : container.getTips())
            {
                if(tip.timestamp_day > currStamp)
                {
                    // Bands by odd: 1.25 lands in the low band, 1.45 in the middle one and 1.60 in
                    // the high one. 1.3 is above 1.29999 and so goes to the middle band.
                    if(tip.getOdd() <= 1.29999f) {
                        safeContainer.getTips().add(tip);
                    }
                    else if(tip.getOdd() <= 1.59999f) {
                        medContainer.getTips().add(tip);
                    }
                    else{
                        bigContainer.getTips().add(tip);
                    }
                }
            }

            //add safe container if it has games for the given day
            if(safeContainer.getTips().size() > 0)
            {
                sourceSafeGames.add(safeContainer);
            }

            //add mid container if it has games for the given day
            if(medContainer.getTips().size() > 0)
            {
                sourceMedGames.add(medContainer);
            }

            //add big container if it has games for the given day
            if(bigContainer.getTips().size() > 0)
            {
                sourceBigGames.add(bigContainer);
            }
        }
    }

    /**
     * Turns all four buttons back to white. Each click handler calls this before painting its own
     * button gold, so exactly one is highlighted.
     */
    private void unselectBtns()
    {
        btn_1.setTextColor(Color.parseColor("#ffffff"));
        btn_2.setTextColor(Color.parseColor("#ffffff"));
        btn_3.setTextColor(Color.parseColor("#ffffff"));
        btn_4.setTextColor(Color.parseColor("#ffffff"));
    }
    private void initActions()
    {
        // The all-tips button starts highlighted, matching the list that loadList has already
        // drawn.
        btn_1.setTextColor(Color.parseColor("#ce9b00"));
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectBtns();
                btn_1.setTextColor(Color.parseColor("#ce9b00"));
                loadListWithGames(sourceGames);
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectBtns();
                btn_2.setTextColor(Color.parseColor("#ce9b00"));

                loadListWithGames(sourceSafeGames);
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectBtns();
                btn_3.setTextColor(Color.parseColor("#ce9b00"));
                loadListWithGames(sourceMedGames);
            }
        });
        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectBtns();
                btn_4.setTextColor(Color.parseColor("#ce9b00"));

                loadListWithGames(sourceBigGames);
            }
        });
    }

    private void initHeaderElements()
    {
        txt_hello = rootView.findViewById(R.id.txt_hello);
        txt_user = rootView.findViewById(R.id.txt_user);
        txt_credits = rootView.findViewById(R.id.txt_credits);
    }
    /**
     * Must run after onCreateView, since the header views are looked up in rootView. A null name
     * shows only "Not logged in". Otherwise the credits line reads noCredits, the fixed label, a
     * line break and "Valid until" followed by dateValid.
     */
    private void initHeaderData()
    {
        initHeaderElements();

        if(name==null)
        {
            txt_hello.setText("");
            txt_user.setText("");
            txt_credits.setText("Not logged in\n");
        }
        else {
            txt_hello.setText("Hello  ");
            txt_user.setText(name);
            txt_credits.setText(noCredits+" Ixmeno Football Credits\nValid until "+dateValid);
        }
    }



    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    /**
     * Shows every tip; the band lists are used only from the button handlers.
     */
    @Override
    public void loadList()
    {
        loadListWithGames(sourceGames);
    }

    /**
     * Builds a new adapter on every call, so switching buttons replaces the whole list rather than
     * filtering it. An empty result gets a single placeholder tip with a null title, dated now.
     * getRowView renders that tip as the no-games row, and getSectionHeaderView uses it for the
     * date.
     */
    private void loadListWithGames(final ArrayList<DayTipContainer> source)
    {
        final ArrayList<DayTipContainer> data = sortGamesDays(source);

        if(data.size() == 0)
        {
            ArrayList<Tip> list = new ArrayList<>();
            // The time text follows "dd-MM-yyyy hh:mm", the same layout real tips are split on:
            // the part before the space is the day, the part after is the clock time.
            list.add(new Tip(null,new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date()),null,null,null,null,null,null,false));

            DayTipContainer container = new DayTipContainer();
            container.setTips(list);
            data.add(0,container);
        }
        else
        {
            // A placeholder dated now is put in front, so a today section appears above the listed
            // days, when two things hold: titleString does not contain "history" in any case, and
            // AppUtils.datesCompare returns true for today against the first day's date. Any
            // exception in this block, such as a null titleString or an empty first day, is
            // swallowed and the list is shown without the extra section.
            try {
                if (!titleString.toLowerCase().contains("history")) {
                    //if today and got games, then maybe add a today section
                    String lastGamesDate = data.get(0).getTips().get(0).time.split(" ")[0];
                    String query_date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                    if (AppUtils.datesCompare(query_date, lastGamesDate)) {
                        ArrayList<Tip> list = new ArrayList<>();
                        list.add(new Tip(null, new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date()), null, null, null, null, null, null, false));

                        DayTipContainer container = new DayTipContainer();
                        container.setTips(list);
                        data.add(0, container);
                    }
                }
            }catch(Exception e)
            {

            }
        }
        // Dividers are removed because rows draw their own bottom bar under the last row of each
        // section.
        HeaderListView list = rootView.findViewById(R.id.list);
        list.getListView().setDivider(null);
        list.getListView().setDividerHeight(0);

        list.setAdapter(new SectionAdapter() {

            @Override
            public int getSectionHeaderViewTypeCount() {
                // Two header types let the list recycle header views separately for even and odd
                // sections, since getSectionHeaderItemViewType returns section % 2.
                return 2;
            }

            @Override
            public int getSectionHeaderItemViewType(int section) {
                return (section % 2);
            }

            @Override
            public Object getRowItem(int section, int row) {
                // Row objects are not used; getRowView reads tips straight from data.
                return null;
            }


            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section, int row,
                                       long id) {
                super.onRowItemClick(parent, view, section, row, id);
            }


            @Override
            public int numberOfSections() {
                return data.size();
            }

            @Override
            public int numberOfRows(int section) {
                // Out-of-range sections report no rows. Otherwise the count is the number of tips
                // in that day container, so a placeholder day has one row.
                if (section < 0) {
                    return 0;
                } else if (section > data.size()) {
                    return 0;
                } else {
                    return data.get(section).getTips().size();
                }
            }

            @Override
            public boolean hasSectionHeaderView(int section) {
                return true;
            }

            @Override
            public View getRowView(int section, int row, View convertView, ViewGroup parent) {

                // Recycled views already carry their fonts, so typefaces are set only when a row
                // is inflated.
                View view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(getResources().getLayout(R.layout.cell_game_new), null);

                    ((TextView) view.findViewById(R.id.txt_league)).setTypeface(TTFaces.getFont(ChestViewGames.this.getActivity(),"fonts/Helvetica CE Regular.ttf"));
                    ((TextView) view.findViewById(R.id.txt_teams)).setTypeface(TTFaces.getFont(ChestViewGames.this.getActivity(),"fonts/Helvetica CE Regular.ttf"));
                    ((TextView) view.findViewById(R.id.txt_prediction)).setTypeface(TTFaces.getFont(ChestViewGames.this.getActivity(),"fonts/Helvetica CE Regular.ttf"));
                    ((TextView) view.findViewById(R.id.txt_estimated)).setTypeface(TTFaces.getFont(ChestViewGames.this.getActivity(),"fonts/Helvetica CE Regular.ttf"));
                    ((TextView) view.findViewById(R.id.txt_score)).setTypeface(TTFaces.getFont(ChestViewGames.this.getActivity(),"fonts/Helvetica CE Bold.ttf"));
                    ((TextView) view.findViewById(R.id.txt_odd)).setTypeface(TTFaces.getFont(ChestViewGames.this.getActivity(),"fonts/Helvetica CE Bold.ttf"));
                    ((TextView) view.findViewById(R.id.txt_estimated_val)).setTypeface(TTFaces.getFont(ChestViewGames.this.getActivity(),"fonts/Helvetica CE Bold.ttf"));
                }

                Tip tip = data.get(section).getTips().get(row);

                View no_games_view = view.findViewById(R.id.parent_no_games);
                View games_view = view.findViewById(R.id.parent_game);

                // A null title marks a placeholder. Only the no-games layout is shown, and none of
                // the game fields are touched.
                if (tip.title == null) {
                    games_view.setVisibility(View.GONE);
                    no_games_view.setVisibility(View.VISIBLE);
                } else {
                    games_view.setVisibility(View.VISIBLE);
                    no_games_view.setVisibility(View.GONE);

                    TextView txt_league = view.findViewById(R.id.txt_league);
                    TextView txt_teams = view.findViewById(R.id.txt_teams);
                    TextView txt_prediction = view.findViewById(R.id.txt_prediction);
                    TextView txt_estimated = view.findViewById(R.id.txt_estimated);
                    TextView txt_score = view.findViewById(R.id.txt_score);
                    TextView txt_odd = view.findViewById(R.id.txt_odd);
                    TextView txt_estimated_val = view.findViewById(R.id.txt_estimated_val);

                    txt_league.setText(tip.newLeague);
                    txt_teams.setText(tip.title);
                    txt_prediction.setText(tip.prediction);
                    txt_score.setText(tip.score);
                    txt_odd.setText(tip.odd);

                    ImageView img_game = view.findViewById(R.id.img_game);
                    // Sport codes 1 to 8 and 91 to 94 each pick an icon; any other code shows the
                    // fallback drawable.
                    switch (tip.sport) {
                        case 1: {
                            img_game.setImageResource(R.drawable.soccer);
                        }
                        break;
                        case 2: {
                            img_game.setImageResource(R.drawable.tennis1);
                        }
                        break;
                        case 3: {
                            img_game.setImageResource(R.drawable.basketball1);
                        }
                        break;
                        case 4: {
                            img_game.setImageResource(R.drawable.hockey1);
                        }
                        break;
                        case 5: {
                            img_game.setImageResource(R.drawable.handball1);
                        }
                        break;
                        case 6: {
                            img_game.setImageResource(R.drawable.volley1);
                        }
                        break;
                        case 7: {
                            img_game.setImageResource(R.drawable.baseball1);
                        }
                        break;
                        case 8: {
                            img_game.setImageResource(R.drawable.snooker1);
                        }
                        break;

                        case 91: {
                            img_game.setImageResource(R.drawable.s_badminton);
                        }
                        break;
                        case 92: {
                            img_game.setImageResource(R.drawable.s_tabletennis);
                        }
                        break;
                        case 93: {
                            img_game.setImageResource(R.drawable.s_esports);
                        }
                        break;
                        case 94: {
                            img_game.setImageResource(R.drawable.s_darts);
                        }
                        break;
                        default: {
                            img_game.setImageResource(R.drawable.doubt);
                        }
                        break;
                    }

                    // A score of "?" shows the clock time instead, taken from the part after the
                    // space in "dd-MM-yyyy hh:mm".
                    if (tip.score.equalsIgnoreCase("?")) {
                        txt_score.setText(tip.time.split(" ")[1]);
                    } else {
                        txt_score.setText(tip.score);
                    }

                    // The percentage is only computed when percent is 0 and the odd text is
                    // non-empty. An empty odd keeps 0 and shows "0%".
                    if (tip.percent == 0 && tip.odd.length() > 0) {
                        double diff = 1.06;
                        double od = 1;

                        if (tip.odd.toLowerCase().contains("push")) {
                            // A "push" marker, in any case, is removed from the odd text before
                            // parsing.
                            od = Double.parseDouble(tip.odd.replaceAll("(?i)push", "").trim());
                        } else {
                            od = Double.parseDouble(tip.odd);
                        }

                        // Estimated percentage is 1.06 / odd * 100, truncated. Odd 2.00 gives 53,
                        // and odd 1.50 gives 70 (from 70.67). The result is stored in tip.percent,
                        // so later binds skip this work. A percent of 0 is treated as "not yet
                        // computed". A non-numeric odd makes parseDouble throw.
                        tip.percent = (int) (diff / od * 100);
                    }
                    txt_estimated_val.setText(tip.percent + "%");

                    ImageView[] stars = new ImageView[]{
                            view.findViewById(R.id.img_s1),
                            view.findViewById(R.id.img_s2),
                            view.findViewById(R.id.img_s3),
                            view.findViewById(R.id.img_s4),
                            view.findViewById(R.id.img_s5)};
                    // A null star value hides all five stars. Otherwise the first st stars are
                    // full and the rest empty, so "3" gives three full and two empty. A
                    // non-numeric value makes parseInt throw.
                    if (tip.star == null) {
                        for (int i = 0; i < 5; i++) {
                            stars[i].setVisibility(View.GONE);
                        }
                    } else {
                        int st = Integer.parseInt(tip.star);
                        for (int i = 0; i < 5; i++) {
                            stars[i].setVisibility(View.VISIBLE);
                            if (i >= st) {
                                stars[i].setImageResource(R.drawable.star_empty);
                            } else {
                                stars[i].setImageResource(R.drawable.star);
                            }
                        }
                    }

                    //if premium then administrate this
                    View buy_view = view.findViewById(R.id.buy_parent);
                    // Tapping the overlay pops the current entry off the activity's back stack,
                    // then posts GotoBuyScreenEvent on the default EventBus for whichever
                    // subscriber handles it.
                    if (tip.obfuscated) {
                        buy_view.setVisibility(View.VISIBLE);
                        buy_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChestViewGames.this.getActivity().getSupportFragmentManager().popBackStack();
                                EventBus.getDefault().post(new GotoBuyScreenEvent());

                            }
                        });
                    } else {
                        buy_view.setVisibility(View.GONE);
                    }

                    //administrate market logo
                    final ImageView m_icon = view.findViewById(R.id.m_icon);

                    // A push odd forces the win state to "2" so the push icon shows. This
                    // overwrites tip.win on the tip object held in data.
                    if (tip.odd.toLowerCase().contains("push"))
                        tip.win = "2";

                    // -1 stands for a null or unparsable win value and gives the unknown icon; 1,
                    // 0 and 2 map to win, fail and push.
                    int winState = -1;
                    try {
                        winState = Integer.parseInt(tip.win);
                    } catch (Exception e) {
                    }
                    if (winState != -1) {
                        if (winState == 1) {
                            m_icon.setImageResource(R.drawable.m_win);
                        } else if (winState == 0) {
                            m_icon.setImageResource(R.drawable.m_fail);
                        } else if (winState == 2) {
                            m_icon.setImageResource(R.drawable.m_push);
                        }
                    } else {
                        m_icon.setImageResource(R.drawable.m_unknown);
                    }

                    //administrate bottom line
                    View bar_bottom = view.findViewById(R.id.bar_bottom);

                    // The bottom bar is shown only under the last row of a section, for example
                    // row 2 of a three-tip day.
                    if (numberOfRows(section) == row + 1) {
                        bar_bottom.setVisibility(View.VISIBLE);
                    } else {
                        bar_bottom.setVisibility(View.GONE);
                    }
                }
                return view;
            }

            @Override
            public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

                View view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(getResources().getLayout(R.layout.cell_date_section_new), null);
                }


                // The header date comes from the day's first tip: the part of time before the
                // space, with dashes turned into dots, so "dd-MM-yyyy" reads as "dd.MM.yyyy". For
                // a prepended placeholder, this is the current date.
                Tip tip = data.get(section).getTips().get(0);

                ((TextView) view.findViewById(R.id.txt)).setText(tip.time.split(" ")[0].replace("-","."));

                return view;
            }

        });
    }
}
