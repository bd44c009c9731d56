/*
 * Asks the user for a search string and a "Start From Top" flag in a small pane with OK and Cancel
 * buttons. OK stores the field text and checkbox state, Cancel resets them to empty and false, and
 * both close the window. Callers read getText and getStartFromTop after the window closes, and an
 * empty text also results from Cancel.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReportSearchDialog extends ContentPane
{
	private InputField field = new InputField("searchField", null, -1, true);
	
	private EclipseCheckBox box = new EclipseCheckBox("fromTopCheckBox", "Start From Top");
	
	private boolean startFromTop = false;
	
	private String text = "";

	public ReportSearchDialog()
	{
		super("Search");
	}
	
	@Override
	public void initContent()
	{
		field.setPreferredWidth(15);
		
		// Label, field and checkbox share one row, with only the field given extra width; the
		// buttons sit centred below.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.gridy = 0;
		gc.weightx = 0;
		p.add(new JLabel("Enter Search String"), gc);
		
		gc.gridx++;
		gc.weightx = 1;
		p.add(field, gc);
		
		gc.gridx++;
		gc.weightx = 0;
		p.add(box, gc);
		
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		bp.add(new EButton("", "OK", 'O', this));
		bp.add(new EButton("", "Cancel", 'C', this));
		
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(bp, BorderLayout.SOUTH);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Any other action command is ignored, leaving the window open and the stored values
		// unchanged.
		if (e.getActionCommand().equals("OK"))
		{
			startFromTop = box.isSelected();
			text = field.getID();
			closeWindow();
		}
		else if (e.getActionCommand().equals("Cancel"))
		{
			startFromTop = false;
			text = "";
			closeWindow();
		}
	}
	
	public String getText()
	{
		return(text);
	}
	
	public boolean getStartFromTop()
	{
		return(startFromTop);
	}
}
