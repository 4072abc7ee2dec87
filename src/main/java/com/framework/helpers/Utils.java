/*
 * Null-or-empty checks over one string, several strings or a Bundle, a whitespace test, and a
 * lookup of the device's Android ID.
 */
package com.framework.helpers;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

public class Utils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True when every value is null or empty, and for no values at all.
     */
    public static boolean isAllNullOrEmpty(String... values) {
        // Stops at the first non-empty value: ("", null) gives true, ("", "a") gives false.
        for (String value : values) {
            if (!isNullOrEmpty(value))
                return false;
        }
        return true;
    }

    public static boolean isAllNullOrEmpty(Bundle bundle) {
        return bundle == null || bundle.isEmpty();
    }

    public static boolean isAnyNullOrEmpty(String... values) {
        // With no arguments the loop never runs, so the result is false.
        for (String value : values) {
            if (isNullOrEmpty(value))
                return true;
        }
        return false;
    }

    public static boolean isContainWhiteSpace(String value) {
        // matches needs the whole string to match, hence .* on both sides; "a b" is true, "ab"
        // false, null false.
        return value != null && value.matches(".*\\s.*");
    }

    public static String getDeviceUniqueID(Context context) {
        // Reads ANDROID_ID from the secure system settings through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
