/*
 * Parses the query string of the URL that a hosted card payment page redirects to, and holds the
 * outcome: a status, an account id, the last four digits, a card type and an expiry date. The
 * constructor does all of the parsing. The getters reformat the card type code and the expiry date
 * each time they are read, and the setters let callers overwrite any field.
 */
package com.obnedor.addon.creditcard.epa;

public class EPAAccountResult {
    // HOSTED payments
    // from redirect url parameters
    protected HostedPaymentStatusType hostedPaymentStatus;
    protected String paymentAccountId;
    protected String lastFourDigits;
    protected String cardType;
    protected String expiryDate;

    protected enum HostedPaymentStatusType {
        FAILED,
        SUCCESS,
        CANCELLED
    }

    public EPAAccountResult(String resultUrl) {
        parseUrl(resultUrl);
    }


    /**
     * Records the parsed query parameters of the result url.
     */
    private void parseUrl(String resultUrl) {
//	    success:true/false
//	    token:[token] <the id of the payment account that was just created>
//	    lastfour:[last four digits of account used for payment]
//	    cardtype:[card type]
//	    expdate:[expiration date , formatted MMYYYY]
        String[] temp = resultUrl.split("\\?");
        // Only the text between the first and second '?' is read; with no '?' every field stays
        // null.
        if (temp.length == 1)
            return;
        resultUrl = temp[1];
        String[] query = resultUrl.split("&");
        for (int i = 0; i < query.length; i++) {
            // A parameter with no '=' or an empty value leaves its field as it was.
            if (query[i].split("=").length < 2)
                continue;
            // Values are not URL-decoded, and for a pair like a=b=c only b is kept; a key that
            // appears twice keeps its last value.
            String urlVar = query[i].split("=")[0];
            if (urlVar.equals("success")) {
                if (query[i].split("=")[1].equals("true")) {
                    hostedPaymentStatus = HostedPaymentStatusType.SUCCESS;
                } else if (query[i].split("=")[1].equals("false")) {
                    hostedPaymentStatus = HostedPaymentStatusType.FAILED;
                }
            } else if (urlVar.equals("token")) {
                paymentAccountId = query[i].split("=")[1];
            } else if (urlVar.equals("lastfour")) {
                lastFourDigits = query[i].split("=")[1];
            } else if (urlVar.equals("cardtype")) {
                cardType = query[i].split("=")[1];
            } else if (urlVar.equals("expdate")) {
                expiryDate = query[i].split("=")[1];
            }
        }
    }

    public HostedPaymentStatusType getHostedPaymentStatus() {
        return hostedPaymentStatus;
    }

    public String getPaymentAccountId() {
        return paymentAccountId;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public String getCardType() {
        String card_type = cardType;
        // Known two-letter codes map to display names; any other code is returned unchanged.
        switch (card_type) {
            case "VI":
                return "Visa";
            case "MC":
                return "MasterCard";
            case "DS":
                return "Discover";
            case "AX":
                return "Amex";
            default:
                return card_type;
        }
    }

    public String getExpiryDate() {
        // A six-character MMYYYY value drops the century digits, so 123456 becomes 12 plus 56,
        // giving 1256; a value of any other length is returned as stored.
        if (expiryDate.length() == 6) {
            String month = expiryDate.substring(0, 2);
            String year = expiryDate.substring(4, 6);
            String shortExpDate = month + year;
            return shortExpDate;
        } else {
            return expiryDate;
        }
    }

    public void setHostedPaymentStatus(HostedPaymentStatusType hostedPaymentStatus) {
        this.hostedPaymentStatus = hostedPaymentStatus;
    }

    public void setPaymentAccountId(String paymentAccountId) {
        this.paymentAccountId = paymentAccountId;
    }

    public void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
