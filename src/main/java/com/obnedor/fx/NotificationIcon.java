package com.obnedor.fx;

import com.obnedor.util.EclipseIcon;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * Icon label with a red count badge. The badge is hidden while the count is zero, shows "X" for
 * negative counts, the number for 1 to 999, and "..." above 999.
 */
public class NotificationIcon extends Pane
{
	// fields
	private int							newCount	= 0;
	protected Label						notificationIcon;
	protected StackPane 				stacked;
	protected Circle 					notifyCircle;
	protected Text 						notifyText;
	/**
	 * Base style for the badge text. Each style update appends a size to this field and then reads
	 * it, so the string grows on every call; the last font-size in it is the one that takes
	 * effect.
	 */
	protected String					textStyle = "-fx-font-family: sans-serif; -fx-font-weight: bold;";

	/**
	 * Creates a new notification icon.  A Notifcation
	 * badge will appear off to the top-right of the
	 * icon when setNewCount is called with a non-zero value.
	 */
	public NotificationIcon(EclipseIcon icon)
	{
		this(icon, 0.0);
	}
	
	/**
	 * Creates a notification icon with an offset to the badge.
	 * @param icon the icon to show
	 * @param badge_Yoffset vertical offset of the badge
	 */
	public NotificationIcon(EclipseIcon icon, double badge_Yoffset)
	{
		// this is the base icon
		notificationIcon = new Label(icon.toString());
		notificationIcon.setAlignment(Pos.CENTER);
		notificationIcon.setMinSize(40.0d, 40.0d);
		notificationIcon.getStyleClass().add("notification-icon");
		notificationIcon.setStyle("-fx-font-family: \""+icon.getFontName()+"\"; -fx-font-size: 32px;");
		// Pushes the glyph down 16 pixels so the badge, placed at y 15 plus the offset, sits at
		// the icon's top edge.
		notificationIcon.setTranslateY(16);
		
		// Radius 9.5 gives a 19 pixel badge, which has room for two digits at 12px or three at
		// 9px.
		notifyCircle = new Circle(0, 0, 9.5d, Color.RED);
		// Set number label.
		notifyText = new Text("0");
        notifyText.setTextAlignment(TextAlignment.CENTER);
        notifyText.setFill(Color.WHITE);
        notifyText.setStyle(textStyle+=" -fx-font-size: 12px;");
        // Half-pixel nudge to centre the digits inside the circle.
        notifyText.setTranslateX(-0.5);	
        
        stacked = new StackPane();
        stacked.setTranslateX(23);
        stacked.setTranslateY(15d+badge_Yoffset);
        stacked.getChildren().add(notifyCircle);
        stacked.getChildren().add(notifyText);
        stacked.setVisible(false);
		
		// Add NotificationLabel & Circle-Stack with Number to the pane.
		this.setPadding(new Insets(0.0d,5.0d,3.0d,0.0d));
		this.setPrefSize(34d,34d);
		this.getChildren().addAll(notificationIcon, stacked);
		
		// show a hand cursor while hovering
		setOnMouseEntered(event->{ setCursor(Cursor.HAND); });
		setOnMouseExited(event->{ setCursor(Cursor.DEFAULT); });
	}
	
	public void setTooltipText(String text)
	{
		Tooltip tip = new Tooltip(text);
		tip.getStyle();
		tip.setStyle(tip.getStyle() + "-fx-font-size: 14px;");
		notificationIcon.setTooltip(tip);	
	}
	
	/**
	 * Sets the new count of notifications
	 */
	public void setNewCount(int count)
	{
		// All node changes happen in this runnable so they run on the FX thread. newCount is also
		// written here, so getNewCount may return the old value until a queued update has run.
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				newCount  = count;
				// If counter != 0, enable StackPane with counter & circle.
				if (newCount == 0)
				{
					newCount = 0;
		        	stacked.setVisible(false); 
				} 
				else if (newCount < 0)
				{
		        	notifyText.setStyle(textStyle+=" -fx-font-size: 12px;");
		        	notifyText.setTranslateY(0);
		        	notifyText.setText("X");	
		        	stacked.setVisible(true);
		        	stacked.setOpacity(1);
				}
				else
				{
		            // If counter > 999, set counter text to "...".
		            if (newCount > 999) 
		            {
		            	notifyText.setStyle(textStyle+=" -fx-font-size: 12px;");
		            	notifyText.setText("...");
		            	notifyText.setTranslateY(-2);
		            }
		            // Else if counter has 3 digits, decrease font of counter text.
		            else 
		            {
		                if (newCount > 99)
		                {
		                	// Three digits need the smaller font to fit inside the circle, with a
		                	// half-pixel shift down to stay centred.
		                	notifyText.setStyle(textStyle+=" -fx-font-size: 9px;");
		                	notifyText.setTranslateY(.5);
		                } 
		                else
		                {
		                	notifyText.setStyle(textStyle+=" -fx-font-size: 12px;");
		                	notifyText.setTranslateY(0);
		                }
		                // Show counter text.
		                notifyText.setText("" + newCount);
		            }
		        	stacked.setVisible(true);
		        	stacked.setOpacity(1);
				}			
			}
			
		};
		
		// Runs at once on the FX thread so the badge is current before the call returns; from any
		// other thread the update is queued.
		if (Platform.isFxApplicationThread())
			r.run();
		else
			Platform.runLater(r);
	}
	
	public int getNewCount() { return newCount; }
	
}
