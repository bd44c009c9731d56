/*
 * Edits the e-mail addresses, web address, HTTP document address and account manager of one bound
 * Entity or Contact. The e-mails appear in a three-column table (address, type, preference), and
 * each row carries hidden INDEX data. setEntity and setContact bind one record and drop the other,
 * then setData fills the fields and the table. Single field and row edits are written straight
 * back through the two inputValueChanged methods, which set changed_flag and notify registered
 * ActionListeners. saveData rewrites all four e-mail lists from the table whenever rows are
 * deleted, and the popup item and Link button reach sendEmail and linkToWWW through
 * actionPerformed.
 */
package com.obnedor.table;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.email.EmailSetup;
import com.obnedor.files.Contact;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.util.WebUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class WWWTable extends JPanel implements
	InputChangeListener,
	TableInputChangeListener,
	TableModelListener,
	ActionListener
{
	private static final long serialVersionUID = 4374313099737886677L;
	private Entity entity;
	private Contact contact;
	private EclipseTable table;
	private InputField www_address_field, http_doc_address, account_manager;
	private EventListenerList listenerList;

	/**
	 * edit_allowed decides whether the three columns and the table itself accept edits; the text
	 * fields are governed separately by setData and setEnabled.
	 */
	public WWWTable(boolean edit_allowed) {
		super(new BorderLayout());

		listenerList = new EventListenerList();

		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("E-mail Address",
			null, -1, true, false, edit_allowed, 25);
		cols[1] = TableColumnFactory.createInputTableColumn("Type",
			new ControlValidation("VALID.EMAIL.TYPES"), -1, true, false, edit_allowed, 10);
		cols[2] = TableColumnFactory.createInputTableColumn("Preference",
			new ControlValidation("VALID.EMAIL.PREFS"), -1, true, false, edit_allowed, 10);

		cols[0].setHelpID("emailAddress");
		cols[1].setHelpID("wwwType");
		cols[2].setHelpID("wwwPreference");

		table = new EclipseTable(cols, edit_allowed);
		table.addPopupItem("Send E-mail", this);
		table.setHelpID("wwwTable");
		table.addTableInputChangeListener(this);

		www_address_field = new InputField("inp_address", null, -1, true);
		http_doc_address = new InputField("inp_http", null, -1, true);
		http_doc_address.addInputChangeListener(this);
		account_manager = new InputField("inp_acct", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
		account_manager.addInputChangeListener(this);
		www_address_field.addInputChangeListener(this);
		// All three fields start disabled and stay so until setData binds a record.
		www_address_field.setEnabled(false);
		http_doc_address.setEnabled(false);
		account_manager.setEnabled(false);

		//panel containing all input fields
		JPanel www_panel = new JPanel(new GridBagLayout());
		// Each label spans three grid columns; the address field and its Link button share a
		// nested panel so the button stays beside the field.
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0; gc.gridy = 0; gc.weightx = 0.0;
		gc.gridwidth = 3;
		JPanel wwwp = new JPanel(new GridBagLayout());
		GridBagConstraints con = Tools.createConstraints();
		con.gridx = 0; con.gridy = 0; con.weightx = 1.0;
		con.gridwidth = 4;
		wwwp.add(www_address_field, con);
		con.gridx += 4; con.weightx = 0.0;
		con.gridwidth = 1;
		wwwp.add(new EButton("test", "Link", 'O', this), con);
		www_panel.add(new JLabel("WWW Address"), gc);
		gc.gridx += 3; gc.weightx = 1.0;
		www_panel.add(wwwp, gc);
		gc.gridx = 0; gc.gridy += 3; gc.weightx = 0.0;
		www_panel.add(new JLabel("HTTP Document Address"), gc);
		// Extra width is split 0.8 / 0.2 between the HTTP field and the account manager field on
		// the shared row.
		gc.gridx += 3; gc.weightx = 0.8; gc.gridwidth = 1;
		www_panel.add(http_doc_address, gc);
		gc.gridx++; gc.weightx = 0.0;
		www_panel.add(new JLabel("Account Manager"), gc);
		gc.gridx++; gc.weightx = 0.2;
		www_panel.add(account_manager, gc);

		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(www_panel, BorderLayout.NORTH);

		setTableSize(new Dimension(200, 20));

		// Registered after setup, so only later model changes, notably row deletions, reach
		// tableChanged.
		table.getModel().addTableModelListener(this);
	}

	/**
	 * Builds fresh address, type, preference and index lists from every table row except the last,
	 * putting row i at value position i+1, and overwrites the bound record's lists with them.
	 */
	public void saveData() {
		EDynArray eaddress = new EDynArray(""), etype = new EDynArray(""),
			index = new EDynArray(""), prefs = new EDynArray("");

		for(int i = 0; i < table.getRowCount()-1; i++)
		{
			eaddress.set(1, i+1, table.getIDValueAt(i, 0));
			etype.set(1, i+1, table.getIDValueAt(i, 1));
			prefs.set(1, i+1, table.getIDValueAt(i, 2));
			String s = table.getAdditionalData("INDEX", i).toString();
			// A row with no stored INDEX gets the first number from 1 upward that is unused in
			// the bound record's current index list and in the indexes already given to earlier rows.
			if(s.equals(""))
			{
				s = getNextIndex("1");
				// Example: the record holds indexes 1 and 2 and an earlier row got 3;
				// getNextIndex("1") gives 3, which is already in index, so getNextIndex("4")
				// yields 4.
				while(Tools.locate(s, index, 1, 1) > 0)
					s = getNextIndex((1 + Tools.uniInt(s)) + "");
			}
			index.set(1, i+1, s);
		}

		// setEntity and setContact each null the other record, so at most one of these blocks
		// runs; with nothing bound, the rebuilt lists are discarded.
		if(entity != null)
		{
			entity.setField(Entity.EMAIL_ADDR, eaddress.toString());
			entity.setField(Entity.EMAIL_TYPE, etype.toString());
			entity.setField(Entity.EMAIL_INDEX, index);
			entity.setField(Entity.EMAIL_PREF, prefs);
		}
		if(contact != null)
		{
			contact.setField(Contact.EMAIL_ADDRESSES, eaddress.toString());
			contact.setField(Contact.EMAIL_TYPES, etype.toString());
			contact.setField(Contact.EMAIL_INDEX, index);
			contact.setField(Contact.EMAIL_PREF, prefs);
		}

	}

	public void setChangeFlag(boolean change) {
		changed_flag = change;
	}

	/**
	 * Only deletions are handled here, by rewriting the whole lists, because cell edits already
	 * arrive row by row through inputValueChanged.
	 */
	public void tableChanged(TableModelEvent e) {
		if(e.getType() == TableModelEvent.DELETE)
		{
			changed_flag = true;
			saveData();
		}
	}

	public void setTableSize(Dimension d) {
		table.setPreferredScrollableViewportSize(d);
	}

	public void setVisibleRowCount(int numb) {
		table.setVisibleRowCount(numb);
	}

	/**
	 * A null entity or one with an empty ID loads nothing, yet the contact is still unbound and
	 * any earlier entity stays bound.
	 */
	public void setEntity(Entity e) {
		contact = null;
		if(e != null && !e.getID().equals(""))
		{
			entity = e;
			String page = entity.getField(Entity.WWW).toString();
			EDynArray email_list = entity.getField(Entity.EMAIL_ADDR),
				type_list = entity.getField(Entity.EMAIL_TYPE),
				index_list = entity.getField(Entity.EMAIL_INDEX),
				prefs = entity.getField(Entity.EMAIL_PREF);
			setData(page, email_list, type_list, index_list, prefs);
		}
	}

	/**
	 * A null contact clears the table and the home-page field through setData with empty lists;
	 * since entity is already null, the HTTP and account fields are neither enabled nor filled.
	 */
	public void setContact(Contact e) {
		entity = null;
		if(e != null)
		{
			contact = e;
			String page = contact.getField(Contact.HOME_PAGE).toString();
			EDynArray email_list = contact.getField(Contact.EMAIL_ADDRESSES),
				type_list = contact.getField(Contact.EMAIL_TYPES),
				index_list = contact.getField(Contact.EMAIL_INDEX),
				prefs = contact.getField(Contact.EMAIL_PREF);
			setData(page, email_list, type_list, index_list, prefs);
		}
		else
		{
			setData("", new EDynArray(), new EDynArray(), new EDynArray(), new EDynArray());
		}
	}

	protected void setData(String home_page, EDynArray addresses,
		EDynArray types, EDynArray indecies, EDynArray prefs)
	{
		www_address_field.setEnabled(true);
		// The HTTP and account manager fields exist only on Entity, so they are enabled only when
		// an entity is bound.
		if(entity != null && contact == null)
		{
			http_doc_address.setEnabled(true);
			account_manager.setEnabled(true);
		}
		www_address_field.setValue(home_page);
		if(entity != null)
		{
			http_doc_address.setValue(entity.getField(Entity.HTTP_ADDR).toString());
			account_manager.setValue(entity.getField(Entity.ACCT_MGR).toString());
		}
		int row, ct;
		// Rows run to the longer of the address and index lists, so an index with no address still
		// gets a row: 2 addresses and 3 indexes give 3 rows, the third with an empty address.
		ct = Math.max(addresses.dcount(1), indecies.dcount(1));

		EDynArray table_data = new EDynArray("");
		// Transposes the parallel value-position lists into one attribute per table row, with
		// values 1 to 3 as the columns.
		for (row = 1; row <= ct; row++) {
			table_data.set(row, 1, addresses.get(1, row));
			table_data.set(row, 2, types.get(1, row));
			table_data.set(row, 3, prefs.get(1, row));
		}
		// The index list becomes the per-row INDEX data that saveData and the row-change handler
		// read back.
		table.setData(table_data, true, "INDEX", Tools.raise(indecies));
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	/**
	 * EventListenerList stores class and listener pairs, so the loop steps by two from the end and
	 * calls listeners in reverse order of registration, with id 0 and an empty command.
	 */
	protected void fireActionEvent() {
		Object[] listeners = listenerList.getListenerList();
		ActionEvent event = new ActionEvent(this,
		0, "");
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				((ActionListener) listeners[i + 1]).actionPerformed(event);
			}
		}
	}

	/**
	 * Each field stores its getID value on the bound record; the HTTP and account values are kept
	 * only for an entity.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		if(src.equals(www_address_field))
		{
			changed_flag = true;
			if(entity != null)
				entity.setField(Entity.WWW, www_address_field.getID());
			if(contact != null)
				contact.setField(Contact.HOME_PAGE, www_address_field.getID());

			fireActionEvent();
		}
		else if(src.equals(http_doc_address))
		{
			changed_flag = true;
			if(entity != null)
				entity.setField(Entity.HTTP_ADDR, http_doc_address.getID());

			fireActionEvent();
		}
		else if(src.equals(account_manager))
		{
			if(entity != null)
				entity.setField(Entity.ACCT_MGR, account_manager.getID());

			changed_flag = true;
			fireActionEvent();
		}

	}

	/**
	 * Writes just the edited row to value position row+1 of each list on the bound record. A row
	 * with no INDEX takes getNextIndex("1"), the lowest number from 1 up not yet in the record's
	 * index list.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		changed_flag = true;
		int row = evt.getRow();
		String address = table.getIDValueAt(row, 0),
			type = table.getIDValueAt(row, 1),
			pref = table.getIDValueAt(row, 2),
			index = table.getAdditionalData("INDEX", row).toString();
		if(index.equals("")) index = getNextIndex("1");

		if(entity != null)
		{
			entity.setField(Entity.EMAIL_ADDR, row+1, address);
			entity.setField(Entity.EMAIL_TYPE, row+1, type);
			entity.setField(Entity.EMAIL_INDEX, row+1, index);
			entity.setField(Entity.EMAIL_PREF, row+1, pref);
		}
		if(contact != null)
		{
			contact.setField(Contact.EMAIL_ADDRESSES, row+1, address);
			contact.setField(Contact.EMAIL_TYPES, row+1, type);
			contact.setField(Contact.EMAIL_INDEX, row+1, index);
			contact.setField(Contact.EMAIL_PREF, row+1, pref);
		}

		fireActionEvent();
	}

	/**
	 * Returns the 1-based position of the first empty or matching entry in the bound record's
	 * index list, else count+1; with indexes 3, "", 5 and index "5" it returns 2, because the
	 * empty slot comes first. A record must be bound.
	 */
	protected int getPosition(String index) {
		EDynArray array = null;
		int ct;
		if(entity != null)
			array = entity.getField(Entity.EMAIL_INDEX);
		if(contact != null)
			array = contact.getField(Contact.EMAIL_INDEX);

		ct = array.dcount(1);
		for(int i = 1; i <= ct; i++)
			if(array.equals(1, i, "") ||
				array.equals(1, i, index))
			{ return i; }

		return ct+1;
	}

	/**
	 * Raises the seed by one, using Tools.uniInt, until Tools.locate no longer finds it in the
	 * bound record's index list; with indexes 1, 2, 4 and seed "1" the result is "3".
	 */
	protected String getNextIndex(String seed) {
		String index = seed;

		EDynArray array = null;
		if(entity != null)
			array = entity.getField(Entity.EMAIL_INDEX);
		if(contact != null)
			array = contact.getField(Contact.EMAIL_INDEX);

		while(Tools.locate(index, array, 1, 1) > 0)
			index = (1 + Tools.uniInt(index)) + "";

		return index;
	}

	/**
	 * Overrides JPanel.setEnabled without calling it: it toggles only the table and the fields'
	 * editability, and leaves the enabled state that setData set.
	 */
	public void setEnabled(boolean e) {
		table.setEnabled(e);
		www_address_field.setEditable(e);
		http_doc_address.setEditable(e);
		account_manager.setEditable(e);
	}

	/**
	 * Set by every edit and deletion handler; only clearValue or setChangeFlag clears it.
	 */
	private boolean changed_flag = false;
	public boolean tableHasChanged() { return changed_flag; }

	public void setTableData(EDynArray data) { table.setData(data); }
	public void setHomePage(EDynArray value) { www_address_field.setValue(value); }

	public EDynArray getTableData() { return table.getData(); }
	public EDynArray getHomePage() { return www_address_field.getValue(); }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// Commands are matched by text: the popup item's label and "Link" from the address button.
		if(e.getActionCommand().equals("Send E-mail"))
			sendEmail();
		else if(e.getActionCommand().equals("Link"))
			linkToWWW();
	}

	/**
	 * Needs a selected row. Answering No mails only that row's address, and any other answer mails
	 * every non-empty address in the table.
	 */
	protected void sendEmail() {
		int row = table.getSelectedRow();
		if(row < 0) return;

		int opt = EclipseOptionPane.showConfirmDialog("sendEmail", table.getContentPane(),
			"Do you want to create an E-mail for all addresses?", "Send E-mail",
			EclipseOptionPane.YES_NO_OPTION);

		EDynArray email_addresses = new EDynArray(), name = new EDynArray();
		if(opt == EclipseOptionPane.NO_OPTION)
		{
			email_addresses.setValue(table.getIDValueAt(row, 0));
			if(contact != null)
				name.setValue(contact.getField(Contact.FIRST_NAME).toString()+" "+
					contact.getField(Contact.LAST_NAME).toString());
			else if(entity != null)
				name.setValue(entity.getField(Entity.NAME));
		}
		else
		{
			for(int i = 0; i < table.getRowCount(); i++)
			{
				if(!table.getIDValueAt(i, 0).equals(""))
				{
					// Passing -1 appends, and the name is appended once per address so both lists
					// stay the same length.
					email_addresses.set(1, -1, table.getIDValueAt(i, 0));
					if(contact != null)
						name.set(1, -1, contact.getField(Contact.FIRST_NAME).toString()+" "+
							contact.getField(Contact.LAST_NAME).toString());
					else if(entity != null)
						name.set(1, -1, entity.getField(Entity.NAME));
				}
			}
		}

		// With no address found there is nothing to send, so no dialog opens.
		if(email_addresses.toString().equals(""))	return;

		EDynArray passers = new EDynArray(email_addresses);
		// The address list forms the base array and the matching names go into attribute 4 before
		// EmailSetup receives them.
		passers.set(4, name);
		EmailSetup email = new EmailSetup(
			new EDynArray(), passers, true);
		EclipseWindowController.showDialog(table.getContentPane(), email, false);
	}

	protected void linkToWWW() {
		WebUtil.startBrowser(table.getContentPane(), www_address_field.getID());
	}

	public EclipseTable getTable() { return table; }
	public InputField getWWWAddressField() { return www_address_field; }

	/**
	 * Empties the table and fields and resets the change flag, but keeps the bound entity or
	 * contact.
	 */
	public void clearValue() {
		table.clearTable();
		www_address_field.clearValue();
		http_doc_address.clearValue();
		account_manager.clearValue();
		changed_flag = false;
	}

}
