package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Showroom Enabled Branches
 * control editor class.
 */

public class ShowroomEnabledBranches extends ControlRecordEditor implements TableRowListener, TableInputChangeListener {
	private ShowroomLicenseInfo licenseInfo;
	private InputField authBranchesField;
	private InputField enabledBranchesField;
	private EclipseTable branchesTable;

	// ====================
	// Overridable Methods
	// ====================

	/**
	 * @see com.obnedor.maintenance.control.ControlRecordEditor#buildUI()
	 */
	@Override
	protected JPanel buildUI() {
		initializeComponents();

		// component panels
		InputPanel infoPanel = new InputPanel();
		infoPanel.add("Authorized Branches", authBranchesField);
		infoPanel.add("Enabled Branches", enabledBranchesField);

		// main panel
		JPanel mainPanel = new JPanel(new BorderLayout(2, 15));
		mainPanel.add(infoPanel, BorderLayout.NORTH);
		mainPanel.add(branchesTable.getScrollContainer(), BorderLayout.CENTER);
		mainPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		// initialize and show data
		licenseInfo = getShowroomLicenseDataInstance();
		setUIData();

		return mainPanel;
	}

	/**
	 * @see com.obnedor.maintenance.control.ControlRecordEditor#getNewRecord()
	 */
	@Override
	public EDynArray getNewRecord() {
		EDynArray newRecord = licenseInfo.getNewLicenseData();
		return newRecord;
	}

	/**
	 * @see com.obnedor.maintenance.control.ControlRecordEditor#saveImpl()
	 */
	@Override
	protected int saveImpl() {
		String result = licenseInfo.save();
		boolean saveResult = (result.equals(""));
		// An empty result string means success and maps to 3. Any error text maps to 0.
		return saveResult ? 3 : 0;
	}

	// ====================
	// event handling
	// ====================

	/**
	 * @param evt
	 * @see com.obnedor.EclipseFrameListener#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// display error message and close if license is not okay
		if (!licenseInfo.isAuthorized) {
			EclipseOptionPane.showErrorMessage("authError", this, "Add-on authorization check failed");
			closeWindow();
		}
	}

	/**
	 * @param evt
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		Object src = evt.getSource();
		// Events that do not come from this table's own model are ignored.
		if (src != branchesTable.getModel()) {
			return;
		}
		// initialization
		int row = evt.getRow();
		int col = evt.getColumn();
		String newBranchId = evt.getNewID();
		String previousBranchId = evt.getOldID();
		boolean isNewEntry = (!newBranchId.equals("") && previousBranchId.equals(""));
		// An edit that leaves the branch id the same is skipped, so the license data is not
		// touched.
		boolean isDuplicate = newBranchId.equals(previousBranchId);

		// update license data
		if (isDuplicate) {
			return;
		}

		try {
			licenseInfo.updateBranchToLicense(newBranchId, row + 1, isNewEntry);
		} catch (ArrayStoreException | IllegalArgumentException ex) {
			if (isNewEntry) {
				branchesTable.deleteRow(row, false);
			} else {
				branchesTable.setIDValueAt(previousBranchId, row, col, false);
				branchesTable.setDisplayValueAt(previousBranchId, row, col, false);
				return;
			}
		}

		// update the UI
		setUIData(true);
	}

	/**
	 * @param evt
	 * @see com.obnedor.table.TableRowListener#tableRowChanged(com.obnedor.table.TableRowEvent)
	 */
	@Override
	public void tableRowChanged(TableRowEvent evt) {
		// update on add click
		if (evt.getType() == TableRowEvent.ROW_INSERTED) {
			setUIData(true);
			return;
		}

		// initialize on delete click
		int row = evt.getRow();
		// Deleting a row that was still empty leaves the license list alone, because the list only
		// holds entered branches.
		String previousValue = evt.getRowData().get(1, 1).toString();

		// if a value was set for the deleted row
		if (!previousValue.equals("")) {
			licenseInfo.updateBranchToLicense("", row + 1);
		}

		// update UI
		setUIData(true);
	}

