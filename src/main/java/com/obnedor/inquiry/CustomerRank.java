/*
 * Shows and edits a customer's ranking rows in a five-column table. The constructor checks the
 * AR.CUSTOMER.RANK key to decide whether the Rank column takes input or is read-only. initContent
 * builds the menus, table and status bar, then frameOpened loads the rows, the title name and the
 * time zone through CUS.RANK.GET.DATA. Saving, from the menu or on window close, compares the Rank
 * column with the customer entity's stored ranks and, after the user confirms, writes them back
 * with rank type flags of M.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.files.Entity;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

//==================================================================================================================

public

class CustomerRank extends ContentPane 
			implements TableInputChangeListener
{
	private 	EMenu []	        menus;
	private		EclipseTable		ranking_table;
	private		EclipseTableColumn	time_column;
	private		JLabel			entity_label;
	private		String			customer_id;
	private static final 	String		TITLE = "Customer Ranking";
	private		boolean			editable;

//==================================================================================================================

public 						CustomerRank (String cn)
	{
	customer_id = cn;
    	// editable is fixed here and read later by buildTable, so it must be set before
    	// initContent runs.
    	editable = Authorization .checkKey ("AR.CUSTOMER.RANK");
	setViewOnly (!editable);
	}

//==================================================================================================================

public	void				initContent ()
	{
	// createStatusBar creates entity_label, which displayData later writes, so frameOpened relies
	// on this method having run first.
	createMenus ();
	setLayout (new BorderLayout ());
	buildTable ();
	add (ranking_table .getScrollContainer (), BorderLayout .CENTER);
	add (createStatusBar (), BorderLayout .SOUTH);
	}

//------------------------------------------------------------------------------------------------------------------

private	EclipseStatusBar		createStatusBar ()
	{
	EclipseStatusBar 	status_bar;

	status_bar = new EclipseStatusBar ();
	entity_label = new JLabel ("");
	status_bar .add ("", entity_label, 0.5);

	return status_bar;
	}

//------------------------------------------------------------------------------------------------------------------

private	void				createMenus ()
	{
        menus = new EMenu [1];
        menus [0] = new EMenu ("File", 'F');  
        menus [0] .setParentPane (this);
        menus [0] .addItem ("Save", 'S', 'S', this, true, false);
        menus [0] .addSeparator ();
	menus [0] .addExitItem (this);
	}

//==================================================================================================================

public	void 				actionPerformed (ActionEvent evt)
	{
	String	cmd;

	cmd = evt .getActionCommand ();
	if (cmd .equals ("Exit")) 
		closeWindow ();
	else if (cmd .equals ("Save"))
		handleChanges ();
	}


public 	boolean 			windowCloseAllowed ()
	{
	// Closing asks the same save question; choosing cancel makes this return false.
	return (handleChanges ());
	}


private boolean				handleChanges ()
	{
	Entity			entity;
	int			ans;
	EDynArray		cus_ranks, old_ranks, manual_flags;

	// An empty table, such as one left by a failed load, counts as nothing to save and reads no
	// entity.
	if (ranking_table .getRowCount () == 0)
		return true;

	// The entity is read again on each call, so ranks are compared with what is stored at that
	// moment.
	entity = new Entity (customer_id);
	old_ranks = entity .getField (Entity .RANK);
	cus_ranks = new EDynArray ();
	// Each row's rank goes into field 1 at positions 1 to n; for example, three rows A, B and C
	// give values 1 to 3.
	for (int i = 0; i < ranking_table .getRowCount (); i++) 
		cus_ranks .set (1, i + 1, ranking_table .getDisplayValueAt (i, 0));
	// If the ranks are unchanged, no dialog appears and the result is true.
	if (!cus_ranks .equals (old_ranks))
		{
		ans = EclipseOptionPane .showSaveDialog ("SaveRank", this);
		// 6 means save, 0 means cancel
		if (ans == EclipseOptionPane.YES_OPTION)
			{
			// Exactly five flags are written whatever the row count; for example, three rows still
			// get five M entries.
			manual_flags = new EDynArray ();
			for (int i = 0; i < 5; i++)
				manual_flags .set (1, i + 1, "M");
			entity .setField (Entity .RANK, cus_ranks);
			entity .setField (Entity .RANK_TYPE, manual_flags);
			entity .update (this);
			}
		else if (ans == EclipseOptionPane.CANCEL_OPTION)
			return false;
		}
	// Any answer other than yes or cancel reaches here and returns true without writing.
	return true;
	}

//==================================================================================================================

public  Component [] 		getExternalMenus ()  
	{
        return menus;
	}          


public	boolean			hasExternalMenus ()
 	{
        return true;
	}

//------------------------------------------------------------------------------------------------------------------

private	void				buildTable ()
	{
	EclipseTableColumn []	cols;
	EDynArray		RnkCds;

	cols = new EclipseTableColumn [5];
	RnkCds = new EDynArray ("A\u00fdB\u00fdC\u00fdD\u00fdE\u00fdF\u00fdG");
        if (editable)
	    cols [0] = TableColumnFactory .createInputTableColumn ("Rank", 
		                new Validation ("D:" + RnkCds, "MCU") ,1, false, true);
	else	
	    cols [0] = TableColumnFactory.createReadOnlyColumn ("Rank","LEFT",10);

	cols [1] = TableColumnFactory.createReadOnlyColumn ("Ranking Method","LEFT",25);
	cols [2] = TableColumnFactory.createReadOnlyColumn ("Date","CENTER",15);
	// time_column is kept in a field so displayData can add the time zone to its header.
	time_column = TableColumnFactory.createReadOnlyColumn ("Time","CENTER",15);
	cols [3] = time_column;
	cols [4] = TableColumnFactory.createReadOnlyColumn ("User ID","LEFT",15);
	
	ranking_table = new EclipseTable (cols, false, false);
	ranking_table .setGraphEnabled (false);
	}

//==================================================================================================================

public	void				frameOpened (EclipseFrameEvent evt)
	{
	readRankingData ();
	}

//------------------------------------------------------------------------------------------------------------------

private	void				readRankingData ()
	{
	EclipseSubroutine		subr;

	try
		{
		// Argument 0 carries the customer in; arguments 1, 2 and 3 return the name, the ranking
		// rows and the time zone that are passed to displayData.
		subr = new EclipseSubroutine ("CUS.RANK.GET.DATA", 4);
		subr .setArg (0, customer_id);
		subr .call ();

		displayData (subr .getArg (1), subr .getArg (2), subr .getArg (3));
		}
	catch (Exception ex)
		{
		// On failure the table stays empty, so a later save or close returns true at once.
		String				msg = "Error encountered while calling CUS.RANK.GET.DATA.";
		String				addlInfo = ErrorLogDialog .showDialog (this, msg, CLASS_NAME, ex);

                LOGGER .error (msg, ex, addlInfo);
		}
	}

//------------------------------------------------------------------------------------------------------------------

private	void				displayData (String name, String ranking_data, String time_zone)
	{
	// With an empty time zone the header stays 'Time'; a zone of EST would give 'Time EST'.
	if (time_zone .length () > 0)
		time_column .setHeaderValue ("Time " + time_zone);

	// The window title gets the customer name appended, while getTitle still returns only TITLE.
	setTitle (TITLE + " - " + name);
	ranking_table .setData (new EDynArray (ranking_data));
	entity_label .setText ("Customer : " + customer_id);
	}

//==================================================================================================================

public  String getTitle ()
    {
        return TITLE;
    }


//------------------------------------------------------------------------------------------------------------------

private static final String	CLASS_NAME = CustomerRank .class .getName ();
/**
 * Declared after the methods that use it, but as a static field it is set before any instance
 * method runs.
 */
private static final Logger	LOGGER = Logger .getLogger (CLASS_NAME);

} // END MAIN CLASS DEFINITION ====================================================================================
