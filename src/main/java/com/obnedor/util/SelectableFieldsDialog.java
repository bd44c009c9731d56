/*
 * Shows a titled pane of label/value rows, where each value is a read-only input field that may be
 * followed by a hyperlink button. The constructors fill mainPanel through buildFields, which calls
 * addField once per row. initContent later puts that panel at the top and a Done button at the
 * bottom. actionPerformed closes the window on either a Done or an Exit command.
 */
package com.obnedor.util;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.HyperlinkButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectableFieldsDialog extends ContentPane implements ActionListener
{
	/**
	 * The name/value constructors replace this panel with a fresh one before adding rows, so
	 * initContent must run after construction to show the final instance.
	 */
	InputPanel mainPanel = new InputPanel();

	public SelectableFieldsDialog(String title)
	{
		super(title);
	}

	/**
	 * An inner array of length 2 becomes a plain row and one of length 4 becomes a row with a
	 * link; rows of any other length are skipped.
	 */
	public SelectableFieldsDialog(String title, String[][] fields)
	{
		super(title);
		buildFields(fields);
	}

	public SelectableFieldsDialog(String title, String[] names, String[] values)
	{
		super(title);
		buildFields(names, values, null, null);
	}

	public SelectableFieldsDialog(String title, String[] names, String[] values, String[] hyperlinks, String[] hyperlinkTexts)
	{
		super(title);
		buildFields(names, values, hyperlinks, hyperlinkTexts);
	}

	@Override
	public EMenu[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		// Define the menu bar
		menus[0] = new EMenu("File", 'F');
		menus[0].setDefaultActionListener(this);
		menus[0].addExitItem();
		return menus;
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		add(mainPanel, "North");
		JPanel buttonPanel = new JPanel();
		JButton done;
		done = new JButton("Done");
		done.addActionListener(this);
		buttonPanel.add(done);
		add(buttonPanel, "South");
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Done"))
		{
			closeWindow();
		}
		else if (e.getActionCommand().equals("Exit"))
		{
			closeWindow();
		}
	}

	public void addField(String param, String value)
	{
		addField(param, value, null, null);
	}

	public void addField(String param, String value, String hyperlink, String hyperlinkText)
	{
		if (mainPanel == null)
		{
			mainPanel = new InputPanel();
		}
		Component paramComponent = new JLabel(param);
		JPanel flow = new JPanel(new BorderLayout(6, 1));
		// The value is passed as both the help id and the displayed text.
		flow.add(buildReadonlyInputField(value, value), "West");
		// The link button is added only when both the link and its text are non-null.
		if (hyperlink != null && hyperlinkText != null)
		{
			HyperlinkButton hlb = new HyperlinkButton("", hyperlinkText, hyperlink);
			flow.add(hlb, "East");
		}
		mainPanel.add(paramComponent, flow);
	}

	private void buildFields(String fields[][])
	{
		int fieldCount = fields.length;
		for (int i = 0; i < fieldCount; i++)
		{
			if (fields[i].length == 2)
			{
				addField(fields[i][0], fields[i][1]);
			}
			else if (fields[i].length == 4)
			{
				addField(fields[i][0], fields[i][1], fields[i][2], fields[i][3]);
			}
		}
	}

	private void buildFields(String names[], String values[], String hyperlinks[], String hyperlinkTexts[])
	{
		mainPanel = new InputPanel();
		// Links are used only when both arrays are non-null; otherwise hyperlink stays null, so
		// every row is added without a button.
		boolean useHyperlinks = hyperlinks != null && hyperlinkTexts != null;
		String hyperlink = null;
		String hyperlinkText = null;
		String currentName;
		String currentValue;
		// The shorter of the two arrays is padded with empty strings, so 3 names and 2 values give
		// a third row with an empty value.
		int count = Math.max(names.length, values.length);
		for (int i = 0; i < count; i++)
		{
			if (i < names.length)
			{
				currentName = names[i];
			}
			else
			{
				currentName = "";
			}
			if (i < values.length)
			{
				currentValue = values[i];
			}
			else
			{
				currentValue = "";
			}
			if (useHyperlinks)
			{
				if (i < hyperlinks.length)
				{
					hyperlink = hyperlinks[i];
				}
				else
				{
					// Missing link entries become empty strings rather than null, so that row
					// still gets a button with an empty link.
					hyperlink = "";
				}
				if (i < hyperlinkTexts.length)
				{
					hyperlinkText = hyperlinkTexts[i];
				}
				else
				{
					hyperlinkText = "";
				}
			}
			addField(currentName, currentValue, hyperlink, hyperlinkText);
		}
	}

	private InputField buildReadonlyInputField(String helpid, String value)
	{
		// The field gets blue text, a grey line border and 5-pixel margins; the casts require the
		// editor to be a DefaultInputEditor.
		InputField field = new InputField(helpid, null, -1, true);
		field.getEditor().setForeground(new Color(0x0000FF));
		field.setPreferredWidth(30);
		field.setEditable(false);
		((DefaultInputEditor) field.getEditor()).setMargin(new Insets(5, 5, 5, 5));
		((DefaultInputEditor) field.getEditor()).setBorder(BorderFactory.createLineBorder(new Color(0xAAAAAA)));
		field.setDisplayString(value);
		return field;
	}
}
