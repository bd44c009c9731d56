package com.obnedor.components.paging;

import com.obnedor.EDynArray;

/**
 * Supplies the parts of a paged query: the source name, columns, filters, sort and an optional
 * extra subroutine.
 */
public interface ISQLSeeker 
{
	/**
	 * Returns columns for data retrieval.
	 * @return the columns for data retrieved.
	 */
	public EDynArray getColumns();
	/**
	 * Returns the filters for data retrieval.	 
	 * @return the filters for data retrieved.
	 */
	public EDynArray getFilters();
	/**
	 * Returns the order by (sort) for data retrieval.
	 * @return the sort for data retrieved.
	 */
	public EDynArray getOrderBy();
	/**
	 * Returns the file or view name of where to find the data.
	 * @return the data file or view name.
	 */
	public String getFileName(); 
	/**
	 * Returns the name of the additional subroutine after the initial 
	 * data seeking data is pulled and processed.
	 * @return the data to fire data found.  Subroutine figures what
	 * additional data to retrieve from the node.
	 */
	public String getAdditionalDataSubr();
}
