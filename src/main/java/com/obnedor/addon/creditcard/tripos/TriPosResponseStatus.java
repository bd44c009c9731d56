/*
 * Maps the status codes a triPOS device reports to readable descriptions. Each constant overrides
 * toString() to return its device code, such as "CardRemoved". Each also implements the abstract
 * getDescription() to return a message for display or logging. The static getDescription(String)
 * finds the constant whose toString() equals a given code and returns that constant's message, or
 * an empty string when no constant matches. The codes live in toString() and not in name(), so
 * Enum.valueOf cannot look them up, and the static method is the lookup path.
 */
package com.obnedor.addon.creditcard.tripos;

/**
 * TriPosResponseStatus, This is enum for the types of response status from
 * triPOS device.
 * 
 */
public enum TriPosResponseStatus {
    /**
     * Transaction authorized.
     */
    APPROVED {
        // The returned text is the device code this constant answers to. The static lookup
        // compares incoming codes against it, so changing it changes which code maps to APPROVED.
        @Override
        public String toString() {
            return "Approved";
        }

        @Override
        public String getDescription() {
            // The description is taken from toString(), so it reads "Approved" and would follow
            // any change to the code text.
            return this.toString();
        }
    },
    /**
     * Transaction declined.
     */
    DECLINED {
        @Override
        public String toString() {
            return "Declined";
        }

        @Override
        public String getDescription() {
            // As with APPROVED, the description is the code text itself, "Declined".
            return this.toString();
        }
    },
    /**
     * Card processing has been cancelled from the triPOS device.
     */
    CANCELLED {
        @Override
        public String toString() {
            return "Cancelled";
        }

        @Override
        public String getDescription() {
            return "Card processing has been cancelled from the triPOS device.";
        }
    },
    /**
     * Customer removed the credit card before the transaction was completed on
     * the triPOS device.
     */
    CARD_REMOVED {
        @Override
        public String toString() {
            // The code has no underscore or spaces, so a caller passing the constant's name,
            // "CARD_REMOVED", gets no match from the lookup.
            return "CardRemoved";
        }

        @Override
        public String getDescription() {
            return "Customer removed the credit card before the transaction was completed on the triPOS device.";
        }
    },
    /**
     * The PIN pad is disconnected or cannot be reached.
     */
    PINPAD_ERROR {
        @Override
        public String toString() {
            return "PinPadError";
        }

        @Override
        public String getDescription() {
            return "The PIN pad is disconnected or cannot be reached.";
        }
    },
    /**
     * Card type is not supported.
     */
    CARD_NOT_SUPPORTED {
        @Override
        public String toString() {
            // "CardNotSupported" is a separate code from "UnsupportedCard" and "UnknownCard"
            // below, and each maps to its own message.
            return "CardNotSupported";
        }

        @Override
        public String getDescription() {
            return "Card type not supported. Please try again using a different payment method.";
        }
    },
    /**
     * Response status of none, reported as an unknown error.
     */
    NONE {
        @Override
        public String toString() {
            // NONE answers to the code "None" and reports an unknown error. A code that is not
            // listed at all gets the empty string from the static lookup instead.
            return "None";
        }

        @Override
        public String getDescription() {
            return "Unknown error occurs.";
        }
    },
    /**
     * The operation failed.
     */
    FAILED {
        @Override
        public String toString() {
            return "Failed";
        }

        @Override
        public String getDescription() {
            return "The operation failed.";
        }
    },
    /**
     * An error occurred during the communication.
     */
    HOST_ERROR {
        @Override
        public String toString() {
            return "HostError";
        }

        @Override
        public String getDescription() {
            return "An error occurred during the communication.";
        }
    },
    /**
     * The operation timed out.
     */
    TIME_OUT {
        @Override
        public String toString() {
            // The code is "TimeOut" with a capital O, and the exact comparison means "Timeout"
            // would not match it.
            return "TimeOut";
        }

        @Override
        public String getDescription() {
            return "The operation timed out.";
        }
    },
    /**
     * An error occurred obtain card data.
     */
    CARD_ERROR {
        @Override
        public String toString() {
            return "CardError";
        }

        @Override
        public String getDescription() {
            return "An error occurred obtaining the card data.";
        }
    },
    /**
     * The card has no available payment type.
     */
    UNKNOWN_CARD {

        @Override
        public String toString() {
            return "UnknownCard";
        }

        @Override
        public String getDescription() {
            return "The card has no available payment types.";
        }
    },
    /**
     * The card is not supported because it is a debit card.
     */
    UNSUPPORTED_CARD {

        @Override
        public String toString() {
            // This code maps to the debit-card message, unlike "CardNotSupported", whose message
            // asks for a different payment method.
            return "UnsupportedCard";
        }

        @Override
        public String getDescription() {
            return "Card used is not supported due to is a Debit Card";
        }
    },
    /**
     * The chip on the card is damaged or malfunctioning.
     */
    CHIP_ERROR {

        @Override
        public String toString() {
            return "ChipError";
        }

        @Override
        public String getDescription() {
            return "he chip on the card is damaged or malfunctioning.";
        }
    },
    /**
     * Swiped card is determined to be EMV capable
     */
    SWIPED_CARD_IS_CHIP_CAPABLE {

        @Override
        public String toString() {
            // The code ties a swipe of a chip-capable card to a message saying the card can be
            // inserted instead.
            return "SwipedCardIsChipCapable";
        }

        @Override
        public String getDescription() {
            return "The swiped card is determined to be capable of insertion.";
        }
    },
    /**
     * Transaction was only approved locally by merchant.
     */
    APPROVED_BY_MERCHANT {

        // This is distinct from APPROVED: the code "ApprovedByMerchant" marks a local approval
        // that did not go online.
        @Override
        public String toString() {
            return "ApprovedByMerchant";
        }

        @Override
        public String getDescription() {
            return "The transaction was only approved locally by merchant and did not go online fro approval.";
        }
    },
    /**
     * Error occures during reading chip card.
     */
    CHIP_READ_ERROR {

        @Override
        public String toString() {
            // The code reads "ChipReaderError", not the constant's wording, and the lookup matches
            // only that exact text.
            return "ChipReaderError";
        }

        @Override
        public String getDescription() {
            return "An error occurred in the chip reader when trying to communicate with a chip card.";
        }
    },
    /**
     * User directed to use chip reader
     */
    USE_CHIP_READER {

        @Override
        public String toString() {
            return "UseChipReader";
        }

        @Override
        public String getDescription() {
            return "The PIN pad has responded with 'Use Chip Reader'.";
        }
    },
    /**
     * User directed to user magnetic strype
     */
    USE_MAGNETIC_STRYPE {

        @Override
        public String toString() {
            // The code is spelled "UseMagneticStripe", so comparisons against the device text must
            // use this spelling, not the constant's name.
            return "UseMagneticStripe";
        }

        @Override
        public String getDescription() {
            return "The PIN pad has responded with 'Use Magnetic Stripe'.";
        }
    },
    /**
     * Card is blocked
     */
    CARD_BLOCKED {

        @Override
        public String toString() {
            return "CardBlocked";
        }

        @Override
        public String getDescription() {
            return "The card is blocked.";
        }
    },
    /**
     * Swipe fallback is not allowed
     */
    BAD_CARD {
        @Override
        public String toString() {
            // "BadCard" refers here to a swipe made during EMV fallback when a fallback swipe is
            // not allowed, not to a damaged card. Chip faults have their own codes.
            return "BadCard";
        }

        @Override
        public String getDescription() {
            return "The card was swiped during the EMV fallback sequence when fallback swipe is not allowed.";
        }
    },
    /**
     * The candidate list is empty.
     */
    CANDIDATE_LIST_EMPTY {
        @Override
        public String toString() {
            return "CandidateListEmpty";
        }

        @Override
        public String getDescription() {
            return "The candidate list is empty.";
        }
    },
    /**
     * This status reports a failure to obtain issuer authentication and answers to the code
     * "IssuerAuthenticationFailed".
     */
    ISSUER_AUTHENTICATION_FAILED {
        @Override
        public String toString() {
            return "IssuerAuthenticationFailed";
        }

        @Override
        public String getDescription() {
            return "Not able to obtain issuer authentication.";
        }
    },
    /**
     * Card data encryption is not enabled.
     */
    CARD_DATA_ENCRYPTION_NOT_ENABLED {
        @Override
        public String toString() {
            return "CardDataEncryptionNotEnabled";
        }

        @Override
        public String getDescription() {
            return "Unable to process transaction if encryption is not enabled.";
        }
    },
    /**
     * Approved except cashback.
     */
    APPROVED_EXCEPT_CASHBACK {
        @Override
        public String toString() {
            // This is a partial approval: the purchase amount was approved but the cashback amount
            // was declined. An exact comparison with "Approved" does not match this code.
            return "ApprovedExceptCashback";
        }

        @Override
        public String getDescription() {
            return "Purchase amount approved, cashback amount declined.";
        }
    },
    /**
     * Application blocked.
     */
    APPLICATION_BLOCKED {

        @Override
        public String toString() {
            return "ApplicationBlocked";
        }

        @Override
        public String getDescription() {
            // This is the last constant. The semicolon after it ends the constant list, before the
            // abstract method that every constant implements.
            return "The PIN pad has response with 'Application Blocked'.";
        }
    };

