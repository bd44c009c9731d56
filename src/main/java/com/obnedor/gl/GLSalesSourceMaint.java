/*
 * Edits the list of G/L sales sources, each a description paired with a unique standard posting
 * extension. On frame open it checks GL.MAINT authority, then JAVA.GL.AUTO.SALES.INIT returns the
 * current list and whether another user holds the lock. If another user holds it, the window
 * closes. loadData fills the table and keeps old_sales_info as the baseline. saveData builds
 * new_sales_info, confirms any removed extensions, and sends both arrays to GL.UPD.SALES through
 * updateReleaseControlRecord, which can also release the lock. windowCloseAllowed offers a save,
 * releases the lock and session, and may open GLAutoMaint.
 */
package com.obnedor.gl;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTable;

public class GLSalesSourceMaint extends ContentPane
            implements ActionListener, TableInputChangeListener, 
                TableRowListener
{
	public GLSalesSourceMaint()
	{
		// The table is built in the constructor, so it exists before frameOpened calls loadData.
		setLayout(new BorderLayout());
		add(createTable(), BorderLayout.CENTER);
	}

    public boolean hasExternalMenus()
    {
        return true;
    }
  	
	protected JPanel createTable()
	{
        JPanel p = new JPanel(new BorderLayout());

		EclipseTableColumn[] col = new EclipseTableColumn[2];
		 
		// The description column is 29 characters wide and the extension column 8.
		col[0] = TableColumnFactory.createInputTableColumn("G/L Sales Source \n" + 
            "Description", new Validation("",""), 29, true, false, true, 29);
		col[1] = TableColumnFactory.createInputTableColumn("Standard Posting \n" + 
			    "Extension", new Validation("", "MCU"), 8, true, false, true, 8);

		table = new EclipseTable(col, true, true);
		p.setLayout(new BorderLayout());

	    table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setEnterToTabMap();
        table.setHelpID("glSalesTable");
        setDefaultFocus(table);

        // A view-only pane blocks every edit. Otherwise the extension column opens only once the
        // row has a description.
        table.setEditabilityVerifier(new EditabilityVerifier()
        {
            public boolean verifyEditability(int row, int col)
            {
                if(isViewOnly()) 
                     return false; 
                if (col!=0 && 
                	GLSalesSourceMaint.this.table.getIDValueAt(
                	    row, 0).equals("") )
                    return false;
                return true;    
            }
        });
 
        table.setEnterToTabMap();
		table.setVisibleRowCount(10);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		p.add(table.getScrollContainer(), BorderLayout.CENTER);

        return p;
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals("Save") || cmd.equals("Exit"))
        {
            // exit_maint is set before saving, because saveData and saveAndClose use it to decide
            // whether to release the lock and close.
            exit_maint = cmd.equals("Exit");
        	// Save passes true and saves without a prompt, while Exit passes false and is asked
        	// via verifySave.
        	saveAndClose(cmd.equals("Save"));
        }
    }
     
    public void tableRowChanged(TableRowEvent e)
    {
        int type = e.getType();

        // Only row events of type 1 mark the data as changed.
        if (type == 1)
            changed_flag = true;
    }

    public void inputValueChanged(TableInputChangeEvent ev)
    {
    	// Any edit marks the data changed, even one reverted below as a duplicate.
    	changed_flag = true;
    	String new_id = ev.getNewID();
    	
    	int row = ev.getRow();
    	int col = ev.getColumn();
    	// A new extension is compared with every other row's non-blank extension. On a match, the
    	// old ID and display text are restored, so extensions stay unique, while a blank entry
    	// never matches.
    	if(col == 1)
    	{
	        int ct = table.getRowCount();
	        for(int i = 0; i < ct; i++)
	            if(i != row)
	            {
	            	String ext = table.getIDValueAt(i, 1);
	            	if( !(ext.equals("")) && new_id.equals(ext))
					{
		            	EclipseOptionPane.showErrorMessage("inputValueChanged", this, 
		            		"Duplicate extension");
		            	table.setIDValueAt(ev.getOldID(), row, 1, false);	            		
		            	table.setDisplayValueAt(ev.getOldDisplayString(), row, 1, false);
		            	return;
					}
	            }
    	}
    }

    
	public Component[] getExternalMenus()
    {
		EMenu[] menus = new EMenu[1];
        
        // Menu items report to this pane, so Save and Exit arrive in actionPerformed.
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, true, true);
        menus[0].addExitItem(this);

        return menus;
    }
     
    public void frameOpened(EclipseFrameEvent evt)
    {
        int sec_level=Authorization.getLevel("GL.MAINT");
        // Without GL.MAINT authority an error is shown and closeWindow is called, and nothing
        // after this check runs.
        if(sec_level == -1)
        {
            EclipseOptionPane.showErrorMessage("frameOpened(1)",this,
                "You do not have the proper authority!");
            closeWindow();
            return;
        }

    	boolean lock_err=false;
        try
        {
            // The call returns the current sales data in argument 0 and the lock state in argument
            // 1.
            EclipseSubroutine sbr = 
                    new EclipseSubroutine("JAVA.GL.AUTO.SALES.INIT", 2, 
                                            sid.getSessionID());
            sbr.call();
            gl_sales_info.setValue(sbr.getArg(0));
            lock_err = Tools.uniBoolean(sbr.getArg(1));
            if(lock_err)
            {
                //This program is being executed by another user.
                EclipseOptionPane.showErrorMessage("frameOpened(2)", this, 
                    "This program is being executed " +
                    "by another user!");
            }
            else
            {
                //No user has locked this record yet.
                //Flag to allow the lock on the control record.
                control_lock = true;
            }
        } 
        catch(SessionException e)
        {
        	// A SessionException is only logged; lock_err stays false, so the data still loads and
        	// the warning shows.
        	LOGGER.fatal("SessionException while calling JAVA.GL.AUTO.SALES.INIT",e);
        }
        if(lock_err)
        {
            closeWindow();
        }
        else
        {
            // The warning appears after the table is filled, and only when no other user holds the
            // lock.
            loadData();
            String warn = "Warning! Do not change anything " + 
                                        "without consulting Eclipse first!";
            EclipseOptionPane.showErrorMessage("frameOpened(3)", this, warn,
                    getTitle());
         }
    }

    protected void saveAndClose(boolean skip_prompt)
    {
        // With changes, Exit prompts and the answer decides exit_maint, while Save saves directly.
        // Without changes, Exit still closes because exit_maint was set in actionPerformed.
        if (isChanged())
        {
            if(!skip_prompt)
            {
            	exit_maint = verifySave();
            }
            else
            {
                saveData();
            }
        }

        if(exit_maint)
        {
            closeWindow();
            return;
        }
    }

    /**
     * The steps run in order: offer a save, release the control record without changing it if this
     * pane holds the lock, release the session, then open GLAutoMaint modally when GL.UPD.SALES
     * asked for it. A cancelled save prompt stops all of them.
     */
    public boolean windowCloseAllowed()
    {
        boolean close_window=true;

        if (isChanged())
            close_window = verifySave();
        if(control_lock && close_window)
            updateReleaseControlRecord(true, false);
        if(close_window)
            sid.release();
        if(close_window && pop_gl_maint)
		{
            GLAutoMaint empty_desc = new GLAutoMaint();
            EclipseWindowController.showDialog(this, empty_desc, true);
		}
        return close_window;
    }

    /**
     * YES returns whatever saveData returns, and NO drops the changes and allows closing. CANCEL
     * and a closed dialog keep the window open, and any other answer allows closing.
     */
    public boolean verifySave()
    {
        int ans = EclipseOptionPane.showSaveDialog(this);

        switch(ans)
        {
            case EclipseOptionPane.YES_OPTION: 
            	return saveData();
 
            case EclipseOptionPane.NO_OPTION: 
            	changed_flag = false; 
            	return true;

            case EclipseOptionPane.CANCEL_OPTION: 
            	return false;

            case EclipseOptionPane.CLOSED_OPTION: 
            	return false;

            default: return true;
        }
    }

    public boolean saveData()
    {
        // Rows with both values filled become one value in attributes 1 and 2. Fully blank rows
        // are skipped, and a half-filled row stops the save with an error.
        new_sales_info.setValue("");

        for(int i=0; i < table.getRowCount(); i++)
        {
            String row_desc = table.getIDValueAt(i, 0);
            String row_ext  = table.getIDValueAt(i, 1);

            if( !row_desc.equals("") && !row_ext.equals("") )
            {
                new_sales_info.set(1, -1, table.getIDValueAt(i, 0));
                new_sales_info.set(2, -1, table.getIDValueAt(i, 1));
            }
            else  // verify one or the other isn't blank
            {
                if( !row_desc.equals("") || !row_ext.equals("") )
                {
                   EclipseOptionPane.showErrorMessage("saveData(1)", this,
                        "Description and or extension missing!");
                   return false; 
                }
            }
        }
        
        // Each old extension that locate cannot find among the new ones needs confirmation; Cancel
        // aborts the save.
        int old_ct = Tools.dcount(new EDynArray(old_sales_info.get(2)), '\u00fd');
        for(int i=1; i <= old_ct; i++)
        {
            if(Tools.locate(old_sales_info.get(2,i).toString(), 
                                new_sales_info, 2, 0) < 0)
            {
        	    String mess = old_sales_info.get(2,i).toString() +
        	                " has been deleted. Are you sure?";
        	    int ans = EclipseOptionPane.showConfirmDialog("saveData(2)",
        	            this, mess, getTitle());
        	    switch(ans)
        	    {
        	        case EclipseOptionPane.CANCEL_OPTION: 
        	        	return false;
            
                    default: break;
                }
            }
            
        }

        // changed_flag becomes true only when the rebuilt data differs from the baseline. A Save
        // with nothing changed returns false without calling GL.UPD.SALES.
        changed_flag = !new_sales_info.equals(old_sales_info);

        if(!exit_maint && !changed_flag) return false;

        // When exiting, the call goes ahead even with no changes, so the lock gets released.
        updateReleaseControlRecord(exit_maint, changed_flag);
        
        // After a successful update changed_flag is false, so this returns true. If the update
        // failed, changed_flag keeps its value, so this returns false when there were changes.
        return !changed_flag;
    }

    public void updateReleaseControlRecord(boolean rel_lock, boolean rec_change)
    {
        try
        {
            EclipseSubroutine sbr = new EclipseSubroutine("GL.UPD.SALES", 5,
                                                        sid.getSessionID());
            sbr.setArg(0, old_sales_info);
            sbr.setArg(1, new_sales_info);
            // The flags go as 1 or 0. Argument 4 comes back saying whether GLAutoMaint should open
            // on close.
            sbr.setArg(2, rec_change ? 1 : 0);
            sbr.setArg(3, rel_lock   ? 1 : 0);
            sbr.call();
            pop_gl_maint = Tools.uniBoolean(sbr.getArg(4));
            if(rel_lock) control_lock = false;
            changed_flag = false;

            // The saved data becomes the new baseline for the next comparison. None of these steps
            // run if the call throws.
            old_sales_info.setValue(new_sales_info);
        }
        catch(Exception e)
        {
            String msg = "Error encountered while calling GL.UPD.SALES.";    
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, 
                e);
            LOGGER.error(msg,  e , addlInfo);
        }
    }

    public void loadData()
    {
        int row_count;
        String s; // "rec" string
                
        // The baseline copy is taken before the table is filled, so isChanged-driven saves compare
        // against what was loaded.
        old_sales_info.setValue(gl_sales_info);
        descs = new EDynArray(gl_sales_info.get(1));
        stnd_exts = new EDynArray(gl_sales_info.get(2));
        if(gl_sales_info != null)
        {
      	    // The number of rows comes from the count of extensions in attribute 2.
      	    row_count = Tools.dcount(stnd_exts, '\u00fd');

            table.setVisibleRowCount(8);

            s = "";

            for(int i=1; i <= row_count; i++)
                s += descs.get(1,i).toString() + "\u00fd" + 
                        stnd_exts.get(1,i).toString() + "\u00fe";

            table.setData(new EDynArray(s));
        }  
    }

    public boolean isChanged()
    {
        return(changed_flag);
    }

    public String getTitle()
    {
        return("G/L Sales Source Maintenance");
    }

    /**
     * gl_sales_info holds what the init call returned, old_sales_info the last loaded or saved
     * baseline, and new_sales_info the data built by each save.
     */
    private EDynArray      gl_sales_info = new EDynArray();
    private EDynArray      old_sales_info = new EDynArray();
    private EDynArray      new_sales_info = new EDynArray();
    private EDynArray      descs, stnd_exts;
    private EclipseTable   table;
    /**
     * The session is used for every subroutine call and released when the window closes.
     */
    private SessionId      sid = new SessionId();
    /**
     * These flags are shared across the handlers: pending edits, whether the current action exits,
     * whether this pane holds the lock, and whether GLAutoMaint opens on close.
     */
    boolean changed_flag = false, exit_maint = false, 
            control_lock = false, pop_gl_maint = false;

    private static final String CLASS_NAME = 
        GLSalesSourceMaint.class.getName();
    private static final Logger LOGGER =
          Logger.getLogger(CLASS_NAME);

}
