package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OEBody;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * 
 * EclipsePA class responsible for managing the
 * User Defined Filters on a table If a Filter is
 * active the rows in the table will be colored
 * according to the rule defined by the filter If
 * no filters are defined but the AlternateRow is
 * active a zebrastriped color logic will be used
 */
public class EclipseTableColorFilter {

	/**
	 * Creates the color filter for a table
	 * 
	 * @param table
	 * @param loadSetting
	 *            not used
	 */
	public EclipseTableColorFilter(EclipseTable table, boolean loadSetting) {

		if (table != null) {
			if (table.getTableHeader() == null) {
				filtersAreActive = false;
				this.table = table;
			} else {
				filtersArray = new ArrayList<EFilterData>();
				setTable(table);
			}
		} else {
			filtersAreActive = false;
		}

	}

	/**
	 * Determine if the filters have been applied for this table.
	 */
	public boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * Initialiaze the Filters
	 */
	public void initFilters() {
		initFilters(false);
	}

	/**
	 * Force the filters to be reinitialized. (I.e. for getting indexes when columns have been moved.)
	 */
	public void reinitFilters() {
		initFilters(true);
	}

	/**
	 * Initialiaze the Filters
	 * 
	 * @param reinitialize
	 *            true if the filters should be reinitialized (so that the data to compare values will be updated.)
	 */
	private synchronized void initFilters(boolean reinitialize) {

		// isInitialized is set before the work is done, so a failure below still marks the filters
		// as initialized; later calls then return early unless reinitialize is true.
		if (isInitialized && !reinitialize) {
			return;
		}

		isInitialized = true;

		// do not proceed if the filters are not active for this table
		if (!filtersAreActive) {
			return;
		}

		// do not proceed if this Table is part of the OrderEntry
		if (table.getParent() instanceof OrderEntry) {
			filtersAreActive = false;
			return;
		}

		if (filters != null) {
			int size = filters.dcount();
			// exit if we have already initialized
			if (size > 0 && filtersArray.size() > 0) {
				return;
			}
		}

		// Set the table with the filter meta data
		setTable(table);

		// Reading the user default also sets isApplyFiltersOnTable from the load-on-startup flag.
		filters = getDataUserDefault();

		filtersArray = createArrayOfFilters();

	}

	/**
	 * Create the filterList so the User can choose the column where the filter will be applied It stores the list of
	 * columns Name the InputObject and the DataValidation that a column will have
	 * 
	 * @param table
	 */
	public void setTable(EclipseTable table) {

		// If the table has already been set, don't re-set it!
		if (this.table != null) {
			return;
		}

		this.table = table;
		filterDefaultColumns = new EFilterList();

		int x = 0;

		// Without a view manager the columns come from the Swing column model; with one they come
		// from the manager's column list, in its order.
		if (table.getViewManager() == null) {
			Enumeration<TableColumn> cols = table.getColumnModel().getColumns();

			while (cols.hasMoreElements()) {
				TableColumn col = cols.nextElement();
				// x is the view position of the column and is used to find its editor; the filter
				// key is the column's model index.
				addColumnNode(col, x);
				x++;
			}
		} else {

			EclipseTableColumn[] cols = table.getViewManager().getColumns();

			for (EclipseTableColumn col : cols) {
				addColumnNode(col, x);
				x++;
			}

		}

	}

	/**
	 * @param col
	 */
	private void addColumnNode(TableColumn col, int pos) {
		String headerStr = "";
		if (col == null) {
			return;
		}
		if (col.getHeaderValue() != null) {
			headerStr = col.getHeaderValue().toString();
		}

		int headerIndex = col.getModelIndex();

		// The renderer class picks the validation type, so the filter input matches what the
		// column shows.
		EFilterData filterObj = FilterFactory.getFilterData(getColumnType(col), headerStr, headerIndex);

		filterObj.setCustomInputField(getEditorFromTable(pos));
		filterDefaultColumns.add(filterObj);
	}

	/**
	 * set the proper editor so the user can input their value
	 * 
	 * @param pos
	 *            the column position
	 * @return an input field made to user specifications
	 */
	private InputField getEditorFromTable(int pos) {
		InputField inp = null;
		if (table.getViewManager() == null) {
			// The editor is taken from row 1 of the column. The cell editor may be null or of
			// another type, in which case no input field is set.
			Object obj = table.getCellEditor(1, pos);
			if (obj instanceof EclipseNumberEditor) {
				inp = (NumberInput) ((EclipseNumberEditor) obj).getEditor();
			} else if (obj instanceof EclipseInputFieldEditor) {
				inp = (InputField) ((EclipseInputFieldEditor) obj).getEditor();
			}
		} else {
			EclipseTableColumn[] cols = table.getViewManager().getColumns();

			TableCellEditor obj = cols[pos].getCellEditor();
			if (obj instanceof EclipseNumberEditor) {
				inp = (NumberInput) ((EclipseNumberEditor) obj).getEditor();
			} else if (obj instanceof EclipseInputFieldEditor) {
				inp = (InputField) ((EclipseInputFieldEditor) obj).getEditor();
			}

		}

		return inp;

	}

	/**
	 * @return the tableContentPane
	 */
	public ContentPane getTableContentPane() {

		if (table.getContentPane() == null) {
			table.getComponentDelegate().findParentContentPane();
		}

		return table.getContentPane();
	}

