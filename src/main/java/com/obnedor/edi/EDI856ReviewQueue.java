/*
 * Specializes the shared EDI review queue for 856 ship notices: it adds an edit menu, three column
 * layouts and handlers for clearing, deleting by date, requeueing and receiving vendor shipments.
 * Menu commands reach actionPerformed, which sends them to the local handlers and passes anything
 * else to the parent. Row checkboxes in column 10 are accepted only on perfect-match rows.
 * inputValueChanged and selectUnselectPM keep the inherited isItemSelected and isOldRec flags in
 * step with the checks. receiveVendorShipments then reads those flags and the checked rows,
 * gathers order ids and gens into orederData, and hands them to a background routine through
 * updatePOStatus.
 */
package com.obnedor.edi;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

public class EDI856ReviewQueue extends EDIReviewQueue 
{

    public EDI856ReviewQueue()
    {
        super("EDI 856 Advance Ship Notice Review Queue", "856");

    }
    
    /**
     * This class builds no options menu and leaves the null result for the parent to handle.
     */
    public EMenu createOptionsMenu()
    {
        return null;
    }
    
    protected EMenu createEditMenu()
    {
        // The item labels are the strings that actionPerformed compares against; Delete has no
        // local branch, so it falls through to the parent.
        EMenu editMenu = new EMenu("Edit", 'O');

        editMenu.addItem("Delete", 'D', 'D', this);
        editMenu.addItem("Delete By Date", 'B', 'B', this);
        editMenu.addItem("Clear Matches", 'M', 'M', this);
        editMenu.addItem("Clear Received POs", 'R', 'R', this);
        editMenu.addItem("Requeue", 'Q', 'Q', this);
        editMenu.addItem("Receive Vendor Shipments", 'S', 'S', this);
        
        return editMenu;
    }

    protected EMenuItem[] createChildPopUpMenus()
    {
        return null;
    }
    
    protected TableView[] createTableViews()
    {
        // Every view shows columns 0-5, 9 and 10 and differs only in its seventh column: 6 for the
        // default view, 7 for vendor shipment id and 8 for tracking number.
        TableView tableViews[] = new TableView[3];
                
        tableViews[0] = new TableView("Default", new int[] {0, 1, 2, 3, 4, 5, 6, 9, 10});
        tableViews[1] = new TableView("Vendor Shipment Id", new int[] {0, 1, 2, 3, 4, 5, 7, 9, 10});
        tableViews[2] = new TableView("Tracking Number", new int[] {0, 1, 2, 3, 4, 5, 8, 9, 10});

        return tableViews;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        
        // Commands are matched by exact label text, so renaming a menu item or the perfect-match
        // button labels needs the same change here.
        if (cmd.equals("Clear Matches"))        
            clearMatches();                                         
        else if (cmd.equals("Clear Received POs"))        
            clearReceivedPOs();                                         
        else if (cmd.equals("Delete By Date"))        
        	deleteByDate();
        else if (cmd.equals("Requeue"))        
        	requeueEntry();
        else if (cmd.equals("Receive Vendor Shipments")) 
        	receiveVendorShipments();
        else if (cmd.equals(selectAllPerfectMatch) || cmd.equals(unselectAllPerfectMatch)) 
        	selectUnselectPM();
        else
            super.actionPerformed(e);
    }
    
    private void selectUnselectPM()
    {
    	EDynArray tableData = queueTable.getData();
    	// The button's new selected state decides whether rows are checked or unchecked, and its
    	// label is flipped so the next press does the opposite.
    	boolean isSelected = filterPanel.selectPerfectMatchButton.isSelected();
    	EDynArray orderInfo;
    	filterPanel.selectPerfectMatchButton.setText(isSelected ? unselectAllPerfectMatch : selectAllPerfectMatch);
    	
    	for(int row = 0; row < queueTable.getRowCount(); row++)
    	{
    		orderInfo = genRec.get(queueTable.getIDValueAt(row, 0));
    		// A row qualifies only when column 2 is non-empty, does not start with S, and column 4
    		// reads exactly Perfect match; table data rows are 1-based, hence row + 1.
    		if(!tableData.get(row + 1, 2).toString().trim().equals("") &&
    				!tableData.get(row + 1, 2).toString().substring(0,1).equals("S") &&
    				"Perfect match".equals(tableData.get(row + 1, 4).toString()))
    		{
    			if(isSelected) 
    			{
    				// isOldRec is only raised here, so a single checked order whose attribute
    				// (1,1,4) is true is enough to trigger the old-PO prompt on receive.
    				queueTable.setIDValueAt(1, row, 10, false);
    				if(orderInfo.get(1, 1, 4).toBoolean())
    				{
    					isOldRec = true;
    				}
    				isItemSelected = true;
    			}
    			else 
    			{
    				// Unselecting clears both flags outright for the whole queue, along with the
    				// box on each qualifying row.
    				queueTable.setIDValueAt(0, row, 10, false);
    				isOldRec = false;
    				isItemSelected = false;
    			}
    		}
    	}
    }
    
