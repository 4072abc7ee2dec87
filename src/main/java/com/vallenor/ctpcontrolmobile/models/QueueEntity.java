/*
 * Builds queue entry models from JSON that is already parsed into maps and lists.
 * createListFromJsonArray walks an array and passes each element to withObject. withObject reads
 * each field through App's typed getters, with fallback defaults.
 */
package com.vallenor.ctpcontrolmobile.models;

import com.vallenor.ctpcontrolmobile.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueueEntity {
    public int queue_entry_id;
    public String job_name;
    public int percent_completed;
    public String media_name;
    public String sep_name;
    public String start_time;
    public String end_time;
    public String status;

    /**
     * Fields are read in order inside one try; if a read throws, the trace is printed and the
     * fields already set are kept, while the rest stay 0 or null.
     */
    public static QueueEntity withObject(Map<String, Object> object) {
        QueueEntity result = new QueueEntity();

        try {
            result.queue_entry_id = App.getJsonInteger(object, "queue_entry_id", 0);
            result.job_name = App.getJsonString(object, "job_name", null);
            result.percent_completed = App.getJsonInteger(object, "percent_completed", 0);
            result.media_name = App.getJsonString(object, "media_name", null);
            result.sep_name = App.getJsonString(object, "sep_name", null);
            result.start_time = App.getJsonString(object, "start_time", null);
            result.end_time = App.getJsonString(object, "end_time", null);
            // status goes through the lowercase getter, so comparisons can use lowercase values.
            result.status = App.getJsonStringLowCase(object, "status", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static List<QueueEntity> createListFromJsonArray(ArrayList objects) {
        // A null input returns null, not an empty list; an empty input returns an empty list.
        if (objects == null) {
            return null;
        }

        List<QueueEntity> results = new ArrayList<>();
        for (Object o : objects) {
            // Each element must be a Map, or the cast throws ClassCastException, which this loop
            // does not catch.
            QueueEntity entity = QueueEntity.withObject((Map<String, Object>) o);
            if (entity != null) {
                results.add(entity);
            }
        }
        return results;
    }
}
