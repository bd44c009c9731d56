/*
 * Shows one lot item of an order ledger as read-only price and cost figures, and lets the user
 * enter the A/R and A/P billed amounts for it. frameOpened reads the ledger and calls getData,
 * which fills every field from the OE.LOT.AP.ENTRY.INIT subroutine and loads the shared totals
 * (detailCost, detailPrice, totalBilled, totalPayed, pgen, dpgen) that later steps read. Edits to
 * either billed field go through inputValueChanged, which checks them against open cost and price
 * and refills A/R from calcArAmount and getTargetPercentage unless the user has overridden it. On
 * close, windowCloseAllowed calls updateData, which may ask for a back order ship date before
 * sending everything to OE.LOT.AP.ENTRY.UPD.
 */
package com.obnedor.orderentry.lot;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.orderentry.OESubroutine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 *	
 *  Class: APEntryLotItemStatus
 */
public class APEntryLotItemStatus extends ContentPane 
		implements ActionListener, InputChangeListener
{
	
/* visual components */
private InputField entityField;
private TextAreaInput itemDescField;
private InputField orderIDField;
private EclipseCheckBox materialDetailBox;
private EclipseCheckBox materialDetailNeeded;
private NumberInput abfField;
private NumberInput breakPointField;
private DateInput reconcileDateField;
private NumberInput lotPriceField;
private NumberInput lotCostField;
private NumberInput openPriceField;
private NumberInput openCostField;
private NumberInput arBilledField;
private NumberInput apBilledField;

private JLabel entityLabel;

/**
 * gen is the ledger generation of this lot item; frameOpened sets it on the ledger, and it is
 * passed to the init subroutine.
 */
private int gen;
private String oid, apID;
/**
 * Material detail totals, loaded from getData items 22 and 21 and reloaded after the detail editor
 * saves; entered amounts that differ from them raise warnings.
 */
private long detailCost = 0L;
private long detailPrice = 0L;
/**
 * totalBilled plus the entered A/P amount gives the A/P fraction of lot cost; totalPayed is
 * subtracted from the target A/R total.
 */
private long totalBilled = 0L;
private long totalPayed = 0L;
/**
 * Added to today's date to give the default back order ship date in updateData.
 */
private int backOrderDays = 0;

private Ledger ledger;
/**
 * pgen and dpgen come from getData items 16 and 17 and are passed back to the subroutines; pgen's
 * LOT_BILL_FLAG is also compared with other gens when picking a ship date.
 */
private int pgen;
private int dpgen;
/**
 * Filled from arguments 7 and 8 of the update subroutine and returned by getNewID and getNewGID;
 * they stay empty until a save succeeds.
 */
private String newID = "";
private String newGID = "";
/**
 * Set only when the update call throws; windowCloseAllowed resets it before saving and then
 * refuses to close if it is set.
 */
private boolean updateFailed = false;
/**
 * Holds the vendor amount the user typed when they chose Match Open Cost; it goes out as value 3
 * of the variance info and is empty otherwise.
 */
private String poVarianceAmount = ""; 
/**
 * Set through setFreightAmt and sent unchanged as update argument 10.
 */
public String freight_amt = ""; 
/**
 * Both close dates are read once, when the object is built; a back order date on or before either
 * one is rejected.
 */
private int closeDatePurchase = Tools.uniInt(GLAuto.getGLCloseDate('P'));
private int closeDateSales = Tools.uniInt(GLAuto.getGLCloseDate('S'));

/**
 * constructor
 */
public APEntryLotItemStatus(String oid, int gen, String apID) 
{
	super();
	// Only field 1 of the '.'-delimited id is kept; that value is what the ledger read and every
	// subroutine receive.
	this.oid = Tools.field(oid, ".", 1);
	this.gen = gen;
	this.apID = apID;
}

/**
 * Displays A/P Entry Lot Item Status Dialog.
 */
public void initContent()
{
	// Every field except the two billed amounts and the Material Detail Needed box is read-only;
	// getData supplies their values.
	entityField = new InputField("f1", new CustomerValidation(),
			-1, true);
	entityField.setPreferredWidth(40);
	entityField.setEditable(false);
	InputPanel entityPanel = new InputPanel();
	entityPanel.add("Customer", entityField);

	itemDescField = new TextAreaInput("f2", 3, 20);
	itemDescField.setEditable(false);
	JPanel itemDescPanel = new JPanel(new BorderLayout());
	itemDescPanel.add(itemDescField, BorderLayout.CENTER);
	itemDescPanel.setBorder(BorderFactory.createTitledBorder("Lot Item Description"));

	orderIDField = new InputField("f3", null,
			-1, true);
	orderIDField.setEditable(false);
	materialDetailBox = new EclipseCheckBox("f4", "Material Detail Pricing");
	materialDetailBox.setEnabled(false);
	abfField = new NumberInput("f5", 2, 1, true);
	abfField.setEditable(false);
	breakPointField = new NumberInput("f6", 2, 2, true);
	breakPointField.setEditable(false);
	reconcileDateField = new DateInput("f7");
	reconcileDateField.setEditable(false);
	// Row 0 holds the pricing box and an order ID spanning three columns, row 1 the factor and
	// break point, and row 2 the reconcile date. The same constraints object is reused for all
	// panels, so each block resets gridx, gridwidth and weightx before adding.
	JPanel detailPanel = new JPanel(new GridBagLayout());
	GridBagConstraints constraints = Tools.createConstraints();
	constraints.gridx = 0;
	constraints.gridy = 0;
	detailPanel.add(materialDetailBox, constraints);
	++constraints.gridx;
	InputPanel orderIDPanel = new InputPanel();
	orderIDPanel.add("Order ID", orderIDField);
	constraints.gridwidth = 3;
	detailPanel.add(orderIDPanel, constraints);
	constraints.gridx = 0;
	constraints.weightx = 0;
	++constraints.gridy;
	constraints.gridwidth = 1;
	detailPanel.add(new JLabel("Advance Billing Factor"), constraints);
	++constraints.gridx;
	constraints.weightx = 1;
	detailPanel.add(abfField, constraints);
	++constraints.gridx;
	constraints.weightx = 0;
	detailPanel.add(new JLabel("Break Point %"), constraints);
	++constraints.gridx;
	constraints.weightx = 1;
	detailPanel.add(breakPointField, constraints);
	constraints.gridx = 0;
	constraints.weightx = 0;
	++constraints.gridy;
	detailPanel.add(new JLabel("Reconcile Ship Date"), constraints);
	++constraints.gridx;
	constraints.gridwidth = 3;
	detailPanel.add(reconcileDateField, constraints);

	lotPriceField = new NumberInput("f8", 2, 2, true);
	lotPriceField.setEditable(false);
	lotCostField = new NumberInput("f9", 2, 2, true);
	lotCostField.setEditable(false);
	openPriceField = new NumberInput("f10", 2, 2, true);
	openPriceField.setEditable(false);
	openCostField = new NumberInput("f11", 2, 2, true);
	openCostField.setEditable(false);
	arBilledField = new NumberInput("f12", 2, 2, true);
	// Only the two billed fields report changes, and both go to inputValueChanged.
	arBilledField.addInputChangeListener(this);
	apBilledField = new NumberInput("f13", 2, 2, true);
	apBilledField.addInputChangeListener(this);
	// Its state is read back at save time as value 2 of the variance info.
	materialDetailNeeded = new EclipseCheckBox("f14", "Material Detail Needed");
    materialDetailNeeded.setEnabled(true);

	JPanel pricePanel = new JPanel(new GridBagLayout());
	constraints.gridx = 0;
	constraints.weightx = 0;
	constraints.gridwidth = 1;
	constraints.gridy = 0;
	pricePanel.add(new JLabel("Lot Price"), constraints);
	++constraints.gridx;
	constraints.weightx = 1;
	pricePanel.add(lotPriceField, constraints);
	++constraints.gridx;
	constraints.weightx = 0;
	pricePanel.add(new JLabel("Lot Cost"), constraints);
	++constraints.gridx;
	constraints.weightx = 1;
	pricePanel.add(lotCostField, constraints);
	constraints.gridx = 0;
	++constraints.gridy;
	constraints.weightx = 0;
	pricePanel.add(new JLabel("Open Price"), constraints);
	++constraints.gridx;
	constraints.weightx = 1;
	pricePanel.add(openPriceField, constraints);
	++constraints.gridx;
	constraints.weightx = 0;
	pricePanel.add(new JLabel("Open Cost"), constraints);
	++constraints.gridx;
	constraints.weightx = 1;
	pricePanel.add(openCostField, constraints);
	constraints.gridx = 0;
	constraints.weightx = 1;
	++constraints.gridy;
	constraints.gridwidth = 4;
	pricePanel.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);
	constraints.gridx = 0;
	constraints.gridwidth = 1;
	constraints.weightx = 0;
	++constraints.gridy;
	pricePanel.add(new JLabel("A/R Billed"), constraints);
	++constraints.gridx;
	constraints.weightx = 1;
	pricePanel.add(arBilledField, constraints);
	++constraints.gridx;
	constraints.weightx = 0;
	pricePanel.add(new JLabel("A/P Billed"), constraints);
	++constraints.gridx;
	constraints.weightx = 1;
	pricePanel.add(apBilledField, constraints);

    // gridx is not reset here, so the box goes on a new row in column 3, below A/P Billed, with
    // weightx 1 left from that field.
    constraints.gridy++;
    pricePanel.add(materialDetailNeeded,constraints);
    		
	/* place the panels in the frame */
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	JPanel mainPanel = new JPanel(new GridBagLayout());
	mainPanel.add(entityPanel, constraints);
	++constraints.gridy;
	constraints.gridx = 0;
	constraints.gridheight = 1;
	mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);
	constraints.gridx = 0;
	constraints.gridheight = 1;
	++constraints.gridy;
	mainPanel.add(itemDescPanel, constraints);
	++constraints.gridy;
	constraints.gridx = 0;
	constraints.gridheight = 1;
	mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);
	constraints.gridx = 0;
	constraints.gridheight = 1;
	++constraints.gridy;
	mainPanel.add(detailPanel, constraints);
	++constraints.gridy;
	constraints.gridx = 0;
	constraints.gridheight = 1;
	mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);
	constraints.gridx = 0;
	constraints.gridheight = 1;
	++constraints.gridy;
	mainPanel.add(pricePanel, constraints);
	
	/* now place the main panel and status bar into the frame */
	setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
	// createStatusBar creates entityLabel, which getData writes to, so this must run before
	// getData.
	add(createStatusBar(), BorderLayout.SOUTH);
}

