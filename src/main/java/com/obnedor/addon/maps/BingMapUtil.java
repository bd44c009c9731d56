/*
 * Implements the map lookups against the Bing Maps REST Locations service. getCoordinates turns a
 * free-text address into a latitude/longitude map, and getAddress turns a coordinate pair into an
 * AddressInformation. Both build a URL, attach the stored key, fetch the body through getRequest
 * and read from the first entry of resourceSets and then of resources. A failed request is logged
 * and yields null, a JSON failure prints a stack trace and yields null, and a response without
 * resource sets yields an empty result rather than null.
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
import org.json.JSONException;
import org.json.JSONObject;

public class BingMapUtil extends MapUtility {

    public BingMapUtil(String key) {
        this.key = key;
    }

    /**
     * Sends a GET with an English Accept-Language header and returns the body with its lines
     * joined without separators; connection or read failures are thrown to the caller.
     */
    @Override
    public String getRequest(String url) throws Exception {
        URL target = new URL(url);
        HttpURLConnection con = (HttpURLConnection) target.openConnection();

        // optional default is GET

        con.setRequestMethod("GET");

        //add request header
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

        int responseCode = con.getResponseCode();
        String line = "";
        StringBuilder resp = new StringBuilder();

        BufferedReader in;
        InputStream stream;

        // Status codes of 400 and above are read from the error stream, so an error body comes
        // back as text instead of an exception, and callers then try to parse it as JSON.
        if (responseCode < 400) {
            stream = con.getInputStream();
        } else {
            stream = con.getErrorStream();
        }

        in = new BufferedReader(new InputStreamReader(stream));

        while ((line = in.readLine()) != null) {
            byte[] bytes = line.getBytes();
            resp.append(new String(bytes, StandardCharsets.UTF_8));
        }
        in.close();
        return resp.toString();
    }

    /**
     * Get the coordinates from the address provided by the parameter
     *
     * @param address Address to search for coordinates
     * @return Map with latitude and longitude, or null on failure
     */
    @Override
    public Map<String, Double> getCoordinates(String address) {
        String[] split = address.split(" ");
        String queryResult = null;
        StringBuffer query = new StringBuffer();
        Map<String, Double> response = new HashMap<String, Double>();

        query.append("http://dev.virtualearth.net/REST/v1/Locations/");

        // split gives no parts only when the address is made up entirely of spaces; an empty
        // string still gives one empty part and goes on to the request.
        if (split.length == 0) {
            return null;
        }

        // Each part is URL-encoded on its own and the parts are joined with '+', so "1 Main St"
        // becomes .../Locations/1+Main+St.
        for (int i = 0; i < split.length; i++) {
            query.append(URLEncoder.encode(split[i], StandardCharsets.UTF_8));
            if (i < split.length - 1) {
                query.append("+");
            }
        }

        // The key is kept out of the logged query
        String loggedQuery = query.toString();
        query.append("?key=" + key);

        // A failed request is only logged; queryResult stays null and the next check returns null.
        try {
            queryResult = getRequest(query.toString());
        } catch (Exception e) {
            LOGGER.error("Error when trying to get data with the following query " + loggedQuery);
        }

        if (queryResult == null) {
            return null;
        }

        try {
            JSONObject jsonObjResponse = new JSONObject(queryResult);
            JSONArray resourceSets = jsonObjResponse.optJSONArray("resourceSets");
            // A missing or empty resourceSets array skips extraction and returns the still-empty
            // map, so callers can get an empty map rather than null.
            if (resourceSets instanceof JSONArray && resourceSets.length() > 0) {
                JSONObject locationJson = (JSONObject) resourceSets.get(0);
                JSONArray resourcesArray = locationJson.getJSONArray("resources");
                // Only the first resource is used; an empty resources array makes get(0) throw
                // JSONException, which is handled below by returning null.
                locationJson = (JSONObject) resourcesArray.get(0);
                JSONArray location = locationJson.getJSONArray("geocodePoints");
                JSONArray coords = ((JSONObject) location.get(0)).getJSONArray("coordinates");
                // coordinates holds latitude first and longitude second; each is turned into text
                // and parsed as a double before being stored under lat and lon.
                String lat = coords.get(0).toString();
                String lon = coords.get(1).toString();
                response.put("lon", Double.parseDouble(lon));
                response.put("lat", Double.parseDouble(lat));
            }
            return response;
        } catch (JSONException jException) {
            jException.printStackTrace();
            return null;
        }
    }

    /**
     * Get the address of the provided latitude and longitude
     *
     * @param latitude  Latitude value
     * @param longitude Longitude value
     * @param toUpperCase boolean value
     * @return AddressInformation object
     */
    @Override
    public AddressInformation getAddress(String latitude, String longitude, boolean toUpperCase) {
        String queryResult = null;
        String addLine, postalCode, city, state, country;
        // The shared addressInfo field is replaced on every call, so an object returned earlier is
        // not filled in by later lookups.
        addressInfo = new AddressInformation();
        StringBuffer query = new StringBuffer();

        query.append("http://dev.virtualearth.net/REST/v1/Locations/");

        // Only empty strings are rejected here; whitespace or non-numeric values are sent as they
        // are.
        if (latitude.length() == 0 || longitude.length() == 0) {
            return null;
        }

        // For 47.6 and -122.3 the path becomes .../Locations/47.6,-122.3, and the key and
        // incl=ciso2 follow as query parameters.
        query.append(latitude + ",");
        query.append(longitude);

        // The key is kept out of the logged query
        String loggedQuery = query.toString();
        query.append("?key=" + key);
        query.append("&incl=ciso2");

        try {
            queryResult = getRequest(query.toString());
        } catch (Exception e) {
            LOGGER.error("Error when trying to get data with the following query " + loggedQuery);
        }

        if (queryResult == null) {
            return null;
        }

        try {
            JSONObject addressJson, jsonObjResponse = new JSONObject(queryResult);
            JSONArray resourceSets = jsonObjResponse.optJSONArray("resourceSets");
            // Without resource sets the new, unfilled AddressInformation is returned instead of
            // null.
            if (resourceSets instanceof JSONArray && resourceSets.length() > 0) {
                JSONObject locationJson = (JSONObject) resourceSets.get(0);
                JSONArray resourcesArray = locationJson.getJSONArray("resources");
                locationJson = (JSONObject) resourcesArray.get(0);
                addressJson = locationJson.getJSONObject("address");
                addLine = addressJson.has("addressLine") ? addressJson.get("addressLine").toString() : "";
                postalCode = addressJson.has("postalCode") ? addressJson.get("postalCode").toString() : "";
                city = addressJson.has("locality") ? addressJson.get("locality").toString() : "";
                // When locality is absent or blank, adminDistrict2 is used as the city if the
                // response has it.
                city = city.isBlank() && addressJson.has("adminDistrict2") ? addressJson.get("adminDistrict2").toString() : city;
                state = addressJson.has("adminDistrict") ? addressJson.get("adminDistrict").toString() : "";
                country = addressJson.has("countryRegionIso2") ? addressJson.get("countryRegionIso2").toString() : "";
                // The postal code is left as received; only the other four values are upper-cased.
                if (toUpperCase) {
                    addLine = addLine.toUpperCase();
                    city = city.toUpperCase();
                    state = state.toUpperCase();
                    country = country.toUpperCase();
                }
                addressInfo.setField(AddressInformation.ADDRESS, addLine);
                addressInfo.setField(AddressInformation.CITY, city);
                addressInfo.setField(AddressInformation.STATE, state);
                addressInfo.setField(AddressInformation.COUNTRY, country);
                addressInfo.setField(AddressInformation.ZIPCODE, postalCode);
            }
        } catch (JSONException jException) {
            jException.printStackTrace();
            return null;
        }

        return addressInfo;
    }

    /**
     * Key to use Bing Map API Key
     */
    private String key = "";

    protected AddressInformation addressInfo;
    private static final Logger LOGGER = Logger.getLogger(BingMapUtil.class);
}
