package com.obnedor.userdefined;

/**
 * A word-wrapped multi-line field of a user-defined form.
 */
public class UDTextArea extends AbstractUDField
{
	public UDTextArea(int xPos, int yPos, int width, int height)
	{
		super(xPos, yPos, width, height);
		this.inputType = UDForm.WORD_WRAP;
	}

	public void setMaxLine(int max_line)
	{
		this.max_line = max_line;
	}

	private int max_line;
}
