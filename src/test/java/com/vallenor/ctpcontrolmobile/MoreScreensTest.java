/*
 * Robolectric tests that drive the app's secondary screens end to end after signing in through the
 * inherited helpers: the statistics web page and its error fallback, the preferences screen, the
 * crash report screen and the package-removed receiver. Each test reaches its screen through the
 * drawer, through the uncaught exception handler or by building the activity directly. It then
 * checks both the visible UI and what ended up in PreferencesEntity, the app configuration or the
 * requests the server received. Server answers arrive off the main thread, so results are polled
 * with waitFor instead of asserted at once.
 */
package com.vallenor.ctpcontrolmobile;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.framework.base.CrashActivity;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.activities.StatisticsActivity;
import com.vallenor.ctpcontrolmobile.fragments.PreferencesFragment;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.modelsNew.LanguageEnum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import static com.vallenor.ctpcontrolmobile.DevicesTest.drawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreScreensTest extends AppTest {

    /**
     * The Robolectric application, used for string lookups, stored preferences and the stored
     * access token.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Whether the statistics screen's "loading page" wait dialog is showing. */
    private boolean waitDialogShowing() {
        // Scans every dialog shown so far rather than only the latest, because a later dialog may
        // sit on top of the wait dialog; only a progress dialog whose message is the loading-page
        // string counts, so other progress dialogs are ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()
                    && app.getString(R.string.progress_loading_page).equals(String.valueOf(shadowOf((android.app.ProgressDialog) dialog).getMessage())))
                return true;
        }
        // Also false when no dialog has been shown at all.
        return false;
    }

    @Test
    public void statisticsShowsTheServersPageAndTheErrorPageWhenItIsDown() throws Exception {
        MainActivity main = signIn();
        DevicesTest.myDevices(main);
        // Drawer position 2 is the one expected to start StatisticsActivity, as the next line
        // waits for.
        drawerItem(main, 2);
        StatisticsActivity statistics = waitForStart(main, StatisticsActivity.class);
        WebView page = statistics.findViewById(R.id.webViewStatistics);
        // The page HTML is loaded only after the server answers, so this polls until
        // loadDataWithBaseURL has been called.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The generated table must carry the statistics row for CTP-1001 with the cell values 1
        // and 2 exactly as built by the activity.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<td>CTP-1001</td><td>1</td><td>2</td>"));
        // The wait dialog stays up until the WebViewClient reports the page finished; Robolectric
        // renders nothing, so the test calls onPageFinished itself on the next line.
        assertTrue(waitDialogShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, server.url());
        assertFalse(waitDialogShowing());
        // The statistics request carries the stored access token in its "token" header.
        assertEquals(App.getAccessTokenDB(app), server.requests("box3ApiPOST").get(0).getHeader("token"));

        // With the server stopped, the freshly built activity's request fails, so it uses loadData
        // with the error HTML instead of loadDataWithBaseURL, which is why a different shadow
        // getter is polled here.
        server.stop();
        StatisticsActivity failed = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        WebView errorPage = failed.findViewById(R.id.webViewStatistics);
        waitFor(() -> shadowOf(errorPage).getLastLoadData() != null);
        assertEquals("<html>Error</html>", shadowOf(errorPage).getLastLoadData().data);
        // Even on the error page, onPageFinished must dismiss the wait dialog; the URL passed is
        // empty.
        shadowOf(errorPage).getWebViewClient().onPageFinished(errorPage, "");
        assertFalse(waitDialogShowing());
    }

    /** Signed in, with Preferences opened from the drawer over My devices. */
    private PreferenceFragmentCompat preferencesScreen() {
        MainActivity main = signIn();
        DevicesTest.myDevices(main);
        // Drawer position 5 opens the preferences fragment inside MainActivity rather than a new
        // activity.
        drawerItem(main, 5);
        waitFor(() -> main.getActiveFragment() instanceof PreferencesFragment);
        // The cast cannot fail because the wait above already checked the fragment type.
        return (PreferenceFragmentCompat) main.getActiveFragment();
    }

    @Test
    public void preferencesStoreLanguageAndNotificationModeAndRestartInTheNewLanguage() {
        PreferenceFragmentCompat preferences = preferencesScreen();
        MainActivity main = (MainActivity) preferences.getActivity();
        ListPreference language = preferences.findPreference("settings_language");
        // With nothing stored, the language list shows English as its summary.
        assertEquals("English", language.getSummary().toString());

        ListPreference mode = preferences.findPreference("settings_notification_type");
        // callChangeListener runs the preference's listener as a user's choice would, without
        // opening the list dialog; the listener both stores the mode and rewrites the summary.
        mode.callChangeListener("mute");
        assertEquals("mute", PreferencesEntity.load(app).getNotificationMode());
        assertEquals("Mute", mode.getSummary().toString());

        // Choosing "nl" must store the Dutch enum value, switch the app locale, finish this
        // activity and start a fresh MainActivity whose toolbar title is rendered from the Dutch
        // resources.
        language.callChangeListener("nl");
        assertEquals(LanguageEnum.dutch, PreferencesEntity.load(app).getAppLanguage());
        assertEquals("nl", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(main.isFinishing());
        MainActivity restarted = waitForStart(main, MainActivity.class);
        waitFor(() -> "Mijn apparaten".equals(text(restarted, R.id.toolbar_title)));
    }

    @Test
    public void quietTimeRowsFollowTheSwitchAndThePickerStoresTheTimeWhenCancelled() {
        PreferenceFragmentCompat preferences = preferencesScreen();
        Preference from = preferences.findPreference("settings_from_time");
        // The quiet-time rows stay hidden until the enable switch is clicked, and that same click
        // persists the enabled flag.
        assertFalse(from.isVisible());
        preferences.findPreference("setting_time_enabled").performClick();
        assertTrue(from.isVisible());
        assertTrue(PreferencesEntity.load(app).getTimeEnabled());

        // Picks an hour three ahead of now, wrapped past midnight, so the window from this hour to
        // the next excludes the current time; e.g. at 22:40 the from time becomes 01:05 and the
        // till hour 2.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24;
        from.performClick();
        MyTimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(5);
        // The summary follows the picker live, formatted as a two-digit hour and minute.
        assertEquals(String.format("%02d:05", hour), from.getSummary().toString());
        Preference till = preferences.findPreference("settings_till_time");
        Dialog fromDialog = ShadowDialog.getLatestDialog();
        // The dialog is cancelled rather than confirmed, to show the picked time is stored anyway;
        // idling the main looper runs the cancel listener before the next dialog opens.
        fromDialog.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        till.performClick();
        MyTimePicker tillPicker = ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
        tillPicker.setHour((hour + 1) % 24);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The from time was persisted even though both pickers were cancelled.
        assertEquals(hour, PreferencesEntity.load(app).fromHour);
        assertEquals(5, PreferencesEntity.load(app).fromMin);
        // The stored window lies hours after the current time, so this check reports false.
        assertFalse(CTPStatusDetail.isInValidTime(app));
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashReportWhoseSendButtonWritesAnEmail() {
        MainActivity main = signIn();
        try {
            // Calls the installed default handler directly, with a nested cause, so the report
            // must show the whole cause chain.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("plates jammed", new RuntimeException("root cause")));
        } catch (SecurityException processEnded) {
            // the handler ends the process after starting the crash screen
        }
        CrashActivity crash = waitForStart(main, CrashActivity.class);
        String report = ((TextView) crash.findViewById(R.id.txtCrash)).getText().toString();
        assertTrue(report.contains("java.lang.IllegalStateException: plates jammed"));
        assertTrue(report.contains("root cause"));
        // Besides the stack trace, the report carries the package name and the version name.
        assertTrue(report.contains("Package: com.vallenor.ctpcontrolmobile"));
        assertTrue(report.contains("Version nb: 2.2.0"));

        click(crash, R.id.btnSend);
        // The send button starts a chooser whose wrapped intent is a SENDTO with a mailto URI and
        // the full report as body text.
        Intent chooser = shadowOf(crash).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(report, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theUninstallBroadcastIsLogged() {
        // the system hands the package-removed broadcast to the receivers the manifest registers for it
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName()));
        // Robolectric returns the receivers that the manifest registers for this intent; exactly
        // one is expected.
        java.util.List<android.content.BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(removed);
        assertEquals(1, receivers.size());
        // onReceive is invoked directly because nothing delivers the broadcast in this test.
        receivers.get(0).onReceive(app, removed);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RemoveAppReceiver"))
            logged |= item.msg.equals("App uninstalling...");
        assertTrue(logged);
    }
}
