/*
 * Builds a two-column Swing form for a sell-matrix cost overrides proof report and packs the
 * user's choices into a parameter list for the routine returned by getPhantomRoutine.
 * buildComponents sets a GridBagLayout and the shared constraints object gc. buildLeft then adds
 * the selection panel in column 0, and buildRight moves gc.gridx on to add the sort and options
 * panel in column 1, so buildLeft must run first. The class listens to prime_sort_by and
 * gp_percent through inputValueChanged, which enables, fills or clears the fields that depend on
 * them. runReportAllowed checks the required fields, and getParameterList fills slots 1 to 15,
 * with six more options packed into slot 15.
 */
package com.obnedor.reports.pricing;

import com.obnedor.ComponentBorderPanel;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Calendar;

/**
 * The <code>SellMatrixCostOverridesProofReport</code> class is a
 * graphical user interface for the 
 * <i>Sell Matrix Cost Overrides Proof Report</i>.
 */
public class SellMatrixCostOverridesProofReport extends AbstractReportPane implements InputChangeListener {

	private BranchInputField branch;
	private DateInput date;
	private InputField cust;
	private InputField cust_type;
	private InputField prc_class;
	private InputField sls_type;
	private InputField salesperson;
	private SelectionComboInput combo_input;
	private BranchInputField home_branch;
	private InputField prime_sort_by;
	private InputField sec_sort_by;
	private InputField page_break;
	private InputField cost_override_code;
	private EclipseCheckBox expired_overrides;
	private EclipseCheckBox cost_overrides;
	private InputField gp_home_branch;
	private InputField cost_basis;
	/**
	 * Shared by buildLeft and buildRight: gridx is 0 for the left panel and is incremented before
	 * the right panel is added.
	 */
	private GridBagConstraints gc;
	
	private EclipseCheckBox gp_percent;

	/**
	 * Default constructor.
	 */
	public SellMatrixCostOverridesProofReport() { }

	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#buildComponents()
	 */
	public void buildComponents() {
		setTitle("Sell Matrix Cost Overrides Proof Report");
		setLayout(new GridBagLayout());
		gc = Tools.createConstraints();
		// Both panels are added with weightx 1.0, so both columns take a share of any extra width.
		gc.gridx = 0; gc.gridy = 0; gc.weightx = 1.0;

		buildLeft();
		buildRight();
	}
	
	private void buildLeft() {
		InputPanel left_panel = new InputPanel();
		
		branch = new BranchInputField("BRANCH", 20, true);
		branch.setAsInitialIDField(true);
		left_panel.add("Branch/Territory", branch);
		
		// The effective date starts at the current time.
		date = new DateInput("DATE", Calendar.getInstance().getTime(), true);
		left_panel.add(date, "Effective Date");
		
		cust = new InputField("CUSTOMER", new CustomerValidation(), 30, true, "Customer Selection", "");
		left_panel.add(cust, "Customer");
		
		Validation cv = new Validation("C:VALID.CUS.TYPES", "MCU");
		cust_type = new InputField("CUSTTYPE", cv, -1, true, "Customer Types Selection", "");		
		left_panel.add("Customer Type", cust_type);
		
		Validation pv = new Validation("S:VERF.PRICE.CLASS", "MCU");
		prc_class = new InputField("PRICECLASS", pv, -1, true, "Price Class", "PC");
		left_panel.add(prc_class, "Price Class");
		
		DataValidation st = new DataValidation(new EDynArray("Inside" + "\u00fd" + "Outside"));
		sls_type = new InputField("SLSTYPE", st, 20, true);
		left_panel.add(sls_type, "Sales Type");
		
		salesperson = new InputField("SALESPERSON", new Validation("INITIALS", ""), -1, true, "Salespersons", "");
		left_panel.add(salesperson, "Salesperson");
		
		// The validators are listed in the same order as the combo's three choices: Product, Price
		// Line, Sell Group.
		Validation[] vals = new Validation[3];
		vals[0] = new ProductValidation();
		vals[1] = new Validation("PRICE.LINE", "MCU");
		vals[2] = new Validation("PRICE-GRP", "MCU");
		combo_input = new SelectionComboInput("combo_input",
			new EDynArray("Product" + "\u00fe" + "Price Line" + "\u00fe" + "Sell Group"),
			"Select By", vals, true, new String[] {"Products", "Price Lines", "Sell Group"});
		// The combo's selection box serves as the label of its input field.
		left_panel.add(combo_input.getSelectionBox(), combo_input.getInputField());		
						
		add(left_panel, gc);
	}
	
