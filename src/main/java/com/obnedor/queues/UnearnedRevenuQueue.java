/*
 * Shows orders with their order and unearned amounts in a read-only table. The table is loaded on
 * demand from the SOE.UNEARN.REVIEW.DATA subroutine, using the chosen branches, the select type
 * and a minimum-days value. The Update button, the Edit menu and the table popup all go through
 * actionPerformed, which acts on their command text. Choosing a select type other than Complete
 * prompts for the minimum days and keeps the answer in min_day, which the next load sends; the
 * prompt does not reload by itself. Editing an order saves its row in selected_row, so the reload
 * after the edit puts the selection back on it.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/*******************************************************************************
 UNEARNEDREVENUEQUEUE

 DESCRIPTION
 
	Lists orders with their unearned amounts, filtered by branch and select type.
 
 ******************************************************************************/

public class UnearnedRevenuQueue extends ContentPane implements InputChangeListener {
	private static final long serialVersionUID = 1L;
    
	// INSTANCE FIELDS
	private EclipseTable table;
	/**
	 * Its selected branches become the first subroutine argument.
	 */
	private BranchInputField branch;
	/**
	 * Its ID becomes the second subroutine argument, and inputValueChanged watches its changes.
	 */
	private InputField select_type;
	
	// EVENT HANDLING
	@Override
	public void initContent() {
		// The table must exist first, because the scroll container and the status bar built below
		// both come from it.
		createTable();
		setLayout(new BorderLayout());
		add(createFields(),BorderLayout.NORTH);
		add(table.getScrollContainer(),BorderLayout.CENTER);
		add(createStatusBar(),BorderLayout.SOUTH);
		setTitle("Unearned Revenue Queue");
	}
	@Override
	public boolean hasExternalMenus() {return true;}
    @Override
	public Component[] getExternalMenus() {
    	EMenu[] menus = new EMenu[2];
    	menus[0] = new EMenu("File",'F');
    	menus[0].addExitItem(this);
    	menus[1] = new EMenu("Edit",'E');
    	// These items use the same command text as the popup items, so both reach the same branch
    	// of actionPerformed.
    	menus[1].addItem("View Order", KeyEvent.VK_V,0,this);
    	menus[1].addItem("Edit Order", KeyEvent.VK_E,0,this);
    	return menus;
    }
	// TABLE
    private void createTable() {
    	EclipseTableColumn[] cols = new EclipseTableColumn[8];
    	cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 18);
    	cols[1] = TableColumnFactory.createReadOnlyColumn("Customer", false, 38);
    	cols[2] = TableColumnFactory.createNumberColumn("Order Amount", 2, 2, false, 20);
    	cols[3] = TableColumnFactory.createNumberColumn("Unearned Amount", 2, 2, false, 20);
    	cols[4] = TableColumnFactory.createDateColumn("Ship Date", false);
    	cols[5] = TableColumnFactory.createReadOnlyColumn("Status", false, 1);
    	cols[6] = TableColumnFactory.createReadOnlyColumn("Ship Via", false, 10);
    	cols[7] = TableColumnFactory.createBranchColumn("Branch", false, 7);
    	table = new EclipseTable(cols, false);
    	table.addPopupItem("View Order",this,false,true);
    	table.addPopupItem("Edit Order",this,false,false);
    	table.setHelpID("unearnedTable");   	
    }
    private JPanel createFields() {
    	branch = new BranchInputField("branch", 15, true);
		select_type = new InputField("select_type", new DataValidation(",Complete,Open,Both"), -1, true);
		select_type.addInputChangeListener(this);
		select_type.setPreferredWidth(15);
		// Complete is the one select type that does not open the minimum-days prompt.
		select_type.setValue("Complete");
    	JPanel p = new JPanel(new GridBagLayout());
    	GridBagConstraints gc = Tools.createConstraints();
    	gc.gridx = 0; // 0
    	gc.weightx = 0;
    	gc.gridy = 0; // 0
    	p.add(Tools.createLabel("Branch", 'B', branch), gc);
    	gc.gridx++; // 1
    	gc.weightx = 1;
    	p.add(branch, gc);
    	gc.gridx++; // 2
    	gc.weightx = 0;
    	p.add(new JLabel("Select Type"),gc);
    	gc.gridx++; // 3
    	gc.weightx = 1;
    	p.add(select_type, gc);
    	gc.gridx++; // 4
    	gc.weightx = 0;
    	gc.anchor = GridBagConstraints.CENTER;
    	p.add(new EButton("update_btn","Update",'p',this), gc);
    	return p;
    }
    @Override
	public void actionPerformed(ActionEvent e) {
    	// Update comes from the button; the other commands come from the menus and the table
    	// popup.
    	if (e.getActionCommand().equals("Update")) {
    		getData();
    	} else if (e.getActionCommand().equals("View Order")) {
    		editOrder(true);
    	} else if (e.getActionCommand().equals("Edit Order")) {
    		editOrder(false);
    	} else if (e.getActionCommand().equals("Exit")) {
    		closeWindow();
    	}
    }
    private void editOrder(boolean view_only) {
    	int row = table.getSelectedRow();
    	// Nothing happens when no row is selected.
    	if (row < 0) return;
    	// The order ID is the ID value of the first column, not its displayed text.
    	String order_id = table.getIDValueAt(row, 0);
    	Tools.viewEditString(this, order_id, view_only, true, false);    	
    	// Only an edit can change the order, so only an edit reloads the list. The row is saved
    	// first so that getData can select it again.
    	if (!view_only) {
    		selected_row = row;
    		getData();
    	}
    }
	private EclipseStatusBar createStatusBar() {
    	EclipseStatusBar bar = new EclipseStatusBar();
    	bar.add(new JLabel(""), 0.7);
    	bar.add(table.getLineInfoComponent(), 0.3);
    	return bar;
    }
    @Override
	public void inputValueChanged(InputChangeEvent e) {
		// Fires on every select type except Complete, so choosing Open or Both again reopens the
		// prompt each time, with the current min_day as the starting value.
		if (e.getSource().equals(select_type) && !e.getNewID().equals("Complete")) {
			NumberInput input = new NumberInput("completeInput");
			input.setPreferredWidth(6);
			input.setValue(min_day);
			EDynArray result = EclipseOptionPane.showInputDialog("inputValueChanged", this, "Minimum days past last open shipdate", input, this.getTitle(), false);
			// The entered number is read out of the dialog result and kept as a string for the
			// next load.
			min_day = result.toString(1, 1, 1);
		}
	}
    private void getData() {
    	// The branches, select type and minimum days go in as the first three arguments, and the
    	// result comes back in the fourth.
    	EclipseSubroutine sub = new EclipseSubroutine("SOE.UNEARN.REVIEW.DATA", 4);
    	sub.setArg(0, branch.getSelectedBranches());
    	sub.setArg(1, select_type.getID());
    	sub.setArg(2, min_day);
    	try {
    		sub.call();
    		EDynArray data = new EDynArray(sub.getArg(3));
    		// An empty result shows a message and leaves the table with whatever it showed before.
    		if (data.toString().equals("")) {
    			EclipseOptionPane.showMessageDialog("getData", this, "      No items found       ");
    		} else {
		    	table.setData(data);
		    	// The saved row is reused only if it still exists. For example, with selected_row
		    	// 7 and five rows returned, the first row is selected instead. Before any edit the
		    	// value is -1, so every load selects row 0.
		    	if (selected_row>=0 && selected_row<table.getRowCount())
		    		table.selectCellAt(selected_row, 0);
		    	else
			    	table.selectCellAt(0, 0);
    		}
    	} catch (Exception ex) {
    		// A failed call is only logged: the table keeps its previous rows and no message is
    		// shown.
    		LOGGER.error("Failed to complete call to subroutine SOE.UNEARN.REVIEW.DATA.", ex);
    	}
    }
    
    // INSTANCE FIELDS
    private String min_day = "";
    /**
     * Stays -1 until an order is edited and is never reset after that, so later Updates also try
     * to return to that row.
     */
    private int selected_row = -1;
	private static final Logger LOGGER = Logger.getLogger(UnearnedRevenuQueue.class);
}
