/*
 * A branch's product locations are kept here: pick a branch, pick or create a location, see the
 * number of values in its PROD.LOCS record, list the products stored there, delete the location,
 * or open product location maintenance for a selected product. Opening needs the
 * PRD.LOCATION.MAINT key, and a level below 2 makes the screen view only. In that mode creating is
 * refused and New and Delete stay disabled. A branch change reloads the location validation
 * through PROD.LOCS.BY.BRANCH; a location change reads the item count and loads product rows from
 * WHSE.LOC.MAINT.GET.LOC. All buttons start disabled and are enabled as a branch and then a
 * location are chosen.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

public class ProductLocationEntry extends ContentPane
{

	protected BranchInputField branch_input;
	protected ProductBranch product_br;
	protected EclipseTable datatable;
	protected InputField control_input;
	protected InputField location_input;
	protected EDynArray tabledata;
	protected InputField item_field;
	protected EButton delete_button, products_button, new_button;
	protected DefaultViewManager view_manager;
	protected EclipseTableColumn[] tablecolumns;
	/**
	 * Last reply from PROD.LOCS.BY.BRANCH; its values are concatenated into validation_locations
	 * for the location field's DataValidation.
	 */
	private EDynArray locations;
	private String validation_locations;
	protected EDynArray items, items_array, message, item_del, locData;
	/**
	 * Row cursor for setProducts; after a load it sits one past the last row read.
	 */
	protected int line;
	protected EButton product_location_maintenance;
	/**
	 * Set in initContent when the level is below 2. It gates New and Delete, makes newAction
	 * refuse, and is passed on to ProductLocationMaintenance.
	 */
	private boolean viewOnly = false;

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Without the key, an authorization error is shown and the window closes.
		if (!Authorization.checkKey("PRD.LOCATION.MAINT"))
		{
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow(false);
			return;
		}
	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#initContent()
	 */
	@Override
	public void initContent()
	{
		int level = Authorization.getLevel("PRD.LOCATION.MAINT");
		// A level below 2 puts the whole screen in view-only mode.
		if (level < 2)
		{
			viewOnly = true;
			setViewOnly(true);
		}

		InputPanel myPanel = new InputPanel();
		this.setLayout(new BorderLayout());
		RowPanel panelOne = new RowPanel();
		RowPanel panelTwo = new RowPanel();
		tabledata = new EDynArray("");
		branch_input = new BranchInputField("branch_input", 10, false, false);

		branch_input.setAsInitialIDField(true);
		branch_input.addInputChangeListener(this);
		// validation_locations is still null here; setLocations replaces the validation once a
		// branch is chosen. Until then the field stays disabled.
		location_input = new InputField("location_input", new DataValidation(validation_locations), 35, true);
		location_input.addInputChangeListener(this);
		location_input.setPreferredWidth(20);
		location_input.setEnabled(false);

		// Display only: it shows the count that setItemCount computes.
		item_field = new InputField("number_of_items");
		item_field.setEditable(false);

		delete_button = new EButton("~deletebutton", "Delete");
		delete_button.setMnemonic('D');
		delete_button.addActionListener(this);

		products_button = new EButton("~productsbutton", "Refresh Products");
		products_button.setMnemonic('R');
		products_button.addActionListener(this);

		new_button = new EButton("~newbutton", "New");
		new_button.setMnemonic('N');
		new_button.addActionListener(this);

		product_location_maintenance = new EButton("~productLocationMaintenanceButton", "Product Location Maintenance");
		product_location_maintenance.setMnemonic('P');
		product_location_maintenance.addActionListener(this);

		panelOne.add(product_location_maintenance);
		panelOne.add(products_button);

		panelTwo.add(location_input);
		panelTwo.add(new_button);
		panelTwo.add(delete_button);

		myPanel.add("Branch:", branch_input);
		myPanel.add("Location:", panelTwo);
		myPanel.add("Items:", item_field);
		// The table must exist before createStatusBar runs, because the status bar takes the
		// table's line info component.
		createTable();
		myPanel.add(datatable.getScrollContainer());
		myPanel.add(panelOne);
		this.add(myPanel, BorderLayout.CENTER);
		this.add(createStatusBar(), BorderLayout.SOUTH);

		disableButtons();

		setTitle("Product Location Entry");

	}

	protected void createTable()
	{
		// The default view shows columns 0 to 2. Column 3 holds the product number, which is left
		// out of the view but read by actionPerformed through getValueAtAbsolute.
		tablecolumns = new EclipseTableColumn[4];
		tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("Description", true, 30);
		tablecolumns[1] = TableColumnFactory.createReadOnlyColumn("Type", true, 3);
		tablecolumns[2] = TableColumnFactory.createReadOnlyColumn("On Hand", true, 3);
		tablecolumns[3] = TableColumnFactory.createReadOnlyColumn("Product Number", false, 10);

		TableView views[] = new TableView[1];
		views[0] = new TableView("Default View", new int[]
				{
					0, 1, 2
				});

		DefaultViewManager viewManager = new DefaultViewManager(tablecolumns, views, this);
		datatable = new EclipseTable(viewManager, false, true);

		datatable.setHelpID("productLocationTable");
	}

	/* (non-Javadoc)
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	@Override
	public void inputValueChanged(InputChangeEvent e)
	{

		if (e.getSource().equals(location_input))
		{
			// Selecting "New" in the location field starts the create flow. Any other value
			// refreshes the item count and product rows.
			if (location_input.getDisplayString().equals("New"))
			{
				newAction();
			}
			else
			{
				setItemCount();
				setProducts();
			}
		}
		else if (e.getSource().equals(branch_input))
		{
			setLocations();
		}

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{

		if (e.getSource().equals(delete_button))
		{
			delete();
		}

		else if (e.getSource().equals(products_button))
		{
			setProducts();
		}
		else if (e.getSource().equals(new_button))
		{
			newAction();
		}
		else if (e.getSource().equals(product_location_maintenance))
		{
			// A product row must be selected. Its product number from absolute column 3, the
			// branch and the view-only flag open the maintenance dialog.
			int row = datatable.getSelectedRow();
			if (row < 0)
			{
				EclipseOptionPane.showErrorMessage("Select Row", this, "Please select a product");
				return;
			}
			String productId = datatable.getValueAtAbsolute(row, 3).toString();
			ProductLocationMaintenance productLocMaint = new ProductLocationMaintenance(new Product(productId), branch_input.getID(), viewOnly);
			EclipseWindowController.showDialog(this, productLocMaint, false);
		}
	}

	/**
	 * Method which handles the New button pressed.
	 */
	private void newAction()
	{
		if (viewOnly)
		{
			// In view-only mode the location, table and item count are cleared and the buttons
			// disabled before returning.
			EclipseOptionPane.showErrorMessage("View Only", this, "Cannot create a location in view only");
			location_input.clearValue();
			datatable.clearTable();
			item_field.clearValue();
			disableButtons();
			return;
		}

		String location = null;
		// The entry is limited to 12 characters.
		InputField field = new InputField("field", new Validation("", "MCU"), 12, true);
		field.setMaximumCharacters(12);
		field.setPreferredWidth(12);
		EDynArray newLocation = new EDynArray();
		// The prompt repeats while the entry holds restricted characters. An empty entry returns
		// without creating anything.
		do
		{
			newLocation = EclipseOptionPane.showInputDialog("newID", this, "Enter new location", field);
			location = newLocation.get(1).toString();
			if (location == null || location.equals(""))
			{
				return;
			}
		}
		while (checkForInvalidCharacters(newLocation.get(1).toString()));

		createNewLocation(newLocation.get(1).toString());
	}

	/*Method deletes locations and clears screen*/
	private void delete()
	{
		int ret_val;
		// Anything but YES leaves the location in place.
		ret_val = EclipseOptionPane.showConfirmDialog("deleteConfirm", this, "Are you sure you want to delete this item? ", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		if (ret_val != EclipseOptionPane.YES_OPTION)
		{
			return;
		}
		// Branch and location go in slots 0 and 1, and slot 2 returns a message. Non-empty text is
		// shown and the screen is kept. An empty message means the delete succeeded, and the
		// screen is reset to pick a branch again.
		EclipseSubroutine update_subr = new EclipseSubroutine("PROD.LOCS.MAINT.DEL", 3);
		update_subr.setArg(0, branch_input.getID());
		update_subr.setArg(1, location_input.getID());

		try
		{
			update_subr.call();
			message = new EDynArray(update_subr.getArg(2));
			if (!message.equals(""))
			{
				EclipseOptionPane.showMessageDialog("myMessage2", this, message);
			}
			else
			{
				EclipseOptionPane.showMessageDialog("myMessage2", this, "Item is Deleted");
				branch_input.setValue("");
				location_input.setValue("");
				location_input.setEnabled(false);
				datatable.clearTable();
				branch_input.requestFocus();
				disableButtons();
				item_field.setValue("");
			}
		}
		catch (SessionException e1)
		{
			EclipseOptionPane.showErrorMessage("Error", this, "Error calling PROD.LOCS.MAINT.DEL " + e1.getMessage());
		}

	}

	/*Loads the products stored at the selected location into the table*/
	private void setProducts()
	{

		EDynArray temp = new EDynArray();
		locData = new EDynArray();
		// Branch, location and 1 are sent; slot 3 returns one attribute per product row.
		EclipseSubroutine update_subr = new EclipseSubroutine("WHSE.LOC.MAINT.GET.LOC", 10);
		update_subr.setArg(0, branch_input.getID());
		update_subr.setArg(1, location_input.getID());
		update_subr.setArg(2, 1);

		try
		{
			update_subr.call();
			line = 1;
			locData = new EDynArray(update_subr.getArg(3));

			datatable.clearTable();
			// Rows are read until one has an empty value 1. Values 1, 2 (first character only), 4
			// and 18 fill the Description, Type, On Hand and Product Number columns.
			while (!locData.get(line, 1).toString().equals(""))
			{
				temp.set(1, 1, locData.get(line, 1));
				temp.set(1, 2, locData.get(line, 2).toString().substring(0, 1));
				temp.set(1, 3, locData.get(line, 4));
				temp.set(1, 4, locData.get(line, 18));

				line++;
				// temp is reused for every row; only its attribute 1 is passed to addRow.
				datatable.addRow(temp.get(1));
			}
		}
		catch (SessionException e2)
		{
			EclipseOptionPane.showErrorMessage("Error", this, "Error calling PROD.LOCS.MAINT.DEL " + e2.getMessage());
		}

		product_location_maintenance.setEnabled(true);

	}

	/**
	 * This method puts a new location into the database and reloads the branch's location list.
	 *
	 * @param newLocation the location code to create
	 */
	private void createNewLocation(String newLocation)
	{
		// Writes an empty PROD.LOCS record with the key branch~location unless one already holds
		// data (readRecord gives null when there is no record), then reloads the location list so
		// the new code passes validation.
		EDynArray oldLocation = Tools.readRecord("PROD.LOCS", branch_input.getID() + "~" + newLocation);
		if (oldLocation == null || oldLocation.equals(""))
		{
			Tools.writeRecord("PROD.LOCS", branch_input.getID() + "~" + newLocation, "");
		}

		location_input.setValue(newLocation, newLocation, true);
		datatable.clearTable();

		// Reloads the branch's location list so the new code passes the field's validation.
		EclipseSubroutine update_subr = new EclipseSubroutine("PROD.LOCS.BY.BRANCH", 2);
		update_subr.setArg(0, branch_input.getID());

		try
		{
			validation_locations = "";
			update_subr.call();
			locations = new EDynArray(update_subr.getArg(1));
			// The loop runs through dcount, so every location is added to
			// validation_locations. Entries are joined with no separator.
			for (int i = 1; i <= locations.dcount(1); i++)
			{
				validation_locations = validation_locations + locations.get(i).toString();
			}
		}
		catch (SessionException ex)
		{
			EclipseOptionPane.showErrorMessage("ClassNotFoundError", this, "Error calling PROD.LOCS.BY.BRANCH " + ex.getMessage());
		}

		location_input.setValidation(new DataValidation(validation_locations));

		// The location field is enabled whenever the branch has any locations.
		if (!locations.equals(""))
		{
			location_input.setEnabled(true);
		}
		else if (branch_input.equals(""))
		{
			location_input.setEnabled(false);
		}
	}

	/* This method takes the item value form PROD.LOCS and puts it into a variable to be displayed along with
	 * validation of rather it has any value or not.
	 *
	 */
	private void setItemCount()
	{
		items = new EDynArray();
		items_array = new EDynArray();
		// The count is the number of values in attribute 1 of the branch~location record. For
		// example, 3 values show "3", and an empty record shows "0".
		items_array = Tools.readRecord("PROD.LOCS", branch_input.getID() + "~" + location_input.getID());
		if (items_array.equals(""))
		{
			items.set(1, "0");
		}
		else
		{
			items.set(1, Integer.valueOf(items_array.dcount(1)).toString());
		}
		String randomString = items.get(1).toString();
		item_field.setValue(randomString);
		products_button.setEnabled(true);
		// Delete is offered only outside view-only mode; Refresh Products takes focus.
		if (!viewOnly) delete_button.setEnabled(true);
		products_button.requestFocus();

	}

	/*	This method reads the locations of the selected branch and populates the location validation*/
	private void setLocations()
	{
		EclipseSubroutine update_subr = new EclipseSubroutine("PROD.LOCS.BY.BRANCH", 2);
		update_subr.setArg(0, branch_input.getID());
		try
		{
			validation_locations = "";
			update_subr.call();
			locations = new EDynArray(update_subr.getArg(1));
			for (int i = 1; i <= locations.dcount(1); i++)
			{
				validation_locations = validation_locations + locations.get(i).toString();
			}
		}
		catch (SessionException e)
		{
			EclipseOptionPane.showErrorMessage("ClassNotFoundError", this, " is not a valid class name.");
		}

		location_input.setValidation(new DataValidation(validation_locations));
		// Clears the location and item count so values from the previous branch do not remain.
		location_input.setValue("");
		item_field.setValue("");

		if (!locations.equals(""))
		{
			location_input.setEnabled(true);
		}
		else if (branch_input.equals(""))
		{
			location_input.setEnabled(false);
		}
		location_input.requestFocus();

		// New is enabled only outside view-only mode.
		if (!viewOnly) new_button.setEnabled(true);

	}

	private void disableButtons()
	{
		delete_button.setEnabled(false);
		new_button.setEnabled(false);
		products_button.setEnabled(false);
		product_location_maintenance.setEnabled(false);
	}

	private EclipseStatusBar createStatusBar()
	{
		// A red "View Only" label marks the read-only mode.
		JLabel label = new JLabel(viewOnly ? "View Only" : "");
		label.setForeground(Color.RED);

		EclipseStatusBar bar = new EclipseStatusBar();
		// The label takes 80% of the bar width and the table's line info takes 20%.
		bar.add(label, .80);
		bar.add(datatable.getLineInfoComponent(), 3, .20);
		return (bar);
	}

	/**
	 * This method will verify that the location being created does not contain any restricted
	 * characters
	 *
	 * @param location
	 * @return true if an invalid characters is found
	 */
	private boolean checkForInvalidCharacters(String location)
	{
		// Rejects any of the seven characters listed; the characters found are shown in the error
		// and the caller prompts again.
		String invalidChars = Tools.checkForInvalidCharacters(location, "@#^&*~|");
		if (!"".equals(invalidChars))
		{
			EclipseOptionPane.showErrorMessage("invalidLocation", this, "Cannot use the following characters in product locations:\u00fe" + Tools.raise(invalidChars) + "\u00fePlease select different characters.");
			return true;
		}
		return false;
	}
}
