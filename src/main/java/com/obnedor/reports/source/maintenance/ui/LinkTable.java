/*
 * Table of file links for a Source. loadData builds one row for each distinct pair of data-object
 * file and data object, skipping the source's own file in field 4. A row's dictionary is filled
 * from field 15 wherever field 14 holds a matching path. Only the Use Dictionary column is edited,
 * through LinkDictValidation, which the editability verifier points at the row's files before each
 * edit. saveTableData writes the rows back into fields 14 and 15 in table order.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.reports.source.maintenance.DataObject;
import com.obnedor.reports.source.maintenance.Source;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

public class LinkTable extends JPanel {
	protected EclipseTable linkTable;
	protected LinkDictValidation dictVal=new LinkDictValidation();
	protected EDynArray ctrlIds=new EDynArray(), ctrlDisplays=new EDynArray();

	public LinkTable() {
		super(new BorderLayout());
		init();
		this.add(linkTable.getScrollContainer(), BorderLayout.CENTER);

		linkTable.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent e) {
				// In the dictionary column, a picked "FILE~DICT" is cut to the part after the
				// tilde; a value with a leading tilde is left unchanged.
				if (e.getColumn() == 3) {
					if (e.getNewID().indexOf((char) 126) > 0) {
						linkTable.setValueAtAbsolute(Tools.field(e.getNewID(), "~", 2), e.getRow(), e.getColumn());
					}
				}
			}
		});
	}

	protected void init() {
		EDynArray promptControl = Tools.readControlRecord("PROMPT.CONTROL");
		int idex = 1;
		// Loads PROMPT.CONTROL attributes 2 to 10 into nine entries: ctrlIds holds the attribute
		// numbers as text, and ctrlDisplays holds the first value of each.
		for (int i = 2; i <= 10; i++) {
			ctrlIds.set(1, idex, i + "");
			ctrlDisplays.set(1, idex, promptControl.toString(i, 1));
			idex++;
		}

		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("From File", false, 15);
		cols[1] = TableColumnFactory.createReadOnlyColumn("To File", false, 15);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Data Object", false, 18);
		cols[3] = TableColumnFactory.createInputTableColumn("Use Dictionary", dictVal, -1, true, false, true, 25);

		linkTable = new EclipseTable(cols, false);
		
		linkTable.setEditabilityVerifier(new EditabilityVerifier() {
			
			// setFiles runs before the check so the validator sees this row's files. Columns 2 and
			// above are editable only when both file cells are non-empty.
			public boolean verifyEditability(int row, int col) {
				if(col>1){
					dictVal.setFiles(linkTable.getIDValueAt(row,0), linkTable.getIDValueAt(row,1));
					if(!linkTable.getIDValueAt(row,0).equals("") && !linkTable.getIDValueAt(row,1).equals("")){
						if(col>3 && !dictVal.isBuildingLink())return false;
					}
					else return false;
				}
				return true;
			}
		});
	}

	/**
	 * Each dictionary entry is "FILE~DICT", and its file part is used. fns keeps
	 * "file~dataObjectId" keys, so one data object citing CUST twice gives one row, while two
	 * objects citing CUST give two.
	 */
	protected void loadData(Source source, ArrayList<DataObject> list) {
		EDynArray tdata = new EDynArray();
		EDynArray fns=new EDynArray();
		int idex = 1;
		int ct=0;
		for (DataObject dj : list) {
			EDynArray dictList = dj.getEField(3);
			ct = dictList.dcount(1);
			for (int i=1;i<=ct;i++) {
				String file = Tools.field(dictList.toString(1,i), "~", 1);
				int pos=fns.locate(file+"~"+dj.getId(),0);
				if(pos<1 && !file.equals(source.getField(4))){
					fns.set(-1, file+"~"+dj.getId());
					tdata.set(idex, 1, source.getField(4));
					tdata.set(idex, 2, file);
					tdata.set(idex, 3, dj.getId());

					// The matching path's value position selects subvalue 1 of field 15 for the
					// dictionary column; without a match the column stays empty.
					int filePos = findFilePos(source, file, dj.getId());
					if (filePos > 0) {
						tdata.set(idex, 4, source.getField(15, filePos, 1));
					}
					idex++;
				}
			}
		}
		linkTable.setData(tdata);
	}

	protected void loadData(Source source) {
		// Field 13 holds one data object id per value.
		EDynArray doIds = source.getEField(13);
		ArrayList<DataObject> list = new ArrayList<DataObject>();
		int ct = doIds.dcount(1);
		for (int i=1;i<=ct;i++) {
			list.add(DataObject.getDO(doIds.toString(1,i,1)));
		}
		loadData(source, list);
	}

	/**
	 * Returns the 1-based value position in field 14 whose subvalue 2 equals the file and subvalue
	 * 3 the data object id, or -1 when none matches.
	 */
	int findFilePos(Source source, String file, String doId) {
		EDynArray filePath = source.getEField(14);
		int ct = filePath.dcount(1);
		for (int i=1;i<=ct;i++) {
			if (file.equals(filePath.toString(1,i, 2)) && doId.equals(filePath.toString(1,i, 3))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Row i becomes value i+1: subvalues 1 to 3 of field 14 hold the from file, to file and data
	 * object, and field 15 holds the dictionary. Both fields are replaced whole.
	 */
	public void saveTableData(Source source) {
		EDynArray linkFiles = new EDynArray();
		EDynArray linkPaths = new EDynArray();
		for (int i = 0; i < linkTable.getRowCount(); i++) {
			linkFiles.set(1, (i + 1), 1, linkTable.getIDValueAt(i, 0));
			linkFiles.set(1, (i + 1), 2, linkTable.getIDValueAt(i, 1));
			linkFiles.set(1, (i + 1), 3, linkTable.getIDValueAt(i, 2));
			linkPaths.set(1, (i + 1), 1, linkTable.getIDValueAt(i, 3));
		}

		source.setField(14, linkFiles);
		source.setField(15, linkPaths);
	}

	public EclipseTable getLinkTable() {
		return this.linkTable;
	}

}
