/*
 * Runs a Batch Reprint screen. A row of filter fields (branch, batch number, print date, order
 * type and document type) feeds the OE.REPRINT.BATCH.GET.DATA subroutine, whose rows fill a table
 * with two views, and each row holds an action code in its Print column. Menu, popup, toolbar and
 * button commands all pass through actionPerformed, which refreshes the data, sets Print codes
 * across rows, or opens one of three inner dialogs that write the shared selection fields (sel_cn,
 * sel_type, prvprint_sel, action_sel) when closed with OK. Print, Fax and Hold collect each row
 * whose code is not "N" and send the ids and codes to OE.REPRINT.BATCH.PRINT. initContent must run
 * before getExternalMenus, because the menu reads view_manager, which createTable sets.
 */
package com.obnedor.orderentry;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Registers itself as the input listener of its own filter fields in createFields and as the
 * table's listener in createTable, so every field edit arrives at inputValueChanged.
 */
public class BatchReprintIPT
    extends ContentPane
    implements InputChangeListener, TableInputChangeListener
{
    
    /**
     * Menu item for Previous Transmission Selection; getData enables it only while a batch number
     * is entered.
     */
    private JMenuItem transmissionItem;
    private BranchInputField branch_field;
    private DateInput prc_date_field;
    private InputField doc_field, type_field, batch_field;
    private EclipseTable table;
    private DefaultViewManager view_manager;


    /**
     * Batch IDs chosen in the Batch IDs Selection dialog, kept as the string form of an EDynArray
     * and sent as argument 5 of the data call.
     */
    private String batch_list           = "";
    /**
     * Customer filter written by CustomerSelection on OK; sel_type is "S" or "B", and sel_cn_name
     * is kept only to redisplay the customer when the dialog reopens.
     */
    private String sel_cn               = "";
    private String sel_cn_name          = "";
    private String sel_type             = "";
    /**
     * Previous-transmission filter sent as argument 8 of the data call; it starts at "ALL".
     */
    private String prvprint_sel         = "ALL";
    /**
     * Print-column code applied by the select commands; SetSelection sets it, and methodSelection
     * resets it to "N" on cancel.
     */
    private String action_sel           = "N";

    /**
     * Replaced on each getData from argument 10 and handed to the table together with the row
     * data.
     */
    private EDynArray selected_ids      = new EDynArray();


    /**
     * Document-type choice lists that inputValueChanged swaps into doc_field according to the
     * order type; getDocFieldStatus maps each name to a one-letter status.
     */
    private final String S_VAL    = ",Bid,Sales Ack,Ticket,Invoice,Direct Ship";
    private final String P_VAL    = ",Bid,Open P/O,Received P/O";
    private final String T_VAL    = ",Open Xfer,Shipped Xfer,Received Xfer";

    /**
     * Validation of the Print column; the initializer builds the Y, N, F list, and a valid batch
     * number later adds B to the same object.
     */
    private Validation transmethod_val = createTMValidation(false);
    /**
     * Single DataValidation reused by createTMValidation; it has no initializer, so the object
     * created during transmethod_val's initializer is kept.
     */
    private DataValidation transmethDVal;

    /**
     * Indexes into the column array built in createTable; the views list them, and the cell reads
     * and writes below use them as column numbers.
     */
    public static final int PRINT_COL       = 0;
    public static final int PREV_XMIT_COL   = 1;
    public static final int ORDER_COL       = 2;
    public static final int ST_ENTITY_COL   = 3;
    public static final int PO_COL          = 4;
    public static final int SVIA_COL        = 5;
    public static final int BT_ENTITY_COL   = 6;
    
    private static final Logger LOGGER = Logger.getLogger(BatchReprintIPT.class);

    
    /**
     * The table is built first because both the scroll container added to the center and the
     * status bar take components from it.
     */
    public void initContent()
    {
        setLayout(new BorderLayout());

        createTable();

        add(createFields(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);

        add(createStatusBar(), BorderLayout.SOUTH);

        setTitle("Batch Reprint");
    }

    
    public boolean hasExternalMenus()
    {
        return true;
    }


    /**
     * The Print and Hold items send the same command strings as the toolbar buttons, so both paths
     * reach processDocuments.
     */
    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[2];

        menus[0] = new EMenu("File", 'F', this);
        menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this); 
        menus[0].addItem("Hold", KeyEvent.VK_H, KeyEvent.VK_H, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Options", 'O');
        menus[1].addItem("Select All Rows", KeyEvent.VK_A, 0, this);
        menus[1].addItem("Unselect All Rows", KeyEvent.VK_U, 0, this);
        menus[1].addItem("Select To End", KeyEvent.VK_D, 0, this);
        menus[1].addSeparator();
        menus[1].addItem("Batch IDs Selection", KeyEvent.VK_B, KeyEvent.VK_B, this);
        menus[1].addItem("Customer Selection", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[1].addItem("Previous Transmission Selection", KeyEvent.VK_T, KeyEvent.VK_T, this);
        // The last item right after adding Previous Transmission Selection is that item; adding
        // items before this line would capture a different one.
        transmissionItem = menus[1].getItem(menus[1].getItemCount() - 1);

        menus[1].addSeparator();
        JMenu change_view = view_manager.getViewMenu("Change View");
        change_view.setMnemonic('V');
        menus[1].add(change_view);
        menus[1].addSeparator();

        menus[1].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
        menus[1].addItem("View Order", KeyEvent.VK_W, KeyEvent.VK_W, this);

        return menus;
    }


    /**
     * Returns null instead of a partial array when either icon fails to load. The labels "Print"
     * and "Hold" match the commands actionPerformed dispatches on.
     */
    public JButton[] getPredefinedToolbarButtons()
    {
        ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");
        ImageIcon hold_icon = ImageLoader.getImageIcon("hold.gif");

        if (print_icon == null || hold_icon == null)
            return null;

        EButton[] buttons = new EButton[2];

        buttons[0] = new EButton("Print_button", "Print", ' ', this);
        buttons[0].setIcon(print_icon);

        buttons[1] = new EButton("Hold_button", "Hold", ' ', this);
        buttons[1].setIcon(hold_icon);

        buttons[0].setMargin(new Insets(2, 0, 2, 0));
        buttons[1].setMargin(new Insets(2, 0, 2, 0));
        buttons[0].setBorderPainted(false);
        buttons[1].setBorderPainted(false);
        buttons[0].setFocusPainted(false);
        buttons[1].setFocusPainted(false);
        buttons[0].setFocusable(false);
        buttons[1].setFocusable(false);
        buttons[0].setHoverEnabled(true);
        buttons[1].setHoverEnabled(true);

        return buttons;
    }

    /**
     * Keeps type, document and batch consistent: a batch number is allowed only with Sales orders
     * and the Invoice document.
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        if (e.getSource().equals(type_field))
        {
            // The document list is chosen by the first letter of the new type ID: "Purchase" gives
            // P_VAL, "Transfer" gives T_VAL, and anything else, including an empty type, gives
            // S_VAL.
            if ((e.getNewID()).startsWith("P"))
    	    	doc_field.setValidation(new DataValidation(P_VAL));
    	    else if ((e.getNewID()).startsWith("T"))
                doc_field.setValidation(new DataValidation(T_VAL));
            else
                doc_field.setValidation(new DataValidation(S_VAL));
    		// While a batch number is present, any type other than Sales is refused and forced
    		// back to Sales.
    		if ((!e.getNewID().equals("Sales")) && !batch_field.getID().equals(""))
            {
                EclipseOptionPane.showErrorMessage("inputValueChanged1", this, "Batch can only be for Sales Orders");
                type_field.setValue("Sales");
                type_field.requestFocus();
            }
        }
    	else if (e.getSource().equals(batch_field))
    	{
    		// Only a positive number is accepted. Otherwise the field is cleared, the Print list
    		// loses option B, and the user hears a beep.
    		int num = Tools.uniInt(e.getNewID());
    		if (num > 0)
            {
        		// A valid batch forces Sales and Invoice, so the later checks on type and document
        		// hold.
        		type_field.setValue("Sales");
        		doc_field.setValue("Invoice");
                doc_field.setValidation(new DataValidation(S_VAL));
        		// The number is padded with '0' in front to 8 characters (Tools.padRight puts the pad
        		// before the text), e.g. 123 becomes "00000123".
        		batch_field.setValue(Tools.padRight(""+num, '0', 8));
                // Updates the shared validation object in place, so the table's Print column and
                // the SetSelection dialog offer B only while a batch is set.
                transmethod_val = createTMValidation(true);
            }
    		else
    		{
        		batch_field.setValue("");
                transmethod_val = createTMValidation(false);
                Toolkit.getDefaultToolkit().beep();
        		batch_field.requestFocus();
    		}
    	}
    	else if (e.getSource().equals(doc_field) && !e.getNewID().equals("Invoice") && !batch_field.getID().equals(""))
		{
    		EclipseOptionPane.showErrorMessage("inputValueChanged2", this, "Batch can only be for Invoices");
    		doc_field.setValue("Invoice");
    		doc_field.requestFocus();
		}
    		
    }

    /**
     * Edits in the table cells need no reaction; the Print codes are read only when
     * processDocuments runs.
     */
    public void inputValueChanged(TableInputChangeEvent e)
    {

    }
    
    
    /**
     * Lays out two GridBag rows. Labels get weightx 0 and fields get 1.0, so only the fields take
     * extra width.
     */
    private JPanel createFields()
    {
    	branch_field = new BranchInputField("branch_field", 12, true);
        branch_field.addInputChangeListener(this);
        branch_field.setAsInitialIDField(true);

        prc_date_field = new DateInput("prc_date_field");
        prc_date_field.setPreferredWidth(12);
        prc_date_field.addInputChangeListener(this);
    	// Shows the batch hint when the date editor gains focus; temporary focus changes, such as
    	// switching windows, are ignored so the hint is not shown again.
    	prc_date_field.getEditor().getEditorComponent().addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                if (!e.isTemporary())
                    showMessage("If reprinting by batch #, please leave the date field blank");
            }
        });
    	
    	// inputValueChanged reads the first letter of the chosen ID to pick the document list.
    	type_field = new InputField("type_field", new DataValidation(",Sales,Purchase,Transfer"), -1, false);
        type_field.setPreferredWidth(12);
        type_field.addInputChangeListener(this);

        // The document field starts with a list that holds no document names until an order type
        // is chosen.
        doc_field = new InputField("doc_field", new DataValidation(","), -1, true);
        doc_field.setPreferredWidth(12);
        doc_field.addInputChangeListener(this);

        // No validation here; the batch number is checked and zero-padded in inputValueChanged.
        batch_field = new InputField("batch_field", null, -1, true);
        batch_field.setPreferredWidth(12);
        batch_field.addInputChangeListener(this);

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        gc.gridx = 0;   
        gc.weightx = 0.0;
        gc.gridy = 0;
        p.add(new JLabel(branch_field.getBranchLabel()), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(branch_field, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Batch Number"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(batch_field, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Print Date"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(prc_date_field, gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0.0;
        p.add(new JLabel("Order Type"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(type_field, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Document Type"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(doc_field, gc);

        gc.weightx = 0.0;
        // In the second row, doc_field sits in column 3, so adding 2 puts Update in column 5,
        // under the Print Date field.
        gc.gridx += 2;
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.NONE;
        p.add(new EButton("Update_button", "Update", 'p', this), gc);

        return p;
    }


    /**
     * Builds seven columns but shows six at a time. The Ship-To and Bill-To views differ only in
     * the entity column (3 or 6). Print is the only input column and uses transmethod_val.
     */
    private void createTable()
    {
        EclipseTableColumn cols[] = new EclipseTableColumn[7];
        cols[PRINT_COL] = TableColumnFactory.createInputTableColumn("Print", transmethod_val, 6, false, false);
        cols[PREV_XMIT_COL] = TableColumnFactory.createReadOnlyColumn("Prev Transmission", false, 17);
    	cols[ORDER_COL] = TableColumnFactory.createReadOnlyColumn("Order #", false, 15);
        cols[ST_ENTITY_COL] = TableColumnFactory.createReadOnlyColumn("Customer/Vendor/Branch", false, 38);
    	cols[PO_COL] = TableColumnFactory.createReadOnlyColumn("PO #", false, 20);
    	cols[SVIA_COL] = TableColumnFactory.createReadOnlyColumn("Ship Via", false, 18);
        cols[BT_ENTITY_COL] = TableColumnFactory.createReadOnlyColumn("Customer/Vendor/Branch", false, 38);

        TableView[] views = new TableView[2];
        views[0] = new TableView(
            "Ship-To",
            new int[]{PRINT_COL, PREV_XMIT_COL, ORDER_COL, ST_ENTITY_COL, PO_COL, SVIA_COL});

        views[1] = new TableView(
            "Bill-To",
            new int[]{PRINT_COL, PREV_XMIT_COL, ORDER_COL, BT_ENTITY_COL, PO_COL, SVIA_COL});

        // The view manager owns the columns and views; getExternalMenus builds its Change View
        // menu from it.
        view_manager = new DefaultViewManager(cols, views, this);
        table = new EclipseTable(view_manager, false);
        table.addTableInputChangeListener(this);
     

        // Popup labels double as the command strings handled in actionPerformed.
        table.addPopupItem("View Order", this, true);
        table.addPopupItem("Edit Order", this);
        table.addPopupSeparator();
        table.addPopupItem("Select Rows", this, true, false);
        table.addPopupItem("Unselect Rows", this, true, false);
        table.addPopupSeparator();
        table.addPopupItem("Select All Rows", this);
        table.addPopupItem("Unselect All Rows", this);
        table.setHelpID("batchTable");
    }

    
    private Validation createTMValidation(boolean batch)
    {
        EDynArray ids = new EDynArray();
        EDynArray disps = new EDynArray();
        ids.set(1, 1, "Y");
        disps.set(1, 1, "Yes - Print");
        ids.set(1, 2, "N");
        disps.set(1, 2, "No - do not process");
        ids.set(1, 3, "F");
        disps.set(1, 3, "Fax");
        
    	if(batch)
    	{
            ids.set(1, 4, "B");
            disps.set(1, 4, "Batch reprint - reset Print Status to B");
        }

        // dcount(1) is 3 here, or 4 when batch is true, so every entry gets its prefix.
        for (int j = 1; j <= ids.dcount(1); j++)
            disps.set(1, j, ids.toString(1, j) + "\u00fc" + disps.get(1, j));

        // The first call creates the object and later calls refill it, so the same instance is
        // always returned and holders of it see the new list.
        if (transmethDVal == null)
        	transmethDVal = new DataValidation(ids, ids, disps); 
        else
        	transmethDVal.setDataList(ids, ids, disps);
        return transmethDVal;
    }


    private JPanel createStatusBar()
    {
        EclipseStatusBar bar = new EclipseStatusBar();

        bar.add(new JLabel(), 0.80);
        bar.add(table.getLineInfoComponent(), 0.20);

        return bar;
    }    

    /**
     * Sends the filters as arguments 0 to 8, then reads rows from argument 9 and row IDs from
     * argument 10.
     */
    protected void getData()
    {
    	EclipseSubroutine sub = new EclipseSubroutine("OE.REPRINT.BATCH.GET.DATA",11);

        sub.setArg(0, branch_field.getSelectedBranches());
        sub.setArg(1, batch_field.getID());
        sub.setArg(2, type_field.getID());
        sub.setArg(3, doc_field.getID());
        sub.setArg(4, prc_date_field.getID());
        sub.setArg(5, batch_list);
        sub.setArg(6, sel_type);
        sub.setArg(7, sel_cn);
        sub.setArg(8, prvprint_sel);
        try
        {
            sub.call();
            EDynArray data = new EDynArray(sub.getArg(9));
            selected_ids = new EDynArray(sub.getArg(10));
            // An empty string form means no rows. The table is cleared and the method returns
            // before the Print reset and the transmission-item update.
            if (data.toString().equals(""))
            {
                EclipseOptionPane.showErrorMessage("getData", this, "             No items found !                     ");
                table.clearTable();
                doc_field.requestFocus();
                return;
            }
            // The "IDS" key stores each row's ID, which processDocuments reads back by row index.
            table.setData(data, true, "IDS", selected_ids);
            table.selectCellAt(0, 0);
        }
        catch (Exception ex)
        {
            // On failure the table keeps its previous rows, and the loop below still resets them.
            LOGGER.error("Failed to complete call to subroutine OE.REPRINT.BATCH.GET.DATA.", ex);
        }

        // Every row starts at "N", so nothing is processed until the user selects rows.
        for (int i = 0; i < table.getRowCount(); i++)
            table.setValueAtAbsolute("N", i, PRINT_COL, true);

    	if (batch_field.getID().equals(""))
            transmissionItem.setEnabled(false);
    	else
            transmissionItem.setEnabled(true);
    }

    
    /**
     * Dispatches on the command string from menus, popups, toolbar buttons and the Update button;
     * unmatched commands do nothing.
     */
    public void actionPerformed(ActionEvent e)
    {
    	String cmd = e.getActionCommand();
        if (cmd.equals("Exit"))
            closeWindow();
    	else if (cmd.equals("Update"))
            getData();
        else if (cmd.equals("Customer Selection"))
            customerSelection();
        else if (cmd.equals("Previous Transmission Selection"))
            prevprintSelection();
        else if (cmd.equals("Batch IDs Selection"))
            batchSelection();
    	else if (cmd.equals("View Order"))
            viewEditOrder(true);
        else if (cmd.equals("Edit Order"))
            viewEditOrder(false);
    	else if (cmd.equals("Select All Rows"))
        {
            // Lets the user choose the code first; cancelling sets action_sel to "N", so the rows
            // are marked "N".
            methodSelection();
            setRowSelections(0, action_sel);
        }
        else if (cmd.equals("Unselect All Rows"))
            setRowSelections(0, "N");
        else if (cmd.equals("Select To End"))
        {
            methodSelection();
            setRowSelections(table.getSelectedRow(), action_sel);
        }
        else if (cmd.equals("Select Rows"))
        {
            methodSelection();
            int[] rows = table.getSelectedRows();
            for(int i = 0; i < rows.length; i++)
    		    table.setValueAtAbsolute(action_sel, rows[i], PRINT_COL, false);
    	}
        else if (cmd.equals("Unselect Rows"))
        {
    		int[] rows = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++)
                table.setValueAtAbsolute("N", rows[i], PRINT_COL, false);
    	}
        else if (cmd.equals("Print"))
            processDocuments(0);
        else if (cmd.equals("Fax"))
            processDocuments(2);
        else if (cmd.equals("Hold"))
            processDocuments(1);
    }


    /**
     * Writes the code into the Print column of every row from startRow to the end; a startRow of 0
     * covers every row.
     */
    protected void setRowSelections(int startRow, String action)
    {
        for (int i = startRow; i < table.getRowCount(); i++)
            table.setValueAtAbsolute(action, i, PRINT_COL, false);
    }
    
    
    /**
     * The dialog itself stores sel_cn and sel_type; this method only refreshes the data on OK.
     */
    protected void customerSelection()
    {
    	CustomerSelection sel = new CustomerSelection();
        String s = sel.showDialog();
        if (s.equals("OK"))
            getData();
    }
    
    protected void prevprintSelection()
    {
        PrevPrintSelection sel = new PrevPrintSelection();
        String s = sel.showDialog();
        if (s.equals("OK"))
            getData();
    }
    
    /**
     * Opens the action dialog; on OK the dialog has already stored the chosen code.
     */
    protected void methodSelection()
    {
        SetSelection sel = new SetSelection();
        String s = sel.showDialog();
        if (s.equals(""))
            action_sel = "N";
    }
    
    /**
     * The dialog is seeded with the current batch_list, and on OK the list is replaced and the
     * data refetched.
     */
    protected void batchSelection()
    {
    	MultipleInputDialog multi_dialog = new MultipleInputDialog("batchSelection", "Batch Selection List", null, 8, 12);
        multi_dialog.setData(new EDynArray(batch_list));
        String s = EclipseWindowController.showDialog(this, multi_dialog, true);
    	if (s.equals("OK"))
    	{
            batch_list = multi_dialog.getData().toString();
            getData();
    	}
    }
    
    /**
     * Opens the order of the selected row in view or edit mode; does nothing when no row is
     * selected.
     */
    protected void viewEditOrder(boolean view)
    {
        int row = table.getSelectedRow();
        if(row < 0)
            return;
    
        String id = table.getIDValueAt(row, ORDER_COL);
        Tools.viewEditString(this, id, view, true, false);
    }
    
    /**
     * Builds the work as a Runnable. Hold and Fax run it inside a processing dialog, and Print
     * runs it directly on the calling thread.
     */
    protected void processDocuments(int type)
    {
        Runnable r = new Runnable()
        {
            public void run()
        	{
                EclipseSubroutine sub = new EclipseSubroutine("OE.REPRINT.BATCH.PRINT", 6);
		
                EDynArray ids = new EDynArray();
                EDynArray actions = new EDynArray();
                // Rows marked "N" are skipped, and the ID and code are appended at the same step,
                // so ids and actions stay aligned: codes N, Y, F on rows 0 to 2 give the IDs of
                // rows 1 and 2 with "Y" and "F".
                for (int i = 0; i < table.getRowCount(); i++)
                {
                    String action = table.getIDValueAt(i, PRINT_COL).toString();
                    if (!action.equals("N")) 
                    {
                    	ids.set(-1, table.getAdditionalData("IDS", i).toString());
                    	actions.set(-1, action);
                    }
                }
                // With nothing selected the subroutine is not called.
                if(ids.toString().equals(""))
                {
                    EclipseOptionPane.showErrorMessage("processDocuments1", BatchReprintIPT.this, "      No orders selected!      ");
                    return;
                }
                sub.setArg(0, ids);
                sub.setArg(1, type);
                sub.setArg(2, actions);
                sub.setArg(3, batch_field.getID());
                // Sends the one-letter status of the current document type.
                sub.setArg(4, getDocFieldStatus());
                
                try 
                {
                    sub.call();
                    // Only Print reads argument 5: attribute 1 gives the document IDs, and
                    // position 2,1,1 gives the form ID that goes to the print job.
                    if (type == 0)
                    {
                    	EDynArray ret_val = new EDynArray(sub.getArg(5));
                        if (!ret_val.equals(""))
			            {
                            EDynArray doc_ids = ret_val.raise(1, 1);
                            String form_id = ret_val.toString(2, 1, 1);
                            String location = Common.getField(60);
                            ReportPrintJob job = new ReportPrintJob(doc_ids);
                            job.print(BatchReprintIPT.this, form_id, location, 1, 0, "1", "1", false); 
			            } 
                    }
                    // After a successful call the table, the fields and the batch and customer
                    // filters are cleared, so the next Update starts from scratch; the failure
                    // path leaves them as they are.
                    table.clearTable();
                    batch_field.setValue("");
                    doc_field.setValue("");
                    type_field.setValue("");
                    prc_date_field.setValue("");
                    branch_field.setValue("");
                    branch_field.setAsInitialIDField(true);
		   
                    prvprint_sel.replaceAll("ALL", "ALL");
                    batch_list="";
                    sel_type="";
                    sel_cn="";
                    
                } 
                catch (Exception ex)
                {
                    LOGGER.error("Failed to complete call to subroutine OE.REPRINT.BATCH.PRINT.", ex);
                }
        	}
    	};
    	// The processing-dialog title depends on the type: 1 shows the hold text, and 2 keeps the
    	// fax text.
    	if (type != 0)
        {
            String title = "Faxing documents ... ";
            if (type == 1)
            	title = "Sending documents to hold file ...";
            EclipseOptionPane.showProcessingDialog("processDocuments2", this, title, getTitle(), r);
        }
        else
            r.run();
    	return;
    }	

    /**
     * Maps the document name to a status letter. Open P/O and Open Xfer both give "O", and both
     * Received types give "R". An empty or unknown name gives "A", the same as Sales Ack;
     * "Invoice" gives "I".
     */
    private String getDocFieldStatus()
    {
        String doc_type = doc_field.getID();
    	if(doc_type.equals("Bid"))
            return "B";
        else if(doc_type.equals("Sales Ack"))
            return "A";
        else if(doc_type.equals("Ticket"))
            return "T";
        else if(doc_type.equals("Invoice"))
            return "I";
        else if(doc_type.equals("Direct Ship"))
            return "D";
        else if(doc_type.equals("Open P/O"))
            return "O";
        else if(doc_type.equals("Received P/O"))
            return "R";
        else if(doc_type.equals("Open Xfer"))
            return "O";
        else if(doc_type.equals("Shipped Xfer"))
            return "S";
        else if(doc_type.equals("Received Xfer"))
            return "R";
        else
            return "A";
    }

    //Inner Classes
    public class CustomerSelection
        extends ContentPane
    {
        /**
         * Modal dialog that picks the customer filter and whether it matches the ship-to or
         * bill-to entity.
         */
        private InputField customer, bt_st;
    
        public void initContent()
        {
            customer = new InputField("customer_input", new CustomerValidation(), -1, true);
            // IDs S and B pair with the Ship-To and Bill-To display texts by position.
            EDynArray val_ids = new EDynArray("S\u00fdB");
            EDynArray val_disps = new EDynArray("Ship-To\u00fdBill-To");
            bt_st = new InputField("bt_st", new DataValidation(val_ids, val_disps), -1, true);
            customer.setPreferredWidth(15);
        
            InputPanel p = new InputPanel();
            p.add("Customer", customer);
            p.add("Select Using", bt_st);
        
            JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
            bp.add(new EButton("ok_button", "OK", 'O', this));
            bp.add(new EButton("cancel_button", "Cancel", 'C', this));
        
            setLayout(new BorderLayout());
            add(p, BorderLayout.NORTH);
            add(bp, BorderLayout.SOUTH);
            setTitle("Customer Selection");
        }

        /**
         * Preloads the last choice: sel_type "B" shows Bill-To, and anything else, including
         * empty, shows Ship-To.
         */
        public void frameOpened(EclipseFrameEvent e)
        {
            customer.setValue(sel_cn, sel_cn_name);
            if (sel_type.equals("B"))
                bt_st.setValue("B", "Bill-To");
            else
                bt_st.setValue("S", "Ship-To");
        }

        /**
         * OK returns "OK"; Cancel or any other command returns "".
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("OK"))
                setReturnValue("OK");
            else
                setReturnValue("");
            closeWindow();
        }

        /**
         * Shared fields change only on OK, so a cancel leaves the outer filters untouched.
         */
        public String showDialog()
        {
            String s = EclipseWindowController.showDialog(BatchReprintIPT.this, this, true); 
            if (s.equals("OK"))
            {
                sel_cn = customer.getID();
                sel_type = bt_st.getID();
                sel_cn_name = customer.getDisplayString();
                return "OK";
            }
            else return "";
        }
    }


    /**
     * Modal dialog that picks the previous-transmission filter from seven methods.
     */
    public class PrevPrintSelection
    	extends ContentPane
    {
        private InputField tr_meths;

        public void initContent()
        {
            // IDs and display texts pair by position; only ALL has the same ID and display text.
            EDynArray val_ids = new EDynArray("P\u00fdA\u00fdE\u00fdB\u00fdX\u00fdF\u00fdALL");
            EDynArray  val_disps = new EDynArray("PRINT\u00fdEMAIL\u00fdEDI\u00fdB2B\u00fdXML\u00fdFAX\u00fdALL");

            tr_meths = new InputField("tr_meths", new DataValidation(val_ids, val_disps), -1, true);

            InputPanel p = new InputPanel();

            tr_meths.setPreferredWidth(15);
            p.add("Select transmission method", tr_meths);

            JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
            bp.add(new EButton("ok_button", "OK", 'O', this));
            bp.add(new EButton("cancel_button", "Cancel", 'C', this));

            setLayout(new BorderLayout());
            add(p, BorderLayout.NORTH);
            add(bp, BorderLayout.SOUTH);
            setTitle("Previous Transmission Method Selection");
        }

        /**
         * Preselects the entry matching prvprint_sel; a value that matches none leaves the field
         * unchanged.
         */
        public void frameOpened(EclipseFrameEvent e)
        {
            if (prvprint_sel.equals("P"))
                tr_meths.setValue("P", "PRINT");
            else if (prvprint_sel.equals("A"))
                tr_meths.setValue("A", "EMAIL");
            else if (prvprint_sel.equals("E"))
                tr_meths.setValue("E", "EDI");
            else if (prvprint_sel.equals("B"))
                tr_meths.setValue("B", "B2B");
            else if (prvprint_sel.equals("X"))
                tr_meths.setValue("X", "XML");
            else if (prvprint_sel.equals("F"))
                tr_meths.setValue("F", "FAX");
            else if (prvprint_sel.equals("ALL"))
                tr_meths.setValue("ALL", "ALL");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("OK"))
	            setReturnValue("OK");
            else
                setReturnValue("");
            closeWindow();
        }

        public String showDialog()
        {
            String s = EclipseWindowController.showDialog(BatchReprintIPT.this, this, true); 
            if (s.equals("OK"))
            {
	            // Stores the field's display string, which getData sends as argument 8.
	            prvprint_sel = tr_meths.getDisplayString();
	            return "OK";
            }
            else return "";
        }

    }

    /**
     * Modal dialog that picks the Print code applied by the select commands.
     */
    public class SetSelection
    	extends ContentPane
    {
        private InputField sel_meths;

        public void initContent()
        {
            // Shares transmethod_val, so option B appears only while a valid batch number is set.
            sel_meths = new InputField("tr_meths", transmethod_val, -1, true);

            InputPanel p = new InputPanel();

            sel_meths.setPreferredWidth(15);
            p.add("Select transmission method", sel_meths);

            JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
            bp.add(new EButton("ok_button", "OK", 'O', this));
            bp.add(new EButton("cancel_button", "Cancel", 'C', this));

            setLayout(new BorderLayout());
            add(p, BorderLayout.NORTH);
            add(bp, BorderLayout.SOUTH);
            setTitle("Action Selection");
        }

        /**
         * Preselects the entry matching action_sel; the display texts repeat those built in
         * createTMValidation.
         */
        public void frameOpened(EclipseFrameEvent e)
        {
            if (action_sel.equals("Y"))
                sel_meths.setValue("Y", "Yes - Print");
            else if (action_sel.equals("N"))
                sel_meths.setValue("N", "No - do not process");
            else if (action_sel.equals("F"))
                sel_meths.setValue("F", "Fax");
            else if (action_sel.equals("B"))
                sel_meths.setValue("B", "Batch reprint - reset Print Status to B");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("OK"))
	            setReturnValue("OK");
            else
                setReturnValue("");
            closeWindow();
        }

        public String showDialog()
        {
            String s = EclipseWindowController.showDialog(BatchReprintIPT.this, this, true); 
            if (s.equals("OK"))
            {
	            // Stores the ID (Y, N, F or B), which actionPerformed writes into the Print
	            // column.
	            action_sel = sel_meths.getID();
	            return "OK";
            }
            else return "";
        }
    }
}
