package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.inputs.ImageValidation;

import java.awt.Component;

import javax.swing.JTable;

public class ImageCellRenderer extends EclipseImageCellRenderer {

	public ImageCellRenderer() {
		this(ImageValidation.ImageType.SolarUploaded);
	}

	public ImageCellRenderer(ImageValidation.ImageType type) {
		super(true);

		// Only ProductLifecycle images get a prefix; every other type uses the bare path.
		switch (type) {
		case ProductLifecycle:
			image_prefix = "PLC";
			break;
		default:
			image_prefix = "";
			break;
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col) {

		// The cell holds an image id and a path; use the path, falling back to the id,
		// and put the type prefix in front when there is one
		EDynArray image_value = new EDynArray(value);
		// The second value is the path and the first the id; e.g. id "42", empty path, type
		// ProductLifecycle gives "PLC:42".
		String image_path = image_value.toString(1, 1, 2);
		String id = image_value.toString(1, 1, 1);
		if (image_path.isEmpty())
			image_path = id;
		if (!image_prefix.isEmpty())
			image_path = image_prefix + ":" + image_path;

		return super.getTableCellRendererComponent(table, image_path, isSelected, hasFocus, row,
				col);
	}

	private String image_prefix = "";
}
