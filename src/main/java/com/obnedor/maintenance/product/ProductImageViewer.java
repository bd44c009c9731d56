/*
 * Shows a product's image in a panel, fetched in the background. setProduct bumps a generation
 * counter, shows a checking state and submits a pool task; the task calls the host subroutine for
 * the display and full-size links, then downloads the image. Each stage writes the shared option
 * state and repaints, and ImagePanel.paint reads option to draw either the scaled image or a
 * centred status message. A task whose generation no longer matches the counter drops its results,
 * so only the latest setProduct call changes the display. Clicking opens the full image in the
 * desktop browser, or shows the link in a dialog when it was invalid.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.imaging.JpegReader;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * ProductImageViewer is an image viewer component that downloads and displays a product image.
 * Clicking on the image allows you to view the full image online.
 */
public class ProductImageViewer extends JPanel {
    
    /**
     * Upper bound passed to JpegReader when the downloaded image is read.
     */
    private static final Dimension MAX_IMAGE_SIZE = new Dimension(1024, 1024);
    
    /**
     * Owner pane, used as the parent of dialogs and as the source of the link dialog's title.
     */
    private ContentPane parent;
    private ImagePanel imagePanel;
    /**
     * When true, the border title and every status message use the short form.
     */
    private boolean smallPane;
    /**
     * When true, the host is asked for the thumbnail link, since its negation goes in as
     * subroutine argument 1.
     */
    private boolean useThumbnail;
    /**
     * Display link from host argument 2; reset to null at the start of each lookup.
     */
    private String imageURL;
    /**
     * Full-size link from host argument 3; opened in the browser on click.
     */
    private String fullImageURL;
    private Image image;
    /**
     * Status text drawn by paint. The download task sets it to the exception message, and paint
     * overwrites it for every other state.
     */
    private String image_string;
    /**
     * Incremented by each setProduct call. A task captures the value and abandons its results once
     * a newer call has changed it; volatile so the worker thread sees increments made by the
     * caller.
     */
    private volatile int lookupGeneration;

