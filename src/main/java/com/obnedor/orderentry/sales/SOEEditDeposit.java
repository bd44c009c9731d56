/*
 * Shows a read-only summary of one payment on an order ledger, with each money amount divided by
 * an exchange rate and shown with two decimals. initContent reads the ledger fields, the open AR
 * balance and the external payment source name, then lays out a summary panel, a payment-method
 * panel and a status bar. The File menu built by getExternalMenus sends its commands to
 * actionPerformed. That method opens the change log, prints a receipt through a server subroutine,
 * or takes a generation from the ship date popup and closes, so getReturnValue can hand the
 * generation back.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.addon.creditcard.CreditCard;
import com.obnedor.files.Ledger;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.pos.POSTools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SOEEditDeposit extends ContentPane implements ActionListener
{

    protected Ledger order;
    /**
     * Rebuilt on each getExternalMenus call and holds the single File menu.
     */
    protected EMenu[] menus;

    public SOEEditDeposit(Ledger ord)
    {
        // Delegates with ship date selection enabled and, through the next constructor, an
        // exchange rate of 1.0.
        this(ord,false);
    }

    public SOEEditDeposit(Ledger ord, boolean disableShipDates)
    {
        // An xrate of 1.0 leaves every amount unchanged by the divisions in initContent.
        this(ord, disableShipDates, 1.0);
        setNoWindowCloseIfUnvalidated(true); 
    }

    public SOEEditDeposit(Ledger ord, boolean disableShipDates, double xrate)
    {
        order = ord;
        this.disableShipDates = disableShipDates;
        // Every money amount shown by initContent is divided by this rate, so it must be nonzero.
        this.xrate = xrate;
        setNoWindowCloseIfUnvalidated(true); 
    }
    
    /**
     * Each command is matched by its own test; only the ship date command sets new_order_gen
     * before the window closes.
     */
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();

        if (cmd.equals("Exit"))
        {
            closeWindow();
        }

        if (cmd.equals("Change Log"))
        {
            OEViewComment change_log = new OEViewComment(order);
            EclipseWindowController.showDialog(this, change_log, true);
        }

        if (cmd.equals("Select Order Ship Date"))
        {
            // getSelectedID is read after showDialog returns, so the generation picked in the
            // popup is what gets stored for getReturnValue.
            ShipDatePopup ship_date_popup = new ShipDatePopup(this, order, true);
            ship_date_popup.showDialog();
            new_order_gen = ship_date_popup.getSelectedID();
            closeWindow();
        }
        else if (cmd.equals("Receipt"))
        {
            printReceipt();
        }
    }

    /**
     * Asks a server subroutine for this order's receipt data and prints a slip only when payment
     * info comes back. Argument 0 carries the order ID and argument 1 the generation. After the
     * call, argument 1 is read back as the generation to print and argument 2 as the payment info.
     * Any exception from the call or the printing is logged and swallowed, so a failed receipt
     * leaves the window as it was.
     */
    private void printReceipt()
    {
        OESubroutine sub = new OESubroutine(order, "JAVA.SOE.POS.RECEIPT.DATA", 3);
        sub.setArg(0, order.getID());
        sub.setArg(1, order.getGen());
        try
        {
            sub.call();
            int gen = Tools.uniInt(sub.getArg(1));
            EDynArray pay_info = new EDynArray(sub.getArg(2));
            // Empty payment info means there is nothing to print, so no slip is produced.
            if (!pay_info.toString().equals(""))
            {
                POSTools.printSOESlip(this, order.getID(), gen, pay_info, true);
            }
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.SOE.POS.RECEIPT.DATA.", ex);
        }
    }

    /**
     *  Returns the generation chosen in the ship date popup, or an empty string if none was chosen.
     */
    public String getReturnValue()
    {
        return new_order_gen;
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Builds a fresh File menu on each call: Change Log, the ship date item unless
     * disableShipDates is set, Receipt, a separator and Exit. Each item reports to actionPerformed
     * through this listener.
     */
    public Component[] getExternalMenus()
    {
        menus = new EMenu[1];

        menus[0] = new EMenu("File", 'F');

        menus[0].addItem("Change Log", KeyEvent.VK_L, 0, this);
        
        if (!disableShipDates)
        {
            menus[0].addItem("Select Order Ship Date", KeyEvent.VK_O, 0, this);
        }

        menus[0].addItem("Receipt", KeyEvent.VK_R, KeyEvent.VK_T, this);

        menus[0].addSeparator();
        menus[0].addExitItem(this);

        return menus;
    }

    /**
     * Pads or truncates a decimal string to exactly two fraction digits, without rounding. ""
     * gives "0.00", "12" gives "12.00", "12.5" gives "12.50", and "12.345" is cut to "12.34". Only
     * the first dot is considered.
     */
    protected String formatDollarAmount(String input)
    {
        if (input.equals(""))
        {
            return "0.00";
        }

        int len = input.length();
        int dec = -1;
        dec = input.indexOf(".");

        if (dec < 0)
        {
            return input + ".00";
        }
        // len - dec counts the dot plus the fraction digits, so 3 means two digits already follow
        // the dot.
        if (len - dec == 3)
        {
            return input;
        }
        if (len - dec == 2)
        {
            return input + "0";
        }
        if (len - dec > 3)
        {
            return input.substring(0, dec + 3);
        }
        return input;

    }

    /**
     * Reads every displayed value from the order at its current generation before building any
     * component, then assembles the panels and the status bar. The ID from getARID serves both as
     * the AR record key and as the displayed payment ID.
     */
    public void initContent()
    {
        String order_gen = order.getARID(order.getGen());
        setActiveID("ACTIVE_ID", order.getID());
        setActiveID("ORDER_ID", order.getID());
        setActiveID("ORDER_GEN", "" + order.getGen());
        setActiveID("ENTITY_ID", order.getField(Ledger.BILL_TO_ENTITY, order.getGen()));

        String deposit = "0";
        String payment_num = order.getARID(order.getGen());

        String post_date = order.getField(Ledger.GL_DATE);
        // The GL date is converted to a java.util.Date and shown in the default locale's short
        // date style.
        Date date = ToolsDateTime.convertDateEclipseToJava(post_date);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        post_date = dateFormat.format(date);

        // The deposit comes from the GL amount at the position where CASHBOX appears in the
        // posting IDs; when CASHBOX is absent, deposit stays the unformatted "0".
        int cashboxPos = Tools.locate("CASHBOX", order.getField(Ledger.STANDARD_POSTING_ID), 1, 1, 0);

        if(cashboxPos > 0)
		{
			// The amount is converted out with two decimals, divided by xrate, converted back in
			// and then divided by 100. So an in-converted result of "1250" ends as "12.5" and is
			// formatted to "12.50".
			deposit = Tools.iconvMR(Tools.uniDouble(Tools.oconvMR(order.getEField(Ledger.GL_AMT).toString(1,1,cashboxPos), 2)) / xrate , 2);
			// An empty conversion result is treated as zero so that parseDouble does not throw.
			if (deposit.equals(""))
			{
				deposit = "0.0";
			}
			deposit = "" + (Double.parseDouble(deposit) / 100.0);
			deposit = formatDollarAmount(deposit);
        }

		// A missing AR record is replaced by an empty array, which yields an open amount of zero.
		EDynArray open = Tools.readRecord("AR",order_gen,8);
		if(open == null) 
        {
			open = new EDynArray();
        }

		// The open amount is the negated sum of the integer values in attribute 1, in hundredths:
		// -500 and -250 sum to -750 and display as 7.5, later "7.50". Integer.parseInt throws on
		// any non-integer value.
		int sum = 0;
        for(int i=1;i<open.dcount(1)+1;i++)
		{
			String amt = open.toString(1,i);
			if (!amt.equals(""))
			{
				sum += Integer.parseInt(amt);
			}
		}
		String open_amt = "" + (-1.0 * sum) / 100.0;
		// A zero sum yields "-0.0" because of the negation. Comparing as a double catches that
		// case, so it shows as "0.00" rather than "-0.00".
		if(Double.parseDouble(open_amt) == 0.0)
        {
			open_amt = "0.00";
        }
        
        setImageIndexingAllowed(true);
        String extSrcCod = order.getField(Ledger.EXTERNAL_SRC_CODE);
        // The manual source code is used only when the automatic one is empty.
        if(extSrcCod.isEmpty())
        {
            extSrcCod = order.getField(Ledger.EXTERNAL_SRC_CODE_MANUAL);
        }
		String extSrcName = "";
        if(!extSrcCod.isEmpty())
        {
            // Attribute 1 of the control record holds source codes and attribute 2 holds the
            // matching names at the same position; an unknown code leaves the name blank.
            EDynArray externPaymentCtrl = Tools.readControlRecord("EXTERNAL.PAYMENT.SOURCES");
            int pos = Tools.locate(extSrcCod, externPaymentCtrl, 1, 1);
            if (pos > 0)
			{
				extSrcName = externPaymentCtrl.get(2,pos).toString();
			}
        }

		open_amt =  formatDollarAmount(open_amt);

		String user_id = order.getField(Ledger.COLLECT_BY);
		String location = order.getField(Ledger.COLLECT_LOC);

		// format time
		String time = order.getField(Ledger.COLLECT_TIME);
		time = ToolsDateTime.convertEclipseTime(time);

        // The cash received amount is shown either as Cash Amount or as External Amount, not both.
        // When an external source is set the cash column is zeroed; otherwise the external column
        // is zeroed.
        String cash_amt = Tools.iconvMR(Tools.uniDouble(Tools.oconvMR(order.getField(Ledger.CASH_RECEIVED_CASH), 2)) / xrate , 2); 
        String ext_amt = cash_amt;
        if(extSrcCod.isEmpty())
        {
            ext_amt = "";
        }
        else
        {
            cash_amt = "";
        }
        if (cash_amt.equals(""))
        {
            cash_amt = "0.00";
        }
        else
        {
            cash_amt = "" + (Double.parseDouble(cash_amt) / 100.0);
        }
        cash_amt = formatDollarAmount(cash_amt);
        if (ext_amt.equals(""))
        {
            ext_amt = "0.00";
        }
        else
        {
            ext_amt = "" + (Double.parseDouble(ext_amt) / 100.0);
        }
        ext_amt = formatDollarAmount(ext_amt);
        String check_amt = Tools.iconvMR(Tools.uniDouble(Tools.oconvMR(order.getField(Ledger.CASH_RECEIVED_CHECK), 2)) / xrate , 2);
        if (check_amt.equals(""))
        {
            check_amt = "0.00";
        }
        else
        {
            check_amt = "" + (Double.parseDouble(check_amt) / 100.0);
        }

        check_amt = formatDollarAmount(check_amt);

        String check_num = order.getField(Ledger.PD_CHECK_NUMBER);

		String cc_amount = Tools.iconvMR(Tools.uniDouble(Tools.oconvMR(order.getField(Ledger.CASH_RECEIVED_CREDIT), 2)) / xrate , 2);

        if (cc_amount.equals(""))
        {
            cc_amount = "0.00";
        }
        else
        {
            cc_amount = "" + (Double.parseDouble(cc_amount) / 100.0);
        }

        cc_amount = formatDollarAmount(cc_amount);

        String cc_num = order.getField(Ledger.PD_CC_NUMBER);
        // The card number is displayed only in masked form.
        cc_num = CreditCard.maskCardID(cc_num);

		String giftcard_amt = Tools.iconvMR(Tools.uniDouble(Tools.oconvMR(order.getField(Ledger.GIFTCARD_RECIVED_CREDIT), 2)) / xrate , 2);

        if (giftcard_amt.equals(""))
        {
            giftcard_amt = "0.00";
        }
        else
        {
            giftcard_amt = "" + (Double.parseDouble(giftcard_amt) / 100.0);
        }

        giftcard_amt = formatDollarAmount(giftcard_amt);

		// The gift card number is shown as stored, without the amount conversion used for the
		// money fields.
		String giftcard_num = order.getField(Ledger.PD_GIFTCARD_NUMBER);


        // Labels go in column 0 with no extra width, and values go in column 1 with all spare
        // width. One constraints object is reused for every cell, so each field that changes is
        // set again before each add.
        JPanel top = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = Tools.createConstraints();

        gbc.gridx = 0;
        gbc.weightx = 0.0;

        gbc.gridy = 0;
        top.add(new JLabel("Payment ID"), gbc);

        gbc.gridy = 1;
        top.add(new JLabel("Post Date"), gbc);

        gbc.gridy = 2;
        top.add(new JLabel("Payment Amount"), gbc);

        gbc.gridy = 3;
        top.add(new JLabel("Open Amount"), gbc);

        gbc.gridy = 4;
        top.add(new JLabel("User ID"), gbc);

        gbc.gridy = 5;
        top.add(new JLabel("Location"), gbc);

        gbc.gridy = 6;
        top.add(new JLabel("Time"), gbc);

        gbc.gridx = 1;

        gbc.gridy = 0;
        gbc.weightx = 1.0;
        top.add(new JLabel("  :  " + payment_num), gbc);

        gbc.gridy = 1;
        top.add(new JLabel("  :  " + post_date), gbc);

        gbc.gridy = 2;
        top.add(new JLabel("  :  " + deposit), gbc);

        gbc.gridy = 3;
        top.add(new JLabel("  :  " + open_amt), gbc);

        gbc.gridy = 4;
        top.add(new JLabel("  :  " + user_id), gbc);

        gbc.gridy = 5;
        top.add(new JLabel("  :  " + location), gbc);

        gbc.gridy = 6;
        top.add(new JLabel("  :  " + time), gbc);

        JPanel ip = new JPanel(new GridBagLayout());
        // The constraints still carry weightx 1.0 from the last value column of the top panel, so
        // the label column resets it to 0.0 below.
        gbc.gridx = 0;

        gbc.gridy = 0;
        gbc.weightx = 0.0;
        ip.add(new JLabel("Cash Amount"), gbc);

        gbc.gridy = 1;
        ip.add(new JLabel("Check Amount"), gbc);

        gbc.gridy = 2;
        ip.add(new JLabel("Check Number"), gbc);

        gbc.gridy = 3;
        ip.add(new JLabel("Credit Card Amount"), gbc);

        gbc.gridy = 4;
        ip.add(new JLabel("Credit Card Number"), gbc);
        
        gbc.gridy = 5;
        ip.add(new JLabel("Gift Card Amount"), gbc);

        gbc.gridy = 6;
        ip.add(new JLabel("Gift Card Number"), gbc);

        gbc.gridy = 7;
        ip.add(new JLabel("External Amount"), gbc);

        gbc.gridy = 8;
        ip.add(new JLabel("External Source"), gbc);

        gbc.gridx = 1;

        gbc.gridy = 0;
        ip.add(new JLabel("  :  "), gbc);

        gbc.gridy = 1;
        ip.add(new JLabel("  :  "), gbc);

        gbc.gridy = 2;
        ip.add(new JLabel("  :  "), gbc);

        gbc.gridy = 3;
        ip.add(new JLabel("  :  "), gbc);

        gbc.gridy = 4;
        ip.add(new JLabel("  :  "), gbc);

        gbc.gridy = 5;
        ip.add(new JLabel("  :  "), gbc);

        gbc.gridy = 6;
        ip.add(new JLabel("  :  "), gbc);

        gbc.gridy = 7;
        ip.add(new JLabel("  :  "), gbc);

        gbc.gridy = 8;
        ip.add(new JLabel("  :  "), gbc);

        // Values sit right-aligned in a third column after a separate column of colon labels,
        // unlike the top panel, where the colon is part of the value text.
        gbc.gridx = 2;

        gbc.gridy = 0;
        gbc.weightx = 1.0;
        ip.add(new JLabel(cash_amt, SwingConstants.RIGHT), gbc);

        gbc.gridy = 1;
        ip.add(new JLabel(check_amt, SwingConstants.RIGHT), gbc);

        gbc.gridy = 2;
        ip.add(new JLabel(check_num, SwingConstants.RIGHT), gbc);

        gbc.gridy = 3;
        ip.add(new JLabel(cc_amount, SwingConstants.RIGHT), gbc);

        gbc.gridy = 4;
        ip.add(new JLabel(cc_num, SwingConstants.RIGHT), gbc);
        
        gbc.gridy = 5;
        ip.add(new JLabel(giftcard_amt, SwingConstants.RIGHT), gbc);

        gbc.gridy = 6;
        ip.add(new JLabel(giftcard_num, SwingConstants.RIGHT), gbc);
        
        gbc.gridy = 7;
        ip.add(new JLabel(ext_amt, SwingConstants.RIGHT), gbc);

        gbc.gridy = 8;
        ip.add(new JLabel(extSrcName, SwingConstants.RIGHT), gbc);

        setHasImages(order.hasImages());

        ip.setBorder(BorderFactory.createTitledBorder("Payment Method"));

        top.setBorder(BorderFactory.createTitledBorder(""));

        EclipseStatusBar sbar = new EclipseStatusBar();
        
        String exchCurr = Tools.uniString(order.getEField(Ledger.CURRENCY_ID,order.getGen()));
        // The red currency label appears only when the order generation has a currency set and the
        // rate differs from 1.0.
        if (Tools.uniBoolean(exchCurr) && xrate != 1.0)
        {
            
            currency_field = new ELabel("currency");
            currency_field.setText(exchCurr + " - " + xrate);
            currency_field.setForeground(Color.red);
            currency_field.setOpaque(true);
            sbar.add("", currency_field, 20, 0.2);
        }

        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(ip, BorderLayout.CENTER);
        add(sbar, BorderLayout.SOUTH);
        setTitle("Payment Viewing");
        pack();
    }

    /**
     * Stays empty unless the ship date command ran; this is the value getReturnValue reports.
     */
    protected String new_order_gen = "";
    protected boolean disableShipDates = false;
    protected double xrate;
    protected ELabel currency_field;
    
    private static final Logger LOGGER = Logger.getLogger(SOEEditDeposit.class);
}
