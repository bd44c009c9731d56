/*
 * Maintains the list of follow-up loss reason codes: the base template builds a two-column code
 * and description table, and loadRecordTable fills it from one host call whose three results give
 * the saved record, the rows and a per-row usage marker.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;

public class  BidFollowUpReasonsForLoss extends CodesWithDescriptionsBaseTemplate {
  private static final long serialVersionUID = 1L;

  public  BidFollowUpReasonsForLoss() {
    class_name = Tools.class.getName();
    setAlreadyUsedBy("Order Entry");
  }
  
  EclipseTable createControlTable() {
    return createControlTable("Code", 4, "Description", -1);
  }
  
  void loadRecordTable() {
    try {
      EclipseSubroutine subr = new EclipseSubroutine("GET.FOLLOW.UP.LOSS.CR",3);
      subr.call();
      oldRecord = new EDynArray(subr.getArg(0));
      EDynArray data = new EDynArray(subr.getArg(1));
      recordTable.setData(data);
      EDynArray addlData = new EDynArray(subr.getArg(2));
      int ct = data.dcount();
      // Dynamic-array entries are 1-based while table rows are 0-based, so usage entry 1 goes on
      // row 0.
      for (int idx=1;idx<=ct;idx++) {
        recordTable.setAdditionalData("CODE.USED",addlData.get(idx),idx-1);
      }
    }
    catch (Exception e) {
      String msg = "Error encountered while calling GET.FOLLOW.UP.LOSS.CR.";
      String addlInfo = ErrorLogDialog.showDialog(this,msg,class_name,e);
      LOGGER.error(msg,e,addlInfo);
    }
  } 
}
