package com.obnedor;

import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.BorderType;
import com.obnedor.util.EclipseIcon;
import com.obnedor.util.EclipseImageLoaderListener;
import com.obnedor.util.fx.fontawesome.AwesomeIcon5;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.apache.commons.codec.binary.Base64;

/**
 * A class to fetch and cache images. This class creates a flyweight
 * style image cache. This class will first look for the image in the
 * cache, then in the jar file of the app, and finally in the database. 
 **/
public class ImageLoader {

	// constants
	private static final Logger LOGGER = Logger.getLogger( ImageLoader.class );

	/**
	 * Set only once prefetchImagesImpl has finished without a session error; until then each
	 * background DB fetch triggers another prefetch attempt.
	 */
	private static boolean prefetchComplete = false;
	/**
	 * Shared placeholder built on first use by getNoIconIcon and reused for every missing image.
	 */
	private static Icon noIconIcon = null;
	
    /**
     * Get image icon.  
     */
	public static ImageIcon getImageIcon( String imageName) {
		return getImageIcon(imageName, null, null);
	}
	
    /**
     * Get (possibly creating) an ImageIcon object for the indicated image
     * name. If the image is neither cached nor in the jar file, it is read
     * from the database when not on the event thread. On the event thread a
     * "no image" image is returned instead, the image is fetched in the
     * background and the EclipseImageLoaderListener, if one is specified,
     * is notified with the real image later.
     */
	public static ImageIcon getImageIcon( String imageName, EclipseImageLoaderListener listener, Object context) {
		
		// Icons read from the jar, the database or the prefetch all share the "ImageIcon:" key
		// prefix in StaticDataManager.
		ImageIcon image = (ImageIcon)StaticDataManager.getData( "ImageIcon:"+imageName );
		
		if( image == null ) {
			// first look in the jar file for the image
			try {
				image = new ImageIcon( EclipseWindowController.class.getResource("images/"+imageName));
				if( image != null )
					StaticDataManager.setData( "ImageIcon:"+imageName, image, false, true );
			}
			catch( Exception e ) {
				// read it from the db; without a listener the caller waits for the image
				boolean waitForImage = listener==null ;
				// On the event thread this returns null at once, so the placeholder branch below
				// is the only way to get an icon there.
				image = readImageFromDB( imageName, waitForImage);
				if( image == null && EclipseThreadHelper.isThreadForUI() ) {
					// we are on the EDT, set the icon to a 'no image'
					// then fetch the icon, when done, inform the listener
					Icon icon = getNoIconIcon( );
					image = iconToImageIcon( icon );
					// Runs getImageIcon again on a worker thread, where readImageFromDB is allowed
					// to reach the database; the listener gets the real icon then.
					readImageIconFromDBLater( imageName, listener, context );
				}
			}
		}

		return image;
	}
	
    /**
     * Go get an image and return it's java.awt.Image object.
     * This looks in the static data manager first for an image keyed
     * by "Image:<imageName>", if it's not already there, it's looked
     * for in the classpath.
     */
	public static Image getImage( String imageName ) {
    	return getImage(imageName, null, null);
    }

    /**
     * This method looks in the static data manager first for an Image
     * keyed by "Image:<imageName>", then for an ImageIcon keyed by
     * "ImageIcon:<imageName>", if it's not already there, it's looked
     * for in the classpath and finally in the database.
     */
	public static Image getImage( String imageName, EclipseImageLoaderListener listener, Object context ) {
    	Image image = (Image)StaticDataManager.getData( "Image:"+imageName );
    	
        if( image == null ) {
        	// An icon already cached by getImageIcon is reused, and its Image is cached under the
        	// "Image:" key so the next lookup stops at the first check.
        	ImageIcon imageIcon = (ImageIcon)StaticDataManager.getData( "ImageIcon:"+imageName );
        	if( imageIcon != null ) {
        		image = imageIcon.getImage();
        		StaticDataManager.setData( "Image:"+imageName, image, false, true );
        	}
        }
    	
		if( image == null ) {
			// first look in the jar file for the image
			try {
				URL url = EclipseWindowController.class.getResource("images/"+imageName);
				image = Toolkit.getDefaultToolkit().getImage(url);
				if( image != null )
					StaticDataManager.setData( "Image:"+imageName, image, false, true );
				
			}
			catch( Exception e ) {
				// read it from the db; without a listener the caller waits for the image
				boolean waitForImage = listener==null ;
				ImageIcon icon = readImageFromDB( imageName, waitForImage );
				if( icon == null && EclipseThreadHelper.isThreadForUI() ) {
					// we are on the EDT, set the icon to a 'no image'
					// then fetch the icon, when done, inform the listener
					readImageIconFromDBLater( imageName, listener, context );
					Icon iconIcon = getNoIconIcon( );
					icon = iconToImageIcon( iconIcon );
				}
				// Null only off the event thread when the database has no record for the name.
				image = icon != null ? icon.getImage() : null;
			}
		}
		
		return image;
    }

