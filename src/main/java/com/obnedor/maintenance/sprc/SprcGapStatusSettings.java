/*
 * Edits the SPRC.GAP.STATUS control record, which holds two gap-percentage thresholds below which
 * analysis rows turn yellow or red. initContent loads the icons, creates the two number inputs,
 * lays out the explanatory grid and adds the Save, Cancel and View Log buttons. frameOpened then
 * reads the record through JAVA.READ.RECORD and fills the inputs, using fixed defaults for empty
 * values. Edits set dataChanged. Save writes the record only if something changed, passing a
 * reason for change and the record as read, and then closes. getReturnValue reports dataChanged as
 * text, and wasUpdated reports whether a write was made.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.NumberInput;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * A panel for <CODE>SPRC.GAP.STATUS</CODE> control record,
 * used to edit the gap status row color settings.
 */
@SuppressWarnings("serial")
public class SprcGapStatusSettings extends ContentPane implements ControlParameterEditor {
	
	private Logger logger = Logger.getLogger(SprcGapStatusSettings.class);
	
	// == variables ==
	
	private NumberInput gapPctYellow;
	private NumberInput gapPctRed;
	
	/**
	 * Loaded in initContent; if an icon comes back null, createHeadingLabel shows the heading as
	 * text only.
	 */
	private ImageIcon redIcon;
	
	private ImageIcon yellowIcon;
	
	private boolean dataChanged;
	
	/**
	 * The record as read in loadData, passed to Tools.updateRecord together with the new values;
	 * it stays empty when the read failed.
	 */
	private EDynArray oldrec;
	
	/**
	 * Set only when Save finds pending edits and writes them.
	 */
	private boolean wasUpdated = false;
	

