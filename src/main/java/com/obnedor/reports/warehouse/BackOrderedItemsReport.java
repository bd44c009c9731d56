/*
 * Builds the backordered-items report pane. Its inputs are a branch, a date range, an optional
 * user ID, an optional entity and a sort order. Branch, both dates and sort are registered as
 * required, and runReportAllowed delegates to checkRequiredFields. getParameterList sends seven
 * positions: two branch values derived through Tools, followed by the IDs of the other fields.
 */
package com.obnedor.reports.warehouse;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class BackOrderedItemsReport extends AbstractReportPane {
	private BranchInputField branch;
	private DateInput startDate;
	private DateInput endDate;
	private InputField sortBy;
	private InputField entity;
	private InputField userId;
	
	protected void buildComponents() {
		// Unlike the other reports here, this field uses the four-argument constructor. Its row
		// label is taken from getBranchLabel instead of fixed text.
		branch = new BranchInputField("Branch", 20,  true, false);
		branch.setAsInitialIDField(true);
		startDate = new DateInput("StartDate", true);
		endDate = new DateInput("EndDate", true);
		
		
		new StartEndDateVerifier(startDate, endDate,  this);
		userId = new InputField("UserID", new Validation("INITIALS",""), 10, true);
		// The user ID starts empty and is not required, so position 5 can be blank.
		userId.setValue("", "");
		Validation entityV = new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1");
		entity = new InputField("entity", entityV, -1, true, "Additional Entities", "");
		
		// The sort defaults to Product. It is the last parameter, position 7.
		sortBy = new InputField("sortBy", new DataValidation(",Product,Order #,User,Entity,Date/Time"),10, true);
		sortBy.setValue("Product");
		
		InputPanel main = new InputPanel();
		main.add(new JLabel(branch.getBranchLabel()),branch);
		main.add(new JLabel("Start Date"),startDate);
		main.add(new JLabel("End Date"),endDate);
		main.add(new JLabel("User ID"),userId);
		main.add(new JLabel("Entity"),entity);
		main.add(new JLabel("Sort By"),sortBy);
		
		addRequiredField(branch,"Branch field is mandatory");
		addRequiredField(startDate,"Start Date field is mandatory");
		addRequiredField(endDate,"End Date field is mandatory");
		addRequiredField(sortBy,"Sort By field is mandatory");
		this.setLayout(new BorderLayout());
		this.add(main,BorderLayout.CENTER);

	}
	

	protected String getReportTitle() {
		return "Backordered Items Report";
	}

	protected String getPhantomRoutine() {
		return "PRD.PHR.BO.ITEM";
	}
	
	public EDynArray getParameterList(){
		// The branch display value is built the same way as in AuditedItemsReport: from the
		// display text and "1". The list value comes from getBranchListParameter.
		String brDisp = Tools.getBranchDisplayParameter(branch.getDisplayString(),"1");
		String brList = Tools.getBranchListParameter();
		EDynArray tempArray = new EDynArray();
		
		tempArray.set(1,brDisp);
		tempArray.set(2,brList);
		tempArray.set(3,startDate.getID());
		tempArray.set(4,endDate.getID());
		tempArray.set(5,userId.getID());
		tempArray.set(6,entity.getID());
		tempArray.set(7,sortBy.getID());
		
	return tempArray;
	}
	
	public boolean runReportAllowed(){
		return checkRequiredFields();
	}

}
