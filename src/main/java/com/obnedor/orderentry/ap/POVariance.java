/*
 * A plain holder for one purchase-order variance result: a variance total and a PO variance total
 * kept as strings, three flags for extra PO lines, extra invoice lines and differing lines, a
 * free-text other difference, and the payable and PO IDs. Each getter and setter reads or writes
 * its field directly, with no validation or conversion. No field is initialised, so the strings
 * start null and the flags false until set.
 */
package com.obnedor.orderentry.ap;

public class POVariance {

   /**
    * The totals are stored as strings exactly as given, so any parsing or formatting is left to
    * callers.
    */
   private String varTotal;
   private String poVarTotal;
   private boolean addlPOLines;
   private boolean addlInvoiceLines;
   private boolean differentLines;
   private String otherDiff;
   private String apId;
   private String poId;


   public boolean isAddlInvoiceLines() {
      return addlInvoiceLines;
   }

   public void setAddlInvoiceLines(boolean addlInvoiceLines) {
      this.addlInvoiceLines = addlInvoiceLines;
   }

   public boolean isAddlPOLines() {
      return addlPOLines;
   }

   public void setAddlPOLines(boolean addlPOLines) {
      this.addlPOLines = addlPOLines;
   }

   public boolean isDifferentLines() {
      return differentLines;
   }

   public void setDifferentLines(boolean differentLines) {
      this.differentLines = differentLines;
   }

   public String getOtherDiff() {
      return otherDiff;
   }

   public void setOtherDiff(String otherDiff) {
      this.otherDiff = otherDiff;
   }

   public String getPoVarTotal() {
      return poVarTotal;
   }

   public void setPoVarTotal(String poVarTotal) {
      this.poVarTotal = poVarTotal;
   }

   public String getVarTotal() {
      return varTotal;
   }

   public void setVarTotal(String varTotal) {
      this.varTotal = varTotal;
   }


   public void setApId(String apId) {
      this.apId = apId;
   }

   public String getApId() {
      return apId;
   }

   public void setPoId(String poId) {
      this.poId = poId;
   }

   public String getPoId() {
      return poId;
   }
}
