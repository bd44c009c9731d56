package com.obnedor.tripos.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One error of a triPOS reply (an element of its "_errors" list).
 */
public class ApiError {

  @SerializedName("developerMessage")
  private String developerMessage;

  @SerializedName("userMessage")
  private String userMessage;

  @SerializedName("errorType")
  private String errorType;

  public String getDeveloperMessage() {
    return developerMessage;
  }

  @Override
  public String toString() {
    return "ApiError [errorType=" + errorType + ", userMessage=" + userMessage + ", developerMessage=" + developerMessage + "]";
  }
}