    @Override public void inputValueChanged(TableInputChangeEvent evt)
    {
    	int row = evt.getRow();
    	int col = evt.getColumn();

    	// Only perfect-match rows may keep a check; any change on another row ends in the else
    	// branch, which reverts the box.
    	if("Perfect match".equals(queueTable.getIDValueAt(row,3)))
    	{
    		if(queueTable.getIDValueAt(row,col).equals("1"))
    		{
    			EDynArray orderInfo = genRec.get(queueTable.getIDValueAt(row, 0));
    			// The order's (1,1,2) value is raised and searched for V; if V is absent (negative
    			// position) or the order record is empty, the check is undone with an error.
    			int pos = orderInfo.get(1, 1, 2).raise(3).locate("V", 1);
    			if("".equals(orderInfo.toString()) || pos < 0) 
    			{
    				showNoVSNGenDialog();
    				queueTable.setIDValueAt("0", row, col, false);
    			}
    			else 
    			{
    				// A Y in (1,1,4) marks an old record, and each such check adds one to
    				// oldRecCount.
    				if("Y".equals(orderInfo.get(1, 1, 4).toString()))
    				{
    					oldRecCount ++;
    					isOldRec = true;
    				}
    			}
    			isItemSelected = true;
    		}
    		else if(queueTable.getIDValueAt(row,col).equals("0"))
    		{
    			// Unchecking recounts the rows still checked, including rows checked through
    			// Select All, so both flags follow the remaining selection.
    			oldRecCount = 0;
    			isItemSelected = false;
    			for(int r = 0; r < queueTable.getRowCount(); r++)
    			{
    				if("1".equals(queueTable.getIDValueAt(r, col)))
    				{
    					isItemSelected = true;
    					EDynArray checkedInfo = genRec.get(queueTable.getIDValueAt(r, 0));
    					if("Y".equals(checkedInfo.get(1, 1, 4).toString()))
    					{
    						oldRecCount ++;
    					}
    				}
    			}
    			// Example: two rows still checked, one of them flagged Y, gives oldRecCount 1 and
    			// isOldRec true; no rows checked leaves both flags false.
    			isOldRec = oldRecCount > 0;
    		}
    	}
    	else 
    	{
    		showDisableCheckboxDialog();
    		queueTable.setIDValueAt("0", row, col, false);
    	}
    }
    
    private void showNoVSNGenDialog()
    {
    	EclipseOptionPane.showErrorMessage("message", this, "There are no VSN genrations for selected order.", "ERROR");
    }
    
    private void showDisableCheckboxDialog()
    {
    	EclipseOptionPane.showErrorMessage("message", this, "Select checkboxes only for \"Perfect Match\" criteria.", "ERROR");
    }
    
    public void clearMatches()
    {
        // Of the three trailing flags, this call sets the first and clearReceivedPOs sets the
        // second; deleteByDate sets none and passes a cutoff date instead.
        clear(queueIDs, 0, "", true, false, false);
    }

    public void clearReceivedPOs()
    {
        clear(queueIDs, 0, "", false, true, false);
    }

    public void deleteByDate() 
    {
		JLabel[] label = new JLabel[1];
    	label[0] = new JLabel("Delete All Queue Entries With a Ship Date Older Than");

   	    DateInput[] input = new DateInput[1];
       	input[0] = new DateInput("DATEINPUT");
       	input[0].setPreferredWidth(10);

       	EDynArray dateRange = EclipseOptionPane.showInputDialog("daterange", this, label, input, super.getTitle());
       	// An empty value at (1,1,1) skips the clear; otherwise the entered date becomes the cutoff
       	// passed to clear.
       	if(! dateRange.equals(1,1,1, ""))
       	{
       		String date = dateRange.get(1).toString();
       		clear(queueIDs, 0, date, false, false, false);
       	}
	}
    
    private void requeueEntry()
    {
        int row = queueTable.getSelectedRow();
        
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            EclipseOptionPane.showMessageDialog("Selectrecord", this, "Please Select a Record.");
            return;
        }
        
        // The record key comes from the row's Queue IDS additional data, not from a visible
        // column.
        String queueID = queueTable.getAdditionalData("Queue IDS", row).toString();
        String fileName = getFileName();
        
        // Field 2 of the queue record is the archive key; the archived record is written back to
        // EDI.IN under that key before EDI.CREATE.IN is called with it.
        queueRecord = Tools.readRecord(fileName, queueID);
        String archiveID = queueRecord.get(2).toString();
        
