/*
 * Builds the parameter form for average cost capture: a branch, a Type choice among All, Changed,
 * Line, Physical and Product, and one variable input. The variable input's validation and caption
 * follow the chosen type. validations and fieldLabels are parallel to sel_codes and are indexed by
 * the type's position minus one. inputValueChanged swaps them, enables the input only for types
 * that need a value, and strips "PHYS:" from Physical entries. runReportAllowed gathers every
 * missing-value message into one dialog. The report returns three parameters, has no print ability
 * and reports external menus.
 */
package com.obnedor.reports.physical;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.ReportOptions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class AverageCostCapture extends AbstractReportPane implements ActionListener, InputChangeListener {
    /*
     * member fields
     */
    
    protected InputField      branch;
    protected InputPanel      mainPanel;
    protected InputField      select_by;
    protected InputField      variableField;
    protected JLabel          fieldLabel;
    protected ReportOptions   report_options;
    /**
     * Index i of validations and fieldLabels belongs to the (i+1)th entry of sel_codes, so the
     * three must stay in the same order.
     */
    private   Validation[]    validations;
    private   String[]        fieldLabels;
    
    protected EDynArray sel_codes;
    
    @Override
    public void buildComponents ()
    {
        // Built with this pane, its title and its routine name.
        report_options  = new ReportOptions (this, getReportTitle(), getPhantomRoutine());
        mainPanel       = new InputPanel ();
        
        branch          = new BranchInputField ("Branch", 16, 1, false, false);
        sel_codes = new EDynArray ("All\u00fdChanged\u00fdLine\u00fdPhysical\u00fdProduct");
        
        
        // Order must match sel_codes; for example, Line is the third code, so it uses
        // validations[2] and the caption "Price Line".
        validations = new Validation [5];
        validations[0] = new Validation ();                              // ALL
        validations[1] = new Validation ();                              // CHANGED
        validations[2] = new Validation ("PRICE.LINE,1,NEW", "MCU"); // LINE
        validations[3] = new Validation ("WORK.MISC,1,,PHYS:", "");     // PHYSICAL
        validations[4] = new ProductValidation ();                       // PRODUCT

        fieldLabels = new String[5];
        fieldLabels[0] = "";
        fieldLabels[1] = "";
        fieldLabels[2] = "Price Line";
        fieldLabels[3] = "Control #";
        fieldLabels[4] = "Product";
        
        fieldLabel = new JLabel ();
        
        // The caption and validation start at index 3 (Physical), matching the default set on
        // select_by below.
        fieldLabel.setText (fieldLabels[3]);
        variableField = new InputField ("varIn", validations[3], 30, true);
        variableField.setMultipleInputMaxLenghtSaveListName (15);
        variableField.addInputChangeListener (this);
       
        select_by = new InputField ("", new DataValidation (sel_codes), 19, true);
        select_by.addInputChangeListener (this);
        select_by.setValue ("Physical");
     
        
        setLayout (new BorderLayout ());
        // Preferred size is 150 by 95.
        setPreferredSize (new Dimension (150, 95));
        
        mainPanel.add ("Br/Tr/ALL", branch);
        mainPanel.add ("Type", select_by);
        mainPanel.add (fieldLabel, variableField);
       
        add (mainPanel, BorderLayout.CENTER);
    
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) 
    {
        String newId = e.getNewID();
        if (e.getSource ().equals(this.select_by))
        {
            // pos is treated as a 1-based position, and values not found (pos not above zero) are
            // ignored; for example, Product gives 5, which selects validations[4] and "Product".
            int pos = Tools.locate (newId, sel_codes, 1, 0);
            if (pos > 0)
            {
                // switch the lookup and label to match the selected type
                variableField.setValidation (validations[pos - 1]);
                fieldLabel.setText (fieldLabels[pos - 1]);
                // All and Changed take no value, so the input is disabled and focus stays on the
                // type field.
                if (!newId.equals ("All") && !newId.equals ("Changed"))
                {
                    variableField.setEnabled (true);
                    variableField.requestFocus ();
                }
                else
                {
                    variableField.setEnabled (false);
                    select_by.requestFocus ();
                }
                // The value is cleared in both branches so an entry made for the previous type is
                // not sent with the new one.
                variableField.clearValue ();
            }
        }
        else if (e.getSource().equals (variableField))
         {
             // For Physical, every "PHYS:" in the entered ID is removed; for example, "PHYS:12"
             // becomes "12".
             String curSel = select_by.getID ();
             if (curSel.equals ("Physical"))
                 variableField.setValue (variableField.getID ().replace ("PHYS:", ""));
         }
    }
    
    @Override
    public EDynArray getParameterList() 
    {
        String currentSelection = select_by.getID ();
        String id    =  variableField.getID ();
        
        // A null ID is sent as an empty string.
        if (id == null)
            id = "";
        EDynArray params = new EDynArray ();
        params.set (1, branch.getID ());
        // Slot 2 carries the type text exactly as chosen, and slot 3 the variable value.
        params.set (2, currentSelection);
        params.set (3, id);

        return params;
    }
    
    @Override
    public String getReportTitle() 
    {
        return "Average Cost Capture";
    }
    
    @Override
    public String getPhantomRoutine() 
    {
        return "PRD.PH.CAPTURE.COST";
    }

    @Override
    protected boolean runReportAllowed ()
    {
        boolean retVal = true;
        String errorMessage = "";
        // Both checks always run, and their messages are joined into a single dialog.
        if (branch.getDisplayString ().equals (""))
            errorMessage = "Branch value required";
        String currentSelection = select_by.getID ();
        String value =  variableField.getID ();
        // A value is required only for Line, Physical and Product; for example, type Line with an
        // empty input adds "Line value is required".
        if ("".equals (value)  && !currentSelection.equals ("All") && !currentSelection.equals ("Changed"))
            errorMessage = errorMessage + currentSelection + " value is required";
        
        if (!errorMessage.equals (""))
        {
            EclipseOptionPane.showMessageDialog ("", this, errorMessage, getTitle () + " Error", EclipseOptionPane.ERROR_MESSAGE);
            retVal = false;
        }

        return retVal;
    }
    
    @Override
    public boolean hasPrintAbility ()
    {
        return false;
    }
    
    @Override
    public boolean hasExternalMenus ()
    {
        return true;
    }
}
