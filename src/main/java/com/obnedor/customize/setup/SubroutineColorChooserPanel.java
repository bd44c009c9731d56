package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.customize.EclipsePickBasicCustomCaller;
import com.obnedor.customize.EclipsePickBasicCustomEditor;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.colorchooser.ColorSelectionModel;

// This class adds an extra chooser panel to the color chooser provided by Java. It contains a
// button that, when pressed, displays a code editor for PickBASIC code that can be used to
// retrieve a color for the component.
public class SubroutineColorChooserPanel extends AbstractColorChooserPanel implements ActionListener
{
	private ContentPane parent = null, rootPane = null;
	private String pickCode;

	public SubroutineColorChooserPanel(ContentPane parent, ContentPane rootPane)
	{
		this.parent = parent;
		this.rootPane = rootPane;
	}

	// Build this color chooser with our custom editor button
	@Override
	protected void buildChooser()
	{
		// Swing calls this when the panel is installed in a JColorChooser, so the button exists
		// only after addChooserPanel.
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(200, 100));

		EButton button = new EButton("code_editor", "Code Editor");
		button.addActionListener(this);

		InputPanel ip = new InputPanel();
		ip.add(button);

		add(ip, BorderLayout.CENTER);
	}

	// This function is called by the Java Swing chooser to update this panel from the selected color
	@Override
	public void updateChooser()
	{
		// Retrieve the color
		Color color = getColorFromModel();
		// Plain colors leave pickCode and lastUpdate untouched, so the editor reopens with the
		// last PickBASIC code this panel saw.
		if (color != null && color instanceof PickColor)
		{
			EclipsePickBasicCustomCaller caller = ((PickColor)color).getPickCaller();
			if (caller != null)
			{
				// A pick caller exists; retrieve the pick code
				pickCode = caller.getPickCode();
				lastUpdate = caller.getLastUpdate();
			}
			else
			{
				// No caller defined; clear the values
				pickCode = "";
				lastUpdate = new EDynArray();
			}
		}
	}

	// When the button in this panel is clicked, we display the code editor
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		EclipsePickBasicCustomEditor editor = new EclipsePickBasicCustomEditor(parent, rootPane, pickCode, lastUpdate);
		editor.showDialog();

		// COMPILED and UNCOMPILED both keep the editor's code; any other status clears it to
		// empty.
		switch (editor.getCodeStatus())
		{
			case COMPILED:
			case UNCOMPILED: // In either of these two cases, we use the code
				pickCode = editor.getPickCode();
				lastUpdate = editor.getLastUpdate();
				break;
			default: // Code was cleared / deleted
				pickCode = "";
				lastUpdate = new EDynArray();
				break;
		}

		// Update the selection model
		ColorSelectionModel model = getColorSelectionModel();
		// Null when this panel is not installed in a chooser; the code is then kept only in this
		// panel.
		if (model != null)
		{
			// Set the color on the selection model to a PickColor object, regardless of whether we have code or not.
			// The RGB values differ slightly from plain white so the selection registers as a new color.
			if (pickCode.isEmpty())
				model.setSelectedColor(new PickColor(255, 254, 253)); // No pick code
			else
				model.setSelectedColor(new PickColor(new EclipsePickBasicCustomCaller(pickCode, lastUpdate))); // Set it to a caller if we have code
		}
	}

	@Override
	public String getDisplayName() { return("Pick BASIC Code"); }

	@Override
	public int getMnemonic() { return(KeyEvent.VK_P); } // Set the mnumonic to P

	/**
	 * Index 0 underlines the "P" of "Pick BASIC Code", matching the VK_P mnemonic.
	 */
	@Override
	public int getDisplayedMnemonicIndex() { return(0); }

	// We don't use icons for this tab, so return null
	@Override
	public Icon getSmallDisplayIcon() { return(null); }
	@Override
	public Icon getLargeDisplayIcon() { return(null); }

	/**
	 * Field initialisers run before the constructor body, so lastUpdate starts as an empty array
	 * even though it is declared last.
	 */
	private EDynArray lastUpdate = new EDynArray();
}
