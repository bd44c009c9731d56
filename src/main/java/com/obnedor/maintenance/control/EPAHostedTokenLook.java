/*
 * Edits the control record that styles a hosted token page: colors, fonts, header border size and
 * branding text, each kept at a fixed position of an EDynArray. buildUI reads the saved record
 * into oldRec and builds newRec from it. Every color or font choice writes straight into newRec
 * and sets the shared changed flag; the colour swatches are then repainted from newRec. The two
 * text fields are folded into newRec only by getNewRecord, which saveImpl calls after asking for a
 * reason and before writing through Tools.updateRecord. The preview reads newRec and the live text
 * fields without saving anything.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseOptionPane;
import com.obnedor.FontChooserDialog;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.epa.EPABrowser;
import com.obnedor.addon.creditcard.epa.EPAColorRenderer;
import com.obnedor.inputs.EclipseColorChooser;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.laf.EclipseColorManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Implements both listener interfaces itself, so every button and text field reports to this one
 * instance, and the handlers tell the sources apart by comparing the event source with each field.
 */
public class EPAHostedTokenLook extends ControlRecordEditor implements ActionListener, InputChangeListener {

	/**
	 * Runs the superclass setup first and then scans the components it returns. The preview button
	 * goes into only the first RowPanel found, because the return ends the loop. If no RowPanel is
	 * present, no preview button is made and showPreviewButton stays null.
	 */
	@Override
	public void initContent() {
		super.initContent();

		// add the preview button to the first row panel of the dialog
		Component[] list = super.getComponents();
		for (Component component : list) {
			if (component instanceof RowPanel) {
				// Clicks on this button are handled by the showPreviewButton branch of
				// actionPerformed.
				showPreviewButton = new EButton("showpreview", "Show Preview Window", 'P', this);
				((RowPanel) component).add(showPreviewButton);
				return;
			}

		}

	}

