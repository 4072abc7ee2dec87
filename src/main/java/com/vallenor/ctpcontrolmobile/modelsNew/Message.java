/*
 * Gson model for a notification: the "date" key fills dateTime as raw text, and the "message" key
 * maps to a StatusEnum constant.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;
import com.vallenor.ctpcontrolmobile.models.StatusEnum;

/**
 * Notification message with its date
 */
public class Message {

    @SerializedName("date")
    private String dateTime ="";

    @SerializedName("message")
    private StatusEnum message = null;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public StatusEnum getMessage() {
        return message;
    }

    public void setMessage(StatusEnum message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Message{" +
                "dateTime='" + dateTime + '\'' +
                ", message=" + message +
                '}';
    }
}
