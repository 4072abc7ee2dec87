/*
 * Shows a live dashboard for one device, identified by the serial number in entity: its status,
 * queue lock, processor, paper bin, environment readings, active cassette, job queue counters and
 * recent messages. The caller sets entity before the fragment is shown. onViewCreated draws it at
 * once, and onActivityCreated builds the message list and then calls reloadData, which sends a
 * status request and a message request back to back. A successful status replaces entity, derives
 * dashboardAnimation from it and calls loadData, which loads stored capabilities and runs the
 * setup methods in a fixed order on the UI thread. entity, deviceCapabilityEntity and
 * dashboardAnimation are the shared state every setup method reads, and taps on the job, cassette
 * and message areas push other fragments.
 */
package com.vallenor.ctpcontrolmobile.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.base.BaseFragment;
import com.framework.helpers.GifHelper;
import com.framework.helpers.LanguageHelper;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.adapters.MessageListAdapter;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPCapabilities;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPMedia;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.modelsNew.DashboardAnimation;
import com.vallenor.ctpcontrolmobile.modelsNew.Message;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseFragment, which supplies mActivity, findViewById, skipReloadData and the reloadData
 * and enableAutomaticReload hooks overridden here.
 */
public class DashboardFragment extends BaseFragment {

    private static final String TAG = "DashboardFragment";

    /**
     * Wrapper created in onCreateView that holds the inflated dashboard layout. The getters at the
     * end of the class search inside it, so they only work after onCreateView has run.
     */
    private LinearLayout mainView;

    /**
     * Backing list handed to the adapter in initMessagesListView. The message callback clears and
     * refills this same instance, so it must never be reassigned; otherwise the adapter would keep
     * showing the old list.
     */
    private List<Message> messageList = new ArrayList<Message>();
    /**
     * Built in initMessagesListView. The message success callback calls notifyDataSetChanged on
     * it, which relies on onActivityCreated creating it before reloadData sends its requests.
     */
    public MessageListAdapter adapter;

    /**
     * Status of the device being shown. The caller must assign it before the fragment is attached,
     * because onActivityCreated and reloadData read its serial number with no null check. Each
     * successful status response replaces it.
     */
    public CTPStatusDetail entity;
    /**
     * Capabilities read from storage by serial number in loadData. A null value hides the
     * temperature, humidity, air pressure, paper bin and processor views, but leaves the job
     * buttons visible and can leave the cassette section visible.
     */
    CTPCapabilities deviceCapabilityEntity;

    /**
     * Tells the setup methods which images should play an animation. It is replaced by
     * entity.analyze after each successful status, so the first draw from onViewCreated uses this
     * initial instance.
     */
    private DashboardAnimation dashboardAnimation = new DashboardAnimation();

