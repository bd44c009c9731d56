/*
 * Offers a combo box of icon choices built from two enums, drawing both the popup rows and the
 * closed button with ImageIconListCell. Callers fill it with one of the fill methods and may name
 * an entry to preselect; that item is selected right after it is appended.
 */
package com.obnedor.inputs.fx;

import com.obnedor.imaging.fx.EclipseIconImages;
import com.obnedor.imaging.fx.ImageIcon;
import com.obnedor.widgets.files.WidgetIcon;

import java.util.ArrayList;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class ImageComboBox extends ComboBox<ImageIcon> {

	public ImageComboBox() {
		// Custom rendering of the list cell
		setCellFactory(new Callback<ListView<ImageIcon>, ListCell<ImageIcon>>() {
			@Override
			public ListCell<ImageIcon> call(ListView<ImageIcon> listView) {
				return new ImageIconListCell();
			}
		});
		//Just customize the default button cell
		setButtonCell(new ImageIconListCell());
	}

	public void fillImageList(String selected) {
		for (EclipseIconImages icon : EclipseIconImages.values()) {
			// Items are appended to whatever the list already holds, and a failure building or
			// adding one icon is dropped so the loop goes on with the next.
			try {
				getItems().add(new ImageIcon(icon));
				if (selected!=null && selected.equals(icon.getFileName()))
					getSelectionModel().select(getItems().size()-1);
			} catch (Exception e) {}
		}
	}

	public void fillImageList(String imagePath, String selected) {
		for (EclipseIconImages icon : EclipseIconImages.values()) {
			try {
				getItems().add(new ImageIcon(icon, imagePath));
				if (selected!=null && selected.equals(icon.getFileName()))
					getSelectionModel().select(getItems().size()-1);
			} catch (Exception e) {}
		}
	}

	public void fillAwesomIcons(WidgetIcon selected) {
		ArrayList<WidgetIcon> renderedList = new ArrayList<>();
		// Unlike the two image fills, this one empties the list first.
		getItems().removeAll(getItems());
		for (WidgetIcon icon : WidgetIcon.values()) {
			if (!renderedList.contains(icon)) {
				getItems().add(new ImageIcon(icon));
				if (selected!=null && selected.equals(icon))
					getSelectionModel().select(getItems().size()-1);
				renderedList.add(icon);
			}
		}
	}

}
