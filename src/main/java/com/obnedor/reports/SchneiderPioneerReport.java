package com.obnedor.reports;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Used to select the report parameters for the Schneider Pioneer Program.
 */
public class SchneiderPioneerReport extends AbstractReportPane
{
  /** The branch selection input. */
  private BranchInputField branchInput;
  
  /** The start date entry input. */
  private DateInput startDateInput;
  
  /** The end date entry input. */
  private DateInput endDateInput;
  
  /** Price line to include */
  private InputField priceLines;
  
  /** Distributor ID. */
  private InputField distributorID;
  
  /** CSV mode. */
  private InputField doCSV;
  
  /** Cost override codes that prevent rebate calc. */
  private InputField costCodes;
  
  /**
   * Last saved values for price lines, distributor ID, CSV mode and cost codes, in positions 1 to
   * 4; this is the baseline used to decide whether saving is needed.
   */
  private EDynArray screenDefaults;
  
  /** The screen setting key. */
  private static final String USER_SCREEN_SETTINGS = "Schneider Pioneer Program Settings";
  

  /**
   * Build the required components for the report selection panel.
   */
  @Override
  protected void buildComponents()
  {
      setLayout(new BorderLayout());
      add(createFields(), BorderLayout.NORTH);
      // Defaults are applied after createFields, because they write into the fields it creates.
      getUserScreenDefaults();
      
      return;
  }
  
  /**
   * Retrieves the screen defaults for the current user.
   */
  protected void getUserScreenDefaults()
  {
      String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
      
      if(!defaults.equals(""))
      {
          // The saved setting is one string and is raised so that each field has its own position.
          screenDefaults = new EDynArray(defaults).raise(1);
      }
      else
      {
          // set up default user defaults
          screenDefaults = new EDynArray();
          screenDefaults.set(1, "");
          screenDefaults.set(2, "");
          // CSV mode defaults to 0, and only "1" sets the field to Yes; any other value keeps the
          // "No" that createFields set.
          screenDefaults.set(3, 0);
          screenDefaults.set(4, "");
      }
      
      if(!screenDefaults.get(1).toString().isEmpty())
        priceLines.setValue(screenDefaults.get(1)); 
      
      if(!screenDefaults.get(2).toString().isEmpty())
          distributorID.setValue(screenDefaults.get(2)); 
      
      if(screenDefaults.get(3).toString().equals("1"))
          doCSV.setValue("1", "Yes"); 
      
      if(!screenDefaults.get(4).toString().isEmpty())
            costCodes.setValue(screenDefaults.get(4));
  }
  
  /**
   * Sets the user default values.
   */
  protected void setUserScreenDefaults()
  {
      // collect the current values
      EDynArray userDefaults = new EDynArray();
      userDefaults.set(1, priceLines.getID());
      userDefaults.set(2, distributorID.getID()); 
      userDefaults.set(3, doCSV.getID());
      userDefaults.set(4, costCodes.getID());
      
      // The setting is written only when a value differs from what was last loaded or written, so
      // an unchanged run does not save again.
      if(!userDefaults.equals(screenDefaults))
      {
          // Lowering flattens the four values into the single string form that
          // getUserScreenDefaults raises again.
          setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1).toString());
          screenDefaults = userDefaults;
      }
  }
  
  /**
   * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
   */
  @Override
  protected String getPhantomRoutine()
  {
      return "SCHNEIDER.PHR.PIONEER";
  }

  /**
   * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
   */
  @Override
  protected String getReportTitle()
  {
      return "Schneider Pioneer Program";
  }

  /**
   * Method to build the fields
   */
  private JPanel createFields()
  {
    branchInput = new BranchInputField("branchInput", 15, true, true);
    startDateInput = new DateInput("startDateInput", true);
    endDateInput = new DateInput("endDateInput", true);
    priceLines = new InputField("priceLines", 
                                new Validation("PRICE.LINE", "MCU"), 
                                20, 
                                true, 
                                "Price Lines",
                                "INC.PRICE.LINES");
    distributorID = new InputField("distributorID", null, 10, true);
    
    doCSV = new InputField("doCSV", new YNValidation(), -1, true);
    doCSV.setValue("", "No");
    
    costCodes = new InputField("costCodes", 
                               new Validation("C:VALID.COST.OVRDS", ""), 
                               20, 
                               true,
                               "Cost Override Codes",
                               "EXC.COST.CODES");
    
    // Make sure the user enters an end date later than the start date
    new StartEndDateVerifier(startDateInput, endDateInput, this);
    
    // Filling in an empty end date with the start date gives a one-day range by default; an end
    // date already entered is left as it is.
    startDateInput.addInputChangeListener(new InputChangeListener()
   {
     @Override
     public void inputValueChanged(InputChangeEvent e)
    {
         if(endDateInput.getID().equals(""))
          endDateInput.setID(e.getNewID());
     }
   });
    
    InputPanel p = new InputPanel();
    p.add("Branch/Territory/All", branchInput);
    p.add("Start Date", startDateInput);
    p.add("End Date", endDateInput);
    p.add("Price Line", priceLines);
    p.add("Distributor ID", distributorID);
    p.add("CSV Mode", doCSV);
    p.add("Cost Override Codes No Rebate", costCodes);
    
    return p;
  }

  /**
   * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
   */
  @Override
  public boolean runReportAllowed()
  {
    if (startDateInput.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "Start date field can not be blank");
      startDateInput.requestFocus();
      return false;
    }
    
    // Branch, start date and end date are required; the first blank field found gets the focus and
    // blocks the run.
    if (endDateInput.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "End date field can not be blank");
      endDateInput.requestFocus();
      return false;
    }
    
    if (branchInput.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed3", this, "Branch field can not be blank");
      branchInput.requestFocus();
      return false;
    }
    
    // Defaults are saved only once the checks pass, so a blocked run saves nothing.
    setUserScreenDefaults();
    
    return true;
  }

  /**
   * Generate the list of parameters to pass to the phantom routine.
   * 
   * @return
   * An EDynArray containing all of the required parameters for the phantom
   * routine.
   */
  @Override
  public EDynArray getParameterList()
  {
      EDynArray param = new EDynArray();

      // The positions 1 to 7 are the order the phantom routine receives its parameters in; keep
      // them in step when fields are added.
      param.set(1, branchInput.getID());
      param.set(2, startDateInput.getID());
      param.set(3, endDateInput.getID());
      param.set(4, priceLines.getID());
      param.set(5, distributorID.getID());
      param.set(6, doCSV.getID());
      param.set(7, costCodes.getID());
      
      return param;
  }

  private static final long serialVersionUID = 1L;
  }
