package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.queues.CashReceiptsReviewQueue;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Application to provide maintenance screen for the Advance Delivery Settings
 * control record.
 *
 */
public class AdvanceDeliverySettings extends ControlRecordEditor {

	private static final long serialVersionUID = -5444429093977257323L;

	//UI components
	private EclipseTabbedPane tabs;
	private EclipseTable deliveryTimesTable;
	private EclipseTable cutOffDayTable;
	private BranchInputField branch_field;
	private EclipseCheckBox supressWarning;

	//Data related
	private EDynArray origRec = new EDynArray(); //The original control record
	private EDynArray allBranches = new EDynArray();
	private EDynArray realCutOffData = new EDynArray(); //Used to store data when branches are switched on table
	private String lockByUser = "";

    /**
     * Handles action events from controls in the action bar(Save, Cancel, Log)
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
    	if(evt.getSource() == saveButton) {
    		// The window closes and the lock is released only when the save returns 3.
    		if(tryUpdate() == 3) {
    			releaseLock();
    			closeWindow(false);
    		}
    	} else if(evt.getSource() == cancelButton) {
    		releaseLock();
    		closeWindow(false);
    	} else if(evt.getSource() == logButton) {
    		viewLog();
    	}
    }

	/*
	 * This is called automatically by the parent class during initialization.
	 */
	@Override
	protected JPanel buildUI() {

		//Get the data for the control record
		origRec = getData();
		JPanel panel = new JPanel(new BorderLayout());

		//Build tabs
		tabs = new EclipseTabbedPane();
		tabs.add(createDeliveryTimesTab(), "Valid Delivery Times");
		tabs.add(createCutOffDayTab(), "Monday Cut Off Day");
		tabs.add(createSettingsTab(), "Settings");

		addViewOnlyComponent(supressWarning);
		setViewOnly(viewOnly);
		panel.add(tabs);

		return panel;
	}

	/**
	 * Initializes the controls on the Delivery Times tab
	 */
	private JPanel createDeliveryTimesTab() {

		JPanel panel = new JPanel(new BorderLayout());

		//Initialize table with a single delivery time column
		EclipseTableColumn[] column = new EclipseTableColumn[1];
		column[0] = TableColumnFactory.createInputTableColumn("", null, 15, true, false, true, 15);

		deliveryTimesTable = new EclipseTable(column, true, false);
		deliveryTimesTable.addTableInputChangeListener(this);
		deliveryTimesTable.setEditable(!viewOnly);
		deliveryTimesTable.setHelpID("deliveryTable");
		panel.add(deliveryTimesTable.getScrollContainer());

		return panel;
	}

	/**
	 * Initializes the items on the Settings tab
	 */
	private JPanel createSettingsTab() {

		JPanel panel = new JPanel(new BorderLayout());

		//Initialize checkbox
		supressWarning = new EclipseCheckBox("supress_warning", "Suppress Advance Delivery Warning Message on Ship Date Changes");
		panel.add(supressWarning);

		return panel;
	}

	/**
	 * Performs UI initialization that cannot be performed during the
	 * constructor.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {

		//Ensure product is available before loading UI
		if (!AddOnProducts.isAddOnEnabled(102)) {
			EclipseOptionPane.showErrorMessage("error", this, "Advanced Delivery is not available for the site");
			closeWindow();
			return;
		}

		//Disable actions if the record is locked
    	if(!lockByUser.equals("")) {
    		saveButton.setEnabled(false);
    		EclipseOptionPane.showErrorMessage("lockError", this, lockByUser + " has this record locked.");
    	}

    	loadControls();
	}

	/**
	 * Initializes the controls on the cut off day tab
	 */
	private JPanel createCutOffDayTab() {

		JPanel panel = new JPanel(new BorderLayout());

		//Add Branch Territory field
		branch_field = new BranchInputField("branch_field", 10, 1, true, true);
		branch_field.setValue("All");
		branch_field.addInputChangeListener(this);

		InputPanel subPanel = new InputPanel();
		subPanel.add("Branch/Territory", 'B', branch_field);

		//Table of branch => day of week
		EclipseTableColumn[] column = new EclipseTableColumn[2];
		column[0] = TableColumnFactory.createBranchColumn("Branch", false, 4, true, true, 10);
		String values = "Friday,Saturday";
		column[1] = TableColumnFactory.createInputTableColumn("Order Day", new Validation("D:,"+values, ""), 15, true, false, true, 15);

		cutOffDayTable = new EclipseTable(column, false);
		cutOffDayTable.addTableInputChangeListener(this);
		cutOffDayTable.setEditable(!viewOnly);
		cutOffDayTable.setHelpID("cutOffTable");

		panel.add(subPanel, BorderLayout.NORTH);
		panel.add(cutOffDayTable.getScrollContainer(), BorderLayout.CENTER);

		return panel;
	}

	/**
     * Obtains the data used to initialize the controls
     * @return the control record
     */
    public EDynArray getData() {

    	String error = "";
    	EDynArray ctrlRec = new EDynArray();
		try {
			EclipseSubroutine sub = new EclipseSubroutine("ADV.DELIV.SETTINGS.GET", 4);
			sub.call();

			allBranches = new EDynArray(sub.getArg(0));
			ctrlRec = new EDynArray(sub.getArg(1));
			lockByUser = sub.getArg(2);
			error = sub.getArg(3);

		} catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine ADV.DELIV.SETTINGS.GET", e);
		}

