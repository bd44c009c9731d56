package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;

public class LIFOInventoryValuation extends AbstractReportPane implements ActionListener
{
	/**
	 * Branch territory ID entered by the user.
	 */
	protected BranchInputField branch;
	
	/**
	 * The as of date entered by the user.
	 */
	protected DateInput as_of_date;
	
	/**
	 * The pool entered by the user.
	 */
	protected InputField pool;
	
	/**
	 * The cost basis entered by the user.
	 */
	protected InputField cost_basis;
	
	/**
	 * The position of the selected cost basis within the cost basis names.
	 */
	protected int costBasisNumber;
	
	/**
	 * Contains the cost basis names from the LIFO control record.
	 */
	protected String costBasisNames;
	
	/**
	 * The cost branch territory entered by the user.
	 */
	protected BranchInputField cost_branch;
	
	/**
	 * The posted date for the month.
	 */
	protected DateInput posted_date;
	
	/**
	 * Indicates that the user has selected the detail report.
	 */
	protected EclipseRadioButton type_detail;
	
	/**
	 * Indicates that the user has selected the summary report.
	 */
	protected EclipseRadioButton type_summary;
	
	/**
	 * Indicates that the user has selected the full inventory format.
	 */
	protected EclipseRadioButton full_inv;
	
	/**
	 * Indicates that the user has selected the extension of like items format.
	 */
	protected EclipseRadioButton ext_like;
	
	/**
	 * Indicates that the user has selected the extension of less nonpurchased format.
	 */
	protected EclipseRadioButton ext_less;
	
	/**
	 * Indicates that the user has selected the base year report method.
	 */
	protected EclipseRadioButton base_year;
	
	/**
	 * Indicates that the user has selected the link chain report method.
	 */
	protected EclipseRadioButton link_chain;
	
	/**
	 * Indicates that the user has selected to include negative quantities.
	 */
	protected EclipseRadioButton neg_include;
	
	/**
	 * Indicates that the user has selected to include only negative quantities.
	 */
	protected EclipseRadioButton neg_only;
	
	/**
	 * Default Constructor
	 */
	public LIFOInventoryValuation()
	{
		super(AbstractReportPane.NO_SELECTION_TYPE);
	}
	
	/**
	 * Creates the LIFO Maintenance menu.
	 */
	protected JMenu[] createAdditionalMenus()
	{
		// The array holds a single menu; its item is handled by actionPerformed, which matches on
		// the item label.
		EMenu[] menu = new EMenu[1];
		
		menu[0] = new EMenu("LIFO Maintenance", 'L');
		menu[0].addItem("LIFO Maintenance", KeyEvent.VK_L, 0, this);
		
		return menu;
	}
	
