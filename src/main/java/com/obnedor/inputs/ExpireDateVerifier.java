package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;

import java.util.Calendar;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Verifier used to validate expiration date fields.  The verify method simply
 * ensures the date has the format MMYY and is greater than today.
 * <p/>
 */
public class ExpireDateVerifier extends InputVerifier {
    /**
     * Creates an <code>ExpireDateVerifier</code> object with the specified parent window.
     *
     * @param parent <code>ContentPane</code> parent that displays error messages
     */
    public ExpireDateVerifier(ContentPane parent) {
        super();
        this.parent = parent;
    }

    /**
     * Called when something wants to know if the input is valid.  The verify
     * method must return true if the input determined by this
     * <code>InputVerifier</code> is valid and false otherwise.
     *
     * @param comp <code>JComponent</code> object to verify
     * @return boolean indicating whether the component has validated successfully
     */
    public boolean verify(javax.swing.JComponent comp) {
        // First, synchronize access to our field which is necessary because
        // it turns out an InputVerifier may validate whatever window is
        // clicked on before it validates the window that was active..
        // ie. if you click back and forth between two <code>Inpufield</code>s from
        // two different windows these calls can get nested, and that can be a problem.
        synchronized (this) {
            // A nested call, such as one triggered while the error dialog below is showing, is
            // rejected at once rather than re-entering.
            if (in_verify) {
                return false;
            }
            in_verify = true;
        }

        InputField input = (InputField) comp;
        InputFieldEditor field = input.getEditor();
        String dt = field.getText();
        boolean fmt_err = false;
        String fmt_msg = "";
        String fmt_read = "";
        int exp_mo = 0;
        int exp_yr = 0;
        // strip out any slashes or periods or spaces
        StringBuffer tmp = new StringBuffer(dt);
        // Deleting from the end backwards keeps the remaining indexes valid while characters are
        // removed.
        for (int i = (tmp.length() - 1); i >= 0; i--) {
            char c = tmp.charAt(i);
            if (c == '/' || c == '.' || c == ' ') {
                tmp.deleteCharAt(i);
            }
        }

        dt = tmp.toString();
        // pad a 3 digit date with a leading zero; a 5 digit date drops its
        // second and third digits, a 6 digit date its third and fourth
        if (dt.length() == 3) {
            // e.g. "125" becomes "0125" (January 2025).
            dt = '0' + dt;
        }
        if (dt.length() == 5) {
            // Five digits are read as M then a four-digit year: "12025" becomes "0125".
            dt = '0' + dt.substring(0, 1) + dt.substring(3);
        }
        if (dt.length() == 6) {
            // Six digits are read as MM then a four-digit year: "012025" becomes "0125".
            dt = dt.substring(0, 2) + dt.substring(4);
        }
        // anything other than four digits is invalid now
        if (dt.length() != 4) {
            fmt_err = true;
            fmt_read = dt;
        } else {
            // format the entered date so we can return it
            fmt_read = dt.substring(0, 2) + "/" + dt.substring(2);
        }
        if (!fmt_err) {
            if (Tools.isNumeric(dt.substring(0, 2))) {
                exp_mo = Integer.parseInt(dt.substring(0, 2));
            } else {
                exp_mo = 0;
                fmt_err = true;
            }
        }
        if (!fmt_err) {
            if (Tools.isNumeric(dt.substring(2))) {
                exp_yr = Integer.parseInt(dt.substring(2));
            } else {
                exp_yr = 0;
                fmt_err = true;
            }
        }
        int cur_mo = (java.util.Calendar.getInstance().get(Calendar.MONTH)) + 1;
        // Only the two-digit year is compared, so century boundaries are handled by the
        // wrap-around loop below.
        int cur_yr = (java.util.Calendar.getInstance().get(Calendar.YEAR)) % 100;
        if (fmt_err) {
            fmt_msg = "Expiration Date must be MMYY.";
        } else {
            // execute the following ONLY if no errors so far.
            if (exp_mo < 1 || exp_mo > 12) {
                fmt_msg = "Invalid month entered.";
            } else {
                if (cur_yr == exp_yr && exp_mo < cur_mo) {
                    fmt_msg = "Date must be in the future.";
                } else {
                    // see if the date is too far in the future...
                    for (int j = 0; j < 20 && cur_yr != exp_yr; j++) {
                        cur_yr++;
                        cur_yr %= 100;
                    }
                    if (cur_yr != exp_yr) {
                        fmt_msg = "Invalid date entered.";
                    } else {
                        // finally! you made it....
                        // reformat the date
                        field.setText(dt);
                    }
                }
            }


        }

        boolean result = true;
        if (!fmt_msg.equals("")) {
            fmt_msg += "\nDate read: " + fmt_read;
            EclipseOptionPane.showErrorMessage("verify", parent, fmt_msg);
            // select all the text incase the user wants to be
            // brutish and type over it.
            field.selectAll();
            result = false;
        }

        // The flag is cleared after the dialog has closed so later verifications run again.
        synchronized (this) {
            in_verify = false;
        }
        return result;
    }

    // we run the risk of ending up calling verify() again through
    // the showErrorMessage() dialog so we protect against this
    protected boolean in_verify = false;
    protected ContentPane parent;
}
