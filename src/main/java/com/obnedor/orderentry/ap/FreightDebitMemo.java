package com.obnedor.orderentry.ap;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The freight debit memo panel.
 */
public class FreightDebitMemo extends Switchable implements InputChangeListener {

	private NumberInput debitAmount;
	private ELabel messageLabel;
    private EButton createButton;
    private EButton cancelButton;
	private boolean viewOnly;
	private AutomatedDebitMemo parent;

    /**
     * Creates a panel for entering freight debit memo information.
     */
    public FreightDebitMemo(AutomatedDebitMemo parent, boolean view_only) {
    	this.parent = parent;
    	viewOnly = view_only;
        initcontent();
        setViewOnly(view_only);
        // View-only panels have no create button, so it is left alone there.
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
		if ( ! viewOnly && ! debitAmount.getID().equals(""))
			createButton.setEnabled(true);
		else
			createButton.setEnabled(false);
	}
    
    /**
     * Clear all the fields.
     */
    public void clearFields(){
    	debitAmount.setValue("");
    }
    
    /**
     * Gets the fields that are not included on the primary
     * layout as a dynamic array.
     * @return - the combined data
     */
    public EDynArray getAddlFields() {
    	EDynArray dm = new EDynArray();
    	// Uses getValue where the other accessors use getID. The freight create path sends an
    	// empty array and does not call this.
    	dm.set(1, debitAmount.getValue());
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
    	debitAmount.setEditable(enabled);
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

        debitAmount = new NumberInput("FreightAmt", 2, 2, true);
    	debitAmount.setAutoscrolls(true);
    	JPanel messagePanel = new JPanel(new BorderLayout());
		messageLabel = new ELabel(""," ");
		messagePanel.add(messageLabel, BorderLayout.WEST);
	
        //Set fields to notify panel when they change
    	debitAmount.addInputChangeListener(this);
    	addViewOnlyComponent(debitAmount);
        // Marks the amount as required. The create button itself is gated separately by
        // enableButtons.
        addRequiredField(debitAmount, "Debit Memo Amount is Required");

    	JPanel panel = new JPanel(new BorderLayout());
    	InputPanel ip = new InputPanel();
    	ip.add("Debit Memo Amount", debitAmount);
    	ip.add(messagePanel);
    	panel.add(ip, BorderLayout.NORTH);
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
    	// Starts disabled. wasSelected re-enables it once an amount is present, for example the
    	// default freight amount.
    	createButton.setEnabled(false);
    	
    	bp.add(createButton);
    	bp.add(cancelButton);
    	return bp;
    }
    
    /**
     * This method is called when the panel is selected.
     * Display the debit memo and update the buttons.
     */
    @Override
    protected void wasSelected() {
    	display();
		// The value set by display may already satisfy the amount rule, so the button state is
		// refreshed after it. View-only panels are skipped because they have no button.
		if (! viewOnly) enableButtons();
    }
    
	/**
	 * Display the debit memo.
	 */
    public void display() {
    	EDynArray debitMemoInfo = parent.getDebitMemoInfo();
    	String payableID = debitMemoInfo.get(1,3).toString();
    	String dAmt = debitMemoInfo.get(2,3).toString();
    	// Locates the freight memo's payable ID in attribute 1 to find its payback ID in attribute
    	// 5 and reason in attribute 6. No match shows no message.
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
    	debitAmount.setValue(dAmt);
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
