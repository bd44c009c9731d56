/*
 * Lists the result codes known for the payment device and service. Each constant pairs a short
 * label, a code string and a human-readable description. toString returns the label, and the
 * static getDescription maps a code string to its description by scanning every constant.
 */
package com.obnedor.addon.creditcard.epa;

public enum EPAResponseStatus {
    APPROVED("APPROVAL", "0", "APPROVAL"),
    DECLINED("DECLINED", "1013", "DECLINED"),
    CANCELLED("Cancelled", "1007", "Card processing has been cancelled from the EPA device."),
    CARD_REMOVED("CardRemoved", "1060", "Customer removed the credit card before the transaction was completed on the triPOS device."),
    PINPAD_ERROR("PinPadError", "1076", "The PIN pad is disconnected or cannot be reached."),
    CARD_NOT_SUPPORTED("CardNotSupported", "5002", "Card type not supported. Please try again using a different payment method."),
    NONE("None", "1022", "Unknown error occurs."),
    FAILED("Failed", "1030", "The operation failed."),
    HOST_ERROR("HostError", "5007", "An error occurred during the communication."),
    TIME_OUT("TimeOut", "1032", "The operation timed out."),
    CARD_ERROR("CardError", "1024", "An error occurred obtaining the card data."),
    UNKNOWN_CARD("UnknownCard", "1026", "The card has no available payment types."),
    UNSUPPORTED_CARD("UnsupportedCard", "1015", "Card used is not supported due to is a Debit Card"),
    LINE_ITEM_ERROR("LineItemInvalid", "1054", "All line items in line_item_detail has invalid data. Transaction cancelled "),
    /**
     * Codes are compared as exact strings, so "0035" does not match "35" and "05" does not match
     * "5".
     */
    PURCHASE_CARD("PurchaseCard", "0035", "Transaction is Level 3 Compatible"),
    AUTHENTICATION_FAILED("Authentication Failed", "01", "Authentication failed"),
    INCORRECT_DEVICE_AGENT("Device Claim Failed", "13", "Please select the appropriate " + 
    		"Device Agent Id that is registered with this EPA Instance. Check Payment companion."),
    REBOOT_DAILY_TIMER("Device rebooted to update daily reboot timer", "05", "Device rebooted to update daily reboot timer");

    private final String errorMessage;
    private final String description;
    private final String transactionCode;

    /**
     * Arguments come in the order label, code, description, which differs from the field
     * declaration order above.
     */
    private EPAResponseStatus(String errorMessage, String transactionCode, String description) {
        this.errorMessage = errorMessage;
        this.transactionCode = transactionCode;
        this.description = description;
    }

    public String getTransactionCode() {
        return this.transactionCode;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return errorMessage;
    }

    /**
     * Scans constants in declaration order and stops at the first match, e.g. "1032" gives "The
     * operation timed out."; it returns "" when no code matches, and code must not be null because
     * equals is called on it.
     */
    public static String getDescription(String code) {
        String description = "";
        for (EPAResponseStatus status : EPAResponseStatus.values()) {
            if (code.equals(status.getTransactionCode())) {
                description = status.getDescription();
                break;
            }
        }
        return description;
    }
}