	/**
	 * Open the LIFO Maintenance program when selected by the user.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		// The action command is compared against the menu item text, so renaming the item in
		// createAdditionalMenus requires changing this string too.
		if (ev.getActionCommand().equals("LIFO Maintenance"))
		{
			// Opens the LIFO maintenance program in a new window owned by this pane.
			EtermProgram lm = new EtermProgram("LIFO.MAINT");
			EclipseWindowController.createWindow(this, lm);
		}
	}
	
	/**
	 * Build the entire component including all of it's components.
	 */
	public void buildComponents()
	{
		//Get the LIFO control record.
		EDynArray lifo_rec = Tools.readControlRecord("LIFO");
		// A missing LIFO control record is replaced by an empty array, so every default read below
		// yields an empty value instead of failing.
		if (lifo_rec == null)
			lifo_rec = new EDynArray();
			
		//The cost basis names are multi valued.
		costBasisNames = lifo_rec.toString(2);
		
		//Branch Territory		
		branch = new BranchInputField("Branch", 16, true);
		// Default branch comes from attribute 3 of the LIFO control record.
		branch.setValue(lifo_rec.toString(3));
		branch.setAsInitialIDField(true);
		
		//As of date
		as_of_date = new DateInput("As Of");
		// Default as of date comes from attribute 1 of the control record.
		as_of_date.setDate(lifo_rec.toString(1));
		
		//Pool
		EDynArray val_pools = new EDynArray();
		// This replaces the empty array created above; the result is read without a null check.
		val_pools = Tools.readControlRecord("VALID.LIFO.POOLS");
		// With no valid pools configured, the pool is free text up to 4 characters; otherwise it
		// is validated against the list.
		if (val_pools.get(1,1).toString().equals(""))
			pool = new InputField("Pool", null, 4, true);
		else
		{
			// Appending "None" to the list lets the optional pool pass validation when the user
			// picks no pool.
			val_pools.append(1, "None");
			//The pool field is optional so set the 'None' as a valid option.
			pool = new InputField("Pool", new DataValidation(val_pools), -1, true);
		}
			
		
		//Cost basis
		cost_basis = new InputField("Cost Basis", new DataValidation(costBasisNames), -1, true);
		// Cost basis defaults to attribute 6 and is validated against the names held in attribute
		// 2.
		cost_basis.setValue(lifo_rec.toString(6));
		
		//Cost branch
		cost_branch = new BranchInputField("Cost Branch", 16, true);
		cost_branch.setValue(lifo_rec.toString(4));
		
		//Posted date
		posted_date = new DateInput("Posted Date");
		posted_date.setDate(lifo_rec.toString(5));
		// The posted date is display only; it shows attribute 5 of the control record.
		posted_date.setEditable(false);
		
		//Add these fields to the top section of the report pane. 
		InputPanel a_panel = new InputPanel();
		a_panel.add("Branch/Territory", branch);
		a_panel.add("As of Date", as_of_date);
		a_panel.add("Pool", pool);
		a_panel.add("Cost Basis", cost_basis);
		a_panel.add("Cost Branch", cost_branch);
		a_panel.add("Last Posted On", posted_date);
		
		
		
		//Report type
		type_detail = new EclipseRadioButton("Type Detail", "Detail", false);
		// Summary is the initial selection, so getParameterList sends "Summary" unless Detail is
		// chosen.
		type_summary = new EclipseRadioButton("Type Summary", "Summary", true);
		
		ButtonGroup rpt_type = new ButtonGroup();
		rpt_type.add(type_detail);
		rpt_type.add(type_summary);
		
		InputPanel rt_panel = new InputPanel();
		rt_panel.setBorder(BorderFactory.createTitledBorder("Report Type"));
		rt_panel.add(type_detail);
		rt_panel.add(type_summary);
		
		
		//Report format
		full_inv = new EclipseRadioButton("Full Inventory", "Full Inventory", true);
		ext_like = new EclipseRadioButton("Extension Like", "Extension Of Like Items", false);
		ext_less = new EclipseRadioButton("Extension Less", "Extension Less Non-Purchased", false);
		
		ButtonGroup rpt_format = new ButtonGroup();
		rpt_format.add(full_inv);
		rpt_format.add(ext_like);
		rpt_format.add(ext_less);
		
		InputPanel rf_panel = new InputPanel();
		rf_panel.setBorder(BorderFactory.createTitledBorder("Format"));
		rf_panel.add(full_inv);
		rf_panel.add(ext_like);
		rf_panel.add(ext_less);
		
		
		//Report method key is control record item[7]
		base_year = new EclipseRadioButton("Base Year", "BASE-YEAR", true);
		link_chain = new EclipseRadioButton("Link Chain", "LINK-CHAIN", false);
		// Only the exact value "LINK-CHAIN" selects link chain; any other or empty value keeps
		// base year.
		if (lifo_rec.toString(7).equals("LINK-CHAIN"))
		{
			base_year.setSelected(false);
			link_chain.setSelected(true);
		}
		
		ButtonGroup rpt_method = new ButtonGroup();
		rpt_method.add(base_year);
		rpt_method.add(link_chain);
		
		InputPanel rm_panel = new InputPanel();
		rm_panel.setBorder(BorderFactory.createTitledBorder("Report Method"));
		rm_panel.add(base_year);
		rm_panel.add(link_chain);
		
		
		//Negative qty's
		neg_include = new EclipseRadioButton("Include Negative", "Include", true);
		neg_only = new EclipseRadioButton("Only Negative", "Only", false);
		
		ButtonGroup neg_qty = new ButtonGroup();
		neg_qty.add(neg_include);
		neg_qty.add(neg_only);
		
		InputPanel nq_panel = new InputPanel();
		nq_panel.setBorder(BorderFactory.createTitledBorder("Negative Quantities"));
		nq_panel.add(neg_include);
		nq_panel.add(neg_only);
		
		//Combine the radio button panels and add to the bottom section of the report pane.
		InputPanel b_panel = new InputPanel();
		// A 2 by 2 grid places the four option panels in the order they are added, row by row.
		b_panel.setLayout(new GridLayout(2,2));
		b_panel.add(rt_panel);
		b_panel.add(rf_panel);
		b_panel.add(rm_panel);
		b_panel.add(nq_panel);
		
		//Set the layout manager for this report pane.
		setLayout(new BorderLayout());
		
		//Add the components.
		add(a_panel, BorderLayout.CENTER);
		add(b_panel, BorderLayout.SOUTH);
	}
	
