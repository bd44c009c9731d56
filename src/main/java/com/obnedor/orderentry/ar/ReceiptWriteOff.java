package com.obnedor.orderentry.ar;

import com.obnedor.EDynArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one receipt's header values and invoice lists; amounts are plain longs with no unit
 * conversion or sign checks here.
 */
public class ReceiptWriteOff{
    private String customerName;
    private String receiptId;
    private String bankId;
    private String bankIdNumber;
    private String paymentDate;
    private String checkNumber;
    private String glBranch;
    private String batchNumber;
    /**
     * Check, discount, adjustment and applied amounts are stored as given; nothing here keeps them
     * consistent with each other.
     */
    private long checkAmount;
    private long discountAmount;
    private long adjustments;
    private long cashApplied;

    /**
     * Starts as an empty list from the constructor, but the setter can replace it with null or a
     * shared list, which callers then see directly.
     */
    private List<String> unappliedInvoices;
    
    /**
     * Stays null until setAppliedInvoices is called, so readers must handle null.
     */
    private EDynArray appliedInvoices;
    

    /**
     * Only the receipt ID is set here; every other String field starts null and every amount
     * starts at zero.
     */
    public ReceiptWriteOff(String receiptId) {
        this.receiptId = receiptId;
        unappliedInvoices = new ArrayList<>();
    }

    /**
     * @return the customerName
     */
    protected String getCustomerName() {
        return customerName;
    }

    /**
     * @param customerName the customerName to set
     */
    protected void setCustomerName(String customerName) {
        this.customerName = customerName;
    }


    /**
     * @return the receiptId
     */
    protected String getReceiptId() {
        return receiptId;
    }

    /**
     * @param receiptId the receiptId to set
     */
    protected void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    /**
     * @return the bankId
     */
    protected String getBankId() {
        return bankId;
    }

    /**
     * @param bankId the bankId to set
     */
    protected void setBankId(String bankId) {
        this.bankId = bankId;
    }

    /**
     * @return the bankIdNumber
     */
    public String getBankIdNumber() {
        return bankIdNumber;
    }

    /**
     * @param bankIdNumber the bankIdNumber to set
     */
    public void setBankIdNumber(String bankIdNumber) {
        this.bankIdNumber = bankIdNumber;
    }

    /**
     * @return the paymentDate
     */
    protected String getPaymentDate() {
        return paymentDate;
    }

    /**
     * @param paymentDate the paymentDate to set
     */
    protected void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    /**
     * @return the checkNumber
     */
    protected String getCheckNumber() {
        return checkNumber;
    }

    /**
     * @param checkNumber the checkNumber to set
     */
    protected void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    /**
     * @return the glBranch
     */
    protected String getGlBranch() {
        return glBranch;
    }

    /**
     * @param glBranch the glBranch to set
     */
    protected void setGlBranch(String glBranch) {
        this.glBranch = glBranch;
    }

    /**
     * @return the checkAmount
     */
    protected long getCheckAmount() {
        return checkAmount;
    }

    /**
     * @param checkAmount the checkAmount to set
     */
    protected void setCheckAmount(long checkAmount) {
        this.checkAmount = checkAmount;
    }

    /**
     * @return the discountAmount
     */
    protected long getDiscountAmount() {
        return discountAmount;
    }

    /**
     * @param discountAmount the discountAmount to set
     */
    protected void setDiscountAmount(long discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * @return the adjustments
     */
    protected long getAdjustments() {
        return adjustments;
    }

    /**
     * @param adjustments the adjustments to set
     */
    protected void setAdjustments(long adjustments) {
        this.adjustments = adjustments;
    }

    /**
     * @return the cashApplied
     */
    protected long getCashApplied() {
        return cashApplied;
    }

    /**
     * @param cashApplied the cashApplied to set
     */
    protected void setCashApplied(long cashApplied) {
        this.cashApplied = cashApplied;
    }

    /**
     * @return the unappliedInvoices
     */
    protected List<String> getUnappliedInvoices() {
        // Returns the live list, so changes made by callers change this receipt's list.
        return unappliedInvoices;
    }

    /**
     * @param unappliedInvoices the unappliedInvoices to set
     */
    protected void setUnappliedInvoices(List<String> unappliedInvoices) {
        // Stores the reference as given; later changes to the caller's list show up here.
        this.unappliedInvoices = unappliedInvoices;
    }

    /**
     * @return the appliedInvoices
     */
    protected EDynArray getAppliedInvoices() {
        return appliedInvoices;
    }

    /**
     * @param appliedInvoices the appliedInvoices to set
     */
    protected void setAppliedInvoices(EDynArray appliedInvoices) {
        this.appliedInvoices = appliedInvoices;
    }

    /**
     * @return the batchNumber
     */
    protected String getBatchNumber() {
        return batchNumber;
    }

    /**
     * @param batchNumber the batchNumber to set
     */
    protected void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

}
