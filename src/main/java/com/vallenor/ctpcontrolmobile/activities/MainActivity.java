/*
 * Runs the main navigation-drawer screen. On creation it opens a device list, or, when the launch
 * intent has extras, lets checkNotification pick a dashboard for the notified device; it then
 * registers for push and checks the battery-optimisation exemption. Drawer items swap the root
 * fragment, start other activities, or sign out through the server API singleton, whose callbacks
 * wipe stored registration and login data before finishing. The public static flags
 * isVisibleToUser and isDestroyed follow onResume, onPause and onDestroy. Each resume cancels the
 * notifications of saved devices and restarts the push listener. checkDevicesToUpdate works
 * through a comma-separated preference of device ids one request at a time.
 */
package com.vallenor.ctpcontrolmobile.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.framework.helpers.IgnoreBatteryOptHelper;
import com.framework.helpers.Utils;
import com.framework.prototypes.NavigationDrawerActivity;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.fragments.AboutFragment;
import com.vallenor.ctpcontrolmobile.fragments.DashboardFragment;
import com.vallenor.ctpcontrolmobile.fragments.ManageDevicesFragment;
import com.vallenor.ctpcontrolmobile.fragments.MyDevicesFragment;
import com.vallenor.ctpcontrolmobile.fragments.PreferencesFragment;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPCapabilities;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.task.PushyRestartListenAsync;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainActivity extends NavigationDrawerActivity {
    private static final String TAG = "MainActivity";
    /**
     * Static, so all instances share it; true from onResume until onPause.
     */
    public static boolean isVisibleToUser = false;
    /**
     * Starts true, becomes false in onResume and true again in onDestroy; being static, any
     * instance's onDestroy sets it.
     */
    public static boolean isDestroyed = true;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.setWindowAnimations(0);
        // Drawing system bar backgrounds is what lets setStatusBarColor below take effect, and
        // clearing the translucent flag stops the status bar from overlaying the content.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.black));

        Log.e(TAG, "MainActivity- onCreate");
        // Extras that Utils does not report as all null or empty are routed to checkNotification,
        // which chooses the first fragment. Otherwise the layout is forced left-to-right and the
        // first fragment depends on the saved device statuses.
        if (!Utils.isAllNullOrEmpty(getIntent().getExtras())) {
            checkNotification(getIntent());
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // A saved list of size 0 opens device management; one or more saved statuses open the
            // device list instead.
            if (KodakSession.loadCTPStatusList(this).size() == 0) {
                pushFragmentWithoutAnim(new ManageDevicesFragment());
            } else {
                pushFragmentWithoutAnim(new MyDevicesFragment());
            }
        }

        // Push registration and the battery-optimisation check run on every creation, after either
        // branch above.
        registerDeviceToPush();

        IgnoreBatteryOptHelper.checkIsIgnoringBatteryOptimizations(this);

        Log.e(TAG, "MainActivity- onCreate DONE");
    }

    /**
     * Posts a task on a new Handler that clears the stored auth token 10000 ms (10 s) later.
     */
    private void clearPhoneTokenForTest() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                App.clearAuthTokenInPreferences(This);
            }
        }, 10000);
    }

    /**
     * Hides the keyboard, then acts on the drawer item id. List, management and about replace the
     * root fragment, chart and intro start separate activities on top of this one, and an id with
     * no case does nothing.
     */
    @Override
    public void onSelectNavigationItem(MenuItem menuItem) {
        hideKeyboard();
        switch (menuItem.getItemId()) {
            case R.id.nav_my_devices:
                setFragmentAsRoot(new MyDevicesFragment());
                break;
            case R.id.nav_manage_devices:
                setFragmentAsRoot(new ManageDevicesFragment());
                break;
            case R.id.nav_chart:

                Intent intent = new Intent(this, StatisticsActivity.class);
                startActivity(intent);

                break;
            case R.id.nav_about:
                setFragmentAsRoot(new AboutFragment());
                break;
            case R.id.nav_intro:
                intent = new Intent(this, KodakNewsActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_preferences:
                // The device list becomes the root and preferences is pushed over it, so the list
                // sits beneath the preferences screen.
                setFragmentAsRoot(new MyDevicesFragment());
                pushFragment(new PreferencesFragment());
                Log.e(TAG, "preferences SELECTED");
                break;

            case R.id.nav_sign_out:
                // Both callbacks clear the same data and finish, so a failed server call still
                // signs the user out locally.
                KodakApi.getInstance().logOut(this, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        clearRegistrationData();
                        clearAADLogin();
                        finish();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // after log-out, clean the registration info and close the screen.
                        response.close();
                        clearRegistrationData();
                        clearAADLogin();
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Clears registration data but not the AAD login flag, then starts RegistrationActivity and
     * finishes this screen so back does not return here.
     */
    public void handleInvalidCredentials() {
        clearRegistrationData();
        Intent myIntent = new Intent(this, RegistrationActivity.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Empties the stored auth token and user details, and resets the four static App fields that
     * hold the working and registration ip and port.
     */
    private void clearRegistrationData() {
        App.clearAuthTokenInPreferences(This);
        App.workingPort = "";
        App.workingIp = "";
        App.registrationPort = "";
        App.registrationIp = "";
        App.clearUserDetails(This);
    }

    private void clearAADLogin() {
        App.clearAADLogin(this);
    }

    /**
     * Reads the devicesToUpdate preference and requests capabilities for its first id. On success
     * it saves them, writes back the remaining ids and calls itself again. For example "a,b,c"
     * requests a and stores "b,c", then requests b and stores "c", then requests c and stores "".
     * Each request starts only after the previous one succeeds, and onError leaves the stored list
     * unchanged.
     */
    public void checkDevicesToUpdate() {
        String devicesToUpdate = DB.getPrefValue(this, "devicesToUpdate");
        // The preference value must be non-null because length() is called on it. An empty value
        // means there is nothing to update.
        if (devicesToUpdate.length() > 0) {
            // The list is copied into an ArrayList because Arrays.asList is fixed-size, and
            // remove(0) below would throw on it.
            List<String> devices = new ArrayList<>(Arrays.asList(devicesToUpdate.split(",")));
            String deviceId = devices.get(0);

            KodakApi.getInstance().ctpCapabilities(App.getContext(), deviceId, new KodakApi.CtpCapabilitiesResponse() {
                @Override
                public void onSuccess(CTPCapabilities ctpCapabilities) {
                    ctpCapabilities.save(App.getContext());

                    devices.remove(0);
                    int cnt = devices.size();
                    if (cnt > 0) {
                        // Rejoins the remaining ids with commas, for example ["b","c"] gives
                        // "b,c," and the substring cuts the trailing comma to give "b,c". Math.max
                        // keeps the end index at 0 or above.
                        String ids = "";
                        for (String item : devices) {
                            ids += item + ",";
                        }
                        DB.setPrefValue(MainActivity.this, "devicesToUpdate", ids.substring(0, Math.max(0, ids.length() - 1)));
                        checkDevicesToUpdate();
                    } else {
                        DB.setPrefValue(MainActivity.this, "devicesToUpdate", "");
                        // After the last id, onResume runs again on the UI thread so notification
                        // clearing and the push restart repeat, if the screen is still resumed.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                    MainActivity.this.onResume();
                            }
                        });
                    }
                }

                @Override
                public void onError(ErrorCodes e) {

                }
            });

        }
    }

    public void openMyDevicesFragment() {
        setFragmentAsRoot(new MyDevicesFragment());
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_main_navigation_drawer;
    }

    @Override
    public void loadImage(final ImageButton imageButton) {
    }

    /**
     * A null title hides the toolbar. Any other title is shown, and the title also sets the drawer
     * toggle and wires the back button to onBackPressed. The logo, the title suppression, the
     * refresh and back visibility and the navigation icon are applied in both cases, and the
     * method always returns null.
     */
    @Override
    public View setupActionBar(final String title, boolean enableDrawer, boolean showLogo) {
        if (toolbar != null) {
            if (title == null) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                TextView textView = toolbar.findViewById(R.id.toolbar_title);
                textView.setText(title);
                enableDrawer(enableDrawer);
                ImageButton toolbar_back = toolbar.findViewById(R.id.toolbar_back);

                toolbar_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

            toolbar.setTitle("");
            Drawable logo = getResources().getDrawable(R.drawable.ic_launcher);
            // When showLogo is false, this zero-bounds transparent drawable is set as the logo
            // instead of the launcher icon.
            ColorDrawable mDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            mDrawable.setBounds(0, 0, 0, 0);
            toolbar.setLogo(showLogo ? logo : mDrawable);
            //This is needed to disable the shadow under the action bar
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            View toolbar_refresh = toolbar.findViewById(R.id.toolbar_refresh);
            toolbar_refresh.setVisibility(View.VISIBLE);
            View toolbar_back = toolbar.findViewById(R.id.toolbar_back);
            toolbar_back.setVisibility(View.VISIBLE);

            // The navigation icon is loaded from an xml resource id and replaces the one the
            // drawer toggle may have set.
            toolbar.setNavigationIcon(R.xml.button_menu);
        }
        return null;
    }

    /**
     * An intent delivered to an existing instance arrives here rather than in onCreate. It is
     * routed through checkNotification in the same way.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkNotification(intent);
    }

    /**
     * Asks for confirmation and runs the runnable only when the user picks yes; no just closes the
     * dialog.
     */
    @Override
    public void alertBackPressed(final Runnable runnable) {
        showQueryDialog(null, getString(R.string.are_you_sure_cancel), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                runnable.run();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
    }

    @Override
    public void onPushRegistered() {
    }

    /**
     * Does nothing when the intent or its extras are null. A missing device_id or the value "test"
     * opens the device list; any other id loads that device's saved status.
     */
    public void checkNotification(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String deviceId = extras.getString("device_id");
                if (deviceId != null)
                    Log.e(TAG, "Device id: " + deviceId);

                if (deviceId == null || deviceId.equals("test")) {
                    pushFragmentWithoutAnim(new MyDevicesFragment());
                } else {
                    DashboardFragment frag = new DashboardFragment();
                    CTPStatusDetail ctpStatusDetail = CTPStatusDetail.load(This, deviceId);
                    // An unknown or disconnected device closes any open dialog and resets to the
                    // device list. A known device that is not disconnected gets its dashboard
                    // pushed over a fresh device-list root.
                    if (ctpStatusDetail == null || ctpStatusDetail.getCtpStatus() == CTPStatusDetail.CtpStatusEnum.Disconnect) {
                        dismissActiveDialog();
                        setFragmentAsRoot(new MyDevicesFragment());
                    } else {
                        // The dashboard receives the saved status object directly, and
                        // skipReloadData is set on it.
                        frag.entity = ctpStatusDetail;

                        frag.skipReloadData = true;

                        setFragmentAsRoot(new MyDevicesFragment());
                        pushFragment(frag);
                    }
                    Log.e(TAG, "Push dashboard fragment");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both static flags are written through this, so the values are shared with any other
        // instance.
        this.isVisibleToUser = true;
        this.isDestroyed = false;

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        List<CTPStatusDetail> statuses = KodakSession.loadCTPStatusList(this);
        // Cancels each notification whose id is the hashCode of a saved device's serial number.
        // Notifications posted under that id are removed when the screen resumes.
        for (CTPStatusDetail status : statuses) {
            mNotifyMgr.cancel(status.getSerialNumber().hashCode());
        }

        // The push listener is restarted on a parallel executor on every resume, and its
        // completion callback does nothing.
        PushyRestartListenAsync task = new PushyRestartListenAsync(this, new PushyRestartListenAsync.TaskPostExecute() {
            @Override
            public void onPostExecute() {
            }
        });
        task.executeParallel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only visibility is cleared here; isDestroyed stays false until onDestroy.
        this.isVisibleToUser = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.isDestroyed = true;
    }

    /**
     * Relaunches the screen with its own intent and no transition. The override calls around
     * finish suppress the exit and enter animations, and FLAG_ACTIVITY_NO_ANIMATION covers the new
     * launch.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);

    }
}
