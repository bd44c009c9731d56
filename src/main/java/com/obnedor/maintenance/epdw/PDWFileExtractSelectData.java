/*
 * Edits the selection criteria stored in attribute 12 of the caller's mapData record, then runs
 * them and shows the result. The screen has a selection-type field, a five-column criteria table
 * (conjunction, file, item, operation, compare-to) and a Select button beside read-only count and
 * time fields. When the frame opens, attribute 12 is unpacked into the table and into
 * promptSelData, which holds prompt headings, prompts, values and widths in positions that follow
 * the table rows. Table events keep promptSelData aligned with the rows. saveMap writes both back
 * into attribute 12 on Select and on close, and Select then has the inner dialog pass attribute 12
 * to a server subroutine.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Pane for building the selection criteria of a PDW file extract.
 *
 */
public class PDWFileExtractSelectData extends ContentPane implements InputChangeListener, TableInputChangeListener, TableRowListener {

	/**
	 * The caller's record, kept by reference so saveMap's edits reach the caller. Only attribute
	 * 12 is used: value 1 is the selection type, values 2 to 5 and 10 hold file, item, operation,
	 * compare-to and conjunction at position row+1, and values 6 to 9 hold prompt data.
	 */
	private EDynArray		mapData;

	/**
	 * Attributes DATA_HEAD to DATA_WIDTH, where position n belongs to table row n-1. The Column
	 * Data dialog replaces the whole object.
	 */
	private EDynArray promptSelData;

	protected InputField	countField;

	protected InputField	timeField;

	protected EButton		selectButton;

	/**
	 * Created only in initContent, so Select works only after the content is built.
	 */
	protected PDWFileExtractDialog	searchDialog;

	private EclipseTable table;

	private InputField		selection;

	/**
	 * Mirrors the selection field; isCellEditable tests only its "PRD" or "PDW" prefix.
	 */
	private String          selectionType;

	/**
	 * Table column indexes; loadTableData uses index+1 as the value number inside each row's
	 * attribute.
	 */
	private static final int	TABLE_CONJ = 0;
	private static final int	TABLE_FILE = 1;
	private static final int	TABLE_ITEM = 2;
	private static final int	TABLE_OPER = 3;
	private static final int	TABLE_COMP = 4;

	/**
	 * Attribute numbers in promptSelData. They map to attribute 12 values as HEAD to 8, PROMPT to
	 * 6, VALUE to 7 and WIDTH to 9.
	 */
	protected static final int	DATA_HEAD	= 1;
	protected static final int	DATA_PROMPT	= 2;
	protected static final int	DATA_VALUE	= 3;
	protected static final int	DATA_WIDTH	= 4;

	private static final long serialVersionUID = 1L;

	/**
	 * "Column Data" comes from the table popup item or Ctrl+O; "Select" comes from the button and
	 * saves before searching, so the subroutine receives the current rows.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Column Data")) {
			EDynArray promptData = this.promptSelData;
			// Tests the whole prompt attribute, not the selected row, so the dialog opens only if
			// at least one row has a prompt left after trimTrailing.
			if (!promptData.get(DATA_PROMPT).trimTrailing().toString().isEmpty()) {
				PDWFileExtractColumnData zone = new PDWFileExtractColumnData(promptData);
				EclipseWindowController.showDialog(this, zone, true, true);
				// The dialog's prompt data is read back once showDialog returns and replaces this
				// pane's copy.
				this.promptSelData = zone.getPromptData();
			}
		} else if (cmd.equals("Select")) {
			saveMap();
			this.searchDialog.startSearch();
		}
	}

	public PDWFileExtractSelectData(EDynArray mapData) {
		this.mapData = mapData;
		this.promptSelData = new EDynArray();
	}

	/**
	 * Order matters: buildNorthPanel creates the selection field, and buildTable must assign the
	 * table before its createStatusBar call reads the table's line info.
	 */
	@Override
	public void initContent() {
		setTitle("Selection Builder");
		setLayout(new BorderLayout());
		add(buildNorthPanel(), BorderLayout.NORTH);
		add(buildTable(), BorderLayout.CENTER);
		add(createTestPanel(), BorderLayout.SOUTH);

		this.searchDialog = new PDWFileExtractDialog();
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		this.selection.setValue(this.mapData.get(12, 1));
		this.selectionType = this.mapData.get(12, 1).toString();
		// Runs after selection and selectionType are set, because the table's editability rules
		// read selectionType.
		loadTableData();
	}

