/*
 * Builds and fills the process section of a work-in-progress order. A fixed top part holds the
 * process and vendor fields and a vendor note; below it, optional fields are spread over up to
 * three label/field column pairs. installFields clears the view, rebuilds both parts and stores
 * the list that displayData walks. displayData fills the fields for one gen through the WIP
 * manager, then decides which of the process, vendor and HEADER_BR fields may be edited. That
 * decision uses the gen's status and process ids and the status of every gen in the order's
 * ledger.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/*
 * Works with the WIP manager to show process and vendor as well as vendor notes and optional fields.
 */
public class ProcessView extends WIPView {

  public ProcessView(ContentPane pane, FieldMap map, WIPManager manager) {
    super(pane, map, manager);
    setLayout(new BorderLayout());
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

    // The vendor note is refreshed only when the WIP manager reports that comments are displayed;
    // otherwise this method leaves it untouched.
    if (wipManager.getDisplayComments()) {
      wipManager.displayGenData(fieldMap.VENDOR_NOTE_LABEL, data, gen);
    }

    wipManager.displayGenData(fieldMap.PROCESS_FIELD, data, gen);
    wipManager.displayGenData(fieldMap.VENDOR_FIELD, data, gen);
    if (displayList != null) {
      for (FieldMeta fm : displayList) {
        wipManager.displayGenData(fm, data, gen);
      }
    }
    
    // Process stays editable only while neither the gen nor the pane is view-only and the gen's
    // status id is not "X".
    wipManager.enableField(fieldMap.PROCESS_FIELD, !data.isGenViewOnly(gen, contentPane) && !contentPane.isViewOnly() && !data.getField(fieldMap.STATUS_FIELD, gen).getId().equals("X"));
    // Vendor has the same conditions plus two more: the process id must not start with "/" and the
    // status id must not be "C".
    wipManager.enableField(fieldMap.VENDOR_FIELD, !data.isGenViewOnly(gen, contentPane) && !contentPane.isViewOnly() && !data.getField(fieldMap.PROCESS_FIELD, gen).getId().startsWith("/") && !data.getField(fieldMap.STATUS_FIELD, gen).getId().equals("X") 
                                                  && !data.getField(fieldMap.STATUS_FIELD, gen).getId().equals("C"));
    // Unlike the two above, this check looks across all gens, so once any gen has status "I" or
    // "C" the field is locked whatever gen is shown.
    wipManager.enableField(fieldMap.HEADER_BR_FIELD, !data.isGenViewOnly(gen, contentPane) && !contentPane.isViewOnly() && !foundInprocessCompleteStep(data));
  }
  
 /**
   * Check to see if one of the gens is Complete or Inprocess
   * @return true if find one, false if not
   */
  public boolean foundInprocessCompleteStep(WipData data) {
	    
	    Ledger order = data.getLedger();
	    
	    // With no ledger, nothing is found and the result is false.
	    if (order != null) {
	      // The status values of every gen are gathered into one array and searched for "I", then
	      // "C". A non-negative result from Tools.locate counts as found.
	      EDynArray orderStatus = order.getAllGensEField(Ledger.ORDER_STATUS);
	      if(Tools.locate("I", orderStatus, 1, 1) >= 0)
	    	  return true;
	      if(Tools.locate("C", orderStatus, 1, 1) >= 0)
	    	  return true;
	    }
	    
	    return false;
	  }

  /**
   * Install the given display list into the view.
   */
  @Override
  public void installFields(List<FieldMeta> list) {
    // removeAll lets installFields run again with a new list without leaving the previous panels
    // behind.
    removeAll();
    add(createHeaderPanel(), BorderLayout.NORTH);
    // Wrapping the optional grid at NORTH of a BorderLayout panel keeps it at its preferred height
    // at the top of the center area.
    JPanel p = WIPManager.createPanel(new BorderLayout());
    p.add(createOptionalFields(list), BorderLayout.NORTH);
    add(p, BorderLayout.CENTER);
    displayList = list;
  }

