/*
 * Robolectric tests for the job queue screens, reached from the job counters on a CTP dashboard.
 * The waiting, running and hold tabs are fed over one web socket opened through ws/init. History
 * comes from queue/history and is then filtered and sorted locally. The tests also cover the lock
 * toggle, resubmitting a job, the columns dialog, reconnecting after a dropped socket and the
 * search screen built from queue/all. Helpers read list rows as job names and find dialogs among
 * every shown dialog, and several of them are package-visible static methods. Server and socket
 * answers arrive on other threads, so each check polls with waitFor.
 */
package com.vallenor.ctpcontrolmobile;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.fragments.QueueListsFragment;
import com.vallenor.ctpcontrolmobile.fragments.SearchFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.MobileServer;

import static com.vallenor.ctpcontrolmobile.DevicesTest.backgroundRes;
import static com.vallenor.ctpcontrolmobile.DevicesTest.count;
import static com.vallenor.ctpcontrolmobile.DevicesTest.openDashboard;
import static com.vallenor.ctpcontrolmobile.DevicesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueuesTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the queue of a dashboard job counter, once it shows that tab with its jobs. */
    private static MainActivity openQueue(MainActivity main, String ctp, int counter, int tab, int jobs) {
        openDashboard(main, ctp);
        click(main, counter);
        // The fragment, the checked tab and the list contents update at different moments, so all
        // three are awaited together.
        waitFor(() -> main.getActiveFragment() instanceof QueueListsFragment && isChecked(main, tab) && count(main, R.id.list) == jobs);
        return main;
    }

    private static boolean isChecked(MainActivity main, int radioButton) {
        RadioButton button = main.findViewById(radioButton);
        // False also when the tab is not part of the current layout.
        return button != null && button.isChecked();
    }

    static List<String> jobNames(MainActivity main) {
        ListView list = main.findViewById(R.id.list);
        // Without a layout pass the ListView has no child rows; populateItems creates them from
        // the adapter so getChildCount matches the data.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.job_name)).getText().toString().replace("\u200E", ""));
        return names;
    }

    private static boolean showsJobs(MainActivity main, String... names) {
        // Checks the adapter count as well as the ordered names, so extra or missing rows and a
        // wrong order all fail.
        return count(main, R.id.list) == names.length && jobNames(main).equals(java.util.Arrays.asList(names));
    }

    /** The alert with the message that is showing, whatever wait dialog came after it. */
    static android.app.AlertDialog shownAlert(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog and is excluded, so a wait dialog never matches;
            // scanning every shown dialog finds the alert even when a later one covers it.
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog && !(dialog instanceof android.app.ProgressDialog)
                    && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage())))
                return (android.app.AlertDialog) dialog;
        }
        // Null when no showing alert has that exact message.
        return null;
    }

    static android.app.Dialog shownDialogWith(int viewId) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns the first showing dialog that contains the view, so the id should be unique
            // to the dialog sought.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null)
                return dialog;
        }
        return null;
    }

    @Test
    public void queueTabsFollowTheSocketAndHistoryIsFilteredLocally() {
        MainActivity main = openQueue(signIn(), "Plate room", R.id.button_job_waiting, R.id.tab_waiting, 2);
        // Opening the waiting tab opens the socket with queue_type Waiting.
        assertEquals("Waiting", server.requests("ws/init").get(0).getRequestUrl().queryParameter("queue_type"));

        click(main, R.id.tab_running);
        waitFor(() -> isChecked(main, R.id.tab_running) && showsJobs(main, "Brochure spring"));
        // Switching tabs reuses the open socket, so there is still one ws/init request.
        assertEquals(1, server.requests("ws/init").size());
        click(main, R.id.tab_hold);
        waitFor(() -> isChecked(main, R.id.tab_hold) && showsJobs(main, "Catalogue cover"));

        click(main, R.id.tab_history);
        // The history tab starts with the all filter checked and lists both finished jobs.
        waitFor(() -> isChecked(main, R.id.filter_all) && showsJobs(main, "Newsletter", "Menu card"));
        click(main, R.id.filter_passed);
        assertEquals(java.util.Arrays.asList("Newsletter"), jobNames(main));
        click(main, R.id.filter_failed);
        assertEquals(java.util.Arrays.asList("Menu card"), jobNames(main));
        click(main, R.id.filter_all);
        assertEquals(java.util.Arrays.asList("Newsletter", "Menu card"), jobNames(main));
        // Two clicks on the status sort button leave the order reversed compared with the unsorted
        // history.
        click(main, R.id.status_sort_btn);
        click(main, R.id.status_sort_btn);
        assertEquals(java.util.Arrays.asList("Menu card", "Newsletter"), jobNames(main));
        // Filtering and sorting made no new request; history was fetched once.
        assertEquals(1, server.requests("queue/history").size());
    }

    @Test
    public void aHistoryAnswerThatCameWhileThePageWasPausedIsFetchedAgainOnResume() throws Exception {
        MainActivity main = openQueue(signIn(), "Plate room", R.id.button_job_success, R.id.tab_history, 1);
        Thread.sleep(1000);
        controller(main).pause();
        // Clicking the history tab while the page is paused starts a second history fetch.
        click(main, R.id.tab_history);
        waitFor(() -> server.requests("queue/history").size() == 2);
        // Gives the second answer time to arrive while the page is still paused.
        Thread.sleep(300);

        controller(main).resume();
        // Resuming fetches the history again, a third request, and the list shows its jobs.
        waitFor(() -> server.requests("queue/history").size() == 3 && showsJobs(main, "Newsletter", "Menu card"));
    }

    @Test
    public void anEmptyQueueSaysSoUntilATabWithJobsIsShown() {
        // Empties the hold queue on the server for CTP-1001.
        server.ctp("CTP-1001").getAsJsonObject("queues").add("hold", new com.google.gson.JsonArray());
        MainActivity main = openQueue(signIn(), "Plate room", R.id.button_job_waiting, R.id.tab_waiting, 2);
        TextView empty = main.getActiveFragment().getView().findViewById(R.id.tvEmpty);
        click(main, R.id.tab_hold);
        // The empty text appears only with the hold tab checked and no rows.
        waitFor(() -> isChecked(main, R.id.tab_hold) && count(main, R.id.list) == 0 && empty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.queue_empty), empty.getText().toString());

        click(main, R.id.tab_waiting);
        // the socket thread fills the list before the screen update that hides the text is posted
        waitFor(() -> isChecked(main, R.id.tab_waiting) && count(main, R.id.list) == 2 && empty.getVisibility() == View.GONE);
    }

    @Test
    public void headersSortTheListBothWaysAndTheColumnsDialogHidesColumns() {
        MainActivity main = openQueue(signIn(), "Plate room", R.id.button_job_waiting, R.id.tab_waiting, 2);
        click(main, R.id.job_name);
        // The first header click sorts by name A to Z, the second Z to A.
        waitFor(() -> showsJobs(main, "Flyer A5", "Poster B1"));
        click(main, R.id.job_name);
        waitFor(() -> showsJobs(main, "Poster B1", "Flyer A5"));

        controller(main).pause().resume();
        // The chosen sort order survives a pause and resume.
        waitFor(() -> showsJobs(main, "Poster B1", "Flyer A5"));

        click(main, R.id.toolbar_columns_btn);
        android.app.Dialog columns = shownDialogWith(R.id.checkbox2);
        ((CheckBox) columns.findViewById(R.id.checkbox2)).setChecked(false);
        // Unchecking the second column checkbox and confirming hides the job name column in both
        // the header and every row.
        columns.findViewById(R.id.positive_btn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.job_name).getVisibility());
        assertEquals(View.GONE, row(main, R.id.list, 0).findViewById(R.id.job_name).getVisibility());
    }

    @Test
    public void lockButtonTogglesTheQueueLockAndShowsTheNewState() {
        MainActivity main = openQueue(signIn(), "Plate room", R.id.button_job_running, R.id.tab_running, 1);
        Button lock = main.findViewById(R.id.toggle_lock_unlock);
        // The running queue starts unlocked, judging by the button background.
        assertEquals(R.drawable.medium_queue_status_unlocked, backgroundRes(lock));

        lock.performClick();
        waitFor(() -> backgroundRes(lock) == R.drawable.medium_queue_status_locked);
        // The first toggle sends lock 0 in the lock request, and the button switches to the locked
        // background once the answer arrives.
        assertEquals("0", MobileServer.field(server.requests("ctp/lock_queue").get(0), "lock"));
        lock.performClick();
        waitFor(() -> backgroundRes(lock) == R.drawable.medium_queue_status_unlocked);
    }

    @Test
    public void aFailedJobIsResubmittedToTheWaitingQueue() {
        // The failed counter opens history with the failed filter checked and one job.
        MainActivity main = openQueue(signIn(), "Plate room", R.id.button_job_failed, R.id.filter_failed, 1);
        waitFor(() -> showsJobs(main, "Menu card"));
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        // The result dialog title is formatted from job id 10 and the job name; polling covers the
        // time until the answer comes back.
        waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)) != null
                && app.getString(R.string.job_resubmitted_popup_title, 10, "Menu card").equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString()));
        assertEquals("10", MobileServer.field(server.requests("ctp/resubmit").get(0), "job_id"));
        click(main, R.id.tab_waiting);
        // The resubmitted job joins the waiting queue, which grows from two jobs to three.
        waitFor(() -> count(main, R.id.list) == 3);
    }

    @Test
    public void aBrokenConnectionShowsTheErrorAndReconnectsAfterTheDialog() throws Exception {
        MainActivity main = openQueue(signIn(), "Plate room", R.id.button_job_waiting, R.id.tab_waiting, 2);
        // the connection drops: the socket fails as a lost network makes it fail
        com.vallenor.ctpcontrolmobile.serverApi.KodakApi.getInstance().getWebSocket().cancel();
        // A one-element array lets the polling lambda store the alert it found.
        android.app.AlertDialog[] error = new android.app.AlertDialog[1];
        waitFor(() -> (error[0] = shownAlert(app.getString(R.string.ErrorConnectionError))) != null);

        Thread.sleep(1000); // the user reads the message: KodakApi opens no new socket within 800 ms of the last
        error[0].getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button reconnects: a second ws/init request and the list refilled with its
        // two jobs.
        waitFor(() -> server.requests("ws/init").size() == 2 && count(main, R.id.list) == 2);
    }

    @Test
    public void searchListsAllQueuesFiltersByTextAndResubmits() {
        MainActivity main = openQueue(signIn(), "Plate room", R.id.button_job_running, R.id.tab_running, 1);
        click(main, R.id.toolbar_search_btn);
        // Search loads every queue with one queue/all request, six jobs in all.
        waitFor(() -> main.getActiveFragment() instanceof SearchFragment && count(main, R.id.list) == 6);
        assertEquals(1, server.requests("queue/all").size());

        EditText search = main.findViewById(R.id.toolbar_search);
        search.setText("flyer");
        // Filtering is local and ignores case, since "flyer" matches "Flyer A5".
        assertTrue(showsJobs(main, "Flyer A5"));
        search.setText("zzz");
        assertEquals(0, count(main, R.id.list));
        search.setText("");
        click(main, R.id.job_name);
        // With the text cleared, sorting by the name header puts Brochure spring first.
        waitFor(() -> jobNames(main).get(0).equals("Brochure spring"));

        search.setText("Newsletter");
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        waitFor(() -> server.requests("ctp/resubmit").size() == 1);
        // Resubmitting from the search results sends the matched job's id, 9.
        assertEquals("9", MobileServer.field(server.requests("ctp/resubmit").get(0), "job_id"));
    }
}
