/*
 * Edits the launch page links control record as a five-column table (Application, Title,
 * Description, URL, Position). Loading takes the record lock only when no other user holds it.
 * Otherwise the table and Save button are view-only and the holder's name is shown when the frame
 * opens. The stored record keeps each field as a list of values and the table keeps one row per
 * link, so loadDataRecord and getNewRecord transpose between the two layouts. Inserts, "Custom"
 * row deletions and edits that pass validation set changed. On save, a reason for change is
 * collected and the rebuilt record goes to the CTRL.LAUNCH.PAGE.LNKS.UPD host subroutine, which
 * returns any error text.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class EclipseLaunchPageLinks extends ControlRecordEditor
{
	protected static final Logger LOGGER = Logger.getLogger(EclipseLaunchPageLinks.class);

	/**
	 * Field numbers are 1-based record positions; a table column index is the field number minus
	 * one, hence cols[FIELD-1].
	 */
	private final int APPLICATION_FIELD = 1;
	private final int TITLE_FIELD = 2;
	private final int DESCRIPTION_FIELD = 3;
	private final int URL_FIELD = 4;
	private final int POSITION_FIELD = 5;
	private final int TOTAL_COL = 5;
	private final String CUSTOM_PRODUCT = "Custom";

	EclipseTable table;
	/**
	 * 1-based columns that rows with a non-empty, non-Custom application may not edit. initContent
	 * fills the list before buildUI installs the verifier that reads it.
	 */
	List<Integer> colsNoEditables;
	/**
	 * getNewRecord rebuilds from the table only when this is true; otherwise the loaded record is
	 * returned unchanged.
	 */
	boolean changed;
	/**
	 * Empty when no other user held the lock at load time, in which case this editor took it;
	 * otherwise it holds the other holder's name.
	 */
	private String lockedByUser;

	protected JPanel buildUI()
	{
		JPanel panel = new JPanel(new BorderLayout());
		EDynArray data = loadDataRecord();
		// The table is editable and allows row insert and delete only when this editor holds the
		// lock.
		final boolean enabledTable = lockedByUser.equals("");

		EclipseTableColumn [] cols = new EclipseTableColumn[TOTAL_COL];
		cols[APPLICATION_FIELD-1] = TableColumnFactory.createInputTableColumn("Application", new Validation("D:"+CUSTOM_PRODUCT, null),55,false, false, 35);
		cols[TITLE_FIELD-1] = TableColumnFactory.createInputTableColumn("Title",null,55,true,false,35);
		cols[DESCRIPTION_FIELD-1] = TableColumnFactory.createInputTableColumn("Description",null, -1,true,true,75);
		cols[URL_FIELD-1] = TableColumnFactory.createInputTableColumn("URL",null,-1,true,false,35);
		cols[POSITION_FIELD-1] = TableColumnFactory.createNumberColumn("Position",2,0,0,true, 5);

		table = new EclipseTable(cols, enabledTable, enabledTable, true, false)
		{
			@Override
			protected void createInsDelActions()
			{
				insert_row_action = new EAction(EclipseLaunchPageLinks.this, "Insert Row")
				{
					@Override
					public void runAction(ActionEvent e)
					{
						int rowTable = table.getSelectedRow();
						table.insertRow(rowTable);
						changed=true;
					}
				};

				delete_row_action = new EAction(EclipseLaunchPageLinks.this, "Delete Row")
				{
					public void runAction(ActionEvent e)
					{
						int rowTable = table.getSelectedRow();
						String appValue = table.getIDValueAt(rowTable, 0);
						// Only rows whose Application value is "Custom" can be deleted; for any
						// other row the action does nothing, and isEnabled below applies the same
						// rule.
						if(appValue.equals("Custom")){
							table.deleteRow(rowTable);
							changed = true;
						}
					}

					public boolean isEnabled()
					{
						int rowTable = table.getSelectedRow();
						String appValue = table.getIDValueAt(rowTable, 0);
						if(appValue.isEmpty() || !appValue.equals("Custom"))
							return(false);
						return(true);
					}
				};
			}
		};
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(20);
		table.setEditabilityVerifier(new EditabilityVerifier()
		{
			public boolean verifyEditability(int row, int col)
			{
				String typeProduct = table.getIDValueAt(row, 0);
				// The verifier receives zero-based columns; adding one lines them up with the
				// field numbers in colsNoEditables.
				col++;
				// For example, a row with application "X" at zero-based column 3 becomes column 4
				// (URL): it is not in the list, so the result is enabledTable. A row with an empty
				// application may only edit column 1, Application.
				if((enabledTable && !typeProduct.equals(CUSTOM_PRODUCT) && !typeProduct.isEmpty() && colsNoEditables.contains(col)) || (typeProduct.isEmpty() && col!=1))
					return(false);
				return(enabledTable);
			}
		});
		table.setHelpID("launchTable");
		table.setData(data);

		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		return(panel);
	}

	protected int saveImpl()
	{
		int retval = 3;

		StringBuffer reasonForChange = new StringBuffer();
		// The reason text is filled into reasonForChange by the dialog.
		int answer = EclipseOptionPane.showReasonForChangeDialog("launch_page_links_reason", this, false, reasonForChange);

		if(answer == EclipseOptionPane.CANCEL_OPTION)
			return(0);

		// Only YES saves. Any answer other than CANCEL or YES returns 3 without saving, and a
		// failed save returns 0.
		if(answer == EclipseOptionPane.YES_OPTION)
		{
			if(!saveData(reasonForChange.toString()))
				return(0);
		}

		return(retval);
	}

	public boolean saveData(String reasonForChange)
	{
		boolean status = true;
		try {
			// Argument 0 carries the rebuilt record and argument 1 the reason; the host puts error
			// text in argument 2, and empty text means success.
			EclipseSubroutine sub = new EclipseSubroutine("CTRL.LAUNCH.PAGE.LNKS.UPD", 3);
			sub.setArg(0, getNewRecord());
			sub.setArg(1, reasonForChange);
			sub.call();

			String errorMsg = sub.getArg(2);
			if (!errorMsg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("launch_page_links_error", this, errorMsg, "Update Record");
				status = false;
			}

		} catch (SessionException e) {
			// A session failure is only logged, with no dialog; the false result makes saveImpl
			// return 0.
			LOGGER.error("Cannot update control record", e);
			status = false;
		}

		return(status);
	}

	public EDynArray loadDataRecord()
	{
		lockedByUser = RecordLock.checkRecordLock("CONTROL", controlID, false);
		boolean lockRecord = lockedByUser.equals("");
		Tools.ReadRecordResults results = Tools.readControlRecord("", controlID, false, lockRecord);
		EDynArray data = results.getRecord();
		// The row count follows the number of values in field 1, Application.
		int numRecords = data.dcount(1);

		EDynArray tempData = new EDynArray();
		for (int rowData = 1; rowData <= numRecords; rowData++) {
			// Transposes the record: the value at field f, position r becomes row r, column f. For
			// example, the third Title value goes to (3, 2).
			tempData.set(rowData, 1, data.get(1, rowData).toString());
			tempData.set(rowData, 2, data.get(2, rowData).toString());
			tempData.set(rowData, 3, data.get(3, rowData).toString());
			tempData.set(rowData, 4, data.get(4, rowData).toString());
			tempData.set(rowData, 5, data.get(5, rowData).toString());
		}

		return(tempData);
	}

	public void initContent()
	{
		colsNoEditables = new ArrayList<>();
		colsNoEditables.add(1);
		colsNoEditables.add(2);
		colsNoEditables.add(3);

		RowPanel buttonPanel = new RowPanel();

		setLayout(new BorderLayout(5, 5));
		setTitle("Control Record Editor - " + display);

		saveButton = new EButton("save","Save",'O', this);
		cancelButton = new EButton("cancel","Cancel", 'C', this);
		logButton = new EButton("log","View Log", 'L', this);

		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(logButton);

		addViewOnlyComponent(saveButton);
		add(buildUI(), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		// lockedByUser was set during loadDataRecord inside initContent, before the frame opened.
		if(!lockedByUser.equals(""))
		{
			setViewOnly(true);
			EclipseOptionPane.showErrorMessage("lockError", this, lockedByUser+" has this record locked.");
		}
	}

	public boolean windowCloseAllowed()
	{
		// The lock is released only when the superclass allows the close, so a refused close keeps
		// it.
		boolean result = super.windowCloseAllowed();
		if(result)
			releaseLock();
		return(result);
	}

	private void releaseLock()
	{
		// Releases only a lock this editor took; a lock held by another user is left alone.
		if(lockedByUser.equals(""))
			Tools.releaseControlRecordLock(controlID);
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == saveButton)
		{
			// The window closes and the lock is released only when tryUpdate returns 3; any other
			// result leaves the editor open and still locked.
			if(tryUpdate() == 3)
			{
				releaseLock();
				closeWindow(false);
			}
		}
		else if (evt.getSource() == cancelButton)
		{
			releaseLock();
			closeWindow(false);
		}
		else if (evt.getSource() == logButton)
			viewLog();
	}

	public void inputValueChanged(TableInputChangeEvent evt)
	{
		int rowTable, colTable, colData;
		String newValue, oldValue;

		colTable = evt.getColumn();
		rowTable = evt.getRow();
		newValue = evt.getNewID();
		oldValue = evt.getOldID();
		colData = colTable+1;

		// Edits that do not change the value, or that validation rejects, leave changed as it was.
		if (!newValue.equals(oldValue) && validateFields(colData, rowTable, colTable, newValue, oldValue))
			changed = true;
	}

	public EDynArray getNewRecord()
	{
		EDynArray data;

		// Without a change, or without the lock, the record as loaded is sent back.
		if(changed && lockedByUser.equals(""))
		{
			EDynArray dTable = table.getData();
			data = new EDynArray();

			int rData = dTable.dcount();
			// The loop stops before the last table row, as isPositionRepeated does.
			for (int row=1; row<rData; row++) {
				for (int col=1; col<=TOTAL_COL; col++) {
					// When a cell holds more than one part by the 252 delimiter, only the first
					// part is stored. The record is transposed back to field-major order with
					// set(col, row).
					int rSVM = Tools.dcount(dTable.get(row, col), (char) 252);
					if (rSVM > 1) {
						data.set(col, row, dTable.get(row, col, 1));
					}
					else {
						data.set(col, row, dTable.get(row, col));
					}
				}
			}
		}
		else
		{
			data = getOldRecord();
		}
		return(data);
	}

	private boolean validateFields(int colData, int rowTable, final int colTable, String newValue, String oldValue)
	{
		boolean validate = true;
		final int rowT = rowTable;
		final int colT = colTable;

		// Only the Position column is checked. A duplicate shows an error, and "0" is rejected
		// silently; both restore the old value.
		if (colData == POSITION_FIELD)
		{
			if(!newValue.isEmpty() && isPositionRepeated(newValue)){
				EclipseOptionPane.showErrorMessage("ecl_launch_page_links_error", this, "Position " + newValue + " is already included.");
				validate = false;
			}
			else if (newValue.equals("0"))
				validate = false;
		}

		if(!validate) {
			// The old value is written back into the same cell the event reported.
			table.setValueAtAbsolute(oldValue, rowTable, colTable, false);
			// Re-selecting the rejected cell is submitted as a task to the task manager instead of
			// being done inline.
			getTaskManager().submitTask(new Runnable()
			{
				public void run()
				{
					table.selectCellAt(rowT, colT);
				}
			});
		}

		return(validate);
	}

	private boolean isPositionRepeated(String newValue)
	{
		// The last table row is not scanned. The selected row is skipped so that a cell does not
		// match its own value, e.g. new value "2" matches only when another row already holds 2.
		int rows = table.getRowCount() - 1;
		int selectedRow = table.getSelectedRow();
		int i=0;

		while(i<rows){
			// Column index 4 is the zero-based Position column.
			String positionValue = table.getIDValueAt(i, 4);
			if(newValue.equals(positionValue) && i!=selectedRow)
				return(true);
			i++;
		}
		return(false);
	}
}
