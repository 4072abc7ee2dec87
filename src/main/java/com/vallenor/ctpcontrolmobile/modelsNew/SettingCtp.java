package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

/**
 * The server's settings of one CTP: its nickname and whether its notifications are muted.
 */
public class SettingCtp {
  @SerializedName("serial_number")
  private String serialNumber = null;

  @SerializedName("nickname")
  private String name = "";

  @SerializedName("mute")
  private boolean mute = false;

  public String getSerialNumber() {
    return serialNumber;
  }

  public String getName() {
    return name;
  }

  public boolean getMute() {
    return mute;
  }
}
