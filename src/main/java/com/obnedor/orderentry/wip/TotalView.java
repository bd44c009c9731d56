/*
 * Shows a set of amount fields for the selected generation and adds them up into a bold currency
 * total. installFields lays out one caption-and-field row per FieldMeta, then a separator and a
 * Total row, and keeps that row's label in totalLabel. displayData fills each field through the
 * WIPManager, parses the returned text as a double and writes the formatted sum to that label.
 * installFields has to run before displayData, because totalLabel is only created there.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class TotalView extends WIPView {
    
    /**
     * Created by installFields with the text 0.00 and rewritten by each displayData call.
     */
    protected ELabel totalLabel;
    
    /**
     * Text and background colours of the total label, applied when installFields builds it.
     */
    protected Color totalColor = new Color(176, 43, 19);
    protected Color totalBgColor = new Color(192, 196, 136);
    protected boolean isButtonsVisible = true;
    
    public TotalView(ContentPane contentPane, FieldMap fMap, WIPManager manager) {
        super(contentPane, fMap, manager);
    }

    public TotalView(ContentPane contentPane, FieldMap fMap, WIPManager manager, boolean isButtonsVisible) {
        super(contentPane, fMap, manager);
        this.isButtonsVisible = isButtonsVisible;
    }

    /**
     * The string each field displays is converted with Tools.uniDouble and added in. With two
     * fields showing 12.50 and 7.25 the total is 19.75, printed in the default locale's currency
     * format, such as $19.75 in a US locale. With no installed list the total stays 0.
     */
    public void displayData(WipData wipData, int selectedGen, int selectedLine) {
        if (wipData == null) return;
        double total = 0;
        if (displayList != null) {
            for(FieldMeta fm : displayList) {
                String s = wipManager.displayGenData(fm, wipData, selectedGen); 
                total += Tools.uniDouble(s);
            }
        }
        
        totalLabel.setText(NumberFormat.getCurrencyInstance().format(total));
    }

    public void installFields(List<FieldMeta> list) {
        // Earlier components are removed first, so a second installFields call rebuilds the grid
        // instead of appending a copy below it.
        removeAll();
        setLayout(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0; gc.weightx = 0.0d;
        gc.gridy = 0;
        for(int i = 0; i < list.size(); i++) {
            gc.gridx = 0; gc.weightx = 0.0d;
            FieldMeta fm = list.get(i);
            add(new JLabel(fm.getName()), gc);
            gc.gridx++; gc.weightx = 1.0d;
            Component c = wipManager.createField(this.fieldMap, fm, this.contentPane);
            if (c instanceof InputField) ((InputField) c).setPreferredWidth(10);
            add(c, gc);
            gc.gridy++;
        }
        
        // The separator spans both columns. gridy is not advanced first, because the loop already
        // left it one past the last field row.
        gc.gridx = 0; gc.weightx = 1.0d; gc.gridwidth = 2;
        add(new JSeparator(javax.swing.SwingConstants.HORIZONTAL), gc); 
        
        // gridwidth goes back to 1 and the row moves below the separator, so the Total caption and
        // its value sit in separate columns.
        gc.gridx = 0; gc.weightx = 0.0d; gc.gridwidth = 1; gc.gridy++;
        
        JLabel totalCaption = new JLabel("Total");
        // The caption and the value both use the current font, two points larger and bold.
        totalCaption.setFont(totalCaption.getFont().deriveFont(totalCaption.getFont().getSize2D() + 2.0f).deriveFont(Font.BOLD));
        add(totalCaption, gc);
        this.totalLabel = new ELabel("totalLabel", "0.00");
        this.totalLabel.setForeground(this.totalColor);
        this.totalLabel.setBackground(this.totalBgColor);
        // A label only paints its background colour when it is opaque.
        this.totalLabel.setOpaque(true);
        this.totalLabel.setFont(this.totalLabel.getFont().deriveFont(this.totalLabel.getFont().getSize2D() + 2.0f).deriveFont(Font.BOLD));
        // Right alignment keeps the amount lined up with the right edge of the value column.
        this.totalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.totalLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        gc.gridx++; gc.weightx = 1.0d;
        add(this.totalLabel, gc);
        
        setBorder(BorderFactory.createTitledBorder("Total Information"));
        this.displayList = list;
    }
}
