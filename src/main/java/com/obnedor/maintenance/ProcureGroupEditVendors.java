/*
 * Edits the vendors and default lead times stored for one branch of a procure group. initContent
 * builds a two-column table, a read-only branch field and OK and Cancel buttons. frameOpened fills
 * the table from the branch's VENDORS and LEAD_TIME fields and looks up each vendor in the group's
 * vendor list for its display text. Pressing OK runs update, which writes the non-blank rows back
 * and adds any vendors the list lacks; both buttons then close the window. The ProcureGroupBranch
 * passed in is changed in place, so the caller sees the edits.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.files.ProcureGroupBranch;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class ProcureGroupEditVendors extends ContentPane implements ActionListener
{
  private String                    branch;
  private ProcureGroupBranch        procure_group_br;
  private EclipseTable              table;

  public ProcureGroupEditVendors( String br, ProcureGroupBranch proc_br )
  {
    branch             = br;
    procure_group_br   = proc_br;
  }

  public void actionPerformed( ActionEvent ev )
  {
    String cmd = ev.getActionCommand();
    if ( cmd.equals("OK") )
      update();
    // Any command other than OK, including Cancel, closes the window without writing anything.
    closeWindow();
  }

  private void update()
  {
    EDynArray data = table.getData();
    EDynArray vens = new EDynArray(), lead_times = new EDynArray();
    EDynArray vendor_list = procure_group_br.getVendorList();
    
    int ct = data.dcount();
    for ( int i=1; i<=ct; i++ )
    {
      // Column 1 holds the vendor id in sub-value 1 and its display text in sub-value 2; column 2
      // holds the lead time.
      String ven       = data.get(i,1,1).toString();
      String lead_time = data.get(i,2,1).toString();
      if ( !ven.equals("") )
      {
        // Vendors and lead times are appended together, so position n in each list belongs to the
        // same row; rows with a blank vendor are dropped from both.
        vens.set(-1,ven);
        lead_times.set(-1,lead_time);
        
        // add vendor to list if not already present
        int x = Tools.locate(ven,vendor_list,1,0);
        if ( x < 0 )
        {
          // Attribute 1 of the vendor list holds ids and attribute 2 the matching display text, so
          // both get a new value at the end to stay aligned.
          vendor_list.set(1,-1,ven);
          vendor_list.set(2,-1,data.get(i,1,2));
        }
      }
    }
    procure_group_br.setField(branch,ProcureGroupBranch.VENDORS,Tools.lower(vens));
    procure_group_br.setField(branch,ProcureGroupBranch.LEAD_TIME,Tools.lower(lead_times));
    procure_group_br.setVendorList(vendor_list);
  }

  public void frameOpened(EclipseFrameEvent ev)
  {
    String vens         = procure_group_br.getField(branch,ProcureGroupBranch.VENDORS);
    EDynArray vendors   = new EDynArray(vens);
    String l_times      = procure_group_br.getField(branch,ProcureGroupBranch.LEAD_TIME);
    EDynArray lead_times= new EDynArray(l_times);
    EDynArray data      = new EDynArray();
    
    int ct = vendors.dcount(1);
    EDynArray ven_disp = procure_group_br.getVendorList();
    for ( int i=1; i<=ct; i++ )
    {
      String ven = vendors.get(1,i).toString();
      // The vendor's position in attribute 1 of the group vendor list selects its display text
      // from attribute 2, which update later reads back from sub-value 2 of the cell.
      int pos = Tools.locate(ven,ven_disp,1,0);
      String ven_display = ven_disp.get(2,pos).toString();
      data.set(i,1,ven+"\u00fc"+ven_display);
      data.set(i,2,lead_times.get(1,i));
    }
    
    table.setData(data);
  }


  public void initContent()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createInputTableColumn("Vendor\n ",
      new Validation("S:VERF.VEN.AB","TENTITY;X;1;1"),35,true,true,35);
    cols[1] = TableColumnFactory.createNumberColumn("Default\nLead Time",0,0,true,7);

    table = new EclipseTable(cols);
    table.setHelpID("procureTable");

    EButton ok = new EButton( "ok_btn", "OK" );
    ok.addActionListener( this );
    ok.setMnemonic('O');

    EButton cancel = new EButton( "cancel_btn", "Cancel" );
    cancel.addActionListener( this );
    cancel.setMnemonic('C');

    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);

    BranchInputField branch_input = new BranchInputField("branch_inp",15,true);
    branch_input.setEditable(false);
    branch_input.setValue(branch);
    InputPanel panel = new InputPanel();
    panel.add("Branch/Territory",branch_input);

    setLayout(new BorderLayout());
    add(panel,BorderLayout.NORTH);
    add(table.getScrollContainer(),BorderLayout.CENTER);
    add(buttons,BorderLayout.SOUTH);
    setTitle("Emergency Procure Vendors");
  }

}
