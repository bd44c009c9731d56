package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.files.Ledger;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Provides the field input panel in the Order Summary Panel that
 * contains two columns displaying user-defined descriptions and
 * fields.  The descriptions and data are retrieved by calling the host
 * subroutine SOLAR.GET.UD.OE.SUMMARY.
 */
public class OESummaryUserDefinedPane 
{
	public OESummaryUserDefinedPane(String init_mode)
	{
		this.init_mode = init_mode;
		dictData = new EDynArray();
		getUserDefinedContentDictionaries();
	}
	
	/**
	 * Gets descriptions for the user-defined content (displayed in 
	 * the field input panel) by calling SOLAR.GET.UD.OE.SUMMARY on the host
	 */
	private void getUserDefinedContentDictionaries()
	{
		EclipseSubroutine dictSubr = new EclipseSubroutine("SOLAR.GET.UD.OE.SUMMARY", 5);
		dictSubr.setArg(0, init_mode); // Init mode
		dictSubr.setArg(2, "DICT"); // Return mode ("DICT" or "DATA")
		try
		{
			dictSubr.call();
			String data = dictSubr.getArg(3);
			// An empty reply or the "$$$NONE$$$" marker both mean there is nothing to show; this
			// flag gates every other public method.
			if(data.isEmpty() || data.equals("$$$NONE$$$"))
				dataFound = false;
			else
			{
				dataFound = true;
				dictData = new EDynArray(data);
			}
		}
		catch(SessionException se)
		{
			String message = "Unable to call SOLAR.GET.UD.OE.SUMMARY on the host to get DICT information!";
			LOGGER.error(message, se);
			dataFound = false;
		}
	}
	
	/**
	 * Definitive determination on whether this object has backing
	 * data to display
	 * 
	 * @return true if the call to the host to get the descriptions
	 * returned a non-empty response other than "$$$NONE$$$"; false otherwise
	 */
	public boolean isUserDefinedContentFound()
	{
		return dataFound;
	}
	
	/**
	 * Creates the dual descriptor-value table to be displayed in the Field
	 * Input panel of the Order Summary panel.
	 * <p>
	 * Preconditions: user-defined content must have been found
	 * 
	 * @return JPanel
	 */
	public JPanel getUserDefinedContentTablePanel()
	{
		// The table only exists after this call, so clear and refresh calls rely on it having been
		// made first.
		if(!dataFound)
			throw new IllegalStateException("Panel unavailable when there is no backing data");
		contentPanel = new JPanel(new BorderLayout());
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("", false, 10);
		cols[1] = TableColumnFactory.createReadOnlyColumn("", false, 10);
		table = new EclipseTable(cols, false, false);
		table.getTableHeader().setVisible(false);
		table.installTableResizeManager(false);
		contentPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		
		return contentPanel;
	}
	
	/**
	 * Clears the underlying table of all data
	 */
	public void clearUserDefinedContent()
	{
		if(!dataFound)
			return;
		table.clearTable();
	}
	
	/**
	 * Refreshes the underlying order data but does so asynchronously via
	 * EclipseThreadWorker.  Calls refreshUserDefinedContentImpl()
	 * 
	 * @param ledger the current ledger
	 * @param gen the current Order Generation
	 */
	public void refreshUserDefinedContent(final Ledger ledger, final int gen)
	{
		if(!isUserDefinedContentFound())
			return;
		new EclipseThreadWorker()
		{
			@Override
			public Void run()
			{
				refreshUserDefinedContentImpl(ledger, gen);
				return null;
			}
		}.runLaterWithoutUI();
	}
	
	/**
	 * Updates the underlying order data by calling SOLAR.GET.UD.OE.SUMMARY
	 * on the host and then parsing the data into the display table.  For
	 * thread safety reasons, this method will internally allow only one thread
	 * to execute at a time; a call made while an update is running is
	 * remembered and repeated afterwards with the latest ledger and gen.
	 * 
	 * @param ledger the current ledger
	 * @param gen the current Order Generation
	 */
	public void refreshUserDefinedContentImpl(Ledger ledger, int gen)
	{
		// We should only allow one thread through here at a time but
		// we also don't want to hinder thread progress if we can avoid it
		synchronized(repeatStateLock)
		{
			// The latest ledger and gen are stored even when this call is deferred, so the
			// repeated refresh uses the newest values and earlier deferred requests collapse into
			// one.
			this.ledger = ledger;
			this.gen = gen;
			if (isUpdating)
			{
				repeatUpdate = true;
				return;
			}
			isUpdating = true;
		}

		try
		{
			EDynArray data = new EDynArray();
			EclipseSubroutine dataSubr = new EclipseSubroutine("SOLAR.GET.UD.OE.SUMMARY", 5);
			dataSubr.setArg(0, ledger.getID()); 
			dataSubr.setArg(1, gen);
			dataSubr.setArg(2, "DATA");
			// The dictionary text from construction is sent back so the host returns data for the
			// same fields.
			dataSubr.setArg(3, dictData); // Send DICT data in with the request
			dataSubr.call();
			data = new EDynArray(dataSubr.getArg(4));
			
			table.clearTable();
			table.setData(data);
		}
		catch(SessionException se)
		{
			String message = "Unable to call SOLAR.GET.UD.OE.SUMMARY on the host to get data!";
			LOGGER.error(message, se);
		}
		finally
		{
			synchronized(repeatStateLock)
			{
				isUpdating = false;
				if (repeatUpdate)
				{
					repeatUpdate = false;
					// The repeat runs on a new worker thread, after isUpdating has been cleared,
					// so it is not rejected as a concurrent update.
					refreshUserDefinedContent(this.ledger, this.gen);
				}
			}
		}
	}
	
	private boolean dataFound = false;
	private EclipseTable table;
	private JPanel contentPanel;
	private String init_mode;
	private EDynArray dictData;
	private Ledger ledger;
	private int gen;

	// Required for managing repeat and lock states
	private boolean repeatUpdate = false;
	private boolean isUpdating = false;
	private Object repeatStateLock = new Object();
	
	private static final Logger LOGGER = Logger.getLogger(OESummaryUserDefinedPane.class);
}
