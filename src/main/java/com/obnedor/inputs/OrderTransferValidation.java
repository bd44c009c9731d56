package com.obnedor.inputs;

import com.obnedor.BranchTerritoryList;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ViewUserHistory;
import com.obnedor.orderentry.TransferInitialOrderDialog;

/**
 * Special validation for accepting Order #, Territory #, or Branch #.
 */

public class OrderTransferValidation extends BranchValidation
{

  /*--------------------------------------------------------------------------*/
  public OrderTransferValidation(boolean show_user_history)
  {
    // Default mode 0 without the ignore flag; the mode decides which branch/territory dialog the
    // parent builds.
    super(0, false);

    // When false, an empty help request falls through to branch selection instead of the history
    // window.
    this.show_user_history = show_user_history;
  }

  /*--------------------------------------------------------------------------*/
  public OrderTransferValidation( boolean show_user_history, boolean ignore_auth ) 
  {
    // Select the dialog mode from the AUTH.BRANCH.TRANSFER control setting
    super( Tools.uniBoolean(
      Tools.readRecord("CONTROL", "AUTH.BRANCH.TRANSFER", 1)) ? 
        16 : 27, ignore_auth );
        
    // Mode is 16 when the AUTH.BRANCH.TRANSFER control flag is true, otherwise 27.
    this.show_user_history = show_user_history;
  }

  /*--------------------------------------------------------------------------*/
  /**
   * Validation method.
   */
  public int validate(InputField field, Object word, boolean help, String input_mode)
  {

    // ----- Initialization ---------------------------------------------------

    String data_text = word.toString().toUpperCase();   // Data to validate

    // ----- Get user input if none was entered -------------------------------

    if (data_text.equals("") && help && show_user_history)
    {
      // Show user history; get selection
      data_text = showUserHistory(field);

      // Check if user canceled selection
      if (data_text.equals("")) return 1;

      // Set the order id
      oid = data_text;

      // Fire valid data event
      fireAllData(field, data_text, data_text);

      // Return "no error"
      return 0;
    }

    // ----- Validate a transfer order id -------------------------------------

    else
    if (!data_text.equals("") && data_text.startsWith("T"))
    {
      // Order id length comes from common field 67; ids of this length or of exactly 8 characters
      // are treated as ledger ids.
      int oid_length = Tools.uniInt(Common.getField(67));

      // Trim any extension
      int pos = data_text.indexOf(".");
      // Only a dot after the first character counts, so "T123.001" becomes "T123" while a leading
      // dot is kept.
      if (pos > 0) data_text = data_text.substring(0,pos);

      // Whittle down the list of possibilities
      if (data_text.length() == oid_length || data_text.length() == 8)
      {
        // Validate that the order exists
        EDynArray order = Tools.readRecord("LEDGER", data_text);

        // Check for nonexistent order
        if (order != null)
        {
          // The order id is cached only after the ledger read succeeds, so a failed lookup leaves
          // the previous oid in place.
          oid = data_text;
          fireAllData(field, data_text, data_text);
          return 0;
        }

        // Return the default error result
        return 1;
      }

      else

      // Process a normal branch number
      {
        // Validate or get a branch number
        int valid = validateBranch(field, word, help, input_mode);

        // A return of 2 passes through unchanged here, unlike the non-"T" path below, which
        // converts it to 0.
        if (valid == 0)
        {
          // Set the customer number
          getBranchEntity();

          // Callers read getOID() as empty to tell a branch entry from an order entry.
          oid = "";

          // The field receives the branch number resolved by validateBranch, not the typed text.
          data_text = br;

          // Fire the data found event
          fireAllData(field, data_text, data_text);
        }

        // Return 0=good, 1=cancelled or bad data, 2=Multiple BR# from Terr
        return valid;
      }
    }

    else
    if (data_text.equals("."))
    {
      // Get the calling window
      ContentPane content_pane = field.getContentPane();

      // Make sure the correct type of calling window was used
      if (!(content_pane instanceof TransferInitialOrderDialog))
      {
        // Only a TransferInitialOrderDialog can list the session's open transfers; any other
        // window rejects "." as bad data.
        return 1;
      }

      // Open the appropriate window to get the order
      TransferInitialOrderDialog dialog = (TransferInitialOrderDialog) content_pane;

      // Get the order id from the dialog
      String order_id = dialog.openTransferSelectDialog(false);

      // Validate the order result
      if (order_id == null)
      {
        // Display an error message
        String message = "Could not find any previously opened transfers for this session.";
        // A null result means no transfers were opened in this session, which is distinct from the
        // user cancelling.
        EclipseOptionPane.showErrorMessage("validate", field.getContentPane(), message);

        return 1;
      }
      else
      if (order_id.equals(""))
      {
        // An empty id means the selection dialog was cancelled, so it fails without a message.
        return 1;
      }

      // Cache the order id.
      oid = order_id;

      // Fire valid data event
      fireAllData(field, order_id, order_id);

      // Return "no error"
      return 0;
    }

    else
    if (data_text.equals(".."))
    {
      // Display an error message
      String message = "Could not find any previously opened transfers for this session.";
      // ".." always gets the no-transfers error and never opens a dialog.
      EclipseOptionPane.showErrorMessage("validate2", field.getContentPane(), message);

      return 1;
    }

    else
    {
      // Validate or get a branch number
      int valid = validateBranch(field, word, help, input_mode);

      // Success clears oid, so a branch entry never leaves a stale transfer order id behind.
      if (valid == 0)
      {
        // Set the customer number
        getBranchEntity();
        
        // Callers read getOID() as empty to tell a branch entry from an order entry.
        oid = "";
        
        data_text = br;

        // Fire the data found event
        fireAllData(field, data_text, data_text);
      }
      else
      if (valid == 2)
      {
        // Return branch# with note indicating territory# was input
        fireAllData(field, br, data_text);

        // Return "no error"
        valid = 0;        
      }
      
      // Return 0=good, 1=cancelled or bad data
      return valid;
    }
  }

