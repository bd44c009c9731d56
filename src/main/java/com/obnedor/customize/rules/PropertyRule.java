/*
 * Decides whether a rule applies to a component from two condition lists kept in the order they
 * were added: every execute condition must hold and no exception condition may hold.
 */
package com.obnedor.customize.rules;

import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.conditions.AbstractCondition;

import java.util.ArrayList;
import java.util.Iterator;

public class PropertyRule {
  
  private ArrayList<AbstractCondition> executeConditions;
  private ArrayList<AbstractCondition> exceptionConditions;
  
  public PropertyRule() {
    executeConditions = new ArrayList<AbstractCondition>();
    exceptionConditions = new ArrayList<AbstractCondition>();
  }
  
  public final void addExecuteCondition(AbstractCondition condition) {
    executeConditions.add(condition);
  }
  
  public final void addExceptionCondition(AbstractCondition condition) {
    exceptionConditions.add(condition);
  }
  
  /**
   * With no execute conditions, empty_rule_fails set to true gives false at once; set to false,
   * only the exception conditions decide, so a rule with neither list passes. Evaluation stops at
   * the first execute condition that is false or exception condition that is true, so later
   * conditions are not called.
   */
  public final boolean isRuleExecuted(EclipseCustomizableComponent component, boolean empty_rule_fails) {
    boolean result = true;
    
    if (executeConditions.size() == 0 && empty_rule_fails) {
      return false;
    } else {
      Iterator<AbstractCondition> executeIterator = executeConditions.iterator();
      while(executeIterator.hasNext()) {
        AbstractCondition condition = executeIterator.next();
        if(!condition.isConditionTrue(component)) {
          return false;
        }
      }
      
      Iterator<AbstractCondition> exceptionIterator = exceptionConditions.iterator();
      while(exceptionIterator.hasNext()) {
        AbstractCondition condition = exceptionIterator.next();
        if(condition.isConditionTrue(component)) {
          return false;
        } 
      }
    }
    
    return result;
  }
  
  /**
   * Copies the list into a new array in insertion order, so changing the array leaves the rule
   * unchanged; the exception getter below works the same way.
   */
  public AbstractCondition[] getExecuteConditions() {
    AbstractCondition[] conditions = new AbstractCondition[executeConditions.size()];
    conditions = executeConditions.toArray(conditions);
    return conditions;
  }
  
  public AbstractCondition[] getExceptionConditions() {
    AbstractCondition[] conditions = new AbstractCondition[exceptionConditions.size()];
    conditions = exceptionConditions.toArray(conditions);
    return conditions;
  }

}
