/*
 * Shows booked, sales and open figures per branch as of a date. The header collects one or more
 * branches and a date, and Update calls BRANCH.SALES.INQ.INIT; the result fills a table with
 * grouped headers and per-column totals. The subroutine returns the branch rows plus a trailing
 * totals row, which loadData removes and pushes into the columns' overridden totals. The File menu
 * graphs, saves or prints the table or closes the window.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.LeftLineBorder;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BranchSalesInquiry extends ContentPane implements ActionListener
{
   //---------------------------------------------------------------------------------------------
   public void actionPerformed(ActionEvent ev)
   {
      String cmd = ev.getActionCommand();

      if (cmd.equals("Update"))
      {
         loadData();
      }
      else if (cmd.equals("Exit"))
      {
         closeWindow();
      }
      else if (cmd.equals("Create Graph"))
      {
         table.doGraphTable();
      }
      else if (cmd.equals("Save as Excel"))
      {
         table.saveTable();
      }
      else if (cmd.equals("Print Table"))
      {
         table.printTable();
      }
   }

   //---------------------------------------------------------------------------------------------
   private void loadData()
   {
      // Branch and date are both required; each failure focuses the empty field and leaves the
      // current table as it is.
      if (branch_input.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("loadData(1)",this,"Branch is required.");
         branch_input.requestFocus();
         return;
      }
      else if (date_input.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("loadData(2)",this,"As Of Date is required.");
         date_input.requestFocus();
         return;
      }

      // Every column's total is reset to 0 first, so a failed call leaves no stale totals beside
      // the cleared table.
      for (int i=0;i<table.getColumnModel().getColumnCount();i++)
      {
         EclipseTableColumn col = (EclipseTableColumn)table.getColumnModel().getColumn(i);
         col.setOverridenTotalValue("0");
      }

      table.clearTable();
      
      try
      {
         EclipseSubroutine sbr = new EclipseSubroutine("BRANCH.SALES.INQ.INIT", 3);
         
         // Argument 0 is the selected branches as one string, 1 the as-of date, and 2 returns the
         // data.
         sbr.setArg(0, branch_input.getSelectedBranches().toString());
         sbr.setArg(1, date_input.getID());
         sbr.call();
         EDynArray data = new EDynArray(sbr.getArg(2));

         // disp_data refers to the same object as data. Its last attribute is the totals row and
         // is deleted so only branch rows reach setData; with 5 attributes, attribute 5 becomes
         // t_data and 4 rows are shown.
         EDynArray disp_data = data;
         EDynArray t_data = disp_data.get(disp_data.dcount());
         disp_data.delete(disp_data.dcount());

         // Set Totals
         for (int i=0;i<t_data.dcount(1);i++)
         {
            // Value i+1 of the totals row goes to column i, so value 1 lands on the Branch column
            // and values 2 to 8 on the seven figure columns.
            EclipseTableColumn col = (EclipseTableColumn)table.getColumnModel().getColumn(i);
            col.setOverridenTotalValue(t_data.toString(1,i+1));
         }

         table.setData(disp_data);
      }
      catch (Exception e)
      {
         String msg = "Error encountered while calling BRANCH.SALES.INQ.INIT";
         // The text returned by the dialog is logged with the error as extra detail.
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
   }
   
   //---------------------------------------------------------------------------------------------
   public boolean hasExternalMenus() 
   { 
      return (true); 
   }

   //---------------------------------------------------------------------------------------------
   public Component[] getExternalMenus()
   {
      // Each item label matches a command string tested in actionPerformed.
      EMenu[] menu = new EMenu[1];

      menu[0] = new EMenu("File",'F');
      menu[0].addItem("Create Graph",'G',0,this);
      menu[0].addItem("Save as Excel",'S',0,this);
      menu[0].addItem("Print Table",'P',0,this);
      menu[0].addSeparator();
      menu[0].addItem("Exit",'x',0,this);

      return (menu);
   }

   //---------------------------------------------------------------------------------------------
   private JPanel createTopPanel()
   {
      branch_input = new BranchInputField("branch_inp",25,true,false);
      branch_input.setPreferredWidth(15);
      branch_input.setAsInitialIDField(true);

      date_input = new DateInput("date_inp");
      date_input.setNullsAllowed(false);
      date_input.setPreferredWidth(15);

      EButton update = new EButton("update_btn","Update");
      update.setMnemonic('p');
      update.addActionListener(this);

      JPanel top_panel = new JPanel(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();

      // RELATIVE places each add to the right of the previous one on row 0; the struts are added
      // without constraints and only add fixed gaps.
      gc.gridx = GridBagConstraints.RELATIVE;
      gc.gridy = 0;
      gc.gridheight = 1;
      gc.gridwidth = 1;
      gc.anchor = GridBagConstraints.WEST;
      gc.fill = GridBagConstraints.NONE;
      gc.weighty = 0;
      gc.weightx = 0;
      gc.insets = new Insets(0,5,0,0);
      
      top_panel.add(Tools.createLabel("Branch",'B',branch_input),gc);
      gc.weightx = .25;
      gc.fill = GridBagConstraints.HORIZONTAL;
      top_panel.add(branch_input,gc);
      top_panel.add(Box.createHorizontalStrut(25));

      gc.weightx = 0;
      gc.fill = GridBagConstraints.NONE;
      top_panel.add(new JLabel("As Of Date"),gc);
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.weightx = .25;
      top_panel.add(date_input,gc);

      top_panel.add(Box.createHorizontalStrut(65));

      // Only the button gets a right inset as well, keeping it off the panel border.
      gc.insets = new Insets(0,5,0,5);
      top_panel.add(update,gc);

      top_panel.setBorder(BorderFactory.createTitledBorder(""));

      return (top_panel);
   }

   //---------------------------------------------------------------------------------------------
   private Container createTable()
   {
      cols = new EclipseTableColumn[8];

      // Column 0 is not totaled; the loop below marks columns 1 to 7.
      cols[0] = TableColumnFactory.createBranchColumn("Branch\n",false,7);
      // A left line on columns 1, 3 and 6 marks where the Booked, Sales and Open groups start.
      cols[1] = TableColumnFactory.createNumberColumn("$",2,2,false,11);
      ((AbstractEclipseCellRenderer)cols[1].getCellRenderer()).setCellBorder(new LeftLineBorder(Color.black,1));
      cols[2] = TableColumnFactory.createNumberColumn("GP%",1,1,false,8);
      cols[3] = TableColumnFactory.createNumberColumn("$",2,2,false,9);
      ((AbstractEclipseCellRenderer)cols[3].getCellRenderer()).setCellBorder(new LeftLineBorder(Color.black,1));
      cols[4] = TableColumnFactory.createNumberColumn("GP $",2,2,false,10);
      cols[5] = TableColumnFactory.createNumberColumn("GP %",1,1,false,8);
      cols[6] = TableColumnFactory.createNumberColumn("$",2,2,false,10);
      ((AbstractEclipseCellRenderer)cols[6].getCellRenderer()).setCellBorder(new LeftLineBorder(Color.black,1));
      cols[7] = TableColumnFactory.createNumberColumn("GP %",1,1,false,8);

      for (int i=1;i<8;i++)
         cols[i].setIsTotaled(true);

      table = new EclipseTable(cols,false,true,true);
      table.setHelpID("branchTable");

      // The grouped header replaces the default one so each group title spans its columns: Booked
      // 1 to 2, Sales 3 to 5, Open 6 to 7.
      GroupableTableHeader hdr = new GroupableTableHeader(table.getColumnModel());
      
      ColumnGroup grp = new ColumnGroup("Booked");
      grp.add(cols[1]);
      grp.add(cols[2]);
      hdr.addColumnGroup(grp);
      grp = new ColumnGroup("Sales");
      grp.add(cols[3]);
      grp.add(cols[4]);
      grp.add(cols[5]);
      hdr.addColumnGroup(grp);
      grp = new ColumnGroup("Open");
      grp.add(cols[6]);
      grp.add(cols[7]);
      hdr.addColumnGroup(grp);
      table.setTableHeader(hdr);

      return (table.getScrollContainer());
   }

   //---------------------------------------------------------------------------------------------
   private JPanel createStatusBar()
   {
      EclipseStatusBar sbar = new EclipseStatusBar();

      // An empty label fills three quarters of the bar, and the table's line info gets the rest.
      sbar.add(new JLabel(""),10,0.75);
      sbar.add(table.getLineInfoComponent(),10,0.25);

      return (sbar);
   }

   //---------------------------------------------------------------------------------------------
   public void initContent()
   {
      // createTable must run before createStatusBar, which reads the table's line-info component.
      setLayout(new BorderLayout());
      add(createTopPanel(),BorderLayout.NORTH);
      add(createTable(),BorderLayout.CENTER);
      add(createStatusBar(),BorderLayout.SOUTH);
      pack();

      setTitle("Branch Sales Inquiry");
   }

   //---------------------------------------------------------------------------------------------
   private BranchInputField branch_input;
   private DateInput date_input;
   private EclipseTable table;
   private EclipseTableColumn[] cols;

   private static final String CLASS_NAME = BranchSalesInquiry.class.getName();
   private static final Logger LOGGER = Logger.getLogger(BranchSalesInquiry.CLASS_NAME);
}
