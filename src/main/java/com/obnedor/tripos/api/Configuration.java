package com.obnedor.tripos.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The triPOS configuration file (triPOS.config) of a directly connected lane, read with JAXB; for
 * cloud lanes the client builds one in memory from the host and application it knows. Sections
 * the client does not read are ignored.
 */
@XmlRootElement(name = "configuration")
@XmlAccessorType(XmlAccessType.FIELD)
public class Configuration {

  @XmlElement(name = "developers")
  private Developers developers;

  @XmlElement(name = "host")
  private Host host;

  @XmlElement(name = "application")
  private Application application;

  @XmlElement(name = "server")
  private Server server;

  @XmlElement(name = "transaction")
  private Transaction transaction;

  @XmlElement(name = "lanes")
  private Lanes lanes;

  /** The developer identities. */
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Developers {
    @XmlElement(name = "developer")
    private List<Developer> developer = new ArrayList<Developer>();

    public List<Developer> getDeveloper() {
      return developer;
    }
  }

  /** The local triPOS service. */
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Server {
    @XmlElement(name = "listeningPort")
    private String listeningPort;

    public String getListeningPort() {
      return listeningPort;
    }
  }

  /** Transaction settings. */
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Transaction {
    @XmlElement(name = "signatureFormat")
    private String signatureFormat;

    @XmlElement(name = "marketCode")
    private String marketCode;

    @XmlElement(name = "isDebitRefundSupported")
    private boolean isDebitRefundSupported;

    public String getSignatureFormat() {
      return signatureFormat;
    }

    public String getMarketCode() {
      return marketCode;
    }

    public boolean getIsDebitRefundSupported() {
      return isDebitRefundSupported;
    }
  }

  /** The configured lanes. */
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Lanes {
    @XmlElement(name = "serialLane")
    private List<SerialLane> serialLane = new ArrayList<SerialLane>();

    public List<SerialLane> getSerialLane() {
      return serialLane;
    }
  }

  public Configuration() {
  }

  public Developers getDevelopers() {
    return developers;
  }

  public Host getHost() {
    return host;
  }

  public void setHost(Host host) {
    this.host = host;
  }

  public Application geApplication() {
    return application;
  }

  public void setApplication(Application application) {
    this.application = application;
  }

  public Server getServer() {
    return server;
  }

  public Transaction getTransaction() {
    return transaction;
  }

  public Lanes getLanes() {
    return lanes;
  }
}
