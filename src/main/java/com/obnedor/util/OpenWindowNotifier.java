/*
 * Relays EclipseFrame lifecycle events and ContentPane property changes to registered
 * OpenWindowListener objects, which are held only through weak references. When a frame opens, the
 * singleton subscribes itself to that frame's content pane and fires ADD. Closing a frame fires
 * REMOVE, and title or image-related changes fire refresh actions. All dispatch goes through
 * fireWindowUpdate, which works on a snapshot of the shared static listener set.
 */
package com.obnedor.util;

import com.obnedor.ContentPane;
import com.obnedor.ContentPanePropertyListener;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseFrameNonblockingListener;
import com.obnedor.fx.OpenWindowListener;
import com.intuit.dms.framework.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * This class acts as a manager of event firing for windows that need to be
 * notified of EclipseFrame creation and destruction. This class implements the 
 * singleton pattern so that the window listener is only installed once, and thus
 * if this class is referenced, EclipseFrame's will make calls to the registered 
 * listeners.
 * 
 */
public class OpenWindowNotifier implements EclipseFrameNonblockingListener, ContentPanePropertyListener {
	/**
	 * Chooses which listener callback fireWindowUpdate makes; REFRESH_ALL calls refreshTitle and
	 * then refreshImage.
	 */
	public enum OpenWindowActions{
		ADD,
		REMOVE,
		REFRESH_IMAGE,
		REFRESH_TITLE,
		REFRESH_ALL
	}
	
	private OpenWindowNotifier() {
		
	}
	
	private static OpenWindowNotifier instance = new OpenWindowNotifier();
	
	public static OpenWindowNotifier getInstance() {
		return instance;
	}
	
	// use weak referenes in your API call to ensure this static class doesn't
	// step on the garbage collector
	private static HashSet<WeakReference<OpenWindowListener>> listeners = 
		new HashSet<WeakReference<OpenWindowListener>>();

	/**
	 * WeakReference compares by identity, so the set cannot spot a duplicate listener on its own;
	 * this scans a snapshot, drops cleared references, and returns early if the same listener
	 * object is already registered.
	 */
	public static synchronized void addWindowListener (OpenWindowListener listener) {
		WeakReference<OpenWindowListener> listenerz[] = listeners.toArray(new WeakReference[0]);

		for (WeakReference<OpenWindowListener> weakRef : listenerz) {
			OpenWindowListener existing = weakRef.get();

			if (existing == null) {
				listeners.remove(weakRef);
			} else if (existing == listener) {
				// we've already seen this one
				return;
			}
		}

		listeners.add(new WeakReference<OpenWindowListener>(listener));
	}

	public static synchronized void removeWindowListener (OpenWindowListener listener) {
		listeners.remove(listener);

		// Iterating a snapshot lets entries be removed from the set mid-loop; only the first
		// reference to this listener is removed before returning.
		WeakReference<OpenWindowListener> listenerz[] = listeners.toArray(new WeakReference[0]);

		for (WeakReference<OpenWindowListener> weakRef : listenerz) {
			OpenWindowListener existing = weakRef.get();

			if (existing == null) {
				listeners.remove(weakRef);
			} else if (existing == listener) {
				listeners.remove(weakRef);
				return;
			}
		}
	}
	
	/**
	 * Listeners are called outside the class lock, so a listener may register or unregister others
	 * while being notified.
	 */
	public static void fireWindowUpdate (EclipseFrame frame, String title, OpenWindowActions action) {
		WeakReference<OpenWindowListener> listenerz[] = null;

		synchronized (OpenWindowNotifier.class) {
			listenerz = listeners.toArray(new WeakReference[0]);
		}

		for (WeakReference<OpenWindowListener> weakRef : listenerz) {
			OpenWindowListener listener = weakRef.get();

			// A listener that has been garbage collected is pruned rather than notified.
			if (listener == null) {
				listeners.remove(weakRef);
				continue;
			}

			// Each failure, including Errors, is logged and swallowed so the remaining listeners
			// still get the update.
			try {
				switch(action) {
				case ADD:
					listener.addWindow(frame);
					break;
				case REMOVE:
					listener.removeWindow(frame);
					break;
				case REFRESH_IMAGE:
					listener.refreshImage(frame);
					break;
				case REFRESH_TITLE:
					listener.refreshTitle(frame, title);
					break;
				case REFRESH_ALL:
					listener.refreshTitle(frame, title);
					listener.refreshImage(frame);
					break;					
				}
			} catch (Throwable err) {
				LOGGER.error(("Error notifying listener, listener: " + listener + " action: " + action), err);
			}
		}
	}

	/**
	 * TITLE passes newTitle on, while SIZE, ID_ONLY and VIEW_ONLY refresh the image with a null
	 * title; any other property fires nothing.
	 */
	public static void notifyChange (EclipseFrame frame, Property property, String newTitle) {
		// handle tab update here

		switch (property) {
		case TITLE:
			fireWindowUpdate(frame, newTitle, OpenWindowActions.REFRESH_TITLE);
			break;
		case SIZE:
		case ID_ONLY:
		case VIEW_ONLY:
			fireWindowUpdate(frame, null, OpenWindowActions.REFRESH_IMAGE);
			break;
		}
	}
	
	@Override
	public void frameActivated(EclipseFrameEvent evt) {
	
	}

	@Override
	public void frameDeactivated(EclipseFrameEvent evt) {

	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {

		EclipseFrame frame = evt.getSourceFrame();
		String title = "";
		// Subscribing here routes later title and size changes into propertyChanged; a frame
		// without a content pane is still announced, with an empty title.
		ContentPane contentPane = frame.getContentPane();
		if (contentPane != null) {
			contentPane.addPropertyListener(this);
			title = contentPane.getTitle();
		}
		
		fireWindowUpdate(frame, title, OpenWindowActions.ADD);
	}

	@Override
	public void frameClosed(EclipseFrameEvent evt) {
		EclipseFrame src = evt.getSourceFrame();

		fireWindowUpdate(src,"",OpenWindowActions.REMOVE);
	}

	@Override
	public void frameClosing(EclipseFrameEvent evt) {

	}

	@Override
	public void frameIconified(EclipseFrameEvent evt) {

	}

	@Override
	public void frameDeiconified(EclipseFrameEvent evt) {

	}

	@Override
	public void propertyChanged(ContentPane source, Property property, Object oldValue, Object newValue) {
		// Listeners are told about frames, so changes on a pane with no parent frame are dropped.
		EclipseFrame frame = source.getParentFrame();
		if (frame == null) {
			return;
		}

		String title = null;

		// Only a TITLE change carries a title, and newValue must then be a String or the cast
		// throws.
		if (property == Property.TITLE) {
			title = (String) newValue;
		}

		notifyChange(frame, property, title);	
	}
	
	
	//  
	//  PRIVATE ATTRIBUTES
	//
	final static Logger LOGGER = Logger.getLogger(OpenWindowNotifier.class);
}
