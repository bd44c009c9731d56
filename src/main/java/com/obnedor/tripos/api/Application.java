package com.obnedor.tripos.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The application section of the triPOS configuration: whether triPOS runs against the test
 * (certification) host.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Application {

  @XmlElement(name = "testMode")
  private boolean testMode;

  public Application() {
  }

  public boolean isTestMode() {
    return testMode;
  }

  public void setTestMode(boolean testMode) {
    this.testMode = testMode;
  }
}
