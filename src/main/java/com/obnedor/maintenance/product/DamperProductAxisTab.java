/*
 * Holds two one-column number tables, heights on the left and widths on the right, for a damper
 * product's axis values. Callers load each table through the setters, which also record the loaded
 * data as the baseline. inputValueChanged rejects a value that is already in another row of the
 * same table, either deleting the new row or restoring the old value. isChanged compares the
 * current non-blank values against that baseline, and clearChanged moves the baseline to the
 * current data.
 */
package com.obnedor.maintenance.product;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Tab holding the height and width tables of a damper product.
 */
public class DamperProductAxisTab extends Switchable 
						 implements  TableInputChangeListener 
{

	private EclipseTable heightTable, widthTable;
	private boolean changed = false;
	private EDynArray origWidthTable, origHeightTable;

	public DamperProductAxisTab()
	{
		setLayout(new BorderLayout());
		add(createTables(), "Center");
	}
	
	/**
	 * Both tables share this object as their listener; inputValueChanged tells them apart by the
	 * source model.
	 */
	public JPanel createTables()
	{
		
		EclipseTableColumn widthCols[] = new EclipseTableColumn[1];
		EclipseTableColumn heightCols[] = new EclipseTableColumn[1];

		widthCols[0] = TableColumnFactory.createNumberColumn("Width (in Inches)",5,0, 0,
											true,-1);
		heightCols[0] = TableColumnFactory.createNumberColumn("Height (in Inches)",5,0, 0,
											true,-1);

		widthTable = new EclipseTable(widthCols,true);
		widthTable.addTableInputChangeListener(this);
			
		heightTable = new EclipseTable(heightCols,true);
		heightTable.addTableInputChangeListener(this);

		JPanel gridPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;gc.gridy = 0;gc.weighty = 1;gc.ipadx = 1;gc.anchor = GridBagConstraints.NORTH;
		gc.fill = GridBagConstraints.BOTH;gc.insets = new Insets(2,2,2,2);
			
		gc.weightx = 1;gridPanel.add(heightTable.getScrollContainer(), gc);
		
		gc.gridx++;gridPanel.add(widthTable.getScrollContainer(), gc);
		
		return gridPanel;
	}
	
	/**
	 * The last table row is not read, and each kept value stays at its row position, so values in
	 * rows 1 and 3 with row 2 blank land at positions 1 and 3 with an empty gap.
	 */
	public EDynArray getWidthTableData()
	{
		EDynArray scrubbedData = new EDynArray();
		int ct = widthTable.getData().dcount()-1;
			
		for (int i=1;i<=ct;i++) {
			if (!widthTable.getData().get(i,1,1).equals("")) {
				scrubbedData.set(i,widthTable.getData().get(i,1,1));
			}
		}
		
		return scrubbedData;
	}
	
	public EDynArray getHeightTableData()
	{
		EDynArray scrubbedData = new EDynArray();
		int ct = heightTable.getData().dcount()-1;
			
		for (int i=1;i<=ct;i++) {
			if (!heightTable.getData().get(i,1,1).equals("")) {
				scrubbedData.set(i,heightTable.getData().get(i,1,1));
			}
		}
		
		return scrubbedData;
	}

	/**
	 * The data passed in becomes the baseline that isChanged compares against.
	 */
	public void setWidthTableData(EDynArray data)
	{
		origWidthTable = data;
		widthTable.setData(data);	
	}

	public void setHeightTableData(EDynArray data)
	{
		origHeightTable = data;
		heightTable.setData(data);	
	}

	/** Displays the given component within a titled border. */
	protected JPanel createTitledBox(String title, Component com1)
	{
		JPanel p = new JPanel(new BorderLayout());
 		p.add(com1, "Center");
	   	p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		if (evt.getSource().equals(heightTable.getModel())) {
			// A positive locate result means the new value is already in the list; when no other
			// row holds it, the match is the edited row itself, so nothing is rejected.
			if (Tools.locate(evt.getNewID(),getHeightTableData(),0) > 0) {
				if (!isInOtherRow(heightTable, evt)) {
					return;
				}
				// A duplicate typed into a new, empty row removes that row; a duplicate replacing
				// an existing value puts the old value back. In both cases the changed flag is
				// left alone.
				if (evt.getOldID().equals("")) {
					heightTable.deleteRow(evt.getRow());
				} else {
					heightTable.setValueAtAbsolute(evt.getOldID(),evt.getRow(),evt.getColumn(),false);
				}
				return;
			}
		}
		else if (evt.getSource().equals(widthTable.getModel())) {
			if (Tools.locate(evt.getNewID(),getWidthTableData(),0) > 0) {
				if (!isInOtherRow(widthTable, evt)) {
					return;
				}
				if (evt.getOldID().equals("")) {
					widthTable.deleteRow(evt.getRow());
				} else {
					widthTable.setValueAtAbsolute(evt.getOldID(),evt.getRow(),evt.getColumn(),false);
				}
				return;
			}
		}
		changed = true;
	}

	/**
	 * The event row is zero-based while table data rows start at 1, hence the offset; blank rows
	 * and the last row are not checked.
	 */
	private boolean isInOtherRow(EclipseTable table, TableInputChangeEvent evt)
	{
		EDynArray data = table.getData();
		int ct = data.dcount()-1;
		for (int i=1;i<=ct;i++) {
			if (i != evt.getRow()+1 && !data.get(i,1,1).equals("")
					&& data.get(i,1,1).equals(evt.getNewID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With both baselines loaded, any difference from them counts as a change and otherwise the
	 * flag decides; with either baseline missing, any non-blank value counts as a change and the
	 * flag is ignored.
	 */
	public boolean isChanged()
	{
		if ((origWidthTable != null) && (origHeightTable != null)) {
			if (!origWidthTable.equals(getWidthTableData()) ||
				!origHeightTable.equals(getHeightTableData())) {
				return true;
			}
		}
		else {
			if (getWidthTableData().dcount() > 0 || getHeightTableData().dcount() > 0) {
				return true;
			}
			else {
				return false;
			}								
		}
		return changed;
	}

	/**
	 * Takes the current non-blank values as the new baseline, so a later isChanged reports only
	 * edits made after this call.
	 */
	public void clearChanged()
	{
		origWidthTable = getWidthTableData();
		origHeightTable = getHeightTableData();
		changed = false;
	}


	@Override
	public void setViewOnly(boolean viewOnly)
	{
		widthTable.setEditable(!viewOnly);
		heightTable.setEditable(!viewOnly);
	}
	
}
