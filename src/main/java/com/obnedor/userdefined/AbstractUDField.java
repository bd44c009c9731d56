package com.obnedor.userdefined;

import com.obnedor.files.EDictionary;

/**
 * One item of a user-defined form's layout: its place and size in character cells (x and y are
 * 1-based columns and rows), and for a data field the file, dictionary item and the value and
 * subvalue marks it edits.
 */
public abstract class AbstractUDField
{
	public AbstractUDField(int xPos, int yPos, int width, int height)
	{
		this.xPos = xPos;
		this.yPos = yPos;
		this.width = width;
		this.height = height;
	}

	/**
	 * Whether the screen cell x, y lies under this item.
	 */
	public boolean isWithinBound(int x, int y)
	{
		return x >= xPos && x < xPos + width && y >= yPos && y < yPos + height;
	}

	public int getXPos() { return xPos; }
	public void setXPos(int xPos) { this.xPos = xPos; }
	public int getYPos() { return yPos; }
	public void setYPos(int yPos) { this.yPos = yPos; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isFieldEditable() { return field_editable; }
	public void setFieldEditable(boolean editable) { this.field_editable = editable; }
	public EDictionary getDictData() { return dict_data; }
	public void setDictData(EDictionary dict_data) { this.dict_data = dict_data; }
	public String getFileName() { return file_name; }
	public void setFileName(String file_name) { this.file_name = file_name; }
	public String getDictionaryName() { return dictionary_name; }
	public void setDictionaryName(String name) { this.dictionary_name = name; }
	public int getVMark() { return v_mark; }
	public void setVMark(int v_mark) { this.v_mark = v_mark; }
	public int getSMark() { return s_mark; }
	public void setSMark(int s_mark) { this.s_mark = s_mark; }

	protected int xPos;
	protected int yPos;
	protected int width;
	protected int height;
	/** The form's input type (UDForm.STANDARD, WORD_WRAP, VSCROLL_n). */
	protected int inputType;
	private boolean visible = true;
	private boolean field_editable = true;
	private EDictionary dict_data;
	private String file_name = "";
	private String dictionary_name = "";
	private int v_mark;
	private int s_mark;
}
