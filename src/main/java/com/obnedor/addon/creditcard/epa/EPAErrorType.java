/*
 * Enumerates the error cases of the EPA card payment integration, and each constant supplies three
 * fixed strings through its own overrides: a technical message, a message for the user, and the
 * team expected to resolve it. Callers pick a constant and read whichever text suits the audience.
 * getErrorStackTrace is shared by all constants and turns an exception into one printable string.
 * Six constants, from COMMUNICATION_ERROR through NO_RAW_RESPONSE, name the dev team; the other
 * fourteen name the support team.
 */
package com.obnedor.addon.creditcard.epa;

/**
 * <b>PACKAGE</b>: com.obnedor.addon.creditcard.epa<br>
 * <br>
 * EPAErrorType defines error types to have an enumerated type of EPA errors<br>
 */
public enum EPAErrorType {

    /**
     * Constant bodies are anonymous subclasses, so every new constant must override all three
     * abstract getters or the enum will not compile.
     */
    OS_NOT_WINDOWS {

        @Override
        public String getTechErrorMsg() {
            return "You must be running on a Windows machine for EPA to locate the configuration files.";
        }

        @Override
        public String getUserErrorMsg() {
            // The user text repeats the technical text and adds a support hint after an embedded
            // newline, so it displays on two lines.
            return "You must be running on a Windows machine for EPA to locate the configuration files.\nContact Support for more assistance.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    /**
     * CONFIG_FILE_NOT_FOUND concerns the configuration file, whereas CONFIG_NOT_PRESENT at the end
     * of the list concerns device configuration, and their user texts differ accordingly.
     */
    CONFIG_FILE_NOT_FOUND {

        @Override
        public String getTechErrorMsg() {
            return "EPA Configuration file is required to establish communication with Chip & PIN device.";
        }

        @Override
        public String getUserErrorMsg() {
            return "EPA file is not configured in Eclipse.\nContact Support for more assistance.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    DEVELOPER_ENTITIES_NOT_DEFINED {

        @Override
        public String getTechErrorMsg() {
            return "An error has occurred while retrieving Developer Identities (Dev Key & Secret) from EPA configuration file.";
        }

        @Override
        public String getUserErrorMsg() {
            // Unlike the technical text, the user text leaves out the developer key and secret and
            // only says information could not be read.
            return "An error has occurred while retrieving information from EPA configuration file.\nContact Support for more assistance.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    CONFIG_FILE_NOT_READ {

        @Override
        public String getTechErrorMsg() {
            return "The EPA configuration information cannot be accessed. An error has occurred while trying to read the EPA configuration file. ";
        }

        @Override
        public String getUserErrorMsg() {
            return "The EPA configuration information cannot be accessed.\nContact Support for more assistance.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    COMMUNICATION_ERROR {

        @Override
        public String getTechErrorMsg() {
            return "An error has occurred while while sending request to EPA.";
        }

        @Override
        public String getUserErrorMsg() {
            // COMMUNICATION_ERROR and REQUESTING_ERROR show users the same device text, so only
            // the technical message or the constant itself tells them apart.
            return "There was a communication error with the Chip & PIN device.";
        }

        @Override
        public String getLevel() {
            // Level getters return this dev-team string from here through NO_RAW_RESPONSE; every
            // other constant returns the support-team string.
            return "Eclipse Dev Team";
        }
    },
    HTTP_COMMUNICATION_ERROR {

        @Override
        public String getTechErrorMsg() {
            return "An error has occurred while sending request to EPA.";
        }

        @Override
        public String getUserErrorMsg() {
            // HTTP_COMMUNICATION_ERROR differs from COMMUNICATION_ERROR in its user text, which
            // names the link to EPA instead of the Chip & PIN device.
            return "There was a communication error with EPA.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Dev Team";
        }
    },
    REQUESTING_ERROR {

        @Override
        public String getTechErrorMsg() {
            return "An error has occurred while the request is being built.";
        }

        @Override
        public String getUserErrorMsg() {
            return "There was a communication error with the Chip & PIN device.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Dev Team";
        }
    },
    RESPONSE_NOT_PARSED {

        @Override
        public String getTechErrorMsg() {
            return "An error has been occurred while trying to process the EPA JSON response.";
        }

        @Override
        public String getUserErrorMsg() {
            return "There was a communication error: Error reading EPA response.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Dev Team";
        }
    },
    NO_RESPONSE {

        @Override
        public String getTechErrorMsg() {
            return "No response from EPA was received.";
        }

        @Override
        public String getUserErrorMsg() {
            return "No response from EPA.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Dev Team";
        }
    },
    NO_RAW_RESPONSE {

        @Override
        public String getTechErrorMsg() {
            return "An error has been received from EPA response and there is no raw response.";
        }

        @Override
        public String getUserErrorMsg() {
            // The user text is a bare label ending in a colon and a space, so any text appended to
            // it follows directly after the label.
            return "Element EPA Response: ";
        }

        @Override
        public String getLevel() {
            return "Eclipse Dev Team";
        }
    },
    RETURN_CANNOT_BE_PROCESSED {

        @Override
        public String getTechErrorMsg() {
            return "Processor error: Processor does not support Return transaccion against Debit Sale.";
        }

        @Override
        public String getUserErrorMsg() {
            // The user text carries two embedded newlines and directs the user to a card-based
            // Refund instead of an automated Return.
            return "An automated Return payment cannot be processed against a Debit Sale.\nPlease enter card information or choose a saved card to process a\nRefund transaction.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    REFUND_CANNOT_BE_APPLIED {

        @Override
        public String getTechErrorMsg() {
            // The technical text names the isDebitRefundSupported setting of the EPA configuration
            // file as the cause, while the user text speaks only of card configuration.
            return "Configuration error: isDebitRefundSupported is set to false in the EPA configuration file.";
        }

        @Override
        public String getUserErrorMsg() {
            return "Refunds cannot be applied to debit-only cards.\nCard configuration must be set to support debit refunds.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    PAYMENT_BRANCH_MISMATCH {

        @Override
        public String getTechErrorMsg() {
            return "Branch Validation Failed. The payment branch must match the PinPad branch set up during PinPad Setup.";
        }

        @Override
        public String getUserErrorMsg() {
            // User and technical texts are identical here, so users see the full technical
            // explanation; NO_EPA_BRANCH, NO_EPA_BRANCH_PAY_ACCT, INVALID_CODE and
            // AUTENTICATION_FAILED do the same.
            return "Branch Validation Failed. The payment branch must match the PinPad branch set up during PinPad Setup.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    NO_EPA_BRANCH {

        @Override
        public String getTechErrorMsg() {
            // The embedded newline splits the cause from the remedy, which points to EPA
            // Maintenance.
            return "No EPA branch is assigned for the selected payment branch.\nUse EPA Maintenance to add this branch for payment purposes.";
        }

        @Override
        public String getUserErrorMsg() {
            return "No EPA branch is assigned for the selected payment branch.\nUse EPA Maintenance to add this branch for payment purposes.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    NO_EPA_BRANCH_PAY_ACCT {

        @Override
        public String getTechErrorMsg() {
            // Unlike NO_EPA_BRANCH, this case concerns storing credit cards rather than a payment
            // branch.
            return "No EPA branch is assigned for storing credit cards. \nUse EPA Maintenance to add this branch.";
        }

        @Override
        public String getUserErrorMsg() {
            return "No EPA branch is assigned for storing credit cards. \nUse EPA Maintenance to add this branch.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    INVALID_CODE {

        @Override
        public String getTechErrorMsg() {
            return "Invalid activation code";
        }

        @Override
        public String getUserErrorMsg() {
            return "Invalid activation code";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    INVALID_LANE {

        @Override
        public String getTechErrorMsg() {
            return "Invalid lane ID";
        }

        @Override
        public String getUserErrorMsg() {
            // Differs from the technical text only in the capital L of Lane.
            return "Invalid Lane ID";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    AUTENTICATION_FAILED {

        @Override
        public String getTechErrorMsg() {
            return "Authentication Failed for EPA PinPad";
        }

        @Override
        public String getUserErrorMsg() {
            return "Authentication Failed for EPA PinPad";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    CLAIM_FAILED {

        @Override
        public String getTechErrorMsg() {
            return "EPA PinPad failed to claim with Device Agent";
        }

        @Override
        public String getUserErrorMsg() {
            return "EPA PinPad failed to claim with Device Agent\t";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    },
    CONFIG_NOT_PRESENT {

        @Override
        public String getTechErrorMsg() {
            // Parallel to CONFIG_FILE_NOT_FOUND, but for device configuration rather than the
            // configuration file.
            return "EPA Device Configuration is required to establish communication with Chip & PIN device.";
        }

        @Override
        public String getUserErrorMsg() {
            return "EPA Device is not configured in Eclipse.\nContact Support for more assistance.";
        }

        @Override
        public String getLevel() {
            return "Eclipse Support Team";
        }
    };

    /**
     * Return a string that describes the error in technical terms.
     *
     * @return the error message
     */
    public abstract String getTechErrorMsg();

    /**
     * Return a string to help the user understands the error.
     *
     * @return the error message
     */
    public abstract String getUserErrorMsg();

    /**
     * Return a string that indicates who has to fix the error.
     *
     * @return the responsible team
     */
    public abstract String getLevel();

    /**
     * Return a string to show the stack trace.
     *
     * @param exc the error exception thrown
     * @return the stack trace
     */
    public String getErrorStackTrace(Exception exc) {
        // The text is built without consulting the constant, so every constant yields the same
        // string for the same exception.
        StringBuilder stackTrace = new StringBuilder();
        // The exception's toString comes first, followed by ': ', and the first frame continues on
        // that same line; a null exc fails here with NullPointerException.
        stackTrace.append(exc.toString()).append(": ");
        StackTraceElement[] element = exc.getStackTrace();
        // Each frame gets a tab and a space before it and a newline after it. For two frames the
        // result is toString, ': ', tab-space, frame one, newline, tab-space, frame two, newline.
        // With no frames it is just toString followed by ': '.
        for (StackTraceElement e : element) {
            stackTrace.append("\t ").append(e.toString()).append("\n");
        }
        return stackTrace.toString();
    }

}
