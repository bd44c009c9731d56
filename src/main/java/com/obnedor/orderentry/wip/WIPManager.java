/*
 * Creates input components for work order fields from their FieldMeta, keeps them in fieldMap by
 * internal field id, and later fills, enables or focuses them by looking that id up. createField
 * picks the component type from the meta type. displayData writes a WipItem's id, display text and
 * override marker into whichever component type it finds. getDesignData builds the screen layout
 * from a stored design record, preferring the user's own record over the shared one, and falls
 * back to FieldMap defaults when neither exists.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseSession;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldEditor;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.orderentry.wip.dao.WipData;
import com.obnedor.orderentry.wip.dao.WipDesignData;
import com.obnedor.orderentry.wip.dao.WipItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class WIPManager {
	/**
	 * Key of the shared design record in WORK.MISC; a user's own design is stored under the user
	 * ID, a tilde, then this key.
	 */
	public static final String DESIGN_ID = "$$WIP$DESIGN$$";

	/**
	 * Captured once from a fresh JPanel, so panels built by createPanel match the default
	 * look-and-feel background.
	 */
	public static Color BACKGROUND = new JPanel().getBackground();

	/**
	 * Filled by createField. A later field created with the same id replaces the earlier
	 * component, and ids that were never created are skipped by the lookups below.
	 */
	public HashMap<Integer, Component> fieldMap = new HashMap<Integer, Component>();

	public boolean displayComments = false;

	public void setDisplayComments(boolean displayComments) {
		this.displayComments = displayComments;
	}

	public boolean getDisplayComments() {
		return displayComments;
	}

	public void focusField(FieldMeta field) {
		final Component c = fieldMap.get(field.getFieldId());
		if (c != null)
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					c.requestFocus();
				}
			});

	}

	public void enableField(FieldMeta field, boolean enable) {
		Component c = fieldMap.get(field.getFieldId());
		if (c == null)
			return;
		// Labels and other component types are left unchanged.
		if (c instanceof InputField) {
			((InputField) c).setEditable(enable);
		} else if (c instanceof EclipseCheckBox) {
			((EclipseCheckBox) c).setEnabled(enable);
		}
	}

	public String displayLineData(FieldMeta field, WipData data, int gen,
			int line) {
		Component c = fieldMap.get(field.getFieldId());
		if (c == null)
			return "";
		return displayData(c, data.getLineField(field, gen, line), field);
	}

	public String displayGenData(FieldMeta field, WipData data, int gen) {
		Component c = fieldMap.get(field.getFieldId());
		if (c == null)
			return "";
		// Unlike displayLineData, a null data object is tolerated here and yields an empty string.
		if (data==null)
			return "";
		return displayData(c, data.getField(field, gen), field);
	}

	public String displayData(Component c, WipItem item, FieldMeta field) {
		String value = "";
		if (c instanceof ELabel) {
			if ("noteLabel".equals(field.getType())) {
				Font f = new JLabel().getFont();
				// Note labels use the default label font two points smaller and in italics, and
				// show the note icon only when there is note text.
				f = f.deriveFont(f.getSize2D() - 2).deriveFont(Font.ITALIC);
				((ELabel) c).setFont(f);
				if (!item.getDisplay().equals("")) {
					((ELabel) c).setIcon(ImageLoader
							.getImageIcon("note.gif"));
				} else
					((ELabel) c).setIcon(null);
			}
			((ELabel) c).setForeground(UIManager
					.getColor("EclipseLabelValueColor"));
			// \u00fb separates the lines of a comment
			String note = item.getDisplay().replace('\u00fb', ' ');
			// The tooltip puts each comment line on its own HTML line, while the label text shows
			// the lines joined by spaces.
			String tooltip = "<html><b><u><center>Process Comment</center></u></b>"
					+ item.getDisplay().replace("\u00fb", "<br>") + "</html>";
			((ELabel) c).setText(note);
			((ELabel) c).setToolTipText(tooltip);
			// Labels return the display text. Every other handled component type returns the item
			// id, and an unhandled type returns an empty string.
			value = item.getDisplay();
		} else if (c instanceof InputField) {
			// Number fields are marked overridden when the additional value is anything but empty,
			// while branch and plain fields are marked only when it is "*".
			if (c instanceof DateInput) {
				((DateInput) c).setID(item.getId());
				value = item.getId();

			} else if (c instanceof NumberInput) {
				((NumberInput) c).setValue(item.getId(), item.getDisplay());
				((NumberInput) c).setOverriden(!"".equals(item.getAdditional()));
				value = item.getId();

			} else if (c instanceof BranchInputField) {
				((BranchInputField) c).setValue(item.getId(), item.getDisplay());
				((BranchInputField) c).setOverriden("*".equals(item
						.getAdditional()));
				value = item.getId();

			} else if (c instanceof TextAreaInput) {
				((TextAreaInput) c).setID(Tools.raise(item.getId(), 2));
				value = item.getId();
			} else {
				((InputField) c).setValue(item.getId(), item.getDisplay());
				((InputField) c).setOverriden("*".equals(item.getAdditional()));
				value = item.getId();
			}
		} else if (c instanceof EclipseCheckBox) {
			((EclipseCheckBox) c).setValue(item.getId());
			value = item.getId();
		}
		return value;
	}

	public static JPanel createPanel(LayoutManager layout) {
		JPanel p = new JPanel(layout);
		p.setBackground(BACKGROUND);
		return p;
	}

	public Component createField(FieldMap fMap, FieldMeta meta,
			InputChangeListener listener) {
		InputField ip = null;
		EclipseCheckBox box = null;
		ELabel label = null;
		Component c = null;
		// Text and validatable fields share one InputField built with the validator registered for
		// the field id. Here and in the branches below, only an editable field is given the
		// listener.
		if (meta.getType().equals("text") || meta.getType().equals("validatable")) {
			if (meta.equals(fMap.STATUS_FIELD)) {

				// status field paints its value over the status color when not focused
				ip = new InputField("i~" + meta.getFieldId(),
						fMap.VALIDATION_MAP.get(meta.getFieldId()),
						-1, true) {
					

					@Override
					protected InputFieldEditor createEditor() {
						return new DefaultInputEditor(this) {
							@Override
							protected void paintComponent(Graphics g) {
								super.paintComponent(g);
								// The status color is looked up by the field's current value. When
								// there is one and the field lacks focus, it is painted over the
								// editor and the display text is drawn on top.
								Color c = WipUIManager.getStatusColor(id);
								int h = (int) getSize().getHeight();
								int w = getSize().width;
								if (c != null && !hasFocus()) {
									g.setColor(c);
									g.fill3DRect(1, 1, w - 2, h - 2, true);
									g.setColor(Color.black);
									// Places the text baseline: with a height of 20 and a font
									// height of 16, y is (20 + 8) / 2 = 14.
									int y = ((getSize().height + g
											.getFontMetrics(g.getFont())
											.getHeight() / 2)) / 2;
									g.drawString(display, 5, y);
								}
							}
						};

					}

				};
			} else
            	ip = new InputField("i~" + meta.getFieldId(),
                        fMap.VALIDATION_MAP.get(Integer.valueOf(meta.getFieldId())),
            			-1, true);
            

			ip.setEditable(meta.isEditable());
			if (meta.isEditable())
				ip.addInputChangeListener(listener);

		} else if (meta.getType().equals("numeric")) {
			// Null shows as zero only when the field has decimal places.
			ip = new NumberInput("i~" + meta.getFieldId(), meta
					.getDecimalPlaces(), true);
			((NumberInput) ip).setNegativesAllowed(true);
			((NumberInput) ip)
					.displayNullAsZero(meta.getDecimalPlaces() > 0);
			ip.setEditable(meta.isEditable());
			if (meta.isEditable())
				ip.addInputChangeListener(listener);

		} else if (meta.getType().equals("date")) {
			ip = new DateInput("i~" + meta.getFieldId());
			ip.setEditable(meta.isEditable());
			if (meta.isEditable())
				ip.addInputChangeListener(listener);

		} else if (meta.getType().equals("checkBox")) {
			box = new EclipseCheckBox(meta.getName(), "");
			box.setEnabled(meta.isEditable());
			if (meta.isEditable())
				box.addInputChangeListener(listener);
		} else if (meta.getType().equals("branch")) {
			ip = new BranchInputField("i~" + meta.getFieldId(), 10, false,
					false);
			ip.setEditable(meta.isEditable());
			if (meta.isEditable())
				ip.addInputChangeListener(listener);
		} else if (meta.getType().equals("textArea")) {
			ip = new TextAreaInput("i~" + meta.getFieldId(), 6, 25);
			ip.setEditable(meta.isEditable());
			if (meta.isEditable())
				ip.addInputChangeListener(listener);
		} else if (meta.getType().equals("label")
				|| meta.getType().equals("noteLabel")) {
			// Labels are named with an "l~" prefix and input components with "i~", followed by the
			// field id.
			label = new ELabel("l~" + meta.getFieldId(), "");
		}
		// A type that matches no branch returns null and registers nothing in fieldMap.
		if (ip != null) {
			fieldMap.put(meta.getFieldId(), ip);
			ip.setInternalFieldId(meta.getFieldId());
			c = ip;
		} else if (box != null) {
			fieldMap.put(meta.getFieldId(), box);
			box.setInternalFieldId(meta.getFieldId());
			c = box;
		} else if (label != null) {
			fieldMap.put(meta.getFieldId(), label);
			label.setInternalFieldId(meta.getFieldId());
			c = label;
		}
		return c;
	}

	public static ImageIcon STEP_ADD = ImageLoader
			.getImageIcon("group_add.png");
	public static ImageIcon STEP_INSERT = ImageLoader
	.getImageIcon("group_add.png");
	public static ImageIcon STEP_DELETE = ImageLoader
			.getImageIcon("group_delete.png");

	public static ImageIcon STEP_COMMENT = ImageLoader
			.getImageIcon("group_note.gif");

	public static ImageIcon MAKE_AVAIL = ImageLoader
			.getImageIcon("arrow_switch.png");

	public static ImageIcon STAGE_MATERIAL = ImageLoader
			.getImageIcon("palet-16.png");

	public static WipDesignData getDesignData(FieldMap fMap) {
		WipDesignData designData = new WipDesignData(fMap);
		EDynArray data = null;
		// user specific design first, then the shared default
		data = Tools.readRecord("WORK.MISC", EclipseSession.getUserID() + "~"
				+ DESIGN_ID);
		// The shared record is read only when the user's own record is missing or empty.
		if (data == null || data.equals(""))
			data = Tools.readRecord("WORK.MISC", DESIGN_ID);

		if (data != null) {
			// Values 1 to 3 of attribute 1 give the layout columns for the process, product and
			// header areas.
			designData.setProcessLayoutColumn(data.toInt(1, 1));
			designData.setProductLayoutColumn(data.toInt(1, 2));
			designData.setHeaderLayoutColumn(data.toInt(1, 3));
			FieldMeta meta;
			// Attributes 2, 3 and 4 list process, product and header fields as value pairs of
			// field id and display name, and ids absent from fMap.map are skipped. setName renames
			// the FieldMeta held in fMap.map itself, so the name carries over to anything else
			// reading that map.
			int ct = data.get(2).dcount(1);
			for (int i = 1; i <= ct; i++) {

				meta = fMap.map.get(data.toInt(2, i, 1));
				if (meta != null) {
					meta.setName(data.toString(2, i, 2));
					designData.getOnProcessItems().add(meta);
				}
			}
			ct = data.get(3).dcount(1);
			for (int i = 1; i <= ct; i++) {

				meta = fMap.map.get(data.toInt(3, i, 1));
				if (meta != null) {
					meta.setName(data.toString(3, i, 2));
					designData.getOnProductItems().add(meta);
				}
			}
			
			ct = data.get(4).dcount(1);
			for (int i = 1; i <= ct; i++) {

				meta = fMap.map.get(data.toInt(4, i, 1));
				if (meta != null) {
					meta.setName(data.toString(4, i, 2));
					designData.getOnHeaderItems().add(meta);
				}
			}

		} else {
			// Without a record, the header starts from the synopsis header fields rather than the
			// full default header list.
			designData.setOnHeaderItems(fMap.getSynopsisHeaderFields());
			designData.setOnProcessItems(fMap.getDefaultProcessFieldList());
			designData.setOnProductItems(fMap.getDefaultMaterialFieldList());

		}
		// Each default field not already placed goes to the matching available list, so in every
		// area each default field is either on the layout or available.
		for (FieldMeta meta : fMap.getDefaultHeaderFieldList()) {
			if (!designData.getOnHeaderItems().contains(meta))
				designData.getAvailHeaderItems().add(meta);
		}
		for (FieldMeta meta : fMap.getDefaultProcessFieldList()) {
			if (!designData.getOnProcessItems().contains(meta))
				designData.getAvailProcessItems().add(meta);
		}
		for (FieldMeta meta : fMap.getDefaultMaterialFieldList()) {
			if (!designData.getOnProductItems().contains(meta))
				designData.getAvailProductItems().add(meta);
		}
		return designData;
	}
}
