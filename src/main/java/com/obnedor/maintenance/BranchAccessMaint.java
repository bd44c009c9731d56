package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.PriceLine;
import com.obnedor.files.Product;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This class allows the user to add, view, and delete authorized product branches.
 */

public class BranchAccessMaint extends ContentPane
  implements TableInputChangeListener, ActionListener, TableRowListener {
    /**
     * The 2-arg constructor; passed the product whose authorized branches
     * we're initially interested in viewing.
     * @param product The product who we want to view the authorized
     * branches for; this may be NULL.
     * @param v_only True if this screen is view only, false if a
     * new branch may be assigned.
     */
    public BranchAccessMaint(Product product, boolean v_only) {
      this.product = product;
      view_only = v_only;
      price_line = null;
      setImplementsTaskQueues(true);
    }

    /**
     * The 2-arg constructor; passed the price line whose authorized branches
     * we're initially interested in viewing.
     * @param line The price line we want to view the authorized
     * branches for; this may be NULL.
     * @param v_only True if this screen is view only, false if a
     * new branch may be assigned.
     */

     public BranchAccessMaint(PriceLine line, boolean v_only) {
      price_line = line;
      view_only = v_only;
      product = null;
      setImplementsTaskQueues(true);
    }

    /**
     * Implement the ActionListener interface.
     */
     public void actionPerformed(ActionEvent e) {
      // Any command other than "OK" (the Cancel button) skips the update but still clears the
      // changed flag and closes, so windowCloseAllowed will not prompt again.
      if (e.getActionCommand().equals("OK")) {
        update();
        // ret_val stays "" unless an edit was made and the screen is editable, so a caller can
        // tell whether the record was written.
        if ( !view_only && changed) {
          ret_val = "OK";
        }
      }
      changed = false;
      closeWindow();
    }

    /**
     * Before we close, check to see if the user has made an entry
     * on the screen but pressed exit or close button without choosing
     * submit.  If so, then give them a 'please save' alert.
     */
    public boolean windowCloseAllowed() {
      if (changed) {
        int opt = EclipseOptionPane.showSaveDialog(this);
        // Option 6 saves, 0 keeps the window open, and any other answer closes without saving.
        if (opt == EclipseOptionPane.YES_OPTION) {
          update();
          if (!view_only)
            ret_val = "OK";
        }
        else if (opt == EclipseOptionPane.CANCEL_OPTION)
          return false;
      }
      return true;
    }

    /**
     * This function updates the authorized branches field for the
     * specified product or price line.
     */
    private void update() {
      // In view only mode the record is never written, even if rows were edited.
      if (view_only) return;

      // Put all the branch numbers into the authorized branch field.

      EDynArray out_data = new EDynArray();
      // Blank rows are skipped, so an empty trailing input row never becomes a branch.
      for (int i = 0; i < table.getRowCount(); i++) {
        if (!table.getIDValueAt(i, 0).equals(""))
          out_data.set(1, -1, table.getIDValueAt(i, 0));
      }

      // Add any unauthorized branches to the list.

      int ct = unauth.dcount(1);
      for (int j = 1; j <= ct; j++)
        out_data.set(1, -1, unauth.get(1,j));


      // Now add the branches to the appropriate record.

      if (product != null) {
        product.setField(Product.AUTHORIZED_BRANCHES, out_data);
      }
      else if (price_line != null) {
         price_line.setField(PriceLine.AUTH_BRS, out_data);
      }
    }

    /**
     * When the frame gets open, display the branches in the table.
     */
    public void frameOpened(EclipseFrameEvent ev) {
      doDisplay();
    }

    /**
     * Get the return value from the screen dialog.
     * @return The return value, either the empty string for
     * a usual cancel, or something such as OK, if the button
     * was pressed.
     */
    public String getReturnValue() {
      return ret_val;
    }

    /**
     * Initialize the top level window.
     */
    public void initContent() {
      EclipseTableColumn[] cols = new EclipseTableColumn[2];
      // Column 0 holds the branch ID that update() and the duplicate check read; column 1 is
      // display only.
      cols[0] = TableColumnFactory.createBranchColumn("Branch ID", true, 8, false, false, 8, true);
      cols[1] = TableColumnFactory.createReadOnlyColumn("Branch Description", false, 20);
      table = new EclipseTable(cols);
      table.addTableInputChangeListener(this);
      table.addTableRowListener(this);
      table.setHelpID("accessTable");

      // Create the lower button controls.

      EButton ok = new EButton("", "OK");
      ok.setMnemonic('O');
      EButton cancel = new EButton("", "Cancel");
      cancel.setMnemonic('C');
      JPanel b = new JPanel();
      b.add(ok);
      b.add(cancel);
      ok.addActionListener(this);
      cancel.addActionListener(this);

      // Create our top panel, with product description or
      // price line information, as the case may be.

      TextAreaInput area = new TextAreaInput("textAreaInput", 3, 35);
      area.setEditable(false);
      JPanel panel = new JPanel(new BorderLayout());
      if (product != null) {
        area.setID(product.getDescription());
      } else if (price_line != null) {
        area.setID(price_line.getField(PriceLine.DESCRIPTION));
      }
      panel.add(area, BorderLayout.CENTER);

      // The border title defaults to the product wording and only switches when a price line is
      // present.
      String border_title = "Product Description";
      if (price_line != null)
        border_title = "Price Line Description";
      panel.setBorder(BorderFactory.createTitledBorder(border_title));

      // Now, add everything positively and
      // finally to the screen.

      setLayout(new BorderLayout());
      // Registering the table before setViewOnly lets the view only state apply to it.
      addViewOnlyComponent(table);
      setViewOnly(view_only);
      add(panel, BorderLayout.NORTH);
      JPanel p = new JPanel(new BorderLayout());
      p.add(table.getScrollContainer(), BorderLayout.CENTER);
      p.setBorder(new LabelBorder(table, getViewOnlyLabel(), 3));
      add(p, BorderLayout.CENTER);
      add(b, BorderLayout.SOUTH);
      setTitle("Accessible Branches Maintenance");
    }

    private EDynArray unauth = new EDynArray();
    private EclipseTable table;
    private boolean view_only;
    private Product product;
    private PriceLine price_line;
    private String ret_val = "";
    private boolean changed;

    private static final Logger LOGGER = Logger.getLogger(BranchAccessMaint.class);

    /**
     * Do the initial display and setup of the table.
     */
    protected void doDisplay() {
      EDynArray brs = new EDynArray();
      boolean updateUI = true;
      EDynArray data = null;
      // The table is cleared first so an empty branch field leaves an empty table rather than
      // stale rows.
      table.clearTable();
      if (product != null)
        brs.setValue(product.getField(Product.AUTHORIZED_BRANCHES));
      else if (price_line != null)
        brs.setValue(price_line.getField(PriceLine.AUTH_BRS));
      // An empty field returns before the subroutine call, so unauth keeps whatever it held
      // before.
      if (brs.toString().equals("")) {
        updateUI = false;
        return;
      }

      try {
        EclipseSubroutine sbr = new EclipseSubroutine("PROD.BR.MAINT.GET.DATA", 3);
        sbr.setArg(0, brs);
        sbr.call();
        // Argument 1 holds the rows for the table and argument 2 the branches to keep hidden;
        // argument 0 is the input list.
        data = new EDynArray(sbr.getArg(1));
        unauth = new EDynArray(sbr.getArg(2));
      }
      catch (Exception ex) {
        // On failure the table stays cleared, but unauth may keep earlier contents.
        updateUI = false;
        // The screen becomes view only so the empty table is never written back to the record.
        view_only = true;
        setViewOnly(true);
        LOGGER.error("Failed to complete subroutine call to " + "PROD.BR.MAINT.GET.DATA.", ex);
      }

      // Only update the UI if the DB calls completed successfully.

      if (updateUI) {
        table.setData(data);
        if (table.getRowCount() > 0)
          table.selectCellAt(0, 0);
      }
    }

    /**
     * Implement the table input change listener interface so we
     * can find out if something that's set has changed.
     */
    public void inputValueChanged(TableInputChangeEvent ev) {
      changed = true;
      int row = ev.getRow();
      int col = ev.getColumn();
      String new_id = ev.getNewID();

      // Don't allow the user to change the branch description.

      if (col == 1) return;

      // If this branch is already in the list, don't allow it.

      int ct = table.getRowCount();
      // A duplicate is searched in every other non-blank row; on a match the old ID and display
      // are restored and no description lookup is made.
      for (int i = 0; i < ct; i++) {
        if (i != row) {
          String br = table.getIDValueAt(i, 0);
          if (!br.equals("") && new_id.equals(br)) {
            // The message shows the 1-based line number, so a clash with row index 2 reads "line
            // 3".
            EclipseOptionPane.showErrorMessage("inputValueChanged1", this,"Branch " + ev.getNewDisplayString() + " already exists on line " + (i+1) + ".");
            table.setIDValueAt(ev.getOldID(), row, 0, false);
            table.setDisplayValueAt(ev.getOldDisplayString(), row, 0, false);
            return;
          }
        }
      }

      // Fill inthe description.

      String ID = ev.getNewID();
      // A missing TERRITORY record gives a null result, which is turned into an empty description.
      EDynArray names = Tools.readRecord("TERRITORY", ID, 1);
      if (names == null)
        names = new EDynArray();
      table.setValueAtAbsolute(names.toString(), row, 1, false);
    }

    /**
     * Implement the table row listener interface so row changes
     * of type 1 mark the screen as changed.
     */
    public void tableRowChanged(TableRowEvent evt) {
      // Only row events of type 1 count as a change; other types leave the flag alone.
      if (evt.getType() == TableRowEvent.ROW_DELETED)
        changed = true;
    }
}
