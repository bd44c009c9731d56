/*
 * Edits one reporting dictionary entry in a window. When the frame opens, display fills the inputs
 * from the RSDictionary, and the pane then claims or checks an edit lock. The lock is attribute 3
 * of the PGM.VERSION record keyed "EDICT~" plus the id with each tilde replaced by a bar. If
 * another user holds the lock, the pane turns view-only. On OK, actionPerformed validates the
 * inputs, merges them into the stored EDICT record, saves it through a subroutine and, when
 * tracker data comes back, records a tracker id and reason through updateComments.
 * windowCloseAllowed releases a lock this window wrote unless the save finished.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.reports.export.util.DictionaryValidation;
import com.obnedor.reports.source.maintenance.RSDictionary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class DictMaint extends ContentPane {

	private static final long serialVersionUID = 4741196204545298496L;
	protected RSDictionary dict;
	protected EDynArray data = new EDynArray(), saveData = new EDynArray();
	protected InputField idField, promptField;
	protected TextAreaInput descField;
	protected EclipseCheckBox mvBox;
	protected InputField mvAssocField;
	protected InputField authKeyField, linkField;
	protected JLabel openLabel = new JLabel(" ");
	/**
	 * True only when frameOpened wrote the current user into an empty lock record, so
	 * windowCloseAllowed never clears a lock this window did not take.
	 */
	protected boolean locked = false;

	/**
	 * Supplied by the caller; once it is set, later tracked saves reuse its tracker id and reason
	 * instead of asking again.
	 */
	protected TrackerInfo trackerInfo;
	
	/**
	 * Parallel lists: entry n of LINK_IDS is the stored drill-in id whose label is entry n of
	 * LINK_DISPS, so Order, Payable and Cash Receipts all store the id Order.
	 */
	public static final EDynArray LINK_IDS,LINK_DISPS;
	
	static{
		String disp="Order\u00FDPayable\u00FDCash Receipts\u00FDCustomer\u00FDVendor\u00FDProduct\u00FDContact\u00FDTracker\u00FDShipment";
		String id="Order\u00FDOrder\u00FDOrder\u00FDCN\u00FDVN\u00FDPN\u00FDCNT\u00FDEL\u00FDSH";
		LINK_IDS=new EDynArray(id);
		LINK_DISPS=new EDynArray(disp);
	}
	
	public DictMaint(RSDictionary dict, TrackerInfo trackerInfo) {
		super("Reporting Dictionary Fields Maintenance");
		this.dict = dict;
		this.trackerInfo = trackerInfo;
	}

	/**
	 * Ticking or clearing the multi-value box empties the controlling dictionary and enables it
	 * only while ticked.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(mvBox)) {
			mvAssocField.setValue("");
			mvAssocField.setEnabled(Tools.uniBoolean(e.getNewID()));
		} else if (e.getSource().equals(mvAssocField)) {
			// A picked value containing a tilde is cut to its second tilde-separated field, so
			// "A~B" becomes "B".
			if (e.getNewID().indexOf("~") >= 0)
				mvAssocField.setValue(Tools.field(e.getNewID(), "~", 2));
		}
	}

	public void initContent() {
		idField = new InputField("i1",null,-1,true);
		idField.setEditable(false);
		promptField = new InputField("i2",null,-1,true);
		addViewOnlyComponent(this.promptField);
		descField = new TextAreaInput( "i3", 3, 45);
		addViewOnlyComponent(this.descField);
		mvBox = new EclipseCheckBox("c1","Multi Value");
		addViewOnlyComponent(this.mvBox);
		mvBox.addInputChangeListener(this);
		DictionaryValidation val=new DictionaryValidation();
		// Limits the controlling-dictionary lookup to the file named by the part of the dictionary
		// id before the first tilde.
		val.setFileName(Tools.field(dict.getId(),"~",1));
		mvAssocField = new InputField("i4",val ,-1,true);
		mvAssocField.addInputChangeListener(this);
		addViewOnlyComponent(this.mvAssocField);
		authKeyField = new InputField("i5", new Validation("AUTH.KEYS","MCU"),-1,true);
		addViewOnlyComponent(this.authKeyField);
		linkField = new InputField("i6", new DataValidation(this.LINK_IDS, this.LINK_DISPS),-1,true);
		addViewOnlyComponent(this.linkField);

		openLabel.setForeground(Color.red);

		InputPanel controlling = new InputPanel();
		controlling.add("MV Controlling Dictionary", mvAssocField);

		InputPanel p = new InputPanel();
		p.add("Dictionary ID", idField);
		// Blank until frameOpened writes the lock holder here.
		p.add("", openLabel);
		p.add("Prompt", promptField);
		p.add("Description", descField);
		p.add(new JSeparator(JSeparator.HORIZONTAL), new JSeparator(JSeparator.HORIZONTAL));
		p.add(mvBox, controlling);
		p.add("Authorization Key", authKeyField);
		p.add("Drill-In Type", linkField);

		setLayout(new BorderLayout());
		add(p, java.awt.BorderLayout.NORTH);

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("OK", "OK", 'O', this));
		bp.add(new EButton("Cancel", "Cancel", 'C', this));
		add(bp, java.awt.BorderLayout.SOUTH);

	}

	public static final String OK = "ok";
	/**
	 * These four are filled only when OK passes validation and are read back by the getters;
	 * before that they are null.
	 */
	private String prompt;
	private String isMV;
	private String mvControl;
	private String drillIn;

	public void actionPerformed(ActionEvent e) {
		String trackerID = "";
		String reasonForChange = "";
		
		if (e.getActionCommand().equals("OK")) {
			prompt = promptField.getID();
			// An empty prompt, or an ampersand in the prompt or description, stops the save and
			// returns focus to the offending input.
			if (prompt.equals("")) {
				EclipseOptionPane.showErrorMessage("e1", this, "Please enter a dictionary prompt");
				promptField.requestFocus();
				return;
			}
		
			if(prompt.contains("&")){
				EclipseOptionPane.showErrorMessage("e1", this, "No ampersands allowed in prompt");
				promptField.requestFocus();
				return;
			}

			if(descField.getID().contains("&")){
				EclipseOptionPane.showErrorMessage("e1", this, "No ampersands allowed in description");
				descField.requestFocus();
				return;
			}
			
			// Starts from the stored record so attributes not edited here keep their values; a
			// missing record starts empty.
			EDynArray rec=Tools.readRecord("EDICT", idField.getID());
			if(rec==null)rec=new EDynArray();
			
			EDynArray currentRec=new EDynArray(rec);
			
			isMV=mvBox.isSelected()?"1":"";
			mvControl=mvAssocField.getID();
			drillIn=linkField.getID();
			
			// Attribute map: 12 description, 3 prompt, 16 multi-value flag ("1" or empty), 48
			// controlling dictionary, 50 drill-in id. The authorization key is not written.
			currentRec.set(12,descField.getID());
			currentRec.set(3,prompt);
			currentRec.set(16,isMV);
			currentRec.set(48,mvControl);
			currentRec.set(50,drillIn);

			// Args 0 and 1 carry the id and merged record; arg 2 comes back as tracker data, and
			// an empty value means no tracking is recorded.
			EclipseSubroutine sub=new EclipseSubroutine("REP.UPDATE.DICT",4);
			sub.setArg(0,idField.getID());
			sub.setArg(1,currentRec);
			try {
				sub.call();
				EDynArray trackerData=new EDynArray(sub.getArg(2));
				
				
				if(!trackerData.toString().equals("")){
					// With no tracker info yet, a dialog asks for it; option 0 stores the answer
					// for later saves. Any other option still calls updateComments, but with an
					// empty tracker and reason. Attribute 5 of the tracker data is passed as the
					// version.
					if(!trackerInfo.isSet()){
						PgmTrackerInfoDialog dialog=new PgmTrackerInfoDialog();
						int op=dialog.showDialog(this, "EDICT",this.idField.getID(), trackerData.toString(5),true,false,false);
						if(op==0){
							trackerID=dialog.getTrackerID();
							reasonForChange=dialog.getComment();
							this.trackerInfo.setTrackerID(trackerID);
							this.trackerInfo.setReasonForChange(reasonForChange);
						}
					}else{
						trackerID = this.trackerInfo.getTrackerID();
						reasonForChange=this.trackerInfo.getReasonForChange();
					}
					updateComments(this.idField.getID(), trackerID, reasonForChange, trackerData.toString(5));
					
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				EclipseOptionPane.showErrorMessage("e1", this, "Unable to save the dictionary changes");
				return;
			}
			setReturnValue(OK);
			closeWindow();
			
			
		} else if (e.getActionCommand().equals("Cancel")) {
			closeWindow();
		}
	}

	/**
	 * The lock is cleared only when the window was not closed by a successful OK and this window
	 * took it; after OK the lock entry is left in place.
	 */
	public boolean windowCloseAllowed() {
		if (!getReturnValue().equals(OK)) {
			if (locked) {
				String id = "EDICT~" + idField.getID().replace('~', '|');
				Tools.writeRecord("PGM.VERSION", id, "", 3);
			}
		}
		return true;
	}

	/**
	 * Failures are printed and otherwise ignored, so the dictionary save still counts as done.
	 */
	protected void updateComments(String id, String tracker, String comment, String version){
		EclipseSubroutine sub=new EclipseSubroutine("REP.DICT.UPD.CMT", 4);
		sub.setArg(0, id);
		sub.setArg(1, tracker);
		sub.setArg(2, comment);
		sub.setArg(3, version);
		
		
		try{
			sub.call();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * If the lock record lists the current user anywhere, editing is allowed but locked stays
	 * false. If it lists only others, the label shows the first holder and the pane goes
	 * view-only. If it is empty, this window claims the lock.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		display();
		boolean openOk = false;
		String id = "EDICT~" + idField.getID().replace('~', '|');
		EDynArray lockUsers = Tools.readRecord("PGM.VERSION", id, 3);
		if (lockUsers == null)
			lockUsers = new EDynArray();
		if (!lockUsers.toString().equals("")) {
			int pos = Tools.locate(EclipseSession.getUserID(),lockUsers, 1, 0);
			if (pos > 0) {
				openOk = true;
				openLabel.setText("Opened To: " + EclipseSession.getUserID());
			} else
				openLabel.setText("Opened To: " + lockUsers.toString(1, 1));
		} else {
			openOk = true;
			Tools.writeRecord("PGM.VERSION", id, EclipseSession.getUserID(), 3);
			locked = true;
		}
		if (!openOk) {
			setViewOnly(true);
		}
	}

	/**
	 * Reads dictionary fields 1 to 6. The drill-in id is shown with its label from the first
	 * matching LINK_IDS position, so the id Order always shows "Order", and an unknown id shows as
	 * itself.
	 */
	protected void display() {
		idField.setValue(dict.getId());
		promptField.setValue(dict.getField(1));
		descField.setID(dict.getField(2));
		mvBox.setSelected(dict.getEField(3).toBoolean());
		mvAssocField.setEnabled(mvBox.isSelected());
		mvAssocField.setValue(dict.getField(4));
		authKeyField.setValue(dict.getField(5));

		String s=dict.getField(6);
		int pos=Tools.locate(s, LINK_IDS,1,0);
		if(pos>0)s=LINK_DISPS.toString(1,pos);
		linkField.setValue(dict.getField(6),s);

	}

	/**
	 * @return the prompt
	 */
	public String getPrompt() {
		return this.prompt;
	}

	/**
	 * @return the isMV
	 */
	public String getIsMV() {
		return this.isMV;
	}

	/**
	 * @return the mvControl
	 */
	public String getMvControl() {
		return this.mvControl;
	}

	/**
	 * @return the drillIn
	 */
	public String getDrillIn() {
		return this.drillIn;
	}
	
	

}
