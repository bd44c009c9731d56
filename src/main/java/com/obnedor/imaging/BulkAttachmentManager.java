/*
 * Queues incoming message events that ask for an image attachment and runs each as a background
 * worker, letting at most 20 sit in the active batch. queueImageAttachment pushes a request onto
 * pendingRequests and schedules a queue pass off the UI thread; each request schedules another
 * pass when it ends. A pass empties the active list only once every entry in it has finished, then
 * starts pending requests until the limit is reached. Each request picks an open window that
 * accepts images and opens an ImageIndexingDialog for it.
 */
package com.obnedor.imaging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseWindowController;
import com.obnedor.FifoQueue;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadWorker;

import java.util.Vector;

public class BulkAttachmentManager
{
    /**
     * Batch cap: no more requests start while this many sit in activeRequests, finished ones
     * included until the list is cleared.
     */
    private static final int BULK_REQUEST_LIMIT = 20;
    private static Vector<AttachmentRequest> activeRequests = new Vector<AttachmentRequest>(BULK_REQUEST_LIMIT);
    /**
     * Requests waiting to start; guarded by pendingLock.
     */
    private static FifoQueue<AttachmentRequest> pendingRequests = new FifoQueue<AttachmentRequest>();
    private static Object pendingLock = new Object();
    /**
     * Guards activeRequests; where both locks are held, pendingLock is taken first.
     */
    private static Object activeLock = new Object();

    /**
     * Returns at once, because the queue pass runs on a background worker.
     */
    public static void queueImageAttachment(
        MessageEvent   evt,
        boolean        imagingEnabled,
        EclipseWindowController windowController
    )
    {
        AttachmentRequest attachRequest = new AttachmentRequest(
            evt,
            imagingEnabled,
            windowController
        );

        synchronized(pendingLock)
        {
            pendingRequests.pushItem(attachRequest);
        }
        
        processQueue();
    }
    
    /**
     * Called both on enqueue and when each request ends, so the queue advances without polling.
     */
    private static void processQueue()
    {
        new EclipseThreadWorker()
        {
            @Override
            protected Void run()
            {
                processQueueImpl();
                return(null);
            }
        }.runLaterWithoutUI();
    }

    /**
     * Static synchronized, so only one pass runs at a time. Example: with 20 active and 19
     * finished the pass returns at once; when the last finishes, its own pass clears the list and
     * can start up to 20 more.
     */
    private static synchronized void processQueueImpl()
    {
        int      currentActive;

        synchronized(activeLock)
        {
            currentActive = activeRequests.size();
            if (currentActive > 0)
            {
                boolean allFinished = true;
                for (AttachmentRequest request : activeRequests)
                {
                    if (!request.isFinished())
                    {
                        allFinished = false;
                        break;
                    }
                }
                
                if (allFinished)
                {
                    activeRequests.clear();
                    currentActive = 0;
                    
                    try
                    {
                        // The one-second pause holds activeLock and the class lock, so other
                        // passes wait with it.
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        // DO NOTHING -- PROVIDES A SMALL DELAY
                    }
                }
            }
        }
        
        // A full batch with any unfinished entry waits for that entry's completion pass.
        if (currentActive >= BULK_REQUEST_LIMIT)
        {
            return;
        }
        
        synchronized(pendingLock)
        {
            while (currentActive < BULK_REQUEST_LIMIT)
            {
                if (pendingRequests.isEmpty())
                {
                    break;
                }
                
                AttachmentRequest next = pendingRequests.popItem();
                
                synchronized(activeLock)
                {
                    // Added before it is started, so its completion pass always finds it in the
                    // list.
                    activeRequests.add(next);
                    currentActive++;
                }
                
                next.runLaterWithoutUI();
            }
        }
    }
    
