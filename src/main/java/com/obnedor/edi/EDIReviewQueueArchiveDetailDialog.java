/*
 * Shows one archived EDI record as a single-column, read-only table and offers Requeue, Print and
 * Delete from an Options menu, each backed by a host subroutine. It can be built with an archive
 * ID directly, or with a queue ID and file name; in the second case initContent reads the queue
 * record and takes the archive ID from its attribute 2. initContent loads archiveData, displayData
 * and columnLength through EDI.READ.ARCHIVE.DATA, so it must run before any menu action uses them.
 * getMonthYear feeds both the load and the delete. isRecordDeleted exposes whether a delete went
 * through.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class EDIReviewQueueArchiveDetailDialog extends ContentPane {

//	class data members
private String queueID;	  // key to the queue record in fileName
/**
 * Set only by setQueueRecord; while it stays null, getMonthYear has no fallback date to use.
 */
private EDynArray queueRecord; 	//entire record read from fileName
private String fileName;
private String archiveID;
private EDynArray archiveData;
private EDynArray displayData;
/**
 * Width of the single table column, taken from argument 4 of EDI.READ.ARCHIVE.DATA; it stays 0 if
 * that call fails.
 */
private int columnLength;
private EclipseTable archiveTable;
/**
 * Becomes true only after EDI.ARCHIVE.DELETE returns without an exception; initContent resets it
 * to false.
 */
private boolean recordDeleted;

