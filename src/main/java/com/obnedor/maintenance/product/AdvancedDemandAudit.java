/*
 * Shows the demand calculation audit for one product at one branch. initContent binds F12 and
 * Escape to close the pane, then builds the value labels, four titled sections and three formula
 * buttons. It then calls getData, which runs the ADV.CC.AUDIT.DATA subroutine with the branch and
 * product ID, and hands the result to displayData, which copies attributes 3 to 12 into the labels
 * and keeps attributes 13 to 15 as three audit arrays. A button press reaches actionPerformed,
 * which opens a DemandPanel dialog over the matching array, with columns chosen by
 * createDemandTableStructure, or reports that no data was found.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.help.UserAdditionalInformationPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The pane is its own listener for the three formula buttons, so every command they fire arrives
 * in actionPerformed.
 */
public class AdvancedDemandAudit extends ContentPane implements ActionListener {
    /**
     * Value labels for the audit figures, created in initContent and filled by displayData;
     * displayData must not run before initContent has created them.
     */
    protected JLabel        product_label;
    protected JLabel        last_calc_label;
    protected JLabel        demand_pattern_label;
    protected JLabel        demand_period_label;
    protected JLabel        out_of_stock_label;
    protected JLabel        lost_sale_label;
    protected JLabel        age_used_label;
    protected JLabel        trend_factor_label;
    protected JLabel        trend_increase_label;
    protected JLabel        trend_decrease_label;
    /**
     * Product and branch are the two inputs to the audit subroutine, and they also appear in the
     * titles, the status bar and the active IDs of the demand dialog.
     */
    protected Product 		product;
    protected String  		branch;
    /**
     * Per-method audit rows taken from attributes 13, 14 and 15 of the subroutine result; they
     * stay null until displayData has run.
     */
    protected EDynArray 	Audit_SES;    
    protected EDynArray 	Audit_Holt;
    protected EDynArray 	Audit_HoltWinters;
    
    /**
     * Only stores the inputs; nothing is built or loaded until initContent runs.
     */
    public AdvancedDemandAudit(Product prod, String br) {
    	product = prod;
    	branch  = br;
    }

    /**
     * The command strings must match the second argument given to each EButton in initContent. Any
     * other command closes the window.
     */
    public void actionPerformed(ActionEvent ev) {
	String cmd = ev.getActionCommand();
	
	// Each branch asks Tools.uniBoolean whether the stored audit array counts as having data
	// before it opens a table; the int passed on (1, 2 or 3) selects the column layout.
	if (cmd.equals("Exponential Smoothing")) {
	    // then show the demand audit with Exponential Smoothing formulas
		if(Tools.uniBoolean(Audit_SES)) {    
			showDemandTable(Audit_SES, 1, "Exponential Smoothing Formulas Values");
		}
		else {
			EclipseOptionPane.showErrorMessage("No data found", this, "No data found");
		}
		
	} else if (cmd.equals("Holt")) {
	    // then show the demand audit with Holt formulas
		if(Tools.uniBoolean(Audit_Holt)) {   
			showDemandTable(Audit_Holt,2, "Holt Formulas Values");
		}
		else {
			EclipseOptionPane.showErrorMessage("No data found", this, "No data found");
		}
		
	} else if (cmd.equals("Holt-Winters")) {
	    // then show the demand audit with Holt-Winters formulas
		if(Tools.uniBoolean(Audit_HoltWinters)) {   
			showDemandTable(Audit_HoltWinters,3, "HoltWinters Formulas Values");
		}
		else {
			EclipseOptionPane.showErrorMessage("No data found", this, "No data found");
		}
		
		
	} else {
	    closeWindow();
	}
	
    }
    
    /**
     * The subroutine takes three arguments: argument 1 is the branch, argument 2 is the product
     * ID, and the result is read back from argument 0 and wrapped in an EDynArray. On any
     * exception the error is shown in the error log dialog and logged with the extra details the
     * user enters, and an empty EDynArray is returned.
     */
    protected EDynArray getData() {
    	
    	try {
            EclipseSubroutine subr = new EclipseSubroutine("ADV.CC.AUDIT.DATA", 3);
            subr.setArg(1, branch);
            subr.setArg(2, product.getID());
            subr.call();
            
            return new EDynArray(subr.getArg(0));
        } catch (Exception e) {
            String msg = "Error encountered while calling ADV.CC.AUDIT.DATA.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return new EDynArray();
        }
    	
    }
    
