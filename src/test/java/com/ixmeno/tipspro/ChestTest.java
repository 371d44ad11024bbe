/*
 * Drives the app end to end through its VIP chest: each test starts the app, usually signs up a
 * fresh user from the chest, then checks screen text, stored preferences and the server's own
 * answers. The server is reached two ways, through the UI and directly through post calls that add
 * credits, read the balance (checkin) or try a password (signin), all keyed by the token saved at
 * sign-up. Helpers turn the top fragment's views into plain strings, so assertions compare
 * strings: screen() gives all texts, and rows() gives the games list as "#date" headers and
 * "title@odd|prediction" rows. Network answers arrive asynchronously, so UI steps are followed by
 * waitFor or step before the next check.
 */
package com.ixmeno.tipspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixmeno.tipspro.app.ui.chest.ChestBuyScreen;
import com.ixmeno.tipspro.app.ui.chest.ChestLoginSignupFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestMenuFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestMyAccountFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestResetPassFragment;
import com.ixmeno.tipspro.app.ui.chest.ChestViewGames;
import com.ixmeno.tipspro.app.utils.ui.HeaderListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The VIP chest, buying credits, log in / sign up and the account, from the app's start. */
public class ChestTest extends AppTestBase {

    /**
     * Endpoint that add, checkin and signin post JSON to, in a form field named data; the
     * device-credit setup in the My Account test posts here too, keyed by serial instead of token.
     */
    private static final String API = "https://tipsapp.example/api/secure/vip/dev/cpapi_v2.php";

    /**
     * Built per test instance from System.nanoTime in hex, so each sign-up uses a name unlikely to
     * be taken already on the shared server.
     */
    private final String user = "u" + Long.toHexString(System.nanoTime());

    // ---------------------------------------------------------------- the jobs

    @Test
    public void chestShowsTheAccountAndUnlockingADaySpendsCredits() throws Exception {
        openChest();
        assertTrue(screen().contains("Not logged in"));
        click(R.id.rl_5);                                              // chest info page
        waitFor(() -> screen().contains("Every day the VIP chest holds our best picks"));
        activity.onBackPressed();
        step(0);
        signUpFromChest(user, "secret1");
        assertTrue(screen().contains("Hello " + user));
        assertTrue(screen().contains("No credits"));
        // Adds credits on the server directly with the stored token; the receipt carries the user
        // name so it is unique to this user, and reopenChest reloads so the balance shows.
        add(5, "r1" + user);
        reopenChest();
        assertTrue(screen().contains("4 games"));
        assertTrue(screen().contains("3 credits"));     // 4 games: the next listed count (5) costs 3
        assertEquals("5", text(R.id.no_credits_top));
        // Credits are valid for 30 days from today, and dayPlus formats that date as dd.MM.yyyy to
        // match the label.
        assertEquals(" credits valid until " + dayPlus(30), text(R.id.txt_availability));
        assertTrue(row(goldTips(), 0).endsWith("|?"));  // today's predictions are withheld
        activity.onBackPressed();
        step(0);

        // Unlock first asks for confirmation in a dialog whose R.id.text holds the question.
        click(R.id.unlock);
        String question = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
        assertTrue(question, question.contains("unlock the chest for 3 credits"));
        // The question counts games per sport with singular and plural: 4 games split as 2
        // Football and 1 Tennis plus one more row in the list.
        assertTrue(question, question.contains("2 Football games") && question.contains("1 Tennis game"));
        confirmUnlock();
        // 5 credits minus the 3 the unlock costs leaves 2.
        assertEquals("2", text(R.id.no_credits_top));
        // Once unlocked, the first game row shows its prediction ("2") where "?" was before.
        assertEquals("Court Kings - Baseline Aces@1.25|2", row(goldTips(), 0));

        activity.onBackPressed();                                      // a day without games still shows the account
        step(0);
        // Switches the test server to answer with no games for today; reopenChest reloads the
        // chest with that answer.
        serverMode("games=none");
        reopenChest();
        assertTrue(screen().contains("0 games"));
        assertEquals("2", text(R.id.no_credits_top));
        click(R.id.rl_6);                                              // history
        assertTrue(top() instanceof ChestViewGames);
        activity.onBackPressed();
        step(0);
        click(R.id.rl_4);
        assertTrue(top() instanceof ChestMyAccountFragment);
    }

