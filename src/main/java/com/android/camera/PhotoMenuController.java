/*
 * Drives the photo settings popups through menuState: 0 after initialize, 1 once the entry list is
 * built, and 2 after an entry opened its own popup. Clicking an entry in state 1 either opens a
 * timer or list popup and moves to 2, or directly launches the camera picker, help, the settings
 * screen or the rating page. showSettingPopup rebuilds the list only from state 2, and
 * showMoreSettings rebuilds unless a list is already current. popupHost displays each popup and
 * records that the menu is open.
 */
package com.android.camera;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.android.camera.app.HelpActivity;
import com.android.camera.ui.CountdownTimerPopup;
import com.android.camera.ui.ListPrefSettingPopup;
import com.android.camera.ui.MoreSettingPopup;
import com.android.camera.ui.PopupListener;
import com.android.camera.ui.PopupView;
import com.android.camera.ui.PreferenceClickListener;
import com.android.camera.ui.SettingChangedListener;
import com.android.camera.ui.SettingsGroup;
import com.android.camera.util.CameraUtil;
import com.neaststudios.procapture.full.R;

public class PhotoMenuController extends MenuControllerBase implements SettingChangedListener, PreferenceClickListener, PopupListener {
   private static String TAG = "PhotoMenu";
   private PopupHost popupHost;
   private final String offValue;
   private CameraActivity activity;
   private PopupView popup;
   /**
    * Each method below acts only in particular states. Example: onPreferenceClicked ignores clicks
    * unless the state is 1.
    */
   private int menuState;
   private ListPreference timerPref;
   private ListPreference timerSoundPref;
   private String[] popupKeys;

   public PhotoMenuController(CameraActivity activity, PopupHost popupHost, SettingsGroup settings) {
      super(activity, settings);
      this.popupHost = popupHost;
      this.offValue = activity.getString(R.string.setting_off_value);
      this.activity = activity;
   }

   @Override
   public void initialize(PreferenceGroup prefGroup) {
      super.initialize(prefGroup);
      // Resets popup and state, so calling initialize again discards any popup built before.
      this.popup = null;
      this.menuState = 0;
      // Keys handed to the entry list. Timer, switch-camera, settings, rate and help are handled
      // by name in onPreferenceClicked, and the burst key falls through to a generic list popup.
      this.popupKeys = new String[]{"pref_camera_burst_key", "pref_camera_timer_key", "pref_camera_switch_camera_key", "pref_camera_settings_key", "pref_camera_rate_key", "pref_camera_help_key"};
      // Both timer preferences are looked up once here so the countdown popup can bind them later.
      this.timerPref = prefGroup.findPreference("pref_camera_timer_key");
      this.timerSoundPref = prefGroup.findPreference("pref_camera_timer_sound_key");
   }

   @Override
   public void onSettingChanged(ListPreference pref) {
      // While a sub-popup is open (state 2), a setting change first tells the host the menu is
      // still open, then the base class handles the change.
      if(this.popup != null && this.menuState == 2) {
         this.popupHost.setMenuOpen(true);
      }

      super.handleSettingChanged(pref);
   }

   protected void buildMorePopup() {
      // Each call inflates a fresh list popup with no parent and replaces any popup held before.
      LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
      MoreSettingPopup p = (MoreSettingPopup)inflater.inflate(R.layout.more_setting_popup, null, false);
      p.setPreferenceClickListener(this);
      p.initialize(this.preferenceGroup, this.popupKeys);
      this.popup = p;
   }

   @Override
   public void showSettingPopup(boolean openMenu) {
      // Only from state 2 does this rebuild the entry list and return to state 1. With openMenu
      // false the list is rebuilt but not shown. States 0 and 1 do nothing.
      if(this.menuState == 2) {
         this.buildMorePopup();
         this.menuState = 1;
         if(openMenu) {
            this.popupHost.showPopup(this.popup);
         }
      }

   }

   @Override
   public void onPreferenceClicked(ListPreference pref) {
      // Clicks count only while the entry list is current. They are ignored in states 0 and 2.
      if(this.menuState == 1) {
         LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
         // The timer entry gets a countdown popup bound to both timer preferences, with this
         // object notified of changes.
         if("pref_camera_timer_key".equals(pref.getKey())) {
            CountdownTimerPopup timerPopup = (CountdownTimerPopup)inflater.inflate(R.layout.countdown_setting_popup, null, false);
            timerPopup.init(this.timerPref, this.timerSoundPref);
            timerPopup.setSettingChangedListener(this);
            this.popupHost.setMenuOpen(true);
            this.popup = timerPopup;
         } else {
            // Switch-camera, help, settings and rate act at once and return early. They leave
            // menuState at 1 and show no popup.
            if("pref_camera_switch_camera_key".equals(pref.getKey())) {
               this.popupHost.setMenuOpen(true);
               this.listener.onCameraPickerClicked(-1);
               return;
            }

            if("pref_camera_help_key".equals(pref.getKey())) {
               this.popupHost.setMenuOpen(true);
               Intent intent1 = new Intent(this.activity, HelpActivity.class);
               intent1.putExtra("extra_help_page", 1);
               this.activity.startActivity(intent1);
               return;
            }

            if("pref_camera_settings_key".equals(pref.getKey())) {
               this.popupHost.setMenuOpen(true);
               Intent intent2 = new Intent(this.activity, SettingsActivity.class);
               this.activity.startActivity(intent2);
               return;
            }

            if("pref_camera_rate_key".equals(pref.getKey())) {
               this.popupHost.setMenuOpen(true);
               // The rate-prompt flag is cleared with apply, which writes asynchronously, before
               // the rating page opens.
               PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("pref_rate_prompt_show_key", false).apply();
               CameraUtil.openRateApp(this.activity);
               return;
            }

            // Any other key, burst included, gets a generic list popup for that preference. This
            // local variable hides the field until it is assigned below.
            ListPrefSettingPopup popup = (ListPrefSettingPopup)inflater.inflate(R.layout.list_pref_setting_popup, null, false);
            popup.initialize(pref);
            popup.setSettingChangedListener(this);
            this.popupHost.setMenuOpen(true);
            this.popup = popup;
         }

         // Reached only from the timer and generic branches. Showing the sub-popup moves to state
         // 2, which later lets showSettingPopup return to the list.
         this.popupHost.showPopup(this.popup);
         this.menuState = 2;
      }

   }

   public void showMoreSettings() {
      // Rebuilds unless a list popup is already current in state 1, then shows whichever popup is
      // held, so repeated calls reuse one list.
      if(this.popup == null || this.menuState != 1) {
         this.buildMorePopup();
         this.menuState = 1;
      }

      this.popupHost.showPopup(this.popup);
   }
}
