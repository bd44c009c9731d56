/*
 * Dialog pane that asks for a value either as free text on the first tab or through a validated
 * InputField on the second. OK reads from whichever tab is selected and closes the window. Cancel
 * closes it without changing the return value, so getReturnValue reports the initial empty string.
 */
package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class InputPromptWithNew extends ContentPane implements ActionListener {

	@Override
	public String getReturnValue() {
		return return_val;
	}

	public InputPromptWithNew(Validation v, String title, String prompt, int width, int preferred_width,
			String tab_label_new, String tab_label_existing) {
		super();
		val = v;
		setTitle(title);
		prompt_label = new JLabel(prompt);
		in = new InputField("", val, width, true);
		new_in = new JTextField("", preferred_width);
		in.setPreferredWidth(preferred_width);
		OK = new EButton("", "OK");
		OK.setMnemonic('O');
		OK.addActionListener(this);
		Cancel = new EButton("", "Cancel");
		Cancel.setMnemonic('C');
		Cancel.addActionListener(this);
		JPanel ok_pane = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		ok_pane.add(OK);
		ok_pane.add(Cancel);
		JPanel new_pane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		prompt_label_new = new JLabel(prompt);
		new_pane.add(prompt_label_new);
		new_pane.add(new_in);
		JPanel ex_pane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		ex_pane.add(prompt_label);
		ex_pane.add(in);
		tabs = new JTabbedPane();
		tabs.addTab(tab_label_new, new_pane);
		tabs.addTab(tab_label_existing, ex_pane);
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
		add(ok_pane, BorderLayout.SOUTH);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Dispatch depends on the buttons' action commands being OK and Cancel. The existing-value
		// tab returns the field's display string, not its ID.
		if (cmd.equals("OK")) {
			if (tabs.getSelectedIndex() == 0) {
				return_val = new_in.getText();
			} else {
				return_val = in.getDisplayString();
			}
			closeWindow();
		}
		if (cmd.equals("Cancel")) {
			closeWindow();
		}
	}

	private String return_val = "";
	private InputField in;
	private JTextField new_in;
	private Validation val;
	private EButton OK, Cancel;
	private JTabbedPane tabs;
	private JLabel prompt_label, prompt_label_new;
}
