/*
 * Holds the choices gathered for starting a new order: mode, price, receive and ship branches,
 * bill-to and ship-to, source, required and ship dates, the ID of an order to post against, and
 * who ordered. It also carries flags for post entry, bid and checking the ordered-by value. It
 * only stores and returns values and has no validation or behaviour of its own. Every String field
 * starts as an empty string, so a getter returns "" rather than null until a setter stores
 * something else.
 */
package com.obnedor.orderentry.prototype;

public class NewInitialOrderValue {
  /**
   * Empty-string defaults let callers call String methods on any getter result without a null
   * check, unless null was set explicitly.
   */
  private String mode="";
  private String priceBranch="";
  private String receiveBranch="";
  private String shipBranch="";
  private String billTo="";
  private String shipTo="";
  private String glSource="";
  private String requireDate="";
  private String shipDate="";
  private String postOrderID="";
  private String orderedBy="";
  private boolean checkOrderBy=false;
  /**
   * postEntry and isBid are not initialized here, so Java gives them false, the same as
   * checkOrderBy.
   */
  private boolean postEntry;
  private boolean isBid;


  public String getBillTo() {
    return billTo;
  }

  public void setBillTo(String billTo) {
    this.billTo = billTo;
  }

  public String getGlSource() {
    return glSource;
  }

  public void setGlSource(String glSource) {
    this.glSource = glSource;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public boolean isPostEntry() {
    return postEntry;
  }

  public void setPostEntry(boolean postEntry) {
    this.postEntry = postEntry;
  }

  public String getPostOrderID() {
    return postOrderID;
  }

  public void setPostOrderID(String postOrderID) {
    this.postOrderID = postOrderID;
  }

  public String getPriceBranch() {
    return priceBranch;
  }

  public void setPriceBranch(String priceBranch) {
    this.priceBranch = priceBranch;
  }

  public String getReceiveBranch() {
    return receiveBranch;
  }

  public void setReceiveBranch(String receiveBranch) {
    this.receiveBranch = receiveBranch;
  }

  public void setShipBranch(String shipBranch) {
    this.shipBranch = shipBranch;
  }

  public String getShipBranch() {
    return shipBranch;
  }

  public String getRequireDate() {
    return requireDate;
  }

  public void setRequireDate(String date) {
    requireDate = date;
  }

  public String getShipDate() {
    return shipDate;
  }

  public void setShipDate(String date) {
    shipDate = date;
  }

  public String getShipTo() {
    return shipTo;
  }

  public void setShipTo(String newShipTo) {
    shipTo = newShipTo;
  }

  public boolean isBid() {
    return isBid;
  }

  /**
   * The boolean is read back through isBid() and written through setBid(), following the bean
   * naming for a field that already starts with "is".
   */
  public void setBid(boolean isBid) {
    this.isBid = isBid;
  }

  public String getOrderedBy() {
    return orderedBy;
  }

  public void setOrderedBy(String orderedBy) {
    this.orderedBy = orderedBy;
  }

  public boolean isCheckOrderBy() {
    return checkOrderBy;
  }

  public void setCheckOrderBy(boolean checkOrderBy) {
    this.checkOrderBy = checkOrderBy;
  }
}
