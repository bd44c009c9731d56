/*
 * Edits the global buy/sell basis control record as an 18-row table with fixed prompt labels and
 * editable columns for basis name, view level and non-stock flag. buildUI creates the table and
 * then calls buildData, which locks the record, switches to view-only when the lock fails with a
 * message, reads the record and loads the rows. Each edit fills in defaults and sets changed.
 * getNewRecord rebuilds the record from table columns 1 to 3, and saveImpl writes it through
 * Tools.updateRecord with a reason. frameOpened reports the lock message, and frameClosed releases
 * the lock unless the editor is view-only.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputPanel;
import com.obnedor.locks.RecordLock;
import com.obnedor.locks.RecordLockException;
import com.obnedor.locks.RecordUnlockException;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GlobalBuySellBasisMaint extends ControlRecordEditor {
	protected EclipseTable table;
	protected boolean changed;
	protected EDynArray controlRec;
	boolean sprcEnabled;
	private ELabel voLabel;
	
	@Override
	protected JPanel buildUI() {
		// Must be set before buildData and the editability verifier read it; it turns rows 17 and
		// 18 into the strategic basis rows.
		sprcEnabled = SprcDataLevel.getLevel().compareTo(SprcDataLevel.NOT_AUTHORIZED) > 0;
		voLabel = new ELabel("VO_LABEL");
		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add(new JLabel(), 0.75);
		statusBar.add(voLabel, 0.25);
		JPanel controlPanel = new JPanel(new BorderLayout());
		InputPanel myPanel = new InputPanel();
		// The table has to exist before buildData calls setData on it.
		createTable();
		myPanel.add(table.getScrollContainer());
		setTitle("Global Buy/Sell Basis Names");
		buildData();
		controlPanel.add(myPanel, BorderLayout.CENTER);
		controlPanel.add(statusBar, BorderLayout.SOUTH);
		return controlPanel;
	}
	
	protected void buildData(){
		final EDynArray globalBasis = new EDynArray();
		final EDynArray tblData = new EDynArray();
		
		// Build globalBasis control record.
		globalBasis.set(1, "Dflt List Prompt");
		globalBasis.set(2, "Dflt Cost Prompt");
		globalBasis.set(3, "COGS Cost Prompt");
		globalBasis.set(4, "Commission Prompt");
		globalBasis.set(5, "Rebate Cost Prompt");
		globalBasis.set(6, "$ Break Sell Prompt");
		globalBasis.set(7, "$ Break Purch Prompt");
		globalBasis.set(8, "Display Cost Prompt");
		globalBasis.set(9, "User Defined 1");
		globalBasis.set(10, "User Defined 2");
		globalBasis.set(11, "User Defined 3");
		globalBasis.set(12, "User Defined 4");
		globalBasis.set(13, "User Defined 5");
		globalBasis.set(14, "User Defined 6");
		globalBasis.set(15, "User Defined 7");
		globalBasis.set(16, "User Defined 8");
		if (sprcEnabled) {  // Add SPRC global basis
			globalBasis.set(17, "Strategic List");
			globalBasis.set(18, "Strategic Cost");
		} else {
			globalBasis.set(17, "User Defined 9");
			globalBasis.set(18, "User Defined 10");
		}
		
		// Build table with globalBasis control names, the basis names, view levels and
		// non-stock flags taken from the control record (if any).
		// Lock the record
		try {
			RecordLock.createRecordLock("CONTROL", controlID, "Global Basis Buy/Sell Control Record");
		} catch (RecordLockException rle) {
			// Only these codes keep a message and force view-only; any other failure clears it,
			// and editing goes on without a lock.
			switch(rle.getErrorCode()) {
			
			case AnotherUser:
			case DifferentSession:
			case FatalError:
				lockMessage = rle.getErrorMessage();
				break;
				
			default:
				lockMessage = "";
			}
		}
		if(!lockMessage.isEmpty()) {
			setViewOnly(true);
			voLabel.setText("View Only");
			voLabel.setHorizontalAlignment(SwingConstants.CENTER);
			voLabel.setForeground(Color.red);
		}

		controlRec = Tools.readControlRecord(controlID);
		// A missing record gives rows with blank names, level 0 and blank flags.
		if(controlRec == null) controlRec = new EDynArray();

		int ct = globalBasis.dcount();
		for(int i = 1; i <= ct; i++) {
			// Row i reads value i of attribute 1: subvalue 1 holds the name, 2 the level and 3 the
			// flag, so row 3 reads 1,1,3, 1,2,3 and 1,3,3.
			String basis = controlRec.get(1, 1, i).toString();
			int level = controlRec.get(1, 2, i).toInt();
			String nonStock = controlRec.get(1, 3, i).toString();
			tblData.set(i, 1, globalBasis.get(i));
			tblData.set(i, 2, basis);
			tblData.set(i, 3, level);
			tblData.set(i, 4, nonStock);
		}
		table.setData(tblData);
	}
	
	private void createTable() {
		EclipseTableColumn[] columns = createTableColumns();
		table = new EclipseTable(columns, false, true, false);
		table.addTableInputChangeListener(this);
		table.setHelpID("globalBuyTable");
			
		// Non-Stock Flag is not editable on the first two rows
		// SPRC basis names are not editable when SPRC is enabled
		table.setEditabilityVerifier(new EditabilityVerifier() {
			
			@Override
			public boolean verifyEditability(int row, int col) {
				boolean isEditable = true;
				if(isViewOnly()) return false; // First check: If lock could not be obtained
				
				// Rows and columns are zero-based here: rows 0 and 1 are the default list and cost
				// prompts, column 3 is the flag, column 1 is the basis name, and rows 16 and 17
				// are the strategic rows.
				if ((row < 2) && (col == 3)) // Non-Stock Flag is not editable on 1st two rows
					isEditable = false;
				if (sprcEnabled && (row > 15) && (col == 1)) // SPRC basis is not editable
					isEditable = false;
					
				return isEditable;
			}
		});

	}		
	
	private EclipseTableColumn[] createTableColumns() {
		EDynArray nonstockIDs = new EDynArray();
		EDynArray nonstockOptions = new EDynArray();
		
		// Sets three codes, D, U and N, each paired by position with a description in
		// nonstockOptions.
		nonstockIDs.set(-1, "D\u00fdU\u00fdN");
		nonstockOptions.set(-1, "D - Display\u00fdU- Update Only\u00fdN - Not Used");
		
		
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("", false, 30);
		cols[1] = TableColumnFactory.createInputTableColumn("Global Basis", null, -1, false, false);
		cols[2] = TableColumnFactory.createNumberColumn("View Level", 1, 0, 0, true, -1);
		cols[3] = TableColumnFactory.createInputTableColumn("Include NonStock", 
		        new DataValidation(nonstockIDs, nonstockIDs, nonstockOptions), -1, true, false);
		return cols;
	}
	
	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// Set defaults for a blank view level or non-stock flag
		int row = e.getRow();
		int col = e.getColumn();
		String val = e.getNewID();
		// A blank or 0 view level becomes 1 and a blank flag becomes N; changed is set even when
		// only a default was filled in.
		if((col == 2) && (val.equals("") || val.equals("0"))) {
			table.setValueAt(1, row, col);
		}else if((col == 3) && val.equals("")) {
			table.setValueAt("N", row, col);
		}
	
		changed = true;
	}
	
	@Override
	public EDynArray getNewRecord() {
		final EDynArray retVal = new EDynArray();
		int rowCount = table.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			// Column 0 holds only labels and is not saved; rows are appended in order, which keeps
			// the layout that buildData reads.
			retVal.append(1, 1, table.getIDValueAt(i, 1));
			retVal.append(1, 2, table.getIDValueAt(i, 2));
			retVal.append(1, 3, table.getIDValueAt(i, 3));
		}
		return retVal;
	}
		
	@Override
	protected int saveImpl() {
		// View-only editors hold no lock and return 3 without writing.
		if(isViewOnly()) return 3;
		
		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("SAVE_REASON", this, false, reason);
		if(reasonRetVal == EclipseOptionPane.YES_OPTION){	
			String changeReason = reason.toString();
			// A blank reason is sent as "**".
			if (changeReason.equals(""))
				changeReason = "**";
			Tools.updateRecord(this, controlID, getNewRecord(), controlRec, false, changeReason, "CONTROL", false, true);
			reasonRetVal = 3;
		}
		return reasonRetVal;
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt){
		if(!lockMessage.isEmpty()) {
			EclipseOptionPane.showErrorMessage("RECORD_LOCKED", this, lockMessage, "Record Lock");
		}
	}

	@Override
	public void frameClosed(EclipseFrameEvent evt){
		// View-only mode here comes from a failed lock, so there is no lock of ours to delete.
		if(isViewOnly()) return;
		
		try {
			RecordLock.deleteRecordLock("CONTROL", controlID);
		} catch (RecordUnlockException rue) {
			switch(rue.getErrorCode()) {
			
			case DeleteLockFailed:
			case FatalError:
				EclipseOptionPane.showErrorMessage("LOCK_ERROR", null, rue.getErrorMessage(), "Record Lock");
				break;
				
			default: // Other unlock errors are ignored
			}
		}
	}
	/**
	 * Empty means the lock was obtained or its failure was ignored.
	 */
	private String lockMessage = ""; 
}
