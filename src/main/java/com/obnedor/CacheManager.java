/*
 * Singleton that listens for CACHE_UPDATE messages and, on each one, clears the CMP record data
 * held by StaticDataManager. The test-only constructor skips registering the listener.
 */
package com.obnedor;

import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;

public class CacheManager implements MessageListener
{

	@Override
	public ContentPane getMessageReceiverContentPane()
	{
		// Not tied to any content pane.
		return null;
	}
	
	private static CacheManager instance;
	

	public static synchronized CacheManager getInstance()
	{
		if (instance == null)
		{
			instance = new CacheManager();
		}
		return instance;
	}

	
	protected CacheManager(boolean testOnly)
	{
	}
	

	private CacheManager()
	{
		MessageDispatcher.addMessageListener("CACHE_UPDATE", this);
	}
	

	@Override
	public void messageReceived(MessageEvent e)
	{
		if (e.getType().equals("CACHE_UPDATE"))
		{
			clearCache();
		}
	}
	
	
	public void clearCache()
	{
		StaticDataManager.clearCMPRecordData();
	}

}
