package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.Tools;

/**
 * Progress bar for the salesperson dashboard update. Its running state
 * is kept on the host in MISC.DATA under the bar ID.
 */
public class SalesDashProgressBar extends EPhantomProgressBar
{
	/**
	 * A strange lil' ProgressBar.
	 * 
	 *	@param	parent	The ContentPane that is the parent of this ProgressBar.
	 */
	public SalesDashProgressBar(ContentPane parent)
	{
		super(parent);
	}
	
	protected String getProgressBarSelectionText()
	{
		return "Selecting Customers...";
	}
	
	public String getProgressBarRootText()
	{
		return "Checking &1 of &2 Customers";
	}
	
	public boolean shouldBeStarted()
	{
		return true;
	}
	
	public Status getHostStatus()
	{
		// Only field 1 of the MISC.DATA record for this bar ID is read; a missing record counts as
		// stopped.
		EDynArray disk_status = Tools.readRecord("MISC.DATA", getBarID(), 1);
		
		if (disk_status == null)
			return Status.STOPPED;
		
		// Only the exact value "1" means running, so "2", "0" or anything else reads as stopped.
		if (disk_status.toString().equals("1"))
			return Status.RUNNING;
		
		return Status.STOPPED;
	}
	
	public void updateHostStatus(Status status)
	{
		// Written back as "1" for running, "2" for stopped and "0" for any other status;
		// getHostStatus treats everything but "1" as stopped.
		String update_value = "";
		
		switch(status)
		{
		case RUNNING:
			update_value = "1";
			break;
		case STOPPED:
			update_value = "2";
			break;
		default:
			update_value = "0";
			break;
		}
		
		Tools.writeRecord("MISC.DATA", getBarID(), update_value, 1);
	}
	
	public void setHoldID(String hold_id)
	{
		// The hold ID becomes the bar ID, which is the MISC.DATA key that the host status is read
		// from and written to.
		super.setBarID(hold_id);
	}
}
