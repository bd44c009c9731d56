package com.obnedor.tripos.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A lane (PIN pad on a serial port) of the triPOS configuration; the lane set to initialize on
 * startup is the one the client uses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SerialLane {

  @XmlElement(name = "laneId")
  private String laneId;

  @XmlElement(name = "initializeOnStartup")
  private boolean initializeOnStartup;

  public String getLaneId() {
    return laneId;
  }

  public boolean isInitializeOnStartup() {
    return initializeOnStartup;
  }
}
