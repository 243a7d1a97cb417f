/*
 * Runs the panorama settings menu as a two-level popup: a main list of preference keys, and
 * beneath it either a resolution picker or a generic list picker. menuState records which level is
 * current. A click on the main list either opens a sub-popup and switches to MENU_LIST, or
 * dismisses the popup and starts an action such as an activity or the camera switch. A setting
 * change in a sub-popup dismisses it and notifies the SettingsListener. setPreferenceGroup must
 * run before any popup is built, since it supplies both the group and the menu keys.
 */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import com.android.camera.app.HelpActivity;
import com.android.camera.ui.PopupView;
import com.android.camera.ui.ListPrefSettingPopup;
import com.android.camera.ui.MoreSettingPopup;
import com.android.camera.ui.PanoResolutionPopup;
import com.android.camera.ui.PopupListener;
import com.android.camera.ui.PreferenceClickListener;
import com.android.camera.ui.SettingChangedListener;
import com.android.camera.util.CameraUtil;
import com.neaststudios.procapture.full.R;

public class PanoramaMenuController implements PopupListener,
		SettingChangedListener, PreferenceClickListener {
	private static String TAG = "PanoramaMenu";

	/**
	 * menuState values: nothing built, main list current, sub-popup showing.
	 */
	private static final int MENU_NONE = 0;
	private static final int MENU_MAIN = 1;
	private static final int MENU_LIST = 2;

	private final int panoramaMode;

	private CameraActivity activity;
	private PreferenceGroup preferenceGroup;

	private PopupView settingPopup;

	private String[] menuKeys;
	private CameraUi uiController;
	private SettingsListener menuListener;
	private int menuState;

	public PanoramaMenuController(CameraActivity activity,
			CameraUi uiController, int panoramaMode) {
		this.uiController = uiController;
		this.activity = activity;
		this.panoramaMode = panoramaMode;
	}

	/**
	 * Set a list of {@link ListPreference} to be displayed.
	 * 
	 * @param preferences
	 *            The {@link ListPreference}s to be listed.
	 */
	public void setPreferenceGroup(PreferenceGroup preferences) {
		// Discards any existing popup and returns to MENU_NONE, so the next reopenPopup builds a
		// fresh main list from the new group.
		settingPopup = null;
		this.preferenceGroup = preferences;
		menuState = MENU_NONE;
		// Mode 3 gets the same list minus the camera-switch entry.
		if (panoramaMode != 3) {
			menuKeys = new String[] {
					"pref_max_pano_resolution_key",
					"pref_camera_switch_camera_key",
					"pref_camera_settings_key",
					"pref_camera_rate_key",
					"pref_camera_calibration_guide_key",
					"pref_camera_help_key"
			};
		} else {
			menuKeys = new String[] {
					"pref_max_pano_resolution_key",
					"pref_camera_settings_key",
					"pref_camera_rate_key",
					"pref_camera_calibration_guide_key",
					"pref_camera_help_key"
			};
		}
	}

	@Override
	public void onSettingChanged(ListPreference preference) {
		// Only a sub-popup is dismissed here; menuState stays MENU_LIST, so a later
		// showSettingPopup rebuilds the main list.
		if (settingPopup != null && menuState == MENU_LIST) {
			uiController.dismissSettingsPopup(true);
		}
		onPreferenceClosed(preference);
	}

	public void onPreferenceClosed(ListPreference preference) {
		if (menuListener != null) {
			menuListener.onSettingsChanged();
		}
	}

	protected void createSettingPopup() {
		// Inflated without a parent; each call builds a new popup rather than reusing the previous
		// one.
		MoreSettingPopup sp = (MoreSettingPopup) ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.more_setting_popup, null, false);
		sp.setPreferenceClickListener(this);
		sp.initialize(preferenceGroup, menuKeys);
		settingPopup = sp;
	}

	@Override
	public void showSettingPopup(boolean setUI) {
		// Acts only from MENU_LIST. With setUI false, the main popup is rebuilt and the state
		// reset without showing it.
		if (menuState == MENU_LIST) {
			createSettingPopup();
			menuState = MENU_MAIN;
			if (setUI) {
				uiController.showSettingsPopup(settingPopup);
			}
		}
	}

	@Override
	public void onPreferenceClicked(ListPreference pref) {
		// Clicks are honoured only while the main list is current.
		if (menuState == MENU_MAIN) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if ("pref_max_pano_resolution_key".equals(pref.getKey())) {
				PanoResolutionPopup pp = (PanoResolutionPopup) inflater
						.inflate(R.layout.pano_resolution_popup, null, false);
				pp.initialize(pref, activity.getResolutionInfo());
				pp.setSettingChangedListener(this);
				// The main popup is dismissed before the sub-popup replaces it in settingPopup and
				// is shown below.
				uiController.dismissSettingsPopup(true);
				settingPopup = pp;
			} else if ("pref_camera_switch_camera_key".equals(pref.getKey())) {
				uiController.dismissSettingsPopup(true);
				// menuListener is used without a null check, so setMenuListener must be called
				// before this entry can be clicked.
				menuListener.onCameraPickerClicked(-1);
				// Action entries return early and leave menuState at MENU_MAIN.
				return;
			} else if ("pref_camera_calibration_guide_key".equals(pref.getKey())) {
				uiController.dismissSettingsPopup(true);
				Intent intent = new Intent(activity, HelpActivity.class);
				intent.putExtra("extra_help_page", 6);
				activity.startActivity(intent);
				return;
			} else if ("pref_camera_help_key".equals(pref.getKey())) {
				uiController.dismissSettingsPopup(true);
				Intent intent = new Intent(activity, HelpActivity.class);
				int page;
				// The help page depends only on panoramaMode: 1, 2 and any other value each map to
				// a different page.
				if (panoramaMode == 1) {
					page = 3;
				} else if (panoramaMode == 2) {
					page = 4;
				} else {
					page = 5;
				}
				intent.putExtra("extra_help_page", page);
				activity.startActivity(intent);
				return;
			} else if ("pref_camera_settings_key".equals(pref.getKey())) {
				uiController.dismissSettingsPopup(true);
				Intent intent = new Intent(activity, SettingsActivity.class);
				activity.startActivity(intent);
				return;
			} else if ("pref_camera_rate_key".equals(pref.getKey())) {
				uiController.dismissSettingsPopup(true);
				CameraUtil.openRateApp(activity);
				return;
			} else {
				ListPrefSettingPopup lp = (ListPrefSettingPopup) inflater
						.inflate(R.layout.list_pref_setting_popup, null, false);
				lp.initialize(pref);
				lp.setSettingChangedListener(this);
				uiController.dismissSettingsPopup(true);
				settingPopup = lp;
			}
			uiController.showSettingsPopup(settingPopup);
			menuState = MENU_LIST;
		}
	}

	public void reopenPopup() {
		// An existing main popup that is still current is shown again as-is; otherwise a new one
		// is built first.
		if (settingPopup == null || menuState != MENU_MAIN) {
			createSettingPopup();
			menuState = MENU_MAIN;
		}
		uiController.showSettingsPopup(settingPopup);
	}

	public void setMenuListener(SettingsListener listener) {
		menuListener = listener;
	}

}
