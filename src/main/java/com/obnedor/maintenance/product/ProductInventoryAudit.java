/*
 * Shows, for one product at one branch, the figures behind its demand calculation. initContent
 * builds the labels and four titled panels, then calls getData, which asks the host subroutine
 * PROD.INVMA.AUD.INIT for a dynamic array. It then calls displayData, which copies fixed positions
 * of that array into the labels. The labels must exist before displayData runs, since it writes
 * straight into those fields. The OK button, Escape and F12 all close the window.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Defines a dialogue that is used for users to audit the product inventory calculation.
 */
public class ProductInventoryAudit extends ContentPane implements ActionListener {

    
	/**
	 * Only stores the product and branch; initContent reads both later to build the title, borders
	 * and host call.
	 */
	public ProductInventoryAudit(Product prod, String br) {
        
        product = prod; 
        branch = br;
    }
    
    @Override
	public void actionPerformed(ActionEvent ev) {
        // The OK button is the only component registered with this listener, so any event closes
        // the window.
        closeWindow();
    }
    
    /**
     * Sends the branch as argument 1 and the product id as argument 2; the host returns the audit
     * record in argument 0, which is wrapped as an EDynArray. On any exception the error dialog is
     * shown, its extra information is logged with the error, and an empty array is returned
     * instead.
     */
    protected EDynArray getData() {
        
        try {
            EclipseSubroutine AUDS = new EclipseSubroutine("PROD.INVMA.AUD.INIT", 3);
            AUDS.setArg(1, branch);
            AUDS.setArg(2, product.getID());
            AUDS.call();
            return new EDynArray(AUDS.getArg(0));
        }
        catch (Exception e)  {
            String msg = "Error encountered while calling PROD.INVMA.AUD.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        return new EDynArray();
    }
    
    /**
     * Fixed positions 1 to 16: 1 is the description, 2 the unit, 3 to 12 run in order through the
     * demand and transaction values, 13 is the exceptional quantity, 14 and 15 the trend values
     * and 16 the excluded quantity.
     */
    protected void displayData(EDynArray data) {
        
        product_label.setText(data.get(1).toString());
        // One unit string labels raw demand, exceptional quantity, excluded quantity and largest
        // transaction.
        String uom = data.get(2).toString();
        raw_demand_uom_label.setText(uom);
        except_qty_uom_label.setText(uom);
        excl_qty_uom_label.setText(uom);
        largest_trans_uom_label.setText(uom);
        last_calc_label.setText(data.get(3).toString());
        demand_pattern_label.setText(data.get(4).toString());
        demand_period_label.setText(data.get(5).toString());
        raw_demand_label.setText(data.get(6).toString());
        raw_hits_label.setText(data.get(7).toString());
        bill_to_count_label.setText(data.get(8).toString());
        median_sale_label.setText(data.get(9).toString());
        out_of_stock_label.setText(data.get(10).toString());
        lost_sale_label.setText(data.get(11).toString());
        largest_trans_label.setText(data.get(12).toString());
        except_qty_label.setText(data.get(13).toString());
        trend_factor_label.setText(data.get(14).toString());
        auto_trend_label.setText(data.get(15).toString());
        excl_qty_label.setText(data.get(16).toString());
    }
    
    @Override
	public void initContent() {
        
        // With this input map condition, F12 and Escape work whenever focus is anywhere inside
        // this pane.
        InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap  amap = getActionMap();
        EAction action = new EAction(this) {
            @Override
            public void runAction(ActionEvent e) {
                closeWindow();
            }
        };
        amap.put("audit_cancel_action", action);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "audit_cancel_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),"audit_cancel_action");

        // Created here, before the create panel methods add them. Numeric values are
        // right-aligned, while text values and units use the default alignment.
        product_label = new JLabel();
        last_calc_label = new JLabel();
        demand_pattern_label = new JLabel();
        demand_period_label = new JLabel("", SwingConstants.RIGHT);
        raw_demand_label = new JLabel("", SwingConstants.RIGHT);
        raw_demand_uom_label = new JLabel();
        raw_hits_label = new JLabel("", SwingConstants.RIGHT);
        bill_to_count_label = new JLabel("", SwingConstants.RIGHT);
        median_sale_label = new JLabel("", SwingConstants.RIGHT);
        out_of_stock_label = new JLabel("", SwingConstants.RIGHT);
        lost_sale_label = new JLabel("", SwingConstants.RIGHT);
        largest_trans_label = new JLabel("", SwingConstants.RIGHT);
        largest_trans_uom_label = new JLabel();
        except_qty_label = new JLabel("", SwingConstants.RIGHT);
        except_qty_uom_label = new JLabel();
        excl_qty_label = new JLabel("", SwingConstants.RIGHT);
        excl_qty_uom_label = new JLabel();
        trend_factor_label = new JLabel("", SwingConstants.RIGHT);
        auto_trend_label = new JLabel("", SwingConstants.RIGHT);
                
        // Left column holds the product and transaction panels, right column the demand and trend
        // panels, with the OK button below.
        JPanel one = new JPanel(new BorderLayout());
        one.add(createProductPanel(), BorderLayout.NORTH);
        one.add(createTransPanel(), BorderLayout.CENTER);
        
        JPanel two = new JPanel(new BorderLayout());
        two.add(createDemandPanel(), BorderLayout.NORTH);
        two.add(createTrendPanel(), BorderLayout.CENTER);
        
        JPanel buttons = new JPanel();
        EButton ok = new EButton("", "OK");
        ok.addActionListener(this);
        ok.setMnemonic('O');
        buttons.add(ok);
        
        EclipseStatusBar sb = new EclipseStatusBar();
        sb.add(new JLabel("Product  :  " + product.getID()), 10, 0.5);
        sb.add(new JLabel(product.getDescription()), 1.0);        
        
        setLayout(new BorderLayout());
        add(one, BorderLayout.WEST);
        add(two, BorderLayout.EAST);
        add(buttons, BorderLayout.SOUTH);
        setTitle("Demand Calculation Audit - Branch " + branch);
        
        // The host call runs synchronously as the last step, once every label exists.
        displayData(getData());
    }
    
    protected JPanel createProductPanel() {
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(product_label);
        panel.setBorder(BorderFactory.createTitledBorder("Product Description (" + product.getID() + ")"));
        return panel;
    }
    
    protected JPanel createDemandPanel() {
        
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();
        
        panel.add(new JLabel("Date Last Calculated"), c);
        panel.add(new JLabel("Demand Pattern"), c);
        panel.add(new JLabel("Demand Period Used"), c);
        panel.add(new JLabel("Raw Demand for Period"), c);
        panel.add(new JLabel("Exceptional Quantity to be Excluded"), c);
        panel.add(new JLabel("Customer Demand Excluded"), c);
        c.gridx++;
        c.weightx = 1;
        // The date and pattern rows have no unit, so their values span two columns. The rows that
        // follow drop back to one column to leave room for a unit.
        c.gridwidth = 2;
        c.gridy = 0;
        panel.add(last_calc_label, c);
        c.gridy = 1;
        panel.add(demand_pattern_label, c);
        c.gridwidth = 1;
        c.gridy = 2;
        panel.add(demand_period_label, c);
        c.gridy = 3;
        panel.add(raw_demand_label, c);
        c.gridy = 4;
        panel.add(except_qty_label, c);
        c.gridy = 5;
        panel.add(excl_qty_label, c);
        
        c.gridx++;
        c.weightx = 0;
        c.gridy = 2;
        // The demand period's unit is fixed text; the other three unit labels take the unit from
        // the data.
        panel.add(new JLabel("days"), c);
        c.gridy = 3;
        panel.add(raw_demand_uom_label, c);
        c.gridy = 4;
        panel.add(except_qty_uom_label, c);
        c.gridy = 5;
        panel.add(excl_qty_uom_label, c);
        
        panel.setBorder(BorderFactory.createTitledBorder("Demand Information"));
        
        return panel;
    }
    
    protected JPanel createTransPanel() {
        
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();
        
        panel.add(new JLabel("Raw Hits for Period"), c);
        panel.add(new JLabel("Number of Bill-To Customers"), c);
        panel.add(new JLabel("Median Sale"), c);
        panel.add(new JLabel("Days out of Stock"), c);
        panel.add(new JLabel("Lost Sale Factor Used"), c);
        panel.add(new JLabel("Largest Transaction"), c);
        c.gridx++;
        c.weightx = 1;
        panel.add(raw_hits_label, c);
        panel.add(bill_to_count_label, c);
        panel.add(median_sale_label, c);
        panel.add(out_of_stock_label, c);
        panel.add(lost_sale_label, c);
        panel.add(largest_trans_label, c);
        c.gridx++;
        c.weightx = 0;
        // Only the largest-transaction row, at gridy 5, gets a unit label.
        c.gridy = 5;
        panel.add(largest_trans_uom_label, c);
        
        panel.setBorder(BorderFactory.createTitledBorder("Transaction Information"));
        
        return panel;
    }
    
    protected JPanel createTrendPanel() {
                
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();
        
        panel.add(new JLabel("Trend Factor Used"), c);
        panel.add(new JLabel("Automatic Trend"), c);
        c.gridx++;
        c.weightx = 1;
        panel.add(trend_factor_label, c);
        panel.add(auto_trend_label, c);
        
        panel.setBorder(BorderFactory.createTitledBorder("Trend Information"));
        
        return panel;
    }    
    
    protected JLabel product_label;
    protected JLabel last_calc_label;
    protected JLabel demand_pattern_label;
    protected JLabel demand_period_label;
    protected JLabel raw_demand_label;
    protected JLabel raw_demand_uom_label;
    protected JLabel raw_hits_label;
    protected JLabel bill_to_count_label;
    protected JLabel median_sale_label;
    protected JLabel out_of_stock_label;
    protected JLabel lost_sale_label;
    protected JLabel largest_trans_label;
    protected JLabel largest_trans_uom_label;
    protected JLabel except_qty_label;
    protected JLabel except_qty_uom_label;
    protected JLabel excl_qty_label;
    protected JLabel excl_qty_uom_label;
    protected JLabel trend_factor_label;
    protected JLabel auto_trend_label;
    
    protected Product product; 
    protected String branch;
    
    private final static String CLASS_NAME = ProductInventoryAudit.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
