/*
 * Builds a small pane with one number field of up to three integer places, defaulting to 30 days.
 * It names PURGE.PH.FAX.LOG as its routine and Fax Log Purge as its title, and turns printing off.
 */
package com.obnedor.maintenance.merging;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class FaxLogPurge extends AbstractReportPane
{

    private NumberInput daysInput;

    protected void buildComponents()
    {
        InputPanel centerInputPanel = new InputPanel();
        this.setLayout(new BorderLayout(5, 5));
        this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
        this.daysInput = new NumberInput("numberField");
        daysInput.setIntegerPlaces(3);
        daysInput.setValue("30");
        centerInputPanel.add(new ELabel("days", "Minimum Days Past Log Date Before Purge"), daysInput);
        this.add(centerInputPanel);
    }

    public boolean hasPrintAbility()
    {
        return false;
    }

    protected String getPhantomRoutine()
    {
        return "PURGE.PH.FAX.LOG";
    }

    protected String getReportTitle()
    {
        return "Fax Log Purge";
    }

    public EDynArray getParameterList()
    {
        // The parameter list has a single entry, the day field's ID value, which is 30 when the
        // default is left untouched.
        return new EDynArray(daysInput.getID());
    }

}
