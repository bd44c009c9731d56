/*
 * Builds a parameter panel for printing price tags and converts its settings to and from a
 * WidgetParameters map. The constructor creates branch, price line, buy line, promo code, product
 * and on-hand inputs plus three radio-button groups for tag type, mode and queue type. The panel
 * listens to its own tag-type buttons: choosing Regular disables and clears the promo code, while
 * Special or Both re-enable it. windowCloseAllowed requires a branch, and a promo code whenever
 * Special or Both is chosen. loadData reapplies the Regular rule after restoring the radio groups.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Implements ActionListener only so the three tag-type buttons can switch the promo code field on
 * and off.
 */
public class PriceTagPrint extends AbstractWidgetParamPanel implements ActionListener {

	protected BranchInputField branchInput;
	protected InputField promoCodeInput;
	protected InputField priceLineInput;
	protected InputField buyLineInput;
	protected InputField productIDInput;
	protected InputField displayOHInput;

	protected EclipseRadioButton regularTagBox, specialTagBox, bothTagBox;
	protected EclipseRadioButton systemModeBox, manualModeBox, bothModeBox;
	protected EclipseRadioButton regularQueueBox, reprintQueueBox;
	
	protected ButtonGroup bTagType;
	protected ButtonGroup bMode;
	protected ButtonGroup bQueueType;

