/*
 * Keeps per-device user settings in DB under the device id and the "Device_Settings" key: a
 * nickname, a mute flag and a pop-up count stored as text. Each static getter loads the record and
 * reads one field. Each setter loads the record, changes one field and saves the whole object
 * back, so every call is a full read-modify-write. removeDeviceWithId instead clears the
 * ComplexPreferences store named by the device id.
 */
package com.vallenor.ctpcontrolmobile.models;

import android.content.Context;

import com.framework.helpers.ComplexPreferences;
import com.google.gson.reflect.TypeToken;
import com.vallenor.ctpcontrolmobile.DB;

import java.lang.reflect.Type;
import java.util.List;

public class DeviceSettingsEntity {
    public String deviceId;
    public String nickName;
    public boolean isMuted;
    public String popupsNumber;

    /**
     * Strings start empty rather than null, so the getters return "" and false for a device whose
     * settings were never saved.
     */
    public DeviceSettingsEntity(String deviceId) {
        this.deviceId = deviceId;
        this.nickName = "";
        this.isMuted = false;
        this.popupsNumber = "";
    }

    /**
     * Never returns null. With nothing stored, it returns defaults for this id without saving
     * them; they are only saved by a setter or by save.
     */
    public static DeviceSettingsEntity load(Context context, String deviceId) {
        DeviceSettingsEntity settings = (DeviceSettingsEntity)DB.getObject(context, deviceId, "Device_Settings", DeviceSettingsEntity.class);

        if (settings == null) {
            settings = new DeviceSettingsEntity(deviceId);
        }

        return settings;
    }

    public void save(Context context) {
        DB.saveObject(context, this.deviceId, "Device_Settings", this);
    }

    // Name
    public static String getNameById(Context context, String deviceId) {
        DeviceSettingsEntity settings = load(context, deviceId);
        return settings.nickName;
    }

    public static void setNameForId(Context context, String deviceId, String name) {
        DeviceSettingsEntity settings = load(context, deviceId);
        settings.nickName = name;
        settings.save(context);
    }

    // Mute
    public static boolean getMuteForId(Context context, String deviceId) {
        DeviceSettingsEntity settings = load(context, deviceId);
        return settings.isMuted;
    }

    public static void setMuteForId(Context context, String deviceId, boolean isMuted) {
        DeviceSettingsEntity settings = load(context, deviceId);
        settings.isMuted = isMuted;
        settings.save(context);
    }

    // PopUpsNotReported
    public static String getPopUpsNotReportedForId(Context context, String deviceId) {
        DeviceSettingsEntity settings = load(context, deviceId);
        return settings.popupsNumber;
    }

    public static void setPopUpsNotReportedForId(Context context, String deviceId, String number) {
        DeviceSettingsEntity settings = load(context, deviceId);
        settings.popupsNumber = number;
        settings.save(context);
    }

    // Remove
    public static void removeDeviceWithId(Context context, String deviceId) {
        // Opens the store named by the device id in private mode, clears every entry in it and
        // commits the change.
        ComplexPreferences ps = ComplexPreferences.getComplexPreferences(context, deviceId, Context.MODE_PRIVATE);
        ps.removeAll();
        ps.commit();
    }

    /**
     * Gson needs a TypeToken to keep the element type of a generic List, because List.class alone
     * loses it to erasure.
     */
    public static Type listType = new TypeToken<List<DeviceSettingsEntity>>() {}.getType();
}
