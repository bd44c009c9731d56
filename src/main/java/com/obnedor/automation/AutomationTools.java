/*
 * Finds a component by ID with a depth-first search of a pane's component tree. It also moves a
 * table's selection one cell to the right or one row down and reports whether the move took
 * effect. selectTableNext uses findComponent to locate its table.
 */
package com.obnedor.automation;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.table.EclipseTable;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * This class provides the facility to search the required ContentPane component.
 * 
 */
public class AutomationTools {
  private AutomationTools() {}

  public static Component findComponent(ContentPane container, String name) {
    return findComponentByName(container, name);
  }


  /**
   * Searches child components in order. A child matches if it is an EComponent whose help ID
   * equals name, or if its component name equals name. Otherwise its own children are searched
   * before the next sibling, so the first match in that order wins. Returns null for a container
   * with no children or when nothing matches.
   */
  public static Component findComponentByName(JComponent content, String name) {
    Component[] comps = content.getComponents();
    if ( comps==null || comps.length==0) {
      return null;
    }
    for(int i=0; i<comps.length; i++) {
      if (comps[i] instanceof JComponent &&
          comps[i] instanceof EComponent &&
          ((EComponent)comps[i]).getHelpID().equals(name))
      {
        return comps[i];
      } else if ( name.equals(comps[i].getName()) ) {
       return comps[i];
      } else if ( comps[i] instanceof JComponent ) {
        // dig deeper
       Component c = findComponentByName((JComponent)comps[i], name);
       if ( c!=null ) { // found
         return c;
       }
      }
    }
    return null;
  }
  
	
  /**
   * With column true, the selection moves one cell right in the current row. Otherwise it moves
   * one row down, in column 0 when selFirstColumn is set. No selection counts as row 0, column 0,
   * so a row move from no selection selects row 1. Returns false for an empty table or at the last
   * column or row. Also returns false if afterwards the table is not the focus owner or the
   * selection is not on the target cell.
   */
  public static boolean selectTableNext(ContentPane content, String tableID, 
      boolean column, boolean selFirstColumn) throws SolarRobotException
  {
    Component comp = findComponent(content, tableID);
    if ( comp==null ) {
      throw new SolarRobotException("Cannot find table with ID: "+tableID);
    }
    if (!(comp instanceof EclipseTable)) {
      throw new SolarRobotException("Component with ID: "+tableID+" is not of type EclipseTable");
    }
    EclipseTable table = (EclipseTable) comp;
    
    if ( table.getRowCount()<=0 ) {
      return false;
    }
    if ( table.getColumnCount()<=0 ) {
      return false;
    }
    int row = table.getSelectedRow();
    int col = table.getSelectedColumn();
    if ( col<0 ) {
      col = 0;
    }
    if ( row<0 ) {
      row = 0;
    }
        
    if ( column ) {
      if ( col<table.getColumnCount()-1 ) {
        table.selectCellAt(row, col+1);
        return table.isCurrentFocusOwner() && table.getSelectedColumn()==col+1 && table.getSelectedRow()==row;
      } else {
        return false;
      }
    } else {
      if ( selFirstColumn ) {
        col = 0;
      }
      if ( row<table.getRowCount()-1 ) {
        table.selectCellAt(row+1, col);
        return table.isCurrentFocusOwner() && table.getSelectedColumn()==col && table.getSelectedRow()==row+1;
      } else {
        return false;
      }
    }
  }
}
