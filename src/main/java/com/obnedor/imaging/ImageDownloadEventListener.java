package com.obnedor.imaging;

import java.net.URL;
import java.util.EventListener;

/**
 * Listener notified about downloaded images.
 */

public interface ImageDownloadEventListener extends EventListener {

	/**
	 * Called when the image at the given URL has been loaded.
	 * 
	 * @param url
	 *            the image URL
	 */
	public void imageLoaded(URL url);
	
	/**
	 * Checks if this listener wants the image at the given URL.
	 * 
	 * @param url
	 *            the image URL
	 * @return true, if is wanting image
	 */
	public boolean isWantingImage(URL url);

}
