/*
 * Provides the Swing screen for viewing, creating, editing and deleting contact records. A Contact
 * is either loaded by ID or passed in, display() copies its fields onto the input widgets, and the
 * listener methods write each widget edit straight back into that same Contact. The contact,
 * changed and justCreated fields hold the shared state: saving goes through doSave or fileIt, and
 * opening another contact first tries to file pending changes. initContent must run createContent
 * before buildLayout, since the layout places the widgets that createContent builds. Menu items,
 * buttons and the phone table popup all reach actionPerformed, which dispatches on the command
 * text to the do* handlers that open related dialogs and windows.
 */
package com.obnedor.maintenance.contact;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.addon.creditcard.element.ElementCreditCardMaint;
import com.obnedor.addon.creditcard.epa.EPATransaction;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Contact;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.Initials;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;
import com.obnedor.maintenance.AccessControlListMaint;
import com.obnedor.maintenance.ClassificationMaint;
import com.obnedor.maintenance.CreditCardMaint;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.WWWTable;
import com.obnedor.userdefined.FormScreen;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * this class implements the interface necessary to make contact maintenance work.
 */
public class ContactMaint extends ContentPane implements ActionListener, TableInputChangeListener, TableModelListener, InputChangeListener{

    /**
     * Entity names for the loaded contact, cached by display() from contact.getNames(); position
     * (2,1,1) supplies the first entity's name shown in the entity and company fields.
     */
    private EDynArray names;

