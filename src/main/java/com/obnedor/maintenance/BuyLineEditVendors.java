/*
 * Edits the vendors, vendor types and scorecard flags that one branch of a buy line uses, with one
 * vendor per table row. frameOpened reads three parallel value lists from the branch record and
 * joins them into rows, adding each vendor's description from the shared vendor list. On OK,
 * update splits the rows back into the three lists, appends vendors not yet in the vendor list,
 * and writes all four back to the same record. While editing, checking one scorecard box clears
 * the others, so only one row stays flagged.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Edit vendors used for a buyline.
 *
 */
public class BuyLineEditVendors
  extends ContentPane
  implements ActionListener, TableInputChangeListener
{
  /*
   *  Parent branched file
   */
  protected BuyLineBranch buyline_br;

  /*
   *  Branch code
   */
  protected String branch;

  /*
   *  Table
   */
  protected EclipseTable table;

  /**
   *  Constructor.
   *
   *@param bline_br  The buyline branch
   *@param branch    The branch code
   */

  public BuyLineEditVendors(BuyLineBranch bline_br, String branch)
  {
    this.buyline_br = bline_br;
    this.branch = branch;
  }

  /**
   * Called by system when an action is performed and sends to appropriate
   * method.
   *
   * @param ev
   *          The event
   */

  public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();
    if (cmd.equals("OK"))
    {
      update();
    }
    // The window closes after OK and Cancel alike, but only OK writes data.
    closeWindow();
  }

  /**
   *  Update the file.
   */

  protected void update()
  {
    // A view-only record is left unchanged, though the window still closes.
    if (buyline_br.isViewOnly())
    {
      return;
    }

    EDynArray data = table.getData();
    EDynArray vens = new EDynArray();
    EDynArray types =  new EDynArray();
    EDynArray flags = new EDynArray();
    int ct = data.dcount();
    EDynArray ven_info = buyline_br.getVendorList();
    for(int i = 1; i <= ct; i++)
    {
      String ven = data.toString(i,1,1);  // vendor
      String desc = data.toString(i,1,2);
      // Rows with an empty vendor column are skipped. Filled rows keep position i, so the three
      // lists stay aligned with each other and with the table row numbers.
      if (!data.toString(i,1).equals(""))
      {
        vens.set(1, i, ven);
        types.set(1, i, data.toString(i,2,1));
        flags.set(1, i, data.toBoolean(i,3,1));
        // A negative locate result means the vendor is new to the vendor list, so its id,
        // description and flag are appended at the end of attributes 1 to 3.
        int x = ven_info.locate(ven, 1, 0);
        if (x < 0)
        {
          ven_info.set(1, -1, ven);
          ven_info.set(2, -1, desc);
          ven_info.set(3, -1, data.toBoolean(i,3,1));
        }
      }
    }
    buyline_br.setVendorList(ven_info);
    buyline_br.setField(branch, BuyLineBranch.VENDORS, vens);
    buyline_br.setField(branch, BuyLineBranch.VENDOR_TYPES, types);
    buyline_br.setField(branch, BuyLineBranch.VENDOR_SCORECARD_FLAGS, flags);
  }

  /**
   *  Called by system when an input value changes
   *
   *@param  e  The event
   */

  public void inputValueChanged(TableInputChangeEvent e)
  {
    int row = e.getRow();
    int col = e.getColumn();
    // Column 2, counted from 0, is the ScoreCard check box.
    if (col == 2)  // scorecard flag
    {
      if (table.getIDValueAt(row,col).toString().equals("1"))
      {
        // just one flag allowed
        EDynArray data = table.getData();
        int ct = data.dcount()-1;
        for(int i = 1; i <= ct; i++)
        {
          // Table rows count from 0 and data rows from 1, hence row+1. For a check in table row 1,
          // data row 2 keeps its flag and every other row the loop visits is blanked.
          if (i != (row+1))
          {
            data.set(i,3,"");
          }
        }
        table.setData(data);
      }
    }
  }

  /**
   * Called by system when frame opens to set up data.
   *
   * @param ev
   *          The event
   */

  public void frameOpened(EclipseFrameEvent ev)
  {
    EDynArray vens = new EDynArray(buyline_br.getField(branch, BuyLineBranch.VENDORS));
    EDynArray types = new EDynArray(buyline_br.getField(branch, BuyLineBranch.VENDOR_TYPES));
    EDynArray flags = new EDynArray(buyline_br.getField(branch, BuyLineBranch.VENDOR_SCORECARD_FLAGS));
    EDynArray ven_info = buyline_br.getVendorList();
    // raise(1) turns the vendor values into rows, so row i holds vendor i in value 1, and the
    // types and flags at position i line up with it.
    vens = vens.raise(1);
    int ct = vens.dcount();
    for(int i = 1; i <= ct; i++)
    {
      vens.set(i, 2, types.get(1,i));
      vens.set(i, 3, flags.get(1,i));
      EDynArray vendorID = vens.get(i,1);
      int x = ven_info.locate(vendorID, 1, 0);
      if  (x > 0)
      {
        // The description goes into subvalue 2 of the vendor column, which is where update reads
        // it back.
        vens.set(i, 1, 2, ven_info.get(2, x));
      }
    }
    table.setData(vens);
  }

  /**
   * Initialize content pane.
   */

  public void initContent()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[3];

    cols[0] = TableColumnFactory.createInputTableColumn("Vendor",
      new Validation("S:VERF.VEN.SF", "TENTITY;X;1;1"), 35, false, false, true, 30);

    // Ids and displayed names pair by position: L is Line, E is Emergency and B is Both.
    EDynArray ids = new EDynArray("L\u00fdE\u00fdB");
    EDynArray disp = new EDynArray("Line\u00fdEmergency\u00fdBoth");
    DataValidation type_validation = new DataValidation(ids, disp);
    cols[1] = TableColumnFactory.createInputTableColumn("Type", type_validation, 8, true, false, true, 10);
    cols[2] = TableColumnFactory.createCheckBoxColumn("ScoreCard", true, 10);

    table = new EclipseTable(cols);
    table.addTableInputChangeListener(this);
    table.setHelpID("buyLineTable");

    EButton ok = new EButton("", "OK");
    ok.setMnemonic('O');
    ok.addActionListener(this);
    EButton cancel = new EButton("", "Cancel");
    cancel.addActionListener(this);
    cancel.setMnemonic('C');
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);

    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);

    // In view-only mode the table is made read-only and the title says so.
    boolean view_only = buyline_br.isViewOnly();
    String title = "Buyline Vendor Types";
    if (view_only)
    {
      title = title + " - View Only";
      table.setEditable(false);
    }
    setTitle(title);
  }

}
