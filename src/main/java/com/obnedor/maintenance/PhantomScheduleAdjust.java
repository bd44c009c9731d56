package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Asks for the new date and/or time to give the selected phantom schedules. An empty value leaves
 * that part of the schedules unchanged; OK answers UPDATE_OPTION.
 */
public class PhantomScheduleAdjust extends ContentPane implements ActionListener {

	public static final String CANCEL_OPTION = "Cancel";
	public static final String UPDATE_OPTION = "Update";

	protected boolean shown = false;
	protected DateInput date_field;
	protected InputField time_field;
	protected String date = "";
	protected String time = "";
	protected String return_value = CANCEL_OPTION;

	public PhantomScheduleAdjust() {
	}

	@Override
	public String getTitle() {
		return "Phantom Schedule Adjust";
	}

	@Override
	public String getReturnValue() {
		return return_value;
	}

	/**
	 * @return the new date (internal form), or "" to keep the dates
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the new time (internal form), or "" to keep the times
	 */
	public String getTime() {
		return time;
	}

	@Override
	public void initContent() {
		if (shown)
			return;
		shown = true;

		date_field = new DateInput("");
		time_field = new InputField("", new TimeValidation(), -1, true);

		InputPanel panel = new InputPanel();
		panel.add("New Date", 'D', date_field);
		panel.add("New Time", 'T', time_field);

		EButton ok_button = new EButton("", "OK");
		ok_button.setActionCommand("OK");
		ok_button.setMnemonic('O');
		ok_button.addActionListener(this);

		EButton cancel_button = new EButton("", "Cancel");
		cancel_button.setActionCommand("Cancel");
		cancel_button.setMnemonic('C');
		cancel_button.addActionListener(this);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok_button);
		buttons.add(cancel_button);

		setLayout(new BorderLayout());
		add(panel);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Each opening starts from empty fields and answers Cancel unless OK is pressed.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		date = "";
		time = "";
		date_field.setDate("");
		time_field.setValue("");
		return_value = CANCEL_OPTION;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		if (command.equals("OK")) {
			date = date_field.getID();
			time = time_field.getID();
			return_value = UPDATE_OPTION;
			closeWindow();
		}
		else if (command.equals("Cancel")) {
			return_value = CANCEL_OPTION;
			closeWindow();
		}
	}
}
