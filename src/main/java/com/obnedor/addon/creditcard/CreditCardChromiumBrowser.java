/*
 * Hosts a Chromium browser page inside a content pane whose size is saved and restored in units of
 * the font height. The constructor only preloads the browser manager. The client and browser are
 * built when the frame opens, the browser is created on the Swing event thread, and then its
 * component fills the pane. At close, the current URL is kept for getLastResult and the client,
 * browser and component references are cleared, so getLastResult returns null until the window has
 * been closed once.
 */
package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.browser.chrome.ChromeBrowserManager;
import com.obnedor.client.ClientResources;
import com.obnedor.tools.EclipseProperties;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Base implementation for Credit Card windows using Chromium browser. In this implementation the
 * browser instance is created at frameOpened time.
 * 
 */
public class CreditCardChromiumBrowser extends ContentPane {
    private static final long serialVersionUID = 1L;

    /** Chromium browser manager */
    private ChromeBrowserManager manager;

    private ChromeBrowserManager.Client client;
    private ChromeBrowserManager.Browser browser;
    private Component browserUI;
    /**
     * Passed to createBrowser as its off-screen rendering flag; nothing in this class sets it to
     * anything but false.
     */
    private boolean useOSR = false;
    /**
     * Stays null until windowCloseAllowed reads the URL the browser last showed.
     */
    private String lastUrl = null;
    private String url;
    private static final Logger LOGGER =
    		Logger.getLogger(CreditCardChromiumBrowser.class);
    
    /**
     * Use this constructor to display CreditCard window without an OSR browser.
     */
    public CreditCardChromiumBrowser(boolean useOSR, final String windowTitle, String url) {
    	ChromeBrowserManager.preload();
    	this.url = url;
    	setTitle(windowTitle);
    }    
    
    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        createBrowserInstance();
    }
    
    @Override
    public void initContent() {
        EclipseProperties externProperties = ClientResources.getExternalProps();
        String prefix = getClass().getName();

        String savedWidth = externProperties.getProperty(prefix + "_width");
        String savedHeight = externProperties.getProperty(prefix + "_height");
        float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.HEIGHT);

        // Saved sizes are multiples of the font height, so a saved width of 40 at a font height of
        // 15 gives 600 pixels. If either value is missing or blank, the default of 40 by 24 font
        // heights is used.
        if (savedWidth != null && !savedWidth.isBlank() && savedHeight != null && !savedHeight.isBlank()) {
            float relativeWidth = Float.parseFloat(savedWidth) * fontHeight;
            float relativeHeight = Float.parseFloat(savedHeight) * fontHeight;
            setPreferredSize(new Dimension((int)relativeWidth, (int)relativeHeight));
        } else {
            setPreferredSize(new Dimension((int)(fontHeight * 40f), (int)(fontHeight * 24f)));
        }
    }
    
    private void createBrowserInstance() {
        manager = ChromeBrowserManager.getInstance();
        client = manager.createClient();
        client.disableContextMenu();
        browser = client.createBrowser(url, useOSR, true);
        try {
            // Waits until the browser is created on the Swing event thread, so getUIComponent
            // below runs after creation; a failure is only logged and setup goes on.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    browser.createImmediately();
                }
            });
        } catch (InvocationTargetException e) {
        	LOGGER.error( e.getLocalizedMessage(), e );
        } catch (InterruptedException e) {
        	LOGGER.error( e.getLocalizedMessage(), e );
        }
        
        browserUI = browser.getUIComponent();
        browserUI.setSize(getPreferredSize());
        
        setLayout( new BorderLayout() );
        add( browserUI, BorderLayout.CENTER);
        setVisible( true );
        
    }
    
	/**
	 * Saves the window size and the last URL, then releases the browser.
	 * 
	 * @return True if closing is allowed
	 */
	@Override
	public boolean windowCloseAllowed() {
		saveWindowSize();
		// Reads the URL before the browser reference is cleared just below.
		lastUrl = browser.getUrl();
		this.removeAll();
		client = null;
		browser = null;
		browserUI = null;
		return true;
	}

	public String getLastResult() {
		return lastUrl;
	}
    
    public void saveWindowSize() {
        float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.HEIGHT);
        // Turns pixel size into font-height units, the inverse of initContent.
        float relativeWidth = getWidth() / fontHeight;
        float relativeHeight = getHeight() / fontHeight;
        // If either dimension is under 8 units, both are set to 8. For example, 600 by 90 pixels
        // at a font height of 15 gives 40 by 6, which is saved as 8 by 8.
        if (relativeWidth < 8f || relativeHeight < 8f) {
            relativeWidth = 8f;
            relativeHeight = 8f;
        }

        EclipseProperties externProperties = ClientResources.getExternalProps();
        String prefix = getClass().getName();
        externProperties.setProperty(prefix + "_width", relativeWidth + "");
        externProperties.setProperty(prefix + "_height", relativeHeight + "");
    }
    
}
