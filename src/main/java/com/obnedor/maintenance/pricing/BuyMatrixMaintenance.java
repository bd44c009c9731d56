/*
 * Buy matrix variant of the price matrix maintenance screen, reporting type "B" and doing nothing
 * for the rebate, auth key and strategic field hooks. layoutComponents builds the quantity break,
 * cost override and comment tabs, stacks the body panel, a strip of two check boxes and the tabs,
 * and binds Alt+Q, Alt+C and Alt+M to tabs 0, 1 and 2. The check boxes are created in
 * createSplitQtyPanel during layout. displayBestPriceChecks loads them from data positions 2 and
 * 3, and inputValueChanged writes their changes into the matrix fields.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.TabPanel;
import com.obnedor.files.Matrix;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class BuyMatrixMaintenance extends PriceMatrixMaintenance {

    private static final long serialVersionUID = 1L;
    /**
     * Created in createSplitQtyPanel, so both are null until layoutComponents has run.
     */
    private EclipseCheckBox best_price_check, split_qty_box;

    public BuyMatrixMaintenance() {
        super("Buy Matrix Maintenance");
    }

    public BuyMatrixMaintenance(String matrix_id, boolean view_only) {
        super(matrix_id, view_only, "Buy Matrix Maintenance");
    }

    @Override
    public String getType() {
        return "B";
    }

    @Override
    public void loadRebateInfo() { // $- do not really apply to B Matrices
    }

    public void loadAuthKeys() { // Do not do anything
    }

    @Override
    public void layoutComponents() {
        // Must run first because tabs is added to the panel below.
        createTabbedPane();

        JPanel p = new JPanel(new BorderLayout());
        p.add(createBodyPanel(), BorderLayout.NORTH);
        p.add(createSplitQtyPanel(), BorderLayout.CENTER);
        p.add(tabs, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(p, BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        // The tab indices these bindings select depend on the tab order set in createTabbedPane.
        addAltQAction();
        addAltCAction();
        addAltMAction();
    }

    protected void createTabbedPane() {
        tabs = new EclipseTabbedPane(SwingConstants.BOTTOM);
        tabs.addTab("Quantity Breaks", createQtyBreakPanel(), KeyEvent.VK_Q);
        tabs.addTab("Cost Override", createCostOverrideTable(), KeyEvent.VK_C);
        tabs.addTab("Comment", createCommentPanel(), KeyEvent.VK_M);
    }

    @Override
    protected JPanel createCommentPanel() {
        JPanel p = super.createCommentPanel();
        // Wraps the superclass comment panel in a TabPanel whose displayInformation also moves
        // focus to comment_area.
        TabPanel tp = new TabPanel(this) {
            private static final long serialVersionUID = 1L;

            @Override
            public void displayInformation() {
                super.displayInformation();
                comment_area.requestFocus();
            }
        };
        tp.setLayout(new BorderLayout());
        tp.add(p, BorderLayout.CENTER);
        return tp;
    }

    @Override
    public Component[] getExternalMenus() {
        // Only the file menu is exposed as an external menu.
        EMenu[] menus = new EMenu[1];
        menus[0] = getFileMenu();
        return menus;
    }

    @Override
    public void resetStrategicFields() { // $- do not really apply to B Matrices
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        // The superclass handles the event first; this method then maps the two check boxes onto
        // matrix fields.
        super.inputValueChanged(e);
        if (e.getSource().equals(best_price_check)) {
            // Best price is stored inverted: a checked box writes "0" and an unchecked box writes
            // "1".
            String value = "1";
            if (best_price_check.isSelected())
                value = "0";
            matrix.setField(Matrix.BEST_PRICE, value);
        } else if (e.getSource().equals(split_qty_box))
            matrix.setField(Matrix.SPLIT_PRC, e.getNewID());
        // Set for every input event, including events from neither check box.
        changed = true;
    }

    @Override
    protected void displayBestPriceChecks(EDynArray data) {
        best_price_check.setValue(data.toString(2));
        split_qty_box.setValue(data.toString(3));
        String type = matrix.getField(Matrix.MATRIX_TYPE).toString();
        // Split qty is enabled only when the type is neither "D" nor "C" and the screen is not
        // view-only; for example, type "D" disables it even when editing.
        boolean disabled = (type.equals("D") || type.equals("C"));
        split_qty_box.setEnabled(!disabled && !view_only);
    }

    protected JPanel createSplitQtyPanel() {
        best_price_check = new EclipseCheckBox("best price check", "Best Price Check");
        // Each box is registered as view-only and ID-only and reports its changes to this screen's
        // inputValueChanged.
        addViewOnlyComponent(best_price_check);
        addIDOnlyComponent(best_price_check);
        best_price_check.addInputChangeListener(this);

        split_qty_box = new EclipseCheckBox("split qty", "Split Qty Pricing");
        addViewOnlyComponent(split_qty_box);
        addIDOnlyComponent(split_qty_box);
        split_qty_box.addInputChangeListener(this);

        // Centered flow with 20 px horizontal and 5 px vertical gaps; the empty-titled border just
        // frames the strip.
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
        p.add(best_price_check);
        p.add(split_qty_box);
        p.setBorder(BorderFactory.createTitledBorder(""));
        return p;
    }

    private void addAltQAction() {
        ActionMap amap = getActionMap();
        // WHEN_IN_FOCUSED_WINDOW lets the keystroke fire wherever focus sits inside the window.
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        amap.put("altq-action", new EAction(this) {
            private static final long serialVersionUID = 1L;

            @Override
            public void runAction(ActionEvent e) {
                tabs.setSelectedIndex(0);
                // Unlike Alt+C and Alt+M, which only switch tabs, Alt+Q also selects cell (0, 1)
                // of the break table and focuses it.
                break_table.selectCellAt(0, 1);
                break_table.requestFocus();
            }
        });
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK), "altq-action");
    }

    private void addAltCAction() {
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        amap.put("altc-action", new EAction(this) {
            private static final long serialVersionUID = 1L;

            @Override
            public void runAction(ActionEvent e) {
                tabs.setSelectedIndex(1);
            }
        });
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK), "altc-action");
    }

    private void addAltMAction() {
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        amap.put("altm-action", new EAction(this) {
            @Override
            public void runAction(ActionEvent e) {
                tabs.setSelectedIndex(2);
            }
        });
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_MASK), "altm-action");
    }

}
