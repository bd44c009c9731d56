package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;

/**
 * This is an interface for swiping a credit card
 * and parsing the credit card information from the 
 * magnetic stripe.
 */
public class CreditCardSwiper extends ContentPane implements KeyListener {

	/**
	 * Constructs the card swiper.
	 */
	public CreditCardSwiper() {
		super("Credit Card Swiper");
	}

	public CreditCardSwiper(ContentPane parent) {
		this();
		parent_comp = parent;
	}

	/**
	 * Displays the swiper interface until a card is swiped and processed
	 * or the swipe is cancelled.
	 * 
	 * @param parent_comp is the parent component.
	 * @return true if the swipe is successful.
	 */
	public boolean swipeCard(ContentPane parent_comp) {
		addKeyListener(this);
		boolean ok = true;
		this.parent_comp = parent_comp;
		swipe = null;
		// The swiper is shown again after each failed parse or mismatch of the last four digits;
		// the loop ends only when a swipe succeeds or no swipe is captured, as on Escape.
		do {
			clear();
			EclipseWindowController.showDialog(parent_comp, this, true);
		} while (swipe != null && !processCard());
		// A run is successful only when a swipe was captured and both account and expiry were
		// parsed.
		if (swipe == null || account == null || exp_date == null)
			ok = false;
		return ok;
	}

	/**
	 * This method parses the swiped data and force re-entry of the last 4 digits.
	 * 
	 * @return true if successful.
	 */
	public boolean processCard() {
		// The swipe holds two tracks, each ended by '?':
		// track 1 starts with '%', track 2 starts with ';'.
		int pos1 = swipe.indexOf("?",1);
		// Skips the first character when looking for the first '?', so a leading sentinel is never
		// taken as a terminator.
		if (swipe.length()<=pos1)
			return false;
		int pos2 = swipe.indexOf("?",pos1+1);
		// Both terminators must be found; pos1 equal to pos2 cannot pass after searching from
		// pos1+1, but a missing one returns false.
		if (pos2<0||pos1<0||pos1==pos2)
			return false;
		String track1 = "";
		String track2 = "";
		if (swipe.charAt(0)=='%')
			track1 = swipe.substring(0,pos1);
		if (swipe.charAt(0)==';')
			track2 = swipe.substring(0,pos1);
		if (swipe.charAt(pos1+1)=='%')
			track1 = swipe.substring(pos1+1,pos2);
		if (swipe.charAt(pos1+1)==';')
			track2 = swipe.substring(pos1+1,pos2);
		// Both tracks must be present, even though only one of them is parsed below.
		if (track1.equals("")||track2.equals(""))
			return false;
		if (track1.charAt(0)=='%') {
			// Track 1 separators are mapped to the dynamic array's delimiter characters so the
			// fields can be read by position; the name is stored first and last, joined here as
			// first then last.
			track1 = track1.replace('^','\u00fd');
			track1 = track1.replace('/','\u00fc');
			EDynArray info = new EDynArray(track1.substring(2));
			account = info.get(1,1).toString();
			name = info.get(1,2,2).toString().trim()+" ";
			name += info.get(1,2,1).toString().trim();
			// Expiry is stored as YYMM on the card and reordered to MMYY; for "2712" this gives
			// "1227".
			if (info.get(1,3).toString().length()<4)
				return false;
			exp_date = info.get(1,3).toString().substring(2,4);
			exp_date += info.get(1,3).toString().substring(0,2);
		}
		else {
			// Track 2 separates account and expiry with '=', mapped to the field delimiter; the
			// track holds no name.
			track2 = track2.replace('=','\u00fd');
			EDynArray info = new EDynArray(track2.substring(1));
			account = info.get(1,1).toString();
			exp_date = info.get(1,2).toString().substring(2,4);
			exp_date += info.get(1,2).toString().substring(0,2);
			name = null;
		}
		if (account.trim().equals("")||exp_date.trim().equals("")) {
			EclipseOptionPane.showErrorMessage("processCard1",this,
				"Could not recognize the card.",
				"Credit Card Swipe");
			return false;
		}
		boolean beep = false;
		InputField last_four = new InputField("",null,4,true);
		last_four.setPreferredWidth(4);
		// The prompt repeats, beeping from the second round on, until exactly four characters are
		// entered or the dialog is cancelled.
		while (true) {
			if (beep)
				Toolkit.getDefaultToolkit().beep();
			else
				beep = true;
			EDynArray resp = EclipseOptionPane.showInputDialog("processCard2",parent_comp,
				"Re-enter the last 4 digits of the card",last_four,
				getTitle());
			if (resp==null) 
				return false;
			if (last_four.getID().length()==4)
				break;
		}
		// The entered digits must match the end of the swiped account number, so a mis-read swipe
		// is rejected.
		if (!account.endsWith(last_four.getID())) {
				EclipseOptionPane.showErrorMessage("processCard3",parent_comp,
					"Entered numbers don't match swiped numbers.",
					"Credit Card Swipe");
			return false;
		}
		return true;
	}

