/*
 * Keeps an AWT component repainting while a JavaFX stage opens and stays up. manage wraps the
 * stage's showing, shown and close handlers and queues a first repaint on the Swing thread. The
 * first showing or shown event starts a timer task that repaints after 50 ms and then every 251
 * ms. All handlers share one latch that marks the end: a close request, a collected component or a
 * component found not showing counts it down, and the timer task cancels itself on its next run.
 */
package com.obnedor.fx;

import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javafx.event.EventHandler;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class OverZealousRepaintManager
{
   /**
    * Number of plain repaints between checks of whether the component is still showing.
    */
   private static final int RECHECK_AT_COUNT = 100;

   private static final int DELAY_INTERVAL = 251;
   private static final int INITIAL_DELAY = 50;

   /**
    * One daemon thread is shared by every manager, so it never keeps the JVM alive.
    */
   private static final Timer timer = new Timer("Overzealous Painter", true);


   /**
    * Held weakly so the manager does not keep the stage or component reachable; a cleared
    * reference ends the repaint cycle.
    */
   private WeakReference<Stage> stage;
   private WeakReference<Component> component;
   /**
    * Set by the first showing or shown event so that later events do not schedule a second task.
    */
   private volatile RepaintTimer task = null;
   /**
    * countDown at zero is a no-op, so the several paths that stop the cycle may all call it
    * safely.
    */
   final CountDownLatch doneLatch = new CountDownLatch(1);

   private int recheckCountdown = RECHECK_AT_COUNT;

   private OverZealousRepaintManager(final Component comp, final Stage stage)
   {
      this.component = new WeakReference<Component>(comp);
      this.stage = new WeakReference<Stage>(stage);
   }

   /**
    * Must run on the FX thread because it replaces stage handlers; otherwise it throws
    * IllegalStateException.
    */
   public static void manage(final Component component, final Stage stage)
   {
      if (!EclipseThreadHelper.isThreadForFXUI())
      {
         throw new IllegalStateException("Must be on FX thread.");
      }
      final OverZealousRepaintManager manager = new OverZealousRepaintManager(component, stage);
      manager.manage();
   }

   private void manage()
   {
      Stage stage = this.stage.get();
      Component component = this.component.get();

      if ((stage != null) && (component != null))
      {
         // The existing handlers are wrapped, not replaced, so whatever they did still runs after
         // the repaint logic.
         stage.setOnCloseRequest(new TeardownHandler(stage.getOnCloseRequest()));
         stage.setOnShowing(new RepaintOnEventHandler(stage.getOnShowing()));
         stage.setOnShown(new RepaintOnEventHandler(stage.getOnShown()));

         // The worker runs on the FX thread and then posts the repaint to the Swing thread.
         new AtOpenRepaintTasker().runLaterWithFXUI();
         component.repaint();
      }
      else
      {
         doneLatch.countDown();
      }
   }

   private class AtOpenRepainter extends EclipseThreadWorker
   {
      @Override
      protected Void run()
      {
         Component component = OverZealousRepaintManager.this.component.get();

         if (component == null)
         {
            OverZealousRepaintManager.this.doneLatch.countDown();
         }
         else
         {
            component.repaint();
         }

         return null;
      }
   }

   private class AtOpenRepaintTasker extends EclipseThreadWorker
   {
      @Override
      protected Void run()
      {
         new AtOpenRepainter().runLaterWithSwingUI();
         return null;
      }
   }

   private class RepaintOnEventHandler implements EventHandler<WindowEvent>
   {
      private EventHandler<WindowEvent> nestedHandler;

      private RepaintOnEventHandler(EventHandler<WindowEvent> nested)
      {
         this.nestedHandler = nested;
      }

      @Override
      public void handle(WindowEvent event)
      {
         try
         {
            Component component = OverZealousRepaintManager.this.component.get();

            if (component == null)
            {
               OverZealousRepaintManager.this.doneLatch.countDown();
            }
            else
            {
               component.repaint();

               // Only the first event starts the timer; later showing or shown events only
               // repaint.
               if (OverZealousRepaintManager.this.task == null)
               {
                  OverZealousRepaintManager.this.task = new RepaintTimer();
                  OverZealousRepaintManager.timer.schedule(OverZealousRepaintManager.this.task, INITIAL_DELAY,
                     DELAY_INTERVAL);
               }
            }
         }
         finally
         {
            // The nested handler runs even when the repaint throws.
            if (this.nestedHandler != null)
            {
               this.nestedHandler.handle(event);
            }
         }
      }
   }

   private class TeardownHandler implements EventHandler<WindowEvent>
   {
      private EventHandler<WindowEvent> nestedHandler;

      public TeardownHandler(EventHandler<WindowEvent> nested)
      {
         this.nestedHandler = nested;
      }

      @Override
      public void handle(WindowEvent event)
      {
         OverZealousRepaintManager.this.doneLatch.countDown();

         if (this.nestedHandler != null)
         {
            this.nestedHandler.handle(event);
         }
      }
   }

   private class RepaintTimer extends TimerTask
   {
      public RepaintTimer()
      {

      }

      @Override
      public void run()
      {
         // A zero count means the stage was closed or an earlier run already stopped the cycle.
         boolean isDone = OverZealousRepaintManager.this.doneLatch.getCount() <= 0;
         Component comp = null;

         if (!isDone)
         {
            comp = OverZealousRepaintManager.this.component.get();
            isDone |= (comp == null);
         }

         if (isDone)
         {
            OverZealousRepaintManager.this.doneLatch.countDown();
            cancel();
         }
         else
         {
            // Post-decrement: the counter goes from 100 down to 1 over 100 plain repaints; on the
            // 101st run it reads 0, drops to -1 and falls into the check, which resets it.
            if (OverZealousRepaintManager.this.recheckCountdown-- > 0)
            {
               comp.repaint();
            }
            else
            {
               OverZealousRepaintManager.this.recheckCountdown = RECHECK_AT_COUNT;

               if (comp.isShowing())
               {
                  comp.repaint();
               }
               else
               {
                  // A hidden component stops the cycle; the next run sees the zero count and
                  // cancels the task.
                  OverZealousRepaintManager.this.doneLatch.countDown();
               }
            }
         }
      }
   }
}
