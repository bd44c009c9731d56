package com.obnedor.userdefined;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * The AssignViewsToTemplate allows the users to select which templates
 * should include the current view being processed.
 */
public class AssignViewsToTemplate extends ContentPane
{
  //---------------------------------------------------------------------------
  // Initialize global data
  //---------------------------------------------------------------------------
  private boolean        changed         = false;
  private String         assigned_to     = "";

  // Define GUI components
  private EclipseTable   table;
  private EButton        ok_button;
  private EButton        cancel_button;

  // Information for pulling data
  private String         full_id;
  private String         view_id;

  // Host call to get template information
  private EclipseSubroutine template_subr =
    new EclipseSubroutine("JAVA.UDV.VIEW.TO.TEMPLATE", 5);

  // Logger object
  private static final Logger  LOGGER =
    Logger.getLogger(AssignViewsToTemplate.class);


  /**
   * Constructor
   */
  public AssignViewsToTemplate(String class_id, String unique_id, String view_id)
  {
    // The view ID appears in the title so several of these windows can be told apart.
    super("Assign Templates To View (" + view_id + ")");
    this.view_id = view_id;
    // The host identifies the view by class, unique ID and view joined with "~"; only the class
    // part is upper-cased. For example "udv", "12", "MAIN" gives "UDV~12~MAIN".
    this.full_id = class_id.toUpperCase() + "~" + unique_id + "~" + view_id;
  }


  /**
   * This routine is called by the frame to allow the content pane
   * to initialize itself.
   */
	public void initContent()
	{
    // Create columns used in the table
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Template ID", false, 20);
    cols[1] = TableColumnFactory.createCheckBoxColumn("Include " + view_id + " In Template", true, 10);
    cols[1].setHelpID("assign_view");

    //-------------------------------------------------------------------------
    // Create table
    //-------------------------------------------------------------------------
    table = new EclipseTable(cols, false, false);
    table.addTableInputChangeListener(this);

    //-------------------------------------------------------------------------
    // Set up the content display
    //-------------------------------------------------------------------------
    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(buildButtons(), BorderLayout.SOUTH);
  }


  /**
   * This routine builds the button panel
   */
  private Component buildButtons()
  {
    //-------------------------------------------------------------------------
    // Create the OK button
    //-------------------------------------------------------------------------
    ok_button = new EButton("", "OK");
    ok_button.addActionListener(this);
    ok_button.setMnemonic('O');

    //-------------------------------------------------------------------------
    // Create the cancel button
    //-------------------------------------------------------------------------
    cancel_button = new EButton("", "Cancel");
    cancel_button.addActionListener(this);
    cancel_button.setMnemonic('C');

    //-------------------------------------------------------------------------
    // Create the main button panel
    //-------------------------------------------------------------------------
    JPanel button_panel = new JPanel();
    button_panel.add(ok_button);
    button_panel.add(cancel_button);

    return button_panel;
	}


  /**
   * This routine is called when the frame is first opened.
   *
   * @param evt  The frame event that triggered this call.
   */
  public void frameOpened(EclipseFrameEvent evt)
  {
		getData();
  }


  /**
   * This routine pulls the information from the host to display
   */
  private void getData()
  {
    // Argument 0 holds the view key and argument 1 the action, "GET" here and "UPD" in saveData;
    // the same subroutine object is reused for both calls.
    template_subr.setArg(0, full_id);
    template_subr.setArg(1, "GET");

    // A failed call is only logged and reported here, so the code below reads whatever the
    // arguments already hold.
    try
    {
      //-----------------------------------------------------------------------
      // Call the host to get the template information
      //-----------------------------------------------------------------------
      template_subr.call();
    }
    catch (SessionException se)
    {
      String message = "Unable to call host for template information!";
      LOGGER.error(message, se);
			EclipseOptionPane.showErrorMessage("error1", this, message);
    }

    //-------------------------------------------------------------------------
    // Check for an error returned from the host
    //-------------------------------------------------------------------------
    String error_message = template_subr.getArg(3);

    // A non-empty argument 3 is the host's error text. After closeWindow the method still goes on
    // to load argument 2 into the table.
    if (!error_message.isEmpty())
    {
      error_message = "Unable to get template data : " + error_message;
      EclipseOptionPane.showErrorMessage("error1", this, error_message);
      closeWindow(false);
    }

    //-------------------------------------------------------------------------
    // Pull the array format record returned
    //-------------------------------------------------------------------------
    EDynArray data = new EDynArray(template_subr.getArg(2));

    //-------------------------------------------------------------------------
    // Set the data to display in the table
    //-------------------------------------------------------------------------
    table.setData(data);
  }


  /**
   * This routine calls the host to save the data
   */
  private boolean saveData()
  {
    //-------------------------------------------------------------------------
    // Pull the data to save
    //-------------------------------------------------------------------------
    EDynArray data = table.getData();

    //-------------------------------------------------------------------------
	  // Call the host with the data
    //-------------------------------------------------------------------------
    template_subr.setArg(0, full_id);
    // Argument 2 carries the edited table rows back to the host in the format the GET call
    // returned them.
    template_subr.setArg(1, "UPD");
    template_subr.setArg(2, data);

    try
    {
      //-----------------------------------------------------------------------
      // Call the host and update the template information
      //-----------------------------------------------------------------------
      template_subr.call();
    }
    catch (SessionException se)
    {
      String message = "Unable to call host to update templates!";
      LOGGER.error(message, se);
      EclipseOptionPane.showErrorMessage("error2", this, message);
      return false;
    }

    //-------------------------------------------------------------------------
    // Check for an error returned from the host
    //-------------------------------------------------------------------------
    String error_message = template_subr.getArg(3);

    // The host reports a rejected update through argument 3; returning false keeps the window
    // open.
    if (!error_message.isEmpty())
    {
      error_message = "Unable to udpate template data : " + error_message;
      EclipseOptionPane.showErrorMessage("error2", this, error_message);
      return false;
    }

    //-------------------------------------------------------------------------
    // Read the returned assigned to information
    //-------------------------------------------------------------------------
    assigned_to = template_subr.getArg(4);

    return true;
  }


  /**
   * This routine returns the templates assigned to
   */
  public String getAssignedTo()
  {
    return assigned_to;
  }


  /**
   * This routine allows the content pane to stop closing.
   *
   * @return boolean indicating whether the window should be allowed to
   *                 close.
   */
  public boolean windowCloseAllowed()
  {
	  // Closing is blocked only when a checkbox really changed and the save failed; with no change
	  // nothing is sent to the host.
	  if (changed)
    {
    	return saveData();
    }

    return true;
  }


  /**
   * This handles any changes made on the table
   */
  public void inputValueChanged(TableInputChangeEvent evt)
  {
	  // Only a real change in value marks the table as changed, so re-setting the same value does
	  // not force a save.
	  if (!evt.getNewID().equals(evt.getOldID()))
    {
		  changed = true;
    }
  }


  /**
   * This routine handles button pushes.
   *
   * @param evt  The button action event.
   */
  public void actionPerformed(ActionEvent evt)
  {
    Object src = evt.getSource();

    // OK and Cancel both go through closeWindow; any save happens in windowCloseAllowed, driven by
    // the changed flag.
    if (src == ok_button)
    {
			closeWindow(true);
    }
    else if (src == cancel_button)
    {
    	closeWindow(false);
    }
  }

}
