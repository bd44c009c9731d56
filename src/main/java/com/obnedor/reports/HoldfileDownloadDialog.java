package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**A window that displays the status of holdfile downloads.
 */
public class HoldfileDownloadDialog extends ContentPane {
    
  private boolean download_success;
  private boolean should_delete;
  private boolean inclHeader;
  private boolean stop_search;
  private boolean skipHeaderPrompt;
  private boolean skipFilePrompt;
  private String host_pathname;
  private File local_file;
  private int conversion_type;
  private EButton cancel_button;
  private javax.swing.JProgressBar status_bar;
  private ContentPane parent;
  private FileOutputStream outfile;
    
  /**
   * This is a constant String that should be used for conversion type choices,
   * unless a specific type is mandated.
   */
  public static final String conv_types = "ASCII - No Conversion\u00FDASCII - LF = CR/LF\u00FD" +
                                "ASCII,LF=CR/LF,Tab col\u00FDASCII,LF=CR/LF,Tab col&pad\u00FD"+
                                "Spreadsheet Reformat\u00FDFix Block - Remove LF\u00FDBinary";
    
  /**
    * Creates a new HoldfileDownloadDialog for the given doc_id.
    *This constructor will not use a default conversion type.
    *@param parent The parent window.
    *@param doc_id The ID of the file to download.
    */
  public HoldfileDownloadDialog(ContentPane parent, String doc_id) {
    this.parent = parent;
    this.host_pathname = new String(doc_id);
    should_delete = false;
    
    createContent();
  }


  /**
    * Creates a new HoldfileDownloadDialog for the given doc_id.
    *This constructor will use the number passed as a default conversion 
    *number.
    *@param parent The parent window.
    *@param doc_id The ID of the file to download.
    *@param conversion_type The number correlating to a type of file conversion,
    *  its position (1 through 7) in conv_types.
    */
  public HoldfileDownloadDialog(ContentPane parent, String doc_id, int conversion_type) {
    this(parent, doc_id);
    this.conversion_type = conversion_type;
  }
    
  private void createContent() {
      
    cancel_button = new com.obnedor.EButton("", "Cancel");
    cancel_button.setMnemonic('C');
    cancel_button.addActionListener(this);
    cancel_button.setVisible(false);
    status_bar = new javax.swing.JProgressBar(0, 1);
    status_bar.setString("Downloading File...");
    status_bar.setStringPainted(true);      
    JPanel panel = new JPanel(new java.awt.BorderLayout());
    panel.add(status_bar, java.awt.BorderLayout.CENTER);
    panel.add(cancel_button, java.awt.BorderLayout.EAST);
    panel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
    add(panel);
  }
    
  private void setButtonVisibility(final boolean visible) {
    cancel_button.setVisible(visible);
    pack();
  }
    
  /**
   * Updates the status label with the String passed in.
   * This method handles marshalling the call over to the EventQueue
   * thread for safe execution. In order to set the status on the EventQueue
   * thread the EventQueue thread must be available to execute the call.
   * Extreme care should be taken to avoid configurations where a call requested 
   * through this method is waiting on a call to finish which will not finish 
   * without this call, hence a deadlock situation.
   * @param text The String to set as the new status.
   * @see com.intuit.dms.client.uif.threading.EventThreadRunner#runMethod
   */
  private void setStatusLabel(final String text) {
      setStatusLabel(text, 0);
  }

  /**
   * Updates the status label with the String passed in.
   * Besides updating the label the progress bar is also set to 
   * the value passed in.
   *
   * This method handles marshalling the call over to the EventQueue
   * thread for safe execution. In order to set the status on the EventQueue
   * thread the EventQueue thread must be available to execute the call.
   * Extreme care should be taken to avoid configurations where a call requested 
   * through this method is waiting on a call to finish which will not finish 
   * without this call, hence a deadlock situation.
   *
   * @param text The String to set as the new status.
   * @param value the progress bar value to set with the status label.
   * @see com.intuit.dms.client.uif.threading.EventThreadRunner#runMethod
   */

