package com.obnedor.widgets.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.widgets.files.WidgetData;

import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

import org.junit.jupiter.api.Test;

/**
 * Sizing a widget body clips each of its children to the new size.
 */
class WidgetContentFXTest {

	@Test
	void aBodyWithTwoChildrenTakesItsSize() {
		WidgetContentFX content = new WidgetContentFX() {
			@Override
			public void initContent(WidgetData data) {
			}

			@Override
			public void contentChanged(EDynArray contentData, WidgetData widgetData) {
			}
		};
		Pane header = new Pane();
		Pane body = new Pane();
		content.getChildren().addAll(header, body);

		content.setPrefSize(300, 200);

		assertEquals(300, ((Rectangle) header.getClip()).getWidth());
		assertEquals(200, ((Rectangle) body.getClip()).getHeight());
	}
}
