/*
 * An abstract Swing panel that is the base for the sections of the order-closing screen. It keeps
 * the owning ContentPane, offers a titled-border helper, and holds a listener list for
 * OrderCloseEvent. Subclasses raise an event with fireOrderCloseEvent, which wraps it in an
 * OrderEventRunnable. The runnable then delivers one OrderCloseEvent to each listener registered
 * at that moment.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFrameEvent;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public abstract class BodyPanel extends JPanel {

	private static final long serialVersionUID = -4082854280896603253L;


	protected boolean hasBeenSelected = false;
	protected EventListenerList listenerList  = new EventListenerList();
	
	protected ContentPane contentPane;
	
	
	public BodyPanel(ContentPane pane, LayoutManager layout) {
		super(layout);
		contentPane = pane;
		// init is called from the superclass constructor, so a subclass override runs before the
		// subclass's own field initializers and constructor body. contentPane is assigned first so
		// that init can use it.
		init();
	}
	
	protected abstract void init( );
	public abstract boolean setBodyEnabled( boolean update_pane );
	public abstract boolean setAllBodyEnabled( boolean update_pane );
	
	public void addBorder(String label) {
		setBorder(BorderFactory.createTitledBorder(label));
	}
	
	
	public synchronized void addOrderCloseListener(OrderCloseListener listener) {
		listenerList.add(OrderCloseListener.class,listener);
	}
	
	public synchronized void removedOrderCloseListener(OrderCloseListener listener) {
		listenerList.remove(OrderCloseListener.class, listener);
	}
	
	protected void fireOrderCloseEvent( CloseCounterEventType eventID, String value ) {
		OrderEventRunnable r = new OrderEventRunnable(eventID, value);
		// On the event dispatch thread, delivery is handed to the content pane's task manager as a
		// task. On any other thread, the listeners run at once on the calling thread.
		if (SwingUtilities.isEventDispatchThread())
			contentPane.getTaskManager().submitTask( r );
		else
			r.run();
	}
	
	protected class OrderEventRunnable implements Runnable {
		private CloseCounterEventType eventID;
		private String value;
		
		protected OrderEventRunnable( CloseCounterEventType eventID, String value ){
			this.eventID = eventID;
			this.value = value;
		}
		
		public void run(){
			// The event's source is this runnable, not the panel.
			OrderCloseEvent evt = new OrderCloseEvent(this, eventID, value);
			
			// getListeners returns a new array, so listeners added or removed during delivery do
			// not change this pass.
			OrderCloseListener[] listeners = listenerList.getListeners(OrderCloseListener.class);
			for(int ct=0; ct<listeners.length; ct++) {
				listeners[ct].orderCloseActionPerformed(evt);
			}
		}
	}
	
	public void refreshData(){}
	public ContentPane getContentPane(){ return this.contentPane; }
	public abstract void frameOpened(EclipseFrameEvent ev);
	public abstract void clearData();
	
	
}