	/**
	 * @param col
	 *            the column Object
	 * @return ColumnValidation the ColumnValidation of the TableColumn
	 */
	private EColumnValidation getColumnType(TableColumn col) {
		EColumnValidation type = EColumnValidation.TEXT_VAL;

		// Renderer checks are ordered; EclipseMultilineDisplayRenderer is tested before
		// EclipseDisplayRenderer so multiline columns map to TEXT_VAL and not COLUMN_VAL.
		if (col.getCellRenderer() == null) {
			return EColumnValidation.TEXT_VAL;
		}

		if (col.getCellRenderer() instanceof EclipseYNRenderer) {
			type = EColumnValidation.YESNO_VAL;
		} else if (col.getCellRenderer() instanceof EclipseNumberRenderer) {
			type = EColumnValidation.NUMERIC_VAL;
		} else if (col.getCellRenderer() instanceof EclipseBranchRenderer) {
			type = EColumnValidation.BRANCH_VAL;
		} else if (col.getCellRenderer() instanceof EclipseDateRenderer) {
			type = EColumnValidation.DATE_VAL;
		} else if (col.getCellRenderer() instanceof EclipseCheckBoxRenderer) {
			type = EColumnValidation.CHECKBOX_VAL;
		} else if (col.getCellRenderer() instanceof EclipseCheckMarkRenderer) {
			type = EColumnValidation.CHECKMARK_VAL;
		} else if (col.getCellRenderer() instanceof EclipseMultilineDisplayRenderer) {
			type = EColumnValidation.TEXT_VAL;
		} else if (col.getCellRenderer() instanceof EclipseDisplayRenderer) {
			type = EColumnValidation.COLUMN_VAL;
		} else if (col.getCellRenderer() instanceof DefaultColorRenderer) {
			type = EColumnValidation.COLOR_PICK_VAL;
		} else {
			type = EColumnValidation.TEXT_VAL;
		}
		return type;
	}

	/**
	 * Set the UDV DynArray
	 * 
	 * @param filterData
	 *            the DynArray to set
	 */
	public void setFilters(EDynArray filterData) {
		filters = filterData;
		// The parsed list replaces the current filtersArray.
		filtersArray = createArrayOfFilters();
	}

	/**
	 * Return a copy of the UDV DynArray
	 * 
	 * @return filters the UDV DynArray
	 */
	public EDynArray getFilters() {
		if (filters == null) {
			return new EDynArray();
		}
		// A clone is returned so callers cannot change the stored filter data; with no filters, an
		// empty EDynArray is returned instead of null.
		return filters.clone();
	}

	/**
	 * Get a user_screen_key
	 *
	 * @param includeFILTER
	 *            True to get "FILTER;" + ScreenKey + ";" <br>
	 *            False to get ";" + ScreenKey
	 * @return the user_screen_Key
	 */
	public String getUserScreenKey(boolean includeFILTER) {
		return getUserScreenKey(this.table, includeFILTER);
	}

	/**
	 * get a user_screen_key
	 * 
	 * @param table
	 * @param includeFILTER
	 * @return user_screen_key
	 */
	private String getUserScreenKey(EclipseTable table, boolean includeFILTER) {

		if (table.getContentPane() == null) {
			return null;
		}

		// empty this is the default preference for all users
		String key = ";" + getScreenKey(table);
		if (includeFILTER) {
			key = "FILTER;" + getScreenKey(table) + ";";
		}

		return key;
	}

	/**
	 * get the table settings DynArray saved in the mv file - screen specific setting
	 * 
	 * @param screenKey
	 *            the key of these settings
	 * @return UDVSettings DynArray
	 */

	public EDynArray loadDataSpecificFilter(String screenKey) {

		String err = "";
		EDynArray values = new EDynArray();

		synchronized (this) {

			EclipseSubroutine sub = new EclipseSubroutine("GET.COLOR.FILTER.SETTING", 8);

			sub.setArg(0, screenKey);

			try {
				sub.call();
				err = sub.getArg(4);

				// A non-empty error text from the host shows a message and returns null instead of
				// a partial array.
				if (!err.equals("")) {
					EclipseOptionPane.showErrorMessage("ErrorGettingTheSetting", getTableContentPane(), err);
					return null;
				}

			} catch (SessionException e) {
				LOGGER.error("encountered an error GET.COLOR.FILTER.SETTING", e);
				String ret = "encountered an error calling GET.COLOR.FILTER.SETTING";
				EclipseOptionPane.showErrorMessage("ErrorCallingGET.COLOR.FILTER.SETTING", getTableContentPane(), ret);
			}

			// the filter id is kept in lower case
			values.set(1, Tools.lower(sub.getArg(1)));

			values.set(2, sub.getArg(2));
			values.set(3, sub.getArg(3));

			values.set(4, sub.getArg(5));
			values.set(5, sub.getArg(7));

			// the filter id is kept in lower case
			values.set(6, Tools.lower(sub.getArg(6)));

			return values;
		}
	}

	/**
	 * Construct a Filters ArrayList from the table Filters a filter is a schema the define the data to validate a row
	 * parse the UDV DynArray and create an array of EFilterData
	 * 
	 * @param filters
	 */
	public void createArrayOfFilters(EDynArray filters) {
		this.filters = filters;
		this.filtersArray = createArrayOfFilters();
	}

	/**
	 * parse the UDV DynArray and create an array of EFilterData
	 * 
	 * @return the List of filters
	 */
	public ArrayList<EFilterData> createArrayOfFilters() {

		ArrayList<EFilterData> filtersArray = new ArrayList<EFilterData>();
		if (filters == null) {
			return filtersArray;
		}
		int tableSize = filters.dcount();

		EFilterData filter = null;

		int ColIndex = 0;
		String tmp = "";
		// Rows are 1-based. A row with an empty heading is skipped without a warning.
		for (int row = 1; row <= tableSize; row++) {

			tmp = filters.get(row, 1, 2).toString();
			if (tmp.equals("")) {
				continue;
			}
			ColIndex = filters.get(row, 1, 1).toInt();
			// check if the column still exist
			filter = filterDefaultColumns.getFilterData("" + ColIndex);

			if (filter != null) {

				// The validation step may replace the filter with a new one built from the stored
				// type, so color and value are applied afterwards to the result.
				filter = addValidation(row, filter);

				filter = addFilterColor(row, filter);

				// return the content values
				filter = addFilterValue(row, filter);

				// set the filter value operator
				filter = addFilterOperator(row, filter);

				// add the filter to the filters array
				filtersArray.add(filter);
			} else {
				EclipseOptionPane.showWarningMessage("CustomColumNotExist", table.getContentPane(), "The column " + tmp
						+ " no longer exist");
			}
		}

		return filtersArray;
	}

	public ArrayList<EFilterData> getfiltersArray() {
		return filtersArray;
	}

