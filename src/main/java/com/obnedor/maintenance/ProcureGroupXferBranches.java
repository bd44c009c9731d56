/*
 * Maintains the ordered list of transfer branches for one procure-group territory, each branch
 * with an Ignore Availability flag, along with a sort mode. frameOpened loads the XFER_BR_ORD,
 * IGNORE_AVAIL and XFER_BR_SUR fields into the table and the sort_by_order flag. The toggle button
 * flips that flag. OK stores everything back through update and closes; Cancel closes without
 * storing.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.files.ProcureGroupBranch;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProcureGroupXferBranches extends ContentPane implements ActionListener
{
  private String                    branch;
  private ProcureGroupBranch        procure_group_br;
  private EclipseTable              table;
  private EButton                   toggle_button;
  /**
   * True means sort by order; after frameOpened, the toggle button's label names the mode not
   * currently chosen.
   */
  private boolean                   sort_by_order;

  public ProcureGroupXferBranches( String branch, ProcureGroupBranch proc_br )
  {
    this.branch           = branch;
    procure_group_br      = proc_br;
  }

  public void actionPerformed( ActionEvent ev )
  {
    String cmd = ev.getActionCommand();
    if ( cmd.equals("OK") )
    {
      // invokeLater defers the work so that anything already queued on the event dispatch thread
      // runs before the table is read and the window closes.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          ProcureGroupXferBranches.this.update();
          closeWindow();
        }
      }
      );

    }
    else if ( cmd.equals("Cancel") )
      closeWindow();
    else if (ev.getSource().equals(toggle_button))
    {
      // The toggle only changes the flag and the label; the choice is stored when OK runs update.
      sort_by_order = !sort_by_order;
      if (sort_by_order)
        toggle_button.setText("Sort by Surplus");
      else
        toggle_button.setText("Sort by Order");
    }
  }

  private void update()
  {
    EDynArray brs = new EDynArray();
    EDynArray ignoreAvailability = new EDynArray();
    int ct = table.getRowCount();
    // Table rows are zero-based here, unlike the one-based EDynArray positions, and rows with a
    // blank branch id are skipped.
    for ( int i=0; i < ct; i++ )
    {
      String id = table.getIDValueAt(i,0);
      if ( !id.equals("") )
      {
        brs.set(-1,id);
        // A flag value is appended for every kept branch, 0 when the checkbox cell has no id, so
        // the two lists keep the same length and order.
        id = table.getIDValueAt(i,1);
        if (!id.equals(""))
          ignoreAvailability.set(-1, id);
        else ignoreAvailability.set(-1, 0);
      }
    }

    procure_group_br.setField(branch,ProcureGroupBranch.XFER_BR_ORD,Tools.lower(brs));
    // Stored as "1" for sort by order and "0" for sort by surplus.
    procure_group_br.setField(branch,ProcureGroupBranch.XFER_BR_SUR,sort_by_order? "1" : "0");
    procure_group_br.setField(branch,ProcureGroupBranch.IGNORE_AVAIL,Tools.lower(ignoreAvailability));
  }

  public void frameOpened(EclipseFrameEvent ev)
  {
    EDynArray brs =new EDynArray(Tools.raise(procure_group_br.getField(branch,ProcureGroupBranch.XFER_BR_ORD)));
    String toggle = procure_group_br.getField(branch,ProcureGroupBranch.XFER_BR_SUR).toString();
    // A blank stored value defaults to sort by order, which matches the button's initial label.
    if (toggle.equals(""))
      sort_by_order = true;
    else
      sort_by_order = Tools.uniBoolean(toggle);

    EDynArray ignoreAvailability =new EDynArray(Tools.raise(procure_group_br.getField(branch,ProcureGroupBranch.IGNORE_AVAIL)));
    int ct = brs.dcount();
    EDynArray data = new EDynArray();
    for ( int i=1; i<=ct; i++ )
    {
      data.set(i,1,brs.get(i));
      data.set(i,2,ignoreAvailability.get(i));
    }
    table.setData(data);
    // The button starts as Sort by Surplus, so its label only needs changing when the stored mode
    // is surplus.
    if (!sort_by_order)
      toggle_button.setText("Sort by Order");
  }

  public void initContent()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createBranchColumn("Branch",true,7,0,false,15,-1,-1,false);
    cols[1] = TableColumnFactory.createCheckBoxColumn("Ignore Availability",true,-1);

    table = new EclipseTable(cols);
    table.setHelpID("procureTable");

    EButton ok = new EButton( "ok_btn", "OK" );
    EButton cancel = new EButton( "cancel_btn", "Cancel" );
    toggle_button = new EButton( "toggle_btn", "Sort by Surplus" );

    ok.addActionListener( this );
    cancel.addActionListener( this );
    toggle_button.addActionListener( this );
    ok.setMnemonic('O');
    cancel.setMnemonic('C');
    toggle_button.setMnemonic('S');

    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    buttons.add(toggle_button);

    setLayout(new BorderLayout());
    add(table.getScrollContainer(),BorderLayout.CENTER);
    add(buttons,BorderLayout.SOUTH);
    pack();
    setTitle("Procure Group Territory Branches");
  }

}
