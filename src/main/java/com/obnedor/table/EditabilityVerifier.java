package com.obnedor.table;

/**
 * Determine whether cell is editable
 *
 */
public interface EditabilityVerifier
{
	/**
	 * Return whether the cell at the given <b>row</b> and <b>column</b> is editable.
	 * @param row The cell's row location
	 * @param column The cell's column location
	 * @return true if editable and false if not.
	 */
	public boolean verifyEditability(int row, int column);
}
