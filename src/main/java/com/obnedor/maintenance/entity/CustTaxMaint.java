/*
 * Maintains the sales tax settings of a customer entity: header fields for the tax jurisdiction
 * override, line item taxability, split tax and Avalara usage type and sync, plus a table of
 * per-state exemptions. initContent builds the widgets and calls displayData, which copies entity
 * fields into them, and saveData copies them back into the entity. Edits set changed_flag, which
 * getReturnValue and windowCloseAllowed read to decide on saving. When Avalara is enabled,
 * frameOpened loads avalaraCustomerData, whose first value above zero marks the customer as synced
 * and enables the Add Certificate item. frameOpened and the Avalara helpers use
 * addCertificateMenuItem, which only getExternalMenus assigns, so the menus must be built before
 * the frame opens.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.addon.avalara.certcapture.AvalaraCertificateWizard;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.TaxJurisExemptionsOverride;
import com.obnedor.queues.AvalaraCustomersQueue;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Registers itself with the table as row listener and editability verifier, so the table reports
 * row changes and asks before each cell edit.
 */
public class CustTaxMaint extends ContentPane implements TableRowListener, EditabilityVerifier {
	/**
		Constructor
	*/
	public CustTaxMaint(Entity ent, boolean viewOnly, boolean hasImages) {
		entity = ent;
		view_only = viewOnly;
		// use_stax chooses the geocode validation for the tax jurisdiction field, and it decides
		// whether both Jurisdiction Exemptions items are enabled.
		use_stax = Tools.uniBoolean(Common.getField(52));
		this.hasImages=hasImages;
	}

