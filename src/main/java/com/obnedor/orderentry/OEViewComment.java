/*
 * Shows the change-log comments for one order in a read-only table and lets the user switch
 * between ship dates / invoice numbers or add a new comment. The constructor builds the table and
 * status bar and decides whether cost figures must be masked. Each time the frame opens, the
 * cached log and dialog are dropped and display() reloads them. display() picks a generation (0
 * for all), reads comments through a cached LedgerLog and, when masking is on, passes them through
 * cleanLedgerComments before filling the table. Adding a comment first asks for a generation
 * through the same dialog, calls the OE.ADD.COMMENT subroutine, then clears the log cache and
 * redisplays.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerLog;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class OEViewComment extends ContentPane
                           implements ActionListener
{
 private static final Logger LOGGER = Logger.getLogger(OEViewComment.class);

   protected JLabel         order_label;
   protected JLabel         ship_date_label;
 
   protected EclipseTable       table;
   protected LedgerLog     ledger_log;
   protected Ledger       ledger;
   /**
    * When true, display() loads comments for generation 0 and labels the ship date "All"; set by
    * changeShipDate when the user picks "All".
    */
   protected boolean        all_gens;
 
   /**
    * Built lazily by buildShipDateList on first use and reset to null in frameOpened so the next
    * open fetches fresh ship dates.
    */
   protected MenuTableDialog        change_ship_date;
   protected boolean    cogsOK            ;
   protected boolean    costOK            ;
   /**
    * True when either cost or COGS viewing is not permitted; display() then filters the comments
    * through cleanLedgerComments.
    */
   protected boolean    cleanComments     ;          
                                 
   public  OEViewComment(Ledger led)
   {
      ledger      = led;
      all_gens    = false;
      
    // createContent must run before any display, since it creates the table and the status-bar
    // labels that display() writes to; checkCleaning then sets the masking flags before the first
    // display in frameOpened.
    createContent();
    checkCleaning();
 
      setNoWindowCloseIfUnvalidated(true);
   }
 
   public void  frameOpened(EclipseFrameEvent evt)
   {
      // Dropping the dialog and the log cache here makes each open rebuild the ship-date list and
      // re-read the comments.
      change_ship_date = null;
      ledger_log = null;
 

      display();
   }

   /**
    * Starts from the COST.VIEW and COGS.VIEW keys, then revokes both when OrderTools refuses cost
    * display for this ledger. Example: COST.VIEW granted but COGS.VIEW denied leaves cogsOK false,
    * so cleanComments becomes true and only the COGS amounts are masked.
    */
   protected  void  checkCleaning()  
   {
         cleanComments = false;    
                                                                                                                               
      costOK = Authorization.checkKey("COST.VIEW");
      cogsOK = Authorization.checkKey("COGS.VIEW") ;  
      
      boolean displayCostOk = OrderTools.orderEntryWriterCostAuth(ledger);

      if (!displayCostOk)
      {
        costOK = false;
        cogsOK = false;
      }      
         
      if (  (!costOK) 
         || (!cogsOK)  
         )      
      {
          cleanComments = true ;                     
      }
   }    
 
   protected void     display()
   {
      int     gid;
  
      // The first character of the ledger ID selects the mode; IDs starting with 'Y' or 'J' always
      // show every generation.
      char mode = ledger.getID().charAt(0);
 
      if ( (mode == 'Y')
        || (mode == 'J')
        || (all_gens)
         )
      {
         gid = 0;
 
         order_label.setText(ledger.getID());
         ship_date_label.setText("All");
      }   else
      {
         gid = Tools.uniInt(ledger.getField(Ledger.GEN_ID));
 
        order_label.setText(ledger.getID());
        ship_date_label.setText(ledger.getShipDate());
      }
 
      // The log is fetched once and reused until frameOpened or addComment sets it back to null,
      // so switching generations does not rebuild it.
      if (ledger_log == null)
      {
         ledger_log = new LedgerLog(ledger.getID());  
      }
 
      if (cleanComments)
      {
        // The comment text sits in column 4 of the table, which matches the field index 5 that
        // cleanLedgerComments edits.
        table.setData(cleanLedgerComments(ledger_log.getComments(gid)));
      }
      else 
      {
        table.setData(ledger_log.getComments(gid));
      }
   }
 
   public String    getTitle()
   {
      return ("Change Log Viewing - " + ledger.getID());
   }
 
   public boolean   hasExternalMenus()
   {
      return true; 
   }
 
   public Component[]   getExternalMenus()
   {
      EMenu        menu[] = new EMenu[1];
 
         menu[0] = new EMenu("File", 'F');
            menu[0].addItem("Add Comment"                   , 'A',   0, this);
            menu[0].addSeparator();            
            menu[0].addItem("View"                          , 'V',   0, this);           
            menu[0].addItem("Edit"                          , 'E',   0, this);  
            menu[0].addSeparator();        
            menu[0].addItem("Change Ship Date / Invoice #"  , 'C',   0, this);
            menu[0].addSeparator();        
            menu[0].addItem("Exit"                          , (char)KeyEvent.VK_F9, 0, this);
 
      return(menu);
   }
 
   /**
    * This pane hands nothing back to its caller.
    */
   public String    getReturnValue()
   {
      return ("");
   }

 
   // utility to clean up comments for COST/COGS auth
   protected EDynArray cleanLedgerComments(EDynArray display_data)
   {
    EDynArray  temp   = display_data;
    
    int        ct     = temp.dcount();
    for (int i = 1;i <= ct; i++)
    {
      EDynArray u = temp.get(i,5) ;
      
      if (u.toString().indexOf("COGS") >= 0 ||
          u.toString().indexOf("Cost") >= 0 ||
          u.toString().indexOf("Freight") >= 0 ||
          u.toString().indexOf("PO Total") >= 0)
      {        
        EDynArray up_u = new EDynArray(Tools.raise(u));
        // Counts the sub-values of the raised copy so each one can be tested separately.
        int ct_svm = Tools.dcount(up_u, '\u00fc');  
        for (int j = 1; j <= ct_svm; j++)
        {
          // s is read once before any replacement, so each test below sees the original text of
          // that piece.
          String s = up_u.get(1,1,j).toString();          
          if (!cogsOK)
          {           
            // "PO COGS Was" is tested before "COGS Was" because the shorter label also matches the
            // longer one; for "PO COGS Was: 12.00" the first branch writes "PO COGS Was: $$$$".
            if (s.indexOf("PO COGS Was") >= 0)
            {
              up_u.set(1,1,j,"PO COGS Was: " + "$$$$");
              // The lowered copy is written back after every replacement, so temp always holds the
              // latest masked text.
              temp.set(i,5,Tools.lower(up_u));
              
            } else if (s.indexOf("COGS Was") >= 0)
            {
              up_u.set(1,1,j,"COGS Was: " + "$$$$");
              temp.set(i,5,Tools.lower(up_u));
              
            } else if (s.indexOf("PO Total Net Amount Was:") >= 0)
            {
              up_u.set(1,1,j,"PO Total Net Amount Was: " + "$$$$");
              temp.set(i,5,Tools.lower(up_u));
              
            } else if (s.indexOf("Total PO Cost Amount Was:") >= 0)
            {
              up_u.set(1,1,j,"Total PO Cost Amount Was: " + "$$$$");
              temp.set(i,5,Tools.lower(up_u));
            }
          }    
          if (!costOK)
          {                                 
            // Same ordering rule as for COGS: "PO Cost Was" must be checked before the shorter
            // "Cost Was" it contains.
            if (s.indexOf("PO Cost Was") >= 0)
            {
              up_u.set(1,1,j,"PO Cost Was: " + "$$$$");
              temp.set(i,5,Tools.lower(up_u));
              
            } else if (s.indexOf("Cost Was") >= 0)
            {
              up_u.set(1,1,j,"Cost Was: " + "$$$$");
              temp.set(i,5,Tools.lower(up_u));
            }
          }                       
          // Both the old and new freight amounts are masked, and this check does not depend on the
          // authorization flags.
          if (s.indexOf("Total Freight override - Freight was: ") >= 0)
          {
            up_u.set(1,1,j,"Total Freight override - Freight was: " + "$$$$" + " - " + "Freight is: " + "$$$$");
            temp.set(i,5,Tools.lower(up_u));
          }
        }
      }    
    }
    return(temp); 
   } 
 
   /**
    * Returns the chosen generation number as text, or "" when "All" is picked or the selected ID
    * parses to zero or less. Only a positive generation moves the ledger to that generation.
    * Picking "All" sets all_gens and redisplays. A non-positive selection still clears all_gens
    * but does not redisplay.
    */
   protected String        changeShipDate()
   {
      if (change_ship_date == null)
      {
         buildShipDateList();
      }
 
         change_ship_date.showDialog();
 
      if (change_ship_date.getSelectedID().equals("All"))
      {
         // display() reads this flag to load generation 0 instead of the ledger's own generation.
         all_gens = true;
 
            display();
         return("");
      }   else
      {
         all_gens = false;
      }
 
      int    new_gen = Tools.uniInt(change_ship_date.getSelectedID());
 
      if (new_gen > 0)
      {
         // Moving the ledger to the chosen generation is what lets display() read its GEN_ID and
         // ship date.
         ledger.setGen(new_gen);
           display();
         return (""+new_gen);
      }
      

      return("");
   }
 
   public void    actionPerformed(ActionEvent evt)
   {
      String        cmd = evt.getActionCommand();
 
      if (cmd.equals("Exit"))
      {
         closeWindow();
      }   
      else if (cmd.equals("Change Ship Date / Invoice #"))
      {
         changeShipDate();
      }   
      else if (  (cmd.equals("View"))
              || (cmd.equals("Edit")) )
      {
         boolean view_only = cmd.equals("View") ;
 
         int     row = table.getSelectedRow();
 
         if (row >= 0)
         {
            String text = table.getIDValueAt(row, 4);
 
            Tools.viewEditString(this, text, view_only);
         }
      }  
      else if (cmd.equals("Add Comment"))
      {
        addComment();
      }
   }
 
   /**
    * The generation is asked for before the comment text, and the returned value (possibly "" for
    * "All") is sent to the subroutine as argument 1.
    */
   protected void   addComment()
   {
        String selectionMade;
 
        selectionMade = changeShipDate();
 
        TextAreaDialog    d = new TextAreaDialog("addComment", 6, 60);
 
        d.setTitle("Reason For Change");
 
        String        s = EclipseWindowController.showDialog(this, d, true);
        // Any result other than "OK" discards the dialog without calling the subroutine.
        if (s.equals("OK"))
        {
            String        comment = d.getID();

             EclipseSubroutine     sub = new EclipseSubroutine("OE.ADD.COMMENT",4);  

                   sub.setArg(0, ledger.getID());
                   sub.setArg(1, selectionMade);  
                   sub.setArg(2, comment);
                   
          try 
          {
            sub.call();
            
            // Clearing the cache forces display() to read the log again so the new comment
            // appears.
            ledger_log = null;          
 
            display();
 
          } catch (Exception ex)
          {
            // On failure the table keeps its old contents.
            LOGGER.error("Failed to complete call to subroutine OE.ADD.COMMENT.", ex);
          }             
                               
        }  
    }
 
   /**
    * Fetches the generation list and ship dates for this order and wraps them in a selection
    * dialog. "All" is added to both lists so changeShipDate can match it by ID. If the subroutine
    * fails, the dialog is still built, with empty lists, so changeShipDate can show it without a
    * null check.
    */
   protected void      buildShipDateList()
   {
   EDynArray      gen_list;
   EDynArray      ship_dates;
 
    try
    {
      OESubroutine     subr = new OESubroutine(ledger.getID(), "JAVA.GET.SHIP.DATES", 
                                          4, ledger.toString());
                 subr.setArg(0, ledger.getID());
      subr.call();
 
      gen_list   = new EDynArray(subr.getArg(1));
      ship_dates = new EDynArray(subr.getArg(2));
 
      gen_list.set(1, -1,   "All");
      ship_dates.set(1, -1, "All");
    } catch(Exception e)
    {
      gen_list   = new EDynArray();
      ship_dates = new EDynArray();
      LOGGER.error("Failed to complete call to subroutine JAVA.GET.SHIP.DATES.", e);
    }
 
   String      title = "Select Ship Date / Invoice #";
 
      change_ship_date = MenuTableDialog.create(this, title,
                                                createHeader(ledger.getID().charAt(0)),
                                                ship_dates, gen_list);
 
   return;
   }
 
   /**
    * Returns three rows for the six dialog columns: titles, widths, then alignment. Mode 'P' uses
    * receiving titles ("Rcv", "Receive Date"); every other mode uses shipping titles.
    */
   protected static EDynArray    createHeader(char mode)
   {
   EDynArray        header = new EDynArray();
 
    if (mode == 'P')
    {
      header.set(1,1,"Prc");
      header.set(1,2,"Rcv");
      header.set(1,3,"Require Date");
      header.set(1,4,"Receive Date");
      header.set(1,5,"Invn");
      header.set(1,6,"Status");

      header.set(2,1,"4");
      header.set(2,2,"4");
      header.set(2,3,"12");
      header.set(2,4,"12");
      header.set(2,5,"6");
      header.set(2,6,"6");
   }
   else
   {
      header.set(1,1,"Prc");
      header.set(1,2,"Ship");
      header.set(1,3,"Require Date");
      header.set(1,4,"Ship Date");
      header.set(1,5,"Invn");
      header.set(1,6,"Status");

      header.set(2,1,"4");
      header.set(2,2,"4");
      header.set(2,3,"12");
      header.set(2,4,"12");
      header.set(2,5,"6");
      header.set(2,6,"6");
   }

    header.set(3,1,"Center");
    header.set(3,2,"Center");
    header.set(3,3,"Center");
    header.set(3,4,"Center");
    header.set(3,5,"Center");
    header.set(3,6,"Center");

        return(header);
   }
 
   /**
    * Builds the five-column comment table with a View/Edit popup that routes to actionPerformed.
    * It also lays out the table above the status bar that holds the order and ship-date labels.
    */
   protected void     createContent()
   {
      EclipseTableColumn    column[] 
                = new EclipseTableColumn[5];
 
      column[0] = TableColumnFactory.createReadOnlyColumn("User ID"    ,  false, 12);
      column[1] = TableColumnFactory.createDateColumn("Date"   ,  false, 10);
      column[2] = TableColumnFactory.createReadOnlyColumn("Time"   ,  new EclipseTimeRenderer(), false, 15);
      column[3] = TableColumnFactory.createReadOnlyColumn("Port"   ,  false, 15);
      // The Comment column is the one View/Edit reads through getIDValueAt(row, 4).
      column[4] = TableColumnFactory.createReadOnlyColumn("Comment", true, 35);
     
      table = new EclipseTable(column, false, true, false);
      table.setHelpID("changeLogTable");
     
      EMenuItem[]   items = new EMenuItem[2];

      items[0] = new EMenuItem("View");
      items[0].setParentPane(this);
      items[0].addActionListener(this);
 
      items[1] = new EMenuItem("Edit" );
      items[1].setParentPane(this);
      items[1].addActionListener(this);
     
      table.setPopupMenuItems(items);
 
      setLayout(new BorderLayout());
 
      add(table.getScrollContainer(), BorderLayout.CENTER);
      add(createStatusBar(), BorderLayout.SOUTH);
   }
 
   /**
    * Creates the two labels that display() fills, so it must run before any display().
    */
   protected EclipseStatusBar   createStatusBar()
   {
      EclipseStatusBar      status_bar = new EclipseStatusBar();
 
      order_label     = new JLabel ("");
 
      ship_date_label = new JLabel("");
 
 
 
      status_bar.add ("Order: ", 
                      order_label, 
                      35);
 
      status_bar.add ("Ship Date / Invoice #: ",
                      ship_date_label,
                      10, 1.0);
 
 
      return(status_bar);
   }
}