	private Component buildNorthPanel() {
		JPanel northPanel = new JPanel(new BorderLayout());

		// Selection
		this.selection = new InputField("selectType", new DataValidation(",PRD Only,PDW Indexed,PDW Non-Indexed,Synced"),
				-1, false);
		this.selection.addInputChangeListener(this);

		InputPanel inp = new InputPanel();
		inp.add("Selection Type", this.selection);
		northPanel.add(inp, BorderLayout.NORTH);

		return northPanel;
	}

	private Component buildTable() {

		// Display texts and IDs are parallel lists matched by position; for example, the fifth ID
		// "<=" pairs with "Less Than or Equal To". Both are passed through lower(1) to the
		// Operation column.
		EDynArray validOperations = new EDynArray();
		validOperations.append("= Equal To");
		validOperations.append("# Not Equal To");
		validOperations.append("< Less Than");
		validOperations.append("> Greater Than");
		validOperations.append("<=Less Than or Equal To");
		validOperations.append(">=Greater Than or Equal To");

		EDynArray validOperationsIDs = new EDynArray();
		validOperationsIDs.append("=");
		validOperationsIDs.append("#");
		validOperationsIDs.append("<");
		validOperationsIDs.append(">");
		validOperationsIDs.append("<=");
		validOperationsIDs.append(">=");

		// Setup table columns
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[TABLE_CONJ] = TableColumnFactory.createInputTableColumn("Conjunction", new DataValidation(",AND"),
				3, false, false, true);
		cols[TABLE_FILE] = TableColumnFactory.createInputTableColumn("File", new DataValidation(",PRD,PDW"),
				4, false, false, true, 10);
		// Only the initial item validation; isCellEditable replaces it per row.
		cols[TABLE_ITEM] = TableColumnFactory.createInputTableColumn("Dict/Meta Item", new Validation("S:VERF.PDW.META",
				"TPDW.META;X;1;1"), 22, false, false, true, 30);
		cols[TABLE_OPER] = TableColumnFactory.createInputTableColumn("Operation", new DataValidation(
				validOperationsIDs.lower(1), validOperations.lower(1)), 2, false, false, true);
		cols[TABLE_COMP] = TableColumnFactory.createInputTableColumn("Compare To", null, 32, false,
				false, true, 30);

		this.table = new EclipseTable(cols, true, false) {

			// Before answering, reconfigures the editors of the selected row, not of the row
			// argument. Example: with selectionType "PDW Indexed", File offers only PDW and
			// Conjunction only AND; with "Synced", File offers PRD or PDW. A PRD row looks items
			// up in the dictionary, a PDW row looks them up in PDW.META, and a row with no file
			// gets no item validation.
			@Override
			public boolean isCellEditable(int row, int col) {
				EclipseInputFieldEditor itemEditor = (EclipseInputFieldEditor) PDWFileExtractSelectData.this.table.getCellEditor(
						PDWFileExtractSelectData.this.table.getSelectedRow(), TABLE_ITEM);
				if (PDWFileExtractSelectData.this.table.getIDValueAt(PDWFileExtractSelectData.this.table.getSelectedRow(),
						TABLE_FILE).equals("PRD")) {
					itemEditor.setValidation(new Validation("S:VERF.DICT,PRODUCT", ""));
				} else if (PDWFileExtractSelectData.this.table.getIDValueAt(PDWFileExtractSelectData.this.table.getSelectedRow(),
						TABLE_FILE).equals("PDW")) {
					itemEditor.setValidation(new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"));
				} else {
					itemEditor.setValidation(null);
				}

				// Conjunction
				EclipseInputFieldEditor conjEditor = (EclipseInputFieldEditor) PDWFileExtractSelectData.this.table.getCellEditor(
						PDWFileExtractSelectData.this.table.getSelectedRow(), TABLE_CONJ);
				if (PDWFileExtractSelectData.this.selectionType.startsWith("PRD")) {
					conjEditor.setValidation(new DataValidation(",AND,OR"));
				} else {
					conjEditor.setValidation(new DataValidation(",AND"));
				}

				// File
				EclipseInputFieldEditor fileEditor = (EclipseInputFieldEditor) PDWFileExtractSelectData.this.table.getCellEditor(
						PDWFileExtractSelectData.this.table.getSelectedRow(), TABLE_FILE);
				if (PDWFileExtractSelectData.this.selectionType.startsWith("PRD")) {
					fileEditor.setValidation(new DataValidation(",PRD"));
				} else if (PDWFileExtractSelectData.this.selectionType.startsWith("PDW")) {
					fileEditor.setValidation(new DataValidation(",PDW"));
				} else {
					fileEditor.setValidation(new DataValidation(",PRD,PDW"));
				}

				// The first criterion has nothing before it, so its conjunction can't be edited.
				if ((row == 0) && (col == TABLE_CONJ)) {
					return false;
				} else if (((col != TABLE_CONJ) && (col != TABLE_FILE))
						&& PDWFileExtractSelectData.this.table.getIDValueAt(PDWFileExtractSelectData.this.table.getSelectedRow(),
								TABLE_FILE).isEmpty()) {
					return false;
				}

				return super.isCellEditable(row, col);
			}

			// After each repaint, once row 0 has a file, its conjunction shows "***" with an empty
			// ID, so saveMap stores no conjunction for the first criterion.
			@Override
			public void paint(Graphics g) {
				super.paint(g);
				if (!getIDValueAt(0, 1).isEmpty()) {
					setDisplayValueAt("***", 0, 0, false);
					setIDValueAt("", 0, 0, false);
				}
			}
		};

		// Add input change listener to table
		this.table.addTableInputChangeListener(this);

		this.table.setEnterToTabMap();

		// Add table listener to detect if rows are deleted
		this.table.addTableRowListener(this);

		// Context-menu entry, also bound to Ctrl+O, that reaches actionPerformed as "Column Data".
		EMenuItem cDataItem = new EMenuItem("Column Data");
		cDataItem.setParentPane(this);
		cDataItem.addActionListener(this);
		cDataItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		this.table.addPopupItem(cDataItem, false, false);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(this.table.getScrollContainer(), BorderLayout.CENTER);
		tablePanel.add(createStatusBar(), BorderLayout.SOUTH);
		return tablePanel;
	}

	/**
	 * Uses a five-cell grid with blank labels at both ends to center the button and the two
	 * fields. Both fields are filled only through setCount and setTime.
	 */
	private JPanel createTestPanel() {

		// Build count/time fields
		this.countField = new InputField("Count", null, 15, true);
		this.countField.setEditable(false);
		JPanel countInput = new InputPanel();
		countInput.add("Count", this.countField);

		this.timeField = new InputField("Time", null, 15, true);
		this.timeField.setEditable(false);
		JPanel timeInput = new InputPanel();
		timeInput.add("Time", this.timeField);

		this.selectButton = new EButton("Select", "Select", 'S', this);

		// Build main panel
		JPanel panel = new JPanel(new GridLayout(1, 5, 2, 2));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));
		panel.add(new JLabel(" "));
		panel.add(this.selectButton);
		panel.add(countInput);
		panel.add(timeInput);
		panel.add(new JLabel(" "));
		return panel;
	}

	/**
	 * The row count is the dcount of attribute 12 value 2. Each row i becomes attribute i of the
	 * table data, with column c at value c+1.
	 */
	private void loadTableData() {

		EDynArray selTableData = new EDynArray();
		for (int i = 1; i <= this.mapData.get(12, 2).dcount(1, 1); i++) {
			selTableData.set(i, TABLE_CONJ + 1, this.mapData.get(12, 10, i));
			selTableData.set(i, TABLE_FILE + 1, this.mapData.get(12, 2, i));
			if (this.mapData.get(12, 2, i).equals("PDW")) {
				// A PDW item is stored in two parts: subvalue 1 is the item ID, subvalue 2 is
				// attribute 1 of its PDW.META record.
				selTableData.set(i, TABLE_ITEM + 1, 1, this.mapData.get(12, 3, i));
				selTableData
						.set(i, TABLE_ITEM + 1, 2, Tools.readRecord("PDW.META", this.mapData.get(12, 3, i).toString(), 1));
			} else {
				selTableData.set(i, TABLE_ITEM + 1, this.mapData.get(12, 3, i));
			}

			selTableData.set(i, TABLE_OPER + 1, this.mapData.get(12, 4, i));
			selTableData.set(i, TABLE_COMP + 1, this.mapData.get(12, 5, i));
		}
		this.table.setData(selTableData);
		// Prompt values are copied whole; saveMap reverses this with lowerString(1).
		this.promptSelData.set(DATA_WIDTH, this.mapData.get(12, 9));
		this.promptSelData.set(DATA_HEAD, this.mapData.get(12, 8));
		this.promptSelData.set(DATA_PROMPT, this.mapData.get(12, 6));
		this.promptSelData.set(DATA_VALUE, this.mapData.get(12, 7));
	}

	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		// Splits the bar 90/10, with the table's line info on the right. It needs the table to
		// exist already.
		bar.add("", new JLabel(""), 0.90);
		bar.add("", this.table.getLineInfoComponent(), 0.10);
		return bar;
	}

	/**
	 * An item change on a PRD row reads EDICT under the "PRODUCT~" key; for example, "ABC" is read
	 * as "PRODUCT~ABC". The row's prompt, width and heading come from attributes 19, 10 and 12,
	 * and its value is reset. This happens only if uniBoolean accepts the record and attribute 19
	 * is non-empty; every other item change blanks all four entries.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		if (evt.getColumn() == TABLE_ITEM) {
			if (this.table.getIDValueAt(evt.getRow(), TABLE_FILE).equals("PRD") && !evt.getNewID().isEmpty()) {
				String dictID = evt.getNewID();
				if (!dictID.startsWith("PRODUCT~")) {
					dictID = "PRODUCT~" + dictID;
				}
				EDynArray dictData = Tools.readRecord("EDICT", dictID);
				if (Tools.uniBoolean(dictData) && !dictData.get(19).lower(1).toString().isEmpty()) {
					this.promptSelData.set(DATA_PROMPT, evt.getRow() + 1, dictData.get(19).lower(1).toString());
					this.promptSelData.set(DATA_WIDTH, evt.getRow() + 1, dictData.get(10).lower(1).toString());
					this.promptSelData.set(DATA_HEAD, evt.getRow() + 1, dictData.get(12).lower(1).toString());
					this.promptSelData.set(DATA_VALUE, evt.getRow() + 1, "");
				} else {
					this.promptSelData.set(DATA_PROMPT, evt.getRow() + 1, "");
					this.promptSelData.set(DATA_WIDTH, evt.getRow() + 1, "");
					this.promptSelData.set(DATA_HEAD, evt.getRow() + 1, "");
					this.promptSelData.set(DATA_VALUE, evt.getRow() + 1, "");
				}
			} else {
				this.promptSelData.set(DATA_PROMPT, evt.getRow() + 1, "");
				this.promptSelData.set(DATA_WIDTH, evt.getRow() + 1, "");
				this.promptSelData.set(DATA_HEAD, evt.getRow() + 1, "");
				this.promptSelData.set(DATA_VALUE, evt.getRow() + 1, "");
			}
		} else if (evt.getColumn() == TABLE_FILE) {
			// A file change empties the cells whose validation depends on the file. Rows after the
			// first get "AND" if their conjunction is blank.
			this.table.setValueAt("", evt.getRow(), TABLE_ITEM);
			this.table.setValueAt("", evt.getRow(), TABLE_OPER);
			this.table.setValueAt("", evt.getRow(), TABLE_COMP);
			if (this.table.getIDValueAt(evt.getRow(), TABLE_CONJ).isEmpty() && (evt.getRow() > 0)) {
				this.table.setValueAtAbsolute("AND", evt.getRow(), TABLE_CONJ, false);
			}
		}
	}

	/**
	 * Keeps promptSelData positions equal to row numbers. Deleting row index 1 removes position 2
	 * in each attribute, so the old position 3 becomes 2; an inserted row gets an empty entry at
	 * row+1.
	 */
	@Override
	public void tableRowChanged(TableRowEvent evt) {
		if (evt.getType() == TableRowEvent.ROW_DELETED) {
			this.promptSelData.remove(DATA_PROMPT, evt.getRow() + 1);
			this.promptSelData.remove(DATA_WIDTH, evt.getRow() + 1);
			this.promptSelData.remove(DATA_HEAD, evt.getRow() + 1);
			this.promptSelData.remove(DATA_VALUE, evt.getRow() + 1);
		} else if (evt.getType() == TableRowEvent.ROW_INSERTED) {
			this.promptSelData.append(DATA_PROMPT, evt.getRow() + 1, "");
			this.promptSelData.append(DATA_WIDTH, evt.getRow() + 1, "");
			this.promptSelData.append(DATA_HEAD, evt.getRow() + 1, "");
			this.promptSelData.append(DATA_VALUE, evt.getRow() + 1, "");
		}
	}

	/**
	 * Rebuilds attribute 12 from scratch and leaves out the table's last row. Rows with no file
	 * are skipped but keep their position empty, so positions still equal row numbers.
	 */
	private void saveMap() {
		this.mapData.set(12, "");
		this.mapData.set(12, 1, this.selection.getID());
		for (int i = 0; i < (this.table.getRowCount() - 1); i++) {
			if (!this.table.getIDValueAt(i, 1).isEmpty()) {
				this.mapData.set(12, 2, i + 1, this.table.getIDValueAt(i, TABLE_FILE));
				String dictID = this.table.getIDValueAt(i, TABLE_ITEM);
				if (dictID.startsWith("PRODUCT~")) {
					// Removes the 8-character "PRODUCT~" prefix that inputValueChanged adds, so
					// "PRODUCT~ABC" is stored as "ABC".
					dictID = dictID.substring(8);
				}
				this.mapData.set(12, 3, i + 1, dictID);
				this.mapData.set(12, 4, i + 1, this.table.getIDValueAt(i, TABLE_OPER));
				this.mapData.set(12, 5, i + 1, this.table.getIDValueAt(i, TABLE_COMP));
				this.mapData.set(12, 10, i + 1, this.table.getIDValueAt(i, TABLE_CONJ));
			}
		}
		// Need this for prompted selection.
		this.mapData.set(12, 8, this.promptSelData.get(DATA_HEAD).lowerString(1));
		this.mapData.set(12, 7, this.promptSelData.get(DATA_VALUE).lowerString(1));
		this.mapData.set(12, 6, this.promptSelData.get(DATA_PROMPT).lowerString(1));
		this.mapData.set(12, 9, this.promptSelData.get(DATA_WIDTH).lowerString(1));
	}

	@Override
	public void frameClosed(EclipseFrameEvent evt) {
		// Saves on close so the caller's mapData holds the edits even if Select was never pressed.
		saveMap();
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		// A new selection type changes which files and conjunctions are allowed, so existing rows
		// are cleared.
		if (src.equals(this.selection)) {
			this.table.clearTable();
			this.selectionType = this.selection.getDisplayString();
		}
	}

	/**
	 * Returns the same object passed to the constructor, with any saveMap edits applied.
	 */
	public EDynArray getMapData() {
		return this.mapData;
	}

	/**
	 * @return the promptSelData
	 */
	public EDynArray getPromptSelData() {
		return this.promptSelData;
	}

	/**
	 * @param promptSelData
	 *            the promptSelData to set
	 */
	public void setPromptSelData(EDynArray promptSelData) {
		this.promptSelData = promptSelData;
	}

	public void setCount(String count) {
		this.countField.setValue(count);
	}

	public void setTime(String time) {
		this.timeField.setValue(time);
	}

	/**
	 * <code>SearchItemDialog</code> that runs the selection subroutine and
	 * reports its progress, count and time.
	 */
	protected class PDWFileExtractDialog extends SearchItemDialog {
		/**
		 * Set when the user tries to close the window, to cancel the search.
		 */
		private boolean cancelSrch = false;

		public PDWFileExtractDialog() {
			super(PDWFileExtractSelectData.this, null, null, 500);
		}

		/**
		 * Refuses the close and only sets the flag. The listener answers CANCEL to the
		 * subroutine's next message, and the search then ends by its normal path.
		 */
		@Override
		public boolean windowCloseAllowed() {
			this.cancelSrch = true;
			return false;
		}

		public void startSearch() {
			// Resets the flag first, so a cancel from an earlier run doesn't stop this one.
			this.cancelSrch = false;
			super.startSearch("", "", "", "", "");
			setTitle("Selecting Items...");
		}

		/**
		 * The finally block closes the window if the parent frame is still visible, even when
		 * searchImpl throws.
		 */
		@Override
		public void search() {
			try {
				searchImpl();
			} finally {
				if ((getParentFrame() != null) && getParentFrame().getActualContainer().isVisible()) {
					closeWindow(false);
				}
			}
		}

		/**
		 * Calls EPDW.FILE.EXTRACT.SEL with 4 arguments, where argument 1 is attribute 12. After
		 * the call, argument 3 is the count and argument 2 the time. Exceptions are printed, and
		 * performingSearch is always reset so a new search can start.
		 */
		private void searchImpl() {
			if (this.select_string != null) {
				setStatusLabel(this.select_string);
			} else {
				setStatusLabel("Selecting Items ...");
			}

			try {
				EclipseSubroutine subr = new EclipseSubroutine("EPDW.FILE.EXTRACT.SEL", 4, true);
				SubroutineListener listener = new SubroutineListener();
				subr.setUvSubroutineListener(listener);
				subr.setParentPane(this);
				subr.setArg(1, PDWFileExtractSelectData.this.mapData.get(12));
				subr.call();

				if (this.search_string != null) {
					setStatusLabel(this.search_string);
				} else {
					setStatusLabel("Selecting...");
				}
				
				closeWindow(false);

				PDWFileExtractSelectData.this.setCount(subr.getArg(3));
				PDWFileExtractSelectData.this.setTime(subr.getArg(2));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.performingSearch = false;
			}
		}

		@Override
		public String getTitle() {
			return "Selecting Items";
		}

		/**
		 * Receives each progress message from the subroutine, shows it as the status and tells the
		 * subroutine to stop only after a close attempt.
		 */
		private class SubroutineListener implements UvSubroutineListener {

			@Override
			public String onMessage(String message) {
				PDWFileExtractDialog.this.setStatusLabel(message);
				if (PDWFileExtractDialog.this.cancelSrch) {
					PDWFileExtractDialog.this.setStatusLabel("Cancelling Search ... Please Wait!");
					return "CANCEL";
				}
				return "GO_ON";
			}
		}
	}
}
