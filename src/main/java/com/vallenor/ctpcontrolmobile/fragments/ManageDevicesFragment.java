/*
 * Shows the devices the server lists for this account and lets the user add or remove each one.
 * reloadData asks KodakApi.ctpList for the list, stores the answer in deviceEntityList and calls
 * loadData, which rebuilds the list adapter on the UI thread. Each row's button calls removeCtp
 * when the device reports connected and addCtp otherwise. After a successful add or remove,
 * reloadListAfterAddRemove refreshes the stored capability list and then calls reloadData, so the
 * screen is always redrawn from a fresh server list.
 */
package com.vallenor.ctpcontrolmobile.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.framework.base.BaseFragment;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.adapters.DevicesListAdapter;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.modelsNew.CTP;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPCapabilities;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;

import java.util.List;

public class ManageDevicesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the screen to portrait, following the sensor between normal and upside-down
        // portrait, before any view is built.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The layout is inflated into a new LinearLayout wrapper with attachToRoot true, so the
        // wrapper, not the layout's own root, is the fragment view.
        LinearLayout mainView = new LinearLayout(mActivity);
        inflater.inflate(R.layout.fragment_manage_devices, mainView, true);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setupActionBar(getString(R.string.menu_title_manage_devices), true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This screen has no use for the lock/unlock toolbar button, so it is hidden each time the
        // fragment comes back to the front.
        mActivity.hideActionBarButton(R.id.toggle_lock_unlock);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean enableAutomaticReload() {
        return true;
    }

    ListView listView;
    /**
     * Holds the latest list from ctpList and stays null until the first successful answer;
     * loadData's runnable reads it.
     */
    List<CTP> deviceEntityList;
    DevicesListAdapter adapter;

    @Override
    public void reloadData(boolean forced) {
        // Set before the request and cleared in both callbacks, so it is true only while a ctpList
        // request is pending.
        skipReloadData = true;
        KodakApi.getInstance().ctpList(mActivity, new KodakApi.CtpListResponse() {
            @Override
            public void onSuccess(List<CTP> deviceEntityList) {
                skipReloadData = false;
                // The wait indicator shown by a row click is closed here or in onError, because
                // every add or remove ends in a reloadData call.
                mActivity.hideWait();
                // The field must be assigned before loadData runs, because the posted runnable
                // reads it instead of taking a parameter.
                ManageDevicesFragment.this.deviceEntityList = deviceEntityList;
                loadData();
            }

            @Override
            public void onError(ErrorCodes error) {
                Log.e("Kodak", ErrorCodes.getErrorDescription(error));
                skipReloadData = false;
                mActivity.hideWait();
                // A failed request is retried at once only when isNormalReloadTimePass reports
                // true; the timer is then reset. Otherwise no retry starts here.
                if (isNormalReloadTimePass()) {
                    reloadData(false);
                    resetTimer();
                }
                App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                // The Handler is created inside the UI-thread runnable, so it posts to the main
                // looper; handleInvalidCredentials runs about 1000 ms later, after the toast above
                // has appeared.
                if (error == ErrorCodes.InvalidCredentials) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    ((MainActivity) mActivity).handleInvalidCredentials();
                                }
                            }, 1000);
                        }
                    });
                }
            }
        });
    }

    void loadData() {
        try {
            // A late network answer is dropped when another fragment has become the active one, so
            // it never touches views from a different screen.
            if (App.getActiveFragment() != ManageDevicesFragment.this.getClass()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The empty-list text is shown only when the server returned no devices;
                    // otherwise it is hidden so it does not overlap the list.
                    if (deviceEntityList.isEmpty()) {
                        mActivity.findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
                    } else {
                        mActivity.findViewById(R.id.tvEmpty).setVisibility(View.GONE);
                    }
                    // A new adapter is built on every load, so its listener always acts on the CTP
                    // objects from the most recent server list.
                    adapter = new DevicesListAdapter(mActivity, deviceEntityList, new DevicesListAdapter.AddRemoveRowListener() {
                        @Override
                        public void onConnectBtnClicked(final CTP deviceEntity) {
                            mActivity.showWait();
                            // The current connection state picks the action: a connected device is
                            // removed and any other is added, both by serial number.
                            if (deviceEntity.isConnected()){
                                KodakApi.getInstance().removeCtp(mActivity, deviceEntity.getSerialNumber(), new KodakApi.AddCtpCallback() {
                                    @Override
                                    public void onSuccess(CTPCapabilities capabilities) {
                                        reloadListAfterAddRemove();
                                    }

                                    @Override
                                    public void onError(ErrorCodes error) {
                                        Log.e("Kodak", ErrorCodes.getErrorDescription(error));
                                        App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                                        mActivity.hideWait();
                                    }
                                });
                            }else{
                                KodakApi.getInstance().addCtp(mActivity, deviceEntity.getSerialNumber(), new KodakApi.AddCtpCallback() {
                                    @Override
                                    public void onSuccess(CTPCapabilities capabilities) {
                                        reloadListAfterAddRemove();
                                    }

                                    @Override
                                    public void onError(ErrorCodes error) {
                                        Log.e("Kodak", ErrorCodes.getErrorDescription(error));
                                        App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                                        mActivity.hideWait();
                                    }
                                });
                            }
                        }
                    });
                    // The ListView is looked up again on each load and given the new adapter,
                    // replacing the previous one.
                    listView = (ListView) findViewById(R.id.list);
                    listView.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            // Only exceptions that carry a message are logged; the rest are dropped silently.
            if (e.getLocalizedMessage() != null){
                Log.e("Kodak", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Both branches end in reloadData, so the list is refetched and the wait indicator is closed
     * even when the capability refresh fails. A successful refresh is first stored through
     * CTPCapabilities.updateList.
     */
    private void reloadListAfterAddRemove() {
        KodakApi.getInstance().getUserCapabilityList(mActivity, new KodakApi.CapabilityListResponse() {
            @Override
            public void onSuccess(List<CTPCapabilities> capabilityList) {
                CTPCapabilities.updateList(mActivity, capabilityList);
                reloadData(false);
            }

            @Override
            public void onError(ErrorCodes error) {
                Log.e("Kodak", ErrorCodes.getErrorDescription(error));
                App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                reloadData(false);
            }
        });
    }

}
