package com.obnedor.browser.chrome;

import com.obnedor.EclipseWindowController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;

import org.cef.browser.CefRequestContext;

/**
 * The window of the identity provider's sign-in page (IdP logon): a frame holding an embedded
 * Chrome browser at the given address. Its size and place are kept for the next logon.
 */
public class LoginBrowser extends JFrame
{
	private final ChromeBrowserManager.Client client;
	private ChromeBrowserManager.Browser browser;

	/**
	 * Opens the window at the page.
	 *
	 * @param useOffScreenRendering whether the browser renders off screen
	 * @param context the browser context for cookies and cache, or null for the shared one
	 * @param url the sign-in page
	 */
	public LoginBrowser(boolean useOffScreenRendering, CefRequestContext context, String url)
	{
		super("Sign In");
		client = ChromeBrowserManager.getInstance().createClient();
		browser = client.createBrowser(url, useOffScreenRendering, false, context);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(browser.getUIComponent(), BorderLayout.CENTER);

		String[] saved = EclipseWindowController.getInstance().getLocation(LoginBrowser.class);
		int width = parse(saved[2], 800);
		int height = parse(saved[3], 700);
		setSize(new Dimension(width, height));
		if(saved[0].isEmpty() || saved[1].isEmpty())
		{
			setLocationRelativeTo(null);
		}
		else
		{
			setLocation(parse(saved[0], 0), parse(saved[1], 0));
		}
		setVisible(true);
		toFront();
	}

	private static int parse(String value, int fallback)
	{
		try
		{
			return (int) Double.parseDouble(value);
		}
		catch(NumberFormatException | NullPointerException ex)
		{
			return fallback;
		}
	}

	/**
	 * Keeps the window's size and place for the next sign-in.
	 */
	public void saveWindowSize()
	{
		CountDownLatch latch = EclipseWindowController.getInstance().writeLocation(LoginBrowser.class, this, true, true);
		try
		{
			latch.await();
		}
		catch(InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Closes the browser and the window.
	 */
	public void close()
	{
		if(browser != null)
		{
			browser.dispose();
			browser = null;
		}
		dispose();
	}

	private static final long serialVersionUID = 1L;
}
