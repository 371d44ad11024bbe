/*
 * Robolectric tests open the side drawer from the screen on top, tap an entry, and check the page,
 * chooser intent or dialog it leads to, and that the drawer closes. Options tests check the sort,
 * push and ads choices stored in "prefs245get", and the topic requests that FirebaseMessaging
 * records for push on and off. Rating tests follow the menu dialog, the list rows and the games
 * banner through the star choice, store launch and the key_rate_count counter. Almost every test
 * goes through tapEntry, which opens the menu, clicks, runs the looper and asserts the menu
 * closed.
 */
package com.ixmeno.tipspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixmeno.tipspro.app.constants.Constants;
import com.ixmeno.tipspro.app.ui.OptionsFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestLoginSignupFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestMyAccountFragment;
import com.ixmeno.tipspro.app.ui.main.DailyTipsFragment;
import com.ixmeno.tipspro.app.ui.main.FreeVIPGamesFragment;
import com.ixmeno.tipspro.app.ui.main.MainMenuFragment;
import com.ixmeno.tipspro.app.ui.staticpages.StaticDataFragment;
import com.ixmeno.tipspro.app.ui.staticpages.TextFragment;
import com.ixmeno.tipspro.app.utils.TTFaces;
import com.ixmeno.tipspro.app.utils.ratehandler.RateDialog;
import com.ixmeno.tipspro.app.utils.ratehandler.RateDialogChoices;
import com.ixmeno.tipspro.app.utils.ui.HeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The side menu's entries, the static pages, Options and the rating dialogs. */
public class SideMenuTest extends AppTestBase {

    /**
     * A store URI for the app's own package; a high rating is expected to start an activity with
     * this data.
     */
    private static final String STORE = "market://details?id=com.ixmeno.tipspro";

    @Before
    public void clearTopics() {
        // Topic requests stay recorded from earlier tests, so they are cleared to let each test
        // see only its own.
        FirebaseMessaging.getTopicRequests().clear();
        FirebaseMessaging.getSubscribedTopics().clear();
    }

    // ---- the side menu's entries ---------------------------------------------------------

    @Test
    public void eachEntryOpensItsPageOrIntentAndClosesTheMenu() {
        start(true);
        // about us, then app details: the menu page before goes, so back returns to the main menu
        tapEntry(R.id.menu_1);
        assertPage(StaticDataFragment.class, "About us", "small team of football fans");
        tapEntry(R.id.menu_2);
        assertPage(StaticDataFragment.class, "App details", "football tips every day");
        // The second menu page replaced the first, so a single back reaches the main menu.
        back();
        assertTrue(top() instanceof MainMenuFragment);

        // terms and privacy: the server stand-in's pages
        tapEntry(R.id.menu_6);
        // The page text arrives after a request, so the test waits for it before checking the
        // page.
        waitFor(() -> text(R.id.txt_content).contains("opinions about sports events"));
        assertPage(TextFragment.class, "Terms and conditions", "legal age");
        tapEntry(R.id.menu_7);
        waitFor(() -> text(R.id.txt_content).contains("keeps your settings on your device"));
        assertPage(TextFragment.class, "Privacy policy", "non personalized ads");

        tapEntry(R.id.menu_3);
        assertTrue(top() instanceof OptionsFragment);

        tapEntry(R.id.menu_4);
        // Sharing goes through a chooser, and chosen unwraps the inner intent.
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ixmeno.tipspro"));

        tapEntry(R.id.menu_8);
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@app-mail.example", mail.getData().getSchemeSpecificPart());

        tapEntry(R.id.menu_5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so that the next taps reach the activity.
        ShadowDialog.getLatestDialog().dismiss();

        // rate and contact cleared the options page; back closes an open menu and stays
        openMenu();
        back();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertTrue(top() instanceof MainMenuFragment);

        // With no stored token, the account entry reads "Login".
        assertEquals("Login", ((TextView) activity.findViewById(R.id.txt_login)).getText().toString());
        tapEntry(R.id.menu_login);
        assertTrue(top() instanceof ChestLoginSignupFragment);
    }

    @Test
    public void loggedInTheMenuOpensTheAccountAndLogoutTurnsItBackToLogin() {
        // A token stored in the "tt123" preferences makes the app start logged in.
        prefs("tt123").edit().putString("token", "menu-test-token").commit();
        start(true);
        TextView login = activity.findViewById(R.id.txt_login);
        assertEquals("My Account", login.getText().toString());
        tapEntry(R.id.menu_login);
        assertTrue(top() instanceof ChestMyAccountFragment);
        // Logging out resets the entry to "Login", and the next tap opens the login page again.
        click(R.id.logout);
        assertEquals("Login", login.getText().toString());
        tapEntry(R.id.menu_login);
        assertTrue(top() instanceof ChestLoginSignupFragment);
    }

    // ---- Options -------------------------------------------------------------------------

    @Test
    public void optionsStoreEachChoiceAndShowItWhenReopened() {
        start(true);
        // Push defaults to on, so start subscribes to the topic once.
        assertEquals(List.of("subscribe:football2"), FirebaseMessaging.getTopicRequests());
        tapEntry(R.id.menu_3);
        // defaults: trust, push on, non-personalized ads
        assertShown(R.id.sort_trust_bullet, R.id.sort_hours_bullet);
        assertShown(R.id.bullet_push_on, R.id.bullet_push_off);
        assertBold(R.id.parent_ads_2_txt, R.id.parent_ads_1_txt);

        click(R.id.sort_hours_parent);
        // Push off is tapped twice, but only one unsubscribe request is recorded.
        click(R.id.parent_push_off);
        click(R.id.parent_push_off);
        // parent_1 stores npa "0", which shows as bold on the first ads choice after reopening.
        click(R.id.parent_1);
        // The hours sort is stored as 2; every choice is written as soon as it is tapped, before
        // save.
        assertEquals(2, prefs("prefs245get").getInt("csorttennnis", 1));
        assertFalse(prefs("prefs245get").getBoolean("notifon", true));
        assertEquals("0", prefs("prefs245get").getString("npa", "1"));
        assertEquals(List.of("subscribe:football2", "unsubscribe:football2"), FirebaseMessaging.getTopicRequests());

        // Save returns to the screen below, here the main menu.
        click(R.id.save);
        assertTrue(top() instanceof MainMenuFragment);
        tapEntry(R.id.menu_3);
        assertShown(R.id.sort_hours_bullet, R.id.sort_trust_bullet);
        assertShown(R.id.bullet_push_off, R.id.bullet_push_on);
        assertBold(R.id.parent_ads_1_txt, R.id.parent_ads_2_txt);

        // Push on is tapped twice, and only one subscribe request is added, bringing the total to
        // three.
        click(R.id.parent_push_on);
        click(R.id.parent_push_on);
        assertEquals(3, FirebaseMessaging.getTopicRequests().size());
        assertEquals("subscribe:football2", FirebaseMessaging.getTopicRequests().get(2));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("football2"));
    }