    /**
     * True while the Working animation is on the status image. setupDeviceStatus uses it to avoid
     * clearing or restarting that animation on a reload. onResume resets it, so the animation
     * starts again when the fragment returns.
     */
    private boolean isWorkingAnimating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved app language before any view is inflated, so strings fetched later
        // through getString resolve in that language.
        String language = PreferencesEntity.load(App.getContext()).getAppLanguage().getLangCode();
        LanguageHelper.change(App.getContext(), language);
    }

    @Override
    public boolean enableAutomaticReload() {
        // Returning true opts this fragment into BaseFragment's automatic reload.
        return true;
    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "Dashboard onCreateView");
        // Keeps the screen in portrait (either way up, following the sensor) while the dashboard
        // is shown.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mActivity.hideActionBarButton(R.id.toggle_lock_unlock);

        // The layout is inflated into a new LinearLayout rather than returned directly, so
        // mainView is the root that every later lookup searches.
        mainView = new LinearLayout(mActivity);

        inflater.inflate(R.layout.fragment_dashboard, mainView, true);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Draws whatever entity the caller supplied before any network result arrives. The adapter
        // does not exist yet at this point, which is fine because loadData never touches it.
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Titles the action bar with the stored name for this serial number, which is why entity
        // must already be set here.
        mActivity.setupActionBar(DeviceSettingsEntity.getNameById(mActivity, entity.getSerialNumber()), true, true);
        mActivity.hideActionBarButton(R.id.toggle_lock_unlock);
        // The adapter must exist before reloadData runs, because the message callback notifies it.
        this.initMessagesListView();
        reloadData(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.showBackButtonIcon();
        mActivity.hideActionBarButton(R.id.toggle_lock_unlock);
        mActivity.showActionBarButton(R.id.toolbar_refresh);

        // Reset so that the next setupDeviceStatus clears the status image and starts the Working
        // animation again if that status is still reported.
        isWorkingAnimating = false;

        // The wait indicator shown here is hidden by loadData's UI runnable, by loadData's
        // exception path, or by either status callback.
        mActivity.showWait();

        if(entity != null && entity.getSerialNumber() != null) {
            Log.getStackTraceString(new Exception());
            // Records in the session which device the dashboard shows. onPause resets it to an
            // empty string when the dashboard leaves the screen.
            KodakSession.setDashboardCtpSerialNumber(entity.getSerialNumber());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.showMenuButtonIcon();
        KodakSession.setDashboardCtpSerialNumber("");
    }

    @Override
    public void reloadData(boolean force) {

        Log.e(TAG, "Reload from dashboard started");

        // Timestamp taken when the request starts, not when it answers. It is stored on the new
        // entity and displayed as the last status time.
        final String dateTime = App.getDateTime();

        // Marks a status request as outstanding. Both status callbacks clear it, so it stays true
        // until the status request finishes, whether it succeeds or fails.
        skipReloadData = true;

        // The name is resolved from the current serial number before the request, so that the
        // error toast can prefix it.
        final String ctpName = DeviceSettingsEntity.getNameById(mActivity, entity.getSerialNumber());

        // The status and message requests are sent back to back, and their callbacks may arrive in
        // either order.
        KodakApi.getInstance().ctpStatus(mActivity, entity.getSerialNumber(), new KodakApi.CtpStatusResponse() {
            @Override
            public void onSuccess(CTPStatusDetail entity) {

                mActivity.hideWait();
                skipReloadData = false;
                // The response replaces the shown entity. analyze returns the animation flags the
                // setup methods read, and then the new status is saved and drawn through loadData.
                DashboardFragment.this.entity = entity;
                DashboardFragment.this.entity.dateTime = dateTime;
                dashboardAnimation = DashboardFragment.this.entity.analyze(mActivity, false, false);
                DashboardFragment.this.entity.save(mActivity);
                loadData();
            }

            @Override
            public void onError(final ErrorCodes error) {

                mActivity.hideWait();
                skipReloadData = false;

                // For invalid credentials, the error is toasted and a Handler created on the UI
                // thread calls MainActivity.handleInvalidCredentials 1000 ms later.
                if (error == ErrorCodes.InvalidCredentials) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            App.toast(mActivity, ErrorCodes.getErrorDescription(error));

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    ((MainActivity) mActivity).handleInvalidCredentials();
                                }
                            }, 1000);
                        }
                        });

                } else {

                    // Any other error toasts the device name with the error description, for
                    // example "<name> - <description>", and leaves the dashboard through the back
                    // action.
                    App.toast(mActivity, ctpName + " - " + ErrorCodes.getErrorDescription(error));
                    mActivity.onBackPressed();
                }
            }
        });

        KodakApi.getInstance().ctpMessageList(mActivity, entity.getSerialNumber(), new KodakApi.CtpMessagesListResponse() {
            @Override
            public void onSuccess(final List<Message> response) {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update when the fragment is no longer added to its activity.
                        if (isAdded()) {
                            // An empty response shows the empty-list label and still clears the
                            // list below.
                            if (response.isEmpty()) {
                                mainView.findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
                            } else {
                                mainView.findViewById(R.id.tvEmpty).setVisibility(View.GONE);
                            }
                            // Refills the adapter's own list in place instead of assigning a new
                            // one.
                            messageList.clear();
                            messageList.addAll(response);

                            // The scroll view is disabled and the list made unfocusable around the
                            // refresh, then only the scroll view is re-enabled; the list stays
                            // unfocusable afterwards.
                            getScrollView().setEnabled(false);
                            getMessagesListView().setFocusable(false);

                            adapter.notifyDataSetChanged();

                            getScrollView().setEnabled(true);
                        }
                    }
                });
            }

            @Override
            public void onError(final ErrorCodes error) {

                // Only invalid credentials trigger an action on a message error. Every other error
                // code is just logged, and the previous list stays on screen.
                Log.e(TAG, "Error getting messages: " + ErrorCodes.getErrorDescription(error));

                if (error == ErrorCodes.InvalidCredentials) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.toast(mActivity, ErrorCodes.getErrorDescription(error));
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

    /**
     * Redraws every dashboard section from entity and freshly loaded capabilities, but only while
     * this fragment's class is the one App reports as active. Otherwise it only runs the device
     * update check at the end.
     */
    protected void loadData() {

        try{
            if (App.getActiveFragment() == this.getClass()) {
                // A status without a serial number means there is nothing stored to show, so the
                // user is sent to the device list as the new root. The return also skips the
                // checkDevicesToUpdate call at the end of the method.
                if (entity.getSerialNumber() == null) {
                    App.toast(mActivity, getString(R.string.no_offline_data_available));
                    mActivity.setFragmentAsRoot(new MyDevicesFragment());
                    return;
                }

                // The mute icon is only ever made visible here; nothing in this fragment hides it
                // again.
                if (DeviceSettingsEntity.getMuteForId(mActivity, entity.getSerialNumber())) {
                    this.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                }

                // Resets the not-reported pop-ups for this device to an empty string each time the
                // dashboard is drawn.
                DeviceSettingsEntity.setPopUpsNotReportedForId(mActivity, entity.getSerialNumber(), "");

                // Read again on every draw rather than once, so each reload sees the currently
                // stored capabilities.
                this.deviceCapabilityEntity = CTPCapabilities.load(mActivity, entity.getSerialNumber());

                // loadData can run from a network callback, so the setup calls are posted to the
                // UI thread. Each setup method checks isAdded again and posts its own runnable,
                // which runOnUiThread executes immediately because it is already on the UI thread.
                // The sections are therefore drawn in this order, and hideWait comes last.
                if(isAdded()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupLockImage();
                            setupProcessorImage();
                            setupPaperBinImage();
                            setupTemperature();
                            setupHumidity();
                            setupAirPressure();
                            setupInfoConfiguration();
                            setupDeviceStatus();
                            setupCassettes();
                            setupJobButtons();
                            setupWarningButton();
                            Log.e(TAG, "Dashboard finish load detail");
                            mActivity.hideWait();

                        }
                    });
                }
            }
        } catch(Exception e) {

            // Any exception from the checks or loading hides the wait indicator and logs its
            // message when one exists. When loadData runs off the UI thread, the posted runnable
            // executes later, outside this try block.
            mActivity.hideWait();
            if(e.getLocalizedMessage() != null) {
                Log.e("Kodak", e.getLocalizedMessage());
            }
        }

        ((MainActivity)mActivity).checkDevicesToUpdate();
    }

    /**
     * Shows the warning button when App reports a warning; otherwise it is INVISIBLE, so its space
     * stays reserved. A tap opens the device list through MainActivity.
     */
    public void setupWarningButton() {

        if(isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageButton button = (ImageButton)DashboardFragment.this.findViewById(R.id.button_warning);
                    button.setVisibility(App.isWarning(mActivity) ? View.VISIBLE : View.INVISIBLE);

                    button.setOnClickListener(view -> ((MainActivity)mActivity).openMyDevicesFragment());
                }
            });
        }


    }

    /**
     * Each of the five queue buttons follows the same rule. It is first shown with its count. It
     * is then hidden with its separator line if capabilities are known and that queue is
     * unsupported. When offline, it gets a disabled icon and no new click listener. Otherwise it
     * gets the active icon and a listener that opens that queue.
     */
    private void setupJobButtons() {

        if(isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Button btn = (Button) DashboardFragment.this.findViewById(R.id.button_job_running);
                    btn.setText(String.valueOf(DashboardFragment.this.entity.getJobRunningQueueCount()));
                    btn.setVisibility(View.VISIBLE);
                    findViewById(R.id.button_job_running_line).setVisibility(View.VISIBLE);
                    // Null capabilities fall through to the offline or active branch, so the
                    // button stays visible when support is unknown.
                    if (DashboardFragment.this.deviceCapabilityEntity != null && !DashboardFragment.this.deviceCapabilityEntity.getRunningQueueSupported()) {
                        btn.setVisibility(View.GONE);
                        findViewById(R.id.button_job_running_line).setVisibility(View.GONE);
                    } else if (App.isOfflineMode) {
                        btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_running_disabled, 0, 0);
                    } else {
                        btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_running, 0, 0);
                        // At tap time, the listener opens the queue list only if
                        // pushQueueFragment's own checks pass.
                        btn.setOnClickListener(v -> pushQueueFragment(App.QueueTypes.RUNNING_QUEUE));
                    }

                    // The waiting, on-hold, succeeded and failed buttons repeat the same rule,
                    // each with its own capability flag, drawables and queue type.
                    Button btn2 = (Button) DashboardFragment.this.findViewById(R.id.button_job_waiting);
                    btn2.setText(String.valueOf(DashboardFragment.this.entity.getJobWaitingQueueCount()));
                    btn2.setVisibility(View.VISIBLE);
                    findViewById(R.id.button_job_waiting_line).setVisibility(View.VISIBLE);
                    if (DashboardFragment.this.deviceCapabilityEntity != null && !DashboardFragment.this.deviceCapabilityEntity.getWaitingQueueSupported()) {
                        btn2.setVisibility(View.GONE);
                        findViewById(R.id.button_job_waiting_line).setVisibility(View.GONE);
                    } else if (App.isOfflineMode) {
                        btn2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_waiting_disabled, 0, 0);
                    } else {
                        btn2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_waiting, 0, 0);
                        btn2.setOnClickListener(v -> pushQueueFragment(App.QueueTypes.WAITING_QUEUE));
                    }

                    Button btn3 = (Button) DashboardFragment.this.findViewById(R.id.button_job_on_hold);
                    btn3.setText(String.valueOf(DashboardFragment.this.entity.getJobHoldQueueCount()));
                    btn3.setVisibility(View.VISIBLE);
                    findViewById(R.id.button_job_on_hold_line).setVisibility(View.VISIBLE);
                    if (DashboardFragment.this.deviceCapabilityEntity != null && !DashboardFragment.this.deviceCapabilityEntity.getHoldQueueSupported()) {
                        btn3.setVisibility(View.GONE);
                        findViewById(R.id.button_job_on_hold_line).setVisibility(View.GONE);
                    } else if (App.isOfflineMode) {
                        btn3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_on_hold_disabled, 0, 0);
                    } else {
                        btn3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_on_hold, 0, 0);
                        btn3.setOnClickListener(v -> pushQueueFragment(App.QueueTypes.HOLDING_QUEUE));
                    }

                    Button btn4 = (Button) DashboardFragment.this.findViewById(R.id.button_job_success);
                    btn4.setText(String.valueOf(DashboardFragment.this.entity.getJobSucceededQueueCount()));
                    btn4.setVisibility(View.VISIBLE);
                    findViewById(R.id.button_job_success_line).setVisibility(View.VISIBLE);
                    if (DashboardFragment.this.deviceCapabilityEntity != null && !DashboardFragment.this.deviceCapabilityEntity.getSucceededQueueSupported()) {
                        btn4.setVisibility(View.GONE);
                        findViewById(R.id.button_job_success_line).setVisibility(View.GONE);
                    } else if (App.isOfflineMode) {
                        btn4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_success_disabled, 0, 0);
                    } else {
                        btn4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_success, 0, 0);
                        btn4.setOnClickListener(v -> pushQueueFragment(App.QueueTypes.COMPLETED_PASSED_QUEUE));
                    }

                    Button btn5 = (Button) DashboardFragment.this.findViewById(R.id.button_job_failed);
                    btn5.setText(String.valueOf(DashboardFragment.this.entity.getJobFailedQueueCount()));
                    btn5.setVisibility(View.VISIBLE);
                    findViewById(R.id.button_job_failed_line).setVisibility(View.VISIBLE);
                    if (DashboardFragment.this.deviceCapabilityEntity != null && !DashboardFragment.this.deviceCapabilityEntity.getFailedQueueSupported()) {
                        btn5.setVisibility(View.GONE);
                        findViewById(R.id.button_job_failed_line).setVisibility(View.GONE);
                    } else if (App.isOfflineMode) {
                        btn5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_failed_disabled, 0, 0);
                    } else {
                        btn5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.job_failed, 0, 0);
                        btn5.setOnClickListener(v -> pushQueueFragment(App.QueueTypes.COMPLETED_FAILED_QUEUE));
                    }
                }
            });
        }
    }

    /**
     * Unlike the other setup methods, it neither checks isAdded nor posts to the UI thread itself;
     * it relies on running inside loadData's UI runnable.
     */
    private void setupCassettes() {
        ImageView cassetteStatus = (ImageView) findViewById(R.id.cassette_status);
        TextView cassetteNum = (TextView) findViewById(R.id.text_cassette_line_1_nb);
        TextView cassetteName = (TextView) findViewById(R.id.text_cassette_line_1_text);
        TextView cassetteLine2 = (TextView) findViewById(R.id.text_cassette_line_2);
        ImageView binCounterStatus = (ImageView) findViewById(R.id.cassette_paper_bin_counter_status);
        TextView binAmount = (TextView) findViewById(R.id.text_cassette_paper_bin_amount);
        TextView mediaAmount = (TextView) findViewById(R.id.text_cassette_media_amount);

        LinearLayout line1 = (LinearLayout) findViewById(R.id.line1_container);
        RelativeLayout line2 = (RelativeLayout) findViewById(R.id.line2_container);
        TextView noActiveCassette = (TextView) findViewById(R.id.no_active_cassette);

        // The section is hidden when capabilities report zero or fewer cassettes, or when the
        // media list exists but is empty. If capabilities are unknown and the media list is null,
        // the section stays visible.
        if ((deviceCapabilityEntity != null && deviceCapabilityEntity.getCassettesAmount() <= 0) ||
                (entity.getMedias() != null && entity.getMedias().size() == 0)) {

            findViewById(R.id.cassette_title).setVisibility(View.GONE);
            findViewById(R.id.layout_active_cassette).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cassette_title).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_active_cassette).setVisibility(View.VISIBLE);

            // With no active media, the inactive cassette image and a single "no active cassette"
            // line replace the two detail lines.
            CTPMedia activeMedia = CTPMedia.getActiveMedia(entity.getMedias());
            if (activeMedia != null) {
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                noActiveCassette.setVisibility(View.GONE);
                // The first line shows the cassette number followed by the colon string and the
                // media name as separate texts; the second line shows the dimensions.
                cassetteNum.setText(activeMedia.getCassetteNumber() + getString(R.string.colons));
                cassetteName.setText(activeMedia.getMediaName());
                cassetteLine2.setText(activeMedia.getMediaDimensions());

                cassetteStatus.setBackgroundResource(R.drawable.cassette_active);

                // setBackgroundResourceNew receives the counter status and three drawables
                // suffixed 0 to 2, and setTextColorNew colours the amount from the same status, so
                // the icon and the number always reflect one status.
                App.setBackgroundResourceNew(binCounterStatus, activeMedia.getPaperBinCounterStatus(),
                        R.drawable.small_paper_bin_counter_status_0,
                        R.drawable.small_paper_bin_counter_status_1,
                        R.drawable.small_paper_bin_counter_status_2);

                binAmount.setText(String.valueOf(activeMedia.getPaperBinAmount()));
                App.setTextColorNew(binAmount, activeMedia.getPaperBinCounterStatus());

                App.setBackgroundResourceNew((ImageView) findViewById(R.id.media_counter_status), activeMedia.getMediaCounterStatus(),
                        R.drawable.small_media_counter_status_0,
                        R.drawable.small_media_counter_status_1,
                        R.drawable.small_media_counter_status_2);

                mediaAmount.setText(String.valueOf(activeMedia.getMediaAmount()));
                App.setTextColorNew(mediaAmount, activeMedia.getMediaCounterStatus());
            } else {
                cassetteStatus.setBackgroundResource(R.drawable.cassette_not_active);

                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                noActiveCassette.setVisibility(View.VISIBLE);
            }

            // The listener is attached even when no media is active, so a tap always opens the
            // cassette dialog with the full media list.
            findViewById(R.id.layout_active_cassette).setOnClickListener(v -> openCassettesListDialog());
        }
    }

    /**
     * Each status gets a fixed background drawable and label, while the image layer on top holds
     * an optional GifHelper animation.
     */
    private void setupDeviceStatus() {

        if(isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView txtName = (TextView)findViewById(R.id.text_status_name);
                    final ImageView statusView = (ImageView)findViewById(R.id.device_status);

                    // The image layer is cleared before redrawing unless the Working animation is
                    // running, so a running Working animation survives a reload that still reports
                    // Working.
                    if (!isWorkingAnimating) {
                        statusView.setImageResource(0);
                    }

                    switch(entity.getCtpStatus()) {

                        case Ready:

                            Log.e("status", "Ready");
                            statusView.setBackgroundResource(R.drawable.status_ready);
                            txtName.setText(getString(R.string.ready));

                            // Ready, Attention, WaitForUser, ReadyQueueLocked and the default case
                            // play their animation only when dashboardAnimation asks for it, and
                            // they reset isWorkingAnimating only in that case.
                            if(dashboardAnimation != null && dashboardAnimation.isNeedToAnimateCtpStatus()) {
                                Log.e("status", "Ready animating");
                                isWorkingAnimating = false;
                                GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_status_2, false);

                            }

                            break;
                        case Working:

                            Log.e("status", "Working");
                            statusView.setBackgroundResource(R.drawable.status_working);
                            txtName.setText(getString(R.string.working));

                            // Working ignores dashboardAnimation. It starts its animation whenever
                            // none is running, and it is the only status that passes true as the
                            // last argument.
                            if(!isWorkingAnimating) {
                                Log.e("status", "Working animating");
                                isWorkingAnimating = true;
                                GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_st_working, true);
                            }

                            break;
                        case Attention:

                            Log.e("status", "Attention");
                            statusView.setBackgroundResource(R.drawable.status_attention);
                            txtName.setText(getString(R.string.attention));

                            if(dashboardAnimation != null && dashboardAnimation.isNeedToAnimateCtpStatus()) {
                                Log.e("status", "Attention animating");
                                isWorkingAnimating = false;
                                GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_st_attention, false);
                            }

                            break;
                        case WaitForUser:

                            Log.e("status", "WaitForUser");
                            statusView.setBackgroundResource(R.drawable.status_wait_for_user);
                            txtName.setText(getString(R.string.wait_for_user));

                            // These branches only log the animation state and change nothing on
                            // screen.
                            if(dashboardAnimation == null) {
                                Log.e("status", "dashboardAnimation == null");
                            }
                            else
                            {
                                Log.e("status", "dashboardAnimation not null");
                                if(dashboardAnimation.isNeedToAnimateCtpStatus()) {
                                    Log.e("status", "dashboardAnimation.isNeedToAnimateCtpStatus() == true");
                                }
                                else {
                                    Log.e("status", "dashboardAnimation.isNeedToAnimateCtpStatus() == false");
                                }
                            }

                            if(dashboardAnimation != null && dashboardAnimation.isNeedToAnimateCtpStatus()) {
                                Log.e("status", "WaitForUser animating");
                                isWorkingAnimating = false;
                                GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_st_user, false);
                            }

                            break;
                        case ReadyQueueLocked:

                            Log.e("status", "ReadyQueueLocked");
                            statusView.setBackgroundResource(R.drawable.status_ready_queue_lock);
                            // ReadyQueueLocked shows the same Ready label and animation as Ready
                            // and differs only in its background drawable.
                            txtName.setText(getString(R.string.ready));

                            if(dashboardAnimation != null && dashboardAnimation.isNeedToAnimateCtpStatus()) {
                                Log.e("status", "ReadyQueueLocked animating");
                                isWorkingAnimating = false;
                                GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_status_2, false);
                            }

                            break;
                        // Every other status, including Disconnect, lands here and is shown as
                        // disconnected.
                        default: {

                            Log.e("status", "Disconnect");
                            statusView.setBackgroundResource(R.drawable.status_disconnected);
                            txtName.setText(getString(R.string.disconnected));

                            if(dashboardAnimation != null && dashboardAnimation.isNeedToAnimateCtpStatus()) {
                                Log.e("status", "Disconnect animating");
                                isWorkingAnimating = false;

                                GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_status_2, false);
                            }
                        }
                    }
                }
            });
        }
    }

    private void setupInfoConfiguration() {

        if(isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView txtConfig = (TextView) DashboardFragment.this.findViewById(R.id.text_configuration);
                    // Fills configuration, device info and last status time. entity.dateTime is
                    // set by reloadData, so the first draw from the caller's entity shows whatever
                    // time that entity already carried.
                    txtConfig.setText(entity.getCtpConfiguration());

                    TextView txtInfo = (TextView) DashboardFragment.this.findViewById(R.id.text_device_info);
                    txtInfo.setText(entity.getCtpInfo());

                    TextView txLast = (TextView) DashboardFragment.this.findViewById(R.id.last_status_time);
                    txLast.setText(entity.dateTime);
                }
            });
        }
    }

    private void setupTemperature() {

        if(isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ImageView statusView = (ImageView) DashboardFragment.this.findViewById(R.id.temperature_status);
                    final TextView value = (TextView) DashboardFragment.this.findViewById(R.id.temperature_value);

                    // The layout is shown only when capabilities are known, the temperature
                    // capability is on, and the status itself reports support; failing any one of
                    // these hides it.
                    if (deviceCapabilityEntity == null || !deviceCapabilityEntity.getTemperatureSupported() || !entity.getTemperatureStatus().isSupported()) {

                        DashboardFragment.this.findViewById(R.id.temperature_layout).setVisibility(View.GONE);
                    } else {

                        DashboardFragment.this.findViewById(R.id.temperature_layout).setVisibility(View.VISIBLE);

                        App.setBackgroundResourceNew(statusView, entity.getTemperatureStatus(), R.drawable.temperature_status_0,
                                R.drawable.temperature_status_1, R.drawable.temperature_status_2);

                        // A value of -1 hides only the number, and INVISIBLE keeps its space while
                        // the status icon stays. For example, 23 is shown as 23 followed by
                        // R.string.cel, coloured from the same status as the icon.
                        if (entity.getTemperatureValue() == -1) {
                            value.setVisibility(View.INVISIBLE);
                        } else {
                            value.setVisibility(View.VISIBLE);
                            value.setText(entity.getTemperatureValue() + getString(R.string.cel));
                            App.setTextColorNew(value, entity.getTemperatureStatus());
                        }
                    }
                }
            });
        }
    }

    private void setupHumidity() {

        if(isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ImageView statusView = (ImageView) DashboardFragment.this.findViewById(R.id.humidity_status);
                    final TextView value = (TextView) DashboardFragment.this.findViewById(R.id.humidity_value);

                    // Same three conditions as temperature, applied to humidity.
                    if (deviceCapabilityEntity == null || !deviceCapabilityEntity.getHumiditySupported() || !entity.getHumidityStatus().isSupported()) {

                        DashboardFragment.this.findViewById(R.id.humidity_layout).setVisibility(View.GONE);
                    } else {

                        DashboardFragment.this.findViewById(R.id.humidity_layout).setVisibility(View.VISIBLE);

                        App.setBackgroundResourceNew(statusView, entity.getHumidityStatus(), R.drawable.humidity_status_0,
                                R.drawable.humidity_status_1, R.drawable.humidity_status_2);

                        // -1 again means no reading; any other value is shown with the percent
                        // string appended and coloured from the humidity status.
                        if (entity.getHumidityValue() == -1) {
                            value.setVisibility(View.INVISIBLE);
                        } else {
                            value.setVisibility(View.VISIBLE);
                            value.setText(entity.getHumidityValue() + getString(R.string.percent));
                            App.setTextColorNew(value, entity.getHumidityStatus());
                        }
                    }
                }
            });
        }
    }

    private void setupAirPressure() {

        if(isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ImageView statusView = (ImageView) DashboardFragment.this.findViewById(R.id.air_pressure_status);
                    final TextView value = (TextView) DashboardFragment.this.findViewById(R.id.air_pressure_value);

                    if (deviceCapabilityEntity == null || !deviceCapabilityEntity.getAirPressureSupported() || !entity.getAirPressureStatus().isSupported()) {

                        DashboardFragment.this.findViewById(R.id.air_pressure_layout).setVisibility(View.GONE);
                    } else {

                        DashboardFragment.this.findViewById(R.id.air_pressure_layout).setVisibility(View.VISIBLE);

                        App.setBackgroundResourceNew(statusView, entity.getAirPressureStatus(), R.drawable.air_pressure_status_0,
                                R.drawable.air_pressure_status_1, R.drawable.air_pressure_status_2);

                        // The pressure value is a string here, so the no-reading marker is
                        // compared as the text "-1" rather than as a number.
                        if ("-1".equals(entity.getAirPressureValue())) {
                            value.setVisibility(View.INVISIBLE);
                        } else {
                            value.setVisibility(View.VISIBLE);
                            value.setText(entity.getAirPressureValue() + getString(R.string.bar));
                            App.setTextColorNew(value, entity.getAirPressureStatus());
                        }
                    }

                    // Hide the parameter separators only when capabilities are known and none of the parameters is shown
                    if (deviceCapabilityEntity != null
                        && (!deviceCapabilityEntity.getTemperatureSupported() || !entity.getTemperatureStatus().isSupported())
                        && (!deviceCapabilityEntity.getHumiditySupported() || !entity.getHumidityStatus().isSupported())
                        && (!deviceCapabilityEntity.getAirPressureSupported() || !entity.getAirPressureStatus().isSupported())) {

                        // This check repeats the three visibility conditions of the parameter
                        // layouts, so it must be kept in step with setupTemperature, setupHumidity
                        // and the block above.
                        DashboardFragment.this.findViewById(R.id.params_line1).setVisibility(View.GONE);
                        DashboardFragment.this.findViewById(R.id.params_line2).setVisibility(View.GONE);
                    } else {

                        DashboardFragment.this.findViewById(R.id.params_line1).setVisibility(View.VISIBLE);
                        DashboardFragment.this.findViewById(R.id.params_line2).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void setupPaperBinImage() {

        if(isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ImageView statusView = (ImageView) DashboardFragment.this.findViewById(R.id.paper_bin_counter_status);
                    // Clears any animation image left from an earlier draw before the static
                    // background is set.
                    statusView.setImageResource(0);

                    if (deviceCapabilityEntity == null || !deviceCapabilityEntity.getPaperDisposalCounterSupported() || !entity.getPaperBinCounterStatus().isSupported()) {

                        statusView.setVisibility(View.GONE);
                        DashboardFragment.this.findViewById(R.id.paper_bin_counter_status_line).setVisibility(View.GONE);
                        getPaperBinAmountTextView().setVisibility(View.GONE);
                    } else {

                        statusView.setVisibility(View.VISIBLE);
                        DashboardFragment.this.findViewById(R.id.paper_bin_counter_status_line).setVisibility(View.VISIBLE);

                        App.setBackgroundResourceNew(statusView, entity.getPaperBinCounterStatus(), R.drawable.paper_bin_counter_status_0,
                                R.drawable.paper_bin_counter_status_1, R.drawable.paper_bin_counter_status_2);

                        // The animation played depends on getPaperBinAnimType; any type other than
                        // the three bin statuses plays nothing.
                        if (dashboardAnimation != null && dashboardAnimation.isNeedToAnimatePaperBin()) {
                            switch (dashboardAnimation.getPaperBinAnimType()) {
                                case BIN_STATUS_0:
                                    GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_bin_0, false);
                                    break;
                                case BIN_STATUS_1:
                                    GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_bin_1, false);
                                    break;
                                case BIN_STATUS_2:
                                    GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_bin_2, false);
                                    break;
                                default:
                                    break;
                            }
                        }

                        getPaperBinAmountTextView().setVisibility(View.VISIBLE);
                        // A null amount shows empty text instead of the word "null" that string
                        // concatenation would produce.
                        if (entity.getPaperBinAmount() != null) {
                            getPaperBinAmountTextView().setText(entity.getPaperBinAmount() + "");
                        } else {
                            getPaperBinAmountTextView().setText("");
                        }

                        App.setTextColorNew(getPaperBinAmountTextView(), entity.getPaperBinCounterStatus());
                    }
                }
            });
        }
    }

    private void setupProcessorImage() {

        if(isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ImageView statusView = (ImageView) DashboardFragment.this.findViewById(R.id.processor_status);
                    // Clears any earlier animation image before choosing the static background.
                    statusView.setImageResource(0);

                    if (deviceCapabilityEntity == null || !deviceCapabilityEntity.getProcessorSupported() || entity.getProcessorStatus() == CTPStatusDetail.ProcessorStatusEnum.NotSupported) {

                        statusView.setVisibility(View.GONE);
                        DashboardFragment.this.findViewById(R.id.processor_status_line).setVisibility(View.GONE);
                    } else {

                        statusView.setVisibility(View.VISIBLE);
                        DashboardFragment.this.findViewById(R.id.processor_status_line).setVisibility(View.VISIBLE);

                        // Every processor status other than Ready and NotSupported gets the error
                        // image.
                        if (entity.getProcessorStatus() == CTPStatusDetail.ProcessorStatusEnum.Ready) {
                            statusView.setBackgroundResource(R.drawable.processor_status_ready);
                        } else {
                            statusView.setBackgroundResource(R.drawable.processor_status_error);
                        }

                        if (dashboardAnimation != null && dashboardAnimation.isNeedToAnimateProcessor()) {
                            GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_processor, false);
                        }
                    }
                }
            });
        }
    }

    private void setupLockImage() {

        if(isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ImageView statusView = (ImageView) DashboardFragment.this.findViewById(R.id.queue_status);
                    statusView.setImageResource(0);

                    // Any queue status other than Locked is drawn as unlocked; the lock animation
                    // plays only when dashboardAnimation asks for it.
                    statusView.setBackgroundResource(entity.getLockUnlockQueueStatus() == CTPStatusDetail.LockUnlockQueueStatusEnum.Locked ? R.drawable.queue_status_locked : R.drawable.queue_status_unlocked);
                    if (dashboardAnimation != null && dashboardAnimation.isNeedToAnimateQueueLock()) {
                        GifHelper.animateGifRes(mActivity, statusView, R.drawable.kodak_animation_lock, false);
                    }
                }
            });
        }
    }

    private void initMessagesListView() {

        if(isAdded()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter wraps messageList itself, which is why the message callback
                    // refills that list in place.
                    adapter = new MessageListAdapter(mActivity, messageList, true);
                    getMessagesListView().setAdapter(adapter);
                    getMessagesListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // Tapping any row opens the same log screen for the device, whatever
                            // the row's position.
                            openMessagesListDialog();
                        }
                    });
                    getMessagesListView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {

                            // Asks the ancestors, including the scroll view, not to intercept this
                            // touch so the list can scroll inside it. Returning false leaves the
                            // event to the list's own handling.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                }
            });
        }
    }

    private void openCassettesListDialog() {

        // Hands the whole media list, not only the active one, to the activity's cassette dialog.
        mActivity.showCassetteDialog(mActivity, entity.getMedias());
    }

    private void openMessagesListDialog() {

        // Pushes a LogMessagesFragment bound to this device's serial number onto the activity's
        // stack.
        LogMessagesFragment logMessagesFragment = new LogMessagesFragment();
        logMessagesFragment.deviceId = entity.getSerialNumber();
        mActivity.pushFragment(logMessagesFragment);
    }

    /**
     * Opens the queue lists on the chosen tab only when online, the device is not Disconnect, and
     * capabilities are known. It passes the current entity and the lock/unlock queue button
     * support along.
     */
    private void pushQueueFragment(App.QueueTypes activeQueueType) {

        if(App.isOfflineMode) {
            return;
        }

        if(entity.getCtpStatus() == CTPStatusDetail.CtpStatusEnum.Disconnect) {
            return;
        }

        if(deviceCapabilityEntity == null) {
            return;
        }
        
        QueueListsFragment queueListsFragment = new QueueListsFragment();
        queueListsFragment.activeQueueType = activeQueueType;
        queueListsFragment.entity = this.entity;
        queueListsFragment.buttonLockUnlockQueueSupported = deviceCapabilityEntity.getButtonLockUnlockQueueSupported();
        mActivity.pushFragment(queueListsFragment);
    }

    private ListView getMessagesListView() {

        // Looks the view up in mainView on every call instead of caching it, so it needs
        // onCreateView to have run.
        return (ListView) mainView.findViewById(R.id.list_messages);
    }

    private TextView getPaperBinAmountTextView() {

        return (TextView)mainView.findViewById(R.id.text_paper_bin_amount);
    }

    private ImageView getCtpStatusImageView() {

        return (ImageView)mainView.findViewById(R.id.device_status);
    }

    private ScrollView getScrollView() {

        // This is the scroll view that is disabled and re-enabled around each message list
        // refresh.
        return (ScrollView)mainView.findViewById(R.id.dashboard_scrollView);
    }
}
