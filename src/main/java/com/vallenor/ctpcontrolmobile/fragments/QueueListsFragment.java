/*
 * Shows the job queues of one device in a sortable list, with live tabs (running, waiting, hold)
 * fed by a web socket and a history tab fetched over HTTP and filtered locally into all, passed or
 * failed jobs. Tab clicks ask the socket to switch queue type or close it. The close reason then
 * decides whether history is fetched or the search page opens. Three flags gate drawing:
 * canRefresh between onResume and onPause, isWsSwitching until the new tab's data is confirmed,
 * and isNewListLoaded until the list lays out again. The chosen sort column and direction live in
 * preferences and are reapplied whenever the list is drawn.
 */
package com.vallenor.ctpcontrolmobile.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.framework.base.BaseFragment;
import com.framework.helpers.Callback;
import com.framework.helpers.DialogHelper;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.adapters.QueueListAdapter;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.modelsNew.CheckBoxesState;
import com.vallenor.ctpcontrolmobile.modelsNew.Job;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.serverApi.WSQueueTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.WebSocket;

public class QueueListsFragment extends BaseFragment {

    /**
     * Selects where rows come from: the three live types map to a socket queue, and the completed
     * types use the HTTP history. It is set by tab clicks, by the socket's switch confirmation, by
     * a history response and by showList. It must be non-null before the view is created, because
     * initUI switches on it.
     */
    public App.QueueTypes activeQueueType;
    /**
     * Device status whose serial number goes into every request; it is replaced on each status
     * refresh. It must be assigned before the view is created, since initUI reads it through
     * refreshLockQBtn and initWebSocket.
     */
    public CTPStatusDetail entity;
    /**
     * Set by the caller; when false the lock toggle stays invisible whatever the device reports.
     */
    public boolean buttonLockUnlockQueueSupported;
    /**
     * True from onResume to onPause; refreshData and showList do nothing while it is false, so
     * data that arrives while paused is stored but not drawn.
     */
    boolean canRefresh = true;
    /**
     * Built once per view in initListView over jobsList; the code changes jobsList in place and
     * then calls notifyDataSetChanged, and never assigns a new list to the field.
     */
    private QueueListAdapter adapter;
    /**
     * Rows currently shown. On a live tab they are the last socket message; on the history tab
     * they are the subset of fullHistoryList picked by the filter.
     */
    private List<Job> jobsList = new ArrayList<>();
    /**
     * The user's column choice, reset to all columns each time the view is built. The running tab
     * shows a clone of it with one column turned off, so the stored choice is kept for the other
     * tabs.
     */
    private CheckBoxesState columnCheckBoxesState;
    /**
     * Code-built wrapper for the inflated layout; the list, tab and sort header lookups search
     * inside it.
     */
    private LinearLayout mainView;
    /**
     * Unfiltered last history response, so the all, passed and failed filters can rebuild jobsList
     * without a new request.
     */
    private List<Job> fullHistoryList = new ArrayList<>();
    /**
     * Cleared by a tab click and set again after the list's next layout pass. refreshLockQBtn
     * hides the wait indicator only while it is true, so a status refresh does not remove the
     * spinner while a new tab is still loading.
     */
    private boolean isNewListLoaded = true;
    /**
     * True from a tab click until the socket confirms the switch or history arrives. While it is
     * true, socket queue messages and showList calls are dropped, so rows from the previous tab
     * are not drawn under the new one.
     */
    private boolean isWsSwitching = false;

