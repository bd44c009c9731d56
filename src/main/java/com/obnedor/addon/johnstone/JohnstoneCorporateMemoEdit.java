package com.obnedor.addon.johnstone;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * <p> JohnstoneCorporateMemoEdit is a frame class designed to allow the user to edit Johnstone Corporate Memos. </p>
 */
public class JohnstoneCorporateMemoEdit extends ContentPane implements ActionListener, InputChangeListener {

	private InputField productField;
	private TextAreaInput corpMemo;
	private String oldCorpMemo;
	private String productID, productDesc;
	/**
	 * Set by any input change and cleared after a save; when set, a save is written even if the
	 * memo text is unchanged.
	 */
	private boolean changed;
	/**
	 * When true the memo is shown view only and Save is disabled.
	 */
	private boolean jsProd;
	private EMenu[] menu;
	private EMenuItem m_save;
	private EclipseLabel productIdLabel;
	/**
	 * Constructs the pane without a product.
	 */
	public JohnstoneCorporateMemoEdit() {
		this(null, null);
	}
	
	/**
	 * Constructs the pane.
	 * @param pn Product ID
	 * @param product_desc Product description
	 */
	public JohnstoneCorporateMemoEdit(String pn, String product_desc) {

		super("Johnstone Corporate Memo Edit");

		// Null arguments become empty strings, so frameOpened can tell "no product given" from a
		// real ID without extra null checks.
		this.productID = (pn == null) ? "" : pn;
		this.productDesc = (product_desc == null) ? "" : product_desc;
	}
	
	/**
	 * JohnstoneCorpMemoEdit external menus
	 */	
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Retrieves the list of external menus for the pane.
	 * @return Array of external menus
	 */	
	public Component[] getExternalMenus() {
		return menu;
	}
	
	/**
	 * Called when the JohnstoneCorpMemoEdit opens. 
	 * @param evt Event that initiated the method call
	 */
	public void frameOpened(EclipseFrameEvent evt) {

		productField.requestFocus();
		productField.setAsInitialIDField(true);
		// Data is loaded on open only when a product ID was passed to the constructor.
		if (productID != null && !productID.equals("")) {
			setIDOnly(false);
			productField.setDisplayString(productDesc.toString());
			productField.setID(productID);
			getData();
		}
	}

	/**
	 * Initializes the main JohnstoneCorpMemoEdit panel
	 */	
	public void initContent() {

		createMenus();
		this.setLayout(new BorderLayout());
		add(createMainInput(), BorderLayout.NORTH);
	}
	
	/**
	 * Creates the JohnstoneCorpMemoEdit main panel.
	 * @return The main panel of the pane
	 */	
	protected java.awt.Component createMainInput() {

		JPanel comp = new JPanel(new BorderLayout());
		productField = new InputField("product", new ProductValidation(), -1, false);
		productField.addInputChangeListener(this);
		productField.setAsInitialIDField(true);
		productField.setPreferredWidth(25);
		InputPanel prodBox = new InputPanel();
		prodBox.add("Product", 'P', productField);
		comp.add(prodBox, BorderLayout.NORTH);
		comp.add(createCorpMemoPanel(), BorderLayout.CENTER);
		comp.add(createStatusBar(), BorderLayout.SOUTH);
		corpMemo.addInputChangeListener(this);
		
		return comp;
	}

	/**
	 * Building method for the status bar.
	 * @return The build status bar
	 */	
	protected EclipseStatusBar createStatusBar() {
	    productIdLabel = new EclipseLabel("prdID_label");
		productIdLabel.setName("prodIdLbl");
		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add("Product : ", productIdLabel, 15, 0.0);
		statusBar.add("", getViewOnlyLabel(), 15, 1.0);
		return statusBar;
	}
	
	protected java.awt.Component createCorpMemoPanel() {
		
		JPanel comp = new JPanel(new BorderLayout());
		corpMemo = new TextAreaInput("Corporate Memo", 3, 40);
		// The memo stays read only until getData finds that the product may be edited.
		corpMemo.setEditable(false);
		comp.setBorder(BorderFactory.createTitledBorder("Corporate Memo"));
		comp.add(corpMemo);	
		return comp;
	}

