/*
 * Renders one ImageIcon either as an image with its name or, when there is no image, as an
 * awesome-font glyph styled at size 30; empty cells show nothing.
 */
package com.obnedor.inputs.fx;

import com.obnedor.imaging.fx.ImageIcon;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

class ImageIconListCell extends ListCell<ImageIcon> {
	
	private final ImageView view = new ImageView();

	protected void updateItem(ImageIcon item, boolean empty) {
		super.updateItem(item, empty);
		if (item!=null && !empty) {
			if (item.getIcon()!=null) {
				view.setImage(item.getIcon());
				setGraphic(view);
				setText(item.getName());
			} else if (item.getAwesomeIcon()!=null) {
				if (!getStyleClass().contains("awesome"))
					getStyleClass().add("awesome");
				setStyle(item.getAwesomeIcon().getBasicStyleString("30"));
				setText(item.getAwesomeIcon().toString());
			}
		} else {
			setGraphic(null);
			setText(null);
		}
	}
}
