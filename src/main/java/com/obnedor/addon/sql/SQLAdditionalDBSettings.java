/*
 * Dialog pane for editing extra database settings, currently a tablespace value, held in the
 * CONTROL record DATAREP.SERVER.SETTINGS. initContent builds the form, and display then reads the
 * record and keeps a second array as the original for comparison. On OK, unless the pane is
 * view-only, the required field is checked and its value is copied into the record array. Only
 * changed positions are then written back, one by one. Cancel closes without writing.
 */
package com.obnedor.addon.sql;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/*==================================================

    Description....: This is used for additional information for different database platforms

==================================================*/
public class SQLAdditionalDBSettings extends ContentPane implements ActionListener {

	private static final long serialVersionUID = 7146406146287083250L;

	private String databaseType;
	private InputField oracleTablespaceInputField;
	private EButton ok_button;
	private EButton cancel_button;

	private EDynArray info;
	private EDynArray old_info;

	/**
	 * Record positions that fileIt compares and writes. updateInfo fills position 12 directly.
	 */
	private static final int ORA_SCHEMA=11;
	private static final int ORA_TSAPCE=12;
	private static final String RECORD_ID ="DATAREP.SERVER.SETTINGS";


	public SQLAdditionalDBSettings(boolean view_only, String databaseType){
		this.view_only = view_only;
		this.databaseType = databaseType;

		info = new EDynArray();
		old_info = new EDynArray();
	}

	@Override
	public String getTitle() {
		return this.databaseType+" - Additonal DB Settings";
	}

	@Override
	public void initContent() {
		buildLayout();
		display();
	}



	private void buildLayout(){
		JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));

		ELabel title_label = new ELabel("title", getTitle());

		title_label.setIcon(ImageLoader.getImageIcon("48x48/emblem-system.png"));
		title_label.setFont(title_label.getFont().deriveFont(20f));
		top_panel.add(title_label);

		InputPanel input_panel = null;
		input_panel = getInputPanel();

		ok_button = new EButton("", "OK");
		cancel_button = new EButton("", "Cancel");
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);

		JPanel button_panel = new JPanel();
		button_panel.add(ok_button);
		button_panel.add(cancel_button);

		JPanel main_panel = new JPanel(new BorderLayout());
		main_panel.add(input_panel, BorderLayout.NORTH);
		main_panel.add(button_panel, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(top_panel, BorderLayout.NORTH);
		add(main_panel, BorderLayout.CENTER);
	}
	

	/**
	 * Every database type, ORACLE or not, gets the Oracle tablespace form, because the default
	 * branch builds the same pane.
	 */
	private InputPanel getInputPanel() {

		switch(databaseType){
		case "ORACLE":
			return buildOracleSettingPane();
		default:
			return buildOracleSettingPane();
		}

	}
	
	 /***
	  *  Tablespace for oracle database platform
	  * **/
	private InputPanel buildOracleSettingPane() {
		InputPanel inputPanel = new InputPanel();
		oracleTablespaceInputField = new InputField("ora_tspace", null, 200, false);
		// Registered so that checkRequiredFields in actionPerformed can stop OK with this message.
		addRequiredField(oracleTablespaceInputField,"Tablespace is required");
		addViewOnlyComponent(oracleTablespaceInputField);
		inputPanel.add("Tablespace", oracleTablespaceInputField);

		// Sets the size of the whole pane, so the size is chosen together with the
		// database-specific fields.
		setPreferredSize(new Dimension(400,150));

		return inputPanel;
	}

	
	private void display() {
		// A null result means no record was read. An empty array is used instead so that
		// updateInfo and the later comparison still have an object to work on.
		info = Tools.readRecord("CONTROL", RECORD_ID);
		if(info!=null){
			old_info.setValue(info);
			oracleTablespaceInputField.setValue(info.get(ORA_TSAPCE).toString());
		}
		else
			info = new EDynArray();
	}


	@Override
	public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        if (cmd.equals("OK") && !view_only){
        	// Returning here skips closeWindow, so the dialog stays open for the user to fill in
        	// the missing field.
        	if ( !checkRequiredFields() )
                return;
			updateInfo();
			// If nothing changed, no write is made.
			if(!info.equals(old_info)){
				fileIt();
			}
        }
        closeWindow();

	}

	 /* Write to database file
	  * **/
	private void fileIt(){
		// Each changed position is written separately with its position number, so untouched
		// positions of the stored record are left as they were read. For any type other than
		// ORACLE, nothing is written.
		switch(databaseType){
		case "ORACLE":
			if(!info.get(ORA_SCHEMA).equals(old_info.get(ORA_SCHEMA)))
				Tools.writeRecord("CONTROL", RECORD_ID, info.get(ORA_SCHEMA), ORA_SCHEMA);
			if(!info.get(ORA_TSAPCE).equals(old_info.get(ORA_TSAPCE)))
				Tools.writeRecord("CONTROL", RECORD_ID, info.get(ORA_TSAPCE), ORA_TSAPCE);
			break;
		}
	}

	 /* Updation of additional  information
	  * **/
	private void updateInfo(){
		switch(databaseType){
		case "ORACLE":
			// The literal 12 is the same position as ORA_TSAPCE, so the comparison in fileIt sees
			// the new tablespace here.
			info.set(12, oracleTablespaceInputField.getID());
			break;
		}
	}

}
