/*
 * Holds a dialog title and an optional close-order task, running that task when the frame opens,
 * after the base open handling; it also carries an order entry reference that callers set and read
 * back.
 */
package com.obnedor.orderentry;

import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.files.LedgerGen;

public class OEProcessingDialog extends EclipseOptionPane implements OEAuthDetailer {
   private OrderEntry orderEntry;
   private String title;
   private LedgerGen.CloseOrderRunnable runnable;

   public OEProcessingDialog (String title) {
      this (title, null);
   }

   public OEProcessingDialog (String title, LedgerGen.CloseOrderRunnable runnable) {
      this.title = title;
      this.runnable = runnable;
   }

   @Override
   public void frameOpened (EclipseFrameEvent e) {
      super.frameOpened (e);
      // The one-argument constructor passes null, so such dialogs open without running any task.
      if (runnable != null) {
         runnable.run ();
      }
   }

   public OrderEntry getOrder () {
      return orderEntry;
   }

   public String getTitle () {
      return title;
   }

   public void setOrder (OrderEntry orderEntry) {
      this.orderEntry = orderEntry;
   }
}
