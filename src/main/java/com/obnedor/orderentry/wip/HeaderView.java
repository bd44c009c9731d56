/*
 * Builds and fills the header section of a work-in-progress order: two address panels above a
 * two-column grid of optional fields, with any instructions and notes fields pulled out into
 * titled boxes underneath. installFields must run before displayData, because it creates both
 * address panels and stores the list that displayData walks. displayData fills each listed field
 * for the given gen through the WIP manager, then turns the bill-to and vendor field ids into
 * Entity objects for the Remit To and Ship From panels.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputPanel;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Works with the WIP manager to show the remit-to and ship-from addresses, vendor notes and
 * instructions as well as any fields installed.
 */
public class HeaderView extends WIPView {
  /**
   * Created by createAddressPanel, not the constructor, so this stays null until installFields has
   * run.
   */
  private EntityAddressPanel remitToPanel;
  private EntityAddressPanel shipFromPanel;
  
  /**
   * Create a view for the WIP given.
   */
  public HeaderView(ContentPane pane, FieldMap map, WIPManager manager) {
    super(pane, map, manager);
  }

  /**
   * Set up the view.
   */
  public void initContent(List<FieldMeta> list) {
    setLayout(new BorderLayout());
  }

  /**
   * Display the given information.
   */
  @Override
  public void displayData(WipData data, int gen, int line) {
    if (data == null) {
      return;
    }

    // By this point displayList also holds the instructions and notes fields, so they are filled
    // here along with the grid fields.
    if (displayList != null) {
      for(FieldMeta fm : displayList){
        wipManager.displayGenData(fm, data, gen);
      }
    }

    String entityID = data.getField(fieldMap.BILL_TO_FIELD, gen).getId();
    // Parentheses and spaces are stripped to leave a bare entity id, e.g. "(AB 12)" becomes
    // "AB12".
    entityID = entityID.replace("(", "");
    entityID = entityID.replace(")", "");
    entityID = entityID.replace(" ", "");
    Entity selEntity = new Entity(entityID);
    
    remitToPanel.setAddress(selEntity);

    entityID = data.getField(fieldMap.VENDOR_FIELD, gen).getId();
    entityID = entityID.replace("(", "");
    entityID = entityID.replace(")", "");
    entityID = entityID.replace(" ", "");
    selEntity = new Entity(entityID);

    // With no vendor id, Ship From gets the blank entity without a ledger. Otherwise the order's
    // ledger is first set to the displayed gen and then passed along with the entity.
    if (entityID.isEmpty()) {
      shipFromPanel.setAddress(selEntity);
    }
    else {
      Ledger order = data.getLedger();
      order.setGen(gen);
      shipFromPanel.setAddress(selEntity, order);
    }
  }

  /**
   * Create the address section.
   */
  protected JPanel createAddressPanel() {
    JPanel p = new JPanel(new GridLayout(1, 2, 5, 5));
    p.setBorder(BorderFactory.createEtchedBorder());
    p.setRequestFocusEnabled(false);

    remitToPanel = new EntityAddressPanel("Remit To");
    p.add(remitToPanel);

    shipFromPanel = new EntityAddressPanel("Ship From");
    p.add(shipFromPanel);
    return p;
  }

  /**
   * Create the header from the given list.
   * @param list of optional fields to install in the header.
   */
  protected JPanel createHeaderPanel(List<FieldMeta> list) {
    JPanel panel = new JPanel(new BorderLayout());
    FieldMeta inst = null;
    FieldMeta notes = null;

    // get notes and instructions
    if (list.contains(fieldMap.HEADER_VENDOR_INST_FIELD)) {
      // Only the first matching entry is taken out, so that field gets its own titled box below
      // instead of a place in the grid.
      inst = list.remove(list.indexOf(fieldMap.HEADER_VENDOR_INST_FIELD));
    }

    if (list.contains(fieldMap.HEADER_VENDOR_NOTES)) {
      notes = list.remove(list.indexOf(fieldMap.HEADER_VENDOR_NOTES));
    }

    // make the left and right panels of half
    int half = list.size() / 2;

    // Zero or one remaining field gives half 0, so every field goes to the left column. For
    // example, 5 fields give half 2: indexes 0-1 go left and 2-4 go right, so an odd count puts
    // the extra field on the right.
    if (half < 1) {
      half = list.size();
    }

    InputPanel left_panel = new InputPanel();

    for (int i = 0; i < half; i++) {
      left_panel.add(new JLabel(list.get(i).getName()), wipManager.createField(fieldMap, list.get(i), contentPane));
    }

    InputPanel right_panel = new InputPanel();

    if (half < list.size()) {
      for (int i = half; i < list.size(); i++) {
        right_panel.add(new JLabel(list.get(i).getName()), wipManager.createField(fieldMap, list.get(i), contentPane));
      }
    }
    // create and add the panels
    JPanel main_input_panel = new JPanel(new GridLayout(1, 2));
    main_input_panel.add(left_panel);
    main_input_panel.add(right_panel);
    panel.add(main_input_panel,BorderLayout.CENTER);
    
    // add the notes and instructions panel
    int grid_count = 0;
    
    if (inst != null) {
      grid_count++;
    }
      
    if (notes != null) {
      grid_count++;
    }
    
    if(grid_count > 0){
    	// There is one column per box present, so a lone instructions or notes field takes the
    	// full width. Instructions come first when both exist.
    	JPanel notes_inst_panel = new JPanel(new GridLayout(1,grid_count));
    	
    	if (inst != null) {
    		JPanel p = WIPManager.createPanel(new BorderLayout());
    		TitledBorder t = BorderFactory.createTitledBorder(inst.getName());
    		t.setTitleJustification(TitledBorder.CENTER);
    		p.setBorder(t);
    		p.add(wipManager.createField(fieldMap, inst, contentPane),BorderLayout.CENTER);
    		notes_inst_panel.add(p);
    	}
    	
    	if (notes != null) {
    		JPanel p = WIPManager.createPanel(new BorderLayout());
    		TitledBorder t = BorderFactory.createTitledBorder(notes.getName());
    		t.setTitleJustification(TitledBorder.CENTER);
    		p.setBorder(t);
    		p.add(wipManager.createField(fieldMap, notes, contentPane),BorderLayout.CENTER);
    		notes_inst_panel.add(p);
    	}
    	panel.add(notes_inst_panel,BorderLayout.SOUTH);
    }
    
    // The pulled-out fields are appended back to the caller's own list. Afterwards it ends with
    // instructions, then notes, and displayData fills them too.
    if (inst != null) {
      list.add(inst);
    }

    if (notes != null) {
      list.add(notes);
    }

    displayList = list;
    return panel;
  }
  
  /**
   * Install the given display list into the view.
   */
  @Override
  public void installFields(List<FieldMeta> list) {
    JPanel header = new JPanel(new BorderLayout());
    header.add(createAddressPanel(), BorderLayout.NORTH);
    header.add(createHeaderPanel(list),BorderLayout.CENTER);
    setLayout(new BorderLayout());
    add(header,BorderLayout.NORTH);
  }
}
