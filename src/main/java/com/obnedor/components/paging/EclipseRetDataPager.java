/*
 * Fetches one page of rows for the base pager by calling the host subroutine RET.GET.PAGE.RECORDS
 * with ten slots: slots 0 to 6 carry the seeker's file, columns, filters and sort, plus start
 * index, page size and extra-data subroutine; slots 7 to 9 return the total count, rows and error
 * text.
 */
package com.obnedor.components.paging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.PageableScrollPane;
import com.obnedor.Tools;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

public class EclipseRetDataPager extends EclipseDataPager
{
  /**
   * Creates a new instance of DataPager
   */
  public EclipseRetDataPager(PageableScrollPane pageScrollPane, ISQLSeeker dataSeeker)
  {
    super(pageScrollPane);    
    
    pageScrollPane_ = pageScrollPane;
    dataSeeker_ = dataSeeker;
  }
  
  /*
  * Method to call to page the information to the Eclipse table.
  */
  protected EDynArray getHostData()
  {
     EDynArray allTableData = new EDynArray();

     //---------------------------------------------------------
     //              GET.PAGE.RECORDS
     //---------------------------------------------------------
     EclipseSubroutine subr = new EclipseSubroutine("RET.GET.PAGE.RECORDS", 10);

     try
     {		
		subr.setArg(0, dataSeeker_.getFileName());
		subr.setArg(1, dataSeeker_.getColumns());
		subr.setArg(2, dataSeeker_.getFilters());
		subr.setArg(3, dataSeeker_.getOrderBy());
		// The start index is 1-based, so page 3 at 100 per page sends 201.
		subr.setArg(4, getStartIndex());
		subr.setArg(5, getMaxPerPage());
		subr.setArg(6, dataSeeker_.getAdditionalDataSubr());        
		subr.call();

        // Storing the total here lets getNumPages and the page buttons, refreshed after getData,
        // reflect this call.
        int totalCt = Tools.uniInt(subr.getArg(7));
        setTotalCount(totalCt);
		
		allTableData = new EDynArray(subr.getArg(8));
		String errMsg = subr.getArg(9);
		if (!StringUtils.isEmpty(errMsg))
		{
		    ContentPane parent = null;
		    parent = Tools.getParentPane(pageScrollPane_);
		    EclipseOptionPane.showErrorMessage("getDataError", parent, errMsg, "Error retrieving data");
		    LOGGER.error("Error calling SQL.GET.PAGE.RECORDS: " + errMsg);
		}		
     }
     catch (Exception e)
     {
       // Failures are only logged; the caller gets the empty array if the failure came before the
       // rows were read.
       LOGGER.error("Error calling SQL.GET.PAGE.RECORDS", e);
    }

     return allTableData;
  }
  
  /**
   * The base class field is private, so this copy serves to find the parent pane for the error
   * dialog.
   */
  private PageableScrollPane pageScrollPane_;
  private ISQLSeeker dataSeeker_;

  private Logger LOGGER = Logger.getLogger(this.getClass());  
}
