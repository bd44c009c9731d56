package com.obnedor.maintenance.branch;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseStatusBar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 *
 * This class is the parent of all the various BranchCCxxxAdditional classes.
 * 
 *
 */
 
public abstract class BranchCCAdditional extends ContentPane
implements ActionListener
 
{
  //*****************************************************************
  /**
   * Constructor.
   *
   */
  
  public BranchCCAdditional(EDynArray addl_data,
			  								String branch_id,
                        boolean view_only)
  {
    // The title is fixed for every subclass.
    super("Additional Credit Card Information");
    this.addl_data = addl_data;
    this.view_only = view_only;
    // Must run before initContent creates components, since subclasses register their inputs
    // through addViewOnlyComponent.
    setViewOnly(view_only);
	this.branch_id = branch_id; 
  }

  //*****************************************************************
  /**
   * Initialize the GUI.
   */
   
  public void initContent()
  {
    setLayout(new BorderLayout());
    // Subclasses build the main panel here, after construction. Their input fields are therefore
    // null until initContent has run.
    add(createMainPanel(), BorderLayout.CENTER);
    add(createBottomPanel(), BorderLayout.SOUTH);
  }
    
  //*******************************************************************
         
  protected JPanel createBottomPanel()
  {
    JPanel bottom_panel = new JPanel(new BorderLayout());    
    JPanel buttons = new JPanel(new FlowLayout());
	
	  //Buttons
	   
	  ok_button = new EButton("ok_btn", "OK", 'O', this);
	  can_button = new EButton("cancel_btn", "Cancel", 'C', this);
	   
    // EButton already receives this listener in its constructor. Adding it again may fire
    // actionPerformed twice per click, which is harmless here because both paths only close the
    // window.
    ok_button.addActionListener(this);
    can_button.addActionListener(this);
    
    buttons.add(ok_button);
    buttons.add(can_button);
      
    bottom_panel.add(buttons, BorderLayout.CENTER);
    bottom_panel.add(createStatusBar(), BorderLayout.SOUTH);
    
    return bottom_panel;
  }

  //*****************************************************************
  /**
   * Create the status bar.
   * 
   * @return the status bar
   */
   
  private EclipseStatusBar createStatusBar()
  {
	branch_id_label = new ELabel("branch_lbl", branch_id);
	
    EclipseStatusBar status_bar = new EclipseStatusBar();

	status_bar.add("Branch : ", branch_id_label, 10, 0);
    status_bar.add("", getViewOnlyLabel(), 15, 1.0);

    return status_bar;
  }
  
  //***********************************************************************  
  /**
   * Determine if data has been changed.
   * 
   * @return true if data changed, otherwise false
   */

  public boolean didDataChange()
  {
	// Stays false until a subclass reports an edit, and Cancel resets it.
	return changed;
  }

  //***********************************************************************  
  /**
   * Retrieve the updated credit card additional data .
   *  
   * @return <code>EDynArray</code> containing new data
   *          or null if no changes were made
   */

  public EDynArray getData()
  {
	// A null result tells the caller that nothing changed and nothing should be written.
	if (changed)
	{
      return addl_data;
	}
	else 
	{
	  return null;
	}
  }   
  
  //*****************************************************************
  /**
   * In the method we create layout for controls.
   */
   
  protected abstract JPanel createMainPanel();
  
  //*****************************************************************
  /**
   * Load additional credit card data.
   */

  protected abstract void displayData();


  //*****************************************************************
  /**
   * Indicates if external menus are required.
   * 
   * @return <code>true</code> if external menus should be built.
   */
   
  public boolean hasExternalMenus()
  {
    return false;
  }
  
  //*****************************************************************
    
  public void actionPerformed(ActionEvent evt)
  {
    Object src = evt.getSource();
    if (src.equals(ok_button))
    {
	  // OK keeps the changed flag as it is, so getData returns the edited array.
	  closeWindow();
    }
    else if (src.equals(can_button))
    {
      // Cancel clears the flag, so getData returns null. The shared array may still hold the
      // edits.
      changed = false;
	  closeWindow();
    }
  }

  //*****************************************************************
  //Fields
  //*****************************************************************
  
  protected EDynArray addl_data;
  protected boolean changed = false;
  protected String branch_id;

  protected EButton ok_button;
  protected EButton can_button;

  protected ELabel branch_id_label;
  
  protected boolean view_only;

}
