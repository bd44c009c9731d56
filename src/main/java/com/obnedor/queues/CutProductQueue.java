package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.intuit.dms.framework.logging.Logger;

/**
 * Cut product queue. Other screens build it to learn the cut statuses the queue works with,
 * as the host reports them.
 */
public class CutProductQueue extends ContentPane
{
	private static final long serialVersionUID = 1L;

	public CutProductQueue()
	{
		super("Cut Product Queue");
	}

	/**
	 * The valid cut statuses from CUT.QUEUE.GET.STATUSES: attribute 1 holds the display text and
	 * attribute 2 the status IDs, by position. Empty when the call fails.
	 */
	public String getValidStatuses()
	{
		EDynArray statuses = new EDynArray();
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("CUT.QUEUE.GET.STATUSES", 2);
			subr.call();
			String err = subr.getArg(1);
			if (err.equals(""))
			{
				statuses = new EDynArray(subr.getArg(0));
			}
			else
			{
				LOGGER.error("CUT.QUEUE.GET.STATUSES: " + err);
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine CUT.QUEUE.GET.STATUSES.", ex);
		}
		return statuses.toString();
	}

	private static final Logger LOGGER = Logger.getLogger(CutProductQueue.class);
}
