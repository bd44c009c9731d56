/*
 * Edits the CRTN.FORMS.CONFIG control record: five yes/no flags split between a Ship Ticket panel
 * and a Manifest panel, with the record guarded by a lock. buildUI sets controlID and lays out the
 * fields. frameOpened then checks the lock and loads the flags; when a lock holder is reported, it
 * makes the screen view-only with saving off. The record is read with a lock only when no holder
 * was found, and releaseLock frees it only in that same case, on save, cancel or an allowed window
 * close. Flags are shown as Yes or No with IDs 1 or 0 in attributes 1 to 5.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.locks.RecordLock;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CartonFormsConfiguration extends ControlRecordEditor {
	private InputField inpPrintCountTotalsST;
	private InputField inpPrintNestedCartonsST;
	private InputField inpIncludeNestedCartonsST;
	private InputField inpIncludeOtherCartonsST;
	private InputField inpIncludeNestedCartonMN;
	
	/**
	 * This holds the user name returned by the lock check. An empty string means no one held the
	 * lock, which is the case where this screen takes its own lock and must release it.
	 */
	private String lockByUser;
	
	protected JPanel buildUI()
	{
		// controlID is set here. frameOpened, releaseLock and saveData all use it.
		controlID = "CRTN.FORMS.CONFIG";
		
		inpPrintCountTotalsST = new InputField("inpPrintCountTotalsST", new YNValidation(), 20, true);
		inpPrintNestedCartonsST = new InputField("inpPrintNestedCartonsST", new YNValidation(), 20, true);
		inpIncludeNestedCartonsST = new InputField("inpIncludeNestedCartonsST", new YNValidation(), 20, true);
		inpIncludeOtherCartonsST = new InputField("inpIncludeOtherCartonsST", new YNValidation(), 20, true);
		inpIncludeNestedCartonMN = new InputField("inpIncludeNestedCartonMN", new YNValidation(), 20, true);
		// The fields are registered here so that setViewOnly(true) in frameOpened also disables
		// them when the record is locked elsewhere.
		addViewOnlyComponent(inpPrintCountTotalsST);
		addViewOnlyComponent(inpPrintNestedCartonsST);
		addViewOnlyComponent(inpIncludeNestedCartonsST);
		addViewOnlyComponent(inpIncludeOtherCartonsST);
		addViewOnlyComponent(inpIncludeNestedCartonMN);
		
		
		ELabel lblPrintCountTotalsST = new ELabel("lblPrintCountTotalsST", "Print Master Carton Package Count SubTotals");
		ELabel lblPrintNestedCartonsST = new ELabel("lblPrintNestedCartonsST", "Print Nested Cartons Below Master Carton on Ship Ticket");
		ELabel lblIncludeNestedCartonsST = new ELabel("lblIncludeNestedCartonsST", "Include Nested Carton Count in Grand Totals");
		ELabel lblIncludeOtherCartonsST = new ELabel("lblIncludeOtherCartonsST", "Include Other Order Cartons");
		ELabel lblIncludeNestedCartonMN = new ELabel("lblIncludeNestedCartonMN", "Include Nested Carton Cnt from Ord & Grand Totals");
		// Gives the manifest label the width of lblPrintNestedCartonsST, so the fields in the two
		// panels line up.
		lblIncludeNestedCartonMN.setPreferredSize(new Dimension(lblPrintNestedCartonsST.getPreferredSize().width, lblIncludeNestedCartonMN.getPreferredSize().height));
		
		InputPanel upperPanel = new InputPanel();
		upperPanel.setBorder(BorderFactory.createTitledBorder("Ship Ticket"));
		upperPanel.add(lblPrintCountTotalsST, inpPrintCountTotalsST);
		upperPanel.add(lblPrintNestedCartonsST, inpPrintNestedCartonsST);
		upperPanel.add(lblIncludeNestedCartonsST, inpIncludeNestedCartonsST);
		upperPanel.add(lblIncludeOtherCartonsST, inpIncludeOtherCartonsST);
		
		InputPanel lowerPanel = new InputPanel();
		lowerPanel.setBorder(BorderFactory.createTitledBorder("Manifest"));
		lowerPanel.add(lblIncludeNestedCartonMN, inpIncludeNestedCartonMN);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(upperPanel);
		mainPanel.add(lowerPanel);

		return mainPanel;
	}
	
	public void frameOpened(EclipseFrameEvent evt) {
		// The lock check must come before initData, because initData uses its result to decide
		// whether to lock when reading.
		lockByUser = RecordLock.checkRecordLock("CONTROL", controlID, false);
		initData();
		if (!lockByUser.equals("")) {
			setViewOnly(true);
			saveButton.setEnabled(false);
			String lockMsg = lockByUser + " has this record locked.";
			// When the holder is the current user, the message says so instead of naming the user.
			if (EclipseSession.getUserID().equals(lockByUser))
				lockMsg = "You already have this record locked.";
			EclipseOptionPane.showErrorMessage("lockError", this, lockMsg);
		}
	}
	
	private void initData() {
		boolean doLock = lockByUser.equals("");
		// The record is locked on read only when no holder was found. With a holder present, the
		// data is loaded for viewing only.
		EDynArray data = Tools.readControlRecord("", controlID, false, doLock).getRecord();
	
		// Each flag is shown from toBoolean of its attribute: true gives ID 1 with "Yes",
		// otherwise ID 0 with "No". getNewRecord writes these IDs back in the same attribute
		// order.
		if (data.get(1).toBoolean())
			inpPrintCountTotalsST.setValue("1", "Yes");
		else
			inpPrintCountTotalsST.setValue("0", "No");
		
		if (data.get(2).toBoolean())
			inpPrintNestedCartonsST.setValue("1", "Yes");
		else
			inpPrintNestedCartonsST.setValue("0", "No");
		
		if (data.get(3).toBoolean())
			inpIncludeNestedCartonsST.setValue("1", "Yes");
		else
			inpIncludeNestedCartonsST.setValue("0", "No");
		
		if (data.get(4).toBoolean())
			inpIncludeOtherCartonsST.setValue("1", "Yes");
		else
			inpIncludeOtherCartonsST.setValue("0", "No");
		
		if (data.get(5).toBoolean())
			inpIncludeNestedCartonMN.setValue("1", "Yes");
		else
			inpIncludeNestedCartonMN.setValue("0", "No");
	}
	
	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		
		newRec.set(1, inpPrintCountTotalsST.getID());
		newRec.set(2, inpPrintNestedCartonsST.getID());
		newRec.set(3, inpIncludeNestedCartonsST.getID());
		newRec.set(4, inpIncludeOtherCartonsST.getID());
		newRec.set(5, inpIncludeNestedCartonMN.getID());
		
		return newRec;
	}
	
	protected int saveImpl()
	{
		boolean saveResult = saveData();
		if (saveResult)
			return 3;
		return 0;
	}
	
	public boolean windowCloseAllowed() {
		// call the super version first so that we'll
		// stop if the user wants to stop
		boolean result = super.windowCloseAllowed();
		// The lock is released only when the close goes ahead; if the user stops the close, the
		// record stays locked.
		if (result)
			releaseLock();
		return(result);
	}
	
	public void actionPerformed(ActionEvent evt)
	{		
		if (evt.getSource() == saveButton) {
			// The lock is released and the window closed only when tryUpdate returns 3. Any other
			// result keeps both, so the user can correct and save again.
			if (tryUpdate() == 3) {
				releaseLock();
				closeWindow(false);
			}
		}
		else if (evt.getSource() == cancelButton) {
			releaseLock();
			closeWindow(false);
		}
		else if (evt.getSource() == logButton) {
			viewLog();
		}
	}
	
	private void releaseLock() {
		// Only the lock this screen took in initData is released. A lock held by another user is
		// left alone.
		if (lockByUser.equals(""))
			Tools.releaseControlRecordLock(controlID);
	}
	
	private boolean saveData() {

		// When checkRequiredFields fails, nothing is written and false is returned, so the window
		// stays open.
		if (checkRequiredFields()) {
			String errMsg = Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
			if (errMsg != null && !errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("updateError", this, errMsg);
				return false;
			}
		    return(true);
		}
		else
			return false;
	}
}
