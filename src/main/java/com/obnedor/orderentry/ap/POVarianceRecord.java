/*
 * A mutable bean for one variance record: creation date, user, writer, status and assignee
 * strings; EDynArray lists of IDs, quantities, prices and units of measure; and two flags for
 * whether a PO image or an invoice image exists. Each accessor just gets or sets its field. The
 * strings start as empty strings and the flags as false, so those getters never return null on a
 * fresh record, while the four EDynArray fields stay null until set.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.EDynArray;

public class POVarianceRecord {

   private String createDate = "";
   private String user = "";
   private String writer = "";
   /**
    * The setters store the array reference they are given, and the getters return that same
    * reference, so changes made through it appear in the record.
    */
   private EDynArray ldids;
   private EDynArray qty;
   private EDynArray price;
   private EDynArray uom;
   private boolean hasPOImage = false;
   private boolean hasInvImage = false;
   private String status = "";
   private String assigned = "";

   public String getAssigned() {
      return assigned;
   }

   public void setAssigned(String assigned) {
      this.assigned = assigned;
   }

   public String getCreateDate() {
      return createDate;
   }

   public void setCreateDate(String createDate) {
      this.createDate = createDate;
   }

   public boolean isHasInvImage() {
      return hasInvImage;
   }

   public void setHasInvImage(boolean hasInvImage) {
      this.hasInvImage = hasInvImage;
   }

   public boolean isHasPOImage() {
      return hasPOImage;
   }

   public void setHasPOImage(boolean hasPOImage) {
      this.hasPOImage = hasPOImage;
   }

   public EDynArray getLdids() {
      return ldids;
   }

   public void setLdids(EDynArray ldids) {
      this.ldids = ldids;
   }

   public EDynArray getPrice() {
      return price;
   }

   public void setPrice(EDynArray price) {
      this.price = price;
   }

   public EDynArray getQty() {
      return qty;
   }

   public void setQty(EDynArray qty) {
      this.qty = qty;
   }

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public EDynArray getUom() {
      return uom;
   }

   public void setUom(EDynArray uom) {
      this.uom = uom;
   }

   public String getUser() {
      return user;
   }

   public void setUser(String user) {
      this.user = user;
   }

   public String getWriter() {
      return writer;
   }

   public void setWriter(String writer) {
      this.writer = writer;
   }
}
