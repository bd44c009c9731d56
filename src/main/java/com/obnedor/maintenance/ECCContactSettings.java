/*
 * Builds a maintenance pane where the user picks either one contact or one entity, lists the
 * matching e-mail addresses in a table, and saves the web-enabled flags back through the
 * UPDATE.CONTACT subroutine. Every input change comes back to this pane as a listener. Changing
 * the contact or entity field first saves pending edits with saveData, which asks for a change
 * reason, and then calls loadData. In entity mode, loadData rebuilds idCount, indexMap and
 * updatedRec together, and the table listener reads all three to find which contact and which
 * value a row belongs to. The changed flag records unsaved edits and is checked before switching
 * mode or closing the window.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Contact;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A ContentPane, so it also receives button clicks through actionPerformed and close checks
 * through windowCloseAllowed.
 */
public class ECCContactSettings extends ContentPane  
{
	private ContentPane parent;
	/**
	 * Set by any table cell change and cleared after a successful save or a fresh load; saveData
	 * does nothing while it is false.
	 */
	private boolean changed = false;
	private InputField contact;
	private InputField entityLabel;
	private EclipseTable loginIdTable;
	private String contactID;
	private EDynArray oldRec;					// Dynamic array of the CONTACT record(s) (old)
	private EDynArray newRec;					// Dynamic array of the CONTACT record (new)
	private EButton uploadExcel;
	private EclipseRadioButton contactBtn;
	private EclipseRadioButton entityBtn;
	private ButtonGroup bgr;
	/**
	 * Chooses the contact or entity branch in loadData, saveData and the table listener; it is set
	 * when the contact or entity value changes, not by the radio buttons.
	 */
	private boolean isContactSelected;
	private String entityID;
	/**
	 * Contact IDs found for the entity; position x here matches attribute x of oldRec.
	 */
	private EDynArray id_list;
	/**
	 * Scratch record in loadData, holding one contact at a time and cleared after each.
	 */
	private EDynArray tempArray;
	/**
	 * Entity mode: contact ID to that contact's working record, seeded from oldRec; the table
	 * listener writes field 34 here and saveData sends each one.
	 */
	private HashMap<String, EDynArray> updatedRec;
	/**
	 * Entity mode: one contact ID per table row in row order, so the 0-based row number indexes it
	 * directly.
	 */
	private ArrayList<String> idCount;
	/**
	 * Entity mode: contact ID to its 0-based table rows joined with "-", for example "2-3-4".
	 */
	private HashMap<String, String> indexMap;
	/**
	 * Staging rows for the table; emptied after each load.
	 */
	private EDynArray tableData;
	private String message;
	private String entityName;
	private EDynArray entityIdList;
	/**
	 * Entity names shown in the selection dialog; the dialog result indexes this array.
	 */
	private String entityList[];
	/**
	 * Option preselected in the entity dialog; it keeps the last choice and is reset to 0 when a
	 * new contact is entered.
	 */
	private int position;
	
	private static final Logger LOGGER = Logger.getLogger(ECCContactSettings.class);
	
	/** Creates a new instance of ECCContactSettings */
	public ECCContactSettings(ContentPane parent)
	{
		// Has to run first, because the layout below adds the buttons, the field and the table
		// that createInputs creates.
		createInputs();
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		// A small weight keeps the radio-button column narrow, while the field at 0.98 takes the
		// spare width.
		gc.weightx = 0.010; 
		gc.gridwidth = 1;
		
//		radio button panel
	
		InputPanel ip = new InputPanel();
		JPanel contactIPPanel = new JPanel(new GridBagLayout());
		contactIPPanel.add(contactBtn, gc);
		gc.weightx = 0.98; 
		gc.gridx = 1;
		gc.gridwidth = 4;
		contactIPPanel.add(contact, gc);
		
		// GridBagLayout copies the constraints when a component is added, so the same gc object
		// can be changed between adds.
		JPanel EntityIPPanel = new JPanel(new GridBagLayout());
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.weightx = 0.011;
		EntityIPPanel.add(entityBtn, gc);
		gc.weightx = 0.98; 
		gc.gridx++;
		gc.gridwidth = 1;
		EntityIPPanel.add(entityLabel, gc);
		
		ip.add("", contactIPPanel);
		ip.add("", EntityIPPanel);
		
		
		
		
		
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		JLabel emailLabel = new JLabel("E-mail Addresses");
		LabelBorder lb = new LabelBorder(this, emailLabel, 2);
		tablePanel.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		tablePanel.add(loginIdTable.getScrollContainer(), BorderLayout.NORTH);
		uploadExcel = new EButton("uploadExcel", "Upload Excel");
		// Clicks go to actionPerformed.
		uploadExcel.addActionListener(this);
		tablePanel.add(uploadExcel, BorderLayout.EAST);

		setLayout(new BorderLayout());
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(ip, BorderLayout.NORTH);
		panel.add(tablePanel, BorderLayout.CENTER);
		
		add(panel, BorderLayout.NORTH);
		
		// The IDs start empty so that the first change event finds no earlier contact or entity
		// and skips saving.
		this.parent = parent;
		contactID = "";
		entityID = "";
		message = "";
		entityName = "";
		position = 0;
		tempArray = new EDynArray();
		idCount = new ArrayList<String>();
		indexMap = new HashMap<String, String>();
		tableData = new EDynArray();
	}
	 
