/*
 * Dialog pane that collects a date, time and time zone for a scheduled send, plus two checkbox
 * flags for the message. When the frame opens, display() fills the fields from the
 * JAVA.MSG.SCHED.OPTS subroutine. A later change of time zone converts the shown date and time
 * through CONVERT.TZ.PICK. OK closes the dialog only once date and time are non-empty, and sets
 * the return value to OK; the caller then reads the choices through the getter methods.
 */
package com.obnedor.messaging;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MessageScheduleOptions
	extends ContentPane
	implements InputChangeListener


{
	/**
	 * The date and time fields hold backend IDs, and the getters return those IDs rather than the
	 * text shown to the user.
	 */
	private DateInput date_field;
	private InputField time_field;
	private InputField tz_field;
	private EclipseCheckBox transfer_field;
	private EclipseCheckBox send_now_field;
	private String user_tz;

	public static final String OK="ok";
	public static final String CANCEL="cancel";

/**
 *  Creates the options dialog for schedule sends.
 */
public MessageScheduleOptions()
{
	super("Message Schedule Options");
}
/**
 *  Abstract method used to initialize the custom components of the content pane.
 */
public void initContent()
{
	date_field = new DateInput("send date");
	date_field.setPreferredWidth(12);

	time_field = new InputField("send time",new TimeValidation(),12,true);
	tz_field = new InputField("timezone",new Validation("S:VERF.TIME.ZONE,3","MCU"),-1,true);
	// Registering this pane as a listener makes inputValueChanged re-convert the date and time
	// whenever the zone value changes.
	tz_field.addInputChangeListener(this);
	transfer_field = new EclipseCheckBox("transfermessage","Transfer Message to Reminders");
	send_now_field = new EclipseCheckBox("send now","Send Message Now");

	InputPanel top = new InputPanel();
	top.add("Active Time Zone",tz_field);
	top.add("Send Date",date_field);
	top.add("Send Time",time_field);
	top.add("",transfer_field);
	top.add("",send_now_field);

	JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER,10,0));
	EButton b = new EButton("send","OK");
	b.setMnemonic('O');
	b.addActionListener(this);
	bottom.add(b);
	b = new EButton("cancel","Cancel");
	b.setMnemonic('C');
	b.addActionListener(this);
	bottom.add(b);
	setLayout(new BorderLayout(0,5));
	setBorder(BorderFactory.createEmptyBorder(6,5,3,0));

	add(top,BorderLayout.CENTER);
	add(bottom,BorderLayout.SOUTH);
}

public void actionPerformed(ActionEvent e)
{
	// Only the OK command validates input; any other command, Cancel included, closes without
	// setting a return value, so the caller does not see OK.
	if(e.getActionCommand().equals("OK"))
	{
		// An empty date beeps and refocuses that field while the dialog stays open; the time is
		// checked only after the date passes.
		if(date_field.getID().equals(""))
		{
			Toolkit.getDefaultToolkit().beep();
			date_field.requestFocus();
			return;
		}
		else if(time_field.getID().equals(""))
		{
			Toolkit.getDefaultToolkit().beep();
			time_field.requestFocus();
			return;
		}
		setReturnValue(OK);
		closeWindow();
	}
	else // cancel
		closeWindow();
}

public void frameOpened(EclipseFrameEvent e)
{
	display();
}

public void inputValueChanged(InputChangeEvent e)
{
	// Only changes from the zone field are acted on; events from any other source fall through
	// with no effect.
	if(e.getSource().equals(tz_field))
	{
		String old_tz = e.getOldID();
		String new_tz = e.getNewID();
		String ostart_dt = date_field.getID();
		String ostart_tm = time_field.getID();
		// The subroutine takes seven arguments: slots 0 to 2 carry the current date, the current
		// time and the old zone, slot 5 carries the new zone, and slots 3 and 4 return the
		// converted date and time.
		EclipseSubroutine sub = new EclipseSubroutine("CONVERT.TZ.PICK",7);
		sub.setArg(0,ostart_dt);
		sub.setArg(1,ostart_tm);
		sub.setArg(2,old_tz);
		sub.setArg(5,new_tz);

		try
		{
			sub.call();

		  String stdate = sub.getArg(3);
			String stime = sub.getArg(4);
			date_field.setID(stdate);
			time_field.setID(stime);
			// The display text comes from Tools.field(stime,".",1), not the whole time ID, while
			// the full ID stays in the field for getScheduleTime.
			time_field.setDisplayString(ToolsDateTime.convertEclipseTime(Tools.field(stime,".",1)));
		}
		catch(Exception ex)
		{
			// On failure the date and time fields keep their earlier values and only a log entry
			// records the problem.
			LOGGER.error("Failed to complete call to subroutine CONVERT.TZ.PICK.",ex);
		}
	}
}

public String getScheduleDate()
{
	return date_field.getID();
}
public String getScheduleTimeZone()
{
	return tz_field.getID();
}
public String getScheduleTime()
{
	return time_field.getID();
}
public String getTransferToReminder()
{
	return transfer_field.getValue();
}
public String getSendNow()
{
	return send_now_field.getValue();
}

/**
 * Loads defaults from a four-argument subroutine: slot 1 returns the date, slot 2 the time and
 * slot 3 the user's zone, which is also stored in user_tz.
 */
private void display()
{
	EclipseSubroutine sub = new EclipseSubroutine("JAVA.MSG.SCHED.OPTS",4);

	try
	{
		sub.call();

		String dt = sub.getArg(1);
		String tm = sub.getArg(2);
		user_tz = sub.getArg(3);

		tz_field.setValue(user_tz);
		date_field.setID(dt);
		time_field.setID(tm);
		// The time display uses the same Tools.field extraction as the zone conversion, so both
		// paths show the time in one form.
		time_field.setDisplayString(ToolsDateTime.convertEclipseTime(Tools.field(tm,".",1)));
	}
	catch(Exception ex)
	{
		LOGGER.error("Failed to complete call to subroutine JAVA.MSG.SCHED.OPTS.",ex);
	}

}


private final static Logger LOGGER =
			Logger.getLogger(MessageScheduleOptions.class);

}
