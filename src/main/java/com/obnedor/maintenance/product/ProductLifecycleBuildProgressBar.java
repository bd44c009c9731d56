package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.Tools;

/**
 * Product Lifecycle Build Progress Bar call
 */
public class ProductLifecycleBuildProgressBar extends EPhantomProgressBar {

  /**
   Create the object and pass the parent

   @param parent content pane parent
   */
  public ProductLifecycleBuildProgressBar(ContentPane parent) {
    super(parent);
  }

  /**
   The descriptive text for the selection Progress Bar. The format has 2 parameter
   substitutions (&1 and &2). The first is the count of items processed so far, the second is the
   total number of items to be processed.

   @external
   */
  public String getProgressBarRootText() {
    return "Checking &1 of &2 Products";
  }

  /**
   The text to use for the selection phase of the selection list

   @external
   */
  protected String getProgressBarSelectionText() {
    return "Selecting Products...";
  }

  /**
   STATUS from CONTROL()
   RUNNING	1
   SCHEDULED	3
   anything else is STOPPED

   @external
   */
  public com.obnedor.EPhantomProgressBar.Status getHostStatus() {
    // The first field of the control record keyed by this bar's ID holds the status code. A
    // missing or empty record counts as stopped.
    EDynArray disk_status = Tools.readControlRecord(getBarID());
    if (disk_status == null || disk_status.equals("")) {
      return Status.STOPPED;
    } else if (disk_status.toString(1).equals("1")) {
      return Status.RUNNING;
    } else if (disk_status.toString(1).equals("3")) {
      return Status.SCHEDULED;
    }
    return Status.STOPPED;
  }

  /**
   Write the status code to the CONTROL record.

   @external
   */
  public void updateHostStatus(Status status) {
    // Codes written here are not the exact reverse of getHostStatus: stopped writes 2, and every
    // other status, including scheduled, writes 0. Reading any code other than 1 or 3 gives back
    // stopped.
    String update_value = "";
    switch (status) {
      case RUNNING:
        update_value = "1";
        break;
      case STOPPED:
        update_value = "2";
        break;
      default:
        update_value = "0";
    }
    // The code goes into field 1 of the CONTROL record, the same field getHostStatus reads.
    Tools.writeRecord("CONTROL", getBarID(), update_value, 1);
  }

  /**
   * The lookup ID is the bar ID, so it also keys the control record.
   */
  public void setLookupID(String lookup_id) {
    super.setBarID(lookup_id);
  }

  public String getLookupID() {
    return super.getBarID();
  }
}
