/*
 * Robolectric tests for the push pipeline. A push broadcast carries either a test flag or a local
 * push id. For an id, the app fetches the push content from the server, updates the stored
 * CTPStatusDetail, saves a log through PushEventLogger and posts a notification keyed by the hash
 * of the CTP serial. Mute mode, muted CTPs, a time window that excludes now and a shown dashboard
 * each hold that notification back. Tests feed pushes through the push helper and then wait on the
 * number of saved logs, which rises by one per handled push within a test and so serves as a
 * shared progress marker. Token registration, the silence alarm, notification taps and the export
 * of logs to an .xls workbook are covered as well.
 */
package com.vallenor.ctpcontrolmobile;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.fragments.DashboardFragment;
import com.vallenor.ctpcontrolmobile.fragments.MyDevicesFragment;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.pushnotification.Alarm;
import com.vallenor.ctpcontrolmobile.pushy.PushEventLogger;
import com.vallenor.ctpcontrolmobile.pushy.PushyReceiver;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Calendar;

import standin.MobileServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this service keeps the posted notifications, so tests read them back
     * by id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push as the push service does: the push broadcast with its extras. */
    private void push(String key, String value) {
        // setPackage limits the broadcast to the app's own receivers; idling the main looper runs
        // their onReceive before the helper returns.
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName()).putExtra(key, value));
        shadowOf(getMainLooper()).idle();
    }

    /** Signed in, with the main screen gone to the background. */
    private MainActivity signedInInBackground() {
        MainActivity main = signIn();
        DevicesTest.myDevices(main);
        // Pausing the main screen makes the app treat itself as in the background; a shown screen
        // changes what happens to a push, as the dashboard case below shows.
        controller(main).pause();
        return main;
    }

    private void waitForPushHandled(int saved) {
        // saved is the cumulative number of saved logs, so callers pass 1, 2, 3 and so on for
        // successive pushes in the same test.
        waitFor(() -> PushEventLogger.getSavedLogs(app) != null && PushEventLogger.getSavedLogs(app).size() == saved);
        // Advancing the main looper clock by three seconds runs work that handling the push posted
        // with a delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private Notification notificationOf(String serial) {
        // Notifications are posted with the serial's hashCode as their id, so the lookup must use
        // the same value.
        return shadowOf(notifications).getNotification(serial.hashCode());
    }

    @Test
    public void mainScreenRegistersThePushTokenAsksATestPushAndListensOnResume() {
        MainActivity main = signIn();
        // Signing in makes the main screen register the push token and ask the server for a test
        // push; exactly one push request is awaited.
        waitFor(() -> server.pushRequests().size() == 1);
        // The same token must appear both in the registration body and as the target of the test
        // push.
        assertEquals(main.GetPushyToken(), MobileServer.field(server.requests("me/push_register_token").get(0), "push_token"));
        assertEquals(main.GetPushyToken(), server.pushRequests().get(0));
        // Resuming the main screen starts the push listener, which sets this shared-preferences
        // flag.
        waitFor(() -> app.getSharedPreferences("pushy_stand_in", Context.MODE_PRIVATE).getBoolean("listening", false));
    }

    @Test
    public void aTestPushPostsTheTestNotification() {
        push("test", "true");
        // The test push always uses notification id 1, not a serial hash.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.push_test_msg), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aPushIsFetchedAnalysedLoggedAndNotifiedUnderTheCtpName() {
        signedInInBackground();
        push("local_push_id", "501");
        waitForPushHandled(1);

        // The fetch sends the pushed id; the server's content for 501 belongs to CTP-1002 and
        // carries the Attention status.
        assertEquals("501", MobileServer.field(server.requests("push/get").get(0), "local_push_id"));
        assertEquals("501", PushEventLogger.getSavedLogs(app).get(0).getPushId());
        assertEquals(CTPStatusDetail.CtpStatusEnum.Attention, CTPStatusDetail.load(app, "CTP-1002").getCtpStatus());
        Notification notification = notificationOf("CTP-1002");
        // The notification title is the name the server gives that CTP.
        assertEquals("Night shift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains(app.getString(R.string.Temperature_2)));
        // Normal delivery uses the channel ending in _01, while mute mode uses the one ending in
        // _00, as the next test checks.
        assertEquals("Kodak_channel_01", notification.getChannelId());
        long alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
        // Handling a push schedules the silence alarm about 15 minutes ahead; e.g. now plus 900000
        // ms, accepted within 60000 ms either way.
        assertTrue(Math.abs(alarm - System.currentTimeMillis() - 15 * 60 * 1000) < 60 * 1000);
    }

    @Test
    public void muteModeMutedCtpsQuietTimeAndTheShownDashboardHoldNotificationsBack() {
        // Marks the first CTP in the server settings as muted before sign-in, so the app loads it
        // muted.
        server.data().getAsJsonObject("settings").getAsJsonArray("ctps").get(0).getAsJsonObject().addProperty("mute", 1);
        MainActivity main = signedInInBackground();
        PreferencesEntity preferences = PreferencesEntity.load(app);
        preferences.setNotificationMode("mute");
        preferences.save(app);
        push("local_push_id", "502");
        waitForPushHandled(1);
        // Push 502 is for the muted CTP-1001, so no notification is posted at all.
        assertNull(notificationOf("CTP-1001"));

        push("local_push_id", "501");
        waitForPushHandled(2);
        // Push 501 is for CTP-1002, which is not muted, so it still posts, but mute mode moves it
        // to the _00 channel.
        assertEquals("Kodak_channel_00", notificationOf("CTP-1002").getChannelId());

        // Clearing first makes the next null check depend only on the next push.
        notifications.cancelAll();
        server.data().getAsJsonObject("pushes").getAsJsonObject("501").addProperty("ctp_status", "WaitForUser");
        server.data().getAsJsonObject("pushes").getAsJsonObject("501").addProperty("ctp_display_type", "Popup");
        Calendar now = Calendar.getInstance();
        preferences.setTimeEnabled(true);
        // The window runs from one to two hours after the current hour, so it excludes now; e.g.
        // at 14:20 it is 15 to 16, and the push is held back.
        preferences.fromHour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
        preferences.tillHour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        preferences.save(app);
        push("local_push_id", "501");
        waitForPushHandled(3);
        assertNull(notificationOf("CTP-1002"));
        // The status from the push is stored even though the notification was held back.
        assertEquals(CTPStatusDetail.CtpStatusEnum.WaitForUser, CTPStatusDetail.load(app, "CTP-1002").getCtpStatus());

        controller(main).resume();
        // With the main screen resumed and the CTP-1001 dashboard shown, the next push for that
        // CTP is handled differently.
        DevicesTest.openDashboard(main, "Plate room");
        server.data().getAsJsonObject("pushes").getAsJsonObject("502").addProperty("ctp_status", "Attention");
        push("local_push_id", "502");
        waitForPushHandled(4);
        // Although push 502 now says Attention, the stored status of CTP-1001 stays Ready while
        // its dashboard is shown.
        assertEquals(CTPStatusDetail.CtpStatusEnum.Ready, CTPStatusDetail.load(app, "CTP-1001").getCtpStatus());
    }

    @Test
    public void aNightWindowNotifiesAPushAfterMidnight() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        // Chooses a zone offset that makes local time 02:57 right now, with floorMod keeping it in
        // 0 to 1439 minutes; e.g. at 10:30 UTC, 177 minus 630 is -453, which wraps to 987 minutes,
        // and 10:30 plus 16:27 is 02:57.
        int offsetMinutes = Math.floorMod(2 * 60 + 57 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 24 * 60);
        try {
            // the clock shows 02:57
            java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(offsetMinutes * 60 * 1000, "night"));
            signedInInBackground();
            PreferencesEntity preferences = PreferencesEntity.load(app);
            preferences.setTimeEnabled(true);
            // A window from 22 to 6 wraps past midnight, so 02:57 falls inside it and the push
            // must be notified.
            preferences.fromHour = 22;
            preferences.tillHour = 6;
            preferences.save(app);
            push("local_push_id", "501");
            waitForPushHandled(1);
            assertEquals("Night shift", notificationOf("CTP-1002").extras.getString(Notification.EXTRA_TITLE));
        } finally {
            // Restores the default zone so later tests in the same JVM see the real clock.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFailedFetchMovesOnToTheNextQueuedPush() {
        signedInInBackground();
        // This broadcast is sent without idling, so push 404 is queued ahead of 501 and both are
        // delivered by the idle inside the next push call.
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName()).putExtra("local_push_id", "404"));
        push("local_push_id", "501");
        // Two saved logs means the failed fetch for 404 was logged as well and processing moved on
        // to 501.
        waitForPushHandled(2);
        assertEquals(2, server.requests("push/get").size());
        assertEquals(CTPStatusDetail.CtpStatusEnum.Attention, CTPStatusDetail.load(app, "CTP-1002").getCtpStatus());
    }

    private MainActivity tap(Notification notification) throws Exception {
        // Replays the intent saved in the notification's PendingIntent as a fresh MainActivity
        // launch.
        return relaunch(shadowOf(notification.contentIntent).getSavedIntent(), MainActivity.class);
    }

    @Test
    public void tappingANotificationOpensThatCtpsDashboardOverMyDevices() throws Exception {
        signedInInBackground();
        push("local_push_id", "501");
        waitForPushHandled(1);

        MainActivity main = tap(notificationOf("CTP-1002"));
        assertEquals(DashboardFragment.class, main.getActiveFragment().getClass());
        // The tapped notification opens the dashboard of the CTP it was posted for.
        assertEquals("CTP-1002", ((DashboardFragment) main.getActiveFragment()).entity.getSerialNumber());
        main.onBackPressed();
        // Back from that dashboard lands on My devices, as if the user had opened the dashboard
        // from there.
        waitFor(() -> main.getActiveFragment() instanceof MyDevicesFragment);

        push("test", "true");
        MainActivity testTapped = tap(shadowOf(notifications).getNotification(1));
        // The test notification carries no CTP, so tapping it only opens My devices.
        assertEquals(MyDevicesFragment.class, testTapped.getActiveFragment().getClass());
    }

    @Test
    public void aSignedInStartExportsTheSavedPushLogsToAnExcelFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Kodak_CTP_Control/Push_logs.xls");
        // Dropping this field from push 502 makes its exported cell read the text "null".
        server.data().getAsJsonObject("pushes").getAsJsonObject("502").remove("processor_display_type");
        MainActivity main = signIn();
        // Signing in with no saved logs does not create the export file.
        assertFalse(file.exists());
        controller(main).pause();
        // the second push comes while the first one's content is still fetched, each to its own
        // receiver as the system makes one per broadcast
        new PushyReceiver().onReceive(app, new Intent("pushy.me").putExtra("local_push_id", "501"));
        new PushyReceiver().onReceive(app, new Intent("pushy.me").putExtra("local_push_id", "502"));
        waitForPushHandled(2);
        // The wake lock taken during handling is released once both pushes are done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A signed-in start from the notification tap writes the saved logs to the workbook.
        tap(notificationOf("CTP-1002"));
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
            HSSFSheet sheet = workbook.getSheetAt(0);
            assertEquals("Push logs", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals("PushId", sheet.getRow(3).getCell(0).getStringCellValue());
            // The title is in row 0, headers in row 3 and data from row 4, so a last row index of
            // 5 means exactly two log rows.
            assertEquals(5, sheet.getLastRowNum());
            assertEquals("502", sheet.getRow(4).getCell(0).getStringCellValue());
            assertEquals("null", sheet.getRow(4).getCell(8).getStringCellValue());
        }
    }

    @Test
    public void theSilenceWarningShowsOnlyWhenNoPushCameFor15Minutes() {
        signedInInBackground();
        push("local_push_id", "501");
        waitForPushHandled(1);
        // Alarm's onReceive is called directly; a push was just handled, so the silence warning
        // with id 999 stays absent.
        new Alarm().onReceive(app, new Intent(app, Alarm.class));
        assertNull(shadowOf(notifications).getNotification(999));

        app.getSharedPreferences(">>>", Context.MODE_PRIVATE).edit()
                .putString("latest_push_time", String.valueOf(System.currentTimeMillis() - 16 * 60 * 1000)).commit();
        new Alarm().onReceive(app, new Intent(app, Alarm.class));
        // Now the alarm posts the warning notification under id 999.
        assertEquals(app.getString(R.string.you_didnt_get_notifications),
                shadowOf(notifications).getNotification(999).extras.getString(Notification.EXTRA_TEXT));
    }
}
