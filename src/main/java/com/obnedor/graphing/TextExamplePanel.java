/*
 * Shows a single text option from a GraphOptions in its own font and colour on the graph's
 * background. The constructor takes which text, font and colour options to show, and stateChanged
 * re-reads only the one that changed.
 */
package com.obnedor.graphing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * This displays a text field of the GraphOptions in its font and color
 */
public class TextExamplePanel extends JPanel implements GraphChangeListener
{
	private GraphOptions go;
	/**
	 * Holds the option number of the text to show; -1 means there is none, and fixed placeholder
	 * text is shown instead.
	 */
	private int TEXT;
	private int FONT;
	private int COLOR;

	private JLabel label;

	public TextExamplePanel(GraphOptions graphOpts, int textConst, int fontConst, int colorConst)
	{
		go = graphOpts;
		TEXT = textConst;
		FONT = fontConst;
		COLOR = colorConst;
		label = new JLabel();
		go.addGraphChangeListener(this);
		changeText();
		changeFont();
		changeTextColor();
		changeBackgroundColor();
		// Only the width of 200 matters here; the height of 1 is left to the parent layout to
		// stretch.
		setPreferredSize(new Dimension(200, 1));
		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	private void changeBackgroundColor()
	{
		setBackground(go.getBackgroundColor());
		label.setBackground(go.getBackgroundColor());
	}

	private void changeText()
	{
		String localText;
		if (TEXT != -1) localText = (String) go.getField(TEXT);
		else localText = "Uneditable Text";
		label.setText(localText);
	}

	private void changeFont()
	{
		Font temp = (Font) go.getField(FONT);
		label.setFont(temp);
	}

	private void changeTextColor()
	{
		label.setForeground((Color) go.getField(COLOR));
	}

	@Override
	public void stateChanged(Object source, int option, Object value)
	{
		// option 0 is the background color
		if (option == GraphOptions.BACKGROUND_COLOR)
		{
			changeBackgroundColor();
		}
		else if (option == TEXT)
		{
			changeText();
		}
		else if (option == COLOR)
		{
			changeTextColor();
		}
		else if (option == FONT)
		{
			changeFont();
		}
	}
}
