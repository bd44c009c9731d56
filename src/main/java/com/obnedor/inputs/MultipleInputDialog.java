/*
 * Shows an editable table of IDs in a dialog and lets the user save the list to WORK.MISC records,
 * recall it from there, recall a preloaded "load all" set, or import IDs from a text file.
 * Constructors only store settings. initContent then builds the table and buttons from them,
 * frameOpened loads initial_data into the table and snapshots it in old_data, and
 * windowCloseAllowed decides return_value when the window closes. setMultiInputDialogProps and
 * setIncludeImport only take effect if they run before initContent, because it reads columns,
 * loadAll, idsAll and includeImport. The table, old_data, initial_data, record_id and
 * savedToWorkFile are shared state that every action method reads and updates.
 */
package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.help.HelpContentPane;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/** Single Column ID list */
public class MultipleInputDialog extends ContentPane implements ActionListener, TableInputChangeListener {

	/**
	 * The OK and Cancel buttons store these values in return_value, which getReturnValue hands to
	 * the caller once the window has closed.
	 */
	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "CANCEL";

	/**
	 * Fallbacks used when a constructor receives a negative row count or width; the row count is
	 * also replaced when num_rows is still zero at initContent.
	 */
	public static final int DEFAULT_ROWS = 7;
	public static final int DEFAULT_COL_WIDTH = 30;

	/**
	 * Stays null while the dialog is open, because frameOpened resets it. windowCloseAllowed reads
	 * null as "closed without pressing OK or Cancel" and asks whether to save.
	 */
	protected String return_value;

	/**
	 * Name of the last list saved or recalled. saveIt offers it as the default name and skips the
	 * overwrite question when the user keeps it.
	 */
	protected String record_id = "";

	protected EclipseStatusBar status_bar;

	protected EButton save_button;
	protected EButton recall_button;
	protected EButton recallAll_button;
	protected EButton importButton;

	protected EclipseTable table;
	protected EclipseTableColumn[] columns;

	protected String help_string = "";
	protected String helpset;
	protected JMenu[] menu;
	/**
	 * Snapshot of the data loaded in frameOpened or set through setData or setTableData;
	 * tableHasChanged compares the live table against it.
	 */
	protected EDynArray old_data;
	/**
	 * Choices offered by recallIt: the work IDs returned by the recall subroutine, plus GET-LIST,
	 * plus AUTO-WOE when the file code is EMAIL.
	 */
	protected String recall_ids;

	/**
	 * Constructor for MultipleInputDialog.
	 * 
	 */
	public MultipleInputDialog(String help_id, String title, Validation val, int row_nums, int col_width, String label1,
			String label2) {
		// Builds the status bar from the two label texts; initContent later gets it through
		// createStatusBar and places it under the table instead of the default bar. A negative row
		// count or width falls back to the defaults, so -1 and -1 give 7 rows of width 30.
		setUpStatusBar(label1, label2);
		if (val != null) {
			conversion = val.getConversion();
		}
		this.setTitle(title);
		this.validation = val;
		setHelpID(help_id);
		if (row_nums < 0) {
			this.num_rows = DEFAULT_ROWS;
		} else {
			this.num_rows = row_nums;
		}
		if (col_width < 0) {
			this.col_width = DEFAULT_COL_WIDTH;
		} else {
			this.col_width = col_width;
		}
	}

	/**
	 * Constructor for MultipleInputDialog.
	 * 
	 */
	public MultipleInputDialog(String help_id, String title, Validation val, int num_rows, int col_width,
			JLabel id_label, JLabel view_only_label) {
		// Unlike the string-label constructor, this one stores num_rows and col_width exactly as
		// given, without replacing negative values by defaults.
		status_bar = new EclipseStatusBar();
		status_bar.add("", id_label, .6);
		status_bar.add("", view_only_label, .4);
		validation = val;
		this.num_rows = num_rows;
		this.col_width = col_width;
		if (val != null) {
			conversion = val.getConversion();
		}
		setHelpID(help_id);
		setTitle(title);
	}

	/**
	 * Main constructor. old_data starts empty so that tableHasChanged has something to compare
	 * before frameOpened runs. new_del_ok is passed straight to the EclipseTable built in
	 * initContent, and nothing visual exists until then.
	 */
	public MultipleInputDialog(String help_id, Validation validation, String table_heading, String title,
			EDynArray initial_data, int col_width, int num_rows, boolean new_del_ok, String filecode) {
		this.help_string = help_id;
		this.old_data = new EDynArray();
		this.filecode = filecode;
		this.table_heading = table_heading;
		this.initial_data = initial_data;
		this.col_width = col_width;
		this.num_rows = num_rows;
		this.new_del_ok = new_del_ok;
		this.validation = validation;
		setHelpID(help_id);
		setTitle(title);
	}

	/**
	 * Constructor for MultipleInputDialog.
	 * 
	 */
	public MultipleInputDialog(String help_id, String title, Validation validation) {
		// Uses an empty heading, which hides the table header, plus no initial data, width 30, 7
		// rows and a null file code that initContent turns into "".
		this(help_id, validation, "", title, null, DEFAULT_COL_WIDTH, DEFAULT_ROWS, true, null);
	}

	/**
	 * Constructor for MultipleInputDialog.
	 * 
	 */
	public MultipleInputDialog(String help_id, String title, Validation validation, int num_rows, int width) {
		this(help_id, validation, "", title, null, width, num_rows, true, null);
	}

	/**
	 * Constructor for MultipleInputDialog.
	 * 
	 */
	public MultipleInputDialog(String help_id, String title, int num_rows, boolean new_del_ok, String filecode,
			EclipseTableColumn[] columns) {
		// Columns supplied here are used by initContent as they are and keep their header even
		// without a heading. conversion is cleared because no Validation is given.
		old_data = new EDynArray();
		this.filecode = filecode;
		this.columns = columns;
		this.num_rows = num_rows;
		this.new_del_ok = new_del_ok;
		setHelpID(help_id);
		conversion = "";
		setTitle(title);
	}

