/*
 * Callback run by BusyDialogCancel after its Cancel button hides the dialog.
 */
package com.obnedor.fx;

public interface BusyDialogCancelListener
{
	public void busyDialogCanceled();
}
