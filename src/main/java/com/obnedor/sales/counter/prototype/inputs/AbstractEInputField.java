package com.obnedor.sales.counter.prototype.inputs;

import com.obnedor.EComponent;

import javax.swing.JPanel;

/**
 * Swing input field of the counter-sales prototype: a panel around a TextFieldEditor that takes
 * part in the focus rules of EComponent; the editor asks it whether focus may leave.
 */
public abstract class AbstractEInputField extends JPanel implements EComponent {
	private static final long serialVersionUID = 1L;
}
