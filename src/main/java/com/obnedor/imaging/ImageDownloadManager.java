/*
 * Loads images in the background so callers never block on a download. getImageFor returns a
 * cached image at once, or queues the URL and returns null. A daemon thread started in the static
 * initializer takes URLs off the shared queue under queueLock, caps concurrent fetches at
 * MAX_WORKERS through inProgress, and hands each still-wanted URL to FetchWorker on the
 * application thread pool. When a fetch ends, failed URLs are recorded in invalidUrls and every
 * registered listener is told through imageLoaded. queueLock guards workQueue and inProgress,
 * while the class monitor guards listeners.
 */
package com.obnedor.imaging;

import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.WeakHashMap;

import javax.swing.Icon;

/**
 * Implement a simple queue for downloading images in the background so they
 * don't bog down the UI
 */
public final class ImageDownloadManager {
	private ImageDownloadManager() {		
	}
	
	/**
	 * Listeners are weakly held keys, so one no longer referenced elsewhere drops out without
	 * being removed; the values are unused.
	 */
	private static final WeakHashMap<ImageDownloadEventListener, Void> listeners = new WeakHashMap<ImageDownloadEventListener, Void>();
	/**
	 * Orders pending URL strings by natural string order, not by arrival; the same URL may be
	 * queued more than once and is filtered when polled.
	 */
	private static final PriorityQueue<String> workQueue = new PriorityQueue<String>();
	/**
	 * URL strings submitted to the pool and not yet finished; its size is what limits concurrent
	 * fetches to MAX_WORKERS.
	 */
	private static final HashSet<String> inProgress = new HashSet<String>();
	private static final Object queueLock = new Object();
	private static final Dimension WORKING_IMAGE_SIZE = new Dimension(512, 512);
	private static final int MAX_WORKERS = 4;	
	/**
	 * URLs whose read failed or returned null; getImageFor answers these with the error image
	 * instead of reading again.
	 */
	private static final List<String> invalidUrls = new ArrayList<String>();
	private static Image errorImage = null;
	private static final Logger LOGGER;
	
	static {
		final Runnable queueWorker = new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						URL item = null;
						synchronized(queueLock) {
							while (workQueue.isEmpty()) {
								// Waiting releases queueLock so getImageFor can add work and
								// notify.
								queueLock.wait();
							}
							
							item = new URL(workQueue.poll());
							// Skip already in progress items
							if (inProgress.contains(item.toString())) {
								// Skip reprocessing the existing URL
								continue;
							}
							
							// Hold on in case multiple images are loading
							while (inProgress.size() >= MAX_WORKERS) {
								// Woken when a FetchWorker finishes, removes its URL and calls
								// notifyAll.
								queueLock.wait();
							}							
							
							// Check cache once more
							if (JpegReader.isCached(item)) {
								// Another fetch may have cached this image while the loop waited
								// for a free slot.
								continue;
							}
							
							// Ensure there is still a listener wanting the image
							if (isWantedBy(item)) {
								// Runs while still holding queueLock, so the synchronized block in
								// getJpeg re-enters the same lock.
								FetchWorker.getJpeg(item);
							}							
						}
					}
					catch (Throwable err) {
						// Catching everything keeps the daemon loop alive, for example when a
						// queued string is not a valid URL.
						LOGGER.error("Error in Jpeg Manager Daemon", err);
					}
				}
			}
		};
		final Thread thread = new Thread(queueWorker, "Image Fetch Manager");
		thread.setDaemon(true);
		thread.start();
		LOGGER = Logger.getLogger(ImageDownloadManager.class);
	}
	
	public synchronized static void addListener(ImageDownloadEventListener listener) {
		listeners.put(listener, null);
	}
	
	/**
	 * Callers get the error image for known-bad URLs, the read image for cached ones, and
	 * otherwise null, in which case they should wait for imageLoaded.
	 */
	public static Image getImageFor(URL url) {
		if (isInvalidUrl(url)) {
			return getErrorImage();
		}
		
		if (JpegReader.isCached(url)) {
			try {
				return JpegReader.readImage(url, true, WORKING_IMAGE_SIZE);
			}
			catch (Exception e) {
				// A failed read of a cached image marks the URL invalid so later calls skip it.
				invalidUrls.add(url.toString());
				LOGGER.error("Error getting Image", e);
				return getErrorImage();
			}
		}
		else {
			// Load it up later.
			synchronized(queueLock) {
				workQueue.add(url.toString());
				// Wakes the daemon if it is waiting on an empty queue.
				queueLock.notifyAll();
			}
			return null;
		}
	}
	
	public static boolean hasImage(URL url) {
		return JpegReader.isCached(url);
	}
	
	public static void fireImagedLoadedEvent(final URL url) {
		// Notify listeners off the UI thread
        new EclipseThreadWorker<Void>() {
			@Override
			protected Void run() {
				final ImageDownloadEventListener[] notifyList;
				synchronized(ImageDownloadManager.class) {
					// Copies under the class monitor, the same lock addListener holds, so listener
					// callbacks run without holding it.
					notifyList = listeners.keySet().toArray(new ImageDownloadEventListener[0]);
				}
				
				for (final ImageDownloadEventListener listener : notifyList) {
					listener.imageLoaded(url);
				}
				
				return null;
			}
        }.runLaterWithoutUI();

	}
	
	public static boolean isWantedBy(URL url) {
		// We make a copy to avoid any race conditions
		ImageDownloadEventListener[] notifyList;
		synchronized(ImageDownloadManager.class) {
			notifyList = listeners.keySet().toArray(new ImageDownloadEventListener[0]);
		}
		
		for(ImageDownloadEventListener listener : notifyList) {
			// Returns at the first listener that wants the URL; with no listeners every queued URL
			// is dropped.
			if (listener.isWantingImage(url)) {
				return true;
			}
		}
		
		return false;
	}
	
	private static class FetchWorker implements Runnable {
		private final URL url;
		
		public FetchWorker(URL url) {
			this.url = url;
		}
		
		public static void getJpeg(URL url) {
			// Add this to the inProgress list so we don't overexecute
			synchronized(queueLock) {
				inProgress.add(url.toString());
				ApplicationThreadPool.submit(new FetchWorker(url));
			}
		}
		
		@Override
		public void run() {
			try {
				if (JpegReader.readImage(url, true, WORKING_IMAGE_SIZE) == null) {
					invalidUrls.add(url.toString());
				}
			}
			catch (Throwable err) {
				invalidUrls.add(url.toString());
				LOGGER.error("Failed to retrieve image at " + url, err);
			}
			finally {
				// In finally so listeners hear about failures too, and the inProgress slot is
				// always freed so the daemon is not stuck at MAX_WORKERS.
				ImageDownloadManager.fireImagedLoadedEvent(url);
				synchronized(queueLock) {
					inProgress.remove(url.toString());
					queueLock.notifyAll();
				}
			}
		}
	}
	
	public static boolean isInvalidUrl(URL url) {
		return invalidUrls.contains(url.toString());
	}
	
	public static Image getErrorImage() {
		if (errorImage == null) {
			// Built lazily on first use and reused afterwards.
			final Icon scratch = EclipseIcon.NO_IMAGE.getImage(100f, Color.GRAY);
			BufferedImage workImage = new BufferedImage(scratch.getIconWidth(), scratch.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = (Graphics2D)workImage.getGraphics();
			g2d.setColor(Color.WHITE);
			g2d.drawRect(0,0, scratch.getIconWidth() + 1, scratch.getIconHeight() + 1);
			scratch.paintIcon(null, g2d, 0, 0);
			errorImage = workImage;
		}
		return errorImage;
	}
}