  /*--------------------------------------------------------------------------*/
  /**
   * Validates the branch number input against the branch territory sort list.
   */
  protected int validateBranch(InputField field, Object word, boolean help, String mode)
  {

    // ----- Initialization ---------------------------------------------------

    boolean invalid_data = false;     // Flag for the validation result

    // Result layout: attribute 1 holds the branch list, attribute 2 the comma-separated display
    // text.
    EDynArray result      = new EDynArray();   // Populated by validation
    EDynArray select_list = new EDynArray();   // Populated by the dialog

    // Cache the data from the field
    String old_id = field.getID();
    // The previous id and display are kept so that cancelling restores the field instead of
    // blanking it.
    String old_disp = field.getDisplayString();

    // ----- Validate input ---------------------------------------------------

    if (help)
    {
      // Set flag to read the input component field
      invalid_data = true;
    }
    else
    // Call default validation method
    {
      // Validate the input against branch and territory styles
      invalid_data = !getValidatedValues(word, result);

      // Check the result for bad data
      if (!invalid_data)
      {
        // Permit branch/territory numbers
        result.set(2, result.get(2).toString().replace('\u00fd', ','));
      }

      else
      {
        // Clear the result
        result.setValue("");
      }
    }

    // ----- Activate the select dialog ---------------------------------------

    boolean user_cancel = false;  // Set to true when user presses CANCEL

    // Activate the dialog and assure valid entry or user cancellation
    while (invalid_data && !user_cancel)
    {
      // Show a branch number dialog box
      int return_opt = input_dialog.showDialog(field.getContentPane());

      // ----- OK was pressed ---------------------------------------------------

      if (return_opt == 0)
      {
        // Set the territory selections (with terr format ids)
        select_list.setValue(input_dialog.getSelectedTerritories());

        // Get the constituent branches from the territories
        EDynArray unique_br_list = BranchTerritoryList.getConstituentBranches(new EDynArray(Tools.raise(select_list)));

        // Get branches already added
        EDynArray temp_br_list = input_dialog.getSelectedBranches();

        // Process input branches
        int branch_count = temp_br_list.dcount(1);
       
        // Each explicitly chosen branch is appended only when none of the selected territories
        // already covers it, so the list never holds duplicates.
        for (int i = 1; i <= branch_count; i++)
        {
          // Get the current branch item
          String curr_item = temp_br_list.get(1,i).toString();
           
          // A locate result of zero or less means the branch was not found in the territory
          // expansion.
          if (Tools.locate(curr_item, unique_br_list, 0) <= 0)
          { 
            // This is not in the list already
            select_list.set(1, -1, curr_item);
          }
        }

        // Clear the invalid_data flag
        invalid_data = false;

        // Populate the result
        result.setValue(Tools.lower(
          BranchTerritoryList.getConstituentBranches(new EDynArray(Tools.raise(select_list))))
            + "\u00fe" + select_list.toString().replace('\u00fd', ','));
      }

      // ----- CANCEL was pressed -----------------------------------------------

      else
      if (return_opt == 2)
      {
        // No entry recorded
        if (old_id.equals(""))
        {
          // Reset flag
          invalid_data = true;

          // Set flag to exit
          user_cancel = true;

          // Clear the result
          result.setValue("");
        }

        // Restore cached data from field
        else
        {
          // Return cached data to validator
          result.setValue(old_id + "\u00fe" + old_disp);

          // Clear the invalid data flag
          invalid_data = false;
        }
      }
    }

    // ----- Prepare the result to return -------------------------------------

    // Get the string value
    String result_str = result.toString();

    // If none of the components could be validated, return the error code
    if (result_str.equals(""))
    {
      // Fire an invalid data event
      fireInvalidData(field);

      // Reached when the user cancels with no earlier value, or when typed input fails validation.
      return 1;
    }

    // ----- Set the required fields with the validated entry -----------------

    // Retrieve the selected branch number
    br = result.get(1).toString();

    // Return 0=good, 1=cancelled or bad data, 2=Multiple BR# from Terr
    return (result.dcount(1) > 1 ? 2 : 0);
  }

  
  /*--------------------------------------------------------------------------*/
  /**
   * Gets the customer number for the currently processed entity.
   */
  protected void getBranchEntity()
  {
    // Initialization
    cn = "";

    // Check for empty branch number
    if (br.equals("")) return;

    // Read the associated territory record
    EDynArray br_cn = Tools.readRecord("TERRITORY", br, 4);

    // Set the customer number attribute - assure non-null return
    cn = (br_cn == null) ? "" : "" + br_cn;

    // cn is always non-null: empty when there is no branch or no territory record.
    return;
  }

  
  /*--------------------------------------------------------------------------*/
  /**
   * CN getter
   */
  public String getCN()
  {
    return cn;
  }

