/*
 * Validates input against an image file and shows a 35-pixel image column in the lookup popup. The
 * constructor picks the file from the image type, builds the matching cell renderer and sets the
 * validation string to the file name prefixed with F:. validate keeps the superclass result and
 * only restyles the popup.
 */
package com.obnedor.inputs;

import com.obnedor.table.ImageCellRenderer;
import com.obnedor.table.MenuTable;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class ImageValidation extends Validation {

	public static enum ImageType {
		SolarUploaded, ProductLifecycle
	};

	public ImageValidation() {
		this(ImageType.SolarUploaded);
	}

	public ImageValidation(ImageType type) {
		super();
		switch (type) {
			case ProductLifecycle :
				image_file = "LIFECYCLE.IMAGES";
				break;
			default :
				image_file = "SOLAR.UPLOADED.IMAGES";
				break;
		}
		renderer = new ImageCellRenderer(type);
		super.setValidationString("F:" + image_file);
	}

	@Override
	public int validate(InputField field, Object word, boolean notify_field, String mode) {
		int i = super.validate(field, word, notify_field, mode);
		if (field.getPopupMenu().isVisible()) {
			InputFieldPopup pop = field.getPopupMenu();
			MenuTable table = pop.getMenuTable();
			TableColumn c = table.getColumnModel().getColumn(0);
			table.setRowHeight(field.getHeight() + 4);
			c.setCellRenderer(renderer);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			// Setting min, max and preferred to 35 and then lifting the maximum lets the column
			// grow but never shrink below 35. Rows are the field height plus 4, so a 20-pixel
			// field gives 24-pixel rows.
			c.setMinWidth(35);
			c.setMaxWidth(35);
			c.setPreferredWidth(35);
			c.setMaxWidth(Integer.MAX_VALUE);
			// The popup is hidden, packed and shown again so it resizes to the new row height and
			// column layout.
			field.getPopupMenu().setVisible(false);
			table.revalidate();
			table.invalidate();
			field.getPopupMenu().pack();
			field.getPopupMenu().setVisible(true);
		}
		return i;
	}

	private String image_file = "";
	private ImageCellRenderer renderer;
}
