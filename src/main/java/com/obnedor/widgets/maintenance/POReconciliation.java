/*
 * Builds a report filter panel for purchase-order reconciliation and converts its entries to and
 * from WidgetParameters. The constructor creates the vendor, branch and payment-status inputs, two
 * three-way Include/Exclude/Only radio groups and five unpaid-PO fields, and lays them all out in
 * one InputPanel. getParameters reads every control into named parameters and loadData writes the
 * same keys back, so a key renamed in one must be renamed in the other. The unbilled stock
 * receipts group decides whether the approved, batch and three date fields are enabled, both when
 * the user clicks a button and when saved values are loaded.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class POReconciliation
    extends AbstractWidgetParamPanel
    implements ActionListener
{
    /**
     * Branch selector; getParameters replaces each ý in its ID with a comma and loadData does the
     * reverse before restoring the selection.
     */
    protected BranchInputField branchField;
    protected InputField vendorField = new InputField( "Vendor",
        new VendorValidation(), 35, false );
    /**
     * Buttons of the Unbilled Stock Receipts group; their action commands 1, 2 and 3 are the
     * values saved under unbilledPO.
     */
    protected EclipseRadioButton includePayBox, excludePayBox,
          onlyPayBox;
    protected ButtonGroup unbilledPOGroup;
    /**
     * Buttons of the P/Os With No Payment Status group, saved under the POWithoutDeposit key with
     * the same 1/2/3 commands.
     */
    protected EclipseRadioButton includePORadio, excludePORadio,
          onlyPORadio;
    protected ButtonGroup showPOWithoutPaymentStat;
    /**
     * The approved, batch and three date inputs are enabled only while the unbilled group's
     * command is 1 or 3.
     */
    protected InputField approvedInput;
    protected InputField batchInput;
    protected InputField statusInput;
    protected DateInput payDateInput;
    protected DateInput startDateInput;
    protected DateInput endDateInput;
    /**
     * Kept as a field and handed to statusInput, so that entries are checked against
     * VALID.PO.PAYMENT.STATS.
     */
    protected Validation paymentStatValidation;
    public POReconciliation()
    {
        /*-- Vendor Input --*/
        vendorField.setPreferredWidth( 15 );
        vendorField.addInputChangeListener( this );
        /*-- Branch Input --*/
        branchField = new BranchInputField( "branchInput", 10, true, false );
        branchField.setPreferredWidth( 15 );
        /*-- Payment Status --*/
        paymentStatValidation = new ControlValidation(
            "VALID.PO.PAYMENT.STATS" );
        statusInput = new InputField( "SELECT", paymentStatValidation,
                                      20, true );
        statusInput.setPreferredWidth( 10 );
        /*-- Unbilled Stocked Items --*/
        includePayBox = new EclipseRadioButton( "x1", "Include",
                                                        true );
        includePayBox.setMnemonic( 'I' );
        // Command 1 means Include; the enable rule treats 1 and 3 as enabling the unpaid fields
        // and 2 as disabling them.
        includePayBox.setActionCommand( "1" );
        includePayBox.setEnterToTabMap( true );
        includePayBox.addActionListener( this );
        excludePayBox = new EclipseRadioButton( "x2", "Exclude" );
        excludePayBox.setMnemonic( 'x' );
        excludePayBox.setActionCommand( "2" );
        excludePayBox.setEnterToTabMap( true );
        excludePayBox.addActionListener( this );
        onlyPayBox = new EclipseRadioButton( "x3", "Only" );
        onlyPayBox.setMnemonic( 'y' );
        onlyPayBox.setActionCommand( "3" );
        onlyPayBox.setEnterToTabMap( true );
        onlyPayBox.addActionListener( this );
        unbilledPOGroup = new ButtonGroup();
        unbilledPOGroup.add( includePayBox );
        unbilledPOGroup.add( excludePayBox );
        unbilledPOGroup.add( onlyPayBox );
        // Include is the starting choice, so a new panel reports unbilledPO as 1 until the user
        // picks another button.
        includePayBox.setSelected( true );
        /*-- Pos Without Payment Status --*/
        includePORadio = new EclipseRadioButton( "px1", "Include",
                                                         true );
        includePORadio.setMnemonic( 'I' );
        includePORadio.setActionCommand( "1" );
        includePORadio.setEnterToTabMap( true );
        includePORadio.addActionListener( this );
        excludePORadio = new EclipseRadioButton( "px2", "Exclude" );
        excludePORadio.setMnemonic( 'E' );
        excludePORadio.setActionCommand( "2" );
        excludePORadio.setEnterToTabMap( true );
        excludePORadio.addActionListener( this );
        onlyPORadio = new EclipseRadioButton( "px3", "Only" );
        onlyPORadio.setMnemonic( 'O' );
        onlyPORadio.setActionCommand( "3" );
        onlyPORadio.setEnterToTabMap( true );
        onlyPORadio.addActionListener( this );
        showPOWithoutPaymentStat = new ButtonGroup();
        showPOWithoutPaymentStat.add( includePORadio );
        showPOWithoutPaymentStat.add( excludePORadio );
        showPOWithoutPaymentStat.add( onlyPORadio );
        // Include is preselected here too, so getSelection has a button to report from the start.
        includePORadio.setSelected( true );
        /*-- Unpaid POs (will only be used when Unbilled Stocked Items is not 'Excluded' --*/
        approvedInput = new InputField( "approvedField",
            new DataValidation( "YýN" ), 35, true );
        batchInput = new InputField( "batchField", null, 35, true );
        payDateInput = new DateInput( "PayDate", true );
        startDateInput = new DateInput( "StartDate", true );
        endDateInput = new DateInput( "EndDate", true );
        InputPanel ip = new InputPanel();
        ip.add( new JLabel( "Vendor" ), vendorField );
        ip.add( new JLabel( "Br/Terr/ALL" ), branchField );
        ip.add( new JLabel( "Payment Status" ), statusInput );
        JPanel pStat = new JPanel( new BorderLayout() );
        pStat.add( includePORadio, "North" );
        pStat.add( excludePORadio, "Center" );
        pStat.add( onlyPORadio, "South" );
        pStat.setBorder( BorderFactory.createTitledBorder(
            "P/Os With No Payment Status" ) );
        // The two titled radio panels are added without a label, between the label/field rows.
        ip.add( pStat );
        JPanel p = new JPanel( new BorderLayout() );
        p.add( includePayBox, "North" );
        p.add( excludePayBox, "Center" );
        p.add( onlyPayBox, "South" );
        p.setBorder( BorderFactory.createTitledBorder(
            "Unbilled Stock Receipts" ) );
        ip.add( p );
        ip.add( new JLabel( "Approved" ), approvedInput );
        ip.add( new JLabel( "Batch" ), batchInput );
        ip.add( new JLabel( "Pay On-Date" ), payDateInput );
        ip.add( new JLabel( "Start Post Date" ), startDateInput );
        ip.add( new JLabel( "End Post Date" ), endDateInput );
        ip.setBorder( BorderFactory.createTitledBorder( "" ) );
        setLayout( new BorderLayout() );
        add( ip );
    }
    /**  getParameters
     *   Returns the parameters that were entered on this panel for displaying
     *   a report
     */
    @Override
    public WidgetParameters getParameters()
    {
        // Each input is stored by its ID, and the vendor, branch and date inputs also by display
        // string, so loadData can restore the shown text as well.
        WidgetParameters param = new WidgetParameters();
        param.addParameter( "vendor", vendorField.getID() );
        param.addParameter( "vendor display", vendorField.getDisplayString() );
        // Example: a branch ID of 01ý02 is stored as 01,02.
        param.addParameter( "branch",
                            branchField.getID().replace( 'ý', ',' ) ); // for branch input
        param.addParameter( "branch display",
                            branchField.getDisplayString() );
        param.addParameter( "status", statusInput.getID() );
        // Stores the selected button's action command, 1, 2 or 3, read from the group's selected
        // model.
        param.addParameter( "unbilledPO",
                            unbilledPOGroup.getSelection().getActionCommand() );
        param.addParameter( "approved", approvedInput.getID() );
        param.addParameter( "batch", batchInput.getID() );
        param.addParameter( "payDate", payDateInput.getID() );
        param.addParameter( "pay date display", payDateInput.getDisplayString() );
        param.addParameter( "startDate", startDateInput.getID() );
        param.addParameter( "start date display", startDateInput.getDisplayString() );
        param.addParameter( "endDate", endDateInput.getID() );
        param.addParameter( "end date display", endDateInput.getDisplayString() );
        // The no-payment-status group goes under POWithoutDeposit; loadData reads the same key
        // back.
        param.addParameter( "POWithoutDeposit",
                            showPOWithoutPaymentStat.getSelection().getActionCommand() );
        return param;
    }
    /* windowCloseAllowed
     * Method that must be implemented by childern so they can route
     * the ok and cancel buttons correctly.
     */
    @Override
    public boolean windowCloseAllowed( ContentPane contentPane )
    {
        // Returns true unconditionally, so this panel never blocks the window from closing.
        return true;
    }
    /**  loadData
     *   Displays the Filters for previously entered parameters
     */
    @Override
    public void loadData( WidgetParameters param )
    {
        // For each input the ID is set first and the saved display string after it.
        vendorField.setID( param.getNonNullParamValue( "vendor" ) );
        vendorField
            .setDisplayString( param.getNonNullParamValue( "vendor display" ) );
        // Commas are turned back into ý before the EDynArray is built, reversing getParameters;
        // for example 01,02 becomes 01ý02.
        branchField
            .setSelectedBranches( new EDynArray( param
                .getNonNullParamValue( "branch" )
                .replace( ',', 'ý' ) ) );
        branchField.setDisplayString( param
            .getNonNullParamValue( "branch display" )
            .toString() );
        String selectedStatus = param.getNonNullParamValue( "status" );
        statusInput.setValue( selectedStatus );
        // Saved date IDs pass through ToolsDateTime.realDate and then convertDateEclipseToJava
        // before setDate, and the display string is restored separately.
        payDateInput
            .setDate( ToolsDateTime
                .convertDateEclipseToJava( ToolsDateTime
                    .realDate( param.getNonNullParamValue( "payDate" ) ) ) );
        payDateInput.setDisplayString( param
            .getNonNullParamValue( "pay date display" ) );
        batchInput.setValue( param.getNonNullParamValue( "batch" ) );
        approvedInput.setValue( param.getNonNullParamValue( "approved" ) );
        startDateInput
            .setDate( ToolsDateTime
                .convertDateEclipseToJava( ToolsDateTime.realDate( param
                    .getNonNullParamValue( "startDate" ) ) ) );
        startDateInput.setDisplayString( param
            .getNonNullParamValue( "start date display" ) );
        endDateInput
            .setDate( ToolsDateTime
                .convertDateEclipseToJava( ToolsDateTime.realDate( param
                    .getNonNullParamValue( "endDate" ) ) ) );
        endDateInput.setDisplayString( param
            .getNonNullParamValue( "end date display" ) );
        // Radio groups are restored last; restoring the unbilled group also enables or disables
        // the five unpaid fields to match.
        initRadioParam( unbilledPOGroup, param
            .getNonNullParamValue( "unbilledPO" ) );
        initRadioParam( showPOWithoutPaymentStat, param
            .getNonNullParamValue( "POWithoutDeposit" ) );
    }
    /**
     * Selects the button whose action command equals actParam ignoring case and passes false to
     * every other button; actParam values come from getParameters, which saves 1, 2 or 3.
     */
    private void initRadioParam( ButtonGroup gp, String actParam )
    {
        Enumeration<AbstractButton> buttons = gp.getElements();
        while( buttons.hasMoreElements() )
        {
            AbstractButton radBtn = buttons.nextElement();
            radBtn.setSelected( radBtn.getActionCommand()
                .equalsIgnoreCase( actParam ) );
        }
        // only the unbilled stock receipts choice drives the unpaid PO fields
        if( gp == unbilledPOGroup )
        {
            // Calling setSelected does not fire an ActionEvent, so actionPerformed is not reached
            // and the field state must be updated here.
            enableDisableUnpaidPayFields( actParam );
        }
    }
    /**
     * Enables the five unpaid-PO fields for selection 1 (Include) or 3 (Only) and disables them
     * for anything else, such as 2 (Exclude); actionPerformed applies the same rule on clicks.
     */
    private void enableDisableUnpaidPayFields( String selection )
    {
        boolean fieldsEnabled = false;
        if( selection.equals( "1" ) || selection.equals( "3" ) )
        {
            fieldsEnabled = true;
        }
        approvedInput.setEnabled( fieldsEnabled );
        batchInput.setEnabled( fieldsEnabled );
        payDateInput.setEnabled( fieldsEnabled );
        startDateInput.setEnabled( fieldsEnabled );
        endDateInput.setEnabled( fieldsEnabled );
    }
    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Only the three unbilled buttons change anything; the no-payment-status buttons also send
        // events here but fall through with no effect.
        String cmd = e.getActionCommand();
        if( e.getSource().equals( excludePayBox )
            || e.getSource().equals( onlyPayBox )
            || e.getSource().equals( includePayBox ) )
        {
            boolean fieldsEnabled = false;
            // Example: clicking Exclude gives command 2, so fieldsEnabled stays false and all five
            // fields are disabled.
            if( cmd.equals( "1" ) || cmd.equals( "3" ) )
            {
                fieldsEnabled = true;
            }
            approvedInput.setEnabled( fieldsEnabled );
            batchInput.setEnabled( fieldsEnabled );
            payDateInput.setEnabled( fieldsEnabled );
            startDateInput.setEnabled( fieldsEnabled );
            endDateInput.setEnabled( fieldsEnabled );
        }
    }
}
