/*
 * Edits the velocity settings of one Matrix, a rank from 1 to 5 plus seven formula rows, for
 * customer mode "C" or the product side in other modes. frameOpened loads the rank and rows from
 * the matrix fields for that mode, then applies the view-only flag. Edits to either input set
 * changed. Save writes the rows and rank back to the same matrix fields and sets the return value
 * to OK. Closing with unsaved edits prompts to save, discard or stay. The File menu also offers
 * Ranking, which opens a customer or price line rank view for the matrix.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.Matrix;
import com.obnedor.files.PriceLine;
import com.obnedor.inputs.FormulaValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inquiry.CustomerRank;
import com.obnedor.maintenance.PriceLineViewLastRank;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class MatrixVelocity extends ContentPane implements InputChangeListener,TableInputChangeListener{
	private DataGrid table;
	private NumberInput rank;
	private Matrix matrix;
	private String mode;
	private boolean changed;
	
	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "cancel";
	
	public MatrixVelocity(Matrix matrix,String mode,boolean view_only){
		this.matrix = matrix;
		this.mode = mode;
		this.view_only = view_only;
		// Fixes the initial size at 250 by 250.
		super.setPreferredSize(new Dimension(250,250));
	}
	
	public void initContent(){
		String header = "A\u00feB\u00feC\u00feD\u00feE\u00feF\u00feG";
		EclipseTableColumn cols[] = new EclipseTableColumn[1];
		cols[0]= TableColumnFactory.createInputTableColumn("Additional Formula", new FormulaValidation(this,true),-1, true, false,true,25);

			table = new DataGrid(cols, new EDynArray(header));
			table.setVisibleRowCount(7);
			table.addTableInputChangeListener(this);
			// Every cell reports as editable; view-only mode is applied through
			// addViewOnlyComponent instead.
			table.setEditabilityVerifier(new EditabilityVerifier() {
				public boolean verifyEditability(int row, int col) {
					return true;
				}});
			
		// Seven rows, matching the 0..6 indexes that display and save use.
		for (int i=0;i<7;i++){
			table.addRow();
		}
		
		table.setEnabled(true);
		rank = new NumberInput("rank");
		// Rank entry is limited to the range 1 to 5.
		rank.setMinimumRange(1.0);
		rank.setMaximumRange(5.0);
		rank.addInputChangeListener(this);
		
		addViewOnlyComponent(rank);
		addViewOnlyComponent(table);
		
		InputPanel p = new InputPanel();
		p.add("Rank", rank);
		setLayout(new BorderLayout());
		this.add(p, BorderLayout.NORTH);
		this.add(table.getScrollContainer(), BorderLayout.CENTER);
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Matrix ID: ", new JLabel(matrix.getID()), 1.0);
		add(bar,BorderLayout.SOUTH);
	}
	public String getTitle(){
		// Any mode other than "C" is titled as product.
		if (mode.equals("C"))
			return "Customer Matrix Velocity";
		else
			return "Product Matrix Velocity";
	}
	
	public void inputValueChanged(InputChangeEvent e){changed = true;}
	
	public void inputValueChanged(TableInputChangeEvent e){changed = true;}
	
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals("Exit"))
			closeWindow();
		else if (e.getActionCommand().equals("Ranking"))
			showRank();
		else if (e.getActionCommand().equals("Save")){
			save();
			// changed is cleared only after save, which sets the OK return value.
			changed=false;
		}
	}

	public boolean windowCloseAllowed() {
		if (changed){
			int opt = EclipseOptionPane.showSaveDialog("VelocitySave",this);
			// Yes saves and allows the close when save reports success, No drops the edits and
			// closes, and any other answer keeps the window open.
			if (opt == EclipseOptionPane.YES_OPTION){
				if (!save()){
					return false;
				}
				else{
					changed = false;
					return true;
				}
			}
			else if (opt == EclipseOptionPane.NO_OPTION){
				changed = false;
				return true;
			}
			else{
				return false;
			}
		}
		return true;
	}
	
	protected void showRank(){
		if (mode.equals("C")){
			CustomerRank rank = new CustomerRank(matrix.getCC());
			EclipseWindowController.showDialog(this, rank, true);
		}
		else if (mode.equals("P")){
			PriceLineViewLastRank rank = new PriceLineViewLastRank(matrix.getPriceLine().getID(), matrix.getPriceLine().getField(PriceLine.DESCRIPTION));
			EclipseWindowController.showDialog(this, rank,true);
		}
	}
	public void frameOpened(EclipseFrameEvent evt){
		// Values load before view-only is applied, once the frame is open.
		display();
		setViewOnly(view_only);
	}
	
	protected void display(){
		if (mode.equals("C")){
			rank.setValue(matrix.getField(Matrix.CUST_VELOC_RANK).toString());
		}
		else{
			rank.setValue(matrix.getField(Matrix.PRD_VELOC_RANK).toString());		
		}
		
		for (int i=0; i<7;i++){
			if (mode.equals("C")){
				// Row i shows position i+1 of the stored field, so row 0 shows (1,1) and row 6
				// shows (1,7).
				table.setValueAtAbsolute(matrix.getField(Matrix.CUST_VELOC_ADDL).toString(1, i+1),i,0,false);
			}
			else{
				table.setValueAtAbsolute(matrix.getField(Matrix.PRD_VELOC_ADDL).toString(1, i+1),i,0,false);
			}
		}	
	}

	protected boolean save(){
		EDynArray e = new EDynArray();
		for (int i=0;i<7;i++){
			// Reads row i into position (1,i+1), the reverse of the mapping in display.
			String value = table.getIDValueAt(i,0);
			e.set(1, i+1, value);
		}
		if (mode.equals("C")){
			matrix.setField(Matrix.CUST_VELOC_ADDL, e);
			matrix.setField(Matrix.CUST_VELOC_RANK,rank.getID());
		}
		else{
			matrix.setField(Matrix.PRD_VELOC_ADDL, e);
			matrix.setField(Matrix.PRD_VELOC_RANK,rank.getID());
		}
		
		setReturnValue(OK_OPTION);
		return true;
	}
	
	public Component[] getExternalMenus(){
		// A new menu is built on each call rather than kept in a field.
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this , true,true);
		menus[0].addItem("Ranking", KeyEvent.VK_R, KeyEvent.VK_R, this, false,true);
		
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}
	public boolean hasExternalMenus()
	{
		return true;
	}
}
