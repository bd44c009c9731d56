package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * This class is used to maintain a list of commission plan groups.
 */
public class CommPlanGroupMaint
    extends ContentPane
    implements ActionListener, TableInputChangeListener, TableRowListener
{
  /** The table that displays the groups */
  protected EclipseTable table;

  /** Holds the data */
  protected EDynArray    comm_rec;

  /** Holds the names of all available groups */
  protected EDynArray    all_groups;

  /**
   * Validation for the group column, built from all_groups so only known group names can be
   * entered.
   */
  protected DataValidation active_validation;

  /**
   * Copy of the record taken at construction; its contents are written back into comm_rec on
   * Cancel, so edits made through comm_rec are undone.
   */
  protected EDynArray     saved_rec;


  /**
   * Creates a new commission group maintenance.
   * 
   * @param commission_record The commission plan record
   * @param all_groups    The list of all available groups
   */
  public CommPlanGroupMaint(EDynArray commission_record, EDynArray all_groups)
  {
    super();

    comm_rec = commission_record;
    saved_rec = new EDynArray();
    saved_rec.setValue(comm_rec.toString());
    this.all_groups = all_groups;
  }

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();

    // On OK the returned value is the ID in column 0 of the selected row; with no row selected,
    // getSelectedRow returns -1 and that index is passed straight to getIDValueAt.
    if (cmd.equals("OK")) {
      int row = table.getSelectedRow();
      String id = table.getIDValueAt(row, 0);
      setReturnValue(id);
    } else {
      // Any command other than "OK" counts as Cancel and returns an empty string.
      comm_rec.setValue(saved_rec.toString());
      setReturnValue("");
    }

    closeWindow();
  }

  /**
   * Rejects a group that already exists in another row, and deletes
   * the group whose ID was cleared.
   */
  public void inputValueChanged(TableInputChangeEvent ev)
  {
    String id = ev.getNewID();
    int row = ev.getRow();
    
    // A non-empty ID is a rename or an addition and is checked for duplicates; an empty ID means
    // the user cleared the cell, which is treated as a delete.
    if (! id.equals(""))  {
      int ct = table.getRowCount();
      for (int i = 0; i < ct; i++) {
        if (i != row && id.equals(table.getIDValueAt(i, 0))) {
          EclipseOptionPane.showErrorMessage("inputValueChanged", 
              this, id + " already exists at row " + (i + 1));
          // Puts the previous ID back into the edited cell so the duplicate never stays in the
          // table.
          table.setValueAtAbsolute(ev.getOldID(), row, 0);
          return;
        }
      }
    }
    else  {
      // The row is removed before the record is updated; deleteItem may reload the table when it
      // refuses the delete.
      table.deleteRow(row);
      deleteItem(ev.getOldID());
    }
  }

  /**
   * Called when a table row changes.
   */
  public void tableRowChanged(TableRowEvent ev)
  {
    EDynArray data = ev.getRowData();
    // Reads the first value of the row; rows with an empty value have no entry in comm_rec and are
    // ignored.
    String val = data.get(1, 1, 1).toString();
    if (val.equals(""))
      return;

    // Type 1 is treated as a row deletion; other row events leave comm_rec unchanged.
    if (ev.getType() == TableRowEvent.ROW_DELETED) {
      deleteItem(val);
    }
  }

  /**
   * Remove the item from the array.
   * @param id The item to remove
   */
  protected void deleteItem(String id)
  {
    // pos is 1-based when found and negative when the ID is not in attribute 1.
    int pos = Tools.locate(id, comm_rec, 1, 0);

    // Non modifiable data cannot be deleted.
    if (comm_rec.get(1, pos).toString().equalsIgnoreCase("DEFAULT")) {
      EclipseOptionPane.showErrorMessage("", this, "You cannot delete the DEFAULT group.");
      // Reloads the table from attribute 1 so the refused row reappears.
      table.setData(new EDynArray(Tools.raise(comm_rec.get(1))));
      return;
    }
      
    // Counts the values in attribute 1, e.g. "A]B" gives 2; a single remaining group may not be
    // removed.
    int ct = comm_rec.get(1).dcount(1);
    if (ct == 1) {
      EclipseOptionPane.showErrorMessage("", this, "You cannot delete the last group.");
      table.setData(comm_rec.get(1, 1));
      return;
    }
    
    // Attributes 1, 2, 3 and 5 are parallel lists and are deleted at the same position to keep
    // them aligned; attribute 4 is not a list and is left alone.
    if (pos > 0) {
      comm_rec.delete(1, pos);
      comm_rec.delete(2, pos);
      comm_rec.delete(3, pos);
      comm_rec.delete(5, pos);
    }
  }

  /**
   * Initializes the content pane.
   */
  public void initContent()
  {
    EDynArray actives = new EDynArray();
    // When attribute 4 is "Order", only the DEFAULT group is shown, whatever the record holds.
    if (comm_rec.get(4).toString().equalsIgnoreCase("Order")) {
      actives.setValue("DEFAULT");
    }
    else {
      int ct = comm_rec.get(1).dcount(1);
      for (int i = 1; i <= ct; i++) {
        // Adds each group only once, so duplicate names in the record show as a single row.
        if (Tools.locate(comm_rec.get(1, i), actives, 1, 0) < 0) {
          actives.set(-1, comm_rec.get(1, i));
        }
      }
    }

    active_validation = new DataValidation(all_groups);

    EclipseTableColumn[] cols = new EclipseTableColumn[1];
    cols[0] = TableColumnFactory.createInputTableColumn(
        "Groups", active_validation, 15, true, false, true, 30);

    table = new EclipseTable(cols);
    table.setSaveEnabled(false);
    table.setGraphEnabled(false);
    table.addTableInputChangeListener(this);
    table.addTableRowListener(this);
    table.setHelpID("commTable");
    table.setData(actives);

    EButton ok = new EButton("ok_btn", "OK");
    EButton cancel = new EButton("cancel_btn", "Cancel");
    ok.addActionListener(this);
    cancel.addActionListener(this);
    ok.setMnemonic('O');
    cancel.setMnemonic('C');

    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);

    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    pack();
    setTitle("Commission Plan Group Maintenance");
  }
}
