/*
 * Swing screen for maintaining forms printers, built as three tabs: general settings (printer
 * name, network path, branch and trays), mapping forms to trays, and assigning printer locations.
 * Choosing an Eclipse printer name loads its record through ECL.FORMS.GET.PTR.INFO, fills all four
 * tables and enables the other controls. Changing the network path rereads the driver's trays and
 * form types. Saving runs the tray and form checks, then writes the assembled printerInfo record
 * through ECL.FORMS.UPD.PTR.INFO. The handlers share changedFlag, newPrinter, svPrinterPath and
 * useTrays, and printerInfo must be loaded by selecting a printer before any save.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.PrinterLocationMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own listener for buttons and menu items, field edits, table edits, cell editability
 * and tab switches, so every user action is routed through the overridden handler methods below.
 */
public class EclipseFormsPrinterSetup extends ContentPane implements ActionListener, InputChangeListener, EditabilityVerifier, ChangeListener
{

	// INSTANCE VARIABLES
	private EclipseTabbedPane tabbedPane;
	/**
	 * Columns are the "Allow Use?" flag, the tray name and the form type; rows are rebuilt from
	 * driver data by updateTraysForms.
	 */
	private EclipseTable trayTable;		// Trays setup
	/**
	 * Columns are a select checkbox, the read-only form name and the tray chosen for that form.
	 */
	private EclipseTable formsTable;		// Forms to Trays setup
	/**
	 * Shows either every location or only the branch's locations, depending on locsToggle.
	 */
	private EclipseTable availLocsTable;	// Printer Locations setup
	/**
	 * Its rows are saved as attribute 6 of printerInfo.
	 */
	private EclipseTable assignedLocsTable;

	/**
	 * Validated against printerList; choosing a value is what loads a printer into the screen.
	 */
	private InputField eclipsePrinterName;
	/**
	 * Validated against the network printer list from getValidPrinters.
	 */
	private InputField networkPrinterPath;
	private BranchInputField printerBranch;
	/**
	 * When ticked, the available-locations table shows allPrinterLocs instead of brPrinterLocs.
	 */
	private EclipseCheckBox locsToggle;		// PrinterLocations toggle
	/**
	 * When ticked, tray names can be typed and tray rows added or deleted instead of coming from
	 * the printer driver.
	 */
	private EclipseCheckBox manualOverride;
	private EButton testPrintButton;
	private EButton refreshPrinterButton;
	private EButton addButton;		// Add button on Printer Locs tab
	private EButton removeButton;		// Remove button on Printer Locs tab

	private JPanel ptrLocsPanel;

	/**
	 * Form list from the control record; setFormTableData gives each row an empty checkbox value
	 * in front of the form name.
	 */
	private EDynArray validForms;
	/**
	 * Both lists come from one ECL.FORMS.GET.PTR.LOCS call; the toggle only switches between these
	 * cached lists.
	 */
	private EDynArray allPrinterLocs, brPrinterLocs;
	/**
	 * printerInfo holds the loaded record, with attributes 2 to 8 being network path, branch,
	 * trays, forms, locations, override flag and printer name. driverInfo holds the driver result,
	 * attribute 1 trays and attribute 2 form types.
	 */
	private EDynArray printerInfo, formsNotAssigned, driverInfo;
	/**
	 * useTrays attribute 1 holds the tray IDs whose "Allow Use?" box is ticked. printerIDList
	 * attribute 1 holds printer IDs in the same order as the names in printerList.
	 */
	private EDynArray validPrinters, useTrays, printerIDList;

	/**
	 * Validation for the tray column of formsTable; setAvailTrays refills it from useTrays.
	 */
	private DataValidation validTrays;

	private EclipseLabel ptrNameLbl;		// Printer Name - bottom StatusBar
	private ELabel genMsgLbl;
	private ELabel messageLabel;		// Tab error messages
	/**
	 * Last accepted network path; a rejected path change puts this value back into
	 * networkPrinterPath.
	 */
	private String svPrinterPath;
	/**
	 * Shared validation object: getPrinterList refills it in place, so eclipsePrinterName sees new
	 * choices without being rebuilt.
	 */
	private DataValidation printerList = new DataValidation("");
	/**
	 * Validation for the tray table's form type column; filled from driver data, or emptied when
	 * manual override is on.
	 */
	private DataValidation printerFormTypes = new DataValidation("");

	// Menu Variables
	private EMenu[] menus;
	private EMenuItem saveMenuItem;
	private EMenuItem copyMenuItem;			// Copy menu item
	private EMenuItem deleteMenuItem;		// Delete menu item

	// TABLE COLUMNS
	private EclipseTableColumn availLocsColumn;
	private EclipseTableColumn traysColumn, formsColumn;

	// FLAGS
	private boolean changedFlag;
	/**
	 * Set after a successful copy so the next save sends NEW_RECORD instead of UPD_RECORD.
	 */
	private boolean newPrinter;
	/**
	 * Set by confirmSave; false only when the user chose to save but validation failed, which
	 * keeps the window open.
	 */
	private boolean allowClose;

	// CONSTANTS
	private static final String helpid = "eclipseformsprintersetup~";
	private static final String GENERAL_TAB = "General Settings";
	private static final String MAP_FORMS_TAB = "Map Form to Tray";
	private static final String PRINTER_LOCS_TAB = "Printer Locations";
	private static final Logger LOGGER = Logger.getLogger(EclipseFormsPrinterSetup.class);

	/**
	 * Update codes passed as argument 0 to ECL.FORMS.UPD.PTR.INFO.
	 */
	private final static int UPD_RECORD = 1;	// Update record
	private final static int DEL_RECORD = 2;	// Delete record
	private final static int NEW_RECORD = 3;	// New record

	private static final long serialVersionUID = -2167087770476156252L;

	/**
	 * Menus are created before the tabs, and the status bar after them. Tab order matters: index 1
	 * is the Map Form tab, which checkTraysAllowed and checkFormAssignment reach by index, and
	 * getCurrentTab compares the titles with these constants.
	 */
	@Override
	public void initContent()
	{
		createMenus();
		tabbedPane = new EclipseTabbedPane();
		tabbedPane.addTab(GENERAL_TAB, buildGeneralPanel(), KeyEvent.VK_G);
		tabbedPane.addTab(MAP_FORMS_TAB, buildMapFormsPanel(), KeyEvent.VK_M);
		tabbedPane.addTab(PRINTER_LOCS_TAB, buildPrinterLocationsPanel(), KeyEvent.VK_L);
		tabbedPane.addChangeListener(this);
		tabbedPane.setPreferredSize(new Dimension(600, 420));
		this.setLayout(new BorderLayout());
		this.add(tabbedPane, BorderLayout.CENTER);
		this.add(createStatusBar(), BorderLayout.SOUTH);
	}

