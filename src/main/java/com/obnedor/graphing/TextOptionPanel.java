/*
 * Edits one text entry, its font and its color inside a shared GraphOptions, addressed by the int
 * option keys passed to the constructor, and shows a TextExamplePanel preview beside the controls.
 * Edits flow from the input fields and the color chooser into GraphOptions through setField. The
 * panel also listens to the graph, so changes made elsewhere come back through fetchText and
 * fetchFont. A text key of -1 means there is no text option: the text field is read-only and shows
 * a placeholder. The font family list is a static comma-joined string that each construction
 * rebuilds and all instances share.
 */
package com.obnedor.graphing;

import com.obnedor.EButton;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class TextOptionPanel extends JPanel implements GraphChangeListener, InputChangeListener, ActionListener
{
	public TextOptionPanel(GraphOptions graphOptions, int fontConst, int colorConst)
	{
		// Passing -1 as the text key marks the panel as having no editable text option.
		this(graphOptions, -1, fontConst, colorConst);
	}
	public TextOptionPanel(GraphOptions graphOptions, int textConst, int fontConst, int colorConst)
	{
		go = graphOptions;

		TEXT = textConst;
		FONT = fontConst;
		COLOR = colorConst;

		txp = new TextExamplePanel(go, TEXT, FONT, COLOR);

		go.addGraphChangeListener(this);

		if(TEXT == -1) editableText = false;

		textField = new InputField("", null, -1, false);
		textField.setEditable(editableText);
		textField.setPreferredWidth(22);
		textField.setNullsAllowed(true);
		textField.addInputChangeListener(this);

		// fetchText writes both the ID and the displayed string of textField, so it can only run
		// once the field exists.
		fetchText();

		colorButton = new EButton("", "Text Color");
		colorButton.addActionListener(this);
		colorButton.setMargin(new Insets(0, 5, 0, 5));

		// getFontNames fills the static fontNames before it is joined into the validation string
		// below.
		getFontNames();
		fontField = new InputField("", null, -1, false);
		fontField.setValidation(new Validation("D:," + fontNames, ""));
		fontField.setEditable(true);
		fontField.addInputChangeListener(this);

		sizeField = new NumberInput("sizeInput", 0);
		sizeField.setEditable(true);
		sizeField.setValidation(new TextSizeValidation());
		sizeField.setPreferredWidth(5);
		sizeField.addInputChangeListener(this);

		// fetchFont writes into both fontField and sizeField, so it runs only after both are
		// built.
		fetchFont();

		// Row 0 holds the stretching text field and the color button, and row 1 the font and size
		// fields in the same two columns. The preview sits in column 3 and spans both rows, which
		// leaves column 2 empty.
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(0, 5, 2, 5);
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(textField, gbc);

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		add(colorButton, gbc);

		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridheight = 2;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		add(txp, gbc);

		//Only horizontal fill on the font field.
		gbc.insets = new Insets(3, 5, 5, 5);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		add(fontField, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		add(sizeField, gbc);
	}

// EVENT HANDLERS

	/**
	* Called when the graph options change. Refreshes the font or text fields
	* when the changed option is the one this panel shows.
	*/
	public void stateChanged(Object source, int option, Object value)
	{
		// Any other key, the color key included, causes no field refresh here.
		if(option == FONT) fetchFont();
		else if(option == TEXT) fetchText();
	}
	/**
	* Loads the text option into the text field. Without a text option
	* a fixed placeholder is shown.
	*/
	private void fetchText()
	{
		String localText;

		if(TEXT == -1)
		{
			localText = "Uneditable Text";
		}
		else
		{
			localText = (String) go.getField(TEXT);
		}

		textField.setID(localText);
		textField.setDisplayString(localText);
	}
	private void fetchFont()
	{
		Font localFont = (Font) go.getField(FONT);

		// The family is upper-cased to match the form of the names in the upper-cased validation
		// list.
		fontField.setDisplayString(localFont.getFamily().toUpperCase());
		// The size is stored as the size field's ID, which is where inputValueChanged reads it
		// back.
		sizeField.setID("" + localFont.getSize());
	}
	/**
	* Called when one of the input fields changes. Stores the new text or font
	* in the graph options; an empty or zero size falls back to the current font size.
	*/
	public void inputValueChanged(InputChangeEvent e)
	{
        Object tst = e.getSource();

		// Text edits and font edits are told apart by the event source; the color has no field and
		// is handled in actionPerformed.
		if(tst.equals(textField)) go.setField(TEXT, textField.getID());
		else if(tst.equals(fontField) || tst.equals(sizeField))
		{
			String name = fontField.getDisplayString();
			String size = sizeField.getID();

			// An empty or "0" size is replaced by the stored font's size, and the field is
			// corrected to match. For example, clearing the size while the font is 12 puts "12"
			// back and rebuilds the font at 12.
			if(size.equals("") || size.equals("0"))
			{
				Font orig = (Font) go.getField(FONT);
				size = new String("" + orig.getSize());
				sizeField.setID(size);
			}

			// The style is always PLAIN, so a bold or italic stored font becomes plain after any
			// font or size edit.
			Font temp = new Font(name, Font.PLAIN, Tools.uniInt(size));

			go.setField(FONT, temp);
		}
	}
	/**
	* Opens a color chooser for the text color. If no color is picked
	* the current color is kept.
	*/
	public void actionPerformed(ActionEvent e)
	{
		Color currentColor = (Color) go.getField(COLOR);

		// showDialog returns null when the dialog is cancelled.
		currentColor = JColorChooser.showDialog( colorButton, "Choose Color For Status", currentColor);

		if(currentColor == null) currentColor = (Color) go.getField(COLOR); //previous color

		// The color is written back even after a cancel, in that case with the value it already
		// had.
		go.setField(COLOR, (Object) currentColor);
	}
	private static void getFontNames()
	{
		// Family names come from the local graphics environment, so the list depends on the fonts
		// installed where the program runs.
		String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		fontNames = "";

		for(int ix = 0; ix < fonts.length; ix++)
		{
			fontNames += fonts[ix];
			// A comma follows every name except the last; for example, three families give
			// "A,B,C".
			if(ix < fonts.length - 1) fontNames += ",";
		}

		fontNames = fontNames.toUpperCase();
	}

	public class TextSizeValidation extends DataValidation
	{
		public TextSizeValidation()
		{
			// The allowed sizes are passed as one comma-separated list that begins with an empty
			// entry.
			super(",8,10,12,14,16,18,20,24,26,28,36,48,72");
		}
		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			// With help set, the superclass check against the size list is used; otherwise the
			// word goes to getReturn without that check.
			if(help) return super.validate(field, word, help, validation_mode);
			else return getReturn(field, word);
		}
	}

	/**
	 * Cleared only by the constructor, when TEXT is -1.
	 */
	private boolean editableText = true;

	private InputField textField;

	private EButton colorButton;
	private InputField fontField;
	private NumberInput sizeField;

	private TextExamplePanel txp;

	private GraphOptions go;

	private final int FONT;
	private final int COLOR;
	private final int TEXT;

	private static String fontNames; //Comma delimited
}
