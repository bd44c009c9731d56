package com.obnedor.eis;

import com.obnedor.DynArray;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.graphing.GraphOptions;
import com.intuit.dms.framework.logging.Logger;

import java.util.Calendar;

/**
 * Eis is the object used for caching data regarding EISGraph.
 * These data include the title and footer for on the screen reports and the 
 * bar charts
 */
public class EISGraph
{
   /**
    * Default constructor for EISGraph.  Calls a method to set default values
    * for class variables.
    */
   public EISGraph()
   {
      setDefaultVals();
   }
   
   /**
    * Constructor for EISGraph in which another EISGraph is passed in to be 
    * cloned.
    * 
    * @param orig the EISGraph to clone.
    */
   public EISGraph(EISGraph orig)
   {
      // The field order of getAllData and setAllData is the only format shared between them, so
      // this copy gets every value that getAllData writes out, with nested arrays lowered and
      // raised again.
      EDynArray data = orig.getAllData();
      setAllData(data);
      // setAllData already loads graph options from field 32, so this call sets the same options a
      // second time from the original object.
      graphOpts.setAllData(orig.graphOpts.getAllData());
      // The current data id is not one of the 34 fields in getAllData, so it has to be copied here
      // separately.
      setCurrentDataID(orig.getCurrentDataID());
   }
   
   /**
    * Sets the current branch for this data structure
    * 
    * @param newBranch
    */
   public void setBranch(String newBranch)
   {
      branch = newBranch;
   }
   
   /**
    * retrieves the current branch for this data structure
    * 
    * @return branch
    */
   public String getBranch()
   {
      return branch;
   }
      
   /**
    * Sets the current as of date for this data structure
    * 
    * @param newAsOfDate
    */
   public void setAsOfDate(String newAsOfDate)
   {
      asOfDate = newAsOfDate;
   }
   
   /**
    * retrieves the current as of date for this data structure
    * 
    * @return asOfDate
    */
   public String getAsOfDate()
   {
      return asOfDate;
   }
   
   /**
    * Sets the current primary selection for this data structure
    * 
    * @param newPrimarySelect
    */
   public void setPrimarySelect(String newPrimarySelect)
   {
      primarySelect = newPrimarySelect;
   }
   
   /**
    * retrieves the current primary list selection for this data structure
    * 
    * @return primarySelect
    */
   public String getPrimarySelect()
   {
      return primarySelect;
   }
   
   /**
    * Sets the current primary selection value for this data structure
    * 
    * @param newPrimaryValue
    */
   public void setPrimaryValue(String newPrimaryValue)
   {
      primaryValue = newPrimaryValue;
   }
   
   /**
    * retrieves the current primary selection value for this data structure
    * 
    * @return primaryValue
    */
   public String getPrimaryValue()
   {
      return primaryValue;
   }
   
   /**
    * Sets the current secondary selection for this data structure
    * 
    * @param newSecondarySelect
    */
   public void setSecondarySelect(String newSecondarySelect)
   {
      secondarySelect = newSecondarySelect;
   }
   
   /**
    * retrieves the current secondary list selection for this data structure
    * 
    * @return secondarySelect
    */
   public String getSecondarySelect()
   {
      return secondarySelect;
   }
   
   /**
    * Sets the current secondary selection value for this data structure
    * 
    * @param newSecondaryValue
    */
   public void setSecondaryValue(String newSecondaryValue)
   {
      secondaryValue = newSecondaryValue;
   }
   
   /**
    * retrieves the current secondary selection value for this data structure
    * 
    * @return secondaryValue
    */
   public String getSecondaryValue()
   {
      return secondaryValue;
   }
   
   /**
    * Sets the current data module for this data structure
    * 
    * @param newDataModule
    */
   public void setDataModule(String newDataModule)
   {
      dataModule = newDataModule;
   }
   
   /**
    * retrieves the current data module for this data structure
    * 
    * @return dataModule
    */
   public String getDataModule()
   {
      return dataModule;
   }
   
