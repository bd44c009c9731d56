/*
 * Screen for editing how each parameter of an SSRS report is set up for a widget record: its
 * editable flag, conversion, validation and default value, shown as a five-column table.
 * initContent reads the stored rows through the SSRS.SETUP.PARAMS.SELECT subroutine and points the
 * SOAP client at the site named in the SSRS.SETUP control record. It then builds the layout and
 * fills the table from the stored rows, or, when there are none, from the parameter names the
 * report server returns for path. Table edits set the changed flag, which Save, the Edit Defaults
 * button and window close use to decide whether to write the table back into attributes 4 to 8 of
 * the SSRS.SETUP.WIDGET record.
 */
package com.obnedor.tools.ssrs;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.application.sqlserver.reporting.ArrayOfItemParameter;
import com.obnedor.application.sqlserver.reporting.ItemParameter;
import com.obnedor.application.sqlserver.reporting.ReportingService2010;
import com.obnedor.application.sqlserver.reporting.ReportingService2010Soap;
import com.obnedor.inputs.CustomValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * Class : SQLSSRSReportParamaters This screen allows for the entry of set-up
 * information for SSRS dashboard widget
 * 
 */

public class SQLSSRSReportParamaters extends ContentPane implements ActionListener, TableInputChangeListener {

	private static final long serialVersionUID = 1L;

	// constants for columns
	public static final int COL_PARAM = 0;
	public static final int COL_EDIT = 1;
	/**
	 * Indexes follow the column order built in createTable; inputValueChanged switches on COL_CONV
	 * and COL_VALIDATION to open the custom editors.
	 */
	public static final int COL_CONV = 2;
	public static final int COL_VALIDATION = 3;

	/**
	 * Only stores the report path, widget record id and initial view-only flag; nothing is loaded
	 * until initContent runs.
	 */
	public SQLSSRSReportParamaters(String path, String id, boolean viewOnly) {
		super();

		this.path = path;
		this.id = id;
		this.view_only = viewOnly;
	}

	@Override
	public String getTitle() {
		return "SQL SSRS Report Parameters";
	}

	/**
	 * Calls SSRS.SETUP.PARAMS.SELECT with the widget id; argument 2 comes back as an error text
	 * and argument 1 as the stored setup, one attribute per field with one value per parameter.
	 */
	public void loadData() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("SSRS.SETUP.PARAMS.SELECT", 3);
			subr.setArg(0, id);
			subr.call();

