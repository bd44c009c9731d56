package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ELabel;
import com.obnedor.inputs.DateValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * This Dialog Class used for selecting items to refresh the activity log
 */

public class LocationActivityLogViewingSelect extends ContentPane {

    @Override
    public String getTitle() {
        return "Location Activity Log Viewing Select";
    }

    @Override
    public void initContent() {

        setLayout(new BorderLayout());

        JPanel center = new JPanel(new GridBagLayout());
        JPanel south = new JPanel();

        GridBagConstraints grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;

        grid.gridx = 0;
        grid.gridy = 0;

        center.add(new ELabel("date", "As of Date "), grid);
        // DateValidation checks the date input before it is returned.
        date = new InputField("dateInp", new DateValidation(true), 11, true);
        grid.gridx = 1;
        grid.weightx = 0.5;
        center.add(date, grid);

        grid.gridy = 1;

        grid.gridx = 0;
        grid.weightx = 0.0;
        center.add(new ELabel("adjuster", "Adjuster "), grid);
        adjuster = new InputField("adjusterInp", new Validation("INITIALS", ""), 11, true);
        grid.gridx = 1;
        grid.weightx = 0.5;
        center.add(adjuster, grid);

        EButton okBtn = new EButton();
        okBtn.setText("Ok");
        okBtn.addActionListener(this);
        south.add(okBtn);

        EButton cancelBtn = new EButton();
        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(this);
        south.add(cancelBtn);

        add(center, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    /**
     * Handles action events
     * 
     * @param evt
     *            the action event
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // Ok and Cancel both close the window here, and the caller reads the fields either way.
        // Cancel empties them first, so the caller finds no filter and reloads nothing.
        if (cmd.equals("Cancel")) {
            date.setValue("");
            adjuster.setValue("");
        }
        if (cmd.equals("Ok") || cmd.equals("Cancel")) {
            closeWindow();
        }
    }

    /**
     * @return the date
     */
    public String getDate() {
        // This returns the field's ID value, which the caller treats as an empty string when no
        // filter is wanted.
        return date.getID();
    }

    /**
     * @return the adjuster
     */
    public String getAdjuster() {
        return adjuster.getID();
    }

    private InputField adjuster;
    private InputField date;

}