	/**
	 * Each tab gets its own copy of these four buttons, all dispatched by action command in
	 * menuActionPerformed. Only the first column has horizontal weight, so it takes the extra
	 * width and OK, Cancel and Apply sit packed to its right.
	 */
	private Container createButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.weightx = 3.0;
		gc.weighty = 0.0;
		gc.gridx = 0;
		gc.gridy = 0;

		EButton addPtr = new EButton(helpid + "addPtr", "Add New Printer");
		EButton ok = new EButton(helpid + "ok", "OK");
		EButton can = new EButton(helpid + "can", "Cancel");
		EButton apply = new EButton(helpid + "apply", "Apply");

		addPtr.setActionCommand("Add New Printer");
		ok.setActionCommand("OK");
		can.setActionCommand("Cancel");
		apply.setActionCommand("Apply");

		addPtr.setMnemonic('N');
		ok.setMnemonic('O');
		can.setMnemonic('C');
		apply.setMnemonic('y');

		addPtr.addActionListener(this);
		ok.addActionListener(this);
		can.addActionListener(this);
		apply.addActionListener(this);

		buttonPanel.add(addPtr, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		buttonPanel.add(ok, gc);
		gc.gridx++;
		buttonPanel.add(can, gc);
		gc.gridx++;
		buttonPanel.add(apply, gc);

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
		p.add(buttonPanel, BorderLayout.CENTER);

		return p;
	}

	/**
	 * Creates ptrNameLbl, which later shows the loaded printer's name; the second slot holds the
	 * view-only label and takes all spare width.
	 */
	private EclipseStatusBar createStatusBar()
	{
		ptrNameLbl = new EclipseLabel(helpid + "ptrNameLbl");
		ptrNameLbl.setName("ptrNameLbl");
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add("Printer : ", ptrNameLbl, 20, 0.0);
		sbar.add("", getViewOnlyLabel(), 20, 1.0);
		return sbar;
	}

	/**
	 * Builds the General Settings tab. getPrinterList and getValidPrinters run first because the
	 * name and path fields are built on printerList and validPrinters. Path, branch, override and
	 * the two tray buttons start disabled until a printer name is chosen.
	 */
	private JPanel buildGeneralPanel()
	{
		// --------------
		// Printer Name
		// --------------
		JPanel ptrName = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		getPrinterList();
		getValidPrinters();

		eclipsePrinterName = new InputField(helpid + "eclipsePrinterName", printerList, 50, true);
		networkPrinterPath = new InputField(helpid + "networkPrinterPath", new DataValidation(validPrinters), 60, false);
		printerBranch = new BranchInputField(helpid + "printerBranch", 10, false);

		eclipsePrinterName.setPreferredWidth(10);
		networkPrinterPath.setPreferredWidth(20);

		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = new Insets(5, 5, 5, 5);
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = .25;
		ptrName.add(new ELabel("", "Eclipse Printer Name"), gc);
		gc.gridx++;
		gc.weightx = .50;
		ptrName.add(eclipsePrinterName, gc);
		gc.gridx++;
		gc.weightx = .25;
		ptrName.add(new ELabel("", ""));
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = .25;
		ptrName.add(new ELabel("", "Network Printer Name"), gc);
		gc.gridx++;
		gc.weightx = .50;
		ptrName.add(networkPrinterPath, gc);
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = .25;
		ptrName.add(new ELabel("", "Printer Branch"), gc);
		gc.gridx++;
		gc.weightx = .50;
		ptrName.add(printerBranch, gc);
		gc.gridx++;
		gc.weightx = .25;
		ptrName.add(new ELabel("", ""));

		eclipsePrinterName.addInputChangeListener(this);
		networkPrinterPath.addInputChangeListener(this);
		printerBranch.addInputChangeListener(this);
		// Enabled only once a printer name is chosen, and disabled again by clearAndRestart.
		networkPrinterPath.setEnabled(false);
		printerBranch.setEnabled(false);

		// --------------
		// Printer Trays
		// --------------
		JPanel trays = new JPanel(new GridBagLayout());
		GridBagConstraints gc2 = new GridBagConstraints();

		gc2.anchor = GridBagConstraints.NORTHWEST;
		gc2.fill = GridBagConstraints.BOTH;
		gc2.insets = new Insets(5, 5, 5, 5);
		gc2.gridheight = 1;
		gc2.gridwidth = 1;
		gc2.weightx = 1.0;
		gc2.weighty = 0.0;
		gc2.gridx = 0;
		gc2.gridy = 0;

		trayTable = null;
		EclipseTableColumn[] cols = new EclipseTableColumn[3];

		cols[0] = TableColumnFactory.createCheckBoxColumn("Allow Use?");
		cols[1] = TableColumnFactory.createInputTableColumn("Trays", null, 25, true, false, true, 20);
		cols[2] = TableColumnFactory.createInputTableColumn("Form Type", printerFormTypes, 25, true, false, true, 15);

		traysColumn = cols[1];
		formsColumn = cols[2];

		// Tray names come from the driver, so this column is read-only unless manual override is
		// on; form types stay editable and are checked against printerFormTypes.
		traysColumn.setEditable(false);
		formsColumn.setEditable(true);
		trayTable = new EclipseTable(cols, false, true, false);
		trayTable.setEnterToTabMap();
		trayTable.setVisibleRowCount(5);
		trayTable.addTableInputChangeListener(this);

		// Both buttons stay disabled until a printer is loaded, because their actions read the
		// network path and the tray rows.
		testPrintButton = new EButton(helpid + "testprint", "Print Test Page");
		testPrintButton.setMnemonic('P');
		testPrintButton.setActionCommand("Print");
		testPrintButton.addActionListener(this);
		testPrintButton.setEnabled(false);

		refreshPrinterButton = new EButton(helpid + "refreshprinter", "Refresh Printer Settings");
		refreshPrinterButton.setMnemonic('R');
		refreshPrinterButton.setActionCommand("Refresh");
		refreshPrinterButton.addActionListener(this);
		refreshPrinterButton.setEnabled(false);

		manualOverride = new EclipseCheckBox(helpid + "manualoverride", "Manual Override");
		manualOverride.setMnemonic('O');
		manualOverride.setActionCommand("Override");
		manualOverride.addActionListener(this);
		manualOverride.setEnabled(false);

		JPanel bp = new JPanel(new GridBagLayout());
		GridBagConstraints gc3 = new GridBagConstraints();

		gc3.anchor = GridBagConstraints.NORTHWEST;
		gc3.insets = new Insets(5, 0, 5, 5);
		gc3.gridheight = 1;
		gc3.gridwidth = 1;
		gc3.weightx = 1.0;
		gc3.weighty = 0.0;
		gc3.gridx = 0;
		gc3.gridy = 0;
		bp.add(testPrintButton, gc3);
		gc3.gridy++;
		bp.add(refreshPrinterButton, gc3);

		trays.add(trayTable.getScrollContainer(), gc2);
		gc2.gridx++;
		trays.add(bp, gc2);
		gc2.gridx = 0;
		gc2.gridy++;
		trays.add(manualOverride, gc2);

		// --------------
		// General Panel
		// --------------

		JPanel genMsgPanel = new JPanel(new BorderLayout());
		genMsgLbl = new ELabel("", " ");
		genMsgPanel.add(genMsgLbl, BorderLayout.WEST);

		JPanel pName = new JPanel(new BorderLayout());
		pName.setBorder(BorderFactory.createTitledBorder("Printer Name"));
		pName.add(ptrName, BorderLayout.WEST);

		JPanel tTable = new JPanel(new BorderLayout());
		tTable.setBorder(BorderFactory.createTitledBorder("Trays in this Printer"));
		tTable.add(trays, BorderLayout.WEST);

		JPanel genPanel = new JPanel(new BorderLayout());
		genPanel.add(pName, BorderLayout.NORTH);
		genPanel.add(tTable, BorderLayout.CENTER);
		genPanel.add(genMsgPanel, BorderLayout.SOUTH);

		JPanel genTab = new JPanel(new BorderLayout());
		genTab.add(genPanel, BorderLayout.CENTER);
		genTab.add(createButtonPanel(), BorderLayout.SOUTH);

		return genTab;
	}

