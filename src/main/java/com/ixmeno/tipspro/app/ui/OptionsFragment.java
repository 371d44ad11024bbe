/*
 * Builds a settings screen with three persisted choices: match sort order, push notifications, and
 * personalized versus non-personalized ads. On activity creation each init method reads the stored
 * choice and restyles the matching pair of options: bold font for the active one, regular for the
 * other, plus a bullet or background swap. Click handlers then update the in-memory field, persist
 * the new value and restyle. The sort and notification values live in the "prefs245get"
 * preferences file, while the ad choice goes through GlobalSingleton under "npa". A sort change
 * also posts a SortMatchesChangeEvent on the default EventBus.
 */
package com.ixmeno.tipspro.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.ads.consent.ConsentStatus;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.events.SortMatchesChangeEvent;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.TTFaces;

import org.greenrobot.eventbus.EventBus;

public class OptionsFragment extends BaseFragment {

    // 1 = sort by trust, 2 = sort by hour
    public int currentSortType = 1;
    /**
     * Mirrors the stored "notifon" flag once initPushNotificationsOptions has run; the
     * enable/disable handlers use it to skip work when the choice is unchanged.
     */
    boolean hasNotificationsEnabled = true;
	
	@BindView(R.id.parent_2)
	View parent_2;
	
	@BindView(R.id.parent_1)
	View parent_1;
	
	@BindView(R.id.parent_ads_1)
	View parent_ads_1;
	
	@BindView(R.id.parent_ads_2)
	View parent_ads_2;

	@BindView(R.id.txt_content_ads)
	TextView txt_content_ads;

	@BindView(R.id.parent_ads_2_txt)
	TextView parent_ads_2_txt;

	@BindView(R.id.parent_ads_1_txt)
	TextView parent_ads_1_txt;

	@BindView(R.id.sort_hours_label)
	TextView sortHoursLabel;

	@BindView(R.id.sort_trust_label)
	TextView sortTrustLabel;

	@BindView(R.id.sort_hours_bullet)
	View sortHoursBullet;

	@BindView(R.id.sort_trust_bullet)
	View sortTrustBullet;

	@BindView(R.id.label_push_on)
	TextView label_push_on;

	@BindView(R.id.label_push_off)
	TextView label_push_off;

	@BindView(R.id.bullet_push_on)
	View bullet_push_on;

	@BindView(R.id.bullet_push_off)
	View bullet_push_off;

	/**
	 * Starts as PERSONALIZED but is always overwritten by initAdsOption from the stored "npa"
	 * value before any click can change it.
	 */
	ConsentStatus npa = ConsentStatus.PERSONALIZED;

	@Override
	public String getScreenName() {
		return "OptionsFragment";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false: the container only supplies layout params, and the fragment host
		// attaches the view itself.
		rootView = inflater.inflate(R.layout.fragment_options, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each init method restyles bound views, so binding must already be done when this runs.
		initSortGamesOption();


		initPushNotificationsOptions();

		initAdsOption();


	}

	/**
	 * Highlights parent_ads_1 (white background, bold label) for PERSONALIZED and parent_ads_2 for
	 * any other status, so the two rows are always styled opposite each other.
	 */
	private void updateNPA_UI(ConsentStatus npa) {
		if (npa == ConsentStatus.PERSONALIZED) {
			parent_ads_1.setBackgroundResource(R.drawable.round_white);
			parent_ads_2.setBackgroundResource(R.drawable.round_black);

			parent_ads_2_txt.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Regular.ttf"));
			parent_ads_1_txt.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Bold.ttf"));

		} else {

			parent_ads_2.setBackgroundResource(R.drawable.round_white);
			parent_ads_1.setBackgroundResource(R.drawable.round_black);

			parent_ads_1_txt.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Regular.ttf"));
			parent_ads_2_txt.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Bold.ttf"));

		}
	}


	private void initAdsOption() {

		// Passes "1" as the fallback, so with nothing stored the screen shows non-personalized ads
		// as selected.
		String npa_serv_value = GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), "1");

		// Only "1", compared ignoring case, means NON_PERSONALIZED; "0" or any other string falls
		// to PERSONALIZED.
		if ("1".equalsIgnoreCase(npa_serv_value)) {
			npa = ConsentStatus.NON_PERSONALIZED;
		} else {
			npa = ConsentStatus.PERSONALIZED;
		}

		updateNPA_UI(npa);

		// parent_1 selects personalized ads and parent_2 non-personalized; UI and stored value are
		// updated together so a later initAdsOption shows the same choice.
		parent_1.setOnClickListener(view -> {
			npa = ConsentStatus.PERSONALIZED;
			updateNPA_UI(npa);
			updateConsent(npa);

		});

