/*
 * Lets a user view and edit extra header fields of one sales order, held in a Ledger, and save
 * them back to that order. initContent builds the inputs through createInputPanel and
 * createInputFields, and frameOpened then loads their values from the order and its AR record and
 * locks fields the user lacks authorization keys for. Every input reports to inputValueChanged,
 * which sets the shared changed flag, asks whether some edits should be copied to the order's
 * other open generations, recalculates the commission plan override and writes invoice status
 * changes at once. The File menu's Save, or a Yes at the close prompt, runs updateOrderData, which
 * writes the fields to the order, copies the chosen ones to the generations in gen_mv and calls
 * server subroutines for changed exceptional flag, customer client or invoice status.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.files.UET;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.JobBidMaintenance;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Serves as the listener for its own inputs and for its File menu items, so edits and menu
 * commands both arrive at methods of this class.
 */
public class SOEHeaderAdditionalData extends ContentPane
								  implements InputChangeListener,
											   ActionListener {

	/**
	 * Every load in frameOpened and every write in updateOrderData goes through this order.
	 */
	private Ledger order;

	/**
	 * Bound to Ledger.PRINT_LOG both when loading and when saving.
	 */
	private NumberInput max_collection_input;
	private InputField job_bid_input;
	private InputField prod_catalog_input; 
	private InputField commission_input;
	private InputField invoice_input;  
	private InputField	abc_input; 
	private InputField cus_client_input;
	/**
	 * Disabled in createInputFields and filled only through setDisplayString with the converted
	 * change date from the AR record.
	 */
	private InputField dateLabel;
	private InputField batch_id;
	
	private BranchInputField gl_input;

	private NumberInput list_disc_input;
	private EclipseCheckBox expedite_box;
	private EclipseCheckBox exceptional_box;
	private EclipseCheckBox extra_handling_box;
	private EclipseCheckBox calc_split_tax;
	private EclipseCheckBox res_shipping_addr;
	private EclipseCheckBox signature_required;	
	/**
	 * Set in frameOpened to the order ID, a dot and the invoice ID right-padded with '0' to three
	 * characters; it is the key of the AR record read there.
	 */
	private String ar_id;

	public SOEHeaderAdditionalData(Ledger current_order) {
		order = current_order;
		setNoWindowCloseIfUnvalidated(true);
	}

	@Override
	public void initContent() {

		setLayout(new BorderLayout(0,0));

		JLabel entity_label = new JLabel("");

		setTitle("Additional Header Information - "+order.getID());

		EclipseStatusBar status_bar = new EclipseStatusBar();

		status_bar.add("", entity_label, .6);
		if (order.isViewOnly()) {
			JLabel l = new JLabel("View Only");
			l.setForeground(Color.red);
			status_bar.add("", l, .4);
		}

		JPanel input_panel = createInputPanel();

		add(input_panel, "North");
		add(status_bar, "South");

		try {
			entity_label.setText("Customer : "+order.getField(Ledger.DOLLAR_ENTITY));
			// The stored job value stays the ID, while the text shown comes from converting it
			// through the same TJOB.QUOTE conversion that the job bid validation uses; a failure
			// is only printed.
			job_bid_input.setValue(
				order.getField(Ledger.JOB_NAME),
				Tools.oconv(order.getField(Ledger.JOB_NAME),"TJOB.QUOTE;X;1;1").toString());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasExternalMenus() { return true; }

	@Override
	public Component[] getExternalMenus() {

		// Both items pass this class as their listener, so they end up in actionPerformed, and
		// their labels are the commands it compares against.
		EMenu[] menu = new EMenu[1];

		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("Save", 'S', KeyEvent.VK_S, this);
		menu[0].addItem("Exit", 'x', 0, this);

		return menu;

	}

	@Override
	public String getReturnValue() { return ""; }

	protected JPanel createInputPanel() {

		createInputFields();
		InputPanel input_panel = new InputPanel();

		// The grid layouts given here are replaced by vertical BoxLayouts below, so the check
		// boxes stack one per row.
		JPanel box_panel = new JPanel(new GridLayout(7,1));
		JPanel	carrier_opt_box_panel = new JPanel(new GridLayout(7,2));

		JPanel main_panel = new JPanel(new BorderLayout());

		box_panel.setLayout(new BoxLayout(box_panel, BoxLayout.Y_AXIS));
		carrier_opt_box_panel.setLayout(new BoxLayout(carrier_opt_box_panel, BoxLayout.Y_AXIS));

		input_panel.add("Max Collection Days", max_collection_input);
		input_panel.add("Job Bid Name", job_bid_input);
		input_panel.add("Product Catalog", prod_catalog_input);
		input_panel.add("Commission Plan", commission_input);
		input_panel.add("Showroom LIST Discount%", list_disc_input);
		input_panel.add("Customer's Client", cus_client_input);
		input_panel.add("ABC Order Extension", abc_input);
		input_panel.add("G/L Branch", gl_input);
		input_panel.add("Batch ID", batch_id);
		input_panel.add("Invoice Status", invoice_input);
		input_panel.add("Invoice Status Change Date", dateLabel);


		box_panel.add(exceptional_box);
		box_panel.add(expedite_box);
		box_panel.add(extra_handling_box);
		box_panel.add(calc_split_tax);
		box_panel.add(res_shipping_addr);
		box_panel.add(signature_required);

		box_panel.setBorder(BorderFactory.createTitledBorder(""));

		// A Swing component has only one parent, so adding extra handling, residential shipping
		// and signature required here moves them out of box_panel, which then keeps exceptional,
		// expedite and split tax.
		carrier_opt_box_panel.add(extra_handling_box);
		
		carrier_opt_box_panel.add(res_shipping_addr);
		
		carrier_opt_box_panel.add(signature_required);
		carrier_opt_box_panel.setBorder(BorderFactory.createTitledBorder("Carrier Options"));

		// Registered components follow setViewOnly; dateLabel is not among them because it is
		// always disabled.
		addViewOnlyComponent(max_collection_input);
		addViewOnlyComponent(job_bid_input);
		addViewOnlyComponent(prod_catalog_input);
		addViewOnlyComponent(commission_input);
		addViewOnlyComponent(list_disc_input);
		addViewOnlyComponent(gl_input);
		addViewOnlyComponent(batch_id);
		addViewOnlyComponent(invoice_input);
		addViewOnlyComponent(exceptional_box);
		addViewOnlyComponent(expedite_box);
		addViewOnlyComponent(extra_handling_box);
		addViewOnlyComponent(cus_client_input);
		addViewOnlyComponent(abc_input);
		addViewOnlyComponent(calc_split_tax);
		addViewOnlyComponent(res_shipping_addr);
		addViewOnlyComponent(signature_required);
		setViewOnly(order.isViewOnly());

		JPanel right = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.weightx = 0;
		gc.weighty = 1;
		gc.gridheight = 2;
		gc.gridy = 0;

		// Overrides the height of two set just above: the plain boxes take rows 0 to 5 and the
		// carrier options start at row 6.
		gc.gridheight = 6;
		right.add(box_panel,gc);
		gc.gridy = 6;
		right.add(carrier_opt_box_panel,gc);

		main_panel.add(input_panel, BorderLayout.CENTER);
		main_panel.add(right, BorderLayout.EAST);

		return main_panel;
	}

	protected void createInputFields() {

		max_collection_input = new NumberInput("max_collection_input");
		// The ID is seeded from the order here, and frameOpened sets the value from the same field
		// again.
		max_collection_input.setID(order.getField(Ledger.PRINT_LOG));

		list_disc_input = new NumberInput("list_disc_input",2,0,true);
		list_disc_input.setID(order.getField(Ledger.SR_DISC));

		// The validation list includes "New", which inputValueChanged treats as a request to
		// create a job bid.
		job_bid_input = new InputField("Job Bid",
			new Validation("S:VERF.LOT.ID,New","TJOB.QUOTE;X;1;1"),25,true);

		prod_catalog_input = new InputField("Product Catalog",
										new ControlValidation("VALID.CATS"), 10, true);

		commission_input = new InputField("Commission Plan",
			new Validation("MISC.DATA,,,COMM~", "MCU"),25,true);

		gl_input = new BranchInputField("GL Branch", 5, true, false);
		gl_input.addInputChangeListener(this);

		batch_id = new InputField("Batch ID", new Validation("","MCU"), 14, true);
		batch_id.addInputChangeListener(this);

		invoice_input = new InputField("Invoice Status",
			new ControlValidation("VALID.USER.INV.STATUSES",1,2,10,10),-1, true);

		invoice_input.addInputChangeListener(this);

		dateLabel = new InputField("Invoice Status Change Date");
		dateLabel.setEnabled(false);

		cus_client_input = new InputField("Customer Client", new CustomerValidation(),35,true);
		cus_client_input.addInputChangeListener(this);

		abc_input = new InputField("ABC Order Extension", new Validation("ABC.EXT","MCU"), 10, true);
		abc_input.addInputChangeListener(this);

		job_bid_input.setPreferredWidth(25);
	
		exceptional_box = new EclipseCheckBox("Exceptional","Exceptional Sale");
		expedite_box = new EclipseCheckBox("Expedite","Expedite Receiving");
		extra_handling_box = new EclipseCheckBox("Extra Handling","Extra Handling Charge");
		calc_split_tax = new EclipseCheckBox("Split Tax","Calculate Split Tax At Order Level");
		res_shipping_addr = new EclipseCheckBox("Res Shipping", "Residential Shipping Address");
		signature_required = new EclipseCheckBox("Sign required", "Signature Required");

		// Every input registers this listener, so any edit marks the pane as changed.
		max_collection_input.addInputChangeListener(this);
		list_disc_input.addInputChangeListener(this);	
		job_bid_input.addInputChangeListener(this);
		prod_catalog_input.addInputChangeListener(this);
		commission_input.addInputChangeListener(this);
		exceptional_box.addInputChangeListener(this);
		expedite_box.addInputChangeListener(this);
		extra_handling_box.addInputChangeListener(this);
		calc_split_tax.addInputChangeListener(this);
		res_shipping_addr.addInputChangeListener(this);
		signature_required.addInputChangeListener(this);
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev) {

		// Any exception while loading is shown in an error dialog and logged, and the pane stays
		// open.
		try {
			frameOpened();
		}
		catch (Exception ex) {
			String msg = "There was an error initializing data";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}

	private void frameOpened() {
		// Cleared on each open, so copy-to-generation choices from an earlier opening are not
		// kept.
		upd_all_array = new Hashtable<>();

		int gen_ct = order.getNumGens();

		EDynArray gen_status = order.getAllGensEField(Ledger.ORDER_STATUS);
		EDynArray invoices = order.getAllGensEField(Ledger.INVOICE_ID);
		String curr_gen = ""+order.getGen();
		// gen_mv starts with the current generation, and other generations are added after it.
		// Example: three generations, current is 2, gen 1 has an invoice and gen 3 has none and a
		// status other than Y or $, so gen_mv holds 2 then 3. When editing a closed period, only
		// the current generation is listed.
		gen_mv = new EDynArray(curr_gen);

		if (!order.isEditClosedPeriod()) {
			for (int gen = 1; gen <= gen_ct; gen++) {
				if (
					invoices.equals(1,gen,"") &&
					!curr_gen.equals(""+gen) &&
					!gen_status.equals(1,gen,"Y") &&
					!gen_status.equals(1,gen,"$") )
					gen_mv.set(1,-1,gen);
			}
		}

		// The ship-to and bill-to entities supply the default commission plan when a user clears
		// an overridden one.
		billTo = new Entity(order.getField(Ledger.BILL_TO_ENTITY));
		shipTo = new Entity(order.getField(Ledger.SHIP_TO_ENTITY));

		list_disc_input.setValue(order.getField(Ledger.SR_DISC));
		max_collection_input.setValue(order.getField(Ledger.PRINT_LOG));
		String cat = order.getField(Ledger.PRODUCT_CATEGORY);
		prod_catalog_input.setValue(cat, cat);

		EDynArray commPlan = new EDynArray(order.getField(Ledger.COMM_PLAN));

		// Only the plan ID and the override flag are carried into commPlanOld, and updateOrderData
		// writes this array back to COMM_PLAN.
		commPlanOld = new EDynArray();
		commPlanOld.set(1, 1, 1, commPlan.get(1, 1, 1));
		commPlanOld.set(1, 1, 2, commPlan.get(1, 1, 2));

		commission_input.setValue(commPlanOld.get(1, 1, 1));
		commission_input.setOverriden(Tools.uniBoolean(commPlanOld.get(1, 1, 2)));

		// Without the COMM.PLAN.OVRD key the commission plan cannot be edited.
		boolean comm_ok = Authorization.checkKey("COMM.PLAN.OVRD");

		if (!comm_ok)
			commission_input.setEditable(false);

		exceptional_box.setValue(order.getField(Ledger.EXCEPTIONAL_FLAG));
		expedite_box.setValue(order.getField(Ledger.EXPEDITE_FLAG));
	
		String calc_split = order.getField(Ledger.ORDER_LEVEL_SPLIT_TAX);

		calc_split_tax.setValue(calc_split);
		res_shipping_addr.setValue(order.getField(Ledger.RES_SHIP));
		extra_handling_box.setValue(order.getField(Ledger.XTRA_HNDL));
		signature_required.setValue(order.getField(Ledger.SIGN_REQ));
		
		cus_client_input.setValue(order.getField(Ledger.CUSTOMER_CLIENT));
		String ent_id = order.getField(Ledger.CUSTOMER_CLIENT);
		EDynArray names = new EDynArray("");

		// CUS.GET.IDS takes the customer client ID in argument 0 and returns names in argument 1;
		// if the call fails, names stays empty and the field shows a blank display string.
		EclipseSubroutine sub = new EclipseSubroutine("CUS.GET.IDS",2);

		try {
			sub.setArg(0,ent_id);
			sub.call();
			names = new EDynArray(sub.getArg(1));
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		cus_client_input.setDisplayString(names.raise(1).toString());

		abc_input.setValue(order.getField(Ledger.ABC_EXTENSION));

		String invoice_status = "";
		String changeDate = "";
		boolean inv_stat_ok = false;

		// The invoice status can be edited only when the order has an invoice ID, its AR record is
		// found and the user holds INV.INV.STAT; otherwise the field is read-only.
		if (!order.getField(Ledger.INVOICE_ID).equals("")) {
			inv_stat_ok = true;
			try {
				ar_id = order.getID()+"."+Tools.padRight(order.getField(
					Ledger.INVOICE_ID),'0', 3);

				EDynArray ar_rec = Tools.readRecord("AR", ar_id);
				
				// With no AR record the status stays empty; any exception in this block is only
				// logged.
				if(ar_rec != null)
					invoice_status = ar_rec.toString(27);
				else
					inv_stat_ok = false;
				changeDate = ToolsDateTime.convertEclipseDate(ar_rec.toString(36));
			}
			catch(Exception ue) {
				LOGGER.error("Failed to read AR record.", ue);
			}
		}

		boolean is_ok = Authorization.checkKey("INV.INV.STAT");

		if (is_ok == false)
			inv_stat_ok = false;

		invoice_input.setValue(invoice_status);
		dateLabel.setDisplayString(changeDate);

		if (!inv_stat_ok)
			invoice_input.setEditable(false);

		// Without GL.BRANCH.EDIT the branch is shown but cannot be edited.
		boolean entry_ok = Authorization.checkKey("GL.BRANCH.EDIT");

		String gl_br = order.getField(Ledger.GL_BRANCH);

		if (!entry_ok) {
			gl_input.setEditable(false);
		}

		gl_input.setValue(gl_br);
		batch_id.setValue(order.getField(Ledger.BATCH));
	}

	/**
	 * With unsaved changes, Yes saves and closes, No closes without saving, and any other answer
	 * keeps the window open.
	 */
	@Override
	public boolean windowCloseAllowed() {

		if (changed) {

			int op = EclipseOptionPane.showSaveDialog("SOEHeaderAddlSave", this);
			if (op == EclipseOptionPane.YES_OPTION) {
				updateOrderData();
				return true;
			}
			else if (op == EclipseOptionPane.NO_OPTION)
				return true;
			else
				return false;
		}
		else
			return true;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {

		// Set for every input, including the invoice status, which is also written immediately
		// below.
		changed = true;

		Object src = evt.getSource();
		String new_id = evt.getNewID();
		// A nonblank status logs a UET event whose text is "ARCRDI", character 253 and the
		// selected GL branches. The value is then written straight to AR through saveStatus and
		// also kept for updateOrderData, which writes it again when the order is saved.
		if (evt.getSource().equals(invoice_input)) {
			if (!evt.getNewID().equals("")) {
				EDynArray brs = gl_input.getSelectedBranches();
				UET.uetAutoLog(this, "ARCRDI"+ ((char)253) + brs);
			}
			inv_input_value = evt.getNewID();
			inv_input_change = true;
			saveStatus();
		}
		else if (src.equals(max_collection_input)) {
			// Only fields routed through updateAllGens can be copied to other generations: max
			// collection days, job bid and the exceptional flag.
			updateAllGens(Ledger.PRINT_LOG, new_id);
		}
		else if (src.equals(job_bid_input)) {
			// "new" in any case opens job bid maintenance as a modal dialog and fills the field
			// from the job it returns; this branch does not offer copying to other generations.
			if (new_id.equalsIgnoreCase("new")) {
				JobBidMaintenance jb_maint = new JobBidMaintenance();
				EclipseWindowController.showDialog(this, jb_maint, true, true);
				job_bid_input.setValue(jb_maint.getJobID(), jb_maint.getJobName());
			}
			else {
				updateAllGens(Ledger.JOB_NAME, new_id);
			}
		}
		else if (src.equals(exceptional_box)) {
			// The check box reports "0" when cleared, which is stored as an empty string; any
			// other value is stored as "1".
			updateAllGens(Ledger.EXCEPTIONAL_FLAG, new_id.equals("0") ? "" : "1");
		}
		else if (src.equals(commission_input)) {
			// Examples: clearing an overridden plan restores the ship-to plan, or the bill-to plan
			// if the ship-to has none, and drops the override. Clearing a plan that was not
			// overridden leaves it blank. Entering a plan that differs from a nonblank old plan
			// sets the override. Entering a plan where the old one was blank leaves the flag as it
			// was. commPlanOld then tracks the result for the next edit and for saving.
			String oldCP = commPlanOld.get(1, 1, 1).toString();
			boolean oldOv = Tools.uniBoolean(commPlanOld.get(1, 1, 2));
			String newCP = new_id;

			if (newCP.isEmpty()) {
				if (oldOv) {
					newCP = shipTo.getField(Entity.COMM_PLAN).toString();
					if (newCP.isEmpty())
						newCP = billTo.getField(Entity.COMM_PLAN).toString();
					commission_input.setOverriden(false);
				}
			}
			else if (!oldCP.isEmpty() && !oldCP.equals(newCP))
				commission_input.setOverriden(true);

			commission_input.setValue(newCP);
			commPlanOld.set(1, 1, 1, commission_input.getID());
			commPlanOld.set(1, 1, 2, commission_input.isOverriden());
		}
	}

	/**
	 * Asks only when gen_mv lists more than the current generation. A Yes records the key and
	 * value, and a later Yes for the same key replaces the earlier value.
	 */
	private void updateAllGens(OrderFieldKey key, String value) {
		int ct = gen_mv.dcount(1);
		if (ct > 1) {
			int ret = EclipseOptionPane.showConfirmDialog("confirm", this, "Copy change to all open gens?",
				"Copy Changes", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

			if (ret == EclipseOptionPane.YES_OPTION)
				upd_all_array.put(key, value);
		}
	}

	/**
	 * Cleared check boxes report "0" and are stored as empty strings, as in inputValueChanged.
	 */
	private void updateOrderData() {

		String excep = exceptional_box.getValue();
		if (excep.equals("0"))
			excep = "";

		String exped = expedite_box.getValue();
		if (exped.equals("0"))
			exped = "";

		String extra = extra_handling_box.getValue();
		if (extra.equals("0"))
			extra = "";

		String calc_split = calc_split_tax.getValue();
		if (calc_split.equals("0"))
			calc_split = "";
		
		String res_ship = res_shipping_addr.getValue();
		if (res_ship.equals("0"))
			res_ship = "";
		
		String sign_req = signature_required.getValue();
		if (sign_req.equals("0"))
			sign_req = "";
		

		order.setField(Ledger.PRINT_LOG, max_collection_input.getID());
		order.setField(Ledger.JOB_NAME, job_bid_input.getID());
		
		order.setField(Ledger.PRODUCT_CATEGORY, prod_catalog_input.getID());
		
		order.setField(Ledger.COMM_PLAN, commPlanOld);
		
		order.setField(Ledger.SR_DISC, list_disc_input.getID());
		
		order.setField(Ledger.EXPEDITE_FLAG, exped);

		// Compared before the field is overwritten, so only a real change to the exceptional flag
		// triggers SOE.HEADER.ADDL.UPDATE below.
		boolean excep_changed = 
			!order.getField(Ledger.EXCEPTIONAL_FLAG).equals(excep);

		order.setField(Ledger.EXCEPTIONAL_FLAG, excep);
		order.setField(Ledger.ORDER_LEVEL_SPLIT_TAX, calc_split);
		order.setField(Ledger.XTRA_HNDL, extra);
		order.setField(Ledger.RES_SHIP, res_ship);
		order.setField(Ledger.SIGN_REQ, sign_req);
		order.setField(Ledger.GL_BRANCH, gl_input.getID());
		order.setField(Ledger.BATCH, batch_id.getID());

		// Compared before the field is overwritten, so repricing runs only when the customer
		// client differs from the stored one.
		boolean cus_client_changed = !order.getField(Ledger.CUSTOMER_CLIENT)
			.equals(cus_client_input.getID());

		order.setField(Ledger.CUSTOMER_CLIENT, cus_client_input.getID());

		order.setField(Ledger.ABC_EXTENSION, abc_input.getID());

		Enumeration<String> elems = upd_all_array.elements();
		Enumeration<OrderFieldKey> keys = upd_all_array.keys();

		int ct = gen_mv.dcount(1);

		while (keys.hasMoreElements()) {

			OrderFieldKey key = keys.nextElement();
			Object value = elems.nextElement();

			// Every other generation listed in gen_mv gets the value that the user agreed to copy;
			// the current generation, first in gen_mv, keeps the value set above.
			for (int i = 2; i <= ct; i++) {
				int gen_pos = gen_mv.toInt(1, i);
				order.setField(key, gen_pos, value);
			}
		}
	
		// A failure is logged and shown to the user, but the fields already set on the order stay
		// set.
		if (excep_changed) {
			try {

				OESubroutine sub = new OESubroutine(order, "SOE.HEADER.ADDL.UPDATE", 2);
				sub.setArg(0, order.getID());
				sub.setArg(1, order.getGen());
				sub.call();
			}
			catch (Exception ex) {

				LOGGER.error("Failed to complete call to subroutine SOE.HEADER.ADDL.UPDATE.", ex);

				String message = "An error occured while making a call to the subroutine "
					+"SOE.HEADER.ADDL.UPDATE";

				EclipseOptionPane.showErrorMessage("", this, message, "Subroutine Call Error");

				ex.printStackTrace();
			}
		}

		if (cus_client_changed) {

			// The order's open items list is passed to the subroutine, which reprices for the new
			// customer client using the generation, price branch, sign and order ID set below;
			// arguments 2 and 6 are not set here.
			String ldid_list = order.getField(Ledger.OPEN_ITEMS);

			OESubroutine sub = new OESubroutine(
				order,
				"UPD.CUST.CLIENT.PRICE",
				7,
				true,
				ldid_list);

			try {

				sub.setArg(0, cus_client_input.getID());
				sub.setArg(1, ""+order.getGen());
				sub.setArg(3, order.getEField(Ledger.PRICE_BRANCH));
				sub.setArg(4, order.getQSign());
				sub.setArg(5, order.getID());
				sub.call();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Set by any invoice status edit during this session; sends the order ID, generation and
		// chosen status to JAVA.WRITE.INV.STATUS.
		if (inv_input_change) {
			OESubroutine sub = new OESubroutine(order, "JAVA.WRITE.INV.STATUS", 3);
			sub.setParentPane(this);
			try{
				sub.setArg(0,order.getID());
				sub.setArg(1,""+order.getGen());
				sub.setArg(2,inv_input_value);

				sub.call();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs on each invoice status edit and updates the AR record named by the order's AR ID at
	 * once, without waiting for Save; a SessionException is shown and logged.
	 */
	protected void saveStatus() {
		try {

			String status = invoice_input.getID();
			String arId = order.getARID();

			EclipseSubroutine subr = new EclipseSubroutine("AR.UPDATE.STAT", 2);
			subr.setArg(0, arId);
			subr.setArg(1, status);
			subr.call();
		}
		catch(SessionException ex) {

			String msg = "Unable to update invoice status";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, "SOEHeaderAdditionalData", ex);

			LOGGER.error(msg, ex, addlInfo);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		String cmd = evt.getActionCommand();

		// Save does nothing unless something changed, and it clears the flag afterwards so a later
		// close does not prompt again.
		if (cmd.equals("Save")) {
			if (changed) {
				updateOrderData();
				changed = false;
			}
		}
		else if (cmd.equals("Exit")) {
			closeWindow();
		}
	}

	/**
	 * Holds the last invoice status entered, which updateOrderData passes to
	 * JAVA.WRITE.INV.STATUS.
	 */
	private String inv_input_value = "";
	private boolean inv_input_change = false;
	private boolean changed = false;
	/**
	 * Maps each order field that the user agreed to copy to the value to write into every other
	 * generation in gen_mv.
	 */
	private Hashtable<OrderFieldKey, String> upd_all_array;
	/**
	 * The current generation first, then the open, uninvoiced generations found in frameOpened;
	 * its count decides whether updateAllGens asks at all.
	 */
	private EDynArray gen_mv;

	private Entity billTo;
	private Entity shipTo;
	/**
	 * Holds the commission plan ID at position 1,1,1 and the override flag at 1,1,2, kept current
	 * by inputValueChanged and saved as the order's COMM_PLAN.
	 */
	private EDynArray commPlanOld;

	private static final String CLASS_NAME = SOEHeaderAdditionalData.class.getName();
	private static final Logger LOGGER = Logger.getLogger(SOEHeaderAdditionalData.CLASS_NAME);

}
