/*
 * Robolectric tests open the app's tip lists from the main menu and compare what the lists draw
 * with the JSON that serverData gets from the getData call. Each test calls start(true) and taps
 * tiles by id through the inherited helpers. It then reads the fragment on top through its
 * SectionAdapter or its view tree. Other tests call the list-building methods directly with Tips
 * made by the tip helper: getListData, sortGames, trimDaysFromArr, getMatchesFromJSONArray and the
 * AppUtils date checks. Tests change GlobalSingleton fields and the "prefs245get" preferences
 * before tapping, so the screens they open pick up those values.
 */
package com.ixmeno.tipspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmeno.tipspro.app.storage.DayTipContainer;
import com.ixmeno.tipspro.app.storage.Tip;
import com.ixmeno.tipspro.app.ui.BaseFragment;
import com.ixmeno.tipspro.app.ui.analysis.TopMatchAnalysisArticleFragment;
import com.ixmeno.tipspro.app.ui.main.DailyTipsFragment;
import com.ixmeno.tipspro.app.ui.main.FreeVIPGamesFragment;
import com.ixmeno.tipspro.app.ui.main.FreeVIPMenuFragment;
import com.ixmeno.tipspro.app.ui.main.SuperBonusTipsFragment;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.ui.HeaderListView;
import com.ixmeno.tipspro.app.utils.ui.SectionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The tip lists: daily tips, super bonus, free VIP, match analysis, and the rules they rest on. */
public class ListsTest extends AppTestBase {

