/*
 * Edits a titled table of price lines, with the line ID in column 0 and its description in column
 * 1, and reacts to each cell change in inputValueChanged. An entry whose ID already appears in
 * another row is rolled back to its old ID and display text. That row is reported by its 1-based
 * number, and ok_to_set is set to false. Any change that is kept sets changed.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A titled dialog holding a table of price lines, with an ID column and a
 * description column.  Duplicate price lines are rejected.
 */
public class PriceLineInput extends MultiplePricelineInputDialog implements ActionListener{

  /**
   * Creates the input with no initial price lines.
   * @param title of the pane
   */
  public PriceLineInput(String title){
    this(title, null);
  }

  /**
   * Creates the input with the given initial price lines.
   * @param title of the pane
   * @param ids the initial price line IDs
   */
  public PriceLineInput(String title, EDynArray ids){
    this.title = title;
    this.init_ids = ids;
    suppress_display = true;
  }
  
  
  public void initContent(){
    super.initContent();
    // A view-only dialog gets " [View Only]" appended to its title.
    if(isViewOnly()){
        setTitle(title+" [View Only]");
      }else{
        setTitle(title);
      }
  }

  public Component[] getExternalMenus(){
    // Keeps only the first menu the superclass supplies, cast to EMenu.
    EMenu[] menus = new EMenu[1];
    menus[0] = (EMenu)super.getExternalMenus()[0];
    return menus;
  }
  
  public void actionPerformed(ActionEvent ev){
    super.actionPerformed(ev);
  }

  public void inputValueChanged(TableInputChangeEvent e){
    int row = e.getRow();
    int col = e.getColumn();
    // An edited ID is compared with column 0 of every other row, and a blank ID is never treated
    // as a duplicate.
    if(col == 0){
      for(int i=0; i < pricetable.getRowCount(); i++){
        if(i != row && pricetable.getDisplayValueAt(row, col).equals(pricetable.getDisplayValueAt(i, 0)) && !pricetable.getDisplayValueAt(row, col).equals("")){
          pricetable.setIDValueAt(e.getOldID(), row, 0, false);
          pricetable.setDisplayValueAt(e.getOldDisplayString() , row, 0, false);
          EclipseOptionPane.showErrorMessage("inputValueChanged", this, "Already exists at row "+(i+1), "Error");
          i = pricetable.getRowCount()+100;
          ok_to_set = false;
          return;
        }
      }
      // The new ID's position in ids picks the matching entry of descriptors value 1, which fills
      // the description cell of the same row.
      int x = Tools.locate(e.getNewID() , ids , 1, 0);
      EDynArray desc = descriptors.get(1, x);
      pricetable.setDisplayValueAt(desc , row, 1, false);
    }else if(col == 1){
      // A picked description arrives as "ID -- text", so "ABC -- Widgets" gives ID "ABC" and
      // description "Widgets". Text without the separator leaves both empty, and both cells of the
      // row are then cleared.
      String[] full_desc = (e.getNewID()).split(" -- ");
      String idStr = "";
      String descStr = "";
      if(full_desc.length > 1){
        idStr = full_desc[0];
        descStr = full_desc[1];
        for(int i=0; i < pricetable.getRowCount(); i++){
          if(i != row && idStr.equals(pricetable.getDisplayValueAt(i, 0)) && !idStr.equals("")){
            pricetable.setIDValueAt(e.getOldID(), row, 1, false);
            pricetable.setDisplayValueAt(e.getOldDisplayString() , row, 1, false);
            EclipseOptionPane.showErrorMessage("inputValueChanged", this, "Already exists at row "+(i+1), "Error");
            i = pricetable.getRowCount()+100;
            ok_to_set = false;
            return;
          }
        }
      }
      
      pricetable.setDisplayValueAt(idStr , row, 0, false);
      pricetable.setDisplayValueAt(descStr , row, 1, false);
      pricetable.setIDValueAt(idStr , row, 0, false);
      pricetable.setIDValueAt(descStr , row, 1, false);
    }
    changed = true;
  }


  protected String     title;
}