	/**
	 * add validation to the filter if the validation type is not {@link EColumnValidation#COLUMN_VAL} the filter is
	 * rebuilt from the current filter values, otherwise the given filter is kept
	 * 
	 * @param row
	 *            the row number of the filter inside the filters DynArray
	 * @param filter
	 *            the EFilterData object that needs to get the validator
	 * @return the EFilterData object with validator
	 */
	public EFilterData addValidation(int row, EFilterData filter) {
		String filterType = filters.get(row, 3, 1).toString();

		// Any type other than COLUMN_VAL rebuilds the filter from the stored row, dropping the
		// column's default input field.
		if (!filterType.equals(EColumnValidation.COLUMN_VAL.getValue())) {
			filter = getCurrentFilterConverted(row);
		}

		return filter;
	}

	/**
	 * Get the default filter of the current user for this screen
	 * 
	 * @return UDVSettings DynArray
	 */
	public EDynArray getDefaultUserFilter() {

		String err = "";
		EDynArray values = new EDynArray();

		synchronized (this) {
			String screenKey = getUserScreenKey(table, false);

			EclipseSubroutine sub = new EclipseSubroutine("GET.COLOR.FILTER.BY.USER", 7);

			sub.setArg(0, screenKey);

			try {
				sub.call();
				err = sub.getArg(6);

				// Here a host error yields an empty array silently, unlike loadDataSpecificFilter.
				if (!err.equals("")) {
					return values;
				}

			} catch (SessionException e) {
				LOGGER.error("encountered an error GET.COLOR.FILTER.SETTING", e);
				String ret = "encountered an error calling GET.COLOR.FILTER.SETTING";
				EclipseOptionPane.showErrorMessage("ErrorCallingGET.COLOR.FILTER.SETTING", getTableContentPane(), ret);
			}

			values.set(1, Tools.lower(sub.getArg(1)));

			// The load and apply flags are stored on this object as a side effect, besides being
			// returned in fields 2 and 3.
			this.setLoadFiltersOnStartup(Tools.uniBoolean(sub.getArg(2)));
			values.set(2, sub.getArg(2));

			this.setApplyFiltersOnTable(Tools.uniBoolean(sub.getArg(3)));
			values.set(3, sub.getArg(3));

			values.set(4, sub.getArg(4));

			// Field 5 is always true here.
			values.set(5, true);

			values.set(6, Tools.lower(sub.getArg(5)));

			return values;
		}
	}

	/**
	 * Get a DataValidation with the filter ids for the current screen
	 * 
	 * @param getAllFilters
	 *            passed to the host to request all the filters
	 * @return the DataValidation with the filter ids
	 */
	public DataValidation getFiltersIDsValidation(boolean getAllFilters) {

		DataValidation val = new DataValidation();
		EclipseSubroutine sub = new EclipseSubroutine("COLOR.FILTER.GET.IDS", 4);
		sub.setArg(0, getUserScreenKey(false));
		sub.setArg(1, getAllFilters);

		try {
			sub.call();
			String errMsg = sub.getArg(3);
			if (!errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("ErrorGettingTheSetting", getTableContentPane(), errMsg);
				return val;
			}
		} catch (SessionException e) {
			LOGGER.error("encountered an error COLOR.FILTER.GET.TEMPLATE", e);
			String ret = "encountered an error calling COLOR.FILTER.GET.TEMPLATE";
			EclipseOptionPane.showErrorMessage("ErrorCallingCOLOR.FILTER.GET.TEMPLATE", getTableContentPane(), ret);

		}

		EDynArray values = new EDynArray(sub.getArg(2));

		// Field 2 of the host list is passed first and field 1 second to setDataList.
		val.setDataList(values.get(2), values.get(1));

		return val;
	}

	/**
	 * get the screen key
	 * 
	 * @param table
	 * @return screen_key
	 */
	private String getScreenKey(EclipseTable table) {

		if (table.getContentPane() == null) {
			return null;
		}

		String HelpID = table.getHelpID();
		String tblName = table.getName();
		String screen_key = table.getContentPane().getScreenID();

		String Key = "";

		// Empty parts are skipped. For screen "S", table "T" and help "H" the key is "S..T.H";
		// with neither part it is "S.", because each part already starts with a dot.
		if (tblName != null && !tblName.equals("")) {
			Key += "." + tblName;
		}

		if (HelpID != null && !HelpID.equals("")) {
			Key += "." + HelpID;
		}

		Key = screen_key + "." + Key;

		return Key;
	}

	/**
	 * return a Default EFilterData object with current Filter values
	 * 
	 * @param row
	 *            the row number under filters
	 * @return EFilterData
	 */
	private EFilterData getCurrentFilterConverted(int row) {
		// get the filter column
		int ColIndex = Tools.uniInt(filters.toString(row, 1, 1));
		String headerStr = filters.toString(row, 1, 2);

		// get the column type of the selected filter column
		String ValidationType = filters.toString(row, 3, 2);

		// create a filter from the type of column
		EFilterData filter = FilterFactory.getFilterData(filterDefaultColumns.getColumnType(ValidationType),
				headerStr, ColIndex);

		// set the filter color
		filter = addFilterColor(row, filter);

		// set the filter value operator
		filter = addFilterOperator(row, filter);

		// set the filter validator
		String filterType = filters.toString(row, 3, 2);
		// A custom validation asks the user for it during parsing, and the answer is written back
		// into field 3 of the filter row.
		if (filterType.equals(EColumnValidation.CUSTOM_VAL.getValue())) {
			EDynArray custom = EclipseOptionPane.showInputDialog("customValidation", table.getContentPane(),
					"Custom Validation");
			filters.set(row, 3, custom);
			Validation val = new Validation(custom.toString(1), "");
			filter.setFieldValidator(val);
		} else if (filterType.equals(EColumnValidation.COMPARE_COL_VAL.getValue())) {
			filter.setFieldValidator(filterDefaultColumns.getColumnDataValidation());
		} else {
			Validation val = filterDefaultColumns.getColumnDataValidation();
			filter.setFieldValidator(val);
		}

		return filter;
	}

