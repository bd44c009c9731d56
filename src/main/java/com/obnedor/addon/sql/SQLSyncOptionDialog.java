/*
 * Lets the user choose between synchronizing every record of the named file with the SQL server or
 * only records after a chosen start date. It reports the choice through setReturnValue as one of
 * the three option constants. One actionPerformed handles both kinds of control: the radio buttons
 * enable or disable the date input, and the OK and Cancel buttons set the return value and close
 * the window. The date's ID is kept in selectedDate through inputValueChanged, so a caller can
 * read it with getSelectedStartDate after the window closes.
 */
package com.obnedor.addon.sql;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SQLSyncOptionDialog extends ContentPane implements ActionListener, InputChangeListener {
	private static final long serialVersionUID = 1L;
	private String eclipse_file;
	private EclipseRadioButton use_all_radiobutton;
	private EclipseRadioButton use_start_date_radiobutton;
	private DateInput date_input;
	/**
	 * Holds the ID of the date input, not its displayed text. It is seeded in initContent and
	 * refreshed on each change, so it has a value even if the user never edits the date.
	 */
	private String selectedDate;
	
	/**
	 * These are the values passed to setReturnValue. ALL_OPTION and DATE_OPTION are also the radio
	 * buttons' action commands, which is how actionPerformed tells radio clicks apart from the OK
	 * and Cancel buttons.
	 */
	public static final String CANCEL_OPTION = "Cancel";
	public static final String ALL_OPTION = "All";
	public static final String DATE_OPTION = "Date";
	
	public SQLSyncOptionDialog(String eclipse_file) {
		this.eclipse_file = eclipse_file;
	}
	
	@Override
	public String getTitle() {
		return "Select " + this.eclipse_file + " SQL Sync Options";
	}
	
	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		
		JLabel label = new JLabel("Select which " + this.eclipse_file + " records to synchonize with SQL server:");
		this.add(label, BorderLayout.NORTH);
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		
		ButtonGroup bgroup = new ButtonGroup();
		
		this.use_all_radiobutton = new EclipseRadioButton("All_Records", "All Records");
		this.use_all_radiobutton.setSelected(true);
		this.use_all_radiobutton.setActionCommand(ALL_OPTION);
		this.use_all_radiobutton.addActionListener(this);
		
		this.use_start_date_radiobutton = new EclipseRadioButton("Records_After_Date","Records after date:");
		this.use_start_date_radiobutton.setActionCommand(DATE_OPTION);
		this.use_start_date_radiobutton.addActionListener(this);
		
		bgroup.add(this.use_all_radiobutton);
		bgroup.add(this.use_start_date_radiobutton);
		
		Calendar cal = new GregorianCalendar();
		// The default start date is two years before the current date; a dialog opened in March of
		// one year shows March of two years earlier.
		cal.add(Calendar.YEAR, -2);
		Date defaultDate = cal.getTime();
		
		this.date_input = new DateInput("sync_start_date", defaultDate);
		this.date_input.addInputChangeListener(this);
		this.date_input.setPreferredWidth(10);
		// The date input starts disabled because All Records starts selected; only the date radio
		// button's action enables it.
		this.date_input.setEnabled(false);
		this.selectedDate = this.date_input.getID();
		
		gc.gridx = 1;
		gc.gridy = 1;	
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(this.use_all_radiobutton, gc);
		
		gc.gridx = 1;
		gc.gridy = 2;	
		gc.gridwidth = 1;
		mainPanel.add(this.use_start_date_radiobutton, gc);
		
		gc.gridx = 2;
		gc.gridy = 2;
		mainPanel.add(this.date_input, gc);
		
		add(mainPanel, BorderLayout.CENTER);
		
		JPanel button_panel = new JPanel(new FlowLayout());
		button_panel.add(new EButton("okbutton", "OK", 'O', this));
		button_panel.add(new EButton("cancelbutton", "Cancel", 'C', this));
		add(button_panel, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if(ev.getActionCommand().equals("OK")){
			// An empty date ID falls back to ALL_OPTION, so DATE_OPTION is returned only when a
			// date is set.
			if(this.use_all_radiobutton.isSelected() || this.selectedDate.isEmpty()) {
				super.setReturnValue(ALL_OPTION);
			} else {
				super.setReturnValue(DATE_OPTION);
			}
			closeWindow();
		}
		if(ev.getActionCommand().equals("Cancel")){
			super.setReturnValue(CANCEL_OPTION);
			closeWindow();
		}
		if(ev.getActionCommand().equals(ALL_OPTION)) {
			this.date_input.setEnabled(false);
		}
		if(ev.getActionCommand().equals(DATE_OPTION)) {
			this.date_input.setEnabled(true);
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		if(e.getSource().equals(this.date_input)) {
			this.selectedDate = this.date_input.getID();
		}
	}
	
	public String getSelectedStartDate() {
		return this.selectedDate;
	}
}
