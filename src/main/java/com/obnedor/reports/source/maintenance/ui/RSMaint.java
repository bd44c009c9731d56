/*
 * Edits one report source record from REP.SOURCES through a SourceEditor. The source is either
 * passed in, chosen by typing its ID, or created new under a name entered in a prompt. savedData
 * holds the data as last loaded or saved; on close, the editor's current data is compared with it
 * to decide whether to offer a save. Saving calls REP.UPD.EDIT, and when that returns log data it
 * records a tracker ID and reason through REP.UPD.CMT, asking for them once and keeping them in
 * the shared TrackerInfo. Closing with an open source and TrackerInfo set also ends the edit
 * through REP.CLOSE.EDIT.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.release.versioncontrol.ProgramLogViewer;
import com.obnedor.reports.source.maintenance.Source;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class RSMaint extends ContentPane {
	
	private static final long serialVersionUID = -6529367827770579738L;
	protected SourceEditor editor;
	protected Source source;
	protected TrackerInfo trackerInfo;
	protected boolean creatingNew;
	/**
	 * Snapshot compared in windowCloseAllowed; it is refreshed on each load and after each
	 * successful save, and set empty for a new source.
	 */
	protected EDynArray savedData = new EDynArray();
	
	/**
	 * Set only when the REP.UPD.EDIT call throws; save clears it before calling updateEdit and
	 * reads it afterwards.
	 */
	private boolean updateFailed = false;
	
	public static final String OK =  "ok";
	public static final String CANCEL = "cancel";
	
	private static final Logger LOGGER = Logger.getLogger(RSMaint.class);
	
	public RSMaint(boolean creatingNew, boolean isViewOnly, TrackerInfo trackerInfo) {
		
		super("Report Source Maintenance");
		this.creatingNew = creatingNew;
		this.view_only = isViewOnly;
		this.trackerInfo = trackerInfo;
	}

	/**
	 * Opens an existing source and takes the snapshot from its data, so closing without edits asks
	 * nothing.
	 */
	public RSMaint(Source source, boolean isViewOnly, TrackerInfo trackerInfo) {
		
		this(false, isViewOnly, trackerInfo);
		this.source = source;
		this.savedData.setValue(source.getData());
	}
	
	@Override
	public void initContent() {
		
		editor = new SourceEditor();
		editor.setContentPane(this);
		editor.init();
		editor.getIDField().setEnabled(true);
		this.setLayout(new BorderLayout());
		this.add(editor, BorderLayout.NORTH);
		if(this.view_only) {
			
			editor.disable();
		}
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(this.getViewOnlyLabel(), 0, 0.5);
		this.add(bar, BorderLayout.SOUTH);
		
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		
		editor.getIDField().setEnabled(true);
		setIDOnly(true);
		// A passed-in source is loaded at once; otherwise, when creatingNew is set, the user is
		// asked for a new name. The ID listener is attached only after this first load.
		if(source != null) {
			
			editor.setData(source);
			editor.loadData();
		}
		else if(creatingNew) {
			
			createNew();
		}
		
		editor.getIDField().addInputChangeListener(this);
		setViewOnly(this.view_only);
	}
	
	/**
	 * After confirmation, clears the fields and passes two records to Tools.updateRecord: the
	 * REP.SOURCES record and its PGM.VERSION entry, keyed as REP.SOURCES~ plus the ID (for ID
	 * SALES, REP.SOURCES~SALES). It then sets source to null and returns to ID-only.
	 */
	protected void delete() {

		if(source == null) {
			return;
		}
		
		int opt = EclipseOptionPane.showConfirmDialog("conf3",this, "Are you sure you want to delete this Report Source?");
		if(opt == EclipseOptionPane.OK_OPTION) {
			
			this.setReturnValue(OK);
			clearAllFields();
			Tools.updateRecord(this, source.getId(),source.getData(), source.getData(), true, "REP.SOURCES");
			Tools.updateRecord(this,"REP.SOURCES~" + source.getId(),editor.pgmVersion, editor.pgmVersion, true, "PGM.VERSION");
			this.source = null;
			setIDOnly(true);
			editor.getIDField().requestFocus();
		}
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent e) {

		if(e.getSource().equals(editor.getIDField())) {
			
			// An ID with no record yields an empty data array, so typing an unknown ID opens a
			// blank source under that ID.
			EDynArray data = Tools.readRecord("REP.SOURCES", e.getNewID());
			if(data == null) {
				data = new EDynArray();
			}
			source = new Source(e.getNewID(),data);
			savedData.setValue(source.getData());
			editor.setData(source);
			editor.loadData();
			if(!isViewOnly()) {
				setIDOnly(false);
			}
		}
	}
	
	protected void createNew() {
		
		EDynArray res = EclipseOptionPane.showInputDialog("ip1", this, "Enter New Report Source");
		// A blank entry skips the duplicate check; if the check itself throws, the trace is
		// printed and creation goes on.
		if(!res.toString(1,1,1).equals("")) {
		
			try {
				
				if(Tools.doesRecordExist("REP.SOURCES", res.toString(1, 1,1))) {
					
					EclipseOptionPane.showErrorMessage("e1", this, res.toString(1, 1,1) + " already exists!");
					return;
				}
			}
			catch(Exception ex) {
				
				ex.printStackTrace();
			}
		}
		source = new Source(res.toString(1, 1,1), new EDynArray());
		editor.setData(source);
		// With an empty snapshot, any data entered for the new source counts as unsaved on close.
		this.savedData.setValue("");
		editor.loadData();
		setIDOnly(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(e.getActionCommand().equals("New Report Source")) {
			
			createNew();
		}
		else if(e.getActionCommand().equals("Exit")) {
			
			this.closeWindow();
		}
		else if(e.getActionCommand().equals("Delete")) {
			
			delete();
		}
		else if(e.getActionCommand().equals("Save")) {
		
			save();
		}
		else if(e.getActionCommand().equals("Maintenance Log")) {
			
			ProgramLogViewer viewer = new ProgramLogViewer();
			viewer.showDialog(this, source.getId(), "REP.SOURCES");
		}
	}
	
	/**
	 * 
	 * @return true if save was successful
	 */
	protected boolean save() {
		
		// With no source there is nothing to save, so true is returned; an editor that is not
		// closable blocks the save with a required-fields message.
		if(source == null) {
			return true;
		}
		if(!editor.isClosable()) {
			
			EclipseOptionPane.showErrorMessage("ee1", this, "Please enter all required fields");
			return false;
		}
		else {
			
			// Editor values are copied into source before REP.UPD.EDIT, and the snapshot is
			// refreshed only if that update did not throw.
			editor.saveData();
			updateFailed = false;
			updateEdit();
			if (updateFailed)
				return false;
			setReturnValue(OK);
			savedData.setValue(source.getData());
			return true;
		}
	}
	
	/**
	 * Sends table name, ID and data as args 0 to 2; arg 3 returns log data and arg 4 an error
	 * message. Non-empty log data means a change that needs a comment. The tracker ID and reason
	 * come from TrackerInfo, or from a dialog the first time, and are passed on with log attribute
	 * 5 as the version.
	 */
	private void updateEdit(){
		String id = source.getId();
		String trackerID = "";
		String reasonForChange = "";
		EclipseSubroutine sub = new EclipseSubroutine("REP.UPD.EDIT", 5);
		sub.setArg(0, "REP.SOURCES");
		sub.setArg(1, id);
		sub.setArg(2, source.getData());
		try{
			sub.call();
			EDynArray logData = new EDynArray(sub.getArg(3));
			if(!logData.toString().equals("")){
				if(!trackerInfo.isSet()){
					PgmTrackerInfoDialog dialog = new PgmTrackerInfoDialog();
					int op = dialog.showDialog(this, "REP.SOURCES", id, "", logData.toString(5), true, false, false, false);
					// If the dialog is not confirmed, the comment call still runs with an empty
					// tracker ID and reason, and TrackerInfo stays unset, so the dialog appears
					// again on the next save.
					if(op == JOptionPane.OK_OPTION){
						trackerID = dialog.getTrackerID();
						reasonForChange = dialog.getComment();
						trackerInfo.setTrackerID(trackerID);
						trackerInfo.setReasonForChange(reasonForChange);
					}
				}
				else{
					trackerID = trackerInfo.getTrackerID();
					reasonForChange = trackerInfo.getReasonForChange();
				}
				updateComments(id, trackerID, reasonForChange, logData.toString(5));
			}
			// A returned error message is only shown; updateFailed is set only when the call
			// throws, so save treats this case as successful.
			String errMsg = sub.getArg(4);
			if(errMsg.equals("")){
				return;
			}
			EclipseOptionPane.showErrorMessage("updateEdit", this, errMsg);
		}
		catch(Exception ex) {
			LOGGER.error("Failed to complete subroutine call to REP.UPD.EDIT.", ex);
			updateFailed = true;
		}
	}
	
	private void updateComments(String id, String trackerId, String comments, String version){
		EclipseSubroutine subr = new EclipseSubroutine("REP.UPD.CMT", 5);
		subr.setArg(0, "REP.SOURCES");
		subr.setArg(1, id);
		subr.setArg(2, trackerId);
		subr.setArg(3, comments);
		subr.setArg(4, version);
		try{
			subr.call();
		}
		catch(Exception ex){
			// A failed comment call is logged and not reported to the caller.
			LOGGER.error("Failed to complete subroutine call to REP.UPD.CMT.", ex);
		}
	}
	
	/**
	 * Sends CLOSE for this source, with the tracker ID and comment packed as attributes 1 and 2 of
	 * arg 3. Arg 5 returns a message that is shown when non-empty, and a call that throws is only
	 * logged.
	 */
	private void close(String trackerId, String comments){
		EclipseSubroutine sub = new EclipseSubroutine("REP.CLOSE.EDIT", 7);
		sub.setArg(0, "REP.SOURCES");
		sub.setArg(1, source.getId());
		sub.setArg(2, "CLOSE");
		EDynArray dataIn = new EDynArray();
		dataIn.set(1, trackerId);
		dataIn.set(2, comments);
		sub.setArg(3, dataIn);
		try{
			sub.call();
			String err = sub.getArg(5);
			if(!err.equals("")){
				EclipseOptionPane.showMessageDialog("close3", this, err);
			}
		}
		catch(Exception ex){
			LOGGER.error("Failed to complete subroutine call to REP.CLOSE.EDIT.", ex);
		}
	}
	
	@Override
	public boolean windowCloseAllowed() {
		
		if(isViewOnly()) {
			return true;
		}
		if(source == null) {
			return true;
		}
		else {
			
			// saveData copies the editor's current values into source, so the comparison with the
			// snapshot sees any unsaved edits.
			editor.saveData();
			if(this.savedData.equals(source.getData())) {
				if(trackerInfo.isSet()){
					close(trackerInfo.getTrackerID(), trackerInfo.getReasonForChange());
				}
				return true;
			}
			else {
				
				// YES closes only if save succeeds; NO closes without saving; any other answer
				// keeps the window open. Each path here that closes also sends REP.CLOSE.EDIT when
				// TrackerInfo is set.
				int opt = EclipseOptionPane.showSaveDialog("saveD1", this);
				if(opt == EclipseOptionPane.YES_OPTION) {
					if(save()) {
						if(trackerInfo.isSet()){
							close(trackerInfo.getTrackerID(), trackerInfo.getReasonForChange());
						}
						return true;
					}
					else {
						
						return false;
					}
				}
				else if(opt == JOptionPane.NO_OPTION) {
					if(trackerInfo.isSet()){
						close(trackerInfo.getTrackerID(), trackerInfo.getReasonForChange());
					}
					return true;
				}
				else {
					
					return false;
				}
			}
		}
	}
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this);
		// Which addItem form New uses depends on the view-only state when the menu is built; the
		// six-argument form passes the same two true flags as the items below.
		if(isViewOnly()) {
			menus[0].addItem("New Report Source", KeyEvent.VK_N, 0,this,true,true);
		}
		else {
			menus[0].addItem("New Report Source", KeyEvent.VK_N, 0,this);
		}
		menus[0].addSeparator();
		
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this,true,true);
		menus[0].addSeparator();
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this,true,true);
		menus[0].addSeparator();
		// Maintenance Log opens the log viewer for the current source's ID in REP.SOURCES.
		menus[0].addItem("Maintenance Log", KeyEvent.VK_M, 0, this, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		return menus;
	}
}