	protected static final String helpid = "PriceTagPrintWidget";
	
	
	public PriceTagPrint() {
		
		branchInput = new BranchInputField("BranchInput", 15, true, false, true);
		branchInput.setPreferredWidth(10);
		
		// Reads the valid promo codes from a CONTROL record and inserts an "All Codes" entry into
		// the list before it is handed to DataValidation as the allowed choices.
		EDynArray validPromoCodes = Tools.readRecord("CONTROL", "VALID.PROMO.CODES", 1);
		validPromoCodes.insert(1, 1, "All Codes");
		promoCodeInput = new InputField("PromoCodeInput",new DataValidation(validPromoCodes), 30, true);
		promoCodeInput.setPreferredWidth(15);
		
		priceLineInput = new InputField("PriceLineInput",new Validation("PRICE.LINE",""), -1, true);
		priceLineInput.setPreferredWidth(15);
		
		
		buyLineInput = new InputField("BuyLineInput",new Validation("BUY.LINE",""), -1, true);
		buyLineInput.setPreferredWidth(15);
		
		
		productIDInput = new InputField("ProductID",new Validation("S:VERF.PRD.ID","TPRODUCT;X;1;1"), 30, true);
		productIDInput.setPreferredWidth(15);
		
		
		// The on-hand filter accepts only the comma-separated choices listed in this
		// DataValidation string.
		displayOHInput = new InputField("DisplayOH",new DataValidation(",All,Equal To Zero,Greater Than Zero"), 20, true);
		displayOHInput.setPreferredWidth(15);

		// Tag type saves Regular as "1", Special as "2" and Both as "3". Only these three buttons
		// register this panel as a listener, so only they reach actionPerformed.
		regularTagBox = new EclipseRadioButton("TagType1","Regular",true);
		regularTagBox.setActionCommand("1");
		regularTagBox.setEnterToTabMap(true);
		regularTagBox.addActionListener(this);
		specialTagBox = new EclipseRadioButton("TagType2","Special");
		specialTagBox.setActionCommand("2");
		specialTagBox.setEnterToTabMap(true);
		specialTagBox.addActionListener(this);
		bothTagBox = new EclipseRadioButton("TagType3","Both");
		bothTagBox.setActionCommand("3");
		bothTagBox.setEnterToTabMap(true);
		bothTagBox.addActionListener(this);
			
		bTagType = new ButtonGroup();
		bTagType.add(regularTagBox);
		bTagType.add(specialTagBox);
		bTagType.add(bothTagBox);	
		JPanel bpTag = new JPanel(new GridLayout(3, 1));
		bpTag.add(regularTagBox);
		bpTag.add(specialTagBox);
		bpTag.add(bothTagBox);
		bpTag.setBorder(BorderFactory.createTitledBorder("Tag Type"));
		
		// Mode saves System as "1", Manual as "2" and Both as "3". No listener is attached,
		// because mode affects no other input.
		systemModeBox = new EclipseRadioButton("Mode1", "System", true);
		systemModeBox.setActionCommand("1");
		systemModeBox.setEnterToTabMap(true);
		manualModeBox = new EclipseRadioButton("Mode2", "Manual");
		manualModeBox.setActionCommand("2");
		manualModeBox.setEnterToTabMap(true);
		bothModeBox = new EclipseRadioButton("Mode3", "Both");
		bothModeBox.setActionCommand("3");
		bothModeBox.setEnterToTabMap(true);
		
		bMode = new ButtonGroup();
		bMode.add(systemModeBox);
		bMode.add(manualModeBox);
		bMode.add(bothModeBox);
		JPanel bpMode = new JPanel(new GridLayout(3, 1));
		bpMode.add(systemModeBox);
		bpMode.add(manualModeBox);
		bpMode.add(bothModeBox);
		bpMode.setBorder(BorderFactory.createTitledBorder("Mode"));
		
		// Queue type has two choices, Regular ("1") and Reprint ("2"), saved under "queue type".
		regularQueueBox = new EclipseRadioButton("QueueType1", "Regular", true);
		regularQueueBox.setEnterToTabMap(true);
		regularQueueBox.setActionCommand("1");
		reprintQueueBox = new EclipseRadioButton("QueueType2", "Reprint");
		reprintQueueBox.setActionCommand("2");
		reprintQueueBox.setEnterToTabMap(true);
		
		bQueueType = new ButtonGroup();
		bQueueType.add(regularQueueBox);
		bQueueType.add(reprintQueueBox);
		
		JPanel bpQType = new JPanel(new GridLayout(3, 1));
		bpQType.add(regularQueueBox);
		bpQType.add(reprintQueueBox);
		bpQType.setBorder(BorderFactory.createTitledBorder("Queue Type"));
	
		
		ELabel brLbl = new ELabel("PriceTagPrintWidgetBranchLabel", "Branch/Terr/All");
		ELabel priceLineLbl = new ELabel("PriceTagPrintWidgetPriceLineLabel", "Price Line");
		ELabel buyLineLbl = new ELabel("PriceTagPrintWidgetBuyLineLabel", "Buy Line");
		ELabel promoLbl = new ELabel("PriceTagPrintWidgetPromoCodeLabel", "Promotional Code");
		ELabel productLbl = new ELabel("PriceTagPrintWidgetProductLabel", "Product ID");
		ELabel dispOHLbl = new ELabel("PriceTagPrintWidgetDispOHLabel", "Display On-Hand");
		
		InputPanel topPanel = new InputPanel();
		topPanel.add(brLbl, branchInput);
		topPanel.add(priceLineLbl, priceLineInput);
		topPanel.add(buyLineLbl, buyLineInput);
		topPanel.add(promoLbl, promoCodeInput);
		topPanel.add(productLbl, productIDInput);
		topPanel.add(dispOHLbl, displayOHInput);
		topPanel.setBorder(BorderFactory.createTitledBorder(""));

		InputPanel btmPanel = new InputPanel();
		btmPanel.add(bpTag);
		btmPanel.add(bpMode);
		btmPanel.add(bpQType);
		btmPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		setLayout(new BorderLayout());
		this.add(topPanel, BorderLayout.NORTH);
		this.add(btmPanel, BorderLayout.CENTER);
		
	}
	
