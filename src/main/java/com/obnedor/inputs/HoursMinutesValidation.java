/*
 * Turns hours-and-minutes text into an ID in seconds and a display of the form h:mm, then hands
 * both to getReturn as attributes 1 and 2.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

import java.util.StringTokenizer;

public class HoursMinutesValidation extends Validation {

    protected boolean negativesAllowed;

    public HoursMinutesValidation() {
        this(false);
    }

    public HoursMinutesValidation(boolean negativesAllowed) {
        super("", null);
        this.negativesAllowed = negativesAllowed;
    }

    @Override
    public int validate(InputField field, Object word, boolean help, String validation_mode) {
        String text = word.toString();
        String token = "";
        boolean sign = false;
        // A leading minus sign marks a negative entry; an empty input has none.
        if (text.length() > 0 && text.charAt(0) == '-') {
            sign = true;
            text = text.substring(1);
        }
        // A colon is used as the separator before a period, and text with neither is read as whole
        // hours.
        if (text.indexOf(":") >= 0) {
            token = ":";
        } else if (text.indexOf(".") >= 0) {
            token = ".";
        }
        String hours = "";
        String minutes = "";
        if (!token.equals("")) {
            StringTokenizer st = new StringTokenizer(text, token);
            // A single token after the separator, such as ":30", is read as minutes only.
            if (st.countTokens() < 2) {
                hours = text.startsWith(token) || !st.hasMoreTokens() ? "0" : st.nextToken();
                minutes = st.hasMoreTokens() ? st.nextToken() : "";
            } else {
                hours = st.nextToken();
                minutes = st.nextToken();
            }
        } else {
            hours = text;
        }
        // Only the first two minute digits count, so "1:305" reads 30 minutes.
        if (minutes.length() > 2) {
            minutes = minutes.substring(0, 2);
        }
        int mins = Tools.uniInt(minutes);
        int hrs = Tools.uniInt(hours);
        // Carries whole hours out of the minutes, so "1:75" becomes 2 hours and 15 minutes.
        while (mins >= 60) {
            hrs++;
            mins -= 60;
        }
        hours = "" + hrs;
        minutes = "" + mins;
        if (minutes.length() < 2) {
            minutes = "0" + minutes;
        }
        // The ID is in seconds; "1.5" reads 1 hour and 5 minutes, giving 3900 and "1:05".
        String id = "" + ((3600 * hrs) + (mins * 60));
        String formatString = hours + ":" + minutes;
        // A negative entry keeps its sign only when negatives are allowed; otherwise both the ID
        // and the display become "0".
        if (sign) {
            if (negativesAllowed) {
                id = "-" + id;
                formatString = "-" + formatString;
            } else {
                id = "0";
                formatString = "0";
            }
        }
        EDynArray result = new EDynArray(id + "\u00fe" + formatString);
        return getReturn(field, result);

    }
}
