/*
 * Gson model for error responses; it has no setters, and an absent "success" key leaves the
 * primitive at false.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

/**
 * Used to parse error responses
 */

public class ErrorResponse {

    @SerializedName("success")
    boolean success;

    @SerializedName("error")
    String error;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
