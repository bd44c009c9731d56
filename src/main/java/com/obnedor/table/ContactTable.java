package com.obnedor.table;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponentDelegate;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Contact;
import com.obnedor.files.Entity;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * GUI component representing the table of contacts for a business record.
 * <p>
 * This table definition can contain a column of checkboxes that can be checked
 * or unchecked.  The table is not user editable.
 */
@SuppressWarnings("serial")
public class ContactTable extends JPanel implements ActionListener, MouseListener, TableInputChangeListener {

  private String entity_id;
  private Entity entity;
  private EDynArray contact_list;
  private EDynArray phone_list;
  private EDynArray id_list;
  private EDynArray ttl_list;
  private EclipseTable contact_table;
  private JCheckBox  all_contacts_cb;
  private EButton create_new_button;


  // ========================================================================
  //                                           Constructor

  /**
   * Constructor allowing the names of the column headings to be set
   *
   * @param title1  name of the first column
   * @param title2  name of the second column
   * @param title3  name of the third column
   */
  public ContactTable(String title1, String title2, String title3){
  
    this(title1, title2, title3, "");
  }


  /**
   * Constructor allowing the names of the column headings to be set
   *
   * @param title1  name of the first column
   * @param title2  name of the second column
   * @param title3  name of the third column
   * @param title4  name of the checkbox column, or empty for no such column
   */
  public ContactTable(String title1, String title2, String title3, String title4){

    super(new BorderLayout());

    EMenuItem[] items = new EMenuItem[1];
    {
      items[0] = new EMenuItem("View Contact");
      items[0].setActionCommand("View Contact");
      items[0].addActionListener(this);
    }

    // An empty fourth title means the table is built without the checkbox column. A null title4
    // would throw a NullPointerException here.
    if (title4.isEmpty()){

      this.contact_table = new EclipseTable(createColumnHeadings(title1, title2, title3), false);
    } else {

      this.contact_table = new EclipseTable(createColumnHeadings(title1, title2, title3, title4), false);
    }

    contact_table.addMouseListener(this);

    contact_table.setPopupMenuItems(items);
    contact_table.setSaveSettingsEnabled(false);

    contact_table.setHelpID("contactTable");
    JScrollPane contact_scroll = new JScrollPane(contact_table);

    this.all_contacts_cb = new EclipseCheckBox("showAll_inp", "Show All Contacts");
    all_contacts_cb.setEnabled(false);

    all_contacts_cb.addActionListener(this);

    this.create_new_button = new EButton("", "Create New Contact");
    create_new_button.setMnemonic('r');

    create_new_button.addActionListener(this);
    create_new_button.setEnabled(false);

    int    level = Authorization.getLevel("CONTACT.MAINT");
    boolean  ok  = Authorization.checkKey("CONTACT.MAINT");

    // The button starts disabled, and setEntityId enables it only when this same check passes.
    if (! ok || level < 2){

      create_new_button.setEnabled(false);
    }

    JPanel contact_ctr = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
    contact_ctr.add(all_contacts_cb);
    contact_ctr.add(create_new_button);

    add(contact_scroll, BorderLayout.CENTER);
    add(contact_ctr, BorderLayout.NORTH);

    if (title4.isEmpty()){

      // The extra checkbox column gets a wider and taller initial viewport.
      setTableSize(new Dimension(200, 20));
    } else {

      setTableSize(new Dimension(300, 40));
    }

    contact_table.addTableInputChangeListener(this);

    // install component delegate
    this.ecomp_delegate = new EComponentDelegate(this);
  }


  /**
   * Create the column headers for the table. This method can be overridden in
   * order to provide a different column headings layout for the table.
   *
   * @param title1  name of the first column
   * @param title2  name of the second column
   * @param title3  name of the third column
   */
  protected EclipseTableColumn[] createColumnHeadings(String title1, String title2, String title3){
  
    EclipseTableColumn[] column_settings = {
        TableColumnFactory.createReadOnlyColumn(title1, false, 25),
        TableColumnFactory.createReadOnlyColumn(title2, false, 15),
        TableColumnFactory.createReadOnlyColumn(title3, false, 15),
    };

    return column_settings;
  }

  /**
   * Create the column headers for the table. This method can be overridden in
   * order to provide a different column headings layout for the table.
   *
   * @param title1  name of the first column
   * @param title2  name of the second column
   * @param title3  name of the third column
   * @param title4  name of the checkbox column
   */
  protected EclipseTableColumn[] createColumnHeadings(String title1, String title2, String title3, String title4){
  
    EclipseTableColumn[] column_settings = {
        TableColumnFactory.createReadOnlyColumn(title1, false, 25),
        TableColumnFactory.createReadOnlyColumn(title2, false, 15),
        TableColumnFactory.createReadOnlyColumn(title3, false, 15),
        TableColumnFactory.createCheckBoxColumn(title4)
    };

    return column_settings;
  }


