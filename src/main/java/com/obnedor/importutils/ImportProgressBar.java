/*
 * Gives an import progress bar its text and keeps its run state on the host, in a "MISC.DATA"
 * record keyed by the bar ID that setImportID sets. updateHostStatus writes "1" for running and
 * "2" for stopped. getHostStatus reads the record back, and anything other than "1", or no record
 * at all, counts as stopped.
 */
package com.obnedor.importutils;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.Tools;

public class ImportProgressBar extends EPhantomProgressBar {

  public ImportProgressBar(ContentPane parent) {
    super(parent);
  }

  @Override
  public String getProgressBarRootText() {
    return "Processing Row &1 of &2 (&3 Errors)";
  }

  @Override 
  protected String getProgressBarSelectionText() {
    return "Reading Import File...";
  }

  @Override
  public boolean shouldBeStarted() {
    return true;
  }

  @Override
  public EPhantomProgressBar.Status getHostStatus() {
    // Reads value 1 of the record, the same position updateHostStatus writes to.
    EDynArray disk_status = Tools.readRecord("MISC.DATA", getBarID(),1);
    if (disk_status == null){
      return Status.STOPPED;
    } else if (disk_status.toString().equals("1")) {
      return Status.RUNNING;
    } else {
      return Status.STOPPED;
    }
  }

  @Override
  public void updateHostStatus(EPhantomProgressBar.Status status) {
    String update_value = "";
    switch (status) {
      case RUNNING:
        update_value = "1";
        break;
      case STOPPED:
        update_value = "2";
        break;
      default:
        // Any other status writes "0", which getHostStatus then reports as STOPPED.
        update_value = "0";
        break;
    }
    Tools.writeRecord("MISC.DATA",getBarID(),update_value,1);
  }

  public void setImportID(String import_id){
    super.setBarID(import_id);
  }

  public String getImportID(){
    return super.getBarID();
  }

}
