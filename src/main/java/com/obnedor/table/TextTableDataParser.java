/*
 * Renders table data as plain tab-separated text by filling the cell and row hooks of
 * TableDataParser and leaving every table, header and body start/end flag empty. The header line
 * comes first, and each body row then begins with the platform line separator. Cells are joined by
 * tabs, and column number 1 never gets a leading tab.
 */
package com.obnedor.table;

public class TextTableDataParser extends TableDataParser
{
	
	public TextTableDataParser(EclipseTable the_table, boolean use_selection)
	{
		super(the_table, use_selection);
	}
			
	protected void appendHeaderCell(int fcno, int cwidth, String data, StringBuffer buffer)
	{
	    // Column numbers start at 1, so only the first column is written without a separating tab.
	    if(fcno != 1) buffer.append('\t');
	    buffer.append(data);	
	}
		    
	protected void appendBodyRowStartFlag(int row, StringBuffer buffer)
	{
		// The break goes before each row rather than after it, which ends the header line and
		// leaves no trailing line break after the last row.
		buffer.append(CRLF);
	}
		    
	protected void appendBodyCell(int row, int fcno, String data, StringBuffer buffer)
	{
	    if(fcno != 1) buffer.append('\t');
	    buffer.append(data);
	}
	    
	
	protected void appendTableStartFlag(StringBuffer buffer)
	{
			    
	}

	protected void appendHeaderStartFlag(StringBuffer buffer)
	{
			    
	}

		
	protected void appendHeaderEndFlag(StringBuffer buffer)
	{
			    
	}		    

	    
	protected void appendBodyStartFlag(StringBuffer buffer)
	{
				    
	}

	
	protected void appendBodyRowEndFlag(int row, StringBuffer buffer)
	{
	
	}

	protected void appendTableEndFlag(StringBuffer buffer)
	{
			    
	}
	    	
	protected static final String CRLF = System.getProperty("line.separator");
}
