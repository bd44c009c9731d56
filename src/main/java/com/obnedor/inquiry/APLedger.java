/*
 * Ledger pane for A/P vendors built on AbstractLedgerPane. The constructors store the vendor id
 * and a fixed mode of "V", and initSpecs relabels the id input and gives it vendor validation.
 * frameOpened resets paging and requests the first page only when an id was passed. The subroutine
 * names tell the base pane which server calls fetch and print the data.
 */
package com.obnedor.inquiry;

import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.VendorValidation;

//*****************************************************************************************************
//TITLE:       APLedger
//
//DESCRIPTION: Ledger pane for A/P vendors
//
//*****************************************************************************************************

public class APLedger extends AbstractLedgerPane {

  public APLedger() {
    this("");
  }

  public APLedger(String cn) {

    this(cn, false);
  }

  public APLedger(String cn, boolean view_only) {

    super();

    cust_id = cn;
    mode = "V";

  }

  public void frameOpened(EclipseFrameEvent ev) {

    setIDOnly(true); // Disable the buttons on the panels customer id area

    if (cust_id != null && !cust_id.equals("")) {

      current_page = 1;
      last_page = 1;
      eof = false;
      pages.clear(); // drop pages read for the previous vendor
      getData(""); // Issue request for first page


      // The id area's buttons come back on only after a vendor id is present and its first page
      // has been requested; with an empty id they stay off.
      setIDOnly(false);

    }

    entity = "Vendor :  ";

  }

   public void initSpecs() {

    title = "A/P Ledger";
    super.setTitle(title);

    customerinput.setValidation(new VendorValidation());
    customerlabel.setText("Vendor");
    customerlabel.setDisplayedMnemonic('V');

  }

  /**
   * Matches only another APLedger whose stored cust_id equals the id now typed in this pane's
   * input; an empty input, an empty or null cust_id, or any other type always gives false.
   */
  public boolean contentEquals(Object src) {

    if (src instanceof APLedger)
      if (customerinput.getID().equals(""))
        return false;
      else {
        APLedger apl = (APLedger) src;
        if (apl.cust_id != null && !apl.cust_id.equals(""))
          if (apl.cust_id.equals(customerinput.getID()))
            return true;

      }

    return false;

  }

  protected String getDataSubroutineName() {

    return "JAVA.AP.LEDGER";

  }

  protected String getPrintSubroutineName() {

    return "JAVA.AP.PRINT.DATA";

  }

  protected String getAdjustmentMode() {

    return "A/P";

  }

}
