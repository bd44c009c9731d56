package com.obnedor.inputs;

import com.intuit.dms.framework.logging.Logger;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

/**
 * Opens a web address in the default browser.
 */
public class HyperlinkAction extends UIAction implements ActionListener {

  public final static String SHORT_DESCRIPTION = "HyperlinkAction";
  public final static String LONG_DESCRIPTION = "Takes you a web address.";
  private final static Logger LOGGER = Logger.getLogger(HyperlinkAction.class);

  /**
   * The url (address) to open.
   */
  private URI urlToOpen;

  /**
   * Constructor.
   * @param name of the action
   * @param urlToOpen to open
   * @throws java.lang.IllegalArgumentException if urlToOpen cannot be parsed as a valid URI
   */
  public HyperlinkAction(String name, String urlToOpen) {
    super(name);
    // URI.create throws IllegalArgumentException on text that is not a valid URI.
    this.urlToOpen = URI.create(urlToOpen);
  }

  /**
   * Constructor.
   * @param name of the action
   * @param urlToOpen to open
   */
  public HyperlinkAction(String name, URI urlToOpen) {
    super(name);
    this.urlToOpen = urlToOpen;
  }

  /**
   * Implement ActionListener interface.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // This compares this.getName with super.getName, so the result depends only on whether a
    // subclass overrides getName.
    if (this.getName().equals(super.getName())) {
      try {
        // Browse failures, including platforms without desktop support, are logged as warnings and
        // not raised.
        Desktop.getDesktop().browse(urlToOpen);
      } catch (Exception ex) {
        LOGGER.warn("Unable to open URI:" + urlToOpen.toString(),ex);
      }
    }
  }
  
  /**
   * Gets the urlToOpen.
   */
  public URI getUrlToOpen() {
    return urlToOpen;
  }

  /**
   * Sets the urlToOpen.
   * @param urlToOpen
   */
  public void setUrlToOpen(URI urlToOpen) {
    this.urlToOpen = urlToOpen;
  }
}
