package com.obnedor.browser.chrome;

import org.cef.callback.CefQueryCallback;

/**
 * Hears the queries a page sends to the program (window.cefQuery).
 */
public interface MessageRouterListener
{
	/**
	 * @return true when this listener handles the query (the others then do not see it)
	 */
	public boolean onQuery(ChromeBrowserManager.Browser browser, long queryId, String request, boolean persistent,
			CefQueryCallback callback);

	/**
	 * The page canceled the query.
	 */
	public default void onQuery(ChromeBrowserManager.Browser browser, long queryId)
	{
	}
}
