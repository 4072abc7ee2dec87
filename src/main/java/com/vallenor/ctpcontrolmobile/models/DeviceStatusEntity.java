/*
 * Parses one device's status report from a JSON-style map into typed fields and stores it both per
 * device and in a shared device list. It turns differences from the last stored report into log
 * entries, a list of popups not yet reported and a system notification or vibration. withObject
 * builds the entity, and the caller is expected to set dateTime and call analyze before save.
 * analyze compares against the copy that load returns, so saving first would make every status
 * look unchanged. State is shared through preferences: the per-device "Device_Status" object, the
 * "My_Devices" list, the comma-separated "devicesToUpdate" ids and each device's pending popups.
 * Notifications use device_id.hashCode() as their id.
 */
package com.vallenor.ctpcontrolmobile.models;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;

import com.framework.helpers.ComplexPreferences;
import com.google.gson.reflect.TypeToken;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class DeviceStatusEntity
{
    /**
     * Parsed in withObject from lowercased "device_status" text; a missing or unrecognised value
     * maps to Disconnected, which is also the field's default.
     */
    public enum DeviceStatusType
    {
        Ready,
        Working,
        Attention,
        WaitForUser,
        ReadyQueueLock,
        Disconnected
    }

    /**
     * Only the text "ready" yields ProcessorReady; any other text, including the "error" default
     * used when the key is missing, gives ProcessorError.
     */
    public enum ProcessorStatusType
    {
        ProcessorReady,
        ProcessorError
    }

    /**
     * Only "locked", which is also the default for a missing key, maps to Locked; any other text
     * means Unlocked.
     */
    public enum LockStatusType
    {
        Locked,
        Unlocked
    }

    /**
     * Decides how a status is surfaced. None makes LogEntity.addNew skip the log entry, and Popup
     * adds the status to the notification events and the pending-popup bookkeeping in analyze.
     */
    public enum DisplayType
    {
        None,
        MessageHistory,
        Popup
    }

    /**
     * Each status carries a numeric code: OK is -1, WARN 0, FAIL 1, NOT_SUPPORTED 2. The switches
     * in analyze and its helpers handle only OK, WARN and FAIL, so NOT_SUPPORTED produces no log
     * entry or notification text.
     */
    public enum StatusType
    {
        OK(-1),
        WARN(0),
        FAIL(1),
        NOT_SUPPORTED(2);

        private int value;

        StatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * True for every constant except NOT_SUPPORTED.
         */
        public boolean isSupported() {
            return !this.equals(StatusType.NOT_SUPPORTED);
        }
    }

    /**
     * Reads the key lowercased, with "none" as the default, so a missing key gives None. Any
     * unrecognised text, for example "banner", falls to Popup rather than None.
     */
    public static DisplayType getDisplayType(Map<String, Object> map, String jsonKey)
    {
        String type = App.getJsonStringLowCase(map, jsonKey, "none");
        switch (type)
        {
            case "none":
                return DeviceStatusEntity.DisplayType.None;
            case "messagehistory":
                return DeviceStatusEntity.DisplayType.MessageHistory;
            case "popup":
                return DeviceStatusEntity.DisplayType.Popup;
            default:
                return DeviceStatusEntity.DisplayType.Popup;
        }
    }

    public String device_id;
    public NotificationEntity notificationEntity;
    public String device_info;
    public String device_configuration;
    /**
     * These defaults matter because load returns a fresh entity when nothing is stored. Its
     * device_id is null, which makes analyze treat every status as changed.
     */
    public DeviceStatusType device_status = DeviceStatusType.Disconnected;
    public DisplayType device_display_type;

    public ProcessorStatusType processor_status = ProcessorStatusType.ProcessorError;
    public DisplayType processor_display_type;

    public LockStatusType lock_unlock_queue_status = LockStatusType.Locked;
    public DisplayType lock_unlock_display_type;

    /**
     * Set to -1 by withObject when the key is missing; the same holds for temperature_value and
     * air_pressure_value.
     */
    public int humidity_value;
    public StatusType humidity_status;
    public DisplayType humidity_display_type;

    public int temperature_value;
    public StatusType temperature_status;
    public DisplayType temperature_display_type;

    public int air_pressure_value;
    public StatusType air_pressure_status;
    public DisplayType air_pressure_display_type;

    /**
     * Replaced by the active cassette's value in withObject when a cassette is found. The matching
     * display type is only ever taken from the cassette, so without one it stays null.
     */
    public StatusType media_counter_status;
    public DisplayType media_counter_display_type;

    public StatusType paper_bin_counter_status;
    public DisplayType paper_bin_counter_display_type;

    public int job_running_queue_count;
    public int job_waiting_queue_count;
    public int job_hold_queue_count;
    public int job_succeeded_queue_count;
    public int job_failed_queue_count;

    public int progress_indicator_value;
    public List<CassetteEntity> cassetteList;

    /**
     * Only filled from the active cassette. paper_bin_amount keeps -1 only if withObject fails
     * before it reads "paper_bin_amount" (default 0 there); otherwise the cassette value
     * overwrites it.
     */
    public int media_amount = 0;
    public int paper_bin_amount = -1;

    /**
     * Not filled by withObject. analyze passes it to every log entry and to the notification, so
     * it is expected to be set before analyze runs.
     */
    public String dateTime;

    /**
     * Fills the entity field by field. Any exception, such as a failed cast of "cassettes", is
     * printed and the partly filled entity is still returned, so the result is never null. Fields
     * after the failing step keep their declared defaults.
     */
    public static DeviceStatusEntity withObject(Map<String, Object> map)
    {
        DeviceStatusEntity entity = new DeviceStatusEntity();
        try
        {
            entity.device_id = App.getJsonString(map, "device_id", null);
            // Created per parsed report and keyed by the device id; analyze appends the event
            // texts for this report to it.
            entity.notificationEntity = new NotificationEntity(entity.device_id);
            entity.device_info = App.getJsonString(map, "device_info", null);
            entity.device_configuration = App.getJsonString(map, "device_configuration", null);
            // The "" default for a missing key falls to the default case, so the device counts as
            // Disconnected.
            String deviceStatus = App.getJsonStringLowCase(map, "device_status", "");
            switch (deviceStatus)
            {
                case "ready":
                    entity.device_status = DeviceStatusType.Ready;
                    break;
                case "working":
                    entity.device_status = DeviceStatusType.Working;
                    break;
                case "attention":
                    entity.device_status = DeviceStatusType.Attention;
                    break;
                case "waitforuser":
                    entity.device_status = DeviceStatusType.WaitForUser;
                    break;
                case "readyqueuelock":
                    entity.device_status = DeviceStatusType.ReadyQueueLock;
                    break;
                default:
                    entity.device_status = DeviceStatusType.Disconnected;
                    break;
            }
            entity.device_display_type = getDisplayType(map, "device_display_type");

            String processorStatus = App.getJsonStringLowCase(map, "processor_status", "error");
            entity.processor_status = processorStatus.equals("ready") ? ProcessorStatusType.ProcessorReady : ProcessorStatusType.ProcessorError;
            entity.processor_display_type = getDisplayType(map, "processor_display_type");

            String lockUnlockStatus = App.getJsonStringLowCase(map, "lock_unlock_queue_status", "locked");
            entity.lock_unlock_queue_status = lockUnlockStatus.equals("locked") ? LockStatusType.Locked : LockStatusType.Unlocked;
            entity.lock_unlock_display_type = getDisplayType(map, "lock_unlock_display_type");


            entity.humidity_value = App.getJsonInteger(map, "humidity_value", -1);
            entity.humidity_status = App.getJsonStatus(map, "humidity_status");
            entity.humidity_display_type = getDisplayType(map, "humidity_display_type");

            entity.temperature_value = App.getJsonInteger(map, "temperature_value", -1);
            entity.temperature_status = App.getJsonStatus(map, "temperature_status");
            entity.temperature_display_type = getDisplayType(map, "temperature_display_type");

            entity.air_pressure_value = App.getJsonInteger(map, "air_pressure_value", -1);
            entity.air_pressure_status = App.getJsonStatus(map, "air_pressure_status");
            entity.air_pressure_display_type = getDisplayType(map, "air_pressure_display_type");

            // These two statuses are overwritten below by the active cassette's values when one
            // exists.
            entity.media_counter_status = App.getJsonStatus(map, "media_counter_status");
            entity.paper_bin_counter_status = App.getJsonStatus(map, "paper_bin_counter_status");

            entity.paper_bin_amount = App.getJsonInteger(map, "paper_bin_amount", 0);

            entity.job_running_queue_count = App.getJsonInteger(map, "job_running_queue_count", 0);
            entity.job_waiting_queue_count = App.getJsonInteger(map, "job_waiting_queue_count", 0);
            entity.job_hold_queue_count = App.getJsonInteger(map, "job_hold_queue_count", 0);
            entity.job_succeeded_queue_count = App.getJsonInteger(map, "job_succeeded_queue_count", 0);
            entity.job_failed_queue_count = App.getJsonInteger(map, "job_failed_queue_count", 0);
            entity.progress_indicator_value = App.getJsonInteger(map, "progress_indicator_value", 0);

            // The "cassettes" value is cast unchecked; if it holds another type, the
            // ClassCastException is caught below and the cassette fields are skipped.
            entity.cassetteList = CassetteEntity.createListFromJsonArray((ArrayList<Map<String, Object>>) map.get("cassettes"));

            // When a cassette is active, its media and paper bin figures, statuses and display
            // types replace the device-level ones read above.
            CassetteEntity cassette = CassetteEntity.getActiveCassette(entity.cassetteList);
            if (cassette != null) {
                entity.media_amount = cassette.media_amount;
                entity.media_counter_status = cassette.media_counter_status;
                entity.media_counter_display_type = cassette.media_counter_display_type;
                entity.paper_bin_amount = cassette.paper_bin_amount;
                entity.paper_bin_counter_status = cassette.paper_bin_counter_status;
                entity.paper_bin_counter_display_type = cassette.paper_bin_counter_display_type;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return entity;
    }
    /**
     * A null input returns null rather than an empty list. Each map becomes one entity through
     * withObject, in input order.
     */
    public static List<DeviceStatusEntity> createListFromJsonArray(ArrayList<Map<String, Object>> jsonArray)
    {
        if (jsonArray == null) return null;

        List<DeviceStatusEntity> list = new ArrayList<>();
        for (Map<String, Object> obj : jsonArray)
        {
            DeviceStatusEntity entity = DeviceStatusEntity.withObject(obj);

            if (entity != null) {
                list.add(entity);

            }
        }
        return list;
    }

    /**
     * Gson's TypeToken keeps the generic element type so the stored JSON can be read back as
     * List<DeviceStatusEntity>.
     */
    public static Type listType = new TypeToken<List<DeviceStatusEntity>>(){}.getType();
    /**
     * Reads "Device_Status_List" from the "My_Devices" preferences; returns a new empty list when
     * nothing is stored, so callers can add to it.
     */
    public static List<DeviceStatusEntity> loadList(Context context)
    {
        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(context, "My_Devices", Context.MODE_PRIVATE);
        Object list = prefs.getObject("Device_Status_List", listType);
        return list != null ? (List<DeviceStatusEntity>)list : new ArrayList<DeviceStatusEntity>();
    }
    /**
     * Writes under the same preference name and key that loadList reads.
     */
    public static void saveList(Context context, List<DeviceStatusEntity> list)
    {
        DB.saveObject(context, "My_Devices", "Device_Status_List", list);
    }
    /**
     * The per-device copy lives in preferences named by the device id under "Device_Status". When
     * none exists, a blank entity with a null device_id is returned, which analyze treats as a
     * first report.
     */
    public static DeviceStatusEntity load(Context context, String deviceId)
    {
        DeviceStatusEntity entity = (DeviceStatusEntity)DB.getObject(context, deviceId, "Device_Status", DeviceStatusEntity.class);
        return entity != null ? entity : new DeviceStatusEntity();
    }
    /**
     * Replaces only the first list entry whose device_id matches and saves the list. If the device
     * is not in the list, nothing is added and nothing is saved.
     */
    public static void updateDeviceStatusInMyDeviceList(Context context, DeviceStatusEntity deviceStatusEntity)
    {
        List<DeviceStatusEntity> deviceStatusList = loadList(context);
        for (int i = 0; i < deviceStatusList.size(); ++i)
        {
            DeviceStatusEntity existingEntity = deviceStatusList.get(i);
            if (existingEntity.device_id.equals(deviceStatusEntity.device_id))
            {
                deviceStatusList.set(i, deviceStatusEntity);
                saveList(context, deviceStatusList);
                break;
            }
        }
    }
    /**
     * Writes the per-device copy, which becomes the baseline for the next analyze, then refreshes
     * this device's entry in the shared list.
     */
    public void save(Context context)
    {
        DB.saveObject(context, device_id, "Device_Status", this);
        updateDeviceStatusInMyDeviceList(context, this);
    }

    /**
     * For each of seven statuses it compares the new value with the stored copy. On a change, or
     * when nothing was stored, it logs an entry and queues the status name to add if it is now a
     * Popup, or to remove if it was a Popup. Notification events are then built from every status
     * whose display type is Popup, changed or not. Example: humidity goes from WARN to OK, both as
     * Popup; "humidity_status" lands in both lists, removal runs first, so it stays pending.
     */
    public void analyze(Context context)
    {
        ArrayList<String> popupsToAdd = new ArrayList<>();
        ArrayList<String> popupsToRemove = new ArrayList<>();
        boolean hasChanges = false;

        //load previously stored device status
        DeviceStatusEntity oldDeviceStt = load(context, device_id);

        // With no stored copy every status counts as changed, and nothing is queued for removal
        // because the old display types are not consulted.
        boolean isChanged = (oldDeviceStt.device_id == null) || !oldDeviceStt.device_status.equals(device_status);
        if (isChanged)
        {
            if (device_display_type == DisplayType.Popup) {
                popupsToAdd.add("device_status");
            }
            if (oldDeviceStt.device_id != null) {
                if (oldDeviceStt.device_display_type == DisplayType.Popup) {
                    popupsToRemove.add("device_status");
                }
            }
            // Each branch logs through LogEntity.addNew, which writes nothing when
            // device_display_type is None.
            switch (device_status)
            {
                case Ready:
                    LogEntity.addNew(context, device_id, dateTime, device_display_type, StatusEnum.Device_Ready);
                    break;
                case Working:
                    LogEntity.addNew(context, device_id, dateTime, device_display_type, StatusEnum.Device_Working);
                    break;
                case Attention:
                    LogEntity.addNew(context, device_id, dateTime, device_display_type, StatusEnum.Device_Attention);
                    break;
                case WaitForUser:
                    LogEntity.addNew(context, device_id, dateTime, device_display_type, StatusEnum.Device_WaitForUser);
                    break;
                case ReadyQueueLock:
                    LogEntity.addNew(context, device_id, dateTime, device_display_type, StatusEnum.Device_ReadyQueueLocked);
                    break;
                case Disconnected:
                    LogEntity.addNew(context, device_id, dateTime, device_display_type, StatusEnum.Device_Disconnect);
                    break;
            }
            hasChanges = true;
        }

        isChanged = (oldDeviceStt.device_id == null) || !oldDeviceStt.processor_status.equals(processor_status);
        if (isChanged)
        {
            if (processor_display_type == DisplayType.Popup) {
                popupsToAdd.add("processor_status");
            }
            if (oldDeviceStt.device_id != null) {
                if (oldDeviceStt.processor_display_type == DisplayType.Popup) {
                    popupsToRemove.add("processor_status");
                }
            }
            LogEntity.addNew(context, device_id, dateTime, processor_display_type, processor_status == ProcessorStatusType.ProcessorReady ? StatusEnum.Processor_Ready : StatusEnum.Processor_Error);
            hasChanges = true;
        }

        isChanged = (oldDeviceStt.device_id == null) || !oldDeviceStt.lock_unlock_queue_status.equals(lock_unlock_queue_status);
        if (isChanged)
        {
            if (lock_unlock_display_type == DisplayType.Popup) {
                popupsToAdd.add("lock_unlock_queue_status");
            }
            if (oldDeviceStt.device_id != null) {
                if (oldDeviceStt.lock_unlock_display_type == DisplayType.Popup) {
                    popupsToRemove.add("lock_unlock_queue_status");
                }
            }
            LogEntity.addNew(context, device_id, dateTime, lock_unlock_display_type, lock_unlock_queue_status == LockStatusType.Locked ? StatusEnum.Locked : StatusEnum.Unlocked);
            hasChanges = true;
        }

        // Compared with == rather than equals, so a null status on either side does not throw
        // here.
        isChanged = (oldDeviceStt.device_id == null) || !(oldDeviceStt.humidity_status == humidity_status);
        if (isChanged)
        {
            if (humidity_display_type == DisplayType.Popup) {
                popupsToAdd.add("humidity_status");
            }
            if (oldDeviceStt.device_id != null) {
                if (oldDeviceStt.humidity_display_type == DisplayType.Popup) {
                    popupsToRemove.add("humidity_status");
                }
            }
            // NOT_SUPPORTED matches no case, so it logs nothing but still sets hasChanges and
            // queues popups.
            switch (humidity_status)
            {
                case OK:
                    LogEntity.addNew(context, device_id, dateTime, humidity_display_type, StatusEnum.Humidity_0);
                    break;
                case WARN:
                    LogEntity.addNew(context, device_id, dateTime, humidity_display_type, StatusEnum.Humidity_1);
                    break;
                case FAIL:
                    LogEntity.addNew(context, device_id, dateTime, humidity_display_type, StatusEnum.Humidity_2);
                    break;
            }
            hasChanges = true;
        }

        isChanged = (oldDeviceStt.device_id == null) || !(oldDeviceStt.temperature_status == temperature_status);
        if (isChanged)
        {
            if (temperature_display_type == DisplayType.Popup) {
                popupsToAdd.add("temperature_status");
            }
            if (oldDeviceStt.device_id != null) {
                if (oldDeviceStt.temperature_display_type == DisplayType.Popup) {
                    popupsToRemove.add("temperature_status");
                }
            }
            switch (temperature_status)
            {
                case OK:
                    LogEntity.addNew(context, device_id, dateTime, temperature_display_type, StatusEnum.Temperature_0);
                    break;
                case WARN:
                    LogEntity.addNew(context, device_id, dateTime, temperature_display_type, StatusEnum.Temperature_1);
                    break;
                case FAIL:
                    LogEntity.addNew(context, device_id, dateTime, temperature_display_type, StatusEnum.Temperature_2);
                    break;
            }
            hasChanges = true;
        }

        isChanged = (oldDeviceStt.device_id == null) || !(oldDeviceStt.air_pressure_status == air_pressure_status);
        if (isChanged)
        {
            if (air_pressure_display_type == DisplayType.Popup) {
                popupsToAdd.add("air_pressure_status");
            }
            if (oldDeviceStt.device_id != null) {
                if (oldDeviceStt.air_pressure_display_type == DisplayType.Popup) {
                    popupsToRemove.add("air_pressure_status");
                }
            }
            switch (air_pressure_status)
            {
                case OK:
                    LogEntity.addNew(context, device_id, dateTime, air_pressure_display_type, StatusEnum.AirPressure_0);
                    break;
                case WARN:
                    LogEntity.addNew(context, device_id, dateTime, air_pressure_display_type, StatusEnum.AirPressure_1);
                    break;
                case FAIL:
                    LogEntity.addNew(context, device_id, dateTime, air_pressure_display_type, StatusEnum.AirPressure_2);
                    break;
            }
            hasChanges = true;
        }

        // The media status compared here may come from the active cassette, as set in withObject.
        isChanged = (oldDeviceStt.device_id == null) || !(oldDeviceStt.media_counter_status == media_counter_status);
        if (isChanged)
        {
            if (media_counter_display_type == DisplayType.Popup) {
                popupsToAdd.add("media_counter_status");
            }
            if (oldDeviceStt.device_id != null) {
                if (oldDeviceStt.media_counter_display_type == DisplayType.Popup) {
                    popupsToRemove.add("media_counter_status");
                }
            }
            switch (media_counter_status)
            {
                case OK:
                    LogEntity.addNew(context, device_id, dateTime, media_counter_display_type, StatusEnum.Media_0);
                    break;
                case WARN:
                    LogEntity.addNew(context, device_id, dateTime, media_counter_display_type, StatusEnum.Media_1);
                    break;
                case FAIL:
                    LogEntity.addNew(context, device_id, dateTime, media_counter_display_type, StatusEnum.Media_2);
                    break;
            }
            hasChanges = true;
        }

        isChanged = (oldDeviceStt.device_id == null) || !(oldDeviceStt.paper_bin_counter_status == paper_bin_counter_status);
        if (isChanged)
        {
            if (paper_bin_counter_display_type == DisplayType.Popup) {
                popupsToAdd.add("paper_bin_counter_status");
            }
            if (oldDeviceStt.device_id != null) {
                if (oldDeviceStt.paper_bin_counter_display_type == DisplayType.Popup) {
                    popupsToRemove.add("paper_bin_counter_status");
                }
            }
            switch (paper_bin_counter_status)
            {
                case OK:
                    LogEntity.addNew(context, device_id, dateTime, paper_bin_counter_display_type, StatusEnum.PaperBin_0);
                    break;
                case WARN:
                    LogEntity.addNew(context, device_id, dateTime, paper_bin_counter_display_type, StatusEnum.PaperBin_1);
                    break;
                case FAIL:
                    LogEntity.addNew(context, device_id, dateTime, paper_bin_counter_display_type, StatusEnum.PaperBin_2);
                    break;
            }
            hasChanges = true;
        }
        // Used at the end either to cancel this device's notification or to check whether it is
        // still shown.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // True only when at least one status with Popup display changed during this call.
        notificationEntity.hasNewEvents = popupsToAdd.size() > 0;
        // the comparison result is not used
        LogEntity.getLatestUpdateDate(context, device_id).equals(dateTime);
        // The events hold the current state of every Popup-type status, not only the changed ones,
        // so the notification summarises them all.
        if (device_display_type == DisplayType.Popup)
        {
            switch (device_status)
            {
                case Ready:
                    notificationEntity.events.add(StatusEnum.Device_Ready.getText(context));
                    break;
                case Working:
                    notificationEntity.events.add(StatusEnum.Device_Working.getText(context));
                    break;
                case Attention:
                    notificationEntity.events.add(StatusEnum.Device_Attention.getText(context));
                    break;
                case WaitForUser:
                    notificationEntity.events.add(StatusEnum.Device_WaitForUser.getText(context));
                    break;
                case ReadyQueueLock:
                    notificationEntity.events.add(StatusEnum.Device_ReadyQueueLocked.getText(context));
                    break;
                case Disconnected:
                    notificationEntity.events.add(StatusEnum.Device_Disconnect.getText(context));
                    break;
            }
        }
        if (processor_display_type == DisplayType.Popup) {
            notificationEntity.events.add((processor_status == ProcessorStatusType.ProcessorReady ?
                    StatusEnum.Processor_Ready : StatusEnum.Processor_Error).getText(context));
        }
        if (lock_unlock_display_type == DisplayType.Popup) {
            notificationEntity.events.add((lock_unlock_queue_status == LockStatusType.Locked ?
                    StatusEnum.Locked : StatusEnum.Unlocked).getText(context));
        }
        // The same event building for the five StatusType-based statuses, done through the helper.
        addNotificationForStatusType(context, humidity_display_type, humidity_status, StatusEnum.Humidity_0, StatusEnum.Humidity_1, StatusEnum.Humidity_2);
        addNotificationForStatusType(context, temperature_display_type, temperature_status, StatusEnum.Temperature_0, StatusEnum.Temperature_1, StatusEnum.Temperature_2);
        addNotificationForStatusType(context, air_pressure_display_type, air_pressure_status, StatusEnum.AirPressure_0, StatusEnum.AirPressure_1, StatusEnum.AirPressure_2);
        addNotificationForStatusType(context, media_counter_display_type, media_counter_status, StatusEnum.Media_0, StatusEnum.Media_1, StatusEnum.Media_2);
        addNotificationForStatusType(context, paper_bin_counter_display_type, paper_bin_counter_status, StatusEnum.PaperBin_0, StatusEnum.PaperBin_1, StatusEnum.PaperBin_2);

        //mark a reconnected device for update
        if (oldDeviceStt.device_id != null)
        {
            // A switch from Disconnected to any other state adds the id to the comma-separated
            // "devicesToUpdate" preference, without duplicates. Example: "a,b" plus device "c"
            // becomes [a,b,c], then "a,b,c," and after trimming "a,b,c". An empty preference
            // starts an empty list.
            if (oldDeviceStt.device_status == DeviceStatusType.Disconnected && device_status != DeviceStatusType.Disconnected)
            {
                List<String> idList;
                String pref = DB.getPrefValue(context, "devicesToUpdate");
                if (pref.length() == 0) idList = new ArrayList<>();
                else idList = new ArrayList<>(Arrays.asList(pref.split(",")));
                if (!idList.contains(device_id)) {
                    idList.add(device_id);
                    String newPref = "";
                    for (String item : idList) newPref += item + ',';
                    // Drops the trailing comma left by the loop; Math.max keeps the end index at 0
                    // when the string is empty.
                    newPref = newPref.substring(0, Math.max(0, newPref.length() - 1));
                    DB.setPrefValue(context, "devicesToUpdate", newPref);
                }
            }
        }

        //define popup to remove / add
        if (hasChanges)
        {
            // Pending popups are stored per device as a comma-separated string. Removals are
            // applied before additions, so a status in both lists stays. Example:
            // "humidity_status,device_status" with remove [humidity_status] and add
            // [humidity_status, processor_status] becomes
            // "device_status,humidity_status,processor_status".
            List<String> idList;
            String pref = DeviceSettingsEntity.getPopUpsNotReportedForId(context, device_id);

            if (pref.length() == 0) idList = new ArrayList<>();
            else idList = new ArrayList<>(Arrays.asList(pref.split(",")));

            for (String item : popupsToRemove) {
                if (idList.contains(item)) {
                    idList.remove(item);
                }
            }
            for (String item : popupsToAdd) {
                if (!idList.contains(item)) {
                    idList.add(item);
                }
            }
            String newPref = "";
            for (String item : idList) newPref += item + ',';
            newPref = newPref.substring(0, Math.max(0, newPref.length() - 1));
            DeviceSettingsEntity.setPopUpsNotReportedForId(context, device_id, newPref);
        }

        // When the notification entity reports no events, the notification with id
        // device_id.hashCode() is cancelled.
        if (notificationEntity.isEmpty()) //no events
        {
            mNotificationManager.cancel(device_id.hashCode());
        }
        else {
            // Notifies only when a Popup status changed, or a former Popup was cleared while its
            // notification is still shown. The device must also not be muted and the current time
            // must fall inside the allowed window. While MainActivity is visible, the phone
            // vibrates for one second instead.
            if ((popupsToAdd.size() > 0 || (popupsToRemove.size() > 0 && isNotificationShown(mNotificationManager, device_id))) && !DeviceSettingsEntity.getMuteForId(context, device_id) && isInValidTime(context))
            {
                if (!MainActivity.isVisibleToUser) App.sendNotification(context, dateTime, notificationEntity);
                else {
                    //vibrate instead of notifying
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(1000);
                }
            }
        }
    }
    /**
     * Returns true when the time window is disabled. Otherwise it sets today's from and till to
     * the configured hour and minute and checks now strictly between them.
     */
    public static Boolean isInValidTime(Context context)
    {
        PreferencesEntity entity = PreferencesEntity.load(context);
        boolean isTimeEnabled = entity.getTimeEnabled();
        if (isTimeEnabled == false) return true;
        Calendar now = Calendar.getInstance();
        Calendar from   = Calendar.getInstance();
        Calendar till   = Calendar.getInstance();
        // Only hour and minute are set, so seconds and milliseconds stay at the moment getInstance
        // was called.
        from.set(Calendar.HOUR_OF_DAY, entity.fromHour);
        from.set(Calendar.MINUTE, entity.fromMin);
        till.set(Calendar.HOUR_OF_DAY, entity.tillHour);
        till.set(Calendar.MINUTE, entity.tillMin);

        // period spans midnight
        if (entity.fromHour >= entity.tillHour && (entity.fromHour != entity.tillHour || entity.fromMin >= entity.tillMin)) {
            if (now.before(till)) {
                from.add(Calendar.HOUR_OF_DAY, -24);
            } else {
                till.add(Calendar.HOUR_OF_DAY, 24);
            }
        }

        if (now.after(from) && now.before(till)) return true;
        else return false;
    }

    /**
     * Maps OK, WARN and FAIL to the matching log event; any other value, including NOT_SUPPORTED,
     * logs nothing.
     */
    void addLogForStatusType(Context context, String deviceId, String dateTime, DisplayType displayType, StatusType statusType, StatusEnum eventOk, StatusEnum eventWarn, StatusEnum eventFail)
    {
        switch (statusType)
        {
            case OK:
                LogEntity.addNew(context, deviceId, dateTime, displayType, eventOk);
                break;
            case WARN:
                LogEntity.addNew(context, deviceId, dateTime, displayType, eventWarn);
                break;
            case FAIL:
                LogEntity.addNew(context, deviceId, dateTime, displayType, eventFail);
                break;
        }
    }
    /**
     * Appends the text for the current status only when its display type is Popup; NOT_SUPPORTED
     * adds nothing.
     */
    void addNotificationForStatusType(Context context, DisplayType displayType, StatusType statusType, StatusEnum eventOk, StatusEnum eventWarn, StatusEnum eventFail)
    {
        if (displayType == DisplayType.Popup) {
            switch (statusType)
            {
                case OK:
                    notificationEntity.events.add(eventOk.getText(context));
                    break;
                case WARN:
                    notificationEntity.events.add(eventWarn.getText(context));
                    break;
                case FAIL:
                    notificationEntity.events.add(eventFail.getText(context));
                    break;
            }
        }
    }


    /**
     * From API level M, it scans the active notifications for the id device_id.hashCode(). Below
     * that level active notifications cannot be queried and it returns true, so a cleared popup
     * alone can trigger a notification there.
     */
    private boolean isNotificationShown(NotificationManager manager, String deviceID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
            for (StatusBarNotification notification : activeNotifications) {
                int id = notification.getId();
                if (id == deviceID.hashCode()) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

}
