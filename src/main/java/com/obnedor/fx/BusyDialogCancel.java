package com.obnedor.fx;

import com.obnedor.EclipseUIDefaults;

import javafx.scene.control.Button;
import javafx.scene.layout.Pane;

/**
 * A busy dialog with a Cancel button that hides itself and then notifies the listener.
 */
public class BusyDialogCancel extends BusyDialog
{
	
	protected Button cancelButton;
	protected BusyDialogCancelListener listener;
	
	public BusyDialogCancel(Pane parent, BusyDialogCancelListener listener)
	{	
		super(parent);
		
		this.listener = listener;
		
		cancelButton = new Button("Cancel");
		
		// The button is added once here; hideDialog removes and showDialog re-adds only the
		// rectangle, spinner and label, below the button, so the button stays on each showing.
		cancelButton.setOnAction((e) -> this.canceled());
		cancelButton.getStylesheets().add(EclipseUIDefaults.CSS);
		cancelButton.getStyleClass().add("dialogA-button");
		
		cancelButton.setMinWidth(75.0);
		cancelButton.setMinHeight(40.0);
		cancelButton.setPrefWidth(75.0);
		cancelButton.setPrefHeight(40.0);
		
		// Spinner and label move up to make room for the button below them.
		spinner.setTranslateY(-35);
		busyLabel.setTranslateY(5);
		cancelButton.setTranslateY(45);
		
		this.getChildren().add(cancelButton);
	}
	
	protected void canceled()
	{
		// Hiding is queued on the FX thread, so the listener may run before the dialog is actually
		// gone.
		this.hideDialog();
		listener.busyDialogCanceled();
	}

	@Override
	public double getDialogHeight()
	{
		return 150;
	}

}
