package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.Tools;

/** Implements an {@link EPhantomProgressBar} for
 * initiating and deinitiating the price sheet entry
 * sequence and determining wether a running sequence
 * exists when the maintenance file needs to be hooked
 * to a running sequence.
 */
public class PriceSheetEntryProgressBar extends EPhantomProgressBar
{

	public PriceSheetEntryProgressBar(ContentPane parent)
	{
		super(parent);
	}
	
	public String getProgressBarRootText()
	{
		// The &1, &2 and &3 placeholders are filled in by the base progress bar.
		return "&3 &1 of &2";
	}
	
	protected String getProgressBarSelectionText()
	{
		return "Selecting Products...";
	}

	public boolean shouldBeStarted()
	{
		return true;
	}
	
	public EPhantomProgressBar.Status getHostStatus()
	{
		// A missing record counts as stopped; only the stored value "1" means running.
		EDynArray disk_status = Tools.readRecord("MISC.DATA", getBarID(), 1);
		if (disk_status == null)
			return EPhantomProgressBar.Status.STOPPED;
		else
		{
			if (disk_status.toString().equals("1"))
				return EPhantomProgressBar.Status.RUNNING;
			else
				return EPhantomProgressBar.Status.STOPPED;
		}
	}
	
	public void updateHostStatus(Status status)
	{
		String update_value = "";
		switch(status)
		{
			case RUNNING:
			{
				update_value = "1";
				break;
			}
			case STOPPED:
			{
				// STOPPED is written as "2", which getHostStatus also reads as stopped, as it does
				// "0" for any other status.
				update_value = "2";
				break;
			}
			default:
			{
				update_value = "0";
				break;
			}
		}
		Tools.writeRecord("MISC.DATA", getBarID(), update_value, 1);
	}
	
	public String getImportID()
	{
		return super.getBarID();
	}
}
