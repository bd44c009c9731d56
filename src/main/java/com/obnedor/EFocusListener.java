package com.obnedor;

/**
 * Listener interface for focus events. EFocusListener is to be used exclusively for
 * focus events and not events that deal with gui state, such as component activation, etc.
 * It is to be used only for anything directly deal w/ keyboard focus.
 */
public interface EFocusListener {

	/**
	 * Allowed results of canReleaseFocus. The values are distinct ints, so callers must compare
	 * against these constants, not treat the result as a boolean.
	 */
	public final static int RELEASE_TRUE = 0;
	public final static int RELEASE_FALSE = 1;
	/**
	 * An outcome that is neither a clear yes nor a clear no; how callers act on it is decided
	 * outside this interface.
	 */
	public final static int RELEASE_POSSIBLY = 2;
	/**
	 * Called whenever this component gains focus.
 	 * @param event the focus event that occurred
	 */
	public void focusGained(EFocusEvent event);

	/**
	 * Called whenever this component loses focus.
 	 * @param event the focus event that occurred
	 */
	public void focusLost(EFocusEvent event);

	/**
	 * Called whenever this component is activated. This method is not to be used for 
	 * any purpose in handling focus.
 	 * @param event the component activation event that occurred
	 */
	public void componentActivated(Object event);

	/**
	 * Called whenever this component is deactivated. This method is not to be used for 
	 * any purpose in handling focus.
 	 * @param event the component deactivation event that occurred
	 */
	public void componentDeactivated(Object event);

	/**
	 * Used to determine if focus can be removed from this EFocusListener.
	 * @param target The EFocusListener that is trying to be transferred focus to
	 * @param confirmClose Determines if confirmation on close should be done
	 * @param performValidation Determines if component should perform validation prior to releasing focus
 	 * @return RELEASE_TRUE, RELEASE_FALSE or RELEASE_POSSIBLY
	 */
	public int canReleaseFocus(EFocusListener target, boolean confirmClose, boolean performValidation);

	/**
	 * Requests the focus on this EFocusListener.
	 */
	public void requestFocus();

	/**
	 * Transfers focus from this EFocusListener to the proper EFocusListener. In order to transfer to the proper
	 * component, a focus cycle root should be calculated based on the current focus owner.
	 */
	public void transferFocus();

	/**
	 * Indicates if this EFocusListener has the focus.
 	 * @return True if this EFocusListener has the focus
	 */
	public boolean hasFocus();

	/**
	* Determines if this Component should verify its data when it gains focus.
	*/
	boolean getVerifyInputWhenFocusTarget();

}
