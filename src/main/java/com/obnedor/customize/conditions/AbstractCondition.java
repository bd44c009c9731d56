package com.obnedor.customize.conditions;

import com.obnedor.customize.EclipseCustomizableComponent;

/**
 * Base for the tests a property rule evaluates against a component; each subclass supplies both
 * the test and the text shown in the property setup summary.
 */
public abstract class AbstractCondition {
	
	/** Needs to return whether the condition is true for a given component.
	 * @param component The component to be tested
	 * @return {@code True} when the condition should apply for the passed in component, {@code false} otherwise.
	 */
	public abstract boolean isConditionTrue(EclipseCustomizableComponent component);
	
	/** Returns the text represenation of this condition.
	 * 	For example: "Condition A displays when the active site contains value A of multi-field B."
	 * @return The text represenation of this condition
	 */
	public abstract String getConditionText();

}
