package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * The B2BPostURLAdditionalParameters class handles a form used to maintain Additional Parameters for the B2B Post URL associated
 * with different Transaction Types.
 */
public class B2BPostURLAdditionalParameters extends ContentPane implements InputChangeListener, TableRowListener {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(B2BPostURLAdditionalParameters.class);
	private boolean isViewOnly = false;
	private boolean isChanged = false;
	private Entity entity = null;
	private String returnValue = "";
	private String partner = "";
	private ArrayList<String> params = new ArrayList<>();
	private int selectedRow;
	private EDynArray paramNameArray;
	private EDynArray paramValueArray;
	private EDynArray predefinedDataSourceArray;
	private EclipseTable table;
	private JLabel lineLabel;
	private EMenu[] menus;

	/**
	 * Constructor that sets the form title, and loads the parameters and the predefined data sources.
	 * 
	 * @param isViewOnly         if true field is read-only.
	 * @param transactionType    the transaction type (displayed in the form title).
	 * @param entity             the entity whose parameters are maintained.
	 * @param index              the index of the row for which we want to add additional parameters.
	 * @param partner            the name of the partner.
	 */
	public B2BPostURLAdditionalParameters(boolean isViewOnly, String transactionType, Entity entity, int index, String partner) {
		setTitle("Additional Parameters :" + transactionType);
		this.isViewOnly = isViewOnly;
		this.entity = entity;
		this.selectedRow = index;
		this.partner = partner;
		// The entity field holds one value set per transaction row; selectedRow is 1-based here,
		// so the caller passes the table row plus one.
		paramNameArray = entity.getField(Entity.B2B_URL_ADDL_PARAM_NAMES).raise(1).get(selectedRow).raise(1);
		paramValueArray = entity.getField(Entity.B2B_URL_ADDL_PARAM_VALUES).raise(1).get(selectedRow).raise(1);
		readDataSourceArray(transactionType);
	}

	private void readDataSourceArray(String transactionType) {
		try {
			// Argument slots: 0 row, 1 error text, 2 data sources, 3 partner; slot 2 is read even
			// when slot 1 reports an error.
			EclipseSubroutine eclipseSubroutine = new EclipseSubroutine("B2B.GET.TX.DATASOURCE", 4);
			eclipseSubroutine.setArg(0, selectedRow);
			eclipseSubroutine.setArg(3, partner);
			eclipseSubroutine.call();
			String errString = eclipseSubroutine.getArg(1);
			if (!errString.isEmpty()) {
				predefinedDataSourceArray = new EDynArray();
				LOGGER.error("Error while retrieving the Datasource :" + errString);
			}
			predefinedDataSourceArray = new EDynArray(eclipseSubroutine.getArg(2));
		} catch (Exception e) {
			LOGGER.error("Error while retrieving the Datasource :" + e);
			e.printStackTrace();
			// Only fills in an empty array if the call failed before any array was set, so
			// createTable can still read from it.
			if (predefinedDataSourceArray == null) {
				predefinedDataSourceArray = new EDynArray();
			}
		}
	}

