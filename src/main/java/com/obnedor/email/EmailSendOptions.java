/*
 * A dialog pane for choosing e-mail send options: sender, BCC, a customer or contact whose
 * addresses fill a distribution list, an HTML header template, and the attachment type. It reads
 * and writes the shared array passer by fixed attribute positions. initContent builds the inputs
 * and seeds them from passer, so it must run before frameOpened or any button or change event
 * touches those fields. Customer and contact changes remove the previous selection's addresses and
 * open a chooser that adds addresses to dist_list. OK copies the inputs and the list's addresses
 * back into passer.
 */
package com.obnedor.email;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.Tools;
import com.obnedor.help.HelpContentPane;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EmailInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class EmailSendOptions extends ContentPane implements ActionListener,InputChangeListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared with the caller and changed in place; values are read and written by attribute number
	 * (2, 3, 9, 12, 15 to 23, 22, 29 and others), so positions must stay in step with the caller.
	 */
	protected EDynArray passer;
	protected EmailInput from_input;
	protected EmailInput bcc_input;
	protected InputField bcc_prefix_input;
	protected InputField customer_input;
	protected InputField contacts_input;
	protected InputField att_in_body_input;
	protected InputField att_type_input;
	protected InputField html_hdr_input;
	/**
	 * Four parallel attributes whose value positions line up: 1 owning id, 2 display name, 3
	 * e-mail address, 4 type, as written by addDistributionListItem.
	 */
	private EDynArray dist_list;

	public EmailSendOptions(EDynArray pass, EDynArray dlist)
	{
		passer=pass;
		separateDistributionList(dlist);
	}
	
	/**
	 * Breaks apart a list of distribution list items and places them in the local variable <code>dist_list</code> 
	 * @param dlist
	 */
	private void separateDistributionList(EDynArray dlist) {
		dist_list = new EDynArray();
		// Each value of attribute 1 is one packed item; its parts 3, 2, 1 and 4 become id, name,
		// address and type, the same order getDistributionList packs them in. Duplicate addresses
		// collapse, because addDistributionListItem overwrites by address.
		int dcnt = Tools.dcount(dlist.get(1), '\u00fd');
		for(int j=1;j<=dcnt;j++)
		{
			EDynArray idList = new EDynArray(Tools.raise(dlist.get(1,j), 4));
			addDistributionListItem(idList.get(1, 3).toString(), idList.get(1, 2).toString(), idList.get(1, 1).toString(), idList.get(1, 4).toString());
		}
	}
	
	/**
	 * Returns the emails in <code>dist_list</code> formatted as a distribution list.
	 */
	public EDynArray getDistributionList(){
		EDynArray list = new EDynArray();
		int dcnt = Tools.dcount(dist_list.get(1), '\u00fd');
		for (int j = 1; j <= dcnt; j++) {
			String id = dist_list.get(3, j).toString() + "\u00fb" +
					dist_list.get(2, j).toString() + "\u00fb" +
					dist_list.get(1, j).toString() + "\u00fb" +
					dist_list.get(4, j);
			list.insert(1, j, Tools.lower(id, 2));
			list.insert(2, j, dist_list.get(2, j) + " <" + dist_list.get(3, j) + ">");
		}
		return list;
	}

	/**
	 * Dispatches on the button label text, so the labels in initContent and these strings must
	 * match exactly.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if(ev.getActionCommand().equals("Cancel"))
			closeWindow();
		else if(ev.getActionCommand().equals("OK"))
		{
			// Only the address attribute of dist_list goes back; ids, names and types are not
			// passed to the caller.
			passer.set(1,dist_list.get(3));
			
			passer.set(2,customer_input.getID());
			passer.set(3,contacts_input.getID());
			passer.set(9,att_in_body_input.getID());
			passer.set(12,from_input.getEmailAddress());
			passer.set(15,bcc_input.getEmailAddress());
			passer.set(16,bcc_prefix_input.getID());
			// A locked attachment type keeps the caller's value in attribute 18, but attribute 19
			// below is still derived from the input.
			if (att_type_input.isEditable())
				passer.set(18,att_type_input.getID());
			// Takes the text after the first dot and upper-cases it, e.g. ".pdf" gives "PDF".
			passer.set(19,Tools.field(att_type_input.getID(),".",2).toString().toUpperCase());

			passer.set(22,html_hdr_input.getID());
			if (Tools.uniBoolean(html_hdr_input.getID()) == false)
				passer.set(20, "0");
			else
				passer.set(20, "1");
			
			// The upper-case compare makes ".pdf" and ".PDF" both count as PDF, which leaves
			// attribute 29 blank.
			if (EclipseForms.isEclipseFormsEnabled() == true && att_type_input.getID().toUpperCase().equals(".PDF") == false)
				passer.set(29, "2");
			else
				passer.set(29, "");
			
			// Set before closing so the caller can tell OK from Cancel; Cancel leaves passer
			// untouched.
			setReturnValue("OK");
			closeWindow();
		}
		else if(ev.getActionCommand().equals("Email Template Maint"))
		{
			// Launches template maintenance for the current template id; the html_hdr_input value
			// is not refreshed afterwards.
			EtermProgram htmlMaint = new EtermProgram("EMAIL.TEMPLATE.MAINT");
			htmlMaint.setArguments(html_hdr_input.getID());
			htmlMaint.loadProgram();
		}
		else if(ev.getActionCommand().equals("Help"))
			loadHelp();
	}

	protected void loadHelp()
	{
		HelpContentPane help = HelpContentPane.createHelpPane("Send_E-mail_Options.hs");
		if (help.shouldInit())
			help.initContent();
		EclipseWindowController.createWindow(this,help);
	}

	/**
	 * Remove the old contacts email address if the contact has changed.
	 * @param force_remove boolean value to force the removal of the old email addresses.
	 * @return boolean value indicating whether or not the removal should continue
	 */
	private boolean removeOldEmails(boolean force_remove, InputChangeEvent ev){
		// Stays 0 when force_remove skips the question, and the force_remove test below carries
		// that case.
		int resp = 0;

		// If the old id was blank there is nothing to remove.
		if (ev.getOldID().equals(""))
			return true;
				
		String chk = dist_list.toString();
		// Attribute marks are stripped so a list holding only empty attributes counts as empty,
		// and nothing is asked.
		chk = chk.replace(Character.toString('\u00fe'), "");
		if (!chk.trim().equals("")){
    		if (!force_remove)
    			resp = EclipseOptionPane.showYesNoCancelDialog("remove_contact", this,"Remove previous selection's email addresses?");
    		
    		if (resp == EclipseOptionPane.YES_OPTION || force_remove){
    			// The count is taken once; after a delete, j-- re-examines the entry that shifted
    			// into position j.
    			int dcnt = Tools.dcount(dist_list.get(1), '\u00fd');
    			for (int j=1; j <= dcnt; j++){
    				if (dist_list.get(1, j).equals(ev.getOldID())){
    					dist_list.delete(1, j);
    					dist_list.delete(2, j);
    					dist_list.delete(3, j);
    					dist_list.delete(4, j);
    					j--;
    				}
    			}
    		} else if (resp == EclipseOptionPane.CANCEL_OPTION && !force_remove){
    			// The old selection is restored and false is returned, so the caller skips loading
    			// the new selection.
    			(ev.getSource().equals(customer_input) ? customer_input : contacts_input).setID(ev.getOldID());
    			return false;
    		}
		}
		return true;
	}

	private EDynArray getAddress(EDynArray em_addr,EDynArray em_type, EDynArray e_ids)
	{
		// Builds menu rows from the non-blank addresses. Blanks are skipped and rows compacted,
		// e.g. addresses "a", "", "b" give rows 1 and 2. e_ids is filled as an output in the same
		// row order.
		EDynArray sels = new EDynArray();
		int e=0;
		int size = Tools.dcount(em_addr,'\u00fd');
		for(int c=1;c<=size;c+=1)
		{
			if(!em_addr.get(1,c).equals(""))
			{
				e+=1;
				// Subvalue 1 is the type padded to 12 characters for the menu column and subvalue
				// 2 is the address.
				sels.set(1,e,1,Tools.padLeft(em_type.get(1,c).toString(),' ',12));
				sels.set(1,e,2,em_addr.get(1,c));
				e_ids.set(1,e,em_addr.get(1,c));
			}
		}
		return sels;
	}
	
	/**
	 * Adds the item to the distribution list if its address does not already exist. <br>
	 * Overwrites the entry that already has the same address.
	 * @param contact_id
	 * @param sel_name
	 * @param email_address
	 * @param type
	 */
	private void addDistributionListItem(String contact_id, String sel_name, String email_address, String type){
		// Matching is on the address alone, so an address already listed under another customer or
		// contact is moved to the new owner rather than duplicated.
		int pos = Tools.locate(email_address, dist_list.get(3).toString(), 1, 1);
		if (pos > 0) {
			dist_list.set(1, pos, contact_id);
			dist_list.set(2, pos, sel_name);
			dist_list.set(3, pos, email_address);
			dist_list.set(4, pos, type);
		} else {
			// A new entry goes one past the current address count, keeping all four attributes at
			// the same position.
			int dcnt = Tools.dcount(dist_list.get(3), '\u00fd')+1;
			dist_list.set(1, dcnt, contact_id);
			dist_list.set(2, dcnt, sel_name);
			dist_list.set(3, dcnt, email_address);
			dist_list.set(4, dcnt, type);
		}
	}
	
	private void showContactDistributionList(String contactId) {
		// get required values for display in list
		EDynArray contact = Tools.readRecord("CONTACT",contactId);
		String selectedName = buildContactName(contact);
		// Attributes 11 and 22 of the contact record are read as parallel address and type lists.
		EDynArray emailAddresses = contact.get(11);
		EDynArray emailTypes = contact.get(22);
		
		showDistributionList(contactId, selectedName, emailAddresses, emailTypes);
	}

	/**
	 * Builds the contact's name from all of the non-blank contact name fields.
	 * @param contactRecord
	 */
	private String buildContactName(EDynArray contactRecord) {
		// Attributes 1, 2 and 3 are joined with single spaces, skipping a blank middle, e.g.
		// "Ann", "", "Lee" gives "Ann Lee". frameOpened shows contacts in a different "Last, First
		// Middle" form.
		String contactName = contactRecord.get(1).toString();
		String middleName = contactRecord.get(2).toString();
		String lastName = contactRecord.get(3).toString();
		if (!middleName.equals(""))
			contactName += " "+middleName;
		contactName += " "+lastName;
		return contactName;
	}

	private void showCustomerDistributionList(String customerId) {
		// get required values for display in list
		EDynArray customer = Tools.readRecord("CUSTOMER",customerId);
		String selectedName = customer.get(1).toString();
		// Attributes 115 and 116 of the customer record are the parallel address and type lists.
		EDynArray emailAddresses = customer.get(115);
		EDynArray emailTypes = customer.get(116);
		
		showDistributionList(customerId, selectedName, emailAddresses, emailTypes);
	}

	/**
	 * Generic method to show a dialog allowing the user to choose from a list of available email addresses.
	 * @param id
	 * @param name
	 * @param emailAddresses
	 * @param emailTypes
	 */
	private void showDistributionList(String id, String name, EDynArray emailAddresses, EDynArray emailTypes) {
		EDynArray e_ids = new EDynArray();
		EDynArray sels = getAddress(emailAddresses,emailTypes,e_ids);
		int sel_item=0;
		boolean all_c = false;
		// When "ALL" is inserted as row 1 of both lists, every later row shifts down one and all_c
		// records that offset.
		if (Tools.dcount(sels,'\u00fd')>=0){
			sels.insert(1, 1, "ALL");
			e_ids.insert(1, 1, "ALL");
			all_c = true;
		}
		MenuTableDialog mtd = new MenuTableDialog(this,"Available E-mail Addresses",null,sels,e_ids);
		mtd.showDialog();
		// A negative row means the dialog closed with nothing chosen, so dist_list is unchanged.
		if(mtd.getSelectedRow() >= 0)
		{
			int sl_st=0;
			// The zero-based table row becomes a one-based value position, so 1 is the "ALL" row.
			sel_item = mtd.getSelectedRow()+1;
			if (sel_item == 1) {
				int slcnt = Tools.dcount(e_ids,'\u00fd');
				if (all_c)
					sl_st=2;
				else
					sl_st=1;
				// Starting at 2 skips the "ALL" entry itself. Each address is added with type
				// "Contact", even when it came from a customer record.
				for(int sl=sl_st; sl<=slcnt; sl++) {
					addDistributionListItem(id, name, e_ids.get(1,sl).toString(),"Contact");
				}
			} else
					addDistributionListItem(id, name, mtd.getSelectedID(),"Contact");
		}
	}

	public void inputValueChanged(InputChangeEvent ev){
		// A cleared field removes the old addresses without asking.
		boolean forceRemove = ev.getNewID().equals("");
		if (ev.getSource().equals(customer_input))
		{
			if (!removeOldEmails(forceRemove, ev))
				return;

			if (!ev.getNewID().equals("")) {
				// Choosing a customer clears the contact and limits contact lookup to that
				// customer before its addresses are offered.
				contacts_input.setValue("");
				contacts_input.setValidation(new ContactValidation(customer_input.getID()));
				showCustomerDistributionList(ev.getNewID());
			} else
				contacts_input.setValidation(new ContactValidation());
		}
		if (ev.getSource().equals(contacts_input))
		{
			if(!removeOldEmails(forceRemove, ev))
				return;
			
			if (!ev.getNewID().equals(""))
				showContactDistributionList(ev.getNewID());
		}
		if (ev.getSource().equals(html_hdr_input))
		{
			if (!ev.getNewID().equals(""))
			{
				// A selected HTML template forces attachment-in-body to No and locks it.
				att_in_body_input.setValue("0", "No");
				att_in_body_input.setEditable(false);
			}
			else
			{
				att_in_body_input.setEditable(true);
				// Unlocking can be undone at once: the check reads passer 18 and 22, and 22 is not
				// updated until OK, so a template present at open keeps the field locked.
				checkAttachInputEditability();
			}
		}
	}
	
	public void frameOpened(EclipseFrameEvent ev)
	{
		// Presets customer and contact from passer 2 and 3, showing the customer's name from
		// attribute 1 of its ENTITY record.
		if (!passer.get(2).toString().equals("")) {
			EDynArray name = Tools.readRecord("ENTITY",passer.get(2).toString(),1);
			customer_input.setValue(passer.get(2).toString(), name.toString());
			contacts_input.setValidation(new ContactValidation(customer_input.getID()));
		}
		if (!passer.get(3).toString().equals("")) {
			EDynArray name = Tools.readRecord("CONTACT",passer.get(3).toString());
			String fullname = "";
			// Gives "Last, First Middle", e.g. "Lee, Ann M"; with a blank last name there is no
			// leading comma.
			if (!name.get(3).toString().equals(""))
				fullname = name.get(3).toString()+", ";
			fullname += name.get(1).toString()+" "+name.get(2).toString();
			contacts_input.setValue(passer.get(3).toString(), fullname);
		}
	}

	public void initContent()
	{
		InputPanel toppanel = new InputPanel();
		from_input = new EmailInput("emailFrom", -1, true, "From Email");
		bcc_input = new EmailInput("emailBcc", -1, true, "BCC Email");
		bcc_prefix_input = new InputField("emailBccPrefix", new Validation(), 10, true);

		customer_input = new InputField("emailCustomerInp", new CustomerValidation(), 35, true);
		customer_input.addInputChangeListener(this);
		contacts_input = new InputField("emailContactsInp", new ContactValidation(), 35, true);
		contacts_input.addInputChangeListener(this);
		html_hdr_input = new InputField("emailHTMLHdr", new Validation("S:VERF.EMAIL.TEMPLATE.NAMES,ID", "MCU"), 35, true);
		html_hdr_input.addInputChangeListener(this);
		att_in_body_input = new InputField("emailAttachinBody", new YNValidation(), 5, false);
		
		EDynArray validFileExtIDs = new EDynArray();
		EDynArray validFileExts = new EDynArray();
		// PDF is offered only when forms are enabled. IDs and labels share positions, which the
		// display lookup near the end relies on.
		if (EclipseForms.isEclipseFormsEnabled() == true ){
			validFileExtIDs.set(1,1,".csv");
			validFileExtIDs.set(1,2,".xml");
			validFileExtIDs.set(1,3,".pdf");
			validFileExtIDs.set(1,4,".txt");
			validFileExts.set(1,1,"Comma Delimited (.csv)");
			validFileExts.set(1,2,"Excel (emailed as .xml)");
			validFileExts.set(1,3,"PDF (.pdf)");
			validFileExts.set(1,4,"Text (.txt)");
		} else {
			validFileExtIDs.set(1,1,".csv");
			validFileExtIDs.set(1,2,".xml");
			validFileExtIDs.set(1,3,".txt");
			validFileExts.set(1,1, "Comma Delimited (.csv)");
			validFileExts.set(1,2, "Excel (emailed as .xml)");
			validFileExts.set(1,3, "Text (.txt)");
		}
		att_type_input = new InputField("emailAttachType", new DataValidation(validFileExtIDs,validFileExts), 24, true);
		
		from_input.setPreferredWidth(30);
		toppanel.add("From  ",from_input);		
		toppanel.add("Sender BCC  ", bcc_input);
		toppanel.add("Sender BCC Prefix  ", bcc_prefix_input);
		toppanel.add("Customer/Vendor  ",customer_input);
		toppanel.add("Contact",contacts_input);
		toppanel.add("HTML Header Template",html_hdr_input);
		toppanel.add("Send Attachment in Body",att_in_body_input);
		toppanel.add("Attachment Type",att_type_input);
		from_input.setValue(passer.get(12));
		bcc_input.setValue(passer.get(15));
		bcc_prefix_input.setValue(passer.get(16));
		
		// A template at open sets the HTML flag and turns off attachment-in-body in passer itself.
		if(!passer.get(22).equals(""))
		{
			html_hdr_input.setValue(passer.get(22).toString(), passer.get(22).toString());
			passer.set(20,"1");
			passer.set(9,"0");
		}
		else
			passer.set(20,"0");
		
		if (passer.get(9).toBoolean())
			att_in_body_input.setValue("1", "Yes");
		else
			att_in_body_input.setValue("0", "No");
		
		att_type_input.setValue(passer.get(18));
		// The type may change only when attributes 17, 21 and 23 are empty and 18 is not ".tiff".
		boolean change_attach_type_ok = passer.get(17).equals("")&&!passer.get(18).equals(".tiff")&&passer.get(21).equals("")&&passer.get(23).equals("");
		
		if(!change_attach_type_ok&&!EclipseForms.isEclipseFormsEnabled())
		{
			String att_name = passer.toString(17);
			//if the attachment is a hold file
			if(att_name.length()>9)
			if(att_name.substring(0,10).equals("HOLD.FILE:"))
			{				
				//if the attachment type is "text" or "comma delimitted"
				//allow change of attachment type
				if(passer.toString(18).toLowerCase().equals(".txt")||passer.toString(18).toLowerCase().equals(".csv"))
					change_attach_type_ok=true;
			}
		}
		if(!change_attach_type_ok)
			att_type_input.setEditable(false);
		
		//guess the attachment type
		//first look at file extension, then look at id
		if(att_type_input.getID().equals("")&&!passer.get(23).equals(""))
		{
			// For example, attribute 23 "TEXT" gives ".text", which is normalised to ".txt".
			att_type_input.setValue("."+passer.get(23).toString().toLowerCase());
			if(att_type_input.getID().equals(".text"))
				att_type_input.setValue(".txt");
		}
		if(att_type_input.getID().equals("")&&!passer.get(21).equals("")&&change_attach_type_ok)
			att_type_input.setValue("."+Tools.field(passer.get(21),".",Tools.dcount(passer.get(21),'.')).toString().toLowerCase());
		if(att_type_input.getID().equals("")&&!passer.get(17).equals(""))
		{
			String holdid=passer.get(17).toString();
			int dotcount = Tools.dcount(holdid, '.');
			// Requires more than one part so an id without a dot is not read as an extension.
			if (dotcount > 1)
				att_type_input.setValue("."+Tools.field(holdid,".",dotcount).toString().toLowerCase());
		}
		
		
		// If every guess failed, the default is ".pdf" with forms enabled and ".txt" otherwise.
		if(att_type_input.getID().equals(""))
			if (EclipseForms.isEclipseFormsEnabled() == true )
				att_type_input.setValue(".pdf");
			else
				att_type_input.setValue(".txt");
	    
		//using the type id set the display name
		if (EclipseForms.isEclipseFormsEnabled() == true )
		{
			// Only the forms branch maps the id back to its label; otherwise the display text is
			// whatever setValue produced.
			int pos = Tools.locate(att_type_input.getID(), validFileExtIDs, 1, 0);
			if (pos>0)
			{
				att_type_input.setDisplayString(validFileExts.get(1, pos).toString());
			}
		}
		//	Write back any changes done to the attachment type
		    if(passer.get(18).toBoolean() == false && change_attach_type_ok)
			passer.set(18,att_type_input.getID());
		    
		checkAttachInputEditability();
		
		toppanel.setBorder(BorderFactory.createTitledBorder(""));
		JPanel bottompanel = new JPanel();
		// The button labels double as the action commands tested in actionPerformed.
		EButton ok = new EButton("", "OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);
		bottompanel.add(ok);
		EButton cancel = new EButton("", "Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);
		bottompanel.add(cancel);
		
		EButton email_tmplt_maint = new EButton("", "Email Template Maint"); 
		email_tmplt_maint.addActionListener(this);
		email_tmplt_maint.setMnemonic('T');
		bottompanel.add(email_tmplt_maint);
		
		EButton help = new EButton("", "Help");
		help.addActionListener(this);
		help.setMnemonic('H');
		bottompanel.add(help);
		
		bottompanel.setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());
		add(toppanel,BorderLayout.CENTER);
		add(bottompanel,BorderLayout.SOUTH);
		setTitle("Send E-mail Options");
		pack();
	}
	
	private void checkAttachInputEditability() 
	{
		// Reads passer 18, not the live input, so picking another attachment type does not change
		// the result until passer is updated.
		String att_file_ext=passer.get(18).toString().toLowerCase();
		// This only ever locks the field. Body attachment stays possible just for .html, .htm,
		// .txt, .text and .xml, and only when no template is set in passer 22.
		if (!att_file_ext.equals(".html")&& !att_file_ext.equals(".htm")&& !att_file_ext.equals(".txt")&& !att_file_ext.equals(".text")&&!att_file_ext.equals(".xml"))
			att_in_body_input.setEditable(false);
		
		if(!passer.get(22).equals(""))
				att_in_body_input.setEditable(false);
	}
}
