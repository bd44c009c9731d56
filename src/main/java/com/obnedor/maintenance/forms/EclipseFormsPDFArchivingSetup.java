/*
 * Shows and edits the per-area, per-form PDF settings in a table, as a switchable panel. The
 * constructor builds five columns and locks the Disable Print-To-PDF cell for STATEMENT rows.
 * wasSelected loads rows from the host, then applies the archive mode from the defaults control
 * record. Cell edits set tableChanged, which saveData checks before sending IDs, current rows, the
 * load-time snapshot and a reason back to the host. Deselecting or closing runs saveData with a
 * prompt, and the File menu adds Save and the two log viewers.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class EclipseFormsPDFArchivingSetup extends Switchable implements TableInputChangeListener, ActionListener
{
	
	private static final long serialVersionUID = 1L;
	
	protected EclipseTable table;
	/**
	 * Set by inputValueChanged and cleared after a load or a successful save; saveData does
	 * nothing while it is false.
	 */
	protected boolean tableChanged;
	protected TableSortDescriptor sortDescriptor;
	protected EclipseTableColumn archiveEnabledCol, printToPDFCol;
	
	protected static final Logger LOGGER = Logger.getLogger(EclipseFormsPDFArchivingSetup.class);
	
	private static final String IDS = "IDS";
	private static final String DISP = "DISP";
	
	protected static final String DEFAULT_CTRL = "ECLIPSE.FORMS.DEFAULTS";
	protected static final String PDFARCH_CTRL = "ECLIPSE.FORMS.PDF.ARCH";
	
	/**
	 * Rows as they stood right after loading and sorting, passed to the save subroutine as its
	 * third argument.
	 */
	private EDynArray sortedOldPDFArchData;
	
	public EclipseFormsPDFArchivingSetup()
	{
		
		// Attribute 9 of the defaults record holds the archive mode; only "By Form" makes the
		// Archive Enabled checkboxes editable here.
		String pdfEnableType = Tools.readControlRecord(DEFAULT_CTRL).get(9).toString();
		
		//initialize table column array
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		
		//initialize columns
		cols[0] = TableColumnFactory.createReadOnlyColumn("Area", false, 15);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Form", false, 15);
		this.archiveEnabledCol = TableColumnFactory.createCheckBoxColumn("Archive Enabled", pdfEnableType.equals("By Form"));
		cols[2] = this.archiveEnabledCol;
		cols[3] = TableColumnFactory.createInputTableColumn("Archive Profile Override", new Validation("IMG.PROFILE", ""), 15, true, false, true);
		this.printToPDFCol = TableColumnFactory.createCheckBoxColumn("Disable Print-To-PDF", true);
		cols[4] = this.printToPDFCol;
		
		//finalize table
		this.table = new EclipseTable(cols, false);
		this.table.addTableInputChangeListener(this);
		this.table.setHelpID("pdfTable");
		
		// Column 4 is locked when the ID in column 1 equals STATEMENT, ignoring case; every other
		// cell is editable.
		this.table.setEditabilityVerifier(new EditabilityVerifier()	{
			public boolean verifyEditability(int row, int col) {
		        // row and col are in "absolute" row numbers (no view mapping needed)
				String form = EclipseFormsPDFArchivingSetup.this.table.getIDValueAtAbsolute(row, 1).toString();
				
				//the Disable Print-To-PDF cell cannot be edited for statements
				if (col==4 && form.equalsIgnoreCase("STATEMENT"))
					return false;
				else	return true;
			}
		});
		
		// Rows are sorted on column 0 and then on column 1.
		this.sortDescriptor = new TableSortDescriptor();
		this.sortDescriptor.addColumn(0, 0);
		this.sortDescriptor.addColumn(1, 0);
		
		//add table to layout
		setLayout(new BorderLayout());
		
		add(table.getScrollContainer(), BorderLayout.CENTER);
    }
	
	protected JMenuItem[] getAdditionalFileMenuItems()
    {
		EMenuItem[] items = new EMenuItem[3];
		
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		items[0].addActionListener(this);
		items[1] = new EMenuItem("Log");
		items[1].setMnemonic('L');
		items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, false));
		items[1].addActionListener(this);
		items[2] = new EMenuItem("PDF Log");
		items[2].setMnemonic('P');
		items[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false));
		items[2].addActionListener(this);
		
		return items;
		
    }
	
	protected void loadData()
	{
		try {
			// The subroutine fills argument 0 with the row IDs and argument 1 with the row data.
			EclipseSubroutine subr = new EclipseSubroutine("EF.PDF.SETTINGS.LOAD", 2);
			subr.call();

			EDynArray ids = new EDynArray(subr.getArg(0));
			EDynArray data = new EDynArray(subr.getArg(1));
			// EDynArray attributes count from 1 and table rows from 0, so attribute 1 goes to row
			// 0. DISP keeps value 2 of each data row.
			for(int i = 1; i <= ids.dcount(); i++)	{
				table.setAdditionalData(IDS, ids.get(i), i - 1);
				table.setAdditionalData(DISP, data.get(i, 2), i - 1);
			}

			table.setData(data);

			// Cleared so that a fresh load leaves no pending changes to save.
			tableChanged = false;

			table.setSort(sortDescriptor);
			// Taken after setSort, so the snapshot is in sorted row order.
			sortedOldPDFArchData = table.getData();
		}
		catch (SessionException se) {
			LOGGER.error("Call to EF.PDF.SETTINGS.LOAD failed!", se);
		}
	}
	
	/**
	 * Returns true when nothing changed, when the user answers No, or when the save succeeds; it
	 * returns false only when the host call fails. Callers use the result to decide whether the
	 * panel may close or be left. Any answer other than No goes on to save.
	 */
	protected boolean saveData(boolean cancelAllowed)	{
		
		if (tableChanged)
		{
			// Filled only by the reason dialog after a Yes; otherwise an empty reason is sent.
			StringBuffer reason = new StringBuffer();
		
			if (cancelAllowed)
			{
				int answer = EclipseOptionPane.showConfirmDialog("eformsPDFSaveChanges", this.getContentPane(), "Do you wish to save your changes?", "Eclipse Forms Setup", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				
				if (answer == EclipseOptionPane.NO_OPTION)
					return true;
				if (answer == EclipseOptionPane.YES_OPTION)
					EclipseOptionPane.showReasonForChangeDialog("", this.getContentPane(), false, "", reason, true);
			}
		
			try {
				EclipseSubroutine subr = new EclipseSubroutine("EF.PDF.SETTINGS.SAVE", 4);
				subr.setArg(0, table.getAdditionalData(IDS));
				subr.setArg(1, table.getData());
				subr.setArg(2, sortedOldPDFArchData);
				subr.setArg(3, reason.toString());
				subr.call();
			
				tableChanged = false;
			}
			catch (SessionException se)	{
				LOGGER.error("Call to EF.PDF.SETTINGS.SAVE failed!", se);
				return false;
			}
		}
		
		return true;
	}
	
	protected void wasSelected()
	{
		loadData();	//load the data
		
		// The mode is read again after every load. Unless it is "By Form", the column is locked
		// and every row is set to "1" for "Yes" or to "0" for any other value.
		String pdfEnableType = Tools.readControlRecord(DEFAULT_CTRL).get(9).toString();
		if (pdfEnableType.equals("By Form"))
			this.archiveEnabledCol.setEditable(true);
		else
		{
			this.archiveEnabledCol.setEditable(false);
		
			//set Archive Enabled cell to be yes or no for all rows
			for (int i = 0 ; i < table.getRowCount() ; i++)
			{
				if (pdfEnableType.equals("Yes"))
					table.setValueAt("1", i, 2);
				else
					table.setValueAt("0", i, 2);
			}
		}
    }
	
	protected boolean willBeDeselected()	{
		return windowCloseAllowed();
	}
	
	public void actionPerformed(ActionEvent evt)	{
		
		//get command name
		String cmd = evt.getActionCommand();
		
		// Saves without a prompt and with an empty reason; the result is not checked.
		if (cmd.equals("Save"))	{
			this.saveData(false);
		}
		else if (cmd.equals("Log")) {
			// Shows the maintenance log of the defaults control record.
			MaintenanceLog maintLog = new MaintenanceLog("CONTROL", DEFAULT_CTRL, "Eclipse Forms - Default Form Types");
			EclipseWindowController.showDialog(getContentPane(), maintLog, true);
		}
		else if (cmd.equals("PDF Log")) {
			try {
				// The host returns the changed IDs in argument 1. The log dialog opens only when
				// that value is not empty, and any exception is logged.
				EclipseSubroutine sbr = new EclipseSubroutine("GET.MLOG.PDFARCH.IDS", 2);
				sbr.setArg(0, PDFARCH_CTRL);
				sbr.call();
				
	            String changedIds = sbr.getArg(1);
	            if(!changedIds.toString().equals(""))
	            {
	            	MaintenanceLog maintLog = new MaintenanceLog("CONTROL", changedIds, "Eclipse Forms Maintenance - PDF Settings");
	    			EclipseWindowController.showDialog(getContentPane(), maintLog, true);
	            }
			}
			catch(Exception e)
			{
				LOGGER.error("Failed to complete subroutine call to GET.MLOG.PDFARCH.IDS.", e);
			}
		}
    }
	
	public String getTitle() {
		return "Eclipse Forms Maintenance - PDF Settings";
	}
	
	/**
	 * table input change occurred
	 */
	public void inputValueChanged(TableInputChangeEvent evt)	{
		this.tableChanged = true;
	}
	
	public boolean windowCloseAllowed()
	{
		// Prompts the user only when there are unsaved edits; a false result from a failed save
		// keeps the window open.
		return this.saveData(true);
	}
}
