/*
 * Maintains the rebate contracts stored on an order ledger, where each contract has a vendor, a
 * cost code and a print-price flag, and order lines can be applied to it with a contract cost and
 * price. Picking a contract in the contract field fills the header from parallel arrays and asks
 * the host routine SOE.SPJ.GET.LINES for the line table and any locks. Picking the new-contract
 * entry or an unknown number starts the new-contract path instead. Cell edits and edits to the
 * price, cost and GP% totals go through the two inputValueChanged handlers, which keep per-unit
 * values, quantity-weighted totals and GP% in step and mark the screen changed. Saving or deleting
 * goes through doUpdate, which sends the applied lines to SOE.SPJ.UPDATE and then reloads the
 * contract lists from the ledger.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.help.UserAdditionalInformationPanel;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.EclipseHyperlinkAction;
import com.obnedor.inputs.EclipseHyperlinkListener;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.control.SmallProjectJobSetup;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Listens to both header field edits and table cell edits and also acts as the table's editability
 * verifier, so all user input ends up in the methods below.
 */
public class SOESmallProjectJobMaint
    extends ContentPane
    implements TableInputChangeListener, EditabilityVerifier
{
    //COMPONENTS
    private EMenuItemDisabled deleteItem;
    /**
     * Holds the contract number; its list of allowed values is rebuilt by setValidContracts
     * whenever the contract arrays change.
     */
    private InputField contractIDField;
    private InputField vendorField;
    private InputField costCodeField;
    private InputField printItemField;
    /**
     * Contract totals over the applied rows, each per-unit value times the line quantity, plus the
     * GP% derived from them; editing any of the three prorates new values across the applied lines
     * through the host.
     */
    private NumberInput contractCostField;
    private NumberInput contractPriceField;
    private NumberInput contractGPField;
    /**
     * Last computed totals, recorded by setTotalContract only while updPrices is false, and sent
     * to the host as the prior totals during proration.
     */
    private String oldContractCost;
    private String oldContractPrice;
    private EclipseTable table;
    private EclipseTableModel model;
    private EclipseStatusBar statusBar;
    private JLabel orderLabel;
    private JLabel totalSPJLabel;
    private JLabel appliedLabel;
    private JLabel flagLabel;

    /**
     * Shows a link to the first payable that locked the contract; clicking it opens that payable
     * id.
     */
    private EclipseHtmlLabel payablesLabel;
    private UserAdditionalInformationPanel infoPanel;

    /**
     * Rebate PO strip, made visible by updateLineTableData only when the host returns a rebate PO
     * for the contract.
     */
    private JPanel blocPOPanel;
    private InputField blocPOField;
    /**
     * Rebate PO id from the last line load; when non-empty it locks the vendor, latches Delete off
     * and makes doUpdate call SOE.SPJ.CREATE.BLOC after each save.
     */
    private String blocPO = "";
    
    //CONTRACT INFORMATION
    private String initContract = "";
    /**
     * Contract number read from the ledger detail line passed to the constructor, and that line's
     * id; both stay empty when no line is given, and together they let frameOpened preselect the
     * contract and loadContract select the line.
     */
    private String initLDID = "";

    /**
     * True until the first contract load finishes, so the jump to initLDID happens at most once.
     */
    private boolean initLoad = true;
    /**
     * Assigned only from the control record when a new contract is created; while false, old
     * totals are recorded and sent to the host during proration.
     */
    private boolean updPrices;
    private LedgerGen ledgerGen;
    /**
     * Raw contract data from the ledger; the four arrays below are parallel copies indexed by
     * contract position, value 1..n of attribute 1.
     */
    private EDynArray spjInformation;
    private EDynArray contractIDs;
    private EDynArray vendors;
    private EDynArray costCodes;
    private EDynArray hideItems;
    /**
     * 1-based position of the current contract in the parallel arrays, 0 when locate finds none.
     */
    private int selectedContract = 0;
    /**
     * Number of implied decimals for GP%, 0 by default and 2 when the control record asks for GP
     * decimals.
     */
    private int convMR = 0;
    /**
     * Written inside the worker body in createNewContract and read by save, delete and close
     * logic.
     */
    private volatile boolean changed = false;
    private volatile boolean new_item = false;
    /**
     * Set after any save or delete reaches the host, and reported by wasUpdated.
     */
    private boolean updated = false;
    /**
     * The ledger's view-only state, raised to true by frameOpened for view-only users;
     * updateLineTableData starts from it for each contract so a lock on one contract is not
     * carried over to the next.
     */
    private boolean init_view_only = false;
    /**
     * Count of invoiced shipments using the contract, from the last line load; delete refuses
     * while it is above zero.
     */
    private int invoiceCount = 0;    
    private EclipseMinimizablePane contractTotals;
    
    //CONSTANTS
    private NumberFormat f = NumberFormat.getNumberInstance();
    /**
     * SPJ setup control record, read once per screen; it supplies the default vendor, cost code
     * and print flag, the automatic price update flag, GP decimals and the invoiced-generation
     * rule.
     */
    private EDynArray ctrlRecord = Tools.readControlRecord("SPJ.SETUP");
    /**
     * Extra entry offered first in the contract list when the screen is editable; choosing it
     * starts new contract creation.
     */
    private static final String NEW_CONTRACT = "New Contract Number";
    private static final int CONTRACT_LENGTH = 15;
    /**
     * Absolute column indexes of the line table; createTable places the columns at these slots and
     * every absolute get and set call uses them, so any column change must keep them in step.
     */
    private static final int COL_APPLIED = 0;
    private static final int COL_QUANTITY = 1;
    private static final int COL_DESC = 2;
    private static final int COL_ACT_PRICE = 3;
    private static final int COL_CONT_PRICE = 4;
    private static final int COL_ACT_COST = 5;
    private static final int COL_CONT_COST = 6;
    private static final int COL_EXT_REBATE = 7;
    
    private static final Logger LOGGER = Logger.getLogger(SOESmallProjectJobMaint.class);
    
    /**
     * Opens without a preselected line, so the initial contract and line id stay empty.
     */
    public SOESmallProjectJobMaint(LedgerGen ledgerGen)
    {
        this(ledgerGen,"");        
    }

    public SOESmallProjectJobMaint(LedgerGen ledgerGen, String ldid)
    {
        // The title carries the order id of the ledger.
        super("Small Project Jobs for "+ledgerGen.getLedger().getID());

        // With a line id, that line's detail record names the contract to select on open, taken
        // from value 1, subvalue 1 of its cross-reference field; the id is kept for the row
        // selection in loadContract.
        if (ldid != null && !ldid.isEmpty())
        {
            Ledger ledger = ledgerGen.getLedger();
            LedgerDetail ledgerDetail = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
            initContract = ledgerDetail.getEField(LedgerDetail.SPJ_XREF).toString(1,1);
            initLDID = ldid;
        }
        
        this.ledgerGen = ledgerGen;
        // Remembered so each line reload starts from the ledger's own state before contract locks
        // are applied.
        init_view_only = ledgerGen.isViewOnly();
        setViewOnly(init_view_only);
        // Fills the parallel contract arrays from the ledger.
        loadSPJData();
    }

    /**
     * Exposes the ledger generation this screen works on.
     */
    public int getGen()
    {
        return ledgerGen.getGen();
    }

    /**
     * Copies each contract position of the ledger's SPJ field into the four parallel arrays:
     * subvalues 1, 2 and 3 give contract id, vendor and cost code, and subvalue 5 is raised one
     * delimiter level so loadContract can read its hide flag and override flag as subvalues 1 and
     * 2. Calling it again rebuilds the arrays from the ledger, dropping any unsaved entry added by
     * createNewContract. With no contracts the loop does not run and getContractCount returns 0.
     */
    private void loadSPJData()
    {
        spjInformation = ledgerGen.getLedger().getEField(Ledger.SPJ_INFORMATION);

        contractIDs = new EDynArray();
        vendors = new EDynArray();
        costCodes = new EDynArray();
        hideItems = new EDynArray();
        for (int pos = 1; pos <= spjInformation.dcount(1); pos++)
        {
            contractIDs.set(1,pos,spjInformation.get(1,pos,1));
            vendors.set(1,pos,spjInformation.get(1,pos,2));
            costCodes.set(1,pos,spjInformation.get(1,pos,3));
            hideItems.set(1,pos,spjInformation.get(1,pos,5).raise(1));
        }
    }
    
    /**
     * Rebuilds the contract field's allowed values: the new-contract entry first, left out in
     * view-only mode so nothing can be created, then every known contract id. Must run after any
     * change to contractIDs, or the field keeps offering the old numbers.
     */
    private void setValidContracts()
    {
        EDynArray validContracts;
        if (isViewOnly())
        {
            validContracts = new EDynArray();
        }
        else
        {
            validContracts = new EDynArray(NEW_CONTRACT);
        }
        validContracts.append(1,contractIDs);
        contractIDField.setValidation(new DataValidation(validContracts));
    }

    /**
     * Prompts for a new number and treats an empty result as a cancel. A number already in
     * contractIDs is reported and put back into the contract field. Otherwise the number is
     * appended: with contracts A and B, entering C gives selectedContract 3, with blank vendor,
     * cost code and hide flag until the defaults below are applied.
     */
    private void createNewContract()
    {
        InputField newContractIDField = new InputField("contractids_field",null,CONTRACT_LENGTH,false);
        newContractIDField.setPreferredWidth(CONTRACT_LENGTH);
        EclipseOptionPane.showInputDialog("new_contract",this,"Enter New Contract Number",newContractIDField);
        final String contract = newContractIDField.getID();
        
        if (contract.isEmpty())
        {
            //Cancelled
            if (getContractCount() == 0)
            {
                //No Existing Contracts - Close the Maintain Screen
                closeWindow(true);
            }
            else
            {
                //Contracts Exist - Clear the Contract Info Field and Put Focus in It
                contractIDField.clearValue(false);
                contractIDField.requestFocus();
            }
        }
        else if (contractIDs.locate(contract,1,1) > 0)
        {
            //DUPLICATE
            EclipseOptionPane.showConfirmDialog("duplicate_contract",this,
                    "Contract number \""+contract+"\" already exists for this order!",getTitle(),EclipseOptionPane.OK_OPTION,EclipseOptionPane.INFORMATION_MESSAGE);
            //Put the Value Back in Contract Info Field
            contractIDField.setValue(contract,contract,true);
        }
        else
        {
            // The new array slot, the header defaults and the dirty flags are all set inside this
            // worker body.
            new EclipseThreadResultsWorker<Void>()
            {
                @Override
                protected Void run()
                {
                    //SET THE ARRAYS
                    selectedContract = getContractCount()+1;
                    // Position count + 1 lands just past the last contract, so getContractCount
                    // includes it afterwards and updateStatusBar shows the new count.
                    contractIDs.set(1,selectedContract,contract);
                    vendors.set(1,selectedContract,"");
                    costCodes.set(1,selectedContract,"");
                    hideItems.set(1,selectedContract,"");

                    // Re-run so the new number is an allowed value when it is set into the
                    // contract field below.
                    setValidContracts();
                    setIDOnly(false);
                    // Delete is disabled and the contract field locked while this unsaved contract
                    // is being edited.
                    deleteItem.setEnabled(false);
                    contractIDField.setEnabled(false);

                    //SET DEFAULTS FROM CONTROL RECORD
                    contractIDField.setValue(contract);
                    
                    String vendorName = "";
                    // The default vendor comes from the control record; its name is read from the
                    // ENTITY file only when an id is set, otherwise both id and name stay empty.
                    String vendorID = ctrlRecord.get(SmallProjectJobSetup.spjSetup.VENDOR.pos()).toString();
                    if (!vendorID.isEmpty())
                    {
                        vendorName = Tools.readRecord("ENTITY",vendorID,Entity.NAME).toString();
                    }
                    vendorField.setValue(vendorID,vendorName);
            
                    costCodeField.setValue(ctrlRecord.get(SmallProjectJobSetup.spjSetup.COST_CODE.pos()));
                    // Print Item Price defaults to Yes unless the control record's hide flag is
                    // true; Yes is stored as "1" and No as empty, the encoding doUpdate tests when
                    // it sends the hide flag.
                    boolean printItem = !ctrlRecord.get(SmallProjectJobSetup.spjSetup.HIDE_ITEM_PRC.pos()).toBoolean();
                    printItemField.setValue("1","Yes");
                    if (!printItem)
                    {
                        printItemField.setValue("","No");
                    }

                    // Only place updPrices is assigned; the value then holds for the rest of this
                    // screen's life.
                    updPrices = ctrlRecord.get(SmallProjectJobSetup.spjSetup.UPD_PRICES_AUTO.pos()).toBoolean();

                    vendorField.requestFocus();
                    // Marks the screen dirty so Next Item, Delete and closing all offer to save
                    // the new contract.
                    changed = true;
                    new_item = true;
                    updateStatusBar();
                    return null;
                }
            }.runNowWithSwingUI();

            // Loads the lines for the new number without moving focus into the table, so the focus
            // chain lands on the vendor field when it is editable.
            updateLineTableData(false);
        }
    }

    /**
     * Fills the header from the arrays at selectedContract, which must already be a located
     * position 1..count. The stored print flag counts only when its override part is set;
     * otherwise the control record default applies. Example: stored hide "1" with no override and
     * a control hide flag of false gives Print Item Price Yes.
     */
    private void loadContract()
    {
        String vendor_id = vendors.toString(1,selectedContract);
        String cost_code = costCodes.toString(1,selectedContract);
        boolean printItem = !hideItems.toBoolean(1,selectedContract,1);
        boolean isOverriden = hideItems.toBoolean(1,selectedContract,2);
        if (!isOverriden)
        {
            printItem = !ctrlRecord.get(SmallProjectJobSetup.spjSetup.HIDE_ITEM_PRC.pos()).toBoolean();
        }

        // The vendor name starts as the raw id, is replaced by the converted name, and becomes
        // "VN#" plus the id if the conversion throws.
        String vendor_name = vendor_id;
        try
        {
            vendor_name = Tools.oconv(vendor_id, "TENTITY;X;1;1");
        }
        catch (Exception ex)
        {
            vendor_name = "VN#"+vendor_id;
        }

        // Reloads the line table, which also selects the first Contract Cost cell when the
        // contract has lines.
        updateLineTableData();        

        contractIDField.setEnabled(false);
        vendorField.setValue(vendor_id, vendor_name);
        costCodeField.setValue(cost_code);

        printItemField.setValue("1","Yes");
        if (!printItem)
        {
            printItemField.setValue("","No");
        }
        // Restores the override marker so the field shows whether the print choice differs from
        // the default.
        printItemField.setOverriden(isOverriden);

        updateStatusBar();        
        // Leaves ID-only mode so the header fields can be used for this contract.
        setIDOnly(false);

        // Only on the first load and only when a line id was passed in. After pending events run,
        // the row whose LDIDS entry equals that id gets its Contract Cost cell selected. LDIDS
        // attributes are 1-based while table rows are 0-based, hence attb - 1; no match selects
        // nothing.
        if(initLoad && !initLDID.isEmpty())
        {
            //a little reactive focus to load correct line, if a ldid was passed in to class
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    EDynArray ldids = table.getAdditionalData("LDIDS");
                    for(int attb = 1; attb <= ldids.dcount(); attb++)
                    {
                        if(ldids.toString(attb).equals(initLDID))
                        {
                            table.selectCellAt(attb-1,COL_CONT_COST);
                            break;
                        }
                    }
                }
            });
        }
		
        // Cleared even when no line id was given, so later contract switches never jump to a line.
        initLoad=false;        
    }
    
    private void updateLineTableData()
    {
        updateLineTableData(true);
    }
    
    /**
     * Asks SOE.SPJ.GET.LINES for the current contract's lines and locks, then refills the table,
     * the rebate PO strip, view-only state and totals. Inputs are arg 0 order id, arg 1 contract
     * number and arg 11 generation. Outputs are arg 2 invoice count, 3 lock reason, 4 table rows,
     * 5 line ids, 6 per-line lock notes, 7 quantities, 8 rebate PO, 9 line generations and 10
     * prior POs. A host failure shows an error and closes the screen before the table is touched.
     */
    private void updateLineTableData(boolean request_table_focus)
    {
        // Hidden because the rows it may describe are about to be replaced.
        infoPanel.setVisible(false);

        OESubroutine subr = new OESubroutine(ledgerGen.getLedger(),"SOE.SPJ.GET.LINES",12,false);
        subr.setArg(0,ledgerGen.getLedger().getID());
        subr.setArg(1,contractIDField.getID());
        subr.setArg(11,ledgerGen.getLedger().getGen());

        try
        {
            subr.call();
        }
        catch(SessionException se)
        {
            String message = "Unable to complete call to SOE.SPJ.GET.LINES on the host!";
            LOGGER.error(message,se);
            EclipseOptionPane.showErrorMessage("host_error",this,message);
            closeWindow(false);
            return;
        }

        invoiceCount = Tools.uniInt(subr.getArg(2));
        EDynArray vo_reason = new EDynArray(subr.getArg(3));
        EDynArray tableData = new EDynArray(subr.getArg(4));
        EDynArray ldids = new EDynArray(subr.getArg(5));
        EDynArray line_vo = new EDynArray(subr.getArg(6));
        EDynArray line_qtys = new EDynArray(subr.getArg(7));
        blocPO = subr.getArg(8);
        EDynArray line_gen = new EDynArray(subr.getArg(9));
        String histPOs = new EDynArray(subr.getArg(10)).toString();
        
        String warn_message = "";
        EDynArray payables = new EDynArray();
        
        
        // Starts from the ledger's own view-only state, so moving from a locked contract to an
        // unlocked one makes the screen editable again.
        boolean view_only = init_view_only;
        
        final String voReason = vo_reason.toString(1);

        // Lock reason "AP" adds each payable, value 2 of the reason, to the message and to the
        // payables list used for the link; "GL" names the rebate PO's .001 entry as being in a
        // closed period.
        switch (voReason)
        {
            case "AP":
            {
                warn_message = "This contract cannot be changed because the rebate \u00fehas been claimed on the following payable(s):";
                for (int pay = 1; pay <= vo_reason.dcount(2); pay++)
                {
                    warn_message += "\u00fe"+vo_reason.toString(2, pay); 
                    payables.append(vo_reason.toString(2, pay));
                }
                break;
            }
            case "GL":
            {
                warn_message = "This contract cannot be changed because "+
                    blocPO+".001 \u00feis in a closed period"; 
                break;
            }
        }
        
        // Any non-empty reason shows the warning and forces view-only for this contract.
        if (!vo_reason.equals(1,""))
        {
           EclipseOptionPane.showConfirmDialog("warn_payable",this,
                warn_message,getTitle(),EclipseOptionPane.OK_OPTION,EclipseOptionPane.WARNING_MESSAGE);            
           view_only = true;
        }
        
        if (blocPO.isEmpty())
        {
            blocPOPanel.setVisible(false); 
        } 
        else
        {
            // With a rebate PO, the vendor is taken out of the ID-only group and made read-only
            // and Delete is latched off; nextItem puts both back.
            removeIDOnlyComponent(vendorField);
            vendorField.setEditable(false);
            deleteItem.setAlwaysDisabled(true);            
           
            blocPOField.setValue(blocPO+".001");
            // The field's validation is set to its own value, so only the current PO is accepted.
            blocPOField.setValidation(new DataValidation(blocPOField.getID()));
            blocPOPanel.setVisible(true);

            if (view_only)
            {
                blocPOField.setEnabled(false);
            }      

            if (!histPOs.isEmpty())
            {
                histPOs = histPOs.replace('\u00fd', ',');
                blocPOField.setValidation(new DataValidation(","+histPOs+","+blocPOField.getID()));                                    
            }      

            // Only the first payable is turned into a link; its text and target are both the
            // payable id.
            if (payables.dcount() > 0)
            {
                payablesLabel.setText("and reconciled on <a href=\""+payables.toString(1)+"\">"+payables.toString(1)+"</a>");                    
            }
        }
                
        // Per-row hidden data stored with the rows under these keys and read back with
        // getAdditionalData(key, row); each array must line up entry for entry with the rows of
        // tableData.
        String[] keys = {"LDIDS","LINE.VO","QTYS","GENS"};
        EDynArray[] values = {ldids,line_vo,line_qtys,line_gen};

        table.setData(tableData,true,keys,values);
        // Both totals are recomputed on the thread pool, so the total fields update after this
        // method returns.
        setTotalContract(COL_CONT_COST,contractCostField);
        setTotalContract(COL_CONT_PRICE,contractPriceField);

        // Changes the mode only when it differs, so an unlocked contract leaves the current mode
        // alone.
        if (view_only != isViewOnly())
        {
            setViewOnly(view_only);
        }

        // One line with a lock note is enough to make the cost total read-only for the whole
        // contract; nextItem puts the field back into the ID-only group.
        for (int row = 0; row < table.getRowCount(); row++)
        {
            //GLOBALLY restrict cost based on notes in line.vo
            if (!table.getAdditionalData("LINE.VO", row).toString(1,1).isEmpty())
            {
                removeIDOnlyComponent(contractCostField);
                contractCostField.setEditable(false);
                break;
            }
        }

        // Focus goes to the first Contract Cost cell when the table has rows and focus was asked
        // for, else to the first editable header field, vendor before cost code.
        if (table.getRowCount() > 0 && request_table_focus)
        {
            table.selectCellAt(0, COL_CONT_COST);
        }
        else if (vendorField.isEditable())
        {
            vendorField.requestFocus();
        }
        else if (costCodeField.isEditable())
        {
            costCodeField.requestFocus();
        }
    }

    /**
     * Recomputes one contract total on the application thread pool, so the field is set after this
     * method returns. For each applied row the per-unit value in col is multiplied by the row
     * quantity: applied rows of 1500 x 2 and 2000 x 3 give 9000, and unapplied rows add nothing.
     * For the cost column the extended rebates are also recalculated, as a separate pool task with
     * no set order between the two.
     */
    private void setTotalContract(final int col, final NumberInput inputCtrl)
    {
        if (col == COL_CONT_COST)
        {
            updateExtendedRebate();
        }
        
        ApplicationThreadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                long totalAmt = 0;
                for (int row = 0; row < table.getRowCount(); row++)
                {
                    //Calculate per unit (row val) * quantity(price = qty * amount, etc)
                    if ( table.getIDValueAtAbsolute(row, COL_APPLIED).equals("1") )
                    {
                        long amount = Tools.uniLong(table.getIDValueAtAbsolute(row,col));
                        int qty = Tools.uniInt(table.getAdditionalData("QTYS", row));        
                        totalAmt += (amount * qty);
                    }
                }

                // The raw sum goes into the field with no rescaling, and GP% is recomputed from
                // both totals afterwards.
                inputCtrl.setValue("" + totalAmt);
                //ONLY UPDATE OLD VALUE OF CONTROL WE UPDATED
                if (!updPrices)
                {
                    if (inputCtrl == contractPriceField)
                    {
                        oldContractPrice = contractPriceField.getID();
                    }
                     
                    if (inputCtrl == contractCostField)
                    {
                        oldContractCost = contractCostField.getID();
                    }
                }

                //When Calculating Contract Totals, also Update the Gross Profit
                updateGP();
            }
        });
    }
        
    /**
     * GP% = (price - cost) / price x 100 from the two total fields, floored at 0 and left at 0
     * when the price is 0, which avoids dividing by zero. Example: price 200 and cost 150 give 25;
     * cost 250 gives -25, shown as 0. The result is stored with convMR implied decimals.
     */
    private void updateGP()
    {
        double totalCost = Tools.uniDouble(contractCostField.getID());
        double totalPrice = Tools.uniDouble(contractPriceField.getID());            
        double gp = 0.0d;
        if (totalPrice != 0.0d)
        {
            gp = ((totalPrice - totalCost) / totalPrice) * 100;
            if (gp < 0.0d)
            {
                gp = 0.0d;
            }
        }
        contractGPField.setValue(Tools.iconvMR(gp,convMR));
    }

    /**
     * On a pool thread, sets each applied row's Extended Rebate to (actual cost - contract cost) x
     * quantity and each unapplied row's to 0. Example: actual 1200, contract 1000 and quantity 4
     * give 800; a contract cost above actual gives a negative rebate.
     */
    private void updateExtendedRebate()
    {
        ApplicationThreadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                long rebate = 0;
                for (int row = 0; row < table.getRowCount(); row++)
                {
                    if ( table.getIDValueAtAbsolute(row, COL_APPLIED).equals("1") )
                    {
                        long actual_cost = Tools.uniLong(table.getIDValueAtAbsolute(row,COL_ACT_COST));
                        long contract_cost = Tools.uniLong(table.getIDValueAtAbsolute(row,COL_CONT_COST));
                        int qty = Tools.uniInt(table.getAdditionalData("QTYS", row));        
                        // rebate is recomputed for each row rather than summed here; the column
                        // total comes from the table model's recalcTotal.
                        rebate = (actual_cost - contract_cost) * qty;
                        table.setValueAtAbsolute(rebate,row,COL_EXT_REBATE,false);
                    }
                    else
                    {
                        table.setValueAtAbsolute("0",row,COL_EXT_REBATE,false);
                    }                    
                }
            }
        });
    }
    
    /**
     * Sends the new totals and each applied line's actual and contract cost to
     * SOE.SPJ.SUBTOTALS.UPD, which returns per-line prices in arg 11 and costs in arg 12, in the
     * order the applied rows were sent. Rows are matched back by counter k, which advances only on
     * applied rows, so the applied set must not change in between. An empty returned list leaves
     * that column as it was. On any exception the triggering total field gets its old value back;
     * with no event or field nothing is restored. GP% and focus are updated either way.
     */
    private void updateProratedContract(InputChangeEvent evt, NumberInput inputCtrl)
    {
        try
        {
            OESubroutine subr = new OESubroutine(ledgerGen.getLedger(),"SOE.SPJ.SUBTOTALS.UPD",13,false);
            EDynArray ldIds = new EDynArray();
            EDynArray ldGens = new EDynArray();
            EDynArray actLdCogs = new EDynArray();
            EDynArray contLdCogs = new EDynArray();
            
            for (int row = 0; row < table.getRowCount(); row++)
            {
                if ( table.getIDValueAtAbsolute(row, COL_APPLIED).equals("1") )
                {
                    ldIds.append(table.getAdditionalData("LDIDS",row));
                    ldGens.append(table.getAdditionalData("GENS", row));
                    // Per-unit costs are rescaled from 3 to 9 decimal places for the host routine.
                    actLdCogs.append(Tools.iconvMR(Tools.oconvMR(table.getIDValueAtAbsolute(row, COL_ACT_COST), 3), 9));
                    contLdCogs.append(Tools.iconvMR(Tools.oconvMR(table.getIDValueAtAbsolute(row, COL_CONT_COST), 3), 9));
                }
            } 
           
            //Get Total GP Value
            double gpValue = Tools.uniLong(contractGPField.getID());
            // Brings GP% to three implied decimals whatever convMR is: shifted by 3 places when
            // convMR is 0 and by 1 place when it is 2.
            gpValue = Tools.uniDouble(Tools.iconvMR(gpValue,3-convMR));
            
            subr.setArg(0,ledgerGen.getLedger().getID());
            subr.setArg(2,ldIds);
            subr.setArg(3,ldGens);

            // Old totals go to args 4 and 5 only while updPrices is false; otherwise those args
            // are left unset.
            if (!updPrices)
            {
                subr.setArg(4,Tools.oconvMR(oldContractPrice,1));
                subr.setArg(5,Tools.oconvMR(oldContractCost,1));
            } 
            
            subr.setArg(6,Tools.oconvMR(contractPriceField.getID(),1));
            subr.setArg(7,Tools.oconvMR(contractCostField.getID(),1));
            subr.setArg(8,Tools.oconvMR(gpValue,1));
            subr.setArg(9,actLdCogs);
            subr.setArg(10,contLdCogs);
            subr.call();

            //If set, update the line items with the prorated amount
            EDynArray prices = new EDynArray(subr.getArg(11));
            EDynArray costs = new EDynArray(subr.getArg(12));

            // k indexes the returned lists from 1 and counts only the applied rows.
            int k=1;
            double ammount = 0;
            for (int row = 0; row < table.getRowCount(); row++)
            {
                if ( table.getIDValueAtAbsolute(row, COL_APPLIED).equals("1") )
                {
                    if(!prices.toString().isEmpty())
                    {
                        // Each returned value is rescaled from 9 back to 3 places, written as the
                        // per-unit contract value and marked overridden.
                        ammount = Tools.uniDouble(Tools.iconvMR(Tools.oconvMR(prices.get(k), 9), 3));
                        table.setValueAtAbsolute(ammount, row, COL_CONT_PRICE,false);
                        table.setOverridenValueAt(true, row, COL_CONT_PRICE,false);
                    }

                    if(!costs.toString().isEmpty())
                    {
                        ammount = Tools.uniDouble(Tools.iconvMR(Tools.oconvMR(costs.get(k), 9), 3));
                        table.setValueAtAbsolute(ammount, row, COL_CONT_COST,false);
                        table.setOverridenValueAt(true, row, COL_CONT_COST,false);
                    }
                    
                    k++;
                }
            }

            //SINCE BASE PRICES AND COSTS WERE UPDATED, WE NEED TO FORCE RECALC
            //OF EXTENDED REBATE
            updateExtendedRebate();            
            // Totals are recomputed only for the columns the host actually returned values for.
            if(!prices.toString().isEmpty())
            {
                setTotalContract(COL_CONT_PRICE,contractPriceField);
            }
            
            if(!costs.toString().isEmpty())
            {
                setTotalContract(COL_CONT_COST,contractCostField);
            }
        }
        catch(Exception se)
        {
            String message = "Unable to complete call to SOE.SPJ.SUBTOTALS.UPD on the host!";
            LOGGER.error(message,se);
            if (evt != null && inputCtrl != null)
            {
                inputCtrl.setValue(evt.getOldID(),evt.getOldDisplayString(),false);
            }
        }
        
        //After it is all said and done, update the GP%
        updateGP();
        
        //After updating all the pricing information, set the focus back to the
        //inputControl and select the value inside of it
        if (inputCtrl != null)
        {
            inputCtrl.requestFocus();        
        }
    }

    /**
     * Builds the contract field, header fields, line table with totals and status bar, then enters
     * ID-only mode, which loadContract and createNewContract leave through setIDOnly(false) once a
     * contract is chosen. The cost code is required only when VALID.COST.OVRDS lists codes; with
     * an empty list the field has no validation and is optional.
     */
    @Override
    public void initContent()
    {
        EDynArray validCostCodes = Tools.readControlRecord("VALID.COST.OVRDS");
        DataValidation costCodesVal;
        if (validCostCodes.dcount(1) > 0)
        {
            costCodesVal = new DataValidation(validCostCodes);
        }
        else
        {
            costCodesVal = null;
        }
        
        contractIDField = new InputField("contractids_field",null,CONTRACT_LENGTH,true);
        String authBranch = ledgerGen.getLedger().getField(Ledger.SHIP_BRANCH);
        vendorField = new InputField("vendor_field",new VendorValidation("\u00fc"+authBranch),35,true);
        costCodeField = new InputField("cost_code_field",costCodesVal,12,true);
        printItemField = new InputField("print_item_check", new YNValidation(), 3, false);
        printItemField .setPreferredWidth(3);

        // All four header fields report to inputValueChanged(InputChangeEvent), which tells them
        // apart by source.
        contractIDField.addInputChangeListener(this);
        vendorField.addInputChangeListener(this);
        costCodeField.addInputChangeListener(this);
        printItemField.addInputChangeListener(this);

        setValidContracts();
        
        addRequiredField(vendorField,"A vendor must be included for this Small Project Job");
        if (costCodesVal != null)
        {
            addRequiredField(costCodeField,"A cost code must be included for this Small Project Job");
        }
        // Each header field joins both the view-only and the ID-only groups, so setViewOnly and
        // setIDOnly calls include all of them.
        addViewOnlyComponent(vendorField);
        addViewOnlyComponent(costCodeField);
        addViewOnlyComponent(printItemField);
        addIDOnlyComponent(vendorField);
        addIDOnlyComponent(costCodeField);
        addIDOnlyComponent(printItemField);

        InputPanel contractPanel = new InputPanel();
        contractPanel.add("Contract Number",contractIDField);
        contractPanel.add(new JSeparator());

        JPanel fieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0; gc.gridy = 0;
        gc.insets = new Insets(8,5,8,5);
        fieldPanel.add(new ELabel("vendorLabel", "Vendor"),gc);
        gc.gridx++;
        gc.weightx = 0.6;
        fieldPanel.add(vendorField,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        fieldPanel.add(new ELabel("costCodeLabel", "Cost Code"),gc);
        gc.gridx++;
        gc.weightx = 0.4;
        fieldPanel.add(costCodeField,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        fieldPanel.add(new ELabel("printPriceLabel", "Print Item Price"),gc);        
        gc.gridx++;
        fieldPanel.add(printItemField,gc);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(fieldPanel,BorderLayout.NORTH);
        centerPanel.add(createItemsPanel(),BorderLayout.CENTER);
        centerPanel.add(createStatusBar(),BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(contractPanel,BorderLayout.NORTH);
        add(centerPanel,BorderLayout.CENTER);
        installUserDefinedRequiredAbility();
        // ID-only mode comes first; view-only then follows the ledger's state.
        setIDOnly(true);
        setViewOnly(ledgerGen.getLedger().isViewOnly());
        
        // Space on the focused table toggles Apply on the selected row. It is bound only when the
        // screen is editable at build time; if the screen later turns view-only, setApply returns
        // without changing anything.
        InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap amap = table.getActionMap();
        EAction action = new EAction(this)
        {
            @Override
            public void runAction(ActionEvent evt)
            {
                toggleApply();
            }
        };
        if (!isViewOnly())
        {
            amap.put("select_action", action);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), "select_action");
        }
    }

    /**
     * Lays out the rebate PO strip above, the collapsible contract totals to the left of the table
     * and the line lock explanation below. The GP decimal count is decided here, before the GP
     * field is built with it.
     */
    private Container createItemsPanel()
    {
        JPanel itemsPanel = new JPanel(new BorderLayout());
        JPanel tablePanel = new JPanel(new BorderLayout());
  
        // Hiding this label also wipes its text, so the payable link is gone whenever it is
        // hidden.
        payablesLabel = new EclipseHtmlLabel()
        {
            @Override
            public void setVisible(boolean visible)
            {
                if (!visible)
                {
                    setText("");
                }
                super.setVisible(visible);
            }
        };
        payablesLabel.addHyperlinkListener(new EclipseHyperlinkListener()
        {
            @Override
            public void hyperlinkClicked(EclipseHyperlinkAction action)
            {
                // Opens the payable id carried by the clicked link.
                Tools.viewEditString(SOESmallProjectJobMaint.this,action.getActionCommand(),true);
            }
        });
        payablesLabel.setBackground(getBackground());        

        blocPOPanel = new JPanel(new GridBagLayout());
        blocPOField = new InputField("blocPOfield",null,-1,false);
        
        ELabel lbl = new ELabel("POLabel","This contract was claimed on");
        EButton viewPOButton = new EButton("viewPO","View PO");
        // The View PO button's command is handled in actionPerformed, which opens the PO shown in
        // the field.
        viewPOButton.addActionListener(this);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        gbc.gridx = 0;
        blocPOPanel.add(lbl, gbc);
        gbc.gridx = 1;
        gbc.weightx = .1;
        blocPOPanel.add(blocPOField, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0;
        blocPOPanel.add(viewPOButton, gbc);
        gbc.gridx = 3;
        gbc.weightx = 0;
        blocPOPanel.add(payablesLabel, gbc);
        gbc.gridx = 4;
        gbc.weightx = .8;
        blocPOPanel.add(new JLabel(""), gbc);        
        blocPOPanel.setVisible(false);
                
        infoPanel = new UserAdditionalInformationPanel(this,
            "line_vo_reason",
            "This line item cannot be changed from this screen.",
            "Why not?");
        infoPanel.setVisible(false);

        // Contract Totals
        contractCostField = new NumberInput("cost_total",3,3,true);
        contractCostField.setPreferredWidth(10);
        contractCostField.addInputChangeListener(this);
        addViewOnlyComponent(contractCostField);
        addIDOnlyComponent(contractCostField);

        contractPriceField = new NumberInput("price_total",3,3,true);
        contractPriceField.setPreferredWidth(10);
        contractPriceField.addInputChangeListener(this);
        // INITIAL EDITABILITY BASED ON AUTHORIZATIONS
        contractPriceField.setEditable(!isViewOnly() && isPriceEditable());
        addViewOnlyComponent(contractPriceField);
        addIDOnlyComponent(contractPriceField);

        // With GP decimals turned on, GP% is kept with 2 implied decimals instead of 0, and every
        // GP conversion then shifts by 3 - convMR.
        if (ctrlRecord.get(SmallProjectJobSetup.spjSetup.DISP_GP_DECIMALS.pos()).toBoolean())
        {
            convMR = 2;
        }
        contractGPField = new NumberInput("gp_total",convMR,convMR,true);
        contractGPField.setPreferredWidth(10);
        contractGPField.addInputChangeListener(this);
        // INITIAL EDITABILITY BASED ON AUTHORIZATIONS
        contractGPField.setEditable(!isViewOnly() && isPriceEditable());
        addViewOnlyComponent(contractGPField);
        addIDOnlyComponent(contractGPField);
        
        InputPanel totalsInputs = new InputPanel();
        totalsInputs.add("Price", contractPriceField);
        totalsInputs.add("Cost", contractCostField);
        totalsInputs.add("GP %", contractGPField);

        contractTotals = new EclipseMinimizablePane(new BorderLayout(),"Contract Totals","Contract Totals Panel",EclipseMinimizablePane.Direction.LEFT,20,175);
        // Restores the collapsed state saved by frameClosed under TOTALS.HIDDEN.
        String totalsHidden = getScreenSetting("TOTALS.HIDDEN");
        if (totalsHidden.equals("true"))
        {
            contractTotals.collapse();
        }
        contractTotals.add(totalsInputs,BorderLayout.NORTH);
        
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(contractTotals,BorderLayout.WEST);
        centerPanel.add(createTable(),BorderLayout.CENTER);
        
        tablePanel.add(blocPOPanel,BorderLayout.NORTH);
        tablePanel.add(centerPanel,BorderLayout.CENTER);
        tablePanel.add(infoPanel, BorderLayout.SOUTH);
        itemsPanel.add(tablePanel,BorderLayout.CENTER);
        
        return itemsPanel;
    }

    /**
     * Builds eight columns at the COL_ indexes: an Apply checkbox, read-only quantity and
     * description, read-only actual price and cost, editable contract price and cost, and a
     * read-only extended rebate. Contract price, contract cost and extended rebate are totaled.
     */
    private Container createTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[8];
        cols[COL_APPLIED] = TableColumnFactory.createCheckBoxColumn("Apply");
        cols[COL_QUANTITY] = TableColumnFactory.createReadOnlyColumn("Quantity",false,10);
        cols[COL_DESC] = TableColumnFactory.createReadOnlyColumn("Product Description",true,35);
        cols[COL_ACT_PRICE] = TableColumnFactory.createNumberColumn("Actual Price",3,3,false,10);
        cols[COL_CONT_PRICE] = TableColumnFactory.createNumberColumn("Contract Price",3,3,true,10);
        cols[COL_CONT_PRICE].setIsTotaled(true);
        cols[COL_ACT_COST] = TableColumnFactory.createNumberColumn("Actual Cost",3,3,false,10);
        cols[COL_CONT_COST] = TableColumnFactory.createNumberColumn("Contract Cost",3,3,true,10);
        cols[COL_CONT_COST].setIsTotaled(true);
        cols[COL_EXT_REBATE] = TableColumnFactory.createNumberColumn("Extended Rebate",3,3,false,15);
        cols[COL_EXT_REBATE].setIsTotaled(true);

        // Sums every row of a totaled column, applied or not, and weights contract price and cost
        // by the row quantity because they hold per-unit values. Whole sums print without a
        // decimal point, so 12.0 becomes "12" and 12.5 stays "12.5". Columns that are not totaled,
        // and empty tables, give an empty string.
        model = new EclipseTableModel(true)
        {
            @Override
            protected String recalcTotal(int col_index)
            {
                String result = "";
                EclipseTableColumn column = (EclipseTableColumn)((EclipseTableColumnModel)column_model).getColumnAbsolute(col_index);
                if (column.isTotaled())
                {
                    int ct = model.getRowCount();
                    if (ct > 0)
                    {
                        double val, sum = 0;
                        for (int i = 0; i < ct; i++)
                        {
                            val = Tools.uniDouble(model.getValueAt(i, col_index, 1));
                            
                            if (col_index == COL_CONT_PRICE || col_index == COL_CONT_COST)
                            {
                                //Table stores the per unit amount. Need to show quantity in total value.
                                val *= Tools.uniInt(table.getAdditionalData("QTYS",i));
                            }

                            sum += val;
                        }
                        
                        if (sum - (int) sum == 0)
                        {
                            result = ""+(int) sum;
                        }
                        else
                        {
                            result = ""+sum;
                        }
                    }
                }
                return result;
            }
        };
        // Every editability check on a cell also shows or hides the line lock panel for that row,
        // so clicking a locked line explains why it cannot change.
        table = new EclipseTable(model, cols, false, false, true, true)
        {
            @Override
            public boolean isCellEditable(int row, int col)
            {
                displayLineViewOnlyReason(row);
                return super.isCellEditable(row,col);
            }
        };
        table.clearTable();
        table.setHelpID("smallProjJobMaintTable");
        table.setEditabilityVerifier(this);
        table.addTableInputChangeListener(this);
        // The table joins both mode groups like the header fields.
        addIDOnlyComponent(table);
        addViewOnlyComponent(table);
    
        return table.getScrollContainer();
    }

    /**
     * The status bar holds the order id, a spacer, the contract count, the applied line count and
     * a red mode flag; the numbers are each slot's share of the width.
     */
    private EclipseStatusBar createStatusBar()
    {
        statusBar = new EclipseStatusBar();

        orderLabel = new JLabel(ledgerGen.getLedger().getID());
        totalSPJLabel = new JLabel();
        appliedLabel = new JLabel();
        flagLabel = new JLabel();
        totalSPJLabel.setForeground(Color.blue);
        appliedLabel.setForeground(Color.blue);
        flagLabel.setForeground(Color.red);
        flagLabel.setHorizontalAlignment(SwingConstants.CENTER);

        updateStatusBar();

        statusBar.add(orderLabel, .18);
        statusBar.add(new JLabel(), .25);
        statusBar.add(totalSPJLabel, .18);
        statusBar.add(appliedLabel, .20);
        statusBar.add(flagLabel, .19);

        return statusBar;
    }

    /**
     * View-only takes priority over the new contract flag in the red label; neither leaves it
     * blank.
     */
    private void updateStatusBar()
    {
        totalSPJLabel.setText("Contracts: "+getContractCount());

        updateAppliedLines();

        if (isViewOnly())
        {
            flagLabel.setText("View Only");
        }
        else if (new_item)
        {
            flagLabel.setText("New Contract");
        }
        else
        {
            flagLabel.setText("");                                
        }
    }

    private void updateAppliedLines()
    {
        appliedLabel.setText("Applied Lines: "+getAppliedLines());
    }

    /**
     * Counts rows whose Apply value is "1"; an empty table gives 0.
     */
    private int getAppliedLines()
    {
        int applied = 0;
        for (int row = 0; row < table.getRowCount(); row++)
        {
            if ( table.getIDValueAtAbsolute(row, COL_APPLIED).equals("1") )
            {
                applied++;
            }
        }
        return applied;
    }
    
    /**
     * Number of values in attribute 1 of contractIDs, which includes an unsaved contract appended
     * by createNewContract.
     */
    private int getContractCount()
    {
        return contractIDs.dcount(1);
    }

    /**
     * Price edits need the SPJ.PRICE.EDIT authorization key.
     */
    private boolean isPriceEditable()
    {
        return Authorization.checkKey("SPJ.PRICE.EDIT");        
    }
    
    
    /**
     * Guards creation on invoiced orders. When the order status is "Invoice" and the control
     * record disallows it, shows an error and returns false without prompting; when allowed, warns
     * first. Returns true whenever the new-contract dialog was shown, even if the user then
     * cancels it.
     */
    private boolean tryNewContract()
    {
        boolean ok = true;
        //WE ARE IN AN INVOICED GENERATION
        if (ledgerGen.getLedger().getOrderStatus().equals("Invoice"))
        {
            //INVOICED GENERATION NOT ALLOWED
            boolean allowSPJInvoiceGen = ctrlRecord.get(SmallProjectJobSetup.spjSetup.ALLOW_SPJ_INVOICE_GEN.pos()).toBoolean();
            if (!allowSPJInvoiceGen)
            {
                //NO, ERROR AND EXIT
                String message = "You cannot create a new contract because the current generation has already been invoiced.\u00fe"+
                    "To create a new contract, move to a non-invoiced generation or a new generation.";
                EclipseOptionPane.showErrorMessage("newContractError",this,message);
                ok = false;
            }
            else
            {
                //YES, OPEN WINDOW AND WARN USER
                String message = "Warning: Follow normal month end closing procedures or SPJ edits on invoice generation could result in variances."+
                    "\u00feThe Rebate Report will not create a PO. Do this manually.";
                EclipseOptionPane.showWarningMessage("newSPJWarning",this,message);
            }
        }
        
        if (ok)
        {
            //OPEN NEW CONTRACT DIALOG AND FINISH
            createNewContract();
        }
        
        return ok;
    }
     
    /**
     * Picks the opening mode from authorization keys. Either COGS edit key allows editing: with no
     * contracts it goes straight to creation and closes if that is refused, otherwise it
     * preselects the contract from the constructor's line. COGS.VIEW alone forces view-only and
     * closes when there are no contracts. Without any of these keys the screen shows an error and
     * closes.
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        if (Authorization.checkKey("SPJ.COGS.EDIT") || Authorization.checkKey("COGS.EDIT"))
        {
            if (getContractCount() == 0)
            {
                if (!tryNewContract())
                {
                    //CLOSE MAINTENANCE SCREEN 
                    closeWindow(false);
                }                
            }
            else
            {
                if (!initContract.isEmpty())
                {
                    // Preselects the contract named by the line passed to the constructor.
                    contractIDField.setValue(initContract, initContract, true);                
                }
            }
        }
        else if (Authorization.checkKey("COGS.VIEW"))
        {
            if (getContractCount() == 0)
            {
                EclipseOptionPane.showConfirmDialog("no_spjs",this,"No Small Project Jobs exist on this order.",getTitle(),
                    EclipseOptionPane.OK_OPTION,EclipseOptionPane.INFORMATION_MESSAGE);
                closeWindow(false);
            }
            
            // Also raised so that reloading lines never lifts view-only for this user.
            init_view_only = true;
            setViewOnly(true);
        }
        else
        {
            EclipseOptionPane.showErrorMessage("spj_no_auth",this,"You are not authorized to view Small Project Jobs.");
            closeWindow(false);
        }
    }

    @Override
    public void frameClosed(EclipseFrameEvent e)
    {
        // Saves whether the totals pane is collapsed, for initContent to restore next time.
        setScreenSetting("TOTALS.HIDDEN", Tools.uniString(contractTotals.isCollapsed()));          
    }
  
    /**
     * Flips the selected row's Apply state; the Space key binding calls it.
     */
    private void toggleApply()
    {
        int row = table.getSelectedRow();
        boolean apply = !table.getIDValueAtAbsolute(row, COL_APPLIED).equals("1");
        setApply(apply);
    }
    
    /**
     * Returns true if the state was changed, false otherwise.
     */
    private boolean setApply(boolean apply)
    {
        if (isViewOnly())
        {
            return false;
        }
        
        int row = table.getSelectedRow();
        if (isLineViewOnly(row))
        {
            return false;
        }

        boolean ovrd_set = !table.getIDValueAtAbsolute(row, COL_CONT_COST).isEmpty();
        if (!apply && ovrd_set)
        {
            String message = "If you unapply this contract, the Contract Cost will be removed."
                    +"\u00feAre you sure you want to continue?";
            int ans = EclipseOptionPane.showConfirmDialog("confirm_unapply",this,message,getTitle(),
                EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
            if (ans != EclipseOptionPane.YES_OPTION)
            {
                table.setValueAtAbsolute("1",row,COL_APPLIED,false);
                return false;
            }
        }

        // Also toggle selection
        if (apply)
        {
            table.setValueAtAbsolute("1", row, COL_APPLIED, false);
            table.setValueAtAbsolute(table.getValueAtAbsolute(row, COL_ACT_COST), row, COL_CONT_COST, false);
            table.setOverridenValueAt(true, row, COL_CONT_COST, false);
            table.setValueAtAbsolute(table.getValueAtAbsolute(row, COL_ACT_PRICE), row, COL_CONT_PRICE, false);
            table.selectCellAt(row, COL_CONT_COST);
        }
        else
        {
            table.setValueAtAbsolute("0", row, COL_APPLIED, false);
            table.setValueAtAbsolute("", row, COL_CONT_PRICE, false);
            table.setValueAtAbsolute("", row, COL_CONT_COST, false);
        }

        // The applied count and both totals are refreshed and the screen is marked changed.
        updateAppliedLines();
        setTotalContract(COL_CONT_COST,contractCostField);
        setTotalContract(COL_CONT_PRICE,contractPriceField);
        changed = true;
        return true;
    }

    /**
     * File offers Next Item and Exit; Edit Contract offers Delete Contract with Ctrl+D. deleteItem
     * is created only here, so createNewContract, updateLineTableData and nextItem need these
     * menus to exist before they run.
     */
    @Override
    public EMenu[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[2];

        EMenu fileMenu = new EMenu("File",'F',this,this);
        EMenu editMenu = new EMenu("Edit Contract",'C',this,this);

        //FILE MENU
        fileMenu.addNextItem(KeyEvent.VK_N,false,this);
        fileMenu.addSeparator();
        fileMenu.addExitItem(this);
        menus[0] = fileMenu;

        //EDIT MENU
        deleteItem = new EMenuItemDisabled("Delete Contract",KeyEvent.VK_D);
        deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK));
        deleteItem.addActionListener(this);
        // Delete joins both mode groups, so ID-only and view-only changes include it.
        addIDOnlyComponent(deleteItem);
        addViewOnlyComponent(deleteItem);

        editMenu.add(deleteItem);
        menus[1] = editMenu;

        return menus;
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * With unsaved changes, Yes closes only if the save succeeds, Cancel keeps the window open,
     * and any other answer closes without saving.
     */
    @Override
    public boolean windowCloseAllowed()
    {
        if (changed)
        {
            int ans = EclipseOptionPane.showSaveDialog("spj_save",this);
            if (ans == EclipseOptionPane.YES_OPTION)
            {
                return saveContract();
            }
            else if (ans == EclipseOptionPane.CANCEL_OPTION)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the screen for another contract: puts the vendor and cost total back in the ID-only
     * group that updateLineTableData may have taken them out of, clears the Delete latch, clears
     * the fields and refocuses the contract field.
     */
    private void nextItem()
    {
        addIDOnlyComponent(vendorField);
        addIDOnlyComponent(contractCostField);
        infoPanel.setVisible(false);
        blocPOPanel.setVisible(false);
        deleteItem.setAlwaysDisabled(false);
        clearAllFields();
        setIDOnly(true);
        contractIDField.setEnabled(true);
        contractIDField.requestFocus();
    }

    /**
     * Unsaved changes are saved first, whatever the user answers later. Deletion is refused while
     * invoiced shipments still use the contract, counted by the last line load.
     */
    private void delete()
    {   
        if (changed)
        {
            saveContract();
        }

        String message = "";
        if (invoiceCount > 0)
        {
            message = "Contract number \""+contractIDField.getID()+"\" is being used by\u00fe"+
                "line items on "+invoiceCount+" invoiced shipment(s).\u00fe"+
                "Remove the contract from these line items before deleting.";
            EclipseOptionPane.showConfirmDialog("invoice_restriction",this,message,getTitle(),
                6,EclipseOptionPane.INFORMATION_MESSAGE);
            return;
        }

        message = "Are you sure you want to delete this contract?";
        int ans = EclipseOptionPane.showConfirmDialog("delete_contract",this,message,getTitle(),
            EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
        if (ans != EclipseOptionPane.YES_OPTION)
        {
            return;
        }

        // Runs the host delete and then resets the screen for the next contract.
        doUpdate(true);
        nextItem();
    }

    private boolean saveContract()
    {
        return doUpdate(false);
    }

    /**
     * Returns true on successful completion of the operation, false otherwise.
     */
    private boolean doUpdate(boolean delete)
    {
        if (!delete && !checkRequiredFields())
        {
            return false;
        }

        if (!delete && !checkRequiredFieldsByRule())
        {
            return false;
        }

        //DONT DO ANYTHING FOR UNCHANGED VALUES DURING A SAVE
        if (!changed && !delete)
        {
            return true;
        }

        EDynArray ldids = new EDynArray();
        EDynArray price = new EDynArray();
        EDynArray cost = new EDynArray();
        if (!delete)
        {
            for (int row = 0; row < table.getRowCount(); row++)
            {
                if ( table.getIDValueAtAbsolute(row, COL_APPLIED).equals("1") )
                {
                    ldids.append(table.getAdditionalData("LDIDS",row));
                    price.append(table.getValueAt(row, COL_CONT_PRICE));
                    cost.append(table.getIDValueAt(row, COL_CONT_COST));
                }
            }
        }

        //SPJ.UPDATE (PASS CONTRACT TO DELETE)
        OESubroutine subr = new OESubroutine(ledgerGen.getLedger(),"SOE.SPJ.UPDATE",9,true);
        subr.setArg(0,ledgerGen.getLedger().getID());
        subr.setArg(1,delete);
        subr.setArg(2,contractIDField.getID());
        subr.setArg(3,vendorField.getID());
        subr.setArg(4,costCodeField.getID());
        subr.setArg(5,ldids);
        subr.setArg(6,cost);
        subr.setArg(7,price);

        EDynArray addVals = new EDynArray();
        // The extra value is the hide flag: true whenever Print Item Price is not "1".
        addVals.set(1,1,!printItemField.getID().equals("1"));
        subr.setArg(8,addVals);

        try
        {
            subr.call();
        }
        catch (Exception ex)
        {
            String message = "Unable to update contract - Error calling host!";
            EclipseOptionPane.showErrorMessage("save_error",this,message);
            LOGGER.error(message+" -- "+ex.getMessage(), ex);
            return false;
        }

        //SPJ.CREATE.BLOC
        if (!blocPO.isEmpty())
        {
            subr = new OESubroutine(ledgerGen.getLedger(),"SOE.SPJ.CREATE.BLOC",3,true);
            subr.setArg(0,ledgerGen.getLedger().getID());
            subr.setArg(2,blocPO);
            
            try
            {
                subr.call();
            }
            catch (Exception ex)
            {
                String message = "Unable to update rebate PO - Error calling host!";
                EclipseOptionPane.showErrorMessage("bloc_error",this,message);
                LOGGER.error(message+" -- "+ex.getMessage(), ex);
            }                
        }

        // Clears the dirty and new flags so a later close or Next Item does not prompt again.
        changed = false;
        new_item = false;
        updated = true;
        updateStatusBar();

        //RELOAD THE CONTRACTS FOR THE PURPOSES OF NAVIGATION AFTER A DELETE
        loadSPJData();
        // Rebuilt after the reload so a deleted contract is no longer offered.
        setValidContracts();

        return true;
    }
    
    /**
     * Lets the caller learn whether any save or delete reached the host while this screen was
     * open.
     */
    public boolean wasUpdated()
    {
        return updated;
    }

    /**
     * The row's lock note raised one delimiter level, in the form the info panel's long
     * description takes.
     */
    private EDynArray getLineViewOnlyReason(final int row)
    {
        EDynArray message = table.getAdditionalData("LINE.VO",row).raise(1);
        return message;
    }

    /**
     * A row is locked when its whole LINE.VO entry is non-empty.
     */
    private boolean isLineViewOnly(final int row)
    {
        String line_vo_message = table.getAdditionalData("LINE.VO",row).toString();
        return !line_vo_message.isEmpty();
    }

    //display the info panel when a cell on a line view only row is clicked.
    private void displayLineViewOnlyReason(final int row)
    {
        if (isViewOnly())
        {
            return;
        }
        
        boolean line_view_only = isLineViewOnly(row);
        if (line_view_only)
        {
            infoPanel.setLongDescription(getLineViewOnlyReason(row));
            infoPanel.setVisible(true);
        }
        else
        {
            infoPanel.setVisible(false);
        }
    }
    
    //Enough view only logic to determine if cost info can be changed
    @Override
    public boolean verifyEditability(int row, int col)
    {
        if (isLineViewOnly(row))
        {
            return false;
        }
        
        if (col == COL_APPLIED)
        {
            return true;
        }

        boolean applied = table.getIDValueAt(row, COL_APPLIED).equals("1");
        if (col == COL_CONT_COST) 
        {
            return applied;
        }

        if (col == COL_CONT_PRICE && isPriceEditable())
        {
            return applied;
        }
        
        return false;
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        Object source = evt.getSource();
        if (source == contractIDField)
        {
            String contract = evt.getNewID();
            selectedContract = contractIDs.locate(contract,1,1);        

            if (contract.equals(NEW_CONTRACT) || !(selectedContract >= 1))
            {
                //Create a New Contract
                tryNewContract();
            }
            else
            {
                loadContract();
            }
        }
        else if (source == printItemField)
        {
            changed = true;
        }
        else if (source == vendorField)
        {
            // A non-empty vendor is checked against a flag read from its ENTITY record; when the
            // flag is set the vendor is rejected, cleared and refocused.
            if (!evt.getNewID().isEmpty())
            {
                EDynArray noOrderEntryAllowed = 
                    Tools.readRecord("ENTITY", evt.getNewID(), 23, 5);
               
                if (Tools.uniBoolean(noOrderEntryAllowed))
                {
                    EclipseOptionPane.showErrorMessage("No_Order_Entry", this, " Vendor is flagged for NO ORDER ENTRY.");
                    vendorField.clearValue();
                    vendorField.requestFocus(true);
                }
            }
        }
        else
        {
            // ANY APPLIED LINES FOR THE UPDATE?
            NumberInput inptCtrl = (NumberInput)source;
            // The remaining sources are the three total fields. An edit is undone when no line is
            // applied, since there is nothing to prorate, or when the value was blanked.
            if (getAppliedLines() == 0)
            {
                inptCtrl.setID(evt.getOldID());
                return;
            }

            //IF WE DID NOT ENTER A NUMERIC VALUE, THEN RETURN
            if (evt.getNewID().isEmpty())
            {
                inptCtrl.setID(evt.getOldID());
                return;
            }

            if (source == contractCostField)
            {
                updateTotalField(evt,contractCostField,"Cost",COL_CONT_COST);
            }
            else if(source == contractPriceField)
            {
                // Show Edit Price with potential rounding adjustment
                contractPriceField.setValue(calcPrice(evt.getNewID()));
                // A typed price total is first rounded to the order's price precision by
                // calcPrice.
                updateTotalField(evt,contractPriceField,"Price",COL_CONT_PRICE);
            }
            else
            {
                //Calculate Contract Price based on Cost and GP %
                //Get Total GP Value
                double gpValue = Tools.uniLong(evt.getNewID());
                // GP% is brought to three implied decimals, as in updateProratedContract.
                gpValue = Tools.uniDouble(Tools.iconvMR(gpValue,3-convMR));

                //Calculate base price (don't forget to convert into MR3 for GP%)
                double factor = 1-(gpValue/100000);
                // The factor is 1 - GP/100 with GP in thousandths, so GP 25% is 25000 and the
                // factor is 0.75; a GP of 100% or more gives a factor of 0 or less and is undone.
                if (factor <= 0)
                {
                    inptCtrl.setID(evt.getOldID());
                    return;
                }
                // Price = cost total / factor: a cost of 75000 (75.000) at GP 25% gives 100000,
                // which is shown as "100.000" after dividing by 1000.
                double price = Tools.uniLong(contractCostField.getID())/factor;

                f.setMinimumFractionDigits(3);
                String priceStr = f.format(price/1000);
                contractPriceField.setValue(""+price, priceStr,true);
            }        
            // Every accepted total edit, GP included, marks the screen changed.
            changed = true;
        }
    }

    /**
     * Shared by the per-row and total checks that keep contract cost from exceeding price.
     */
    private void displayGpError()
    {
        String message = "Your contract cost cannot be greater than the contract price";
        EclipseOptionPane.showConfirmDialog("totalsNotApplied",this,message,getTitle(),
            EclipseOptionPane.OK_OPTION,EclipseOptionPane.ERROR_MESSAGE);
    }

    /**
     * Refreshes GP% first, then undoes the edit if the price total would fall below the cost
     * total, then asks to confirm changing the applied lines. Only a confirmed edit is prorated
     * through updateProratedContract. Each undo also recomputes GP% so it matches the restored
     * value.
     */
    private void updateTotalField(
        final InputChangeEvent evt,final NumberInput inputCtrl,String totalStr,int col)
    {
        String message="";

        //Also when updating Contract Cost or Price, update GP%.
        updateGP();
        
        //Make sure Cost is not greater than Price
        long price = Tools.uniLong(contractPriceField.getID());
        long cost = Tools.uniLong(contractCostField.getID());
        if (price < cost)
        {
            displayGpError();
            inputCtrl.setValue(evt.getOldID(), evt.getOldDisplayString(),false);
            inputCtrl.requestFocus();

            //Update GP% in the event of a setValue above
            updateGP();
            return;
        }
        
        // ASK OPERATOR IF THEY HAVE PERMISSION TO CHANGE VALUES OF UNIT COST OR PRICE
        message = "You are about to change the Contract "+totalStr+" on "+getAppliedLines()+" line(s)."
            + "\u00feDo you want to continue?";
       
        int ans = EclipseOptionPane.showConfirmDialog("total_cost",this,message, getTitle(),
                EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
       
        // RESTORE TOTAL
        if (ans != EclipseOptionPane.YES_OPTION)    
        {
            inputCtrl.setValue(evt.getOldID(),evt.getOldDisplayString(),false);
            inputCtrl.requestFocus();

            //Update GP% in the event of a setValue above
            updateGP();
            return;
        }

        //Call SOE.SPJ.SUBTOTALS.UPD
        updateProratedContract(evt,inputCtrl);
    }

    /**
     * Handles single-cell edits. Apply edits go to setApply. A blank contract cost or price is put
     * back; a changed price is rounded by calcPrice and marked overridden, and a cost edit is
     * marked overridden. An edit that leaves this row's contract price below its cost is undone
     * with an error. Accepted edits mark the screen changed and recompute both totals.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        String old_value = evt.getOldID();
        String new_value = evt.getNewID();
        int col = evt.getColumn();
        int row = evt.getRow();
        
        if (col == COL_APPLIED)
        {
            // The new state is the opposite of the old value, so an old "1" means unapply.
            setApply(!old_value.equals("1"));
        }
        else
        {
            //DONT LET THEM SET THE COST TO BLANK
            if (col == COL_CONT_COST) 
            {
                //CHANGED CONTRACT COST, BE SURE TO SET OVERRIDE
                if (new_value.isEmpty())
                {
                    table.setIDValueAt(old_value, row, col,false);
                    return;
                }
                table.setOverridenValueAt(true, row, col,false);
            }
            else if (col == COL_CONT_PRICE)
            {
                // ONLY RE-PRICE IF PRICE HAS BEEN CHANGED
                if (!new_value.isEmpty() && !old_value.equals(new_value))
                {
                    // Re-pricing only when the value really changed avoids a host call for an
                    // unchanged cell.
                    table.setIDValueAt(calcPrice(new_value),row,col,false);
                    table.setOverridenValueAt(true, row, col,false);
                }

                //DON'T LET THEM CLEAR THE PRICE FIELD
                if (new_value.isEmpty())
                {
                    table.setIDValueAt(old_value, row, col,false);
                    return;
                }
            }

            //Make sure Cost is not greater than Price
            long price = Tools.uniLong(table.getIDValueAtAbsolute(row, COL_CONT_PRICE));
            long cost = Tools.uniLong(table.getIDValueAtAbsolute(row, COL_CONT_COST));            
            if (price < cost)
            {
                displayGpError();
                table.setIDValueAt(old_value, row, col, false);
                return;
            }
            
            changed = true;
            setTotalContract(COL_CONT_COST,contractCostField);
            setTotalContract(COL_CONT_PRICE,contractPriceField);
        }
    }
    
    /**
     * Asks OE.CALC.PRICE.PREC, with the order id, generation and the price rescaled from 3 to 9
     * places, for the price at the order's precision, and returns the result rescaled back to 3
     * places. On a host failure the screen closes and the input is returned unchanged.
     */
    private String calcPrice(String newPrice) 
    {    
        //Get the price with the correct precision from the host
        String price = newPrice;
        String iqPrice = Tools.iconvMR(Tools.oconvMR(newPrice,3),9);
        OESubroutine subr = new OESubroutine(ledgerGen.getLedger(),"OE.CALC.PRICE.PREC",4,false);
        subr.setArg(0,ledgerGen.getLedger().getID());
        subr.setArg(1,ledgerGen.getGen());
        subr.setArg(2,iqPrice);
        try
        {
            subr.call();
                    
            //Prices back from OE.CALC.PRICE.PREC are converted back to IQ3
            price = Tools.iconvMR(Tools.oconvMR(subr.getArg(3),9),3);
        }
        catch (SessionException se)
        {
            String message = "Unable to complete call to OE.CALC.PRICE.PREC on the host!";
            LOGGER.error(message,se);
            EclipseOptionPane.showErrorMessage("host_error",this,message);
            closeWindow(false);
        }                    
        return price;
    }

    /**
     * Next Item moves on only after a successful save, Delete Contract and Exit go to their
     * handlers, and View PO opens the PO shown in the field. Apply asks for confirmation and then
     * prorates the current totals with no field to restore or refocus.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();

        if (command.equals("Next Item"))
        {
            if (saveContract())
            {
                nextItem();
            }
        }
        else if (command.equals("Delete Contract"))
        {
            delete();
        }
        else if (command.equals("Exit"))
        {
            closeWindow();
        }
        else if (command.equals("View PO"))
        {
            Tools.viewEditString(this,blocPOField.getID(),true,true,true);
        }
        else if (command.equals("Apply"))
        {
            String message = "You are about to change the Contract on "+getAppliedLines()+" line(s)."
                +"\u00feDo you want to continue?";

            int ans = EclipseOptionPane.showConfirmDialog("total_cost",this,message, getTitle(),
                    EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
            if (ans != EclipseOptionPane.YES_OPTION)
            {
                return;
            }
            updateProratedContract(null,null);
        }
    }
    
    /**
     * Menu item with a latch: while setAlwaysDisabled(true) is in force, every setEnabled call
     * disables it, so later setEnabled(true) calls cannot turn Delete back on. Clearing the latch
     * does not enable the item by itself; the next setEnabled call decides.
     */
    private class EMenuItemDisabled extends EMenuItem
    {
        public EMenuItemDisabled(String text,int mnemonic)
        {
            super(text,mnemonic);
        }
        
        public void setAlwaysDisabled(boolean value)
        {
            disabled = value;
            if (disabled)
            {
                super.setEnabled(false);
            }
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            if (disabled)
            {
                super.setEnabled(false);
            }
            else
            {
                super.setEnabled(enabled);
            }
        }
    
        /**
         * Latch flag, false until setAlwaysDisabled(true) is called.
         */
        private boolean disabled = false;
    }
}
