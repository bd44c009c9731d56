/*
 * Edits the SYSTEM.EVENT.NOTIFICATION control record as a three-column table of event type,
 * contact method and user, plus a panel of messaging options for the selected row. display loads
 * the stored record into the table and keeps program names, e-mail, SMS number, carrier and
 * message times as per-row additional data under string keys. Selecting a row or changing its user
 * calls setMessagingOptions, which copies that row's data into the shared option fields. Edits to
 * those fields go back into the row through inputValueChanged. On save, validateSetup rejects
 * half-filled rows, then getTableData rebuilds the record for Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * User Interface implementation of the SYSTEM.EVENT.NOTIFICATION control record
 * definition. This class allows users to maintain the detection and
 * notification of exceptions or errors.
 */
public class SystemEventNotificationMaint extends ControlRecordEditor	{
	/**
	 * Holds one row per notification entry, with columns selected by TYPE, METHOD and USER. Each
	 * row also carries extra data under the key strings defined below.
	 */
	private EclipseTable table;
	/**
	 * The option fields below are shared by all rows and are refilled from the selected row each
	 * time the selection changes.
	 */
	private InputField programNames;
	private InputField msgFromTime;
	private InputField msgToTime;
	private InputField emailAddressInput;	
	private InputField phoneNumberInput;	
	private InputField providerInput;
	private EclipseCheckBox excludeWeekends;
	/**
	 * Display names and ids are matched by position, so "Critical" pairs with "5". Both lists must
	 * keep the same order and length.
	 */
	private static final String EVENT_TYPES = "Critical\u00fdError\u00fdWarning\u00fdInfo";
	private static final String EVENT_TYPE_IDS = "5\u00fd4\u00fd3\u00fd2";
	/**
	 * Paired by position in the same way, so "E-Mail Notification" pairs with "EMAIL".
	 */
	private static final String CONTACT_METHODS = "Eclipse Message\u00fdE-Mail Notification\u00fdSMS Notification";
	private static final String CONTACT_METHOD_IDS = "EMESSAGE\u00fdEMAIL\u00fdSMS";
	/**
	 * Column indexes into the table. validateSetup and getTableData use the literals 0, 1 and 2
	 * for these same columns, so these three must keep this order.
	 */
	private static final int TYPE = 0;
	private static final int METHOD = 1;
	private static final int USER = 2;
	/**
	 * Keys for the per-row additional data. display, setMessagingOptions, inputValueChanged and
	 * getTableData all look data up by these exact strings.
	 */
	private static final String PROGRAM_NAMES = "Programs";
	private static final String MSG_TIMES = "Message Times";
	private static final String EMAIL_ADDRESSES = "E-mail Addresses";
	private static final String PHONE_NUMBERS = "SMS Addresses";
	private static final String WIRELESS_PROVIDERS = "Carriers";
	/**
	 * Parallel arrays passed to table.setData. The key at each index names the data array at the
	 * same index.
	 */
	private Object[]   keys;
	private Object[]   addl_data;
	
    private final static String CLASS_NAME = SystemEventNotificationMaint.class.getName();
    private final static Logger LOGGER = 
		Logger.getLogger(CLASS_NAME);

	/**
	 * Description - build ui method.
	 * 
	 * @return	the display panel
	 */		
	protected JPanel buildUI() {
		// display runs only after the table and the option fields are built, because it fills the
		// table and row selection reads those fields.
		createTable();
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		panel.add(createOptionsPane(), BorderLayout.SOUTH);
		
		display();
		
		return panel;		
	}
	
