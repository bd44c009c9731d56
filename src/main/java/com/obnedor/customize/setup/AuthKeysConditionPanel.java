/*
 * Edits the authorization-key conditions of a field configuration as a two-column table of key and
 * level. Available keys and their level ranges come from the shared rules cache; the key column
 * validates against that list, and the level column is editable only for keys that have a level
 * range. Each accepted cell edit and each row deletion rewrites the whole key list into the
 * configuration, and selecting a row shows that key's allowed levels in the status bar.
 */
package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.customize.rules.RulesCache;
import com.obnedor.files.SolarFieldUDConfig;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AuthKeysConditionPanel extends AbstractConditionPanel  implements ListSelectionListener   {

  private EclipseTable authTable;
  private JLabel assign_levels_label;
  private EDynArray keys;
  private EDynArray levels;

  public AuthKeysConditionPanel(ContentPane parent,SolarFieldUDConfig fieldConfig, boolean is_exception) {
    super(parent,fieldConfig, is_exception);
    // These are null if the auth key load failed; empty lists are used instead.
    keys = RulesCache.getInstance().getAllAuthKeys();
    levels = RulesCache.getInstance().getAllAuthKeyLevels();
    if (keys == null) {
      keys = new EDynArray();
    }
    if (levels == null) {
      levels = new EDynArray();
    }
    
    // The table must exist before the status bar, which embeds the table's line-info component,
    // and before the stored keys are loaded into it.
    createTable();
    EclipseStatusBar assign_bar = createStatusBar();
   
    setLayout(new BorderLayout());
    add(authTable.getScrollContainer(), BorderLayout.CENTER);
    add(assign_bar, BorderLayout.SOUTH);
    
    EDynArray table_data = fieldConfig.getAuthKeys(is_exception);
    authTable.setData(table_data);
  }
  
  protected EclipseStatusBar createStatusBar() {
    EclipseStatusBar assign_bar = new EclipseStatusBar();
    
    assign_levels_label = new JLabel();
    assign_bar.add("", assign_levels_label, .7);
    assign_bar.add("",authTable.getLineInfoComponent(), .3);

    return assign_bar;
  }
  
  protected void createTable() {
    EclipseTableColumn cols[] = new EclipseTableColumn[2];
    
    String availKeys = keys.toString();
    availKeys =  availKeys.replace('\u00fe', ',');
    
    cols[0] = TableColumnFactory.createInputTableColumn("Auth Key", new Validation("D:," + availKeys,""), 40, true, false, true, 20);
    cols[1] = TableColumnFactory.createNumberColumn("Level", 3, 0, 0, true, 10);

    authTable = new EclipseTable(cols);
    
    authTable.addTableInputChangeListener(this);
    authTable.getSelectionModel().addListSelectionListener(this);
    
    authTable.setEditabilityVerifier(new EditabilityVerifier() {
      public boolean verifyEditability(int row, int col) {
        // The level column is locked when the row has no key, when the key starts with "*", or
        // when the key's level range is empty; every other cell stays editable.
        if (col == 1) {
          String key = authTable.getDisplayValueAt(row, 0);
          if (key.equals("")) {
            return false;
          } else if (key.startsWith("*")) {
            return false;
          } else {
            int keyPos = Tools.locate(key, keys, 1);
            String availLevels = levels.get(keyPos, 1).toString();
            if (availLevels.equals("")) { 
              return false;
            }
          }
        }
        return true;
      }
    });
    
    authTable.addTableRowListener(new TableRowListener() {
      public void tableRowChanged(TableRowEvent evt) {
        // Deletions are saved at once, so the stored list drops the removed row.
        if (evt.getType() == TableRowEvent.ROW_DELETED) {
          saveChanges();
        }
      }
    });
  }
  
  public void inputValueChanged(TableInputChangeEvent evt) {
    int row = evt.getRow();
    int col = evt.getColumn();

    String key = authTable.getDisplayValueAt(row, 0);
    int level = Tools.uniInt(authTable.getDisplayValueAt(row, 1));
    
    // If the key is not in the list, the level lookups below fail; the exceptions are caught and
    // treated as an empty range and a default of 0.
    int keyPos = Tools.locate(key, keys, 1);
    String availLevels;
    
    try {
      availLevels = levels.get(keyPos, 1).toString();
    } catch (IndexOutOfBoundsException ex) {
      availLevels = "";
    }
    
    // The range text is "min-max"; for "1-5" minLevel is 1 and maxLevel is 5.
    int minLevel = Tools.uniInt(Tools.field(availLevels, '-', 1)); 
    int maxLevel = Tools.uniInt(Tools.field(availLevels, '-', 2));

    // Choosing a key fills in its default level, raised to the minimum when lower: with range
    // "2-9" and default 0 the level becomes 2, and a result below 1 leaves the cell blank.
    if (col == 0) {
      int dfltLevel;
      try {
        dfltLevel = Tools.uniInt(levels.get(keyPos, 2).toString());
      } catch (IndexOutOfBoundsException ex) {
        dfltLevel = 0;
      }
      if (dfltLevel < minLevel) {
        dfltLevel = minLevel;
      }
      authTable.setValueAt(dfltLevel < 1 ? "" : dfltLevel, row, 1);
      assign_levels_label.setText("Levels : "+availLevels);
    } else if (col == 1) {
      // Clearing the level restores the old value. A level outside the range is clamped to the
      // nearest bound and the method returns without saving here, so with range "1-5" an entry of
      // 7 becomes 5.
      if (evt.getNewID().isEmpty()) {
        authTable.setValueAtAbsolute(evt.getOldID(), row, col, false);
        return;
      }
      if (level < minLevel) { 
        authTable.setValueAt(minLevel, row, 1);
        return;
      } 
      if (level > maxLevel) { 
        authTable.setValueAt(maxLevel, row, 1); 
        return; 
      }
    }  
    
    saveChanges();
  }
  
  /**
   * Rebuilds the list from every row's stored values, skipping rows with no key and numbering
   * entries without gaps: keys in rows 0 and 2 with row 1 empty become entries 1 and 2. The whole
   * list replaces the configuration's exception keys or execute keys.
   */
  protected void saveChanges() {
    EDynArray authKeys = new EDynArray();
    int attb = 1;
    
    for (int row = 0; row < authTable.getRowCount(); row++) {
      String key = authTable.getIDValueAtAbsolute(row, 0).toString();
      String level = authTable.getIDValueAtAbsolute(row, 1).toString();

      if (!key.isEmpty()) {
        authKeys.set(attb,1,key);
        authKeys.set(attb,2,level);

        attb++;
      }
    }
    fieldConfig.setAuthKeys(authKeys, is_exception);
  }
  
  public void valueChanged(ListSelectionEvent ev)  {
    Object src = ev.getSource();
    
    if (src.equals(authTable.getSelectionModel())) {
      // Nothing is shown while no row is selected; a blank key or a "*" key shows an empty range.
      if (authTable.getSelectedRow() < 0) {
        return;
      }
      
      String key = authTable.getDisplayValueAt(authTable.getSelectedRow(), 0);
      String availLevels = "";
      
      if (key.equals("") || key.startsWith("*")) {
        availLevels = "";
      } else {
        int keyPos = Tools.locate(key, keys, 1);
        availLevels = levels.get(keyPos, 1).toString();
      }
      assign_levels_label.setText("Levels : "+availLevels);
    }
  }
}
