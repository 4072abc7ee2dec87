package com.vallenor.ctpcontrolmobile;

import android.Manifest;
import android.app.Application;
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

    @Test
    public void launcherWithNothingStoredEndsOnRegistrationWithDefaultAddress() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        assertEquals(App.DEFAULT_APP_URL, ((EditText) registration.findViewById(R.id.edit_host_ip)).getText().toString());
        assertEquals(App.DEFAULT_APP_PORT, ((EditText) registration.findViewById(R.id.edit_host_port)).getText().toString());
    }

    @Test
    public void refusedStoragePermissionStillGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[1]);

        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(RegistrationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
