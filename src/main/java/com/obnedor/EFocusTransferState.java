package com.obnedor;

import com.obnedor.table.FocusProxyAction;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Holds one pending focus transfer. The accessors lock on this, so the state can be set from one
 * thread and run from another.
 */
public class EFocusTransferState implements Runnable, Cloneable {
	private boolean hasState;
	private EComponent newComp;
	private boolean isClose;
	private Runnable targetAction;
	private Component triggerTarget;
	
	/**
	 * Default constructor that initializes this object to an empty transfer state
	 */
	public EFocusTransferState() {
		this.clearTransferState();
	}
	
	public EFocusTransferState(EComponent newComp, boolean isClose, Component triggerTarget) {
		this(newComp, isClose, triggerTarget, null);
	}
	
	/**
	 * @param newComp component to requestFocus on - optional.
	 * @param isClose
	 * @param triggerTarget
	 * @param targetAction - optional.
	 */
	public EFocusTransferState(EComponent newComp, boolean isClose, Component triggerTarget, Runnable targetAction) {
		this();
		this.setNewComp(newComp);
		this.setClose(isClose);
		this.setTriggerTarget(triggerTarget);
		this.setTargetAction(targetAction);
		//The state is set only when a newComp or a targetAction is given.
		this.setHasState(newComp != null || targetAction != null);
	}

	/**
	 * Clears any transfer state that is currently set for this object.
	 */
	public synchronized void clearTransferState() {
		setNewComp(null);
		setClose(false);
		setTargetAction(null);
		setHasState(false);
		// The doubled semicolon is an empty statement and does nothing.
		setTriggerTarget(null);;
	}
	
	/**
	 * @return the isClose
	 */
	public synchronized boolean isClose() {
		return isClose;
	}

	/**
	 * @param isClose the isClose to set
	 */
	public synchronized void setClose(boolean isClose) {
		this.isClose = isClose;
	}

	/**
	 * @return the hasState
	 */
	public synchronized boolean getHasState() {
		return hasState;
	}

	/**
	 * @param hasState the hasState to set
	 */
	public synchronized void setHasState(boolean hasState) {
		this.hasState = hasState;
	}

	/**
	 * @return the newComp
	 */
	public synchronized EComponent getNewComp() {
		return newComp;
	}

	/**
	 * @param newComp the newComp to set
	 */
	public synchronized void setNewComp(EComponent newComp) {
		this.newComp = newComp;
	}

	/**
	 * @return the targetRunnable
	 */
	public synchronized Runnable getTargetAction() {
		return targetAction;
	}

	/**
	 * @param targetRunnable the targetRunnable to set
	 */
	public synchronized void setTargetAction(Runnable targetRunnable) {
		this.targetAction = targetRunnable;
	}

	/**
	 * @return the triggerTarget
	 */
	public synchronized Component getTriggerTarget() {
		return triggerTarget;
	}

	/**
	 * @param triggerTarget the triggerTarget to set
	 */
	public synchronized void setTriggerTarget(Component triggerTarget) {
		this.triggerTarget = triggerTarget;
	}

	public void run() {
		this.performTransfer();
	}

	/**
	 * Copies the state of the given object into this one.
	 * @param newState
	 */
	public synchronized void setState(EFocusTransferState newState) {
		// Locks newState inside this object's own lock. Two objects copying into each other at the
		// same time could deadlock.
		synchronized (newState) {
			this.setHasState(newState.getHasState());
			this.setNewComp(newState.getNewComp());
			this.setClose(newState.isClose());
			this.setTargetAction(newState.getTargetAction());
			this.setTriggerTarget(newState.getTriggerTarget());
		}

	}

	/**
	 * Creates a shallow clones of this object.
	 * @return
	 */
	public synchronized EFocusTransferState clone() {
		try {
			// The clone is shallow: components and actions are shared, not copied.
			return (EFocusTransferState) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Performs the pending transfer and clears this object's state.
	 */
	protected void performTransfer() {
		EFocusTransferState focusState;
		//Clone and clear under the lock so the transfer itself runs without holding it.
		synchronized (this) {
			focusState = this.clone();
			this.clearTransferState();
		}
		// Reads the clone's fields directly; the clone is private to this call, so no lock is
		// needed.
		if (focusState.hasState) {
			if (focusState.targetAction != null) {
				// Only FocusProxyAction is forced onto the EDT; other actions run on the calling
				// thread.
				if (focusState.targetAction instanceof FocusProxyAction) {
					//Proxy actions run on the EDT
					if (SwingUtilities.isEventDispatchThread()) {
						focusState.targetAction.run();
					} else {
						SwingUtilities.invokeLater(focusState.targetAction);
					}
				} else {
					focusState.targetAction.run();
				}
			} else if (focusState.newComp != null) {
				//Focus is requested on the EDT; otherwise the transfer is queued there
				final EComponent newFocusOwner = focusState.newComp;
				if (SwingUtilities.isEventDispatchThread()) {
					newFocusOwner.requestFocus();
				} else {
					// Re-queues the cloned state, so on the EDT it runs again through this method
					// and then requests focus. This object was already cleared, so the same
					// transfer is not repeated from it.
					SwingUtilities.invokeLater(focusState);
				}
			}
		}
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName() + "@" + this.hashCode() + "[hasState=");
		builder.append(hasState);
		builder.append(", newComp=");
		builder.append(newComp);
		builder.append(", isClose=");
		builder.append(isClose);
		builder.append(", targetAction=");
		builder.append(targetAction);
		builder.append(", triggerTarget=");
		builder.append(triggerTarget);
		builder.append("]");
		return builder.toString();
	}
}
