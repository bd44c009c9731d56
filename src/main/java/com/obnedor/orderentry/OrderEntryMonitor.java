package com.obnedor.orderentry;

import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

/**
 * Process-wide singleton that forwards order open and close notices to the host subroutine
 * SOLAR.MONITOR.ORDER on a pool thread.
 */
public class OrderEntryMonitor {

	private static OrderEntryMonitor monitor;
	
	private OrderEntryMonitor() {
		// The control record is read once per instance, so a change to it takes effect only when a
		// new instance is made.
		enabled = !Tools.readControlRecord("SOLAR.DISABLE.OE.MONITOR").toBoolean(1);
	}
	
	/** Inform the EclipseServer that the specified order is open.
	 *  Note: if receiving notification is disabled, nothing occurs. 
	 * @param order Instance of the Ledger class representing the ORDERS.HEADER record.
	 */
	public void register(Ledger order) {
		register(order, false);
	}

	/** Inform the EclipseServer that the specified order is no longer open.
	 *  Note: if receiving notification is disabled, nothing occurs. 
	 * @param order Instance of the Ledger class representing the ORDERS.HEADER record.
	 */
	public void unregister(Ledger order) {
		unregister(order, false);
	}
	
	/** Inform the EclipseServer that the specified record is open.
	 * @param order Instance of the Ledger class representing the ORDERS.HEADER record.
	 * @param force_allow Send registration request to EclipseServer even if notification
	 * is disabled. 
	 */
	public void register(Ledger order, boolean force_allow) {
		// The enabled check comes before the null check, so a null order is silently ignored while
		// notification is disabled and not forced.
		if (!enabled && !force_allow) { return; }
		if (order == null) {
			throw new IllegalArgumentException("Cannot register order null");
		}
		
		// Argument 0 selects the action: "1" registers, "2" unregisters. Unregister leaves
		// arguments 2 to 4 holding whatever the last register set.
		subr.setArg(0, "1");
		subr.setArg(1, order.getID());
		subr.setArg(2, order.getField(Ledger.GEN_ID));
		subr.setArg(3, order.isViewOnly());
		subr.setArg(4, EclipseSession.getSessionDelegate().getSessionToken().getUuid());
		callHost();
	}

	/** Inform the EclipseServer that the specified order is no longer open.
	 * @param order Instance of the Ledger class representing the ORDERS.HEADER record.
	 * @param force_allow Send unregister request to EclipseServer even if notification
	 * is disabled. 
	 */
	public void unregister(Ledger order, boolean force_allow) {
		if (!enabled && !force_allow) { return; }
		if (order == null) {
			throw new IllegalArgumentException("Cannot unregister order null");
		}
		
		subr.setArg(0, "2");
		subr.setArg(1, order.getID());
		callHost();
	}
	
	/**
	 * All calls share one subroutine object, and its arguments are set on the caller's thread
	 * before submission. A second request made before the first task runs can overwrite those
	 * arguments.
	 */
	private void callHost() {
		Runnable r = new Runnable() {
			public void run() {
				try {
					subr.call();
				} catch (SessionException se) {
					LOGGER.error("Unable to call SOLAR.MONITOR.ORDER on the host!", se);
				}
			}
		};
		ApplicationThreadPool.submit(r);
	}

	/**
	 * Lazy creation without synchronization, so two threads calling this together can each build
	 * an instance.
	 */
	public static OrderEntryMonitor getInstance() {
		if (monitor == null) {
			monitor = new OrderEntryMonitor();
		}
		return monitor;
	}
	
	private boolean enabled = false;
	private EclipseSubroutine subr = new EclipseSubroutine("SOLAR.MONITOR.ORDER", 5);
	
	private static final Logger LOGGER = Logger.getLogger(OrderEntryMonitor.class);
}