	private void buildRight() {
		InputPanel right_panel = new InputPanel();

		DataValidation pv = new DataValidation(
			new EDynArray("Customer by Price Line" + "\u00fd" + 
				"Price Line by Customer" + "\u00fd" +
				"Salesperson" + "\u00fd" + 
				"Customer by Sell Group" + "\u00fd" +
				"Sell Group by Customer"));

		// Its listener drives the secondary sort and page break. The default "Customer by Price
		// Line" leaves both of them disabled.
		prime_sort_by = new InputField("PRISORT", pv, 22, false);
		prime_sort_by.addInputChangeListener(this);
		prime_sort_by.setValue("Customer by Price Line");
		prime_sort_by.setPreferredWidth(15);
		right_panel.add("Primary Sort by", prime_sort_by);

		// This list has no "Salesperson", because the secondary sort is enabled only when the
		// primary sort is Salesperson.
		DataValidation sv = new DataValidation(
			new EDynArray("Customer by Price Line" + "\u00fd" + 
				"Price Line by Customer" + "\u00fd" +
				"Customer by Sell Group" + "\u00fd" +
				"Sell Group by Customer"));
	
		sec_sort_by = new InputField("SECSORT", sv, 22, true);
		sec_sort_by.setEnabled(false);
		right_panel.add("Secondary Sort by", sec_sort_by);
		
		// Page break starts blank and disabled until the primary sort is Salesperson.
		page_break = new InputField("PAGEBREAK", new YNValidation(), 14, false);
		page_break.setValue("");
		page_break.setDisplayString("");
		page_break.setEnabled(false);
		right_panel.add("Page Break (Y/N)", page_break);
		
		Validation ocv = new ControlValidation("VALID.COST.OVRDS");
		cost_override_code = new InputField("COSTOVRD", ocv, 12, true);
		cost_override_code.setID("");
		right_panel.add("Cost Override Code", cost_override_code);
		
		home_branch = new BranchInputField("HOMEBRANCH", 20, false, false, true);
		right_panel.add("All Customer for Home Branch", home_branch);

		expired_overrides = new EclipseCheckBox("IGNOVRD");
		expired_overrides.setSelected(false);
		right_panel.add("Exclude Expired Overrides", expired_overrides);

		cost_overrides = new EclipseCheckBox("CSTOVRD");
		cost_overrides.setSelected(false);
		right_panel.add("Only Cost Overrides", cost_overrides);

		Validation cbv = new Validation("S:VERF.GLOBAL.BASIS", "");
		// GP branch and cost basis start disabled and are enabled only when gp_percent is ticked.
		gp_home_branch = new BranchInputField("GPHOMEBR", 10, true, true, false);
		gp_home_branch.setEnabled(false);
		cost_basis = new InputField("COSTBASIS", cbv, 10, true);
		cost_basis.setEnabled(false);
		cost_basis.setPreferredWidth(10);
		
		InputPanel panel = new InputPanel();
		panel.setLayout(new FlowLayout());
		panel.add("Branch", gp_home_branch);
		panel.add("Cost Basis", cost_basis);
	
		gp_percent = new EclipseCheckBox("GPPER", "SHOW GP %");
		gp_percent.addInputChangeListener(this);

		// The GP check box forms the border title of the panel holding the GP branch and cost
		// basis.
		ComponentBorderPanel show_gp = new ComponentBorderPanel(gp_percent, panel, 1);
		
		right_panel.add(show_gp);
		
		gc.gridx++;
		add(right_panel, gc);
	}