	/**
	 * Creates the MAP FORMS TO TRAYS tab
	 */
	private JPanel buildMapFormsPanel()
	{
		String msg = "Select the document you want to print and the corresponding tray ";
		msg += "of this printer.";

		// Create the Forms table
		formsTable = null;
		validTrays = new DataValidation("");

		EclipseTableColumn cols[] = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createCheckBoxColumn("");
		cols[1] = TableColumnFactory.createReadOnlyColumn("Forms", false, 30);
		cols[2] = TableColumnFactory.createInputTableColumn("Trays", validTrays, 20, true, false, true, 20);

		formsTable = new EclipseTable(cols, false, true, false);
		formsTable.setEnterToTabMap();
		formsTable.setVisibleRowCount(10);
		formsTable.setEnabled(false);
		formsTable.setEditabilityVerifier(this);
		formsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		formsTable.addTableInputChangeListener(this);

		JPanel hdrPanel = new JPanel(new BorderLayout());
		hdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		hdrPanel.add(new ELabel("", msg), BorderLayout.WEST);

		JPanel messagePanel = new JPanel(new BorderLayout());
		messagePanel.setPreferredSize(new Dimension(600, 30));
		messageLabel = new ELabel("", " ");
		messagePanel.add(messageLabel, BorderLayout.WEST);

		JPanel formsPanel = new JPanel(new BorderLayout());
		formsPanel.add(hdrPanel, BorderLayout.NORTH);
		formsPanel.add(formsTable.getScrollContainer(), BorderLayout.CENTER);
		formsPanel.add(messagePanel, BorderLayout.SOUTH);

		JPanel formsTab = new JPanel(new BorderLayout());
		formsTab.add(formsPanel, BorderLayout.CENTER);
		formsTab.add(createButtonPanel(), BorderLayout.SOUTH);

		return formsTab;
	}

	/**
	 * Creates the PRINTER LOCATIONS tab
	 */
	private JPanel buildPrinterLocationsPanel()
	{
		// Creates the header panel for the Locations tab
		createPtrLocsLbl();
		JPanel hdrPanel = new JPanel(new BorderLayout());
		hdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		hdrPanel.add(ptrLocsPanel, BorderLayout.WEST);

		// Add and Remove buttons
		addButton = new EButton(helpid + "addbutton", "Add >>");
		removeButton = new EButton(helpid + "removebutton", "<< Remove");
		addButton.setMnemonic('A');
		addButton.setActionCommand("Add");
		removeButton.setMnemonic('R');
		removeButton.setActionCommand("Remove");
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		addButton.setEnabled(false);
		removeButton.setEnabled(false);

		GridBagConstraints gc = new GridBagConstraints();

		// The button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(100, 0, 100, 0));
		buttonPanel.setLayout(new GridBagLayout());
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = .50;
		gc.weightx = 0.0;
		gc.insets = new Insets(0, 10, 0, 10);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.WEST;
		gc.weighty = .00;
		gc.gridy = 1;
		buttonPanel.add(addButton, gc);
		gc.gridy = 2;
		buttonPanel.add(removeButton, gc);

		buttonPanel.add(Box.createVerticalStrut(50));

		// Available and Assigned Printer Locations Tables
		createAvailLocsTable();
		createAssignLocsTable();

		// toggle button for display group
		locsToggle = new EclipseCheckBox("locsToggle", "Show All Locations");
		locsToggle.setActionCommand("Toggle Locs");
		locsToggle.setEnabled(false);
		locsToggle.addActionListener(this);
		// layout for locs tables and buttons
		JPanel tblPanel = new JPanel(new BorderLayout());
		tblPanel.add(availLocsTable.getScrollContainer(), BorderLayout.WEST);
		tblPanel.add(buttonPanel, BorderLayout.CENTER);
		tblPanel.add(assignedLocsTable.getScrollContainer(), BorderLayout.EAST);
		tblPanel.add(locsToggle, BorderLayout.SOUTH);

		JPanel locsTab = new JPanel(new BorderLayout());
		locsTab.add(hdrPanel, BorderLayout.NORTH);
		locsTab.add(tblPanel, BorderLayout.CENTER);
		locsTab.add(createButtonPanel(), BorderLayout.SOUTH);

		return locsTab;
	}

	/** 
	 * Creates the Available Locations table. This table shows the
	 * printer locations that can be assigned to this printer.
	 */
	private void createAvailLocsTable()
	{
		availLocsTable = null;

		// create new columns
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Available Locations", false, 28);

		availLocsTable = new EclipseTable(cols, false, true, false);
		availLocsTable.addTableInputChangeListener(this);
		availLocsTable.setVisibleRowCount(10);
		availLocsColumn = cols[0];
	}

	/** 
	 * Creates the assigned locations table. This table will show the printer
	 * locations which have been selected for this printer. They are saved
	 * with the printer settings.
	 */
	private void createAssignLocsTable()
	{
		assignedLocsTable = null;

		// create new columns
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Assigned Locations", false, 28);
		// new EclipseTable
		assignedLocsTable = new EclipseTable(cols, false, true, false);
		assignedLocsTable.addTableInputChangeListener(this);
		assignedLocsTable.setVisibleRowCount(10);
	}

