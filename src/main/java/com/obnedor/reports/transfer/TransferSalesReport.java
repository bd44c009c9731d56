package com.obnedor.reports.transfer;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Transfer Sales Report.
 *
 */
public class TransferSalesReport extends AbstractReportPane
{
  private DateInput sdate_field;
  private DateInput edate_field;
  private BranchInputField to_branch_field;
  private BranchInputField from_branch_field;
  private InputField line_type_field;
  private InputField lines_field;
  private Validation line_validation;
  private EclipseRadioButtonGroup sales_basis_bg;
  private EclipseRadioButtonGroup unreceived_bg;
  private EDynArray line_type_list;
  private static final String PRICE_LINE_VSTRING = "PRICE.LINE";
  /**
   * Buy line validation uses a subroutine-style string. Price lines validate against PRICE.LINE.
   */
  private static final String BUY_LINE_VSTRING = "S:VERF.BLNE.ID";
  private static final String PRICE_LINE_TITLE = "Price Line Selection";
  private static final String BUY_LINE_TITLE = "Buy Line Selection";
  private static final String REPORT_TITLE = "Transfer Sales Report";
  private static final String PHANTOM_ROUTINE = "TOE.PHR.SALES.SUM";

  /**
   *  Build the GUI.
   */
  protected void buildComponents()
  {
    setLayout( new BorderLayout() );
    add( buildInputPanel(), BorderLayout.NORTH );
    add( buildRadioButtonPanel(), BorderLayout.CENTER );
  }


  /**
   * Build the input panel for the upper part of the screen.
   */
  private InputPanel buildInputPanel()
  {
    createInputFields();
    InputPanel input_panel = new InputPanel();

    input_panel.add( new JLabel("Start Date"), sdate_field );
    input_panel.add( new JLabel("End Date"), edate_field );
    input_panel.add( new JLabel("To Branch/Territory"), to_branch_field );
    input_panel.add( new JLabel("From Branch/Territory"), from_branch_field );
    // The line type field acts as the label for the lines field, so choosing a type sits beside
    // the line selection.
    input_panel.add( line_type_field, lines_field );

    return( input_panel );
  }

  /**
   * Create and add the input fields.
   */
  private void createInputFields()
  {
    sdate_field = new DateInput( "StartDate", true );
    // The trailing spaces are part of the message text.
    addRequiredField( sdate_field, "Please enter a start date." +
                                   "              " );

    // Make sure end date is equal to start date if it is not already defined
    sdate_field.addInputChangeListener( new InputChangeListener() 
    {
      public void inputValueChanged( InputChangeEvent evt )
      {
        if ( edate_field.getID().equals("") )
          edate_field.setID( sdate_field.getID() );
      }
    } );

    edate_field = new DateInput( "EndDate", true );
    addRequiredField( edate_field, "Please enter an end date." +
                                   "               " );

    // Make sure start date is not past the end date
    new StartEndDateVerifier( sdate_field,
                              edate_field,
                              this);

    to_branch_field = new BranchInputField( "ToBranch", 20, true, false, false );
    from_branch_field = new BranchInputField( "FromBranch", 20, true, false, false);
    addRequiredField( to_branch_field,
                      "Please enter a To Branch."+
                      "               " );
    addRequiredField( from_branch_field,
                      "Please enter a From Branch."+
                      "             " );

    // Line type selects whether the line field holds price lines or buy lines
    line_type_list = getLineTypes();
    // get(1) holds the codes "Prc" and "Buy". get(2) holds the matching descriptions "Price Line"
    // and "Buy Line".
    DataValidation dv = new DataValidation( line_type_list.get( 1 ),
                                            line_type_list.get( 2 ) );

    line_type_field = new InputField( "LineType", dv, 15, false );

    // Defaults to the first pair, "Prc" / "Price Line", which matches the price-line validation
    // set up below.
    line_type_field.setValue(line_type_list.toString(1, 1),
                             line_type_list.toString(2, 1));

    // Type of line code drives the validation on the next field
    line_type_field.addInputChangeListener( new InputChangeListener()
    {
      public void inputValueChanged( InputChangeEvent evt )
      {
        setLineFieldParams();
      }
    } );

    // The starting validation must match the default line type. Otherwise lines would be checked
    // against the wrong file until the type changed.
    line_validation = new Validation( PRICE_LINE_VSTRING, null );
    lines_field = new InputField( "Line", line_validation, -1, true,
                                  PRICE_LINE_TITLE, null );
  }


