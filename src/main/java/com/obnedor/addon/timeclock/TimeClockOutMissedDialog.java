/*
 * Asks for a missed clock-out time. The clock-in date and time passed to the constructor are shown
 * as labels, and date and time inputs take the clock-out value. On OK, validData requires a value
 * and a reason-for-change answer and stores the reason in addlLogInfo; saveMissedRecord then sends
 * the user, the datetime and the reason to the server subroutine. getReturnValue reports "0" only
 * after a successful save, and "1" for Cancel, a closed window or any failure. initContent must
 * run before frameOpened, which fills the widgets it creates.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * When you come back to the app, this defines what to do when they forgot
 * to clock out at some time.
 */
@SuppressWarnings("serial")
public class TimeClockOutMissedDialog extends ContentPane implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(TimeClockOutMissedDialog.class);
	/**
	 * Starts true and is cleared only after a successful save; getReturnValue reads it.
	 */
	private boolean skipClockIn;
	private String datetime;
	/**
	 * Reason text from validData, sent as argument 4 of the save; set to empty when the answer is
	 * declined.
	 */
	private String addlLogInfo;
	
	/**
	 * Holds the clock-out value entered through dateInput and timeInput; its getValue is what
	 * validData checks and what saveMissedRecord sends.
	 */
	private DatetimeInputManager datetimeManager;

	private JLabel dateLabel,timeLabel,timeZoneLabel;

	private Component dateInput,timeInput;


	/**
	 * Constructor
	 * @param datetime Clock in date and time
	 */
	public TimeClockOutMissedDialog(String datetime)
	{
		this.datetime = datetime;
		skipClockIn = true;
	}

	/**
	 * Initialize the dialog content
	 */
	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());

		//The Top Panel.
		JPanel toppanel = new InputPanel();
		toppanel.setBorder(BorderFactory.createTitledBorder("Clocked in at"));

		dateLabel = new JLabel("");
		timeLabel = new JLabel("");
		timeZoneLabel = new JLabel("");
		
		dateLabel.setForeground(UIManager.getColor ("EclipseLabelValueColor"));
		timeLabel.setForeground(UIManager.getColor ("EclipseLabelValueColor"));
		timeZoneLabel.setForeground(UIManager.getColor ("EclipseLabelValueColor"));

		toppanel.add("Date",dateLabel);
		toppanel.add("Time",timeLabel);

		//The Center Panel.
		JPanel centerpanel = new InputPanel();
		centerpanel.setBorder(BorderFactory.createTitledBorder("Clocked out at"));

		datetimeManager = new DatetimeInputManager();
		datetimeManager.addInputChangeListener(this);
		dateInput = datetimeManager.getDateInput("DateInput",15);
		timeInput = datetimeManager.getTimeInput("TimeInput",15);
		
		centerpanel.add("Date",dateInput);
		centerpanel.add("Time",timeInput);

		//The Bottom Panel.
		JPanel bottompanel = new JPanel();
		EButton ok,cancel;

		ok = new EButton("", "OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);

		cancel = new EButton("","Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);

		bottompanel.add(ok);
		bottompanel.add(cancel);

		add(toppanel,BorderLayout.NORTH);
		add(centerpanel,BorderLayout.CENTER);
		add(bottompanel,BorderLayout.SOUTH);

		setTitle("Delayed Clock Out");
	}

	/**
	* When this frame is opened this method will be called
	* @param evt   The Event
	*/
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		//Page-level field- this.datetime.
		datetimeManager.setValue(datetime);
		// The inputs start from the clock-in value; clearDisplayTime is then called, and focus
		// goes to the time input for the clock-out time.
		datetimeManager.clearDisplayTime();
		timeInput.requestFocus();

		// Entries 1, 2 and 3 of the converted array are read as date, time and zone, and the zone
		// is appended to the time label.
		EDynArray displayInfo = ToolsDateTime.convertEclipseDatetime(datetime);

		String date = displayInfo.toString(1);
		String time = displayInfo.toString(2);
		String timeZone = displayInfo.toString(3);

    
		dateLabel.setText(date);
		timeLabel.setText(time + " " + timeZone); 

	}

	/**
	* actionPerformed
	* @param ev 
	*/
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		// Commands other than OK and Cancel fall through and are ignored.
		String cmd = ev.getActionCommand();
		if(cmd.equals("OK"))
		{
			if(validData())
			{
				if(saveMissedRecord())
				{
					// Reached only when saveMissedRecord reports the record was saved.
					skipClockIn=false;
					closeWindow();
				}
			}
		}
		else if(cmd.equals("Cancel"))
		{
			closeWindow();
		}
	}

	public boolean validData()
	{
		// An empty value stops here, before the reason dialog is shown.
		if(datetimeManager.getValue().equals(""))
		{
			EclipseOptionPane.showErrorMessage("actionPerformed",this,"You must enter a date and time.", "Insufficient Data");
			return false;
		}
		
		StringBuffer change_buffer = new StringBuffer();
		// The dialog writes the entered reason into change_buffer, which is read only on
		// YES_OPTION.
		int ans = EclipseOptionPane.showReasonForChangeDialog
		("saveMissedClockOut",this,true,change_buffer);


		// Keep the entered reason for the log; declined answers stop the save
		switch(ans)
		{
		case EclipseOptionPane.CLOSED_OPTION:
		case EclipseOptionPane.CANCEL_OPTION:
			addlLogInfo = "";
			return(false);
		case EclipseOptionPane.NO_OPTION:
			addlLogInfo = "";
			return false;
		case EclipseOptionPane.YES_OPTION:
			addlLogInfo = change_buffer.toString();
			break;
		// Any other answer falls through to true, leaving addlLogInfo as an earlier attempt set
		// it, or null on the first attempt.
		default:
		}
		return true;
	}

	@Override
	public String getReturnValue()
	{
		// "1" unless saveMissedRecord succeeded after OK.
		return skipClockIn ? "1" : "0"; 
	}

	protected boolean saveMissedRecord()
	{
		String EclipseDatetime = this.datetimeManager.getValue();
		try
		{
			// Five argument slots: 0 returns the error text, 1 holds the user ID, 2 the entered
			// datetime and 4 the reason; slot 3 is not set here.
			EclipseSubroutine sbr = new EclipseSubroutine ("TC.CLOCK.OUT.MISSED",5);
			sbr.setArg(1,EclipseSession.getUserID());
			sbr.setArg(2,EclipseDatetime);
			sbr.setArg(4,addlLogInfo);
			sbr.call();
			String errorMsg = sbr.getArg(0);
			// Empty text means the record was saved; otherwise the message is shown and false
			// keeps the dialog open.
			if(!errorMsg.equals(""))
			{
				EclipseOptionPane.showErrorMessage("saveMissedRecord",this,errorMsg);
				return false;
			}
		}
		catch (SessionException ue)
		{
			// The failure is logged and shown, and the method returns false, so the dialog stays
			// open.
			LOGGER.error("Failed to complete call to subroutine TC.CLOCK.OUT.MISSED.", ue);
			EclipseOptionPane.showErrorMessage("saveMissedRecord",this,"The clock out could not be saved.");
			return false;
		}
		return true;
	}

}
