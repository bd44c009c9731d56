/*
 * Builds the screen for creating or reviewing automated debit memos against one original payable,
 * with one tab each for cost, quantity and freight memos. The constructor stores its arguments and
 * calls loadData, which reads the DEBIT.MEMO record keyed by the original payable ID into
 * debitMemoInfo and sets a view-only flag for each memo type. initContent then builds the tabs,
 * and each child panel reads debitMemoInfo through getDebitMemoInfo and sends its button actions
 * back to this class. Creating a memo calls a server subroutine, records the new payable ID, locks
 * the panel, updates the status bar and rereads the record.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The Automated Debit Memo screen.
 */
public class AutomatedDebitMemo extends ContentPane implements ActionListener {

	private static final long serialVersionUID = 1L;

	/** The menu definitions */
	private EMenu[] menus;
	private SwitcherPanel switcher;
	private FreightDebitMemo freightMemo;
	private CostDebitMemo costMemo;
	private QuantityDebitMemo quantityMemo;
	private String originalAPId;
	private String memoType;
	private String freightAmt;
	private EDynArray ap_led;
	private EDynArray debitMemoInfo;
	private EDynArray costDebitMemoInfo;
	private EDynArray qtyDebitMemoInfo;
	private EDynArray frtDebitMemoInfo;
	private ELabel payableLabel;
	private ELabel origPayableLabel;
	private boolean review;
	private boolean costDebitViewOnly;
	private boolean quantityDebitViewOnly;
	private boolean freightDebitViewOnly;
	private long initialAmount;

	public static final int COST_MEMO = 0;
	public static final int QUANTITY_MEMO = 1;
	public static final int FREIGHT_MEMO = 2;
	public static final String COST_MEMO_TYPE = "DCM";
	public static final String QUANTITY_MEMO_TYPE = "DQM";
	public static final String FREIGHT_MEMO_TYPE = "DFM";
	public static final String DEBIT_MEMO_FILE = "DEBIT.MEMO";

    /**
     * Constructs an AutomatedDebitMemo for the given corresponding payable record.
     * @param orig_ap_id - the original payable ID
     * @param isReview - true if the debit memo should be reviewed
     * @param type - type of this debit memo 
     * @param data - the original payable record
     */
    public AutomatedDebitMemo(String orig_ap_id, boolean isReview, String type, EDynArray data) {
        // An initial amount of 0 means loadDebitMemoInfo presets no debit amount.
        this(orig_ap_id, isReview, type, data, 0);
    }
    
    /**
     * Constructs an AutomatedDebitMemo for the given corresponding payable record.
     * @param orig_ap_id - the original payable ID
     * @param isReview - true if the debit memo should be reviewed
     * @param type - type of this debit memo 
     * @param data - the original payable record
     * @param initialAmount - amount to return in the Automated Debit Memo
     */
    public AutomatedDebitMemo(String orig_ap_id, boolean isReview, String type, EDynArray data, long initialAmount) {
        super( "Automated Debit Memo");
        this.review = isReview;
        this.originalAPId = orig_ap_id;
        memoType = type;
        ap_led = data;
        this.initialAmount = initialAmount;
        // loadData must run before initContent, because createSwitchable dereferences
        // debitMemoInfo and passes the view-only flags to the panel constructors.
        loadData();
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }
    