    @Test
    public void buyScreenListsTheStoreAndAPaidPurchaseAddsItsCredits() throws Exception {
        // The Play Store package must be installed before rl_3 opens the buy screen; without it a
        // dialog shows instead, as the kept-purchase test checks.
        installPlayStore();
        openChest();
        signUpFromChest(user, "secret1");
        click(R.id.rl_3);
        // Waits until the product list has loaded, "30 credits" being one of the listed offers.
        waitFor(() -> top() instanceof ChestBuyScreen && screen().contains("30 credits"));
        String buy = screen();
        assertTrue(buy, buy.contains("5 credits") && buy.contains("12 credits") && buy.contains("for €0.99"));
        ((ViewGroup) top().getView().findViewById(R.id.parent_buttons)).getChildAt(0).performClick(); // unpaid flow
        step(0);
        assertTrue(top() instanceof ChestBuyScreen);

        // pay hands a purchase to the screen's billing listener the way the library would report
        // an OK payment, skipping the store's own dialog.
        pay((ChestBuyScreen) top(), "ixmeno.credits.12", "GPA." + user);
        assertEquals("You just purchased 12 credits", ShadowToast.getTextOfLatestToast());
        waitFor(() -> top() instanceof ChestMenuFragment);           // the buy screen closes once added
        reopenChest();
        assertEquals("12", text(R.id.no_credits_top));
    }

    @Test
    public void signUpLogOutAndLogInFromTheSideMenu() throws Exception {
        start(true);
        // The side-menu label follows the stored token: "Login" without one, "My Account" with
        // one.
        assertEquals("Login", sideMenuLogin());
        click(R.id.menu_login);
        assertTrue(top() instanceof ChestLoginSignupFragment);
        click(R.id.footer);                                            // to sign up
        submit(user, "secret1", "secret1");
        waitFor(() -> token() != null);
        assertEquals("My Account", sideMenuLogin());

        click(R.id.menu_login);
        assertTrue(top() instanceof ChestMyAccountFragment);
        click(R.id.logout);
        // Logout clears the token at once, so no wait is needed before checking it.
        assertNull(token());
        assertEquals("Login", sideMenuLogin());

        click(R.id.menu_login);
        // A null second password leaves pass2 untouched, which is the login form rather than
        // sign-up.
        submit(user, "secret1", null);
        waitFor(() -> token() != null);
        assertEquals("My Account", sideMenuLogin());
    }

