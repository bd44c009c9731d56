/*
 * Lists the ship-to entities for a customer or the ship-from entities for a vendor, skipping the
 * entity itself and any repeated IDs. The IDs come in through the constructor. display reads each
 * ENTITY record to fill the ID, name and address columns, and hides records flagged as excluded
 * from the index unless the Options check box is ticked. The File menu and the table popup open
 * customer or vendor maintenance for the selected row, depending on whether the type is "C" or
 * "V".
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class EntityRelationList extends ContentPane {

  private EclipseTable table;
  private DefaultViewManager viewManager;
  private String cus_id, cus_type;
  /**
   * IDs are read from position (1, n). The list may contain duplicates and the entity's own ID.
   */
  private EDynArray ship_tos;
  /**
   * Created in getExternalMenus and read by display, so the menus must be built before the first
   * display.
   */
  private ECheckBoxMenuItem displayExcludedFromIndex;

  private static final long serialVersionUID = 1L;

  public EntityRelationList(String cus_id, String cus_type, EDynArray ship_tos) {
    this.cus_id = cus_id;
    this.cus_type = cus_type;
    this.ship_tos = ship_tos;
  }

  @Override
  public void initContent() {
    EclipseTableColumn[] cols = new EclipseTableColumn[3];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Entity ID", false, 10);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Entity Name", false, 38);
    cols[2] = TableColumnFactory.createReadOnlyColumn("Entity Address", false, 38);
    TableView[] views = new TableView[1];
    views[0] = new TableView("Default", new int[] { 0, 1, 2 });
    viewManager = new DefaultViewManager(cols, views, this);
    table = new EclipseTable(viewManager, false);
    table.setGraphEnabled(false);
    EclipseStatusBar bar = new EclipseStatusBar();
    String en_text = "Customer : ";
    // Any type other than "V" is labelled as a customer in the status bar, but only "C" and "V"
    // get a popup item and a title.
    if (cus_type.equals("V")){
      en_text = "Vendor : ";
    }
    bar.add(en_text, new JLabel(cus_id), 0.3);
    bar.add("", new JLabel(""), 0.4);
    bar.add("", table.getLineInfoComponent(), 0.3);
      
    if (cus_type.equals("C")){
      table.addPopupItem("Customer Maintenance",this,true);
      setTitle("Ship-To Customer List");
    } else if (cus_type.equals("V")){
      table.addPopupItem("Vendor Maintenance",this,true);
      setTitle("Ship-From Vendor List");
    }

    setLayout(new BorderLayout());
    add(bar, BorderLayout.SOUTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
  }

  @Override
  public void frameOpened(EclipseFrameEvent e) {
    display();
  }

  protected void display() {
    table.clearTable();
    int ct = ship_tos.dcount(1);
    // Seen-ID list, seeded with cus_id so the entity's own ID is never listed. For example,
    // ship_tos [A, B, A, cus_id] yields rows for A and B only.
    EDynArray e = new EDynArray(cus_id);
    for (int i = 1; i <= ct; i++) {
      String shipto = ship_tos.toString(1, i);
      int pos = Tools.locate(shipto, e, 1, 0);
      if (pos <= 0) {
        // The ID is recorded before its record is read, so an ID whose record is missing or hidden
        // is still not read a second time.
        e.set(1, -1, shipto);
        EDynArray cus = Tools.readRecord("ENTITY", shipto);
        // Missing records never show. A true value in attribute 132 hides a record unless the
        // option is ticked.
        if ((cus != null) && (displayExcludedFromIndex.isSelected() || !Tools.uniBoolean(cus.get(132)))) {
          EDynArray row_data = new EDynArray();
          row_data.set(1, 1, shipto);
          row_data.set(1, 2, cus.get(1, 1));
          row_data.set(1, 3, cus.get(2, 1, 1));
          table.addRow(row_data);
        }
      }
    }
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  @Override
  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F');
    if (cus_type.equals("C")){
      menus[0].addItem("Customer Maintenance", KeyEvent.VK_C, 0, this);
    } else if (cus_type.equals("V")){
      menus[0].addItem("Vendor Maintenance", KeyEvent.VK_V, 0, this);
    }

    menus[0].addSeparator();
    menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

    menus[1] = new EMenu("Options", 'P', this, this);
    displayExcludedFromIndex = menus[1].addCheckBoxItem("Display Excluded From Index", KeyEvent.VK_D, 0, false, false);
    // The check box starts ticked unless the EXCLUDE.INDEX.SHIPTO control flag is true.
    displayExcludedFromIndex.setSelected(!Tools.uniBoolean(Tools.readControlRecord("EXCLUDE.INDEX.SHIPTO")));

    return menus;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Customer Maintenance")) {
      // Without a selected row the command does nothing.
      int row = table.getSelectedRow();
      if (row < 0){
        return;
      }
        EclipseWindowController.showDialog(this, new CustomerMaint(table.getIDValueAt(row, 0)),false);
    } else if (e.getActionCommand().equals("Vendor Maintenance")) {
      int row = table.getSelectedRow();
      if (row < 0){
        return;
      }
        EclipseWindowController.showDialog(this, new VendorMaint(table.getIDValueAt(row, 0)),false);
    } else if (e.getActionCommand().equals("Display Excluded From Index")) {
      display();
    } else if (e.getActionCommand().equals("Exit")) {
      closeWindow();
    }
  }
}
