package com.obnedor.table;

    /**
     * Notified when a cell of a table model changes.
     */
	public interface CellChangeNotifier
	{
	  /**
	   * Parameters are column then row, the opposite of the usual row, column order.
	   */
	  public void tableCellChanged( int column, int row);
	}
