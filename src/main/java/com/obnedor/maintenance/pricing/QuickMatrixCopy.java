/*
 * Provides a dialog that copies a block of sell or buy matrix lines from the current matrix cell
 * to another customer, class, vendor or product target. The constructor stores the source context,
 * and initContent builds only the target fields that fit the matrix type and the entry mode.
 * Editing any target field clears the others, so one target is chosen at a time. Begin runs
 * copyMatrixCells, which checks authorization, encodes the target as two prefixed codes and
 * validates the dates. It then asks EndLineDialog for the last line and repeatedly calls the
 * JAVA.MATRIX.ALL.COPY subroutine until no prompt comes back. The window closes only when the copy
 * succeeds.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.table.EclipseTable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class QuickMatrixCopy extends ContentPane implements ActionListener, InputChangeListener{

	private static final long serialVersionUID = 1L;
	
	/**
	 * The constructor arguments below describe the source cell. They are passed unchanged to
	 * EndLineDialog, to QuickMatrixMaintenanceGetLines and to the copy subroutine.
	 */
	private int matrix_type;
	private int get_type;
	private String cur_branch;
	private String cur_cc;
	private String cur_pp;
	private String cur_eff;
	private String cur_exp;
	private String cur_pline;
 	private String minimum_display_lines;
	
	/**
	 * Sent as an object to EndLineDialog and getLines, and as its string form to the copy
	 * subroutine.
	 */
	private EDynArray matrix_setup;
	
	private int cur_page;
	private int cur_line;
	
	/**
	 * Read only to look up the cost override flag of cur_line before copying.
	 */
	private EclipseTable matrix_table;
	
	protected BranchInputField branch_field;
	protected InputField class_field;
	protected InputField csize_field;
	protected InputField customer_field;
	protected InputField vendor_field;
	protected InputField type_field;
	protected InputField quote_field;
	protected InputField group_field;
	protected InputField product_field;
	protected DateInput effective_field;
	protected DateInput expiration_field;
	
	protected EButton copy_button;
	protected EButton cancel_button;
	/**
	 * Shown by the View Rebate button. It must be supplied through setRebateDialog before that
	 * button is used.
	 */
	protected MatrixRebateDialog rebate_dialog;
	
	public static final int SELL_MATRIX = 1;
	public static final int BUY_MATRIX = 2;
	
	/**
	 * get_type values: CC_ENTERED chooses customer or class target fields and PP_ENTERED chooses
	 * group and product target fields.
	 */
	public static final int CC_ENTERED = 1;
	public static final int PP_ENTERED = 2;
	
	public static final int BEGIN_OPTION = 1;
	public static final int CANCEL_OPTION = 2;
	
	public QuickMatrixCopy(int matrix_type, int get_type, EDynArray matrix_setup, 
			       int cur_page, int cur_line, String cur_branch, 
			       String cur_cc, String cur_pp, String cur_eff, 
			       EclipseTable matrix_table, String minimum_display_lines, String cur_exp,
				   String cur_pline) {
		
		// A matrix_type of 2 (BUY_MATRIX) gives the buy title, and every other value gives the
		// sell title.
		super( matrix_type == 2 ? "Quick Buy Matrix Copy" : "Quick Sell Matrix Copy" );
		
		this.matrix_type = matrix_type;
		this.get_type = get_type;
		this.matrix_setup = matrix_setup;
		this.cur_page = cur_page;
		this.cur_line = cur_line;
		this.cur_branch = cur_branch;
		this.cur_cc = cur_cc;
		this.cur_pp = cur_pp;
		this.cur_eff = cur_eff;
		this.cur_exp = cur_exp;
		this.cur_pline = cur_pline;
		this.matrix_table = matrix_table;
		this.minimum_display_lines = minimum_display_lines;
        // Field initializers run before this body, so sprcDataLevel is already set here. This
        // assignment replaces the false given at the declaration of has_sprc.
        has_sprc = sprcDataLevel.compareTo(SprcDataLevel.NOT_AUTHORIZED) > 0;		
	}

    public void initContent() {
		// The branch field is not passed to initializeInput, so it never triggers or undergoes the
		// clearing in inputValueChanged. A branch can therefore be combined with any other target.
		branch_field    = new BranchInputField("branchField",10,true,false,true);
		class_field     = new InputField("classField",new Validation("S:VERF.PRICE.CLASS",""),-1,true);
		csize_field = new InputField("csizeinput",new Validation("S:VERF.CUS.SIZE.CATEGORY","MCU"),-1,true);
		customer_field  = new InputField("customerField",new CustomerValidation(),-1,true);
		vendor_field  = new InputField("vendorField",new VendorValidation(),-1,true);
		type_field  = new InputField("typeField",new Validation("C:VALID.CUS.TYPES",""),-1,true);
		quote_field = new InputField("quoteField",new Validation("MISC.DATA,1,,QUOTE~",""),-1,true);
		group_field = new InputField("groupField",new Validation("PRICE-GRP","MCU"),-1,true);
		product_field   = new InputField("productField",new ProductValidation(),-1,true);
		effective_field = new DateInput("effectiveField");
		expiration_field = new DateInput("expirationField");
		
		initializeInput(class_field);
		initializeInput(csize_field);
		initializeInput(customer_field);
		initializeInput(vendor_field);
		initializeInput(type_field);
		initializeInput(quote_field);
		initializeInput(group_field);
		initializeInput(product_field);
		
		
		InputPanel panel = new InputPanel();
		// Four layouts are possible: buy with PP shows group and product, buy with CC shows
		// branch, class and vendor, and sell with PP adds branch and dates to group and product.
		// Any other combination gets the customer-side layout.
		if (matrix_type == BUY_MATRIX && get_type == PP_ENTERED) {
			panel.add("Copy To Group", group_field);
			panel.add("Copy To Product", product_field);
		} else if (matrix_type == BUY_MATRIX && get_type == CC_ENTERED) {
			panel.add("Copy To Branch", branch_field);
			panel.add("Copy To Class", class_field);
			panel.add("Copy To Vendor", vendor_field);
		} else if (matrix_type == SELL_MATRIX && get_type == PP_ENTERED) {
			panel.add("Copy To Branch", branch_field);
			panel.add("Copy To Group", group_field);
			panel.add("Copy To Product", product_field);
			panel.add("Effective Date", effective_field);
			panel.add("Expiration Date", expiration_field);
		} else {
			panel.add("Copy To Branch", branch_field);
			panel.add("Copy To Class", class_field);
			// The size/category target appears only when has_sprc is true, which matches the Z
			// code branch in copyMatrixCells.
			if(has_sprc)
				panel.add("Copy To Cust Size/Category", csize_field);
			panel.add("Copy To Customer", customer_field);
			panel.add("Copy To Type", type_field);
			panel.add("Copy To Quote", quote_field);
			panel.add("Effective Date",effective_field);
			panel.add("Expiration Date",expiration_field);
		}
	
		
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}
    
    protected JPanel createButtonPanel(){
    	JPanel panel = new JPanel();
    	panel.setLayout(new FlowLayout(FlowLayout.CENTER));
    	
    	copy_button = new EButton("","Begin");
    	cancel_button = new EButton("","Cancel");
    	
    	copy_button.setMnemonic('B');
    	copy_button.setActionCommand("Begin");
    	copy_button.addActionListener(this);
    	
    	cancel_button.setMnemonic('C');
    	cancel_button.setActionCommand("Cancel");
    	cancel_button.addActionListener(this);
    	
    	panel.add(copy_button);
    	panel.add(cancel_button);
    	
    	// Only the sell matrix offers the rebate button, which sends the View Rebate command to
    	// actionPerformed.
    	if (matrix_type == SELL_MATRIX) {
	    	EButton button;
	    	button = new EButton("Rebate", "View Rebate", 'R', this);
	    	panel.add(button);
    	}
 
    	return panel;
    }
    
    /*
     * Add change listener to input field and set preferred width to 20.
     * @param InputField init_field
     */
    private void initializeInput(InputField init_field) {
 	   init_field.addInputChangeListener(this);
 	   init_field.setPreferredWidth(20);
    }
    
    /**
     * Compares by identity so that every target field except the one just edited is emptied.
     * Branch and the date fields are not in this list and keep their values.
     */
    private void clearInputFields(InputField exempt_field){
 	   if(class_field != exempt_field)
 		   class_field.setValue("","");
 	   if(csize_field != exempt_field)
 		   csize_field.setValue("","");
 	   if(customer_field != exempt_field)
 		   customer_field.setValue("","");
 	   if(vendor_field != exempt_field)
 		   vendor_field.setValue("","");
 	   if(type_field != exempt_field)
 		   type_field.setValue("","");
 	   if(quote_field != exempt_field)
 		   quote_field.setValue("","");
 	   if(group_field != exempt_field)
 		   group_field.setValue("","");
 	   if(product_field != exempt_field)
 		   product_field.setValue("","");
	}
       
    /* Validate user's input and perform copy.
     * @return boolean
     */
    protected boolean copyMatrixCells(){
    	boolean result = false;
    	String reason = "";
    	String prompt_user = "";
    	String reply = "";
    	String upd_msg = "";
    	int update_count = 0;
    	int save_line = 0;
        int true_end_line = 0;
 
    	EndLineDialog end_dialog;
    	
    	String new_branch = branch_field.getValue().get(2).toString();
    	if(new_branch.equals(""))
    		new_branch = cur_branch;

        //
        // Check for user authorization based on cost override type.
        //
        EDynArray matrix_data = matrix_table.getData();
        int keyLevel = Authorization.getLevel("SMATRIX.MAINT");

        // A current line whose cell (cur_line, 2, 1) is O or o marks a cost override. Copying it
        // needs an SMATRIX.MAINT level of at least 4, so any level from 3 downward is refused
        // here.
        if ((keyLevel < 4) && (matrix_data.toString(cur_line, 2, 1).equalsIgnoreCase("O"))) {
            EclipseOptionPane.showErrorMessage("copyMatrixCellsNotAuth", this,
                            "You are not authorized to copy cost override matrix cells.");
            return false;
        }		
 
    	// A group takes precedence and is sent as G plus its ID, for example group ABC becomes
    	// GABC. Without a group, the product ID is used with no prefix.
    	String cpp = group_field.getValue().get(1).toString();
    	if(!cpp.equals(""))
    		cpp = "G" + cpp;
    	else
    		cpp = product_field.getValue().get(1).toString();

    	// A class becomes CV plus the ID on a buy matrix or C plus the ID on a sell matrix. The
    	// other targets are tried only when the class is blank.
    	String ccc = class_field.getValue().get(1).toString();
    	if(!ccc.equals(""))
    		if (matrix_type == BUY_MATRIX)
    			ccc = "CV" + ccc;
    		else
    			ccc = "C" + ccc;
    	else {
    		String customerFieldValue = customer_field.getValue().get(1).toString();
    		String size = csize_field.getValue().get(1).toString();
    		// Size/category becomes Z plus its value only for a sell matrix with has_sprc, a blank
    		// customer and a non-blank size. It also needs either Tools.uniBoolean(cpp) to be
    		// false or get_type other than PP_ENTERED.
    		if (matrix_type == SELL_MATRIX && has_sprc && (customerFieldValue.length() == 0)
    		        && (!(Tools.uniBoolean(cpp)) || get_type != PP_ENTERED)
    		        && !(size.equals("")))
    			ccc = "Z" + size;
    		// When ccc is still empty, the vendor (buy) or customer (sell) is tried next. Only the
    		// vendor gets a prefix, so vendor 55 becomes V55 while customer 1234 stays 1234.
    		if (ccc.equals("")) {
	    		if (matrix_type == BUY_MATRIX)
	    			ccc = vendor_field.getValue().get(1).toString();
	    		else
	    			ccc = customer_field.getValue().get(1).toString();
	    		if(!ccc.equals("")) {
	    			if (matrix_type == BUY_MATRIX)
	    				ccc = "V" + ccc;
	    	    } else {
	    			// The type ID is tried first and the quote's display string second. Either one
	    			// is sent as T plus its value.
	    			ccc = type_field.getValue().get(1).toString();
	    			if (ccc.equals(""))
	    				ccc = quote_field.getDisplayString();
	    			if(!ccc.equals(""))
	    				ccc = "T" + ccc;
	    	    }
    		}
    	}
    	
    	// At least one of the two target codes must be non-empty, or there is nothing to copy to.
    	if(ccc.equals("") && cpp.equals("")){
     		EclipseOptionPane.showErrorMessage("copyMatrixCells1", this,"Must Enter Copy-To Information.");
     		return false;
    	}
    	
    	String eff_string = effective_field.getValue().get(1).toString();
    	String exp_string = expiration_field.getValue().get(1).toString();
    	
    	// The dates must be given as a pair. One without the other is refused, and focus moves to
    	// the missing field.
    	if(exp_string.equals("") && !eff_string.equals("")){
    		EclipseOptionPane.showErrorMessage("copyMatrixCells2", this,"You must enter an Expiration Date.");
    		expiration_field.requestFocus();
    		return false;
    	} else if(eff_string.equals("") && !exp_string.equals("")){
    		EclipseOptionPane.showErrorMessage("copyMatrixCells3", this,"You must enter an Effective Date.");
    		effective_field.requestFocus();
    		return false;
    	} 
    	
    	int eff_int = Tools.uniInt(eff_string);
    	int exp_int = Tools.uniInt(exp_string);

    	// Both dates are compared as integers from Tools.uniInt, and an effective date later than
    	// the expiration date is refused.
    	if(eff_int > exp_int){
    		EclipseOptionPane.showErrorMessage("copyMatrixCells4", this,"Expire Date Must be After to Effective Date.");
    		expiration_field.requestFocus();
    		return false;
    	}
    	
    	end_dialog = new EndLineDialog(get_type,
									cur_branch,
									cur_cc,
									cur_pp,
									cur_eff,
									matrix_setup,
									cur_page,
									cur_line,
									minimum_display_lines,
									cur_exp,
									cur_pline);
		
    	EclipseWindowController.showDialog(this,end_dialog,true);
    	
    	// Any button other than OK on the end-line dialog ends the method with result still false,
    	// so the window stays open.
    	if(end_dialog.getButtonAction().equals("OK")){
	    	// The reason is asked once, before the copy loop, and the same text is sent on every
	    	// subroutine call.
	    	reason = getReason();
	    	true_end_line = end_dialog.getEndLine();
			EDynArray selectedIDs = new EDynArray();
			EDynArray matrix_ids = new EDynArray();
	    	try {
				MatrixDataListener listener = new MatrixDataListener();
				QuickMatrixMaintenanceGetLines matrixLines = new QuickMatrixMaintenanceGetLines();
				matrixLines.getLines(get_type,
					cur_branch,
					cur_cc,
					cur_pp,
					cur_eff,
					cur_exp,
					matrix_setup, 
					matrix_ids,
					1, 
					0,
					"",
					"",
					"ALL",
					false,
					this,
					listener,
					cur_pline);
	    		matrix_ids = matrixLines.getMatrixIds();
	    	} catch (Exception e) {
	    	}
			// Copies the fetched IDs at positions 1 through the chosen end line into selectedIDs.
			for(int line=1; line<=true_end_line; line++){
				selectedIDs.set(line, matrix_ids.get(line));
			}
	    	// The first pass runs without a question. After that, the subroutine keeps asking by
	    	// returning a non-empty prompt, and the loop repeats until the prompt comes back
	    	// empty.
	    	do{ 
		    	if(!prompt_user.equals("")){
		    		 EDynArray data = new EDynArray();
		    		 data.set(1, 1, "Y");
		    		 data.set(1, 2, "N");
		    		 data.set(1, 3, "C");
		    		 data.set(1, 4, "A");
		    		 
		    		 EDynArray opts = new EDynArray();
		    		 opts.set(1, 1, "Yes");
		    		 opts.set(1, 2, "No");
		    		 opts.set(1, 3, "Continue");
		    		 opts.set(1, 4, "Abort");
		    		 
		    		 // The user's choice is sent back as a one-letter code: Y, N, C or A for Yes,
		    		 // No, Continue and Abort.
		    		 reply = EclipseOptionPane.showInputDialog("copyMatrixCells5", this,
		    		    prompt_user,
		    		    new DataValidation(data, opts),
		    		    "","Matrix Copy",6,false,false).get(1).toString();
		    		 
		    		 // Abort leaves the loop before the next call, so result keeps the value from
		    		 // the previous successful call and the count so far is still reported.
		    		 if(reply.equals("A"))
		    			 break;
		    	}
		    	
		    	try{
		    		EDynArray copy_info = new EDynArray();
		    		copy_info.set(1,1,ccc);
		    		copy_info.set(1,2,cpp);
		    		copy_info.set(1,3,branch_field.getValue().get(2).toString());
		    		copy_info.set(1,4,effective_field.getValue().get(1).toString());
		    		copy_info.set(1,5,expiration_field.getValue().get(1).toString());
		    		
		    		// Fifteen arguments are used, at indexes 0 to 14. Arguments 10 to 13 carry the
		    		// prompt, the saved line, the running count and the reply, which lets each
		    		// call resume where the previous one stopped.
		    		EclipseSubroutine subr = new EclipseSubroutine("JAVA.MATRIX.ALL.COPY", 15);
		    		subr.setArg(0,matrix_setup.toString());
		    		subr.setArg(1,this.get_type);
		    		subr.setArg(2,this.cur_branch);
		    		subr.setArg(3,this.cur_cc);
		    		subr.setArg(4,this.cur_pp);
		    		subr.setArg(5,this.cur_eff);
		    		subr.setArg(6,this.cur_line);
		    		subr.setArg(7,true_end_line);
		    		subr.setArg(8,reason);
		    		subr.setArg(9,copy_info.toString());
		    		subr.setArg(10,prompt_user);
		    		subr.setArg(11,save_line);
		    		subr.setArg(12,update_count);
		    		subr.setArg(13,reply);
		    		subr.setArg(14,selectedIDs);
		    		subr.call();
		    		
		    		// These four values are read back after every call and resent on the next
		    		// pass, so the subroutine keeps its progress across prompts.
		    		prompt_user = subr.getArg(10);
		    		save_line = Tools.uniInt(subr.getArg(11));
		    		update_count = Tools.uniInt(subr.getArg(12));
		    		reply = subr.getArg(13);
		    		result = true;
		    			
		    	} catch (Exception e) {
		    		// Any failure ends the loop with result false, so no count message is shown
		    		// and the window stays open.
		    		LOGGER.error("Failed to complete call to subroutine JAVA.MATRIX.ALL.COPY.", e);
		    		result = false;
		    		break;
		    	}
		    	
	    	} while(!prompt_user.equals(""));
	    	
	    	if(result){	    		
	    		// For example, an update_count of 12 produces the message 12 items copied.
	    		upd_msg = update_count + " items copied.";
	    		EclipseOptionPane.showMessageDialog("copyMatrixCells6",this,upd_msg);
	    	}
    }
    	return result;
    }
    
    /* get Reason for change box and return Reason string
     * @return String;
     */
    protected String getReason(){
    	StringBuffer change_reason = new StringBuffer();
    	EclipseOptionPane.showReasonForChangeDialog("matrixCopyReason", this,false,"",change_reason,3);
    	// A blank reason is replaced with two asterisks, so the subroutine never receives an empty
    	// reason.
    	if(change_reason.toString().equals(""))
    		return "**";
    	return change_reason.toString();
    }
    
    public boolean windowCloseAllowed(){
    	return true;
    }
  
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		if(command.equals("Begin")){
			// The window closes only after a successful copy. Validation errors, a cancelled
			// end-line dialog or a failed call leave it open for correction.
			boolean result = copyMatrixCells();
			
			if(result)
				closeWindow();
		} else if(command.equals("Cancel")){
			closeWindow();
		} else if (command.equals("View Rebate")) {
			EclipseWindowController.showDialog(this, rebate_dialog, true);
		}
	}
	
	public void inputValueChanged(InputChangeEvent evt){
		Object src = evt.getSource();
		
		if(src == class_field){
			// Clearing happens only when the new value is non-empty. If the cleared fields raise
			// change events of their own, their now-empty values stop any further clearing.
			if(!class_field.getValue().get(1).toString().equals(""))
				clearInputFields(class_field);
		} else if(src == csize_field){
			if(!csize_field.getValue().get(1).toString().equals(""))
				clearInputFields(csize_field);
		} else if(src == customer_field){
			if(!customer_field.getValue().get(1).toString().equals(""))
				clearInputFields(customer_field);
		} else if(src == vendor_field){
			if(!vendor_field.getValue().get(1).toString().equals(""))
				clearInputFields(vendor_field);
		} else if(src == type_field){
			if(!type_field.getValue().get(1).toString().equals(""))
				clearInputFields(type_field);
		} else if(src == quote_field){
			if(!quote_field.getValue().get(1).toString().equals(""))
				clearInputFields(quote_field);
		} else if(src == group_field){
			if(!group_field.getValue().get(1).toString().equals(""))
				clearInputFields(group_field);
		} else if(src == product_field){
			if(!product_field.getValue().get(1).toString().equals(""))
				clearInputFields(product_field);
		}
	}
	
	public void setRebateDialog(MatrixRebateDialog d) {
		rebate_dialog = d;
	}
    /**
     * Set when the object is created and read in the constructor to decide has_sprc, which
     * controls the size/category field and the Z target code.
     */
    protected SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();
    boolean has_sprc = false;
    
    private static final Logger LOGGER = Logger.getLogger(QuickMatrixCopy.class);
}
