package com.obnedor.userdefined;

/**
 * Fixed text of a user-defined form, one row high.
 */
public class UDLabel extends AbstractUDField
{
	public UDLabel(String text, int xPos, int yPos)
	{
		super(xPos, yPos, text.length(), 1);
		this.text = cleanString(text);
	}

	public String getText()
	{
		return text;
	}

	/**
	 * The text with control characters, the marks (250 and above) and the form's border
	 * characters shown as blanks.
	 */
	public static String cleanString(String text)
	{
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray())
			sb.append(c < ' ' || c >= 250 || BORDER.indexOf(c) >= 0 ? ' ' : c);
		return sb.toString();
	}

	private static final String BORDER = UDForm.SCREEN_VERTICAL_BORDER + UDForm.SCREEN_HORIZONTAL_BORDER
			+ UDForm.SCREEN_TOP_LEFT_CORNER + UDForm.SCREEN_TOP_RIGHT_CORNER
			+ UDForm.SCREEN_BOTTOM_LEFT_CORNER + UDForm.SCREEN_BOTTOM_RIGHT_CORNER;

	private String text;
}
