package com.obnedor.table;

import com.obnedor.EComponentDelegate;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.Entity;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.Initials;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * GUI component representing the table of phone contacts for a company record.
 * <p>
 * This table is used by components maintaining information for a company record.
 */
@SuppressWarnings("serial")
public class CompanyPhoneTable extends JScrollPane implements TableModelListener, ActionListener {
  private boolean view_only;
  private Entity entity;
  private EDynArray contact_list;
  private EDynArray phone_list;
  private EclipseTable phone_table;
  private EventListenerList listenerList;
  private EComponentDelegate comp_delegate;


  // ========================================================================
  //                                           Constructor

  /**
   * Constructor allowing the names of the column headings to be set
   *
   * @param title1  name of the first column
   * @param title2  name of the second column
   */
  public CompanyPhoneTable(String title1, String title2) {
    this(title1, title2, false);
  }

  /**
   * Constructor allowing the names of the column headings and the view only
   * state of the table to be set.
   *
   * @param title1     name of the first column
   * @param title2     name of the second column
   * @param vonly      table is view only if true
   */
  public CompanyPhoneTable(String title1, String title2, boolean vonly) {
    EMenuItem[] menu_items = new EMenuItem[1];
    EMenuItem m;
    {
      m = new EMenuItem("Send Fax");
      m.addActionListener(this);
      menu_items[0] = m;
    }

    listenerList = new EventListenerList();

    // set view only flag
    this.view_only = vonly;

    // create table component
    this.phone_table = new EclipseTable(createColumnHeadings(title1, title2), !view_only);
    phone_table.setName("phoneTable");

    // add listener to table
    phone_table.addTableInputChangeListener(new TableInputChangeListener(){
        public void inputValueChanged(TableInputChangeEvent e) {
          int row    = e.getRow();
          int column = e.getColumn();
          if ((row > -1) && (column > -1)) {
            // Row and column are zero-based view indexes, while the EDynArray values are
            // one-based, so row 0 reads value 1. Either index is -1 when no cell applies, and the
            // event is then dropped.
            String new_value = phone_table.getDisplayValueAt(row, column).toString();
            if (column == 0) {
              // The old value comes from the list as loaded by setEntity, not from the table.
              // Until saveData runs, every edit in a row reports the loaded value as its old
              // value.
              fireInputChangeEvent(contact_list.get(1, row+1).toString(), new_value);
            } else {
              fireInputChangeEvent(phone_list.get(1, row+1).toString(), new_value);
            }
          }
        }
      });
    phone_table.setEnterToTabMap();
    phone_table.setPopupMenuItems(menu_items);
    phone_table.setSaveSettingsEnabled(false);
    phone_table.setHelpID("phoneTable");

    // In a view-only table the model listener is never added, so tableChanged never fires and the
    // lists are never altered by deletes.
    if (!view_only) phone_table.getModel().addTableModelListener(this);

    // set preferred size of the scrollable viewport
    Dimension default_dim = new Dimension(phone_table.getPreferredSize().width, 20);
    // The preferred width comes from the column layout built above. The height of 20 is only the
    // starting viewport height and can be changed later through setTableSize.
    setTableSize(default_dim);

    // set scroll pane's viewport
    setViewportView(phone_table);

    // install component delegate
    this.comp_delegate = new EComponentDelegate(this);
  }


  /**
   * Set preferred number of rows and columns to be shown in the table.
   *
   * @param d  dimension of the table in terms of rows and columns
   */
  public void setTableSize(Dimension d) {
    phone_table.setPreferredScrollableViewportSize(d);
  }


  /**
   * Create the column headers for the table. This method can be overridden in
   * order to provide a different column headings layout for the table.
   *
   * @param title1  name of the first column
   * @param title2  name of the second column
   */
  protected EclipseTableColumn[] createColumnHeadings(String title1, String title2) {
    EclipseTableColumn[] column_settings = {
                                            TableColumnFactory.createInputTableColumn(title1, null, 25, true, false, !view_only),
                                            TableColumnFactory.createInputTableColumn(title2, null, 25, true, false, !view_only)
    };
    return column_settings;
  }


