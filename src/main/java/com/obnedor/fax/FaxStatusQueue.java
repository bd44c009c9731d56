package com.obnedor.fax;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.table.EclipseTable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract super class for incoming or outgoing fax 
 * queues.
 */
public abstract class FaxStatusQueue 
	extends ContentPane
{	
	public FaxStatusQueue(String frameTitle)
	{
		super (frameTitle);	
	}
	
	//---------------Abstract Methods-----------------//
	/**
	 * Sets the data in the table.
	 */
	protected abstract void setFaxData();	
	
	//---------------Overridden Methods-----------------//
	/**
	 * Indicate menus are managed externally for this pane.
	 * 
	 * @return		true	menus are managed externally
	 */
	public boolean hasExternalMenus ()
	{
		return true;
	}	
	
	/**
	 * Stop the timer when the frame closes.
	 */
	public void frameClosed(EclipseFrameEvent evt)
	{
		// The refresh timer runs on its own thread, so it must be cancelled when the frame closes.
		// Otherwise it keeps calling setFaxData.
		stopTimer();
	}

	/**
	 * Opens the fax memo of the selected table row
	 * in view-only mode.
	 */
	protected void viewFaxMemo()
	{
		// Get the selected row
		int row = faxTable.getSelectedRow();
		ReportPrintOptions opts = null;
		FaxOptions faxData = null;
	
		if (row >= 0)
		{			
			// Retrieve the fax id from the row's additional data
			EDynArray faxQueueData = Tools.readRecord ("FAX.QUEUE", 
				faxTable.getAdditionalData (FAX_ID, row).toString());
			
			// A missing record means the row points to a fax that is no longer in the queue. The
			// table is reloaded rather than opening an empty memo.
			if (faxQueueData == null)
			{
				EclipseOptionPane.showErrorMessage
					("OutFaxStatusQueue view fax", 
					 this, "Table data is outdated and is being refreshed.");
				setFaxData();
				return;
			}
	
			// The FaxOptions are built from a lowered copy of the record. Attribute 2 of the raw
			// record is passed to the memo setup separately.
			faxData = new FaxOptions (Tools.lower(faxQueueData));
			
			opts = new ReportPrintOptions();
			opts.setFaxOptions (faxData);
			
			/* Set up FaxMemoSetup. */
			FaxMemoSetup faxMemoSetup = 
				new FaxMemoSetup (opts, faxQueueData.get(2,1).toString());
			faxMemoSetup.setViewOnly(true);
			
			EclipseWindowController.createWindow (this, faxMemoSetup);
		}
		else
		{
			EclipseOptionPane.showErrorMessage
				("OutFaxStatusQueue view fax",
				 this, "You must select the row that you want to view the fax memo for.");
		}
	}
	
	/**
	 * Start the timer.
	 */
	protected void startTimer()
	{
		// This guard keeps repeated calls from starting a second timer.
		if (!timerOn)	
		{
			timerOn = true;
			timer = new Timer();
			// The first refresh runs after 100 ms, then every TIMER_DELAY. The task runs on the
			// Timer thread, not the UI thread.
			timer.schedule(
				new TimerTask()
				{					
					public void run()
					{
						setFaxData();
					}
				}, 
				100,
				TIMER_DELAY);
		}
	}	
	
	/**
	 * Stop the timer.
	 */
	protected void stopTimer()
	{
		if (timer !=  null)	
		{
			// Clearing timerOn here lets startTimer create a new timer later.
			timerOn = false;
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * These are keys for each row's additional data; viewFaxMemo reads FAX_ID.
	 */
	protected static final int SCHEDULED_DATE = 0;
	protected static final int SCHEDULED_TIME = 1;	
	protected static final int FAX_ID = 2;	
	protected static final int OID_LIST = 3;		
	
	private static final long serialVersionUID = 7529254445012467644L;
	/**
	 * 2 * 60 * 1000 = 120000 ms between refreshes.
	 */
	private static final int TIMER_DELAY = 2 * 60 * 1000; // Sets to 2 minutes
	private boolean timerOn = false;
	
	private Timer timer;
	protected EclipseTable faxTable;	
}
