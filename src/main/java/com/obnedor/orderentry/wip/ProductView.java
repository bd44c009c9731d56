/*
 * Builds and fills the product section of a work-in-progress order for one gen and line, inside a
 * titled border. A top strip holds quantity out, quantity in, product description and a line note;
 * under it, optional fields sit in two label/field column pairs. installFields lays this out and
 * stores the list that displayData walks. displayData fills each field from the line data through
 * the WIP manager and sets which fields may be edited, so that once one quantity holds a value the
 * other is locked.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Works with the WIP manager to show product in and out as well as product notes
 * and any selected fields as well as the product description. 
 *
 */
public class ProductView extends WIPView{
  public ProductView(ContentPane pane, FieldMap map, WIPManager manager) {
    super(pane, map, manager);
  }
  
  /**
   * Display the given information.
   * @param data to display.
   */
  @Override
  public void displayData(WipData data, int gen, int line) {
    if (data == null) {
      return;
    }
    wipManager.displayLineData(fieldMap.MA_PRODUCT_DESC_FIELD, data,gen, line);
    wipManager.displayLineData(fieldMap.MA_QTY_IN_FIELD, data,gen, line);
    wipManager.displayLineData(fieldMap.MA_QTY_OUT_FIELD, data, gen,line);
    
    // The raw ids of both quantities decide which of the two stays editable.
    String qtyIn = data.getLineField(fieldMap.MA_QTY_IN_FIELD,gen, line).getId();
    String qtyOut = data.getLineField(fieldMap.MA_QTY_OUT_FIELD,gen, line).getId();
    
    // If both are empty, both are editable unless the pane or the gen is view-only. Otherwise a
    // filled quantity locks the other one. For example, qty out "5" with qty in empty disables qty
    // in and leaves qty out editable. If both hold values, both are locked.
    if(qtyIn.equals("") && qtyOut.equals("")){
      wipManager.enableField(fieldMap.MA_QTY_OUT_FIELD, !contentPane.isViewOnly() && !data.isGenViewOnly(gen, contentPane));
      wipManager.enableField(fieldMap.MA_QTY_IN_FIELD, !contentPane.isViewOnly() && !data.isGenViewOnly(gen, contentPane));
    }
    else{
      
      if(!qtyOut.equals("")){
        wipManager.enableField(fieldMap.MA_QTY_IN_FIELD,false);
      }
      else{
        wipManager.enableField(fieldMap.MA_QTY_IN_FIELD,!contentPane.isViewOnly() && !data.isGenViewOnly(gen, contentPane));
      }
      if(!qtyIn.equals("")){
        wipManager.enableField(fieldMap.MA_QTY_OUT_FIELD,false);
      }
      else{
        wipManager.enableField(fieldMap.MA_QTY_OUT_FIELD,!contentPane.isViewOnly() && !data.isGenViewOnly(gen, contentPane));
      }
    }
    
    wipManager.displayLineData(fieldMap.LINE_NOTE_LABEL, data,gen, line);
    
    if (displayList != null) {
      for (FieldMeta fm : displayList) {
        wipManager.displayLineData(fm, data,gen, line);
      }
    }
    
    // The product description depends only on the view-only state, not on the quantities.
    wipManager.enableField(fieldMap.MA_PRODUCT_DESC_FIELD, !data.isGenViewOnly(gen, contentPane) && !contentPane.isViewOnly());
  }
  
  /**
   * Install the given display list into the view.
   */
  @Override
  public void installFields(List<FieldMeta> list) {
    setLayout(new BorderLayout());
    
    add(createHeader(), BorderLayout.NORTH);
    
    GridBagConstraints gc = Tools.createConstraints();
    JPanel p = WIPManager.createPanel(new GridBagLayout());
    gc.gridx = 0;
    gc.weightx = 0;
    gc.weightx = 0;
    gc.gridy = 0;
    // Zero or one field gives half 0, so every field goes in the left pair. Otherwise the first
    // size/2 fields fill columns 0-1 and the rest fill columns 2-3; for example, 5 fields split 2
    // and 3.
    int half = list.size() / 2;
    if (half < 1) {
      half = list.size();
    }
    
    for(int i=0; i < half; i++){
      gc.gridx = 0;
      gc.weightx = 0;
      p.add(new JLabel(list.get(i).getName()), gc);
      gc.gridx = 1;
      gc.weightx = 1;
      p.add(wipManager.createField(fieldMap,list.get(i), contentPane), gc);
      gc.gridy++;
    }
    
    // The row is reset so the right pair starts level with the first left field.
    gc.gridy = 0;
    gc.gridx = 2;
    if (half < list.size()) {
      for (int i = half; i < list.size(); i++) {
        gc.gridx = 2;
        gc.weightx = 0;
        p.add(new JLabel(list.get(i).getName()), gc);
        gc.gridx = 3;
        gc.weightx = 1.2;
        p.add(wipManager.createField(fieldMap,list.get(i), contentPane), gc);
        gc.gridy++;
      }
    }
    // Placing the grid at NORTH of a BorderLayout panel keeps it at its preferred height instead
    // of stretching it over the center.
    JPanel bp = WIPManager.createPanel(new BorderLayout());
    bp.add(p, BorderLayout.NORTH);
    add(bp, BorderLayout.CENTER);
    setBorder(BorderFactory.createTitledBorder("Product Information"));
    displayList = list;
  }
  
  /**
   * Create the header with quantity out, quantity in, product description and line notes.
   * @return panel created.
   */
  protected JPanel createHeader(){
    
    JPanel p = WIPManager.createPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.weightx = 0;
    gc.weightx = 0;
    gc.gridy = 0;
    p.add(new JLabel(fieldMap.MA_QTY_OUT_FIELD.getName()), gc);
    gc.gridx++;
    gc.weightx = .2;
    // The casts require createField to return an InputField for both quantity fields and the
    // product description. Widths of 5, 5 and 35, plus weight 1, let the description take most of
    // the row.
    InputField outField = (InputField)wipManager.createField(fieldMap,fieldMap.MA_QTY_OUT_FIELD, contentPane);
    outField.setPreferredWidth(5);
    p.add(outField, gc);
    gc.gridx++;
    gc.weightx = 0;
    p.add(new JLabel(fieldMap.MA_QTY_IN_FIELD.getName()), gc);
    gc.gridx++;
    gc.weightx = .2;
    InputField inField = (InputField)wipManager.createField(fieldMap,fieldMap.MA_QTY_IN_FIELD, contentPane);
    inField.setPreferredWidth(5);
    p.add(inField, gc);
    gc.gridx++;
    gc.weightx = 0;
    p.add(new JLabel(fieldMap.MA_PRODUCT_DESC_FIELD.getName()), gc);
    gc.gridx++;
    gc.weightx = 1;
    InputField prdField = (InputField)wipManager.createField(fieldMap,fieldMap.MA_PRODUCT_DESC_FIELD, contentPane);
    prdField.setPreferredWidth(35);
    p.add(prdField, gc);
    gc.gridx = 0;
    gc.weightx = 1;
    gc.gridy ++;
    // The line note spans 8 columns so it stretches under the whole first row; the separator
    // follows on the next row.
    gc.gridwidth = 8;
    p.add(wipManager.createField(fieldMap,fieldMap.LINE_NOTE_LABEL, contentPane),gc);
    
    gc.gridy++;
    p.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
    return p;
    
  }
}
