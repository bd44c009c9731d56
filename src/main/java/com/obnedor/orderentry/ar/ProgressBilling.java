/*
 * Maintains an order's progress billing schedule: header fields for the order totals, number of
 * billings and followup date, an eight-column table of billing rows, print flags, and a button
 * that creates the next billing. frameOpened loads stored data through PROGRESS.BILLING.GET.DATA
 * into the fields and table. Edits to the percent or amount columns go through recalculateTable,
 * which spreads the remainder over unbilled rows. Creating a billing calls OE.CREATE.PROG.BILL and
 * then writes the schedule back through PROGRESS.BILLING.UPD.DATA. Credit/rebill inserts credit
 * and/or rebill rows after a billed row and creates a generation for each, and the changed flag
 * decides whether closing prompts a save.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.Currency;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.orderentry.CreditRebillController;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.JPanel;

public class ProgressBilling extends ContentPane implements InputChangeListener, EditabilityVerifier
{
	/**
	 * Opens in edit mode with this pane as the dialog parent and no credit/rebill on open.
	 */
	public ProgressBilling(Ledger order, Currency currency){
		this(order, currency, false, null); 
	}		
    public ProgressBilling(Ledger order, Currency currency, boolean viewOnly) {
		this(order, currency, viewOnly, null);
    }
    public ProgressBilling(Ledger order, Currency currency, boolean viewOnly, ContentPane parent){
    	this(order, currency, viewOnly, parent, false, 0);
    }
    /**
     * Full constructor that the shorter ones delegate to. Widgets are not built here but in
     * initContent, so this only stores state and reads the bill-to entity for the title.
     * rebill_flag makes frameOpened start a credit/rebill at once, and a nonzero initial_gen picks
     * the target row by matching instead of by selection.
     */
    public ProgressBilling(Ledger order, Currency currency, boolean viewOnly, ContentPane parent, boolean rebill_flag, int initial_gen)
    {
        this.order = order;
		this.currency = currency;
		// Field 1 of the bill-to ENTITY record supplies the name shown in the title and used as
		// the change-log key in displayLog.
		String billToId = order.getEField(Ledger.BILL_TO_ENTITY).toString();
		entData = Tools.readRecord("ENTITY", billToId);
		title = "Progress Billing " + order.getID() + " " + entData.get(1).toString();
		view_only = viewOnly;
		// A null parent leaves the field at its initializer, this pane, so parent is never null
		// afterwards.
		if (parent != null){
			this.parent = parent;
		}
		
		this.rebill_flag = rebill_flag;
		this.initial_gen = initial_gen;
    }	

    @Override
	public boolean hasExternalMenus(){
		return true;
	}
	
	/**
	 * Menu items send their label text as the action command, so these strings must match the
	 * labels added in getExternalMenus; an unmatched command does nothing.
	 */
	protected void menuActionPerformed(ActionEvent evt){
		String command = evt.getActionCommand();
		if (command.equals("Save")){
			saveData();
		}
    else if (command.equals("Delete")){
      deleteProgressBilling();
    }
		else if (command.equals("Exit")){
			closeWindow();
		}
		else if (command.equals("Change Log")){
			displayLog();
		}
		else if (command.equals("Switch To Edit Mode")){
			doSwitchEditMode();
		}
		else if (command.equals("Credit/Rebill")){
			doCreditRebill();
		}
		
	}

	/**
	 * Finds the billed row to reverse, asks CreditRebillController which action to take, then
	 * builds a small array for addRebillingsToTable. That array holds the new row count in field
	 * 1, one amount per row in field 2, the matching "Credit" or "Rebill" tag in field 3 and the
	 * row's percent in field 4.
	 */
	private void doCreditRebill(){
		
		try{
			int row = -1;
			// With an initial_gen from the constructor, each row's eighth value is checked against
			// it; if several match, the last one wins, and the row stays -1 when none does.
			if (initial_gen != 0){
				EDynArray tmp = new EDynArray();
				tmp = billingsTbl.getData();
				for(int i = 1; i <= tmp.dcount(); i++){
					if (Tools.findString(initial_gen, tmp.get(i, 8))){
						row = (i-1);
					}
				}
			} else {
				row = billingsTbl.getSelectedRow();
				if (row == -1){
					EclipseOptionPane.showErrorMessage("Progress Billing Error", parent,
							"Please select a valid billed generation");
					return;
				}
			}
			
			// Column 7 receives the invoice id in doCreateBilling, so Tools.locate finds the order
			// generation whose INVOICE_ID matches; zero or less means no generation was billed
			// with it.
			String invn = billingsTbl.getIDValueAt(row, 7);
			String perc = billingsTbl.getIDValueAt(row, 3);
			int gen = Tools.locate(invn, order.getAllGensField(Ledger.INVOICE_ID), 1, 1);
			if (gen <= 0){
				EclipseOptionPane.showErrorMessage("Progress Billing Error", parent,
						"Please select a valid billed generation");
				return;
			}
			CreditRebillController crbc = new CreditRebillController(order, parent.getDialogParent());
			EDynArray returnValues = crbc.doPBCreditRebillSetup(gen);
			// A null result means the setup dialog was cancelled, so nothing is changed.
			if (returnValues == null)	return;
			String rebill_action = returnValues.toString(1);
			String reason = returnValues.toString(3);
			// Stored for doCreateBilling, which sends it as the original invoice with the reason.
			originalInvn = invn;
						
			if (rebill_action.equals("Credit Only")){ //Create One Billing Generation with a Credit
				// A credit reverses the billed amount in column 5: a row billed 150000 yields
				// -150000 here, while a rebill keeps 150000.
				double to_credit = (Tools.uniDouble(billingsTbl.getIDValueAt(row, 5)) * -1);
				EDynArray data = new EDynArray();
				data.set(1,1);
				data.set(2, to_credit);
				data.set(3, "Credit"); //Keep track of which gen is the credit and which is the rebill					
				data.set(4, perc);
				
				addRebillingsToTable(data, reason, row);				
			}
			else if (rebill_action.equals("Rebill Only")){ //Create One Billing Generation with a Rebill
				double to_rebill = Tools.uniDouble(billingsTbl.getIDValueAt(row, 5));
				EDynArray data = new EDynArray();
				data.set(1,1);
				data.set(2,to_rebill);
				data.set(3, "Rebill");//Keep track of which gen is the credit and which is the rebill
				data.set(4, perc);
				
				addRebillingsToTable(data, reason, row);
			}
			else if (rebill_action.equals("Both Credit and Rebill")){ //Create two Billing Generations with a Credit and a Rebill
				double to_credit = (Tools.uniDouble(billingsTbl.getIDValueAt(row, 5)) * -1);
				double to_rebill = Tools.uniDouble(billingsTbl.getIDValueAt(row, 5));
				EDynArray data = new EDynArray();
				// Two new rows: value 1 of fields 2 and 3 is the credit and value 2 the rebill,
				// which addRebillingsToTable inserts and sends in that order.
				data.set(1,2);
				data.set(2,1,to_credit);
				data.set(2,2,to_rebill);
				data.set(3,1,"Credit"); //Keep track of which gen is the credit and which is the rebill
				data.set(3,2,"Rebill");	
				data.set(4, perc);
				
				addRebillingsToTable(data, reason, row);
			}			
		}
		catch ( Exception e )
		{
			String msg = "Error encountered while performing a credit rebill.";
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		
	}
	
	private void doSwitchEditMode(){
		// Editing is refused outright when the pane was opened from a view-only OrderEntry window.
		if( parent.isViewOnly() && parent.getClass().equals(OrderEntry.class) ){
			EclipseOptionPane.showErrorMessage("Progress Billing Error", parent,
					"This order is view-only and cannot be edited.");
			return;
		}
		 
		String authorizedUser = Authorization.getAuthorization( this,
				"User is not authorized to create Progress Billing generations.", "AR.PROG.BILL.INQ",  0);
		// An empty user name from the authorization check means the user was denied, so the mode
		// stays view-only.
		if( authorizedUser.equals("") ) return;
		// The item is disabled so it cannot be chosen again once editing is on.
		switchModeMenu.setEnabled(false);
		view_only = false;
		setViewOnly(view_only);
	}
	
	private void displayLog(){
		EclipseWindowController.createWindow(parent, new MaintenanceLog("PROGRESS.BILLING",
				order.getID(), entData.get(1).toString()));
	}
    
    /**
     * View-only state is applied before loadData so the loaded values land in widgets that already
     * have the right editability. The credit/rebill runs last because it reads table rows that
     * loadData fills.
     */
    @Override
	public void frameOpened(EclipseFrameEvent evt)
    {
    	setViewOnly(view_only);
    	loadData();
    	//Immediately create a Progress Billing with a Credit or Rebill
    	if (rebill_flag) doCreditRebill();
    }
    @Override
	public void actionPerformed( ActionEvent evt )
    {
    	// Menu items and the create button both report here; the menu dispatch runs first and the
    	// button is then matched by source.
    	menuActionPerformed(evt);
    	if( evt.getSource().equals(createBilling) ) doCreateBilling();
    }
	
	/**
	 * Public entry for a plain billing with no reason or type, so argument 8 is left unset.
	 */
	public String doCreateBilling(Ledger order, int nextBill, EDynArray billData)	{
		return doCreateBilling(order, nextBill, billData, null, null);
	}
    /**
     * doCreateBilling
     * 
     * Call OE.CREATE.PROG.BILL, update the order, generate a new billing,
     * and write the progress data back to the order record as well.
     * 
     * @param order		Ledger object, typically laid out in the calling class.
     * @param nextBill	int specifying which billing we're generating
     * @param billData	EDynArray of prog. billing info
     * @return			String result message or empty if no problems
     */
	public String doCreateBilling(Ledger order, int nextBill, EDynArray billData, String reason, String type)
	{
		String ret = "";
		// Saved so that a billing that fails after the generation exists can put the order back on
		// its previous generation.
		int prevGen = order.getGen();
    	OESubroutine sub = new OESubroutine(order, "OE.CREATE.PROG.BILL", 9, true);
    	sub.setArg(0, order.getID());
		sub.setArg(1, order.getField(Ledger.SHIP_BRANCH));
    	sub.setArg(2, order.getField(Ledger.BILL_TO_ENTITY));
    	sub.setArg(3, order.getField(Ledger.SHIP_TO_ENTITY));
    	sub.setArg(4, billData);
    	// Only credit/rebill calls pass a reason; then argument 8 also carries originalInvn, which
    	// doCreditRebill sets first.
    	if (reason != null){
    		//Add reason and original invoice_id to argv[8]
    		EDynArray pbData = new EDynArray();
    		pbData.set(1, originalInvn);
    		pbData.set(2, reason);
    		pbData.set(3, type);
    		sub.setArg(8, pbData);
    	}
    	try
    	{
     		sub.call();
    		// Argument 7 returns the error text; any non-empty text skips all follow-up work and
    		// is returned as the result.
    		String err = sub.getArg(7);
    		if(!err.equals(""))	ret = err;
    		else
    		{
                // Argument 5 returns the new generation number, which is moved to status "I"
                // before its invoice id is read.
                int gen = Tools.uniInt(sub.getArg(5));
                String errUpdStatus = OrderTools.updateStatus(parent, order, "I", gen);//utility update by generation
                int inv = Tools.uniInt(order.getField(Ledger.INVOICE_ID, gen));
                // The billing is kept only when the new generation got a positive invoice id and
                // the status update reported no error.
                if((inv> 0) && (errUpdStatus.equals("")))
                {
                	if(billData==null) {billData = new EDynArray();}
                	// Argument 4 as returned by the subroutine is stored in position 0, and the
                	// invoice id is put at field 6, value 8, subvalue nextBill, which is the Gen #
                	// cell of that billing row. For billing 3 with invoice 12345, the schedule's
                	// (6, 8, 3) becomes 12345 before it is saved and set on the order.
                	billData.set(0, sub.getArg(4) );
    				billData.set( 6, 8, nextBill , inv);
    				updateData(order.getID(), billData);//now the generation has the invoiceId
                	order.setProgressBilling(billData);
    				// The followup date belongs to the billing just created, so it is cleared once
    				// that billing exists.
    				if (followupDate != null) followupDate.setDate("");
                }
                else
                {//we delete the new generation automatically
	             	// OE.DEL.GEN removes the half-made generation, with "1" marking the run as
	             	// automatic; the order is then reset to prevGen.
	             	OESubroutine subDel = new OESubroutine(order, "OE.DEL.GEN", 3, true);
	            	subDel.setArg(0, order.getID());
	            	subDel.setArg(1, gen);
	            	subDel.setArg(2, "1");//automatic Process
	            	subDel.call();
	            	order.setGen(prevGen);
	            	ret = "Process aborted. Progress billing information not updated.";
                }
           }
	    } catch ( SessionException e )
		{
			LOGGER.error("encountered an error calling OE.CREATE.PROG.BILL", e);
			ret = "encountered an error calling OE.CREATE.PROG.BILL";
		}
		return ret;
	}
	/**
	 * Button path: a plain billing with no reason or type.
	 */
	private boolean doCreateBilling(){
		return doCreateBilling(null, null);
	}
	private boolean doCreateBilling(String reason, String type){
		boolean ret = false;
		// Snapshot of every field and table row taken before the call, so the same array receives
		// the invoice id.
		progBillData = progBillData();
		// getNextBill is the 0-based index of the first row without a generation, or -1 when every
		// row has one, in which case nothing is created. Rows with generations, generations and an
		// empty one give index 2, so billing number 3 is sent.
		if (getNextBill() >= 0){
			nextBilling = (getNextBill() + 1);
			String err = doCreateBilling(order, nextBilling, progBillData, reason, type);
			if (err.equals("")){
				// Reloads the widgets from the array doCreateBilling just updated; false treats it
				// as stored data, so flags and originalGen come from it.
				setDataIntoFields(progBillData, actualOrderTotal.getID(), false);
				ret = true;
				changed = false;
				progBillingSaved = true;
			} else {
				EclipseOptionPane.showErrorMessage("invalidNumberBillings", parent, err); 
			}
		}
		return ret;
	}

	@Override
	public Component[] getExternalMenus(){
		// Two menus, File and Edit. Items passed true in the fifth argument are the ones tied to
		// editing, while Switch To Edit Mode is enabled only when the pane opens view-only.
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, false);
		//Setting Delete action
    menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, true, false);
    
		switchModeMenu= menus[0].addItem("Switch To Edit Mode", KeyEvent.VK_S, KeyEvent.VK_1, this, false, false);
		if(!view_only)
		{
			switchModeMenu.setEnabled(false);
		}
		menus[0].addSeparator();
		menus[0].addItem("Change Log", KeyEvent.VK_L, KeyEvent.VK_L, this, false, false);
		menus[0].addSeparator();
		// Turning off input verification lets Exit take focus even when the focused field fails
		// validation.
		menus[0].addItem("Exit", 0, 0, this, false, false).setVerifyInputWhenFocusTarget(false);
		
		menus[1] = new EMenu("Edit", 'E');
		menus[1].setParentPane(this);
		menus[1].addItem("Credit/Rebill", KeyEvent.VK_R, KeyEvent.VK_R, this, true, false);

		return menus;
	}

	@Override
	public void initContent()
	{
		// Header goes north, the table fills the centre and the print flags and button sit
		// bottom-left, with an empty label filling the east side.
		setLayout( new BorderLayout( ) );
		JPanel jp = new JPanel( new BorderLayout( ) );
		//Set sections:
		add( buildUp( ), BorderLayout.NORTH );
		add( buildCenter( ), BorderLayout.CENTER );
		jp.add( buildBottom( ), BorderLayout.WEST );
		jp.add( new ELabel("",""), BorderLayout.EAST );
		add( jp, BorderLayout.SOUTH );
		//Set view_Only:
		addViewOnlyComponent( orderTotal );
		addViewOnlyComponent( numBillings );
		addViewOnlyComponent( followupDate );
		addViewOnlyComponent( billingsTbl );
		addViewOnlyComponent( printShipments );
		addViewOnlyComponent( printOrderSum );
		addViewOnlyComponent( createBilling );
	}
	@SuppressWarnings("unused")
	public JPanel buildUp( ){
		JPanel panel = new JPanel( new BorderLayout( ) );
        InputPanel pan = new InputPanel();
    	// Stored order total, shown with two decimals in the given currency; it is read-only and
    	// may be negative.
    	orderTotal = new NumberInput( "billingOrderTotal", 2, 2, true, currency );
    	numBillings = new NumberInput( "billingNumBills", 0 );
    	followupDate = new DateInput( "billingFllwDt" );
    	orderTotal.setPreferredWidth( 10 );
    	numBillings.setPreferredWidth( 5 );
    	followupDate.setPreferredWidth( 8 );
    	orderTotal.setEditable(false);
    	orderTotal.setNegativesAllowed(true);
    	orderTotal.displayNullAsZero(true);
    	// Changes to the billing count and followup date come back to inputValueChanged, where
    	// each has its own handling.
    	numBillings.addInputChangeListener( this );
    	followupDate.addInputChangeListener( this );
    	pan.add( new ELabel("Total of Order","Total of Order"), orderTotal );
    	pan.add( new ELabel("How many Billings?","How many Billings?"), numBillings );
    	pan.add( new ELabel("Followup Date in Progress Billing Queue", "Followup Date in Progress Billing Queue"),followupDate);
    	panel.add( pan, BorderLayout.WEST );
    	
    	InputPanel ip = new InputPanel();
        // Current order total as returned by the get-data subroutine; recalculateTable compares it
        // with the stored total to decide on a Balance row.
        actualOrderTotal = new NumberInput( "ActualOrderTotal", 2, 2, true, currency );
        actualOrderTotal.setPreferredWidth( 10 );
    	actualOrderTotal.setEditable(false);
    	ip.add( new ELabel("CurrentOrderTotal","Current Order Total"), actualOrderTotal);
    	
    	// Two blank label pairs pad the right-hand panel so it lines up with the three rows on the
    	// left.
    	ip.add( new ELabel(" ", " "), new ELabel(" "," "));
    	ip.add( new ELabel(" ", " "), new ELabel(" "," "));
    	panel.add( ip, BorderLayout.EAST );
    	
    	return panel;
	}
	@SuppressWarnings("unused")
	public Container buildCenter( )
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[8]; 
		cols[0] = TableColumnFactory.createInputTableColumn("Billing #", null, 5, false, false, 8);
		cols[1] = TableColumnFactory.createDateColumn("Est Date",true, 15);
		cols[2] = TableColumnFactory.createInputTableColumn("Description", null, 35, false, false, 25);
		cols[3] = TableColumnFactory.createInputTableColumn("% to Bill", null, 10, false, false, 10);
		cols[4] = TableColumnFactory.createNumberColumn("to Bill", 2, 2, true, true, false, true, 10 );
		cols[5] = TableColumnFactory.createNumberColumn("Billed", 2, 2, false, true, false, true, 10,-1,-1,0,null);
		cols[6] = TableColumnFactory.createNumberColumn("Paid", 2, 2, false, true, false, true, 10);
		cols[7] = TableColumnFactory.createInputTableColumn("Gen #", null, 5, false,false);
		
		// The three amount columns show totals.
		cols[4].setIsTotaled( true );
		cols[5].setIsTotaled( true );
		cols[6].setIsTotaled( true );
		
		cols[0].setEditable( false );
		cols[7].setEditable( false );
		// The verifier decides per cell editability and row colour, and table edits come back
		// through inputValueChanged(TableInputChangeEvent).
		billingsTbl = new EclipseTable ( cols, false, false, true );
		billingsTbl.setEditabilityVerifier( this );
		billingsTbl.addTableInputChangeListener( this );
		//Set help id
        billingsTbl.setHelpID( "progressBillingTable" );
        //Disable sorting and reordering
        EclipseTableHeader hed = (EclipseTableHeader) billingsTbl.getTableHeader();
        // Rows must stay in billing order because the billing number is the row index plus one and
        // getNextBill scans from the top.
        hed.setSortable(false);
        hed.setReorderingAllowed(false);
    	
        return billingsTbl.getScrollContainer();
	}
	@SuppressWarnings("unused")
	public JPanel buildBottom(){
		InputPanel pan = new InputPanel();
    	printShipments = new InputField( "billingPrtShip", new YNValidation(), 5, false );
    	printOrderSum = new InputField( "billingPrtOrdSum", new YNValidation(), 5, false );
    	createBilling = new EButton( "billingCreateBtn" ,"Create Progress Billing Now");
    	billNumberLbl = new ELabel( "billingNumber" );
    	printShipments.addInputChangeListener( this );
    	printOrderSum.addInputChangeListener( this );
    	createBilling.addActionListener( this );

    	pan.add( new ELabel("Print Shipment Invoice?","Print Shipment Invoice?"), printShipments);
    	pan.add( new ELabel("Print Product Detail?","Print Product Detail?"), printOrderSum);
    	pan.add( new ELabel("","") );
    	pan.add( createBilling );
    	pan.add( billNumberLbl);

		return pan;
	}
	
	/**
	 * Decides if a cell may be edited and also recolours its row as a side effect. A row with any
	 * billed amount turns grey and is locked; unbilled rows get alternating blue and white
	 * stripes.
	 */
	public boolean verifyEditability( int row, int column ){
		double val = Tools.uniDouble( billingsTbl.getIDValueAt( row, 5 ) );
		boolean ret = true;
		if(val != 0.00){
			billingsTbl.setRowColor(row, new Color(224,224,224));
			ret = false;
		}else{
			if( (row&1) == 0 ) billingsTbl.setRowColor(row, new Color(230,240,250) );
			else billingsTbl.setRowColor(row, new Color(255, 255, 255) );
			
		}
		
		// On the Balance row, found by its percent display text, the billing number and every
		// column from percent onward are locked.
		if ( ((billingsTbl.getDisplayValueAt( row , 3)).equals(balanceStr)) && ((column > 2) || (column == 0))) ret = false;
		// Billing number, paid and Gen # columns are never editable.
		if ( (column > 5) || (column == 0) ) ret = false;
		
		return ret;
	}

 	public void inputValueChanged( InputChangeEvent evt )
 	{
 		
		// A new billing count is accepted only through doChangeBillings, whose result becomes the
		// changed flag.
		if ( evt.getSource().equals( numBillings ) ){
			 changed = doChangeBillings( evt );		
		}else if (evt.getSource().equals( followupDate ) ) {
				//Allow maintenance of the followup date previous to the creation of new billings
				//Save the date in the billing table
				billingsTbl.setIDValueAt( followupDate.getEclipseDate(), (getNumOfBilled()), 1, false );
				changed = true;
		}else{
			changed = true;
		}
	}
	/**
	 * Accepts a new count only while billed amounts are below the current order total and the
	 * count exceeds the rows already billed; otherwise the old value is restored. With 3 billed
	 * rows, entering 3 or 2 is refused with the message naming 3.
	 */
	private boolean doChangeBillings( InputChangeEvent evt ){
		boolean ret = false;
		if( canChangeNumOfBilling() ){
			int numBill = getNumOfBilled();
			if( Tools.uniInt( evt.getNewID() ) > numBill ){
				addBillingsToTable( numBillings.getID().toString() );
				ret = true;
			}else{
				EclipseOptionPane.showErrorMessage("invalidNumberBillings",parent,"The numbers of Billings cannot be less than "+numBill);
				numBillings.setValue( evt.getOldID() );
			}
		}else{
			EclipseOptionPane.showErrorMessage("invalidNumberBillings",parent,"The numbers of Billings cannot be changed");
			numBillings.setValue( evt.getOldID() );
		}
		return ret;
	}
	private int getNumOfBilled(){
		int retval = 0;
		// The loop stops before the last table row, so a billed last row is not counted.
		int tblSize = billingsTbl.getRowCount()-1;
		double billedAmt = 0;
		for( int x = 0 ; x < tblSize ; x++ ){
			billedAmt = Tools.uniDouble( billingsTbl.getDisplayValueAt(x, 5) );
			if( billedAmt != 0 ){
				retval++;
			}
		}
		return retval;
	}
	private int getNextBill(){
		int retval = 0;
		int tblSize = billingsTbl.getRowCount();
		int gen = 0;
		for( int x = 0 ; x < tblSize ; x++ ){
			// Counts leading rows whose eighth column is a positive number and stops at the first
			// that is not.
			gen = Tools.uniInt(billingsTbl.getDisplayValueAt(x, 7));
			if( gen <= 0 ){
				break;
			}
			retval++;
		}
		// Every row has one, so there is no row left to bill.
		if  (retval == tblSize){
			retval = -1;
		}
		return retval;
	}
	
	private boolean canChangeNumOfBilling(){
		boolean retval = false;
		int tblSize = billingsTbl.getRowCount();
		double billedAmt = 0;
		// The local total shadows the field of the same name and is compared with the billed sum:
		// 600.00 billed of 1000.00 allows a change, while 1000.00 billed does not.
		double actualOrderTotal = Tools.uniDouble(this.actualOrderTotal.getDisplayString());
		for( int x = 0 ; x < tblSize ; x++ ){
			billedAmt += Tools.uniDouble( billingsTbl.getDisplayValueAt(x, 5) );
		}
		if( billedAmt < actualOrderTotal ) retval = true;
		return retval;
	}
	
	
	public void inputValueChanged( TableInputChangeEvent evt ){
		int col  = evt.getColumn();
		int row = evt.getRow();
		// Only percent and amount edits trigger a recalculation; when it refuses the value, the
		// old one is written back. Any edit marks the pane changed.
		if( col == 3 ){
			if ( !( recalculateTable( row, col, Tools.uniDouble(evt.getNewID()) ) ) ) billingsTbl.setValueAtAbsolute( evt.getOldID() , row, col, false );
		}
		else if( col == 4 ){
			if ( !( recalculateTable( row, col, Tools.uniDouble(evt.getNewID()) ) ) ) billingsTbl.setValueAtAbsolute( evt.getOldID() , row, col, false );
		}
		changed = true;
	}
	
	/**
	 * Both inputs are rounded to two decimals first, then the result: 25 percent of 1234.56 gives
	 * 308.64.
	 */
	private double getToBillAmt( double orderTotal , double PercentageToBil ){
		double retVal = 0;
		DecimalFormat df = new DecimalFormat("#.00");
		PercentageToBil = Tools.uniDouble(df.format(PercentageToBil));
		orderTotal = Tools.uniDouble(df.format(orderTotal));
		retVal = Tools.uniDouble(df.format((PercentageToBil/100)*orderTotal));
		return retVal;
	}
	
	/**
	 * Inverse of getToBillAmt, rounded to two decimals: 308.64 of 1234.56 gives 25.00.
	 */
	private double getPercentageToBill(double orderTotal, double toBill){
		double retVal = 0;
		DecimalFormat df = new DecimalFormat("#.00");
		toBill = Tools.uniDouble(df.format(toBill));
		orderTotal = Tools.uniDouble(df.format(orderTotal));
		retVal = Tools.uniDouble(df.format( (toBill/orderTotal)*100 ));
		return retVal;
	}
	
	public boolean recalculateTable(int rowChanged, int colChanged, double newValue){
		return recalculateTable(rowChanged, colChanged, newValue, false);
	}
	
	/**
	 * Rebuilds percent and amount columns around one edit. Rows above rowChanged and rows with a
	 * billed amount are locked and keep their values, the edited row takes the new value, and
	 * later unbilled rows share what is left equally. The last unbilled row then absorbs rounding
	 * so the schedule adds up to the total. rowChanged -1 with colChanged -1 spreads evenly over
	 * all unbilled rows, and a credit/rebill call leaves free rows untouched. Returns false after
	 * showing an error when a limit is exceeded.
	 */
	public boolean recalculateTable(int rowChanged, int colChanged, double newValue, boolean isCreditRebill){
		
		DecimalFormat df = new DecimalFormat("#.00");
		boolean allBilled = true;
		int billingToBill = 1;
		int totalFree = 0;
		double billingToBillAmt = 0;
		boolean retval = true;
		double percToBillRow = 0;
		double percToBillLock = 0;
		double restPercToBill = 0;
		double toBillLock = 0;
		double toBillRow = 0;
		double restToBill = 0;
		double sumToBill = 0;
		double totalPerc = 0;	
		
		int numBill = billingsTbl.getRowCount();
		// The stored totals are in hundredths; oconvMR with 2 turns them into decimal amounts,
		// e.g. 123456 becomes 1234.56.
		double orderTotal = Tools.uniDouble(Tools.oconvMR(actualTotal,2));		
		double originalOrderTotal = Tools.uniDouble(Tools.oconvMR(originalTotal,2));		
		// Removed so the setValueAt calls below do not re-enter inputValueChanged; every return
		// path adds it back.
		billingsTbl.removeTableInputChangeListener(this);
		double billedAmt = 0;
		
		for(int x = 0 ; x < numBill;x++){
			billedAmt = Tools.uniDouble(billingsTbl.getIDValueAt(x, 5)); 
			// billingToBill ends as one more than the count of locked rows, the 1-based number of
			// the next billing.
			if( ( (x < rowChanged) && (rowChanged != -1) ) || billedAmt != 0 ){
				toBillLock += Tools.uniDouble(Tools.oconvMR(billingsTbl.getIDValueAt(x, 4),2));
				percToBillLock += Tools.uniDouble(billingsTbl.getIDValueAt(x, 3));
				billingToBill++;
			}else{
				// The edited row is free but not counted, since it gets its own value rather than
				// a share.
				if ( x!= rowChanged ) totalFree++;
				allBilled = false;				
			}
		}
		
		// Percent edit. With total 1000.00, 200.00 locked, 30 percent entered and two other free
		// rows: the row gets 300.00 and each other row (1000 - 500) / 2 = 250.00, i.e. 25 percent.
		if(colChanged == 3){
			percToBillRow = newValue;
			toBillRow = getToBillAmt(orderTotal, percToBillRow);
			restPercToBill = getPercentageToBill(orderTotal, ( ( orderTotal- ( toBillRow+toBillLock ) )/totalFree ) );
			restToBill = getToBillAmt(orderTotal, restPercToBill);
		}else{
			if(colChanged == 4){
				// Amount IDs are in hundredths, so 30000 becomes 300.00. The rest share is
				// computed as a percent: (100 - (20 + 30)) / 2 = 25, which is then turned back
				// into an amount.
				toBillRow = newValue/100;
				percToBillRow = getPercentageToBill(orderTotal, toBillRow);
				restToBill = getToBillAmt(orderTotal, ( ( 100-(percToBillLock+percToBillRow) )/totalFree) );
				restPercToBill = getPercentageToBill(orderTotal, restToBill);
			}
			else{
				// Even split: with 1000.00, nothing locked and three free rows, each gets 33.33
				// percent, or 333.30. totalFree is forced to 1 so the division works when no row
				// is free.
				if( !isCreditRebill ){
					if ( totalFree == 0 ) totalFree = 1;
					newValue = getToBillAmt(orderTotal, ((100-percToBillLock)/totalFree));
					toBillRow = newValue;
					percToBillRow = getPercentageToBill(orderTotal, toBillRow);
					restToBill = toBillRow;
					restPercToBill = percToBillRow;
				}
			}
		}
		
		// The limits apply only to the column that was edited; the message shows the most that can
		// still be entered.
		if ( ( ( (percToBillLock+percToBillRow) > (100) ) && (colChanged == 3) ) ){
			EclipseOptionPane.showErrorMessage("invalid%Bill",parent,"The percentage to bill cannot be higher than "+df.format(100-percToBillLock)+"%.");
			billingsTbl.addTableInputChangeListener( this );
			retval = false;
			return retval;
		}else if( ( ((toBillLock+toBillRow) > orderTotal) && (colChanged == 4)) ){
			EclipseOptionPane.showErrorMessage("invalidToBill",parent,"The bill amount cannot be higher than $"+df.format(orderTotal-toBillLock)+".");
			billingsTbl.addTableInputChangeListener( this );
			retval = false;
			return retval;
		}
		
		
		String percToBillRowStr = df.format(percToBillRow);
		// Amounts go back into the table in hundredths via iconvMR, while percents stay as
		// two-decimal text.
		String toBillRowStr = Tools.iconvMR(toBillRow, 2);
		String restToBillStr = Tools.iconvMR(restToBill, 2);
		String restPercToBillStr =  df.format(restPercToBill);

		int y = 0;
		double tmpData = 0;
		for(y = 0 ; y < numBill;y++){
			
			billedAmt = Tools.uniLong(billingsTbl.getIDValueAt(y, 5));
			if ( billedAmt == 0 ){
				// Rows with a billed amount are never overwritten here; only unbilled rows take
				// new values.
				if( y == rowChanged ){
					billingsTbl.setValueAt( percToBillRowStr , y , 3 );
					billingsTbl.setValueAt( toBillRowStr , y , 4 );
				}else{
					// Rows after the edit, or all free rows on a reset, get the shared values,
					// zero billed and paid, and are renumbered as row index plus one.
					if ((y > rowChanged) || (rowChanged == -1) ){
						billingsTbl.setValueAt( restPercToBillStr , y , 3 );
						billingsTbl.setValueAt( restToBillStr , y , 4 );
						billingsTbl.setValueAt( 0.0 , y , 5 );
						billingsTbl.setValueAt( 0.0 , y , 6 );
						billingsTbl.setValueAt( (y+1) , y , 0);
					}
				}
			}else{
				// A hundredths amount divided by the decimal total gives a percent directly: 30000
				// / 1000.00 = 30.00.
				tmpData = Tools.uniDouble(billingsTbl.getIDValueAt(y, 4)) / orderTotal;
				billingsTbl.setValueAt( df.format(tmpData) , y , 3 );
			}
			totalPerc += Tools.uniDouble( billingsTbl.getIDValueAt( y , 3) );
			sumToBill += Tools.uniDouble( billingsTbl.getIDValueAt( y , 4) );
			// The result is discarded; the call refreshes the row's editability and colour.
			billingsTbl.isCellEditable( y , 4 );	 
		}
		
		// Once every row is billed and the current total differs from the stored one, a Balance
		// row is added for the difference.
		if ( ( allBilled ) && ( (orderTotal-originalOrderTotal) != 0 ) ){
			billingsTbl.addRow();
			billingsTbl.setValueAt(( y+1 ), y, 0);
			billingsTbl.setDisplayValueAt( balanceStr ,y, 3, false );
			billingsTbl.setValueAt(Tools.iconvMR((orderTotal - originalOrderTotal),2), y, 4);
			y++;
		}else{
			// Moves y back to the last existing row, which takes the rounding remainder.
			y--;
			if ( !(allBilled) ){
				double lastRowToBill = Tools.uniDouble( billingsTbl.getIDValueAt( y, 4) );
				double lastRowPerc = Tools.uniDouble( billingsTbl.getIDValueAt( y, 3) );
				double billPerc = lastRowPerc+(100-totalPerc);
				// In hundredths: three rows of 33330 sum to 99990, so the last becomes 100000 -
				// 99990 + 33330 = 33340, and its percent 33.33 + 0.01 = 33.34. The percent is only
				// adjusted when the totals match.
				double toBill = orderTotal*100-sumToBill+lastRowToBill;
				if( (orderTotal-originalOrderTotal) == 0 ) billingsTbl.setValueAt( df.format(billPerc) , y, 3);
				billingsTbl.setValueAt( toBill, y, 4);
			}
		}
	
		int tblCount = billingsTbl.getRowCount()-1;
		// The next-billing pointer is held to the last row index when locked rows outnumber the
		// remaining rows.
		if ((billingToBill > tblCount) && (tblCount > 0)) billingToBill = billingsTbl.getRowCount()-1;
		billingsTbl.addTableInputChangeListener(this);
		// The followup date and label follow the next billing, whose amount ID is turned back into
		// dollars for the text.
		followupDate.setDate( billingsTbl.getIDValueAt((billingToBill - 1), 1) );
		billingToBillAmt = Tools.uniDouble( billingsTbl.getIDValueAt((billingToBill - 1), 4) )/100;
		billNumberLbl.setText("(Billing #"+billingToBill+" for $"+df.format(billingToBillAmt)+")");
		nextBilling = billingToBill;
		
		return retval;
	}
	
	/**
	 * Used after a load whose stored data may not match the current total. It recomputes every
	 * percent from the amount and the actual total, and remembers the first unbilled row as the
	 * next billing. When the amount IDs do not sum to the total, the last row becomes a Balance
	 * row holding the difference.
	 */
	private void calculateBalance(String actualOrderTotal){
		DecimalFormat df = new DecimalFormat("#.00");
		int tblSize = billingsTbl.getRowCount();
		int billingToBill = 0;
		double billingToBillAmt = 0;
		double billed = 0;
		long billingToBillAmtTotal = 0;
		boolean finish = false;
		boolean allBilled = true;
		String perToBill = "";		
		double toBillAmt = 0;
		double actOrdTotal = Tools.uniDouble(Tools.oconvMR(actualOrderTotal,2));
		
		for(int row=0; row < tblSize; row++){
			billingToBillAmtTotal += Tools.uniLong(billingsTbl.getIDValueAt(row, 4));
			toBillAmt = Tools.uniDouble(billingsTbl.getDisplayValueAt(row, 4));
			billed = Tools.uniDouble(billingsTbl.getDisplayValueAt(row, 5));
			// A row of 250.00 on a 1000.00 total gets 25.00.
			perToBill = df.format((toBillAmt/actOrdTotal)*100); 
			billingsTbl.setValueAtAbsolute(perToBill, row, 3, false);
			if((billed == 0) && !finish){
				billingToBill = row+1;
				finish = true;
				allBilled = false;
			}
		}
		long orderTotal = Tools.uniLong(actualOrderTotal);
		if(billingToBillAmtTotal != orderTotal){
			// With every row billed, a new row is added to carry the balance and becomes the next
			// billing.
			if (allBilled){
				billingsTbl.addRow();
				billingToBill = tblSize+1;
			}
			int tblLastRow = billingsTbl.getRowCount()-1;
			long lastRowBillAmt = Tools.uniLong(billingsTbl.getIDValueAt(tblLastRow, 4));
			// Amount that makes the column sum to the total, in hundredths: total 120000, rows
			// 50000 and 50000 plus an empty new row give 120000 - 100000 = 20000, or 16.67
			// percent.
			long amtBalance = orderTotal - (billingToBillAmtTotal - lastRowBillAmt); 
			billingsTbl.setValueAtAbsolute(tblLastRow+1, tblLastRow, 0, false);
			String perToBillBalance = df.format((Tools.uniDouble(Tools.oconvMR(amtBalance,2))/actOrdTotal)*100);
			// The Balance row shows the word in its percent cell but keeps the real percent as the
			// ID, which verifyEditability and recalculateTable rely on.
			billingsTbl.setDisplayValueAt(balanceStr, tblLastRow, 3, false);
			billingsTbl.setIDValueAt(perToBillBalance, tblLastRow, 3, false);
			billingsTbl.setValueAtAbsolute(amtBalance+"", tblLastRow, 4, false);
		}
		// With no unbilled row and no balance row added, the followup date, label and nextBilling
		// keep their values.
		if(billingToBill > 0){
			followupDate.setDate(billingsTbl.getIDValueAt((billingToBill - 1), 1));
			billingToBillAmt = Tools.uniDouble(billingsTbl.getIDValueAt((billingToBill - 1), 4))/100;
			billNumberLbl.setText("(Billing #"+billingToBill+" for $"+df.format(billingToBillAmt)+")");
			nextBilling = billingToBill;
		}
	}
	
	/**
	 * True once a billing was created, the data was saved, or stored data was found at load under
	 * the condition in setDataIntoFields.
	 */
	public boolean savedProgressBiling(){
		return progBillingSaved;
	}
	/**
	 * Packs the table into field 1, one value per column 1 to 8 and one subvalue per row. This is
	 * the layout addBillingsToTable(EDynArray) reads from field 6 after progBillData nests it
	 * there. The three amount columns are stored as integers in hundredths.
	 */
	private EDynArray getBillingsTableData(){
		int numBill = billingsTbl.getRowCount();
		EDynArray data = new EDynArray();
		for(int x = 1,x2 = 0; x<= numBill; x++,x2++){
			data.set(1, 1, x, billingsTbl.getIDValueAt(x2, 0));
			data.set(1, 2, x, billingsTbl.getIDValueAt(x2, 1));
			data.set(1, 3, x, billingsTbl.getIDValueAt(x2, 2));
			data.set(1, 4, x, billingsTbl.getIDValueAt(x2, 3));
			data.set(1, 5, x, Tools.uniInt( billingsTbl.getIDValueAt(x2, 4)) );
			data.set(1, 6, x, Tools.uniInt( billingsTbl.getIDValueAt(x2, 5)) );
			data.set(1, 7, x, Tools.uniInt( billingsTbl.getIDValueAt(x2, 6)) );
			data.set(1, 8, x, billingsTbl.getIDValueAt( x2,7) );
		}
		return data;
	}

	/**
	 * Rebuilds the table with the new rows placed directly after the selected row. Two new rows
	 * put the credit at index row+1 and the rebill at row+2; a single row goes at row+1. With four
	 * billings, row 1 selected and both chosen, the count becomes 6 and old rows 2 and 3 move to 4
	 * and 5. All rows are renumbered from 1, and new rows get the host date, a description, zero
	 * billed and paid, and an empty generation.
	 */
	private void addRebillingsToTable(EDynArray data, String reason, int row)
	{
		int numNewBills = data.get(1).toInt();
		// The count field is raised first because the loop uses it as the new row total.
		int numBills = Tools.uniInt(numBillings.getID()) + numNewBills;
		numBillings.setID(Integer.toString(numBills));
		EDynArray new_data = new EDynArray();
		for (int cnt=1, x=1, x2=0;x-1<numBills;x++){
			if (x-1 == row+numNewBills){
				double amt = data.get(2,cnt).toDouble();
				String type = data.get(3,cnt).toString();
				double perc = data.get(4).toDouble();
				new_data.set(x, 1, x);
				new_data.set(x, 2, ToolsDateTime.getHostDate());
				new_data.set(x, 3, ("Credit and Rebill " + type + " Gen"));
				// A credit row carries the negated percent, matching its negated amount.
				if (type.equals("Credit"))
					new_data.set(x, 4, -perc);
				else
					new_data.set(x, 4, perc);
				new_data.set(x, 5, amt);
				new_data.set(x, 6, 0.0);
				new_data.set(x, 7, 0.0);
				new_data.set(x, 8, "");
				
				cnt++;
			}
			else {
				if (numNewBills == 2 && x-1 == row+(numNewBills-1)){
					double amt = data.get(2,cnt).toDouble();
					String type = data.get(3,cnt).toString();
					double perc = data.get(4).toDouble();
					new_data.set(x, 1, x);
					new_data.set(x, 2, ToolsDateTime.getHostDate());
					new_data.set(x, 3, ("Credit and Rebill " + type + " Gen"));
					if (type.equals("Credit"))//perc * -1
						new_data.set(x, 4, -perc);
					else
						new_data.set(x, 4, perc);
					new_data.set(x, 5, amt);
					new_data.set(x, 6, 0.0);
					new_data.set(x, 7, 0.0);
					new_data.set(x, 8, "");
					
					cnt++;
				}
				else {
					// Existing rows are copied in order; x2 advances only here, so the inserted
					// rows shift later rows down.
					new_data.set(x, 1, x);
					new_data.set(x, 2, billingsTbl.getIDValueAt(x2, 1));
					new_data.set(x, 3, billingsTbl.getIDValueAt(x2, 2));
					new_data.set(x, 4, billingsTbl.getIDValueAt(x2, 3));
					new_data.set(x, 5, billingsTbl.getIDValueAt(x2, 4));
					new_data.set(x, 6, billingsTbl.getIDValueAt(x2, 5));
					new_data.set(x, 7, billingsTbl.getIDValueAt(x2, 6));
					new_data.set(x, 8, billingsTbl.getIDValueAt( x2,7) );
					x2++;
				}
			}
		}
		billingsTbl.setData(new_data);
		if (data.get(1).toInt() == 2){
			//Send the Credit
			doCreateBilling(reason, data.get(3,1).toString());
		}
		//Send the Rebill
		if (!(data.get(3, 2).toString()).equals(""))
			doCreateBilling( reason, data.get(3,2).toString() );
		else
			doCreateBilling( reason, data.get(3,1).toString() );
		
		// A row index past the end locks every row, so no amounts are redistributed; billed
		// percents, the label and the followup date are refreshed.
		recalculateTable(billingsTbl.getRowCount(), -1, 0, true);
	}
	
	/**
	 * Changes the schedule to the given number of rows. The last row, which may be a Balance row,
	 * is dropped first. The remaining rows are copied and blank rows are added up to the count,
	 * then everything unbilled is split evenly. Three rows raised to five: two are copied and
	 * three are blank.
	 */
	private void addBillingsToTable(String numBills){
		int numBill = Tools.uniInt(numBills);
 		int rows = billingsTbl.getRowCount()-1;
 		billingsTbl.deleteRow(rows);
 		EDynArray data = new EDynArray();
 		for(int x2 = 0, x = 1; x2 < numBill; x2++, x++){
 	 		if( x2 < billingsTbl.getRowCount() ){ 
 	 			data.set(x, 1, billingsTbl.getIDValueAt(x2, 0));
 				data.set(x, 2, billingsTbl.getIDValueAt(x2, 1));
 				data.set(x, 3, billingsTbl.getIDValueAt(x2, 2));
 				data.set(x, 4, billingsTbl.getIDValueAt(x2, 3));
 				data.set(x, 5, billingsTbl.getIDValueAt(x2, 4));
 				data.set(x, 6, billingsTbl.getIDValueAt(x2, 5));
 				data.set(x, 7, billingsTbl.getIDValueAt(x2, 6));
 				data.set(x, 8, billingsTbl.getIDValueAt( x2,7) );
 	 		}else{
 				data.set(x, 1, "");
 				data.set(x, 2, "");
 				data.set(x, 3, "");
 				data.set(x, 4, "");
 				data.set(x, 5, "");
 				data.set(x, 6, "");
 				data.set(x, 7, "");
 				data.set(x, 8, "" );
 	 		}
 		}
		billingsTbl.setData(data);  
		recalculateTable(-1, -1, 0);
	}
	/**
	 * Load table with the data stored in progress billing by generation
	 * Also refresh each row's editability
	 * @param data EDynArray with the progress billing array
	 * @return true if at least ONE gen has no invoice
	 */
	private boolean addBillingsToTable( EDynArray data ){
		// The number of entries in field 6, value 1 sets the row count.
		int rows = data.dcount( 6, 1 );
		// Detached while the rows are filled so that loading does not count as an edit.
		billingsTbl.removeTableInputChangeListener(this);
		billingsTbl.clearTable();		
		boolean emptyGen = false;
 		for( int x = 0, x2 = 1; x < rows; x++,x2++ ){ 
 				billingsTbl.addRow();
 				billingsTbl.setValueAt(data.get(6, 1 , x2).toString(), x, 0);
 				billingsTbl.setValueAt(data.get(6 , 2, x2).toString(), x, 1);
 				billingsTbl.setValueAt(data.get(6, 3 , x2).toString(), x, 2);
 				billingsTbl.setValueAt(data.get(6, 4 , x2).toString(), x, 3);
 				billingsTbl.setValueAt(data.get(6, 5 , x2).toString(), x, 4);
 				billingsTbl.setValueAt(data.get(6 , 6, x2).toString(), x, 5);
 				billingsTbl.setValueAt(data.get(6 , 7, x2).toString(), x, 6);
 				billingsTbl.setValueAt(data.get(6 , 8, x2).toString(), x, 7);
 				billingsTbl.isCellEditable(x, 4);
 				String tmpGen = data.get( 6 , 8, x2).toString().trim();
 				if ( tmpGen.isEmpty() ) emptyGen = true;
 		}
 		billingsTbl.addTableInputChangeListener(this);
 		return emptyGen;
 	}
	/**
	 * Takes a fresh snapshot of the widgets and saves it for this order.
	 */
	private void updateData()
	{
		progBillData = progBillData();
		updateData(order.getID(), progBillData);
	}
	/**
	 * Sends the schedule to PROGRESS.BILLING.UPD.DATA; argument 2 returns an error. changed is
	 * cleared only when no error is reported, so a failed save still prompts again on close.
	 */
	private void updateData( String ordId, EDynArray progBill )
	{
		OESubroutine sub = new OESubroutine(order, "PROGRESS.BILLING.UPD.DATA", 5);
		sub.setArg(0, ordId);
		sub.setArg(1, progBill);
		try
		{
			sub.call();
			String err = sub.getArg(2);
			if(!err.equals("")) {
				EclipseOptionPane.showErrorMessage("errorSubroutine", parent, err);
			} else changed = false;
		}
		catch(SessionException se)
		{
			LOGGER.error( "encountered an error calling PROGRESS.BILLING.UPD.DATA", se );
		}
	}
	/**
	 * Field layout shared with setDataIntoFields and the subroutines: 1 order total, 2 number of
	 * billings, 3 followup date, 4 and 5 print flags, 6 the table, 7 the generation when progress
	 * billing began, 8 the current total.
	 */
	private EDynArray progBillData()
	{
		EDynArray ret = new EDynArray();
		ret.set(1, orderTotal.getID());
		ret.set(2, numBillings.getID());
		ret.set(3, followupDate.getID() );
		ret.set(4, printShipments.getID() );
		ret.set(5, printOrderSum.getID() );
		ret.set(6, getBillingsTableData());
		ret.set( 7, originalGen);
		ret.set( 8, actualOrderTotal.getID());
		return ret;
	}

	private void loadData()
	{
		// Argument 0 takes the order id and 5 the view-only flag. Argument 1 returns the data, 2
		// the current order total, 3 an error text and 4 whether the progress billing is new.
		EclipseSubroutine sub = new EclipseSubroutine("PROGRESS.BILLING.GET.DATA", 6);
		sub.setArg(0, order.getID());
		sub.setArg( 5 ,view_only );
		EDynArray data = new EDynArray();
		try
		{
			sub.call();
			String err = sub.getArg(3);
			if( err.equals("") ){
				data = new EDynArray( sub.getArg(1) );
			}else{
				EclipseOptionPane.showErrorMessage("errorSubroutine", parent, err);
				// A null array makes setDataIntoFields return without touching the widgets. After
				// a session error, however, the empty array is still passed on.
				data = null;
			}
		}
		catch(SessionException se)
		{
			LOGGER.error( "encountered an error calling PROGRESS.BILLING.GET.DATA", se );
		}
		setDataIntoFields(data, sub.getArg(2), Tools.uniBoolean( sub.getArg(4) ) );

	}
	//Handle data argument: In subroutine Progress_biling.get.data
	private void setDataIntoFields( EDynArray data, String ActualOrderTotal, boolean isNew ){
		// Totals are kept as longs in hundredths for recalculateTable, while the widgets get the
		// raw values.
		if ( data == null ) return ;
//		Order total double check
		long billTotal = Tools.uniLong(data.get(10).toString());
		originalTotal = Tools.uniLong(data.get(1).toString());
		actualTotal = Tools.uniLong(ActualOrderTotal);
		actualOrderTotal.setValue( ActualOrderTotal );
		orderTotal.setValue( data.get(1).toString() ) ;
		numBillings.setValue(data.get(2).toString());
		// A stored "0" shows as No and any other value as Yes.
		printShipments.setValue(data.get(4).toString(), ((data.get(4).toString()).equals("0") ? "No" : "Yes"));
		printOrderSum.setValue(data.get(5).toString(), ((data.get(5).toString()).equals("0") ? "No" : "Yes"));
		followupDate.setDate(data.get(3).toString());
		boolean statusGen = addBillingsToTable( data );
		// An unsaved new schedule is marked changed so closing prompts a save, and it starts from
		// the order's current generation.
		if ( isNew ){
			// If this is a new progress billing that is not stored
			changed = true;
			originalGen = order.getGen();
		}
		else	{
			//If progress billing exists for the order
			if ( ( !data.get(2).toString().equals("") ) && ( !data.get(8).equals(ActualOrderTotal) ) ){
				progBillingSaved = true;
			}
			changed = false;
			originalGen = data.get( 7 ).toInt();			 
			if( (!data.get(1).toString().equals(ActualOrderTotal)) || (statusGen) || ( data.get(1).toString().equals(billTotal) == false ) ){
				// When the test passes, an order allowed to edit closed periods leaves view-only
				// mode, and calculateBalance realigns percents and the balance with the current
				// total.
				if ( order.isEditClosedPeriod() ) setViewOnly(false);
			calculateBalance(ActualOrderTotal);
			}
		}
		// The loaded array becomes the snapshot returned by getProgBillData until the next save or
		// billing.
		progBillData = data;

	}	
	@Override
	public boolean windowCloseAllowed(){
		boolean ok = true;
    	if(changed && !view_only) ok = saveData();
    	return ok;
	}
	
  /**
   * deleteProgressBilling
   * 
   * Delete Progress Billing for this order
   */
  @SuppressWarnings("unused")