    @Test
    public void theChosenSortReordersTheOpenList() {
        start(true);
        click(R.id.rl_2);
        // Under the default trust sort, these two titles head the list.
        assertEquals(List.of("Olympique Azur - Stade Nordique", "Northbridge FC - Eastwick United"), todaysTitles().subList(0, 2));
        tapEntry(R.id.menu_3);
        click(R.id.sort_hours_parent);
        click(R.id.save);
        // After the hours sort is saved, the open daily list shows a new order at once.
        assertEquals(List.of("Northbridge FC - Eastwick United", "Real Castilla - Sporting Mar"), todaysTitles().subList(0, 2));
    }

    @Test
    public void storedChoicesShowAndPushOffKeepsTheTopicUnsubscribed() {
        // A stored sort of 3 still shows the hours bullet, and push off and npa "0" show as
        // chosen.
        prefs("prefs245get").edit().putInt("csorttennnis", 3).putBoolean("notifon", false).putString("npa", "0").commit();
        start(true);
        // With push stored off, start makes no topic request.
        assertEquals(List.of(), FirebaseMessaging.getTopicRequests());
        tapEntry(R.id.menu_3);
        assertShown(R.id.sort_hours_bullet, R.id.sort_trust_bullet);
        assertShown(R.id.bullet_push_off, R.id.bullet_push_on);
        assertBold(R.id.parent_ads_1_txt, R.id.parent_ads_2_txt);
        // Tapping push off while already off records nothing; parent_2 stores npa "1".
        click(R.id.parent_push_off);
        click(R.id.parent_2);
        assertEquals(List.of(), FirebaseMessaging.getTopicRequests());
        assertEquals("1", prefs("prefs245get").getString("npa", null));
        click(R.id.parent_push_on);
        assertEquals(List.of("subscribe:football2"), FirebaseMessaging.getTopicRequests());
        assertTrue(prefs("prefs245get").getBoolean("notifon", false));
    }

    // ---- rating --------------------------------------------------------------------------

    @Test
    public void rateFromTheMenuFourStarsOpenTheStoreThreeAskWhyLaterWaits() {
        start(true);
        // Four stars and submit set the rated flag "reatgyg54" and open the store.
        rate(R.id.img_s4, R.id.btn_submit);
        assertTrue(prefs("prefs245get").getBoolean("reatgyg54", false));
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());

