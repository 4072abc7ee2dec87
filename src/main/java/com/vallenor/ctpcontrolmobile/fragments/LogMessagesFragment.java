/*
 * Lists the log messages of one CTP device, chosen by the public deviceId field. onActivityCreated
 * sets the title and attaches a MessageListAdapter backed by messageList. reloadData then fetches
 * the messages from the server API singleton and replaces the list contents in place on the UI
 * thread. The wait indicator is hidden after the list's next layout, or straight away on an error.
 * An InvalidCredentials error shows a toast and, a second later, starts the host activity's
 * invalid-credentials handling.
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
import com.vallenor.ctpcontrolmobile.adapters.MessageListAdapter;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.Message;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the log messages of a CTP device.
 */

public class LogMessagesFragment extends BaseFragment {

    private static final String TAG = "LogMessagesFragment";

    private LinearLayout mainView;
    /**
     * The adapter holds this same list object, so reloads clear and refill it rather than
     * replacing the reference.
     */
    private List<Message> messageList = new ArrayList<>();
    private MessageListAdapter adapter;

    @Override
    public boolean enableAutomaticReload() {
        // Returns true, which enables automatic reloading for this fragment.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mainView = new LinearLayout(mActivity);
        inflater.inflate(R.layout.fragment_messages, mainView, true);
        return mainView;
    }

    /**
     * Must be set before onActivityCreated and before any reload, since both the title and the
     * server request use it.
     */
    public String deviceId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setupActionBar(getString(R.string.messages_page_title) + DeviceSettingsEntity.getNameById(mActivity, deviceId), true, true);
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.showBackButtonIcon();
        mActivity.hideActionBarButton(R.id.toggle_lock_unlock);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.showMenuButtonIcon();
    }

    @Override
    public void reloadData(boolean showWaitPopup) {
        // Skips the request unless this fragment is the active one and still attached, so a reload
        // never updates a screen that is not showing.
        if (App.getActiveFragment() == this.getClass() && isAdded()) {

            KodakApi.getInstance().ctpMessageList(getContext(), deviceId, new KodakApi.CtpMessagesListResponse() {
                @Override
                public void onSuccess(final List<Message> messages) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears and refills the list in place, so the adapter sees the new
                            // messages when notifyDataSetChanged runs.
                            messageList.clear();
                            messageList.addAll(messages);
                            // This is a one-shot listener: it removes itself on the first layout
                            // change, so the wait indicator is hidden once, after the refreshed
                            // list has been laid out.
                            getListView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    getListView().removeOnLayoutChangeListener(this);
                                    Log.d(TAG, "Message list updated...");
                                    mActivity.hideWait();
                                }
                            });
                            adapter.notifyDataSetChanged();
                            // The empty placeholder shows for an empty list and hides again when a
                            // later reload returns messages.
                            View empty = mActivity.findViewById(R.id.tvEmpty);
                            empty.setVisibility(messageList.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });

                }

                @Override
                public void onError(final ErrorCodes error) {
                    Log.e(TAG, "Error getting messages: " + ErrorCodes.getErrorDescription(error));
                    // The wait indicator is hidden on every error, because the layout listener
                    // that normally hides it is never registered on this path.
                    mActivity.hideWait();

                    if (error == ErrorCodes.InvalidCredentials) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                                // The Handler is created on the UI thread. The one-second delay
                                // lets the toast show before handleInvalidCredentials runs on the
                                // MainActivity host.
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
    }

    private void initListView() {
        // Creating the adapter is posted to the UI thread, so it binds the shared messageList to
        // the ListView when that thread runs it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new MessageListAdapter(mActivity, messageList, false);
                getListView().setAdapter(adapter);
            }
        });
    }

    /**
     * Looks the ListView up inside mainView on each call, so it needs onCreateView to have run
     * first.
     */
    private ListView getListView() {
        return (ListView) mainView.findViewById(R.id.list);
    }
}
