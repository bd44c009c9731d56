/*
 * Passes a component when a Pick-BASIC program, run through the caller's "Do Execute" entry,
 * answers true. Before each call the caller is pointed at the component's content pane.
 */
package com.obnedor.customize.conditions;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.Tools;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.EclipsePickBasicCustomCaller;

import java.awt.Container;

public class PickCodeExecutionCondition extends AbstractCondition {
	
	EclipsePickBasicCustomCaller caller;
	
	public PickCodeExecutionCondition(EclipsePickBasicCustomCaller caller) {
		this.caller = caller;
	}

	@Override
	public boolean isConditionTrue(EclipseCustomizableComponent component) {
		String result = "";
		if(component != null && component instanceof EComponent && caller != null) {
			ContentPane parent = ((EComponent)component).getContentPane();
			// When the component reports no pane of its own, its parent chain is searched for an
			// enclosing ContentPane.
			if(parent == null && component instanceof Container)	{
				parent = Tools.findContainerParentObject(((Container)component).getParent(), ContentPane.class);
			}
			
			if(parent != null) {
				caller.setContentPane(parent);
				result = caller.callProgram(component, "Do Execute");
			}
		}
		// With no pane, no caller, or a component that is not an EComponent, result stays empty
		// and is passed to Tools.uniBoolean unchanged.
		return Tools.uniBoolean(result);
	}

	@Override
	public String getConditionText() {
		return "The Solar-created Pick-BASIC code returns TRUE.";
	}
}
