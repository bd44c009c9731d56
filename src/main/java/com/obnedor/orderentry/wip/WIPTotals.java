/*
 * Shows order totals as two panels: a synopsis panel on the left and a detail panel filling the
 * rest, each initialised from its own field list in the field map. installFields creates both
 * panels, so it must run before displayData. displayData passes the same data, generation and line
 * to both panels and does nothing when the data is null.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.BorderLayout;
import java.util.List;

public class WIPTotals extends WIPView
{
   protected TotalView totalView;
   protected TotalDetailView totalDetailView;
   protected WipData wipData;
   protected WorkOrderEntry parent;
   protected FieldMap fieldMap;
   protected WIPManager wipManager;
   
   public WIPTotals(WorkOrderEntry pane, FieldMap map, WIPManager manager)
   {
      super(pane, map, manager);
      parent = pane;
      fieldMap = map;
      wipManager = manager;
   }

   public void installFields(List<FieldMeta> list)
   {
      setLayout(new BorderLayout());

      totalView = new TotalView(parent, fieldMap, wipManager);
      totalDetailView = new TotalDetailView(parent, fieldMap, wipManager);

      totalView.init(fieldMap.getSypnosisTotalFieldList());
      totalDetailView.init(fieldMap.getDetailTotalFieldList());

      add(totalView, BorderLayout.WEST);
      add(totalDetailView, BorderLayout.CENTER);
   }

   public void displayData(WipData data, int gen, int line)
   {
      if (data == null) return;
      totalView.displayData(data, gen, line);
      totalDetailView.displayData(data, gen, line);
   }
   
   
}
