package com.obnedor.util;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.FileRegistry;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * WebUtil is a utility class to provide functionality that pertains to the reading/writing of
 * web data.
 */

public class WebUtil
{
	private static final String CLASS_NAME = WebUtil.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	

	/**
	 * Obtains information from file DDE.AGENTS and executes its contents. If the DDE type
	 * is DDE.WEB.BROWSER, then it builds a URL using the web address specified in DDE.AGENTS
	 * followed by the data that was passed in ddeData.
	 *
	 * If the DDE is not of type DDE.WEB.BROWSER, then it runs the DDE.EXECUTE program
	 * via the EtermProgram class.
	 *
	 * @param parent the parent container, if a message needs to be displayed
	 * @param ddeAgent the agent information from DDE.AGENTS
	 * @param ddeData the data to be used in relation to the ddeAgent
	 */
	public static void openExternalReference(ContentPane parent, String ddeAgent, String ddeData)
	{

		// Read the DDE.AGENTS record
		EDynArray ddeRec = Tools.readRecord("DDE.AGENTS", ddeAgent);

		// Check if this is a web address, and if we found the record
		if (ddeRec != null && (ddeRec.toString(2).equals("DDE.WEB.BROWSER")))
		{
			// Attribute 3 holds the base address and the DDE data is appended straight to it.
			String baseUrl = ddeRec.toString(3);
			String parameters = ddeData;
			// When attribute 4 is true, the whole parameter string is URL-encoded, including any
			// separators inside it.
			if (ddeRec.toBoolean(4))
			{
				parameters = URLEncoder.encode(parameters, StandardCharsets.UTF_8);
			}
			String url = baseUrl + parameters;
			// Value-mark characters (253) are removed from the joined URL so multivalued record
			// fields do not break it.
			url = url.replace(Character.toString((char) 253), "").trim();
			startBrowser(parent, url, true);
		}
		else
		{
			// Call the string executor
			String args = ddeAgent + (char) 253 + ddeData;
			EtermProgram pgm = new EtermProgram("DDE.EXECUTE", args);
			EclipseWindowController.createWindow(parent, pgm);
		}
	}

	/**
	 * Opens an external browser window with the specified URL.
	 *
	 * @param dialog_owner the parent container, if a message needs to be displayed
	 * @param url the WWW address to be opened
	 */
	public static void startBrowser(ContentPane dialog_owner, String url)
	{
		startBrowser(dialog_owner, url, false);
	}

	/**
	 * Opens an external browser window with the specified URL.
	 *
	 * @param dialog_owner the parent container, if a message needs to be displayed
	 * @param url the WWW address to be opened
	 * @param use_direct_url true to use the URL as given, percent-encoding any illegal characters;
	 * false to rebuild the URI from the parts of the URL.
	 */
	public static void startBrowser(ContentPane dialog_owner, String url, boolean use_direct_url)
	{
		try
		{
			String executable = null;

			boolean inValidUrl = false;
			if (!url.equals(""))
			{
				// Check File Registry to find what application to open for .htm file
				executable = FileRegistry.getProgramForExtension("HTM");

				if ((executable == null) || (executable.equals("")))
				{
					executable = FileRegistry.getProgramForExtension("HTML");
				}

				if ((executable == null) || (executable.equals("")))
				{
					if (Desktop.isDesktopSupported())
					{
						// Only absolute http/https addresses are opened through Desktop; others
						// show an error and nothing is launched.
						if (!url.startsWith("http://") && !url.startsWith("https://"))
						{
							inValidUrl = true;
							EclipseOptionPane.showErrorMessage("url_error", dialog_owner, "Please add either http:// or https:// before the WWW address",
									"Invalid WWW Address");
						}
						else
						{
							URL urlObject = new URL(url);
							URI uri;
							try
							{
								if (use_direct_url)
								{
									// Escape any '%' that does not start a valid escape sequence
									url = url.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
									String illegalRegEx = "[^A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]";
									Pattern pattern = Pattern.compile(illegalRegEx);
									// Each disallowed character becomes its UTF-8 bytes in percent
									// form, e.g. a space gives "%20" and "é" gives "%C3%A9".
									url = pattern.matcher(url).replaceAll(m -> 
										{
											byte[] bytes = m.group().getBytes(StandardCharsets.UTF_8);
											StringBuilder sb = new StringBuilder();
											for (byte b : bytes)
											{
												sb.append(String.format("%%%02X", b & 0xFF));
											}
											return sb.toString();
										});
									uri = new URI(url);
								}
								else
								{
									// The multi-argument URI constructor quotes illegal characters
									// per component instead of rejecting them.
									// Escape sequences already present in the URL are kept as they are.
									uri = new URI(new URI(urlObject.getProtocol(), urlObject.getUserInfo(), urlObject.getHost(), urlObject.getPort(),
												  urlObject.getPath(), urlObject.getQuery(), urlObject.getRef()).toString()
												  .replaceAll("%25([0-9A-Fa-f]{2})", "%$1"));
								}
							}
							catch (URISyntaxException e)
							{
								EclipseOptionPane.showErrorMessage("invalidUri", dialog_owner, "Invalid URL format: " + url);
								return;
							}

							Desktop d = java.awt.Desktop.getDesktop();
							if (d.isSupported(Desktop.Action.BROWSE))
							{
								d.browse(uri);
								return;
							}
						}
					}
					// Reached when Desktop cannot browse; falls back to a fixed browser path.
					executable = "c:" + File.separator + "Program Files" + File.separator + "Internet Explorer" + File.separator + "IEXPLORE.EXE";
				}

				if (!inValidUrl)
				{
					// The program string is split on whitespace, so a path containing spaces
					// becomes several arguments; the URL is always last.
					StringTokenizer st = new StringTokenizer(executable);
					String[] cmd = new String[st.countTokens() + 1];
					for (int i = 0; st.hasMoreTokens(); i++)
					{
						cmd[i] = st.nextToken();
					}
					cmd[cmd.length - 1] = url;
					Runtime.getRuntime().exec(cmd);
				}
			}
		}
		catch (Exception e)
		{
			String msg = "Error encountered while attempting to launch the web browser.";
			// Any failure, including parse errors and exec failures, is shown to the user and
			// logged, never rethrown.
			String addlInfo = ErrorLogDialog.showDialog(dialog_owner, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
}