	/**
	 * Reads the product's corporate memo and decides whether it may be edited.
	 */	
	protected void getData()  {
		
		// Reset first so a product with no memo record is not compared against the previous
		// product's text.
		oldCorpMemo = "";
		productID = productField.getID();
		productIdLabel.setText(productID);
		EDynArray js = Tools.readRecord("PRODUCT", productID, 63, 2);
		// A product counts as a JS product only when field 63 of its PRODUCT record is non-empty
		// and matches field 3 of its JS.PRODUCT record.
		jsProd = !js.equals("");
		if (jsProd) {
			EDynArray aux = Tools.readRecord("JS.PRODUCT", productID, 3);
			jsProd = aux != null && aux.toString().equals(js.toString());
		}
		EDynArray rec = Tools.readRecord("JS.PRODUCT", productID, 33);
		if (rec != null) {  //Does the product have a memo record?
			// Value marks in the stored memo become line breaks for display.
			corpMemo.setDisplayString(rec.toString().replace('\u00FD', '\n'));
			// Taken from the display string after the conversion, so the later comparison uses the
			// same line-break form.
			oldCorpMemo = corpMemo.getDisplayString();  //For detection of changes later on.
		}
		if (jsProd){
			m_save.setEnabled(false);
			setViewOnly(true);
			productField.requestFocus();
		} else{
			m_save.setEnabled(true);
			setViewOnly(false);
			corpMemo.setEditable(true);
			corpMemo.requestFocus();
		}
	}

	/**
	 * Building method for external menus.
	 */	
	protected void createMenus() {

		menu = new EMenu[1];
		EMenu file_menu = new EMenu("File", 'F', this, (ActionListener) this);
		file_menu.setParentPane(this);
		menu[0] = file_menu;
		file_menu.addItem("Clear Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, false, true);
		m_save = file_menu.addItem("Save", KeyEvent.VK_S, 0, this);
		file_menu.addExitItem(this);
	}
	
	/**
	 * This method will process the Save, Clear Item and Exit actions.
	 */	
	public void actionPerformed(ActionEvent evt) {

		String cmd = evt.getActionCommand();

		if (cmd.equals("Save")) {
			// Save needs a product loaded and a product field that passes validation; otherwise
			// the command does nothing.
			if ( (productID !=null && !productID.isEmpty() ) && productField.isValid() ){
				saveCorporateMemo();
			}

		} else if (cmd.equals("Clear Item")) {
			clearItem();

		} else if (cmd.equals("Exit")) {
			closeWindow();

		} else {
			super.actionPerformed(evt);
		}
	}
	
	/**
	 * Writes the corporate memo to the JS.PRODUCT record.
	 */	
	public void saveCorporateMemo() {

		// Don't save unless an input changed, or the memo text differs and it is not a js product
		if (!changed && (oldCorpMemo.equals(corpMemo.internalGetDisplayString()) || jsProd)) {
			return;
		}
		
		// Field 33 of the JS.PRODUCT record for the current product is overwritten with the memo's
		// value.
		Tools.writeRecord("JS.PRODUCT", productField.getID().toString(), corpMemo.getID(), 33);
		changed = false;
	}
	
	/**
	 * This is called when the clear item action is caught.
	 */
	public void clearItem() {
		clearAllFields();
		productField.requestFocus();
	}

	/**
	 * This method processes the events from the connected input fields.
	 * @param evt Event type from the connected input fields
	 */	
	public void inputValueChanged(InputChangeEvent evt) {

		Object src = evt.getSource();
		// Any change from the product field or the memo marks the pane as changed.
		changed = true;

		if (src.equals(productField)) {
			setIDOnly(false);
			// Clearing and locking the memo before getData keeps the previous product's text from
			// being saved against the new product.
			corpMemo.setValue("");
			corpMemo.setEditable(false);
			productID = productField.getID();
			EDynArray prdDesc = new EDynArray(Tools.readRecord("PRODUCT", productID, 1));
			// The description shown in the product field comes from value 1 of the PRODUCT
			// record's field 1.
			productField.setDisplayString(prdDesc.get(1, 1).toString());
			getData();
		} 
	}

}
