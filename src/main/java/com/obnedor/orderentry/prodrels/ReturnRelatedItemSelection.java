/*
 * Lets the user pick which related products of a parent product to take as returned items, each
 * with a negative quantity. initContent builds the table, the read-only description field and the
 * status bar, so it must run before frameOpened, which fills them. frameOpened multiplies each
 * related product's quantity by qty and lists only the negative results. Table edits and the Edit
 * menu set changed. Save or the close prompt sets the SAVE or CANCEL return value, and
 * getSelectedPns reads the checked rows.
 */
package com.obnedor.orderentry.prodrels;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class ReturnRelatedItemSelection extends ContentPane
    implements ActionListener, TableInputChangeListener {
    protected String parentPn;
    /**
     * Multiplier applied to every related product's quantity in frameOpened.
     */
    protected int qty = 1;
    protected EclipseTable table;
    protected InputField productField;

    public static final String SAVE = "save";
    public static final String CANCEL = "cancel";

    /**
     * Set by any table edit or by Select All or Clear Select on a non-empty table, and cleared by
     * Save or by answering No to the close prompt.
     */
    protected boolean changed = false;

    public ReturnRelatedItemSelection(String parentPn) {
        super("Returned Related Product Selection");
        this.parentPn = parentPn;
        qty = 1;
    }

    public ReturnRelatedItemSelection(String parentPn, int qty) {
        super("Returned Related Product Selection");
        this.parentPn = parentPn;
        // A zero multiplier becomes 1, since a product of 0 would fail the negative-quantity
        // filter and leave the table empty.
        if (qty + 0 == 0) {
            qty = 1;
        }
        this.qty = qty;
    }

    public void initContent() {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createCheckBoxColumn("Select", true, 8);
        cols[1] = TableColumnFactory.createNumberColumn("Quantity", 0, 0, true, true, true, false, 12, null);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Product Description", true, 40);

        table = new EclipseTable(cols, false);
        table.setHelpID("item_table");
        setLayout(new BorderLayout());

        productField = new InputField("prd", new ProductValidation(), -1, true);
        productField.setEditable(false);

        InputPanel p = new InputPanel();
        p.add("Parent Product Description", productField);

        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Product ID: ", new JLabel(parentPn), 0.4);
        bar.add(new JLabel(), 0.3);
        bar.add("", table.getLineInfoComponent(), 0.3);

        add(p, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);

        table.addTableInputChangeListener(this);
    }


    /**
     * When nothing changed, the window closes without a prompt. Yes sets SAVE, No sets CANCEL and
     * drops the change flag, and any other answer returns false to keep the window open.
     */
    public boolean windowCloseAllowed() {
        if (changed) {
            int opt = EclipseOptionPane.showSaveDialog(this);
            if (opt == EclipseOptionPane.YES_OPTION) {
                setReturnValue(SAVE);
            } else if (opt == EclipseOptionPane.NO_OPTION) {
                setReturnValue(CANCEL);
                changed = false;
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F', this);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
        menus[0].addExitItem(this);
        menus[1] = new EMenu("Edit", 'E', this);
        menus[1].addItem("Select All", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[1].addItem("Clear Select", KeyEvent.VK_C, 0, this);

        return menus;
    }

    public void frameOpened(EclipseFrameEvent e) {
        Product p = new Product(parentPn);

        productField.setValue(p.getField(Product.DESCRIPTION).replace('\u00fd', ' '));

        EDynArray rData = p.getEField(Product.RELATED_PRODUCTS);

        // Each value of attribute 1 holds a product id in subvalue 1 and a quantity in subvalue 2.
        int ct = rData.dcount(1);
        EDynArray pns = new EDynArray();
        EDynArray qtys = new EDynArray();
        for (int i = 1; i <= ct; i++) {
            String pn_ = rData.toString(1, i, 1);
            // For example, with qty 3, a related quantity of -2 gives -6 and is kept, while 1
            // gives 3 and is dropped.
            int qty_ = rData.toInt(1, i, 2) * qty;

            //only take those of the neg qtys into the item table
            if (qty_ < 0) {
                pns.append(1, pn_);
                qtys.append(1, qty_);
            }

        }

        // Descriptions are read back from attribute 2 of the result, at the same position as the
        // matching id in pns.
        EDynArray disps = Tools.convertIDS(pns, "TPRODUCT;X;1;1");
        EDynArray data = new EDynArray();
        ct = pns.dcount(1);
        for (int i = 1; i <= ct; i++) {
            // An empty select value leaves every row unchecked at first.
            data.set(i, 1, "");
            data.set(i, 2, qtys.toString(1, i));
            // getSelectedPns returns this column's ID value for each checked row.
            data.set(i, 3, pns.toString(1, i) + "\u00fc" + disps.toString(2, i));
        }

        table.setData(data);

    }

    public EDynArray getSelectedPns() {
        EDynArray data = new EDynArray();
        int idex = 1;
        // Table rows count from 0, while idex fills the result from position 1 and only advances
        // for checked rows.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (Tools.uniBoolean(table.getIDValueAt(i, 0))) {
                data.set(1, idex, table.getIDValueAt(i, 2));
                // Quantities are always returned as negative, so an entered 4 or -4 both give -4,
                // and 0 stays 0.
                data.set(2, idex, Math.abs(Tools.uniInt(table.getIDValueAt(i, 1))) * -1);
                idex++;
            }
        }
        return data;
    }

    public void inputValueChanged(TableInputChangeEvent evt) {
        // Entering a positive quantity checks the row. Any edit, even one that leaves the quantity
        // at zero, still marks the pane as changed.
        if (evt.getColumn() == 1 && Tools.uniInt(evt.getNewID()) > 0) {
            table.setValueAtAbsolute("1", evt.getRow(), 0, false);
        }
        changed = true;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Exit")) {
            closeWindow();
        } else if (e.getActionCommand().equals("Save")) {
            // Clearing the flag means a later close does not prompt to save again.
            setReturnValue(SAVE);
            changed = false;
        } else if (e.getActionCommand().equals("Select All")) {
            for (int i = 0; i < table.getRowCount(); i++) {
                table.setValueAtAbsolute("1", i, 0, false);
                // Set inside the loop, so an empty table leaves the change flag as it was.
                changed = true;
            }
        } else if (e.getActionCommand().equals("Clear Select")) {
            for (int i = 0; i < table.getRowCount(); i++) {
                table.setValueAtAbsolute("", i, 0, false);
                changed = true;
            }
        }
    }

}
