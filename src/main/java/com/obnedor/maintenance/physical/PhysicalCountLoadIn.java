package com.obnedor.maintenance.physical;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Performs physical count sheet entry.
 * 
 */
public class PhysicalCountLoadIn extends ContentPane implements ActionListener, ListSelectionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier, PageScrollListener
{
    private static final long serialVersionUID = 1L;

    /** Logger for this class. */
    private static final String CLASS_NAME = PhysicalCountLoadIn.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    private static final int COUNT_ID_INDEX            = 0;
    private static final int MIN_CONTROL_INDEX         = 1;
    private static final int MAX_CONTROL_INDEX         = 2;
    private static final int HEADER_INDEX              = 3;
    private static final int TABLE_DATA_INDEX          = 4;
    private static final int ADDITIONAL_INDEX          = 5;
    private static final int VALID_LOCATION_TYPES_INDEX= 6;
    private static final int INPUT_ARRAY_INDEX         = 7;
    private static final int ERROR_MSG_INDEX           = 8;
    // total count of data arguments to and from from host
    private static final int SUBR_ARGUMENT_COUNT       = 9;
    
    /* page size for scrollbar */
    private static final int PAGE_SIZE = 20;
    
    /* index of the column in the table that shows the status/errors */
    private static final int STATUS_INDEX = 3;
    
    /* name of column for counts */
    private static final String COUNT_HEADING = "Count";
    
    /* indicates that the product of a count was not updated during the host call */
    private static final byte PRODUCT_NOT_UPDATED  = 0;
    /* indicates that the product of a count was updated during the host call */
    private static final byte PRODUCT_UPDATED      = 1;
    /* indicates that the product of a count was not updated because the product already exists in a location, control number pair that was sent to the host */
    private static final byte PRODUCT_NEW_LOCATION = 2;
    
    /* input change action parameters */
    private static final String ACTION_CHANGE_LOCATION  = "1";
    private static final String ACTION_CHANGE_COUNT     = "2";
    private static final String ACTION_SEARCH_PRODUCT   = "3";
    private static final String ACTION_CHANGE_PRODUCT   = "4";
    private static final String ACTION_CHANGE_DATE      = "5";
    private static final String ACTION_VALIDATE_LOCATION= "6";
    
    private EDynArray additionalData;
    /* screen input fields */
    private InputField branchInput;
    private InputField countIdInput;
    /**
     * Main table that physical count data is displayed on. This table uses the following columns:
     * <li>0 - Date 
     * <li>1 - Product (long id, long desc) 
     * <li>2 - Location 
     * <li>3 - Count 
     * <li>4 - Recount 
     * <li>5 - Recount 
     * <li>6 - Recount 
     * <li>7 - Control Number
     */
    private EclipseTable countTable;
    private InputField countTitleInput;
    private int currentEndControlId;
    private int currentStartControlId;
    private NumberInput endControlIdInput;
    private EDynArray headerData;
    private int lastControlId;
    private NumberInput beginControlIdInput;
    private EDynArray tableData;
    private EButton updateButton;
    /* Used for tracking what location types are valid. */
    private HashSet<String> validLocationTypes;
    
    /* product search fields */
    private InputField productSearchInput;
    private EList productSearchResults;
    private EclipseLabel productResultsLabel;
    private EButton productSearchButton;
    private Date countDate;
    private String lockedDate = "";
    private EclipseLabel maxControlLabel;
    private EButton gotoSearchResult;
    private int[] productSearchControlIds;
    private String currentCountId;
    private EButton gotoControlId;
    private NumberInput gotoControlIdInput;
    private InputField readOnlyLockedDateInput;

    private static String lastInputChangeErrorMessage;
    
    /**
     * Key of the additional row data stored into the count table to be used later.<br>
     * Element 2: Product Id
     */
    private static final Integer ADDITIONAL_DATA_KEY = new Integer(1);
    private EMenuItem m_log;
    public String ctrlNo;
    public String countID;
    
    public PhysicalCountLoadIn()
    {
    		super("Physical Count Load-In");
    		this.countID = null;
    		this.ctrlNo = null;
    }
    
    public PhysicalCountLoadIn(String countID)
    {
    		super("Physical Count Load-In");
    		this.countID = countID;
    		this.ctrlNo= null;
    }
    
    public PhysicalCountLoadIn(String countID, String ctrlNo) {
    		super("Physical Count Load-In");
    		 this.countID = countID;
    		 this.ctrlNo = ctrlNo;
    }
    
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed (ActionEvent e)
    {
        final String actionCommand = e.getActionCommand();
        
        // ----- UPDATE BUTTON CLICKED -----
        if (actionCommand.equals(this.updateButton.getText()))
        {
            // if they have a valid count Id
            if (hasCountId())
            {
                m_log.setEnabled(true);
        			String countId = getCountId();
                int start = (int) this.beginControlIdInput.getLongValue();
                int end = (int) this.endControlIdInput.getLongValue();
                // The control numbers are checked here as well as by the inputs' minimum of 1,
                // because the inputs do not stop the button being pressed.
                if (start > end)
                {                    
                    EclipseOptionPane.showErrorMessage("start_greater_than_end", this, "The Start Control Number must be less than or equal to the End Control Number.");
                    return;
                }
                if (start < 0 || end < 0)
                {
                    EclipseOptionPane.showErrorMessage("start_end_less_than_zero", this, "The Start Control Number and End Control Number must be greater than 0 (zero).");
                    return;
                }
                if (loadControlRecords(countId, start, end))
                {
                    // so the interface displays the loaded data
                    this.refreshInterface();
                    
                    // if the table has more then zero rows, a count date has not been defined, and there was no lock date
                    if (this.countTable.getRowCount() > 0 && this.countDate == null)
                    {                        
                        // set the focus to the first row so they can set a date
                        this.countTable.selectCellAt(0     //Row
                                , 0);                          // Column
                    }
                }                
            }
        }
        // ----- SEARCH BUTTON CLICKED -----
        else if (actionCommand.equals("Search"))
        {
            // if they have a valid count Id
            if (hasCountId())
            {
                String countId = getCountId();
                String productId = this.productSearchInput.getID();
                if (productId == null || productId.isEmpty())
                {
                    EclipseOptionPane.showMessageDialog("search_msg", this, "You must enter a product for which to search.", "Product Missing", EclipseOptionPane.WARNING_MESSAGE);
                    this.productSearchInput.requestFocusInWindow();
                }
                else
                {
                    searchForProduct(countId, productId);
                }                
            }
        }
        // ----- INVENTORY INQUIRY POPUP ITEM CLICKED -----
        else if (actionCommand.equals("Inventory Inquiry"))
        {
            final String selectedProductId = this.getSelectedProductId();
            if (selectedProductId != null)
            {
                InventoryInquiry inquiry = new InventoryInquiry(selectedProductId, this.branchInput.getDisplayString());
                EclipseWindowController.showDialog(this, inquiry, false);
            }
            else
            {
                EclipseOptionPane.showErrorMessage("please_select_product", this, "Please select a product in the table.");
            }
        }
        // ----- PRODUCT MAINTENANCE POPUP ITEM CLICKED -----
        else if (actionCommand.equals("Product Maintenance"))
        {
            final String selectedProductId = this.getSelectedProductId();
            if (selectedProductId != null)
            {
            		ProductMaint productMaint = new ProductMaint(selectedProductId);
                EclipseWindowController.showDialog(this, productMaint, false);
            }
            else
            {
                EclipseOptionPane.showErrorMessage("please_select_product", this, "Please select a product in the table.");
            }
        }
        // ----- GOTO SEARCH RESULT BUTTON CLICKED -----
        else if (actionCommand.equals(this.gotoSearchResult.getActionCommand()))
        {
            this.gotoSearchResultIndex(this.productSearchResults.getSelectedIndex());
        }
        // ----- 'GOTO CONTROL NUMBER' BUTTON CLICKED -----
        else if (actionCommand.equals(this.gotoControlId.getActionCommand()))
        {
            // if they have a valid count Id
            if (hasCountId())
            {
                int controlId = (int) this.gotoControlIdInput.getLongValue();
                if (controlId > 0)
                {
                    viewControlId(this.getCountId(), controlId);
                }
            }
        }
        // ----- 'MainTenance Log' Menu item clicked -----
        else if (actionCommand.equals("Maintenance Log"))
        {
            // get the selected row from the table
            int row = this.countTable.getSelectedRow();

            if (row >= 0)
            {
                // get the control number of the item in the selected row
                String controlId = this.countTable.getModel().getValueAt(row, 7)
                        .toString();
                String productDesc = this.countTable.getModel().getValueAt(row, 1)
                        .toString();
                // use the control ID for the additional ID
                // if they have a valid count Id
                if (hasCountId())
                {
                    // The maintenance log key is the count ID with the "PHYS:" prefix restored.
                    MaintenanceLog log = new MaintenanceLog("PHYS:" + getCountId(), controlId, "Control#" + controlId + " - " + productDesc);
                    EclipseWindowController.createWindow(this, log);
                }// END IF
            }// END IF
            else
            {
                EclipseOptionPane.showErrorMessage("please_select_product",
                        this, "Please select a product in the table.");
            }// END Else
        }// END IF
        //------ HERE IF "Exit" Menu item was clicked ---------------------------------------------------------------
        else if (actionCommand.equals("Exit"))
        {
           this.closeWindow();
        }// END IF
        
    }// END actionPerformed() method
    
