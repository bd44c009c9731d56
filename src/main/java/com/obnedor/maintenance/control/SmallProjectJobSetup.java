/*
 * Edits the SPJ setup control record, whose twelve attributes are laid out in the order of the
 * spjSetup enum. When the frame opens, loadData calls the SPJ.SETUP.LOAD subroutine, which returns
 * the record and also reports a load error and any user holding the lock. frameOpened then fills
 * the fields, turning "1" flags into Yes or No. If the record is locked or failed to load, save is
 * disabled and the view becomes read-only. Saving asks for a reason and passes the new and old
 * records to the JAVA.UPDATE.RECORD subroutine. The control record lock is released on cancel,
 * after a successful save, or when a close is allowed, but only if no other lock holder was
 * reported.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class SmallProjectJobSetup extends ControlRecordEditor {
    
	/**
	 * The order of the constants fixes each attribute's position: pos() adds 1 to the ordinal. For
	 * example, VENDOR has ordinal 4 and so uses attribute 5. getOldRecord also uses the constant
	 * count, 12, as the last attribute, so inserting or reordering constants changes the stored
	 * layout.
	 */
	public static enum spjSetup {
		UPDATE_COMM_COST, INV_OFFSET_ACCT, GL_INV_ACCT, GL_DINV_ACCT, VENDOR,
		COST_CODE, REBATE_PRODUCT, FORCE_SPJ_EDITION, HIDE_ITEM_PRC,
		DISP_GP_DECIMALS, UPD_PRICES_AUTO, ALLOW_SPJ_INVOICE_GEN;
		
		public int pos() {
			return ordinal()+1;
		}
	}
	private InputField updateCommCost;
	private InputField invOffsetGLField;
	private InputField glInvField;
	private InputField gldDirInvField;
	private InputField vendorField;
	private InputField costCodeField;
	private InputField productField;
	private InputField forceSpjEdition;
	private InputField prtItemPrcField;
	private InputField dispGPDecimalsField;
	private InputField updatePricesField;
	private InputField allowSPJInvoiceGen;

	/**
	 * Record returned by loadData; it is used only to fill the fields in frameOpened.
	 */
	private EDynArray  oldControl;
	/**
	 * Empty unless SPJ.SETUP.LOAD reports a lock holder. A non-empty value makes the view
	 * read-only and stops releaseLock from releasing the lock.
	 */
	private String     lockByUser;
	private String     loadError;
	
	public void actionPerformed(ActionEvent evt) {

		// The window closes only when tryUpdate returns 3, the success value from saveImpl; on any
		// other result it stays open and the lock is kept.
		if ( evt.getSource() == saveButton ) {
			if (tryUpdate()==3) {
				releaseLock();
				closeWindow(false);
			}		
		} else if ( evt.getSource() == cancelButton ) {
			releaseLock();
			closeWindow(false);		
		} else if ( evt.getSource() == logButton ) {
			viewLog();
		}

	}
	
	protected JPanel buildUI() {
	
	    updateCommCost = new InputField("Pass Freight", new Validation("D:,Yes,No", ""), 3, true);
        // One validation object is shared by the three G/L account fields.
        Validation gl_val = new Validation("S:VERF.GL.ID", "TGENLED;X;3;3");
        invOffsetGLField  = new InputField("G/L Inv Offset Account", gl_val, -1, true);
        invOffsetGLField.setPreferredWidth(10);
        glInvField        = new InputField("G/L Inventory Account", gl_val, -1, true);
        gldDirInvField    = new InputField("G/L Direct Inventory Account", gl_val, -1, true);
        Validation vendorVal = new VendorValidation();
        vendorField       = new InputField("Default Vendor", vendorVal, -1, true);
		// Only the vendor field has a change listener, so inputValueChanged reacts to vendor
		// changes alone.
		vendorField.addInputChangeListener(this);
        
        Validation costCodeVal = new ControlValidation("VALID.COST.OVRDS");
		costCodeField     = new InputField("Default Cost Code", costCodeVal, -1, true);
        Validation produtVal = new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1");
        productField      = new InputField("Default Product", produtVal, -1, true);
        forceSpjEdition   = new InputField("Force SPJ Edition", new Validation("D:,Yes,No", ""), 3, true);
        prtItemPrcField   = new InputField("Print Item Price", new Validation("D:,Yes,No", ""), 3, true);
        dispGPDecimalsField = new InputField("Display Decimals at GP%", new Validation("D:,Yes,No", ""), 3, true);
        updatePricesField = new InputField("Update Prices Immediately", new Validation("D:,Yes,No", ""), 3, true);
        allowSPJInvoiceGen = new InputField("allowSPJInvoiceGen", new Validation("D:,Yes,No", ""), 3, true);
        
        addViewOnlyComponent(updateCommCost);
        addViewOnlyComponent(invOffsetGLField);
        addViewOnlyComponent(glInvField);
        addViewOnlyComponent(gldDirInvField);
        addViewOnlyComponent(vendorField);
        addViewOnlyComponent(costCodeField);
        addViewOnlyComponent(productField);
        addViewOnlyComponent(forceSpjEdition);
        addViewOnlyComponent(prtItemPrcField);
        addViewOnlyComponent(dispGPDecimalsField);
        addViewOnlyComponent(updatePricesField);
        addViewOnlyComponent(allowSPJInvoiceGen);
        addViewOnlyComponent(saveButton);

		InputPanel panel = new InputPanel();
		panel.add(new ELabel("UpdCommCostLbl", "Update COMM-COST with SPJ COGS"), updateCommCost);
		panel.add(new ELabel("OffSetAcctLbl", "Rebate Inventory Offset Account"), invOffsetGLField);
		panel.add(new ELabel("GlAcctLbl", "Rebate G/L Inventory Account"), glInvField);
		panel.add(new ELabel("GlDirectAcctLbl", "Default G/L Direct Inventory Account"), gldDirInvField);
        panel.add(new ELabel("VendorLbl", "Default Vendor"), vendorField);
        panel.add(new ELabel("CostCodeLbl", "Default Cost Code"), costCodeField);
        panel.add(new ELabel("ProdLbl", "Default Rebate Product"), productField);
        panel.add(new ELabel("AllowEditLbl", "Allow SPJ Editing When P/O is Paid or in a Closed Period"), forceSpjEdition);
        panel.add(new ELabel("PrtItemPrcLbl", "Print Item Price Default"), prtItemPrcField);
        panel.add(new ELabel("DispGPDecimalsLbl", "Display Decimals at GP%"), dispGPDecimalsField);
        panel.add(new ELabel("UpdatePricesLbl", "Update Prices Immediately After Changing Total Cost"), updatePricesField);
        panel.add(new ELabel("allowSPJInvoiceGenLabel", "Allow SPJ create new contract if generation is already Invoice"), allowSPJInvoiceGen);

		return panel;
	}
	
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		if(src == vendorField) {
			// An empty vendor id skips the entity lookup.
			if(!evt.getNewID().isEmpty()) {
				// Reads attribute 23, value 5 of the vendor's ENTITY record. If it is true by
				// Tools.uniBoolean, the vendor is rejected: an error is shown, the field is
				// cleared and focus returns to it.
				EDynArray noOrderEntryAllowed = Tools.readRecord("ENTITY", evt.getNewID(), 23, 5);
				boolean val = Tools.uniBoolean(noOrderEntryAllowed);
				if(val) {
					EclipseOptionPane.showErrorMessage("No_Order_Entry", this, " Vendor is flagged for NO ORDER ENTRY.");
					vendorField.clearValue();
					vendorField.requestFocus(true);
				}
			}
		}
	}
	
	/**
	 * The subroutine takes 4 args; arg 0 is passed as true, and args 1 to 3 return the record, the
	 * load error and the user holding the lock. On an exception the log entry is made, a load error
	 * is recorded with no lock holder, and an empty record is returned.
	 */
	private EDynArray loadData() {
		// Stays empty if the call throws, so the new EDynArray("") makes every field in
		// frameOpened take its default.
		String spjInfo   = "";		
		EclipseSubroutine subr = new EclipseSubroutine("SPJ.SETUP.LOAD", 4);
		subr.setArg(0, true);
		try {
			subr.call();
			spjInfo   = subr.getArg(1);
			loadError = subr.getArg(2);
			lockByUser= subr.getArg(3);
		} catch (Exception e) {
			// The exception path sets lockByUser to empty, so releaseLock will still release the
			// lock later even though the load failed.
			LOGGER.error(e);
			e.printStackTrace();
			loadError  = "SPJ.SETUP.LOAD failed: " + e.getMessage();
			lockByUser = "";
		}
		return new EDynArray(spjInfo);
	}
	
	public void frameOpened(EclipseFrameEvent evt) {
        // Must run before the fields are filled and before the view-only check below, because it
        // sets lockByUser and loadError.
        oldControl = loadData();   // also sets the lock and load error state
        
        // Each Yes/No flag is first set to its default and then overridden only when the attribute
        // is exactly "1".
        updateCommCost.setValue("No");
        if (oldControl.get(spjSetup.UPDATE_COMM_COST.pos()).toString().equals("1")) {
            updateCommCost.setValue("Yes");
        }

        invOffsetGLField.setValue(oldControl.raise(spjSetup.INV_OFFSET_ACCT.pos(),1));
        glInvField.setValue(oldControl.raise(spjSetup.GL_INV_ACCT.pos(),1));
        gldDirInvField.setValue(oldControl.raise(spjSetup.GL_DINV_ACCT.pos(),1));
        String vendorID = oldControl.get(spjSetup.VENDOR.pos()).toString();
        // Looks up the vendor's Entity.NAME so the field can show both the id and the name; if no
        // record comes back, the name is empty.
        EDynArray vendorAtt = Tools.readRecord("ENTITY", vendorID, Entity.NAME);
        
            String vendorName = vendorAtt != null ? vendorAtt.toString(): "";
        vendorField.setValue(vendorID, vendorName);
        costCodeField.setValue(oldControl.get(spjSetup.COST_CODE.pos()));
        
        String value = oldControl.get(spjSetup.REBATE_PRODUCT.pos()).toString();
        
        try {
            // Tools.oconv with the product conversion supplies the display text. If it throws
            // SessionException, only the id is shown.
            productField.setValue(value, Tools.oconv(value, "TPRODUCT;X;1;1"));
        }
        catch (SessionException se) {
            productField.setValue(value);
        }
        
        forceSpjEdition.setValue("No");
        if (oldControl.get(spjSetup.FORCE_SPJ_EDITION.pos()).toString().equals("1")) {
            forceSpjEdition.setValue("Yes");
        }
        
        // This flag is stored inverted: a stored "1" in HIDE_ITEM_PRC shows Print Item Price as
        // No, and getNewRecord turns a No back into "1".
        prtItemPrcField.setValue("Yes");
        if (oldControl.get(spjSetup.HIDE_ITEM_PRC.pos()).toString().equals("1")) {
            prtItemPrcField.setValue("No");
        }
        
        dispGPDecimalsField.setValue("No");
        if (oldControl.get(spjSetup.DISP_GP_DECIMALS.pos()).toString().equals("1")) {
            dispGPDecimalsField.setValue("Yes");
        }

        updatePricesField.setValue("No");
        if (oldControl.get(spjSetup.UPD_PRICES_AUTO.pos()).toString().equals("1")) {
            updatePricesField.setValue("Yes");
        }
        
        allowSPJInvoiceGen.setValue("No");
        
        if (oldControl.get(spjSetup.ALLOW_SPJ_INVOICE_GEN.pos()).toString().equals("1")) {
            allowSPJInvoiceGen.setValue("Yes");
        }
        
        // If the record is locked or failed to load, we are going to put things into view-only mode...
        if (!lockByUser.equals("") || !loadError.equals("")) {
        	saveButton.setEnabled(false);
        	setViewOnly(true);
        	if(!loadError.equals(""))
        		EclipseOptionPane.showErrorMessage("lockError", this, "Locked by " + lockByUser, "Lock Error");
        }
		
	}
	
	/**
	 * Builds the record from scratch on each call. Id fields are copied as is, and each Yes/No
	 * flag becomes "1" when its id starts with "Y" (or with "N" for the inverted print-price
	 * flag), otherwise an empty string rather than "0".
	 */
	public EDynArray getNewRecord() {
	    EDynArray newRec = new EDynArray();
	    // Reset to "" before each flag so that one flag's "1" does not carry over to the next
	    // attribute.
	    String   val = "";
        
	    // Update COMM.COST w/ COGS
        if ( updateCommCost.getID().startsWith("Y") ) {
            val = "1";
        }
        newRec.set(spjSetup.UPDATE_COMM_COST.pos(), val);
        
        // Rebate Inventory Offset Account
        newRec.set(spjSetup.INV_OFFSET_ACCT.pos(), invOffsetGLField.getID());

        // Rebate G/L Inventory Account
        newRec.set(spjSetup.GL_INV_ACCT.pos(), glInvField.getID());

        // Default G/L Direct Inventory Account
        newRec.set(spjSetup.GL_DINV_ACCT.pos(), gldDirInvField.getID());
        
        // Default Vendor
        newRec.set(spjSetup.VENDOR.pos(), vendorField.getID());

        // Default Cost Code
        newRec.set(spjSetup.COST_CODE.pos(), costCodeField.getID());
        
        // Default Product
        newRec.set(spjSetup.REBATE_PRODUCT.pos(), productField.getID());
        
        // Force edition of rebate job after PO has paid or posted
        val = "";
        if ( forceSpjEdition.getID().startsWith("Y") ) {
            val = "1";
        }
        newRec.set(spjSetup.FORCE_SPJ_EDITION.pos(), val);
        
        // Print Item Price Default
        val = "";
        // The inverted flag: a "No" answer gives "1" in HIDE_ITEM_PRC, and "Yes" gives "".
        if ( prtItemPrcField.getID().startsWith("N") ) {
            val = "1";
        }
        newRec.set(spjSetup.HIDE_ITEM_PRC.pos(), val);
        
        // Display Decimals at GP%
        val = "";
        if ( dispGPDecimalsField.getID().startsWith("Y") ) {
            val = "1";
        }
        newRec.set(spjSetup.DISP_GP_DECIMALS.pos(), val);
        
        // Update Prices Immediately After Changing Total Cost
        val = "";
        if ( updatePricesField.getID().startsWith("Y") ) {
            val = "1";
        }
        newRec.set(spjSetup.UPD_PRICES_AUTO.pos(), val);
        
        val = "";
        // ALLOW_SPJ_INVOICE_GEN is the last enum constant, so this sets attribute 12.
        if ( allowSPJInvoiceGen.getID().startsWith("Y") ) {
            val = "1";
        }
        newRec.set(spjSetup.ALLOW_SPJ_INVOICE_GEN.pos(), val);

        return newRec;
	}
	
	// Make sure the last attribute is present in the old record
	public EDynArray getOldRecord() {
		EDynArray oldRecord = super.getOldRecord();
		// Equals 12, the number of enum constants, which is the position of the last attribute.
		final int LAST_AM = spjSetup.values().length;
		// When attribute 12 is empty it is set explicitly, so the old record covers the same 12
		// positions that getNewRecord writes.
		if(oldRecord.get(LAST_AM).equals(""))
			oldRecord.set(LAST_AM, "");
		
		// A record holding only empty attributes is treated as empty
		if(Tools.replace(oldRecord, Character.valueOf('\u00fe'), "").isEmpty())
			oldRecord.setValue("");
		return oldRecord;
	}
	
    /**
     * Releases the lock only when the load reported no lock holder, meaning this session took the
     * lock itself.
     */
    private void releaseLock() {
        if ( lockByUser.equals("") ) {
            Tools.releaseControlRecordLock(controlID);
        }
    }
    
    /**
     * Argument 0 is the record id, 1 the new record, 2 the old record, 5 the reason, 6 the file
     * name and 7 "1". Argument 3 returns an error message, which is shown to the user when
     * non-empty. Returns false when that message or an exception message is non-empty.
     */
    private boolean saveData(String reason) {

        boolean   status = true;
        String errMsg = "";
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
            subr.setArg(0, controlID);
            subr.setArg(1, getNewRecord());
            subr.setArg(2, getOldRecord());
            subr.setArg(4, "");
            subr.setArg(5, reason);
            subr.setArg(6, "CONTROL");
            subr.setArg(7, "1");
            subr.call();
            errMsg = subr.getArg(3);
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("updateError", this,
                        errMsg, "Update Record");
            }
        } catch (Exception e) {
            // Exceptions go to the error log dialog, and any extra information entered there is
            // passed to the logger along with the message.
            final String msg = "Update Record failed: " + e.getMessage();
            final String className = Tools.class.getName();
            String addlInfo = ErrorLogDialog.showDialog(this, msg, className,
                    e);
            LOGGER.error(msg, e, addlInfo);
            errMsg = e.getMessage();
        }

        if (!errMsg.equals("")) {
            status = false;
        }
        return status;

    }
    	
	/**
	 * Saves only when the reason dialog returns OK. It returns 3 when saveData succeeds and 0
	 * otherwise, including on cancel; actionPerformed checks for 3 before releasing the lock and
	 * closing.
	 */
	protected int saveImpl() {

		boolean saveResult = false;
        StringBuffer temp = new StringBuffer();
        int ans = EclipseOptionPane.showReasonForChangeDialog("updateRecord",
                this, false, "", temp, 2);

        if (ans == EclipseOptionPane.OK_OPTION) {

            String reason = "";
            if (!"".equals(temp.toString())) {
                reason = temp.toString();
            }
    		saveResult = saveData(reason);
		}
        if (saveResult)
        	return 3;
        else
        	return 0;
	}
	
	/**
	 * The lock is released only when the inherited check allows the close, so a cancelled close
	 * keeps the record locked.
	 */
	public boolean windowCloseAllowed() {
		boolean result = super.windowCloseAllowed();
		if (result) {
			releaseLock();
		}
		return result;
	}
	
	/**
	 * The logger is named after the ContentPane class.
	 */
	private static final Logger LOGGER = Logger.getLogger(ContentPane.class);
}