	/**
	 * Creates the fields, the table and the radio group, and registers this pane as listener on
	 * all of them so every change reaches one of the two inputValueChanged overloads.
	 */
	private void createInputs()
	{
		contact = new InputField("id_field", new ContactValidation(), -1, true);
		entityLabel = new InputField("entity_field", new CustomerValidation(), -1, true);
		// The entity field stays read-only until the Entity radio button is chosen.
		entityLabel.setEditable(false);
		
		// Column order is name, address, type, web enabled (0 to 3); the table listener and
		// saveData address cells by these indexes.
		EclipseTableColumn cols[] = new EclipseTableColumn[4];

		cols[0] = TableColumnFactory.createInputTableColumn("Contact Name", null, -1, true, false, false, 40);
		cols[1] = TableColumnFactory.createInputTableColumn("E-mail Address", null, -1, true, false, false, 40);
		cols[2] = TableColumnFactory.createInputTableColumn("Type", new ControlValidation("VALID.EMAIL.TYPES"), -1, true, false, false, 20);
		cols[3] = TableColumnFactory.createCheckBoxColumn("Web Enabled");

		loginIdTable = new EclipseTable(cols, false);
		// Read-only until loadData fills it.
		loginIdTable.setEditable(false);
		loginIdTable.setVisibleRowCount(12);
		loginIdTable.setHelpID("login_table");
		contactBtn = new EclipseRadioButton("contact_button", "Contact");
		entityBtn = new EclipseRadioButton("entity_button", "Entity   ");
		contactBtn.setSelected(true);
		bgr = new ButtonGroup();
		bgr.add(contactBtn);
		bgr.add(entityBtn);
		contactBtn.addInputChangeListener(this);
		contact.addInputChangeListener(this);
		entityBtn.addInputChangeListener(this);
		entityLabel.addInputChangeListener(this);
		
		loginIdTable.addTableInputChangeListener(this);		
	}
	
	/**
	 * InputChangeListener which detects when the user changes the 
	 * contact code or entity code.
	 *
	 * @param	evt InputChangeEvent describing the change.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();

		if (src.equals(contact))			// Contact code has been changed by the user.
		{
			
			// Change display to match newly selected contact.
			isContactSelected = true;
			position = 0;
			if (!contactID.equals(""))
			{
				// Saving before loading writes edits to the previous contact before newRec and
				// oldRec are replaced.
				saveData();
			}
			loadData();
		}
		else if (src.equals(entityLabel))	// Entity code has been changed by the user.
		{
			// Change display to match newly selected entity.
			indexMap.clear();
			// loadData appends to these lists, so clearing them keeps the rows of the previous
			// entity from shifting the row-to-contact mapping.
			idCount.clear();
			isContactSelected = false;
			if (!entityID.equals("")) {
				saveData();
			}
			loadData();
		}
		else if(src.equals(contactBtn)) 
		{
			contact.setEditable(true);
			contact.setValue("");
			entityLabel.setEditable(false);
			entityLabel.setValue("");
			contactBtn.setSelected(true);
			entityBtn.setSelected(false);
			position = 0;
			// Pending edits are saved before the table is cleared and the mode changes.
			changedSelection();
			loginIdTable.clearTable();
		}
		else if(src.equals(entityBtn)) 
		{
			indexMap.clear();
			idCount.clear();
			entityLabel.setEditable(true);
			entityLabel.setValue("");
			contact.setValue("");
			contact.setEditable(false);
			entityBtn.setSelected(true);
			contactBtn.setSelected(false);
			changedSelection();
			loginIdTable.clearTable();
		}
	}
	
	/**
	 * Saves pending edits when the mode changes. On a return of 0 or 1 the flag is cleared here as
	 * well; a return of 3 has already cleared it inside saveData.
	 */
	private void changedSelection() 
	{
		if (changed)
		{
			int retVal = saveData();
			if (retVal == 1 || retVal == 0)
			{
		    		changed = false;
			}
		}
	}
			    		    				    