	/**
	 * Name of the phantom routine that receives getParameterList.
	 */
	public String getPhantomRoutine()
	{
		return "LIFO.PHR.INV.VALUE";
	}
	
	public String getReportTitle()
	{
		return "LIFO Inventory Valuation";
	}
	
	/**
	 * Gathers the parameters to send to the phantom report.
	 */
	public EDynArray getParameterList()
	{
		//Get the branch display parameter.
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		
		//Get the branch list parameter.
		String br_list = Tools.getBranchListParameter();
		
		EDynArray u = new EDynArray();
		
		u.set(1, br_list);
		u.set(2, br_disp);
		u.set(3, as_of_date.getID());
		
		u.set(4, pool.getID());
		
		// costBasisNumber is assigned only in runReportAllowed, so this value is valid only after
		// that check has passed.
		u.set(5, costBasisNumber);
		
		if (type_detail.isSelected())
			u.set(6, "Detail");
		else
			u.set(6, "Summary");
			
		// Attribute 7 is fixed; the pane offers no choice for it.
		u.set(7, "Branch by Pool");
		
		if (ext_like.isSelected())
			u.set(8, "Extension of Like Items");
		else if (ext_less.isSelected())
			u.set(8, "Extension Less Non-purchase");
		else // full_inv is the default.
			u.set(8, "Full Inventory");
		
		// Include is sent whenever Only is not selected.
		if (neg_only.isSelected())
			u.set(9, "Only");
		else // include is the default selection.
			u.set(9, "Include");	
			
		u.set(10, cost_branch.getID());
		
		return u;
	}
	
	/**
	 * Confirms that all necessary data has been entered.
	 */
	public boolean runReportAllowed()
	{
		// Checks run in field order and stop at the first failure, focusing that field.
		if (branch.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "Please enter a branch.");
			branch.requestFocus();
			return false;
		}
		
		if (as_of_date.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "Please enter the as of date.");
			as_of_date.requestFocus();
			return false;
		}
		// the pool field is optional so we don't need to check for null here.
		
		if (cost_basis.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed4", this, "Please enter the cost basis.");
			cost_basis.requestFocus();
			return false;
		}
		else
		{
			//Get the index of the selected cost basis number.
			costBasisNumber = Tools.locate(cost_basis.getID(), costBasisNames, 1, 0);
			
			if (costBasisNumber < 0)
			{
				EclipseOptionPane.showErrorMessage("runReportAllowed6", this, "Please enter a valid cost basis.");
				cost_basis.requestFocus();
				return false;
			}			
		}
		
		// Cost branch is required even though it is prefilled from the control record, since the
		// user may clear it.
		if (cost_branch.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed5", this, "Please enter the cost branch.");
			cost_branch.requestFocus();
			return false;
		}
		
		return true;
	}
}