	/**
	 * Create an ImageIcon with the size of the given icon.
	 */
	@Deprecated
	private static ImageIcon iconToImageIcon( Icon icon ) {
		// A blank opaque image with the placeholder's dimensions; the placeholder's own drawing is
		// not copied into it.
		BufferedImage image = new BufferedImage( icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB );
		return new ImageIcon( image );
	}

	/**
	 * Check if an image is in the jar file.
	 */
	public static boolean isImageInClasspath( String imageName ) {
		
		// first look in the jar file for the image
		URL url = EclipseWindowController.class.getResource("images/"+imageName);
		return( url != null );
	}
	
	/**
	 * Read an image from the database.
	 * 
	 * @param imageName - image id to fetch
	 * @param waitForImage - false if a listener will be notified later
	 */
	private static ImageIcon readImageFromDB( String imageName, boolean waitForImage ) {
		ImageIcon image = null;
		EDynArray imageData = null;
		boolean useSoftLink = false;
		
		// Database reads are never made on the event thread; null is returned and the caller
		// decides on a placeholder.
		if( EclipseThreadHelper.isThreadForUI() ) {
			if( !waitForImage )
				LOGGER.warn( "Trying to fetch an image from the server on the event thread - dummy returned for " + imageName );
			
			return( null );
		}		
		
		// if this is a lifecycle image, then look it up and pass it back 
		if( imageName.startsWith( "PLC:" ) ) {
			// The "PLC:" prefix is stripped, so "PLC:ABC" is looked up as "ABC" in
			// LIFECYCLE.IMAGES.
			imageData = Tools.readRecord( "LIFECYCLE.IMAGES", imageName.substring(4,imageName.length()), 1 );
		}
		else {
			// do we have a stored 'normal' image?
			imageData = Tools.readRecord( "SOLAR.UPLOADED.IMAGES", imageName, 1 );
			// Only images from SOLAR.UPLOADED.IMAGES are cached with the soft-link flag set;
			// lifecycle images are cached with it cleared.
			useSoftLink = true;
		}
		if( imageData != null ) {
			// The record text is Base64 and is decoded into the raw image bytes that ImageIcon
			// reads.
			image = new ImageIcon( Base64.decodeBase64( imageData.toString().getBytes() ) );
			StaticDataManager.setData( "ImageIcon:"+imageName, image, false, useSoftLink );
		}
		
		return image;
	}
		
	/**
	 * Lazily create the shared placeholder icon.
	 * 
	 * @return A "no icon" Icon
	 */
	private static Icon getNoIconIcon() {
		
		// Not synchronized; two threads arriving together may each build an icon, and the last one
		// assigned is kept.
		if( noIconIcon == null )
			noIconIcon = EclipseIcon.NO_IMAGE.getImage( 14.0f, Color.GRAY, Color.WHITE );
		
		return noIconIcon;
	}

