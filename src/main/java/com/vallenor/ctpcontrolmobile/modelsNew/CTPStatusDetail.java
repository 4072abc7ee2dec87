/*
 * Holds one printer status snapshot that Gson fills from JSON keys. It compares that snapshot with
 * the last one stored for the same serial number, and the result drives logging, dashboard
 * animation, popup bookkeeping and notifications. Many status items are kept as raw Integer codes
 * and exposed as StatusType through StatusType.getStatusType, while the display-type fields decide
 * whether an item counts as a popup. analyze must run before save for the same snapshot: it reads
 * the previous snapshot through load, and save overwrites that stored copy, so saving first would
 * make every comparison see no change. analyze returns a DashboardAnimation, writes LogEntity
 * entries, updates the unreported-popup list in DeviceSettingsEntity, and may schedule a
 * notification or a vibration through NotificationsScheduleHelper.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.framework.base.BaseFragment;
import com.framework.base.BaseFragmentActivity;
import com.framework.helpers.NotificationsScheduleHelper;
import com.framework.helpers.Utils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.fragments.DashboardFragment;
import com.vallenor.ctpcontrolmobile.fragments.MyDevicesFragment;
import com.vallenor.ctpcontrolmobile.fragments.QueueListsFragment;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.models.DeviceStatusEntity;
import com.vallenor.ctpcontrolmobile.models.LogEntity;
import com.vallenor.ctpcontrolmobile.models.NotificationEntity;
import com.vallenor.ctpcontrolmobile.models.StatusEnum;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A mutable data holder in which each field except TAG and listType belongs to one snapshot.
 * analyze also stores its notification result in notificationEntity, and the scheduled task reads
 * it later.
 */
public class CTPStatusDetail {

    private static final String TAG = "CTPStatusDetail";

    /**
     * Timestamp string from the "date" key. It is passed unchanged as the time of each log entry
     * and of the system notification, and plays no part in equals or hashCode.
     */
    @SerializedName("date")
    public String dateTime;

    /**
     * Defaults to empty so that a snapshot that was never stored is seen by analyze as having no
     * previous state. It is also the key save stores under, and its hashCode is the notification
     * id that isNotificationShown looks for.
     */
    @SerializedName("serial_number")
    private String serialNumber = "";

    /**
     * A fallback from load reports this default of Disconnect. The reconnection check in analyze
     * skips such fallbacks because their serial number is empty.
     */
    @SerializedName("ctp_status")
    private CtpStatusEnum ctpStatus = CtpStatusEnum.Disconnect;

    /**
     * Of the display values, only Popup has an effect in this class: it adds the item's key to the
     * popup lists and its text to the notification events. Every value, Popup or not, is passed on
     * to LogEntity.
     */
    @SerializedName("ctp_display_type")
    private DisplayType ctpDisplayType  = null;

    @SerializedName("ctp_configuration")
    private String ctpConfiguration = null;


    @SerializedName("ctp_info")
    private String ctpInfo = null;

    @SerializedName("processor_status")
    private ProcessorStatusEnum processorStatus = ProcessorStatusEnum.NotSupported;

    @SerializedName("processor_display_type")
    private DisplayType processorDisplayType = null;

    /**
     * Status codes are stored as raw Integer values and converted on each getter call. The default
     * is the code of NOT_SUPPORTED, and because Gson keeps field initializers for keys that are
     * absent, a missing key leaves that code in place.
     */
    @SerializedName("humidity_status")
    private Integer humidityStatus = StatusType.NOT_SUPPORTED.getValue();

    @SerializedName("humidity_value")
    private Integer humidityValue = null;

    @SerializedName("humidity_display_type")
    private DisplayType humidityDisplayType = null;

    /**
     * analyze does not read this field; it takes the media counter status from the active CTPMedia
     * instead. The field is also left out of equals, hashCode and toString.
     */
    @SerializedName("media_counter_status")
    private Integer mediaCounterStatus = StatusType.NOT_SUPPORTED.getValue();

    @SerializedName("temperature_status")
    private Integer temperatureStatus = StatusType.NOT_SUPPORTED.getValue();

    @SerializedName("temperature_value")
    private Integer temperatureValue = null;

    @SerializedName("temperature_display_type")
    private DisplayType temperatureDisplayType = null;

    @SerializedName("air_pressure_status")
    private Integer airPressureStatus = StatusType.NOT_SUPPORTED.getValue();

    @SerializedName("air_pressure_value")
    private String airPressureValue = null;

    @SerializedName("air_pressure_display_type")
    private DisplayType airPressureDisplayType = null;

    @SerializedName("paper_disposal_counter")
    private Integer paperDisposalCounter = null;

    @SerializedName("paper_bin_counter_display_type")
    private DisplayType paperBinCounterDisplayType = null;

    /**
     * Unlike the other status codes this defaults to null. Until JSON supplies it,
     * getPaperBinCounterStatus passes null to StatusType.getStatusType.
     */
    @SerializedName("paper_bin_counter_status")
    private Integer paperBinCounterStatus = null;

    @SerializedName("paper_bin_amount")
    private Integer paperBinAmount = null;


    @SerializedName("media_counter_display_type")
    private DisplayType mediaCounterDisplayType = null;

    /**
     * Stays null when the key is absent. analyze treats null as no reading and reacts only when a
     * non-null value appears or changes.
     */
    @SerializedName("lock_unlock_queue_status")
    private LockUnlockQueueStatusEnum lockUnlockQueueStatus = null;

    @SerializedName("lock_unlock_display_type")
    private DisplayType lockUnlockDisplayType = null;

    /**
     * The queue counts are carried for display and equality only; analyze does not read them.
     */
    @SerializedName("job_running_queue_count")
    private Integer jobRunningQueueCount = null;

    @SerializedName("job_waiting_queue_count")
    private Integer jobWaitingQueueCount = null;

    @SerializedName("job_hold_queue_count")
    private Integer jobHoldQueueCount = null;

    @SerializedName("job_succeeded_queue_count")
    private Integer jobSucceededQueueCount = null;

    @SerializedName("job_failed_queue_count")
    private Integer jobFailedQueueCount = null;

    /**
     * The range bounds are stored and compared by equals, but analyze makes no decision from them.
     */
    @SerializedName("temperature_range_min")
    private Float temperatureRangeMin = null;

    @SerializedName("temperature_range_max")
    private Float temperatureRangeMax = null;

    @SerializedName("humidiy_range_min")
    private Float humidityRangeMin = null;

    @SerializedName("humidity_range_max")
    private Float humidityRangeMax = null;

    @SerializedName("air_pressure_range_min")
    private Float airPressureRangeMin = null;

    /**
     * A primitive float, unlike the other range bounds, so it defaults to 0 and cannot hold null.
     * equals compares it with != and hashCode leaves it out.
     */
    @SerializedName("air_pressure_range_max")
    private float airPressureRangeMax;

