/*
 * Signs in through the registration screen against a MobileServer, then drives the main screen's
 * drawer, device lists, dashboard, device settings, message log and About screens. Each test first
 * edits the server's JSON data and then checks either the app's views or the requests the server
 * recorded. Network answers come in on background threads, so checks wait with waitFor, which
 * keeps running the main looper until the condition holds. The static helpers read lists and
 * drawables through Robolectric shadows.
 */
package com.vallenor.ctpcontrolmobile;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.vallenor.ctpcontrolmobile.activities.KodakNewsActivity;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.activities.StatisticsActivity;
import com.vallenor.ctpcontrolmobile.fragments.AboutFragment;
import com.vallenor.ctpcontrolmobile.fragments.DashboardFragment;
import com.vallenor.ctpcontrolmobile.fragments.DeviceSettingsFragment;
import com.vallenor.ctpcontrolmobile.fragments.LogMessagesFragment;
import com.vallenor.ctpcontrolmobile.fragments.ManageDevicesFragment;
import com.vallenor.ctpcontrolmobile.fragments.MyDevicesFragment;
import com.vallenor.ctpcontrolmobile.fragments.PreferencesFragment;
import com.vallenor.ctpcontrolmobile.models.LogEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MobileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DevicesTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static Fragment active(MainActivity main) {
        return main.getActiveFragment();
    }

    /**
     * Gives -1 when the list or its adapter is not there yet, so a wait such as count >= 0 can
     * tell a loaded empty list (0) from a screen not shown yet.
     */
    static int count(MainActivity main, int listId) {
        ListView list = main.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static View row(MainActivity main, int listId, int position) {
        ListView list = main.findViewById(listId);
        // Robolectric lays nothing out, so rows exist as ListView children only after
        // populateItems; after that, child position follows adapter position.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static void drawerItem(MainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // The drawer listener uses only the position, so no row view is passed; idling afterwards
        // runs what the click posted to the main looper.
        drawer.performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void firstScreenIsManageDevicesWithoutStoredCtpsAndTheDrawerOpensEachScreen() {
        // With every CTP disconnected on the server, sign-in should open Manage devices instead of
        // My devices.
        for (JsonElement ctp : server.data().getAsJsonArray("ctps"))
            ctp.getAsJsonObject().addProperty("connected", 0);
        MainActivity main = signIn();
        assertEquals(ManageDevicesFragment.class, active(main).getClass());

        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // A one-element array, because the anonymous listener cannot assign a local variable.
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        // The toolbar's navigation button has no id, so it is found as the ImageButton child whose
        // drawable is the navigation icon.
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            View child = main.toolbar.getChildAt(i);
            if (child instanceof android.widget.ImageButton && ((android.widget.ImageButton) child).getDrawable() == main.toolbar.getNavigationIcon())
                child.performClick();
        }
        // Opening animates, so STATE_SETTLING proves the icon opened the drawer.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        // Drawer positions in this menu: 0 My devices, 1 Manage devices, 2 Statistics, 3 About, 4
        // the intro screen, 5 Preferences.
        drawerItem(main, 0);
        assertEquals(MyDevicesFragment.class, active(main).getClass());
        drawerItem(main, 3);
        assertEquals(AboutFragment.class, active(main).getClass());
        drawerItem(main, 5);
        assertEquals(PreferencesFragment.class, active(main).getClass());
        // Back from Preferences lands on My devices, not on About, which was shown before it.
        main.onBackPressed();
        waitFor(() -> active(main) instanceof MyDevicesFragment);
        drawerItem(main, 1);
        assertEquals(ManageDevicesFragment.class, active(main).getClass());
        drawerItem(main, 2);
        // Statistics is a separate activity, so only the started intent is checked.
        assertEquals(StatisticsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawerItem(main, 4);
        KodakNewsActivity intro = waitForStart(main, KodakNewsActivity.class);
        click(intro, R.id.button_close);
        assertTrue(intro.isFinishing());

        // Back goes from Manage devices to My devices; a further back there asks for an exit
        // confirmation dialog, whose message the + "" turns into a String.
        main.onBackPressed();
        waitFor(() -> active(main) instanceof MyDevicesFragment);
        main.onBackPressed();
        assertEquals(app.getString(R.string.popup_exit_msg), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage() + "");
    }

    static MyDevicesListView myDevices(MainActivity main) {
        // A new view object each time, so each call waits again and rereads the current rows.
        return new MyDevicesListView(main);
    }

    /** The My devices list once loaded, with the row of a serial number. */
    static class MyDevicesListView {
        final MainActivity main;
        final ListView list;

        MyDevicesListView(MainActivity main) {
            this.main = main;
            // The wait requires both the fragment and a loaded adapter: count is -1 until the
            // adapter is set.
            waitFor(() -> main.getActiveFragment() instanceof MyDevicesFragment && count(main, R.id.list) >= 0);
            list = main.findViewById(R.id.list);
            shadowOf(list).populateItems();
        }

        View row(String name) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.text_device_name)).getText().toString().equals(name))
                    return list.getChildAt(i);
            }
            // Fails the test when no row has that exact name.
            throw new AssertionError("no row " + name);
        }
    }

    static int backgroundRes(View view) {
        // Backgrounds are compared by the drawable resource they were created from, because
        // drawable objects cannot be compared directly.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void myDevicesListsTheConnectedCtpsWithTheirStatusAndIndicatorsAndReloads() throws Exception {
        MainActivity main = signIn();
        MyDevicesListView devices = myDevices(main);

        // The default server data gives three listed CTPs: Plate room, Night shift and Old setter.
        assertEquals(3, devices.list.getCount());
        assertEquals(View.GONE, main.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(R.drawable.small_status_ready, backgroundRes(devices.row("Plate room").findViewById(R.id.device_status)));
        assertEquals(R.drawable.small_status_ready_queue_lock, backgroundRes(devices.row("Night shift").findViewById(R.id.device_status)));
        assertEquals(R.drawable.small_status_disconnected, backgroundRes(devices.row("Old setter").findViewById(R.id.device_status)));
        assertEquals(View.VISIBLE, devices.row("Old setter").findViewById(R.id.mute_img).getVisibility());
        assertEquals(R.drawable.cassette_active, backgroundRes(main.findViewById(R.id.status_tcpip)));
        assertEquals(R.drawable.cassette_not_active, backgroundRes(main.findViewById(R.id.status_push)));

        // The statuslist count taken before the refresh, so the wait below sees a new request and
        // not an old one.
        int before = server.requests("ctp/statuslist").size();
        devices.row("Old setter").performClick();
        // A click on the disconnected row must not ask for a status.
        assertTrue(server.requests("ctp/status").isEmpty());
        // Disconnecting Night shift (CTP-1002) on the server should leave two rows after a reload.
        server.ctp("CTP-1002").addProperty("connected", 0);
        click(main, R.id.toolbar_refresh);
        waitFor(() -> server.requests("ctp/statuslist").size() > before && myDevices(main).list.getCount() == 2);

        server.stop();
        // Toasts within 3 s of the last one are dropped, so the timer is reset before expecting
        // the connection-error toast.
        resetToastTime();
        click(main, R.id.toolbar_refresh);
        waitFor(() -> app.getString(R.string.ErrorConnectionError).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A failed reload keeps the last list (2 rows) rather than clearing it.
        assertEquals(2, myDevices(main).list.getCount());
        click(main, R.id.toolbar_refresh);
        // After another failed refresh the TCP/IP indicator shows inactive.
        assertEquals(R.drawable.cassette_not_active, backgroundRes(main.findViewById(R.id.status_tcpip)));
    }

    @Test
    public void myDevicesShowsNoDevicesForAnEmptyListAndReloadsOnItsTimer() {
        // Sets the server's polling_phone setting so that the list reloads by itself during the
        // wait, with no refresh click.
        server.data().getAsJsonObject("settings").addProperty("polling_phone", 1);
        MainActivity main = signIn();
        myDevices(main);
        for (JsonElement ctp : server.data().getAsJsonArray("ctps"))
            ctp.getAsJsonObject().addProperty("connected", 0);
        int before = server.requests("ctp/statuslist").size();
        // Only a new statuslist request with an empty answer shows the empty label: no click
        // happens between the data change and this wait.
        waitFor(() -> server.requests("ctp/statuslist").size() > before && main.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, myDevices(main).list.getCount());
    }

    @Test
    public void manageDevicesConnectsAndDisconnectsACtp() throws Exception {
        MainActivity main = signIn();
        myDevices(main);
        drawerItem(main, 1);
        // Manage devices lists all four server CTPs; row 3 is CTP-1004, the unconnected one, and
        // row 0 is CTP-1001.
        waitFor(() -> count(main, R.id.list) == 4);
        Button connect = (Button) row(main, R.id.list, 3).findViewById(R.id.button_connect);
        assertEquals(app.getString(R.string.connect), connect.getText().toString());
        assertEquals(app.getString(R.string.disconnect), ((Button) row(main, R.id.list, 0).findViewById(R.id.button_connect)).getText().toString());

        connect.performClick();
        // A connect sends ctp/add and then reloads the list, so the second ctp/list request marks
        // the end of the connect.
        waitFor(() -> server.requests("ctp/list").size() == 2);
        assertEquals("CTP-1004", MobileServer.field(server.requests("ctp/add").get(0), "serial_number"));
        // Capabilities are asked for again after the connect, hence at least two requests.
        assertTrue(server.requests("ctp/capabilitieslist").size() >= 2);
        waitFor(() -> app.getString(R.string.disconnect).equals(((Button) row(main, R.id.list, 3).findViewById(R.id.button_connect)).getText().toString()));

        row(main, R.id.list, 0).findViewById(R.id.button_connect).performClick();
        waitFor(() -> server.requests("ctp/list").size() == 3);
        // Disconnecting row 0 sends ctp/remove for CTP-1001, then a third list load.
        assertEquals("CTP-1001", MobileServer.field(server.requests("ctp/remove").get(0), "serial_number"));
        waitFor(() -> app.getString(R.string.connect).equals(((Button) row(main, R.id.list, 0).findViewById(R.id.button_connect)).getText().toString()));

        server.stop();
        resetToastTime();
        row(main, R.id.list, 0).findViewById(R.id.button_connect).performClick();
        // With the server stopped, a connect click ends in the connection-error toast.
        waitFor(() -> app.getString(R.string.ErrorConnectionError).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnreadableConnectAnswerIsAnErrorThatLeavesTheAppOffline() throws Exception {
        // A string where the capabilities object belongs makes the connect answer unreadable.
        server.ctp("CTP-1004").addProperty("capabilities", "not capabilities");
        MainActivity main = signIn();
        myDevices(main);
        drawerItem(main, 1);
        waitFor(() -> count(main, R.id.list) == 4);
        resetToastTime();
        row(main, R.id.list, 3).findViewById(R.id.button_connect).performClick();
        waitFor(() -> ErrorCodes.getErrorDescription(ErrorCodes.UnknownError).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Lets the background call end and its posted work run before the offline flag is read.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(App.isOfflineMode);
        // Still one ctp/list request: after the failed connect no reload takes place.
        assertEquals(1, server.requests("ctp/list").size());
    }

    @Test
    public void aDeviceWithoutNameOrModelAsksForCapabilitiesOnlyOnce() throws Exception {
        // Both an empty nickname and an empty model: the app must not keep asking for capabilities
        // for such a device.
        server.data().getAsJsonObject("settings").getAsJsonArray("ctps").get(0).getAsJsonObject().addProperty("nickname", "");
        server.ctp("CTP-1001").getAsJsonObject("capabilities").addProperty("model", "");
        MainActivity main = signIn();
        myDevices(main);
        int asked = server.requests("ctp/capabilitieslist").size();
        long end = System.currentTimeMillis() + 2000;
        // waitFor is used as a 2 s pause that keeps the main looper running, so repeated requests
        // would show up.
        waitFor(() -> System.currentTimeMillis() > end);
        // At most one further capabilities request in those 2 s.
        assertTrue(server.requests("ctp/capabilitieslist").size() <= asked + 1);
    }

    static DashboardFragment openDashboard(MainActivity main, String name) {
        myDevices(main).row(name).performClick();
        // Waits until the messages list has rows, the last part of the dashboard to fill.
        waitFor(() -> main.getActiveFragment() instanceof DashboardFragment && count(main, R.id.list_messages) > 0);
        return (DashboardFragment) main.getActiveFragment();
    }

    @Test
    public void dashboardShowsTheStatusSensorsCassettesJobCountersAndMessages() {
        MainActivity main = signIn();
        openDashboard(main, "Plate room");

        // Opening Plate room asks for the status of CTP-1001.
        assertEquals("CTP-1001", MobileServer.field(server.requests("ctp/status").get(0), "serial_number"));
        assertEquals(app.getString(R.string.ready), text(main, R.id.text_status_name));
        assertEquals("23" + app.getString(R.string.cel), text(main, R.id.temperature_value));
        assertEquals(View.VISIBLE, main.findViewById(R.id.humidity_layout).getVisibility());
        assertEquals("1.0" + app.getString(R.string.bar), text(main, R.id.air_pressure_value));
        assertEquals("12", text(main, R.id.text_paper_bin_amount));
        assertEquals(R.drawable.processor_status_ready, backgroundRes(main.findViewById(R.id.processor_status)));
        assertEquals(R.drawable.queue_status_unlocked, backgroundRes(main.findViewById(R.id.queue_status)));
        assertEquals("2", text(main, R.id.button_job_waiting));
        assertEquals(2, ((ListView) main.findViewById(R.id.list_messages)).getAdapter().getCount());
        // The dashboard also keeps the CTP's messages in local storage.
        assertFalse(LogEntity.loadList(app, "CTP-1001").isEmpty());

        // A click on the active cassette opens a dialog listing two cassettes.
        main.findViewById(R.id.layout_active_cassette).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void eachDashboardSensorAndCounterLineFollowsItsOwnValue() {
        com.google.gson.JsonObject status = server.ctp("CTP-1001").getAsJsonObject("status");
        // A temperature_status of -1 with no value hides the temperature line, while the other
        // sensor lines still show their values.
        status.addProperty("temperature_status", -1);
        status.remove("temperature_value");
        status.addProperty("humidity_value", 52);
        // failed_queue_supported 0 hides the failed-jobs line but keeps the success line.
        server.ctp("CTP-1001").getAsJsonObject("capabilities").addProperty("failed_queue_supported", 0);
        MainActivity main = signIn();
        openDashboard(main, "Plate room");

        assertEquals(View.GONE, main.findViewById(R.id.temperature_layout).getVisibility());
        assertEquals("52" + app.getString(R.string.percent), text(main, R.id.humidity_value));
        assertEquals("1.0" + app.getString(R.string.bar), text(main, R.id.air_pressure_value));
        assertEquals(app.getString(R.string.ready), text(main, R.id.text_status_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_job_success_line).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_job_failed_line).getVisibility());
    }

    @Test
    public void dashboardOfACtpTheServerNoLongerKnowsShowsCtpNotFound() throws Exception {
        MainActivity main = signIn();
        openDashboard(main, "Night shift");
        // Changing the serial number on the server makes the open CTP unknown to it, so the
        // refresh reports it as not found, with the device name in front.
        server.ctp("CTP-1002").addProperty("serial_number", "CTP-1002-gone");
        resetToastTime();
        click(main, R.id.toolbar_refresh);
        waitFor(() -> ("Night shift - " + app.getString(R.string.error_ctp_not_found)).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deviceSettingsStoreAndSendTheNameAndMuteOnLeaving() {
        MainActivity main = signIn();
        myDevices(main).row("Plate room").findViewById(R.id.button_settings).performClick();
        waitFor(() -> main.getActiveFragment() instanceof DeviceSettingsFragment);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText name = main.findViewById(R.id.edit_device_name);
        assertEquals("Plate room", name.getText().toString());
        name.setText("Press hall");
        ((Switch) main.findViewById(R.id.switch_mute)).setChecked(true);

        main.onBackPressed();
        // The settings are sent when the user leaves the screen, so back triggers the single
        // me/settings/ctp request.
        waitFor(() -> server.requests("me/settings/ctp").size() == 1);
        assertEquals("Press hall", MobileServer.field(server.requests("me/settings/ctp").get(0), "nickname"));
        // The mute flag arrives at the server as the string "true".
        assertEquals("true", MobileServer.field(server.requests("me/settings/ctp").get(0), "mute"));
        // The renamed row now shows the mute icon in My devices.
        assertEquals(View.VISIBLE, myDevices(main).row("Press hall").findViewById(R.id.mute_img).getVisibility());
    }

    @Test
    public void dashboardMessagesOpenTheMessageLogOfThatCtp() {
        MainActivity main = signIn();
        openDashboard(main, "Night shift");
        ListView messages = main.findViewById(R.id.list_messages);
        messages.performItemClick(null, 0, 0);
        // The first message opens the log with three rows, and the latest ctp/messages request
        // names that dashboard's CTP.
        waitFor(() -> main.getActiveFragment() instanceof LogMessagesFragment && count(main, R.id.list) == 3);
        assertEquals("CTP-1002", MobileServer.field(server.requests("ctp/messages").get(server.requests("ctp/messages").size() - 1), "serial_number"));
        assertEquals(app.getString(R.string.Temperature_1), ((TextView) row(main, R.id.list, 0).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aboutShowsVersionPushTokenAndEmail() {
        MainActivity main = signIn();
        // The push token comes in asynchronously, so the test waits for it before opening About,
        // which reads it once.
        waitFor(() -> main.GetPushyToken() != null);
        drawerItem(main, 3);
        assertEquals(app.getString(R.string.version_number) + "2.2.0-QA", text(main, R.id.version_nb_about));
        assertEquals("Push token: " + main.GetPushyToken(), text(main, R.id.pushytoken_about));
        assertEquals("E-mail: " + EMAIL, text(main, R.id.email_about));
    }
}
