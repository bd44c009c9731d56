/*
 * Wraps a UniverseCacheService endpoint in string get, multi-get, set and clear calls, and looks
 * up that endpoint once when the object is constructed. Each call reaches the service only when
 * the endpoint is non-null. Without an endpoint, getData returns an empty string, getMultiData
 * returns null, and the write calls do nothing. Any failure from the service, including a null
 * reply, is logged and rethrown as a UniverseCacheException with the cause attached: Read for
 * reads, Write for set and clear. A failed lookup raises a Setup one from the constructor.
 */
package com.obnedor;

import com.obnedor.UniverseCacheException.ExceptionType;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.util.SolarWebServiceUtilities;
import com.intuit.dms.application.uvcache.api.UniverseCacheService;
import com.intuit.dms.framework.logging.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

public class UniverseCacheClientManager
{
	/**
	 * The endpoint is resolved eagerly, so a failed lookup surfaces here as a Setup exception and
	 * no instance is created.
	 */
	public UniverseCacheClientManager() throws UniverseCacheException
	{
		setupWebService();
	}

	public String getData(String key) throws UniverseCacheException
	{
		// Stays empty when there is no endpoint, so callers get an empty string rather than null.
		String value = "";

		if (updateService != null)
		{
			try
			{
				value = updateService.getValue(key);

				if (value == null)
				{
					value = "";

					LOGGER.error("Cache returned a value of null. Unable to process");
					// This is thrown inside the try, so the catch below logs it a second time and
					// rewraps it as a Read exception whose cause is this one.
					throw new UniverseCacheException(ExceptionType.Read);
				}

			}
			catch (Exception ex)
			{
				LOGGER.error("Unable to retrieve data from App Server Cache using key : " + key, ex);
				value = "";
				throw new UniverseCacheException(ExceptionType.Read, ex);
			}
		}

		return value;
	}

	/**
	 * Returns null when no endpoint is held. Otherwise each key is mapped to the value at the same
	 * index of the service reply, e.g. keys {a, b} with reply {1, 2} give {a=1, b=2}.
	 */
	public Hashtable<String, String> getMultiData(HashSet<String> keySet) throws UniverseCacheException
	{
		Hashtable<String, String> result = null;

		String[] values = null;

		if (updateService != null)
		{
			String[] keys = null;

			try
			{
				// The same array is used both for the request and for the mapping below, so reply
				// slots line up with keys even though HashSet order is unspecified.
				keys = keySet.toArray(new String[0]);

				values = updateService.getValues(keys);

				if (values == null)
				{
					result = new Hashtable<String, String>();

					LOGGER.error("Cache returned a multi-value of null. Unable to process");
					throw new UniverseCacheException(ExceptionType.Read);
				}

			}
			catch (Exception ex)
			{
				LOGGER.error("Unable to retrieve multi-data from App Server Cache using keys of : " + Arrays.toString(keys), ex);
				result = new Hashtable<String, String>();
				throw new UniverseCacheException(ExceptionType.Read, ex);
			}

			// build return map
			int keyCount = keys.length;
			result = new Hashtable<String, String>();

			// Hashtable rejects null keys and values, so a null value is thrown as a Read error;
			// a null key still throws NullPointerException here, outside the try.
			for (int keyNum = 0; keyNum < keyCount; keyNum++)
			{
				if (values[keyNum] == null)
				{
					LOGGER.error("Cache returned a value of null for key : " + keys[keyNum]);
					throw new UniverseCacheException(ExceptionType.Read);
				}
				result.put(keys[keyNum], values[keyNum]);
			}
		}

		return result;

	}

	/**
	 * Does nothing without an endpoint. On failure both the key and the value are written to the
	 * error log.
	 */
	public void setData(String key, String value) throws UniverseCacheException
	{
		if (updateService != null)
		{
			try
			{
				updateService.setValue(key, value);

			}
			catch (Exception ex)
			{
				LOGGER.error("Unable to update the App Server Cache using key : " + key + " and value : " + value, ex);
				throw new UniverseCacheException(ExceptionType.Write, ex);
			}
		}
	}

	public void clearData(String key) throws UniverseCacheException
	{
		if (updateService != null)
		{
			try
			{
				updateService.clearValue(key);

			}
			catch (Exception ex)
			{
				LOGGER.error("Unable to clear the App Server Cache using key : " + key, ex);
				throw new UniverseCacheException(ExceptionType.Write, ex);
			}
		}
	}

	/**
	 * Looks up only when no endpoint is held. On failure the field is left null before the Setup
	 * exception is thrown.
	 */
	private void setupWebService() throws UniverseCacheException
	{
		if (updateService == null)
		{
			try
			{
				updateService = SolarWebServiceUtilities.findServiceEndpoint(UniverseCacheService.class);
			}
			catch (WebServiceException wse)
			{
				LOGGER.error("Error Establishing Web Service Connection!", wse);
				updateService = null;
				throw new UniverseCacheException(ExceptionType.Setup, wse);
			}

		}

	}

	/**
	 * Null until the constructor's lookup succeeds; every public method checks it before calling
	 * the service.
	 */
	private UniverseCacheService updateService = null;
	private Logger LOGGER = Logger.getLogger(UniverseCacheClientManager.class);
}