    /**
     * Fetches the device's history over HTTP, guarded by the shared waiting flag so only one
     * request runs at a time. The flag is cleared on error, on a success that arrives while
     * paused, or after the list lays out in showList. Errors split three ways: bad credentials
     * show a toast and, 1000 ms later, run the activity's credential handling; an unknown error
     * keeps the spinner and retries after 1000 ms, which repeats as long as that error keeps
     * coming back; any other error only shows a toast.
     */
    private void getHistoryJobs(final App.QueueTypes queueType) {
        Log.d("Kodak", "Page want history jobs");
        if (!KodakApi.getInstance().isWaitingForHistoryJobs()) {
            Log.d("Kodak", "Page requesting history jobs");
            KodakApi.getInstance().setIsWaitingForHistoryJobs(true);
            KodakApi.getInstance().ctpQueueHistory(getContext(), entity.getSerialNumber(), new KodakApi.HistoryQueuesResponse() {
                @Override
                public void onSuccess(List<Job> jobs) {
                    Log.e("History", jobs.toString());

                    // The switching flag must be cleared before refreshData, because showList does
                    // nothing while it is set.
                    isWsSwitching = false;
                    activeQueueType = queueType;

                    // Both lists get the same jobs: jobsList is what draws now, and
                    // fullHistoryList is what later filter clicks re-filter.
                    jobsList.clear();
                    jobsList.addAll(jobs);

                    fullHistoryList.clear();
                    fullHistoryList.addAll(jobs);

                    // If the page was paused, the data is stored but not drawn and the request is
                    // over. onResume then opens the socket or fetches again.
                    if (canRefresh) {
                        refreshData();
                    } else {
                        KodakApi.getInstance().setIsWaitingForHistoryJobs(false);
                    }
                }

                @Override
                public void onError(final ErrorCodes error) {
                    Log.e("Kodak", "History Error: " + ErrorCodes.getErrorDescription(error));
                    // Clearing the flag first lets the delayed retry below pass the guard at the
                    // top of this method.
                    KodakApi.getInstance().setIsWaitingForHistoryJobs(false);
                    mActivity.hideWait();

                    if (error == ErrorCodes.InvalidCredentials) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((MainActivity) mActivity).handleInvalidCredentials();
                                    }
                                }, 1000);
                            }
                        });
                    } else if (error == ErrorCodes.UnknownError) {
                        // Keeps the wait indicator up through the one-second pause before the
                        // retry.
                        mActivity.showWait();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getHistoryJobs(queueType);
                            }
                        }, 1000);
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Called on automatic reload. Lock status is always refreshed; on a forced reload (the refresh
     * button) only a history tab is refetched here, because live queues come from the socket.
     */
    @Override
    public void reloadData(boolean forced) {
        // Recomputes the warning button from the app's current warning state each time.
        setupWarningButton();
        // The status response redraws the lock toggle and sends the user back if the device
        // reports a disconnect.
        getNewCtpStatusDetail();
        if (forced) {
            if (activeQueueType == App.QueueTypes.COMPLETED_ALL_QUEUE || activeQueueType == App.QueueTypes.COMPLETED_PASSED_QUEUE || activeQueueType == App.QueueTypes.COMPLETED_FAILED_QUEUE) {
                // The wait indicator is hidden again by the list's layout pass once history has
                // been drawn.
                mActivity.showWait();
                getHistoryJobs(activeQueueType);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The queue table needs the wide layout, so the page asks for landscape in either
        // orientation.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mainView = new LinearLayout(mActivity);

        // The layout is attached to the wrapper here, and initUI runs after this, because every
        // lookup it makes searches mainView.
        inflater.inflate(R.layout.fragment_queue_list, mainView, true);
        Log.e("LockRefreshed", "**View Created**");
        initUI();
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // canRefresh is set before the socket opens, so queue data that arrives from it can be
        // drawn.
        super.onResume();

        canRefresh = true;
        // The title is the page label followed by the device's saved name, looked up by serial
        // number.
        mActivity.setupActionBar(getString(R.string.queue_page_title) + DeviceSettingsEntity.getNameById(mActivity, entity.getSerialNumber()), true, true);
        mActivity.showActionBarButton(R.id.toggle_lock_unlock);
        mActivity.showActionBarButton(R.id.toolbar_search_btn);
        mActivity.showActionBarButton(R.id.toolbar_columns_btn);
        mActivity.showActionBarButton(R.id.grey_separator);
        mActivity.showBackButtonIcon();
        mActivity.showActionBarButton(R.id.toolbar_refresh);
        initWebSocket();
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.showMenuButtonIcon();
        // Closing with the Exit_Page reason leaves onClose with nothing to do, because only
        // History and Search trigger follow-up work there. No reconnect happens, since the close
        // code is normal.
        canRefresh = false;
        KodakApi.getInstance().closeWS(KodakApi.CloseWsErrorCodes.CLOSE_NORMAL.getValue(), CloseWsReason.Exit_Page.name());
        mActivity.hideActionBarButton(R.id.toggle_lock_unlock);
        mActivity.hideActionBarButton(R.id.btn_warning);
        mActivity.hideActionBarButton(R.id.toolbar_search_btn);
        mActivity.hideActionBarButton(R.id.toolbar_columns_btn);
        mActivity.hideActionBarButton(R.id.grey_separator);
    }

    @Override
    public void onBackPressed(Runnable runnable) {
        super.onBackPressed(runnable);

        performBack();
    }

    /**
     * Resets per-page state on leaving. The stored sort is cleared, so the next visit starts
     * unsorted. The history waiting flag is cleared, so a request still in flight does not block
     * the next page's request. The rows are emptied through the adapter.
     */
    private void performBack() {
        mActivity.hideActionBarButton(R.id.toggle_lock_unlock);
        getToolBarLockQBtn().setOnClickListener(null);
        clearSortBy();
        KodakApi.getInstance().setIsWaitingForHistoryJobs(false);
        clearAdapterList();
    }

    /**
     * Opts this page into automatic reloads, which land in reloadData.
     */
    @Override
    public boolean enableAutomaticReload() {
        return true;
    }

    /**
     * Shows the wait indicator and starts loading the active tab. The listener is registered
     * before the socket is created, so its first events reach this page.
     */
    private void initWebSocket() {
        mActivity.showWait();
        KodakApi.getInstance().setKodakWsListener(kodakWsListener);
        WSQueueTypeEnum wsQueueTypeEnum = getWSQueueTypeEnum();
        if (wsQueueTypeEnum != null) {
            KodakApi.getInstance().createWebSocket(mActivity, wsQueueTypeEnum, entity.getSerialNumber());
        } else {
            // History queues are fetched over HTTP, not through the web socket
            getHistoryJobs(activeQueueType);
        }
    }

    /**
     * Maps the active tab to a socket queue, for example HOLDING_QUEUE to HOLD. Every completed
     * type falls to the default and returns null, which tells initWebSocket to use HTTP history
     * instead.
     */
    private WSQueueTypeEnum getWSQueueTypeEnum() {
        switch (activeQueueType) {
            case RUNNING_QUEUE:
                return WSQueueTypeEnum.RUNNING;
            case WAITING_QUEUE:
                return WSQueueTypeEnum.WAITING;
            case HOLDING_QUEUE:
                return WSQueueTypeEnum.HOLD;
            default:
                return null;
        }
    }

    /**
     * Inverse of getWSQueueTypeEnum for the three socket types; any other value yields null.
     */
    private App.QueueTypes getQueueType(WSQueueTypeEnum wsQueueTypeEnum) {
        switch (wsQueueTypeEnum) {
            case RUNNING:
                return App.QueueTypes.RUNNING_QUEUE;
            case WAITING:
                return App.QueueTypes.WAITING_QUEUE;
            case HOLD:
                return App.QueueTypes.HOLDING_QUEUE;
        }
        return null;
    }

    /**
     * The order matters. The stored sort is cleared, so each new view starts unsorted. Columns are
     * reset before initListView, because the adapter is built with columnCheckBoxesState. The
     * adapter must exist before initWebSocket and setColumnsForTab, which both reach it.
     */
    private void initUI() {
        setDefaultImages();
        clearSortBy();
        Log.e("LockRefreshed", "**initUI**");
        mActivity.showActionBarButton(R.id.toggle_lock_unlock);
        refreshLockQBtn();
        setTabsListeners();
        setSortBtnsListeners();
        addToolBarListeners();
        addListViewListener();
        initAllColumnVisible();
        initListView();
        initWebSocket();
        setColumnsForTab();
    }

    /**
     * Needs the adapter from initListView; it empties the rows and redraws at once, so a tab click
     * does not show the old tab's jobs.
     */
    private void clearAdapterList() {
        jobsList.clear();
        adapter.notifyDataSetChanged();
        Log.e("clear", "clear notifyDataSetChanged");
    }

    /**
     * Starts with an empty list, so nothing shows until the socket or history fills it.
     */
    private void initListView() {
        jobsList.clear();
        adapter = new QueueListAdapter(mActivity, jobsList, columnCheckBoxesState);
        getListView().setAdapter(adapter);
    }

    /**
     * Runs on the UI thread. A toggle that is GONE is left untouched. Otherwise it shows the
     * locked or unlocked image only when the page flag allows it and the device does not report
     * NotSupported; in every other case it becomes INVISIBLE, which keeps its space in the
     * toolbar.
     */
    private void refreshLockQBtn() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CTPStatusDetail.LockUnlockQueueStatusEnum isLock = entity.getLockUnlockQueueStatus();
                if (getToolBarLockQBtn().getVisibility() == View.GONE) {
                    return;
                }
                if (buttonLockUnlockQueueSupported) {
                    if (isLock != CTPStatusDetail.LockUnlockQueueStatusEnum.NotSupported) {
                        getToolBarLockQBtn().setVisibility(View.VISIBLE);

                        if (isLock == CTPStatusDetail.LockUnlockQueueStatusEnum.Locked) {
                            getToolBarLockQBtn().setBackgroundResource(R.drawable.medium_queue_status_locked);
                        } else {
                            getToolBarLockQBtn().setBackgroundResource(R.drawable.medium_queue_status_unlocked);
                        }
                    } else {
                        getToolBarLockQBtn().setVisibility(View.INVISIBLE);
                    }
                } else {
                    getToolBarLockQBtn().setVisibility(View.INVISIBLE);
                }
            }
        });

        // This runs outside the posted runnable, on the caller's thread. The spinner is removed
        // only when no tab load is pending, so a status reply does not hide it mid-switch.
        if (isNewListLoaded) {
            mActivity.hideWait();
        }
        Log.d("hide wait", "refreshLockQBtn");
    }

    /**
     * Builds a fresh state with every column checked, so columns the user hid are shown again each
     * time the view is created.
     */
    private void initAllColumnVisible() {
        CheckBoxesState columnCheckBoxesState = new CheckBoxesState();
        columnCheckBoxesState.checkAll();
        this.columnCheckBoxesState = columnCheckBoxesState;
    }

    /**
     * Sortable columns. NO_SORT stands for an empty or unknown stored value and leaves the list in
     * arrival order. STATUS sorts rows but has no header arrow in setImagesByRes.
     */
    enum SortBy {
        ENTRY_ID,
        JOB_NAME,
        PERCENT_COMPLETED,
        MEDIA_NAME,
        SEP_NAME,
        START_TIME,
        END_TIME,
        STATUS,
        NO_SORT
    }

    /**
     * Reads the stored column name and maps it to a constant, for example "job_name" to JOB_NAME.
     * An empty string, as written by clearSortBy, and any unknown text both give NO_SORT.
     */
    private SortBy getPrevSortedBy() {
        SortBy prevSortedBy;
        String stored = DB.getPrefValue(mActivity, "prevSortedBy");
        switch (stored) {
            case "queue_entry_id":
                prevSortedBy = SortBy.ENTRY_ID;
                break;
            case "job_name":
                prevSortedBy = SortBy.JOB_NAME;
                break;
            case "percent_completed":
                prevSortedBy = SortBy.PERCENT_COMPLETED;
                break;
            case "media_name":
                prevSortedBy = SortBy.MEDIA_NAME;
                break;
            case "sep_name":
                prevSortedBy = SortBy.SEP_NAME;
                break;
            case "start_time":
                prevSortedBy = SortBy.START_TIME;
                break;
            case "end_time":
                prevSortedBy = SortBy.END_TIME;
                break;
            case "status":
                prevSortedBy = SortBy.STATUS;
                break;
            default:
                prevSortedBy = SortBy.NO_SORT;
                break;
        }
        return prevSortedBy;
    }

    /**
     * Inverse of getPrevSortedBy; the strings match the header view id names. NO_SORT is stored as
     * an empty string, which reads back as NO_SORT.
     */
    private void setPrevSortedBy(SortBy newSortedBy) {
        String stringSortBy;
        switch (newSortedBy) {
            case ENTRY_ID:
                stringSortBy = "queue_entry_id";
                break;
            case JOB_NAME:
                stringSortBy = "job_name";
                break;
            case PERCENT_COMPLETED:
                stringSortBy = "percent_completed";
                break;
            case MEDIA_NAME:
                stringSortBy = "media_name";
                break;
            case SEP_NAME:
                stringSortBy = "sep_name";
                break;
            case START_TIME:
                stringSortBy = "start_time";
                break;
            case END_TIME:
                stringSortBy = "end_time";
                break;
            case STATUS:
                stringSortBy = "status";
                break;
            default:
                stringSortBy = "";
                break;
        }
        DB.setPrefValue(mActivity, "prevSortedBy", stringSortBy);
    }

    /**
     * Same stored result as setPrevSortedBy(NO_SORT).
     */
    private void clearSortBy() {
        DB.setPrefValue(mActivity, "prevSortedBy", "");
    }

    /**
     * The result is unboxed where it is used in conditions, so it is read as a plain true or false
     * there.
     */
    private Boolean getPrevSortedUp() {
        return DB.getPrefBooleanValue(mActivity, "sorted_up");
    }

    private void setPrevSortedUp(Boolean isIncrement) {
        DB.setPrefBooleanValue(mActivity, "sorted_up", isIncrement);
    }

    /**
     * Asks for confirmation before resubmitting. Only the positive button acts, handing this
     * device and the job to the activity.
     */
    private void showPopupResubmit(final Job job) {
        String title = getString(R.string.resubmit_popup_title);
        String message = getString(R.string.resubmit_popup_msg, job.getJobId(), job.getJobName());
        mActivity.showTwoChoiceDialog(title, message, getString(R.string.resubmit), new DialogHelper.BaseDialogListener() {
            @Override
            public void onClickPositiveBtn() {
                mActivity.resubmitJob(entity, job);
            }
        });
    }

    /**
     * Redraws the active tab and puts back the arrow of the stored sort. With NO_SORT or STATUS,
     * setImagesByRes draws nothing, so every header keeps the neutral image set just before.
     */
    private void refreshData() {
        if (canRefresh) {
            showList(activeQueueType);
            setDefaultImages();
            setImagesByRes(getPrevSortedBy(), getPrevSortedUp() ? R.drawable.sort_up : R.drawable.sort_down);
        }
    }

    /**
     * Writes an empty value as this device's list of pop-ups not yet reported.
     */
    protected void loadData() {
        DeviceSettingsEntity.setPopUpsNotReportedForId(mActivity, entity.getSerialNumber(), "");
    }

    /**
     * Draws a tab unless paused or switching. Live tabs keep jobsList as the socket filled it and
     * only select the tab and hide the filters. History tabs rebuild jobsList from
     * fullHistoryList: all jobs, only Completed, or only Failed. The default branch covers the
     * failed filter and any other type. The filtered branches skip null jobs, while the all branch
     * copies them unchanged. The stored sort is then applied, and the adapter is notified.
     */
    void showList(final App.QueueTypes activeQueueType) {
        if (canRefresh && !isWsSwitching) {
            this.activeQueueType = activeQueueType;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (activeQueueType) {
                        // The null checks on the tab group appear only in the live branches; the
                        // history branches call it directly.
                        case RUNNING_QUEUE:
                            if (getTabsRadioGroup() != null) {
                                getTabsRadioGroup().check(R.id.tab_running);
                                getHistoryFiltersRadioGroup().setVisibility(View.INVISIBLE);
                            }
                            break;
                        case WAITING_QUEUE:
                            if (getTabsRadioGroup() != null) {
                                getTabsRadioGroup().check(R.id.tab_waiting);
                                getHistoryFiltersRadioGroup().setVisibility(View.INVISIBLE);
                            }
                            break;
                        case HOLDING_QUEUE:
                            if (getTabsRadioGroup() != null) {
                                getTabsRadioGroup().check(R.id.tab_hold);
                                getHistoryFiltersRadioGroup().setVisibility(View.INVISIBLE);
                            }
                            break;
                        case COMPLETED_ALL_QUEUE:
                            jobsList.clear();
                            jobsList.addAll(fullHistoryList);
                            getTabsRadioGroup().check(R.id.tab_history);
                            getHistoryFiltersRadioGroup().check(R.id.filter_all);
                            getHistoryFiltersRadioGroup().setVisibility(View.VISIBLE);
                            break;
                        case COMPLETED_PASSED_QUEUE:
                            getHistoryFiltersRadioGroup().setVisibility(View.VISIBLE);
                            jobsList.clear();
                            for (Job job : fullHistoryList) {
                                if (job != null && job.getExposureStatus() == Job.ExposureStatusEnum.Completed) {
                                    jobsList.add(job);
                                }
                            }
                            getTabsRadioGroup().check(R.id.tab_history);
                            getHistoryFiltersRadioGroup().check(R.id.filter_passed);
                            break;
                        default:
                            getHistoryFiltersRadioGroup().setVisibility(View.VISIBLE);
                            jobsList.clear();
                            for (Job job : fullHistoryList) {
                                if (job != null && job.getExposureStatus() == Job.ExposureStatusEnum.Failed) {
                                    jobsList.add(job);
                                }
                            }
                            getTabsRadioGroup().check(R.id.tab_history);
                            getHistoryFiltersRadioGroup().check(R.id.filter_failed);
                    }

                    // Shows the empty-list message when no job is left after filtering, else hides it.
                    mActivity.findViewById(R.id.tvEmpty).setVisibility(jobsList.isEmpty() ? View.VISIBLE : View.GONE);

                    // Stored order is ascending by the chosen key, and it is negated when the
                    // stored direction is up. For example, with PERCENT_COMPLETED 20 against 80,
                    // compare gives -1; when up, this becomes 1, so 80 comes first. The sort
                    // column and direction are read from preferences again on each comparison.
                    if (getPrevSortedBy() != SortBy.NO_SORT) {
                        Collections.sort(jobsList, new Comparator<Job>() {
                            @Override
                            public int compare(Job job1, Job job2) {
                                int res = 1;
                                switch (getPrevSortedBy()) {
                                    case JOB_NAME:
                                        res = job1.getJobName().compareToIgnoreCase(job2.getJobName());
                                        break;
                                    case PERCENT_COMPLETED:
                                        res = Integer.compare(job1.getPercentCompleted(), job2.getPercentCompleted());
                                        break;
                                    case MEDIA_NAME:
                                        res = job1.getMediaName().compareToIgnoreCase(job2.getMediaName());
                                        break;
                                    case SEP_NAME:
                                        res = job1.getSepName().compareToIgnoreCase(job2.getSepName());
                                        break;
                                    case START_TIME:
                                        // Times compare by their formatted text, not by the
                                        // underlying value, so the order follows the string format
                                        // that getDateString produces.
                                        res = QueueListAdapter.getDateString(job1.getStartTime()).compareToIgnoreCase(QueueListAdapter.getDateString(job2.getStartTime()));
                                        break;
                                    case END_TIME:
                                        res = QueueListAdapter.getDateString(job1.getEndTime()).compareToIgnoreCase(QueueListAdapter.getDateString(job2.getEndTime()));
                                        break;
                                    case STATUS:
                                        // Status orders by the enum's declaration position.
                                        res = Integer.compare(job1.getExposureStatus().ordinal(), job2.getExposureStatus().ordinal());
                                        break;
                                    default:
                                        // ENTRY_ID reaches this default and orders by job id.
                                        res = Integer.compare(job1.getJobId(), job2.getJobId());
                                        break;
                                }

                                return getPrevSortedUp() ? -res : res;
                            }
                        });
                    }
                    // Checked again inside the runnable, because a tab click can set the flag
                    // after showList passed its own check but before this code runs on the UI
                    // thread.
                    if (!isWsSwitching) {
                        // A one-shot listener: on the list's next layout it removes itself, frees
                        // the history request guard, marks the load finished and hides the wait
                        // indicator. The spinner therefore stays up until the new rows have been
                        // laid out.
                        getListView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                getListView().removeOnLayoutChangeListener(this);
                                Log.d("Kodak", "list got updated...");
                                KodakApi.getInstance().setIsWaitingForHistoryJobs(false);
                                isNewListLoaded = true;
                                mActivity.hideWait();
                            }
                        });
                        adapter.notifyDataSetChanged();
                        Log.d("show list", "adapter list notifyDataSetChanged");
                    }
                }
            });
        }
    }

    /**
     * Resets every arrow first, so only the clicked column shows a direction after setSort.
     */
    void doSort(SortBy newSortedBy) {
        setDefaultImages();
        setSort(newSortedBy);
        showList(activeQueueType);
    }

    /**
     * Toggles direction. The same column clicked while stored as down becomes up; any other click
     * starts at down. For example, clicking JOB_NAME three times stores down, up, down. The old
     * column is read before it is overwritten, which the toggle depends on.
     */
    void setSort(SortBy newSortedBy) {
        int res = R.drawable.sort_down;
        if (newSortedBy == getPrevSortedBy() && !getPrevSortedUp()) {
            res = R.drawable.sort_up;
        }
        setImagesByRes(newSortedBy, res);

        setPrevSortedBy(newSortedBy);
        // The direction stored is derived from the image chosen, so the arrow and the stored order
        // cannot disagree.
        setPrevSortedUp(res == R.drawable.sort_up);
    }

    /**
     * Puts the given arrow on one column header. STATUS and NO_SORT fall to the default, so no
     * header changes.
     */
    private void setImagesByRes(final SortBy sortBy, final int res) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (sortBy) {
                    case ENTRY_ID:
                        getJobIdSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
                        break;
                    case JOB_NAME:
                        getJobNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
                        break;
                    case PERCENT_COMPLETED:
                        getPresentCompletedSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
                        break;
                    case MEDIA_NAME:
                        getMediaNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
                        break;
                    case SEP_NAME:
                        getSepNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
                        break;
                    case START_TIME:
                        getStartTimeSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
                        break;
                    case END_TIME:
                        getEndTimeSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The status sort button is an ImageButton and is not reset here.
     */
    private void setDefaultImages() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getJobIdSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getJobNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getPresentCompletedSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getMediaNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getSepNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getStartTimeSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getEndTimeSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
            }
        });
    }

    /**
     * The button opens the devices page and is shown only while the app reports a warning.
     */
    public void setupWarningButton() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button btnWarning = (Button) findViewById(R.id.btn_warning);
                btnWarning.setVisibility(App.isWarning(mActivity) ? View.VISIBLE : View.GONE);
                btnWarning.setOnClickListener(v -> ((MainActivity) mActivity).openMyDevicesFragment());
            }
        });
    }

    /**
     * Each live tab clears the rows, raises the spinner and sets the switching flags before asking
     * the socket to switch. The local type is set right away for the column layout. The socket's
     * confirmation clears isWsSwitching again. Filter buttons only re-filter the stored history
     * through showList.
     */
    private void setTabsListeners() {
        getRunningRadioBtn().setOnClickListener(v -> {
            clearAdapterList();
            mActivity.showWait();
            isWsSwitching = true;
            isNewListLoaded = false;
            KodakApi.getInstance().wsSwitchQueueType(getContext(), WSQueueTypeEnum.RUNNING, entity.getSerialNumber());
            activeQueueType = App.QueueTypes.RUNNING_QUEUE;
            setColumnsForTab();
        });

        getWaitingRadioBtn().setOnClickListener(v -> {
            clearAdapterList();
            mActivity.showWait();
            isWsSwitching = true;
            isNewListLoaded = false;
            KodakApi.getInstance().wsSwitchQueueType(getContext(), WSQueueTypeEnum.WAITING, entity.getSerialNumber());
            activeQueueType = App.QueueTypes.WAITING_QUEUE;
            setColumnsForTab();
        });

        getHoldRadioBtn().setOnClickListener(v -> {
            clearAdapterList();
            mActivity.showWait();
            isWsSwitching = true;
            isNewListLoaded = false;
            KodakApi.getInstance().wsSwitchQueueType(getContext(), WSQueueTypeEnum.HOLD, entity.getSerialNumber());
            activeQueueType = App.QueueTypes.HOLDING_QUEUE;
            setColumnsForTab();
        });

        // The active type is tested before it is overwritten below. When history is already
        // showing, the guard is reset and history is fetched again at once. From a live tab, the
        // socket is closed with the History reason, and onClose starts the fetch.
        getHistoryRadioBtn().setOnClickListener(v -> {
            clearAdapterList();
            isWsSwitching = true;
            mActivity.showWait();
            isNewListLoaded = false;
            if (activeQueueType == App.QueueTypes.COMPLETED_ALL_QUEUE || activeQueueType == App.QueueTypes.COMPLETED_FAILED_QUEUE || activeQueueType == App.QueueTypes.COMPLETED_PASSED_QUEUE) {
                KodakApi.getInstance().setIsWaitingForHistoryJobs(false);
                getHistoryJobs(App.QueueTypes.COMPLETED_ALL_QUEUE);
            } else
                // History jobs are requested once the socket reports the close
                KodakApi.getInstance().closeWS(KodakApi.CloseWsErrorCodes.CLOSE_NORMAL.getValue(), CloseWsReason.History.name());
            activeQueueType = App.QueueTypes.COMPLETED_ALL_QUEUE;
            setColumnsForTab();
        });

        getFilterAllRadioBtn().setOnClickListener(v -> showList(App.QueueTypes.COMPLETED_ALL_QUEUE));

        getFilterPassRadioBtn().setOnClickListener(v -> showList(App.QueueTypes.COMPLETED_PASSED_QUEUE));

        getFilterFailRadioBtn().setOnClickListener(v -> showList(App.QueueTypes.COMPLETED_FAILED_QUEUE));
    }

    /**
     * The position indexes jobsList, which holds the rows in the same sorted order the adapter
     * shows. Only Completed, Failed and Hold jobs offer a resubmit; a click on any other job does
     * nothing.
     */
    private void addListViewListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Job job = jobsList.get(position);
                if (job.getExposureStatus() == Job.ExposureStatusEnum.Completed || job.getExposureStatus() == Job.ExposureStatusEnum.Failed || job.getExposureStatus() == Job.ExposureStatusEnum.Hold)
                    showPopupResubmit(job);
            }
        });
    }

    /**
     * All eight headers funnel into doSort, each with its own column.
     */
    private void setSortBtnsListeners() {
        getJobIdSortBtn().setOnClickListener(view -> doSort(SortBy.ENTRY_ID));
        getJobNameSortBtn().setOnClickListener(view -> doSort(SortBy.JOB_NAME));
        getPresentCompletedSortBtn().setOnClickListener(view -> doSort(SortBy.PERCENT_COMPLETED));
        getMediaNameSortBtn().setOnClickListener(view -> doSort(SortBy.MEDIA_NAME));
        getSepNameSortBtn().setOnClickListener(view -> doSort(SortBy.SEP_NAME));
        getStartTimeSortBtn().setOnClickListener(view -> doSort(SortBy.START_TIME));
        getEndTimeSortBtn().setOnClickListener(view -> doSort(SortBy.END_TIME));
        getStatusSortBtn().setOnClickListener(view -> doSort(SortBy.STATUS));
    }

    /**
     * The running tab hides the column behind checkbox 7, the end time header in selectColumns, by
     * clearing it on a clone. The user's stored choice therefore still shows that column on the
     * other tabs. If the clone fails, the error is only printed and the columns stay as they were.
     */
    private void setColumnsForTab() {
        switch (activeQueueType) {
            case RUNNING_QUEUE:
                try {
                    CheckBoxesState col = (CheckBoxesState) columnCheckBoxesState.clone();
                    col.setCheckBox7Checked(false);
                    adapter.setColumnsVisibility(col);
                    selectColumns(col);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                break;
            case WAITING_QUEUE:
            case HOLDING_QUEUE:
            case COMPLETED_ALL_QUEUE:
            case COMPLETED_PASSED_QUEUE:
            case COMPLETED_FAILED_QUEUE:
            default:
                adapter.setColumnsVisibility(columnCheckBoxesState);
                selectColumns(columnCheckBoxesState);
                break;
        }
    }

    /**
     * The columns button is wired only when the refresh button is not GONE. A chosen set replaces
     * columnCheckBoxesState and is applied to both the rows and the headers.
     */
    private void addToolBarListeners() {
        if (getToolBarRefreshBtn().getVisibility() != View.GONE) {
            getToolbarColumnBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showSelectColumnsDialog(columnCheckBoxesState, new DialogHelper.SelectColumnsDialogListener() {
                        @Override
                        public void onSelectColumns(CheckBoxesState checkBoxesState) {
                            columnCheckBoxesState = checkBoxesState;
                            adapter.setColumnsVisibility(checkBoxesState);
                            selectColumns(checkBoxesState);
                        }
                    });
                }
            });
        }

        getToolbarSearchBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a live tab, the socket is closed with the Search reason, and onClose opens
                // the search page. From history, the search page opens directly.
                if (activeQueueType == App.QueueTypes.RUNNING_QUEUE || activeQueueType == App.QueueTypes.WAITING_QUEUE || activeQueueType == App.QueueTypes.HOLDING_QUEUE) {
                    KodakApi.getInstance().closeWS(KodakApi.CloseWsErrorCodes.CLOSE_NORMAL.getValue(), CloseWsReason.Search.name());
                } else {
                    getAllQueues();
                }
            }
        });

        getToolBarLockQBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showWait();
                // Sends "1" or "0" from the current lock state. On success the status is fetched
                // again, and that reply redraws the toggle and may hide the spinner through
                // refreshLockQBtn.
                KodakApi.getInstance().lockCtpQ(mActivity, entity.getSerialNumber(), getStringIsLockQ(), new KodakApi.BaseCallback() {
                    @Override
                    public void onSuccess() {
                        getNewCtpStatusDetail();
                    }

                    @Override
                    public void onError(final ErrorCodes error) {
                        Log.e("Kodak", ErrorCodes.getErrorDescription(error));
                        mActivity.hideWait();
                        if (error == ErrorCodes.InvalidCredentials) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((MainActivity) mActivity).handleInvalidCredentials();
                                        }
                                    }, 1000);
                                }
                            });
                        } else mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Replaces entity with the device's latest status and redraws the lock toggle. A Disconnect
     * status shows an error and goes back when it is dismissed. Error handling mirrors the history
     * request without its retry; a bridge that is not connected also shows an error and goes back.
     */
    private void getNewCtpStatusDetail() {
        KodakApi.getInstance().ctpStatus(mActivity, entity.getSerialNumber(), new KodakApi.CtpStatusResponse() {
            @Override
            public void onSuccess(CTPStatusDetail ctpStatusDetail) {
                entity = ctpStatusDetail;
                refreshLockQBtn();
                if (ctpStatusDetail.getCtpStatus() == CTPStatusDetail.CtpStatusEnum.Disconnect) {
                    mActivity.showError(getString(R.string.Device_Disconnect), new Callback() {
                        @Override
                        public void run() {
                            mActivity.onBackPressed();
                        }
                    });
                }
            }

            @Override
            public void onError(final ErrorCodes error) {
                Log.e("Kodak", ErrorCodes.getErrorDescription(error));
                if (error == ErrorCodes.InvalidCredentials) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) mActivity).handleInvalidCredentials();
                                }
                            }, 1000);
                        }
                    });
                } else if (error == ErrorCodes.BridgeNotConnected) {
                    mActivity.showError(getString(R.string.error_bridge_not_connected), new Callback() {
                        @Override
                        public void run() {
                            mActivity.onBackPressed();
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                        }
                    });
                }
            }
        });
    }

    /**
     * Encodes the current lock state for the lock request: "1" when Locked, "0" for every other
     * state.
     */
    private String getStringIsLockQ() {
        return entity.getLockUnlockQueueStatus() == CTPStatusDetail.LockUnlockQueueStatusEnum.Locked ? "1" : "0";
    }

    /**
     * Maps checkbox numbers to headers in order, 1 for job id through 7 for end time. The status
     * header is not affected.
     */
    private void selectColumns(CheckBoxesState checkBoxesState) {
        setColumnHeaderVisibility(getJobIdSortBtn(), checkBoxesState.isCheckBox1Checked());
        setColumnHeaderVisibility(getJobNameSortBtn(), checkBoxesState.isCheckBox2Checked());
        setColumnHeaderVisibility(getPresentCompletedSortBtn(), checkBoxesState.isCheckBox3Checked());
        setColumnHeaderVisibility(getMediaNameSortBtn(), checkBoxesState.isCheckBox4Checked());
        setColumnHeaderVisibility(getSepNameSortBtn(), checkBoxesState.isCheckBox5Checked());
        setColumnHeaderVisibility(getStartTimeSortBtn(), checkBoxesState.isCheckBox6Checked());
        setColumnHeaderVisibility(getEndTimeSortBtn(), checkBoxesState.isCheckBox7Checked());
    }

    /**
     * GONE rather than INVISIBLE, so a hidden column gives its width to the others.
     */
    private void setColumnHeaderVisibility(Button columnHeader, boolean isVisible) {
        if (isVisible) columnHeader.setVisibility(View.VISIBLE);
        else columnHeader.setVisibility(View.GONE);
    }

    /**
     * Receives the socket's events for this page and drives tab switching, drawing, close
     * follow-ups and reconnects.
     */
    private KodakApi.KodakWsListener kodakWsListener = new KodakApi.KodakWsListener() {

        @Override
        public void onOpenWebSocket() {
            Log.d("Web socket", "onOpen...");
        }

        @Override
        public void onQueueTypeSwitched(WSQueueTypeEnum wsQueueTypeEnum) {
            Log.d("Web socket", "QueueTypeSwitched: " + wsQueueTypeEnum.getValue());
            isWsSwitching = false;
            activeQueueType = getQueueType(wsQueueTypeEnum);
        }

        @Override
        public void onReceivedQueue(List<Job> jobs) {
            Log.d("Web socket", "Receiving Queue...");
            Log.d("Web socket", "Receiving jobs size = " + jobs.size());
            if (!isWsSwitching) {
                jobsList.clear();
                jobsList.addAll(jobs);

                if (canRefresh) {
                    refreshData();
                }
            }
        }

        @Override
        public void onClose(WebSocket webSocket, int code, String reason) {
            Log.d("Web socket - Queue page", "onClose, Reason: " + reason + ", code: " + code);
            if (code == KodakApi.CloseWsErrorCodes.CLOSE_NORMAL.getValue()) {
                if (reason.equals(CloseWsReason.History.name())) {
                    getHistoryJobs(App.QueueTypes.COMPLETED_ALL_QUEUE);
                } else if (reason.equals(CloseWsReason.Search.name())) {
                    getAllQueues();
                }
            } else {
                if (!isRemoving() && isResumed()) {
                    initWebSocket();
                } else Log.w("Websocket", "Socket not reinitialize because the fragment is removing or not in resumed state");
            }
        }

        @Override
        public void onError(ErrorCodes error) {
            Log.e("Web socket Error: ", ErrorCodes.getErrorDescription(error));
            KodakApi.getInstance().resetWebSocket();
            mActivity.showError(ErrorCodes.getErrorDescription(error), new Callback() {
                @Override
                public void run() {
                    initWebSocket();
                }
            });
        }
    };

    /**
     * Sent as the socket close reason text and compared by name in onClose to choose what happens
     * next.
     */
    public enum CloseWsReason {
        History, Search, Exit_Page, ConnectionError
    }

    /**
     * Opens the search page with the same device status object.
     */
    private void getAllQueues() {
        moveToSearchPage();
    }

    private void moveToSearchPage() {
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.entity = entity;
        mActivity.pushFragment(searchFragment);
    }

    /**
     * The list, tab, filter and sort header getters search mainView and return null if the view
     * has not been built yet.
     */
    private ListView getListView() {
        return mainView.findViewById(R.id.list);
    }

    private RadioButton getRunningRadioBtn() {
        return mainView.findViewById(R.id.tab_running);
    }

    private RadioButton getWaitingRadioBtn() {
        return mainView.findViewById(R.id.tab_waiting);
    }

    private RadioButton getHoldRadioBtn() {
        return mainView.findViewById(R.id.tab_hold);
    }

    private RadioButton getHistoryRadioBtn() {
        return mainView.findViewById(R.id.tab_history);
    }

    private RadioButton getFilterAllRadioBtn() {
        return mainView.findViewById(R.id.filter_all);
    }

    private RadioButton getFilterPassRadioBtn() {
        return mainView.findViewById(R.id.filter_passed);
    }

    private RadioButton getFilterFailRadioBtn() {
        return mainView.findViewById(R.id.filter_failed);
    }

    private Button getJobIdSortBtn() {
        return mainView.findViewById(R.id.queue_entry_id);
    }

    private Button getJobNameSortBtn() {
        return mainView.findViewById(R.id.job_name);
    }

    private Button getPresentCompletedSortBtn() {
        return mainView.findViewById(R.id.percent_completed);
    }

    private Button getMediaNameSortBtn() {
        return mainView.findViewById(R.id.media_name);
    }

    private Button getSepNameSortBtn() {
        return mainView.findViewById(R.id.sep_name);
    }

    private Button getStartTimeSortBtn() {
        return mainView.findViewById(R.id.start_time);
    }

    private Button getEndTimeSortBtn() {
        return mainView.findViewById(R.id.end_time);
    }

    private ImageButton getStatusSortBtn() {
        return mainView.findViewById(R.id.status_sort_btn);
    }

    /**
     * The radio groups and toolbar buttons are found through the fragment's own findViewById
     * instead of mainView.
     */
    private RadioGroup getTabsRadioGroup() {
        return (RadioGroup) findViewById(R.id.radio_group_tabs);
    }

    private RadioGroup getHistoryFiltersRadioGroup() {
        return (RadioGroup) findViewById(R.id.radio_group_filters);
    }

    private Button getToolbarColumnBtn() {
        return (Button) findViewById(R.id.toolbar_columns_btn);
    }

    private Button getToolbarSearchBtn() {
        return (Button) findViewById(R.id.toolbar_search_btn);
    }

    private Button getToolBarLockQBtn() {
        return (Button) findViewById(R.id.toggle_lock_unlock);
    }

    private ImageButton getToolBarRefreshBtn() {
        return (ImageButton) findViewById(R.id.toolbar_refresh);
    }
}
