/*
 * Shows account actions for a signed-in user: changing the password, logging out, and restoring
 * credits tied to the device serial. Restoring is asynchronous: restoreCredits asks
 * DeviceCreditsHandler for the serial, and the outcome arrives as one of three EventBus events
 * handled on the main thread. When the serial is returned, it is sent to the server together with
 * the stored token, and the games menu is then told to refresh. Logout clears the token,
 * broadcasts refresh events and leaves the screen.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.events.AccountRefreshEvent;
import com.ixmeno.tipspro.app.storage.events.ChestMenuGamesRefreshEvent;
import com.ixmeno.tipspro.app.storage.events.serial.PermissionRequiredEvent;
import com.ixmeno.tipspro.app.storage.events.serial.SerialReturnedEvent;
import com.ixmeno.tipspro.app.storage.events.serial.SerialUnavailableEvent;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;
import com.ixmeno.tipspro.app.ui.staticpages.TextFragment;
import com.ixmeno.tipspro.app.utils.DeviceCreditsHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChestMyAccountFragment extends BaseChestFragment implements View.OnClickListener {
    View parent;
    TextView title;
    TextView bt1;
    TextView bt2;
    TextView restore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        rootView.setOnClickListener(this);
        parent = rootView.findViewById(R.id.parent);
        title = rootView.findViewById(R.id.title);
        bt1 = rootView.findViewById(R.id.reset);
        bt2 = rootView.findViewById(R.id.logout);
        restore = rootView.findViewById(R.id.restore);
        bt1.setOnClickListener(view -> resetPass());
        bt2.setOnClickListener(view -> logout());
        restore.setOnClickListener(view -> restoreCredits());

        rootView.findViewById(R.id.info_chest).setOnClickListener(view -> {
            showInfo();
        });

        return rootView;
    }

    /**
     * Opens a text page whose title and body come from string resources.
     */
    private void showInfo() {
        String txt = getString(R.string.text_info_restore);
        TextFragment f = new TextFragment();
        f.txt = txt;
        f.title = getString(R.string.restore_title);
        addFragmentWithTag(f, "menu_FRAGMENT_PP", getBaseActivity());
    }

    /**
     * Starts the serial lookup only; the result comes back through the onMessageEvent handlers
     * below.
     */
    private void restoreCredits() {
        DeviceCreditsHandler.getSerial(getActivity());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The serial needs a permission; "Yes" asks for it through DeviceCreditsHandler and "No" only
     * closes the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PermissionRequiredEvent argument) {
        showToast("serial permission required");

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        alertDialog.setMessage(getString(R.string.permission_explained));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes",
                (dialog, which) -> {
                    DeviceCreditsHandler.requestPermissions(getActivity());
                    dialog.dismiss();
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "No",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SerialReturnedEvent argument) {
        showLoading();
        SharedPreferences prefs = getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);

        DeviceCreditsHandler.doServerTransferRequest(getActivity(), argument.toString(), token, result -> {

            showToastRelease(result);
            hideLoading();
            EventBus.getDefault().post(new ChestMenuGamesRefreshEvent(null));

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SerialUnavailableEvent argument) {
        showToast("Serial is unavailable. You have no credits to transfer");
    }

    public void resetPass() {
        addFragmentWithTag(new ChestResetPassFragment(), "F_CHEST_RESET_PASS", getBaseActivity());
    }

    /**
     * Putting null for a key removes it from SharedPreferences, so later reads fall back to their
     * default, which is null in the reads shown; the refresh events and the back-stack pop follow.
     */
    public void logout() {

        getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE)
                .edit()
                .putString("token", null)
                .commit();

        EventBus.getDefault().post(new ChestMenuGamesRefreshEvent(null));
        EventBus.getDefault().post(new AccountRefreshEvent());

        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }
}