  /**
   * Create the panel that should not change with each order including the title and fields requirements.
   * @return panel created.
   */
  protected JPanel createHeaderPanel() {
    JPanel p = WIPManager.createPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.gridwidth = 1;

    p.add(new JLabel(fieldMap.PROCESS_FIELD.getName()), gc);
    gc.gridx++;
    gc.weightx = 0.5;

    // The cast requires createField to return an InputField for the process field; the same holds
    // for the vendor field below.
    InputField f1 = (InputField) wipManager.createField(fieldMap,fieldMap.PROCESS_FIELD, contentPane);
    f1.setPreferredWidth(12);
    f1.setIsRequired(true);
    f1.setNullsAllowed(false);
    p.add(f1, gc);

    gc.gridx++;
    gc.weightx = 0.0;

    p.add(new JLabel(fieldMap.VENDOR_FIELD.getName()), gc);
    gc.gridx++;
    gc.weightx = 1.0;
    gc.gridwidth = 3;

    InputField f2 = (InputField) wipManager.createField(fieldMap,fieldMap.VENDOR_FIELD, contentPane);
    f2.setPreferredWidth(35);
    f2.setIsRequired(true);
    f2.setNullsAllowed(false);
    p.add(f2, gc);

    gc.gridx = 0;
    // The note spans 13 columns so it runs under the whole first row, with a separator on the row
    // after it.
    gc.gridwidth = 13;
    gc.gridy++;
    gc.weightx = 1.8;
    p.add(wipManager.createField(fieldMap,fieldMap.VENDOR_NOTE_LABEL, contentPane), gc);
    gc.gridy++;
    p.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
    return p;
  }

  /**
   * Create the optional fields panel.
   * @param list of fields to include
   * @return the panel created with fields added.
   */
  protected JPanel createOptionalFields(List<FieldMeta> list) {
    JPanel p = WIPManager.createPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.weightx = 0.0;
    gc.gridwidth = 1;
    gc.gridy = 0;
    int ct = 0;

    int third = (list.size() / 3);

    // With fewer than three fields, third is 0 and every field goes on row 0 as label/field pairs
    // side by side. Otherwise the fields are split into three column pairs.
    if (third < 1) {
      for (int i = 0; i < list.size(); i++) {
        FieldMeta fm = list.get(i);
        p.add(new JLabel(fm.getName()), gc);
        gc.gridx++;
        gc.weightx = 1;
        // The field in this branch is added with the constraints, next to its label on the row.
        p.add(wipManager.createField(fieldMap,fm, contentPane), gc);
        gc.gridx++;
        gc.weightx = 0.0;
      }
    }
    else{
      // The first pair takes indexes 0 to third inclusive, the second runs up to index third*2,
      // and the third takes the rest. For example, 7 fields give third 2 and columns of 3, 2 and
      // 2; 9 fields give 4, 3 and 2.
      for (int i = 0; i <= third; i++) {
        FieldMeta fm = list.get(i);
        gc.gridx = 0;
        gc.weightx = 0.0;
        p.add(new JLabel(fm.getName()), gc);
        gc.gridx++;
        gc.weightx = 1;
        Component c = wipManager.createField(fieldMap,fm, contentPane);

        if (c instanceof InputField) {
          InputField f = (InputField) c;
          f.setPreferredWidth(8);
        }
        p.add(c, gc);
        gc.gridy++;
        ct++;
      }
      // Each column pair restarts at row 0 so the columns line up side by side. ct carries the
      // next unplaced index from one loop to the next.
      gc.gridy = 0;
      for (int i = ct; i <= third * 2 && i < list.size(); i++) {
        FieldMeta fm = list.get(i);
        gc.gridx = 2; //column 2
        gc.weightx = 0.0;
        p.add(new JLabel(fm.getName()), gc);
        gc.weightx = 1.1;
        gc.gridx++;
        Component c = wipManager.createField(fieldMap,fm, contentPane);

        if (c instanceof InputField) {
          InputField f = (InputField) c;
          f.setPreferredWidth(8);
        }
        p.add(c, gc);
        gc.gridy++;
        ct++;
      }
      gc.gridy = 0;
      for (int i = ct; i < list.size() && i < list.size(); i++) {
        FieldMeta fm = list.get(i);
        gc.gridx = 4; //column 4
        gc.weightx = 0.0;
        p.add(new JLabel(fm.getName()), gc);
        gc.weightx = 1.2;
        gc.gridx++;
        Component c = wipManager.createField(fieldMap,fm, contentPane);
        if (c instanceof InputField) {
          InputField f = (InputField) c;
          f.setPreferredWidth(8);
        }
        p.add(c, gc);
        gc.gridy++;
        ct++;
      }

        
    }
    return p;
  }
}
