package com.obnedor.queues;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.inquiry.SuggestedPOAudit;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.framework.logging.Logger;

/**
 * A logical thread that opens the audit for, views or prints the indicated
 * suggested order.
 */
public class SPOAuditRunnable implements Runnable {
	/**
	 * Error message, if any, returned by <code>JAVA.SPO.PRINT</code> if it
	 * failed.
	 */
	private String errMsg = "";

	/**
	 * Should we print it?
	 */
	private boolean printIt;
	
	/** 
	 * Suggested purchase Id
	 */
	private String id;
	
	/**
	 * The product to audit for (if applicable)
	 */
	private String auditProductID;

	/** 
	 * The pane that owns this runnable
	 */
	private ContentPane owner;
	
	private static final String CLASS_NAME = SPOAuditRunnable.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	
	/**
	 * Create a new SPO Audit runnable
	 * 
	 * @param id
	 *            suggested order id
	 */
	public SPOAuditRunnable(ContentPane owner, String id, boolean printIt, String auditProductID) {
		this.owner = owner;
		this.id = id;
		this.printIt = printIt;
		this.auditProductID = auditProductID;
	}

	/**
	 * Opens the audit window, or views or prints the report for the
	 * suggested order.
	 */
	public void run() {
		// A product id without printing opens the audit window directly and skips the report
		// subroutine.
		if(!auditProductID.equals("") && !printIt){
			SuggestedPOAudit audit = new SuggestedPOAudit(id, auditProductID);
			EclipseWindowController.createWindow(owner, audit);
		}
		else {
			// build the report data
			EDynArray rData = new EDynArray();
	
			// Attribute 27 of the report data is set to "VIEW" only on the print path.
			if (printIt)
				rData.set(27, "VIEW");
	
			// call the subroutine for the id
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.SPO.PRINT", 9);
	
			try {
				sub.setArg(0, id);
				sub.setArg(2, "1");
				sub.setArg(3, rData);
				sub.setArg(7, auditProductID);
				
				sub.call();
	
				String auditErrMsg = sub.getArg(8);
				
				// A non-empty error message is kept for getError and no report is shown or
				// printed.
				if (!auditErrMsg.equals(""))
					errMsg = auditErrMsg;
				else {
					String doc = sub.getArg(6);
					
					// remove the DOC# prefix from the returned document id
					if(doc.startsWith("DOC#"))
						doc = doc.substring(4);
					final String docID = doc;
	
					// Printing with a product id still opens the viewer; only printing without a
					// product id sends the document straight to the printer.
					if (!printIt || (printIt && !auditProductID.equals(""))) {
						ReportViewer re;
						
						// the last argument tells whether no audit product was given
						re = new ReportViewer(docID, true, auditProductID.equals(""));
						EclipseWindowController.createWindow(owner, re);
					} else {
						String location = Common.getField(60);
						ReportPrintJob printJob = new ReportPrintJob(docID);
						// Prints one copy to the location held in field 60.
						printJob.print(owner, "", location, 1, -1, "", "1");
					}
				}
			}
			catch (Exception ex) {
				LOGGER.error(this, ex);
			}
		}
	}
	
	/**
	 * Gets the error message, if any, returned by <code>JAVA.SPO.PRINT</code>.
	 */
	public String getError() {
		return errMsg;
	}
}