	/**
	 * Every later method depends on oldRec and newRec being set here. newRec starts from oldRec's
	 * values, so positions the user never edits keep their saved values when the record is
	 * written.
	 */
	@Override
	/**
	 * Builds the layout of the page components as well as their default values as given by the
	 * saved control record.
	 */
	protected JPanel buildUI() {
		// This saved record is the baseline that getNewRecord and inputValueChanged compare edits
		// against.
		oldRec = getOldRecord();
		newRec = new EDynArray(oldRec);
		this.setTitle("EPA Hosted Token Page Configuration");
		JPanel upperPanel = new JPanel(new BorderLayout());

		// create panel for buttons and colors (2 columns)
		JPanel colorButtonPanel = new JPanel(new GridLayout(2, 2));

		// background panel
		JPanel bgPanel = new JPanel(new GridBagLayout());
		TitledBorder bgBorder = new TitledBorder("Background");
		bgBorder.setTitleColor(Color.BLACK);
		bgPanel.setBorder(bgBorder);

		GridBagConstraints bgConstraints = new GridBagConstraints();
		// HORIZONTAL fill stretches each button and swatch to the width of its grid cell, so
		// buttons in the same column line up.
		bgConstraints.fill = GridBagConstraints.HORIZONTAL;

		// add body background button
		bodyBgColorSelectionButton = new EButton("bodycolorSelectionButton", "Set Body Background Color");
		bodyBgColorSelectionButton.addActionListener(this);
		bgConstraints.gridx = 0;
		bgConstraints.gridy = 0;
		bgConstraints.ipady = 0;
		bgPanel.add(bodyBgColorSelectionButton, bgConstraints);

		// add body background color
		bodyBgColor = new EPAColorRenderer();
		// rgbToColor falls back to white when the saved position is empty, so a record with no
		// color still paints a swatch.
		bodyBgColor.setRenderColor(rgbToColor(oldRec.get(BODY_BACKGROUND_COLOR)));
		bgConstraints.gridx = 1;
		bgPanel.add(bodyBgColor, bgConstraints);

		// font panel
		JPanel fontPanel = new JPanel(new GridBagLayout());
		TitledBorder fontBorder = new TitledBorder("Input");
		fontBorder.setTitleColor(Color.BLACK);
		fontPanel.setBorder(fontBorder);

		GridBagConstraints fontConstraints = new GridBagConstraints();
		fontConstraints.fill = GridBagConstraints.HORIZONTAL;

		// add input background button
		inputBgColorSelectionButton = new EButton("inputcolorSelectionButton", "Set Input Background Color");
		inputBgColorSelectionButton.addActionListener(this);
		// GridBagLayout copies the constraints on each add, so one constraints object can be
		// reused by changing gridx and gridy between adds. Each row pairs a button in column 0
		// with its swatch in column 1.
		fontConstraints.gridx = 0;
		fontConstraints.gridy = 0;
		fontPanel.add(inputBgColorSelectionButton, fontConstraints);

		// add input background color
		inputBgColor = new EPAColorRenderer();
		inputBgColor.setRenderColor(rgbToColor(oldRec.get(INPUT_BACKGROUND_COLOR)));
		fontConstraints.gridx = 1;
		fontPanel.add(inputBgColor, fontConstraints);

		// add input font color button
		inputFontColorSelectionButton = new EButton("inputFontcolorSelectionButton", "Set Input Font Color");
		inputFontColorSelectionButton.addActionListener(this);
		fontConstraints.gridx = 0;
		fontConstraints.gridy = 1;
		fontPanel.add(inputFontColorSelectionButton, fontConstraints);

		// add input font color
		inputFontColor = new EPAColorRenderer();
		inputFontColor.setRenderColor(rgbToColor(oldRec.get(INPUT_FONT_COLOR)));
		fontConstraints.gridx = 1;
		fontPanel.add(inputFontColor, fontConstraints);

		// add button to set input font and font size
		inputFontSelectionButton = new EButton("inputFontSelectionButton", "Set Input Font and Size");
		inputFontSelectionButton.addActionListener(this);
		fontConstraints.gridx = 0;
		// Font buttons have no swatch, so this row fills only column 0.
		fontConstraints.gridy = 2;
		fontPanel.add(inputFontSelectionButton, fontConstraints);

		// button panel
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		TitledBorder buttonBorder = new TitledBorder("Button");
		buttonBorder.setTitleColor(Color.BLACK);
		buttonPanel.setBorder(buttonBorder);
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;

		// add button background button
		buttonBgColorSelectionButton = new EButton("buttoncolorSelectionButton", "Set Button Background Color");
		buttonBgColorSelectionButton.addActionListener(this);
		buttonConstraints.gridx = 0;
		buttonConstraints.gridy = 0;
		buttonPanel.add(buttonBgColorSelectionButton, buttonConstraints);

		// add button background color
		buttonBgColor = new EPAColorRenderer();
		buttonBgColor.setRenderColor(rgbToColor(oldRec.get(BUTTON_BACKGROUND_COLOR)));
		buttonConstraints.gridx = 1;
		buttonPanel.add(buttonBgColor, buttonConstraints);

		// add button font color button
		buttonFontColorSelectionButton = new EButton("buttonFontcolorSelectionButton", "Set Button Font Color");
		buttonFontColorSelectionButton.addActionListener(this);
		buttonConstraints.gridx = 0;
		buttonConstraints.gridy = 1;
		buttonPanel.add(buttonFontColorSelectionButton, buttonConstraints);

		// add button font color
		buttonFontColor = new EPAColorRenderer();
		buttonFontColor.setRenderColor(rgbToColor(oldRec.get(BUTTON_FONT_COLOR)));
		buttonConstraints.gridx = 1;
		buttonPanel.add(buttonFontColor, buttonConstraints);

		// add button to set button font and font size
		buttonFontSelectionButton = new EButton("buttonFontSelectionButton", "Set Button Font and Size");
		buttonFontSelectionButton.addActionListener(this);
		buttonConstraints.gridx = 0;
		buttonConstraints.gridy = 2;
		buttonPanel.add(buttonFontSelectionButton, buttonConstraints);

		// error panel
		JPanel errorPanel = new JPanel(new GridBagLayout());
		TitledBorder errorBorder = new TitledBorder("Error");
		errorBorder.setTitleColor(Color.BLACK);
		errorPanel.setBorder(errorBorder);
		GridBagConstraints errorConstraints = new GridBagConstraints();
		errorConstraints.fill = GridBagConstraints.HORIZONTAL;

		// add error font color button
		errorFontColorSelectionButton = new EButton("errorFontcolorSelectionButton", "Set Error Message Font Color");
		errorFontColorSelectionButton.addActionListener(this);
		errorConstraints.gridx = 0;
		errorConstraints.gridy = 0;
		errorPanel.add(errorFontColorSelectionButton, errorConstraints);

		// add error font color
		errorFontColor = new EPAColorRenderer();
		errorFontColor.setRenderColor(rgbToColor(oldRec.get(ERROR_FONT_COLOR)));
		errorConstraints.gridx = 1;
		errorPanel.add(errorFontColor, errorConstraints);

		// add button to set error font and font size
		errorFontSelectionButton = new EButton("errorFontSelectionButton", "Set Error Message Font and Size");
		errorFontSelectionButton.addActionListener(this);
		errorConstraints.gridx = 0;
		errorConstraints.gridy = 1;
		errorPanel.add(errorFontSelectionButton, errorConstraints);

		// The 2 by 2 GridLayout fills row by row in the order of adding: background and input on
		// top, button and error below.
		colorButtonPanel.add(bgPanel);
		colorButtonPanel.add(fontPanel);
		colorButtonPanel.add(buttonPanel);
		colorButtonPanel.add(errorPanel);

		JPanel headerPanel = new JPanel(new GridBagLayout());
		GridBagConstraints headerConstraints = new GridBagConstraints();
		headerConstraints.fill = GridBagConstraints.HORIZONTAL;

		// add header size
		headerSize = new InputField("headerSize", new Validation(), 30, false);
		headerSize.setID(oldRec.get(HEADER_BORDER_SIZE).toString());
		headerSize.setValue(oldRec.get(HEADER_BORDER_SIZE).toString());
		headerSize.addInputChangeListener(this);
		// Extra width is split 0.8 to the size field and 0.2 to the button, so the field grows
		// most when the dialog widens.
		headerConstraints.weightx = 0.8;
		headerConstraints.gridx = 0;
		headerConstraints.gridy = 0;
		headerPanel.add(headerSize, headerConstraints);

		// add header color button
		headerColorSelectionButton = new EButton("colorSelectionButton", "Set Header Color");
		headerColorSelectionButton.addActionListener(this);
		headerConstraints.weightx = 0.2;
		headerConstraints.gridx = 1;
		headerPanel.add(headerColorSelectionButton, headerConstraints);

		// add header color
		headerBgColor = new EPAColorRenderer();
		headerBgColor.setRenderColor(rgbToColor(oldRec.get(HEADER_BORDER_COLOR)));
		// Column 2 holds no component, so GridBagLayout gives it no width and the swatch sits
		// right after the button. The swatch also inherits weightx 0.2 from the reused
		// constraints.
		headerConstraints.gridx = 3;
		headerPanel.add(headerBgColor, headerConstraints);

		// add branding text
		brandingText = new InputField("headerSize", new Validation(), -1, false);
		brandingText.setID(oldRec.get(BRANDING_TEXT).toString());
		brandingText.setValue(oldRec.get(BRANDING_TEXT).toString());
		// Its edits are checked in the brandingText branch of inputValueChanged.
		brandingText.addInputChangeListener(this);

		InputPanel inputSettings = new InputPanel();

		inputSettings.add("Header Size", headerPanel);
		inputSettings.add("Branding Text", brandingText);

		// add header and branding text to upper panel
		upperPanel.add(inputSettings, BorderLayout.NORTH);
		upperPanel.add(colorButtonPanel, BorderLayout.CENTER);

		// set preferred size for the dialog
		upperPanel.setPreferredSize(new Dimension(550, 380));
		return upperPanel;
	}

