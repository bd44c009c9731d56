package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.eis.EISInterface;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The class <code>CustomerSalesHistory</code> is a content pane used to view sales data 
 * for the customer. Sales information is pulled from the host for given branches and displayed one
 * year at a time. 
 */
public class CustomerSalesHistory extends ContentPane
{
   protected DataGrid table;
   protected DataGrid gp_table;
   protected InputField customer_field;
   /**
    * Starts at 0 and is sent to the host on the first call; when the host returns init data the
    * year is replaced by its value, so later steps move from that year.
    */
   protected int year;
   protected String cus_id;
   protected String branches;
   /**
    * Decided in initContent by the COGS.VIEW key; it picks which grid is shown and which one
    * getData fills, so it must be set before the first display.
    */
   protected boolean gp_view_ok;
   protected EDynArray br_list;
   protected EDynArray terr_list;
   protected EISInterface eis;
   protected EMenu eis_menu;
   /**
    * Sent to the host as the text "true" or "false".
    */
   protected boolean bt_only;

   /**
    * Creates a new instance of <code>CustomerSalesHistory</code>.
    *
    * @param customer_id The customer's id.
    * @param branch_list The list of branches to show sales for.
    * @param bt_only True to show bill to sales only.
    */
   public CustomerSalesHistory(String customer_id, String branch_list, boolean bt_only)
   {
      cus_id = customer_id;
      branches = branch_list;
      gp_view_ok = false;
      this.bt_only = bt_only;
   }

   /**
    * Returns whether this object contains external menus which it drives in the parent frame.
    *
    * @return True if this object as external menus, false otherwise.
    */
   public boolean hasExternalMenus()
   {
      return true;
   }

   /**
    * Returns the external menus which this object will drive in the parent frame.
    *
    * @return The array of external menus.
    */
   public Component[] getExternalMenus()
   {
      // Menus are built fresh on each call, and eis_menu is replaced each time; setupEIS attaches
      // EIS items to whichever eis_menu exists when the frame opens.
      EMenu[] menus = new EMenu[2];

      menus[0] = new EMenu("File", 'F');
      menus[0].addSeparator();
      menus[0].addItem("Exit", 120, 0, this);
      eis_menu = new EMenu("EIS");
      eis_menu.setMnemonic('E');
      // The EIS submenu goes at index 0, above the separator and Exit added just before.
      menus[0].insert(eis_menu, 0);

      menus[1] = new EMenu("Options", 'O');
      menus[1].addItem("Previous Year", KeyEvent.VK_P, 0, this);
      menus[1].addItem("Next Year", KeyEvent.VK_N, 0, this);

      return menus;
   }

   /**
    * Handles the menu options for this content pane.
    *
    * @param evt The action event.
    */
   public void actionPerformed(ActionEvent evt)
   {
      String cmd = evt.getActionCommand();
      if (cmd.equals("Exit"))
      {
         closeWindow();
      }
      else if (cmd.equals("Previous Year"))
      {
         // Only the year moves here; the host call in display fills the grid for the new year and
         // may reset the year from its init data.
         year--;
         display();
      }
      else if (cmd.equals("Next Year"))
      {
         year++;
         display();
      }
   }

   /**
    * Returns whether the content pane should be show.  After <code>pack</code> is called on 
    * the content pane, but before it is shown, this method is called to determine whether to
    * continue, or to abort the show due to some error.  An error dialog should be shown to
    * the user.
    *
    * @param parent The calling pane.
    *
    * @return True to show the pane, false otherwise.
    */
   public boolean shouldShowPane(com.obnedor.ContentPane parent)
   {
      boolean ok = Authorization.checkKey("CUST.SALES.HIST.ALLOWED");
      if (!ok)
      {
         EclipseOptionPane.showErrorMessage("shouldShowPaine", parent, "You are not authorized to view Customer Sales History.");
      }
      return ok;
   }

   /**
    * Method called after the parent frame's <code>frameOpened</code> method
    * has been called.
    *
    * @param evt The eclipse frame event.
    */
   public void frameOpened(EclipseFrameEvent evt)
   {
      // Packing and loading data come before EIS setup, so EIS is attached only after the first
      // host call has run.
      this.pack();
      display();

      // Setup EIS
      setupEIS();
   }

   private void setupEIS()
   {
      // Needs eis_menu from getExternalMenus; if the frame asks for menus after opening, this
      // reference would be null.
      eis = new EISInterface(this, cus_id, "Billto Customer", "Sales $");

      // Add the eis menu item to the given menu
      eis.getEISMenu(eis_menu);
   }

   /**
    * Displays the customer sales. 
    */
   protected void display()
   {
      getData();
   }

