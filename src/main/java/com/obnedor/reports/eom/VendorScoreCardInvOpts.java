/*
 * Lets the user pick an as-of date and stock, nonstock and consignment flags in a small window,
 * and hands them back as a string. The constructor stores the incoming string, frameOpened fills
 * the inputs from its first value, and OK rebuilds the string from the inputs before closing.
 * Cancel closes without changing the string, so getReturnValue then returns the string that was
 * passed in. initContent must run before frameOpened, because it creates the inputs.
 */
package com.obnedor.reports.eom;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Sub dialog for the vendor scorecard report.
 * 
 */
public class VendorScoreCardInvOpts extends ContentPane {
    private DateInput asOfDate;

    private EclipseCheckBox includeStock, includeNonStock, includeConsign;

    private EButton okButton, cancelButton;

    /**
     * Holds the incoming string until OK replaces it; the flags inside use "1" for selected and an
     * empty string otherwise.
     */
    private String options;

    /**
     * VendorScoreCardInvOpts constructor comment.
     */
    public VendorScoreCardInvOpts() {
        this("");
    }

    /**
     * VendorScoreCardInvOpts constructor comment.
     * 
     * @param inputVals java.lang.String
     */
    public VendorScoreCardInvOpts(String inputVals) {

        options = inputVals;
    }

    /**
     * Initialize dialog components
     */
    public void initContent() {
        InputPanel topPanel = new InputPanel();
        JPanel buttonPanel = new JPanel();

        // layout
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

        // inputs
        asOfDate = new DateInput("As of Date", false);
        // Defaults: stock and consignments selected, nonstock cleared; frameOpened overrides them
        // when options is not empty.
        includeStock = new EclipseCheckBox("Include Stock", "Include Stock", true);
        includeNonStock = new EclipseCheckBox("Include Nonstock", "Include Nonstock", false);
        includeConsign = new EclipseCheckBox("Include Consign", "Include Consignments", true);

        // Buttons
        okButton = new EButton("okButton", "OK");
        // Both buttons report to actionPerformed, which tells them apart by event source.
        okButton.addActionListener(this);
        okButton.setMnemonic(KeyEvent.VK_O);

        cancelButton = new EButton("cancelButton", "Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setMnemonic(KeyEvent.VK_C);

        // add buttons
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // add inputs
        topPanel.add("As of Date", asOfDate);
        // The check boxes follow the date.
        topPanel.add(includeStock);
        topPanel.add(includeNonStock);
        topPanel.add(includeConsign);

        // add components
        add(topPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // update props
        setTitle("Inventory Selection Input");

    } // end initContent()

    /**
     * Fills the inputs from the options passed in.
     * 
     * @param ev com.obnedor.EclipseFrameEvent
     */
    public void frameOpened(EclipseFrameEvent ev) {

        // With an empty options string, the default selections from initContent stay as they are.
        if (!options.equals("")) {

            EDynArray input = new EDynArray(options);

            // set values
            asOfDate.setID(input.get(1, 1).toString());
            // Subvalues 2 to 4 are turned into check states with Tools.uniBoolean.
            includeStock.setSelected(Tools.uniBoolean(input.get(1, 2).toString()));
            includeNonStock.setSelected(Tools.uniBoolean(input.get(1, 3).toString()));
            includeConsign.setSelected(Tools.uniBoolean(input.get(1, 4).toString()));
        }
    }

    /**
     * Returns the selected options.
     * 
     * @return java.lang.String
     */
    public String getReturnValue() {

        return options;
    }

    /**
     * Handles the OK and Cancel buttons.
     * 
     * @param evt java.awt.event.ActionEvent
     */
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource().equals(cancelButton)) {
            closeWindow();
        } else if (evt.getSource().equals(okButton)) {

            EDynArray temp = new EDynArray();

            temp.set(1, 1, asOfDate.getID());
            temp.set(1, 2, includeStock.isSelected() ? "1" : "");
            temp.set(1, 3, includeNonStock.isSelected() ? "1" : "");
            temp.set(1, 4, includeConsign.isSelected() ? "1" : "");
            // Subvalue 5 adds the date's display text, which frameOpened does not read back.
            temp.set(1, 5, asOfDate.getDisplayString());

            options = temp.toString();

            closeWindow();
        }
    }

    /**
     * Verify that the window can close
     * 
     * @return boolean flag.
     */
    public boolean WindowCloseAllowed() {

        // Always allows closing, with no prompt about unsaved choices.
        return true;
    }
}
