/*
 * Gson model for an error body whose "error_type" key maps to one of four enum constants;
 * equality, hashing and text form all depend on that single field.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

/**
 * Error
 */
public class Error {
  public enum ErrorTypeEnum {
    @SerializedName("already-exists") ALREADY_EXITS("already-exists"),
    @SerializedName("missing-data") MISSING_DATA("missing-data"),
    @SerializedName("unknown-error") UNKNOWN_ERROR("unknown-error"),
    @SerializedName("unknown-mobile") UNKNOWN_MOBILE("unknown-mobile");
    private final String value;

    ErrorTypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  @SerializedName("error_type")
  private ErrorTypeEnum errorType = null;

  public ErrorTypeEnum getErrorType() {
    return errorType;
  }

  public void setErrorType(ErrorTypeEnum errorType) {
    this.errorType = errorType;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Error error = (Error) o;
    // Two errors are equal when both types are null or both are the same constant, since enum
    // equals is identity.
    return (this.errorType == null ? error.errorType == null : this.errorType.equals(error.errorType));
  }

  @Override
  public int hashCode() {
    // With a null type the result is 31 * 17 + 0 = 527; otherwise it adds the enum's identity
    // hash, which can differ between runs.
    int result = 17;
    result = 31 * result + (this.errorType == null ? 0 : this.errorType.hashCode());
    return result;
  }


  @Override
  public String toString() {
    java.lang.StringBuilder sb = new java.lang.StringBuilder();
    sb.append("class Error {\n");

    sb.append("  errorType: ").append(this.errorType).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