	/**
	* TableInputChangeListener which detects when the user changes 
	* the web enabled checkbox in the email table and updates the records.
	* 
	* @param	evt TableInputChangeEvent describing the change.
	*/
	@Override
	public void inputValueChanged(final TableInputChangeEvent evt)
	{
//		If the web enabled field is changed
		final int row = evt.getRow();
		int col = evt.getColumn();
		// The address is read now, from column 1 of the edited row, before the deferred work runs.
		final String emailValue = loginIdTable.getModel().getValueAt(row, 1).toString();
		// Only the web-enabled column triggers the row rewrite, but every edit marks the pane as
		// changed.
		if(col == 3) 
		{
			// Runs later on the event thread, after the current edit event has finished.
			SwingUtilities.invokeLater(new Runnable() 
			{
				@Override
				public void run() {
					
					// Contact mode leaves at most the edited row checked: that row is unchecked if
					// it has no address, and every other row with a value in any of its four
					// columns is unchecked. Rows that are blank in all four columns are skipped.
					if(isContactSelected) 
					{
						//	If the selected row has no email, uncheck it and warn;
//						uncheck web enabled on every other non-blank row
						for(int x = 0; x<loginIdTable.getRowCount(); x++) 
						{
							if(x == row) 
							{
								if(emailValue.equals("")) 
								{
									loginIdTable.setIDValueAt("", x, 3, false);
									showNoEmailFoundDialog();
								}
							}
							else 
							{
								if(loginIdTable.getIDValueAtAbsolute(x, 0).equals("") && loginIdTable.getIDValueAtAbsolute(x, 1).equals("") && loginIdTable.getIDValueAtAbsolute(x, 2).equals("") && loginIdTable.getIDValueAtAbsolute(x, 3).equals(""))
									continue;
								else 
									loginIdTable.setIDValueAt("", x, 3, false);
							}
						}
					}
					else 
						{
							// Finds every row of the edited row's contact. idCount gives the ID,
							// and indexMap gives for example "3-4-5", which becomes ["3","4","5"].
							List<String> indexes = new ArrayList<String>(Arrays.asList(indexMap.get(idCount.get(row)).split("-")));
							// When a contact has several rows, list position i is value i+1 of
							// field 34. Only the edited row keeps its flag; the other rows of the
							// same contact are unchecked and written, and other contacts are not
							// touched.
							if(indexes.size()>1) 
							{
								for(int i=0;i<indexes.size();i++) 
								{
									if(row == Integer.valueOf(indexes.get(i))) 
									{
										if(emailValue.equals("")) 
										{
											loginIdTable.setIDValueAt("", Integer.valueOf(indexes.get(i)), 3, false);
											showNoEmailFoundDialog();
										}
										else 
										{
											// Stores the row's flag as value i+1 of field 34 in
											// the working record. For example, edited row 4 in
											// "3-4-5" is i=1, so it writes value 2.
											updatedRec.put(idCount.get(row), updatedRec.get(idCount.get(row)).raise(1).lower(1).set(34, i+1, loginIdTable.getIDValueAt(Integer.valueOf(indexes.get(i)), 3)));
										}
									}
									else 
									{
										loginIdTable.setIDValueAt("", Integer.valueOf(indexes.get(i)), 3, false);
										updatedRec.put(idCount.get(row), updatedRec.get(idCount.get(row)).raise(1).lower(1).set(34, i+1, loginIdTable.getIDValueAt(Integer.valueOf(indexes.get(i)), 3)));
									}
								}
							}
							else 
							{
								// A contact with a single row keeps its flag in value 1 of field
								// 34.
								if(emailValue.equals("")) 
								{
									loginIdTable.setIDValueAt("", row, 3, false);
									showNoEmailFoundDialog();
								}
								else 
								{
									updatedRec.put(idCount.get(row), updatedRec.get(idCount.get(row)).raise(1).lower(1).set(34, 1, loginIdTable.getIDValueAt(row, 3)));
								}
							}
							indexes.clear();
						}
				}
				
			});
			
		}
		changed = true;
		
	}

//	When email field is not entered
	private void showNoEmailFoundDialog() 
	{
		EclipseOptionPane.showErrorMessage("message", this,
                "No email assigned to this contact. Email Id is required for an ECC login.",
                "ERROR");
	}

