/*
 * Robolectric tests of smart banners, the install tracker, the live-score install flow, ads and
 * the syndicate dialog, driven through the started app or by calling services and checkers
 * directly. Tracker reports are read back by fetching the tracker-log endpoint and filtering by
 * destination and this app's package. Analytics come from FirebaseAnalytics' logged events, and
 * scheduled work from JobScheduler and WorkManager. Reports go out on other threads, so tests wait
 * for a first entry and then sleep briefly before comparing the whole list, which lets late
 * duplicates show up.
 */
package com.ixmeno.tipspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixmeno.tipspro.app.IxmenoService;
import com.ixmeno.tipspro.app.constants.Constants;
import com.ixmeno.tipspro.app.ui.BaseFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestMenuFragment;
import com.ixmeno.tipspro.app.utils.smartbanners.SmartBannerView;
import com.ixmeno.tipspro.app.utils.smartbanners.storage.SmartBannerData;
import com.ixmeno.tipspro.app.utils.smartbanners.storage.SmartBannerItemSettings;
import com.ixmeno.tipspro.app.utils.smartbanners.tracker.InstallCheckWorker;
import com.ixmeno.tipspro.app.utils.smartbanners.tracker.InstallTracker;
import com.ixmeno.tipspro.app.utils.ui.clickchecker.SofaClickChecker;
import com.ixmeno.tipspro.app.utils.ui.clickchecker.SofaClickJobService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Smart banners and the tracker, the live-score redirect, ads, the syndicate. */
public class BannersTest extends AppTestBase {

    /**
     * The package whose presence drives the live-score flow: without it a click opens the store,
     * and finding it installed produces the install events.
     */
    private static final String SOFA = "com.sofascore.results";

    @Before
    public void clearEvents() {
        // Tests read these events from index 0 and compare whole lists, so the list is emptied
        // before each test.
        FirebaseAnalytics.getLoggedEvents().clear();
    }

    // ---- jobs from the app's start ----

    @Test
    public void marketBannerOnDailyTipsReportsTheClickAndOpensTheStore() throws Exception {
        // The tracker log can already hold entries for this destination, so the count taken before
        // the start is the baseline, and only later entries are compared.
        int before = tracker("com.example.scorecentre").size();
        start(true);
        click(R.id.rl_2);
        View banner = bannerCell();
        banner.performClick();
        step(0);

        assertEquals("market://details?id=com.example.scorecentre", nextStarted().getDataString());
        waitFor(() -> tracker("com.example.scorecentre").size() > before);
        // The pause lets any further report arrive before asserting that exactly one click_u was
        // added.
        Thread.sleep(300);
        assertEquals(Arrays.asList("click_u"), tracker("com.example.scorecentre").subList(before, tracker("com.example.scorecentre").size()));
        // One tracked click queues three InstallCheckWorker entries; the tracker test's six after
        // two clicks matches this.
        assertEquals(3, installChecks().size());
    }

    @Test
    public void urlBannerOnAnalysisListReportsTheClickAndOpensTheUrl() throws Exception {
        // Same baseline approach as the market banner test, for the URL banner's destination.
        int before = tracker("com.example.footballnews").size();
        start(true);
        click(R.id.rl_5);
        bannerCell().performClick();
        step(0);

        assertEquals("https://news.example/football", nextStarted().getDataString());
        waitFor(() -> tracker("com.example.footballnews").size() > before);
        Thread.sleep(300);
        // Only the count is checked here, so any single action added for this destination passes.
        assertEquals(before + 1, tracker("com.example.footballnews").size());
    }

    @Test
    public void liveScoreBannerWithoutTheAppRegistersSchedulesStartsAndOpensTheStore() {
        start(true);
        View cell = bannerCell(); // image_local=banner_livescore
        // The cell already has a drawable before any click.
        assertNotNull(((ImageView) cell.findViewById(R.id.img)).getDrawable());
        cell.performClick();
        step(0);

        // The package is not installed in this test, so the click logs already_installed NO,
        // schedules the periodic check job, starts IxmenoService and opens the store.
        assertEquals("EVENT_Click", FirebaseAnalytics.getLoggedEvents().get(0).name);
        assertEquals("NO", FirebaseAnalytics.getLoggedEvents().get(0).params.getString("already_installed"));
        JobInfo job = sofaJob();
        assertNotNull("SofaClickJobService scheduled", job);
        assertTrue(job.isPeriodic());
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(IxmenoService.class.getName(), service.getComponent().getClassName());
        assertEquals("market://details?id=" + SOFA, nextStarted().getDataString());
    }

