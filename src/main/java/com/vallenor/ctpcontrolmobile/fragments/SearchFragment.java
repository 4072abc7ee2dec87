/*
 * Shows one device's print queues as a single sortable, searchable job table and lets the user
 * resubmit finished, failed or held jobs. When the view is created, the fragment starts a server
 * request keyed by the entity's serial number and builds the adapter over jobList. The success
 * callback flattens the response into jobList, and the search box, column headers and column
 * dialog then filter, reorder or hide columns of that same list. Sort column and direction live in
 * app preferences rather than fields, and the comparator reads them on every comparison. Back
 * navigation clears the stored column.
 */
package com.vallenor.ctpcontrolmobile.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.framework.base.BaseFragment;
import com.framework.helpers.DialogHelper;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.adapters.QueueListAdapter;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.fragments.QueueListsFragment.SortBy;
import com.vallenor.ctpcontrolmobile.modelsNew.AllQueues;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.modelsNew.CheckBoxesState;
import com.vallenor.ctpcontrolmobile.modelsNew.Job;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchFragment extends BaseFragment {
    /**
     * Root container that the layout is inflated into; list and header lookups search only under
     * it.
     */
    private LinearLayout mainView;
    /**
     * Last successful server response, kept so that every search keystroke can rebuild jobList
     * from the full data; null until the first response arrives.
     */
    private AllQueues searchQueues;
    /**
     * Must be assigned before the view is created, because getAllQueues reads its serial number
     * and resubmission passes it along.
     */
    public CTPStatusDetail entity;
    private CheckBoxesState columnCheckBoxesState;
    /**
     * The single list shown by the adapter; filtering and sorting change it in place and then
     * notify the adapter.
     */
    private List<Job> jobList = new ArrayList<>();
    private QueueListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forces sensor landscape, presumably so the wide column table fits.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mainView = new LinearLayout(mActivity);
        inflater.inflate(R.layout.fragment_search_job, mainView, true);
        addToolBarListeners();
        addListViewListener();
        setSortBtnsListeners();
        // The request only starts here; the adapter that its success callback notifies is created
        // by initUI just below, so the callback depends on initUI having run by the time it
        // executes on the UI thread.
        getAllQueues();
        initUI();
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the lock toggle, which this screen does not use.
        mActivity.hideActionBarButton(R.id.toggle_lock_unlock);
    }

    @Override
    public void onPause() {
        // Undoes what onResume shows, swapping the column and search buttons back to the refresh
        // button and the back icon back to the menu icon.
        super.onPause();
        mActivity.showMenuButtonIcon();
        mActivity.hideActionBarButton(R.id.toolbar_columns_btn);
        mActivity.hideActionBarButton(R.id.toolbar_search);
        mActivity.showActionBarButton(R.id.toolbar_refresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.showBackButtonIcon();
        mActivity.showActionBarButton(R.id.toolbar_columns_btn);
        mActivity.showActionBarButton(R.id.toolbar_search);
        mActivity.hideActionBarButton(R.id.toolbar_refresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed(Runnable run) {
        super.onBackPressed(run);
        // Clearing the stored column means the next visit compares by job id, the default branch
        // of the comparator. The stored direction flag is left as it is.
        clearSortBy();
    }
    //region Data loading functionality
    //region Communication with Api
    private void getAllQueues() {
        mActivity.showWait();
        // The wait indicator shown above is hidden by the layout listener on success or directly
        // in onError.
        KodakApi.getInstance().ctpQueueAll(mActivity, entity.getSerialNumber(), new KodakApi.AllQueuesResponse() {
            @Override
            public void onSuccess(AllQueues newSearchQueues) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's list changes on the UI thread, just before the notify.
                        searchQueues = newSearchQueues;
                        createJobList();
                        // Hide the wait indicator once the list has been laid out with the new data
                        getListView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // Removing itself makes the listener one-shot; otherwise every
                                // later relayout, such as one caused by filtering, would call
                                // hideWait again.
                                getListView().removeOnLayoutChangeListener(this);
                                mActivity.hideWait();
                            }
                        });
                        // The listener is registered before the notify, so it is already in place
                        // for the layout pass the notify triggers.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(ErrorCodes error) {
                // Called on whatever thread delivers the error, while the toast is posted to the
                // UI thread.
                mActivity.hideWait();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        App.toast(mActivity, ErrorCodes.getErrorDescription(error));
                    }
                });
            }
        });
    }
    //endregion
    //region Methods used to filter and create job list
    private void createJobList() {
        // The list is refilled from scratch. The order running, waiting, hold, completed is the
        // unsorted display order.
        if (searchQueues != null) {
            jobList.clear();
            jobList.addAll(searchQueues.getRunning());
            jobList.addAll(searchQueues.getWaiting());
            jobList.addAll(searchQueues.getHold());
            jobList.addAll(searchQueues.getCompleted());
        }
    }
    private void clearSortBy(){
        // An empty value matches no case in getPrevSortedBy, so it reads back as NO_SORT, the same
        // value setPrevSortedBy writes for NO_SORT.
        DB.setPrefValue(mActivity, "prevSortedBy", "");
    }
    /**
     * Filters from the full server data on every call rather than narrowing the current list, so
     * deleting characters brings jobs back. The rebuilt list is in queue order, so a sort chosen
     * earlier is not reapplied.
     */
    private void filterList(String text) {
        // When no response has arrived yet, createJobList does nothing, and this clear leaves the
        // list empty whatever the text.
        jobList.clear();
        createJobList();
        if (!text.isEmpty()) {
            List<Job> filteredList = new ArrayList<>();
            for (Job job : jobList) {
                // Case-insensitive substring match on either the name or the decimal job id, so
                // "12" matches id 1234 and also a job named "Plate12".
                if ((job.getJobName().toLowerCase().contains(text.toLowerCase())) ||
                        job.getJobId().toString().toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(job);
                }
            }
            jobList.clear();
            jobList.addAll(filteredList);
        }
        adapter.notifyDataSetChanged();
    }
    //endregion
    //region Popups
    private void showPopupResubmit(final Job job) {
        String messageTitle = getString(R.string.resubmit_popup_title);
        // The string resource takes the job id and name as its two format arguments.
        String message = getString(R.string.resubmit_popup_msg, job.getJobId(), job.getJobName());
        String messageBtn = getString(R.string.resubmit);
        mActivity.showTwoChoiceDialog(messageTitle, message, messageBtn, new DialogHelper.BaseDialogListener() {
            @Override
            public void onClickPositiveBtn() {
                // Resubmission is handed to the activity together with the device entity; the list
                // is not changed here.
                mActivity.resubmitJob(entity, job);
            }
        });
    }
    //endregion
    //region Listeners
    private void addListViewListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes straight into jobList, which holds because the
                // adapter was given jobList and each change is followed by a notify.
                Job job = jobList.get(position);
                if (job.getExposureStatus() == Job.ExposureStatusEnum.Completed
                        || job.getExposureStatus() == Job.ExposureStatusEnum.Failed
                        || job.getExposureStatus() == Job.ExposureStatusEnum.Hold) {
                    // Other exposure statuses ignore the click.
                    showPopupResubmit(job);
                }

            }
        });
    }

    private void addToolBarListeners() {
        getToolbarColumnBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the current selection and returns the new one, which is
                // stored so the next opening starts from it.
                mActivity.showSelectColumnsDialog(columnCheckBoxesState, new DialogHelper.SelectColumnsDialogListener() {
                    @Override
                    public void onSelectColumns(CheckBoxesState checkBoxesState) {
                        columnCheckBoxesState = checkBoxesState;
                        adapter.setColumnsVisibility(checkBoxesState);
                        // The adapter hides the row cells and selectColumns hides the matching
                        // headers, so both stay aligned.
                        selectColumns(checkBoxesState);
                    }
                });
            }
        });
        // This view and the column button are looked up with the fragment's own findViewById, not
        // under mainView; onResume makes them visible.
        getToolbarSearchInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on each change, so a pasted string triggers one filter pass.
                filterList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setSortBtnsListeners() {
        getJobIdSortBtn().setOnClickListener(v -> doSort(SortBy.ENTRY_ID));
        getJobNameSortBtn().setOnClickListener(v -> doSort(SortBy.JOB_NAME));
        getPresentCompletedSortBtn().setOnClickListener(v -> doSort(SortBy.PERCENT_COMPLETED));
        getMediaNameSortBtn().setOnClickListener(v -> doSort(SortBy.MEDIA_NAME));
        getSepNameSortBtn().setOnClickListener(v -> doSort(SortBy.SEP_NAME));
        getStartTimeSortBtn().setOnClickListener(v -> doSort(SortBy.START_TIME));
        getEndTimeSortBtn().setOnClickListener(v -> doSort(SortBy.END_TIME));
        // The status header is an ImageButton; it sorts like the others but receives no arrow
        // drawable in setDefaultImages or setImagesByRes.
        getStatusSortBtn().setOnClickListener(v -> doSort(SortBy.STATUS));
    }

    /**
     * Order matters: the arrows are reset before setSort draws the new one, and setSort must store
     * the column and direction before sortList reads them back. Called on the UI thread,
     * runOnUiThread runs both drawable updates at once, keeping that order.
     */
    void doSort(SortBy sortBy) {
        setDefaultImages();
        setSort(sortBy);
        sortList();
        adapter.notifyDataSetChanged();
    }

    private void sortList() {
        // Sorts jobList in place; the comparator reads the stored column and direction from
        // preferences on each comparison.
        Collections.sort(jobList, new Comparator<Job>() {
            @Override
            public int compare(Job lhs, Job rhs) {
                // The initial 1 is overwritten by every branch, including default.
                int res = 1;
                switch (getPrevSortedBy()) {
                    case JOB_NAME:
                        res = lhs.getJobName().compareToIgnoreCase(rhs.getJobName());
                        break;
                    case MEDIA_NAME:
                        res = lhs.getMediaName().compareToIgnoreCase(rhs.getMediaName());
                        break;
                    case SEP_NAME:
                        res = lhs.getSepName().compareToIgnoreCase(rhs.getSepName());
                        break;
                    case START_TIME:
                        // Times are compared as the strings getDateString formats, so the order
                        // follows that text format rather than the date values.
                        res = QueueListAdapter.getDateString(lhs.getStartTime())
                                .compareToIgnoreCase
                                        (QueueListAdapter.getDateString(rhs.getStartTime()));
                        break;
                    case END_TIME:
                        res = QueueListAdapter.getDateString(lhs.getEndTime())
                                .compareToIgnoreCase
                                        (QueueListAdapter.getDateString(rhs.getEndTime()));
                        break;
                    case PERCENT_COMPLETED:
                        res = Integer.compare(lhs.getPercentCompleted(), rhs.getPercentCompleted());
                        break;
                    case STATUS:
                        // Status order is the declaration order of ExposureStatusEnum.
                        res = Integer.compare(lhs.getExposureStatus().ordinal(), rhs.getExposureStatus().ordinal());
                        break;
                    default:
                        // Reached for ENTRY_ID and for NO_SORT, so an unsorted or cleared state
                        // still orders by ascending job id.
                        res = Integer.compare(lhs.getJobId(), rhs.getJobId());
                }
                // A stored up flag reverses every comparison, for example turning ascending job
                // names A, B, C into C, B, A.
                return getPrevSortedUp() ? -res : res;
            }
        });
    }

    private void setDefaultImages() {
        // Runs immediately when already on the UI thread and is queued to it otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getJobIdSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getJobNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getPresentCompletedSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getMediaNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getSepNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                getStartTimeSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
                // Resets seven header buttons; the status ImageButton has no compound drawable to
                // reset.
                getEndTimeSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_none, 0);
            }
        });
    }

    // Sorting the same column again toggles the direction; a new column starts sorted down
    void setSort(SortBy sortBy) {
        // Example: stored JOB_NAME and not up, then JOB_NAME again gives sort_up and up=true, and
        // a third press gives sort_down and up=false. Any other column, such as MEDIA_NAME, gives
        // sort_down and up=false.
        SortBy prevSorted = getPrevSortedBy();
        int resId = R.drawable.sort_down;
        if (sortBy == prevSorted && !getPrevSortedUp()) resId = R.drawable.sort_up;
        setImagesByRes(sortBy, resId);
        setPrevSortedBy(sortBy);
        // The direction is derived from the chosen drawable, so the arrow and the stored flag
        // cannot disagree.
        setPrevSortedUp(resId == R.drawable.sort_up);
    }

    private void setPrevSortedBy(SortBy sortBy) {
        // NO_SORT has no case and stores the empty string, which getPrevSortedBy reads back as
        // NO_SORT.
        String val = "";
        switch (sortBy) {
            case ENTRY_ID:
                val = "queue_entry_id";
                break;
            case JOB_NAME:
                val = "job_name";
                break;
            case PERCENT_COMPLETED:
                val = "percent_completed";
                break;
            case MEDIA_NAME:
                val = "media_name";
                break;
            case SEP_NAME:
                val = "sep_name";
                break;
            case START_TIME:
                val = "start_time";
                break;
            case END_TIME:
                val = "end_time";
                break;
            case STATUS:
                val = "status";
                break;
        }
        // These keys must match the cases in getPrevSortedBy exactly, or the column reads back as
        // NO_SORT.
        DB.setPrefValue(mActivity, "prevSortedBy", val);
    }

    private SortBy getPrevSortedBy() {
        SortBy sortBy;
        // Any value without a case, including the empty string written by clearSortBy, maps to
        // NO_SORT.
        switch (DB.getPrefValue(mActivity, "prevSortedBy")) {
            case "queue_entry_id":
                sortBy = SortBy.ENTRY_ID;
                break;
            case "job_name":
                sortBy = SortBy.JOB_NAME;
                break;
            case "percent_completed":
                sortBy = SortBy.PERCENT_COMPLETED;
                break;
            case "media_name":
                sortBy = SortBy.MEDIA_NAME;
                break;
            case "sep_name":
                sortBy = SortBy.SEP_NAME;
                break;
            case "start_time":
                sortBy = SortBy.START_TIME;
                break;
            case "end_time":
                sortBy = SortBy.END_TIME;
                break;
            case "status":
                sortBy = SortBy.STATUS;
                break;
            default:
                sortBy = SortBy.NO_SORT;
                break;
        }
        return sortBy;
    }

    private void setPrevSortedUp(Boolean prevSortedUp) {
        // Stored apart from the column, so it survives clearSortBy.
        DB.setPrefBooleanValue(mActivity, "sorted_up", prevSortedUp);

    }

    private Boolean getPrevSortedUp() {
        return DB.getPrefBooleanValue(mActivity, "sorted_up");
    }

    private void setImagesByRes(final SortBy sortBy, final int resId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There is no STATUS or NO_SORT case, so those sorts leave every arrow at
                // sort_none.
                switch (sortBy) {
                    case ENTRY_ID:
                        getJobIdSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                        break;
                    case JOB_NAME:
                        getJobNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                        break;
                    case PERCENT_COMPLETED:
                        getPresentCompletedSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                        break;
                    case MEDIA_NAME:
                        getMediaNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                        break;
                    case SEP_NAME:
                        getSepNameSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                        break;
                    case START_TIME:
                        getStartTimeSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                        break;
                    case END_TIME:
                        getEndTimeSortBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                        break;
                }
            }
        });

    }

    /**
     * Checkboxes one to seven map to the seven text headers in table order; the status header is
     * not controlled here.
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

    private void setColumnHeaderVisibility(final Button button, boolean shouldBeVisible) {
        if (shouldBeVisible) {
            button.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so hidden headers give up their width and the remaining
            // headers close up.
            button.setVisibility(View.GONE);
        }
    }
    //endregion
    //endregion
    //region UI methods
    private void initUI() {
        // initAllColumnVisible must run before initListView, because the adapter is built with the
        // checkbox state it sets.
        setDefaultImages();
        initAllColumnVisible();
        initListView();
    }

    private void initListView() {
        // The adapter is built over jobList itself, which starts empty and is filled when the
        // server response arrives.
        adapter = new QueueListAdapter(mActivity, jobList, columnCheckBoxesState);
        getListView().setAdapter(adapter);
    }

    private void initAllColumnVisible() {
        CheckBoxesState checkBoxesState = new CheckBoxesState();
        // Every column starts visible, and this state is the one the column dialog first opens
        // with.
        checkBoxesState.checkAll();
        columnCheckBoxesState = checkBoxesState;
    }
    //endregion
    //region Views
    private ListView getListView() {
        // Looked up again on every call instead of being cached in a field.
        return (ListView) mainView.findViewById(R.id.list);
    }

    private Button getToolbarColumnBtn() {
        return (Button) findViewById(R.id.toolbar_columns_btn);
    }

    private EditText getToolbarSearchInput() {
        return (EditText) findViewById(R.id.toolbar_search);
    }

    private Button getJobIdSortBtn() {
        return (Button) mainView.findViewById(R.id.queue_entry_id);
    }

    private Button getJobNameSortBtn() {
        return (Button) mainView.findViewById(R.id.job_name);
    }

    private Button getPresentCompletedSortBtn() {
        return (Button) mainView.findViewById(R.id.percent_completed);
    }

    private Button getMediaNameSortBtn() {
        return (Button) mainView.findViewById(R.id.media_name);
    }

    private Button getSepNameSortBtn() {
        return (Button) mainView.findViewById(R.id.sep_name);
    }

    private Button getStartTimeSortBtn() {
        return (Button) mainView.findViewById(R.id.start_time);
    }

    private Button getEndTimeSortBtn() {
        return (Button) mainView.findViewById(R.id.end_time);
    }

    private ImageButton getStatusSortBtn() {
        return (ImageButton) mainView.findViewById(R.id.status_sort_btn);
    }
    //endregion

}
