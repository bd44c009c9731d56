/*
 * Shows an A/P entry dialog that collects a post date, branch, batch ID and vendor, then resolves
 * the entry into a bill-to entity, a ship-to entity and an optional order id before closing with
 * return value OK or Cancel. Text typed into the vendor field goes through
 * VendorVerification.validate, which handles NEW, history help, order numbers, #invoice text or a
 * plain vendor lookup, and fires a value back. inputValueChanged receives that value, splits it or
 * looks up ship-tos, and closes the window. windowCloseAllowed then applies branch authorization
 * to the chosen entities and can veto the close. Callers read the results through the getters
 * after the window closes, and clone copies the current entries into a fresh dialog.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.ViewUserHistory;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Formatter;

import javax.swing.JPanel;

/**
 * Listens to its own branch and vendor fields; bt_cn, st_cn, oid and invoice are the result state
 * shared by the listener, the validator, the invoice search and the getters.
 */
public class APSelectVendor extends ContentPane implements InputChangeListener, Cloneable {
    /**
     * Handles change events from the branch and vendor fields. Branch changes only record the
     * selection. Vendor changes arrive as the INPUT_REQUIRED sentinel, a numeric entity id, or a
     * bill-to#ship-to#order string built by getFireData, and each successful path ends by setting
     * OK and closing the window.
     */
    @Override
	public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();
        if (src.equals(branch)) {
        	String currentBranch = getBranch();
            // old_branch is static, so the copy constructor of any later instance picks up this
            // branch string.
            old_branch = currentBranch;
            // original_branch is refreshed only for a non-empty branch, so clearing the branch
            // keeps the last real selection for the validator to restore.
            if(currentBranch!=null && !currentBranch.isEmpty()){
            	original_branch = branch.getSelectedBranches();
            }
            return;
		}
        if (src.equals(vendor)) {
			String id = e.getNewID();
            
			// The validator fires this sentinel when checkInputs(false) fails; calling
			// checkInputs(true) here shows the message and moves focus to the first missing input.
			if (id.equals(INPUT_REQUIRED)) {
				vendor.setValue("");
				checkInputs(true);
				return;
            }
            // In recurring mode the fired value may be bill-to#ship-to#order; the order part goes
            // to oid and only the bill-to is kept, so the entity path below resolves the ship-to
            // and then checks the template.
            if(isRecurringAP()){
            	if(id.indexOf("#")>=0){
            		oid = Tools.field(id, "#", 3);
            		id = Tools.field(id, "#", 1);
            	}
            }
            	
            //id is entity id
            if (Tools.isNumeric(id,true)) {
                // Returns an empty array rather than null when the entity is missing, the ship-to
                // lookup fails or the picker is cancelled, so the empty check below is what
                // rejects the entry.
                EDynArray result = findShiptoVendor(id);
                if (result == null || result.equals("")) {
                    vendor.setValue("");
                    return;
				}

                if(isShipToNoOrderEntry(id)){
            		EclipseOptionPane.showErrorMessage("noOrderEntry",this,"No Order Entry Allowed!!!");
            		vendor.setValue("");
            		vendor.requestFocus(); 
            		return;
            	}
                
                bt_cn = result.toString(1);
				st_cn = result.toString(2);
				// Only recurring entries carrying an order id go through the template check; a
				// declined or failed check clears the vendor and oid and keeps the window open.
				if (isRecurringAP() && !oid.equals("")) {
                    if (!checkRecurringTemplate()) {
                        vendor.setValue("");
                        oid = "";
    					return;
					}
				}
				setReturnValue("OK");
				closeWindow();
				return;
			}
			// Non-numeric values containing # come from getFireData in the validator; for example
			// 100#200#S1234 gives bt_cn 100, st_cn 200 and oid S1234.
			if (id.indexOf("#")>=0) {
                // bill-to#ship-to#order id
				bt_cn = Tools.field(id,"#",1);
				st_cn = Tools.field(id,"#",2);
				oid = Tools.field(id,"#",3);
				setReturnValue("OK");
				closeWindow();
            }
        }
    }

    /**
     * Reads attribute 23, value 5 of the ENTITY record and treats it as a yes/no flag; when true,
     * inputValueChanged refuses the entry and clears the field.
     */
    private boolean isShipToNoOrderEntry(String id) {
		EDynArray noOrderEntryAllowed = Tools.readRecord("ENTITY", id ,23 ,5);
		return Tools.uniBoolean(noOrderEntryAllowed);
	}

	/**
	 * Resolves a typed entity into a bill-to (position 1) and a ship-to (position 2). When
	 * attribute 7 value 5 is true, the entity is a bill-to whose ship-tos in attribute 12 are
	 * filtered and named by OE.SHIPTO.GET. Otherwise the entity is treated as a ship-to and its
	 * attribute 11 supplies the bill-to.
	 */
	private EDynArray findShiptoVendor(String bt) {
        EDynArray result = new EDynArray();
        EDynArray cus_rec = Tools.readRecord("ENTITY", bt);
        if (cus_rec == null || cus_rec.equals("")) {
            return result;
        }
        if (Tools.uniBoolean(cus_rec.get(7, 5))) {
            EDynArray sts = new EDynArray(cus_rec.get(12));
            EDynArray names;
            try {
                EclipseSubroutine subr = new EclipseSubroutine("OE.SHIPTO.GET", 3);
                subr.setArg(0, bt);
                subr.setArg(1, sts);
                // Argument 1 is passed in and read back, so sts holds the subroutine's list, not
                // the raw attribute 12.
                subr.call();
                sts = new EDynArray(subr.getArg(1));
                names = new EDynArray(subr.getArg(2));
            } catch (Exception e) {
                String msg = "Error encountered while calling OE.SHIPTO.GET.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
                result.setValue("");
                return result;
            }
            String st = "";
            Integer nSts;
            nSts = sts.dcount(1);
            // Zero or one ship-to needs no picker; with none, st stays empty and the bill-to is
            // used as its own ship-to below.
            if (nSts.intValue() <= 1) {
                result.set(1, bt);
                result.set(2, sts.toString());
                if (nSts.intValue() == 1) {
                    st = sts.toString();
                }
            } else {
                // Header rows for getDynArray: a blank column title and a column width of 35.
                String[][] h = {
                    { "" },
                    { "35" } };
                MenuTableDialog table = MenuTableDialog.create(this, "Select a Ship-To",getDynArray(h), names, sts);
                table.setTableSize(200, 50);
                table.showDialog();
                st = table.getSelectedID();
                // A cancelled picker clears result and returns it empty.
                if (st.equals("")) {
                    result.setValue("");
                    return result;
                }
            }
            // Example: bill-to 100 with no ship-tos yields 1=100, 2=100.
            if (st.equals("")) {
                st = bt;
            }
            result.set(1, bt);
            result.set(2, st);
        } else {
            // Example: entity 500 whose attribute 11 is 100 yields 1=100, 2=500; an empty
            // attribute 11 yields an empty result.
            String new_bt = cus_rec.get(11).toString(); // Now the bt is the parent_id
            String st = bt;
            if (new_bt.equals("")) {
                result.setValue("");
            } else {
                result.set(1, new_bt);
                result.set(2, st);
            }
        }
        return result;
    }

    @Override
	public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("OK")) {
            selectVendor();
        } else if (cmd.equals("Search")) {
            selectInvoicePrompt();
        } else if (cmd.equals("Cancel")) {
            setReturnValue("Cancel");
            closeWindow();
        }
    }

    @Override
	public boolean windowCloseAllowed() {
        boolean ok = true;
        if (vendor_br_auth && bt_cn != null && !bt_cn.equals("") && !getReturnValue().equals("Cancel")) {
            if (!BranchAuthorization.checkEntityAuthorization(this, bt_cn, branch.getID())) {
                ok = false;
			}
		}
        if (ok && vendor_br_auth && st_cn != null && !st_cn.equals("") && !st_cn.equals(bt_cn) && !getReturnValue().equals("Cancel")) {
            if (!BranchAuthorization.checkEntityAuthorization(this, st_cn, branch.getID())) {
                ok = false;
            }
        }
        // A refused close is turned into a cleared selection: the return value is reset to Cancel
        // and focus goes back to the vendor field for a new entry.
        if (!ok) {
            setReturnValue("Cancel");
            vendor.setValue("");
            bt_cn = st_cn = oid = "";
            vendor.requestFocus();
        }
        return ok;
    }

    /**
     * OK button path. After the presence checks, validation of the vendor field is forced, and the
     * window closes only when the validator fires a value that inputValueChanged accepts.
     */
    protected void selectVendor() {
        if (vendor.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("selectVendor", this, "Vendor must be filled in!");
            return;
        }
        if (!checkInputs(true)) {
            return;
        }
        vendor.doValidation(true, false);
    }

    /**
     * Check to be sure all inputs on the screen are valid, if prompt is true give the user feedback on why it is not.
     *
     * @return true if all inputs are valid
     */

    protected boolean checkInputs(boolean prompt) {
        // check post date
        String message;
        // Checks run in screen order and stop at the first failure, so at most one message is
        // shown per call.
        if (post_date.getID().equals("")) {
            if (prompt) {
                message = "The post date must be filled in before entering a vendor.";
                EclipseOptionPane.showErrorMessage("checkInputs(1)", this, message);
                post_date.requestFocus();
            }
            return false;
        }

        // check branch
        if (branch.getID().equals("")) {
            if (prompt) {
                message = "The branch must be filled in before entering a vendor.";
                EclipseOptionPane.showErrorMessage("checkInputs(2)", this, message);
                branch.requestFocus();
            }
            return false;
        }
        
        //check batchId
        if (batch.getID().trim().equals("")) {
            // An empty batch is an error only when the AP.BATCH.REQD control record is true; a
            // batch of only whitespace counts as empty.
            if (Tools.uniBoolean((Tools.readControlRecord("AP.BATCH.REQD")))) {
	            if (prompt) {
					message = "Batch Id is Required!";
	                EclipseOptionPane.showErrorMessage("batchReq", this, message);
	                batch.requestFocus();
	            }
	            return false;
            }
        }
        return true;
    }

    private EDynArray getDynArray(String[][] h) {
        EDynArray dyna = new EDynArray();
        for (int i = 0; i < h.length; i++) {
            String s = "";
            for (int j = 0; j < h[i].length; j++) {
                s = s + h[i][j];
                if (j < h[i].length - 1) {
					s = s + "\u00fd";
				}
			}
            dyna.set(i + 1, s);
        }
        return dyna;
    }

    /**
     * Search button path. The input field is created once and reused, so the last search text
     * stays in it between prompts.
     */
    protected void selectInvoicePrompt() {
        String msg = "Enter search string";
        if (search_field == null) {
            search_field = new InputField("Search", null, 25, true);
            search_field.setPreferredWidth(20);
        }
        EDynArray ans = EclipseOptionPane.showInputDialog("selectInvoice", this, msg, search_field,
            "Invoice Search", true);
        String invoiceNumber = ans.get(1).toString();
        // An empty answer ends the search and leaves the window open.
        if (!invoiceNumber.equals("")) {
            EDynArray entities = selectInvoice(invoiceNumber);
            if (!entities.toString().equals("")) {
                bt_cn = entities.get(1,1).toString();
                st_cn = entities.get(1,2).toString();
                // The branch is taken from position 4 of the match, replacing what the user
                // entered.
                branch.setValue(entities.get(1,4).toString());
                setReturnValue("OK");
                closeWindow();
            } else {
                Toolkit.getDefaultToolkit().beep();
                selectInvoicePrompt();
			}
        }
    }

    /**
     * Given an invoiceNumber return an entity ID and ship to id that matches it.
     *
     * @param invoiceNumber
     * @return DynArray with values 1=bt entity, 2=st entity, 3=order id, 4=branch
     */

    protected EDynArray selectInvoice(String invoiceNumber) {
        // Starts empty; callers test toString() for an empty string to detect no match, a
        // cancelled picker or a failed call.
        EDynArray entities = new EDynArray("");
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.SELECT.TID", 6);
            subr.setArg(0, invoiceNumber.toUpperCase());
            subr.setArg(5, "Y");
            subr.call();
            // Argument 2 holds the display rows and argument 1 the row ids; an empty argument 2
            // means nothing matched and no dialog is shown.
            if (!subr.getArg(2).toString().equals("")) {
                String[][] h = {
                    { "Invoice", "Vendor Name", "Inv Date", "Due Date", "Inv Amt" },
                    { "12", "35", "10", "10", "13" },
                    { "Left", "Left", "Center", "Center", "Right" } };
                MenuTableDialog table = MenuTableDialog.create(this, "Select Invoice", getDynArray(h),
                    new EDynArray(subr.getArg(2)), new EDynArray(subr.getArg(1)));
                table.showDialog();
                // Sets the shared oid field as a side effect; validate reads it back after this
                // returns.
                oid = Tools.field(table.getSelectedID(), ".", 1, 2);
                if (!oid.equals("")) {
                    // Argument 3 is indexed by row in value position, so the 0-based selected row
                    // is shifted by one: row 0 reads value 1.
                    EDynArray fullTable = new EDynArray(subr.getArg(3));
                    entities.set(1, 1, fullTable.get(1,table.getSelectedRow()+1,1)); // bt entity
                    entities.set(1, 2, fullTable.get(1,table.getSelectedRow()+1,2)); // st entity
                    entities.set(1, 3, oid); // oid
                    entities.set(1, 4, fullTable.get(1,table.getSelectedRow()+1,3)); // branch
                }
            }
        } catch (Exception e) {
            // Failures are shown and logged, then an empty result is returned, which callers treat
            // the same as no match.
            String msg = "Error encountered while calling JAVA.SELECT.TID";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        return entities;
    }
    
    
    /**
     * Builds the bill-to#ship-to#order string that inputValueChanged splits into # fields 1 to 3;
     * for example 100, 200 and S1234 give 100#200#S1234.
     */
    private String getFireData(String bt, String st, String oid){
    	return bt+"#"+st+"#"+oid;
    }

    /**
     * Create The contents for this window
     */
    protected void createContent() {
        // Defaults the post date to today. If the GL does not accept posting on that date, the
        // default becomes the day after the GL close date; for example close date 20000 gives
        // 20001.
        String default_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
        if (!GLAuto.checkGLPost(default_date, 'Y')) {
            int close_date = Tools.uniInt(GLAuto.getGLCloseDate('Y'));
            default_date = String.valueOf(close_date + 1);
        }
        post_date = new DateInput("Date", default_date, false, 6);
        branch = new BranchInputField("Branch", 3, false, false);
        branch.addInputChangeListener(this);
        batch = new InputField("Batch", null, 10, true);
        // Only the branch and vendor fields report changes to this pane; the vendor field
        // validates on Enter through VendorVerification.
        vendor = new InputField("Vendor", new VendorVerification(), 35, true);
        vendor.addInputChangeListener(this);
        vendor.setValidateOnEnter(true);
		// The vendor field's preferred height is kept and its width set to 200 for both batch and
		// vendor.
		Dimension d = vendor.getPreferredSize();
		d.width = 200;
		batch.setPreferredSize(d);
		vendor.setPreferredSize(d);
		this.setLayout(new BorderLayout());
		this.add(createCenter(),BorderLayout.CENTER);
		this.add(createButtons(), BorderLayout.SOUTH);
    }

    protected JPanel createCenter() {
        InputPanel result = new InputPanel();
        result.add("Post Date", post_date);
        result.add("A/P Branch", branch);
        result.add("Batch ID", batch);
        result.add("Vendor", vendor);
        return result;
	}

    protected JPanel createButtons() {
		EButton ok = new EButton("OK","OK",'O',this);
		EButton select = new EButton("SearchButton","Search",'S',this);
		EButton cancel = new EButton("Cancel","Cancel",'C',this);
		// Stops focus moving to Cancel from triggering the focused field's Swing input
		// verification, so the window can be cancelled while an input is invalid.
		cancel.setVerifyInputWhenFocusTarget(false);
		JPanel result = new JPanel(new FlowLayout(FlowLayout.CENTER));
		result.add(ok);
		result.add(select);
		result.add(cancel);
		return result;
    }

    /**
     * Called when the window is opened, be sure to reset the display.
     */
    @Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Each opening starts from Cancel with no order, so closing the window by any other means
		// reports Cancel.
		oid = "";
        setReturnValue("Cancel");
        // With no branch yet, entry starts at the post date; otherwise only the vendor is cleared
        // for the next entry.
        if (branch.getID().equals("")) {
            post_date.requestFocus();
        } else {
            vendor.setID("");
            vendor.setDisplayString("");
            vendor.requestFocus();
        }
        // A missing AP.ENTRY.AUTH.VENDOR record turns branch authorization on; a true record turns
        // it off.
        EDynArray tmp = Tools.readControlRecord("AP.ENTRY.AUTH.VENDOR");
        if (tmp == null) {
            vendor_br_auth = true;
        } else {
            vendor_br_auth = !tmp.toBoolean();
        }
    }

    /**
     * Get the cn of the bill to customer related to the vendor selected.
     *
     * @return String
     */
    public String getBTCustomer() {
        return bt_cn;
    }

    /**
     * Get the cn of the ship to customer related to the vendor selected.
     *
     * @return String
     */
    public String getSTCustomer() {
        return st_cn;
    }

    /**
     * Get the selected branch
     *
     * @return String
     */
    public String getBranch() {
        // Returns the selection as a string; inputValueChanged uses this to detect an empty
        // branch.
        return branch.getSelectedBranches().toString();
    }

    /**
     * Get the selected batch ID
     *
     * @return String
     */
    public String getBatch() {
        return batch.getID();
    }
    
    /**
     * Returns the selection stored on the last non-empty branch change; the copy constructor
     * shares the same array with its source.
     */
    public EDynArray getOriginalBranch(){
    	return original_branch;
    }

    /**
     * return The current order ID selected.
     *
     * @return String
     */
    public String getOID() {
        return oid;
    }

    /**
     * Set only when a recurring template is accepted, to the second dot field of the chosen id.
     */
    public String getInvoice() {
        return invoice;
    }

    /**
     * Get the post date
     *
     * @return String Eclipse date
     */

    public String getPostDate() {
        return post_date.getEclipseDate();
    }

    public boolean isRecurringAP() {
		return recurring_AP;
	}

	public void setRecurringAP(boolean recurring_AP) {
		this.recurring_AP = recurring_AP;
	}

    /**
     * Validation for the vendor field. Before it falls back to the standard vendor lookup, it
     * handles NEW, help on empty input, order numbers and #invoice text, and reports a result
     * through fireAllData or fireInvalidData. A return of 0 means accepted and 1 means rejected.
     */
    private class VendorVerification extends Validation {

        /**
         * Set by each validate call and reset at its start, so a rejected entry leaves no stale
         * ids.
         */
        private String vendorID = "";
        private String shiptoID = "";

        public VendorVerification() {
            super("S:VERF.VEN.ID,~FILTER.AUTO.DEL", "");
            // Starts in mode 1, the second entry of getValidationModes.
            setInitialValidationMode("1");
        }

        @Override
		public int getDefaultHelpMode() {
            if (Tools.uniInt(getValidationMode()) + 1 >= getValidationModes().length) {
                return 0;
            }
            return 1;
        }

        @Override
		public String[] getValidationModes() {
            return new String[] { "Vendor Active Index", "Vendor Inactive Index", };
        }

        @Override
		public int validate(InputField field, Object words, boolean help, String validation_mode) {
        	vendorID = "";
        	shiptoID = "";
            // Without a post date and branch, and a batch when one is required, nothing is looked
            // up; the sentinel makes inputValueChanged show the prompt.
            if (!checkInputs(false)) {
                fireAllData(field, INPUT_REQUIRED, INPUT_REQUIRED);
                return 0;
			}
            String upper = words.toString().toUpperCase();
            // NEW opens vendor maintenance and uses the id it returns; if that entity has no
            // record, the entry is rejected.
            if (upper.equals("NEW")) {
                vendorID = EclipseWindowController.showDialog(APSelectVendor.this, new VendorMaint("NEW"), true);
                EDynArray desc = Tools.readRecord("ENTITY", vendorID, 1);
                if (desc == null) {
                    fireInvalidData(field);
                    return 1;
				}
                fireAllData(field, vendorID, desc.toString(1, 1, 1));
                return 0;
			}
            // Help on an empty field shows the user's history list; the chosen id replaces the
            // text and is validated as typed input from here on.
            if (help && words.toString().equals("")) {
                ViewUserHistory hist = new ViewUserHistory(18);
                EDynArray switchable_types = new EDynArray();
                switchable_types.set(1, 1, 19);
                switchable_types.set(1, 2, 2);
                hist.setSwitchableIDs(switchable_types);
                upper = EclipseWindowController.showDialog(field.getContentPane(), hist, true);
                if (upper.equals("")) {
                    fireInvalidData(field);
                    return 1;
                }
                words = upper;
                help = false;
            }
            // Text is treated as an order number only when orders are allowed, it starts with S, P
            // or Y, and its length equals oid_length or 8 or it contains a dot.
            if (orders_allowed && (upper.startsWith("S") || upper.startsWith("P") || upper.startsWith("Y"))
                && (upper.length() == oid_length || upper.length() == 8 || upper.indexOf(".") > -1)) {
                FieldKey[] keys = { FieldKey.getFieldKey(Ledger.BILL_TO_ENTITY.am_pos),
					FieldKey.getFieldKey(Ledger.ALL_BRANCHES.am_pos),
					FieldKey.getFieldKey(Ledger.SHIP_TO_ENTITY.am_pos),
					FieldKey.getFieldKey(Ledger.ORDER_STATUS.am_pos),
					FieldKey.getFieldKey(Ledger.INVOICE_ID.am_pos),
					FieldKey.getFieldKey(Ledger.GEN_ID.am_pos) };
                // Only the part before the first dot is the ledger key; the suffix selects a
                // generation.
                EDynArray[] results = Tools.readRecord("LEDGER", Tools.field(upper, ".", 1), keys);
                EDynArray led = null;
                if (results != null) {
                    // The key results are placed at attribute positions 1, 2, 5, 6, 8 and 12, so
                    // parseGen and the lookups below read them by those positions.
                    led = new EDynArray();
                    led.set(1, results[0]);
                    led.set(2, results[1]);
                    led.set(5, results[2]);
                    led.set(6, results[3]);
                    led.set(8, results[4]);
                    led.set(12, results[5]);
				}
                if (led != null) {
                    int gen;
                    // A .DIR suffix on an S order skips parsing and starts at generation 0, which
                    // sends it to the search for a Y generation below.
                    if (upper.startsWith("S") && Tools.field(upper, ".", 2).toUpperCase().equals("DIR")) {
                        gen = 0;
                    } else {
                        try {
                        	gen = OrderTools.parseGen(upper, led);
						} catch (NumberFormatException ex) {
							// A generation that cannot be parsed rejects the entry without firing
							// any value.
							return 1;
						}
                    }
                    if (upper.startsWith("S")) {
                        // A requested generation whose status is Y is used as is. Example: if
                        // parseGen yields 2 and status value 2 is Y, gen stays 2 and the suffix is
                        // dropped from the fired order id.
                        if ((gen > 0) && "Y".equals(led.toString(6, gen))) {
                            upper = Tools.field(upper, ".", 1);
                        } else {
                            // use the last generation with a status of Y
                            for (int idx = led.dcount(6);  idx > 0;  idx--) {
                                String status = led.toString(6, idx);
								if ("Y".equals(status)) {
									gen = idx;
									upper = Tools.field(upper, ".", 1);
									break;
								}
							}
						}
					}
                    // Bill-to and ship-to come from attributes 1 and 5 at the chosen generation.
                    vendorID = led.get(1, gen).toString();
                    shiptoID = led.get(5, gen).toString();
                    EDynArray force = Tools.readControlRecord("AP.FORCE.PO.BR");
                    // The branch follows the order's first linked branch when AP.FORCE.PO.BR is
                    // true or the order is a Y order; otherwise P and S orders restore the branch
                    // held in original_branch.
                    if (((force != null && force.get(1).toBoolean()) || (! upper.startsWith("P") && ! upper.startsWith("S")))) {
						// Set the branch to the first DC that the order is linked to
						branch.setValue(led.get(2, 1, 1).toString());
					} else {
						// Keep the originally selected branches
						branch.setSelectedBranches(original_branch);
					}
					// The same bill-to#ship-to#order string is fired as both id and display;
					// inputValueChanged splits it.
					fireAllData(field, getFireData(vendorID,shiptoID, upper), getFireData(vendorID,shiptoID, upper));
					return 0;
				}
            } else if (upper.startsWith("#")) {
                String invoiceNumber = upper.substring(1, upper.length());
                EDynArray entities = selectInvoice(invoiceNumber);
                if (!entities.toString().equals("")) {
                	vendorID = entities.get(1, 1).toString();
                	shiptoID = entities.get(1, 2).toString();
                	String fireData = getFireData(vendorID,shiptoID, oid);
					fireAllData(field, fireData, fireData);
					return 0;
				}
				// An empty search result, including a cancelled picker, rejects the entry.
				fireInvalidData(field);
				return 1;
			}
            // Anything else goes to the standard vendor lookup of the base validation.
            return super.validate(field, words, help, validation_mode);
        }
    }

    @Override
	public APSelectVendor clone() {
        // Cloning goes through the copy constructor, which builds fresh fields and copies the
        // entries into them.
        return new APSelectVendor(this);
    }

    /**
     * With editVendorOnly, the copy keeps post date, branch and batch but makes them read-only, so
     * only the vendor can be entered.
     */
    public APSelectVendor clone(final boolean editVendorOnly) {
        final APSelectVendor newSelector = clone();
        if (editVendorOnly) {
            newSelector.post_date.setEditable(false);
            newSelector.branch.setEditable(false);
            newSelector.batch.setEditable(false);
		}
        return newSelector;
    }

    /**
     * Field initializers below run before this body, so oid_length and the result strings are
     * already set when createContent builds the fields.
     */
    public APSelectVendor(boolean orders_allowed) {
        this.orders_allowed = orders_allowed;
        setTitle("A/P Entry");
        createContent();
    }
    /**
     * Branch selection captured in inputValueChanged and restored by the validator for P and S
     * orders.
     */
    protected EDynArray original_branch = new EDynArray();
    protected String bt_cn = "";
    protected String st_cn = "";
    /**
     * Order id from the last resolved entry, the invoice search or a recurring template; empty
     * when there is none.
     */
    protected String oid = "";
    protected String invoice = "";
    protected boolean orders_allowed;
    protected boolean vendor_br_auth;
    private boolean recurring_AP;
    protected DateInput post_date;
    protected BranchInputField branch;
    protected InputField batch;
    protected InputField vendor;
    protected InputField search_field;
    /**
     * Compared against the length of the typed text when deciding whether it is an order number.
     */
    private int oid_length = Tools.uniInt(Common.getField(67));
    /**
     * Sentinel fired by the validator and recognised only by inputValueChanged.
     */
    private static final String INPUT_REQUIRED = "##Input Required##";
    /**
     * Static, so it holds the last branch string seen by any instance and is read by every copy
     * the copy constructor makes.
     */
    private static String old_branch = "";
    private static final String CLASS_NAME = APSelectVendor.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    static {
		// Runs once when the class loads, before any instance's createContent calls GLAuto.
		GLAuto.getGLAuto();
    }
    
	/**
	 * Copy constructor: builds a fresh pane through the boolean constructor, then copies the field
	 * entries and the result state.
	 */
	public APSelectVendor(APSelectVendor cloneFrom){
    	this(cloneFrom.orders_allowed);
    	search_field = cloneFrom.search_field;
    	vendor_br_auth = cloneFrom.vendor_br_auth;
    	vendor.setValue(cloneFrom.vendor.getID(),cloneFrom.vendor.getDisplayString(),false);
    	batch.setValue(cloneFrom.batch.getID(),cloneFrom.batch.getDisplayString(),false);
    	// An empty source branch is copied as empty; otherwise the static old_branch is used as
    	// both id and display, not the source's own value.
    	if(cloneFrom.branch.getID().equals("")){
    		branch.setValue(cloneFrom.branch.getID(),cloneFrom.branch.getDisplayString(),false);
    	} else {
    		branch.setValue(old_branch, old_branch, false);
    	}
    	post_date.setValue(cloneFrom.post_date.getID(),cloneFrom.post_date.getDisplayString(),false);
    	bt_cn = cloneFrom.bt_cn;
    	st_cn = cloneFrom.st_cn;
    	oid = cloneFrom.oid;
    	oid_length = cloneFrom.oid_length;
    	// Assigns the same array object, not a copy.
    	original_branch = cloneFrom.original_branch;
    	
    }
    
    public InputField getVendorField(){
    	return vendor;
    }
    
    void setBranches(EDynArray sel_brs) {
    	// Uses the selection's string form as both id and display.
    	branch.setValue(sel_brs.toString(), sel_brs.toString(), true);
    }
    
    void setBatchID(String batchID) {
    	batch.setValue(batchID);
    }
    
    void setPostDate(Date date){
    	post_date.setDate(date);
    }
    
    /**
     * Confirms that the recurring order in oid can serve as a template, and on acceptance splits
     * it into oid and invoice. An oid without an invoice part is expanded from the ledger into one
     * choice per invoice, which is picked automatically when there is only one.
     */
    private boolean checkRecurringTemplate() {
        // first check for no invoice_num
        String id = Tools.field(oid, ".", 1);
        String inv = Tools.field(oid, ".", 2);
        String ap_id = oid;
        EDynArray ids = new EDynArray();
        // Example: for oid S100 with invoice 7 and status Y at the same position, the list entry
        // is "S100.007 Y".
        if (inv.equals("")) {
            // Check for multiples
            FieldKey[] keys = {
                FieldKey.getFieldKey(Ledger.ORDER_STATUS.am_pos),
                FieldKey.getFieldKey(Ledger.INVOICE_ID.am_pos) };
            EDynArray[] results = Tools.readRecord("LEDGER", id, keys);
            EDynArray led = null;
            if (results != null) {
                led = new EDynArray();
                led.set(6, results[0]);
                led.set(8, results[1]);
            }
            Formatter fmt = new Formatter();
            if (led == null) {
                return false;
            }
            // Counts invoice values by the '\375' separator; empty invoice values are left out of
            // the list.
            int ct = Tools.dcount(led.get(8), '\375');
            for (int j = 1; j <= ct; j++) {
                String inv_number = led.get(8, j).toString();
                if (!inv_number.equals("")) {
                    fmt = new Formatter();
                    fmt.format("%03d", new Integer(inv_number));
                    ids.append(1, id + "." + fmt.toString() + " " + led.get(6, j));
                }
            }
            String word = "";
            int ict = Tools.dcount(ids, '\375');
            if (ict == 1) {
                word = ids.toString();
            } else {
                // With several invoices, a picker shows the same list as ids and display text;
                // cancelling it fails the check.
                MenuTableDialog table = new MenuTableDialog(this, ids, ids);
                table.showDialog();
                word = table.getSelectedDisplayData().toString();
                if (word.equals("")) {
                 return false;
                }
            }
            // Only the text before the first space, the order.invoice id, is sent on.
            ap_id = Tools.field(word, " ", 1);
        }
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("AP.RECURRING.CHK.TEMPLATE", 4);
            sbr.setArg(1, ap_id);
            sbr.setArg(2, "1");
            sbr.call();
            // Argument 0 equal to 1 means the template is usable, and the user is asked to
            // confirm; only YES accepts. Example: accepting S100.007 sets oid to S100 and invoice
            // to 007.
            if (sbr.getArg(0).equals("1")) {
                int result = EclipseOptionPane.showYesNoCancelDialog("template_ap_ok", this, "'Use " + ap_id
					+ " as a Template ? ");
                if (result == EclipseOptionPane.YES_OPTION) {
                    oid = Tools.field(ap_id, ".", 1);
                    invoice = Tools.field(ap_id, ".", 2);
                    return true;
                    }
                return false;
                }
            // Otherwise argument 3 carries any message to show before the check fails.
            if (!sbr.getArg(3).equals("")) {
                EclipseOptionPane.showErrorMessage("template_ap_err", this, sbr.getArg(3), getTitle());
            }
            return false;
        } catch (Exception e) {
        	// Subroutine failures are shown, logged and treated as a failed check.
        	String msg = "Error encountered while calling AP.RECURRING.CHK.TEMPLATE.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return false;
        }
    }
 }
