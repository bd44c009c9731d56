/*
 * Shows one generation's detail fields in a titled panel. installFields builds a two-column grid
 * of caption and input field for each FieldMeta and keeps the list. displayData then pushes the
 * selected generation's values into those fields through the WIPManager. Fields from the list are
 * only filled once installFields has set displayList.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TotalDetailView extends WIPView {

    public TotalDetailView(ContentPane contentPane, FieldMap fMap, WIPManager manager) {
        super(contentPane, fMap, manager);
    }

    /**
     * selectedLine is not used, so only the generation picks the values. The vendor note is filled
     * only when the manager shows comments. Process and vendor are filled before the installed
     * list.
     */
    public void displayData(WipData wipData, int selectedGen, int selectedLine) {
        if (wipData == null) return;

        if (wipManager.getDisplayComments()) {
            wipManager.displayGenData(this.fieldMap.VENDOR_NOTE_LABEL, wipData, selectedGen);
        }
        wipManager.displayGenData(this.fieldMap.PROCESS_FIELD, wipData, selectedGen);
        wipManager.displayGenData(this.fieldMap.VENDOR_FIELD, wipData, selectedGen);
        
        if (displayList != null) {
            for(FieldMeta fm : displayList) {
                wipManager.displayGenData(fm, wipData, selectedGen);
            }
        }
    }

    public void installFields(List<FieldMeta> list) {
        setLayout(new BorderLayout());
        GridBagConstraints gc = Tools.createConstraints();

        // The grid sits at NORTH of a BorderLayout panel, so its rows keep their preferred height
        // at the top instead of stretching to fill the view.
        JPanel p = WIPManager.createPanel(new GridBagLayout());
        gc.gridx = 0; gc.weightx = 0.0d;
        gc.weightx = 0.0d;
        gc.gridy = 0;
        for(int i = 0; i < list.size(); i++) {
            // Column 0 holds the caption with no extra width. Column 1 holds the field with weight
            // 1.0, so it takes any spare horizontal space.
            gc.gridx = 0; gc.weightx = 0.0d;
            p.add(new JLabel(list.get(i).getName()), gc);
            gc.gridx++; gc.weightx = 1.0d;
            Component c = wipManager.createField(this.fieldMap, list.get(i), this.contentPane);
            if (c instanceof InputField) ((InputField) c).setPreferredWidth(35);
            p.add(c, gc);
            gc.gridy++;
        }
        JPanel bp = WIPManager.createPanel(new BorderLayout());
        bp.add(p, BorderLayout.NORTH);
        add(bp, BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder("Total Detail Information"));
        // Kept so that displayData fills the same fields that were laid out here.
        this.displayList = list;
    }
}
