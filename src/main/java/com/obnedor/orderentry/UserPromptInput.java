package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Screen for entering or viewing the user defined order entry prompts.
 */
public class UserPromptInput extends ContentPane implements ActionListener, InputChangeListener  {
	
	private EButton ok;
	private EButton cancel;
	

	private EDynArray data;
	private EDynArray trigger_data;
	
	private EDynArray screen_data;
	
	private InputField[] fields;
	private Ledger order;
	private String line_item;
	private boolean view_only;

	
	/**
	 * Creates a new UserPromptInput screen for all prompts
	 * 
	 * @param order Order associated with these prompts
	 */
	public UserPromptInput(Entity cus, Ledger order) {
		this(cus, ALL_PROMPTS, order,0,"",false, false);
	}

	/**
	 * Creates a new UserPromptInput screen
	 * 
	 * @param trigger The trigger number of the prompts
	 * @param order Order associated with these prompts
	 */
	public UserPromptInput(Entity cus, int trigger, Ledger order) {
		this(cus, trigger, order,0,"",false, false);
	}
	
	
	public UserPromptInput(Entity cus, Ledger order, String line_item, boolean view_only) {
		this(cus, ALL_PROMPTS, order, 0, line_item, false, view_only);
	}
	/**
	 * Creates a new UserPromptInput screen
	 * 
	 * @param order Order associated with these prompts
	 * @param view_only If true, then prompts are view only
	 */
	public UserPromptInput(Entity cus,int trigger_number, Ledger order, String line_item, boolean view_only) {
		this(cus,trigger_number, order,0,line_item, false,view_only);
	}
	
	/**
	 * 
	 * @param trigger_number
	 * @param order
	 * @param gen
	 * @param line_item
	 * @param view_only
	 */
	public UserPromptInput(Entity cus, int trigger_number, Ledger order, int gen, String line_item, boolean view_only) {
		this(cus, trigger_number, order,gen,line_item, false,view_only);
	}
	
	/**
	 * Creates a new UserPromptInput screen. If there are not triggers for this trigger number
	 * the screen will have no content.
	 * 
	 * @param trigger_number The trigger at which these prompts are found.
	 *       Can use constants in the ENTER_ or EXIT_ family from this class
	 * @param order
	 * @param gen The generation of the order. Zero or less uses the current gen of the order.
	 * @param line_item The system line number or blank for a header-level trigger
	 * @param view_only True if the user can only view data, false for enter
	 */
	public UserPromptInput(Entity cus, int trigger_number, Ledger order, int gen, String line_item, boolean new_item,boolean view_only) {
		
		// Triggers load only when the customer passes the checks below; otherwise data stays null
		// and shouldDisplay returns false.
		boolean findTrigger=false;
		this.trigger_number = trigger_number;
		
		this.order = order;
		this.line_item = line_item;
		this.view_only = view_only;
		this.gen = gen;
		this.new_item = new_item;
		
		setNoWindowCloseIfUnvalidated(true);
		
		// A gen of zero or less is replaced with the order's current gen.
		if (gen<=0) {	// Use current order's gen
			this.gen = order.getGen();
		}
		
		if (cus!=null) {
			// Only look for triggers when the customer has prompts or a separate bill-to
		if (!cus.getField(Entity.UD_OE_PROMPTS).equals("")) {
				findTrigger=true;
				
			} else if (!cus.getField(Entity.BILL_TO).equals("")
					&& !cus.getID().equals(cus.getField(Entity.BILL_TO))) {
				findTrigger=true;
			}
		}
		
		if (findTrigger) {

			
			initTriggers();
		} 
		
	}
	
	public String getTitle() {
		if (view_only) {
			return "View-Only User Defined Information";
		} else {
			return "User Defined Required Information";
		}
	}
	
	public String getReturnValue() {
		String s="";
		for (int i=0; i < fields.length; i++) {
			s+=fields[i].getValue().toString()+ "\u00fe";
		}
		return s;
	}
	
	public void setValue(EDynArray values) {
		for (int i=0; i < fields.length; i++) {
			// EDynArray positions start at 1, so field i reads value i+1.
			fields[i].setValue(values.get(i+1));
		}
	}
	
