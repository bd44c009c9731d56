package com.obnedor.tripos.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One EMV tag of a triPOS reply: its key and value.
 */
public class Tag {

  @SerializedName("key")
  private String key;

  @SerializedName("value")
  private String value;

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }
}