	/**
	 * Colors and fonts are already in newRec, written by changeColor and changeFont when chosen.
	 * Only the two text fields are copied here, and each only when its ID differs from oldRec; a
	 * header size left at its saved value leaves that position untouched. With changed false,
	 * newRec is returned as it stands.
	 */
	@Override
	/**
	 * Returns the modified record as a dynamic array if there is any change otherwise it returns the old record.
	 */
	public EDynArray getNewRecord() {
		if (!changed) {
			return newRec;
		} else {
			// The field's ID, not its display text, is the value stored.
			if (!headerSize.getID().equals(oldRec.get(HEADER_BORDER_SIZE).toString()))
				newRec.set(HEADER_BORDER_SIZE, headerSize.getID());
			if (!brandingText.getID().equals(oldRec.get(BRANDING_TEXT).toString()))
				newRec.set(BRANDING_TEXT, brandingText.getID());
		}
		return newRec;

	}

	@Override
	/**
	 * Saves only the changed values otherwise cancel.
	 */
	protected int saveImpl() {
		// The same value 3 is returned after a successful save, so an unedited dialog reports the
		// same result as a saved one.
		if (!changed)
			return 3;
		StringBuffer reason = new StringBuffer();
		// The reason text comes back through the StringBuffer argument. The return value is
		// compared with YES_OPTION to see whether the user went on.
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, reason);
		if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
			String changeReason = reason.toString();
			// An empty reason is replaced by a fixed placeholder, so updateRecord never gets an
			// empty reason on this path.
			if (changeReason.isEmpty())
				changeReason = "**";
			// This call folds the text fields into newRec before the write.
			EDynArray newRecord = getNewRecord();
			// An empty result is taken as success and any other string as the error text shown
			// below.
			String errMsg = Tools.updateRecord(this, controlID, newRecord, getOldRecord(), false, changeReason,
					"CONTROL", false, true);
			// The flag is cleared only when the update succeeds, so a failed save can be tried
			// again without further edits.
			if (!errMsg.isEmpty()) {
				// 0 on failure distinguishes this result from the 3 of a successful save.
				reasonRetVal = 0;
				String message = "Control file could not be updated: " + errMsg;
				EclipseOptionPane.showMessageDialog("ErrDialog", null, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
			} else {
				changed = false;
				reasonRetVal = 3;
			}
		}
		// If the reason dialog is not confirmed, its own return value is passed back and changed
		// stays true.
		return reasonRetVal;
	}

	@Override
	/**
	 * Event listener for the header size and branding text input
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		Object source = evt.getSource();

		if (source.equals(headerSize)) {
			Pattern pattern;
			Matcher matcher;
			String error = "Size must be numbers only!";
			// The * also matches the empty string, so an empty size passes here and is caught by
			// the required check below. For example, 12a fails here and is rolled back.
			pattern = Pattern.compile("^[0-9]*$");
			matcher = pattern.matcher(headerSize.getID());
			if (!matcher.matches()) {
				headerSize.setValue(evt.getOldDisplayString());
				headerSize.setID(evt.getOldID());
				EclipseOptionPane.showErrorMessage("headerSize", this, error);

			}

			// After a rollback the field holds the restored ID, so this comparison runs on that
			// value.
			if (!headerSize.getID().equals(oldRec.get(HEADER_BORDER_SIZE).toString())) {
				if (headerSize.getID().isEmpty()) {
					error = "Header Size is required!";
					headerSize.setValue(evt.getOldDisplayString());
					headerSize.setID(evt.getOldID());
					EclipseOptionPane.showErrorMessage("headerSize", this, error);
					return;
				}
				changed = true;
			}
		} else if (source.equals(brandingText)) {
			// Branding text has no format rule; only an empty value that differs from the saved
			// one is refused.
			if (!brandingText.getID().equals(oldRec.get(BRANDING_TEXT).toString())) {
				if (brandingText.getID().isEmpty()) {
					String error = "Branding Text is required!";
					brandingText.setValue(evt.getOldDisplayString());
					brandingText.setID(evt.getOldID());
					EclipseOptionPane.showErrorMessage("brandingText", this, error);
					return;
				}
				changed = true;
			}
		}

	}

	@Override
	/**
	 * Includes event listeners for the form buttons.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source.equals(bodyBgColorSelectionButton)) {
			this.changeColor(BODY_BACKGROUND_COLOR, false);
			bodyBgColor.setRenderColor(rgbToColor(newRec.get(BODY_BACKGROUND_COLOR)));

		} else if (source.equals(inputBgColorSelectionButton)) {
			this.changeColor(INPUT_BACKGROUND_COLOR, false);
			inputBgColor.setRenderColor(rgbToColor(newRec.get(INPUT_BACKGROUND_COLOR)));

		} else if (source.equals(buttonBgColorSelectionButton)) {
			this.changeColor(BUTTON_BACKGROUND_COLOR, false);
			buttonBgColor.setRenderColor(rgbToColor(newRec.get(BUTTON_BACKGROUND_COLOR)));

		} else if (source.equals(headerColorSelectionButton)) {
			this.changeColor(HEADER_BORDER_COLOR, false);
			headerBgColor.setRenderColor(rgbToColor(newRec.get(HEADER_BORDER_COLOR)));

		} else if (source.equals(inputFontColorSelectionButton)) {
			this.changeColor(INPUT_FONT_COLOR, true);
			inputFontColor.setRenderColor(rgbToColor(newRec.get(INPUT_FONT_COLOR)));

		} else if (source.equals(buttonFontColorSelectionButton)) {
			this.changeColor(BUTTON_FONT_COLOR, true);
			buttonFontColor.setRenderColor(rgbToColor(newRec.get(BUTTON_FONT_COLOR)));

		} else if (source.equals(errorFontColorSelectionButton)) {
			this.changeColor(ERROR_FONT_COLOR, true);
			errorFontColor.setRenderColor(rgbToColor(newRec.get(ERROR_FONT_COLOR)));

		} else if (source.equals(inputFontSelectionButton)) {
			// Font changes have no swatch, so nothing is repainted after the font dialog.
			this.changeFont(INPUT_FONT_AND_SIZE);
		} else if (source.equals(buttonFontSelectionButton)) {
			this.changeFont(BUTTON_FONT_AND_SIZE);
		} else if (source.equals(errorFontSelectionButton)) {
			this.changeFont(ERROR_FONT_AND_SIZE);
		} else if (source.equals(showPreviewButton)) {
			showPreview();
		} else {
			super.actionPerformed(evt);
		}
	}

	/**
	 * Opens the font selection dialog.
	 *
	 * @param recordPos
	 *            Record location for the selected font.
	 */
	private void changeFont(int recordPos) {

		// default font information prior to changing it
		Font selectedFont = EclipseFontManager.getEclipseFont();
		// The dialog starts from the application font and scale "0". Both are replaced only when
		// the record position already has a value.
		String fontScale = "0";
		// Sub-values 1 to 4 of the position hold name, style, size and scale, the same layout that
		// is written back below.
		if (!newRec.get(recordPos).toString().equals("")) {
			String fontName = newRec.get(recordPos, 1).toString();
			// Style words are stripped because style is stored on its own. For example, a stored
			// "Arial Bold" with style 1 becomes new Font("Arial", Font.BOLD, size).
			fontName = fontName.replace("Bold", "");
			fontName = fontName.replace("Italic", "");
			fontName = fontName.trim();
			int fontStyle = newRec.get(recordPos, 2).toInt();
			int fontSize = newRec.get(recordPos, 3).toInt();
			fontScale = newRec.get(recordPos, 4).toString();
			selectedFont = new Font(fontName, fontStyle, fontSize);
		}

		FontChooserDialog buttonPanel = null;

		EclipseFrame frame = this.getParentFrame();
		// The chooser is built on a JFrame or a JDialog owner, so the parent frame's actual
		// container is checked for each type.
		Container real_frame = frame.getActualContainer();

		if (real_frame instanceof JFrame) {
			buttonPanel = new FontChooserDialog((JFrame) real_frame, selectedFont, fontScale, true);
		}

		else if (real_frame instanceof JDialog) {
			buttonPanel = new FontChooserDialog((JDialog) real_frame, selectedFont, fontScale, true);
		}

		buttonPanel.showDialog();
		// Only a return value of 0 with a non-null font updates newRec and sets changed; any other
		// result leaves both as they were.
		if (buttonPanel.getReturnValue() == 0) {
			selectedFont = buttonPanel.getSelectedFont();
			if (selectedFont != null) {
				// getFontName returns the face name, which can include style words; the stripping
				// above removes them on the next open.
				newRec.set(recordPos, 1, selectedFont.getFontName());
				newRec.set(recordPos, 2, selectedFont.getStyle());
				newRec.set(recordPos, 3, selectedFont.getSize());
				newRec.set(recordPos, 4, buttonPanel.getSelectedFontScale());
				changed = true;
			}
		}

	}

	/**
	 * Opens the color selection dialog.
	 *
	 * @param recordPos
	 *            Record location for the selected color.
	 * @param isFontColor
	 *            To help assign the correct dialog title depending on the isFontColor value.
	 */
	private void changeColor(int recordPos, boolean isFontColor) {
		// AQUA is the picker's starting color when the position is empty. The swatch shows white
		// for that case, because it goes through rgbToColor.
		Color oldColor = EclipseColorManager.AQUA;
		Color newColor;
		if (!newRec.get(recordPos).toString().isEmpty()) {
			// Sub-values 1 to 3 are red, green and blue. java.awt.Color needs each in 0 to 255 and
			// throws IllegalArgumentException otherwise.
			int red = newRec.get(recordPos, 1).toInt();
			int green = newRec.get(recordPos, 2).toInt();
			int blue = newRec.get(recordPos, 3).toInt();
			oldColor = new Color(red, green, blue);
		}

		String title = isFontColor ? "Choose a Font Color test" : "Choose a Background Color";

		EclipseColorChooser colorPicker = EclipseColorChooser.getInstance();
		newColor = colorPicker.showDialog(this, title, oldColor, true, false);

		// Keeping the same color, for example 255,0,0 to 255,0,0, leaves newRec and changed as
		// they were.
		if (!newColor.equals(oldColor)) {
			newRec.set(recordPos, 1, newColor.getRed());
			newRec.set(recordPos, 2, newColor.getGreen());
			newRec.set(recordPos, 3, newColor.getBlue());
			changed = true;
		}
	}

	/**
	 * Converts a dynamic array of RGB color values to an object of Color. Used with the EPAColorRenderer to display the
	 * color selected inside the dialog.
	 *
	 * @param rgb
	 *            The dynamic array containing the RGB values of the requested color.
	 */
	private Color rgbToColor(EDynArray rgb) {
		// White is the result for an empty array, so a missing color never reaches the Color
		// constructor.
		Color color = Color.WHITE;
		if (!rgb.get().toString().isEmpty()) {
			// The argument is one record position taken out as its own array, so its values sit at
			// position 1, sub-values 1 to 3; for example 12, 34 and 56 give Color(12,34,56).
			int r = rgb.get(1, 1).toInt();
			int g = rgb.get(1, 2).toInt();
			int b = rgb.get(1, 3).toInt();
			color = new Color(r, g, b);
		}
		return color;
	}

	/**
	 * Collects the current page settings into an array of values and shows them in the preview browser.
	 */
	private void showPreview() {
		// styleData uses the same positions as the record, so the preview can read it like a saved
		// record. The header size and branding text come from the live field IDs, because newRec
		// holds them only after getNewRecord.
		EDynArray styleData = new EDynArray();

		styleData = addRGBtoArray(BODY_BACKGROUND_COLOR, styleData);
		styleData.set(HEADER_BORDER_SIZE, headerSize.getID());
		styleData = addRGBtoArray(HEADER_BORDER_COLOR, styleData);
		styleData = addFonttoArray(INPUT_FONT_AND_SIZE, styleData);
		styleData = addRGBtoArray(INPUT_FONT_COLOR, styleData);
		styleData = addRGBtoArray(INPUT_BACKGROUND_COLOR, styleData);
		styleData = addFonttoArray(BUTTON_FONT_AND_SIZE, styleData);
		styleData = addRGBtoArray(BUTTON_FONT_COLOR, styleData);
		styleData = addRGBtoArray(BUTTON_BACKGROUND_COLOR, styleData);
		styleData = addFonttoArray(ERROR_FONT_AND_SIZE, styleData);
		styleData = addRGBtoArray(ERROR_FONT_COLOR, styleData);
		styleData.set(BRANDING_TEXT, brandingText.getID());

		EPABrowser browser = new EPABrowser(this, "");
		browser.showPreview(styleData);
	}

	/**
	 * @param array
	 *            The dynamic array that receives the RGB values found at recordPos in the new record; it is
	 *            returned after the values are set.
	 */
	private EDynArray addRGBtoArray(int recordPos, EDynArray array) {
		// Because this goes through rgbToColor, an empty position is written as 255,255,255 rather
		// than left empty. The same array that was passed in is returned.
		Color newColor = rgbToColor(newRec.get(recordPos));
		array.set(recordPos, 1, newColor.getRed());
		array.set(recordPos, 2, newColor.getGreen());
		array.set(recordPos, 3, newColor.getBlue());
		return array;
	}

	/***
	 * @param array
	 *            The dynamic array that receives the font values found at recordPos in the new record; it is
	 *            returned after the values are set.
	 */
	private EDynArray addFonttoArray(int recordPos, EDynArray array) {
		// Copies name, style and size as they are, empty or not; sub-value 4, the font scale, is
		// not copied into the preview array.
		array.set(recordPos, 1, newRec.get(recordPos, 1));
		array.set(recordPos, 2, newRec.get(recordPos, 2));
		array.set(recordPos, 3, newRec.get(recordPos, 3));
		return array;
	}

	private EButton bodyBgColorSelectionButton;

	private EButton inputBgColorSelectionButton;

	private EButton buttonBgColorSelectionButton;

	private EButton inputFontColorSelectionButton;

	private EButton buttonFontColorSelectionButton;

	private EButton errorFontColorSelectionButton;

	private EButton inputFontSelectionButton;

	private EButton buttonFontSelectionButton;

	private EButton errorFontSelectionButton;

	private EButton headerColorSelectionButton;

	private EButton showPreviewButton;

	/**
	 * Swatches that show the current colors; actionPerformed repaints each one from newRec after
	 * its color dialog.
	 */
	private EPAColorRenderer bodyBgColor;
	private EPAColorRenderer inputBgColor;
	private EPAColorRenderer inputFontColor;
	private EPAColorRenderer buttonBgColor;
	private EPAColorRenderer buttonFontColor;
	private EPAColorRenderer headerBgColor;
	private EPAColorRenderer errorFontColor;
	/**
	 * Text inputs whose ID holds the value; they reach newRec only through getNewRecord.
	 */
	private InputField headerSize;
	private InputField brandingText;

	/**
	 * Set by every accepted edit and cleared only by a successful save. getNewRecord and saveImpl
	 * both branch on it.
	 */
	private boolean changed = false;
	/**
	 * Both records start empty and are replaced in buildUI.
	 */
	private EDynArray newRec = new EDynArray();
	private EDynArray oldRec = new EDynArray();

	//EDynArray Positions
	private static final int BODY_BACKGROUND_COLOR = 1;
	/**
	 * Record positions count from 1, with body background just above at 1. The same numbers index
	 * newRec, oldRec and the preview array.
	 */
	private static final int HEADER_BORDER_SIZE = 2;
	private static final int HEADER_BORDER_COLOR = 3;
	private static final int INPUT_FONT_AND_SIZE = 4;
	private static final int INPUT_FONT_COLOR = 5;
	private static final int INPUT_BACKGROUND_COLOR = 6;
	private static final int BUTTON_FONT_AND_SIZE = 7;
	private static final int BUTTON_FONT_COLOR = 8;
	private static final int BUTTON_BACKGROUND_COLOR = 9;
	private static final int ERROR_FONT_AND_SIZE = 10;
	private static final int ERROR_FONT_COLOR = 11;
	private static final int BRANDING_TEXT = 12;

}
