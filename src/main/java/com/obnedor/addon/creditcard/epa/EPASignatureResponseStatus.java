/*
 * Names the possible outcomes of a signature capture on the device. Each constant overrides
 * toString with its message and getTransactionCode with a "signature_" code, and its
 * getDescription returns the same text as toString. No lookup from a code to a constant is
 * provided here, so callers compare getTransactionCode values themselves.
 */
package com.obnedor.addon.creditcard.epa;

public enum EPASignatureResponseStatus {
    SIGNATURE_CAPTURED {
        @Override
        public String toString() {
            return "Signature Captured";
        }

        public String getTransactionCode() {
            return "signature_00";
        }

        // Description and toString share one message, so changing a constant's toString text
        // changes both.
        public String getDescription() {
            return this.toString();
        }
    },
    USER_CANCELLED{
        @Override
        public String toString() {
            return "User Cancelled";
        }

        public String getTransactionCode() {
            return "signature_01";
        }

        public String getDescription() {
            return this.toString();
        }
    },
    INVALID_PROMPT{
        @Override
        public String toString() {
            return "Invalid prompt, upload signed custom prompt";
        }

        public String getTransactionCode() {
            return "signature_03";
        }

        public String getDescription() {
            return this.toString();
        }
    },
    SIGNATURE_ERROR{
        @Override
        public String toString() {
            return "Signature error";
        }

        public String getTransactionCode() {
            return "signature_04";
        }

        public String getDescription() {
            return this.toString();
        }
    },
    UNSUPPORTED_DEVICE{
        @Override
        public String toString() {
            return "Unsupported device";
        }

        public String getTransactionCode() {
            return "signature_05";
        }

        public String getDescription() {
            return this.toString();
        }
    },
    DISPLAY_ERROR{
        @Override
        public String toString() {
            return "Error: unable to display form";
        }

        public String getTransactionCode() {
            return "signature_08";
        }

        public String getDescription() {
            return this.toString();
        }
    },
    FORM_NOT_DISPLAYED{
        @Override
        public String toString() {
            return "Form not displayed";
        }

        public String getTransactionCode() {
            return "signature_10";
        }

        public String getDescription() {
            return this.toString();
        }
    },
    /**
     * Declared after FORM_NOT_DISPLAYED although its code is signature_09, so values() and ordinal
     * order do not follow code order.
     */
    WAIT_FOR_CUSTOMER{
        @Override
        public String toString() {
            return "Waiting for customer action";
        }

        public String getTransactionCode() {
            return "signature_09";
        }

        public String getDescription() {
            return this.toString();
        }
    };
    /**
     * Both methods are abstract, so every constant must define its own code and description, and a
     * new constant will not compile without them.
     */
    public abstract String getTransactionCode();
    public abstract String getDescription();

}
