package com.obnedor.tripos.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The triPOS reply to a request that stores a card as a payment account (token).
 */
public class PaymentAccountResponse {

  @SerializedName("_hasErrors")
  private boolean hasErrors;

  @SerializedName("_errors")
  private List<ApiError> errors;

  @SerializedName("_processor")
  private Processor processor;

  @SerializedName("isApproved")
  private boolean isApproved;

  @SerializedName("paymentAccountId")
  private String paymentAccountId;

  @SerializedName("statusCode")
  private String statusCode;

  public boolean getHasErrors() {
    return hasErrors;
  }

  public List<ApiError> getErrors() {
    return errors;
  }

  public Processor getProcessor() {
    return processor;
  }

  public boolean getIsApproved() {
    return isApproved;
  }

  public String getPaymentAccountId() {
    return paymentAccountId;
  }

  public String getStatusCode() {
    return statusCode;
  }
}