	/**
	 * Create an icon from the first given font awesome glyph.
	 * @param size float 
     * @param foreground Color
	 * @param background Color
	 * @param border BorderType
	 * @param icons AwesomeIcon5 
	 * 
	 * @return Icon
	 */
	public static Icon getFontAwesomeIcon( float size, Color foreground, Color background, BorderType border, AwesomeIcon5...icons) {
		// Only icons[0] is used; an empty varargs call throws ArrayIndexOutOfBoundsException.
		return new ScalingTextIcon(size, foreground, background, border, icons[0]);
	}

	
	/**
	 * Do the fetch on another thread.
	 * @param imageName
	 * @param listener
	 * @param context
	 */
	private static void readImageIconFromDBLater( final String imageName, final EclipseImageLoaderListener listener, final Object context ) {
		EclipseThreadWorker doRun = new EclipseThreadWorker() {
			@Override 
			protected Void run() {
				ImageIcon icon = null;
				
				// prevent more than 1 thread from fetching at a time
				synchronized( ImageLoader.class ) {
					icon = getImageIcon( imageName );
					if( !prefetchComplete )
						prefetchImages();
				}				
			
				if( listener != null && icon != null )
					listener.notifyImageLoaded( icon, context );
				
				return null;
			};
		};			
		// The listener is called on this worker thread, not on the event thread.
		EclipseThreadHelper.executeWithoutUI( doRun );
	}
			
	/**
	 * Cached images are stored as a single EDynArray containing a map of 
	 * image names -> converted images
	 */
	public static void prefetchImages() {

		// Unsynchronized early exit; a race only queues an extra worker, which the check inside
		// prefetchImagesImpl turns into a no-op.
		if( prefetchComplete )
			return;	// already did it
		
		EclipseThreadWorker prefetch = new EclipseThreadWorker() {
			@Override
			protected Void run() {
				prefetchImagesImpl();
				return null;
			}
		};
		EclipseThreadHelper.executeWithoutUI(prefetch);
	}
	
	private static synchronized void prefetchImagesImpl() {
		if( prefetchComplete )
			return;	// already did it
		
		EclipseSubroutine subr = new EclipseSubroutine( "JAVA.PREFETCH.IMAGES", 1 );
		try {
			// On failure prefetchComplete stays false, so a later call will try the prefetch
			// again.
			subr.call();
		} 
		catch( SessionException err ) {
			Logger.getLogger( ImageLoader.class ).error("Exception encountered while prefetching images", err );
			return;
		}
		
		EDynArray imageData = new EDynArray( subr.getArg(0) );
		int count = imageData.dcount();
		// Attributes are 1-based; value 1 holds the image id and value 2 holds the Base64 data.
		for( int idx=1; idx<=count; ++idx ) {
			String imageId = imageData.toString( idx, 1 );
			String imageB64 = imageData.toString( idx, 2 );
			if( imageId.isEmpty() || imageB64.isEmpty() ) {
				// data error, skip
				continue;
			}
			
			ImageIcon image = new ImageIcon( Base64.decodeBase64( imageB64.getBytes() ) );
			if( image != null )
				StaticDataManager.setData( "ImageIcon:"+imageId, image, false, false );
		}
		
		prefetchComplete = true;
	}
		
	/**
	 * A class to make an image icon support transformations, like scaling.
	 *
	 */
	public static class ScaledImageIcon implements Icon
	{
		private float height;
		private float width;
		private float scale;
		ImageIcon nested;
		
		public ScaledImageIcon(ImageIcon icon)
		{
			this.nested = icon;
			this.height = icon.getIconHeight();
			this.width = icon.getIconWidth();
			this.scale = 1.0f;
		}
		
		/**
		 * Implements the {@link Icon} interface.
		 */
		public int getIconHeight()
		{
			return (int)this.height;
		}
		
		/**
		 * Implements the {@link Icon} interface.
		 */
		public int getIconWidth()
		{
			return (int)this.width;
		}
		
		/**
		 * Sets the height of the icon.
		 * <p>
		 * When the height is set, the nominal width is updated
		 * to maintain the view port's aspect ratio.
		 * 
		 * @param height
		 */
		public void setHeight(float height)
		{
			this.height = height;
			// scale is the ratio to the nested icon's real size, e.g. height 32 over a 16-pixel
			// icon gives 2.0 and a width of 2 × the nested width.
			this.scale = this.height / this.nested.getIconHeight();
			this.width = this.nested.getIconWidth() * this.scale;
		}
		
		/**
		 * Sets the width of the icon.
		 * <p>
		 * When the width is set, the nominal height is updated
		 * to maintain the view port's aspect ratio.
		 * 
		 * @param width
		 */
		public void setWidth(float width)
		{
			this.width = width;
			this.scale = this.width / this.nested.getIconWidth();
			this.height = this.nested.getIconHeight() * this.scale;
		}
		
