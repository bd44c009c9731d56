package com.obnedor.tripos.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signature a triPOS reply carries: the pen data, its format and the capture status.
 */
public class Signature {

  @SerializedName("data")
  private String data;

  @SerializedName("format")
  private String format;

  @SerializedName("statusCode")
  private String statusCode;

  public String getData() {
    return data;
  }

  public String getFormat() {
    return format;
  }

  public String getStatusCode() {
    return statusCode;
  }
}