		//If there is an error getting the record set view only
		if(!error.equals("") || !lockByUser.equals("")) {
			// Errors or a lock held by someone else make the whole screen view only.
			viewOnly = true;
		}
		return ctrlRec;
    }

	@Override
	public EDynArray getNewRecord() {

		EDynArray newRec = new EDynArray();
		// Only the lock holder builds a record from the screen; anyone else returns the original
		// so no change is written.
		if(lockByUser.equals("")) {
			//Get delivery times
			EDynArray dataOut = new EDynArray();
			int dataCt = deliveryTimesTable.getRowCount();
			String value = "";
			for(int i=0; i<dataCt; i++) {
				value = deliveryTimesTable.getDisplayValueAt(i,0);
				// Blank rows are skipped so empty table lines never store empty delivery times.
				if(!value.equals("")) {
					dataOut.append(value);
				}
			}
			//Store delivery times
			newRec.set(1, Tools.lower(dataOut,1));

			//realCutOffData will be empty if no cut off days are set
			if(!realCutOffData.get(1).equals("")) {
				//Set branch and day of week
				newRec.set(2, realCutOffData.get(1));
				newRec.set(3, realCutOffData.get(2));
			}

			//Set warning suppression
			if(supressWarning.isSelected()) {
				newRec.set(4, "1");
			}
		} else {
			newRec = getOldRecord();
		}

		return newRec;
	}

	@Override
	public EDynArray getOldRecord() {
		return origRec;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {

		Object src = evt.getSource();

		if (src == branch_field) {
			//get branches
			setOrderDays(branch_field.getSelectedBranches());
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {

		//================= BEGIN INPUTS CHANGED ON TABLE =====

    	Object src = evt.getSource();

    	if (src == cutOffDayTable.getModel()) {

    		//Get changed value
    		int row = evt.getRow(), col = evt.getColumn();
    		String new_id = evt.getNewID();

    		//Day of week column
    		if(col == 1) {

    			String branch = cutOffDayTable.getIDValueAt(row, 0);

    			//If branch exists in the cut off data, set the value. When
    			//branch is not found locate returns the negated insert position
    			int pos = Tools.locate(branch, realCutOffData, 1, 1);
    			if(pos > 0) {
    				if(!new_id.equals("")) {
    					realCutOffData.set(2, pos, new_id);
    				} else {
    					// Clearing a day removes the branch from both parallel lists so branch and
    					// day positions stay aligned.
    					realCutOffData.delete(1, pos);
    					realCutOffData.delete(2, pos);
    				}
    			} else {
    				// A new branch with a blank day is still inserted here, so it is kept until
    				// its day is set and then cleared.
    				pos *= -1;
    				realCutOffData.insert(1, pos, branch);
    				realCutOffData.insert(2, pos, new_id);
    			}

    		}
    	}
	}

	/**
	 * Loads the control record
	 */
	private void loadControls() {

		//Delivery times
		EDynArray times = origRec.get(1).raise(1);
		deliveryTimesTable.setData(times);

		//Cut off days per branch
		realCutOffData.set(1, origRec.get(2));
		realCutOffData.set(2, origRec.get(3));
		// The table starts with every branch, matching the field's initial "All".
		setOrderDays(allBranches.lower(1));

		//Supress warnings
		supressWarning.setSelected(origRec.get(4).toBoolean());
	}

	/**
	 * Releases the lock on the control record.
	 */
	private void releaseLock() {
    	if(lockByUser.equals("")) {
    		// Only a window that did not find the record locked by another user holds the lock, so
    		// only it releases it.
    		Tools.releaseControlRecordLock(controlID);
    	}
	}

	@Override
	protected int saveImpl() {

		boolean saveResult = true;

		//Save control record
		String result = Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);

		if (!result.equals("")) {
			saveResult = false;
		}

		if(saveResult) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * Sets the orders days per branch cut off day on the table.
	 * @param branches
	 */
	private void setOrderDays(EDynArray branches) {

		//Stores branches and days of week
		EDynArray orderDays = new EDynArray();
		orderDays.set(1, branches);

		int ct = branches.dcount(1);
		for(int j=1; j<=ct; j++) {
			String branch = branches.toString(1, j);
			int pos = Tools.locate(branch, realCutOffData, 1, 1);
			if(pos > 0) {
				String day = realCutOffData.get(2, pos).toString();
				orderDays.set(2,j,day);
			}
		}
		// orderDays holds branches in attribute 1 and days in attribute 2; transposing turns them
		// into branch-day rows for the table.
		cutOffDayTable.setData(orderDays.transpose());
	}

	/**
	 * Overrides ControlRecordEditor#windowCloseAllowed(). The purpose is to
	 * release the lock on the record (if this window has obtained the lock).
	 */
	@Override
	public boolean windowCloseAllowed() {

		boolean result=super.windowCloseAllowed();
		if(result) {
			releaseLock();
		}
		return result;
	}

    private static final String CLASS_NAME = CashReceiptsReviewQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
