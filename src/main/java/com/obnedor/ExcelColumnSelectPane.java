/*
 * Shows an import preview grid in which the user marks one row as the column-header row (H) and
 * one as the first data row (D), and maps grid columns to allowed column headers. Column 0 holds
 * the H/D choice, and the following columns show the data, editable on the header row to pick a
 * header. inputValueChanged keeps a single H row and a single D row and records the header chosen
 * for each column in headers_selected, using "^^^BLANK^^^" for unmapped columns. OK runs
 * checkClose, which needs both rows and, when setPrimaryKey gave a non-empty name, that key among
 * the chosen headers, and the getters expose the results.
 */
package com.obnedor;

import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTable;

public class ExcelColumnSelectPane extends ContentPane implements TableInputChangeListener,EditabilityVerifier {
	public static final String OK="ok";
	public static final String CANCEL="cancel";
	private EDynArray column_headers;
	private int column_count;
	private EDynArray data;
	private EclipseTable table;

	public ExcelColumnSelectPane(EDynArray data, EDynArray col_headers, int column_ct) {
		this.column_headers =col_headers;
		this.column_count=column_ct;
		this.data=data;
	}
	public void setPrimaryKey(String primary_key){
		this.primary_key=primary_key;
	}

	public void initContent() {
		setTitle("Excel Import Preview");
	
		createTable();
		
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(new EButton("OK", "OK", 'O', this));
		p.add(new EButton("Cancel", "Cancel", 'C', this));
		add(p, BorderLayout.SOUTH);

		setPreferredSize(new Dimension(700, 400));
	}
	protected void createTable() {
		EclipseTableColumn[] cols=new EclipseTableColumn[1];
		DataValidation d = new DataValidation(new EDynArray("H\u00fdD"), new EDynArray("H\u00fdD"), new EDynArray("H - Column Header Row\u00fdD - Start Data Row"));
		cols[0]= TableColumnFactory.createInputTableColumn("Select",d, -1, true, false, true, 10);
		table = new EclipseTable(cols, false, false);
		table.addTableInputChangeListener(this);
		
		for (int i = 1; i <= column_count; i++) {
			// One input column per data column, with choices limited to the given column headers.
			EclipseTableColumn col = TableColumnFactory.createInputTableColumn("Column " + i, new DataValidation(column_headers, column_headers), -1, true, false, 20);
			table.addColumn(col);
		}
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setVisibleRowCount(15);
		int ct=data.dcount();
		for (int j = 1; j <= ct; j++) {
			String s="\u00fd"+data.toString(j);
			table.addRow(new EDynArray(s));
		}
		table.setEditabilityVerifier(this);
	}
	public void frameOpened(EclipseFrameEvent evt) {
	}
	public void inputValueChanged(TableInputChangeEvent evt) {
		int row = evt.getRow();
		int col = evt.getColumn();
		if (col == 0) {
			// Choosing H clears any other H row, greys this one, and rebuilds headers_selected
			// from its cells, putting the blank marker where a cell is empty or not a known
			// header.
			if (evt.getNewID().equals("H")) {
				for (int i = 0; i < table.getRowCount(); i++) {
					if (i != row && table.getIDValueAt(i, 0).equals("H")) {
						table.setValueAtAbsolute("", i, 0, false);
						table.setRowColor(i, Color.white);
					}
				}
				table.setRowColor(row, Color.gray);
				headers_selected.setValue("");
				for (int j = 1; j < table.getColumnCount(); j++) {
					String header = table.getIDValueAt(row, j);
					if (header.trim().equals("")) {
						headers_selected.set(1,j,"^^^BLANK^^^");
					} else {
						int pos=Tools.locate(header,column_headers,1,0);
						if (pos>0) {
							headers_selected.set(1,j,header);
						} else {
							headers_selected.set(1,j,"^^^BLANK^^^");
						}
					}
				}
			} else if (evt.getNewID().equals("D")) {
				// D is kept unique the same way and its row is coloured cyan.
				for (int i = 0; i < table.getRowCount(); i++) {
					if (i != row && table.getIDValueAt(i, 0).equals("D")) {
						table.setValueAtAbsolute("", i, 0, false);
						table.setRowColor(i, Color.white);
					}
				}
				table.setRowColor(row, Color.cyan);
			}
		} else {
			String new_id = evt.getNewID();
			if (new_id.equals("")) {
				headers_selected.set(1,col,"^^^BLANK^^^");
				return;
			}
			// A header can map to only one column: choosing it clears the same header from every
			// other column of the row and marks that column blank.
			for (int i = 1; i < table.getColumnCount(); i++) {
				if (i != col && table.getIDValueAt(row, i).equals(new_id)) {
					table.setIDValueAt("", row, i, false);
					headers_selected.set(1,i,"^^^BLANK^^^");
				}
			}
			headers_selected.set(1,col,new_id);
		}
	}
	protected boolean checkClose() {
		// Checks run in order: a header must be mapped, the primary key must be among them, then
		// an H row and a D row must exist.
		if (headers_selected.toString().equals("")) {
			EclipseOptionPane.showErrorMessage("ECS1", this, "Please selected the column headers to be imported");
			return false;
		} else if (primary_key!=null && !primary_key.equals("")) {
			final int ppos=Tools.locate(primary_key,headers_selected,1,0);
			if (ppos<1) {				
				EclipseOptionPane.showErrorMessage("ECS2", this, "Primary Key " + primary_key + " must be selected as one of the column header");
				return false;
			}
		}
		int data_row=-1;
		int header_row=-1;
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getIDValueAt(i, 0).equals("H")) {
				header_row=i + 1;
			}
			if (table.getIDValueAt(i, 0).equals("D")) {
				data_row= i + 1;
			}
		}
		if (header_row < 0) {
			EclipseOptionPane.showErrorMessage("ECS3", this, "Please Select the Column Header Row");
			return false;
		}
		if (data_row < 0) {
			EclipseOptionPane.showErrorMessage("ECS4", this, "Please Select the Starting Data Row");
			return false;
		}
		if (primary_key!=null && !primary_key.equals("")) {
			// The primary key's entry gets "1" in its second subvalue; a key found at position 3
			// sets (1, 3, 2) to "1".
			headers_selected.set(1,Tools.locate(primary_key,headers_selected,1,0),2,"1"); //mark primary key because we use a esoteric data structure
		}
		return true;
	}
	public boolean verifyEditability(int row, int col) {
		// Only the H/D column and the cells of the header row can be edited.
		if (col==0){	
			return true;
		}
		else if (table.getIDValueAt(row,0).equals("H"))
			return true;
		return false;
	}
	public int getStartDataRow() {
		// Both getters return a 1-based row number, or -1 when no row has that mark.
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getIDValueAt(i, 0).equals("D"))
				return i + 1;
		}
		return -1;
	}
	public int getColumnHeadingRow() {
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getIDValueAt(i, 0).equals("H"))
				return i + 1;
		}
		return -1;
	}
	public EDynArray getSelectedHeaders() {
		return headers_selected;
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			if (checkClose()) {
				setReturnValue(OK);
				closeWindow();
			}
		} else if (e.getActionCommand().equals("Cancel")) {
			setReturnValue(CANCEL);
			closeWindow();
		}
	}
	private EDynArray headers_selected=new EDynArray();
	private String primary_key; //a string signaling which header is the primary key
}