  /**
   * Load phone contact data for a company.
   *
   * @param entity_record  company record
   */
  public void setEntity(Entity entity_record) {

    // clear the table
    clearTable();

    // store record
    this.entity = entity_record;

    // get contacts and numbers from the company record
    contact_list = entity.getField(Entity.CONTACTS);
    // Both lists are taken from the record as returned by getField. saveData later clears them,
    // refills them and writes them back, so the record's fields are only updated through saveData.
    phone_list   = entity.getField(Entity.PHONES);

    // get the larger of the two lists
    int phone_count = contact_list.dcount(1);
    // The contact and phone lists may have different lengths. The longer one sets the row count,
    // and missing entries in the shorter list show as blank cells. For example, 3 contacts and 5
    // phones give 5 rows.
    if (phone_count < phone_list.dcount(1)) phone_count = phone_list.dcount(1);

    // allocate DynArray for table's data
    EDynArray table_data = new EDynArray("");

    // build DynArray with holding data which will be assigned to the table
    for (int row = 0; row < phone_count; row++) {

      // create array to hold the data for the row
      String[] row_data = { contact_list.get(1, row+1).toString(),
                            phone_list.get(1, row+1).toString() };

      // convert data to lower case before adding to table data array
      EDynArray info = new EDynArray();
      info.set(1, row_data[0]);
      info.set(2, row_data[1]);
      // Both cells are lowercased before display. Saving takes the displayed text, so a save
      // writes lowercase values back to the record.
      info = new EDynArray(Tools.lower(info));

      // add row to table's data
      if (row > 0) {
        // Index -1 appends a new row. The first row cannot be appended to the empty array, so it
        // is set as the whole value instead.
        table_data.set(-1, info);
      } else {
        table_data.setValue(info.toString());
      }
    }

    // set data to table
    phone_table.setData(table_data);

    // revalidate and repaint the table
    phone_table.invalidate();
    phone_table.revalidate();

    // The table is invalidated again after revalidate so the repaint works from the new layout.
    phone_table.invalidate();
    phone_table.repaint();
  }


  /**
   * Clear the phone table.
   */
  public void clearTable() {
    phone_table.setData(new EDynArray(""));
    // After clearing, contact_list and phone_list are null. Calling saveData, or an edit event,
    // before the next setEntity will throw a NullPointerException.
    contact_list = null;
    phone_list   = null;
  }


  /**
   * Save user changes to company record.
   */
  public void saveData() {

    // clear the existing data from company record
    contact_list.clearValue();
    // Both lists are emptied first, so rows deleted in the table do not survive in the record.
    phone_list.clearValue();

    // write the contact and phone DynArrays with data from the table
    for (int i = 0; i < phone_table.getRowCount()-1; i++) {

      // store contact name in column 1 and phone number in column 2
      contact_list.set(1, i+1, phone_table.getDisplayValueAt(i, 0));
      // The loop stops one short of getRowCount, which leaves out the table's last row. Cells are
      // stored at one-based positions i+1.
      phone_list.set(1, i+1, phone_table.getDisplayValueAt(i, 1));
    }

    entity.setField(Entity.CONTACTS, contact_list);
    entity.setField(Entity.PHONES, phone_list);
  }


  // ========================================================================
  //                                   Handling of InputChangeEvents

  /**
   * Add InputChangeListener
   *
   * @param   listener to be added
   */
  public void addInputChangeListener(InputChangeListener listener) {
    listenerList.add(InputChangeListener.class, listener);
  }


  /**
   * Remove InputChangeListener
   *
   * @param   listener to be removed
   */
  public void removeInputChangeListener(InputChangeListener listener) {
    listenerList.remove(InputChangeListener.class, listener);
  }


