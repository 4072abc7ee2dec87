/*
 * Application subclass that keeps the signed-in session in static fields backed by the DB
 * preference helpers: the access token, user email, server addresses, app settings and capability
 * list. Many getters cache a stored value in a static field after the first read, and the matching
 * setters update both the field and the stored value. startMainActivity sends three server
 * requests at once. Each callback marks its own finished flag and calls goToMainActivity, which
 * opens MainActivity only after all three flags are set. The class also builds and posts system
 * notifications, maps status types to icons and text colours, and reapplies the saved locale.
 */
package com.vallenor.ctpcontrolmobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.framework.base.BaseApp;
import com.framework.base.BaseFragmentActivity;
import com.framework.helpers.LanguageHelper;
import com.framework.helpers.Utils;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.activities.RegistrationActivity;
import com.vallenor.ctpcontrolmobile.activities.SplashActivity;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.models.DeviceStatusEntity;
import com.vallenor.ctpcontrolmobile.models.NotificationEntity;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.AADAuthentication;
import com.vallenor.ctpcontrolmobile.modelsNew.AllQueues;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPCapabilities;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.modelsNew.SettingCtp;
import com.vallenor.ctpcontrolmobile.modelsNew.Settings;
import com.vallenor.ctpcontrolmobile.modelsNew.StatusType;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class App extends BaseApp {

    /**
     * Fallback values that getRegIp and getRegPort return when nothing is stored;
     * setIpAndPortToDefaults also writes them to the preferences.
     */
    public static final String DEFAULT_APP_ACTION = "appUser";
    public static final String DEFAULT_APP_PORT = "443";
    public static final String DEFAULT_APP_URL = "https://mobile-server.example";

    public static boolean isOfflineMode;

    /**
     * Filled from the stored registration address by initUrlAndPort; until that call they keep
     * their initial values.
     */
    public static String registrationIp = "";
    public static String registrationPort = "";

    /**
     * Lazy caches of the WORKING_IP and WORKING_PORT preferences; once a cache is non-null its
     * getter never rereads storage, so change these only through the setters.
     */
    public static String workingIp;
    public static String workingPort;

    /**
     * Evaluated at class load, before initUrlAndPort has filled the address fields; initUrlAndPort
     * rebuilds it from the stored address.
     */
    public static String TERMS_OF_SERVICE_LINK = registrationIp + ":" + registrationPort + "/KodakPrivacyNotice.html";

    public static final String TAG = "Kodak";

    /**
     * In-memory copies of the stored token and email; null means not yet read from preferences.
     */
    private static String mAccessToken;
    private static String mUserEmail;
    /**
     * Created on demand by CreateAuthentication, from getAccessToken or CreateAuthenticationObj.
     */
    public static AADAuthentication authentication = null;

    private static Settings appSettings;

    private static AllQueues searchQueues;

    /**
     * Completion flags for the three startup requests; startMainActivity resets them and
     * goToMainActivity waits until all three are true.
     */
    private static boolean finishedSettingsRequest = false;
    private static boolean finishedStatusListRequest = false;
    private static boolean finishedCapabilityListRequest = false;
    public static boolean finishedSilentLoginRequest = false;

    /**
     * Holds the result of the latest successful capability request; while it is empty, both places
     * that call CTPCapabilities.updateList skip the update.
     */
    private static List<CTPCapabilities> capabilityList = new ArrayList<>();

    public enum QueueTypes {
        RUNNING_QUEUE, WAITING_QUEUE, HOLDING_QUEUE, COMPLETED_ALL_QUEUE, COMPLETED_PASSED_QUEUE,COMPLETED_FAILED_QUEUE
    }

    public static AllQueues getSearchQueues() {
        return searchQueues;
    }

    public static void setSearchQueues(AllQueues searchQueues) {
        App.searchQueues = searchQueues;
    }

    public static Settings getAppSettings() {
        return appSettings;
    }

    public static void setAppSettings(Settings appSettings) {
        App.appSettings = appSettings;
    }

    /**
     * Checks only the token stored in preferences, not the in-memory mAccessToken.
     */
    public static boolean isLoggedIn(Context context){
        return !Utils.isNullOrEmpty(App.getAccessTokenDB(context));

    }

    public static void CreateAuthentication() {
        App.authentication = new AADAuthentication();
    }

    public static void clearUserDetails(Context context) {
        DB.removeObject(context, "My_Devices", "Device_Status_List");
        DB.removeObject(context, "My_Devices", "Device_Status_List");
    }

    /**
     * Logs out of the AAD session first when that login mode is stored, then removes the stored
     * token and nulls the cached copy so the next read goes back to storage.
     */
    public static void clearAuthTokenInPreferences(Context context) {
        if (App.getAADLogin(context))
            App.authentication.Logout();
        DB.removePrefValue(context, "access-token");
        mAccessToken = null;
    }

    public static void clearAADLogin(Context context) {
        DB.removePrefValue(context, "AADLogin");
    }

    /**
     * getPrefValue returns an empty string for a missing key, so an unset flag reads as false;
     * only the exact text "true" gives true.
     */
    public static Boolean getAADLogin(Context context) {
        return DB.getPrefValue(context, "AADLogin").equals("true");
    }

    public static void setAADLogin(Context context, Boolean bAADLogin) {
        DB.setPrefValue(context, "AADLogin", bAADLogin ? "true" : "false");
    }

    public static String getAccessTokenDB(Context context) {
        return DB.getPrefValue(context, "access-token");
    }

    /**
     * Without the AAD flag this returns the stored token directly. With it,
     * AADAuthentication.bTokenDone serves as a shared busy marker: wait while another caller holds
     * it, claim it, start SilentLogin, wait again, then release it. Both waits block the calling
     * thread in 100 ms Thread.sleep steps.
     */
    public static String getAccessToken(Context context) {
        if (!App.getAADLogin(context))
            return getAccessTokenDB(context);
        //else - AAD login
        if (App.authentication == null) {
            CreateAuthentication();
        }
        // Polls every 100 ms until no other caller has the marker set; interruptions are ignored
        // and the loop simply continues.
        while (AADAuthentication.bTokenDone == true){   // if other process using authentication, just wait for getting accesstoken
            try{
                Thread.sleep(100);
            } catch (Exception e) { }
        }
        AADAuthentication.bTokenDone = true;    // indicate now putting token process
        App.authentication.SilentLogin();
        // Loops for as long as the marker reads false; it was set true just above, so this waits
        // only if it is reset while SilentLogin runs.
        while (AADAuthentication.bTokenDone == false){
            try{
                Thread.sleep(100);
            } catch (Exception e) { }
        }
        AADAuthentication.bTokenDone = false;   // finish token process
        // Storage is read only when nothing is cached; a value that is already cached is returned
        // unchanged.
        if (mAccessToken == null) {
            mAccessToken = DB.getPrefValue(context, "access-token");
        }
        return mAccessToken;
    }
    /**
     * Creates the authentication object if needed, then calls CreateAccount(true, false) only
     * while no single-account app exists, so repeated calls create nothing new.
     */
    public static void CreateAuthenticationObj() {
        if (App.authentication == null) {
            CreateAuthentication();
        }
        if (AADAuthentication.mSingleAccountApp == null) {
            App.authentication.CreateAccount(true, false);
        }
    }
    public static void setAccessToken(Context context, String accessToken) {
        mAccessToken = accessToken;
        DB.setPrefValue(context, "access-token", accessToken);
    }

    /**
     * Reads storage once; later calls return the cached email until setUserEmail replaces it.
     */
    public static String getUserEmail(Context context) {
        if (mUserEmail == null){
            mUserEmail = DB.getPrefValue(context, "user-email");
        }
        return mUserEmail;
    }

    public static void setUserEmail(Context context, String userEmail) {
        mUserEmail = userEmail;
        DB.setPrefValue(context, "user-email", userEmail);
    }

    public static String getAADProduction(Context context) {
        return DB.getPrefValue(context, "aad-production");
    }

    public static void setAADProduction(Context context, String aadProduction) {
        DB.setPrefValue(context, "aad-production", aadProduction);
    }

    public void startLogin(){
        startActivity(new Intent(getContext(), RegistrationActivity.class));
    }

    /**
     * Flags are reset first so that values left from an earlier run cannot let goToMainActivity
     * proceed before these new requests finish. Each request calls goToMainActivity on both
     * success and error, so MainActivity still opens when a request fails; whichever callback
     * completes last triggers the move.
     */
    public static void startMainActivity() {
        Log.e(App.TAG, "starting Main Activity");
        finishedSettingsRequest = false;
        finishedCapabilityListRequest = false;
        finishedStatusListRequest = false;
        getContext().showWaitDelayed();

        updateAppAndCtpsSettings(new UpdateSettingsCallback() {
            @Override
            public void onFinish() {
                finishedSettingsRequest = true;
                goToMainActivity();
            }

            @Override
            public void onError(ErrorCodes errorCodes) {
                finishedSettingsRequest = true;
                goToMainActivity();
            }
        });

        // An error is only logged; capabilityList keeps its earlier contents, which may be empty.
        KodakApi.getInstance().getUserCapabilityList(getContext(), new KodakApi.CapabilityListResponse() {

            @Override
            public void onSuccess(List<CTPCapabilities> capabilities) {
                capabilityList = capabilities;
                finishedCapabilityListRequest = true;
                goToMainActivity();
            }

            @Override
            public void onError(ErrorCodes errorCodes) {
                Log.e(TAG, ErrorCodes.getErrorDescription(errorCodes));
                finishedCapabilityListRequest = true;
                goToMainActivity();
            }
        });

        KodakApi.getInstance().ctpStatusList(getContext(), new KodakApi.CtpStatusListResponse() {
            @Override
            public void onSuccess(List<CTPStatusDetail> statusList) {
                // The status list is persisted through KodakSession; on error the user sees an
                // offline-mode toast instead.
                KodakSession.saveCtpStatusList(getContext(), statusList);
                finishedStatusListRequest = true;
                goToMainActivity();
            }

            @Override
            public void onError(ErrorCodes errorCodes) {
                toast(getContext(), getContext().getString(R.string.offline_mode));
                finishedStatusListRequest = true;
                goToMainActivity();
            }
        });

    }

    /**
     * Does nothing until all three flags are true, so only the final callback starts MainActivity
     * and finishes the current activity.
     */
    private static void goToMainActivity() {
        if (finishedSettingsRequest &&
                finishedStatusListRequest &&
                finishedCapabilityListRequest) {

            // Applied here as well because the settings callback may have run while capabilityList
            // was still empty.
            if (!capabilityList.isEmpty()) {
                CTPCapabilities.updateList(getContext(), capabilityList);
            }

            Intent intent = new Intent();
            intent.setClass(getContext(), MainActivity.class);
            // A notification's device_id reaches MainActivity.checkNotification this way.
            intent.putExtras(getContext().getIntent());
            // The current activity is finished right after the start, so Back does not return to
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getContext().startActivity(intent);
            getContext().finish();
        }
    }

    /**
     * On success, stores the settings and multiplies a positive polling value by 1000 before
     * saving it as the reload period (30 becomes "30000"); zero or negative values leave the saved
     * period unchanged. It writes the name and mute setting for each CTP under its serial number,
     * then saves the preferences once after the loop.
     */
    public static void updateAppAndCtpsSettings(final UpdateSettingsCallback callback) {
        KodakApi.getInstance().getAppSettings(getContext(), new KodakApi.SettingResponse() {

            @Override
            public void onSuccess(Settings appSettingsList) {
                setAppSettings(appSettingsList);

                PreferencesEntity pref = PreferencesEntity.load(getContext());
                int newPollingPhone = appSettingsList.getPollingPhone();

                if (newPollingPhone > 0) {
                    pref.setAutoReloadPeriod("" + newPollingPhone * 1000);
                }

                for (SettingCtp ctpSetting : appSettingsList.getCtps()) {
                    DeviceSettingsEntity.setNameForId(getContext(), ctpSetting.getSerialNumber(), ctpSetting.getName());
                    DeviceSettingsEntity.setMuteForId(getContext(), ctpSetting.getSerialNumber(), ctpSetting.getMute());
                }
                pref.save(getContext());

                if (!capabilityList.isEmpty()) {
                    CTPCapabilities.updateList(getContext(), capabilityList);
                }

                callback.onFinish();
            }

            @Override
            public void onError(ErrorCodes errorCodes) {
                // A TokenExpired error pauses this callback's thread for one second and retries
                // with the same callback; the retries have no limit and continue for as long as
                // the server answers TokenExpired. Any other error is logged and passed to the
                // caller.
                if (errorCodes == ErrorCodes.TokenExpired) {
                    SystemClock.sleep(1000);
                    updateAppAndCtpsSettings(callback);
                } else {
                    Log.e(TAG, ErrorCodes.getErrorDescription(errorCodes));
                    callback.onError(errorCodes);
                }
            }
        });
    }

    /**
     * Exactly one of these is called per updateAppAndCtpsSettings request, after any TokenExpired
     * retries.
     */
    public interface UpdateSettingsCallback {
        void onFinish();

        void onError(ErrorCodes errorCodes);
    }

    /**
     * An empty stored value, including a missing key, gives DEFAULT_APP_URL.
     */
    public static String getRegIp(Context context) {
        String ip = DB.getPrefValue(context, "REG_IP");
        return ip.isEmpty()? App.DEFAULT_APP_URL : ip;
    }

    public static void setRegIp(Context context, String ip) {
        DB.setPrefValue(context,"REG_IP", ip);
    }

    public static String getRegPort(Context context) {
        String port = DB.getPrefValue(context, "REG_PORT");
        return port.isEmpty() ? App.DEFAULT_APP_PORT : port;
    }

    /**
     * Writes to preferences only; registrationIp and registrationPort change only after
     * initUrlAndPort runs again.
     */
    public static void setIpAndPortToDefaults(Context context){
        App.setRegIp(context, App.DEFAULT_APP_URL);
        App.setRegPort(context, App.DEFAULT_APP_PORT);
    }

    /**
     * Call after changing the stored address so that the static fields and the terms link reflect
     * it.
     */
    public static void initUrlAndPort(Context context){
        // Saving to global variable
        App.registrationIp = App.getRegIp(context);
        App.registrationPort = App.getRegPort(context);
        TERMS_OF_SERVICE_LINK = registrationIp + ":" + registrationPort + "/KodakPrivacyNotice.html";
    }

    public static void setRegPort(Context context, String port) {
        DB.setPrefValue(context,"REG_PORT", port);
    }

    /**
     * A stored value that was never set reads as an empty string and is cached as such.
     */
    public static String getWorkingIp(Context context) {
        if (workingIp == null){
        workingIp = DB.getPrefValue(context, "WORKING_IP");
        }
        return workingIp;
    }

    public static void setWorkingIp(Context context, String ip) {
        workingIp = ip;
        DB.setPrefValue(context,"WORKING_IP", ip);
    }

    public static String getWorkingPort(Context context) {
        if (workingPort == null){
        workingPort = DB.getPrefValue(context, "WORKING_PORT");
        }
        return workingPort;
    }

    public static void setWorkingPort(Context context, String port) {
        workingPort = port;
        DB.setPrefValue(context,"WORKING_PORT", port);
    }

    /**
     * Same as the six-argument overload with show set to true.
     */
    public static void setBackgroundResource(ImageView image, DeviceStatusEntity.StatusType type, int idOk, int idWarning, int idFailed) {
        setBackgroundResource(image, type, idOk, idWarning, idFailed, true);
    }

    /**
     * OK, WARN and FAIL select the matching drawable; show=false or any other status hides the
     * view. No branch sets the view visible, so a view hidden earlier stays hidden.
     */
    public static void setBackgroundResource(ImageView image, DeviceStatusEntity.StatusType type, int idOk, int idWarning, int idFailed, boolean show) {
        if (!show) {
            image.setVisibility(View.GONE);
        } else {
            switch (type) {
                case OK:
                    image.setBackgroundResource(idOk);
                    break;
                case WARN:
                    image.setBackgroundResource(idWarning);
                    break;
                case FAIL:
                    image.setBackgroundResource(idFailed);
                    break;
                default:
                    image.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * OK, WARN and FAIL map to white, yellow and red text; any other status hides the view instead
     * of colouring it.
     */
    public static void setTextColor(TextView tv, DeviceStatusEntity.StatusType type) {
        switch (type) {
            case OK:
                tv.setTextColor(getContext().getResources().getColor(R.color.text_color_white));
                break;
            case WARN:
                tv.setTextColor(getContext().getResources().getColor(R.color.text_color_yellow));
                break;
            case FAIL:
                tv.setTextColor(getContext().getResources().getColor(R.color.text_color_red));
                break;
            default:
                tv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Same mapping as setBackgroundResource, but for the newer StatusType rather than
     * DeviceStatusEntity.StatusType.
     */
    public static void setBackgroundResourceNew(ImageView image, StatusType type, int idOk, int idWarning, int idFailed) {
        setBackgroundResourceNew(image, type, idOk, idWarning, idFailed, true);
    }

    public static void setBackgroundResourceNew(ImageView image, StatusType type, int idOk, int idWarning, int idFailed, boolean show) {
        if (!show) {
            image.setVisibility(View.GONE);
        } else {
            switch (type) {
                case OK:
                    image.setBackgroundResource(idOk);
                    break;
                case WARN:
                    image.setBackgroundResource(idWarning);
                    break;
                case FAIL:
                    image.setBackgroundResource(idFailed);
                    break;
                default:
                    image.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Same colour mapping as setTextColor, for the newer StatusType.
     */
    public static void setTextColorNew(TextView tv, StatusType type) {
        switch (type) {
            case OK:
                tv.setTextColor(getContext().getResources().getColor(R.color.text_color_white));
                break;
            case WARN:
                tv.setTextColor(getContext().getResources().getColor(R.color.text_color_yellow));
                break;
            case FAIL:
                tv.setTextColor(getContext().getResources().getColor(R.color.text_color_red));
                break;
            default:
                tv.setVisibility(View.GONE);
                break;
        }
    }

    public static String getDateTime() {
        // Local time in the same "yyyy-MM-dd HH:mm:ss" pattern that sendNotification parses.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Any failure, such as a context that is not a BaseFragmentActivity or a missing fragment, is
     * printed, and null is returned.
     */
    public static Class getActiveFragment() {
        try {
            return ((BaseFragmentActivity) getContext()).getActiveFragment().getClass();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // Reapplied on creation and on every configuration change, so the saved language stays in
        // effect after the system changes its configuration.
        LanguageHelper.changeToSavedLocal();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        LanguageHelper.changeToSavedLocal();
    }

    public static String getResString(Context context, int resId) {
        return context.getString(resId);
    }

    //notifications methods
    public static void sendNotification (Context context, String dateTime, NotificationEntity pushNotificationItem){
        // Each non-empty event gets a trailing newline and empty events add nothing, so events
        // "A", "" and "B" become "A\nB\n".
        String allMessages = "";
        for (String s : pushNotificationItem.events){
            if (!s.isEmpty()){
                s += "\n";
            }
            allMessages += s;
        }
        long timeInMillisecond = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = format.parse(dateTime);
            timeInMillisecond = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An unparsable dateTime leaves the value at 0, and the notification then shows the
        // current time instead.
        if (timeInMillisecond == 0){
            Calendar calendarInstance = Calendar.getInstance();
            timeInMillisecond = calendarInstance.getTimeInMillis();
        }
        // The title is the device name stored for the event's device id.
        String name = DeviceSettingsEntity.getNameById(context, pushNotificationItem.deviceId);
        ShowNotification(context, name, allMessages, timeInMillisecond, pushNotificationItem.getId(), pushNotificationItem.deviceId, pushNotificationItem.hasNewEvents);
    }

    public static void sendTestReceivedNotification(Context context){
        Calendar calendarInstance = Calendar.getInstance();
        long timeInMillisecond = calendarInstance.getTimeInMillis();
        String testPushMessage = context.getString(R.string.push_test_msg);
        String appName = context.getString(R.string.app_name);
        // Uses the fixed notification id 1, so a newer test notification replaces the one already
        // shown.
        ShowNotification(context, appName, testPushMessage, timeInMillisecond, 1, "Test", true);
    }

    public static void ShowNotification (Context context, String title, String text, Long time, int idForPush, String deviceId, Boolean sound){

        // Tapping the notification opens SplashActivity, and its extras carry device_id so that
        // goToMainActivity can forward it.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("device_id", deviceId);

        // FLAG_ONE_SHOT lets this tap intent be sent only once. The request code keeps each
        // notification's intent, and so its device_id, apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, idForPush, intent, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder;
        Notification n;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PreferencesEntity pref = PreferencesEntity.load(context);

        // On Android O and later the sound comes from the channel. Android keeps a channel's sound
        // and vibration once it has been created, so edits to these channel settings reach only
        // devices where the channel does not exist yet.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID00 = "Kodak_channel_00";
            String CHANNEL_ID01 = "Kodak_channel_01";
            String channelID;

            if (notificationManager.getNotificationChannel(CHANNEL_ID00) == null){
                CharSequence name = "Notification update";
                String description = "Notification silent update";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID00, name, importance);
                notificationChannel.setDescription(description);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(true);
                notificationChannel.setSound(null, null);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            if (notificationManager.getNotificationChannel(CHANNEL_ID01) == null){
                CharSequence name = "Notification";
                String description = "Notification";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID01, name, importance);
                notificationChannel.setDescription(description);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationChannel.setShowBadge(true);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The sounding channel is used only when sound is requested and the stored mode is not
            // "mute"; every other case posts to the silent channel.
            if (sound && !pref.getNotificationMode().equals("mute"))
                channelID = CHANNEL_ID01;
            else
                channelID = CHANNEL_ID00;

            builder = new Notification.Builder(context, channelID)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.notification_white)
                    .setColor(ContextCompat.getColor(context, R.color.notification_back))
                    .setStyle(new Notification.BigTextStyle().bigText(text))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setWhen(time)
                    .setShowWhen(true)
                    .setAutoCancel(true);

            n = builder.build();
        }
        else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.notification_white)
                    .setColor(ContextCompat.getColor(context, R.color.notification_back))
                    .setStyle(new Notification.BigTextStyle().bigText(text))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setWhen(time)
                    .setShowWhen(true)
                    .setAutoCancel(true);
            n = builder.build();
        }
        else {
            // Below Lollipop the notification uses another small icon and sets no accent colour or
            // content text.
            builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.icon_kodak)
                    .setStyle(new Notification.BigTextStyle().bigText(text))
                    .setContentIntent(pendingIntent)
                    .setWhen(time)
                    .setShowWhen(true)
                    .setAutoCancel(true);
            n = builder.build();
        }
        // Before O there are no channels, so sound or vibration is added through the defaults bits
        // according to the stored mode; "mute" or any other mode adds neither.
        if (sound) {
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                if (pref.getNotificationMode().equals("sound")) {
                    n.defaults |= Notification.DEFAULT_SOUND;
                } else if (pref.getNotificationMode().equals("vibration"))
                    n.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        // Uses idForPush as the notification id, so a later post with the same id replaces this
        // one.
        notificationManager.notify(idForPush, n);
    }

    /**
     * Returns 0 when nothing has been stored; otherwise the stored epoch milliseconds.
     */
    public static long getLatestPushTime(Context appContext) {
        String latestPushTime = DB.getPrefValue(appContext, "latest_push_time");
        if (Utils.isAllNullOrEmpty(latestPushTime)) {
            return 0L;
        } else {
            return Long.parseLong(latestPushTime);
        }
    }

    public static void setLatestPushTime(Context appContext) {
        DB.setPrefValue(appContext, "latest_push_time", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Returns true at the first CTP in the saved status list that has a non-empty not-reported
     * pop-up value; an empty list gives false.
     */
    public static Boolean isWarning(Context context){
        List<CTPStatusDetail> statusDetails = KodakSession.loadCTPStatusList(context);
        for (CTPStatusDetail s : statusDetails) {
            String popUpsNotReportedForId = DeviceSettingsEntity.getPopUpsNotReportedForId(context, s.getSerialNumber());
            if (popUpsNotReportedForId != null && popUpsNotReportedForId.length() > 0){
                Log.d(App.TAG, "PopUpsNotReportedForId: " + popUpsNotReportedForId);
                return true;
            }
        }
        return false;
    }
}
