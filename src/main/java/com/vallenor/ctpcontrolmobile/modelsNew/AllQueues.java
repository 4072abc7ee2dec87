/*
 * Gson model of a device's job queues, split into running, waiting, hold and completed lists of
 * Job. Equality, hashing and printing all use the four lists.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllQueues {

  /**
   * Each list stays null when its key is missing from the JSON, so callers must check for null
   * before iterating.
   */
  @SerializedName("running")
  private List<Job> running = null;
  @SerializedName("waiting")
  private List<Job> waiting = null;
  @SerializedName("hold")
  private List<Job> hold = null;
  @SerializedName("completed")
  private List<Job> completed = null;

  public List<Job> getRunning() {
    return running;
  }

  public void setRunning(List<Job> running) {
    this.running = running;
  }

  public List<Job> getWaiting() {
    return waiting;
  }

  public void setWaiting(List<Job> waiting) {
    this.waiting = waiting;
  }

  public List<Job> getHold() {
    return hold;
  }

  public void setHold(List<Job> hold) {
    this.hold = hold;
  }

  public List<Job> getCompleted() {
    return completed;
  }

  public void setCompleted(List<Job> completed) {
    this.completed = completed;
  }


  @Override
  public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      AllQueues allQueues = (AllQueues) o;

      // Compares the lists in a null-safe way: two null lists match, but null and an empty list do
      // not.
      if (running != null ? !running.equals(allQueues.running) : allQueues.running != null) return false;
      if (waiting != null ? !waiting.equals(allQueues.waiting) : allQueues.waiting != null) return false;
      if (hold != null ? !hold.equals(allQueues.hold) : allQueues.hold != null) return false;
      return completed != null ? completed.equals(allQueues.completed) : allQueues.completed == null;
  }

  @Override
  public int hashCode() {
      // Standard 17/31 hash; with all four lists null, the result is 17 multiplied by 31 four
      // times, which is 15699857.
      int result = 17;
      result = 31 * result + (running != null ? running.hashCode() : 0);
      result = 31 * result + (waiting != null ? waiting.hashCode() : 0);
      result = 31 * result + (hold != null ? hold.hashCode() : 0);
      result = 31 * result + (completed != null ? completed.hashCode() : 0);
      return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AllQueues {\n");

    // A null list prints as "null", so a missing key and an empty list "[]" can be told apart.
    sb.append("  running: ").append(running).append("\n");
    sb.append("  waiting: ").append(waiting).append("\n");
    sb.append("  hold: ").append(hold).append("\n");
    sb.append("  completed: ").append(completed).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