    /**
     * Uses the same dd-MM-yyyy form as the date part of a tip's "time", so startsWith(TODAY) picks
     * today's tips; replacing "-" with "." gives the day header text.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    @Test
    public void dailyTipsShowTheServersDaysWithOddsResultsAndStars() throws Exception {
        // Expected rows are built from the raw server JSON, so the test follows whatever getData
        // returns rather than fixed titles.
        JSONArray matches = serverData().getJSONArray("matches");
        start(true);
        click(R.id.rl_2);
        assertTrue(top() instanceof DailyTipsFragment);

        Map<String, List<String>> expected = new LinkedHashMap<>();
        for (int i = 0; i < matches.length(); i++) {
            JSONObject t = matches.getJSONObject(i);
            String[] time = t.getString("time").split(" ");
            String odd = t.getString("odd");
            // Any odd containing "push" counts as result "2" whatever its "win" field holds.
            String win = odd.contains("push") ? "2" : t.getString("win");
            // "1" maps to the win icon, "0" to fail, "2" to push, and any other value, such as an
            // unplayed game's, to the unknown icon.
            int icon = win.equals("1") ? R.drawable.m_win : win.equals("0") ? R.drawable.m_fail
                    : win.equals("2") ? R.drawable.m_push : R.drawable.m_unknown;
            // The day key turns "10-03-2026" into "10.03.2026" to match the header. A "?" score
            // means the game is not played, so the row shows the hour: "10-03-2026 18:00" splits
            // into the day and "18:00".
            expected.computeIfAbsent(time[0].replace("-", "."), k -> new ArrayList<>()).add(row(t.getString("title"),
                    odd, t.getString("score").equals("?") ? time[1] : t.getString("score"), icon, t.getInt("star")));
        }
        Map<String, List<String>> shown = shownDays(dailyAdapter());
        // Day order must match exactly, so the LinkedHashMap keeps the order in which days first
        // appear in the server list.
        assertEquals(new ArrayList<>(expected.keySet()), new ArrayList<>(shown.keySet()));
        for (String day : expected.keySet()) {
            // Within a day, rows are compared sorted, because the list orders them by the chosen
            // sort and not by server order.
            expected.get(day).sort(null);
            shown.get(day).sort(null);
            assertEquals(day, expected.get(day), shown.get(day));
        }
    }

    @Test
    public void superBonusShowsOnlyTodaysGames() throws Exception {
        JSONArray sup = serverData().getJSONArray("super");
        List<String> today = new ArrayList<>();
        for (int i = 0; i < sup.length(); i++) {
            if (sup.getJSONObject(i).getString("time").startsWith(TODAY)) today.add(sup.getJSONObject(i).getString("title"));
        }
        start(true);
        click(R.id.rl_3);
        assertTrue(top() instanceof SuperBonusTipsFragment);
        ViewGroup content = top().getView().findViewById(R.id.parent_content);
        // Child 0 of parent_content is the date header; every later child is a game row.
        assertEquals(TODAY.replace("-", "."), ((TextView) content.getChildAt(0).findViewById(R.id.txt)).getText().toString());
        List<String> shown = new ArrayList<>();
        for (int i = 1; i < content.getChildCount(); i++) shown.add(text(content.getChildAt(i), R.id.txt_teams));
        today.sort(null);
        shown.sort(null);
        assertEquals(today, shown);
        // The server data holds three super games dated today.
        assertEquals(3, shown.size());
    }

    @Test
    public void aPushMarkerInCapitalsIsStrippedBeforeTheEstimate() {
        start(true);
        Tip daily = GlobalSingleton.getInstance().mToday.get(0);
        // percent is set to 0 so the row has to estimate it from the odd, after the capital push
        // marker is removed.
        daily.odd = "1.50 PUSH";
        daily.percent = 0;
        for (Tip t : GlobalSingleton.getInstance().mSuper) {
            t.odd = "PUSH 1.50";
            t.percent = 0;
        }
        click(R.id.rl_2);
        SectionAdapter adapter = dailyAdapter();
        List<String> estimates = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            // Only the one daily row whose odd text is "1.50 PUSH" is collected, so exactly one
            // estimate is expected.
            if (v.findViewById(R.id.txt_odd) != null && "1.50 PUSH".equals(text(v, R.id.txt_odd))) estimates.add(text(v, R.id.txt_estimated_val));
        }
        assertEquals(Arrays.asList("70%"), estimates);   // 1.06 / 1.50, truncated

        // Back, then step(0), returns to the main menu so the super bonus tile can be tapped.
        activity.onBackPressed();
        step(0);
        click(R.id.rl_3);
        ViewGroup content = top().getView().findViewById(R.id.parent_content);
        assertEquals("70%", text(content.getChildAt(1), R.id.txt_estimated_val));
    }

    @Test
    public void freeVipOpensThroughTheRewardedVideoWhenNoAdLoads() {
        installPlayServices();
        start(true);
        click(R.id.rl_4);
        // Play services are installed first so that the app takes the video path.
        click(R.id.frl_1); // sure games: today's tips have no result, so a video is asked for
        boolean toldNotReady = false;
        // At most ten rounds: when a dialog with a submit button is showing, submit is pressed,
        // otherwise the tile is tapped again. The loop stops as soon as the games fragment is on
        // top.
        for (int tap = 0; tap < 10 && !(top() instanceof FreeVIPGamesFragment); tap++) {
            Dialog popup = ShadowDialog.getLatestDialog();
            if (popup != null && popup.isShowing() && popup.findViewById(R.id.btn_submit) != null) {
                popup.findViewById(R.id.btn_submit).performClick();
            } else {
                click(R.id.frl_1);
            }
            step(0);
            // The toast is checked after every round, and |= keeps the flag once the not-loaded
            // message has appeared.
            toldNotReady |= "Video not loaded yet. Please try again in a few seconds.".equals(ShadowToast.getTextOfLatestToast());
        }
        assertTrue("the no-ad path asks to wait first", toldNotReady);
        assertTrue(top() instanceof FreeVIPGamesFragment);
        assertTrue(texts(top().getView()).contains("SURE GAMES"));
        // Watching the video stores a nonzero key_video_viewed time.
        assertTrue(prefs("prefs245get").getLong("key_video_viewed", 0) > 0);
    }

    @Test
    public void freeVipOpensStraightAwayWhenVideoAdsAreOff() {
        installPlayServices();
        start(true);
        GlobalSingleton.getInstance().video_ads_enabled = 0; // as getData's settings.video_ads_enabled 0
        click(R.id.rl_4);
        // With video ads off, the VIP menu labels the sections as unlocked.
        assertTrue(texts(top().getView()).contains("UNLOCKED"));
        click(R.id.frl_2);
        assertTrue(top() instanceof FreeVIPGamesFragment);
        assertTrue(texts(top().getView()).contains("VALUE ODDS"));
        // No video was involved, so key_video_viewed keeps its default of 0.
        assertEquals(0, prefs("prefs245get").getLong("key_video_viewed", 0));
    }

    @Test
    public void analysisOpensAnArticleWithTextStandingsAndLineups() throws Exception {
        JSONArray articles = serverData().getJSONArray("analysis");
        JSONObject first = articles.getJSONObject(0);
        String text = "", standings = null, lineups = null;
        for (int i = 0; i < first.getJSONArray("paragraphs").length(); i++) {
            JSONObject p = first.getJSONArray("paragraphs").getJSONObject(i);
            // Only active paragraphs count. Type "1" text is joined with blank lines, and type "2"
            // holds Base64 HTML.
            if (!p.getString("active").equals("1")) continue;
            if (p.getString("type").equals("1")) text += p.getString("content_text") + "\n\n";
            if (p.getString("type").equals("2")) {
                String html = new String(Base64.decode(p.getString("content_web"), Base64.DEFAULT), "UTF-8");
                // HTML containing "lineups" in any case is expected in the second web view and the
                // rest in the first; when several match, the last one wins.
                if (html.toLowerCase().contains("lineups")) lineups = html; else standings = html;
            }
        }
        start(true);
        click(R.id.rl_5);
        ListView list = top().getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount()); // the debug article is left out of a release build
        // The click passes a row view taken from the adapter, as a real tap on the first article
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        step(0);
        assertTrue(top() instanceof TopMatchAnalysisArticleFragment);
        View page = top().getView();
        assertEquals(text, text(page, R.id.txt_content));
        assertEquals(standings, shadowOf((WebView) page.findViewById(R.id.web1)).getLastLoadDataWithBaseURL().data);
        assertEquals(lineups, shadowOf((WebView) page.findViewById(R.id.web2)).getLastLoadDataWithBaseURL().data);
        int[] tabs = {R.id.txt_1, R.id.txt_2, R.id.txt_3}, panes = {R.id.parent_1, R.id.parent_2, R.id.parent_3};
        // Tabs are tapped in the order 1, 2, 0, and after each tap exactly the matching pane is
        // visible while the other two are not.
        for (int tab : new int[]{1, 2, 0}) {
            click(tabs[tab]);
            for (int p = 0; p < 3; p++) assertEquals(p == tab, page.findViewById(panes[p]).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void getListDataGroupsAdjacentDaysAndMarksOnlyTheFirstDaysLastTipWithRate3() {
        start(true);
        click(R.id.rl_2);
        BaseFragment list = (BaseFragment) top();
        // the server sends rate_daily 1: the first day's last row asks for a rating, beside the tip sent with rate "1"
        List<String> panels = new ArrayList<>();
        SectionAdapter adapter = dailyAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            if (v.findViewById(R.id.rate_parent) == null) continue;
            // "1 " marks a row showing the first rating panel and "3 " a row showing the second,
            // each with the row's teams.
            if (v.findViewById(R.id.rate_parent).getVisibility() == View.VISIBLE) panels.add("1 " + text(v, R.id.txt_teams));
            if (v.findViewById(R.id.rate_parent_2).getVisibility() == View.VISIBLE) panels.add("3 " + text(v, R.id.txt_teams));
        }
        assertEquals(Arrays.asList("3 Rheinau 04 - Eisenstadt SV", "1 Porto Alto - Vila Nova"), panels);

        // a1 and a2 share a day, b1 falls on the day before, and a3 returns to a1's day after b1.
        Tip a1 = tip("a1", "10-03-2026 09:00", "10", "3"), a2 = tip("a2", "10-03-2026 23:30", "50", null);
        Tip b1 = tip("b1", "09-03-2026 00:15", "70", "3"), a3 = tip("a3", "10-03-2026 12:00", "90", null);
        // With the flag at 1, the last tip of the first section, a1 after a2, gets rate "3".
        list.shouldSetLastMatchTodayWithRate = 1;
        ArrayList<DayTipContainer> days = list.getListData(new ArrayList<>(Arrays.asList(a1, a2, b1, a3)));
        assertEquals(3, days.size()); // a day that comes back after another gets its own section
        // The first section holds a2 before a1.
        assertEquals(Arrays.asList(a2, a1), days.get(0).getTips());
        assertEquals(Arrays.asList(b1), days.get(1).getTips());
        assertEquals(Arrays.asList(a3), days.get(2).getTips());
        assertEquals("3", a1.getRate());
        assertEquals("0", b1.getRate()); // a "3" from before is cleared
        list.shouldSetLastMatchTodayWithRate = 0;
        // With the flag at 0, the "3" left on a1 from the earlier call is cleared.
        list.getListData(new ArrayList<>(Arrays.asList(a1, a2)));
        assertEquals("0", a1.getRate());
        assertEquals(1, list.getListData(new ArrayList<>(Arrays.asList(b1))).size());
        // A null list gives an empty result and no exception.
        assertEquals(0, list.getListData(null).size());
    }

    @Test
    public void changingTheSortInOptionsReordersTheDailyTips() throws Exception {
        JSONArray matches = serverData().getJSONArray("matches");
        TreeMap<Integer, String> byTrust = new TreeMap<>(), byTime = new TreeMap<>();
        for (int i = 0; i < matches.length(); i++) {
            JSONObject t = matches.getJSONObject(i);
            if (!t.getString("time").startsWith(TODAY)) continue;
            // Trust is negated so that the ascending TreeMap yields the highest trust first;
            // timestamps give the earliest game first.
            byTrust.put(-t.getInt("trust"), t.getString("title"));
            byTime.put(t.getInt("timestamp"), t.getString("title"));
        }
        start(true);
        click(R.id.settings);
        // Choosing the hours sort and saving, then opening the daily list, shows the first day by
        // time.
        click(R.id.sort_hours_parent);
        click(R.id.save);
        click(R.id.rl_2);
        assertEquals(new ArrayList<>(byTime.values()), firstDayTitles());
        activity.onBackPressed();
        step(0);
        click(R.id.settings);
        click(R.id.sort_trust_parent);
        click(R.id.save);
        click(R.id.rl_2);
        assertEquals(new ArrayList<>(byTrust.values()), firstDayTitles());

        // equal trust: the earlier game first; rates order last ("0" < "1" < "3")
        BaseFragment list = (BaseFragment) top();
        Tip late = tip("late", "10-03-2026 20:00", "60", null), early = tip("early", "10-03-2026 10:00", "60", null);
        Tip rated = tip("rated", "10-03-2026 08:00", "99", "1");
        // early and late share trust 60, so the earlier one comes first. rated has trust 99 but
        // rate "1", so it sorts after both.
        assertEquals(Arrays.asList(early, late, rated), list.sortGames(new ArrayList<>(Arrays.asList(rated, late, early))));
        // csorttennnis 2 is the hours sort that the Options screen stores. top at 21:00 then falls
        // after late at 20:00, and the rated tip stays last.
        prefs("prefs245get").edit().putInt("csorttennnis", 2).commit();
        Tip top = tip("top", "10-03-2026 21:00", "99", null);
        assertEquals(Arrays.asList(early, late, top, rated), list.sortGames(new ArrayList<>(Arrays.asList(rated, top, late, early))));
    }

    @Test
    public void trimDaysFromArrFlagsEachDaysFirstTipAndKeepsAtMostMaxDays() {
        start(true);
        Tip a = tip("a", "12-03-2026 20:00", "1", null), b = tip("b", "12-03-2026 18:00", "1", null);
        Tip c = tip("c", "11-03-2026 20:00", "1", null), d = tip("d", "09-03-2026 20:00", "1", null);
        // With a limit of two days, the days of a, b and c are kept and d's day is dropped.
        assertEquals(Arrays.asList(a, b, c), activity.trimDaysFromArr(new ArrayList<>(Arrays.asList(a, b, c, d)), 2));
        assertTrue(a.showDate);
        assertFalse(b.showDate);
        assertTrue(c.showDate);
        // d is still flagged, so the first-tip-of-day flag is set on every tip before the list is
        // cut.
        assertTrue(d.showDate);
        // When the limit is above the number of days, all four tips stay.
        assertEquals(4, activity.trimDaysFromArr(new ArrayList<>(Arrays.asList(a, b, c, d)), 10).size());
    }

    @Test
    public void tipsFromTheServerGetTheirDayTimestampSportAndTrust() throws Exception {
        start(true);
        ArrayList<Tip> tips = activity.getMatchesFromJSONArray(new JSONArray("["
                + "{\"title\":\"x\",\"time\":\"05-03-2026 23:30\",\"star\":\"4\",\"sport\":92},"
                + "{\"title\":\"y\",\"time\":\"05-03-2026 00:10\",\"timestamp\":\"1772669400\",\"trust\":\"n/a\",\"sport\":3},"
                + "{\"title\":\"z\",\"time\":\"06-03-2026 00:00\",\"rate\":\"1\",\"odd\":\"1.95 push\"}]"));
        Tip x = tips.get(0), y = tips.get(1), z = tips.get(2);
        assertEquals(x.timestamp_day, y.timestamp_day); // one day whatever the hour
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm").parse("05-03-2026 00:00").getTime(), x.timestamp_day);
        // The next calendar day starts 86,400,000 ms, one day, after the first.
        assertEquals(z.timestamp_day, x.timestamp_day + 86_400_000L);
        // With no "timestamp" field, the time string is parsed and stored in seconds as a string.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm").parse("05-03-2026 23:30").getTime() / 1000, Long.parseLong(x.timestamp));
        assertEquals("1772669400", y.timestamp);
        // Sport 92 falls back to 0, while sport 3 is kept.
        assertEquals(0, x.sportType);
        assertEquals(3, y.sportType);
        assertEquals("4", x.trust); // no trust: taken from the stars
        // A trust of "n/a" becomes "0".
        assertEquals("0", y.trust);
        // A missing rate reads as "0".
        assertEquals("0", x.getRate());
        assertEquals("1", z.getRate());
        // The odd is read from "1.95 push" as 1.95, without the marker.
        assertEquals(1.95f, z.getOdd(), 0.001f);
    }

    @Test
    public void aListWhoseNewestDayIsBeforeTodayStartsWithTodaysNoGamesRow() {
        String yesterday = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 86_400_000L));
        // datesCompare is true only when the first date is strictly later; equal dates, earlier
        // dates and an unreadable "?" give false.
        assertTrue(AppUtils.datesCompare("01-01-2027", "31-12-2026"));
        assertFalse(AppUtils.datesCompare("17-12-2026", "17-12-2026"));
        assertFalse(AppUtils.datesCompare("16-12-2026", "17-12-2026"));
        assertFalse(AppUtils.datesCompare("17-12-2026", "?"));
        Tip today1 = tip("t1", TODAY + " 10:00", "1", null), old = tip("o", yesterday + " 10:00", "1", null);
        Tip today2 = tip("t2", TODAY + " 12:00", "1", null);
        today1.win = "1";
        today2.odd = "1.90 push";
        // Only today's tips are returned, in their input order.
        assertEquals(Arrays.asList(today1, today2), AppUtils.getMatchesPresentDay(new ArrayList<>(Arrays.asList(today1, old, today2))));
        // The newest day counts as validated when each of its tips has a result: today1 has win
        // "1" and today2 a push odd.
        assertTrue(AppUtils.isFirstDayValidated(new ArrayList<>(Arrays.asList(today1, today2, old))));
        assertTrue(AppUtils.isFirstDayValidated(new ArrayList<>(Arrays.asList(today1, old)))); // only the newest day counts
        // Without the push marker, today2 has no result, so the day is not validated.
        today2.odd = "1.90";
        assertFalse(AppUtils.isFirstDayValidated(new ArrayList<>(Arrays.asList(today1, today2))));
        // An empty list is not validated.
        assertFalse(AppUtils.isFirstDayValidated(new ArrayList<>()));

        // special tips: newest day is yesterday, all with a result -> opens without a video, today's "no games" first
        installPlayServices();
        start(true);
        click(R.id.rl_4);
        // frl_3 opens the special tips, whose newest day is yesterday with every result known, so
        // no video is asked for.
        click(R.id.frl_3);
        assertTrue(top() instanceof FreeVIPGamesFragment);
        SectionAdapter adapter = (SectionAdapter) ((HeaderListView) top().getView().findViewById(R.id.list)).getListView().getAdapter();
        // Position 0 is today's header, position 1 the "no games" row with the game layout hidden,
        // and position 2 yesterday's header.
        assertEquals(TODAY.replace("-", "."), text(adapter.getView(0, null, null), R.id.txt));
        View noGames = adapter.getView(1, null, null);
        assertEquals(View.VISIBLE, noGames.findViewById(R.id.parent_no_games).getVisibility());
        assertEquals(View.GONE, noGames.findViewById(R.id.parent_game).getVisibility());
        assertEquals(yesterday.replace("-", "."), text(adapter.getView(2, null, null), R.id.txt));
    }

    @Test
    public void sectionAdapterMapsListPositionsToDayHeadersAndRows() throws Exception {
        JSONArray matches = serverData().getJSONArray("matches");
        start(true);
        click(R.id.rl_2);
        SectionAdapter adapter = dailyAdapter();
        // Headers alternate between view types 0 and 1, and every game row is type 2.
        assertEquals(3, adapter.getViewTypeCount());
        int headers = 0, rows = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            // A view without txt_teams is a day header and must also be disabled.
            boolean header = v.findViewById(R.id.txt_teams) == null;
            assertEquals(header, !adapter.isEnabled(i));
            assertEquals(header ? headers % 2 : 2, adapter.getItemViewType(i));
            if (header) headers++; else rows++;
        }
        // The server data spreads its matches over four days.
        assertEquals(4, headers);
        assertEquals(matches.length(), rows);
        // the ListView lays the same positions out
        ListView listView = ((HeaderListView) top().getView().findViewById(R.id.list)).getListView();
        // An exact 20000-pixel height lets the ListView lay out every position at once, so the
        // child count equals the adapter count.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 20000);
        assertEquals(adapter.getCount(), listView.getChildCount());
        assertEquals(TODAY.replace("-", "."), text(listView.getChildAt(0), R.id.txt));
    }

    @Test
    public void ratingFromASuperBonusRowReloadsTheListWithoutThePrompt() {
        start(true);
        // rate_super 1 puts the rating prompt on the last super row.
        GlobalSingleton.getInstance().rate_super = 1; // as getData's settings.rate_super 1
        click(R.id.rl_3);
        ViewGroup content = top().getView().findViewById(R.id.parent_content);
        int children = content.getChildCount();
        View last = content.getChildAt(children - 1);
        assertEquals(View.VISIBLE, last.findViewById(R.id.rate_parent_2).getVisibility());
        last.findViewById(R.id.rate_parent_2).performClick();
        assertTrue(AppUtils.getDidRate(activity));
        // step(7000) runs the delayed reload. The list keeps its child count, but the last row no
        // longer shows the prompt.
        step(7000);
        assertEquals(children, content.getChildCount());
        assertEquals(View.GONE, content.getChildAt(children - 1).findViewById(R.id.rate_parent_2).getVisibility());
    }

    /**
     * Posts function=getData and returns the "results" object that the app also receives.
     */
    private static JSONObject serverData() throws Exception {
        return new JSONObject(post("https://api-main.example/api/newapi.php?app_v=2", "function", "getData"))
                .getJSONObject("results");
    }

