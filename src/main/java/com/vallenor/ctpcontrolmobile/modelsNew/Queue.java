/*
 * Gson model for the jobs in one queue of a device: a queue type, a serial number and a list of
 * Job objects. equals and hashCode cover all three fields and compare the jobs list element by
 * element through Job.equals.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Jobs from queue
 */
public class Queue {
  public enum QueueTypeEnum {
    Running, Waiting, Hold, Completed
  }

  @SerializedName("queue_type")
  private QueueTypeEnum queueType = null;

  @SerializedName("serial_number")
  private String serialNumber = null;

  @SerializedName("jobs")
  private List<Job> jobs = null;

  public QueueTypeEnum getQueueType() {
    return queueType;
  }

  public void setQueueType(QueueTypeEnum queueType) {
    this.queueType = queueType;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public List<Job> getJobs() {
    return jobs;
  }

  public void setJobs(List<Job> jobs) {
    this.jobs = jobs;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Queue queue = (Queue) o;
    // Jobs order matters because List.equals compares position by position, and a null list is not
    // equal to an empty one.
    return (this.queueType == null ? queue.queueType == null : this.queueType.equals(queue.queueType))
      && (this.serialNumber == null ? queue.serialNumber == null
      : this.serialNumber.equals(queue.serialNumber))
      && (this.jobs == null ? queue.jobs == null : this.jobs.equals(queue.jobs));
  }

  @Override
  public int hashCode() {
    // With all three fields null the result is 31 * 31 * (31 * 17) = 506447; a non-null queue type
    // adds its identity hash, which may change between runs.
    int result = 17;
    result = 31 * result + (this.queueType == null ? 0 : this.queueType.hashCode());
    result = 31 * result + (this.serialNumber == null ? 0 : this.serialNumber.hashCode());
    result = 31 * result + (this.jobs == null ? 0 : this.jobs.hashCode());
    return result;
  }


  @Override
  public String toString() {
    java.lang.StringBuilder sb = new java.lang.StringBuilder();
    sb.append("class Queue {\n");

    sb.append("  queueType: ").append(this.queueType).append("\n");
    sb.append("  serialNumber: ").append(this.serialNumber).append("\n");
    sb.append("  jobs: ").append(this.jobs).append("\n");
    sb.append("}\n");
    return sb.toString();
  }


}
