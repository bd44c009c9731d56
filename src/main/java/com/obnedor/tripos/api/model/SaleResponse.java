package com.obnedor.tripos.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The triPOS reply to a sale: approval, card data, EMV data, processor answer and signature.
 */
public class SaleResponse {

  @SerializedName("_hasErrors")
  private boolean hasErrors;

  @SerializedName("_errors")
  private List<ApiError> errors;

  @SerializedName("_processor")
  private Processor processor;

  @SerializedName("isApproved")
  private boolean isApproved;

  @SerializedName("statusCode")
  private String statusCode;

  @SerializedName("accountNumber")
  private String accountNumber;

  @SerializedName("entryMode")
  private String entryMode;

  @SerializedName("expirationMonth")
  private String expirationMonth;

  @SerializedName("expirationYear")
  private String expirationYear;

  @SerializedName("paymentType")
  private String paymentType;

  @SerializedName("pinVerified")
  private boolean pinVerified;

  @SerializedName("emv")
  private EMV emv;

  @SerializedName("signature")
  private Signature signature;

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

  public String getStatusCode() {
    return statusCode;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public String getEntryMode() {
    return entryMode;
  }

  public String getExpirationMonth() {
    return expirationMonth;
  }

  public String getExpirationYear() {
    return expirationYear;
  }

  public String getPaymentType() {
    return paymentType;
  }

  public boolean getPinVerified() {
    return pinVerified;
  }

  public EMV getEmv() {
    return emv;
  }

  public Signature getSignature() {
    return signature;
  }

  @Override
  public String toString() {
    return "SaleResponse [statusCode=" + statusCode + ", isApproved=" + isApproved + ", entryMode=" + entryMode + ", paymentType="
      + paymentType + ", hasErrors=" + hasErrors + ", processor=" + processor + "]";
  }
}
