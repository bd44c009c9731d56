package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.LocationValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.maintenance.product.DetailProductSerialQueue;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Allows users to view and modify warehouse location information.
 * <p>
 * In most cases, the default values for branch and location will be passed in when the window opens.
 * When the fields are passed in, the user can still change the values. If any of the values are passed in as "",
 * a default field will be empty. Then the user must enter the branch and location.
 * <p>
 * The header shows the following fields for the location.
 * <ul>
 * <li>Zone
 * <li>Pick Group
 * <li>Exclude Pick Queue
 * <li>Print Yard Ticket
 * <li>Sort Prefix
 * <li>Required Quantity
 * <li>Printer
 * <li>Sort Order
 * </ul>
*/
public class WarehouseLocationMaint extends ContentPane
							  implements ListSelectionListener, TableRowListener {

	/*
	 * Static and protected variables for normal user inputs and variables
	 */
	protected EclipseTable datatable; // Data table for product location info
	protected DefaultViewManager viewManager;
	protected EMenu[] menu;
	protected EclipseTableColumn[] tablecolumns;
	protected String defaultBranch = ""; // Default branch to display
	protected String defaultLocation = ""; // Default location to display
	protected String spacer = "          "; //spacer for the padding of the colon of each label
	protected String autoAdjust;
	protected boolean viewOnly; // Flag for whether view is read only or not
	protected boolean dataChanged; // Set to true when the table data has changed
	protected boolean locDBLicense = false; // Is location detail available
	protected boolean locDBEnabled = false;	// Is location detail active
	protected MenuTableDialog selectLine;

	protected BranchInputField branchInput; // The input field for entering the branch number
	protected InputField locationInput; // The input field for entering the location

	/*
	 * These are the arrays for all of the variables that the program accesses.
	 */
	protected EDynArray prddData;
	protected EDynArray saveData;
	protected EDynArray tableData;
	protected EDynArray savedRaisedData;
	protected EDynArray prddRaisedData;
	protected EDynArray prodLocsData;

	protected JPanel labelpanel;
	protected JPanel zonepanel;
	protected JPanel pickGrppanel;
	protected JPanel reqQtypanel;
	protected JPanel yrdTktpanel;
	protected JPanel tablepanel;

	protected JLabel zoneLabel; // Label holding the actual Zone
	protected JLabel excludePickQueLabel; // Label holding the pick queue information
	protected JLabel pickGroupLabel; // Label holding the Pick Group
	protected JLabel printer; //Label to hold the actual printer
	protected JLabel sortPrefixLabel; // Holds the variable for the sort prefix
	protected JLabel reqQtyLabel; // Label displaying the Required Quantity
	protected JLabel sortOrderLabel; // Label holding the actual Sort Order
	protected JLabel yrdTktLabel; // Label holding the Yard Ticket

	protected int tableCount;

	protected Object[] keys = new Object[1];
	protected Object[] values = new Object [1];

	protected TableSortDescriptor tableSort;

	protected int prdLDMxQty; // The value of the Product Location Detail Max Quantity

	//Fields to help with the warehouse location maintenance table
	private static final int DESC_COL = 0;
	private static final int TYPE_COL = 1;
	private static final int STATUS_COL = 2;
	private static final int ON_HAND_COL = 3;
	private static final int UM_COL = 4;
	private static final int LOT_SER_COL = 5;
	private static final int TAG_COL = 6;
	private static final int LAST_COUNT_COL = 7;
	private static final int RECV_DATE_COL = 8;
	private static final int EXP_DATE_COL = 9;
	private static final int HOME_LOC_COL = 10;
	private static final int PRE_QTY_COL = 11;
	private static final int PICK_STATUS_COL = 12;
	private static final int MIN_QTY_COL = 13;
	private static final int MAX_QTY_COL = 14;
	private static final int TOTE_COL = 15;
	private static final int REV_TYPE_COL = 18;
	private static final int OLD_TYPE_COL = 19;

	private static final Logger LOGGER = Logger.getLogger(WarehouseLocationMaint.class);

	public WarehouseLocationMaint() {
		this(false, "", "");
	}

	/**
	 * @param viewOnly Whether the window is to be considered viewOnly or not.
	 * @param dflt_branch The default branch to set on branchInput
	 */
	public WarehouseLocationMaint(final boolean viewOnly, final String dflt_branch) {

		this(viewOnly, dflt_branch, "");
	}

	/**
	 * Allows callers of this constructor with a default branch and location to pass in a boolean for the editability of the window.
	 * This is generally used when another window wants to just view location info, and not allow changes in this window.
	 * @param viewOnly Use in place of the boolean in the default constructor from this class.
	 * @param strDfltBranch The default branch to set on branchInput
	 * @param strDfltLocation The default location for the location input
	 */
	public WarehouseLocationMaint(final boolean viewOnly, final String strDfltBranch,
		 final String strDfltLocation) {
		
		defaultBranch = strDfltBranch;
		defaultLocation = strDfltLocation;

		this.viewOnly = viewOnly;
		selectLine = null;
		autoAdjust = null;
		dataChanged = false;
	}

	@Override
	public String getReturnValue() {
		return "";
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Creates external menus
	 */
	@Override
	public Component[] getExternalMenus() {

		if (menu == null) {
			createMenus();
		}
		return menu;
	}

	/**
	 * Populates the menu list.
	 */
	public void createMenus() {

		menu = new EMenu[3];

		menu[0] = new EMenu("File", 'F'); //The 'file' menu
		menu[0].addItem("Save", 'S', 0, this);
		menu[0].addExitItem(this);

		menu[1] = new EMenu("Inquiry", 'Q'); //The " Inquiry" menu
		menu[1].addItem("Inventory Inquiry", 'I', 0, this);
		menu[1].addSeparator();
		menu[1].addItem("Future Ledger", 'F', 0, this);
		menu[1].addItem("History Ledger", 'H', 0, this);
		menu[1].addSeparator();
		menu[1].addItem("View Tag", 'T', 0, this);
		menu[1].addItem("Serial #", 'S', 0, this);
		menu[1].addItem("Vehicle", 'E', 0, this);
		menu[1].addSeparator();
		menu[1].addItem("Product Location Maintenance", 'L', 0, this);

		if (locDBEnabled) {
			menu[1].addItem("Location Detail", 'D', 0, this);
		}

		// viewManager must already exist, so this has to run after createTablePanel.
		menu[2] = (EMenu)viewManager.getViewMenu("Change View");
		menu[2].setMnemonic('C');

	}

	/**
	 * The menu items enable and disable depending on the datachanged field.  dataChanged is set to true when a change is made to the screen.
	 * @param enabled What to set all of the menus.  The save option is also dependent on user's viewOnly status.
	 */
	protected void setMenusEnabled(final boolean enabled) {

		for (int i = 0; i < menu.length; i++) {

			for (int j = 0; j < menu[i].getItemCount(); j++) {

				final EMenuItem m = (EMenuItem)menu[i].getItem(j);

				if (m != null) {
					m.setEnabled(enabled);
				}
			}
		}

		// Index 1 of the File menu is the exit item added by addExitItem, so Exit stays usable
		// whatever enabled is.
		final EMenuItem exit_item = (EMenuItem)menu[0].getItem(1);
		exit_item.setEnabled(true);

		//The save menu should be disabled if in view only mode
		final EMenuItem save_item = (EMenuItem)menu[0].getItem(0);
		if (viewOnly) {
			save_item.setEnabled(false);
		}

		// Save should only be enabled if data has really changed.
		if (!dataChanged) {

			save_item.setEnabled(false);
		}
	}

	@Override
	public void frameOpened(final EclipseFrameEvent ev) {

		dataChanged = false;
		setMenusEnabled(false);

		// Put the cursor in the branch input box
		branchInput.requestFocus();

		// Data loads on open only when both the branch and the location were passed in; otherwise
		// the user has to fill them in.
		if (!defaultBranch.equals("") && !defaultLocation.equals("")) {

			loadData();
		}
	}

	/**
	 * This handles performing the specific actions based on which menu item was selected.
	 */
	@Override
    public void actionPerformed(final ActionEvent ev) {

		final String cmd = ev.getActionCommand();

		//get selected row
		final int row = datatable.getSelectedRow();

		if (cmd.equals("Exit")) { // Close window
			closeWindow();

		} else if (cmd.equals("Save")) {

			// A failed save keeps dataChanged set, so closing still asks to save.
			if (saveData()) {
				dataChanged = false;
			}

		} else if (cmd.equals("Future Ledger")) { //Show future ledger for selected row

			// Column 17 holds the part number. It is not part of any view but is still read by
			// absolute index.
			final ProductFutureLedger fl = new ProductFutureLedger(datatable.getValueAtAbsolute(row, 17).toString(), defaultBranch);

			EclipseWindowController.createWindow(this, fl);

		} else if (cmd.equals("History Ledger")) { //Show history ledger for selected row

			final InventoryHistoryLedger ihl = new InventoryHistoryLedger(datatable.getValueAtAbsolute(row, 17).toString(), "", defaultBranch);

			EclipseWindowController.createWindow(this, ihl);

		} else if (cmd.equals("Inventory Inquiry")) { //Show inventory inquiry for selected row

			final InventoryInquiry inq = new InventoryInquiry(datatable.getValueAtAbsolute(row, 17).toString(), defaultBranch);

			EclipseWindowController.createWindow(this, inq);

    	} else if (cmd.equals("Location Detail")) { //Show location detail for the location

    		//Build up the array passed to the location detail window:
    		//  field 1: branch
    		//  field 3: "1"
    		//  field 4: location
    		//  field 5: prod loc's field 2
    		//  field 7: "1"

    		final EDynArray passer = new EDynArray();

    		passer.set(1, defaultBranch);
    		passer.set(3, "1");
    		passer.set(4, locationInput.getID());
    		passer.set(5, prodLocsData.lower(2));
    		passer.set(7, "1");

    		final AdditionalLocationDetail locDet = new AdditionalLocationDetail(passer);

    		EclipseWindowController.createWindow(this, locDet);

    	} else if (cmd.equals("View Tag")) { //Show selected tag

    		//Get tag id of selected row

    		final String tagId = datatable.getValueAtAbsolute(row, TAG_COL).toString();

    		if (tagId == null || tagId.isEmpty()) {
    			return;
    		}
    		// The first character of the tag is the order mode. Mode "A" opens nothing.
    		final String mode = "" + tagId.charAt(0);

    		if(mode.equals("A")) {
    			return;
    		}

    		// The tag is split on "."; field 1 is the order ID and field 2 is the generation
    		// number, which defaults to 1 when it is absent.
    		final String gen = field(tagId, ".", 2);

    		if(gen != null && !gen.isEmpty()) {

    			final OrderEntry oe = new OrderEntry(mode, field(tagId, ".", 1), true, Integer.parseInt(gen));

    		    EclipseWindowController.createWindow(this, oe);

    		} else {

    			final OrderEntry oe = new OrderEntry(mode, field(tagId, ".", 1), true, 1);

    			EclipseWindowController.createWindow(this, oe);

    		}
    	} else if (cmd.equals("Serial #")) {

    		//Show serial numbers for selected product and this type ~ location

    		String typeLoc = datatable.getValueAtAbsolute(row, TYPE_COL).toString() + "~" + defaultLocation;

    		final DetailProductSerialQueue dpsq = new DetailProductSerialQueue(datatable.getValueAtAbsolute(row, 17).toString(), defaultBranch, typeLoc, false);

			EclipseWindowController.createWindow(this, dpsq);

    	} else if (cmd.equals("Product Location Maintenance")) {

    		final Product prod = new Product(datatable.getValueAtAbsolute(row, 17).toString());

    		final ProductLocationMaintenance plm = new ProductLocationMaintenance(prod, defaultBranch); //Create a product and pass to ProductLocationMaint

    		EclipseWindowController.createWindow(this, plm);

    	} else if (cmd.equals("Vehicle")) {

			final InputField inpVehicle = new InputField("Vehicle ID", new Validation("S:VERF.EQUIP.ID,BR" + defaultBranch, ""), -1, true);
			final String oldEquipmentID = prodLocsData.get(34).toString();

			inpVehicle.setValue(oldEquipmentID);

			final EDynArray opt = EclipseOptionPane.showInputDialog("editVehicle", this, "Enter Vehicle ID", inpVehicle);

			// This reads field 1, value 1, subvalue 1 of the dialog result.
			final String equipmentID = opt.toString(1,1,1);

			/* If equipment ID has changed, update PROD.LOCS */
			if (!equipmentID.equals(oldEquipmentID)) {
				// A copy of the record is taken before field 34 is changed, so the subroutine
				// receives both the old and the new record.
				final EDynArray oldRec = new EDynArray(prodLocsData.toString());
				prodLocsData.set(34, equipmentID);

				// The argument array has 8 slots; slots 3 and 5 are not set here.
				final EclipseSubroutine sub = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
	    		sub.setArg(0, defaultBranch + "~" + defaultLocation);
	    		sub.setArg(1, prodLocsData);
	    		sub.setArg(2, oldRec);
	    		sub.setArg(4, false);
	    		sub.setArg(6, "PROD.LOCS");
	    		sub.setArg(7, true);

        		try {
					// A failure is only logged. prodLocsData already holds the new ID, so it no
					// longer matches the stored record.
					sub.call();
				} catch (final Exception ex) {
					LOGGER.error("Failed to complete call to subroutine JAVA.UPDATE.RECORD.", ex);
				}
			}

		}
	}

	private JPanel createTopPanel() {

		// The top panel contains the location info
		final Insets inset = new Insets(6,0,0,0);
		final GridBagConstraints gc = Tools.createConstraints();


		branchInput = new BranchInputField("branchInput", 15, false); //Create the inputfield for branch
		branchInput.setPreferredWidth(15);
		branchInput.setAsInitialIDField(true);
		branchInput.addInputChangeListener(this);

		if (!defaultBranch.equals("")) {

			branchInput.setValue(defaultBranch); //If a default branch is passed in, display it
		}

		branchInput.setEditable(!viewOnly);

		locationInput = new InputField("locationInput", new LocationValidation(), 12, true); //The input field for location
		locationInput.setPreferredWidth(12);
		locationInput.addInputChangeListener(this);
		locationInput.setVerifyOnDuplicates(true);

		if (!defaultLocation.equals("")) {

			locationInput.setValue(defaultLocation); //Set the default location, if present
		}

		locationInput.setEditable(!viewOnly); //Allow updates, unless the viewOnly field is set to true

		//Initialize zone label
		zoneLabel = new JLabel("");
		zoneLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		//Initialize pickGroup label
		pickGroupLabel = new JLabel("");
		pickGroupLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		//Initialize sort Prefix Label
		sortPrefixLabel = new JLabel("");
		sortPrefixLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		//Initialize required Quantity
		reqQtyLabel = new JLabel("");
		reqQtyLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		//Initialize yard tickets
		yrdTktLabel = new JLabel("");
		yrdTktLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		//Initialize sort order
		sortOrderLabel = new JLabel("");
		sortOrderLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		//Initialize exclude pick Que
		excludePickQueLabel = new JLabel("");
		excludePickQueLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		//Printer label
		printer = new JLabel("");
		printer.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		//Drawing zone vs printer panel.
		zonepanel = new JPanel(new GridBagLayout());
		gc.gridx = 0;
		gc.gridy = 0; //first row first column
		gc.weightx = 0.00f;
		zonepanel.add(new JLabel("Zone:"), gc);
		gc.gridx++;
		gc.weightx = 1.00f;
		zonepanel.add(zoneLabel, gc);
		gc.gridx++;
		gc.weightx = 2.00f;
		zonepanel.add(new JLabel("Required Quantity:"), gc);
		gc.gridx++;
		gc.weightx = 3.00f;
		zonepanel.add(reqQtyLabel, gc);
		gc.gridx++;
		gc.weightx = 4.00f;
		zonepanel.add(new JLabel("Sort Prefix:"), gc);
		gc.gridx++;
		gc.weightx = 5.00f;
		zonepanel.add(sortPrefixLabel, gc);
		gc.gridx = 0;
		gc.gridy++; //second row first column
		gc.weightx = 0.00f;
		zonepanel.add(new JLabel("Pick Group:"), gc);
		gc.gridx++;
		gc.weightx = 1.00f;
		zonepanel.add(pickGroupLabel, gc);
		gc.gridx++;
		gc.weightx = 2.00f;
		zonepanel.add(new JLabel("Print Yard Ticket:"), gc);
		gc.gridx++;
		gc.weightx = 3.00f;
		zonepanel.add(yrdTktLabel, gc);
		gc.gridx++;
		gc.weightx = 4.00f;
		zonepanel.add(new JLabel("Sort Order:"), gc);
		gc.gridx++;
		gc.weightx = 5.00f;
		zonepanel.add(sortOrderLabel, gc);
		gc.gridx = 0;
		gc.gridy++; //third row first column
		gc.weightx = 0.00f;
		zonepanel.add(new JLabel("Exclude Pick Queue:"), gc);
		gc.gridx++;
		gc.weightx = 1.00f;
		zonepanel.add(excludePickQueLabel, gc);
		gc.gridx++;
		gc.weightx = 2.00f;
		zonepanel.add(printer, gc);
		gc.gridx = 0;
		gc.gridy++; //back in first column, between rows
		gc.weightx = 0.00f;



		pickGrppanel = new JPanel(new BorderLayout());
		final JPanel p = new JPanel(new GridBagLayout());
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.00f;
		// These insets remain on gc for the rest of this panel's rows.
		gc.insets = inset; //need to pass the inset to first row to maintain the screen location alignment.
		p.add(new JLabel("Branch"), gc);
		gc.gridx++;
		gc.weightx = 1.00f;
		p.add(branchInput, gc);
		gc.gridx++;
		gc.weightx = 0.00f;
		p.add(new JLabel("Location"), gc);
		gc.gridx++;
		gc.weightx = 1.00f;
		p.add(locationInput, gc);
		gc.gridx = 0;
		gc.weightx = 0.00f;
		gc.gridy++;

		//Creation of input panel
		final InputPanel panel = new InputPanel();

		panel.add(p);
		panel.add(new JSeparator());
		panel.add(zonepanel);

		return panel;//Return input panel


	}

	private JPanel createTablePanel() { //The table panel - shows the data and other optional info

		/*
		 * view manager
		 */

		final TableView[] views = createTableViews();
		viewManager = new DefaultViewManager(createTableColumns(), views, this);
		datatable = new EclipseTable(viewManager, false, false, false, false); //Constructor for EclipseTable - sorts, etc

		datatable.setEnterToTabMap();
		datatable.addTableInputChangeListener(this);
		datatable.addTableRowListener(this);

		datatable.setHelpID("locationTable");

		final ListSelectionModel lsm = datatable.getSelectionModel();
		lsm.addListSelectionListener(this);

		tablepanel = new JPanel(new BorderLayout());
		tablepanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);

		return tablepanel;
	}

	protected EclipseStatusBar createStatusBar() {


		final EclipseStatusBar statusBar = new EclipseStatusBar();

		final JLabel statusLabel = new JLabel("");
		statusBar.add("", statusLabel, 20, 1.0);

		statusBar.add("", getViewOnlyLabel(), .2);
		statusBar.add("", datatable.getLineInfoComponent(), .2);

		return statusBar;
	}

	/**
	 * Creates the table views
	 * @return TableView[] the list of table views of this table
	 */
	protected TableView[] createTableViews() {

		final TableView[] views = new TableView[9];
		views[0] = new TableView("Tag ID/Last Count", new int[] {DESC_COL, TYPE_COL, STATUS_COL, ON_HAND_COL, UM_COL, LOT_SER_COL,
			    					TAG_COL, LAST_COUNT_COL});
		views[1] = new TableView("Last Count/Receive Date", new int[] {DESC_COL, TYPE_COL, STATUS_COL, ON_HAND_COL, UM_COL,
			 						LOT_SER_COL, LAST_COUNT_COL, RECV_DATE_COL});
		views[2] = new TableView("Last Count/Expire Date", new int[] {DESC_COL, TYPE_COL, STATUS_COL, ON_HAND_COL, UM_COL,
									LOT_SER_COL, LAST_COUNT_COL, EXP_DATE_COL});
		views[3] = new TableView("Last Count/Home Location", new int[] {DESC_COL, TYPE_COL, STATUS_COL, ON_HAND_COL, UM_COL,
									LOT_SER_COL, LAST_COUNT_COL, HOME_LOC_COL});
		views[4] = new TableView("last Count/Pre-Package Quantities", new int[] {DESC_COL, TYPE_COL, STATUS_COL, ON_HAND_COL, UM_COL,
									LOT_SER_COL, LAST_COUNT_COL, PRE_QTY_COL});
		views[5] = new TableView("Last Count/Pick Status", new int[] {DESC_COL, TYPE_COL, STATUS_COL, ON_HAND_COL, UM_COL,
									LOT_SER_COL, LAST_COUNT_COL, PICK_STATUS_COL});
		views[6] = new TableView("Replenish Min/Max", new int[] {DESC_COL, TYPE_COL, STATUS_COL, ON_HAND_COL, UM_COL,
									LOT_SER_COL, MIN_QTY_COL, MAX_QTY_COL});
		views[7] = new TableView("Tote/Picker", new int[] {DESC_COL, TYPE_COL, STATUS_COL, ON_HAND_COL, UM_COL,
									LOT_SER_COL, TOTE_COL});
		views[8] = new TableView("Last Count/Review Type/Original Type", new int[] {DESC_COL, TYPE_COL, STATUS_COL, ON_HAND_COL, UM_COL,
									LOT_SER_COL, LAST_COUNT_COL, REV_TYPE_COL, OLD_TYPE_COL});
		return views;
	}

    /**
     * This is the method that is called to create the columns for the above defined views
     * @return EclipseTableColumn[] A list of columns found in this table view
     */
    protected EclipseTableColumn[] createTableColumns() {

    	boolean editAllowed = true;

    	final EDynArray locTypes = Tools.getProdLocTypes(1, 0);

    	final String valid_ltypes = locTypes.toString(2);
    	final String valid_ltypes_ids = locTypes.toString(1);
    	final String valid_stats = "Primary\u00fdSecondary\u00fdFloating\u00fdRemnant";
    	final String valid_stats_ids = "P\u00fdS\u00fdF\u00fdR";



    	// Slots 16 and 17 are filled without constants. Column 17, the part number, is read by
    	// absolute index throughout the class.
    	tablecolumns = new EclipseTableColumn[20]; //construct the new array with 20 blank columns to hold these values

	   tablecolumns[DESC_COL] = TableColumnFactory.createReadOnlyColumn("Product Description", true, 15); //The description. This one is showing all the time.
	   tablecolumns[TYPE_COL] = TableColumnFactory.createInputTableColumn("Type",
		       new DataValidation(new EDynArray(valid_ltypes_ids), new EDynArray(valid_ltypes)), 2, false, false, 3); //the type column
	   tablecolumns[STATUS_COL] = TableColumnFactory.createInputTableColumn("Location Status",
		       new DataValidation(new EDynArray(valid_stats_ids), new EDynArray(valid_stats)), 1, true, false, true, 3); // The location status
	   tablecolumns[ON_HAND_COL] = TableColumnFactory.createReadOnlyColumn("On-Hand", false, 8); // The on-hand quantity
	   tablecolumns[UM_COL] = TableColumnFactory.createReadOnlyColumn("UM", false, 2); // UM Value - Units, etc
	   tablecolumns[LOT_SER_COL] = TableColumnFactory.createReadOnlyColumn("Lot/Serial #", false, 10); // The Lot/Serial Number
	   tablecolumns[TAG_COL] = TableColumnFactory.createReadOnlyColumn("Tag ID", false); // The Tag ID Info
	   tablecolumns[LAST_COUNT_COL] = TableColumnFactory.createDateColumn("Last Count", true, 10); // The last count date
	   tablecolumns[RECV_DATE_COL] = TableColumnFactory.createDateColumn("Receive Date", editAllowed, 8);
	   tablecolumns[EXP_DATE_COL] = TableColumnFactory.createDateColumn("Expiration Date", true, 10);
	   tablecolumns[HOME_LOC_COL] = TableColumnFactory.createReadOnlyColumn("Home Loc", false, 15);
	   tablecolumns[PRE_QTY_COL] = TableColumnFactory.createNumberColumn("PrePackage Qty", 0, 0, true, 12);
	   tablecolumns[PICK_STATUS_COL] = TableColumnFactory.createInputTableColumn("Pick Status", new ControlValidation("VALID.LOCN.PICK.STATUSES"), 8, true, false);
	   tablecolumns[MIN_QTY_COL] = TableColumnFactory.createNumberColumn("Min", 0, 0, true, 8);
	   tablecolumns[MAX_QTY_COL] = TableColumnFactory.createNumberColumn("Max", 0, 0, true, 8);
   	   tablecolumns[TOTE_COL] = TableColumnFactory.createReadOnlyColumn("Tote", true, 25);
   	   tablecolumns[16] = TableColumnFactory.createReadOnlyColumn("Rev Type", false, 2);
   	   tablecolumns[17] = TableColumnFactory.createReadOnlyColumn("Part Number", false, 2);
	   tablecolumns[REV_TYPE_COL] = TableColumnFactory.createReadOnlyColumn("Rev Type", false, 5);
   	   tablecolumns[OLD_TYPE_COL] = TableColumnFactory.createReadOnlyColumn("0ld", false, 5);
       return tablecolumns;

	}

    @Override
	public void initContent() {

		try {
			setLayout(new BorderLayout(5, 5));
			add(createTopPanel(), BorderLayout.NORTH);
			add(createTablePanel(), BorderLayout.CENTER);
			add(createStatusBar(), BorderLayout.SOUTH);

			//increase preferred size of table
			Dimension d = tablepanel.getPreferredSize();
			tablepanel.setPreferredSize(new Dimension(d.width + 100, d.height + 100));
			pack();
			setTitle("Warehouse Location Maintenance");

			final String savedView = getScreenSetting("java_view");

			// The saved view index comes from setScreenSetting in windowCloseAllowed.
			final int currView = Tools.uniInt(savedView);

			viewManager.setView(currView);

		} catch (final Exception ex) {
			LOGGER.error("initContent: ", ex);
		}
	}

	/**
	 * Responds whenever the input field value changed.
	 * Used when either the branch or location is changed.
	 */
	@Override
	public void inputValueChanged(final InputChangeEvent ev) {

		// When there are unsaved changes and the user chooses not to leave, the field is reverted
		// to its old ID and display text, so the loaded data and the inputs stay in step.
		if (!windowCloseAllowed()) {
			((InputField)ev.getSource()).setID(ev.getOldID());
			((InputField)ev.getSource()).setDisplayString(ev.getOldDisplayString());
		} else if (ev.getSource().equals(branchInput)) {
			defaultBranch = ev.getNewID();

			// A branch change reloads only if a location exists. Without one, the load waits for
			// the location to be entered.
			if (!defaultLocation.equals("")) {
				loadData();

				if (defaultLocation.equals("")) {
					locationInput.setValue("");
					locationInput.requestFocus();
				}
			}

		} else if (ev.getSource().equals(locationInput)) { // Input values changed in Location Box

			// Location codes are forced to upper case before the ID is read.
			locationInput.setValue(locationInput.getDisplayString().toUpperCase());

			final String oldLoc = ev.getOldID();
			final String newLoc = Tools.trim(locationInput.getID());

			// A blank location is refused and the previous one is restored.
			if (newLoc.equals("")) {

				locationInput.setValue(oldLoc);
				locationInput.requestFocus();

			} else {

				defaultLocation = newLoc;

				if (!defaultBranch.equals("")) {

					loadData();
					if (defaultLocation.equals("")) {

						locationInput.setValue("");
						locationInput.requestFocus();
					}
				}
			}
		}
	}

    @Override
	public void inputValueChanged(final TableInputChangeEvent e) {

    	final int col = e.getColumn();
    	final int row = e.getRow();
    	final String newId = e.getNewID();
    	final String oldId = e.getOldID();

    	//If they try to enter tag quantity - return error saying they cant do tag stuff here and revert to original value
    	if (col == TYPE_COL && newId.equals("T")) {
    		EclipseOptionPane.showErrorMessage("tagOnlyProcure", this, "Tags can only be created through procurement.", "Error");
    		datatable.setValueAtAbsolute(oldId, row, TYPE_COL, false);
    		return;

    	} else if (col == TYPE_COL && newId.startsWith("C")) { //If they try to enter a consignment quantity - return error saying they cant do consignment stuff here
    		EclipseOptionPane.showErrorMessage("consignmentOnlyOrders", this, "Consignment can only be created through consignment orders.", "Error");
    		datatable.setValueAtAbsolute(oldId, row, TYPE_COL, false);
   			return;

   		} else if (col == TYPE_COL && oldId.startsWith("C") && !newId.startsWith("C")) { //If they try to change a Consignment quantity to something else
   			EclipseOptionPane.showErrorMessage("cannotChangeLocation", this, "Cannot change type on consignment location. Change through an Order or PO.", "Error");
    		datatable.setValueAtAbsolute(oldId, row, TYPE_COL, false);
   			return;

   		} else if (col == TYPE_COL && newId.startsWith("W")) { //If they try to enter a warehouse quantity - return error saying they cant do warehouse stuff here
    		EclipseOptionPane.showErrorMessage("DTSOnlyOrders", this, "Warehouse can only be created through Direct Through Stock orders.", "Error");
    		datatable.setValueAtAbsolute(oldId, row, TYPE_COL, false);
   			return;

   		} else if (col == TYPE_COL && oldId.startsWith("W") && !newId.startsWith("W")) { //If they try to change a Warehouse quantity to something else
   			EclipseOptionPane.showErrorMessage("cannotChangeLocation", this, "Cannot change type on warehouse location. Change through an Order or PO.", "Error");
    		datatable.setValueAtAbsolute(oldId, row, TYPE_COL, false);
   			return;

   		} else if (col == MAX_QTY_COL && !newId.isEmpty()) {

   			/* If user is attempting to set a Max value that is larger than the allowed Product Location Detail Max Quantity,
   			 * restore the old Max value and show an error. */
   			if (locDBEnabled && prdLDMxQty != 0 && prdLDMxQty < Integer.valueOf(newId)) {
       			EclipseOptionPane.showErrorMessage("cannotBeGreaterThanProdLocDetMxQty", this, "The Max cannot be greater than the Product Location Detail Max Quantity.", "Error");
       			datatable.setValueAtAbsolute(oldId, row, col, false);
       			return;
   			}

   			//Get the min, If the max being entered is less than the min - return error saying max cant be less than min and restore max field
   			final String minStr = datatable.getIDValueAtAbsolute(row, MIN_QTY_COL).toString();
			if (minStr.isEmpty()) {
   				//do nothing
			} else if (Tools.uniInt(newId) < Tools.uniInt(minStr)) {
   				EclipseOptionPane.showErrorMessage("invalidMin", this, "Max cannot be less than the min.");
   				datatable.setValueAtAbsolute(oldId, row, MAX_QTY_COL, false);
   				datatable.selectCellAt(row, MAX_QTY_COL);
   				return;
   			}
   		} else if (col == MIN_QTY_COL && !newId.isEmpty()) {

   			/* If user is attempting to set a Min value that is larger than the allowed Product Location Detail Max Quantity,
   			 * restore the old Min value and show an error. */
   			if (locDBEnabled && prdLDMxQty != 0 && prdLDMxQty < Integer.valueOf(newId)) {
       			EclipseOptionPane.showErrorMessage("cannotBeGreaterThanProdLocDetMxQty", this, "The Min cannot be greater than the Product Location Detail Max Quantity.", "Error");
       			datatable.setValueAtAbsolute(oldId, row, col, false);
       			return;
   			}

   			//Get the max, If the min being entered is greater than the max - return error saying min cant be greater than max and restore min field
   			final String maxStr = datatable.getIDValueAtAbsolute(row, MAX_QTY_COL).toString();
			if (maxStr.isEmpty()) {
				//do nothing
			} else if (Tools.uniInt(newId) > Tools.uniInt(maxStr)) {
   				EclipseOptionPane.showErrorMessage("invalidMin", this, "Min cannot be greater than the max.");
   				datatable.setValueAtAbsolute(oldId, row, MIN_QTY_COL, false);
   				datatable.selectCellAt(row, MIN_QTY_COL);
   				return;
   			}
   		}

    	// Indicate that the table contents have changed.
    	dataChanged = true;

    	//Set the file menus in order to make the save menu available
    	setMenusEnabled(true);

    }

	/**
	 * Will pull the data and populate all of the appropriate arrays depending on passed in info
    */
	protected void loadData() {

		String zone = "";
		String grp = "";
		String req = "";
		String yrd = "";
		String excl = "";
		String pref = "";
		String ord = "";
		String ptr = "";

		try {

			final EclipseSubroutine sbrGetloc = new EclipseSubroutine("WHSE.LOC.MAINT.GET.LOC", 10);
			final EclipseSubroutine sbrGethead = new EclipseSubroutine("WHSE.LOC.MAINT.GET.HEADER", 12);
			dataChanged = false;

			//**********DATA FOR use in displaying the table
			sbrGetloc.setArg(0, defaultBranch);
			sbrGetloc.setArg(1, defaultLocation);
			sbrGetloc.setArg(2, 1);

			sbrGetloc.call();

			final String validLoc = sbrGetloc.getArg(9);

			if (validLoc.equals("0")) {

				// A return value of 1 is treated as "No". The table is cleared and locked, and
				// defaultLocation is emptied. Callers test for that empty value to clear and
				// refocus the location box.
				final int ret_val = EclipseOptionPane.showConfirmDialog("invalidLocation", this,  "This location is invalid based on zones defined in Zone Maintenance\nContinue?", "Warning", EclipseOptionPane.YES_NO_OPTION);

				if (ret_val == EclipseOptionPane.NO_OPTION) { //They said no - so stop loading zone stuff
					defaultLocation = "";
					datatable.setData(new EDynArray(), true, "", ""); //set the data to an empty array
					datatable.setEditable(false); //make the table as not editable until they select a branch

					return;
				}
			}

			tableData = new EDynArray(sbrGetloc.getArg(3));
			EDynArray inprocData = new EDynArray(sbrGetloc.getArg(5));
			prodLocsData = new EDynArray(sbrGetloc.getArg(6));
			// A zero here means no detail maximum applies; inputValueChanged skips the check when
			// prdLDMxQty is 0.
			prdLDMxQty = Tools.uniInt(prodLocsData.lower(2).raise(1).get(1, 30)); //set the value of the Product Location Detail Max Quantity
			prddData = new EDynArray(sbrGetloc.getArg(8));

			keys[0] = "inprocess";
			values[0] = inprocData;
			datatable.setData(tableData, true, keys, values);
			tableSort = datatable.getSort();

			// tableCount holds the last row index, so an empty table gives -1 and the check below
			// tests for zero rows.
			tableCount = datatable.getRowCount() - 1;

			//check if we have records - if not inform the user and wipe table/defaultLoc
			if((tableCount + 1) < 1) {

				EclipseOptionPane.showMessageDialog("noProducts", this, "Location " + defaultLocation + " contains no products");

				defaultLocation = "";
				datatable.setData(new EDynArray(), true, "", ""); //set the data to an empty array
				datatable.setEditable(false); //make the table as not editable until they select a branch

				return;
			}

			//**********DATA FOR USE IN DISPLAYING THE LABELS
			sbrGethead.setArg(0, defaultBranch);
			sbrGethead.setArg(1, defaultLocation);
			sbrGethead.setArg(2, sbrGetloc.getArg(6));
			sbrGethead.call();

			zone = sbrGethead.getArg(3);
			grp = sbrGethead.getArg(4);
			req = sbrGethead.getArg(5);
			yrd = sbrGethead.getArg(6);
			excl = sbrGethead.getArg(7);
			ptr = sbrGethead.getArg(8);
			pref = sbrGethead.getArg(9);
			ord = sbrGethead.getArg(10);



			zoneLabel.setText(zone);
			reqQtyLabel.setText(req);
			sortPrefixLabel.setText(pref);
			pickGroupLabel.setText(grp);
			yrdTktLabel.setText(yrd);
			sortOrderLabel.setText(ord);
			excludePickQueLabel.setText(excl);
			printer.setText(ptr);

			//Location detail license (field 1) and enabled (field 2) flags
			final EDynArray addl = new EDynArray(sbrGethead.getArg(11));

			locDBLicense = addl.toString(1).equals("1");
			locDBEnabled = addl.toString(2).equals("1");

			// The menus are rebuilt so that createMenus sees the locDBEnabled value that was just
			// read. That is what adds "Location Detail". The rebuild only happens when the license
			// flag is set.
			if (locDBLicense) {
				createMenus(); //use this to add the location detail menu item
				fireMenuChangeEvent();
			}

			// Enables every menu item, but setMenusEnabled still keeps Save off while dataChanged
			// is false, which it is right after a load.
			setMenusEnabled(true);

		} catch (final Exception ex) {

			LOGGER.error("Error Loading Data: ", ex);

		} finally {
			datatable.requestFocus();
		}
	}

	protected boolean saveData() {


		int pnCount = 0;
		int i = 0;

		final int recordCount = datatable.getRowCount();

		try {

			String firstPn = datatable.getValueAtAbsolute(0, 17).toString();

			// Each product record in prddData is paired with a run of table rows sharing one part
			// number. The row index i is declared outside both loops so the next product resumes
			// at the row where the previous run stopped. This assumes the table rows are grouped
			// by part number in the same order as prddData.
			for(int j = 1; j < prddData.dcount()+1; j++){

				prddRaisedData = new EDynArray(prddData.raise(j, 1)); //This has NOT been altered - original data
				savedRaisedData = new EDynArray(prddData.raise(j, 1)); // This will be altered.

				// The break below leaves i on the first row of the next part number. That row is
				// then counted again as the first row of the next run, against the next product
				// record.
				for(; i < recordCount; i++) { //Go through records in the table

					final String pn = datatable.getValueAtAbsolute(i, 17).toString();

					if(pn != null){

						if(!pn.trim().equals(firstPn.trim())){ //displaytable part number changed - run subroutine and reset variables

							// When the changed part number is on the last row, the previous run is
							// written here and that row is saved against the next product record
							// on the next pass.
							if(i == recordCount - 1 && pnCount > 1){ //the last one in the list
								writeSavedData(firstPn, prddRaisedData, savedRaisedData);

							} else {

								writeSavedData(firstPn, prddRaisedData, savedRaisedData);
							}

							pnCount = 0;
							firstPn = pn;

							break;
						}

						// pnCount is the 1-based position of this row within its part-number run.
						// processSavedData uses it to pick the matching occurrence of the location
						// inside field 8.
						pnCount += 1; //if the part number is the same, increase counter.

						processSavedData(i, pnCount);

						// The final row ends the loop without a part-number change, so the open
						// run must be written here.
						if(i == recordCount-1){

							writeSavedData(firstPn, prddRaisedData, savedRaisedData);
						}
					}
				}
			}

		} catch (final Exception ex) {

			LOGGER.error("Error Saving Data: ", ex);
			return false;
		}

		// Returns false after a logged exception, so windowCloseAllowed keeps the window open.
		return true;
	}

	/*
	 * Save Data
	 * Takes in the display values from the table.
	 */
	protected void processSavedData(final int index, final int pnCount) {

		int location;
		int attr8Count;

		//Initialize arrays/variables
		EDynArray attr8Val = new EDynArray();

		try {

			attr8Val = savedRaisedData.get(8).raise(1);

			final int attr8Len = attr8Val.dcount();

			location = 1;
			attr8Count = 1; //Start at 1, every time the current location is found

			// Finds the pnCount-th entry of field 8 that contains the current location. Example:
			// if entries 2 and 5 contain it and pnCount is 2, location becomes 5. If no entry
			// matches, location stays 1.
			for(int j = 1; j < attr8Len + 1; j++) //For each attribute 8 - look to see if the current location is present in it
			{
				final String attr8Data = savedRaisedData.get(8, j).toString();
				// The location is compared exactly against the second ~ field of the entry.
				final boolean test = Tools.field(attr8Data, '~', 2).equals(defaultLocation);

				if(test) {

					if(pnCount == attr8Count){

						location = j; //Will save in attribute this value - ensuring it is correct by matching up the correct number of the current location
						break;
					}

					attr8Count += 1; //increase the count
				}
			}

			//Update location type
			String sType = datatable.getValueAtAbsolute(index, TYPE_COL).toString(); //get the value at table position

			// Only the first character of the type is stored. An empty cell value would make
			// substring throw here, and the exception is logged.
			sType = sType.substring(0, 1);

    		String prddType = savedRaisedData.get(8, location).toString();

    		// Get Tag ID from prddType

    		final String tag = Tools.field(prddType, '~', 3);

    		// Everything after the first character, prefixed with the new type

    		final String sTemp = prddType.substring(1);

    		// Replaces only the leading type character and keeps the rest of the entry. Example:
    		// type "B" over "S~x~T9" gives "B~x~T9".
    		prddType = sType + sTemp;

    		// Put the tag back in field 3 unless the type is S

    		if (!sType.equalsIgnoreCase("S")) {
    			prddType = Tools.fieldStore(prddType, '~', 3, 1, tag);
    		}

			savedRaisedData.set(8, location, prddType);

			//Update Location Status
			String sStat = datatable.getIDValueAt(index, 2).toString();

			if(sStat.length() > 0) {

				sStat = sStat.substring(0, 1);
			}

			savedRaisedData.set(9, location, sStat);

			//Update last count
			String sLCt = datatable.getValueAtAbsolute(index, LAST_COUNT_COL).toString().trim();

			// The != comparison checks string identity, not contents. An empty value read from the
			// table still passes, so field 12 is set to "".
			if(sLCt != "") {

				// Values are cut to at most 5 characters before being stored.
				if(sLCt.length() > 5) { //retrieved value is longer than expected - truncate it

					sLCt = sLCt.substring(0, 5);
				}

				savedRaisedData.set(12, location, sLCt);
			}

			//Update Receive date
			String sRcvDate = datatable.getValueAtAbsolute(index, RECV_DATE_COL).toString().trim();

			if(sRcvDate != "") {

				if(sRcvDate.length() > 5) { //retrieved value is longer than expected - truncate it

					sRcvDate = sRcvDate.substring(0, 5);
				}

				savedRaisedData.set(19, location, sRcvDate);
			}

			//Update Expire date
			String sExpDate = datatable.getValueAtAbsolute(index, EXP_DATE_COL).toString().trim();

			if(sExpDate != "") {

				if(sExpDate.length() > 5) { //retrieved value is longer than expected - truncate it

					sExpDate = sExpDate.substring(0, 5);
				}

				savedRaisedData.set(18, location, sExpDate);
			}

			//Update pre pack quantity
			final String sPPQ = datatable.getValueAtAbsolute(index, PRE_QTY_COL).toString();
			String sPPQNumeric = "";

			// Keeps digits only. Example: "1,200" is stored as "1200"; a minus sign or decimal
			// point is dropped, so "-3.5" becomes "35".
			if(sPPQ.length() > 0) {
				for(int i = 0; i < sPPQ.length(); i++ ) {
					final char c = sPPQ.charAt(i);
					if( c >= '0' && c <= '9' ) {
						sPPQNumeric += c;
					}
				}
			}

			savedRaisedData.set(16, location, sPPQNumeric);

			//Update pick status
			String sPStat = datatable.getValueAtAbsolute(index, PICK_STATUS_COL).toString();

			if(sPStat.length() > 0) {

				sPStat = sPStat.substring(0, 1);
			}

			savedRaisedData.set(14, location, sPStat);

			//Update min quantity
			final String sMin = datatable.getValueAtAbsolute(index, MIN_QTY_COL).toString();
			String sMinNumeric = "";

			if(sMin.length() > 0) {

				for(int i = 0; i < sMin.length(); i++ ) {
					final char c = sMin.charAt(i);
					if( c >= '0' && c <= '9' ) {
						sMinNumeric += c;
					}
				}
			}

			savedRaisedData.set(10, location, sMinNumeric);

			//Update max quantity
			final String sMax = datatable.getValueAtAbsolute(index, MAX_QTY_COL).toString();
			String sMaxNumeric = "";

			if(sMax.length() > 0) {

				for(int i = 0; i < sMax.length(); i++ ) {
					final char c = sMax.charAt(i);
					if( c >= '0' && c <= '9' ) {
						sMaxNumeric += c;
					}
				}
			}

			savedRaisedData.set(11, location, sMaxNumeric);

		} catch (final Exception ex) {

			LOGGER.error("Error Processing Data for Save: ", ex);
		}
	}

	/**
	 * @param pn ProductID
	 * @param oldData data before the changes
	 * @param newData data after the changes
	 */
	protected void writeSavedData(final String pn, final EDynArray oldData, final EDynArray newData) {

		// Do update of prddat file when save completed

		try {

			final EclipseSubroutine sbrSave = new EclipseSubroutine("PRD.LOCATION.UPD", 9);
			sbrSave.setArg(0, pn);
			sbrSave.setArg(1, defaultBranch);
			sbrSave.setArg(2, oldData);
			sbrSave.setArg(3, newData);
			sbrSave.call();

			final String errMsg = sbrSave.getArg(4);

			// Show errors from Save

			if (errMsg.length() != 0) {

				EclipseOptionPane.showErrorMessage("errorOnSave", this,  "\n Error saving data.  " + errMsg, "Record is locked by another user");

			}

		} catch (final Exception ex) {

			LOGGER.error("Error Writing Saved Data: ", ex);
		}

	}

	/**
	 * This method is automatically called whenever a window is close or is being re-displayed.
	 * This prevents the window from closing prior to saving.
	 */
    @Override
	public boolean windowCloseAllowed() {

    	boolean close_ok = true;

		if (dataChanged) { //datachanged is set to true

			final int retVal = EclipseOptionPane.showSaveDialog("SaveDialog", this);

			// A return value of 6 means save and close, 1 means discard, and 0 means keep editing.
			// For any other value, close_ok stays true.
			if (retVal == EclipseOptionPane.YES_OPTION) { //The user selected to save the changes and then exit the window

				if (saveData()) { //Save data successful - can close it
					close_ok = true;
				} else { //Save data returned false - do not close it

					close_ok = false;
				}
			} else if (retVal == EclipseOptionPane.NO_OPTION) { //The user did not want to save changes and exit window

				close_ok = true;
				dataChanged = false;
			} else if (retVal == EclipseOptionPane.CANCEL_OPTION) { //User wants to go back to editing - stop processing

				close_ok = false;
			}
		}

		//Get the current view setting for the screen and save it for next display
		final int currView = viewManager.getView();
		// The current view is saved on every close check, including a cancelled one.
		setScreenSetting("java_view", "" + currView);


		return close_ok;

	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {

        if(e.getValueIsAdjusting()) {
          return ;
        }

        //get row
        final int row = datatable.getSelectedRow();

        if(row < 0) {
        	return;
        }

    	try { //If the selected row is in process, set the table to be non editable.

    		// This per-row flag was attached in loadData under the "inprocess" key.
    		EDynArray u = datatable.getAdditionalData("inprocess", row); //returns the row of in-process data

    		if(u == null) {
    			u = new EDynArray("");
    		}

    		final String inprocess = u.toString();

    		// Editability is switched for the whole table each time the selection changes, so it
    		// always reflects the row that is currently selected.
    		if(inprocess.equals("1")) { //selected row is not editable

    			datatable.setEditable(false);
    			showMessage("In process quantity - no editing allowed.");

    		} else { //Otherwise it is editable.

    			datatable.setEditable(true);
    		}

    	} catch (final Exception ex) {
    		LOGGER.error("Error Processing In-Process Data Row: ", ex);
    	}
	}

	@Override
    public void tableRowChanged(final TableRowEvent evt) {

		dataChanged = true;
		setMenusEnabled(true);

	}

	/**
	 * Will pull out spot in the delimited string to get the information wanted.  This will be used to return the correct segment of the delimited string.
	 * @param src string to parse
	 * @param delim delimiter character
	 * @param occurrence position in delimited string to extract
	 * @return returns the delimited string found at the requested position
	 */
	protected String field(final Object src, final Object delim, int occurrence) {

		// Splits src on the first character of delim and returns the 1-based occurrence;
		// occurrence below 1 is treated as 1. Example: field("S12.3", ".", 1) gives "S12" and
		// field("S12.3", ".", 2) gives "3". Asking past the last field returns "". An empty delim
		// makes charAt(0) throw.
		final int[] positions;
		final String string = src.toString();

		if (string.equals("")) {
			 return "";
		}

		final String delimiter = delim.toString();
		String output = "";
		int count = 0;

		if (occurrence < 1) {
			 occurrence = 1; //Occurrence is out of range so set it to 1
		}

		final char[] characters = string.toCharArray(); //characters in string
		final char temp = delimiter.charAt(0); //Delimiter character

		for (int i = 0; i < characters.length; i++) { //get the number of delimiters in the string

			if (characters[i] == temp) { //match
				count += 1;
			}
		}

		positions = new int[count + 1];

		positions[0] = 0;

		count = 1; //Start at 1

		for (int i = 0; i < characters.length; i++) {

			if (characters[i] == temp) {
				positions[count] = i;
				count += 1;
			}
		}

		// With no delimiter present the whole string is the first field.
		if (positions.length == 1 && occurrence == 1) {
			return string;
		}

		if (positions.length > occurrence) {

			// The first field starts at index 0, not after a delimiter, so no +1 is applied here.
			if (occurrence == 1) {
				output = string.substring(positions[occurrence - 1], positions[occurrence]);

			} else {
				output = string.substring(positions[occurrence - 1] + 1, positions[occurrence]);
			}

		} else if (positions.length == occurrence) {
			output = string.substring(positions[occurrence - 1] + 1);
		}

		return output;
	}

	/**
	   * Returns false for every cell.
	   * @param row the row (first row = 0)
	   * @param col the column (first column = 0)
	   * @return boolean always false
	   */
	public boolean verifyEditability(final int row, final int col) {
	  return false;
	}

	@Override
	public String getTitle() {
		return "Warehouse Location Maintenance";
	}
}
