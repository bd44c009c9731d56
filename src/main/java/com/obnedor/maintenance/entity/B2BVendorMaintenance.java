/*
 * Edits a vendor entity's B2B commerce settings in a window with a field panel, a one-column
 * product definition table and a status bar. The constructor copies the entity's vendor info field
 * into vendorCommerceInfoArray, and initContent must build the fields and table before setData
 * fills them. Every input, checkbox and table listener writes its edit into a fixed position of
 * that array and sets isChanged. saveData copies the array back into the entity only when the user
 * confirms saving. Certificate choices are fetched once through a subroutine and cached in static
 * lists shared by all instances.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class B2BVendorMaintenance extends ContentPane implements ActionListener {

	private static final long serialVersionUID = 7472158570298197375L;
	private static final Logger LOGGER = Logger.getLogger(B2BVendorMaintenance.class);

	/**
	 * Static cache of certificate subjects and thumbprints, filled in the same order so that equal
	 * positions describe the same certificate. It stays null after a failed fetch, so the next
	 * window tries again.
	 */
	static private EDynArray certificateSubjectList = null;
	static private EDynArray certificateThumbprintList = null;
	
    /**
     * The one instance attached to the table column; inputValueChanged reads its last validation
     * type to rebuild row IDs.
     */
    private B2BProductValidation validation = null;

	private boolean isViewOnly = false;
	private boolean isChanged = false;
	private String vendorID = "";
	private String vendorName = "";
	/**
	 * Reported through getReturnValue; becomes "SAVE" after a confirmed save or a saved post-URL
	 * dialog.
	 */
	private String returnValue ="";
	private EDynArray vendorCommerceInfoArray = null;
    private Entity entity = null;
	private InputField vendorNameField;				
	private InputField customerIdField;	
	private InputField loginIdField;	
	private InputField passwordField;
	private InputField remoteSiteNewOrderStatus;
	private InputField vendorCertificateField;
	private EclipseCheckBox displayCostCheckBox;
	private JLabel lineLabel;
	private EclipseTable prodDefintionTable;
	private EMenu[] menus;

	public B2BVendorMaintenance (Entity entity, boolean isViewOnly)
	{
		super("B2B Commerce Vendor Maintenance - " + entity.getField(Entity.NAME).toString());
		this.entity = entity;
		this.isViewOnly = isViewOnly;
		this.vendorName = entity.getField(Entity.NAME).toString();					
		this.vendorID = entity.getID();
		// Working copy of the vendor info field, raised one level. Positions used here: 2 display
		// cost, 4 product rows, 5 account ID, 6 password, 7 order status, 8 login key, 9
		// certificate thumbprint, 10 certificate subject.
		this.vendorCommerceInfoArray = entity.getField(Entity.E_VENDOR_INFO).raise(1);
	}

	/**
	 * {@inheritDoc}
	 */
	public void frameOpened(EclipseFrameEvent evt) 
	{
		setViewOnly(isViewOnly);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void initContent()
	{
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);	
		createTable();
		lineLabel = prodDefintionTable.getLineInfoComponent();
		add(prodDefintionTable.getScrollContainer(),BorderLayout.CENTER);									
		add(createStatusBar(), BorderLayout.SOUTH);
		setData();
	}
	
	private void setData()
	{
		vendorNameField.setValue(vendorID, vendorName);
		// An empty position 2 leaves the checkbox at the selected default that createTopPanel set.
		if(!vendorCommerceInfoArray.get(2).toString().isEmpty())
			displayCostCheckBox.setSelected(vendorCommerceInfoArray.get(2).toBoolean());
		
		customerIdField.setValue(vendorCommerceInfoArray.get(5).toString(), vendorCommerceInfoArray.get(5).toString());
		passwordField.setValue(vendorCommerceInfoArray.get(6).toString(), vendorCommerceInfoArray.get(6).toString());
		remoteSiteNewOrderStatus.setValue(vendorCommerceInfoArray.get(7).toString(), vendorCommerceInfoArray.get(7).toString());
		loginIdField.setValue(vendorCommerceInfoArray.get(8).toString(), vendorCommerceInfoArray.get(8).toString());
		// The certificate field takes its ID from position 9 (thumbprint) and its display text
		// from position 10 (subject).
		vendorCertificateField.setValue(vendorCommerceInfoArray.get(9).toString(), vendorCommerceInfoArray.get(10).toString());
		
		EDynArray tempData = vendorCommerceInfoArray.get(4).raise(1);
		EDynArray tableData = new EDynArray(tempData);
		// Each stored row ID is replaced by its description for display, e.g. "/ABC" becomes "/ABC
		// - " plus the price line record when that record is found.
		for (int i = 1; i <= tempData.dcount(); i++) {
			tableData.set(i, getRowElementDesc(tempData.get(i).toString()));
		}
		prodDefintionTable.setData(tableData);
	}

	private JPanel createTopPanel() {
		vendorNameField = new InputField("VendorName");					
		vendorNameField.setEditable(false);							
		customerIdField = new InputField("AccountId", null, 200, true);
		customerIdField.addInputChangeListener(this);	
		loginIdField = new InputField("LoginId", null, 250, true);	
		loginIdField.addInputChangeListener(this);
		passwordField  = new InputField("PasswordField", null, 250, true);
		passwordField.addInputChangeListener(this);	
		remoteSiteNewOrderStatus  = new InputField("RemoteSiteOrderStatus", new ControlValidation("SOE.STATUS"), 50, true);
		remoteSiteNewOrderStatus.addInputChangeListener(this);
		
		// GET.CERTS runs only while the cache is empty. Argument 0 holds an error message and
		// argument 2 a JSON response.
		if(certificateSubjectList == null){
			try {
				EclipseSubroutine subroutine = new EclipseSubroutine("GET.CERTS", 3, this);
				subroutine.call();

				String errorMessage = subroutine.getArg(0);
				if (errorMessage != null && !errorMessage.trim().isEmpty()) {
					LOGGER.error("Error while fetching the Certificate details - " + errorMessage);
					vendorCertificateField = new InputField("VendorCertificate", null, 50, true);
					vendorCertificateField.setEnabled(false);
				} else {
					String response = subroutine.getArg(2);
					if(response == null){
						vendorCertificateField = new InputField("VendorCertificate", null, 50, true);
						vendorCertificateField.setEnabled(false);
					}
					else {
						certificateSubjectList = new EDynArray();
						certificateThumbprintList = new EDynArray();

						JsonObject jobj = new Gson().fromJson(response, JsonObject.class);
						// Expects a "results" array of objects, each with "thumbprint" and
						// "subject". Both values are appended together so the two lists stay
						// aligned.
						for (JsonElement element: jobj.get("results").getAsJsonArray()) {
							certificateThumbprintList.append(element.getAsJsonObject().get("thumbprint").getAsString());
							certificateSubjectList.append(element.getAsJsonObject().get("subject").getAsString());
						}
					}
				}
			} catch (Exception e) {
				LOGGER.error("Error loading the base B2B Vendor Panel:" + e);
				EclipseOptionPane.showErrorMessage("Failed", this, "Unable to load the screen.");
			}
		}
		
		// Any failed or empty fetch leaves the list null, so this block ends with a disabled
		// field; otherwise thumbprints become the IDs and subjects the descriptions of the
		// choices.
		if(certificateSubjectList == null) {
			vendorCertificateField = new InputField("VendorCertificate", null, 50, true);
			vendorCertificateField.setEnabled(false);
		}
		else {
			vendorCertificateField = new InputField("VendorCertificate", new DataValidation(certificateThumbprintList.lower(1), certificateSubjectList.lower(1)), 50, true);
			vendorCertificateField.setEnabled(true);
		}
		
		vendorCertificateField.addInputChangeListener(this);
		displayCostCheckBox = new EclipseCheckBox("DisplayCost");
		displayCostCheckBox.addActionListener(this);
		// Selected by default; setData runs later and overrides this only when position 2 holds a
		// value.
		displayCostCheckBox.setSelected(true);
		InputPanel mainInputPanel = new InputPanel();			
		mainInputPanel.add("Vendor",  vendorNameField);  					
		mainInputPanel.add("Account ID",customerIdField); 
		mainInputPanel.add("Login Key",loginIdField); 
		mainInputPanel.add("Password", passwordField); 
		mainInputPanel.add("Certificate Hash", vendorCertificateField);
		mainInputPanel.add("Preferred Remote Site New Order Status", remoteSiteNewOrderStatus); 
		mainInputPanel.add("Display Cost",displayCostCheckBox); 
		addViewOnlyComponent(mainInputPanel);
		addIDOnlyComponent(mainInputPanel);
		return mainInputPanel;	
	}
	
	private void createTable() 
	{	
		EclipseTableColumn[] cols = new EclipseTableColumn[1];		
		validation = new B2BProductValidation("","");
			// The column header lists the accepted entry forms; the shared validation decides
			// which lookup each typed entry uses.
			cols[0] = TableColumnFactory.createInputTableColumn("*ALL,Description,/Price Line,!Group", validation, -1, false ,false,35);
	
	
		prodDefintionTable = new EclipseTable (cols,true);
		prodDefintionTable.setHelpID("B2BProdTable");
		prodDefintionTable.addTableInputChangeListener(this);
		prodDefintionTable.addTableRowListener(new TableRowListener() {
			public void tableRowChanged(TableRowEvent e) {
				// type 1: a row was removed from the table
				if (e.getType() == TableRowEvent.ROW_DELETED) {
					isChanged = true;
					// Table rows count from 0 while array values count from 1, so row 0 removes
					// value 1 of position 4.
					vendorCommerceInfoArray.delete(4,e.getRow()+1);
				}
			}			
		});
		addViewOnlyComponent(prodDefintionTable);
		addIDOnlyComponent(prodDefintionTable);
	}
	
	private EclipseStatusBar createStatusBar() 
	{
		EclipseStatusBar statusBar;
		statusBar = new EclipseStatusBar();
		JLabel vendorIdStatusBarLabel =(JLabel) new ELabel("VendorIdLabel","Vendor : "+vendorID);			
		statusBar.add("", vendorIdStatusBarLabel,15,0.00);
		statusBar.add("",new ELabel("blank2"),20,1.00);
		statusBar.add("",new ELabel("blank3"),20,1.00);
		statusBar.add("Line ",lineLabel,9,0.20);
		return statusBar;	
	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	public Component[] getExternalMenus() {
		menus = new EMenu[1];
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Test Connection",'T','T',this,false,true);
		menus[0].addItem("B2B Post URL",'B','B',this,false,true);
		menus[0].addSeparator();
		menus[0].addItem("Save",'S','S', this);
		menus[0].addExitItem(this);
		return menus;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equalsIgnoreCase("Test Connection")) {
			try {
				// Looks up "Connection Test" in the EC.VENDOR.TX transaction list; when it is
				// absent (locate returns 0 or less), index 2 is used instead.
				EDynArray transactionTypes = Tools.readControlRecord("EC.VENDOR.TX").get(1).raise(1);

				int txIndex = 0;
				txIndex = Tools.locate("Connection Test", transactionTypes, 1 );
				if (txIndex <= 0) {
					txIndex = 2;
				}
				// Value 1 of the entity's post-URL entry for that transaction must hold a URL and
				// value 2 a partner before the outbound subroutine is called.
				if (entity.getField(Entity.B2B_POST_URL).get(1, txIndex, 1).toString().isEmpty()) {
					EclipseOptionPane.showErrorMessage("TestConnectionFail", this, "URL undefined for Connection Test");
					return;
				} else {
					if (!entity.getField(Entity.B2B_POST_URL).get(1, txIndex, 2).toString().isEmpty()) {
						// Argument 1 carries the vendor ID and argument 3 the transaction index; a
						// non-blank argument 0 after the call is treated as failure.
						EclipseSubroutine subroutine = new EclipseSubroutine("B2B.SEND.OUTBOUND", 5, this);
						subroutine.setArg(1,entity.getID());
						subroutine.setArg(3,txIndex);
						subroutine.call();
						
						String errorMessage = subroutine.getArg(0);
						if (errorMessage != null && !errorMessage.trim().isEmpty()) {
							LOGGER.error("TestConnectionFail:" + errorMessage);
							EclipseOptionPane.showErrorMessage("TestConnectionFail", this, errorMessage);
							return;
						}
						EclipseOptionPane.showMessageDialog("TestConnectionSuccess", this, "Connection test successful!");
					} else {
						EclipseOptionPane.showErrorMessage("TestConnectionFail", this, "Partner undefined for Connection Test");
						return;
					}
				}
			} catch (Exception e) {
				LOGGER.error("Error during B2B TestConnection:" + e);
				EclipseOptionPane.showErrorMessage("TestConnectionFail", this, "Test Connection : Failed");
			}
		}
		
		else if (cmd.equalsIgnoreCase("B2B Post URL")) {
			// A "SAVE" from the post-URL dialog is recorded here even when this window's own
			// changes are later discarded.
			String val = EclipseWindowController.showDialog(this, new B2BPostURLMaint(entity, isViewOnly), true);
			if(val.equalsIgnoreCase("SAVE")){
				returnValue = "SAVE";
			}
		}
		
		else if (cmd.equalsIgnoreCase("Save") || cmd.equalsIgnoreCase("Exit")) {
			// Save and Exit share one path: saveData asks the user when there are changes and
			// closes the window in every branch that returns true.
			if (saveData())
				isChanged = false;
		}
		
		else if(evt.getSource().equals(displayCostCheckBox)) {
			isChanged = true;
			if (displayCostCheckBox.isSelected())
				vendorCommerceInfoArray.set(2, 1);
			else 
				vendorCommerceInfoArray.set(2, 0);
		}		
	} 

	/**
	 * Returns false when the user cancels the save prompt, so windowCloseAllowed then blocks the close. Only answer 6 copies the
	 * edited array into the entity and sets the return value to "SAVE".
	 */
	private boolean saveData() {
		//See if anything has been changed.
		if(isChanged){
			// something has changed, is the user trying to quit or just save?
			int op = EclipseOptionPane.showSaveDialog("B2B Commerce Vendor Maintenance", this);
			// 6: save and close, 1: close without saving
			if(op == EclipseOptionPane.YES_OPTION){
				entity.setField(Entity.E_VENDOR_INFO, vendorCommerceInfoArray.lower(1));
				returnValue = "SAVE";
				closeWindow(false);
				return true;
				
			}else if (op == EclipseOptionPane.NO_OPTION){
				closeWindow(false);
				return true;
				
			}else
				return false;
		}else{
			// Nothing has changed so just exit
			closeWindow(false);
			return true;
		}
	}
	
	/**
	 * Closing the window runs the same prompt as Save; a cancel returns false and keeps the window
	 * open.
	 */
	public boolean windowCloseAllowed() {
        return saveData();
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getReturnValue()
	 */
	public String getReturnValue() {
		return returnValue;
	}
	
	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();
		String id = e.getNewID();
		String desc = "";
		
		// validate strips the prefix before delegating, so the prefix is restored from the type
		// the shared validation last recorded. For example, "/abc" is validated as PRICE_LINE and
		// stored as "/" plus the new ID. ALL and PRODUCT add nothing.
		switch (validation.getValidationType()) {
		case PRICE_LINE:
			id = "/" + id;
			break;
		case PRICE_LINE_EXCLUDE:
			id = "#/" + id;
			break;			
		case GROUP:
			id = "!" + id;
			break;
		case GROUP_EXCLUDE:
			id = "#!" + id;
			break;
		case PRODUCT_EXCLUDE:
			id = "#" + id;
			break;
		}
		
		desc = getRowElementDesc(id);
		
		prodDefintionTable.setIDValueAt(id, row, col, false);
		prodDefintionTable.setDisplayValueAt(desc, row, col, false);
		// The rebuilt ID goes to value row+1 of position 4, matching the 1-based layout that the
		// row-delete listener also uses.
		vendorCommerceInfoArray.set(4,row+1,id);
		isChanged = true;
	}

	/* (non-Javadoc)
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		if (src.equals(customerIdField)) {
			vendorCommerceInfoArray.set(5,customerIdField.getID());
		} else if (src.equals(passwordField)) {
			vendorCommerceInfoArray.set(6,passwordField.getID());
		} else if (src.equals(remoteSiteNewOrderStatus)) {
			// Keeps the trimmed text after the first hyphen, e.g. "X - OPEN" gives "OPEN". An ID
			// with no hyphen makes index 1 throw ArrayIndexOutOfBoundsException.
			String value = remoteSiteNewOrderStatus.getID().split("-")[1].trim();
			vendorCommerceInfoArray.set(7,value);
		} else if (src.equals(loginIdField)) {
			vendorCommerceInfoArray.set(8,loginIdField.getID());
		} else if (src.equals(vendorCertificateField)) {
			vendorCommerceInfoArray.set(9,vendorCertificateField.getID());
			vendorCommerceInfoArray.set(10,vendorCertificateField.getDisplayString());
		}
		// Set for every source, including a field not matched above.
		isChanged = true;
	}

	/**
	 * Builds "id - record" from the file that the ID's prefix selects, reading with the prefix
	 * removed. When no record is read it returns the ID alone. "*ALL" is matched case-sensitively
	 * here.
	 */
	private String getRowElementDesc(String id) {
		EDynArray array = null;

		// No ID entered, return an empty string
		if (id.equals("")) {
			return "";
		} else if (id.equals("*ALL")) {
			return "*ALL";
		} else if (id.startsWith("/")) {
			String value = id.substring(1,id.length());
			array = Tools.readRecord("PRICE.LINE",value, 1 );
		} else if (id.startsWith("#/")) {
			String value = id.substring(2,id.length());
			array = Tools.readRecord("PRICE.LINE",value, 1 );
		} else if (id.startsWith("!")) {
			String value = id.substring(1,id.length());
			array = Tools.readRecord("PRICE-GRP",value, 1 );
		} else if (id.startsWith("#!")) {
			String value = id.substring(2,id.length());
			array = Tools.readRecord("PRICE-GRP",value, 1 );
		} else if (id.startsWith("#")) {
			String value = id.substring(1,id.length());
			array = Tools.readRecord("PRODUCT",value, 1 );
		} else {
			array = Tools.readRecord("PRODUCT",id, 1 );
		}

		if (array != null ) {
			return (id + " - " + array.toString());
		}
		return id;
	}

}
