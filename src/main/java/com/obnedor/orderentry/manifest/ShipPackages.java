/*
 * Edits the package quantities of one order generation. When the frame opens,
 * SOE.MANIFEST.SHIP.PKGS.IN returns the package list, the ledger log, a status and a customer
 * name. Each package becomes a table row whose quantity comes from ledger log attribute 18, value
 * gen. OK writes the table quantities back into ledger_log and sends new and prior log to
 * SOE.MANIFEST.SHIP.PKGS.UP, restoring the prior log on any error. ledger_log stays the reference
 * point: closing compares the table against it, and Cancel reloads the table from it.
 */
package com.obnedor.orderentry.manifest;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/************************************************************************************************************
 * ShipPackages.java
 *
 * Dialog that takes a given list of packages (01, 02, 03, etc...). If a given package has a matching
 * entry on Field 18.gen of the ledger log, pre-fill info on respective row.
 *
 ***********************************************************************************************************/
 public class ShipPackages extends ContentPane implements ActionListener
 {
   protected Ledger ledger;

   protected JLabel order_number_label;
   protected JLabel customer_label;
   protected JLabel ship_via_label;
   protected JLabel status_label;

   protected EclipseTable table;

   /**
    * Holds the ledger log from the server; attribute 18, value gen, subvalue n is the quantity for
    * the nth package.
    */
   protected EDynArray ledger_log;
   protected EDynArray packages;


 public ShipPackages(Ledger ledger, boolean view_only)
   {
     super();

     this.ledger = ledger;

     // The pane is view-only if the caller asks for it or the ledger itself is view-only.
     setViewOnly(view_only || ledger.isViewOnly());
   }


 public String getTitle()
   {
     return "Shipping Package Quantities";
   }


 public String getReturnValue()
   {
     return "";
   }


 public void actionPerformed(ActionEvent evt)
   {
     String cmd = evt.getActionCommand();

     if (cmd.equals("OK"))
     {
       if (update()) closeWindow();
     }
     else if (cmd.equals("Cancel"))
     {
       // Reloading the table from ledger_log discards edits, so windowCloseAllowed finds no change
       // and closes without a prompt.
       setTableData();
       closeWindow();
     }
   }


 public boolean windowCloseAllowed()
   {
     // Does user want to update?
     boolean changed = false;
     int ct = table.getRowCount();
     int gen = ledger.getGen();

     for (int i=0; i<ct; i++)
     {
       // Table row i is compared with subvalue i+1, since table rows start at 0 and the log is
       // 1-based. For example, with gen 2, row 0 is checked against 18.2.1.
       if (!ledger_log.get(18, gen, i + 1).equals(table.getIDValueAt(i, 1))) changed = true;
     }

     if (changed)
     {
       int ans = EclipseOptionPane.showSaveDialog("SaveDialog", this);

       // Cancel keeps the window open and Yes closes only if the update succeeds; any other answer
       // closes without saving.
       if (ans == EclipseOptionPane.CANCEL_OPTION) return false;
       else if (ans == EclipseOptionPane.YES_OPTION) return update();
     }

     return true;
   }


 protected boolean update()
   {
     boolean return_value = true;
     int ct = table.getRowCount();
     int gen = ledger.getGen();

     // Taken before the loop below writes the table quantities, so it is the state sent as the
     // prior log.
     EDynArray old_ledger_log = new EDynArray(ledger_log);

     // Pack new ledger_log
     for (int i=0; i<ct; i++) ledger_log.set(18, gen, i + 1, table.getIDValueAt(i, 1));

     try
     {
       OESubroutine subr = new OESubroutine(ledger, "SOE.MANIFEST.SHIP.PKGS.UP", 4);
       subr.setArg(0, ledger.getID());
       subr.setArg(1, ledger_log);
       subr.setArg(2, old_ledger_log);
       subr.call();

       // Argument 3 returns error text, empty when the server accepted the new log.
       String error = subr.getArg(3);

       if (!error.equals(""))
       {
         EclipseOptionPane.showErrorMessage("update", this, error);
         // ledger_log goes back to the old values when the server refuses them, so a later close
         // check still sees the change.
         ledger_log = old_ledger_log;
         return_value = false;
       }
     }
     catch (Exception e)
     {
       LOGGER.error("Failed to complete call to subroutine SOE.MANIFEST.SHIP.PKGS.UP.", e);
       EclipseOptionPane.showNetworkErrorMessage(this);
       ledger_log = old_ledger_log;
       return_value = false;
     }

     return return_value;
   }

 public void frameOpened(EclipseFrameEvent evt)
   {
     display();
   }


 protected void display()
   {
     try
     {
       int gen = ledger.getGen();

       OESubroutine subr = new OESubroutine(ledger, "SOE.MANIFEST.SHIP.PKGS.IN", 6);
       subr.setArg(0, ledger.getID());
       subr.setArg(1, gen + "");
       subr.call();

       // Argument 2 holds the package list in attribute 1, argument 3 the ledger log, 4 the status
       // text and 5 the customer name; ship via comes from the local ledger.
       packages = new EDynArray(subr.getArg(2));
       ledger_log = new EDynArray(subr.getArg(3));
       String status = subr.getArg(4);
       String name = subr.getArg(5);
       String ship_via = ledger.getField(Ledger.SHIP_VIA);

       order_number_label.setText(ledger.getID());
       customer_label.setText(name);
       ship_via_label.setText(ship_via);
       status_label.setText(status);

       setTableData();
     }
     catch (Exception e)
     {
       // On failure packages and ledger_log are left empty and the window is closed.
       e.printStackTrace();
       EclipseOptionPane.showNetworkErrorMessage(this);
       packages = new EDynArray();
       ledger_log = new EDynArray();
       closeWindow();
     }
   }


 protected void setTableData()
   {
     EDynArray data = new EDynArray();
     // One row per value in attribute 1 of packages. For example, packages 01 and 02 give rows 1
     // and 2, with row 2's quantity from 18.gen.2.
     int ct = packages.dcount(1);
     int gen = ledger.getGen();

     for (int i=1; i<=ct; i++)
     {
       data.set(i,1,packages.get(1,i));
       data.set(i,2,ledger_log.get(18, gen, i));
     }

     table.setData(data);
   }


 public void initContent()
   {
     createContent();
     buildLayout();
   }


 //
 // PRIVATE/PROTECTED
 //

 protected void buildLayout()
   {
     JPanel panel = new JPanel(new GridBagLayout());
     GridBagConstraints c = Tools.createConstraints();

     // Add the labels
     panel.add(new JLabel("Order ID:"), c);
     panel.add(new JLabel("Customer:"), c);
     panel.add(new JLabel("Ship Via:"), c);
     panel.add(new JLabel("Status:"), c);

     // Add the values
     c.gridx ++;
     c.weightx = 1.0;

     panel.add(order_number_label, c);
     panel.add(customer_label, c);
     panel.add(ship_via_label, c);
     panel.add(status_label, c);

     JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
     EButton ok_button = new EButton("", "OK");
     EButton cancel_button = new EButton("", "Cancel");

     ok_button.setActionCommand("OK");
     ok_button.setMnemonic('O');
     ok_button.addActionListener(this);

     cancel_button.setActionCommand("Cancel");
     cancel_button.setMnemonic('C');
     cancel_button.addActionListener(this);

     buttons.add(ok_button);
     buttons.add(cancel_button);

     setLayout(new BorderLayout());
     add(panel, BorderLayout.NORTH);
     add(table.getScrollContainer(), BorderLayout.CENTER);
     add(buttons, BorderLayout.SOUTH);
   }


 protected void createContent()
   {
     order_number_label = new JLabel();
     customer_label = new JLabel();
     ship_via_label = new JLabel();
     status_label = new JLabel();

     order_number_label.setForeground(Color.blue);
     customer_label.setForeground(Color.blue);
     ship_via_label.setForeground(Color.blue);
     status_label.setForeground(Color.blue);

     EclipseTableColumn[] columns = new EclipseTableColumn[]
     {
       TableColumnFactory.createReadOnlyColumn("Packages", false, 10),
       TableColumnFactory.createNumberColumn("Quantity", 0, 0, true, true, false, true, 10)
     };

     table = new EclipseTable(columns, false, false, false);
     table.setVisibleRowCount(5);
     table.setHelpID("shippingPackageTable");

     // Registers the table with the pane's view-only handling set in the constructor.
     addViewOnlyComponent(table);
   }

   private static final Logger LOGGER = Logger.getLogger( ShipPackages.class );
} // end of class declaration
