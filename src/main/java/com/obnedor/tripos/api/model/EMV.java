package com.obnedor.tripos.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The EMV (chip card) data of a triPOS sale reply.
 */
public class EMV {

  @SerializedName("applicationIdentifier")
  private String applicationIdentifier;

  @SerializedName("applicationLabel")
  private String applicationLabel;

  @SerializedName("applicationPreferredName")
  private String applicationPreferredName;

  @SerializedName("cryptogram")
  private String cryptogram;

  @SerializedName("issuerCodeTableIndex")
  private String issuerCodeTableIndex;

  @SerializedName("tags")
  private List<Tag> tags;

  public String getApplicationIdentifier() {
    return applicationIdentifier;
  }

  public String getApplicationLabel() {
    return applicationLabel;
  }

  public String getApplicationPreferredName() {
    return applicationPreferredName;
  }

  public String getCryptogram() {
    return cryptogram;
  }

  public String getIssuerCodeTableIndex() {
    return issuerCodeTableIndex;
  }

  public List<Tag> getTags() {
    return tags;
  }
}
