package com.vallenor.ctpcontrolmobile.modelsNew;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;

import java.util.List;

/**
 * Gson model of one device's capabilities. String fields start as null, cassettesAmount starts as
 * 0 and every flag starts as false. Keys missing from the JSON keep these defaults, because the
 * class has a no-argument constructor that runs the initializers. Instances are stored under the
 * serial number in the "Device_Capability" collection.
 */
public class CTPCapabilities{
	

	/**
	 * Model name.
	 */
	@SerializedName("model")
	private String model = null;

	/**
	 * CTP serial number.
	 */
	@SerializedName("serial_number")
	private String serialNumber = null;

	/**
	 * Automation type.
	 */
	@SerializedName("automation_type")
	private String automationType = null;

	/**
	 * Head Type.
	 */
	@SerializedName("head_type")
	private String headType = null;

	/**
	 * CTP resolution.
	 */
	@SerializedName("ctp_resolution")
	private String ctpResolution = null;

	/**
	 * Number of cassettes.
	 */
	@SerializedName("cassettes_amount")
	private Integer cassettesAmount = 0;

	/**
	 * Indicates if unload automation is supported.
	 */
	@SerializedName("unload_automation_supported")
	private String unloadAutomationSupported = null;

	/**
	 * Indicates if processor is supported.
	 */
	@SerializedName("processor_supported")
	private boolean processorSupported = false;
	/**
	 * Indicates if humidity is supported.
	 */
	@SerializedName("humidity_supported")
	private boolean humiditySupported = false;
	/**
	 * Indicates if temperature is supported.
	 */
	@SerializedName("temperature_supported")
	private boolean temperatureSupported = false;
	/**
	 * Indicates if air pressure is supported.
	 */
	@SerializedName("air_pressure_supported")
	private boolean airPressureSupported = false;
	/**
	 * Indicates if media counter is supported.
	 */
	@SerializedName("media_counter_supported")
	private boolean mediaCounterSupported = false;
	/**
	 * Indicates if paper bin counter is supported.
	 */
	@SerializedName("paper_bin_counter_supported")
	private boolean paperDisposalCounterSupported = false;
	/**
	 * Indicates if running queue is supported.
	 */
	@SerializedName("running_queue_supported")
	private boolean runningQueueSupported = false;
	/**
	 * Indicates if waiting queue is supported.
	 */
	@SerializedName("waiting_queue_supported")
	private boolean waitingQueueSupported = false;
	/**
	 * Indicates if hold queue is supported.
	 */
	@SerializedName("hold_queue_supported")
	private boolean holdQueueSupported = false;
	/**
	 * Indicates if succeeded queue is supported.
	 */
	@SerializedName("succeeded_queue_supported")
	private boolean succeededQueueSupported = false;
	/**
	 * Indicates if failed queue is supported.
	 */
	@SerializedName("failed_queue_supported")
	private boolean failedQueueSupported = false;
	/**
	 * Indicates if progress indicator is supported.
	 */
	@SerializedName("progress_indicator_supported")
	private boolean progressIndicatorSupported = false;
	/**
	 * Indicates if the ability to lock/unlock queue is supported.
	 */
	@SerializedName("button_lock_unlock_queue_supported")
	private boolean buttonLockUnlockQueueSupported = false;
	/**
	 * Indicates if resubmit is supported.
	 */
	@SerializedName("resubmit_supported")
	private boolean resubmitSupported = false;
	
	/**
	* Model name.
	**/
	public String getModel() {
		// The model is also the fallback display name that updateList stores when a device's saved
		// name is empty.
		return model;
	}
	/**
	* Model name.
	**/
	public void setModel(String model) {
		this.model = model;
	}

	/**
	* CTP serial number.
	**/
	public String getSerialNumber() {
		// The serial number is both the storage key used by save and load and the id passed to
		// DeviceSettingsEntity. Changing it before save stores the object under the new key.
		return serialNumber;
	}
	/**
	* CTP serial number.
	**/
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	* Automation type.
	**/
	public String getAutomationType() {
		return automationType;
	}
	/**
	* Automation type.
	**/
	public void setAutomationType(String automationType) {
		this.automationType = automationType;
	}

	/**
	* Head Type.
	**/
	public String getHeadType() {
		return headType;
	}
	/**
	* Head Type.
	**/
	public void setHeadType(String headType) {
		this.headType = headType;
	}

