/*
 * Edits the general job management defaults held in the JOBMGMT.ADMIN control record, with one
 * input field per setting. createInputPanel builds the fields and registers this panel as the
 * change listener for each of them. display fills the fields from jmAdmin.getJMSettings() whenever
 * the panel is selected. Any edit sets the changed flag. On deselection or window close, saveData
 * validates the required fields, asks for confirmation, and then writes a record built from the
 * stored control record with this panel's attributes overwritten.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JobManagementAdminDefaultSettings extends Switchable implements InputChangeListener
{
	private static final long serialVersionUID = 1L;

	JobManagementAdmin jmAdmin;

    private InputField dfltTemplateProdInp;
    private InputField engFeeProdInp;
    private InputField dfltPrintStatusInp;
    private InputField cusInp;
    private InputField brInp;
    private InputField returnAcctInp;
    private InputField recURLInp;
    private InputField dfltCusPrtStyleInp;
    private InputField APDiffAcctInp;
    private InputField useInsSlsInp;
    private InputField cusTermsInp;
    private InputField specSheetInp;
    private InputField dfltShipStatusInp;
    private InputField salesSourceInp;
    
    /**
     * Set by any field edit and cleared only after windowCloseAllowed gets a successful saveData;
     * it decides whether leaving the panel prompts at all.
     */
    private boolean changed;
    /**
     * Parallel lists for the ship status choices: entry n of stockShipIds is the stored code for
     * entry n of stockShipDisps, and display uses the same pairing to find the label for a stored
     * code.
     */
    private EDynArray stockShipIds;
    private EDynArray stockShipDisps;

    public JobManagementAdminDefaultSettings( JobManagementAdmin jmAdmin )
    {
        super();
        this.jmAdmin = jmAdmin;

        setLayout( new BorderLayout() );
        add( buildSettingsPanel(), BorderLayout.NORTH );
    }

    protected JPanel buildSettingsPanel()
    {
        InputPanel jm_panel = new InputPanel();
        jm_panel.add( createInputPanel() );

        return jm_panel;
    }

    protected InputPanel createInputPanel()
    {
        EDynArray diff_sel_ids = new EDynArray();
        EDynArray diff_sel_disp = new EDynArray();
        try
        {
            // The subroutine returns the display list in argument 0 and the matching ids in
            // argument 1. If the call fails, both arrays stay empty, so the AP difference field
            // ends up with no choices, but the panel is still built.
            EclipseSubroutine sbr = new EclipseSubroutine( "GET.AP.DIFF.ACCOUNTS", 2 );
            sbr.call();
            diff_sel_disp = new EDynArray( sbr.getArg( 0 ) );
            diff_sel_ids = new EDynArray( sbr.getArg( 1 ) );
        }
        catch( SessionException e )
        {
            LOGGER.error( "Failed to complete call to subroutine AP.GET.DIFF.LIST.", e );
        }

        EDynArray print_statuses = new EDynArray( "N - No Print\u00fdP - Detailed Invoice Preview Report\u00fdQ - Invoice Preview Queue\u00fdB - Batch Print\u00fdH - Hold Print" );
        EDynArray inside_sales_opts = new EDynArray( "Use Customer Setting\u00fdUse Job Quoter\u00fdUse Project Manager" );
        
        // Built here rather than in the constructor, so display must not run before
        // createInputPanel has assigned these lists.
        stockShipIds = new EDynArray("C\u00fdH\u00fdA");
        stockShipDisps = new EDynArray("Call When Complete\u00fdShip When Complete\u00fdShip When Available");

        dfltTemplateProdInp = new InputField( "DefaultTemplateProduct", new ProductValidation(), -1, true );
        dfltTemplateProdInp.setPreferredWidth( 20 );
        dfltTemplateProdInp.addInputChangeListener( this );

        engFeeProdInp = new InputField( "EngFeeProduct", new ProductValidation(), -1, true );
        engFeeProdInp.setPreferredWidth( 20 );
        engFeeProdInp.addInputChangeListener( this );

        dfltPrintStatusInp = new InputField( "DefaultPrintStatusInput", new DataValidation( print_statuses ), -1, true );
        dfltPrintStatusInp.setPreferredWidth( 20 );
        dfltPrintStatusInp.addInputChangeListener( this );

        cusInp = new InputField( "CustomerInput", new CustomerValidation( 2, "~CUSTOMER.MAINT" ), -1, true );
        cusInp.setPreferredWidth( 20 );
        cusInp.addInputChangeListener( this );

        brInp = new BranchInputField( "BranchInput", 10, true, false, true );
        brInp.setPreferredWidth( 20 );
        brInp.addInputChangeListener( this );

        returnAcctInp = new InputField( "ReturnWOAccount", new Validation( "S:VERF.GL,AP~", "CALL SEL.CONV.GL.ID" ), -1, true );
        returnAcctInp.setPreferredWidth( 20 );
        returnAcctInp.addInputChangeListener( this );
       	
        recURLInp = new InputField( "ReceivingURL", null, -1, true);
        recURLInp.setPreferredWidth( 20 );
        recURLInp.addInputChangeListener( this );
        
        dfltCusPrtStyleInp = new InputField( "dfltCusPrtStyleInp", new Validation( "PRINT.STYLES", "MCU" ), -1, true );
        dfltCusPrtStyleInp.setPreferredWidth( 20 );
        dfltCusPrtStyleInp.addInputChangeListener( this );
        
        APDiffAcctInp = new InputField( "APDiffAccount", new DataValidation( diff_sel_ids, diff_sel_disp ), -1, true );
        APDiffAcctInp.setPreferredWidth( 20 );
        APDiffAcctInp.addInputChangeListener( this );
        
        useInsSlsInp = new InputField( "useInsSls", new DataValidation( inside_sales_opts ), -1, true );
        useInsSlsInp.setPreferredWidth( 20 );
        useInsSlsInp.addInputChangeListener( this );
        
        cusTermsInp = new InputField( "DefaultCustTerms", new Validation( "S:VERF.INP.STERMS", "MCU" ), -1, true );
        cusTermsInp.setPreferredWidth( 20 );
        cusTermsInp.addInputChangeListener( this );
        
        specSheetInp = new InputField( "SpecSheetProfile", new Validation( "IMG.PROFILE", "MCU" ), -1, true );
        specSheetInp.setPreferredWidth( 20 );
        specSheetInp.addInputChangeListener( this );
        
        dfltShipStatusInp = new InputField( "DefaultShipStatus", new DataValidation(stockShipIds,stockShipDisps), -1, true );
        dfltShipStatusInp.setPreferredWidth( 20 );
        dfltShipStatusInp.addInputChangeListener( this );
        
        salesSourceInp = new InputField("DefaultSalesSource", new Validation("S:VERF.GL.SALES.TYPE", "MCU"), -1, true );
        salesSourceInp.setPreferredWidth(20);
        salesSourceInp.addInputChangeListener( this);
           
        // These four fields are what checkRequiredFields enforces in saveData; the message is
        // shown when that field is empty, and the save stops there.
        addRequiredField( dfltTemplateProdInp, "You must specify a default Product!" );
        addRequiredField( engFeeProdInp, "You must specify a default Engineering Fee Product!" );
        addRequiredField( cusInp, "You must specify a default pricing Customer!" );
        addRequiredField( brInp, "You must specify a pricing Branch!" );

        InputPanel ip = new InputPanel();
        ip.add( new ELabel( "", "Default Product Template" ), dfltTemplateProdInp );
        ip.add( new ELabel( "", "Engineering Fee Product" ), engFeeProdInp );
        ip.add( new ELabel( "", "Default Print Status" ), dfltPrintStatusInp );
        ip.add( new ELabel( "", "Customer used for Pricing" ), cusInp );
        ip.add( new ELabel( "", "Branch used for Pricing" ), brInp );
        ip.add( new ELabel( "", "Returns Write Off Account" ), returnAcctInp );
        ip.add( new ELabel( "", "Receiving URL" ), recURLInp );
        ip.add( new ELabel("", "Default Customer Print Style"),dfltCusPrtStyleInp);
        ip.add( new ELabel("", "AP Difference Account"), APDiffAcctInp);
        ip.add( new ELabel("", "Use for Inside Sales"), useInsSlsInp);
        ip.add( new ELabel("", "Override Customer Terms"), cusTermsInp);
        ip.add( new ELabel("", "Specification Sheet Profile"),specSheetInp);
        ip.add( new ELabel("", "Default Stock Shipping Status"), dfltShipStatusInp);
        ip.add( new ELabel("", "Default G/L Sales Source"), salesSourceInp);
        return ip;
    }

    @Override
	protected void wasSelected()
    {
        display();
    }

    public void display()
    {
        // Attribute numbers in the settings record line up with the slots getNewRecord writes, for
        // example attribute 5 is the pricing customer and attribute 18 the stock ship status. Gaps
        // such as 8, 9, 12 and 15 are not shown here and are kept on save.
        EDynArray jmSettings = new EDynArray(jmAdmin.getJMSettings());

        // Attributes that carry both a code and a label keep the code in value 1 and the display
        // text in value 2; the ID is what getNewRecord writes back.
        dfltTemplateProdInp.setID( jmSettings.get( 1, 1 ).toString() );
        dfltTemplateProdInp.setDisplayString( jmSettings.get( 1, 2 ).toString() );

        engFeeProdInp.setID( jmSettings.get( 2, 1 ).toString() );
        engFeeProdInp.setDisplayString( jmSettings.get( 2, 2 ).toString() );

        dfltPrintStatusInp.setValue( jmSettings.get( 3 ) );
        
        recURLInp.setValue(jmSettings.get(4));

        cusInp.setID( jmSettings.get( 5, 1 ).toString() );
        cusInp.setDisplayString( jmSettings.get( 5, 2 ).toString() );

        brInp.setValue( jmSettings.get( 6 ) );

        returnAcctInp.setID( jmSettings.get( 7, 1 ).toString() );
        returnAcctInp.setDisplayString( jmSettings.get( 7, 2 ).toString() );
        
        dfltCusPrtStyleInp.setValue(jmSettings.get(10));
        
        APDiffAcctInp.setID(jmSettings.get(11, 1).toString());
        APDiffAcctInp.setDisplayString(jmSettings.get(11, 2).toString());
        
        useInsSlsInp.setValue(jmSettings.get(13));
        
        specSheetInp.setValue(jmSettings.get(14));
        
        cusTermsInp.setValue(jmSettings.get(17));
        
        // Only value 1 of attribute 23 is used, and getNewRecord writes back only that same value,
        // so other values in the attribute survive a save.
        salesSourceInp.setValue(jmSettings.get(23,1));

        String dfltShip = jmSettings.get(18).toString();
        dfltShipStatusInp.setValue(dfltShip);
        // Finds the stored code among stockShipIds. For example, "H" gives position 2, so the
        // field shows "Ship When Complete". An unknown or empty code gives no positive position,
        // and the field keeps the raw value with no label.
        int pos = Tools.locate(dfltShip, stockShipIds, 1, 0);
        if(pos > 0)
          dfltShipStatusInp.setDisplayString(stockShipDisps.get(1, pos).toString()); 
    }

    public void inputValueChanged( InputChangeEvent e )
    {
        // Any edit to any field marks the whole panel dirty; there is no per-field tracking or
        // comparison with the stored values.
        changed = true;
    }

    /**
     * Returns false only when saveData refuses, meaning required fields are missing or the user
     * cancelled. Answering No still clears the flag and lets the user leave without writing
     * anything.
     */
    public boolean windowCloseAllowed()
    {
        if( changed )
        {
            if( !saveData() ) { return false; }
            changed = false;
            return true;
        }
        else
        {
            return true;
        }
    }

    /**
     * Leaving this tab runs the same check as closing the window.
     */
    public boolean willBeDeselected()
    {
        return windowCloseAllowed();
    }

    /**
     * Returns true for Yes and for No, and false for Cancel, failed validation, or no pending
     * changes. Callers reach it only when changed is set.
     */
    protected boolean saveData()
    {
        if( changed )
        {
            if( !checkRequiredFields() ) { return false; }
            int ans = EclipseOptionPane.showConfirmDialog( "save", jmAdmin, "Save changes to Job Management Settings?", getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE );
            if( ans == EclipseOptionPane.CANCEL_OPTION )
            {
                return false;
            }
            else if( ans == EclipseOptionPane.YES_OPTION )
            {
                EDynArray newRec = getNewRecord();
                
                try
                {
                    // The engineering fee product from attribute 2 is passed to this subroutine
                    // before the control record is written. A failure is only logged, and the
                    // record update still goes ahead.
                    EclipseSubroutine subr = new EclipseSubroutine( "JOBMGMT.ENG.FEE.PN.CHANGE", 1 );
                    subr.setArg( 0, newRec.get( 2 ) );
                    subr.call();
                }
                catch( SessionException e )
                {
                    LOGGER.error( "Failed to complete call to subroutine JOBMGMT.ENG.FEE.PN.CHANGE.", e );
                }
                
                // The old record is read fresh rather than taken from display time, and it is
                // compared with the new one built on top of it. Edits made elsewhere to attributes
                // this panel does not own are therefore carried into newRec.
                Tools.updateRecord( jmAdmin, "JOBMGMT.ADMIN", newRec, getOldRecord(), false, "", "CONTROL", false, true );

                // Reloads the admin's cached settings so that the next display shows what was just
                // saved.
                jmAdmin.loadData();
            }

            return true;
        }

        return false;
    }

    public EDynArray getOldRecord()
    {
        return Tools.readControlRecord( "JOBMGMT.ADMIN" );
    }

    @SuppressWarnings( "unchecked" )
    public EDynArray getNewRecord()
    {
        // Starts from the current control record so that untouched attributes stay unchanged. Each
        // field then overwrites its slot with its ID, the code and not the display text.
        EDynArray retVal = getOldRecord();

        retVal.set( 1, dfltTemplateProdInp.getID() );
        retVal.set( 2, engFeeProdInp.getID() );
        retVal.set( 3, dfltPrintStatusInp.getID() );
        retVal.set(4, recURLInp.getID());
        retVal.set( 5, cusInp.getID() );
        retVal.set( 6, brInp.getID() );
        retVal.set( 7, returnAcctInp.getID() );
        retVal.set(10, dfltCusPrtStyleInp.getID());
        retVal.set(11, APDiffAcctInp.getID());
        retVal.set(13, useInsSlsInp.getID());
        retVal.set(14, specSheetInp.getID());
        retVal.set(17, cusTermsInp.getID());
        retVal.set(18, dfltShipStatusInp.getID());
        retVal.set(23, 1, salesSourceInp.getID());

        return retVal;
    }
    
    private static final String CLASS_NAME = JobManagementAdminDefaultSettings.class.getName();

    private static final Logger LOGGER = Logger.getLogger( CLASS_NAME );
}
