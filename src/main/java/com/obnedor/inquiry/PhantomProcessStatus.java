package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * <p>This class shows the status of a phantom process as returned by the
 * PHANTOM.INQ.PROC subroutine.</p>
 */
public class PhantomProcessStatus extends ContentPane {
   /**
    * <p>Creates the frame for the given process.</p>
    *
    * @param process_id A <code>String</code> containing a Process No.
    */
    public PhantomProcessStatus(String process_id) {
      pid = process_id;
   }
   
   /************************************************************
   ACTION METHODS ...*/
   public void actionPerformed(ActionEvent ev)  {
      String cmd = ev.getActionCommand() ;
      
      // Determine which was clicked and act
      
      if (cmd.equals("Exit"))
         closeWindow() ;
      else if (cmd.equals("Show Full VLISTing")) {
         // Disables the menu item after its first use, so the full listing can only be requested
         // once per window.
         menu[0].getItem(0).setEnabled(false) ;
         getData(true) ;
      }
   }
   
   /**
   * <p>This method will retrieve the text of the status</p>
   *
   * @param show_full_vlist true if full VLISTing is wanted otherwise false
   */
   private void getData(boolean show_full_vlist) {
      try {
         EclipseSubroutine sbr = new EclipseSubroutine("PHANTOM.INQ.PROC",3) ;
         
         sbr.setArg(0, pid) ;
         // Argument 2 tells PHANTOM.INQ.PROC whether to return the full VLIST. Argument 1 carries
         // the status text back.
         sbr.setArg(2, show_full_vlist) ;
         sbr.call() ;
         
         display(sbr.getArg(1), show_full_vlist) ;
      }
      catch (Exception e)  {
         String msg = "Error encountered while calling PHANTOM.INQ.PROC." ;
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e) ;
         LOGGER.error(msg,e,addlInfo) ;
      }
   }
   
   /**
   * <p>The will display the raw data from the process status</p>
   *
   * @param status - status of process
   * @param full_vlist - full VLISTing wanted
   */
   private void display(String status, boolean full_vlist) {
      EDynArray output = new EDynArray(status) ;
      
      if (!full_vlist)  {
         // In the short view, attributes 2 and 3 get labels. lower(1) then pushes every delimiter
         // down one level, so the attributes become values, which the text area is expected to
         // show line by line.
         output.set(2, "Subr ID : " + output.toString(2)) ;
         output.set(3,"Line # -->" + output.toString(3)) ;
         output = output.lower(1) ;
      }
      
      String message = output.toString() ;
      
      text_area.setID(message) ;
      
      // Scrolls back to the top so the start of the status is visible after new text is loaded.
      text_area.setCaretPosition(0) ;
   }
   
   /**
   * <p>This method tells that this frame has an external menu</p>
   *
   * @return boolean always true
   */
   public boolean hasExternalMenus() { return true; }
   
   /**
   * <p>This method initializes the menu that'll be placed in the
   * menu bar</p>
   *
   * @return Component[] - array of menus
   */
   public Component[] getExternalMenus()  {
      
      // The menu is kept in a field so that actionPerformed can reach its first item, "Show Full
      // VLISTing", at index 0.
      menu = new EMenu[1] ;
      
      menu[0] = new EMenu("File", 'F') ;
      menu[0].addItem("Show Full VLISTing", KeyEvent.VK_V, 0, this) ;
      menu[0].addSeparator() ;
      menu[0].addItem("Exit", 120, 0, this) ;
      
      return menu;
   }
   
   /**
   * <p>This method loads the process status when the frame is opened.</p>
   *
   * @param ev which is not used.
   */
   public void frameOpened(EclipseFrameEvent ev)  {
      // Loads the short view first; the full VLIST is only fetched on request.
      getData(false) ;
   }
   
   /**
   * <p>This method creates the components for the frame</p>
   */
   public void initContent() {
      text_area = new TextAreaInput("textAreaInput", 20,100) ;
      text_area.setEditable(false) ;
      setLayout(new BorderLayout()) ;
      add(text_area, BorderLayout.CENTER) ;
      
      setTitle("Process Status") ;
   }
   
   /*===========================================
   =          VARIABLES DECLARATIONS           =
   ============================================*/
   private TextAreaInput text_area ;
   private EMenu[] menu ;
   private String pid ;
   
   private static final String CLASS_NAME = PhantomProcessStatus.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
   
}
