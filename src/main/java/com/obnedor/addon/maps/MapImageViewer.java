package com.obnedor.addon.maps;

import com.obnedor.ContentPane;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.imaging.JpegReader;
import com.obnedor.util.WebUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog showing a Bing static map image for a coordinate pair, with a clickable link to the full
 * map in the browser.
 */
public class MapImageViewer extends ContentPane {

    private Image image;

    public MapImageViewer(String latitude, String longitude, MapHandler mapHandler) {
        super("Map Location");
        this.latitude = latitude;
        this.longitude = longitude;
        this.mapHandler = mapHandler;
        parent = this;
    }

    /**
     * Builds the image panel and the status bar with the map link
     */
    @Override
    public void initContent() {
        setLayout(new BorderLayout());

        setPreferredSize(new Dimension(600, 620));

        imagePanel = new ImagePanel();
        add(imagePanel, BorderLayout.CENTER);

        // Zoom level 15 in both links; Open Street Map uses "#map=zoom/lat/lon" and Bing uses
        // "cp=lat~lon".
        final String url = mapHandler.isOSM() ? "https://www.openstreetmap.org/#map=15/" + latitude + "/" + longitude : "https://www.bing.com/maps?cp=" + latitude + "~" + longitude + "&lvl=15";

        // Status Bar
        status_bar = new EclipseStatusBar();

        url_label = new ELabel("url_id");
        url_label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
                    // Only a single left click opens the browser, so a double click does not open
                    // two windows.
                    WebUtil.startBrowser(parent, url);
                }
            }
        });
        url_label.setForeground(Color.blue);
        url_label.setLabelUnderline(true);
        url_label.setHorizontalTextPosition(SwingConstants.LEFT);
        url_label.setText(url);

        status_bar.add("", url_label, 15);

        add(status_bar, BorderLayout.SOUTH);

        addF12Action();
    }

    /**
     * Function to bind the F12 keystroke to the closeWindow action
     */
    @Override
    public void addF12Action() {
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        amap.put("f12-action", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false), "f12-action");
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // Open Street Map API does not allow for static map requests
        if (mapHandler.isOSM()) {
            // No download is tried for Open Street Map; only the link in the status bar is
            // offered.
            option = ImageOptions.NotSupported;
            refresh();
        } else {
            try {
                // Construct the Map URL
                String img_url = "https://dev.virtualearth.net/REST/v1/Imagery/Map/road/" + latitude + "%2C" + longitude +
                        "/15?mapSize=600,600&&format=jpeg&pushpin=" + latitude + "," + longitude + ";64&key=" + mapHandler.getKey();

                // Create url to run the Bing Map API
                URL url = new URL(img_url);
                // Set and painted before the blocking download so the panel shows a progress
                // message.
                option = ImageOptions.Downloading;
                // refresh the window to show downloading message
                refresh();

                // Read the Image using the Jpeg Reader
                image = JpegReader.readImage(url, true, MAX_IMAGE_SIZE);

                // image will be null, if the Jpeg Reader was unable to handle the provided image.
                if (image != null) {
                    option = ImageOptions.Found;
                    // Add image to the Content Pane
                    setImage(image);
                } else {
                    option = ImageOptions.InvalidLink;
                }
                refresh();
            } catch (MalformedURLException ex) {
                // If the creation of the URL object fails, indicate the Image Link was bad
                option = ImageOptions.InvalidLink;
                refresh();
            }  catch (Exception ex) {
                // Add a message to show to the user about the error
                image_string = ex.getMessage();
                // Set flag to invalid image
                option = ImageOptions.InvalidImage;
                // The exception message becomes the painted text, and it may be null.
                refresh();
            }
        }
    }

    /**
     * Set the image into the Image Panel
     *
     * @param image - Image to display
     */
    public void setImage(Image image) {
        this.image = image;
        refresh();
    }

    /**
     * Refresh the internal image panel with the current state
     */
    public void refresh() {
        imagePanel.repaint();
    }

    /**
     * Panel that houses the Images
     */
    private class ImagePanel extends JPanel {

        /**
         * Constructor
         */
        public ImagePanel() {
            setBackground(Color.white);
        }

        /**
         * Paints the panel
         */
        @Override
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;

            // Clear panel
            g2d.setColor(getBackground());
            g2d.fillRect(0, 0, getWidth(), getHeight());

            // Which action did we choose?
            if (option == ImageOptions.Found) {
                // Image dimensions with this panel as observer; on a partly loaded image they can
                // be -1.
                int width = image.getWidth(this);
                int height = image.getHeight(this);
                // Example: a 600x600 image in a 580x550 panel has widthOver 20 and heightOver 50,
                // so the height is clipped to 550 and the width scaled by ratio 1.0 to 550.
                boolean landscape = width > height;
                int bigger = landscape ? width : height;
                int smaller = !landscape ? width : height;
                double ratio = (double) smaller / (double) bigger;
                Dimension size = getSize();

                // See which edge exceeds the visible area the most
                int maxImageSize = 0;
                int widthOver = width - size.width;
                int heightOver = height - size.height;
                if (widthOver <= 0 && heightOver <= 0) {
                    // Both edges can be shown in their entirety, so we'll use
                    // the greatest dimension
                    maxImageSize = landscape ? width : height;
                } else if (widthOver > heightOver) {
                    // The width exceeds the bounds the most, so clip that
                    landscape = true;
                    maxImageSize = size.width;
                } else {
                    // The height exceeds the bounds the most, so clip that
                    landscape = false;
                    maxImageSize = size.height;
                }

                // Prepare dimensions for final output
                if (bigger > maxImageSize) {
                    if (landscape) {
                        width = maxImageSize;
                        height = (int) (maxImageSize * ratio);
                    } else {
                        height = maxImageSize;
                        width = (int) (maxImageSize * ratio);
                    }
                }

                // Paint at the top left corner of the container
                g2d.drawImage(image, 0, 0, width, height, this);
            } else {
                // Not showing an image, write a status message
                switch (option) {
                    case NotFound:
                        // smallPane is never set in this class, so it stays false and the full
                        // messages are used.
                        image_string = smallPane ? "None" : "No Image Found";
                        g2d.setColor(Color.red);
                        break;

                    case InvalidLink:
                        image_string = smallPane ? "None" : "No Image Found (Invalid Link)";
                        g2d.setColor(Color.red);
                        break;

                    case InvalidImage:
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

                    case NotSupported:
                        image_string = smallPane ? "" : "Open Street Map does not support static map...";
                        g2d.setColor(Color.blue);
                        break;

                    default:
                        image_string = smallPane ? "" : "No Map Loaded";
                        g2d.setColor(Color.blue);
                        break;
                }

                // Draw the message centered in the panel
                FontMetrics fontMetrics = g2d.getFontMetrics();
                Rectangle2D bounds = fontMetrics.getStringBounds(image_string, g2d);
                // Centers the text: the y value is the baseline, so the text height is added back
                // to the top offset.
                g2d.drawString(image_string, (int) (getWidth() - bounds.getWidth()) / 2,
                        (int) ((getHeight() - bounds.getHeight()) / 2 + bounds.getHeight()));
            }
        }
    }

    /**
     * What image are we currently showing. This is used only when an image is
     * not shown, and a message needs to be displayed in it's place.
     */
    private ImageOptions option = ImageOptions.None;
    /**
     * Message to show in the screen when no image is shown in the screen
     */
    private String image_string;
    /**
     * Whether or not we are showing in a small pane
     */
    private boolean smallPane;
    /**
     * Container for all image actions and image (if any)
     */
    private ImagePanel imagePanel;
    /**
     * Latitude of the map center
     */
    private String latitude;
    /**
     * Longitude of the map center
     */
    private String longitude;
    /**
     * MapHandler Object
     */
    private MapHandler mapHandler;
    /**
     * JLabel for status bar with Map Location (URL)
     */
    protected ELabel url_label;
    /**
     * Status Bar
     */
    protected EclipseStatusBar status_bar;
    /**
     * Reference to the MapImageViewer object
     */
    private ContentPane parent;

    /**
     * Painting states; Found draws the image and every other state draws a message.
     */
    private static enum ImageOptions {
        Found,
        NotFound,
        Checking,
        InvalidLink,
        InvalidImage,
        None,
        Downloading,
        NotSupported
    }

    // Maximum size of the downloaded image
    private static final Dimension MAX_IMAGE_SIZE = new Dimension(1024, 1024);
}