/**
 * createStatusBar.
 */
protected EclipseStatusBar createStatusBar()
{
	EclipseStatusBar statusBar = new EclipseStatusBar();
	entityLabel = new JLabel();
	statusBar.add("Customer:", entityLabel, 0.2);
	return statusBar;
}

/**
 * getTitle.
 */
public String getTitle()
{
	return "A/P Open Lot Item";
}

/**
 * hasExternalMenus.
 */
public boolean hasExternalMenus()
{
	return true;
}

/**
 * getExternalMenus.
 */
public java.awt.Component[] getExternalMenus()
{
	EMenu[] menus = new EMenu[1];
	menus[0] = new EMenu("File", 'F', this);
	// The item label must match the command string tested in actionPerformed.
	menus[0].addItem("Material Detail", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
	menus[0].addSeparator();
	menus[0].addExitItem(this);
	return menus;
}

/**
 * actionPerformed.
 */
public void actionPerformed(ActionEvent evt)
{

	if (evt.getActionCommand().equals("Material Detail"))
	{
		editMaterialDetail();
	}
	else if (evt.getActionCommand().equals("Exit"))
	{
		closeWindow();
	}

}

/**
 * editMaterialDetail.
 */
protected void editMaterialDetail()
{
	// The current gen's LOT_BILL_FLAG holds the detail record id; when it is empty there is no
	// material detail to edit, so nothing happens.
	String ldid = ledger.getField(Ledger.LOT_BILL_FLAG, gen);
	if (ldid.equals(""))
	{
		return;
	}
	LedgerDetail ld = new LedgerDetail(ledger.getID(), ldid);
	OELotMaterialDetail md = new OELotMaterialDetail(ledger, ld);
	md.setFromAP(true);
	// Nothing is recalculated unless the modal dialog returns "updated".
	String result = EclipseWindowController.showDialog(this, md, true);
	if (result.equals("updated"))
	{
		// The dialog totals are passed through Tools.oconvMR with 9 and Tools.iconvMR with 2 to
		// get the long form that the number fields use.
		detailPrice = Tools.uniLong(Tools.iconvMR(Tools.oconvMR("" 
				+ md.getTotalPrice(), 9), 2));
		detailCost = Tools.uniLong(Tools.iconvMR(Tools.oconvMR("" 
				+ md.getTotalCost(), 9), 2));
		// Argument 5 carries the detail record out, and the returned copy is reloaded into ld. A
		// failed call is only printed, and the refresh below still runs.
		OESubroutine sub = new OESubroutine(ledger, "OE.LOT.AP.MDETAIL.UPD", 6);
		sub.setArg(0, ledger.getID());
		sub.setArg(1, pgen);
		sub.setArg(2, ldid);
		sub.setArg(3, lotPriceField.getLongValue());
		sub.setArg(4, lotCostField.getLongValue());
		sub.setArg(5, ld.getLDArray());
		try
		{
			sub.call();
			ld.setRec(new EDynArray(sub.getArg(5)));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Passing true keeps the user's billed entries but reloads detailPrice and detailCost from
		// the server.
		getData(true);
		// Under material detail pricing both billed fields are locked, so they simply take the
		// detail totals.
		if (materialDetailBox.isSelected())
		{
			apBilledField.setValue(detailCost + "");
			arBilledField.setValue(detailPrice + "");
		}
		else
		{

			long pamt = apBilledField.getLongValue();

			// Each prompt answered anything but yes clears useDetail. For example, with A/P 500,
			// detail cost 700 and open cost 600, both prompts appear, and two yes answers set A/P
			// to 700.
			boolean useDetail = detailCost > 0L;
			if (pamt > 0L && pamt != detailCost)
			{
				int opt = EclipseOptionPane.showConfirmDialog("h1", this, "Do You Want to Replace A/P Billed Amount With Material Detail Total?", 
						getTitle(), EclipseOptionPane.YES_NO_OPTION);
				if (opt != EclipseOptionPane.YES_OPTION)
				{
					useDetail = false;
				}
			}
			if (detailCost > openCostField.getLongValue())
			{
				int opt = EclipseOptionPane.showConfirmDialog("h2", this, 
						"You are about to receive over the open lot cost! Do you want to continue?", 
						getTitle(), EclipseOptionPane.YES_NO_OPTION);
				if (opt != EclipseOptionPane.YES_OPTION)
				{
					useDetail = false;
				}
			}

			if (useDetail)
			{

				apBilledField.setValue(detailCost + "");
				// Compares open cost with the dialog's total cost, not the reloaded detailCost.
				// When they match but differ from detailCost, A/R takes the suggested amount
				// unless it was overridden; otherwise A/R is the detail price capped at the open
				// price.
				if (openCostField.getLongValue() == Tools.uniLong(Tools.iconvMR(Tools.oconvMR("" 
						+ md.getTotalCost(), 9), 2))
						&& openCostField.getLongValue() != detailCost)
				{
					long suggestedArAmount = calcArAmount();
					if (!arBilledField.isOverriden())
					{
						arBilledField.setValue("" + suggestedArAmount);
					}
				}
				else if (detailPrice > openPriceField.getLongValue())
				{
					arBilledField.setValue(openPriceField.getLongValue() + "");
				}
				else
				{
					arBilledField.setValue(detailPrice + "");
				}
			}
		}
	}
}

/**
 * Method InputValueChanged.
 * @param InputChangeEvent evt
 */
public void inputValueChanged(InputChangeEvent evt)
{
	if (evt.getSource().equals(apBilledField))
	{

		// The new A/P amount as a long, in the units of the number fields.
		long pamt = Tools.uniLong(evt.getNewID());

		// check lot cost in so
		if (openCostField.getLongValue() < 0L)
		{
			String msg = "You must adjust the Lot Cost in SOE prior to reconciliation!";
			EclipseOptionPane.showErrorMessage("e1", this, msg);
			apBilledField.setValue(evt.getOldID());
			apBilledField.requestFocus();
			return;
		}
	
		// check for vendor amt > open cost
		if(pamt > openCostField.getLongValue())
		{
			String msg = "You Are About to Authorize Payment That Is Over the Open Lot Cost";
			msg += "\nPlease Select an Option for Vendor Amount.";
			int opt = EclipseOptionPane.showOptionDialog("e12", this, msg,
					getTitle(), EclipseOptionPane.QUESTION_MESSAGE,
					new String[]{"Match Open Cost", "Accept Vendor Amount", "Cancel"},
					new char[]{'M','A','C'}, 0);

			if(opt == 0)
			{
				apBilledField.setValue(openCostField.getID());
				poVarianceAmount = evt.getNewID();
			}
			else if(opt == 1)
			{
				// keep the vendor amount as entered
			}
			else
			{
				apBilledField.setValue(evt.getOldID());
				apBilledField.requestFocus();
				return;
			}
		}
		else if((pamt != detailCost) && (detailCost != 0))
		{
		
			String overUnder = "over"; // nls
			if (pamt < detailCost)
			{
				overUnder = "under"; // nls
			}
			String msg = "You are about to receive " + overUnder + " the total detail cost!"
					+ "\u00feDo you wish to continue?"; // nls
			int opt = EclipseOptionPane.showYesNoCancelDialog("e4", this, msg);
			if (opt != EclipseOptionPane.YES_OPTION)
			{
				apBilledField.setValue(evt.getOldID());
				apBilledField.requestFocus();
				return;
			}
		}
	
		// automatically update ar amount
	
		long suggestedArAmount = calcArAmount();
	
		if (!arBilledField.isOverriden())
		{
			arBilledField.setValue("" + suggestedArAmount);
		}
			}
	else if (evt.getSource().equals(arBilledField))
	{
		long ramt = Tools.uniLong(evt.getNewID());
		// Clearing A/R drops the override and puts back the suggested amount.
		if (evt.getNewID().equals(""))
		{
			arBilledField.setOverriden(false);
			arBilledField.setValue("" + calcArAmount());
			return;
		}

		if (openCostField.getLongValue() < 0L)
		{
			String msg = "You must adjust the Lot Cost in SOE prior to reconciliation!";
			EclipseOptionPane.showErrorMessage("e5", this, msg);
			arBilledField.setValue(evt.getOldID());
			arBilledField.requestFocus();
			return;
		}

		// a non-zero ar amount needs an open price
		if (ramt != 0L && openPriceField.getLongValue() <= 0L)
		{
			String msg = "You must adjust the Lot Cost in SOE prior to reconciliation!";
			EclipseOptionPane.showErrorMessage("e5", this, msg);
			arBilledField.setValue(evt.getOldID());
			arBilledField.requestFocus();
			return;
		}

		if (ramt > openPriceField.getLongValue())
		{
			String msg = "Lot Price cannot be Exceeded.  If Needed, Please Update Lot Price in SOE.";
			EclipseOptionPane.showErrorMessage("e5", this, msg);
			arBilledField.setValue(evt.getOldID());
			arBilledField.requestFocus();
			return;
		}

		// Only warns when a positive detail price exists; any answer but yes restores the old
		// value.
		if (ramt != detailPrice && detailPrice > 0L)
		{
			String prmt = "under"; // nls
			if (ramt > detailPrice)
			{
				prmt = "over"; // nls
			}
			String msg = "You are about to receive " + prmt
					+ " the total detail price.\u00fe"; // nls
			msg += "Do you wish to continue?"; // nls
			int opt = EclipseOptionPane.showYesNoCancelDialog("e6", this, msg);
			if (opt != EclipseOptionPane.YES_OPTION)
			{
				arBilledField.setValue(evt.getOldID());
				arBilledField.requestFocus();
				return;
			}
		} 		
		
		// Marking the field overridden stops later A/P changes from replacing this manual amount.
		arBilledField.setOverriden(true);
	}
}

/**
 * Method FrameOpened.
 * @param EclipseFrameEvent e
 */
public void frameOpened(EclipseFrameEvent e)
{
	EDynArray errMsg = new EDynArray(); 
	// readLedger reports failure through errMsg. On any message the window closes, and the lock is
	// released only if it was not already held before.
	ledger = Ledger.readLedger(this, oid, false, errMsg);

	if (!errMsg.equals(""))
	{
		EclipseOptionPane.showErrorMessage("ee", this, errMsg.toString());
		if (ledger != null && !ledger.isPrevLock())
		{
			ledger.unlock();
		}
		closeWindow(false);
		return;
	}
	// The gen is set before getData, so later calls to ledger.getGen return this item's gen.
	ledger.setGen(gen);
	getData(false);
	apBilledField.requestFocus();
	// Lots under material detail pricing open the detail editor at once.
	if (materialDetailBox.isSelected())
	{
		editMaterialDetail();
	}
}

/**
 * Method GetData.
 */
protected void getData(boolean keeparAp)
{
	
	// Arguments 0 and 1 go in; argument 2 returns the display array and argument 3 an error text.
	OESubroutine sub 
		= new OESubroutine(ledger, "OE.LOT.AP.ENTRY.INIT", 4);
	sub.setArg(0, oid);
	sub.setArg(1, gen);
	try
	{
		sub.call();
		String errMsg = sub.getArg(3);
		// An error leaves every field unchanged.
		if (!errMsg.toString().equals(""))
		{
			EclipseOptionPane.showErrorMessage("fff", this, errMsg);
			return;
		}
		// Attributes 1 to 13 map to the fields in order: customer uses values 1 and 2, then
		// description, pricing flag, order ID, factor, break point, reconcile date, lot price, lot
		// cost, open price, open cost, A/R and A/P; 16 to 22 feed the shared totals.
		EDynArray dispData = new EDynArray(sub.getArg(2));
		entityLabel.setText(dispData.toString(1,1));
		entityField.setValue(dispData.toString(1,1), dispData.toString(1,2));
		itemDescField.setID(dispData.toString(2));
		materialDetailBox.setSelected(dispData.toBoolean(3));
		orderIDField.setValue(dispData.toString(4));
		abfField.setValue(dispData.toString(5));
		breakPointField.setValue(dispData.toString(6));
		reconcileDateField.setID(dispData.toString(7));
		lotPriceField.setValue(dispData.toString(8));
		lotCostField.setValue(dispData.toString(9));
		openPriceField.setValue(dispData.toString(10));
		openCostField.setValue(dispData.toString(11));
		// keeparAp is true after editing material detail, so the user's billed entries survive the
		// refresh.
		if (!keeparAp)
		{
			arBilledField.setValue(dispData.toString(12));
			apBilledField.setValue(dispData.toString(13));
		}

		pgen = dispData.toInt(16);
		dpgen = dispData.toInt(17);
		if (materialDetailBox.isSelected())
		{
			arBilledField.setEditable(false);
			apBilledField.setEditable(false);
		}
		totalBilled = dispData.toLong(18);
		totalPayed = dispData.toLong(19);
		backOrderDays = dispData.toInt(20);
		detailPrice = dispData.toLong(21);
		detailCost = dispData.toLong(22);
		// Material Detail Needed is checked when value 5 of attribute 23 is non-empty.
		materialDetailNeeded.setSelected(dispData.toString(23,5).length() > 0 ? true : false);
		
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}
}

/**
 * calcArAmount.
 * sets target a/r amount based on current
 * billed a/p and break point stored
 * on lot.
 */
protected long calcArAmount()
{
	// Result = target fraction times lot price minus totalPayed, clamped between 0 and open price
	// and then truncated. Example: lot price 10000, fraction 0.6 and totalPayed 2000 give 4000,
	// which becomes 3000 if the open price is 3000.
	long lotPrice = lotPriceField.getLongValue();
	double[] targetPercs = getTargetPercentage();
	double targetAR = targetPercs[0];
	double targetArTotal = targetAR * lotPrice;
	double suggestedArAmount = targetArTotal - totalPayed;
	
	if (suggestedArAmount > openPriceField.getLongValue())
	{
		suggestedArAmount = openPriceField.getLongValue();
	}
	if (suggestedArAmount < 0.0)
	{
		suggestedArAmount = 0.0;
	}
	return (long)suggestedArAmount;
}

/**
 * Method UpdateData.
 * Save result of A/P Entry Lot Item Status Dialog.
 */
protected boolean updateData()
{
	// A zero A/P amount saves nothing and returns false, so windowCloseAllowed releases the lock
	// instead.
	if (apBilledField.getLongValue() == 0L)
	{
		/* no need to do anything */
		return false;
	}
	
	boolean billAll = false;
	boolean closeLot = false;
	
	long arAmount = arBilledField.getLongValue();
	
	// When A/P covers open cost but A/R falls short, the user may bill the rest; yes raises A/R to
	// the open price.
	if ((apBilledField.getLongValue() >= openCostField.getLongValue())
			&& (arBilledField.getLongValue() < openPriceField.getLongValue()))
		{
			String msg 
				= "Total Lot Cost has been reconciled. Do you want to bill the remaining price?";
			
			int opt = EclipseOptionPane.showConfirmDialog("e11", this, msg, 
					getTitle(), EclipseOptionPane.YES_NO_OPTION);
			
			billAll = (opt == EclipseOptionPane.YES_OPTION);
		}
		
		if (billAll || (arAmount > openPriceField.getLongValue()))
		{
			arAmount = openPriceField.getLongValue(); 
		}
	
		/*
		 * The lot is closed when the open cost and open price
		 * are covered by this bill.
		 */ 

	String shipDate = "";
	/* If open cost or open price is left and the lot is not closed,
	 * a back order ship date is asked for.
	 */
	if(apBilledField.getLongValue() < openCostField.getLongValue())
	{
		// leaving in closeLot false
	}
	else if((apBilledField.getLongValue() >= openCostField.getLongValue())
			&& (arAmount >= openPriceField.getLongValue()))
		closeLot = true;
	else
		closeLot = false;

	// The back order prompt appears only when the lot stays open and the count is below 2;
	// otherwise shipDate is sent empty.
	int dirCount = getDirectCount();
	if (!closeLot)
	{
		if(dirCount < 2)
		{
			String prompt = "";
			if(apBilledField.getLongValue() < openCostField.getLongValue())
			{
				prompt += "Total Lot Cost not Reconciled in Full." 
					+ "\u00FE"; // nls
			}
			if (arAmount < openPriceField.getLongValue())
			{
				prompt += "Total Lot Price not Billed in Full." 
					+ "\u00FE"; // nls
			}
			prompt += "Create B/O Ship Date On";  // nls
	
			// Dates are compared as integers in the form returned by convertDateJavaToEclipse, so
			// adding backOrderDays moves the date forward that many days.
			int currentDate = Tools.uniInt(
					ToolsDateTime.convertDateJavaToEclipse(new Date()));
			int date = backOrderDays + currentDate;
			
			int maxGen = ledger.getNumGens();
			// Each gen is checked once, in order; the default moves up one day for each "D" gen
			// found with that ship date and the same LOT_BILL_FLAG as pgen.
			for (int tgen = 1;tgen <= maxGen;++tgen) 
			{
				if (ledger.getField(Ledger.ORDER_STATUS, tgen).equals("D") 
						&& ledger.getField(Ledger.SHIP_DATE, tgen).equals(date +"") 
						&& (ledger.getField(Ledger.LOT_BILL_FLAG, pgen).equals(ledger.getField(Ledger.LOT_BILL_FLAG, tgen))))
				{
					++date;
				}
			}
			
			DateInput dInput = new DateInput("waht", date+""); // nls
			dInput.setPreferredWidth(10);
			
	        boolean dateOK = true;
	        
			// Repeats until the date is not before today, is not used by any "D" gen, and falls
			// after both close dates; a date before today skips the checks and prompts again.
			do 
			{
				dateOK = true;
				EclipseOptionPane.showInputDialog("dd", this, prompt, dInput);
				date = Tools.uniInt(dInput.getID());
				
				if (date >= currentDate)
				{
					dateOK = true;
				
					for (int tgen = 1; tgen <= maxGen; ++tgen) 
					{
						if (ledger.getField(Ledger.ORDER_STATUS, tgen).equals(
						        "D") 
								&& ledger.getField(Ledger.SHIP_DATE, tgen)
								        .equals(date + ""))
						{
							dateOK = false;
							break;
						}
					}
					if (!dateOK)
					{
						EclipseOptionPane.showErrorMessage("help",this,"This ship date already exists for this lot. Please enter another date");
					}
					
					if(date <= closeDatePurchase || date <= closeDateSales)
					{
						EclipseOptionPane.showErrorMessage("help",this,"This ship date is in a closed period. Please enter another date");
						dateOK = false;
					}
				}
			} while (date < currentDate || !dateOK);
			shipDate = date + "";
		} // endif(dirCount < 2)
	}

	// Value 1 is the A/P id, 2 the Material Detail Needed flag, and 3 the variance amount.
	EDynArray poVarianceInfo = new EDynArray();
	poVarianceInfo.set(1, apID); 
	poVarianceInfo.set(2, materialDetailNeeded.isSelected());
	poVarianceInfo.set(3, poVarianceAmount);

	// Inputs are oid, gen, dpgen, pgen, ship date, A/R, A/P, variance info and freight in
	// arguments 0 to 6, 9 and 10; arguments 7 and 8 return the new ids.
	OESubroutine sub 
		= new OESubroutine(ledger, "OE.LOT.AP.ENTRY.UPD", 11); 
	sub.setArg(0, oid);
	sub.setArg(1, ledger.getGen());
	sub.setArg(2, dpgen);
	sub.setArg(3, pgen);
	sub.setArg(4, shipDate);
	sub.setArg(5, arAmount);
	sub.setArg(6, apBilledField.getLongValue());
	sub.setArg(9, poVarianceInfo);
	sub.setArg(10, freight_amt);
	try
	{
		sub.call();
		newID = sub.getArg(7);
		newGID = sub.getArg(8);
	}
	catch (Exception ex)
	{
		// Setting updateFailed makes windowCloseAllowed keep the window open.
		ex.printStackTrace();
		updateFailed = true;
		EclipseOptionPane.showErrorMessage("ee", this, "The update could not be saved.\u00fe" + ex.toString()); // nls
		return false;
	}
	
	return true; 
}

public String getNewID()
{
	return newID;
}
public String getNewGID()
{
	return newGID;
}

protected int getDirectCount()
{
	// Stays 0 when the call throws, which lets the back order prompt appear.
	int dirCount = 0;
	OESubroutine sub 
		= new OESubroutine(ledger, "OE.GET.DIRECT.COUNT", 3);
	sub.setArg(0, oid);
	sub.setArg(1, ledger.getGen());
	try
	{
		sub.call();
		dirCount = Tools.uniInt(sub.getArg(2));
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}
	return dirCount;
}

/**
 * Method WindowCloseAllowed.
 * @return boolean
 */
public boolean windowCloseAllowed()
{
	// Yes saves and stays open if the save failed; No releases the lock; any other answer keeps
	// the window open. In both the no-save and No cases the lock is released only if it was not
	// held before.
	int opt = EclipseOptionPane.showSaveDialog(this);
	if (opt == EclipseOptionPane.YES_OPTION)
	{
		updateFailed = false;
		boolean saved = updateData();
		if (updateFailed)
		{
			return false;
		}
		if (!saved && !ledger.isPrevLock())
		{
			ledger.unlock();
		}
	}
	else if (opt == EclipseOptionPane.NO_OPTION)
	{
		if (!ledger.isPrevLock())
		{
			ledger.unlock();
		}
	}
	else
	{
		return false;
	}
	return true;
}

/**
 * getTargetPercentage
 * @return array of double
 * (ardouble[0], apdouble[1])
 */
protected double[] getTargetPercentage()
{
	double targetArPercent = 0;
	double targetApPercent = 0;

	// Reads A/P from the field, so the result follows the amount currently entered.
	long lotCost = lotCostField.getLongValue();
	long pamt = apBilledField.getLongValue();
	
	if (lotCost != 0L)
	{
		// A/P fraction of lot cost, counting earlier billing; a lot cost of zero gives 0.
		targetApPercent 
			= (double)(totalBilled + pamt) / (double)lotCost;
	}
	else
	{
		targetApPercent = 0.0;
	}
	// Once billed cost reaches the lot cost, A/R targets the full price (fraction 1). This also
	// holds when lot cost is 0 and the sum is not negative.
	if ((totalBilled + pamt) >= lotCost)
	{
		targetArPercent = 1;
		return new double[] {targetArPercent, targetApPercent};
	}
	double breakPoint = 0.0;
	// Both factors are converted through Tools.oconvMR, with 1 and 2 as the scale, and the break
	// point is then turned from a percent into a fraction.
	double abf = Tools.uniDouble(Tools.oconvMR(abfField.getID(), 1));
	
	breakPoint = Tools.uniDouble(Tools.oconvMR(breakPointField.getID(), 2));
	breakPoint /= 100.0;
		
	// Up to the break point, A/R grows as the factor times the A/P fraction; for example, factor
	// 1.5 and A/P 0.3 give 0.45.
	if (targetApPercent <= breakPoint)
	{
		targetArPercent = abf * targetApPercent;
		return new double[] {targetArPercent, targetApPercent};
	}
	
	// Above the break point, A/R follows a straight line from (breakPoint, factor times
	// breakPoint) to (1, 1). With factor 1.5, break 0.4 and A/P 0.7: breakAr is 0.6, the slope is
	// 0.4/0.6, and A/R = 0.6667 × 0.3 + 0.6 = 0.8.
	double breakAr = abf * breakPoint;
		
	// With a break point of exactly 100% the slope is skipped, and the A/R fraction stays 0.
	if ((1.0 - breakPoint) != 0.0)
	{
		double slope = (1.0 - breakAr) / (1.0 - breakPoint);
		targetArPercent = (slope * (targetApPercent - breakPoint) + breakAr); 
	}
	return new double[] {targetArPercent, targetApPercent};
}

/**
 * Reports the box as it stands, including changes the user made after getData.
 */
public boolean getMaterialDetailNeeded()
{
  return materialDetailNeeded.isSelected();
}

public void setFreightAmt(String amt) {
	freight_amt = amt;
}

}
