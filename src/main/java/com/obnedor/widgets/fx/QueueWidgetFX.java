/*
 * Shows a count line, an optional details line and an icon, laid out according to the widget's
 * size. initContent must run first, because it stores the size and background colour and builds
 * the labels that setIcon and contentChanged later update. contentChanged shifts the incoming
 * array by one and reads the count from field 1, shortening it for tiny widgets. It then posts the
 * label updates to the FX UI thread through EclipseThreadHelper.executeFXUI, and ends each update
 * by re-applying the icon from the widget data.
 */
package com.obnedor.widgets.fx;

import com.obnedor.EDynArray;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.obnedor.util.FXTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetIcon;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class QueueWidgetFX extends WidgetContentFX {

	private WidgetIcon icon;
	private Label countLabel;
	private Label bottomLabel;
	/**
	 * currentSize and backgroundColor are filled by initContent and read again by setIcon and
	 * contentChanged, so those calls rely on initContent having run.
	 */
	private WidgetSizeFX currentSize;
	private Label imageLabel;
	private String backgroundColor;

	public QueueWidgetFX(WidgetIcon icon) {
		this.icon = icon;

	}

	@Override
	public void initContent(WidgetData wd) {
		backgroundColor = wd.getBackgroundColor();
		Color textColor = FXTools.getTextForBackground(backgroundColor);
		currentSize = wd.getSize();

		countLabel = new Label();
		countLabel.getStyleClass().add("awesome");

		bottomLabel = new Label("");
		bottomLabel.setStyle(icon.getBasicStyleString("12px") + "-fx-text-fill: " + FXTools.toRGBCode(textColor) + ";");
		bottomLabel.getStyleClass().add("awesome");

		Pane queueWidget;
		// Only SMALL_SIZE gets a 50 icon size; every other size, including TINY and MEDIUM, gets
		// 45.
		String labelSize = (currentSize.equals(WidgetSizeFX.SMALL_SIZE)) ? "50" : "45";
		Color textAlphaColor = FXTools.getIconForBackground(backgroundColor);

		imageLabel = icon.createWidgetIconLabel(textAlphaColor, labelSize);

		Region spacer = new Region();
		// The spacer is the only child allowed to grow, so in the non-tiny layout it pushes
		// imageLabel to the right edge.
		HBox.setHgrow(spacer, Priority.ALWAYS);

		// Tiny widgets show only the count, in larger type; every other size puts count and
		// details on the left, then the spacer, then the icon.
		if (currentSize.equals(WidgetSizeFX.TINY_SIZE)) {
			countLabel.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\";-fx-text-fill: " + FXTools.toRGBCode(textColor) + ";-fx-font-size: 25;");
			queueWidget = FXTools.createVBox(0, countLabel);
			queueWidget.setPadding(new Insets(0, 2, 0, 2));
			((VBox)queueWidget).setAlignment(Pos.CENTER);
		} else {
			countLabel.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\";-fx-text-fill: " + FXTools.toRGBCode(textColor) + ";-fx-font-size: 16;");
			VBox widgetData = FXTools.createVBox(6, countLabel, bottomLabel);
			widgetData.setMaxHeight(Double.MAX_VALUE);

			imageLabel.setMaxHeight(50);

			widgetData.setAlignment(Pos.CENTER_LEFT);

			queueWidget = FXTools.createHBox(2, widgetData, spacer, imageLabel);
			queueWidget.setPadding(new Insets(2, 10, 0, 10));
			((HBox)queueWidget).setAlignment(Pos.CENTER);
		}

		getChildren().add(queueWidget);
	}

	@Override
	public void setIcon(WidgetIcon icon) {
		this.icon = icon;

		// This repeats the size and colour rule from initContent so that a replaced icon is styled
		// the same as the first one.
		String labelSize = (currentSize.equals(WidgetSizeFX.SMALL_SIZE)) ? "50" : "45";
		Color textAlphaColor = FXTools.getIconForBackground(backgroundColor);
		imageLabel.setText(icon.toString());
		imageLabel.setStyle(icon.getFullStyleString(textAlphaColor, labelSize));

	}

	@Override
	public String getBackgroundColor() {
		// A fixed colour is returned here, independent of the background colour read from the
		// widget data in initContent.
		return "rgb(81,79,100)";
	}

	public Label getCountLabel() {
		return countLabel;
	}

	public void setCountLabel(Label countLabel) {
		this.countLabel = countLabel;
	}

	public Label getBottomLabel() {
		return bottomLabel;
	}

	public void setBottomLabel(Label bottomLabel) {
		this.bottomLabel = bottomLabel;
	}

	@Override
	public void contentChanged(EDynArray contentData, WidgetData wd) {
		// Offset for led arrays
		contentData = contentData.raise(1);

		String count = contentData.toString(1);

		// Removes Queue Type if it is a tiny widget
		if (currentSize.equals(WidgetSizeFX.TINY_SIZE)) {
			// This keeps the text before the first space. If there is no space, the text is kept
			// whole.
			int spaceIndex = count.indexOf(' ');
			// For example, "12 Open" becomes "12" on a tiny widget.
			if (spaceIndex >= 0) {
				count = count.substring(0, spaceIndex);
			}
		}

		// Effectively final copies for use in the UI worker
		EDynArray contentDataFX = contentData;
		String countFX = count;

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				// Line 1 Count
				countLabel.setText(countFX);
				// Line 2-3 Details
				if (!contentDataFX.toString(2).equals("")) {
					// Details are only rewritten when field 2 is non-empty; otherwise bottomLabel
					// keeps its previous text.
					String cData = "";
					// Handle multiple lines
					if (currentSize.equals(WidgetSizeFX.MEDIUM_SIZE)) {
						// Medium widgets gather every non-empty field from 2 up to dcount, one
						// line each with the collapsed marker in front. For example, fields "A",
						// "" and "B" give two lines. Other sizes show field 2 only.
						int cCnt = contentDataFX.dcount();
						for (int i = 2; i <= cCnt; i++) {
							if (!contentDataFX.toString(i).equals("")) {
								cData += EclipseIcon.WIDGET_COLLAPSED + contentDataFX.toString(i) + "\n";
							}
						}
					} else {
						cData = EclipseIcon.WIDGET_COLLAPSED + contentDataFX.toString(2);
					}
					bottomLabel.setText(cData);
				}
				// Calling setIcon inside the worker keeps the icon label change on the FX thread
				// together with the text changes.
				setIcon(wd.getIcon());
				return null;
			}
		});
	}

}
