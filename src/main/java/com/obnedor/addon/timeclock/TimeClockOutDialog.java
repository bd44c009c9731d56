/*
 * Shows a yes/no prompt to clock out and keeps a live clock in the window title. initContent
 * builds the label and buttons. frameOpened picks which button gets focus from a control record,
 * measures the offset between host time and the local clock, and starts a one-second timer.
 * actionPerformed serves both the buttons and the timer, and frameClosed stops the timer. Yes runs
 * the clock-out subroutine and closes the window whatever the outcome; No just closes it.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DatetimeInputManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Clock out prompt for the time clock
 */

@SuppressWarnings("serial")
public class TimeClockOutDialog extends ContentPane implements ActionListener  
{
	private static final Logger LOGGER = Logger.getLogger(TimeClockOutDialog.class);
    private EButton yesButton;
    private EButton noButton;

	/**
	 * Created and started in frameOpened and stopped in frameClosed; each tick reaches
	 * actionPerformed with the command UpdateTime.
	 */
	private Timer timer;

	/**
	 * Host time minus local seconds since midnight, in seconds, which updateTitle adds to the
	 * local clock. Example: local 10:00:00 is 36000, so a host value of 36030 gives 30 and the
	 * title runs 30 seconds ahead of the PC.
	 */
	private int timeDiff;
    private	SimpleDateFormat formatter;

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
   		setBorder(BorderFactory.createEmptyBorder(6,5,0,5));
		JLabel label = new JLabel("Do you want to clock out?");
		label.setHorizontalTextPosition(JLabel.CENTER);
		label.setHorizontalAlignment(JLabel.CENTER);
		yesButton = new EButton("yesButton","Yes");
		noButton = new EButton("noButton","No");
		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		
		JPanel jp = new JPanel();
		jp.add (yesButton);
		jp.add (noButton);
		this.add(label, BorderLayout.CENTER);
		this.add(jp,BorderLayout.SOUTH);
		// Placeholder title until frameOpened calls updateTitle.
		setTitle("Time:                ");
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt)
    {
		// Any value other than exactly No, including a different letter case, puts focus on Yes.
		String  defaultPrompt = Tools.readControlRecord("DEFAULT.TIME.CLOCK").toString();

		if(defaultPrompt.equals("No"))
		{
			noButton.requestFocus();
		}
		else
		{
			yesButton.requestFocus();
		}

		//Create the clockupdate timer
		
		int serverTime = Integer.parseInt(ToolsDateTime.getHostTime(true));
		TimeZone tz = DatetimeInputManager.getUsersDefaultTimeZone().toTimeZone();
		Calendar c = Calendar.getInstance(tz);
		// Local time of day in seconds in the user's default zone, the same unit in which timeDiff
		// is later added.
		int pcTime = c.get(Calendar.HOUR_OF_DAY)*3600+ c.get(Calendar.MINUTE)*60+c.get(Calendar.SECOND);

		timeDiff = serverTime - pcTime;		
		// A 12-hour time with an AM/PM marker and a zone name, shown in the user's zone.
		formatter = new SimpleDateFormat("hh:mm:ssa z");
		formatter.setTimeZone(tz);
		
		timer = new Timer(1000,this);
		timer.setActionCommand("UpdateTime");
		timer.start();
		updateTitle();		
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		// Button clicks and timer ticks share this listener, so the timer's UpdateTime command
		// must stay distinct from the button commands; any other command is ignored.
		if(cmd.equals("Yes"))
		{
			try
			{
				EclipseSubroutine sbr = new EclipseSubroutine ("TC.CLOCK.OUT.CREATE",2);
				sbr.setArg(1,EclipseSession.getUserID());
				sbr.call();
				String errorMsg = sbr.getArg(0);
				// An empty first argument means the subroutine succeeded; any text in it is shown
				// to the user as the error.
				if(!errorMsg.equals(""))
				{
					EclipseOptionPane.showConfirmDialog
					("ClockOutError",null,errorMsg,"Time Clock",EclipseOptionPane.OK_OPTION,EclipseOptionPane.ERROR_MESSAGE);
                }
			}
            catch (Exception e)
            {
                LOGGER.error("Failed to complete call to subroutine TC.CLOCK.OUT.CREATE", e);
                EclipseOptionPane.showConfirmDialog
                ("ClockOutError",null,"Unable to clock out. Please try again.","Time Clock",EclipseOptionPane.OK_OPTION,EclipseOptionPane.ERROR_MESSAGE);
            }

			// Reached after a success, a returned error or an exception alike, so the window
			// closes after Yes in every case.
			this.closeWindow();				
			
		}
		else if (cmd.equals("No"))
		{
			this.closeWindow();			
		}
		else if(cmd.equals("UpdateTime"))
		{
			updateTitle();						
		}
	}

	@Override
	public void frameClosed(EclipseFrameEvent evt)
    {
		timer.stop();
	}

	private void updateTitle()
	{
		Calendar now =Calendar.getInstance(formatter.getTimeZone());
		// Calendar.add rolls the day over, so an offset that crosses midnight still yields a valid
		// time.
		now.add(Calendar.SECOND, timeDiff);
		setTitle("Time: " + this.formatter.format(now.getTime()));				
	}
}
