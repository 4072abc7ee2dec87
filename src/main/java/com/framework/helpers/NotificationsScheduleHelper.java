package com.framework.helpers;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds back a device's notification for a short delay, keyed by serial number, so that pushes
 * arriving close together give one notification: a new schedule replaces the pending one. The
 * notification id of a device is serial.hashCode().
 */
public class NotificationsScheduleHelper {

    public static final long DELAY_MS = 2000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> scheduled = new HashMap<>();

    public static synchronized void scheduleNotification(final String serial, final Runnable task) {
        cancelScheduled(serial);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (NotificationsScheduleHelper.class) {
                    scheduled.remove(serial);
                }
                task.run();
            }
        };
        scheduled.put(serial, wrapper);
        handler.postDelayed(wrapper, DELAY_MS);
    }

    public static synchronized boolean isNotificationSchedule(String serial) {
        return scheduled.containsKey(serial);
    }

    public static synchronized void cancelNotification(NotificationManager notificationManager, String serial) {
        cancelScheduled(serial);
        notificationManager.cancel(serial.hashCode());
    }

    private static void cancelScheduled(String serial) {
        Runnable pending = scheduled.remove(serial);
        if (pending != null)
            handler.removeCallbacks(pending);
    }
}
