package com.obnedor;

/**
 * Receiver for progress reports from a long running task.
 */
public interface EProgressInterface
{
	/**
	 * Sets the maximum value of progress
	 */
	public void setMaxValue(int maxValue);

	/**
	 * Sets the progress value
	 */
	public void setValue(int value);

	/**
	 * Sets the title for the message that tells about the progress
	 */
	public void setTitle(String message);

	/**
	 * Sets the message that explains the progress as it progresses
	 */
	public void setMessage(String message);
}
