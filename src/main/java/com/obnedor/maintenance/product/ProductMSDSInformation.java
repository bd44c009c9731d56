/*
 * Shows and edits the MSDS (safety data sheet) link and hazard fields of one Product, holding the
 * sheet record in msdsdata and the product's hazard values in hazard_data. initContent builds the
 * fields and registers this object as change listener on each of the eight input fields.
 * frameOpened must run after that, since it loads the product's MSDS_ID and HAZARD_DATA into those
 * fields. Field edits pass through inputValueChanged into hazard_data and set changed, and menu
 * commands reach actionPerformed. saveData copies hazard_data and the sheet ID back onto the
 * product, and windowCloseAllowed offers that save when changed is set and the window is editable.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductMSDSInformation extends ContentPane implements ActionListener , InputChangeListener {
	
	protected InputField sheetIDInput;
	protected InputField MSDSSheetInput;
	protected InputField descriptioninput;
	protected InputField hazardclassinput;
	protected InputField hazardclassdescinput;
	protected TextAreaInput comment_area;
	protected InputField idnumberinput;
	protected InputField pack_group_input;
	protected InputField hazard_code;
	protected Product product;
	/**
	 * Sheet record: attribute 1 is shown as the sheet number, 2 as the description, and 5 holds
	 * the comments edited in getComments.
	 */
	protected EDynArray msdsdata;
	/**
	 * Product hazard values in attribute 1: value 1 class, value 2 class description (sub-value 1
	 * in the field, all sub-values in the expanded dialog), 3 ID number, 4 pack group, 5 hazard
	 * code.
	 */
	protected EDynArray hazard_data;
	
public ProductMSDSInformation(Product prod) {
	this(prod, false);
}

public ProductMSDSInformation(Product prod, boolean v_only){
	view_only = v_only;
	product = prod;
}

