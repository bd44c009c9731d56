/*
 * Tracks a matching run whose running state is stored in the MISC.DATA record keyed by the bar ID,
 * which is the import ID, in attribute 1. updateHostStatus writes "1" for running, "2" for stopped
 * and "0" otherwise, and getHostStatus reports running only when it reads "1".
 */
package com.obnedor.gl.bank.recon;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.Tools;

/**
 * Progress bar shown while matching bank
 * transactions against Eclipse data.
 */
public class MatchProgressBar extends EPhantomProgressBar
{
  /**
   * Creates an instance of the progress bar.
   *
   * @param parent Parent content pane
   */
  public MatchProgressBar(ContentPane parent)
  {
    super(parent);
  }
  
  @Override
  public String getProgressBarRootText()
  {
    return progressBarRootText;
  }
  
  @Override
  protected String getProgressBarSelectionText()
  {
    return progressBarSelectionText;
  }
  
  @Override
  public boolean shouldBeStarted()
  {
    // A start is requested unconditionally, whatever the host status.
    return true;
  }
  
  @Override
  public Status getHostStatus()
  {
    EDynArray disk_status = Tools.readRecord("MISC.DATA", getBarID(), 1);

    // A missing record is reported as stopped.
    if(disk_status == null)
    {
      return Status.STOPPED;
    }

    // Only an exact "1" counts as running, so both "2" and "0" read back as stopped.
    if(disk_status.toString().equals("1"))
    {
      return Status.RUNNING;
    }
    else
    {
      return Status.STOPPED;
    }
  }

  @Override
  public void updateHostStatus(Status status)
  {
    String update_value = "";
    switch(status)
    {
      case RUNNING:
        update_value = "1";
        break;
      case STOPPED:
        update_value = "2";
        break;
      default:
        update_value = "0";
        break;     
    }

    Tools.writeRecord("MISC.DATA", getBarID(), update_value, 1);
  }

  public void setImportID(String import_id)
  {
    // The import ID is stored as the bar ID, so it also becomes the MISC.DATA key that the status
    // reads and writes use.
    super.setBarID(import_id);
  }

  public String getImportID()
  {
    return super.getBarID();
  }
  
  public void setProgressBarSelectionText(String progressBarSelectionText)
  {
    this.progressBarSelectionText = progressBarSelectionText;
  }
  
  public void setProgressBarRootText(String progressBarRootText)
  {
    this.progressBarRootText = progressBarRootText;
  }
  
  private String progressBarSelectionText = "Matching transactions and Eclipse data...";
  /**
   * These defaults are used until the setters replace them.
   */
  private String progressBarRootText = "Comparing Row &1 of &2 (&3 Duplicates)";
}
