/*
 * Wraps the configured online map service for address screens. The constructor loads the
 * MAP.SETTINGS control record and picks an OpenStreetMapUtils or a BingMapUtil, to which the
 * request, coordinate and address lookups delegate. showStaticMap takes coordinates from the
 * latitude and longitude fields or, when either is blank, geocodes the address fields, then opens
 * a MapImageViewer dialog. showMapOnBrowser resolves coordinates the same way, runs a
 * MapSocketServer for the interactive map, writes the coordinates it returns into the fields and,
 * according to the update settings, reverse-geocodes them into the address fields.
 */
package com.obnedor.addon.maps;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ZipcodeInputField;
import com.intuit.dms.framework.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class MapHandler {

    /**
     * Determine if it is OSM
     */
    private boolean osm = false;
    /**
     * Either or not to update latitude and/or longitude fields automatically
     */
    private boolean autoLatLon;
    /**
     * MapUtility object to deal with the map implementation
     */
    private MapUtility mapUtil;
    /**
     * Map key used in the API Calls
     */
    private String key;
    /**
     * Control Record which holds information about the map
     */
    private EDynArray mapSettings;
    /**
     * MapSocketServer Object
     */
    private MapSocketServer server;
    /**
     * Online MapService to use, either Open Street Map or Bing Map
     */
    private String service;
    /**
     * Update Coordinates setup
     */
    private String updCoordinates;
    /**
     * Update Address based on provided coordinates setup
     */
    private String updAddress;
    /**
     * Time to Close the Socket Connection
     */
    private int timeout;
    /**
     * Either or not to convert the address fields to upper case
     */
    private boolean convertToUpperCase = false;
    private static final Logger LOGGER = Logger.getLogger(MapHandler.class);

    /**
     * Function to get the State abbreviation
     * @param state State value to get the abbreviation
     * @return State Abbreviation
     */
    public String getStateAbbreviation(String state) {
        // Stays empty when the subroutine call fails with SessionException; otherwise holds what
        // the subroutine leaves in argument 2.
        String abbreviation = "";
        try {
            // Subroutine to look up the state abbreviation
            EclipseSubroutine getAbbreviation = new EclipseSubroutine("STATE.NAME.GET", 4);
            // Argument 0 is the fixed 'S' flag and argument 1 the given state name; the result is
            // read back from argument 2 after call().
            getAbbreviation.setArg(0, 'S');
            getAbbreviation.setArg(1, state);
            getAbbreviation.call();
            abbreviation = getAbbreviation.getArg(2).toString();
        } catch (SessionException e) {
            LOGGER.error("Failed to complete call to subroutine STATE.NAME.GET.", e);
        }

        return abbreviation;
    }

    /**
     * Constructor
     */
    public MapHandler() {
        // Settings must be loaded first because the enabled check and the service choice both read
        // the service field.
        initMapService();
        if (isMapServiceEnabled()) {
            // Only the name "Open Street Maps", ignoring case, selects OpenStreetMapUtils; any
            // other non-blank service name selects BingMapUtil with the configured key.
            if (service.equalsIgnoreCase("Open Street Maps")) {
                osm = true;
            }
            mapUtil = osm ? new OpenStreetMapUtils() : new BingMapUtil(key);
        } else {
            // With no service configured mapUtil stays null, so getRequest, getCoordinates and
            // getAddress must only be called when isMapServiceEnabled is true.
            mapUtil = null;
        }
    }

    /**
     * Function to sync the control record information to the object attributes
     */
    private void initMapService() {
        // Read the MAP.SETTINGS control record and extract information
        mapSettings = Tools.readControlRecord("", "MAP.SETTINGS", false);
        // Record positions 1 to 7 hold the service name, key, auto lat/lon flag, coordinate update
        // mode, address update mode, timeout and upper-case flag.
        service = mapSettings.get(1).toString();
        key = mapSettings.get(2).toString();
        autoLatLon = mapSettings.get(3).toBoolean();
        updCoordinates = mapSettings.get(4).toString();
        updAddress = mapSettings.get(5).toString();
        timeout = mapSettings.get(6).toInt();
        // Only the text Yes, in any case, turns upper-casing on; any other value leaves it off.
        convertToUpperCase = mapSettings.get(7).toString().equalsIgnoreCase("Yes");
        // Establish a default timeout of 15
        timeout = (timeout <= 0) ? 15 : timeout;
    }

    /**
     *
     * @return True if an online map service is configured
     */
    public boolean isMapServiceEnabled() {
        // A service name made only of whitespace counts as not configured.
        return !service.trim().isEmpty();
    }

    /**
     *
     * @return String Return the online service ID
     */
    public String getService() {
        return service;
    }

    public boolean isOSM() {
        return osm;
    }

     /**
     *
     * @return String Return the online service key
     */
    public String getKey() {
        return key;
    }

    /**
     *
     * @return TimeOut integer value
     */
    public int getTimeOut() {
        return timeout;
    }

    /**
     *
     * @return True if the service is enabled and at the same time latitude or
     *         longitude must be updated
     */
    public boolean isAutomaticLatLonEnabled() {
        // Auto lat/lon is reported as on only when a service is also configured.
        return isMapServiceEnabled() && autoLatLon;
    }

    public String getCoordinatesSetup() {
        return updCoordinates;
    }

    public String getAddressSetup() {
        return updAddress;
    }

    /**
     *
     * @param url Service URL to submit a GET request
     * @return Response body of the request
     * @throws Exception if the request fails
     */
    public String getRequest(String url) throws Exception {
        return mapUtil.getRequest(url);
    }

    /**
     *
     * @param address String address to find coordinates
     * @return Map object with latitude and longitude
     */
    public Map<String, Double> getCoordinates(String address) {

        try {
            address = Tools.replace(address, "\n", " ");
            address = Tools.replace(address, ":", " ");
            address = address.replace('\u00fd', ' ');
            address =  encodeValue(address);
        } catch(java.io.UnsupportedEncodingException e) {
            System.out.println("Error with the address: " + address);
            return null;
        }

        return mapUtil.getCoordinates(address);
    }

    /**
     *
     * @param latitude  String with the latitude value
     * @param longitude String with the longitude value
     * @return AddressInformation object
     */
    public AddressInformation getAddress(String latitude, String longitude) {
        // The upper-case setting from MAP.SETTINGS decides whether the address parts come back
        // upper-cased.
        return mapUtil.getAddress(latitude, longitude, convertToUpperCase);
    }

    public void showStaticMap(ContentPane currentPane, NumberInput latitude_field, NumberInput longitude_field,
            AddressInputArea address_field, AddressComponentInput city_field, AddressComponentInput state_field,
            AddressComponentInput country_field, ZipcodeInputField zip_field) {
        String lat = latitude_field.getDisplayString();
        String lon = longitude_field.getDisplayString();
        String latitude, longitude;

        // Typed coordinates are used as they are; the address is geocoded only when either
        // coordinate field is blank.
        if (lat.trim().isBlank() || lon.trim().isBlank()) {
            String address = address_field.getDisplayString().trim();
            address = Tools.replace(address, "\n", " ");
            String city = city_field.getDisplayString();
            String state = state_field.getDisplayString();
            String zip = zip_field.getDisplayString();
            String country = country_field != null ? country_field.getDisplayString() : "";
            // A missing country field or a blank country defaults to US in the geocoding query.
            country = country.isBlank() ? "US" : country;

            // Street, city, state and zip must all be filled; the query joins them as
            // address,city,state,zip,country.
            if (address.isBlank() || city.isBlank() || state.isBlank() || zip.isBlank()) {
                EclipseOptionPane.showErrorMessage("LATLON_ERROR", currentPane, "Set Latitude and Longitude or Address");
                return;
            } else {
                Map<String, Double> coords = getCoordinates(address + "," + city + "," + state + "," + zip + "," + country);

                try {
                    // A null map or a map without lat or lon throws here and is reported as the
                    // unreachable-service error.
                    lat = coords.get("lat").toString();
                    lon = coords.get("lon").toString();
                    if (lat.isBlank() || lon.isBlank()) {
                        EclipseOptionPane.showErrorMessage("ADDR_ERROR", currentPane, "Service not able to determine location.");
                        return;
                    }
                } catch (Exception e) {
                    EclipseOptionPane.showErrorMessage("NET_ERROR", currentPane, "Could not reach Service.");
                    return;
                }
            }
        }

        latitude = lat;
        longitude = lon;

        try {
            // The viewer gets this handler so it can read the service type and key; any failure to
            // open the dialog is ignored.
            EclipseWindowController.showDialog(currentPane, new MapImageViewer(latitude, longitude, getInstance()), true);
        } catch (Exception e) {
            // Nothing
        }
    }

    public boolean showMapOnBrowser(ContentPane currentPane, NumberInput latitude_field, NumberInput longitude_field,
          AddressInputArea address_field, AddressComponentInput city_field, AddressComponentInput state_field,
          AddressComponentInput country_field, ZipcodeInputField zip_field) {
        String lat = latitude_field.getDisplayString();
        String lon = longitude_field.getDisplayString();
        String latitude, longitude;
        // A new MapSocketServer replaces the field on each call and is created before the
        // coordinates are checked.
        server = new MapSocketServer(0, currentPane);

        if (lat.trim().isBlank() || lon.trim().isBlank()) {
            String address = address_field.getDisplayString().trim();
            String city = city_field.getDisplayString();
            String state = state_field.getDisplayString();
            String zip = zip_field.getDisplayString();
            String country = country_field != null ? country_field.getDisplayString() : "";
            country = country.isBlank() ? "US" : country;

            if (address.isBlank() || city.isBlank() || state.isBlank() || zip.isBlank()) {
                EclipseOptionPane.showErrorMessage("LATLON_ERROR", currentPane, "Set Latitude and Longitude or Address");
                return false;
            } else {
                Map<String, Double> coords = getCoordinates(address + "," + city + "," + state + "," + zip + "," + country);

                try {
                    lat = coords.get("lat").toString();
                    lon = coords.get("lon").toString();
                    if (lat.isBlank() || lon.isBlank()) {
                        EclipseOptionPane.showErrorMessage("ADDR_ERROR", currentPane, "Cannot determine Latitude and Longitude by Address");
                        return false;
                    }
                } catch (Exception e) {
                    // For Bing the message adds a hint to check the API key; for OSM it does not.
                    String reviewKey = isOSM() ? "" : " Check the Map API Key.";
                    EclipseOptionPane.showErrorMessage("NET_ERROR", currentPane, "Could not determine the location with provided Address" + reviewKey);
                    return false;
                }
            }
        }

        latitude = lat;
        longitude = lon;

        try {
            // The service type, key, starting coordinates and timeout go to the server; the
            // coordinates picked on the map are read only after stopServer.
            server.startServer(isOSM(), getKey(), latitude, longitude, getTimeOut());
            server.stopServer();
            lat = server.getLatitude();
            lon = server.getLongitude();
        } catch (Exception e) {
            // Error dialogs appear only while the pane is still showing; the server is stopped
            // again and false is returned.
            if (currentPane.isShowing()) {
                EclipseOptionPane.showErrorMessage("MAP_ERROR", currentPane, "Not able to display the map through the browser");
            }
            e.printStackTrace();
            server.stopServer();
            return false;
        }

        // A timeout is checked before blank results; both return false without touching the
        // fields.
        if (server.isTimeOuted()) {
            if (currentPane.isShowing()) {
                EclipseOptionPane.showErrorMessage("TIMEOUT_ERROR", currentPane, "Interactive Map Timeout");
            }
            return false;
        } else if (lat == null || lon == null || lat.isBlank() || lon.isBlank()) {
            if (currentPane.isShowing()) {
                EclipseOptionPane.showErrorMessage("URL_ERROR", currentPane, "Not able to determine latitude and longitude");
            }
            return false;
        }

        // If the returned coordinates match the current values, no prompt is shown
        if (lat.trim().equalsIgnoreCase(latitude_field.getID()) && lon.trim().equalsIgnoreCase(longitude_field.getID())) {
            return false;
        }

        // Possible values: No, Yes, Prompt
        String updCoordinates = getCoordinatesSetup();
        // Possible values: No, Yes, Prompt
        String updAddress = getAddressSetup();

        // The No setting leaves everything unchanged; Yes updates without asking, and Prompt asks
        // only while the pane is showing, returning false otherwise.
        if (lat.length() > 0 && lon.length() > 0 && !updCoordinates.equalsIgnoreCase("No")) {
            // Yes = 3, No = 1
            int res = 3;

            if (updCoordinates.equalsIgnoreCase("Prompt")) {
                if (!currentPane.isShowing()) {
                   return false;
                }
                // Shows a Prompt to confirm about updating coordinates
                res = EclipseOptionPane.showConfirmDialog("confirmCoordinates", currentPane, "Do you want to update the coordinates?");
            }

            // Only this result writes the new coordinates into the fields and goes on to the
            // address step; under Prompt it is the user's dialog answer.
            if (res == EclipseOptionPane.OK_OPTION) {
                latitude_field.setValue(lat);
                longitude_field.setValue(lon);

                res = 3;

                // The address is looked up unless the setting is No or the user declines; with
                // Prompt and a hidden pane no dialog appears, res stays 3 and the address is
                // updated.
                if (updAddress.equalsIgnoreCase("Prompt") && currentPane.isShowing()) {
                    res = EclipseOptionPane.showConfirmDialog("confirmAddressChange", currentPane, "Do you want to update the Address as well?");
                } else if (updAddress.equalsIgnoreCase("No")){
                    res = 1;
                }

                if (res == 3) {
                    try {
                        // The reverse lookup uses the display strings of the fields just set; a
                        // null result or any failure falls into the catch, which clears every
                        // address field.
                        AddressInformation addressInfo = getAddress(latitude_field.getDisplayString(), longitude_field.getDisplayString());
                        String country = addressInfo.getField(AddressInformation.COUNTRY);
                        String state = addressInfo.getField(AddressInformation.STATE);

                        // Check Country to establish if we must check for abbreviations on the State
                        if (country.equals("US") || country.equals("USA") || country.trim().isEmpty()) {
                            if (state.trim().length() > 2) {
                                state = getStateAbbreviation(state);
                            }
                        }

                        address_field.setID(addressInfo.getField(AddressInformation.ADDRESS));
                        city_field.setValue(addressInfo.getField(AddressInformation.CITY));
                        state_field.setValue(state);
                        zip_field.setValue(addressInfo.getField(AddressInformation.ZIPCODE));
                        if (country_field != null) {
                            country_field.setValue(country);
                        }
                    } catch (Exception e) {
                        address_field.setID("");
                        city_field.setValue("");
                        state_field.setValue("");
                        zip_field.setValue("");
                        if (country_field != null) {
                            country_field.setValue("");
                        }
                        EclipseOptionPane.showErrorMessage("ADDRESS_ERROR", currentPane, "Not able to determine the new address");
                    }
                }
                // True means the coordinates were written, whether or not the address update
                // worked.
                return true;
            }
        }
        return false;
    }

    /**
     * Returns this handler; showStaticMap passes it to the viewer.
     */
    public MapHandler getInstance() {
        return this;
    }

    private String encodeValue(String value) throws UnsupportedEncodingException {
        // Uses form encoding in UTF-8, so spaces become '+' and commas become %2C.
        return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
    }
}