        archiveData = Tools.readRecord("EDI.ARCH", archiveID);
        Tools.writeRecord("EDI.IN", archiveID, archiveData);
        
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("EDI.CREATE.IN", 2);
            subr.setArg(0, archiveID);
            subr.call();
            EclipseOptionPane.showMessageDialog("REQUEUEMESSAGE", this, "Record Requeued.");
        }
        catch (Exception e)
        {
        	String msg = "Error Requeueing Record";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    
    public void receiveVendorShipments()
    {
    	// isCancel is reset on each run, so a Cancel given in an earlier old-PO prompt does not
    	// block this one.
    	isCancel = false;
    	if(!isItemSelected)
    	{
    		EclipseOptionPane.showMessageDialog("ZeroSelection", this, "Please select an item to proceed.");
    		return;
    	}
    	if(statusChangeConfirmDialog()) 
    	{
    		// orederData is reused between runs and emptied first; attribute 1 collects order ids
    		// and attribute 2 the matching gens.
    		orederData.clearValue();
    		boolean isOldRecAllowed = true;
    		// When no old records are checked, no prompt is shown and every checked row is sent.
    		if(isOldRec) isOldRecAllowed = oldPOsConfirmationDialog();
    		if(!isCancel) 
    		{
    			for(int rowIndex = 0; rowIndex < queueTable.getRowCount(); rowIndex++)
    			{
    				EDynArray genStatus = genRec.get(queueTable.getIDValueAt(rowIndex, 0));
    				String orderId = queueTable.getIDValueAt(rowIndex, 1);
    				String gen = genStatus.get(1, 1, 3).toString();
    				int cnt = 1;
    				// Only rows with a checked column 10 box contribute; if the user answered No
    				// to old records, rows flagged Y in (1,1,4) are skipped, and Cancel skips the
    				// whole loop.
    				if("1".equals(queueTable.getIDValueAt(rowIndex, 10)))
    				{
    					boolean isOldRecord = "Y".equals(genStatus.get(1, 1, 4).toString());
    					if(isOldRecAllowed) 
    					{
    						orederData.append(1, cnt, orderId);
    						orederData.append(2, cnt, gen);
    					}
    					else if(!isOldRecord)
    					{
    						orederData.append(1, cnt, orderId);
    						orederData.append(2, cnt, gen);
    					}
						cnt ++;
    				}
    			}
    			updatePOStatus();
    		}
    	}
    }
    
    public void updatePOStatus()
    {
    	try
        {
    		// Tools.lower flattens orederData into one string for the call; argument 0 names the
    		// routine to run and HOLD is the third argument.
    		String args = Tools.lower(orederData);
    		EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PH.EXE", 21);
    		sbr.setArg(0, "EDI.PHR.UPDATE.PO.STATUS");
    		sbr.setArg(1, args);
    		sbr.setArg(2, "HOLD");
    		sbr.call();
    		showProcessDialog();
    		// The window closes only after a successful call; on failure the error dialog is shown
    		// and the window stays open.
    		closeWindow();
        }
        catch (Exception e) 
        {
			String msg = "There an error updating order status";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
		}
    }
    
    private void showProcessDialog()
    {
    	EclipseOptionPane.showMessageDialog("saved", this, "The process has started successfully in the background.");
    }
    
    public boolean statusChangeConfirmDialog()
    {
    	String msg = "Do you want to change PO status to \"R\" for selected lines?";
    	int opt = EclipseOptionPane.showConfirmDialog("", this, msg, "Confirmation", EclipseOptionPane.YES_NO_OPTION);
    	// Any answer other than Yes returns false, so nothing is sent.
    	if(opt != EclipseOptionPane.YES_OPTION) return false;
    	return true;
    }

    public boolean oldPOsConfirmationDialog()
    {
    	// Yes returns true, No returns false so that old records are filtered out, and Cancel also
    	// sets isCancel to abort the whole receive; any other result falls back to true.
    	int retVal = EclipseOptionPane.showYesNoCancelDialog("save", this, " One or more selected POs are old records. All the Gens in those POs will be received. Do you want to proceed?");
    	if(retVal == EclipseOptionPane.YES_OPTION) return true;
		else if (retVal == EclipseOptionPane.CANCEL_OPTION)
		{
			isCancel = true;
			return false;
		}
		else if (retVal == EclipseOptionPane.NO_OPTION)
		{
			return false;
		}
    	return true;
    }
	
	private static final String		CLASS_NAME	= EDI856ReviewQueue.class.getName();
	private static final Logger		LOGGER				= Logger.getLogger(CLASS_NAME);

    private EDynArray queueRecord;
    private EDynArray archiveData;
    /**
     * Two-attribute buffer filled by receiveVendorShipments and serialized by updatePOStatus.
     */
    private EDynArray orederData = new EDynArray();
    /**
     * These labels serve both as the button text and as the action commands compared in
     * actionPerformed.
     */
    private String selectAllPerfectMatch = "Select All Perfect Matches";
    private String unselectAllPerfectMatch = "Unselect All Perfect Matches";
    /**
     * Number of checked rows whose order is flagged old; it is rebuilt from scratch whenever a box
     * is unchecked.
     */
    private int oldRecCount = 0;
    
}