    @Test
    public void syndicateIconShowsUntilTheContentIsOpened() {
        start(true);
        View mark = top().getView().findViewById(R.id.sy_btn_new);
        // The new mark shows until the syndicate content is opened once.
        assertTrue(mark.isShown());

        click(R.id.sy_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Tips of the week"));
        assertFalse(mark.isShown());

        dialog.dismiss();
        click(R.id.app_icon); // the side menu's header opens it as well
        // A second opening builds a fresh dialog instead of reshowing the dismissed one.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bottomBannerAndAnInterstitialEveryCountedClicksFromTheMenu() {
        install("com.google.android.gms"); // ads run only with Play services
        start(true);
        AdView bottom = (AdView) ((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildAt(0);
        assertEquals(Constants.getBanner(), bottom.getAdUnitId());
        assertTrue(bottom.isShown());

        // The same request object means no new interstitial was requested. Menu taps and back
        // presses alternate, and only the fourth counted tap changes it.
        Object first = interstitialRequest();
        click(R.id.rl_2);
        activity.onBackPressed();
        step(0);
        click(R.id.rl_3);
        assertSame(first, interstitialRequest()); // 3 counted clicks
        activity.onBackPressed();
        step(0);
        assertNotSame(first, interstitialRequest()); // the 4th asks for an interstitial

        click(R.id.rl_1);
        waitFor(() -> top() instanceof ChestMenuFragment);
        // The chest menu screen hides the bottom banner.
        assertFalse(bottom.isShown());

        activity.onBackPressed();                      // a new banner, not the destroyed one
        step(0);
        View again = ((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildAt(0);
        assertNotSame(bottom, again);
        assertTrue(again.isShown());
    }

    // ---- rules ----

    @Test
    public void interstitialNeedsDeltaTouchesAndTheTimeGap() {
        install("com.google.android.gms");
        start(true);
        Object last = interstitialRequest();
        // DELTA_TOUCHES_ADS minus one clicks stay below the threshold, and the next one reaches
        // it.
        for (int i = 1; i < Constants.DELTA_TOUCHES_ADS; i++) activity.handleAdClickEvent();
        assertSame(last, interstitialRequest());
        activity.handleAdClickEvent();
        assertNotSame(last, interstitialRequest());

        last = interstitialRequest();
        // Right after a request, even DELTA_TOUCHES_ADS plus one clicks are held back by the time
        // gap alone.
        for (int i = 0; i < Constants.DELTA_TOUCHES_ADS + 1; i++) activity.handleAdClickEvent();
        assertSame("not again within delta_ads seconds", last, interstitialRequest());
        // the last one shown 46 s ago (delta_ads is 45)
        ReflectionHelpers.setField(activity, "millis_last_click", System.currentTimeMillis() - 46_000.0);
        // The touches counted in the loop are still over the threshold, so this one click needed
        // only the 46 > 45 s gap to pass.
        activity.handleAdClickEvent();
        assertNotSame(last, interstitialRequest());
    }

    @Test
    public void liveScoreDialogAndItsDontAskAgainBox() {
        start(true);
        ((BaseFragment) top()).livescoreAction();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        step(0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ((BaseFragment) top()).livescoreAction(); // no dialog now
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("market://details?id=" + SOFA, nextStarted().getDataString());
    }

    @Test
    public void sofaClickWindowAndInstallEventsOnce() {
        Context c = context();
        // The job service is built directly, and onStartJob is called by hand with null
        // parameters, so each check runs at a chosen moment.
        SofaClickJobService job = Robolectric.buildService(SofaClickJobService.class).create().get();
        assertTrue(SofaClickChecker.registerClick(c));
        com.ixmeno.tipspro.app.utils.ui.clickchecker.SofaClickJobScheduler.scheduleJob(c);

        job.onStartJob(null); // not installed yet: checked again later
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
        assertNotNull(sofaJob());

        install(SOFA);
        // Two runs after the install still give one EVENT_Install_all and one EVENT_Install: the
        // first run that finds the app cancels the job, and the second adds nothing.
        job.onStartJob(null);
        job.onStartJob(null);
        assertEquals(Arrays.asList("EVENT_Click", "EVENT_Install_all", "EVENT_Install"), events());
        assertEquals(null, sofaJob());
        assertFalse("a click with the app installed opens no window", SofaClickChecker.registerClick(c));

        // a new click later: the install counts again, the unique event does not
        shadowOf(c.getPackageManager()).removePackage(SOFA);
        FirebaseAnalytics.getLoggedEvents().clear();
        SofaClickChecker.registerClick(c);
        install(SOFA);
        job.onStartJob(null);
        assertEquals(Arrays.asList("EVENT_Click", "EVENT_Install_all"), events());

        // an install found after MAX_CHECK_TS is not the click's
        shadowOf(c.getPackageManager()).removePackage(SOFA);
        FirebaseAnalytics.getLoggedEvents().clear();
        SofaClickChecker.registerClick(c);
        // Moving LAST_VALID_CLICK_TS_KEY back by MAX_CHECK_TS plus 1000 ms puts the click outside
        // its window. The install found next logs nothing, and the job asks for no reschedule.
        c.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE).edit().putLong(SofaClickChecker.LAST_VALID_CLICK_TS_KEY,
                System.currentTimeMillis() - SofaClickChecker.MAX_CHECK_TS - 1000).commit();
        install(SOFA);
        job.onStartJob(null);
        assertEquals(Arrays.asList("EVENT_Click"), events());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void ixmenoServiceReportsTheInstallOnceAndStops() throws Exception {
        ServiceController<IxmenoService> gone = Robolectric.buildService(IxmenoService.class).create();
        gone.get().ONE_MINUTE = 10;                    // polls every 10 ms
        gone.startCommand(0, 1);
        // This service is destroyed before the package is installed; with a 10 ms poll, 300 ms
        // leaves room for many polls, so an empty list shows polling stopped.
        gone.destroy();
        Thread.sleep(100);
        install(SOFA);
        Thread.sleep(300);
        assertEquals("its polling ended with it", Arrays.asList(), events());

        // Two later services each run until they stop themselves, yet EVENT_Install is logged only
        // once across both.
        ServiceController<IxmenoService> sc = Robolectric.buildService(IxmenoService.class).create();
        sc.startCommand(0, 1);
        waitFor(() -> shadowOf(sc.get()).isStoppedBySelf());
        sc.destroy();
        ServiceController<IxmenoService> again = Robolectric.buildService(IxmenoService.class).create();
        again.startCommand(0, 1);
        waitFor(() -> shadowOf(again.get()).isStoppedBySelf());
        again.destroy();
        assertEquals(Arrays.asList("EVENT_Install"), events());
    }

    @Test
    public void installTrackerClicksInstallsAndWindow() throws Exception {
        // A random package name keeps this test's tracker entries apart from entries left in the
        // log by earlier runs.
        String pkg = "com.example.t8" + new Random().nextInt(1_000_000);
        InstallTracker.click(context(), pkg);
        waitFor(() -> tracker(pkg).size() == 1); // the reports go out in parallel: the first one first
        InstallTracker.click(context(), pkg);
        // Two clicks for one package queue six checks, three per click.
        assertEquals(6, installChecks().size());
        InstallTracker.checkAll(context()); // not installed: nothing
        install(pkg);
        InstallTracker.checkAll(context());
        InstallTracker.checkAll(context());
        waitFor(() -> tracker(pkg).size() >= 3);
        Thread.sleep(500);
        // The second click reports click rather than click_u, and two checks after the install
        // give a single install_u.
        assertEquals(Arrays.asList("click_u", "click", "install_u"), tracker(pkg));

        String late = pkg + "late";
        InstallTracker.click(context(), late); // made 4 h ago:
        // Overwrites the stored click time to 4 h and 1 s before now, just past the window named
        // in the assertion below.
        prefs("==prefs::un24621").edit().putLong("click_time_" + late, System.currentTimeMillis() - 4 * 3600_000L - 1000).commit();
        install(late);
        InstallTracker.checkAll(context());
        waitFor(() -> tracker(late).size() >= 1);
        Thread.sleep(500);
        assertEquals("an install 4 h after the click is not the banner's", Arrays.asList("click_u"), tracker(late));
    }

    @Test
    public void smartBannerKindsAndActions() {
        start(true);
        RelativeLayout slot = new RelativeLayout(activity);

        build(slot, "hidden", "hidden", null);
        // A hidden banner hides the slot itself.
        assertEquals(View.GONE, slot.getVisibility());

        slot = new RelativeLayout(activity);
        build(slot, "img", "market=com.ixmeno.tipspro", "image_local=new_mark");
        assertEquals("the app's own package is not advertised", View.GONE, slot.getVisibility());

        install("com.google.android.gms");
        slot = new RelativeLayout(activity);
        // The admob kind needs the Google services package installed to place an AdView in the
        // cell.
        SmartBannerView admob = build(slot, "admob", "admob", "admob");
        assertTrue(((ViewGroup) admob.getView().findViewById(R.id.ad_banner_cell)).getChildAt(0) instanceof AdView);

        slot = new RelativeLayout(activity);
        // Neither listed app is installed, so the banner shows, and a dev action opens the store's
        // publisher search.
        build(slot, "img", "dev=Example Apps", "image_url=http://api-main.example/images/x.png",
                "com.example.a", "com.example.b");
        slot.getChildAt(0).performClick();
        assertEquals("market://search?q=pub:Example Apps", nextStarted().getDataString());

        slot = new RelativeLayout(activity);
        build(slot, "img", "url=https://x.example/a", "image_local=new_mark");
        slot.getChildAt(0).performClick(); // no apps listed
        assertEquals("https://x.example/a", nextStarted().getDataString());

        // Each pair is an action and the URI a click must open when apps is an empty array. Gson
        // builds these cases because the build helper turns an empty apps list into null.
        String[][] emptyApps = {{"url=https://x.example/b", "https://x.example/b"}, {"dev=Example Apps", "market://search?q=pub:Example Apps"}};
        for (String[] c : emptyApps) {                  // an apps list that is there but empty
            slot = new RelativeLayout(activity);
            SmartBannerData empty = new Gson().fromJson("{\"content\":[{\"type\":\"img\",\"action\":\"" + c[0] + "\","
                    + "\"content\":\"image_local=new_mark\",\"percent\":100,\"percent_apps\":50,\"apps\":[]}]}", SmartBannerData.class);
            SmartBannerView.buildBannerWithSettings(activity, empty, slot);
            slot.getChildAt(0).performClick();
            assertEquals(c[1], nextStarted().getDataString());
        }

        install("com.example.a");
        install("com.example.b");
        slot = new RelativeLayout(activity);
        build(slot, "img", "dev=Example Apps", "image_local=new_mark", "com.example.a", "com.example.b");
        assertEquals("its apps are installed", View.GONE, slot.getVisibility());
    }

    // ---- helpers ----

    private SmartBannerView build(RelativeLayout slot, String type, String action, String content, String... apps) {
        SmartBannerItemSettings s = new SmartBannerItemSettings();
        s.type = type;
        s.action = action;
        s.content = content;
        s.percent = 100;
        s.percent_apps = 50;
        // percent and percent_apps are fixed. Passing no apps gives a null field, not an empty
        // array.
        s.apps = apps.length == 0 ? null : apps;
        SmartBannerData data = new SmartBannerData();
        data.content = new ArrayList<>(Arrays.asList(s));
        return SmartBannerView.buildBannerWithSettings(activity, data, slot);
    }

    /** The smart banner cell that replaced the top screen's sofa_banner content. */
    private View bannerCell() {
        ViewGroup slot = top().getView().findViewById(R.id.sofa_banner);
        View cell = slot.getChildAt(0);
        // Checking for parent_banner confirms that the slot's first child is a smart banner cell.
        assertNotNull(cell.findViewById(R.id.parent_banner));
        return cell;
    }

    private Intent nextStarted() {
        // Each call consumes the next started activity, so successive calls read the starts in
        // order. Every start is expected to be an ACTION_VIEW.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", i);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package with the shadow PackageManager, so later installed-package checks
        // find it.
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    private static JobInfo sofaJob() {
        JobScheduler js = (JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Returns the pending job run by SofaClickJobService, or null when none is scheduled;
        // tests use null to see that a found install cancelled it.
        for (JobInfo j : js.getAllPendingJobs()) {
            if (j.getService().getClassName().equals(SofaClickJobService.class.getName())) return j;
        }
        return null;
    }

    private static List<String> events() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents()) names.add(e.name);
        return names;
    }

    private Object interstitialRequest() {
        // Reads mInterstitialAd, then its lastRequest; tests compare identity to detect a new
        // load.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mInterstitialAd"), "lastRequest");
    }

    private static List<WorkInfo> installChecks() throws Exception {
        // Blocks on the future for all work tagged with InstallCheckWorker's class name.
        return WorkManager.getInstance(context()).getWorkInfosByTag(InstallCheckWorker.class.getName()).get();
    }

    /** The actions the tracker recorded for a destination package, in order. */
    private static List<String> tracker(String destination) {
        // Fetches the whole log on each call and keeps, in log order, the actions whose
        // destination matches and whose source is this app's package. Any fetch or parse failure
        // fails the test.
        try (InputStream in = new URL("http://api-main.example/stub/tracker-log").openStream()) {
            JSONArray log = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            List<String> actions = new ArrayList<>();
            for (int i = 0; i < log.length(); i++) {
                JSONObject o = log.getJSONObject(i);
                if (destination.equals(o.optString("destination"))
                        && context().getPackageName().equals(o.optString("source"))) {
                    actions.add(o.getString("action"));
                }
            }
            return actions;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