			// A non-empty error text shows a dialog and returns early, leaving data as it was
			// (null on first load), so initContent falls back to querying the report server.
			String error_msg = subr.getArg(2);
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("selection_error", this, error_msg, "Selection Error");
				return;
			}

			EDynArray data = new EDynArray(subr.getArg(1));
			EDynArray datatable = new EDynArray();

			// Pivots the field-per-attribute result into one row per parameter, taking source
			// attributes 1, 4, 3, 2, 5 into columns 1 to 5; e.g. two names in attribute 1 give
			// dcount 2 and rows 1 and 2. The 2 and 4 swap mirrors the one in save.
			for (int i = 1; i <= data.dcount(1); i++) {
				datatable.set(i, 1, data.get(1, i));
				datatable.set(i, 2, data.get(4, i));
				datatable.set(i, 3, data.get(3, i));
				datatable.set(i, 4, data.get(2, i));
				datatable.set(i, 5, data.get(5, i));
			}
			// data is kept in lowered form and raised again before each table.setData call.
			this.data = new EDynArray(Tools.lower(datatable));

		} catch (Exception ex) {
			// A failure is only logged; data keeps its previous value.
			LOGGER.error("Failed to complete subroutine call to SSRS.SETUP.PARAMS.SELECT", ex);
		}
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public void initContent() {
		// load data
		loadData();
		// loadSSRS has to run before display so srvs is set for getSSRSReportParams, and
		// buildLayout before any table use, since createTable runs inside it.
		loadSSRS();
		buildLayout();
		// Counts the delimited entries of the lowered data to tell whether any stored rows came
		// back.
		if ((data == null) || (Tools.dcount(data, '\u00fd') == 0)) {
			display();
		} else {
			table.setData(new EDynArray(Tools.raise(data)));
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		checkViewOnly();
	}

	/**
	 * Checks in order: a flag already true, from the constructor or a failed server query, shows
	 * the site error; otherwise an SQL.SERVER level under 2 forces view-only with an authorization
	 * error; only level 2 or more clears the label.
	 */
	private void checkViewOnly() {
		int level = Authorization.getLevel("SQL.SERVER");

		if (this.view_only) {
			EclipseOptionPane.showErrorMessage("SSRS Site Error", this, "SSRS Site down or you may not have the necessary permission to see the reports!", "SSRS Site Error");
			this.viewOnlyLabel.setText("View Only");
		} else if (level < 2) {
			this.view_only = true;
			EclipseOptionPane.showAuthorizationError(this);
			this.viewOnlyLabel.setText("View Only");
		} else {
			this.viewOnlyLabel.setText("");
		}
		// The final flag is applied in all three branches.
		setViewOnly(this.view_only);
	}

	protected void buildLayout() {
		JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
		ELabel title_label = new ELabel("", getTitle());
		title_label.setIcon(ImageLoader.getImageIcon("48x48/server-database.png"));
		title_label.setFont(title_label.getFont().deriveFont(20f));
		top_panel.add(title_label, BorderLayout.NORTH);

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.edit_button = new EButton("edit_button", "Edit Defaults", 'E', this);
		bp.add(this.edit_button);
		// The table is created here, so createStatusBar, called at the end, can take its line-info
		// component.
		createTable();
		JPanel table_panel = new JPanel(new BorderLayout());
		table_panel.add(bp, BorderLayout.NORTH);
		table_panel.add(this.table.getScrollContainer(), BorderLayout.CENTER);
		LabelBorder border = new LabelBorder(table_panel, new JLabel(""), 3);
		table_panel.setBorder(border);

		// Add all these components to the Content Pane myself
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(600, 400));
		add(top_panel, BorderLayout.NORTH);
		add(table_panel, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	/**
	 * Load the screen with data
	 */
	protected void display() {
		// Used both for the first fill and for Reset Parameters; the rows carry only name and
		// editable flag, leaving conversion, validation and default empty.
		try {
			table.setData(getSSRSReportParams());
		} catch (Exception ex) {
			LOGGER.error("Failed to load SSRS report paramaters from site", ex);
		}
	}

	/**
	 * Status bar with the view-only indicator and the table line info
	 */
	private EclipseStatusBar createStatusBar() {
		// The view-only label takes 0.8 of the bar and the table's line info 0.2; checkViewOnly
		// sets the label text later.
		EclipseStatusBar statusBar = new EclipseStatusBar();
		this.viewOnlyLabel = new ELabel("");
		this.viewOnlyLabel.setForeground(Color.red);
		statusBar.add("", this.viewOnlyLabel, 0.8);
		statusBar.add("", table.getLineInfoComponent(), 0.2);
		return statusBar;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Button clicks are matched by source, menu items by their command text.
		String cmd = ev.getActionCommand();
		Object src = ev.getSource();
		if (src.equals(edit_button)) {
			// With unsaved edits, the defaults dialog opens only after saving, so it sees the
			// current parameter list. On both paths the table is reloaded when defaults are saved.
			if (!changed) {
				SQLSSRSParameterDefaults paramScreen = new SQLSSRSParameterDefaults(this.id);
				EclipseWindowController.showDialog(this, paramScreen, true, true);
				if (paramScreen.saved) {
					loadData();
					table.setData(new EDynArray(Tools.raise(data)));
				}
			} else {
				String message = "Do you want to save your changes?";
				int answer = EclipseOptionPane.showConfirmDialog("Confirm Save", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
				// Answering No neither saves nor opens the defaults dialog.
				if (answer == EclipseOptionPane.YES_OPTION) {
					save();
					SQLSSRSParameterDefaults paramScreen = new SQLSSRSParameterDefaults(id);
					EclipseWindowController.showDialog(this, paramScreen, true, true);
					if (paramScreen.saved) {
						loadData();
						table.setData(new EDynArray(Tools.raise(data)));
					}
				}
			}
		} else if (cmd.equals("Save")) {
			save();
		} else if (cmd.equals("Reset Parameters")) {
			int op = EclipseOptionPane.showConfirmDialog("Reset Parameters", this, "Conversions and validations of each parameter in the report will be reset to default values.\u00feDo you want to continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
			if (op == EclipseOptionPane.YES_OPTION) {
				// Refills the table from the server, then clears attribute 8 (default values) of
				// the widget record directly; attributes 4 to 7 stay as stored until the next
				// save, so changed is set to prompt for one.
				display();
				try {
					EDynArray newRecord = Tools.readRecord("SSRS.SETUP.WIDGET", id);
					newRecord.set(8, "");
					Tools.writeRecord("SSRS.SETUP.WIDGET", id, newRecord);
				} catch (Exception er) {
					LOGGER.error("Failed to save record.", er);
				}
				this.changed = true;
			}
		} else if (cmd.equals("Exit")) {
			closeWindow();
		}
	}

	/**
	 * Starts from a copy of the stored widget record so attributes outside 4 to 8 survive; those
	 * five are blanked first so rows no longer in the table do not linger.
	 */
	private void save() {
		try {
			EDynArray old_data = Tools.readRecord("SSRS.SETUP.WIDGET", id);
			EDynArray new_data = new EDynArray(old_data);
			EDynArray table_data = new EDynArray(table.getData());
			for (int a = 4; a <= 8; a++) {
				new_data.set(a, "");
			}

			// Table row i becomes value i of attributes 4 to 8, with columns 2 and 4 swapped as in
			// loadData; e.g. row 3's Editable flag lands in attribute 7, value 3. Column 5 is
			// copied whole rather than just its first subvalue.
			for (int i = 1; i <= table_data.dcount(); i++) {
				new_data.set(4, i, table_data.get(i, 1, 1));
				new_data.set(5, i, table_data.get(i, 4, 1));
				new_data.set(6, i, table_data.get(i, 3, 1));
				new_data.set(7, i, table_data.get(i, 2, 1));
				new_data.set(8, i, table_data.get(i, 5));
			}

			Tools.writeRecord("SSRS.SETUP.WIDGET", id, new_data);
			EclipseOptionPane.showMessageDialog("", this, "Saved Succesfully");
			// Reached only after a successful write; a failure is logged and leaves changed set.
			this.changed = false;
		} catch (Exception ex) {
			LOGGER.error("Failed to save record.", ex);
		}
	}

	@Override
	public Component[] getExternalMenus() {
		// actionPerformed matches the Save and Reset Parameters items by these same strings.
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Reset Parameters", KeyEvent.VK_P, KeyEvent.VK_P, this);

		return menus;
	}

	/**
	 * Conversion and Validation use the choice lists declared below; picking their <Custom> entry
	 * leads to the custom editors through inputValueChanged.
	 */
	private void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[0] = TableColumnFactory.createInputTableColumn("SSRS Report Parameter", null, 35, true, false, false, 35, -1, -1, 1);
		cols[1] = TableColumnFactory.createCheckBoxColumn("Editable");
		cols[2] = TableColumnFactory.createInputTableColumn("Conversion", conversionValidation, 35, true, false, true, 35, -1, -1, 1);
		cols[3] = TableColumnFactory.createInputTableColumn("Validation", fieldValidation, 15, true, false, true, 15, -1, -1, 1);
		cols[4] = TableColumnFactory.createInputTableColumn("Default Value", null, 15, true, false, false, 15, -1, -1, 1);

		// create view manager
		TableView[] views = new TableView[1];
		// The single view shows all five columns in their defined order.
		views[0] = new TableView("Default", new int[] { 0,1, 2, 3, 4 });
		DefaultViewManager view_mgr = new DefaultViewManager(cols, views, this);

		// create table
		table = new EclipseTable(view_mgr, false, true, true, false);
		table.setSaveEnabled(false);
		table.setGraphEnabled(false);
		table.setPrintEnabled(false);
		table.setVisibleRowCount(15);
		// This registration is what feeds inputValueChanged and so the changed flag.
		table.addTableInputChangeListener(this);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Builds one row per parameter the server reports for path, with the name in column 1 and
	 * Editable set to "1".
	 */
	protected EDynArray getSSRSReportParams() {

		EDynArray ed = new EDynArray();

		try {
			ArrayOfItemParameter aoi = srvs.getItemParameters(this.path, null, false, null, null);
			
			int x = 1;
			for (ItemParameter ci : aoi.getItemParameter()) {
				ed.set(x, 1, ci.getName());
				ed.set(x, 2, "1");
				x++;
			}
			// A successful query clears view_only and a failure sets it, which checkViewOnly acts
			// on later; if loadSSRS left srvs null, the call throws here and an empty array is
			// returned.
			view_only = false;
		} catch (Exception e) {
			LOGGER.error("SSRS site error, you may not have the necessary permission to see the reports!", e);
			view_only = true;
		}

		return ed;
	}

	@Override
	public boolean windowCloseAllowed() {
		// Closing is always allowed; the prompt only offers to save first, and a No answer drops
		// the edits.
		boolean closeWindow = true;

		if (this.changed) {
			String message = "Do you want to save your changes?";
			int answer = EclipseOptionPane.showConfirmDialog("Confirm Save", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
			if (answer == EclipseOptionPane.YES_OPTION) {
				save();
			}
		}

		return closeWindow;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		String input_data = evt.getNewID();
		String old_data = evt.getOldID();

		int row = evt.getRow();
		int col = evt.getColumn();

		// An unchanged value neither opens an editor nor marks the screen changed.
		if (!input_data.equals(old_data)) {
			switch (col) {
				case SQLSSRSReportParamaters.COL_CONV:
					// Choosing <Custom> opens a text prompt seeded with the previous value, and
					// the result replaces the <Custom> entry in the same cell.
					if (input_data.equals("<Custom>")) {
						String display = updateCustomConversion(old_data);
						table.setValueAtAbsolute(display, row, col, false);
					}
					break;
				case SQLSSRSReportParamaters.COL_VALIDATION:
					if (input_data.equals("<Custom>")) {
						// The chosen validation is written back into the selected row inside
						// updateCustomValidation.
						updateCustomValidation(old_data);
					}
					break;
			}
			// Any real change in any column, including Editable and Default Value, sets changed.
			this.changed = true;
		}

	}

	/**
	 * Returns the first entry of the dialog's answer, falling back to old_val when the dialog
	 * returns null or an empty first value.
	 */
	public String updateCustomConversion(String old_val) {
		EDynArray opt = EclipseOptionPane.showInputDialog("validation~custom", this, "Enter Custom Conversion String", new Validation("", ""), old_val);

		if (opt != null && !opt.toString(1, 1, 1).isEmpty()) {
			old_val = opt.toString(1, 1, 1);
		}

		return old_val;
	}

	public void updateCustomValidation(String old_val) {
		// Works on the selected row; with no selection it returns and the cell keeps <Custom>.
		int row = this.table.getSelectedRow();
		if (row < 0)
			return;
		String param = this.table.getIDValueAtAbsolute(row, SQLSSRSReportParamaters.COL_PARAM).toString();
		CustomValidation custValidation = new CustomValidation("Header Field Custom Validation for Dictionary " + param, old_val, false);
		EclipseWindowController.showDialog(this, custValidation, true);

		String new_val = custValidation.getValidation();

		// Whatever getValidation returns is written back without the empty-value fallback the
		// conversion path uses.
		table.setValueAtAbsolute(new_val, row, SQLSSRSReportParamaters.COL_VALIDATION, false);
	}

	/**
	 * Same prompt and fallback as updateCustomConversion.
	 */
	public String getCustomConversion(String value) {
		EDynArray opt = EclipseOptionPane.showInputDialog("validation~custom", this, "Enter Custom Conversion String", new Validation("", ""), value);
		if (opt != null && !opt.toString(1, 1, 1).isEmpty()) {
			value = opt.toString(1, 1, 1);
		}
		return value;
	}

	/**
	 * Value 1 of attribute 1 in the SSRS.SETUP control record is the site base; the WSDL address
	 * is that base plus /ReportService2010.asmx, set before the service is constructed.
	 */
	public void loadSSRS() {
		EDynArray ctrl = Tools.readControlRecord("SSRS.SETUP");
		this.site = ctrl.get(1, 1).toString();
		try {
			ReportingService2010.setWSDL(this.site + "/ReportService2010.asmx");
			this.srv = new ReportingService2010();
			this.srvs = srv.getReportingService2010Soap();
		} catch (Exception e) {
			// On failure srv and srvs stay null, so getSSRSReportParams later returns no rows and
			// sets view_only.
			LOGGER.error("SSRS site error, you may not have the necessary permission to see the reports!", e);
		}

	}

	/**
	 * Both choice lists end with <Custom>, the exact string inputValueChanged compares against to
	 * open the custom editors.
	 */
	Validation conversionValidation = new Validation("D:,Buy Line Description,Entity Description,Product Description,Price Line Description,User Name,Date,Time,Upper Case,Lower Case,Advanced Forecast Method,<Custom>", "");

	Validation fieldValidation = new Validation("D:,Branch (No Territories),Branch (All),Date,Time,Numeric,Customer,Vendor,Entity,Product,Buy Line,Price Line,Buy Group,Sell Group,User,Advanced Forecast Method,<Custom>", "");

	/**
	 * Stored rows in lowered form; null until loadData succeeds.
	 */
	private EDynArray data;

	// SSRS path and site location
	private String path = "";
	private String site = "";
	private String id = "";
	private EclipseTable table;
	private EButton edit_button;

	private ELabel viewOnlyLabel;

	/**
	 * Set by any table edit or a reset, cleared by a successful save, and checked by the edit
	 * button and on window close.
	 */
	private boolean changed = false;

	private ReportingService2010 srv = null;
	/**
	 * The SOAP port getSSRSReportParams queries; loadSSRS sets it.
	 */
	private ReportingService2010Soap srvs = null;

	private static final Logger LOGGER = Logger.getLogger(SQLSSRSWidgetSetup.class);
}
