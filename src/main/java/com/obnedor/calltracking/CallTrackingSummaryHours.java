/*
 * Shows the hours booked against one tracking log: invoice number, order status, quoted hours and
 * difference, a per-user table of billable and non-billable hours, and total dollars. frameOpened
 * calls loadData, which sends the tracker ID and a reduced copy of its record to the
 * JAVA.GET.SUM.HOURS.DATA subroutine and fills every field and the table from its outputs. The
 * user ID behind each row is kept as extra table data under the key users, which is used to open a
 * user's detail hours; those hours are editable only for the signed-in user. The menu and popup
 * commands all come through actionPerformed, and the edit paths reload the summary afterwards.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
*  table containing invoice hours
*
*/
public class CallTrackingSummaryHours
   extends ContentPane
   implements ActionListener
{
	// *** Constructor ***
   public CallTrackingSummaryHours(TrackingLog log)
   {
      tracking_log = log;
   }

   @Override public void actionPerformed(ActionEvent ev)
   {
      String cmd = ev.getActionCommand();
      if(cmd.equals("Exit") == true)
      {
         closeWindow();
      }
      else if(cmd.equals("User Detail Hours") == true)
      {
         // Table rows count from 0 while values in the users array count from 1, hence the i + 1;
         // with no row selected, the command does nothing.
         int i = datatable.getSelectedRow();
         if(i < 0)
         {
            return;
         }
         String user = datatable.getAdditionalData("users").get(1,i+1).toString();
         // Hours of other users open read-only, and the summary is reloaded only after the
         // editable case, since only then can the figures have changed.
         boolean view_only = (user.equals(
            EclipseSession.getUserID()) == false);
         EclipseWindowController.showDialog(
            this, new CallTrackingDetailHours(
               tracking_log, user, view_only), true);
         if(view_only == false)
         {
            loadData();
         }
      }
      else if(cmd.equals("Generate Bid") == true)
      {
         CallTrackingBid bid = new CallTrackingBid(tracking_log, false);
         EclipseWindowController.showDialog(this, bid, true);
      }
      else if(cmd.equals("Detail Hours") == true)
      {
         EclipseWindowController.showDialog(
            this,
            new CallTrackingDetailHours(tracking_log, EclipseSession.getUserID()),
            true);
         // The user may have changed their own hours in the detail dialog, so the totals are
         // fetched again.
         loadData();
      }
      else if(cmd.equals("Quoted Hours") == true)
      {
         EclipseWindowController.showDialog(
            this, new CallTrackingQuoteDetails(
               tracking_log, tracking_log.isViewOnly()), true);
      }
      else if(cmd.equals("View Entry") == true)
      {
         viewEntry();
      }
   }

   protected void viewEntry()
   {
      // Field 41 holds the text shown here, and it is also one of the fields loadData keeps when
      // it sends the record; when empty, only an error message is shown.
      if(tracking_log.getField(41).equals("") == true)
      {
         EclipseOptionPane.showErrorMessage(
            "viewEntry", this, "No orders associated with this tracker");
         return;
      }
      Tools.viewEditString(this, tracking_log.getField(41), true);
   }

   @Override public boolean hasExternalMenus()
   {
      return true;
   }

   @Override public Component[] getExternalMenus()
   {
      EMenu[] menus = new EMenu[1];
      Object val = StaticDataManager.getData("$ECLIPSE.ACCOUNT$");
		// The account flag is cast straight to Boolean; only when it is true does the menu get the
		// Generate Bid and Quoted Hours items.
		boolean dev_flag = ((Boolean)val).booleanValue();
      menus[0] = new EMenu("File",'F');
      menus[0].addItem("Detail Hours", 'D', 0 ,this);
      if(dev_flag == true)
      {
         menus[0].addItem("Generate Bid", 'B', 0, this);
         menus[0].addItem("Quoted Hours", 'Q', 0, this);
      }
      menus[0].addItem("View Entry", 'E', 0, this);
      menus[0].addSeparator();
      menus[0].addExitItem(this);
	   return menus;
   }

   protected EclipseTableColumn [] createTableColumns()
   {
      EclipseTableColumn [] tablecolumns = new EclipseTableColumn[3];
      tablecolumns[0] = TableColumnFactory.createReadOnlyColumn(
         "User Name", false, 35);
      tablecolumns[1] = TableColumnFactory.createNumberColumn(
         "Billable Hours", 2, 0, false, true, false, false, -1);
      // Both hour columns are totaled so the table shows the sums across all users.
      tablecolumns[1].setIsTotaled(true);
      tablecolumns[1].setPreferredWidth(100);
      tablecolumns[2] = TableColumnFactory.createNumberColumn(
         "Non-Billable Hours", 2, 0, false, true, false, false, -1);
      tablecolumns[2].setIsTotaled(true);
      tablecolumns[2].setPreferredWidth(120);
      return tablecolumns;
   }

   /**
    * This pane always returns an empty value, so callers get no result from it whatever the user
    * did.
    */
   @Override public String getReturnValue()
   {
      return "";
   }

	/**
    * Window has been opened.  Start loading the table.
	 *
	 * @param ev   the event
	 */
   @Override public void frameOpened(EclipseFrameEvent ev)
   {
      loadData();
   }

	/**
	 *  method to load data into the table
	 */
   protected void loadData()
   {
      try
     {
       // Nine arguments: 0 and 8 are inputs, the tracker ID and its record, and 1 to 7 are read
       // back after the call.
       EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.SUM.HOURS.DATA",9);
       sbr.setArg(0, tracking_log.getID());
       EDynArray tmp = tracking_log.getEDynArray();
       int ct = tmp.dcount();
       for(int i=1;i<=ct;i++)
       {
          // Every attribute except 15, 16, 17, 39 and 41 is blanked but kept in place, so those
          // five keep their positions; a 45-attribute record still has 45 attributes with only
          // those five filled.
          if((i!= 15) && (i!= 16) && (i!= 17) && (i!= 39) && (i!= 41))
          {
             tmp.set(i,"");
          }
       }
       sbr.setArg(8,tmp.toString());
       sbr.call();
       invoice_input.setDisplayString(sbr.getArg(1));
       order_status.setDisplayString(sbr.getArg(2));
       total_dollars_input.setDisplayString(sbr.getArg(3));
       quoted_input.setID(sbr.getArg(6));
       difference_input.setValue(sbr.getArg(7));
       // Argument 4 supplies the rows and argument 5 the matching user IDs, stored under users for
       // the row lookups in actionPerformed and the double-click handler.
       datatable.setData(
          new EDynArray(sbr.getArg(4)), true,
          "users", new EDynArray(sbr.getArg(5)));
       // Selecting the first cell gives the popup command a row to work on right after loading.
       if(datatable.getRowCount() > 0)
       {
          datatable.selectCellAt(0,0);
       }
     }
     catch(SessionException ue)
     {
        // On a failed call the error is only logged and the fields keep whatever they showed
        // before.
        LOGGER.error(
     	   "Failed to complete call to subroutine " +
           "JAVA.GET.SUM.HOURS.DATA.", ue);
     }
   }

   @Override public void initContent()
   {
     // create the components
      invoice_input = new InputField("", new Validation(), 20, true);
      order_status = new InputField("", new Validation(), 20, true);
      invoice_input.setEditable(false);
      order_status.setEditable(false);
      quoted_input = new NumberInput(
         "quotedInput", 2, 0, true);
      quoted_input.setEditable(false);
      quoted_input.setPreferredWidth(10);
      difference_input = new InputField("", null, -1, true);
      ((DefaultInputEditor)difference_input.getEditor().getEditorComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
      difference_input.setEditable(false);
      difference_input.setPreferredWidth(10);

      datatable = new EclipseTable(createTableColumns(), false, true, true);
      datatable.addMouseListener(new MouseAdapter()
      {
		   @Override public void mouseClicked(MouseEvent ev)
         {
            int count = ev.getClickCount();
            // A double-click opens the clicked user's detail hours like the popup command,
            // read-only unless it is the signed-in user, but it does not reload the summary
            // afterwards.
            if(count == 2)
            {
               int i = datatable.getSelectedRow();
               String user = datatable.getAdditionalData("users").get(
                  1, i + 1).toString();
               boolean view_only = (user.equals(
                  EclipseSession.getUserID()) == false);
               EclipseWindowController.showDialog(
                  CallTrackingSummaryHours.this,
                  new CallTrackingDetailHours(tracking_log, user, view_only),
                  true);
            }
         }
      });

      // The table's right-click menu holds one item whose command, User Detail Hours, is handled
      // in actionPerformed.
      EMenuItem[] items = new EMenuItem[1];
      items[0] = new EMenuItem("User Detail Hours");
      items[0].addActionListener(this);
      datatable.setPopupMenuItems(items);

      total_dollars_input = new NumberInput(
         "totalDollarsInput", 2);
      total_dollars_input.setPreferredWidth(5);

      InputPanel p2 = new InputPanel();
      p2.add("Invoice Number", invoice_input);
      p2.add("Order Status", order_status);
      p2.setBorder(BorderFactory.createTitledBorder(""));

      JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      p3.add(new JLabel("Quoted Hours"));
      p3.add(quoted_input);
      p3.add(Box.createHorizontalStrut(10));
      p3.add(new JLabel("Difference"));
      p3.add(difference_input);
      p3.setBorder(BorderFactory.createTitledBorder(""));

      JPanel toppanel = new JPanel(new BorderLayout());
      toppanel.add(p2, BorderLayout.CENTER);
      toppanel.add(p3, BorderLayout.SOUTH);

      JPanel centerpanel = new JPanel(new BorderLayout());
      centerpanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);
      centerpanel.setBorder(BorderFactory.createTitledBorder("User Data"));

      // Two empty labels fill the first two of four grid cells so the Total Dollars label and
      // value sit at the right, under the hour columns.
      JPanel total_panel = new JPanel(new GridLayout(1,4));
      total_panel.add(new JLabel(""));
      total_panel.add(new JLabel(""));
      total_panel.add(new JLabel("Total Dollars"));
      total_panel.add(total_dollars_input);
      total_panel.setBorder(BorderFactory.createTitledBorder(""));
      centerpanel.add(total_panel, BorderLayout.SOUTH);

      // status bar
      EclipseStatusBar sbar = new EclipseStatusBar();
      // The status bar shows the tracker ID and the table's line information, sharing the width by
      // the given weights.
      sbar.add(new JLabel("ID : " + tracking_log.getID()), 0.5);
      sbar.add(datatable.getLineInfoComponent(), 1.0);

      // put it all in the main frame
      setLayout(new BorderLayout());
      add(toppanel, BorderLayout.NORTH);
      add(centerpanel, BorderLayout.CENTER);
      add(sbar, BorderLayout.SOUTH);
      pack();
      setTitle("Call Tracking Summary Hours - " + tracking_log.getID());
   }

	// *** Fields ***
   protected InputField invoice_input;
   protected InputField order_status;
   protected InputField difference_input;
   protected NumberInput quoted_input;
   protected EclipseTable datatable;
   protected NumberInput total_dollars_input;
   protected TrackingLog tracking_log;
   protected int rowcount;
   private static final Logger LOGGER = Logger.getLogger(
      CallTrackingSummaryHours.class);
}
