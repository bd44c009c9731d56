package com.obnedor;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker.State;

/**
 * The embedded web browser for screens (a JavaFX WebView in a Swing panel), with the
 * listener and URL helpers the payment and signature screens use.
 */
public class EWebBrowser extends JFXWebBrowser
{
	public EWebBrowser()
	{
		super();
	}

	public void removeUrlListener(ChangeListener<String> listener)
	{
		removeUrlChangeListener(listener);
	}

	public void removeStateListener(ChangeListener<State> listener)
	{
		removeStateChangeListener(listener);
	}

	/**
	 * @return the query parameters of a URL by name, as they stand in the URL (not decoded); empty when it has no query
	 */
	public static Map<String, String> getUrlQueryMap(String url)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		if(url == null)
		{
			return map;
		}
		int start = url.indexOf('?');
		if(start < 0)
		{
			return map;
		}
		String query = url.substring(start + 1);
		int hash = query.indexOf('#');
		if(hash >= 0)
		{
			query = query.substring(0, hash);
		}
		for(String pair : query.split("&"))
		{
			if(pair.isEmpty())
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String name = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			map.put(name, value);
		}
		return map;
	}

	private static final long serialVersionUID = 1L;
}