    public ProductImageViewer(final ContentPane parent, final boolean clickToViewInBrowser, final boolean smallPane, final boolean useThumbnail) {
        this.parent = parent;
        this.smallPane = smallPane;
        this.useThumbnail = useThumbnail;
        imagePanel = new ImagePanel();
        // The click action depends on the current state: Found opens the full image only when
        // clickToViewInBrowser was set, InvalidLink shows the failing link in an information
        // dialog, and every other state ignores the click.
        addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                switch(option) 
                {
                    case Found: {
                        if (clickToViewInBrowser) handleImageClick();
                        break;
                    }
                    case InvalidLink: {                        
                        ApplicationThreadPool.submit(new Runnable() {
                            public void run() {
                                EclipseOptionPane.showConfirmDialog("invalid_link", parent, "Image Link: " + imageURL, parent.getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
                            }
                        });
                        break;
                    }
                }                
            }
            public void mousePressed(MouseEvent e) {
                
            }
            public void mouseReleased(MouseEvent e) {
                
            }
            public void mouseEntered(MouseEvent e) {
                
            }
            public void mouseExited(MouseEvent e) {
                
            }
        });
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(smallPane?"Image":"Product Image"));
        add(imagePanel, BorderLayout.CENTER);
    }
    
    /** Clear the current image in the image viewer. */
    public void clearImage() {
        // The empty product number takes the None path in setProduct, which clears the links and
        // shows the no-product message without calling the host.
        setProduct("");
    }
    
    /** Set the product for this image viewer. */
    public void setProduct(final String pn) {
        // Claim a new generation first, so a task still running for an earlier product sees the
        // mismatch and returns without touching the state.
        final int generation = ++lookupGeneration;
        imageURL = null;
        fullImageURL = null;
        // pn must be non-null; an empty string means no product.
        if (pn.isEmpty()) {
            option = ImageOptions.None;
            refresh();
            return;
        }        
        Runnable r = new Runnable() {
            public void run() 
            {
                // Argument 0 is the product number and argument 1 asks for the full image when
                // thumbnails are off; the host fills argument 2 with the display link and argument
                // 3 with the full-size link.
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.PRODUCT.IMAGE", 4);
                subr.setArg(0, pn);
                subr.setArg(1, !useThumbnail);
                try 
                {
                    subr.call();
                    // Checked after the blocking host call and again after the download, because
                    // either may finish after a newer setProduct.
                    if (generation != lookupGeneration) return;
                    imageURL = subr.getArg(2);
                    fullImageURL = subr.getArg(3);
                    // An empty display link means the host has no image, which gives NotFound.
                    if (!imageURL.isEmpty()) 
                    {
                        try 
                        {
                            // Building the URL before setting Downloading means a malformed link
                            // goes straight to InvalidLink without showing the downloading
                            // message.
                            URL url = new URL(imageURL);
                            option = ImageOptions.Downloading;
                            refresh();                            
                            // A null result, unlike an exception, is reported as InvalidLink.
                            Image read = JpegReader.readImage(url, true, MAX_IMAGE_SIZE);
                            if (generation != lookupGeneration) return;
                            // The image is stored only after the generation check, so a stale
                            // download never replaces the current one.
                            image = read;
                            if (image != null) {
                                option = ImageOptions.Found;
                                setImage(image);
                            }
                            else
                            {
                                option = ImageOptions.InvalidLink;                                
                            }
                            refresh();
                        } 
                        catch (MalformedURLException e) 
                        {
                            if (generation != lookupGeneration) return;
                            option = ImageOptions.InvalidLink;
                            refresh();                            
                        }
                        catch(Exception e)
                        {
                            if (generation != lookupGeneration) return;
                            // In a full-size pane this message becomes the text shown for
                            // InvalidImage.
                            image_string = e.getMessage();
                            option = ImageOptions.InvalidImage;
                            refresh();                                                                               
                            LOGGER.error("Error getting image", e);
                        }
                    }
                    else
                    {
                        option = ImageOptions.NotFound;
                        refresh();                                                
                    }
                } 
                catch (SessionException se) 
                {
                    // A host failure is logged even for a stale lookup, but only the current
                    // generation turns it into NotFound.
                    String message = "Error calling JAVA.GET.PRODUCT.IMAGE on the host!";
                    LOGGER.error(message, se);
                    if (generation != lookupGeneration) return;
                    option = ImageOptions.NotFound;
                    refresh();
                }                
            }
        };
        
        // Set on the calling thread before the task is submitted, so the checking message shows at
        // once.
        option = ImageOptions.Checking;
        refresh();
        ApplicationThreadPool.submit(r);
    }    
    
    /** Set image for this viewer. */
    public void setImage(Image image) {
        // paint draws the stored image only while option is Found.
        this.image = image;
        refresh();
    }
    
    /** Force the repaint of the viewing area. */
    public void refresh() {
        imagePanel.repaint();
    }
    
    /** Handles the image click being pressed. */
    public void handleImageClick() {
        // Does nothing unless an image was found and a non-empty full-size link exists.
        if (fullImageURL.isEmpty() || option != ImageOptions.Found) return;
        URI uri = URI.create(fullImageURL);
        try {
            Desktop.getDesktop().browse(uri);
        } catch (IOException ex) {
            String message = "Unable to open website : " + fullImageURL;                        
            EclipseOptionPane.showErrorMessage("web_error", parent, "Unable to open website : " + fullImageURL);
            LOGGER.error(message, ex);
        }        
    }
    
    /** The internal image panel that the image is painted on. */
    private class ImagePanel extends JPanel {
        
        public ImagePanel() {
            setBackground(Color.white);
        }
        
        /**
         * Our overridden paint method that decides how the image should be painted.
         */
        public void paint(Graphics g) 
        {                        
            // Fill the whole panel with the background before drawing the image or the message.
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(getBackground());
            g2d.fillRect(0, 0, getWidth(), getHeight());
            if (option == ImageOptions.Found)
            {
                int width = image.getWidth(this);
                int height = image.getHeight(this);
                boolean landscape = width > height;  
                int bigger = landscape ? width : height;
                int smaller = !landscape ? width : height;
                double ratio = (double) smaller / (double) bigger;
                Dimension size = getSize();
                int maxImageSize = 0;
                int widthOver = width - size.width;
                int heightOver = height - size.height;
                // If the image fits both ways, the limit equals its longer side and no scaling
                // happens. Otherwise the axis that overflows more (width on a tie goes to height)
                // becomes the limiting side. Example: a 800x600 image in a 400x500 panel overflows
                // width by 400 and height by 100, so the limit is 400 on the width.
                if (widthOver <= 0 && heightOver <= 0)
                    maxImageSize = (landscape ? width : height);
                else if (widthOver > heightOver)
                {
                    landscape = true;
                    maxImageSize = size.width;
                }
                else
                {
                    landscape = false;
                    maxImageSize = size.height;
                }
                // Scales proportionally against the chosen side. Continuing the example, height =
                // 400*600/800 = 300 and width = 400, giving 400x300.
                if (bigger > maxImageSize)
                {
                    if (landscape)
                    {
                        height = (int) ((double) maxImageSize * height / width);
                        width = maxImageSize;
                    }
                    else
                    {
                        width = (int) ((double) maxImageSize * width / height);
                        height = maxImageSize;
                    }
                }
                // Drawn from the top-left corner, not centred.
                g2d.drawImage(image, 0, 0, width, height, this);
            }
            else
            {
                // Failures show red text and progress or empty states show blue. Small panes show
                // "None" for failures and nothing for the other states.
                switch(option) {
                    case InvalidLink: 
                        image_string = smallPane ? "None" : "No Image Found (Invalid Link)";
                        g2d.setColor(Color.red);
                        break;
                    case NotFound:
                        image_string = smallPane ? "None" : "No Image Found";
                        g2d.setColor(Color.red);
                        break;
                    case InvalidImage:
                        // Keeps the exception message stored by the download task.
                        image_string = smallPane ? "None" : image_string;
                        g2d.setColor(Color.red);
                        break;
                    case Checking:
                        image_string = smallPane ? "" : "Checking For Image...";
                        g2d.setColor(Color.blue);
                        break;
                    case Downloading:
                        image_string = smallPane ? "" : "Downloading Image...";
                        g2d.setColor(Color.blue);
                        break;
                    default:
                        image_string = smallPane ? "" : "No Product Loaded";
                        g2d.setColor(Color.blue);
                        break;
                }                   
                FontMetrics fontMetrics = g2d.getFontMetrics();
                java.awt.geom.Rectangle2D bounds = fontMetrics.getStringBounds(image_string, g2d);
                // Centres the text horizontally. For y, the text height is added back because
                // drawString places the baseline: a 100-pixel panel and 20-pixel text give 40 + 20
                // = 60.
                g2d.drawString(image_string, (int) (getWidth() - bounds.getWidth()) / 2, ((int) ((getHeight() - bounds.getHeight()) / 2.0 + bounds.getHeight())));
            }
        }
    }
    
    /**
     * Current display state, written by setProduct and the background task and read by paint and
     * the click handler.
     */
    private ImageOptions option = ImageOptions.None;
    
    /** Options for image viewer to use. */
    private static enum ImageOptions
    {
        /** Image found and loaded. */
        Found,
        /** No image found for that product. */
        NotFound,
        /** Currently checking for image. */
        Checking,
        /** Link to image is invalid. */
        InvalidLink,
        /** Invalid image. */
        InvalidImage,        
        /** No product selected.*/
        None,
        /** Downloading image. */
        Downloading
    }
    
    private static final Logger LOGGER = Logger.getLogger(ProductImageViewer.class);

}
