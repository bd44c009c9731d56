/*
 * Shows one activity log, picked by the ID given to the constructor, in a read-only window.
 * initContent builds the layout and then calls display. display runs EDA.LOG.SELECT and copies the
 * returned type, record ID, date, time and comment into disabled inputs and a non-editable text
 * pane. The File menu sends Print and Delete through actionPerformed: printing runs EDA.LOG.PRINT
 * and opens the resulting document, and deleting asks for confirmation, runs EDA.LOG.DELETE and
 * closes the window. After a successful delete, isLogDeleted reports true so the code that opened
 * the window can react once it closes.
 */
package com.obnedor.eda;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.ETextPane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.addon.sql.SQLActivityLogDetail;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// Displays detailed information about an activity log
public class EDALogViewDetail extends ContentPane implements ActionListener
{
   /**
    * Only stores the ID; nothing is loaded until initContent runs.
    */
   public EDALogViewDetail(String log_id)
   {
      logID = log_id;
   }
   
   /**
    * Becomes true only after EDA.LOG.DELETE returns no error, so callers can check it after the
    * window closes to know whether to refresh.
    */
   public boolean isLogDeleted()
   {
      return isLogDeleted;
   }
   
   @Override
   public String getTitle()
   {
      return "EDA Activity Log Detail";
   }
   
   @Override
   public boolean hasExternalMenus()
   {
      return true;
   }
   
   @Override
   public Component[] getExternalMenus()
   {
      EMenu[] menus = new EMenu[1];
      
      // Each item passes this pane as its listener, so its label arrives as the command string
      // that actionPerformed compares against.
      menus[0] = new EMenu("File", 'F');
      menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);
      menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
      menus[0].addSeparator();
      menus[0].addExitItem(this);      
      
