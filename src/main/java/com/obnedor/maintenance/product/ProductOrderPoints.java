/*
 * Shows a product's order point or line point breakdown for one branch, with the figures
 * recomputed by the host subroutine JAVA.PROD.INVMA.OPS. initContent seeds the shared info record,
 * calls getData, records the starting safety factor and service level, then builds the fields,
 * labels and panels and fills them. Each edit to an editable field reaches inputValueChanged,
 * which updates info, the override flags and orgSafetyFactor, and then reDisplay runs getData
 * again and repaints. The buttons store their command as the return value and close the pane.
 * Callers then read the new values, the starting values and the override flags.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * This class registers itself as the input change listener of all three editable fields and as the
 * action target of its buttons, so the callbacks below handle both kinds of event.
 */
public class ProductOrderPoints extends ContentPane {

	private static final long	serialVersionUID	= -3908503845097530932L;
//-----------------------------------------------------------------------------
	private Product				product;
	/**
	 * branch, network_branches, baby_branch and is_warehouse are passed unchanged as args 0, 3, 4
	 * and 5 on every subroutine call, and is_warehouse also picks the label layout.
	 */
	private String				branch;
	private EDynArray			network_branches;
	private String				baby_branch;
	private boolean				is_warehouse;
	/**
	 * An edit never leaves both flags true: editing the service level sets its own flag and clears
	 * the safety factor flag, while editing the safety factor clears the service level flag.
	 */
	private boolean				serviceLevelOvrd;
	private boolean				safteyFactorOvrd;
	
	//-----------------------------------------------------------------------------
	public ProductOrderPoints(Product product, String branch,
			EDynArray network_branches, String baby_branch,
			boolean is_warehouse, boolean view_only,
			boolean safteyFactorOvrd, boolean serviceLevelOvrd,String orgSafetyFactor, String orgServiceLevel) {
		// The constructor only stores state. The fields are created in initContent, so the value
		// getters and override getters dereference null if called before it.
		super("Product Order Points/Line Points");
		this.product = product;
		this.branch = branch;
		this.network_branches = network_branches;
		this.baby_branch = baby_branch;
		this.is_warehouse = is_warehouse;
		
		this.safteyFactorOvrd = safteyFactorOvrd;
		this.serviceLevelOvrd = serviceLevelOvrd;
		
		// info is the key/value record passed to the subroutine and read by every KeyLabel. It
		// starts empty and getData fills it.
		this.info = new EDynArray();
		
		// orgSafetyFactor is sent as arg 6 on every call, while orgServiceLevel is used only once,
		// to seed PROJECTED_SERVICE_LEVEL in initContent.
		this.orgSafetyFactor = orgSafetyFactor;
		this.orgServiceLevel = orgServiceLevel;
		
		// This must be set before initContent, which reads it to choose labels or inputs in the
		// top panel and Close or OK/Cancel buttons.
		setViewOnly(view_only);
	}
	
	public String getSaftyFactor(){
		return sf_field.getID();
	}
	public String getServiceLevel(){
		return slField.getID();
	}
	
	/**
	 * oldSf and oldSl are taken right after the first getData and before any edit, so comparing
	 * them with the current getters shows what the user changed.
	 */
	public String getOldSaftyFactor(){
		return oldSf;
	}
	public String getOldServiceLevel(){
		return oldSl;
	}
	
