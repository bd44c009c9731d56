/*
 * Lets the user pick a point on a map in the default browser and hands its latitude and longitude
 * back to the caller. startServer opens a listening socket, copies the bundled map page and its
 * assets into a new temp directory, and opens a redirect page whose query string carries the
 * socket's port. It then blocks in run until a single connection arrives, answers with a fixed
 * JSON reply, and parses lat and lon from the request line into fields. The fields and the
 * time-out flag stay readable through the getters afterwards, and stopServer can close the socket
 * to end the wait.
 */
package com.obnedor.addon.maps;

import com.obnedor.ContentPane;
import com.obnedor.client.ClientResources;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.file.Files;

public class MapSocketServer 
{

	public MapSocketServer(int port, ContentPane currentPane)
	{
		this.port = port;
		this.currentPane = currentPane;
	}
	
	/**
	 * timeOut is in minutes and is passed to setSoTimeout in milliseconds, so 2 gives 120000 ms; 0
	 * makes accept wait with no limit.
	 */
	public String[] startServer(boolean isOSM, String key, String latitude, String longitude, int timeOut)
	{
		try {
			this.serverSocket = new ServerSocket(port);
			serverSocket.setSoTimeout(60000*timeOut);
			
			// Reads the port actually bound, which differs from the field when it is 0 and the
			// system picks a free port; the page is told to call back on this one.
			int port = getPort();
			
			String osm = "0";
			if (isOSM) osm = "1";
			
			String urlParameters = "?key=" + key + "&osm=" + osm + "&ilat=" + latitude + "&ilon=" + longitude + "&prt=" + port + "&appsrv=" + ClientResources.getServerAddress();
			
			if (Desktop.isDesktopSupported()) {
			      Desktop d = Desktop.getDesktop();
			      if (d.isSupported(Desktop.Action.BROWSE)) {
			    	  // Only spaces are escaped here; the rest of the parameter text goes into the
			    	  // page URL as given.
			    	  d.browse(createRedirectTempFile(urlParameters.replace(" ", "%20")));
			      }
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return run();
	}
	
	/**
	 * Closing the socket makes an accept blocked in run fail with a SocketException, which run
	 * handles by returning the current lat and lon.
	 */
	public void stopServer()
	{
		try {
			running = false;
			serverSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getPort()
	{
		return serverSocket.getLocalPort();
	}
	
	public String[] run() 
	{
        running = true;
        
        if (running) {
            try {
                // Blocks until one connection arrives or the socket time-out expires; each call
                // handles a single connection.
                Socket socket = serverSocket.accept();
                // If the pane is no longer on screen, the connection is dropped and both values
                // come back null without reading the request.
                if (!currentPane.isShowing()) {
                	socket.close();
                	return new String[] {null, null};
                }
                
                try {
                	InputStreamReader is = new InputStreamReader(socket.getInputStream());
                    BufferedReader in = new BufferedReader(is);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    
                    int iLat = -1;
    				int iLon = -1;
    				int end = -1;
                    
                    // Send the CORS response
                    out.println("HTTP/1.1 200 OK");
                    out.println("Access-Control-Allow-Origin: *");
                    out.println("Access-Control-Allow-Headers: Origin, content-type, accept, authorization");
                   	out.println("Access-Control-Allow-Methods: POST, GET, OPTIONS");
                    out.println("Connection: keep-alive");
                    out.println("Accept: */*");
                    out.println("Content-Type: text/json");
                    out.println("");
                    out.print("{ \"allgood\": true }");
                    Thread.sleep(50);
                    out.flush();
                    
                    // Parsing happens only if request data is already buffered; otherwise lat and
                    // lon keep their earlier values, which are null on a first call.
                    if (in.ready()) {

                    	// Find the request line carrying the lat and lon parameters
                    	String line = "";
                        while ((line = in.readLine()) != null) {
                        	// When "lat=" is absent, indexOf gives -1 and iLat becomes 3, so the
                        	// test below depends on iLon. For "GET /?lat=45.5&lon=-73.6&prt=8080",
                        	// iLat is 10, iLon is 14 and end is 24, giving lat "45.5" and, after
                        	// skipping "&lon=", lon "-73.6".
                        	iLat = line.indexOf("lat=") + 4;
                            iLon = line.indexOf("&lon=");
                			end = line.indexOf("&prt=");
                        	if (iLat >= 0 && iLon > 0) break;
                        }
                        
                    	if (iLat >= 0 && iLon > 0) {
							lat = line.substring(iLat, iLon).trim();
							iLon += 5;
							// With no "&prt=" after lon, end is -1, substring throws, and the
							// catch below prints it, leaving lon unchanged.
							lon = line.substring(iLon, end).trim();
                    	}
                    }
                    
                    in.close();
                    out.close();
                    socket.close();
                } catch (Exception e) {
                	e.printStackTrace();
                }
            } catch (SocketException se) {
            	try {
                    serverSocket.close();
                } catch (IOException e) {
                	e.printStackTrace();

                }
            } catch (SocketTimeoutException ste) {
            	try {
                    serverSocket.close();
                } catch (IOException e) {
                	return new String[] {lat,lon};
                }
            	isTimeOut = true;
				
            } catch (IOException e) {
                try {
					serverSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
            }
        }
		// May return nulls when nothing was parsed; the values also stay in the fields for the
		// getters.
		return new String[] {lat,lon};
    }
	
	public String getLatitude() {
		return lat;
	}
	
	public String getLongitude() {
		return lon;
	}
	
	public boolean isTimeOuted() {
		return isTimeOut;
	}
	
	/**
	 * The target URL goes into three places: a meta refresh after one second, a script that
	 * redirects at once, and a link the user can follow by hand.
	 */
	public String createRedirectPage(String url) {

        StringBuilder sb = new StringBuilder();

        sb.append("<!DOCTYPE HTML>");
        sb.append("<meta charset=\"UTF-8\"><meta http-equiv=\"refresh\" content=\"1; url=");
        sb.append(url);
        sb.append("\">");
        sb.append("<script>window.location.href = \"");
        sb.append(url);
        sb.append("\"</script>");
        sb.append("<title>Eclipse Page Redirection</title>");
        sb.append("If you are not redirected automatically, follow the <a href='");
        sb.append(url);
        sb.append("'>link</a>");
        
        return sb.toString();
    }
	
	/**
	 * The assets are copied into the same directory as the redirect page so the relative
	 * "map.html" URL resolves beside it. Returns null if any copy or write fails.
	 */
	public URI createRedirectTempFile(String urlParameters) {

		BufferedWriter writer = null;
        File tmpFile = null;
		final String[] files = {"map.html", "error.png", "main.js", "notice.png", "ol.css", "success.png"};
		
        try {
         	File tmpdir = Files.createTempDirectory("epicor").toFile();
        	for (String f : files) {
        		copyFileAsStream(f,tmpdir);
        	}
			// Only this redirect page is marked for deletion when the JVM exits.
			tmpFile = File.createTempFile("pophelp", ".html",tmpdir);
			tmpFile.deleteOnExit();
            writer = new BufferedWriter(new FileWriter(tmpFile));
            String url = "map.html" + urlParameters;
            writer.write(createRedirectPage(url));
            writer.close();
            
        } catch (IOException e) {
			e.printStackTrace();
			return null;
		}

        return tmpFile.toURI();
    }

	/**
	 * Looks for the file in the working directory first and falls back to a resource next to this
	 * class. The whole content is read into memory, then written under the same name in tmpdir.
	 */
	private void copyFileAsStream(String fileName, File tmpdir) throws IOException
	{
		InputStream sFile;

		try {
			sFile = new FileInputStream(fileName);	
		} catch (IOException e) {
			sFile = getClass().getResourceAsStream(fileName);
		}
		    
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    byte[] chunk = new byte[8192];
	    int n;
	    while ((n = sFile.read(chunk)) != -1) bytes.write(chunk, 0, n);
	    byte[] buffer = bytes.toByteArray();

	    String toPath = tmpdir.getAbsolutePath() + File.separator + fileName;
	    File targetFile = new File(toPath);
	    OutputStream outStream = new FileOutputStream(targetFile);
	    outStream.write(buffer);

	}
	
    private boolean running = false;
    private boolean isTimeOut = false;
    private ServerSocket serverSocket;
    private int port;
    private String lat;
    private String lon;
	private ContentPane currentPane;

}
