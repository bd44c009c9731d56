/*
 * Builds a panel of three labelled inputs inside a titled border: an ID field, a title field and a
 * four-row, forty-column description area. The ID label is the name passed in followed by " ID";
 * for example, "Data Object" becomes "Data Object ID".
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;

import javax.swing.BorderFactory;

public class DataHeaderPanel extends InputPanel
{
	protected InputField idField;
	protected InputField titleField;
	protected TextAreaInput descField;
	protected String borderTitle = "";
	protected String compName = "";
	
	public DataHeaderPanel(String borderTitle, String name)
	{
		this.borderTitle = borderTitle;
		idField = new InputField("id", null, -1, true);
		titleField = new InputField("title", null, -1, true);
		descField = new TextAreaInput("desc", 4, 40);
		compName = name;
		
		add(compName + " ID", idField);
		add("Title", titleField);
		add("Description", descField);
		setBorder(BorderFactory.createTitledBorder(borderTitle));
	}
	
	/**
	 * One listener is attached to all three fields, so it must check the event source to tell them
	 * apart.
	 */
	public void addInputChangeListener(InputChangeListener listener)
	{
		idField.addInputChangeListener(listener);
		titleField.addInputChangeListener(listener);
		descField.addInputChangeListener(listener);
	}
	
	public String getBorderTitle()
	{
		return borderTitle;
	}

	/**
	 * Stores the string only; the border is created once in the constructor and keeps its original
	 * title.
	 */
	public void setBorderTitle(String borderTitle)
	{
		this.borderTitle = borderTitle;
	}

	public InputField getIdField()
	{
		return idField;
	}

	/**
	 * Replaces the reference only; the field already added to the panel, and any listeners
	 * attached to it, stay on the old instance.
	 */
	public void setIdField(InputField idField)
	{
		this.idField = idField;
	}

	public TextAreaInput getDescField()
	{
		return descField;
	}

	public void setDescField(TextAreaInput descField)
	{
		this.descField = descField;
	}

	public InputField getTitleField()
	{
		return titleField;
	}

	public void setTitleField(InputField titleField)
	{
		this.titleField = titleField;
	}
	
	
}
