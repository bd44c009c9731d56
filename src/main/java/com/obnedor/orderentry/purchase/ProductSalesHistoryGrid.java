/*
 * Shows a product's monthly sales for this year and last year in a 12-column grid, with a status
 * row below it giving the branch, the last purchase date and the last purchase quantity. The
 * center first holds a "Loading" message. updateHistoryTable replaces the message with the grid
 * and fills both the grid and the status row from the data it is given. setDataLoading and
 * setDataError put the message back, in blue or red. The data is handed in by callers; this panel
 * only displays it.
 */
package com.obnedor.orderentry.purchase;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.util.TimeZoneUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class ProductSalesHistoryGrid extends JPanel {

    private Ledger order;

    private String stk_br;

    private boolean add_border;

    private DataGrid hist_table;

    private JLabel hist_br;

    private JLabel last_purch_dt;

    private JLabel last_purch_qty;

    private JLabel data_status;

    public ProductSalesHistoryGrid(boolean add_border) {
        this(null, "", add_border);
    }

    public ProductSalesHistoryGrid(Ledger order, boolean add_border) {
        this(order, "", add_border);
    }

    public ProductSalesHistoryGrid(String stk_br, boolean add_border) {
        this(null, stk_br, add_border);
    }

    /**
     * Every other constructor calls this one. The content is built at once, so order and stk_br
     * are assigned first because initContent reads them for the branch label.
     */
    public ProductSalesHistoryGrid(Ledger order, String stk_br, boolean add_border) {
        this.order = order;
        this.stk_br = stk_br;
        this.add_border = add_border;
        initContent();
    }

    private void initContent() {

        setLayout(new BorderLayout(0, 5));

        // Create the data grid

        String months[] = new String[] { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEPT", "OCT",
                "NOV", "DEC" };
        EclipseTableColumn columns[] = new EclipseTableColumn[12];

        Calendar cal = Calendar.getInstance(TimeZoneUtil.getUsersDefaultTimeZone());
        // Calendar.MONTH is zero-based (January is 0), which matches the index into months.
        int month = cal.get(Calendar.MONTH);

        // Columns run from the month after the current month, oldest first, ending at the current
        // month. For example, in March (month 2) the columns are APR, MAY, … FEB, MAR.
        for (int i = 1, j = 0; i <= 12; ++i, ++j) {
            columns[j] = TableColumnFactory.createReadOnlyColumn(months[(month + i) % 12], "Right", 7);
        }

        EDynArray row_headings = new EDynArray();
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        // Row 2 is labelled with the current year before cal is moved back one year to label row
        // 1. Changing the order would give both rows the same year.
        row_headings.set(2, ("This Year " + df.format(cal.getTime())));

        cal.add(Calendar.YEAR, -1);
        row_headings.set(1, ("Last Year " + df.format(cal.getTime())));

        hist_table = new DataGrid(columns, row_headings);
        hist_table.setHelpID("historyTable");
        hist_table.setBackground(UIManager.getColor("control"));

        // Create the status fields

        if (order != null) {
            // The branch label is taken from the order only here. setOrder later only stores the
            // ledger, and the label changes through setStockBranch.
            hist_br = new JLabel(order.getField(Ledger.STOCK_BRANCH).toString());
        } else {
            hist_br = new JLabel(stk_br);
        }

        last_purch_dt = new JLabel();
        last_purch_qty = new JLabel();

        GridBagConstraints gc = new GridBagConstraints();

        gc.insets = new Insets(0, 5, 0, 0);
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridheight = 1;
        gc.gridwidth = 1;

        gc.gridy = 0;
        // With RELATIVE, each add places its component in the next column of row 0.
        gc.gridx = GridBagConstraints.RELATIVE;

        JPanel p = new JPanel(new GridBagLayout());

        p.add(new JLabel("Branch:"), gc);
        p.add(hist_br, gc);

        // A 20-pixel left inset separates each caption from the previous value; values keep a
        // 5-pixel inset.
        gc.insets.left = 20;
        p.add(new JLabel("Last Purchase Date:"), gc);
        gc.insets.left = 5;
        p.add(last_purch_dt, gc);

        gc.insets.left = 20;
        p.add(new JLabel("Last Purchase Quantity:"), gc);
        gc.insets.left = 5;
        p.add(last_purch_qty, gc);

        // The glue takes all the extra width, which keeps the labels packed to the left.
        gc.weightx = 1;
        p.add(Box.createHorizontalGlue(), gc);

        // Initialize the status

        data_status = new JLabel("Loading Product Sales History Data...");
        Font font = data_status.getFont();
        font = new Font(font.getName(), Font.ITALIC, font.getSize());
        data_status.setFont(font);
        data_status.setForeground(Color.blue);

        // Add content

        add(data_status, BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);

        // Add border

        if (add_border) {
            TitledBorder border = BorderFactory.createTitledBorder("Product Sales History");
            border.setTitleJustification(TitledBorder.CENTER);
            setBorder(border);
        }
    }

    public void setOrder(Ledger order) {
        this.order = order;
    }

    public void setStockBranch(String stk_br) {
        this.stk_br = stk_br;
        hist_br.setText(stk_br);
    }

    public void updateHistoryTable(EDynArray hist_data) {

        // A grid with no parent is not on screen yet, so the message is replaced with the grid
        // only on the first call after construction or after a swap back.
        if (hist_table.getScrollContainer().getParent() == null) {
            remove(data_status);
            add(hist_table.getScrollContainer(), BorderLayout.CENTER);
            updateUI();
            revalidate();
        }

        // Attribute 3 holds the last purchase: value 1 is shown as the date, and values 2 and 3
        // are joined with a space for the quantity.
        last_purch_dt.setText(hist_data.toString(1, 3, 1));
        last_purch_qty.setText(hist_data.toString(1, 3, 2) + " " + hist_data.toString(1, 3, 3));

        // Attribute 3 is removed from the caller's array before the rest is passed to the grid, so
        // only the monthly sales rows are shown there.
        hist_data.delete(1, 3);
        hist_table.setData(new EDynArray(Tools.raise(hist_data)));

        // Once the panel is taller than 100 pixels, its current size is kept as its preferred
        // size.
        if (getSize().height > 100) {
            setPreferredSize(getSize());
        }
    }

    public void setDataLoading() {
        // The message is swapped in only when the grid is showing, but the text and color are
        // reset in every case.
        if (hist_table.getScrollContainer().getParent() != null) {
            remove(hist_table.getScrollContainer());
            add(data_status, BorderLayout.CENTER);
            updateUI();
        }
        data_status.setText("Loading Product Sales History Data...");
        data_status.setForeground(Color.blue);
    }

    public void setDataError() {
        if (hist_table.getScrollContainer().getParent() != null) {
            remove(hist_table.getScrollContainer());
            add(data_status, BorderLayout.CENTER);
            updateUI();
        }
        data_status.setText("Unable to Load Product Sales History Data...");
        data_status.setForeground(Color.red);
    }
}