  /**
   * Set preferred number of rows and columns to be shown in the table.
   *
   * @param d  dimension of the table in terms of rows and columns
   */
  public void setTableSize(Dimension d){

    contact_table.setPreferredScrollableViewportSize(d);
  }


  /**
   * Load contact data for an entity.
   *
   * @param entity  entity record
   */
  public void setEntity(Entity entity){
    
    // store record
    this.entity = entity;
    
    setEntityId(entity.getID());
  }


  /**
   * Load contact data for an entity.
   *
   * @param cn  entity id
   */
  public void setEntityId(String cn){

    // A null or empty ID leaves the current rows, lists and control states unchanged.
    if (cn == null || cn.equals("")) return;

    // store entity
    this.entity_id = cn;

    // enable 'Show All Contacts' checkbox
    all_contacts_cb.setEnabled(true);

    // enable  'Create New Contact' button
    create_new_button.setEnabled(Authorization.checkKey("CONTACT.MAINT") && Authorization.getLevel("CONTACT.MAINT") >= 2);

    // get contacts and numbers from the entity
    
    try{
    
      EclipseSubroutine get_contact = new EclipseSubroutine("JAVA.CONTACT.FIND", 6);
      get_contact.setArg(0, cn);
      // Argument 5 set to "1" asks for all contacts, which is driven by the checkbox. Arguments 1
      // to 4 are outputs read after the call.
      get_contact.setArg(5, all_contacts_cb.isSelected() ? "1" : "");
      
      get_contact.call();
      
      id_list      = new EDynArray(get_contact.getArg(1));
      contact_list = new EDynArray(get_contact.getArg(2));
      ttl_list     = new EDynArray(get_contact.getArg(3));
      phone_list   = new EDynArray(get_contact.getArg(4));
    } catch (SessionException e){
    
      // When the call fails, the table is cleared and no contacts are shown.
      LOGGER.error("Failed to complete call to subroutine JAVA.CONTACT.FIND.", e);
      clearTable();
      return;
    }

    // clear the existing data from the tables
    clearTable();

    // get the number of phone records to be added to the table
    int phone_count = id_list.dcount();

    // allocate DynArray for table's data
    EDynArray table_data = new EDynArray();
    // Each list value maps to one table row, so rows here are one-based.
    String    curID      = "";

    // build DynArray with holding data which will be assigned to the table
    for (int row = 1; row <= phone_count; row++){

      table_data.set(row, 1, contact_list.get(row));
      table_data.set(row, 2, ttl_list.get(row));
      table_data.set(row, 3, phone_list.get(row));

      // check the rows whose ids are among the selected ids
    		if (selectedIDs != null)
    		{
    			curID = id_list.get(row).toString();
    			// A row's checkbox is ticked when its ID is found in selectedIDs, so
    			// setSelectedIDs has to be called before loading to take effect.
    			if(Tools.locate(curID, selectedIDs, 0) >= 0)
    				table_data.set(row, 4, "1");
    		}	
     }   
    EDynArray t_data = table_data;
    // The IDs are attached as additional data under the key "IDS". viewContact reads them back by
    // row.
    contact_table.setData(t_data, true, "IDS", id_list);
  }


  /**
   * Perform some actions.
   *
   * @param e  triggering event
   */
  public void actionPerformed(final ActionEvent e) {

  	 // On the Swing UI thread the work is re-posted through a worker and this method returns. The
  	 // worker calls actionPerformed again off that thread, and the rest of the method then runs
  	 // there.
  	 if (EclipseThreadHelper.isThreadForSwingUI()){

   			EclipseThreadWorker doRun = new EclipseThreadWorker(){
    		 
    		 @Override
			protected Void run(){

    		 			ContactTable.this.actionPerformed(e);
    		 			return null;
    		 	}
    	};

    	ContentPane cp = getContentPane();
    	if (cp == null){
    	   doRun.runLaterWithoutUI();
    	} else {
    	
    	   doRun.runWithContentPane(cp);
    	}
    	 	
    	return;
    }
  	 
  	 
    Object src = e.getSource();

    // Toggling the checkbox reloads the list with or without all contacts.
    if (src.equals(all_contacts_cb)){
    
      setEntityId(entity_id);
    }

    if (e.getActionCommand().equals("View Contact")) {
      viewContact();
    }

    if (e.getActionCommand().equals("Create New Contact")) {
	    createNewContact();
    }
  }

	/**
	 * This walks up the container chain, starting at this component, and returns the nearest
	 * ContentPane, or null if there is none.
	 */
	private ContentPane getContentPane() {
		Container parent = this;
		while(parent != null) {
			if (parent instanceof ContentPane)
				return (ContentPane) parent;
			else {
				parent = parent.getParent();
			}
		}
		return null;
	}

