/*
 * Lets the user edit one schedule record held in an EDynArray, whose attribute 1 values hold the
 * title (1), start time (2), start date (3), expire date (4), reschedule data (5), repeat minutes
 * (6), until time (7), owner (9) and last-set start time and date (10, 11). The constructor keeps
 * a clone of the record. initContent builds the input fields, frameOpened fills them through load,
 * and the date inputs keep the reschedule panel's date range in step. On OK the fields are written
 * back into a new array that replaces the stored record. On Cancel the record stays as passed in.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ReportPhantomScheduler extends ContentPane {

	private InputField title_field;
	private InputField	start_time_field;
	private DateInput start_date_field, expire_date_field;
	private SchedulePanel reschedulePanel;
	private NumberInput minutes_field;
	private InputField until_field;
	
	/**
	 * Starts as the clone from the constructor and is replaced only when OK is pressed, so
	 * getReturnValue gives the unchanged input after Cancel.
	 */
	private EDynArray returned_value;
	
	
	public ReportPhantomScheduler(EDynArray s) {
		this(s, true);
	}

	public ReportPhantomScheduler(EDynArray s, boolean is_title_editable) {
		super();
		returned_value = s.clone();
		this.is_title_editable = is_title_editable;
	}


	public void initContent() {
		reschedulePanel = new SchedulePanel("Reschedule");
		
		setLayout(new BorderLayout());
		add(createDatesPanel(), BorderLayout.NORTH);
		add(reschedulePanel, BorderLayout.CENTER);
		add(addButtonsToDescPanel(), BorderLayout.SOUTH);    	

		setTitle("Phantom Scheduler");
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		load(returned_value);
	}

	/**
	 * Uses the fields built by createDatesPanel, so initContent must run before the frame opens.
	 */
	private void load(EDynArray data) {
		String title = data.toString(1,1);
		String start_time = data.toString(1,2);
		String start_date = data.toString(1,3);
		String expire_date = data.toString(1,4);
		String minutes = data.toString(1, 6);
		String until = data.toString(1, 7);
		// Values 10 and 11 hold the start the user last set. When present they override values 2
		// and 3, and actionPerformed compares against them.
		orig_start_time = data.toString(1, 10);
		orig_start_date = data.toString(1, 11);
		
		if(!orig_start_time.equals("")) {
			start_time = orig_start_time;
			start_date = orig_start_date;
		}
		reschedulePanel.setStartDate(start_date);
		reschedulePanel.setExpireDate(expire_date);
		// Value 5 goes to the panel through raise(1, 5, 2), and actionPerformed stores the panel's
		// data back with lower(2).
		reschedulePanel.setDataOldDataStructure(data.raise(1, 5, 2));
		
		title_field.setValue(title);
		if(start_time.length() > 0)
			start_time_field.setValue(start_time, ToolsDateTime.convertEclipseTime(Tools.uniInt(start_time), true));
		else {
			// With no stored start time, the current moment is converted and validated so the
			// field shows a formatted time.
			int ecl_date = ToolsDateTime.convertDateJavaToEclipseTime(new Date());
			start_time_field.setID(""+ecl_date);
			start_time_field.doValidation(false, false);
		}

		// Date must not be empty: default to today
		if(start_date.length() > 0)
			start_date_field.setID(start_date);
		else {
			start_date_field.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
			// The panel received the empty date earlier, so it is given today's date too.
			reschedulePanel.setStartDate(start_date_field.getID());
		}

		if(expire_date.length() > 0)
			expire_date_field.setID(expire_date);

		if(minutes.length() > 0)
			minutes_field.setID(minutes);

		if(until.length() > 0)
			until_field.setValue(until, ToolsDateTime.convertEclipseTime(Tools.uniInt(until), true));
	}


	protected JPanel createDatesPanel() {
		InputPanel date_panel = new InputPanel();
		title_field = new InputField("title_field", null, 38, false);
		title_field.setPreferredWidth(25);
		title_field.setEditable(is_title_editable);
		start_time_field = new InputField("start_time_field", new TimeValidation(), 20, false);
		start_date_field = new DateInput("start_date");
		expire_date_field = new DateInput("expire_date");
		start_date_field.addInputChangeListener(this);
		expire_date_field.addInputChangeListener(this);
		minutes_field = new NumberInput("minutes_field", 0, true);
		until_field = new InputField("until_field", new TimeValidation(), 38, true);
		TitledBorder t = new TitledBorder(new EtchedBorder(), "Schedule", TitledBorder.LEFT, TitledBorder.TOP);
		date_panel.setBorder(t);
		date_panel.add("Title", 'T', title_field);
		date_panel.add("Start Time", 'M', start_time_field);		
		date_panel.add("Start Date", 'D', start_date_field);
		date_panel.add("Expire Date", 'X', expire_date_field);
		
		date_panel.add("Repeat Every (in Minutes)", 'V', minutes_field);
		date_panel.add("Until", 'U', until_field);

		return date_panel;
	}

	protected JPanel createButtonPanel() {
		JPanel button_panel = new JPanel();
		button_panel.setLayout(new FlowLayout());
		EButton ok_button = new EButton("ok_button", OK, 'O', this);
		EButton cancel_button = new EButton("cancel_button","Cancel",'C',this);
		
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		
		return button_panel;
	}

	protected JPanel addButtonsToDescPanel() {
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.add( createButtonPanel(), BorderLayout.CENTER); 
		
		return pane;
	}

	/**
	 * Gets the closeOption property (java.lang.String) value.
	 * 
	 * @return The closeOption property value.
	 */
	public String getCloseOption() {
		return close_option;
	}
	@Override
	public String getReturnValue() {	
		return returned_value.toString();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(OK)) {
			EDynArray temp = new EDynArray(returned_value);

			temp.set(1, 1, title_field.getID());

			// Values 2, 3, 10 and 11 are rewritten only when the time or date differs from what
			// load read. This needs load to have set the originals, or the comparison fails on
			// null.
			if(!orig_start_time.equals(start_time_field.getID()) || !orig_start_date.equals(start_date_field.getID())) {
				temp.set(1,2 , start_time_field.getID());
				temp.set(1,3 , start_date_field.getID());
				temp.set(1, 10, start_time_field.getID());
				temp.set(1, 11, start_date_field.getID());
			}
			
			temp.set(1,4 , expire_date_field.getID());
			temp.set(1, 5, reschedulePanel.getDataOldDataStructure().lower(2));
			temp.set(1, 6, minutes_field.getID());
			temp.set(1,7 , until_field.getID());
			// The owner is filled with the session user only when empty, so an existing owner is
			// kept.
			if(temp.get(1, 9).equals(""))
				temp.set(1, 9, EclipseSession.getUserID());
			
			returned_value = temp;
			close_option = OK;
			
			closeWindow();

		} else if (e.getActionCommand().equals("Cancel")) {  // CANCEL button
			close_option = CANCEL;
			closeWindow();
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// Compares by identity with the two date inputs. Other inputs do not register this
		// listener.
		Object src =evt.getSource();
		if(src == start_date_field)
			reschedulePanel.setStartDate(evt.getNewID());
		else if(src == expire_date_field)
			reschedulePanel.setExpireDate(evt.getNewID());
	}
	

	/**
	 * Stays CANCEL unless OK is pressed, so a window closed any other way also reports CANCEL.
	 */
	private String close_option = CANCEL;	
	

	private boolean is_title_editable;

	private String orig_start_date;

	private String orig_start_time;
	
  public static final String CANCEL = "CANCEL";  
  public static final String OK = "OK";

}