    /**
     * Runs on a worker thread for one request. A window marked as the default image window is
     * taken alone and ends the search; otherwise every window allowing image indexing is a
     * candidate. Titles go into attribute 1 in the same order as availableWindows, so a dialog row
     * index maps directly to a window.
     */
    private static void processImageAttachment(
        MessageEvent   evt,
        boolean        imagingEnabled,
        EclipseWindowController windowController
    )
    {
        EclipseMainWindowFX     mainWindow = EclipseMainWindowFX.getInstance();
        boolean        attachImage = imagingEnabled;
        int            windowCount;
        EclipseFrame[] openWindows = windowController.getOpenWindows();
        Vector<ContentPane>     availableWindows = new Vector<ContentPane>();
        EDynArray      availableTitles = new EDynArray("");
        EDynArray      data;
        
        // DETERMINE WHAT WINDOWS ARE AVAILABLE TO ACCEPT AN IMAGE
        // DYNAMIC ARRAY IN TERMS OF RECORDS TO ALLOW USE OF MENU DIALOG
        // TO SELECT THE CONTENT PANE IF MORE THAN ONE IS OPEN
        
        if (attachImage)
        {
            windowCount = openWindows.length;
            for (int actw = 0;actw < windowCount;actw++) {
                EclipseFrame frame = openWindows[actw];

                if (frame.getContentPane().isDefaultImageWindow()) {

                    // SELECT THIS ONE, DISCARDING ANY OTHERS FOUND SO FAR

                    availableWindows.clear();
                    availableWindows.add(frame.getContentPane());

                    availableTitles.setValue(frame.getTitle());

                    break;

                } else {

                    if (frame.getContentPane().isImageIndexingAllowed())
                                {
                                    availableWindows.add(frame.getContentPane());
                                    availableTitles.set(1, -1, frame.getTitle());
                                }

                }
            }
        }
       
        boolean windowSelected = false;
        ContentPane imageSource = null;
        
        // Zero when imaging is disabled or no window qualifies.
        int availCount = availableTitles.dcount(1);
        if ((availCount > 0) && attachImage) 
        {
            mainWindow.toFront();
            windowSelected = true;
            
            if (availCount > 1) 
            {
                MenuTableDialog table = new MenuTableDialog(null,"Available Windows",availableTitles,availableTitles);
                // Dialog height grows 15 per title, e.g. 45 for three windows.
                table.setTableSize(300, availCount * 15);
                table.showDialog();

                int selectedRow = table.getSelectedRow();
                // A negative row means nothing was picked, and the attachment is dropped.
                if (selectedRow >= 0) {
                    imageSource = availableWindows.get(table.getSelectedRow());
                } else {
                    attachImage = false;
                }

            } else {

                imageSource = availableWindows.get(0);

            }
        }
        
        // When imaging is enabled but no window qualified, imageSource is still null here and the
        // dialog opens without a source.
        if (attachImage) 
        {
            windowController.requestFocus();
            data = evt.getMessageData();
            EDynArray passer = new EDynArray("");
	    // The dialog gets a new array with * in attribute 1 and value 10 of the message's
	    // attribute 1 copied into attribute 10.
	    passer.set(1, "*");
            passer.set(10, data.get(1,10));
            ImageIndexingDialog index_dialog = new ImageIndexingDialog(imageSource, passer);

            // Brings the main window forward only if the selection step has not already done so.
            if (!windowSelected)
            {
                mainWindow.toFront();
            }
            EclipseWindowController.showDialog(imageSource, index_dialog, true);
            if (imageSource != null) {
                // Marking the chosen window as default makes later requests take it without
                // asking.
                imageSource.setDefaultImageWindow(true);
            }
        }
    }
    
    /**
     * One queued attachment; processQueueImpl starts it and reads isFinished to decide when the
     * batch can be cleared.
     */
    public static class AttachmentRequest extends EclipseThreadWorker
    {
        private MessageEvent evt;
        private boolean        imagingEnabled;
        private EclipseWindowController windowController;
        private boolean        isFinished;
        
        public AttachmentRequest(
            MessageEvent   evt,
            boolean        imagingEnabled,
            EclipseWindowController windowController
        )
        {
            this.evt            = evt;
            this.imagingEnabled = imagingEnabled;
            this.windowController = windowController;
            this.isFinished     = false;
        }
        
        public boolean isFinished()
        {
            return(isFinished);
        }
        
        @Override
        public Void run()
        {
            try
            {
                processImageAttachment(
                    evt,
                    imagingEnabled,
                    windowController
                );
            } finally {
                // Set in finally so a request that throws still counts as finished and still
                // triggers the next queue pass.
                isFinished = true;
                processQueue();
            }
            
            return(null);
        }
    }
}
