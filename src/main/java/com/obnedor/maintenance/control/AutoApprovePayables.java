/*
 * Edits the AP.AUTO.APPROVE control record through five check boxes, one for each value position
 * in field 1 of the record. buildUI reads the record and builds newRec from it, then creates the
 * boxes and sets them from newRec. Each change to any box rewrites all five positions of newRec.
 * saveImpl asks for a reason for the change and passes newRec, with the record as first read, to
 * Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 *  This class maintains the AP.AUTO.APPROVE control record, which selects
 *  the kinds of payables that are approved automatically.
 *
 */

public class AutoApprovePayables extends ControlRecordEditor {

    /**
     * Each box maps to one value position in field 1 of the record: tagged is 1, work is 2, direct
     * is 3, stock is 4 and G/L is 5.
     */
    private EclipseCheckBox taggedBox, workBox, directBox, stockBox, glBox;
    /**
     * controlRec holds the record as read and is passed as the old record on save. newRec is built
     * from it and receives every edit.
     */
    private EDynArray newRec,controlRec;
    /**
     * Set to true by inputValueChanged whenever any box changes.
     */
    protected boolean changed;

    /**
     * These are value positions within field 1. For example, the G/L expense flag is read with
     * get(1, 5).
     */
    private static final int   TAGGED_ATB = 1;
    private static final int   WORK_ATB = 2;
    private static final int  DIRECT_ATB = 3;
    private static final int   STOCK_ATB = 4;
    private static final int     GL_ATB = 5;


    /**
    * Method called to setup UI.
    */
    @Override
    protected JPanel buildUI() {

        // The record is read before any box exists, so newRec is ready before buildData or a
        // change event uses it.
        controlRec = Tools.readControlRecord("","AP.AUTO.APPROVE",false);
        newRec = new EDynArray(controlRec);

        InputPanel chkPanel = new InputPanel();
        chkPanel.setLayout( new GridLayout( 0,2) );
        chkPanel.add( createCheckPanel() );

        setTitle("Auto Approve Payable For Invoices tagged to P/O");

        // This has to run after createCheckPanel, because buildData sets the boxes that the panel
        // creates.
        buildData();

        return chkPanel;
    }

    /**
     *  return the new Record that is built
     *
     */
    @Override
    public EDynArray getNewRecord() {
       // Holds the box states as of the most recent change event, or the values as read if nothing
       // changed.
       return newRec;
    }

    @Override
    protected int saveImpl() {
        StringBuffer changeReason = new StringBuffer();
        int retVal;

        //put up the protection dialog
        retVal =
            EclipseOptionPane.showReasonForChangeDialog(
                "Valid Auto Approve Reason",
                this,
                false,
                changeReason);
        // Only a yes answer goes on to the update; any other dialog result is returned as the
        // status.
        if (retVal == EclipseOptionPane.YES_OPTION) {
            //if coming in as "" set to ** for display / edit error handling
            String tempReason = changeReason.toString();
            if (tempReason.equals(""))
                tempReason = "**";

            //use control record update method
            Tools.updateRecord(
                this,
                controlID,
                getNewRecord(),
                controlRec,
                false,
                tempReason,
                "CONTROL",
                false,
                true);
            // 3 is the status that the lockbox editor's actionPerformed treats as a completed save
            // before it closes the window.
            retVal = 3;

        } //retVal == 6
        return (retVal);
    }

    /**
     * Creates the CheckBox Panels
     */
    protected InputPanel createCheckPanel() {
        InputPanel chkPanel = new InputPanel();

        taggedBox = new EclipseCheckBox( "TaggedPO","Tagged PO's" );
        taggedBox.addInputChangeListener( this );
        chkPanel.add( taggedBox );

        workBox = new EclipseCheckBox( "WorkOrders","Work Order" );
        workBox.addInputChangeListener( this );
        chkPanel.add( workBox );

        directBox = new EclipseCheckBox( "DirectEntries","Direct Entries" );
        directBox.addInputChangeListener( this );
        chkPanel.add( directBox );

        stockBox = new EclipseCheckBox( "Stock","Stock" );
        stockBox.addInputChangeListener( this );
        chkPanel.add( stockBox );

        glBox = new EclipseCheckBox( "glExpense","G/L Expense" );
        glBox.addInputChangeListener( this );
        chkPanel.add( glBox );

        InputPanel ip = new InputPanel();
        ip.add( chkPanel );
        // LEADING alignment places the check box panel against the leading edge.
        ip.setLayout( new FlowLayout(FlowLayout.LEADING ) );
        return ip;
    }

    @Override
    public void inputValueChanged( InputChangeEvent e ) {
        // All five positions are rewritten from the current box states, not just the box that
        // fired, so newRec always matches every box.
        changed = true;
        newRec.set(1,1,taggedBox.isSelected() );
        newRec.set(1,2,workBox.isSelected() );
        newRec.set(1,3,directBox.isSelected() );
        newRec.set(1,4,stockBox.isSelected() );
        newRec.set(1,5,glBox.isSelected() );
    }

    /**
     * Set the check boxes from the values in the record
     */
    protected void buildData() {
        // A box is checked only when its value converts to 1; any other value leaves it cleared.
        taggedBox.setSelected(newRec.get(1,TAGGED_ATB).toInt() == 1);
        workBox.setSelected(newRec.get(1,WORK_ATB).toInt() == 1);
        directBox.setSelected(newRec.get(1,DIRECT_ATB).toInt() == 1);
        stockBox.setSelected(newRec.get(1,STOCK_ATB).toInt() == 1);
        glBox.setSelected(newRec.get(1, GL_ATB).toInt() == 1);
    }
}
