package com.obnedor.orderentry.ap;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Toolkit;

@SuppressWarnings({ "serial", "restriction" })
public class APEntry extends ContentPane implements 
	TableInputChangeListener,TableRowListener,InputChangeListener,TableViewChangeListener, 
	MessageListener , EclipseDataListener
{
	private EDynArray glBranchInfo;

	
	protected boolean new_order,changed;
	protected boolean remitToChanged;
	protected boolean GenVdrEditOk;
	protected boolean isGenVdr;
	protected APInfo host_data;
	protected EDynArray ap_led;
	protected APGetVendor get_vendor;
	protected Entity bt_entity;

	
	protected DateInput invoice_date,due_date;
	
	protected InputField batch_id,invoice_number,approved;
	protected NumberInput invoice_amt,deduct_amt,disc_amt,payment_amt;
	protected NumberInput totals_po,totals_gl,totals_diff;
	
	private String glPostID="";
	private EclipseTable po_table;
	protected EclipseTable gl_table;
	
	protected EclipseTabbedPane tabs;
	
	private boolean reconcileRebatePO = false;
	

	// Wells Fargo payment changes
	private InputField paymentType;
	private DateInput paidOn;
	private EclipseCheckBox paidChk;
	private boolean paymentSectionDisabled = false;
	
	private void setPaymentSectionDisabled()
	{
		// The payment section locks only for saved payables already marked paid; new entries stay
		// editable.
		if(paidChk.isSelected() && !new_order) {
			paymentType.setEnabled(false);
			paidChk.setEnabled(false);
			paidOn.setEnabled(false);
			batch_id.setEnabled(false);
			removeViewOnlyComponent( paymentType );
			removeViewOnlyComponent( paidChk );
			removeViewOnlyComponent( paidOn );
			removeViewOnlyComponent( batch_id );
			paymentSectionDisabled = true;
		}
	}
	
	private boolean isPaymentSectionDisabled()
	{
		return paymentSectionDisabled;
	}
	
	
	protected boolean fileIt( int key )
	{
		boolean saveChanges = true;
		if (invoice_date.getEclipseDate().equals(""))
		{
			EclipseOptionPane.showErrorMessage("Invoice Date required", this, "Invoice Date is a required field!");
			invoice_date.requestFocus();
			return false;
		}
		
		if (invoice_number.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("Invoice Number Required", this, "Invoice Number is a required field!");
			invoice_number.requestFocus();
			return false;
		}
		
		// Wells Fargo payments
		if(paidChk.isSelected() && !approved.getDisplayString().toLowerCase().equals("yes")) {
			EclipseOptionPane.showErrorMessage( "cannotPaid", this, "The payable cannot be paid until approved."  );
			return false;
		}
		
		if(AddOnProducts.isAddOnEnabled( 91 ) )
			saveChanges = validatePaymentData();
		
		if(GenVdrEditOk && isGenVdr) {
			String remitName = Tools.trim(ap_led.get(Ledger.SHIP_ADDRESS).get(1,1).toString().toUpperCase());
		
			String dbRemitName = Tools.trim(bt_entity.getField(Entity.NAME).toString().toUpperCase());
			if(new_order && (!remitToChanged || remitName.equals(dbRemitName) )) {
				String warnMsg = "You have selected a Generic Vendor and have not changed \n" + 
						"the Remit To name. Would you like to continue anyway?";
				int resp = EclipseOptionPane.showConfirmDialog("GenVdrNotChanged", this, warnMsg, getTitle(), 5, 3);
				// Any answer other than 6 cancels the save and reopens the bill-to entity change.
				if(resp != 6) {
					doChangeBTEntity();
					return false;
				}
		
			}
		}
		
		if (saveChanges)
		{
			if( Tools.readControlRecord( "AP.ENTRY.FRGT.POST" ).equals( "1" ) )
			{
				if( postBranchChanged )
				{
					glBranchInfo = showGlBranchOrders(); 
					postBranchChanged = false;
				}
			}
			
			EDynArray gl_data = getGLData();
			int ct = gl_data.dcount();
			// Rows are walked from last to first so that deleting an all-blank row does not shift
			// the indexes of rows still to be checked.
			for(int i = ct; i > 0; i--)
			{
				String gl_id = gl_data.get(i ,2, 1).toString();
				String amount = gl_data.get(i ,3, 1).toString();
				String sub_gl = gl_data.get(i ,4, 1).toString();
				
				// A row is dropped only when account, amount and sub-ledger are all empty; a row
				// with an amount but no account is reported instead of discarded.
				if (gl_id.equals("") && sub_gl.equals("") && amount.equals("") && sub_gl.equals("")) {
					gl_data.delete(i);
				}
				else if (gl_id.equals("")) {
					String msg = "A G/L Account is required.";
					EclipseOptionPane.showErrorMessage("G/L Account Required", this, msg);
					tabs.setSelectedIndex(1);
					gl_table.requestFocus();
					// The table is zero-based while gl_data rows start at 1, so row i of the data
					// is table row i-1.
					gl_table.selectCellAt(i-1, 1);
					saveChanges = false;
				}
				else if (sub_gl.equals("") && SubGLValidation.isSubGLRequired(gl_id) ) {
					for (int j = 0; j < gl_table.getRowCount(); j++) 
					{
						if(gl_table.getIDValueAt(j, 1).equals(gl_id) && gl_table.getIDValueAt(j,2).equals("") )
						{
							String gl_name = gl_table.getDisplayValueAt(j,1);
							String msg = "A SubLedger Account is required for "+ gl_name;
							EclipseOptionPane.showErrorMessage("SubLedger Account Required", this, msg);
							tabs.setSelectedIndex(1);
							gl_table.requestFocus();
							gl_table.selectCellAt(j, 2);
							break;
						}
					}
					// The save is refused even when no matching table row was found to select.
					saveChanges = false;
				}
			}
		}
		
		
		// The four amounts are summed, so nonzero values that cancel out to 0.0 also count as a
		// zero dollar invoice.
		boolean zeroAmt = Tools.uniDouble(invoice_amt.getID() )
		+ Tools.uniDouble( payment_amt.getID() )
		+ Tools.uniDouble( totals_po.getID() )
		+ Tools.uniDouble( totals_gl.getID() ) == 0.0;
		
		if( saveChanges && zeroAmt )
		{
			int op = EclipseOptionPane.showConfirmDialog(
					"Zero Dollar Invoice", this,
					"You are attempting to update a zero dollar invoice\n"
					+ "        Do you wish to continue?", 
					" Invoice Update", 
					5,
					3);
			
			// Only answer 1 cancels here; any other return value lets the save go on.
			if(op==1) {
				saveChanges=false;
			}
		}
		
		EDynArray split_amts = host_data.get(23);
		EDynArray pay_dates = host_data.get(24);
		
		if(saveChanges)
		{	
			double min_pay_amt = 0;
			double min_disc_amt = 0;
			double min_deduct_amt = 0;

			// With an empty record key the payment schedule is seeded with the current due date
			// and field 25 is cleared before the split checks below read it.
			if(host_data.getRec().toString().equals("")) {
				pay_dates.setValue(due_date.getEclipseDate());
				host_data.set(24, due_date.getEclipseDate()); 
				host_data.set(25, "");
			}
			
			int pay_ct = pay_dates.dcount(1);
			for(int j = 1; j <= pay_ct;j++)
			{
				// Only split lines flagged in value 4 are added up as amounts already paid.
				if(Tools.uniBoolean(split_amts.get(1, 4, j))) 
				{
					min_pay_amt += Tools.uniDouble(split_amts.get(1, 1,j));
					min_disc_amt += Tools.uniDouble(split_amts.get(1, 2,j));
					min_deduct_amt += Tools.uniDouble(split_amts.get(1, 3,j));
				}
			} 

			boolean amt_less = false;
			// Magnitudes are compared, so a credit invoice whose paid total exceeds the entered
			// amount in absolute terms is rejected as well.
			if(Math.abs(min_pay_amt) > Math.abs(payment_amt.getLongValue())) {
				amt_less = true;
			}
			if(Math.abs(min_disc_amt) > Math.abs(disc_amt.getLongValue())) {
				amt_less = true;
			}
			if(Math.abs(min_deduct_amt) > Math.abs(deduct_amt.getLongValue())) {
				amt_less = true;
			}
			if (amt_less) 
			{ 
				invoice_number.requestFocus();
				EclipseOptionPane.showErrorMessage("Ammount Less Than Paid", this, "Inv/Disc/Deduct amt is less than amount already paid.");
				saveChanges = false;
			}
		}

		if(saveChanges) 
		{	
			// With fewer than two pay dates and the first split not flagged, the split record is
			// simply rebuilt from the header payment, discount and deduction.
			if(pay_dates.dcount(1) < 2 && !Tools.uniBoolean(split_amts.get(1, 4))) 
			{

				split_amts.setValue(payment_amt.getID());
				split_amts.set(1,2,disc_amt.getID());
				split_amts.set(1,3,deduct_amt.getID());
				host_data.set(23, split_amts);
			}
			else {
				// If the splits do not match, the split screen is opened once; a second failed
				// check blocks the save with only a beep and focus on the invoice number.
				if(checkSplitAmt()) 
				{
					Toolkit.getDefaultToolkit().beep();
					splitPayments();
					
					if(checkSplitAmt()) 
					{
						Toolkit.getDefaultToolkit().beep();
						invoice_number.requestFocus();
						saveChanges = false;
					}
				}
			}
		}
			
		if(saveChanges)
		{
			// When a ledger detail update is pending, the save waits for it, pauses up to one
			// second, then waits again before filing.
			if(blockOnLedDetail)
			{
				Object waitOnMe = new Object();
				busywaitBlockOnLedDetail();
				synchronized(waitOnMe)
				{
					try { waitOnMe.wait(1000); }
					catch(InterruptedException e) {    }
				}
				
				busywaitBlockOnLedDetail();
			}
				
			String change_comment;

			if(!new_order && changed) 
				change_comment = getChangeComment();
			else 
				change_comment="";

			String passer = ( glPostID + "\u00fe" + change_comment );
			// The final update is forced to pass data, which makes update() block on ledger detail
			// unless the field is 8.
			saveChanges = update(passer,key,true,false);
		}

		return saveChanges;
	}	
	
	
	private EDynArray createHeader(){
		final EDynArray header = new EDynArray();
		header.set(1, 1, "Select G/L Branch");
		header.set(1, 2, "PO#");
		header.set(2, 1, "4");
		header.set(3,1,"Left");
		return header;
	}
	
	private EDynArray getSelectedPO(boolean returnPOs)
	{
		EDynArray selectedPOs=new EDynArray();
		EDynArray tSOs=new EDynArray();
		
		EclipseSubroutine subr=null;
		int poCount=po_table.getRowCount();
		int dataCounter=1;		
		for(int p=0; p<poCount; p++)
		{
			if(po_table.getValueAtAbsolute(p,7).equals("1"))
			{
				final String purchaseOrder=po_table.getDisplayValueAt(p, 1);
				try
				{
					subr=new EclipseSubroutine("AP.GET.TAGGED.ORDERS",3);
					subr.setArg(0,purchaseOrder);
					subr.setArg(2,1);
					subr.call();
					tSOs=new EDynArray(subr.getArg(1));
					// Without returnPOs, any selected PO with no tagged orders ends the search and
					// gives back that empty result at once.
					if(tSOs.equals("") && !returnPOs){
						return tSOs;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				// If the subroutine throws, tSOs keeps the result from the previous PO and is
				// added again for this row.
				if(!tSOs.equals(""))
				{
					selectedPOs.set(dataCounter, 1, tSOs.get(1, 3));
					selectedPOs.set(dataCounter, 2, tSOs.get(1, 4));
					dataCounter++;
				}
			}
		}
		
		return selectedPOs.lower(1);
	}
	private EDynArray showGlBranchOrders(){
		EDynArray selectedPOs=getSelectedPO(false);
		if(!selectedPOs.equals("")){
			// A single candidate branch is used without asking; several open a dialog.
			if(selectedPOs.dcount(1)==1){
				return new EDynArray(selectedPOs);
			}
			else {
				// several posting branches found: keep asking until one is chosen
				String res = "";
				MenuTableDialog change_ship_date = new MenuTableDialog(this, "Select Branch to Post Freight to"
						, createHeader(),selectedPOs, selectedPOs);
				// The dialog is shown again until a non-empty ID is chosen, so it cannot be
				// dismissed without a choice.
				while (res.isEmpty()) {
					change_ship_date.showDialog();
					res = change_ship_date.getSelectedID();
				}
				return new EDynArray(res);
			}
		}
		return new EDynArray();
	}
	
	private boolean validatePaymentData()
	{
		EDynArray wfdata = bt_entity.getField(Entity.WFPM_DATA);
		boolean retVal = true;
		

		if(wfdata.get(1,1).equals("WFPM_CCR") && paymentType.getID().equals("WFPM_CCR") ) {
			EDynArray split_amts = host_data.get(23);
			EDynArray pay_dates = host_data.get(24);
			
			try {

				
				if(!wfdata.get(1,6).toString().equals("")) {
					// The limit applies to each payment on its own, not to the invoice total.
					long maxPayAmt = wfdata.get(1,6).toLong();		// This is per payment - ie. each can't be above this
					String maxPayAmtStr = Tools.oconvMR(maxPayAmt,2);
					long invAmt = payment_amt.getLongValue();
					boolean errorSplit = false;

					int dateSize = pay_dates.dcount(1);
					// With split dates present, only each split is checked against the limit and
					// the method returns without asking about the total.
					if( dateSize > 1) {
						double splitAmt = 0;
						for(int x =1; x <= dateSize; x++) {
							splitAmt = split_amts.get(1,1,x).toLong();
							if( splitAmt > maxPayAmt) {
								String msg = "Vendor has a maximum amount of $" + maxPayAmtStr + ". A split payment has an amount of $"+Tools.oconvMR(split_amts.get(1,1,x).toString(),2);
								EclipseOptionPane.showErrorMessage("splitAmt",this,msg);
								errorSplit = true;
								retVal = false;
								return retVal;
							}
						}
						return retVal;
					}
					// An invoice above the limit always fails this save, even when the user agrees
					// to open the split screen.
					if(!errorSplit && (!maxPayAmtStr.equals("")) && (maxPayAmt < invAmt) ) {
						String msg = "Vendor has a maximum amount of $" + maxPayAmtStr+". Do you want to use the Split Payment Screen?";
						int ans = EclipseOptionPane.showConfirmDialog("MaxAmt",this, msg, "Vendor Maximum Payment Limit",5);
						retVal = false;
						if(ans == 6) {
							splitPayments();
						}
					}
				}
			}catch(Exception e) {
				LOGGER.error("cannot validate splits for Wells Fargo payments", e);
			}
		}
		return retVal;
	}
	
	
	protected String getPostID()
	{
		String post_id="";
		try
		{
			EclipseSubroutine subr=new EclipseSubroutine("AP.ENTRY.GET.POST.IDS",9,getSessionID());
			subr.setArg(2,invoice_amt.getID());
			subr.setArg(3,totals_diff.getID());
			subr.setArg(4,host_data.get(7));
			subr.setArg(5,get_vendor.getOSDolar());
			subr.setArg(6,get_vendor.getOSPercent());
			subr.setArg(7,reconcileRebatePO);   // to flag any rebate rate POs
			subr.call();
			
			post_id=subr.getArg(8);
			
			// An empty post ID means the user must pick where to post the difference; the
			// suggested row comes from arg 1.
			if(post_id.equals(""))
			{
				EDynArray disp=new EDynArray(subr.getArg(0));
				EDynArray ids=disp.remove(1);
				MenuTableDialog mt=MenuTableDialog.create(this,"Post Difference to:",new EDynArray("\u00fe35"),disp, ids);
				mt.selectId(ids.get(Tools.uniInt(subr.getArg(1))).toString());
				mt.setName("diffTable");
				mt.showDialog();
				
				// Closing the dialog without a selection returns null, not an empty string.
				if(mt.getSelectedRow()>=0)
					post_id=mt.getSelectedID();
				else
					post_id=null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			EclipseOptionPane.showNetworkErrorMessage(this);
		}
		
		return post_id;
	}

	
	protected boolean update( String upd_value, int upd_field )
	{
		return update(upd_value,upd_field,false,false);
	}
	
	protected boolean update( String upd_value, int upd_field, boolean pass_data)
	{
		return update(upd_value,upd_field,pass_data,false);
	}
	
	
	private volatile boolean blockOnLedDetail = false;
	private Thread nonblockingThread = null;
	final private Object blockLock = new Object();
	private boolean invokeJMUpdate = false;
	private boolean postBranchChanged = false;
	protected static final Logger LOGGER = Logger.getLogger(APEntry.CLASS_NAME);
	
	protected boolean update( String upd_value, int upd_field, boolean pass_data, boolean set_view  )
	{	
		
		// A field 25 update that arrives while ledger detail is blocked, on any thread but the one
		// allowed through, is only flagged for later and reports failure.
		synchronized( blockLock ) {
			if( upd_field == 25 && blockOnLedDetail ) {
				if( !Thread.currentThread().equals(nonblockingThread) ) {
					invokeJMUpdate = true;
					return false;
				}
			}
		}
		
		if( pass_data && upd_field != 8 )
			blockOnLedDetail();

		
		return updateImpl(upd_value,upd_field,pass_data,set_view);
	}

}