	/**
	 * Implemented from KeyListener
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Implemented from KeyListener
	 */
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Implemented from KeyListener
	 */
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Escape closes the swiper without setting swipe, which makes swipeCard return false.
		if (c==(char)27) {
			closeWindow();
		} else if (c=='\n') {
			swipe = card.toString();
			bar.setValue(MAX_LEN);
			closeWindow();
		} else {
			// Characters are upper-cased as they arrive and each one advances the progress bar by
			// one toward MAX_LEN.
			card.append(Character.toUpperCase(c));
			bar.setValue(bar.getValue()+1);
		}
	}

	/**
	 * Initializes the progress bar which only fills up when the card is swiped.
	 */
	public void initContent() {
		card = new StringBuffer();
		bar = new JProgressBar(0,MAX_LEN);
		bar.setString("Please swipe credit card");
		bar.setStringPainted(true);
		typingArea = new JPasswordField(20);
		typingArea.addKeyListener(this);
		setLayout(new BorderLayout(0,5));
		setBorder(BorderFactory.createEmptyBorder(6,5,5,5));
		add(bar,BorderLayout.CENTER);
		add(typingArea,BorderLayout.SOUTH);
	}

	/**
	 * Clears out the swipe card object instances.
	 */
	protected void clear() {
		if (bar!=null)
			bar.setValue(0);
		card = new StringBuffer();
		name = null;
		swipe = null;
		account = null;
		exp_date = null;
	}

	/**
	 * Called when the frame is opened.
	 */
	public void frameOpened(EclipseFrameEvent e) {
	}

	/**
	 * Called when the frame is closing.
	 */
	public void frameClosing(EclipseFrameEvent e) {
	}

	/**
	 * Returns the card holder name that was
	 * swiped.
	 */
	public String getCardHolder() {
		return name==null?"":name;
	}

	/**
	 * Returns the card number that was swiped.
	 */
	public String getCardNumber() {
		return account==null?"":account;
	}

	/**
	 * Returns the expiree date of the
	 * the account swiped.
	 */
	public String getExpireDate() {
		return exp_date==null?"":exp_date;
	}

	/**
	 * Gets the swipe data.
	 */
	public String getSwipeData() {
		return swipe==null?"":swipe;
	}

	/**
	 * Sets the swipe data.
	 */
	public void setSwipeData(String swipe) {
		this.swipe = swipe;
	}

	/**
	 * Only the card info needed.
	 */
	protected String name = null;
	protected String swipe = null;
	protected String account = null;
	protected String exp_date = null;
	protected ContentPane parent_comp;
	protected JProgressBar bar;
	protected StringBuffer card;
	protected JPasswordField typingArea;
	protected JButton cancel_button;
	protected static final int MAX_LEN = 120;
}
