/*
 * The base for a per-field customization whose effect applies when its execute rule passes and its
 * exception rule does not. Subclasses supply the effect and a description. The field config
 * supplies the refresh triggers and the fields to listen to. getPropertySetup renders the
 * conditions of both rules as HTML text.
 */
package com.obnedor.customize.properties;

import com.obnedor.AuthorizationKey;
import com.obnedor.EDynArray;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.conditions.AbstractCondition;
import com.obnedor.customize.conditions.AuthKeysCondition;
import com.obnedor.customize.rules.PropertyRule;
import com.obnedor.files.SolarFieldUDConfig;

public abstract class AbstractProperty {
	
	protected SolarFieldUDConfig fieldConfig;
	private PropertyRule executeRule;
	private PropertyRule exceptionRule;
	private String property_id;
	
	public AbstractProperty(SolarFieldUDConfig fieldConfig, String property_id)	{
		this.fieldConfig = fieldConfig;
		this.property_id = property_id;
	}
	
	public final String getFullPropertyID()	{
		return property_id;
	}
	
	public abstract String getPropertyDescription();
	
	public final void setExecuteRule(PropertyRule rule)	{
		executeRule = rule;
	}
	
	public final void setExceptionRule(PropertyRule rule)	{
		exceptionRule = rule;
	}
	
	/**
	 * True only if the execute rule fires and no exception holds; without an execute rule the
	 * property never executes.
	 */
	public final boolean isPropertyExecuted(EclipseCustomizableComponent component)	{
		return isExecuteRule(component) && !isExceptionRule(component);
	}
	
	public final boolean isExecuteRule(EclipseCustomizableComponent component)	{
		if(executeRule == null)	{
			return false;
		}
		return executeRule.isRuleExecuted(component, true);
	}
	
	public final boolean isExceptionRule(EclipseCustomizableComponent component)	{
		if(exceptionRule == null)	{
			return false;
		}
		// The exception rule is asked with false and its answer is inverted, so an exception holds
		// when isRuleExecuted returns false; a missing exception rule never blocks.
		return !exceptionRule.isRuleExecuted(component, false);
	}
	
	public final boolean doRefreshOnValueChange()	{
		return fieldConfig.isRefreshOnValueChanged();
	}
	
	public final boolean doRefreshOnEnableChange()	{
		return fieldConfig.isRefreshOnEnableChanged();
	}
	
	public final boolean doRefreshOnFocusRegained()	{
		return fieldConfig.isRefreshOnFocusRegained();
	}
	
	public final boolean doRefreshOnFieldChanged()	{
		return fieldConfig.isRefreshOnFieldChanged();
	}
	
	public final boolean doRefreshOnOrderEntryUpdate()	{
		return fieldConfig.isRefreshOnOrderEntryUpdate();
	}
	
	public final EDynArray getComponentRefreshHelpIDs()	{
		EDynArray fields = fieldConfig.getListenToFields();
		EDynArray helpIDs = new EDynArray();
		// Each listened-to field contributes value 1, subvalue 1 of its attribute at the same
		// attribute number, so the first part of attribute 3 becomes attribute 3 of the result.
		for(int attb = 1; attb <= fields.dcount(); attb++)	{
			helpIDs.set(attb, fields.toString(attb, 1, 1));
		}
		return helpIDs;
	}
	
	public final AuthorizationKey[] getExceptionKeys()	{
		// Expects an exception rule to be set. Returns the keys of the first AuthKeysCondition
		// among its conditions, or null when there is none.
		AbstractCondition[] exceptionConditions = exceptionRule.getExceptionConditions();
		for(AbstractCondition condition : exceptionConditions)	{
			if(condition instanceof AuthKeysCondition)	{
				return ((AuthKeysCondition)condition).getAuthKeys();
			}
		}
		return null;
	}
	
	public String getPropertySetup()	{
		String propertySetup = "";
		propertySetup = "The property \"" + getPropertyDescription() + "\" will be executed if the <b>following conditions are true</b>:<ul>";
		// The execute rule must be set here. The exception rule is read only when execute
		// conditions exist, otherwise the "never executed" message is returned.
		AbstractCondition[] executeConditions = executeRule.getExecuteConditions();
		if(executeConditions.length > 0)	{
			for(AbstractCondition condition : executeConditions)	{
				propertySetup += "<li>" + condition.getConditionText() + "</li>";
			}
			
			AbstractCondition[] exceptionConditions = exceptionRule.getExceptionConditions();
			if(exceptionConditions.length > 0)	{
				// Closes the execute list before opening the exception list, so the text holds two
				// separate <ul> lists.
				propertySetup += "</ul><b>Unless the following conditions are true</b>:<ul>";
				for(AbstractCondition condition : exceptionConditions)	{
					propertySetup += "<li>" + condition.getConditionText() + "</li>";
				}
			}
			propertySetup += "</ul>";
			return propertySetup;
		} else {
			return "The property \"" + getPropertyDescription() + "\" will never be executed! No conditions are set that would allow it to be executed.";
		}
	}

}
