package com.obnedor.imaging;

import com.obnedor.Tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Loads images from URLs or files, with an on-disk cache of fetched files and an in-memory cache
 * of decoded images, both keyed by URL plus optional bounds.
 */
public class JpegReader
{
	private static final Object fileCacheLock = new Object();
	/**
	 * Maps a URL (and optional bounds) to the temp file holding its bytes or scaled PNG. Files are
	 * reused only while they still exist on disk.
	 */
	private static Hashtable<ImageKey, File> fileCache = new Hashtable<ImageKey, File>();

	private static final Object memCacheLock = new Object();
	/**
	 * Images are held only weakly, so they can be collected under memory pressure. A lookup hit is
	 * then just a hint and callers fall back to the file cache.
	 */
	private static WeakHashMap<ImageKey, WeakReference<ImageRecord>>	memCache = new WeakHashMap<ImageKey, WeakReference<ImageRecord>>();

	private static final Object serialReadLocksLock = new Object();
	/**
	 * Holds the URLs currently being read by readImageSerially. Only the key set matters; the
	 * values are always null.
	 */
	private static WeakHashMap<URL, Void> serialReadLocks = new WeakHashMap<URL, Void>();

	//-----------------------------------------------------------------------------------------------------------------
	// Contructors
	//-----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Empty constructor.
	 */
	public JpegReader()
	{
	}

	//-----------------------------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	//-----------------------------------------------------------------------------------------------------------------

	public static BufferedImage readImageSerially(URL url) throws IOException
	{
		return readImageSerially(url, null);
	}

	/**
	 * Read an image.  If more than one call is made to this method for the same url, each subsequent call will wait for the
	 * previous call to finish reading the image.
	 * @param url
	 * @throws IOException
	 */
	public static BufferedImage readImageSerially(URL url, Dimension bounds)
			throws IOException
	{
		if(url == null)
			throw new IllegalArgumentException("url cannot be null.");

		//Check for someone else using this url.  If so, we need to wait.
		synchronized(serialReadLocksLock)
		{
			// Waits on a timeout rather than only on notify, so a missed notifyAll costs at most a
			// second before the check runs again. Interrupts are swallowed, so this never gives up
			// while the URL is held.
			while(serialReadLocks.containsKey(url))
			{
				try
				{
					serialReadLocksLock.wait(1000);
				} catch (InterruptedException ignore) {}
			}
			//Assign url to the table so no one else will retrieve it
			serialReadLocks.put(url, null);
		}

		//Grab the image
		try
		{
			//readImage will check the cache.  If there's something there, it
			//will be returned.  If no data is available, it will be fetched, and
			//then returned.
			boolean doCacheImage = true;
			BufferedImage image = JpegReader.readImage(url, doCacheImage, bounds);
			return image;
		}
		finally
		{
			//Allow other calls from this url to retrieve the image.
			synchronized(serialReadLocksLock)
			{
				// This runs in finally so that a failed read still releases the URL. Without it,
				// every later caller for the same URL would spin forever.
				serialReadLocks.remove(url);
				serialReadLocksLock.notifyAll();
			}
		}
	}

	public static BufferedImage readImage(URL url) throws IOException
	{
		return readImage(url, true);
	}

	public static BufferedImage readImage(URL url, boolean doCacheImage)
			throws IOException
	{
		return readImage(url, doCacheImage, null);
	}

	public static BufferedImage readImage(URL url, boolean doCacheImage, Dimension bounds)
			throws IOException
	{

		// With non-null bounds the first lookup is for a copy already scaled to exactly those
		// bounds, and it never fetches. Only on a miss is the full-size image loaded and shrunk.
		ImageKey boundedKey = new ImageKey(url, bounds);
		ImageKey boundlessKey = new ImageKey(url);

		//If bounds is null, boundedKey is identical to boundlessKey.
		//Set boundedKey to null to reduce cache search overhead
		if(bounds == null)
			boundedKey = null;

		//Try to retrieve the image if it is identical to bounds.  If we can't find it, we'll move on.
		if(boundedKey != null)
		{
			ImageRecord image = readImage_impl(boundedKey, doCacheImage, false);
			if(image != null)
				return image.image;
		}

		//Retrieve the image, scaling it down if it doesn't fit in bounds.
		ImageRecord image = readImage_impl(boundlessKey, doCacheImage, true);

		//If the image fit inside bounds, we don't need to do work to shrink it.
		if(image == null || image.image == null)
		{
			// Null is returned when the fetched file has no reader-decodable first image. It is
			// also returned when the cache-only lookup refuses to fetch.
			return null;
		}
		else if(boundsOk(image, bounds))
			return image.image;

		// From here on the image is larger than bounds in at least one dimension.
		return shrinkImage(image, bounds, doCacheImage);
	}