  /**
   * Set the correct parameters for the Line field based on the Line Type.
   */
  private void setLineFieldParams()
  {
    // Lines already entered are cleared because they were checked against the previous type.
    lines_field.clearValue();
    // Any id other than the first code, "Prc", is treated as a buy line.
    if ( line_type_field.getID().equals(line_type_list.get(1,1)) )
    {
      line_validation.setValidationString( PRICE_LINE_VSTRING );
      lines_field.setMultipleDialogTitle( PRICE_LINE_TITLE );
    }
    else
    {
      line_validation.setValidationString( BUY_LINE_VSTRING );
      lines_field.setMultipleDialogTitle( BUY_LINE_TITLE );
    }
  }


  /**
   * Get the data for the price line/buy line type field.
   */

  private EDynArray getLineTypes()
  {
    // Sets the field as well as returning it. Attribute 1 holds codes and attribute 2 holds
    // descriptions, with value n pairing the two.
    line_type_list = new EDynArray();
    line_type_list.set(1, 1, "Prc");
    line_type_list.set(2, 1, "Price Line");
    line_type_list.set(1, 2, "Buy");
    line_type_list.set(2, 2, "Buy Line");
    return( line_type_list );
  }


  /**
   * Build the radio buttons panel for the lower part of the screen.
   */
  private JPanel buildRadioButtonPanel()
  {
    String[] vals1 = { "Shipped Price", "Received Price", "Disputed Amount" };
    sales_basis_bg = new EclipseRadioButtonGroup ("buildRadioButtonPanel1", vals1, 3, 1,
                                                  0, "Sales Basis", 'B');
    String[] vals2 = { "Include", "Exclude", "Only"};
    unreceived_bg = new EclipseRadioButtonGroup ("buildRadioButtonPanel2", vals2, 3, 1,
                                                 0, "Unreceived", 'r');

    JPanel button_panel = new JPanel( new GridBagLayout() );

    GridBagConstraints gc = initializeGridBagConstraints();
    // The top spacer spans both columns, so the radio groups sit one row down.
    gc.gridwidth = 2;
    button_panel.add( new JLabel( " "), gc );

    // Sales basis and the unreceived buttons
    gc.gridy = 1;
    // Equal weights split the width evenly between the two groups.
    gc.weightx = 0.5;
    gc.gridwidth = 1;
    button_panel.add( sales_basis_bg, gc );
    gc.gridx = 1;
    button_panel.add( unreceived_bg, gc );

    // This label takes up the remaining space below
    gc.weightx = 1.0;
    // This spacer takes all the vertical weight, which keeps the groups pinned to the top.
    gc.weighty = 1.0;
    gc.gridy = 2;
    button_panel.add( new JLabel( " "), gc );

    return( button_panel );
  }


  /**
   * Get a set of grid constraints initialized in the most common manner
   * for this report.
   */
  private GridBagConstraints initializeGridBagConstraints()
  {
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridy = 0;
    gc.gridx = 0;
    gc.gridheight = 1;
    gc.gridwidth = 1;
    gc.weightx = 1.0;
    gc.weighty = 0.0;

    return( gc );
  }


  /**
   *  Return the different report parameters.
   */
  protected EDynArray getParameterList()
  {
    // Branch display and list parameters for the To and From branch selections
    String br_disp1 = Tools.getBranchDisplayParameter( to_branch_field.getDisplayString(), "1","1","" );
    String br_list1 = Tools.getBranchListParameter( "1" );
    String br_disp2 = Tools.getBranchDisplayParameter( from_branch_field.getDisplayString(), "2", "1", "1" );
    String br_list2 = Tools.getBranchListParameter( "2" );

    EDynArray param_list = new EDynArray();
    // Display comes before list here, which is the reverse of TransferRegisterReport.
    // TOE.PHR.SALES.SUM reads this order.
    param_list.set( 1, sdate_field.getID() );
    param_list.set( 2, edate_field.getID() );
    param_list.set( 3, br_disp1 );
    param_list.set( 4, br_list1 );
    param_list.set( 5, br_disp2 );
    param_list.set( 6, br_list2 );
    param_list.set( 7, unreceived_bg.getValue() );

    // For the sales basis, change "Received Price" text to "Recvd Price".
    String sales_basis = sales_basis_bg.getValue();
    // Only "Received Price" is renamed. The other two sales bases are passed through as they are.
    if( sales_basis.equals("Received Price") )
    {
      sales_basis = "Recvd Price";
    }
    param_list.set( 8, sales_basis );
    param_list.set( 9, line_type_field.getID() );
    param_list.set( 10, lines_field.getID() );
    return( param_list );
  }


  /**
   * Verify that all required fields are entered.
   */
  protected boolean runReportAllowed()
  {
    // Checks the four fields registered with addRequiredField: both dates and both branches.
    return(this.checkRequiredFields());
  }


  /**
   * Get the displayable report title.
   */
  protected String getReportTitle()
  {
    return( REPORT_TITLE );
  }


  /**
   * Get the phantom routine used for this report.
   */
  protected String getPhantomRoutine()
  {
    return( PHANTOM_ROUTINE );
  }

}
