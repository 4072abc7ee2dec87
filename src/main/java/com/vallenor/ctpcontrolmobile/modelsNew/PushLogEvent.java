/*
 * Records one push notification's lifecycle in memory: when the push arrived, when its content
 * arrived, its id and the CTPStatusDetail it carried. An event is pending while its content date
 * is null, and isContentReceived turns true once setDatePushContentReceived stores a non-null
 * date. The static listType lets Gson read and write a whole List<PushLogEvent> at once.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Local class to store movement of PushNotifications
 */
public class PushLogEvent {

    /**
     * It is built from an anonymous TypeToken subclass, so the generic List<PushLogEvent> type
     * survives erasure for Gson calls.
     */
    public static Type listType = new TypeToken<List<PushLogEvent>>(){}.getType();

    private Date datePushReceived;
    private Date datePushContentReceived;
    private String pushId;
    private CTPStatusDetail ctpStatusDetail;

    /**
     * Stamps the current time as the receive date and leaves the event pending with an empty id.
     */
    public PushLogEvent() {
        datePushReceived = Calendar.getInstance().getTime();
        datePushContentReceived = null;
        pushId = "";
        ctpStatusDetail = null;
    }

    public PushLogEvent(String pushId) {
        this.datePushReceived = Calendar.getInstance().getTime();
        this.datePushContentReceived = null;
        this.pushId = pushId;
        ctpStatusDetail = null;
    }

    /**
     * Stores all four values as given; passing a null content date creates a pending event.
     */
    public PushLogEvent(Date datePushReceived, Date datePushContentReceived, String pushId, CTPStatusDetail ctpStatusDetail) {
        this.datePushReceived = datePushReceived;
        this.datePushContentReceived = datePushContentReceived;
        this.pushId = pushId;
        this.ctpStatusDetail = ctpStatusDetail;
    }

    public Date getDatePushReceived() {
        return datePushReceived;
    }

    public void setDatePushReceived(Date datePushReceived) {
        this.datePushReceived = datePushReceived;
    }

    public Date getDatePushContentReceived() {
        return datePushContentReceived;
    }

    public void setDatePushContentReceived(Date datePushContentReceived) {
        this.datePushContentReceived = datePushContentReceived;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public CTPStatusDetail getCtpStatusDetail() {
        return ctpStatusDetail;
    }

    public void setCtpStatusDetail(CTPStatusDetail ctpStatusDetail) {
        this.ctpStatusDetail = ctpStatusDetail;
    }

    public boolean isContentReceived() {
        return datePushContentReceived != null;
    }

    @Override
    public String toString() {
        return "PushLogEvent{" +
                "datePushReceived=" + datePushReceived +
                ", datePushContentReceived=" + datePushContentReceived +
                ", pushId='" + pushId + '\'' +
                ", ctpStatusDetail=" + ctpStatusDetail +
                '}';
    }

    /**
     * Same as toString but shows only the CTP serial number instead of the whole status detail.
     */
    public String shortToString() {
        return "PushLogEvent{" +
                "datePushReceived=" + datePushReceived +
                ", datePushContentReceived=" + datePushContentReceived +
                ", pushId='" + pushId + '\'' +
                ", Ctp sn = " + getCtpSerialNumber() +
                '}';
    }

    public String getCtpSerialNumber() {
        // Returns an empty string when no status detail is attached yet, so shortToString never
        // calls into a null detail.
        return  ctpStatusDetail != null ? ctpStatusDetail.getSerialNumber() : "";
    }
}
