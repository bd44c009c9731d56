package com.obnedor.fx;

import com.obnedor.laf.EclipseColorManager;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

/**
 * A JavaFX Busy Dialog, used to block user interaction.
 */
public class BusyDialog extends StackPane
{
	/**
	 * The dialog is always built at these defaults when only the parent is given; getDialogWidth
	 * and getDialogHeight return these even when other sizes were passed.
	 */
	private static final double DEFAULT_WIDTH = 400;
	private static final double DEFAULT_HEIGHT = 100;
	
	protected Pane parent;
	protected Rectangle rectangle;
	protected Spinner spinner;
	protected Label busyLabel;
	
	/**
	 * Create a BusyDialog that has an overlay over the parent pane.
	 * 
	 * @param parent - Parent Pane to place this Busy Dialog on top of.
	 * @param dialogWidth - Width of the Busy Dialog.
	 * @param dialogHeight - Height of the Busy Dialog.
	 */
	public BusyDialog(Pane parent, double dialogWidth, double dialogHeight)
	{
		this.parent = parent;
		
		rectangle = new Rectangle();
		rectangle.setFill(EclipseColorManager.TEAL_FX);
		rectangle.setOpacity(0.6);
		rectangle.setWidth(dialogWidth);
		rectangle.setHeight(dialogHeight);
		rectangle.setArcWidth(30.0);
		rectangle.setArcHeight(30.0);
		
		spinner = new Spinner();
		// Spinner and label track the rectangle width minus 20, leaving a 10 pixel margin each
		// side; a 400 wide dialog gives them 380.
		spinner.prefWidthProperty().bind(rectangle.widthProperty().subtract(20));
		spinner.setTranslateY(-15);
		
		busyLabel = new Label();
		busyLabel.setStyle("-fx-font-family: sans-serif; -fx-font-size: 16px; -fx-text-fill: white");
		busyLabel.minWidthProperty().bind(rectangle.widthProperty().subtract(20));
		busyLabel.setMaxWidth(Double.MAX_VALUE);
		busyLabel.setAlignment(Pos.CENTER);
		busyLabel.setTranslateY(25);
		
		// A 10 by 10 maximum keeps the parent from stretching this pane; the children are larger
		// and overflow it, so the dialog is sized by its rectangle.
		this.setMaxSize(10, 10);
	}
	
	/**
	 * Create a BusyDialog that has an overlay over the parent pane with default width and height.
	 * 
	 * @param parent - Parent Pane to place this Busy Dialog on top of.
	 */
	public BusyDialog(Pane parent)
	{
		this(parent, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}
	
	/**
	 * Show this dialog with the given text.
	 * 
	 * @param text - Message to display in the dialog.
	 */
	public void showDialog(String text)
	{
		showDialog(text, 0, 0);
	}
	
	/**
	 * Show this dialog with the given text centered in the parent pane with an offset.
	 * 
	 * @param text - Message to display in the dialog.
	 * @param offsetX - X Offset of the dialog from the center position.
	 * @param offsetY - Y Offset of the dialog from the center position.
	 */
	public void showDialog(final String text, final double offsetX, final double offsetY)
	{
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>()
		{
			@Override
			public Void run()
			{
				// A second call while already shown only swaps the text, so children are not added
				// twice and the spinner is not restarted.
				boolean isInParent = BusyDialog.this.parent.getChildrenUnmodifiable().contains(BusyDialog.this);
				if (isInParent)
				{
					BusyDialog.this.busyLabel.setText(text);
				}
				else
				{
					//Add dialog components to the dialog
					BusyDialog.this.getChildren().addAll(0, java.util.Arrays.asList(BusyDialog.this.rectangle, BusyDialog.this.spinner, BusyDialog.this.busyLabel));
					
					//Center the busy dialog in the parent frame
					Scene scene = BusyDialog.this.parent.getScene();
					// Centering uses the scene size, not the parent's, and the offset is
					// subtracted, so a positive offsetX moves the dialog left. The parent must
					// already be in a scene or this throws.
					BusyDialog.this.setLayoutX(scene.getWidth()/2 - offsetX);
					BusyDialog.this.setLayoutY(scene.getHeight()/2 - offsetY);
					
					//Set the text and start the loading animation
					BusyDialog.this.busyLabel.setText(text);
					BusyDialog.this.spinner.start();
					
					//Add this dialog to the parent frame
					BusyDialog.this.parent.getChildren().add(BusyDialog.this);
				}
				
				return null;
			}
		});
	}
	
	/**
	 * Hide this dialog from the parent frame.
	 */
	public void hideDialog()
	{
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>()
		{
			@Override
			public Void run()
			{
				// The dialog components are removed so the next showDialog can add them again
				// without duplicates; other children are kept.
				BusyDialog.this.getChildren().removeAll(BusyDialog.this.rectangle, BusyDialog.this.spinner, BusyDialog.this.busyLabel);
				BusyDialog.this.parent.getChildren().remove(BusyDialog.this);
				BusyDialog.this.spinner.stop();
				return null;
			}
		});
	}

	public double getDialogWidth()
	{
		return DEFAULT_WIDTH;
	}

	public double getDialogHeight()
	{
		return DEFAULT_HEIGHT;
	}
}
