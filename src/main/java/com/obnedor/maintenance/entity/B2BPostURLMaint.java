package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * The B2BPostURLMaint class handles a form used to maintain base URLs associated with different Transaction Types.
 */
public class B2BPostURLMaint extends ContentPane implements ActionListener {

	private static final long serialVersionUID = -632255203317845050L;
	private static final String CLASS_NAME = B2BPostURLMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * Column positions in the URL table; getColumnForIndex returns null for any other index.
	 */
	public enum Columns {
		TransactionTypes(0),
		Partner(1),
		BaseUrl(2);
		private int columnIndex;
		Columns(int value) {
			columnIndex = value;
		}
		public int getIndex() {
			return columnIndex;
		}
		public static Columns getColumnForIndex(int  columnIndex) {
			if(columnIndex == 0) {
				return Columns.TransactionTypes;
			} else if (columnIndex == 1) {
				return Columns.Partner;
			} else if(columnIndex == 2) {
				return Columns.BaseUrl;
			}
			return null;
		}
	}
	private EDynArray baseUrlArray = null;
	private EDynArray partners = null;
	private EDynArray customer_partners = null;
	private Entity entity = null;
	private boolean isViewOnly = false;
	private boolean isChanged = false;
	private String returnValue = "";
	private boolean isSessionRowChanged = false;
	private String sessionURLInTable = "";
	private boolean isAutoUpdate = false;
	private EclipseTable urlTable;
	private JLabel lineLabel;
	private EMenu[] menus;
	private String fileName;
	private EclipseSubroutine subr;
	private EDynArray data;