private static final long serialVersionUID = -7254551089671465055L;

	public EDIReviewQueueArchiveDetailDialog(String archiveID) {
		this.archiveID = archiveID;
	}

	public EDIReviewQueueArchiveDetailDialog(String queueID, String fileName) {
		this.queueID = queueID;
		this.fileName = fileName;
	}

	public void initContent() {
		setLayout(new BorderLayout());

// set the ContentPane preferred size
		this.setPreferredSize(new Dimension(750, 250));

        recordDeleted = false;

        /*
         * archiveID is not passed in when built from a queue record, need to get it from the record.
         */
        if (archiveID==null || archiveID.equals("")) {
       	   setQueueRecord();
       	   setArchiveID(queueRecord.get(2).toString());
        }

        // Must come before buildArchiveTableColumns, because the column width comes from this
        // call; if the call throws, displayData stays null when it is handed to the table.
        getArchiveData();
        
        EclipseTableColumn[] columns = buildArchiveTableColumns();
        archiveTable = new EclipseTable(columns, false, true);
        add(archiveTable.getScrollContainer(), BorderLayout.CENTER);
        archiveTable.setData(displayData);
        // Auto-resize is turned off after the data is set, so the column keeps the width
        // columnLength gave it.
        archiveTable.setAutoResizeMode(EclipseTable.AUTO_RESIZE_OFF); // auto resize off
	}

    private EclipseTableColumn[] buildArchiveTableColumns() {
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        cols[0] = TableColumnFactory.createReadOnlyColumn("", false, columnLength);

        return cols;
    }

	public String getTitle() {
		return "EDI Archive Data Viewing - " + archiveID;
	}

	private void getArchiveData() {
		try {
			// Five arguments: 0 and 1 are inputs (archive ID and month-year, which may be empty);
			// 2, 3 and 4 come back as the raw record, the display rows and the column width.
			EclipseSubroutine subr = new EclipseSubroutine("EDI.READ.ARCHIVE.DATA", 5);
			subr.setArg(0, getArchiveID());
			subr.setArg(1, getMonthYear());
			subr.call();
			
			this.archiveData = new EDynArray(subr.getArg(2));
			this.displayData = new EDynArray(subr.getArg(3));
			this.columnLength = Tools.uniInt(subr.getArg(4));

		} catch (Exception e) {
			String msg = "Error retrieving archive data";
			// The dialog's returned extra text is logged with the error; the data fields keep
			// their previous values.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
	        LOGGER.error(msg, e, addlInfo);
		}
	}
	

	public void setArchiveID(String archiveID) {
		this.archiveID = archiveID;		
	}
    public String getArchiveID() {
    	return this.archiveID;
    }

	public void setQueueRecord() {
		this.queueRecord = Tools.readRecord(fileName, queueID);
	}
	
	/**
	 * Returns an empty string when EDI.ARCH holds a record for this archive; only a missing record
	 * triggers the fallback that derives the month and year from the queue record, where the pane
	 * was built from one.
	 */
	private String getMonthYear() {
		String monthyear = "";
    	EDynArray archFile = Tools.readRecord("EDI.ARCH",this.archiveID);
    	if(archFile==null && queueRecord!=null){
    		//Read EDI.ARCH failed...try using the date
    		// offset 6 mv 2 of QUEUE rec = date text
            String receiveDate = Tools.subString(1,5,Tools.field(queueRecord.get(6),"~",2));
    		try {
                  if(!receiveDate.equals("")) {
                    // The "D" conversion turns the date into text, whose second space-separated
                    // word is the month (upper-cased by MCU) and whose third is the year.
                    String transmitDate = Tools.oconv(receiveDate, "D");
                    String transmitMonth = Tools.oconv(Tools.field(transmitDate," ",2),"MCU");
                    String transmitYear = Tools.field(transmitDate," ",3);
                    // Years before 1998 leave monthyear empty; otherwise it is the month word plus
                    // the two year characters starting at position 3.
                    if(Tools.uniInt(transmitYear) >= 1998) {
                          monthyear = transmitMonth + Tools.subString(3,2,transmitYear); 
                    }
                }
    		}catch(Exception e) {
				String msg = "Error converting receive date";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
		        LOGGER.error(msg, e, addlInfo);
    		}
    	}
        return monthyear;
    }
    
    // menu methods and actions for menu events:
    public boolean hasExternalMenus() {
        return true;
    }
    public Component[] getExternalMenus() {
		// actionPerformed dispatches on the same item strings, so renaming a menu item means
		// changing its branch there too.
		EMenu[] menus = new EMenu[2];
		// Construct a File menu:
		menus[0] = new EMenu( "File", 'F');
		menus[0].setParentPane(this);
		menus[0].addExitItem(this);
		// Construct a Options menu:
		menus[1] = new EMenu( "Options", 'O');
		menus[1].setParentPane(this);
		menus[1].addItem("Requeue", KeyEvent.VK_R, KeyEvent.VK_R, this);
		menus[1].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);
		menus[1].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);

		return menus;
	}

    /**
     * Any command other than these four is ignored.
     */
    public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit")) {
			this.closeWindow();
		} else if (cmd.equals("Requeue")) {
			this.requeueEntry();
		} else if (cmd.equals("Print")) {
			this.printRecord();
		} else if (cmd.equals("Delete")) {
			this.deleteRecord();
		}
	}

	private void requeueEntry() {
		// The archived record is written to EDI.IN under its archive ID first, and only then is
		// EDI.CREATE.IN called with that ID.
		Tools.writeRecord("EDI.IN", this.archiveID, this.archiveData);
		try {
			EclipseSubroutine subr = new EclipseSubroutine("EDI.CREATE.IN", 2);
			subr.setArg(0, this.archiveID);
			subr.call();
			EclipseOptionPane.showMessageDialog("REQUEUEMESSAGE", this,
					"Record Requeued.");

		} catch (Exception e) {
			String msg = "Error Requeueing Record";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,
					e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	private void printRecord() {
	    try {
            EclipseSubroutine subr = new EclipseSubroutine("EDI.PRINT.ARCHIVE.DOC", 3);
            // The whole archive record is sent; argument 1 returns an error message and argument 2
            // returns the document ID to view.
            subr.setArg(0, this.archiveData);
            subr.call();

            String errorMessage = subr.getArg(1);
            String docID = subr.getArg(2);
            
            // An empty error message means the document was produced, so it opens in a new report
            // window.
            if("".equals(errorMessage) == true) {
                ReportViewer viewer = new ReportViewer(docID, true);
                EclipseWindowController.createWindow(this, viewer);
            } else {
                EclipseOptionPane.showErrorMessage("REQUEUEMESSAGE", this, errorMessage);
            }
        } catch (Exception e) {
        
            String msg = "Error Requeueing Record";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
	}
	
	private void deleteRecord() {
		int confirmDelete = EclipseOptionPane.showConfirmDialog("CONFIRMDELETE", this, "Delete Archive Record?");

		// 3 = confirmed
		if (confirmDelete == EclipseOptionPane.OK_OPTION) {
			// The month-year is worked out again at delete time, with the same EDI.ARCH lookup and
			// queue-record fallback used during load.
			String monthyear = getMonthYear();

			try {
				EclipseSubroutine subr = new EclipseSubroutine(
						"EDI.ARCHIVE.DELETE", 2);
				subr.setArg(0, this.archiveID);
				subr.setArg(1, monthyear);
				subr.call();
				EclipseOptionPane.showMessageDialog("DELETEMESSAGE", this,
						"Record Deleted.");
				this.recordDeleted = true;
			} catch (Exception e) {
				String msg = "Error Deleting Record";
				String addlInfo = ErrorLogDialog.showDialog(this, msg,
						CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
    }
	
	/**
	 * Reports whether a delete made from this pane completed without an exception.
	 */
	public boolean isRecordDeleted() {
		return recordDeleted;
	}
//////////////////////////////////////////////////////////////
	/** Logger for this class. */
	   private static final String CLASS_NAME = EDIReviewQueueArchiveDetailDialog.class.getName();
	   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
