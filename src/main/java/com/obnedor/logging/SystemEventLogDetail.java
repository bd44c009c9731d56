/*
 * Shows one system event log record in read-only fields and two tabs. The record is identified by
 * the key passed to the constructor. initContent builds the inputs, status bar and layout.
 * frameOpened then reads the record and fills the controls, so it relies on initContent having run
 * first; otherwise the fields it writes to would still be null. A File menu with an exit item is
 * built lazily for the hosting frame, and its Exit command closes the window.
 */
package com.obnedor.logging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SystemEventLogDetail extends ContentPane {
	
	/**
	 * Key of the record to read; frameOpened also shows it unchanged in the Log ID field.
	 */
	private String logId;
	private InputField eventTypeField;
	private InputField dateField;
	private InputField timeField;
	private InputField programNameField;
	private InputField logIDField;
	private TextAreaInput messageDetailInput;
	private TextAreaInput stackTraceInput;
	private EclipseStatusBar statusBar;
	private EMenu[] menus;
	private static final String CLASS_NAME = SystemEventLogDetail.class.getName();
	private static final Logger LOGGER = Logger.getLogger(SystemEventLogDetail.CLASS_NAME);
	
	public SystemEventLogDetail(String logId) {
		this.logId = logId;
	}

	@Override
	public void initContent() {
		// These must run before the layout code below, because it adds the fields and status bar
		// they create.
		createInputs();
		createStatusBar();
		
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx=0;
		gc.gridy=0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		// Each of the five boxes shares this weight, so extra horizontal space is split across the
		// whole row.
		gc.weightx = 1;
		fieldPanel.add(createTitledBox("Event Type", eventTypeField),gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Date", dateField),gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Time", timeField),gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Program Name", programNameField),gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Log ID", logIDField),gc);
		
		JPanel inputFieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints g = Tools.createConstraints();
		g.weightx = 1.0;
		inputFieldPanel.add(fieldPanel,g);
		
		EclipseTabbedPane detPane = new EclipseTabbedPane();
		// The key codes give each tab a mnemonic.
		detPane.addTab("Message Detail", messageDetailInput,KeyEvent.VK_M);
		detPane.addTab("Stack Trace", stackTraceInput,KeyEvent.VK_S);
		
		setLayout(new BorderLayout());
		add(fieldPanel, BorderLayout.NORTH);
		add(detPane, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		
		setPreferredSize(new Dimension(700, 400));
	}

	private void createInputs() {
		eventTypeField = new InputField("eventType", null, 10,true);
		dateField = new InputField("date", null, 10,true);
		timeField = new InputField("time", null, 10,true);
		programNameField = new InputField("programName", null, 25,true);
		logIDField = new InputField("logID", null, 15,true);
		messageDetailInput = new TextAreaInput("messageDetail", -1, 130);
		stackTraceInput = new TextAreaInput("stackTrace", -1, 130);
		
		eventTypeField.setPreferredWidth(15);
		dateField.setPreferredWidth(10);
		timeField.setPreferredWidth(10);
		programNameField.setPreferredWidth(25);
		logIDField.setPreferredWidth(10);	
		
		// Every control is disabled, so the pane only displays values; frameOpened fills them with
		// setValue.
		eventTypeField.setEnabled(false);
		dateField.setEnabled(false);
		timeField.setEnabled(false);
		programNameField.setEnabled(false);
		logIDField.setEnabled(false);
		messageDetailInput.setEnabled(false);
		stackTraceInput.setEnabled(false);
	}

	private void createStatusBar() {
		statusBar = new EclipseStatusBar();
		statusBar.add("", new JLabel(""), 1.0);
		
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		// Menus are built on the first request and the same array is returned afterwards.
		if (menus == null) {
			createMenus();
		}

		return menus;
	}

	private void createMenus() {
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addExitItem(this);
		
	}

	public void actionPerformed(ActionEvent e) {
		
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		}
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		
		try {
			// Attribute 1 holds the date as value 1 and the time as value 2. Attribute 2 is the
			// event type, 4 the program name, 7 the message detail and 8 the stack trace.
			EDynArray logDetRec = Tools.readRecord("SYSTEM.EVENT.LOG", logId);
			
			String eventType = logDetRec.get(2).toString();
			String date;
			// The date conversion has its own try, so a bad stored date blanks only the Date field
			// and is logged; the rest of the record is still shown.
			try {
				date = Tools.oconv(logDetRec.get(1, 1).toString(), "D2/");	
			}catch(Exception ex){
				date = "";
				String msg = "Error converting date.";
				LOGGER.error(msg,ex);
			}
			String time;
			try {
				// The time is handled the same way as the date: a failed conversion leaves the
				// Time field empty.
				time = Tools.oconv(logDetRec.get(1, 2).toString(),"MTH");
			}catch(Exception ex) {	
				time = "";
				String msg = "Error converting time.";
				LOGGER.error(msg,ex);
			}
			String programName = logDetRec.get(4).toString();
			EDynArray messageDetail = logDetRec.get(7);
			EDynArray stackTrace = logDetRec.get(8);
			eventTypeField.setValue(eventType);
			dateField.setValue(date);
			timeField.setValue(time);
			programNameField.setValue(programName);
			logIDField.setValue(logId);
			
			//replace value mark with line feed
			String msgDet = Tools.replace(messageDetail, Character.valueOf('\u00fd'), "\n");
            String stTrace = Tools.replace(stackTrace, Character.valueOf('\u00fd'), "\n");
			messageDetailInput.setValue(msgDet);
			stackTraceInput.setValue(stTrace);
			
		}catch(Exception ex) {
			// A failed read or field access lands here. Fields already set keep their values and
			// the rest stay empty, with the error only logged, not shown.
			String msg = "Error encountered while retrieving SYSTEM.EVENT.LOG record";
			LOGGER.error(msg,ex);
		}
	}
	
	public String getTitle() {
		return "System Event Log Detail";
	}
	
	/**
	 * The label is tied to the component with setLabelFor, and LabelBorder draws it as the panel's
	 * border with the component filling the centre.
	 */
	private JPanel createTitledBox(String title, Component component) {
		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setLabelFor(component);
		LabelBorder lb = new LabelBorder(p, label, SwingConstants.LEFT);
		p.setBorder(lb);
		p.add(component, BorderLayout.CENTER);
		return p;
	}
	
}
