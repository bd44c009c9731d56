/*
 * Lets a user pick one of a customer's stored credit cards, or start a new one, and edit its
 * holder, address, zip, authorization method, terms, reference and tax settings in a Swing form.
 * The constructor keeps the caller's array as old_data, builds a working array data from it, and
 * runs init to load the card type and authorization lookups. initContent builds the widgets, and
 * frameOpened calls display, which shows a selection table and fixes location, the position inside
 * each field that every later read and write uses. Card capture through the element browser, EPA
 * or TriPOS writes into data through setCreditCardInfo, and the field listeners write each edit
 * straight into data. Closing compares data with old_data, and fileIt writes data back into
 * old_data and sets the return value to UPDATE_OPTION.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.epa.EPABrowser;
import com.obnedor.addon.creditcard.epa.EPATransaction;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Zip4Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.ExpireDateVerifier;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A ContentPane that acts as listener for its own menu items and checkbox and for changes in its
 * input fields.
 */
public class ElementCreditCardMaint extends ContentPane implements ActionListener, InputChangeListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set to CLOSE_OPTION when display runs and to UPDATE_OPTION after a save or a delete; read
	 * back through getReturnValue.
	 */
	protected String return_value;
	protected String resultUrl;
	/**
	 * Branch handed to EPABrowser for manual EPA entry.
	 */
	private String cc_branch;
	/**
	 * Combined with Tools.isEPAEnabled to send manual entry and swipe down the EPA path.
	 */
	protected boolean useEpa;
	/**
	 * When false, display never tests entries for Pro Power and setProPowerMode does nothing.
	 */
	private boolean proPowerEnabled;
	/**
	 * When set, the Additional Information and Delete menu items are left out.
	 */
	private boolean isSOETotals;
	
	/**
	 * location is the position of the selected card inside each field of data, set by display, and
	 * is one past the last card for a new entry; level is read only by windowCloseAllowed.
	 */
	protected int level, location;
	/**
	 * old_data is the caller's array and data the working array that edits go to; ppTypeVals holds
	 * Pro Power type codes in value 1 and their names in value 2, filled by init.
	 */
	protected EDynArray data, old_data, ppTypeVals;
	protected JLabel card_last_four, card_type, expire_date, lastFourLabel,cardTypeLabel,expireDateLabel;
	protected InputField card_holder, zip_code, address, auth_method,
                             terms_override, default_ref_field;
	protected NumberInput pro_power_number;
	protected InputField pro_power_date, pro_power_type;
	protected EclipseCheckBox charge_tax;
    protected JLabel status_label, proPowerStatus;
    /**
     * View-only flag from the constructor; display applies it and uses it to decide whether a New
     * row is offered.
     */
    protected boolean  view_only_ovrd;
	protected JLabel entity_label = new JLabel("");
	/**
	 * Lookups filled by init (authorization codes, their printable names, the default code for a
	 * new card, the table heading), plus addressOverride, which supplies default name, address and
	 * zip for new cards.
	 */
	protected EDynArray AUTH_TYPES, PRINT_AUTH_TYPES, NEW_AUTH_TYPE, HEADING, addressOverride;
	/**
	 * Kept so capture and selection code can disable or show these items after the menu is built.
	 */
	protected EMenuItem manualEntryMenu, swipeEntryMenu, newProPower;
    protected InputPanel numPanel, typePanel, expPanel, holderPanel,
                            addrPanel, zipPanel, authPanel, termsPanel,
                            refPanel;
	protected ElementAccountManager account_manager;
	
	/**
	 * Values reported through getReturnValue.
	 */
	public static final String UPDATE_OPTION = "Update";
	public static final String CLOSE_OPTION = "Close";
	// Section: Class Constructors
	public ElementCreditCardMaint(EDynArray data, EDynArray addressOverride, ElementAccountManager manager, boolean view_only, boolean useEpa, String cc_branch)
	{
		this(data, addressOverride, manager, view_only, false, useEpa, cc_branch);
	}

	public ElementCreditCardMaint(EDynArray data, EDynArray addressOverride, ElementAccountManager manager, boolean view_only, boolean enableProPower, boolean useEpa, String cc_branch)
	{		
        this(data, addressOverride, manager, view_only, enableProPower, useEpa, false, cc_branch);
  	}

    /**
     * All shorter constructors end here; init must run before the widgets exist, because
     * initComponents uses AUTH_TYPES and ppTypeVals.
     */
    public ElementCreditCardMaint(EDynArray data, EDynArray addressOverride, ElementAccountManager manager, boolean view_only, boolean enableProPower,  boolean useEpa, boolean isSOETotals, String cc_branch)
    {
        // old_data is the caller's own array; fileIt and deleteInfo write results back into it,
        // and that is how the caller sees the changes.
        this.old_data = data;
        // Edits go to this separate array, so windowCloseAllowed can compare it with old_data.
        this.data = new EDynArray(data);
        this.addressOverride = addressOverride;
        this.account_manager = manager;
        this.view_only_ovrd = view_only;
        this.proPowerEnabled = enableProPower;
        this.useEpa = useEpa;
        this.isSOETotals = isSOETotals;
        this.cc_branch = cc_branch;
        init();
    }

	// Section: Standard ContentPane Methods
	public String getTitle()
	{
		return "Default Credit Card Information";
	}
	
	/**
	 * @param en 
	 */
	public void setStatusBarEntityDisplay(String en)
	{
		this.entity_label.setText(en);
	}
	
	public String getReturnValue()
	{
		return return_value;
	}

	public boolean hasExternalMenus()
	{
		return true;
	} 

	/**
	 * Builds the single File menu with this pane as listener for every item. The item labels are
	 * also the command strings actionPerformed matches on, so a label change must be made in both
	 * places.
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		
		if (!this.isSOETotals) {
            menu[0].addItem("Additional Information", KeyEvent.VK_T, 0, this);
        }
		manualEntryMenu = menu[0].addItem("Manual Entry", KeyEvent.VK_M, 0, this);
		swipeEntryMenu = menu[0].addItem("Swipe", KeyEvent.VK_S, 0, this);
		// Created hidden; display shows it only for a new entry when Pro Power is enabled, and
		// setProPowerMode hides it again.
		newProPower = menu[0].addItem("New Pro Power", KeyEvent.VK_P, 0, this);
		newProPower.setVisible(false);
        if (!this.isSOETotals) {
            menu[0].addItem("Delete", KeyEvent.VK_D, 0, this);
        }
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F9, this);
		
		return menu;
	}
	
	/**
	 * @param evt an action event
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		if (command.equals("Exit"))
		{
			closeWindow();
		}
		else if (command.equals("Manual Entry"))
		{
			if (Tools.isEPAEnabled() && this.useEpa)
			{
				openEPABrowser();
			}
			else
			{
				openBrowser(false);
			}
		}
		else if (command.equals("Swipe"))
		{
			if (Tools.isEPAEnabled() && this.useEpa)
			{
				enableEPACapture(true);
			}
			else if (TriPosTransaction.isTriPOSAvailable())
			{
				enableTriPosCapture();
			} 
			else
			{
				openBrowser(true);
			}
		}
		else if (command.equals("Additional Information"))
		{
			editAddl();
		}
		else if (command.equals("Delete"))
		{
			deleteInfo();
		}
		else if (command.equals("New Pro Power"))
		{
			setProPowerMode();
		}
		else if (command.equals("If Exempt Charge Tax"))
		{
			// This command is the checkbox text set in initComponents; the flag goes straight into
			// field 14 of the selected card.
			data.set(1, 14, location, charge_tax.isSelected());
		}
	}
	
	/**
	 * @param swipe
	 */
	protected void openBrowser(boolean swipe)
	{
		ElementBrowser browser = new ElementBrowser(this, account_manager);
		
		EDynArray addrOvrd = new EDynArray(addressOverride);
		addrOvrd.set(1, card_holder.getValue().get(1).toString());
		addrOvrd.set(2, 1, address.getValue().get(1).toString());
		addrOvrd.set(3, 1, zip_code.getValue().get(1).toString());
		
		EDynArray result = browser.createPaymentAccount(swipe, addrOvrd);
		if (result == null)
		{
			return;
		}
			
		setCreditCardInfo(result, browser.ccInfo.get(1).toString());	
	}
	
	/**
	 * A null result leaves the form unchanged; on success the card's branch field is stored as an
	 * empty string.
	 */
	protected void openEPABrowser()
	{
		EPABrowser browser = new EPABrowser(this, cc_branch);
		
		EDynArray addrOvrd = new EDynArray(addressOverride);
		addrOvrd.set(1, card_holder.getValue().get(1).toString());
		addrOvrd.set(2, 1, address.getValue().get(1).toString());
		addrOvrd.set(3, 1, zip_code.getValue().get(1).toString());
		
		EDynArray result = browser.createPaymentAccount();
		if (result == null)
		{
			return;
		}
			
		setCreditCardInfo(result, "");	
	}
	
	/**
	 * Slots 9, 10 and 11 of the array handed to TriPosTransaction carry the cardholder, zip and
	 * address entries. Success needs isSuccessful and a response not starting with Error; the
	 * account is then fetched again to build the four-value result that setCreditCardInfo expects.
	 * A failure with an empty response shows no message.
	 */
	public void enableTriPosCapture()
	{   
		ElementBrowser browser = new ElementBrowser(this, account_manager);
		EDynArray passer = new EDynArray();
		passer.set(9,card_holder.getID());
		passer.set(10,zip_code.getID());
		passer.set(11,address.getID());
		
		TriPosTransaction elementTriPos = new TriPosTransaction(passer, this, account_manager);
		String triposResp = elementTriPos.executeChipAndPinPaymentAcc();
		if (elementTriPos.isSuccessful() && !triposResp.startsWith("Error"))
		{
		    EDynArray accountInfo = browser.getAccountInfo(elementTriPos.getBranch(), elementTriPos.getPaymentAccountId(), account_manager.getReference());
			if (accountInfo != null)
			{
				// The expiry is fields 4 and 5 of the account joined together, so 05 and 26 give
				// 0526, which display later shows as 05/26.
				String exp_date = accountInfo.get(1, 4).toString() +
								  accountInfo.get(1, 5).toString();
				String ccard_no = accountInfo.get(1, 3).toString();
				
				EDynArray result = new EDynArray();
                result.set(1, accountInfo.get(1, 2).toString());
				// Keeps the last four characters, so 123456789012 gives 9012.
				result.set(2, ccard_no.substring(ccard_no.length()-4, ccard_no.length()));
				result.set(3, exp_date);
				result.set(4, elementTriPos.getPaymentAccountId());
				
				setCreditCardInfo(result, elementTriPos.getBranch());
			}
		}
		else if (!triposResp.isEmpty()) 
		{
			EclipseOptionPane.showErrorMessage("save_cc_info", this, triposResp, this.getTitle());
		}
	}
	
	
	/**
	 * Unlike the TriPOS path, a response containing Error anywhere counts as failure, and the card
	 * details come from the transaction itself with no second lookup.
	 */
	public void enableEPACapture(boolean isCardPresent)
	{ 
		EDynArray passer = new EDynArray();
		passer.set(9,card_holder.getID());
		passer.set(10,zip_code.getID());
		passer.set(11,address.getID());
		
		EPATransaction epaCapture = new EPATransaction(passer, this, account_manager, isCardPresent);
		String epaResp = epaCapture.executeChipAndPinPaymentAcc();
		
		if (epaCapture.isSuccessful() && !epaResp.contains("Error"))
		{	
			// The stored last four are taken from the payment account ID, not from a card number.
			String ccard_no = epaCapture.getPaymentAccountId().toString();
			
			EDynArray result = new EDynArray();
			result.set(1, epaCapture.getCreditCardType());
			result.set(2, ccard_no.substring(ccard_no.length()-4, ccard_no.length()));
			result.set(3, epaCapture.getExpirationDate());
			result.set(4, epaCapture.getPaymentAccountId());
			
			setCreditCardInfo(result, epaCapture.getBranch());
		}
		else if (!epaResp.isEmpty()) 
		{
			EclipseOptionPane.showErrorMessage("save_cc_info", this, epaResp, this.getTitle());
		}
	}
	
	
	/**
	 * result holds card type, last four, expiry and account ID in values 1 to 4. They go to fields
	 * 1, 2, 3 and 16 of the selected card, the branch goes to field 21 and a fixed 1 goes to field
	 * 23.
	 */
	private void setCreditCardInfo(EDynArray result, String branch)
	{
		String cardType = result.toString(1);
		String lastFour = result.toString(2);
		String expDate = result.toString(3);
		String elementAccountId = result.toString(4);
		
		data.set(1, 1, location, cardType);
		data.set(1, 2, location, lastFour);
		data.set(1, 3, location, expDate);
		data.set(1, 16, location, elementAccountId);
		data.set(1, 21, location, branch);
		data.set(1, 23, location, "1");
		
		//Update the display
		card_last_four.setText("xxxxxxxxxxxx" + lastFour);
		// paintImmediately redraws each label at once instead of waiting for a queued repaint.
		card_last_four.paintImmediately(card_last_four.getVisibleRect());

		card_type.setText(cardType);
		card_type.paintImmediately(card_type.getVisibleRect());
		
		expire_date.setText(expDate);
		expire_date.paintImmediately(expire_date.getVisibleRect());
		
		// Once a card is captured, further capture and Pro Power entry are blocked, so one entry
		// cannot receive two cards.
		manualEntryMenu.setEnabled(false);
		swipeEntryMenu.setEnabled(false);
		newProPower.setEnabled(false);
	}
	
	/**
	 * Edits field 5 of the selected card, read-only when the pane is view-only. The value goes
	 * through Tools.raise with level 2 for editing and through Tools.lower with level 2 on the way
	 * back, so the two calls must keep the same level; any answer but OK discards the edit.
	 */
	protected void editAddl()
	{
		TextAreaDialog dialog = new TextAreaDialog("editAddl", "Additional Information", 4, 45, isViewOnly(), true);
		dialog.setID(Tools.raise(data.get(1,5,location), 2));
		String result = EclipseWindowController.showDialog(this,dialog, true);
		if (result.equals("OK"))
		{
			data.set(1,5,location,Tools.lower(dialog.getID(), 2));
		}
	}

	/**
	 * <p>DeleteInfo</p>
	 * 
	 */
	protected void deleteInfo()
	{
		if (isViewOnly())
		{
			EclipseOptionPane.showErrorMessage("deleteInfo1",this,"Cannot delete while in View Only mode!");
			return;
		}

		// are sure we want to delete this credit card
		int result = EclipseOptionPane.showConfirmDialog("deleteInfo2", this, 
				"Delete this Credit Card?", 
				this.getTitle(), EclipseOptionPane.YES_NO_OPTION, 
				EclipseOptionPane.INFORMATION_MESSAGE);
		if (result == EclipseOptionPane.YES_OPTION)
		{
			String delErr = "";
			// ct is the number of fields in attribute 1 of the caller's array, so the loop below
			// removes this card's entry from every field.
			int ct = old_data.dcount(1);
			// Only cards that are not Pro Power are deleted remotely, by their field 16 account
			// ID; for a Pro Power card delErr stays empty and only the local entry is removed.
			if (!verifyProPower(pro_power_number.getDisplayString()))
			{
				// if this card is in OB, delete it there
				delErr= account_manager.deleteCard(old_data.get(1, 16, location).toString(), false);
			}
			// A non-empty reply means the remote delete failed, and the local entry is then kept.
			if (!delErr.equals(""))
			{
				//Show error msg, trying to delete remote ref ID
				EclipseOptionPane.showErrorMessage("deleteError", this, delErr);
			}
			else
			{
				for (int i = 1; i <= ct; i++)
				{
					old_data.delete(1, i, location);
				}
				// data is brought in line with the trimmed old_data, so it reflects the deletion
				// as well.
				data.setValue(old_data);
				return_value = UPDATE_OPTION; // let the browser know something has been deleted
				closeWindow();
			}				
		}
	}

	/**
	 * Section: InputChangeListener Methods -
	 * @param evt 
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object source = evt.getSource();

		if (source.equals(card_holder))
			data.set(1, 4, location, card_holder.getID());
		else if (source.equals(auth_method))
			data.set(1, 7, location, convertAuthTypeToInt(auth_method.getID()));
		else if (source.equals(address))
			data.set(1, 8, location, address.getID());
		else if (source.equals(terms_override))
			data.set(1, 13, location, terms_override.getID());
		else if (source.equals(default_ref_field))
			data.set(1, 12, location, default_ref_field.getID());
		// pro power
		else if (source.equals(pro_power_number))
			data.set(1, 2, location, pro_power_number.getDisplayString());
		else if (source.equals(pro_power_date))
			data.set(1, 3, location, pro_power_date.getID());
		else if (source.equals(pro_power_type))
			data.set(1, 1, location, pro_power_type.getID());
		else if (source.equals(zip_code))
		{
			// The entered zip is looked up and the field is reset to the full zip code before
			// field 6 is stored, so data gets the looked-up form rather than the raw entry.
			AddressInformation info = Zip4Tools.getZipCode(this, evt.getNewID());

			zip_code.setValue(info.getFullZipCode()); // put the value in properly
			data.set(1, 6, location, zip_code.getID());
		}
	}

	/**
	 * Section: Special Form Methods -
	 * @param evt 
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		display();
	}

	/**
	 * Drops every space, so 1234 5678 becomes 12345678; an empty or all-space string gives an
	 * empty result.
	 */
	private String removeSpaces(String s)
	{
		StringTokenizer st = new StringTokenizer(s," ",false);
		String t="";
		while (st.hasMoreElements()) 
		{
			t += st.nextElement();
		}
    		return t;
    	}

	/** 
	 * sees if the input cc number is a valid pro power account number
	 * @param num 
	 * @return boolean 
	 */
	private boolean verifyProPower(String num)
	{
		if (!Tools.uniBoolean(num))
			return false;

		EclipseSubroutine subr= new EclipseSubroutine("IS.PRO.POWER",2);
		subr.setArg(1,removeSpaces(num.trim()));
		try
		{
			subr.call();
		} catch (SessionException se)
		{
	        LOGGER.error("Failed to complete subroutine call to IS.PRO.POWER.", se);
			data = old_data; // clear out anything that might have been entered
			EclipseOptionPane.showErrorMessage("deleteInfo1",this,
				"An error occured verifying a Pro Power account number.\n"+
				"Please ensure all data is correct before saving!");
		}
		return Tools.uniBoolean(subr.getArg(0));
	}
	
	/**
	 * Swaps the credit card labels for the three Pro Power inputs, hides the New Pro Power item
	 * and blocks card capture; does nothing unless Pro Power is enabled.
	 */
	private void setProPowerMode()
	{
		if (proPowerEnabled)
		{
			card_last_four.setVisible(false);
			card_type.setVisible(false);
			expire_date.setVisible(false);
			pro_power_number.setVisible(true);
			pro_power_date.setVisible(true);
			pro_power_type.setVisible(true);
			proPowerStatus.setText("Pro Power");
			newProPower.setVisible(false);
            manualEntryMenu.setEnabled(false);
            swipeEntryMenu.setEnabled(false);
			pro_power_number.requestFocus();
		}
	}


    /**
     * Also shows or clears the red View Only marker in the status bar.
     */
    public void setViewOnly(boolean value)
    {
        super.setViewOnly(value);
        if (value)
            status_label.setText("View Only");
        else
            status_label.setText("");
    }

	/**
	 * Section: Subclassed Methods from ContentPane -
	 * @return boolean
	 */
	public boolean windowCloseAllowed()
	{
        // window hasn't changed, don't bother with Save/No Save question.
        if (isViewOnly() || old_data.equals(data) || (level == -1))
        {
            return true;
        }

        // For a Pro Power card the required number, type and date are checked before any save
        // prompt, and a failed check keeps the window open.
        if (verifyProPower(pro_power_number.getDisplayString()) && !checkRequiredFields())
        {
            return false;
        }

        // Cancel keeps the window open and Yes closes only if fileIt succeeds; any other answer
        // discards the edits and tells account_manager.
        int result = EclipseOptionPane.showSaveDialog("WINDOW_CLOSE", this);
        if (result == EclipseOptionPane.CANCEL_OPTION)
        {
            return false;
        }
        else if (result == EclipseOptionPane.YES_OPTION)
        {
            return fileIt();
        }

        account_manager.cardInfoNotSaved();

        return true;
	}

	/**
	 * <p>Save the data.</p>
	 * @return the boolean
	 */
	public boolean fileIt()
	{
		if (card_last_four.getText().equals("") && pro_power_number.getDisplayString().equals(""))
		{
			int result = EclipseOptionPane.showConfirmDialog("fileIt", this,
					"You Must Enter in a Credit Card Number to Save Information.\nQuit Without Saving (Y/N)?",
					this.getTitle(), EclipseOptionPane.YES_NO_OPTION,
					EclipseOptionPane.INFORMATION_MESSAGE);
			if (result == EclipseOptionPane.YES_OPTION )
			{
				account_manager.cardInfoNotSaved();
				return true;
			}
			return false;
		}

		// Writes the working array back into the caller's array, which is how the edits reach the
		// caller.
		old_data.setValue(data);
		return_value = UPDATE_OPTION; // got to update the browser
		return true;
	}

	/**
	 * Section: Element Methods
	 */
	public void initContent()
	{
		initComponents();
		buildLayout();
	}

	/**
	 * <p>Initialize fields.</p>
	 * 
	 */
	protected void initComponents()
	{
		// Relies on init having filled AUTH_TYPES; ppTypeVals, used further down, comes from init
		// as well.
		Validation auths = new DataValidation(AUTH_TYPES);

		card_last_four = new JLabel("");
		lastFourLabel = new JLabel("Card Number");
		lastFourLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		card_type = new JLabel("");
		cardTypeLabel = new JLabel("Card Type");
		cardTypeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		
		expire_date = new JLabel("");
		expireDateLabel = new JLabel("Expire Date");
		expireDateLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		card_holder = new InputField("cardholder", null, -1, true);
		card_holder.addInputChangeListener(this);

		zip_code = new InputField("zipcode", null, -1, true);
		zip_code.addInputChangeListener(this);

		address = new InputField("address", null, -1, true);
		address.addInputChangeListener(this);

		auth_method = new InputField("authmethod", auths, -1, false);
		auth_method.addInputChangeListener(this);
		auth_method.setPreferredWidth(25);

		terms_override = new InputField("termsoverride", new Validation("TERMS,1", ""), -1, true);
		terms_override.addInputChangeListener(this);

		charge_tax = new EclipseCheckBox("chargetax", "If Exempt Charge Tax");
		charge_tax.addActionListener(this);

		default_ref_field = new InputField("defaultref", new DataValidation(",Release Number,Customer PO,Invoice Number"),
				-1, true);
		default_ref_field.addInputChangeListener(this);
		setComponentAfter(auth_method, card_last_four);

		// pro power stuff
		status_label = new JLabel();
		status_label.setForeground(Color.red);
		proPowerStatus = new JLabel();
		proPowerStatus.setForeground(Color.red);

		// The Pro Power inputs start hidden, and setProPowerMode reveals them.
		pro_power_number = new NumberInput("proPowerNum", 0, 0, false, new Validation("S:VERF.PRO.POWER.NUM", ""));
		pro_power_number.addInputChangeListener(this);
		pro_power_number.setVisible(false);
		pro_power_number.setPreferredWidth(20);
		pro_power_number.setHorizontalAlignment(SwingConstants.LEFT);

		pro_power_date = new InputField("proPowerExp", null, 10, false);
		pro_power_date.addInputChangeListener(this);
		pro_power_date.setVisible(false);
		pro_power_date.setInputVerifier(new ExpireDateVerifier(this));

		DataValidation ppDV = new DataValidation(ppTypeVals.get(1), ppTypeVals.get(2));
		pro_power_type = new InputField("proPowerType", ppDV, 11, false);
		pro_power_type.addInputChangeListener(this);
		pro_power_type.setVisible(false);

        // Each of these three panels holds a Pro Power input and the matching credit card label in
        // one slot, and only one of the pair is visible at a time.
        numPanel = new InputPanel();
        numPanel.add(pro_power_number);
        numPanel.add(card_last_four,-1);
        
        typePanel = new InputPanel();
        typePanel.add(pro_power_type);
        typePanel.add(card_type,-1);
        
        expPanel = new InputPanel();
        expPanel.add(pro_power_date);
        expPanel.add(expire_date,-1);
        
        holderPanel = new InputPanel();
        holderPanel.add(card_holder);
        addrPanel = new InputPanel();
        addrPanel.add(address);
        zipPanel = new InputPanel();
        zipPanel.add(zip_code);
        authPanel = new InputPanel();
        authPanel.add(auth_method);
        termsPanel = new InputPanel();
        termsPanel.add(terms_override);
        refPanel = new InputPanel();
        refPanel.add(default_ref_field);
        
		// windowCloseAllowed checks required fields only when the entry is a Pro Power card.
		addRequiredField(pro_power_number, "Card Number Required for Pro Power cards.");
        addRequiredField(pro_power_type, "Card Type Required for Pro Power cards.");
        addRequiredField(pro_power_date, "Expire Date Required for Pro Power cards.");

		// The card labels are not listed here, so they keep their state in view-only mode; these
		// inputs follow the view-only setting.
		addViewOnlyComponent(pro_power_number);
		addViewOnlyComponent(pro_power_type);
		addViewOnlyComponent(pro_power_date);
		addViewOnlyComponent(card_holder);
		addViewOnlyComponent(address);
		addViewOnlyComponent(auth_method);
		addViewOnlyComponent(zip_code);
		addViewOnlyComponent(terms_override);
		addViewOnlyComponent(charge_tax);
        addViewOnlyComponent(default_ref_field);
	}

	/**
	 * Adds the labelled rows in order and splits the status bar 40/20/20 between the entity text,
	 * the view-only marker and the Pro Power marker.
	 */
	protected void buildLayout()
	{
		InputPanel panel = new InputPanel();
		
		panel.add(lastFourLabel, numPanel);
        panel.add(cardTypeLabel, typePanel);
		panel.add(expireDateLabel, expPanel);
		panel.add("Cardholder", holderPanel);
		panel.add("Street Address", addrPanel);
		panel.add("Zip Code", zipPanel);
		panel.add("Authorization Method", authPanel);
		panel.add("Terms Override", termsPanel);
		panel.add("Default Reference Number", refPanel);
		panel.add(charge_tax);

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(entity_label, 0.40);
		bar.add(status_label, 0.20);
		bar.add(proPowerStatus, 0.20);

		this.setLayout( new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
		this.add(bar, BorderLayout.SOUTH);
	}

	/**
	 * Runs when the frame opens. It lists the cards, lets the user pick one or New, and loads that
	 * entry into the form; every exit taken before the form is filled closes the window.
	 */
	protected void display()
	{
		setViewOnly(view_only_ovrd);

		// Stays CLOSE_OPTION unless a later save or delete changes it.
		return_value = CLOSE_OPTION;
		EDynArray list = new EDynArray();
		EDynArray ids = new EDynArray();
		// ct is the number of cards, counted in field 2.
		int ct = Tools.dcount(data.get(1, 2), '\u00fc');
		int ppNum = 0; // number for counting pro power cards to use as IDs
		for (int i = 1; i <= ct; i++)
		{
			// Each card costs one IS.PRO.POWER call here. Pro Power numbers are listed as stored,
			// while other cards are masked with twelve x characters.
			if (proPowerEnabled && verifyProPower(data.get(1, 2, i).toString()))
			{
				list.set(1, i, 3, data.get(1, 3, i).toString().substring(0, 2) + "/" + data.get(1, 3, i).toString().substring(2));
				list.set(1, i, 2, data.get(1, 2, i).toString());
				list.set(1, i, 1, data.get(1, 4, i));
				ids.set(1, i, "ProPower" + ppNum); // no unique ID for pro power, use a running count to distinguish
				ppNum++;
			}
			else
			{
				list.set(1, i, 3, data.get(1, 3, i).toString().substring(0, 2) + "/" + data.get(1, 3, i).toString().substring(2));
				list.set(1, i, 2, "xxxxxxxxxxxx"+data.get(1, 2, i).toString());
				list.set(1, i, 1, data.get(1, 4, i));
				ids.set(1, i, Tools.raise(data.get(1, 16, i)));
			}
		}

		if (!view_only_ovrd)
		{
			// new entries are ID'd "New"
			list.insert(1, 1, "New");
			ids.insert(1, 1, "New");
		}
		// In view-only mode with no cards the list is empty, so a message is shown and the window
		// closes; in edit mode the New row keeps the list non-empty.
		if (Tools.dcount(list, '\u00fd') < 1 && view_only_ovrd)
		{
			EclipseOptionPane.showMessageDialog("display",this,"There are not any card defined for this customer");
			closeWindow();
			return;
		}
		// HEADING from init gives the three column titles and widths, in the same order as the
		// list columns.
		MenuTableDialog mt = new MenuTableDialog(this, "Defined Credit Cards", HEADING, list, ids);
		mt.showDialog();
		String id = mt.getSelectedID();
		if (id.equals(""))
		{ // no row selected. close
			closeWindow();
			return;
		}
		else if (id.equals("New"))
		{
			// A new entry takes the position after the last card, so with three cards location is
			// 4.
			location = ct + 1;
			if (proPowerEnabled)
			{
				// allow this "new" card to be a pro power card
				newProPower.setVisible(true);
			}
		}
		else 
		{
			// no new card transactions if we edit the old one. This prevents one card having credit card entered and pro power number
			manualEntryMenu.setEnabled(false);
			swipeEntryMenu.setEnabled(false);

			// In edit mode the New row sits first in ids, so the found position is one too high;
			// for the second card locate gives 3 and location becomes 2.
			location = Tools.locate(id, ids, 1, 1) - (view_only_ovrd ? 0 : 1);
			if (location < 1)
			{
				closeWindow();
				return;
			}
		}
		
		// The type label is set for both kinds of card, although a Pro Power card hides it.
		card_type.setText(data.get(1, 1, location).toString());
		
		if (proPowerEnabled && verifyProPower(data.toString(1, 2, location)))
		{
			setProPowerMode();
			pro_power_type.setValue(data.toString(1, 1, location));
            // Finds the type code's position among the codes in value 1 of ppTypeVals and shows
            // the name at the same position in value 2.
            pro_power_type.setDisplayString(ppTypeVals.toString(2, ppTypeVals.locate(data.toString(1, 1, location), 1,1)));
			pro_power_number.setValue(data.toString(1, 2, location));
			pro_power_date.setValue(data.get(1, 3, location).toString());
		}
		else // regular credit card
		{
			// An empty number is shown empty, not as twelve x characters on their own.
			if (!data.toString(1, 2, location).equals(""))
            {
                card_last_four.setText("xxxxxxxxxxxx"+data.toString(1, 2, location));
            }
            else
            {
                card_last_four.setText(data.toString(1, 2, location));
            }

			String dateString = data.get(1, 3, location).toString(); // convert MMYY to MM/YY
			// A date of two characters or fewer leaves the label blank.
			if (dateString.length() > 2)
            {
                expire_date.setText(dateString.substring(0, 2) + "/" + dateString.substring(2));
            }
		}
		// A new entry is prefilled from addressOverride, and the same values go into old_data, so
		// prefilling alone does not count as an unsaved change.
		if (id.equals("New"))
		{
			String defaultName = new String(addressOverride.get(1).toString());
			String defaultAddress = new String(addressOverride.get(2, 1).toString());
			String defaultZip = new String(addressOverride.get(3, 1).toString());
			card_holder.setValue(defaultName);
			data.set(1, 4, location, defaultName);
			old_data.set(1, 4, location, defaultName);
			zip_code.setValue(defaultZip);
			data.set(1, 6, location, defaultZip);
			old_data.set(1, 6, location, defaultZip);
			address.setValue(defaultAddress);
			data.set(1, 8, location, defaultAddress);
			old_data.set(1, 8, location, defaultAddress);
		}
		else
		{
			card_holder.setValue(data.get(1, 4, location).toString());
			zip_code.setValue(data.get(1, 6, location).toString());
			address.setValue(data.get(1, 8, location).toString());
		}
		// A card with no authorization method gets NEW_AUTH_TYPE; for a new entry old_data gets it
		// too, for the same reason as the prefilled address.
		if (data.get(1, 7, location).toString().equals(""))
		{
			data.set(1, 7, location, NEW_AUTH_TYPE);
			if (id.equals("New"))
				old_data.set(1, 7, location, NEW_AUTH_TYPE);
		}

        // The stored code is shown by its printable name, the reverse of what inputValueChanged
        // stores.
        auth_method.setValue(convertAuthTypeToString(data.get(1, 7, location).toString()));
		default_ref_field.setValue(data.toString(1, 12, location));
		terms_override.setValue(data.get(1, 13, location).toString());
		charge_tax.setSelected(Tools.uniBoolean(data.toString(1, 14, location)));
	}

	/**
	 * Loads the lookups needed before the widgets are built; runs once, from the constructor.
	 */
	private void init()
	{
		EDynArray cTypes = new EDynArray(Tools.readControlRecord("CREDIT.CARD.DEFINITIONS"));
		ppTypeVals = new EDynArray();
		// The loop checks every definition in the control record, including the last one.
		// Types whose column 4 starts with "5896" become Pro
		// Power types: codes go in value 1 and display names in value 2 of ppTypeVals.
		for (int i= 1; i <= cTypes.dcount(1); i++)
		{
			if (cTypes.toString(4, i, 1).substring(0, 4).equals("5896"))
			{
				ppTypeVals.append(1, cTypes.toString(1, i, 1));
                ppTypeVals.append(2, cTypes.toString(3, i, 1));
			}
		}
		// If this call fails, AUTH_TYPES, PRINT_AUTH_TYPES and NEW_AUTH_TYPE are left empty.
		EclipseSubroutine subr = new EclipseSubroutine("GET.CREDIT.CARD.AUTHTYPES", 5);
		subr.setArg(0, 0);
		try
		{
			subr.call();
			AUTH_TYPES = new EDynArray(subr.getArg(2));
			PRINT_AUTH_TYPES = new EDynArray(subr.getArg(3));
			NEW_AUTH_TYPE = new EDynArray(subr.getArg(1));
		}
		catch (Exception e)
		{
	       	LOGGER.error("Failed to complete subroutine call to GET.CREDIT.CARD.AUTHTYPES.", e);
			AUTH_TYPES = new EDynArray("");
			PRINT_AUTH_TYPES = new EDynArray("");
			NEW_AUTH_TYPE = new EDynArray("");
		}
		
		// Attribute 1 holds the column titles and attribute 2 their widths, one value per column.
		HEADING = new EDynArray();
		HEADING.set(1, 1, "Cardholder");
		HEADING.set(2, 1, "20");
		HEADING.set(1, 2, "Card Number");
		HEADING.set(2, 2, "20");
		HEADING.set(1, 3, "Exp Date");
		HEADING.set(2, 3, "20");		
	}

	// convert the authorization method code to a printable string
	protected String convertAuthTypeToString(String auth_method)
	{
		if (auth_method.equals("-1"))
			return "";
		// Code n picks value n of PRINT_AUTH_TYPES, so code 2 shows the second printable name; -1
		// and empty show nothing.
		if (auth_method.length() > 0)
			return PRINT_AUTH_TYPES.toString(1, Tools.uniInt(auth_method));
		else
			return "";
	}

	// convert the authorization method code to an index-based number
	protected String convertAuthTypeToInt(String auth_method)
	{
		// Returns the position found by Tools.locate as text; convertAuthTypeToString later turns
		// this number back into a name.
		return "" + Tools.locate(auth_method, PRINT_AUTH_TYPES, 1, 0);
	}

	/**
	 * Used by the error paths in verifyProPower and init.
	 */
	private static final Logger LOGGER = Logger.getLogger(ElementCreditCardMaint.class);
}
