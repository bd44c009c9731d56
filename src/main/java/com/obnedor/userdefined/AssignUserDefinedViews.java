/*
 * Assigns one user-defined view to templates or users, depending on the mode given to the
 * constructor. All host traffic goes through one five-argument JAVA.UDV.VIEW.TO.TEMPLATE
 * subroutine: frameOpened loads the rows with action GET, and windowCloseAllowed, once any cell's
 * ID has changed, writes the whole table back with action UPD. A failed update makes
 * windowCloseAllowed return false, and a successful one leaves the host's argument 4 for the
 * caller to read through getAssignedTo.
 */
package com.obnedor.userdefined;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class AssignUserDefinedViews extends ContentPane
{
	public AssignUserDefinedViews(String class_id, String unique_id, String view_id, Modes mode)
	{
	   super("Assign "+view_id+" To Templates");
	   this.view_id = view_id;
	   // Builds the key sent as argument 0; only class_id is upper-cased, so class order, unique
	   // ID 42 and view SUMMARY give ORDER~42~SUMMARY.
	   full_id = class_id.toUpperCase() + "~" + unique_id + "~" + view_id;
	   this.mode = mode;
	}
	
	public void initContent()
	{
	   EclipseTableColumn[] cols = new EclipseTableColumn[2];
	   // Template mode lists each template read-only with a check box for assigning the view; User
	   // mode takes user entries and a root menu column.
	   switch(mode)
	   {
	   case Template:
		  cols[0] =  TableColumnFactory.createReadOnlyColumn("Template ID", false, 20);
		  cols[1] =  TableColumnFactory.createCheckBoxColumn("Assign "+view_id+" To Template", true, 10);
          cols[1].setHelpID("assign_view");
		  break;
	   case User:
		    cols[0] = TableColumnFactory.createInputTableColumn("User", new Validation("S:VERF.MESSAGE.ID", "CALL SEL.CONV.INITIALS"), 20, false, true, true, 20);
			cols[1] = TableColumnFactory.createInputTableColumn("Root Menu", new Validation(), 20, true, false, false, 20);
		   break;
	   }
	   
	   table = new EclipseTable(cols, false, false);
	   
	   table.addTableInputChangeListener(this);
	   
	   setLayout( new BorderLayout() );
	   add(table.getScrollContainer(), BorderLayout.CENTER);
	   add(buildButtons(), BorderLayout.SOUTH);
	}
	
	private Component buildButtons()
	{
		ok_button = new EButton("", "OK");
		ok_button.addActionListener( this );
		ok_button.setMnemonic('O');
		
		cancel_button = new EButton("", "Cancel");
		cancel_button.addActionListener( this );
		cancel_button.setMnemonic('C');

		JPanel button_panel = new JPanel();
		button_panel.add( ok_button );
		button_panel.add( cancel_button );
		return button_panel;
	}

    public void frameOpened(EclipseFrameEvent evt)
    {
        getData();
    }
    
    private void getData()
    {
       // Argument 0 is the key, 1 the action, 2 the data, 3 an error message from the host and 4
       // the assigned-to text read after UPD.
       template_subr.setArg(0, full_id);
       template_subr.setArg(1, "GET");
       try
       {
           template_subr.call();
       }
       catch (SessionException se)
       {
           String message = "Unable to call host for template information!";
           LOGGER.error(message, se);
           EclipseOptionPane.showErrorMessage("error1", this, message);
       } 
       String error_message = template_subr.getArg(3);
       // A non-empty host error is shown and the window is asked to close.
       if (!error_message.isEmpty())
       {
           error_message = "Unable to get template data : "+error_message;
           EclipseOptionPane.showErrorMessage("error1", this, error_message);
           closeWindow(false);
       }
       
       EDynArray data = new EDynArray(template_subr.getArg(2));
       table.setData(data);
    }
    
    private boolean saveData()
    {
       // The whole table is sent, not just the changed rows.
       EDynArray data = table.getData();
       template_subr.setArg(0, full_id);
       template_subr.setArg(1, "UPD");
       template_subr.setArg(2, data);
       try
       {
           template_subr.call();
       }
       catch (SessionException se)
       {
           String message = "Unable to call host to update templates!";
           LOGGER.error(message, se);
           EclipseOptionPane.showErrorMessage("error2", this, message);
           return false;
       } 
       String error_message = template_subr.getArg(3);
       if (!error_message.isEmpty())
       {
           error_message = "Unable to udpate template data : "+error_message;
           EclipseOptionPane.showErrorMessage("error2", this, error_message);
           return false;
       }
       // Set only after a successful update, so getAssignedTo returns empty if nothing was saved.
       this.assigned_to = template_subr.getArg(4);
       return true;
    }
    
    public String getAssignedTo()
    {
        return assigned_to;
    }

	public boolean windowCloseAllowed()
	{
		// An unchanged table closes without a host call; otherwise closing depends on saveData
		// succeeding.
		if (changed)
		   return saveData();
		return true;
	}

	public void inputValueChanged(TableInputChangeEvent evt)
	{
		// Only an ID change marks the table changed; a change that leaves the ID equal does not.
		if (!evt.getNewID().equals(evt.getOldID()))
		   changed = true;
	}
	
    public void actionPerformed( ActionEvent evt )
    {
        Object src = evt.getSource();
        // Buttons are told apart by object identity, not by action command; OK closes with true
        // and Cancel with false.
        if( src == ok_button )
        {
           closeWindow(true);
        }
        else if( src == cancel_button )
        {
           closeWindow(false);
        }
    }
   
    private boolean changed = false;
    private String assigned_to = "";
    private Modes mode;
    private EclipseTable table;
    private EButton ok_button;
    private EButton cancel_button;
    private String full_id;
    private String view_id;
    /**
     * Shared by getData and saveData; each sets arguments 0 and 1, and saveData also argument 2,
     * before calling.
     */
    private EclipseSubroutine template_subr = new EclipseSubroutine("JAVA.UDV.VIEW.TO.TEMPLATE", 5);
    public static enum Modes { Template, User};

    private static final Logger LOGGER = Logger.getLogger(AssignUserDefinedViews.class);
}