      return menus;
   }
   
   @Override
   public void initContent()
   {
      // Reset on every initialisation so a reused pane does not keep reporting an earlier delete.
      isLogDeleted = false;

      // buildLayout must run before display, because display writes to logIDLabel, which only
      // exists after createStatusBar has run inside buildLayout.
      buildLayout();
      display();
   }
   
   @Override
   public void frameOpened(EclipseFrameEvent e)
   {
      // Focus goes to the comment pane so the user can select and copy from it at once.
      commentTextPane.requestFocus();
   }
   
   protected void buildLayout()
   {
      logTypeInput = new InputField("logType");
      recordIDInput = new InputField("recordID");
      logDateInput = new InputField("date");
      logTimeInput = new InputField("time");
      // All four header fields are display-only; the values come from the log record and are never
      // written back.
      logTypeInput.setEnabled(false);
      recordIDInput.setEnabled(false);
      logDateInput.setEnabled(false);
      logTimeInput.setEnabled(false);
      
      InputPanel topPanel = new InputPanel();
      topPanel.add("Log Type", logTypeInput);
      topPanel.add("Record ID", recordIDInput);
      topPanel.add("Date", logDateInput);
      topPanel.add("Time", logTimeInput);
      
      // Create the comment panel
      JPanel commentPanel = new JPanel(new BorderLayout());
      commentPanel.setBorder(BorderFactory.createTitledBorder("Comment"));
      
      commentTextPane = new ETextPane("comment");
      // The pane is read-only and transparent, but keeps a cut/copy/paste popup so the comment
      // text can still be copied.
      commentTextPane.setOpaque(false);
      commentTextPane.setEditable(false);
      commentTextPane.setComponentPopupMenu(Tools.buildCutCopyPasteContextMenu());
      JScrollPane sp = new JScrollPane(commentTextPane);
      commentPanel.add(sp);
      
      setLayout(new BorderLayout());
      add(topPanel, BorderLayout.NORTH);
      add(commentPanel, BorderLayout.CENTER);
      add(createStatusBar(), BorderLayout.SOUTH);
   }
   
   protected void display()
   {
      // The ID is shown in the status bar before the call, so it is visible even when selection
      // fails.
      logIDLabel.setText(logID);

      try
      {
         EclipseSubroutine subr = new EclipseSubroutine("EDA.LOG.SELECT", 3);
         EDynArray sel_opts = new EDynArray("");
         // The log ID goes in position 7 of the selection options, and the options are passed as
         // argument 2; arguments 0 and 1 are read back after the call.
         sel_opts.set(7, logID);
         subr.setArg(2, sel_opts);
         subr.call();
         
         // Argument 0 holds the error text; any non-empty value shows a dialog and returns early,
         // leaving every field blank.
         String error_msg = subr.getArg(0);
         if (!error_msg.equals(""))
         {
            EclipseOptionPane.showErrorMessage("selection_error", this, error_msg, 
               "Selection Error");
            return;
         }
         
         // The log record comes back in argument 1; values in attribute 1 are position 1 record
         // ID, 3 date, 4 time, 5 log type and 6 comment.
         EDynArray logData = new EDynArray(subr.getArg(1));
         logType = logData.get(1, 5).toString();
         recordID = logData.get(1, 1).toString();
         String comment = logData.get(1, 6).toString();
         // The stored date and time are turned into display text with the conversion codes given
         // to Tools.oconv.
         String logDate = Tools.oconv(logData.get(1, 3).toString(), "D4/");
         String logTime = Tools.oconv(logData.get(1, 4).toString(), "MTHS");

         // Display data
         logTypeInput.setValue(logType);
         recordIDInput.setValue(recordID);
         logDateInput.setValue(logDate);
         logTimeInput.setValue(logTime);
         commentTextPane.setText(comment);
         
      }
      catch (Exception ex)
      {
         // Any failure of the call is only logged, so the window stays open with empty fields.
         LOGGER.error("Failed to complete subroutine call to EDA.LOG.SELECT.", ex);
      }      
   }
   
   private EclipseStatusBar createStatusBar()
   {
      EclipseStatusBar statusBar = new EclipseStatusBar();

      logIDLabel = new ELabel("logID");

      // A blank label takes 0.6 of the width so that the log ID sits in the remaining 0.4.
      statusBar.add("", new ELabel("blank1"), 0.6);
      statusBar.add("Log ID: ", logIDLabel, 0.4);

      return statusBar;
   }
         
   @Override
   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();

      // Print and Delete match the item labels set in getExternalMenus; an unknown command does
      // nothing.
      if (cmd.equals("Print"))
         printLog();
      else if (cmd.equals("Delete"))
         deleteLog();
      else if (cmd.equals("Exit"))
         closeWindow();
   }
   
   private void printLog()
   {
      try
      {
         // Prepare and run EDA.LOG.PRINT subroutine
         EclipseSubroutine subr = new EclipseSubroutine("EDA.LOG.PRINT", 3);
         // EDA.LOG.PRINT takes the log ID in argument 1 and returns an error in argument 0 and a
         // document ID in argument 2.
         subr.setArg(1, logID);
         subr.call();
         
         String error_msg = subr.getArg(0);
         String docID = subr.getArg(2);
         
         // Display report if possible
         if (!docID.equals(""))
         {
            ReportViewer viewer = new ReportViewer(docID, true);
            EclipseWindowController.showDialog(this, viewer, false, true);
         }
         else
         {
            // An empty document ID with no error text still gets a generic message, so the user
            // always sees why nothing opened.
            if (error_msg.equals(""))
               error_msg = "Unable to Generate Document";
               
            EclipseOptionPane.showErrorMessage("print_error", this, error_msg);
         }
      }
      catch (Exception e)
      {
         LOGGER.error("Failed to complete subroutine call to EDA.LOG.PRINT.", e);
      }
   }
   
   private void deleteLog()
   {
      String msg = "Are you sure you want to delete this log?";
      String title = "Confirm Delete";
      int ans = EclipseOptionPane.showConfirmDialog("deleteRecord", this, msg, 
         title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

      // Any answer other than Yes, including closing the dialog, leaves the log untouched.
      if (ans == EclipseOptionPane.YES_OPTION)
      {
         try
         {
            // Prepare and run EDA.LOG.DELETE subroutine
            EclipseSubroutine subr = new EclipseSubroutine("EDA.LOG.DELETE", 3);
            subr.setArg(1, logID);
            // Argument 2 is passed as an empty string.
            subr.setArg(2, "");
            subr.call();
            
            String error_msg = subr.getArg(0);
            if (error_msg.equals(""))
            {
               // The flag is set before closeWindow so that it is already true when the window
               // closes.
               isLogDeleted = true;
               closeWindow();
            }
            else
               EclipseOptionPane.showErrorMessage("delete_error", this, error_msg);
         }
         catch (Exception e)
         {
            LOGGER.error("Failed to complete subroutine call to EDA.LOG.DELETE.", e);
         }
      }
   }
   
   private static final long serialVersionUID = -1840199771236159040L;
   private static final Logger LOGGER = Logger.getLogger(SQLActivityLogDetail.class);

   // Fields
   private InputField logTypeInput;
   private InputField recordIDInput;
   private InputField logDateInput;
   private InputField logTimeInput;

   /**
    * Set once by the constructor and used as the key for the select, print and delete calls.
    */
   private String logID;
   /**
    * Filled from the selection result; these stay null if display fails.
    */
   private String logType;
   private String recordID;
   private boolean isLogDeleted;

   // Controls
   private ETextPane commentTextPane;
   private ELabel logIDLabel;
}