   /**
    * Sets the current transaction type for this data structure
    * 
    * @param newTransactionType
    */
   public void setTransactionType(String newTransactionType)
   {
      transactionType = newTransactionType;
   }
   
   /**
    * retrieves the current transaction type for this data structure
    * 
    * @return transactionType
    */
   public String getTransactionType()
   {
      return transactionType;
   }
   
   /**
    * Sets the current sort sortOrder for this data structure
    * 
    * @param newSortOrder
    */
   public void setSortOrder(String newSortOrder)
   {
      sortOrder = newSortOrder;
   }
   
   /**
    * retrieves the current sort sortOrder for this data structure
    * 
    * @return sortOrder
    */
   public String getSortOrder()
   {
      return sortOrder;
   }
   
   /**
    * Sets the current time period for this data structure
    * 
    * @param newTimePeriod
    */
   public void setTimePeriod(String newTimePeriod)
   {
      timePeriod = newTimePeriod;
   }
   
   /**
    * retrieves the current time period for this data structure
    * 
    * @return timePeriod
    */
   public String getTimePeriod()
   {
      return timePeriod;
   }
   
   /**
    * Sets the current detail level for this data structure
    * 
    * @param newDetailLevel
    */
   public void setDetailLevel(String newDetailLevel)
   {
      detailLevel = newDetailLevel;
   }
   
   /**
    * retrieves the current detail level for this data structure
    * 
    * @return detailLevel
    */
   public String getDetailLevel()
   {
      return detailLevel;
   }
   
   /**
    * Sets the current graph data for this data structure
    * 
    * @param newGraphData
    */
   public void setGraphData(String newGraphData)
   {
      graphData = newGraphData;
   }
   
   /**
    * retrieves the current graph data for this data structure
    * 
    * @return graphData
    */
   public String getGraphData()
   {
      return graphData;
   }
   
   /**
    * Sets the current data set for this data structure
    * 
    * @param newDataSet
    */
   public void setDataSet(DynArray newDataSet)
   {
      dataSet = newDataSet;
   }
   
   /**
    * retrieves the current data set for this data structure
    * 
    * @return dataSet
    */
   public DynArray getDataSet()
   {
      return dataSet;
   }
   
   /**
    * Sets the current X-Axis label array for this data structure
    * 
    * @param new_x_labels
    */
   public void setXLabels(DynArray new_x_labels)
   {
      x_labels = new_x_labels;
   }
   
   /**
    * retrieves the current X-Axis label array for this data structure
    * 
    * @return x_labels
    */
   public DynArray getXLabels()
   {
      return x_labels;
   }
   
   /**
    * Sets the current Y-Axis label array for this data structure
    * 
    * @param new_y_labels
    */
   public void setYLabels(DynArray new_y_labels)
   {
      y_labels = new_y_labels;
   }
   
   /**
    * retrieves the current Y-Axis label array for this data structure
    * 
    * @return y_labels
    */
   public DynArray getYLabels()
   {
      return y_labels;
   }
   
   /**
    * Sets the current  X-Axis title for this data structure
    * 
    * @param new_x_title
    */
   public void setXTitle(String new_x_title)
   {
      x_title = new_x_title;
   }
   
   /**
    * retrieves the current X-Axis title for this data structure
    * 
    * @return x_title
    */
   public String getXTitle()
   {
      return x_title;
   }
   
   /**
    * Sets the current Y-Axis title for this data structure
    * 
    * @param new_y_title
    */
   public void setYTitle(String new_y_title)
   {
      y_title = new_y_title;
   }
   
   /**
    * retrieves the current Y-Axis title for this data structure
    * 
    * @return y_title
    */
   public String getYTitle()
   {
      return y_title;
   }
   
   /**
    * Sets the current graph title for this data structure
    * 
    * @param newGraphTitle
    */
   public void setGraphTitle(String newGraphTitle)
   {
      graphTitle = newGraphTitle;
   }
   
