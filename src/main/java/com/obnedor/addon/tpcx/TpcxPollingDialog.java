/*
 * Polls the server in the background for the price and availability reply to one sync id and
 * passes each result to the inquiry screen. Opening the frame resets the state and submits a task
 * whose loop first asks for the vendor list, then repeatedly asks for vendor details until one has
 * arrived for each vendor. The loop sleeps five seconds after any poll that returns nothing, and
 * stops on completion, an error, a two-minute timeout, Cancel or window close. The polling flag is
 * shared by the task and the window. finished clears it, sets the return value (empty on success
 * or cancel, otherwise a message) and closes the window.
 */
package com.obnedor.addon.tpcx;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class TpcxPollingDialog extends ContentPane
{
	private final static Logger LOGGER = Logger.getLogger(TpcxPollingDialog.class);

	/**
	 * Checked once per loop pass, after any sleep, so the real stop can come later by up to one
	 * sleep plus one server call.
	 */
	private static final int MAX_POLL_TIME = 120000;	// 2 minutes
	
	private static final int SLEEP_TIME = 5000;	// 5 seconds
	
	private TpcxProductInquiry inquiryScreen;
	private String syncId;
	private JLabel statusLabel;
  private JProgressBar progressBar;
  /**
   * Loop condition of GetDataTask, cleared by finished and windowCloseAllowed.
   */
  private boolean polling;
  
  /**
   * Stays null until the vendor list arrives, and that null test picks which phase the loop runs.
   */
  private EDynArray vendorList;
  private int vendorCount;
  /**
   * Counts detail rows received; reaching vendorCount ends polling successfully.
   */
  private int detailCount;

	public TpcxPollingDialog(TpcxProductInquiry inquiryScreen, String syncId)
	{
		this.inquiryScreen = inquiryScreen;
		this.syncId = syncId;
	}

	public void initContent()
	{
		setTitle("Checking Price and Availability");
		
		statusLabel = new JLabel("Waiting for vendor list ...");
		statusLabel.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		
    Dimension size = statusLabel.getPreferredSize();
    
    size.width = 300;
    
    statusLabel.setPreferredSize(size);
		
  	progressBar = new JProgressBar();
  	progressBar.setIndeterminate(true);
		
  	EButton b = new EButton("CancelButton", "Cancel");
  	b.addActionListener(this);
  	
  	JPanel p = new JPanel();
  	p.add(b);
  	
		setLayout(new BorderLayout());
		add(statusLabel, BorderLayout.NORTH);
		add(progressBar, BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Resetting here makes every opening start over in the vendor-list phase.
		polling = true;
		vendorList = null;
		vendorCount = 0;
		detailCount = 0;
		
		getTaskManager().submitAsynchronousTask(new GetDataTask());
	}
	
  @Override
  public void actionPerformed(ActionEvent evt)
  {
  	String cmd = evt.getActionCommand();
  	
  	// Cancel returns an empty value, the same as a successful finish.
  	if (cmd.equals("Cancel"))
  		finished("");
  }
	
  @Override
  public boolean windowCloseAllowed()
  {
  	// The loop stops at its next check of the flag; a subroutine call already running still
  	// completes.
  	polling = false;
  	
  	return true;
  }
	
	private void finished(String errorMessage)
	{
		polling = false;
		
		setReturnValue(errorMessage);
		
		closeWindow();
	}
	
	private boolean checkForVendorList() 
		throws Exception 
	{
		boolean foundData = false;

		// Arguments: 0 sync id in, 1 found flag, 2 vendor ids, 3 vendor names, 4 error message.
		EclipseSubroutine subr = new EclipseSubroutine("TPCX.PA.CHK.VEN.LIST", 5);
		subr.setArg(0, syncId);
		subr.call();
		
		String errMsg = subr.getArg(4);
		
		if (errMsg.equals(""))
		{
		  foundData = Tools.uniBoolean(subr.getArg(1));
		  
		  if (foundData)
		  {
		  	vendorList = new EDynArray(subr.getArg(2));
		  	
		  	vendorCount = vendorList.dcount();
		  	
		  	EDynArray vendorNames = new EDynArray(subr.getArg(3));
		  	
		  	// A reply with an empty list ends the dialog with a message instead of polling for
		  	// details.
		  	if (vendorCount == 0)
		  	{
		  		finished("No trading partners found for this item");
		  	}
		  	else
		  	{
		  		inquiryScreen.setVendorList(vendorList, vendorNames);
		  		
		  		statusLabel.setText("Waiting for vendor details ...");
		  		
		  		// Switches the bar from indeterminate to a range of 0 to vendorCount; only its "n
		  		// of m" text is updated.
		  		progressBar.setIndeterminate(false);
		  		progressBar.setMinimum(0);
		  		progressBar.setMaximum(vendorCount);
		  		progressBar.setStringPainted(true);
		  		
		  		updateProgressText();
		  	}
		  }
		}
		else
		{
			finished(errMsg);
		}
		
		return foundData;
	}
	
	private boolean checkForVendorDetails() 
		throws Exception 
	{
		boolean foundData = false;

		// Arguments: 0 sync id, 1 vendor list, 2 reply rows, 3 error text.
		EclipseSubroutine subr = new EclipseSubroutine("TPCX.PA.CHK.FOR.REPLY", 4);
		subr.setArg(0, syncId);
		subr.setArg(1, vendorList);
    subr.call();

    String errors = subr.getArg(3);
    
    if (errors.equals(""))
    {
    	EDynArray results = new EDynArray(subr.getArg(2));
    	
    	int ct = results.dcount();
    	
    	// Any reply row counts as data, so the loop polls again at once without sleeping.
    	foundData = (ct > 0);
    	
    	for(int i = 1; i <= ct; i++)
    	{
    		String recId = results.toString(i, 1);
    		String venId = results.toString(i, 2);
    		String isRat = results.toString(i, 3);
    		String avail = results.toString(i, 4);
    		String price = results.toString(i, 5);
    		String venDesc = results.toString(i, 6);
    		
    		inquiryScreen.setVendorDetail(recId, venId, isRat, avail, price, venDesc);
    		
    		detailCount++;
    		
    		updateProgressText();
    	}
    	
    	// For example, with three vendors, replies of two rows and then one row bring detailCount
    	// to 3 and finish with an empty result.
    	if (detailCount >= vendorCount)
    		finished("");
    }
    else
    {
    	finished(errors);
    }

		return foundData;
	}
	
	private void updateProgressText()
	{
		progressBar.setString(String.format("%d of %d", detailCount, vendorCount));
	}
	
	private class GetDataTask implements Runnable
	{
		private long startTime;
		
		public void run() 
		{
			try
			{
				startTime = System.currentTimeMillis();
				
				while(polling)
				{
					boolean foundData = false;
					
					if (vendorList == null)
						foundData = checkForVendorList();
					else
						foundData = checkForVendorDetails();
						
					// polling is tested again because the check above may already have called
					// finished.
					if (polling && !foundData)
						Thread.sleep(SLEEP_TIME);
					
					if (polling && ((System.currentTimeMillis() - startTime) > MAX_POLL_TIME))
					{
						finished("Timed out waiting a reply from TPCx server");
					}
				}
			}
			catch(Exception e)
			{
		  	LOGGER.error("Error loading TPCx Data", e);

				// Any exception ends the dialog with a general message; the details go only to the
				// log.
				finished("Error loading TPCx Data");
			}
		}
	}
}
