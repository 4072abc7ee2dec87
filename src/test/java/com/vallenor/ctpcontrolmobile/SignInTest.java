/*
 * Robolectric tests of signing in, signing out and the registration screen, run against the test
 * server held in `server`. Each test drives screens through the AppTest helpers, mostly starting
 * from signIn() or registrationScreen(). It then checks what the app stored, through the App
 * getters, PreferencesEntity, DeviceSettingsEntity and KodakSession. It also checks which
 * endpoints the server saw, through server.requests(path). Some tests edit server.data() before a
 * screen loads, or stop the server, to steer the app into the case under test.
 */
package com.vallenor.ctpcontrolmobile;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.activities.RegistrationActivity;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.LanguageEnum;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.MobileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    /**
     * The Robolectric application whose stored values the App getters and the entity loaders read
     * back in every assertion.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Simulates a fresh start that can only rely on stored state: the launcher intent is replayed
     * and the start must reach the given screen class.
     */
    private <T extends android.app.Activity> T launchAgain(Class<T> expected) throws Exception {
        return relaunch(launcherIntent(), expected);
    }

    @Test
    public void rightEmailAndPasswordStoreTheTokenAndOpenTheMainScreen() {
        MainActivity main = signIn();

        assertFalse(main.isFinishing());
        // The first recorded sign-in request must carry the test email in its email field.
        assertEquals(EMAIL, MobileServer.field(server.requests("auth/signin").get(0), "email"));
        assertEquals(server.host(), App.getRegIp(app));
        // The port is stored as text, so the server's int port is compared through String.valueOf.
        assertEquals(String.valueOf(server.port()), App.getRegPort(app));
        assertEquals(EMAIL, App.getUserEmail(app));
        assertFalse(App.getAccessTokenDB(app).isEmpty());
    }

    @Test
    public void signedInStartAppliesServerSettingsAndOpensTheMainScreen() throws Exception {
        signIn();
        // A second start with a stored session, which the asserts below show copies the server's
        // settings and device list into local storage.
        launchAgain(MainActivity.class);

        assertEquals("30000", PreferencesEntity.load(app).getAutoReloadPeriod());
        assertEquals("Plate room", DeviceSettingsEntity.getNameById(app, "CTP-1001"));
        assertTrue(DeviceSettingsEntity.getMuteForId(app, "CTP-1003"));
        assertEquals(3, KodakSession.loadCTPStatusList(app).size());
        // Exactly two requests over the sign-in plus the relaunch.
        assertEquals(2, server.requests("ctp/capabilitieslist").size());
    }

    @Test
    public void microsoftSignInStoresTheTokenAndEmailAndSignsInSilentlyOnTheNextStart() throws Exception {
        // Both flags go into the server's data before the registration screen is built, so that
        // screen sees Microsoft sign-in switched on.
        server.data().getAsJsonObject("aad_sign_in").addProperty("enabled", true);
        server.data().getAsJsonObject("aad_sign_in").addProperty("production", true);
        RegistrationActivity registration = registrationScreen();
        click(registration, R.id.buttonRegister);

        waitForStart(registration, MainActivity.class);
        assertTrue(App.getAADLogin(app));
        // The production flag comes back as the string "true", not a boolean.
        assertEquals("true", App.getAADProduction(app));
        // The expected address is the default account that PublicClientApplication.signIn records
        // when no msal.standin.account property is set.
        assertEquals("aad.user@printshop.example", App.getUserEmail(app));
        assertEquals(1, server.requests("auth/aaddecodtoken").size());

        // The relaunch must reach MainActivity with no sign-in screen, and the status-list request
        // shows the stored session was used against the server.
        launchAgain(MainActivity.class);
        assertTrue(server.requests("ctp/statuslist").size() > 0);
    }

    @Test
    public void choosingGermanStoresItChangesTheLocaleAndPutsTheTermsLinkBelow() throws Exception {
        // Built directly rather than through the launcher, so the test starts on the registration
        // screen with no stored language.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        click(registration, R.id.login_language_textView);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb2).performClick();

        // Picking a language restarts the screen: the old instance finishes and a new
        // RegistrationActivity is started, which the checks below inspect.
        RegistrationActivity rebuilt = waitForStart(registration, RegistrationActivity.class);
        assertTrue(registration.isFinishing());
        assertEquals(LanguageEnum.german, PreferencesEntity.load(app).getAppLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
        // In German the terms link moves: the first link view is hidden and the second one shown.
        assertEquals(View.GONE, rebuilt.findViewById(R.id.terms_link_textView1).getVisibility());
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.terms_link_textView2).getVisibility());
        assertEquals("Verbinden", text(rebuilt, R.id.buttonRegister));
        assertEquals("Erweitert", text(rebuilt, R.id.connect_by_ip_btn));

        // The JVM default locale is forced back to English before relaunching, so a "de" result
        // can only come from the language stored in preferences.
        Locale.setDefault(Locale.ENGLISH);
        launchAgain(RegistrationActivity.class);
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    @Test
    public void termsLinkOpensThePrivacyNoticeOfTheTypedAddress() {
        RegistrationActivity registration = registrationScreen();
        click(registration, R.id.terms_link_textView1);

        Intent browser = shadowOf(registration).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // With the address the screen starts with, the link is the server's own URL plus the
        // privacy notice path.
        assertEquals(server.url() + "/KodakPrivacyNotice.html", browser.getDataString());

        ((EditText) registration.findViewById(R.id.edit_host_ip)).setText("127.0.0.1");
        click(registration, R.id.terms_link_textView1);
        assertEquals("http://127.0.0.1:" + server.port() + "/KodakPrivacyNotice.html",
                shadowOf(registration).getNextStartedActivity().getDataString());
    }

    private static void signOut(MainActivity main) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Clicks the drawer entry at position 6, passing 6 also as the row id. It then waits until
        // the main screen finishes; callers check the logout effects afterwards.
        drawer.performItemClick(null, 6, 6);
        waitFor(main::isFinishing);
    }

    @Test
    public void signOutLogsOutClearsTheSessionAndTheNextStartAsksToRegister() throws Exception {
        MainActivity main = signIn();
        signOut(main);

        assertEquals(1, server.requests("auth/logout").size());
        assertTrue(App.getAccessTokenDB(app).isEmpty());
        // registrationIp is a static field, so it is checked directly rather than through a stored
        // preference.
        assertEquals("", App.registrationIp);
        assertFalse(App.getAADLogin(app));
        assertTrue(KodakSession.loadCTPStatusList(app).isEmpty());
        launchAgain(RegistrationActivity.class);
    }

    @Test
    public void signOutWithTheServerDownStillClearsTheSession() throws Exception {
        MainActivity main = signIn();
        // Stopping the server makes the logout request fail, while the asserts require the local
        // token and status list to be cleared anyway.
        server.stop();
        signOut(main);

        assertTrue(App.getAccessTokenDB(app).isEmpty());
        assertTrue(KodakSession.loadCTPStatusList(app).isEmpty());
    }

    @Test
    public void aTokenTheServerForgotTakesTheUserBackToRegistration() throws Exception {
        MainActivity main = signIn();
        // Logs the token out on the server directly with OkHttp, outside the app, so the app keeps
        // a token the server no longer knows; the next refresh must send the user back to
        // registration.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/appUser/auth/logout")
                .header("token", App.getAccessTokenDB(app)).build()).execute().close();
        click(main, R.id.toolbar_refresh);

        waitForStart(main, RegistrationActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void registrationRefusesMissingTermsWhiteSpaceAndEmptyFieldsWithoutCallingTheServer() {
        RegistrationActivity registration = registrationScreen();
        click(registration, R.id.connect_by_ip_btn);
        // The advanced button hides the local address container as INVISIBLE, which keeps its
        // space in the layout, not GONE.
        assertEquals(View.INVISIBLE, registration.findViewById(R.id.local_ip_container).getVisibility());
        ((android.widget.CheckBox) registration.findViewById(R.id.terms_checkbox)).setChecked(false);
        click(registration, R.id.buttonRegister);
        assertEquals(app.getString(R.string.login_terms_checkbox_not_checked_msg), latestAlertMessage());

        ((android.widget.CheckBox) registration.findViewById(R.id.terms_checkbox)).setChecked(true);
        ((EditText) registration.findViewById(R.id.edit_host_ip)).setText("https://127.0.0.1 x");
        click(registration, R.id.buttonRegister);
        // A host with a scheme and a space inside is refused, and the stored registration address
        // stays at the default, so nothing was saved.
        assertEquals(app.getString(R.string.login_no_valid_inputs), latestAlertMessage());
        assertEquals(App.DEFAULT_APP_URL, App.getRegIp(app));

        click(registration, R.id.reset_to_default_btn);
        assertEquals(App.DEFAULT_APP_URL, text(registration, R.id.edit_host_ip));
        assertEquals(App.DEFAULT_APP_PORT, text(registration, R.id.edit_host_port));

        // A new screen starts with the default address; its first register click only reveals the
        // credential fields, and the second click, with both fields empty, must be refused.
        registration = registrationScreen();
        click(registration, R.id.buttonRegister);
        // `registration` is reassigned above, so it is not effectively final; the lambda needs
        // this final copy.
        RegistrationActivity screen = registration;
        waitFor(() -> screen.findViewById(R.id.credentials_container).getVisibility() == View.VISIBLE);
        click(registration, R.id.buttonRegister);
        assertEquals(app.getString(R.string.login_no_valid_inputs), latestAlertMessage());
        // None of the refused attempts may reach the server's sign-in endpoint.
        assertTrue(server.requests("auth/signin").isEmpty());
    }

    @Test
    public void wrongPasswordShowsSignupFailedAndAnUnreachableServerTheNetworkError() throws Exception {
        RegistrationActivity registration = registrationScreen();
        click(registration, R.id.buttonRegister);
        // The first click only reveals the credential fields; the typed email and password are
        // sent by the next click.
        waitFor(() -> registration.findViewById(R.id.credentials_container).getVisibility() == View.VISIBLE);
        ((EditText) registration.findViewById(R.id.edit_email)).setText(EMAIL);
        ((EditText) registration.findViewById(R.id.edit_password)).setText("wrong");
        resetToastTime();
        click(registration, R.id.buttonRegister);
        waitFor(() -> app.getString(R.string.signup_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the user on the registration screen and stores no token.
        assertFalse(registration.isFinishing());
        assertTrue(App.getAccessTokenDB(app).isEmpty());

        // The same click with the server down must give the network error toast instead of the
        // sign-up failure.
        server.stop();
        resetToastTime();
        click(registration, R.id.buttonRegister);
        waitFor(() -> app.getString(R.string.network_connection_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the last alert shown. */
    private static String latestAlertMessage() {
        // Stays null when no alert was shown, so an assertion against an expected message then
        // fails.
        String message = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is excluded explicitly; otherwise a
            // progress dialog shown after the alert would overwrite the message.
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog))
                message = shadowOf((AlertDialog) dialog).getMessage().toString();
        }
        return message;
    }
}
