package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.abc.ABCLogEntry;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**<pre>
 * <b>public class CreditCardEODSettlement extends AbstractReportPane implements InputChangeListener</b>
 * This class defines the user interface for the CC.PHR.EOD.SETTLEMENT phantom report.
 *
 * </pre>
 */
public class CreditCardEODSettlement extends AbstractReportPane implements InputChangeListener
{

	/**<pre>
	 * <b>public ContentPane getMessageReceiverContentPane()</b>
	 *	Always returns null.
	 *
	 * </pre>
	 */
	@Override
	public ContentPane getMessageReceiverContentPane()
		{
		return null;
		}

	/**<pre>
	 * Builds the interface grid.
	 *
	 * </pre>
	 */
	@Override
	protected void buildComponents()
	{
		processor = new InputField("CC.DVR.EOD.SETTLEMENT~IN.PROC", getProcessorValidation(), -1, false);
		processor.setPreferredWidth(30);
		processor.setAsInitialIDField(true);
		processor.addInputChangeListener(this);
		merchant = new InputField("CC.DVR.EOD.SETTLEMENT~IN.MERC", new Validation(), -1, true);
		merchant.addInputChangeListener(this);
		start_date = new DateInput("CC.DVR.EOD.SETTLEMENT~INSTD", true);
		end_date = new DateInput("CC.DVR.EOD.SETTLEMENT~INED", true);
		start_time = new InputField("CC.DVR.EOD.SETTLEMENT~ INSTM", new TimeValidation(), -1, true);
		end_time = new InputField("CC.DVR.EOD.SETTLEMENT~INETM", new TimeValidation(), -1, true);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.gridy = 0;
		p.add(new JLabel("Processor"), gc);
		gc.gridy++;
		p.add(new JLabel("Merchant #"), gc);
		gc.gridy++;
		p.add(new JLabel("Start Date"), gc);
		gc.gridy++;
		p.add(new JLabel("End Date"), gc);
		gc.gridy++;
		gc.gridx++;
		gc.weightx = 1;
		gc.gridy = 0;
		gc.gridwidth = 3;
		p.add(processor, gc);
		gc.gridy++;
		p.add(merchant, gc);
		gc.gridy++;
		gc.gridwidth = 1;
		gc.weightx = .33;
		p.add(start_date, gc);
		gc.gridx++;
		gc.weightx = 0;
		p.add(new JLabel("Start Time"), gc);
		gc.gridx++;
		gc.weightx = .333;
		p.add(start_time, gc);
		gc.gridx = 1;
		gc.gridy++;
		p.add(end_date, gc);
		gc.gridx++;
		gc.weightx = 0;
		p.add(new JLabel("End Time"), gc);
		gc.gridx++;
		gc.weightx = .333;
		p.add(end_time, gc);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
	}

	/**<pre>
	 * hasPrintAbility
	 *
	 * </pre>
	 */
	@Override
	public boolean hasPrintAbility()
	{ return false; }

	/**<pre>
	 * Get a parameter list as an EDynArray.
	 * 
	 * </pre>
	 */
	@Override
	public EDynArray getParameterList()
	{
		EDynArray merc = new EDynArray(merchant.getID());
		// For "ALL" the full merchant list from the last lookup is sent, with its first entry
		// removed.
		if (merchant.getID().equals("ALL")) {
			merc.setValue(merc_list);
			merc.delete(1, 1);
		}
		String sd = start_date.getID();
		String ed = end_date.getID();
		String stm = start_time.getID();
		String etm = end_time.getID();
		// Empty dates default to today and empty times to the whole day, 0 to 86340 seconds, which
		// is 23:59.
		if (sd.equals(""))
			sd = ToolsDateTime.convertDateJavaToEclipse(new Date());
		if (ed.equals(""))
			ed = ToolsDateTime.convertDateJavaToEclipse(new Date());
		if (stm.equals(""))
			stm = "0";
		if (etm.equals(""))
			etm = "86340";
		EDynArray e = new EDynArray();
		e.set(1, merc);
		e.set(2, sd);
		e.set(3, ed);
		e.set(4, stm);
		e.set(5, etm);
		return e;
	}	


	/**<pre>
	 * Gets the phantom program name.
	 * 
	 * </pre>
	 */
	@Override
	protected String getPhantomRoutine()
	{ return "CC.PHR.EOD.SETTLEMENT";  } 

	/**<pre>
	 * Return the report title as a string.
	 * 
	 * </pre>
	 */
	@Override
	protected String getReportTitle() 
	{ return "Credit Card EOD Settlement"; }

	/**<pre>
	 * On open of frame, sets controls.
	 * 
	 * </pre>
	 */
	@Override
	public void reportFrameOpened(EclipseFrameEvent e)
	{
		// Order matters: the processor value picks the merchant list, and the merchant picks the
		// date and time defaults.
		initProcessorValidation();
		initMerchantValidation(processor.getID());
		setDateTime(merchant.getID());
	}


