package com.obnedor.browser.chrome;

import com.intuit.dms.framework.logging.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;

/**
 * The message router of one browser client: passes each page query to the listeners in order
 * until one handles it.
 */
public class MessageRouter
{
	private final ChromeBrowserManager.Client client;
	private final CefMessageRouter nativeRouter;
	private final CopyOnWriteArrayList<MessageRouterListener> listeners = new CopyOnWriteArrayList<MessageRouterListener>();

	public MessageRouter(ChromeBrowserManager.Client client)
	{
		this.client = client;
		nativeRouter = CefMessageRouter.create();
		nativeRouter.addHandler(new CefMessageRouterHandlerAdapter()
		{
			@Override
			public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request, boolean persistent,
					CefQueryCallback callback)
			{
				ChromeBrowserManager.Browser target = MessageRouter.this.client.getBrowserFor(browser);
				for(MessageRouterListener listener : listeners)
				{
					try
					{
						if(listener.onQuery(target, queryId, request, persistent, callback))
						{
							return true;
						}
					}
					catch(Throwable err)
					{
						LOGGER.error("Error in a browser query listener", err);
					}
				}
				return false;
			}

			@Override
			public void onQueryCanceled(CefBrowser browser, CefFrame frame, long queryId)
			{
				ChromeBrowserManager.Browser target = MessageRouter.this.client.getBrowserFor(browser);
				for(MessageRouterListener listener : listeners)
				{
					listener.onQuery(target, queryId);
				}
			}
		}, true);
	}

	/**
	 * @param first whether the listener goes before the ones already there
	 */
	public void addListener(MessageRouterListener listener, boolean first)
	{
		if(first)
		{
			listeners.add(0, listener);
		}
		else
		{
			listeners.add(listener);
		}
	}

	public void removeListener(MessageRouterListener listener)
	{
		listeners.remove(listener);
	}

	public void resetListeners()
	{
		listeners.clear();
	}

	public CefMessageRouter getNativeInstance()
	{
		return nativeRouter;
	}

	private static final Logger LOGGER = Logger.getLogger(MessageRouter.class);
}