	/**
	* CTP resolution.
	**/
	public String getCtpResolution() {
		return ctpResolution;
	}
	/**
	* CTP resolution.
	**/
	public void setCtpResolution(String ctpResolution) {
		this.ctpResolution = ctpResolution;
	}

	/**
	* Number of cassettes.
	**/
	public Integer getCassettesAmount() {
		// This is a boxed Integer, so it can hold null if the setter is given null. Callers that
		// unbox it must allow for that.
		return cassettesAmount;
	}
	/**
	* Number of cassettes.
	**/
	public void setCassettesAmount(Integer cassettesAmount) {
		this.cassettesAmount = cassettesAmount;
	}

	/**
	* Indicates if unload automation is supported.
	**/
	public String getUnloadAutomationSupported() {
		// Unlike the other flags, this one is a String. It is returned as received, and is null
		// when never set.
		return unloadAutomationSupported;
	}
	/**
	* Indicates if unload automation is supported.
	**/
	public void setUnloadAutomationSupported(String unloadAutomationSupported) {
		this.unloadAutomationSupported = unloadAutomationSupported;
	}
	/**
	* Indicates if processor status is supported.
	**/
	public boolean getProcessorSupported() {
		// This flag and the ones below are primitive booleans, so they are never null. They read
		// false when the key is absent.
		return processorSupported;
	}
	/**
	* Indicates if processor is supported.
	**/
	public void setProcessorSupported(boolean processorSupported) {
		this.processorSupported = processorSupported;
	}
	/**
	* Indicates if humidity status is supported.
	**/
	public boolean getHumiditySupported() {
		return humiditySupported;
	}
	/**
	* Indicates if humidity is supported.
	**/
	public void setHumiditySupported(boolean humiditySupported) {
		this.humiditySupported = humiditySupported;
	}
	/**
	* Indicates if temperature status is supported.
	**/
	public boolean getTemperatureSupported() {
		return temperatureSupported;
	}
	/**
	* Indicates if temperature is supported.
	**/
	public void setTemperatureSupported(boolean temperatureSupported) {
		this.temperatureSupported = temperatureSupported;
	}
	/**
	* Indicates if air pressure status is supported.
	**/
	public boolean getAirPressureSupported() {
		return airPressureSupported;
	}
	/**
	* Indicates if air pressure is supported.
	**/
	public void setAirPressureSupported(boolean airPressureSupported) {
		this.airPressureSupported = airPressureSupported;
	}

	/**
	* Indicates if media counter status is supported.
	**/
	public boolean getMediaCounterSupported() {
		return mediaCounterSupported;
	}
	/**
	* Indicates if media counter is supported.
	**/
	public void setMediaCounterSupported(boolean mediaCounterSupported) {
		this.mediaCounterSupported = mediaCounterSupported;
	}

