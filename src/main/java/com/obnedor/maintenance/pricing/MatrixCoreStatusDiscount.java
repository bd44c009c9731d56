/*
 * Edits the core and non-core status discount of one Matrix: four rows (Core A, Core B, Non Core
 * C, Non Core D), each holding a basis number and a formula. frameOpened loads the stored basis
 * and formula fields into the grid through display. Edits set the changed flag through
 * inputValueChanged. save writes both fields back and sets the OK return value. For GALL pricing,
 * basis numbers are shifted by 2 between stored and shown form, so display and save must stay
 * exact inverses.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.Matrix;
import com.obnedor.files.PriceLine;
import com.obnedor.inputs.FormulaValidation;
import com.obnedor.inputs.MatrixBasisValidation;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class MatrixCoreStatusDiscount extends ContentPane implements TableInputChangeListener {

	//----------------------------------------------------------------------
	//Constructors
	//----------------------------------------------------------------------
	public MatrixCoreStatusDiscount(Matrix matrix, boolean view_only) {
		// The grid is not built here; initContent creates it and frameOpened fills it.
		super("Core Status / Non-Core Status Discount");
		setViewOnly(view_only);
		this.matrix = matrix;
	}
	
	/**
	 * The grid has one row per heading, four in all. Basis input is checked by
	 * MatrixBasisValidation against this matrix, and formula input by FormulaValidation.
	 */
	public void initContent() {
		//Create the columns for the edit table
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = createBasisColumn();
		cols[1] = createFormulaColumn();
		
		String[] headings = new String[]{"Core A", "Core B", "Non Core C", "Non Core D"};
		
		table = new DataGrid(cols, headings);
		table.setHelpID("basisFormulaTable");
		table.setVisibleRowCount(4);
		table.addTableInputChangeListener(this);
		// Starts the grid with an empty array, before display writes the stored rows.
		table.setData(new EDynArray("\u00fe\u00fe\u00fe"));
		table.setEnabled(true);
		table.setEnterToTabMap();
		addViewOnlyComponent(table);
		
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		
		//Create the status bar
		EclipseStatusBar bar = new EclipseStatusBar();
		// The status bar shows the matrix ID, read once when the content is built.
		bar.add("Matrix ID: ", new JLabel(matrix.getID()), 1.0);
		add(bar, BorderLayout.SOUTH);		
	}
	
	private void display() {
		EDynArray core_basis = matrix.getField(Matrix.CORE_STATUS_BASIS);
		EDynArray core_formula = matrix.getField(Matrix.CORE_STATUS_FORMULA);
		EDynArray basis = new EDynArray(matrix.getPriceLine().getField(PriceLine.BASIS));
		
		EDynArray valid_cbasis = new EDynArray();
		// Positions 1 to 10 of this list name basis numbers 21 to 30 (bn-20). Empty positions have
		// no name, and 29 and 30 take the Strgc path instead.
		String s_cbasis = "Landed Cost\u00fdAvg Landed\u00fd\u00fd\u00fdOrder COGS\u00fd\u00fd\u00fd"
						  + "Order Comm\u00fdStrgc List\u00fdStrgc Cost";

		EDynArray valid_strgc = new EDynArray("Strgc List\u00fdStrgc Cost");
		valid_cbasis.setValue(s_cbasis);
		for ( int row=0; row<4; row++ ) {
			if ( ! core_basis.toString(1, row+1).equals("") ){
				int bn = core_basis.toInt(1, row+1);
				// For GALL, a stored number under 21 is shown 2 higher. For example, stored 3
				// shows as 5 and reads price line basis 5; save subtracts the 2 again.
				if ( matrix.getPP().equals("GALL") && bn < 21 )
					bn += 2;
				
				if ( bn > 0 ) {
					String value = "";
					
					boolean is_strgc = false;
					int strgc_bn = 0;
					if ( matrix.getPP().equals("GALL") ){
						// After the shift, GALL keeps the Strgc pair at 19 and 20, while other
						// pricing keeps it at 29 and 30. Both map to positions 1 and 2 of
						// valid_strgc, so 29 gives "Strgc List".
						is_strgc = bn == 19 || bn == 20;
						strgc_bn = bn - 18;
					} else {
						is_strgc = bn == 29 || bn == 30;
						strgc_bn = bn - 28;
					}
					
					if ( is_strgc ){
						value = bn + "\u00fc" + valid_strgc.toString(1, strgc_bn);
					} else if ( bn < 21 ){
						value = bn + "\u00fc" + basis.toString(1, bn);
					} else {
						// Numbers 21 and up come from valid_cbasis; for example, 25 reads position
						// 5, "Order COGS".
						value = bn + "\u00fc" + valid_cbasis.toString(1, bn-20);
					}
					
					table.setValueAtAbsolute(value, row, 0, false);
				}
				
				String form = core_formula.toString(1, row+1, 1);
				table.setValueAtAbsolute(form, row, 1, false);
			}
		}
	}
	
	/**
	 * A row is kept only when both basis and formula are filled and the basis parses as an
	 * integer. Otherwise both fields of that row are blanked, so a formula without a basis is
	 * dropped.
	 */
	private void save() {
		EDynArray core_basis = new EDynArray();
		EDynArray core_formula = new EDynArray();
		
		String basis = "";
		String formula = "";
		int bn;
		for ( int row=0; row<4; row++ ) {
			basis = table.getIDValueAt(row, 0);
			formula = table.getIDValueAt(row, 1);
			if ( ! basis.equals("") && ! formula.equals("") ) {
				try {
					bn = Integer.parseInt(basis);
				} catch (NumberFormatException nfe) {
					core_basis.set(1, row+1, "");
					core_formula.set(1, row+1, "");
					continue;
				}

				// Undoes display's GALL shift: shown 5 is stored as 3, and shown 19 or 20 are
				// stored as 17 or 18, which display maps back to the Strgc pair.
				if ( matrix.getPP().equals("GALL") && bn < 21 )
					bn -= 2 ;
				core_basis.set(1, row+1, bn);
				core_formula.set(1, row+1, formula);
			} else {
				core_basis.set(1, row+1, "");
				core_formula.set(1, row+1, "");
			}
		}
		
		matrix.setField(Matrix.CORE_STATUS_BASIS, core_basis);
		matrix.setField(Matrix.CORE_STATUS_FORMULA, core_formula);
		// Clearing changed stops a later close from prompting again for the same edits.
		changed = false;
		
		setReturnValue(OK_OPTION);
	}
	
	/**
	 * Prompts only when an edit has arrived since the last save. Yes saves, then closes; No
	 * discards the edits; any other answer keeps the window open.
	 */
	public boolean windowCloseAllowed() {
		if( changed ){
			int opt = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if ( opt == EclipseOptionPane.YES_OPTION ) {
				save();
				return true;
			} else if ( opt == EclipseOptionPane.NO_OPTION ) {
				return true;
			} else {
				return false;
			}
		}
	
		return true;
	}
	
	private EclipseTableColumn createBasisColumn() {
		return TableColumnFactory.createInputTableColumn("Basis", 
														  new MatrixBasisValidation(matrix), 
														  -1, 
														  true,
														  false,
														  true,
													 	  18);
	}
	
	private EclipseTableColumn createFormulaColumn() {
		return TableColumnFactory.createInputTableColumn("Formula", 
				  										  new FormulaValidation(this), 
														  -1, 
														  true,
														  false,
														  true,
														  18);
	}
	
	//----------------------------------------------------------------------
	//FrameListener implementation
	//----------------------------------------------------------------------
	public void frameOpened(EclipseFrameEvent evt) {
		// Runs on each open and overwrites cells with the matrix's current values.
		display();

		//Set the view only
		//This is also called from the constructor
		setViewOnly(view_only);
	}
	//----------------------------------------------------------------------
	//ExternalMenuProvider interface implementation
	//----------------------------------------------------------------------	
	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * Builds a new File menu on every call, with Save and Exit handled by actionPerformed.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Save", 'S', KeyEvent.VK_S, this, true, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		return menus;
	}
	
	//----------------------------------------------------------------------
	//ActionListener implementation	
	//----------------------------------------------------------------------
	/**
	 *	This method is called to perform an action on this dialog.
	 *	@param evt ActionEvent object.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (evt.getActionCommand().equals("Save") ) {
			save();
		}
	}

	//----------------------------------------------------------------------
	//Input changed listener implementation	
	//----------------------------------------------------------------------
	public void inputValueChanged(TableInputChangeEvent e) {
		// An edit in either column makes windowCloseAllowed ask about saving.
		changed = true;
	}	
	
	//----------------------------------------------------------------------
	//Members	
	//----------------------------------------------------------------------	
	protected boolean changed = false;
	protected EclipseTable table;
	protected Matrix matrix;
	/**
	 * Set as the return value by save whenever it completes, whether from the menu or the close
	 * prompt.
	 */
	public static final String OK_OPTION = "OK";
}