	/* (non-Javadoc)
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		// Choosing Salesperson enables the secondary sort, set to "Customer by Price Line", and
		// the page break, shown as "No" with ID "0". Any other primary sort disables and blanks
		// both, so slot 8 and the first entry of slot 15 go out empty.
		if(evt.getSource().equals(prime_sort_by)) {
			if(prime_sort_by.getID().equals("Salesperson")) {
				sec_sort_by.setEnabled(true);
				sec_sort_by.setValue("Customer by Price Line");
				page_break.setEnabled(true);
				page_break.setDisplayString("No");
				page_break.setID("0");
			} else {
				sec_sort_by.setEnabled(false);
				sec_sort_by.setValue("");
				page_break.setEnabled(false);
				page_break.setDisplayString("");
				page_break.setID("");
			}
		} else if(evt.getSource().equals(sec_sort_by)) {
			// A secondary sort equal to the primary is cleared, so the two never repeat each
			// other.
			if(prime_sort_by.getID().equals(sec_sort_by.getID()))
				sec_sort_by.setValue("");
		} else if(evt.getSource().equals(gp_percent)) {
			// Ticking fills cost basis with "COGS-COST" and moves focus to the GP branch.
			// Unticking clears both, so they add empty values to slot 15.
			if(gp_percent.isSelected()) {
				cost_basis.setEnabled(true);
				gp_home_branch.setEnabled(true);
				cost_basis.setValue("COGS-COST");
				gp_home_branch.requestFocus();
			} else {
				cost_basis.setEnabled(false);
				cost_basis.setValue("");
				gp_home_branch.setEnabled(false);
				gp_home_branch.setID("");
				gp_home_branch.setDisplayString(""); 	
			}
		}
	}
  

	public String getReportTitle() { return "Sell Matrix Cost Overrides Proof Report"; }

	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
	 */
	public String getPhantomRoutine() { 
		return "MATRIX.PHR.PROOF.OVRD"; 
	}

	/**
	 * Checks run in order and the first failure shows its message and returns false. The GP branch
	 * and cost basis are required only while gp_percent is ticked; the date is always required.
	 */
	public boolean runReportAllowed() {
		if(gp_percent.isSelected() && gp_home_branch.getID().equals("")) {
			showErrorMsg("GP% Branch Field ");
			return false;
		} else if(gp_percent.isSelected() && cost_basis.getID().equals("")) {
			showErrorMsg("GP% Cost Basis Field ");
			return false;
		} else if ("".equals(date.getID())) {
			showErrorMsg("Date Field");
			return false;
		} else return true;
	}
	
	/**
	 * Collects the user's selections into the parameter list
	 * passed to the PHR.
	 * @return An <code>EDynArray</code> containing the parameter list.
	 */
	public EDynArray getParameterList() {				
		EDynArray extra = new EDynArray(page_break.getID() + "\u00fd" + gp_percent.getValue() + "\u00fd" + cost_basis.getID() + "\u00fd" + gp_home_branch.getDisplayString() + "\u00fd" + sls_type.getID() + "\u00fd" + (cost_overrides.isSelected() ? "1" : "0"));
		// Here slot 1 gets the branch display text and slot 2 the branch list.
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(),"1");
		String br_list = Tools.getBranchListParameter();
		
		EDynArray array = new EDynArray();
		array.set(1,br_disp);
		array.set(2,br_list);
		array.set(3,date.getID());
		array.set(4,cust.getID());
		array.set(5,cust_type.getID());
		array.set(6,prc_class.getID());
		array.set(7,prime_sort_by.getID());
		array.set(8,sec_sort_by.getID());
		array.set(9,home_branch.getID());
		// Check boxes are sent as the strings "1" or "0".
		array.set(10,expired_overrides.isSelected() ? "1" : "0");
		array.set(11,cost_override_code.getID());
		// Slot 12 stays unset while the combo still shows its "Select By" prompt; slot 13 always
		// gets the field ID.
		if(!combo_input.getCurrentSelectionValue().equalsIgnoreCase("Select By"))
			array.set(12,combo_input.getCurrentSelectionValue());
		array.set(13,combo_input.getCurrentFieldID());
		// Salesperson is sent with getValue, not getID.
		array.set(14,salesperson.getValue());		
		array.set(15,extra.get());
			
		return array;
	}
	
	/**
	 * Shows an ERROR_MESSAGE dialog titled with the pane title, adding " must not be blank!" to
	 * the field name it is given.
	 */
	public void showErrorMsg(String what_error) {
		EclipseOptionPane.showMessageDialog("showErrorMsg", this, 
			what_error + " must not be blank!", 
			getTitle(), EclipseOptionPane.ERROR_MESSAGE);
	}

}
