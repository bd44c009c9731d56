package com.obnedor.orderentry;
import com.obnedor.AddOnProducts;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.dnd.OEBodyExportFlavor;
import com.obnedor.dnd.OEBodyImportClipboardFlavor;
import com.obnedor.dnd.OEClipboardExportFlavor;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.purchase.ProductSalesHistoryGrid;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.userdefined.ScreenSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;

/**
 * Main body of the order entry screen. Holds the product id table and all its supporting classes
 */
public class OEBody extends OETabPanel implements ListSelectionListener, EditabilityVerifier,
        CellChangeNotifier, ActionListener, TableInputChangeListener, TableRowListener,
        EclipseMinimizeListener {
    private static final String LDIDS_KEY;
    private static final String FLAGS_KEY;

    private OrderEntry order_entry;
    private EclipseTable table;
    private JPanel table_panel;
    private OrderViewManager view_manager;
    private BodyStatusBar status_bar;
    private ProductSalesHistoryGrid product_sales_history;
    private String last_oe_view_id;
    private int last_oe_view_gen;
    private EDynArray select_criteria;
    private ECheckBoxMenuItem generationHighLightMenu;
    private ECheckBoxMenuItem rowSelectionHighlightMenu;
    private ECheckBoxMenuItem showGenInfo;

    private boolean synop_view = false;
    private boolean show_prd_image = false;
    private EButton prod_desc_view;

    private ERadioButtonMenuItem exp_menu_item = new ERadioButtonMenuItem("Expanded "
            + "View of Line Items");
    private ERadioButtonMenuItem syn_menu_item = new ERadioButtonMenuItem("Synopsis "
            + "View of Line Items");
    private ERadioButtonMenuItem show_img_menu_item = new ERadioButtonMenuItem("Show "
            + "Product Image on Line Items");
    private ERadioButtonMenuItem hide_img_menu_item = new ERadioButtonMenuItem("Hide"
            + " Product Image on Line Items");
    private ECheckBoxMenuItem showProductHistory;
    private boolean virtual_supplier_ok = false;
    private boolean save_history_menu;

    private OEInfoBodyPanel infoPanel;
    private boolean isUpdatingLineItem;


    public String jobId;

    /**
     * The body's status bar
     */
    public class BodyStatusBar extends JPanel {
        private ELabel price_branch;
        private ELabel ship_branch;
        private ELabel required_date;
        private ELabel ship_date;
        private ELabel nonstock_label;
        private ELabel related_prods_label;
        private ELabel transfer_label;
        private ELabel cutLabel;
        private ELabel varianceLbl;

        public BodyStatusBar() {
            buildLabels();
            buildLayout();
        }

        /**
         * Set the value of the price branch.
         *
         * @param text String
         */
        public void setPriceBranch(String text) {
            price_branch.setText(text);
        }

        /**
         * Set the value of the ship branch.
         *
         * @param text String
         */
        public void setShipBranch(String text) {
            ship_branch.setText(text);
        }

        /**
         * Set the value of the required date.
         *
         * @param eclipse_date String
         */
        public void setRequiredDate(String eclipse_date) {
            required_date.setText(ToolsDateTime.convertEclipseDate(eclipse_date));
        }

        /**
         * Set the value of the ship date.
         *
         * @param eclipse_date String
         */
        public void setShipDate(String eclipse_date) {
            ship_date.setText(ToolsDateTime.convertEclipseDate(eclipse_date));
        }

        /**
         * Set the value of the nonstock.
         *
         * @param text String
         */
        public void setNonstock(String text) {
            nonstock_label.setText(text);
        }
        
        /**
         * Set the value of the variance.
         *
         * @param text String
         */
        public void setVariance(String text) {
            // The variance text is always drawn in red. Clearing it with an empty string leaves
            // the label red but shows nothing.
            varianceLbl.setForeground(Color.RED);
            varianceLbl.setText(text);
            
        }

        /**
         * Enable the Related Items Label.
         *
         * @param enable boolean
         */
        public void enableRelatedProdsLabel(boolean enable) {
            if (enable) {
                related_prods_label.setText("Related Items");
            } else {
                related_prods_label.setText("");
            }
        }

        /**
         * Enable the Transfer Label.
         *
         * @param enable boolean
         */
        public void enableTransferLabel(boolean enable) {
            if (enable) {
                transfer_label.setText("Transfer");
            } else {
                transfer_label.setText("");
            }
        }

        /**
         * Return the text contained in the transfer label
         *
         * @return String
         */
        public String getTransferLabelText() {
            return transfer_label.getText();
        }

        /**
         * Zero out all of the text in the view.
         */
        public void clearAllData() {
            setPriceBranch("");
            setShipBranch("");
            setRequiredDate("");
            setShipDate("");
            setNonstock("");
            setVariance("");
            setCuttable(false);
            enableRelatedProdsLabel(false);
            enableTransferLabel(false);
        }

        private void buildLabels() {
            price_branch = createLabel("price_label");
            ship_branch = createLabel("ship_branch");
            required_date = createLabel("require_date");
            ship_date = createLabel("ship_date");
            nonstock_label = createLabel("nonstock");
            
            // A single left click on the nonstock label opens job management for the current
            // jobId. Double clicks and other buttons are ignored.
            nonstock_label.addMouseListener(new MouseAdapter() {
            	public void mouseClicked(MouseEvent e) {
            	    if (SwingUtilities.isLeftMouseButton(e)) {
            	        if (e.getClickCount() == 1) {       	            
           	                new JobManagementLauncher(jobId);           	                	             	               
            	        }
            	    }
            	}
            });
            
            nonstock_label.setLabelBold(true);
            nonstock_label.setLabelUnderline(true);
            varianceLbl = createLabel("variance");

            related_prods_label = createLabel("related_prod");
            related_prods_label.setForeground(Color.RED);
            related_prods_label.setText("Related Items");
            // The label's preferred size is fixed while it shows its longest text, and then the
            // text is cleared. The GridBag slot keeps that width, so toggling the label later does
            // not shift the other status fields.
            related_prods_label.setPreferredSize(related_prods_label.getPreferredSize());
            related_prods_label.setText("");

            transfer_label = createLabel("linked_Transfer");
            transfer_label.setForeground(Color.blue);
            transfer_label.setText("Transfer");
            // This uses the same sizing trick as the related items label: the width is measured
            // with "Transfer" showing, then the text is blanked. Setting the text later does not
            // move the neighbouring columns.
            transfer_label.setPreferredSize(transfer_label.getPreferredSize());
            transfer_label.setText("");

            cutLabel = createLabel("cutProduct");
            cutLabel.setIcon(ImageLoader.getImageIcon("cut.png"));
            cutLabel.setToolTipText("The selected product is cuttable. Click to activate Product Cut Entry");
            cutLabel.setVisible(false);
            cutLabel.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if(SwingUtilities.isLeftMouseButton(e)) {
                    	
                        // The selected row is captured on the event thread before the task is
                        // submitted. The background task then acts on the row that was selected at
                        // click time, even if the selection changes before it runs.
                        final int row = table.getSelectedRow();
                        order_entry.getTaskManager().submitTask(new Runnable() {
                            public void run() {
                                showCutLine(row);
                            }
                        });
                    }
                }
            });
        }      
        
        
        public void setCuttable(boolean on) {
            cutLabel.setVisible(on);
        }

        public void setCuttable(boolean on, String toolTip) {
            cutLabel.setToolTipText(toolTip);
            setCuttable(on);
        }

        private ELabel createLabel(String helpID) {
            ELabel label = new ELabel(helpID);
            label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
            return label;
        }

        private void buildLayout() {
            setLayout(new GridBagLayout());
            setBorder(
                    BorderFactory
                            .createCompoundBorder(
                                    BorderFactory.createEtchedBorder(Color.white,
                                            Color.black), BorderFactory.createEmptyBorder(
                                            0, 5, 0, 5)));
            // GridBagConstraints.RELATIVE on gridx places each added component just to the right
            // of the previous one in row 0. Because of this, the order of the add calls below is
            // the on-screen order. Captions get weightx 0 and values get a positive weight, so
            // only the values absorb extra width.
            GridBagConstraints gc = new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                    0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 1), 0, 0);
            // The labels in the first two status-bar pairs change with the initial mode. In mode
            // "T" they read Ship Branch and Receiving Branch, but the values are still
            // price_branch and ship_branch. Callers of setPriceBranch and setShipBranch therefore
            // fill the ship and receiving slots in that mode.
            if (order_entry.getInitialMode().equals("T")) {
                gc.weightx = 0;
                add(new ELabel("Ship Branch", "Ship Branch : "), gc);
                gc.weightx = .1;
                add(price_branch, gc);
                gc.weightx = 0;
                add(new ELabel("Receiving Branch", "Receiving Branch : "), gc);
                gc.weightx = .1;
                add(ship_branch, gc);
            } else {
                gc.weightx = 0;
                add(new ELabel("Price Branch", "Price Branch : "), gc);
                gc.weightx = .1;
                add(price_branch, gc);
                gc.weightx = 0;
                add(new ELabel("Ship Branch", "Ship Branch : "), gc);
                gc.weightx = .1;
                add(ship_branch, gc);
            }
            gc.weightx = 0;
            add(new ELabel("Require Date", "Require Date : "), gc);
            gc.weightx = .3;
            add(required_date, gc);
            gc.weightx = 0;
            add(new ELabel("Ship Date", "Ship Date : "), gc);
            gc.weightx = .2;
            add(ship_date, gc);
            gc.weightx = 0.1;
            add(nonstock_label, gc);
            gc.weightx = 0.1;
            add(varianceLbl, gc);
            gc.weightx = 0.1;
            add(transfer_label, gc);
            gc.weightx = 0.1;
            add(related_prods_label, gc);
            gc.weightx = 0.1;
            add(cutLabel, gc);
            gc.weightx = 0.0;
            add(new ELabel("Line #", "Line # : "), gc);
            gc.weightx = 0.1;
            // The table must already exist when the status bar is built. initContent creates the
            // table before constructing BodyStatusBar.
            add(table.getLineInfoComponent(), gc);
            // prod_desc_view and synop_view must already be set by initContent. The button's text,
            // colour and tooltip, and the matching menu radio item, are chosen from the current
            // view mode.
            if (synop_view) {
                prod_desc_view.setText("Synopsis View");
                prod_desc_view.setForeground(Color.RED);
                prod_desc_view.setToolTipText("Click to Display Expanded View");
                syn_menu_item.setSelected(true);
            }

            else {
                prod_desc_view.setText("Expanded View");
                prod_desc_view.setForeground(Color.BLACK);
                prod_desc_view.setToolTipText("Click to Display Synopsis View");
                exp_menu_item.setSelected(true);

            }
            add(prod_desc_view, gc);

        }


    }

    private void initContent(String init_mode) {
        virtual_supplier_ok = AddOnProducts.isAddOnEnabled(42);
        select_criteria = new EDynArray();
        ScreenSettings.initSettings(this.getClass().getName());
        String showImageSetting = order_entry.getScreenSetting("Product Image");
        if (showImageSetting.equals("Show")) {
            show_prd_image = true;
            show_img_menu_item.setSelected(true);
        } else {
            show_prd_image = false;
            hide_img_menu_item.setSelected(true);
        }

        String selected = order_entry.getScreenSetting("Line View");
        if (selected.equals("Synopsis")) {
            this.synop_view = true;
            // Synopsis view forces the product image off, whatever the "Product Image" setting
            // loaded just above. This assignment must come after that block.
            show_prd_image=false;
        } else
            this.synop_view = false;
        prod_desc_view = new EButton("Product Description", "");
        prod_desc_view.setHoverEnabled(true);
        showProductHistory = new ECheckBoxMenuItem("Show Product Sales History");
        String show_prod_history = order_entry.getScreenSetting("Show Product Sales History");
        if (show_prod_history.equals("1")) {
            showProductHistory.setSelected(true);
            save_history_menu = true;
        }else{
            showProductHistory.setSelected(false);
            save_history_menu = false;
        }       
        prod_desc_view.addActionListener(this);
        view_manager = new OrderViewManager(init_mode, this);
        // The table starts with a single placeholder column
        EclipseTableColumn[] columns = new EclipseTableColumn[1];
        // The table starts with one read-only placeholder column. The real columns are presumably
        // installed later through the view manager attached by installTableResizeManager.
        columns[0] = TableColumnFactory.createReadOnlyColumn("Empty", false);
        table = new EclipseTable(columns, true, false, false, false, false) {
            private static final long serialVersionUID = 2203988057788355185L;

            @Override
          public String getToolTipText(MouseEvent event) {
              // The generation tooltip appears only when "Show Generation Info as Tooltip" is
              // checked. It also needs the hovered row to be in range and both the LDIDS and FLAGS
              // additional data to be present; otherwise null is returned and no tooltip shows.
              if (showGenInfo.isSelected()) {
                  int row = this.rowAtPoint(event.getPoint());
                  if (row >= 0 && row < this.getRowCount()) {
                      Object o = this.getAdditionalData(LDIDS_KEY, row);
                      Object addl = this.getAdditionalData(FLAGS_KEY, row);
                      if (o != null && addl != null) {
                         String ldid = o.toString();
                         return OrderTools.getStatusForLineItem(ldid, order_entry.getLedger(), new EDynArray(addl).get(1,6).raise(1));
                      }
                  }
              }
              return null;
          }


            @Override
            public boolean isCellEditable(int row, int col) {
                // Without cost authorisation on the ledger, any column whose lowercased name
                // contains cost, cogs, formula, basis, freight, net or prc is read-only. A name
                // containing unit is also read-only unless it contains qty. As an example, "Unit
                // Price" is locked while "Unit Qty" stays editable. A progress-billing generation
                // makes every cell read-only regardless of authorisation.
                if (!OrderTools.orderEntryWriterCostAuth(order_entry.getLedger()) &&
                        (table.getColumnName(col).toLowerCase().contains("cost") ||
                        table.getColumnName(col).toLowerCase().contains("cogs") ||
                        table.getColumnName(col).toLowerCase().contains("formula") ||
                        table.getColumnName(col).toLowerCase().contains("basis") ||
                        table.getColumnName(col).toLowerCase().contains("freight") ||
                        ((table.getColumnName(col).toLowerCase().contains("unit")) && !table.getColumnName(col).toLowerCase().contains("qty")) ||
                        table.getColumnName(col).toLowerCase().contains("net") ||
                        table.getColumnName(col).toLowerCase().contains("prc")) || order_entry.getLedger().isProgressBillingGen()) {
                    return false;
                }
                return super.isCellEditable(row, col);
            }
        };
        table.setHelpID("bodyTable");
        table.getSelectionModel().addListSelectionListener(this);
        table.setEditabilityVerifier(this);
        table.setCellChangeNotifier(this);
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setEnterToTabMap();
        table.setSortOnChange(false);
        table.setCopyIdOptionEnabled(true);
        table.setMoveToFirstColumnOnInsertDelete(true);
        table.disableRowSelection(true, true);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                if (me.getClickCount() == 2) {
                    int column = table.getSelectedColumn();
                    // A double click opens the image only when the selected column is "Product
                    // Image". The column is taken from the selection, not from the click point.
                    if (table.getColumnName(column).equals("Product Image")) {
                        openProductImage();
                    }
                }
            }
        });

        table.installTableResizeManager(view_manager);
        table_panel = new JPanel(new BorderLayout());
        table_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
        String infoPanelState = order_entry.getScreenSetting("INFO.STATE");
        infoPanel = new OEInfoBodyPanel(this, order_entry, EclipseMinimizablePane.Direction.RIGHT,infoPanelState);

        table_panel.add(infoPanel, BorderLayout.EAST);

        product_sales_history = new ProductSalesHistoryGrid(true);
        status_bar = new BodyStatusBar();
        EAction eAction = new EAction(order_entry) {
            public void runAction(ActionEvent e) {
                deleteLineItem();
            }
        };
        // The modifier value 8 is the ALT mask, so the mapping is Alt+Delete. The binding uses
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires while focus is anywhere inside the
        // table, including its editors.
        installAction(table, "Delete Line Item", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 8),
                eAction);

        setTableMenus();

        table.addExportDataFlavor(new OEBodyExportFlavor(this));
        table.addImportDataFlavor(new OEBodyImportClipboardFlavor(this));

        table.setAutoscrolls(true);
        JScrollPane scroll_pane = (JScrollPane) table.getScrollContainer();
        scroll_pane.setAutoscrolls(true);
        scroll_pane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, view_manager.getViewButton());
        scroll_pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        setLayout(new BorderLayout());
        add(status_bar, BorderLayout.SOUTH);

        generationHighLightMenu = new ECheckBoxMenuItem("Highlight Items On Different Generations");
        generationHighLightMenu.addActionListener(this);

        rowSelectionHighlightMenu = new ECheckBoxMenuItem("Highlight Row Selection");
        rowSelectionHighlightMenu.addActionListener(this);

        showGenInfo = new ECheckBoxMenuItem("Show Generation Info as Tooltip");
        showGenInfo.addActionListener(this);

        // The highlight and tooltip options are restored only when a parent content pane exists
        // and the stored setting is non-null. Otherwise the menu items keep their unchecked
        // default.
        if (this.parent_content_pane != null) {
            String s = parent_content_pane.getScreenSetting("Generation.Highlight");
            if (s != null) {
                this.generationHighLightMenu.setSelected(Tools.uniBoolean(s));
            }
            s = parent_content_pane.getScreenSetting("Row.Selection.Highlight");
            if (s != null) {
                this.rowSelectionHighlightMenu.setSelected(Tools.uniBoolean(s));
                // Row-selection highlighting has to be pushed to the table explicitly. Setting
                // only the menu checkbox would not change how the table draws.
                this.table.setForceRowSelection(this.rowSelectionHighlightMenu.isSelected());
            }
            s = parent_content_pane.getScreenSetting("Show.Generation.Info");
            if (s != null) {
                this.showGenInfo.setSelected(Tools.uniBoolean(s));
                // The tooltip dismiss delay is set to 20000 ms (20 s) once the setting exists,
                // even if it is stored as false. Because ToolTipManager.sharedInstance() is
                // shared, this affects tooltips across the whole application.
                ToolTipManager.sharedInstance().setDismissDelay(20000);
            }
        }
    }




    private void installAction(JComponent component, String command, KeyStroke key_stroke,
            Action action) {
        component.getActionMap().put(command, action);
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key_stroke, command);
    }



    /**
     * Get copied line items
     * @param sel_rows
     * @param all_data 
     * 
     */
    public OEBodyExportFlavor.LineItems copyLines( int[] sel_rows, boolean all_data) {
        Ledger order = order_entry.getLedger();
        EDynArray ldids = new EDynArray();
        // When all_data is true, sel_rows is ignored and every row's line id is exported. Either
        // way, the ids fill attribute 1 with 1-based value positions in row order. For example,
        // rows {3, 5} become values 1 and 2.
        if (all_data) {
            for (int i = 0; i < table.getRowCount(); ++i) {
                ldids.set(1, i + 1, table.getAdditionalData(LDIDS_KEY, i));
                
            }
        } else {
            for (int i = 0; i < sel_rows.length; i++) {
                ldids.set(1, i + 1, table.getAdditionalData(LDIDS_KEY, sel_rows[i]));
            }
        }

        // The export carries the order id and generation alongside the line ids, so a paste can
        // tell which order and generation the lines came from.
        return new OEBodyExportFlavor.LineItems(order.getID(), Integer.toString(order.getGen()),
                ldids);
    }

    /**
     * Paste line items
     * 
     * @param lines
     */
    public void pasteLines(OEClipboardExportFlavor.LineIDs lines) {
        doPasteLines(lines);
    }


    public void resetLastViewID() {
        last_oe_view_id = "";
    }

    public void resetLastViewGen() {
        last_oe_view_gen = 0;
    }

    /**
     * This is synchronized so other threads see the current value of isUpdatingLineItem.
     */
    public synchronized boolean isUpdatingLineItem() {
        return isUpdatingLineItem;
    }

    private void doFindProduct() {
        String message = "Search for product";
        Validation val = new ProductValidation();
        EDynArray ans = EclipseOptionPane.showInputDialog("SearchForProduct", order_entry, message,
                val, 35);
        // Returning on null or an empty first value covers both a cancelled dialog and an empty
        // entry.
        if (ans == null
                || ans.equals(1, ""))
            return;
        String pn = ans.toString(1);
        EDynArray list = new EDynArray();
        EDynArray ids = new EDynArray();
        // findProductIDInTable fills ids and list and returns the match count. Zero matches shows
        // an error. One match jumps straight to it, and several matches show a picker.
        int list_ct = findProductIDInTable(ids, list, pn);
        if (list_ct < 1) {
            message = "\"" + ans.toString(2) + "\" is not on this gen.";
            EclipseOptionPane.showErrorMessage("ProductNotOnGen", order_entry, message);
        } else if (list_ct == 1) {
            int line_to = ids.toInt(1, 1);
            table.selectCellAt(line_to, 1);
        } else {
            MenuTableDialog menu_table = new MenuTableDialog(order_entry, list, ids);
            menu_table.showDialog();
            // A negative selected row means the picker was closed without a choice, so the
            // selection stays where it was.
            if (menu_table.getSelectedRow() >= 0) {
                int line_to = Tools.uniInt(menu_table.getSelectedID());
                table.selectCellAt(line_to, 1);
            }
        }
    }

    private void doFindSerialNumber() {
        int row = table.getSelectedRow();
        // A search needs a selected row within the table. With no selection, getSelectedRow
        // returns -1, and an error is shown instead of opening the search.
        if (row < 0 || row >= table.getRowCount()) {
            EclipseOptionPane.showErrorMessage("SerialSelectLine", order_entry,
                    "You must select a line item first.");
            return;
        }
        // The product id is read from column 1 of the selected row and passed to the serial
        // search. The dialog opens modally.
        String pn = table.getIDValueAt(row, 1);
        Ledger ledger = order_entry.getLedger();
        OESerialNumberSearch dialog = new OESerialNumberSearch(ledger, pn);
        EclipseWindowController.showDialog(order_entry, dialog, true);
    }




}