    /**
     * Registers a package record for Play services in the shadow package manager so that the app
     * finds them.
     */
    private static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(context().getPackageManager()).installPackage(gms);
    }

    private SectionAdapter dailyAdapter() {
        return (SectionAdapter) ((HeaderListView) top().getView().findViewById(R.id.list)).getListView().getAdapter();
    }

    /**
     * Every field except title, time, trust and rate is fixed. fillData then derives values such
     * as the day timestamp, as the server-tip test shows.
     */
    private static Tip tip(String title, String time, String trust, String rate) {
        Tip t = new Tip(title, time, "league", "1", "?", "1.50", "3", "-1", false);
        t.trust = trust;
        t.setRate(rate);
        t.fillData();
        return t;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Joining the fields with "|" lets whole rows be compared as strings.
     */
    private static String row(String title, String odd, String score, int icon, int stars) {
        return title + "|" + odd + "|" + score + "|" + icon + "|" + stars;
    }

    /** Day header text -> its rows, as the daily list's adapter draws them. */
    private static Map<String, List<String>> shownDays(SectionAdapter adapter) {
        Map<String, List<String>> days = new LinkedHashMap<>();
        List<String> current = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            // A view without txt_teams is a header. Its text starts a new day, and the rows that
            // follow go into that day's list.
            if (v.findViewById(R.id.txt_teams) == null) {
                days.put(text(v, R.id.txt), current = new ArrayList<>());
                continue;
            }
            int stars = 0;
            // The star count is how many of the five star images were created from
            // R.drawable.star.
            for (int s : new int[]{R.id.img_s1, R.id.img_s2, R.id.img_s3, R.id.img_s4, R.id.img_s5}) {
                if (drawable(v, s) == R.drawable.star) stars++;
            }
            current.add(row(text(v, R.id.txt_teams), text(v, R.id.txt_odd), text(v, R.id.txt_score), drawable(v, R.id.m_icon), stars));
        }
        return days;
    }

    private static int drawable(View v, int id) {
        // Reads the resource id that the shadow records for the drawable set on the ImageView.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private List<String> firstDayTitles() {
        SectionAdapter adapter = dailyAdapter();
        List<String> titles = new ArrayList<>();
        // Starts after the first header and stops at the next disabled position, the second
        // header, so only the first day's titles are read.
        for (int i = 1; i < adapter.getCount() && adapter.isEnabled(i); i++) titles.add(text(adapter.getView(i, null, null), R.id.txt_teams));
        return titles;
    }
}