	/**
	 * Constructor that loads the base URLs and the available partners.
	 * 
	 * @param entity the entity whose URLs are maintained.
	 * @param isViewOnly if true field is read-only.
	 */
	public B2BPostURLMaint(Entity entity, boolean isViewOnly) {
		super("B2B Post URL");
		this.entity = entity;
		this.isViewOnly = isViewOnly;
		baseUrlArray = entity.getField(Entity.B2B_POST_URL).raise(1);
		// An empty control record falls back to a single partner so the Partner list is never
		// empty.
		partners = Tools.readControlRecord("B2B.API.PARTNERS");
		//if the array does not exist then it should go as Eclipse B2B by default.
		if (partners.toString().isEmpty()) {
			partners = new EDynArray("Eclipse B2B");
		}
		customer_partners = Tools.readControlRecord("CUST.B2B.API.PARTNERS");
		// Customer partners go after the standard ones, so both appear in the Partner choice list.
		if (customer_partners != null && !customer_partners.toString().isEmpty()) {
			// Append customer-specific partners dynamic array to existing partners dynamic array,
			// if the customer-specific partners dynamic array is not null and not empty
			partners = partners.append(customer_partners);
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
	 * Sets up the form content: the table, label, and status bar.
	 */
	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		createTable();
		lineLabel = urlTable.getLineInfoComponent();
		add(urlTable.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		setData();
		urlTable.changeSelection(0, 1, false, false);
		urlTable.getTableHeader().setEnabled(false);
	}

	/**
	 * Loads data to the form's table.
	 * <p>
	 * Column 1 shows the transaction types, column 2 the partner and column 3 the base URL of each transaction type.
	 * <p>
	 * If the first row has a base URL and the third row has none, the third row takes the partner of the first row and its
	 * URL is taken from the first entry of the session URL list in the partner's properties. A relative session URL is
	 * appended to the base URL of the first row.
	 */
	private void setData() {
		// Row i of the table is transaction type i; column 2 shows attribute 2 (partner) and
		// column 3 shows attribute 1 (URL) of baseUrlArray row i.
		EDynArray transactionTypes = Tools.readControlRecord("EC.VENDOR.TX").get(1).raise(1);

		// Initialize a dynamic array to hold the data
		int ct = transactionTypes.dcount();
		data = new EDynArray();
		for (int i = 1; i <= ct; i++) {
			data.set(i, 1, transactionTypes.get(i).toString());
			data.set(i, 2, baseUrlArray.get(i, 2).toString());
			data.set(i, 3, baseUrlArray.get(i, 1).toString());
			// Only when row 1 has a URL and row 3 has none is row 3 filled in from row 1's
			// partner; any missing piece of the partner's JSON skips the rest and leaves the URL
			// blank.
			if (i == 3) { // 3rd row
				if (!baseUrlArray.get(1, 1).toString().isEmpty() && baseUrlArray.get(3, 1).toString().isEmpty()) {
					String partnerName = baseUrlArray.get(1, 2).toString(); // partner of the 1st row
					baseUrlArray.set(i, 2, partnerName);
					data.set(i, 2, partnerName);

					String jsonString = getPartnerProperties(partnerName);
					if (jsonString == null || jsonString.isEmpty()) {
						continue;
					}

					JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();

					// Check if "Sessions" object exists
					if (!jsonObject.has("Sessions")) {
						continue;
					}

					// Get the "Sessions" object
					JsonObject sessionsObject = jsonObject.getAsJsonObject("Sessions");

					// Check if "URLList" array exists within "Sessions" object
					if (!sessionsObject.has("URLList")) {
						continue;
					}

					// Get the "URLList" array
					JsonArray urlListArray = sessionsObject.getAsJsonArray("URLList");

					// Check if there are any elements in the URLList array
					if (urlListArray.size() == 0) {
						continue;
					}

					// Extract the first URL
					String sesURL = urlListArray.get(0).getAsString();
					if (sesURL == null || sesURL.isEmpty()) {
						continue;
					}
					// if URL starts with http:// or https:// put the full url in 3rd column
					if (sesURL.toUpperCase().startsWith("HTTP://") || sesURL.toUpperCase().startsWith("HTTPS://")) {
						// A relative session URL is joined to row 1's base URL, e.g. a base URL
						// ending in /api and a session URL /session give /api/session.
						data.set(i, 3, sesURL);
					} else {
						String baseUrl = baseUrlArray.get(1, 1).toString();
						String fullUrl = baseUrl + sesURL;  // append base url before the session url
						data.set(i, 3, fullUrl);
					}

					// Marks that the form filled in data by itself, so windowCloseAllowed saves it
					// without asking.
					isAutoUpdate = true;
				}
			}
			// Add or remove the scope row depending on the partner of the 4th row
			if (i == 4) { // 4th row
				addOrRemoveScopeRow();
			}
		}
		// Pass the data to the EclipseTable
		urlTable.setData(data);
	}

	/**
	 * Shows the fifth (scope) row when the partner of the fourth row is Acuity, otherwise removes it.
	 */
	private void addOrRemoveScopeRow() {
		// Row 5 exists only for the Acuity partner on row 4; for any other partner a stored fifth
		// entry is removed from both arrays.
		boolean isAcuity = baseUrlArray.get(4, 2).toString().equalsIgnoreCase("Acuity");
		if (isAcuity) {
			data.set(5, 1, "Order Shipment Session SCOPE");
			data.set(5, 2, "Acuity");
			data.set(5, 3, (baseUrlArray.get(5, 1) != null) ? baseUrlArray.get(5, 1).toString() : "");
			baseUrlArray.set(5, 2, "Acuity");
		} else if (baseUrlArray.get(5) != null && !baseUrlArray.get(5).toString().equals("")) {
			baseUrlArray.remove(5);
			data.remove(5);
		}
		data.set(4, 2, baseUrlArray.get(4, 2).toString());
		data.set(4, 3, baseUrlArray.get(4, 1).toString());

		urlTable.setData(data);
	}

	/**
	 * Sets up the URL table's display.
	 * <p>
	 * The Partner column offers the available partners. A Base URL cell can only be edited when the row has a partner.
	 */
	private void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		// The Partner column must have a value, and Base URL cannot be edited until the row has a
		// partner.
		cols[Columns.TransactionTypes.getIndex()] = TableColumnFactory.createReadOnlyColumn("Transaction Type", false, 35);
		cols[Columns.Partner.getIndex()] = TableColumnFactory.createInputTableColumn("Partner", new DataValidation("," + partners.lower(1)), -1,
				true, false, 35);
		cols[2] = TableColumnFactory.createInputTableColumn("Base URL", null, -1, false, true, 100);
		// The urlTable null check is needed because isCellEditable can run before the field is
		// assigned.
		urlTable = new EclipseTable(cols, false) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int col) {
				// If the user is trying to edit the "Base URL" column while the "Partner" column of the row is empty,
				// the cell is not editable.
				if (urlTable != null && (col == Columns.BaseUrl.getIndex() &&
						urlTable.getDisplayValueAt(row, Columns.Partner.getIndex()).toString().trim().isEmpty())) {
							return false;
						}
				return super.isCellEditable(row, col);
			}
		};
		urlTable.setHelpID("B2BUrlTable");
		urlTable.addTableInputChangeListener(this);
		addViewOnlyComponent(urlTable);
		addIDOnlyComponent(urlTable);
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
	 * Sets up menu items available on the form.
	 * <p>
	 * The File menu consists of Save, Cancel, and Exit menu items.
	 * <p>
	 * The Additional menu consists of Data Source menu item.
	 * 
	 * @return File and Additional menus.
	 */
	@Override
	public Component[] getExternalMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addItem("Cancel", KeyEvent.VK_X, KeyEvent.VK_X, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Additional", 'A', this, this);
		menus[1].addItem("Data Source", KeyEvent.VK_D, KeyEvent.VK_D, this);
		// Data Source is turned off on table rows 3 and 4 (the fourth and fifth lines); rows are
		// 0-based here.
		urlTable.getSelectionModel().addListSelectionListener(e -> {

			if (e.getValueIsAdjusting()) {
				return;
			}

			int selectedRow = urlTable.getSelectedRow();
			JMenuItem dataSourceItem = menus[1].getItem(0);
			dataSourceItem.setEnabled(selectedRow != 3 && selectedRow != 4);
		});
		return menus;
	}