	/**
	 * Builds the File and Edit menus. This is the only place addCertificateMenuItem is assigned.
	 */
	public Component[] getExternalMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", 'S', 0, this,true,false);
		addCertificateMenuItem=menus[0].addItem("Add Certificate", 'E', 0, this,true,false);
		menus[0].add(addCertificateMenuItem);
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Edit", 'E',this,this);
		juris_menu = menus[1].addItem("Jurisdiction Exemptions", 'J', 'J', this);
		juris_menu.setEnabled(use_stax);
		return menus;
	}
	
	public boolean hasExternalMenus(){
		return true;
	}

	public void initContent() {
		// Read before createStatusBar runs, because the status bar uses it to decide whether to
		// show the Avalara Active label.
		avalaraEnabled = Tools.isAvalaraEnabled();
		setTitle("Sales Tax");
		setLayout(new BorderLayout());
		add(createInputFields(), BorderLayout.NORTH);
		createTable();
		add(table.getScrollContainer(), BorderLayout.CENTER);		
		add(createStatusBar(view_only), BorderLayout.SOUTH);
		setViewOnly(view_only);
		// Runs last because it fills the input fields, the table and usageLabel, and usageLabel is
		// only created in createStatusBar.
		displayData();
	}

	private void createTable() {
		// Column order fixes the ID indices used everywhere else: 0 state, 1 city/county, 2 type,
		// 3 exempt number, 4 expiry date, 5 usage type. displayData fills the same columns as 1 to
		// 6.
		EclipseTableColumn[] col = new EclipseTableColumn[6];
		col[0] = TableColumnFactory.createInputTableColumn("State", new ControlValidation("VALID.STATES"), 5, false, false, true, 8);
		// Kept as a field because verifyEditability points its validation string at the state of
		// the row being edited.
		city_county_validation = new CityCountyValidation();
		col[1] = TableColumnFactory.createInputTableColumn("City/County", city_county_validation, 30, true, false, use_stax, 35);
		col[2] = TableColumnFactory.createInputTableColumn("Type", new Validation("C:VALID.TAX.EXEMPT.TYPES", ""), 10, true, false, true, 15);
		col[3] = TableColumnFactory.createInputTableColumn("Exempt Number", null, 25, true, false, true, 15);
		col[4] = TableColumnFactory.createDateColumn("Exp Date", true, 12);
		col[5] = TableColumnFactory.createInputTableColumn("Avalara Usage Type", new Validation(),10, true, false, true, 15);
		table = new EclipseTable(col);
		table.setEnterToTabMap();
		table.setVisibleRowCount(7);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.setEditabilityVerifier(this);
		addViewOnlyComponent(table);
		
		// Sends the same Jurisdiction Exemptions action command to actionPerformed as the Edit
		// menu item, and it is also enabled only when use_stax is set.
		EMenuItem item = new EMenuItem("Jurisdiction Exemptions");
		item.addActionListener(this);
		item.setParentPane(this);		
		item.setEnabled(use_stax);
		table.addPopupItem(item, false, true);
	}

	/**
	 * Column 0 is always editable. Any other column is editable only once its row has a state.
	 * Before allowing such an edit, the city/county validation is narrowed to that state, so a row
	 * with state TX is checked against "S:VERF.CITY.COUNTY,TX".
	 */
	public boolean verifyEditability(int row, int col) {
		if (col != 0) {			
			String state = table.getIDValueAt(row, 0);
			if (state.equals(""))
				return false;
			city_county_validation.setValidationString("S:VERF.CITY.COUNTY," + state);
		}
		return true;
	}

	private JPanel createInputFields() {
		// Tax Jurisdiction Override
		if (use_stax)
			tax_jur_ovrd = new InputField("Tax Jur", new Validation("S:VERF.GEOCODE", "MCU"), 20, true);
		else
			tax_jur_ovrd = new InputField("Tax Jur", new Validation("TAX.CODES", "MCU"), 20, true);
		tax_jur_ovrd.addInputChangeListener(this);

		// Line Item Taxability
		line_item_tax =
			new InputField(
				"Line Item",
				new DataValidation(
					new EDynArray("0\u00fd1\u00fd2\u00fd3"),
					new EDynArray(
						"Disabled"
							+ "\u00fd"
							+ "Always Prompt"
							+ "\u00fd"
							+ "Prompt If Not Bought"
							+ "\u00fd"
							+ "Enabled")),
				20,
				true);
		line_item_tax.addInputChangeListener(this);

		// Calculate Split Tax At Order Level
		split_box = new EclipseCheckBox("calc", "Calculate Split Tax At Order Level");
		split_box.addInputChangeListener(this);
		
		// Changes to this box are not simply marked as changed; they go through
		// confirmChangeToAvalara, which can save at once.
		avalaraSync_box = new EclipseCheckBox("syncBox","Sync customer data with Avalara");
		avalaraSync_box.addInputChangeListener(this);
		addViewOnlyComponent(avalaraSync_box);

		InputPanel p = new InputPanel();
		avalaraUTField = new InputField("avalaraTaxCodeField", new Validation(), 12, true);
		avalaraUTField.setAsInitialIDField(true);
		avalaraUTField.addInputChangeListener(this);
		addViewOnlyComponent(avalaraUTField);
		p.add("Avalara Usage Type:",avalaraUTField);

		addViewOnlyComponent(tax_jur_ovrd);
		addViewOnlyComponent(line_item_tax);
		addViewOnlyComponent(split_box);
		p.add("Tax Jurisdiction Override", tax_jur_ovrd);
		p.add("Line Item Taxability", line_item_tax);
		p.add("", split_box);
		p.add("", avalaraSync_box);
		p.setBorder(BorderFactory.createTitledBorder(""));

		return p;
	}

	/**
		Create the text status bar
	*/
	protected EclipseStatusBar createStatusBar(boolean view_only) {
		status_bar = new EclipseStatusBar();

		JLabel en_id = new JLabel("");
		if (entity != null)
			en_id.setText("Customer : " + entity.getID());
		status_bar.add("", en_id, 20, 1.0);
		
		// The first value of the AVALARA.OPTIONS control record is compared as an integer with the
		// host date. For example, a stored value of 20000 and a host date of 20010 show the red
		// Avalara Active label, while an empty value skips the check.
		if(avalaraEnabled){
			EDynArray avaRec = Tools.readControlRecord("AVALARA.OPTIONS");
			if(!avaRec.get(1).toString().equals("")){
				int activeDate = Integer.parseInt(avaRec.get(1).toString());
				int hostDate = Integer.parseInt(ToolsDateTime.getHostDate());
				if (hostDate >= activeDate) {
					JLabel avaLabel = new JLabel("Avalara Active");
					avaLabel.setForeground(Color.red);
					status_bar.add("", avaLabel, 10);
				}
			}
		}

		status_bar.add("", getViewOnlyLabel(), 10);

		// Starts empty; inputValueChanged and displayData set or clear the usage type notice in
		// it.
		usageLabel= new JLabel("");
		usageLabel.setForeground(Color.red);
		status_bar.add("", usageLabel, 10);
		
		// Filled by displayAvalaraCustomerId.
		avalaraCustomerIdLabel= new JLabel("");
		avalaraCustomerIdLabel.setForeground(Color.red);
		status_bar.add("", avalaraCustomerIdLabel, 10);
		
		// Filled by displayAvalaraCertificateLink or after a certificate is created.
		avalaraCertificateLabel= new JLabel("");
		avalaraCertificateLabel.setForeground(Color.red);
		status_bar.add("", avalaraCertificateLabel, 10);
		
		return status_bar;
	}

	/**
	Respond to actions
	*/
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			// changed_flag is cleared only when verifySave passes, and ret_val keeps "save" for
			// getReturnValue even after later edits.
			if (verifySave()) {
				saveData();
				changed_flag = false;
				ret_val = "save";
			}
		} else if (cmd.equals("Jurisdiction Exemptions")) {
			editJurisdictionOverride();
		} else if (cmd.equals("Add Certificate")) {
			// Before the wizard opens, AVA.CUSTOMER.COMPARE must report no error for this
			// customer.
			if(checkCustomerWithAvalara()) {
				String eclipseCustomerId=entity.getID();
				String exemptReasons=AvalaraCustomersQueue.getAvalaraCertificateExemptReasons();
				String exposureZones=AvalaraCustomersQueue.getAvalaraExposureZones();
				String branch=entity.getField(Entity.HOME_BR).toString();
				// The wizard result decides the outcome: the customer ID, compared ignoring case,
				// means a certificate was created; CANCEL is silent; any other value is shown as a
				// mismatch error.
				String customerCodeConfirmation = EclipseWindowController.showDialog(this,new AvalaraCertificateWizard(eclipseCustomerId,exemptReasons,exposureZones,branch,hasImages), true);
				if(customerCodeConfirmation.equalsIgnoreCase(eclipseCustomerId)) {
					//certificate is created in avalara
					avalaraCertificateLabel.setText("Customer has Avalara Certificates");
					hasAvalaraCertificates=true;
				}else if (!customerCodeConfirmation.equalsIgnoreCase("CANCEL")) {
					EclipseOptionPane.showErrorMessage("errorCert", getDialogParent(),"Error creating Certificate, the Avalara customer Id is not the same as Eclipse Customer Id");
				}
				
			}
			else {
				EclipseOptionPane.showErrorMessage("errorCompare",getDialogParent(),"Avalara and Eclipse data have discrepancies, please fix it at the Avalara Customer Queue");

			}
		}
	}

	protected void editJurisdictionOverride() {
		// Needs a selected row that already has a state; otherwise it does nothing.
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		if (table.getIDValueAt(row, 0).equals(""))
			return;
		// Table row index r maps to value r+1 of field 180, so row 2 edits value 3. raise(1) here
		// and lower(1) on save are paired, so the stored value keeps its delimiter levels.
		EDynArray data = entity.getField(FieldKey.getFieldKey(180)).get(1, row + 1).raise(1);
		TaxJurisExemptionsOverride ovrd = new TaxJurisExemptionsOverride(data, isViewOnly());
		String s = EclipseWindowController.showDialog(this, ovrd, true);
		if (s.equals("ok")) {
			// Writes straight into the entity rather than through saveData, so the flag is set
			// here to get it saved or reported.
			entity.setField(FieldKey.getFieldKey(180, row + 1), ovrd.getData().lower(1));
			changed_flag = true;
		}
	}

	/**
	 * Table row changed
	 */
	public void tableRowChanged(TableRowEvent e) {
		int type = e.getType();
		// Only events of type 1 mark the pane as changed; other row event types are ignored.
		if (type == 1) {
			changed_flag = true;
		}
	}

	/**
	 * Table value changed
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		// Any cell edit marks the pane as changed. For the usage type column, a non-empty value
		// sets the notice if it is blank. Clearing a value removes the notice only when every
		// row's usage cell is blank. So with two rows holding usage types, clearing one returns
		// early and keeps the notice.
		changed_flag = true;
		int col=e.getColumn();
		String new_val=e.getNewID();
		if (col==5){
			if (new_val.isEmpty()){
				int ct=table.getRowCount();
				for (int i = 0; i < ct; i++) {
					if (!table.getDisplayValueAt(i, col).isBlank())
						return;
				}
				if (!usageLabel.getText().isBlank())
					usageLabel.setText("");
			}
			else if (usageLabel.getText().isBlank())
				usageLabel.setText("City/County not used for Avalara Usage Type.");
		}
	}

	/**
	 * Input value changed
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(avalaraUTField) || e.getSource().equals(line_item_tax) || e.getSource().equals(split_box))
			changed_flag = true;
		else if (e.getSource().equals(tax_jur_ovrd)) {
			// The new ID is passed through Tools.field with "~" and 1, and the result is written
			// back into the field before marking the change.
			String id = e.getNewID();
			id = Tools.field(id, "~", 1);
			tax_jur_ovrd.setValue(id);
			changed_flag = true;
		}else if(e.getSource().equals(avalaraSync_box))
			confirmChangeToAvalara(e);
	}

	private void confirmChangeToAvalara(InputChangeEvent e) {
		String oldValue = e.getOldID();
		String confirmationMessage = "Do you want to sync the customer data to Avalara? \nAll changes done to customer will be saved.";
		boolean sync =true;
		// An old value of "1" means the box was checked, so this change is an unsync; any other
		// old value means a sync.
		if(oldValue.compareToIgnoreCase("1")==0){
			confirmationMessage = "Do you want to unSync the customer data to Avalara? \nAll changes done to customer will be saved.";
			sync =false;
		}
		int response = EclipseOptionPane.showConfirmDialog("syncConfirm", getDialogParent(),
				confirmationMessage, title, EclipseOptionPane.OK_CANCEL_OPTION);
		if (response == EclipseOptionPane.OK_OPTION) {
			// Unsyncing is refused while certificates are linked, and the box is put back to its
			// old value.
			if(hasAvalaraCertificates && !sync) {
				EclipseOptionPane.showErrorMessage("erroExistingCert",getDialogParent(), "Certificates must be unliked/deleted first");
				avalaraSync_box.setValue(oldValue);
				return;
			}
			if(verifySave()) {
				// Data is saved only when the sync subroutine succeeds. The customer ID label is
				// refreshed whenever verifySave passed, so it reflects any new
				// avalaraCustomerData.
				if (avalaraSyncProcess(sync)) {
					saveData();
					changed_flag = false;
					ret_val = "save";
				}
				displayAvalaraCustomerId();
			}else
				avalaraSync_box.setValue(oldValue);

		}else
			avalaraSync_box.setValue(oldValue);		
	}

	/**
	 * Calls AVA.CUST.SYNC with the customer ID, home branch, sync flag and current
	 * avalaraCustomerData in arguments 0, 1, 2 and 4; argument 3 returns error text. Non-blank
	 * error text is shown and false returned, leaving avalaraCustomerData as it was. On success,
	 * avalaraCustomerData is replaced with argument 4, which saveData and displayAvalaraCustomerId
	 * then use. Any exception shows a generic message and returns false.
	 */
	private boolean avalaraSyncProcess(boolean sync){
		String errorMsg="";
		//call sub
		try {
			EclipseSubroutine subr = new EclipseSubroutine("AVA.CUST.SYNC", 6);			
			subr.setArg(0, entity.getID());
			subr.setArg(1, entity.getField(Entity.HOME_BR));
			subr.setArg(2, sync);
			subr.setArg(4, avalaraCustomerData);
			subr.call();
			errorMsg = subr.getArg(3).toString();
			if(!errorMsg.isBlank()){
				EclipseOptionPane.showErrorMessage("Error", this, errorMsg);
				errorMsg="Error encountered while calling AVA.CUST.SYNC. "+errorMsg;
				return false;
			}
			avalaraCustomerData = new EDynArray(subr.getArg(4));
			return true;
		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("Error", this, "An error has occurred while reaching Avalara.\nPlease try again.");
			return false;
		}
	}

	/**
	 * Builds one multivalued array per column, with table row i stored at value i+1, then writes
	 * them and the header fields into the entity.
	 */
	public void saveData() {
		EDynArray scode = new EDynArray("");
		EDynArray ex_code = new EDynArray("");
		EDynArray ex_num = new EDynArray("");
		EDynArray city_county = new EDynArray();
		EDynArray dates = new EDynArray();
		EDynArray state_usage = new EDynArray();
		for (int i = 0; i < table.getRowCount() - 1; i++) {
			scode.set(1, i + 1, table.getIDValueAt(i, 0));
			ex_code.set(1, i + 1, table.getIDValueAt(i, 2));
			ex_num.set(1, i + 1, table.getIDValueAt(i, 3));
			String cc = table.getIDValueAt(i, 1);
			// City/county IDs start with "/" for a city or "!" for a county. A city goes into
			// subvalue 1 and a county into subvalue 2, with the marker removed, so "/ABC" stores
			// ABC in subvalue 1. displayData puts the marker back.
			if (cc.length() > 0) {
				if (cc.charAt(0) == '/')
					city_county.set(1, i + 1, 1, cc.substring(1));
				else
					city_county.set(1, i + 1, 2, cc.substring(1));
			}
			dates.set(1, i + 1, table.getIDValueAt(i, 4));
			// A blank usage type leaves that value unset rather than writing an empty string.
			if(table.getIDValueAt(i, 5).length()>0)
				state_usage.set(1, i + 1, table.getIDValueAt(i, 5));
		}
		entity.setField(Entity.TAX_STATE_CODE, scode.toString());
		entity.setField(Entity.TAX_EXEMPT_CODES, ex_code.toString());
		entity.setField(Entity.TAX_EXP_NUM, ex_num.toString());
		entity.setField(Entity.TAX_CITY_COUNTY_CODE, city_county);
		entity.setField(Entity.TAX_EXEMPT_EXP_DATE, dates);
		entity.setField(Entity.AVA_STATE_USAGE_TYPE, state_usage);
		entity.setField(Entity.TAX_JUR_OVRD, tax_jur_ovrd.getID());
		String tax_id = line_item_tax.getID();
		// ID 0 (Disabled) is stored as an empty value, matching what displayData treats as
		// Disabled.
		if (tax_id.equals("0"))
			tax_id = "";
		entity.setField(Entity.LINE_ITEM_TAX, tax_id);
		if(avalaraEnabled){
			// With Avalara enabled, the split checkbox is cleared before field 183 is written, so
			// split tax is saved unchecked; the usage type is stored from its display string.
			split_box.setValue("0");

			String usageType = avalaraUTField.getDisplayString();
			entity.setField(Entity.AVALARA_USAGE_TYPE, usageType);
			entity.setField(Entity.AVALARA_SYNC_DATA, avalaraCustomerData);
		}
		entity.setField(FieldKey.getFieldKey(183), split_box.getValue());
	}

	/**
	 * Returns value.
	 */
	public String getReturnValue() {
		// Returns "save" if unsaved changes remain or an earlier save set ret_val; otherwise it
		// returns ret_val, which starts empty.
		if (changed_flag)
			return "save";
		return ret_val;
	}

	/**
	 * Window close being requested
	 */
	public boolean windowCloseAllowed() {
		if (changed_flag) {
			int i = EclipseOptionPane.showSaveDialog("save", this);
			// Yes saves only when verifySave passes, and it leaves changed_flag set, so
			// getReturnValue still reports "save". A failed check keeps the window open.
			if (i == EclipseOptionPane.YES_OPTION) {
				if (verifySave()) {
					saveData();
					return true;
				} else
					return false;
			} else if (i == EclipseOptionPane.NO_OPTION) {
				// No discards the edits and clears the flag, so getReturnValue falls back to
				// ret_val.
				changed_flag = false;
				return true;
			} else if (i == EclipseOptionPane.CANCEL_OPTION)
				return false;
		}
		return true;
	}

	/**
	 * Verify the data is valid to be saved.
	 */
	private boolean verifySave() {
		// Only rows with a usage type are checked, and each such row needs a state and an expiry
		// date. The first failure warns with a 1-based row number and stops; for example, index 2
		// missing a date gives "Expire Date must be defined at row: 3".
		EDynArray tableData = table.getData();
		
		for (int i=0;i<tableData.dcount();i++) {
			boolean missingState = table.getDisplayValueAt(i,0).toString().trim().isBlank();
			boolean missingExpDate = table.getDisplayValueAt(i,4).toString().trim().isBlank();
			boolean missingAvalaraUsageType = table.getDisplayValueAt(i,5).toString().trim().isBlank();

			if (!missingAvalaraUsageType){
				if (missingState) {
					String msg = "State must be defined at row: " + (i+1);
					EclipseOptionPane.showWarningMessage("", this, msg);
					return false;
				}
				if(missingExpDate) {
					String msg = "Expire Date must be defined at row: " + (i+1);
					EclipseOptionPane.showWarningMessage("", this, msg);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns entity.
	 */
	public Entity getEntity() {
		return entity;
	}

	/**
	*	Display data on screen
	*/
	public void displayData() {
		tax_jur_ovrd.setValue(entity.getField(Entity.TAX_JUR_OVRD));
		String s = entity.getField(Entity.LINE_ITEM_TAX).toString();
		line_item_tax.setID(s);
		// An empty stored value is shown as ID 0, Disabled, matching the list in
		// createInputFields.
		if (s.equals("")) {
			line_item_tax.setID("0");
			line_item_tax.setDisplayString("Disabled");
		} else if (s.equals("1"))
			line_item_tax.setDisplayString("Always Prompted");
		else if (s.equals("2"))
			line_item_tax.setDisplayString("Prompt If Not Bought");
		else if (s.equals("3"))
			line_item_tax.setDisplayString("Enabled");
		split_box.setValue(entity.getField(FieldKey.getFieldKey(183)).toString());
		// The number of rows comes from the count of values in TAX_STATE_CODE; row i takes value i
		// of each tax field.
		int count = Tools.dcount(entity.getField(Entity.TAX_STATE_CODE), '\u00fd');
		EDynArray cc = entity.getField(Entity.TAX_CITY_COUNTY_CODE);
		EDynArray dates = entity.getField(Entity.TAX_EXEMPT_EXP_DATE);
		EDynArray usageType = entity.getField(Entity.AVA_STATE_USAGE_TYPE);

		EDynArray data = new EDynArray();
		for (int i = 1; i <= count; i++) {
			data.set(i, 1, entity.getField(Entity.TAX_STATE_CODE).get(1, i));
			// Subvalue 1 is tried before subvalue 2, so a value present in both is shown as a city
			// with "/".
			if (cc.toBoolean(1, i, 1))
				data.set(i, 2, "/" + cc.toString(1, i, 1));
			else if (cc.toBoolean(1, i, 2))
				data.set(i, 2, "!" + cc.toString(1, i, 2));
			data.set(i, 3, entity.getField(Entity.TAX_EXEMPT_CODES).get(1, i));
			data.set(i, 4, entity.getField(Entity.TAX_EXP_NUM).get(1, i));
			data.set(i, 5, dates.toString(1, i));
			data.set(i, 6, entity.getField(Entity.AVA_STATE_USAGE_TYPE).get(1, i));
			// Any stored usage type turns on the notice that City/County is not used for the
			// Avalara usage type.
			if (!entity.getField(Entity.AVA_STATE_USAGE_TYPE).get(1, i).toString().isEmpty() && usageLabel.getText().isBlank())
				usageLabel.setText("City/County not used for Avalara Usage Type.");
		}
		table.setData(data);
	}

	/**
		Loads the Avalara settings once the window has opened.
		
		@param e the window event
	*/
	public void frameOpened(EclipseFrameEvent e) {
		// Avalara data is loaded here rather than in displayData; the sync box and Add Certificate
		// start off and are turned on only when the customer is synced.
		if(avalaraEnabled){
			String usageType = entity.getField(Entity.AVALARA_USAGE_TYPE).toString();
			avalaraUTField.setValue(usageType);
			avalaraCustomerData = entity.getField(Entity.AVALARA_SYNC_DATA);
			avalaraCertificateData = entity.getField(Entity.AVALARA_CERT_LINK);
			avalaraSync_box.setValue("0");
			addCertificateMenuItem.setEnabled(false);
			if (isAvalaraCustomerSync()) {
				avalaraSync_box.setValue("1");
				addCertificateMenuItem.setEnabled(true);
			}
			displayAvalaraCustomerId();
			displayAvalaraCertificateLink();

		}else{
			// Without Avalara, the usage type field, the sync box and Add Certificate are all
			// disabled.
			avalaraUTField.setEnabled(false);
			avalaraSync_box.setEnabled(false);
			addCertificateMenuItem.setEnabled(false);
		}
	}


	/**
	 * Clears the label and disables Add Certificate, then restores both from the first value of
	 * avalaraCustomerData when it is above zero, for example "Avalara Customer id:42".
	 */
	private void displayAvalaraCustomerId() {
		avalaraCustomerIdLabel.setText("");
		addCertificateMenuItem.setEnabled(false);
		if (isAvalaraCustomerSync()) {
			int avalaraCustomerId = avalaraCustomerData.get(1, 1).toInt();
			avalaraCustomerIdLabel.setText("Avalara Customer id:" + avalaraCustomerId);
			addCertificateMenuItem.setEnabled(true);
		}
	}
	
	/**
	 * Recomputes hasAvalaraCertificates from scratch. It needs both a synced customer and a first
	 * value of AVALARA_CERT_LINK above zero, so a certificate number of 3 on an unsynced customer
	 * still shows nothing.
	 */
	private void displayAvalaraCertificateLink() {
		avalaraCertificateLabel.setText("");
		hasAvalaraCertificates=false;
		int avalaraCertificateNumber = avalaraCertificateData.get(1, 1).toInt()	;
	
		if (isAvalaraCustomerSync() && avalaraCertificateNumber>0) {
			avalaraCertificateLabel.setText("Customer has Avalara Certificates");
			hasAvalaraCertificates=true;

		}
	}
	
	/**
	 * The customer counts as synced when the first value of avalaraCustomerData, read as an int,
	 * is above zero.
	 */
	private boolean isAvalaraCustomerSync() {
		int avalaraCustomerId = avalaraCustomerData.get(1, 1).toInt();
		return avalaraCustomerId > 0 ? true : false;
	}

	/**
	 * Requires city/county input to start with "/" or "!". Empty input and marked input go on to
	 * the superclass check, whose validation string verifyEditability may have narrowed to the
	 * row's state. A bad marker shows a hint, fires invalid data and returns 1.
	 */
	public class CityCountyValidation extends Validation {
		public CityCountyValidation() {
			super("S:VERF.CITY.COUNTY", "MCU");
		}
		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			String text = word.toString();
			if (text.length() > 0 && text.charAt(0) != '!' && text.charAt(0) != '/') {
				EclipseOptionPane.showErrorMessage("MaintEnt CustTaxMaint 1", field.getContentPane(), "Type / for cities or ! for counties.");
				fireInvalidData(field);
				return 1;
			}
			return super.validate(field, word, help, validation_mode);
		}
	}
	
	private boolean checkCustomerWithAvalara() {
		// Passes the customer ID in argument 0. An empty argument 1 after the call means the
		// Eclipse and Avalara data match.
		EclipseSubroutine sub = new EclipseSubroutine("AVA.CUSTOMER.COMPARE",2);
		sub.setArg(0, entity.getID());
		try {
			sub.call();
			String err=sub.getArg(1).toString();
			if(err.isEmpty()) {
				return true;
			}else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}

	/**
	 * Set to "save" by a successful Save or sync and returned by getReturnValue when there are no
	 * pending changes.
	 */
	private String ret_val = "";
	private InputField tax_jur_ovrd;
	private InputField line_item_tax;
	private boolean use_stax;
	private CityCountyValidation city_county_validation;
	private EMenuItem juris_menu;
	private EclipseCheckBox split_box;
	private boolean avalaraEnabled=false;
	private InputField avalaraUTField;
	private JLabel usageLabel;
	private JLabel avalaraCustomerIdLabel;
	private JLabel avalaraCertificateLabel;
	private EclipseCheckBox avalaraSync_box;
	/**
	 * Holds the Avalara sync record; its first value is the Avalara customer ID, read by
	 * isAvalaraCustomerSync, and saveData writes it to AVALARA_SYNC_DATA.
	 */
	private EDynArray avalaraCustomerData = new EDynArray();
	/**
	 * Its first value is read as the certificate count by displayAvalaraCertificateLink.
	 */
	private EDynArray avalaraCertificateData = new EDynArray();
	private EclipseTable table;
	private EMenu[] menus;
	private EclipseStatusBar status_bar;
	private boolean view_only;
	/**
	 * Set by any edit; cleared by a successful save or by discarding on close.
	 */
	private boolean changed_flag;
	private Entity entity;
	private boolean hasImages;
	/**
	 * Assigned in getExternalMenus and toggled by frameOpened, displayAvalaraCustomerId and the
	 * sync state.
	 */
	protected EMenuItem addCertificateMenuItem;
	/** used to know whether the current customer has Certificates at Avalara Portal **/
	private boolean hasAvalaraCertificates=false;
}