	/**
	 * Builds the UI and must run before frameOpened, which assumes table exists. Import is offered
	 * only when the caller allowed it and the control record also permits it.
	 */
	@Override
	public void initContent() {

		setIncludeImport(includeImport && isImportAllowed());
		setLayout(new BorderLayout());
		boolean hasColumns = false;
		if (columns == null) {
			// Default layout: one input column using the validation and col_width. It is built
			// only when neither a constructor nor setMultiInputDialogProps supplied columns.
			columns = new EclipseTableColumn[1];
			columns[0] = TableColumnFactory.createInputTableColumn(table_heading, validation, col_width, true, false,
					true, col_width);
		} else {
			hasColumns = true;
		}
		table = new EclipseTable(columns, new_del_ok) {
			@Override
			public void addRow() {
				// When the table has at least two rows, a new row is refused while the last row's
				// ID is still empty, so blank rows cannot pile up. With one row or none, a row is
				// always added.
				int row = getRowCount() - 1;
				if (row > 0 && getIDValueAt(row, 0).equals("")) {
				} else {
					super.addRow();
				}
			}
		};
		// The validation's conversion and multi conversion override any constructor value;
		// idConvert drives the ID conversion in recallIt.
		if (validation != null) {
			conversion = validation.getConversion();
			setIDConvert(validation.getMultiConversion());
		}

		// Only the default single column without a heading loses its header; columns supplied by
		// the caller keep theirs.
		if ((table_heading == null || table_heading.equals("")) && !hasColumns) {
			table.setTableHeader(null);
		}
		if (num_rows == 0) {
			num_rows = DEFAULT_ROWS;
		}
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(num_rows);
		table.setHelpID("multipleTable");
		addViewOnlyComponent(table);
		setDefaultFocus(table);

		JPanel tablePanel = new JPanel(new BorderLayout());

		tablePanel.add(table.getScrollContainer(), BorderLayout.CENTER);

		add(tablePanel, BorderLayout.CENTER);

		// Add save button
		save_button = new EButton("Save_List", "Save List");
		save_button.addActionListener(this);
		save_button.setMnemonic('S');
		addViewOnlyComponent(save_button);

		// Add recall button
		recall_button = new EButton("Recall_List", "Recall List");
		recall_button.setMnemonic('R');
		recall_button.addActionListener(this);
		addViewOnlyComponent(recall_button);

		if (filecode == null) {
			filecode = "";
		}

		// Recall All is offered only for the PLINES and BLINES file codes, and only when load all
		// fetched at least one ID. loadAll is tested first, so idsAll is not read when loading was
		// off.
		includeRecallAll = (filecode.equals("PLINES") || filecode.equals("BLINES")) && loadAll && idsAll.dcount(1) > 0;

		if (includeRecallAll) {
			recallAll_button = new EButton("Recall_All_List", "Recall All");
			recallAll_button.setMnemonic('A');
			recallAll_button.addActionListener(this);
			addViewOnlyComponent(recallAll_button);
		}

		boolean isValidated = validation != null;

		if (isValidated && validation.getClass() == Validation.class && validation.getValidationString().isBlank()) {
			isValidated = false;
		}

		if (includeImport) {
			importButton = new EButton("importList", "Import");
			importButton.setMnemonic('I');
			importButton.addActionListener(this);
			addViewOnlyComponent(importButton);
		}

		// Add clear button
		EButton clear_button = new EButton("Clear_Selection", "Clear Selection");
		clear_button.addActionListener(this);
		clear_button.setMnemonic('l');
		addViewOnlyComponent(clear_button);

		EButton ok_button = new EButton(OK_OPTION, OK_OPTION);
		ok_button.addActionListener(this);
		ok_button.setMnemonic('O');

		EButton cancel_button = new EButton("Cancel", "Cancel");
		cancel_button.addActionListener(this);
		cancel_button.setMnemonic('C');

		JPanel button_panel = new JPanel();
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		button_panel.add(save_button);
		button_panel.add(recall_button);
		if (includeRecallAll)
			button_panel.add(recallAll_button);
		if (importButton != null) {
			button_panel.add(importButton);
		}
		button_panel.add(clear_button);

		JPanel bottom_panel = new JPanel(new BorderLayout());
		bottom_panel.add(button_panel, BorderLayout.CENTER);

		// createStatusBar returns the bar built by the label constructors. When there is none, a
		// default bar is built with an empty stretching label and the table's line-info label.
		if (createStatusBar() != null) {
			tablePanel.add(createStatusBar(), BorderLayout.SOUTH);
		} else {
			JLabel lineLabel = table.getLineInfoComponent();
			status_bar = new EclipseStatusBar();
			status_bar.add("", new JLabel(""), 1.0);
			status_bar.add(lineLabel, 16, 0.0);

			tablePanel.add(status_bar, BorderLayout.SOUTH);
		}

		add(bottom_panel, BorderLayout.SOUTH);

		setTitle(title);
	}

	/**
	 * Must run before initContent, because it rebuilds columns and initContent then uses them
	 * unchanged. A column count of 2 adds a read-only description column of width 25, which
	 * switches on the description lookups in frameOpened, recallIt and inputValueChanged. idsAll
	 * and descsAll are set to null and refilled only when load all is on, so those lookups are
	 * skipped otherwise.
	 */
	public void setMultiInputDialogProps(MultiInputDialogProperties props) {
		multiProps = props;

		if (multiProps != null) {
			idsAll = null;
			descsAll = null;
			int colCnt = multiProps.getColCnt();
			columns = new EclipseTableColumn[colCnt];

			columns[0] = TableColumnFactory.createInputTableColumn(table_heading, validation, DEFAULT_COL_WIDTH, true,
					false, true, DEFAULT_COL_WIDTH);

			if (colCnt > 1) {
				columns[1] = TableColumnFactory.createReadOnlyColumn(table_heading, false, 25);
			}

			loadAll = multiProps.isInitLoadAll();
			loadSubroutine = multiProps.getLoadSubName();
			loadSubArgs = multiProps.getLoadSubArgs();

			if (loadAll) {
				loadAll();
			}
		}
	}

