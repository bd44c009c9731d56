package com.obnedor.automation;

/**
 * One key press for the robot: a virtual key code (KeyEvent.VK_*; letters and digits are their
 * upper-case character) and whether shift is held with it.
 */
public class KeyCode
{
	private int keyCode;
	private boolean shiftDown;

	public KeyCode(int keyCode)
	{
		this(keyCode, false);
	}

	public KeyCode(int keyCode, boolean shiftDown)
	{
		this.keyCode = keyCode;
		this.shiftDown = shiftDown;
	}

	public KeyCode(char keyChar)
	{
		this((int) keyChar, false);
	}

	public KeyCode(char keyChar, boolean shiftDown)
	{
		this((int) keyChar, shiftDown);
	}

	public int getKeyCode()
	{
		return keyCode;
	}

	public boolean isShiftDown()
	{
		return shiftDown;
	}
}
