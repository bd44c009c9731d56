/*
 * Holds the input components that supply one parameter, along with that parameter's position and a
 * second number, vm, and turns the components' current state into a string. getValue reads each
 * component through getComponentValue and joins the results with commas. The components can be
 * replaced at any time with setComponents.
 */
package com.obnedor.userdefined.content;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;

import javax.swing.JToggleButton;

public class Parameter {
	private EComponent[] comps;
	private int position, vm;
	
	public Parameter(int position, int vm) {
		this(position, vm, null);
	}
	
	public Parameter(int position, int vm, EComponent... comps) {
		this.position = position;
		this.vm = vm;
		setComponents(comps);
	}
	
	public void setComponents(EComponent... comps) {
		this.comps = comps;
	}
	
	/**
	 * A parameter is invalid when either number is below 1, so 0 and negative values both count as
	 * invalid.
	 */
	public boolean isInvalidParameter() {
		return (position < 1 || vm < 1);
	}
	
	public int getParameterPosition() {
		return position;
	}
	
	public int getVM() {
		return vm;
	}

	/**
	 * One component gives its own value. Several give their values joined by commas, for example
	 * "A,B,C".
	 */
	public String getValue() {
		if (comps.length == 1) {
			return getComponentValue(comps[0]);
		} else {
			String value = "";
			for (int index = 0; index < comps.length; index++) {
				if (index == 0) {
					value = getComponentValue(comps[index]);
				} else {
					value = value + "," + getComponentValue(comps[index]);
				}
			}
			
			// For radio-button groups, every comma is removed, including any inside a value. If
			// the unselected buttons yield "", then "", "B", "" join to ",B," and become "B".
			if (comps[0] instanceof EclipseRadioButton) {
				value = value.replaceAll(",", "");
			}
			
			return value;
		}
	}
	
	private String getComponentValue(EComponent comp) {
		// Branch fields are tested first, so a component that is also an InputField still takes
		// this branch. The result has the lowered selected branches at <1,1> and the display
		// string at <1,2>.
		if (comp instanceof BranchInputField) {
			EDynArray values = new EDynArray();
			values.set(1, 1, ((BranchInputField)comp).getSelectedBranches().lower(1));
			values.set(1, 2, ((BranchInputField)comp).getDisplayString());
			return values.toString();
		} else if (comp instanceof InputField) {
			EDynArray value = new EDynArray(((InputField)comp).getID());
			return value.lower(1, 1).toString();
		} else if (comp instanceof JToggleButton && ((JToggleButton)comp).isSelected()) {
			return ((JToggleButton)comp).getText();
		} else {
			return "";
		}
	}
}