        // The flag is reset and the counter set to 2 so the next ratings start from a known state.
        prefs("prefs245get").edit().putBoolean("reatgyg54", false).putInt(Constants.key_rate_count, 2).commit();
        // Three stars open the choices dialog instead of the store, and the counter stays at 2.
        rate(R.id.img_s3, R.id.btn_submit);
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices instanceof RateDialogChoices);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, counter());
        choices.findViewById(R.id.btn_submit).performClick();
        step(0);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // Sending the feedback sets the counter to -15, and the rated flag stays false.
        assertEquals(-15, counter());
        assertFalse(prefs("prefs245get").getBoolean("reatgyg54", false));

        // Later, even after five stars, sets the counter to -5 and opens nothing.
        rate(R.id.img_s5, R.id.btn_later);
        assertEquals(-5, counter());
        assertFalse(prefs("prefs245get").getBoolean("reatgyg54", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateRowsOfTheListOpenTheStoreAndGoOnceRated() {
        start(true);
        click(R.id.rl_2);
        View row = rowWith(R.id.rate_parent);
        assertNotNull(rowWith(R.id.rate_parent_2));
        // Tapping the first rating panel of the list opens the store and sets the rated flag.
        row.findViewById(R.id.rate_parent).performClick();
        assertTrue(prefs("prefs245get").getBoolean("reatgyg54", false));
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        // After the delayed reload, neither rating panel is shown on any row.
        step(7000);
        assertNull(rowWith(R.id.rate_parent));
        assertNull(rowWith(R.id.rate_parent_2));
    }

    @Test
    public void rateBannerThanksALowRatingAndIsHiddenWhileTheCounterIsNegative() {
        start(true);
        click(R.id.rl_4);
        openSureGames();
        // The banner is the first child of sofa_banner on the games page.
        View banner = ((ViewGroup) top().getView().findViewById(R.id.sofa_banner)).getChildAt(0);
        banner.performClick();
        step(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        dialog.findViewById(R.id.img_s2).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        step(0);
        // Two stars open no second dialog; the rating dialog stays the latest and a thanks toast
        // shows.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertEquals(-15, counter());
        back();   // to the VIP menu
        openSureGames();
        // With the counter at -15, the banner container has no children.
        assertEquals(0, ((ViewGroup) top().getView().findViewById(R.id.sofa_banner)).getChildCount());
    }

    @Test
    public void menuEntriesReplaceOnlyMenuPages() {
        start(true);
        click(R.id.rl_2);
        tapEntry(R.id.menu_1);
        tapEntry(R.id.menu_6);
        tapEntry(R.id.menu_3);
        back();
        assertTrue(top() instanceof DailyTipsFragment);
        back();
        assertTrue(top() instanceof MainMenuFragment);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private void openSureGames() {
        click(R.id.frl_1);
        // On failure, the message names the class that is on top instead.
        assertTrue(top().getClass().getSimpleName(), top() instanceof FreeVIPGamesFragment);
    }

    /** A row of the list on top whose panel id is shown, or null. */
    private View rowWith(int panel) {
        // Each position's row is built fresh from the adapter, and the first row whose panel
        // exists and is visible is returned.
        ListView list = ((HeaderListView) top().getView().findViewById(R.id.list)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View p = row.findViewById(panel);
            if (p != null && p.getVisibility() == View.VISIBLE) return row;
        }
        return null;
    }

    private int counter() {
        return prefs("prefs245get").getInt(Constants.key_rate_count, 0);
    }

    /**
     * Opens the rating dialog from the menu, taps the star and then the button, and runs pending
     * work so that the results can be checked.
     */
    private void rate(int star, int button) {
        tapEntry(R.id.menu_5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(star).performClick();
        dialog.findViewById(button).performClick();
        step(0);
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    private void openMenu() {
        // Taps the menu button of the fragment on top and checks that the start drawer opened.
        top().getView().findViewById(R.id.menu).performClick();
        step(0);
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
    }

    /** Opens the side menu from the screen on top and taps the entry; the menu closes. */
    private void tapEntry(int id) {
        openMenu();
        activity.findViewById(id).performClick();
        step(0);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }

    private void back() {
        activity.onBackPressed();
        step(0);
    }

    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    private void assertPage(Class<?> type, String title, String content) {
        assertSame(type, top().getClass());
        assertEquals(title, text(R.id.title));
        assertTrue(text(R.id.txt_content), text(R.id.txt_content).contains(content));
    }

    private Intent chosen() {
        // Fails unless the started activity is a chooser, then returns the intent it wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertShown(int shown, int hidden) {
        assertEquals(View.VISIBLE, top().getView().findViewById(shown).getVisibility());
        assertEquals(View.GONE, top().getView().findViewById(hidden).getVisibility());
    }

    private void assertBold(int bold, int regular) {
        // Relies on TTFaces returning the same Typeface instance for a font, so that identity
        // tells bold from regular.
        Typeface b = TTFaces.getFont(activity, "fonts/Helvetica CE Bold.ttf");
        assertSame(b, ((TextView) top().getView().findViewById(bold)).getTypeface());
        assertFalse(b == ((TextView) top().getView().findViewById(regular)).getTypeface());
    }

    /** The titles of the daily list's first day, in the list's order. */
    private List<String> todaysTitles() {
        assertTrue(top() instanceof DailyTipsFragment);
        ListView list = ((HeaderListView) top().getView().findViewById(R.id.list)).getListView();
        List<String> titles = new ArrayList<>();
        // Every position with a team title is taken and headers are skipped, in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView teams = row.findViewById(R.id.txt_teams);
            if (teams != null) titles.add(teams.getText().toString());
        }
        return titles;
    }
}