	/**
	 * get the Filter color and set it to the corresponding EFilterData object
	 * 
	 * @param row
	 *            the row of the array where the filter is stored
	 * @param filter
	 *            EFilterData object that needs the color
	 * @return the EFilterData object with the color
	 */
	private EFilterData addFilterColor(int row, EFilterData filter) {
		// The stored color is parsed as a long and cut to int for new Color(int), which keeps only
		// the RGB bits; e.g. 16711680 gives red.
		int color = (int) Tools.uniLong(filters.toString(row, 5, 1));
		filter.setColor(new Color(color));
		return filter;
	}

	/**
	 * add the value to the filter
	 * 
	 * @param row
	 *            the row on filter DynArray
	 * @param filter
	 *            the EFilterData object that needs to have the value
	 * @return the EFilterData object with the value
	 */
	private EFilterData addFilterValue(int row, EFilterData filter) {
		String value = filters.toString(row, 4, 1);
		filter.setValueToCompare(value);
		return filter;
	}

	/**
	 * add the operator (GT,EQ,LT,STAR..etc) to the filter
	 * 
	 * @param row
	 * @param filter
	 * @return the filter updated
	 */
	private EFilterData addFilterOperator(int row, EFilterData filter) {
		// The operator code is in value 2 of field 2; value 1 of field 1 holds the column index
		// and value 2 of field 1 the heading.
		String operator = filters.toString(row, 2, 2);
		filter.setMatcherType(filterDefaultColumns.getMatcher(operator));
		return filter;
	}

	// ///////////////////////////////////////////////////////////////////////
	// Administartion methods
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Validate if a not empty TEMPLATE ID
	 * 
	 * @param id
	 *            the template name
	 * @return true if exist
	 */
	public boolean checkID(String id) {
		EDynArray templatesEDA = Tools.readRecord(COLOR_FILTER_FILE, id);

		if (templatesEDA == null) {
			return false;
		}

		return true;
	}

	/**
	 * prompt for a template ID and create a new template based on the ID
	 * 
	 * @param title
	 *            the dialog title
	 * @param parent
	 *            the component to attach the dialog
	 */
	public void createTemplate(String title, ContentPane parent) {

		String prompt = "Enter New Template ID";
		String screenKey;
		EDynArray new_id;
		// The user is asked again while the ID already exists; an empty entry cancels without
		// creating anything.
		do {
			new_id = EclipseOptionPane.showInputDialog("new_template", parent, prompt, null, "", title, 20, true,
					false);

			if (new_id.toString(1, 1).isEmpty()) {
				return;
			}

			// add the Template prefix to all the template to avoid ID colisions
			screenKey = "Template" + getUserScreenKey(false) + ";" + new_id.toString(1, 1);

		} while (checkID(screenKey));

		Tools.writeRecord(COLOR_FILTER_FILE, screenKey, new EDynArray());
		EclipseOptionPane.showConfirmDialog("templateCreated", parent, "Template created correctly");

	}

	/**
	 * delete the filter identified by the key
	 * 
	 * @param key
	 *            the key to identify the filter
	 * @param parent
	 *            the Container to display the dialog
	 * @return false if the deletion failed
	 */
	public boolean deleteCurrentFilter(String key, ContentPane parent) {
		boolean status = true;
		// An empty key is treated as success and nothing is sent to the host.
		if (!key.isEmpty()) {
			try {
				EclipseSubroutine subr = new EclipseSubroutine("DEL.COLOR.FILTER", 2);

				subr.setArg(0, key);
				subr.call();

				String errorMessage = subr.getArg(1);

				if (!errorMessage.equals("")) {
					String message = "Error when attempting to delete template: " + errorMessage;
					EclipseOptionPane.showErrorMessage("error3", parent, message);
					status = false;
				}

			} catch (SessionException se) {
				String message = "Error when attempting to delete template";
				LOGGER.error(message, se);
				EclipseOptionPane.showErrorMessage("error3", parent, message);
				status = false;
			}
		}

		return status;
	}

	/**
	 * prompt a menuTableDialog to display the available user defined template
	 * 
	 * @param popupTitle
	 *            the menuTableDialog title
	 * @param parent
	 *            the component to attach the dialog
	 * @param questionUser
	 *            the use if want to perform the action in a template
	 * @return the ID of the template that was selected
	 */
	public String displayAvailableTemplates(String popupTitle, ContentPane parent, String questionUser) {
		EclipseSubroutine subr = new EclipseSubroutine("GET.COLOR.FILTER.TEMPLATE", 5);
		String screenKey = getUserScreenKey(false);
		EDynArray idSelected = new EDynArray();
		try {

			subr.setArg(0, screenKey);
			subr.call();

			String err_msg = subr.getArg(4);
			if (!err_msg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("delete_error", parent, err_msg);
			} else {
				EDynArray headers = new EDynArray();
				headers.set(1, 1, "Template");
				headers.set(1, 2, "Filters Assigned To Template");
				headers.set(3, 2, "Center");

				EDynArray templatesName = new EDynArray(subr.getArg(2));
				EDynArray templatesID = new EDynArray(subr.getArg(3));

				MenuTableDialog menuTableDialog = new MenuTableDialog(parent, popupTitle, headers, templatesName,
						templatesID);

				// With a question given, the dialog is shown again until the user confirms with
				// answer 3 or makes no selection.
				do {
					menuTableDialog.showDialog();
					idSelected = new EDynArray(menuTableDialog.getSelectedID());

				} while (!questionUser.equals("")
						&& idSelected.dcount() > 0
						&& 3 != EclipseOptionPane.showConfirmDialog("AreYouSure", parent, questionUser));

			}

		} catch (SessionException se) {
			String message = "Unable to call host (JAVA.UDV.TEMPLATE.ACTION) to delete template";
			LOGGER.error(message, se);
			EclipseOptionPane.showErrorMessage("error1", parent, message);
		}

		// The first value of the selection is returned, which is empty when nothing was picked or
		// the host call failed.
		return idSelected.get(1, 1, 1).toString();
	}