	/**
	 * Sets the form to read-only (isViewOnly is true) or read/write (isViewOnly is false).
	 * 
	 * @param evt the frame event.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		setViewOnly(isViewOnly);
	}

	/**
	 * Sets up the content for the pane using the standard Additional Parameters table.
	 */
	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		createTable();
		lineLabel = table.getLineInfoComponent();
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		setData();
	}

	/**
	 * Displays the parameter names and values in the form.
	 */
	private void setData() {
		// dcount gives the number of stored names; values are read by the same index, so names and
		// values stay paired by position.
		int ct = paramNameArray.dcount();
		// Initialize a dynamic array to hold the data
		EDynArray data = new EDynArray();
		for (int i = 1; i <= ct; i++) {
			data.set(i, 1, paramNameArray.get(i));
			// Remember the existing parameter names to detect duplicates.
			params.add(paramNameArray.get(i).toString());
			data.set(i, 2, paramValueArray.get(i));

		}
		// Pass the data to the Additional Parameters table.
		table.setData(data);
	}

	/**
	 * Sets up the standard Additional Parameters table with its columns.
	 */
	private void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		// The allowed External Field values come from the first attribute of the data source
		// result, and Value from the second; the leading comma puts an empty first choice in the
		// list.
		cols[0] = TableColumnFactory.createInputTableColumn("External Field", new DataValidation("," + predefinedDataSourceArray.get(1)), -1, false,
				true, 50);
		cols[1] = TableColumnFactory.createInputTableColumn("Value", new DataValidation("," + predefinedDataSourceArray.get(2)), -1, false, true, 50);
		// The override reads the table field, which is still null while the superclass constructor
		// runs, hence the null check.
		table = new EclipseTable(cols, true) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int col) {
				// If the user is trying to edit "Value" while "External Field" column is empty at the given row,
				// the cell in Value column will not be editable.
				if (table != null && col == 1 && table.getDisplayValueAt(row, 0).toString().trim().isEmpty()) {
					return false;
				}
				return super.isCellEditable(row, col);
			}
		};
		table.setHelpID("B2BPostURLAddParamTable");
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.getTableHeader().setEnabled(false);

		addViewOnlyComponent(table);
		addIDOnlyComponent(table);
	}

	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add("", new ELabel("blank1"), 15, 0.0);
		statusBar.add("", new ELabel("blank2"), 20, 1.0);
		statusBar.add("", new ELabel("blank3"), 20, 1.0);
		statusBar.add("Line ", lineLabel, 9, 0.2);
		return statusBar;
	}

	/**
	 * Causes the default menu for the form to be removed.
	 * 
	 * @return true
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Sets up menus and menu items available on the form.
	 * 
	 * @return File menu consisting of Save, Cancel, and Exit.
	 */
	@Override
	public Component[] getExternalMenus() {
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addItem("Cancel", KeyEvent.VK_X, KeyEvent.VK_X, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}

	/**
	 * Processes input changes on each row of the Additional Parameters table.
	 * 
	 * @param evt the table input change event information.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		int row = evt.getRow();
		int col = evt.getColumn();
		String paramName = table.getIDValueAt(row, 0);
		String paramValue = table.getIDValueAt(row, 1);
		// An event with the same old and new ID changes nothing, so neither the arrays nor
		// isChanged are touched.
		if (evt.getOldID().equals(evt.getNewID())) {
			return;
		}
		if (col == 0) {
			if (!paramName.isEmpty()) {
				// params holds every name in the table, so picking a name already used on another
				// row is refused and the old ID is put back.
				if (params.contains(paramName)) {
					EclipseOptionPane.showErrorMessage("Duplicate", this, "Duplicate Parameter Name !!.");
					table.setValueAtAbsolute(evt.getOldID(),row, col, false);
					return;
				}
				params.remove(evt.getOldID());
			} else if (!evt.getOldID().isEmpty()) {
				table.setValueAtAbsolute("",row, 1);
				params.remove(evt.getOldID());
			}
			// Table rows are 0-based and the arrays are 1-based, so row 0 is stored at position 1.
			params.add(paramName);
			paramNameArray.set(row + 1, paramName);
			isChanged = true;
		} else {
			paramValueArray.set(row + 1, paramValue);
			isChanged = true;
		}
	}

	/**
	 * Handles row deletions in the Additional Parameters table.
	 * 
	 * @param evt the row changed event.
	 */
	@Override
	public void tableRowChanged(TableRowEvent evt) {
		// Only row events of type 1 change the arrays; the same 0-to-1 offset applies to the
		// deleted position.
		if (evt.getType() == TableRowEvent.ROW_DELETED) {
			isChanged = true;
			params.remove(paramNameArray.get(evt.getRow()+1).toString());
			paramNameArray.delete(evt.getRow()+1);
			paramValueArray.delete(evt.getRow()+1);
		}
	}

	/**
	 * Listens for menu actions and saves data, cancels changes, or closes the window.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// Save writes to the entity only when something changed; Save and Cancel are checked
		// separately, so one command runs one branch.
		if (cmd.equalsIgnoreCase("Save") && isChanged) {
			saveData();
			isChanged = false;
		}
		if (cmd.equalsIgnoreCase("Cancel")) {
			closeWindow(false);
		}
		if (cmd.equalsIgnoreCase("Exit")) {
			closeWindow();
		}
	}

	/**
	 * Stores the parameters in the entity. Sets returnValue to SAVE.
	 * 
	 */
	private void saveData() {
		EDynArray addlParamNameArray = entity.getField(Entity.B2B_URL_ADDL_PARAM_NAMES);
		// Writes this row's name and value lists back into the slot picked by selectedRow,
		// lowering the delimiters by two levels to fit inside the entity field.
		addlParamNameArray.set(1, selectedRow, paramNameArray.lower(2));
		EDynArray addlParamValueArray = entity.getField(Entity.B2B_URL_ADDL_PARAM_VALUES);
		addlParamValueArray.set(1, selectedRow, paramValueArray.lower(2));
		entity.setField(Entity.B2B_URL_ADDL_PARAM_NAMES, addlParamNameArray);
		entity.setField(Entity.B2B_URL_ADDL_PARAM_VALUES, addlParamValueArray);
		returnValue = "SAVE";
	}

	/**
	 * When the user exits the form, any changes are saved if appropriate.
	 */
	@Override
	public boolean windowCloseAllowed() {
		if (isChanged) {
			int op = EclipseOptionPane.showSaveDialog("saveB2BURL", this);
			// 6 means save and 1 means discard and close; any other answer keeps the window open.
			if (op == EclipseOptionPane.YES_OPTION) {
				saveData();
				return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns SAVE if the data was saved.
	 */
	@Override
	public String getReturnValue() {
		return returnValue;
	}

}
