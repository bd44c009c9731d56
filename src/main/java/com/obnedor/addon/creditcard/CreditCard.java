package com.obnedor.addon.creditcard;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Zip4Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.CreditCardSwiper;
import com.obnedor.orderentry.sales.SOECreditAuth2;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.GridLayout;
import java.lang.reflect.Array;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Abstract class to be used as a skeleton for defining consistent,
 * credit card handling classes.
 */
/* ================================================================ */
public abstract class CreditCard
extends JPanel
implements CreditCardSkeleton, InputChangeListener {

	/**
	 * Extra card panels that receive the same card in chooseCard; a null entry ends that pass
	 * early, so later slots are skipped.
	 */
	protected CreditCardSkeleton[] cc_additional;

	protected ContentPane parent_pane;

	public boolean has_cc;

	// indicates we are using the element authorization.
	public boolean useElement;
	/**
	 * Set in init from Tools.isEPAEnabled; together with useElement it locks the card fields in
	 * setVisibility and skips re-validation in loadCard.
	 */
	public boolean useEpa;
	// if its a new credit card.
	public boolean new_card;

	// card information.
	protected InputField card_number, card_number_sv, card_type, card_holder,
	zip_code, address;

	protected EclipseCheckBox save_card;

	protected ExpirationDate expire_date;

	/**
	 * Set only when CREDIT.CARD.VALIDATE returns no error or a stored card is loaded; cleared when
	 * validation reports an error.
	 */
	protected boolean valid_card_number;


	// if the current transaction status(open or closed) is different than the default.
	// then we must use the transaction terms to override the one of card.
	protected String default_terms_override;

	// the following are all the  CORE credit card related files.
	protected EDynArray cards, card, clist, cn_info;

	/* =============================================================== */
	/**
	 * Basic constructor needed to initilize the object.
	 * @param parent_pane The parent ContentPane for use in constructing InputFields.
	 */
	/* =============================================================== */
	public CreditCard( ContentPane parent_pane ) {
		// Single column with 10 pixels between rows; init adds one row holding both field panels.
		super(new GridLayout(0,1,0,10));

		this.parent_pane = parent_pane;

		valid_card_number = false;
		// init runs from the constructor, so a subclass override runs before the subclass's own
		// field initializers.
		init();
	}

	public void set_additional( CreditCardSkeleton[] cc_additional ) {
		this.cc_additional = cc_additional;
	}

	/* =============================================================== */
	/**
	 * Ensure that the data as ready to be processed.
	 */
	/* =============================================================== */
	public abstract void initData();

	/* =============================================================== */
	/**
	 * Make the final checks before we go live with the card.
	 */
	/* =============================================================== */
	protected abstract void finalCardCheck();

	/* =============================================================== */
	/**
	 * Determine if the current object is some what "null" as to have not
	 * been set.
	 * @return True if it is so, false otherwise.
	 */
	/* =============================================================== */
	public abstract boolean isNull();

	/* =============================================================== */
	/**
	 * It is assumed that the user clicked on an input field and changed the
	 * value.
	 */
	/* =============================================================== */
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		// The visible field holds a masked number; the unmasked value lives in card_number_sv and
		// is what gets validated.
		if ( src.equals(card_number)) {
			// the user trying to change the card number ?

			if (!allowCCUpdate) {
				String prompt = "You Are Not Authorized to Change the Credit Card on a Return";
				String auth_user = Authorization.getAuthorization(parent_pane, prompt,
						"OVERRIDE.RETURN.PAYMENT", 1);
				// An empty user means the override was refused, so the saved number is put back
				// and the field refocused.
				if (auth_user.equals("")) { // no override?
					allowCCUpdate = false;
					card_number.setValue(maskCardID(card_number_sv.getID()));
					card_number.setID(card_number_sv.getID());
					requestFocusOnInputField(card_number);
				} else {
					allowCCUpdate = true;
				}
			}

			card_number_sv.setValue(card_number.getID());

			// Over 50 characters is taken as raw magnetic stripe data rather than a typed number
			// and is parsed by the swiper.
			if ( card_number.getID().length() > 50 ){
				CreditCardSwiper swiper = new CreditCardSwiper( parent_pane );
				swiper.setSwipeData( card_number.getID() );
				swiper.processCard();
				importSwipeValues( swiper );
			}
			// When the swipe branch ran, importSwipeValues has already validated once, so
			// validation runs twice on that path.
			verifyCardNumber( card_number.getID() );

		} else if ( src.equals(zip_code)) {
			AddressInformation info =
				Zip4Tools.getZipCode( parent_pane, e.getNewID() );
			// Replaces the entry with the full ZIP returned by the ZIP+4 lookup.
			zip_code.setValue( info.getFullZipCode() );
		}
	}
	/* =============================================================== */
	/* Method allowing a change to the input focus to be overridden */
	/* =============================================================== */
	protected void requestFocusOnInputField(InputField field) {
		field.requestFocus();
	} // requestFocusOnInput

	/*=====================================================================================*/
    /**
     * Builds the card entry panel and its input fields.
     */
    /*=====================================================================================*/
	public void init() {

		JPanel chk_panel = new JPanel();
		chk_panel.setLayout(new GridLayout(0,2));

		Validation types = new ControlValidation( "VALID.CARDS" );

		// determine if we are using the credit card element functionality.
		useElement = Tools.isElementEnabled();
		useEpa = Tools.isEPAEnabled();

		setBorder(BorderFactory.createEtchedBorder());

		InputPanel ipCCInfo = new InputPanel();
		InputPanel ipCusnfo = new InputPanel();

		card_number = new InputField("cardnumber", null, -1, true );
		card_number_sv = new InputField("cardnumber save", null, -1, true );

		card_type = new InputField("cardtype", types, -1, true );
		card_holder = new InputField("cardholder", null, -1, true );
		zip_code = new InputField( "zipcode", null, -1, true );
		address = new InputField( "address", null, -1, true );

		save_card = new EclipseCheckBox("saveCardToOrder", "");
		save_card.setEnabled(false);

		expire_date = new ExpirationDate(parent_pane);



		ipCCInfo.add(new JLabel("Card Number"), card_number);
		ipCCInfo.add(new JLabel("Expiration Date"), expire_date);
		ipCCInfo.add(new JLabel("Card Type"), card_type);

		ipCusnfo.add(new JLabel("Card Holder"), card_holder);
		ipCusnfo.add(new JLabel("Zip Code"), zip_code);
		ipCusnfo.add(new JLabel("Street Address"), address);

		// The save-to-order checkbox is shown only on this pane; the blank label keeps the two
		// columns the same height.
		if (parent_pane instanceof SOECreditAuth2) {
			saveCCICompVisible = true;
			ipCCInfo.add(new JLabel("Save Card to Order"), save_card);
			ipCusnfo.add(new JLabel("         "));
		}
		
		chk_panel.add(ipCCInfo);
		chk_panel.add(ipCusnfo);
		add( chk_panel );


		card_number.addInputChangeListener(this);
		zip_code.addInputChangeListener(this);

		// indicates we need to enter a new credit card.
		new_card = true;

		// With Element or EPA the card type and number come from the processor, so focus starts at
		// the holder name.
		if (useElement || useEpa) {
			card_holder.requestFocus();
		}else{
			card_type.requestFocus();
		}
	}


	/* =============================================================== */
	/**
	 * Determine the default visibility of the current object.
	 * @param has_cc True if there what a valid and already stored(attached to
	 * the transaction) credit card, false otherwise.
	 */
	/* =============================================================== */
	@Override
	public void setVisibility(boolean has_cc) {
		// The card entry fields are only locked when Element or EPA processing is in use.
		if (!useElement && !useEpa)
		{
			// Without Element or EPA the fields stay editable; has_cc is not consulted here.
			return;
		}
		
		card_number.setEditable(false);
		card_type.setEditable(false);
		expire_date.setEditable(false);
	}

	/* =============================================================== */
	/**
	 * Once a card number of input we try to use it to get the card attached to
	 * the transaction.
	 * @param old_card_number The last card number entered so the card number can
	 * be reset to it if an error occurs.
	 */
	/* =============================================================== */
	protected void verifyCardNumber(String old_card_number) {
	
		try {
			// need to validate the input number;
			EclipseSubroutine subr = new EclipseSubroutine( "CREDIT.CARD.VALIDATE", 3 );

			// Only argument 0 is sent; on return 0 holds the cleaned number, 1 the card type and 2
			// an error text, empty on success.
			subr.setArg(0, card_number_sv.getID());
			subr.call();
			String ret_card_number = subr.getArg(0);
			String type = subr.getArg(1);
			String err = subr.getArg(2);

			EDynArray valid_card_types = Tools.readControlRecord( "VALID.CARDS" );
			int valid_ct = valid_card_types.dcount(1);

			// VALID.CARDS entries are cut to their first two characters so they compare against
			// the two-letter type the subroutine returns; shorter entries stay as they are.
			for ( int cc = 1; cc <= valid_ct; ++cc ) {
				if ( valid_card_types.toString(1, cc).length() >= 2 ) {
					String abbr = valid_card_types.toString(1, cc).substring(0, 2);
					valid_card_types.set(1, cc, abbr );
				}
			}

			// An empty type skips the accepted-types check, so a number with no detected type can
			// still pass.
			if ( !type.equals("") && Tools.locate(type, valid_card_types, 1, 1 ) < 1 ) {
				err = "Cards of type " + type + " are not accepted";
			}

			if ( err.equals("") ) {
				valid_card_number = true;

				// Without a card already on the transaction, the cleaned number replaces what was
				// typed.
				if (!has_cc){
					card_number.setValue(maskCardID(ret_card_number));
					card_number_sv.setValue(ret_card_number);
				}

				if ( !type.equals("") ) {
					card_type.setValue(type);

					card_number.setValue( maskCardID(ret_card_number) );
					card_number_sv.setValue(ret_card_number);
					card_type.setEditable(false);
					expire_date.requestFocus();
				}

			} else {

				// On error both fields revert to the caller's number; callers pass the same number
				// just entered, so nothing earlier is restored.
				EclipseOptionPane.showErrorMessage( "cc error 1", parent_pane, err);
				card_number.setValue( maskCardID(old_card_number) );
				card_number_sv.setValue(old_card_number);
				requestFocusOnInputField(card_number);
				valid_card_number = false;
			}
		} catch (Exception e) { // just in case...
			String msg = "Error encountered when attempting to call \"CREDIT.CARD.VALIDATE\".";
			String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		// Runs even after an exception, so subclasses must tolerate an unvalidated number.
		finalCardCheck();
	}

	/* =============================================================== */
	/**
	 * Load the card information to the object.
	 * @param card The ARE defined credit card to load.
	 */
	/* =============================================================== */
	@Override
	public void loadCard( EDynArray card ) {
		
		if (card != null) { // yes.
			valid_card_number = true;
			// Card record positions: 1 type, 2 number, 3 expiry, 4 holder, 6 ZIP, 8 street, 16 to
			// 18 Element account, reference and transaction id, 20 payment type, 21 branch.
			card_type.setValue( card.toString(1, 1));
			card_number.setValue( maskCardID(card.toString(1, 2)));
			card_number_sv.setValue(card.toString(1, 2));
			expire_date.setValue( card.toString(1, 3));
			card_holder.setValue( card.toString(1, 4));
			zip_code.setValue( card.toString(1, 6));
			address.setValue( card.toString(1, 8));

			elementAccount = card.toString(1,16);
			element_ref = card.toString(1,17); // reference number.
			element_tid = card.toString(1,18); // transaction id
			element_pmt_type = card.toString(1,20); // payment type:
			ccardBranch = card.toString(1,21); // CCardBranch
		}
		// We need to verify that the card number is valid.
		if (card_number.getID().length() > 0 && !useElement && !useEpa)
			verifyCardNumber(card_number.getID()); // just verifies the card...
	}

	/**
	 * Returns the chosen row, F10's -2, 0 or 1 for a fallback, or -1 when nothing is loaded. With
	 * one card or none no dialog shows and pos stays -1, so nothing is loaded.
	 */
	protected int chooseCard() {
		int pos = -1;
	
		int card_ct = clist.dcount(1);
		EDynArray card = null;

		// display card by card name for user to select.
		if ( card_ct > 1) {
			pos = displayChooseWindow();

			if ( CardListEvent.F10.getValue() == pos )
				return pos;

			if (pos != CardListEvent.EXIT.getValue())
				card = cards.get(pos+1);
		}

		// no selection made: fall back to the current card, otherwise the first one
		if (pos == CardListEvent.EXIT.getValue()) {
			// The fallback pos of 1 or 0 only marks that a card was chosen and does not match a
			// row.
			if (this.card != null && !this.card.toString().isEmpty()) {
				pos = 1;
				card = this.card;
			} else {
				pos = 0;
				card = cards.get(1);
			}
		}

		if ( pos > -1 ) {

			this.card = card;
			loadCard(card);
			setVisibility(has_cc);

			// cc_additional must have been set through set_additional before this point, or
			// Array.getLength throws.
			for ( int i = 0; i < Array.getLength(cc_additional); ++i) {
				if ( cc_additional[i] != null ) {
					cc_additional[i].loadCard(card);
					cc_additional[i].setVisibility(has_cc);
				} else
					return pos;
			}
		}

		return pos;

	}

	/* =============================================================== */
	/**
	 * Masks the given card id as needed based on the user's security level to
	 * view credit card accounts.
	 * @param card_num The numerical value used for the credit card number.
	 * @return The revised string.
	 */
	/* =============================================================== */
	public static String maskCardID(String card_num) {
		// Without the CREDIT.CARD.ACCT key the level is 0, which shows only X's; a key with level
		// 0 shows the last 4 digits.
		int view_level = 0;
		if (Authorization.checkKey("CREDIT.CARD.ACCT")) { // valid?
			view_level = Authorization.getLevel("CREDIT.CARD.ACCT");
			if (view_level == 0)
				view_level = 4; // default
		}
		return maskCardIDInternal(card_num, view_level);
	}


	private static String maskCardIDInternal(String card_num, int view_level) {

		// first remove any "-"(minus) or any blank spaces so formatted
		// card numbers can be masked.

		String mask_id = card_num.replace("-", "");
		mask_id = mask_id.replace(" ", "");

		// The number check runs on the stripped copy, but a non-numeric entry comes back with its
		// original dashes and spaces.
		if (!Tools.isNumeric(mask_id, true)) // no mask if it's not numeric
			return card_num;

		// A 4 digit entry is treated as the last 4 digits of a full
		// 16 digit card number.

		if (card_num.length() == 4)
		{
			// The four-digit check uses the unstripped input and ignores the view level.
			mask_id = "XXXXXXXXXXXX" + card_num;
			return mask_id;
		}

		// Level 98 returns every digit with separators removed.
		if (view_level == 98) // full view?
			return mask_id;

		int ct = mask_id.length();

		if (view_level > 10) // we only want a max of 10 digits
			view_level = 10;

		if (view_level >= ct) // showing every digit?
			return mask_id;

		int head_count = 0;

		// Levels 5 to 10 also show leading digits. For a 16-digit number at level 6: 2 leading
		// digits, 10 X's, then 4 trailing digits.
		if (view_level > 4) {
			head_count = view_level - 4;
			view_level = 4;
		}

		StringBuffer new_cc_num = new StringBuffer();

		if (head_count > 0)
			new_cc_num.append(mask_id.substring(0,head_count));

		// Example at level 4 on 16 digits: head 0, fill 12, giving twelve X's and the last 4
		// digits.
		int fill_count = (ct - head_count) - view_level;

		for (int i = 1; i <= fill_count; ++i)
			new_cc_num.append("X");

		if (view_level > 0)
			new_cc_num.append(mask_id.substring(ct - view_level));

		return new_cc_num.toString();
	}

	/* =============================================================== */
	/**
	 * Set the view only property of the parent pane.
	 * @param value The new property value.
	 */
	/* =============================================================== */
	public void setViewOnly(boolean value) {
		parent_pane.setViewOnly(value);
	}


	/* =============================================================== */
	/**
	 * If the user swipes the card to import information.
	 */
	/* =============================================================== */
	public void readCard() {
		CreditCardSwiper swiper = new CreditCardSwiper();
		if ( swiper.swipeCard(parent_pane) ) {
			importSwipeValues( swiper );
		}
	}

	/* =============================================================== */
	/**
	 * @param swiper Swipe class
	 */
	/* =============================================================== */
	private void importSwipeValues( CreditCardSwiper swiper ) {
		String card_number_swipe = swiper.getCardNumber();
		swipe = true;
		swipe_data = swiper.getSwipeData();
		card_number.setValue( maskCardID(card_number_swipe) );
		card_number_sv.setValue( card_number_swipe );
		expire_date.setValue( swiper.getExpireDate() );
		card_holder.setValue( swiper.getCardHolder() );
		verifyCardNumber( card_number_swipe );
	}


	public boolean hasCC() {
		return has_cc;
	}


	/* =============================================================== */
	/**
	 * Checks to make sure that the entered amount is not over the expected
	 * value.
	 * @param root The root pane.
	 * @param pay_card The input field for the card.
	 * @param totalDue The expected value.
	 * @param cc_pay_id If not empty, no check is made.
	 * @return True if the amount is correct, false otherwise.
	 */
	/* =============================================================== */
	public static boolean checkOverPay(ContentPane root, NumberInput pay_card,
			double totalDue, String cc_pay_id){

		// the following "if" is to determine if we are  paying from existing
		// stored credit card.
		if (!cc_pay_id.equals(""))
			return true; // ok

		// The amount is read as a long, so any fraction is dropped before comparing with totalDue.
		double pay_amount = pay_card.getLongValue();
		boolean bad_amount = false;
		String mismatch_reason;

		if (totalDue >= 0) { // not a negative balance
			bad_amount = (pay_amount > totalDue); // bad?
			mismatch_reason = "greater than";
		} else {
			// With a negative balance such as a refund, the amount must equal it exactly.
			bad_amount = pay_amount != totalDue; // bad?
			mismatch_reason = "not equal to";
		}

		if (bad_amount) {
			String warning =
				"You entered " +
					Tools.convertToMoney( pay_card.getID() ) +
					" which is " + mismatch_reason + " open balance " +
					Tools.convertToMoney(""+totalDue) +
					", for this generation.  Do you want to continue (Y/N):";

			int over_pay = 	EclipseOptionPane.showConfirmDialog("PayAmntGreater", root, warning,
					root.getTitle(), EclipseOptionPane.YES_NO_OPTION,
					EclipseOptionPane.QUESTION_MESSAGE );
			// 1 is the "No" answer, which rejects the amount; any other answer accepts it.
			if (over_pay == EclipseOptionPane.NO_OPTION)
				return false;
		}

		return true;
	}
	
	public String getCardNumber() {
		return card_number.getID();
	}

	protected int displayChooseWindow() {
		
		MenuTableDialog mt = new MenuTableDialog(
				parent_pane,
				"Defined Credit Cards",
				card_header,
				clist,
				null );
		mt.showDialog();
		return mt.getSelectedRow();
	}
	

	protected boolean list_cards = false;
	protected boolean swipe = false;

	protected String swipe_data;

	protected String elementAccount;

	protected String element_ref;

	protected String element_tid;

	protected String element_pmt_type;

	protected String ccardBranch;

	protected String network_tid;
	
	protected boolean allowCCUpdate = true;

	protected boolean saveCCICompVisible = false;

	/**
	 * Rows are headings, column widths and alignment, one column per card list field.
	 */
	protected final static EDynArray card_header = new EDynArray();
	
	static {
		// column names, widths and alignment of the card list.
		card_header.set( 1, 1, "Name" );
		card_header.set( 1, 2, "Type" );
		card_header.set( 1, 3, "Number" );
		card_header.set( 1, 4, "Location" );
		card_header.set( 1, 5, "Exp Date" );

		card_header.set( 2, 1, "35" );
		card_header.set( 2, 2, "5" );
		card_header.set( 2, 3, "17" );
		card_header.set( 2, 4, "35" );
		card_header.set( 2, 5, "7" );

		card_header.set( 3, 1, "Left" );
		card_header.set( 3, 2, "Left" );
		card_header.set( 3, 3, "Left" );
		card_header.set( 3, 4, "Left" );
		card_header.set( 3, 5, "Left" );
	}

	private static final String	CLASS_NAME = CreditCard.class.getName();
	/**
	 * Reusable instance of the formal logger. Unless more specific, this instance
	 * should be used for all logging in this class.
	 * 
	 * @see #CLASS_NAME
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	protected enum CardListEvent {
		/**
		 * Negative values so they never collide with a selected row index, which starts at 0.
		 */
		F10 {
			@Override
			public int getValue() {
				return -2;
			}
		},
		EXIT {
			@Override
			public int getValue() {
				return -1;
			}
		};

		public abstract int getValue();
	}
	
}