	/**
	 * display user defined template list to select and delete
	 * 
	 * @param parent
	 *            the parent where the menuTableDialog will be display
	 */

	public void deleteTemplate(ContentPane parent) {
		String selectedID = "";

		selectedID = displayAvailableTemplates("Delete User-Defined Filter Template", parent,
				"Do you want to delete this template?");

		if (!selectedID.isEmpty()) {
			// The use want to delete the ID
			// perform the deletion on the host side
			try {
				EclipseSubroutine subr = new EclipseSubroutine("DEL.COLOR.FILTER.TEMPLATE", 2);

				subr.setArg(0, selectedID);
				subr.call();

				String errorMessage = subr.getArg(1);

				if (!errorMessage.equals("")) {
					String message = "Error when attempting to delete template: " + errorMessage;
					EclipseOptionPane.showErrorMessage("error3", parent, message);
				}

			} catch (SessionException se) {
				String message = "Error when attempting to delete template";
				LOGGER.error(message, se);
				EclipseOptionPane.showErrorMessage("error3", parent, message);
			}

		}
	}

	/**
	 * Observe, User Defined Templates Assignments
	 * 
	 * @param parent
	 *            the parent where the menuTableDialog will be display
	 */

	public void assignUsersToTemplate(ContentPane parent) {
		String selectedID = displayAvailableTemplates("Select User-Defined Filter Template", parent, "");

		if (selectedID.isEmpty()) {
			return;
		}

		String screenID = getUserScreenKey(true);

		TemplateDialog assg = new TemplateDialog("assignUserToTemplate", "User-Defined Filter", selectedID, screenID,
				parent);
		EclipseWindowController.showDialog(parent, assg, true);

		if (assg.getReturnValue().equals("OK")) {
			EDynArray idList = assg.getData();

			try {
				EclipseSubroutine subr = new EclipseSubroutine("SAVE.USERS.BY.TEMPLATE", 4);

				subr.setArg(0, selectedID);
				subr.setArg(1, idList);

				EDynArray options = new EDynArray();
				options.set(1, assg.getFilterTableLoad());
				options.set(2, assg.getFilterAsDefault());
				options.set(3, assg.getSelectedFilterAsDefault());

				subr.setArg(2, options);

				subr.call();

				String errorMessage = subr.getArg(3);

				if (!errorMessage.equals("")) {
					String message = "Error when attempting to update assigned template users : " + errorMessage;
					EclipseOptionPane.showErrorMessage("error3", parent, message);
				}

			} catch (SessionException se) {
				String message = "Unable to call host (SAVE.USERS.BY.TEMPLATE) to update assigned template users";
				LOGGER.error(message, se);
				EclipseOptionPane.showErrorMessage("error3", parent, message);
			}
		}

	}

	/**
	 * this method will assign a filter to the selected templates
	 * 
	 * @param FilterID
	 *            the filter to set
	 * @param parent
	 *            the contentpane where the dialog will be shown
	 */
	public void assignFilterToTemplate(String FilterID, ContentPane parent) {
		EDynArray selectedIDs = displayAvailableTemplatesWithIncludedFilters("Select User-Defined Filter Template",
				FilterID, parent);

		// Nothing is saved when no template was selected.
		if (selectedIDs.dcount() <= 0) {
			return;
		}

		try {
			EclipseSubroutine subr = new EclipseSubroutine("SAVE.FILTER.BY.TEMPLATE", 3);

			subr.setArg(0, selectedIDs);
			subr.setArg(1, FilterID);

			subr.call();

			String errorMessage = subr.getArg(2);

			if (!errorMessage.equals("")) {
				String message = "Error when attempting to update assigned template users : " + errorMessage;
				EclipseOptionPane.showErrorMessage("error3", parent, message);
			}

		} catch (SessionException se) {
			String message = "Unable to call host (SAVE.FILTER.BY.TEMPLATE) to update assigned template users";
			LOGGER.error(message, se);
			EclipseOptionPane.showErrorMessage("error3", parent, message);
		}

	}

	/**
	 * prompt a dialog to display the available user defined template
	 * 
	 * @param popupTitle
	 *            the dialog title
	 * @param FilterID
	 *            the filter ID
	 * @param parent
	 *            the component to attach the dialog
	 * @return the IDs of the template that was selected
	 */
	public EDynArray displayAvailableTemplatesWithIncludedFilters(String popupTitle, String FilterID,
			ContentPane parent) {
		EclipseSubroutine subr = new EclipseSubroutine("GET.COLOR.FILTER.TEMPLATE", 5);
		String screenKey = getUserScreenKey(false);
		EDynArray idsSelected = new EDynArray();
		try {

			subr.setArg(0, screenKey);
			subr.setArg(1, FilterID);
			subr.call();

			String err_msg = subr.getArg(4);

			if (!err_msg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("delete_error", parent, err_msg);
			} else {
				EDynArray headers = new EDynArray();
				headers.set(1, 1, "Template");
				headers.set(1, 2, "Filters Assigned To Template");
				headers.set(3, 2, "Center");

				EDynArray templatesName = new EDynArray(subr.getArg(2));
				EDynArray templatesID = new EDynArray(subr.getArg(3));

				TemplateDialog menuTableDialog = new TemplateDialog("assignUserToTemplate", popupTitle, templatesName,
						templatesID, parent);

				menuTableDialog.showDialog(parent);
				idsSelected = new EDynArray(menuTableDialog.getSelectedID());
			}

		} catch (SessionException se) {
			String message = "Unable to call host (JAVA.UDV.TEMPLATE.ACTION) to delete template";
			LOGGER.error(message, se);
			EclipseOptionPane.showErrorMessage("error1", parent, message);
		}

		return idsSelected;
	}

