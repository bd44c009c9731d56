package com.obnedor.maintenance.branch;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
* This class allows the user to create and maintain 3Delta Additional credit card information. 
*  
*/

public class BranchCC3DeltaAdditional extends BranchCCAdditional
implements InputChangeListener

{
  //*******************************************************************
  //Fields
  //*******************************************************************
  
  protected EDynArray addl_data;  
  
  protected InputField credit_user_id;
  protected InputField credit_password;
  protected InputField debit_user_id;
	protected InputField debit_password;

  protected boolean view_only;
  
  //*******************************************************************
  /**
   * Constructor.
   * 
   * @param addl_data additional credit card data
   * @param branch_id id of selected branch
   * @param view_only flag indicating if page should be read only
   */
	
  public BranchCC3DeltaAdditional(EDynArray addl_data,
                                  String branch_id,
				 	                        boolean view_only)
  {
	// The base constructor already stores these values. They are set again because this class
	// declares its own addl_data and view_only fields, which hide the base ones.
	super(addl_data, branch_id, view_only);
    // This is the caller's array, not a copy, so edits land directly in the caller's data.
    this.addl_data = addl_data;
    this.branch_id = branch_id;
	this.view_only = view_only;
  }


  //*******************************************************************
	
  protected JPanel createMainPanel()
  {
    JPanel main_panel = new JPanel(new BorderLayout());
 
	  //Initialize inputs 
	  
	  credit_user_id = new InputField("", null, 20, true);
    credit_user_id.setPreferredWidth(15);
    // Each input gets the same listener and view-only handling.
    initializeInput(credit_user_id);
    
    credit_password = new InputField("", null, 20, true);
    credit_password.setPreferredWidth(15); 
    initializeInput(credit_password);
    
    debit_user_id = new InputField("", null, 20, true);
    debit_user_id.setPreferredWidth(15);
    initializeInput(debit_user_id);
    
    debit_password = new InputField("", null, 20, true);
    debit_password.setPreferredWidth(15); 
    initializeInput(debit_password);
    
    //Create main input panel
    
    InputPanel main_input_panel = new InputPanel();
    main_input_panel.add("Credit User ID", credit_user_id);
    main_input_panel.add("Credit Password", credit_password);
    main_input_panel.add("Debit User ID", debit_user_id);
    main_input_panel.add("Debit Password", debit_password);

		// Add main panel to this panel
    
    main_panel.add(main_input_panel, BorderLayout.CENTER);
     
    return main_panel;
  }

  //*****************************************************************  
  /**
   * In the method we register this class as the input's change listener
   * and make it view only aware.
   *
   * @param input to be added
   */  
  private void initializeInput(InputField input)
  {
    input.addInputChangeListener(this);   
    addViewOnlyComponent(input); 
  }
  
  //*****************************************************************
  /** 
   * Process actions on when the window is opened
   *  
   * @param evt frame event
   */  
  public void frameOpened(EclipseFrameEvent evt)
  { 
    // Clears any earlier return value before the fields are filled from the data.
    setReturnValue("");
    displayData();
  }

  //*****************************************************************
  private void setChanged(boolean changed)
  {
     // Writes the base class flag, which didDataChange and getData read.
     super.changed = changed;
  } 
  
  //*******************************************************************  
  /**
   * Load data from additional credit card data into input controls.
   */  
   
  protected void displayData()
  {    
	  // Values 1 to 4 of the first attribute are, in order: credit user, credit password, debit
	  // user and debit password. inputValueChanged must write back to the same positions.
	  credit_user_id.setValue(addl_data.get(1,1));
	  credit_password.setValue(addl_data.get(1,2));
	  debit_user_id.setValue(addl_data.get(1,3));
	  debit_password.setValue(addl_data.get(1,4));
    credit_user_id.requestFocus();
  }

  //*******************************************************************  
  /**
   * At this point the data is not save to this point only to local data, 
   * are save later when 'OK' is hit in base class.
   */
   
  public void inputValueChanged(InputChangeEvent evt)
  {
    Object src = evt.getSource();
    if (src.equals(credit_user_id))
    {
      // Each edit is written straight into the shared array. Cancel only clears the changed flag;
      // it does not undo these writes.
      addl_data.set(1, 1, credit_user_id.getID().toString());
      setChanged(true);
    }
    else if (src.equals(credit_password))
    {
      addl_data.set(1, 2, credit_password.getID().toString());
      setChanged(true);
    }
    else if (src.equals(debit_user_id))
    {
      addl_data.set(1, 3, debit_user_id.getID().toString());
      setChanged(true);
    }
    else if (src.equals(debit_password))
    {
      addl_data.set(1, 4, debit_password.getID().toString());
      setChanged(true);
    }
  }

}