	/**
	 * The icons and inputs are created first because createStatusSettings places them.
	 */
	public void initContent() {
		setTitle("Strategic Pricing Analysis Row Color Settings");
		
		redIcon = ImageLoader.getImageIcon("redlight.png");
		yellowIcon = ImageLoader.getImageIcon("yellowlight.png");
		
		createInputs();
		
		setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 5));
		setLayout(new BorderLayout());
		add(createStatusSettings(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.obnedor.maintenance.ControlParameterEditor#getReturnValue()
	 */
	public String getReturnValue() {
		// Cancel clears dataChanged, so this is "false" after Cancel and "true" after a Save that
		// had edits.
		return Boolean.toString(dataChanged);
	}

	private void createInputs() {
		
		gapPctYellow = new NumberInput("gapYellow", 2, 2, true);
		gapPctRed = new NumberInput("gapRed", 2, 2, true);
		gapPctYellow.setPreferredWidth(10);
		gapPctRed.setPreferredWidth(10);
		
		// listeners
		gapPctYellow.addInputChangeListener(this);
		gapPctRed.addInputChangeListener(this);
		
		// Negative percentages are refused on both inputs.
		gapPctYellow.setNegativesAllowed(false);
		gapPctRed.setNegativesAllowed(false);
	}
		
	
	/**
	 * Column 0 holds the metric label, columns 1 to 3 the yellow comparison, input and "%", column
	 * 4 a vertical separator and columns 5 to 7 the red group; the rows are description,
	 * separator, headings and the threshold row.
	 */
	private Container createStatusSettings() {
		
		// main panel with border
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Strategic Pricing Analysis Row Colors"),
						BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.BASELINE_LEADING;
		gc.insets = new Insets(0,0,5,0);
		
		// general description
		gc.gridx = 0;
		gc.gridy = 0;
		// The description and the separator under it span all eight columns.
		gc.gridwidth = 8;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.fill = GridBagConstraints.BOTH;
		p.add(createSettingsDescription(), gc);
		
		gc.gridy++;
		gc.fill = GridBagConstraints.HORIZONTAL;
		p.add(new JSeparator(), gc);
		
		
		// heading labels
		gc.gridy++;
		gc.gridx = 1;
		gc.gridwidth = 2;
		// The heading spans columns 1 and 2, above the yellow comparison label and input.
		p.add(createHeadingLabel("Row color is yellow if", yellowIcon), gc);
		
		gc.gridx = 5;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		gc.weighty = 0;
		p.add(createHeadingLabel("Row color is red if", redIcon), gc);

		// definitions
		gc.gridy++;
		addRow("Gap Percentage", 'G', "is less than", gapPctYellow, gapPctRed, true, p, gc);
		
		
		
		gc.gridx = 0;
		gc.weightx = 0;
		gc.weighty = 1;
		gc.gridwidth = 1;
		gc.insets.bottom = 5;
		gc.anchor = GridBagConstraints.BASELINE_LEADING;
		
		gc.gridy++;
		gc.gridx = 4;
		// The separator starts at row 3, the threshold row, and spans three rows in column 4
		// between the yellow and red groups.
		gc.gridy = 3;
		gc.gridwidth = 1;
		gc.gridheight = 3;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.fill = GridBagConstraints.VERTICAL;
		// The 7-pixel side insets keep space between the separator and both groups.
		gc.insets.left = 7;
		gc.insets.right = 7;
		p.add(new JSeparator(JSeparator.VERTICAL), gc);
		
		return p;
		
	}
	
	private JLabel createHeadingLabel(String text, ImageIcon icon) {
		
		JLabel l = new JLabel(text);
		// With an icon, the bold text sits after it and is centred on it vertically.
		l.setFont(l.getFont().deriveFont(Font.BOLD));
		if (icon != null) {
			l.setIcon(icon);
			l.setHorizontalTextPosition(SwingConstants.TRAILING);
			l.setVerticalTextPosition(SwingConstants.CENTER);
		}
		
		return l;
	}
	
	/**
	 * Places the metric label and one comparison-and-input group for each color on the current
	 * gc.gridy, then advances gridy so a later call lands on the next row; it changes the shared
	 * constraints, so the caller resets what it needs afterwards.
	 */
	private void addRow(String metric, char mnemonic, String compareAs,  
				NumberInput yInput, NumberInput rInput, boolean isPct, 
				Container panel, GridBagConstraints gc) {
		
		JLabel label;
		
		gc.gridx = 0;
		gc.weightx = 0;
		gc.insets.left = 0;
		gc.insets.right = 15;
		gc.gridwidth = 1;
		label = new JLabel(metric);
		label.setHorizontalAlignment(SwingConstants.TRAILING);
		// The mnemonic moves focus to the yellow input, since that input is the label's target.
		label.setDisplayedMnemonic(mnemonic);
		label.setLabelFor(yInput);
		panel.add(label, gc);
		
		gc.gridx = 1;
		gc.insets.right = 5;
		label = new JLabel(compareAs);
		label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		panel.add(label, gc);
		
		gc.gridx = 2;
		gc.insets.right = 2;
		// Both inputs get weight 0.5, so extra width is split evenly between the yellow and red
		// inputs.
		gc.weightx = 0.5;
		panel.add(yInput, gc);
		
		// The "%" labels in columns 3 and 7 appear only for percentage metrics.
		if (isPct) {
			gc.gridx = 3;
			gc.insets.right = 0;
			gc.weightx = 0;
			panel.add(new JLabel("%"), gc);
		}
		
		gc.gridx = 5;
		gc.weightx = 0;
		gc.insets.right = 5;
		label = new JLabel(compareAs);
		label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		panel.add(label, gc);
		
		gc.gridx = 6;
		gc.insets.right = 2;
		gc.weightx = 0.5;
		panel.add(rInput, gc);
		
		if (isPct) {
			gc.gridx = 7;
			gc.insets.right = 0;
			gc.weightx = 0;
			panel.add(new JLabel("%"), gc);
		}
		
		gc.gridy++;
		
	}
	
	private Container createButtonPanel() {
		
		JPanel p = new JPanel();
		
		// actionPerformed matches the commands "Save", "Cancel" and "View Log" from these buttons.
		EButton b = new EButton("SAVE_BUTTON", "Save");
		b.setMnemonic('S');
		b.addActionListener(this);
		p.add(b);
		
		b = new EButton("CANCEL_BUTTON", "Cancel");
		b.setMnemonic('C');
		b.addActionListener(this);
		p.add(b);
		
		b = new EButton("LOG_BUTTON", "View Log");
		b.setMnemonic('L');
		b.addActionListener(this);
		p.add(b);
		
		return p;
		
	}
	
	private JTextComponent createSettingsDescription() {
		
		// Built from the RGB value as a plain Color rather than a UIResource, so a look-and-feel
		// update does not replace the text area's label-like background.
		Color labelColor = new Color(UIManager.getColor("Label.background").getRGB());
		
		// Five rows tall; with 0 columns the width comes from the layout, and lines wrap at word
		// boundaries.
		JTextArea ta = new JTextArea(5,0);
		ta.setFont(UIManager.getFont("Label.font"));
		ta.setEditable(false);
		ta.setRequestFocusEnabled(false);
		ta.setBackground(labelColor);
		ta.setWrapStyleWord(true);
		ta.setLineWrap(true);
		ta.setText("The following settings help you determine the difference " +
						"between the sales dollars that you did make over a period of time " +
						"and the sales dollars you could have made using Strategic Pricing " +
						"over the same period of time. For example, if the row color set " +
						"to yellow if the gap percentage is less than 90%, then all rows " +
						"in the table with a gap percentage equal to or greater than 90% " +
						"will display as green. Less than 90% down to the red percentage " +
						"will appear in yellow.");
		
		return ta;
	}
	
	public void frameOpened(EclipseFrameEvent evt) {
		loadData();
		// Cleared after loading so the loaded values do not count as edits.
		dataChanged = false;
		gapPctYellow.requestFocusInWindow();
	}
	
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		
		if (cmd.equals("Save")) {
			// Without edits nothing is written and wasUpdated stays false, but the window still
			// closes.
			if (dataChanged) {
				saveData();
				wasUpdated = true;
			}
			closeWindow();
		}
		else if (cmd.equals("Cancel")) {		
			// Cleared so getReturnValue reports "false" after Cancel.
			dataChanged = false;
			closeWindow();						
		}
		else if(cmd.equals("View Log")) {
			// Shows the change log kept for this control record.
			MaintenanceLog maintLog = new MaintenanceLog("CONTROL", "SPRC.GAP.STATUS", "Strategic Pricing Analysis Row Color Settings");
			EclipseWindowController.showDialog(this,maintLog,true);
		}
	}
	

	public boolean wasUpdated() {
		return wasUpdated;
	}
	
	
	public void inputValueChanged(InputChangeEvent evt) {
		dataChanged = true;
	}
	
	
	
	private void loadData() {
		
		// Both start empty so a failed read leaves them empty and the defaults below apply.
		EDynArray settings = new EDynArray();
		oldrec = new EDynArray();
		
		// read record
		try {
			// Arguments used: 0 is the file name, 1 the record key, 3 the record read and 4 an
			// error text that is empty on success.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.RECORD", 5);
			
			subr.setArg(0, "CONTROL");
			subr.setArg(1, "SPRC.GAP.STATUS");
			subr.call();
			String err = subr.getArg(4);
			if(err.equals(""))
			{
				settings.setValue(subr.getArg(3));
				oldrec.setValue(subr.getArg(3));
			}
			else
				logger.error("Error reading settings: " + err);
		}
		catch (Exception e) {
			logger.error("Error reading settings",e);
		}
		
		// Position (1,1) holds the yellow threshold and (1,2) the red one, the same positions
		// saveData writes.
		String yellowValue = settings.toString(1,1);
		String redValue = settings.toString(1,2);
		
		// put hard-coded defaults if necessary
		if (yellowValue.equals("")) yellowValue = "9400";
		if (redValue.equals("")) redValue = "8900";

		gapPctYellow.setValue(yellowValue);
		gapPctRed.setValue(redValue);
	}
	
	private void saveData() {
	
		// get reason from user
		StringBuffer reason = new StringBuffer();
		// The dialog fills reason, whose text goes to Tools.updateRecord with the change.
		EclipseOptionPane.showReasonForChangeDialog("SAVE_SETTINGS", this, false, null, reason, 3);
		
		// create settings array from inputs
		EDynArray settings = new EDynArray();
		// Only these two positions are set, matching the ones loadData reads.
		settings.set(1, 1, gapPctYellow.getID());
		settings.set(1, 2, gapPctRed.getID());
	
		Tools.updateRecord(this, "SPRC.GAP.STATUS", settings, oldrec, false, reason.toString(),
						"CONTROL", false, true);
	}


	@Override
	public void initValues(String id, String display, EDynArray cmp_rec, boolean viewOnly) {
		
	}
}