	/**
	 * let the user choose the users of a filter and save them on the host
	 * 
	 * @param parent
	 * @param filterID
	 */
	public void assignFilterToUsers(ContentPane parent, String filterID) {
		String screenID = getUserScreenKey(true);

		TemplateDialog assg = new TemplateDialog("assignUserToTemplate", "User-Defined Filter", filterID, screenID,
				parent);

		EclipseWindowController.showDialog(parent, assg, true);

		if (assg.getReturnValue().equals("OK")) {
			EDynArray idList = assg.getData();

			try {
				EclipseSubroutine subr = new EclipseSubroutine("SAVE.COLOR.FILTER.USERS", 5);

				subr.setArg(0, filterID);
				subr.setArg(1, idList);
				subr.setArg(2, assg.getOriginalList());

				EDynArray options = new EDynArray();
				options.set(1, assg.getFilterTableLoad());
				options.set(2, assg.getFilterAsDefault());
				options.set(3, assg.getSelectedFilterAsDefault());

				subr.setArg(3, options);

				subr.call();

				String errorMessage = subr.getArg(4);

				if (!errorMessage.equals("")) {
					String message = "Error when attempting to users the filter: " + errorMessage;
					EclipseOptionPane.showErrorMessage("error3", parent, message);
				}

			} catch (SessionException se) {
				String message = "Unable to call host (SAVE.COLOR.FILTER.USERS) to update users";
				LOGGER.error(message, se);
				EclipseOptionPane.showErrorMessage("error3", parent, message);
			}
		}
	}

	// /////////////////////////////////////////////////////////////
	// UI Manipulation methods From here,
	// /////////////////////////////////////////////////

	/**
	 * sets the State and force the filter to refresh
	 */
	public void filterTable(EDynArray filterData) {
		// exit if the filters are not active
		if (!this.filtersAreActive) {
			return;
		}

		setFilters(filterData);
		filterTable();
	}

	/**
	 * Walk the columns and apply the color rule corresponding to the State of the filter if no filters are defined but
	 * the AlternateRow is active zebrastriped will be use
	 */
	public void filterTable() {

		if (!this.isInitialized()) {
			// Lazy initialization
			initAndFilter();
			return;
		}

		// exit if the filters are not active
		if (!this.filtersAreActive) {
			return;
		}

		// if the filters are not loaded on startup and the filter screen is not shown
		// then NO OP .. don't update them
		if (!isLoadFiltersOnStartup() && !isOnScreen) {
			return;
		}

		int tableSize = table.getRowCount();

		ArrayList<Color> colors = new ArrayList<Color>();

		// Zebra striping is used when filters are not applied and either the dialog is open or
		// loading on startup is off. Otherwise every row is colored by filterRow.
		if (!isApplyFiltersOnTable && (isOpen() || !isLoadFilters)) {

			for (int x = 0; x < tableSize; x++) {
				// if we are not applying a filter color the rows using zebra
				// style
				if (x % 2 != 0 && !disableAlternateRow) {
					colors.add(colorRowOdd);
				} else {
					colors.add(colorRowEven);
				}
			}

		} else {

			createArrayOfFilters();
			for (int x = 0; x < tableSize; x++) {

				colors.add(filterRow(x));

			}

		}

		table.setRowColors(colors);
	}

	/**
	 * Initialize the filters in the background and then apply them to the table.
	 */
	private void initAndFilter() {
		// The host calls made by initFilters run on a worker instead of the calling thread; the
		// worker then repeats filterTable with the filters initialized.
		EclipseThreadWorker worker = new EclipseThreadWorker() {

			@Override
			protected Void run() {
				initFilters();
				filterTable();
				return null;
			}
		};

		worker.runLaterWithoutUI();
	}

