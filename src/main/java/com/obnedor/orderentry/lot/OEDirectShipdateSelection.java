package com.obnedor.orderentry.lot;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.orderentry.ShipDateSelection;

public class OEDirectShipdateSelection extends ShipDateSelection {

  private boolean directInvoiceOK = false;
  private boolean currentDirectOnly = false;
  private LedgerDetail ld;

  public OEDirectShipdateSelection(ContentPane parent, Ledger order, String additional,
          boolean directInvoiceOK, boolean curDirOnly, LedgerDetail ld) {
    super(parent, order, additional, false, false);
    this.directInvoiceOK = directInvoiceOK;
    currentDirectOnly = curDirOnly;
    this.ld = ld;
  }

  /**
   * @see com.obnedor.orderentry.ShipDateSelection#generateList(com.obnedor.EDynArray,
   *      com.obnedor.EDynArray)
   */
  public void generateList(EDynArray gen_list, EDynArray disp_list) {
      gen_list.setValue("");
      disp_list.setValue("");
      EDynArray date_list = new EDynArray();
      boolean check_closed = false;
      boolean all_closed = true;
      String addl_choice = additional;
      int gen_ct = order.getNumGens();
      int old_gen = order.getGen();
      boolean addDirect = true;
      // For Close New, check whether all listed generations are closed
      if (additional.equals("Closed New Only")) {
          check_closed = true;
          addl_choice = "";
      }
      for (int gn=1;gn<=gen_ct;gn++) {
          order.setGen(gn);
          String status = order.getField(Ledger.ORDER_STATUS);
          String inv_no = order.getField(Ledger.INVOICE_ID);
          boolean checkInvoice=false;
          checkInvoice = ((directInvoiceOK) && status.equals("I") && order.hasDirect());
          if (currentDirectOnly) {
              // With currentDirectOnly set, a generation is listed only if this detail line's
              // shipped plus non-stock quantities for it are nonzero.
              addDirect = (Tools.sum(ld.getField(LedgerDetail.QTY_SHIPPED, gn)) +
                      Tools.sum(ld.getField(LedgerDetail.QTY_NONSTK, gn))) != 0;
          } else {
              addDirect=true;
          }
          if ((status.equals("D") || checkInvoice) && addDirect) {

              // all_closed turns false once any listed generation has no invoice or its GL date
              // check returns true, and the check is skipped from then on.
              if (check_closed && all_closed) {
                  if (inv_no.equals("")) {
                      all_closed = false;
                  } else {
                      if (GLAuto.checkGLPost(order.getField(Ledger.GL_DATE).toString(),order.getID())) {
                          all_closed = false;
                      }
                  }
              }
              String ship_date = order.getField(Ledger.SHIP_DATE).toString();
              // The absolute value of locate's result is the insertion point, and all three lists
              // insert at it so they stay aligned by index.
              int pos = Math.abs(Tools.locate(ship_date, date_list, 1, 1, "AR"));
              date_list.insert(1, pos, ship_date);
              gen_list.insert(1, pos, "" + gn);
              disp_list.insert(1, pos, getDisplay());
          }
      }
      order.setGen(old_gen);
      // For Close New, set the "Additional Selection" to New if there are no
      // closed generations
      if ((check_closed && all_closed)) {
          addl_choice = "New";
      }
      // An empty choice adds nothing; otherwise it goes first in both lists. With Closed New Only
      // it becomes New when every listed generation passed the closed check, including when none
      // was listed.
      if (!addl_choice.equals("")) {
          gen_list.insert(1, 1, addl_choice);
          disp_list.insert(1, 1, addl_choice);
      }
  }

}
