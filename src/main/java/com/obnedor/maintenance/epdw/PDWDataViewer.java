/*
 * Swing maintenance screen for one PDW item's meta rows. It loads the rows through
 * EPDW.GET.DATA.VIEWER, lets the user filter, edit, add and remove them, and writes them back
 * through EPDW.ITEM.UPDATE. getData fills the tableData snapshot, and displayData copies the rows
 * that match the selection fields into the table and records their meta IDs in shownIds. save
 * sends the table rows, plus deletions found by comparing shownIds with the table, and then
 * rebuilds the snapshot. The changed and saveFailed flags tie editing to saving: Next Item,
 * selection changes and window closing all call save first and stop if it failed. Menu commands,
 * buttons and popup items all go through actionPerformed, and their enabled state follows
 * view_only, the loaded record and whether a product is associated.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.ViewUserHistory;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.product.ProductImageViewer;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel implements every listener interface itself, so it alone receives menu commands,
 * input-field changes, table cell edits, table row events and editability checks.
 */
public class PDWDataViewer extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier,
        TableRowListener
{
    //******************************************************************************
    // Member Objects - GUI Components
    //******************************************************************************
    private ELabel eLabel_productID, eLabel_selected;
    private JLabel view_only_label;
    /**
     * inputF_PDWId selects the record. The other four are the selection criteria that displayData
     * applies to the snapshot, and they are enabled only while a record is shown.
     */
    private InputField
            inputF_PDWId,
            inputF_importD, inputF_importS, inputF_metaName, inputF_metaVal;
    private TextAreaInput inputF_desc;
    private EclipseTable eTable_PDW;
    /**
     * Holds the same objects as menuItems[7] and menuItems[8], so toggleAssociatedMenu can switch
     * both by association state.
     */
    private EMenuItem[] menuItemsHasAssociated;
    /**
     * Filled once in getExternalMenus at fixed positions that other methods rely on: 3 for price
     * maintenance, 8 for unsync, 9 for delete and 11 for switch to edit mode.
     */
    private EMenuItem[] menuItems;
    private EMenu[] menus;
    private DefaultViewManager viewManager;

    //******************************************************************************
    // Member Objects - Other
    //******************************************************************************
    private boolean showImageViewer;
    private ProductImageViewer imageViewer;
    private EButton newButton, priceButton;
    /**
     * Empty when nothing is loaded, and "*NEW*" while a new item has not been saved yet; save
     * replaces "*NEW*" with the next record ID from GET.NEXT.REC.ID.
     */
    private String PDWId;
    private EDynArray tableData; //PDW table data is kept here so selection criteria can be applied when getting data to display.
    /**
     * Description from the last getData, written back to the read-only field on every displayData.
     */
    private String desc;
    /**
     * Dirty flag set by table edits and row events, and cleared after a load or a successful save;
     * confirmSaveChanges skips the prompt while it is false.
     */
    private boolean changed = false;
    private String associatedProductId;
    private boolean hasAssociatedProduct;
    /**
     * createDataTable reads this flag for the Meta Name column and for adding and deleting rows,
     * so it has to be set before the table is built.
     */
    private boolean AllowMetaEdit = false;
    /**
     * Outcome of the last save, read by nextItem, by selection changes and by windowCloseAllowed;
     * a save that is declined or has nothing to do leaves it false.
     */
    private boolean saveFailed = false;
    private Set<String> shownIds = new HashSet<>(); //meta IDs of the rows last placed in the table
    //******************************************************************************
    // Constants
    //******************************************************************************
    private static final String CLASS_NAME = PDWDataViewer.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);


    /**
     * Model column indexes of the table. The matching field in each EDynArray row is one higher,
     * so TABLE_NAME is field 2 and TABLE_VALUE is field 3.
     */
    private static final int TABLE_TYPE = 0;
    private static final int TABLE_NAME = 1;
    private static final int TABLE_VALUE = 2;
    private static final int TABLE_IMPORT_DATE = 3;
    private static final int TABLE_IMPORT_SOURCE = 4;
    private static final int TABLE_META_TYPE = 5;

    /**
     * With no product and no PDW ID, frameOpened only runs the authorization check and waits for
     * an ID to be entered.
     */
    public PDWDataViewer()
    {
        this("", false);
    }

    public PDWDataViewer(String PId, boolean viewOnly)
    {
        this(PId, "", viewOnly);
    }

    /**
     * A non-empty pdwID takes priority over the product lookup in frameOpened. A viewOnly of true
     * is kept as given, while false becomes view only unless the edit key passes.
     */
    public PDWDataViewer(String PId, String pdwID, boolean viewOnly)
    {
        //this constructor takes the product id  which is used
        //to get the PDW ID for display.
        super("PDW Data Viewer");

        associatedProductId = PId;
        PDWId = "";
        if (!pdwID.isEmpty())
            PDWId = pdwID;

        view_only = viewOnly;
        //If not passed in then attempt to set edit mode (if allowed)
        if (!view_only)
            view_only = !Authorization.checkKey("PDW.CATALOG.EDIT");

        //Only determine the ability to modify the Meta Data once
        AllowMetaEdit = Authorization.checkKey("PDW.DATA.VIEW.EDIT.META");
    }

    /**
     * The PDW authorization check runs before anything loads: attribute 2 of its result grants
     * access, and attribute 1 is the message shown before the window closes. tableData starts as
     * an empty snapshot, so a save before any load finds nothing to delete. A given PDW ID is
     * loaded directly; otherwise a product ID is first resolved to its PDW ID by getCatalog.
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        EDynArray pdwAuth = PDWTools.checkAuth();
        if (!pdwAuth.toBoolean(2))
        {
            EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
            closeWindow(false);
            return;
        }
        tableData = new EDynArray();
        setMenuState(false);
        if (!PDWId.isEmpty())
        {
            inputF_PDWId.setValue(PDWId);
            if (getData())
                displayData();
        }
        else if (!associatedProductId.isEmpty())
        {
            if (getCatalog(associatedProductId))
            {
                if (getData())
                    displayData();
            }
        }
    }

    /**
     * Dispatches on the command text, which menu items, the New and Price Viewer buttons and the
     * table popup items share. The meta maintenance command is matched with contains, and every
     * other command needs an exact match.
     */
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();

        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Switch To Edit Mode"))
        {
            // Edit mode is entered only if the edit key passes at this moment; otherwise nothing
            // changes. The menus are then refreshed in order: setMenuState enables the record
            // items, toggleAssociatedMenu decides the product items and setViewOnly applies the
            // new mode.
            if (view_only)
            {
                if (Authorization.checkKey("PDW.CATALOG.EDIT"))
                    view_only = false;
                else
                    return;
                setMenuState(true);
                toggleAssociatedMenu();
                setViewOnly(view_only);
                menuItems[11].setEnabled(view_only);
            }
        }
        else if (cmd.equals("PDW Price Maintenance") || cmd.equals("Price Viewer"))
        { openPriceMaintenance(); }
        else if (cmd.equals("PDW Xref File Maintenance"))
        { openFileXref(); }
        else if (cmd.equals("Open Product Maintenance"))
        {
            openProductMaintenance();
        }
        else if (cmd.equals("Unsync PDW Item from Product"))
        {
            unsyncProduct();
        }
        else if (cmd.equals("Delete PDW Item"))
        {
            deletePDW();
        }
        else if (cmd.contains("PDW Meta Maintenance"))
        {
            metaDataMaintenance();
        }
        else if (cmd.equals("Open Web Link"))
        {
            openWebLink();
        }
        else if (cmd.equals("New"))
        {
            createNew();
        }
        else if (cmd.equals("Save"))
        {
            save();
        }
        else if (cmd.equals("Next Item"))
        {
            nextItem();
        }
        else if (cmd.equals("Change Log"))
        {
            // Opens the change log for the PDW.DATA file, keyed by the current PDW ID and
            // description.
            EclipseWindowController.createWindow(this, new MaintenanceLog("PDW.DATA", inputF_PDWId.getID(), inputF_desc.getID()));
        }
    }

    /**
     * Declining the save prompt leaves saveFailed false, so the screen is still cleared and
     * unsaved edits are dropped; only a failed save keeps the record on screen.
     */
    private void nextItem()
    {
        //save, then clear fields and put cursor on pdw ID field
        //so user can type in the next id to search.
        save();
        if (saveFailed)
            return;
        clearFields();
        inputF_PDWId.requestFocus();
    }

    /**
     * Returns the screen to the no-record state: the table and labels are emptied and the product
     * menus are turned off. setMenuState(false) then locks the selection fields and enables the
     * PDW ID input again.
     */
    private void clearFields()
    {
        PDWId = "";
        inputF_PDWId.setValue("");
        inputF_desc.setValue("");
        eTable_PDW.clearTable();
        hasAssociatedProduct = false;
        eLabel_productID.setText("");
        toggleAssociatedMenu();
        setMenuState(false);
    }

    /**
     * Collects the table rows, checks their values, gets an ID for a new item, works out deletions
     * against the snapshot, calls EPDW.ITEM.UPDATE and then rebuilds the snapshot. It returns
     * early with saveFailed still false when nothing changed or the user declines.
     */
    private void save()
    {
        saveFailed = false;
        //only continue if there are changes and the user wants them saved.
        if (!confirmSaveChanges())
            return;
        EclipseSubroutine subr = new EclipseSubroutine("EPDW.ITEM.UPDATE", 9);
        try
        {
            EDynArray newData = new EDynArray();
            EDynArray delIds = new EDynArray();
            boolean fieldsOK = true;
            int itr = 0;
            // These are the current table rows, not the snapshot; rows without a meta ID are blank
            // rows and are skipped.
            EDynArray tableData_ = eTable_PDW.getData();
            for (int i = 1; i <= tableData_.dcount(); i++)
            {
                String metaid = tableData_.get(i, 2, 1).toString();
                String metaValue = tableData_.get(i, 3, 1).toString();
                if (!metaid.isEmpty())
                {
                    itr += 1;
                    // newData holds three parallel lists at the same position itr: attribute 1 is
                    // the import source (row field 5), attribute 2 the meta ID and attribute 3 the
                    // value.
                    newData.set(1, itr, tableData_.get(i, 5, 1));
                    newData.set(2, itr, metaid);
                    newData.set(3, itr, metaValue);
                    // A single empty value among rows that have a meta ID blocks the whole save.
                    // For example, rows (A, "x"), (blank, "y") and (B, " ") give itr 2, and the
                    // save fails on B.
                    if (metaValue.trim().isEmpty())
                        fieldsOK = false;
                }
            }
            if (!fieldsOK)
            {
                EclipseOptionPane.showErrorMessage("fieldWithError", this, "Error, Meta Value cannot be empty.");
                saveFailed = true;
                return;
            }
            // A new item with no filled rows returns before an ID is taken. The price controls are
            // turned on only once real rows are about to be saved.
            if (PDWId.equals("*NEW*"))
            {
                if (newData.get(1).dcount() == 0)
                    return;
                priceButton.setEnabled(true);
                menuItems[3].setEnabled(true);
                // Argument 2 names the file, and argument 1 returns the new key, which replaces
                // "*NEW*" in PDWId and the ID field before the update call.
                EclipseSubroutine newSubr = new EclipseSubroutine("GET.NEXT.REC.ID", 4);
                newSubr.setArg(2, "PDW.DATA");
                try
                {
                    newSubr.call();
                    PDWId = newSubr.getArg(1).toString();
                    inputF_PDWId.setValue(PDWId);
                }
                catch (Exception ex)
                {
                    LOGGER.error("Failure to call GET.NEXT.REC.ID", ex);
                    saveFailed = true;
                    return;
                }
            }
            itr = 0;
            // Deletions are found by comparing the shown rows of the previous snapshot with the
            // rows being saved.
            // For example, a snapshot with meta IDs A, B and C and a table with A and C sends B
            // for deletion.
            for (int i = 1; i <= tableData.dcount(); i++)
            {
                String metaid = tableData.get(i, 2, 1).toString();
                // Only IDs in shownIds are checked, so rows hidden by the selection criteria are
                // never sent for deletion; a row counts as deleted when locate gives zero or less.
                if (!metaid.isEmpty() && shownIds.contains(metaid))
                    if (Tools.locate(metaid, newData.get(2).raise(1), 1) <= 0)
                    {
                        itr += 1;
                        //meta no longer in the table is passed for deletion
                        delIds.set(1, itr, metaid);
                    }
            }
            // Argument 8 carries attributes 2 and 3 set to 1, and in attribute 4 the list of meta
            // IDs to delete.
            EDynArray addl = new EDynArray();
            addl.set(2, 1);
            addl.set(3, 1);
            addl.set(4, delIds);

            // Argument 0 is the item key, and arguments 1 to 3 are the parallel source, ID and
            // value lists built above.
            subr.setArg(0, PDWId);
            subr.setArg(1, newData.get(1));
            subr.setArg(2, newData.get(2));
            subr.setArg(3, newData.get(3));
            subr.setArg(8, addl);
            subr.call();
            //keep the saved data so deletions can be detected on the next save.
            //rows hidden by the selection criteria are carried over from the previous data.
            EDynArray savedData = new EDynArray();
            Set<String> savedIds = new HashSet<>();
            int n = 0;
            // Suppose the snapshot is A, B, C, D with D hidden by the selection, and the saved
            // table is A, C, E. B is deleted, tableData becomes A, C, E, D and shownIds becomes A,
            // C, E, so D survives the next filter change.
            for (int i = 1; i <= tableData_.dcount(); i++)
            {
                savedData.set(++n, tableData_.get(i));
                savedIds.add(tableData_.get(i, 2, 1).toString());
            }
            for (int i = 1; i <= tableData.dcount(); i++)
                if (!shownIds.contains(tableData.get(i, 2, 1).toString()))
                    savedData.set(++n, tableData.get(i));
            tableData = savedData;
            shownIds = savedIds;
            changed = false;

        }
        catch (Exception ex)
        {
            // Any failure here sets saveFailed, so callers keep the current screen; tableData and
            // shownIds stay as they were, since they are replaced only after the call succeeds.
            LOGGER.error("Failure to call EPDW.ITEM.UPDATE", ex);
            EclipseOptionPane.showErrorMessage("failed_to_save", this, "Could not save this PDW Data.");
            saveFailed = true;
        }
    }

    /**
     * Starts an unsaved item: PDWId becomes "*NEW*", which lets isCellEditable allow edits, and
     * the price controls stay off until save assigns a real ID.
     */
    private void createNew()
    {
        if (view_only)
        {
            return;
        }
        clearFields();
        PDWId = "*NEW*";
        inputF_PDWId.setValue("*NEW*");
        setMenuState(true);
        toggleAssociatedMenu();
        priceButton.setEnabled(false);
        menuItems[3].setEnabled(false);
        //select first cell in the table
        eTable_PDW.selectCellAt(0, TABLE_NAME);
    }

    /**
     * Returns true only when there are changes and the user answers Yes. A No leaves changed set,
     * so the prompt comes back on the next save.
     */
    private boolean confirmSaveChanges()
    {
        if (!changed)
            return false;
        int save_changes = EclipseOptionPane.showConfirmDialog("saveChanges", this, "Do you wish to save changes?", "Save Dialog",
                                                               EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if (save_changes == EclipseOptionPane.YES_OPTION)
            return true;
        else
            return false;
    }

    /**
     * The selected row is 0-based and the data rows are 1-based, so the -1 from a rejected
     * selection becomes 0 and is skipped. The meta ID (field 2, part 1) picks the PDW.META record
     * whose attribute 23 is used as the file name, and the row value (field 3) is passed as the
     * record ID.
     */
    private void openFileXref()
    {
        int row = getSingleItemSelection() + 1;
        if (row > 0)
        {
            String metaID = eTable_PDW.getData().toString(row, 2, 1);
            String recordID = eTable_PDW.getData().toString(row, 3);
            String fileName = Tools.readRecord("PDW.META", metaID, 23).toString();
            if (!fileName.equals(""))
            {
                PDWFileXrefMaintenance p = new PDWFileXrefMaintenance(fileName, recordID, true);
                EclipseWindowController.showDialog(this, p, false);
            }
            else
                EclipseOptionPane.showMessageDialog("", this, "This item doesn't"
                        + " have an associated file", "No associated file found",
                        EclipseOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Validation for the PDW ID field, backed by S:VERF.PDW.ID. A help request on an empty field
     * opens the user history list instead and sends the chosen ID back through fireAllData. It
     * returns 1 when no choice is made and 0 after a choice.
     */
    private class PDWValidation extends Validation
    {
        public PDWValidation()
        {
            super("S:VERF.PDW.ID", "");
        }

        @Override
        public int validate(InputField field, Object words, boolean help, String validation_mode)
        {
            if (help && words.toString().equals(""))
            {
                String word = inputF_PDWId.getID();

                ViewUserHistory history = new ViewUserHistory(16);

                word = EclipseWindowController.showDialog(PDWDataViewer.this, history, true);

                if (word != null && !word.equals(""))
                    fireAllData(inputF_PDWId, word, word);
                else
                    return 1;
            }
            else
                return super.validate(field, words, help, validation_mode);

            return 0;
        }
    }

    /**
     * Resolves a product to its PDW ID through PDW.GET.PDW.ID, with argument 0 in and argument 1
     * out. Association state is cleared first and set again only when a non-empty ID comes back;
     * any other outcome shows an error and returns false. PDWId takes the returned value either
     * way.
     */
    private boolean getCatalog(String PId)
    {
        //this function looks up the PDW ID synchronized with the given product

        boolean ok = false;

        hasAssociatedProduct = false;
        associatedProductId = "";

        if ((PId != null) && !PId.isEmpty())
        {

            String errorMsg = "Unable to get the PDW ID related to this product because this is not a PDW synchronized product.";
            String errorSubrMsg = "Error trying to execute the subroutine PDW.GET.PDW.ID";

            //Call the subroutine PDW.GET.PDW.ID to get the PDW_ID of this product
            EclipseSubroutine subr = new EclipseSubroutine("PDW.GET.PDW.ID", 2);

            subr.setArg(0, PId);
            try
            {
                subr.call();

                PDWId = subr.getArg(1);

                if ((PDWId != null) && !PDWId.isEmpty())
                {
                    inputF_PDWId.setValue(PDWId);
                    ok = true;
                    hasAssociatedProduct = true;
                    associatedProductId = PId;
                }
                else
                { EclipseOptionPane.showErrorMessage("unable_to_get_product", this, errorMsg); }
            }
            catch (Exception e)
            {
                LOGGER.error(errorSubrMsg, e);
                EclipseOptionPane.showErrorMessage("unable_to_get_product", this, errorSubrMsg);
            }

        }
        return ok;
    }

    /**
     * Opens price maintenance for the current PDW ID in the screen's current mode.
     */
    private void openPriceMaintenance()
    {
        PDWPriceViewer p = new PDWPriceViewer(PDWId, view_only);
        EclipseWindowController.showDialog(this, p, false);
    }

    /**
     * Acts only when a product is associated, opening maintenance for that product.
     */
    private void openProductMaintenance()
    {
        if (hasAssociatedProduct)
        {
            ProductMaint p = new ProductMaint(associatedProductId);
            EclipseWindowController.showDialog(this, p, false);
        }
    }

    /**
     * Only a YES answer proceeds; NO and CANCEL change nothing. Argument 2 returns an error text,
     * and a non-empty one stops before the association is cleared. On success only the association
     * state, the menus and the label change, and the PDW rows stay loaded.
     */
    private void unsyncProduct()
    {

        if (!hasAssociatedProduct || view_only)
        {
            return;
        }
        String msg = "Are you sure that you would like to unsync product " + associatedProductId + " from " + inputF_PDWId.getID() + "?";
        int resp = EclipseOptionPane.showConfirmDialog("really_unsync", this, msg, "Please Confirm", EclipseOptionPane.YES_NO_CANCEL_OPTION);
        if (resp == EclipseOptionPane.YES_OPTION)
        {
            EclipseSubroutine subr = new EclipseSubroutine("PDW.UNSYNC.PRODUCT", 3);
            subr.setArg(0, associatedProductId);
            subr.setArg(1, PDWId);
            try
            {
                subr.call();
            }
            catch (Exception ex)
            {
                LOGGER.error("Failed call to PDW.UNSYNC.DATA:" + associatedProductId + " to PDW:" + PDWId);
                EclipseOptionPane.showErrorMessage("failed_to_sync", this, "There was a failure while unsyncing PDW data.\nAdditional information:" + ex.getMessage());
            }

            String errorMessage = subr.getArg(2);
            //Display the error message (3rd input arg). If that message is not empty, something went wrong.
            if ((errorMessage != null) && !errorMessage.isEmpty())
            {
                EclipseOptionPane.showErrorMessage("unsync_failed", this, "Unable to unsync the PDW entry '" + PDWId + "' from the product '" + associatedProductId
                        + "'.  The subroutine PDW.UNSYNC.PRODUCT says:" + errorMessage);
                return;
            }
            hasAssociatedProduct = false;
            toggleAssociatedMenu();
            eLabel_productID.setText("");

        }

    }

    /**
     * Needs edit mode and a loaded ID. EPDW.ITEM.DELETE takes the ID in argument 0 and returns an
     * error text in argument 1. After a YES answer the screen is reset the same way clearFields
     * does it.
     */
    private void deletePDW()
    {
        if (view_only || PDWId == null || PDWId.isEmpty())
            return;

        String msg = "Are you sure that you would like to delete this PDW Item?";
        int resp = EclipseOptionPane.showConfirmDialog("really_unsync", this, msg, "Please Confirm", EclipseOptionPane.YES_NO_CANCEL_OPTION);
        String errMsg = "";
        if (resp == EclipseOptionPane.YES_OPTION)
        {
            EclipseSubroutine subr = new EclipseSubroutine("EPDW.ITEM.DELETE", 2);
            subr.setArg(0, PDWId);
            try
            {
                subr.call();
                errMsg = subr.getArg(1);

                if (errMsg != null && !errMsg.isEmpty())
                    EclipseOptionPane.showErrorMessage("failed_to_delet", this, errMsg);

            }

            catch (Exception ex)
            {
                LOGGER.error("Failure to call EPDW.ITEM.DELETE", ex);
                EclipseOptionPane.showErrorMessage("failed_to_delet", this, "Could not delete this PDW Data.");
            }

            PDWId = "";
            inputF_PDWId.setValue("");
            inputF_desc.setValue("");
            eTable_PDW.clearTable();
            hasAssociatedProduct = false;
            eLabel_productID.setText("");
            toggleAssociatedMenu();
            setMenuState(false);
        }
    }

    /**
     * Opens meta maintenance for the selected row's meta ID in the current mode; the +1 turns the
     * -1 from a rejected selection into 0, which is skipped.
     */
    private void metaDataMaintenance()
    {
        int row = getSingleItemSelection() + 1;
        if (row > 0)
        {
            String metaID = eTable_PDW.getData().toString(row, 2, 1);
            PDWMetaMaintenance meta = new PDWMetaMaintenance(metaID, view_only);
            EclipseWindowController.showDialog(this, meta, false);
        }
    }

    /**
     * Opens the selected row's value as a URI in the system browser, after percent-encoding
     * characters that URI.create would reject.
     */
    private void openWebLink()
    {
        int row = getSingleItemSelection();
        if (row < 0)
            return;
        try
        {
            String metaValue = eTable_PDW.getData().toString(row + 1, 3, 1);
            //escape any '%' that does not already start an escape sequence
            metaValue = metaValue.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
            // Any character outside the URI reserved and unreserved sets, with '%' also allowed,
            // is replaced by the %XX form of each of its UTF-8 bytes. For example, "a b%zz"
            // becomes "a b%25zz" after the step above and then "a%20b%25zz", and "é" becomes
            // "%C3%A9".
            String illegalRegEx = "[^A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]";
            Pattern pattern = Pattern.compile(illegalRegEx);
            metaValue = pattern.matcher(metaValue).replaceAll(m ->
            {
                byte[] bytes = m.group().getBytes(StandardCharsets.UTF_8);
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes)
                {
                    // b & 0xFF turns negative bytes into values from 0 to 255, so 0xC3 prints as
                    // C3 rather than a sign-extended value.
                    sb.append(String.format("%%%02X", b & 0xFF));
                }
                return sb.toString();
            });
            URI address = URI.create(metaValue);
            Desktop.getDesktop().browse(address);
        }
        catch (Exception e){}
    }

    /**
     * Returns the 0-based selected row, or -1 after an error message when zero rows or several
     * rows are selected.
     */
    private int getSingleItemSelection()
    {
        if (eTable_PDW.getSelectedRowCount() != 1)
        {
            EclipseOptionPane.showErrorMessage("getDingleItemSelection", this, "%153");
            return -1;
        }
        return eTable_PDW.getSelectedRow();
    }

    /**
     ********* Table and Input Panel Movement and Creation***********
     */
    private EclipseTable createDataTable()
    {//here we create the table

        //Create the columns.
        EclipseTableColumn[] tablecolumns = new EclipseTableColumn[6];
        //If you want to add/remove a column, you just have to mess around with array
        //indexes in this section and in the EPDW.GET.DATA.VIEWER subroutine.

        tablecolumns[TABLE_TYPE] = TableColumnFactory.createReadOnlyColumn("Key", new ImageCellRenderer(), false, 6);

        // Meta Name is validated against PDW.META, and its editable flag comes from AllowMetaEdit.
        // Meta Value is editable by its column definition and is further limited by isCellEditable
        // below.
        tablecolumns[TABLE_NAME] = TableColumnFactory.createInputTableColumn("Meta Name", new Validation("S:VERF.PDW.META,$$NOPRICE$$",
                                                                                                         "TPDW.META;X;1;1"),
                                                                             -1, true, true, AllowMetaEdit, 35);
        tablecolumns[TABLE_VALUE] = TableColumnFactory.createInputTableColumn("Meta Value", null, -1, true, true, true, 90);
        tablecolumns[TABLE_IMPORT_DATE] = TableColumnFactory.createDateColumn("Import Date", false, 15);
        tablecolumns[TABLE_IMPORT_SOURCE] = TableColumnFactory.createReadOnlyColumn("Import Source", false, 20);
        tablecolumns[TABLE_META_TYPE] = TableColumnFactory.createReadOnlyColumn("Meta Type", false, 15);

        //Create the views.
        TableView[] views = new TableView[5];
        //print order for All
        views[0] = new TableView("All", new int[]{TABLE_TYPE, TABLE_NAME, TABLE_IMPORT_DATE, TABLE_IMPORT_SOURCE, TABLE_META_TYPE, TABLE_VALUE});
        // Every view starts with the key and name columns, but the value column sits at a
        // different view position in each, for example position 5 in All and 2 in Name/Value.
        views[1] = new TableView("Name/Value", new int[]{TABLE_TYPE, TABLE_NAME, TABLE_VALUE});
        views[2] = new TableView("Name/Import Date/Value", new int[]{TABLE_TYPE, TABLE_NAME, TABLE_IMPORT_DATE, TABLE_VALUE});
        views[3] = new TableView("Name/Import Source/Value", new int[]{TABLE_TYPE, TABLE_NAME, TABLE_IMPORT_SOURCE, TABLE_VALUE});
        views[4] = new TableView("Name/Meta Type/Value", new int[]{TABLE_TYPE, TABLE_NAME, TABLE_META_TYPE, TABLE_VALUE});

        //Create the view manager.
        viewManager = new DefaultViewManager(tablecolumns, views, this);

        //Create the table.
        EclipseTable table = new EclipseTable(viewManager, !view_only && AllowMetaEdit, true)
        {
            //No editing without a PDW ID, in view only mode, or of a value whose meta name is empty
            public boolean isCellEditable(int row, int col)
            {    
                if (PDWId.isEmpty()){
                    return false;
                }
                // col is a view index, so it is converted to a model index before it is compared
                // with TABLE_VALUE; the meta name ID is read by absolute row.
                if ((convertColumnIndexToModel(col) == TABLE_VALUE) && getIDValueAtAbsolute(row, TABLE_NAME).isEmpty()){
                    return false;
                }
                if (PDWDataViewer.this.view_only) return false;
                return super.isCellEditable(row, col);
            }
        };
        // The three popup items below reuse the File menu's command text, so actionPerformed
        // handles them exactly like the menu entries.
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setEditabilityVerifier(this);
        table.setHelpID("epdwTable");

        //Create popmenu item to open the PDW Meta Maintenance
        EMenuItem mDataItem = new EMenuItem("PDW Meta Maintenance");
        mDataItem.setParentPane(this);
        mDataItem.addActionListener(this);
        mDataItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK));
        table.addPopupItem(mDataItem, false, false);

        //Create popmenu item to open the PDW Xref File Maintenance
        EMenuItem rDataItem = new EMenuItem("PDW Xref File Maintenance");
        rDataItem.setParentPane(this);
        rDataItem.addActionListener(this);
        rDataItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK));
        table.addPopupItem(rDataItem, false, false);

        //Create popmenu item to open the web link
        EMenuItem wDataItem = new EMenuItem("Open Web Link");
        wDataItem.setParentPane(this);
        wDataItem.addActionListener(this);
        wDataItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK));
        table.addPopupItem(wDataItem, false, false);

        return table;
    }

    /**
     * Builds a two-column grid. The left side holds the PDW ID input with the New button, the
     * read-only description and the Price Viewer button; the right side holds the four selection
     * criteria. The criteria start disabled with no validation; getData later sets their
     * validations and setMenuState enables them.
     */
    private JPanel createProductInputPanel()
    {
        JPanel panel = new JPanel(new GridLayout(0, 2));

        InputPanel ip_product = new InputPanel();

        // PDWValidation handles lookups on the ID field, and the listener added below loads a
        // record whenever its value changes.
        inputF_PDWId = new InputField("product_field", new PDWValidation(), -1, true);
        inputF_desc = new TextAreaInput("PDWDescription", 5, 30);
        inputF_desc.setEditable(false);
        inputF_PDWId.setAsInitialIDField(true);

        inputF_PDWId.addInputChangeListener(this);

        //Create a dummy label to get its preferred size for alignment.
        JLabel emptyLabel = new JLabel(" ");
        emptyLabel.setPreferredSize(inputF_PDWId.getPreferredSize());

        newButton = new EButton("newButton", "New");
        newButton.addActionListener(this);
        newButton.setEnabled(!view_only);

        priceButton = new EButton("priceButton", "Price Viewer");
        priceButton.addActionListener(this);
        // Price Viewer stays off until a record is shown, because it needs a PDW ID.
        priceButton.setEnabled(false);

        JPanel idPanel = new JPanel(new BorderLayout());
        idPanel.add(inputF_PDWId, BorderLayout.CENTER);
        idPanel.add(newButton, BorderLayout.EAST);

        ip_product.add("PDW ID", idPanel);
        ip_product.add("Description", inputF_desc);
        ip_product.add(" ", priceButton);
        ip_product.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        //Selection Panel
        inputF_importD = new InputField("", null, 35, false);
        inputF_importS = new InputField("", null, 35, true);
        inputF_metaName = new InputField("", null, 35, true);
        inputF_metaVal = new InputField("", null, 35, true);

        inputF_importD.setEnabled(false);
        inputF_importS.setEnabled(false);
        inputF_metaName.setEnabled(false);
        inputF_metaVal.setEnabled(false);

        //Add Listeners here
        inputF_importD.addInputChangeListener(this);
        inputF_importS.addInputChangeListener(this);
        inputF_metaName.addInputChangeListener(this);
        inputF_metaVal.addInputChangeListener(this);

        InputPanel ip_selCrit = new InputPanel();

        ip_selCrit.add("Import Date", inputF_importD);
        ip_selCrit.add("Import Source", inputF_importS);
        ip_selCrit.add("Meta Name", inputF_metaName);
        ip_selCrit.add("Meta Value", inputF_metaVal);
        ip_selCrit.setBorder(BorderFactory.createTitledBorder("Selection Criteria"));

        panel.add(ip_product);
        panel.add(ip_selCrit);
        return panel;
    }

    /**
     * Loads one PDW item through EPDW.GET.DATA.VIEWER with the ID in argument 0. Argument 1 is an
     * error text that must be empty for success. Argument 2 is the associated product, 3 the
     * description and 4 the selection lists. Arguments 5 to 11 are parallel lists of meta IDs,
     * names, values, sources, import dates, types and ID type codes.
     */
    private boolean getData()
    {
        //this function will get the data from the subroutine EPDW.GET.DATA.VIEWER
        //and enter the data into the table
        boolean ok = true;
        EclipseSubroutine subr = new EclipseSubroutine("EPDW.GET.DATA.VIEWER", 14);
        String errorPrompt = "Unable to load PDW Item " + PDWId;
        String errMsg = "";
        subr.setParentPane(this);
        // The snapshot and description are reset before the call, so a failed load leaves an empty
        // snapshot instead of the previous item's rows.
        tableData = new EDynArray();
        desc = "";
        try
        {
            subr.setArg(0, PDWId);
            subr.call();
            errMsg = subr.getArg(1);
            ok = errMsg.equals("");
            if (ok)
            {
                EDynArray metaIds = new EDynArray();
                EDynArray metaNames = new EDynArray();
                EDynArray metaValues = new EDynArray();
                EDynArray metaSources = new EDynArray();
                EDynArray metaImportDates = new EDynArray();
                EDynArray metaTypes = new EDynArray();
                EDynArray metaIDTypes = new EDynArray();

                EDynArray sC = new EDynArray();

                associatedProductId = subr.getArg(2);

                desc = subr.getArg(3);
                sC.setValue(subr.getArg(4));

                // Each selection list gets a "D:" prefix and becomes the validation of its
                // criterion field: attribute 1 for import date, 2 for import source and 3 for meta
                // name.
                EDynArray sC_Data = new EDynArray();
                sC_Data.set(1, "D:" + sC.toString(1));
                sC_Data.set(2, "D:" + sC.toString(2));
                sC_Data.set(3, "D:" + sC.toString(3));
                inputF_importD.setValidation(new Validation(sC_Data.toString(1), ""));
                inputF_importS.setValidation(new Validation(sC_Data.toString(2), ""));
                inputF_metaName.setValidation(new Validation(sC_Data.toString(3), ""));
                inputF_metaVal.setValidation(new Validation(sC_Data.toString(4), ""));

                // Import date starts at "All", which displayData treats as no date filter.
                inputF_importD.setValue("All");
                metaIds.setValue(subr.getArg(5));
                metaNames.setValue(subr.getArg(6));
                metaValues.setValue(subr.getArg(7));
                metaSources.setValue(subr.getArg(8));
                metaImportDates.setValue(subr.getArg(9));
                metaTypes.setValue(subr.getArg(10));
                metaIDTypes.setValue(subr.getArg(11));

                // The rows are built before hasAssociatedProduct is computed and displayData runs,
                // and changed is cleared last so the fresh load does not count as an edit.
                tableData = arrangeTableData(metaIds, metaNames, metaValues,
                                             metaSources, metaImportDates, metaTypes, metaIDTypes);
                hasAssociatedProduct = (associatedProductId != null) && !associatedProductId.isEmpty();
                displayData();
                changed = false;
            }
            else
            {
                EclipseOptionPane.showErrorMessage("", this, errMsg, "Error opening PDW Data Viewer");
                hasAssociatedProduct = false;
            }
        }
        catch (Exception ex)
        {
            EclipseOptionPane.showErrorMessage("unable_to_get_pdw", this, errorPrompt + ". Please try again");
            LOGGER.error(errorPrompt + ". Error calling EPDW.GET.DATA.VIEWER", ex);
            return false;
        }
        return ok;
    }

    /**
     * Combines the parallel lists into table rows by position. Field 1 holds the ID type label and
     * field 2 holds the meta ID (part 1) and name (part 2); fields 3 to 6 hold the value, import
     * date, source and meta type. The row count follows metaIds, so with IDs [A, B] and ID types
     * ["*", ""] row 1 gets type "Parametric" and row 2 an empty type.
     */
    private EDynArray arrangeTableData(EDynArray metaIds, EDynArray metaNames,
                                       EDynArray metaValues, EDynArray metaSources,
                                       EDynArray metaImportDates,
                                       EDynArray metaTypes, EDynArray metaIDTypes)
    {
        EDynArray tableData_ = new EDynArray();
        for (int i = 1; i <= metaIds.dcount(); i++)
        {
            String metaId = metaIds.toString(i);
            String metaName = metaNames.toString(i);
            String metaValue = metaValues.toString(i);
            String metaSource = metaSources.toString(i);
            String metaImportDate = metaImportDates.toString(i);
            String metaType = metaTypes.toString(i);
            String metaIDType = convertMetaIDType(metaIDTypes.toString(i));
            tableData_.set(i, 1, metaIDType);
            tableData_.set(i, 2, 1, metaId);
            tableData_.set(i, 2, 2, metaName);
            tableData_.set(i, 3, metaValue);
            tableData_.set(i, 4, metaImportDate);
            tableData_.set(i, 5, metaSource);
            tableData_.set(i, 6, metaType);
        }
        return tableData_;
    }

    /**
     * Maps the one-character codes to labels, and any other code, including empty, passes through
     * unchanged. displayData later turns these labels into icon file names.
     */
    private String convertMetaIDType(String metaIDType)
    {
        String meta = "";
        if (metaIDType.equals("*"))
            meta = "Parametric";
        else if (metaIDType.equals("!"))
            meta = "Xref";
        else if (metaIDType.equals("i"))
            meta = "Indexed";
        else
            meta = metaIDType;
        return meta;
    }

    /**
     * ********* Standard Layout Setup***********
     */
    @Override
    public Component[] getExternalMenus()
    {//here we create menu items.
        // The menus are built on the first call only and then reused. menuItems and
        // menuItemsHasAssociated exist only after this runs, and setMenuState and
        // toggleAssociatedMenu depend on them.
        if (menus == null)
        {
            menus = new EMenu[1];
            menuItemsHasAssociated = new EMenuItem[2];
            menuItems = new EMenuItem[12];
            //File menu
            menus[0] = new EMenu("File", 'F');
            menuItems[0] = menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this, !view_only, !view_only);
            menuItems[1] = menus[0].addItem("Next Item", KeyEvent.VK_N, 46, this);
            menuItems[2] = menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, !view_only, !view_only);
            menus[0].addSeparator();

            menuItems[3] = menus[0].addItem("PDW Price Maintenance", KeyEvent.VK_P, KeyEvent.VK_P, this);
            menus[0].addSeparator();
            menuItems[4] = menus[0].addItem("PDW Meta Maintenance", KeyEvent.VK_M, KeyEvent.VK_M, this);
            menuItems[5] = menus[0].addItem("PDW Xref File Maintenance", KeyEvent.VK_D, KeyEvent.VK_D, this);
            menuItems[6] = menus[0].addItem("Open Web Link", KeyEvent.VK_W, KeyEvent.VK_W, this);
            menus[0].addSeparator();
            // Items 7 and 8 are stored in both arrays, so enabling through either array changes
            // the same menu item.
            menuItemsHasAssociated[0] = menuItems[7] = menus[0].addItem("Open Product Maintenance", KeyEvent.VK_R, KeyEvent.VK_R, this);
            menuItemsHasAssociated[1] = menuItems[8] = menus[0].addItem("Unsync PDW Item from Product", KeyEvent.VK_U, KeyEvent.VK_U, this, !view_only, !view_only);
            menus[0].addSeparator();
            menuItems[9] = menus[0].addItem("Delete PDW Item", 101, 101, this);

            menuItems[10] = menus[0].addItem("Change Log", KeyEvent.VK_L, KeyEvent.VK_L, this);
            menus[0].addSeparator();
            // Switch To Edit Mode is created disabled; actionPerformed refers to it by index 11.
            menuItems[11] = menus[0].addItem("Switch To Edit Mode", KeyEvent.VK_W, KeyEvent.VK_1, this, false, false);
            menus[0].addSeparator();
            menus[0].addExitItem(this);

        }
        return menus;
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }


    @Override
    public void initContent()
    {
        //build the input panel, optional image viewer, table and status bar.
        showImageViewer = Tools.readControlRecord("PROD.IMAGE.VIEWER").toBoolean(1, 1, 1);
        // The image viewer is always created, but it is placed beside the input panel only when
        // the control record turns it on. displayData also checks showImageViewer before pointing
        // the viewer at a PDW item.
        imageViewer = new ProductImageViewer(this, true, false, false);

        JPanel center_panel = new JPanel(new GridBagLayout());

        Container produtIDPanel = createProductInputPanel();
        setLayout(new BorderLayout());
        GridBagConstraints gc = Tools.createConstraints();

        gc.insets = new Insets(0, 0, 0, 0);
        gc.gridx = 0;
        gc.gridy = 0;
        // The input panel gets weight 3 against 0.5 for the image viewer, so it takes most of any
        // extra width.
        gc.weightx = 3;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        center_panel.add(produtIDPanel, gc);
        if (showImageViewer)
        {
            gc.weightx = 1;
            gc.gridx++;
            gc.weightx = 0.5;
            center_panel.add(imageViewer, gc);
            imageViewer.setPreferredSize(new Dimension(120, 120));
        }
        add(center_panel, BorderLayout.NORTH);

        // The table fills the center. The status bar built from it creates eLabel_productID and
        // eLabel_selected, which displayData, clearFields and verifyEditability use.
        eTable_PDW = createDataTable();
        eTable_PDW.setEnterToTabMap();
        add(eTable_PDW.getPageableScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(eTable_PDW), BorderLayout.SOUTH);
    }

    /**
     * A non-empty PDW ID loads and shows that item, and a failed load clears the screen and
     * refocuses the ID field. A change to any selection criterion saves first because displayData
     * rebuilds the table from the snapshot, which would drop unsaved edits; after a failed save
     * the table is left as it is.
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        Object source = evt.getSource();
        if (source.equals(inputF_PDWId))
        {
            String id = inputF_PDWId.getID();
            if ((id != null) && !id.isEmpty())
            {
                PDWId = id;
                if (getData())
                    displayData();
                else
                {
                    clearFields();
                    inputF_PDWId.requestFocus();
                }
            }
            // A "*NEW*" item has no record yet, so the price controls are turned off.
            if (id.equals("*NEW*"))
            {
                menuItems[3].setEnabled(false);
                priceButton.setEnabled(false);
            }
        }
        else if (source.equals(inputF_importD) ||
                source.equals(inputF_importS) || source.equals(inputF_metaName) ||
                source.equals(inputF_metaVal))
        {
            save();
            if (!saveFailed)
                displayData();
        }

    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        // evt.getRow() is 0-based and row is the 1-based form, so row - 1 below is the same
        // absolute row.
        int row = evt.getRow() + 1;
        int col = evt.getColumn();
        if (col == TABLE_VALUE)
        {
            // Editing a value stamps the row's import source with the current user, and save sends
            // that source to EPDW.ITEM.UPDATE with the row.
            String source = "USER:" + EclipseSession.getUserID();
            eTable_PDW.setValueAtAbsolute(source, row - 1, TABLE_IMPORT_SOURCE, false);
            changed = true;

        }
        else if (col == TABLE_NAME)
        {
            String newMeta = evt.getNewID();
            // A meta ID may appear on only one row. A duplicate on any other row restores the old
            // ID and display text, and returns without marking changes.
            for (int i = 0; i < eTable_PDW.getRowCount(); i++)
            {
                if (newMeta.equals(eTable_PDW.getIDValueAtAbsolute(i, TABLE_NAME)) && (i != evt.getRow()))
                {
                    EclipseOptionPane.showErrorMessage("", this, "Already exists on row: " + i);
                    eTable_PDW.setIDValueAt(evt.getOldID(), evt.getRow(), evt.getColumn(), false);
                    eTable_PDW.setDisplayValueAt(evt.getOldDisplayString(), evt.getRow(), evt.getColumn(), false);
                    return;
                }
            }
            // An accepted name stamps the source and the host date. It then sets the key icon from
            // the PDW.META record, checking positions 6, 25 and 4 in that order so the first match
            // wins, and copies position 22 as the meta type.
            String source = "USER:" + EclipseSession.getUserID();
            eTable_PDW.setValueAtAbsolute(source, row - 1, TABLE_IMPORT_SOURCE, false);
            eTable_PDW.setValueAtAbsolute(ToolsDateTime.getHostDate(), row - 1, TABLE_IMPORT_DATE, false);
            //get meta data REcord
            if (!newMeta.isEmpty())
            {
                EDynArray metaRec = Tools.readRecord("PDW.META", newMeta);
                if (Tools.uniBoolean(metaRec.get(6)))
                    eTable_PDW.setValueAtAbsolute("letter-p.png", row - 1, TABLE_TYPE, false);
                else if (Tools.uniBoolean(metaRec.get(25)))
                    eTable_PDW.setValueAtAbsolute("letter-x.png", row - 1, TABLE_TYPE, false);
                else if (metaRec.get(4).equals("Y"))
                    eTable_PDW.setValueAtAbsolute("letter-i.png", row - 1, TABLE_TYPE, false);
                else
                    eTable_PDW.setValueAtAbsolute("blank.png", row - 1, TABLE_TYPE, false);
                eTable_PDW.setValueAtAbsolute(metaRec.get(22), row - 1, TABLE_META_TYPE, false);
            }
            changed = true;
        }
    }

    /**
     * Turns on product maintenance and unsync only when a product is associated and the screen is
     * in edit mode. Callers run this after setMenuState, so its result decides these two items.
     */
    private void toggleAssociatedMenu()
    {
        for (int i = 0; i < menuItemsHasAssociated.length; i++)
        {
            menuItemsHasAssociated[i].setEnabled(hasAssociatedProduct && !view_only);
        }
    }

    /**
     * state switches items 1 to 11 and the selection fields, and then New, Save, Unsync and Delete
     * are set from view_only whatever state is. The PDW ID input is enabled only when state is
     * false, so a different ID can be typed only after clearFields, for example through Next Item.
     */
    private void setMenuState(boolean state)
    {
        setSelectionFieldsState(state);
        for (int i = 1; i < menuItems.length; i++)
        {
            menuItems[i].setEnabled(state);
        }
        menuItems[0].setEnabled(!view_only);
        menuItems[2].setEnabled(!view_only);
        menuItems[8].setEnabled(!view_only);
        menuItems[9].setEnabled(!view_only);
        inputF_PDWId.setEnabled(!state);
        priceButton.setEnabled(state);

    }

    private void setSelectionFieldsState(boolean state)
    {
        inputF_importD.setEnabled(state);
        inputF_importS.setEnabled(state);
        inputF_metaName.setEnabled(state);
        inputF_metaVal.setEnabled(state);
    }

    /**
     * Rebuilds the visible table from the tableData snapshot: rows that match all four criteria
     * are copied in order, and their meta IDs become shownIds, which save uses to limit deletions
     * to visible rows.
     */
    private void displayData()
    {
        EDynArray tableData_ = new EDynArray();
        String importD = inputF_importD.getID();
        String importS = inputF_importS.getID();
        String metaName = inputF_metaName.getID();
        String metaVal = inputF_metaVal.getID();
        EDynArray row = new EDynArray();
        int j = 1;
        // Rebuilt on every call, so it lists exactly the rows this call places in the table.
        shownIds.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        for (int i = 1; i <= tableData.dcount(); i++)
        {
            // Each row is read from a raised copy for the comparisons. Source and name must match
            // exactly, while the value matches by substring, so a criterion "red" keeps "dark
            // red".
            row.setValue(Tools.raise(tableData.get(i)));
            String importD_ = row.toString(4);
            String importS_ = row.toString(5);
            String metaName_ = row.toString(2, 2);
            String metaVal_ = row.toString(3);
            //An empty or "All" import date selection matches every row; otherwise
            //the row's import date is compared in MM/dd/yyyy format.
            if (((importD.equals("All")) ||
                    importD.isEmpty() ||
                    ((sdf.format(ToolsDateTime.convertDateEclipseToJava(importD_))).equals(importD))) &&
                    (importS.isEmpty() || importS.equals(importS_)) &&
                    (metaName.isEmpty() || metaName.equals(metaName_)) &&
                    (metaVal.isEmpty() || metaVal_.contains(metaVal)))
            {

                // The type labels from arrangeTableData are replaced by icon file names in the
                // snapshot itself, so each row is converted once and empty types get blank.png;
                // only matching rows are converted.
                if (tableData.get(i, 1).equals("Indexed"))
                {
                    tableData.set(i, 1, "letter-i.png");
                }
                else if (tableData.get(i, 1).equals("Parametric"))
                {
                    tableData.set(i, 1, "letter-p.png");
                }
                else if (tableData.get(i, 1).equals("Xref"))
                {
                    tableData.set(i, 1, "letter-x.png");
                }
                else if (tableData.get(i, 1).toString().trim().isEmpty())
                {
                    tableData.set(i, 1, "blank.png");
                }

                tableData_.set(j, tableData.get(i));
                shownIds.add(tableData.get(i, 2, 1).toString());
                j += 1;
            }
        }
        // With any criterion active the label reads Selection Applied and adding or deleting rows
        // is off; with none active, it follows edit mode and AllowMetaEdit.
        if (importS.isEmpty() && metaName.isEmpty() && metaVal.isEmpty() &&
                (importD.isEmpty() || importD.equalsIgnoreCase("ALL")))
        {
            eLabel_selected.setText("");
            eTable_PDW.setNewDeleleteOk(!view_only && AllowMetaEdit);
        }
        else
        {
            eLabel_selected.setText("Selection Applied");
            eTable_PDW.setNewDeleleteOk(false);
        }

        eTable_PDW.setData(tableData_);
        inputF_desc.setValue(desc);
        if (hasAssociatedProduct)
            eLabel_productID.setText("Eclipse Product ID: " + associatedProductId);
        else
            eLabel_productID.setText("");
        eTable_PDW.requestFocus();
        // The menus are refreshed after each display: setMenuState enables the record items,
        // toggleAssociatedMenu decides the product items and setViewOnly applies the mode.
        setMenuState(true);
        toggleAssociatedMenu();
        setViewOnly(view_only);
        if (showImageViewer)
        {
            imageViewer.setProduct("PDW~" + PDWId);
        }
    }

    /**
     * Builds the status bar from the view-only label, the product label, the selection label and
     * the table's line info, with relative widths 0.30, 0.30, 0.55 and 0.15.
     */
    private EclipseStatusBar createStatusBar(EclipseTable table)
    {
        EclipseStatusBar sbar;

        sbar = new EclipseStatusBar();

        view_only_label = getViewOnlyLabel();
        eLabel_productID = new ELabel("eclipse_pn");
        eLabel_productID.setForeground(java.awt.Color.red);
        eLabel_selected = new ELabel("selectedLabel");
        eLabel_selected.setForeground(java.awt.Color.red);
        sbar.add(view_only_label, 0.30);
        sbar.add(eLabel_productID, 0.30);
        sbar.add(eLabel_selected, 0.55);
        sbar.add(table.getLineInfoComponent(), 0.15);
        return sbar;
    }

    /**
     * Always allows editing in edit mode. In view-only mode it refuses the Meta Name column while
     * the selection label is showing, and allows every other cell.
     */
    public boolean verifyEditability(int row, int col)
    {
        if (!view_only)
            return true;
        if (col == TABLE_NAME && !eLabel_selected.getText().isEmpty())
            return false;
        return true;
    }

    /**
     * Unsaved changes get the save prompt, and declining loses them. Closing is refused only when
     * the save fails.
     */
    @Override
    public boolean windowCloseAllowed()
    {
        save();
        return !saveFailed;
    }

    /**
     * Any row event marks the item as changed, so the save prompt appears on the next save, filter
     * change, Next Item or close.
     */
    public void tableRowChanged(TableRowEvent evt)
    {
        changed = true;
    }
}
