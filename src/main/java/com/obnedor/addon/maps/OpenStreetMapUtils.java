/*
 * Geocodes addresses and reverse-geocodes coordinates through the public OpenStreetMap Nominatim
 * service, shared through one lazily created instance. getCoordinates and getAddress build query
 * URLs, fetch them with getRequest and parse the JSON reply with org.json. A failed request is
 * logged and turns into a null result. getAddress also stores its result in addressInfo, which
 * each call replaces.
 */
package com.obnedor.addon.maps;

import com.obnedor.files.AddressInformation;
import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenStreetMapUtils extends MapUtility
{
	private static OpenStreetMapUtils instance = null;
	protected AddressInformation addressInfo;
	
	public static OpenStreetMapUtils getInstance() {
		if (instance == null) {
			instance = new OpenStreetMapUtils();
		}
		
		return instance;
	}
	
	/**
	 * Codes below 400 read the normal body, and any other code reads the error stream, so an error
	 * body comes back as text instead of an exception. Lines are joined with no separator.
	 */
	@Override
	public String getRequest(String url) throws Exception
	{
		URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("GET");
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        
        int responseCode = con.getResponseCode();
        String line = "";
        StringBuilder resp = new StringBuilder();
        
        InputStream in;
        if(responseCode < 400) {
            in = con.getInputStream();
            
        } else {
            in = con.getErrorStream();
        }
        
        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
        while ((line = rd.readLine()) != null) {
            byte[] bytes = line.getBytes();
            resp.append(new String(bytes, StandardCharsets.UTF_8));
        }
        rd.close();
        
		return resp.toString();
	}
	
	@Override
	public Map<String,Double> getCoordinates(String address)
	{
		// Splits on single spaces, so "10 Main St" becomes q=10+Main+St. A doubled space yields an
		// empty token and two plus signs in a row.
		String[] split = address.split(" ");
		String queryResult = null;
		StringBuffer query = new StringBuffer();
		Map<String,Double> res = new HashMap<String,Double>();
		query.append("https://nominatim.openstreetmap.org/search?q=");
		
		// split drops trailing empty strings, so this is reached only for input made wholly of
		// spaces; an empty string still gives one empty token.
		if (split.length == 0) return null;
		
		for(int i=0; i < split.length; i++) {
		    query.append(URLEncoder.encode(split[i], StandardCharsets.UTF_8));
		    if (i < split.length - 1) {
		    	query.append("+");
		    }
		}
		query.append("&format=json&addressdetails=1"); 
		// After URL encoding the query is plain ASCII, so this ISO-8859-1 to UTF-8 round trip
		// leaves it as it was.
		byte[] bQuery = query.toString().getBytes(StandardCharsets.ISO_8859_1);
		String request = new String(bQuery, StandardCharsets.UTF_8);
		
		try {
			queryResult = getRequest(request);
		} catch (Exception e) {
			LOGGER.error("Error when trying to get data with the following query " + query);
		}
		
		if(queryResult == null) return null;
				
		// The JSONArray constructor throws if the reply is not a JSON array, for instance an error
		// object.
		Object obj = new JSONArray(queryResult);
		
		if(obj instanceof JSONArray) {
			    JSONArray array = (JSONArray) obj;
			    
			    // No match gives an empty map rather than null, so callers can tell "not found"
			    // apart from a failed request. Only the first result is used.
			    if(array.length() > 0) {
			    	JSONObject jsonObject = (JSONObject) array.get(0);
			    	// The service returns lat and lon as JSON strings, hence the String cast
			    	// before parsing to Double.
			    	String lon = (String) jsonObject.get("lon");
			    	String lat = (String) jsonObject.get("lat");
			    	res.put("lon", Double.parseDouble(lon));
			    	res.put("lat", Double.parseDouble(lat));
			    }
		}
		
		return res;
	}
	
	@Override
	public AddressInformation getAddress(String latitude, String longitude, boolean toUpperCase)
	{
		String queryResult = null;
		addressInfo = new AddressInformation();
		StringBuffer query = new StringBuffer();
		query.append("https://nominatim.openstreetmap.org/reverse?format=jsonv2&");
		
		// Empty coordinates return null before any request is made; the values are added to the
		// URL without encoding.
		if (latitude.length() == 0 || longitude.length() == 0) return null;
	    
		query.append("lat=" + latitude + "&");
	    query.append("lon="+ longitude);
		try {
			queryResult = getRequest(query.toString());
		} catch (Exception e) {
			LOGGER.error("Error when trying to get data with the following query " + query);
		}
		
		if(queryResult == null) return null;
		
		JSONObject jsonObjResponse = new JSONObject(queryResult);
	
		// optJSONObject gives null when "address" is missing, which fails the instanceof test, so
		// such a reply returns an AddressInformation with no fields set.
		JSONObject addressNode = jsonObjResponse.optJSONObject("address");
		
		if ((addressNode instanceof JSONObject) && addressNode.length()>0) {
			
			// The house number is added only in front of a road, so "12" and "Main Street" give
			// "12 Main Street"; a house number with no road is dropped.
			String houseNumber = addressNode.has("house_number") ? addressNode.get("house_number").toString()+" ":"";
			String addLine = addressNode.has("road") ? houseNumber+addressNode.get("road").toString():"";
			String postalCode = addressNode.has("postcode") ? addressNode.get("postcode").toString():"";
			
			String city = addressNode.has("city") ? addressNode.get("city").toString():"";
			// City falls back through town, village and county in that order, and the first
			// non-blank value wins.
			city= (city.isBlank() && addressNode.has("town") ? addressNode.get("town").toString():city);
			city= (city.isBlank() && addressNode.has("village") ? addressNode.get("village").toString():city);
			city= (city.isBlank() && addressNode.has("county") ? addressNode.get("county").toString():city);

			String state = addressNode.has("state") ? addressNode.get("state").toString():"";
			// The country code is always upper-cased, "us" becoming "US", whatever toUpperCase
			// says.
			String countryCode = addressNode.has("country_code") ? addressNode.get("country_code").toString().toUpperCase():"";
	
			// The flag affects only the address line, city and state; the postal code stays as
			// returned.
			if(toUpperCase) {
				addLine = addLine.toUpperCase();
				city = city.toUpperCase();
				state = state.toUpperCase();
			}
			
			addressInfo.setField(AddressInformation.ADDRESS,addLine);
			addressInfo.setField(AddressInformation.CITY, city);
			addressInfo.setField(AddressInformation.STATE, state);
			addressInfo.setField(AddressInformation.COUNTRY,countryCode);
			addressInfo.setField(AddressInformation.ZIPCODE, postalCode);
		
		} 
		
		return addressInfo;
	}
	
	private static final Logger LOGGER = Logger.getLogger(OpenStreetMapUtils.class);
}
