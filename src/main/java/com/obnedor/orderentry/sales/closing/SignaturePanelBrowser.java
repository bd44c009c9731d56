/*
 * Embeds a Chromium browser through ChromeBrowserManager and shows the given URL in a 275 by 175
 * area. The constructor preloads the native bundle and then builds a client with a custom focus
 * handler and a windowed browser. The browser's native creation and any later URL loads are queued
 * on the Swing event thread. When the browser gains focus, the focus handler clears the Java focus
 * owner, and it takes over the browser's focus requests.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.ContentPane;
import com.obnedor.browser.chrome.ChromeBrowserManager;
import com.obnedor.browser.chrome.ChromeLoadHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefFocusHandlerAdapter;

public class SignaturePanelBrowser extends ContentPane implements ChromeLoadHandler {

	private static final long serialVersionUID = 1L;

	private ChromeBrowserManager manager;
	private ChromeBrowserManager.Client client;
	private ChromeBrowserManager.Browser browser;

	private java.awt.Component browserUI;

	/**
	 * False selects windowed rendering rather than off-screen rendering.
	 */
	private boolean useOSR = false;

	private String url;

	private String title = "Signature Panel Chromium Browser";

	public SignaturePanelBrowser(String url) {
		// Call the superclass constructor
		super();

		// Set the title
		setTitle(title);

		// Must be set before createBrowserInstance, which passes it to createBrowser.
		this.url = url;

		// Initialize CEF native (i.e. JCEF Native Bundle).
		ChromeBrowserManager.preload();

		createBrowserInstance();
	}

	private void createBrowserInstance() {
		// Create the client, the browser instance and its UI component
		manager = ChromeBrowserManager.getInstance();
		client = manager.createClient();
		// The focus handler is attached before the browser is created, so it covers the browser
		// from the start.
		client.addFocusHandler(new CustomFocusHandler());
		useOSR = false;
		browser = client.createBrowser(url, useOSR, true);

		// Creation is deferred to the event thread. Because invokeLater runs tasks in order, a
		// loadUrl call made right after construction runs after this task.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				browser.createImmediately();
			}
		});

		// Create dimension for components
		Dimension dim = new Dimension(275, 175);

		// Build UI componenets
		browserUI = browser.getUIComponent();
		browserUI.setSize(dim);
		// FlowLayout sizes children by their preferred size, so the preferred size is what keeps
		// the browser at 275 by 175.
		browserUI.setPreferredSize(dim);

		// Create main panel to contain ChromeBrowser UI component
		JPanel mainPanel = new JPanel(new FlowLayout());
		mainPanel.setSize(dim);
		mainPanel.add(browserUI);

		// Construct the container
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

		// Make the panel visible
		setVisible(true);
	}
	
	public void loadUrl(final String url) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				browser.loadUrl(url);
			}
		});
	}
	
	/**
	 * The handler is registered on the client and so applies to the browser that this client
	 * created.
	 */
	public void addLoadHandler(ChromeLoadHandler loadHandler) {
		client.addLoadHandler((loadHandler));
	}
	
	public class CustomFocusHandler extends CefFocusHandlerAdapter {
		@Override
		public void onGotFocus(CefBrowser browser) {
	        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	        Component focusedComponent = focusManager.getPermanentFocusOwner();
	        // Both the permanent and the global focus owners are cleared, but only when a Java
	        // component currently holds permanent focus.
	        if (focusedComponent != null) {
	            focusManager.clearFocusOwner();
	            focusManager.clearGlobalFocusOwner();
	        }
		}
		@Override
    	public boolean onSetFocus(CefBrowser browser, CefFocusHandler.FocusSource source) {
			return true; // Return true to prevent default focus setting behavior
        }

	}
}
