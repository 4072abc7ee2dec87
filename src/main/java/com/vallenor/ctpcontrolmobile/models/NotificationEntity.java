/*
 * Holds the notification event texts collected for one device, and derives an int id from the
 * device id's hash.
 */
package com.vallenor.ctpcontrolmobile.models;

import java.util.ArrayList;

public class NotificationEntity {
  public boolean hasNewEvents;
    public String deviceId;
    public ArrayList<String> events;

    /**
     * Starts with an empty event list, so isEmpty is true until events are added; hasNewEvents
     * keeps the default false.
     */
    public NotificationEntity(String _deviceId) {
        deviceId = _deviceId;
        events = new ArrayList<>();
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    public int getId() {
        return deviceId.hashCode();
    }
}
