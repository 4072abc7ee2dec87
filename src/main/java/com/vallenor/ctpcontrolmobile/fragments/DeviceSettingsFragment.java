/*
 * Edits the display name and mute setting of one CTP device, identified by the serial number of
 * the public entity field. The stored values are loaded into the form once the activity exists.
 * Each pause saves the form locally and then sends it to the server, so local storage is updated
 * even when the upload fails. When the server rejects the upload with InvalidCredentials, the user
 * sees a toast and the host activity's invalid-credentials handling runs a second later.
 */
package com.vallenor.ctpcontrolmobile.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.framework.base.BaseFragment;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;

public class DeviceSettingsFragment extends BaseFragment {

    private static final String TAG = "DeviceSettingsFragment";

    /**
     * Must be assigned before the fragment reaches onActivityCreated, because its serial number is
     * read there and in onPause without a null check.
     */
    public CTPStatusDetail entity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Locks the screen to portrait (sensor-driven) while this fragment builds its view.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        LinearLayout mainView = new LinearLayout(mActivity);
        inflater.inflate(R.layout.fragment_device_settings, mainView, true);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is the stored device name followed by the settings_page_title string.
        mActivity.setupActionBar(DeviceSettingsEntity.getNameById(mActivity, entity.getSerialNumber()) + getString(R.string.settings_page_title), true, true);

        // Populate the fields with the stored values.
        // Do this in OnActivityCreated() since the views are created by then,
        //    onViewCreated() is called just before this.
        getCtpNameInput().setText(DeviceSettingsEntity.getNameById(mActivity, entity.getSerialNumber()));
        getMuteSwitch().setChecked(DeviceSettingsEntity.getMuteForId(mActivity, entity.getSerialNumber()));
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.showMenuButtonIcon();

        // Store the now current values, then send them to the server.
        DeviceSettingsEntity.setNameForId(mActivity, entity.getSerialNumber(), getCtpNameInput().getText().toString());
        DeviceSettingsEntity.setMuteForId(mActivity, entity.getSerialNumber(), getMuteSwitch().isChecked());

        // The values sent are read again from the widgets, so they match what was just stored
        // locally.
        KodakApi.getInstance().sendCtpSettings(mActivity, entity.getSerialNumber(), getMuteSwitch().isChecked(),
                getCtpNameInput().getText().toString(), new KodakApi.BaseCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "CTP settings sent to server");
                    }

                    @Override
                    public void onError(final ErrorCodes error) {
                        Log.e(TAG, "Error sending CTP settings to server: " + ErrorCodes.getErrorDescription(error));

                        // Only InvalidCredentials produces a visible reaction; every other error
                        // is only logged.
                        if (error == ErrorCodes.InvalidCredentials) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                                    // The Handler is created inside runOnUiThread, so it posts to
                                    // the main looper. The one-second delay lets the toast appear
                                    // before handleInvalidCredentials runs, which requires the
                                    // host to be a MainActivity.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((MainActivity)mActivity).handleInvalidCredentials();
                                        }
                                    }, 1000);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.showBackButtonIcon();
    }

    /**
     * Looks the view up again on each call, so it only works while the fragment's view exists.
     */
    private EditText getCtpNameInput() { return (EditText)findViewById(R.id.edit_device_name); }

    private Switch getMuteSwitch() { return (Switch) findViewById(R.id.switch_mute); }
}
