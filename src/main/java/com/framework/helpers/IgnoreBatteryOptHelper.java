/*
 * From API level M on, if this package is not exempt from battery optimizations, opens the system
 * screen listing battery-optimization settings. Below M, or when already exempt, nothing happens.
 */
package com.framework.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class IgnoreBatteryOptHelper {

    public static void checkIsIgnoringBatteryOptimizations(Context context)
    {
        // The intent carries no package data, so it opens the general list rather than a prompt
        // for this app.
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                context.startActivity(intent);
            }
        }
    }

}