		/**
		 * Sets the nominal height and width of the icon, scaling
		 * the image to fit within the nominal bounds, while
		 * maintaining the image's aspect ratio. 
		 * 
		 * @param width
		 * @param height
		 */
		public void scaleToFit(float width, float height)
		{
			// If the target is relatively narrower than the image, width limits the fit; e.g.
			// 100x100 into 50x100 sets width 50 and height follows.
			float wantedAspectRatio = width / height;
			float actualAspectRatio = this.width / this.height;
			if (wantedAspectRatio < actualAspectRatio)
				setWidth(width);
			else
				setHeight(height);
		}
		
		/**
		 * Paints this icon at the specified location of the graphics context.
		 * 
		 * @param c the component which this icon belongs.
		 * @param g the graphics context.
		 * @param x the x position.
		 * @param y the y position.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Graphics2D g2d =
				(Graphics2D)g.create(x, y, (int)Math.ceil(this.width), (int)Math.ceil(this.height));
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			// Scaling happens after create(x, y, …), so the translation is not scaled and the
			// nested icon is drawn at 0,0.
			g2d.scale(this.scale, this.scale);
			this.nested.paintIcon(c, g2d, 0, 0);
			g2d.dispose();
		}
	}
		
	/**
	 * Convert a glyph into an icon
	 */
	public static class ScalingTextIcon implements Icon {
		
		final float size;
		final Color foreground;
		final Color background;
		final BorderType border;
		final AwesomeIcon5 text;
		final double width;
		final double height;
		
		// when false, the rendering hints of the graphics context are kept
		private boolean overrideRenderHints = true;
		
		// offset for y-coordinate to put
		// the drawn icon inside of bounds
		private double offsetY;
		
		/** 
		 * Create an icon from a glyph
		 * @param size - point size
		 * @param foreground - foreground color
		 * @param background - background color, transparent = no background
		 * @param border - BORDERED for a black border around the glyph
		 * @param icon - glyph to draw
		 */
		public ScalingTextIcon(float size, Color foreground, Color background, BorderType border, AwesomeIcon5 icon ) {
			this.size = size;
			this.foreground = foreground;
			this.background = background;
			this.border = border;
			
			Font font = Font.decode( icon.getFontName()  ).deriveFont(size);
			
			// This StringBuilder is built and thrown away.
			new StringBuilder();
			this.text = icon;
			
			FontRenderContext frc = new FontRenderContext(null, true, true);
			Rectangle2D bounds = font.getStringBounds(text.unicode, frc);
			width = bounds.getWidth();
			height = bounds.getHeight();
			
			// Need to shift y-coordinate down so the text
			// stays within the bounds of the icon				
			offsetY = -bounds.getY();
		}
		
		public void setOverrideRenderHints(boolean overrideRenderHints) {
			this.overrideRenderHints = overrideRenderHints;
		}
		
		/**
		 * If the component is not disabled, draw with foreground, and put a border around it, if desired
		 */
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			
			// Works on a copy so hint, color and stroke changes never leak into the caller's
			// Graphics.
			Graphics2D g2d = (Graphics2D)g.create();
			
			if (overrideRenderHints) {
				RenderingHints rh = new RenderingHints( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP );
	            rh.put( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	            g2d.setRenderingHints( rh );
			}
			
			Font font = Font.decode( text.getFontName() ).deriveFont(size);
			
			float xLoc = x;
			float yLoc = (float)(y + offsetY);

			// A fully transparent background skips the fill and leaves the component behind
			// visible.
			if (background.getAlpha() > 0) {
				g2d.setColor(background);
				g2d.fillRect(x,  y, getIconWidth(), getIconHeight());
			}
			
			if( c != null && !c.isEnabled() )
				g2d.setColor( (Color)UIManager.getDefaults().get("Button.disabledForeground") );
			else
				g2d.setColor( foreground );

			GlyphVector gv = font.createGlyphVector( g2d.getFontRenderContext(), text.unicode );
			Shape textOutline = gv.getOutline( xLoc, yLoc );
			g2d.fill( textOutline );
			
			if( border == BorderType.BORDERED ) {
				g2d.setColor( Color.BLACK );
				// Outline width is 1/40 of the font size, e.g. 40pt gives 1.0, and anything below
				// 0.5 is raised to 0.5.
				float penWidth = font.getSize2D()/40.0f;

				// don't let the pen width get too small
				penWidth = penWidth<0.5f ? 0.5f : penWidth;
				g2d.setStroke(  new BasicStroke( penWidth) );
				g2d.draw( textOutline );
			}
			
			g2d.dispose();			
		}

