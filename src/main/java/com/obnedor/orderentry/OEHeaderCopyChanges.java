package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.files.Ledger;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * This pane allows the user to determine which headers should have been copied
 * into generations.
 */
public class OEHeaderCopyChanges extends ContentPane implements ActionListener {
  protected Ledger ledger;
  protected EclipseTable table;
  protected EDynArray upd_array;

  /**
   * Instantiates a new copy changes header pane.
   * 
   * @param led
   *          a ledger entry to update
   * @param change_array
   *          the change array
   */
  public OEHeaderCopyChanges(Ledger led, EDynArray change_array) {
    ledger = led;
    upd_array = change_array;
  }

  // Documentation is inherited from ContentPane
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();
    if (cmd.equals("OK")) {
      saveAndClose();
    } else /* Cancel */{
      setReturnValue("CANCEL");
      closeWindow();
    }
  }

  /**
   * Save the data and close.
   */
  protected void saveAndClose() {
    EDynArray data = table.getData();
    int ct = data.dcount();

    // Rows are walked from the last down to 1 so that deleting row i never shifts the rows still
    // to be checked; walking upward would skip the row after each deletion.
    for (int i = ct; i > 0; i--) {
      // Column 3 is the "Copy" checkbox; a row the user unticked is dropped from the change array
      // so that change is not copied.
      if (data.toBoolean(i, 3, 1) == false) {
        // Delete the element from each of the arrays
        for (int j = 1; j <= 4; j++) {
          // Attributes 1 to 4 of upd_array are parallel lists indexed by row, so the same position
          // is removed from each to keep them aligned.
          upd_array.delete(j, i);
        }
      }
    }

    // The pruned change array, in its string form, is what the caller receives on OK; Cancel
    // returns "CANCEL" instead.
    setReturnValue(upd_array.toString());
    closeWindow();
  }

  // Documentation is inherited from ContentPane
  public void frameOpened(final EclipseFrameEvent ev) {
    // The row count comes from attribute 3, the field descriptions; attribute 2 holds the matching
    // change text for the same index.
    int ct = upd_array.dcount(3);
    EDynArray data = new EDynArray();
    for (int i = 1; i <= ct; i++) {
      data.set(i, 1, upd_array.get(3, i));
      data.set(i, 2, upd_array.get(2, i).lower(1));
      // Every change starts ticked, so pressing OK without edits keeps the whole change array.
      data.set(i, 3, "1");
    }
    table.setData(data);
  }

  // Documentation is inherited from ContentPane
  public void initContent() {
    EclipseTableColumn[] cols = new EclipseTableColumn[3];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Field Description", false, 25);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Changes Made", true, 40);
    cols[2] = TableColumnFactory.createCheckBoxColumn("Copy", true, 8);
    table = new EclipseTable(cols, false);
    table.setHelpID("OEHeaderCopyChangesTable");
    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);

    EButton ok = new EButton("", "OK");
    ok.addActionListener(this);
    ok.setMnemonic('O');

    EButton cancel = new EButton("", "Cancel");
    cancel.addActionListener(this);
    cancel.setMnemonic('C');

    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    add(buttons, BorderLayout.SOUTH);

    setTitle("Order Entry Header Changes - " + ledger.getID());
  }
}
