package com.obnedor.fx;

import com.obnedor.EclipseFontManager;

import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/**
 * The font chooser of the preferences: a family, a size step from the design size ("-2" ...
 * "+6", see EclipseFontManager.parseSize), bold and italic, with a preview.
 */
public class EFXFontPanel extends GridPane
{
	private static final String[] SCALES = { "-2", "-1", "+0", "+1", "+2", "+3", "+4", "+5", "+6" };

	private final ListView<String> families = new ListView<String>(FXCollections.observableArrayList(Font.getFamilies()));
	private final ComboBox<String> scale = new ComboBox<String>(FXCollections.observableArrayList(SCALES));
	private final CheckBox bold = new CheckBox("Bold");
	private final CheckBox italic = new CheckBox("Italic");
	private final Label preview = new Label("AaBbYyZz 0123456789");

	public EFXFontPanel()
	{
		setHgap(8);
		setVgap(8);
		setPadding(new Insets(8));
		families.setPrefHeight(200);
		scale.getSelectionModel().select("+0");
		add(new Label("Font"), 0, 0);
		add(families, 0, 1, 1, 4);
		add(new Label("Size"), 1, 0);
		add(scale, 1, 1);
		add(bold, 1, 2);
		add(italic, 1, 3);
		add(preview, 0, 5, 2, 1);
		families.getSelectionModel().selectedItemProperty().addListener((o, a, b) -> updatePreview());
		scale.valueProperty().addListener((o, a, b) -> updatePreview());
		bold.selectedProperty().addListener((o, a, b) -> updatePreview());
		italic.selectedProperty().addListener((o, a, b) -> updatePreview());
	}

	/**
	 * @param font the family, weight and posture to select
	 * @param fontScale the size step to select, such as "+2"
	 */
	public void setFont(Font font, String fontScale)
	{
		if(font != null)
		{
			families.getSelectionModel().select(font.getFamily());
			families.scrollTo(font.getFamily());
			String style = font.getStyle().toLowerCase();
			bold.setSelected(style.contains("bold"));
			italic.setSelected(style.contains("italic"));
		}
		if(fontScale != null)
		{
			scale.getSelectionModel().select(fontScale);
		}
		updatePreview();
	}

	/**
	 * @return the chosen font at the size of its step
	 */
	public Font getFont()
	{
		String family = families.getSelectionModel().getSelectedItem();
		if(family == null)
		{
			family = Font.getDefault().getFamily();
		}
		return Font.font(family, bold.isSelected() ? FontWeight.BOLD : FontWeight.NORMAL,
				italic.isSelected() ? FontPosture.ITALIC : FontPosture.REGULAR,
				EclipseFontManager.parseSize(getFontScale()));
	}

	public String getFontScale()
	{
		String value = scale.getValue();
		return (value == null) ? "+0" : value;
	}

	private void updatePreview()
	{
		preview.setFont(getFont());
	}
}
