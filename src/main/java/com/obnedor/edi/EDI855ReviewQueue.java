/*
 * Review queue for inbound EDI 855 purchase order acknowledgements; it passes its title and the
 * "855" type to the shared review queue. The Edit menu adds Delete, Delete By Date, Clear Matches
 * and Requeue. actionPerformed handles the last three itself and passes every other command,
 * Delete among them, to the parent. clearMatches and deleteByDate both call the parent's clear
 * with the queue IDs, differing in the date and flag they pass. requeueEntry reads the selected
 * queue record, copies its archived EDI.ARCH record back into EDI.IN, and then calls EDI.CREATE.IN
 * for that ID.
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
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class EDI855ReviewQueue extends EDIReviewQueue{


	private static final String CLASS_NAME = EDI855ReviewQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * queueRecord and archiveData keep the records read by the most recent requeue.
	 */
	private EDynArray       queueRecord;
	private EDynArray       archiveData;
    public EDI855ReviewQueue(){
        super("EDI 855 P/O Acknowledgement Review Queue", "855");
    }


    protected EMenu createOptionsMenu(){
        return null;
    }
    
    protected EMenu createEditMenu(){
        EMenu editMenu = new EMenu("Edit", 'E');
        // actionPerformed compares commands to these label strings, so renaming a label needs the
        // same change there.
        editMenu.addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
        editMenu.addItem("Delete By Date", KeyEvent.VK_B, KeyEvent.VK_B, this);
        editMenu.addItem("Clear Matches", KeyEvent.VK_M, KeyEvent.VK_M, this);
        editMenu.addItem("Requeue", KeyEvent.VK_Q, KeyEvent.VK_Q, this);
        return editMenu;
    }
    protected EMenuItem[] createChildPopUpMenus(){
        return null;
    }
    protected TableView[] createTableViews(){
        TableView views[] = new TableView[1];
        // The single view shows all eight columns, 0 to 7, in order.
        views[0] = new TableView("Default", new int[] {0, 1, 2, 3, 4, 5, 6, 7});
        return views;
    }    
    
    public void actionPerformed(ActionEvent e){
        String cmd = e.getActionCommand();
        if(cmd.equals("Clear Matches")){
            clearMatches();
        }
        else if(cmd.equals("Delete By Date")){
            deleteByDate();
        }
        else if(cmd.equals("Requeue")){
            requeueEntry();
        }
        else{
            super.actionPerformed(e);
        }
    }
    
    public void clearMatches(){
        // An empty date and true as the fourth argument, whereas deleteByDate passes the chosen
        // date and false.
        clear(queueIDs, 0, "", true, false, false);
    }
    public void deleteByDate(){
        JLabel[] label = new JLabel[1];
        label[0] = new JLabel("Delete All Queue Entries With a Post Date Older Than");
        DateInput[] input = new DateInput[1];
        input[0] = new DateInput("DATEINPUT");
        input[0].setPreferredWidth(10);
        
        EDynArray dateRange = EclipseOptionPane.showInputDialog("daterange", this, label, input, super.getTitle());
        // A blank first date field, as after cancelling or leaving it empty, deletes nothing.
        if(!dateRange.equals(1, 1, 1, "")){
            String date = dateRange.get(1).toString();
            clear(queueIDs, 0, date, false, false, false);
        }
    }
    
    private void requeueEntry(){
        int row = queueTable.getSelectedRow();
        String queueID = "";
        String archiveID = "";
        
        // With no row selected the user gets a beep and a prompt, and no files are read or
        // written.
        if(row < 0) {
            Toolkit.getDefaultToolkit().beep();
            EclipseOptionPane.showMessageDialog("Selectrecord", this, "Please Select a Record.");
            return;
        }
        queueID = queueTable.getAdditionalData("Queue IDS", row).toString();
        String fileName = getFileName();        
        queueRecord = Tools.readRecord(fileName, queueID);
        // Attribute 2 of the queue record holds the key of its archived copy in EDI.ARCH.
        archiveID = queueRecord.get(2).toString();
        archiveData = Tools.readRecord("EDI.ARCH", archiveID);
        
        // The archived data is written to EDI.IN under the same key before the subroutine runs,
        // because EDI.CREATE.IN receives only that key.
        Tools.writeRecord("EDI.IN", archiveID, archiveData);

        // Re-create the inbound entry from the archived record
        try {
            EclipseSubroutine subr = new EclipseSubroutine("EDI.CREATE.IN",2);
            subr.setArg(0, archiveID);
            subr.call();
            EclipseOptionPane.showMessageDialog("REQUEUEMESSAGE", this, "Record Requeued.");            
        } catch (Exception e) {
            String msg = "Error Requeueing Record";
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
}