   /**
    * Gets the approriate data from the host.
    */
   protected void getData()
   {
      try
      {
         // The subroutine takes six arguments: 0 customer, 1 branches, 2 year, 3 init data
         // returned, 4 grid data returned, 5 bill-to-only flag.
         EclipseSubroutine subr = new EclipseSubroutine("JAVA.CUS.SALES.HIST", 6);

         subr.setArg(0, cus_id);
         subr.setArg(1, branches);
         // Year is sent as plain text, for example "0" on the first call before the host sets it.
         subr.setArg(2, "" + year);
         subr.setArg(5, "" + bt_only);

         subr.call();

         EDynArray data = new EDynArray(subr.getArg(4));
         EDynArray init = new EDynArray(subr.getArg(3));
         // Init data comes back only when the host has something to reset; when it is empty the
         // current year, customer text and title stay as they are.
         if (!init.equals(""))
         {
            // Fields are 1-based: 1 year, 2 customer display text, 3 title suffix.
            year = Tools.uniInt(init.get(1));
            customer_field.setValue(init.get(2).toString());
            setTitle("Customer Sales History - " + init.get(3).toString());
         }
         if (gp_view_ok)
         {
            gp_table.setData(data);
            // The grid compares year with year + 1; for example year 2020 gives headers 2020 and
            // 2021. In the GP grid those headers sit at columns 0 and 2, since columns 1 and 3
            // hold GP%.
            gp_table.setColumnHeaderText(0, "" + year);
            gp_table.setColumnHeaderText(2, "" + (year + 1));
            // Row index 12 is colored to mark a summary row; the row headers run January to
            // December and then Year to Date.
            gp_table.setRowColor(12, Color.green.darker());
         }
         else
         {
            table.setData(data);
            table.setColumnHeaderText(0, "" + year);
            table.setColumnHeaderText(1, "" + (year + 1));
            table.setRowColor(12, Color.green.darker());
         }
         requestFocus();
      }
      catch (Exception e)
      {
         String msg = "Error encountered while calling JAVA.CUS.SALES.HIST.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
   }

   /**
    * Called to initialize the content pane for the customer sales history.  All objects must be created,
    * initialized, and laid out in this method.
    */
   public void initContent()
   {
      EclipseTableColumn[] cols = new EclipseTableColumn[3];
      cols[0] = TableColumnFactory.createReadOnlyColumn("Year", "Right", 20);
      cols[0].setHelpID("year");
      cols[1] = TableColumnFactory.createReadOnlyColumn("Year", "Right", 20);
      cols[1].setHelpID("year");
      cols[2] = TableColumnFactory.createReadOnlyColumn("Diff%", "Right", 7);
      EclipseTableColumn[] gp_cols = new EclipseTableColumn[5];
      gp_cols[0] = TableColumnFactory.createReadOnlyColumn("Year", "Right", 16);
      gp_cols[0].setHelpID("year");
      gp_cols[1] = TableColumnFactory.createReadOnlyColumn("GP%", "Right", 7);
      gp_cols[2] = TableColumnFactory.createReadOnlyColumn("Year", "Right", 16);
      gp_cols[2].setHelpID("year");
      gp_cols[3] = TableColumnFactory.createReadOnlyColumn("GP%", "Right", 7);
      gp_cols[4] = TableColumnFactory.createReadOnlyColumn("Diff%", "Right", 7);
      // Both grids are always built, so the key bindings on table are set even when gp_table is
      // the one shown.
      table = new DataGrid(cols, ROW_HEADERS);
      gp_table = new DataGrid(gp_cols, ROW_HEADERS);
      table.setRowHeaderIdentifier("Month");
      gp_table.setRowHeaderIdentifier("Month");
      table.getTableHeader().setReorderingAllowed(false);
      gp_table.getTableHeader().setReorderingAllowed(false);
      table.setEnabled(true);
      gp_table.setEnabled(true);
      customer_field = new InputField("customer_field", null,35, true);
      customer_field.setEditable(false);
      InputPanel customer_panel = new InputPanel();
      customer_panel.add("Customer", customer_field);
      customer_panel.setBorder(BorderFactory.createTitledBorder(""));
      JPanel center_panel = new JPanel(new BorderLayout());
      // This must come before the first getData, which reads gp_view_ok to choose the grid to
      // fill.
      gp_view_ok = Authorization.checkKey("COGS.VIEW");
      if (gp_view_ok)
      {
         center_panel.add(gp_table.getScrollContainer(), BorderLayout.CENTER);
      }
      else
      {
         center_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
      }
      setLayout(new BorderLayout());
      add(customer_panel, BorderLayout.NORTH);
      add(center_panel, BorderLayout.CENTER);
      this.setTitle("Customer Sales History");

      // Installing key actions
      InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ActionMap amap = getActionMap();
      EAction next_action = new EAction(this)
      {
         public void runAction(ActionEvent e)
         {
            year++;
            display();
         }
      };
      EAction previous_action = new EAction(this)
      {
         public void runAction(ActionEvent e)
         {
            year--;
            display();
         }
      };
      amap.put("next_year_action", next_action);
      amap.put("previous_year_action", previous_action);
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), "next_year_action");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "next_year_action");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0), "previous_year_action");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "previous_year_action");
      amap = customer_field.getActionMap();
      amap.put("next_year_action", next_action);
      amap.put("previous_year_action", previous_action);
      imap = customer_field.getInputMap(JComponent.WHEN_FOCUSED);
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), "next_year_action");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "next_year_action");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0), "previous_year_action");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "previous_year_action");
      amap = table.getActionMap();
      amap.put("next_year_action", next_action);
      amap.put("previous_year_action", previous_action);
      imap = table.getInputMap(JComponent.WHEN_FOCUSED);
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), "next_year_action");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "next_year_action");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0), "previous_year_action");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "previous_year_action");
   }

   /**
    * The month rows are 1-based; 13 is the year-to-date total.
    */
   protected static final EDynArray ROW_HEADERS;
   private static final String CLASS_NAME;
   private static final Logger LOGGER;
   
   static
   {
      ROW_HEADERS = new EDynArray();
      ROW_HEADERS.set(1,"January");
      ROW_HEADERS.set(2,"February");
      ROW_HEADERS.set(3,"March");
      ROW_HEADERS.set(4,"April");
      ROW_HEADERS.set(5,"May");
      ROW_HEADERS.set(6,"June");
      ROW_HEADERS.set(7,"July");
      ROW_HEADERS.set(8,"August");
      ROW_HEADERS.set(9,"September");
      ROW_HEADERS.set(10,"October");
      ROW_HEADERS.set(11,"November");
      ROW_HEADERS.set(12,"December");
      ROW_HEADERS.set(13,"Year to Date");
      CLASS_NAME = CustomerSalesHistory.class.getName();
      LOGGER = Logger.getLogger(CLASS_NAME);
   }
}
