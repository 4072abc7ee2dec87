/*
 * Robolectric tests of the launcher screen, SplashActivity. Each test builds it from the launcher
 * intent and advances the main looper past its delay. It then reads the next started intent to see
 * which screen the start leads to. One test has nothing stored and checks that registration opens
 * with the default address. The other denies the storage permission and checks that the start
 * still reaches registration.
 */
package com.vallenor.ctpcontrolmobile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.vallenor.ctpcontrolmobile.activities.RegistrationActivity;
import com.vallenor.ctpcontrolmobile.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /** The launcher activity once its splash delay has passed. */
    private static SplashActivity splashAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // Two seconds of main-looper time runs the delayed start of the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void launcherWithNothingStoredEndsOnRegistrationWithDefaultAddress() {
        SplashActivity splash = splashAfterDelay();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        // The registration screen is built from the intent the splash sent, so the default address
        // it shows comes from that start path.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        assertEquals(App.DEFAULT_APP_URL, ((EditText) registration.findViewById(R.id.edit_host_ip)).getText().toString());
        assertEquals(App.DEFAULT_APP_PORT, ((EditText) registration.findViewById(R.id.edit_host_port)).getText().toString());
    }

    @Test
    public void refusedStoragePermissionStillGoesOn() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = splashAfterDelay();
        // Index 1 of the last request is the storage permission, so the splash asks for several
        // permissions in one request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[1]);

        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // The permission answer is delivered by calling the callback directly, with both results
        // denied; the splash must still start registration.
        splash.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(RegistrationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
