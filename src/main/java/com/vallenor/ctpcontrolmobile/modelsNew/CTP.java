/*
 * Gson model of one platesetter, with its serial number, nickname, model, automation type and a
 * connected flag read from the JSON "connected" key. Getters and setters expose each field.
 * equals, hashCode and toString use the first four fields and leave out the connected flag.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

public class CTP {

  @SerializedName("serial_number")
  private String serialNumber = null;
  /**
   * Defaults to "" instead of null, so a missing nickname can be shown without a null check,
   * unless the JSON sets it to null.
   */
  @SerializedName("ctp_nickname")
  private String ctpNickname = "";
  @SerializedName("model")
  private String model = null;
  @SerializedName("automation_type")
  private AutomationTypeEnum automationType = null;

  /**
   * A missing "connected" key leaves this false.
   */
  @SerializedName("connected")
  private boolean isConnected;

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public String getCtpNickname() {
    return ctpNickname;
  }

  public void setCtpNickname(String ctpNickname) {
    this.ctpNickname = ctpNickname;
  }

  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public AutomationTypeEnum getAutomationType() {
    return automationType;
  }

  public void setAutomationType(AutomationTypeEnum automationType) {
    this.automationType = automationType;
  }

  public boolean isConnected() {
    return isConnected;
  }

  public void setConnected(boolean connected) {
    isConnected = connected;
  }

  @Override
  public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CTP ctp = (CTP) o;

      // Two CTPs that differ only in connection state compare as equal.
      if (serialNumber != null ? !serialNumber.equals(ctp.serialNumber) : ctp.serialNumber != null) return false;
      if (ctpNickname != null ? !ctpNickname.equals(ctp.ctpNickname) : ctp.ctpNickname != null) return false;
      if (model != null ? !model.equals(ctp.model) : ctp.model != null) return false;
      // Enum constants are singletons, so this equals check is the same as comparing references.
      return automationType != null ? automationType.equals(ctp.automationType) : ctp.automationType == null;
  }

  @Override
  public int hashCode() {
      // An empty nickname hashes to 0 like a null field, so a new instance with no fields set
      // hashes to 15699857, the same as all-null fields.
      int result = 17;
      result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
      result = 31 * result + (ctpNickname != null ? ctpNickname.hashCode() : 0);
      result = 31 * result + (model != null ? model.hashCode() : 0);
      result = 31 * result + (automationType != null ? automationType.hashCode() : 0);
      return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CTP {\n");

    // The connected flag is not printed.
    sb.append("  serialNumber: ").append(serialNumber).append("\n");
    sb.append("  ctpNickname: ").append(ctpNickname).append("\n");
    sb.append("  model: ").append(model).append("\n");
    sb.append("  automationType: ").append(automationType).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

  public enum AutomationTypeEnum {

    MCU,
    SCU,
    APL,
    CL;
  }
}