	/**
	 * Initialize UI components.
	 */
	private void initializeComponents() {
		// initialize info fields
		authBranchesField = new InputField("authBrsCt", null, 20, true);
		authBranchesField.setEditable(false);
		enabledBranchesField = new InputField("enabledBrsCt", null, 20, true);
		enabledBranchesField.setEditable(false);

		// initialize branches table
		EclipseTableColumn cols[] = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createBranchColumn("Branches", !viewOnly, 1, false,
				true, 12);
		branchesTable = new EclipseTable(cols, !viewOnly, false);
		branchesTable.setHelpID("enabledBrsTable");
		branchesTable.setBorder(BorderFactory.createLineBorder(Color.gray));
		branchesTable.setEditable(!viewOnly);
		if (!viewOnly) {
			branchesTable.addTableInputChangeListener(this);
			branchesTable.addTableRowListener(this);
		}
	}

	/**
	 * Set the data to be displayed on the UI, essentially from the data container
	 * object. For convenience, this calls {@link #setUIData(boolean)} with the
	 * {@code isUpdate} variable set to {@code false}.
	 */
	private void setUIData() {
		setUIData(false);
	}

	/**
	 * Set the UI data
	 *
	 * @param isUpdate If true, the authorized count and the table data are left as they are and
	 * only the enabled count and the new row state are refreshed.
	 */
	private void setUIData(boolean isUpdate) {
		// set data

		if (!isUpdate) {
			authBranchesField.setValue("", String.valueOf(licenseInfo.availableBranchesCount));
			branchesTable.setData(licenseInfo.licensedBranchesData);
		}
		enabledBranchesField.setValue("", String.valueOf(licenseInfo.usedBranchesCount));

		// determine whether new row should be allowed or not
		boolean isNewOK = licenseInfo.isLicenseAvailable()
				&& (branchesTable.getRowCount() <= licenseInfo.availableBranchesCount) && !viewOnly;
		branchesTable.setNewOk(isNewOK);

		// if new not OK then delete last row if it is empty
		if (!isNewOK) {
			// This assumes at least one row exists. With an empty table lastRow would be -1.
			int lastRow = branchesTable.getRowCount() - 1;
			String lastValue = branchesTable.getIDValueAt(lastRow, 0);
			if (lastValue.equals("")) {
				branchesTable.deleteRow(lastRow, false);
			}
		}
	}

	/**
	 * Return an instance of the ShowroomLicenseInfo class to be used as the model
	 * in this class.
	 *
	 * @return Instance of ShowroomLicenseInfo.
	 */
	private ShowroomLicenseInfo getShowroomLicenseDataInstance() {
		return new ShowroomLicenseInfo(this);
	}

	// ====================
	// utility classes
	// ====================

	/**
	 * The model of the parent class, this wraps the data contained in the control
	 * data record and implements logic not present in the parent class.
	 */
	private final class ShowroomLicenseInfo {

		/**
		 * Indicates whether the control is authorized or not.
		 */
		public final boolean isAuthorized;

		/**
		 * Number of licenses available.
		 */
		public final int availableBranchesCount;

		/**
		 * Number of licenses currently used.
		 */
		public int usedBranchesCount;

		/**
		 * List of licensed branches.
		 */
		public EDynArray licensedBranchesData;

		/**
		 * Original control record data.
		 */
		private EDynArray originalBranchesData;

		// private variables

		private final String controlRecordId = "SHOWROOM.ENABLED.BRANCHES";

		/**
		 * The prodNum for this control editor.
		 */
		private final int prodNum = 95;

		/**
		 * Instance of the content pane from which this model is used.
		 */
		private final ContentPane calleeContentPane;