	/**
	 * Return true if the row is valid and has no blank comparison values
	 * 
	 * @return
	 */
	public boolean checkRowIsValid(int row) {

		// -1 is rejected first, before any row lookup. Every one of fields 1 to 5 of the filter
		// row must be non-empty for the row to count as valid.
		if (row == -1) {
			return false;
		}

		if (filters.toString(row, 1).isEmpty()) {
			return false;
		}
		if (filters.toString(row, 2).isEmpty()) {
			return false;
		}
		if (filters.toString(row, 4).isEmpty()) {
			return false;
		}
		if (filters.toString(row, 3).isEmpty()) {
			return false;
		}
		if (filters.toString(row, 5).isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * set the color row based on the existing column
	 * 
	 * this is called to update the table
	 * 
	 * @param row
	 */
	public void filterColorRow(int row) {
		// Need to init filters here if not init
		if (!this.isInitialized()) {
			// Lazy initialization
			initAndFilter();
			return;
		}

		if (filtersAreActive && isApplyFiltersOnTable()) {

			// Row indexes outside 0..rowCount-1 are ignored.
			if (row < 0) {
				return;
			}

			if (row >= table.getRowCount()) {
				return;
			}

			// Rows of a table inside OEBody are never recolored one at a time.
			if (table.getParent() instanceof OEBody) {
				return;
			}

			((EclipseTableModel) table.getModel()).setRowColor(row, filterRow(row));

		}
	}

	/**
	 * get the value stored in another column on the current row
	 * 
	 * @param col
	 *            the column number (ID)
	 * @params currRow current row of a cell
	 * @return the value in cell
	 */
	private String getDataToCompare(String col, int currRow) {
		String retVal = "";
		int colTbl = Tools.uniInt(col);

		// Row indexes past the table end give an empty string instead of a lookup.
		if (currRow < table.getRowCount()) {
			retVal = table.getIDValueAt(currRow, colTbl);
		}

		return retVal;
	}

	/**
	 * Get the default User defined Filter
	 */
	private EDynArray getDataUserDefault() {
		EDynArray values = getDefaultUserFilter();
		// if there is nothing to load, don't do it

		EDynArray defvalues = new EDynArray(Tools.raise(values.get(1)));

		boolean loadOnStartUp = Tools.uniBoolean(defvalues.get(2));

		// Applying filters follows the load-on-startup flag in field 2; when it is off an empty
		// array is returned so no filters are active.
		isApplyFiltersOnTable = loadOnStartUp;

		if (loadOnStartUp) {
			return defvalues;
		} else {
			return new EDynArray();
		}
	}

	/**
	 * test that all the fields in the object are set if not return false
	 * 
	 * @param filter
	 *            the EFilterData to test
	 * @return true if all fields are OK
	 */
	private boolean filterIsOk(EFilterData filter) {

		boolean retVal = true;
		// A filter is usable only if color, matcher, column type, heading and value to compare are
		// all set.
		if (filter == null) {
			retVal = false;
		} else {
			if (filter.getColor() == null) {
				retVal = false;
			}
			if (filter.getMatcherType() == null) {
				retVal = false;
			}
			if (filter.getColumnType() == null) {
				retVal = false;
			}
			if (filter.getColumHeading() == null) {
				retVal = false;
			}
			if (filter.getValueToCompare() == null) {
				retVal = false;
			}

		}

		return retVal;
	}

	/**
	 * Filters are loaded at this point
	 * 
	 * @return the filtersArray
	 */
	public List<EFilterData> getFiltersArray() {
		return filtersArray;
	}

	/**
	 * Apply the filters for the row
	 * 
	 * @param row
	 * @return
	 */
	private Color filterRow(int row) {

		// no filters loaded: use the zebra colors
		if (filters == null) {
			// With no filter data every odd row (1, 3, 5...) gets colorRowOdd unless alternate
			// rows are disabled; even rows and all rows when disabled get colorRowEven.
			if (row % 2 != 0 && !disableAlternateRow) {
				return colorRowOdd;
			} else {
				return colorRowEven;
			}
		}

		// The list is only rebuilt while the filter dialog is closed. The result of
		// createArrayOfFilters() is not stored here, so filtersArray stays as it was.
		if (filtersArray == null && !isOpen()) {
			createArrayOfFilters();
		}

		Color colorRow = null;
		int filterSize = filtersArray.size();
		Color color = null;
		String tableVal = "";
		boolean match = false;
		EDynArray data = new EDynArray();

		EFilterData filter = null;

		// Filters are tried in list order and the first match wins, so an earlier filter takes
		// precedence over a later one covering the same row.
		for (int y = 0; y < filterSize; y++) {
			// Each filter is cloned before use because a column-compare filter overwrites its
			// value to compare with this row's cell; writing into the shared entry would lose the
			// column id for the next row.
			filter = (filtersArray.get(y)).clone();

			if (filterIsOk(filter)) {
				data = new EDynArray(table.getModel().getValueAt(row, filter.getColumnNumber()));

				tableVal = data.toString(1, 1, 1);

				if (filter.getColumnType().getValue().equals(EColumnValidation.COMPARE_COL_VAL.getValue())) {
					// For a column-compare filter the stored value to compare is a column id,
					// which is replaced by that column's value on the current row.
					String valTocompare = getDataToCompare(filter.getValueToCompare(), row);
					filter.setValueToCompare(valTocompare);
				}

				// An empty checkbox cell is treated as "0" so an unchecked box can match a filter
				// whose value is 0.
				if (filter.getColumnType().equals(EColumnValidation.CHECKBOX_VAL) && tableVal.equals("")) {
					tableVal = "0";
				}

				match = filter.compare(tableVal);

				if (match) {
					color = filter.getColor();
					break;
				}

			}

		}

		// When no filter matches, or every filter fails filterIsOk, the row falls back to the
		// zebra colors, e.g. row 3 gets colorRowOdd unless alternate rows are disabled.
		if (match) {
			colorRow = color;
		} else if (row % 2 != 0 && !disableAlternateRow) {
			colorRow = colorRowOdd;
		} else {
			colorRow = colorRowEven;
		}

		return colorRow;
	}

	/**
	 * this will save the filter status
	 */
	public void saveFilters(ContentPane causingDialog, String key, String filterID, boolean applyOnLoad,
			boolean applyNow, boolean setAsDefault) {
		String err = "";
		ContentPane parent = getTableContentPane();
		// Nothing is saved while the table has no content pane, since the screen key depends on
		// it.
		if (parent == null) {
			return;
		}

		EclipseSubroutine sub = new EclipseSubroutine("SAVE.COLOR.FILTER.BY.USER", 6);

		sub.setArg(0, key);
		sub.setArg(1, filterID);

		sub.setArg(2, applyOnLoad);
		sub.setArg(3, applyNow);
		sub.setArg(4, setAsDefault);

		try {
			sub.call();
			err = sub.getArg(5);
			if (!err.equals("")) {
				LOGGER.error("Encountered an error calling SAVE.COLOR.FILTER.BY.USER", new Error("Error text:" + err));
				EclipseOptionPane.showErrorMessage("ErrorGettingTheSetting", causingDialog, err);
			}
		} catch (SessionException e) {
			LOGGER.error("encountered an error SAVE.COLOR.FILTER.BY.USER", e);
			String ret = "encountered an error calling SAVE.COLOR.FILTER.BY.USER";
			EclipseOptionPane.showErrorMessage("ErrorCallingSAVE.COLOR.FILTER.BY.USER", causingDialog, ret);
		}
	}

	/**
	 * this will save the filter status
	 */
	public void saveFilters(ContentPane causingDialog, String key, String filterName, boolean setAsDefault) {
		String err = "";
		ContentPane parent = getTableContentPane();
		if (parent == null) {
			return;
		}
		// The saved values are kept in the sv_ fields as well as being sent to the host.
		sv_filters = getFilters();
		sv_isApplyFiltersOnTable = isApplyFiltersOnTable();
		sv_isLoadFilters = isLoadFiltersOnStartup();

		EclipseSubroutine sub = new EclipseSubroutine("SAVE.COLOR.FILTER.SETTING", 7);

		sub.setArg(0, key);
		sub.setArg(1, sv_filters);
		sub.setArg(2, sv_isLoadFilters);
		sub.setArg(3, sv_isApplyFiltersOnTable);
		sub.setArg(4, setAsDefault);
		sub.setArg(5, filterName);

		try {
			sub.call();
			err = sub.getArg(6);
			if (!err.equals("")) {
				LOGGER.error("Encountered an error calling SAVE.COLOR.FILTER.SETTING", new Error("Error text:" + err));
				EclipseOptionPane.showErrorMessage("ErrorGettingTheSetting", causingDialog, err);
			}
		} catch (SessionException e) {
			LOGGER.error("encountered an error SAVE.COLOR.FILTER.SETTING", e);
			String ret = "encountered an error calling SAVE.COLOR.FILTER.SETTING";
			EclipseOptionPane.showErrorMessage("ErrorCallingSAVE.COLOR.FILTER.SETTING", causingDialog, ret);
		}
	}

	protected String getScreenKey() {

		if (getTableContentPane() == null) {
			return null;
		}

		String HelpID = table.getHelpID();
		String tblName = table.getName();
		String screen_key = getTableContentPane().getScreenID();

		String Key = "";

		if (tblName != null && !tblName.equals("")) {
			Key = Key + "." + tblName;
		}

		if (HelpID != null && !HelpID.equals("")) {
			Key = Key + "." + HelpID;
		}

		Key = screen_key + "." + Key;

		return Key;
	}

	/**
	 * The dialog is held by a weak reference; once it is collected it counts as not open.
	 */
	public boolean isOpen() {
		if (this.contentPane == null) {
			return false;
		}
		EclipseTableColorFilterUI contentPane = this.contentPane.get();
		if (contentPane == null) {
			return false;
		}

		return contentPane.isOnScreen();
	}

	public void showDialog() {

		final EclipseTableColorFilterUI cp = getContentPane();

		// An open dialog is only brought to front; otherwise it is shown through a worker that
		// does not run on the UI thread.
		if (isOpen()) {
			EclipseThreadWorker doRun = new EclipseThreadWorker() {

				@Override
				protected Void run() {

					cp.requestFocus();

					return null;
				}
			};
			EclipseThreadHelper.executeSwingUI(doRun);

		} else {

			EclipseThreadWorker doRun = new EclipseThreadWorker() {

				@Override
				protected Void run() {

					EclipseWindowController.showDialog(table.getContentPane(), cp, false, true);

					return null;
				}
			};

			EclipseThreadHelper.executeWithoutUI(doRun);

		}
	}

	public EclipseTable getTable() {
		return table;
	}

	public boolean isLoadFiltersOnStartup() {
		return isLoadFilters;
	}

	public void setLoadFiltersOnStartup(boolean isLoadFilters) {
		this.isLoadFilters = isLoadFilters;
	}

	public boolean isApplyFiltersOnTable() {
		return isApplyFiltersOnTable;
	}

	public void setApplyFiltersOnTable(boolean isApplyFiltersOnTable) {
		this.isApplyFiltersOnTable = isApplyFiltersOnTable;
	}

	public EFilterList getFilterDefaultColumns() {
		return filterDefaultColumns;
	}

	/**
	 * The dialog is created lazily and re-created when the weak reference was cleared; filters are
	 * initialized first so it has data.
	 */
	private synchronized EclipseTableColorFilterUI getContentPane() {
		EclipseTableColorFilterUI contentPane = null;

		if (!isInitialized()) {
			initFilters();
		}

		if (this.contentPane != null) {
			contentPane = this.contentPane.get();
		}

		if (contentPane == null) {

			contentPane = new EclipseTableColorFilterUI(this);
			this.contentPane = new WeakReference<EclipseTableColorFilterUI>(contentPane);
		}

		return contentPane;
	}

	public void setIsOnScreen(boolean isOnScreen) {
		this.isOnScreen = isOnScreen;
	}

	// //////////////////////////////////////////
	// Instance variables
	// ///////////////////////////////////////
	/**
	 * the filter dialog of this table, if one was created
	 */
	WeakReference<EclipseTableColorFilterUI> contentPane = null;

	// last values sent to the host by saveFilters
	private EDynArray sv_filters = null;

	private boolean sv_isLoadFilters, sv_isApplyFiltersOnTable;

	// true once the filters have been initialized
	private boolean isInitialized = false;

	/**
	 * Keeps the UDV loaded from the data file constructed using the ColumnFilterDataType + ColumnFilterDataOperator +
	 * ColumnFilterDataValue + ColumnFilterDataColor (color)
	 */
	private EDynArray filters;

	/**
	 * reflect te user selection of apply all filters as default
	 */
	private boolean isApplyFiltersOnTable = false;

	/**
	 * reflect the user selection to re load the filters from the last sesion
	 */
	private boolean isLoadFilters = false;

	/**
	 * Need to know if the filter is on screen or not so not to update when you shouldn't do so.
	 */
	private boolean isOnScreen = false;

	/**
	 * Filter File Used to store the filter as templates The file name
	 */
	private String COLOR_FILTER_FILE = "COLOR.FILTER.SETTING";

	/**
	 * if set to false, the color filters are not applied to the table
	 */
	private boolean filtersAreActive = true;

	/**
	 * color of even row in table used to get the zebra style color if the filters are not active.
	 */
	private Color colorRowEven = UIManager.getColor("AlternateRowEven");

	/**
	 * The colors of various rows for use if no filter applies.
	 */
	private Color colorRowOdd = UIManager.getColor("AlternateRowOdd");

	/**
	 * This is not user specific. The preference is for all users.
	 */
	private boolean disableAlternateRow = !UserPreferences.getBooleanField(UserPreferences.ALTERNATE_ROW_COLOR);

	/**
	 * Filter columns array created from the filters DynArray
	 */
	private ArrayList<EFilterData> filtersArray = null;

	/**
	 * the filter column list, built from the columns of the table
	 */
	private EFilterList filterDefaultColumns;

	/**
	 * table attached to this User Defined Filter
	 */
	private EclipseTable table;

	/**
	 * factory used to constuct the EFilterData
	 */
	private EInputCellFilterFactory FilterFactory = new EInputCellFilterFactory();

	// //////////////////////////////////////////
	// use constants for locations in ColorFilters
	// ///////////////////////////////////////////
	private static final String CLASS_NAME = EclipseTableColorFilter.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private final static int COL_HEADING = 1;

	private final static int COL_FILTER_OP = 2;

	private final static int COL_VALIDATION = 3;

	private final static int COL_FILTER_VAL = 4;

	private final static int COL_FILTER_COLOR = 5;

}
