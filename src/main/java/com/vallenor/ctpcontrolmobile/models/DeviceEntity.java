/*
 * Builds device identity records (id, nickname, model, automation type) from parsed JSON maps.
 * withObject handles one map at a time; createListFromJsonArray handles a whole raw list and keeps
 * the input order.
 */
package com.vallenor.ctpcontrolmobile.models;

import com.vallenor.ctpcontrolmobile.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
device_id: "device216",
device_nickname: "M1000"
model: “Kodak Prinergy”
automation_type: "AddOn",
*/


public class DeviceEntity {
    public  String device_id;
    public  String device_nickname;
    public  String model;
    public  String automation_type;

    /**
     * A helper failure is printed and swallowed, and the device is returned with the field that
     * failed and every later field left null.
     */
    public static DeviceEntity withObject(Map<String, Object> jsonObject) {
        DeviceEntity device = new DeviceEntity();
        try {
            device.device_id = App.getJsonString(jsonObject, "device_id", null);
            device.device_nickname = App.getJsonString(jsonObject, "device_nickname", null);
            device.model = App.getJsonString(jsonObject, "model", null);
            device.automation_type = App.getJsonString(jsonObject, "automation_type", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * A null list returns null rather than an empty list. Every element must be a Map<String,
     * Object>, or the unchecked cast fails while iterating.
     */
    public static List<DeviceEntity> createListFromJsonArray(ArrayList list) {
        if (list == null) return null;
        List<DeviceEntity> devices = new ArrayList<>();
        for (Map<String, Object> jsonDevice : (ArrayList<Map<String, Object>>) list) {
            DeviceEntity device = withObject(jsonDevice);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }
}
