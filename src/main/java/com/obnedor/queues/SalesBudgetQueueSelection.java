/*
 * A modal dialog that edits the sales budget queue's selection criteria, kept in selected_data.
 * frameOpened fills the fields from the array. OK writes each field back and sets the return value
 * to UPDATE. Cancel only resets slot 7 and returns CANCEL. The caller keeps the same instance so
 * the criteria are reused, and reads the array through getSelectedData.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Selection criteria dialog
 * @see SalesBudgetQueue
 *
 */
public class SalesBudgetQueueSelection extends ContentPane {
	
	private static final long serialVersionUID = 1L;

	private InputField inside_person_inp, outside_person_inp;
	
	private BranchInputField home_br_inp;
	
	private InputField home_terr_inp,

	customer_type_inp, cust_sel_code_inp, SIC_code_inp, bt_st_inp;
	
	public void initContent() {
		inside_person_inp = new InputField("inside_person_inp",
       		new Validation("INITIALS", "MCU"), -1, true, "Inside Salespersons", "");
		outside_person_inp = new InputField("outside_person_inp",
			new Validation("INITIALS", "MCU"), -1, true, "Outside Salespersons", "");
		home_br_inp = new BranchInputField("home_br_inp", 20, true, false, true);
		home_terr_inp = new InputField("home_terr_inp", 
			new Validation("TERRITORY_TERR.MAINT,1", "MCU"), -1, true);	
		customer_type_inp = new InputField("customer_type_inp", 
			new Validation("C:VALID.CUS.TYPES", "MCU"), -1, true);
		cust_sel_code_inp = new InputField("cust_sel_code_inp", 
			new Validation("C:VALID.CUS.SEL.CODES", "MCU"), -1, true);
		SIC_code_inp = new InputField("SIC_code_inp", null, -1, true);
		// close stores code "1" only for Bill-To; any other value, Ship-To or blank, stores "2".
		bt_st_inp = new InputField("bt_st_inp", new DataValidation(",Bill-To,Ship-To"),
			-1, true);
		InputPanel p = new InputPanel();
		p.add("Inside Salesperson", inside_person_inp);
		p.add("Outside Salesperson", outside_person_inp);
		p.add("Home Branch", home_br_inp);
		p.add("Home Territory", home_terr_inp);
		p.add("Customer Type", customer_type_inp);
		p.add("Customer Select Code", cust_sel_code_inp);
		p.add("SIC Code", SIC_code_inp);
		p.add("Bill-To Or Ship-To", bt_st_inp);
		p.setBorder(BorderFactory.createTitledBorder(""));
		
		EButton ok = new EButton("", "OK", 'O', this);
		EButton cancel = new EButton("", "Cancel", 'C', this);
		JPanel okp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		okp.add(ok);
		okp.add(cancel);

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(okp, BorderLayout.SOUTH);
	}

	public EDynArray getSelectedData() {
		return selected_data;
	}
	
	public String getTitle() {
		return "Sales Budget Queue Selection Criteria";
	}
	
	/**
	 * Leaves slots 1 to 6 and 8 as they were and forces slot 7 back to "1". The queue still copies
	 * this array after a cancel.
	 */
	private void cancel() {
		selected_data.set(7, "1");
		upd_val = CANCEL;
		closeWindow();
	}
	
	/**
	 * Slot 8 feeds the select-code field and slot 6 the SIC field. Any slot 7 other than "2",
	 * empty included, shows Bill-To.
	 */
	public void display() {
		inside_person_inp.setValue(selected_data.get(1));
		outside_person_inp.setValue(selected_data.get(2));
		home_br_inp.setValue(selected_data.get(3));
		home_terr_inp.setValue(selected_data.get(4));
		customer_type_inp.setValue(selected_data.get(5));
		cust_sel_code_inp.setValue(selected_data.get(8));
		SIC_code_inp.setValue(selected_data.get(6));
		if(!selected_data.equals(7, "2"))
			bt_st_inp.setValue("Bill-To");
		else
			bt_st_inp.setValue("Ship-To");
	}
	
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		if(e.getActionCommand().equals("OK"))
			close();
		else if(e.getActionCommand().equals("Cancel"))
			cancel();
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		display();
	}
	
	private void close() {
		selected_data.set(1, inside_person_inp.getID());
		selected_data.set(2, outside_person_inp.getID());
		// A branch display of ALL, in any letter case, stores an empty slot 3 so no branch filter
		// is sent; otherwise the list of selected branches is stored.
		if(home_br_inp.getDisplayString().equalsIgnoreCase("ALL"))
			selected_data.set(3, "");
		else
			selected_data.set(3, home_br_inp.getSelectedBranches());
		selected_data.set(4, home_terr_inp.getID());
		selected_data.set(5, customer_type_inp.getID());
		selected_data.set(8, cust_sel_code_inp.getID());
		selected_data.set(6, SIC_code_inp.getID());
		if(!bt_st_inp.getID().equals("Bill-To"))
			selected_data.set(7, "2");
		else
			selected_data.set(7, "1");
		upd_val = UPDATE;
		closeWindow();
	}
	
	public String getReturnValue() {
		return upd_val;
	}
	
	/**
	 * getSelectedData returns this same array, so the queue and the dialog share it until Clear
	 * Selection gives the queue a separate one.
	 */
	private EDynArray selected_data = new EDynArray();
	
	/**
	 * Empty until a button sets it to UPDATE or CANCEL; getReturnValue exposes it.
	 */
	private String upd_val = "";
	
	/**
	 * SalesBudgetQueue compares results against UPDATE to decide whether to reload.
	 */
	public static final String UPDATE = "UPDATE", CANCEL = "CANCEL";
}
