/*
 * Shows an EWebBrowser in a window that loads the given transaction URL once the frame opens, and
 * hands the browser's current location back as the window's return value. initContent must run
 * before frameOpened, because it creates the browser that frameOpened loads into. The location is
 * returned either by pressing F12, which also closes the window, or when the window is closing.
 */
package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EWebBrowser;
import com.obnedor.EclipseFrameEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**<pre>
 * <b>public class CreditCardJavaBrowser extends ContentPane</b>
 * This  ContentPane encapsulates the use of the EWebBrowser class.
 *
 * </pre>
 */
public class CreditCardJavaBrowser extends ContentPane
{
	private static final long serialVersionUID = 1L;
	
	/**<pre>
	 * <b>public CreditCardJavaBrowser(String windowTitle, String transactionURL)</b>
	 *
	 * Constructor.
	 *
	 * </pre>
	 */
	public CreditCardJavaBrowser(String windowTitle, String transactionURL) {
		super(windowTitle);
		this.transactionURL = transactionURL;
	}
	
	@Override
    public void initContent() {
		browser = new EWebBrowser();
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(400, 250));
	    browser.setPreferredSize(new Dimension(400, 250));
		add(browser, BorderLayout.CENTER);
		addF12Action();
	}
	
	@Override
	public void addF12Action() {
		ActionMap amap = getActionMap();
		// This input map lets F12 fire while focus is anywhere inside this pane, including inside
		// the browser.
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		//set the f12 key to return the web location and close the window
		amap.put("f12-action", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e){
				// The location is stored before closeWindow so the value is already set when the
				// window goes away.
				setReturnValue(browser.getWebLocation());
				closeWindow();
			}
		});
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false), "f12-action");
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		browser.loadURL(transactionURL);
	}
	
	@Override
	public void frameClosing(EclipseFrameEvent evt)
	{
		// The read is queued on the event thread, so it runs after frameClosing returns rather
		// than during it.
		SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            	setReturnValue(browser.getWebLocation());
            }
		});
	}
	private EWebBrowser browser;
	private String transactionURL = "";
}
