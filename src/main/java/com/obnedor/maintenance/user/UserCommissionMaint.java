/*
 * Maintains commission plans kept in MISC.DATA under the key "COMM~" plus the plan name, showing
 * one product group's commission ranges at a time. frameOpened runs an init subroutine that
 * supplies the plan list, group list, plan record and gbasis, then display() copies plan_record
 * into the fields and table for the group at position gn. Each field or table edit writes straight
 * back into plan_record and sets changed. update() checks the required fields, prunes empty groups
 * and ranges, and writes the record. windowCloseAllowed() runs before any switch to another plan
 * and offers to save pending edits.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.CommPlanGroupMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * plan_record attributes as used below: 1 group ids, 2 range maxima (one subvalue per range), 3
 * commission percents, and 5 range type, all per group; 4 level, 6 base, 8 freight (value 1
 * percent, value 2 option), 9 tiered flag.
 */
public class UserCommissionMaint extends ContentPane 
	implements ActionListener, InputChangeListener, TableInputChangeListener, TableRowListener {

	private static final long serialVersionUID = 1L;

	//display components
	private InputField plan_input;
	private InputField base_input;
	private InputField level_input;
	private InputField group_input;
	private InputField type_input;
	private InputField freight_input;
	/**
	 * Its value is stored whole in attribute 9 of plan_record.
	 */
	private EclipseCheckBox tiered_cal;
	private NumberInput freight_percent_input;
	
	/**
	 * Holds the plan IDs that plan_input accepts; deletePlan removes the deleted ID from it.
	 */
	private DataValidation plan_validation;
	/**
	 * Its list switches between m_defaultGroupList and m_groupList according to the commission
	 * level.
	 */
	private DataValidation group_validation;
	
	/**
	 * Rows mirror the subvalues of attributes 2 and 3 for group gn, so table row r is subvalue
	 * r+1.
	 */
	private EclipseTable table;
	
	//menu items
	private EMenu[] menus;
	
	//current plan id
	private String m_planName;
	
	//data components
	private EDynArray plan_record;
	/**
	 * Filled from the fourth init subroutine argument; a minimum-column edit looks its text up
	 * here and stores the position found.
	 */
	private EDynArray gbasis;
	/**
	 * 1-based position of the shown group in attribute 1; every per-group read and write uses it.
	 */
	private int gn;

	/**
	 * An empty plan name makes frameOpened leave the screen in ID-only mode.
	 */
	public UserCommissionMaint() {
		this("");
	}
	
	/**
	 * The name "NEW" makes frameOpened start createNew right after loading.
	 */
	public UserCommissionMaint(String planName) {
		super();
		
		m_planName = planName;
	}

	/**
	 * Commands match the File menu labels and the New Plan button's action command "New".
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("New")) {
			createNew();
		} else if (cmd.equals("Save")) {
			update();
		} else if (cmd.equals("Delete")) {
			deletePlan();
		} else if (cmd.equals("Display Active Groups")) {
			displayActiveGroups();
		} else if (cmd.equals("Pool Information")) {
			poolInfo();
		} else if (cmd.equals("% By Collection Days")) {
			collectionDays();
		} else if (cmd.equals("Freight")) {
			editFreightInfo();
		}
	}

	/**
	 * Displays a dialog that allows the unbilled freight percent to be edited
	 */
	private void editFreightInfo() {
		// Seeds the dialog with all of attribute 8.
		String freight = plan_record.toString(8);
		
		NumberInput f_input = new NumberInput("f_input", 2, 2, true);
		f_input.setPreferredWidth(10);
		
		f_input.setID(freight);
		
		// An empty first value in the result is treated as a cancel and leaves plan_record
		// unchanged.
		EDynArray ret = EclipseOptionPane.showInputDialog(
			"freight_percent_dialog", this, 
			"Percent of unbilled freight to be deducted",
			f_input, 
			"Freight" );
		
		if(!ret.toString(1).equals(""))
			plan_record.set(8, f_input.getID());
	}

	/**
	 * Calls UserCommissionPoolMaint with current comm. plan record
	 */
	private void poolInfo() {
		UserCommissionPoolMaint maint = new UserCommissionPoolMaint(plan_record);

		// plan_record itself goes to the pool screen; an "OK" result only sets changed, so the
		// save prompt runs later.
		String s = EclipseWindowController.showDialog(this, maint, true);

		if (s.equals("OK")) 
			changed = true;
	}

	/**
	 *  Puts up a UserCommByCollectionDays screen with the current comm. plan record
	 */
	private void collectionDays() {
		UserCommByCollectionDays maint = new UserCommByCollectionDays(plan_record);

		String s = EclipseWindowController.showDialog(this, maint, true);

		if (s.equals("OK")) 
			changed = true;
	}
	
	/**
	 *  Put up an active groups maint screen
	 */
	private void displayActiveGroups() {
		// Built from plan_record before the dialog and compared with it afterwards; any difference
		// marks the plan changed.
		EDynArray saved_rec = new EDynArray(plan_record);	
		
		CommPlanGroupMaint cpg = new CommPlanGroupMaint(plan_record, group_validation.getIDList());
	
		String ret_val = EclipseWindowController.showDialog(this, cpg, true);
		boolean is_changed = !saved_rec.equals(plan_record);
		if (is_changed) 
			changed = true;	
		
		// A non-empty result is a group id; it becomes gid and the screen is redrawn for that
		// group.
		if (!ret_val.equals("")) {
			group_input.setValue(ret_val);
			gid = ret_val;
			display(ret_val);
		}
	}

	/**
	 *  Deletes the current comm plan
	 */
	private void deletePlan() {
		int ret_val = EclipseOptionPane.showConfirmDialog(
			"delete_confirm", this, 
			"Are you sure you want to delete this plan?", 
			"Confirm Delete", 
			EclipseOptionPane.YES_NO_OPTION);

		// Only Yes deletes; any other answer leaves record, list and screen untouched.
		if (ret_val == EclipseOptionPane.YES_OPTION) {
			// remove comm plan from file
			Tools.deleteRecord("MISC.DATA", "COMM~" + m_planName);

			// remove comm plan from current list of validateable plan names
			String plan_id = plan_input.getID();
			EDynArray plan_list = plan_validation.getIDList();
			// A position above zero means the ID is in the list; otherwise the list is left alone.
			int pos = plan_list.locate(plan_id, 1, 1);
			if (pos > 0) {
				plan_list.remove(1, pos);
				plan_validation.setDataList(plan_list);
			}

			//clear the plan
			plan_record.setValue("");
			// Cleared so the following clearFields and plan switch do not raise a save prompt for
			// the deleted plan.
			changed = false;
			m_planName = "";

			clearFields();
			
			plan_input.setEnabled(true);
		}
	}

	/**
	 *  Reset the display
	 */
	private void clearFields() {
		// Resets every input and the table; setIDOnly(true) then applies to the components
		// registered with addIDOnlyComponent in initContent.
		plan_input.setValue("");
		plan_input.requestFocus();
		plan_input.resetIDFieldState();
		base_input.setValue("");
		level_input.setValue("");
		group_input.setValue("");
		type_input.setValue("");
		freight_input.setValue("");
		freight_percent_input.setValue("");
		table.clearTable();
		changed = false;
		setTitle("Commission Plan Maintenance");
		setIDOnly(true);
	}

	/**
	 *  Used to create a new comm plan
	 */
	private void createNew() {
		// Pending edits are offered for saving first; a Cancel there aborts the new plan.
		if (windowCloseAllowed()) {
			clearFields();

			//ask for a comm plan id --store as ret_val
			boolean ok = false;
			// Repeats until an unused, non-"NEW" ID is given or the dialog returns empty.
			while (!ok) {
				String prev_comm_plan = m_planName;
				EDynArray ret_val = EclipseOptionPane.showInputDialog(
					"plan_id_dialog", this, 
					"Enter new plan ID", new Validation("", "MCU"), 10);
				m_planName = ret_val.get(1, 1, 1).toString();

				if (m_planName.equals("")) {
					//canceled
					//if opened to create a new plan then close the window
					if (prev_comm_plan.equals("NEW")) {
						setReturnValue("");
						closeWindow();
					}
					//else return to the current screen
					return;
				} 
				//if chose NEW then say it is an invalid ID
				else if (m_planName.equalsIgnoreCase("NEW")) {
					EclipseOptionPane.showErrorMessage(
						"invalid_id_err", this, "NEW is not a valid Plan ID.");
				} 
				//check that it doesnt already exist in the MISC.DATA file
				else {
					// A null read means no record under that key, so the ID is free.
					EDynArray tmp = Tools.readRecord("MISC.DATA", "COMM~" + m_planName);
					if (tmp == null) {
						ok = true;
					} else 
						EclipseOptionPane.showErrorMessage(
							"plan_exists_err", this, "Plan name already exists.");
				}
			}

			//set defaults
			plan_record.setValue("");
			// Defaults: group DEFAULT, one range with maximum 10000 (100.00 percent), level Order,
			// type GP%, base Sales $.
			plan_record.set(1, "DEFAULT");
			plan_record.set(2, 10000);
			plan_record.set(4, "Order");
			plan_record.set(5, "GP%");
			plan_record.set(6, "Sales $");
			
			gid = "DEFAULT";
			// With an empty argument, display takes the last group in attribute 1, here DEFAULT.
			display("");
			// Set so a new plan that is never edited still gets the save prompt.
			changed = true;
			plan_input.requestFocus();
		}
	}

	/** File Menu */
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Must run before display, because setGroupFieldEnablements uses the m_groupMenuItem assigned
	 * here.
	 */
	public Component [] getExternalMenus() {
		menus = new EMenu[1];
		
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		EMenuItem new_menu = menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this, true, false);
		// In Swing, false here means choosing New does not first run input verification on the
		// focused field.
		new_menu.setVerifyInputWhenFocusTarget(false);
		menus[0].addSeparator();
		m_groupMenuItem = menus[0].addItem("Display Active Groups", KeyEvent.VK_A, 0, this, true, false);
		menus[0].addItem("Pool Information", KeyEvent.VK_P, KeyEvent.VK_P, this, true, true);
		menus[0].addItem("% By Collection Days", KeyEvent.VK_C, KeyEvent.VK_C, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F9, this);

		return menus;
	}

	/**
	 *  Stores input changes in plan_record and enables or disables dependent fields
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		Object src = ev.getSource();
		String new_id = ev.getNewID();
		String old_id = ev.getOldID();

		// These sources mark the plan changed here; group edits set changed in their own branch,
		// and plan_input does not.
		if (	src.equals(base_input) ||
					src.equals(level_input) ||
					src.equals(freight_percent_input) ||
					src.equals(type_input) ||
					src.equals(tiered_cal)
					) {
			changed = true;
		}

		if (src.equals(plan_input)) {
			// Switching plans waits for the save prompt; on Cancel the old ID is put back. An ID
			// with no record leaves plan_record and the screen as they were.
			if (windowCloseAllowed()) {
				m_planName = ev.getNewID();
				
				EDynArray tmp = Tools.readRecord("MISC.DATA", "COMM~" + m_planName);
				if (tmp != null) {
					plan_record.setValue(tmp);	
					gid = "";						
					display("");
				}
			} else {
				plan_input.setValue(ev.getOldID());
			}
		} else if (src.equals(level_input)) {
			// Order and ALL levels both force the DEFAULT group.
			boolean isOrder = new_id.startsWith("O");
			boolean isAll = new_id.startsWith("A");

			if(isOrder || isAll) {
				group_input.setValue("DEFAULT");
				gid = "DEFAULT";
				String tmp = Tools.raise(plan_record.get(1));
				
				if ( tmp.equals("") ) {
					gn = 1;
				} else {
					// A negative result is made positive and DEFAULT is written at that position,
					// the same handling display uses.
					gn = Tools.locate(gid, tmp, 0);
				}
				
				if ( gn < 0 ) 
					gn *= -1;
				
				plan_record.set(1, gn, gid);
				setGroupFieldEnablements(isOrder, isAll);
			} else {
				setGroupFieldEnablements(false, false);
			}

			// Stores the whole level text in attribute 4, whatever the branch above did.
			plan_record.set(4, new_id);

			//reload the range type list when switching to or from Line Item;
			//leaving Line Item resets the range type to GP%
			if ( new_id.equalsIgnoreCase("LINE ITEM") ) {
				String vald = "GP%,Sales$,GP$";
				vald = vald.replace(',','\u00fd');
				type_validation.setDataList(new EDynArray(vald));
			} else if ( old_id.equalsIgnoreCase("LINE ITEM") ) {
				String vald = "GP%,Sales$,GP$";
				vald = vald.replace(',','\u00fd');
			
				type_validation.setDataList(new EDynArray(vald));
				plan_record.set(5, gn, "GP%");
				display(plan_record.get(1,gn).toString());
			}

			// Freight choices depend on level, for example ALL gives blank, Adjust GP and Deduct
			// %. The leading comma yields an empty first choice.
			String valid_freight;
			if ( new_id.equalsIgnoreCase("ALL") ) {
				valid_freight = ",Adjust GP,Deduct %";
			} else if ( new_id.equalsIgnoreCase("LINE ITEM") ) {
				valid_freight = ",Deduct %,Deduct at Line Item";
			} else {
				valid_freight = ",Deduct %";
			}

			valid_freight = valid_freight.replace(',','\u00fd');
			freight_validation.setDataList(new EDynArray(valid_freight));
			if ( freight_input.getID().equals("Deduct at Line Item")) {
				freight_percent_input.setEnabled(false);
			}
		} else if (src.equals(group_input)) {
			// An unknown group is appended to attribute 1; gn is then looked up again so it points
			// at the group.
			int group_pos = Tools.locate(new_id, plan_record.get(1), 1, 0);
			if(group_pos < 0) 
				plan_record.append(1, new_id);
			
			gn = Tools.locate(new_id, plan_record.get(1), 1, 0);

			changed = true;
			display(plan_record.get(1, group_pos).toString());
		} else if (src.equals(type_input)) {
			//if new and old are both dollar of some kind then don't reset numbers
			if (new_id.equals("GP$") || new_id.equals("Sales$")) {
				if (old_id.equals("GP$") || old_id.equals("Sales$")) {
					//no reset, does not need reset between dollars
				} else {
					plan_record.set(2, gn, "999999999");
					plan_record.set(3, gn, "");
				}
			} else if (new_id.equals("GP%")) {
				plan_record.set(2, gn, "10000");
				plan_record.set(3, gn, "");
			} else {
				plan_record.set(2, gn, "999999999");
				plan_record.set(3, gn, "");
			}
			
			plan_record.set(5, gn, new_id);
			// The header text follows the new type, for example "GP$ Range Minimum".
			cols[0].setHeaderValue(new_id + " Range Minimum");
			cols[1].setHeaderValue(new_id + " Range Maximum");
			display(gid);
			repaint();

		} else if (src.equals(base_input)) {
			plan_record.set(6, new_id);
		} else if (src.equals(freight_input)) {
			// Deduct at Line Item clears the percent both on screen and in attribute 8 value 1,
			// and locks that field.
			if ( new_id.equals("Deduct at Line Item") ) {
				freight_percent_input.setValue("");
				freight_percent_input.setEditable(false);
				freight_input.requestFocus();
				plan_record.set(8, 1, "");
			} else {
				freight_percent_input.setEditable(true);
			}
			
			// The freight option lives in attribute 8 value 2, next to the percent in value 1.
			plan_record.set(8, 2, new_id);
		} else if (src.equals(freight_percent_input)) {
			plan_record.set(8, 1, new_id);
		} else if (src.equals(tiered_cal)) {
			plan_record.set(9, new_id);
		}
	}

	/** 
	 *  Process table edits
	 *  Validates the entered range values and stores them in plan_record
	 */
	public void inputValueChanged(TableInputChangeEvent ev) { 
		// Marks the plan changed on any table edit, including the rejected edits below.
		changed = true;
		
		int row = ev.getRow();
		int col = ev.getColumn();
		String new_id = ev.getNewID();

		// Percents belong to a group, so without one the edit is undone and focus moves to the
		// group field.
		if (group_input.getID().equals("")) {
			group_input.requestFocus();
			EclipseOptionPane.showErrorMessage(
				"sel_group_err", this, 
				"You must select a group before editing commission percentages.");
			table.setValueAtAbsolute(ev.getOldID(), row, col, false);
			return;
		}
		
		// Table rows are 0-based and subvalues are 1-based, hence row+1.
		if ( col == 2 ) {
			plan_record.set(3, gn, row+1, new_id);
		} else if ( col == 0 ) {
			EDynArray value = plan_record.get(2, gn, row + 1 ).raise(2);
			
			int x;
			// Only a match in gbasis updates the stored value; an unmatched entry leaves
			// plan_record unchanged.
			x = Tools.locate(new_id, gbasis, 1, 0);			
			if ( x > 0 ) {
				value.set(1, 1, "" + x);
				plan_record.set(2, gn, row+1, value.lower(2));
			}
		} else if ( col == 1) {
			// Counts the ranges before this edit, so ct marks the range that was last.
			int ct = plan_record.get(2, gn).dcount(1, 1);
			plan_record.set(2, gn, row+1, new_id);
			// Maxima must rise strictly: with 5000 in the row above, entering 5000 or less is
			// undone in both the table and plan_record.
			if (row != 0) {
				int prev_val = Tools.uniInt( table.getIDValueAt(row-1, 1) );
				
				if ( Tools.uniInt(new_id) <= prev_val ) {
					EclipseOptionPane.showErrorMessage(
						"value_err", this, 
						"Value must be greater than the previous value");
					table.setValueAtAbsolute(ev.getOldID(), row, col, false );
					plan_record.set(2, gn, row+1, ev.getOldID() );
					return;
				}
			}
			
			// GP% values are held in hundredths, so 10000 is 100.00 percent, the highest allowed.
			if ( plan_record.get(5, gn).equals("GP%") && Tools.uniInt(new_id) > 10000) {
				EclipseOptionPane.showErrorMessage(
					"perc_err", this, 
					"Percentage values must lie between 0 and 100.");
				table.setValueAtAbsolute(ev.getOldID(), row, col, false );
				plan_record.set(2,gn, row+1, ev.getOldID() );
				return;
			}
			
			// When the range that was last before this edit no longer holds the top value (10000
			// for GP%, 999999999 otherwise), the top value is written at position -1.
			if (
				plan_record.get(5, gn).equals("GP%") && 
				!plan_record.get(2,gn, ct).equals("10000")) {
				plan_record.set(2, gn, -1, "10000");
			} else if (
				!plan_record.get(5, gn).equals("GP%") && 
				!plan_record.get(2,gn, ct).equals("999999999"))
				plan_record.set(2, gn, -1, "999999999");

			// Redrawing recomputes each row's minimum from the new maxima.
			display(plan_record.get(1,gn).toString());
		}
		// Moves the selection down one row for quick entry.
		table.selectCellAt(row + 1, col);
	}

	/**
	 *  Checks for inputs
	 *  Writes the plan to file
	 */
	private boolean update() {
		//check for inputs
		if (base_input.getID().equals("")) {
			// Required fields are checked in screen order; the first blank one gets focus and
			// nothing is written.
			EclipseOptionPane.showErrorMessage(
				"comm_base_req_err", this, "Commission base is required.");
			base_input.requestFocus();
			return false;
		}

		if (level_input.getID().equals("")) {
			EclipseOptionPane.showErrorMessage(
				"comm_level_req_err", this, "Commission level is required.");
			level_input.requestFocus();

			return false;
		}

		if (group_input.getID().equals("")) {
			EclipseOptionPane.showErrorMessage(
				"comm_group_req_err", this, "Product commission group is required.");
			group_input.requestFocus();
			return false;
		}
		
		if (type_input.getID().equals("")) {
			EclipseOptionPane.showErrorMessage(
				"comm_range_req_err", this, "Commission range type is required.");
			type_input.requestFocus();
			return false;
		}
		
		// Deduct at Line Item is accepted only when the level starts with L.
		if (freight_input.getID().equals("Deduct at Line Item") && 
				!level_input.getID().startsWith("L") ) {
			EclipseOptionPane.showErrorMessage(
				"sel_freight_err", this, 
				freight_input.getID() + " is not allowed paying commission on "
				+ level_input.getID() );
			freight_input.requestFocus();
			return false;
		}

		//clean up plan_record of blank entries
		//go backwards because of deletions
		int ct1 = plan_record.get(1).dcount(1);
		int j, k, ct2 = 1;
		
		// Runs backwards because each delete shifts later positions. For example, with groups A,
		// "", B, B is kept at j=3 and j=2 is removed, so B moves to position 2. Attributes 1, 2, 3
		// and 5 are deleted together to keep them aligned.
		for ( j = ct1; j >= 1; j-- ) {
			if ( plan_record.get( 1, j ).toString().trim().equals( "" ) ) {
				plan_record.delete(1, j);
				plan_record.delete(2, j);
				plan_record.delete(3, j);
				plan_record.delete(5, j);
			} else {
				ct2 = plan_record.get(2, j).dcount(1, 1);
				
				// Drops ranges with an empty maximum; a group left with no ranges is removed
				// below.
				for ( k = ct2; k >= 1; k-- ) {
					if ( plan_record.get( 2, j, k ).equals("") ) {
						plan_record.delete( 2, j, k );
						plan_record.delete( 3, j, k );
						plan_record.delete( 5, j, k );
					}
				}
				
				if ( plan_record.get( 2, j ).toString().trim().equals("")) {
					plan_record.delete(1, j);
					plan_record.delete(2, j);
					plan_record.delete(3, j);
					plan_record.delete(5, j);
				}
			}
		}

		//write plan_record 
		Tools.writeRecord("MISC.DATA", "COMM~" + m_planName, plan_record);
		
		// Cleared only after the write, so a failed check above keeps the save prompt active.
		changed = false;
		
		return true;
	}

	/**
	 *  Assigns controls, initializes specific screen to the current data 
	 *  String selectedGid is used to get the current display info
	 */
	private void display(String selectedGid) {
		// initContent sets plan_record, so this only returns early if it was never built.
		if(plan_record == null)
			return;
		
		String planLevel = plan_record.toString(4);
		boolean isLineItem, isAll, isOrder;
		
		if ( planLevel.trim().equals("") ) {
			isLineItem = false;
			isAll = false;
			isOrder = false;
		} else {
			// Only the first letter of the level counts, so "Order" and "O" act the same.
			isOrder = (planLevel.charAt(0) == 'O');
			isAll = (planLevel.charAt(0) == 'A');
			isLineItem = (planLevel.charAt(0) == 'L');
		}

		// Order switches to the default group list, and ALL forces the DEFAULT group whatever was
		// asked for.
		if(!planLevel.trim().equals("") && isOrder || isAll) {
			if ( isOrder ) {				
				group_validation.setDataList( m_defaultGroupList );
			} else {
				selectedGid = "DEFAULT";
			}
		}
		
		// No requested group means the last group in attribute 1, or none when that attribute is
		// empty.
		if ( selectedGid.equals( "" ) ) {
			if (!plan_record.get(1).equals("")) {
				int rec_count = plan_record.dcount(1);

				gid = plan_record.toString(1,rec_count);
			} else 
				gid = "";
		} else
			gid = selectedGid;
	
		// A negative locate result means the group is absent; it is made positive and the group id
		// is written at that position.
		gn = Tools.locate(gid, plan_record.get(1), 1, 0);		
		if ( gn < 0 ) {
			gn *= -1;
			plan_record.set(1, gn, gid);
		}	
		// A group without a range type is given GP%.
		if (plan_record.get(5, gn).equals(""))
			plan_record.set(5, gn, "GP%");
		
		setTitle("Commission Plan Maintenance - " + m_planName);
		plan_input.setValue(m_planName);
		base_input.setValue(plan_record.get(6));
		EDynArray level = plan_record.get(4);
		level_input.setValue(level);
		
		String valid_freight;
		
		if ( isAll ) {
			valid_freight = ",Adjust GP,Deduct %";
		} else if ( isLineItem ) {
			valid_freight = ",Deduct %,Deduct at Line Item";
		} else {
			valid_freight = ",Deduct %";
		}
		
		valid_freight= valid_freight.replace(',','\u00fd');
		
		freight_validation.setDataList( new EDynArray(valid_freight) );
		
		freight_input.setValue( plan_record.get(8, 2) );
		freight_percent_input.setValue( plan_record.get(8, 1 ) );
		
		// Line Item loads the type list without the blank first choice that createInputPanel gave
		// it.
		if ( isLineItem ) {
			String vald = "GP%,Sales$,GP$";
			vald = vald.replace(',','\u00fd');

			type_validation.setDataList(new EDynArray(vald));
		}

		group_input.setValue(gid);
		
		// Runs after the list set above and may replace the group list again according to the
		// level.
		setGroupFieldEnablements(isOrder, isAll);
		type_input.setValue(plan_record.get(5, gn));
		tiered_cal.setValue( plan_record.toString(9) );

		//display the table
		EDynArray tbl_data = new EDynArray();
		// Builds rows from the maxima. For example, maxima 2500, 5000 and 10000 show as 0 to 2500,
		// 2501 to 5000 and 5001 to 10000, since each minimum is the previous maximum plus 1.
		int ct = plan_record.get( 2, gn ).dcount(1, 1);
		int tmp;
		EDynArray percent;
		
		for ( int i = 1; i <= ct; i++ ) {
			// An empty maximum is filled with the top value, and the fill is saved in plan_record
			// too.
			if ( plan_record.get( 2, gn, i ).equals("") ) {
				if ( plan_record.get(5, gn).equals("GP%") ) {
					plan_record.set(2, gn, i, "10000");
				} else {
					plan_record.set(2, gn, i, "999999999");
				}
			}
			
			tmp = 0;
			if ( i != 1 )
				tmp = Tools.uniInt( plan_record.get( 2, gn, i - 1 ) ) + 1;
			tbl_data.set(i, 1, "" + tmp);
			tbl_data.set(i, 2, plan_record.get(2, gn, i));
			percent = plan_record.get(3, gn, i);
			// A blank percent is shown as 0.
			if(percent.equals(1, "")) {
				percent.set(1, 0);
			}

			tbl_data.set( i, 3, percent);
		}
		
		cols[0].setHeaderValue(plan_record.get(5, gn) + " Range Minimum");
		cols[1].setHeaderValue(plan_record.get(5, gn) + " Range Maximum");
		table.setData(tbl_data);

		setIDOnly(false);

		//disable freight_percent_input if needed
		if ( freight_input.getID().equals("Deduct at Line Item")) 
			freight_percent_input.setEnabled(false);

		// auth_level comes from shouldShowPane: level 1 is view-only with a title suffix, and
		// higher levels may edit.
		if(auth_level >1 ) {
			base_input.requestFocus();
		} else {
			setViewOnly(true);
			setTitle(getTitle() + " [View Only]");
		}
		

	}
	
	/**
	 * Order enables the group field with the default list, ALL disables the group field, and other
	 * levels use the full list. The active-groups menu item is enabled only for those other
	 * levels.
	 */
	private void setGroupFieldEnablements(boolean isOrder, boolean isAll) {
		if ( isOrder ) {
			group_input.setEnabled(true);
			m_groupMenuItem.setEnabled(false);
			group_validation.setDataList( m_defaultGroupList );
		} else if ( isAll ) {
			group_input.setEnabled(false);
			m_groupMenuItem.setEnabled(false);	
		} else {
			group_input.setEnabled(true);
			m_groupMenuItem.setEnabled(true);
			group_validation.setDataList( m_groupList );
		}
	}

	/**
	 *  Calls Subroutine to initialize screen
	 *  setIDOnly false or true
	 */
	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		try {
			// Argument 0 takes the plan name; arguments 1 to 4 return the plan list, group list,
			// plan record and gbasis.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.USER.COMM.MAINT.INIT", 5);
			sbr.setArg(0, m_planName);
			sbr.call();
			
			EDynArray plan_list = new EDynArray( sbr.getArg( 1 ) );
			m_groupList = new EDynArray( sbr.getArg( 2 ) );
			plan_record = new EDynArray( sbr.getArg( 3 ) );
			gbasis = new EDynArray( sbr.getArg( 4 ) );

			//comm plan ids
			plan_validation.setDataList( plan_list );
			//comm groups
			group_validation.setDataList( m_groupList );

			if (!m_planName.equals("")) {
				display("");
				if (m_planName.equalsIgnoreCase("NEW"))
					createNew();
			} else
				setIDOnly(true);
		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.USER.COMM.MAINT.INIT.";			

			// Any failure during loading is shown in the error dialog and logged, and the screen
			// stays as initContent left it.
			String addlInfo =ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 *  Returns the selected Comm Plan id
	 */
	@Override
	public String getReturnValue() {
		// Empty after a delete or after choosing No at the save prompt.
		return m_planName;
	}
	
	/**
	 *  Checks for changes, updates them
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			// Yes saves and allows leaving only if update() passes its checks; No drops the edits
			// and clears the plan name; Cancel stays.
			int ret_val = EclipseOptionPane.showSaveDialog(this);

			if (ret_val == EclipseOptionPane.YES_OPTION) 
				return update();
			else if (ret_val == EclipseOptionPane.NO_OPTION) {
				m_planName = "";
				return true;
			} else if (ret_val == EclipseOptionPane.CANCEL_OPTION) 
				return false;
		}

		return true;
	}

	@Override
	public void initContent() {
		// Created before any display, so display's null guard passes once the UI is built.
		plan_record = new EDynArray();

		this.setLayout(new BorderLayout());
		this.add(createInputPanel(), BorderLayout.NORTH);
		this.add(createTablePanel(), BorderLayout.CENTER);
		setTitle("Commission Plan Maintenance");
		
		// plan_input is in neither list, so it stays usable in view-only and ID-only modes.
		addViewOnlyComponent(base_input);
		addViewOnlyComponent(level_input);
		addViewOnlyComponent(group_input);
		addViewOnlyComponent(type_input);
		addViewOnlyComponent(tiered_cal);
		addViewOnlyComponent(freight_input);
		addViewOnlyComponent(freight_percent_input);
		addViewOnlyComponent(table);
		
		addIDOnlyComponent(base_input);
		addIDOnlyComponent(level_input);
		addIDOnlyComponent(group_input);
		addIDOnlyComponent(type_input);
		addIDOnlyComponent(tiered_cal);
		addIDOnlyComponent(freight_input);
		addIDOnlyComponent(freight_percent_input);
		addIDOnlyComponent(table);
	}

	/**
	 *  Sets up the basic component panel
	 *  Sets validation lists for each field, adds listeners to fields
	 */
	private JPanel createInputPanel() {
		plan_validation = new DataValidation();
		// A leading comma puts a blank first choice into each list.
		DataValidation base_validation = new DataValidation(",GP $,Sales $,Net Sales $");
		DataValidation level_validation = new DataValidation(",Order,Group,Line Item,ALL");
		group_validation = new DataValidation();
		type_validation = new DataValidation(",GP%,Sales$,GP$");

		plan_input = new InputField("plan_input", plan_validation, 10, false);
		plan_input.setAsInitialIDField(true);
		plan_input.setPreferredWidth(25);
		plan_input.addInputChangeListener(this);

		base_input = new InputField("base_input", base_validation, 12, false);
		base_input.addInputChangeListener(this);

		level_input = new InputField("level_input", level_validation, 10, false);
		level_input.addInputChangeListener(this);

		group_input = new InputField("group_input", group_validation, 18, false);
		group_input.addInputChangeListener(this);

		type_input = new InputField("type_input", type_validation, 15, false);
		type_input.addInputChangeListener(this);

		tiered_cal = new EclipseCheckBox("tiered_cal", "Tiered Calculation");
		tiered_cal.addInputChangeListener(this);

		// Starts with every freight option; display and level changes narrow it.
		freight_validation = new DataValidation(",Adjust GP,Deduct %,Deduct at Line Item");
		
		freight_input = new InputField("freight_input", freight_validation, 20, true );
		freight_input.addInputChangeListener(this);

		// The percent is limited to 0 to 100.
		freight_percent_input = new NumberInput("freight_percent_input", 4, 4, true);
		freight_percent_input.setMaximumRange(100.0);
		freight_percent_input.setMinimumRange(0.0);
		freight_percent_input.addInputChangeListener(this);

		EButton new_button = new EButton("new_button", "New Plan");
		new_button.setMnemonic('N');
		new_button.setActionCommand("New");
		new_button.addActionListener(this);
		new_button.setMargin(new Insets(2, 3, 2, 3));
		// Not focusable and skips input verification, so pressing it does not take focus from the
		// field being edited.
		new_button.setVerifyInputWhenFocusTarget(false);
		new_button.setFocusable(false);
		addViewOnlyComponent(new_button);

		FlowLayout flt = new FlowLayout(FlowLayout.LEFT);
		flt.setVgap(0);
		flt.setHgap(5);
		JPanel idpanel = new JPanel(flt);
		JLabel label = new JLabel("Commission Plan ID");
		label.setDisplayedMnemonic('C');
		label.setLabelFor(plan_input);
		idpanel.add(label);
		idpanel.add(plan_input);
		idpanel.add(new_button);

		InputPanel panel = new InputPanel();
		panel.add(idpanel);
		panel.add(new JSeparator(JSeparator.HORIZONTAL));
		panel.add("Commission Base", base_input);
		panel.add("Pay Commission On", level_input);
		panel.add("Product Commission Group", group_input);
		panel.add("Commission Range Type", type_input);
		panel.add("Unbilled Freight", freight_input);
		panel.add("Unbilled Freight Deduct %", freight_percent_input);
		panel.add(tiered_cal);
		panel.setBorder(BorderFactory.createTitledBorder(""));

		return panel;
	}

	/**
	 *  Sets up the table panel
	 */
	private JPanel createTablePanel() {
		cols = new EclipseTableColumn[5];
		cols[0] = TableColumnFactory.createNumberColumn(
			"GP% Range Minimum", 
			2, 
			2, 
			true, 
			30);
		// Minimums are derived from the previous row's maximum, so this column is read-only.
		cols[0].setEditable(false);

		cols[1] = TableColumnFactory.createNumberColumn(
			"GP% Range Maximum", 
			2, 
			2, 
			true, 
			30);

		cols[2] = TableColumnFactory.createNumberColumn(
			"Commission %", 
			2,
			4, 
			4, 
			true, 
			15);

		// Both listeners are this pane, so edits and row changes go to the handlers above.
		table = new CommRangesTable( new EclipseTableColumn[] {cols[0], cols[1], cols[2]} );
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.setHelpID("commissionTable");

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 *  Checks for authorization to view screen
	 *  Returns whether or not OK to proceed
	 */
	public boolean shouldShowPane(ContentPane parent) {
		boolean ret_val = true;	

		// The level is kept in auth_level for display's view-only check.
		auth_level = Authorization.getLevel("COMM.PLAN.MAINT");
		
		if (auth_level < 1) {		
			EclipseOptionPane.showAuthorizationError(null);		
			ret_val = false;
		}
		return ret_val;
	}

	/**
	 *  Keeps plan_record in step with rows removed from or added to the table
	 */
	@Override
	public void tableRowChanged(TableRowEvent e) {
		// Converts the 0-based table row to a 1-based subvalue position.
		int pos = e.getRow() + 1;

		if (e.getType() == TableRowEvent.ROW_DELETED) {
			plan_record.delete(2, gn, pos);
			plan_record.delete(3, gn, pos);
			changed = true;

			//the last remaining range always ends at the maximum value
			int ct = plan_record.dcount(2, gn);
			if (ct > 0) {
				if (plan_record.get(5, gn).equals("GP%")) {
					plan_record.set(2, gn, ct, "10000");
				} else {
					plan_record.set(2, gn, ct, "999999999");
				}
				display(gid);
			} else {
				changed = true;
			}
		} else if (e.getType() == TableRowEvent.ROW_INSERTED) {
			display(gid);
		}
		table.requestFocus();
	}

	private class CommRangesTable extends EclipseTable {
		public CommRangesTable(EclipseTableColumn[] columns) {
			super(columns);
		}
		protected void createInsDelActions() {
			super.createInsDelActions();

			// Replaces the base insert action. The new range's maximum is the previous maximum
			// plus 1, or 1 at the top. For example, with maxima 2500 and 10000 and row 0 selected,
			// a range of 1 is inserted before 2500. No row is added when the selected row is the
			// last one.
			insert_row_action = new AbstractAction("Insert Row") {
				public void actionPerformed(ActionEvent e) {
					int pos = table.getSelectedRow() + 1;

					//val == previous maximum + 1
					int val = 1;
					if ( pos > 1 ) 
						val = Tools.uniInt( plan_record.get(2, gn, pos - 1) ) + 1;

					//insert only if the new minimum differs from the current maximum and this is not the last row
					if (	val != Tools.uniInt( plan_record.get(2, gn, pos) ) && 
							pos != table.getRowCount() ) {
						table.insertRow(pos - 1);
						plan_record.insert(2, gn, pos, val);
						plan_record.insert(3, gn, pos, "");
						changed = true;
					}
				}

				public boolean isEnabled() {
					// new_ok is inherited from EclipseTable.
					return new_ok;
				}
			};
		}

		/**
		 * Once the group has ranges, the last row is locked because its maximum is always the top
		 * value.
		 */
		public boolean isCellEditable(int row, int col) {
			boolean edit_ok = super.isCellEditable(row, col);	
			if (edit_ok) {
				if ( !plan_record.get( 2, gn ).equals("") ) {
					if ( row + 1 == table.getRowCount() ) 
						edit_ok = false;
				}
			}
			return edit_ok;
		}
	}
	
	/**
	 * Id of the group currently shown; display and the handlers keep it in step with gn.
	 */
	private String gid = "";
	private EMenuItem m_groupMenuItem;
	/**
	 * Set by any edit and cleared by save, delete or clearFields; windowCloseAllowed reads it.
	 */
	private boolean changed;
	private EclipseTableColumn [] cols;
	private DataValidation type_validation;
	private DataValidation freight_validation;
	/**
	 * Filled only by shouldShowPane.
	 */
	private int auth_level;

	private EDynArray m_defaultGroupList = new EDynArray("DEFAULT\u00fdDEFAULT~Direct");
	/**
	 * Stays null until frameOpened loads it from the init subroutine.
	 */
	private EDynArray m_groupList = null;
	
	/* Constants */
	private static final String CLASS_NAME = UserCommissionMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);	
}
