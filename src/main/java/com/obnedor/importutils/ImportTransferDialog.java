package com.obnedor.importutils;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.util.FlatFileImportData;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JProgressBar;

/**
 * Transfers bulk import data to the host and updates a percentage progress bar
 * based on the number of blocks sent.
 */
public class ImportTransferDialog extends ContentPane {

  /**
   * Create an import dialog for a list of import data blocks.
   *
   * @param importData The import data to be transferred.
   */
  public ImportTransferDialog(ArrayList<FlatFileImportData> importData) {
    super("Transferring File To Host...");

    this.importData = importData;
    this.importMode = Mode.DelimitedFile;
    this.runImportTransfer = new RunImportTransfer();
  }

  /**
   * Create an import dialog for a list of encoded import data.
   *
   * @param encodedImportData The import data to be transferred.
   */
  public ImportTransferDialog(EDynArray encodedImportData) {
    super("Transferring File To Host...");

    this.encodedImportData = encodedImportData;
    this.importMode = Mode.EncodedData;
    this.runImportTransfer = new RunImportTransfer();
  }

  /**
   * Update the progress bar's value.
   */
  private void updateProgressBar(int progress) {
    synchronized (progressLock) {
      progressBar.setValue(progress);
      progressBar.setString(progress + "% Complete");
    }
  }

  /**
   * Get whether the transfer worked without errors.
   */
  public boolean wasSuccessful() {
    // A transfer that was cancelled or never got a hold ID from the host counts as failed even
    // with no error.
    return !holdID.isEmpty() && !runImportTransfer.hasImportError();
  }

  /**
   * Get the hold ID associated with the entire transfer process
   * that was created by the host.
   */
  public String getHoldID() {
    return holdID;
  }

  /**
   * Get the total rows affected by the import upload.
   */
  public long getRowCount() {
    return rowct;
  }

  @Override
  public void initContent() {
    cancelButton = new EButton("cancel", "Cancel Import");
    cancelButton.addActionListener(this);

    // Encoded data and single-block files show only a label, with no progress bar or cancel
    // button.
    if (importMode == Mode.EncodedData
        || (importMode == Mode.DelimitedFile && importData.size()
        < 2)) { //No percentage bar needed if there's only one block. Just say transferring to host.
      progressLabel = new ELabel("transfer", "Transfer File to Host...");

      setLayout(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();
      gc.insets = new Insets(15, 30, 15, 30);
      gc.gridx = 0;
      gc.gridy = 0;
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.weightx = 1;

      add(progressLabel, gc);
    } else {
      progressBar = new JProgressBar(0, 100);
      progressBar
          .setPreferredSize(new Dimension(400, cancelButton.getPreferredSize().height));
      progressBar.setStringPainted(true);
      updateProgressBar(0);

      setLayout(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();
      gc.insets = new Insets(15, 5, 15, 5);
      gc.gridx = 0;
      gc.gridy = 0;
      gc.anchor = GridBagConstraints.LINE_START;
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.weightx = 1;

      add(progressBar, gc);

      gc.gridx++;
      gc.weightx = 0;
      add(cancelButton);
    }
  }

  @Override
  public final boolean hasExternalMenus() {
    return false;
  }

  @Override
  public void frameOpened(EclipseFrameEvent evt) {
    ApplicationThreadPool.submit(runImportTransfer);
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // Read by the worker thread before the next block, so the block being sent still finishes.
    stopImport = true;

    synchronized (progressLock) {
      // progressBar exists only in multi-block mode, which is also the only mode with the cancel
      // button.
      progressBar.setIndeterminate(true);
      progressBar.setString("Canceling Import...");
    }
  }

  @Override
  public boolean windowCloseAllowed() {
    // The dialog closes itself when the worker finishes, so the user cannot close it early.
    return false;
  }

  //Mode that determines how to handle the import data
  private static enum Mode {

    DelimitedFile,
    EncodedData
  }

  /**
   * Executes a thread to transfer blocks of data.
   */
  private class RunImportTransfer implements Runnable {

    @Override
    public void run() {
      String error_message = "";
      final EclipseSubroutine subr = new EclipseSubroutine("JAVA.FILE.IMPORT.XFER", 5);

      try {
        // Encoded data goes in one call; the hold ID comes back in argument 2 and an error in
        // argument 4.
        if (importMode == Mode.EncodedData) { //Encoded row ID and attribute mark -delimited string
          subr.setArg(0, encodedImportData);
          subr.setArg(1, "ENCODED");

          subr.call();

          holdID = subr.getArg(2);
          error_message = subr.getArg(4);
          return;
        }

        //Tracks the number of import data blocks processed
        int group = 0;
        int groups = importData.size(); //"Blocks" to process

        for (final FlatFileImportData blockData : importData) {
          if (stopImport) {

            // Cancelling hands the current hold ID back to the host, and the empty hold ID then
            // makes wasSuccessful false.
            subr.setArg(0, "");
            subr.setArg(1, "CANCEL");
            subr.setArg(2, holdID);

            subr.call();
            holdID = "";
            return;
          }

          // Shows the share already sent before this block; for example block 3 of 4 shows 50%,
          // and 100% never appears before the dialog closes.
          if (groups > 1) { //Only update percentage bar if there's more than 1 item
            double percentage = (double) group / groups;
            updateProgressBar((int) (percentage * 100));
          }

          group++;

          subr.setArg(0, blockData.getEncodedData());
          subr.setArg(1, "IMPORT");
          subr.setArg(2, holdID);
          // The hold ID and running row count are sent back each call so the host adds every block
          // to one hold.
          subr.setArg(3, rowct);

          subr.call();

          holdID = subr.getArg(2);
          rowct = Tools.uniLong(subr.getArg(3));
          error_message = subr.getArg(4);

          // Stops at the first block the host rejects; later blocks are not sent.
          if (!error_message.isEmpty()) {
            return;
          }
        }
      } catch (SessionException ex) {
        LOGGER.error("Error calling JAVA.FILE.IMPORT.XFER on the host!", ex);
        error = true;
      } finally {
        // A SessionException leaves the message empty, so no error is shown, but the error flag
        // is set by the catch above.
        if (!error_message.isEmpty()) { //If an error was encountered, display it
          error = true;
          EclipseOptionPane.showErrorMessage("import_error", ImportTransferDialog.this, error_message);
        }

        // Runs on every path, including a cancel or an exception, so the dialog always closes.
        ImportTransferDialog.this.closeWindow(false); //Close the dialog.
      }
    }

    public boolean hasImportError() {
      return error;
    }

    private boolean error = false;
  }

  //Used for transferring blocks of data
  private volatile String holdID = "";
  private volatile long rowct = 0;
  private volatile boolean stopImport = false;
  private Object progressLock = new Object();

  //GUI
  private ELabel progressLabel;
  private JProgressBar progressBar;
  private EButton cancelButton;

  //Imported data
  private ArrayList<FlatFileImportData> importData;
  private EDynArray encodedImportData;

  //Import mode and runnables
  private Mode importMode;
  private RunImportTransfer runImportTransfer;
  private static final Logger LOGGER = Logger.getLogger(ImportTransferDialog.class);
}