    @SerializedName("recovery_id")
    private Integer recoveryId = null;

    @SerializedName("recovery_description")
    private String recoveryDescription = null;

    /**
     * Media entries from which getActiveMedia picks the one whose counter status and display type
     * analyze uses. It is null when the key is absent.
     */
    @SerializedName("medias")
    private List<CTPMedia> medias = null;

    /**
     * Each analyze call creates this afresh for the snapshot's serial number and fills it with the
     * text of every Popup item. The scheduled task reads it when it runs, through
     * sendNotificationOrVibrate.
     */
    public NotificationEntity notificationEntity;

    private LockUnlockQueueStatusEnum lastLockUnlockQueueStatus = null;

    public LockUnlockQueueStatusEnum getLastLockUnlockQueueStatus(){
        return lastLockUnlockQueueStatus;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public CtpStatusEnum getCtpStatus() {
        return ctpStatus;
    }

    public void setCtpStatus(CtpStatusEnum ctpStatus) {
        this.ctpStatus = ctpStatus;
    }

    public DisplayType getPaperBinCounterDisplayType() {
        return paperBinCounterDisplayType;
    }

    public void setPaperBinCounterDisplayType(DisplayType paperBinCounterDisplayType) {
        this.paperBinCounterDisplayType = paperBinCounterDisplayType;
    }

    public DisplayType getCtpDisplayType() {
        return ctpDisplayType;
    }

    public void setCtpDisplayType(DisplayType ctpDisplayType) {
        this.ctpDisplayType = ctpDisplayType;
    }

    public DisplayType getMediaCounterDisplayType() {
        return mediaCounterDisplayType;
    }

    public void setMediaCounterDisplayType(DisplayType mediaCounterDisplayType) {
        this.mediaCounterDisplayType = mediaCounterDisplayType;
    }

    public String getCtpConfiguration() {
        return ctpConfiguration;
    }

    public void setCtpConfiguration(String ctpConfiguration) {
        this.ctpConfiguration = ctpConfiguration;
    }

    public String getCtpInfo() {
        return ctpInfo;
    }

    public void setCtpInfo(String ctpInfo) {
        this.ctpInfo = ctpInfo;
    }

    public ProcessorStatusEnum getProcessorStatus() {
        return processorStatus;
    }

    public void setProcessorStatus(ProcessorStatusEnum processorStatus) {
        this.processorStatus = processorStatus;
    }

    public DisplayType getProcessorDisplayType() {
        return processorDisplayType;
    }

    public void setProcessorDisplayType(DisplayType processorDisplayType) {
        this.processorDisplayType = processorDisplayType;
    }

    /**
     * Converts the stored code on every call rather than caching a StatusType.
     */
    public StatusType getHumidityStatus() {
        return StatusType.getStatusType(humidityStatus);
    }

    /**
     * The status setters store the enum's code through getValue, so a null argument throws
     * NullPointerException.
     */
    public void setHumidityStatus(StatusType humidityStatus) {
        this.humidityStatus = humidityStatus.getValue();
    }

    public Integer getHumidityValue() {
        return humidityValue;
    }

    public void setHumidityValue(Integer humidityValue) {
        this.humidityValue = humidityValue;
    }

    public DisplayType getHumidityDisplayType() {
        return humidityDisplayType;
    }

    public void setHumidityDisplayType(DisplayType humidityDisplayType) {
        this.humidityDisplayType = humidityDisplayType;
    }

    public StatusType getTemperatureStatus() {
        return StatusType.getStatusType(temperatureStatus);

    }

    public void setTemperatureStatus(StatusType temperatureStatus) {
        this.temperatureStatus = temperatureStatus.getValue();
    }

    public StatusType getMediaCounterStatus() {
        return StatusType.getStatusType(mediaCounterStatus);
    }

    public void setMediaCounterStatus(StatusType mediaCounterStatus) {
        this.mediaCounterStatus = mediaCounterStatus.getValue();
    }

    public Integer getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(Integer temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public DisplayType getTemperatureDisplayType() {
        return temperatureDisplayType;
    }

    public void setTemperatureDisplayType(DisplayType temperatureDisplayType) {
        this.temperatureDisplayType = temperatureDisplayType;
    }

    public StatusType getAirPressureStatus() {
        return StatusType.getStatusType(airPressureStatus);
    }

    public void setAirPressureStatus(StatusType airPressureStatus) {
        this.airPressureStatus = airPressureStatus.getValue();
    }

    public String getAirPressureValue() {
        return airPressureValue;
    }

    public void setAirPressureValue(String airPressureValue) {
        this.airPressureValue = airPressureValue;
    }

    public DisplayType getAirPressureDisplayType() {
        return airPressureDisplayType;
    }

    public void setAirPressureDisplayType(DisplayType airPressureDisplayType) {
        this.airPressureDisplayType = airPressureDisplayType;
    }

    public LockUnlockQueueStatusEnum getLockUnlockQueueStatus() {
        return lockUnlockQueueStatus;
    }

    public void setLockUnlockQueueStatus(LockUnlockQueueStatusEnum lockUnlockQueueStatus) {
        this.lockUnlockQueueStatus = lockUnlockQueueStatus;
    }

    public DisplayType getLockUnlockDisplayType() {
        return lockUnlockDisplayType;
    }

    public void setLockUnlockDisplayType(DisplayType lockUnlockDisplayType) {
        this.lockUnlockDisplayType = lockUnlockDisplayType;
    }

    public StatusType getPaperBinCounterStatus() {
        return StatusType.getStatusType(paperBinCounterStatus);
    }

    public void setPaperBinCounterStatus(StatusType paperBinCounterStatus) {
        this.paperBinCounterStatus = paperBinCounterStatus.getValue();
    }

    public Integer getPaperBinAmount() {
        return paperBinAmount;
    }

    public void setPaperBinAmount(Integer paperBinAmount) {
        this.paperBinAmount = paperBinAmount;
    }

    public Integer getJobRunningQueueCount() {
        return jobRunningQueueCount;
    }

    public void setJobRunningQueueCount(Integer jobRunningQueueCount) {
        this.jobRunningQueueCount = jobRunningQueueCount;
    }

    public Integer getJobWaitingQueueCount() {
        return jobWaitingQueueCount;
    }

    public void setJobWaitingQueueCount(Integer jobWaitingQueueCount) {
        this.jobWaitingQueueCount = jobWaitingQueueCount;
    }

    public Integer getJobHoldQueueCount() {
        return jobHoldQueueCount;
    }

    public void setJobHoldQueueCount(Integer jobHoldQueueCount) {
        this.jobHoldQueueCount = jobHoldQueueCount;
    }

    public Integer getJobSucceededQueueCount() {
        return jobSucceededQueueCount;
    }

    public void setJobSucceededQueueCount(Integer jobSucceededQueueCount) {
        this.jobSucceededQueueCount = jobSucceededQueueCount;
    }

    public Integer getJobFailedQueueCount() {
        return jobFailedQueueCount;
    }

    public void setJobFailedQueueCount(Integer jobFailedQueueCount) {
        this.jobFailedQueueCount = jobFailedQueueCount;
    }

    public Integer getPaperDisposalCounter() {
        return paperDisposalCounter;
    }

    public void setPaperDisposalCounter(Integer paperDisposalCounter) {
        this.paperDisposalCounter = paperDisposalCounter;
    }

    public Float getTemperatureRangeMin() {
        return temperatureRangeMin;
    }

    public void setTemperatureRangeMin(Float temperatureRangeMin) {
        this.temperatureRangeMin = temperatureRangeMin;
    }

    public Float getTemperatureRangeMax() {
        return temperatureRangeMax;
    }

    public void setTemperatureRangeMax(Float temperatureRangeMax) {
        this.temperatureRangeMax = temperatureRangeMax;
    }

    public Float getHumidityRangeMin() {
        return humidityRangeMin;
    }

    public void setHumidityRangeMin(Float humidityRangeMin) {
        this.humidityRangeMin = humidityRangeMin;
    }

    public Float getHumidityRangeMax() {
        return humidityRangeMax;
    }

    public void setHumidityRangeMax(Float humidityRangeMax) {
        this.humidityRangeMax = humidityRangeMax;
    }

    public Float getAirPressureRangeMin() {
        return airPressureRangeMin;
    }

    public void setAirPressureRangeMin(Float airPressureRangeMin) {
        this.airPressureRangeMin = airPressureRangeMin;
    }

    /**
     * The primitive field is autoboxed on return, so this never returns null.
     */
    public Float getAirPressureRangeMax() {
        return airPressureRangeMax;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setAirPressureRangeMax(Float airPressureRangeMax) {
        this.airPressureRangeMax = airPressureRangeMax;
    }

    public Integer getRecoveryId() {
        return recoveryId;
    }

    public void setRecoveryId(Integer recoveryId) {
        this.recoveryId = recoveryId;
    }

    public String getRecoveryDescription() {
        return recoveryDescription;
    }

    public void setRecoveryDescription(String recoveryDescription) {
        this.recoveryDescription = recoveryDescription;
    }

    public List<CTPMedia> getMedias() {
        return medias;
    }

    public void setMedias(List<CTPMedia> medias) {
        this.medias = medias;
    }

    /**
     * Compares every JSON-backed field except dateTime, mediaCounterStatus,
     * mediaCounterDisplayType and paperBinCounterDisplayType, so two snapshots that differ only in
     * those fields count as equal. Enums are compared by identity and the wrapper and String
     * fields with a null-aware equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // CTPStatusDetail.
        if (o == null || getClass() != o.getClass()) return false;

        CTPStatusDetail that = (CTPStatusDetail) o;

        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
            return false;
        if (ctpStatus != that.ctpStatus) return false;
        if (ctpDisplayType != that.ctpDisplayType) return false;
        if (ctpConfiguration != null ? !ctpConfiguration.equals(that.ctpConfiguration) : that.ctpConfiguration != null)
            return false;
        if (ctpInfo != null ? !ctpInfo.equals(that.ctpInfo) : that.ctpInfo != null) return false;
        if (processorStatus != that.processorStatus) return false;
        if (processorDisplayType != that.processorDisplayType) return false;
        if (humidityStatus != null ? !humidityStatus.equals(that.humidityStatus) : that.humidityStatus != null)
            return false;
        if (humidityValue != null ? !humidityValue.equals(that.humidityValue) : that.humidityValue != null)
            return false;
        if (humidityDisplayType != that.humidityDisplayType) return false;
        if (temperatureStatus != null ? !temperatureStatus.equals(that.temperatureStatus) : that.temperatureStatus != null)
            return false;
        if (temperatureValue != null ? !temperatureValue.equals(that.temperatureValue) : that.temperatureValue != null)
            return false;
        if (temperatureDisplayType != that.temperatureDisplayType) return false;
        if (airPressureStatus != null ? !airPressureStatus.equals(that.airPressureStatus) : that.airPressureStatus != null)
            return false;
        if (airPressureValue != null ? !airPressureValue.equals(that.airPressureValue) : that.airPressureValue != null)
            return false;
        if (airPressureDisplayType != that.airPressureDisplayType) return false;
        if (lockUnlockQueueStatus != that.lockUnlockQueueStatus) return false;
        if (lockUnlockDisplayType != that.lockUnlockDisplayType) return false;
        if (paperBinCounterStatus != null ? !paperBinCounterStatus.equals(that.paperBinCounterStatus) : that.paperBinCounterStatus != null)
            return false;
        if (paperBinAmount != null ? !paperBinAmount.equals(that.paperBinAmount) : that.paperBinAmount != null)
            return false;
        if (jobRunningQueueCount != null ? !jobRunningQueueCount.equals(that.jobRunningQueueCount) : that.jobRunningQueueCount != null)
            return false;
        if (jobWaitingQueueCount != null ? !jobWaitingQueueCount.equals(that.jobWaitingQueueCount) : that.jobWaitingQueueCount != null)
            return false;
        if (jobHoldQueueCount != null ? !jobHoldQueueCount.equals(that.jobHoldQueueCount) : that.jobHoldQueueCount != null)
            return false;
        if (jobSucceededQueueCount != null ? !jobSucceededQueueCount.equals(that.jobSucceededQueueCount) : that.jobSucceededQueueCount != null)
            return false;
        if (jobFailedQueueCount != null ? !jobFailedQueueCount.equals(that.jobFailedQueueCount) : that.jobFailedQueueCount != null)
            return false;
        if (paperDisposalCounter != null ? !paperDisposalCounter.equals(that.paperDisposalCounter) : that.paperDisposalCounter != null)
            return false;
        if (temperatureRangeMin != null ? !temperatureRangeMin.equals(that.temperatureRangeMin) : that.temperatureRangeMin != null)
            return false;
        if (temperatureRangeMax != null ? !temperatureRangeMax.equals(that.temperatureRangeMax) : that.temperatureRangeMax != null)
            return false;
        if (humidityRangeMin != null ? !humidityRangeMin.equals(that.humidityRangeMin) : that.humidityRangeMin != null)
            return false;
        if (humidityRangeMax != null ? !humidityRangeMax.equals(that.humidityRangeMax) : that.humidityRangeMax != null)
            return false;
        if (airPressureRangeMin != null ? !airPressureRangeMin.equals(that.airPressureRangeMin) : that.airPressureRangeMin != null)
            return false;
        // Uses != because the field is a primitive float, not a wrapper.
        if (airPressureRangeMax != that.airPressureRangeMax) return false;
        if (recoveryId != null ? !recoveryId.equals(that.recoveryId) : that.recoveryId != null) return false;
        if (recoveryDescription != null ? !recoveryDescription.equals(that.recoveryDescription) : that.recoveryDescription != null)
            return false;
        // List equality is element by element and in order, so it relies on CTPMedia.equals.
        return medias != null ? medias.equals(that.medias) : that.medias == null;

    }

    /**
     * Combines fields with the 17 and 31 scheme, and each null field contributes 0. Every hashed
     * field is also compared by equals, so equal snapshots always hash alike. For example, the
     * first step turns 17 into 527 plus serialNumber.hashCode(). Enum hash codes come from object
     * identity, so the result is not stable across processes.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (ctpStatus != null ? ctpStatus.hashCode() : 0);
        result = 31 * result + (ctpDisplayType != null ? ctpDisplayType.hashCode() : 0);
        result = 31 * result + (ctpConfiguration != null ? ctpConfiguration.hashCode() : 0);
        result = 31 * result + (ctpInfo != null ? ctpInfo.hashCode() : 0);
        result = 31 * result + (processorStatus != null ? processorStatus.hashCode() : 0);
        result = 31 * result + (processorDisplayType != null ? processorDisplayType.hashCode() : 0);
        result = 31 * result + (humidityStatus != null ? humidityStatus.hashCode() : 0);
        result = 31 * result + (humidityValue != null ? humidityValue.hashCode() : 0);
        result = 31 * result + (humidityDisplayType != null ? humidityDisplayType.hashCode() : 0);
        result = 31 * result + (temperatureStatus != null ? temperatureStatus.hashCode() : 0);
        result = 31 * result + (temperatureValue != null ? temperatureValue.hashCode() : 0);
        result = 31 * result + (temperatureDisplayType != null ? temperatureDisplayType.hashCode() : 0);
        result = 31 * result + (airPressureStatus != null ? airPressureStatus.hashCode() : 0);
        result = 31 * result + (airPressureValue != null ? airPressureValue.hashCode() : 0);
        result = 31 * result + (airPressureDisplayType != null ? airPressureDisplayType.hashCode() : 0);
        result = 31 * result + (lockUnlockQueueStatus != null ? lockUnlockQueueStatus.hashCode() : 0);
        result = 31 * result + (lockUnlockDisplayType != null ? lockUnlockDisplayType.hashCode() : 0);
        result = 31 * result + (paperBinCounterStatus != null ? paperBinCounterStatus.hashCode() : 0);
        result = 31 * result + (paperBinAmount != null ? paperBinAmount.hashCode() : 0);
        result = 31 * result + (jobRunningQueueCount != null ? jobRunningQueueCount.hashCode() : 0);
        result = 31 * result + (jobWaitingQueueCount != null ? jobWaitingQueueCount.hashCode() : 0);
        result = 31 * result + (jobHoldQueueCount != null ? jobHoldQueueCount.hashCode() : 0);
        result = 31 * result + (jobSucceededQueueCount != null ? jobSucceededQueueCount.hashCode() : 0);
        result = 31 * result + (jobFailedQueueCount != null ? jobFailedQueueCount.hashCode() : 0);
        result = 31 * result + (paperDisposalCounter != null ? paperDisposalCounter.hashCode() : 0);
        result = 31 * result + (temperatureRangeMin != null ? temperatureRangeMin.hashCode() : 0);
        result = 31 * result + (temperatureRangeMax != null ? temperatureRangeMax.hashCode() : 0);
        result = 31 * result + (humidityRangeMin != null ? humidityRangeMin.hashCode() : 0);
        result = 31 * result + (humidityRangeMax != null ? humidityRangeMax.hashCode() : 0);
        result = 31 * result + (airPressureRangeMin != null ? airPressureRangeMin.hashCode() : 0);
        result = 31 * result + (recoveryId != null ? recoveryId.hashCode() : 0);
        result = 31 * result + (recoveryDescription != null ? recoveryDescription.hashCode() : 0);
        result = 31 * result + (medias != null ? medias.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw Integer status codes rather than StatusType names. It leaves out the
        // media counter status, the media counter display type and the paper-bin display type.
        return "class CTPStatusDetail {\n" +
                "  dateTime: " + dateTime + "\n" +
                "  serialNumber: " + serialNumber + "\n" +
                "  ctpStatus: " + ctpStatus + "\n" +
                "  ctpDisplayType: " + ctpDisplayType + "\n" +
                "  ctpConfiguration: " + ctpConfiguration + "\n" +
                "  ctpInfo: " + ctpInfo + "\n" +
                "  processorStatus: " + processorStatus + "\n" +
                "  processorDisplayType: " + processorDisplayType + "\n" +
                "  humidityStatus: " + humidityStatus + "\n" +
                "  humidityValue: " + humidityValue + "\n" +
                "  humidityDisplayType: " + humidityDisplayType + "\n" +
                "  temperatureStatus: " + temperatureStatus + "\n" +
                "  temperatureValue: " + temperatureValue + "\n" +
                "  temperatureDisplayType: " + temperatureDisplayType + "\n" +
                "  airPressureStatus: " + airPressureStatus + "\n" +
                "  airPressureValue: " + airPressureValue + "\n" +
                "  airPressureDisplayType: " + airPressureDisplayType + "\n" +
                "  lockUnlockQueueStatus: " + lockUnlockQueueStatus + "\n" +
                "  lockUnlockDisplayType: " + lockUnlockDisplayType + "\n" +
                "  paperBinCounterStatus: " + paperBinCounterStatus + "\n" +
                "  paperBinAmount: " + paperBinAmount + "\n" +
                "  jobRunningQueueCount: " + jobRunningQueueCount + "\n" +
                "  jobWaitingQueueCount: " + jobWaitingQueueCount + "\n" +
                "  jobHoldQueueCount: " + jobHoldQueueCount + "\n" +
                "  jobSucceededQueueCount: " + jobSucceededQueueCount + "\n" +
                "  jobFailedQueueCount: " + jobFailedQueueCount + "\n" +
                "  paperDisposalCounter: " + paperDisposalCounter + "\n" +
                "  temperatureRangeMin: " + temperatureRangeMin + "\n" +
                "  temperatureRangeMax: " + temperatureRangeMax + "\n" +
                "  humidityRangeMin: " + humidityRangeMin + "\n" +
                "  humidityRangeMax: " + humidityRangeMax + "\n" +
                "  airPressureRangeMin: " + airPressureRangeMin + "\n" +
                "  airPressureRangeMax: " + airPressureRangeMax + "\n" +
                "  recoveryId: " + recoveryId + "\n" +
                "  recoveryDescription: " + recoveryDescription + "\n" +
                "  medias: " + medias + "\n" +
                "}\n";
    }

    /**
     * Gson matches these constants by exact name. In analyze only Popup changes behaviour; None
     * and MessageHistory are only forwarded to LogEntity.
     */
    public enum DisplayType {
        None,
        MessageHistory,
        Popup
    }

    /**
     * Gson maps these constants by name, so the JSON must carry a value such as "Working" exactly.
     * analyze compares them against the stored snapshot.
     */
    public enum CtpStatusEnum {
        Ready,
        ReadyQueueLocked,
        Working,
        Attention,
        WaitForUser,
        Disconnect,
        BridgeDisconnected
    }

    /**
     * analyze treats every value other than Ready, including NotSupported, as Processor_Error,
     * both for logging and for notification text.
     */
    public enum ProcessorStatusEnum {
        NotSupported,
        Ready,
        Error
    }

    /**
     * analyze logs and notifies Unlocked for every value other than Locked, including
     * NotSupported.
     */
    public enum LockUnlockQueueStatusEnum {
        Locked,
        Unlocked,
        NotSupported
    }

    /**
     * Captures the generic List<CTPStatusDetail> type through an anonymous TypeToken subclass,
     * because a plain class literal loses the element type to erasure. It is meant for Gson calls
     * that read or write a list of snapshots.
     */
    public static Type listType = new TypeToken<List<CTPStatusDetail>>() {
    }.getType();

    /**
     * Reads the snapshot stored under the given key in the Device_Status store. Within this class
     * the only caller is analyze, which passes the serial number, the same key save uses. It never
     * returns null: a missing entry yields a new instance with an empty serial number, and analyze
     * takes that as having no previous state.
     */
    public static CTPStatusDetail load(Context context, String ip) {
        CTPStatusDetail entity = (CTPStatusDetail) DB.getObject(context, ip, "Device_Status", CTPStatusDetail.class);
        if (entity == null) {
            entity = new CTPStatusDetail();
        }
        return entity;
    }

    /**
     * Replaces the stored copy that analyze compares against, then mirrors the snapshot into the
     * session device list.
     */
    public void save(Context context) {
        DB.saveObject(context, serialNumber, "Device_Status", this);
        updateDeviceStatusInMyDeviceList(context, this);
    }

    /**
     * Loads the whole list, replaces only the first entry whose serial number matches, and writes
     * the list back. When no entry matches nothing is saved, so this never adds a device to the
     * list.
     */
    public static void updateDeviceStatusInMyDeviceList(Context context, CTPStatusDetail details) {
        List<CTPStatusDetail> myDeviceList = KodakSession.loadCTPStatusList(context);
        for (int i = 0; i < myDeviceList.size(); i++) {
            if (myDeviceList.get(i).getSerialNumber().equals(details.getSerialNumber())) {
                myDeviceList.set(i, details);
                KodakSession.saveCtpStatusList(context, myDeviceList);
                break;
            }
        }
    }





    /**
     * Compares this snapshot with the stored one, item by item: device status, processor, queue
     * lock, humidity, temperature, air pressure, media counter and paper bin. For each changed
     * item it flags a refresh and logs the new state. It also sets animation flags and queues the
     * item's popup key to add if the new display type is Popup, or to remove if the old one was.
     * It then builds notification text, records reconnections, updates the unreported-popup list,
     * refreshes the visible fragment when force is set, and may schedule a notification.
     */
    public DashboardAnimation analyze(final Context context, boolean force, boolean showNotification) {
        DashboardAnimation animationModel = new DashboardAnimation();
        // Returns before any logging or storage when there is no serial number; this method then
        // sets nothing on the returned model.
        if (serialNumber.isEmpty()) {
            Log.e(TAG, "New analyze. ctp sn is empty");
            return animationModel;
        } else {
            Log.d(TAG, "New analyze. ctp sn: " + serialNumber);
        }

        // Replaced on every call, so events from an earlier analysis never carry into this one.
        notificationEntity = new NotificationEntity(serialNumber);
        boolean needToRefreshDevice = false;
        ArrayList<String> popUpsToAdd = new ArrayList<>();
        ArrayList<String> popUpsToRemove = new ArrayList<>();
        // Must be read before this snapshot is saved. A missing entry gives an instance with an
        // empty serial number, which makes every isNullOrEmpty test below true, so the first
        // analysis of a device treats every item as changed.
        CTPStatusDetail prevDetails = load(context, serialNumber);


        // Worked case: stored Ready and new Working differ, so the device is refreshed, a
        // Device_Working entry is logged and the WORKING animation is requested. device_status is
        // queued for adding if the new display type is Popup, and for removal if the old one was.
        if (Utils.isNullOrEmpty(prevDetails.getSerialNumber()) || !prevDetails.getCtpStatus().equals(this.getCtpStatus())) {
            needToRefreshDevice = true;
            if(ctpDisplayType==DisplayType.Popup){
                popUpsToAdd.add("device_status");
            }
            // A fallback previous snapshot has an empty serial number, not a null one, so it
            // passes this test. Its display types are null, though, so nothing is queued for
            // removal.
            if (prevDetails.getSerialNumber() != null) {
                if((prevDetails.getCtpDisplayType() == DisplayType.Popup))
                    popUpsToRemove.add("device_status");
            }
            animationModel.setNeedToAnimateCtpStatus(true);

            // BridgeDisconnected matches no case, so that status gets no log entry and no
            // animation type from this switch, although the device is still refreshed and the
            // animation flag is set.
            switch (getCtpStatus()) {
                case Ready:
                    LogEntity.addNew(context, serialNumber, dateTime, ctpDisplayType, StatusEnum.Device_Ready);
                    animationModel.setCtpStatusAnimType(DashboardAnimation.CTPStatusAnimType.OTHER);
                    break;

                case Working:
                    LogEntity.addNew(context, serialNumber, dateTime, ctpDisplayType, StatusEnum.Device_Working);
                    animationModel.setCtpStatusAnimType(DashboardAnimation.CTPStatusAnimType.WORKING);
                    break;

                case Attention:
                    LogEntity.addNew(context, serialNumber, dateTime, ctpDisplayType, StatusEnum.Device_Attention);
                    animationModel.setCtpStatusAnimType(DashboardAnimation.CTPStatusAnimType.ATTENTION);
                    break;

                case WaitForUser:
                    LogEntity.addNew(context, serialNumber, dateTime, ctpDisplayType, StatusEnum.Device_WaitForUser);
                    animationModel.setCtpStatusAnimType(DashboardAnimation.CTPStatusAnimType.WAIT_FOR_USER);
                    break;

                case ReadyQueueLocked:
                    LogEntity.addNew(context, serialNumber, dateTime, ctpDisplayType, StatusEnum.Device_ReadyQueueLocked);
                    animationModel.setCtpStatusAnimType(DashboardAnimation.CTPStatusAnimType.OTHER);
                    break;

                case Disconnect:
                    LogEntity.addNew(context, serialNumber, dateTime, ctpDisplayType, StatusEnum.Device_Disconnect);
                    animationModel.setCtpStatusAnimType(DashboardAnimation.CTPStatusAnimType.OTHER);
                    break;
            }
        }

        // A change in either direction refreshes the device and writes a log entry.
        if (Utils.isNullOrEmpty(prevDetails.getSerialNumber()) || !prevDetails.getProcessorStatus().equals(this.getProcessorStatus())) {
            needToRefreshDevice = true;
            if(processorDisplayType==DisplayType.Popup)
                popUpsToAdd.add("processor_status");
            if (prevDetails.getSerialNumber() != null) {
                if (prevDetails.getProcessorDisplayType() == DisplayType.Popup) {
                    popUpsToRemove.add("processor_status");
                    Log.d(TAG, "Remove prev processor_status");
                }
            }
            // The processor animation is requested only for non-Ready states, so a return to Ready
            // is logged without animating.
            if (getProcessorStatus() != ProcessorStatusEnum.Ready) {
                animationModel.setNeedToAnimateProcessor(true);
            }

            LogEntity.addNew(context, serialNumber, dateTime, processorDisplayType,
                    getProcessorStatus() == ProcessorStatusEnum.Ready ? StatusEnum.Processor_Ready : StatusEnum.Processor_Error);
        }

        // Fires when there is no previous state, when a lock status appears where there was none,
        // or when both are set and differ. A change from a value to null does not fire. Example: a
        // stored null and a new Locked give true, a Locked log entry and the queue-lock animation.
        if (Utils.isNullOrEmpty(prevDetails.getSerialNumber()) ||
                prevDetails.getLockUnlockQueueStatus() == null && getLockUnlockQueueStatus() != null ||
                getLockUnlockQueueStatus() != null && prevDetails.getLockUnlockQueueStatus() != null && !prevDetails.getLockUnlockQueueStatus().equals(this.getLockUnlockQueueStatus())) {
            needToRefreshDevice = true;
            if(lockUnlockDisplayType == DisplayType.Popup)
                popUpsToAdd.add("lock_unlock_queue_status");
            if (prevDetails.getSerialNumber() != null) {
                if(prevDetails.getLockUnlockDisplayType() == DisplayType.Popup)
                    popUpsToRemove.add("lock_unlock_queue_status");
            }
            if(getLockUnlockQueueStatus() == LockUnlockQueueStatusEnum.Locked){
                animationModel.setNeedToAnimateQueueLock(true);
            }
            LogEntity.addNew(context, serialNumber, dateTime, lockUnlockDisplayType,
                    getLockUnlockQueueStatus() == LockUnlockQueueStatusEnum.Locked ? StatusEnum.Locked : StatusEnum.Unlocked);
        }

        // StatusType values are enum constants, so != compares them by identity after both stored
        // codes are converted.
        if (Utils.isNullOrEmpty(prevDetails.getSerialNumber()) || prevDetails.getHumidityStatus() != this.getHumidityStatus()) {
            needToRefreshDevice = true;
            if(humidityDisplayType==DisplayType.Popup)
                popUpsToAdd.add("humidity_status");
            if (prevDetails.getSerialNumber() != null)
                if(prevDetails.humidityDisplayType == DisplayType.Popup)
                    popUpsToRemove.add("humidity_status");
            // NOT_SUPPORTED has no log message, so a change to it triggers the refresh and popup
            // tracking but adds no log entry.
            addLogForStatusType(context, serialNumber, dateTime, humidityDisplayType, getHumidityStatus(),
                    StatusEnum.Humidity_0, StatusEnum.Humidity_1, StatusEnum.Humidity_2);
        }

        if (Utils.isNullOrEmpty(prevDetails.getSerialNumber()) || prevDetails.getTemperatureStatus() != this.getTemperatureStatus()) {
            needToRefreshDevice = true;
            if(temperatureDisplayType==DisplayType.Popup)
                popUpsToAdd.add("temperature_status");

            if (prevDetails.getSerialNumber() != null) {
                if(prevDetails.getTemperatureDisplayType() == DisplayType.Popup)
                    popUpsToRemove.add("temperature_status");
            }
            addLogForStatusType(context, serialNumber, dateTime, getTemperatureDisplayType(), getTemperatureStatus(),
                    StatusEnum.Temperature_0, StatusEnum.Temperature_1, StatusEnum.Temperature_2);
        }

        if (Utils.isNullOrEmpty(prevDetails.serialNumber) || prevDetails.getAirPressureStatus() != this.getAirPressureStatus()) {
            needToRefreshDevice = true;
            if(airPressureDisplayType==DisplayType.Popup)
                popUpsToAdd.add("air_pressure_status");
            if (prevDetails.getSerialNumber() != null) {
                if (prevDetails.airPressureDisplayType == DisplayType.Popup)
                    popUpsToRemove.add("air_pressure_status");
            }
            addLogForStatusType(context, serialNumber, dateTime, airPressureDisplayType, getAirPressureStatus(),
                    StatusEnum.AirPressure_0, StatusEnum.AirPressure_1, StatusEnum.AirPressure_2);
        }

        // The media counter comes from the active CTPMedia rather than from this snapshot's own
        // mediaCounterStatus. The block also runs whenever the previous snapshot has no active
        // media, even if this one has none; in that case it only sets needToRefreshDevice. A
        // change from having media to having none skips the block.
        if (Utils.isNullOrEmpty(prevDetails.getSerialNumber()) ||
                (prevDetails.getActiveMedia() == null ||
                        (prevDetails.getActiveMedia() != null && getActiveMedia() != null &&
                                prevDetails.getActiveMedia().getMediaCounterStatus() != getActiveMedia().getMediaCounterStatus()))) {
            needToRefreshDevice = true;
            if (this.getActiveMedia() != null)
                if (this.getActiveMedia().getMediaCounterDisplayType() == DisplayType.Popup)
                    popUpsToAdd.add("media_counter_status");
            if (prevDetails.getSerialNumber() != null) {
                if (prevDetails.getActiveMedia() != null && prevDetails.getActiveMedia().getMediaCounterDisplayType() == DisplayType.Popup)
                    popUpsToRemove.add("media_counter_status");
            }
            // Without active media there is no counter status to log, so only the refresh flag
            // remains from this block.
            if (this.getActiveMedia() != null)
                addLogForStatusType(context, serialNumber, dateTime, getActiveMedia().getMediaCounterDisplayType(), getActiveMedia().getMediaCounterStatus(),
                        StatusEnum.Media_0, StatusEnum.Media_1, StatusEnum.Media_2);
        }

        if (Utils.isNullOrEmpty(prevDetails.getSerialNumber()) || prevDetails.getPaperBinCounterStatus() != this.getPaperBinCounterStatus()) {

            needToRefreshDevice = true;
            if(paperBinCounterDisplayType==DisplayType.Popup)
                popUpsToAdd.add("paper_bin_counter_status");
            if (prevDetails.getSerialNumber() != null) {
                if (prevDetails.getPaperBinCounterDisplayType() == DisplayType.Popup)
                    popUpsToRemove.add("paper_bin_counter_status");
            }
            // The paper-bin animation is requested on every change. OK maps to BIN_STATUS_0 and
            // WARN to BIN_STATUS_1; FAIL and any other value, NOT_SUPPORTED included, map to
            // BIN_STATUS_2.
            animationModel.setNeedToAnimatePaperBin(true);
            switch (getPaperBinCounterStatus()) {
                case OK:
                    animationModel.setPaperBinAnimType(DashboardAnimation.PaperBinAnimType.BIN_STATUS_0);
                    break;
                case WARN:
                    animationModel.setPaperBinAnimType(DashboardAnimation.PaperBinAnimType.BIN_STATUS_1);
                    break;
                case FAIL:
                    animationModel.setPaperBinAnimType(DashboardAnimation.PaperBinAnimType.BIN_STATUS_2);
                    break;
                default:
                    animationModel.setPaperBinAnimType(DashboardAnimation.PaperBinAnimType.BIN_STATUS_2);
                    break;
            }
            // Logged with the same three-way mapping as the environmental items, so NOT_SUPPORTED
            // writes no entry.
            addLogForStatusType(context, serialNumber, dateTime, paperBinCounterDisplayType, getPaperBinCounterStatus(),
                    StatusEnum.PaperBin_0, StatusEnum.PaperBin_1, StatusEnum.PaperBin_2);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // hasNewEvents reflects only items whose status changed while their new display type is
        // Popup. The events list built below holds every Popup item, changed or not.
        notificationEntity.hasNewEvents = popUpsToAdd.size() > 0;

        // Text is added for each item whose current display type is Popup, changed or not, so the
        // notification describes the full popup state of the device. BridgeDisconnected adds no
        // text here.
        if(ctpDisplayType == DisplayType.Popup){
            switch (this.getCtpStatus()) {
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
                case ReadyQueueLocked:
                    notificationEntity.events.add(StatusEnum.Device_ReadyQueueLocked.getText(context));
                    break;
                case Disconnect:
                    notificationEntity.events.add(StatusEnum.Device_Disconnect.getText(context));
                    break;
            }
        }

        if(processorDisplayType == DisplayType.Popup){
            notificationEntity.events.add(
                    (getProcessorStatus() == ProcessorStatusEnum.Ready ?
                            StatusEnum.Processor_Ready : StatusEnum.Processor_Error).getText(context));
        }

        if(lockUnlockDisplayType == DisplayType.Popup){
            notificationEntity.events.add(
                    (getLockUnlockQueueStatus() == LockUnlockQueueStatusEnum.Locked ?
                            StatusEnum.Locked : StatusEnum.Unlocked).getText(context));
        }

        // Values other than OK, WARN and FAIL add no text; see addNotificationForStatusType.
        addNotificationForStatusType(context, humidityDisplayType, getHumidityStatus(), StatusEnum.Humidity_0,
                StatusEnum.Humidity_1, StatusEnum.Humidity_2);

        addNotificationForStatusType(context, temperatureDisplayType, getTemperatureStatus(), StatusEnum.Temperature_0,
                StatusEnum.Temperature_1, StatusEnum.Temperature_2);

        addNotificationForStatusType(context, airPressureDisplayType, getAirPressureStatus(), StatusEnum.AirPressure_0,
                StatusEnum.AirPressure_1, StatusEnum.AirPressure_2);

        // Media text is added only when an active media entry exists.
        if (getActiveMedia() != null) {
            addNotificationForStatusType(context, getActiveMedia().getMediaCounterDisplayType(), getActiveMedia().getMediaCounterStatus(),
                    StatusEnum.Media_0, StatusEnum.Media_1, StatusEnum.Media_2);
        }

        addNotificationForStatusType(context, paperBinCounterDisplayType, getPaperBinCounterStatus(),
                StatusEnum.PaperBin_0, StatusEnum.PaperBin_1, StatusEnum.PaperBin_2);

        // Records in the comma-separated devicesToUpdate preference each device that comes back
        // from Disconnect. A fallback previous snapshot has an empty serial number and is
        // excluded, so a device seen for the first time is not recorded.
        if (!Utils.isNullOrEmpty(prevDetails.getSerialNumber()) && prevDetails.getCtpStatus() == CtpStatusEnum.Disconnect && this.getCtpStatus() != CtpStatusEnum.Disconnect) {
            String devicesToUpdateStr = DB.getPrefValue(context, "devicesToUpdate");
            List<String> devicesToUpdate;
            // An empty preference would split into one empty element, so it is turned into an
            // empty list here.
            if (devicesToUpdateStr.length() == 0)
                devicesToUpdate = new ArrayList<>();
            else
                devicesToUpdate = new ArrayList<>(Arrays.asList(devicesToUpdateStr.split(",")));

            // The preference is rewritten only when the serial number is new, so repeated
            // reconnections do not duplicate it.
            if (!devicesToUpdate.contains(this.getSerialNumber())) {
                devicesToUpdate.add(this.getSerialNumber());
                String devicesToUpdateString = "";
                for (String sn : devicesToUpdate) {
                    devicesToUpdateString += sn + ",";
                }
                // Drops the trailing comma. Example: stored "A,B" and serial C build "A,B,C,",
                // which becomes "A,B,C".
                String result = devicesToUpdateString.substring(0, Math.max(0, devicesToUpdateString.length() - 1));
                DB.setPrefValue(context, "devicesToUpdate", result);
            }
        }

        // The unreported-popup list for this device is a comma-separated string kept by
        // DeviceSettingsEntity. Removals are applied before additions, so an item that was and
        // still is a popup stays in the list. Example: with "device_status,humidity_status" stored
        // and device_status changing while Popup before and after, it is removed and re-added,
        // giving "humidity_status,device_status".
        if (needToRefreshDevice) {
            //remove popups from device
            String popUpsListNotReportedStr = DeviceSettingsEntity.getPopUpsNotReportedForId(context, serialNumber);
            List<String> popUpsListNotReported;
            // As with devicesToUpdate, an empty string would split into one empty entry, so it
            // becomes an explicit empty list.
            if (popUpsListNotReportedStr.length() == 0)
                popUpsListNotReported = new ArrayList<>();
            else
                popUpsListNotReported = new ArrayList<>(Arrays.asList(popUpsListNotReportedStr.split(",")));

            Log.d(TAG, "CTP " + serialNumber + " PopUpsNotReportedForId before remove: " + popUpsListNotReportedStr);
            for (String popup : popUpsToRemove) {
                if (popUpsListNotReported.contains(popup)) {
                    popUpsListNotReported.remove(popup);
                }
            }
            //set popups to device
            for (String popup : popUpsToAdd) {
                // Skipping keys already present keeps each added key from appearing twice.
                if (!popUpsListNotReported.contains(popup)) {
                    popUpsListNotReported.add(popup);
                }
            }

            String popUpsString = "";
            for (String popup : popUpsListNotReported) {
                popUpsString += popup + ",";
            }

            Log.d(TAG, "CTP " + serialNumber + " PopUpsNotReportedForId after update: " + popUpsString);
            // With no entries left the length is 0, and Math.max keeps the end index at 0 instead
            // of -1, which substring would reject with an exception.
            String result = popUpsString.substring(0, Math.max(0, popUpsString.length() - 1));
            DeviceSettingsEntity.setPopUpsNotReportedForId(context, serialNumber, result);
        }

        // The UI refresh runs only when something changed and App.getContext returns a context.
        // That context is cast to BaseFragmentActivity, and any exception from the cast, a missing
        // fragment or the fragment calls is caught and printed, so analyze still returns its
        // model.
        if(needToRefreshDevice && App.getContext() != null) {
            try {
                final Fragment currentFragment = ((BaseFragmentActivity) App.getContext()).getActiveFragment();
                // Compares exact classes, so a subclass of DashboardFragment takes neither branch.
                if (currentFragment.getClass().equals(DashboardFragment.class)) {
                    // A dashboard showing this device is reloaded only when force is set and
                    // MainActivity reports itself visible. A dashboard for another device only has
                    // its warning button set up again.
                    if (((DashboardFragment) currentFragment).entity.getSerialNumber().equals(serialNumber)) {
                        if (currentFragment instanceof BaseFragment && force && MainActivity.isVisibleToUser) {
                            // Posted to the main looper so that reloadData runs on the UI thread
                            // whichever thread calls analyze.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    ((BaseFragment) currentFragment).reloadData(false);
                                }
                            });
                        }
                    }else {
                        if (currentFragment.getClass().equals(DashboardFragment.class)) {
                            ((DashboardFragment) currentFragment).setupWarningButton();
                        } else {
                            ((QueueListsFragment) currentFragment).setupWarningButton();
                        }
                    }
                } else if (currentFragment.getClass().equals(MyDevicesFragment.class)) {
                    // The device list is reloaded under the same force and visibility conditions
                    // as the dashboard.
                    if (currentFragment instanceof BaseFragment && force && MainActivity.isVisibleToUser) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                ((BaseFragment) currentFragment).reloadData(false);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the entity reports itself empty, the notification for this serial number is
        // cancelled through NotificationsScheduleHelper. Otherwise a notification is scheduled
        // when an item changed to Popup, or when one stopped being a popup while this device's
        // notification is on screen.
        if (notificationEntity.isEmpty()) {
            NotificationsScheduleHelper.cancelNotification(notificationManager, serialNumber);
        } else if ((popUpsToAdd.size() > 0) || (popUpsToRemove.size() > 0 && isNotificationShown(notificationManager, serialNumber))) {
            Log.w(TAG, "isNotificationSchedule(" + serialNumber + ") = " + NotificationsScheduleHelper.isNotificationSchedule(serialNumber));
            // The per-device mute setting and the time window from isInValidTime both gate
            // scheduling.
            if (!DeviceSettingsEntity.getMuteForId(context, serialNumber) && isInValidTime(context)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        sendNotificationOrVibrate(context);
                    }
                };
                // The task is keyed by serial number and reads notificationEntity and dateTime
                // only when it runs, not when it is scheduled.
                NotificationsScheduleHelper.scheduleNotification(getSerialNumber(), task);
            }
        }


        return animationModel;
    }

    /**
     * When the main activity is not visible, the entity is posted as a system notification
     * carrying this snapshot's date. Otherwise the phone vibrates for 1000 milliseconds instead.
     */
    private void sendNotificationOrVibrate(Context context){
        if (!MainActivity.isVisibleToUser) {
            App.sendNotification(context, dateTime, notificationEntity);
        } else {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);
        }
    }

    /**
     * Adds the text for the current state only when the item's display type is Popup. Values other
     * than OK, WARN and FAIL add nothing. It writes into notificationEntity, so it needs analyze
     * to have created that field first.
     */
    void addNotificationForStatusType(Context context, DisplayType displayType, StatusType statusType, StatusEnum statusEnumOk, StatusEnum statusEnumwarn, StatusEnum statusEnumErr) {
        if(displayType == DisplayType.Popup){
            switch (statusType) {
                case OK:
                    notificationEntity.events.add(statusEnumOk.getText(context));
                    break;
                case WARN:
                    notificationEntity.events.add(statusEnumwarn.getText(context));
                    break;
                case FAIL:
                    notificationEntity.events.add(statusEnumErr.getText(context));
                    break;
            }
        }
    }

    /**
     * Delegates to DeviceStatusEntity; analyze schedules no notification when this returns false.
     */
    public static Boolean isInValidTime(Context context) {
        return DeviceStatusEntity.isInValidTime(context);
    }

    /**
     * Maps a three-state StatusType to one of three log messages, taking the serial number and
     * date as arguments rather than from the instance. Values other than OK, WARN and FAIL write
     * no log entry.
     */
    void addLogForStatusType(Context context, String serialNumber, String dateTime, DisplayType displayType, StatusType statusType, StatusEnum statusEnumOk, StatusEnum statusEnumwarn, StatusEnum statusEnumErr) {
        switch (statusType) {
            case OK:
                LogEntity.addNew(context, serialNumber, dateTime, displayType, statusEnumOk);
                break;

            case WARN:
                LogEntity.addNew(context, serialNumber, dateTime, displayType, statusEnumwarn);
                break;

            case FAIL:
                LogEntity.addNew(context, serialNumber, dateTime, displayType, statusEnumErr);
                break;
        }
    }

    /**
     * Matches active notifications whose id equals serialNumber.hashCode(), so the device's
     * notification has to be posted under that id to be found. getActiveNotifications exists from
     * API level 23 (M); on older versions the method returns true, so any popup removal there
     * counts as having a shown notification.
     */
    private boolean isNotificationShown(NotificationManager mNotificationManager, String serialNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification activeNotifications[] = mNotificationManager.getActiveNotifications();
            for (StatusBarNotification notification : activeNotifications) {
                if (notification.getId() == serialNumber.hashCode()) {
                    return true;
                }
            }
            return false;
        }else{
            return true;
        }
    }

    /**
     * Delegates the choice among medias to CTPMedia.getActiveMedia and returns null when there is
     * no media list. analyze calls it several times per run, and the choice is recomputed each
     * time.
     */
    public CTPMedia getActiveMedia(){
        if(getMedias() != null){
            return CTPMedia.getActiveMedia(getMedias());
        }else{
            return null;
        }
    }
}
