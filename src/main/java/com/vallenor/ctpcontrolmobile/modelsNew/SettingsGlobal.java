/*
 * Holds the app-wide user settings (mute flag, UI language and the two push_between strings) as a
 * Gson-mapped bean whose JSON keys come from the SerializedName annotations; getters and setters
 * expose each field, and toString prints them one per line.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

public class SettingsGlobal {
  @SerializedName("mute")
  private boolean mute = false;

  @SerializedName("language")
  private LanguageEnum language = null;

  @SerializedName("push_between_start")
  private String pushBetweenStart = null;

  @SerializedName("push_between_stop")
  private String pushBetweenStop = null;

  /**
   * Gson calls this no-argument constructor when one exists, so JSON that lacks "language" still
   * yields english, not the null set by the field initializer.
   */
  public SettingsGlobal() {
    mute = false;
    language = LanguageEnum.english;
    pushBetweenStart = null;
    pushBetweenStop = null;
  }

  public boolean getMute() {
    return mute;
  }

  public void setMute(boolean mute) {
    this.mute = mute;
  }

  public LanguageEnum getLanguage() {
    return language;
  }

  public void setLanguage(LanguageEnum language) {
    this.language = language;
  }

  public String getPushBetweenStart() {
    return pushBetweenStart;
  }

  public void setPushBetweenStart(String pushBetweenStart) {
    this.pushBetweenStart = pushBetweenStart;
  }

  public String getPushBetweenStop() {
    return pushBetweenStop;
  }

  public void setPushBetweenStop(String pushBetweenStop) {
    this.pushBetweenStop = pushBetweenStop;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SettingsGlobal {\n");
    
    sb.append("  mute: ").append(mute).append("\n");
    sb.append("  language: ").append(language).append("\n");
    sb.append("  pushBetweenStart: ").append(pushBetweenStart).append("\n");
    sb.append("  pushBetweenStop: ").append(pushBetweenStop).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
