/*
 * Lets the user choose which branches on an order use one generation's stock branch as their drop
 * point, and writes the result into the order's per-generation DROP_POINT values. loadData builds
 * two parallel 1-based arrays, branches (one entry per distinct stock branch across generations)
 * and drop_point_data (each branch's drop point), and shows them as rows with an Authorized
 * checkbox. Ticking or unticking a box passes checkAuthorized and then changes the matching
 * drop_point_data entry. Delete clears every entry that points at this branch, and saveIt maps the
 * arrays back onto each generation. The order itself is written only by saveIt or by loadData's
 * delete prompt.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

//====================================================================
//       Class OEDropPointMaintenance
//====================================================================
public class OEDropPointMaintenance extends ContentPane
implements ActionListener, TableInputChangeListener{
    
    /**
     * Header fields, made non-editable once the frame has opened.
     */
    protected JTextField vendor_name, order_num;
    protected BranchInputField dp_branch;
    protected EclipseTable table;
    protected Ledger order;
    protected String vn;
    /**
     * Kept so the Save and Delete items exist as fields of the pane.
     */
    protected EMenu[] menus;
    /**
     * Parallel to branches: entry i is the drop point of branches entry i, or empty.
     */
    protected EDynArray drop_point_data;
    /**
     * Generation whose stock branch is the drop point being edited.
     */
    protected int gen;
    /**
     * Distinct stock branches of the order, in the order Tools.locate keeps them.
     */
    protected EDynArray branches;
    
    
    //-------------------------------------------------------------------
    public OEDropPointMaintenance(Ledger order, int gen)
    //-------------------------------------------------------------------
    {
        this.order = order;
        this.gen = gen;
    }
    
    //-------------------------------------------------------------------
    public boolean hasExternalMenus()
    //-------------------------------------------------------------------
    {
        return true;
    }
    
    //-------------------------------------------------------------------
    public Component[] getExternalMenus()
    //-------------------------------------------------------------------
    {
        menus = new EMenu[1];
        menus[0] = new EMenu("File",'F');
        // Save and Delete join the same view-only list as the inputs; Exit stays usable.
        EMenuItem saveMenuItem = menus[0].addItem("Save",KeyEvent.VK_S,KeyEvent.VK_S,this);
        addViewOnlyComponent(saveMenuItem);
        
        EMenuItem deleteMenuItem = menus[0].addItem("Delete",KeyEvent.VK_D,KeyEvent.VK_D,this);
        addViewOnlyComponent(deleteMenuItem);
        
        menus[0].addSeparator();
        menus[0].addItem("Exit",120,0,this);
        return menus;
    }
    
    //-------------------------------------------------------------------
    public void initContent()
    //-------------------------------------------------------------------
    {
        // Data entry panel
        vendor_name = new JTextField(30);
        order_num = new JTextField(30);
        dp_branch = new BranchInputField("",8);
        InputPanel p = new InputPanel();
        p.add(new JLabel("Vendor Name"),vendor_name);
        p.add(new JLabel("Order ID"),order_num);
        p.add(new JLabel("Drop Point Branch"),dp_branch);
        p.setBorder(BorderFactory.createTitledBorder(""));
        
        // Table panel
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        // Column 0 shows the branch and column 1 the tick; inputValueChanged reacts only to column
        // 1.
        cols[0] = TableColumnFactory.createReadOnlyColumn("Branches On This Order",false,25);
        cols[1] = TableColumnFactory.createCheckBoxColumn("Authorized",5);
        table = new EclipseTable(cols,false,false);
        table.addTableInputChangeListener(this);
        
        // Status bar
        EclipseStatusBar bar = new EclipseStatusBar();
        // Add components to viewonly vector
        addViewOnlyComponent(vendor_name);
        addViewOnlyComponent(order_num);
        addViewOnlyComponent(dp_branch);
        addViewOnlyComponent(table);
        
        JLabel vlabel = new JLabel("");
        vlabel.setForeground(Color.red);
        // View-only mode is set while building, so every control registered above starts disabled.
        if (order.isViewOnly())
        {
            setViewOnly(true);
            vlabel.setText("View Only");
        }
        // The status bar shows the order id and, for view-only orders, a red notice.
        bar.add("Order # : ", new JLabel(order.getID()),0.6);
        bar.add("",vlabel, 0.4);
        
        // Layout components in formatted style
        setLayout(new BorderLayout());
        add(p,"North");
        add(table.getScrollContainer(),"Center");
        add(bar,"South");
    }
    
    //-------------------------------------------------------------------
    private void getBranches()
    //-------------------------------------------------------------------
    {
        // Both arrays are rebuilt from scratch, dropping any unsaved edits.
        branches = new EDynArray();
        drop_point_data = new EDynArray();
        int gen_ct = order.getNumGens();
        for (int g=1; g <= gen_ct; g++)
        {
            String gbr = order.getField(Ledger.STOCK_BRANCH,g);
            // A result below 1 means the branch is absent, and its absolute value is where it
            // belongs, so both arrays get the insert at the same position. For example,
            // generations with branches A, B, A give two entries, and A keeps the drop point of
            // generation 1.
            int pos = Tools.locate(gbr,branches,1,0,"AR");
            if (pos < 1)
            {
                pos = Math.abs(pos);
                branches.insert(1,pos,gbr);
                drop_point_data.insert(1,pos,order.getField(Ledger.DROP_POINT,g));
            }
        }
    }
    
    //-------------------------------------------------------------------
    private void loadData(boolean drop_point)
    //-------------------------------------------------------------------
    {
        // The vendor name stays blank when no ENTITY record is found.
        EDynArray u = Tools.readRecord("ENTITY",order.getField(Ledger.DOLLAR_ENTITY,gen),1);
        if (u != null)
            vendor_name.setText(u.toString());
        // The generation is padded to three characters with '0' and joined to the order id with a
        // dot.
        String oid_gen = order.getID() + "." + Tools.padRight("" + gen,'0',3);
        order_num.setText(oid_gen);
        dp_branch.setValue(order.getField(Ledger.STOCK_BRANCH,gen));
        
        // Does another drop-point point to this branch?
        if (drop_point)
            getBranches();
        String another_br = null;
        // s is the drop point already held by this generation's branch.
        int pos = Tools.locate(dp_branch.getID(),branches,1,0);
        String s = drop_point_data.get(1,pos).toString();
        // This branch already points at another branch, so it cannot act as a drop point. For
        // example, with dp_branch A and drop point B, the error names B, the delete prompt
        // follows, and the window closes whatever the answer.
        if (!s.equals("") && !s.equals(dp_branch.getID()))
            another_br = s;
        if (another_br != null)
        {
            EclipseOptionPane.showErrorMessage("loadData",this,"Branch " + another_br + " is defined as the drop point for branch "
                    + dp_branch.getID() + " .\nBranch " + dp_branch.getID() + " may not be defined as a drop point.");
            int op = EclipseOptionPane.showConfirmDialog("actionPerformed",this,
                    "Do you want to delete this drop point?",getTitle(),EclipseOptionPane.YES_NO_OPTION);
            if (op == EclipseOptionPane.YES_OPTION)
            {
                // Yes clears the whole DROP_POINT field, with no generation given, and writes the
                // order straight away.
                order.setField(Ledger.DROP_POINT,"");
                order.update(this);
            }
            closeWindow(false);
            // Returning here leaves the table unloaded.
            return;
        }
        // Default order branch as the drop point
        if (drop_point)
        {
            // On first load the order's stock branch, read with no generation argument, becomes
            // its own drop point in the arrays.
            pos = Tools.locate(order.getField(Ledger.STOCK_BRANCH),branches,1,0);
            if (pos > 0)
            {
                drop_point_data.set(1,pos,branches.get(1,pos).toString());
            }
        }
        
        // Initialize table data
        String data = "";
        // Each row is the branch, a column marker and the tick; a row marker goes before every row
        // after the first. A tick ("1") appears only on a first load whose drop point equals
        // dp_branch, so reloads from deleteIt show every row unticked.
        int ct = branches.dcount(1);
        for (int i=1; i <= ct; i++)
        {
            String br = branches.get(1,i).toString();
            String dp = drop_point_data.get(1,i).toString();
            String yn = "";
            if ( drop_point && dp.equals(dp_branch.getID()) )
                yn="1";
            if (i > 1)
                data += "\u00fe";
            data += br + "\u00fd" + yn;
        }
        EDynArray data_u  = new EDynArray(data);
        table.setData(data_u);
    }
    
    //-------------------------------------------------------------------
    public void actionPerformed(ActionEvent e)
    //-------------------------------------------------------------------
    {
        // The base pane handles the event first, then the commands from getExternalMenus are
        // matched.
        super.actionPerformed(e);
        String cmd = e.getActionCommand();
        if (cmd.equals("Delete"))
        {
            int op = EclipseOptionPane.showConfirmDialog("actionPerformed",this,
                    "Do you want to delete this drop point?",getTitle(),EclipseOptionPane.YES_NO_OPTION);
            if (op == EclipseOptionPane.YES_OPTION)
                deleteIt();
        }
        else if (cmd.equals("Save"))
            saveIt();
        else if (cmd.equals("Exit"))
            closeWindow();
    }
    
    //-------------------------------------------------------------------
    public boolean windowCloseAllowed()
    //-------------------------------------------------------------------
    {
        // Closing goes through saveIt() unless the order is view-only. Only a cancel answer on its
        // save prompt keeps the window open.
        if (order.isViewOnly())
            return true;
        return saveIt();
    }
    
    //-------------------------------------------------------------------
    protected void deleteIt()
    //-------------------------------------------------------------------
    {
        // Every entry pointing at this branch is cleared, including its own entry; nothing is
        // written to the order until saveIt runs.
        int ct = branches.dcount(1);
        for (int i=1; i <= ct; i++)
        {
            if (drop_point_data.get(1,i).toString().equals(dp_branch.getID()))
                drop_point_data.set(1,i,"");
        }
        loadData(false);
    }
    
    //-------------------------------------------------------------------
    protected boolean saveIt()
    //-------------------------------------------------------------------
    {
        boolean status = true;
        int gen_ct = order.getNumGens();
        // Starting from the stored field keeps any positions past the last generation as they are.
        EDynArray poeDropPt = new EDynArray(order.getField(Ledger.DROP_POINT));
        for (int j=1; j <= gen_ct; j++)
        {
            String dp = "";
            String br = order.getField(Ledger.STOCK_BRANCH,j);
            // Each generation takes the drop point of its own stock branch, or empty if the branch
            // is not in the list. For example, generations 1 and 2 both on branch A, whose drop
            // point is B, both receive B.
            int pos = Tools.locate(br,branches,1,0);
            if (pos > 0)
            {
                dp = drop_point_data.get(1,pos).toString();
            }
            poeDropPt.set(1,j,dp);
        }
        // The prompt appears only when the rebuilt value differs from the stored one.
        if (!poeDropPt.toString().equals(order.getField(Ledger.DROP_POINT)))
        {
            int op = EclipseOptionPane.showSaveDialog("save",this);
            // Yes writes each generation and updates the order, No returns true without writing,
            // and Cancel returns false so the window stays open.
            if (op == EclipseOptionPane.YES_OPTION) {
                for (int j=1; j <= gen_ct; j++) {
                    order.setField(Ledger.DROP_POINT,j,poeDropPt.get(1,j));
                }
                order.update(this);
            } else if (op == EclipseOptionPane.CANCEL_OPTION)
                status = false;
        }
        return status;
    }
    
    //-------------------------------------------------------------------
    public void frameOpened(EclipseFrameEvent e)
    //-------------------------------------------------------------------
    {
        // loadData may already close the window on a conflict; the editability and focus changes
        // are queued to run later with the Swing UI.
        loadData(true);
        new EclipseThreadWorker()
        {
            protected Void run()
            {
                vendor_name.setEditable(false);
                order_num.setEditable(false);
                dp_branch.setEditable(false);
                table.requestFocus();
                if (order.isViewOnly())
                    table.setEnabled(false);
                return null;
            }
        }.runLaterWithSwingUI();
    }
    
    //-------------------------------------------------------------------
    public String getTitle()
    //------------------------------------------------------------------
    {
        // Also used as the title of the confirm dialogs.
        return "Drop Point - " + order.getID();
    }
    
    //-------------------------------------------------------------------
    private boolean checkAuthorized(int row)
    //-------------------------------------------------------------------
    {
        //Check to see if drop point is set on any other branches
        String home_br = dp_branch.getID();
        // The cell values read here are the ones after the edit being checked.
        String line_br = table.getIDValueAtAbsolute(row ,0);
        // Unticking the row of this branch is refused, since a drop point must serve itself.
        if ((table.getIDValueAtAbsolute(row, 1).toString().equals("")||
                table.getIDValueAtAbsolute(row, 1).toString().equals("0")) && home_br.equals(line_br))
        {
            EclipseOptionPane.showErrorMessage("checkAuthorized",this,"Branch " + home_br + " must be the drop point for itself. No change permitted!");
            return false;
        }
        //      if we are changing any other branch
        int pos = Tools.locate(line_br,branches,1,0);
        // A row whose branch already points at a different drop point is refused whether it is
        // being ticked or unticked. For example, home A and row C with drop point B is refused.
        if (pos > 0)
        {
            // If this line-branch already has a different drop point
            if (!drop_point_data.get(1,pos).toString().equals("") && !drop_point_data.get(1,pos).toString().equals(home_br))
            {
                showErrorNoChange(line_br);
                return false;
            }
        }
        return true;
    }
    
    //-------------------------------------------------------------------
    private void showErrorNoChange(String br)
    //-------------------------------------------------------------------
    {
        EclipseOptionPane.showErrorMessage("showErrorNoChange",this,"Branch " + br + " is already defined as the drop point. No change permitted!");
    }
    
    //-------------------------------------------------------------------
    public void inputValueChanged(TableInputChangeEvent e)
    //-------------------------------------------------------------------
    {
        int row = e.getRow();
        int col = e.getColumn();
        // Only the Authorized column is handled.
        if (col == 1)
        {
            if (checkAuthorized(row))
            {
                // Unchecking a row clears that branch's drop point.
                boolean b = Tools.uniBoolean(table.getIDValueAtAbsolute(row,col));
                if (b)
                    drop_point_data.set(1,row+1,dp_branch.getID());
                else
                    drop_point_data.set(1,row+1,"");
            }
            else
                table.setValueAtAbsolute(e.getOldID(),row,col,false);
        }
    }
} // End class OEDropPointMaintenance
