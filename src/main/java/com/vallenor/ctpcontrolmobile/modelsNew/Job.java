/*
 * Gson model for one job, mapping twelve snake_case JSON keys onto fields with plain getters and
 * setters. equals and hashCode both cover the same twelve fields in the same order, so two jobs
 * parsed from identical JSON compare equal and hash alike. That lets the lists of jobs held by
 * Jobs and Queue be compared element by element. toString prints every field on its own line.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Job
 */
public class Job {
  public enum ExposureStatusEnum {
    Running, Waiting, Hold, Completed, Failed
  }

  @SerializedName("job_id")
  private Integer jobId = null;

  @SerializedName("job_name")
  private String jobName = null;

  @SerializedName("sep_name")
  private String sepName = null;

  /**
   * Unlike the other fields this starts at 0 rather than null. A job built with new, or parsed by
   * Gson through the implicit no-argument constructor from JSON lacking the key, therefore reports
   * 0 percent.
   */
  @SerializedName("percent_completed")
  private Integer percentCompleted = 0;

  @SerializedName("exposure_status")
  private ExposureStatusEnum exposureStatus = null;

  @SerializedName("media_name")
  private String mediaName = null;

  @SerializedName("media_vendor")
  private String mediaVendor = null;

  /**
   * The three media dimensions are Float objects, so values that are absent stay null instead of
   * becoming 0.
   */
  @SerializedName("media_around")
  private Float mediaAround = null;

  @SerializedName("media_along")
  private Float mediaAlong = null;

  @SerializedName("media_thickness")
  private Float mediaThickness = null;

  /**
   * The setters keep the caller's Date reference, so later changes to that Date object change this
   * job's equality and hash.
   */
  @SerializedName("start_time")
  private Date startTime = null;

  @SerializedName("end_time")
  private Date endTime = null;

  public Integer getJobId() {
    return jobId;
  }

  public void setJobId(Integer jobId) {
    this.jobId = jobId;
  }

  public String getJobName() {
    return jobName;
  }

  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  public String getSepName() {
    return sepName;
  }

  public void setSepName(String sepName) {
    this.sepName = sepName;
  }

  public Integer getPercentCompleted() {
    return percentCompleted;
  }

  public void setPercentCompleted(Integer percentCompleted) {
    this.percentCompleted = percentCompleted;
  }

  public ExposureStatusEnum getExposureStatus() {
    return exposureStatus;
  }

  public void setExposureStatus(ExposureStatusEnum exposureStatus) {
    this.exposureStatus = exposureStatus;
  }

  public String getMediaName() {
    return mediaName;
  }

  public void setMediaName(String mediaName) {
    this.mediaName = mediaName;
  }

  public String getMediaVendor() {
    return mediaVendor;
  }

  public void setMediaVendor(String mediaVendor) {
    this.mediaVendor = mediaVendor;
  }

  public Float getMediaAround() {
    return mediaAround;
  }

  public void setMediaAround(Float mediaAround) {
    this.mediaAround = mediaAround;
  }

  public Float getMediaAlong() {
    return mediaAlong;
  }

  public void setMediaAlong(Float mediaAlong) {
    this.mediaAlong = mediaAlong;
  }

  public Float getMediaThickness() {
    return mediaThickness;
  }

  public void setMediaThickness(Float mediaThickness) {
    this.mediaThickness = mediaThickness;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Job job = (Job) o;
    // Each clause treats two nulls as equal and a null against a value as unequal. Float.equals
    // compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ, and Date.equals
    // compares millisecond instants.
    return (this.jobId == null ? job.jobId == null : this.jobId.equals(job.jobId))
        && (this.jobName == null ? job.jobName == null : this.jobName.equals(job.jobName))
        && (this.sepName == null ? job.sepName == null : this.sepName.equals(job.sepName))
        && (this.percentCompleted == null ? job.percentCompleted == null
            : this.percentCompleted.equals(job.percentCompleted))
        && (this.exposureStatus == null ? job.exposureStatus == null
            : this.exposureStatus.equals(job.exposureStatus))
        && (this.mediaName == null ? job.mediaName == null : this.mediaName.equals(job.mediaName))
        && (this.mediaVendor == null ? job.mediaVendor == null
            : this.mediaVendor.equals(job.mediaVendor))
        && (this.mediaAround == null ? job.mediaAround == null
            : this.mediaAround.equals(job.mediaAround))
        && (this.mediaAlong == null ? job.mediaAlong == null
            : this.mediaAlong.equals(job.mediaAlong))
        && (this.mediaThickness == null ? job.mediaThickness == null
            : this.mediaThickness.equals(job.mediaThickness))
        && (this.startTime == null ? job.startTime == null
            : this.startTime.equals(job.startTime))
        && (this.endTime == null ? job.endTime == null : this.endTime.equals(job.endTime));
  }

  @Override
  public int hashCode() {
    // Folds the fields in equals order as result = 31 * result + fieldHash, using 0 for null. For
    // example, with only jobId = 5 set (percentCompleted's 0 also hashes to 0), the first step
    // gives 31 * 17 + 5 = 532, and each later zero-hash field just multiplies by 31.
    int result = 17;
    result = 31 * result + (this.jobId == null ? 0 : this.jobId.hashCode());
    result = 31 * result + (this.jobName == null ? 0 : this.jobName.hashCode());
    result = 31 * result + (this.sepName == null ? 0 : this.sepName.hashCode());
    result = 31 * result + (this.percentCompleted == null ? 0 : this.percentCompleted.hashCode());
    result = 31 * result + (this.exposureStatus == null ? 0 : this.exposureStatus.hashCode());
    result = 31 * result + (this.mediaName == null ? 0 : this.mediaName.hashCode());
    result = 31 * result + (this.mediaVendor == null ? 0 : this.mediaVendor.hashCode());
    result = 31 * result + (this.mediaAround == null ? 0 : this.mediaAround.hashCode());
    result = 31 * result + (this.mediaAlong == null ? 0 : this.mediaAlong.hashCode());
    result = 31 * result + (this.mediaThickness == null ? 0 : this.mediaThickness.hashCode());
    result = 31 * result + (this.startTime == null ? 0 : this.startTime.hashCode());
    result = 31 * result + (this.endTime == null ? 0 : this.endTime.hashCode());
    return result;
  }


  @Override
  public String toString() {
    // Unset fields print as the word null, since StringBuilder.append(Object) converts null that
    // way; the output ends with a newline after the closing brace.
    java.lang.StringBuilder sb = new java.lang.StringBuilder();
    sb.append("class Job {\n");

    sb.append("  jobId: ").append(this.jobId).append("\n");
    sb.append("  jobName: ").append(this.jobName).append("\n");
    sb.append("  sepName: ").append(this.sepName).append("\n");
    sb.append("  percentCompleted: ").append(this.percentCompleted).append("\n");
    sb.append("  exposureStatus: ").append(this.exposureStatus).append("\n");
    sb.append("  mediaName: ").append(this.mediaName).append("\n");
    sb.append("  mediaVendor: ").append(this.mediaVendor).append("\n");
    sb.append("  mediaAround: ").append(this.mediaAround).append("\n");
    sb.append("  mediaAlong: ").append(this.mediaAlong).append("\n");
    sb.append("  mediaThickness: ").append(this.mediaThickness).append("\n");
    sb.append("  startTime: ").append(this.startTime).append("\n");
    sb.append("  endTime: ").append(this.endTime).append("\n");
    sb.append("}\n");
    return sb.toString();
  }


}
