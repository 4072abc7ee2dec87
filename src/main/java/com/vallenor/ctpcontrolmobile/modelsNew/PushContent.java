/*
 * Gson model for a push payload holding a CTPStatusDetail under "report" and an id under
 * "local_push_id"; with no setters, both are null when the keys are absent.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

/**
 * Push Content
 */
public class PushContent {

    @SerializedName("report")
    CTPStatusDetail report;

    @SerializedName("local_push_id")
    String localPushId;

    public CTPStatusDetail getReport() {
        return report;
    }

    public String getLocalPushId() {
        return localPushId;
    }
}
