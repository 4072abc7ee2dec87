/*
 * Settings screen built from R.xml.preferences, covering app language, notification mode, an
 * on/off switch for a time window, and the window's start and end times. initPrefs loads one
 * PreferencesEntity in onCreate, copies its values into the preferences, and attaches listeners
 * that write each change back to that entity and save it. A language change is applied through
 * LanguageHelper and MainActivity is restarted. The start and end times are edited in a dialog
 * with MyTimePicker. Each change updates the entity in memory, and the entity is saved when the
 * dialog is cancelled.
 */
package com.vallenor.ctpcontrolmobile.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.framework.base.BaseFragmentActivity;
import com.framework.helpers.LanguageHelper;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.MyTimePicker;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.LanguageEnum;

/**
 * Settings Fragment: Data for setup
 */

public class PreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "PreferencesFragment";

    /**
     * The single in-memory copy that all listeners and the time dialog share; picker edits stay
     * here until a save call writes them out.
     */
    PreferencesEntity preferencesEntity;
    boolean mListStyled = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.e(TAG, "PreferencesFragment onCreate");
        // The XML is added in onCreate and initPrefs runs right after it, so every findPreference
        // key below already exists. onCreatePreferences does nothing.
        addPreferencesFromResource(R.xml.preferences);
        initPrefs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same portrait lock as the other screens, set before the default preference view is
        // created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseFragmentActivity) getActivity()).setupActionBar(getString(R.string.menu_title_preferences), true, true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) { }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so onSharedPreferenceChanged is only called
        // while the screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        ((BaseFragmentActivity) getActivity()).showBackButtonIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        ((BaseFragmentActivity) getActivity()).showMenuButtonIcon();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) { }

    private void initPrefs(){

        preferencesEntity = PreferencesEntity.load(App.getContext());

        // Lang
        final ListPreference langListPref = (ListPreference)findPreference("settings_language");
        // Shows the stored language as the selected entry and as the summary before the user
        // changes anything.
        setListPreferenceValue(langListPref, preferencesEntity.getAppLanguage().getLangCode());
        langListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String appLanguageValue = (String) newValue;
                // Returning false stops the preference from saving newValue itself; the value is
                // set through setListPreferenceValue and stored through the entity instead.
                preferencesEntity.setAppLanguage(LanguageEnum.getLanguageEnum(appLanguageValue));
                setListPreferenceValue(langListPref, appLanguageValue);
                preferencesEntity.save(App.getContext());
                // The language change is applied and then the activity is restarted so its screens
                // are rebuilt.
                LanguageHelper.change(getContext(), appLanguageValue);
                ((MainActivity)getActivity()).restartActivity();
                return false;
            }
        });

        // Notification mode
        final ListPreference notificationModeListPref = (ListPreference)findPreference("settings_notification_type");
        setListPreferenceValue(notificationModeListPref,preferencesEntity.getNotificationMode());
        notificationModeListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same pattern as the language preference: the entity is updated and saved, then
                // false keeps the preference from saving the value itself.
                preferencesEntity.setNotificationMode((String) newValue);
                setListPreferenceValue(notificationModeListPref,preferencesEntity.getNotificationMode());
                preferencesEntity.save(App.getContext());
                return false;
            }
        });

        // Time
        final Preference settingTimeEnabled = (Preference)findPreference("setting_time_enabled");
        settingTimeEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue){
                // Here the listener returns true, so the switch keeps its own checked state, and
                // the entity also records and saves the value.
                Boolean timeEnabled = (Boolean) newValue;
                preferencesEntity.setTimeEnabled(timeEnabled);
                preferencesEntity.save(App.getContext());
                // Toggle others
                setShowTime(timeEnabled);
                return true;
            }
        });
        // Sets the starting visibility of the two time rows from the saved switch value, not from
        // the XML defaults.
        setShowTime(preferencesEntity.getTimeEnabled());

        // From time
        final Preference settingsFromTime = (Preference)findPreference("settings_from_time");
        // Zero-padded 24-hour summary; for example, fromHour 7 and fromMin 5 show as 07:05.
        settingsFromTime.setSummary(String.format("%02d:%02d", preferencesEntity.fromHour, preferencesEntity.fromMin));
        settingsFromTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // true makes setTime read and write the start fields; the end-time row passes
                // false.
                setTime(settingsFromTime, true);
                return true;
            }
        });

        // Till time
        final Preference settingsTillTime = (Preference)findPreference("settings_till_time");
        settingsTillTime.setSummary(String.format("%02d:%02d", preferencesEntity.tillHour, preferencesEntity.tillMin));
        settingsTillTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                setTime(settingsTillTime, false);
                return true;
            }
        });

        ((MainActivity)getActivity()).hideWait();
    }

    /**
     * Opens a title-less dialog centred on screen, with the picker preset from the start or end
     * fields. Each picker change updates the row summary and the entity at once. The entity is
     * saved only from the cancel listener; because the dialog is cancelable, back or an outside
     * tap triggers that save.
     */
    private void setTime(final Preference preference, final boolean isFromTime){
        Dialog d = new Dialog(getActivity());
        d.getWindow().setGravity(Gravity.CENTER);
        d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.fragment_time_picker);

        final MyTimePicker picker = (MyTimePicker)d.findViewById(R.id.time_picker);
        // In 24-hour mode hrs ranges from 0 to 23, matching the %02d:%02d summary format.
        picker.setIs24HourView(true);
        picker.setCurrentHour(isFromTime ? preferencesEntity.fromHour : preferencesEntity.tillHour);
        picker.setCurrentMinute(isFromTime ? preferencesEntity.fromMin : preferencesEntity.tillMin);
        picker.setOnTimeChangedListener(new MyTimePicker. OnTimeChangedListener() {
            @Override
            public void onTimeChanged(MyTimePicker view, int hrs, int mins) {
                // For example, hrs 9 and mins 30 give the summary 09:30 while the dialog is still
                // open.
                preference.setSummary(String.format("%02d:%02d", hrs, mins));
                if (isFromTime) {
                    preferencesEntity.fromHour = hrs;
                    preferencesEntity.fromMin = mins;
                } else {
                    preferencesEntity.tillHour = hrs;
                    preferencesEntity.tillMin = mins;
                }
            }
        });
        d.setCancelable(true);
        d.show();
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                preferencesEntity.save(App.getContext());
            }
        });
    }

    private void setShowTime(Boolean showTime){
        // Toggle others
        Preference settingsFromTime = (Preference)findPreference("settings_from_time");
        Preference settingsTillTime = (Preference)findPreference("settings_till_time");
        // Both time rows are hidden whenever the time window is switched off.
        settingsFromTime.setVisible(showTime);
        settingsTillTime.setVisible(showTime);
    }

    private ListPreference setListPreferenceValue(ListPreference listPreference, String value) {
        // findIndexOfValue returns -1 for a value that is not among the entry values.
        int selectedIndex = listPreference.findIndexOfValue(value);
        if (selectedIndex < 0) {
            // An unknown value leaves the preference unchanged and only recomputes the index of
            // its current value for the summary.
            selectedIndex = listPreference.findIndexOfValue(listPreference.getValue());
        } else {
            listPreference.setValue((String) listPreference.getEntryValues()[selectedIndex]);
        }
        // The summary shows the readable entry at the same index as the selected entry value.
        listPreference.setSummary(listPreference.getEntries()[selectedIndex]);
        return listPreference;
    }
}