   /**
    * retrieves the current graph title for this data structure
    * 
    * @return graphTitle
    */
   public String getGraphTitle()
   {
      return graphTitle;
   }     
   
   /**
    * This method is used only by charts.  It is used to determine the 
    * starting position for labels on the X Axis.  For example, if startPos
    * is set to 1 and detail_level is set to 5, the X Axis will use the first
    * 5 labels.  If startPos is set to 5 and detail_level is set to 3, 
    * the X Axis will use labels 5, 6 and 7.
    * @return int representing the start position of the chart.
    */
   public int getStartPos()
   {
      return startPos;
   }   
   
   /**
    * This method sets the current start position for the X Axis chart.
    * 
    * @param new_pos the new value for startPos.
    */
   public void setStartPos(int new_pos)
   {
      startPos = new_pos;
   }
   
   /**
    * It is used to alter the start position.  It increments the value 
    * currently in the start position field by the detail level and 
    * then returns that value.
    * 
    * @return the new value for startPos.
    */
   public int incrementStartPos()
   {
      // detailLevel is stored as a string, so it is converted here. With startPos 1 and
      // detailLevel "10", startPos becomes 11.
      startPos += Tools.uniInt(detailLevel);
      return startPos;
   }
   
   /**
    * It is used to alter the start position.  It decrements the value 
    * currently in the start position field by the detail level and 
    * then returns that value.
    * 
    * @return the new value for startPos.
    */
   public int decrementStartPos()
   {
      // The result is clamped at the initial 1. With startPos 5 and detailLevel "10",
      // startPos goes to -5 and is then set to 1.
      startPos -= Tools.uniInt(detailLevel);
      if(startPos < 1)
      {
         startPos = 1;
      }
      return startPos;
   }
   
