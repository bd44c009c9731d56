package com.obnedor.inputs;

/**
 * Any object that is interested in knowing when the Recently Used Menu
 * Items change.
 */
@Deprecated
public interface RecentlyUsedListener
{
	/**
	 * Invoked when the recently used menu changes.
	 */
	public void recentlyUsedMenuChanged();
}
