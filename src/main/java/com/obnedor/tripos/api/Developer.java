package com.obnedor.tripos.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A developer identity of the triPOS configuration; requests to triPOS are signed with its key
 * and secret.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Developer {

  @XmlElement(name = "developerKey")
  private String developerKey;

  @XmlElement(name = "developerSecret")
  private String developerSecret;

  public String getDeveloperKey() {
    return developerKey;
  }

  public String getDeveloperSecret() {
    return developerSecret;
  }
}
