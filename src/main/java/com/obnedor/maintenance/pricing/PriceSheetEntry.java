/*
 * Lets a user maintain price-sheet calculation settings for one price line, sheet, effective date
 * and discount class, kept in a WORK.MISC record keyed "PSE~sheet~line~date". Choosing a price
 * line runs loadData, which calls the server, asks in turn for sheet, effective date and discount
 * class, fills in defaults, and shows one table row per basis. Table edits go through the table
 * change handler and parseFormula into the shared work array, and preUpdate and update write them
 * back. The changed and workMiscChanged flags are checked by windowCloseAllowed before any step
 * that replaces the loaded data. The product list pn_list comes from updatePNList and is passed to
 * the price-entry dialog and the worksheet report.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.PriceLineDates;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class PriceSheetEntry extends ContentPane implements EditabilityVerifier {
	/**
	 * Display width of the discount class input in the top panel.
	 */
	private static final int DISCOUNT_CLASS_LEN = 10;
	private InputField select_discount_class_input;
	private EclipseCheckBox null_basis_only_input;
	private InputField sheet_sort_by_input;
	private InputField product_index_type_input;
	private NumberInput max_lines_of_desc_input;
	private InputField entity_input;
	private EButton select_items;
	private EButton clear_selection_criteria;
	private EclipseTable table;
	private InputField line_input;
	private InputField sheet_input;
	private InputField disc_input;
	private DataValidation discount_validation;
	private DataValidation basis_validation;
	private EDynArray basis_names;
	private EclipseCheckBox inc_del_checkbox;
	private DateInput effective_input;
	private NumberInput high_var_input;
	private NumberInput low_var_input;
	private InputField printVarianceReport;

	/**
	 * Price line record returned by the server; value position i of attribute 2 holds the name of
	 * basis i, and an empty name marks that basis as unused.
	 */
	private EDynArray priceline;
	/**
	 * Price line IDs from the VALID.PLINES authorization detail; at authorization level 2, a line
	 * missing from this list opens view-only.
	 */
	private EDynArray valid_plines;
	private EMenu[] menus;
	/**
	 * Set by user edits to inputs or the table, and cleared by update or by answering No to the
	 * save prompt.
	 */
	private boolean changed;
	/**
	 * Set when loadData or copyToDiscountClass changes the work record without user input;
	 * windowCloseAllowed then saves it without asking.
	 */
	private boolean workMiscChanged;
	private EButton selection_button;
	/**
	 * One-based subvalue position of the current discount class within attribute 10 of work; it
	 * selects which subvalue of attributes 2 to 6 and 11 the table shows and edits.
	 */
	private int discount_class;
	/**
	 * Work record being edited: 2 basis choice, 3 formula, 4 multiplier, 5 round-to, 6 display
	 * flag, 11 constant (value per basis, subvalue per discount class), 10 discount class list, 12
	 * variance settings.
	 */
	private EDynArray work;
	/**
	 * Snapshot of work taken after loading or after a discount class switch, used to throw away
	 * unsaved edits when the user discards them.
	 */
	private EDynArray oldWork;

	private int max_basis;
	/**
	 * Basis count the server reports alongside max_basis; when it is larger, loadData removes work
	 * entries above max_basis.
	 */
	private int original_max_basis;
	/**
	 * Sheet ID in server form; the "~" sheet shown to the user is stored here as an empty string.
	 */
	private String sheet_id;
	private EDynArray dates;
	private EDynArray pn_list;
	/**
	 * Sent to the server as argument 9 on each data fetch; set to "ADD" or "REMOVE" only by
	 * toggleDeletedItems.
	 */
	private String show_dels = "";
	/**
	 * Display list of sheets for the line; all_sheets holds the matching IDs at the same
	 * positions.
	 */
	private EDynArray sheet_list;
	private EDynArray all_sheets;
	/**
	 * Six values: discount classes, null-basis-only flag, sort, product index type, maximum
	 * description lines, entity; printWorkSheet reads values 3, 5 and 6.
	 */
	private EDynArray selection_criteria = new EDynArray();
	/**
	 * True after checkDiscountClassDisplay has limited the product list to one discount class, so
	 * answering No later rebuilds the full list instead of only refetching it.
	 */
	private boolean specific_dc = false;

    @Override
	public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit")) {
        	closeWindow();
        } else if (cmd.equals("Print Worksheet")) {
        	printWorkSheet(false);
        } else if (cmd.equals("Hold")) {
    		printWorkSheet(true);
        } else if (cmd.equals("Copy To Discount Class")) {
        	copyToDiscountClass();
        } else if (cmd.equals("Include Deleted Items")) {
        	toggleDeletedItems();
        } else if (cmd.equals("Copy Pricesheet")) {
        	copyPriceSheet(null);
        } else if (cmd.equals("Next Item")) {
        	nextItem();
        } else if (cmd.equals("Select Criteria")) {
            selectCriteria();
        } else if (cmd.equals("Clear Selection")) {
            clear_select_criteria();
            // Clearing or updating the criteria rebuilds the product list, filtered by the
            // criteria only when the discount-class display option is on.
            updatePNList(discount_class_disp);
        } else if (cmd.equals("Enter Prices")) {
        	loadPriceSheet();
        } else if (cmd.equals("Save")) {
        	update();
        } else if (cmd.equals("Update")) {
        	update_selection_criteria();
            updatePNList(discount_class_disp);
        }
	}

	private void loadPriceSheet() {
		// Saves first so the price-entry dialog reads the current settings; the effective date is
		// also passed by its position in the date list.
		update();
		int dtpos = Tools.locate(effective_input.getID(), dates, 1, 0);
		// Passes the current discount class ID, taken from the class list at the current position.
		String disc_id = work.get(10, discount_class).toString();
		PriceSheetLoad psl = new PriceSheetLoad(line_input.getID(), sheet_id, pn_list, effective_input.getID(), ""+dtpos, work, selection_criteria, priceline, disc_id);
		EclipseWindowController.showDialog(this, psl, true, true);
	}

    private void selectCriteria() {
        if (!selection_criteria.equals("")) {
            selection_button.setVisible(true);
        } else {
            selection_button.setVisible(false);
        }

        select_discount_class_input.requestFocus();
    }

    private void update_selection_criteria() {

        // Any value separators inside the discount class entry become commas, so the whole entry
        // stays in the first of the six values.
        selection_criteria = new EDynArray(Tools.replace(select_discount_class_input.getID(), '\u00fd', ",") + "\u00fd" +
                                    null_basis_only_input.getValue() + "\u00fd" +
                                    sheet_sort_by_input.getID() + "\u00fd" +
                                    product_index_type_input.getID() + "\u00fd" +
                                    max_lines_of_desc_input.getID() + "\u00fd" +
                                    entity_input.getID());

    }

    private void updatePNList(boolean select_dc) {
    	// Kept outside the try so the log message can name the subroutine that failed.
    	String subrName = "";
    	try {
    		// With select_dc set, products are chosen by the selection criteria on the server;
    		// otherwise the full list comes from the data fetch in mode 1.
    		if (select_dc) {
    			subrName = "GET.LINE.COUNT";
    			EclipseSubroutine subr = new EclipseSubroutine(subrName, 2);
    			subr.setArg(0, line_input.getID()); //Price Line ID
    			subr.call();
    			int prod_count = Tools.uniInt(subr.getArg(1));
    			//If there are more than 500 products on this line, select them behind a progress bar
    			EDynArray products = new EDynArray();
    			// For example, a line with 501 products is selected behind the progress dialog,
    			// while 500 are selected directly on this thread.
    			if (prod_count > 500) {
    				ProgressBarDialog dialog = new ProgressBarDialog();
    				dialog.showDialog();
    				products = dialog.getProducts();
    			} else {
    				products = selectProductForSheet();
    			}

    			pn_list.setValue(products);
    		} else {
    			subrName = "JAVA.PRICE.SHEET.GET.DATA";
    			EclipseSubroutine subr = new EclipseSubroutine(subrName, 12);
    			subr.setArg(0, line_input.getID()); //Price Line ID
    			subr.setArg(1, "1"); //MODE : Get PN List
    			subr.setArg(9, show_dels); //Show deleted
    			subr.call();
    			// Mode 1 returns the product list in argument 8; show_dels keeps deleted items
    			// included or excluded as last chosen.
    			pn_list.setValue(new EDynArray(subr.getArg(8)));
    		}
    	} catch (Exception e) {
    		LOGGER.error("Failed to complete call to subroutine " + subrName +  ".", e);
    	}

    }

	private void nextItem() {
		// Does nothing if the user cancels the save prompt for unsaved edits.
		if (!windowCloseAllowed())
			return;

		setTitle("Price Sheet Entry");
		// Editing is restored only for users above authorization level 1, or for any user when the
		// site flag is set; view-only otherwise remains as frameOpened set it.
		if (auth_level > 1 || hajocaSite)
			setViewOnly(false);
		// Menus and the item select panel stay disabled until loadData finishes for the next line.
		setMenusEnabled(false);
		view_only_label.setText("");
		line_input.setValue("");
		effective_input.setValue("");
		disc_input.setValue("");
		low_var_input.setValue("");
		high_var_input.setValue("");
		if (hajocaSite) {
			printVarianceReport.setValue("0", "No");
		}
		sheet_input.setValue("");
		table.setData(new EDynArray());
		selection_button.setVisible(false);
		line_input.resetIDFieldState();
		line_input.requestFocus();
	}

    private void copyPriceSheet(String c_id) {
    	// Kept because windowCloseAllowed can clear changed when the user answers the save prompt.
    	boolean oldChanged = changed;
    	if (!windowCloseAllowed())
    		return;

		// If the prompt cleared the unsaved flag without returning 6, the flag is set back and the
		// copy stops, so the screen still counts the edits as unsaved.
		if (oldChanged && !changed && return_close_val != 6) {
			changed = true;
    		return;
    	}
		String copy_id = "";
		int x = 1;
		if (c_id == null) {
	    	MenuTableDialog mtd = new MenuTableDialog(this, "Sheet IDs", sheet_list, sheet_list);
			mtd.showDialog();
			copy_id = mtd.getSelectedID();
			// The dialog returns a display entry; its position is used to take the real sheet ID
			// from all_sheets.
			x = Tools.locate(copy_id, sheet_list, 1, 0);
			if (copy_id.equals("") || x <= 0)
				return;
			copy_id = all_sheets.toString(x);
		} else {
			copy_id = c_id;
		}
		if (copy_id.equals("~")) { //Change null to "" for user
			copy_id = "";
		}
		// The source sheet's PLINE.BRCH record holds its effective dates in attribute 3.
		String plnb_id = line_input.getID() + "~" + copy_id;
		EDynArray plnb = Tools.readRecord("PLINE.BRCH", plnb_id);
		EDynArray p_dates = new EDynArray(plnb.get(3));
		String c_date = selectEffectiveDate(p_dates, true);
		if (c_date.equals(""))
			return;
		if (c_date.equals("NEW/CHANGE")) {
			// NEW/CHANGE opens the date editor for the source sheet and then starts the copy again
			// with that sheet, so the user picks from the updated dates.
			changeEffectiveDate(copy_id);
			copyPriceSheet(copy_id);
    		return;
		}
		int copy_ppn = Tools.locate(c_date, p_dates, 1, 0);
		if (copy_ppn <= 0)
			return;
		boolean err = true;
		EDynArray cp_bases = new EDynArray();
		// Repeats the basis prompt until every entered number is valid; an empty answer leaves the
		// method without copying.
		while (err) {
			err = false;
			String tmp = "1";
			// The default list is basis 1 plus each later basis that has a name, leaving out 8 and
			// 9; with max_basis 5 and all bases named this gives "1,2,3,4,5".
			for (int i = 2; i <= max_basis; ++i) {
				if (priceline.get(2, i).toString().isEmpty() || i == 8 || i == 9)
					continue;
				tmp += "," + i;
			}
			// Field width is at least 20 and at most 50 characters; a default list longer than 50
			// is cut to 50 characters.
			int ilength = 20;
			if (tmp.length() > 20) {
				ilength = tmp.length();
			}
			if (ilength > 50) {
				ilength = 50;
				tmp = tmp.substring(0, 50);
			}
			InputField cpBasesField = new InputField("cpBasesField", null, ilength, true);
			cpBasesField.setValue(tmp);
			cp_bases = EclipseOptionPane.showInputDialog("input_basis_nums", this, "Enter Basis numbers to copy", cpBasesField);
			cp_bases = cp_bases.get(1, 1, 1); // returns EDynArray[1,1]
			if (cp_bases.toString().isEmpty())
				return;
			tmp = cp_bases.toString();
			// Each comma becomes an attribute mark, so dcount() and toString(i) see one basis
			// number per attribute; for "1,3,x" the third entry fails to parse and the prompt
			// repeats.
			tmp = tmp.replace(',', '\u00fe');
			cp_bases.setValue(tmp);
			for (int i = 1; i <= cp_bases.dcount(); ++i) {
				try {
					int val = Integer.parseInt(cp_bases.toString(i));
					// Basis numbers outside 1 to max_basis, and bases 8 and 9, are rejected,
					// matching the bases the table never lets the user edit.
					if (val < 1 || val > max_basis || val == 8 || val == 9) {
						err = true;
						break;
					}
				} catch (NumberFormatException e) {
					LOGGER.error("Failed to convert string to an integer.", e);
					err = true;
					break;
				}
			}
			if (err)
				EclipseOptionPane.showErrorMessage("bases_select_err", this, "Invalid bases selection.  Please reselect.");
		}
		try {
			// The copy is done on the server from the selected sheet and date into the current
			// sheet, line and effective date; the screen is not reloaded afterwards.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.COPY.PRICE.SHEET", 6);
			sbr.setArg(0, sheet_id);   // current sheet
			sbr.setArg(1, copy_id);    // selected sheet
			sbr.setArg(2, cp_bases.toString());    // bases to copy
			sbr.setArg(3, line_input.getID());     // price line
			sbr.setArg(4, effective_input.getID()); // current effective date
			sbr.setArg(5, c_date);                  // selected sheet's date

			sbr.call();
        } catch (Exception e) {
    		LOGGER.error("Failed to complete call to subroutine JAVA.COPY.PRICE.SHEET.", e);
        }
	}

    private void toggleDeletedItems() {
    	String action = "exclude";
    	// The click has already toggled the box, so its current state is the action the user asked
    	// for.
    	if (inc_del_checkbox.isSelected()) {
    		action = "include";
    	}
    	String prompt = "Are you sure you want to " + action + " products with a status of delete?";
    	int ret_val = EclipseOptionPane.showConfirmDialog("confirm_action", this, prompt, "Toggle Deleted Items");
    	// A return of 0, or cancelling the save prompt for unsaved edits, reverts the checkbox (the
    	// box was already toggled by the click); otherwise the new state is kept and the sheet
    	// reloads with show_dels telling the server to add or remove deleted items.
    	if (ret_val == EclipseOptionPane.CANCEL_OPTION || !windowCloseAllowed()) {
    		inc_del_checkbox.setSelected(!inc_del_checkbox.isSelected());
    	} else {
    		if (inc_del_checkbox.isSelected()) {
    			show_dels = "ADD";
    		} else {
    			show_dels = "REMOVE";
    		}
   			// Reloads the whole sheet, which again asks for sheet, date and discount class.
   			loadData();
    	}
    }

    private void copyToDiscountClass() {
    	// A class list of "~" means the sheet has no discount classes, so there is nothing to copy
    	// to.
    	if (work.get(10).equals("~")) {
			EclipseOptionPane.showErrorMessage("copy_error", this, "No discount classes defined.", "Copy Error");
			return;
		}
    	boolean oldChanged = changed;
    	if (!windowCloseAllowed())
    		return;

		// Same handling as in copyPriceSheet: a discard that cleared the unsaved flag without
		// returning 6 restores the flag and stops.
		if (oldChanged && !changed && return_close_val != 6) {
			changed = true;
    		return;
    	}
		MenuTableDialog mtd = new MenuTableDialog(this, "Copy to Discount Class", work.get(10), work.get(10));
        mtd.showDialog();
        int row = mtd.getSelectedRow();
        String id = mtd.getSelectedID();
        if (row < 0 || mtd.getSelectedDisplayData().equals(""))
           	return;
        // Dialog rows are zero-based and discount class subvalues are one-based, so row 0 is class
        // 1.
        int new_disc_class = row+1;
        // Copies basis choice, formula, multiplier, round-to, display flag and constant of every
        // basis from the current class into the target class.
        for (int i=1; i <= max_basis; ++i) {
        	work.set(2, i, new_disc_class, work.get(2, i, discount_class));
        	work.set(3, i, new_disc_class, work.get(3, i, discount_class));
        	work.set(4, i, new_disc_class, work.get(4, i, discount_class));
        	work.set(5, i, new_disc_class, work.get(5, i, discount_class));
        	work.set(6, i, new_disc_class, work.get(6, i, discount_class));
        	work.set(11, i, new_disc_class, work.get(11, i, discount_class));
        }
        disc_input.setValue(id);
        // The copy is saved by the silent save in windowCloseAllowed, which changeDiscountClass
        // calls next.
        workMiscChanged = true;
        // An empty previous class means the work array is never rolled back to oldWork, so the
        // copied values survive the switch.
        changeDiscountClass("");
    }

    private void printWorkSheet(boolean hold) {

    	// The report gets "NONE" when the sheet is the one the user sees as "~".
    	String tmpSheetID =  sheet_id.equals("") ? "NONE" : sheet_id;

    	//Optionally pass the sort, description length and entity from the selection criteria
        EDynArray actions = new EDynArray();
        EDynArray resps = new EDynArray();
        // Asks a yes/no question with a default of Y; the answer decides whether sort, description
        // length and entity from the selection criteria go to the report.
        ActionManager.addPromptAction(actions, "", true, "%698", "", "", "YN", 1, "Y", 0);
        ActionManager.displayActions(this, actions, resps);
        boolean doExtra = Tools.uniBoolean(resps.get(2, 1));

        EDynArray sortby = new EDynArray(doExtra ? selection_criteria.get(1, 3).toString() : "");
        EDynArray descLen = new EDynArray(doExtra ? selection_criteria.get(1, 5).toString() : "");
        EDynArray entity = new EDynArray(doExtra ? selection_criteria.get(1, 6).toString() : "");

		try {
			// Saves before running the report so the worksheet reflects the current table.
			update();
			EDynArray parameters = new EDynArray();
			parameters.set(1, line_input.getID());
			parameters.set(2, tmpSheetID);
			String date = effective_input.getDisplayString();
			// Slashes in the displayed date become dots, for example 01/15/24 becomes 01.15.24.
			date = date.replace('/', '.');
			parameters.set(3, date);
			int dtpos = Tools.locate(effective_input.getID(), dates, 1, 0);
			parameters.set(4, dtpos);
			parameters.set(5, "2");
			parameters.set(6, UserInformation.getField(Initials.AUTH_BRANCHES));
			parameters.set(7, pn_list);
			parameters.set(8, "");

			parameters.set(9, sortby);
			parameters.set(10, descLen);
			parameters.set(11, entity);

			// The hold command runs the report in mode 3 and the print command in mode 1;
			// everything else is the same.
			if (hold) {
				PhantomExecute.runReport(this, 3, "Price Entry Worksheet", "PR.PHR.WKSHT", parameters, null, "", new EDynArray());
			} else {
				PhantomExecute.runReport(this, 1, "Price Entry Worksheet", "PR.PHR.WKSHT", parameters, null, "", new EDynArray());
			}
		} catch (Exception ex) {
			String msg = "There was an error printing worksheet";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}

	/*
	 * Enables or disables the panel and all of its children, cascading
	 * through subpanels.
	 */
	private void setPanelEnable(Container panel, boolean enabled) {
	    panel.setEnabled(enabled);
	    int cnt = panel.getComponentCount();
	    for ( int i = 0; i < cnt; ++i ) {
	        final Component child = panel.getComponent(i);
	        child.setEnabled(enabled);
	        // if it is a container, call the parent again to cascade
	        // down the child component hierarchy
	        if ( child instanceof Container &&
	                ((Container) child).getComponentCount() > 0 ) {
	            // Only containers that have children are walked again, so the recursion stops at
	            // leaf components.
	            setPanelEnable( (Container) child, enabled);
	        }
	     }
	}

	/**
	 * Written before the worker is queued and read by setMenusEnabled_Impl on the event thread.
	 */
	private boolean isMenusEnabled;
    private void setMenusEnabled(final boolean enabled) {
    	// Store state so we can setEnabled on swing event thread.
    	isMenusEnabled = enabled;
    	EclipseThreadWorker t = new EclipseThreadWorker() {
    		@Override
    		protected Void run() {
    			setMenusEnabled_Impl();
				return null;
    		}
    	};
    	// The menu changes run later on the Swing event thread instead of inside the caller.
    	t.runLaterWithSwingUI();
    }

    // This method is meant to execute on swing event thread
    private void setMenusEnabled_Impl() {
    	//Exit and Next Item always stay enabled
		int mct = menus.length;
		String txt = "";

		// Enable/disable all panel items (Select Item, Select Criteria Update
		// button, ...)
		setPanelEnable(item_select_panel, isMenusEnabled);

		for (int i=0; i < mct; ++i) {
			int ct = menus[i].getItemCount();

			for (int j=0; j < ct; ++j) {
				JMenuItem item = menus[i].getItem(j);
				if (item != null) {
					item.setEnabled(isMenusEnabled);
					txt = item.getText();
					// Exit and Next Item stay enabled so the user can always leave or pick another
					// line.
					if (txt.equals("Exit") || txt.equals("Next Item")) {
						item.setEnabled(true);
					} else if (isViewOnly()) {
						// In view-only mode the editing, printing and selection items are
						// disabled; Copy Pricesheet is enabled only when the site flag is set and
						// authorization is above level 1, and other items follow the flag.
						if (!txt.equals("Enter Prices") && !txt.equals("Select Criteria") &&
								!txt.equals("Clear Selection") && !txt.equals("Include Deleted Items") &&
								!txt.equals("Save") && !txt.equals("Print Worksheet") && !txt.equals("Hold") && !txt.equals("Copy To Discount Class")) {
							if (txt.equals("Copy Pricesheet")) {
								item.setEnabled(hajocaSite && auth_level > 1);
							} else {
								item.setEnabled(isMenusEnabled);
							}
						} else {
							item.setEnabled(false);
						}
					} else {
						item.setEnabled(isMenusEnabled);
					}

					// Without the PRICE.SHEET.UPDATE key, Enter Prices is disabled whatever the
					// other rules decide.
					if (!upd_allowed && txt.equals("Enter Prices"))
						item.setEnabled(false);
				}
			}
		}
	}

    private void loadData() {
		String pline_id = line_input.getID();
		setTitle("Price Sheet Entry - " + pline_id);
		// Resets the per-line state first so a failed or cancelled load does not keep values from
		// the previous line.
		max_basis = 0;
		original_max_basis = 0;
		dates = new EDynArray();
		pn_list = new EDynArray();
		EDynArray all_discounts = new EDynArray();
		sheet_id = "";
		boolean hajoca_site = false;

		try {
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PRICE.SHEET.GET.DATA", 12);
			sbr.setArg(0, pline_id); //Price Line ID
			sbr.setArg(9, show_dels); //Show deleted
			// Argument 0 is the line ID and argument 9 the deleted-items mode; the server returns
			// sheets, dates, basis count, discounts, price line and flags in arguments 2 to 11.
			sbr.call();

			sheet_list = new EDynArray(sbr.getArg(2));
			all_sheets = new EDynArray(sbr.getArg(3));
			max_basis = Tools.uniInt(sbr.getArg(5));
			all_discounts = new EDynArray(sbr.getArg(6));
			priceline = new EDynArray(sbr.getArg(7));
			inc_del_checkbox.setSelected(Tools.uniBoolean(sbr.getArg(9)));
			hajoca_site = Tools.uniBoolean(sbr.getArg(10));
        	// With the site flag returned by the server and no sheets, the line is marked
        	// view-only before the screen is reset below.
        	if (hajoca_site && sheet_list.toString().equals("")) {
        		view_only_label.setText("View Only");
        		setViewOnly(true);
        	}
        	original_max_basis = Tools.uniInt(sbr.getArg(11));

        	// No sheets for the line: beep, drop the unsaved flag so nextItem does not prompt, and
        	// go back to line entry.
        	if (sheet_list.toString().equals("")) {
    			Toolkit.getDefaultToolkit().beep();
            	changed = false;
                nextItem();
        		return;
        	}

			int sheet_count = sheet_list.dcount(1);
			// With one sheet no dialog is shown; with several, the zero-based row picked is turned
			// into a one-based list position.
			if (sheet_count == 1) {
				sheet_id = all_sheets.toString(1);
				all_discounts = all_discounts.get(1); //for sheet
			} else {
		    	MenuTableDialog mtd = new MenuTableDialog(this, "Sheet IDs", sheet_list, sheet_list);
				mtd.showDialog();
				int loc = mtd.getSelectedRow();
				if (loc < 0) {
	            	changed = false;
                    nextItem();
	        		return;
				}
				++loc;
				sheet_id = all_sheets.toString(loc);
				all_discounts = all_discounts.get(loc);
			}
			// A sheet ID carrying a "*View" suffix is cut back to the plain ID and opens
			// read-only; a match at position 0 is not treated as a suffix.
			int idx = sheet_id.indexOf("*View");
			if (idx > 0) {
				sheet_id = sheet_id.substring(0, idx);
				setViewOnly(true);
			}
			sheet_input.setValue(sheet_id);
			if (sheet_id.equals("~")) { //Change null to "" for user
				sheet_id = "";
			}
			if (isViewOnly()) {
				view_only_label.setText("View Only");
				setViewOnly(true);
			}

			String pline_br_id = pline_id + "~" + sheet_id;
			// The server sends dates only for the single-sheet case; for a chosen sheet they are
			// read from attribute 3 of its PLINE.BRCH record.
			if (sheet_count == 1) {
				dates = new EDynArray(sbr.getArg(4));
			} else {
				dates = Tools.readRecord("PLINE.BRCH", pline_br_id, 3);
			}
			if (dates == null || (dates.equals("") && !isViewOnly())) {
				dates = new EDynArray("");
			}

			// NEW/CHANGE is offered only when editing is allowed; an empty answer is taken as
			// cancel and resets the screen.
			String date_id = selectEffectiveDate(dates, !isViewOnly());
        	if (date_id.equals("")) {
            	changed = false;
                nextItem();
        		return;
        	}
        	if (date_id.equals("NEW/CHANGE")) {
        		changeEffectiveDate(sheet_id);
        		// After the date editor closes, loading starts again from the top so the new dates
        		// are offered.
        		loadData();
        		return;
        	}
			effective_input.setDate(date_id);

			String work_id = "PSE~" + sheet_id + "~" + pline_id + "~" + date_id;
			work = Tools.readRecord("WORK.MISC", work_id);
			// With no record for this date, the record of the date just before it in the list is
			// used as the starting point; for the first date, or when that record is missing too,
			// an empty record is used.
			if (work == null) {
				int pos = Tools.locate(date_id, dates, 1, 0);
				if (pos < 2) {
					work = new EDynArray();
				} else {
					work_id = "PSE~" + sheet_id + "~" + pline_id + "~" + dates.get(1, pos - 1);
    				work = Tools.readRecord("WORK.MISC", work_id);
    				if (work == null)
    					work = new EDynArray();
				}
			    // A copied or new record has attributes 7 and 8 cleared and is marked for the
			    // silent save.
			    work.set(7, "");
			    work.set(8, "");
			    workMiscChanged = true;
			}
			if (work.get(10).equals("")) {
				work.set(10, all_discounts);
				workMiscChanged = true;
			} else { //Verify all disc classes are valid
				int dct = work.get(10).dcount(1);
				// Walks backwards so deleting a class does not shift positions still to be
				// checked; each removed class also loses its subvalue in attributes 2 to 6 and 11
				// for every basis.
				for (int j=dct; j > 0; --j) {
					int x = Tools.locate(work.get(10, j).toString(), all_discounts, 1, 0);
					if (x < 0) {
						work.delete(10, j);
						for (int j2=max_basis; j2 > 0; --j2) {
							for (int j3=6; j3 > 1; --j3) {
								work.delete(j3, j2, j);
							}
							work.delete(11, j2, j);
						}
						workMiscChanged = true;
					}
				}
				dct = all_discounts.dcount(1);
				// Classes on the sheet but missing from the work record are appended at the end,
				// so existing subvalue positions keep their settings.
				for (int j=1; j <= dct; ++j) {
					if (all_discounts.get(1, j).equals(""))
						continue;
					int x = Tools.locate(all_discounts.get(1, j), work.get(10), 1, 0);
					if (x < 0) {
						work.set(10, -1, all_discounts.get(1, j));
						workMiscChanged = true;
					}
				}
			}
			select_discount_class_input.setValidation(new DataValidation(work.get(10)));

			int dct = work.get(10).dcount(1);
			// Unused bases (no name, or 8 and 9) have all their settings cleared; used bases get
			// defaults in each empty slot.
			for (int x=1; x <= max_basis; ++x) {
				if (priceline.get(2, x).toString().isEmpty() ||
						x == 8 || x == 9) {
					for (int j=2; j < 7; ++j) {
						if (!work.get(j, x).toString().isEmpty()) {
							work.set(j, x, "");
							workMiscChanged = true;
						}
					}
					if (!work.get(11, x).toString().isEmpty()) {
						work.set(11, x, "");
						workMiscChanged = true;
					}
				} else { // basis in use: fill in defaults
					for (int dcx = 1; dcx <= dct; ++dcx) {
						if (work.get(2, x, dcx).toString().isEmpty()) {
							// Basis choice 3 is the third entry of basis_names, "NO UPDATE".
							work.set(2, x, dcx, "3");
							workMiscChanged = true;
						}
						// An empty formula gets "*1" together with multiplier 100000000 and no
						// constant, the same as parseFormula stores for a "!" formula.
						if (work.get(3, x, dcx).toString().isEmpty()) {
							work.set(3, x, dcx, "*1");
							work.set(4, x, dcx, "100000000");
							work.set(11, x, dcx, "");
							workMiscChanged = true;
						}
						if (work.get(4, x, dcx).toString().isEmpty()) {
							work.set(4, x, dcx, "100000000");
							workMiscChanged = true;
						}
						if (work.get(5, x, dcx).toString().isEmpty()) {
							work.set(5, x, dcx, "3");
							workMiscChanged = true;
						}
						if (work.get(6, x, dcx).toString().isEmpty()) {
							work.set(6, x, dcx, "1");
							workMiscChanged = true;
						}
					}
				}
			}
			if (original_max_basis > max_basis) { //Delete work entries beyond max_basis
				for (int x = max_basis + 1; x <= original_max_basis; ++x) {
					work.delete(2, x);
					work.delete(3, x);
					work.delete(4, x);
					work.delete(5, x);
					work.delete(6, x);
					work.delete(11, x);
					workMiscChanged = true;
				}
			}
			// "~" means the sheet has no discount classes, so class position 1 is used without
			// asking.
			if (work.get(10).toString().equals("~")) {
				discount_class = 1;
				disc_input.setValue("~", "~");
			} else {
				MenuTableDialog mtd = new MenuTableDialog(this, "Sheet Discount Classes", work.get(10), work.get(10));
				mtd.setTableSize(200, 100);
				mtd.showDialog();
				discount_class = mtd.getSelectedRow();
				String disc_id = mtd.getSelectedID();
				String disc_disp = mtd.getSelectedDisplayData().toString();
				disc_input.setValue(disc_id, disc_disp);
				// The input is set before the cancel check, but nextItem clears it again on
				// cancel.
				if (discount_class < 0) { //cancelled
	            	changed = false;
	                nextItem();
	        		return;
				}
				// Turns the zero-based dialog row into the one-based subvalue position.
				++discount_class;
			}
			// Also rebuilds the product list for the chosen class.
			checkDiscountClassDisplay();
			discount_validation.setDataList(work.get(10), work.get(10));
			EDynArray table_data = new EDynArray();
			// The first three choices are fixed and the basis names follow, so choice 4 is basis
			// 1, choice 5 is basis 2, and so on.
			basis_names = new EDynArray("ENTER\u00fdPREVIOUS\u00fdNO UPDATE\u00fd" +
											priceline.get(2));
			basis_validation.setDataList(basis_names, basis_names);
			for (int i=1; i <= max_basis; ++i) {
				table_data.set(i, 1, ""+i);
				table_data.set(i, 2, priceline.get(2, i));
				String tbname = priceline.toString(2, i);
				if (tbname.equals("") || i == 8 || i == 9) {
					tbname = "";
				} else {
					// The stored choice number indexes basis_names; for example "3" shows "NO
					// UPDATE".
					tbname = basis_names.toString(1, Tools.uniInt(work.get(2, i, discount_class)));
				}
				table_data.set(i, 3, tbname);
				table_data.set(i, 4, work.get(3, i, discount_class));
				table_data.set(i, 5, work.get(5, i, discount_class));
				table_data.set(i, 6, work.get(6, i, discount_class));
			}
			table.setData(table_data);
			table.requestFocus();
			table.selectCellAt(0, 0);

			low_var_input.setValue(work.get(12, 1));
			high_var_input.setValue(work.get(12, 2));
			if (hajocaSite) {
				if (Tools.uniBoolean(work.get(12, 3))) {
					printVarianceReport.setValue("1", "Yes");
				} else {
					printVarianceReport.setValue("0", "No");
				}
			}
        	setMenusEnabled(true);

        	//Save original info
			oldWork = new EDynArray(work);
		} catch (Exception e) {
    		LOGGER.error("Failed to complete call to subroutine JAVA.PRICE.SHEET.GET.DATA.", e);
        }
    }

	private String selectEffectiveDate(EDynArray dates, boolean allow_new) {
    	EDynArray disp_dates = new EDynArray();
    	EDynArray val_dates = new EDynArray();
    	int put_pos = 1;
    	int dt_ct = dates.dcount(1);
    	if (allow_new) {
    		// When allowed, NEW/CHANGE is the first entry and the dates follow from position 2.
    		val_dates.set(1, 1, "NEW/CHANGE");
        	disp_dates.set(1, 1, "NEW/CHANGE");
        	put_pos = 2;
    	}
    	// Dates are listed from the last stored one to the first, shown converted and returned in
    	// stored form.
    	for (int i=dt_ct; i >= 1; --i) {
        	disp_dates.set(1, put_pos, ToolsDateTime.convertEclipseDate(dates.get(1, i)));
        	val_dates.set(1, put_pos, dates.get(1, i));
        	++put_pos;
    	}
    	MenuTableDialog mtd = new MenuTableDialog(this, "Effective Dates", disp_dates, val_dates);
        mtd.setTableSize(200, 100);
        mtd.showDialog();
        // Callers treat an empty ID as cancel.
        return mtd.getSelectedID();
	}

	private void changeEffectiveDate(String id_tmp) {
		// PLINE.BRCH records are keyed by line ID, "~" and sheet ID; a missing record opens the
		// date editor on an empty one.
		String id = line_input.getID() + "~" + id_tmp;
		EDynArray data = Tools.readRecord("PLINE.BRCH", id);
		if (data == null)
			data = new EDynArray();
		PriceLineDates pline_dates = new PriceLineDates(id, data, false);
		EclipseWindowController.showDialog(this, pline_dates, true);
	}
    private void changeDiscountClass(String previous_class) {

    	boolean oldChanged = changed;
    	// If the user cancels the save prompt, the discount class input goes back to the previous
    	// class.
    	if (!windowCloseAllowed())  {
    		//Reset to previous
    		if (!previous_class.isEmpty())
    			disc_input.setValue(previous_class);
    		return;
    	}

		// If the user discarded edits to the previous class, its unsaved changes are thrown away
		// by restoring the snapshot before the new class is shown.
		if (!previous_class.isEmpty() && oldChanged && !changed && return_close_val != 6) {
			//Load old data into current
			work = new EDynArray(oldWork);
    	}
        oldWork = new EDynArray(work);


		EDynArray ids = discount_validation.getIDList();
		String disc_cl = disc_input.getID();
		// The new position comes from finding the input's ID in the discount class list set by
		// loadData.
		discount_class = Tools.locate(disc_cl, ids, 1, 0);
		EDynArray table_data = new EDynArray();
		EDynArray basis_names = new EDynArray("ENTER\u00fdPREVIOUS\u00fdNO UPDATE\u00fd" +
											priceline.get(2));
		for (int i=1; i <= max_basis; ++i) {
			table_data.set(i, 1, ""+i);
			table_data.set(i, 2, priceline.get(2, i));
			String tbname = priceline.toString(2, i);
			if (tbname.equals("") || i == 8 || i == 9) {
				tbname = "";
			} else {
				tbname = basis_names.toString(1, Tools.uniInt(work.get(2, i, discount_class)));
			}
			table_data.set(i, 3, tbname);
			table_data.set(i, 4, work.get(3, i, discount_class));
			table_data.set(i, 5, work.get(5, i, discount_class));
			table_data.set(i, 6, work.get(6, i, discount_class));
		}
		table.setData(table_data);
		checkDiscountClassDisplay();
    }
    private void clear_select_criteria() {
        select_discount_class_input.setValue("");
        null_basis_only_input.setSelected(false);
        // Sort Code is the default sort and is also stored as value 3 of the cleared criteria.
        sheet_sort_by_input.setValue("Sort Code");
        product_index_type_input.setValue("");
        max_lines_of_desc_input.setValue("");
        entity_input.setValue("");
        selection_button.setVisible(false);
        selection_criteria.setValue("");
        selection_criteria.set(1, 3, "Sort Code");
    }

    @Override
	public void inputValueChanged(InputChangeEvent ev) {
    	Object src = ev.getSource();
    	// Only a new price line triggers a full reload, and only after the save prompt allows it.
    	if (src.equals(line_input)) {
    		if (windowCloseAllowed()) {
    			// At level 2, view-only depends on whether the new line is in valid_plines.
    			if (auth_level == 2) {
    				int x = Tools.locate(ev.getNewID(), valid_plines, 1, 0);
    				if (x < 0) {
    					setViewOnly(true);
    				} else {
    					setViewOnly(false);
    					view_only_label.setText("");
    				}
    			} else if (auth_level > 1 || hajocaSite) {
					setViewOnly(false);
					view_only_label.setText("");
    			}
    			clear_select_criteria();
	    		loadData();
    		}
    	} else if (src.equals(disc_input)) {
    		// The old ID lets changeDiscountClass return to the previous class if the switch is
    		// cancelled.
    		changeDiscountClass(ev.getOldID());
    	} else {
        	changed = true;
    	}
    }

    @Override
	public void inputValueChanged(TableInputChangeEvent ev) {
		// Table columns are zero-based here: 2 is the calculation basis, 3 the formula, 4
		// round-to, 5 display; work rows are one-based, hence getRow()+1.
		if (ev.getColumn() == 2) {
			String basis = table.getIDValueAt(ev.getRow(), 2);
			if (basis.equals("ENTER")) {
				// An ENTER basis always has its display flag set to 1, both in work and in the
				// table.
				work.set(6, ev.getRow()+1, discount_class, "1");
				table.setIDValueAt("1", ev.getRow(), 5, true);
			}
			// Stores the one-based position of the chosen basis name, the number the table shows
			// back through basis_names.
			int x = Tools.locate(basis, basis_names, 1, 0);
			work.set(2, ev.getRow()+1, discount_class, "" + x);
		} else if (ev.getColumn() == 3) {
			parseFormula(ev);
		} else if (ev.getColumn() == 4) {
			// Round-to values above 3 are set back to 3 with a beep; for example 5 becomes 3.
			if (Tools.uniInt(ev.getNewID()) > 3) {
				Toolkit.getDefaultToolkit().beep();
				table.setValueAtAbsolute("3", ev.getRow(), 4, false);
			}
		}
    	if (ev.getColumn() == 5) {
			// While the basis is ENTER, any attempt to change the display flag puts it back to 1.
			if (table.getIDValueAt(ev.getRow(), 2).equals("ENTER"))
    			table.setIDValueAt("1", ev.getRow(), ev.getColumn(), false);
		}
		changed = true;
	}

    private void preUpdate() {
    	EDynArray data = table.getData();
		int ct = data.dcount();
		// Low and high variance percentages go to values 1 and 2 of attribute 12, and the print
		// flag to value 3 when the site flag is set.
		work.set(12, 1, low_var_input.getID());
		work.set(12, 2, high_var_input.getID());
		if (hajocaSite) {
			work.set(12, 3, printVarianceReport.getID());
		}
		for (int i=1; i <= ct; ++i) {
			// Table data is one-based here: column 3 is the basis name, 5 round-to, 6 display. The
			// formula is not copied because parseFormula already stored it.
			String basis = data.toString(i, 3, 1);
			int x = Tools.locate(basis, basis_names, 1, 0);
			// A basis name not found in the list stores an empty choice.
			if (x > 0) {
				work.set(2, i, discount_class, "" + x);
			} else {
				work.set(2, i, discount_class, "");
			}
			String round = data.toString(i, 5, 1);
			work.set(5, i, discount_class, round);
			String disp = data.toString(i, 6, 1);
			work.set(6, i, discount_class, disp);
		}
    }

    private void update() {
    	preUpdate();
    	String eff_date = effective_input.getID();
    	String pline_id = line_input.getID();
		String work_id = "PSE~" + sheet_id + "~" + pline_id + "~" + eff_date;
		String dt = ToolsDateTime.getHostDate();
		// Attribute 1 gets the host date as an integer plus 99999; for example a host date of
		// 20000 stores 119999.
		int new_dt = Tools.uniInt(dt) + 99999;
		work.set(1, "" + new_dt);
		Tools.writeRecord("WORK.MISC", work_id, work);
		// Both flags clear so windowCloseAllowed does not save or prompt again.
		changed = false;
		workMiscChanged = false;
    }

    private boolean discount_class_disp = false;
	private void checkDiscountClassDisplay() {
		//Ask whether to limit the product list to the selected discount class
		String prompt = "Display only selected discount class?";
    	// A Yes answer limits the product list to the current discount class.
    	int ret_val = EclipseOptionPane.showConfirmDialog("Disc Class Display", this, prompt, "Discount Class Display", EclipseOptionPane.YES_NO_OPTION);
    	discount_class_disp = ret_val == EclipseOptionPane.YES_OPTION;
    	if (discount_class_disp) {
			//Build selection criteria for subroutine
    		clear_select_criteria();
			// The criteria are rebuilt with only the class ID in value 1 and the default sort in
			// value 3.
			selection_criteria.setValue("");
			selection_criteria.set(1, 1, disc_input.getID());
	        selection_criteria.set(1, 3, "Sort Code");
			specific_dc = true;
			updatePNList(true);
    	} else if (specific_dc) {
    		clear_select_criteria();
			selection_criteria.setValue("");
	        selection_criteria.set(1, 3, "Sort Code");
	        selection_button.setVisible(false);
			specific_dc = false;
        	updatePNList(true);
    	} else {
    		// With no class filter before or now, the unfiltered product list is fetched.
    		updatePNList(false);
    	}

    }
    private void parseFormula(TableInputChangeEvent ev) {
		String fmla = ev.getNewID();
		int row = ev.getRow()+1;
		// Formulas starting with "!" are stored as typed, with multiplier 100000000 and no
		// constant, without calling the parser.
		if (fmla.startsWith("!")) {
			work.set(3, row, discount_class, fmla);
			work.set(4, row, discount_class, "100000000");
			work.set(11, row, discount_class, "");
			return;
		}

		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PARSE.FORMULA", 4);
			sbr.setArg(0, ev.getNewID()); //Formula
			sbr.call();

			String formula = sbr.getArg(0);
			String multiplier = sbr.getArg(1);
			String constant = sbr.getArg(2);
			String error = sbr.getArg(3);
			// A parse error puts the old formula back in the cell and leaves work unchanged;
			// otherwise the normalized formula, multiplier and constant are stored.
			if (Tools.uniBoolean(error)) {
				table.setIDValueAt(ev.getOldID(), ev.getRow(), ev.getColumn(), false);
				table.setDisplayValueAt(ev.getOldDisplayString(), ev.getRow(), ev.getColumn(), false);
			} else {
				table.setIDValueAt(formula, ev.getRow(), ev.getColumn(), false);
				table.setDisplayValueAt(formula, ev.getRow(), ev.getColumn(), false);
				work.set(3, row, discount_class, formula);
				work.set(4, row, discount_class, multiplier);
				work.set(11, row, discount_class, constant);
			}
		} catch (Exception e) {
    		LOGGER.error("Failed to complete call to subroutine PARSE.FORMULA.", e);
        }
    }

    @Override
	public boolean verifyEditability(int row, int col) {
    	String id = table.getIDValueAt(row, 1);
    	// The ID is the basis name column; rows without a name, and rows 7 and 8 (bases 8 and 9),
    	// cannot be edited.
    	if (id.equals("") || row == 7 || row == 8)
    		return false;
		return true;
    }

    @Override
	public boolean windowCloseAllowed() {

    	// Changes made only by loading or copying are saved without asking.
    	if (workMiscChanged && !changed) {
    		update();
    		return true;
    	}
    	if (changed) {
    		// The prompt's return value is kept in return_close_val, which copyPriceSheet,
    		// copyToDiscountClass and changeDiscountClass check after this method returns.
    		return_close_val = EclipseOptionPane.showSaveDialog("PriceSheetClose", this);
    		if (return_close_val == EclipseOptionPane.NO_OPTION) {
    			changed = false;
    			return true;
    		} else if (return_close_val == EclipseOptionPane.YES_OPTION) {
    			update();
    			return true;
    		} else {
    			// Any other answer, such as cancel, blocks the action.
    			return false;
    		}
    	} else {
    		return true;
    	}
    }

    @Override
	public boolean hasExternalMenus() {
		return true;
	}

    @Override
	public Component[] getExternalMenus() {
		// The menus array is built here and later read by setMenusEnabled_Impl to enable or
		// disable items by their text.
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
     	menus[0].addItem("Next Item", KeyEvent.VK_N, 46, this);
     	menus[0].addSeparator();
     	menus[0].addItem("Print Worksheet", KeyEvent.VK_P, 0, this);
     	menus[0].addItem("Hold", KeyEvent.VK_H, 0, this);
     	menus[0].addItem("Enter Prices", KeyEvent.VK_E, KeyEvent.VK_E, this);
     	menus[0].addItem("Copy To Discount Class", 111, 0, this);
     	menus[0].addItem("Copy Pricesheet", KeyEvent.VK_C, 0, this);
     	menus[0].addSeparator();
     	menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
     	menus[0].addSeparator();
     	menus[0].addItem("Exit", 120, 123, this);
		return menus;
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		setMenusEnabled(false);
		// Read before anything loads; setMenusEnabled_Impl uses it to control Enter Prices.
		upd_allowed = Authorization.checkKey("PRICE.SHEET.UPDATE");
		auth_level = Authorization.getLevel("PRICE.SHEET.ENTRY");
    	// Level -1 closes the screen; level 1 is view-only unless the site flag is set.
    	if (auth_level == -1) {
    		// No authorization
    		EclipseOptionPane.showAuthorizationError(this);
    		closeWindow(false);
    	} else if (auth_level == 1 && !hajocaSite) {
    		setViewOnly(true);
    	}
		// Get price lines
		valid_plines = new EDynArray(Authorization.getDetail("VALID.PLINES", this));
	}

    public JPanel buildTopPanel() {
    	// The price line input starts the flow: each change reaches inputValueChanged and reloads
    	// the sheet.
    	line_input = new InputField("Line", new Validation("PRICE.LINE,1", "MCU"), 8, false);
		line_input.setAsInitialIDField(true);
		line_input.setPreferredWidth(15);
		line_input.addInputChangeListener(this);

		// Effective date and sheet are read-only and are set only by loadData.
		effective_input = new DateInput("effectiveInput");
		effective_input.setEditable(false);

		sheet_input = new InputField("Sheet", null, 8, true);
		sheet_input.setEditable(false);
		sheet_input.setPreferredWidth(15);

		// Filled by loadData with the sheet's discount classes; changeDiscountClass uses its ID
		// list to find the class position.
		discount_validation = new DataValidation();
		disc_input = new InputField("Discount_Class", discount_validation, DISCOUNT_CLASS_LEN, false);
		disc_input.addInputChangeListener(this);

		JPanel panel = new JPanel(new GridLayout(1,2));

		InputPanel p1 = new InputPanel();
    	JLabel label = new JLabel("Price Line");
    	label.setDisplayedMnemonic('P');
    	label.setLabelFor(line_input);
		p1.add(label, line_input);
		p1.add("Effective Date", effective_input);

		InputPanel p2 = new InputPanel();
		p2.add("Sheet", sheet_input);
		p2.add("Discount Class", disc_input);
		panel.add(p1);
		panel.add(p2);
		panel.setBorder(BorderFactory.createTitledBorder(""));

		low_var_input = new NumberInput("Low Percent", 1, 1, true);
		low_var_input.addInputChangeListener(this);
		addViewOnlyComponent(low_var_input);

		high_var_input = new NumberInput("High Percent", 1, 1, true);
		high_var_input.addInputChangeListener(this);
		addViewOnlyComponent(high_var_input);

		InputPanel var_panel = new InputPanel();
		var_panel.add("Warn if % change is less than from last", low_var_input);
		var_panel.add("Warn if % change is greater than from last", high_var_input);
		// The print-variance input exists only when the site flag is set, and every other use of
		// it is guarded by the same flag.
		if (hajocaSite) {
			printVarianceReport = new InputField("printVarianceReport", new YNValidation(), 5, false);
			printVarianceReport.addInputChangeListener(this);
			addViewOnlyComponent(printVarianceReport);
			var_panel.add("Print Variance Report", printVarianceReport);
		}
		var_panel.setBorder(BorderFactory.createTitledBorder("Price Change Variance Checking"));

		JPanel toppanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.gridy = 0;
		c.weightx = 0.6;
		toppanel.add(panel, c);
		c.gridy = 1;
		toppanel.add(var_panel, c);
		// Kept in a field so setMenusEnabled_Impl can enable or disable the whole panel.
		item_select_panel = (InputPanel) buildItemSelect();
		item_select_panel.setBorder(BorderFactory.createTitledBorder("Item Select"));

		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 2;
		c.weightx = 0.4;
		toppanel.add(item_select_panel, c);
    	return toppanel;
    }

    private JPanel buildTable() {
        // Build up columns
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Basis", false, 5);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Basis Name", false, 8);
		// The basis choice list is filled by loadData from basis_names.
		basis_validation = new DataValidation();
		cols[2] = TableColumnFactory.createInputTableColumn("Calculation Basis", basis_validation, 9, false, false, true, 13);
		cols[3] = TableColumnFactory.createInputTableColumn("Formula", null, 19, false, false, true, 10);
		cols[4] = TableColumnFactory.createNumberColumn("Round-To", 0, 0, true, 7);
		cols[5] = TableColumnFactory.createCheckBoxColumn("Display", true, 7);

        table = new EclipseTable(cols, false, false);
        table.addTableInputChangeListener(this);
        // Edits are limited by verifyEditability and reported to the table change handler.
        table.setEditabilityVerifier(this);
        table.setVisibleRowCount(12);
        table.setHelpID("priceSheetTable");

        addViewOnlyComponent(table);

        // Add to panel
    	JPanel panel = new JPanel(new BorderLayout());
        panel.add(table.getScrollContainer(), BorderLayout.CENTER);

        return panel;
    }

    private InputPanel item_select_panel;
    private JPanel buildItemSelect() {
    	InputPanel panel = new InputPanel();

    	DataValidation product_index_type_validation = new DataValidation("Primary\u00fdCatalog\u00fdBoth");
		EDynArray sheet_sort_by_ids = new EDynArray("Sort Code\u00fdProduct ID\u00fdStatus\u00fdDescription\u00fdProd Sequence");
		DataValidation sheet_sort_by_validation = new DataValidation(sheet_sort_by_ids);

		Validation entity_validation = new Validation("S:VERF.ENT.ID", "TENTITY;X;9;1");

        select_discount_class_input = new InputField("Select_Discount", null, 50, true, "Discount", "");
        select_discount_class_input.setPreferredWidth(25);
        panel.add("Select Discount Class", select_discount_class_input);
        null_basis_only_input=new EclipseCheckBox("Null Basis", "Null Basis Only");
        panel.add(null_basis_only_input);
        sheet_sort_by_input=new InputField("Sort By", sheet_sort_by_validation, 15, true);
        panel.add("Sheet Sort By", sheet_sort_by_input);
        product_index_type_input=new InputField("Index", product_index_type_validation, -1, true);
        panel.add("Product Index Type", product_index_type_input);
        max_lines_of_desc_input=new NumberInput("Description", 1);
        // Maximum lines of description range from 0 to 9.
        max_lines_of_desc_input.setMaximumRange(9);
        max_lines_of_desc_input.setMinimumRange(0);
        panel.add("Maximum Lines of Description", max_lines_of_desc_input);
        entity_input=new InputField("Entity", entity_validation, 30, true);
        panel.add("Entity", entity_input);

        inc_del_checkbox = new EclipseCheckBox("Include_Deleted", "Include Deleted Items");
        // The checkbox sends its action to actionPerformed, which runs toggleDeletedItems.
        inc_del_checkbox.addActionListener(this);
        panel.add(inc_del_checkbox);

        JPanel two_buttons = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;

        // The Update button sends "Update", which stores the criteria and rebuilds the product
        // list.
        select_items = new EButton("", "Update");
        select_items.addActionListener(this);
        two_buttons.add(select_items, c);

        ++c.gridx;
        clear_selection_criteria = new EButton("", "Clear Selection");
        clear_selection_criteria.addActionListener(this);
        two_buttons.add(clear_selection_criteria, c);
        panel.add(two_buttons);

        return panel;
    }

	private JLabel view_only_label;
	private int auth_level;
	private boolean upd_allowed;
	private JPanel buildStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		view_only_label = new JLabel();
		view_only_label.setForeground(Color.red);
		bar.add(new JLabel(""), 10, 1.0);
		bar.add(view_only_label, 5, 0.15);


        // Status-bar button that sends "Select Criteria" to move focus into the item select panel;
        // it is hidden when criteria are cleared.
        selection_button = new EButton("", "Select Criteria");
        selection_button.setMnemonic('C');
        selection_button.addActionListener(this);
        selection_button.setVisible(false);
		bar.add(selection_button, 5, 0.3);

		return bar;
	}

	/**
	 * Answer from the last save prompt, compared with 6 by callers that must tell a discard from a
	 * save.
	 */
	private int return_close_val;
	private EDynArray selectProductForSheet() {
		EDynArray products = new EDynArray();
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.PRC.SHT.PN.LIST", 9);
			subr.setArg(0, line_input.getID()); //Price Line ID
			// Sends the criteria, sheet, date, discount class position, the basis choices from
			// attribute 2 and the session ID; products come back in argument 7 and any message in
			// argument 8.
			subr.setArg(1, selection_criteria); //Selection Criteria  - dynArray
			subr.setArg(2, sheet_id); //Sheet
			subr.setArg(3, effective_input.getID()); //Date ID
			subr.setArg(4, "" + discount_class); //Discount Class
			subr.setArg(5, work.get(2)); //Calculation bases
			subr.setArg(6, SESSION_ID); //Session ID

			subr.call();
			products = new EDynArray(subr.getArg(7)); //Selected products
			String msg = subr.getArg(8); //Message
			// A non-empty server message is shown before the list is returned.
			if (!msg.equals("")) {
				EclipseOptionPane.showConfirmDialog("confirm_update_pn", this, msg, "Product List Update", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
			}
        } catch (Exception e) {
    		LOGGER.error("Failed to complete call to subroutine JAVA.GET.PRC.SHT.PN.LIST.", e);
		}
        // Returns an empty array if the call fails, so the product list becomes empty.
        return products;
	}

	/**
	 * Modal dialog that selects products while a progress bar runs; it is used when a line has
	 * more than 500 products.
	 */
	private class ProgressBarDialog extends ContentPane {
    	private PriceSheetEntryProgressBar progressBar;
    	private EDynArray products = new EDynArray();

    	public ProgressBarDialog() {
    		super(PriceSheetEntry.this.getTitle());
    	}

    	public void doSelectProducts() {
    		products = selectProductForSheet();
    	}

		public EDynArray getProducts() {
			return products;
		}

		@Override
		public void initContent() {
	    	EButton tempButton = new EButton("Test", "Test");
	    	progressBar = new PriceSheetEntryProgressBar(this);
	    	progressBar.setPreferredSize(new Dimension(400, tempButton.getPreferredSize().height));
	    	// The bar ID joins the session ID and user ID, which tie the bar to this user's
	    	// selection.
	    	progressBar.setBarID("PS.PN.SEL~" + SESSION_ID + "~" + EclipseSession.getUserID());
	    	setLayout(new GridBagLayout());
	    	GridBagConstraints gc = new GridBagConstraints();
	    	gc.insets = new Insets(15, 5, 15, 5);
	    	gc.gridx = 0;
	    	gc.gridy = 0;
	    	gc.anchor = GridBagConstraints.LINE_START;
	    	gc.fill = GridBagConstraints.HORIZONTAL;
	    	gc.weightx = 1;
	    	add(progressBar, gc);
		}

		public void showDialog() {
	    	EclipseWindowController.showDialog(PriceSheetEntry.this, this, true);
		}

		@Override
		public void frameOpened(EclipseFrameEvent evt)  {
			// Selection runs inside frameOpened between start and terminate, and the dialog then
			// closes itself with the products stored for getProducts.
			progressBar.start();
			doSelectProducts();
			progressBar.terminate();

			closeWindow(false);
		}

		@Override
		public boolean windowCloseAllowed() {
			// The user cannot close the dialog while selection is running.
			return false;
		}

    }

	@Override
	public void initContent() {
        setLayout(new BorderLayout());
        add(buildTopPanel(), BorderLayout.NORTH);
        add(buildTable(), BorderLayout.CENTER);
        add(buildStatusBar(), BorderLayout.SOUTH);

        // Focus moves from the price line input straight to the table.
        setComponentAfter(line_input, table);

		setTitle("Price Sheet Entry");
	}

	/**
	 * True when the common field it reads is neither empty nor "0"; set once per screen.
	 */
	private boolean hajocaSite = !Common.getField(48).isEmpty() && !Common.getField(48).equals("0");

	/**
	 * Session token UUID shared by all instances; sent with product selection and used in the
	 * progress bar ID.
	 */
	private static final String SESSION_ID = EclipseSession.getSessionDelegate().getSessionToken().getUuid();
	private static final String CLASS_NAME = PriceSheetEntry.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
