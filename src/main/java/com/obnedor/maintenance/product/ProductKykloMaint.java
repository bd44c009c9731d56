/*
 * Displays a product's SKU and brand in two disabled fields, filled from the product when the
 * frame opens. initContent builds the input panel and a status bar showing the product id and, in
 * view-only mode, a red marker. The pane supplies a File menu with Save and Exit, and
 * actionPerformed closes the window on the Exit command.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ProductKykloMaint is used to manage Kyklo specific information for a product.
 */
public class ProductKykloMaint extends ContentPane implements ActionListener {
    

    private static final long serialVersionUID = -1949691558534338152L;
    
    /**
     * Creates the dialogue for the given product.
     */
	public ProductKykloMaint(Product product, boolean viewOnly) {

        // Stored before setViewOnly so the flag is in place when the status bar is built.
        this.product = product;
        this.viewOnly = viewOnly;
        
        setTitle("Product Kyklo Maintenance");
        setViewOnly(viewOnly);
	}
    
    @Override
	public void initContent() {
    	            
        setLayout(new BorderLayout());        
        add(createInputPanel(), BorderLayout.CENTER);
        add(createStatusBarPanel(), BorderLayout.SOUTH);        
	}
	
    /** 
     * Loads the product's Kyklo values into the fields.
     */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
				
		// Relies on initContent having already created sku and brand through createInputPanel.
		sku.setValue(product.getField(Product.KYKLO_SKU));
		brand.setValue(product.getField(Product.KYKLO_BRAND));
	}
    
    @Override
    public boolean hasExternalMenus() {
        return true;
    }
    
    @Override
    public Component[] getExternalMenus() {
        
        EMenu menus[] = new EMenu[2];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, false);
        menus[0].addSeparator();
        menus[0].addExitItem();        
        return menus;
    }
    
    /**
     * Handles the menu commands.
     * 
     * @param evt    ActionEvent
     */
    public void actionPerformed(ActionEvent evt) {
        
        String cmd = evt.getActionCommand();
        
        // Commands are matched by exact action command text.
        if (cmd.equals("Exit"))
            closeWindow();
    }    
    
    /** Creates the fields to input into. */
    public JPanel createInputPanel() {

        sku = new InputField("sku", null, 15, true);
        brand = new InputField("brand", null, 15, true);
        
        // Both fields are disabled whatever the viewOnly flag, so they only display values.
        sku.setEnabled(false);
        brand.setEnabled(false);
        
        InputPanel panel = new InputPanel();
        panel.setBorder(BorderFactory.createTitledBorder(""));
        panel.add("SKU", sku);
        panel.add("Brand", brand);
        
        return panel;        
    }
    
    /** Creates the status bar for the dialogue. */
    public EclipseStatusBar createStatusBarPanel() {

        ELabel pnLabel = new ELabel("pnLabel", "Product : " + product.getID());
        ELabel viewOnlyLabel = new ELabel("viewOnlyLabel", "");
        // The red marker is added only in view-only mode; otherwise the label stays empty.
        if (isViewOnly()) {
            viewOnlyLabel.setForeground(Color.red);
            viewOnlyLabel.setText("View Only");
        }
        
        EclipseStatusBar statusBar = new EclipseStatusBar();
        statusBar.add(pnLabel, 10, 1.0);
        // Empty spacer label between the product id and the view-only marker.
        statusBar.add(new JLabel(""), 10, 1.0);
        statusBar.add(viewOnlyLabel, 10, 1.0);
        
        return statusBar;
    }
    
    protected Product product;
    protected Boolean viewOnly = false;    
    protected InputField sku;
    protected InputField brand; 
}
