/*
 * Hosts three schedule-maintenance panels (print invoices, consolidated invoices, suggested auto
 * transfer) inside a switcher panel and supplies the shared services those panels call back into.
 * initContent loads printer locations, builds the switcher and panels, and selects the first one.
 * frameOpened reads the PHANTOM.EDIT authorization level and closes the window when it is -1.
 * Edits go through update, displayScheduler and copySchedule, which call host subroutines and then
 * updateTableData to refresh whichever panel is selected.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;

public class MasterPhantomScheduleMaint extends ContentPane implements PropertyChangeListener
{

	private SwitcherPanel switcher;
	private ContentPane parent;
	/**
	 * Child panels, each built in initContent with this host passed in; updateTableData tells the
	 * selected one that its schedule changed.
	 */
	PrintInvoicesScheduleMaint printInvoices;;
	PrintConsolidatedInvoicesScheduleMaint printConsInvs;
	SuggestedTransferScheduleMaint suggestTrans;

	public DataValidation ptrLocValidation; // printer location data validation

	private final static String CLASS_NAME = MasterPhantomScheduleMaint.class.getName();
	private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Authorization level for PHANTOM.EDIT, set when the frame opens; -1 means no access and
	 * closes the window.
	 */
	protected int level;

	/**
	 * Selector indexes that match the order the panels are added to the switcher in initContent,
	 * so changing that order means changing these too.
	 */
	private final static int PRINT_INV = 0;
	private final static int PRINT_CONS = 1;
	private final static int SUGG_TRANS = 2;
	
	public boolean hasExternalMenus()
	{
		return true;
	} // end of hasExternalMenus()

	/**
	 * Builds a File menu from the switcher's extra file items, adding a separator only when there
	 * are some, plus an Exit item. Builds a View menu from the switcher's view items, then appends
	 * the switcher's own external menus after those two.
	 */
	public Component[] getExternalMenus()
	{
		JMenuItem[] lp = switcher.getAdditionalFileMenuItems();
		Component[] em = switcher.getExternalMenus();
		JMenuItem[] vm = switcher.getViewMenuItems();
		EMenu fileMenu = new EMenu("File",'F');
		if ( lp.length>0 )
		{
			for ( Component mi : lp )
				fileMenu.add(mi);
			fileMenu.addSeparator();
		}
		fileMenu.addExitItem(this);
		EMenu viewMenu = new EMenu("View",'V');
		for ( JMenuItem mi : vm )
			viewMenu.add(mi);
		// Sized as two fixed menus plus the switcher's count, e.g. three switcher menus give five
		// slots; the array's runtime type is EMenu, so each copied component must be an EMenu or
		// arraycopy throws ArrayStoreException.
		Component[] menus = new EMenu[2+em.length];
		menus[0] = fileMenu;
		menus[1] = viewMenu;
		// add any external menus specific to the panel here
		System.arraycopy(em,0,menus,2,em.length);
		return menus;
	} // end of getExternalMenus()

	public void initContent()
	{
		getPrinterLocations();
		try
		{
			setTitle("Master Phantom Schedule Maintenance");
			switcher = new SwitcherPanel("MASTER_PHANTOM_MAINT",this);
			// The switcher's content pane becomes the owner of the dialogs opened later by update,
			// displayScheduler and getPrintersForLocation.
			parent = switcher.getContentPane();
			printInvoices = new PrintInvoicesScheduleMaint(this);
			printConsInvs = new PrintConsolidatedInvoicesScheduleMaint(this);
			suggestTrans = new SuggestedTransferScheduleMaint(this);
			switcher.add("PRINT_INVOICES", "Print Invoices", KeyEvent.VK_I, 0, EclipseIcon.INVOICE, printInvoices);
			switcher.add("PRINT_CONSOLIDATED_INVOICES", "Print Consolidated Invoices", KeyEvent.VK_C, 0, EclipseIcon.INVOICES,printConsInvs);
			switcher.add("SUGGESTED_AUTO_TRANSFER", "Suggested Auto Transfer", KeyEvent.VK_T, 0, EclipseIcon.SHIP_TO,suggestTrans);
			switcher.addPropertyChangeListener(this);
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(6,5,5,5));
			add(switcher,BorderLayout.CENTER);
			// Index 0 is PRINT_INV, so the Print Invoices panel is shown first.
			switcher.getSelector().setSelectedIndex(0);
		}
		catch (Throwable t)
		{
			// Any failure while building is only printed, so the screen can be left partly built.
			t.printStackTrace();
		}
	} // end of initContent()

	public void frameOpened(EclipseFrameEvent evt)
	{
		level = Authorization.getLevel("PHANTOM.EDIT");
		if ( level == -1 )
		{
			EclipseOptionPane.showErrorMessage("frameOpened",this,"You are not authorized to edit schedules!");
			closeWindow();
		}
	} // end of frameOpened(EclipseFrameEvent)

	public String getHelpID()
	{
		// Joins the screen ID and the selected panel's help ID with a colon.
		return getScreenID() + ":" + switcher.getSelectedScreenHelpId();
	} // end of getHelpID

	public boolean windowCloseAllowed()
	{
		return switcher.windowCloseAllowed();
	} // end of windowCloseAllowed

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only selector changes trigger a menu refresh, so the menus follow the panel now shown.
		if ( evt.getPropertyName().equals("selectedIndex") )
			fireMenuChangeEvent();
	} // end of propertyChange(PropertyChangeEvent)

	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		if ( cmd.equals("Exit") )
			closeWindow();
	} // end of actionPerformed(ActionEvent)

	/**
	 * If the SYSTEM.QUEUE record is gone, the user is warned and the table refreshed instead.
	 * Otherwise a modal scheduler opens on field 1 of the record, and whatever the dialog returns
	 * is stored under key 0 of that schedule.
	 */
	protected void displayScheduler(String schedID)
	{
		EDynArray schedData = Tools.readRecord("SYSTEM.QUEUE",schedID);
		if ( schedData == null )
		{
			EclipseOptionPane.showErrorMessage("RecordNotFound",this,"SYSTEM.QUEUE record not found! Click OK to refresh table.");
			updateTableData();
			return;
		}
		ReportPhantomScheduler maint = new ReportPhantomScheduler(schedData.get(1));
		String result = EclipseWindowController.showDialog(parent,maint,true);
		update(schedID,0,result);
	} // end of displayScheduler(String)

	/**
	 * Single-value form: the key becomes a string, e.g. 0 becomes "0", and the delete flag is off.
	 */
	protected void update(String id, int key, String value)
	{
		update(id,key+"",value,false);
	}

	/**
	 * Sends ids, keys and values to PH.SCHEDULE.UPD with the delete flag as "1" or "0"; argument 4
	 * returns an error message, empty on success. The table is refreshed afterwards whether the
	 * call worked or failed.
	 */
	protected void update(Object ids, Object keys, Object values, boolean del_flag)
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("PH.SCHEDULE.UPD",5);;
			subr.setArg(0,ids);
			subr.setArg(1,keys);
			subr.setArg(2,values);
			subr.setArg(3,del_flag ? "1" :"0");
			subr.call();
			String errMsg = subr.getArg(4);
			if ( ! errMsg.equals("") )
				EclipseOptionPane.showErrorMessage("UpdateError",parent,errMsg);
		}
		catch ( Exception e )
		{
			String msg = "Failed to complete call to subroutine PH.SCHEDULE.UPD.";
			String addlInfo = ErrorLogDialog.showDialog(parent,msg,CLASS_NAME,e);
			LOGGER.error(msg,e,addlInfo);
		}
		updateTableData();
	} // end of update()

	/**
	 * Re-reads the queue record, then passes its fields 1 and 2, and field 3 after Tools.raise, to
	 * PH.SCHEDULE.LOG. The subroutine's results are not checked, and the table is refreshed either
	 * way.
	 */
	public void copySchedule(String qId)
	{
		EDynArray qRec = Tools.readRecord("SYSTEM.QUEUE",qId);
		if ( qRec == null )
		{
			EclipseOptionPane.showErrorMessage("RecordNotFound",this,"SYSTEM.QUEUE record not found! Click OK to refresh table.");
			updateTableData();
			return;
		}
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("PH.SCHEDULE.LOG",6);
			sbr.setArg(0,qRec.get(1));
			sbr.setArg(1,qRec.get(2));
			sbr.setArg(2,Tools.raise(qRec.get(3)));
			sbr.call();
		}
		catch ( Exception e )
		{
			String msg = "Error encountered while calling PH.SCHEDULE.LOG.";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
			LOGGER.error(msg, e, addlInfo);
		}
		updateTableData();
	} // end of copySchedule(String)
	
 	/**
 	 * Asks UT.GET.PTR.LOCS for printer locations with option 3 set to true. On success argument 1
 	 * is lowercased and wrapped in a DataValidation stored in ptrLocValidation. After an error
 	 * message or exception the field keeps its previous value, null if never set.
 	 */
 	public void getPrinterLocations()
 	{
 		EDynArray plOpts = new EDynArray();
 		plOpts.set(3,true);

		try 
		{
			EclipseSubroutine subr = new EclipseSubroutine("UT.GET.PTR.LOCS",4);
			subr.setArg(2,plOpts);
			subr.call();
			String errMsg = subr.getArg(3);
			if ( !errMsg.equals("") )
			{
				EclipseOptionPane.showErrorMessage("MAST_PH_PRINT_ERR", parent, errMsg );
				LOGGER.error(errMsg);
			}
			else
			{
				EDynArray printerLocations = new EDynArray(Tools.lower(subr.getArg(1)));
				ptrLocValidation = new DataValidation(printerLocations);
			}
		}
 		catch (Exception e) 
		{
			EclipseOptionPane.showErrorMessage("MAST_PH_PRINT_ERR", parent,  "Error retrieving printer location data: "+e.getMessage());
			LOGGER.error(e.getMessage(),e);
 		}
 	
 	}
	
 	public DataValidation getPtrLocValidation()
 	{
 		return ptrLocValidation;
 	}
 	
	/**
	 * Calls SELECT.PTR.READ with form and location, then returns an array whose field 1 holds the
	 * printer IDs from argument 0 and whose field 2 holds the printers from argument 1. After an
	 * exception the returned array is empty.
	 */
	public EDynArray getPrintersForLocation( String location, String form )
	{
	    EDynArray printers = new EDynArray();
	    EDynArray printerIDs = new EDynArray();
	    EDynArray printerInfo = new EDynArray();
	    try
	    {
	        EclipseSubroutine subr = new EclipseSubroutine("SELECT.PTR.READ",9);
	        subr.setArg(2,form);
	        subr.setArg(3,location);
	        subr.setArg(5,"1");
	        subr.call();
	        printerIDs = new EDynArray(subr.getArg(0));
	        printers = new EDynArray(subr.getArg(1));
	        if ( ! printerIDs.equals("") )
	        {
		        printerInfo.set(1,printerIDs);
		        printerInfo.set(2,printers);
	        }
	        return printerInfo;
	    }
	    catch ( Exception e )
	    {
	        String msg = "Error encountered while calling SELECT.PTR.READ";
	        String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
	        LOGGER.error(msg, e, addlInfo);
	        return printerInfo;
	    }
	}	
		
	
	/**
	 * Refreshes only the panel currently selected; any other index, such as -1 when nothing is
	 * selected, does nothing.
	 */
	public void updateTableData()
	{
		int selection = switcher.getSelector().getSelectedIndex();
		switch (selection)
		{
		case PRINT_INV:
			printInvoices.scheduleUpdated();
			break;
		case PRINT_CONS:
			printConsInvs.scheduleUpdated();
			break;
		case SUGG_TRANS:
			suggestTrans.scheduleUpdated();
			break;
		default:
			break;
		}

	} // end of updateTableData()
	
} // end of MasterPhantomScheduleMaint
