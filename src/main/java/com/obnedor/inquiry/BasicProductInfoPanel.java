package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.product.ProductImageViewer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel showing a product's description, optional image and six read-only info values; it does not
 * load data itself, callers push values in through the setters.
 */
public class BasicProductInfoPanel extends JPanel {


    /**
     * Creates the product information panel.
     * 
     * @param p
     *            The parent container.
     */
    public BasicProductInfoPanel(ContentPane p) {
        parent = p;
        setLayout(new BorderLayout());
        add(createDescriptionPanel(), BorderLayout.CENTER);
        add(createInfoFieldPanel(), BorderLayout.EAST);
    }

    
    /**
     * Creates the product information panel.
     * 
     * @param p
     *            The parent container.
     * @param showPkgQty
     *            boolean to indicate whether the package quanity is displayed.
     */
    public BasicProductInfoPanel(ContentPane p, boolean showPkgQty) {
    	// Only this constructor can turn the package quantity caption off; the other keeps the
    	// default true.
    	displayPackageQty = showPkgQty;
    	parent = p;
        setLayout(new BorderLayout());
        add(createDescriptionPanel(), BorderLayout.CENTER);
        add(createInfoFieldPanel(), BorderLayout.EAST);
    }
    
    
    /**
     * Sets the product on image view panel
     * 
     * @param pn
     *            The product number
     */
    public void setProduct(String pn) {
        // The viewer is built even when hidden, but only receives a product number when the
        // control record enables it.
        if (showImageViewer) imageViewer.setProduct(pn);
    }


    /**
     * Sets the descrption in the Product Information panel
     * 
     * @param productDescription
     *            String containing the description.
     */
    public void setDescription(String productDescription) {
        description.setID(productDescription);
        // Moves the caret back to the start so a long description shows from its first line
        // instead of its end.
        description.setCaretPosition(0);
    }

    /**
     * Sets the status in the Product Information panel
     * 
     * @param productStatus
     *            String containing the product status
     */
    public void setStatus(String productStatus) {
        status.setText(productStatus);
    }

    /**
     * Sets the weight in the Product Information panel
     * 
     * @param productWeight
     *            String containing the weight
     */
    public void setWeight(String productWeight) {
        weight.setText(productWeight);
    }

    /**
     * Sets the load in the Product Information panel
     * 
     * @param productLoad
     *            String containing the load
     */
    public void setLoad(String productLoad) {
        load.setText(productLoad);
    }

    /**
     * Sets the package quantity in the Product Information panel
     * 
     * @param packageQty
     *            String containing the package quantity
     */
    public void setPackageQuantity(String packageQty) {
        packageQuantity.setText(packageQty);
    }

    /**
     * Sets the price line in the Product Information panel
     * 
     * @param pline
     *            String containing the price line
     */
    public void setPriceLine(String pline) {
        priceLine.setText(pline);
    }

    /**
     * Sets the buy line in the Product Information panel
     * 
     * @param bline
     *            String containing the buy line
     */
    public void setBuyLine(String bline) {
        buyLine.setText(bline);
    }

    /**
     * Resets every field, including passing an empty product number to the image viewer when it is
     * shown.
     */
    public void clearValues() {
    	setProduct("");
        setDescription("");
        setStatus("");
        setWeight("");
        setLoad("");
        setPackageQuantity("");
        setPriceLine("");
        setBuyLine("");
    }
    
    /**
     * Create the Product Description panel.
     * 
     * @return JPanel
     */
    private Container createDescriptionPanel() {
        // The PROD.IMAGE.VIEWER control record decides both whether the image viewer is shown
        // (value 1,1,1) and whether it uses a thumbnail (value 1,1,2); both are read once, when
        // the panel is built.
        EDynArray viewerSettings = Tools.readControlRecord("PROD.IMAGE.VIEWER");
        showImageViewer = viewerSettings.toBoolean(1, 1, 1);
        useThumbnail = viewerSettings.toBoolean(1, 1, 2);
        description = new TextAreaInput("product_desc", 5, 35);
        description.setEditable(false, 1);
        // The viewer's preferred width is tied to the description area's height plus 25 pixels,
        // e.g. a 90-pixel-high area gives a 115-pixel-wide viewer.
        imageViewer = new ProductImageViewer(parent, true, true, useThumbnail) {
            @Override
			public Dimension getPreferredSize() {
                // Guards against the size being asked for before description is assigned; it falls
                // back to the viewer's own size then.
                if (BasicProductInfoPanel.this.description != null) {
                    Dimension size = BasicProductInfoPanel.this.description.getPreferredSize();
                    size.width = size.height + 25;
                    return size;
                }
                return super.getPreferredSize();
            }
        };
        JPanel prdPanel = new JPanel(new BorderLayout());
        prdPanel.setBorder(BorderFactory.createTitledBorder("Description"));
        prdPanel.add(description, BorderLayout.CENTER);
        if (showImageViewer) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(prdPanel, BorderLayout.CENTER);
            panel.add(imageViewer, BorderLayout.EAST);
            return panel;
        }
        return prdPanel;
    }

    /**
     * Create the info label fields panel.
     * 
     * @return JPanel
     */
    private Container createInfoFieldPanel() {
        status = createInfoLabel("status_lbl");
        weight = createInfoLabel("weight_lbl");
        load = createInfoLabel("load_lbl");
        packageQuantity = createInfoLabel("packageQuantity_lbl");
        buyLine = createInfoLabel("buyLine_lbl");
        priceLine = createInfoLabel("priceLine_lbl");
        // Two side-by-side columns of three labels each, with a 5-pixel horizontal gap.
        JPanel p = new JPanel(new GridLayout(1, 2, 5, 0));
        p.setBorder(BorderFactory.createTitledBorder("Product Information"));
        InputPanel ip = new InputPanel();
        ip.add("Status", status);
        ip.add("Weight", weight);
        ip.add("Load", load);
        p.add(ip);
        ip = new InputPanel();
        
        // The package quantity label is always added; when hidden only its caption is blanked,
        // keeping both columns at three rows.
        if (displayPackageQty) {
        	ip.add("Package Qty", packageQuantity);
        } else {
        	ip.add(" ", packageQuantity);
        }
        ip.add("Buy Line", buyLine);
        ip.add("Price Line", priceLine);
        p.add(ip);
        return p;
    }

    /**
     * Create and initialize an info label.
     * 
     * @param helpId
     *            the help ID for the label
     * 
     * @return ELabel
     */
    private ELabel createInfoLabel(String helpId) {
        ELabel result = new ELabel(helpId);
        result.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        // Calculate the size by inserting the maximum length of info in all
        // fields
        result.setText("WWWWWWWW");
        result.setPreferredSize(result.getPreferredSize());
        // Clear out for our users.
        result.setText("");
        return result;
    }

    /** Reference to the parent container */
    private ContentPane parent;

    /** The description frame */
    private TextAreaInput description;

    /** Product Image Viewer */
    private ProductImageViewer imageViewer;

    /** Show image viewer */
    private boolean showImageViewer;

    /** Whether to use picture thumbnail rather than a larger picture */
    private boolean useThumbnail;

    /** Label containing the product status */
    private ELabel status;

    /** Label containing the weight */
    private ELabel weight;

    /** Label containing the load */
    private ELabel load;

    /** Label containing the package quantity */
    private ELabel packageQuantity;

    /** Label containing the buy line */
    private ELabel buyLine;

    /** Label containing the price line */
    private ELabel priceLine;
    
    /** boolean to indicate to display package quantity */
    private boolean displayPackageQty = true;
}