	public void initContent() {
		// screen_data is read before the null check on data, so it must be non-null; initTriggers
		// always sets it.
		EDynArray noUpdates = screen_data.get(12).raise(1);
		
		
		if ( data == null) return;
		int count = Tools.dcount(data.get(1), '\u00fd');
		if (count < 1) return;
		
		
		fields = new InputField[count];
		InputPanel panel = new InputPanel();
		for (int i=0; i < fields.length; i++) {
			int width = screen_data.toInt(8, i+1);
			boolean required = screen_data.toBoolean(11, i+1);
			// Conversion "D4/" gives a date input, and "MR" plus a digit gives a number input with
			// that many decimals. For example, "MR2" gives 2 and a bare "MR" gives 0.
			if (data.get(3, i+1).toString().equals("D4/")) {
				fields[i] = new DateInput("");
			} else if (data.get(3,i+1).toString().startsWith("MR")) {
				int num = 0;
				String conv = data.get(3, i+1).toString();
				if (conv.length() > 2) {
					char c = conv.charAt(2);
					if (c >= '0' && c <= '9') {
						num = Integer.parseInt(""+c);
					}
				}
				
				fields[i] = new NumberInput("numberField", num,num, true);
			} else {
				fields[i] = new InputField("", null, width, !required);
				// A validation starting with "D:" lists the allowed values after the prefix.
				if (data.get(4, i+1).toString().startsWith("D:")){
					StringBuffer s = new StringBuffer(data.get(4, i+1).toString());
					s.replace(0,2, "");
					EDynArray data_val = new EDynArray(Tools.raise(s.toString()));
					
					
					fields[i].setValidation(new DataValidation(data_val));
				} else {
					fields[i].setValidation(new Validation(Tools.raise(data.get(4, i+1).toString()),
							Tools.raise(data.get(3, i+1).toString())));
				}
				
			}
			fields[i].setValue(data.get(2, i+1).toString());
			fields[i].setPreferredWidth(20);
			
			// Attribute 12 marks fields that can't be updated, one value per prompt.
			if (noUpdates.get(i+1).toBoolean()) {
				fields[i].setEditable(false);
			}
			String label = data.get(1, i+1).toString();
			panel.add(label, fields[i]);
			
			if (required) {
				addRequiredField(fields[i], "A value for " + label + " is required.");
			}
			
			fields[i].addInputChangeListener(this);
			
		}
		
			
		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		
		if (view_only) {
			for (int i=0; i < fields.length; i++) {
				fields[i].setEditable(false);
			}
		}
		
		ok = new EButton("k1", "OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);
		
		cancel = new EButton("k3", "Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);
		
		JPanel okpane = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		okpane.add(ok);
		okpane.add(cancel);
		
		
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(okpane, BorderLayout.SOUTH);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(cancel)) {
			closeWindow(!view_only);
			
		} else if (e.getSource().equals(ok)) {
			// OK saves only when some input changed; otherwise it just closes.
			if (changed) {
				update(true);
			} else {
				closeWindow(!view_only);	
			}
		}
	}
	
	public boolean windowCloseAllowed() {
		return view_only ? true : checkRequiredFields();
	}
	
	public void inputValueChanged(InputChangeEvent e) {
		changed = true;
	}
	
	
	private void update(boolean closeWindow) {
		updateImpl();
		if (closeWindow) {
			closeWindow();
		}
	}
	
	
	
	public void updateImpl() {
		// Saves the entered values through OE.TRIGGER.UPDATE
		String file_names = Tools.raise(trigger_data.get(1).toString());
		String attributes = Tools.raise(screen_data.get(5).toString());
		String keys = Tools.raise(trigger_data.get(5).toString());

		input_data = "";
		for (int i=0; i < fields.length; i++) {
			// getID is saved here, while getReturnValue uses getValue; the two outputs can differ.
			input_data += fields[i].getID() + "\u00fe";
		}

		OESubroutine sub = new OESubroutine(order, 
				"OE.TRIGGER.UPDATE", 7);


		try {
			sub.setArg(0, order.getID());
			sub.setArg(1,Integer.toString(gen));
			sub.setArg(2, line_item);
			sub.setArg(3, attributes);
			sub.setArg(4, keys);
			sub.setArg(5,file_names);
			sub.setArg(6, input_data);


			sub.call();

		} catch (Exception e) {
			String msg = "Error encountered while calling OE.TRIGGER.UPDATE.";
			String addlInfo  = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			
			LOGGER.error(msg, e, addlInfo);
		}

        // Refresh the order when the LEDGER was among the updated files
        int pos = Tools.locate("LEDGER", file_names, 1, 0);
        if (pos > 0) {
        	order.update(this);
        }
        
     }

	   
	protected void initTriggers() {
      		
       	OESubroutine sub = new OESubroutine
		(order, "OE.TRIGGER.GET.PROMPTS", 8);
     
		trigger_data = new EDynArray("");
		screen_data = new EDynArray("");

		String is_new = "";
		
		if (new_item) {
			is_new = "1";
			
		}
		
		try {        
        // For ALL_PROMPTS argument 0 is left unset, which asks for every trigger.
        if (trigger_number != ALL_PROMPTS ) {
        	sub.setArg(0, 
        			Integer.toString(trigger_number));
        }
        	sub.setArg(1, order.getID());
        	sub.setArg(2, Integer.toString(gen));
        	sub.setArg(3, is_new);
        	sub.setArg(4, line_item);
        	
        	
        	
			sub.call();
			
			// Outputs: 5 screen layout, 6 trigger files and keys, 7 prompt labels, values and
			// conversions.
			data = new EDynArray(sub.getArg(7));
			trigger_data = new EDynArray(sub.getArg(6));
			screen_data = new EDynArray(sub.getArg(5));
				
			
		} catch (Exception ex) {
			// On failure data stays null, so shouldDisplay returns false and initContent builds
			// nothing.
			LOGGER.error("Error encountered while calling OE.TRIGGER.GET.PROMPTS.", ex);
		}
		
    }
	
	public boolean shouldDisplay() {
		if (data == null) return false;
		if (Tools.dcount(data.get(1), '\u00fd') < 1) return false;
		return true;
	}
	
	public static final int ENTER_HEADER  = 1;
	public static final int EXIT_HEADER = 2;
	public static final int ENTER_BODY = 3;
	public static final int EXIT_BODY = 4;
	public static final int ENTER_STATUS = 5;
	public static final int EXIT_STATUS = 6;
	public static final int ENTER_TOTALS = 7;
	public static final int EXIT_TOTALS = 8;
	public static final int ENTER_LINE_ITEM = 9;
	
	public static final int ALL_PROMPTS = 0;
	
	private int trigger_number;
 	private int gen =0;
	private boolean changed = false;
	private boolean new_item=false;
	private String input_data;
	private static final String CLASS_NAME = UserPromptInput.class.getName();
	private static final Logger LOGGER = Logger.getLogger(UserPromptInput.CLASS_NAME);
}
