/*
 * Shows a ControlsFX notification built from an EclipseNotification through one lazily created
 * static instance. Each displayNotification call creates that instance if it is missing, then
 * wraps the show logic in a worker. The worker runs at once when EclipseThreadHelper reports the
 * current thread is the FX UI thread, and otherwise is passed to executeFXUI.
 */
package com.obnedor.fx;

import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import org.controlsfx.control.Notifications;

public class EclipseNotificationController {

	private static EclipseNotificationController instance;

	private EclipseNotificationController() {
	}
	
	private static void init(){
		if(instance == null){
			instance = new EclipseNotificationController();
		}
	}
	
	public static void displayNotification(
			EclipseNotification notification) {
		
		// Initialize ourself if needed....
		init();
		
		instance.displayNotificationImpl(notification);
	}
	
	private void displayNotificationImpl(
			EclipseNotification notification) {
		
		EclipseThreadWorker fxRunner = new EclipseThreadWorker() {

			@Override
			public Void run() {
				
				Notifications notify = notification.createNotification();
				// A notification with a graphic uses plain show() and skips the type-specific show
				// calls below.
				if(notification.hasGraphic()) {
					notify.show();
					return null;
				}
				
				switch(notification.getNotificationType()) {
				case Confirm:
					notify.showConfirm();
					break;
				case Error:
					notify.showError();
					break;
				case Warning:
					notify.showWarning();
					break;
				default:
					notify.showInformation();
					break;
				}
				
				return null;
			}
		};
		
		if(EclipseThreadHelper.isThreadForFXUI()) {
			fxRunner.execute();
		} else {
			EclipseThreadHelper.executeFXUI(fxRunner);
		}
	}
}
