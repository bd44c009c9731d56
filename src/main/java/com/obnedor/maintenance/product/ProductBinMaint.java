/*
 * Edits a product's length, width, height and location class. frameOpened copies the product
 * fields into the inputs built by initContent. The inputs mark the pane changed only when an ID
 * actually changes, and saveData writes the values back. Exit and window close both go through
 * checkSave, which asks whether to save pending edits.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.Product;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ProductBinMaint
 * Maintains product bin record information.
 */
public class ProductBinMaint extends ContentPane implements ActionListener, InputChangeListener
{

	public ProductBinMaint(Product product, boolean viewOnly)
	{
		super();
		this.product = product;
		this.viewOnly = viewOnly;
		setTitle("Product Bin Maintenance");
		setViewOnly(viewOnly);
	}
	
	
	/**
	 * Runs after initContent has created the inputs; the height input is loaded from the DEPTH
	 * field.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		length.setValue(product.getField(Product.LENGTH));
		width.setValue(product.getField(Product.WIDTH));
		height.setValue(product.getField(Product.DEPTH));
		locClass.setValue(product.getField(Product.LOC_CLASS));
	}
	
	
	/**
	 * Compares IDs so that re-entering the same value does not mark the pane changed.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		if (!evt.getNewID().equals(evt.getOldID()))
			changed = true;
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Save")) {
			if (!view_only)
				saveData();
		} 
		else if (cmd.equals("Exit")) {
			if (checkSave())
			closeWindow();
		}
	}


	public boolean windowCloseAllowed() {
		return checkSave();
	}


	/**
	 * Asks only when editing is allowed and something changed. Yes saves then allows closing, No
	 * allows closing without saving, and Cancel returns false to keep the window open.
	 */
	public boolean checkSave()
	{
		if (!view_only && changed) {
			int ans = EclipseOptionPane.showSaveDialog("saveRecord",  this);
				if (ans == EclipseOptionPane.YES_OPTION) {
					saveData();
				} 
				else if (ans == EclipseOptionPane.CANCEL_OPTION) {
					return (false);
				}
		}
		return (true);
	}
	
	
	/**
	 * Height is stored back into DEPTH, matching frameOpened; changed is cleared so a later close
	 * does not prompt again.
	 */
	public void saveData()
	{
		product.setField(Product.LENGTH, length.getID());
		product.setField(Product.WIDTH, width.getID());
		product.setField(Product.DEPTH, height.getID());
		product.setField(Product.LOC_CLASS, locClass.getID());		
		changed = false;
	}

	
	public void initContent() {
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.CENTER);
		add(createStatusBarPanel(), BorderLayout.SOUTH);
	}  

	/**
	 * Location class entries are validated against the LOC.CLASSES control record, and every input
	 * reports its changes to this pane through inputValueChanged.
	 */
	public JPanel createInputPanel()
	{
		length =  new NumberInput("length", 2, 2, true);
		width  =  new NumberInput("width", 2, 2, true);
		height =  new NumberInput("height", 2, 2, true);
		locClass =  new InputField("locClass", new ControlValidation("LOC.CLASSES"), 15, true);

		length.addInputChangeListener(this);
		width.addInputChangeListener(this);
		height.addInputChangeListener(this);
		locClass.addInputChangeListener(this);
		
		InputPanel panel = new InputPanel();
		panel.setBorder(BorderFactory.createTitledBorder(""));
		panel.add("Length", length);
		panel.add("Width", width);
		panel.add("Height", height);
		panel.add("Location Class", locClass);
		
		return panel;
	}

		
	
	public boolean hasExternalMenus() {
		return (true);
	} 

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];
 		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Save", 'S', 'S', this, true, false);
		menus[0].addSeparator();
		menus[0].addExitItem();
		return (menus);
	}
		
	
	/**
	 * The empty middle label keeps the view-only text in the third slot; that text turns red and
	 * reads View Only only in view-only mode.
	 */
	public EclipseStatusBar createStatusBarPanel() {
		ELabel pnLabel = new ELabel("pnLabel", "Product : " + product.getID()); 
		ELabel viewOnlyLabel = new ELabel("viewOnlyLabel", "");
		if (isViewOnly()) {
			viewOnlyLabel.setForeground(Color.red);
			viewOnlyLabel.setText("View Only");
		}
		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add(pnLabel, 10, 1.0);
		statusBar.add(new JLabel(""), 10, 1.0);
		statusBar.add(viewOnlyLabel, 10, 1.0);
		return statusBar;
	}
	
	
	protected Product product;
	protected NumberInput length;
	protected NumberInput width;
	protected NumberInput height;
	protected InputField locClass;
	protected Boolean changed = false;
	protected Boolean viewOnly = false;

}
