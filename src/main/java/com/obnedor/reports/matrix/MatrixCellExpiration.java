/*
 * Builds a three-section input pane for the matrix cell expiration report and turns its entries
 * into one delimited parameter string for the MATRIX.PHR.EXP routine. buildComponents stacks three
 * sections: branch with a select-by choice, a cell expiration date range and a sales summary date
 * range. Each section builder creates the fields that getParameterList later reads, so
 * buildComponents must run before any parameter or run check. Every branch and date field is
 * registered as required, and runReportAllowed relies on checkRequiredFields for them.
 */
package com.obnedor.reports.matrix;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MatrixCellExpiration extends AbstractReportPane
{

  InputField		branch_field;
  SelectionComboInput	select_field;
  DateInput		start_exp_field, end_exp_field;
  DateInput		start_sum_field, end_sum_field;
  JLabel		var_label;

  public MatrixCellExpiration()
  {
    super("S");
  }
  protected void buildComponents()
  {
    JPanel		face_panel = new JPanel();

    // The Y_AXIS box stacks the three sections top to bottom in the order they are added here.
    face_panel.setLayout(new BoxLayout(face_panel,BoxLayout.Y_AXIS));
    face_panel.add(buildPane1());
    face_panel.add(buildPane2());
    face_panel.add(buildPane3());
    setLayout(new BorderLayout());
    add(face_panel,BorderLayout.CENTER);
  }

  private InputPanel buildPane1()
  {
    Validation		out_validation, in_validation;
    CustomerValidation	cus_validation;
    EDynArray		sels;
    Validation		vals[];

    branch_field	= new BranchInputField("branch",10,1,false,false);
    branch_field.setAsInitialIDField(true);
    addRequiredField(branch_field,"Branch field must not be blank!");
    cus_validation	= new CustomerValidation();
    // In and out salesperson each get their own INITIALS validation, one for each combo choice.
    in_validation	= new Validation("INITIALS","MCU");
    out_validation	= new Validation("INITIALS","MCU");
    sels	= new EDynArray("Customer"+"\u00fe"+"In Salesperson"+"\u00fe"+
		"Out Salesperson");
    // The array order matches the choice list and the label array passed below, so vals[0] goes
    // with Customer, vals[1] with In Salesperson and vals[2] with Out Salesperson.
    vals	= new Validation [3];
    vals[0]	= cus_validation;
    vals[1]	= in_validation;
    vals[2]	= out_validation;
    select_field	= new SelectionComboInput("buildPane1",sels,
		"Select By",vals,true,new String[]{"Customer","In Salesperson","Out Salesperson"});

    InputPanel pane1		= new InputPanel();
    var_label		= new JLabel();
    pane1.add(new JLabel("Branch/Territory"),branch_field);
    pane1.add(select_field.getSelectionBox(),select_field.getInputField());
    return pane1;
  }

  private JPanel buildPane2()
  {
    JPanel			pane2;
    InputPanel			pane2a;

  start_exp_field	= new DateInput("start_exp",true);
  end_exp_field	= new DateInput("end_exp",true);
  // Ties the expiration start and end fields together as one range; the verifier's reference is
  // not kept in a field here.
  new StartEndDateVerifier(start_exp_field,end_exp_field,this);
    addRequiredField(start_exp_field,"Cell Expiration Start Date field must not be blank!");
    addRequiredField(end_exp_field,"Cell Expiration End Date field must not be blank!");
  pane2		= new JPanel();
  pane2.setBorder(BorderFactory.createTitledBorder("Cell Expiration"));
  pane2a		= new InputPanel();
  pane2a.add("Start Date",start_exp_field);
  pane2a.add("End Date",end_exp_field);
  pane2.setLayout(new BorderLayout());
  pane2.add(pane2a,BorderLayout.CENTER);
  return pane2;
  }
  private JPanel buildPane3()
  {
    JPanel		pane3;
    InputPanel		pane3a;

  start_sum_field	= new DateInput("start_sum",true);
  end_sum_field	= new DateInput("end_sum",true);
    addRequiredField(start_sum_field,"Sales Summary Start Date field must not be blank!");
    addRequiredField(end_sum_field,"Sales Summary End Date field must not be blank!");
  pane3		= new JPanel();
  pane3.setBorder(BorderFactory.createTitledBorder("Sales Summary"));
  pane3a		= new InputPanel();
  pane3a.add("Start Date",start_sum_field);
  pane3a.add("End Date",end_sum_field);
  pane3.setLayout(new BorderLayout());
  pane3.add(pane3a,BorderLayout.CENTER);
  return pane3;
  }
  protected String getPhantomRoutine()
  { return "MATRIX.PHR.EXP"; }
  protected String getReportTitle()
  { return "Matrix Cell Expiration Report"; }
  public boolean runReportAllowed()
  {
    return checkRequiredFields();
  }
  public EDynArray getParameterList()
  {
    String		tmp;
    String		sel_type = select_field.getCurrentSelectionValue();

    // The combo still showing its prompt means nothing was chosen, so an empty selection type is
    // sent in its place.
    if(sel_type.equals("Select By"))
	sel_type = "";
    tmp = Tools.lower(branch_field.getID()) + "\u00fd" +
	branch_field.getDisplayString() + "\u00fe" +
	start_exp_field.getID() + "\u00fe" +
	end_exp_field.getID() + "\u00fe" +
	sel_type + "\u00fe" +
	select_field.getCurrentFieldID() + "\u00fe" +
	start_sum_field.getID() + "\u00fe" +
	end_sum_field.getID() + "\u00fe" +
	getSelectionCriteria();
    return new EDynArray(tmp);
  }
}
