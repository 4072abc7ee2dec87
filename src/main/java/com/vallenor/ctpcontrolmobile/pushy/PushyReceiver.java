/*
 * Handles incoming push broadcasts. Every push records the latest push time and moves the Alarm
 * reminder 15 minutes out. A test push is then answered with a local notification, while a push
 * carrying local_push_id is queued so its content can be fetched from the server. Fetches run one
 * at a time as a chain: askPushContent requests the head of the static queue, and both its
 * callbacks call CheckPushList, which removes that head and either fetches the next id or releases
 * the shared wake lock.
 */
package com.vallenor.ctpcontrolmobile.pushy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.framework.helpers.LanguageHelper;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.modelsNew.PushLogEvent;
import com.vallenor.ctpcontrolmobile.pushnotification.Alarm;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class PushyReceiver extends BroadcastReceiver {

    private static final String TAG = "PushyReceiver";

    /**
     * Push events awaiting content, in arrival order; the head is the one being fetched and stays
     * in the list until its request finishes.
     */
    private static final List<PushLogEvent> pushIdListQueue = new ArrayList<>();

    /**
     * Static, so the lock taken for the first queued id lasts until CheckPushList releases it when
     * the queue empties; while it is non-null, later pushes do not acquire another.
     */
    static PowerManager.WakeLock wakeLock = null;
    ReentrantLock pushLogEventLock = new ReentrantLock();

    @SuppressWarnings("deprecation")
    public static String dumpIntent(Intent i) {
        StringBuilder sbMsg = new StringBuilder();
        String date = DateFormat.getDateTimeInstance().format(new Date());
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();

            sbMsg.append("\r\n").append("---IntentDump---").append("\r\n");
            for (String key : keys) {
                sbMsg.append(key).append("=").append(bundle.get(key)).append("\r\n");
            }
            sbMsg.append("-----------------").append("\r\n");

            return sbMsg.toString();
        }
        return date + ", Bundle is empty" + "\r\n";
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle i = intent.getExtras();
        Log.e(">>>", "onMessageReceived");
        // Copies every extra into a string map through toString, so the branches below can test
        // keys and compare values as text.
        Map<String, String> newMap = new HashMap<String, String>();
        Set<String> setKeys = i.keySet();
        for (String key : setKeys) {
            String value = i.get(key).toString();
            newMap.put(key, value);
        }

        App.setLatestPushTime(context);
        // Rescheduling on every push keeps the "no notifications" reminder from firing until 15
        // minutes pass without a push.
        new Alarm().SetAlarm(context);
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after release.
        int levelAndFlags = PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE;

        if (newMap.containsKey("test")) {
            Log.d(">>>", "test push received");
            // A test key with any value other than "true" is only logged.
            if(newMap.get("test").equals("true")) {
                PowerManager.WakeLock wl_test = mgr.newWakeLock(
                        levelAndFlags,
                        "KodakCTPApp:onReceiveTestWakeLock");
                wl_test.acquire();

                App.sendTestReceivedNotification(context);

                if(wl_test != null && wl_test.isHeld())
                {
                    wl_test.release();
                }
            }
        } else if (newMap.containsKey("local_push_id")) {
            try {
                if(wakeLock == null)
                {
                    wakeLock  = mgr.newWakeLock(levelAndFlags, "KodakCTPApp:onReceiveWakeLock");
                    // Acquired without a timeout, so the lock stays held until CheckPushList
                    // releases it when the queue empties.
                    wakeLock.acquire();
                }
            }
            catch (Exception e){}

            Log.w(TAG, "Received PushId: " + newMap.get("local_push_id"));

            PushLogEvent pushLogEvent = new PushLogEvent(newMap.get("local_push_id"));

            pushLogEventLock.lock();
            int pushIdListQueueSize;
            try {
                pushIdListQueue.add(pushLogEvent);
                pushIdListQueueSize = pushIdListQueue.size();
            } finally {
                pushLogEventLock.unlock();
            }

            // Only the first queued push starts the fetch chain; the rest are picked up by CheckPushList
            if (pushIdListQueueSize == 1) {
                askPushContent(context);
            }
        }
    }

    private void askPushContent(final Context context) {
        KodakApi.getInstance().getPushContent(context, pushIdListQueue.get(0), new KodakApi.PushContentResponse() {
            @Override
            public void onSuccess(CTPStatusDetail ctpStatusDetail, String pushId) {
                boolean isCtpDashboardVisible = KodakSession.isDashboardVisible();
                String dashboardCtpSerialNumber = KodakSession.getDashboardCtpSerialNumber();
                String serialNumber = ctpStatusDetail.getSerialNumber();

                // An empty serial number means there is no CTP to update, so the detail is dropped
                // but the chain still advances.
                if(!ctpStatusDetail.getSerialNumber().isEmpty()) {
                        // Skips analyze and save when the dashboard is showing this same CTP;
                        // matches treats the fetched serial as a pattern over the whole dashboard
                        // serial.
                        if (!isCtpDashboardVisible || !dashboardCtpSerialNumber.matches(ctpStatusDetail.getSerialNumber())) {
                        Log.w(TAG, MainActivity.isDestroyed ? "isDestroyed" : "NOT Destroyed");
                        if (MainActivity.isDestroyed) {
                            // Reapplies the saved locale to the context before analyze runs when
                            // MainActivity is destroyed.
                            LanguageHelper.changeToSavedLocal(context);
                        }
                        ctpStatusDetail.analyze(context,true,true);
                        ctpStatusDetail.save(context);
                    }
                }

                CheckPushList(context);
            }

            @Override
            public void onError(ErrorCodes errorCode, String errorDesc) {
                Log.e("Kodak", "askPushContent error: " + ErrorCodes.getErrorDescription(errorCode));
                // A failed fetch is not retried; the chain moves on to the next queued id.
                CheckPushList(context);
            }
        });
    }

    private void CheckPushList(Context context) {
        boolean pushIdListQueueIsEmpty;
        pushLogEventLock.lock();
        try {
            pushIdListQueue.remove(0);
            pushIdListQueueIsEmpty = pushIdListQueue.isEmpty();
        }
        finally {
            pushLogEventLock.unlock();
        }

        if (!pushIdListQueueIsEmpty) {
            askPushContent(context);
        }
        else
        {
            try {
                if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            }
            catch (Exception e){}
            finally {
                // Cleared even if release throws, so the next push id acquires a fresh lock.
                wakeLock = null;
            }
        }
    }
}
