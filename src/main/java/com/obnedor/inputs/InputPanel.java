/*
 * Two-column form panel on a GridBagLayout. Each add places one row: a label in column 0 and the
 * component in column 1, or a single component spanning both columns when there is no label. Every
 * add path, including the inherited Container.add calls, goes through addImpl, which advances a
 * row counter and reuses one constraints object. setChildrenEnabled walks the component tree to
 * enable or disable every non-label child.
 */
package com.obnedor.inputs;

import com.obnedor.ESeparator;
import com.obnedor.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class InputPanel extends JPanel {

	private static final long serialVersionUID = 7249468844515317766L;

	public InputPanel() {
		this(Tools.createConstraints());
	}
	
	/**
	 * The insets are applied after the default constraints are built, so they hold for every later
	 * row.
	 */
	public InputPanel(Insets insets) {
		this(Tools.createConstraints());
		c.insets = insets;
	}
	
	public InputPanel(GridBagConstraints value) {
		super(new GridBagLayout());
		c = value;
	}
	
	public void add(String name, char mnemnoic, Component field) {
		JLabel label;
		// A zero mnemonic gives a plain label that does not take focus when clicked.
		if (mnemnoic==0) {
			label = new JLabel(name);
			label.setRequestFocusEnabled(false);
		}
		else {
			label = Tools.createLabel(name, mnemnoic, field);
		}
		addImpl(field, label, -1);
	}
	
	public void add(Component label, Component field) {
		addImpl(field, label, -1);
	}

	public void addSeparator() {
		addImpl(new JSeparator(SwingConstants.HORIZONTAL), null, -1);
	}

	public void addSeparator(String title) {
		addImpl(new ESeparator(title), null, -1);
	}
	
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		Component label = null;
		// String constraints become a new label and Component constraints are used as the label;
		// null or any other type gives a full-width row.
		if (constraints!=null) {
			if (constraints instanceof String) {
				label = new JLabel((String)constraints);
			}
			else if (constraints instanceof Component) {
				label = (Component)constraints;
			}
		}
		c.gridx = 0;
		// The index argument is ignored, so components are always appended in row order.
		c.gridy = row++;
		if (label != null) {
			c.weightx = 0;
			c.gridwidth = 1;
			super.addImpl(label, c, -1);
			c.gridx = 1;
		} else {
			c.gridwidth = 2;
		}
		c.weightx = 1;
		super.addImpl(comp, c, -1);
	}

	public void setChildrenEnabled(boolean enabled) {
		setChildrenEnabled(this, enabled);
	}
	
	private void setChildrenEnabled(Container container, boolean enabled) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component comp = container.getComponent(i);
			// Labels keep their state but are still recursed into, since JLabel is a Container.
			if ( ! (comp instanceof JLabel)) {
				comp.setEnabled(enabled);
			}
			if (comp instanceof Container) {
				setChildrenEnabled((Container)comp, enabled);
			}
		}
	}
	
	protected GridBagConstraints c;
	protected int row = 0;
}