	public void setFileCode(String code) {
		this.filecode = code;
	}

	public void setIncludeImport(boolean b) {
		this.includeImport = b;
	}

	public void setStandAlone(boolean s) {
		this.standAlone = s;
	}

	public boolean isStandAlone() {
		return standAlone;
	}

	public boolean isSavedToWorkFile() {
		return savedToWorkFile;
	}

	/**
	 * Null and empty both become "", which recallIt reads as "no conversion".
	 */
	public void setIDConvert(String convert) {
		if (convert == null || convert.equals("")) {
			idConvert = "";
		} else {
			idConvert = convert;
		}
	}

	@Override
	public String getReturnValue() {
		return return_value;
	}

	/**
	 * Enables or disables every item of the first menu except the one labelled Exit; menu must be
	 * assigned before this is called.
	 */
	protected void setMenusEnabled(boolean b) {
		for (int i = 0; i < menu[0].getItemCount(); i++) {
			JMenuItem item = menu[0].getItem(i);
			if (item != null && !item.getText().equals("Exit")) {
				item.setEnabled(b);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// The command strings here must stay in step with the texts given to the EButtons in
		// initContent. Clear Selection also drops initial_data, so a later frameOpened does not
		// reload it.
		String command = evt.getActionCommand();
		if (command.equals("Save List")) {
			saveIt();
		} else if (command.equals("Recall List")) {
			recallIt();
		} else if (command.equals("Recall All")) {
			recallAll();
		} else if (command.equals("Import")) {
			importList();
		} else if (command.equals("Clear Selection")) {
			table.clearTable();
			initial_data = new EDynArray();
		} else if (command.equals("OK")) {
			return_value = OK_OPTION;
			closeWindow();
		} else if (command.equals("Cancel")) {
			return_value = CANCEL_OPTION;
			closeWindow();
		} else if (command.equals(help_string)) {
			HelpContentPane h = HelpContentPane.createHelpPane(helpset);
			EclipseWindowController.createWindow(this, h);
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Skipped entirely when no initial data was set, which leaves whatever the table already
		// holds.
		if (initial_data != null) {
			int cnt = initial_data.dcount();
			// In a two-column table each row gets its description by position: the ID's position
			// in attribute 1 of idsAll picks the value at the same position in descsAll.
			if (table.getColumnCount() == 2 && idsAll != null && descsAll != null && !descsAll.equals("")) {
				for (int row = 1; row <= cnt; ++row) {
					String id = initial_data.toString(row, 1, 1);
					int pos = Tools.locate(id, idsAll, 1, 0);
					String desc = descsAll.toString(1, pos);
					initial_data.set(row, 2, desc);
				}

			}
			// The snapshot is taken after descriptions are filled but before the load-all defaults
			// are added, so rows supplied by load all count as a change in tableHasChanged.
			old_data = new EDynArray(initial_data);
			// If the table data in the call is blank, then set the initial data to
			// the "load all" values;
			if (cnt == 0 && loadAll && idsAll != null && idsAll.dcount(1) > 0) {
				int ct = idsAll.dcount(1);
				for (int i = 1; i <= ct; ++i) {
					initial_data.set(-1, idsAll.toString(1, i) + "\u00FD" + descsAll.toString(1, i));
				}
			}
			table.setColumns(columns);
			table.setData(initial_data);

		}
		table.requestFocus();
		table.selectCellAt(0, 0);// if not set the table has wrong selected cell
									// after recall call

		if (view_only && !Tools.findString("[View Only]", getTitle())) {
			setTitle(getTitle() + " [View Only]");
		}

		setViewOnly(view_only);
		// Reset so that windowCloseAllowed treats a close from the window frame as undecided.
		return_value = null;
	}

	/**
	 * Calls the configured subroutine with loadSubArgs in order. Afterwards arg 0 holds the IDs
	 * and arg 1 the descriptions, kept as parallel lists. On any failure the error dialog is shown
	 * and the error logged, and idsAll and descsAll keep their earlier values, which are null when
	 * called from setMultiInputDialogProps.
	 */
	private void loadAll() {
		try {
			int argCnt = loadSubArgs.length;
			EclipseSubroutine sbr = new EclipseSubroutine(loadSubroutine, argCnt);
			for (int i = 0; i < argCnt; ++i) {
				sbr.setArg(i, loadSubArgs[i]);
			}
			sbr.call();
			String temp = sbr.getArg(0);
			idsAll = new EDynArray(temp);
			descsAll = new EDynArray(sbr.getArg(1));

			savedToWorkFile = false;

		} catch (Exception e) {
			String msg = "Error encountered while calling " + loadSubroutine;
			String addlInfo = ErrorLogDialog.showDialog(this, msg, "MultipleInputDialog", e);
			logger.error(msg, e, addlInfo);
		}
	}

	/**
	 * Returns false only when the user cancels the save question; in every other case it sets
	 * return_value and lets the window close.
	 */
	@Override
	public boolean windowCloseAllowed() {
		// Clean up empty rows
		int rowCount = table.getRowCount();
		for (int i = rowCount - 1; i >= 0; i--) {
			String s = table.getDisplayValueAt(i, 0);
			if (s == null || s.isEmpty()) {
				table.deleteRow(i);
			}
		}

		/*
		 * Allow the user to save their unsaved table/list then return as if they clicked ok
		 */
		if (!isViewOnly()) {
			// Null means neither OK nor Cancel was pressed, so the user is asked whether to keep
			// the list.
			if (return_value == null) {
				int save_option = EclipseOptionPane.showSaveDialog("MultiInputSave", this);
				if (save_option == EclipseOptionPane.YES_OPTION) { // yes selected

					// Only save when the table has changed
					if (isStandAlone() && tableHasChanged() && isSavedToWorkFile() == false) {
						saveIt();

						if (isSavedToWorkFile())
							return_value = OK_OPTION;
						else
							return_value = CANCEL_OPTION;
						return true;
					}

					// Lists that are not standalone, or are unchanged, close with OK without
					// saving; the caller reads the rows through getData.
					return_value = OK_OPTION;
					return true;
				} else if (save_option == EclipseOptionPane.NO_OPTION) { // no selected
					return_value = CANCEL_OPTION;
					return true;
				} else {
					return false;
				}
			} else {
				/*
				 * Only save when the table has changed
				 */
				if (isStandAlone() && tableHasChanged() && isSavedToWorkFile() == false) {
					saveIt();

					if (isSavedToWorkFile())
						return_value = OK_OPTION;
					else
						return_value = CANCEL_OPTION;

				}

				return true;
			}
		}

		// View-only dialogs always close with CANCEL, whatever button was pressed.
		return_value = CANCEL_OPTION;
		return true;
	}

	/**
	 * Replaces the table with the preloaded ID and description rows, discarding the current rows.
	 * savedToWorkFile is cleared even when nothing was loaded.
	 */
	protected void recallAll() {
		if (loadAll && idsAll.dcount(1) > 0) {
			initial_data = new EDynArray();
			int ct = idsAll.dcount(1);
			for (int i = 1; i <= ct; ++i) {
				initial_data.set(-1, idsAll.toString(1, i) + "\u00FD" + descsAll.toString(1, i));
			}
			table.setData(initial_data);

			table.requestFocus();
			table.selectCellAt(0, 0);// if not set the table has wrong selected cell after recall call

			if (view_only) {
				setTitle(getTitle() + " [View Only]");
			}
			setViewOnly(view_only);
		}

		savedToWorkFile = false;
	}

	/**
	 * Recalls a saved ID list and loads it into the table, optionally appending it
	 * to the current rows.
	 */
	protected void recallIt() {
		if (filecode == null) {
			filecode = "";
		}
		String tmp_help_id = getHelpID();
		EDynArray data_list = null;
		EDynArray t_data = new EDynArray();
		try {
			// The recall subroutine receives the file code in arg 1 and returns the available work
			// IDs in arg 0.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.INP.MULTI.RECALLIT", 2);
			sbr.setArg(1, filecode);
			sbr.call();
			recall_ids = sbr.getArg(0);
			recall_ids = recall_ids + "\u00FD" + "GET-LIST";
			if (filecode.equals("EMAIL")) {
				recall_ids = recall_ids + "\u00FD" + "AUTO-WOE";
			}
			EDynArray recall_id = EclipseOptionPane.showInputDialog(tmp_help_id, this, "Select Work ID",
					new DataValidation(recall_ids), "", "Recall List", 15);
			// An empty answer means the user cancelled, and the table is left unchanged.
			if (recall_id.equals("")) {
				return;
			}
			EDynArray table_data = new EDynArray();
			record_id = recall_id.toString(1, 1);
			switch (record_id) {
			case "GET-LIST":
				EDynArray recall_list_id = EclipseOptionPane.showInputDialog(tmp_help_id, this, "Enter Saved List", null,
						"", "Saved List", 15);
				if (recall_list_id.equals("")) {
					return;
				}
				// Saved-list names are upper-cased before the read; when the record is missing an
				// error is shown and nothing is loaded.
				record_id = recall_list_id.toString(1, 1).toUpperCase();
				data_list = Tools.readRecord("&SAVEDLISTS&", record_id);
				if (data_list == null) {
					EclipseOptionPane.showErrorMessage("readError", this, "Could not read record: " + record_id,
							"Error Reading Record");
					return;
				} else {
					data_list = data_list.lower(1);
				}
				break;

			case "AUTO-WOE":
				data_list = Tools.readControlRecord("", "WOE.EMAIL.SUB", true);

				break;

			default:
				// Work lists are keyed as filecode~name. With no file code, the RW~ key is tried
				// as well, so the name X reads "~X" and then "RW~X".
				data_list = Tools.readRecord("WORK.MISC", filecode + "~" + record_id);

				if (data_list == null && filecode.equals("")) {
					data_list = Tools.readRecord("WORK.MISC", "RW~" + record_id);
				}

				break;
			}

			if (data_list == null) {
				return;
			}

			// Records are stored column-wise: attribute n holds column n and its values are the
			// rows. So dcount(1) gives the row count and dcount() the column count, matching how
			// saveIt writes them.
			int rows = data_list.dcount(1);
			int cols = data_list.dcount();

			// Two-column tables rebuild each row from the saved ID plus the description found at
			// that ID's position in idsAll.
			if (table.getColumnCount() == 2 && idsAll != null && descsAll != null && !descsAll.equals("")
					&& !idsAll.equals("")) {
				for (int row = 1; row <= rows; ++row) {
					String id = data_list.toString(1, row);
					int pos = Tools.locate(id, idsAll, 1, 0);
					String desc = descsAll.toString(1, pos);
					table_data.set(row, 1, id);
					table_data.set(row, 2, desc);
				}
			} else if (filecode.equals("EMAIL")) {
				if (record_id.equals("AUTO-WOE")) {
					table_data = data_list.raise(1);
				} else {
					table_data = data_list.get(3).raise(1);
				}

			} else {
				// Each saved column is either run through JAVA.CONV.IDS with idConvert, giving a
				// result with two attributes, or copied unchanged into both attributes. Every cell
				// then gets attribute 1 as its first subvalue and attribute 2 as its second.
				EDynArray cur_col = new EDynArray();
				EclipseSubroutine csbr = new EclipseSubroutine("JAVA.CONV.IDS", 2);
				for (int col = 1; col <= cols; ++col) {

					if (!idConvert.equals("")) {
						csbr.setArg(0, data_list.get(col));
						csbr.setArg(1, idConvert);
						csbr.call();
						cur_col.setValue(csbr.getArg(0));
					} else {
						cur_col.setValue(data_list.get(col));
						cur_col.set(2, data_list.get(col));
					}

					for (int row = 1; row <= rows; ++row) {
						table_data.set(row, col, 1, cur_col.get(1, row));
						table_data.set(row, col, 2, cur_col.get(2, row));
					}
				}
			}
			t_data.setValue(table_data);
		} catch (Exception ue) {
			logger.error("Failed to complete call to subroutine JAVA.INP.MULTI.RECALLIT.", ue);
			return;
		}
		EDynArray tbl_data = new EDynArray(t_data);
		int ret = 1;
		// The append question is asked only when the table has two or more rows. With one row or
		// none, no question is shown and ret keeps its starting value.
		if (table.getRowCount() > 1) {
			ret = EclipseOptionPane.showConfirmDialog(tmp_help_id, this, "Append new IDs to current list?", "Recall List",
					EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		}
		if (ret == EclipseOptionPane.YES_OPTION) {
			// Appending keeps the current rows first and drops recalled IDs that are already
			// present. Rows with a blank first column are then removed, working from the end so
			// the remaining indices stay valid.
			EDynArray newData = unionListsByID(table.getData(), tbl_data);
			int ct = newData.dcount();
			for (int i = ct; i >= 1; i--) {
				if (newData.toString(i, 1).isBlank()) {
					newData.delete(i);
				}
			}

			table.setData(newData);
		} else {
			table.setData(tbl_data);
		}

		savedToWorkFile = false;
	}

	/**
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// Only edits to the first column are checked. An ID already present in another row raises
		// an error and the edit is undone.
		int r = e.getRow();
		int c = e.getColumn();
		String curId = table.getIDValueAt(r, c);
		if (c == 0 && curId != null && !curId.equals("")) {
			for (int i = 0; i < table.getRowCount(); i++) {
				if (i != r) {
					if (!(curId.equals("")) && curId.equals(table.getIDValueAt(i, 0))) {
						EclipseOptionPane.showMessageDialog("inputValueChanged", this,
								"Already exists at row " + (i + 1), "Error", EclipseOptionPane.ERROR_MESSAGE);
						String oldId = e.getOldID();
						String oldVal = e.getOldDisplayString();
						// A row that was empty before the edit is deleted; otherwise both the
						// display text and the ID are restored.
						if (oldVal.equals("")) {
							table.deleteRow(r);
						} else {
							table.setDisplayValueAt(oldVal, r, c, false);
							table.setIDValueAt(oldId, r, c, false);
						}
						break;
					}
				}
			}
			// In a two-column table the description for curId goes into the next column, using the
			// same position lookup as frameOpened.
			if (table.getColumnCount() == 2 && idsAll != null && descsAll != null) {
				int pos = Tools.locate(curId, idsAll, 1, 0);
				String desc = descsAll.toString(1, pos);
				table.setValueAt(desc, r, c + 1);
			}
		}
	}

	/**
	 * Writes the table to WORK.MISC under filecode~name, and does nothing in view-only mode.
	 */
	protected void saveIt() {
		if (isViewOnly()) {
			return;
		}
		EDynArray save_id_uni = null;
		String origRecordID = new String(record_id);
		if (filecode == null) {
			filecode = "";
		}
		String helpID = this.getHelpID();

		if (helpID == null) {
			helpID = "";
		}
		// A non-negative maxLenghtSaveListName switches to an InputField limited to that many
		// characters; the default of -1 uses the plain input dialog.
		if (maxLenghtSaveListName >= 0) {
			InputField input = new InputField(helpID, null, -1, false);
			input.setPreferredWidth(15);
			input.setMaximumCharacters(maxLenghtSaveListName);
			if (record_id != null) {
				input.setValue(record_id);
			}
			save_id_uni = EclipseOptionPane.showInputDialog(helpID, this, "Save to File", input, "Save ID list");
		} else {
			save_id_uni = EclipseOptionPane.showInputDialog(helpID, this, "Save to File", null, record_id,
					"Save ID list", 15);
		}
		// An empty answer cancels the save and leaves savedToWorkFile unchanged.
		if (save_id_uni.equals("")) {
			return;
		}
		record_id = save_id_uni.toString(1, 1);
		EDynArray datalist = table.getData();
		EDynArray outlist = new EDynArray();
		int rows = datalist.dcount();
		int cols = datalist.dcount(1);

		// Transposes the table into the record: the first subvalue of cell (row, col) goes to
		// attribute col, value row, except that EMAIL lists put every ID in attribute 3. Empty
		// cells are skipped, so a one-column table holding A and B gives attribute 1 with values A
		// and B.
		for (int row = 1; row <= rows; ++row) {
			for (int col = 1; col <= cols; ++col) {
				String id = datalist.toString(row, col, 1);

				if (!id.equals("")) {
					if (filecode.equals("EMAIL")) {
						outlist.insert(3, row, id);
					} else {
						outlist.insert(col, row, id);
					}
				}
			}
		}

		// overwrite prompt
		try {
			// The overwrite question is skipped when the name is unchanged. If the existence check
			// throws, the save carries on without asking.
			if (!origRecordID.equals(record_id)
					&& Tools.doesRecordExist("WORK.MISC", filecode + "~" + record_id) == true) {
				int ret = EclipseOptionPane.showConfirmDialog(getHelpID(), this, record_id + " already exists. Overwrite?",
						"Overwrite List", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (ret == EclipseOptionPane.NO_OPTION) {
					return; // will not overwrite
				}
			}
		} catch (SessionException e) {
		} catch (IOException e) {
		}

		// An empty list deletes the record instead of writing an empty one.
		if (outlist.equals("")) {
			Tools.deleteRecord("WORK.MISC", filecode + "~" + record_id);
		} else {
			Tools.writeRecord("WORK.MISC", filecode + "~" + record_id, outlist);
		}

		// Set even when the write was a delete.
		savedToWorkFile = true;
	}

	/**
	 * Imports IDs from a text file (one per line or tab separated) into the table.
	 * 
	 */
	protected void importList() {
		String filePath = "";
		try {
			EFileChooser fc = new EFileChooser(MultipleInputDialog.class);

			int res = fc.showOpenDialog(this);
			// Proceeds only when the chooser returns 0; any other result leaves the table
			// untouched.
			if (res == 0) {
				/*
				 * Get current list data. This is needed for lines and duplicate removal
				 */
				Set<String> oldLines = new HashSet<>(Arrays.asList(table.getData().toString().split("\u00fe")));
				oldLines.remove("");
				oldLines.remove("\u00fd");

				// With no current rows no question is shown. Whatever the next test decides,
				// clearing an already empty set changes nothing.
				int ret = 6;

				/*
				 * Controls whether to append to the current list or not
				 */
				if (!oldLines.isEmpty()) {
					ret = EclipseOptionPane.showConfirmDialog(getHelpID(), this, "Append new IDs to current list?", "Recall List",
							EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				}

				if (ret != EclipseOptionPane.YES_OPTION) {
					oldLines.clear();
				}

				filePath = fc.getSelectedFile().getAbsolutePath();

				/*
				 * Lines are truncated to the column width, if one is set
				 */
				int col_width = this.col_width > 0 ? this.col_width : Integer.MAX_VALUE;

				// The file is opened twice: detectCharset inspects its first bytes, and then the
				// whole content is decoded with the charset it picks.
				String content = new String(Files.readAllBytes(Paths.get(filePath)), detectCharset(filePath));

				// Will fill this with unique values
				Set<String> readList = Arrays.stream(content.replace('\r', '\n').replace('\t', '\n').split("\n"))
						.map(String::trim).map(line -> line.length() > col_width ? line.substring(0, col_width) : line)
						.map(String::trim).collect(Collectors.toCollection(HashSet::new));

				readList.remove(""); // An empty line in not a valid read

				// Filter invalid characters
				Set<String> filteredList = readList.stream().filter(line -> line.chars().allMatch(c -> c >= 32 && c <= 248))
						.collect(Collectors.toSet());
				int excludedRows = readList.size() - filteredList.size(); // Excluded bad characters

				int readRows = filteredList.size();
				int currentRows = oldLines.size();
				int dataRows = filteredList.size();

				// The limit counts unique IDs from the file plus the current rows being kept,
				// before any overlap between them is removed. With 1000 current rows and 30 new
				// IDs the import is refused. The exception is not caught in this method, so it
				// ends here after the message.
				if (oldLines.isEmpty()) {
					if ((dataRows) > IMPORT_LIMIT) {
						EclipseOptionPane.showErrorMessage("tooManyRows", this,
								"Dataset size limit (" + IMPORT_LIMIT + " rows) exceeded.\n", "Import Limit Exceeded");

						throw new UnsupportedOperationException("Too many rows" + "\n" + "Rows exceed the limit of " + IMPORT_LIMIT);
					}
				} else {
					if ((dataRows + currentRows) > IMPORT_LIMIT) {
						EclipseOptionPane.showErrorMessage("tooManyRows", this,
								"Dataset size limit (" + IMPORT_LIMIT + " rows) exceeded.\n", "Import Limit Exceeded");

						throw new UnsupportedOperationException("Too many rows" + "\n" + "Rows exceed the limit of " + IMPORT_LIMIT);
					}
				}

				// Actual validation and import happens here
				Validation.SetValidationResults validationResults = validateSet(filteredList);
				Validation.SetValidationResults revalidationResults = validateSet(oldLines);

				// Values that validation neither accepts nor rejects are counted separately: as
				// extraDups for the file and as extraDrops for the current rows.
				int extraDups = filteredList.size();
				extraDups -= validationResults.acceptedFields.size();
				extraDups -= validationResults.rejectedFields.size();

				int extraDrops = oldLines.size();
				extraDrops -= revalidationResults.acceptedFields.size();
				extraDrops -= revalidationResults.rejectedFields.size();

				filteredList = validationResults.acceptedFields;
				oldLines = revalidationResults.acceptedFields;
				Set<String> badRowSet = validationResults.rejectedFields;
				Set<String> droppedRowSet = revalidationResults.rejectedFields;

				int badRows = badRowSet.size();
				int droppedRows = droppedRowSet.size() + extraDrops;

				int filteredCount = filteredList.size();
				// Removing the current IDs measures the overlap. Example with no validation: file
				// {A,B,C} and table {B} give filteredCount 3, filteredList {A,C} and dupRows 1,
				// and the table ends with A, B, C.
				filteredList.removeAll(oldLines);

				// If duplicate rows exist adjust messaging
				int dupRows = filteredCount - filteredList.size() + extraDups;

				// Concat lines
				HashSet<String> allLines = new HashSet<>();
				allLines.addAll(filteredList);
				allLines.addAll(oldLines);

				/*
				 * Sort the lines before loading them into the table
				 */
				String[] sortedSet = allLines.toArray(new String[0]);
				Arrays.sort(sortedSet);
				EDynArray dataSet = new EDynArray(String.join("\u00fe", sortedSet));

				// The import statistics are always written, through logger.error, whatever the
				// outcome.
				logger.error("Read " + readRows + " for import from " + filePath);

				if (dupRows > 0) {
					logger.error("Discarded " + dupRows + " as duplicate");
					if (extraDups > 0) {
						logger.error("   " + extraDups + " flagged as dup by validation.");
					}
				}

				if (badRows > 0) {
					logger.error("Discarded " + badRows + " as bad/invalid");

					String discards = validationResults.rejectedFields.stream().collect(Collectors.joining("\n  "));
					discards = "Rows discarded:\n  " + discards;
					logger.error(discards);
				}

				if (droppedRows > 0) {
					logger.error("Dropped " + droppedRows + " existing rows as no longer valid.");
					if (extraDrops > 0) {
						logger.error("   " + extraDrops + " identifed/dropped as " + "\"duplicate\" by validation.");
					}

					String drops = revalidationResults.rejectedFields.stream().collect(Collectors.joining("\n  "));
					drops = "Rows dropped:\n  " + drops;
					drops = drops + "\n--------------------";
					logger.error(drops);
				}

				// The table is replaced by the merged set, and savedToWorkFile is cleared.
				table.setData(dataSet);
				showImportResult(readRows, dupRows, badRows, droppedRows);

				savedToWorkFile = false;
			}
		} catch (IOException e) {
			String msg = "Error encountered while attempting to load " + filePath;
			EclipseOptionPane.showErrorMessage("loadError", this, msg, "Import External List");
		}
	}

	/*
	 * Guesses the charset of a file from its byte order mark or embedded null bytes
	 */
	private Charset detectCharset(String filePath) throws IOException {
		// Reads at most the first 64 bytes. fis.read returns -1 for an empty file, which Math.max
		// turns into 0, so the sample becomes empty and the method falls through to UTF-8.
		byte[] topOfFile = new byte[64];

		try (FileInputStream fis = new FileInputStream(filePath)) {

			int bytesRead = Math.max(fis.read(topOfFile), 0);
			if (bytesRead < 1024) {
				byte[] truncated = new byte[bytesRead];
				System.arraycopy(topOfFile, 0, truncated, 0, bytesRead);
				topOfFile = truncated;
			}
		}

		// The four-byte UTF-32 marks are tested first because the little-endian one begins with
		// the same FF FE pair as the UTF-16LE mark.
		if (topOfFile.length > 3) {
			if (topOfFile[0] == (byte) 0xFF && topOfFile[1] == (byte) 0xFE && topOfFile[2] == 0 && topOfFile[3] == 0) {
				return Charset.forName("UTF-32");
			} else if (topOfFile[0] == 0 && topOfFile[1] == 0 && topOfFile[2] == (byte) 0xFE && topOfFile[3] == (byte) 0xFF) {
				return Charset.forName("UTF-32");
			}
		}
		if (topOfFile.length > 2) {
			if (topOfFile[0] == (byte) 0xEF && topOfFile[1] == (byte) 0xBB && topOfFile[2] == (byte) 0xBF) {
				return StandardCharsets.UTF_8;
			}
		}
		if (topOfFile.length > 1) {
			if (topOfFile[0] == (byte) 0xFF && topOfFile[1] == (byte) 0xFE) {
				return StandardCharsets.UTF_16LE;
			} else if (topOfFile[0] == (byte) 0xFE && topOfFile[1] == (byte) 0xFF) {
				return StandardCharsets.UTF_16BE;
			}
		}

		// When there is no mark, any zero byte in the sample selects UTF_16, which Java decodes as
		// big-endian in the absence of a mark.
		boolean containsNull = false;
		for (byte nibble : topOfFile) {
			if (nibble == 0) {
				containsNull = true;
			}
			if (containsNull) {
				break;
			}
		}

		if (containsNull) {
			return StandardCharsets.UTF_16;
		}

		return StandardCharsets.UTF_8;
	}

	public static boolean isImportAllowed() {
		// A missing or empty control record counts as "0"; the result is whatever toBoolean makes
		// of the stored value.
		EDynArray importString = Tools.readControlRecord(IMPORT_CONTROL_REC);
		if (importString == null || importString.length() == 0) {
			importString = new EDynArray("0");
		}

		return importString.toBoolean();
	}

	private Validation.SetValidationResults validateSet(Set<String> dataSet) {
		// Without a validation every ID is accepted and none rejected, so extraDups and extraDrops
		// stay zero.
		if (validation == null) {
			return new Validation.SetValidationResults(dataSet, new HashSet<>());
		} else {
			return validation.validateSet(dataSet, this);
		}
	}

	private void showImportResult(int readRows, int dupRows, int badRows, int droppedRows) {
		// Builds an HTML message. A read count of zero is shown in red, and the duplicate, bad and
		// dropped counts appear only when positive.
		StringBuilder resultText = new StringBuilder("<html><body>");

		if (readRows == 0) {
			resultText.append("<p style=\"color:red;\">Read Rows: ").append(readRows).append("</p>");
		} else if (readRows > 0) {
			resultText.append("<p>Read Rows: ").append(readRows).append("</p>");
		}

		if (dupRows > 0) {
			resultText.append("<p>Duplicate Rows: ").append(dupRows).append("</p>");
		}

		if (badRows > 0) {
			resultText.append("<p style=\"color:red;\">Bad Rows: ").append(badRows).append("</p>");
		}

		if (droppedRows > 0) {
			resultText.append("<p style=\"color:red;\">Dropped Rows: ").append(droppedRows).append("</p>");
		}

		resultText.append("</body></html>");

		EclipseOptionPane.showMessageDialog("Import Result", this, resultText, "Import Result");
	}

	public void setValidation(Validation value) {
		// Once the table exists, the new validation is also pushed into the first column's editor,
		// which must be an EclipseInputFieldEditor wrapping an InputField. The multi conversion
		// replaces idConvert.
		if (table != null) {
			InputField in = (InputField) ((EclipseInputFieldEditor) columns[0].getCellEditor()).getEditor();
			in.setValidation(value);
		}
		validation = value;

		setIDConvert(value.getMultiConversion());
	}

	/*
	 * The data in a dynarray format without the sub attributes/values
	 */
	public void setData(EDynArray new_data) {
		// Expects a flat list of IDs; raise(1) turns it into one row per ID, and initial_data
		// receives a clone of that.
		old_data = new_data.raise(1);
		initial_data = old_data.clone();
	}

	/*
	 * The data the table has/will be set to
	 */
	public void setTableData(EDynArray data) {
		// Takes table-shaped data as it is: initial_data keeps the caller's object, and old_data
		// holds a clone.
		old_data = data.clone();
		initial_data = data;
	}

	public EDynArray getData() {
		// Returns the first-column IDs as the values of attribute 1, skipping IDs that are "" or a
		// single space. A table with A, a blank row and B yields one attribute holding A and B.
		EDynArray return_data = new EDynArray();
		EDynArray table_data = table.getData();
		String value = "";
		int ct = table_data.dcount();

		for (int i = 1; i <= ct; ++i) {
			value = table_data.toString(i, 1, 1);
			if (!value.equals("") && !value.equals(" ")) {
				return_data.set(1, -1, value);
			}
		}
		return return_data;
	}

	public EDynArray getTableData() {
		return table.getData();
	}

	@Override
	public String getHelpID() {
		// Without a parent frame, or a frame without a parent, the dialog's own help ID is used.
		// Otherwise the parent's ID is the prefix, so parent "ORD" and own "list" give "ORD.list",
		// an empty own ID gives the parent's ID alone, and a parent without an ID becomes
		// "MultipleInputDialog".
		if (getParentFrame() == null) {
			return help_id;
		} else if (getParentFrame().getParent() == null) {
			return help_id;
		}

		String parent_help_id = getParentFrame().getParent().getHelpID();
		if (parent_help_id == null || parent_help_id.equals("")) {
			parent_help_id = "MultipleInputDialog";
		}

		if (help_id.equals("")) {
			return parent_help_id;
		}

		return parent_help_id + "." + help_id;
	}

	@Override
	public void setHelpID(String help_id) {
		this.help_id = help_id;
	}

	public int getMaxLenghtSaveListName() {
		return this.maxLenghtSaveListName;
	}

	public void setMaxLenghtSaveListName(int maxLenghtSaveListName) {
		this.maxLenghtSaveListName = maxLenghtSaveListName;
	}

	public String showDialog(ContentPane parent) {
		// Clears rows left from an earlier showing before opening the modal dialog, and returns
		// the string the window controller hands back.
		if (table != null) {
			table.setData(new EDynArray());
		}
		String s = EclipseWindowController.showDialog(parent, this, true);
		return s;

	}

	public EclipseTable getTable() {
		return table;
	}

	public boolean tableHasChanged() {
		// Compares only the first subvalue of the first column, row by row up to the longer of the
		// two lists. A change to a description or to another column is therefore not reported.
		EDynArray new_data = table.getData();
		int ct = Math.max(new_data.dcount(), old_data.dcount());
		for (int i = 1; i <= ct; ++i) {
			if (!(new_data.get(i, 1, 1).equals(old_data.get(i, 1, 1)))) {
				return true;
			}
		}

		return false;
	}

	protected EclipseStatusBar createStatusBar() {
		// Subclasses can override this to supply their own bar; a null result makes initContent
		// build the default one.
		return status_bar;
	}

	public void setUpStatusBar(String first_label, String second_label) {
		status_bar = new EclipseStatusBar();
		JLabel first_l = new JLabel(first_label);
		JLabel second_l = new JLabel(second_label);
		second_l.setForeground(Color.red);
		status_bar.add("", first_l, .6);
		status_bar.add("", second_l, .4);

	}

	/**
	 * Helper function to combine 2 dynarray together so there are no duplicate ids it assumes that @id is on the first level
	 */
	public static EDynArray unionListsByID(EDynArray listA, EDynArray listB) {
		// Rows of listA come first, so when an ID appears in both lists the listA row is kept, and
		// rows with an empty ID are dropped. Every row is checked against all rows kept so far, so
		// the work grows with the square of the size. Example: A=[X,Y] and B=[Y,Z] give X, Y, Z,
		// with Y taken from A.
		EDynArray workList = new EDynArray(listA.append(listB));
		EDynArray result = new EDynArray();
		for (int i = 1; i <= workList.dcount(); i++) {
			String id = (workList.get(i, 1, 1)).toString();
			if (!"".equals(id)) {
				boolean doAppend = true;
				int currentItems = result.dcount();
				for (int j = 1; j <= currentItems; j++) {
					if (id.equals((result.get(j, 1, 1)).toString())) {
						doAppend = false;
						// Setting j to the limit ends the inner loop after the first match.
						j = currentItems;
					}
				}
				if (doAppend) {
					result.append(workList.get(i));
				}
			}
		}

		return result;
	}

	protected String filecode;

	protected int num_rows;
	protected int col_width;
	/**
	 * Negative keeps the plain prompt for the save name; see saveIt.
	 */
	protected int maxLenghtSaveListName = -1;
	protected Validation validation;
	protected EDynArray initial_data;
	protected String conversion = "";

	protected String table_heading = "";
	protected boolean new_del_ok = true;

	/**
	 * Conversion passed to JAVA.CONV.IDS when recalling; "" means IDs are copied without
	 * conversion.
	 */
	private String idConvert = "";
	private String help_id = "";

	/**
	 * Set from MultiInputDialogProperties. When true, the preloaded lists fill an empty table in
	 * frameOpened and make Recall All available.
	 */
	private boolean loadAll = false;
	private boolean includeRecallAll = false;
	private boolean includeImport = true;

	private boolean standAlone = false;
	/**
	 * True after saveIt writes or deletes the record; cleared whenever the table is reloaded by a
	 * recall or an import.
	 */
	private boolean savedToWorkFile = false;

	private String loadSubroutine;
	private Object[] loadSubArgs;
	private MultiInputDialogProperties multiProps;
	/**
	 * Parallel lists: value n of attribute 1 in idsAll and value n in descsAll belong to the same
	 * ID.
	 */
	private EDynArray idsAll = new EDynArray();
	private EDynArray descsAll = new EDynArray();

	/**
	 * Largest number of rows an import may produce, counting new IDs and the current rows that are
	 * kept.
	 */
	public static final int IMPORT_LIMIT = 1024;
	/**
	 * Control record that isImportAllowed reads to decide whether the Import button is offered.
	 */
	public static final String IMPORT_CONTROL_REC = "SOLAR.MULTIVALUE.IMPORT";

	private static final Logger logger = Logger.getLogger(MultipleInputDialog.class);
}
