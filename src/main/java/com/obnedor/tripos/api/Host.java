package com.obnedor.tripos.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The processor host account of the triPOS configuration: acceptor id, account id and account
 * token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Host {

  @XmlElement(name = "acceptorId")
  private String acceptorId;

  @XmlElement(name = "accountId")
  private String accountId;

  @XmlElement(name = "accountToken")
  private String accountToken;

  /** For reading the configuration file. */
  public Host() {
  }

  public Host(String acceptorId, String accountId, String accountToken) {
    this.acceptorId = acceptorId;
    this.accountId = accountId;
    this.accountToken = accountToken;
  }

  public String getAcceptorId() {
    return acceptorId;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getAccountToken() {
    return accountToken;
  }
}
