/*
 * Collects parameters for the Transfer Register report: a date range, to and from branches, a
 * status and a batch. createFields builds the inputs; when the CHECK.USER.BR.SCREEN.AUTH control
 * record is empty, the branch fields get true as their fourth constructor flag, otherwise false.
 * runReportAllowed checks start date, end date, from branch and to branch in that order and stops
 * at the first blank one. getParameterList packs nine positions for the TOE.PHR.XFER.REG phantom
 * routine.
 */
package com.obnedor.reports.transfer;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Generate the Transfer Register report.
 */
public class TransferRegisterReport extends AbstractReportPane
{
  /**
   * Accepts only the four statuses built in createFields and defaults to id "1".
   */
  private InputField status_field;

  /**
   * Built with a null validation.
   */
  private InputField batch_field;

  private BranchInputField from_branch_field;

  private BranchInputField to_branch_field;

  private DateInput start_date_field;

  private DateInput end_date_field;

  /**
   * Build the GUI components.
   */
  protected void buildComponents()
  {
    setLayout( new BorderLayout() );
    add( createFields(), BorderLayout.NORTH );
  }

  /**
   * Phantom routine used for this report.
   */
  protected String getPhantomRoutine()
  {
    return "TOE.PHR.XFER.REG";
  }

  /**
   * Title of the report.
   */
  protected String getReportTitle()
  {
    return "Transfer Register";
  }

  private JPanel createFields()
  {
    // Each description sits at value 1 of attributes 1 to 4 and pairs by position with the entries
    // of id_list.
    EDynArray stats = new EDynArray();
    stats.set( 1, 1, "Shipped and Received" );
    stats.set( 1, 2, "Shipped/Not Received" );
    stats.set( 1, 3, "Disputed" );
    stats.set( 1, 4, "Received/Not Shipped" );

    EDynArray id_list = new EDynArray( "1\u00fd2\u00fd3\u00fd4" );

    status_field = new InputField( "status_inp",
                                   new DataValidation( id_list, stats ),
                                   -1,
                                   true );
    // Sets the default to the first status, so the field is never blank at start.
    status_field.setValue( "1", "Shipped and Received" );

    batch_field = new InputField( "batch_inp", null, -1, true );

    String auth_br = Tools.readControlRecord( "CHECK.USER.BR.SCREEN.AUTH" ).toString();

    // If branch security flag is set to off then allow all to be selected.
    if( auth_br.equals( "" ) )
    {
      from_branch_field = new BranchInputField( "from_branch_inp", 15, true, true );
      to_branch_field = new BranchInputField( "to_branch_inp", 15, true, true );
    }
    else
    {
      from_branch_field = new BranchInputField( "from_branch_inp", 15, true, false );
      to_branch_field = new BranchInputField( "to_branch_inp", 15, true, false );
    }

    start_date_field = new DateInput( "start_date_inp", true );
    end_date_field = new DateInput( "end_date_inp", true );
    // Ties the two dates together so the start cannot be after the end.
    new StartEndDateVerifier( start_date_field,
                              end_date_field,
                              this );

    // Copies a new start date into the end date only while the end date is blank; later start
    // changes leave a filled end date alone.
    start_date_field.addInputChangeListener( new InputChangeListener()
    {
      public void inputValueChanged( InputChangeEvent e )
      {
        // Go ahead and populate the end date if it is blank
        if( end_date_field.getID().equals( "" ) )
          end_date_field.setID( e.getNewID() );
      }
    } );

    InputPanel p = new InputPanel();

    // Screen order lists To before From, while getParameterList puts To at positions 4 and 5 and
    // From at 6 and 7.
    p.add( "Start Date", start_date_field );
    p.add( "End Date", end_date_field );
    p.add( "To Branch(es)", to_branch_field );
    p.add( "From Branch(es)", from_branch_field );
    p.add( "Status", status_field );
    p.add( "Batch", batch_field );

    return p;
  }

  public boolean runReportAllowed()
  {
    // Only the date and branch fields are required; batch may be blank and status always has a
    // default.
    if( start_date_field.getID().equals( "" ) )
    {
      EclipseOptionPane.showErrorMessage( "runReportAllowed1", this,
                                          "Start date field can not be blank" );
      start_date_field.requestFocus();
      return false;
    }
    if( end_date_field.getID().equals( "" ) )
    {
      EclipseOptionPane.showErrorMessage( "runReportAllowed2", this,
                                          "End date field can not be blank" );
      end_date_field.requestFocus();
      return false;
    }
    if( from_branch_field.getID().equals( "" ) )
    {
      EclipseOptionPane.showErrorMessage( "runReportAllowed3", this, 
                                          "From branch field can not be blank" );
      from_branch_field.requestFocus();
      return false;
    }
    if( to_branch_field.getID().equals( "" ) )
    {
      EclipseOptionPane.showErrorMessage( "runReportAllowed4", this, 
                                          "To branch field can not be blank" );
      to_branch_field.requestFocus();
      return false;
    }

    return true;
  }

  /*
   * Return the different report parameters.
  	*/
  public EDynArray getParameterList()
  {
    // Branch display and list parameters for the To and From branch selections
    String br_disp1 = Tools.getBranchDisplayParameter( to_branch_field.getDisplayString(), "1","1","1" );
    // Index "1" marks the To selection and "2" the From selection in both the list and display
    // helpers.
    String br_list1 = Tools.getBranchListParameter( "1" );
    String br_disp2 = Tools.getBranchDisplayParameter( from_branch_field.getDisplayString(), "2", "1", "1" );
    String br_list2 = Tools.getBranchListParameter( "2" );

    // Layout: 1 start, 2 end, 3 batch, 4 and 5 To list and display, 6 and 7 From list and display,
    // 8 status id, 9 the user's authorized branches.
    EDynArray param = new EDynArray();
    param.set( 1, start_date_field.getID() );
    param.set( 2, end_date_field.getID() );

    // Batch
    param.set( 3, batch_field.getID() );

    // To Branch(es)
    param.set( 4, br_list1 );
    param.set( 5, br_disp1 );

    // From Branch(es)
    param.set( 6, br_list2 );
    param.set( 7, br_disp2 );

    // Status
    param.set( 8, status_field.getID() );

    // Branches authorized for the user
    param.set( 9, UserInformation.getField( Initials.AUTH_BRANCHES) );

    return param;
  }

}
