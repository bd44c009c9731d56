/*
 * Shows a shortcut tile with the widget's title and icon, coloured to contrast with its
 * background. Half-size tiles place the title, a growing spacer and the icon in a row. Other sizes
 * stack the title over the icon. contentChanged refreshes title and icon and blanks the parent's
 * title label, since the tile shows the title itself.
 */
package com.obnedor.widgets.fx;

import com.obnedor.EDynArray;
import com.obnedor.util.FXTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetIcon;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class ShortcutWidgetFX extends WidgetContentFX {

  private Label imageLabel;
  private Label titleLabel;
  /**
   * Holds the icon font size picked in initContent, which setIcon reuses when restyling the icon.
   */
  private String labelSize = "15";
  private String backgroundColor;
  
  public ShortcutWidgetFX() {
  }

  @Override
  public void initContent(WidgetData wd) {
      backgroundColor = wd.getBackgroundColor();
	  Color textColor = FXTools.getTextForBackground(backgroundColor);
      Color iconColor = FXTools.getIconForBackground(backgroundColor);
      WidgetSizeFX currentSize = wd.getSize();
      // Half-size tiles use a 15-point icon; every other size uses 43.
      labelSize = currentSize.equals(WidgetSizeFX.SMALL_HALF_SIZE) ? "15" : "43";
      imageLabel = wd.getIcon().createWidgetIconLabel(iconColor, labelSize);
      Region spacer = new Region();
      // The spacer pushes the icon to the right edge in the half-size row layout.
      HBox.setHgrow(spacer, Priority.ALWAYS);
  	
	titleLabel = new Label( wd.getTitle());
	titleLabel.setWrapText(true);
	// Long titles wrap and, if still too long, lose their middle to an ellipsis.
	titleLabel.setTextOverrun( OverrunStyle.CENTER_ELLIPSIS);
    titleLabel.textAlignmentProperty().set(TextAlignment.CENTER);
	titleLabel.setStyle("-fx-text-fill: " + FXTools.toRGBCode(textColor) + ";"
				+ "-fx-font-size: 14;");

	// half-size widgets lay out in a row, larger ones stack the title over the icon
	Pane queueWidget;
	if (currentSize.equals(WidgetSizeFX.SMALL_HALF_SIZE)) {
		queueWidget = FXTools.createHBox(2, titleLabel, spacer, imageLabel);
		queueWidget.setPadding(new Insets(0, 10, 0, 10));
		((HBox) queueWidget).setAlignment(Pos.CENTER);
	} else {
		queueWidget = new StackPane();
		queueWidget.getChildren().addAll(imageLabel, titleLabel);
		queueWidget.setPadding(new Insets(0, 2, 0, 2));
		((StackPane) queueWidget).setAlignment(Pos.CENTER);
	}
	getChildren().add(queueWidget);
  }

  	@Override
  	public void setIcon(WidgetIcon icon) {
  		// Relies on imageLabel and labelSize set by initContent, so it must not run before it.
  		imageLabel.setText(icon.toString());
		Color textAlphaColor = FXTools.getIconForBackground(backgroundColor);
  		imageLabel.setStyle(icon.getFullStyleString(textAlphaColor, labelSize));
  	}

	@Override
	public String getBackgroundColor() {
		return "rgb(81,79,100)";
	}
	
	@Override
	 public void contentChanged(EDynArray contentData, WidgetData wd) {
		titleLabel.setText(wd.getTitle());
		setIcon(wd.getIcon());
		// The parent's header title is blanked because the tile already displays the title.
		this.parent.getTitleLabel().setText("");
	}
	
}
