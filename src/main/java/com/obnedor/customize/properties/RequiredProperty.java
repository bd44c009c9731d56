/*
 * Makes a field required when its rules let the property execute and a non-empty prompt was given
 * at construction. An empty prompt switches the property off whatever the rules say.
 * getRequiredPrompt returns the prompt text as stored.
 */
package com.obnedor.customize.properties;

import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.files.SolarFieldUDConfig;

public class RequiredProperty extends AbstractProperty {
	
	private String required_prompt = "";

	public RequiredProperty(SolarFieldUDConfig fieldConfig, String property_id, String required_prompt) {
		super(fieldConfig, property_id);
		this.required_prompt = required_prompt;
	}

	@Override
	public String getPropertyDescription() {
		return "Required";
	}

	public boolean isRequired(EclipseCustomizableComponent component)	{
		return isPropertyExecuted(component) && !required_prompt.isEmpty();
	}
	
	public String getRequiredPrompt()	{
		return required_prompt;
	}

}
