/*
 * Keeps a per-device message log, newest first, in preferences named by the device id under
 * "Message_Log_List". Two addNew overloads accept the two DisplayType enums, and both skip None.
 * getLatestUpdateDate reads the timestamp of the newest entry.
 */
package com.vallenor.ctpcontrolmobile.models;

import android.content.Context;

import com.framework.helpers.ComplexPreferences;
import com.google.gson.reflect.TypeToken;
import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LogEntity
{
    public String dateTime;
    public StatusEnum message;

    public LogEntity(String dateTime, StatusEnum message)
    {
        this.dateTime = dateTime;
        this.message = message;
    }

    /**
     * The TypeToken keeps the generic list type so Gson can rebuild List<LogEntity>.
     */
    public static Type listType = new TypeToken<List<LogEntity>>(){}.getType();
    /**
     * Returns a new empty list when the device has no stored log.
     */
    public static List<LogEntity> loadList(Context context, String device_id)
    {
        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(context, device_id, Context.MODE_PRIVATE);
        Object list = prefs.getObject("Message_Log_List", listType);
        return list != null ? (List<LogEntity>)list : new ArrayList<LogEntity>();
    }

    /**
     * Each call loads the whole list, inserts at index 0 so the newest entry comes first, and
     * rewrites it; the shown code sets no size limit.
     */
    public static void addNew(Context context, String deviceId, String dateTime, CTPStatusDetail.DisplayType displayType, StatusEnum message)
    {
        if (displayType != CTPStatusDetail.DisplayType.None) {
            List<LogEntity> logEntities = loadList(context, deviceId);
            logEntities.add(0, new LogEntity(dateTime, message));
            DB.saveObject(context, deviceId, "Message_Log_List", logEntities);
        }
    }
    public static void addNew(Context context, String deviceId, String dateTime, DeviceStatusEntity.DisplayType displayType, StatusEnum message)
    {
        if (displayType != DeviceStatusEntity.DisplayType.None) {
            List<LogEntity> logEntities = loadList(context, deviceId);
            logEntities.add(0, new LogEntity(dateTime, message));
            DB.saveObject(context, deviceId, "Message_Log_List", logEntities);
        }
    }
    /**
     * Returns "" when the log is empty.
     */
    public static String getLatestUpdateDate(Context context, String deviceId)
    {
        List<LogEntity> list = loadList(context, deviceId);
        return list.size() > 0 ? list.get(0).dateTime : "";
    }
}