	/**
	 * Load the contact and entity information based on whether a
	 * contact or an entity is searched.
	 */
	private void loadData() 
	{
		//	If contact is searched
		if(isContactSelected) 
		{
			// Contact mode reads the field's ID; an empty ID leaves the table empty and read-only,
			// with empty records.
			contactID = contact.getID();
			if (contactID.equals(""))							// No contact has been assigned to the maintenance screen.
			{
				loginIdTable.clearTable();
				loginIdTable.setEditable(false);
				oldRec = new EDynArray();
				newRec = new EDynArray();
				return;
			}
			
			// oldRec keeps the record as read and is passed to UPDATE.CONTACT as the old version;
			// edits go into newRec.
			oldRec = Tools.readRecord("CONTACT", contactID);
			newRec = new EDynArray(oldRec);
			
			// The table shows "First Last". The field shows "Last, First Middle", so last "Smith",
			// first "Ann" and an empty middle name give "Smith, Ann ".
			String contactName = newRec.get(Contact.FIRST_NAME) + " " + newRec.get(Contact.LAST_NAME);
			EDynArray emails = newRec.get(Contact.EMAIL_ADDRESSES);
			EDynArray emailTypes = newRec.get(Contact.EMAIL_TYPES);
			EDynArray webEnabled = newRec.get(Contact.WEB_ENABLED);
			
			
			StringBuffer disp = new StringBuffer();
			if (!newRec.get(Contact.LAST_NAME).equals(""))
			{
				disp.append(newRec.get(Contact.LAST_NAME));
				disp.append(", ");
			}
			if (!newRec.get(Contact.FIRST_NAME).equals(""))
			{
				disp.append(newRec.get(Contact.FIRST_NAME));
				disp.append(" ");
			}
			disp.append(newRec.get(Contact.MIDDLE_NAME));
			
			contact.setDisplayString(disp.toString());
			
			entityIdList = newRec.get(Contact.ENTITY);
			// More than one value in the ENTITY field asks the user to pick one; cancelling (-1)
			// clears both fields, the table and the loaded records.
			if (entityIdList.dcount(1) > 1) {
//				If there are multiple values in the ENTITY field
				int resp = showEntityListDialog(entityIdList);
				if(resp == -1) 
				{
					contact.clearValue();
					entityLabel.clearValue();
					position = 0;
					contactID = "";
					loginIdTable.clearTable();
					loginIdTable.setEditable(false);
					oldRec = new EDynArray();
					newRec = new EDynArray();
					changed = false;
					return;
				}
				// The dialog result indexes the names built by showEntityListDialog.
				entityName = entityList[resp];
			}
			else if(!entityIdList.equals("")){
				entityName = Tools.readRecord("ENTITY",entityIdList.toString(),Entity.NAME).toString();
			}
			entityLabel.setDisplayString(entityName);
				
			// One row per e-mail value; value x of types and web-enabled belongs to the same row
			// x.
			for (int x = 1; x <= emails.dcount(1); x++)
			{
				tableData.set(x, 1, contactName);
				tableData.set(x, 2, emails.get(1, x));
				tableData.set(x, 3, emailTypes.get(1, x));
				tableData.set(x, 4, webEnabled.get(1, x));
			}
		}
		// If entity is selected
		else {
			entityID = entityLabel.getID();
			if (entityID.equals(""))							// No entity has been assigned to the maintenance screen.
			{
				loginIdTable.clearTable();
				loginIdTable.setEditable(false);
				oldRec = new EDynArray();
				newRec = new EDynArray();
				return;
			}

			
			try {
				// The subroutine takes the entity ID in argument 0 and returns the contact IDs in
				// argument 1. On a SessionException it only logs, and id_list keeps its earlier
				// value.
				EclipseSubroutine get_contact = new EclipseSubroutine("JAVA.CONTACT.FIND", 6);
				get_contact.setArg(0, entityID);
				get_contact.call();
				id_list = new EDynArray(get_contact.getArg(1));
			} catch (SessionException e) {
				LOGGER.error("Failed to complete call to subroutine JAVA.CONTACT.FIND.", e);
			}
			oldRec = new EDynArray();
			// 1-based row being filled; indexMap stores it 0-based as startIndex-1.
			int startIndex = 1;
			for (int x = 1; x <= id_list.dcount(); x++) {
				// Reads each contact, stores it as attribute x of oldRec, and puts the same record
				// into tempArray for building rows.
				tempArray.append(oldRec.append(x, Tools.readRecord("CONTACT", id_list.get(x).toString())).get(x));
				if(tempArray.get(11).dcount(1)>1) //	If attribute 11 of the contact holds multiple values
				{
					// One row per value j, taking value j of the address, type and web-enabled
					// fields.
					for(int j = 1; j<=tempArray.get(11).dcount(1); j++) {
						tableData.set(startIndex, 1, tempArray.get(Contact.FIRST_NAME) + " " + tempArray.get(Contact.LAST_NAME));
						tableData.set(startIndex, 2, tempArray.get(Contact.EMAIL_ADDRESSES).get(1, j));
						tableData.set(startIndex, 3, tempArray.get(Contact.EMAIL_TYPES).get(1, j));
						tableData.set(startIndex, 4, tempArray.get(Contact.WEB_ENABLED).get(1, j));
						idCount.add(id_list.get(x).toString());
						// Contacts A with two addresses and B with one give idCount [A,A,B] and
						// indexMap A="0-1", B="2".
						updateHashMap(x, startIndex);
						startIndex++;
					}
				}
				else 
				{
					tableData.set(startIndex, 1, tempArray.get(Contact.FIRST_NAME) + " " + tempArray.get(Contact.LAST_NAME));
					tableData.set(startIndex, 2, tempArray.get(Contact.EMAIL_ADDRESSES));
					tableData.set(startIndex, 3, tempArray.get(Contact.EMAIL_TYPES));
					tableData.set(startIndex, 4, tempArray.get(Contact.WEB_ENABLED));
					idCount.add(id_list.get(x).toString());
					updateHashMap(x, startIndex);
					startIndex++;
				}
				tempArray.clearValue();
			}
			// Each contact starts from its record as read; the table listener edits these copies.
			updatedRec = new HashMap<String, EDynArray>();
			for (int x = 1; x <= id_list.dcount(); x++) {
				updatedRec.put(id_list.get(x).toString(), oldRec.get(x));
			}
		}
		// After pushing the rows, tableData is emptied so the next load starts clean, and the
		// fresh data counts as unchanged.
		loginIdTable.setData(tableData);
		loginIdTable.setEditable(true);
		tableData.clearValue();
		changed = false;
	}
	
//	Returns the index of the entity chosen in the selection dialog box, or -1 if none
	private int showEntityListDialog(EDynArray entityIdList) {
		// Reads Entity.NAME for each ENTITY value, preselects the remembered position, and keeps
		// any non-cancel choice as the next default.
		message = "Select one of the following entities:";
		entityList = new String[entityIdList.dcount(1)];
		for(int i=0;i<entityIdList.dcount(1);i++) 
		{
			entityList[i] = Tools.readRecord("ENTITY", entityIdList.get(1, i+1).toString(), Entity.NAME).toString();
		}
		int res = EclipseOptionPane.showRadioButtonDialog("EntityList", parent, message, "Multiple Entities", 1, entityList, position);
		if(res != -1) position = res;
		return res;	
	}
	
	
//	Updates the hashmap (map of contact id and table row index in table)
	private void updateHashMap(int x, int startIndex) 
	{
		// A repeated ID appends its row, so startIndex 2 turns "0" into "0-1"; a new ID stores its
		// row alone.
		if(indexMap.containsKey(id_list.get(x).toString())) 
		{
			indexMap.put(id_list.get(x).toString(), indexMap.get(id_list.get(x).toString()).concat("-"+(startIndex-1)));
		}
		else 
		{
			indexMap.put(id_list.get(x).toString(), String.valueOf(startIndex-1));
		}
	}

