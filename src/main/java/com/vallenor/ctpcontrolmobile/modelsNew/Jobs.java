/*
 * Gson model pairing a device serial number with a list of Job objects. Equality and hashing cover
 * both fields and reach into each Job through List.equals and List.hashCode.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Jobs
 */
public class Jobs {
  @SerializedName("serial_number")
  private String serialNumber = null;

  @SerializedName("jobs")
  private List<Job> jobs = null;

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
    Jobs jobs1 = (Jobs) o;
    // List.equals is order-sensitive, so the same jobs in a different order make two Jobs unequal;
    // a null list equals only another null list, not an empty one.
    return (this.serialNumber == null ? jobs1.serialNumber == null
        : this.serialNumber.equals(jobs1.serialNumber))
        && (this.jobs == null ? jobs1.jobs == null : this.jobs.equals(jobs1.jobs));
  }

  @Override
  public int hashCode() {
    // With both fields null the result is 31 * (31 * 17) = 16337.
    int result = 17;
    result = 31 * result + (this.serialNumber == null ? 0 : this.serialNumber.hashCode());
    result = 31 * result + (this.jobs == null ? 0 : this.jobs.hashCode());
    return result;
  }


  @Override
  public String toString() {
    java.lang.StringBuilder sb = new java.lang.StringBuilder();
    sb.append("class Jobs {\n");

    sb.append("  serialNumber: ").append(this.serialNumber).append("\n");
    sb.append("  jobs: ").append(this.jobs).append("\n");
    sb.append("}\n");
    return sb.toString();
  }


}