	/**<pre>
	 * Default the processor to show "ALL" if multiple options.
	 * 
	 * </pre>
	 */
	private void initProcessorValidation()
	{
		// With more than one processor the field defaults to "ALL", otherwise to the one listed.
		if (processors.dcount(1) > 1)
			processor.setValue("ALL");
		else
			processor.setValue(processors.toString(1,1));
	}

	/**<pre>
	 * Get the list of processors.
	 * 
	 * </pre>
	 */
	private Validation getProcessorValidation()
	{
		try
			{
			EclipseSubroutine sub = new EclipseSubroutine("CREDIT.CARD.PROC.LIST",1);
			sub.call();
			// If the call fails, processors is set to an empty list, which goes into the
			// DataValidation and is later read by initProcessorValidation.
			processors = new EDynArray(sub.getArg(0));
			}
		catch (Exception e)
			{
			LOGGER.error("Failed to complete call to subroutine CREDIT.CARD.PROC.LIST.", e);
			processors = new EDynArray();
			}
		return new DataValidation(processors);
	}


	/**<pre>
	 * Sets the list of merchants.
	 * 
	 * </pre>
	 */
	private void initMerchantValidation(String proc)
	{
		try
			{
			EclipseSubroutine sub = new EclipseSubroutine("CREDIT.CARD.MERCHANT.LIST",3);
			sub.setArg(0, proc);
			sub.call();
			EDynArray mercs = new EDynArray(sub.getArg(1));
			merchant.setValidation(new DataValidation(mercs));
			// More than one merchant defaults to "ALL"; on failure the field, its validation and
			// merc_list keep their earlier values.
			if (mercs.dcount(1) > 1)
				merchant.setValue("ALL");
			else
				merchant.setValue(mercs.toString(1,1));
			merc_list.setValue(mercs);
			}
		catch (Exception ex)
			{
			LOGGER.error("Failed to complete call to subroutine CREDIT.CARD.MERCHANT.LIST.", ex);
			}
	}

	/**<pre>
	 * Sets the start/end date/time fields, starting from the merchant's
	 * last settlement if one is recorded, otherwise from midnight today.
	 * 
	 * </pre>
	 */
	private void setDateTime(String merc)
	{
		// Defaults run from midnight today to the host's current time.
		String sd = ToolsDateTime.convertDateJavaToEclipse(new Date());
		String ed = sd;
		String stm = "0";
		String etm = ToolsDateTime.getHostTime();
		EDynArray succ = Tools.readControlRecord("CC.LAST.SETTLEMENT");
		if (succ == null) succ = new EDynArray();
		// A negative result means the merchant has no entry in the control record, so the defaults
		// stay.
		int ccPos = Tools.locate(merc, succ, 1, 0);
		int dateCount;
		boolean hasDate;
		
		if (ccPos < 0) {
			dateCount = 0;
			hasDate = false;
		}
		else {
			// The last value in the merchant's list is the most recent settlement used as the
			// start point.
			dateCount = succ.dcount(2,ccPos);
			hasDate = succ.toBoolean(2,ccPos,dateCount);
		}
		
		if (hasDate)
			{
			sd = succ.toString(2,ccPos,dateCount);
			stm = succ.toString(3,ccPos,dateCount);
			// A start time that is a whole multiple of 86400 seconds marks a day end, so the start
			// moves to midnight of the next day; for example date 20000 with time 86400 becomes
			// date 20001 with time 0.
			if (Tools.uniInt(stm) % 86400 == 0)
				{
				stm = "0";
				sd = Integer.toString(Tools.uniInt(sd) + 1);
				}
			}
		start_date.setID(sd);
		end_date.setID(ed);
		start_time.setValue(stm, ToolsDateTime.convertEclipseTime(stm, true));
		end_time.setValue(etm, ToolsDateTime.convertEclipseTime(etm, true));
	}
	
	/**<pre>
	 * Performs action based on event.
	 * 
	 * </pre>
	 */
	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
		// A processor change reloads merchants, which updates the merchant value and so, through
		// this listener, the dates as well.
		if (e.getSource().equals(processor)) {
			initMerchantValidation(e.getNewID()); }
		else if (e.getSource().equals(merchant))
			setDateTime(e.getNewID());
	}

	/**<pre>
	 * Checks that a processor and merchant have been entered
	 * before the report runs.
	 * 
	 * </pre>
	 */
	@Override
	public boolean runReportAllowed()
	{
		// Empty processor or merchant blocks the run and moves focus to the missing field.
		if (processor.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("Enter processor", this, "Please enter a processor");
			processor.requestFocus();
			return false;
		}
		if (merchant.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("Enter Merchant #", this, "Please enter a merchant #");
			merchant.requestFocus();
			return false;
		}
		return true;
	}

	private EDynArray merc_list = new EDynArray();
	private InputField processor;
	private InputField merchant;
	private InputField start_time;
	private InputField end_time;
	private DateInput start_date;
	private DateInput end_date;
	private EDynArray processors;
    private static final Logger LOGGER = Logger.getLogger(ABCLogEntry.class);
}
