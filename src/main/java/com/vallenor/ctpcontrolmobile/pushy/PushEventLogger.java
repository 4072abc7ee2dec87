/*
 * Keeps a stored history of push log events, newest first and capped at 80 entries, and can dump
 * that history to logcat. Callers hand events to savePushLogEvent, which puts them in a static
 * queue. performSaveLog drains that queue one event at a time: each pass reads the stored list,
 * prepends the event, trims the list and writes it back under the "pushLogList"/"logList" key pair
 * that getSavedLogs reads. The three print methods only read the stored list and log it in full,
 * in short form, or grouped by CTP serial number.
 */
package com.vallenor.ctpcontrolmobile.pushy;

import android.content.Context;
import android.util.Log;

import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.modelsNew.PushLogEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PushEventLogger {

    private static final String TAG = "PushEventLogger";
    /**
     * Events not yet written; the head is the event that performSaveLog is persisting.
     */
    private static List<PushLogEvent> pushLogEventsQueue = new ArrayList<>();

    public static void savePushLogEvent(Context context, PushLogEvent pushLogEvent){
        Log.w(TAG, "PushId " + pushLogEvent.getPushId() + " for saving");
        pushLogEventsQueue.add(pushLogEvent);
        // A size of 1 means the queue was empty before this add, so no drain is running and this
        // call starts one; otherwise the running drain picks the event up.
        if(pushLogEventsQueue.size() < 2) {
            performSaveLog(context);
        }
    }

    private static void performSaveLog(Context context) {
        List<PushLogEvent> pushLogEvents = getSavedLogs(context);

        // getSavedLogs may return null when nothing is stored, so a new list is used before the
        // prepend.
        if(pushLogEvents == null || pushLogEvents.isEmpty())
        {
            pushLogEvents = new ArrayList<>();
        }

        pushLogEvents.add(0, pushLogEventsQueue.get(0));

        // Only one entry is dropped per call, which holds the list at 80 as long as it never
        // starts above 80: 80 stored plus the new head gives 81, and the oldest tail entry goes.
        if(pushLogEvents.size() > 80)
        {
            pushLogEvents.remove(pushLogEvents.size() - 1);
        }

        DB.saveObject(context, "pushLogList", "logList", pushLogEvents);
        // The head leaves the queue only after the write, so savePushLogEvent sees a non-empty
        // queue during the save and does not start a second drain.
        pushLogEventsQueue.remove(0);

        // Recurses once per remaining queued event, rereading the stored list each time.
        if(pushLogEventsQueue.isEmpty() == false){
            performSaveLog(context);
        }
    }

    public static void printLongPushLogEvents(Context context) {
        List<PushLogEvent> pushLogEvents = getSavedLogs(context);

        if(pushLogEvents != null && !pushLogEvents.isEmpty()) {
            Log.e(TAG, "------------------------------------------------");
            Log.e(TAG, "-------------------push events------------------");
            Log.e(TAG, "------------------------------------------------");

            for (PushLogEvent pushLogEvent : pushLogEvents) {
                Log.e(TAG, pushLogEvent.toString());
            }

            Log.e(TAG, "------------------------------------------------");
            Log.e(TAG, "------------------End push events----------------");
            Log.e(TAG, "------------------------------------------------");
        }else {
            Log.d(TAG, "-------------------------------------");
            Log.d(TAG, "No push logs");
            Log.d(TAG, "-------------------------------------");
        }
    }

    public static void printShortSortByCtpPushLogEvents(Context context) {
        List<PushLogEvent> pushLogEvents = getSavedLogs(context);

        if(pushLogEvents != null && !pushLogEvents.isEmpty()) {
            // Sorts the loaded list in memory only; nothing is written back, so the stored
            // newest-first order is unchanged.
            Collections.sort(pushLogEvents, new Comparator<PushLogEvent>() {
                @Override
                public int compare(PushLogEvent o1, PushLogEvent o2) {
                    return o1.getCtpSerialNumber().compareToIgnoreCase(o2.getCtpSerialNumber());
                }
            });
            
            Log.e(TAG, "------------------------------------------------");
            Log.e(TAG, "-------------------push events------------------");
            Log.e(TAG, "------------------------------------------------");

            String ctpSerialNumber = "";
            for (PushLogEvent pushLogEvent : pushLogEvents) {
                // The previous serial starts empty, so the first group gets no header; after that,
                // a header naming the new serial is logged whenever the current serial does not
                // match the previous one under String.matches.
                if(!ctpSerialNumber.isEmpty() && !pushLogEvent.getCtpSerialNumber().matches(ctpSerialNumber)){
                    Log.e(TAG, "------------ CTP SN: "+pushLogEvent.getCtpSerialNumber()+" ------------");
                }

                Log.d(TAG, pushLogEvent.shortToString());

                ctpSerialNumber = pushLogEvent.getCtpSerialNumber();
            }

            Log.e(TAG, "------------------------------------------------");
            Log.e(TAG, "------------------End push events----------------");
            Log.e(TAG, "------------------------------------------------");
        }else {
            Log.e(TAG, "-------------------------------------");
            Log.e(TAG, "No push logs");
            Log.e(TAG, "-------------------------------------");
        }
    }

    public static void printShortPushLogEvents(Context context) {
        List<PushLogEvent> pushLogEvents = getSavedLogs(context);

        if(pushLogEvents != null && !pushLogEvents.isEmpty()) {
            Log.e(TAG, "------------------------------------------------");
            Log.e(TAG, "-------------------push events------------------");
            Log.e(TAG, "------------------------------------------------");

            for (PushLogEvent pushLogEvent : pushLogEvents) {
                Log.d(TAG, pushLogEvent.shortToString());
            }

            Log.e(TAG, "------------------------------------------------");
            Log.e(TAG, "------------------End push events----------------");
            Log.e(TAG, "------------------------------------------------");
        }else {
            Log.e(TAG, "-------------------------------------");
            Log.e(TAG, "No push logs");
            Log.e(TAG, "-------------------------------------");
        }
    }

    /**
     * Unchecked cast of whatever DB.getObject returns for the key pair, deserialised with
     * PushLogEvent.listType; callers treat null as no history.
     */
    public static List<PushLogEvent> getSavedLogs(Context context) {
        return (List<PushLogEvent>)DB.getObject(context, "pushLogList", "logList", PushLogEvent.listType);
    }
}
