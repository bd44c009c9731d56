/*
 * Shows the Order Entry clipboard, whose line items are kept by server subroutines, in a
 * three-column table, and pastes selected items into an order. frameOpened registers for "OE.CLIP"
 * messages and loads the rows with OE.CLIPBOARD.GET.DATA. Clear, append and the close-time sort
 * save go through OE.CLIPBOARD.DELETE, APPEND and SETSORT. Each row carries a "LINES" number, and
 * comparing those numbers with the last_lines snapshot shows whether the user reordered rows. A
 * successful paste sets PASTED_OPTION and closes the window, which stops windowCloseAllowed from
 * saving the row order.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.dnd.OEBodyExportFlavor;
import com.obnedor.dnd.OEClipboardExportFlavor;
import com.obnedor.dnd.OEClipboardImportFlavor;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * OEClipboard
 */
public class OEClipboard extends ContentPane implements MessageListener, ActionListener
{
   public ContentPane getMessageReceiverContentPane()
   {
      return null;
   }

   /**
    * Default constructor
    */
   public OEClipboard()
   {
      // Builds a clipboard with no target order, so getExternalMenus disables the two paste menu
      // items.
      this(null);
   }

   /**
    * Constructor
    * @param paste_order the order to paste into
    */
   public OEClipboard(Ledger paste_order)
   {
      setTitle("Order Entry Clipboard");
      order = paste_order;
      // The timestamp key is sent to OE.CLIPBOARD.DELETE and APPEND, and messageReceived ignores
      // any "OE.CLIP" message whose data equals it.
      instance_key = "" + System.currentTimeMillis();
      setImplementsTaskQueues(true);
      setNoWindowCloseIfUnvalidated(true);
   }
   
   public boolean hasExternalMenus()
   {
      return true;
   }
   
   public Component[] getExternalMenus()
   {
      EMenu [] menus = new EMenu[1];
      menus[0] = new EMenu("File", 'F', this);
      menus[0].addItem("Clear Selected", 'C', 0, this);
      menus[0].addSeparator();
      menus[0].addItem("Paste", 'P', KeyEvent.VK_P, this);
      menus[0].addItem("Paste & Remove", 'R', KeyEvent.VK_R, this);
      menus[0].addSeparator();
      menus[0].addItem("Add From Order", 'A', 0, this);
      menus[0].addItem("Exit", 'x', 0, this, false, false);
      // The items at indexes 2 and 3 are enabled only when an order was given, because a paste
      // needs an order to paste into.
      menus[0].getItem(2).setEnabled(order != null);
      menus[0].getItem(3).setEnabled(order != null);
      return menus;
   }
   
