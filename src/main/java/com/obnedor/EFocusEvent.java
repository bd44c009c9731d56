package com.obnedor;

/**
 * EFocusEvent is to be used specifically for EComponent focus events.
 */
public class EFocusEvent {
	/**
	 * Listener receiving focus; may be null, as nothing here checks it.
	 */
	protected EFocusListener new_target;
	protected EFocusListener old_target;

	/**
	 * Constructor to hold an EFocusListener as an event for focus lost/gained.
	 * A new EFocusEvent object should be created whenever an action occurs which causes 
	 * focus to lose/gain. For example, when requestFocus() is called on an EComponent, 
	 * then the EComponent should create an EFocusEvent with itself as an available 
	 * parameter.
 	 * @param new_target the EFocusListener that opens up to focus event
 	 * @param old_target the EFocusListener that loses focus event
	 */
	public EFocusEvent(EFocusListener new_target, EFocusListener old_target) {
		// Both targets are stored as given, with no validation.
		this.new_target = new_target;
		this.old_target = old_target;
	}

	/**
	 * Get the EFocusListener that opens up to focus event
	 * @return the EFocusListener that opens up to focus event
	 */
	public EFocusListener getNewTarget() {
		// Read-only after construction; there are no setters.
		return new_target;
	}

	/**
	 * Get the EFocusListener that loses focus event
	 * @return the EFocusListener that loses focus event
	 */
	public EFocusListener getOldTarget() {
		// May be null, as no value is enforced.
		return old_target;
	}
}