	/*------------------------------------------------------------------------
	 * Description:
	 *     create table method creates the event notification table
	 *-----------------------------------------------------------------------*/
	private void createTable()	{
		
		EclipseTableColumn cols[] = new EclipseTableColumn[3];
		// The event type column offers only the four ids from EVENT_TYPE_IDS and shows their
		// matching names.
		cols[TYPE] = TableColumnFactory.createInputTableColumn("Event Type", new DataValidation(new EDynArray(EVENT_TYPE_IDS), new EDynArray(EVENT_TYPES)), -1, true, false, 10);			
		cols[METHOD] = TableColumnFactory.createInputTableColumn("Contact Method", new DataValidation(new EDynArray(CONTACT_METHOD_IDS), new EDynArray(CONTACT_METHODS)), -1, true, false, 10);			
		// The user column uses its own lookup validation and is three times as wide as the other
		// two columns.
		cols[USER] = TableColumnFactory.createInputTableColumn("Eclipse User", new Validation("S:VERF.USER.ID","MCU"), -1, true, false, 30);			
		table = new EclipseTable(cols, true, false);
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		table.setHelpID("systemTable");
		// Each selection change reloads the option panel for the newly selected row.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				setMessagingOptions();
			}
		});		
		
	}
	
	/**
	 * Builds the option fields and registers this editor as their change listener, so edits reach
	 * inputValueChanged. It then lays them out in a titled grid, with the time range and weekend
	 * box on their own sub-panel.
	 */
	private JPanel createOptionsPane()	{
		programNames = new InputField("ProgramName", null, -1, true, "Program Names", "");
		programNames.addInputChangeListener(this);
		msgFromTime = new InputField("FromTime", new TimeValidation(), -1, true);
		msgFromTime.addInputChangeListener(this);
		msgToTime = new InputField("ToTime", new TimeValidation(),  -1, true);
		msgToTime.addInputChangeListener(this);		
		emailAddressInput = new InputField("EmailAddress", null, -1, true);
		emailAddressInput.addInputChangeListener(this);
		phoneNumberInput = new InputField("PhoneNumber", null, -1, true);
		phoneNumberInput.addInputChangeListener(this);
		providerInput = new InputField("WirelessProvider", new ControlValidation("VALID.WIRELESS.PROVIDERS", 1), -1, true);
		providerInput.addInputChangeListener(this);
		excludeWeekends = new EclipseCheckBox("exclWeekends", "Exclude Weekends");
		excludeWeekends.addInputChangeListener(this);
		
		programNames.setPreferredWidth(15);
		emailAddressInput.setPreferredWidth(15);
		msgFromTime.setPreferredWidth(8);
		msgToTime.setPreferredWidth(8);
		phoneNumberInput.setPreferredWidth(10);
		providerInput.setPreferredWidth(10);		
		
		// The time sub-panel places the from field, the "to" label, the to field and the weekend
		// box left to right in row 0.
		JPanel timePanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.insets = new Insets(0,0,0,0);
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.gridx = 0; gc.gridy = 0; gc.gridwidth = 1;
		gc.weightx = .25;
		timePanel.add(msgFromTime, gc);
		gc.gridx++;
		// The label is shifted down and right to line up with the field text, and the insets are
		// reset to zero before the next field is added.
		gc.insets.left = 5;
		gc.insets.top = 5;
		timePanel.add(new JLabel("to"), gc);
		gc.gridx++;
		gc.insets.left = 0;
		gc.insets.top = 0;
		gc.weightx = .25;
		timePanel.add(msgToTime, gc);
		gc.gridx++;
		gc.weightx = 1;
		gc.gridwidth = 3;
		timePanel.add(excludeWeekends, gc);		
		
		// The same constraints object is reused here, so every property the grid depends on is set
		// again rather than carried over from the time panel.
		JPanel optsPanel = new JPanel(new GridBagLayout());
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.insets = new Insets(5,2,2,2);
		gc.weightx = 0; gc.weighty = 1;
		gc.gridwidth = 1; gc.gridheight = 1;
		gc.gridx = 0; gc.gridy = 0;
		// Labels fill column 0, rows 0 to 3, and their input fields go in column 1 spanning four
		// columns.
		optsPanel.add(new ELabel("", "Only send messages for these programs"), gc);
		gc.gridy++;
		optsPanel.add(new ELabel("", "E-Mail Address"), gc);
		gc.gridy++;
		optsPanel.add(new ELabel("", "Text Message Phone Number"), gc);
		gc.gridy++;
		
		optsPanel.add(new ELabel("", "Send messages from"), gc);
		gc.gridx = 1; gc.gridy = 0;
		gc.weightx = 1; gc.gridwidth = 4;
		gc.insets = new Insets(2,2,2,2);
		optsPanel.add(programNames, gc);
		gc.gridy++;
		optsPanel.add(emailAddressInput, gc);
		gc.gridy++;
		// The phone row is split into the phone field, a provider label and the provider field,
		// each one column wide.
		gc.weightx = .5; gc.gridwidth = 1;
		optsPanel.add(phoneNumberInput, gc);
		gc.gridx++; gc.weightx = 0;
		gc.insets.top = 5;
		optsPanel.add(new ELabel("", "Wireless Provider"), gc);
		gc.gridx++; gc.weightx = .5;
		gc.insets.top = 2;
		optsPanel.add(providerInput, gc);
		gc.gridx = 1; gc.gridy++; gc.weightx = 1; gc.gridwidth = 4;		
		optsPanel.add(timePanel, gc);
		optsPanel.setBorder(BorderFactory.createTitledBorder("Additional Messaging Options"));
		
		return optsPanel;
	}

	/**
	 * Refills the shared option fields from the selected row. Stored values take priority; where a
	 * row has no stored e-mail, phone or carrier, the value from the user's INITIALS record is
	 * shown with the override flag off.
	 */
	private void setMessagingOptions()	{
		if(table == null) return;
		
		int row = table.getSelectedRow();
		if (row < 0)
			// no row selected, nothing to show
			return;

		// Fields are cleared first, so a row without a user shows blanks rather than the previous
		// row's values.
		programNames.setValue("");
		msgFromTime.setValue("");
		msgFromTime.setValue("");
		msgToTime.setValue("");
		msgToTime.setValue("");
		emailAddressInput.setValue("");
		phoneNumberInput.setValue("");
		providerInput.setValue("");
					
		String dfltEmailAddress = "";
		String dfltPhoneNumber = "";
		String dfltProvider = "";
		String emailAddress = "";
		String phoneNumber = "";
		String wirelessProvider = "";
		String fromTime = "";
		String toTime = "";
		String exclWeekends = "";
		EDynArray progNames = new EDynArray();
		EDynArray msgTimes = new EDynArray();

		// With no user, nothing is read and every value stays empty.
		String contactUser = table.getIDValueAt(row, USER);	
		// if we have a Contact User then we need to populate the display...
		if (!contactUser.equals("")) {
			EDynArray userInfo = Tools.readRecord("INITIALS", contactUser);
			dfltEmailAddress = userInfo.get(Initials.EMAIL).toString();
			// The phone number and the carrier come from the first and second sub-entries of the
			// user's SMS info.
			dfltPhoneNumber = userInfo.get(Initials.SMS_INFO).toString(1, 1);
			dfltProvider = userInfo.get(Initials.SMS_INFO).toString(1, 2);

			emailAddress = table.getAdditionalData(EMAIL_ADDRESSES, row).toString();
			phoneNumber = table.getAdditionalData(PHONE_NUMBERS, row).toString();
			wirelessProvider = table.getAdditionalData(WIRELESS_PROVIDERS, row).toString();
					
			progNames = new EDynArray(table.getAdditionalData(PROGRAM_NAMES, row));
			progNames = progNames.raise(1);
			
			// Message times hold the from time, the to time and the weekend flag at sub-positions
			// 1, 2 and 3, in the layout inputValueChanged writes.
			msgTimes = table.getAdditionalData(MSG_TIMES, row);
			fromTime = msgTimes.get(1, 1, 1).toString();
			toTime = msgTimes.get(1, 1, 2).toString();
			exclWeekends = msgTimes.get(1, 1, 3).toString();
		}
		
		String fromTimeDisplay = "";
		// A failed conversion is logged and leaves the display blank, so the panel still opens.
		try	{
			fromTimeDisplay = Tools.oconv(fromTime, "MTH");
		} catch (Exception ex)	{
			fromTimeDisplay = "";
			String msg = "Error converting From time.";
			LOGGER.error(msg, ex);
		}
		String toTimeDisplay = "";
		try {
			toTimeDisplay = Tools.oconv(toTime, "MTH");
		} catch (Exception ex)	{
			toTimeDisplay = "";
			String msg = "Error converting To time.";
			LOGGER.error(msg, ex);
		}

		
		programNames.setValue(progNames);
		
		// The stored internal time is kept as the field's id, while the converted text is what the
		// user sees.
		msgFromTime.setID(fromTime);
		msgFromTime.setDisplayString(fromTimeDisplay);
		
		msgToTime.setID(toTime);
		msgToTime.setDisplayString(toTimeDisplay);
					
		// A non-empty stored address marks the field as overridden; otherwise the user's default
		// is shown unflagged. For example, a row with no stored address, for a user whose record
		// holds one, shows that address with the override flag off.
		if (!emailAddress.equals(""))	{
			emailAddressInput.setValue(emailAddress);
			emailAddressInput.setOverriden(true);
		} else	{
			emailAddressInput.setValue(dfltEmailAddress);
			emailAddressInput.setOverriden(false);			
		}
			
		if (!wirelessProvider.equals(""))	{
			providerInput.setValue(wirelessProvider);
			providerInput.setOverriden(true);
		} else	{
			providerInput.setValue(dfltProvider);
			providerInput.setOverriden(false);			
		}

		if (!phoneNumber.equals(""))	{
			phoneNumberInput.setValue(phoneNumber);
			phoneNumberInput.setOverriden(true);
		} else	{
			phoneNumberInput.setValue(dfltPhoneNumber);
			phoneNumberInput.setOverriden(false);			
		}

		// Only the stored string "1" ticks the box; an empty value or "0" leaves it clear.
		excludeWeekends.setSelected(exclWeekends.equals("1"));		
	}
	
	/**
	 * The record to save is rebuilt from the current table rather than kept as state.
	 */
	public EDynArray getNewRecord() {
		EDynArray data = getTableData();
		return data;
	}

	/**
	 * The record is read from the control file on each call, so it reflects what is stored rather
	 * than what is on screen.
	 */
	public EDynArray getOldRecord() {
		return Tools.readControlRecord("SYSTEM.EVENT.NOTIFICATION");		
	}

	/**
	 * Returns 3 when saveData succeeds and 0 when validation stops the save.
	 */
	protected int saveImpl()	{
		boolean saveResult = saveData();
		
		if(saveResult)
			return 3;
		else
			return 0;
	}

	/**
	 * Loads the stored record into the table. Each entry's id codes get display text, and its
	 * extra fields go into per-row arrays indexed by the same entry number.
	 */
	private void display()	{
		EDynArray tableData = new EDynArray();
		EDynArray programs = new EDynArray();
		EDynArray emailAddresses = new EDynArray();
		EDynArray phoneNumbers = new EDynArray();
		EDynArray wireless_providers = new EDynArray();
		EDynArray msgTimes = new EDynArray();
		
		EDynArray dataRec = getOldRecord();
		// The loop runs once per entry counted in the record, so an empty record gives an empty
		// table.
		int dCnt = Tools.dcount(dataRec, '\u00fe');
		for (int i = 1; i <= dCnt; i++) {
			String type = dataRec.get(i, 1).toString();
			String method = dataRec.get(i, 2).toString();
			String user = dataRec.get(i, 3).toString();
			
			// Positions 4 to 7 of each entry hold programs, e-mail, SMS info and message times,
			// the same layout getTableData writes.
			EDynArray programNames = dataRec.get(i, 4);
			EDynArray emailAddress = dataRec.get(i, 5);
			EDynArray smsInfo = dataRec.get(i, 6);
			EDynArray times = dataRec.get(i, 7);
			
			String typeDisplay = "";
			// Maps the stored type id to its label, so "4" becomes "Error". Ids with no case leave
			// the display text blank.
			switch (type) {
			case "5":
				typeDisplay = "Critical";
				break;
			case "4":
				typeDisplay = "Error";
				break;
			case "3":
				typeDisplay = "Warning";
				break;
			case "2":
				typeDisplay = "Info";
				break;
			case "1":
				typeDisplay = "Debug";
				break;
			default:       
				break;
			}
			
			String methodDisplay = "";
			switch (method) {
			case "EMESSAGE":
				methodDisplay = "Eclipse Message";
				break;
			case "EMAIL":
				methodDisplay = "E-Mail Notification";
				break;
			case "SMS":
				methodDisplay = "SMS Notification";
				break;
			default:       
				break;
			}

			// Shows "id - name". If the name lookup throws, only the id is shown and the error is
			// logged.
			String userDisplay = user;
			if (!user.equals("")) {
				try {
					userDisplay = user + " - " + Tools.oconv(user, "TINITIALS;X;3;3");
				} catch (SessionException e) {
					LOGGER.error( "Error converting user id to user name", e);
				}
			} 					
			
			// For each column, sub-position 1 holds the id and sub-position 2 holds the display
			// text.
			tableData.set(i, 1, 1, type);
			tableData.set(i, 1, 2, typeDisplay);
			tableData.set(i, 2, 1, method);
			tableData.set(i, 2, 2, methodDisplay);
			tableData.set(i, 3, 1, user);
			tableData.set(i, 3, 2, userDisplay);			
			programs.set(i, programNames);	
			emailAddresses.set(i, emailAddress);
			// SMS info is split into separate phone and carrier arrays, so each one has its own
			// key.
			phoneNumbers.set(i, smsInfo.get(1, 1, 1));
			wireless_providers.set(i, smsInfo.get(1, 1, 2));
			msgTimes.set(i, times);
		}
		
		// Keys and data arrays must stay in matching order.
		keys = new Object[] {EMAIL_ADDRESSES, PHONE_NUMBERS, WIRELESS_PROVIDERS, PROGRAM_NAMES, MSG_TIMES};
		addl_data = new Object[] {emailAddresses, phoneNumbers, wireless_providers, programs, msgTimes};
		
		table.setData(tableData, true, keys, addl_data);				
		
	}
	
	/**
	 * Writes nothing when validation fails. Otherwise it passes the rebuilt record, together with
	 * the currently stored one, to Tools.updateRecord.
	 */
	private boolean saveData()	{
		if (!validateSetup())
			return false;
		
		Tools.updateRecord(this, "SYSTEM.EVENT.NOTIFICATION", getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		
		return true;
	}
	
	/**
	 * Rebuilds the record from the table. Rows with no user are skipped, and each kept row is
	 * written at its row index plus one, so positions follow the table. For example, with only
	 * rows 0 and 2 filled, entries 1 and 3 are written.
	 */
	private EDynArray getTableData()	{
		EDynArray data = new EDynArray();
		
		EDynArray programNames = new EDynArray();
		EDynArray msgTimes = new EDynArray();
		
		String notificationDetail;
		String emailAddress;
		String smsAddress;
		String carrier;		
		
		int cnt = table.getRowCount();
		for (int i = 0; i < cnt; i++) {
			notificationDetail =  table.getIDValueAt(i, 2);
			
			if (!notificationDetail.equals(""))	{
				// Columns 0, 1 and 2 are the TYPE, METHOD and USER columns.
				data.set(i + 1, 1, table.getIDValueAt(i, 0));
				data.set(i + 1, 2, table.getIDValueAt(i, 1));				
				data.set(i + 1, 3, notificationDetail);
				
				// Missing program data becomes an empty field, so every kept entry fills all seven
				// positions.
				programNames = table.getAdditionalData(PROGRAM_NAMES, i);
				if (programNames != null)
					data.set(i + 1, 4, programNames);
				else
					data.set(i + 1, 4, "");
				
				emailAddress = table.getAdditionalData(EMAIL_ADDRESSES, i).toString();
				if (!emailAddress.equals(""))
					data.set(i + 1, 5, emailAddress);
				else
					data.set(i + 1, 5, "");			

				// Phone and carrier are joined back into sub-positions 1 and 2 of field 6, the
				// reverse of the split in display.
				smsAddress = table.getAdditionalData(PHONE_NUMBERS, i).toString();
				if (!smsAddress.equals(""))
					data.set(i + 1, 6, 1, smsAddress);
				else
					data.set(i + 1, 6, 1, "");

				carrier = table.getAdditionalData(WIRELESS_PROVIDERS, i).toString();
				if (!carrier.equals(""))
					data.set(i + 1, 6, 2, carrier);
				else
					data.set(i + 1, 6, 2, "");			
				
				// A row whose time data was never set writes three blanks.
				msgTimes = table.getAdditionalData(MSG_TIMES, i);
				if (msgTimes != null) {
					data.set(i + 1, 7, 1, msgTimes.get(1, 1, 1));
					data.set(i + 1, 7, 2, msgTimes.get(1, 1, 2));	
					data.set(i + 1, 7, 3, msgTimes.get(1, 1, 3));
				} else {
					data.set(i + 1, 7, 1, "");
					data.set(i + 1, 7, 2, "");
					data.set(i + 1, 7, 3, "");					
				}
				
			}
		}
				
		return data;
	}

	/**
	 * Returns false at the first row where one of type, method or user is blank while another is
	 * filled, after showing an error that names the missing column. Fully blank rows pass. For
	 * example, a row with a type and a user but no method gives "Contact Method is required".
	 */
	private boolean validateSetup()	{
		String type;
		String method;
		String user;
		
		int cnt = table.getRowCount();
		for (int i = 0; i < cnt; i++) {
			type =  table.getIDValueAt(i, 0);
			method =  table.getIDValueAt(i, 1);
			user =  table.getIDValueAt(i, 2);
			
			if (type.equals("") && (!method.equals("") || !user.equals(""))) {
				EclipseOptionPane.showErrorMessage("eventTypeRequired", this, "Event Type is required");				
				return false;
			}
			if (method.equals("") && (!type.equals("") || !user.equals(""))) {
				EclipseOptionPane.showErrorMessage("contactMethodRequired", this, "Contact Method is required");				
				return false;
			}
			if (user.equals("") && (!type.equals("") || !method.equals(""))) {
				EclipseOptionPane.showErrorMessage("eclipseUserRequired", this, "Eclipse User is required");				
				return false;
			}
		}
		
		return true;
	}
	
	/*------------------------------------------------------------------------
	 * Description: -- implementation of the inputValueChanged, from
	 * InputChangeListener
	 *-----------------------------------------------------------------------*/
	public void inputValueChanged(InputChangeEvent evt) {
		// Copies an edit made in the option panel back into the selected row's extra data. Changes
		// made while no row is selected are dropped.
		if(table == null) return;
		
		int row = table.getSelectedRow();
		if (row < 0)
			// no row so ignore the change event...
			return;
				
		Object src = evt.getSource();
		String new_id = evt.getNewID();		
		
		if (src.equals(programNames))	{
			// Program names are stored only after Tools.lower has been applied to them.
			table.setAdditionalData(PROGRAM_NAMES, Tools.lower(programNames.getValue()), row);
		}else if (src.equals(msgFromTime) || src.equals(msgToTime) || src.equals(excludeWeekends))	{
			// A change to any of the three time controls rewrites all three parts together, with
			// the weekend box saved as "1" or "0".
			EDynArray msgTimes = new EDynArray();
			msgTimes.set(1, 1, 1, msgFromTime.getID());
			msgTimes.set(1, 1, 2, msgToTime.getID());	
			msgTimes.set(1, 1, 3, excludeWeekends.isSelected() ? "1" : "0");			
			table.setAdditionalData(MSG_TIMES, msgTimes, row);
		}else if (src.equals(emailAddressInput))	{
			// Clearing the field restores the user's default address, turns the override flag off
			// and stores an empty string, so the saved record leaves the address blank. Any other
			// value is stored and flagged as an override.
			String contactUser = table.getIDValueAt(row, USER);
			EDynArray userInfo = Tools.readRecord("INITIALS", contactUser);
			String dfltEmailAddress = userInfo.get(Initials.EMAIL).toString();			
			
			if (new_id.equals(""))	{
				emailAddressInput.setValue(dfltEmailAddress);
				emailAddressInput.setOverriden(false);
				table.setAdditionalData(EMAIL_ADDRESSES, "", row);
			} else	{
				emailAddressInput.setOverriden(true);				
				table.setAdditionalData(EMAIL_ADDRESSES, emailAddressInput.getID(), row);
			}
		}else if (src.equals(phoneNumberInput))	{
			// Follows the same rule as e-mail, using the first sub-entry of the user's SMS info as
			// the default.
			String contactUser = table.getIDValueAt(row, USER);
			EDynArray userInfo = Tools.readRecord("INITIALS", contactUser);
			String dfltPhoneNumber = userInfo.get(Initials.SMS_INFO).toString(1, 1);
			
			if (new_id.equals(""))	{				
				phoneNumberInput.setValue(dfltPhoneNumber);
				phoneNumberInput.setOverriden(false);
				table.setAdditionalData(PHONE_NUMBERS, "", row);
			} else	{
				phoneNumberInput.setOverriden(true);
				table.setAdditionalData(PHONE_NUMBERS, phoneNumberInput.getID(), row);
			}
		}else if (src.equals(providerInput))	{
			// Follows the same rule again, with the default carrier taken from the second
			// sub-entry.
			String contactUser = table.getIDValueAt(row, USER);
			EDynArray userInfo = Tools.readRecord("INITIALS", contactUser);
			String dfltProvider = userInfo.get(Initials.SMS_INFO).toString(1, 2);
			if (new_id.equals(""))	{				
				providerInput.setValue(dfltProvider);
				providerInput.setOverriden(false);
				table.setAdditionalData(WIRELESS_PROVIDERS, "", row);
			} else	{
				providerInput.setOverriden(true);
				table.setAdditionalData(WIRELESS_PROVIDERS, providerInput.getID(), row);				
			}
		}
	}

	/*------------------------------------------------------------------------
	 * Description:
	 *    This method is implementation of the table cell change
	 *    tableInputValueChanged
	 *-----------------------------------------------------------------------*/
	public void inputValueChanged(TableInputChangeEvent evt) {
		// Handles edits to table cells. Only the user column is acted on: it rewrites the cell's
		// display as id and name, then reloads the option panel.
		if(table == null) return;

		int row = evt.getRow();
		if (row < 0)
			// no row so ignore the change event...
			return;

		int col = evt.getColumn();
		
		if (col == 2)	{
			String user = evt.getNewID();
			String userDisplay = "";
			// Clearing the user does nothing here, and the option panel keeps its values until the
			// next selection.
			if (!user.equals("")) {
				// If the name lookup fails, the display text is left unchanged, but the options
				// are still reloaded.
				try {
					userDisplay = user + " - " + Tools.oconv(user, "TINITIALS;X;3;3");
					table.setDisplayValueAt(userDisplay, row, col, false);
				} catch (SessionException e) {
					LOGGER.error( "Error converting user id to user name", e);
				}

				setMessagingOptions();
			} 
		}
	}
}