	/**
	 * Processes input changes on each row of the table.
	 * <p>
	 * A changed base URL is validated and then saved to the array; the session URL of the third row is kept apart. Keeps the
	 * user from leaving the Partner column blank and updates the scope row.
	 * 
	 * @param evt the table input change event information.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		int col = evt.getColumn();
		int row = evt.getRow();
		Columns columns = Columns.getColumnForIndex(col);

		// Table row 2 is the third line, the session row; its URL is kept in sessionURLInTable and
		// written to the partner's properties on save, not straight into baseUrlArray.
		if (row == 2) {
			isSessionRowChanged = true;
		}
		switch (columns) {
			case BaseUrl:
				// An invalid URL puts back both the ID and the displayed value, then reopens the
				// cell so the user can correct it.
				if (!validateURL(evt.getNewID())) {
					urlTable.setIDValueAt(evt.getOldID(), row, col, false);
					urlTable.setDisplayValueAt(evt.getOldID(), row, col, false);
					urlTable.editCellAt(row, col);
					EclipseOptionPane.showErrorMessage("B2B Post URL", this, "URL must begin with /, http:// or https://");
				}
				else {
					isChanged = true;
					if (row != 2)
						baseUrlArray.set(row + 1, 1, evt.getNewID());
					else
						sessionURLInTable = evt.getNewID();
				}
				break;
			case Partner:
				if (evt.getNewID().trim().equals("")) {
					urlTable.setIDValueAt(evt.getOldID(), row, col, false);
					urlTable.setDisplayValueAt(evt.getOldID(), row, col, false);
					urlTable.editCellAt(row, col);
					EclipseOptionPane.showErrorMessage("B2B Post URL", this, "Partner Type cannot be empty");
				} else {
					isChanged = true;
					baseUrlArray.set(row + 1, 2, evt.getNewID());
				}
				// By Java operator precedence this reads (col == 1 && row == 3) || row == 4, so
				// any change on row 4 also rebuilds the scope row.
				if (col == 1 && row == 3 || row == 4) { // 4th or 5th row
					addOrRemoveScopeRow();
				}
				break;
			default:
				//no columns to handle here
		}
	}

	private boolean validateURL(String url) {
		if (url.trim().equals("")) {
			return true;
		}
		url = url.toUpperCase();
		if (!(url.startsWith("/") || url.startsWith("HTTP://") || url.startsWith("HTTPS://"))) {
			return false;
		}
		return true;
	}

	/**
	 * Listens for menu actions and displays a dialog for maintaining additional parameters, saves the data, cancels
	 * changes, or closes the window.
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		int row = urlTable.getSelectedRow();
		if (cmd.equalsIgnoreCase("Data Source")) {
			String transactionType = urlTable.getIDValueAt(row, 0);
			// The dialog takes a 1-based row, so the selected table row is passed plus one.
			String retValue = EclipseWindowController.showDialog(this, new B2BPostURLAdditionalParameters(isViewOnly, transactionType, entity, row + 1,
					urlTable.getDisplayValueAt(row, Columns.Partner.columnIndex)), true);
			if (retValue.equalsIgnoreCase("SAVE")) {
				returnValue = "SAVE";
			}
		}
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
	 * Stores the URLs in the entity. Sets returnValue to SAVE.
	 * 
	 */
	private boolean saveData() {
		// The session URL goes to the partner's properties before the entity is written;
		// baseUrlArray row 3 gets the new URL only if that write succeeds.
		if(isSessionRowChanged) {
			UpdateSessionURLInPropFile();
		}
		entity.setField(Entity.B2B_POST_URL, baseUrlArray.lower(1));
		returnValue = "SAVE";
		return true;
	}