   /**
    * Pastes all line items in <var>paste_lines</var> into the given order.
    * 
    * @param parent the party that called us
    * @param paste_lines LineItems to paste
    * @param resort_lines specifies a custom ordering of the line items
    * @param remove indicates whether to remove the pasted lineItems from the clipboard
    * @param order the order to paste into
    * @param tableData the clipboard table data, used to detect comment-only pastes
    * @return boolean indicating whether the paste was performed
    */
   public static boolean pasteLineItems(ContentPane parent, EDynArray paste_lines, EDynArray resort_lines, boolean remove, Ledger order, EDynArray tableData)
   {
      boolean use_last_cogs = false;
      boolean use_last_price = false;
      boolean only_comment_lines = true;
      
      // Field 1 of each paste_lines row is a 1-based row number into tableData. Example: with rows
      // "3" and "5", if row 3 is "**Comment**" and row 5 is not, the flag turns false at i = 2. An
      // empty paste_lines leaves the flag true, so neither prompt appears.
      for (int i = 1; i <= (paste_lines.dcount()); i++)
      {
         if (!((tableData.get(Integer.parseInt(paste_lines.get(i, 1).toString()), 1)).toString().equals("**Comment**")))
         {
            only_comment_lines = false;
            break;
         }
      }
      
      // The COGS prompt appears only when the user holds COGS.EDIT and at least one non-comment
      // line is being pasted.
      if( Authorization.checkKey("COGS.EDIT")  && !(only_comment_lines))
      {        
         // ask the user if will use Last COGS
         String msg = "Use last COGS?              ";
         int ans = EclipseOptionPane.showConfirmDialog("pasteLineItems(1)", parent, msg, "COGS Override", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
         if (ans == EclipseOptionPane.YES_OPTION)
            use_last_cogs = true;
      }
      
      // The price prompt needs a true default price key, a mode other than "P", a non-comment line
      // and the SOE.OVRD.NO.PRC.CHANGE key. Even after a Yes, checkRestPriceChg can still return
      // false.
      if (Tools.uniBoolean(order.getDefaultPriceKey()) && !order.getMode().equals("P") && !only_comment_lines && 
         Authorization.checkKey("SOE.OVRD.NO.PRC.CHANGE"))
      {
         String msg = "Use last price?           ";
         
         // ask the user if will use Last price
         int ans = EclipseOptionPane.showConfirmDialog("pasteLineItems(2)", parent, msg, "Price Override", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
         if (ans == EclipseOptionPane.YES_OPTION)
         {
            // check to see if user has restricted price change permission
            use_last_price = checkRestPriceChg(order, parent);
         }
      }

      // "2" tells the paste subroutine to remove the pasted items from the clipboard, and "1"
      // leaves them in place.
      String paste_mode;
      if (remove) paste_mode = "2";
      else        paste_mode = "1";
      
      // The order context is keyed by OEVars positions, with an empty LDID, NEW_ITEM true and
      // POST_ENTRY false for the lines being pasted.
      EDynArray vars = new EDynArray();
      vars.set(OEVars.OID,        order.getID());
      vars.set(OEVars.GEN,        order.getGen());
      vars.set(OEVars.LDID,       "");
      vars.set(OEVars.MODE,       order.getMode());
      vars.set(OEVars.QSIGN,      order.getQSign());
      vars.set(OEVars.NEW_ORDER,  order.isNewItem());
      vars.set(OEVars.NEW_ITEM,   true);
      vars.set(OEVars.POST_ENTRY, false);
      vars.set(OEVars.VIEW_ONLY,  order.isViewOnly());
      vars.set(OEVars.LOG_MV,     order.getLogMV());
      
      // The overrides row holds one COGS flag and two price flags, which are "1" when on and empty
      // when off. use_last_price fills both fields 2 and 3.
      EDynArray ovrds = new EDynArray();
      ovrds.set(1, 1, use_last_cogs  ? "1" : "");
      ovrds.set(1, 2, use_last_price ? "1" : "");
      ovrds.set(1, 3, use_last_price ? "1" : "");
      
      try
      {
         OESubroutine subr = new OESubroutine(order, "JAVA.OE.CLIPBOARD.PASTE", 4);
         subr.setArg(0, vars);
         subr.setArg(1, paste_mode);
         subr.setArg(2, paste_lines);
         subr.setArg(3, ovrds);
         subr.call();
         
         // Argument 2 is in-out: the rows it returns replace the selection. Field 1 is "C" for a
         // comment row and a product ID otherwise. Fields 2 and 3 hold the quantity and unit,
         // field 6 the line, and field 10 the comment text.
         paste_lines.setValue(subr.getArg(2));
         for (int i = 1;i <= paste_lines.dcount();i++)  //look for comment lines
         { 
            if ((paste_lines.get(i, 1)).toString().equals("C"))  //we have a comment item
            {
               doAddComment(order, paste_lines.get(i, 10).raise(2), paste_lines.get(i, 6).toString());
               // Decrementing i after the removal makes the row that shifted into slot i get
               // checked next. Example: for rows C, P, i goes from 1 to 0, then back to 1, which
               // is now P.
               paste_lines.remove(i);
               i--;
            }
            else 
               paste_lines.set(i,2, adjustQuantityOrdered(paste_lines.get(i, 1).toString(),paste_lines.toInt(i,2),paste_lines.get(i,3).toString()));
            
         }
         
         // When lineToPaste is zero the items go through the default addLineItems call. A nonzero
         // value is passed as a string position with the true flag.
         if (lineToPaste == 0)
             OrderTools.addLineItems(parent, order, new EDynArray(paste_lines));
         else
             OrderTools.addLineItems(parent, order, new EDynArray(paste_lines),""+lineToPaste,true);
             
         return true;
      }
      catch (Exception e)
      {
         String msg      = "Error encountered while calling JAVA.OE.CLIPBOARD.PASTE.";
         String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
         return false;
      }
   } 
   
   /**
    * Returns whether the user may apply last price. Argument 3 of OE.CHECK.PRC.RESTRICT gives the
    * allowed flag. When argument 5 reports a restriction, the flag is replaced by whether the
    * authorization prompt returned a non-empty result. Any exception yields false.
    */
   private static boolean checkRestPriceChg(Ledger order, ContentPane parent)
   {
      boolean userAllowed = false;
      
      try
      {
         // Call OESubroutine to check if user is restricted to change price 
         OESubroutine subr = new OESubroutine(order, "OE.CHECK.PRC.RESTRICT", 6);
         subr.setArg(0, order.getID());
         subr.setArg(1, order.getGen());
         subr.setArg(2, "");
         subr.setArg(3, false);
         subr.setArg(4, 0);
         subr.setArg(5, "");
         subr.call();
         
         userAllowed  = Tools.uniBoolean(subr.getArg(3));
         
         if (Tools.uniBoolean(subr.getArg(5)))
         {
            String auth = OrderTools.isUserAuthorized("Override a Restricted Price", "SOE.OVRD.NO.PRC.CHANGE", parent, 3, "", order);
         
            userAllowed = !(auth.equals(""));
         }
         return userAllowed;
      }
      catch (Exception e)
      {
         LOGGER.error("Error encountered while calling OE.CHECK.PRC.RESTRICT");
         return false;
      }
   }
   
   /**
    * Saves one comment through JAVA.OE.COMMENTS, with the two values of comments in arguments 4
    * and 6 and the line turned zero-based, so "5" is sent as 4. A non-numeric line throws inside
    * the try, so it is only logged and the paste continues.
    */
   private static void doAddComment(Ledger order, EDynArray comments, String line)
   {
      try
      {
         OESubroutine subr = new OESubroutine(order, "JAVA.OE.COMMENTS", 12,true,"");
         subr.setArg(0, order.getID());
         subr.setArg(1, "");
         subr.setArg(2, "SAVE");
         subr.setArg(4,comments.toString(1));
         subr.setArg(6, comments.toString(2));
         subr.setArg(8, (Integer.parseInt(line) - 1));
         subr.setArg(11, order.getGen());
         subr.call();
      }
      catch (Exception e)
      {
         LOGGER.error("Failed to complete call to subroutine JAVA.OE.COMMENTS.", e);
      }
   }
   
   
   /**
    * Converts a quantity by multiplying it by the first unit factor and dividing by the factor of
    * convUOM. Example: factors 1 and 12 for units EA and DZ, with baseQO 24 and convUOM DZ, give
    * 1*24/12 = 2. Integer division truncates, so 30 gives 2. An unknown unit or a zero factor
    * returns baseQO unchanged.
    */
   private static int adjustQuantityOrdered(String pID, int baseQO, String convUOM)
   {
       Product prod = new Product(pID);
       int qo = prod.getAllUMQtys().toInt(1, 1) * baseQO ;
       
       int pos = prod.getAllUMs().locate(convUOM, 1, 1);
       
       if (pos > 0)
       {           
           try 
           {
               int scale = prod.getAllUMQtys().toInt(1, pos);
               return qo / scale;
           }
           catch (ArithmeticException ex)
           {
               LOGGER.error("Division by zero caught while trying to adjust the quantity ordered", ex);
           }
           catch (Exception ex)
           {
               LOGGER.error("Exception caught while trying to adjust the quantity ordered", ex);
           }
       }
       return  baseQO;
   }
   
 
   /**
    * Defaulting to CANCEL_OPTION means a close without a paste still lets windowCloseAllowed save
    * the row order.
    */
   public void frameOpened(EclipseFrameEvent evt)
   {
      setReturnValue(CANCEL_OPTION);
      MessageDispatcher.addMessageListener("OE.CLIP", this);
      displayData();
   }
   
   public void frameClosed(EclipseFrameEvent evt)
   {
      // Pairs with the registration in frameOpened so a closed window stops reloading on clipboard
      // messages.
      MessageDispatcher.removeMessageListener("OE.CLIP", this);
   }
   
   protected void setData(Object data) {setData(new EDynArray(data));}
   
   /**
    * Tags each row with its 1-based position in "LINES" and keeps that list as last_lines.
    * Example: three rows get 1, 2, 3, and dragging row 3 to the top makes the table report 3, 1,
    * 2.
    */
   protected void setData(EDynArray data)
   {
      EDynArray lines = new EDynArray();
      int ct = data.dcount();
      for (int j=1; j<=ct; j++)
         lines.set(j, ""+j);
      
      table.setData(data, true, "LINES", lines);
      last_lines = lines;
   }
   
   /**
    * Maps each selected table row to its "LINES" number. Filling slot j+1 keeps the result in the
    * same order as getSelectedRows, even though the loop runs backwards.
    */
   public EDynArray getSelectedLines()
   {
      int [] rows = table.getSelectedRows();
      EDynArray lines = new EDynArray();
      for (int j=rows.length-1; j>=0; j--)
         lines.set(j+1, table.getAdditionalData("LINES", rows[j]));
      return lines;
   }

   public static String getDisplayMessages()
   {
       return display_messages;
   }
   /**
    * Returns an empty array while the order still matches last_lines, so subroutines receive a new
    * order only after the user has moved rows.
    */
   protected EDynArray getResortLines()
   {
      EDynArray lines = table.getAdditionalData("LINES");
      if (lines.equals(last_lines))
         return new EDynArray();
         
      return lines;
   }

   public EDynArray getAllLines()
   {
      return table.getAdditionalData("LINES");
   }

   
   /**
    * The static DELETE_LOCK lets only one OE.CLIPBOARD.DELETE call in this JVM run at a time.
    * Argument 3 returns the remaining clipboard rows. After a failure the dialog is shown and the
    * table is not reloaded.
    */
   protected void deleteLines()
   {
      EclipseSubroutine subr = null;
      boolean updateOK = true;
      synchronized (DELETE_LOCK)
      {
         try 
         {
            subr = new EclipseSubroutine("OE.CLIPBOARD.DELETE", 4);
            subr.setArg(0, getSelectedLines());
            subr.setArg(1, getResortLines());
            subr.setArg(2, instance_key);
            subr.call();
            setData(subr.getArg(3));
         }
         catch (Exception e)
         {
            String msg =  "Error encountered while calling OE.CLIPBOARD.DELETE.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            updateOK = false;
         }
      }
      if (updateOK) setData(subr.getArg(3));
   }
   
   /**
    * Entry point for line items dropped on the table through the import flavor.
    */
   public void appendLineItems(OEBodyExportFlavor.LineItems new_lines)
   { appendLineItemsTask(new_lines); }
   
   /**
    * Puts specified line item(s) to the clipboard.
    */
   public static String appendLineItems(ContentPane parent, String oid, String gen, EDynArray ldids, EDynArray sort_lines, String instance_key, EDynArray data)
   {
      // Argument 5 returns the full clipboard data into data, arguments 6 and 7 return the updated
      // and added counts, and argument 8 reports cut information. On failure null is returned.
      try
      {
         EclipseSubroutine subr = new EclipseSubroutine("OE.CLIPBOARD.APPEND", 9);
         subr.setArg(0, oid);
         subr.setArg(1, gen);
         subr.setArg(2, ldids);
         subr.setArg(3, sort_lines);
         subr.setArg(4, instance_key);
         subr.call();
         data.setValue(subr.getArg(5));
         int items_updated = Tools.uniInt(subr.getArg(6));
         int items_added = Tools.uniInt(subr.getArg(7));
         boolean cutItem = Tools.uniBoolean(subr.getArg(8));
         
         String message = "";

         // Example: 2 updated and 3 added gives "2 updated and 3 line item(s) added to the OE
         // Clipboard."
         if ((items_updated > 0) && (items_added > 0))
            message = items_updated + " updated and " + items_added + " line item(s) added to ";
         else if (items_added > 0)
            message = items_added + " line item(s) added to ";
         else if (items_updated > 0)
            message = items_updated + " line item(s) updated in ";
         else
            message = "No line items added to ";
         
         message += "the OE Clipboard.";
         
         // indicate to the user that some items were not added
         if ((ldids.dcount(1) != items_added) && (items_added > 0))
            message += "\nSome selected items were not added because they are on different generation";
         
         // indicate the cut items issue to the user
         if (cutItem) 
            message = message +"\nCut Information was not copied.";
         
         return message;
      }
      catch (Exception e)
      {
         String msg      = "Error encountered while calling OE.CLIPBOARD.APPEND.";
         String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
      
      return null;
   }
   
   /**
    * Saves a changed line ordering unless the clipboard was pasted. Always allows the close.
    */
   public boolean windowCloseAllowed()
   {
      // A new row order is saved only when the window did not end in a paste, and the close itself
      // is never blocked.
      if (!getReturnValue().equals(PASTED_OPTION))
      {
         EDynArray lines = getResortLines();
         if (!lines.equals(""))
            setLineSort(lines);
      }
      return true;
   }
      
   public void messageReceived(MessageEvent e)
   {
      // Other clipboard windows trigger a reload here, while a message carrying this window's own
      // key is skipped.
      if (!e.getMessageData().equals(instance_key))
         displayData();
   }
   
   public void initContent()
   {
       // display_messages is static, so opening any clipboard clears the value every instance
       // reports.
       display_messages = "";
       EclipseTableColumn [] columns = new EclipseTableColumn[3];
       columns[0] = TableColumnFactory.createReadOnlyColumn("Quantity",    false, 8);
       columns[1] = TableColumnFactory.createReadOnlyColumn("Description", false, 25);
       columns[2] = TableColumnFactory.createReadOnlyColumn("Order ID",    false, 9);
       // The View Order popup item routes to actionPerformed, and column 2 of the table, Order ID,
       // is what viewOrder reads.
       table = new ClipboardTable(columns);
       table.addPopupItem("View Order", this, true);
       table.setHelpID("clipboardTable");
      
       setLayout(new BorderLayout());
       add(table.getScrollContainer());
      
       // These flavors carry drag-and-drop transfers out of the table and into it, and imports
       // arrive at appendLineItems.
       table.addExportDataFlavor(new OEClipboardExportFlavor(this));
       table.addImportDataFlavor(new OEClipboardImportFlavor(this));
      
       setDefaultFocus(table);
   }


   protected void addAltDelete()
   {
      // Binds Alt+Delete on the table to deleteLines through the "delete_lines" action key.
      table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
                                                     InputEvent.ALT_MASK),
                                                     "delete_lines");
      EAction action = new EAction(this)
      {
         public void runAction(ActionEvent e)
         {
            deleteLines();
         }
      };
      table.getActionMap().put("delete_lines", action);
   }

   /**
    * Implements <tt>ActionListener</tt> interface
    */
   public void actionPerformed(ActionEvent evt)
   {
      // The command strings must match the menu labels and the popup label exactly, or the action
      // is silently ignored.
      String cmd = evt.getActionCommand();
      if      (cmd.equals("Clear Selected")) deleteLines();
      else if (cmd.equals("Paste"))          pasteItemTask(false);
      else if (cmd.equals("Paste & Remove")) pasteItemTask(true);
      else if (cmd.equals("View Order"))     viewOrder();
      else if (cmd.equals("Add From Order")) addFromOrder();
      else if (cmd.equals("Exit"))           closeWindow();
   }


   //==========================================INNER CLASSES==========================================
   protected class ClipboardTable extends EclipseTable
   {
      /**
       * These fields make a burst of deleteRow calls run deleteLines once. The first call deletes
       * the whole selection and blocks the rest, and the later calls are counted until they reach
       * the number of selected lines.
       */
      public boolean ok_to_delete = true;
      public int delete_count = 0;
      public ClipboardTable(EclipseTableColumn [] columns)
      {
         super(columns, false, true, false);
         setDeleteOk(true);
      }

      public void deleteRow(int row)
      {
         deleteRowTask();
      }
      
      private void deleteRowTask()
      {
         table.delete_count++;
         if (table.ok_to_delete) 
         {
            table.ok_to_delete = false;
            deleteLines();
            // Tools.dcount counts the selected lines by the separator passed. When only one line
            // is selected, deletion is re-enabled at once.
            if (Tools.dcount(getSelectedLines(), '\u00fe') == 1)
               table.ok_to_delete = true;
         }
         else 
         {
            if (table.delete_count >= Tools.dcount(getSelectedLines(), '\u00fe'))
            {
               table.ok_to_delete = true;
               table.delete_count = 0;
            }
         }
      }
   }
   
   /**
    * On a successful paste the return value becomes PASTED_OPTION before closing, so
    * windowCloseAllowed skips the sort save.
    */
   private void pasteItemTask(boolean removeFlag)
   {
      boolean close_window = false;
      if (pasteLineItems(this, getSelectedLines(), getResortLines(), removeFlag, order, table.getData()))
      {   
         setReturnValue(PASTED_OPTION);
         close_window = true;
      }
      
      if (close_window) closeWindow();
   }
   
   private void viewOrder()
   {
      int row = table.getSelectedRow();
      if (row < 0)
      {
         EclipseOptionPane.showErrorMessage("viewOrder", this, "A row must be selected first.");
         return;
      }
      // Column 2 holds the Order ID shown in the table.
      String oid = table.getIDValueAt(row, 2);
      Tools.viewEditString(this, oid, true);
   }
   
   private void addFromOrder()
   {
      // The input is validated on the server and returns "order" or "order.ext", where ext selects
      // a generation.
      InputField oe_input = new InputField("", new Validation("S:VERF.OECLIP.ADD.OID", "CALL SEL.CONV.OE.CLIP"), -1, true);
      oe_input.setPreferredWidth(25);
      EDynArray ret = EclipseOptionPane.showInputDialog("addFromOrder(1)", this, "Select Entity Or Order ID", oe_input, "Order Selection");
      String oid = ret.toString(1);
      if (oid.equals("")) return;
      String ext = Tools.field(oid, ".", 2);
      oid = Tools.field(oid, ".", 1);
      Ledger ledger = Ledger.readLedger(this, oid, true, new EDynArray());
      if (ledger != null)
      {
         // A four-character ext is read as a number and looked up among the generation IDs, and
         // its position is used when found. Example: "0002" gives 2. If "2" is the first
         // generation ID, setGen(1) is called, and if it is absent, setGen(2) is called.
         if (ext.length() == 4)
         {
            int tmp = Tools.uniInt(ext);
            String gid = "" + tmp;
            int gen = Tools.locate(gid, ledger.getAllGensField(Ledger.GEN_ID), 1, 0);
            if (gen > 0)
               ledger.setGen(gen);
            else
               ledger.setGen(tmp);
         }
         else
            ledger.setGen(Tools.uniInt(ext));
         LineItemSelectionDialog lsd = new LineItemSelectionDialog(ledger);
         String opt = EclipseWindowController.showDialog(this, lsd, true);
         // "1" is the dialog's confirm result, and only then are the chosen line IDs appended,
         // with an empty sort order and an empty key.
         if (opt.equals("1"))
         {
            EDynArray ldids = lsd.getSelectedLineIDs();
            String message = appendLineItems(this, ledger.getID(), "" + ledger.getGen(), ldids, new EDynArray(), "", new EDynArray());
            EclipseOptionPane.showConfirmDialog("addFromOrder(2)", this, message);
         }
      }
   }
   
   private void appendLineItemsTask(OEBodyExportFlavor.LineItems new_lines)
   {
      String oid = new_lines.getOrderID();
      String gen = new_lines.getGen();
      EDynArray ldids = new_lines.getLineItems();
      EDynArray lines = new EDynArray();
      // Passing the current resort lets the server keep the user's row order. The table is reset
      // from lines even when the call failed.
      String message = appendLineItems(this, oid, gen, ldids, getResortLines(), instance_key, lines);
      setData(lines);
      if (message != null) showMessage(message);
   }
   
   private void displayData()
   {
      EclipseSubroutine subr = null;
      // The static GET_DATA_LOCK makes only one OE.CLIPBOARD.GET.DATA call run at a time. Argument
      // 0 returns all clipboard rows, and column 1 of the first row is then selected.
      synchronized (GET_DATA_LOCK)
      {
         try
         {
            // get the data
            subr = new EclipseSubroutine("OE.CLIPBOARD.GET.DATA", 1);
            subr.call();
         }
         catch (Exception e)
         {
            String msg      = "Error encountered while calling OE.CLIPBOARD.GET.DATA.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
         }
      }
      setData(subr.getArg(0));
      if (table.getRowCount() > 0)
         table.selectCellAt(0, 1);
   }
   
   /**
    * Stores the new row order on the server and reports any failure in a dialog without blocking
    * the close.
    */
   private void setLineSort(EDynArray lines)
   {
      try
      {
         EclipseSubroutine subr = new EclipseSubroutine("OE.CLIPBOARD.SETSORT", 1);
         subr.setArg(0, lines);
         subr.call();
      }
      catch (Exception e)
      {
         String msg      = "Error encountered while calling OE.CLIPBOARD.SETSORT.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
   }
   
   //===========================CLASS INSTANCE VARIABLES==========================
   public static final String GET_DATA_LOCK     = new String("GetDataLock");
   /**
    * Both locks are static, so the guarded subroutine calls are serialized across all clipboard
    * windows.
    */
   public static final String DELETE_LOCK       = new String("DeleteLineLock");
   protected ClipboardTable  table;
   protected String          instance_key;
   protected Ledger          order;
   /**
    * Holds the "LINES" list as last set by setData, and getResortLines compares against it.
    */
   protected EDynArray       last_lines;
   protected static int      lineToPaste = 0;
   /**
    * This static value is shared by every instance, cleared by initContent and returned by
    * getDisplayMessages.
    */
   protected static String display_messages;
   
   /**
    * These are the two return values: Cancel is the default set when the window opens, and Pasted
    * is set after a successful paste.
    */
   public static final String CANCEL_OPTION = "Cancel";
   public static final String PASTED_OPTION = "Pasted";
   
   private static final String CLASS_NAME = OEClipboard.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