	/**
	 * Called by EclipseWindowController to
	 * determine if it is OK for the window to be closed.
	 *
	 * @return	false if pending changes could not be saved, true otherwise.
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		// Blocks closing only when saveData returns 0. Answering No or Cancel in the reason dialog
		// still lets the window close.
		if (changed)
		{
			int retVal = saveData();
			if (retVal == 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Prompts the user for a change reason and saves the record if required attributes are present.
	 *
	 * @return	0 if required fields are missing or an update failed, the dialog result if nothing was saved, 3 otherwise.
	 */
	private int saveData()
	{
		
		
		// Nothing pending: returns 3 without prompting.
		if (!changed) return 3;
		
		StringBuffer reason = new StringBuffer();
		int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeECC", parent, false, reason);
		
		// No or Cancel returns the dialog result and leaves changed set.
		if (res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION) return res;
		
		// Returns 0 when checkRequiredFields fails, before anything is written.
		if (!checkRequiredFields()) return 0;
		
		String changeReason = reason.toString();
		// An empty reason is sent as "**".
		if (changeReason.equals("")) changeReason = "**";
		boolean failed = false;
		
		if(isContactSelected) {
			// Contact mode copies column 3 of each row with a name into value x+1 of field 34;
			// rows with an empty name are skipped.
			for(int x = 0;x<loginIdTable.getRowCount(); x++) {
				if(loginIdTable.getValueAt(x, 0).equals("")) continue;
				else newRec.set(34, x+1, loginIdTable.getIDValueAt(x, 3));
			}
			
			// When locate finds no "1" in field 34, the whole field is set to empty.
			if(newRec.locate("1", 34, 1)<1) newRec.set(34, "");
			
			try{
				// Arguments 0 to 2 are the contact ID, the edited record and the record as read.
				EclipseSubroutine subr = new EclipseSubroutine("UPDATE.CONTACT", 11);
				subr.setArg(0, contactID);
				subr.setArg(1, newRec);
				subr.setArg(2, oldRec);
				subr.call();
			}
			catch(SessionException e)
			{			
				LOGGER.error("Error calling UPDATE.CONTACT", e);
				failed = true;
			}
		}
		else {
			
			// Entity mode makes one update per contact, pairing its working record with attribute
			// x of oldRec. A failure is logged and the loop continues, but any failure makes the
			// method return 0.
			for (int x = 1; x <= id_list.dcount(); x++) {

				newRec = updatedRec.get(id_list.get(x).toString());
				try{
					EclipseSubroutine subr = new EclipseSubroutine("UPDATE.CONTACT", 11);
					subr.setArg(0, id_list.get(x));
					subr.setArg(1, newRec);
					subr.setArg(2, oldRec.get(x));
					subr.call();
				}
				catch(SessionException e)
				{			
					LOGGER.error("Error calling UPDATE.CONTACT", e);
					failed = true;
				}
			}
			
		}
		// On failure changed stays true, so closing the window is refused.
		if (failed) return 0;
		// In entity mode, newRec here holds the record of the last contact in id_list.
		updateOldRec();
		changed = false;
    	return 3;
	}

	public void updateOldRec()
	{
		// oldRec becomes the old version for the next UPDATE.CONTACT call.
		oldRec = new EDynArray(newRec);
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		
		if (evt.getActionCommand().equals("Upload Excel")) 
	    {
	    	// Opens the Excel import dialog with this pane as its owner.
	    	ECCContactImportDialog contactImportDialog = new ECCContactImportDialog(this);
        EclipseWindowController.showDialog(this, contactImportDialog, true, true);
	    }
		
	}

}
