package com.obnedor.reports.transfer;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

/**
 * Open Transfer Order report, displaying the report parameters
 * enabling the user to select which fields to display on the report and which
 * fields to select/exclude.
 */
public class OpenTransfers extends AbstractReportPane 
{
  // Inputs
  private BranchInputField branch;
  private DateInput start_date;
  private DateInput end_date;
  private EclipseRadioButtonGroup ord_ship_date;
  private EclipseRadioButtonGroup sort_by;

  public OpenTransfers()
  {
    // Passes "S" to the base report pane. Its meaning is defined by AbstractReportPane.
    super( "S" );
  }

  /**
   * Get the prefix code used by the Select Columns button -
   * this will bring up the 'Select Columns' popup with all the fields 
   * available for inclusion in the report.
   * 
   * @return String - code representing the group of file/fields used to populate the
   *         Select Columns popup window for this report
   */
  public String getColumnSelectionPrefixCode()
  {
    // This code is used only to fill the Select Columns popup. Whatever it picks comes back
    // through getSelectionCriteria() in parameter 10.
    return "TOE.OPEN.ORDERS";
  }


  /**
   * Build the GUI.
   */
  protected void buildComponents()
  {
    setLayout(new BorderLayout());
    buildNorth();
    buildSouth();
  }


  /**
   * Returns the phantom routine used for this report.
   */
  protected String getPhantomRoutine()
  {
    return "TOE.PHR.OPEN.ORDERS";
  }


  /**
   * Gets the title for the report.
   */
  protected String getReportTitle()
  {
    return "Open Transfers Report";
  }


  protected boolean runReportAllowed()
  {
    // ok is never changed, so the method returns true once the branch check passes.
    boolean ok = true;

    // Branch field value should not be blank 
    if( branch.getID().equals( "" ) )
    {
      // The message reads "Branch Field Must Be Entered", and focus moves to the branch input so
      // the user can correct it.
      showErrorMsg( "Branch Field", branch );
      return false;
    }

    return ok;
  }


  /**
   * Shows a "<msg> Must Be Entered" error under the window title, then puts focus on the offending
   * component.
   */
  private void showErrorMsg( String msg, EComponent comp )
  {
    	EclipseOptionPane.showErrorMessage( "showErrorMsg",
    																				this,
    																				msg + " Must Be Entered",
                                          getTitle() );

    comp.requestFocus();
  }

 
 /* 
  * Return the different report parameters.
 	*/
  protected EDynArray getParameterList()
  {
    // The branch display text and the branch list are sent as separate parameters. The "1"
    // argument selects the first branch slot.
    String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
    String br_list = Tools.getBranchListParameter();

    EDynArray parameter = new EDynArray();
    // Slot positions are what the phantom routine reads. Slots 6, 8 and 9 are left unset, so later
    // slots must keep their numbers.
    parameter.set( 1, br_list );
    parameter.set( 2, br_disp );
    parameter.set( 3, start_date.getValue() );
    parameter.set( 4, end_date.getValue() );
    parameter.set( 5, ord_ship_date.getValue() );
    // Sort order goes in slot 7, not 6. Renumbering it would change what the routine reads as the
    // sort.
    parameter.set( 7, sort_by.getValue() );
    parameter.set( 10, getSelectionCriteria() );
    
    return parameter;  
  }

  /**
   * Build the top of the GUI.
   */
  private void buildNorth()
  {

    // Put the fields in a two-column format
    InputPanel input_panel = new InputPanel();

    // Branch Field
    branch = new BranchInputField( "Branch", 20, 1, false, false );
    input_panel.add( "Branch", branch );

     // Start And End Dates
    start_date = new DateInput( "Start Date", true );
    input_panel.add( "Start Date", start_date );
    
    end_date = new DateInput( "End Date", true );
    input_panel.add( "End Date", end_date );
    
    // Make sure start date is not past the end date
    new StartEndDateVerifier( start_date, 
                              end_date, 
                              this);
    
     add( input_panel, BorderLayout.NORTH );
  }


  /**
   *  Build the bottom of the screen.
   */
  private void buildSouth()
  {
    // Put the radio groups side by side
    InputPanel input_panel = new InputPanel();
    // One row and two columns put the date group and the sort group side by side.
    input_panel.setLayout( new GridLayout( 1, 2 ) );

    // Radio group to select order or shipment date
    String[] order_ship = { "Order", "Ship" };
    ord_ship_date = new EclipseRadioButtonGroup( "buildSouth", order_ship, 2, 1, 0, "Order/Ship Date", 'D' );
    input_panel.add( ord_ship_date );

    // Radio group to select sort order
    String[] sort_by_sel = { "Branch", "Order#", "Date" };
    sort_by = new EclipseRadioButtonGroup( "buildSouth", sort_by_sel, 3, 1, 0, "Sort By", 'B' );
    input_panel.add( sort_by );

    add( input_panel, BorderLayout.SOUTH );
  }
}
