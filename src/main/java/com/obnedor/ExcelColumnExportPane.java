/*
 * Lets the user split a set of column names into an exported list (left table) and a not-exported
 * list (right table), reorder them, reset their display names, and export a spreadsheet built from
 * the chosen columns. The constructor only stores the inputs; frameOpened then runs getList, which
 * loads the saved split from the WORK.MISC record, reconciles it with the current column names and
 * keeps the result in export_params, and display, which fills both tables from export_params.
 * Every button and drag-and-drop action edits export_params and calls display again. OK writes
 * export_params back to the record, and Export turns it into headers, data and conversions for the
 * EXCEL.COLUMN.EXPORT subroutine.
 */
package com.obnedor;

import com.obnedor.dnd.EDataFlavor;
import com.obnedor.dnd.TableDataFlavor;
import com.obnedor.reports.HoldfileDownloadDialog;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseMultilineDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;

public class ExcelColumnExportPane extends ContentPane {
	/**
	 * Constructor
	 */
	public ExcelColumnExportPane(EDynArray header_data,String file_id,EDynArray col_header,EDynArray col_data,EDynArray col_conversions) {
		this.header_data=header_data;
		this.file_id=file_id;
		this.col_header=col_header;
		this.col_data=col_data;
		this.col_conversions=col_conversions;
	}

	/**
	 * Initialize the application
	 */
	public void frameOpened(EclipseFrameEvent e){
		try {
			// The record key gets the "EXCEL~" prefix unless it is empty, so an id of "ABC" is
			// read and written as "EXCEL~ABC"; getList must run after this line to use the
			// prefixed key.
			if (!file_id.equals(""))
				file_id="EXCEL~"+file_id;

			getList();
			display();
		} catch (Exception ex) {
			LOGGER.error("Failed to initilize data.", ex);
		}
	}
    //Left table: export_table
    //Right table: column_table
	protected void display(){

		// Attribute 1 of export_params holds the exported list and attribute 2 the not-exported
		// list, each stored lowered; raising restores the layout getList builds, where attribute 1
		// holds column names and attribute 2 display names.
		EDynArray exp_list=export_params.get(1).raise(1);
		EDynArray col_list=export_params.get(2).raise(1);

		//dsplay the export list (left table)

		int ln_ct=exp_list.dcount(2);
		// Only display names are shown, and table row i (0-based) matches entry i+1 in both
		// attributes; moveRow, shiftRow and reset rely on that row+1 mapping.
		EDynArray left=new EDynArray();
		for (int i=1;i<=ln_ct;i++){
			// 2 attribute in the exp_list will hold the column set by user
			left.set(i,1,exp_list.toString(2,i));
		}
		left_table.setData(left);

		//dsplay the Column list

		EDynArray right=new EDynArray();

		ln_ct=col_list.dcount(2);
		for (int i=1;i<=ln_ct;i++){
			right.set(i,1,col_list.toString(2,i));
		}

		right_table.setData(right);
	}
	protected void getList() {
		EDynArray val_list = Tools.readRecord("WORK.MISC", file_id);
		// A missing record starts both lists empty, so on first open every current column lands in
		// the not-exported list.
		if (val_list==null)
			val_list=new EDynArray();

		EDynArray exp_list=val_list.get(1).raise(1);  //attribute has columns
		EDynArray col_list = val_list.get(2).raise(1);

		// if the column_headers has a new column, add it to the list
		int pos;
		int pass_ct=col_header.dcount(1);
		for (int xx=1;xx<=pass_ct;xx++){//for each header column, add it to headers if necessary
			String chead=col_header.toString(1,xx);
			// check if the export list has the columnn
			int dummy=Tools.locate(chead,exp_list,1,0);
			// A column is added to the not-exported list only when neither list has it; its name
			// is appended to both attributes, so its first display name is the column name itself.
			if (dummy<1){ //not already in others list
				pos=Tools.locate(chead,col_list,1,0);
				if (pos<1){
					col_list.insert(1,-1,chead);
					col_list.insert(2,-1,chead);//2 is the display alias attr
				}
			}
		}
		//check if the "others" list has some columns no longer present in the column_headers
		int xx;
		pass_ct=col_list.dcount(1);
		// The loop runs backwards because each delete shifts later entries down; going forward
		// would skip the entry after every deleted one.
		for (xx=pass_ct;xx>=1;xx--){
			String s=col_list.toString(1,xx);
			pos=Tools.locate(s,col_header,1,0);
			if (pos<1) {//not in valid headers list
				col_list.delete(1,xx); //delete header
				col_list.delete(2,xx); //delete header alias
			}
		}

		//check if the export list has some columns no longer present
		pass_ct=exp_list.dcount(1);
		for (xx=pass_ct;xx>=1;xx--){
			pos=Tools.locate(exp_list.toString(1,xx),col_header,1,0);
			if (pos<1) {//not in valid headers list
				exp_list.delete(1,xx); //delete header
				exp_list.delete(2,xx); //delete header alias
			}
		}
		// The reconciled lists are written back at once, so the record reflects the current
		// columns even if the user then presses Cancel; export_params is then rebuilt from the
		// record's string form.
		val_list.set(1,exp_list.lower(1)); //store where we can find the returned list later
		val_list.set(2,col_list.lower(1));
		Tools.writeRecord("WORK.MISC",file_id,val_list);
		export_params=new EDynArray(val_list.toString());

	}

