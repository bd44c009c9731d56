package com.obnedor.reports.orders;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CallWhenCompleteQueue extends AbstractReportPane implements ActionListener {
	
	/**
	 * Read once per instance; reportFrameOpened compares it with -1.
	 */
	private int authLevel = Authorization.getLevel("CALLING.QUEUE");
	
	protected InputField writer_input;
	protected InputField reqd_input;

	protected DateInput ready_through_date;
	protected DateInput order_date_lt;
	
	protected BranchInputField branch_input;
	
	protected NumberInput days_in_trouble;
	protected NumberInput days_bt_dates;
	
	protected JRadioButton new_button;
	protected JRadioButton trouble_button;
	protected JRadioButton cancel_button;
	protected JRadioButton directs_button;
	
	protected JRadioButton both_button;
	protected JRadioButton orders_button;
	protected JRadioButton credits_button;
	
	public CallWhenCompleteQueue() {
		super("S");
	}

	/**
	 * Every radio button reports here, and the branches are independent, so one click changes at
	 * most one of typn or order_type. The final check runs for every event, including order-type
	 * clicks. With Trouble selected, typn stays "2", so clicking Orders leaves the trouble fields
	 * editable. After New, Cancel or Directs, both fields are cleared and locked.
	 */
	public void actionPerformed(ActionEvent ev) {
		Object src = ev.getSource();
		
		// Choosing Trouble always resets Required Date to "Exclude", even if the user had picked
		// another value before.
		if (src.equals(trouble_button)) {
			days_in_trouble.setEditable(true);
			reqd_input.setEditable(true);
			reqd_input.setValue("Exclude");
			
			typn = "2";
		}
		
		if (src.equals(new_button)) {
			typn = "1";
		}
		
		if (src.equals(cancel_button)) {
			typn = "3";
		}
		
		if (src.equals(directs_button)) {
			typn = "4";
		}
		
		if (src.equals(both_button)) {
			order_type = "Both";
		}
		
		if (src.equals(orders_button)) {
			order_type = "Orders";
		}
		
		if (src.equals(credits_button)) {
			order_type = "Credits";
		}
		
		if (!typn.equals("2")) {
			days_in_trouble.setEditable(false);
			reqd_input.setEditable(false);
			reqd_input.setValue("");
			days_in_trouble.setValue("");
		}
	}

	public String getReportTitle() {
		return "Customer Calling Queue Report";
	}
	
	public String getPhantomRoutine() {
		return "SLS.PHR.COMPLETE";
	}
	
	public EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		
		// Twelve values are joined in a fixed order, so each keeps its position in the string, and
		// the ninth is always the literal "1". For example, with Trouble and Orders selected, the
		// third value is "2" and the eighth is "Orders".
		String temp = 	br_disp + "\u00fe" + 
						br_list + "\u00fe" + 
						typn + "\u00fe" + 
						reqd_input.getID() + "\u00fe" + 
						ready_through_date.getID() + "\u00fe" +
						writer_input.getID() + "\u00fe" +
						days_in_trouble.getID() + "\u00fe" +
						order_type + "\u00fe" +
						"1" + "\u00fe" +
						getSelectionCriteria() + "\u00fe" +
						order_date_lt.getID() + "\u00fe" +
						days_bt_dates.getID();
		
		return new EDynArray(temp);
	}

	public void buildComponents() {
		writer_input = new InputField("writer_input", new Validation("INITIALS", ""), 15, true);
		
		branch_input = new BranchInputField("branch_input", 15, true, false);
		branch_input.setAsInitialIDField(true);
		
		// The list ",Include,Exclude" covers both values actionPerformed writes: "Exclude" when
		// Trouble is chosen and "" otherwise.
		reqd_input = new InputField("reqd_input", new DataValidation(",Include,Exclude"), 15, true);
		reqd_input.setEditable(false);
		
		ready_through_date = new DateInput("ready_through_date", true);
		order_date_lt = new DateInput("order_date_lt", true);
		
		days_in_trouble = new NumberInput("days_in_trouble");
		// Locked at start because New is the default type; only the Trouble button unlocks it.
		days_in_trouble.setEditable(false);
		
		days_bt_dates = new NumberInput("days_bt_dates");
		
		// Below level 2 the writer field is filled with the session user and disabled, so that
		// user's ID is what getParameterList sends.
		if (Authorization.getLevel("CALLING.QUEUE") < 2) {
			writer_input.setValue(EclipseSession.getUserID());
			writer_input.setEnabled(false);
		}
		
		InputPanel toppanel = new InputPanel();
		toppanel.add("Branch/Territory/All", branch_input);
		toppanel.add("Writer", writer_input);
		toppanel.add("Days in Trouble", days_in_trouble);
		toppanel.add("Required Date", reqd_input);
		toppanel.add("Ready Through", ready_through_date);
		toppanel.add("Order Date Prior To", order_date_lt);
		toppanel.add("Days Between Dates", days_bt_dates);
		
		ButtonGroup bg1 = new ButtonGroup();
		new_button = new EclipseRadioButton("new_button", "New");
		new_button.addActionListener(this);
		// Preselected to match the initial typn of "1", so the shown choice and the value sent
		// agree before any click.
		new_button.setSelected(true);
		bg1.add(new_button);
		
		trouble_button = new EclipseRadioButton("trouble_button", "Trouble");
		trouble_button.addActionListener(this);
		bg1.add(trouble_button);
		
		cancel_button = new EclipseRadioButton("cancel_button", "Cancel");
		cancel_button.addActionListener(this);
		bg1.add(cancel_button);
		
		directs_button = new EclipseRadioButton("directs_button", "Directs");
		directs_button.addActionListener(this);
		bg1.add(directs_button);
		
		JPanel type_panel = new JPanel(new GridLayout(4,1));
		type_panel.add(new_button);
		type_panel.add(trouble_button);
		type_panel.add(cancel_button);
		type_panel.add(directs_button);
		type_panel.setBorder(BorderFactory.createTitledBorder("Type"));
		
		ButtonGroup bg2 = new ButtonGroup();
		both_button = new EclipseRadioButton("both_button", "Both");
		both_button.addActionListener(this);
		// Preselected to match the initial order_type of "Both".
		both_button.setSelected(true);
		bg2.add(both_button);
		
		orders_button = new EclipseRadioButton("orders_button", "Orders");
		orders_button.addActionListener(this);
		bg2.add(orders_button);
		
		credits_button = new EclipseRadioButton("credits_button", "Credits");
		credits_button.addActionListener(this);
		bg2.add(credits_button);
		
		JPanel bg2panel = new JPanel(new GridLayout(4,1));
		bg2panel.add(both_button);
		bg2panel.add(orders_button);
		bg2panel.add(credits_button);
		bg2panel.setBorder(BorderFactory.createTitledBorder("Order Type"));
		
		JPanel bottompanel = new JPanel(new GridLayout(1,2));
		bottompanel.add(type_panel);
		bottompanel.add(bg2panel);
		
		setLayout(new BorderLayout());
		add(toppanel, BorderLayout.CENTER);
		add(bottompanel, BorderLayout.SOUTH);
		
		this.pack();
		this.setTitle(getReportTitle());
	}
	
	/**
	 * Defaults match the preselected New and Both buttons; actionPerformed overwrites them as the
	 * user clicks.
	 */
	protected String typn = "1";
	protected String order_type = "Both";
	
	/**
	 * A level of -1 shows the authorization error and closes the window before any report can run.
	 */
	public void reportFrameOpened(EclipseFrameEvent e) {
		if (authLevel == -1) {
			EclipseOptionPane.showAuthorizationError(this);
			this.closeWindow(false);
		}
	}
}