	/**
	 * Initializes the content of the window.
	 */
    @Override
	public void initContent() {
		setLayout(new BorderLayout());
		add(createSwitchable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

    /**
     * Creates the switcher panel holding the debit memo screens.
     * @return the panel
     */
    private JPanel createSwitchable() {
        switcher = new SwitcherPanel("optionList", this);
        switcher.setBorder(BorderFactory.createEtchedBorder());
		// Each panel gets the view-only flag computed in loadData, and a view-only panel builds no
		// Create or Cancel buttons.
		freightMemo = new FreightDebitMemo(this, freightDebitViewOnly);
		costMemo = new CostDebitMemo(this, costDebitViewOnly);
		quantityMemo = new QuantityDebitMemo(this, quantityDebitViewOnly);
		// In the record, value positions 1, 2 and 3 of field 1 hold the payable IDs of existing
		// cost, quantity and freight memos. For example, a record whose field 1 holds only "P100"
		// at value 1 makes foundCostDebit true and the other two flags false.
		boolean foundCostDebit = !debitMemoInfo.get(1,1).equals("");
		boolean foundQtyDebit = !debitMemoInfo.get(1,2).equals("");
		boolean foundFrtDebit = !debitMemoInfo.get(1,3).equals("");
		// In review with a memo type, only that type's tab is added. In review without a type, a
		// tab is added only for each memo that exists. Outside review, a tab is added only for
		// each memo not yet created, so the cost-only record above yields the quantity and freight
		// tabs.
		if (review) {
			if (!memoType.equals("")) {
				if (memoType.equals(COST_MEMO_TYPE)) {
					switcher.add(COST_MEMO_TYPE, "Cost Debit Memo", KeyEvent.VK_C,
							KeyEvent.VK_C, EclipseIcon.PAYMENT, costMemo);
				} else if (memoType.equals(QUANTITY_MEMO_TYPE)) {
					switcher.add(QUANTITY_MEMO_TYPE, "Quantity Debit Memo", KeyEvent.VK_Q,
							KeyEvent.VK_Q, EclipseIcon.CYCLE_COUNT, quantityMemo);
				} else if (memoType.equals(FREIGHT_MEMO_TYPE)) {
					switcher.add(FREIGHT_MEMO_TYPE, "Freight Debit Memo", KeyEvent.VK_F,
							KeyEvent.VK_F, EclipseIcon.SHIP_TO, freightMemo);
				}
			} else {
				if (foundCostDebit) {
					switcher.add(COST_MEMO_TYPE, "Cost Debit Memo", KeyEvent.VK_C,
							KeyEvent.VK_C, EclipseIcon.PAYMENT, costMemo);
				}
				if (foundQtyDebit) {
					switcher.add(QUANTITY_MEMO_TYPE, "Quantity Debit Memo", KeyEvent.VK_Q,
							KeyEvent.VK_Q, EclipseIcon.CYCLE_COUNT, quantityMemo);
				}
				if (foundFrtDebit) {
					switcher.add(FREIGHT_MEMO_TYPE, "Freight Debit Memo", KeyEvent.VK_F,
							KeyEvent.VK_F, EclipseIcon.SHIP_TO, freightMemo);
				}
			}
		} else {
			if (!foundCostDebit) {
				switcher.add(COST_MEMO_TYPE, "Cost Debit Memo", KeyEvent.VK_C,
						KeyEvent.VK_C, EclipseIcon.PAYMENT, costMemo);
			}
			if (! foundQtyDebit) {
				switcher.add(QUANTITY_MEMO_TYPE, "Quantity Debit Memo", KeyEvent.VK_Q,
						KeyEvent.VK_Q, EclipseIcon.CYCLE_COUNT, quantityMemo);
			}
			if (! foundFrtDebit ) {
				switcher.add(FREIGHT_MEMO_TYPE, "Freight Debit Memo", KeyEvent.VK_F,
						KeyEvent.VK_F, EclipseIcon.SHIP_TO, freightMemo);
			}
		}
        return switcher;
	}

    /**
     * Create the status bar.
     * @return the status bar
     */
    protected EclipseStatusBar createStatusBar() {
        EclipseStatusBar status_bar = new EclipseStatusBar();
        payableLabel = new ELabel("payableLbl");
        origPayableLabel = new ELabel("origPayableLbl");
        payableLabel.setCopyToClipboardText("Debit Memo Payable ID");
        origPayableLabel.setCopyToClipboardText("Original Payable ID");
        payableLabel.setName("payableLbl");
        origPayableLabel.setName("origPayableLbl");
        // The labels start empty, and updateStatusBar fills them whenever a child panel displays
        // its memo or a memo is created.
        status_bar.add("Debit Memo Payable ID: ", payableLabel, 18, 0.10);
        status_bar.add("Original Payable ID: ", origPayableLabel, 18, 0.10);
        return status_bar;
    }
    
    /**
     * A frame was opened, so select the first screen.
     * @param evt - the frame event
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt) {
    	// Selects whichever tab was added first, which depends on the branch taken in
    	// createSwitchable.
    	switcher.getSelector().setSelectedIndex(0);
    }

	/**
	 * Loads the data.
	 */
	public void loadData() {
		
		// The flags and the three per-type arrays are reset first, so calling loadData again
		// starts from a clean state.
		costDebitViewOnly = false;
		quantityDebitViewOnly = false;
		freightDebitViewOnly = false;
		costDebitMemoInfo = new EDynArray("");
		qtyDebitMemoInfo = new EDynArray("");
		frtDebitMemoInfo = new EDynArray("");
		loadDebitMemoInfo();
		// A memo type becomes view-only when its payable ID already exists in field 1 or when the
		// whole screen is view_only.
		if (debitMemoInfo != null && ! debitMemoInfo.equals("")) {
			if (! debitMemoInfo.get(1,1).equals("") || view_only) {
				costDebitViewOnly = true;
			}
			if (! debitMemoInfo.get(1,2).equals("") || view_only) {
				quantityDebitViewOnly = true;
			}
			if (! debitMemoInfo.get(1,3).equals("") || view_only) {
				freightDebitViewOnly = true;
			}
		}
		
		// When no freight memo exists and the screen is editable, the freight amount is preset.
		// The code finds the position of "FGHT.IN" in field 24 of the payable record and takes the
		// value at the same position in field 26. For example, a match at position 2 gives the
		// second value of field 26, and no match gives an empty string. Storing it at field 2,
		// value 3 is where FreightDebitMemo.display reads its amount.
		if (debitMemoInfo.get(1,3).equals("") && ! view_only) {
			int i = Tools.locate("FGHT.IN", ap_led.get(24,1).raise(1).toString(), 1, 0); 
			freightAmt = i>0? ap_led.get(26,1,i).toString() : "";
			debitMemoInfo.set(2,3,freightAmt);
		}
	}

	/**
	 * Loads the debit memo record.
	 */
	public void loadDebitMemoInfo() {
		// When no record exists, debitMemoInfo becomes an empty array. Every lookup then returns
		// empty, which the callers read as no memo existing.
		EDynArray readResults = Tools.readRecord(DEBIT_MEMO_FILE, originalAPId);
		if (readResults == null) {
			debitMemoInfo = new EDynArray();
		} else {
			debitMemoInfo = readResults;
		}
		// A positive initial amount is written to field 2 at the position for the memo type. Only
		// the cost and quantity types are handled, and the quantity check ignores case while the
		// cost check does not.
		if (initialAmount > 0) {
			if (memoType.equals(COST_MEMO_TYPE)) {
				debitMemoInfo.set(2, 1, initialAmount);
			} else if (memoType.equalsIgnoreCase(QUANTITY_MEMO_TYPE)) {
				debitMemoInfo.set(2, 2, initialAmount);
			}
		}
	}

	/**
	 * Gets debitMemoInfo.
	 * @return the debitMemoInfo.
	 */
	public EDynArray getDebitMemoInfo() {
		return debitMemoInfo;
	}
	
    /**
     * We implement actionPerformed so we can intercept
     * the action commands. This allows one
     * action listener to process all the components.
     * @param evt - the ActionEvent
     */
	@Override
    public void actionPerformed(ActionEvent evt) {
        // execute the actions from the menu or toolbar
    	menuActionPerformed(evt);
    }
    
    /**
     * Process actions.
     * @param evt the ActionEvent
     */
    protected void menuActionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        // Besides the menu's Exit item, the commands come from the Create Debit Memo and Cancel
        // buttons that the child panels register with this class.
        if (command.equals("Exit")) {
            closeWindow();
        } else if (command.equals("Cancel")) {
            closeWindow(false);
        } else if (command.equals("Create Debit Memo")) {
        	createDebitMemo();
        	// A successful create replaces debitMemoInfo with a fresh read, which drops the preset
        	// freight amount. While no freight memo exists, the amount is put back so the freight
        	// tab still shows it.
        	if (debitMemoInfo.get(1,3).equals("") && ! view_only) {
    			debitMemoInfo.set(2,3,freightAmt);
        	}
        }
    }
    
    /**
     * Determines if the window may be closed,
     * @return true if the screen may be closed
     */
    @Override
    public boolean windowCloseAllowed() {
    	// The decision is delegated to the switcher, and the child panels shown here each allow
    	// closing.
    	return switcher.windowCloseAllowed();
    }
    
    /**
     * Updates the status bar items.
     * @param payableID - the payableID
     */
    public void updateStatusBar(String payableID) {
    	if (payableLabel != null) {
    		payableLabel.setText(payableID);
    	}
    	if (origPayableLabel != null) {
    		origPayableLabel.setText(originalAPId);
    	}
    }


    /**
     * Get the menu definitions.
     * @return An array of menu definitions
     */
    @Override
    public Component[] getExternalMenus() {
        // A new menu array is built on every call.
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addExitItem(this);
        return menus;
    }
    
	/**
	 * Creates the debit memo information.
	 */
	public boolean createDebitMemo() {
		
		// The help ID of the selected tab is the type code passed to switcher.add, so it picks the
		// panel. A freight memo sends an empty additional-data array. An unmatched ID leaves the
		// type and amount empty, and the subroutine is still called.
		EDynArray addlData = new EDynArray();
		String memoType = "";
		String debitAmount = "";
		String name = switcher.getSelectedScreenHelpId();
		switch(name) {
		case COST_MEMO_TYPE:
			memoType = COST_MEMO_TYPE;
			debitAmount = costMemo.getDebitAmount();
			addlData = costMemo.getAddlFields();
			break;
		case QUANTITY_MEMO_TYPE:
			memoType = QUANTITY_MEMO_TYPE;
			debitAmount = quantityMemo.getDebitAmount();
			addlData = quantityMemo.getAddlFields();
			break;
		case FREIGHT_MEMO_TYPE:
			memoType = FREIGHT_MEMO_TYPE;
			debitAmount = freightMemo.getDebitAmount();
			break;
		default:
			break;
		}
		try{
			// The subroutine takes six arguments. Arguments 0 to 3 are inputs: type, original
			// payable ID, amount and additional fields. Argument 4 returns the new payable ID and
			// argument 5 returns an error message.
			EclipseSubroutine subr = new EclipseSubroutine("AP.AUTO.CREATE.DEBIT.MEMO", 6);
			subr.setArg(0, memoType);
			subr.setArg(1, originalAPId);
			subr.setArg(2, debitAmount);
			subr.setArg(3, addlData);
			subr.call();
			String errMsg = subr.getArg(5);
			// A non-empty error message shows a dialog, is logged and returns false. The panel
			// stays editable and debitMemoInfo is not reread.
			if (! errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("DEBIT_MEMO_ERR", this, errMsg);
				LOGGER.error(errMsg);
				return false;
			}

			// On success, the new payable ID is cached, the panel's fields and buttons are
			// disabled, the ID is shown, and the record is reread so getDebitMemoInfo reflects the
			// stored memo.
			String newPayId = subr.getArg(4);
			switch(name) {
			case COST_MEMO_TYPE:
				setCostDebitMemoInfo(newPayId);
				costMemo.enableFields(false);
				break;
			case QUANTITY_MEMO_TYPE:
				setQtyDebitMemoInfo(newPayId);
				quantityMemo.enableFields(false);
				break;
			case FREIGHT_MEMO_TYPE:
				setFrtDebitMemoInfo(newPayId);
				freightMemo.enableFields(false);
				break;
			default:
				break;
			}
			updateStatusBar(newPayId);
			loadDebitMemoInfo();
		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("DEBIT_MEMO_CALL_ERR", this,
					"Error creating debit memo: "+ e.getMessage());
			LOGGER.error(e.getMessage(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * Position 1 of the local cache holds the new payable ID and position 2 holds the amount
	 * currently entered in the panel.
	 */
	public void setCostDebitMemoInfo(String newPayId) {
		costDebitMemoInfo.set(1, newPayId);
		costDebitMemoInfo.set(2, costMemo.getDebitAmount());
	}

	public void setQtyDebitMemoInfo(String newPayId) {
		qtyDebitMemoInfo.set(1, newPayId);
		qtyDebitMemoInfo.set(2, quantityMemo.getDebitAmount());
	}

	public void setFrtDebitMemoInfo(String newPayId) {
		frtDebitMemoInfo.set(1, newPayId);
		frtDebitMemoInfo.set(2, freightMemo.getDebitAmount());
	}

	public EDynArray getCostDebitMemoInfo() {
		return costDebitMemoInfo;
	}

	public EDynArray getQtyDebitMemoInfo() {
		return qtyDebitMemoInfo;
	}

	public EDynArray getFrtDebitMemoInfo() {
		return frtDebitMemoInfo;
	}
	
    private static final String CLASS_NAME = AutomatedDebitMemo.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
