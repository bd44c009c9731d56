/*
 * Hosts an embedded Chrome browser inside a ContentPane. The browser is built only when
 * initContent() runs, using the URL and the useOSR flag held at that moment, so setUseOSR has an
 * effect only before then. Its UI component fills the pane through a BorderLayout. Closing drops
 * the client, browser and component references and empties the pane, unless the superclass refuses
 * the close.
 */
package com.obnedor.testing;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.browser.chrome.ChromeBrowserManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

public class EclipseChromeBrowser extends ContentPane {

	private static final long serialVersionUID = 1L;
	
    private ChromeBrowserManager manager;
    private ChromeBrowserManager.Client client;
    private ChromeBrowserManager.Browser browser;
    private Component browserUI;
    private boolean useOSR = false;
    private String url;
    private String title = "ChromeBrowser";
    
    public EclipseChromeBrowser(boolean useOSR, String url) {
    	super();
        setTitle(title);
		this.useOSR = useOSR;
		this.url = url;
	}
    
    public EclipseChromeBrowser(String url) {
    	super();
        setTitle(title);
		this.url = url;
	}

    public boolean isUseOSR() {
		return useOSR;
	}

	public void setUseOSR(boolean useOSR) {
		this.useOSR = useOSR;
	}

	/**
	 * Sizes the parent frame to this pane's current size when the frame opens.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
        Dimension size = getSize();
        EclipseFrame f = getParentFrame();
        f.setSize(size);
    }

    public void initContent() {
    	createBrowserInstance();
        setLayout(new BorderLayout());
        add(browserUI, BorderLayout.CENTER);
    }
    
    private void createBrowserInstance() {
        manager = ChromeBrowserManager.getInstance();
        client = manager.createClient();
        browser = client.createBrowser(url, useOSR, true);
        browserUI = browser.getUIComponent();
        Dimension size = getSize();
        setSize(size);
        client.disableContextMenu();
    }
    
    /**
     * A refusal from the superclass leaves the browser untouched; only an allowed close releases
     * it.
     */
    public boolean windowCloseAllowed() {
        if(!super.windowCloseAllowed()){
            return false;
        }
        this.client = null;
        this.browser = null;
        this.browserUI = null;
        removeAll();
        return true;
    }
}
