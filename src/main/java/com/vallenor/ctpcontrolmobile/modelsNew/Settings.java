/*
 * Gson model for app settings: a news link, a phone polling value, a global settings object and a
 * list of per-CTP settings. The explicit no-argument constructor lets Gson run the field
 * initializers, so keys missing from the JSON keep their defaults rather than becoming null.
 * equals and hashCode both cover the four fields and delegate to SettingsGlobal and SettingCtp for
 * the nested values.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings
 */
public class Settings {

    @SerializedName("news_link")
    private String newsLink = "";

    /**
     * Starts at 0 rather than null; of the four fields only global starts null.
     */
    @SerializedName("polling_phone")
    private Integer pollingPhone = 0;

    @SerializedName("global")
    private SettingsGlobal global = null;

    /**
     * Starts as an empty mutable ArrayList, so callers can iterate without a null check until
     * setCtps replaces it, possibly with null.
     */
    @SerializedName("ctps")
    private List<SettingCtp> ctps = new ArrayList<>();

    public Settings() {
    }

    public String getNewsLink() {
        return newsLink;
    }

    public void setNewsLink(String newsLink) {
        this.newsLink = newsLink;
    }

    public Integer getPollingPhone() {
        return pollingPhone;
    }

    public void setPollingPhone(Integer pollingPhone) {
        this.pollingPhone = pollingPhone;
    }

    public SettingsGlobal getGlobal() {
        return global;
    }

    public void setGlobal(SettingsGlobal global) {
        this.global = global;
    }

    public List<SettingCtp> getCtps() {
        return ctps;
    }

    public void setCtps(List<SettingCtp> ctps) {
        this.ctps = ctps;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Settings settings = (Settings) o;
        // Each field is compared null-safely; an empty ctps list and a null one are unequal, and
        // list order matters.
        return (this.newsLink == null ? settings.newsLink == null
                : this.newsLink.equals(settings.newsLink))
                && (this.pollingPhone == null ? settings.pollingPhone == null
                : this.pollingPhone.equals(settings.pollingPhone))
                && (this.global == null ? settings.global == null
                : this.global.equals(settings.global))
                && (this.ctps == null ? settings.ctps == null : this.ctps.equals(settings.ctps));
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Mixes the four field hashes in equals order with the 31 * result + hash step, using 0
        // for null.
        result = 31 * result + (this.newsLink == null ? 0 : this.newsLink.hashCode());
        result = 31 * result + (this.pollingPhone == null ? 0 : this.pollingPhone.hashCode());
        result = 31 * result + (this.global == null ? 0 : this.global.hashCode());
        result = 31 * result + (this.ctps == null ? 0 : this.ctps.hashCode());
        return result;
    }


    @Override
    public String toString() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("class Settings {\n");

        sb.append("  newsLink: ").append(this.newsLink).append("\n");
        sb.append("  pollingPhone: ").append(this.pollingPhone).append("\n");
        sb.append("  global: ").append(this.global).append("\n");
        sb.append("  ctps: ").append(this.ctps).append("\n");
        sb.append("}\n");
        return sb.toString();
    }


}
