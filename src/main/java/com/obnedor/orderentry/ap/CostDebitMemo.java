package com.obnedor.orderentry.ap;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The cost debit memo panel.
 */
public class CostDebitMemo extends Switchable implements InputChangeListener {

	private NumberInput debitAmount;
	private ELabel messageLabel;
	private InputField quoteNumber;
	private InputField companyName;
    private EButton createButton;
    private EButton cancelButton;
	private boolean viewOnly;
	private AutomatedDebitMemo parent;

    /**
     * Creates a panel for entering cost debit memo information.
     */
    public CostDebitMemo(AutomatedDebitMemo parent, boolean view_only) {
    	this.parent = parent;
    	viewOnly = view_only;
        initcontent();
        setViewOnly(view_only);
        // A view-only panel has no buttons (createButtonPanel is skipped), so createButton is null
        // there and must not be touched.
        if (! view_only) createButton.setEnabled(false);
    }
    
    /**
     * Invoked when the input value changes.
     * @param evt - the input change event
     */
	@Override
    public void inputValueChanged(InputChangeEvent evt) {
    	enableButtons();
    }

	/**
	 * Enables the appropriate buttons depending on allowable user activity.
	 */
	public void enableButtons() {
		// Create needs an amount plus at least one of the quote number or the verbal quote
		// contact.
		if ( ! viewOnly && ! debitAmount.getID().equals("") && 
				(! companyName.getID().equals("") ||
				! quoteNumber.getID().equals("")))
			createButton.setEnabled(true);
		else
			createButton.setEnabled(false);
	}
    
    /**
     * Clear all the fields.
     */
    public void clearFields(){
    	debitAmount.setValue("");
    	companyName.setValue("");
    	quoteNumber.setValue("");
    }
    
    /**
     * Gets the fields that are not included on the primary
     * layout as a dynamic array.
     * @return - the quote number and the quote contact
     */
    public EDynArray getAddlFields() {
    	EDynArray dm = new EDynArray();
    	dm.set(1, quoteNumber.getID());
    	dm.set(2, companyName.getID());
    	return dm;
    }

    /**
     * Gets debit amount.
     * @return - the debit amount
     */
	public String getDebitAmount() {
		return debitAmount.getID();
	}
	
	/**
	 * Enables or disables the data fields.
	 * @param enabled - true to enable the fields for data entry, otherwise false.
	 */
	public void enableFields(boolean enabled) {
    	// Calling this on a view-only panel would fail, because its buttons were never created.
    	debitAmount.setEditable(enabled);
    	companyName.setEditable(enabled);
    	quoteNumber.setEditable(enabled);
    		createButton.setEnabled(enabled);
    		cancelButton.setEnabled(enabled);
		
	}

    /**
     * Initialize content.
     */
    public void initcontent() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createBevelBorder(-1));
        add(createPanel(), BorderLayout.CENTER);
    }
    
    /**
     * Create the fields panel.
     * @return the additional fields panel
     */
    private JPanel createPanel() {

        // Fields must be created before the view-only and required-field registration below.
        debitAmount = new NumberInput("FreightAmount", 2, 2, true);
    	quoteNumber = new InputField("QuoteNumber", null, -1, true);
    	companyName = new InputField("CompanyName", null, -1, true);
    	JPanel messagePanel = new JPanel(new BorderLayout());
    	messageLabel = new ELabel("", " ");
    	messagePanel.add(messageLabel, BorderLayout.WEST);
    	
        //Set fields to notify panel when they change
    	debitAmount.addInputChangeListener(this);
    	quoteNumber.addInputChangeListener(this);
    	companyName.addInputChangeListener(this);
    	addViewOnlyComponent(debitAmount);
    	addViewOnlyComponent(quoteNumber);
    	addViewOnlyComponent(companyName);
        addRequiredField(debitAmount, "Debit Memo Amount is Required");

    	JPanel panel = new JPanel(new BorderLayout());
    	InputPanel ip = new InputPanel();
    	ip.add("Quote Number", quoteNumber);
    	ip.add("Name and Company of Verbal Quote Contact", companyName);
    	ip.add("Debit Memo Amount", debitAmount);
    	ip.add(messagePanel);
    	panel.add(ip, BorderLayout.NORTH);
    	// Reads viewOnly, so the constructor must set it before initcontent runs. The button panel
    	// is added to this panel, not to the returned one.
    	if (! viewOnly) add(createButtonPanel(), BorderLayout.SOUTH);

        return panel;
    }
    
    /**
     * Creates the button panel.
     * @return - the panel
     */
    private JPanel createButtonPanel() {
    	JPanel bp = new JPanel();
    	
    	createButton = new EButton("create", "Create Debit Memo", 'M', parent);
    	cancelButton = new EButton("cancel", "Cancel", 'C', parent);
    	addViewOnlyComponent(createButton);
    	addViewOnlyComponent(cancelButton);
    	
    	bp.add(createButton);
    	bp.add(cancelButton);
    	return bp;
    }
    
    /**
     * This method is called when the panel is selected.
     * Display the debit memo.
     */
    @Override
    protected void wasSelected() {
    	display();
    	if (! viewOnly) enableButtons();
    }
    
	/**
	 * Display the debit memo.
	 */
    public void display() {
    	EDynArray debitMemoInfo = parent.getDebitMemoInfo();
    	String payableID = debitMemoInfo.get(1,1).toString();
    	String dAmt = debitMemoInfo.get(2,1).toString();
    	// Attribute 3 holds the cost memo's additional fields: value 1 is the quote number and
    	// value 2 the contact.
    	String qNum = debitMemoInfo.get(3,1,1).toString();
    	String cName = debitMemoInfo.get(3,1,2).toString();
    	debitAmount.setValue(dAmt);
    	quoteNumber.setValue(qNum);
    	companyName.setValue(cName);

    	// Finds the memo's payable ID in attribute 1. Its position selects the payback ID in
    	// attribute 5 and the payback reason in attribute 6. An empty ID or no match leaves the
    	// message unchanged.
    	int dmPos = Tools.locate(payableID, debitMemoInfo, 1, 0);
    	if (dmPos > 0) {
    		String payBackId = debitMemoInfo.get(5,dmPos).toString();
    		if (! payBackId.equals("")) {
        		String payBackReason = debitMemoInfo.get(6,dmPos).toString();
        		String pbMsg = "<html><font color=red><b> " +
        				"Debit Memo was paid back on " +
        				payBackId + " ( " + payBackReason + " ) </b></font></html>";
        		messageLabel.setText(pbMsg);
    		}
    	}
		parent.updateStatusBar(payableID);
    }
    
    /**
     * Determines whether the window can be closed.
     * @return  true
     */
    @Override
    public boolean windowCloseAllowed() {
        return true;
    }
}