	/**
	* Indicates if paper bin counter status is supported.
	**/
	public boolean getPaperDisposalCounterSupported() {
		return paperDisposalCounterSupported;
	}
	/**
	* Indicates if paper bin counter is supported.
	**/
	public void setPaperDisposalCounterSupported(boolean paperDisposalCounterSupported) {
		this.paperDisposalCounterSupported = paperDisposalCounterSupported;
	}
	/**
	* Indicates if running queue is supported.
	**/
	public boolean getRunningQueueSupported() {
		return runningQueueSupported;
	}
	/**
	* Indicates if running queue is supported.
	**/
	public void setRunningQueueSupported(boolean runningQueueSupported) {
		this.runningQueueSupported = runningQueueSupported;
	}
	/**
	* Indicates if waiting queue is supported.
	**/
	public boolean getWaitingQueueSupported() {
		return waitingQueueSupported;
	}
	/**
	* Indicates if waiting queue is supported.
	**/
	public void setWaitingQueueSupported(boolean waitingQueueSupported) {
		this.waitingQueueSupported = waitingQueueSupported;
	}
	/**
	* Indicates if hold queue is supported.
	**/
	public boolean getHoldQueueSupported() {
		return holdQueueSupported;
	}
	/**
	* Indicates if hold queue is supported.
	**/
	public void setHoldQueueSupported(boolean holdQueueSupported) {
		this.holdQueueSupported = holdQueueSupported;
	}
	/**
	* Indicates if succeeded queue is supported.
	**/
	public boolean getSucceededQueueSupported() {
		return succeededQueueSupported;
	}
	/**
	* Indicates if succeeded queue is supported.
	**/
	public void setSucceededQueueSupported(boolean succeededQueueSupported) {
		this.succeededQueueSupported = succeededQueueSupported;
	}
	/**
	* Indicates if failed queue is supported.
	**/
	public boolean getFailedQueueSupported() {
		return failedQueueSupported;
	}
	/**
	* Indicates if failed queue is supported.
	**/
	public void setFailedQueueSupported(boolean failedQueueSupported) {
		this.failedQueueSupported = failedQueueSupported;
	}
	/**
	* Indicates if progress indicator is supported.
	**/
	public boolean getProgressIndicatorSupported() {
		return progressIndicatorSupported;
	}
	/**
	* Indicates if progress indicator is supported.
	**/
	public void setProgressIndicatorSupported(boolean progressIndicatorSupported) {
		this.progressIndicatorSupported = progressIndicatorSupported;
	}
	/**
	* Indicates if lock queue button is supported.
	**/
	public boolean getButtonLockUnlockQueueSupported() {
		return buttonLockUnlockQueueSupported;
	}
	/**
	* Indicates if lock queue button is supported.
	**/
	public void setButtonLockUnlockQueueSupported(boolean buttonLockUnlockQueueSupported) {
		this.buttonLockUnlockQueueSupported = buttonLockUnlockQueueSupported;
	}
	/**
	* Indicates if resubmit is supported.
	**/
	public boolean getResubmitSupported() {
		return resubmitSupported;
	}
	/**
	* Indicates if resubmit is supported.
	**/
	public void setResubmitSupported(boolean resubmitSupported) {
		this.resubmitSupported = resubmitSupported;
	}


	@Override
	public boolean equals(Object o) {
		  // Identity short-cut. An object is always equal to itself without comparing the 21
		  // fields.
		  if (this == o) {
			return true;
		  }
		  // This requires the exact same class, so an instance of a subclass never equals a plain
		  // CTPCapabilities.
		  if (o == null || getClass() != o.getClass()) {
			return false;
		  }
		CTPCapabilities ctPCapabilities = (CTPCapabilities) o;
		// Compares every field. Object fields are null-safe, so two nulls are equal and null never
		// equals a value. The boolean flags compare with ==. The string fields are case-sensitive,
		// so "ABC" and "abc" are different serial numbers.
		return (this.model == null ? ctPCapabilities.model == null : this.model.equals(ctPCapabilities.model)) &&(this.serialNumber == null ? ctPCapabilities.serialNumber == null : this.serialNumber.equals(ctPCapabilities.serialNumber)) &&(this.automationType == null ? ctPCapabilities.automationType == null : this.automationType.equals(ctPCapabilities.automationType)) &&(this.headType == null ? ctPCapabilities.headType == null : this.headType.equals(ctPCapabilities.headType)) &&(this.ctpResolution == null ? ctPCapabilities.ctpResolution == null : this.ctpResolution.equals(ctPCapabilities.ctpResolution)) &&(this.cassettesAmount == null ? ctPCapabilities.cassettesAmount == null : this.cassettesAmount.equals(ctPCapabilities.cassettesAmount)) &&(this.unloadAutomationSupported == null ? ctPCapabilities.unloadAutomationSupported == null : this.unloadAutomationSupported.equals(ctPCapabilities.unloadAutomationSupported)) &&(this.processorSupported == ctPCapabilities.processorSupported) &&(this.humiditySupported == ctPCapabilities.humiditySupported) &&(this.temperatureSupported == ctPCapabilities.temperatureSupported) &&(this.airPressureSupported == ctPCapabilities.airPressureSupported) &&(this.mediaCounterSupported == ctPCapabilities.mediaCounterSupported) &&(this.paperDisposalCounterSupported == ctPCapabilities.paperDisposalCounterSupported) &&(this.runningQueueSupported == ctPCapabilities.runningQueueSupported) &&(this.waitingQueueSupported == ctPCapabilities.waitingQueueSupported) &&(this.holdQueueSupported == ctPCapabilities.holdQueueSupported) &&(this.succeededQueueSupported == ctPCapabilities.succeededQueueSupported) &&(this.failedQueueSupported == ctPCapabilities.failedQueueSupported) &&(this.progressIndicatorSupported == ctPCapabilities.progressIndicatorSupported) &&(this.buttonLockUnlockQueueSupported == ctPCapabilities.buttonLockUnlockQueueSupported) &&(this.resubmitSupported == ctPCapabilities.resubmitSupported);
	}

