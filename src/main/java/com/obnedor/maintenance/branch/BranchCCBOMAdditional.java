/*
 * Presents sixteen text inputs for one branch's additional card settings, stored in positions 1 to
 * 16 of attribute 1 of the shared addl_data array. The base class builds the layout by calling
 * createMainPanel and adds its OK and Cancel buttons and status bar. When the frame opens,
 * displayData copies each position into its input. Each edit is copied straight back into
 * addl_data and marks the base class's changed flag. The base getData then returns addl_data only
 * while that flag is set, and Cancel clears it.
 */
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
 * This class allows the user to create and maintain BOM Additional credit 
 * card information.
 *
 */

public class BranchCCBOMAdditional extends BranchCCAdditional
implements InputChangeListener

{
  //*******************************************************************
  //Fields
  //*******************************************************************
  
  protected EDynArray addl_data;  
  
  /**
   * Each input owns one position of attribute 1, in the order used by displayData and
   * inputValueChanged: dna_user_call_address is 1 and tax_id is 16.
   */
  protected InputField 
    dna_user_call_address,
    user_call_data,
    default_operator_id,
    default_supervisor_id,
    supervisor_pan_number,
    visa_merchant_number,
    mc_merchant_number,
    ax_merchant_number,
    disc_merchant_number,
    dc_cb_merchant_number,
    originator_id,
    category_code,
    login,
    password,
    remote_filename,
    tax_id;

  /**
   * Declared alongside the base class's view_only, so this class and its parent each hold their
   * own copy, both set from the same constructor argument.
   */
  protected boolean view_only;
  
  //*******************************************************************
  /**
   * Constructor.
   *
   */

  public BranchCCBOMAdditional(EDynArray addl_data,
                                  String branch_id,
								 	             boolean view_only)
  {
	// The super call sets the window title, the view-only state and the branch label text before
	// any inputs exist.
	super(addl_data, branch_id, view_only);
    // This field and the parent's addl_data both refer to the array passed in, so edits written
    // here are what the base getData returns.
    this.addl_data = addl_data;
    this.branch_id = branch_id;
	  this.view_only = view_only;
  }


  //*******************************************************************
	
  protected JPanel createMainPanel()
  {
    // The base initContent places this panel in the center, above the buttons and status bar.
    JPanel main_panel = new JPanel(new BorderLayout());
 
	  //Initialize inputs 
	  dna_user_call_address = new InputField("dna_inp", null, 25, true);
      // Each input gets the same width settings and is then registered by initializeInput for
      // change events and view-only handling.
      dna_user_call_address.setPreferredWidth(20);
      initializeInput(dna_user_call_address);

    user_call_data = new InputField("user_inp", null, 25, true);
      user_call_data.setPreferredWidth(20); 
      initializeInput(user_call_data);

    default_operator_id = new InputField("operator_inp", null, 25, true);
      default_operator_id.setPreferredWidth(20); 
      initializeInput(default_operator_id);

    default_supervisor_id = new InputField("supervisor_inp", null, 25, true);
      default_supervisor_id.setPreferredWidth(20); 
      initializeInput(default_supervisor_id);

    supervisor_pan_number = new InputField("pan_inp", null, 25, true);
      supervisor_pan_number.setPreferredWidth(20); 
      initializeInput(supervisor_pan_number);
	
    // The MC input is built before the VISA input, but screen order comes from the add calls below
    // and storage order from displayData.
    mc_merchant_number = new InputField("merch_inp", null, 25, true);
      mc_merchant_number.setPreferredWidth(20); 
      initializeInput(mc_merchant_number);
	
    visa_merchant_number = new InputField("visa_inp", null, 25, true);
      visa_merchant_number.setPreferredWidth(20); 
      initializeInput(visa_merchant_number);
	
    ax_merchant_number = new InputField("ax_inp", null, 25, true);
      ax_merchant_number.setPreferredWidth(20); 
      initializeInput(ax_merchant_number);
 	
    disc_merchant_number = new InputField("disc_inp", null, 25, true);
      disc_merchant_number.setPreferredWidth(20); 
      initializeInput(disc_merchant_number);
	
    dc_cb_merchant_number = new InputField("dc_inp", null, 25, true);
      dc_cb_merchant_number.setPreferredWidth(20); 
      initializeInput(dc_cb_merchant_number);

    originator_id = new InputField("originator_inp", null, 25, true);
      originator_id.setPreferredWidth(20); 
      initializeInput(originator_id);
    
    category_code = new InputField("category_inp", null, 25, true);
      category_code.setPreferredWidth(20); 
      initializeInput(category_code);

    login = new InputField("login_inp", null, 25, true);
      login.setPreferredWidth(20); 
      initializeInput(login);

    password = new InputField("pass_inp", null, 25, true);
      password.setPreferredWidth(20); 
      initializeInput(password);

    remote_filename = new InputField("remote_inp", null, 25, true);
      remote_filename.setPreferredWidth(20); 
      initializeInput(remote_filename);

    tax_id = new InputField("tax_inp", null, 25, true);
      tax_id.setPreferredWidth(20); 
      initializeInput(tax_id);

	  // Create input panel
	
      InputPanel main_input_panel = new InputPanel();
	
      // Labels appear in the order they are added, and this order follows the storage positions 1
      // to 16.
      main_input_panel.add("DNA User Call Address", dna_user_call_address);
      main_input_panel.add("User Call Data (ASCII)", user_call_data);
      main_input_panel.add("Default Operator ID", default_operator_id);
      main_input_panel.add("Default Supervisor ID", default_supervisor_id);
      main_input_panel.add("Supervisor PAN Number", supervisor_pan_number);
      main_input_panel.add("VISA Merchant Number", visa_merchant_number);
      main_input_panel.add("MC Merchant Number", mc_merchant_number);
      main_input_panel.add("AX Merchant Number", ax_merchant_number);
      main_input_panel.add("Disc Merchant Number", disc_merchant_number);
      main_input_panel.add("DC/CB Merchant Number", dc_cb_merchant_number);
      main_input_panel.add("Originator ID", originator_id);
      main_input_panel.add("Category Code", category_code);
      main_input_panel.add("Login", login);
      main_input_panel.add("Password", password);
      main_input_panel.add("Remote Filename", remote_filename);
      main_input_panel.add("Tax ID", tax_id);

	// Add main panel to this panel
    
    main_panel.add(main_input_panel, BorderLayout.CENTER);
     
    return main_panel;
  }

  //*****************************************************************  
  /**
   * In the method we register this class as the input's change listener
   * and make it view only aware.
   *
   * @param input to be intialized
   */  
  private void initializeInput(InputField input)
  {
    // Without this registration, edits to the input would never reach addl_data or set the changed
    // flag.
    input.addInputChangeListener(this);   
    // Registering the input here lets the pane's view-only setting lock it along with the other
    // inputs.
    addViewOnlyComponent(input); 
  }
  
  //*****************************************************************
  /** 
   * Process actions on when the window is opened
   *  
   * @param evt frame event
   */ // frameOpened
   
  public void frameOpened(EclipseFrameEvent evt)
  { 
    // The return value is cleared before loading, so each opening of the frame starts without a
    // leftover result.
    setReturnValue("");
    // Data is loaded on frame open rather than in the constructor, because the inputs exist only
    // after createMainPanel has run.
    displayData();
  }

  //*****************************************************************
  /**
   * Set the 'change' flag for the class.
   *
   * @param changed indicating if content changed
   */  
   
  private void setChanged(boolean changed)
  {
     // This writes the base field read by didDataChange and getData, which the base class resets
     // when Cancel is pressed.
     super.changed = changed;
  } 
  
  //*******************************************************************  
  /**
   * Load data from additional credit card data into input controls.
   */  
   
  protected void displayData()
  {    
      // Each input shows the value at its position, for example VISA at position 6 and MC at
      // position 7.
      dna_user_call_address.setValue(addl_data.get(1,1));
      user_call_data.setValue(addl_data.get(1,2));
      default_operator_id.setValue(addl_data.get(1,3));
      default_supervisor_id.setValue(addl_data.get(1,4));
      supervisor_pan_number.setValue(addl_data.get(1,5));
      visa_merchant_number.setValue(addl_data.get(1,6));
      mc_merchant_number.setValue(addl_data.get(1,7));
      ax_merchant_number.setValue(addl_data.get(1,8));
      disc_merchant_number.setValue(addl_data.get(1,9));
      dc_cb_merchant_number.setValue(addl_data.get(1,10));
      originator_id.setValue(addl_data.get(1,11));
      category_code.setValue(addl_data.get(1,12));
      login.setValue(addl_data.get(1,13));
      password.setValue(addl_data.get(1,14));
      remote_filename.setValue(addl_data.get(1,15));
      tax_id.setValue(addl_data.get(1,16));
    
    // Focus goes to the first input in screen order.
    dna_user_call_address.requestFocus();
  }

  //*******************************************************************  
  /**
   * At this point the data is not save to this point only to local data, 
   * are save later when 'OK' is hit in base class.
   */
   
  public void inputValueChanged(InputChangeEvent evt)
  {
    // The event source is compared against each input to pick the storage position.
    Object src = evt.getSource();
    if (src.equals(dna_user_call_address))
    {
      // Each edit overwrites only its own position, so the other fifteen values keep whatever
      // displayData loaded.
      addl_data.set(1, 1, dna_user_call_address.getID().toString());
      setChanged(true);
    }
    else if (src.equals(user_call_data))
    {
      addl_data.set(1, 2, user_call_data.getID().toString());
    }
    else if (src.equals(default_operator_id))
    {
      addl_data.set(1, 3, default_operator_id.getID().toString());
    }
    else if (src.equals(default_supervisor_id))
    {
      addl_data.set(1, 4, default_supervisor_id.getID().toString());
    }
    else if (src.equals(supervisor_pan_number))
    {
      addl_data.set(1, 5, supervisor_pan_number.getID().toString());
    }
    else if (src.equals(visa_merchant_number))
    {
      // The VISA number goes to position 6, matching where displayData read it from.
      addl_data.set(1, 6, visa_merchant_number.getID().toString());
    }
    else if (src.equals(mc_merchant_number))
    {
      addl_data.set(1, 7, mc_merchant_number.getID().toString());
    }
    else if (src.equals(ax_merchant_number))
    {
      addl_data.set(1, 8, ax_merchant_number.getID().toString());
    }
    else if (src.equals(disc_merchant_number))
    {
      addl_data.set(1, 9, disc_merchant_number.getID().toString());
    }
    else if (src.equals(dc_cb_merchant_number))
    {
      addl_data.set(1, 10, dc_cb_merchant_number.getID().toString());
    }
    else if (src.equals(originator_id))
    {
      addl_data.set(1, 11, originator_id.getID().toString());
    }
    else if (src.equals(category_code))
    {
      addl_data.set(1, 12, category_code.getID().toString());
    }
    else if (src.equals(login))
    {
      addl_data.set(1, 13, login.getID().toString());
    }
    else if (src.equals(password))
    {
      addl_data.set(1, 14, password.getID().toString());
    }
    else if (src.equals(remote_filename))
    {
      addl_data.set(1, 15, remote_filename.getID().toString());
    }
    else if (src.equals(tax_id))
    {
      // Position 16 is the last slot this class reads or writes.
      addl_data.set(1, 16, tax_id.getID().toString());
    }
    // Only the inputs above report changes here, so any edit marks the data changed
    setChanged(true);
  }

}
