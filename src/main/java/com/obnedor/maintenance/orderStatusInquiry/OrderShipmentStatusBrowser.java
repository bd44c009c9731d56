/*
 * A content pane that shows one URL in an embedded Chrome browser and registers itself as that
 * browser's load handler. The constructor only stores the URL and title. initContent builds the
 * client and browser and places the browser's component in the center. windowCloseAllowed removes
 * the handler and always lets the window close.
 */
package com.obnedor.maintenance.orderStatusInquiry;

import com.obnedor.ContentPane;
import com.obnedor.browser.chrome.ChromeBrowserManager;
import com.obnedor.browser.chrome.ChromeLoadHandler;

import java.awt.BorderLayout;
import java.awt.Component;

public class OrderShipmentStatusBrowser extends ContentPane implements ChromeLoadHandler {

  private static final long serialVersionUID = 1L;
  private ChromeBrowserManager manager;
  private ChromeBrowserManager.Client client;
  private ChromeBrowserManager.Browser browser;
  private Component browserUI;
  /**
   * Passed as the second argument to createBrowser; nothing shown ever changes it.
   */
  private boolean useOSR = false;
  private String url;

  public OrderShipmentStatusBrowser(String url, String title) {
    setTitle(title);
    this.url = url;
  }

  @Override
  public void initContent() {
    // Must come before add, because browserUI stays null until the browser instance exists.
    createBrowserInstance();

    setLayout(new BorderLayout());
    add(browserUI, BorderLayout.CENTER);
    setSize(500, 500);
  }

  private void createBrowserInstance() {
    manager = ChromeBrowserManager.getInstance();
    client = manager.createClient();
    browser = client.createBrowser(url, useOSR, true);
    browserUI = browser.getUIComponent();
    browserUI.setSize(500, 500);

    client.disableContextMenu();

    // Registers this pane for load callbacks; windowCloseAllowed removes it again.
    client.addLoadHandler(this);
  }

  @Override
  public boolean windowCloseAllowed() {
    // Relies on client, which only initContent sets.
    client.removeLoadHandler(this);
    return true;
  }
}