    /**
     * Copies fixed attribute positions of the audit record into the labels. The three audit
     * attributes are stored after raise(1) so each can be handed directly to a demand table as its
     * data.
     */
    protected void displayData(EDynArray data) {
    	//Product Description is held in AM,3
		product_label.setText(data.get(3).toString());
		
		//Date Last Calculated is held in AM,4
		last_calc_label.setText(data.get(4).toString());
		
		//Demand Pattern is held in AM,5
		demand_pattern_label.setText(data.get(5).toString());
		
		//Demand Calculation Period is held in AM,6
		demand_period_label.setText(data.get(6).toString());
		
		//Days Out of Stock is held in AM,7
		out_of_stock_label.setText(data.get(7).toString());
		
		//Lost Sale Factor Used is held in AM,8
		lost_sale_label.setText(data.get(8).toString());
		// Age Used is held in AM,9
		age_used_label.setText(data.get(9).toString());
		
		//Trend Factor Used is held in AM,10
		trend_factor_label.setText(data.get(10).toString());
		
		//Trend Cap Max Decrease  is held in AM,11
		trend_decrease_label.setText(data.get(11).toString());
		
		//Max Increase is held in AM,12
		trend_increase_label.setText(data.get(12).toString());
		
		//Exponential Smoothing Audit Info is held in AM,13  
		Audit_SES = data.get(13).raise(1);   
		//Holt Audit Info is held in AM,14
		Audit_Holt= data.get(14).raise(1);
		//Holt-Winters Audit Info is held in AM,15
		Audit_HoltWinters = data.get(15).raise(1);
    }