	private static BufferedImage shrinkImage(ImageRecord image, Dimension bounds, boolean doCacheImage)
	{
		//Resize the image.
		float originalWidth  = image.image.getWidth();
		float originalHeight = image.image.getHeight();

		float scaleByWidth = bounds.width / originalWidth;
		float scaleByHeight = bounds.height / originalHeight;

		// The smaller factor keeps the aspect ratio and fits both sides. For example, 800x600 into
		// 400x400 gives min(0.5, 0.667) = 0.5, so the result is 400x300.
		float scale = Math.min(scaleByWidth, scaleByHeight);

		// Truncation can round a very thin side down to 0, so each side is kept at least 1 pixel,
		// since a zero width or height makes the BufferedImage constructor throw.
		Dimension newSize = new Dimension( Math.max(1, (int)(originalWidth*scale)), Math.max(1, (int)(originalHeight*scale)) );

		Image newImage = image.image.getScaledInstance(newSize.width, newSize.height, Image.SCALE_FAST);

		ColorModel cm = image.image.getColorModel();

		//Convert the image to the type we will need for the new buffer.
		//If the image is TYPE_CUSTOM, we have to coerse it to something we can do
		//graphics on.  TYPE_INT_ARGB should do the trick.  We cannot instantiate
		//an image of type TYPE_CUSTOM.
		int imageType = image.image.getType();
		if(imageType == BufferedImage.TYPE_CUSTOM)
			imageType = BufferedImage.TYPE_INT_ARGB;

		//Create my new image.
		BufferedImage buffImage;
		// An indexed image keeps its palette so the scaled copy can use the same indices.
		if (cm instanceof IndexColorModel)
		    buffImage = new BufferedImage(newImage.getWidth(null),newImage.getHeight(null), imageType, (IndexColorModel)cm);
		else
		{
			//Create a default color model.
			buffImage = new BufferedImage(newSize.width, newSize.height, imageType);
		}

		//Draw the scaled image onto the buffered image.
	    Graphics g2d = buffImage.getGraphics();
	    g2d.drawImage(newImage, 0, 0, null);

	    //Free the memory used by the graphics objects.
	    g2d = null;
	    newImage = null;

	    //If I'm caching the image, put the new image into the cache.
	    if(doCacheImage)
	    {
	    	ImageRecord cacheMe = new ImageRecord(image.getUrl(), buffImage, bounds);
	    	synchronized(memCacheLock)
	    	{
	    		memCache.put(cacheMe, new WeakReference<ImageRecord>(cacheMe));
	    	}
	    	File cacheFile;
	    	try
			{
				// The scaled copy is stored as PNG no matter what the source format was.
				// readImage(File) picks its decoder from the content, so the .img suffix does not
				// matter.
				cacheFile = File.createTempFile("webReader", ".img");
				ImageIO.write(buffImage, "png", cacheFile);
			}
			catch (IOException err)
			{
				throw new Error("Error saving scaled image", err);
			}

	    	synchronized(fileCacheLock)
	    	{
	    		// This key matches the boundedKey that readImage builds for these bounds, so the
	    		// next call with the same URL and bounds finds the scaled file.
	    		fileCache.put(new ImageKey(image.getUrl(), bounds), cacheFile);
	    	}
	    }

		return buffImage;
	}

	private static boolean boundsOk(ImageRecord image, Dimension bounds)
	{
		if(bounds == null)
			return true;

		if(image.image.getWidth() > bounds.width)
			return false;
		if(image.image.getHeight() > bounds.height)
			return false;
		return true;
	}