	/**
	 * Initialize the frame content
	 */
	public void initContent(){

		createLeftTable(); // list of columns selected for export
		createRightTable(); // list of columns not exported
		
		// Both tables take weightx 1 and share any extra width, while the button column between
		// them has weightx 0 and keeps its own width; incrementing gridx places the three parts
		// side by side.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.weighty = 1;
		//Left table
		p.add(left_table.getScrollContainer(), gc);
		gc.gridx++;
		gc.weightx = 0;
		p.add(createButtonPanel(), gc);
		gc.gridx++;
		gc.weightx = 1;
		//Right Table
		p.add(right_table.getScrollContainer(), gc);

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bp.add(new EButton("OK", "OK", 'O', this));
        bp.add(new EButton("Cancel", "Cancel", 'C', this));
        bp.add(new EButton("Export", "Export", 'E', this));
		bp.add(new EButton("Reset", "Reset", 'R', this));
		add(bp, BorderLayout.SOUTH);

        setTitle("Export To Excel");

		// Expose data flavors for drag and drop
        left_table.addExportDataFlavor(new RowMoveDataFlavor(right_table));
        right_table.addExportDataFlavor(new RowMoveDataFlavor(left_table));
        left_table.addImportDataFlavor(new RowMoveDataFlavor(right_table));
        right_table.addImportDataFlavor(new RowMoveDataFlavor(left_table));
	}
	private JPanel createButtonPanel() {
		return ExcelColumnButtonPanelFactory.createButtonPanel(this, "addColumn", "removeColumn", "moveColumnUp", "moveColumnDown");
	}
	public void actionPerformed(ActionEvent e) {
		final String command = e.getActionCommand();
		// The four column commands come from the button panel built in createButtonPanel; the rest
		// come from the buttons along the bottom.
		if (command.equals("moveColumnUp")) {
			moveRow(true);
		} else if (command.equals("moveColumnDown")) {
			moveRow(false);
		} else if (command.equals("addColumn")) {
			shiftRow(true);
		} else if (command.equals("removeColumn")) {
			shiftRow(false);
        } else if (command.equals("OK")) {
			// OK saves the edited export_params; Cancel closes without writing, so the record
			// keeps what getList wrote.
			Tools.writeRecord("WORK.MISC",file_id,export_params);
			closeWindow();
		} else if (command.equals("Reset")) {
			reset();
		} else if(command.equals("Cancel")){
			closeWindow();
        } else if(command.equals("Export")) {
			export();
		}
	}
	protected void export(){
		// The window closes in the finally block whether the export succeeds, returns early or
		// throws.
		try {
			exportImpl();
		} catch (Exception ex) {
			LOGGER.error("Failed to complete the implementation of export.", ex);			
		}finally{
			closeWindow();
		}
	}	
	protected void exportImpl(){
		EDynArray final_head,final_data;
		int pos;
		
		EDynArray exp_list=export_params.get(1).raise(1);
        int exp_ct=exp_list.dcount(1);
        // Nothing is exported when the saved list is empty or the left table shows no rows.
        if (exp_ct==0)
            return;
		if (left_table.getRowCount()<=0)
			return;
		
		EDynArray final_conv=new EDynArray();
		final_head= new EDynArray();
		final_data=new EDynArray();
		// Headers use display names in export order; entry i1 of final_conv gets the conversion of
		// the column whose name matches export entry i1, found by its position in col_header.
		for (int i1=1; i1<=exp_ct; i1++){
			final_head.set(1,-1,exp_list.toString(2,i1));
			pos=Tools.locate(exp_list.toString(1,i1),col_header,1,0);
			if (pos>0){//column should exist??
				final_conv.set(1,i1,col_conversions.toString(1,pos));
			}
		}
		int index=1;
		// The row count comes from the first column's entry in col_data, which is addressed as (1,
		// column position, row).
		int ln_ct = col_data.dcount(1,1); 
		for (int ln=1;ln<=ln_ct; ln++){
			for (int i1=1; i1<=exp_ct; i1++){
				pos=Tools.locate(exp_list.toString(1,i1),col_header,1,0);
				if (pos>0){//column should exist??
					String cdata=col_data.toString(1,pos,ln);
	                // A column whose conversion starts with "KEY" takes its value from another
	                // column: the first "~" field of the conversion's second subvalue is that
	                // column's position, so "3~..." copies row ln of column 3, and a non-positive
	                // number leaves the cell unset.
	                if((final_conv.toString(1,i1,1)).equals("KEY")) {
	                    String col_id;
	                    col_id=Tools.field(final_conv.toString(1,i1,2),"~",1); //get the column number
	                    int col_id_int=Tools.uniInt(col_id);
	                    if (col_id_int>0) {
	                        String key_id=col_data.toString(1,col_id_int,ln);
	                        final_data.set(1,i1,index,key_id);
	                    }
	                }else {
	                    final_data.set(1,i1,index,cdata);//taken directly from current record
	                }
				}
			}
			// index advances once per source row, so output row numbers stay aligned with col_data
			// rows.
			index++;
		}
        // Once the data is built, the column number is stripped from each KEY conversion, keeping
        // fields 2 onward, so "3~A~B" becomes "A~B" before it is passed on.
        for (int i1=1; i1<=exp_ct; i1++){
			if((final_conv.toString(1,i1,1)).equals("KEY")){
                final_conv.set(1,i1,2,Tools.field(final_conv.toString(1,i1,2),"~",2,999));
            }
        }
        // Arguments 0 to 3 carry the inputs; argument 4 returns the id of the produced document,
        // which is then fetched from the hold file and opened locally.
        EclipseSubroutine sub = new EclipseSubroutine("EXCEL.COLUMN.EXPORT",5);
        sub.setArg(0, header_data);
        sub.setArg(1, final_head);
        sub.setArg(2, final_data);
        sub.setArg(3, final_conv);
        try {
			sub.call();
	        String doc_id=sub.getArg(4);
			HoldfileDownloadDialog download = new HoldfileDownloadDialog(this,"&HOLD&,"+doc_id,3);
			boolean succeed=download.startDownload("",false);
	        if (succeed) {
	        	FileRegistry.openFile(this, download.getLocalFile().getAbsolutePath());
	        } else { // Problem in downloading the file
				com.obnedor.EclipseOptionPane.showMessageDialog("ECE1", this, "Errors exporting file. Please try again later!");				
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to complete the call to subroutine EXCEL.COLUMN.EXPORT.", ex);
		}		
	}

	/**
	 * Reset the display names to the column names
	 */
	protected void reset(){
		EDynArray col_list=export_params.get(2).raise(1);
		EDynArray exp_list=export_params.get(1).raise(1);

		// Button index 0, 1 and 2 map to YES_OPTION, NO_OPTION and CANCEL_OPTION, so "Current
		// Line" is YES and "All Line Items" is NO.
		int opt = com.obnedor.EclipseOptionPane.showOptionDialog("ECE2", this,
				"Reset Current Line Or All Line Items",
				getTitle(),
				EclipseOptionPane.QUESTION_MESSAGE,
				new String[]{"Current Line", "All Line Items", "Cancel"},
				new char[]{'L', 'A', 'C'},
				0);
		if (opt == JOptionPane.CANCEL_OPTION)
			return;

		// Resetting copies the column name (attribute 1) over the display name (attribute 2), in
		// whichever table last had focus.
		if (opt == JOptionPane.YES_OPTION) {
			if (export_table_selected) {
				int row = left_table.getSelectedRow();
				if (row < 0)
					return;
				exp_list.set(2, row + 1, exp_list.toString(1,row +1));
			} else {
				int row = right_table.getSelectedRow();
				if (row < 0)
					return;
				col_list.set(2,row + 1, col_list.toString(1, row + 1));
			}
		} else if (opt == JOptionPane.NO_OPTION) {
			if (export_table_selected) {
				for (int i=0;i<left_table.getRowCount();i++) {
					exp_list.set(2,i + 1,exp_list.toString(1, i + 1));
				}
			} else {
				for (int i=0;i<right_table.getRowCount();i++) {
					col_list.set(2, i + 1,col_list.toString(1, i + 1));
				}
			}
		}

		export_params.set(1,exp_list.lower(1));
		export_params.set(2,col_list.lower(1));
		display();
	}
	/**
	 *Move the selected line Up or Down
	 * @param up  -- If true - move up else move down
	 */
	protected void moveRow(boolean up) {
		EclipseTable row=left_table;
		if (!export_table_selected)
			row=right_table;
		int pos=row.getSelectedRow();
		// Row 0 cannot move up; a missing selection (-1) beeps in either direction. The second
		// test stops the last row moving down.
		if ((up && pos<1)|| pos<0 || pos>=row.getRowCount()){
			Toolkit.getDefaultToolkit().beep();
		    return;
	    }
        // The last row cannot move down; together with the test above this keeps every swap inside
        // the list.
        if (!up && pos>=row.getRowCount()-1){
            Toolkit.getDefaultToolkit().beep();
            return;
        }

		EDynArray export_list=export_params.get(1).raise(1);
		EDynArray column_list=export_params.get(2).raise(1);

		// Table row pos is entry pos+1, so moving up swaps entries pos+1 and pos and moving down
		// swaps pos+1 and pos+2, for both names and display names; selected row 2 moving up swaps
		// entries 3 and 2.
		if (export_table_selected) {
			//process up
			if (up) {
				for (int i=1; i<=2; i++){
					String s1=export_list.toString(i,pos+1);
	                String s2=export_list.toString(i,pos);
                    export_list.set(i,pos,s1);
                    export_list.set(i,pos+1,s2);
				}
			} else { //move down
				for (int i=1; i<=2; i++){
					String s1=export_list.toString(i,pos+1);
                    String s2=export_list.toString(i,pos+2);
                    export_list.set(i,pos+2,s1);
                    export_list.set(i,pos+1,s2);
				}
			}
		} else {
			//process up
			if (up) {
				for (int i=1; i<=2; i++){
					String s1=column_list.toString(i,pos+1);
	                String s2=column_list.toString(i,pos);
                    column_list.set(i,pos,s1);
                    column_list.set(i,pos+1,s2);
				}
			} else { //move down
				for (int i=1; i<=2; i++){
					String s1=column_list.toString(i,pos+1);
                    String s2=column_list.toString(i,pos+2);
                    column_list.set(i,pos+2,s1);
                    column_list.set(i,pos+1,s2);
				}
			}
		}
		export_params.set(1,export_list.lower(1));
		export_params.set(2,column_list.lower(1));

		display();
		// The moved row is reselected after display refills the table, so repeated clicks keep
		// moving the same column.
		if (up && pos-1>=0)
			row.selectCellAt(pos - 1, 0);
		else if (!up && pos+1<row.getRowCount())
			row.selectCellAt(pos + 1, 0);
	}

	/**
	 * shift the selected rows to the other table
	 * @param add - If true - add to export list
	 *		shift requested rows(s) between tables
	 */
	protected void shiftRow(boolean add){
		
		EclipseTable row = left_table;
		// Adding moves rows from the right table to the left and removing moves them back; each
		// direction beeps unless its source table last had focus.
		if (add) {
			row = right_table;
			if (export_table_selected) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		} else {
			if (!export_table_selected) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
		int[] pos = row.getSelectedRows();
		if(pos==null || pos.length==0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		EDynArray export_list=export_params.get(1).raise(1);
		EDynArray column_list=export_params.get(2).raise(1);
		// ct starts at the first free position after the target list's last entry, so moved rows
		// are appended.
		int ct=export_list.dcount(2)+1;
		if (!add)
			  ct=column_list.dcount(2)+1;

		// Sorting and walking from the highest row down keeps lower row indices valid after each
		// delete; as a result, selected rows 1 and 3 append entry 4 before entry 2.
		Arrays.sort(pos);

		for (int i=pos.length-1; i>=0; i--){
			if (add) {
				//move to export list
				export_list.set(2,ct, column_list.get(2, pos[i] + 1));
				column_list.delete(2, pos[i] + 1);
				export_list.set(1,ct, column_list.get(1, pos[i] + 1));
				column_list.delete(1, pos[i] + 1);
				ct++;
			} else  {
				//move back to column list
				column_list.set(2,ct, export_list.get(2, pos[i] + 1));
				export_list.delete(2, pos[i] + 1);
				column_list.set(1,ct, export_list.get(1, pos[i] + 1));
				export_list.delete(1, pos[i] + 1);
				ct++;
			}
		}
		export_params.set(1,export_list.lower(1));
		export_params.set(2,column_list.lower(1));
		display();
	}

	/**
	 * Generate the table of columns not exported
	 */
	protected void createRightTable() {
		EclipseTableColumn[] cols=new EclipseTableColumn[1];
		cols[0]= TableColumnFactory.createReadOnlyColumn("Columns Not Exported", false, 40);
		cols[0].setCellRenderer(new ActiveCellRenderer());
		// Overriding requestFocus records which table is active and repaints the other so its blue
		// selection border goes away.
		right_table = new EclipseTable(cols,false) {
			public void requestFocus() {
				super.requestFocus();
				export_table_selected=false;
				left_table.repaint();
			}
		};
		right_table.setHelpID("excelColumnExportPaneRightTable");
	}

	/**
	 * Generate the table of exported columns
	 */
	protected void createLeftTable() {
		EclipseTableColumn[] cols=new EclipseTableColumn[1];
		cols[0]= TableColumnFactory.createReadOnlyColumn("Columns Exported From Excel", false, 40);
		cols[0].setCellRenderer(new ActiveCellRenderer());
		// The left table is a DataGrid built with no data; display fills it later.
		left_table = new DataGrid(cols,new EDynArray()) {
			public void requestFocus() {
				super.requestFocus();
				export_table_selected=true;
				right_table.repaint();
			}
		};
		left_table.setEnabled(true);
		left_table.setHelpID("excelColumnExportPaneLeftTable");
		left_table.setNewDeleleteOk(false);
		left_table.setVisibleRowCount(10);
	}

	private EclipseTable left_table;
	private EclipseTable right_table;

	private static final Logger LOGGER = Logger.getLogger(ExcelColumnExportPane.class);

    private boolean export_table_selected; // holds whether export_table has focus. column_table false
	private EDynArray header_data;
	private String file_id;
	private EDynArray col_header;
	private EDynArray col_data;
	private EDynArray col_conversions;
	/**
	 * Working copy of both lists that every edit changes; it is written to the record only by OK.
	 */
	private EDynArray export_params;

    /**
     * Draws a 2-pixel blue border on selected cells, but only in the table that last had focus, so
     * the user can see which table the buttons act on.
     */
    public class ActiveCellRenderer extends EclipseMultilineDisplayRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                           Object value,
                                           boolean isSelected,
                                           boolean hasFocus,
                                           int row,
                                           int col) {
            JComponent c = (JComponent)super.getTableCellRendererComponent(table, value, isSelected,
        		hasFocus(), row, col);
            Border b = c.getBorder();
            if (isSelected && ((table.equals(left_table) && export_table_selected) 
        			|| (table.equals(right_table) && !export_table_selected))) {
                c.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
            } else {
                c.setBorder(b);
            }
            return c;
        }
    }

    private class RowMoveDataFlavor extends TableDataFlavor {
		private EclipseTable src_table;

		public RowMoveDataFlavor(EclipseTable src) {
			super(EDataFlavor.createReferenceDataFlavor(src,DataFlavor.javaJVMLocalObjectMimeType,TableRowSet.class));
			this.src_table = src;
		}
    	/**
    	 * The transfer carries only the column ids; importData ignores it and moves the current
    	 * selection instead.
    	 */
    	public Object getTransferData(EclipseTable source,int[] col_ids,boolean use_ids) {
			return new TableRowSet(col_ids);
		}
		public boolean importData(JComponent target,Object obj) {
			if(src_table.equals(target))
				return false;
			// With the left table active this removes its selection to the right table, and with
			// the right table active it adds to the export list.
			shiftRow(!export_table_selected);
			return true;
		}

		public boolean canImportTo(JComponent target,JComponent source) {
			if(target.equals(source))
				return false;
			return true;
		}
	}

	/**
	 * Serializable holder for the row or column indexes carried by a drag.
	 */
	public class TableRowSet implements Serializable {
		public int[] sel_rows;

		public TableRowSet(int[] rows) {
			sel_rows = rows;
		}
	}
}
