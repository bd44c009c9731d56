package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.LedgerGen;

public abstract class OEHeader extends OETabPanel
	{


	protected ContentPane order_entry;

	public OEHeader(ContentPane parent)
		{
		super(parent);
		order_entry = parent;
		}


	/**
	 * Make sure your overriding method always calls this method
	 */
	public void orderUpdated()
		{}

	/**
	 * Make sure your overriding method always calls this method
	 */
	public void orderLoaded(LedgerGen ledger_gen)
		{}

	protected void doCheckBoxTask(String cmd)
		{
		// Records that the user picked a copy mode explicitly, as opposed to the control record
		// default.
		selectedCopyMode = true;
		setNewCopyMode(cmd);
		}

	protected void setNewCopyMode(String cmd)
		{
		// Values are "On" as 1, "Off" or empty as 0, and "Prompt" as 2; any other text leaves
		// copy_mode as it was.
		if (cmd.equals("On"))
			{
			copy_mode = 1;
			}
		else if (cmd.equals("Off") || cmd.isEmpty())
			{
			copy_mode = 0;
			}
		else if (cmd.equals("Prompt"))
			{
			copy_mode = 2;
			}
		}


	public Integer getCopyMode()
		{
		// 9 means not yet read from the control record
		if (copy_mode == 9)
			{
			EDynArray rec = Tools.readControlRecord("OE.COPY.CHNGS");
			if (rec == null)
				{
				rec = new EDynArray("Off");
				}
				setNewCopyMode(rec.toString());
			}
		return copy_mode;
		}

	public String getCopyFlag()
		{
		Integer mode = getCopyMode();
		String copyFlag = "";
		switch (mode)
			{
			case 1:
				copyFlag = "On";
				break;
			case 2:
				copyFlag = "Prompt";
				break;
			// The default also covers 9 and any unknown mode, which both read as "Off".
			default:
				copyFlag = "Off";
				break;
			}
		return copyFlag;
		}

	/**
	 * Make sure your overriding method always calls this method
	 */
	public void orderLoaded()
		{}


	protected int copy_mode = 9;
	protected boolean selectedCopyMode = false;

	}
