/*
 * Looks up a gift certificate by number and shows its original amount, expiration date and
 * available amount in read-only fields. Each change to the number field reads the GIFT.CERTIFICATE
 * record and formats attributes 2, 5 and 3 into those fields.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Component;

public class GiftCertificateInquiry extends ContentPane {

    private InputField originalAmount;
    private DateInput expireDate;
    private InputField availableAmount;

    public void initContent() {

        setLayout(new BorderLayout());
        InputPanel panel = new InputPanel();
        InputField gcNumber = new InputField(
            "Gift Certificate Number",
            null,
            20,
            false
        );
        // Only the number field is editable, and its changes reach inputValueChanged.
        gcNumber.addInputChangeListener(this);
        panel.add("Gift Certificate Number", gcNumber);
        originalAmount = new InputField("Original Amount");
        originalAmount.setEditable(false);
        panel.add("Original Amount", originalAmount);
        expireDate = new DateInput("Expire Date");
        expireDate.setEditable(false);
        panel.add("Expiration Date", expireDate);
        availableAmount = new InputField("Available Amount");
        availableAmount.setEditable(false);
        panel.add("Available Amount", availableAmount);
        add( panel, BorderLayout.CENTER );
    } // initContent

    public void inputValueChanged( InputChangeEvent evt ) {
        
        String gcNum = evt.getNewID();
        EDynArray giftCardRec = Tools.readRecord( "GIFT.CERTIFICATE", gcNum );
        // A missing record becomes an empty array so the formatting below still runs and the
        // fields are overwritten.
        if ( giftCardRec == null ) {
            giftCardRec = new EDynArray();
        }
        String original = "";
        String expire = "";
        String available = "";
        try {
            original = Tools.oconv( giftCardRec.get(2).toString(), "MR2" );
            expire = Tools.oconv( giftCardRec.get(5).toString(), "D2/" );
            available = Tools.oconv( giftCardRec.get(3).toString(), "MR2" );
        } catch ( Exception e ) {
            // Any formatting failure blanks all three fields together so no partial values are
            // shown, then reports the error in a dialog.
            original = "";
            expire = "";
            available = "";
            EclipseOptionPane.showErrorMessage( 
                "GC Err",
                this,
                "Error Formatting Gift Card Data"
            );
        }
        originalAmount.setValue( original );
        expireDate.setValue( expire );
        availableAmount.setValue( available );
    } // inputValueChanged

    public String getTitle() {

        return "Gift Certificate Inquiry";
    } // getTitle

    public Component[] getExternalMenus() {

        EMenu[] menus = new EMenu[1];
        // A File menu holding only an Exit item.
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addExitItem();
        return menus;
    } // getExternalMenus

    public boolean hasExternalMenus() { return true; }
    
} // GiftCertificateInquiry
