/*
 * Builds a two-table settings panel: a range table of modifiers on the left and a five-row factor
 * grid on the right, each under a label that the subclass supplies. setData loads both tables from
 * dynamic arrays, and getModifierData and getFactorData turn the screen contents back into that
 * same layout. Edits in either table set a shared isChanged flag, which setData and resetChanged
 * clear. The tables are created in the constructor, so every other method depends on it having
 * finished.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.EclipseRangeTable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

abstract public class AbstractCubeSettings extends JPanel implements TableInputChangeListener, TableRowListener {
	private EclipseTable factors;
	private EclipseRangeTable modifiers;
	/**
	 * Set by either table's listener callback and cleared only by setData or resetChanged.
	 */
	private boolean isChanged;
	private ContentPane parent;
	
	public AbstractCubeSettings(ContentPane parent) {
		// Must be assigned before createModifiersTable runs, because that method passes parent to
		// the range table.
		this.parent = parent;
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = 0;
		gc.insets = new Insets(5,5,5,5);
		gc.weightx = 1.0D;
		gc.weighty = 0.0D;
		//add labels
		add(new JLabel(getCubeModifierName()),gc);
		add(new JLabel(getCubeFactorName()), gc);
		//add tables
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 0.5D;
		gc.weighty = 1.0D;
		gc.gridy = 1;
		// With gridx RELATIVE, the modifiers table sits in column 0 and the factors table in
		// column 1, each under its label from row 0.
		add(createModifiersTable(),gc);
		add(createFactorsTable(),gc);
		
		// Both tables exist at this point, so loading an empty set fills the factor label column
		// and starts with isChanged false.
		EDynArray empty = new EDynArray();
		setData(empty,empty);
	}
	
	abstract protected String getCubeModifierName();
	
	abstract protected String getCubeFactorName();
	
	public void setEditable(boolean editable) {
		modifiers.setEditable(editable);
		factors.setEditable(editable);
	}
	
	/**
	 * Each modifier row's max comes from the next row's min. For example, input rows (0, 1.10),
	 * (5, 1.20), (10, 1.30) give maxes 5, 10 and blank, with modifiers 1.10, 1.20 and 1.30, so the
	 * last range is open-ended.
	 */
	public void setData(EDynArray modifierData, EDynArray factorData) {
		//reformat modifier data so it will show up in the proper location on screen
		//the max of each row is taken from the min of the following field
		//pad with a leading field when the first min value isn't 0
		int first_min_value = Tools.uniInt( modifierData.toString(1,1) );
		if ( first_min_value != 0 ) {
			modifierData.insert(1, 0);
		}
		EDynArray modifierMaxData = new EDynArray();
		EDynArray modifierModValues = new EDynArray();

		for( int i=1; i<=modifierData.dcount(); i++ ) {
			modifierMaxData.set(i, modifierData.get(i+1, 1));
			modifierModValues.set(i, modifierData.get(i, 2));
		}
		
		modifiers.setData(modifierModValues, modifierMaxData);
		
		// Inserting the visibility labels as value 1 shifts each factor row right by one, so input
		// column 1 lands under Core A.
		EDynArray newData = new EDynArray(factorData);
		//force column 1 of factor data to be very high->very low
		newData.insert(1,1,"Very High");
		newData.insert(2,1,"High");
		newData.insert(3,1,"Medium");
		newData.insert(4,1,"Low");
		newData.insert(5,1,"Very Low");
		factors.setData(newData);
		
		isChanged = false;
	}
	
	/**
	 * Inverts setData: the first row's min is forced to 0, each later min is the previous row's
	 * column-1 value, and the modifier comes from column 2. A single row with a blank modifier
	 * counts as an empty table.
	 */
	public EDynArray getModifierData() {
		EDynArray modData = new EDynArray();
		//if table is empty, pass back the empty EDynArray
		if ( modifiers.getRowCount() == 1 && modifiers.getIDValueAt(0,2).equals("") ) {
			return modData;
		}
		//otherwise, pass back proper format
		for ( int i=0; i < modifiers.getRowCount(); i++ ) {
			if ( i == 0 ) {
				//we need to pass 0 as the Min value on the first row
				modData.set(1,1,0);
			} else {
				modData.set(i+1, 1, modifiers.getIDValueAt(i-1,1));
			}
			modData.set(i+1, 2, modifiers.getIDValueAt(i,2));
		}
		
		return modData;
	}
	
	public EDynArray getFactorData() {
		EDynArray factData = new EDynArray();
		// Column 0 holds the read-only labels and is skipped, so columns 1 to 4 come back in the
		// same positions setData accepts. Blank cells are left unset.
		for (int row = 0; row < 5; row++) {
			for (int col = 1; col < 5; col++) {
				if (!factors.getIDValueAt(row, col).isEmpty()) {
					factData.set(row + 1, col, factors.getIDValueAt(row, col));
				}
			}
		}
		return factData;
	}
	
	public void resetChanged() {
		isChanged = false;
	}
	
	public boolean isChanged() {
		return isChanged;
	}
	
	public boolean isRangeTableComplete() {
		return modifiers.isTableComplete();
	}
	
	private Container createFactorsTable(){
		EclipseTableColumn[] cols = {
				TableColumnFactory.createReadOnlyColumn("Visibility", false, 10),
				TableColumnFactory.createNumberColumn("Core A", 2, 2, true, 10),
				TableColumnFactory.createNumberColumn("Core B", 2, 2, true, 10),
				TableColumnFactory.createNumberColumn("Non-Core C", 2, 2, true, 10),
				TableColumnFactory.createNumberColumn("Non-Core D", 2, 2, true, 10)	
		};
		
		factors = new EclipseTable(cols, false, false);
		factors.setHelpID("priceCubeTable");
		factors.addTableInputChangeListener(this);
		factors.setEnterToTabMap();
		
		return factors.getScrollContainer();
	}
	
	//create ranges table for modifiers as an EclipseRangeTable
	private Container createModifiersTable(){
		EclipseTableColumn[] cols = {
			TableColumnFactory.createNumberColumn("Modifier", 2, 2, true, 30)
		};
		
		modifiers = new EclipseRangeTable(parent, cols, 2, 2, EclipseRangeTable.RangeOptions.LESS_THAN_MAX);
		modifiers.addTableInputChangeListener(this);
		modifiers.setHelpID("modifiersTable");
		modifiers.addTableRowListener(this);
		//change the column names
		modifiers.setMinimumColumnTitle("Min");
		modifiers.setMaximumColumnTitle("<Max");
		//resize the columns
		modifiers.setMinimumColumnPreferredWidth(200);
		modifiers.setMaximumColumnPreferredWidth(200);
		
		return modifiers.getScrollContainer();
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		isChanged = true;
	}

	@Override
	public void tableRowChanged(TableRowEvent evt) {
		isChanged = true;
	}
	
	public void setTablesEditable(boolean editable) {
		factors.setEditable(editable);
		modifiers.setEditable(editable);
	}
	
}
