/*
 * Multiline text renderer for a product description cell that adds an image panel beside the text.
 * The superclass renders the text, colours and borders. This class then reads an image URL from
 * the row's LI_FLAGS data, resolves it through ImageDownloadManager into a thumbnail, a pending
 * clock or a no-image icon, and hands that icon to the inner ProductImageRenderer panel. That
 * panel hides itself when it has no icon and paints the icon centred and scaled.
 * calculateTrueHeight makes the row tall enough for both the wrapped text and a loaded thumbnail.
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
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.View;

public class OEProductDescriptionCellRenderer extends EclipseMultilineDisplayRenderer 
{
	/**
	 * 
	 * Creates a new product description cell renderer with a product image panel.
	 * 
	 */
	public OEProductDescriptionCellRenderer(OrderEntry orderEntry)
	{
		// GridBagConstraints starts with gridx RELATIVE (-1), so adding 10000 gives 9999. That
		// places the panel after any cell with a lower gridx, on the right of the text.
		imagePanel = new ProductImageRenderer();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx += 10000;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		// With weightx 0, the panel keeps its preferred width while the text takes any extra
		// space. weighty 1 with fill BOTH stretches the panel to the full row height.
		gbc.weightx = 0;
		gbc.weighty = 1;
		add(imagePanel, gbc);
		this.orderEntry = orderEntry;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
													  boolean isSelected, boolean hasFocus,
												  	  int row, int col)
	{
		// The superclass call must come first: it renders the text and sets this.table, which the
		// row colour lookup below relies on.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

		// Resets the state left by the previously rendered cell before the new URL is evaluated.
		activeThumbnail = null;
		isLoading = false;
		badUrl = false;
		
		// The image panel paints its own background, so it is given the row colour to blend in
		// with the text area.
		imagePanel.setBackground(this.table.getRowColor(row));

		EDynArray flags = new EDynArray();

		// When the row has no LI_FLAGS data, an empty array is read instead of failing. The URL is
		// taken from position 1,13.
		if(this.table.getAdditionalData("LI_FLAGS", row) != null)
			flags = new EDynArray(this.table.getAdditionalData("LI_FLAGS", row));

		String image_path = flags.get(1, 13).toString();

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
				badUrl = true;
				LOGGER.info("Invalid URL: '" + image_path + "'", e);
			}

			if(url != null) 
			{
				// Check again, for an already invalidated URL
				if(ImageDownloadManager.isInvalidUrl(url)) 
				{
					badUrl = true;
				} 
				else 
				{
					// This is where image loads happen
					Image image = ImageDownloadManager.getImageFor(url);

					if(image != null) 
					{
						ImageLoader.ScaledImageIcon icon = new ImageLoader.ScaledImageIcon(new ImageIcon(image));
						activeThumbnail = icon;
						((EclipseTable)table).getPendingImagesToDownload().remove(url.toString());

					} 
					else 
					{
						// Image not downloaded yet; ask the table to fetch it.
						isLoading = true;
						((EclipseTable) table).requireImage(url);
					}
				}
			}
			// A non-empty path always sets one of the three states here: a malformed or
			// invalidated URL sets badUrl, and a valid URL either yields a thumbnail or starts
			// loading. The panel therefore always receives a non-null icon.
			setProductImage();
		}
		else
		{
			// With no path, a null icon hides the panel, and the text can use the full width.
			imagePanel.setIcon(null); 
		}
		
		return this;
		
	}
	
	/**
	 * Picks the icon in priority order: thumbnail, then pending clock, then error icon.
	 */
	private void setProductImage()
	{
		Icon iconToDraw = null;

		if(activeThumbnail != null) 
		{
			iconToDraw = activeThumbnail;
		}
		else if(isLoading) 
		{
			iconToDraw = pendingIcon;
		}
		else if(badUrl) 
		{
			iconToDraw = errorIcon;
		}

		imagePanel.setIcon(iconToDraw);
	}
	
	@Override
	public int calculateTrueHeight(int width)
	{
		// Lays out the text area's root view at the given width, less the horizontal insets and 3
		// pixels. The 21 is only a starting height; the view then reports the height the wrapped
		// text needs.
		BasicTextAreaUI ui = (BasicTextAreaUI)text_area.getUI();
		Insets i = text_area.getInsets();
		View v = ui.getRootView(text_area);
		v.setSize(width - (i.left + i.right + 3), 21);
		int textSize = (int) v.getPreferredSpan(View.Y_AXIS) + i.top + i.bottom + 3;

		// Only a loaded thumbnail can make the row taller; the clock and error icons never enlarge
		// it. For example, text needing 40 pixels and an image size of 64 plus 4 of padding gives
		// 68.
		if(activeThumbnail != null) 
		{
			Insets insets = getInsets();
			int padding = insets.top + insets.bottom;
			int imageSize = OrderTools.getProductImageSize(orderEntry) + padding;
		
			if(imageSize > textSize)
			{
				return imageSize;
			}

		}
		
		return textSize;

	}
	
	/**
	 * Panel that holds one icon. When it has no icon it is invisible, so the layout gives its
	 * space back to the text.
	 */
	public class ProductImageRenderer extends JPanel 
	{
		private Icon icon = null;
		
		public void setIcon(Icon icon)
		{
			this.icon = icon;
			
			// setVisible drives whether the panel takes space in the layout, since invisible
			// components are skipped by the layout manager.
			setVisible(icon != null);			
			setOpaque(true);
		}
		
		public Icon getIcon() 
		{
			return icon;
		}
				
		@Override
		public void paintComponent(Graphics g) 
		{
			Graphics2D g2d = (Graphics2D)g.create();
			
			// The background is filled only when opaque; setIcon always sets opaque, so in
			// practice it fills with the row colour set by the renderer.
			if(this.isOpaque())
			{
				g2d.setColor(getBackground());
				g2d.fill(g2d.getClip());
			}
			
			if (icon == null)
			{
				g2d.dispose();
				return;
			}
			
			// Scales before the icon size is read so that the centring uses the scaled dimensions.
			if (icon instanceof ImageLoader.ScaledImageIcon)
			{
				((ImageLoader.ScaledImageIcon)icon).scaleToFit(getWidth(), getHeight());
			}
			
			// The subtraction and division are done in integers before conversion to float. For
			// example, an 80-pixel panel with a 64-pixel icon gives an offset of 8.
			float renderX = (getWidth() - icon.getIconWidth()) / 2;
			float renderY = (getHeight() - icon.getIconHeight()) / 2;

			icon.paintIcon(this, g2d, (int)renderX, (int)renderY);

			g2d.dispose();
		}
	
		@Override
		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}
	
		@Override
		public Dimension getMaximumSize()
		{			
			// The height is unbounded so the weighty stretch can make the panel as tall as the
			// row; the width stays at the preferred width.
			Dimension size = getPreferredSize();
			size.height = Integer.MAX_VALUE;
						
			return size;
		}
	
		@Override
		public Dimension getPreferredSize()
		{
			Insets insets = getInsets();
			// A square of the product image size for the order entry, plus the insets on each
			// side.
			float span = OrderTools.getProductImageSize(orderEntry);
			
			return new Dimension((int)(span + insets.left + insets.right),
								 (int)(span + insets.top + insets.bottom));
		}		

	}
	
	/**
	 * Declared after the constructor, but field initialisers run before the constructor body, so
	 * the panel the constructor assigns is kept.
	 */
	private ProductImageRenderer imagePanel = null;

	private ImageLoader.ScaledImageIcon activeThumbnail = null;
	private boolean isLoading = false;
	private boolean badUrl = false;
	
	private static Icon pendingIcon = EclipseIcon.TIME_CLOCK.getImage();
	private static Icon errorIcon = EclipseIcon.NO_IMAGE.getImage(EclipseFontManager.getEclipseFont().getSize2D() ,Color.BLACK, new Color(0,0,0,0));
	private OrderEntry orderEntry;
	
	private static final Logger LOGGER = Logger.getLogger(OEProductDescriptionCellRenderer.class);
}