	/**
	 * Returns null only when allowFetch is false and nothing is cached, or when decoding yields no
	 * image. With doCacheImage false, the temp file is always deleted before returning.
	 */
	private static ImageRecord readImage_impl(ImageKey key, boolean doCacheImage, boolean allowFetch)
			throws IOException
	{
		File file = null;
		ImageRecord image = null;

		try
		{

			if(doCacheImage)
			{
				//Check to see if the memory cache has this image in it.  If so, we can return it.
				synchronized(memCacheLock)
				{
					WeakReference<ImageRecord> weakRef = memCache.get(key);
					if(weakRef != null)
						image = weakRef.get();
					if(image != null)
						return image;
				}

				//Look to see if the url has already been loaded into the cache
				synchronized(fileCache)
				{
					file = fileCache.get(key);
					if(file != null && !file.exists()) {
						file = null;
					}
					if(file == null) {
						if(allowFetch)
						{
							//The image is not cached yet, create a temp file.
							file = File.createTempFile("webReader", ".img");
							// Only cached files get deleteOnExit. Uncached files are removed in
							// the finally block below.
							file.deleteOnExit();

						} else
							return null;
					}
				}
			} else {
				//The image cannot be cached, create a temp file.
				if(allowFetch)
					file = File.createTempFile("webReader", ".img");
				else
					return null;
			}

			//Pull the image url from the key
			final URL imageUrl = key.getUrl();
			//synchronize on the file while opening the connection so that no two threads step on each other
			synchronized(file) {
				//Check to see if I have the file cached already
				if(file.length() == 0) {
					if(allowFetch)
					{

					//The image does not exist locally, we'll have to fetch it

					// Create a URI from the imageUrl to ensure that the URL is transformed to RFC for the HTTP Get request
					final URI uri = new URI(
							imageUrl.getProtocol(),
							imageUrl.getUserInfo(),
							IDN.toASCII(imageUrl.getHost()),
							imageUrl.getPort(),
							imageUrl.getPath(),
							imageUrl.getQuery(),
							imageUrl.getRef()
							);

					final Map<String, Integer> visited = new HashMap<String, Integer>();
					int times = 0;

					String url = uri.toASCIIString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
					HttpURLConnection conn = null; 
					follow_redirects: while(true) {
						// Counts visits per URL. The same URL may be seen three times before the
						// loop is treated as a redirect cycle. A chain of distinct URLs has no
						// limit.
						times = visited.compute(url, (urlkey, count) ->
							(count == null) ? 1 : count+1
						);

						if (times > 3) {
							throw new IOException("Stuck in redirect loop");
						}
						URL resourceUrl = new URL(url);
						conn = (HttpURLConnection)resourceUrl.openConnection();
	
				        conn.setConnectTimeout(10000);
				        conn.setReadTimeout(10000);
	
				        // Redirects are followed by hand so that the loop detection above applies,
				        // and so that relative Location values resolve against the current URL.
				        conn.setInstanceFollowRedirects(false);
	
				        conn.setRequestProperty("User-Agent", "SolarEclipse/"+Tools.getReleaseVersion(true));
	
						switch (conn.getResponseCode()) {
						case HttpURLConnection.HTTP_OK:
							break follow_redirects; // success
						case HttpURLConnection.HTTP_MOVED_PERM:
						case HttpURLConnection.HTTP_MOVED_TEMP:
						case HttpURLConnection.HTTP_SEE_OTHER:
						case 307:
						case 308:
							String location = conn.getHeaderField("Location");
							// getHeaderField returns null when Location is missing, which ends
							// the download with an IOException. The value is used as sent.
							if(location == null)
								throw new IOException("Redirect without Location from " + url);
							URL base = new URL(url);
							URL next = new URL(base, location);
							url = next.toExternalForm();
							continue follow_redirects;
						default:
							// Any other status ends the loop with conn still set. getInputStream
							// then throws for error codes, so the download fails with an
							// IOException.
							break follow_redirects;
						}
					}
					if(conn != null) {
						InputStream contentStream = null;
						try
						{
							contentStream = getContentStreamFromConnection(conn);
							Files.copy(contentStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
						} finally {
							if(contentStream != null)
								contentStream.close();
						}
					}
					} else
						return null;
				}
			}

			//Read the actual image.
			try
			{
				// On any decode failure the file is deleted so that an empty or corrupt download
				// is not reused as cached data.
				BufferedImage actualImage = JpegReader.readImage(file);
				image = new ImageRecord(key, actualImage);
			}
			catch (Exception e)
			{
				//We failed to create the image for whatever reason.
				//The file shouldn't be cached.
				file.delete();

				//Pass the error up the stack
				throw e;
			}

			//Now that I've got the actual image data, and it was loaded successfully,
			//I'll store the image data to some caches.
			if(doCacheImage)
			{
				//Cache the file reference
				synchronized(fileCache)
				{
					fileCache.put(key, file);
				}

				//Cache the image itself in the jvm.
				synchronized(memCacheLock)
				{
					// The record is both key and value. Since ImageRecord equals an ImageKey with
					// the same URL and limits, later lookups by a plain key find it.
					memCache.put(image, new WeakReference<ImageRecord>(image));
				}
			}

			//Return the read image data.
			return image;

		} catch (URISyntaxException err)
		{
			//Well, the URL was malformed.
			throw new IOException("Malformed URI: "+ key.getUrl().toExternalForm(), err);

		} finally
		{
			// Uncached reads never leave a temp file behind, whether they succeed or fail.
			if(!doCacheImage && (file != null) && file.exists())
				file.delete();
		}
	}
	
	/**
	   * Returns an <code>InputStream</code> for reading the content of this
	   * connection
	   * 
	   * Performs gzip-decompression if necessary.
	   * 
	   * @see HttpURLConnection#getInputStream
	   * 
	   * @return The raw content of this connection
	   * 
	   * @throws IOException
	   */	    
	    public static InputStream getContentStreamFromConnection(URLConnection connection_) throws IOException {
		String enc = connection_.getContentEncoding();
		InputStream ins = connection_.getInputStream();
		// The content encoding is only checked for "gzip". Any other encoding is passed through
		// still encoded.
		if (enc != null && enc.contains("gzip")) {
		    return new GZIPInputStream(ins);
		}
		return ins;
	    }
	
	public static BufferedImage readImage(File file)
			throws IOException
	{
		//Read the actual image data
		try (ImageInputStream stream = ImageIO.createImageInputStream(file))
		{

		Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
		if(!readers.hasNext())
			throw new IllegalArgumentException("No image reader for: "+ file);

		BufferedImage bi = null;
		// Only the first matching reader and only image index 0 are used. Other frames of a
		// multi-image file are ignored.
		if(readers.hasNext())
		{
			ImageReader reader = readers.next();

			try {
				reader.setInput(stream);
				bi = reader.read( 0 );
			}
			finally {
				reader.dispose();
			}
		}

		return bi;
		}
	}

	/**
	 * Checks the unbounded entry only. Scaled copies do not count.
	 */
	public static boolean isCached(URL url)
	{
		ImageKey boundlessKey = new ImageKey(url);
		synchronized(fileCacheLock)
		{
			File value = fileCache.get(boundlessKey);
			return ((value != null) && value.exists());
		}
	}
	
	public static class ImageKey
	{
		private final URL url;
		private final Dimension limits;

		public ImageKey(URL url)
		{
			try {
				// Keeps a private copy so that callers can't alter a key that is stored in a hash
				// map.
				this.url = new URL(url.toString());
			} catch (MalformedURLException err) {
				throw new Error("Error cloning URL", err);
			}
			this.limits = null;
		}

		public ImageKey(URL url, Dimension limits)
		{
			try {
				this.url = new URL(url.toString());
				if(limits != null)
					limits = (Dimension) limits.clone();
				this.limits = limits;
			} catch (MalformedURLException err) {
				throw new Error("Error cloning URL", err);
			}
		}

		public URL getUrl()
		{
			try {
				return new URL(url.toString());
			} catch (MalformedURLException err) {
				throw new Error("Error cloning URL", err);
			}
		}

		public Dimension getLimits()
		{
			if(limits == null)
				return null;

			return (Dimension)limits.clone();
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// The hash and equality cover only the URL text and the limits, so no host name is
			// resolved.
			result = prime * result + ((limits == null) ? 0 : limits.hashCode());
			result = prime * result + ((url == null) ? 0 : url.toExternalForm().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ImageKey))
				return false;
			ImageKey that = (ImageKey) obj;
			if (limits == null)
			{
				if (that.limits != null)
					return false;
			}
			else if (!limits.equals(that.limits))
				return false;
			if (url == null)
			{
				if (that.url != null)
					return false;
			}
			else if (that.url == null || !url.toExternalForm().equals(that.url.toExternalForm()))
				return false;
			return true;
		}
	}

	/**
	 * A decoded image that doubles as its own cache key. Equality ignores the image, so it equals
	 * any key with the same URL and limits.
	 */
	private static class ImageRecord extends ImageKey
	{
		public final BufferedImage image;

		public ImageRecord(ImageKey key, BufferedImage image)
		{
			this(key.url, image, key.limits);
		}

		public ImageRecord(URL url, BufferedImage image, Dimension limits)
		{
			super(url, limits);
			this.image = image;
		}

		@Override
		public int hashCode()
		{
			return super.hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			return super.equals(obj);
		}
	}
}
