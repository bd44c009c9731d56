package com.obnedor.automation;

/**
 * An action is a task that AutoRobot runs. It might return an optional value as a result of the task.
 * 
 */
public interface Actionable {

  /**
   * Runs the action within the given automation context.
   * @param context The automation context.
   * @return The result of the action.
   * @throws SolarRobotException If the action cannot be performed.
   */
  Object runAction(AutomationContext context) throws SolarRobotException;
}