		/**
		 * Create an instance of the data container class.
		 *
		 * @param pane The content pane from which this model class is used.
		 */
		public ShowroomLicenseInfo(ContentPane pane) {
			// initialization
			this.calleeContentPane = pane;
			EDynArray controlData = Tools.readControlRecord(controlRecordId);

			// record branches list
			originalBranchesData = new EDynArray(controlData.toString());
			// The raise call turns the record into a list whose positions line up with the table
			// rows. For example, row 0 is list position 1.
			controlData = controlData.raise(1);
			licensedBranchesData = controlData;

			// licenses available count
			isAuthorized = AddOnProducts.isAddOnEnabled(prodNum);
			availableBranchesCount = AddOnProducts.getLicenseCount(prodNum);
			calculateUsedBranchesCount();
		}

		/**
		 * Returns true if number of used licenses is less than the number of
		 * available licenses.
		 *
		 * @return true if more licenses are available
		 */
		public boolean isLicenseAvailable() {
			// With 3 licenses and 3 branches used this returns false, so no further insert is
			// allowed.
			return (usedBranchesCount < availableBranchesCount) ? true : false;
		}

		/**
		 * Get the data formatted as required.
		 */
		public EDynArray getNewLicenseData() {
			// The lower call reverses the raise made in the constructor, so the record goes back
			// in its stored layout.
			EDynArray newRecord = licensedBranchesData.lower(1);
			return newRecord;
		}

		/**
		 * Saves the data to host. Calls {@code Tools.updateRecord} method with all
		 * required parameters.
		 *
		 * @return Empty string if success, error message string otherwise.
		 */
		public String save() {
			// The original record is passed together with the new one. The arguments after it are
			// passed exactly as shown.
			return Tools.updateRecord(calleeContentPane, controlRecordId, getNewLicenseData(), originalBranchesData,
					false, "", "CONTROL", false, true);
		}

		/**
		 * Update the branches list in UI to LicenseData list.
		 *
		 * @param branchId      The branch to update.
		 * @param valuePosition The branch value position(row/column). If this is more than the
		 * count of used licenses, or if 'insert' is set to true, then the branch is
		 * added as a new value, otherwise it is updated in the list.
		 */
		public void updateBranchToLicense(String branchId, int valuePosition) {
			updateBranchToLicense(branchId, valuePosition, false);
		}

		/**
		 * Update the branches list in UI to LicenseData list, with optional 'insert'
		 * flag.
		 *
		 * @param branchId      The branch to update.
		 * @param valuePosition The branch value position(row/column).
		 * @param isInsertOverride If valuePosition is less than or equal to the count of used
		 * licenses and this overrides to true, then the value is still inserted into
		 * list.
		 */
		public void updateBranchToLicense(String branchId, int valuePosition, boolean isInsertOverride) {
			// initialize variables

			boolean isDelete = branchId.equals("");
			// A position past the used count is an insert. For example, with 2 used, position 3
			// appends.
			boolean isInsert = valuePosition > usedBranchesCount || isInsertOverride == true;

			// delete and return if call is for delete
			if (isDelete) {
				// Deleting needs no duplicate or license check and always recounts afterwards.
				licensedBranchesData.delete(valuePosition);
				calculateUsedBranchesCount();
				return;
			}

			// check if branch is already added
			int pos = Tools.locate(branchId, licensedBranchesData, 1);
			if (pos > 0) {
				throw new IllegalArgumentException("Branch Already Exists");
			}

			// update the data
			if (isInsert) {
				if (isLicenseAvailable()) {
					licensedBranchesData.insert(valuePosition, branchId);
				} else {
					// This is only thrown for inserts. Replacing an existing branch uses no new
					// license.
					throw new ArrayStoreException("No licenses available");
				}
			} else {
				licensedBranchesData.set(valuePosition, branchId);
			}

			// update the used licenses count
			calculateUsedBranchesCount();
		}

		/**
		 * Calculates the usedBranchesCount value.
		 */
		private void calculateUsedBranchesCount() {
			// The used count is always recomputed from the list, so it stays equal to the number
			// of stored branches.
			usedBranchesCount = licensedBranchesData.dcount();
		}
	}
}