  /**
   * Alert objects that a change has occurred in the table. An InputChangeEvent
   * is created and then dispatched.  This method can be overridden in order to
   * provide additional control when the event gets fired.
   *
   * @param   old_value  old value
   * @param   new_value  new value
   */
  @SuppressWarnings("unchecked")
  protected void fireInputChangeEvent(String old_value, String new_value) {
	  
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event

    // the same value is used for both the left and right values
    InputChangeEvent event = new InputChangeEvent(this, old_value, old_value, new_value, new_value);

    // EventListenerList stores entries as class and listener pairs. Stepping back by 2 from the
    // last pair notifies listeners in reverse order of registration.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == InputChangeListener.class) {
        ((InputChangeListener) listeners[i + 1]).inputValueChanged(event);
      }
    }
  }


  // ========================================================================
  //                                          Methods implementing interfaces

  /**
   * Implementation of interface TableModelListener. If a row was deleted or
   * the data was updated, an inputValueChanged event is then fired.
   *
   * @param evt  triggering event
   */
  public void tableChanged(TableModelEvent evt) {

    // get row and column that were updated
    int row    = evt.getFirstRow();
    int column = evt.getColumn();

    // was a row deleted?
    int type = evt.getType();
    if (type == TableModelEvent.DELETE) {
      // For a delete, the reported old value is the contact name only. Both entries are blanked
      // rather than removed, so the rows below keep their positions.
      fireInputChangeEvent(contact_list.get(1, row+1).toString(), "");
      contact_list.set(1, row+1, "");
      phone_list.set(1, row+1, "");
    }

    if (type == TableModelEvent.UPDATE) {
      // The column is -1 (ALL_COLUMNS) for updates that cover a whole row. These produce no input
      // event.
      if ((row > -1) && (column > -1)) {
        String new_value = phone_table.getDisplayValueAt(row, column).toString();
        if (column == 0) {
          fireInputChangeEvent(contact_list.get(1, row+1).toString(), new_value);
        } else {
          fireInputChangeEvent(phone_list.get(1, row+1).toString(), new_value);
        }
      }
    }
  }


  /**
   * Implementation of interface ActionListener. Determines the action and
   * proceeds accordingly.
   *
   * @param evt  triggering event
   */
  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    if (cmd.equals("Send Fax")) {
      // Without a loaded record there is no ID to attach to the fax, so the action does nothing.
      if (this.entity == null) return;

      int row = phone_table.getSelectedRow();

      // get the contact name and phone number for the company record and row selection
      String phone_number = phone_list.get(1, row+1).toString();
      // If no row is selected, getSelectedRow returns -1, which reads position 0 of each list.
      String fax_contact  = contact_list.get(1, row+1).toString();

      // make sure we have an acceptable fax number
      if (phone_number.trim().equals("")) {
        EclipseOptionPane.showErrorMessage("actionPerformed", comp_delegate.getParentContentPane(), "Cannot send a fax. Invalid fax number.", "Fax Error");
      } else {

        // get the logged on user's name
        EDynArray username = UserInformation.getField(Initials.NAME);

        // get report print options object
        ReportPrintOptions print_options = new ReportPrintOptions();
        FaxOptions fax_data = print_options.getFaxOptions();

        // add some more data to fax_data field
        fax_data.setField(2, entity.getID());
        // Fax fields are 1 for the number, 2 for the entity ID, 3 for the contact and 4 for the
        // user name.
        fax_data.setField(1, phone_number);
        fax_data.setField(3, fax_contact);
        fax_data.setField(4, username);
        print_options.setFaxOptions(fax_data);

        // popup fax memo setup
        EclipseWindowController.createWindow(comp_delegate.getParentContentPane(), new FaxMemoSetup(print_options, true));
      }
    }
  }


  // ========================================================================
  //                                                   Access to table methods

  /**
   * Set whether the underlying table is enabled or disabled.
   *
   * @param b  the underlying table is enabled if b is true
   */
  @Override
  public void setEnabled(boolean b) {
    phone_table.setEnabled(b);
  }


  /**
   * Get the underlying table in the form of an EDynArray.
   *
   * @return  the table in the form of an EDynArray
   */
  public EDynArray getTableData() {
    return phone_table.getData();
  }


  /**
   * Set the data to be represented by the underlying table.
   *
   * @param data  the data in the form of an EDynArray to be copied into the
   *              table
   */
  public void setTableData(EDynArray data) {
    phone_table.setData(data);
  }


  /**
   * Get the underlying table.
   *
   * @return  the proxied table
   */
  public EclipseTable getTable() {
    return phone_table;
  }
}