		@Override
		public int getIconWidth() {
			return (int) Math.ceil( width );
		}

		@Override
		public int getIconHeight() {
			return (int) Math.ceil( height );
		}
	}
	
	public enum LayoutAxis {
		HORIZONTAL,
		VERTICAL
	}
	
	public enum Alignment {
		TOP,
		BOTTOM,
		LEFT,
		RIGHT
	}
	
	/*
	 * Composite icon that paintIcons
	 * two constituent icons onto a component
	 * along a single axis.
	 */
	public static class CompositeIcon implements Icon {		
		
		final Icon iconA;
		final Icon iconB;
		final LayoutAxis axis;
		final Alignment alignment;
		
		public CompositeIcon(Icon iconA, Icon iconB, LayoutAxis axis, Alignment alignment ) {
			this.iconA = iconA;
			this.iconB = iconB;
			this.axis = axis;
			this.alignment = alignment;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			
			switch (axis) {
			case HORIZONTAL:
				
				switch (alignment) {
				case LEFT:
				case RIGHT:
					// A horizontal layout may only be aligned TOP or BOTTOM; LEFT or RIGHT throws
					// when painted, not when constructed.
					throw new IllegalStateException("Alignment must be off-axis, have axis " + axis + " alignment " + alignment);
				case TOP:
					iconA.paintIcon(c, g, x, y);
					iconB.paintIcon(c, g, x+iconA.getIconWidth(), y);
					break;
				case BOTTOM:
					
					int iconAHeight = iconA.getIconHeight();
					int iconBHeight = iconB.getIconHeight();
					
					// BOTTOM alignment pushes the shorter icon down by the height difference, e.g.
					// heights 10 and 16 give offsets 6 and 0.
					int iconAOffset = iconAHeight > iconBHeight ? 0 : iconBHeight-iconAHeight;
					int iconBOffset = iconBHeight > iconAHeight ? 0 : iconAHeight-iconBHeight;
					
					iconA.paintIcon(c, g, x, y+iconAOffset);
					iconB.paintIcon(c, g, x+iconA.getIconWidth(), y+iconBOffset);
					break;
				default:
					break;				
				}
				break;
			case VERTICAL:
				
				switch (alignment) {
				case TOP:
				case BOTTOM:
					// A vertical layout may only be aligned LEFT or RIGHT; TOP or BOTTOM throws
					// when painted.
					throw new IllegalStateException("Alignment must be off-axis, have axis " + axis + " alignment " + alignment);
				case LEFT:
					iconA.paintIcon(c, g, x, y);
					iconB.paintIcon(c, g, x, y+iconA.getIconHeight());
					break;
				case RIGHT:
					
					int iconAWidth = iconA.getIconWidth();
					int iconBWidth = iconB.getIconWidth();
					
					// RIGHT alignment pushes the narrower icon right by the width difference, so
					// both right edges line up.
					int iconAOffset = iconAWidth > iconBWidth ? 0 : iconBWidth-iconAWidth;
					int iconBOffset = iconBWidth > iconAWidth ? 0 : iconAWidth-iconBWidth;
					
					iconA.paintIcon(c, g, x+iconAOffset, y);
					iconB.paintIcon(c, g, x+iconBOffset, y+iconA.getIconHeight());
					break;
				default:
					break;				
				}
				break;
			default:				
			}			
		}

		@Override
		public int getIconWidth() {
			switch (axis) {
			case HORIZONTAL:
				return iconA.getIconWidth() + iconB.getIconWidth();
			default:
				// Size is the sum along the axis and the larger of the two across it, which
				// matches the offsets used when painting.
				return Math.max(iconA.getIconWidth(), iconB.getIconWidth());
			}
		}

		@Override
		public int getIconHeight() {
			switch (axis) {
			case VERTICAL:
				return iconA.getIconHeight() + iconB.getIconHeight();
			default:
				return Math.max(iconA.getIconHeight(), iconB.getIconHeight());		
			}
		}
	}
}
