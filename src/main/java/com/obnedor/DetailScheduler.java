/*
 * Edits one schedule record held in an EDynArray. Row 1 holds start time, start date, expire date
 * and expire time in fields 1 to 4, reschedule data in field 5 and a user id in field 6.
 * initContent builds the date inputs and a SchedulePanel, then frameOpened loads the record into
 * them, so initContent must run first. Date changes are forwarded to the panel. OK writes the
 * inputs into a new array that becomes the return value, and Cancel closes without changing it.
 */
package com.obnedor;

import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.reports.SchedulePanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DetailScheduler extends ContentPane
{

	/**
	 * Keeps a clone of the passed record. Nothing is loaded until the frame opens.
	 */
	public DetailScheduler(EDynArray s) {
		returned_value = s.clone();
	 }

	public void initContent() 
	{
		reschedulePanel = new SchedulePanel("Reschedule");
		setLayout(new BorderLayout());
		add(createDatesPanel(),  BorderLayout.NORTH);
		add(reschedulePanel,BorderLayout.CENTER);
		add(addButtonsToDescPanel(), BorderLayout.SOUTH); 
		setTitle("Detail Schedule");
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		load(returned_value);
	}

	private void load(EDynArray data) {
		String start_time = data.toString(1, 1);
		String start_date = data.toString(1, 2);
		String expire_date = data.toString(1, 3);
		String expire_time = data.toString(1, 4);
		reschedulePanel.setStartDate(start_date);
		reschedulePanel.setExpireDate(expire_date);
		reschedulePanel.setDataOldDataStructure(data.raise(1, 5, 2));
		// An empty start time defaults to the current time in Eclipse form, which is set as the ID
		// and then validated.
		if (start_time.length() > 0) {
			start_time_field.setValue(start_time,
					ToolsDateTime.convertEclipseTime(Tools.uniInt(start_time), true));
		} else {
			// Default new calendar entries to start immediately.
			int ecl_date = ToolsDateTime.convertDateJavaToEclipseTime(new Date());
			start_time_field.setID("" + ecl_date);
			start_time_field.doValidation(false, false);
		}
		// The panel was already given an empty start date above, so a defaulted date is pushed to
		// it again. Empty expire values stay blank.
		if (start_date.length() > 0) {
			start_date_field.setID(start_date);
		} else {
			//Default new calendar entries to start immediately.
			start_date_field.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
			reschedulePanel.setStartDate(start_date_field.getID());
			}
		if (expire_date.length() > 0) {
			expire_date_field.setID(expire_date);
		} 
		if (expire_time.length() > 0) {
			expire_time_field.setValue(expire_time,
					ToolsDateTime.convertEclipseTime(Tools.uniInt(expire_time), true));
		}
	}


	protected JPanel createDatesPanel()
	{
		InputPanel date_panel = new InputPanel();
		start_time_field = new InputField("start_time_field", new TimeValidation(), 20, false);
		start_date_field = new DateInput("start_date");
		expire_date_field = new DateInput("expire_date");
		start_date_field.addInputChangeListener(this);
		expire_date_field.addInputChangeListener(this);
		expire_time_field = new InputField("expire_time_field", new TimeValidation(), 20, false);
		TitledBorder t = new TitledBorder(new EtchedBorder(), "Schedule", TitledBorder.LEFT, TitledBorder.TOP);
		date_panel.setBorder(t);
		date_panel.add("Start Date", 'D', start_date_field);
		date_panel.add("Start Time", 'M', start_time_field);
		date_panel.add("Expire Date", 'X', expire_date_field); 
		date_panel.add("Expire Time", 'T', expire_time_field);
		return date_panel;
  	}

	protected JPanel createButtonPanel() 
	{
		JPanel button_panel = new JPanel();
		button_panel.setLayout(new FlowLayout());
		EButton ok_button = new EButton("ok_button", "OK", 'O', this);
		EButton cancel_button = new EButton("cancel_button", "Cancel", 'C', this);
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		return  button_panel;
	}

	protected JPanel addButtonsToDescPanel()
	{
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(createButtonPanel(), BorderLayout.CENTER);
		return p;
	}

	public String getCloseOption()
	{
		return close_option;
	}

	/**
	 * Returns the record as loaded unless OK replaced it.
	 */
	public String getReturnValue()
	{
		return returned_value.toString();
	}

	public void actionPerformed(ActionEvent e)
	{
		// The new array starts from the current record, so fields beyond 6 are kept. The user id
		// is filled in only when field 6 is empty.
		if(e.getActionCommand().equals("OK")) {
			EDynArray temp = new EDynArray(returned_value);
			temp.set(1, 1, start_time_field.getID());
			temp.set(1, 2, start_date_field.getID());
			temp.set(1, 3, expire_date_field.getID());
			temp.set(1, 4, expire_time_field.getID());
			temp.set(1, 5, reschedulePanel.getDataOldDataStructure().lower(2));
			if(temp.get(1, 6).equals("")) temp.set(1, 6, EclipseSession.getUserID());
			returned_value = temp;
			close_option = OK;
			closeWindow();
		} else
		if(e.getActionCommand().equals("Cancel")) {
			// close_option starts as CANCEL, so a window closed any other way also reports cancel.
			close_option = DetailScheduler.CANCEL;
			closeWindow();
		}
	}
	
	/**
	 * Keeps the schedule panel's date range in step with the two date inputs. Changes to the time
	 * inputs are not forwarded.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		if (src == start_date_field)
			reschedulePanel.setStartDate(evt.getNewID());
		else if (src == expire_date_field)
			reschedulePanel.setExpireDate(evt.getNewID());
	}

	private InputField start_time_field;
	private InputField expire_time_field;
	private DateInput start_date_field;
	private DateInput expire_date_field;
	private SchedulePanel reschedulePanel;
	private EDynArray returned_value;
	private String close_option = CANCEL;

	public static final String CANCEL = "CANCEL";
	public static final String OK = "OK";
};