	/**
	 * Compares the event source with each tag-type button. Regular disables the promo code and
	 * blanks it, so no stale code is saved. Special and Both enable it. An event from any other
	 * source changes nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(regularTagBox)){
			promoCodeInput.setEnabled(false);
			promoCodeInput.setValue("");
		}else if(e.getSource().equals(specialTagBox)){
			promoCodeInput.setEnabled(true);
		}else if(e.getSource().equals(bothTagBox)){
			promoCodeInput.setEnabled(true);
		}
	}

	
	/**
	 * Returns a new parameter set read from the current inputs. The branch is saved both as a
	 * comma-separated ID list and as its display string, and each radio group is saved as its
	 * selected action command.
	 */
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		
		param.addParameter("branch", branchInput.getID().replace('\u00fd',','));
		param.addParameter("display branch", branchInput.getDisplayString());
		param.addParameter("price line", priceLineInput.getID());
		param.addParameter("buy line", buyLineInput.getID());
		param.addParameter("promo code", promoCodeInput.getID());
		param.addParameter("product id", productIDInput.getID());
		param.addParameter("display onhand", displayOHInput.getID());
		param.addParameter("tag type",bTagType.getSelection().getActionCommand());
		param.addParameter("mode",bMode.getSelection().getActionCommand());
		param.addParameter("queue type",bQueueType.getSelection().getActionCommand());
		
		return param;
	}

	/**
	 * Returns false to keep the window open after showing an error. The branch is checked before
	 * the promo code, so only the first problem is reported.
	 */
	public boolean windowCloseAllowed(ContentPane contentPane) {
		
		if (branchInput.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("PriceTagPrintWidgetbrRequired", contentPane, "Branch is required");
			branchInput.requestFocus();
			return false;
		}
		// Passes when the tag type is neither "2" nor "3" (that is, Regular), or when a promo code
		// is present. For example, Special with an empty promo code fails, while Both with a code
		// entered passes.
		if((!bTagType.getSelection().getActionCommand().equals("2") && !bTagType.getSelection().getActionCommand().equals("3")) || !promoCodeInput.getID().equals("")) {
			return true;
		} else {
			EclipseOptionPane.showErrorMessage("PromoCodeRequired", contentPane, "Promotional Code is required.");
			promoCodeInput.requestFocus();
			return false;
		}
	}
	
	/**
	 * Restores the inputs from saved parameters. As in the variance panel, a non-empty display
	 * string takes priority over the comma-separated branch ID list.
	 */
	public void loadData(WidgetParameters param) {

		if (!param.getNonNullParamValue("display branch").equals("")) {
			branchInput.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		} else {
			branchInput.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',','\u00fd')));		        	
		}
		priceLineInput.setValue(param.getNonNullParamValue("price line"));
		buyLineInput.setValue(param.getNonNullParamValue("buy line"));
		promoCodeInput.setValue(param.getNonNullParamValue("promo code"));
		productIDInput.setValue(param.getNonNullParamValue("product id"));
		displayOHInput.setValue(param.getNonNullParamValue("display onhand"));
		
		initRadioParam(bTagType, param.getNonNullParamValue("tag type"));
		initRadioParam(bMode, param.getNonNullParamValue("mode"));
		initRadioParam(bQueueType, param.getNonNullParamValue("queue type"));
		
		// setSelected does not fire an ActionEvent, so restoring the groups never reaches
		// actionPerformed. The Regular rule is therefore applied here by hand, clearing any saved
		// promo code.
		if (regularTagBox.isSelected()) {
			promoCodeInput.setEnabled(false);
			promoCodeInput.setValue("");
		}
	}

	// Selects the button in the group whose action command matches the saved value
	private void initRadioParam(ButtonGroup gp, String actParam) {
		// Visits every button in the group and selects or deselects it by a case-insensitive match
		// of its action command against the saved value.
		Enumeration<AbstractButton> buttons = gp.getElements();
		while (buttons.hasMoreElements()) {
			AbstractButton radBtn = buttons.nextElement();
			radBtn.setSelected(radBtn.getActionCommand().equalsIgnoreCase(actParam));
		}
	}
	
	
}
