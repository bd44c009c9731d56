/*
 * Contract shared by these components so focus handling can ask whether focus may leave
 * (RELEASE_TRUE, RELEASE_FALSE or RELEASE_POSSIBLY), find the owning ContentPane, and read help
 * IDs and cell-editor status.
 */
package com.obnedor;

public interface EComponent
{
	public static final int RELEASE_TRUE = 0;
	public static final int RELEASE_FALSE = 1;
	public static final int RELEASE_POSSIBLY = 2;
		
	
	public ContentPane getContentPane();
	public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window);
	public boolean getVerifyInputWhenFocusTarget();
	public void componentActivated(Object source);
	public void componentDeactivated(Object source);
	public void transferFocus();
	public void requestFocus();
	public void clearValue();
	public boolean isTableCellEditor();
	public EComponent getFocusParent();
	public boolean isCurrentFocusOwner();
	public String getHelpID();
}