    /**
     * get the description of TriPOS response.
     * 
     * @return TriPOSResponse description
     */
    public abstract String getDescription();

    /**
     * get the description of TriPOS response code.
     * 
     * @param code
     *            TriPOSResponse enum code
     * @return TriPOSResponse description
     */
    public static String getDescription(String code) {
        // The value starts as an empty string and stays so when no branch matches, so unknown
        // codes yield "" rather than null.
        String descritpion = "";

        // Each branch compares the incoming code with one constant's toString() using
        // String.equals, so matching is exact and case-sensitive. For example, "CardRemoved"
        // matches, "cardremoved" does not, and "ApprovedByMerchant" is not caught by the
        // "Approved" branch. A null code throws NullPointerException here before any comparison.
        // All code texts are distinct, so branch order does not change the result.
        if (code.equals(TriPosResponseStatus.APPROVED.toString())) {
            // Trace: code "Approved" matches here, and APPROVED.getDescription() returns its
            // toString(), giving "Approved".
            descritpion = TriPosResponseStatus.APPROVED.getDescription();
        } else if (code.equals(TriPosResponseStatus.DECLINED.toString())) {
            descritpion = TriPosResponseStatus.DECLINED.getDescription();
        } else if (code.equals(TriPosResponseStatus.CANCELLED.toString())) {
            descritpion = TriPosResponseStatus.CANCELLED.getDescription();
        } else if (code.equals(TriPosResponseStatus.CARD_REMOVED.toString())) {
            descritpion = TriPosResponseStatus.CARD_REMOVED.getDescription();
        } else if (code.equals(TriPosResponseStatus.PINPAD_ERROR.toString())) {
            descritpion = TriPosResponseStatus.PINPAD_ERROR.getDescription();
        } else if (code.equals(TriPosResponseStatus.CARD_NOT_SUPPORTED
                .toString())) {
            descritpion = TriPosResponseStatus.CARD_NOT_SUPPORTED
                    .getDescription();
        } else if (code.equals(TriPosResponseStatus.NONE.toString())) {
            // Code "None" yields "Unknown error occurs.", which is not the same as the "" returned
            // for unlisted codes.
            descritpion = TriPosResponseStatus.NONE.getDescription();
        } else if (code.equals(TriPosResponseStatus.FAILED.toString())) {
            descritpion = TriPosResponseStatus.FAILED.getDescription();
        } else if (code.equals(TriPosResponseStatus.HOST_ERROR.toString())) {
            descritpion = TriPosResponseStatus.HOST_ERROR.getDescription();
        } else if (code.equals(TriPosResponseStatus.TIME_OUT.toString())) {
            descritpion = TriPosResponseStatus.TIME_OUT.getDescription();
        } else if (code.equals(TriPosResponseStatus.CARD_ERROR.toString())) {
            descritpion = TriPosResponseStatus.CARD_ERROR.getDescription();
        } else if (code.equals(TriPosResponseStatus.UNKNOWN_CARD.toString())) {
            descritpion = TriPosResponseStatus.UNKNOWN_CARD.getDescription();
        } else if (code.equals(TriPosResponseStatus.UNSUPPORTED_CARD
                .toString())) {
            descritpion = TriPosResponseStatus.UNSUPPORTED_CARD
                    .getDescription();
        } else if (code.equals(TriPosResponseStatus.CHIP_ERROR.toString())) {
            descritpion = TriPosResponseStatus.CHIP_ERROR.getDescription();
        } else if (code.equals(TriPosResponseStatus.SWIPED_CARD_IS_CHIP_CAPABLE
                .toString())) {
            descritpion = TriPosResponseStatus.SWIPED_CARD_IS_CHIP_CAPABLE
                    .getDescription();
        } else if (code.equals(TriPosResponseStatus.APPROVED_BY_MERCHANT
                .toString())) {
            descritpion = TriPosResponseStatus.APPROVED_BY_MERCHANT
                    .getDescription();
        } else if (code
                .equals(TriPosResponseStatus.CHIP_READ_ERROR.toString())) {
            // Only "ChipReaderError" reaches this branch, since the comparison uses toString()
            // rather than the constant name.
            descritpion = TriPosResponseStatus.CHIP_READ_ERROR.getDescription();
        } else if (code
                .equals(TriPosResponseStatus.USE_CHIP_READER.toString())) {
            descritpion = TriPosResponseStatus.USE_CHIP_READER.getDescription();
        } else if (code.equals(TriPosResponseStatus.USE_MAGNETIC_STRYPE
                .toString())) {
            descritpion = TriPosResponseStatus.USE_MAGNETIC_STRYPE
                    .getDescription();
        } else if (code.equals(TriPosResponseStatus.CARD_BLOCKED.toString())) {
            descritpion = TriPosResponseStatus.CARD_BLOCKED.getDescription();
        } else if (code.equals(TriPosResponseStatus.BAD_CARD.toString())) {
            descritpion = TriPosResponseStatus.BAD_CARD.getDescription();
        } else if (code.equals(TriPosResponseStatus.CANDIDATE_LIST_EMPTY
                .toString())) {
            descritpion = TriPosResponseStatus.CANDIDATE_LIST_EMPTY
                    .getDescription();
        } else if (code.equals(TriPosResponseStatus.ISSUER_AUTHENTICATION_FAILED
                .toString())) {
            descritpion = TriPosResponseStatus.ISSUER_AUTHENTICATION_FAILED
                    .getDescription();
        } else if (code
                .equals(TriPosResponseStatus.CARD_DATA_ENCRYPTION_NOT_ENABLED
                        .toString())) {
            descritpion = TriPosResponseStatus.CARD_DATA_ENCRYPTION_NOT_ENABLED
                    .getDescription();
        } else if (code.equals(TriPosResponseStatus.APPROVED_EXCEPT_CASHBACK
                .toString())) {
            // Trace: "ApprovedExceptCashback" passes every earlier branch, including "Approved",
            // because equals needs the whole string, and it lands here.
            descritpion = TriPosResponseStatus.APPROVED_EXCEPT_CASHBACK
                    .getDescription();
        } else if (code.equals(TriPosResponseStatus.APPLICATION_BLOCKED
                .toString())) {
            // Every constant in the enum has a branch in this chain. A new constant without its
            // own branch would return "" from this method.
            descritpion = TriPosResponseStatus.APPLICATION_BLOCKED
                    .getDescription();
        }

        // For an input such as "Unknown", no branch matches and "" is returned.
        return descritpion;
    }

}
