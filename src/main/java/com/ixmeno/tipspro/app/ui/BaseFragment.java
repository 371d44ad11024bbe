/*
 * Shared base for the app's fragments. It inflates a placeholder layout, binds views after the
 * activity exists and connects optional toolbar buttons to methods of the host BaseActivity.
 * Between onStart and onStop it is registered on the default EventBus, so its subscriber methods
 * run on the main thread only while started, and a sort-change event reloads the list through
 * loadList. getListData groups tips into per-day containers, and sortGames orders each day by
 * trust or by time, depending on a stored preference. The host must be a BaseActivity, and only an
 * IxmenoActivity host shows a loading overlay.
 */
package com.ixmeno.tipspro.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.IxmenoActivity;
import com.ixmeno.tipspro.app.base.BaseActivity;
import com.ixmeno.tipspro.app.storage.DayTipContainer;
import com.ixmeno.tipspro.app.storage.Tip;
import com.ixmeno.tipspro.app.storage.events.OnResumeFragmentEvent;
import com.ixmeno.tipspro.app.storage.events.RefreshTopBarColorEvent;
import com.ixmeno.tipspro.app.storage.events.SortMatchesChangeEvent;
import com.ixmeno.tipspro.app.storage.events.SportChangeEvent;
import com.ixmeno.tipspro.app.storage.events.ThemeChangeEvent;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */


public abstract class BaseFragment extends Fragment {


    public int bannerid = -1;


    /**
     * Set in onCreateView and used afterwards by the ButterKnife binding and by initBetway; until
     * then it is null, which initBetway checks for.
     */
    public View rootView;

    /**
     * When this is 1, getListData gives the last tip of the first day container the rate "3" after
     * sorting; any other value leaves the rates as normalized.
     */
    public int shouldSetLastMatchTodayWithRate = 0;