	public void frameOpened(EclipseFrameEvent evt) {
		// Clearing the return value on open means that any later non-empty value names the button
		// that closed the pane.
		setReturnValue("");
	}
	
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		// Only the three button commands close the pane, and the command text itself becomes the
		// return value; pressing OK, for example, leaves "OK".
		if (command.equals("Close") || command.equals("Cancel") || command.equals("OK")) {
			setReturnValue(command);
			closeWindow();
		}
	}
	
	public boolean windowCloseAllowed() {
		// On any close except Cancel, a blank safety factor display is filled with "1.00" before
		// the close goes ahead. The method returns true in every case, so closing is never
		// blocked.
		if (!"Cancel".equals(getReturnValue())){
			if("".equals(sf_field.getDisplayString())){
				sf_field.setDisplayString("1.00");
			}
			
		}else{
			if (getReturnValue().equals("")) {
				setReturnValue("Close");
			}
		}
		return true;
	}
	
	//-----------------------------------------------------------------------------
	public void inputValueChanged(final InputChangeEvent evt) {
		Object source = evt.getSource();
		if(source.equals(sf_field)){
			// A blank safety factor is refused by putting the old display string back, with no
			// recalculation.
			if("".equals(evt.getNewID())){
				sf_field.setDisplayString(evt.getOldDisplayString());
			}else{
				// The edited factor becomes arg 6, and the projected service level is sent blank.
				// Entering 1.5 marks only the safety factor as overridden, while entering 1.00
				// clears both flags.
				orgSafetyFactor = sf_field.getID();
				// If Tools.uniBoolean reports the ID as false, the value sent falls back to "1".
				if (!Tools.uniBoolean(orgSafetyFactor)){
					orgSafetyFactor = "1";
				}
				
				info.set(PROJECTED_SERVICE_LEVEL, "");
				serviceLevelOvrd = false;
				// Only the exact strings "1" and "1.00" count as unoverridden, so "1.0" sets the
				// flag.
				if((!sf_field.getID().equals("1")) && (!sf_field.getID().equals("1.00"))){
					safteyFactorOvrd = true;
				}else{
					safteyFactorOvrd = false;
				}
				sf_field.setOverriden(safteyFactorOvrd);
				slField.setOverriden(serviceLevelOvrd);
				reDisplay();
			}
		}else if(source.equals(gm_field)){
			// A gross margin edit only changes info; the override flags and arg 6 keep their
			// values.
			info.set(PROJECTED_GROSS_MARGIN, gm_field.getID());
			reDisplay();
		}else if(source.equals(slField)){
			// This mirrors the safety factor path: the service level goes into info, and the
			// safety factor is blanked both in info and in orgSafetyFactor, so arg 6 is sent
			// empty.
			info.set(PROJECTED_SERVICE_LEVEL, slField.getID());
			info.set(SAFTY_FACTOR, "");
			safteyFactorOvrd = false;
			serviceLevelOvrd = true;
			orgSafetyFactor = "";
			sf_field.setOverriden(safteyFactorOvrd);
			slField.setOverriden(serviceLevelOvrd);
			reDisplay();
		}
	}
	
	/**
	 * Every edit passes through here, so the fields and labels always show the latest subroutine
	 * output.
	 */
	private void reDisplay() {
		getData();
		display();
	}
	
	private void getData() {
		try {
			// The call takes nine arguments: 0 to 6 are inputs, 7 carries info in both directions,
			// and 8 returns the value kept in max.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROD.INVMA.OPS", 9);
			subr.setArg(0, this.branch);
			subr.setArg(1, product.getID());
			subr.setArg(2, product);
			subr.setArg(3, this.network_branches);
			subr.setArg(4, this.baby_branch);
			subr.setArg(5, this.is_warehouse);
			subr.setArg(6, orgSafetyFactor);
			subr.setArg(7, info);
			subr.call();
			
			// The result of arg 7 is copied into the same info instance, so the KeyLabels, which
			// read info directly, see the new values.
			info.setValue(subr.getArg(7));
			// createComponents tests max to pick the non-warehouse layout. It is also stored under
			// XFER_MAX so the Manual Transfer Max label can show it.
			max = subr.getArg(8);
			info.set(XFER_MAX,max);
		} 
		catch (final SessionException e) {
			final String msg = "Error encountered while calling JAVA.PROD.INVMA.OPS.";
			final String addlInfo = ErrorLogDialog.showDialog(this, msg, ProductOrderPoints.CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	//-----------------------------------------------------------------------------
	private void display() {
		this.sf_field.setID(info.toString(SAFTY_FACTOR));
		this.gm_field.setID(info.toString(PROJECTED_GROSS_MARGIN));
		this.slField.setID(info.toString(PROJECTED_SERVICE_LEVEL));
		
		// The override flags are applied again after setID, so the field markings follow the
		// current flags after every recalculation.
		slField.setOverriden(serviceLevelOvrd);
		sf_field.setOverriden(safteyFactorOvrd);
		
		// The loop walks the full 2x10 grid and skips null slots, which are the slots the chosen
		// layout left empty; [0][9] is empty in every layout.
		for (int j = 0; j < 2; j++) {
			for (int k = 0; k < 10; k++) {
				if (labels[j][k] != null)
					labels[j][k].setValue();
			}
		}
	}
	//-----------------------------------------------------------------------------
	public void initContent() {
		// The order matters: info is seeded and computed before the starting values are copied and
		// before createComponents reads max. display runs last because it needs the fields and
		// labels.
		this.info.set(PROJECTED_SERVICE_LEVEL, orgServiceLevel);
		getData();
		oldSf = info.toString(SAFTY_FACTOR);
		oldSl = info.toString(PROJECTED_SERVICE_LEVEL);
		
		createNumberFormater();
		createComponents();
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
			display();
	}
	
	//-----------------------------------------------------------------------------
	private void createNumberFormater() {
		// One formatter is shared by all KeyLabels, and each setValue resets its fraction digits
		// before formatting.
		this.formater = new DecimalFormat();
		this.formater.setGroupingUsed(false);
		this.formater.setMinimumIntegerDigits(1);
		this.formater.setGroupingUsed(true);
	}
	
	//-----------------------------------------------------------------------------
	private void createComponents() {
		// The safety factor is checked by SFValidation and the service level by SLValidation;
		// gross margin gets no validator.
		this.sf_field = new com.obnedor.inputs.NumberInput("Safety Factor", 2, 0, true, new ProductOrderPoints.SFValidation());
		this.gm_field = new NumberInput("Gross Margin", 1, 0, true);
		this.slField = new NumberInput("Service Level", 1, 0, true, new ProductOrderPoints.SLValidation());
		sf_field.setPreferredWidth(6);
		gm_field.setPreferredWidth(6);
		slField.setPreferredWidth(6);
		this.sf_field.addInputChangeListener(this);
		this.gm_field.addInputChangeListener(this);
		this.slField.addInputChangeListener(this);
		// Row 0 is the left column and row 1 the right one; slots 0 to 2 go to the top panel and 3
		// to 9 to the center panel. An int first argument gives decimal places, and a String first
		// argument is an operator that makes the column read as a sum, such as Lead Time Days +
		// Lead Safe Days = Order Point Days.
		this.labels = new KeyLabel[2][10];
		this.labels[0][0] = new KeyLabel(2, "Safety Factor", SAFTY_FACTOR);
		this.labels[0][1] = new KeyLabel(1, "Projected Gross Margin", PROJECTED_GROSS_MARGIN);
		this.labels[0][2] = new KeyLabel(1, "Projected Service Level", PROJECTED_SERVICE_LEVEL);
		this.labels[1][0] = new KeyLabel(2, "Hits Adjusted Safety Factor", ADJUSTED_SAFTY_FACTOR);
		this.labels[1][1] = new KeyLabel(1, "Adjusted Gross Margin", ADJUSTED_GROSS_MARGIN);
		this.labels[1][2] = new KeyLabel(2, "Projected Turns", PROJECTED_TURNS);
		// Warehouses get order point and line point columns; other branches get transfer point
		// columns.
		if (this.is_warehouse) {
			this.labels[0][3] = new KeyLabel(" ", "Lead Time Days", LEAD_TIME_DAYS);
			this.labels[0][4] = new KeyLabel("+", "Lead Safe Days", LEAD_SAFE_DAYS);
			this.labels[0][5] = new KeyLabel("=", "Order Point Days", ORDER_POINT_DAYS);
			this.labels[0][6] = new KeyLabel("x", "Demand per Day", DEMAND);
			this.labels[0][7] = new KeyLabel("+", "Manual Safety Stock", MANUAL_SAFTY_STOCK);
			this.labels[0][8] = new KeyLabel("=", "Order Point", ORDER_POINT);
			this.labels[1][3] = new KeyLabel(" ", "Lead Time Days", LEAD_TIME_DAYS);
			this.labels[1][4] = new KeyLabel("+", "Order Cycle", ORDER_CYCLE);
			this.labels[1][5] = new KeyLabel("+", "Line Point Safe Days", LINE_POINT_SAFE_DAYS);
			this.labels[1][6] = new KeyLabel("=", "Line Point Days", LINE_POINT_DAYS);
			this.labels[1][7] = new KeyLabel("x", "Demand per Day", DEMAND);
			this.labels[1][8] = new KeyLabel("+", "Manual Safety Stock", MANUAL_SAFTY_STOCK);
			this.labels[1][9] = new KeyLabel("=", "Line Point", LINE_POINT);
		} else {
			// When max tests true, the right column starts from Manual Transfer Max and has no
			// Transfer Surplus Days or Manual Safety Stock rows.
			if (Tools.uniBoolean(max)) {
				this.labels[0][3] = new KeyLabel(" ", "Transfer Cycle", ORDER_CYCLE);
				this.labels[0][4] = new KeyLabel("+", "Transfer Cycle Safe Days", XFER_CYCLE_SAFE_DAYS);
				this.labels[0][5] = new KeyLabel("=", "Transfer Point Days", XFER_POINT_DAYS);
				this.labels[0][6] = new KeyLabel("x", "Demand per Day", DEMAND);
				this.labels[0][7] = new KeyLabel("+", "Manual Safety Stock", MANUAL_SAFTY_STOCK);
				this.labels[0][8] = new KeyLabel("=", "Transfer Point", XFER_POINT);
				this.labels[1][3] = new KeyLabel(" ", "Manual Transfer Max", XFER_MAX);
				this.labels[1][4] = new KeyLabel("+", "Transfer Grace Days", XFER_GRACE);
				this.labels[1][5] = new KeyLabel("x", "Demand per Day", DEMAND);
				this.labels[1][6] = new KeyLabel("+", "Economic Order Quantity", ECONOMIC_ORDER_QTY);
				this.labels[1][7] = new KeyLabel("=", "Baby Surplus Point", BABY_SURPLUS_POINT);
			} else {
				this.labels[0][3] = new KeyLabel(" ", "Transfer Cycle", ORDER_CYCLE);
				this.labels[0][4] = new KeyLabel("+", "Transfer Cycle Safe Days", XFER_CYCLE_SAFE_DAYS);
				this.labels[0][5] = new KeyLabel("=", "Transfer Point Days", XFER_POINT_DAYS);
				this.labels[0][6] = new KeyLabel("x", "Demand per Day", DEMAND);
				this.labels[0][7] = new KeyLabel("+", "Manual Safety Stock", MANUAL_SAFTY_STOCK);
				this.labels[0][8] = new KeyLabel("=", "Transfer Point", XFER_POINT);
				this.labels[1][3] = new KeyLabel(" ", "Transer Point Days", XFER_POINT_DAYS);
				this.labels[1][4] = new KeyLabel("+", "Transfer Grace Days", XFER_GRACE);
				this.labels[1][5] = new KeyLabel("=", "Transfer Surplus Days", XFER_SURPLUS_DAYS);
				this.labels[1][6] = new KeyLabel("x", "Demand per Day", DEMAND);
				this.labels[1][7] = new KeyLabel("+", "Economic Order Quantity", ECONOMIC_ORDER_QTY);
				this.labels[1][8] = new KeyLabel("+", "Manual Safety Stock", MANUAL_SAFTY_STOCK);
				this.labels[1][9] = new KeyLabel("=", "Baby Surplus Point", BABY_SURPLUS_POINT);
			}
		}

	}
	
	//-----------------------------------------------------------------------------
	private JPanel createTopPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		// In view-only mode the three editable values appear as plain labels; otherwise each is a
		// description plus an input. Both forms use columns 0 and 1.
		if (isViewOnly()) {
			this.labels[0][0].addToPanel(0, 0, panel, c);
			this.labels[0][1].addToPanel(0, 1, panel, c);
			this.labels[0][2].addToPanel(0, 2, panel, c);
		} else {
			addInput(0, 0, panel, c, this.sf_field, "Safety Factor");
			addInput(0, 1, panel, c, this.gm_field, "Projected Gross Margin");
			addInput(0, 2, panel, c, this.slField, "Projected Service Level");
		}
		// Given addToPanel's x-1 start, x=2 puts the description in column 2 and the value in
		// column 3, to the right of the left pair.
		this.labels[1][0].addToPanel(2, 0, panel, c);
		this.labels[1][1].addToPanel(2, 1, panel, c);
		this.labels[1][2].addToPanel(2, 2, panel, c);
		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}
	
	//-----------------------------------------------------------------------------
	private JPanel createCenterPanel() {
		JPanel full_panel = new JPanel(new GridLayout(1, 2));
		JPanel left_panel = new JPanel(new GridBagLayout());
		JPanel right_panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		int y = 0;
		// y grows only for non-null labels, so the rows stay packed with no gaps.
		for (int j = 3; j < this.labels[0].length; j++) {
			if (this.labels[0][j] != null)
				this.labels[0][j].addToPanel(0, y++, left_panel, c);
		}

		// Fresh constraints keep the right panel from inheriting settings left by the first loop.
		c = Tools.createConstraints();
		y = 0;
		for (int j = 3; j < this.labels[1].length; j++) {
			if (this.labels[1][j] != null)
				this.labels[1][j].addToPanel(0, y++, right_panel, c);
		}

		left_panel.setBorder(BorderFactory.createTitledBorder(""));
		right_panel.setBorder(BorderFactory.createTitledBorder(""));
		full_panel.add(left_panel);
		full_panel.add(right_panel);
		return full_panel;
	}
	
	//-----------------------------------------------------------------------------
	private void addInput(int x, int y, JPanel panel, GridBagConstraints c,NumberInput field, String desc) {
		JLabel label = new JLabel(desc);
		// The description goes in column x with weight 0, and the field in x+1 with weight 1 so it
		// takes any extra width. The weight is reset afterwards so later users of the shared
		// constraints don't inherit it.
		c.gridx = x;
		c.gridy = y;
		c.weightx = 0.0D;
		panel.add(label, c);
		c.gridx++;
		c.weightx = 1.0D;
		panel.add(field, c);
		c.weightx = 0.0D;
	}
	
	//-----------------------------------------------------------------------------
	private JPanel createButtonPanel() {
		Tools.getBusyCursor();
		// The button texts match the commands that actionPerformed accepts: Close alone in
		// view-only mode, OK and Cancel otherwise.
		if (isViewOnly()) {
			EButton close_button = new EButton("", "Close", 'C', this);
			JPanel panel = new JPanel(new FlowLayout());
			panel.add(close_button);
			return panel;
		}
		EButton ok_button = new EButton("", "OK", 'O', this);
		EButton cancel_button = new EButton("", "Cancel", 'C', this);
		JPanel panel = new JPanel(new FlowLayout());
		panel.add(ok_button);
		panel.add(cancel_button);
		return panel;
	}
	
	//-----------------------------------------------------------------------------
	private class SFValidation extends Validation {
		public int validate(InputField field, Object word,boolean help, String validation_mode) {
			double value = Tools.uniDouble(word);
			// The accepted range is above 0 up to 9 inclusive. Entering 0 or 9.5 returns 1 as
			// invalid, and 9 returns 0.
			if ((value <= 0.0D) || (value > 9.0D)) {
				fireInvalidData(field);
				return 1;
			}
			fireAllData(field, word, word);
			return 0;
		}
	}
	
	//-----------------------------------------------------------------------------
	private class SLValidation extends Validation {
		public int validate(InputField field, Object word,boolean help, String validation_mode) {
			double value = Tools.uniDouble(word);
			// The accepted range is above 0 up to 99.9 inclusive, so 100 is rejected and 99.9
			// passes.
			if ((value <= 0.0D) || (value > 99.9D)) {
				fireInvalidData(field);
				return 1;
			}
			fireAllData(field, word, word);
			return 0;
		}
	}

	//-----------------------------------------------------------------------------
	private class KeyLabel {
		private FieldKey key;
		private JLabel op_label;
		private JLabel desc_label;
		private JLabel value_label;
		private int decimal_places;
		/**
		 * This form has no operator label, and setValue formats its value to a fixed number of
		 * decimal places.
		 */
		public KeyLabel(int places, String desc, FieldKey key) {
			this.decimal_places = places;
			this.key = key;
			this.op_label = null;
			this.desc_label = new JLabel(desc);
			this.value_label = new JLabel("", SwingConstants.RIGHT);
			this.value_label
					.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		}

		/**
		 * This form has decimal_places 0, so setValue shows the raw text from info without
		 * formatting.
		 */
		public KeyLabel(String op, String desc, FieldKey key) {
			this.decimal_places = 0;
			this.key = key;
			this.op_label = new JLabel(op);
			this.desc_label = new JLabel(desc);
			this.value_label = new JLabel("", SwingConstants.RIGHT);
			this.value_label
					.setForeground(UIManager.getColor("EclipseLabelValueColor"));
			this.op_label
					.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		}
		
		//-----------------------------------------------------------------------------
		private void setValue() {
			// For example, 2 places and the text "1.5" give "1.50". If formatting throws, the raw
			// text is shown instead.
			String value = ProductOrderPoints.this.info.toString(this.key);
			if (this.decimal_places > 0) {
				ProductOrderPoints.this.formater
						.setMinimumFractionDigits(this.decimal_places);
				ProductOrderPoints.this.formater
						.setMaximumFractionDigits(this.decimal_places);
				try {
					value = ProductOrderPoints.this.formater.format(Tools
							.uniDouble(value));
				} catch (IllegalArgumentException e) {
					value = ProductOrderPoints.this.info.toString(this.key);
				}
			}
			
			this.value_label.setText(value);
		}
		
		//-----------------------------------------------------------------------------
		private void addToPanel(final int x, final int y, final JPanel panel,
				final GridBagConstraints c) {
			// Starting at x-1 puts the operator, when present, in column x, the description in x+1
			// and the value in x+2. Without an operator the description lands in column x.
			c.gridx = x - 1;
			c.gridy = y;
			if (this.op_label != null) {
				++c.gridx;
				c.weightx = 0.0D;
				panel.add(this.op_label, c);
			}

			++c.gridx;
			c.weightx = 0.0D;
			panel.add(this.desc_label, c);
			++c.gridx;
			c.weightx = 0.0D;
			panel.add(this.value_label, c);
		}
	}

	//-----------------------------------------------------------------------------
	public boolean isSrvLvlOverride(){
		// These read the field flags, which inputValueChanged and display keep in step with the
		// two override fields.
		return slField.isOverriden();
	}
	
	public boolean isSafteyFactorOverride(){
		return sf_field.isOverriden();
	}
	
	/**
	 * These initialisers run before the constructor body, so the constructor's arguments replace
	 * them.
	 */
	private String orgSafetyFactor = "";
	private String orgServiceLevel = "";

	/**
	 * max stays null until the first successful getData.
	 */
	private String max;

	//-----------------------------------------------------------------------------
	private EDynArray			info;
	
	private NumberFormat		formater;
	
	private NumberInput sf_field;
	private NumberInput gm_field;
	private NumberInput slField;
	private KeyLabel[][] labels;
	
	private String oldSf;
	private String oldSl;

	/**
	 * Each key names one entry of info. This class writes only SAFTY_FACTOR,
	 * PROJECTED_GROSS_MARGIN, PROJECTED_SERVICE_LEVEL and XFER_MAX; the other keys are read for
	 * display.
	 */
	public static final FieldKey SAFTY_FACTOR = FieldKey.getFieldKey(1);
	public static final FieldKey ADJUSTED_SAFTY_FACTOR = FieldKey.getFieldKey(2);
	public static final FieldKey PROJECTED_GROSS_MARGIN = FieldKey.getFieldKey(3);
	public static final FieldKey ADJUSTED_GROSS_MARGIN = FieldKey.getFieldKey(4);
	public static final FieldKey PROJECTED_SERVICE_LEVEL = FieldKey.getFieldKey(5);
	public static final FieldKey PROJECTED_TURNS = FieldKey.getFieldKey(6);
	public static final FieldKey LEAD_TIME_DAYS = FieldKey.getFieldKey(7);
	public static final FieldKey LEAD_SAFE_DAYS = FieldKey.getFieldKey(8);
	public static final FieldKey ORDER_POINT_DAYS = FieldKey.getFieldKey(9);
	public static final FieldKey DEMAND = FieldKey.getFieldKey(10);
	public static final FieldKey MANUAL_SAFTY_STOCK = FieldKey.getFieldKey(11);
	public static final FieldKey ORDER_POINT = FieldKey.getFieldKey(12);
	public static final FieldKey LINE_POINT_SAFE_DAYS = FieldKey.getFieldKey(13);
	public static final FieldKey LINE_POINT_DAYS = FieldKey.getFieldKey(14);
	public static final FieldKey LINE_POINT = FieldKey.getFieldKey(15);
	public static final FieldKey ORDER_CYCLE = FieldKey.getFieldKey(16);
	public static final FieldKey XFER_CYCLE_SAFE_DAYS = FieldKey.getFieldKey(17);
	public static final FieldKey XFER_POINT_DAYS = FieldKey.getFieldKey(18);
	public static final FieldKey XFER_POINT = FieldKey.getFieldKey(19);
	public static final FieldKey XFER_GRACE = FieldKey.getFieldKey(20);
	public static final FieldKey XFER_SURPLUS_DAYS = FieldKey.getFieldKey(21);
	public static final FieldKey ECONOMIC_ORDER_QTY = FieldKey.getFieldKey(22);
	public static final FieldKey BABY_SURPLUS_POINT = FieldKey.getFieldKey(23);
	public static final FieldKey XFER_MAX = FieldKey.getFieldKey(24);

	/**
	 * The class name is given to both the error dialog and the logger.
	 */
	private static final String CLASS_NAME = ProductOrderPoints.class.getName();
	private static final Logger LOGGER = Logger.getLogger(ProductOrderPoints.CLASS_NAME);
}
