/*
 * Shows a CompanyPhoneTable, optionally loaded with an entity, above OK and Cancel buttons. The
 * constructor builds the whole panel, so no separate initialization call is needed. OK sets the
 * return value to "saved", asks the table to save its data and closes. Cancel closes with an empty
 * return value.
 */
package com.obnedor.maintenance;

import com.obnedor.EButton;

import javax.swing.JPanel;

/**
 * A class to allow maintenance of the company record.
 */
public class PhoneTableMaintenance extends com.obnedor.ContentPane implements
        java.awt.event.ActionListener {

    public PhoneTableMaintenance(String branch_label, String phone_names,
            com.obnedor.files.Entity entity) {
        phone_table = new com.obnedor.table.CompanyPhoneTable(branch_label,
                phone_names);
        phone_table.setTableSize(new java.awt.Dimension(300, 150));
        // With a null entity, setEntity is never called and the table keeps whatever it starts
        // with.
        if (entity != null)
            phone_table.setEntity(entity);

        setLayout(new java.awt.BorderLayout());
        add(phone_table, java.awt.BorderLayout.CENTER);
        add(okPane(), java.awt.BorderLayout.SOUTH);
        setTitle("Contacts");
    }

    /**
     * Builds the panel containing the OK and Cancel buttons.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel okPane() {
        EButton ok = new EButton("", "OK");
        ok.setMnemonic('O');
        ok.addActionListener(this);
        EButton cancel = new EButton("", "Cancel");
        cancel.setMnemonic('C');
        cancel.addActionListener(this);
        JPanel p = new JPanel(new java.awt.FlowLayout(
                java.awt.FlowLayout.CENTER, 10, 5));
        p.add(ok);
        p.add(cancel);
        return p;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("OK")) {
            // The return value is set before saveData runs, so it already reads "saved" while the
            // save is in progress.
            ret_val = "saved";
            phone_table.saveData();
            closeWindow();
        } else if (cmd.equals("Cancel")) {
            ret_val = "";
            closeWindow();
        }
    }

    public String getReturnValue() {
        return ret_val;
    }

    private com.obnedor.table.CompanyPhoneTable phone_table;

    /**
     * Starts empty, so a window closed without either button reports the same value as Cancel.
     */
    private String ret_val = "";
}
