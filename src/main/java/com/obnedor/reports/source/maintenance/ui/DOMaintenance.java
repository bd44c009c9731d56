/*
 * Hosts an editor for data-object records in the REP.DOBJS file and runs its lifecycle.
 * initContent builds the editor and status bar, frameOpened shows a passed-in object or leaves
 * only the ID field open, and menu commands go through actionPerformed. A snapshot of the object's
 * data, taken when it is shown, is compared with the current data to decide whether a save is
 * needed. Saving calls REP.UPD.EDIT and may ask once for tracker details, which the shared
 * TrackerInfo then keeps. Closing the window saves and, when tracker details are set, closes the
 * edit through REP.CLOSE.EDIT.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.release.versioncontrol.ProgramLogViewer;
import com.obnedor.reports.source.maintenance.DataObject;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Timer;

public class DOMaintenance extends ContentPane
{
	
	private static final long serialVersionUID = -2126901989655371945L;
	
	/**
	 * The object being edited; null until an ID is entered or an object is passed in, and set back
	 * to null by delete.
	 */
	protected DataObject doj;
	protected DOEditor editor;
	/**
	 * Snapshot of the object's data as last loaded or saved. save compares its string form with
	 * the current data to detect changes, so setting it to an empty value makes the next
	 * comparison differ.
	 */
	protected EDynArray saveData = new EDynArray();
	
	/**
	 * Shared across saves: once the tracker dialog fills it, later updates reuse the same tracker
	 * ID and reason without prompting.
	 */
	protected TrackerInfo trackerInfo;
	
	protected boolean createNew = false;
	
	/**
	 * 1 when view-only and 2 when editable, unless the int constructor supplies another value;
	 * handed to the editor in initContent.
	 */
	protected int authLevel;
	
	/**
	 * Set only when the REP.UPD.EDIT call throws, and read by save right after updateEdit returns.
	 */
	private boolean updateFailed = false;
	
	public static final String OK = "ok";
	
	private static final Logger LOGGER = Logger.getLogger(DOMaintenance.class);
	
	public DOMaintenance(boolean isViewOnly, TrackerInfo trackerInfo)
	{
		super("Reporting Data Object Maintenance");
   		this.view_only = isViewOnly;
   		this.trackerInfo = trackerInfo;
   		
   		if (!isViewOnly)
   			authLevel = 2;
   		else
   			authLevel = 1;
	}
	
	public DOMaintenance (DataObject doj, boolean isViewOnly, TrackerInfo trackerInfo)
	{
		this(isViewOnly, trackerInfo);
		this.doj = doj;
	}
	
	public DOMaintenance(boolean isNew, boolean isViewOnly, TrackerInfo trackerInfo)
	{
		this(isViewOnly, trackerInfo);
		this.createNew = isNew;
	}
	
	/**
	 * Example: authLevel 1 gives view-only, while 2 or 3 gives editable. The chained constructor
	 * first stores level 2 or 1, so the given value is written again here.
	 */
	public DOMaintenance(boolean isNew, int authLevel, TrackerInfo trackerInfo)
	{
		this(isNew, authLevel < 2, trackerInfo);
		this.authLevel = authLevel;
	}
	
	public void initContent()
	{
		editor = new DOEditor(true, trackerInfo, authLevel);
		editor.setContentPane(this);
		editor.init();
		setLayout(new BorderLayout());
		add(editor, BorderLayout.CENTER);
		editor.getTable().addTableInputChangeListener(this);
    	editor.getTable().setVisibleRowCount(15);
    	if (view_only)
    		editor.disable();
    	
    	EclipseStatusBar bar = new EclipseStatusBar();
    	bar.add(getViewOnlyLabel(), 0, 0.5);
    	add(bar, BorderLayout.SOUTH);
	}
	
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	/**
	 * actionPerformed dispatches on command strings equal to these item labels, so a label change
	 * must be matched there.
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[2];
		
		menus[0] = new EMenu("File", 'F', this);
		
		if (isViewOnly())
			menus[0].addItem("New Data Object", KeyEvent.VK_N, KeyEvent.VK_N, this, true, true);
		else
			menus[0].addItem("New Data Object", KeyEvent.VK_N, KeyEvent.VK_N, this);
		
		menus[0].addItem("Make A New Referenced Data Object", KeyEvent.VK_R, 0, this, true, true);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Add from Dictionary File", KeyEvent.VK_L, 0, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Maintenance Log", KeyEvent.VK_M, 0, this, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Edit", 'E', this);
		menus[1].addItem("Edit Dictionary Information", KeyEvent.VK_D, 0, this, isViewOnly(), true);

		return menus;
	}
	
	/**
	 * Loads doj into the editor and takes a fresh snapshot, so right after this call save finds no
	 * changes; ID-only mode is left only when editing is allowed.
	 */
	public void displayData()
	{
		editor.setData(doj);
		editor.loadData();
		editor.getTitleField().requestFocus();
		saveData.setValue(doj.getData());
		if (!isViewOnly())
			setIDOnly(false);
	}
	
	public void frameOpened(EclipseFrameEvent e) 
	{
		addIDOnlyComponent(editor.getTable());
		addIDOnlyComponent(editor.getTitleField());
		addIDOnlyComponent(editor.getDescField());
		addIDOnlyComponent(editor.getAkField());
		addIDOnlyComponent(editor.getUDTable());
		
		// Three ways to start: a passed-in object is shown at once; a new-object request prompts
		// for an ID and falls back to ID-only mode when newDO returns false; otherwise only the ID
		// field is open until an ID is entered.
		if (doj != null)
			displayData();
		else if (createNew)
		{
			if (!newDO())
		    {
		    	setIDOnly(true);
		    	editor.getIdField().requestFocus();
		    }
		}
		else
		{
			setIDOnly(true);
			editor.getIdField().requestFocus();
		}
		
		editor.getIdField().addInputChangeListener(this);
		editor.getTitleField().addInputChangeListener(this);
		editor.getDescField().addInputChangeListener(this);
		editor.getTable().addTableInputChangeListener(this);
		editor.getUDTable().addTableInputChangeListener(this);
		
		setViewOnly(view_only);
	}
	
	/**
	 * Saving with a prompt comes first, so unsaved edits to the current object are written or
	 * discarded before it is replaced.
	 */
	protected void makeReference()
	{
		if (!save(true))
			return;
		
		if (doj.isReferencedDo())
		{
			EclipseOptionPane.showMessageDialog("msg2", this, "This is a referenced data object. You can only make a reference DO from the original one.");
			return;
		}
		
		saveData.setValue(doj.getData().toString());
		
		EDynArray e = EclipseOptionPane.showInputDialog("ip2", this, "Enter New Data Object ID");
		if (e.toString(1,1,1).equals(""))
			return;
		
		try
		{
			if (Tools.doesRecordExist("REP.DOBJS", e.toString(1,1,1)))
			{
				EclipseOptionPane.showErrorMessage("e1", this, e.toString(1,1,1) + " already exists!");
				return;
			}
			
			// The new object takes fields 1 and 2 from the current one and stores the original's
			// ID in field 4.
			EDynArray data = new EDynArray(doj.getData());
			String id = doj.getId();
			
			doj = new DataObject(e.toString(1,1,1), new EDynArray());
			doj.setField(1, data.toString(1));
			doj.setField(2, data.toString(2));
			doj.setField(4, id);
						
			displayData();
			
			// displayData has just set the snapshot to the new object's data; clearing it makes
			// the next save see a change, so the copied object gets written.
			saveData.setValue("");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns false when the entered ID is empty or already exists in REP.DOBJS, which frameOpened
	 * uses to fall back to ID-only mode; otherwise the new, empty object is shown.
	 */
	protected boolean newDO()
	{
		EDynArray e = EclipseOptionPane.showInputDialog("ip1", this, "Enter New Data Object ID");
		if (e.toString(1,1,1).equals(""))
			return false;
		
		try
		{
			if (Tools.doesRecordExist("REP.DOBJS", e.toString(1,1,1)))
			{
				EclipseOptionPane.showErrorMessage("e1", this, e.toString(1,1,1) + " already exists!");
				return false;
			}
			
			doj = new DataObject(e.toString(1,1,1), new EDynArray());
						
			displayData();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}

	/**
	 * Returns false when the caller should stop: the user cancelled, the editor is not closable
	 * while there are changes, or the update failed. With savePrompt set, save-dialog option 0 cancels and
	 * option 1 discards the changes. Nothing is written when there are no changes.
	 */
	protected boolean save(boolean savePrompt)
	{
		// With nothing loaded there is nothing to compare, so the caller may proceed.
		if (doj == null)
			return true;
		
		editor.saveData();
		
		boolean save = false;
		
		// Any difference in the string forms counts as a change, for example a snapshot cleared by
		// makeReference compared with a filled object.
		if (!saveData.toString().equals(doj.getData().toString()))
			save = true;
		
		if (save && savePrompt)
		{
		   int opt = EclipseOptionPane.showSaveDialog("saveD1",  this);
		   
		   if (opt == EclipseOptionPane.CANCEL_OPTION)
			{
				return false;
			}
		   else if (opt == EclipseOptionPane.NO_OPTION)
		   		return true;	
		}
		
		if (save && !editor.isClosable())
			return false;
				
		if (save)
		{
			// Reset before each update because updateEdit only ever sets it.
			updateFailed = false;
			updateEdit();
			if (updateFailed)
				return false;
			// This is the same OK value that the dictionary-loader branch compares a dialog's
			// result against.
			setReturnValue(OK);
		}
		
		return true;
	}
	
	protected void delete()
	{
		if (doj != null)
		{
			int opt = EclipseOptionPane.showConfirmDialog("conf", this, "Are you sure you want to delete this Data Object?");
			if (opt != EclipseOptionPane.OK_OPTION)
				return;
			
			// Removes the record from REP.DOBJS, then updates its REP.DOBJS~id entry in
			// PGM.VERSION with the editor's program version.
			Tools.updateRecord(this, doj.getId(), doj.getData(), saveData, true, "", "REP.DOBJS", true, true);
			Tools.updateRecord(this, "REP.DOBJS~" + doj.getId(), editor.pgmVersion, editor.pgmVersion, true, "PGM.VERSION");
		}
		
		// The form is reset even when no object was loaded.
		clearAllFields();
		editor.getIdField().requestFocus();
		
		setIDOnly(true);
		
		doj = null;
		saveData.setValue("");
	}
		
	public void inputValueChanged(InputChangeEvent e)
	{
		// Only the ID field reacts; title and description events also arrive here but change
		// nothing.
		if (e.getSource().equals(editor.getIdField()))
		{	
			EDynArray rec = Tools.readRecord("REP.DOBJS", e.getNewID());
			// An ID with no stored record starts a new, empty object under that ID.
			if (rec == null)
				rec = new EDynArray();
	
			doj = new DataObject(editor.getIdField().getID(), rec);
			displayData();
		}
		
	}
	
	@Override
	public void inputValueChanged(TableInputChangeEvent e)
	{
		// Row 0 is excluded. After an edit in column 1 at row r, column 0 of row r is copied into
		// row r+1; for example, editing row 3 fills row 4.
		if (e.getColumn() == 1 && e.getRow() > 0)
		{
			// carry the file of the edited row down to the next row
			String file = editor.getTable().getIDValueAt(e.getRow(), 0);
			editor.getTable().setValueAtAbsolute(file, e.getRow() + 1, 0);
			
			final int row = e.getRow();
			// A one-shot 500 ms timer moves the selection to column 1 of the next row once the
			// current event handling has finished.
			Timer t = new Timer(500, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					editor.getTable().selectCellAt(row + 1, 1);
				}
			});
			
			t.setRepeats(false);
			t.start();
		}
	}
	
	/**
	 * Updates edit information of a data object.
	 */
	private void updateEdit()
	{
		final String id = doj.getId();
		String trackerID = "";
		String reasonForChange = "";
		
		// Argument slots: 0 holds the file, 1 the ID and 2 the data going in; 3 returns the log
		// data and 4 an error message.
		final EclipseSubroutine sub = new EclipseSubroutine("REP.UPD.EDIT", 5);
		sub.setArg(0, "REP.DOBJS");
		sub.setArg(1, id);
		sub.setArg(2, doj.getData());
		try
		{
			sub.call();

			EDynArray logData = new EDynArray(sub.getArg(3));
			
			// An empty log means no tracker comment is recorded.
			if (!logData.toString().equals(""))
			{
				if (!trackerInfo.isSet())
				{
					PgmTrackerInfoDialog dialog = new PgmTrackerInfoDialog();
					final int op = dialog.showDialog(this, "REP.DOBJS",
							id, "", logData.toString(5), true, false, false, false);
					
					// Only option 0 keeps the entered tracker ID and comment; with any other
					// choice a comment is still recorded, with an empty tracker ID and reason.
					if (op == 0)
					{
						trackerID = dialog.getTrackerID();
						reasonForChange = dialog.getComment();
						
						trackerInfo.setTrackerID(trackerID);
						trackerInfo.setReasonForChange(reasonForChange);
					}
				}
				else
				{
					trackerID = trackerInfo.getTrackerID();
					reasonForChange = trackerInfo.getReasonForChange();
				}
				
				// Field 5 of the log data is passed as the version.
				updateComments(id, trackerID, reasonForChange, logData.toString(5));
			}
			String errMsg = sub.getArg(4);
			if (errMsg.equals(""))
			{
				return;
			}
			else
			{
				EclipseOptionPane.showErrorMessage("updateEdit", this, errMsg);
				return;
			}
		}
		catch (final Exception e)
		{
			LOGGER.error("Failed to complete subroutine call to REP.UPD.EDIT.", e);
			updateFailed = true;
		}
	}
	
	/**
	 * Records the tracker comments for an edited data object.
	 *
	 * @param id ID of the edited record
	 * @param trackerId tracker ID for the edited record
	 * @param comments comments for the changes made to the record
	 * @param version current version of a program
	 */
	private void updateComments(final String id, final String trackerId, final String comments, final String version)
	{
		final EclipseSubroutine subr = new EclipseSubroutine("REP.UPD.CMT", 5);
		subr.setArg(0, "REP.DOBJS");
		subr.setArg(1, id);
		subr.setArg(2, trackerId);
		subr.setArg(3, comments);
		subr.setArg(4, version);
		
		try
		{
			subr.call();
		}
		catch (final Exception ex)
		{
			LOGGER.error("Failed to complete subroutine call to REP.UPD.CMT.", ex);
		}
	}
	
	/**
	 * Closes tracker information entered by the user.
	 * @param trackerId tracker ID entered by the user
	 * @param comments reason for edit of a program
	 */
	private void close(final String trackerId, final String comments)
	{
		// Slot 3 carries the tracker ID and comment as fields 1 and 2 of one array. An error
		// returned in slot 5 is shown as a message, while an exception is only logged.
		final EclipseSubroutine sub = new EclipseSubroutine("REP.CLOSE.EDIT",7);
		sub.setArg(0, "REP.DOBJS");
		sub.setArg(1, doj.getId());
		sub.setArg(2, "CLOSE");
		EDynArray dataIn = new EDynArray();
		dataIn.set(1, trackerId);
		dataIn.set(2, comments);
		sub.setArg(3, dataIn);
		try
		{
			sub.call();
			
			final String err = sub.getArg(5);
			if (!err.equals(""))
			{
				EclipseOptionPane.showMessageDialog("close3", this, err);
			}
		}
		catch (final Exception ex)
		{
			LOGGER.error("Failed to complete subroutine call to REP.CLOSE.EDIT.", ex);
		}
	}
	
	/**
	 * Closing is allowed only after save(true) lets the caller proceed; cancelling the save dialog
	 * or a failed update keeps the window open.
	 */
	public boolean windowCloseAllowed()
	{
		if (isViewOnly())
			return true;
		
		if (doj == null)
			return true;
		
		if (save(true))
		{
			saveData.setValue(doj.getData().toString());
			
			if (trackerInfo.isSet())
				close(trackerInfo.getTrackerID(), trackerInfo.getReasonForChange());
			
			return true;
		}
		
		return false;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Exit"))
			closeWindow();
		
		else if (e.getActionCommand().equals("Save"))
		{
			// The Save action saves without prompting, and then resyncs the snapshot only when the
			// save went ahead.
			if (save(false))
				saveData.setValue(doj.getData().toString());
		}
		else if (e.getActionCommand().equals("New Data Object"))
		{
			// Choosing cancel in the save dialog keeps the current object and skips the new-object
			// prompt.
			if (save(true))
				newDO();
		}
		else if (e.getActionCommand().equals("Delete"))
			delete();
		else if (e.getActionCommand().equals("Edit Dictionary Information"))
			editor.editDictionary();
		else if (e.getActionCommand().equals("Make A New Referenced Data Object"))
			makeReference();
		else if (e.getActionCommand().equals("Maintenance Log"))
		{
			final ProgramLogViewer viewer = new ProgramLogViewer();
			viewer.showDialog(this, doj.getId(), "REP.DOBJS");
		}
		else if (e.getActionCommand().equals("Add from Dictionary File"))
		{
			DODictionaryLoader dictLoader = new DODictionaryLoader(view_only, trackerInfo);
			
			// The loader's items are added only when the dialog returns OK.
			String s = EclipseWindowController.showDialog(this, dictLoader, true, true);
			if (s.equals(OK))
			{				
				editor.addDataFromDictLoader(dictLoader.getDictFileId(), dictLoader.getDictItems());
			}
		}
	}
}