		parent_2.setOnClickListener(view -> {
			npa = ConsentStatus.NON_PERSONALIZED;
			updateNPA_UI(npa);
			updateConsent(npa);
		});

	}

	/**
	 * Writes the inverse of the mapping in initAdsOption: NON_PERSONALIZED is stored as "1",
	 * anything else as "0".
	 */
	private void updateConsent(ConsentStatus status) {
		if (status == ConsentStatus.NON_PERSONALIZED) {
			GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());
		} else {
			GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());
		}
	}

	private void initPushNotificationsOptions() {

		SharedPreferences prefs = getActivity().getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install shows notifications as on.
		boolean notifsOn = prefs.getBoolean("notifon", true);

		hasNotificationsEnabled = notifsOn;

		if (notifsOn) {
			setInterfaceNotificationsOn();
		} else {
			setInterfaceNotificationsOff();
		}

	}

	private void setInterfaceNotificationsOff() {
		label_push_on.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Regular.ttf"));
		label_push_off.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Bold.ttf"));

		bullet_push_on.setVisibility(View.GONE);
		bullet_push_off.setVisibility(View.VISIBLE);
	}

	private void setInterfaceNotificationsOn() {
		label_push_off.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Regular.ttf"));
		label_push_on.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Bold.ttf"));

		bullet_push_off.setVisibility(View.GONE);
		bullet_push_on.setVisibility(View.VISIBLE);
	}


	@OnClick(R.id.sort_trust_parent)
	void selectSortTrust() {
		currentSortType = 1;
		saveSortType(currentSortType);
		refreshSort(currentSortType);

		// Posted after saveSortType; apply() updates the in-memory preferences at once, so a
		// subscriber reading "csorttennnis" on this event sees the new type.
		EventBus.getDefault().post(new SortMatchesChangeEvent());
	}

	@OnClick(R.id.sort_hours_parent)
	void selectSortHours() {
		currentSortType = 2;
		saveSortType(currentSortType);
		refreshSort(currentSortType);

		EventBus.getDefault().post(new SortMatchesChangeEvent());
	}

	@OnClick(R.id.parent_push_on)
	void enableNotifications() {

		// Guard keeps a repeated tap from subscribing to "football2" again and rewriting the
		// preference.
		if (hasNotificationsEnabled) return;

		// Subscription change comes before the preference write, and the flag and UI follow.
		FirebaseMessaging.getInstance().subscribeToTopic("football2");

		saveNotificationsEnabled(true);
		hasNotificationsEnabled = true;

		setInterfaceNotificationsOn();
	}

	@OnClick(R.id.parent_push_off)
	void disableNotifications() {
		if (!hasNotificationsEnabled) return;

		FirebaseMessaging.getInstance().unsubscribeFromTopic("football2");

		saveNotificationsEnabled(false);
		hasNotificationsEnabled = false;

		setInterfaceNotificationsOff();
	}

	@OnClick(R.id.save)
	void save() {
		// Values are already persisted on each click, so saving only leaves the screen.
		getActivity().onBackPressed();
	}

	private void saveNotificationsEnabled(boolean notifsOn) {
		SharedPreferences prefs = getActivity().getSharedPreferences("prefs245get", Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEd = prefs.edit();

		prefsEd.putBoolean("notifon", notifsOn);
		// commit() writes synchronously on the calling thread, unlike the apply() used for the
		// sort type.
		prefsEd.commit();
	}

	private void saveSortType(int currentSortType) {
		getBaseActivity().getSharedPreferences("prefs245get", Context.MODE_PRIVATE).edit().putInt("csorttennnis", currentSortType).apply();
	}

	private void initSortGamesOption() {
		// Defaults to 1 (trust) when nothing is stored.
		currentSortType = getBaseActivity().getSharedPreferences("prefs245get", Context.MODE_PRIVATE).getInt("csorttennnis", 1);
		refreshSort(currentSortType);
	}

	private void refreshSort(int currentSortType) {

		// Only 1 selects trust; 2 or any other value styles the hours option as active.
		if (currentSortType == 1) {

			sortHoursLabel.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Regular.ttf"));
			sortTrustLabel.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Bold.ttf"));

			sortHoursBullet.setVisibility(View.GONE);
			sortTrustBullet.setVisibility(View.VISIBLE);
		} else {
			sortTrustLabel.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Regular.ttf"));
			sortHoursLabel.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Helvetica CE Bold.ttf"));

			sortHoursBullet.setVisibility(View.VISIBLE);
			sortTrustBullet.setVisibility(View.GONE);
		}

	}

	@Override
	public String getStatusBarColor() {
		return "#005b4a";
	}
}
