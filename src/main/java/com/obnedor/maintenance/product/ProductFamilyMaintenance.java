/*
 * Provides a Swing maintenance screen for product families: a header with branch/territory, family
 * ID, description and a WOE check box sits above a four-column product table, with File and
 * Options menus. When the window opens with a family ID, or one is entered, loadData builds a
 * ProductFamily record, fetches product descriptions and units through a host subroutine, fills
 * the screen through display and then applies branch authorization in checkBranch. Header and
 * table edits set changed_flag. saveFamily copies the screen back into the shared prod_fam record
 * and calls its update. New and Copy run their target through verfNewFam, and many paths end in
 * reset. verifyInput lets the user pick among the matches that VERF.FAM.ID returns for a typed
 * product entry.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.ProductFamily;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.ProductFamilyValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Acts as the content pane, table row listener and menu listener at once, so the buttons, menu
 * items, header inputs and table all report to handlers in this class; authorization and edit
 * state live in the fields declared at its end.
 */
public class ProductFamilyMaintenance extends ContentPane implements TableRowListener,
			MenuListener {

	/**
	 * Action commands shared with NewProductFamilyDialog; createNewFamily and the Notes handler
	 * compare dialog results against CANCEL_STR.
	 */
	public static final String OK_STR = "OK";
	public static final String CANCEL_STR = "Cancel";

	/**
	 * Validation attached to the family ID input; the branch handler passes it the current branch
	 * (empty for ALL), and reset clears it again.
	 */
	private ProductFamilyValidation prod_id_validation;
	private InputField fam_id;
	private InputField desc;
	private BranchInputField brtr;
	private EclipseCheckBox woe;
	private EButton new_button;          // create new fam, brtr combo
	/**
	 * Menu twin of new_button, created in getExternalMenus; setNewEnabled toggles both together,
	 * so the menus must exist before a branch change reaches setNewEnabled.
	 */
	private EMenuItem new_menu;
	/**
	 * Holds status_label, which shows "View Only" or "New Item" in red.
	 */
	private EclipseStatusBar status_bar;
	private ELabel status_label;

	// Multi-input column table.
	// Col1: Product,  Col2: Quantity,   Col3: UOM  Col4: Comments.
	private EclipseTable table;

	/**
	 * Record being edited; loadData, createNewFamily and copyFamily replace or change it, and the
	 * Expand, Log, Notes, Copy and Delete commands read it directly, so those commands expect a
	 * family to be loaded.
	 */
	protected ProductFamily prod_fam;
	/**
	 * Parallel lists filled by loadData from PROD.FAMILY.MAINT.DATA and read by position in
	 * display: products are the IDs, dproducts the display text, quantites the quantities and
	 * unit_list the units.
	 */
	protected EDynArray quantites;
	protected EDynArray dproducts;
	protected EDynArray products;
	protected EDynArray unit_list;

	protected EDynArray vb_list;       // branch list
	/**
	 * Territory lists loaded in frameOpened; checkBranch grants edit and view for a match in
	 * etr_list and view only for a match in vtr_list.
	 */
	protected EDynArray etr_list;
	protected EDynArray vtr_list;
	protected EDynArray notes;

	/**
	 * Picker built by verifyInput when more than one match comes back; it holds the most recently
	 * created one.
	 */
	public MenuTableDialog inp_table;
	/**
	 * File and Options menus from getExternalMenus; Options items 0 (Product Maintenance) and 1
	 * (Expand) are enabled and disabled by index elsewhere, so their order in getExternalMenus
	 * matters.
	 */
	EMenu[] menus;

	/**Opens the window with no family selected.*/
	public ProductFamilyMaintenance() {
		// An empty ID makes frameOpened start in ID-only mode instead of loading a record.
		this("");
	}

	/**Opens the window for the given family.*/
	public ProductFamilyMaintenance(String fam_rid) {
		// A null branch is passed on to fam_br and so to loadData.
		this(fam_rid, null);
	}

	/**Opens the window for the given family and branch.*/
	public ProductFamilyMaintenance(String init_fam_rid, String init_branch) {
		// Only the starting key is recorded here; the record loads in frameOpened, after
		// authorization settings have been read.
		fam_rid = init_fam_rid;
		fam_br = init_branch;
		// dupsOK decides whether the Expand command and verifyInput reject products already on the
		// table; it is read from the DUP.PROD.IN.FAM control record once per window.
		dupsOK = Tools.uniBoolean(Tools.readControlRecord("DUP.PROD.IN.FAM"));
	}

	/**
	 * Builds the header grid, the table and the status bar, then registers this pane as the
	 * listener on each header input.
	 */
	public void initContent() {
		// Starts with an empty branch, the same value the branch handler and reset use for ALL.
		prod_id_validation = new ProductFamilyValidation("");
		JPanel header = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JLabel blabel = new JLabel("Branch/Territory", SwingConstants.CENTER);
		JLabel plabel = new JLabel("Product Family ID");
		JLabel dlabel = new JLabel("Description");
		JLabel wlabel = new JLabel("Display in WOE");
		brtr = new BranchInputField("Branch_input", 9, true, false);
		fam_id = new InputField("Family ID input", prod_id_validation, 15, true);
		desc = new InputField("Description input", new Validation(), 45, true);
		woe = new EclipseCheckBox("WOE input");
		new_button = new EButton("New button", "New", 'N', this);

		// Determine size of input fields
		fam_id.setPreferredWidth(15);
		// The description field is built 45 wide but asks for a preferred width of 25 here.
		desc.setPreferredWidth(25);
		JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);

		// Setup constraints and add components to header
		GridBagLayout gridbag = new GridBagLayout();
		// The FlowLayout given to header on construction is replaced here by the GridBagLayout.
		header.setLayout(gridbag);

		// One constraints object is reused for every component; GridBagLayout.setConstraints
		// stores a copy, so each block below must reset every field it depends on.
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(5, 5, 5, 5);
		// Grid plan: row 0 holds branch label and field, family label and field, and the New
		// button; row 1 a separator; row 2 the description; row 3 the WOE check box.
		c.gridx = 0; c.gridy = 0; c.gridheight = 1; c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		gridbag.setConstraints(blabel, c);
		header.add(blabel);

		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 1; c.gridy = 0; c.gridheight = 1; c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		gridbag.setConstraints(brtr, c);
		header.add(brtr);

		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 2; c.gridy = 0; c.gridheight = 1; c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		gridbag.setConstraints(plabel, c);
		header.add(plabel);

		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 3; c.gridy = 0; c.gridheight = 1; c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		gridbag.setConstraints(fam_id, c);
		header.add(fam_id);


		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 4; c.gridy = 0; c.gridheight = 1; c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.0;
		gridbag.setConstraints(new_button, c);
		header.add(new_button);

		c.insets = new Insets(5, 5, 5, 5);
		// Spans all five columns of row 0 so the separator runs the full width.
		c.gridx = 0; c.gridy = 1; c.gridheight = 1; c.gridwidth = 5;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		gridbag.setConstraints(sep, c);
		header.add(sep);

		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0; c.gridy = 2; c.gridheight = 1; c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		gridbag.setConstraints(dlabel, c);
		header.add(dlabel);

		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 1; c.gridy = 2; c.gridheight = 1; c.gridwidth = 4;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		gridbag.setConstraints(desc, c);
		header.add(desc);

		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0; c.gridy = 3; c.gridheight = 1; c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		gridbag.setConstraints(wlabel, c);
		header.add(wlabel);

		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 1; c.gridy = 3; c.gridheight = 1; c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		gridbag.setConstraints(woe, c);
		header.add(woe);

		// Header goes on top, the product table fills the centre and the status bar sits at the
		// bottom.
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		// for enable/disable with view only
		addIDOnlyComponent(desc);
		// desc and woe join both the ID-only and the view-only groups, while new_button joins only
		// the view-only group.
		addIDOnlyComponent(woe);
		addViewOnlyComponent(desc);
		addViewOnlyComponent(woe);
		addViewOnlyComponent(new_button);

		// add input change listeners
		brtr.addInputChangeListener(this);
		// Header changes arrive in inputValueChanged(InputChangeEvent), which tells the family ID
		// and branch apart by source and treats any other source as an edit.
		fam_id.addInputChangeListener(this);
		desc.addInputChangeListener(this);
		woe.addInputChangeListener(this);
		// An empty branch is let through so the branch handler can clear the field and disable New
		// itself.
		brtr.setNullsAllowed(true);
		brtr.setValidateOnEnter(true);
	}

	// Override and define what window menus to use here.
	public boolean hasExternalMenus() {
		return true;
	}

	// Override to supply window menus to use here.
	public Component[] getExternalMenus() {
		// Builds the menus and stores new_menu and menus, which setNewEnabled, frameOpened, the
		// family ID handler and menuSelected use afterwards.
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		new_menu = menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, true, false);
		menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Copy", KeyEvent.VK_C, 0, true, true);
		menus[0].addItem("Save", KeyEvent.VK_S, 0, true, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, true, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Options", 'P', this, this);
		menus[1].addItem("Product Maintenance", KeyEvent.VK_P, 0, false, true);
		menus[1].addItem("Expand", KeyEvent.VK_E, 0, false, true);
		menus[1].addItem("Log", KeyEvent.VK_L, 0, false, true);
		menus[1].addItem("Notes", KeyEvent.VK_N, 0, false, true);
		// addMenuListener is called only on Options, so menuSelected refreshes Product Maintenance
		// and Expand each time that menu opens.
		menus[1].addMenuListener(this);
		return menus;
	}

	/**
	   Creates the four-column product table: product, quantity,
	   unit of measure and comment.
	*/
	protected JPanel createTable() {
		JPanel p = new JPanel(new BorderLayout());
		p.setLayout(new BorderLayout());
		EclipseTableColumn col[];

		// Column indices are fixed: 0 product, 1 quantity, 2 UOM, 3 comment; saveFamily, display,
		// the editability check, menuSelected and verifyInput all address cells by these numbers.
		col = new EclipseTableColumn[4];  // # of columns
		col[0] = TableColumnFactory.createInputTableColumn("Product Description", new Validation("", ""), 35, true, false, true, 30);
		col[1] = TableColumnFactory.createNumberColumn("Quantity", 0, 0, true, true, true, false, 8);
		col[2] = TableColumnFactory.createInputTableColumn("UOM", new Validation("", ""), 2, true, false, false, 4);
		col[3] = TableColumnFactory.createInputTableColumn("Comment", null, -1, true, true, true, 40);
		table = new EclipseTable(col, true, false);
		table.setEnterToTabMap();  // sets enter to behave like tabs
		table.setVisibleRowCount(5);
		// Cell edits reach inputValueChanged(TableInputChangeEvent) and row events reach
		// tableRowChanged.
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.setGraphEnabled(false);
		table.setHelpID("familyTable");

		// For enable/disable with IDOnly and ViewOnly
		addIDOnlyComponent(table);
		addViewOnlyComponent(table);

		table.setEditabilityVerifier(
		 new EditabilityVerifier() {
			public boolean verifyEditability(int row, int col) {
				// IF there isn't a product for that row, allow entry into col 0 only
				// Otherwise, only numeric product IDs are editable
				boolean editRow;
				// Example: a blank row accepts only the product cell; a row whose ID is "12345" is
				// editable in every column; a row holding "LINE~ABC", "FAM~..." or "*..." from
				// verifyInput is locked in every column, since those IDs are not numeric.
				if (table.getIDValueAt(row, 0).equals(""))
					editRow = (col == 0);
				else
					editRow = Tools.isNumeric(table.getIDValueAt(row, 0).toString());

				return editRow;
			}
		});

		// The table is added through its scroll container so rows past the five visible ones can
		// be scrolled.
		p.add(table.getScrollContainer(), BorderLayout.CENTER);
		return p;
	}

	// Creates a status bar at the bottom for notifying someone
	// when they are in a new field or just viewing.
	protected EclipseStatusBar createStatusBar() {
		// Called from initContent; status_label is set here and used by setViewOnly, setNewDisplay
		// and saveFamily.
		status_bar = new EclipseStatusBar();
		status_label = new ELabel("status_lbl");
		status_label.setAlignmentY(0);
		JPanel fill_it = new JPanel();

		// view_only_flag and new_item_flag are read here as they stand when the status bar is
		// built; later changes to the label come from setViewOnly and setNewDisplay.
		if (view_only_flag) {
			status_label.setForeground(Color.red);
			status_label.setText("View Only");
		} else
			status_label.setText("");

		// This test runs last and sets the text in both branches, so it decides what the label
		// finally shows.
		if (new_item_flag) {
			status_label.setForeground(Color.red);
			status_label.setText("New Item");
		} else
			status_label.setText("");

		status_bar.add(status_label, 4, 0.2);
		status_bar.add(fill_it, 10, 0.8);

		return status_bar;
	}

	// Overridden to set & unset status when in view only mode.
	public void setViewOnly(boolean view_only) {
		super.setViewOnly(view_only);

		// status_label is null until createStatusBar runs, so calls that come earlier only reach
		// the superclass.
		if (status_label != null) {
			if (view_only) {
				status_label.setText("View Only");
				// Turning view-only off empties the label, which also removes a "New Item" marker;
				// the red colour is left set.
				status_label.setForeground(Color.red);
			} else
				status_label.setText("");
		}
	}

	public String getTitle() {
		return "Product Family Maintenance";
	}

	public void frameOpened(EclipseFrameEvent evt) {
		EDynArray ctrl_settings = new EDynArray("");
		EDynArray br_auths = new EDynArray("");
		try {
			// PROD.FAMILY.MAINT.INIT takes the user ID and "ALL" in argument 0 and returns control
			// settings in argument 1 and branch authorities in argument 3.
			EclipseSubroutine get_ini_settings = new EclipseSubroutine("PROD.FAMILY.MAINT.INIT", 4);
			EDynArray init_set = new EDynArray("");
			init_set.set(1, 2, EclipseSession.getUserID());
			init_set.set(1, 1, "ALL");
			get_ini_settings.setArg(0, init_set);
			get_ini_settings.call();
			ctrl_settings.setValue(get_ini_settings.getArg(1));
			br_auths.setValue(get_ini_settings.getArg(3));

			// The first five values of attribute 1 of the authorities become edit_ok, view_ok,
			// all_auth, edit_terr_all and view_terr_all in that order; checkBranch and the branch
			// handler rely on them.
			edit_ok = Tools.uniBoolean(br_auths.get(1, 1));
			view_ok = Tools.uniBoolean(br_auths.get(1, 2));
			all_auth = Tools.uniBoolean(br_auths.get(1, 3));
			edit_terr_all = Tools.uniBoolean(br_auths.get(1, 4));
			view_terr_all = Tools.uniBoolean(br_auths.get(1, 5));
		} catch (SessionException e) {
			// Returning here skips loading the branch lists, loading any record and the initial
			// focus setup.
			LOGGER.error("Failed to complete subroutine call to PROD.FAMILY.MAINT.INIT.", e);
			return;
		}

		vb_list = BranchTerritoryList.getBranchList(1, 1, false);
		etr_list = BranchTerritoryList.getTerritoryList(3, -1, false);
		vtr_list = BranchTerritoryList.getTerritoryList(2, -1, false);

		// With a family ID supplied, the record loads at once and the ID and branch fields are
		// locked so the key cannot change; Product Maintenance and Expand start disabled until
		// menuSelected sees a suitable row.
		if (fam_rid != null && !fam_rid.equals("")) {
			loadData();
			fam_id.setEnabled(false);
			brtr.setEnabled(false);
			setComponentAfter(fam_id, desc);
			menus[1].getItem(0).setEnabled(false);
			menus[1].getItem(1).setEnabled(false);
			desc.requestFocus();
		}
		else {
			// Without an ID the screen waits in ID-only mode with the branch set to ALL.
			setIDOnly(true);
			brtr.setValue("ALL");

			// Users with all-branch authority start at the family ID; others must enter a branch
			// first.
			if (all_auth) {
				fam_id.requestFocus();
				fam_id.setAsInitialIDField(true);
			} else {
				brtr.requestFocus();
				brtr.setAsInitialIDField(true);
			}

		}
	}

	public boolean shouldShowPane(ContentPane parent) {
		// level is cached for createNewFamily, which needs 2 or more, and for checkBranch, where 1
		// forces view only; below 1 the pane is not shown.
		level = Authorization.getLevel("PRODUCT.FAMILY.MAINT");
		boolean showWindow;
		if (level < 1)
			showWindow = false;
		else
			showWindow = true;
		return showWindow;
	}

	// @see java.awt.event.ActionListener#actionPerformed()
	public void actionPerformed(ActionEvent e) {
		// The command strings tested below match the labels given to new_button and to the items
		// in getExternalMenus, so renaming an item there needs the matching test changed here.
		String cmd = e.getActionCommand();

		if (cmd.equals("New")) {
			// A refused or cancelled creation returns focus to the branch field.
			if (!createNewFamily())
				brtr.requestFocus();
		} else if (cmd.equals("Next Item")) {
			// verifySave may prompt to save; only a Cancel keeps the current family on screen.
			if (windowCloseAllowed())
				reset();

		} else if (cmd.equals("Save")) {
			// saving changes
			saveFamily();
		} else if (cmd.equals("Copy")) {
			copyFamily();
		} else if (cmd.equals("Delete")) {
			deleteFamily();
		} else if (cmd.equals("Product Maintenance")) {
			// open product maintenance for the selected product
			int row = table.getSelectedRow();
			// Opens product maintenance on the selected row's ID; menuSelected enables this item
			// only when that ID is numeric.
			String pn = table.getIDValueAt(row, 0).toString();
			EclipseWindowController.createWindow(this, new ProductMaint(pn, true));

		} else if (cmd.equals("Expand")) {
			EDynArray table_products = new EDynArray("");
			EDynArray eproducts = new EDynArray("");
			EDynArray edescs = new EDynArray("");
			EDynArray secproducts = new EDynArray("");
			EDynArray elines = new EDynArray("");
			String title = "";
			String price_line = "";
			// disp_rows starts at 1 and ppos at -1, so an empty row opens a small blank list and a
			// price line not yet stored can be appended later.
			int row = table.getSelectedRow();
			int disp_rows = 1;
			int ppos = -1;

			// an empty row starts a new product list
			boolean new_list;
			// An empty product cell starts a new list of products to add to the table; otherwise
			// the row is treated as a price line entry such as ID "LINE~ABC", display "/ABC" from
			// verifyInput mode 3.
			new_list = table.getDisplayValueAt(row, 0).equals("");
			if (!new_list) {
				elines.setValue(prod_fam.getField(ProductFamily.PRICE_LINES));
				// Field 2 after "~" is the line ID: "LINE~ABC" gives "ABC".
				price_line = Tools.field(table.getIDValueAt(row, 0), "~", 2);  // get line id
				// ppos is the line's position in PRICE_LINES; it is not positive when this family
				// has no product list stored for that line yet.
				ppos = Tools.locate(price_line, prod_fam.getField(ProductFamily.PRICE_LINES), 1, 1);

				if (ppos > 0) {
					eproducts.setValue(prod_fam.getField(ProductFamily.PRICEL_PRODUCTS));
					// The products stored for this line are taken from position ppos of
					// PRICEL_PRODUCTS and raised with raise(2) before being passed to the
					// subroutine.
					eproducts = eproducts.get(1, 1, ppos).raise(2);
				}

				try {
					// PROD.FAMILY.MAINT.PLIDS takes the line ID in argument 0 and the current
					// products in 1, and returns products in 1, secondary products in 2 and
					// descriptions in 3.
					EclipseSubroutine subr = new EclipseSubroutine("PROD.FAMILY.MAINT.PLIDS", 4);
					subr.setArg(0, price_line);
					subr.setArg(1, eproducts);
					subr.call();

					eproducts.setValue(subr.getArg(1));
					edescs.setValue(subr.getArg(3));     // descriptions
					secproducts.setValue(subr.getArg(2));    // secondary
				} catch (Exception ext) {
					// On failure the dialog still opens, showing whatever eproducts already held.
					LOGGER.error("Failed to complete subroutine call to PROD.FAMILY.MAINT.PLIDS.", ext);
				}

				// Each product becomes one dialog entry with its description as a second value.
				int ct = Tools.dcount(eproducts, '\u00fd');
				for (int i = 1; i <= ct; i++) {
					table_products.set(i, eproducts.get(1, i));
					table_products.set(i, 1, 2, edescs.get(1, i));
				}
				title = table.getDisplayValueAt(row, 0);
				// substring(1) drops the first character of the display text, the "/" prefix:
				// "/ABC" gives the title "Products from ABC".
				title = "Products from " + table.getDisplayValueAt(row, 0).substring(1, title.length());
				disp_rows = Tools.dcount(table_products, '\u00fd');
			}

			// The dialog gets disp_rows + 5 rows, so five blank lines follow the listed products.
			MultipleInputDialog codes = new MultipleInputDialog("multi_codes",
			 new Validation("S:VERF.PRD.ID", "CALL SEL.CONV.PRD"),
			 getTitle(), title, table_products, 50, (disp_rows+5), true, "");
			// A view-only family is shown read-only here too, so the dialog cannot change it.
			codes.setViewOnly(prod_fam.isViewOnly());
			codes.showDialog(this);

			// Nothing changes unless the user pressed OK and actually edited the list.
			if (codes.getReturnValue().equals("OK") && codes.tableHasChanged()) {
				if (new_list) {
					EDynArray table_data = new EDynArray("");
					table_data = codes.getTableData();
					if (!dupsOK) {//check for duplicates
						table_data = filterDuplicates(table_data);
					}
					// Chosen products are written from the selected row downward, one per entry:
					// with row 3 and two products they land in rows 3 and 4, each with its UOM
					// from getUOM; blank entries leave their row untouched.
					int prd_ct = table_data.dcount();
					String prod_str = "";
					for (int i = 1; i <= prd_ct; i++) {
						prod_str = table_data.get(i, 1, 1).toString();
						if (!prod_str.equals("")) {
							table.setIDValueAt(prod_str, row + (i - 1), 0, false);
							table.setDisplayValueAt(table_data.get(i, 1, 2).toString(), row + (i - 1), 0, false);
							// get uom id from prd_id  & update
							table.setIDValueAt(getUOM(prod_str), row + (i - 1), 2, false);
							table.setDisplayValueAt(getUOM(prod_str), row + (i - 1), 2, false);
						}
					}
				} else {
					// For a price line, the edited list is written back at position ppos of
					// PRICEL_PRODUCTS.
					eproducts.setValue(prod_fam.getField(ProductFamily.PRICEL_PRODUCTS));
					// If the edited list equals the list PLIDS returned in argument 2, both the
					// line entry and its product list at ppos are blanked.
					if (codes.getData().equals(secproducts)) {
						elines.set(1, 1, ppos, "");
						eproducts.set(1, 1, ppos, "");
					} else {
						// A line not yet stored is appended after the last PRICE_LINES entry: with
						// three lines stored, ppos becomes 4.
						if (ppos < 0) {
							ppos = Tools.dcount(prod_fam.getField(ProductFamily.PRICE_LINES), '\u00fc') + 1;
							elines.set(1, 1, ppos, price_line);
						}
						eproducts.set(1, 1, ppos, codes.getData().lower(2));
					}

					// Only the in-memory record changes here; the line data reaches storage when
					// saveFamily calls update.
					prod_fam.setField(ProductFamily.PRICEL_PRODUCTS, eproducts);
					prod_fam.setField(ProductFamily.PRICE_LINES, elines);
				}
				// Marks the screen changed so verifySave prompts before leaving.
				changed_flag = true;
			}
		}
		else if (cmd.equals("Log")) {
			// Shows the maintenance log for the current family ID as a dialog.
			MaintenanceLog crt_log = new MaintenanceLog("PROD.FAM", prod_fam.getID(), "");
			EclipseWindowController.showDialog(this, crt_log, true);
		}
		else if (cmd.equals("Notes")) {
			// This local hides the notes field; only the NOTES field of prod_fam is read and
			// written.
			EDynArray notes = new EDynArray("");
			notes.setValue(prod_fam.getField(ProductFamily.NOTES));

			TextAreaDialog notes_window = new TextAreaDialog("Edit_Note", "Edit Note", 5, 70, prod_fam.isViewOnly());
			// The stored notes go into the dialog through raise(1), and the edited text comes back
			// through Tools.lower at level 1.
			notes_window.setID(notes.get(1, 1).raise(1).toString());
			String result = EclipseWindowController.showDialog(this, notes_window, true);

			// set to PROD.FAM
			if (!prod_fam.isViewOnly() && !result.equals(CANCEL_STR)) {
				// The edit is kept when the family is editable and the result is anything but
				// Cancel.
				notes.setValue(Tools.lower(notes_window.getID(), 1));
				prod_fam.setField(ProductFamily.NOTES, notes);
				changed_flag = true;
			}
		} else if (cmd.equals("Exit")) {
			// Routes Exit to closeWindow.
			closeWindow();
		}
	}

	// Parse table input box, checking to see if PN
	// already exists in table.
	private EDynArray filterDuplicates(EDynArray input){
		// Keeps the non-empty dialog entries whose product ID is not already in column 0 of the
		// table: for entries P1, P2 with P1 on row 0, only P2 survives. Repeats within the input
		// itself are not compared with each other.
		EDynArray result = new EDynArray();
		for(int i=1; i<=input.dcount(); i++){
			String newPN = input.get(i,1,1).toString();
			if (!"".equals(newPN)){
				int rowCount = table.getRowCount();
				boolean doAppend = true;
				for(int j=0; j<rowCount; j++){
					if (newPN.equals(table.getIDValueAt(j,0))){
						doAppend = false;
						// Setting j to rowCount ends the row scan at the first match.
						j = rowCount;//escape
					}
				}
				if (doAppend){
					result.append(input.get(i));
				}
			}
		}
		return result;
	}

	/** Takes the data entered in, and places it into the ProductFamily
	 * recordMap. Calls the update method in the record.
	 */
	public void saveFamily() {

		// determine the number of branches attributed to this family
		int attbCt = 1;
		// A comma in the branch text means a list, giving one pass per entry below; a single
		// branch or ALL gives one pass.
		if (brtr.getDisplayString().contains(",")) {
			attbCt = brtr.getValue().dcount();
		}

		// Get lists of the quantities,products, etc from the columns
		EDynArray tmp_products = new EDynArray();
		EDynArray tmp_quantities = new EDynArray();
		EDynArray tmp_comments = new EDynArray();
		int index = 0;

		// Blank product rows are skipped, so the lists are packed without gaps: rows P1, blank, P2
		// become entries 1 and 2.
		for (int i = 0; i < table.getRowCount(); i++) {
			String pitem = table.getIDValueAt(i, 0);
			if (!pitem.equals("")) {
				index++;
				tmp_products.set(1, index, table.getIDValueAt(i, 0));
				tmp_quantities.set(1, index, table.getIDValueAt(i, 1));
				tmp_comments.set(1, index, table.getIDValueAt(i, 3));
			}
		}
		// set items that are not multivalued
		for (int j = 1; j <= attbCt; j++) {
			// Each pass positions prod_fam at one branch before setting fields: ALL as is, a
			// single branch from get(2, j) of brtr's value, and each listed branch from get(1, j).
			if (brtr.getDisplayString().equals("ALL")) {
				prod_fam.setBranchPosition(prod_fam.getFullField(ProductFamily.BRANCH), "ALL");
				prod_fam.setField(ProductFamily.BRANCH, "ALL");
			} else if (!brtr.getDisplayString().equals("ALL") && !brtr.getDisplayString().contains(",")) {
				prod_fam.setBranchPosition(prod_fam.getFullField(ProductFamily.BRANCH), brtr.getValue().get(2, j).toString());
				prod_fam.setField(ProductFamily.BRANCH, brtr.getValue().get(2, j).toString());
			} else {
				prod_fam.setBranchPosition(prod_fam.getFullField(ProductFamily.BRANCH), brtr.getValue().get(1, j).toString());
				prod_fam.setField(ProductFamily.BRANCH, brtr.getValue().get(1, j).toString());
			}
			prod_fam.setField(ProductFamily.DESCRIPTION, desc.getDisplayString());
			// The stored flag is the inverse of the check box: checked saves "0", unchecked "1";
			// display applies the same inversion on load.
			prod_fam.setField(ProductFamily.SAVE_WOE, woe.isSelected() ? "0" : "1");
			// set multivalued data
			prod_fam.setField(ProductFamily.PRODUCT, tmp_products.lower(1));
			// The same product, quantity and comment lists are written on every branch pass.
			prod_fam.setField(ProductFamily.QUANTITY, tmp_quantities.lower(1));
			prod_fam.setField(ProductFamily.PRODUCT_COMMENTS, tmp_comments.lower(1));
		}

		// Call update command
		prod_fam.update(this, false);
		// update is called once, after all passes; clearing changed_flag stops verifySave from
		// prompting again.
		changed_flag = false;
		desc.requestFocus();

		// Saving a new family ends new-item mode and clears the "New Item" label.
		if (new_item_flag) {
			status_label.setText("");
			new_item_flag = false;
		}
	}

	public void copyFamily() {

		// Check for values, and call save method
		if (changed_flag) {
			String mess = "Save any changes you have made?";
			int ans = EclipseOptionPane.showYesNoCancelDialog("save_changes", this, mess);
			// Only Yes saves; No and Cancel both continue to the copy prompt without saving.
			if (ans == EclipseOptionPane.YES_OPTION)
				saveFamily();
		}

		JLabel old_fam = new JLabel("From family");
		JLabel old_br = new JLabel("From branch/territory");

		JLabel new_fam = new JLabel("To family");
		JLabel new_br = new JLabel("To branch/territory");

		// The source fields show the current family and branch and cannot be edited.
		InputField old_brtr = new InputField("old_brtr", new Validation(), 9, false);
		InputField old_fam_id = new InputField("old_fam_id", new Validation(), 15, false);
		old_brtr.setEditable(false);
		old_fam_id.setEditable(false);

		old_brtr.setDisplayString(brtr.getDisplayString());
		old_fam_id.setDisplayString(fam_id.getDisplayString());

		BranchInputField new_brtr = new BranchInputField("new_brtr", 9, true, true);
		InputField new_fam_id = new InputField("new_fam_id", new Validation("", "MCU"), 15, false);

		// populate jlabel & inputfield prompt arrays
		JLabel[] prompts = new JLabel[4];
		InputField[] inputs = new InputField[4];

		prompts[0] = old_fam;
		prompts[1] = old_br;
		prompts[2] = new_fam;
		prompts[3] = new_br;
		inputs[0] = old_fam_id;
		inputs[1] = old_brtr;
		inputs[2] = new_fam_id;
		inputs[3] = new_brtr;

		// show option pane and get a data ret'd
		EDynArray ret = EclipseOptionPane.showInputDialog("copy_dialog", this, prompts, inputs, super.getTitle());
		// ret.get(3) holds the target family and ret.get(5) the target branch text.
		String tmp_fam = ret.get(3).toString();
		String tmp_br = ret.get(5).toString();

		if (!tmp_fam.equals("") && !tmp_br.equals("")) {
			if (verfNewFam(tmp_fam, tmp_br)) {
				// call copy in prod_fam
				if (tmp_br.contains(",")) {
					prod_fam.copy(ret.get(4, 1).toString(), tmp_fam);
				} else {
					prod_fam.copy(tmp_br, tmp_fam);
				}
				brtr.setValue(tmp_br);
				fam_id.setValue(tmp_fam);
				setNewDisplay();
			}
		} else {
			// Leaving either target blank drops the copy and clears the screen.
			reset();
		}
	}

	public void deleteFamily() {
		// Calls the same update as saveFamily but with true, then resets the screen whatever the
		// outcome.
		prod_fam.update(this, true);
		reset();
	}

	/**
	 * Returns true only when a new ID and branch pass verfNewFam and a fresh ProductFamily is
	 * built; actionPerformed sends focus back to the branch field on false.
	 */
	protected boolean createNewFamily() {
		boolean saveSuccess = true;

		// Verify user is allowed to create new records
		if (level < 2) {
			// Levels below 2 may not create families.
			EclipseOptionPane.showErrorMessage("Error1",this, "Not authorized to create families");
			saveSuccess = false;
		}

		if (saveSuccess) {
			String tmp_fam = "";
			String tmp_br = "";

			// checkBranch recomputes edit_ok for the branch now entered, which decides whether the
			// dialog opens at all.
			checkBranch();
			if (edit_ok) {
				NewProductFamilyDialog new_pf = new NewProductFamilyDialog();
				String return_val = EclipseWindowController.showDialog(this, new_pf, true);
				tmp_fam = new_pf.getNewID();
				tmp_br = new_pf.getNewBrtr();

				if (CANCEL_STR.equals(return_val) || "".equals(tmp_fam)) {
					saveSuccess = false;
				} else {
					// The screen is cleared before verification, so a failed check still leaves it
					// empty.
					clearFields();
					table.setData(new EDynArray());
					if (verfNewFam(tmp_fam, tmp_br)) {
						if (tmp_br.contains(",")) {
							// For a branch list only the first entry keys the new record: "B1,B2"
							// gives "B1".
							String new_br = tmp_br.substring(0, tmp_br.indexOf(","));
							prod_fam = new ProductFamily(tmp_fam, new_br, new EDynArray(), true);
						} else {
							prod_fam = new ProductFamily(tmp_fam, tmp_br, new EDynArray(), true);
						}

						fam_id.setValue(tmp_fam);
						brtr.setValue(tmp_br);
						setNewDisplay();
						saveSuccess = true;
					} else {
						saveSuccess = false;
					}
				}
			} else {
				EclipseOptionPane.showErrorMessage("Error2",this, "Not authorized for branch or territory");
				saveSuccess = false;
			}
		}
		return saveSuccess;
	}

	public boolean verfNewFam(String tmp_fam, String tmp_br) {
		boolean validFamily = true;
		//  Verify that family,br combo doesn't exist, or show warning.
		EDynArray disk_image = Tools.readRecord("PROD.FAM", tmp_fam);

		// Runs checks in order and stops at the first failure, which shows an error, resets the
		// screen and returns false. "*", "~" and "/" are refused because verifyInput builds table
		// IDs and display text with them as prefixes and separators; "NEWCO", "A~B" and "/X" all
		// fail.
		if (disk_image != null) {
			// Attribute 1 of the stored family lists its branches; finding the branch there means
			// the combination exists.
			int bpos = Tools.locate(tmp_br, disk_image.get(1), 1, 1);
			if (bpos > 0) {
				EclipseOptionPane.showErrorMessage("Error3",this, "Already a family/br combo");
				reset();
				validFamily = false;
			}
		}

		// Check for price line infringing the new family
		if (validFamily) {
			// A price line with the same ID also blocks the name.
			disk_image = Tools.readRecord("PRICE.LINE", tmp_fam);
			if (disk_image != null) {
				EclipseOptionPane.showErrorMessage("Error4",this, "Already a Price Line ID");
				reset();
				validFamily = false;
			}
		}

		// Check for asterisk
		if (validFamily) {
			if (tmp_fam.indexOf("*") >= 0) {
				EclipseOptionPane.showErrorMessage("Error7",this, "Illegal '*' in family name");
				reset();
				validFamily = false;
			}
		}

		// check for tilde
		if (validFamily) {
			if (tmp_fam.indexOf("~") >= 0) {
				EclipseOptionPane.showErrorMessage("Error5",this, "Illegal '~' in family name");
				reset();
				validFamily = false;
			}
		}

		// Check for NEW in name
		if (validFamily) {
			if (tmp_fam.indexOf("NEW") >= 0) {
				EclipseOptionPane.showErrorMessage("Error8",this, "Illegal 'NEW' in family name");
				reset();
				validFamily = false;
			}
		}

		// Family ID not allowed to start with a slash
		if (validFamily) {
			if (tmp_fam.startsWith("/")) {
				EclipseOptionPane.showErrorMessage("Error9",this, "You are not allowed to create Family ID starting with (/) ");
				reset();
				validFamily = false;
			}
		}

		return validFamily;
	}

	/** Signals a new family entry.
	 */
	public void setNewDisplay() {
		// Locks the key fields, marks the screen new and changed so verifySave prompts before
		// leaving, and leaves ID-only mode.
		fam_id.setEnabled(false);
		brtr.setEnabled(false);
		status_label.setText("New Item");
		status_label.setForeground(Color.red);
		new_item_flag = true;
		changed_flag = true;
		setIDOnly(false);
		desc.requestFocus();
	}
	/** Clears the current fields and productfamily, allowing a new
	 * family to be added.
	 */
	public void reset() {
		// Clears the screen and returns to ID-only entry with branch ALL; prod_fam keeps whatever
		// record it last held.
		clearFields();
		fam_id.resetIDFieldState();
		setIDOnly(true);
		fam_id.setEnabled(true);
		brtr.setValue("ALL");
		// Clears the branch passed to family ID validation, matching the ALL branch.
		prod_id_validation.setBranch("");
		brtr.setEnabled(true);
		fam_id.requestFocus();
	}

	// @see com.obnedor.table.TableRowListener#tableRowChanged(TableRowEvent)
	public void tableRowChanged(TableRowEvent e) {
		int type = e.getType();

		// Only event type 1 marks the screen changed; other row events are ignored.
		if (type == 1) {
			changed_flag = true;
		}
	}

	/**Called by an input change on the table, the row and column
	 is passed for a column value action listener.*/
	public void inputValueChanged(TableInputChangeEvent e) {
		// Any cell edit marks the screen changed; only column 0 is then looked up.
		changed_flag = true;
		int row = e.getRow();
		int col = e.getColumn();

		boolean productValidation=true;

		if (col == 0) {
			String enter_val = table.getDisplayValueAt(row, col);

			// Empty entries and those starting with "!" or "<" are stored exactly as typed, with
			// no lookup: "!ABC" keeps ID and display "!ABC".
			if (enter_val.equals("") || enter_val.substring(0, 1).equals("!") || enter_val.substring(0, 1).equals("<")) {
				table.setIDValueAt(enter_val, row, col, false);
				table.setDisplayValueAt(enter_val, row, col, false);
				productValidation = false;
			}

			if (productValidation) {
				// selection mode returned by VERF.FAM.ID, passed on to verifyInput
				int mode = 0;
				// Matches go into valid_list, and temp_var carries an additional list (value 1)
				// and the mode (value 2) back from the subroutine.
				EDynArray valid_list = new EDynArray();
				EDynArray temp_var = new EDynArray();
				EDynArray addl_list = new EDynArray();

				try {
					// VERF.FAM.ID gets the entry in argument 3 and the branch text in argument 4,
					// and returns matches in argument 3 and the extra data in argument 5.
					EclipseSubroutine subr = new EclipseSubroutine("VERF.FAM.ID", 6);
					subr.setArg(3, enter_val);
					subr.setArg(4, brtr.getDisplayString());

					subr.call();
					valid_list.setValue(subr.getArg(3));
					temp_var.setValue(subr.getArg(5));
					addl_list.setValue(temp_var.get(1, 1).raise(1));
					try {
						// An empty mode gives 0; a non-numeric one is logged and also gives 0.
						if (temp_var.get(1, 2).equals("")) {
							mode = 0;
						} else {
							mode = Integer.parseInt(temp_var.get(1, 2).toString());
						}
					} catch (NumberFormatException ex_num) {
						LOGGER.error("Failed to convert string to an int.", ex_num);
						mode = 0;
					}

					if ((!valid_list.equals("") || !addl_list.equals("")) && mode == 6) {
						EDynArray index_list = new EDynArray(valid_list.get(1));
						// label each match as a primary or catalog hit
						for (int itr = 1; itr <= valid_list.dcount(1); itr++) {
							// In mode 6, each match ID and each additional ID is located in
							// index_list, a copy of the match IDs; the match is labelled "Primary"
							// unless already labelled, and the additional hit "Catalog", which can
							// override "Primary".
							int chkpos = Tools.locate(valid_list.get(1, itr).toString(), index_list.raise(1), 1);
							int chkposAddl = Tools.locate(addl_list.get(1, itr).toString(), index_list.raise(1), 1);

							if (chkpos > 0 && valid_list.get(2, chkpos, 2).equals("")) {
								valid_list.set(2, chkpos, 2, "Primary");
							}
							if (chkposAddl > 0) {
								valid_list.set(2, chkposAddl, 2, "Catalog");
							}
						}
					}
				} catch (Exception ext) {
					LOGGER.error("Failed to complete subroutine call to VERF.FAM.ID.", ext);
				}

				// decide which list is validated
				boolean validInput = false;
				// The match list is used before the additional list; with neither, validInput
				// stays false.
				if (!valid_list.equals("")) {
					validInput = verifyInput(mode, valid_list, row, col);
				}
				else if (!addl_list.equals("")) {
					validInput = verifyInput(mode, addl_list, row, col);
				}

				// A rejected or cancelled entry clears the cell and selects it again.
				if (!validInput) {
					table.selectCellAt(row, col);
					table.setValueAt("", row, col);
				}
			}
		}
	}

	// Handler for input change
	public void inputValueChanged(InputChangeEvent ev) {

		// A family ID entry loads that family, a branch change sets the lookup branch and the
		// availability of New, and any other header input marks the screen changed.
		Object src = ev.getSource();
		String tmp_br = brtr.getDisplayString();
		String tmp_id = fam_id.getID();

		// if enter pressed on fam ID field, load the existing family
		if (src.equals(fam_id)) {
			// The new ID may carry the branch after an EDynArray.AT_SVM separator: field 1 becomes
			// fam_rid and field 2 fam_br before loading.
			tmp_id = Tools.field(ev.getNewID(), EDynArray.AT_SVM, 1);

			if (tmp_id != null && !tmp_id.equals("")) {
				fam_rid = tmp_id;
				fam_id.setValue(fam_rid);
				fam_br = Tools.field(ev.getNewID(), EDynArray.AT_SVM, 2);
				loadData();
				setIDOnly(false);
				fam_id.setEnabled(false);
				brtr.setEnabled(false);
				setComponentAfter(fam_id, desc);
				menus[1].getItem(0).setEnabled(false);
				menus[1].getItem(1).setEnabled(false);
			} else {
				// no family ID: clear the screen, keeping the branch
				setIDOnly(true);
				clearFields();
				brtr.setValue(tmp_br);
			}
		}
		else if (src.equals(brtr)) {
			tmp_br = brtr.getDisplayString();
			String validation_str = "";


			// ALL and null give an empty branch to prod_id_validation, the same value reset uses.
			if (tmp_br == null || "ALL".equalsIgnoreCase(tmp_br))
				validation_str = "";
			else
				validation_str = tmp_br;

			prod_id_validation.setBranch(validation_str);

			if (tmp_br != null && !tmp_br.equals("")) {
				// Verify that br/tr is valid
				if (tmp_br.toUpperCase().equals("ALL") && !all_auth) {
					// ALL is refused without all-branch authority: the field empties, takes focus
					// and New is disabled.
					brtr.setDisplayString("");
					brtr.setValue("");
					brtr.requestFocus();
					setNewEnabled(false);
				} else {
					// Otherwise New is enabled only when checkBranch finds edit rights for the
					// branch.
					checkBranch();
					if (edit_ok) {
						setNewEnabled(true);
					} else {
						setNewEnabled(false);
					}
				}
			} else {
				brtr.setDisplayString("");
				brtr.setValue("");
				brtr.requestFocus();
				setNewEnabled(false);
			} //end of the brtr validation
		} else
			changed_flag = true;

	}

	public void menuCanceled(MenuEvent e) {
	}

	// @see javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent)
	public void menuDeselected(javax.swing.event.MenuEvent e) {}

	// @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
	public void menuSelected(MenuEvent e) {
		// Enables Options items from the selected row: Expand when the product display is empty or
		// starts with "/", Product Maintenance only for a numeric product ID; with no selection
		// both are off. "/ABC" enables only Expand, while a numeric ID with plain text enables
		// only Product Maintenance.
		int row = table.getSelectedRow();
		if (row >= 0) {
			String title = new String(table.getDisplayValueAt(row, 0));
			boolean editProduct = false;
			if (table.getIDValueAt(row, 0).equals(""))
				editProduct = false;
			else
				editProduct = Tools.isNumeric(table.getIDValueAt(row, 0).toString());

			if (!title.equals("")) {
				if (title.charAt(0) == '/' )
					menus[1].getItem(1).setEnabled(true);    //expand
				else
					menus[1].getItem(1).setEnabled(false);
			}	else
				menus[1].getItem(1).setEnabled(true);

			if (editProduct)
				menus[1].getItem(0).setEnabled(true);    //edit prod
			else
				menus[1].getItem(0).setEnabled(false);
		} else {
			menus[1].getItem(0).setEnabled(false);
			menus[1].getItem(1).setEnabled(false);
		}
	}

	public boolean windowCloseAllowed() {
		// Leaving the window follows the same save prompt as Next Item.
		return verifySave();
	}

	public boolean verifySave() {
		// Verify user wants to save changes before clearing.
		boolean closeWindow = false;
		// Returns whether the screen may be left: true with no record, no change, a view-only
		// record, No, Yes after saving, or a closed dialog; false on Cancel or any other answer.
		if (prod_fam == null || prod_fam.equals("")) {
			closeWindow = true;
		} else {
			if (changed_flag && !prod_fam.isViewOnly()) {
				int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
				switch (ans) {
					case EclipseOptionPane.CLOSED_OPTION:
						closeWindow = true;
						break;
					case EclipseOptionPane.CANCEL_OPTION:
						closeWindow = false;
						break;
					case EclipseOptionPane.NO_OPTION:
						closeWindow = true;
						break;
					case EclipseOptionPane.YES_OPTION:
						saveFamily();
						closeWindow = true;
						break;
					default:
						break;
				}
			} else {
				closeWindow = true;
			}
		}
		return closeWindow;
	}

	// Lets the user pick one of the matches in valid_list and writes it into the table.
	public boolean verifyInput(int mode, EDynArray valid_list, int row, int col) {
		// sel_row stays 0 when no picker is shown, so the sole match is used.
		int sel_row = 0;
		EDynArray display_list = new EDynArray();
		// A picker is shown only for more than one match.
		if (Tools.dcount(valid_list, '\u00fd') > 1) {
			// x is the number of picker columns: 3 for modes 1 and 2, 2 for modes 3 and 6, 1
			// otherwise.
			int x = 1;
			if (mode == 1 || mode == 2)
				x = 3;
			else if (mode == 3 || mode == 6)
				x = 2;
			// h holds a header-text row, a width row and an alignment row, one cell per column;
			// getDynArray turns it into the picker header.
			String[][] h = new String[3][x];
			switch (mode) {
				case 1:
					h[0][0] = "Family ID";
					h[0][1] = "Branch/Territory";
					h[0][2] = "Description";
					h[1][0] = "15";
					h[1][1] = "15";
					h[1][2] = "15";
					h[2][0] = "Left";
					h[2][1] = "Left";
					h[2][2] = "Left";
					display_list = valid_list;
					break;
				case 2:
					h[0][0] = "Family ID";
					h[0][1] = "Branch/Territory";
					h[0][2] = "Description";
					h[1][0] = "15";
					h[1][1] = "15";
					h[1][2] = "15";
					h[2][0] = "Left";
					h[2][1] = "Left";
					h[2][2] = "Left";
					display_list = valid_list;
					break;
				case 3:
					h[0][0] = "Price Line";
					h[0][1] = "Description";
					h[1][0] = "15";
					h[1][1] = "15";
					h[2][0] = "Left";
					h[2][1] = "Left";
					// In modes 3 and 6, attribute 2 supplies the visible text and attribute 1 the
					// IDs.
					display_list = valid_list.get(2);
					valid_list = valid_list.get(1);
					break;
				case 5:
					h[0][0] = "Sales Budget Group";
					h[1][0] = "15";
					h[2][0] = "Left";
					display_list = valid_list;
					break;
				case 6:
					h[0][0] = "Product";
					h[0][1] = "Index type";
					h[1][0] = "15";
					h[1][1] = "15";
					h[2][0] = "Left";
					h[2][1] = "Left";
					display_list = valid_list.get(2);
					valid_list = valid_list.get(1);
					break;
				default:
					h[0][0] = "IDS";
					h[1][0] = "15";
					h[2][0] = "Left";
					display_list = valid_list;
					break;
			}

			inp_table = MenuTableDialog.create(this, "Product Family Maintenance", getDynArray(h), display_list, valid_list);
			inp_table.showDialog();
			// A negative selection fails the sel_row test below, so the method returns false.
			sel_row = inp_table.getSelectedRow();
		}
		else {
			// A single mode 6 match is split the same way as in the picker branch.
			if (mode == 6) {
				display_list = valid_list.get(2);
				valid_list = valid_list.get(1);
			} else
				display_list = valid_list;
		}

		boolean validEntry;
		if (sel_row >= 0 && !valid_list.equals("")) {
			// Mode 1 picks a family: it sets fam_rid, fam_br and the branch field and writes
			// nothing to the table.
			if (mode == 1) {
				fam_br = valid_list.get(1, sel_row + 1, 2).toString();
				fam_rid = valid_list.get(1, sel_row + 1, 1).toString();
				brtr.setValue(fam_br);
			} else {
				String idString = "";
				String displayString = "";
				// For a chosen "ABC": mode 2 builds "FAM~ABC*" plus the entry's second value,
				// shown "&ABC"; mode 3 "LINE~ABC", shown "/" plus its description; mode 5 "*ABC"
				// both ways; mode 6 the product ID with its display text. Other modes leave both
				// strings empty.
				switch (mode) {
					case 2:
						idString = new String("FAM~" + valid_list.get(1, sel_row + 1, 1).toString() + "*" + valid_list.get(1, sel_row + 1, 2).toString());
						displayString = new String("&" + valid_list.get(1, sel_row + 1, 1).toString() );
						break;
					case 3:
						idString = new String("LINE~" + valid_list.get(1, sel_row + 1, 1).toString());
						displayString = new String("/" + display_list.get(1, sel_row + 1, 2).toString());
						break;
					case 5:
						idString = new String("*" + valid_list.get(1, sel_row + 1, 1).toString());
						displayString = new String("*" + valid_list.get(1, sel_row + 1, 1).toString());
						break;
					case 6:
						idString = new String(valid_list.get(1, sel_row + 1, 1).toString());
						displayString = new String(display_list.get(1, sel_row + 1, 1).toString());
						break;
				}
				// check for duplicates
				if (!dupsOK) {
					// check column 0s for existance
					int dupPos = -1;
					// With duplicates off, an equal ID on any other row rejects the choice; the
					// message counts rows from 1, and the edited row is skipped so re-entering its
					// own value passes.
					EDynArray tableData = table.getData();
					for (int i = 1; i <= tableData.dcount(); i++) {
						if (i - 1 != row &&
						 tableData.get(i, 1, 1).toString().equals(idString)) {
							dupPos = i;
							break;
						}
					}
					if (dupPos >= 1) {
						EclipseOptionPane.showErrorMessage("Error9", this, idString + " already present on line " + dupPos);
						return false;
					}
				}

				if (mode != 6 || table.getIDValueAt(row, col) != idString) {
					table.setIDValueAt(idString, row, col, false);
					table.setDisplayValueAt(displayString, row, col, false);
					if (mode == 6) {
						// Mode 6 also fills the UOM column from getUOM.
						table.setIDValueAt(getUOM(idString), row, 2, false);
						table.setDisplayValueAt(getUOM(idString), row, 2, false);
					}
				}
			}
			validEntry = true;
		} else
			validEntry = false;
		return validEntry;
	}

	private String getUOM(String product_id) {
		// PRD.GET.UOM takes the product in argument 1 and returns the unit in argument 0; on
		// failure the result is empty, which blanks the UOM cell.
		String uno_prod_uom = "";
		try {
			EclipseSubroutine getMess = new EclipseSubroutine("PRD.GET.UOM", 2);
			getMess.setArg(1, product_id);
			getMess.call();
			uno_prod_uom = getMess.getArg(0);
		} catch (SessionException e) {
			LOGGER.error("Failed to complete subroutine call to PRD.GET.UOM.", e);
		}
		return uno_prod_uom;
	}

	private EDynArray getDynArray(String[][] h) {
		EDynArray dyna;
		String s;

		dyna = new EDynArray();
		for (int i = 0; i < h.length; i++) {
			s = "";
			for (int j = 0; j < h[i].length; j++) {
				s = s + h[i][j];
				if (j < h[i].length - 1) {
					s = s + "\u00fd";
				}
			}
			dyna.set(i + 1, s);
		}

		return dyna;
	}

	/** Checks whether the branch/territory in brtr is authorized for this
	 * user and sets view only or clears the field accordingly.
	 */
	public void checkBranch() {
		// Set field visibility and editing according to authorization
		view_ok = false;
		// Both rights are recomputed from scratch for the branch text, with an empty field treated
		// as ALL.
		edit_ok = false;
		String tmp_br = brtr.getDisplayString();

		if (tmp_br.equals("")) {
			tmp_br = "ALL";
		}

		// A branch gets both rights only if listed in vb_list; ALL and territories take the
		// all-territory flags first, then etr_list for edit or vtr_list for view.
		if (BranchTerritoryList.isBranch(tmp_br) && !tmp_br.toUpperCase().equals("ALL")) {
			int bpos = Tools.locate(tmp_br, vb_list, 1, 1);
			if (bpos > 0) {
				edit_ok = true;
				view_ok = true;
			}
		} else {
			if (edit_terr_all) {
				edit_ok = true;
				view_ok = true;
			}
			if (view_terr_all) {
				view_ok = true;
			}

			int epos = Tools.locate(tmp_br, etr_list, 1, 1);
			if (epos > 0) {
				edit_ok = true;
				view_ok = true;
			} else {
				int vpos = Tools.locate(tmp_br, vtr_list, 1, 1);
				if (vpos > 0) {
					view_ok = true;
				}
			}
		}

		// Implement authorization restrictions according to branch level
		if (view_ok && !edit_ok || level == 1) {
			// Reached when the branch is view-only or when level is 1, since && binds tighter than
			// ||; with no rights at all the branch field is cleared instead and view-only mode is
			// left as it was.
			setViewOnly(true);
		} else if (!view_ok && !edit_ok) {
			brtr.setValue("");
			brtr.setDisplayString("");
			brtr.requestFocus();
		} else {
			setViewOnly(false);
		}
	}

	protected void loadData() {
		// The four lists are reset before the lookup, so a failure leaves them empty for display.
		products = new EDynArray("");
		dproducts = new EDynArray("");
		quantites = new EDynArray("");
		unit_list = new EDynArray("");
		boolean loaded = false;
		try {
			prod_fam = new ProductFamily(fam_rid, fam_br, new EDynArray());
			EclipseSubroutine getTable = new EclipseSubroutine("PROD.FAMILY.MAINT.DATA", 4);
			// Arguments: products in 0, quantities in 1, description in 2; results: products in 0,
			// quantities and units as attributes 1 and 2 of argument 1, descriptions in 2.
			getTable.setArg(0, prod_fam.getField(ProductFamily.PRODUCT));
			getTable.setArg(2, prod_fam.getField(ProductFamily.DESCRIPTION));
			getTable.setArg(1, prod_fam.getField(ProductFamily.QUANTITY));
			getTable.call();

			EDynArray prod_uom = new EDynArray(getTable.getArg(1));
			products.setValue(getTable.getArg(0));
			quantites.setValue(prod_uom.get(1));
			dproducts.setValue(getTable.getArg(2));
			unit_list.setValue(prod_uom.get(2));
			loaded = true;

		} catch (SessionException ue) {
			LOGGER.error("Failed to complete subroutine call to PROD.FAMILY.MAINT.DATA.", ue);
			return;
		} finally {
			// The finally block runs even after the failure return, so the screen is always
			// displayed and authorization checked; when loading failed it is forced view only.
			setIDOnly(false);
			display();
			checkBranch();
			if (!loaded)
				setViewOnly(true);
		}
	}

	/** Clears any currently displayed data.*/
	protected void clearFields() {
		fam_id.setValue("");
		brtr.setValue("");
		brtr.setDisplayString("");
		desc.setValue("");
		woe.setValue("");
		table.clearTable();
		// Clearing also resets changed_flag, so callers that clear after edits drop the
		// pending-change prompt.
		changed_flag = false;
	}

	/** Displays the current ProductFamily record.
	 */
	protected void display() {
		// clearFields runs first and empties brtr before fam_br is set again.
		clearFields();
		fam_id.setValue(fam_rid);
		brtr.setValue(fam_br);
		desc.setValue(prod_fam.getField(ProductFamily.DESCRIPTION));
		// setValue gets the opposite of the stored SAVE_WOE flag, mirroring the inversion
		// saveFamily applies with isSelected.
		woe.setValue(Tools.uniInt(prod_fam.getField(ProductFamily.SAVE_WOE)) == 1 ? "0" : "1");

		EDynArray comments = new EDynArray(prod_fam.getField(ProductFamily.PRODUCT_COMMENTS));

		int row_count = Tools.dcount(products, '\u00fd');
		EDynArray tableData = new EDynArray();
		// Each row gets the product ID and text as values 1 and 2 of attribute 1, then quantity,
		// UOM and comment in attributes 2 to 4, matching the table columns.
		for (int i = 0; i <= row_count; i++) {
			tableData.set(i + 1, 1, 1, products.get(1, i + 1).toString());
			tableData.set(i + 1, 1, 2, dproducts.get(1, i + 1).toString());
			tableData.set(i + 1, 2, quantites.get(1, i + 1).toString());
			tableData.set(i + 1, 3, unit_list.get(1, i + 1).toString());
			tableData.set(i + 1, 4, comments.get(1, 1, i + 1).toString());
		}
		table.setData(tableData);
	}

	protected void setNewEnabled(boolean value) {
		// Keeps the New button and New menu item in step; new_menu must already exist.
		new_button.setEnabled(value);
		new_menu.setEnabled(value);
	}

	/** Inner class used for pop-up dialog for
	 * creation of New Product Family records.*/
	public class NewProductFamilyDialog extends ContentPane {
		private InputField new_id_field;
		private BranchInputField new_brtr_field;

		/**
		 * Lays out the ID and branch inputs above OK and Cancel, which both close the dialog.
		 */
		public void initContent() {
			JLabel id_label = new JLabel("Product Family ID");
			JLabel brtr_label = new JLabel("Branch/Territory");
			new_id_field = new InputField("new family", new Validation("", "MCU"), 15, false);
			new_id_field.setPreferredWidth(15);
			new_brtr_field = new BranchInputField("Branch_input", 9, true, false, true);
			new_brtr_field.setValidateOnEnter(true);

			JPanel input_panel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0;
			input_panel.add(id_label, c);
			c.weightx = 1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			input_panel.add(new_id_field, c);
			c.gridwidth = 1;
			c.weightx = 0;
			input_panel.add(brtr_label, c);
			c.weightx = 1;
			input_panel.add(new_brtr_field, c);

			EButton ok = new EButton("OK", OK_STR, 'O', this);
			ok.setActionCommand(OK_STR);
			EButton cancel = new EButton("Cancel", CANCEL_STR, 'C', this);
			cancel.setActionCommand(CANCEL_STR);

			JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			button_panel.add(ok);
			button_panel.add(cancel);

			setLayout(new BorderLayout());
			add(input_panel, BorderLayout.CENTER);
			add(button_panel, BorderLayout.SOUTH);
			setTitle("Create a New Product Family");
		}

		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			// The command becomes the return value, which createNewFamily reads along with
			// getNewID and getNewBrtr.
			setReturnValue(cmd);
			closeWindow();
		}

		public String getNewID() {
			String id = new_id_field.getID();
			// A null ID comes back empty, which createNewFamily treats like Cancel.
			return id == null ? "" : id;
		}

		public String getNewBrtr() {
			String brtr = new_brtr_field.getDisplayString();
			// An empty branch defaults to ALL.
			if (brtr == null || "".equals(brtr))
				brtr = "ALL";
			return brtr;
		}
	}

	/**
	 * Set by edits, cleared by saveFamily and clearFields; verifySave and copyFamily use it to
	 * decide whether to prompt.
	 */
	private boolean changed_flag = false;
	private boolean view_only_flag = false;
	/**
	 * Set by setNewDisplay and cleared by saveFamily.
	 */
	private boolean new_item_flag = false;
	/**
	 * edit_ok and view_ok are recomputed by checkBranch for the current branch; the other three
	 * come only from frameOpened.
	 */
	private boolean edit_ok, view_ok, all_auth, edit_terr_all, view_terr_all;
	private boolean dupsOK;
	/**
	 * Key of the family shown: set by the constructor, the family ID handler and verifyInput mode
	 * 1, and read by loadData and display.
	 */
	private String fam_rid, fam_br;
	/**
	 * Authorization level from shouldShowPane.
	 */
	private int level;
	private static final Logger LOGGER = Logger.getLogger(ProductFamilyMaintenance.class);
}