	/**
	 * Creates the panel containing header message and hyperlink
	 */
	private void createPtrLocsLbl()
	{
		String msg1 = "<html>Select the location(s) that will use this printer.</html>";
		String msg2 = "<html>To add a new printer location <a href>click here</a>.</html>";

		ELabel hdr1 = new ELabel("", msg1);
		ELabel hdr2 = new ELabel("", msg2);
		hdr2.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 1)
				{
					openPlm();
				}
			}
		});

		ptrLocsPanel = new JPanel(new BorderLayout());
		ptrLocsPanel.add(hdr1, BorderLayout.NORTH);
		ptrLocsPanel.add(hdr2, BorderLayout.CENTER);
	}

	/**
	 * FRAMEOPENED EVENT
	 * Sets the focus to the Eclipse Printer Name input field.
	 * Sets the data tables in the Forms section from the control record.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		setFormTableData();
		eclipsePrinterName.requestFocus();
	}

	// METHODS
	/**
	 * Retrieves the list of printers and their IDs.
	 */
	public DataValidation getPrinterList()
	{
		EDynArray ptrList = new EDynArray();
		EDynArray ptrIDList = new EDynArray();
		printerIDList = new EDynArray(); // Clear Printer ID list before getting list of printers

		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("ECL.FORMS.GET.PTR.LIST", 3);
			subr.call();
			ptrList.setValue(subr.getArg(0));
			ptrIDList.setValue(subr.getArg(1));
		}
		catch (SessionException se)
		{
			LOGGER.error("Could Not Get Printer Listing", se);
		}
		printerList.setDataList(ptrList);
		printerIDList.setValue(ptrIDList);

		return printerList;
	}

	/**
	 * Get Network Printer Names
	 */
	private void getValidPrinters()
	{
		EclipseFormsGetPrinterInfo driverData = new EclipseFormsGetPrinterInfo();
		// An empty path asks for the list of valid network printers rather than one printer's
		// details.
		validPrinters = driverData.getPrinterInfo(""); // Get list of valid Network printers
	}

	/**
	 * Updates validation lists with forms types for printer selected
	 */
	private void getPrinterFormTypes(String printerPath)
	{
		// Attribute 2 of the driver result is the form type list, which becomes the choices for
		// the tray table's form type column.
		EclipseFormsGetPrinterInfo driverData = new EclipseFormsGetPrinterInfo();
		printerFormTypes.setDataList(driverData.getPrinterInfo(printerPath).get(2));
	}

	/**
	 * Returns the ID of the printer currently entered
	 */
	private String getPrinterID()
	{
		String eclPtrName = eclipsePrinterName.getID();
		EDynArray ptrList = printerList.getDisplayList();
		int pos = Tools.locate(eclPtrName, Tools.raise(ptrList, 1), 0);
		String ptrID = printerIDList.get(1, pos).toString();
		return ptrID;
	}

	/**
	 * Update Printer Settings with New Printer data
	 */
	private boolean getPrinterSettings()
	{
		String printerPath = networkPrinterPath.getID();
		EclipseFormsGetPrinterInfo driverData = new EclipseFormsGetPrinterInfo();
		driverInfo = driverData.getPrinterInfo(printerPath); // Get list of forms for Printer

		// if couldn't access this printer
		if ((driverInfo.get(1).equals("") || driverInfo.get(2).equals("")))
		{
			String accessPtrErrMsg = "<html><body>The system cannot read the printer information for the printer entered.<br><br>";
			accessPtrErrMsg += "Select OK to accept the changes to the new printer and <b>clear the current tray information</b> or <br>";
			accessPtrErrMsg += "Select Cancel to abort changes and keep the current printer.<br><br></body></html>";

			int resp = EclipseOptionPane.showConfirmDialog(helpid + "printeraccesserror", this, accessPtrErrMsg, "Unable to access printer information", 2, 2);

			if (resp == EclipseOptionPane.OK_OPTION)
			{
				// clear the tray columns, allow new trays and forms, manual override = true
				trayTable.clearTable();
				traysColumn.setEditable(true);
				trayTable.setNewOk(true);
				trayTable.setDeleteOk(true);
				manualOverride.setSelected(true);
			}
			else
			{
				if (svPrinterPath.equals(""))
				{
					networkPrinterPath.setValue("");
				}
				else if (!(svPrinterPath.equals("")) && (!svPrinterPath.equals(networkPrinterPath.getID())))
				{
					networkPrinterPath.setValue(svPrinterPath);
				}
				return false;

			}
		}
		else
		{
			// A false result here means the user declined to replace the existing tray rows.
			if (!updateTraysForms(driverInfo))
			{
				// Keep original Network Printer Path
				if (svPrinterPath.equals(""))
				{
					networkPrinterPath.setValue("");
				}
				else if (!svPrinterPath.equals(networkPrinterPath.getID()))
				{
					networkPrinterPath.setValue(svPrinterPath);
				}
				return false;
			}
		}
		svPrinterPath = networkPrinterPath.getDisplayString();
		return true;

	}

	/**
	 * Retrieve valid form #'s from control file.
	 */
	private void setFormTableData()
	{
		EDynArray validFormsRec = Tools.readControlRecord("PRINTER.SETUP.VALID.FORMS");
		validForms = validFormsRec.get(1).raise(1);
		int formCnt = validForms.dcount();
		if (validForms.equals(""))
		{
			return;
		}
		for (int row = 1; row <= formCnt; row++)
		{
			validForms.insert(row, 1, "");
		}
		formsTable.setData(validForms);
		formsTable.setEnabled(false);
	}

	/**
	 * Retrieves all Printer Locations and sets the values into the table
	 */
	private void setLocsTableData()
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("ECL.FORMS.GET.PTR.LOCS", 3);
			subr.setArg(2, printerBranch.getID());
			subr.call();
			allPrinterLocs = new EDynArray(subr.getArg(0));
			brPrinterLocs = new EDynArray(subr.getArg(1));
		}
		catch (SessionException se)
		{
			LOGGER.error("Could Not Get Printer Locations Listing", se);
			allPrinterLocs = new EDynArray();
			brPrinterLocs = new EDynArray();
		}

		if (locsToggle.isSelected())
		{
			availLocsColumn.setHeaderValue("Available Locations - Br: All");
			availLocsTable.setData(allPrinterLocs);
		}
		else
		{
			availLocsColumn.setHeaderValue("Available Locations - Br: " + printerBranch.getID());
			availLocsTable.setData(brPrinterLocs);
		}
	}

	/**
	 * Save printer settings to record
	 */
	private boolean savePrinterSettings(int updateType)
	{
		if (updateType != DEL_RECORD)
		{
			if (!(checkTraysAllowed() && checkFormAssignment() && checkTrayAssignment()))
			{
				return false;
			}
		}
		String printerID = getPrinterID();
		String errMsg = "";

		printerInfo.set(2, networkPrinterPath.getID());
		printerInfo.set(3, printerBranch.getID());
		printerInfo.set(4, Tools.lower(trayTable.getData(), 1));
		printerInfo.set(5, Tools.lower(formsTable.getData(), 1));
		printerInfo.set(6, Tools.lower(assignedLocsTable.getData(), 1));
		printerInfo.set(7, manualOverride.isSelected());
		printerInfo.set(8, eclipsePrinterName.getID());

		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("ECL.FORMS.UPD.PTR.INFO", 4);
			subr.setArg(0, updateType);
			subr.setArg(1, printerID);
			subr.setArg(2, printerInfo);
			subr.call();
			errMsg = subr.getArg(3);
		}
		catch (SessionException se)
		{
			LOGGER.error("Could not update printer settings", se);
			return false; // exit if update fails
		}
		if (!errMsg.equals(""))
		{
			EclipseOptionPane.showErrorMessage(helpid + "saveError", this, "There was an error updating Printer settings.");
			return false;
		}
		// Update successful - clear changed flag and enable copy
		newPrinter = false;
		changedFlag = false;
		copyMenuItem.setEnabled(true);
		return true;
	}

	/**
	 * Asks the user to confirm deleting the printer record
	 */
	private boolean deletePrinter()
	{
		String printerName = eclipsePrinterName.getID();
		String msg = "Do you want to continue?";
		int resp = EclipseOptionPane.showConfirmDialog(helpid + "deletePrinter", this, msg, "Delete Printer - " + printerName, 5, 2);

		if (resp != EclipseOptionPane.YES_OPTION)
		{
			return false;
		}
		return true;
	}

	/**
	 * Copy Printer - uses new record
	 * Accepts a new Eclipse Printer Name for the copy
	 */
	private boolean copyPrinter()
	{
		String message = "Eclipse Printer Name";
		EDynArray ans = EclipseOptionPane.showInputDialog(helpid + "copyPrinter", this, message, "Copy Printer", "", 20);
		if(ans == null || ans.equals(1, "")) return false;
		boolean printerExists = Tools.findString(ans.get(1).toString(), printerList.getIDList());
		if (printerExists)
		{
			String errMsg = "Printer already exists. Copy failed.";
			EclipseOptionPane.showErrorMessage(helpid + "existingPrinterName", this, errMsg, "Printer Exists");
			return false;
		}
		String newEclPtrName = ans.get(1).toString();
		eclipsePrinterName.setID(newEclPtrName);
		eclipsePrinterName.setDisplayString(newEclPtrName);
		setTitle("Eclipse Forms Printer Setup - " + newEclPtrName);
		ptrNameLbl.setText(newEclPtrName);
		saveMenuItem.setEnabled(true);
		changedFlag = true;
		return true;

	}

	/**
	 * Clears the params entered and defaults to Printer Setup for new record
	 */
	private void clearAndRestart()
	{
		eclipsePrinterName.setValue("");
		networkPrinterPath.setValue("");
		printerBranch.setValue("");
		// getTitle returns the base title without a printer name, which removes the name added on
		// selection.
		setTitle(getTitle());
		ptrNameLbl.setText("");
		messageLabel.setText("");
		genMsgLbl.setText("");
		tabbedPane.setIconAt(1, null);

		trayTable.clearTable();
		formsTable.clearTable();
		availLocsTable.clearTable();
		assignedLocsTable.clearTable();

		availLocsColumn.setHeaderValue("Available Locations");

		changedFlag = false;
		newPrinter = false;
		saveMenuItem.setEnabled(false);
		networkPrinterPath.setEnabled(false);
		printerBranch.setEnabled(false);
		manualOverride.setEnabled(false);
		testPrintButton.setEnabled(false);
		refreshPrinterButton.setEnabled(false);
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
		locsToggle.setEnabled(false);
		copyMenuItem.setEnabled(false);
		deleteMenuItem.setEnabled(false);
		trayTable.setEnabled(false);

		getPrinterList();
		setFormTableData();

		tabbedPane.setSelectedIndex(0);
		eclipsePrinterName.setEnabled(true);
		eclipsePrinterName.requestFocus();

	}

	/** 
	 * Retrieves printer info for table display
	 */
	private void getPrinterInfo()
	{
		String printerID = getPrinterID();
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("ECL.FORMS.GET.PTR.INFO", 3);
			subr.setArg(0, printerID);
			subr.call();
			printerInfo = new EDynArray(subr.getArg(1));
		}
		catch (SessionException se)
		{
			LOGGER.error("Could Not Get Printer Info", se);
			printerInfo = new EDynArray();
		}
		networkPrinterPath.setValue(printerInfo.get(2));
		printerBranch.setValue(printerInfo.get(3).raise(1));
		trayTable.setData(printerInfo.get(4).raise(1));
		formsTable.setData(printerInfo.get(5).raise(1));
		assignedLocsTable.setData(printerInfo.get(6).raise(1));
		manualOverride.setSelected(printerInfo.get(7).toBoolean());
		eclipsePrinterName.setValue(printerInfo.get(8));

		if (manualOverride.isSelected())
		{
			// Under manual override there is no driver data, so the form type column gets no
			// choices to validate against.
			printerFormTypes.setDataList("");
			traysColumn.setEditable(true);
			trayTable.setNewOk(true);
			trayTable.setDeleteOk(true);
		}
		else
		{
			getPrinterFormTypes(networkPrinterPath.getID());
			traysColumn.setEditable(false);
			trayTable.setNewOk(false);
			trayTable.setDeleteOk(false);

		}
		svPrinterPath = printerInfo.get(2).toString();
	}

	/**
	 * Checks the selected allowed trays for this printer and sets validation
	 */
	private void setAvailTrays()
	{
		int trayTblCnt = trayTable.getRowCount();
		int trayCnt = 0;
		useTrays = new EDynArray();
		for (int tableRow = 0; tableRow < trayTblCnt; tableRow++)
		{
			if (Tools.uniBoolean(trayTable.getIDValueAt(tableRow, 0)))
			{
				trayCnt++;
				String trayId = trayTable.getIDValueAt(tableRow, 1);
				useTrays.set(1, trayCnt, trayId); // Set to the available trays for this printer
			}
		}
		validTrays.setDataList(useTrays);	// Set available trays to validation options
	}

	// MENU OPTIONS
	@Override
	public String getTitle()
	{
		return "Eclipse Forms Printer Setup";
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Save, Copy Printer and Delete start disabled until a printer is loaded or changed.
	 * menuActionPerformed matches these items by the commands "Save", "Copy Printer", "Delete" and
	 * "Exit".
	 */
	private void createMenus()
	{
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		// File Menu
		saveMenuItem = menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, false);
		saveMenuItem.setEnabled(false);
		copyMenuItem = menus[0].addItem("Copy Printer", 121, 0, this, true, false);
		copyMenuItem.setEnabled(false);
		deleteMenuItem = menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, true, false);
		deleteMenuItem.setEnabled(false);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
	}

	@Override
	public Component[] getExternalMenus()
	{
		return menus;
	}

	// DETERMINES WHETHER WINDOW CAN CLOSE
	@Override
	public boolean windowCloseAllowed()
	{
		if (changedFlag)
		{
			if (confirmSave())
			{
				if (newPrinter)
				{
					savePrinterSettings(NEW_RECORD);
				}
				else
				{
					savePrinterSettings(UPD_RECORD);
				}
			}
			else if (!allowClose)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Confirm Save
	 */
	private boolean confirmSave()
	{
		boolean retVal = true;
		allowClose = true;
		int answer = EclipseOptionPane.showConfirmDialog(helpid + "saveChanges", this, "Do you wish to save your changes?", "Eclipse Forms Printer Setup - " + eclipsePrinterName.getID(), 5,
				2);
		if (answer != EclipseOptionPane.YES_OPTION)
		{
			retVal = false;
		}
		else
		{
			if (checkTraysAllowed() && checkFormAssignment() && checkTrayAssignment())
			{
			}
			else
			{
				allowClose = false;
				retVal = false;
			}
		}
		return retVal;

	}

	/** ACTIVATES USER INPUT ACTIONS */
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		changedFlag = true;

		// ECLIPSE PRINTER NAME
		if (src.equals(eclipsePrinterName))
		{
			// The order matters: getPrinterInfo fills the tray table and branch, then
			// setAvailTrays reads those trays, and setLocsTableData reads that branch. changedFlag
			// is cleared afterwards so a plain load does not enable Save, and the name field is
			// locked until clearAndRestart.
			String eclPtrName = eclipsePrinterName.getID();
			getPrinterInfo(); // for table display
			setAvailTrays(); // set the form types from the trays
			setLocsTableData();
			setTitle("Eclipse Forms Printer Setup - " + eclPtrName);
			ptrNameLbl.setText(eclPtrName);
			networkPrinterPath.setEnabled(true);
			trayTable.setEnabled(true);
			printerBranch.setEnabled(true);
			manualOverride.setEnabled(true);
			testPrintButton.setEnabled(true);
			refreshPrinterButton.setEnabled(true);
			addButton.setEnabled(true);
			removeButton.setEnabled(true);
			locsToggle.setEnabled(true);
			formsTable.setEnabled(true);
			deleteMenuItem.setEnabled(true);
			assignedLocsTable.setEnabled(true);
			copyMenuItem.setEnabled(true);

			formsTable.setEditabilityVerifier(this);
			networkPrinterPath.requestFocus();
			changedFlag = false;
			copyMenuItem.setEnabled(true);
			eclipsePrinterName.setEnabled(false);
		}
		// NETWORK PRINTER PATH
		else if (src.equals(networkPrinterPath))
		{
			// A rejected path puts focus back on the path field and returns early.
			if (!getPrinterSettings())
			{
				networkPrinterPath.requestFocus();
				return;
			}
			trayTable.requestFocus();
		}
		// PRINTER BRANCH
		else if (src.equals(printerBranch))
		{
			// A new branch needs a new location list.
			setLocsTableData();
		}
		if (changedFlag)
		{
			saveMenuItem.setEnabled(true);
			copyMenuItem.setEnabled(false);
		}
	}

	/**
	 * TABLE INPUT - same as TABLE INPUT CHANGE
	 * TRAYS AND FORMS
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		changedFlag = true;
		eclipsePrinterName.setEnabled(false);

		if (getCurrentTab().equals(GENERAL_TAB))
		{
			setAvailTrays();
			checkTraysAllowed();	// Check if any forms no longer match allowed trays
		}
		else if (getCurrentTab().equals(MAP_FORMS_TAB))
		{
			int row = evt.getRow();
			if (!Tools.uniBoolean(formsTable.getIDValueAt(row, 0)))
			{
				formsTable.setIDValueAt("", row, 2, false);
				formsTable.setDisplayValueAt("", row, 2, false);
				checkTraysAllowed();	// Check if any forms no longer match allowed trays
			}
			else
			{
				int trayCnt = Tools.dcount(useTrays.get(1), '\u00fd');
				if (trayCnt == 1)
				{
					formsTable.setIDValueAt(useTrays.get(1, 1), row, 2, false);
					formsTable.setDisplayValueAt(useTrays.get(1, 1), row, 2, false);
				}
			}
		}
		if (changedFlag)
		{
			saveMenuItem.setEnabled(true);
			copyMenuItem.setEnabled(false);
		}
	}

	/**
	 * Button and menu actions both go through menuActionPerformed.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		menuActionPerformed(evt);
	}

	/**
	 * MENU ACTIONS
	 */
	public void menuActionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if (cmd.equals("Exit"))
		{
			closeWindow();
		} // CANCEL BUTTON ACTION COMMAND
		else if (cmd.equals("Cancel"))
		{
			clearAndRestart();
		} // OK, APPLY AND SAVE ACTION COMMANDS
		else if (cmd.equals("Save") || cmd.equals("OK") || cmd.equals("Apply"))
		{
			if (newPrinter)
			{
				if (!savePrinterSettings(NEW_RECORD))	// New Printer
				{
					return;
				}
			}
			else	// Update existing Printer
			{
				if (!savePrinterSettings(UPD_RECORD))
				{
					return;
				}
			}
			if (!cmd.equals("Apply"))
			{
				clearAndRestart();
			}
		} // DELETE
		else if (cmd.equals("Delete"))
		{
			if (deletePrinter())
			{
				// Delete skips validation inside savePrinterSettings, and the screen is reset
				// whatever the result.
				savePrinterSettings(DEL_RECORD);
				clearAndRestart();
			}
		} // FILE - COPY
		else if (cmd.equals("Copy Printer"))
		{
			if (copyPrinter())
			{
				newPrinter = true;
				copyMenuItem.setEnabled(false);
			}
			return;
		} // TEST PRINT BUTTON ACTION COMMAND
		else if (cmd.equals("Print"))
		{
			// A test page needs a tray name and form type on every allowed tray row.
			if (!checkTrayAssignment())
			{
				return;
			}
			printTestPage();
		} // ADD BUTTON ACTION COMMAND
		else if (cmd.equals("Add"))
		{
			addPrinterLocation();
		} // REMOVE BUTTON ACTION COMMAND
		else if (cmd.equals("Remove"))
		{
			removePrinterLocation();
		} // LOCATION TOGGLE BUTTON ACTION
		else if (cmd.equals("Toggle Locs"))
		{
			// Switches between the two cached lists without calling the subroutine again.
			if (locsToggle.isSelected())
			{
				availLocsColumn.setHeaderValue("Available Locations - Br: All");
				availLocsTable.setData(allPrinterLocs);
			}
			else
			{
				availLocsColumn.setHeaderValue("Available Locations - Br: " + printerBranch.getID());
				availLocsTable.setData(brPrinterLocs);
			}
			return;
		}
		else if (cmd.equals("Refresh"))
		{
			getPrinterSettings();
		}
		else if (cmd.equals("Override"))
		{
			if (manualOverride.isSelected())
			{
				traysColumn.setEditable(true);
				trayTable.setNewOk(true);
				trayTable.setDeleteOk(true);
			}
			else
			{
				// Unticking override rereads the driver; if that is refused the box is ticked
				// again so the screen stays in manual mode.
				if (!getPrinterSettings())
				{
					manualOverride.setSelected(true);
				}
			}
		} // ADD NEW PRINTER WIZARD
		else if (cmd.equals("Add New Printer"))
		{
			addNewPrinter();
		}

		// Shared tail for the commands that did not return early: unsaved changes enable Save and
		// disable Copy.
		if (changedFlag)
		{
			saveMenuItem.setEnabled(true);
			copyMenuItem.setEnabled(false);
		}
	}

	/**
	 * Updates the Trays and Forms tables with the printer driver info.
	 */
	private boolean updateTraysForms(EDynArray driverInfo)
	{
		EDynArray driverTrays = new EDynArray(driverInfo.get(1));
		EDynArray driverForms = new EDynArray(driverInfo.get(2));
		EDynArray newTrayInfo = new EDynArray();
		String defaultFormType = getDefaultFormType(driverForms);

		// The driver's form types become the choices for the tray table's form type column.
		printerFormTypes.setDataList(driverForms);

		int newTrayCnt = Tools.dcount(driverTrays, '\u00fd');
		int rowCount = trayTable.getRowCount();

		for (int tCnt = 1; tCnt <= newTrayCnt; tCnt++)
		{
			String useTray = "0";
			if (tCnt <= rowCount)
			{
				useTray = trayTable.getIDValueAt(tCnt - 1, 0);
			}
			newTrayInfo.set(tCnt, useTray + "\u00fd" + driverTrays.get(1, tCnt) + "\u00fd" + defaultFormType);
		}

		// A form type edited earlier makes the rebuilt rows differ from the table, so a refresh
		// then asks before replacing them.
		if (trayTable.getData().equals(""))
		{
			trayTable.setData(newTrayInfo);
		}
		else if (!newTrayInfo.equals(trayTable.getData()))
		{
			String printerName = eclipsePrinterName.getID();
			String msg = "You are about to change your Printer Trays.  Continue?";
			int resp = EclipseOptionPane.showConfirmDialog(helpid + "refreshPrinter", this, msg, "Refresh Printer Settings - " + printerName, 5,
					2);

			if (resp != EclipseOptionPane.YES_OPTION)
			{
				return false;
			}
			// Accepting driver trays turns manual override off and makes the tray column read-only
			// again; the allowed trays and form mappings are recomputed because tray names may
			// have changed.
			trayTable.setData(newTrayInfo);
			
			setAvailTrays(); // set trays for forms assignement validation
			checkTraysAllowed();	// Check if any forms no longer match allowed trays
			traysColumn.setEditable(false);
			trayTable.setNewOk(false);
			trayTable.setDeleteOk(false);
			manualOverride.setSelected(false);		
		}

		
		return true;
	}

	/**
	 * Get the default "Letter" Form Type.
	 * Letter has priority; if no Letter is found, a form whose name starts with "Letter " is used.
	 */
	private String getDefaultFormType(EDynArray driverForms)
	{
		String defaultFormType = "";
		int count = driverForms.dcount(1);
		for (int i = 1; i <= count; i++)
		{
			String formType = driverForms.get(1, i).toString();
			if (Tools.findString("Letter", formType))
			{
				if (formType.equals("Letter"))
				{
					defaultFormType = formType;
				}
			}
		}
		if (defaultFormType.equals(""))
		{
			for (int i = 1; i <= count; i++)
			{
				String formType = driverForms.get(1, i).toString();
				if (Tools.findString("Letter" , formType))
				{
					if(formType.startsWith("Letter "))
					{
						defaultFormType = formType;
					}
				}
			}
		}
		return defaultFormType;
	}

	/**
	 * StateChanged Event
	 * Handles Tab ChangeEvent
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		Object src = e.getSource();
		if (src == tabbedPane)
		{
			saveMenuItem.setEnabled(changedFlag);
		}
	}

	// get current tab selected
	protected String getCurrentTab()
	{
		return tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
	}

	// open PLM to add new locations
	private void openPlm()
	{
		EclipseFrame[] fs = EclipseWindowController.getInstance().getOpenWindows();

		for (int i = 0; i < fs.length; i++)
		{
			if (fs[i].getContentPane() instanceof PrinterLocationMaintenance)
			{
				fs[i].toFront();
				return;
			}
		}
		// if we haven't returned to this point, then a printerLocationMaintenance window
		// isn't open already, so create a new one to open
		PrinterLocationMaintenance plm = new PrinterLocationMaintenance();
		EclipseWindowController.createWindow(this, plm);
	}

	/** 
	 * Editability Verifier
	 */
	@Override
	public boolean verifyEditability(int row, int col)
	{
		boolean returnValue = true;
		if (col == 2)
		{
			if (!Tools.uniBoolean(formsTable.getIDValueAt(row, 0)))
			{
				returnValue = false;
			}
		}
		return returnValue;
	}

	/**
	 * Check that added tray does not violate forms already existing
	 */
	private boolean checkTraysAllowed()
	{
		boolean traysAssignedOk = true;
		int formRowCount = formsTable.getRowCount();
		int trayRowCount = trayTable.getRowCount();
			
		EDynArray trays = new EDynArray();
		int trayCnt = 0;
		for (int tTableRow = 0; tTableRow < trayRowCount; tTableRow++)
		{
			if (Tools.uniBoolean(trayTable.getIDValueAt(tTableRow, 0)))
			{
				trayCnt++;
				trays.set(trayCnt, trayTable.getDisplayValueAt(tTableRow, 1));
			}
		}
		
		String trayAssigned = "";
		for (int tableRow = 0; tableRow < formRowCount; tableRow++)
		{
			if (Tools.uniBoolean(formsTable.getIDValueAt(tableRow, 0)))
			{
				trayAssigned = formsTable.getIDValueAt(tableRow, 2);
				if(!trayAssigned.equals(""))
				{
					int pos = Tools.locate(trayAssigned, trays, 0);
					if(pos < 1)
					{
						traysAssignedOk = false;
						break;								
					}
				}
			}
		}

		if (!traysAssignedOk)
		{
			String trayMsg = "<html><font color=red><b>" + trayAssigned + " is no longer allowed on this printer.</b></font></html>";
			messageLabel.setText(trayMsg);
			ImageIcon icon = ImageLoader.getImageIcon("exclamation.png");
			if (icon != null)
			{
				tabbedPane.setIconAt(1, icon);
			}
			return traysAssignedOk;
		}

		if(!messageLabel.getText().equals("")){
			messageLabel.setText("");
			tabbedPane.setIconAt(1, null);
		}
		return traysAssignedOk;
	}

	/**
	 * Check that trays are assigned
	 */
	private boolean checkTrayAssignment()
	{
		int rowCount = trayTable.getRowCount();
		for (int tableRow = 0; tableRow < rowCount; tableRow++)
		{			
			if (Tools.uniBoolean(trayTable.getIDValueAt(tableRow, 0)))
			{
				if(trayTable.getDisplayValueAt(tableRow, 1).equals("") || trayTable.getDisplayValueAt(tableRow,2).equals("")) {
					String trayMsg = "<html><font color=red><b>Tray and Form Type assignment required for all selected trays.</b></font></html>";
		            genMsgLbl.setText(trayMsg);
		            return false;
				}				
			}
		}
		
		if (!Tools.trim(genMsgLbl.getText()).equals(""))
		{
			genMsgLbl.setText(" ");
		}
		return true;
	}

	/**
	 * Check that all selected forms are assigned trays,
	 * collecting unassigned forms into the formsNotAssigned dynarray
	 */
	private boolean checkFormAssignment()
	{
		formsNotAssigned = new EDynArray();
		boolean retVal = true;
		int rowCount = formsTable.getRowCount();
		int formsCnt = 0;
		String formId;
		for (int tableRow = 0; tableRow < rowCount; tableRow++)
		{
			if (Tools.uniBoolean(formsTable.getIDValueAt(tableRow, 0)) && formsTable.getDisplayValueAt(tableRow, 2).equals(""))
			{
				formsCnt++;
				formId = formsTable.getDisplayValueAt(tableRow, 1);
				formsNotAssigned.set(formsCnt, formId);
				retVal = false;
			}
		}
		if (!retVal)
		{
			String formsMsg = "<html><font color=red><b>Tray assignment required for all selected forms.</b></font></html>";
			messageLabel.setText(formsMsg);
			tabbedPane.setSelectedIndex(1);
			return retVal;
		}
		if (!messageLabel.getText().equals(""))
			messageLabel.setText("");
		return retVal;
	}

	/**
	 * Launches the EFPS Wizard and adds a new printer
	 */
	private void addNewPrinter()
	{
		EclipseFormsPrinterSetupWizard efpsw = new EclipseFormsPrinterSetupWizard();
		EclipseWindowController.showDialog(this, efpsw, true, true);

		boolean printerCreated = efpsw.newPrinterCreated();
		if (printerCreated)
		{
			getPrinterList();
		}
	}

	/**
	 * Adds selected location from availables to assignedTable
	 */
	private void addPrinterLocation()
	{
		int tableCnt = assignedLocsTable.getRowCount();
		int selRows[] = availLocsTable.getSelectedRows();
		if (selRows.length > 0)
		{
			for (int i = 0; i < selRows.length; i++)
			{
				String locSelected = availLocsTable.getDisplayValueAt(selRows[i], 0);
				boolean itemFound = false;
				for (int itemPos = 0; itemPos < tableCnt && !itemFound; itemPos++)
				{
					if (locSelected.equals(assignedLocsTable.getDisplayValueAt(itemPos, 0)))
					{
						itemFound = true;
					}
				}
				if (!itemFound)
				{
					// Builds a one-column row holding the location text.
					EDynArray newRow = new EDynArray(locSelected);
					newRow.set(1, 1, locSelected);
					assignedLocsTable.addRow(newRow);
					changedFlag = true;
				}
			}
		}

	}

	/**
	 * Removes selected items from assignedLocsTable
	 */
	private void removePrinterLocation()
	{
		int rows[] = assignedLocsTable.getSelectedRows();
		int rowCt = rows.length;
		for (int rowPos = rowCt - 1; rowPos >= 0; rowPos--)
		{
			assignedLocsTable.deleteRow(rows[rowPos]);
		}
		changedFlag = true;
	}

	/**
	 * Print Test Page
	 * Print test page to selected printer
	 */
	private void printTestPage()
	{
		EDynArray trays = new EDynArray();
		EDynArray formTypes = new EDynArray();

		boolean atleastOneTraySelected = false;
		int rowCount = trayTable.getRowCount();
		int trayCnt = 0;
		for (int tableRow = 0; tableRow < rowCount; tableRow++)
		{
			if (Tools.uniBoolean(trayTable.getIDValueAt(tableRow, 0)))
			{
				trayCnt++;
				String trayId = trayTable.getDisplayValueAt(tableRow, 1);
				String formId = trayTable.getDisplayValueAt(tableRow, 2);
				trays.set(trayCnt, trayId);
				formTypes.set(trayCnt, formId);
				atleastOneTraySelected = true;
			}
		}
		if (atleastOneTraySelected)
		{
			String printerName = eclipsePrinterName.getID();
			String printerPath = networkPrinterPath.getID();
			EclipseFormsPrintTestPage testPage = new EclipseFormsPrintTestPage();

			for (int tCnt = 1; tCnt <= trayCnt; tCnt++)
			{
				// Send a Test Page to each selected Tray
				String printerTray = trays.get(tCnt).toString();
				String printerForm = formTypes.get(tCnt).toString();
				String printerResponse = testPage.printTestPage(printerName, printerPath, printerTray, printerForm);
				if (!printerResponse.equals(""))
				{
					EclipseOptionPane.showMessageDialog("printTestPage", this, printerTray + ": " + printerResponse);
				}
			}
		}
		else
		{
			EclipseOptionPane.showErrorMessage("f3", this, "Please select a tray to send a Test Page to.");
		}
	}

}