    /**
     * If the stored flag is set, goes straight to sofaClick; otherwise it asks first in a dialog.
     * Needs an attached context, because getContext() is dereferenced without a null check.
     */
    public void livescoreAction() {
        SharedPreferences prefs = getContext().getSharedPreferences(
                "trfegfr45", Context.MODE_PRIVATE);
        if (prefs.getBoolean("show123", false)) {
            getBaseActivity().sofaClick();
            return;
        }
        // The checkbox layout is inflated without a parent because the dialog hosts it as its
        // custom view.
        View checkBoxView = View.inflate(getContext(), R.layout.checkbox, null);
        CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes synchronously on every toggle, whichever button is pressed later, so
                // ticking the box and then pressing No still skips the dialog next time; unticking
                // stores false again.
                getContext().getSharedPreferences("trfegfr45", Context.MODE_PRIVATE)
                        .edit().putBoolean("show123", isChecked).commit();
            }
        });
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.redirect_title));
        // Because the dialog is not cancelable, only Yes or No closes it, and only Yes goes on to
        // sofaClick.
        builder.setMessage(getString(R.string.redirect_text))
                .setView(checkBoxView)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getBaseActivity().sofaClick();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();


    }

    /**
     * Only IxmenoActivity has a loading overlay; other hosts, or no host, make this a no-op.
     */
    public void showLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null
                && baseActivity instanceof IxmenoActivity) {
            ((IxmenoActivity) baseActivity).showLoading();
        }
    }

    /**
     * Uses the same host check as showLoading, so it does nothing when detached or when the host
     * is not an IxmenoActivity.
     */
    public void hideLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null
                && baseActivity instanceof IxmenoActivity) {
            ((IxmenoActivity) baseActivity).hideLoading();
        }
    }

    /**
     * The text is silently dropped while the fragment has no host activity.
     */
    public void showToast(String text) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showToast(text);
        }
    }

    /**
     * Forwards to the host's release-variant toast, and drops the text while detached.
     */
    public void showToastRelease(String text) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showToastRelease(text);
        }
    }

    /**
     * Only a visible fragment repaints, so hidden fragments still registered in the back stack do
     * not overwrite the colour chosen by the one on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshTopBarColorEvent event) {
        if (isVisible()) {
            AppUtils.updateStatusBarColor(getStatusBarColor(), getActivity());
        }
    }

    public boolean modified = false;

    public boolean islight = false;

    public void loadList() {
    }

    /**
     * Returns a new list and never null: empty for null or empty input. It walks the tips in input
     * order and starts a new container whenever timestamp_day differs from the last tip added, so
     * same-day tips must be adjacent. For example, days [A, A, B] give [A, A] and [B], while [A,
     * B, A] gives three containers. It changes the given tips through fillData and setRate.
     */
    public ArrayList<DayTipContainer> getListData(ArrayList<Tip> tipsAll) {

        ArrayList<DayTipContainer> dayTipContainers = new ArrayList<>();
        if (tipsAll == null)
            return dayTipContainers;
        if (tipsAll.size() == 0)
            return dayTipContainers;

        DayTipContainer container = new DayTipContainer();
        container.getTips().add(tipsAll.get(0));
        tipsAll.get(0).fillData();
        Tip lastTip;
        // With a single tip the loop below never runs, so the only container is added here; for
        // longer lists the last-item check in the loop adds the final container.
        if (tipsAll.size() == 1) {
            dayTipContainers.add(container);
        }
        for (int i = 1; i < tipsAll.size(); i++) {
            Tip tip = tipsAll.get(i);
            tip.fillData();
            lastTip = container.getLastTip();
            if (lastTip.timestamp_day == tip.timestamp_day) {
                container.getTips().add(tip);
            } else {
                dayTipContainers.add(container);
                container = new DayTipContainer();
                container.getTips().add(tip);
            }
            // This closes the final container; without it, the tips of the last day would be
            // dropped.
            if (i == tipsAll.size() - 1) { // last item
                dayTipContainers.add(container);
            }
        }


        for (DayTipContainer dayContainer : dayTipContainers) {
            for (Tip t : dayContainer.getTips()) {
                // After this reset, the only tip that can leave this method with rate "3" is the
                // one set below. The reset also changes where these tips fall in the rate sort.
                if (t.getRate().equalsIgnoreCase("3"))
                    t.setRate("0");
            }
            // sortGames also splits by the date token of time, so a container is only reordered
            // within runs that share that token.
            dayContainer.setTips(sortGames(dayContainer.getTips()));
        }
        if (shouldSetLastMatchTodayWithRate == 1) {
            if (dayTipContainers.size() > 0) {
                // The marker goes on whichever tip ends up last in the first container after
                // sorting, not on the last tip of the input.
                dayTipContainers.get(0).getLastTip().setRate("3");
            }
        }
        return dayTipContainers;
    }


    /**
     * Reads the sort mode from preferences through GlobalSingleton's activity, so that activity
     * must already be set. A missing value counts as 1 (trust), and any value other than 1 sorts
     * by time.
     */
    public ArrayList<Tip> sortGames(ArrayList<Tip> tips) {

        SharedPreferences sharedPreferences = GlobalSingleton.getInstance().getActivity().getSharedPreferences("prefs245get", Context.MODE_PRIVATE);

        int sort = sharedPreferences.getInt("csorttennnis", 1);
        //1 TRUST, 2 TIME
        if (sort == 1) {
            return sortTrust(tips);

        } else {
            return sortHours(tips);
        }

    }

    /**
     * Sorts each container's tips in place and returns the same list object.
     */
    public ArrayList<DayTipContainer> sortGamesDays(ArrayList<DayTipContainer> containers) {


        for (DayTipContainer container : containers) {
            container.setTips(sortGames(container.getTips()));
        }
        return containers;
    }

    /**
     * Splits the tips into runs of consecutive entries whose time shares the first space-separated
     * token. Each run is sorted by timestamp and then, stably, by rate, so rate is the main key
     * and timestamp breaks ties. A single-element list comes back as the same object, and an empty
     * list gives a new empty list.
     */
    private ArrayList<Tip> sortHours(ArrayList<Tip> tips) {
        if (tips.size() == 1)
            return tips;
        ArrayList<Tip> result = new ArrayList<>();
        ArrayList<Tip> chunk = new ArrayList<>();
        if (tips.size() > 0) {
            chunk.add(tips.get(0));
        }
        for (int i = 1; i < tips.size(); i++) {


            Tip actual = tips.get(i);
            Tip preview = tips.get(i - 1);

            String timePreview = preview.time;
            String timeActual = actual.time;

            String[] splitPreview = timePreview.split(" ");
            String[] splitActual = timeActual.split(" ");

            String timePreviewTotal = splitPreview[0];
            // A time with no space compares as a whole, and only the previous tip is checked, so a
            // date that comes back later in the list starts a separate run.
            if (timePreviewTotal.equalsIgnoreCase(splitActual[0])) {//the same day
                chunk.add(actual);
                // When the last tip joins the open run, the run is sorted and flushed here,
                // because the loop ends right after.
                if (i == tips.size() - 1) {
                    Collections.sort(chunk, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip o1, Tip o2) {

                            Long time1 = Long.valueOf(o1.timestamp);
                            Long time2 = Long.valueOf(o2.timestamp);
                            return time1.compareTo(time2);
                        }

                    });

                    // Collections.sort is stable, so tips with equal rates keep the timestamp
                    // order from the first sort. Rates are compared as strings, so "10" sorts
                    // before "2".
                    Collections.sort(chunk, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip o1, Tip o2) {


                            return o1.getRate().compareTo(o2.getRate());

                        }
                    });
                    result.addAll(chunk);
                }

            } else { //new day
                Collections.sort(chunk, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip o1, Tip o2) {

                        Long time1 = Long.valueOf(o1.timestamp);
                        Long time2 = Long.valueOf(o2.timestamp);
                        return time1.compareTo(time2);
                    }

                });

                Collections.sort(chunk, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip o1, Tip o2) {

                        return o1.getRate().compareTo(o2.getRate());

                    }
                });
                result.addAll(chunk);
                chunk = new ArrayList<>();
                chunk.add(actual);
                // When the last tip starts its own run, that run holds one element and needs no
                // sorting, so it is appended directly.
                if (i == tips.size() - 1) {//last day added
                    result.addAll(chunk);
                }
            }

        }
        return result;
    }


    public boolean hideGameFeatures;

    /**
     * Same run splitting and flushing as sortHours, but the first sort is by trust descending,
     * then timestamp ascending. After the stable rate sort, the final order is rate, then higher
     * trust first, then earlier timestamp. For example, two same-rate tips with trust 5 and 8 come
     * out with 8 first.
     */
    private ArrayList<Tip> sortTrust(ArrayList<Tip> tips) {
        if (tips.size() == 1)
            return tips;
        ArrayList<Tip> result = new ArrayList<>();
        ArrayList<Tip> chunk = new ArrayList<>();
        if (tips.size() > 0) {
            chunk.add(tips.get(0));
        }
        for (int i = 1; i < tips.size(); i++) {


            Tip actual = tips.get(i);
            Tip preview = tips.get(i - 1);

            String timePreview = preview.time;
            String timeActual = actual.time;

            String[] splitPreview = timePreview.split(" ");
            String[] splitActual = timeActual.split(" ");

            String timePreviewTotal = splitPreview[0];
            if (timePreviewTotal.equalsIgnoreCase(splitActual[0])) {//the same day
                chunk.add(actual);
                if (i == tips.size() - 1) {
                    Collections.sort(chunk, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip o1, Tip o2) {
                            // Negating the ascending Integer comparison makes higher trust come
                            // first.
                            int compare = -Integer.valueOf(o1.trust).compareTo(Integer.valueOf(o2.trust));
                            if (compare != 0) return compare;
                            Long time1 = Long.valueOf(o1.timestamp);
                            Long time2 = Long.valueOf(o2.timestamp);
                            return time1.compareTo(time2);
                        }

                    });
                    Collections.sort(chunk, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip o1, Tip o2) {

                            return o1.getRate().compareTo(o2.getRate());
                        }
                    });
                    result.addAll(chunk);
                }

            } else { //new day
                Collections.sort(chunk, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip o1, Tip o2) {

                        int compare = -Integer.valueOf(o1.trust).compareTo(Integer.valueOf(o2.trust));
                        if (compare != 0) return compare;
                        Long time1 = Long.valueOf(o1.timestamp);
                        Long time2 = Long.valueOf(o2.timestamp);
                        return time1.compareTo(time2);
                    }

                });

                Collections.sort(chunk, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip o1, Tip o2) {

                        return o1.getRate().compareTo(o2.getRate());
                    }
                });
                result.addAll(chunk);
                chunk = new ArrayList<>();
                chunk.add(actual);
                if (i == tips.size() - 1) {
                    result.addAll(chunk);
                }
            }

        }
        return result;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps each started period to one
        // registration; EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Does nothing here; a subclass can override it to react while started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeChangeEvent event) {

    }


    /**
     * Does nothing here; a subclass can override it to react while started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SportChangeEvent event) {

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SortMatchesChangeEvent event) {
        // Rebuilds the list with the new sort mode; in this class loadList does nothing unless a
        // subclass overrides it.
        loadList();
    }


    /**
     * Fragments need a public no-argument constructor so that the framework can recreate them.
     */
    public BaseFragment() {

    }

    public abstract String getScreenName();





    /**
     * When nothing has focus, a new unattached View is made only to supply a window token for the
     * hide call.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setFirebaseAnalyticsName() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Leaves outState untouched, and the superclass implementation is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints the status bar on every resume, so returning to a fragment restores its own
        // colour.
        AppUtils.updateStatusBarColor(getStatusBarColor(), getActivity());
        // Lets other registered subscribers know that a fragment has resumed; this class has no
        // handler for this event.
        EventBus.getDefault().post(new OnResumeFragmentEvent());
    }

    /**
     * Subclasses return their own colour string; both onResume and the RefreshTopBarColorEvent
     * handler use this value.
     */
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.base_fragment, container, false);
        TextView tvBase = rootView.findViewById(R.id.txt_base);
        Random randomGenerator = new Random();
        // Each channel is drawn from 0 to 255 at full opacity, so the placeholder gets a new
        // random colour each time the view is created.
        tvBase.setBackgroundColor(Color.argb(255, randomGenerator.nextInt(256),
                randomGenerator.nextInt(256), randomGenerator.nextInt(256)));
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding happens here, after onCreateView has set rootView and before setActions, so
        // bound fields are ready when setActions runs.
        ButterKnife.bind(this, rootView);
        setActions();
        setFirebaseAnalyticsName();
    }

    /**
     * Each listener is attached in its own try block, so a missing view or a null getView only
     * skips that one button and the others are still connected. The host is looked up when the
     * click happens.
     */
    protected void setActions() {
        try {
            // Setting a listener makes the root clickable, so touches on empty areas stop here
            // instead of reaching views behind it.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }catch(Exception e) {}

        try {
            getView().findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().showSideMenu();
                }
            });
        }catch (Exception e){

        }

        try{
            getView().findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().showOptions();
                }
            });
        }catch (Exception e){}

        try {
            getView().findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().shareApp();
                }
            });
        }catch (Exception e){

        }

        try {
            getView().findViewById(R.id.sofa_banner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().sofaClick();
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * Returns early when there is no view or no banner placeholder. With a positive percentage p
     * and a non-empty list, it draws a number from 0 to 100 and shows a random HTML entry when p
     * is at least that number, so the chance is (p+1)/101: p = 50 shows on 51 of 101 draws. When
     * nothing is shown, the views keep their current visibility. The layout must contain the
     * WebView and the disclaimer whenever it contains the placeholder.
     */
    public void initBetway() {
        if(rootView == null) return;
        View sofaBanner = rootView.findViewById(R.id.sofa_banner);
        if(sofaBanner == null) return;

        if(GlobalSingleton.getInstance().betway_percent > 0) {
                String[] betways = GlobalSingleton.getInstance().betway_banners;
                if(betways.length > 0) {
                    int percent = new Random().nextInt(101);
                    if(GlobalSingleton.getInstance().betway_percent >= percent) { // show
                        String bet_black = betways[new Random().nextInt(betways.length)];
                        TextView disclaimer = rootView.findViewById(R.id.disclaimer);
                        WebView betway_wb = rootView.findViewById(R.id.betway_wb);
                        betway_wb.getSettings().setLoadWithOverviewMode(true);
                        betway_wb.getSettings().setUseWideViewPort(true);
                        betway_wb.loadData(bet_black, "text/html", "UTF-8");
                        // The placeholder is hidden and the WebView and disclaimer are shown in
                        // its place.
                        sofaBanner.setVisibility(View.GONE);
                        betway_wb.setVisibility(View.VISIBLE);
                        disclaimer.setVisibility(View.VISIBLE);
                    }

                }
        }
    }


    public BaseActivity getBaseActivity() {
        // Returns null while detached, and throws ClassCastException if the host is not a
        // BaseActivity.
        return ((BaseActivity) getActivity());
    }

    /**
     * Walks the back stack from top to bottom and calls popBackStack() once for each entry named
     * tag. Each call removes the topmost entry asynchronously. Any exception, such as from an
     * entry with a null name, is printed and stops the loop.
     */
    public void clearFragmentByTag(String tag) {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            for(int i = fragmentManager.getBackStackEntryCount()-1; i >= 0; i--) {
                if(fragmentManager.getBackStackEntryAt(i).getName().equals(tag)) {
                    fragmentManager.popBackStack();
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the activity passed in, not to this fragment's own host.
     */
    public void addFragmentWithTag(BaseFragment fragment, String tag, BaseActivity activity) {
        activity.addFragmentWithTag(fragment, tag);
    }

    /**
     * Delegates to the activity passed in, not to this fragment's own host.
     */
    public void replaceFragmentWithTag(BaseFragment fragment, String tag, BaseActivity activity) {
        activity.replaceFragmentWithTag(fragment, tag);
    }


}