    /**
     * Starts with nothing to load, so initContent shows a blank form in ID-only mode and waits for
     * an ID. Every constructor creates a fresh AddressInformation, which createContent later
     * shares between the address widgets and the validator, so it must exist before initContent
     * runs.
     */
    public ContactMaint() {

        this.passed_id = null;
        this.passed_cont = null;
        this.view_only_ovrd = false;
        this.addressInfo = new AddressInformation();
        setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * Loads the contact with this ID when the content is initialised, editable unless the record
     * itself reports view-only.
     */
    public ContactMaint(String id) {

        this(id,false);
    }

    /**
     * The ID is kept in passed_id for initContent, which opens it through openContact. view_only
     * is kept as view_only_ovrd, handed to the Contact constructor, and also blocks deletion in
     * doDeleteContact.
     */
    public ContactMaint(String id,boolean view_only) {

        this.passed_id = id;
        this.passed_cont = null;
        this.view_only_ovrd = view_only;
        this.addressInfo = new AddressInformation();
        setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * Shows an already built Contact object instead of reading one by ID.
     */
    public ContactMaint(Contact contact) {

        this(contact,false);
    }

    /**
     * passed_cont takes priority over passed_id in initContent and is displayed as given, without
     * being read again; view_only_ovrd still blocks deletion.
     */
    public ContactMaint(Contact contact,boolean view_only) {

        this.passed_id = null;
        this.passed_cont = contact;
        this.view_only_ovrd = view_only;
        this.addressInfo = new AddressInformation();
        setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * return the primary key associated with this object.
     * @returns the primary key for this object.
     */
    public String getID() {

        // Reads the ID from the loaded contact, so a contact must be set before this is called.
        return contact.getID().toString();
    }

    /**
     * return the title to be used on this frame
     * @return the title used on this frame
     */
    public String getTitle() {

        // Builds "Contact Maintenance - Last, First Middle"; last Smith, first Ann and no middle
        // name give "Contact Maintenance - Smith, Ann " with a trailing blank. When all three name
        // parts are empty the comma and blanks would stand alone, so the plain caption is used
        // instead, the same one shown when no contact is loaded.
        if ( contact != null ) {
            StringBuffer title = new StringBuffer("Contact Maintenance - ");

            title.append(contact.getField(Contact.LAST_NAME));
            title.append(", ");
            title.append(contact.getField(Contact.FIRST_NAME));
            title.append(" ");
            title.append(contact.getField(Contact.MIDDLE_NAME));

            if ( contact.getField(Contact.LAST_NAME).equals("") &&
                    contact.getField(Contact.FIRST_NAME).equals("") &&
                    contact.getField(Contact.MIDDLE_NAME).equals("") ) {
                title = new StringBuffer("Contact Maintenance");
            }

            return title.toString();

        } else {
            return "Contact Maintenance";
        }
    }

    /**
     * return the value of the return object
     * @return a string containing what this object should return
     */
    public String getReturnValue() {

        // Always returns an empty string, so this pane hands no value back to whoever opened it.
        return "";
    }

    public boolean hasExternalMenus() {

        // Returning true pairs with getExternalMenus, which builds the File and Information menus
        // for this pane.
        return true;
    }

    public void actionPerformed(ActionEvent e) {

        // Dispatches on the command text, so each string here must match the label given to the
        // item in getExternalMenus, or "Send Fax" on the phone table popup; a command that matches
        // nothing is ignored.
        String cmd = e.getActionCommand();

        if ( cmd.equals("New") ) {
            doNewContact();
        } else if ( cmd.equals("Send Fax") ) {
            doSendFax();
        } else if ( cmd.equals("Maintenance Log") ) {
            doMaintLog();
        } else if ( cmd.equals("Access List") ) {
            doEditControlList();
        } else if ( cmd.equals("Keywords") ) {
            doKeywords();
        } else if ( cmd.equals("Next Item") ) {
            doNextItem();
        } else if ( cmd.equals("Delete") ) {
            doDeleteContact();
        } else if ( cmd.equals("Save") ) {
            doSave();
        } else if ( cmd.equals("Exit") ) {
            closeWindow();
        } else if ( cmd.equals("Entity Maintenance") ) {
            doViewEntity();
        } else if (cmd.equals("Additional Information")) {
            doAddlInfoTask();
        } else if ( cmd.equals("Default Credit Card Information") ) {
            doEditCC();
        } else if ( cmd.equals("Web Order Entry Information") ) {
            doEditWOE();
        } else if ( cmd.equals("Classification Maintenance") ) {
            doClassificationMaint();
        } else if ( cmd.equals("User Defined Data") ) {
            doUserDef();
        }
    }

    private void doUserDef() {
        // Opens the user-defined data for the contact ID currently in id_field, passing "N" and
        // the pane's view-only state, as a modal dialog.
        ClassificationMaint userDef = new ClassificationMaint("N",id_field.getID(),isViewOnly());

        EclipseWindowController.showDialog(this,userDef,true);
    }

    public Component[] getExternalMenus() {

        // The array is kept in the menu field so setMenusEnabled can switch File items later;
        // until this runs, menu is null and setMenusEnabled does nothing.
        menu = new EMenu[2];

        menu[0] = new EMenu("File",'F',this);

        EMenuItem item = menu[0].addItem("New",KeyEvent.VK_N,KeyEvent.VK_UNDEFINED,this,false,false);

        // CONTACT.MAINT level 1 or lower disables New, the same cutoff the New Contact button
        // applies with its below-2 test.
        if ( Authorization.getLevel("CONTACT.MAINT") <= 1 ) {
            item.setEnabled(false);
        }

        menu[0].addSeparator();

        menu[0].addItem("Maintenance Log", KeyEvent.VK_M, KeyEvent.VK_G, this, false, true);

        menu[0].addItem("Access List",KeyEvent.VK_L,KeyEvent.VK_UNDEFINED,this,false,true);

        menu[0].addItem("Keywords",KeyEvent.VK_K,KeyEvent.VK_UNDEFINED,this,false,true);

        menu[0].addSeparator();

        // Next Item, Delete and Save are switched on and off with the others by setMenusEnabled,
        // which also decides New and Delete by authorization level.
        menu[0].addItem("Next Item",KeyEvent.VK_I,KeyEvent.VK_PERIOD,this,false,false);
        menu[0].addItem("Delete",KeyEvent.VK_D,KeyEvent.VK_UNDEFINED,this,true,true);
        menu[0].addItem("Save",KeyEvent.VK_S,KeyEvent.VK_UNDEFINED,this,true,true);

        menu[0].addSeparator();

        // Exit is added last, and setMenusEnabled stops one short of the item count, so the final
        // item is never touched by that loop.
        menu[0].addExitItem(this);

        menu[1] = new EMenu("Information",'I',this);


        menu[1].addItem("Entity Maintenance", KeyEvent.VK_E, KeyEvent.VK_E, this, false, true);
        menu[1].addItem("Additional Information", KeyEvent.VK_I, KeyEvent.VK_UNDEFINED, this, false, true);
        menu[1].addItem("Default Credit Card Information", KeyEvent.VK_C, KeyEvent.VK_UNDEFINED, this, false, true);

        EMenuItem webinfoitem = menu[1].addItem("Web Order Entry Information", KeyEvent.VK_W, KeyEvent.VK_UNDEFINED, this, false, false);
        // Web Order Entry is disabled when the WOE.MAINT level is below 1; doEditWOE also forces
        // view-only at level 1.
        if ( Authorization.getLevel("WOE.MAINT")<1 ) {
            webinfoitem.setEnabled(false);
        }

        menu[1].addItem("Classification Maintenance", KeyEvent.VK_L, KeyEvent.VK_UNDEFINED, this, false, true);
        menu[1].addItem("User Defined Data",KeyEvent.VK_D,KeyEvent.VK_UNDEFINED,this,false,true);

        return menu;
    }

    private void clearAddress() {
        // Blanks the address on both the form and the record, then copies the now empty form
        // values into addressInfo so the shared validator sees no address. Used when the entity
        // address is switched off or the entity is removed.
        address_field.setValue("");
        city_field.setValue("");
        state_field.setValue("");
        zip_field.setValue("");
        contact.setField(Contact.ADDRESS, "");
        contact.setField(Contact.CITY, "");
        contact.setField(Contact.STATE, "");
        contact.setField(Contact.ZIP, "");

        setAddressInformation();
    }

    /**
     * write one row of the phone table back to the contact record.
     */
    protected void updatePhoneTable(int row) {

        // Reads the edited row's number, code and description from table columns 0 to 2.
        String number = phone_table.getIDValueAt(row, 0);
        String type = phone_table.getIDValueAt(row, 1);
        String desc = phone_table.getIDValueAt(row, 2);

        // Table rows are 0-based while record positions start at 1, so row 0 writes position 1.
        // Only the changed row is touched, which suits in-place edits; inserts and deletes go
        // through savePhoneTable instead.
        if ( contact != null ) {
            contact.setField(Contact.PHONE_NUBMERS, row + 1, number);
            contact.setField(Contact.PHONE_CODES, row + 1, type);
            contact.setField(Contact.PHONE_DESCRIPTIONS, row + 1, desc);
        }
    }

    /**
     * fetch the next usable phone index.  It ensures that all phone entries are unique
     * for the table.
     * @param seed the first acceptable value for the next index
     */
    protected String getNextIndex(String seed) {
        // Counts up from the seed until the value is not found in the record's PHONE_INDEX list.
        // With stored indexes 1, 2 and 4 and seed "1", the loop finds 1 and 2 and returns "3".
        String index = seed;

        EDynArray array = null;

        if ( contact != null ) {
            array = contact.getField(Contact.PHONE_INDEX);
        }

        while ( Tools.locate(index, array, 1, 1) > 0 ) {
            // Tools.uniInt turns the candidate into a number so it can be incremented, then it is
            // turned back into a string.
            index = "" + (1 + Tools.uniInt(index));
        }

        return index;
    }

    /**
     * store the whole phone table information to the contact record.
     */
    protected void savePhoneTable() {
        EDynArray phones = new EDynArray("");
        EDynArray types = new EDynArray("");
        EDynArray descs = new EDynArray("");
        EDynArray index = new EDynArray("");

        String phoneIndex;

        // The loop stops one row short of the table's row count, so the final table row is never
        // written to the record.
        int ph_cnt = phone_table.getRowCount() - 1;

        for ( int i = 0;i < ph_cnt;i++ ) {
            phones.set(1, i + 1, phone_table.getIDValueAt(i, 0));
            types.set(1, i + 1, phone_table.getIDValueAt(i, 1));
            descs.set(1, i + 1, phone_table.getIDValueAt(i, 2));
            // Each row keeps its stored phone index as INDEX additional data, loaded by setTable;
            // rows without one, such as newly inserted rows, get the first free index from
            // getNextIndex.
            phoneIndex = phone_table.getAdditionalData("INDEX",i).toString();
            if ( phoneIndex.equals("") ) {
                phoneIndex = getNextIndex("1");
            }
            index.set(1, i + 1, phoneIndex);
        }

        // All four lists are replaced wholesale, so the record's positions are rebuilt to follow
        // the current row order.
        if ( contact != null ) {
            contact.setField(Contact.PHONE_NUBMERS, phones.toString());
            contact.setField(Contact.PHONE_CODES, types.toString());
            contact.setField(Contact.PHONE_DESCRIPTIONS, descs.toString());
            contact.setField(Contact.PHONE_INDEX, index.toString());
        }
    }

    /**
     * I need to know if I am using the address from the entity or not.  There are certain
     * variables that need to be blanked depending on if I am using the address or not.
     * there are certain fields that I have to make read-only vs. editable depending on things
     * like the view only specification and if the address is there or not.  This method takes
     * care of all of these little details for me.
     */
    protected void useAddress(boolean value) {

        // Turning the entity address on needs an assigned entity; with an empty entity field
        // nothing changes, not even addressInfo.
        if ( value ) {
            if ( entity_field.getID().equals("") ) {
                return;
            }
            // setEntity gets only the first entity ID (position 1,1) when several are assigned,
            // while the ENTITY field keeps the full list; copyEntityAddress then fills the
            // record's address fields from that entity.
            contact.setEntity(new EDynArray(entity_field.getID()).toString(1, 1));
            contact.setField(Contact.ENTITY, entity_field.getID());
            contact.copyEntityAddress();
            // The address widgets leave the view-only list and are made read-only, then show the
            // copied entity address; the address area takes the text as its ID and its caret is
            // moved to the start.
            removeViewOnlyComponent(address_field);
            removeViewOnlyComponent(city_field);
            removeViewOnlyComponent(state_field);
            removeViewOnlyComponent(zip_field);
            address_field.setEditable(false);
            city_field.setEditable(false);
            state_field.setEditable(false);
            zip_field.setEditable(false);

            address_field.setID(contact.getField(Contact.ADDRESS).toString());
            address_field.setCaretPosition(0);
            city_field.setValue(contact.getField(Contact.CITY).toString());
            state_field.setValue(contact.getField(Contact.STATE).toString());
            zip_field.setValue(contact.getField(Contact.ZIP).toString());
        } else {
            // Switching off only puts the widgets back on the view-only list; it neither makes
            // them editable here nor clears their values, which doUseEntityAddress does through
            // clearAddress.
            addViewOnlyComponent(address_field);
            addViewOnlyComponent(city_field);
            addViewOnlyComponent(state_field);
            addViewOnlyComponent(zip_field);
        }

        // Keeps addressInfo in step with whatever the form now shows.
        setAddressInformation();
    }

    /**
     * perform an authorization check.  this method is invoked just prior to restoring any
     * window.
     * @param parent the parent that is requesting to show this pane
     * @return true if this pane should be shown
     */
    public boolean shouldShowPane(ContentPane parent) {
        // The level is stored even when the key check fails; setMenusEnabled reads it to decide on
        // New and Delete, and it stays 0 until this runs.
        boolean ok = Authorization.checkKey("CONTACT.MAINT");
        level = Authorization.getLevel("CONTACT.MAINT");

        if ( !ok ) {
            EclipseOptionPane.showAuthorizationError(parent);
            return false;
        }

        return true;
    }

    /**
     * called to enable/disable menu options.  This is used to enable/disable the options
     * prior to the user selecting a contact record.  They are designed to prevent the user
     * from erroneously requesting that an option be processed prior to the user specifying
     * the contact record for the option to be processed against.
     * @param b the value to use to enable the disable the options.
     */
    public void setMenusEnabled(boolean b) {

        if ( menu != null ) {
            // Walks the File items up to but not including the last one, skipping null slots.
            int count1 = menu[0].getItemCount();

            for ( int i = 0;i < count1 - 1;i++ ) {
                if ( menu[0].getItem(i) != null ) {

                    // New and Delete need level 2 or more; below that both are always disabled. At
                    // level 2 or more New is enabled whatever b is, so a contact can be created
                    // with none loaded, while Delete and every other item follow b. For example,
                    // level 1 with b true leaves New and Delete off and Save on.
                    if ( !(menu[0].getItem(i).getText().equals("New") || menu[0].getItem(i).getText().equals("Delete")) || level >= 2 ) {
                        if ( menu[0].getItem(i).getText().equals("New") && level >= 2 ) {
                            menu[0].getItem(i).setEnabled(true);
                        } else {
                            menu[0].getItem(i).setEnabled(b);
                        }
                    } else {
                        menu[0].getItem(i).setEnabled(false);
                    }
                }
            }

        }
    }

    /**
     * this method is used prior to actually falling out of this frame.  This is the last
     * chance to validate input prior to the user shutting down the frame.
     * @return true if it is ok to leave the frame
     */
    public boolean isLeavingAllowed() {

        // Prompts only when the form has been edited.
        return isLeavingAllowed(false);
    }

    /**
     * this method is used prior to actually falling out of this frame.  This is the last
     * chance to validate input prior to the user shutting down the frame.
     * @param forcePrompt show error message regardless of changed state
     * @return true if it is ok to leave the frame
     */
    public boolean isLeavingAllowed(boolean forcePrompt) {

        // At least one of first or last name must be filled in. An empty pair fails only when the
        // form was edited or the caller forces the prompt, and focus then moves to the first name.
        if ( first_name_field.getID().equals("") && last_name_field.getID().equals("") ) {
            if ( changed || forcePrompt ) {
                EclipseOptionPane.showErrorMessage("Required field", this, "First Name OR Last Name is required.");
                first_name_field.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * check whether the window may close, saving any pending changes first.
     * @return true if we should close, false if we should stay open
     */
    public boolean windowCloseAllowed() {

        // A save runs when the pane is editable and either the record or the address validator has
        // unsaved changes; the window stays open if that save fails.
        if ( !isViewOnly() && contact != null && ((contact.isChanged() == true) || (address_verf.isChanged() == true)) ) {
            return closeContact();
        } else {
            return true;
        }
    }

    protected boolean closeContact() {
        // Closing a contact means filing it; openContact and windowCloseAllowed rely on the result
        // to decide whether to move on.
        return fileIt();
    }

    protected boolean fileIt() {
        // Pending address edits are checked through the validator's service first; a failed check
        // stops the save before the record is touched.
        if ( address_verf.isChanged() ){
            if (address_verf.doValidateWithService()==false){
                return false;
            }
        }

        boolean updateSuccess = true;

        if ( (contact != null) && contact.isChanged() ) {
            // The checkbox state is copied into USE_ENTITY_ADDRESS as "1" or "0" just before the
            // update, since the checkbox handler does not write that field.
            if ( use_entity_field.isSelected() ) {
                contact.setField(Contact.USE_ENTITY_ADDRESS, "1");
            } else {
                contact.setField(Contact.USE_ENTITY_ADDRESS, "0");
            }
            updateSuccess = contact.update(this, false, true);

            // When the update succeeds and the record still reports changes, the title and ID
            // display are rebuilt, the contact is reopened by the ID in id_field, and the edit
            // flag is cleared.
            if ( updateSuccess && contact.isChanged() ) {
                setTitle(getTitle());
                setIDDisplay();
                openContact(id_field.getID());
                changed = false;
            }
        }

        return updateSuccess;
    }

    /**
     * do any and all processing necessary to prepare this component for display to the user.
     * this method is called when the frame housing the content pane is first painted to the
     * screen.
     * @param  evt the event which fired this message.
     */
    public void frameOpened(EclipseFrameEvent evt) {

        // With no contact loaded, record menus are switched off and focus goes to the ID field;
        // with one loaded they are switched on, and a brand new record puts focus on the
        // salutation.
        if ( contact == null ) {
            setMenusEnabled(false);
            id_field.requestFocus();
        } else {
            setMenusEnabled(true);
            if (contact.isNewItem()){
                salutation_field.requestFocus();
            }
        }
        // Applies the flag set by disableEntityField, which therefore has to be called before the
        // frame opens.
        entity_field.setEnabled(!disableEntityField);
    }

    /**
     * create, lay out and display the content of this component.
     */
    public void initContent() {

        // first create all components on the form
        createContent();

        // now do all layouts on the form
        buildLayout();

        // now display the form
        if ( (passed_cont == null) && (passed_id != null) ) {
            // passed_id is used only when no Contact object was passed.
            openContact(passed_id);
        } else if ( passed_cont != null ) {
            openContact(passed_cont);
        } else {
            // With nothing to open, display() blanks every field because contact is still null.
            display();
        }
        // createContent puts every data widget except id_field on the ID-only list, which is
        // switched on here whenever nothing is loaded.
        if (contact != null) {
            setIDOnly(false);
        } else {
            setIDOnly(true);
        }
    }

    protected void openContact(String id) {

        // The current contact is replaced only if none is loaded, it has no unsaved changes, or
        // filing it succeeds; a failed save keeps the current record on screen. The new Contact
        // gets view_only_ovrd so a view-only pane stays view-only.
        if ( (contact == null) || (!contact.isChanged()) || (closeContact()) ) {
            setContact(new Contact(id,this.view_only_ovrd));
        }
    }

    protected void openContact(Contact cont) {

        // Same guard as the ID version, but the given object is shown as it is.
        if ( (contact == null) || (!contact.isChanged()) || (closeContact()) ) {
            setContact(cont);
        }
    }

    protected void setContact(Contact cont) {

        String entity = "";

        // The field is set first because getTitle, setIDDisplay and display() all read it.
        contact = cont;

        // id_field shows the ID and the ID display name is rebuilt before display() fills the rest
        // of the form.
        id_field.setID(contact.getID());
        super.setActiveID("ACTIVE_ID",contact.getID());
        setIDDisplay();
        setIDOnly(false);

        // The title is taken from the new record's name fields before the form is refreshed.
        String cont_title = getTitle();

        // The entity list is read now so the company editability can be decided after display().
        EDynArray entities = contact.getField(Contact.ENTITY);
        entity = entities.toString();

        display();

        salutation_field.requestFocus();

        setMenusEnabled(true);

        // restore the title taken before display()
        setTitle(cont_title);

        // View-only follows the record itself; in that case the entity address checkbox is also
        // switched off, which display() would otherwise have enabled when an entity is assigned.
        setViewOnly(contact.isViewOnly());
        if ( contact.isViewOnly() ) {
            use_entity_field.setEnabled(false);
        }

        // the company is editable only when no entity is assigned
        if ( entity.equals("") ) {
            // view_only is checked so a read-only pane never gains an editable company field.
            if ( !view_only ) {
                company_field.setEditable(true);
            }
        } else {
            company_field.setEditable(false);
        }
    }

    // set the id display name for this contact

    protected void setIDDisplay() {
        // Builds "Last, First Middle", leaving out each separator whose part is empty: last Smith,
        // first Ann, middle J give "Smith, Ann J", and a first name alone gives "Ann " with a
        // trailing blank.
        StringBuffer disp = new StringBuffer();
        if ( !contact.getField(Contact.LAST_NAME).equals("") ) {
            disp.append(contact.getField(Contact.LAST_NAME));
            disp.append(", ");
        }
        if ( !contact.getField(Contact.FIRST_NAME).equals("") ) {
            disp.append(contact.getField(Contact.FIRST_NAME));
            disp.append(" ");
        }
        disp.append(contact.getField(Contact.MIDDLE_NAME));

        id_field.setDisplayString(disp.toString());
    }

    private void setAddressInformation() {
        // addressInfo is the object shared with the address area, the zip field and the
        // ZipCodeValidator, so it must be refreshed whenever the form's address changes; the zip
        // goes through setFullZipCode rather than setField.
        addressInfo.setField(AddressInformation.ADDRESS,address_field.getID());
        addressInfo.setFullZipCode(zip_field.getID());
        addressInfo.setField(AddressInformation.CITY,city_field.getID());
        addressInfo.setField(AddressInformation.STATE,state_field.getID());
    }

    // display in this area means to show the information for this contact on the form
    // if the contact is null, blank it, otherwise, show it to the user
    protected void display() {
        boolean use;

        // Blanking also empties the phone table's data and index lists, clears the WWW table,
        // disables the entity address checkbox and clears addressInfo, so no widget keeps values
        // from the previous record.
        if ( contact == null ) {
            www_table.setContact(null);
            first_name_field.setValue("");
            middle_name_field.setValue("");
            last_name_field.setValue("");
            salutation_field.setValue("");
            address_field.setID("");
            city_field.setValue("");
            state_field.setValue("");
            zip_field.setValue("");
            title_field.setValue("");
            sort_by_field.setValue("");
            classification_field.setValue("");
            company_field.setValue("");
            phone_table.setData(new EDynArray(),true,"INDEX",new EDynArray());
            www_table.clearValue();
            useAddress(false);
            use_entity_field.setSelected(false);
            use_entity_field.setEnabled(false);
            entity_field.setValue("");
            id_label.setText("");
            addressInfo.setValue("");
        } else {
            // The WWW table is given the Contact object itself; every other field receives the
            // record's values as strings.
            www_table.setContact(contact);
            first_name_field.setValue(contact.getField(Contact.FIRST_NAME).toString());
            middle_name_field.setValue(contact.getField(Contact.MIDDLE_NAME).toString());
            last_name_field.setValue(contact.getField(Contact.LAST_NAME).toString());
            salutation_field.setValue(contact.getField(Contact.SALUTATION).toString());

            // The address is trimmed before display and its caret reset so the text area opens at
            // the start.
            address_field.setID(contact.getField(Contact.ADDRESS).toString().trim());
            address_field.getTextArea().setCaretPosition(0);

            city_field.setValue(contact.getField(Contact.CITY).toString());
            state_field.setValue(contact.getField(Contact.STATE).toString());
            zip_field.setValue(contact.getField(Contact.ZIP).toString());

            title_field.setValue(contact.getField(Contact.TITLE).toString());
            sort_by_field.setValue(contact.getField(Contact.SORTBY).toString());
            classification_field.setValue(contact.getField(Contact.CLASSIFICATION).toString());
            // Synced after the address widgets are filled so the validator starts from the loaded
            // address.
            setAddressInformation();
            id_label.setText(contact.getID());

            setTable();

            // Tools.uniBoolean reads the stored USE_ENTITY_ADDRESS flag; it decides both the
            // checkbox and whether the entity address is copied in.
            use = Tools.uniBoolean(contact.getField(Contact.USE_ENTITY_ADDRESS));

            names = contact.getNames();
            EDynArray entities = contact.getField(Contact.ENTITY);
            String entity = entities.toString();

            // With zero or one entity the field shows the first name from names and takes the ID
            // directly; with two or more the whole names array becomes the field's value.
            if ( entities.dcount(1) <= 1 ) {
                entity_field.setDisplayString("" + names.get(2,1,1));
                entity_field.setID(entity);
            } else {
                entity_field.setValue(names);
            }

            // with an entity assigned, use the name of the first entity as the company
            if ( !names.toString().trim().equals("") ) {
                // A non-blank names list means an entity is assigned, and its first name replaces
                // the stored COMPANY value on screen.
                company_field.setValue(names.get(2,1,1).toString());
            } else {
                company_field.setValue(contact.getField(Contact.COMPANY).toString());
            }

            // Runs before the checkbox below is set; when use is true this copies the entity
            // address into the record and locks the address widgets.
            useAddress(use);

            // the company is editable only when no entity is assigned
            if ( entity.equals("") ) {
                // Without an entity the checkbox is forced off and disabled even if the stored
                // flag said to use the entity address.
                use_entity_field.setSelected(false);
                use_entity_field.setEnabled(false);
                if ( !view_only ) {
                    company_field.setEditable(true);
                }
            } else {
                use_entity_field.setEnabled(true);
                use_entity_field.setSelected(use);
                company_field.setEditable(false);
            }
        }
    }

    protected void setTable() {
        // The three phone lists run in parallel, position i of each describing the same phone.
        EDynArray numbers = contact.getField(Contact.PHONE_NUBMERS);
        EDynArray descs = contact.getField(Contact.PHONE_DESCRIPTIONS);
        EDynArray types = contact.getField(Contact.PHONE_CODES);
        EDynArray indexes = new EDynArray(Tools.raise(contact.getField(Contact.PHONE_INDEX)));
        EDynArray data = new EDynArray();

        // The row count is the longest of the three lists, so a missing code or description
        // becomes an empty cell: 3 numbers, 2 codes and 1 description give 3 rows, the last
        // holding only a number.
        int ct = Math.max(Math.max(numbers.dcount(1),
        descs.dcount(1)),
        types.dcount(1));

        String type;

        // Rows are filled from the last down to the first.
        for ( int i = ct;i > 0;i-- ) {
            data.set(i, 1, numbers.get(1, i));

            type = types.get(1, i).toString();
            if ( !type.equals("") ) {
                // Codes longer than five characters are cut to five, matching the width 5 given to
                // the Codes column; "OFFICE" becomes "OFFIC".
                if ( type.length() > 5 ) {
                    type = type.substring(0, 5);
                }
            }

            data.set(i, 2, type);
            data.set(i, 3, descs.get(1, i));
        }

        // The indexes become the per-row INDEX additional data that savePhoneTable reads back.
        phone_table.setData(data,true,"INDEX",indexes);
}

    public boolean contentEquals(Object src) {
        // Treats two panes as showing the same contact when both are empty and the other was given
        // no ID, when both hold the same loaded ID, or when one pane's passed ID matches the
        // other's loaded contact; any other case, including an object that is not a ContactMaint,
        // gives false.
        if ( src instanceof ContactMaint ) {
            ContactMaint cm = (ContactMaint) src;

            if ( (cm.contact == null) && (this.contact == null) && ((cm.passed_id == null) || (cm.passed_id.equals(""))) ) {
// neither has a contact loaded and the other was given no contact ID
                return true;

// both have the same contact loaded
            } else if ( (this.contact != null) && (cm.contact != null) && (this.contact.getID().equals(cm.contact.getID())) ) {
                return true;

// this contact is not loaded, but the other one holds the contact it was given
            } else if ( (this.passed_id != null) && (cm.contact != null) && (this.passed_id.equals(cm.contact.getID())) ) {
                return true;

// the other contact is not loaded, but this one holds the contact it was given
            } else if ( (cm.passed_id != null) && (this.contact != null) && (cm.passed_id.equals(this.contact.getID())) ) {
                return true;

            } else if ( (cm.contact != null) && (this.passed_id != null) && (!this.passed_id.equals("")) &&
                    (cm.contact.getID().equals(this.passed_id)) ) {
                // Same match as the third case, but it also requires the passed ID to be
                // non-empty.
                return true;
            }
        }

        return false;
    }

    protected void createContent() {

        // Salutations, contact classes and phone types are checked against control records of
        // these names.
        Validation sal = new ControlValidation("VALID.SALUTATIONS");
        Validation clas = new ControlValidation("VALID.CONTACT.CLASS");
        Validation types = new ControlValidation("VALID.PHONE.TYPES");

        // If the VALID.PHONE.TYPES control record is missing or empty, the Codes column is built
        // with no validation, so any code may be typed.
        EDynArray u = Tools.readControlRecord("VALID.PHONE.TYPES");

        if ( u == null || u.toString().equals("") ) {
            types = null;
        }

        // Entity entry uses the same validation arguments as doSpecifyCustomer, and the same
        // TENTITY;X;1;1 argument that doViewEntity passes to Tools.convertIDS.
        Validation entity = new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1");
        ContactValidation cont = new ContactValidation();

        // Column order fixes the indexes used elsewhere: 0 is the number, 1 the code and 2 the
        // description, as read by updatePhoneTable, savePhoneTable, setTable and doSendFax.
        EclipseTableColumn[] columns = {
                TableColumnFactory.createInputTableColumn("Phone", null, -1, false, false, true, 10),
                TableColumnFactory.createInputTableColumn("Codes", types, -1, true, false, true, 5),
                TableColumnFactory.createInputTableColumn("Description", null, -1, true, false, true, 20)
        };

        phone_table = new EclipseTable(columns,true,true,true,false);
        phone_table.setEnterToTabMap();
        phone_table.setVisibleRowCount(4);
        phone_table.setHelpID("phoneTable");
        // Cell edits arrive through inputValueChanged(TableInputChangeEvent), and row inserts or
        // deletes through tableChanged.
        phone_table.addTableInputChangeListener(this);
        phone_table.getModel().addTableModelListener(this);

        // The popup's Send Fax item reaches actionPerformed like a menu command and faxes the
        // selected row's number.
        EMenuItem[] items = new EMenuItem[1];
        items[0] = new EMenuItem("Send Fax");
        items[0].setParentPane(this);
        items[0].addActionListener(this);
        phone_table.setPopupMenuItems(items);


        // The ID field is validated by ContactValidation, and its changes open the typed contact
        // through inputValueChanged.
        id_field = new InputField("id_field",cont, -1,true);
        id_field.setVerifyOnDuplicates(true);
        first_name_field = new InputField("first_name_field",null, -1,true);
        middle_name_field = new InputField("middle_name_field",null, -1,true);
        last_name_field = new InputField("last_name_field",null, -1,false);
        salutation_field = new InputField("salutation_field",sal, -1,true);
        entity_field = new InputField("entity_field",entity, -1,true,"Additional Entities","");

        // The address area and zip field are built on the shared addressInfo, and one
        // ZipCodeValidator is attached to the address, city, state and zip widgets, so a change in
        // any of them is handled by that one validator and reported through address_verf.
        address_field = new AddressInputArea("address_field",2,50,addressInfo);
        city_field = new AddressComponentInput("city_field",null, -1,true);
        state_field = new AddressComponentInput("state_field",null, -1,true);
        zip_field = new ZipcodeInputField("zipfield",addressInfo);
        address_verf = new ZipCodeValidator(zip_field,
                city_field,
                state_field,
                null,
                address_field,
                addressInfo,
                null,
                null);

        address_verf.setNoValidationFlag(true);
        address_verf.setParent(this);
        city_field.setValidator(address_verf);
        state_field.setValidator(address_verf);
        zip_field.setValidator(address_verf);
        address_field.setValidator(address_verf);
        sort_by_field = new InputField("sort_by_field",null, -1,false);
        company_field = new InputField("company_field",null, -1,true);
        title_field = new InputField("title_field",null, -1,true);
        classification_field = new InputField("classification_field",clas, -1,true,"Multi","MultiInputDialogProp");
        use_entity_field = new EclipseCheckBox("use_entity_field","Use Entity Address");
        use_entity_field.setEnabled(false);

        // The WWW table is editable only when the pane is not view-only at the time it is built.
        www_table = new WWWTable(!isViewOnly());

        new_item_label = new JLabel();

        id_label = new JLabel();
        id_label.setName("id_label");
        new_item_label.setForeground(Color.red);

        // Every data widget goes on the view-only list; id_field and use_entity_field are left
        // off, and the checkbox is disabled separately in setContact and display().
        addViewOnlyComponent(first_name_field);
        addViewOnlyComponent(middle_name_field);
        addViewOnlyComponent(last_name_field);
        addViewOnlyComponent(salutation_field);
        addViewOnlyComponent(entity_field);
        addViewOnlyComponent(address_field);
        addViewOnlyComponent(city_field);
        addViewOnlyComponent(state_field);
        addViewOnlyComponent(zip_field);
        addViewOnlyComponent(sort_by_field);
        addViewOnlyComponent(title_field);
        addViewOnlyComponent(classification_field);
        addViewOnlyComponent(www_table);
        addViewOnlyComponent(phone_table);
        addViewOnlyComponent(company_field);

        // The ID-only list repeats the data widgets for the mode used while no contact is loaded;
        // id_field is again left out so a contact can still be looked up.
        addIDOnlyComponent(first_name_field);
        addIDOnlyComponent(middle_name_field);
        addIDOnlyComponent(last_name_field);
        addIDOnlyComponent(salutation_field);
        addIDOnlyComponent(entity_field);
        addIDOnlyComponent(address_field);
        addIDOnlyComponent(city_field);
        addIDOnlyComponent(state_field);
        addIDOnlyComponent(zip_field);
        addIDOnlyComponent(sort_by_field);
        addIDOnlyComponent(company_field);
        addIDOnlyComponent(title_field);
        addIDOnlyComponent(classification_field);
        addIDOnlyComponent(www_table);
        addIDOnlyComponent(phone_table);

        salutation_field.setPreferredWidth(3);
        first_name_field.setPreferredWidth(10);
        middle_name_field.setPreferredWidth(10);
        last_name_field.setPreferredWidth(15);
        // The state field takes its width from ZipCodeValidator.getStateLength rather than a fixed
        // number.
        state_field.setPreferredWidth(ZipCodeValidator.getStateLength());
        zip_field.setPreferredWidth(10);
        www_table.setVisibleRowCount(3);

        // All these widgets report to inputValueChanged(InputChangeEvent); city, state and zip are
        // not registered themselves, and their edits reach the record through the address_verf
        // event instead.
        id_field.addInputChangeListener(this);
        first_name_field.addInputChangeListener(this);
        middle_name_field.addInputChangeListener(this);
        last_name_field.addInputChangeListener(this);
        salutation_field.addInputChangeListener(this);
        entity_field.addInputChangeListener(this);
        address_field.addInputChangeListener(this);
        sort_by_field.addInputChangeListener(this);
        sort_by_field.addInputChangeListener(this);
        company_field.addInputChangeListener(this);
        title_field.addInputChangeListener(this);
        classification_field.addInputChangeListener(this);
        use_entity_field.addInputChangeListener(this);
        address_verf.addInputChangeListener(this);
    }

    protected void buildLayout() {
        // The sections share one set of constraints with full horizontal stretch; weighty gives
        // extra height to the address (0.4) and the phone tabs (1.0) and none to the rest.
        JPanel body = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 3, 0, 3);

        body.add(createIDPanel(), c);
        body.add(createNamePanel(), c);
        body.add(createEntityPanel(), c);
        c.weighty = 0.4;
        body.add(createAddressPanel(), c);
        c.weighty = 0;
        body.add(createTitlePanel(), c);
        body.add(createCompanyPanel(), c);
        c.weighty = 1.0;
        body.add(createPhonePanel(), c);

        // add the handling for these keys
        ActionMap amap = getActionMap();
        // Alt+E selects the Phone List tab, index 0 as added in createPhonePanel, and focuses the
        // phone table; the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes it work from any field on
        // the pane.
        amap.put("phone-table", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                contact_pane.setSelectedIndex(0);
                phone_table.requestFocus();
            }
        });

        InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.ALT_MASK), "phone-table");

        // Alt+W selects the WWW tab at index 1 and focuses the table's first child component.
        amap.put("www-table", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                contact_pane.setSelectedIndex(1);
                www_table.getComponents()[0].requestFocus();
            }
        });

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.ALT_MASK), "www-table");

        // The body fills the centre and the status bar sits at the bottom.
        setLayout(new BorderLayout());
        add(body, BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    public JPanel createIDPanel() {
        // Label, ID field and the two buttons share one row above a separator; the label's
        // mnemonic C moves focus to id_field.
        JPanel panel = new JPanel(new BorderLayout(5, 5));

        JLabel label = new JLabel("Contact");
        label.setDisplayedMnemonic('C');
        label.setLabelFor(id_field);

        EButton cus_button = new EButton("cus_button","Specify Customer/Vendor");
        cus_button.setMnemonic('S');
        // Specify Customer/Vendor looks up contacts through an entity, as done in
        // doSpecifyCustomer.
        cus_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSpecifyCustomer();
            }
        });
        cus_button.setMargin(new Insets(0, 3, 0, 3));

        EButton new_button = new EButton("new contact","New Contact");
        // New Contact needs CONTACT.MAINT level 2, the same level setMenusEnabled requires for
        // New.
        if ( Authorization.getLevel("CONTACT.MAINT") < 2 ) {
            new_button.setEnabled(false);
        }
        new_button.setMnemonic('N');
        new_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doNewContact();
            }
        });
        new_button.setMargin(new Insets(0, 3, 0, 3));

        FlowLayout flt = new FlowLayout();
        flt.setVgap(0);
        JPanel buttons = new JPanel(flt);
        buttons.add(cus_button);
        buttons.add(new_button);
        buttons.setBounds(0, 0, 0, 0);

        panel.add(label, BorderLayout.WEST);
        panel.add(id_field, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.EAST);
        panel.add(new JSeparator(), BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        return panel;
    }

    public JPanel createNamePanel() {
        // Four titled boxes side by side; the salutation gets weight 0.1 and each name part 0.3,
        // so most extra width goes to the names.
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints c = Tools.createConstraints();
        c.anchor = GridBagConstraints.WEST;

        JPanel sal = new JPanel(new BorderLayout());
        sal.add(salutation_field, BorderLayout.CENTER);
        sal.setBorder(BorderFactory.createTitledBorder("Sal"));

        c.weightx = 0.1;
        c.gridx = 0;
        panel.add(sal, c);

        JPanel first = new JPanel(new BorderLayout());
        first.add(first_name_field, BorderLayout.CENTER);
        first.setBorder(BorderFactory.createTitledBorder("First"));

        c.weightx = 0.3;
        c.gridx = 1;
        panel.add(first, c);

        JPanel middle = new JPanel(new BorderLayout());
        middle.add(middle_name_field, BorderLayout.CENTER);
        middle.setBorder(BorderFactory.createTitledBorder("Middle"));

        c.weightx = 0.3;
        c.gridx = 2;
        panel.add(middle, c);

        JPanel last = new JPanel(new BorderLayout());
        last.add(last_name_field, BorderLayout.CENTER);
        last.setBorder(BorderFactory.createTitledBorder("Last"));

        c.weightx = 0.3;
        c.gridx = 3;
        panel.add(last, c);

        return panel;
    }

    public JPanel createTitlePanel() {
        // GridLayout(1, 2) splits the row into two equal halves for title and classification.
        JPanel result = new JPanel(new GridLayout(1, 2));

        JPanel panel = new JPanel(new BorderLayout());

        JLabel label = Tools.createLabel("Title", ' ', title_field);
        panel.add(title_field);
        panel.setBorder(new LabelBorder(panel, label, 2));
        result.add(panel);

        panel = new JPanel(new BorderLayout());
        label = Tools.createLabel("Classification", ' ', classification_field);
        panel.add(classification_field);
        panel.setBorder(new LabelBorder(panel, label, 2));
        result.add(panel);

        return result;
    }

    protected JPanel createCompanyPanel() {
        // The same two-column layout, holding the sort key and the company.
        JPanel result = new JPanel(new GridLayout(1, 2));

        JPanel panel = new JPanel(new BorderLayout());

        JLabel label = Tools.createLabel("Sort By", '0', sort_by_field);
        panel.add(sort_by_field);
        panel.setBorder(new LabelBorder(panel, label, 2));
        result.add(panel);

        panel = new JPanel(new BorderLayout());
        label = Tools.createLabel("Company", '0', company_field);
        panel.add(company_field);
        panel.setBorder(new LabelBorder(panel, label, 2));
        result.add(panel);

        return result;
    }

    public JPanel createEntityPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints c = Tools.createConstraints();

        c.gridy = 0;
        // gridx -1 is GridBagConstraints.RELATIVE, so the entity field and then the checkbox are
        // placed left to right in row 0, with all extra width going to the field.
        c.gridx = -1;

        c.weightx = 1.0;
        panel.add(entity_field, c);

        c.weightx = 0.0;
        panel.add(use_entity_field, c);

        JLabel label = Tools.createLabel("Entity", ' ', entity_field);
        panel.setBorder(new LabelBorder(panel, label, 2));

        return panel;
    }

    public JPanel createAddressPanel() {
        // The multi-line address area sits above a row of City, State and Zip; city takes weight
        // 0.7, state and zip 0.1 each, and the labels none.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();

        JPanel p = new JPanel(new BorderLayout());
        p.add(address_field, BorderLayout.CENTER);

        panel.add(Tools.createLabel("City", ' ', city_field), c);
        c.weightx = 0.7;
        c.gridx = 1;
        panel.add(city_field, c);

        c.weightx = 0.0;
        c.gridx = 2;
        panel.add(Tools.createLabel("State", ' ', state_field), c);
        c.weightx = 0.1;
        c.gridx = 3;
        panel.add(state_field, c);

        c.weightx = 0.0;
        c.gridx = 4;
        panel.add(Tools.createLabel("Zip", ' ', zip_field), c);
        c.weightx = 0.1;
        c.gridx = 5;
        panel.add(zip_field, c);

        JPanel whole_panel = new JPanel(new BorderLayout());
        whole_panel.add(p, BorderLayout.CENTER);
        whole_panel.add(panel, BorderLayout.SOUTH);

        JLabel label = Tools.createLabel("Address", ' ', address_field);
        whole_panel.setBorder(new LabelBorder(whole_panel, label, 2));

        return whole_panel;
    }

    public EclipseTabbedPane createPhonePanel() {

        // Phone List is added first and WWW second, which the Alt+E and Alt+W key bindings depend
        // on.
        contact_pane = new EclipseTabbedPane(3);

        contact_pane.addTab("Phone List", phone_table.getScrollContainer(), 'P');
        contact_pane.addTab("WWW", www_table, 'W');

        return contact_pane;
    }

    public EclipseStatusBar createStatusBar() {
        // The status bar shows the contact ID, the red New Item marker and the view-only
        // indicator.
        EclipseStatusBar bar = new EclipseStatusBar();

        bar.add("Contact ID : ", id_label, 15, 0);
        bar.add(new_item_label, 10, .5);
        bar.add(getViewOnlyLabel(), 1.0);

        return bar;
    }

    protected Vector id_only_vector = new Vector();
    protected JLabel id_label;
    protected JLabel status_label;
    protected JLabel new_item_label;
    protected String passed_id;
    protected Contact passed_cont;
    /**
     * The record being edited; the handlers write into it, and null means nothing is loaded.
     */
    protected Contact contact;
    /**
     * Forces the Contact constructor into view-only and blocks deletion even when the record
     * allows edits.
     */
    protected boolean view_only_ovrd;
    protected EclipseTable phone_table;
    protected InputField id_field;
    protected InputField first_name_field;
    protected InputField middle_name_field;
    protected InputField last_name_field;
    protected InputField salutation_field;
    protected InputField entity_field;
    protected EclipseCheckBox use_entity_field;
    protected AddressInputArea address_field;
    protected ZipCodeValidator address_verf;
    protected AddressComponentInput city_field;
    protected AddressComponentInput state_field;
    protected ZipcodeInputField zip_field;
    protected InputField sort_by_field;
    protected InputField company_field;
    protected InputField title_field;
    protected InputField classification_field;
    protected EclipseTabbedPane contact_pane;
    protected WWWTable www_table;
    protected EMenu[] menu;
    /**
     * CONTACT.MAINT level cached by shouldShowPane; 0 until that runs.
     */
    protected int level = 0;
    /**
     * Address object shared by address_field, zip_field and address_verf.
     */
    protected AddressInformation addressInfo;
    /**
     * Set by any edit other than an ID change and cleared after a save, on Next Item and on New;
     * isLeavingAllowed runs its name check only when this is set or forced.
     */
    protected boolean changed = false;
    /**
     * True from New until the first edit; while true doSave writes nothing, so an untouched new
     * record is not stored.
     */
    protected boolean justCreated = false;
    /**
     * Set by disableEntityField and applied in frameOpened.
     */
    private boolean disableEntityField = false;
    private static final Logger LOGGER = Logger.getLogger(ContactMaint.class);

    protected void doNextItem() {
        int ret_val = 0;

        // Unsaved changes prompt first: Cancel stays put, Yes files and stays if filing fails, and
        // any other answer discards the edits.
        if ( (contact != null) && (contact.isChanged()) ) {
            ret_val = EclipseOptionPane.showSaveDialog("save",this);

            if ( ret_val == EclipseOptionPane.CANCEL_OPTION ) {
                return;
            } else if ( EclipseOptionPane.YES_OPTION == ret_val ) {
                if ( !fileIt() ) {
                    return;
                }
            }
        }
        // Dropping the record and clearing every field returns the pane to ID-only entry, as at
        // startup with no ID.
        contact = null;
        justCreated = false;

        clearAllFields();
        clearTabPanel();

        id_field.setValue("");

        setMenusEnabled(false);

        setIDOnly(true);

        id_field.requestFocus();

        id_label.setText("");
        new_item_label.setText("");
        changed = false;
    }

    private void clearTabPanel(){

        phone_table.clearTable();
        www_table.clearValue();

    }

    protected void doKeywords() {
        // Keywords are edited in a MultipleInputDialog that follows the pane's view-only state;
        // only an OK result writes the dialog's data back to KEYWORDS.
        EDynArray keywords = contact.getField(Contact.KEYWORDS);

        MultipleInputDialog mtd = new MultipleInputDialog("actionPerformed2","Contact Keywords",null);

        mtd.setViewOnly(isViewOnly());
        mtd.setData(keywords);
        String ret = mtd.showDialog(this);

        if ( ret.equals("OK") ) {
            keywords = mtd.getData();
            contact.setField(Contact.KEYWORDS,keywords);
        }
    }

    protected void doAddlInfoTask() {
        // Opens the CONTACT.ADDL.DATA form for this contact's ID, view-only when the dialog parent
        // is.
        FormScreen ud = new FormScreen(getDialogParent(),"CONTACT.ADDL.DATA",(getDialogParent()).isViewOnly(),contact.getID());
        ud.showForm();
    }

    protected void doClassificationMaint() {
        EclipseWindowController.createWindow(this,new EtermProgram("CLASS.MAINT","N\u00fd" + contact.getID()));
    }

    protected void doMaintLog() {
        // The log is keyed on CONTACT and the ID in id_field, with the display name also passed.
        MaintenanceLog mlog = new MaintenanceLog("CONTACT",id_field.getID(),id_field.getDisplayString());
        EclipseWindowController.createWindow(this,mlog);
    }

    protected void doSendFax() {
        ReportPrintOptions print_options = null;
        String phone_number="";

        // Uses the number in column 0 of the selected row; a blank number does nothing.
        int row = phone_table.getSelectedRow();

        phone_number=phone_table.getIDValueAt(row,0);

        if (phone_number.trim().equals("")){
            return;
        }

        print_options = new ReportPrintOptions();
        // Fax fields: 1 the number, 2 the contact's entity list, 3 the contact display name and 4
        // the user's name from Initials.NAME.
        FaxOptions fax_data = print_options.getFaxOptions();
        fax_data.setField(2,(contact.getField(Contact.ENTITY)));
        fax_data.setField(1,phone_number);
        fax_data.setField(3,id_field.getDisplayString());
        fax_data.setField(4,UserInformation.getField(Initials.NAME));
        print_options.setFaxOptions(fax_data);

        if ( phone_number.trim().equals("") ) {
            EclipseOptionPane.showErrorMessage("actionPerformed1",this,"Invalid fax number! System can not send fax.","Fax Error");
        } else {
            // The filled print options go to a FaxMemoSetup window.
            EclipseWindowController.createWindow(this,new FaxMemoSetup(print_options,true));
        }
    }

    protected void doDeleteContact() {
        int result = 1;

        // Deletion is refused when the pane was opened view-only or the record is view-only; with
        // no record loaded it only beeps.
        if ( !view_only_ovrd && (contact == null || !contact.isViewOnly()) ) {
            if ( contact == null ) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            result = EclipseOptionPane.showConfirmDialog("deleteContact2",this,"Delete this contact?",getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.INFORMATION_MESSAGE);

            // On Yes the record is deleted and dropped, then the blank form is shown in ID-only
            // mode with focus on the empty ID field.
            if ( result == EclipseOptionPane.YES_OPTION ) {
                contact.delete(this);
                contact = null;
            }

            if ( result == EclipseOptionPane.YES_OPTION ) {
                display();
                setIDOnly(true);
                id_field.setValue("");
                id_field.requestFocus();
            }
        } else {
            EclipseOptionPane.showErrorMessage("deleteContact1",this,"You can not delete a contact in view only mode.");
        }
    }

    protected void doEditControlList() {
        EDynArray users;
        EDynArray levels;

        if ( contact == null ) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // Users and levels are parallel lists handed to AccessControlListMaint; only an Update
        // result stores them back on the record.
        users = contact.getField(Contact.ACCESS_LIST_USERS);
        levels = contact.getField(Contact.ACCESS_LIST_LEVELS);

        AccessControlListMaint maint = new AccessControlListMaint(users,levels,isViewOnly());
        String result = EclipseWindowController.showDialog(this,maint,true);
        if ( result.equals("Update") ) {
            contact.setField(Contact.ACCESS_LIST_USERS,users);
            contact.setField(Contact.ACCESS_LIST_LEVELS,levels);
        }
    }

    protected void doViewEntity() {
        String id = "";
        Container maint;
        EDynArray disps, ids, type;
        MenuTableDialog dialog;
        boolean cm_view_only = false;

        if ( contact == null ) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // The entity field may hold several IDs. One is used directly; more than one are listed in
        // a MenuTableDialog with names from Tools.convertIDS, falling back to the raw IDs when
        // conversion returns null, and an empty choice ends the method.
        id = entity_field.getID();
        if ( id.equals("") ) {
            EclipseOptionPane.showErrorMessage("viewEntity",this,"No valid entity assigned to this contact!");
            return;
        }


        ids = new EDynArray(id);
        disps = Tools.convertIDS(ids,"TENTITY;X;1;1");

        if ( disps == null ) {
            disps = ids;
        }

        if ( ids.dcount(1) > 1 ) {
            dialog = new MenuTableDialog(this,disps.get(2),ids);
            dialog.setTitle("Select Entity");
            dialog.showDialog();

            id = dialog.getSelectedID();
            if ( id.equals("") ) {
                return;
            }
        }

        // Field 7 of the ENTITY record holds flags: positions 1 or 2 open customer maintenance,
        // otherwise positions 5 or 6 open vendor maintenance, and none of them opens nothing.
        // CUSTOMER.MAINT level 1 makes either window view-only.
        type = Tools.readRecord("ENTITY",id,7);
        if ( Authorization.getLevel("CUSTOMER.MAINT") == 1 ) {
            cm_view_only = true;
        }
        if ( Tools.uniBoolean(type.get(1,1))==true || Tools.uniBoolean(type.get(1,2))==true ){
            maint = new CustomerMaint(id,cm_view_only);
        }else if ( Tools.uniBoolean(type.get(1,5))==true || Tools.uniBoolean(type.get(1,6))==true ){
            maint = new VendorMaint(id,cm_view_only);
        }else{
            return;
        }

        EclipseWindowController.createWindow(this,maint);
    }

    protected String fullName() {
        // Joins first, middle and last with single blanks, skipping empty parts, so first Ann, no
        // middle and last Smith give "Ann Smith".
        StringBuffer buffer = new StringBuffer();
        boolean need_blank = false;

        String name_part = first_name_field.getID();
        if ( !name_part.equals("") ) {
            buffer.append(name_part);
            need_blank = true;
        }
        name_part = middle_name_field.getID();
        if ( !name_part.equals("") ) {
            if ( need_blank ) {
                buffer.append(" ");
            }
            buffer.append(name_part);
            need_blank = true;
        }
        name_part = last_name_field.getID();
        if ( !name_part.equals("") ) {
            if ( need_blank ) {
                buffer.append(" ");
            }
            buffer.append(name_part);
        }
        return buffer.toString();
    }

    protected void doEditCC() {
    	
    	
        // Three paths: no record beeps, an enabled Element or EPA add-on uses
        // ElementCreditCardMaint, and otherwise the plain CreditCardMaint edits CREDIT_CARD.
        if ( contact == null ) {
            Toolkit.getDefaultToolkit().beep();
          
        } else if (Tools.isElementEnabled() || Tools.isEPAEnabled()) {
        	
        	
            // The card dialog gets the contact's current on-screen details: 1 the full name, 2 the
            // address, 3 the zip with city and state in its second and third positions, 4 the
            // first WWW table value and 5 the first phone number.
            EDynArray addressOverride = new EDynArray();
            addressOverride.set(1, fullName());
            addressOverride.set(2, address_field.getID());
            addressOverride.set(3, zip_field.getID());

            addressOverride.set(3, 2, city_field.getID());
            addressOverride.set(3, 3, state_field.getID());

            addressOverride.set(4, www_table.getTableData().get(1, 1, 1));
            addressOverride.set(5, phone_table.getData().get(1, 1, 1));

            EDynArray creditData = new EDynArray();
            
            // The branch from getContactBranch decides which card data is used: EPA needs both the
            // add-on enabled and the branch accepted by EPATransaction.checkEPABranch, otherwise
            // the Element data is edited.
            String branch = getContactBranch();
            
            boolean useEpa = false;
            
            if (Tools.isEPAEnabled() && EPATransaction.checkEPABranch(branch)) {
                creditData = this.contact.getField(Contact.EPA_CC);
                useEpa = true;
            } else {
                creditData = this.contact.getField(Contact.ELEMENT_CC);
            }
           
            String elementDisplayEntity = new String(this.contact.getID());
        
            ElementCreditCardMaint ccm = new ElementCreditCardMaint(creditData,
                    addressOverride,this.contact.getAccountManager(),view_only,useEpa,branch);
            ccm.setStatusBarEntityDisplay("Contact : "+elementDisplayEntity); 

            String s = EclipseWindowController.showDialog(this, ccm, true);

            // Only Update writes the data back, into the same field it was read from.
            if (s.equals("Update")) {
                if (useEpa) {
                
                    this.contact.setField(Contact.EPA_CC,creditData);                	
                } else {
                    this.contact.setField(Contact.ELEMENT_CC, creditData);
                }
            }
        } else {
            // Without either add-on the stored CREDIT_CARD data is edited and written back only on
            // Update.
            EDynArray data = contact.getField(Contact.CREDIT_CARD);
            CreditCardMaint maint = new CreditCardMaint(data,isViewOnly());
        
            String result = EclipseWindowController.showDialog(this,maint,true);
            if ( result.equals("Update") ) {
                contact.setField(Contact.CREDIT_CARD,data);
            }
        }
    }

    protected void doEditWOE() {
        if ( contact == null ) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The dialog is view-only when the pane is, and also at WOE.MAINT level 1.
        boolean woe_vo = view_only;
        if ( Authorization.getLevel("WOE.MAINT") == 1 ) {
            woe_vo = true;
        }
        ContactWOEMaint maint = new ContactWOEMaint(contact,woe_vo);
        EclipseWindowController.showDialog(this,maint,true);
    }

    protected void doSpecifyCustomer() {
        EDynArray ids = null;
        EDynArray heading = null;
        EDynArray result = null;
        // The entity typed in is checked with the same validation as entity_field.
        Validation val = new Validation("S:VERF.ENT.ID","TENTITY;X;1;1");

        result = EclipseOptionPane.showInputDialog("specifyCustomer1",this,"Specify an entity",val,15);
        if ( result == null || result.equals("") ) {
            return;
        }

        // CONTACT.FIND takes the entity in argument 0 with "1" and "0" in arguments 2 and 3, and
        // returns its contacts in argument 1: position 1 holds the contact IDs and position 2
        // their display text.
        try {
            EclipseSubroutine subr = new EclipseSubroutine("CONTACT.FIND",7);
            subr.setArg(0,result.get(1,1,1));
            subr.setArg(2,"1");
            subr.setArg(3,"0");
            subr.call();
            ids = new EDynArray(subr.getArg(1));
            heading = new EDynArray("\u00fd25");

        } catch (Exception e) {
            // A failed call is logged rather than shown to the user.
            LOGGER.error("Failed to complete call to subroutine CONTACT.FIND.", e);
        }

        if ( result == null || result.equals("") ) {
            return;
        }
        // No display entries means the entity has no contacts.
        if ( ids.get(2).dcount(1) < 1 ) {
            EclipseOptionPane.showErrorMessage("specifyCustomer2",this,"The selected entity is not associated with a contact.");
            return;
        }

        // The chosen contact is opened through openContact, which first files any pending changes
        // on the current one.
        MenuTableDialog mt = new MenuTableDialog(this,"Select A Contact",heading,ids.get(2), ids.get(1));
        mt.setTableSize(200,50);
        mt.showDialog();

        String id = mt.getSelectedID();
        if ( id != null && !id.equals("") ) {
            openContact(id);
        }
    }

    protected void doSave() {
        boolean update = false;

        if ( (contact == null) ) {
            return;
        }

        boolean forcePrompt = false;

        // A save with no edits forces the name check, so an empty-named record is reported even
        // when untouched.
        if (!changed){
            forcePrompt  = true;
        }

        if ( !isLeavingAllowed(forcePrompt) ) {
            return;
        }

        // Nothing is written unless the record has changes and has been edited since New;
        // checkRequiredFields can also stop the save.
        if ( (contact.isChanged()) && (!justCreated) ) {
            if (checkRequiredFields() == false){
                return;
            }

            if ( use_entity_field.isSelected() ) {
                contact.setField(Contact.USE_ENTITY_ADDRESS, "1");
            } else {
                contact.setField(Contact.USE_ENTITY_ADDRESS, "0");
            }
            // Unlike fileIt, a successful save also calls updateLastRecordAccessed and revalidates
            // id_field before reopening the contact by ID.
            update = contact.update(this,false,false);

            if ( update ) {
                contact.updateLastRecordAccessed();
                setTitle(getTitle());
                setIDDisplay();
                id_field.doValidation(false,false,true);
                openContact(id_field.getID());
                changed = false;
            }

            return;
        }
    }

    protected void doUseEntityAddress() {
        // Unchecking also wipes the address from form and record, so the contact is left with no
        // address rather than the copied entity one.
        boolean selected = use_entity_field.isSelected();
        useAddress(selected);
        if ( !selected ) {
            clearAddress();
        }
    }

    protected void doNewContact() {
        int ret_val = 0;

        // The pane leaves view-only first so a new record can be entered.
        setViewOnly(false);

        // Pending changes: Cancel aborts, Yes files and aborts if filing fails, No discards.
        if ( (contact != null) && (contact.isChanged()) ) {
            ret_val = EclipseOptionPane.showConfirmDialog("newContact",this,"Save changes to current contact?","Save Changes",EclipseOptionPane.YES_NO_CANCEL_OPTION,EclipseOptionPane.WARNING_MESSAGE);

            if ( ret_val == EclipseOptionPane.CANCEL_OPTION ) {
                return;
            } else if ( EclipseOptionPane.YES_OPTION == ret_val ) {
                if ( !fileIt() ) {
                    return;
                }
            }
        }

        // While justCreated is set, New does not replace the untouched new record with another;
        // the first edit clears the flag.
        if ( !this.justCreated ) {
            // A Contact("NEW") is created, its ID shown in the status bar and the New Item marker
            // set.
            setContact(new Contact("NEW"));
            id_label.setText(contact.getID());
            new_item_label.setText("New Item");
            justCreated = true;
            changed = false;

            // ret_val still holds its initial 0 when no save prompt was shown, and then the method
            // returns with the title from setContact; the New Contact Creation title is set only
            // when the prompt returned a non-zero answer.
            if ( ret_val == 0 ) {
                return;
            }

            setTitle("Contact Maintenance - New Contact Creation");
            new_item_label.setText("New Item");
        }
    }

    public void inputValueChanged(TableInputChangeEvent evt) {

        // Only edits coming from the phone table's model are written back, one row at a time.
        if ( evt.getSource().equals(phone_table.getModel()) ) {
            int row = evt.getRow();

            updatePhoneTable(row);
        }
    }

    public void tableChanged(TableModelEvent evt) {
        // Inserts and deletes shift every later row, so the whole table is rewritten to keep
        // record positions aligned with rows; plain cell updates are left to the per-row handler.
        if ( evt.getType() == TableModelEvent.DELETE || evt.getType() == TableModelEvent.INSERT ) {
            savePhoneTable();
        }
    }

    public void inputValueChanged(InputChangeEvent evt) {
        Object source = evt.getSource();

        // Typing an ID opens that contact, filing the current one first; an empty ID switches the
        // record menus off before the attempt.
        if ( source.equals(id_field) ) {
            if ( id_field.getID().equals("") ) {
                setMenusEnabled(false);
            }
            openContact(id_field.getID());
        } else if ( source.equals(use_entity_field) ) {
            // Returning here skips the changed flag at the end, so toggling the checkbox alone
            // does not mark the form as edited.
            doUseEntityAddress();
            return;
        } else if ( source.equals(address_verf) ){
            // A validator event copies city, state and the zip's display string into the record,
            // since those widgets have no listener of their own.
            contact.setField(Contact.CITY,city_field.getID());
            contact.setField(Contact.STATE,state_field.getID());
            contact.setField(Contact.ZIP,zip_field.getDisplayString());
        } else if ( source.equals(entity_field) ) {
            // Both ENTITY and COMPANY receive the entity ID, while the company field shows the
            // name at position (2,1) of the entity value and is locked.
            contact.setField(Contact.ENTITY, entity_field.getID());
            contact.setField(Contact.COMPANY, entity_field.getID());
            EDynArray tmp = entity_field.getValue();
            company_field.setValue(tmp.toString(2, 1));
            company_field.setEditable(false);

            // Removing the entity unlocks the company, clears the address and unchecks the box if
            // the entity address was in use, and disables the checkbox; useAddress below then
            // refreshes the address state for the new entity either way.
            if ( entity_field.getID().equals("") ) {
                company_field.setEditable(true);
                if ( use_entity_field.isSelected() ) {
                    clearAddress();
                    use_entity_field.setSelected(false);
                }
                use_entity_field.setEnabled(false);
            } else {
                use_entity_field.setEnabled(true);
            }
            useAddress(use_entity_field.isSelected());
        }

        // ID changes clear the New Item marker, and each data field writes its value to the
        // matching record field; name changes also rebuild the ID display.
        if ( source.equals(id_field) ) {
            new_item_label.setText("");
        } else if ( source.equals(first_name_field) ) {
            contact.setField(Contact.FIRST_NAME, first_name_field.getID());
            setIDDisplay();
        } else if ( source.equals(salutation_field) ) {
            contact.setField(Contact.SALUTATION, salutation_field.getID());
        } else if ( source.equals(address_field) ) {
            contact.setField(Contact.ADDRESS, address_field.getID());
        } else if ( source.equals(classification_field) ) {
            contact.setField(Contact.CLASSIFICATION, classification_field.getID());
        } else if ( source.equals(title_field) ) {
            contact.setField(Contact.TITLE, title_field.getID());
        } else if ( source.equals(sort_by_field) ) {
            contact.setField(Contact.SORTBY, sort_by_field.getID());
        } else if ( source.equals(company_field) ) {
            contact.setField(Contact.COMPANY, company_field.getID());
        } else if ( source.equals(last_name_field) ) {
            contact.setField(Contact.LAST_NAME, last_name_field.getID());

            // An empty sort key is filled from the first three letters of the last name plus the
            // first three of the first name: last Anderson and first Jo give "AndJo".
            if ( (sort_by_field.getID().equals("")) ) {
                String last_name = last_name_field.getID();
                String ln = "";

                if ( last_name.length() > 3 ) {
                    ln = last_name.substring(0, 3);
                } else {
                    ln = last_name;
                }

                String first_name = first_name_field.getID();
                String fn = "";

                if ( first_name.length() > 3 ) {
                    fn = first_name.substring(0, 3);
                } else {
                    fn = first_name;
                }

                String value = ln + fn;

                sort_by_field.setValue(value);
                contact.setField(Contact.SORTBY, value);
            }
            setIDDisplay();
        } else if ( source.equals(middle_name_field) ) {
            contact.setField(Contact.MIDDLE_NAME, middle_name_field.getID());
            setIDDisplay();
        }
        // Any edit other than an ID change marks the form changed and ends the just-created state,
        // so the next save writes the record.
        if ( !source.equals(id_field) ) {
            changed = true;
            justCreated = false;
        }
    }

    public void disableEntityField() {
        // Takes effect when frameOpened runs, which then disables entity_field.
        this.disableEntityField = true;
    }
    
    
    protected String getContactBranch() {
        try {

            // CONTACT.GET.BRANCH takes the contact ID in argument 0 and returns the branch in
            // argument 1 and an error message in argument 2, an empty message meaning success. On
            // a reported error or an exception the user sees a message and null is returned.
            EclipseSubroutine subr = new EclipseSubroutine("CONTACT.GET.BRANCH", 3);

            subr.setArg(0, this.contact.getID());

            subr.call();

            String errMsg = subr.getArg(2);

            if (errMsg.equals("")) {
                return subr.getArg(1).toString();
            } else {
                EclipseOptionPane.showErrorMessage("LOAD_ERROR", this, errMsg);
                return null;
            }
        } catch (Exception e) {
            EclipseOptionPane.showErrorMessage("SETUP_ERROR", this, "Error loading Contact Branch");
            LOGGER.error("Error loading Contact Branch",e);
            return null;
        } 
    }

}