  /*--------------------------------------------------------------------------*/
  /**
   * Shows the user history and returns the selected value.
   */
  protected String showUserHistory(InputField field)
  {
    // Window type for the user history
    int type = ViewUserHistory.TRANSFER_ORDERS;

    // Create a view user history window
    ViewUserHistory history = new ViewUserHistory(type);

    // Show the window and get the data returned
    return EclipseWindowController.showDialog(field.getContentPane(), history, true);
  }

  /*--------------------------------------------------------------------------*/
  /** 
   * Returns the branch for the current entity.
   *
   * @return the branch number for this object
   */
  public String getBranch()
  {
    // Retrieve the class attribute
    return br;
  }

  /*--------------------------------------------------------------------------*/
  /**
   * Returns the order id.
   */
  public String getOID()
  {
   // Return the instance attribute
   return oid;
  }

  /*--------------------------------------------------------------------------*/
  /** 
   * Class attributes
   */
  protected String oid          = "";  // Order id for the transfer
  /**
   * Filled by getBranchEntity from attribute 4 of the TERRITORY record.
   */
  protected String cn           = "";  // Customer number for the branch
  /**
   * Value of attribute 1 of the validated result, which may list several branches.
   */
  protected String br           = "";  // Branch number (or composite)

  protected boolean show_user_history;
}
