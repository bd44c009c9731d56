/*
 * Shows a content pane with two number inputs, quantity out and quantity in, plus OK and Cancel
 * buttons. Each edit goes through forceNumber, which keeps at most one of the two quantities
 * filled and rejects large values. OK closes the pane and leaves the values for getQout and getQin
 * to read. Cancel clears both inputs before closing, so callers then read empty strings.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Dialog to handle entering a nonstock quantity out or in.
 */
public class WipQuantityDialog extends ContentPane {
	protected NumberInput qout_input;
	protected NumberInput qin_input;

	public WipQuantityDialog() {
		setName("Enter Quantity");
		initContent();
	}

	public String getQin() {
		return qin_input.getID();
	}

	public String getQout() {
		return qout_input.getID();
	}
	
	@Override
	public String getTitle() {
		return "NonStock Quantity";
	}

	@Override
	public void initContent() {
		qout_input = new NumberInput("outInput");
		qin_input = new NumberInput("inInput");
		qout_input.setPreferredWidth(4);
		qout_input.addInputChangeListener(this);
		qin_input.setPreferredWidth(4);
		qin_input.addInputChangeListener(this);

		InputPanel p = new InputPanel();
		p.add("Quantity Out", qout_input);
		p.add("Quantity  In", qin_input);

		setLayout(new BorderLayout());
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("OK", "OK", 'O', this));
		bp.add(new EButton("Cancel", "Cancel", 'C', this));
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(bp, BorderLayout.SOUTH);
	}

	/** Rejects values of 1000 or more; otherwise clears the other quantity */
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(qout_input)) {
			forceNumber(qout_input, qin_input);
		} else {
			forceNumber(qin_input, qout_input);
		}

	}
	
	/**
	 * Example: typing 1200 in the out field beeps, empties that field and refocuses it. Typing 5
	 * instead empties the in field. An empty field changes nothing.
	 */
	private void forceNumber(NumberInput field, NumberInput field2) {
		if (!field.getID().equals("")) {
			int i = Integer.parseInt(field.getID());
			if (i >= 1000) {
				Toolkit.getDefaultToolkit().beep(); 
				field.setValue("");
				field.requestFocus();
			} else {
				field2.setValue("");
			}
		}
	}

	protected void clearData() {
		qout_input.setID("");
		qin_input.setID("");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("OK")) {
			closeWindow();
		} else if (cmd.equals("Cancel")) {
			// Clearing before the close means the caller cannot mistake a cancelled entry for a
			// real quantity.
			clearData();
			closeWindow();
		}
	}

}
