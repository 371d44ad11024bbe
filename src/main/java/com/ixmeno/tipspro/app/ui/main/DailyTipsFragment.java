/*
 * Shows tips grouped by date in a sectioned list, with an optional banner under it.
 * onActivityCreated first calls loadList, which reads rootView, so onCreateView must run before
 * it. loadList takes the day containers for GlobalSingleton's mToday and may add a placeholder
 * container for the current date at the front. It then installs an anonymous SectionAdapter that
 * reads that list directly: one section per container and one row per tip. A rate prompt in a row
 * saves the rated flag and, seven seconds later, calls loadList again.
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

/**
 * Screen fragment whose list content is rebuilt whenever loadList runs, either at start or after a
 * rate prompt is clicked.
 */
public class DailyTipsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the inherited rootView field because loadList and the
        // banner setup look up their child views in it later.
        rootView = inflater.inflate(R.layout.fragment_daily_tips, container, false);
        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadList();
        initBetway();
        // The banner container is looked up before the null check, but it is used only when the
        // banner map exists.
        RelativeLayout sofa_banner=rootView.findViewById(R.id.sofa_banner);
        // With no banner map loaded, the method returns here and leaves sofa_banner empty. The
        // list has already been built by this point.
        if(GlobalSingleton.getInstance().smartBannersMap==null) return;
        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(),GlobalSingleton.getInstance().smartBannersMap.get(2),sofa_banner);
    }



    @Override
    public void loadList(){
        // The list is final because the anonymous adapter below captures it. Any placeholder must
        // therefore be added before setAdapter, since the adapter reads this same list on every
        // call.
        final ArrayList<DayTipContainer>data=getListData(GlobalSingleton.getInstance().mToday);
        // With no containers, a single placeholder tip is added. Its title is null and its time is
        // the current date and time, so getRowView shows the no-games panel and the section header
        // shows today's date.
        if(data.size()==0){
            ArrayList<Tip>tips=new ArrayList<>();
            tips.add(new Tip(null,new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date()),null,null,null,null,null,null,false));
            DayTipContainer container=new DayTipContainer();
            container.setTips(tips);
            data.add(0,container);
        }
        else {
            try {
                // The date part is the text before the first space of the first tip's time, taken
                // from the "dd-MM-yyyy hh:mm" layout.
                String firstDate = (data.get(0).getTips().get(0).time.split(" ")[0]);


                // When AppUtils.datesCompare returns true for today's date against the first
                // section's date, a placeholder container for today is put at the front. A failure
                // while reading the first tip is swallowed, and the list is then left as it was.
                if(AppUtils.datesCompare(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), firstDate)){
                    ArrayList<Tip>tips=new ArrayList<>();
                    tips.add(new Tip(null,new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date()),null,null,null,null,null,null,false));
                    DayTipContainer container=new DayTipContainer();
                    container.setTips(tips);
                    data.add(0,container);
                }
            } catch (Exception e) { }
        }


        HeaderListView list = rootView.findViewById(R.id.list);
        // Both calls clear the list dividers; each row draws its own bottom bar instead.
        list.getListView().setDivider(null);
        list.getListView().setDividerHeight(0);


        list.setAdapter(new SectionAdapter() {
        @Override
        public int numberOfSections() {
            return data.size();
        }

        @Override
        public int numberOfRows(int section) {
            // A section index outside the list gives zero rows rather than an index error.
            if(section<0) return 0;
            if(section>=data.size()){
                return 0;
            }
            return data.get(section).getTips().size();
        }

        @Override
        public Object getRowItem(int section, int row) {
            // No row object is exposed; getRowView reads each tip straight from data.
            return null;
        }

        @Override
        public View getRowView(final int section, final int row, View convertView, ViewGroup parent) {
            View rowView=convertView;
            // Fonts are set only on a freshly inflated row. A recycled convertView already has
            // them.
            if(rowView==null) {
                rowView= getLayoutInflater().inflate(getResources().getLayout(R.layout.cell_game_new),null);
                ((TextView)rowView.findViewById(R.id.txt_league)).setTypeface(TTFaces.getFont(getActivity(),"fonts/Helvetica CE Regular.ttf"));
                ((TextView)rowView.findViewById(R.id.txt_teams)).setTypeface(TTFaces.getFont(getActivity(),"fonts/Helvetica CE Regular.ttf"));
                ((TextView)rowView.findViewById(R.id.txt_prediction)).setTypeface(TTFaces.getFont(getActivity(),"fonts/Helvetica CE Regular.ttf"));
                ((TextView)rowView.findViewById(R.id.txt_estimated)).setTypeface(TTFaces.getFont(getActivity(),"fonts/Helvetica CE Regular.ttf"));
                ((TextView)rowView.findViewById(R.id.txt_score)).setTypeface(TTFaces.getFont(getActivity(),"fonts/Helvetica CE Bold.ttf"));
                ((TextView)rowView.findViewById(R.id.txt_odd)).setTypeface(TTFaces.getFont(getActivity(),"fonts/Helvetica CE Bold.ttf"));

                ((TextView)rowView.findViewById(R.id.txt_estimated_val)).setTypeface(TTFaces.getFont(getActivity(),"fonts/Helvetica CE Bold.ttf"));
            }
            final Tip tip = data.get(section).getTips().get(row);
            // Each bind sets both rate panels explicitly because rows are recycled. A rate of "1"
            // shows the first panel and hides the second, but only while AppUtils reports that the
            // user has not rated yet.
            if("1".equalsIgnoreCase(tip.getRate())&&!AppUtils.getDidRate(GlobalSingleton.getInstance().getActivity())){
                View rate_parent = rowView.findViewById(R.id.rate_parent);
                rate_parent.setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.rate_parent_2).setVisibility(View.GONE);

                // A click stores the rated flag and then opens the rating flow. After 7000 ms the
                // list is rebuilt, and since the flag is now saved, the rebuilt rows hide both
                // prompts.
                rate_parent.setOnClickListener((v) -> {
                    AppUtils.saveDidRate(getContext());
                    AppUtils.rateUs(getContext());
                    new Handler().postDelayed(() -> {
                        BaseActivity  context = getBaseActivity();
                        // The delayed reload is skipped if the activity is gone, finishing or
                        // destroyed by the time it fires.
                        if(context==null){
                            return;
                        }
                        if(context.isFinishing()){
                            return;
                        }
                        if(context.isDestroyed()){
                            return;
                        }
                        // Any exception from the delayed reload is swallowed, so the callback
                        // cannot crash the app.
                        try{
                            loadList();
                        }catch (Exception e){}
                    },7000);
                });
                // Closing hides the panel only in this row view. The rated flag is not saved, so
                // the prompt can appear again on the next bind or reload.
                rate_parent.findViewById(R.id.close_rate).setOnClickListener(v->{
                    rate_parent.setVisibility(View.GONE);
                });
            } else  if("3".equalsIgnoreCase(tip.getRate())&&!AppUtils.getDidRate(GlobalSingleton.getInstance().getActivity())){
                View rate_parent = rowView.findViewById(R.id.rate_parent_2);
                rate_parent.setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.rate_parent).setVisibility(View.GONE);

                rate_parent.setOnClickListener((v) -> {
                    AppUtils.saveDidRate(getContext());
                    AppUtils.rateUs(getContext());
                    new Handler().postDelayed(() -> {
                        BaseActivity  context = getBaseActivity();
                        if(context==null){
                            return;
                        }
                        if(context.isFinishing()){
                            return;
                        }
                        if(context.isDestroyed()){
                            return;
                        }
                        try{
                            loadList();
                        }catch (Exception e){}
                    },7000);
                });
                rate_parent.findViewById(R.id.close_rate_2).setOnClickListener(v->{
                    rate_parent.setVisibility(View.GONE);
                });
            }else{
                // Any other rate, or a user who has already rated, hides both panels.
                View rate_parent = rowView.findViewById(R.id.rate_parent);
                View rate_parent2 = rowView.findViewById(R.id.rate_parent_2);
                rate_parent.setVisibility(View.GONE);
                rate_parent2.setVisibility(View.GONE);
            }
            View noGamesP = rowView.findViewById(R.id.parent_no_games);
            View gameP = rowView.findViewById(R.id.parent_game);
            // A null title marks a placeholder tip. The method returns early, so none of the game
            // fields, stars or result icon are touched.
            if(tip.title==null){
                gameP.setVisibility(View.GONE);
                noGamesP.setVisibility(View.VISIBLE);
                return rowView;
            }
            gameP.setVisibility(View.VISIBLE);
            noGamesP.setVisibility(View.GONE);
            TextView txt_league=rowView.findViewById(R.id.txt_league);
            TextView txt_teams=rowView.findViewById(R.id.txt_teams);
            TextView txt_prediction=rowView.findViewById(R.id.txt_prediction);
            TextView txt_estimated=rowView.findViewById(R.id.txt_estimated);
            TextView txt_score=rowView.findViewById(R.id.txt_score);
            TextView txt_odd=rowView.findViewById(R.id.txt_odd);
            TextView txt_estimated_val=rowView.findViewById(R.id.txt_estimated_val);



            txt_league.setText(tip.newLeague);
            txt_teams.setText(tip.title);
            txt_prediction.setText(tip.prediction);
            txt_score.setText(tip.score);
            txt_odd.setText(tip.odd);

            ImageView img_game=rowView.findViewById(R.id.img_game);

            // The numeric sport code selects the sport icon, and any code not listed falls back to
            // the doubt image.
            switch (tip.sport) {
                case 1:
                    img_game.setImageResource(R.drawable.soccer);

                    break;
                case 2:
                    img_game.setImageResource(R.drawable.tennis1);
                    break;
                case 3:
                    img_game.setImageResource(R.drawable.basketball1);
                    break;
                case 4:
                    img_game.setImageResource(R.drawable.hockey1);
                    break;
                case 5:
                    img_game.setImageResource(R.drawable.handball1);
                    break;
                case 6:
                    img_game.setImageResource(R.drawable.volley1);
                    break;
                case 7:
                    img_game.setImageResource(R.drawable.baseball1);
                    break;
                case 8:
                    img_game.setImageResource(R.drawable.snooker1);
                    break;

                case 91:
                    img_game.setImageResource(R.drawable.s_badminton);
                    break;
                case 92:
                    img_game.setImageResource(R.drawable.s_tabletennis);
                    break;
                case 93:
                    img_game.setImageResource(R.drawable.s_esports);
                    break;
                case 94:
                    img_game.setImageResource(R.drawable.s_darts);
                    break;
                default:
                    img_game.setImageResource(R.drawable.doubt);

            }

            // A score of "?" shows the time after the space instead, so a time of "dd-MM-yyyy
            // 18:30" displays "18:30".
            if(tip.score.equalsIgnoreCase("?"))
                txt_score.setText(tip.time.split(" ")[1]);
            else
                txt_score.setText(tip.score);
            // A missing percent is derived from the odd, after removing any "push" text
            // case-insensitively. For example, odd "2.00" gives 100*(1.06/2.0)=53, and "1.50"
            // gives (int)70.66=70.
            if(tip.percent==0&&tip.odd.length()>0){
                double oddValue=-1;

                    if(tip.odd.toLowerCase().contains("push"))
                        oddValue=Double.parseDouble(tip.odd.replaceAll("(?i)push","").trim());
                    else
                     oddValue=Double.parseDouble(tip.odd);



                // The result is written back to tip.percent, so later binds of the same tip skip
                // the calculation.
                tip.percent=(int)(100*(1.06/oddValue));
            }
            txt_estimated_val.setText(tip.percent+"%");

            ImageView s1=rowView.findViewById(R.id.img_s1);
            ImageView s2=rowView.findViewById(R.id.img_s2);
            ImageView s3=rowView.findViewById(R.id.img_s3);
            ImageView s4=rowView.findViewById(R.id.img_s4);
            ImageView s5=rowView.findViewById(R.id.img_s5);

            ImageView []images=new ImageView[]{s1,s2,s3,s4,s5};


            // The star string sets how many of the five images are filled. For example, "3" fills
            // images 0 to 2 and leaves 3 and 4 empty, and a value of 5 or more fills all five. A
            // null star hides every image.
            int st=0;
            if(tip.star!=null){
                st=Integer.parseInt(tip.star);
                for(int i=0;i<5;i++){
                    images[i].setVisibility(View.VISIBLE);
                    if(i>=st){
                        images[i].setImageResource(R.drawable.star_empty);
                    }else
                        images[i].setImageResource(R.drawable.star);
                }
            }else{
                for(int i=0;i<5;i++){
                    images[i].setVisibility(View.GONE);
                }
            }


            ImageView m_icon = rowView.findViewById(R.id.m_icon);

            // An odd containing "push" forces win to "2", so such a tip always gets the push icon.
            if(tip.odd.toLowerCase().contains("push")){
                 tip.win="2";
            }

            // A null or non-numeric win leaves -1 and shows the unknown icon. The values 1, 0 and
            // 2 map to win, fail and push.
            int win =-1;
            try{
               win = Integer.parseInt(tip.win);
            }catch (Exception e){}
            if(win!=-1){
                if(win==1){
                    m_icon.setImageResource(R.drawable.m_win);
                }else if(win==0){
                    m_icon.setImageResource(R.drawable.m_fail);
                }else if(win==2){
                    m_icon.setImageResource(R.drawable.m_push);
                }
            }else{
                m_icon.setImageResource(R.drawable.m_unknown);
            }
            View bar_bottom = rowView.findViewById(R.id.bar_bottom);
            // The bottom bar is shown only on the last row of each section.
            if(numberOfRows(section)==(row+1)){
                bar_bottom.setVisibility(View.VISIBLE);
            }else{
                bar_bottom.setVisibility(View.GONE);
            }
            return rowView;
        }

            @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            View txt_header=convertView;
            if(txt_header==null) {
                txt_header=getLayoutInflater().inflate(getResources().getLayout(R.layout.cell_date_section),null);
            }
            // The header text is the date part of the section's first tip with dashes turned into
            // dots, so "dd-MM-yyyy" becomes "dd.MM.yyyy".
            Tip tip = data.get(section).getTips().get(0);
            ((TextView)txt_header.findViewById(R.id.txt)).setText(tip.time.split(" ")[0].replace("-","."));
                return txt_header;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return true;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            // Two header view types are declared, and getSectionHeaderItemViewType alternates them
            // by section parity. Both inflate the same layout here, so the types only split the
            // recycling pools.
            return 2;
        }

        @Override
        public int getSectionHeaderItemViewType(int section) {
            return section%2;
        }

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section,
                                       int row, long id) {
                // Row clicks fall through to the SectionAdapter default.
                super.onRowItemClick(parent, view, section, row, id);
            }
    });
    }

    @Override
    public String getStatusBarColor() {
        // The status bar colour is returned as a hex string, here black.
        return "#000000";
    }
    @Override public String getScreenName() {
        // A fixed name identifying this screen.
        return "DailyTipsFragment";
    }
}
