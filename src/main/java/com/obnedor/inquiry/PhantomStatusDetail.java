package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

/**
 * This class is called to display more detail on the status of
 * a phantom process.
 */
public class PhantomStatusDetail extends ContentPane {
   
   // Constructor
   public PhantomStatusDetail(String pid, boolean is_hot_swap)  {
      this.pid = pid ;
      this.is_hot_swap = is_hot_swap ;
   }
   
   /************************************************************
    Init the components on this dialog
    ************************************************************/
   
   // builds the components for this frame
   public void initContent()  {
      // create a table and put it in a scroll pane
      EclipseTableColumn[] cols = new EclipseTableColumn[2] ;
      
      cols[0] = TableColumnFactory.createReadOnlyColumn("Description", false, 25) ; 
      cols[1] = TableColumnFactory.createReadOnlyColumn("Status", false, 45) ;
      
      table = new EclipseTable(cols, false, true) ;
      table.setHelpID("phantomStatusDetailTable") ;
      table.setGraphEnabled(false) ;
      
      setLayout(new BorderLayout()) ;
      add(table.getScrollContainer(), BorderLayout.CENTER) ;
      
      addF12Action() ;
   }
   
   // This method is called when this dialog is initially opened
   public void frameOpened(EclipseFrameEvent evt)  {
      getData() ;
   }
   
   // call PHANTOM.INQ.DETAIL to build the table
   private void getData()  {
      try  {
         // Arguments: 0 = process id, 1 = hot-swap flag, 2 = detail lines returned. Argument 3 is
         // not used here.
         EclipseSubroutine subr = new EclipseSubroutine("PHANTOM.INQ.DETAIL",4) ;
         
         subr.setArg(0,pid) ;
         subr.setArg(1, is_hot_swap) ;
         subr.call() ;
         
         displayData(new EDynArray(subr.getArg(2))) ;
      }
      catch (SessionException e)  {
         String msg = "Error encountered while calling PHANTOM.INQ.DETAIL." ;
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e) ;
         LOGGER.error(msg,e,addlInfo) ;
      }
   }
   
   // Split each line at its first colon into the two table columns
   private void displayData(EDynArray data)  {
      int ct = data.dcount() ;
      
      for (int i = 1; i <= ct; i++)  {
         // Replaces only the first colon with a value mark, splitting each attribute into
         // Description and Status. Any colons after the first stay in the Status text, and a line
         // without a colon leaves Status empty.
         String line = data.toString(i).replaceFirst(":", String.valueOf('\u00FD')) ;
         
         data.set(i, line) ;
      }
      
      EDynArray table_data = new EDynArray(data) ;
      
      table.setData(table_data) ;
      // Sizes the table to show every returned line; pack() then grows the frame to fit. With zero
      // lines, the visible row count is 0.
      table.setVisibleRowCount(ct) ;
      
      pack() ;
   }
   
   // returns the frame title
   public String getTitle()  {
      return "Phantom Status Detail" ; 
   }
   
   /** the variable declarations **/
   private EclipseTable table ;
   private String pid  ;
   private boolean is_hot_swap ;
   
   private static final String CLASS_NAME = PhantomStatusDetail.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
