/*
 * Edits one user-defined journal upload format stored in the WORK.MISC file under a
 * "UDGL~"-prefixed key. The record fills header fields and a table of start, length and
 * decimal-place settings, one row per entry of formats; file-format fields 30 to 33 are edited
 * through a separate dialog. Every input change sets changed and enables Save, and save writes the
 * record back with a comment. Changing the work ID first offers to save pending edits and then
 * reloads. frameOpened must run loadData before the screen is usable, because origRecord is null
 * until then.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class UserDefinedAutoJournalEntry extends ContentPane 
implements InputChangeListener{

	/**
	 * Work ID as passed in, with any "UDGL~" prefix removed; Cancel puts it back into idInput.
	 */
	protected String origWorkID;

	protected EclipseTable table;
	protected BranchInputField branchInput;
	protected DateInput  jrDateInput;
	protected InputField idInput;
	protected InputField headingInput;
	protected InputField descriptionInput;

	protected EButton saveButton;
	protected EDynArray origRecord;
    protected Validation idValidation;
    protected boolean changed = false;
    /**
     * Key the current record was read from, or null when the ID was "New". save writes to it in
     * preference to the ID now typed, so edits still pending when the user types another ID go to
     * the old record.
     */
    private String loadedWorkID;
    
    /**
     * The þ-separated names that become the rows and read-only first column of the table, in this
     * order.
     */
    protected String formats = "Eclipse G/L ID Number\u00feG/L Account Ref Number\u00feG/L SubLedger\u00feAmount\u00feBranch\u00feG/L Date\u00feG/L Amount sign";
    
    
	/**
	 * For example, "UDGL~ABC" and "ABC" both give origWorkID "ABC".
	 */
	public UserDefinedAutoJournalEntry(String id){
		if (id.startsWith("UDGL~")){
			id = id.substring(5);
		}
		origWorkID = id;
	}
	
	public void initContent(){

		InputPanel inputPanel = new InputPanel();
		JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
		JPanel buttonPanel=new JPanel();

		EButton button;

        // Validation of the work ID against WORK.MISC. inputValueChanged removes it while "New" is
        // being keyed and puts it back after any other field changes.
        idValidation = new Validation("WORK.MISC,1,New,UDGL~", "");

		InputField input = new InputField("fileInput", null, 24, false);
		input.addInputChangeListener(this);
		input.setEditable(false);
		input.setValue("Assign GL Upload Format");
		inputPanel.add("Input File", input);

		idInput = new InputField("idInput", idValidation, 10, false);
		idInput.addInputChangeListener(this);
		idInput.setValue(origWorkID);
		inputPanel.add("Work ID", idInput);
		
		descriptionInput = new InputField("descInput", null, -1, false);
		descriptionInput.addInputChangeListener(this);
		inputPanel.add("Description", descriptionInput);

		branchInput = new BranchInputField( "branchInput", 20, true, false,false);
		branchInput.addInputChangeListener(this);
		branchInput.setValue("ALL","ALL");
		inputPanel.add("Branch", branchInput);

		jrDateInput = new DateInput("jrDate", false);
		jrDateInput.addInputChangeListener(this);
		inputPanel.add("Jr1 Date", jrDateInput);
		
		headingInput = new InputField("headingInput", null, 30, false);
		headingInput.addInputChangeListener(this);
		inputPanel.add("Heading", headingInput);

		button = new EButton("formatButton", "File Format");
    	button.setMnemonic('F');
		button.addActionListener(this);
		buttonPanel.add(button);
 				
		button = new EButton("deleteButton", "Delete");
    	button.setMnemonic('D');
		button.addActionListener(this);
		buttonPanel.add(button);

		saveButton = new EButton("saveButton", "Save");
		saveButton.setMnemonic('S');
		saveButton.addActionListener(this);
		saveButton.setEnabled(false);
		buttonPanel.add(saveButton);
				
		button = new EButton("cancelButton", "Cancel");
		button.setMnemonic('C');
		button.addActionListener(this);
		buttonPanel.add(button);
				
		EclipseTableColumn[] cols = new EclipseTableColumn[4];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Data Format", false, 30);

		cols[1] = TableColumnFactory.createNumberColumn("Start", 3, 0, 0, true, 10);

		cols[2] = TableColumnFactory.createNumberColumn("Length", 3, 0, 0, true, 10);

		cols[3] = TableColumnFactory.createNumberColumn("Decimal Places", 2, 0, 0, true, 10);

		table = new EclipseTable(cols, false);
		table.addTableInputChangeListener(this);
		table.setHelpID("assignTable");		
		table.setEnterToTabMap();
	
		table.setBorder(BorderFactory.createLineBorder(Color.gray));
		selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);

		selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		selectionPanel.add(inputPanel, BorderLayout.NORTH);
		selectionPanel.add(buttonPanel, BorderLayout.SOUTH);

		setTitle("User Defined Auto Journal Entry");
		add(selectionPanel, BorderLayout.CENTER);
	}

	/**
	 * The table reads records by the prefixed key, so "ABC" becomes "UDGL~ABC", while an ID that
	 * already has the prefix is left as it is.
	 */
	public String getWorkID(){
		String workID = idInput.getID();
		if (!workID.startsWith("UDGL~")){
			workID = "UDGL~" + workID;
		}
		return workID;
	}
	
	protected void loadData(){

        EDynArray data = new EDynArray(formats);
        
		// A missing record gives an empty EDynArray, so every field below loads as blank.
		origRecord = Tools.readRecord("WORK.MISC", getWorkID());
		loadedWorkID = idInput.getID().equals("New") ? null : getWorkID();
		if (origRecord == null){
			origRecord = new EDynArray();
		}
		
		branchInput.setValue(origRecord.toString(2), origRecord.toString(2));
		jrDateInput.setDate(origRecord.toString(3));		
		headingInput.setValue(origRecord.toString(8));
		descriptionInput.setValue(origRecord.toString(1));
		
		// Row i takes value i of record fields 5, 6 and 7 as its start, length and decimal places,
		// which is the layout getNewRecord writes back.
		int count = data.dcount();
		for (int i = 1; i <= count; i++){
			data.set(i,2, origRecord.toString(5, i));
			data.set(i,3, origRecord.toString(6, i));
			data.set(i,4, origRecord.toString(7, i));
		}
		
		table.setData(data);		
		// Marks the screen changed after every load; frameOpened clears this again for the first
		// load.
		saveButton.setEnabled(true);		
		changed=true;
	}
	
	public void actionPerformed(ActionEvent ev){
		String cmd = ev.getActionCommand();
		// Commands are matched against the button labels, not the component names.
		if(cmd.equals("Delete")) {
			String workID = idInput.getID();
			String message = "Do you want to delete the entry for " + workID;
			int ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", this, message);
			if (ans == EclipseOptionPane.YES_OPTION){
				Tools.deleteRecord("WORK.MISC", getWorkID());
				idInput.setID("");
				loadData();
			}	
		}
		else if (cmd.equals("Save")){
			// Saves without the save prompt before closing.
			save(false);
			closeWindow();
		}
		else if (cmd.equals("Cancel")){
			idInput.setID(origWorkID);
			closeWindow();
		}
		else if (cmd.equals("File Format")){

			// Record fields 30 to 33 are copied into values; the modal dialog edits that array,
			// and the copy in oldValues shows whether anything was changed.
			EDynArray values = new EDynArray();
			values.set(1, origRecord.toString(30));
		    values.set(2, origRecord.toString(31));
		    values.set(3, origRecord.toString(32));
		    values.set(4, origRecord.toString(33));
		    
		    EDynArray oldValues = new EDynArray(values);

		    EditFileFormat dialog = new EditFileFormat(values);
			EclipseWindowController.showDialog(this, dialog, true);
			
			if (!oldValues.equals(values)){
				origRecord.set(30, values.toString(1));
				origRecord.set(31, values.toString(2));
				origRecord.set(32, values.toString(3));
				origRecord.set(33, values.toString(4));
				saveButton.setEnabled(true);		
				changed=true;
			}
		}
	}
	
	public void inputValueChanged(TableInputChangeEvent ev){
		saveButton.setEnabled(true);		
		changed=true;
	}

	public void inputValueChanged(InputChangeEvent ev){
		Object src = ev.getSource();
		// A new work ID was entered: pending edits are offered for saving before the other record
		// is loaded.
		if (src.equals(idInput)){
			String val = idInput.getID();
			// While "New" is being entered, validation is dropped so that any new ID can be typed.
			if (val.equals("New") || idInput.getValidation() == null){
				idInput.setValidation(null);
				idInput.requestFocus();
			}				
			// 6 is the accepted answer returned by save; it is also returned when nothing was
			// changed, so the new ID loads straight away.
			if (save() == 6 ){
				loadData();				
			}
			else{
				idInput.setID(val);
			}
		}
		else{
			saveButton.setEnabled(true);
			changed=true;
			idInput.setValidation(idValidation);	
		}
	}
	
	public void frameOpened(EclipseFrameEvent e){
		loadData();
		// Clears the changed state that loadData sets, so a freshly opened screen starts with Save
		// disabled.
		saveButton.setEnabled(false);
		changed=false;
	}
	 	
	protected int save(){
		return save(true);
	}
	
	/**
	 * Returns 6 when there is nothing to save, when prompt is false, or when the save dialog
	 * answers 6. Any other answer comes back unchanged and nothing is written.
	 */
	protected int save(boolean prompt){
		int reasonRetVal = 6;
		if (changed){
		    if (prompt){
		       reasonRetVal = EclipseOptionPane.showSaveDialog("saveDialog",this);
		    }

		    if (reasonRetVal == 6){
		    	EDynArray newRecord = getNewRecord();
		    	String workID = loadedWorkID != null ? loadedWorkID : getWorkID();
		    	Tools.writeRecord("WORK.MISC", workID, newRecord);
		    	Tools.addComment("WORK.MISC", workID, "Changes made to file format data");
		    	changed = false;
		    	saveButton.setEnabled(false);
		    }
		}
		return reasonRetVal;
	}
	
	protected EDynArray getNewRecord(){
		// Starts from a copy of the loaded record so that fields this screen does not show, such
		// as the format fields 30 to 33, are kept. Only description (1), branch (2), date (3),
		// heading (8) and the table columns are overwritten.
		EDynArray newRecord = new EDynArray(origRecord);
		newRecord.set(1,descriptionInput.getID());
		newRecord.set(2,branchInput.getID());
		newRecord.set(3,jrDateInput.getID());
		newRecord.set(8,headingInput.getID());

		EDynArray data = table.getData();
		int count = data.dcount();
		for (int i = 1; i <=count; i++){
			// Table columns 2, 3 and 4 go to value i of fields 5, 6 and 7 of the record.
			newRecord.set(5, i, 1, data.toString(i, 2, 1));
			newRecord.set(6, i, 1, data.toString(i, 3, 1));
			newRecord.set(7, i, 1, data.toString(i, 4, 1));
		}
		return newRecord;		
	}

	public boolean windowCloseAllowed(){
        // Only a save answer of 0 keeps the window open; any other result allows it to close.
        if (save() == 0){
            return false;
        }
	    return true;
	}
}