    /**
     * The order matters: the labels are created before the section builders add them, and
     * displayData(getData()) runs last, once every label is in place.
     */
    public void initContent() {
	// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes both keys work while focus is anywhere inside this
	// pane.
	InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	ActionMap amap = getActionMap();
	EAction action;
	
	action = new EAction(this) {
	    public void runAction(ActionEvent e) {
		AdvancedDemandAudit.this.closeWindow();
	    }
	};
	amap.put("audit_cancel_action", action);
	// F12 and Escape share one action name, so both close the window through the same EAction.
	imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12,0), "audit_cancel_action");
	imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), "audit_cancel_action");
	
	product_label = new JLabel();
	last_calc_label = new JLabel();
	demand_pattern_label = new JLabel();
	// Numeric values are right-aligned, while the three text values above keep the default
	// alignment.
	demand_period_label = new JLabel("",JLabel.RIGHT);
	out_of_stock_label = new JLabel("",JLabel.RIGHT);
	lost_sale_label = new JLabel("",JLabel.RIGHT);
	age_used_label = new JLabel("",JLabel.RIGHT);
	trend_factor_label = new JLabel("",JLabel.RIGHT);
	trend_increase_label = new JLabel("",JLabel.RIGHT);
	trend_decrease_label = new JLabel("",JLabel.RIGHT);
	
	// create, populate, and add the sub-sections to this panel
	JPanel one = new JPanel(new BorderLayout());
	one.add(createProductPanel(), BorderLayout.NORTH);
	one.add(createTransPanel(), BorderLayout.CENTER);
	JPanel two = new JPanel(new BorderLayout());
	two.add(createDemandPanel(), BorderLayout.NORTH);
	two.add(createTrendPanel(), BorderLayout.CENTER);
	
	JPanel buttons = new JPanel();
	// Mnemonics E, O and W give Alt-key access to the three buttons.
	EButton expSmoothing = new EButton("","Exponential Smoothing");
	expSmoothing.addActionListener(this);
	expSmoothing.setMnemonic('E');
	buttons.add(expSmoothing);
	EButton holt = new EButton("","Holt");
	holt.addActionListener(this);
	holt.setMnemonic('O');
	buttons.add(holt);
	EButton holtWinter = new EButton("","Holt-Winters");
	holtWinter.addActionListener(this);
	holtWinter.setMnemonic('W');
	buttons.add(holtWinter);
	EclipseStatusBar sb = new EclipseStatusBar();
	sb.add(new JLabel("Product  :  "+product.getID()), 10, .5);
	sb.add(new JLabel(product.getDescription()), 20, 1.0);
	
	//lay out the sections and the button panel
	setLayout(new BorderLayout());
	// The product and transaction sections fill the centre, the demand and trend sections sit on
	// the east side, and the buttons run along the bottom.
	add(one,BorderLayout.CENTER);
	add(two,BorderLayout.EAST);
	add(buttons,BorderLayout.SOUTH);
	// The title carries the branch because the same product can be audited per branch.
	setTitle("Demand Calculation Audit - Branch "+branch);
	displayData(getData());
    }
    
    /**
     * The border title repeats the product ID around the description label.
     */
    protected JPanel createProductPanel() {
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.add(product_label);
    	panel.setBorder(BorderFactory.createTitledBorder("Product Description (" + product.getID()+ ")"));
    	return panel;
    }
    
    /**
     * The three captions sit in column 0. The values in column 1 set gridy themselves because of the
     * gridx change, so row 0 holds the date, row 1 the demand period and row 2 the demand pattern.
     */
    protected JPanel createDemandPanel() {
    	JPanel panel = new JPanel(new GridBagLayout());
    	GridBagConstraints c = Tools.createConstraints();
    	
    	panel.add(new JLabel("Date Last Calculated"),c);
    	panel.add(new JLabel("Demand Period Used"),c);
    	panel.add(new JLabel("Demand Pattern"),c);
    	c.gridx++;
    	c.weightx = 1.0;
    	c.gridwidth = 2;
    	c.gridy = 0;
    	panel.add(last_calc_label,c);
    	c.gridwidth = 1;
    	c.gridy = 1;
    	panel.add(demand_period_label,c);
    	c.gridy = 2;
    	panel.add(demand_pattern_label,c);
    	
    	// Only this section gives its first value label a gridwidth of 2, so the date can span
    	// wider than the other values.
    	panel.setBorder(BorderFactory.createTitledBorder("Demand Information"));
    	return panel;
    }
    
    /**
     * Builds a three-column grid: captions, then values, then units. Two captions are help panels
     * whose extra text explains the figure. As a worked case of the age formula shown: with a lost
     * sales factor of 20 the multiplier is (100 - 20) / 100 = 0.8, and with 30 days out of stock
     * the factor is (365 - 30) / 365 ≈ 0.918. Because 0.918 > 0.8 the multiplier becomes 0.918, so
     * the used age is 365 × 0.918 ≈ 335 days.
     */
    protected JPanel createTransPanel() {
    	
    	// Each append adds one line of help text, and the empty strings leave blank lines between
    	// the formula steps.
    	EDynArray helpDescription = new EDynArray("");
    	helpDescription.append("Number of days the product's on-hand quantity was zero or less during the forecast period.");
    	UserAdditionalInformationPanel daysOutHelp = new UserAdditionalInformationPanel(this, "no_active", "Days out of Stock", null, helpDescription);
    	
    	EDynArray ageDescription = new EDynArray("");
    	ageDescription.append("Base Age = 365");
    	ageDescription.append("");
    	ageDescription.append("Multiplier = (100 - Lost Sales Factor) / 100");
    	ageDescription.append("Factor     = (Base Age - Days out of Stock) / Base Age");
    	ageDescription.append("");
    	ageDescription.append("IF Factor > Multiplier THEN Multiplier = Factor");
    	ageDescription.append("");
    	ageDescription.append("Used Age = Base Age * Multiplier");
    	UserAdditionalInformationPanel ageHelp=new UserAdditionalInformationPanel(this, "no_active", "Age Used", null, ageDescription);
    	
    	JPanel panel = new JPanel(new GridBagLayout());
    	GridBagConstraints c = Tools.createConstraints();
    	
    	
    	// The three items in each column are added in the same order (days out, lost sale, age),
    	// which keeps each caption, value and unit in the same order down its column.
    	panel.add(daysOutHelp,c);
    	panel.add(new JLabel("Lost Sale Factor Used"),c);
    	panel.add(ageHelp,c);
    	// Each gridx++ moves later additions one column to the right.
    	c.gridx++;
    	c.weightx = 1.0;
    	panel.add(out_of_stock_label,c);
    	panel.add(lost_sale_label,c);
    	panel.add(age_used_label,c);
    	c.gridx++;
    	c.weightx = 1.0;
    	// The units follow the value order: days out of stock is in days, the lost sale factor in
    	// percent and the used age in days.
    	panel.add(new JLabel("days"),c);
    	panel.add(new JLabel("%"),c);
    	panel.add(new JLabel("days"),c);
    	
    	panel.setBorder(BorderFactory.createTitledBorder("Transaction Information"));
    	return panel;
    }
    
    /**
     * Uses the same caption-then-value layout as the demand panel, but without gridwidth changes
     * or units.
     */
    protected JPanel createTrendPanel() {
    	JPanel panel = new JPanel(new GridBagLayout());
    	GridBagConstraints c = Tools.createConstraints();
    	panel.add(new JLabel("Trend Factor Used"),c);
    	panel.add(new JLabel("Trend Cap Max Increase"),c);
    	panel.add(new JLabel("Trend Cap Max Decrease"),c);
    	c.gridx++;
    	c.weightx = 1.0;
    	panel.add(trend_factor_label,c);
    	panel.add(trend_increase_label,c);
    	panel.add(trend_decrease_label,c);
    	
    	panel.setBorder(BorderFactory.createTitledBorder("Trend Information"));
    	return panel;
    } 
    
    
    /**
     * A demand table showing data.
     **/
    private class DemandPanel extends ContentPane {
        /**
         * Holds one audit array with the table built for its formula, shown as a separate dialog
         * over the product and branch of the outer pane.
         */
        private EclipseTable demandTable;
        private EDynArray demandArray;
        private String demandTitle;

        public DemandPanel(EDynArray demand, EclipseTable table, String title) {
            demandArray = demand;
            demandTable = table;
            demandTitle = title;
        }

        /**
         * The active IDs set here must use the names listed in validScreenIDs in
         * createDemandTableStructure, and they are passed to the table before its data is set.
         */
        public void initContent() {
            // Set data context
            setActiveID("ACTIVE_ID",  product.getID());
            setActiveID("PRODUCT_ID", product.getID());
            setActiveID("BRANCH_ID",  branch);

            demandTable.setActiveIDList(getActiveIDs());
            demandTable.setData(demandArray);

            // The status bar comes from the outer class, so it shows the outer pane's product ID.
            EclipseStatusBar statusBar = AdvancedDemandAudit.this.createStatusBar();

            setTitle(demandTitle);
            setLayout(new BorderLayout());
            add(demandTable.getScrollContainer(), BorderLayout.CENTER);
            add(statusBar, BorderLayout.SOUTH);
        }
    }
    
    /**
     * A fresh table is built on every call, so each dialog gets its own column layout and data.
     */
    private void showDemandTable(EDynArray demandArray, int mode, String title) {
        EclipseTable demandTable = createDemandTableStructure(mode);

        EclipseWindowController.showDialog(this, new DemandPanel(demandArray, demandTable, title), false, true);
    }
    /**
     * The mode selects the column count: 1 gives 8 columns, 2 gives 13, and any other value gives
     * 16. The first three columns are always Week, From and To; the rest are numeric formula terms
     * whose order must match the audit rows.
     */
    private EclipseTable createDemandTableStructure(int mode) {
    	int cols_size = 8;
    	
    	if(mode ==1) {
    		cols_size = 8;
    	}
    	else if(mode ==2) {
        	cols_size = 13;
        }
    	else {
    		cols_size = 16;
        }
        // The array length must equal the number of columns filled in below, or unfilled slots
        // stay null.
        EclipseTableColumn [] cols = new EclipseTableColumn [cols_size];
       
        TableView [] views = new TableView[1];
        
        
        if(mode ==1 ) {     //SES Formulas
        	cols[0] = TableColumnFactory.createReadOnlyColumn("Week", false, 15);
        	cols[1] = TableColumnFactory.createDateColumn("From", false, 15);
        	cols[2] = TableColumnFactory.createDateColumn("To", false, 15);
        	cols[3] = TableColumnFactory.createNumberColumn("(F.T.M)", 3, 0, false, 20);
        	cols[4] = TableColumnFactory.createNumberColumn("(ALPHA)", 3, 0, false, 20);
        	cols[5] = TableColumnFactory.createNumberColumn("(Y.T)", 3, 0, false, 20);
        	cols[6] = TableColumnFactory.createNumberColumn("(ALPHA.INV)", 3, 0, false, 20);
        	cols[7] = TableColumnFactory.createNumberColumn("(F.T)", 3, 0, false, 20);
            
            // The single Default view lists every column index in order, so it shows all columns
            // as created.
            views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
        }
        else if(mode ==2 ) { //Holt Formulas
        	cols[0] = TableColumnFactory.createReadOnlyColumn("Week", false, 15);
        	cols[1] = TableColumnFactory.createDateColumn("From", false, 15);
        	cols[2] = TableColumnFactory.createDateColumn("To", false, 15);
        	cols[3] = TableColumnFactory.createNumberColumn("(F.T.M)", 3, 0, false, 20);
        	cols[4] = TableColumnFactory.createNumberColumn("(B.T)", 3, 0, false, 20);
        	cols[5] = TableColumnFactory.createNumberColumn("(BETA)", 3, 0, false, 20);
        	cols[6] = TableColumnFactory.createNumberColumn("(L.T)", 3, 0, false, 20);
        	cols[7] = TableColumnFactory.createNumberColumn("(L.T.L)", 3, 0, false, 20);
        	cols[8] = TableColumnFactory.createNumberColumn("(BETA.INV)", 3, 0, false, 20);
        	cols[9] = TableColumnFactory.createNumberColumn("(B.T.L)", 3, 0, false, 20);
        	cols[10] = TableColumnFactory.createNumberColumn("(ALPHA)", 3, 0, false, 20);
        	cols[11] = TableColumnFactory.createNumberColumn("(Y.T)", 3, 0, false, 20);
        	cols[12] = TableColumnFactory.createNumberColumn("(ALPHA.INV)", 3, 0, false, 20);
            
            views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,11,12 });
        }
        else {
        	cols[0] = TableColumnFactory.createReadOnlyColumn("Week", false, 15);
        	cols[1] = TableColumnFactory.createDateColumn("From", false, 15);
        	cols[2] = TableColumnFactory.createDateColumn("To", false, 15);
        	cols[3] = TableColumnFactory.createNumberColumn("(F.T.M)", 3, 0, false, 20);
        	cols[4] = TableColumnFactory.createNumberColumn("(L.T)", 3, 0, false, 20);
        	cols[5] = TableColumnFactory.createNumberColumn("(ALPHA)", 3, 0, false, 20);
        	cols[6] = TableColumnFactory.createNumberColumn("(Y.T)", 3, 0, false, 20);
        	cols[7] = TableColumnFactory.createNumberColumn("(S.T)", 3, 0, false, 20);
        	cols[8] = TableColumnFactory.createNumberColumn("(ALPHA.INV)", 3, 0, false, 20);
        	cols[9] = TableColumnFactory.createNumberColumn("(L.T.L)", 3, 0, false, 20);
        	cols[10] = TableColumnFactory.createNumberColumn("(B.T.L)", 3, 0, false, 20);
        	cols[11] = TableColumnFactory.createNumberColumn("(B.T)", 3, 0, false, 20);
        	cols[12] = TableColumnFactory.createNumberColumn("(BETA)", 3, 0, false, 20);
        	cols[13] = TableColumnFactory.createNumberColumn("(BETA.INV)", 3, 0, false, 20);
        	cols[14] = TableColumnFactory.createNumberColumn("(GAMMA)", 3, 0, false, 20);
        	cols[15] = TableColumnFactory.createNumberColumn("(GAMMA.INV)", 3, 0, false, 20);
            
            views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,11,12,13,14,15 });
        	
        }
        
        // Attribute 1 lists the three screen ID names, in values 1 to 3, that the view manager
        // accepts.
        EDynArray validScreenIDs = new EDynArray();
        validScreenIDs.set(1, 1, "ACTIVE_ID");
        validScreenIDs.set(1, 2, "PRODUCT_ID");
        validScreenIDs.set(1, 3, "BRANCH_ID");

        DefaultViewManager demandViewManager = new DefaultViewManager(cols, views, this, validScreenIDs);

        // The table is set editable and gets the help ID demandTable before being returned
        // unpopulated; DemandPanel supplies its data.
        EclipseTable table = new EclipseTable(demandViewManager, false, false, false);
        table.setHelpID("demandTable");
        table.setEditable(true);

        return table;
    }

    
    /**
     * Builds the status bar for the demand dialog: the product ID on the left and the view-only
     * label taking the extra width.
     */
    private EclipseStatusBar createStatusBar() {
	EclipseStatusBar bar = new EclipseStatusBar();
	
	bar.add("", new JLabel("Product: " + product.getID()), 12, 0.0);
	
	bar.add(getViewOnlyLabel(), 7, 1.0);

	// These constraints place the bar at column 0, row 1, anchored west and filling horizontally,
	// and are registered for it on a local GridBagLayout.
	GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
	c.gridx=0;
	c.gridy=1;
	c.gridheight=1;
	c.gridwidth=1;
	c.anchor=GridBagConstraints.WEST;
	c.fill=GridBagConstraints.HORIZONTAL;
	c.weightx=.16;
	c.weighty=.16;
	
	gridbag.setConstraints(bar,c);

	
	return bar;
    }
    
    /**
     * The name is taken from ProductInventoryAudit; it is passed to the error log dialog in
     * getData and also names the logger.
     */
    private static final String CLASS_NAME = ProductInventoryAudit.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
