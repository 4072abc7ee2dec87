/*
 * Shows the status of the user's devices, with two indicators: one for how recent the last push
 * was and one for online mode. reloadData sets both indicators, requests ctpStatusList and saves a
 * successful answer through KodakSession. loadData then reads the list back from KodakSession
 * rather than from the response, so after an error the screen shows the last saved statuses.
 * loadData also resets a per-device pop-up setting, hides the wait indicator once the list has
 * been laid out, and asks MainActivity to check for devices to update. An invalid-credentials
 * error hands control to MainActivity after one second.
 */
package com.vallenor.ctpcontrolmobile.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.base.BaseFragment;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.adapters.MyDevicesListAdapter;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.util.List;

public class MyDevicesFragment extends BaseFragment {

    private static final String TAG = "MyDevicesFragment";

    ListView listView;
    /**
     * Kept so that getNoDeviceTextView and getListView search only inside this fragment's own view
     * tree.
     */
    private LinearLayout mainView;

    MyDevicesListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mainView = new LinearLayout(mActivity);
        inflater.inflate(R.layout.fragment_my_devices, mainView, true);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setupActionBar(getString(R.string.menu_title_my_devices), true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.hideActionBarButton(R.id.toggle_lock_unlock);
        // Unlike the lock button, the refresh button is shown for this screen.
        mActivity.showActionBarButton(R.id.toolbar_refresh);
        Log.e(TAG, "MyDevicesFragment.onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "MyDevicesFragment.onPause()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "MyDevicesFragment.onPause()");
    }

    @Override
    public boolean enableAutomaticReload() {
        return true;
    }

    private boolean isOfflineToastShown = false;

    @Override
    public void reloadData(boolean forced) {
        // Returns before any view lookup when the fragment is not attached, since findViewById and
        // mActivity would have nothing to work on.
        if (!isAdded()) {
            return;
        }
        // Cleared on the UI thread in the success path and in the non-credential error path; in
        // the invalid-credentials branch it stays true.
        skipReloadData = true;
        final ImageView statusTcpip = (ImageView)findViewById(R.id.status_tcpip);
        ImageView statusPush = (ImageView)findViewById(R.id.status_push);

        long latestPushTime = App.getLatestPushTime(mActivity);
        // Integer division truncates. A push 899 seconds ago gives diffSec 899 and diffMin 14, so
        // the indicator is active; at 900 seconds diffMin is 15 and it turns inactive.
        long diffSec = (System.currentTimeMillis() - latestPushTime) / 1000L;   //diff in seconds
        long diffMin = diffSec/60L;
        statusPush.setBackgroundResource(diffMin < 15L ? R.drawable.cassette_active : R.drawable.cassette_not_active);
        // Set from App.isOfflineMode before the request; a successful answer below forces it to
        // active.
        statusTcpip.setBackgroundResource(App.isOfflineMode ? R.drawable.cassette_not_active : R.drawable.cassette_active);

        Log.e(TAG, "Ask for ctp list...");
        Log.d(TAG, "is MainActivity visible: " + MainActivity.isVisibleToUser);

        KodakApi.getInstance().ctpStatusList(mActivity, new KodakApi.CtpStatusListResponse() {
            @Override
            public void onSuccess(List<CTPStatusDetail> response) {
                // Saved before the UI runnable is posted, because loadData reads the list from
                // KodakSession, not from this response.
                KodakSession.saveCtpStatusList(mActivity, response);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        skipReloadData = false;
                        statusTcpip.setBackgroundResource(R.drawable.cassette_active);
                        isOfflineToastShown = false;
                        loadData();
                    }
                });
            }

            @Override
            public void onError(final ErrorCodes error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == ErrorCodes.InvalidCredentials) {
                            App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    ((MainActivity)mActivity).handleInvalidCredentials();
                                }
                            }, 1000);
                        } else {
                            // For errors other than invalid credentials, loadData still redraws
                            // from the last saved list, so the user sees cached statuses along
                            // with the error toast.
                            skipReloadData = false;
                            App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                            loadData();
                            // The retry runs only when isNormalReloadTimePass reports true, and
                            // then the timer is reset.
                            if (isNormalReloadTimePass()) {
                                Log.e(TAG, "Response error after pulling time");
                                reloadData(false);
                                resetTimer();
                            }
                        }
                    }
                });
            }
        });
    }

    void loadData() {
        try {
            // Leaves the views alone when another fragment is active, for example when a reload
            // finishes after the user has moved away.
            if (App.getActiveFragment() != MyDevicesFragment.this.getClass()) {
                return;
            }
            List<CTPStatusDetail> deviceEntityList = KodakSession.loadCTPStatusList(mActivity);
            if (deviceEntityList.isEmpty()) {
                try {
                    // Each visibility change has its own try block, so a missing tvEmpty view is
                    // logged and the list is still filled.
                    getNoDeviceTextView().setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e.getLocalizedMessage() != null) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            } else {
                try {
                    getNoDeviceTextView().setVisibility(View.GONE);
                } catch (Exception e) {
                    if (e.getLocalizedMessage() != null) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            // Clear any NotReportedPopUps
            for (CTPStatusDetail ctpStatusDetail : deviceEntityList) {
                // Runs for every listed serial on each load and writes an empty string as that
                // device's value.
                DeviceSettingsEntity.setPopUpsNotReportedForId(mActivity, ctpStatusDetail.getSerialNumber(), "");
            }

            adapter = new MyDevicesListAdapter(mActivity, deviceEntityList);
            listView = getListView();
            listView.setAdapter(adapter);
            // The listener removes itself on its first call, so hideWait runs once, after the list
            // next lays out with the new adapter. Each load adds a fresh listener.
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                listView.removeOnLayoutChangeListener(this);
                Log.d(TAG, "list got updated...");
                mActivity.hideWait();
                }
            });
            ((MainActivity)mActivity).checkDevicesToUpdate();
        } catch (Exception e) {
            if (e.getLocalizedMessage() != null) {
                Log.e("Kodak", e.getLocalizedMessage());
            }
            // The wait indicator is also closed on failure, so it is not left on screen when the
            // list could not be built.
            mActivity.hideWait();
            Log.e("Kodak", "hideWait - Exception while loading MyCtpS");
        }
    }

    /**
     * Returns null when mainView holds no tvEmpty view; loadData catches the resulting exception.
     */
    private TextView getNoDeviceTextView() {
        return (TextView) mainView.findViewById(R.id.tvEmpty);
    }

    /**
     * Searches mainView, so it depends on onCreateView having run first.
     */
    private ListView getListView() {
        return (ListView) mainView.findViewById(R.id.list);
    }
}
