/*
 * Holds which features a device reports, filled from a JSON map and stored per device. withObject
 * reads the device id, load type and cassette count, plus feature flags that each default to false
 * when absent. load and save go through DB using the device id and the "Device_Capability" key.
 * Both must use the same key and id for a saved record to be found again.
 */
package com.vallenor.ctpcontrolmobile.models;

import android.content.Context;

import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.DB;

import java.util.Map;

/*
device_id: "device216",
load_automation_type: “AutomaticLoad”,
cassettes_amount: 2,
processor_supported: true,
humidity_supported: true,
temperature_supported: true,
media_counter_supported: false,
paper_disposal_counter_supported: true,
running_queue_supported: false,
waiting_queue_supported: true,
hold_queue_supported: false,
succeeded_queue_supported: true,
failed_queue_supported: false,
progress_indicator_supported: true,
button_lock_unlock_queue_supported: false
*/

public class DeviceCapabilityEntity {
    public String device_id;
    public String load_automation_type;
    public int cassettes_amount;
    public boolean processor_supported;
    public boolean humidity_supported;
    public boolean temperature_supported;
    public boolean air_pressure_supported;
    public boolean media_counter_supported;
    public boolean paper_disposal_counter_supported;
    public boolean running_queue_supported;
    public boolean waiting_queue_supported;
    public boolean hold_queue_supported;
    public boolean succeeded_queue_supported;
    public boolean failed_queue_supported;
    public boolean progress_indicator_supported;
    public boolean button_lock_unlock_queue_supported;

    /**
     * Parsing stops at the first helper that throws, and the exception is printed. The object is
     * still returned, with the failed field and all later ones at their Java defaults. A failure
     * therefore reads as every remaining feature being unsupported.
     */
    public static DeviceCapabilityEntity withObject(Map<String, Object> jsonObject) {
        DeviceCapabilityEntity capability = new DeviceCapabilityEntity();
        try {
            capability.device_id = App.getJsonString(jsonObject, "device_id", null);
            capability.load_automation_type = App.getJsonString(jsonObject, "load_automation_type", null);
            capability.cassettes_amount = App.getJsonInteger(jsonObject, "cassettes_amount", 0);
            capability.processor_supported = App.getJsonBoolean(jsonObject, "processor_supported", false);
            capability.humidity_supported = App.getJsonBoolean(jsonObject, "humidity_supported", false);
            capability.temperature_supported = App.getJsonBoolean(jsonObject, "temperature_supported", false);
            capability.air_pressure_supported = App.getJsonBoolean(jsonObject, "air_pressure_supported", false);
            capability.media_counter_supported = App.getJsonBoolean(jsonObject, "media_counter_supported", false);
            capability.paper_disposal_counter_supported = App.getJsonBoolean(jsonObject, "paper_disposal_counter_supported", false);
            capability.running_queue_supported = App.getJsonBoolean(jsonObject, "running_queue_supported", false);
            capability.waiting_queue_supported = App.getJsonBoolean(jsonObject, "waiting_queue_supported", false);
            capability.hold_queue_supported = App.getJsonBoolean(jsonObject, "hold_queue_supported", false);
            capability.succeeded_queue_supported = App.getJsonBoolean(jsonObject, "succeeded_queue_supported", false);
            capability.failed_queue_supported = App.getJsonBoolean(jsonObject, "failed_queue_supported", false);
            capability.progress_indicator_supported = App.getJsonBoolean(jsonObject, "progress_indicator_supported", false);
            capability.button_lock_unlock_queue_supported = App.getJsonBoolean(jsonObject, "button_lock_unlock_queue_supported", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return capability;
    }

    /**
     * Never returns null. With nothing stored, it returns a fresh object whose flags are all
     * false, whose count is 0 and whose device_id is null. The cast relies on DB returning an
     * instance of the class passed in.
     */
    public static DeviceCapabilityEntity load(Context context, String deviceID) {
        DeviceCapabilityEntity capability = (DeviceCapabilityEntity)DB.getObject(context, deviceID, "Device_Capability", DeviceCapabilityEntity.class);
        
        if (capability == null) {
            capability = new DeviceCapabilityEntity();
        }
        
        return capability;
    }
    
    /**
     * The record is keyed by device_id, so the id must be set before saving. An object from load's
     * fallback branch has no id until one is assigned.
     */
    public void save(Context context) {
        DB.saveObject(context, this.device_id, "Device_Capability", this);
    }
}
