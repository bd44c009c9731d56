/*
 * Shows and edits the heat numbers for the products on one MTR sheet. A sheet is picked by MTR ID
 * and may be tied to an invoice taken from a Ledger, to a product, or to neither. initContent
 * builds the ID field, the vendor field, a two-column table and a status bar, then frameOpened
 * either starts a new sheet or loads one through the JAVA.GET.MTR subroutine. Vendor and table
 * edits set the shared changed flag, which checkSave uses to prompt before the ID changes, a new
 * sheet starts or the window closes. The authorization level read in initContent decides view-only
 * mode, whether filled heat numbers can be edited and whether they can be cleared.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ProductMTRInformation
    extends ContentPane
    implements ActionListener, InputChangeListener
{
    /**
     * Opens a sheet by ID with no invoice or product; frameOpened supplies an empty Ledger because
     * order stays null.
     */
    public ProductMTRInformation(String mtrID)
    {
        this(mtrID, null, null, false);
    }

    /**
     * The MTR ID starts empty and the order's own view-only flag carries over; initContent later
     * derives invoiceID and vendorID from this order.
     */
    public ProductMTRInformation(Ledger order)
    {
        this("", order, null, order.isViewOnly());
    }

    public ProductMTRInformation(String mtrID, Product prod)
    {
        this(mtrID, null, prod, false);
    }

    /**
     * With createNew true, frameOpened asks for a "NEW" sheet instead of loading an existing one.
     */
    public ProductMTRInformation(Product prod, boolean createNew, boolean viewOnly)
    {
        this("", null, prod, viewOnly, createNew);
    }

    public ProductMTRInformation(String mtrID, Ledger order, Product prod,
                                 boolean viewOnly)
    {
        this(mtrID, order, prod, viewOnly, false);
    }

    /**
     * Every other constructor delegates here; the view-only flag set now can still be changed in
     * initContent by the authorization check.
     */
    public ProductMTRInformation(String mtrID, Ledger order, Product prod,
                                 boolean viewOnly, boolean createNew)
    {
        super("Product MTR Information");
        this.mtrID = mtrID;
        product = prod;
        this.order = order;
        this.createNew = createNew;
        setViewOnly(viewOnly);
    }

    @Override
	public void frameOpened(EclipseFrameEvent evt)
    {
        // getMTRData builds its OESubroutine from order, so a null order is replaced with an empty
        // Ledger before any load.
        if  (order == null)
            order = new Ledger("", new EDynArray(), false, false);

        if (createNew)
            createNewMTR();
        else
        {
            // Warns when invoiceID has nothing in its second "."-separated field; initContent adds
            // that part only when the order has an invoice number for its current generation.
            if (!invoiceID.isEmpty() && Tools.field(invoiceID, ".", 2).isEmpty())
            {
                EclipseOptionPane.showMessageDialog("mustInvoice", this,
                    "Generation must be Received before " +
                    "entering Product MTR Infomation",
                    getTitle(), EclipseOptionPane.WARNING_MESSAGE);
                closeWindow();
            }
            getMTRData();
        }
        setImageIndexingAllowed(true);
    }

    @Override
	public void initContent()
    {
        // editClosedPeriod can only lift view-only for users whose MTR.EDIT level is at least 1,
        // because the level check below runs first.
        boolean editClosedPeriod = false;
        if (order != null)
        {
            editClosedPeriod = order.isEditClosedPeriod();
            invoiceID = order.getID();
            String invn = order.getField(Ledger.INVOICE_ID, order.getGen());
            // The invoice number is padded to three characters with '0' through Tools.padRight and
            // joined to the order ID with a dot.
            if (!invn.isEmpty())
                invoiceID += "." + Tools.padRight(invn, '0', 3);
            vendorID = order.getField(Ledger.SHIP_FROM_ENTITY).toString();
        }
        // Level below 1 forces view-only, level below 2 locks rows that already hold a heat
        // number, and level below 3 blocks clearing a heat number.
        auth_level = Authorization.getLevel("MTR.EDIT");
        if (auth_level < 1)
            setViewOnly(true);
        else if (isViewOnly() && editClosedPeriod)
            setViewOnly(false);

        // The lookup is scoped by invoiceID, so the order handling above must run before this
        // field is built.
        mtrIDField = new InputField("mtrIDField", new Validation("S:VERF.MTR.SHEETS," + invoiceID, ""), 10, true);
        mtrIDField.setAsInitialIDField(true);
        mtrIDField.addInputChangeListener(this);
        mtrIDField.setValue(mtrID);

        newButton = new EButton("newMTR", "New", 'N', this);
        newButton.setVerifyInputWhenFocusTarget(false);
        addViewOnlyComponent(newButton);

        vendorField = new InputField("vendor_field", new VendorValidation(), 35, true);
        vendorField.addInputChangeListener(this);
        addIDOnlyComponent(vendorField);
        addViewOnlyComponent(vendorField);

        // When tied to an invoice, the vendor comes from the order's ship-from entity and is
        // locked here.
        if (!invoiceID.isEmpty())
            vendorField.setEnabled(false);

        JPanel idPanel = new JPanel(new BorderLayout(5, 5));
        idPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 0, 0));
        idPanel.add(Tools.createLabel("MTR ID ", 'M', mtrIDField), BorderLayout.WEST);
        idPanel.add(mtrIDField, BorderLayout.CENTER);
        idPanel.add(newButton, BorderLayout.EAST);
        idPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

        InputPanel headerPanel = new InputPanel();
        headerPanel.add(idPanel);
        headerPanel.add("Vendor", vendorField);
        headerPanel.add(new JLabel(""));

        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    private Container createTable()
    {
        // COL_DESC and COL_HEAT double as array slots and table column indexes, and getTableData
        // and the editability verifier read cells by them.
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[COL_DESC] = TableColumnFactory.createReadOnlyColumn("Product Description",
            true, 35);
        cols[COL_HEAT] = TableColumnFactory.createInputTableColumn("Heat Number",
            new Validation("", "MCU"), -1, true, false, 25, "Heat Numbers", "");

        table = new EclipseTable(cols, false, true, false);
        table.setHelpID("productMTRInformationTable");
        table.addTableInputChangeListener(this);
        addIDOnlyComponent(table);
        addViewOnlyComponent(table);

        // A row with an empty heat number can always be edited; once it has one, editing needs
        // authorization level 2 or higher.
        table.setEditabilityVerifier(new EditabilityVerifier()
            {
                @Override
				public boolean verifyEditability(int row, int col)
                {
                    String prod = table.getIDValueAtAbsolute(row, COL_DESC).toString();
                    String heatNumExists = table.getIDValueAtAbsolute(row, COL_HEAT);
                    if (!heatNumExists.equals(""))
                    {
                        if (auth_level < 2)
                            return false;
                    }
                    return true;
                }
            });

        return table.getScrollContainer();
    }

    @Override
	public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
	public Component[] getExternalMenus()
    {
        // Menus are built on the first request and the same array is returned afterwards.
        if (menus == null)
            createMenus();
        return menus;
    }

    private void createMenus()
    {
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        EMenuItem saveMenuItem = menus[0].addItem("Save", 'S', 'S', this);
        addViewOnlyComponent(saveMenuItem);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
    }

    private EclipseStatusBar createStatusBar()
    {
        idLabel = new ELabel("idLabel","");
        dateLabel = new ELabel("dateLabel","");
        viewOnlyLabel = new ELabel("viewOnlyLabel","");

        // The invoice takes priority over the product in the status text; with neither, the label
        // stays blank.
        if (!invoiceID.isEmpty())
            idLabel.setText("Invoice : " + invoiceID);
        else if (product != null)
            idLabel.setText("Product : " + product.getID());

        if (isViewOnly())
        {
            viewOnlyLabel.setForeground(Color.red);
            viewOnlyLabel.setText("View Only");
        }

        statusBar = new EclipseStatusBar();
        statusBar.add(idLabel, 1.0);
        statusBar.add(dateLabel, 1.0);
        statusBar.add(viewOnlyLabel, 0.5);
        return statusBar;
    }

    /**
     * An empty date clears the label, but a date that Tools.oconv cannot convert with "D4/" still
     * shows "Entered : " with a blank value.
     */
    private void setDateLabel(String date)
    {
        if (!date.isEmpty())
        {
            try
            {
                date = Tools.oconv(date, "D4/");
            }
            catch (Exception ex)
            {
                date = "";
            }
            dateLabel.setText("Entered : " + date);
        }
        else
            dateLabel.setText("");
    }

    @Override
	public void inputValueChanged(InputChangeEvent evt)
    {
        Object src = evt.getSource();
        String new_id = evt.getNewID();
        String old_id = evt.getOldID();

        // A blank ID, or a declined or failed checkSave, restores the old ID; a load that reports
        // an error also restores it and keeps focus on the field.
        if (src.equals(mtrIDField))
        {
            if  (!new_id.isEmpty() && checkSave())
            {
                mtrID = new_id;
                if (!getMTRData())
                {
                    mtrIDField.setValue(old_id);
                    mtrIDField.requestFocus();
                }
            }
            else
                mtrIDField.setValue(old_id);
            // Focus then moves to the heat-number cell of the first row in every case.
            table.selectCellAt(0, 1);
            table.requestFocus();
        }
        else if (src.equals(vendorField))
        {
            changed = true;
        }
    }

    @Override
	public void inputValueChanged(TableInputChangeEvent evt)
    {
        String new_val = evt.getNewID();
        String old_val = evt.getOldID();

        if (!new_val.equals(old_val))
        {
            // Clearing a heat number that was set needs level 3; otherwise the old value is put
            // back in column 1 of the selected row and changed stays as it was.
            if (new_val.equals("") && !old_val.equals("") && auth_level < 3)
            {
                int row = table.getSelectedRow();
                EclipseOptionPane.showErrorMessage("notAuthed", this, "You are not authorized to remove heat numbers");
                new_val.equals(old_val);
                table.setValueAt(old_val,row,1);
            }
            else
            {
                changed = true;
            }
        }
    }

    @Override
	public void actionPerformed(ActionEvent ev)
    {
        if (ev.getActionCommand().equals("Exit"))
            closeWindow();
        else if (ev.getActionCommand().equals("New"))
            createNewMTR();
        else if (ev.getActionCommand().equals("Save"))
        {
            // Save does nothing unless something changed and the pane is editable.
            if (changed && !view_only)
                saveData();
        }
    }

    protected void createNewMTR()
    {
        if (checkSave())
        {
            // "NEW" is sent as the MTR ID, and getMTRData takes the returned ID from arg 2;
            // changed is set so leaving without edits still prompts to save.
            mtrID = "NEW";
            getMTRData();
            changed = true;
        }
    }

    public boolean getMTRData()
    {
        try
        {
            // Nine argument slots: 0 invoice, 1 product, 2 MTR ID in and out, 3 sheet record, 4
            // table rows, 5 has-images flag, 6 vendor ID in and out, 7 vendor display text, 8
            // error message.
            OESubroutine subr = new OESubroutine(order, "JAVA.GET.MTR", 9, true);
            subr.setParentPane(this);
            subr.setArg(0, invoiceID);
            subr.setArg(1, product != null ? product.getID() : "");
            subr.setArg(2, mtrID);
            subr.setArg(6, vendorID);
            subr.call();

            mtrID = subr.getArg(2).toString();
            mtrSheetData = new EDynArray(subr.getArg(3));
            // The rows as loaded are kept apart from the table and sent as arg 3 of
            // JAVA.UPDATE.MTR next to the current rows.
            origTableData = new EDynArray(subr.getArg(4));
            // Recorded so checkSave can tell that images were attached after this load.
            initHasImages = Tools.uniBoolean(subr.getArg(5));

            mtrIDField.setValue(mtrID);
            vendorField.setID(subr.getArg(6));
            vendorField.setDisplayString(subr.getArg(7));

            // The table, labels and active ID are refreshed before the error check, so data
            // returned for an invalid ID is still shown; only the false result tells
            // inputValueChanged to restore the old ID.
            table.clearTable();
            table.setData(origTableData);
            setDateLabel(mtrSheetData.get(1).toString());
            setActiveID("MTR_ID", mtrID);
            setHasImages(initHasImages);
            setTableFocus();
            String errorMsg = subr.getArg(8);
                if (errorMsg.isEmpty())
                    return true;
            else
            {
                EclipseOptionPane.showWarningMessage("mtr_error", this, errorMsg, "Invalid MTR Sheet ID");
                return false;
            }
        }
        catch(Exception ex)
        {
            // A failed call is only logged and gives false, with no dialog shown.
            LOGGER.error("Failed to complete call to subroutine JAVA.GET.MTR.", ex);
        }
        return false;
    }

    protected void setTableFocus()
    {
        // With a product, selects the heat cell of the first row whose description equals the
        // product ID, and selects nothing if none matches; without one, row 0 is chosen.
        if (!view_only)
        {
            table.requestFocus();
            if (product != null)
            {
                String pn = product.getID();
                int cnt = table.getRowCount();
                for (int row = 0; row < cnt; row++)
                    if (table.getIDValueAtAbsolute(row, COL_DESC).equals(pn))
                    {
                        table.selectCellAt(row, COL_HEAT);
                        return;
                    }
            }
            else
                table.selectCellAt(0, COL_HEAT);
        }
    }

    /**
     * Returns true when the caller may go on. Images attached since the load count as a change.
     * Cancel returns false, No drops the edits, and Yes saves, returning false if the save fails.
     */
    protected boolean checkSave()
    {
        if (!initHasImages && hasImagesAttached())
        {
            changed = true;
            if (view_only)
                return saveData();
        }

        if (changed && !view_only)
        {
            int ret_val = EclipseOptionPane.showSaveDialog("saveMTRInfo", this);

            switch (ret_val)
            {
                case EclipseOptionPane.CANCEL_OPTION:
                    return false;

                case EclipseOptionPane.NO_OPTION:
                    break;

                case EclipseOptionPane.YES_OPTION:
                    if (!saveData())
                        return false;
                    break;
            }
        }
        return true;
    }

    private boolean saveData()
    {
        try
        {
            // Six slots: 0 MTR ID, 1 sheet record, 2 current rows, 3 rows as loaded, 4 vendor ID,
            // 5 error message out.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.MTR", 6, true);
            subr.setParentPane(this);
            subr.setArg(0, mtrID);
            subr.setArg(1, mtrSheetData);
            subr.setArg(2, getTableData());
            subr.setArg(3, origTableData);
            subr.setArg(4, vendorField.getID());
            subr.call();
            String errorMsg = subr.getArg(5).toString();
            if (!errorMsg.isEmpty())
            {
                EclipseOptionPane.showErrorMessage("update_error1", this, errorMsg);
                return false;
            }
        }
        catch (Exception ex)
        {
            // The error dialog collects extra details from the user, and they are logged with the
            // exception.
            String msg = "Unable to save MTR " + mtrIDField.getID();
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
            return false;
        }
        // The flags change only after a save that reports no error; updated then stays true for
        // getUpdated.
        changed = false;
        updated = true;
        return true;
    }

    protected EDynArray getTableData()
    {
        // Row r goes to field r+1, with the description at position 1 and the heat number at
        // position 2; two table rows fill fields 1 and 2.
        EDynArray data = new EDynArray();
        int cnt = table.getRowCount();
        for (int row = 0; row < cnt; row++)
        {
            data.set(row+1, 1, table.getIDValueAtAbsolute(row, COL_DESC));
            data.set(row+1, 2, table.getIDValueAtAbsolute(row, COL_HEAT));
        }
        return data;
    }

    @Override
	public boolean windowCloseAllowed()
    {
        // Closing runs the same save prompt, so Cancel or a failed save keeps the window open.
        return checkSave();
    }

    public boolean getUpdated()
    {
        // True once any save has succeeded while this pane was open.
        return updated;
    }

    public String getMTRID()
    {
        return mtrID;
    }

    protected InputField mtrIDField;
    protected InputField vendorField;
    protected ELabel idLabel;
    protected ELabel dateLabel;
    protected ELabel viewOnlyLabel;
    protected EButton newButton;
    protected EclipseTable table;
    protected EMenu[] menus;
    protected EclipseStatusBar statusBar;
    protected Product product;
    protected Ledger order;

    /**
     * Current sheet ID; getMTRData replaces it with the ID the subroutine returns.
     */
    protected String mtrID = "";
    protected String invoiceID = "";
    protected String vendorID = "";
    protected EDynArray mtrSheetData = new EDynArray();
    protected EDynArray origTableData = new EDynArray();
    protected boolean initHasImages = false;
    /**
     * Set by vendor and table edits and by a new sheet, and cleared only by a successful save.
     */
    protected boolean changed = false;
    protected boolean updated = false;
    protected boolean createNew = false;

    /**
     * MTR.EDIT level read once in initContent; the table verifier and the heat-number clearing
     * check both read it.
     */
    protected int auth_level;

    private static final int COL_DESC = 0;
    private static final int COL_HEAT = 1;
    private static final String CLASS_NAME = ProductMTRInformation.class.getName();
    private static final Logger LOGGER = Logger.getLogger(ProductMTRInformation.class);
}
