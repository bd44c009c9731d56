/*
 * Dialog that records who inspected a lot and their comment, and on OK appends an entry to the
 * lot's maintenance log. The log keeps an entry counter in attribute 1 of the record "PROD.LOT~"
 * plus the lot ID. saveData increments that counter and writes it back, then stores the new entry
 * under that key with the counter appended. The caller then reads the inspector, today's date and
 * the comment from getReturnValue, which is empty unless OK was pressed.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class LotMaintInspectorComments extends ContentPane implements ActionListener {
			
	/**
	 * The lot ID is used only to build the maintenance log key.
	 */
	public LotMaintInspectorComments(String lot_ID) {
		lot_id = lot_ID;
	}
		
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();		
		if (cmd.equals("OK")) {
			saveData();
			RETURN_OK = true;
			closeWindow();
		}
		// The two commands are distinct, so at most one branch runs; any other command leaves the
		// dialog open.
		if (cmd.equals("Cancel")){
			RETURN_OK = false;
			closeWindow();
		}
	}

	protected void saveData() {
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		String ecl_date= ToolsDateTime.convertDateJavaToEclipse(d);
		// time of day in seconds since midnight
		int hour = cal.get(Calendar.HOUR_OF_DAY), min = cal.get(Calendar.MINUTE), sec = cal.get(Calendar.SECOND);
		// For example, 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
		String ecl_time = "" + (hour*60*60 + min*60 + sec);
		EDynArray mlog = new EDynArray("");
		// Attributes 1 to 4 hold the inspector, date, time and TTYData ID; attribute 5 holds two
		// values, the inspector line and the comment.
		mlog.set(1,inspector_input.getID());
		mlog.set(2,ecl_date);
		mlog.set(3,""+ecl_time);
		mlog.set(4,TTYData.getID());
		mlog.set(5,1,"* Inspected by : "+inspector_input.getID());
		mlog.set(5,2,"** Comment : "+inspector_comment.getID());
		
		// get maintenance log id and number of attributes
		String log_id="PROD.LOT~"+lot_id;
		// Reads the current entry counter from attribute 1 of the lot's log header record.
		String lgn=""+Tools.uniInt(Tools.readRecord("MAINT.LOG",log_id,1));
		int log_num;
		// The counter is written back before the entry; for lot "A12" with counter 3, it becomes 4
		// and the entry key is "PROD.LOT~A124", with no separator before the number.
		log_num = Integer.parseInt(lgn) + 1;
		// write maintenance log
		Tools.writeRecord("MAINT.LOG",log_id,""+log_num,1);
		
		// set maintenance log id
		log_id=log_id+log_num;
		// write maintenance log
		Tools.writeRecord("MAINT.LOG",log_id,mlog);
	}
	
	public String getReturnValue() {
		if (!RETURN_OK) {
			return "";
		}

		// The date is taken when this is called, not reused from saveData.
		Date d = Calendar.getInstance().getTime();
		String ecl_date= ToolsDateTime.convertDateJavaToEclipse(d);
		return inspector_input.getID()+"\u00fd"+ecl_date+"\u00fd"+inspector_comment.getID();
				// there can be more then one return value
	} 

	public boolean hasExternalMenus() {
		return false;
	}
		
	public void initContent(){
		// Create input panel
		JPanel inspectorpanel = new JPanel(new BorderLayout());

		InputPanel inspectorinputpanel = new InputPanel();
		inspector_input = new InputField("inspector_input", new Validation("S:VERF.USER.ID", ""), 35, true);
    	// Defaults to the logged-in user, and the user can overwrite it.
    	inspector_input.setValue(EclipseSession.getUserID());
    	
    	JPanel inspectorcommentpanel = new JPanel(new BorderLayout());
    	inspector_comment = new TextAreaInput("inspector_comment", 2, 45);
    	inspectorcommentpanel.add(inspector_comment, BorderLayout.CENTER);
    	inspectorcommentpanel.setBorder(BorderFactory.createTitledBorder("Inspector Comment"));
    
    	inspectorinputpanel.add("Inspector ", inspector_input);

    	inspectorpanel.add(inspectorinputpanel, BorderLayout.NORTH);
    	inspectorpanel.add(inspectorcommentpanel, BorderLayout.CENTER);
    			

    	
    	inspectorpanel.setBorder(BorderFactory.createTitledBorder("Inspected By"));
    			
	    setLayout(new BorderLayout());
	    add(inspectorpanel, BorderLayout.NORTH);


		// create buttons panel
		JPanel buttonpanel = new JPanel();
		EButton okbutton = new EButton("", "OK");
		EButton cancelbutton = new EButton("", "Cancel");

		// add listeners
		okbutton.addActionListener(this);
		cancelbutton.addActionListener(this);

		// add buttons to button panel
		buttonpanel.add(okbutton);
		buttonpanel.add(cancelbutton);
	    
		add(buttonpanel, BorderLayout.SOUTH);
		
		// pack and set dialog title
		pack();
		setTitle("Inspector Comments");
		
		}
		
	protected String lot_id;
	protected InputField inspector_input;
	protected TextAreaInput inspector_comment;
    
    
    /**
     * Stays false unless OK is pressed, so closing the window any other way yields an empty return
     * value.
     */
    protected boolean RETURN_OK=false;	
}