  private void setStatusLabel(final String text, final int value) {
    EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
       public void run() {
          status_bar.setValue(value);
          status_bar.setString(text);
          status_bar.invalidate();
          status_bar.revalidate();
          pack();
       }
    });
  }
    
  /**
   * Returns the String to be used in the window's title bar.
   */
  public String getTitle() {
    return "Holdfile Download";
  }

  /**
   * The simplest method to start a download.
   * This method will prompt the user for an output file name.
   * Override for custom messages.
   * @return true if the file was saved successfully, false if it was
   *  cancelled.
   */
  public boolean startDownload() {
    return startDownload("");
  }
  
  /**
   * Tells this object to skip displaying a dialog box 
   *  asking for the header line of the file.
   * Should be called prior to calling the startDownload method.
   */
  public void setSkipHeaderPrompt(boolean skip) {
    skipHeaderPrompt = skip; 
  }
    
  /** Tells this object to skip displaying a dialog box
   * asking for the name and location to save the file.
   * Should be called prior to calling the startDownload method.
   */
  public void setSkipFilePrompt(boolean skip) {
    skipFilePrompt = skip;
  }
  
  /**Tells this object whether to download the document headings.
    */
  public void setIncludeHeadings(boolean include) {
    inclHeader = include;
  }
    
  /**
   * A method to start a download with the specified file name for the output file.
   * @param dos_path The default path of the file on the client system, preselected
   *  in the file dialog.  If dos_path is an empty String, no file is preselected.
   * @return true if the file was saved successfully, false if there was a failure
   *  or if it was cancelled.
   */
  public boolean startDownload(String dos_path) {
    return startDownload(dos_path, true);
  }

  /**
   * A method to start a download with the specified file name for the output file.
   * @param dos_path The default path of the file on the client system, preselected
   *  in the file dialog.  If dos_path is an empty String, no file is preselected.
   * @return true if the file was saved successfully, false if it was cancelled.
   * @param show_succeed_dialog The parameter to determine if a download successful
   *  dialog is to be displayed.
   */
   public boolean startDownload(String dos_path, boolean show_succeed_dialog) {
       return startDownload(dos_path, show_succeed_dialog,false);
   }

  /**
   * A method to start a download with the specified file name for the output file.
   * @param dos_path The default path of the file on the client system, preselected
   *  in the file dialog.  If dos_path is an empty String, no file is preselected.
   * @return true if the file was saved successfully, false if it was cancelled.
   * @param show_succeed_dialog The parameter to determine if a download successful
   *  dialog is to be displayed.
   * @param skipFilePromptIfNoOverwrite If this is true
   * and the user declines to overwrite an existing file,
   * no new file name is asked for
   * and the return value of this method 
   * will be false (file not saved.)   
   */
   public boolean startDownload(String dos_path, boolean show_succeed_dialog,
                                boolean skipFilePromptIfNoOverwrite) {
    String sel;

     // Without a parent there is nothing to own the file chooser, menu or dialogs, so the download
     // is refused before any prompt appears.
     if (parent == null) {
       return false;
     }

    boolean cancelled = ! setupLocalFile(dos_path,skipFilePromptIfNoOverwrite);
      
    if (cancelled) {
      //we didn't need to ask for a conversion type
      return false;
    }
    sel = null;
    // Only 1 through 7 name an entry of conv_types; 0 (the default when the two-argument
    // constructor is used) or any other value makes the user pick one.
    if ((conversion_type < 1) || (conversion_type > 7)) {
      EDynArray choices = new EDynArray(conv_types);
      MenuTableDialog mt = new MenuTableDialog(parent, "Conversion Types", choices, choices);
      mt.showDialog();
      sel = mt.getSelectedID();
      if ((sel == null) || sel.equals("")) {
        return false;
      }
      // The chosen label is turned back into its 1-based position in conv_types, so "Binary"
      // becomes 7 and "Spreadsheet Reformat" becomes 5.
      conversion_type = Tools.locate(sel, conv_types, 1, 1);
    } //shows dialog when conversion not specified by calling method
      
    // sel is still null when the caller supplied the conversion type, so the headings prompt is
    // skipped only for a Binary choice made in the menu, never for a preset 7.
    if (! skipHeaderPrompt && ! "Binary".equals(sel)) {
      int ans = EclipseOptionPane.showConfirmDialog("promptHeader", parent,
                                                    "Download document headings?", 
                                                    "Download Headings",
                                                    EclipseOptionPane.YES_NO_OPTION,
                                                    EclipseOptionPane.QUESTION_MESSAGE);

      // A reply of 6 counts as yes; any other answer leaves headings off even if
      // setIncludeHeadings(true) was called.
      inclHeader = (ans == EclipseOptionPane.YES_OPTION);
    }
      
    //show modally; the download starts when the frame opens
    EclipseWindowController.showDialog(parent, this, true);
          
    if (download_success && show_succeed_dialog) {
      EclipseOptionPane.showMessageDialog("startDownload(2)", parent, "Download successful.", "Holdfile Download");
    }
    
    return download_success;
  }

  /**
   *  Gets the local file name and path name
   */
  private boolean setupLocalFile(String defaultPath, 
                                 boolean skipFilePromptIfNoOverwrite) {
    File f = null;
    boolean f_existed = false;
    boolean cancelled;
    EFileChooser jfc = new EFileChooser();
    if (!defaultPath.equals("")) {
      f = new File(defaultPath);
      f_existed = f.exists();
      jfc.setSelectedFile(f);
    }

    int ans;
    boolean have_file;
    cancelled = false;
    have_file = false;
    // Repeats until a usable file is chosen, the chooser is cancelled, or an overwrite is declined
    // with skipFilePromptIfNoOverwrite set; declining without that flag asks again.
    while (true) {
      if (skipFilePrompt) {
        if (!defaultPath.equals("") || local_file == null) {
          local_file = new File(defaultPath);
        }
        //only skip the prompt once
        skipFilePrompt = false;
      }
      else {
        if(jfc.showSaveDialog(parent) == jfc.CANCEL_OPTION) {
          cancelled = true;
          have_file = true;
          // On cancel the preselected default path is deleted, but only if that file did not exist
          // before this dialog opened.
          if (f != null && !f_existed) {
            f.delete();
          }
        } else {
          local_file = jfc.getSelectedFile();
        }
      }
      if (cancelled) break;
      if ( (local_file != null) && ! local_file.getAbsolutePath().equals("")) {
        File parentDir = local_file.getParentFile();
        if (parentDir != null) {
          // Missing parent directories are created before the existence check so the later
          // FileOutputStream can open the file.
          parentDir.mkdirs();
        }
        if(local_file.exists()) {
          ans = EclipseOptionPane.showConfirmDialog("startDownload(1)", parent,
                                                    "This file already exists!  Do you want to overwrite it?",
                                                    "File Already Exists", 
                                                    EclipseOptionPane.YES_NO_OPTION,
                                                    EclipseOptionPane.WARNING_MESSAGE);
          if (ans == EclipseOptionPane.YES_OPTION) {
            have_file = true;
          }
          else {
            if (skipFilePromptIfNoOverwrite) {
              have_file = false;
              cancelled = true;
              break;
            }
          }
        } else 
            have_file = true;
          
      } else 
        have_file = false;
            
      if (have_file) break;
    }//end while
    return ! cancelled;
  }
      
  /**
   * Starts the download of the holdfile.  
   * This method will call the host and write the received data to the local file
   * on a pool thread.
   */
  private void download() {
    // The host call blocks, so it runs on a pool thread; every UI change from here goes through
    // setStatusLabel or the option panes.
    Runnable runMe = new Runnable() {
        /**
         * Call the JAVA.HOLDFILE.DOWNLOAD subroutine with the necessary arguments to 
         * retrieve the hold file.
         */
        public void run() {
          
          setStatusLabel("Downloading...");
          stop_search = false;
          download_success = true;
          final UvSubroutineListener listener;
          setButtonVisibility(false);
          try {
            // Opening the stream creates or truncates local_file before the host is called, so a
            // failed call leaves an empty file that the delete below removes.
            outfile = new FileOutputStream(local_file);
            // The listener writes to outfile from host callbacks while cmd.call() is running;
            // holding this lock around the call and the close keeps the close from running before
            // those writes finish.
            synchronized (outfile) {
              try {
                EclipseSubroutine cmd = new EclipseSubroutine("JAVA.HOLDFILE.DOWNLOAD", 5, true);
                listener = new SubroutineListener();
                cmd.setUvSubroutineListener(listener);
                cmd.setArg(0, host_pathname);
                // Arguments 0 to 3 are inputs; argument 4 comes back holding an error message,
                // empty when the host succeeded.
                cmd.setArg(1, "" + conversion_type);
                cmd.setArg(2, should_delete ? "1" : "0");
                cmd.setArg(3, inclHeader ? "1" : "0");
                cmd.call();
                String err_msg = cmd.getArg(4);
                if ( (err_msg != null) && ! err_msg.equals("")) {
                  EclipseOptionPane.showErrorMessage("download(2)", parent, err_msg);
                  download_success = false;
                }
              } catch (Exception e) {
                String msg = "Error encountered while calling JAVA.HOLDFILE.DOWNLOAD.";
                String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
                download_success = false;
              }

              try {
                outfile.close();
              } catch (IOException e) {
                String msg = "Error encountered while downloading the hold entry.";
                String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
                download_success = false;
              }
            }

            // Any failure, including a cancel answered in the listener, removes the partial file
            // so a caller never gets truncated data.
            if (! download_success) {
              try {
                local_file.delete();
              } catch (Exception e) {
                String msg = "Error encountered while deleting the temporary file.";
                String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
              }
            }
          }
          catch (java.io.IOException e) {
            String msg = "Error encountered while downloading the hold entry.";
            String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            download_success = false;
          }

          // Set before closeWindow() so windowCloseAllowed lets the window close instead of
          // treating it as a first close request.
          stop_search = true;
          closeWindow();
        }
    };
    ApplicationThreadPool.submit (runMe);
    
  }

  public void actionPerformed(java.awt.event.ActionEvent evt) {
    // The button does not stop the transfer itself; it only raises stop_search, which the listener
    // checks on its next message and then asks the user to confirm.
    if (evt.getSource().equals(cancel_button)) {
      stop_search = true;
      setStatusLabel("Ending download now...");
    }
  }
    
  public boolean windowCloseAllowed() {
    // A first close request during a download is refused and turned into a cancel request; only a
    // second one, or the end of the download, actually closes.
    if (!stop_search) {
      stop_search = true;
      return false;
    }
    return true;
  }
  
  public void setShouldDelete(boolean delete_rec) {
    should_delete = delete_rec;
  }  

  public void frameOpened(EclipseFrameEvent evt) {
    download();
  }

  /** If you skipped the file prompt, you will need to tell me 
   * the path of the local file
   */
  public void setLocalFile(String path) {
    local_file = new File(path);
  }

  /** Returns the local file holding the data downloaded from the host */
  public File getLocalFile() {
    return local_file;
  }
    
  /** Returns the conversion types, in case a browser wants to 
    * produce a list of choices similar to that in this class 
    */
  public String getConvTypes() {
    return conv_types;
  }

  /**
   * Class for receiving asynchronous subroutine output.
   */
  private class SubroutineListener implements UvSubroutineListener {
    /**
     * The first host message carries the total byte count and every later one carries file data,
     * so the first pass must not write anything.
     */
    private boolean firstpass = true;
    int total_bytes = 0;
    int byte_ct = 0;
    int last_byte_ct = 0;
      
    /**
     *Called by the host subroutine to update status of download.
     */
    public String onMessage(String message) {
      int ans;
      String data;
      // "!" tells the host to keep sending; "CANCEL" ends the transfer.
      String reply = "!";
      if (firstpass) {
        total_bytes = Tools.uniInt(message);
        int new_total = total_bytes;
        status_bar.setMaximum(new_total);
        setButtonVisibility(true);
        setStatusLabel("0 bytes downloaded, 0 total...");
        firstpass = false;
      } else 
      if (stop_search) {
        ans = EclipseOptionPane.showConfirmDialog("download(1)", parent,
                                                  "Are you sure you want to cancel the download?", "Cancel Download",
                                                  EclipseOptionPane.YES_NO_OPTION,
                                                  EclipseOptionPane.QUESTION_MESSAGE);
        if (ans == EclipseOptionPane.YES_OPTION) {
          setStatusLabel("Stopping download...");
          setButtonVisibility(false);
          reply = "CANCEL";
          download_success = false;
        } else {
          // Declining the cancel clears the flag so the transfer goes on and the user is not asked
          // again on the next message.
          stop_search = false;
        }
      } else {
        
        //the first message is the number of bytes,
        //later ones are the data
        try {
          data = message;
          // Types 1 to 5 arrive as text and are written as they are; 6 and 7 arrive hex-encoded,
          // two characters per byte, so "4142" writes 2 bytes.
          if (conversion_type <= 5) {
            // getBytes() uses the platform default charset, so characters outside ASCII may not be
            // counted the same way by byte_ct, which counts characters.
            outfile.write(data.getBytes());
            byte_ct += data.length();
          } else {
            outfile.write(Tools.convertHexStringToByteArray(data));
            byte_ct += (data.length() / 2);
          }
        } 
        catch (java.io.IOException ioe) {
          String msg = "The system encountered an error while saving the file. See the solarerror.log file for details.";
          String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ioe);
          LOGGER.error(msg, ioe, addlInfo);
          download_success = false;
        }
        // The bar value is the byte count against the maximum set from total_bytes on the first
        // message, e.g. 512 of 2048 shows a quarter full.
        last_byte_ct = byte_ct;
        setStatusLabel(byte_ct + " bytes downloaded, " + 
                       total_bytes + " total", byte_ct);
      }
      return reply;
    }
      
  }	
      
  private static final String CLASS_NAME = HoldfileDownloadDialog.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
}
