/*
 * Maintains the user-defined data for one classification record, chosen by type and ID, as a table
 * of prompt, category and input rows. getData calls JAVA.CLASS.MAINT.GET.DATA and attaches the
 * validations, conversions, attributes and defined lengths of each row to the table as additional
 * data. Before any cell is edited, verifyEditability calls setValidation to set up the input
 * column for that row. Each edit marks the pane changed and copies the value to other rows that
 * share the same attribute. Save runs the required-field check, then getUpdatedData builds the
 * record by attribute number and update sends it to JAVA.CLASS.MAINT.UPD.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.AbstractEclipseCellEditor;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.VariableColumnEditor;
import com.obnedor.table.VariableColumnRenderer;
import com.obnedor.table.VariableColumnValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class ClassificationMaint extends ContentPane implements ActionListener, TableInputChangeListener,
		EditabilityVerifier {

	// allowable types
	public static final String PRODUCT_CLASS = "P";
	public static final String CUSTOMER_CLASS = "C";
	public static final String CUSTOMER_GROUP = "CG";
	public static final String VENDOR_CLASS = "V";
	public static final String CONTACT_CLASS = "N";
	public static final String EDI_ISA = "I";
	public static final String EDI_GROUP = "G";
	public static final String EDI_ADDITIONAL = "O";

	/**
	 * Shared by the input column, and given the table in initContent once the table exists.
	 */
	private VariableColumnValidation variableValidation;
	private String id;
	private String type;

	/**
	 * Constructor for ClassificationMaint Use this constructor if view_only intent is not important.
	 * 
	 * @param Type
	 * @param ID
	 */
	public ClassificationMaint(String Type, String ID) {
		this(Type, ID, false);
	}

	/**
	 * Constructor for ClassificationMaint
	 * 
	 * @param Type
	 * @param ID
	 * @param view_only
	 */
	public ClassificationMaint(String Type, String ID, boolean view_only) {
		// The view_only field is kept apart from setViewOnly because the menus, the Category
		// dialog, the status label and frameOpened all read it.
		type = Type;
		id = ID;
		this.view_only = view_only;
		setViewOnly(view_only);
	}

	/**
	 * Category edits the categories in a dialog and reloads the data when the dialog returns OK or
	 * CLOSE. Sort stores the position of the chosen entry in sort_list as sort_pos and reloads. A
	 * choice that is not found resets sort_pos to "1" without reloading.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			if (checkRequiredFieldsByRule()) {
				update();
			}
		} else if (cmd.equals("Log")) {

			MaintenanceLog ml = new MaintenanceLog(filename, id, desc.getDisplayString());
			EclipseWindowController.createWindow(this, ml);
		} else if (cmd.equals("Category")) {
			MultipleInputDialog mid = new MultipleInputDialog(
					"actionPerformed1",
					new ControlValidation("VALID.SFA.CAT"),
					"Category",
					"Category",
					categories,
					15,
					9,
					true,
					"");
			mid.setViewOnly(view_only);
			mid.setData(categories);
			if (view_only)
				mid.setUpStatusBar("", "View Only");
			String tmp = EclipseWindowController.showDialog(this, mid, true);
			EDynArray tmp_data = mid.getTableData();
			if (tmp.equals("OK") || tmp.equals("CLOSE")) {
				// Blank dialog rows are dropped, but each kept value stays at its dialog row
				// number: rows 1 and 3 filled give positions 1 and 3.
				categories.clearValue();
				for (int i = 1; i <= tmp_data.dcount(); i++)
					if (tmp_data.get(i, 1, 1).toString().compareTo("") != 0)
						categories.set(1, i, tmp_data.get(i, 1, 1));
				getData();
			}
		} else if (cmd.equals("Sort")) {
			EDynArray ret_val = EclipseOptionPane.showInputDialog("actionPerformed2", this, "Select a sort-by",
					new DataValidation(sort_list), 15);
			ret_val = ret_val.get(1, 1, 1);
			int x = Tools.locate(ret_val, sort_list, 1, 0);
			if (x > 0) {
				sort_pos = x + "";
				getData();
			} else
				sort_pos = "1";
		}
	}

	/**
	 * Update the file with the entry in the input fields.
	 */
	protected void update() {
		// Arguments 0 to 2 carry the record, type and ID in, and arguments 3 and 4 bring back an
		// error message and the updated value. On an error, changed stays true, which
		// windowCloseAllowed uses to keep the window open. A SessionException is only logged.
		try {
			EDynArray updatedData = getUpdatedData();
			if (updatedData == null)
				return;
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.CLASS.MAINT.UPD", 5);
			sbr.setArg(0, updatedData);
			sbr.setArg(1, type);
			sbr.setArg(2, id);

			sbr.call();

			String err_msg = sbr.getArg(3);
			if (!err_msg.equals(""))
				EclipseOptionPane.showErrorMessage("update", this, err_msg);
			else {
				updated = sbr.getArg(4).toString();
				// These are set only when the save succeeded, so the window closes without
				// asking again and callers see "save".
				retVal = "save";
				changed = false;
			}
		} catch (SessionException ue) {
			LOGGER.error("Failed to complete subroutine call to JAVA.CLASS.MAINT.UPD.", ue);
		}
	}

	/**
	 * Function used to format data that has been entered into dynamic array
	 * 
	 * @return
	 */
	private EDynArray getUpdatedData() {
		// input record
		EDynArray tableData = table.getData();

		// position record
		EDynArray atts = table.getAdditionalData("attributes");
		EDynArray convs = table.getAdditionalData("conversions");
		EDynArray updatedData = new EDynArray();

		EDynArray data = null;
		try {
			// Table row i (1-based) is written to the record attribute given by position i of
			// "attributes", and rows with attribute 0 are skipped. When the conversion starts with
			// "MR", the input goes through Tools.iconv first: a row with attribute 7 and
			// conversion "MR2" stores the converted input at attribute 7. A conversion failure
			// returns null, so update stops before calling the server.
			for (int i = 1; i <= atts.dcount(); i++) {
				int att = Integer.parseInt(atts.get(i).toString());

				if (att != 0) {
					data = tableData.get(i, 3, 1);
					if (!data.equals("")) {
						if (convs.get(i).toString().startsWith("MR")) {
							updatedData.set(att, Tools.iconv(data, convs.get(i)));
						} else {
							updatedData.set(att, data);
						}
					}
				}
			}
		} catch (SessionException e) {
			LOGGER.error("Failed iconv data " + data.toString(), e);
			return null;
		}
		return updatedData;
	}

	/**
	 * Cancel keeps the window open and No discards the edits. Otherwise the required-field check
	 * must pass and update must clear changed before the close is allowed.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int ret_val = EclipseOptionPane.showSaveDialog(this);

			if (ret_val == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			} else if (ret_val == EclipseOptionPane.NO_OPTION) {
				return true;
			} else if (!checkRequiredFieldsByRule()) {
				return false;
			} else {
				update();
				return !changed;
			}
		} else
			return true;
	}

	/**
	 * Make sure all linked rows are updated.
	 * 
	 * @param ev
	 */
	private void updateLinkedRowsWithChange(TableInputChangeEvent ev) {
		// Additional-data positions are 1-based while table rows are 0-based, hence row + 1 and i
		// - 1. For example, an edit on row 0 with attribute 5 also writes the new ID and display
		// to table row 3 when position 4 of attributes is also 5.
		int row = ev.getRow();
		int column = ev.getColumn();
		// any changes to input that is linked to other
		// inputs need to be propagated to the others
		EDynArray atts = table.getAdditionalData("attributes");
		int attributeAtUpdatedRow = Integer.parseInt(atts.get(row + 1).toString());
		String valueToUpdate = ev.getNewID();
		for (int i = 1; i <= atts.dcount(); i++) {
			if (i != row + 1) {
				int attribute = Integer.parseInt(atts.get(i).toString());
				if (attributeAtUpdatedRow == attribute) {
					table.setIDValueAt(valueToUpdate, i - 1, column, false);
					table.setDisplayValueAt(valueToUpdate, i - 1, column, false);
				}
			}
		}
	}

	public void inputValueChanged(TableInputChangeEvent ev) {
		// Set on every input event, even when the value is the same.
		changed = true;
		updateLinkedRowsWithChange(ev);
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].setParentPane(this);
		menus[0].addItem("Log", KeyEvent.VK_L, KeyEvent.VK_L, false, true);
		menus[0].addItem("Category", KeyEvent.VK_C, 0, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Sort", KeyEvent.VK_F3, 0, false, true);
		menus[0].addItem("Save", KeyEvent.VK_S, 0, true, false);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		return menus;
	}

	/**
	 * Function used to create table columns not included are attributes such as column visability and width
	 * 
	 * @return
	 */
	private EclipseTableColumn[] createTableColumns() {
		// Only the third column takes input. Its "INPUT" identifier is how initContent and
		// setValidation find it again, and initContent reuses the cols field to attach the
		// variable editor and renderer.
		variableValidation = new VariableColumnValidation();
		cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Prompts", false, 15);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Category", false, 12);
		cols[2] = TableColumnFactory.createInputTableColumn("Input",
				variableValidation,
				60,
				true,
				false,
				true,
				60);
		cols[2].setIdentifier("INPUT");
		return cols;
	}

	/**
	 * This code will call JAVA.CLASS.MAINT.GET.DATA to retrieve attributes stored in an array Once this is called
	 * it will create a new EDynArray to contain the additional data
	 */
	protected void getData() {
		try {
			// Of the 12 arguments, 0, 1, 2 and 10 carry the type, ID, sort position and categories
			// in. Argument 3 brings back the rows, 6 the description, and 7 to 9 and 11 the
			// per-row arrays, which are stored under keys so later lookups can go by key and row.
			// A failure is only logged and leaves the table as it was.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.CLASS.MAINT.GET.DATA", 12);
			sbr.setArg(0, type);
			sbr.setArg(1, id);
			sbr.setArg(10, categories);
			sbr.setArg(2, sort_pos);
			sbr.call();

			EDynArray tabledata = new EDynArray(sbr.getArg(3));
			desc.setValue(sbr.getArg(6));
			validations = new EDynArray(sbr.getArg(7));
			conversions = new EDynArray(sbr.getArg(8));
			attributes = new EDynArray(sbr.getArg(9));
			definedLengths = new EDynArray(sbr.getArg(11));
			Object[] keys = { "validations", "conversions", "attributes", "definedLengths" };
			Object[] addl = { validations, conversions, attributes, definedLengths };
			table.setData(tabledata, true, keys, addl);
		} catch (SessionException ue) {
			LOGGER.error("Failed to complete subroutine call to JAVA.CLASS.MAINT.GET.DATA.", ue);
		}
	}

	public void frameOpened(EclipseFrameEvent ev) {
		getData();
		if (view_only)
			table.setEnabled(false);
	}

	/**
	 * Only the input column can be edited, and only outside view-only mode. setValidation runs for
	 * every cell checked, whatever the result.
	 */
	public boolean verifyEditability(int row, int col) {
		boolean b = false;
		if (col == 2) {
			if (!isViewOnly())
				b = true;
		}

		setValidation(row);
		return b;
	}

	/**
	 * This gets the validations and conversions loaded in the getData() function in the then copies the validation into
	 * the table
	 * 
	 * @param row
	 */
	protected void setValidation(int row) {
		// Chooses the input check from the row's conversion and validation codes, in this order:
		// "D4/" or "D2/" gives a date, "YN" gives yes/no, and a validation starting with "D:"
		// gives a list of the values after the prefix, raised one level; an empty list clears the
		// check. An "MR" conversion swaps in a number editor, any other non-empty validation gives
		// a generic Validation, and otherwise no check is set.
		InputField field = null;
		EDynArray conv = table.getAdditionalData("conversions", row);
		if (conv == null)
			conv = new EDynArray();

		EDynArray val = table.getAdditionalData("validations", row);
		if (val == null)
			val = new EDynArray();

		EclipseTableColumn column = (EclipseTableColumn) table.getColumn("INPUT");

		AbstractEclipseCellEditor editor = (AbstractEclipseCellEditor) column.getCellEditor();

		// reset the cell editor if an EclipseNumberEditor
		if (editor instanceof EclipseNumberEditor) {
			// A number editor set for an earlier row is swapped back so that non-numeric rows do
			// not keep it.
			column.setCellEditor(originalEditor);
			editor = originalEditor;
		}

		Component com1 = editor.getEditor();
		if (com1 instanceof InputField && com1 != null) {
			field = (InputField) com1;

			// table.setEditabilityVerifer, instantly sets validations after user enters a new input into table
			field.setHelpID("Input " + filename);

			int maxLength = 100;
			// The maximum length for the row comes from definedLengths.
			maxLength = table.getAdditionalData("definedLengths", row).toInt();
			field.setMaximumCharacters(maxLength);
		}

		if (field == null)
			return;
		// date
		if (conv.toString().equals("D4/") || conv.toString().equals("D2/"))
			field.setValidation(new DateValidation());
		else if (conv.toString().equals("YN"))
			field.setValidation(new YNValidation());
		else if (val.toString().startsWith("D:")) {
			String vdata = val.toString().substring(2);
			EDynArray e = new EDynArray(vdata).raise(1);
			field.setValidation(new DataValidation(e, e));
			if (vdata.trim().equals(""))
				field.setValidation(null);
		} else if (conv.toString().startsWith("MR")) { // number
			// Remembered so the next call can restore it. The number of decimals is read from the
			// digits after "MR", so "MR2" gives 2.
			originalEditor = editor;
			int decimals = Tools.uniInt(conv.toString().substring(2));
			Validation validation = new Validation(val.toString(), conv.toString());
			column.setCellEditor(new EclipseNumberEditor(decimals, decimals, true, validation, true));
		} else if (!val.toString().equals(""))
			field.setValidation(new Validation(val.toString(), conv.toString()));
		else
			field.setValidation(null);
	}

	public void initContent() {
		installUserDefinedRequiredAbility();
		categories = new EDynArray();
		// The filename chosen here is shown in the read-only File Name field and used in help IDs
		// and the maintenance log. A type that matches none of the codes leaves it unset.
		if (type.equals(PRODUCT_CLASS))
			filename = "PROD.CLASS";
		else if (type.equals(CUSTOMER_CLASS))
			filename = "CUST.CLASS";
		else if (type.equals(CUSTOMER_CLASS))
			filename = "CUST.CLASS";
		else if (type.equals(CUSTOMER_GROUP))
			filename = "CUST.GROUP";
		else if (type.equals(VENDOR_CLASS))
			filename = "VEND.CLASS";
		else if (type.equals(CONTACT_CLASS))
			filename = "CONTACT.CLASS";
		else if (type.equals(EDI_ISA))
			filename = "EDI.ISA";
		else if (type.equals(EDI_GROUP))
			filename = "EDI.GRP";
		else if (type.equals(EDI_ADDITIONAL))
			filename = "EDI.ADD.DATA";

		if (type.equals("G"))
			filename = "EDI.GRP";

		sort_list = new EDynArray(
				"Default\u00FDBy Attribute\u00FDBy Category by Prompt\u00FDBy Category by Attribute\u00FDBy Prompt");

		table = new EclipseTable(createTableColumns(), false);
		table.setHelpID("classifyMaintTable");
		table.setEditabilityVerifier(this);
		table.addTableInputChangeListener(this);
		// The editor and renderer need the table, so they are attached after it is built.
		// originalEditor is read afterwards so that it holds this VariableColumnEditor.
		cols[2].setCellEditor(new VariableColumnEditor(table));
		cols[2].setCellRenderer(new VariableColumnRenderer(table));
		variableValidation.setTable(table);

		EclipseTableColumn column = (EclipseTableColumn) table.getColumn("INPUT");
		originalEditor = (AbstractEclipseCellEditor) column.getCellEditor();

		// Need the filename and classification type
		InputField name = new InputField("name " + filename, null, 35, true);
		name.setValue(filename);
		name.setEnabled(false);
		name.setPreferredWidth(35);

		desc = new InputField("Desc " + filename, null, 55, true);
		desc.setEnabled(false);

		InputPanel panel = new InputPanel();

		panel.add("File Name", name);
		panel.add("Desc ID", desc);

		bar = new EclipseStatusBar();
		bar.add("", new JLabel(""), 0.7);
		// The status label shows text only in view-only mode.
		if (view_only) {
			vo_label.setForeground(Color.red);
			vo_label.setText("View Only");
		}
		bar.add("", vo_label, 0.3);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);

		setTitle("User Defined Data");
		setSize(170, 450);
	}

	/**
	 * Getter method to retrieve update variable
	 * 
	 * @return
	 */
	public String getUpdated() {
		// Holds argument 4 from the last successful save, and stays null until a save succeeds.
		return updated;
	}

	/**
	 * Stays "" until a save succeeds, then becomes "save".
	 */
	public String getRetVal() {
		return retVal;
	}

	// varables used for classification maint
	private String sort_pos = "1";
	private boolean view_only, changed;
	private EclipseTable table;
	private String filename;
	private EDynArray sort_list;
	private InputField desc;
	private AbstractEclipseCellEditor originalEditor;

	/*
	 * These arrays will mirror the content of their corresponding record fields.
	 */
	protected EDynArray validations;
	protected EDynArray conversions;
	protected EDynArray attributes;
	protected EDynArray definedLengths;
	protected EDynArray categories;
	protected String[] validationstrings, conversionstrings;

	/* some tables are not fully editable while some are view only */
	protected EclipseTableColumn[] cols;
	protected EclipseStatusBar bar;
	protected JLabel vo_label = new JLabel();
	private String updated;
	private String retVal = "";

	private static final Logger LOGGER = Logger.getLogger(ClassificationMaint.class);
}
