/*
 * Base for map services: each method returns null unless a subclass overrides it, so callers must
 * handle null.
 */
package com.obnedor.addon.maps;

import com.obnedor.files.AddressInformation;

import java.util.Map;

public abstract class MapUtility
{
	public String getRequest(String url) throws Exception
	{
		return null;
	}
	
	public Map<String,Double> getCoordinates(String address)
	{
		return null;
	}
	
	public AddressInformation getAddress(String latitude, String longitude, boolean toUpperCase)
	{
		return null;
	}

}