	/**
	 * Updates the SessionURL in the properties file.
	 */
	private void UpdateSessionURLInPropFile() {
		// Row 3's partner is used, or row 1's if row 3 has none, matching the one setData used for
		// the session row.
		String sessionURL = urlTable.getDisplayValueAt(2, 2);
		String partnerName = baseUrlArray.get(3, 2).toString(); // partner of the 3rd row
		if (partnerName.isEmpty()) {
			partnerName = baseUrlArray.get(1, 2).toString(); // partner of the 1st row
		}
		String jsonString = getPartnerProperties(partnerName);
		try {
			if (jsonString == null || jsonString.isEmpty()) {
				return;
			}

			// Parse the partner properties
			JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();

			// Check if "Sessions" key exists, create if not
			JsonObject sessionsObject = jsonObject.has("Sessions") ? jsonObject.getAsJsonObject("Sessions") : new JsonObject();
			// Missing Sessions and URLList entries are created, so the first URL is always set or
			// added.
			jsonObject.add("Sessions", sessionsObject);

			// Check if "URLList" key exists, create if not
			JsonArray urlListArray = sessionsObject.has("URLList") ? sessionsObject.getAsJsonArray("URLList") : new JsonArray();
			sessionsObject.add("URLList", urlListArray);

			// Update the values of the key variables
			if (urlListArray.size() > 0) {
				// Set the new value for the existing index, 0
				urlListArray.set(0, new JsonPrimitive(sessionURL));
			} else {
				// Add new element to session URL
				urlListArray.add(new JsonPrimitive(sessionURL));
			}

			// Convert the modified JsonObject back to a String
			String updatedJsonString = jsonObject.toString();

			// Write json string property
			subr = new EclipseSubroutine("B2B.WRITE.PARTNER.PROP", 4);
			subr.setArg(0, partnerName + "Properties.json");
			// fileName is the one set by getPartnerProperties for this partner, so the file read
			// and the file written are the same.
			subr.setArg(1, fileName);
			subr.setArg(2, updatedJsonString);
			subr.call();
			if(subr.getArg(3).isEmpty()) {
				baseUrlArray.set(3, 1, sessionURLInTable); //3rd row in column 1
				isSessionRowChanged = false;
			} else {
				String msg = subr.getArg(3);
				EclipseOptionPane.showErrorMessage("updateerror", this, msg);
			}
		} catch (Exception e) {
			String msg = "Unable to update the partner properties";
			LOGGER.error(msg, e, msg);
			EclipseOptionPane.showErrorMessage("updateerror", this, msg);

		}
	}

	/**
	 * Gets the properties of the selected partner.
	 */
	private String getPartnerProperties(String partner) {
		try {
			// Determine the file name based on customer partners
			if (customer_partners.toString().contains(partner)) {
				fileName = "CUSTOM.B2B.PARTNER.PROP";
			} else {
				fileName = "B2B.PARTNER.PROPERTIES";
			}
			// Call the B2B.GET.PARTNER.PROP subroutine
			subr = new EclipseSubroutine("B2B.GET.PARTNER.PROP", 4);
			subr.setArg(0, partner + "Properties.json");
			subr.setArg(1, fileName);
			subr.call();
			// Handle the subroutine result
			if (!subr.getArg(3).isEmpty()) {
				String msg = subr.getArg(3);
				LOGGER.error(msg);
				return "";
			}
			return subr.getArg(2);
		} catch (Exception e) {
			String msg = "Unable to get the partner properties";
			LOGGER.error(msg, e, msg);
			EclipseOptionPane.showErrorMessage("updateerror", this, msg);
		}
		return "";
	}

	/**
	 * When the user exits the form, any changes are saved if appropriate.
	 */
	@Override
	public boolean windowCloseAllowed() {
		// When setData filled the session row and the user changed nothing, closing saves without
		// asking.
		if(isAutoUpdate && (!isChanged)) {
			return saveData();
		} else if (isChanged) {
			int op = EclipseOptionPane.showSaveDialog("saveB2BURL", this);
			if (op == EclipseOptionPane.YES_OPTION) {
				return saveData();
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