private boolean deleteProgressBilling(){
    boolean deleted = false;
    if(getNumOfBilled() > 0) {
     EclipseOptionPane.showErrorMessage( "noDeletePG", parent, "Cannot delete a progress Billing when some billings are billed." ); 
     return false;
     }
    int opt = EclipseOptionPane.showConfirmDialog( "deletePG", parent, "Do you want to delete the Progress Billing?" );
    if (opt == EclipseOptionPane.OK_OPTION) {
      Tools.deleteRecord("PROGRESS.BILLING", order.getID());
      order.setField( Ledger.PROGRESS_BILLING , "0");
      order.update(parent);
      changed = false;
      progBillingSaved = false;
      closeWindow();

    }
    
    return deleted;

  }
	/**
	 * Yes saves and marks saved. No allows closing and drops the snapshot, so getProgBillData
	 * returns null afterwards. Cancel returns false to keep the window open, and any other answer
	 * allows closing.
	 */
	private boolean saveData(){
		boolean ok = true;
		int opt = EclipseOptionPane.showSaveDialog( "billingR4C", parent );
		if (opt == EclipseOptionPane.YES_OPTION) 
		{
			updateData();
			progBillingSaved = true;
		}
		else
		{
			if (opt == EclipseOptionPane.NO_OPTION){
				ok = true;
				progBillingSaved = false;
				progBillData = null;
			}//Record is not saved 
			else if (opt == EclipseOptionPane.CANCEL_OPTION){ 
				ok = false;
				progBillingSaved = false;
			}//Not exit
		}
		return ok;
	}
	public EDynArray getProgBillData(){
		return progBillData;
	}
	/**
	 * Nonzero selects the credit/rebill row by matching each row's eighth value instead of by
	 * table selection.
	 */
	private int initial_gen = 0;
	/**
	 * Invoice id of the row being credited or rebilled, sent with the reason in argument 8 of
	 * OE.CREATE.PROG.BILL.
	 */
	private String originalInvn;
	private Currency currency;
	/**
	 * Set by any edit or a new schedule and cleared by a successful save, billing or load of
	 * stored data; it decides the save prompt on close.
	 */
	private boolean changed = false;
	private EDynArray entData;
	private boolean progBillingSaved = false;
	/**
	 * Stored order total in hundredths, from field 1 at load.
	 */
	private long originalTotal;
	/**
	 * Current order total in hundredths; a difference from originalTotal produces the Balance row.
	 */
	private long actualTotal;
	/**
	 * Display text that marks the balance row in the percent column.
	 */
	private String balanceStr = "Balance";
	private EDynArray progBillData;
	/**
	 * Saved as field 7; replaced at load by the order's generation or by the stored value.
	 */
	private int originalGen = 1;
	/**
	 * 1-based number of the next billing, set by recalculateTable, calculateBalance and
	 * doCreateBilling.
	 */
	private  int nextBilling;
    private boolean viewOnly = false;
    /**
     * Owner for dialogs and windows; replaced by the constructor's parent when one is given.
     */
    private ContentPane parent = this;
	private Ledger order;
	private  NumberInput orderTotal;
	private NumberInput actualOrderTotal;
	private NumberInput numBillings;
	private InputField printShipments;
	private InputField printOrderSum;
	private DateInput followupDate;
	private EclipseTable billingsTbl;
	private ELabel billNumberLbl;
	private EButton createBilling;
	private boolean rebill_flag;

    /**
     * Class name used by the logger and passed to the error dialog in doCreditRebill.
     */
    private static final String CLASS_NAME = ProgressBilling.class.getName();
    protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    private EMenuItem switchModeMenu;
}
