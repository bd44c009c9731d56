package com.obnedor.reports.eom;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomerSalesRanking extends AbstractReportPane {

	protected BranchInputField home_branch_field;
	protected BranchInputField sale_branch_field;
	protected DateInput aod_field;
	protected InputField customer_field;
	protected InputField currency_field;
	protected InputField salesperson_field;

	protected EclipseCheckBox include_blank_home_br;
	protected EclipseCheckBox break_on_branch;
	protected EclipseRadioButton outside_sales_sort;
	protected EclipseRadioButton inside_sales_sort;
	protected EclipseRadioButton customer_sort;
	protected EclipseRadioButton sales_rank;
	protected EclipseRadioButton gp_rank;

	/**
	 * Combo that switches the salesperson input between Outside Sales and Inside Sales;
	 * getParameterList sends both its current field ID and its selected label.
	 */
	protected SelectionComboInput select_by;

	protected void buildComponents() {
		initComponents();
	}

	protected String getReportTitle() {
		return "Customer Sales Ranking Report";
	}

	protected void initComponents() {
		home_branch_field = new BranchInputField("HomeBranch", 10, 1, false, false);
		home_branch_field.setAsInitialIDField(true);
		sale_branch_field = new BranchInputField("SaleBranch", 10, 1, false, false);
		sale_branch_field.setAsInitialIDField(true);
		aod_field = new DateInput("As of Date", Calendar.getInstance().getTime(), true);
		customer_field = new InputField("customer_field", new DataValidation(",Bill-To,Ship-To,Parent"), -1, false);
		customer_field.setValue("Bill-To");
		currency_field = new CurrencyInputField("currency_field", true, false);
		include_blank_home_br = new EclipseCheckBox("Include Blank Home Branch");
		break_on_branch = new EclipseCheckBox("Break on Branch");
		outside_sales_sort = new EclipseRadioButton("Outside Sales Sort", "Outside Sales");
		inside_sales_sort = new EclipseRadioButton("Inside Sales Sort", "Inside Sales");
		customer_sort = new EclipseRadioButton("Customer Sort", "Customer");
		sales_rank = new EclipseRadioButton("Sales Rank", "Sales");
		gp_rank = new EclipseRadioButton("GP Rank", "GP$");
		// Without the COGS.VIEW key the GP$ button is disabled, so Sales, preselected below, is
		// the only rank the user can choose.
		if (!Authorization.checkKey("COGS.VIEW"))
			gp_rank.setEnabled(false);

		// Set up button groups
		ButtonGroup sort_by_group = new ButtonGroup();
		sort_by_group.add(outside_sales_sort);
		sort_by_group.add(inside_sales_sort);
		sort_by_group.add(customer_sort);

		outside_sales_sort.setSelected(true);

		ButtonGroup rank_by_group = new ButtonGroup();
		rank_by_group.add(sales_rank);
		rank_by_group.add(gp_rank);

		EDynArray selections = new EDynArray("Outside Sales" + "\u00fe" + "Inside Sales");
		Validation[] vals = new Validation[2];
		vals[0] = new Validation("INITIALS", "MCU");
		vals[1] = new Validation("INITIALS", "MCU");
		select_by = new SelectionComboInput("Inside/Outside", selections, "Outside Sales", vals);

		InputPanel lpane = new InputPanel();

		lpane.add(new JLabel("Home Branch/Territory"), home_branch_field);
		lpane.add(new JLabel("Sales Branch/Territory"), sale_branch_field);
		lpane.add(new JLabel("As of Date"), aod_field);
		lpane.add(select_by.getSelectionBox(), select_by.getInputField());
		lpane.add(new JLabel("Customer Level"), customer_field);
		lpane.add(new JLabel("Report Currency"), currency_field);

		lpane.add("Include blank home branch", include_blank_home_br);
		lpane.add("Break on branch", break_on_branch);

		// The GridLayout set next replaces the constructor's BorderLayout, so the sort and rank
		// panels sit side by side in one row.
		JPanel p = new JPanel(new BorderLayout());
		p.setLayout(new GridLayout(1, 2));
		JPanel p1 = new JPanel();
		JLabel l = Tools.createLabel("Sort By", 'S', outside_sales_sort);
		LabelBorder t = new LabelBorder(p1, l, 2);
		p1.setBorder(t);
		p1.setLayout(new GridLayout(3, 1));
		p1.add(outside_sales_sort);
		p1.add(inside_sales_sort);
		p1.add(customer_sort);
		p.add(p1);
		l = Tools.createLabel("Rank By", 'R', sales_rank);
		JPanel p2 = new JPanel();
		t = new LabelBorder(p2, l, 2);
		p2.setBorder(t);
		p2.setLayout(new GridLayout(2, 1));
		p2.add(sales_rank);
		p2.add(gp_rank);

		// Rank defaults to Sales; getParameterList sends GP$ whenever Sales is not selected.
		sales_rank.setSelected(true);

		p.add(p1);
		p.add(p2);

		setLayout(new BorderLayout());
		add(lpane, BorderLayout.NORTH);
		add(p, BorderLayout.SOUTH);
	}

	public boolean runReportAllowed() {
		// Checks run in on-screen order and stop at the first blank field, so each attempt shows
		// at most one message.
		if (home_branch_field.getID().equals("")) {
			showErrorMsg("Home Branch field");
			home_branch_field.requestFocus();
			return false;
		}
		if (sale_branch_field.getID().equals("")) {
			showErrorMsg("Sales Branch field");
			sale_branch_field.requestFocus();
			return false;
		}
		if (aod_field.getID().equals("")) {
			showErrorMsg("As of Date field");
			aod_field.requestFocus();
			return false;
		}
		if (customer_field.getID().equals("")) {
			showErrorMsg("Customer Level field");
			customer_field.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * The message is the given field name followed by "must not be blank!", with getTitle() as its
	 * title.
	 */
	public void showErrorMsg(String what_error) {
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank!", getTitle());
	}

	protected String getPhantomRoutine() {
		return "SLS.PHR.CUST.RANK";
	}

	protected EDynArray getParameterList() {
		String br_disp1 = Tools.getBranchDisplayParameter(home_branch_field.getDisplayString(), "1", "1", "");
		String br_list1 = Tools.getBranchListParameter("1");
		String br_disp2 = Tools.getBranchDisplayParameter(sale_branch_field.getDisplayString(), "2", "1", "");
		String br_list2 = Tools.getBranchListParameter("2");

		// Field order: home list, home display, date, salesperson ID, sort, rank, sales list,
		// sales display, customer level, currency, blank-home flag, salesperson type label, break
		// flag.
		String temp = br_list1 + "\u00fe" + br_disp1 + "\u00fe" + aod_field.getID() + "\u00fe"
				+ select_by.getCurrentFieldID() + "\u00fe";
		if (outside_sales_sort.isSelected())
			temp += "Outside Sales" + "\u00fe";
		else if (inside_sales_sort.isSelected())
			temp += "Inside Sales" + "\u00fe";
		else
			temp += "Customer" + "\u00fe";

		if (sales_rank.isSelected())
			temp += "Sales" + "\u00fe";
		else
			temp += "GP$" + "\u00fe";

		temp += br_list2 + "\u00fe" + br_disp2 + "\u00fe" + customer_field.getID() + "\u00fe"
				+ currency_field.getID() + "\u00fe";

		// An unchecked box still writes its separator, leaving an empty field, so the fields after
		// it keep their positions.
		if (include_blank_home_br.isSelected())
			temp += "1" + "\u00fe";
		else
			temp += "\u00fe";

		temp += select_by.getCurrentSelectionValue() + "\u00fe";

		// The break flag is the last field and has no trailing separator. When it is unchecked,
		// the string ends right after the separator that follows the selection value.
		if (break_on_branch.isSelected())
			temp += "1";

		return new EDynArray(temp);
	}
}