    @Test
    public void myAccountResetsThePasswordAndRestoresTheDeviceCredits() throws Exception {
        // A fixed serial ties the credits added below to this device; restore later moves them
        // into the account.
        ShadowBuild.setSerial("dev" + user);
        post(API, "data", "{\"function\":\"add\",\"serial\":\"dev" + user + "\",\"receipt\":\"d" + user + "\",\"nocredits\":\"7\"}");
        openChest();
        signUpFromChest(user, "secret1");
        click(R.id.rl_4);
        assertTrue(top() instanceof ChestMyAccountFragment);

        click(R.id.restore);                                            // asks for the phone-state permission first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // "Yes"
        step(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The app asks with request code 11, and the same code must be passed back in
        // onRequestPermissionsResult below.
        assertEquals(11, asked.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric records the permission request but never answers it, so the grant and the
        // result are delivered here by hand.
        activity.onRequestPermissionsResult(11, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "7 credits were transferred to your account.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, checkin().getJSONObject("user").getInt("credits"));

        // A new password comes with a new token, so the wait compares against the old one.
        String oldToken = token();
        click(R.id.reset);
        assertTrue(top() instanceof ChestResetPassFragment);
        type(R.id.pass, "secret2");
        type(R.id.pass2, "secret2");
        click(R.id.login);
        waitFor(() -> top() instanceof ChestMyAccountFragment && !oldToken.equals(token()));
        assertEquals("200", signin("secret2").getString("status_code"));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void unlockIsRefusedWithoutValidOrEnoughCreditsAndChargedOnce() throws Exception {
        openChest();
        signUpFromChest(user, "secret1");
        click(R.id.unlock);                                            // never bought: the app refuses
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your credits are no longer valid"));

        // 2 credits are fewer than the 3 that 4 games cost, so the server refuses the unlock.
        add(2, "r1" + user);
        reopenChest();
        click(R.id.unlock);
        confirm();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Not enough credits"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("costs 3 credits and you have 2"));
        assertEquals("2", text(R.id.no_credits_top));

        // 2 + 5 = 7 credits before the double-dialog check.
        add(5, "r2" + user);
        reopenChest();
        click(R.id.unlock);
        Dialog first = ShadowDialog.getLatestDialog();
        click(R.id.unlock);                                            // a second dialog before the first answer
        // The first dialog is confirmed here, and confirmUnlock confirms the second, latest one;
        // both together must charge only once.
        first.findViewById(R.id.btn_submit).performClick();
        confirmUnlock();
        assertEquals("4", text(R.id.no_credits_top));                  // 7 - 3, once
        assertEquals(4, checkin().getJSONObject("user").getInt("credits"));
    }

    @Test
    public void aKeptPurchaseIsSentOnResumeAndAddedOnce() throws Exception {
        openChest();
        signUpFromChest(user, "secret1");
        click(R.id.rl_3);                                              // no Play services: no buy screen
        assertFalse(top() instanceof ChestBuyScreen);
        // Without Play services a dialog shows instead of the buy screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        installPlayStore();
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.rl_3);
        waitFor(() -> top() instanceof ChestBuyScreen);
        pay((ChestBuyScreen) top(), "ixmeno.credits.5", "GPA." + user);
        waitFor(() -> top() instanceof ChestMenuFragment);
        // After paying, the order id is kept in the tt123 preferences under "transactions" until
        // the server has it.
        assertTrue(prefs("tt123").getString("transactions", "").contains("GPA." + user));

        controller.pause().resume();                                   // re-sent: the server has it already
        waitFor(() -> !prefs("tt123").getString("transactions", "").contains("GPA." + user));
        // a purchase whose add never reached the server (kept, then the app stopped)
        prefs("tt123").edit().putString("transactions", "[{\"creditsAwarded\":12,\"token\":\"" + token()
                + "\",\"orderId\":\"GPA.lost" + user + "\"}]").commit();
        // The injected entry carries 12 credits and the current token, and resume sends it.
        controller.pause().resume();
        waitFor(() -> !prefs("tt123").getString("transactions", "").contains("lost"));
        // A further resume must not add it again: 5 paid + 12 restored = 17.
        controller.pause().resume();
        step(1000);
        assertEquals(17, checkin().getJSONObject("user").getInt("credits"));
    }

    @Test
    public void loginAndSignUpMessages() throws Exception {
        openChest();
        signUpFromChest(user, "secret1");
        click(R.id.rl_4);
        click(R.id.logout);
        waitFor(() -> screen().contains("Not logged in"));

        click(R.id.rl_4);
        click(R.id.info_login);                                        // the login info page, closed by its OK
        assertTrue(screen().contains("If you have an account created on our other apps"));
        click(R.id.ok);
        assertTrue(top() instanceof ChestLoginSignupFragment);
        submit(user, "abc", null);                                     // too short: no request
        assertEquals("Username and Password must both be over 4 characters in lenght", ShadowToast.getTextOfLatestToast());
        submit(user, "wrong1", null);
        waitFor(() -> "Wrong password. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.footer);
        submit(user, "secret1", "secret2");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // The upper-case form of the same name is also refused, so names compare without case.
        submit(user.toUpperCase(), "secret1", "secret1");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("is already taken"));
        // A refused sign-up stores no token and stays on the form.
        assertNull(token());
        assertTrue(top() instanceof ChestLoginSignupFragment);
    }

    @Test
    public void goldTipsFiltersAndHistory() throws Exception {
        openChest();
        signUpFromChest(user, "secret1");
        List<String> all = goldTips();
        assertEquals(16, all.size() - headers(all));                   // 4 + 4 + 3 + 3 + 2 games
        int[] filters = {R.id.bt2, R.id.bt3, R.id.bt4};
        // Upper bounds just below 1.3 and 1.6 put an odd of exactly 1.3 or 1.6 only in the next
        // band up.
        float[][] bands = {{0f, 1.29999f}, {1.3f, 1.59999f}, {1.6f, 99f}};
        int shown = 0;
        for (int f = 0; f < 3; f++) {
            click(filters[f]);
            for (String r : rows()) {
                if (r.startsWith("#")) continue;
                // The odd sits between '@' and '|' in a game row from rows().
                float odd = Float.parseFloat(r.substring(r.indexOf('@') + 1, r.indexOf('|')));
                assertTrue(filters[f] + " " + r, odd >= bands[f][0] && odd <= bands[f][1]);
                shown++;
            }
        }
        // The three filters together show 16 games, the same count as the unfiltered list.
        assertEquals(16, shown);
        // bt1 brings back the full list, headers included.
        click(R.id.bt1);
        assertEquals(all, rows());

        activity.onBackPressed();
        step(0);
        click(R.id.rl_6);
        List<String> history = rows();
        // History must equal the full list from the second day's header onward.
        String secondDay = all.stream().filter(r -> r.startsWith("#")).skip(1).findFirst().get();
        assertEquals(all.subList(all.indexOf(secondDay), all.size()), history);   // all but the first day
    }

    // ---------------------------------------------------------------- helpers

    private void openChest() {
        start(true);
        click(R.id.rl_1);
        // loadingB false means the chest's own load has ended.
        waitFor(() -> top() instanceof ChestMenuFragment && !activity.loadingB);
    }

    private void reopenChest() {
        activity.onBackPressed();
        step(0);
        click(R.id.rl_1);
        // Also waits for the greeting, so the logged-in account data has loaded, not just the
        // fragment.
        waitFor(() -> top() instanceof ChestMenuFragment && !activity.loadingB && screen().contains("Hello"));
    }

    private void signUpFromChest(String name, String pass) {
        click(R.id.rl_4);
        // rl_4 opens the login form when logged out, and its footer switches it to sign-up.
        click(R.id.footer);
        submit(name, pass, pass);
        waitFor(() -> top() instanceof ChestMenuFragment && screen().contains("Hello " + name));
    }

    private void submit(String name, String pass, String pass2) {
        type(R.id.user, name);
        type(R.id.pass, pass);
        if (pass2 != null) type(R.id.pass2, pass2);
        click(R.id.login);
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
    }

    private void confirmUnlock() {
        confirm();
        // Waits for the unlocked text and the end of loading, so the balance read next is the
        // charged one.
        waitFor(() -> screen().contains("Chest unlocked") && !activity.loadingB);
    }

    private void pay(ChestBuyScreen buy, String product, String orderId) throws Exception {
        // The purchase JSON holds just product, order id and a purchase token.
        Purchase p = new Purchase("{\"productId\":\"" + product + "\",\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"t\"}", "sig");
        buy.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(p));
        step(0);
    }

    private static void installPlayStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        // Registers the Play Store package with Robolectric's package manager, which the app
        // checks before opening the buy screen.
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    private void add(int credits, String receipt) throws Exception {
        // Credits the account behind the stored token, so it needs a signed-up user.
        post(API, "data", "{\"function\":\"add\",\"token\":\"" + token() + "\",\"receipt\":\"" + receipt + "\",\"nocredits\":\"" + credits + "\"}");
    }

    private JSONObject checkin() throws Exception {
        // Reads the account as the server has it, independent of what the screen shows.
        return new JSONObject(post(API, "data", "{\"function\":\"checkin\",\"token\":\"" + token() + "\"}"));
    }

    private JSONObject signin(String pass) throws Exception {
        return new JSONObject(post(API, "data", "{\"function\":\"signin\",\"user\":\"" + user + "\",\"pass\":\"" + pass + "\"}"));
    }

    private String token() {
        // The app keeps the login token in the tt123 preferences, which hold the kept transactions
        // too.
        return prefs("tt123").getString("token", null);
    }

    private String sideMenuLogin() {
        return ((TextView) activity.findViewById(R.id.txt_login)).getText().toString();
    }

    private void type(int id, String s) {
        ((TextView) top().getView().findViewById(id)).setText(s);
    }

    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    private String screen() {
        return texts(top().getView());
    }

    private static String dayPlus(int days) {
        Calendar c = Calendar.getInstance();
        // Adds days to the device's current date for the validity label.
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
    }

    /** Opens gold tips from the chest and gives its rows. */
    private List<String> goldTips() {
        click(R.id.rl_2);
        assertTrue(top() instanceof ChestViewGames);
        return rows();
    }

    private static String row(List<String> rows, int game) {
        // Skips header rows, so game counts only games: 0 is the first game of the first day.
        return rows.stream().filter(r -> !r.startsWith("#")).skip(game).findFirst().get();
    }

    private static int headers(List<String> rows) {
        return (int) rows.stream().filter(r -> r.startsWith("#")).count();
    }

    /** The whole list of ChestViewGames: "#date" for a day, "title@odd|prediction" for a game. */
    private List<String> rows() {
        // HeaderListView wraps a plain ListView; its adapter is read directly.
        ListView list = ((HeaderListView) top().getView().findViewById(R.id.list)).getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Building each view with a null convertView gives every row, including ones that
            // would be off screen.
            View v = adapter.getView(i, null, list);
            TextView header = v.findViewById(R.id.txt);
            // Only header rows have R.id.txt; game rows with parent_game hidden are left out.
            if (header != null) out.add("#" + header.getText());
            else if (v.findViewById(R.id.parent_game).getVisibility() == View.VISIBLE)
                out.add(((TextView) v.findViewById(R.id.txt_teams)).getText() + "@"
                        + ((TextView) v.findViewById(R.id.txt_odd)).getText() + "|"
                        + ((TextView) v.findViewById(R.id.txt_prediction)).getText());
        }
        return out;
    }
}