    /**
     * @see com.obnedor.inputs.InputChangeListener#checkInputChangedValue
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
        Object source = evt.getSource();
        if (source == this.productSearchInput)
        {
            if (this.hasCountId())
            {
                String countId = this.getCountId();
                String productId = this.productSearchInput.getID();
                if (productId != null && !productId.isEmpty())
                {
                    this.searchForProduct(countId, productId);
                }
            }
        }
        // ----- COUNT ID CHANGED -----
        else if (source == this.countIdInput)
        {
            // Count IDs are stored with a "PHYS:" prefix, which is stripped for display and for
            // host calls.
            this.countIdInput.setValue(countIdInput.getID().replace("PHYS:", ""));
            this.currentCountId = this.countIdInput.getID();
            // The count date is cleared so it is reloaded from the new count's lock date or table
            // data.
            this.countDate = null;
            this.refreshCountInformationInterface();
            this.clearSearchResults();
        }
    }// END inputValueChanged() method
    
    /**
     * @see com.obnedor.table.TableInputChangeListener#checkInputChangedValue
     */
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        // only change data if the ID of the change was different
        if (evt.getOldID().equals(evt.getNewID()) == false && hasCountId())
        {       
            int column = evt.getColumn();
            int row = evt.getRow();
            String controlId = this.countTable.getDisplayValueAt(row, 7);
            
            String countId = getCountId();
            
            String newDate = "";
            // ----- DATE CHANGED -----
            switch (column) {
				case 0:
				    // attempt to update host
					newDate = dateChangeToHost(countId, controlId, evt.getNewID());
					if (newDate != null)
					{
						// update the date
						this.countTable.setValueAtAbsolute(newDate, row, 0, false);
					   
						if (newDate.isEmpty()) //A blank date was entered.
						{
							this.countTable.setValueAtAbsolute("", row, STATUS_INDEX, false);
						}
						else
						{
							this.countDate = ToolsDateTime.convertDateEclipseToJava(newDate);
						}
					}
					else
					{
						this.countTable.setValueAtAbsolute(evt.getOldID(), row, 0, false);
					}
					break;
				case 1:
				    // ----- PRODUCT CHANGED ----------
					// update host
					byte productChangeResult = productChangeToHost(countId, controlId, evt.getNewID());
					if (productChangeResult != PRODUCT_NOT_UPDATED)
					{
						boolean applyChanges = true;
						boolean blankOutLocation = true;
						if (productChangeResult == PRODUCT_NEW_LOCATION)
						{							
							String productId = evt.getNewID();
							PhysicalLocationPrompt locationDialog = new PhysicalLocationPrompt(countId, controlId, productId, this);							
							EclipseWindowController.showDialog(this, locationDialog, true, true);
							
							// store the location back to the host if they clicked ok
							if (locationDialog.getResult() == PhysicalLocationPrompt.OK_OPTION)
							{
								// The product is sent again, this time with the chosen location in
								// field 4.
								if (this.productChangeToHost(countId, controlId, evt.getNewID(), locationDialog.getReturnValue()) != PRODUCT_NOT_UPDATED)
								{
									this.countTable.setValueAtAbsolute(locationDialog.getReturnValue(), row, 2, false);
								}
								else
								{
									// restore the old data
									this.countTable.setValueAtAbsolute(evt.getOldID() + "\u00fc" + evt.getOldDisplayString(), row, 1, false);
									applyChanges = false;
								}
								
								blankOutLocation = false;
							}
							else
							{
							    // restore the old data
							    this.countTable.setValueAtAbsolute(evt.getOldID() + "\u00fc" + evt.getOldDisplayString(), row, 1, false);
							    applyChanges = false;
							}							
						}// END IF(new location)
						
						// set the new product Id and new product name
						if (applyChanges)
						{
						    // A changed product clears the row's date, location (back to the bare
						    // "S~" type) and status, and marks the row as updated in field 1 of
						    // the additional data.
						    this.countTable.setValueAtAbsolute("", row, 0, false);
						    this.countTable.setValueAtAbsolute(evt.getNewDisplayString(), row, 1, false);
						    // remove the location if it wasn't cancelled
						    if (blankOutLocation)
						    {
						        this.countTable.setValueAtAbsolute("S~", row, 2, false);
						    }						   
						    this.countTable.setValueAtAbsolute("", row, STATUS_INDEX, false);
						    EDynArray additionalRowData = this.countTable.getAdditionalData(ADDITIONAL_DATA_KEY, row);
	                    // Value 1 flags that the product was changed and value 2 keeps the new
	                    // product ID. getSelectedProductId and verifyEditability read these.
	                    additionalRowData.set(1, 1, "1");
	                    additionalRowData.set(1, 2, evt.getNewID());
						    this.countTable.setAdditionalData(ADDITIONAL_DATA_KEY, additionalRowData, row);
		                    
                        // attempt setting the count date if we already set the date with the product search
						    if (this.countDate != null)
	                    {
	                        newDate = dateChangeToHost(countId, controlId, ToolsDateTime.convertDateJavaToEclipse(this.countDate));
	                        if (newDate != null && !newDate.isEmpty())
	                        {
								    this.countTable.setValueAtAbsolute(newDate, row, 0, false);
								}
	                    }
						}
						else // restore the old data
						{
						    this.countTable.setValueAtAbsolute(evt.getOldID() + "\u00fc"
								+ evt.getOldDisplayString(), row, 1, false);
						}                    
					}// END IF(updated on host)
					else
					{
					    // restore the old data
					    this.countTable.setValueAtAbsolute(evt.getOldID() + "\u00fc"
								+ evt.getOldDisplayString(), row, 1, false);
					}
					break;
				case 2:
					// update the host
					String actualLocationWritten = locationChangeToHost(countId, controlId, evt.getNewDisplayString());
					if (actualLocationWritten == null)
					{
						this.countTable.setValueAtAbsolute(evt.getOldID(), row, 2, false);
					}
					else
					{
						this.countTable.setValueAtAbsolute(actualLocationWritten, row, 2, false);
					}
					break;
				case 3: //> Count Column <
					updateCnt(countId, controlId, evt, row, column);
					break;
				case 4:
					updateCnt(countId, controlId, evt, row, column);
					break;
				case 5:
					updateCnt(countId, controlId, evt, row, column);
					break;
				case 6: //> Recount-3 Column <
					updateCnt(countId, controlId, evt, row, column);
					break;
				default:
					break;
			}
			
		}// END IF (is there a change in the tableInput)
	}// END inputValueChanged() method [TableInputChangeEvent]

	void updateCnt(String countId, String controlId, TableInputChangeEvent evt, int row, int col) {
		// The main Count column skips the recount-order check. Every column must first have a date
		// on the row, which checkDate tries to fill from the screen's count date.
		if (col == 3 || checkInputOk(row, col)) {
		    if (checkDate((Object) this.countTable.getIDValueAt(row, 0), countId, controlId, row)) {
		        doCntchangeToHost(countId, controlId, evt, row, col);
		        setLockDate(row);
		    } else {
		        this.countTable.setValueAtAbsolute(evt.getOldID(), row, col, false);
		    }
		}
	}

	boolean checkDate(Object dateValue, String countId, String controlId, int row) {

		boolean result = true;

		String newDate;

		// An empty date cell is filled by sending the screen's count date to the host. If the host
		// rejects it or returns blank, the cursor moves to the date column and the count is not
		// sent.
		if (dateValue == null || dateValue.toString().isEmpty()) {
		    // countDate may be null here. In that case it is handed straight to the date
		    // converter.
		    newDate = dateChangeToHost(countId, controlId, ToolsDateTime.convertDateJavaToEclipse(this.countDate));
		    if (newDate != null && !newDate.isEmpty())
		    {
				this.countTable.setValueAtAbsolute(newDate, row, 0, false);
			}
		    else
		    {
		    	// send the user to the date column
		    	this.countTable.selectCellAt(row, 0);
		    	result = false;
		    }
		}
		
		return result;
	}

	/**
	 * A recount is rejected when a lower count column in the same row is still blank. For example,
	 * typing into Recount-2 (column 5) while Recount-1 (column 4) is empty clears the cell and
	 * moves focus to column 4.
	 */
	boolean checkInputOk(int row, int col) {
		int unusedCol = col;
		String tableValue = this.countTable.getIDValueAt(row, col).toString();
		
		// is this table value for a recount and there is something in it?
		if (!tableValue.equals("") && col > 3)
		{		    
		    // go through the remaining recount column indexes
		    for (int i = col - 1; i >= 3 ; i--)
		    {		        
		        // if this column value of a previous columns is blank
		        String count = this.countTable.getIDValueAt(row, i).toString();
		        if (count.equals("") && i < unusedCol)
	           {
		            unusedCol = i;
		        }		        
		    }		    
		}
		
		// if there's unused cols
		if (unusedCol != col)
		{		   
            String msg;
            msg = "Use lowest unused count column";
		    
		    // show the message
		    EclipseOptionPane.showErrorMessage(
		            "invalid_recount_column", this, msg);
		    
		    // set it back to blank
		    this.countTable.setValueAtAbsolute("", row, col, false);
		    
		    // set the focus to the recount column in the same row
		    this.countTable.selectCellAt(row, unusedCol);

			return false;
		}
		
		return true;
	}

	void doCntchangeToHost(String countId, String controlId, TableInputChangeEvent evt, int row, int col) {
		// update host
		String actualCountWritten = countChangeToHost(countId, controlId, evt.getNewDisplayString(), (col - 2));
		if (actualCountWritten == null)
		{
		    this.countTable.setValueAtAbsolute(evt.getOldID(), row, col, false);
		}
		else
		{
		    // a blank count also clears the date
		    if (actualCountWritten.isEmpty())
	       {
		        this.countTable.setValueAtAbsolute("", row, 0, false);
		    }
	       this.countTable.setValueAtAbsolute(actualCountWritten, row, col, false);
		}
	}

	/**
	 * Once a count is stored, a count lock date overrides whatever date the row shows.
	 */
	void setLockDate(int row) {
		// if a lock date exists put it into the data table
		if (this.lockedDate != null && !this.lockedDate.isEmpty())
		{
		    this.countTable.setValueAtAbsolute(this.lockedDate, row, 0, false);
		}
	}
    
    /**
     * @see com.obnedor.PageScrollListener#gotoPageSelected()
     */
    public void gotoPageSelected()
    {
        // not needed at this time.
    }// END gotoPageSelected() method

    /**
     * @see com.obnedor.PageScrollListener#nextPageSelected()
     */
    public void nextPageSelected()
    {
        //if they have a valid count Id and the last control Id in this count is greater than the current endControlId pair, load the fixed PAGE_SIZE amount of new records.
        if (this.currentEndControlId < this.lastControlId && hasCountId())
        {
            // get the current end control number and add one for the new start
            int newPageStart = this.currentEndControlId + 1;
            // get the start control number and add the PAGE_SIZE to it to get the new end
            int newPageEnd = newPageStart + PAGE_SIZE;

            // if the new end is greater than the last control Id, replace the endControlId value with the lastControlId.
            if (newPageEnd > this.lastControlId)
            {
                newPageEnd = this.lastControlId;
            }// END if(newPageEnd > lastControlId)

            // if loading of records was successful, update the refresh the interface.
            if (loadControlRecords(getCountId(), newPageStart, newPageEnd))
            {
                this.refreshInterface();
            }// END if
        }// END if
    }// END nextPageSelected() method

    /**
     * @see com.obnedor.PageScrollListener#previousPageSelected()
     */
    public void previousPageSelected()
    {
      //if they have a valid count Id and the current start control is greater than 1 load the PAGE_SIZE number of records prior to this startControlId.
      if (this.currentStartControlId > 1 && hasCountId())
      {
          //get the current start control ID and subtract the PAGE_SIZE from it, and subtract 1 so that
          //when we get the newPageEnd, we can add PAGE_SIZE.
          int newPageStart = this.currentStartControlId - PAGE_SIZE - 1;
          if (newPageStart < 1)
          {
              newPageStart = 1;
          }// END if(newPageStart < 1)
          // set the newPageEnd
          int newPageEnd = newPageStart + PAGE_SIZE;
          
          //Attempt to load control records based on the the new calculated start and end.
          if (loadControlRecords(getCountId(), newPageStart, newPageEnd))
          {
              this.refreshInterface();
          }// END if(loadControlRecords)
      }// END if(currentStartControlId > 1)
    }// END previousPageSelected() method

    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // ----- SELECTED RESULT FROM A PRODUCT SEARCH CHANGED -----
        if (e.getSource() instanceof EList)
        {
            // if we are still adjusting, don't act right away
            if (!e.getValueIsAdjusting())
            {
                int selectedIndex = this.productSearchResults.getSelectedIndex();
                this.gotoSearchResultIndex(selectedIndex);
            }
        }
        //-- Table List Selection Event Listener
        else
        {
            int columnCount = this.countTable.getColumnCount();
            int row = this.countTable.getSelectedRow();
            String count = "";
            if (row >= 0)
            {
                count = this.countTable.getDisplayValueAt(row, 3).toString();
            }
            // if there is no count date set and the selected cell is in the count column, 
			// move focus to date column   [only does this when there is a count to enter.]
            if (!count.isEmpty() && this.countDate == null && columnCount > 0
                    && this.countTable.getRowCount() > 0)
            {
                for (int i = 0; i < columnCount; i++)
                {
                    if (this.countTable.getColumnName(i).equals("Date"))
                    {
                        this.countTable.selectCellAt(row, i);

                        break;
                    }// END IF(getColumnName(i).equals("Date"))
                }// END for(i < columnCount)
            }// END IF(!count.isEmpty() && countDate == null && columnCount > 0 && getRowCount() > 0)
        }// END if(e.getSource() instanceof EList)
    }// END valueChanged() method [List Selection Change Event Handler]

    /**
     * @see com.obnedor.table.EditabilityVerifier#verifyEditability
     */
    public boolean verifyEditability(int row, int col)
    {
        // if this row has no product
        if (this.countTable.getIDValueAt(row, 1).toString().isEmpty())
        {
            // only allow editing on the product column
            if (col == 1)
            {
                return true;
            }
            return false;
        }

        // get the additional data for this row
        EDynArray additionalRowData = this.countTable
                .getAdditionalData(ADDITIONAL_DATA_KEY, row);

        // column based editability
        switch (col)
        {
        case 0: // date
        case 3: // count
            // make sure they have not already updated the host with
            // the additional data
            return (additionalRowData.get(1, 3).length() == 0);

        case 1: // product
        case 2: // location
            // make sure they have not already updated the host with
            // the additional data
            // and that the product was not updated. If the product
            // was updated, they are
            // only editable once the item has been changed
            return (additionalRowData.get(1, 3).length() == 0 && Tools.uniBoolean(additionalRowData.get(1, 1)));

        default:
            return true;
        }// END switch(column index)
    }// END verifyEditability() method
    
    /**
     * Creates the panel to place on the top of the screen.
     * @return the panel to place on the top of the screen.
     */
    private JPanel buildNorthPanel()
    {
        InputPanel controlNumberPanel = new InputPanel();
        controlNumberPanel.setBorder(BorderFactory.createTitledBorder("Control Number Locator"));
        JPanel encasingLocatorPanel = new JPanel(new BorderLayout(5, 0));
        encasingLocatorPanel.add(this.gotoControlIdInput, BorderLayout.CENTER);
        encasingLocatorPanel.add(this.gotoControlId, BorderLayout.EAST);
        controlNumberPanel.add("Control Number", 'C', encasingLocatorPanel);
                
        // create the panel storing the header information.
        InputPanel panel = new InputPanel();
        panel.add("Count ID #", this.countIdInput);
        panel.add("Count Title", this.countTitleInput);
        panel.add("Branch", this.branchInput);
        panel.add("Lock Date", this.readOnlyLockedDateInput);
        panel.add("Last Control Number", this.maxControlLabel);
        panel.addSeparator();
        panel.add("Begin Control Number", this.beginControlIdInput);
        panel.add("End Control Number", this.endControlIdInput);
        
        
        JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        flow.add(this.updateButton);
        panel.add(flow);
        
                
        panel.add(controlNumberPanel);
        
        // add the product search items on the right hand side
        JPanel productSearchPanel = new JPanel(new BorderLayout());
        productSearchPanel.setBorder(BorderFactory.createTitledBorder("Product Search"));
        
        // create a panel for the products being searched
        InputPanel productInputPanel = new InputPanel();
        JPanel flowPanel = new JPanel(new BorderLayout(5, 0));
        flowPanel.add(this.productSearchInput, BorderLayout.CENTER);
        flowPanel.add(this.productSearchButton, BorderLayout.LINE_END);
        productInputPanel.add("Product", flowPanel);
        
        // create the default search results label
        JPanel productResultsPanel = new JPanel(new BorderLayout());
        productResultsPanel.setBorder(BorderFactory.createTitledBorder("Search Results"));
        productResultsPanel.add(new JScrollPane(this.productSearchResults
                , JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
                , JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        
        // create a panel that goes to the found control of the search result
        JPanel bottomProductResultsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        bottomProductResultsPanel.add(this.gotoSearchResult);
        bottomProductResultsPanel.add(this.productResultsLabel);
        productResultsPanel.add(bottomProductResultsPanel, BorderLayout.SOUTH);

        productSearchPanel.add(productInputPanel, BorderLayout.NORTH);
        productSearchPanel.add(productResultsPanel, BorderLayout.CENTER);
        
        JPanel northPanel = new JPanel(new GridLayout(1, 2));
        panel.setAlignmentY(Component.TOP_ALIGNMENT);
        productSearchPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        northPanel.add(panel);
        northPanel.add(productSearchPanel);
        
        return northPanel;
    }// END buildNorthPanel() method
    
    /**
     * Creates the status bar placed at the bottom of the screen.
     * @return the status bar placed at the bottom of the screen.
     */
    private EclipseStatusBar createStatusBar()
    {
        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add(new JLabel(), 0.5);
        sbar.add(this.countTable.getStatusLineComponent(), 0.25);
        sbar.add(this.countTable.getLineInfoComponent(), 0.25);

        return sbar;
    }// END createStatusBar() method
    
    /**
     * @see com.obnedor.ContentPane#getExternalMenus()
     */
    @Override
    public EMenu[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[2];
        
        /* ----- FILE MENU ----- */
        menus[0] = new EMenu("File", 'F');
        m_log = menus[0].addItem("Maintenance Log", KeyEvent.VK_L
                , KeyEvent.VK_L, this, true, true);
        //Maintenance log item is disabled by default and enabled after count is selected.
        m_log.setEnabled(false);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        
        /* ----- INQUIRY MENU ----- */
        menus[1] = new EMenu("Inquiry", 'I');
        menus[1].addItem("Inventory Inquiry", KeyEvent.VK_Q, KeyEvent.VK_I, this); //Ctrl+I
        menus[1].addItem("Product Maintenance", KeyEvent.VK_M, KeyEvent.VK_M, this);
        
        return menus;
    }// END getExternalMenus() method

    /**
     * @see com.obnedor.ContentPane#hasExternalMenus()
     */
    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }// END hasExternalMenus() method

    /**
     * @see com.obnedor.ContentPane#initContent()
     */
    @Override
    public void initContent()
    {
        this.initControls();
        this.setLayout(new BorderLayout());

        this.add(this.buildNorthPanel(), BorderLayout.NORTH);
        this.add(this.countTable.getPageableScrollContainer(), BorderLayout.CENTER);
        this.add(this.createStatusBar(), BorderLayout.SOUTH);
    }// END initContent() method
    
    @Override
    public void frameOpened(EclipseFrameEvent e) {
    		 // A count ID passed to the constructor loads that count when the window opens. If a
    		 // control number is also given, the screen jumps to it.
    		 if(this.countID != null && !countID.equals("")) {
    			 countIdInput.setValue(countID);
    	         this.currentCountId = countID;
    	         this.refreshCountInformationInterface();
    	         
    	         if(this.ctrlNo != null && !this.ctrlNo.equals("")) {
    	        	 	gotoControlIdInput.setValue(ctrlNo);
    	        	 	int controlID = Tools.uniInt(ctrlNo);
    	        	 	viewControlId(this.countID, controlID);
    	         }
    	         
    	         
    		 }
    }
    
    /**
     * Initializes all of the screen's components.
     */
    private void initControls()
    {
        // create the count Id input field--the layout data determines where the editor is placed
        this.countIdInput = new InputField("count_id"
                , new Validation("WORK.MISC,1,,PHYS:", "MCU")
                , 35, true);
        this.countTitleInput = new InputField("count_title", null, -1, true);
        this.countTitleInput.setEditable(false);
        
        this.beginControlIdInput = new NumberInput("beginControlIdInput", 5);
        this.beginControlIdInput.setMinimumRange(1.0);
        this.endControlIdInput = new NumberInput("endControlIdInput", 5);
        this.endControlIdInput.setMinimumRange(1.0);
        
        // create the table columns
        EclipseTableColumn[] columns = new EclipseTableColumn[8];
        columns[0] = TableColumnFactory.createDateColumn("Date");
        columns[1] = TableColumnFactory.createInputTableColumn("Product Description"
                , new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1"), -1, false, false);
        columns[2] = TableColumnFactory.createInputTableColumn("Location", null, 25, false, false);
        columns[3] = TableColumnFactory.createInputTableColumn(COUNT_HEADING, null, 20, false, false);
        columns[4] = TableColumnFactory.createInputTableColumn("Recount-1", null, 20, false, false);
        columns[5] = TableColumnFactory.createInputTableColumn("Recount-2", null, 20, false, false);
        columns[6] = TableColumnFactory.createInputTableColumn("Recount-3", null, 20, false, false);
        columns[7] = TableColumnFactory.createReadOnlyColumn("Control Number", false);
        
        // set the columns to use an integer instead of string comparison
        columns[7].setComparator(new NumberCellComparator());
        
        // create the count table using the columns specified above
        this.countTable = new EclipseTable(columns, false)
        {
            @Override
            public String getToolTipText(MouseEvent event)
            {
                int col = this.columnAtPoint(event.getPoint());
                // for the count column, list the tool tip as to why it is not
                // editable
                if (col == 3)
                {
                    int row = this.rowAtPoint(event.getPoint());
                    // The row index can be -1 when the mouse is below the last row.
                    if (row < 0)
                    {
                        return null;
                    }
                    EDynArray additionalRowData = PhysicalCountLoadIn.this.countTable
                            .getAdditionalData(ADDITIONAL_DATA_KEY, row);
                    if (additionalRowData.get(1, 3).length() != 0)
                    {
                        return "Updated Item - No Changes Allowed";
                    }// END IF
                }// END IF

                return null;
            }// END getToolTipText() method
        };
        this.countTable.setStatusIndex(STATUS_INDEX);
        this.countTable.getPageableScrollContainer().addPageScrollListener(this);
        this.countTable.addPopupItem("Inventory Inquiry", this);
        this.countTable.addPopupItem("Product Maintenance", this);
        this.countTable.setHelpID("countTable");

        // create the non-editable screen inputs       
        this.branchInput = new InputField("branchInput", null, -1, true);
        this.branchInput.setEditable(false);
        
        // create the update button
        this.updateButton = new EButton("update_button"
                , "Load Control Numbers", 'L', this);

        // create the input fields for the product search
        this.productResultsLabel = new EclipseLabel("product_results_label", "");
        this.productSearchButton = new EButton("product_search_button", "Search", 'S', this);
        this.productSearchInput = new InputField("product_search_field", new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1"), -1, true);
        this.productSearchResults = new EList();
        this.productSearchResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.productSearchButton = new EButton("product_search_button", "Search", 'S', this);
        this.maxControlLabel = new EclipseLabel("maxControlLabel", "");
        this.gotoSearchResult = new EButton("product_goto_button", "Go to Search Result", 'G', this);
        this.gotoControlId = new EButton("go_To_control_number", "Go to Control Number", 'N', this);
        this.gotoControlIdInput = new NumberInput("gotoControlIdInput", 5);
        this.gotoControlIdInput.setMinimumRange(1.0);
        this.gotoControlId.setMnemonic(KeyEvent.VK_G);
        this.readOnlyLockedDateInput = new InputField("locked_count_date", null, -1, true);
        this.readOnlyLockedDateInput.setEditable(false);
        ((JTextField) this.readOnlyLockedDateInput.getEditor().getEditorComponent()).setToolTipText("To change the lock count date, use the Lock Physical Count Date screen.");
        
        // add all listeners
        this.countTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
        this.countTable.getSelectionModel().addListSelectionListener(this);
        this.countIdInput.addInputChangeListener(this);
        this.countTable.addTableInputChangeListener(this);
        this.countTable.getSelectionModel().addListSelectionListener(this);
        this.countTable.setEditabilityVerifier(this);
        
        // listeners for the product search
        this.productSearchInput.addInputChangeListener(this);
        this.productSearchResults.addListSelectionListener(this);
    }// END initControls() method
    
    /**
     * Formats the passed location and asks the host to verify that it is valid.<br>
     * If the location is valid, returns the formatted location;<br>
     * otherwise returns null to be handled by the TableInputListener as a location change exception. 
     * @param countId - the count ID
     * @param controlId - the control ID
     * @param newLocation - the new location
     * @return the validated formatted location if validated; otherwise returns null if an error occurred.
     */
    private String locationChangeToHost(String countId, String controlId, String newLocation)
    {    
        // add the location type to the beginning of the location if it does not already have it
        newLocation = PhysicalCountLoadIn.formatLocation(newLocation);

        // check if location is valid
        String errorMessage = validateLocation(newLocation);
        if (errorMessage != null)
        {
            EclipseOptionPane.showErrorMessage("Invalidlocation", this, errorMessage);
            return null;
        }
       
        // attempt to update host
        return PhysicalCountLoadIn.this.locationChangeToHost(countId, controlId, newLocation, this);
        
    }// END locationChangeToHost() method
    
    /**
     * This function sends the new count that was manually entered by the user.
     * @param countId - this is the count id that was entered from the interface
     * @param controlId - this is the control Id for the count that we are writing
     * @param newCount - this is the new count that was written
     * @param whichCount = index of the count that is being written to (1-4)
     * @return either null if the host returned an error while trying to write the count or
     * @return the actual count that was written.
     */
    private String countChangeToHost(String countId, String controlId, String newCount, int whichCount)
    {
        EDynArray inputArray = new EDynArray();
        inputArray.set(1, ACTION_CHANGE_COUNT);
        inputArray.set(2, controlId);
        inputArray.set(4, 1, newCount);
        inputArray.set(4, 2, whichCount);
        
        try
        {
            inputArray = this.inputChangeToHost(countId, inputArray);
        }
        catch (Exception ex)
        {
            EclipseOptionPane.showErrorMessage("cannot_change_count", this,
                    "There was an error while changing the count--it was not updated.");
            return null;
        }
        
        // if there was an error, revert back to the old value and make a message to display for the error
        String errorMessage = this.getLastInputChangeErrorMessage();
        if (errorMessage != null && !errorMessage.isEmpty())
        {
            EclipseOptionPane.showErrorMessage("location_error"
                    , this, "There was an error while changing the count:\n"+ errorMessage + "\nThe count was not changed.");
            return null;
        }

        return inputArray.get(5, 1).toString(); 
    }// END countChangeToHost() method
    
    
    /**
     * Sends the newDate to the host.
     * @param countId count Id
     * @param controlId control Id
     * @param newDate the new date to set
     * @return the date if it was successfully updated; otherwise, null if anything went wrong.
     */
    private String dateChangeToHost(String countId, String controlId, String newDate)
    {            
        // set the additional control Id
        EDynArray inputArray = new EDynArray();
        inputArray.set(1, ACTION_CHANGE_DATE);
        inputArray.set(2, controlId);
        inputArray.set(3, newDate);
        
        // call the host
        EDynArray outputArray;
        try
        {
            outputArray = this.inputChangeToHost(countId, inputArray);
        }
        catch (Exception ex)
        {
            EclipseOptionPane.showErrorMessage("cannot_change_date", this,
                    "There was an error while changing the date--it was not updated.");
            return null;
        }

        // if there was an error, revert back to the old value and make a
        // error message to display
        String errorMessage = this.getLastInputChangeErrorMessage();
        // A "locked" error is only shown as information, and the returned date is still used, when
        // the rejected date differs from the current count date. The same error for the count date
        // itself is a hard failure.
        if (errorMessage != null && !errorMessage.isEmpty())
        {
            // if this is a locked date error and is not the current lock date, set it to their value
            if (errorMessage.contains("locked") && !ToolsDateTime.convertDateJavaToEclipse(this.countDate).equals(newDate))
            {
                // display the locked date error to the users
                EclipseOptionPane.showMessageDialog("date_locked_error", this, errorMessage);
                
                // ignore the locked date error in the change to host
                this.lastInputChangeErrorMessage = "";
            }
            else
            {
                EclipseOptionPane.showErrorMessage("date_error", this
                        , "There was an error while changing the date:\n"
                        + errorMessage + "\nThe date was not changed.");
                
                return null;                
            }
        }

        // Field 5 of the returned input array holds the date the host actually stored. It can
        // differ from newDate, for example when the lock date is applied instead.
        return outputArray.get(5).toString();
    }// END dateChangeToHost() method
    
    /**
     * Attempts to call PHYS.COUNT.GET.DATA for the given countID with the given inputArray. <br />
     * The output arg is returned, and 
     * any error message returned is stored in the lastInputChangeErrorMessage field.
     * @param countId - the count id
     * @param inputArray - the input array to be sent
     * @throws SessionException if a communications error occurred while trying to call the subroutine or stop the subroutine.
     */
    private EDynArray inputChangeToHost(String countId, EDynArray inputArray) throws SessionException
    {
        // The literal 9 is the same value as SUBR_ARGUMENT_COUNT.
        EclipseSubroutine subr = new EclipseSubroutine("PHYS.COUNT.GET.DATA",9);
        subr.setArg(PhysicalCountLoadIn.COUNT_ID_INDEX, countId);
        subr.setArg(PhysicalCountLoadIn.INPUT_ARRAY_INDEX, inputArray);
        try
        {
            subr.call();
        }
        catch (SessionException ex)
        {
            LOGGER.error("Unable to call PHYS.COUNT.GET.DATA", ex);
            throw ex;
        }
        
        // read any error message
        PhysicalCountLoadIn.lastInputChangeErrorMessage = formatErrorMessage(subr.getArg(PhysicalCountLoadIn.ERROR_MSG_INDEX));        
        return new EDynArray(subr.getArg(INPUT_ARRAY_INDEX));
    }
    
    /**
     * Sends the location details to the host to verify the change,
     * and returns the formatted location. Returns null if the location change was not validated.
     * @param countId
     * @param controlId
     * @param newLocation
     * @param messageBoxReciever - the content pane screen that will own any message boxes
     * @return the validated formatted location; otherwise returns null if an error occurred.
     */
    private String locationChangeToHost(String countId, String controlId, String newLocation, ContentPane messageBoxReciever)
    {    
        // create the input array
        EDynArray inputArray = new EDynArray();
        inputArray.set(1, ACTION_CHANGE_LOCATION);
        inputArray.set(2, controlId);
        inputArray.set(3, newLocation);
        
        EDynArray outputArray;
        // update the host
        try
        {
            outputArray = this.inputChangeToHost(countId, inputArray);
        }
        catch (SessionException ex)
        {
            EclipseOptionPane.showErrorMessage("cannot_change_location", messageBoxReciever, "There was an error while changing the location--it was not updated.");
            return null;
        }

        // if there was an error, revert back to the old value and make a
        // message to display for the error
        String errorMessage = this.getLastInputChangeErrorMessage();
        if (errorMessage != null && !errorMessage.isEmpty())
        {
            EclipseOptionPane.showErrorMessage("location_error"
                    , messageBoxReciever, "There was an error while changing the location:\n"
                    + errorMessage + "\nThe location was not changed.");
            return null;
        }

        return outputArray.get(5).toString();        
    }// end locationChangeToHost
    
    /**
     * Changes the product of the given control to the new productId. 
     * @return PRODUCT_NOT_UPDATED, PRODUCT_UPDATED, or PRODUCT_NEW_LOCATION based on the status returned from the host.
     */
    private byte productChangeToHost(String countId, String controlId, String newProductId)
    {
        // call the other implementation and pass in null as the location to use
        return this.productChangeToHost(countId, controlId, newProductId, null);
    }// END productChangeToHost(2 parameters) method
    
    /**
     * Attempts to change the product of the given control to the new productId and the new location. 
     * <br>If newLocation is null only the product is changed.
     * @return PRODUCT_NOT_UPDATED, PRODUCT_UPDATED, or PRODUCT_NEW_LOCATION based on the status returned from the host.
     */
    private byte productChangeToHost(String countId, String controlId, String newProductId, String newLocation)
    {
        // a product is required
        if (newProductId == null || newProductId.isEmpty())
        {
            EclipseOptionPane.showErrorMessage("no_product", this, "You cannot leave a product blank.");
            return PhysicalCountLoadIn.PRODUCT_NOT_UPDATED;
        }
        
        // set up the input value
        EDynArray inputArray = new EDynArray();
        inputArray.set(1, PhysicalCountLoadIn.ACTION_CHANGE_PRODUCT);
        inputArray.set(2, controlId);
        inputArray.set(3, newProductId);
        if (newLocation != null)
        {
            inputArray.set(4, newLocation);
        }
        
        // update the host
        EDynArray outputArray;
        try
        {
            outputArray = this.inputChangeToHost(countId, inputArray); 
        }
        catch (SessionException ex)
        {
            EclipseOptionPane.showErrorMessage("cannot_change_location", this, "There was an error while changing your product--it was not updated.");
            return PhysicalCountLoadIn.PRODUCT_NOT_UPDATED;
        }

        // if there was an error, revert back to the old value and make a message to display for the error
        String errorMessage = this.getLastInputChangeErrorMessage();
        if (errorMessage != null && !errorMessage.isEmpty())
        {
            EclipseOptionPane.showErrorMessage("location_error"
                    , this, "There was an error while changing the product:\n"
                    + errorMessage + "\nThe product was not changed.");
            return PhysicalCountLoadIn.PRODUCT_NOT_UPDATED;
        }        
        
        // get the count of existing locations of this product from field 6
        int existingLocationsCount = outputArray.dcount(6, 1);
        if (existingLocationsCount > 0)
        {
            // ----- THERE IS AN EXISTING LOCATION OF THE NEWLY ASSIGNED PRODUCT -----
            //build the header information for the Menu Table Dialog
            EDynArray headerInformation = new EDynArray();
            headerInformation.set(1, 1, "Location");
            headerInformation.set(1, 2, "Control Number");
            
            // build the elements to displayed in the "table"
            EDynArray displayList = new EDynArray();
            // Row 1 of the dialog is always "New Location", so a selected index of 0 means a new
            // location. An index of i or more maps to the existing entry i of field 6.
            displayList.set(1, 1, 1, "New Location");
            displayList.set(1, 1, 2, controlId);
            
            // set the locations and control numbers into the array for display
            for (int i = 1; i <= existingLocationsCount; i++)
            {
                // fill each location as string from output args from the host.
                displayList.set(1, i + 1, 1, outputArray.get(6, 1, i).toString());
                displayList.set(1, i + 1, 2, outputArray.get(6, 2, i).toString());
            }// END for(locations)
            // Make a Menu Table Dialog and pass the header and array of locations to it. 
            MenuTableDialog choicesDialog = new MenuTableDialog(this
                    , "Already Existing Locations of this product"
                    , headerInformation, displayList, displayList);
            EclipseWindowController.showDialog(this, choicesDialog, true);
            // get the user's input
            int selectedIndex = choicesDialog.getSelectedRow();

            switch (selectedIndex) {
            // if they clicked "Cancel", discard any changes
		case -1: {
			return PhysicalCountLoadIn.PRODUCT_NOT_UPDATED;
		}

			// the user wants to manually enter a count for a new location for
			// this product
		case 0: {
			return PhysicalCountLoadIn.PRODUCT_NEW_LOCATION;
		}
			// they clicked on another location than "New Location" so go to
			// that control id displaying those attributes.
		default: {
			// get the control id of the location that they want to edit.
			int selectedControlId = Integer.parseInt(displayList.get(1, selectedIndex + 1, 2).toString());

			// bring up that location from the control entry screen
			this.viewControlId(countId, selectedControlId);
			return PhysicalCountLoadIn.PRODUCT_NOT_UPDATED;
		}
		}// END switch(selectedIndex)
        }// END IF (Prescence of and updating of locations)

        return PhysicalCountLoadIn.PRODUCT_UPDATED;
    }// END productChangeToHost() method
    
    //----- UTILITY METHODS -----------------------------------------------------------------

    /**
     * Takes the error message from a subroutine call.
     * @param errorMessage the error message to be formatted.
     * @return the formatted error message or null if nothing is entered for error message.
     */
    private String formatErrorMessage(String errorMessage)
    {
        if (errorMessage != null)
        {
            errorMessage = errorMessage.replace('\u00fe', '\n');
        }// END if(errormessage != null)
        
        return errorMessage;
    }// END formatErrorMessage() method
    
    /**
     * Formats the location for use on the host.
     * @return the formatted location.
     */
    public static String formatLocation(String location)
    {
        // add the location type to the beginning of the location if it does not already have it
        if (!location.isEmpty() && (location.length() < 2 || location.charAt(1) != '~'))
        {
            return "S~" + location;
        }
        
        return location;
    }// END formatLocation() method
    
    /**
     * @return the lastErrorMessage
     */
    public String getLastInputChangeErrorMessage()
    {
        return PhysicalCountLoadIn.lastInputChangeErrorMessage;
    } // END getLastErrorMessage() method

    /**
     * Retrieves the current count ID
     * @return the countId entered
     */
    private String getCountId()
    {
        return this.currentCountId;
    } // END getCountId() method
    
    /**
     * Returns the tableRow that stores the control id.
     * @param controlId the control Id to get the row index of.
     * @return the table row.
     */
    private int getCountTableRowIndexByControlId(int controlId)
    {
        int rowCount = this.countTable.getRowCount();
        String controlIdString = String.valueOf(controlId); 
        for (int i = 0; i < rowCount; i++)
        {
            // if this row field is the same as the control Id, return i
            if (this.countTable.getValueAtAbsolute(i, 7).toString().equals(controlIdString))
            {
                return i;
            }// END it the control Ids are equal
        }// END search for the control Id
        
        // return -1 to indicate we didn't find it
        return -1;
    }// END getCountTableRowIndexByControlId() method
    
    /**
     * Returns the number of times a needle occurs in the haystack.
     * @param haystack the string to be searched for occurrences of the passed string.
     * @param needle the string to look for in the haystack and return its count.
     * @return the number of times the needle is in the hackstack.
     */
    private int getOccurenceCount(String haystack, String needle)
    {
        // get the first occurrence index
        int lastIndex = haystack.indexOf(needle);
        int needleLength = needle.length();
        int haystackLength = haystack.length();
        int occurrences = 0;
        
        // continue until the return from index of returns -1 or the lastIndex plus the searchTerms length
        // is equal to or greater than the length of the search string (no point in looking past that size).
        while (lastIndex != -1 && (lastIndex + needleLength) < haystackLength)
        {
            lastIndex = haystack.indexOf(needle, lastIndex + needleLength);
            ++occurrences;
        }
        
        return occurrences;
    }// END getOccurenceCount() method
    
    /**
     * Returns the product Id of the currently selected row or null if no row is selected.
     * @return the productId that is being counted or null if no row is selected.
     */
    private String getSelectedProductId()
    {
        int selectedRow = this.countTable.getSelectedRow();
        
        if (selectedRow > -1)
        {
            // Value 2 of the row's additional data is the product ID, which can differ from the
            // description shown in column 1.
            return (this.countTable.getAdditionalData(ADDITIONAL_DATA_KEY, selectedRow)).get(1, 2).toString();
        }
        
        return null;
    }// END getSelectedProductId() method
    
    /**
     * Checks whether a count ID is set.
     * @return true if the current count ID is not null and not "", or false if it is. 
     */
    private boolean hasCountId()
    {
        //Ensures there is a count id to work with in the count table.
        return this.currentCountId != null && !this.currentCountId.isEmpty();
    }// END hasCountId() method
    
    /**
     * Return an autofill date or null if an autofill date was not found.
     * @return an autofill date or null if an autofill date was not found.
     */
    private Date getAutoFillInDate()
    {
        // can't do anything if the table data is null
        if (this.tableData == null)
        {
            return null;
        }// END IF(tableData == null)
        
        // A lock date takes priority over any date already found in the table rows.
        if (!this.lockedDate.equals("")) {
        	return ToolsDateTime.convertDateEclipseToJava(lockedDate);
        }

        // get the count of the table data
        int tableDataLength = this.tableData.dcount();
        // go through each row in the table data
        for (int i = 1; i <= tableDataLength; i++)
        {
            String date = this.tableData.get(i, 1).toString();
            
            // if the date is not empty, get the first date entry and stop looking
            if (!date.isEmpty())
            {
                return ToolsDateTime.convertDateEclipseToJava(date);
            }// END IF(!date.isEmpty())
        }// END for(each row in the array)
        
        return null;
    }// END getAutoFillInDate() method
    
    /**
     * Sets the lock date with the new locked date and converts it into Java date to be input into the countDate.
     * @param newLockedDate - the new lock date that was received back from the host.
     */
    private void setLockedDate(String newLockedDate)
    {
        this.lockedDate = newLockedDate;
        if (this.lockedDate != null && !this.lockedDate.isEmpty())
        {
            this.countDate = ToolsDateTime.convertDateEclipseToJava(newLockedDate);
            // The lock date also becomes the count date, so every new count on this sheet uses it.
            this.readOnlyLockedDateInput.setDisplayString(ToolsDateTime.convertEclipseDate(newLockedDate));
        }
        else
        {
            this.readOnlyLockedDateInput.setDisplayString("There is no lock date for this count.");
        }
    }// END setLockedDate() method
    
    /**
     * Validates the location format for use on the host.
     * @param location the location to be validated.
     * @return null if valid, otherwise the error message.
     */
    private String validateLocation(String location)
    {
        if (location != null && !location.isEmpty())
        {
            // if the location type is not a valid one
            if (!this.validLocationTypes.contains(location.substring(0, 1)))
            {
                StringBuilder locationTypes = new StringBuilder(100);
                
                for (String item : this.validLocationTypes)
                {
                    locationTypes.append(item);
                    locationTypes.append('\n');
                }// END for(locationTypes)
                return "Invalid location type. Please enter on of the following valid location type(s):\n"
                        + locationTypes.toString();
            }
            // if there are too many "~" in this string
            else if (getOccurenceCount(location, "~") > 2)
            {
                return "Invalid location--too many ~'s";
            }
        }
        else
        {
            return "You must enter a location.";
        }
        
        return null;
    }// END validateLocation() method
    
    /**
     * Clears the search results on the screen.
     */
    private void clearSearchResults()
    {
        this.productResultsLabel.clearValue();
        this.productSearchControlIds = null;
        this.productSearchInput.clearValue();
        this.productSearchResults.clearValue();
    }// END clearSearchResults() method
       
    /**
     * Goes to controlId in the screen display at the index <br>
     * @param selectedIndex - the index to go to in the control id array. 
     */
    private void gotoSearchResultIndex(int selectedIndex)
    {
        // can't do anything without a valid count Id
        if (!this.hasCountId())
        {
            return;
        }
        
        // nothing is selected
        if (selectedIndex < 0)
        {
            return;
        }
        
        // if they are asking for an index greater than the length of the control Ids
        if (selectedIndex >= this.productSearchControlIds.length)
        {
            LOGGER.warn("The array of found control Ids has become unsynced to the display list. -- PhysicalCountLoadIn.valueChanged.  SelectedIndex:" + selectedIndex);
            EclipseOptionPane.showErrorMessage("unsync_error", this, "The product search result data for the selected control could not be located--it was not loaded.");
            return;
        }
        // get the control Id to display
        int controlId = this.productSearchControlIds[selectedIndex];
        // bring up that control Id's attributes
        this.viewControlId(this.getCountId(), controlId);            
    }// END gotoSearchResultIndex() method
    
    /**
     * Searches the host for the given productId by sending it to the host and<br>
     * updates the product search screen after performing the search.
     * @param countId - the count ID to search for the given product
     * @param productId - the product ID to search for
     */
    private void searchForProduct(String countId, String productId)
    {
        // create the array of input information
        EDynArray inputArray = new EDynArray();
        inputArray.set(1, PhysicalCountLoadIn.ACTION_SEARCH_PRODUCT);
        inputArray.set(2, productId);
        
        // send the information to the host
        EDynArray outputArray;
        try
        {
            outputArray = this.inputChangeToHost(countId, inputArray);    
        }
        catch (Exception ex)
        {
            LOGGER.error("Unable to call PHYS.COUNT.GET.DATA", ex);
            EclipseOptionPane.showErrorMessage("unable_to_get_product"
                    , this, "There was an error while searching for the product.");
            return;
        }
        
        // update the interface
        int resultsCount = outputArray.dcount(5, 1);
        this.productSearchControlIds = new int[resultsCount];
        
        // create a list for storing all of the results and their respective control Ids.
        DefaultListModel listModel = new DefaultListModel();
        
        // go through all of the result
        for (int i = 1; i <= resultsCount; i++)
        {
            int resultingControlId = outputArray.get(5, 2, i).toInt(); 
            // store the control Ids--minus one for the index start to 0 instead of 1
            this.productSearchControlIds[i - 1] = resultingControlId;
            
            // add this information to the list model
            listModel.addElement(outputArray.get(5, 1, i).toString() + " at Control Number " + resultingControlId);
        }// END for(resultsCount)
        
        // set the list model into the jlist
        this.productSearchResults.setModel(listModel);
        this.productResultsLabel.setText("Found " + resultsCount + " result(s)");
        
        // if there is only one result, go to that result
        if (resultsCount == 1)
        {
            this.gotoSearchResultIndex(0);
        }
    }// END searchForProduct() method
    
    /***
     * Loads the control records of the given count from the host.
     * @param countId - this is the countId for which we want to view the control records;
     * @param startControlId - this is the control id that we are getting records starting with
     * @param endControlId - this is the end control id that we are getting records ending with
     * @return true if the records were loaded, false if the call to host was unsuccessful.
     */
    private boolean loadControlRecords(String countId, int startControlId, int endControlId)
    {
        EclipseSubroutine subr = new EclipseSubroutine("PHYS.COUNT.GET.DATA", SUBR_ARGUMENT_COUNT);
        subr.setArg(COUNT_ID_INDEX, countId);
        subr.setArg(MIN_CONTROL_INDEX, startControlId);
        subr.setArg(MAX_CONTROL_INDEX, endControlId);
        subr.setArg(TABLE_DATA_INDEX, "1");
        subr.setArg(VALID_LOCATION_TYPES_INDEX, "1");
        try
        {
            subr.call();
        }
        catch (Exception ex)
        {

            LOGGER.error("Unable to call PHYS.COUNT.GET.DATA", ex);
            EclipseOptionPane.showErrorMessage("unable_to_call"
                    , this, "There was an error getting your data.  This physical count sheet could not be loaded.");
            return false;
        }
        
        String errorMessage = formatErrorMessage(subr.getArg(ERROR_MSG_INDEX));
        
        if (errorMessage != null && !errorMessage.isEmpty())
        {
            EclipseOptionPane.showErrorMessage("unable_to_call"
                    , this, "There was an error getting your data:\n"
                    + errorMessage + "\nThis physical count sheet cannot be loaded.");
            return false;
        }
                
        // The host may adjust the requested range, so the returned bounds become the current page.
        // Paging depends on them.
        this.currentStartControlId = Integer.parseInt(subr.getArg(MIN_CONTROL_INDEX));
        this.currentEndControlId = Integer.parseInt(subr.getArg(MAX_CONTROL_INDEX));
        this.tableData = new EDynArray(subr.getArg(TABLE_DATA_INDEX));
        this.additionalData = new EDynArray(subr.getArg(ADDITIONAL_INDEX));
        
        // if they did not define the count date, auto fill it with the first date on any of the displayed control numbers
        if (this.countDate == null)
        {
            this.countDate = this.getAutoFillInDate();
        }
        
        // Valid location types are reloaded with each page, replacing the set loaded with the
        // header.
        EDynArray validLocationTypesArray = new EDynArray(subr.getArg(VALID_LOCATION_TYPES_INDEX));
        int validLocationCount = validLocationTypesArray.dcount(1);
        this.validLocationTypes = new HashSet<String>(validLocationCount);
        
        for (int i = 1; i <= validLocationCount; i++)
        {
            this.validLocationTypes.add(validLocationTypesArray.get(1, i).toString());
        }// END for(valid location types)
   
        return true;
    }// END loadControlRecords() method
    
    /**
     * Gets the header data information from the host for the the given countID
     * @param countId - this is the ID of the count we are getting the information for.
     */
    private boolean refreshCountInformationData(String countId)
    {
        EclipseSubroutine subr = new EclipseSubroutine("PHYS.COUNT.GET.DATA",SUBR_ARGUMENT_COUNT);
        subr.setArg(COUNT_ID_INDEX, countId);
        subr.setArg(HEADER_INDEX, "1");
        subr.setArg(VALID_LOCATION_TYPES_INDEX, "1");
        try
        {
            subr.call();
        }
        catch (Exception ex)
        {
            LOGGER.error("Unable to call PHYS.COUNT.GET.DATA", ex);
            EclipseOptionPane.showErrorMessage("unable_to_call"
                    , this, "There was an error getting your data.  This physical count sheet cannot be loaded.");
            return false;
        }
        
        String errorMessage = formatErrorMessage(subr.getArg(ERROR_MSG_INDEX));
        if (errorMessage != null && !errorMessage.isEmpty())
        {
            EclipseOptionPane.showErrorMessage("unable_to_call", this, "There was an error getting your data:\n" + errorMessage + "\nThis physical count sheet cannot be loaded.");
            return false;
        }
        
        this.headerData = new EDynArray(subr.getArg(HEADER_INDEX));
        // Header field 3 is one past the highest control number, so the last control number is
        // that value minus 1.
        this.lastControlId = this.headerData.get(3).toInt() - 1;
        this.setLockedDate(this.headerData.get(4).toString());
        EDynArray validLocationTypesArray = new EDynArray(subr.getArg(VALID_LOCATION_TYPES_INDEX));
        int validLocationCount = validLocationTypesArray.dcount(1);
        this.validLocationTypes = new HashSet<String>(validLocationCount);
        
        for (int i = 1; i <= validLocationCount; i++)
        {
            this.validLocationTypes.add(validLocationTypesArray.get(1, i).toString());
        }
        
        return true;
    }// END refreshCountInformationData() method
    
    /**
     * Call the system refresh and screen build methods to change the interface based on the new count information data.
     */
    private void refreshCountInformationInterface()
    {        
        if (this.hasCountId() && this.refreshCountInformationData(this.getCountId()))
        {
            this.maxControlLabel.setText(String.valueOf(this.lastControlId));
            this.branchInput.setDisplayString(this.headerData.get(2).toString());
            this.endControlIdInput.setMaximumRange(this.lastControlId);
            // The default range covers the whole count, from 1 to the last control number.
            this.endControlIdInput.setID(String.valueOf(this.lastControlId));
            this.beginControlIdInput.setMaximumRange(this.lastControlId);
            this.beginControlIdInput.setID("1");
            this.gotoControlIdInput.setMaximumRange(this.lastControlId);
            this.countTitleInput.setDisplayString(this.headerData.get(1).toString());
            // Rows from the previous count are cleared. Nothing is loaded until Load Control
            // Numbers is pressed.
            this.countTable.clearTable();
        }
        else
        {
            this.countIdInput.requestFocusInWindow();
        }
    }// END refreshCountInformationInterface() method
    
    /**
     * Refreshes the interface with the current data.
     */
    private void refreshInterface()
    {
        this.countTable.setData(this.tableData, false, ADDITIONAL_DATA_KEY, this.additionalData);
        this.branchInput.setDisplayString(this.headerData.get(2).toString());
        this.endControlIdInput.setMaximumRange(this.lastControlId);
        this.beginControlIdInput.setMaximumRange(this.lastControlId);
        this.gotoControlIdInput.setMaximumRange(this.lastControlId);
        this.beginControlIdInput.setID(String.valueOf(this.currentStartControlId));
        this.endControlIdInput.setID(String.valueOf(this.currentEndControlId));
        this.countTitleInput.setDisplayString(this.headerData.get(1).toString());
    }
    
    /**
     * Validates the passed location with the control number and product ID by sending it to the host for validation.
     * @param countId - the count ID
     * @param controlId - the control ID
     * @param location - the location to validate
     * @param productId - the product ID to validate
     * @return true if successfully validated, false otherwise.
     */
    public boolean validateLocationOnHost(String countId, String controlId, String location, String productId)
    {        
        // create the input array
        EDynArray inputArray = new EDynArray();
        inputArray.set(1, ACTION_VALIDATE_LOCATION);
        inputArray.set(2, controlId);
        inputArray.set(3, location);
        inputArray.set(4, productId);
        
        // update the host
        try
        {
            this.inputChangeToHost(countId, inputArray);
        }
        catch (SessionException ex)
        {
            // A communication failure is reported through the shared message field, which callers
            // read after a false result.
            this.lastInputChangeErrorMessage = "There was an error while validating your location.";
            return false;
        }

        // if there was an error, the error message stays set
        String errorMessage = this.getLastInputChangeErrorMessage();
        if (errorMessage != null && !errorMessage.isEmpty())
        {
            return false;
        }
        
        return true;
    }// END validateLocationOnHost() method
    
    private boolean viewControlId(String countId, int controlId)
    {
    	// The count column is chosen so the cursor lands where a count is typed.
    	int	tableColToSelect = getCountColumn();
    	
        // get the row of where this control Id is located--the first column
        // identifies whether it also needs to be displayed.
        int tableRowToSelect = this.getCountTableRowIndexByControlId(controlId);
        
        // if the control Id is currently displayed
        if (tableRowToSelect > -1)
        {
            // create the timer used for spawning the selection following the setting of the model
            final int rowToSelect = tableRowToSelect;
            final int colToSelect = tableColToSelect;
            Timer t = new Timer(250, new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    PhysicalCountLoadIn.this.countTable.selectCellAt(rowToSelect, colToSelect);
                }// END actionPerformed() method
            });
            t.setRepeats(false);
            t.start();
        }
        else if(loadControlRecords(countId, controlId, controlId+PAGE_SIZE) == true)
        	{
        		this.refreshInterface();
        		this.countTable.selectCellAt(0, tableColToSelect);
        		this.countTable.requestFocusInWindow();
        		
        	}
        else 
        	return false;
        return true;
    }// END viewControlId() method
    
    /**
     * The Count column is looked up by heading in case the columns were reordered. If no column
     * has that heading, column 3 is used.
     */
    public int getCountColumn() {
    	int col = 3;
    	
    	if(this.countTable.getColumnName(col).equals(COUNT_HEADING))
    		return col;
    	
    	int columnCount = countTable.getColumnCount();
    	
    	for(int i = 0; i < columnCount; i++) 
		 if(this.countTable.getColumnName(i).equals(COUNT_HEADING)) {
			 col = i;
			 break;
		 }
    	return col;//falls back to 3 if no column is named for counts
    }
}// END PhysicalCountLoadIn class
