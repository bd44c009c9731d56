package com.obnedor.tripos.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * What the card processor answered, as a triPOS reply reports it (its "_processor" object).
 */
public class Processor {

  @SerializedName("processorLogs")
  private String[] processorLogs;

  @SerializedName("processorRawResponse")
  private String processorRawResponse;

  @SerializedName("processorRequestWasApproved")
  private boolean processorRequestWasApproved;

  @SerializedName("processorResponseMessage")
  private String processorResponseMessage;

  @SerializedName("processorResponseCode")
  private String processorResponseCode;

  public String[] getProcessorLogs() {
    return processorLogs;
  }

  public String getProcessorRawResponse() {
    return processorRawResponse;
  }

  public boolean getProcessorRequestWasApproved() {
    return processorRequestWasApproved;
  }

  public String getProcessorResponseMessage() {
    return processorResponseMessage;
  }

  @Override
  public String toString() {
    return "Processor [approved=" + processorRequestWasApproved + ", responseCode=" + processorResponseCode + ", responseMessage="
      + processorResponseMessage + ", logs=" + Arrays.toString(processorLogs) + "]";
  }
}
