/*
 * Robolectric tests take the launcher activity IxmenoActivity through its start: the terms screen
 * on a first start, the main menu once consent is stored, the no-internet and error layouts, the
 * fallback to the backup server, the push topic, the update prompt and the rate dialog's start
 * counter. Each test picks the server's replies with serverMode strings such as "getData=bad" and
 * moves looper time with step, while waitFor repeats until its condition holds. Tests count on the
 * "prefs245get" preferences and GlobalSingleton's lists keeping their values when restart stops
 * the app and starts it again.
 */
package com.ixmeno.tipspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixmeno.tipspro.app.IxmenoActivity;
import com.ixmeno.tipspro.app.constants.Constants;
import com.ixmeno.tipspro.app.ui.main.MainMenuFragment;
import com.ixmeno.tipspro.app.ui.staticpages.StaticTermsFragment;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.ratehandler.RateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Start and load, the update prompt and RateWrapper's counting of starts. */
public class StartTest extends AppTestBase {

    /** Starts the launcher activity without waiting for the download. */
    private void launch() {
        // setup() runs create, start and resume, so views can be looked up at once; the controller
        // is kept so tests can later pause, destroy or recreate the activity.
        controller = Robolectric.buildActivity(IxmenoActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Stops the running app, then starts it again; tests count on values written before, such as
     * consent or the rate count, being read by the new start.
     */
    private void restart(boolean termsAccepted) {
        stopApp();
        start(termsAccepted);
    }

    /**
     * isShown is false if this view or any of its parents is not visible, so a layout hidden
     * through its parent counts as not shown.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void firstStartShowsTermsAcceptOpensMainMenuAndLaterStartsOpenItAtOnce() {
        // Cleared so the checks below prove that this start's download filled the list, not an
        // earlier test.
        GlobalSingleton.getInstance().mToday = null;
        start(false);

        assertTrue(top() instanceof StaticTermsFragment);
        assertTrue(texts(top().getView()).contains("ACCEPT"));
        assertFalse(shown(R.id.loading));
        assertFalse(shown(R.id.layout_err));
        // the download (function=getData) filled the lists
        assertFalse(GlobalSingleton.getInstance().mToday.isEmpty());
        assertFalse(GlobalSingleton.getInstance().mSuper.isEmpty());
        assertFalse(GlobalSingleton.getInstance().mAnalysis.isEmpty());

        click(R.id.ok);
        waitFor(() -> top() instanceof MainMenuFragment);
        // Accepting stores 1 under "consent" plus the package name, and 0 is read when nothing was
        // stored.
        assertEquals(1, prefs("prefs245get").getInt("consent" + context().getPackageName(), 0));

        // The stored consent sends this start straight to the main menu, with one back-stack
        // entry.
        restart(false);
        assertTrue(top() instanceof MainMenuFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void bottomBannerIsHiddenWhileTheTermsShow() {
        // with Play services on the device the app runs its bottom banner
        PackageInfo gms = new PackageInfo();
        // With a package of this name installed, the app sees Play services and adds its banner
        // view.
        gms.packageName = "com.google.android.gms";
        shadowOf(context().getPackageManager()).installPackage(gms);

        start(false);
        ViewGroup adBanner = activity.findViewById(R.id.ad_banner);
        // The banner holds one child, kept GONE while the terms fragment is on top.
        assertEquals(1, adBanner.getChildCount());
        assertEquals(View.GONE, adBanner.getChildAt(0).getVisibility());

        click(R.id.ok);
        restart(false);
        adBanner = activity.findViewById(R.id.ad_banner);
        assertTrue(top() instanceof MainMenuFragment);
        assertEquals(View.VISIBLE, adBanner.getChildAt(0).getVisibility());
    }

    @Test
    public void noNetworkShowsNoInternetUntilTheNetworkComesBack() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that putting it back ends the outage.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        launch();
        step(3000);
        assertTrue(shown(R.id.layout_no_internet));
        assertFalse(shown(R.id.loading));
        // A null top means no fragment was added while offline.
        assertNull(top());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Either screen counts here, since this test leaves open whether the terms were accepted.
        waitFor(() -> top() instanceof MainMenuFragment || top() instanceof StaticTermsFragment);
        assertFalse(shown(R.id.layout_no_internet));

        // the network drops and returns: loaded again, the screen is not added again
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(off);
        step(1500);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        step(1500);
        // Waiting until loadingB is false lets the reload end before the back stack is counted;
        // one entry means the reload did not add a second screen.
        waitFor(() -> !activity.loadingB);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // the network check ends with the activity
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(cm).setActiveNetworkInfo(off);
        step(3000);
        // After destroy, the offline network no longer brings the layout back: it stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_internet).getVisibility());
    }

    @Test
    public void badReplyShowsTheErrorAndNothingElse() throws Exception {
        serverMode("getData=bad");
        launch();
        waitFor(() -> shown(R.id.layout_err));
        step(8000);   // past the backup's 7 s: the bad reply counts as an answer, no second try
        assertTrue(shown(R.id.layout_err));
        assertFalse(shown(R.id.loading));
        assertFalse(activity.loadingB);
        assertNull(top());
    }

    @Test
    public void serverDownShowsTheErrorOnlyAfterTheBackupFailed() throws Exception {
        serverMode("getData=down");
        launch();
        long end = System.currentTimeMillis() + 1500;   // the main server's 500 arrives, under 7 s
        // Wall-clock time and looper time both move in 50 ms slices, so a reply handled off the
        // main thread has time to arrive and be posted back.
        while (System.currentTimeMillis() < end) {
            step(50);
            Thread.sleep(50);
        }
        // The main server's error has come in, but the 7 s before the backup try have not passed,
        // so it is still loading and no error shows.
        assertFalse(shown(R.id.layout_err));
        assertTrue(shown(R.id.loading));

        // Past 7 s the backup is asked; it is down as well, and only its failure shows the error.
        step(7000);
        waitFor(() -> shown(R.id.layout_err));
        assertFalse(shown(R.id.loading));
        assertNull(top());
    }

    @Test
    public void mainServerDownFallsBackToTheBackupAfter7s() throws Exception {
        serverMode("getData=maindown&http=down");   // plain http spoiled: the backup is reached over https
        GlobalSingleton.getInstance().mToday = null;
        launch();
        // The backup is tried once 7 s of looper time have passed; its reply then brings the terms
        // screen.
        step(7000);
        waitFor(() -> top() instanceof StaticTermsFragment);
        assertFalse(shown(R.id.layout_err));
        assertFalse(GlobalSingleton.getInstance().mToday.isEmpty());
    }

    @Test
    public void pushTopicIsSubscribedAtStartUnlessTurnedOff() {
        // The subscribed topics stay in a static collection across starts, so it is emptied before
        // each check.
        FirebaseMessaging.getSubscribedTopics().clear();
        start(true);
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("football2"));

        FirebaseMessaging.getSubscribedTopics().clear();
        // With notifon false, the next start leaves the topic unsubscribed.
        prefs("prefs245get").edit().putBoolean("notifon", false).commit();
        restart(true);
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("football2"));
    }

    @Test
    public void updatePromptShowsOnlyWhenTheServerHasANewerVersion() throws Exception {
        start(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A server version of 9 counts as newer than the installed app, so the next start shows
        // the prompt.
        serverMode("app_version=9");
        restart(true);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted before the started intent is read.
        step(0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store page: an ACTION_VIEW intent whose URI ends with
        // details?id= and the package name.
        assertTrue(store.getDataString().endsWith("details?id=" + context().getPackageName()));
    }

    @Test
    public void rateDialogShowsOnTheSeventhCountedStart() {
        // From 5, this start makes 6 with no dialog; the next counted start is the seventh, which
        // shows the dialog and sets the count back to 0.
        prefs("prefs245get").edit().putInt(Constants.key_rate_count, 5).commit();
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(6, prefs("prefs245get").getInt(Constants.key_rate_count, 0));

        controller.recreate();   // a recreated activity is not a new start
        activity = controller.get();
        step(0);
        assertEquals(6, prefs("prefs245get").getInt(Constants.key_rate_count, 0));

        restart(true);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        assertTrue(rate.isShowing());
        // The default of -1 proves that 0 was written and the key not removed.
        assertEquals(0, prefs("prefs245get").getInt(Constants.key_rate_count, -1));
        rate.dismiss();

        // With reatgyg54 true, the seventh start shows no dialog and the count stays at 6, so that
        // start was not counted.
        prefs("prefs245get").edit().putInt(Constants.key_rate_count, 6).putBoolean("reatgyg54", true).commit();
        ShadowDialog.reset();
        restart(true);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(6, prefs("prefs245get").getInt(Constants.key_rate_count, 0));
    }
}