  /**
   * Multi-line dump with one field per line. Null fields print as the text "null", and flags print
   * as true or false.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CTPCapabilities {\n");
    
    sb.append("  model: ").append(model).append("\n");
    sb.append("  serialNumber: ").append(serialNumber).append("\n");
    sb.append("  automationType: ").append(automationType).append("\n");
    sb.append("  headType: ").append(headType).append("\n");
    sb.append("  ctpResolution: ").append(ctpResolution).append("\n");
    sb.append("  cassettesAmount: ").append(cassettesAmount).append("\n");
    sb.append("  unloadAutomationSupported: ").append(unloadAutomationSupported).append("\n");
    sb.append("  processorSupported: ").append(processorSupported).append("\n");
    sb.append("  humiditySupported: ").append(humiditySupported).append("\n");
    sb.append("  temperatureSupported: ").append(temperatureSupported).append("\n");
    sb.append("  airPressureSupported: ").append(airPressureSupported).append("\n");
    sb.append("  mediaCounterSupported: ").append(mediaCounterSupported).append("\n");
    sb.append("  paperDisposalCounterSupported: ").append(paperDisposalCounterSupported).append("\n");
    sb.append("  runningQueueSupported: ").append(runningQueueSupported).append("\n");
    sb.append("  waitingQueueSupported: ").append(waitingQueueSupported).append("\n");
    sb.append("  holdQueueSupported: ").append(holdQueueSupported).append("\n");
    sb.append("  succeededQueueSupported: ").append(succeededQueueSupported).append("\n");
    sb.append("  failedQueueSupported: ").append(failedQueueSupported).append("\n");
    sb.append("  progressIndicatorSupported: ").append(progressIndicatorSupported).append("\n");
    sb.append("  buttonLockUnlockQueueSupported: ").append(buttonLockUnlockQueueSupported).append("\n");
    sb.append("  resubmitSupported: ").append(resubmitSupported).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

	/**
	 * Load saved CTPCapabilities by CTP serial number.
	 * @param context The relevant context.
	 * @param serialNumber CTP serial number.
	 * @return the related CTPCapabilities for this CTP.
	 */
	public static CTPCapabilities load(Context context, String serialNumber){
		// Reads the object stored under this serial number in "Device_Capability".
		CTPCapabilities ctpCapabilities = (CTPCapabilities)DB.getObject(context, serialNumber,"Device_Capability",CTPCapabilities.class);
		// When nothing is stored, this returns a fresh default instance instead of null. Its
		// serialNumber is null, not the requested one, so callers checking for a match should
		// compare serials.
		if(ctpCapabilities==null){
			ctpCapabilities = new CTPCapabilities();
		}
		return ctpCapabilities;
	}

	/**
	 * Save the given CTPCapabilities.
	 * @param context The relevant context.
	 */
	public void save(Context context){
		// Writes under this object's own serialNumber, the same key load reads with, so a later
		// load with that serial returns this object.
		DB.saveObject(context,serialNumber,"Device_Capability",this);
	}

	/**
	 * Save each CTPCapabilities of the list and, for devices that already have a stored name,
	 * store the name again (the model name when the stored name is empty).
	 * @param context The relevant context.
	 * @param ctpCapsList The capabilities to save.
	 */
	public static void updateList(Context context,List<CTPCapabilities>ctpCapsList){
		// A null list throws NullPointerException here, and an empty list does nothing. Each entry
		// is saved before its name is touched, so the capabilities are stored even when the name
		// step is skipped.
		for(CTPCapabilities ctpCapabilities:ctpCapsList){
			DB.saveObject(context,ctpCapabilities.getSerialNumber(),"Device_Capability",ctpCapabilities);
			// The same serial number is the capability key and the device-settings id.
			String id = ctpCapabilities.getSerialNumber();
			// A null name means there is no settings entry for this device. Such devices are left
			// without a name rather than given one.
			String name = DeviceSettingsEntity.getNameById(context,id);
			// An empty stored name is replaced by the model, which may itself be null. A non-empty
			// name is written back unchanged.
			if(name!=null)
				DeviceSettingsEntity.setNameForId(context,id,((name.equals("")) ?  ctpCapabilities.getModel():name));
		}
	}
}
