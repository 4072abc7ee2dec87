package com.vallenor.ctpcontrolmobile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.base.BaseApp;
import com.framework.base.BaseFragmentActivity;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.activities.RegistrationActivity;
import com.vallenor.ctpcontrolmobile.modelsNew.AADAuthentication;
import com.vallenor.ctpcontrolmobile.pushy.PushEventLogger;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.MobileServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in server: a fresh server per test, the app's process-wide
 * static state put back as a new process would have it, and helpers that wait for the app's
 * background calls while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String EMAIL = "operator@printshop.example";
    public static final String PASSWORD = "plates-2026";

    protected MobileServer server;

    static {
        // Every activity installs BaseActivity's crash handler, which ends the process with
        // System.exit: it may not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.framework.base.BaseActivity"))
                        throw new SecurityException("the crash handler ended the process");
                }
            }
        });
    }

    @Before
    public void startServerAndResetProcess() throws Exception {
        server = MobileServer.start(0, MobileServer.DEFAULT_DATA);
        resetProcess();
    }

    /** The app's process-wide state as a new process has it; what the app stored stays. */
    public static void resetProcess() throws Exception {
        setStatic(App.class, "mAccessToken", null);
        setStatic(App.class, "mUserEmail", null);
        setStatic(App.class, "registrationIp", "");
        setStatic(App.class, "registrationPort", "");
        setStatic(App.class, "workingIp", null);
        setStatic(App.class, "workingPort", null);
        setStatic(App.class, "authentication", null);
        setStatic(App.class, "isOfflineMode", false);
        setStatic(App.class, "capabilityList", new ArrayList<>());
        resetToastTime();
        setStatic(BaseFragmentActivity.class, "mStacks", null);
        setStatic(MainActivity.class, "isVisibleToUser", false);
        setStatic(AADAuthentication.class, "mSingleAccountApp", null);
        setStatic(AADAuthentication.class, "bSignout", false);
        setStatic(AADAuthentication.class, "bTokenDone", false);
        setStatic(KodakSession.class, "dashboardCtpSerialNumber", "");
        setStatic(KodakApi.class, "webSocket", null);
        setStatic(KodakApi.class, "isWebSocketOpen", false);
        setStatic(KodakApi.class, "wsLastCreationTime", 0L);
        setStatic(KodakApi.class, "historyLastRequestTime", 0L);
        setStatic(PushEventLogger.class, "pushLogEventsQueue", new ArrayList<>());
        ((java.util.List<?>) getStatic(com.vallenor.ctpcontrolmobile.pushy.PushyReceiver.class, "pushIdListQueue")).clear();
        setStatic(com.vallenor.ctpcontrolmobile.pushy.PushyReceiver.class, "wakeLock", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app again in a new process, through the splash screen with the given intent. */
    public static <T extends Activity> T relaunch(Intent intent, Class<T> expected) throws Exception {
        resetProcess();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return waitForStart(Robolectric.buildActivity(com.vallenor.ctpcontrolmobile.activities.SplashActivity.class, intent).setup().get(), expected);
    }

    public static Intent launcherIntent() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Stopping the server ends the app's open socket and calls on their own threads, which report
     * to the main looper before they end: once they have ended, the looper runs what they posted
     * here, so that nothing reaches the next test.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
        waitFor(() -> callsEnded("client") && callsEnded("wsClient"));
        shadowOf(getMainLooper()).idle();
    }

    /** True when the KodakApi client in that field has no call or socket queued or running. */
    private static boolean callsEnded(String clientField) {
        try {
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) getStatic(KodakApi.class, clientField);
            return client == null || client.dispatcher().queuedCallsCount() + client.dispatcher().runningCallsCount() == 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** App.toast drops a toast within 3 s of the last one shown: a new user step starts afresh. */
    public static void resetToastTime() throws Exception {
        setStatic(BaseApp.class, "lastToastTime", 0L);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while the app's calls go on in the background. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the activity to start one of the given class, skipping others, and launches it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T waitForStart(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    /** The controller that launched an activity that waitForStart opened, to pause or resume it. */
    public static ActivityController<?> controller(Activity activity) {
        return controllers.get(activity);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The registration screen with the stand-in's address typed in the advanced fields and the terms ticked. */
    public RegistrationActivity registrationScreen() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        click(registration, R.id.connect_by_ip_btn);
        ((EditText) registration.findViewById(R.id.edit_host_ip)).setText(server.host());
        ((EditText) registration.findViewById(R.id.edit_host_port)).setText(String.valueOf(server.port()));
        ((CheckBox) registration.findViewById(R.id.terms_checkbox)).setChecked(true);
        return registration;
    }

    /** Signs in with e-mail and password through the registration screen and opens the main screen. */
    public MainActivity signIn() {
        RegistrationActivity registration = registrationScreen();
        click(registration, R.id.buttonRegister);
        waitFor(() -> registration.findViewById(R.id.credentials_container).getVisibility() == View.VISIBLE);
        ((EditText) registration.findViewById(R.id.edit_email)).setText(EMAIL);
        ((EditText) registration.findViewById(R.id.edit_password)).setText(PASSWORD);
        click(registration, R.id.buttonRegister);
        return waitForStart(registration, MainActivity.class);
    }
}
