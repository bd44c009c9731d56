/*
 * Records a CRM activity for one customer (type, contact, optional follow-up and answers to the
 * type's questions) and saves it through the JOB.TRACKING.CMT subroutine. initContent reads the
 * CRM.ACTIVITY.TYPES control record into ctrlRec before building the inputs, and later steps find
 * the chosen type's position in its first attribute to get its questions and extra values.
 * inputValueChanged unlocks fields step by step: a customer enables type and contact, a known type
 * enables the question table, and focus on that table enables the answer area. Answers live in
 * answerArray at position row+1, with oldRow naming the question whose answer the text area shows.
 * update builds the log record, writes the question and answer pairs, opens the new entry and
 * resets the form, clearing the changed flag that windowCloseAllowed checks.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class CRMAddActivity extends ContentPane implements FocusListener {
	
	private InputField activityType;
	private InputField customer;
	private InputField contact;
	private DateInput followUpDate;
	private InputField followUpUser;
	private TextAreaInput followUpComment;
	private EclipseCheckBox requireFollowUp;
	private String cn;
	private EclipseTable questions;
	private TextAreaInput answers;
	private EDynArray ctrlRec;
	/**
	 * Holds one answer per question, 1-based, so table row 0 maps to position 1; clearInputs
	 * replaces it with a new empty array.
	 */
	private EDynArray answerArray = new EDynArray();
	/**
	 * Stays -1 until focusLost or an answer change records a row, and the row-switch logic does
	 * nothing while it is -1.
	 */
	private int oldRow = -1;
	/**
	 * Set by every input change and cleared only after a successful save, so a failed or rejected
	 * save still prompts on close.
	 */
	private boolean changed = false;
	
	/** Qualified name of the class, used by the  Logger */
	private static final String CLASS_NAME = CRMAddActivity.class.getName();
	/** Application Logger */
	private static final Logger LOGGER =
		Logger.getLogger(CLASS_NAME);
	
	
	public CRMAddActivity(){
		cn = "";
	}
	
	public CRMAddActivity(String cn){
		this.cn = cn;
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	

	public Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[1];
    	menu[0] = new EMenu("File", 'F', this, this);
    	menu[0].addItem("Save", 'S', 'S', this, false, false);
    	menu[0].addSeparator();
    	menu[0].addExitItem();
		return menu;
	}

	public void actionPerformed(ActionEvent ev) { 
		// The checkbox enables or disables the three follow-up inputs together, matching its
		// selected state.
		if(ev.getSource().equals(requireFollowUp)){
			if(!(requireFollowUp.isSelected())){
				followUpDate.setEnabled(false);
				followUpUser.setEnabled(false);
				followUpComment.setEnabled(false);
			}
			else{
				followUpDate.setEnabled(true);
				followUpUser.setEnabled(true);
				followUpComment.setEnabled(true);
			}
		}
		else if(ev.getActionCommand().equals("Save")){
			update();
		}
		else if(ev.getActionCommand().equals("Exit")){
    		closeWindow();
	}
	}
	
	private void update(){
		// Both checks run before any subroutine call, so a missing customer or activity type
		// leaves the form and changed flag untouched.
		if(customer.getID().equals("")){
			EclipseOptionPane.showErrorMessage("no_customer", this,
					"Customer is required.");
			return;
		}
		if(activityType.getID().equals("")){
			EclipseOptionPane.showErrorMessage("no_activity_type", this,
					"Activity Type is required.");
			return;
		}
		
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JOB.TRACKING.CMT", 4);
			subr.setArg(0,customer.getID());
			EDynArray elog = new EDynArray();
			elog.set(1, EclipseSession.getUserID());
			
			if(!(followUpComment.getDisplayString().equals("")))
				elog.set(5,1,followUpComment.getDisplayString());
			String actType = activityType.getDisplayString();
			// Finds the chosen type in attribute 1 of ctrlRec; a position of 0 or less leaves
			// questionCount at 0, so no question lines are added.
			int activityPos = ctrlRec.locate(actType,1,1);
			int questionCount = 0;
			if (activityPos > 0) questionCount = ctrlRec.get(5, activityPos).raise(2).dcount();
			elog.append(5, "--"+actType+" questions and answers:");
			for(int x=0;x<questionCount;x++){
				elog.append(5, "Q:"+questions.getDisplayValueAt(x,0));
				// Question row x takes its answer from answerArray position x+1, e.g. the third
				// question (x = 2) uses position 3.
				elog.append(5,"A:"+answerArray.get(x+1));
			}
			Object source = Tools.readRecord("INITIALS", EclipseSession.getUserID(), 44, 2);
			elog.set(6,source.toString());
			elog.set(7,followUpDate.getID());
			elog.set(8,followUpUser.getID());
			elog.set(19,customer.getID());
			// Attributes 28 (values 1 and 2) and 38 are copied from attributes 3, 4 and 2 of
			// ctrlRec at the type's position.
			elog.set(28,1,ctrlRec.get(3, activityPos).toString());
			elog.set(28,2,ctrlRec.get(4, activityPos).toString());
			elog.set(31,contact.getID());
			elog.set(38,ctrlRec.get(2, activityPos).toString());
			elog.set(63,actType);
			
			subr.setArg(3, elog);
			subr.call();
			// Argument 2 carries back the id of the saved log, which is used to read TRACKING.LOG
			// and key the question and answer record.
			String id = subr.getArg(2);
			EDynArray tlog = Tools.readRecord("TRACKING.LOG", id);
			EDynArray qandas = new EDynArray();
			
			// The same TRACKING.LOG.QANDA id is written once per question, and each write carries
			// every pair set so far; with no questions nothing is written.
			for(int x=0;x<questionCount;x++){
				qandas.set(1, x+1, questions.getDisplayValueAt(x,0));
				qandas.set(2, x+1, answerArray.get(x+1));
				qandas.set(3,tlog.get(63));
				qandas.set(4,tlog.get(19));
				qandas.set(5,tlog.get(2));
				Tools.writeRecord("TRACKING.LOG.QANDA",id,qandas);
			} 
			
			CallTrackingEntry cte = new CallTrackingEntry(id);
			EclipseWindowController.showDialog(this, cte, false);
		
		} catch (SessionException e) {
			LOGGER.error("Error encountered calling JOB.TRACKING.CMT");
			EclipseOptionPane.showErrorMessage("save_failed", this,
					"The activity could not be saved.");
			return;
		}
		// The form is reset only after a successful save, so input is kept when the subroutine
		// call fails.
		customer.clearValue();
		customer.requestFocus();
		clearInputs();
		activityType.setEnabled(false);
		contact.setEnabled(false);
		followUpDate.setEnabled(false);
		followUpUser.setEnabled(false);
		followUpComment.setEnabled(false);
		questions.setEnabled(false);
		answers.setEnabled(false);
		changed = false;
	}
	
	public boolean windowCloseAllowed() { 
		if(changed) {
			int retVal = EclipseOptionPane.showSaveDialog("save", this);
		   	
			// Return value 0 cancels the close and 6 saves first, closing only when the save
			// cleared changed; any other value closes without saving.
			if(retVal == EclipseOptionPane.CANCEL_OPTION)
				return false;
			else if(retVal == EclipseOptionPane.YES_OPTION) {
				update();
				// update returns early on a missing customer or type or a failed call, leaving
				// changed true, so the window stays open.
				return !changed;
			}
		}
		return true;
	}
	
	public void inputValueChanged(InputChangeEvent evt) { 
		int newRow;
		changed = true;
		if(evt.getSource().equals(customer)){
			// An empty old ID means the first customer was entered; replacing a customer instead
			// clears the other inputs and locks the follow-up and question fields.
			if(evt.getOldID().equals("")){
				activityType.setEnabled(true);
				activityType.setDisplayString("");
				contact.setEnabled(true);
			}
			else{
				contact.setEnabled(true);

				clearInputs();
				
				followUpDate.setEnabled(false);
				followUpUser.setEnabled(false);
				followUpComment.setEnabled(false);
				questions.setEnabled(false);
				answers.setEnabled(false);
			}
			try {
				EclipseSubroutine subr = new EclipseSubroutine("JAVA.CONTACT.FIND", 6);
				subr.setArg(0, customer.getID());
				subr.call();
				EDynArray ids = new EDynArray(subr.getArg(1));
				EDynArray names = new EDynArray(subr.getArg(2));
				// The contact input only accepts the ids returned for this customer, with names
				// from the parallel result list.
				contact.setValidation(new DataValidation(ids.lower(1), names.lower(1)));	
			} catch (SessionException e) {
				// On failure only a log entry is made, and contact keeps whatever validation it
				// had before.
				LOGGER.error("Error encountered calling JAVA.CONTACT.FIND");
			}
			activityType.requestFocus();
		}
		
		if(evt.getSource().equals(activityType)){
			// A type found in ctrlRec loads its questions from attribute 5 at that position; an
			// unknown type disables the table.
			int activityPos = ctrlRec.locate(activityType.getDisplayString(),1,1);
			if (activityPos > 0) {
				questions.setEnabled(true);
				EDynArray questionsList = ctrlRec.get(5, activityPos).raise(2);
				questions.setData(questionsList);
			}
			else questions.setEnabled(false);
		}
		else if(evt.getSource().equals(answers)){
			if(oldRow!=-1){
				// Marks the row whose answer was being edited as answered when the text is
				// non-blank, and unanswered otherwise.
				if(!((answers.getValue().get(1)).toString().trim().equals("")))
					questions.setValueAt('1',oldRow,1);
				else
					questions.setValueAt('0', oldRow, 1);
			}
			newRow = questions.getSelectedRow();
			// Loads the stored answer for a newly selected row only while the table has focus, so
			// typing in the text area doesn't reload it.
			if((oldRow != newRow)&&(questions.hasFocus())){
				answers.setValue(answerArray.get(newRow+1).toString(),answerArray.get(newRow+1).toString(),false);
			}
			// A blank answer is not stored, so answerArray keeps whatever value the row had
			// before.
			if(!(questions.hasFocus()))
				if(!(answers.getDisplayString().trim().equals("")))
					answerArray.set(newRow+1, answers.getDisplayString());
			oldRow=newRow;
		}
	}
	
	public void focusGained(FocusEvent e){
		// The answer area is only enabled once the question table gains focus.
		if(e.getSource().equals(questions)){
			answers.setEnabled(true);
		}		
	}
	
	public void focusLost(FocusEvent e){
		if(e.getSource().equals(questions)){
			// Records the selected row when the table loses focus so later answer changes and row
			// switches know which question is being answered.
			oldRow = questions.getSelectedRow();
		}
	}
	
	private void clearInputs(){
		activityType.clearValue();
		contact.clearValue();
		requireFollowUp.setSelected(false);
		followUpDate.clearValue();
		followUpUser.clearValue();
		followUpComment.clearValue();
		questions.clearTable();
		answers.clearValue();
		answerArray = new EDynArray();
	}
	
	public void initContent() { 
		this.setTitle("CRM Add Activity");
		InputPanel topPanel = new InputPanel();
		topPanel.setBorder(BorderFactory.createTitledBorder(""));
		InputPanel followUpPanel = new InputPanel();
		followUpPanel.setBorder(BorderFactory.createTitledBorder(""));
		
		JPanel QandAPanel = new JPanel();
		QandAPanel.setLayout(new GridBagLayout());
		QandAPanel.setBorder(BorderFactory.createTitledBorder("Activity Questions and Answers"));
		
		// Read before the inputs are built because the activity type validation takes its allowed
		// values from attribute 1.
		ctrlRec = Tools.readControlRecord("CRM.ACTIVITY.TYPES");
		
		String dispCustomer = "";
		customer = new InputField("customer", new CustomerValidation(), -1, true);
		if(!(cn.equals(""))){
			try {
				// When a customer number is passed in, it is converted to a display value; a
				// conversion failure leaves the display empty.
				dispCustomer = Tools.oconv(cn, "TENTITY;X;1;1");
			} catch (SessionException e) {
				e.printStackTrace();
			}
		}
		customer.setDisplayString(dispCustomer);
		customer.addInputChangeListener(this);
		topPanel.add("Customer:", customer);
		topPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		activityType = new InputField("activity_type", new DataValidation(ctrlRec.get(1)), -1, true);
		activityType.setPreferredWidth(45);
		activityType.addInputChangeListener(this);
		activityType.setEnabled(false);
		topPanel.add("Activity Type:", activityType);
		contact = new InputField("contact",null,-1,true);
		contact.setEnabled(false);
		topPanel.add("Contact:", contact);
		requireFollowUp = new EclipseCheckBox("follow_up","Requires Followup?");
		requireFollowUp.addActionListener(this);
		followUpPanel.add(requireFollowUp);
		followUpDate = new DateInput("date");
		followUpDate.setEnabled(false);
		followUpPanel.add("Followup Date:", followUpDate);
		followUpUser = new InputField("followup_user", new Validation("INITIALS,3","MCU"), -1, true);
		followUpUser.setEnabled(false);
		followUpPanel.add("Followup User:", followUpUser);
		followUpComment = new TextAreaInput("followup_comment",2,45);
		followUpComment.setEnabled(false);
		followUpPanel.add("Followup Comment:", followUpComment);
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Question", false, 68);
		cols[1] = TableColumnFactory.createCheckBoxColumn("Answered?", 5);
		

		// The Answered column is only set through setValueAt in inputValueChanged, never by the
		// user.
		cols[1].setEditable(false);
		
		questions = new EclipseTable(cols) {
			// Cells are never edited; selecting another question stores the
			// current answer and shows the one for the new row.
			public boolean isCellEditable(int row, int col) {
		    	// Selecting the last row makes the answer area non-editable; every other row makes
		    	// it editable again.
		    	if(row == questions.getRowCount()-1) answers.setEditable(false);
		    	else answers.setEditable(true);
		    	if(oldRow != -1) {
		    		if(oldRow != row) {
		    			if(!(answers.getDisplayString().trim().equals("")))
		    				answerArray.set(oldRow+1, answers.getDisplayString());
						answers.setValue(answerArray.get(row+1).toString(),answerArray.get(row+1).toString(),false);
		    			oldRow = row;	    		
		    		}
		    	}
		    	return false;
		    	}
		};
		questions.setVisibleRowCount(5);
		questions.addFocusListener(this);
		questions.setEnabled(false);
		questions.setHelpID("questionsTable");
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridheight = 5;
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		QandAPanel.add(questions.getScrollContainer(), gc);
		
		answers = new TextAreaInput("answers",3,45);
		answers.setBorder(BorderFactory.createTitledBorder("Answer"));
		answers.setEnabled(false);
		answers.addInputChangeListener(this);
		// The answer area sits directly under the table, starting at row 5 where the table's five
		// rows end.
		gc.gridy+=5;
		gc.gridheight = 3;
		QandAPanel.add(answers,gc);
		
		setLayout(new GridBagLayout());
		gc.gridx=0;
		gc.gridy=0;
		gc.gridheight=3;
		gc.gridwidth=1;
		gc.anchor=GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		add(topPanel,gc);

		gc.gridy+=3;
		gc.gridheight=5;
		add(followUpPanel, gc);
		// The shared constraints place the top panel in rows 0-2, the follow-up panel in rows 3-7
		// and the questions panel from row 8.
		gc.gridy+=5;
		gc.gridheight = 8;
		add(QandAPanel, gc);
		this.setPreferredSize(new Dimension(510,440));
	}
	
}
