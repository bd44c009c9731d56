package com.obnedor.userdefined;

import java.util.EventListener;

/**
 * Told when the user-defined views of a table change.
 */
public interface UserDefinedViewMaintListener extends EventListener
{
	public void viewUpdated(UserDefinedViewMaintEvent evt);
}
