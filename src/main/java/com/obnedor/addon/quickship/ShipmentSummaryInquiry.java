/*
 * Shows the shipment summary inquiry web page in an embedded Chromium browser pane for super users
 * only, and answers the page's requests through a message router listener. initContent sizes the
 * pane from a saved font-relative size, builds the page URL from the QS.UI.URL control record plus
 * the "#/inquiry" route, requests a one-time key and creates the browser. On "quickShipReady", a
 * fresh key, the API URL and the user's saved column preferences are posted into the page. JSON
 * requests whose action is "save-csv" write the posted rows to a UTF-8 CSV file in the user's
 * Downloads folder. JSON requests whose action is "save-pref" store the column preferences in the
 * user's WORK.MISC record. On close, the size is saved and the browser references are dropped.
 */
package com.obnedor.addon.quickship;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.browser.chrome.ChromeBrowserManager;
import com.obnedor.browser.chrome.ChromeLoadHandler;
import com.obnedor.browser.chrome.MessageRouterListener;
import com.obnedor.client.ClientResources;
import com.obnedor.tools.EclipseProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.cef.callback.CefQueryCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShipmentSummaryInquiry extends ContentPane implements ChromeLoadHandler{
	private static final long serialVersionUID = 1L;

	private ChromeBrowserManager 			manager;
	private ChromeBrowserManager.Client  	client;
	private ChromeBrowserManager.Browser 	browser;
	private Component 	 	   browserUI;
	private boolean			   useOSR = false;

	private String url;
	private String apiUrl;
	private String title = "Shipment Summary Inquiry";
	/**
	 * Appended to the UI base URL in checkValidSettings.
	 */
	private String contextRoot = "#/inquiry";
	private String oneTimeSession;
	/**
	 * Raw text of the user's preference record; set just before posting and reset to "\"none\""
	 * right after.
	 */
	private String columnPreferences;
	private MessageRouterListener 	messageRouterListener;
	
	public ShipmentSummaryInquiry() {
		setTitle(title);
	}	
	
	/** Override of ContentPane method.  Checks that the current user has authority to view the pane.
	 * If user permission is not granted, an authorization error is displayed and the pane is not shown.
	 */
	public boolean shouldShowPane(ContentPane parent) {
		// Unlike the QuickShip pane, no authorization key is checked here; only super users may
		// open it.
		if (!Authorization.isSuperUser()) {
			EclipseOptionPane.showAuthorizationError(parent);
			return false;
		}
		return true;
	}

	/** initializes the contents of the pane.  All components are created, layouts are set, etc.
	 */
	public void initContent() {
		EclipseProperties externProperties = ClientResources.getExternalProps(); 
		String prefix = getClass().getName();
		String savedWidth  = externProperties.getProperty(prefix + "_width");
		String savedHeight = externProperties.getProperty(prefix + "_height");

		float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.HEIGHT);
		// A saved -1 pair from saveWindowSize falls back to the default size.
		if (savedWidth != null && !savedWidth.isBlank() && savedHeight != null && !savedHeight.isBlank()
				&& Float.parseFloat(savedWidth) > 0 && Float.parseFloat(savedHeight) > 0) {
			// Use settings saved in the external properties file, stored relative to the font size
			float relativeWidth  = Float.parseFloat(savedWidth) * fontHeight;	
			float relativeHeight = Float.parseFloat(savedHeight) * fontHeight;
			setPreferredSize(new Dimension((int)relativeWidth, (int)relativeHeight));
		} else {
			// No window size saved, use a default of 60 x 36 font heights
			setPreferredSize(new Dimension((int)(60 * fontHeight), (int)(36 * fontHeight)));
		}

		checkValidSettings();
		createOneTimeToken();
		createBrowserInstance();
		
		setLayout(new BorderLayout());
		add(browserUI, BorderLayout.CENTER);
	}
	
	private void createOneTimeToken() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("API.CREATE.ONETIMEUSE.KEY", 2);
			sbr.call();
			String errorReason = sbr.getArg(1);
			if(!errorReason.toString().trim().isEmpty()) {
				EclipseOptionPane.showErrorMessage("ErrorMessage", this, "Unable to create an One time session :" + errorReason);	
				closeWindow();
				return;
			}
			this.oneTimeSession = sbr.getArg(0);
			if(this.oneTimeSession.toString().trim().isEmpty()) {
				EclipseOptionPane.showErrorMessage("ErrorMessage", this, "Unable to create an One time session");	
				closeWindow();
			}
		}
		catch (SessionException e) {
			EclipseOptionPane.showErrorMessage("ErrorMessage", this, "Unable to create an One time session");
			closeWindow();
			return;
		}
	}
	
	private void checkValidSettings() {
		EDynArray apiSettings     =  Tools.readControlRecord("API.SETTINGS"); 
		if(apiSettings.toString().trim().isEmpty() || apiSettings.get(1).toString().trim().isEmpty()) {
			EclipseOptionPane.showErrorMessage("ErrorMessage", this, "Missing configuration in control record : API.SETTINGS");	
			closeWindow();
			return;
		}
		
		EDynArray quickShipUIUrl     =  Tools.readControlRecord("QS.UI.URL"); 
		if(quickShipUIUrl.toString().trim().isEmpty() || quickShipUIUrl.get(1).toString().trim().isEmpty()) {
			EclipseOptionPane.showErrorMessage("ErrorMessage", this, "Missing configuration in control record : QS.UI.URL");
			closeWindow();
			return;
		}
			
		apiUrl = apiSettings.get(1).toString();
		url    = quickShipUIUrl.get(1).toString();
		if(!url.endsWith("/"))
			url += "/";
		
		url += contextRoot;
	}
	
	private void createBrowserInstance() {		
		manager = ChromeBrowserManager.getInstance();
		client  = manager.createClient();
		browser = client.createBrowser(url, useOSR, true);
		browserUI = browser.getUIComponent();
		browserUI.setSize(getPreferredSize());
		client.disableContextMenu();
		client.addLoadHandler(this);
				
		messageRouterListener = new MessageRouterListener() {
			public boolean onQuery(ChromeBrowserManager.Browser browser, long query_id, String request, boolean persistent,
					CefQueryCallback callback) {
				if("quickShipReady".equals(request) && browser != null) {
					createOneTimeToken();
					if(oneTimeSession != null && !oneTimeSession.isBlank()) {
						String userId = EclipseSession.getUserID();
						// Preferences live in WORK.MISC under "QS.PREF`" plus the user id. A
						// missing record becomes the JSON text "\"none\"".
						EDynArray userPref = Tools.readRecord("WORK.MISC", "QS.PREF`" + userId);
						if( userPref == null) {
							columnPreferences = "\"none\"";
						} else {
							columnPreferences = userPref.toString();
						}
						
						Object preferences;
						try {
							// nextValue parses the text as any JSON value, so an object, an array,
							// a number or the quoted "none" all pass through. For example,
							// "\"none\"" parses to the string none. Text that is not valid JSON
							// also sends the string "none".
							preferences = new JSONTokener(columnPreferences).nextValue();
						} catch (JSONException e) {
							preferences = "none";
						}
						JSONObject message = new JSONObject();
						message.put("oneTimeSession", oneTimeSession);
						message.put("apiUrl", String.valueOf(apiUrl));
						message.put("columnPreferences", preferences);
						String postDataScript =
								"window.postMessage(" + message.toString() + ", " + JSONObject.quote(targetOrigin(url)) + ");";

						browser.getNative().executeJavaScript(
								postDataScript,
								browser.getUrl(),
								0
								);
						// Reset along with the key so the next ready message rereads the record.
						columnPreferences = "\"none\"";
						oneTimeSession = "";
					}
					callback.success("Session sent");
					return true;
				}

				// Try to parse JSON
				if (request != null && request.startsWith("{")) {
					JSONObject json = new JSONObject(request);
					if ("save-csv".equals(json.optString("action"))) {
						// The data field is a string holding a JSON array, not a nested array;
						// optString returns "" when the field is absent.
						String csvJsonArrayString = json.optString("data"); // JSON array as string
						
						if (csvJsonArrayString.isEmpty()) {
							callback.failure(400, "CSV data is empty");
							return true;
						}
						try {
							String userHome = System.getProperty("user.home");
							String downloadsPath = userHome + File.separator + "Downloads";
							Path outputDir = Paths.get(downloadsPath);
							long timestamp = System.currentTimeMillis();
							// The file name is "ShipmentSummary_" plus the current time in
							// milliseconds, plus ".csv".
							String baseFileName = "ShipmentSummary_" + timestamp + ".csv";
							String outputPath = outputDir.resolve(baseFileName).toString();

							// Parse JSONArray into CSV
							JSONArray array = new JSONArray(csvJsonArrayString);
							if (array.isEmpty()) {
								callback.failure(400, "No data found in CSV JSON");
								return true;
							}

							// Columns come only from the keys of the first row. The same set is
							// iterated for every row, so the column order stays the same
							// throughout; keys missing from a later row become empty quoted
							// fields, and extra keys are dropped.
							Set<String> headers = array.getJSONObject(0).keySet();

							StringBuilder csvBuilder = new StringBuilder();
							// Header names are written without quotes or escaping.
							csvBuilder.append(String.join(",", headers)).append("\n");

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								List<String> values = new ArrayList<>();
								for (String key : headers) {
									Object val = obj.opt(key);
									// Each value is quoted, with inner quotes doubled. For
									// example, He said "hi" becomes "He said ""hi""", and a null
									// or missing value becomes "".
									String safeVal = val != null ? val.toString().replace("\"", "\"\"") : "";
									values.add("\"" + safeVal + "\"");
								}
								csvBuilder.append(String.join(",", values)).append("\n");
							}

							// BOM + CSV bytes
							byte[] bom = new byte[]{(byte)0xEF, (byte)0xBB, (byte)0xBF}; // UTF-8 BOM
							byte[] contentBytes = csvBuilder.toString().getBytes(StandardCharsets.UTF_8);

							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							outputStream.write(bom);
							outputStream.write(contentBytes);
							
							// Creates the Downloads folder if it does not exist yet.
							if (!Files.exists(outputDir)) {
								Files.createDirectories(outputDir);
							}

							// Files.write with no options creates the file or truncates an
							// existing one.
							Files.write(Paths.get(outputPath), outputStream.toByteArray());
							
							callback.success("CSV saved to " + outputPath);
							return true;

						} catch (Exception e) {
							e.printStackTrace();
							callback.failure(500, "Error saving CSV: " + e.getMessage());
							return true;
						}
					} else if ("save-pref".equals(json.optString("action"))) {
						// The preference text is stored exactly as sent; it is parsed only later,
						// when the next ready message posts it.
						String prefString = json.optString("data");
						
						if (prefString.isEmpty()) {
							callback.failure(400, "Preference data is empty");
							return true;
						}
						try {
							String userId = EclipseSession.getUserID();
							EDynArray pref = Tools.readRecord("WORK.MISC", "QS.PREF`" + userId);

							// A missing record is written with the preference text alone.
							// Otherwise the existing record is copied, field 1 is replaced, and
							// both the old and the new record are passed to updateRecord.
							if( pref == null) {
								Tools.writeRecord("WORK.MISC", "QS.PREF`" + userId, prefString);
							} else {
								EDynArray new_pref = new EDynArray(pref);
								new_pref.set(1, prefString);
								Tools.updateRecord(ShipmentSummaryInquiry.this, "QS.PREF`" + userId, new_pref, pref, false, "", "WORK.MISC", false, true);
							}
							// The page is told the result twice: by a savePrefResult event and by
							// the query callback.
							String successScript = 
								    "window.dispatchEvent(new CustomEvent('savePrefResult', { " +
								    	"detail: { status: 'success', message: 'Preferences saved successfully.' }" +
								    "}));";
							browser.getNative().executeJavaScript(successScript, browser.getUrl(), 0);
							callback.success("Preferences saved successfully.");
							return true;
						} catch (Exception e) {
							String failureScript = 
								    "window.dispatchEvent(new CustomEvent('savePrefResult', { " +
								    	"detail: { status: 'error', message: 'Preference data is invalid.' }" +
								    "}));";
							browser.getNative().executeJavaScript(failureScript, browser.getUrl(), 0);
							callback.failure(400, "Preference data is invalid.");
							e.printStackTrace();
							return true;
						}
					}
				}
				// Requests that are not JSON, and JSON with any other action, return false.
				return false;
			}
		};

		client.addMessageRouterListener(messageRouterListener, false);

	}

	/**
	 * Same origin reduction as in QuickShipBrowser: scheme, host and any explicit port, or "*"
	 * when the URL has no scheme or host or cannot be parsed.
	 */
	private static String targetOrigin(String pageUrl) {
		try {
			URI uri = new URI(pageUrl);
			if (uri.getScheme() != null && uri.getHost() != null) {
				return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
			}
		} catch (URISyntaxException | NullPointerException e) {
			// fall through
		}
		return "*";
	}
	public boolean windowCloseAllowed() {
		saveWindowSize();
		client.removeLoadHandler(this);
		client = null;
		browser = null;
		// Takes the browser component out of its container so the pane no longer holds it.
		Container bp = browserUI.getParent();
		if (bp != null) bp.remove(browserUI);
		browserUI = null;
		return true;
	}
	
	public void saveWindowSize() {
		float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.HEIGHT);
		float relativeWidth   = (getWidth()  / fontHeight);
		float relativeHeight  = (getHeight() / fontHeight);	
		
		// Below 8 font heights in either direction, both values are stored as -1, which
		// initContent treats as no saved size.
		if (relativeWidth < 8 || relativeHeight < 8) {
			// Window is too small, just ignore
			relativeWidth = relativeHeight = -1;
		}

		EclipseProperties externProperties = ClientResources.getExternalProps(); 
		String prefix = getClass().getName();
		// Values are stored in font-height units, the same units initContent multiplies by when
		// restoring.
		externProperties.setProperty(prefix + "_width" , "" + relativeWidth);
		externProperties.setProperty(prefix + "_height", "" + relativeHeight);
	}
}