	/**
    * Open a new contact screen.
   */
  protected void createNewContact(){

	    if (entity_id == null || entity_id.equals("")) return;

	    Contact contact = new Contact("NEW", entity_id);
	    
	    final ContactMaint cm = new ContactMaint(contact);
	    
	    Component parent  = getParent();
	   
	    // check to see if we have a parent
	    while(parent != null){

	      if (parent instanceof ContentPane){
	        break;
	      }
	      
	      parent = parent.getParent();
	    }

	    // display
        EclipseWindowController.showDialog((ContentPane)parent, cm, true);
	
        // refresh the authorized names from the stored entity record
        if (entity != null){
        
           // Field 29 of the ENTITY record is re-read after the dialog, because creating a contact
           // may change the authorized names. The held record is updated only when the stored
           // value is non-empty and differs from it.
           EDynArray authList = Tools.readRecord("ENTITY", entity.getID(), 29);

           if (! authList.toString().isEmpty() && ! entity.getField(Entity.AUTH_NAMES).toString().equals(authList.toString())){

              entity.setField(Entity.AUTH_NAMES, authList);
           }
        }

        // refresh
        setEntityId(entity_id);
  }

  
  /**
   * Clear the contact table.
   */
  private void clearTable(){
    contact_table.setData(new EDynArray(""));
  }


  /**
   * Implementation of interface MouseListener.
   *
   * @param e  triggering event
   */
  public void mouseClicked(MouseEvent e){
    // Only double clicks open a contact. The work runs in a worker, as in actionPerformed.
    if (e.getClickCount() > 1){
      EclipseThreadWorker doRun = new EclipseThreadWorker(){
   		 @Override
		protected Void run(){
   		 
   			ContactTable.this.viewContact();
   			return null;
   		 }
   	   };
   	   
   	   ContentPane cp = getContentPane();
       if (cp == null){
   	      doRun.runLaterWithoutUI();
       } else {
       
   	      doRun.runWithContentPane(cp);
       }
    }
  }

  /**
   * Implementation of interface MouseListener.
   *
   * @param e  triggering event
   */
  public void mousePressed(MouseEvent e){
  }

  /**
   * Implementation of interface MouseListener.
   *
   * @param e  triggering event
   */
  public void mouseReleased(MouseEvent e){
  }

  /**
   * Implementation of interface MouseListener.
   *
   * @param e  triggering event
   */
  public void mouseEntered(MouseEvent e){
  }

  /**
   * Implementation of interface MouseListener.
   *
   * @param e  triggering event
   */
  public void mouseExited (MouseEvent e){
  }

  /**
   * Open the maintenance popup for the selected contact, then refresh the table.
   */
  protected void viewContact(){
	  
    int row = contact_table.getSelectedRow();
    // The row index is passed to getAdditionalData unchanged, including -1 when nothing is
    // selected.
    String id = contact_table.getAdditionalData("IDS", row).toString();
    TableFocusState prevFocusState = contact_table.getFocusState();
    if (id != null && !id.equals("")) {
      EclipseWindowController.showDialog(ecomp_delegate.getParentContentPane(), new ContactMaint(id), true);
    }      
    setEntityId(entity_id);
    // The reload replaces the table's data, so the focus state is saved before the dialog and
    // restored afterwards.
    contact_table.setFocusState(prevFocusState);
  }


  // ========================================================================
  //                                                   Access to table methods

  /**
   * Set whether the underlying table is editable.
   *
   * @param b  the underlying table is editable if b is true
   */
  public void setEnabled(boolean b) {
    // This only toggles editability. The component itself stays enabled.
    contact_table.setEditable(b);
  }
  
  
	/**
	 * This method is called when the table contents change
	 * The changed flag will be returned true for every change event
	 *
	 * @param   e  event object
	 */
	public void inputValueChanged(TableInputChangeEvent e){
		// The flag is never reset, so it means any edit since construction.
		changed = true;	
	}
	
 
	/**
	 * This method can be called to determine if the contact table is changed since being instantiated
	 *
	 * @return  true if the table has changed
	 */
	public boolean tableHasChanged(){
		return changed;	
	}

	
  public EclipseTable getTable(){
    return contact_table;
  }
  
  public EButton getNewContactButton(){
    return create_new_button;
  }
  
  private boolean changed = false;
  private EComponentDelegate ecomp_delegate;
  private static final Logger  LOGGER   = Logger.getLogger(ContactTable.class);

  private EDynArray selectedIDs = null;
  
  public void setSelectedIDs(EDynArray ids){
	  selectedIDs = ids;
  }
}
