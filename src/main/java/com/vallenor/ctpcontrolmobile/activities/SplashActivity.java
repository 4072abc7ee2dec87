/*
 * Splash screen shown at launch. It displays the app version. When the base class calls
 * runAfterDelay, it applies the saved language and asks for storage permissions if write access is
 * missing. Both the granted path and the permission-result callback lead to goMainActivity, which
 * clears notifications. It then opens registration or, for a logged-in user, exports logs and
 * starts the main screen either directly or through the AAD account flow. Window animations and
 * the finish transition are both set to none, so the splash neither animates in nor out.
 */
package com.vallenor.ctpcontrolmobile.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.framework.base.BaseApp;
import com.framework.helpers.ExcelHelper;
import com.framework.helpers.LanguageHelper;
import com.framework.prototypes.BaseSplashActivity;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends BaseSplashActivity {

    @Override
    public int getLayoutResID() {
        return R.layout.splash_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero turns off the window animations for this activity's window.
        getWindow().setWindowAnimations(0);

        ((TextView) findViewById(R.id.version_nb)).setText(getString(R.string.version_number) + BaseApp.getVersionName());
    }

    /**
     * Empty override, so the base class's image-loading hook does nothing on this screen.
     */
    @Override
    public void loadImage(ImageButton imageView) {}

    /**
     * Empty body: the runnable passed in is never run, so back presses trigger no alert from here.
     */
    @Override
    public void alertBackPressed(Runnable runnable) {}

    @Override
    public void runAfterDelay() {

        // The stored language code is applied before any routing, so every screen started from
        // here is started after the change.
        LanguageHelper.change(this, PreferencesEntity.load(this).getAppLanguage().getLangCode());

        // Only WRITE_EXTERNAL_STORAGE is checked, while both READ and WRITE are requested
        // together. Request code 0 is never inspected in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        else
            goMainActivity();
    }

    @Override
    public View setupActionBar(String title, boolean enableDrawer, boolean showLogo) {
        // No action bar view is built for the splash; null is returned to the base class.
        return null;
    }
    // finish ==> activity finish animation
    @Override
    public void finish() {
        super.finish();
        
        // (0, 0) removes the exit transition; it is called right after super.finish() so it
        // applies to this finish.
        overridePendingTransition(0, 0);
    }
    /**
     * cancelAll removes every notification this app has posted before the next screen opens.
     */
    private void goMainActivity() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        startMainActivityOrSignUp();
    }

    // Continue regardless of whether the storage permissions were granted
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        goMainActivity();
    }

    // Logs the SHA hash of each signing certificate
    private void GetPackageInfo() {
        try {
            PackageInfo info;
            // The package name is fixed in code. GET_SIGNATURES fills info.signatures with one
            // entry per signing certificate, and the loop hashes each in turn.
            info = BaseApp.getContext().getPackageManager().getPackageInfo("com.vallenor.ctpcontrolmobile", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Digest bytes are Base64-encoded with flag 0 (Android's default), so the logged
                // text can end with a line break.
                String something = new String(Base64.encode(md.digest(), 0));
                Log.e("hash key", something);

                // The URL-encoded form of the hash is used as the log tag, so each hash appears
                // both raw and percent-encoded.
                Log.e(URLEncoder.encode(something, "utf-8"), something);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            // The specific lookup and algorithm failures are caught before the general Exception;
            // all three only log, and launching continues.
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }
    private void startMainActivityOrSignUp() {

        // Runs on every launch before routing; it only writes to the log and returns nothing.
        GetPackageInfo();

        // Server address and port are initialised before any branch, so every path below starts
        // with them set.
        App.initUrlAndPort(this);

        if (App.isLoggedIn(this)) {
            try {
                // A failed export surfaces as IllegalArgumentException and is caught, so it never
                // blocks the launch.
                ExcelHelper.exportLogsToExcelFile(this);
            }
            catch (IllegalArgumentException e) {
                Log.e(SplashActivity.class.getSimpleName(), "Unable to export logs to Excel", e);
            }

            if (App.getAADLogin(this))
            {
                // Any stored value that contains the text "true" counts as production.
                boolean isProduction = App.getAADProduction(this).contains("true");

                // Reset before the account is created, so this launch's silent login starts as not
                // finished.
                App.finishedSilentLoginRequest = false;

                App.CreateAuthentication();
                App.authentication.CreateAccount(true,isProduction);
            }
            else
            {
                App.startMainActivity();
            }
        }
        else {
            // Not logged in: registration is started and finish() removes the splash from the back
            // stack.
            startActivity(new Intent(this, RegistrationActivity.class));
            finish();
        }
    }
}
