/*
 * A condition editor whose table rows each hold a data element, an operator, a value and an And/Or
 * connector. setFilterData must be called before initContent, because buildTable loads filterData
 * into the table only once; getFilterData reads back the rows currently in the table. Choosing a
 * data element on a row with no operator fills in "=" and "OR" as defaults.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseStatusBar;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDWFilterBuilder extends ContentPane implements TableInputChangeListener{
	
	  public void initContent(){
		  setTitle("Filter Builder");
		  
		  setLayout(new BorderLayout());
		  
		  add(buildTable(), BorderLayout.CENTER);		  
	  }
	
	  private Component buildTable(){
		  // Display texts and operator codes are kept in parallel and in the same order, and each
		  // text starts with its code, such as "<=Less Than or Equal To" for "<=".
		  EDynArray validOperations = new EDynArray();
		  validOperations.append("= Equal To");
		  validOperations.append("# Not Equal To");
		  validOperations.append("< Less Than");
		  validOperations.append("> Greater Than");
		  validOperations.append("<=Less Than or Equal To");
		  validOperations.append(">=Greater Than or Equal To");
		  
		  EDynArray validOperationsIDs = new EDynArray();
		  validOperationsIDs.append("=");
		  validOperationsIDs.append("#");
		  validOperationsIDs.append("<");
		  validOperationsIDs.append(">");
		  validOperationsIDs.append("<=");
		  validOperationsIDs.append(">=");
		  
		  EclipseTableColumn[] cols = new EclipseTableColumn[4];
		  cols[0] = TableColumnFactory.createInputTableColumn("Data Element", new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"), 35, false, false, true, 30);
		  // The column width of 2 fits the longest code, "<=" or ">=".
		  cols[1] = TableColumnFactory.createInputTableColumn("Operation", new DataValidation(validOperationsIDs.lower(1), validOperations.lower(1)), 2, false, false, true);
		  cols[2] = TableColumnFactory.createInputTableColumn("Value", null, 19, false, false, true, 30);
		  // The choices begin with an empty entry before AND and OR, so the connector can be left
		  // blank.
		  cols[3] = TableColumnFactory.createInputTableColumn("And/Or", new DataValidation(",AND,OR"), 3, false, false, true, 5);
		  
		  table = new EclipseTable(cols, true, false);
		  table.addTableInputChangeListener(this);
		  table.setEnterToTabMap();
		  
		  // filterData is read only here, so later setFilterData calls do not change the table.
		  table.setData(filterData);
		  
		  JPanel outPanel = new JPanel(new BorderLayout());
		  outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		  outPanel.add(createStatusBar(), BorderLayout.SOUTH);
		  
		  return outPanel;
	  }
	  
	  protected EclipseStatusBar createStatusBar(){
		  EclipseStatusBar bar = new EclipseStatusBar();
		  bar.add("", new JLabel(""), 0.9);
		  bar.add("", table.getLineInfoComponent(), 0.1);
		  
		  return bar;
	  }

	  /**
	   * Returns the table's current rows, not the array handed to setFilterData.
	   */
	  public EDynArray getFilterData() {
		  return table.getData();
	  }

	  public void setFilterData(EDynArray filterData) {
		  this.filterData = filterData;
	  }
	  
	  public void inputValueChanged(TableInputChangeEvent evt){
		  int row = evt.getRow();
		  
		  // Only data element edits trigger defaults, and only on rows whose operator is still
		  // empty, so chosen operators and connectors are never overwritten.
		  if(evt.getColumn() == 0){
			  if(table.getIDValueAt(row, 1).isEmpty()){
				  table.setValueAtAbsolute("=", row, 1, false);
				  table.setValueAtAbsolute("OR", row, 3, false);
			  }
		  }
	  }
	  
	  private EDynArray filterData = new EDynArray();
	  private EclipseTable table;
	  private static final long serialVersionUID = 1L;
}
