/*
 * Displays a read-only PASS GUID and reference number. On Edit it opens a maintenance or order
 * entry window chosen by the reference number's leading type letter. The constructor only stores
 * the two strings, initContent builds the fields and button, and actionPerformed parses refNum
 * each time it runs.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.orderentry.OrderEntry;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * <b>PACKAGE</b>: com.obnedor.addon.creditcard.epa <br>
 * <br>
 * Shows the PASS GUID and reference number of an EPA PASS account and opens
 * the referenced customer, contact or order for editing.
 */
@SuppressWarnings("CPD-START")
public class EPAPassDetail extends ContentPane implements ActionListener {
    
    private InputField passIdInput;
    private InputField refNumInput;
    private String passId;
    private String refNum;

    /**
     * Constructor
     */
    public EPAPassDetail(String passId, String refNum) {
        this.passId = passId;
        this.refNum = refNum;
    }
    
    @Override
    public void initContent() {
        setLayout(new BorderLayout());

        add(buildDetail(), BorderLayout.CENTER);

        setTitle("EPA PASS Account Detail");
    }

    private JPanel buildDetail () {

        // Both fields are filled from the constructor values and made non-editable, so the panel
        // only displays them, with widths 60 and 20.
        passIdInput = new InputField("passId", null, 60, true);
        refNumInput = new InputField("refNum", null, 20, true);
        passIdInput.setValue(passId);
        passIdInput.setEditable(false);
        refNumInput.setValue(refNum);
        refNumInput.setEditable(false);

        InputPanel p1 = new InputPanel();

        p1.add("PASS GUID", passIdInput);
        p1.add("Reference Number", refNumInput);
        
        JPanel p2 = new JPanel();
        EButton button = new EButton("", "Edit");
        // The panel itself is the listener, so clicks reach actionPerformed below.
        button.addActionListener(this);
        p2.add(button);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(p1, BorderLayout.CENTER);
        mainPanel.add(p2, BorderLayout.SOUTH);
        mainPanel.setBorder(BorderFactory.createTitledBorder(""));

        return mainPanel;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // Reference number holds the type as its first character and the id after "~"
        String editId = refNum.split("~")[1];
        // The split above runs for every action, before the command is tested. So a refNum without
        // '~', including an empty one, throws ArrayIndexOutOfBoundsException even when the command
        // is not Edit.
        char refType = refNum.charAt(0);
        if (e.getActionCommand().equals("Edit")) {
            // For example, refNum E~1234 opens customer maintenance for 1234, C~1234 opens contact
            // maintenance, and L~1234 opens order entry; any other letter opens nothing.
            if (refType == 'E') {
                EclipseWindowController.createWindow(this, new CustomerMaint(editId));
            }
            
            else if (refType == 'C') {
                EclipseWindowController.createWindow(this, new ContactMaint(editId));
            }
            else if (refType == 'L') {
                OrderEntry oe = new OrderEntry("S", editId);
                // The order window opens in mode S without prompting for a location.
                oe.setPromptForLocation(false);
                EclipseWindowController.createWindow(this, oe);
            }
        }
    }
}
