/*
 * Table cell renderer that draws a product image instead of text. getTableCellRendererComponent
 * reads a URL from the cell value, asks ImageDownloadManager for an image, and records the outcome
 * in three fields. paintComponent then reads those fields to draw the thumbnail, a clock while the
 * download is pending, or a no-image mark for a bad URL. When the image is not available yet, the
 * table is asked to fetch it; once the image is found, its URL is removed from the table's pending
 * set. Every sizing method reports a square built from the product image size that OrderTools
 * gives for the order entry.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.ImageLoader;
import com.obnedor.files.OrderTools;
import com.obnedor.imaging.ImageDownloadManager;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class OEImageCellRenderer extends EclipseMultilineDisplayRenderer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set per cell by getTableCellRendererComponent and read by paintComponent. The three fields
	 * are reset on every call because one renderer instance stamps many cells. The thumbnail takes
	 * priority over loading, and loading over badUrl.
	 */
	private ImageLoader.ScaledImageIcon activeThumbnail = null;
	private boolean isLoading = false;
	private boolean badUrl = false;
	private OrderEntry orderEntry;
	
	/**
	 * Static, so one clock and one no-image icon are shared by all instances. The error icon is
	 * sized to the base font size and drawn black on a fully transparent background.
	 */
	private static Icon pendingIcon = EclipseIcon.TIME_CLOCK.getImage();
	private static Icon errorIcon = EclipseIcon.NO_IMAGE.getImage(EclipseFontManager.getEclipseFont().getSize2D() ,Color.BLACK, new Color(0,0,0,0));
	
	private static final Logger LOGGER = Logger.getLogger(OEImageCellRenderer.class);
	
	/**
	 * 
	 * Constructor.
	 * 
	 */
	public OEImageCellRenderer(OrderEntry orderEntry)
	{
		// Removes any child components added during superclass construction, so the custom
		// painting below is the only content.
		removeAll();
		// An opaque component tells Swing it paints every pixel itself, which matches the
		// background fill in paintComponent.
		setOpaque(true);
		this.orderEntry = orderEntry;
		
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		
		// Works on a copy of the graphics context so colour changes do not leak to other cells,
		// and disposes of that copy at the end. super.paintComponent is not called, so only the
		// background and the icon are drawn.
		Graphics2D g2d = (Graphics2D)g.create();
		g2d.setColor(getBackground());
		g2d.fill(g2d.getClip());
			
		int currentWidth = getWidth();
		int currentHeight = getHeight();

		// With no thumbnail, no pending load and no bad URL, such as an empty path, iconToDraw
		// stays null and only the background is painted.
		Icon iconToDraw = null;
		if (activeThumbnail != null)
		{
			iconToDraw = activeThumbnail;
		}
		else if (isLoading)
		{
			iconToDraw = pendingIcon;
		}
		else if (badUrl)
		{
			iconToDraw = errorIcon;
		}

		if (iconToDraw != null)
		{
			// Scaling must happen before the width and height are read, because scaleToFit changes
			// the size the icon reports.
			if (iconToDraw instanceof ImageLoader.ScaledImageIcon)
			{
				((ImageLoader.ScaledImageIcon)iconToDraw).scaleToFit(currentWidth, currentHeight);
			}
			
			int iconWidth = iconToDraw.getIconWidth();
			int iconHeight = iconToDraw.getIconHeight();
			
			// Centres the icon in the cell. For example, a 100x60 cell with a 40x40 icon gives x =
			// 50 - 20 = 30 and y = 30 - 20 = 10.
			float x = (currentWidth / 2.0f) - (iconWidth / 2.0f);
			float y = (currentHeight / 2.0f) - (iconHeight / 2.0f);
			
			iconToDraw.paintIcon(this, g2d, (int)x, (int)y);
		}

		g2d.dispose();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
	 											  boolean isSelected, boolean hasFocus,
											 	  int row, int col)
	{
		// Stores the table, row and column in the inherited fields. The table is only kept when it
		// is an EclipseTable.
		if (table instanceof EclipseTable)
		{
			this.table = (EclipseTable)table;
		}
		this.row = row;
		this.col = col;

		EDynArray render_value = new EDynArray(value);
		String image_path;
		activeThumbnail = null;
		
		// The image path is the element at position 1,1,1 of the cell value parsed as a dynamic
		// array.
		image_path = render_value.toString(1, 1, 1);
		
		isLoading = false;
		badUrl = false;
		// An empty path leaves all three state flags cleared, so no icon is drawn.
		if(!image_path.isEmpty())
		{
			URL url = null;

			// Check to see if the url is valid
			try
			{
				url = new URL(image_path);
			}
			catch(MalformedURLException e)
			{
				// A malformed URL is logged at info level and shown with the error icon.
				badUrl = true;
				LOGGER.info("Invalid URL: '" + image_path + "'", e);
			}

			if(url != null)
			{
				// Check again, for an already invalidated URL
				if(ImageDownloadManager.isInvalidUrl(url))
				{
					// URLs that ImageDownloadManager has already marked invalid go straight to the
					// error icon and are not requested again.
					badUrl = true;
				}
				else
				{
					// This is where image loads happen

					Image image = ImageDownloadManager.getImageFor(url);

					if(image != null)
					{
						ImageLoader.ScaledImageIcon icon = new ImageLoader.ScaledImageIcon(new ImageIcon(image));
						// The image is available, so its URL string is removed from the table's
						// pending downloads.
						activeThumbnail = icon;
						((EclipseTable)table).getPendingImagesToDownload().remove(url.toString());
					}
					else
					{
						// Image not downloaded yet; ask the table to fetch it.
						isLoading = true;
						((EclipseTable)table).requireImage(url);
					}
				}
			}
		}

		// A selected cell without focus uses the table's selection colour. Every other case starts
		// from the row colour and may be overridden by the focus highlight below.
		if(isSelected && !hasFocus) // Selected background color
			setBackground(table.getSelectionBackground());
		else
		{
			// White is the fallback when the row colour lookup throws; the failure is logged.
			Color row_color = Color.white;

			try
			{
				row_color = (table instanceof EclipseTable) ?((EclipseTable)table).getRowColor(row) : table.getBackground();
			}
			catch(Exception ex)
			{
				LOGGER.error("Failed to look up table row color.", ex);
			}

			setBackground(row_color);
		}

		// Set the border based on active focus, etc.
		if(hasFocus)
		{
			// A focused cell uses the look-and-feel highlight border when one is defined,
			// otherwise a 2-pixel line in CellBorderColor.
			Border active_border = UIManager.getBorder("InputField.highlightBorder");

			if(active_border != null)
				setBorder(active_border);
			else
			{
				Border cell_border =
						BorderFactory.createLineBorder(UIManager.getColor("CellBorderColor"), 2);

				setBorder(cell_border);
			}

			// Highlight the cell if it is editable
			if(table.isCellEditable(row, col))
				setBackground(UIManager.getColor("InputField.highlight"));
		}
		else
		{
			// noFocusBorder is inherited; it replaces any focus border left over from the cell
			// painted before this one.
			setBorder(noFocusBorder);
		}

		// Set the border based on inactive focus, etc.
		if(table.getSelectedColumn() == col && table.getSelectedRow() == row && !table.hasFocus())
		{
			// The selected cell of a table that has lost focus gets a 2-pixel
			// InactiveCellBorderColor line, which overrides the border chosen above.
			Border cell_border =
					BorderFactory.createLineBorder(UIManager.getColor("InactiveCellBorderColor"), 2);

			setBorder(cell_border);
		}

		return this;
	}
	
	@Override
	public int calculateTrueHeight(int width)
	{
		// Returns -1 rather than a height whenever no thumbnail is loaded, including while loading
		// or on a bad URL.
		if(activeThumbnail == null)
		{
			return -1;
		}
		Insets insets = getInsets();
		// The result is the image size plus the vertical insets. For example, a size of 64 with
		// insets of 2 at top and bottom gives 68.
		int padding = insets.top + insets.bottom;
		return OrderTools.getProductImageSize(orderEntry) + padding;
	}
	
	@Override
	public Dimension getMinimumSize()
	{
		// Minimum, preferred and maximum sizes are identical squares. The width also uses the
		// vertical padding, so size 64 with insets 2+2 gives 68x68.
		Insets insets = getInsets();
		int padding = insets.top + insets.bottom;
		int wantedSpan = OrderTools.getProductImageSize(orderEntry) + padding;
		return new Dimension(wantedSpan, wantedSpan);
	}

	@Override
	public Dimension getPreferredSize()
	{
		Insets insets = getInsets();
		int padding = insets.top + insets.bottom;
		int wantedSpan = OrderTools.getProductImageSize(orderEntry) + padding;
		return new Dimension(wantedSpan, wantedSpan);
	}
	
	@Override
	public Dimension getMaximumSize()
	{
		Insets insets = getInsets();
		int padding = insets.top + insets.bottom;
		int wantedSpan = OrderTools.getProductImageSize(orderEntry) + padding;
		return new Dimension(wantedSpan, wantedSpan);
	}
}