public void actionPerformed(java.awt.event.ActionEvent ev) {

	// Command strings must match the item labels built in getExternalMenus exactly, or the item
	// does nothing.
	if(ev.getActionCommand().equals("Exit")){
		closeWindow();
	}
     else if (ev.getActionCommand().equals("MSDS Maintenance")){
	  editMSDSMaintenance(this.sheetID, this.msdsdata);
	}
	else if (ev.getActionCommand().equals("MSDS Comments")) {
		 getComments();
	}
	else if (ev.getActionCommand().equals("Expanded Hazard Description")) {
			getHazardDescription();
	}
	else if (ev.getActionCommand().equals("Delete")) {
		if (view_only) {
			return;
		}
		int ret_val;
		ret_val = EclipseOptionPane.showConfirmDialog("actionPerformed" , this, "Are you sure you want to delete this MSDS Sheet?", "Confirm Delete",
					EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		// Only an explicit NO stops the delete; any other result goes on.
		if (ret_val == EclipseOptionPane.NO_OPTION) {
			return;
		}			
		// The product's MSDS_ID is cleared right away rather than on Save, so resetting changed
		// below cannot lose this delete.
		product.setField(Product.MSDS_ID, "");
		sheetIDInput.setValue("");
		MSDSSheetInput.setValue("");
		descriptioninput.setValue("");
		pack_group_input.setValue("");
		hazardclassdescinput.setValue("");
		hazardclassinput.setValue("");
		idnumberinput.setValue("");
		
		sheetIDInput.resetIDFieldState();
		sheetIDInput.requestFocus();
		changed = false;
		setIDOnly(true);
	}
	else if (ev.getActionCommand().equals("New MSDS Sheet")) {
		// Create-mode dialog shown modally; only a non-empty returned ID is loaded through setData
		// and marks the window changed.
		MSDSMaintenance mm = new MSDSMaintenance(true);	
		EclipseWindowController.showDialog(this, mm, true);	
		String new_id = mm.getMSDSID();
		if (new_id != null&&!new_id.equals("")) {
			this.setData(mm.getMSDSID());
			changed = true;
		}
	}
	 else if (ev.getActionCommand().equals("Save")){
		saveData();
	}
}

public boolean windowCloseAllowed(){
		// Cancel keeps the window open, No discards the edits, and Yes saves before closing.
		if (changed && !view_only) {
				int ret_val;
				ret_val = EclipseOptionPane.showSaveDialog("saveMSDSInfo" , this);
				switch (ret_val) {
					case EclipseOptionPane.CANCEL_OPTION:
							return false;
	
					case EclipseOptionPane.NO_OPTION:
							return true;
	
					case EclipseOptionPane.YES_OPTION:
						this.saveData();
						return true;
					
				}				
			}

		return true;
	}

private void saveData(){
	// If every value of attribute 1 is empty, for example three empty values, hazard_data is
	// replaced by an empty array, so the product stores nothing rather than bare delimiters.
	boolean hazardDataNull = true;
	int dcnt = hazard_data.dcount(1);
	for (int xx=1; xx<=dcnt; xx++)
		if (!hazard_data.toString(1, xx).equals("")){
			 hazardDataNull = false;
		}
	if (hazardDataNull) {
		hazard_data = new EDynArray("");
	}
	product.setField(Product.HAZARD_DATA, hazard_data );
	// Takes the ID now in the field, so after Delete an empty ID is written.
	product.setField(Product.MSDS_ID, sheetIDInput.getID() );
	changed = false;
}

/**
 * The text area is built anew on each call and replaces the comment_area field; the key listener
 * cuts the text back to 70 characters as keys are typed.
 */
private void getHazardDescription() {
	comment_area = new TextAreaInput("comment_area", 2, 40);
	comment_area.getTextArea().addKeyListener(new KeyListener () {
		public void keyTyped(KeyEvent e) {
			String hazComm = comment_area.getTextArea().getText();
			if (hazComm.length() > 70) {
				comment_area.getTextArea().setText(hazComm.substring(0,70));
			}
		}
		public void keyReleased(KeyEvent e) {}
		public void keyPressed(KeyEvent e) {}
	});
	if (view_only)  {
		comment_area.setEditable(false);
	}
	// The stored value is raised and its char 253 marks become line breaks, so each sub-value
	// shows on its own line; on OK the text is lowered back before storing.
	String comment = Tools.raise(hazard_data.toString(1,2));
	comment	= comment.replace((char)253,'\n');
	comment_area.setValue(comment);
	JPanel panel = new JPanel(new BorderLayout(5,0));
	panel.add(new JLabel(""), BorderLayout.WEST);
	panel.add(comment_area, BorderLayout.CENTER);
	int result = EclipseOptionPane.showConfirmDialog("getHazardDescription" , this, panel, "Expanded Hazard Description", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
	if (result == EclipseOptionPane.OK_OPTION) {
		hazard_data.set(1,2, Tools.lower(comment_area.getID()));
		// Only sub-value 1 goes to the class description field, which matches inputValueChanged
		// writing to position 1,2,1.
		hazardclassdescinput.setValue(hazard_data.get(1,2,1));
		changed = true;
	}
}

/**
 * Uses attribute 5 of the loaded sheet, with char 253 marks shown as line breaks.
 */
protected void getComments(){
	TextAreaInput comment_area = new TextAreaInput("commentAreaInput", 10, 50);

	if (view_only)  {
		comment_area.setEditable(false);
	}

	String comment = msdsdata.toString(5);
	comment	= comment.replace((char)253,'\n');
	comment_area.setValue(comment);
	

	JPanel panel = new JPanel(new BorderLayout(5,0));
	panel.add(new JLabel(""), BorderLayout.WEST);
	panel.add(comment_area, BorderLayout.CENTER);
	
	int result = EclipseOptionPane.showConfirmDialog("getComments" , this, panel, title, 
										EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
	if (result == EclipseOptionPane.OK_OPTION) {
		// On OK the comments are written straight to MSDS.SHEETS under sheetID, without waiting
		// for Save, and msdsdata is kept in step.
		Tools.writeRecord("MSDS.SHEETS", sheetID, comment_area.getID(), 5);
		msdsdata.set(5, comment_area.getID());
	}
}

protected void editMSDSMaintenance(String sheetid, EDynArray msds_data) {

		// The dialog is read-only when this window is view only or the MSDS.MAINT level is below
		// 2.
		int level = Authorization.getLevel("MSDS.MAINT");
		boolean m_v_only = view_only || level < 2;

	String retval = EclipseWindowController.showDialog(this,
		new MSDSMaintenance(sheetid, msds_data, m_v_only, hasImagesAttached()), true);
	
	// An empty reply means the dialog was left without a result, so nothing changes; otherwise
	// value 1 is the sheet ID and values 2 to 5 fill msdsdata attributes 1 to 4.
	EDynArray ret_val = new EDynArray(Tools.raise(retval));
	if (ret_val.equals(""))
		return;

	sheetIDInput.setValue(ret_val.toString(1));
	MSDSSheetInput.setValue(ret_val.toString(2));
	descriptioninput.setValue(ret_val.toString(3));
	msdsdata.set(1, ret_val.get(2) ); //sheetNumber
	msdsdata.set(2, ret_val.get(3) ); //sheetDescription
	msdsdata.set(3, ret_val.get(4) );
	msdsdata.set(4, ret_val.get(5) );
	
	changed = true;
	
}

public void inputValueChanged(InputChangeEvent ev) {

	Object src = ev.getSource();
	// A non-empty sheet ID is looked up in MSDS.SHEETS; a missing record clears the sheet fields,
	// returns to ID-only mode and leaves changed untouched.
	if(!ev.getNewID().equals("")&&src.equals(sheetIDInput)) {

		msdsdata = Tools.readRecord("MSDS.SHEETS", ev.getNewID());

		if(msdsdata == null) {
			EclipseOptionPane.showErrorMessage("inputValueChanged" , this, "Invalid MSDS Sheet ID",
				"Invalid ID");
			sheetIDInput.setValue("");
			MSDSSheetInput.setValue("");
			descriptioninput.setValue("");
			sheetIDInput.requestFocus();
			setIDOnly(true);
			return;
		}

		MSDSSheetInput.setValue(msdsdata.toString(1));
		descriptioninput.setValue(msdsdata.toString(2));
		sheetID = ev.getNewID();
		setIDOnly(false);
	}

	// Writing only sub-value 1 keeps the other sub-values entered in the expanded description
	// dialog.
	if(src.equals(hazardclassdescinput))
		hazard_data.set(1,2,1,ev.getNewID());

	if(src.equals(hazardclassinput))
		hazard_data.set(1,1,ev.getNewID());

	if(src.equals(idnumberinput))
		hazard_data.set(1,3,idnumberinput.getID()); 
	if(src.equals(pack_group_input))
		hazard_data.set(1,4,ev.getNewID());
		
	if(src.equals(hazard_code))
		hazard_data.set(1,5,ev.getNewID());	
		
	// Any other event from a listened field marks the window changed.
	changed = true;

}

public boolean hasExternalMenus() 	{
	return true;
}

public Component[] getExternalMenus() {

	// The File and Edit menus hold the command labels that actionPerformed compares against.
	menu = new EMenu[2];

	menu[0] = new EMenu("File", 'F', this, this);
	menu[0].addItem("New MSDS Sheet", 'N','N' , true, false).setIgnoreValidationForIDFields(true);
	menu[0].addItem("MSDS Maintenance", 'M', 'M', false, true);
	menu[0].addSeparator();
	menu[0].addItem("Delete", 'D','D' , true, true);
	menu[0].addItem("Save", 'S', 'S', true, true);
	menu[0].addSeparator();
	menu[0].addExitItem();

	menu[1] = new EMenu("Edit", 'E', this,this);
	menu[1].addItem("MSDS Comments", 'C', (char)0, false, true);
	menu[1].addItem("Expanded Hazard Description", 'H', (char)0, false, true);
	return menu;
}

public void setData(String sheet_id){

	// A null or empty ID is ignored, and the fields keep their current values.
	if (sheet_id == null || sheet_id.equals("")) {
		return;
	}

	// Subroutine with three arguments: 0 is the sheet ID passed in, 1 returns the sheet record,
	// and 2 returns the image flag.
	EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.MSDS", 3);
	subr.setArg(0, sheet_id);	
	
	Boolean has_image;

	try {
		subr.call();
		msdsdata = new EDynArray(subr.getArg(1));
		has_image = Tools.uniBoolean(subr.getArg(2));
	} catch (Exception ue) {
		LOGGER.error("Failed to complete call to subroutine JAVA.GET.MSDS.", ue);
		msdsdata = new EDynArray();
		has_image = false;
	} 

	setActiveID("MSDS_ID", sheet_id);
	setHasImages(has_image);
	
	sheetIDInput.setValue(sheet_id);
	MSDSSheetInput.setValue(msdsdata.toString(1));
	descriptioninput.setValue(msdsdata.toString(2));
	setIDOnly(false);
}

public void frameOpened(EclipseFrameEvent ev) {

	// sheetID is taken from the product even when empty; only a non-empty ID is loaded.
	sheetID = product.getField(Product.MSDS_ID);
	if(!sheetID.equals(""))
		this.setData(sheetID);		

	hazard_data = new EDynArray(product.getField(Product.HAZARD_DATA));
	hazardclassinput.setValue(hazard_data.toString(1,1));
	hazardclassdescinput.setValue(hazard_data.toString(1,2,1));
	idnumberinput.setValue(hazard_data.toString(1,3));
	pack_group_input.setValue(hazard_data.toString(1,4));
	hazard_code.setValue(hazard_data.toString(1,5));
	// The real view-only state is applied here, after initContent set it to false.
	setViewOnly(view_only);
	setImageIndexingAllowed(true);
	this.setSize(450, 250);
	

	pack();
}

public void initContent() {

	// Starts as an empty array so getComments and MSDS Maintenance have a record to read before
	// any sheet is loaded.
	msdsdata = new EDynArray("");

	setLayout(new java.awt.BorderLayout());

	InputPanel toppanel = new InputPanel();
	InputPanel bottompanel = new InputPanel();

	// The sheet ID is the only field with a lookup validation, and it is marked as the window's
	// initial ID field.
	sheetIDInput = new InputField("sheetIDInput", new Validation("S:VERF.MSDS.ID","MCU"), 15, true);
	sheetIDInput.setAsInitialIDField(true);
	sheetIDInput.addInputChangeListener(this);
	addViewOnlyComponent(sheetIDInput);

	MSDSSheetInput = new InputField("MSDSSheetInput", new Validation(), 15, true);
	MSDSSheetInput.setEditable(false);
	MSDSSheetInput.addInputChangeListener(this);
	addViewOnlyComponent(MSDSSheetInput);

	descriptioninput = new InputField("descriptioninput", new Validation(), 50, true);
	descriptioninput.setEditable(false);
	descriptioninput.addInputChangeListener(this);
	addViewOnlyComponent(descriptioninput);

	hazardclassinput = new InputField("hazardclassinput", new Validation(), 15, true);
	hazardclassinput.addInputChangeListener(this);
	addViewOnlyComponent(hazardclassinput);

	hazardclassdescinput = new InputField("hazardclassdescinput", new Validation(), 35, true);
	hazardclassdescinput.addInputChangeListener(this);
	addViewOnlyComponent(hazardclassdescinput);

	idnumberinput = new InputField("idnumberinput", new Validation(), 15, true);
	idnumberinput.setPreferredWidth(20);
	idnumberinput.addInputChangeListener(this);
	addViewOnlyComponent(idnumberinput);

	pack_group_input = new InputField("pack_group_input", new Validation(), 20, true);
	pack_group_input.addInputChangeListener(this);
	addViewOnlyComponent(pack_group_input);
	
	// These fields are switched by setIDOnly, which is turned on after Delete or an invalid ID and
	// off once a sheet loads.
	addIDOnlyComponent(hazardclassinput);
	addIDOnlyComponent(hazardclassdescinput);
	addIDOnlyComponent(idnumberinput);
	addIDOnlyComponent(pack_group_input);
	addIDOnlyComponent(descriptioninput);
	addIDOnlyComponent(MSDSSheetInput);
	
	// Has no validation object and takes at most two characters.
	hazard_code = new InputField("hazard_code", null, 2, true);
	hazard_code.setMaximumCharacters(2);
	hazard_code.addInputChangeListener(this);
	addViewOnlyComponent(hazard_code);	
	
	addIDOnlyComponent(hazard_code);	


	toppanel.add("Sheet ID  ", sheetIDInput);
	toppanel.add("MSDS Sheet #  ", MSDSSheetInput);
	toppanel.add("Description  ", descriptioninput);
	toppanel.setBorder(BorderFactory.createTitledBorder(""));

	bottompanel.add("Hazard Class  ", hazardclassinput);
	bottompanel.add("Hazard Class Desc  ", hazardclassdescinput);
	bottompanel.add("Hazard Code", hazard_code);	
	bottompanel.add("ID Number  ", idnumberinput);
	bottompanel.add("Pack Group", pack_group_input);

	bottompanel.setBorder(BorderFactory.createTitledBorder(""));

	EclipseStatusBar sb = new EclipseStatusBar();
	sb.add(new JLabel("Product : "+product.getID()), 1.0);

	JLabel status_label = new JLabel();
	// The status bar shows the product ID, plus a red View Only label when the window is
	// read-only.
	if(view_only){
		status_label.setForeground(Color.red);
		status_label.setText("View Only");
	}
	sb.add(status_label, 0.5);

	add(toppanel, BorderLayout.NORTH);
	add(bottompanel, BorderLayout.CENTER);

	add(sb, BorderLayout.SOUTH);

	pack();
	setTitle("Product MSDS Information");
	setIDOnly(false);
	setViewOnly(false);

	
}

	/**
	 * Set by field edits and dialog results and cleared by saveData and Delete; it decides whether
	 * closing prompts to save.
	 */
	protected boolean changed = false;
	protected boolean view_only = false;
	/**
	 * The current sheet used by getComments and MSDS Maintenance; it is assigned in frameOpened
	 * and when the sheet ID field changes.
	 */
	protected String sheetID = "";
	protected EMenu[] menu;
	private static final Logger LOGGER = Logger.getLogger(ProductMSDSInformation.class);
	
}
