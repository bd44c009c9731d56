/*
 * Carries the results of the initial order lookup: bill-to, ship-to, order id, customer mode, rows
 * for the lookup table with their headings and IDs, general and ship-date lists, bill-to and
 * ship-to display data, ship-to lead time and a prospect index. It is a plain holder with no logic
 * beyond toString, which lists most fields on separate labelled lines for reading in logs.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.EDynArray;

public class OEInitialResults {

  /**
   * No field has a default, so each getter returns null until its setter has been called.
   */
  private String billTo;
  private String shipTo;
  private String oid;
  private String cusMode;
  private EDynArray tableHeadings;
  private EDynArray tableData;
  private EDynArray tableIDs;
  private EDynArray genList;
  private EDynArray shipDateList;
  private EDynArray btDisplayData;
  private EDynArray stDisplayData;
  private String stLeadTime;
  private String prospectIndex;
  
  /**
   * Null fields print as "null" through string concatenation. cusMode is the only field left out
   * of the output.
   */
  public String toString(){
    String s = "";
    s+=" BT: "+billTo;
    s+=" \nST: "+shipTo;
    s+=" \noid: "+oid;
    s+=" \ntable headings: "+tableHeadings;
    s+=" \ntableData: "+tableData;
    s+=" \ntableIDs: "+tableIDs;
    s+=" \ngen List: "+genList;
    s+="\nship Date List :"+shipDateList;
    s+="\n btDisplay :"+btDisplayData;
    s+="\nstDisplay :"+stDisplayData;
    s+="\n stLeadTime: "+stLeadTime;
    s+="\nprospectIndex: "+prospectIndex;
    return s;
  }

  public String getBillTo() {
    return billTo;
  }

  public void setBillTo(String billTo) {
    this.billTo = billTo;
  }

  public String getCusMode() {
    return cusMode;
  }

  public void setCusMode(String newCusMode) {
    cusMode = newCusMode;
  }

  public EDynArray getGenList() {
    return genList;
  }

  public void setGenList(EDynArray genList) {
    this.genList = genList;
  }

  public String getOid() {
    return oid;
  }

  public void setOid(String oid) {
    this.oid = oid;
  }

  public EDynArray getShipDateList() {
    return shipDateList;
  } 

  public void setShipDateList(EDynArray shipDateList) {
    this.shipDateList = shipDateList;
  }

  public String getShipTo() {
    return shipTo;
  }

  public void setShipTo(String newShipTo) {
    shipTo = newShipTo;
  }

  public EDynArray getTableData() {
    return tableData;
  }

  public void setTableData(EDynArray newTableData) {
    tableData = newTableData;
  }

  public EDynArray getTableHeadings() {
    return tableHeadings;
  }

  public void setTableHeadings(EDynArray newTableHeadings) {
    tableHeadings = newTableHeadings;
  }

  public EDynArray getTableIDs() {
    return tableIDs;
  }

  public void setTableIDs(EDynArray tableIDs) {
    this.tableIDs = tableIDs;
  }

  public EDynArray getBtDisplayData() {
    return btDisplayData;
  }

  public void setBtDisplayData(EDynArray btDisplayData) {
    this.btDisplayData = btDisplayData;
  }

public String getProspectIndex() {
  return prospectIndex;
}

public void setProspectIndex(String prospectIndex) {
  this.prospectIndex = prospectIndex;
}

public EDynArray getStDisplayData() {
  return stDisplayData;
}

public void setStDisplayData(EDynArray stDisplayData) {
  this.stDisplayData = stDisplayData;
}

public String getStLeadTime() {
  return stLeadTime;
}

public void setStLeadTime(String stLeadTime) {
  this.stLeadTime = stLeadTime;
}
}
