/*
 * A selection-criteria dialog for an activity log, with inputs for pattern, level and source plus
 * a Yes/No choice for showing only open items. The criteria string passed in prefills the inputs
 * when initContent runs. OK or Cancel records the outcome and closes the window, and the caller
 * then reads getReturnValue for the packed result.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class EntityLogSelectionCriteria
    extends ContentPane
    implements ActionListener
{

	public EntityLogSelectionCriteria(String Sel_crit,String Key) {
		// Passes an empty type, so the title at 686 gets no prefix.
		this("", Sel_crit, Key);
	}

	public EntityLogSelectionCriteria(String type, String Sel_crit,String Key) {
		// initContent reads values 1 to 4 of attribute 1 from this array: pattern, level, source
		// and the open-only flag.
		sel_crit = new EDynArray(Sel_crit);
		key = Key;
		this.type = type;
	}

	// Handles the open-items radio buttons and the OK/Cancel buttons
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		// The radio buttons store "0" or "1", which is sent back as the fourth returned field.
		if (cmd.equals("No")) open_only = "0";
		if (cmd.equals("Yes")) open_only = "1";
		if (cmd.equals("OK")) {
			// return_ok starts false and decides whether getReturnValue yields anything.
			return_ok = true;
			closeWindow();
		} else if (cmd.equals("Cancel")) {
			return_ok = false;
			closeWindow();
		}
	}

	// Puts together a return string -- calling routine needs to tear it apart
	public String getReturnValue() {
		if (!return_ok)
			return "";
		return pattern_input.getID() + "\u00fd" + level_input.getID() + "\u00fd" + source_input.getID() + "\u00fd" + open_only;
	}

	// Initially called to set things up 
	public void initContent() {
		pattern_input = new InputField("", new Validation("", "MCU"), 20, true);
		pattern_input.setPreferredWidth(20);
		// The validation control name is built from the key, so a key of CUST gives
		// "VALID.CUST.SOURCES".
		String source_string = "VALID." + key + ".SOURCES";
		source_input = new InputField("", new ControlValidation(source_string), 10, true);
		level_input = new NumberInput("levelInput");

		// All the Panel stuff for display purposes
		InputPanel ip = new InputPanel();
		ip.add("Pattern", pattern_input);
		ip.add("Level", level_input);
		ip.add("Source", source_input);
		// Only Open Item
		JRadioButton no_button = new EclipseRadioButton("", "No");
		no_button.addActionListener(this);
		JRadioButton yes_button = new EclipseRadioButton("", "Yes");
		yes_button.addActionListener(this);

		ButtonGroup bg = new ButtonGroup();
		bg.add(no_button);
		bg.add(yes_button);

		JPanel bpanel = new JPanel();
		bpanel.add(no_button);
		bpanel.add(yes_button);
		bpanel.setBorder(BorderFactory.createTitledBorder("Show Only Open Items"));

		EButton ok_button = new EButton("", "OK");
		ok_button.addActionListener(this);
		ok_button.setMnemonic(KeyEvent.VK_O);
		EButton cancel_button = new EButton("", "Cancel");
		cancel_button.addActionListener(this);
		cancel_button.setMnemonic(KeyEvent.VK_C);
		JPanel ok_panel = new JPanel();
		ok_panel.add(ok_button);
		ok_panel.add(cancel_button);

		// Now set up what the info looked like (if it already exists)
		pattern_input.setValue(sel_crit.get(1,1));
		level_input.setValue(sel_crit.get(1,2));
		source_input.setValue(sel_crit.get(1,3));
		open_only = sel_crit.toString(1,4);
		// An empty flag defaults to "0", which selects No. A value other than "0" or "1" selects
		// neither button but is still returned unchanged.
		if (open_only.equals("")) open_only = "0";
		if (open_only.equals("0")) no_button.setSelected(true);
		if (open_only.equals("1")) yes_button.setSelected(true);


		JPanel bottompanel = new JPanel(new BorderLayout());
		bottompanel.add(bpanel, BorderLayout.CENTER);
		bottompanel.add(ok_panel, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(ip, BorderLayout.CENTER);
		add(bottompanel, BorderLayout.SOUTH);

		String title = "Activity Log Selection Criteria";
		// Type U, C or V adds a User, Customer or Vendor prefix to the title, and any other type
		// keeps the plain title.
		if (type.equals("U")) title = "User " + title;
		else if (type.equals("C")) title = "Customer " + title;
		else if (type.equals("V")) title = "Vendor " + title;

		setTitle(title);
		pack();
	}
	protected String open_only = "0";
	protected EDynArray sel_crit;
	protected boolean return_ok = false;
	protected InputField pattern_input, source_input;
	protected NumberInput level_input;
	protected String key;
	protected String type;

}
