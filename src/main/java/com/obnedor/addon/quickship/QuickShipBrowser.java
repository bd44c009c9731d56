/*
 * Shows the QuickShip web page inside an embedded Chromium browser pane and passes it what it
 * needs to call the server API. Only super users or holders of the QUICKSHIP.PROCESS.SHIP key may
 * open it. initContent sizes the pane from a saved font-relative size, reads the API and UI URLs
 * from control records, requests a one-time key, reads the terminal id, then builds the browser
 * and its message listener. When the page sends "quickShipReady", a fresh key is fetched and
 * posted into the page along with the API URL, order id and terminal id, then cleared. On close,
 * the size is saved and the browser references are dropped.
 */
package com.obnedor.addon.quickship;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseOptionPane;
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
import java.net.URI;
import java.net.URISyntaxException;

import org.cef.callback.CefQueryCallback;
import org.json.JSONObject;

public class QuickShipBrowser extends ContentPane implements ChromeLoadHandler{
	private static final long serialVersionUID = 1L;

	private ChromeBrowserManager 			manager;
	private ChromeBrowserManager.Client  	client;
	private ChromeBrowserManager.Browser 	browser;
	private Component 	 	   browserUI;
	/**
	 * Passed as the second argument of createBrowser and never changed in this class.
	 */
	private boolean			   useOSR = false;

	private String url;
	private String apiUrl;
	private String terminalId;
	private String title = "QuickShip";
	/**
	 * Set by createOneTimeToken and reset to "" right after it is posted, so each key reaches the
	 * page at most once.
	 */
	private String oneTimeSession;
	/**
	 * Set only by the one-argument constructor; with the no-argument constructor it stays null and
	 * String.valueOf sends the text "null" as orderID.
	 */
	private String orderID;
	private MessageRouterListener 	routerListener;
	
	public QuickShipBrowser() {
		setTitle(title);
	}	
	
	public QuickShipBrowser(String orderID) {
		this.orderID = orderID;
	}	
	
	
	/** Override of ContentPane method.  Checks that the current user has authority to view the pane.
	 * If user permission is not granted, an authorization error is displayed and the pane is not shown.
	 */
	public boolean shouldShowPane(ContentPane parent) {
		// A super user passes even without the QUICKSHIP.PROCESS.SHIP key.
		boolean isAllowed = Authorization.checkKey("QUICKSHIP.PROCESS.SHIP");
		if (!(Authorization.isSuperUser() || isAllowed)) {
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
		// Keys are the fully qualified class name plus "_width" or "_height", matching what
		// saveWindowSize writes.
		String savedWidth  = externProperties.getProperty(prefix + "_width");
		String savedHeight = externProperties.getProperty(prefix + "_height");

		float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.HEIGHT);
		// Both values must be present and positive; a saved -1 pair from saveWindowSize falls
		// back to the default size.
		if (savedWidth != null && !savedWidth.isBlank() && savedHeight != null && !savedHeight.isBlank()
				&& Float.parseFloat(savedWidth) > 0 && Float.parseFloat(savedHeight) > 0) {
			// Use settings saved in the external properties file, stored relative to the font size
			float relativeWidth  = Float.parseFloat(savedWidth) * fontHeight;	
			float relativeHeight = Float.parseFloat(savedHeight) * fontHeight;
			// For example, a saved width of 60 with a font height of 14 gives a preferred width of
			// 840 pixels.
			setPreferredSize(new Dimension((int)relativeWidth, (int)relativeHeight));
		} else {
			// No window size saved, use a default of 72 x 43 font heights
			setPreferredSize(new Dimension((int)(72 * fontHeight), (int)(43 * fontHeight)));
		}

		// checkValidSettings must run before createBrowserInstance, because it sets url, which the
		// browser loads and targetOrigin reads.
		checkValidSettings();
		createOneTimeToken();
		getTerminalID();
		createBrowserInstance();
		
		setLayout(new BorderLayout());
		// browserUI only exists after createBrowserInstance has run.
		add(browserUI, BorderLayout.CENTER);
	}
	
	public void getTerminalID() {
		terminalId =  ClientResources.getTerminalID();
	}
	
	private void createOneTimeToken() {
		try {
			// The subroutine has two arguments: argument 0 returns the key and argument 1 an error
			// reason. A non-empty reason is checked first, so the key is then never read.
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
	}
	
	private void createBrowserInstance() {
		manager = ChromeBrowserManager.getInstance();
		client  = manager.createClient();
		browser = client.createBrowser(url, useOSR, true);
		browserUI = browser.getUIComponent();
		browserUI.setSize(getPreferredSize());
		client.disableContextMenu();
		// Removed again in windowCloseAllowed.
		client.addLoadHandler(this);
				
		routerListener = new MessageRouterListener() {
			public boolean onQuery(ChromeBrowserManager.Browser browser, long query_id, String request, boolean persistent,
					CefQueryCallback callback) {

				// Each ready message fetches a new key, replacing the one made in initContent. The
				// callback reports success even when no key could be made and nothing was posted.
				if("quickShipReady".equals(request) && browser != null) {
					createOneTimeToken();
					if(oneTimeSession != null && !oneTimeSession.isBlank()) {
						JSONObject message = new JSONObject();
						message.put("oneTimeSession", oneTimeSession);
						message.put("apiUrl", String.valueOf(apiUrl));
						message.put("orderID", String.valueOf(orderID));
						message.put("terminalId", String.valueOf(terminalId));
						// The target origin limits delivery to the origin of the configured page
						// URL, or "*" when that cannot be worked out.
						String postDataScript =
								"window.postMessage(" + message.toString() + ", " + JSONObject.quote(targetOrigin(url)) + ");";

						browser.getNative().executeJavaScript(
								postDataScript,
								browser.getUrl(),
								0
								);
						oneTimeSession = "";
					}
					callback.success("Session sent");
					return true;
				}

				// Closes the pane but still falls through to return false.
				if ("closeQuickShip".equals(request)) {
				    QuickShipBrowser.this.closeWindow();
				}
				return false;
			}

			@Override
			public void onQuery(ChromeBrowserManager.Browser eclipseBrowser, long queryId) {
			}
		};

		client.addMessageRouterListener(routerListener, false);
	}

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
		// Width and height are stored in units of the font height, matching what initContent
		// multiplies by when restoring.
		float relativeWidth   = (getWidth()  / fontHeight);
		float relativeHeight  = (getHeight() / fontHeight);	
		
		// Below 8 font heights in either direction, both values are stored as -1, which
		// initContent treats as no saved size. For example, 100 pixels at font height 14 is about
		// 7.1.
		if (relativeWidth < 8 || relativeHeight < 8) {
			// Window is too small, just ignore
			relativeWidth = relativeHeight = -1;
		}

		EclipseProperties externProperties = ClientResources.getExternalProps(); 
		String prefix = getClass().getName();
		// Stored as float text, such as "60.0", which initContent reads back with
		// Float.parseFloat.
		externProperties.setProperty(prefix + "_width" , "" + relativeWidth);
		externProperties.setProperty(prefix + "_height", "" + relativeHeight);
	}
}
