/*
 * Edits the list of other products whose demand is included with one product, and the basis
 * (units, weight or load) for that inclusion. initContent builds the basis field and a five-column
 * table, then setDisplay fills them from the product's demand fields. The listeners set the shared
 * changed flag as the user edits. saveData walks the table rows and checks each row's branches
 * against the BRANCH.PROD.DEMAND control record, writing parallel arrays back into the product
 * only when every row passes. windowCloseAllowed offers to save, and keeps the window open when
 * saveData left a warning in alert_message.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductAddOtherDemand extends ContentPane
	implements ActionListener, TableInputChangeListener, InputChangeListener, TableRowListener
{
	/**
	 * Only stores the arguments; components are built later in initContent, which relies on
	 * product being set here.
	 */
	public ProductAddOtherDemand(Product prod, boolean v_only)
	{
		super();
		product = prod;
		view_only = v_only;
	}


	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("Save"))
			saveData();
		else if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Customer Demand"))
			customerDemand();
	}


	/**
	 * Builds one parallel array per product field, indexed by row number from 1. Every setField
	 * call comes after the loop, so a row that fails the branch check leaves the product
	 * untouched.
	 */
	protected void saveData()
	{
		EDynArray pns	   = new EDynArray();
		EDynArray tabledata = datatable.getData();
		EDynArray dates	   = new EDynArray();
		EDynArray tobr	   = new EDynArray();
		EDynArray frbr	   = new EDynArray();
		EDynArray pilflgs  = new EDynArray();

		boolean validate = false;
		alert_message ="";

		String branch_required = Tools.readControlRecord("BRANCH.PROD.DEMAND").toString();

		// Table data rows are 1-based while cell access is 0-based, hence i - 1; the loop stops
		// before dcount, so the final table row is not copied.
		for (int i = 1; i < tabledata.dcount(); i++)
		{
			pns.set(1, i, tabledata.get(i, 1, 1));
			dates.set(1, i, datatable.getIDValueAt(i - 1, 1));
			pilflgs.set(1, i, datatable.getIDValueAt(i - 1, 4));

			// Branch lists come back with character 251 between branch IDs; commas are used for
			// the check and for the first stored value.
			String tbr = tabledata.toString(i, 3, 1).replace((char) 251, ',');
			String fbr = tabledata.toString(i, 4, 1).replace((char) 251, ',');
			validate   = validateBranchField(branch_required.trim(), tbr, fbr);

			if(!validate)
			{
				EclipseOptionPane.showErrorMessage("Enter Branch", this, alert_message, "Warning");
				return;
			}

			// to branch
			tobr.set(1, i, 1, tbr);
			// Each row keeps two forms: value 1 with commas and value 2 with character 251
			// separators, e.g. "1,2" is stored once as is and once with 251 between 1 and 2.
			tbr = tbr.replace(',', (char) 251);
			tobr.set(1, i, 2, tbr);

			// from branch
			frbr.set(1, i, 1, fbr);
			fbr = fbr.replace(',', (char) 251);
			frbr.set(1, i, 2, fbr);
		}

		product.setField(Product.ADD_DEMAND, pns);
		product.setField(Product.ADD_DEMAND_EXP, dates);
		product.setField(Product.ADD_DEMAND_TO_BR, tobr);
		product.setField(Product.ADD_DEMAND_FROM_BR, frbr);
		product.setField(Product.ADD_DEMAND_BASE, basis_field.getID());
		product.setField(Product.ADD_DEMAND_PIL_FLGS, pilflgs);
		// Cleared only after a full save, so a failed branch check leaves the window marked as
		// changed.
		changed = false;
	}


	/**
	 * With no row selected, this selects the first cell and works on row 0; the dialog opens only
	 * when that row holds a product ID.
	 */
	protected void customerDemand()
	{
		int row    = datatable.getSelectedRow();
		if (row < 0)
		{
			datatable.selectCellAt(0,0);
			row = 0;
		}
		String tstPN = datatable.getIDValueAt(row, 0);
		if (!tstPN.equals(""))
			EclipseWindowController.showDialog(this, 
			new AddDemandCusInfo(product, row, view_only), true);
	}


	public void inputValueChanged(InputChangeEvent ev)
	{
		changed = true;
	}


	public void inputValueChanged(TableInputChangeEvent ev)
	{
		int row 	  = ev.getRow();
		int col 	  = ev.getColumn();
		String newId  = ev.getNewID();
		String oldId  = ev.getOldID();

		// Clearing the product cell deletes the row. A product already entered elsewhere (checked
		// only when DUPLICATED.PROD.DEMAND is true) or a kit product is rejected by restoring the
		// old ID and display text.
		if (col == 0)
		{
			if (newId.equals(""))
				datatable.deleteRow(row);

			else if (duplicate_item)
			{
				// getDuplicateRow reports a 1-based line, so a match on the first row gives 1 and
				// still passes the > 0 test.
				int duplicateRow =  getDuplicateRow(row);
				if (duplicateRow > 0)
				{
					EclipseOptionPane.showErrorMessage("Duplicate", this,
					"This item has already been entered on line " + duplicateRow + ".");
					datatable.setIDValueAt(oldId, row, 0, false);
					datatable.setDisplayValueAt(ev.getOldDisplayString(), row, 0, false);
					return;
				}
			}

			if (isKitProduct(newId))
			{
				EclipseOptionPane.showErrorMessage("NoKits", this,
					"Kit products cannot be added. Add kit components instead.");
				datatable.setIDValueAt(oldId, row, 0, false);
				datatable.setDisplayValueAt(ev.getOldDisplayString(), row, 0, false);
				return;
			}
		}

		// The From Branch column holds branch IDs separated by character 251; only its display
		// text is rewritten with commas.
		if (col == 3)
		{
			String brs = datatable.getIDValueAt(row, col);
			datatable.setDisplayValueAt(brs.replace((char) 251, ','), row, col, false);
		}

		changed = true;
	}


	public void tableRowChanged(TableRowEvent e)
	{
		if (e.getType() == TableRowEvent.ROW_DELETED)
			changed = true;
	}


	/**
	 * Yes runs saveData, whose branch check leaves alert_message non-empty on failure, and then
	 * the window stays open; No closes without saving, Cancel keeps it open.
	 */
	public boolean windowCloseAllowed()
	{
		if (changed)
		{
			int ret_val = EclipseOptionPane.showSaveDialog("ProductAddOtherSave",this);

			if (ret_val == EclipseOptionPane.CANCEL_OPTION)
				return false;

			else if (ret_val == EclipseOptionPane.NO_OPTION)
				return true;

			else if (ret_val == EclipseOptionPane.YES_OPTION)
			{
				saveData();
				if (alert_message.trim().length() > 0)
					return false;
				else
					return true;
			}
		}
		return true;
	}


	public boolean hasExternalMenus()
	{
		return true;
	}


	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];

		menus[0]	  = new EMenu("File", 'F', this, this);
		menus[0].addItem("Customer Demand", 'C', 0, false, false);
		menus[0].addItem("Save", 'S', 0, false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();

		return menus;
	}


	/**
	 * Other methods address columns by index: 0 product, 1 expire date, 2 To Branch, 3 From
	 * Branch, 4 Add PIL, so this order must not change.
	 */
	protected EclipseTableColumn[] createTableColumns()
	{
		EclipseTableColumn[] tablecolumns = new EclipseTableColumn[5];

		tablecolumns[0] = TableColumnFactory.createInputTableColumn("Products", new ProductValidation(), 20, true, 
			false, true, 20);

		tablecolumns[1] = TableColumnFactory.createDateColumn("Expire Date");

		tablecolumns[2] = TableColumnFactory.createBranchColumn("To Branch", true, 5, false, false);

		tablecolumns[3] = TableColumnFactory.createBranchColumn("From Branch", true, 5, true, false);

		tablecolumns[4] = TableColumnFactory.createCheckBoxColumn("Add PIL",  true);

		return tablecolumns;
	}


	/**
	 * A missing or unknown basis such as "" falls back to "U" shown as "Units"; "W" shows "Weight"
	 * and "L" shows "Load".
	 */
	protected void setDisplay()
	{
		String basis = product.getField(Product.ADD_DEMAND_BASE);
		String bdesc = "Units";
		if (basis.equals("W"))
			bdesc = "Weight";
		else if (basis.equals("L"))
			bdesc = "Load";
		else 
			basis = "U";
		basis_field.setID(basis);
		basis_field.setDisplayString(bdesc);

		EDynArray pns = product.getEField(Product.ADD_DEMAND);
		int row 	  = 0;
		// Entries whose product record cannot be read are skipped, so row counts only readable
		// products while i still indexes the stored arrays.
		for (int i = 1; i <= pns.dcount(1); i++)
		{
			String pn = pns.toString(1, i);
			EDynArray desc = Tools.readRecord("PRODUCT", pn, 1);

			if (desc !=null)
			{
				datatable.setValueAtAbsolute(pn, row, 0, false);
				datatable.setDisplayValueAt(desc.toString().replace((char) 253, ' '), row, 0, false);
				datatable.setValueAtAbsolute(product.getEField(Product.ADD_DEMAND_EXP).get(1, i), row, 1, false);

				String tobrs = product.getEField(Product.ADD_DEMAND_TO_BR).toString(1, i, 2).replace((char) 251, ',');
				datatable.setValueAtAbsolute(tobrs, row, 2, false);

				String frBrIds = product.getEField(Product.ADD_DEMAND_FROM_BR).toString(1, i, 2);
				String frbrs =  frBrIds.replace((char) 251, ',');
				// From Branch cells take the stored IDs, character 252, then the comma-separated
				// display text; To Branch gets only the comma form.
				datatable.setValueAtAbsolute(frBrIds + (char) 252 + frbrs, row, 3, false);

				datatable.setValueAtAbsolute(product.getEField(Product.ADD_DEMAND_PIL_FLGS).get(1, i), row, 4, false);
				row++;
			}
		}
		datatable.validate();
	}


	/**
	 * The control record is read before any edit can reach the duplicate check. setViewOnly runs
	 * after both editable components are registered, and setDisplay runs last because it needs
	 * basis_field and datatable.
	 */
	public void initContent()
	{
		duplicate_item = Tools.readControlRecord("DUPLICATED.PROD.DEMAND").toBoolean();

		InputField field = new InputField("", null, -1, true);
		field.setDisplayString(product.getDescription());
		field.setPreferredWidth(30);

		InputPanel ip 	 = new InputPanel();
		ip.add("Product", field);
		ip.setBorder(BorderFactory.createLoweredBevelBorder());

		JPanel info = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EDynArray ids 	  = new EDynArray("U"+(char)253+"W"+(char)253+"L");
		EDynArray disp    = new EDynArray("Units"+(char)253+"Weight"+(char)253+"Load");
		DataValidation dv = new DataValidation(ids, disp);
		basis_field 	  = new InputField("", dv, -1, false);
		basis_field.setPreferredWidth(10);
		basis_field.addInputChangeListener(this);
		info.add(new JLabel("Include the following product's demand with the product above based on :"));
		info.add(basis_field);
		info.setBorder(BorderFactory.createTitledBorder(""));

		JPanel top = new JPanel(new BorderLayout());
		top.add(ip, BorderLayout.NORTH);
		top.add(info, BorderLayout.CENTER);

		datatable	= new EclipseTable(createTableColumns(), true);
		datatable.addTableInputChangeListener(this);
		datatable.addTableRowListener(this);
		datatable.setEnterToTabMap();
		datatable.setEditabilityVerifier(new EditabilityVerifier()
		{
			// Cells other than the product column stay locked until that row has a product ID.
			public boolean verifyEditability(int row, int col)
			{
				String prodId = datatable.getIDValueAt(row, 0);
				if (prodId.equals("") && col != 0)
					return false;
				return true;
			}});

		EclipseStatusBar sb = new EclipseStatusBar();
		sb.add(new JLabel("Product : " + product.getID()), 0.8);
		JLabel status = new JLabel();
		status.setForeground(Color.red);

		if (view_only)
			status.setText("View Only");
		sb.add(status, 1.0);

		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(datatable.getScrollContainer(), BorderLayout.CENTER);
		add(sb, BorderLayout.SOUTH);

		setTitle("Add Demand");
		pack();
		addViewOnlyComponent(basis_field);
		addViewOnlyComponent(datatable);
		setViewOnly(view_only);
		setDisplay();
	}


	/**
	 * A product counts as a kit when its component list field is non-empty.
	 */
	protected boolean isKitProduct(String prod_id)
	{
		boolean isKit  = false;
		Product product = new Product(prod_id);

		//check if the product is a Kit
		if(!product.getField(Product.COMPONENT_PNS).equals(""))
			isKit = true;

		return isKit;
	}


	/**
	 * Resets alert_message and sets it only on failure; e.g. with rule "To Branch" and an empty
	 * tobr it returns false with "You must enter To Branch". Any other rule value, including an
	 * empty record, accepts the row.
	 */
	public boolean validateBranchField(String branch_required, String tobr, String frbr)
	{
		boolean validate = false;
		alert_message = "";
		switch (branch_required)
		{
			// both branches
			case "Both" :
				if (tobr.trim().length() > 0 && frbr.trim().length() > 0)
					validate = true;
				else
					alert_message = "You must enter To Branch and From Branch";
			break;

			// To or From Branch
			case "To or From Branch" :
				if (tobr.trim().length() > 0 || frbr.trim().length() > 0)
					validate = true;
				else
					alert_message = "You must enter To Branch or From Branch";
			break;

			// To Branch
			case "To Branch" :
				if (tobr.trim().length() > 0)
					validate = true;
				else
					alert_message = "You must enter To Branch";
			break;

			// From Branch
			case "From Branch" :
				if (frbr.trim().length() > 0)
					validate = true;
				else
					alert_message = "You must enter From Branch";
			break;

			default :
				validate = true;
				alert_message = "";
		}

		return validate;
	}


	/**
	 * Scans every row except the given one and the last, returning the 1-based line number of the
	 * first row with the same product ID, or 0 when none matches.
	 */
	public int getDuplicateRow(int row)
	{
		for (int i=0; i < datatable.getRowCount()-1; i++)
		{
			if(i != row)
			{
				if (datatable.getIDValueAt(i,0).equals(datatable.getIDValueAt(row,0)))
					return(i+1);
			}
		}
		return 0;
	}


	/**
	 * Shared by validateBranchField, saveData and windowCloseAllowed; non-empty means the last
	 * save stopped on a branch check.
	 */
	protected String alert_message = "";

	protected InputField basis_field;
	protected EclipseTable datatable;
	protected Product product;
	/**
	 * changed is set by the listeners and cleared only by a completed saveData.
	 */
	protected boolean changed, view_only, duplicate_item;
}
