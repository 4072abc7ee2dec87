/*
 * Holds the app's user settings and persists them as one object under the "Preferences" key
 * through DB. load and save form a round trip. Each getter replaces a missing stored value with a
 * default, so callers never see null.
 */
package com.vallenor.ctpcontrolmobile.models;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.modelsNew.LanguageEnum;

import java.lang.reflect.Type;
import java.util.List;

public class PreferencesEntity {
    private LanguageEnum appLanguage;
    private Boolean timeEnabled;
    private String notificationMode;
    private String autoReloadPeriod;
    public int fromHour;
    public int fromMin;
    public int tillHour;
    public int tillMin;

    /**
     * Gson type token for deserializing a List of PreferencesEntity, because generic types are
     * erased at runtime.
     */
    public static Type listType = new TypeToken<List<PreferencesEntity>>() {
    }.getType();

    public LanguageEnum getAppLanguage() {
        if (appLanguage != null) {
            return appLanguage;
        }
        return LanguageEnum.english;
    }

    public void setAppLanguage(LanguageEnum appLanguage) {
        this.appLanguage = appLanguage;
    }

    public Boolean getTimeEnabled() {
        // A null value reads as false instead of throwing on unboxing.
        return timeEnabled != null && timeEnabled;
    }

    public void setTimeEnabled(Boolean timeEnabled) {
        this.timeEnabled = timeEnabled;
    }

    public String getNotificationMode() {
        // Both a missing mode and a stored "vibration" are reported as "sound"; any other stored
        // string is returned as is.
        if (notificationMode == null || notificationMode.equals("vibration")) {
            return "sound";
        }
        return notificationMode;
    }

    public void setNotificationMode(String notificationMode) {
        this.notificationMode = notificationMode;
    }

    public String getAutoReloadPeriod() {
        if (autoReloadPeriod == null) {
            // A null value yields the string "5000"; setting any non-null string overrides it.
            return "5000";
        }
        return autoReloadPeriod;
    }

    public void setAutoReloadPeriod(String _autoReloadPeriod) {
        this.autoReloadPeriod = _autoReloadPeriod;
    }

    public static PreferencesEntity load(Context context) {
        // If DB.getObject returns null, a new instance is returned, so every getter falls back to
        // its default.
        PreferencesEntity retVal = (PreferencesEntity) DB.getObject(context, "Preferences", "Preferences", PreferencesEntity.class);
        return retVal != null ? retVal : new PreferencesEntity();
    }

    public void save(Context context) {
        DB.saveObject(context, "Preferences", "Preferences", this);
    }
}
