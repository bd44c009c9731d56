/*
 * Lets the user pick which product an entity uses as its job management template. The product ID
 * is read from the entity's JM_TEMPLATE_ID field and written back there on save. initContent must
 * run before frameOpened, because initFields creates the three inputs that display later fills in.
 * Each change to the product field looks the product up again and shows its description, price
 * line and buy line. The changed flag records unsaved edits: save clears it, and
 * windowCloseAllowed asks the user only while it is set.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VendorJobManagementProduct extends ContentPane implements InputChangeListener {

	/**
	 * Only stores the entity and the view-only flag; no components exist until initContent runs.
	 */
	public VendorJobManagementProduct(Entity entity, boolean v_only) {
		this.entity = entity;
		view_only = v_only;
	}
	
	public void initContent() {
		installUserDefinedRequiredAbility();
		// Must come before createInputPanel, which adds the field objects created here to the
		// panel.
		initFields();
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.NORTH);
		add(createStatusBar(), BorderLayout.SOUTH);
		setTitle("Job Management Product Template - " + entity.getField(Entity.NAME).toString(1, 1, 1));
	}
	
	protected void initFields() {
		product = new InputField("product",
				new ProductValidation(), -1, true);
		product.addInputChangeListener(this);
		product.setAsInitialIDField(true);
		product.setPreferredWidth(25);
		// Only the product field is registered as a view-only component; the price line and buy
		// line fields are disabled outright and are never editable.
		addViewOnlyComponent(product);
		
		priceLine = new InputField("priceLine",
				new Validation(), -1, true);
		priceLine.setEnabled(false);
		
		buyLine = new InputField("buyLine",
				new Validation(), -1, true);
		buyLine.setEnabled(false);
	}
	
	protected JPanel createInputPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.gridx = 0; gc.gridy = 0; gc.weightx = 0;
		p.add(new JLabel("Product"), gc);
		gc.gridx++; gc.weightx = 1;
		p.add(product, gc);
		
		gc.gridx = 0; gc.weightx = 0; gc.gridy++;
		p.add(new JLabel("Price Line"), gc);
		gc.gridx++; gc.weightx = 1;
		p.add(priceLine, gc);
		
		gc.gridx = 0; gc.weightx = 0; gc.gridy++;
		p.add(new JLabel("Buy Line"), gc);
		gc.gridx++; gc.weightx = 1;
		p.add(buyLine, gc);
		
		return p;
	}
	
	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Entity : ", new JLabel(entity.getID()), 0.3);
		bar.add("", getViewOnlyLabel(), 0.4);
		bar.add("", new JLabel(), 0.3);
		return bar; 
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Save",
				KeyEvent.VK_S, KeyEvent.VK_S, true, false);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}
	
	/**
	 * Any change event marks the pane as changed, but only one coming from the product field
	 * triggers a fresh product lookup.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(product)) {
			display(product.getID());
		}
		changed = true;
	}
	
	/**
	 * Builds a new Product from the ID on each call and copies its description, price line and buy
	 * line into the form; the two line fields are disabled again after being filled.
	 */
	protected void display(String productId) {
		Product realProduct = new Product(productId);
		product.setDisplayString(realProduct.getDescription());
		priceLine.setDisplayString(realProduct.getField(Product.PRICE_LINE));
		priceLine.setEnabled(false);
		buyLine.setDisplayString(realProduct.getField(Product.BUY_LINE));
		buyLine.setEnabled(false);
	}
	
	/**
	 * The entity's stored template ID is shown first, and only then is view-only mode applied to
	 * the registered components.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		display(entity.getField(Entity.JM_TEMPLATE_ID).toString(1, 1));
		setViewOnly(view_only);
	}
	
	/**
	 * If Save is chosen but checkRequiredFieldsByRule fails, nothing is saved and the window stays
	 * open.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (e.getActionCommand().equals("Save") &&
				checkRequiredFieldsByRule()) {
			save();
		}
	}
	
	protected void save() {
		// Setting ret_val to OK reports a save through getReturnValue; clearing changed stops the
		// close prompt from appearing.
		entity.setField(Entity.JM_TEMPLATE_ID, product.getID());
		ret_val = OK;
		changed = false;
	}
	
	public boolean windowCloseAllowed() {
		if (changed) {
			// 0 = cancel, 1 = discard, 6 = save
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				return true;
			} else if (op == EclipseOptionPane.YES_OPTION) {
				if (!checkRequiredFieldsByRule()) {
					return false;
				}
				save();
				return true;
			}
		}
		// Reached when there are no unsaved changes, or when the dialog returns a value none of
		// the three branches match.
		return true;
	}
	
	public String getReturnValue() {
		return ret_val;
	}

	/**
	 * Starts as CANCEL, so closing without saving reports CANCEL to the caller.
	 */
	private String ret_val = CANCEL;
	private Entity entity;
	private InputField product;
	
	private InputField priceLine;
	private InputField buyLine;
	
	private boolean changed;
	
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";
	
	private static final String CLASS_NAME =
		VendorJobManagementProduct.class.getName();
	private static final Logger LOGGER =
		Logger.getLogger(CLASS_NAME);

}
