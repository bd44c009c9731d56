package com.obnedor.tripos.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The triPOS reply to a signature request.
 */
public class SignatureResponse {

  @SerializedName("_hasErrors")
  private boolean hasErrors;

  @SerializedName("_errors")
  private List<ApiError> errors;

  @SerializedName("signature")
  private Signature signature;

  public boolean getHasErrors() {
    return hasErrors;
  }

  public List<ApiError> getErrors() {
    return errors;
  }

  public Signature getSignature() {
    return signature;
  }
}