   /**
    * Sets the default values for this data structure
    *
    */
   private void setDefaultVals()
   {
     // The as-of date defaults to today's date in the format returned by
     // ToolsDateTime.convertDateJavaToEclipse.
     asOfDate = 
         ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().
            getTime());
     dataModule = "Sales";
     transactionType = "All Sales";
     sortOrder = "Descending";
     timePeriod = "Last12 Months";
     detailLevel = "10";
     graphData = "Sales $\u00fdCOGS $\u00fdComm $";
     //initialize it to the user's first authorized branch
     branch = UserInformation.
        getField(Initials.AUTH_BRANCHES).get(1,1).toString();
   }
   
   /**
    * Sets the list of valid transactions for this data structure.
    * 
    * @param new_valid_transactions the new value for valid_transactions
    */
   public void setValidTransactions(String new_valid_transactions)
   {
      valid_transactions = new_valid_transactions;
   }
   
   /**
    * Gets the list of valid transactions for this data structure.
    */
   public String getValidTransactions()
   {
      return valid_transactions;
   }
   
   /**
    * Sets the list of valid measures for the data set.
    * 
    * @param new_valid_measures the new value for valid_measures
    */
   public void setValidMeasures(String new_valid_measures)
   {
      valid_measures = new_valid_measures;
   }
   
   /**
    * Gets the list of valid measures for this data set.
    */
   public String getValidMeasures()
   {
      return valid_measures;
   }
   
   /**
    * Sets the list of valid periods for the data set.
    * 
    * @param new_valid_periods the new value for valid_periods
    */
   public void setValidPeriods(String new_valid_periods)
   {
      valid_periods = new_valid_periods;
   }
   
   /**
    * Gets the list of valid periods for the data set.
    */
   public String getValidPeriods()
   {
      return valid_periods;
   }
   
   /**
    * Sets the list of valid drill down selections for this data structure.
    * 
    * @param new_valid_primary the new value for primary drill downs
    */
   public void setValidPrimaryList(String new_valid_primary)
   {
      valid_primary = new_valid_primary;
   }
   
   /**
    * Gets the list of valid drill down selections for this data structure.
    */
   public String getValidPrimaryList()
   {
      return valid_primary;
   }
   
   /**
    * Sets the list of valid secondary drill down selections for this data structure.
    * 
    * @param new_valid_secondary the new value for secondary drill downs
    */
   public void setValidSecondaryList(String new_valid_secondary)
   {
      valid_secondary = new_valid_secondary;
   }
   
   /**
    * Creates the list of valid secondary drill down selections for this data structure.
    */
   public void setValidSecondaryList()
   {
      // primarySelect must be set before this call, because it is the key used to pick the
      // secondary list.
      setValidSecondaryList(createValidSecondaryList(primarySelect).toString());
   }
   
   /**
    * This creates a list of allowed 2nd level drill downs based on the first
    * level selection.
    * 
    * @param text the primary list selection
    * @return DynArray
    */
   public DynArray createValidSecondaryList(String text)
   {
      DynArray new_list = new DynArray();
     
      // This compares text with the first value of the first master group.
      if(text.equals(master_secondary_list.get(1,1).toString()))
      {
         // This branch copies the first master group, removes its first value, and then appends
         // the second master group after what is left.
         new_list.set(1, master_secondary_list.get(1).toString());
         new_list.delete(1,1);
         new_list.insert(1,new_list.count(1) + 1, 
                         master_secondary_list.get(2).toString());
      }
      else
      {
         // Where text occurs in the master list decides which group is returned: the second group
         // if text is found, otherwise the first.
         int pos = Tools.locate(text, master_secondary_list, 1, 0);
         if(pos > 0)
         {
            new_list.set(1, master_secondary_list.get(2).toString());
         }
         else
         {
            new_list.set(1, master_secondary_list.get(1).toString());
         }
      }
      
      return new_list;      
   }
   
   /**
    * Gets the list of secondary drill down selections for this data structure.
    */
   public String getValidSecondaryList()
   {
      return valid_secondary;
   }
   
   /**
    * Sets the list of valid data to load when the primary drill down is 
    * changed.
    * 
    * @param new_valid_primary_data the new value for valid_primary_data
    */
   public void setValidPrimaryData(String new_valid_primary_data)
   {
      valid_primary_data = new_valid_primary_data;
   }
   
   /**
    * Gets the list of valid data to load when the primary drill down is 
    * changed.
    */
   public String getValidPrimaryData()
   {
      return valid_primary_data;
   }
   
   /**
    * Sets the list of valid data to load when the secondary drill down is 
    * changed.
    * 
    * @param new_valid_secondary_data the new value for valid_secondary_data
    */
   public void setValidSecondaryData(String new_valid_secondary_data)
   {
      valid_secondary_data = new_valid_secondary_data;
   }
   
   /**
    * Returns the list of valid data to load when the secondary drill down is 
    * changed.
    */
   public String getValidSecondaryData()
   {
      return valid_secondary_data;
   }
   
   /**
    * Sets the list of valid data categories for this data structure.
    * @param new_valid_graph_cats the new value for valid_graph_cats
    */
   public void setValidGraphCats(String new_valid_graph_cats)
   {
      valid_graph_cats = new_valid_graph_cats;
   }
   
   /**
    * Returns a list of valid data categories
    */
   public String getValidGraphCats()
   {
      return valid_graph_cats;
   }
   
   /**
    * Returns the current data id for the graph being created
    * @return the current data id
    */
   public String getCurrentDataID()
   {
      return current_data_id;
   }
   
   /**
    * Sets the data id for the graph being created
    * @param data_id
    */
   public void setCurrentDataID(String data_id)
   {
      current_data_id = data_id;
   }
   
   /**
    * Sets the list of valid EIS Data Types for this data structure.
    * 
    * @param new_valid_EIS_types the new value for valid_EIS_types
    */
   public void setValidEISTypes(String new_valid_EIS_types)
   {
      valid_EIS_types = new_valid_EIS_types;
   }
   
   /**
    * Returns the list of valid EIS Data Types for this data structure.
    */
   public String getValidEISTypes()
   {
      return valid_EIS_types;
   }
   
   /**
    * Sets the id that is associated with the primary data value on the 
    * bar graph
    * 
    * @param new_data_ids the new value for the data ID
    */
   public void setPrimaryDataIDs(DynArray new_data_ids)
   {
      //pick the proper xref based on the type of graph being generated.
      if(save_graph_data_ct > 1)
      {
         primary_data_xref = y_labels;
      }
      else
      {
         primary_data_xref = x_labels;
      }
      primary_data_ids = new_data_ids;
   }
   
   /**
    * This returns the list of ids for the primary (on chart) data list.
    * 
    * @return DynArray
    */
   public DynArray getPrimaryDataIds()
   {
      return primary_data_ids;
   }
   
   /**
    * This returns the list of names for the secondary data.
    * 
    * @return DynArray
    */
   public DynArray getSecondaryDataXrefs()
   {
      return secondary_data_xref;
   }
   
   /**
    * This returns the list of Ids for the secondary data.
    * 
    * @return DynArray
    */
   public DynArray getSecondaryDataIds()
   {
      return secondary_data_ids;
   }
   
   /**
    * Sets the id that is associated with the secondary data value on the 
    * bar graph
    * 
    * @param new_data_ids the new value for the data ID
    */
   public void setSecondaryDataIDs(DynArray new_data_ids)
   {
      //the cross ref is chosen the same way as for the primary data.
      if(save_graph_data_ct > 1)
      {
         secondary_data_xref = y_labels;
      }
      else
      {
         secondary_data_xref = x_labels;
      }
      
      secondary_data_ids = new_data_ids;
   }
   
   /**
    * this will find the data id for the text that is passed in.  If type is
    * primary, then we are looking in the primary group for the text.  else
    * we're looking in the secondary list.
    * 
    * @param text the value to find
    * @param is_primary boolean to determine the list the text will be in
    * @return String
    */
   public String findDataId(String text, boolean is_primary)
   {
      // An empty string is returned when text is null or empty, when there is no cross-reference
      // list, when text is not found, or when the matching id list is null.
      String id = new String("");
      
      if(text != null && !text.equals(""))
      {
         int pos = 0;
         DynArray search_in;
         
         if(is_primary)
         {
            search_in = primary_data_xref;
         }
         else
         {
            search_in = secondary_data_xref;
         }
         
         if(search_in != null)
         {
            // The position found is 1-based and is used directly as an index into the matching id
            // array, so the xref and id arrays must stay in the same order.
            pos = Tools.locate(text, search_in, 0);
            
            if(pos > 0)
            {
               // When is_primary is true but primary_data_ids is null, this falls through to the
               // secondary ids.
               if(is_primary && primary_data_ids != null)
               {
                  id = primary_data_ids.get(pos).toString();
               }
               else
               {
                  if(secondary_data_ids != null)
                  {
                     id = secondary_data_ids.get(pos).toString();
                  }
               }
            }
         }
      }
      return id;
   }
   
   /**
    * Sets the list that is used to build the secondary drill down 
    * possibilities.
    * 
    * @param new_list the new value for the drill down info
    */
   public void setMasterSecondaryList(EDynArray new_list)
   {
      master_secondary_list = new_list;
   }
   
   /**
    * Returns a dyn array containing all of the data in this data object.
    */
   public EDynArray getAllData()
   {
      // Fields are numbered 1 to 34, and setAllData reads them back by these exact positions.
      // Changing the order, or adding a field in the middle, breaks the round trip.
      EDynArray eisData = new EDynArray();

      // startPos is stored as text and read back with Tools.uniInt in setAllData.
      String sPos = new String(""+getStartPos());
      eisData.insert(1,getBranch());
      eisData.insert(2,getAsOfDate());
      eisData.insert(3,getDetailLevel());
      eisData.insert(4,""+getGraphData());
      eisData.insert(5,getTransactionType());
      eisData.insert(6,getSortOrder());
      eisData.insert(7,getTimePeriod());
      eisData.insert(8, getPrimarySelect());
      eisData.insert(9, getPrimaryValue());
      eisData.insert(10, getSecondarySelect());
      eisData.insert(11, getSecondaryValue());
      // Nested arrays are lowered so that they fit inside a single field of eisData; setAllData
      // raises them again.
      eisData.insert(12, Tools.lower(getDataSet()));
      eisData.insert(13,""+getGraphTitle());
      eisData.insert(14,""+getXTitle());
      eisData.insert(15,""+getYTitle());
      eisData.insert(16, Tools.lower(getXLabels()));
      eisData.insert(17, Tools.lower(getYLabels()));
      eisData.insert(18,sPos);
      eisData.insert(19, ""+save_graph_data_ct);
      eisData.insert(20,Tools.lower(getPrimaryDataIds()));
      eisData.insert(21,Tools.lower(getSecondaryDataIds()));
      eisData.insert(22, prev_PS);
      eisData.insert(23, prev_PV);
      eisData.insert(24, prev_SS);
      eisData.insert(25, Tools.lower(master_secondary_list));
      eisData.insert(26, getValidPrimaryList());
      eisData.insert(27, getValidPrimaryData());
      eisData.insert(28, getValidSecondaryList());
      eisData.insert(29, getValidSecondaryData());
      eisData.insert(30, Integer.toString(regraph_type));
      eisData.insert(31, getDataModule());
      eisData.insert(32, graphOpts.getAllData());
      eisData.insert(33, primary_data_id_type);
      eisData.insert(34, secondary_data_id_type);
      
      return eisData;      
   }
   
   /**
    * Sets all data in this graph object.  It is assumed that the dyn array
    * passed in is properly formatted.
    * 
    * @param eisData the data to put into this object
    */
   public void setAllData(EDynArray eisData)
   {      
      setBranch(eisData.get(1).toString());
      setAsOfDate(eisData.get(2).toString());
      setDetailLevel(eisData.get(3).toString());
      setGraphData(eisData.get(4).toString());
      setTransactionType(eisData.get(5).toString());
      setSortOrder(eisData.get(6).toString());
      setTimePeriod(eisData.get(7).toString());
      setPrimarySelect(eisData.get(8).toString());
      setPrimaryValue(eisData.get(9).toString());
      setSecondarySelect(eisData.get(10).toString());
      setSecondaryValue(eisData.get(11).toString());      
      
      setDataSet(new DynArray(Tools.raise(eisData.get(12))));
      setGraphTitle(eisData.get(13).toString());
      setXTitle(eisData.get(14).toString());
      setYTitle(eisData.get(15).toString());
      
      //raise these arrays
      setXLabels(new DynArray(Tools.raise(eisData.get(16))));
      // The label arrays and save_graph_data_ct must be restored before setPrimaryDataIDs and
      // setSecondaryDataIDs, because those calls pick their cross-reference from these values.
      setYLabels(new DynArray(Tools.raise(eisData.get(17))));
            
      setStartPos(Tools.uniInt(eisData.get(18)));
      
      // save_graph_data_ct is assigned directly, so it has to come before the two id setters
      // below.
      save_graph_data_ct = Tools.uniInt(eisData.get(19).toString());
      
      setPrimaryDataIDs(new DynArray(Tools.raise(eisData.get(20))));
      setSecondaryDataIDs(new DynArray(Tools.raise(eisData.get(21))));
      
      prev_PS = eisData.get(22).toString();
      prev_PV = eisData.get(23).toString();
      prev_SS = eisData.get(24).toString();
      
      setMasterSecondaryList(new EDynArray(Tools.raise(eisData.get(25))));
      setValidPrimaryList(eisData.get(26).toString());
      setValidPrimaryData(eisData.get(27).toString());
      setValidSecondaryList(eisData.get(28).toString());
      setValidSecondaryData(eisData.get(29).toString());
      regraph_type = Tools.uniInt(eisData.get(30));
      setDataModule(eisData.get(31).toString());
      graphOpts.setAllData(eisData.get(32));
      primary_data_id_type = eisData.get(33).toString();
      secondary_data_id_type = eisData.get(34).toString();
      
      //x labels for the graph, not reduced
      primary_data_xref = new DynArray(Tools.raise(getValidPrimaryData()));
      secondary_data_xref = new DynArray(Tools.raise(getValidSecondaryData()));
   }
   
   
   /**
    * Gets data from JAVA.EIS.INIT to begin an EIS Graph
    * 
    * @return String error message
    */
   public String initializeEIS()
   {   
      // Arg 0 is only set when a data module is present; otherwise the subroutine is called
      // without it.
      String err_msg = new String();      
      
      //
      //JAVA.EIS.INIT parameters:
      //0 : Incoming: Data Module
      //1 : Outgoing: Valid Transaction Types
      //2 : Outgoing: Valid Data Types
      //3 : Outgoing: Valid Type Options
      //4 : Outgoing: Valid Primary Options
      //5 : Outgoing: Valid Data Options
      //6 : Outgoing: Valid Secondary Options
      //7 : Outgoing: Valid Date Ranges
      //8 : Outgoing: Error Message
      //9 : Outgoing: Master Secondary List
      //

      EclipseSubroutine initEIS = 
         new EclipseSubroutine("JAVA.EIS.INIT",10);
      
      try
      {
         // Pass in the appropriate Datamodule 
         if(dataModule != null && !dataModule.equals(""))
         {
            initEIS.setArg(0, dataModule);
         }
         initEIS.call();
      }
      catch(SessionException e)
      {
         LOGGER.error("Failed to complete call to subroutine " +
                                 "JAVA.EIS.INIT.", e);
         // When the call fails, no valid lists are updated and this fixed text is returned as the
         // error message.
         return "Session Exception";
      }
      
      err_msg = initEIS.getArg(8);
      
      // The valid lists are loaded only when arg 8 is empty. The returned value stays empty on
      // success, and callers test for that.
      if(err_msg == null || err_msg.equals(""))
      {
         setValidTransactions(initEIS.getArg(1));
         setValidMeasures(initEIS.getArg(2));
         setValidEISTypes(initEIS.getArg(3));
         setValidPrimaryList(initEIS.getArg(4));
         setValidGraphCats(initEIS.getArg(5));
         // Arg 6, the valid secondary options, is not read here. The secondary list is built later
         // from the master list in arg 9.
         setValidPeriods(initEIS.getArg(7));
         setMasterSecondaryList(new EDynArray(initEIS.getArg(9)));
         
         // initialize Dataset to facilitate look-ups
         dataSet = new DynArray();
         x_labels = new DynArray();
         y_labels = new DynArray();
         graphOpts.setGraphData(new DynArray());
      }
      return err_msg;
   }
   
   /**
    * Demonstarates where in the list of labels to start the chart.
    */
   private int startPos = 1;
   
   /**
    * the current branch
    */
   private String branch;
   
   /**
    * the current as of date
    */
   private String asOfDate;
   
   /**
    * The current primary selection for EIS.
    */
   private String primarySelect = new String();
   
   /**
    * The current primary selection value for EIS.
    */
   private String primaryValue = new String();
   
   /**
    * The current secondary selection for EIS.
    */
   private String secondarySelect = new String();
   
   
   /**
    * The current secondary selection value for EIS.
    */
   private String secondaryValue = new String();
   
   /**
    * The current data selection for EIS Graph.
    */
   private String dataModule;
   
   /**
    * The current transaction type selection for EIS.
    */
   private String transactionType;
   
   /**
    * The current sort sortOrder selection for EIS.
    */
   private String sortOrder;
   
   /**
    *  The current data period selection for EIS.
    */
   private String timePeriod;
   
   /**
    * The current detail level for EIS. Sets limit on number of points on graph.
    */
   private String detailLevel;
   
   /**
    *  The current graph category making up the EIS data set.
    */
   private String graphData;
   
   /**
    * Holds the data set that was returned by the ECS call
    */
   private DynArray dataSet;
   
   /**
    * Gives the title of the x axis of the graph
    */
   private String x_title;
   
   /**
    * Gives the title of the y axis of the graph
    */
   private String y_title;
   
   /**
    * Gives the title of the graph
    */
   private String graphTitle = new String();
   
   /**
    * This holds the values for the labels on the x axis of the graph object
    */
   private DynArray x_labels;
   
   /**
    *This holds the values for the labels on the y axis of the graph object
    */
   private DynArray y_labels;
   
   /**
    * Flag to tell if report was regraphed.  This is used in sorting Solar EIS
    */
   protected int regraph_type = 0;
   
   /**
    * This holds the primary_data_id that has been passed in for this object.
    * This is stored so that after it is used to get the data, we still have
    * it handy for future graphing, drill downs, etc.
    */
   protected String current_data_id;
      
   /**
    * This is the DynArray that holds the data ids assigned to the primary
    * values of the bar graph.
    */
   private DynArray primary_data_ids = new DynArray();
   
   /**
    * This is the DynArray that holds teh data ids assigned to thesecondary data values
    */
   private DynArray secondary_data_ids = new DynArray();
   
   /**
    * This is the DynArray that handles cross references for the primary data
    * ids.
    */
   private DynArray primary_data_xref;
   
   /**
    * This is the DynArray that handles cross references for the secondary data
    * ids.
    */
   private DynArray secondary_data_xref;
   
   /**
    * A dyn array that will be used to go back and forth on the valid
    * secondary drill downs.
    */
   private EDynArray master_secondary_list = new EDynArray();
   
   /**
    * The list of valid transaction types for this data structure.
    */
   private String valid_transactions = new String();
   
   /**
    * The list of valid data measures this data structure.
    */
   private String valid_measures = new String();
   
   /**
    * The list of valid periods for this data structure.
    */
   private String valid_periods = new String();
   
   /**
    * The list of valid primary level EIS drill down selections for this data 
    * structure.
    */
   private String valid_primary = new String();
   
   /**
    * The list of valid secondary level EIS drill down selections for this data 
    * structure.
    */
   private String valid_secondary = new String();
   
   
   /**
    * The list of valid primary data for the chart for this data structure.
    */
   private String valid_primary_data = new String();
   
   
   /**
    * The list of valid secondary data for the graph for this data structure.
    */
   private String valid_secondary_data = new String();
   
   /**
    * The list of valid data categories for the graph for this data structure.
    */
   private String valid_graph_cats = new String();
   
   /**
    * A list of EIS data types (not data categories).
    */
   private String valid_EIS_types = new String();
   
   /**
    * the id type for the primary data
    */
   protected String primary_data_id_type = new String();
   
   /**
    * the id type for the secondary data
    */
   protected String secondary_data_id_type = new String();
   
   /**
    * These field are used to determine whether the drill down selections
    * have changed, and an ECS call may be needed.
    */
   protected String prev_PS = new String("");
   /**
    * Together with prev_PS and prev_SS, these values are saved and restored through fields 22 to
    * 24 of getAllData.
    */
   protected String prev_PV = new String("");
   protected String prev_SS = new String("");
   
   
   /**
    * This is used to store the number of items found when a chart was called.
    */
   protected int save_graph_data_ct = 0;
   
   /**
    * This is used for the drawing opions of the graphs.
    */
   protected GraphOptions graphOpts = new GraphOptions();
   
   private static final Logger LOGGER =
      Logger.getLogger(EISGraph.class);
}
