/*
 * Edits the credit card setup of one branch Territory record, showing processor and merchant ID
 * pairs in a two-column table and keeping each row's additional info as hidden data beside it.
 * frameOpened starts a change session on the territory and fills the table from fields 6, 7 and
 * 10. Every row or cell change writes the whole table back into those fields through
 * updateCCTable. windowCloseAllowed then commits or discards the session based on the save prompt.
 * The Additional menu copies another branch's setup through a host subroutine, or edits the
 * selected row's additional info in a dialog or in a pane class loaded by name; cur_row_id, kept
 * by the selection listener, says which row.
 */
package com.obnedor.maintenance.branch;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.DialogConstants;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PromptsManager;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Territory;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;

import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Branch Credit Card Maintenance
 *
 */
public class BranchCreditCard extends ContentPane
	implements ActionListener, DialogConstants, TableInputChangeListener, TableRowListener, EditabilityVerifier, ListSelectionListener {
	/**
	 * ID text of the branch, filled by displayData and passed to the additional-info pane class's
	 * constructor.
	 */
	private String branch_id;

	/**
	 * Constructs a BranchCreditCard frame for the given branch territory
	 */
	public BranchCreditCard(Territory brch, boolean view_only) {
		super("Credit Card Branch Setup");
		branch = brch;
		this.view_only = view_only;
		
		// The parameter shadows the field, so the key check must set this.view_only; a user
		// without the key gets view-only even when the caller asked for edit mode.
		if(!Authorization.checkKey("CREDIT.CARD.SETUP"))
			this.view_only = true;
		
		// Reads the field, not the parameter, so the result of the key check takes effect.
		setViewOnly(this.view_only);
	}
	
	// Create Components
	public void initContent() {
		createMenus();
		setLayout(new BorderLayout());
		add(createCreditTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	/** Create Menu Items */
	protected void createMenus() {
		menus = new EMenu[2];
		
		// File
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addExitItem(this);
		
		// Additional
		menus[1] = new EMenu("Additional", 'A');
		menus[1].setParentPane(this);
		menus[1].addItem("Copy Credit Card Info From Branch", (int) 'C', (int) 'C', this, true, true);
		menus[1].addItem("Additional Credit Card Information", (int) 'D', (int) 'D', this, true, true);
		
	}

	/** Create Credit Card Table */
	protected Container createCreditTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		
		// Processor entries are checked against the CREDIT.CARD.PROCESSOR control record, while
		// the merchant column accepts any value.
		cols[0] = TableColumnFactory.createInputTableColumn("Processor", new ControlValidation("CREDIT.CARD.PROCESSOR", 1), 20, true, false, 30);
		cols[1] = TableColumnFactory.createInputTableColumn("Merchant", new Validation(), 20, true, false, 30);
		credit_table = new EclipseTable(cols, true); 
		// verifyEditability stops merchant entry until a processor exists, and the two listeners
		// write each change back to the branch fields.
		credit_table.setEditabilityVerifier(this);
		credit_table.addTableInputChangeListener(this);
		credit_table.addTableRowListener(this);
		// Keeps cur_row_id current for additionalCCInfo and inputValueChanged, which act on that
		// row rather than on the event's row.
		credit_table.getSelectionModel().addListSelectionListener(this);
		credit_table.setEnterToTabMap();
		credit_table.setHelpID("creditTable");

		addViewOnlyComponent(credit_table);
		return credit_table.getScrollContainer();
		
	}
	
	/** Create Status Bar */
	private EclipseStatusBar createStatusBar() {
		branch_id_label = new ELabel("branch_id_lbl");
		
		// Set New Branch Record
		new_item_label = new ELabel("new_item_lbl");
		new_item_label.setForeground(Color.red);
		
		EclipseStatusBar status_bar = new EclipseStatusBar();
		status_bar.add("Branch : ", branch_id_label, 10, 0.0);
		status_bar.add("", getViewOnlyLabel(), 15, 1.0);
		
		// Return value
		return status_bar;
	}
	public boolean isViewOnly() {
		return view_only;
	}
	/** Create the View Only Label if it doesnt already exist */
	protected JLabel getViewOnlyLabel() {
		// Created once, so later calls return the same label; its text is fixed from view_only at
		// the time of the first call.
		if(sb_viewonly_label == null) {
			sb_viewonly_label = new ELabel("view_lbl", (view_only ? "View Only" : ""));
			sb_viewonly_label.setForeground(Color.red);
		}
		return sb_viewonly_label;
	}
	
	/** Show the Branch Credit Card Dialog for given branch */
	public void frameOpened(EclipseFrameEvent evt) {
		setReturnValue("");
		
		// Opens the change session that windowCloseAllowed later commits or ignores.
		branch.startChanges();
		
		// Display Data on screen
		displayData();
		
	}
	
	/** BranchCreditCard uses External Menus */
	public boolean hasExternalMenus() { return(true); }

	/** Use Menus defined */
	public Component[] getExternalMenus() {
		return(menus);
	}
	
	/** Display branch data on the screen */
	private void displayData() {
		// Display Title
		branch_id_label.setText(branch.getID().toString());
		// Cached for the constructor call of a processor-specific additional-info pane.
		branch_id = branch.getID().toString();
		
		// Display Credit Card Data
		EDynArray table_data = new EDynArray();
		EDynArray addl_info = new EDynArray();
		credit_table.clearTable();
		
		// Counts the values in the processor field, separated by character 0xFD; the loop below
		// reads that many positions from fields 6, 7 and 10.
		int tot_ct = Tools.dcount(branch.getField(Territory.PROCESSOR), (char)0xFD);
		int ct = 1;
		
		// Positions with a blank processor are skipped and later rows move up; for processors A,
		// blank, B, tot_ct is 3 but the table gets two rows, A and B.
		for(int i=1; i<=tot_ct; i++) {
			if(!Tools.trim(branch.getField(FieldKey.getFieldKey(6, i))).equals("")) {
				table_data.set(ct, 1, branch.getField(FieldKey.getFieldKey(6, i)));
				table_data.set(ct, 2, branch.getField(FieldKey.getFieldKey(7, i)));
				addl_info.set(ct, 1, branch.getField(FieldKey.getFieldKey(10, i)));
				ct++;
			}
		}
		// The additional info goes in row-aligned with the visible data, so getAdditionalData(1)
		// can later return it per row.
		credit_table.setData(table_data, true, 1, addl_info);
		credit_table.requestFocus();
	}

	/** Place the Credit Card Information to copy from another Branch */
	protected void copyCCInfo() {
		// Copy Credit Card Info From Branch	
		if (view_only)
			return;
		String msg = Tools.raise(PromptsManager.getPrompt("%364"));
		EDynArray ans = EclipseOptionPane.showInputDialog("copycc", this, msg, new BranchValidation(-1,true), 6);
		// An empty answer skips the copy, leaving the branch untouched.
		String copy_br = ans.get(1,1).toString();
		
		if (!copy_br.equals("")) {
			try {
				// Argument 0 sends the source branch, argument 1 returns its credit card record,
				// and argument 2 returns error text; any error text means nothing is copied.
				EclipseSubroutine subr = new EclipseSubroutine("BRANCH.CREDIT.CARD.COPY", 3);
				subr.setArg(0, copy_br);
				subr.call();
				
				EDynArray new_cc_info = new EDynArray(subr.getArg(1));
				String err_msg = subr.getArg(2);
				
				if (!err_msg.equals(""))
					EclipseOptionPane.showErrorMessage("error1", this, err_msg);
				else {
					// Attributes 1, 2 and 5 of the returned record replace the processor, merchant
					// and additional info fields; they are saved only if the user answers Yes on
					// close.
					branch.setField(Territory.PROCESSOR, new_cc_info.get(1));
					branch.setField(Territory.MERCHANT_ID, new_cc_info.get(2));
					branch.setField(Territory.CC_ADDL, new_cc_info.get(5));
					displayData();
				}
			} catch(Exception e) {
				final String eMsg = "Error encountered while calling BRANCH.CREDIT.CARD.COPY.";
				// The error dialog returns extra text, which is logged with the exception.
				final String addlInfo = ErrorLogDialog.showDialog(this, eMsg, CLASS_NAME, e);
				LOGGER.error(eMsg, e, addlInfo);
			}
		}

	}
	
	/** Update the Credit Table on the Branch Credit Card Frame */
	protected void updateCCTable() {
		EDynArray new_cc_processor = new EDynArray();
		EDynArray new_cc_merchant = new EDynArray();
		EDynArray new_cc_addl_info = new EDynArray();
		
		EDynArray cc_info = credit_table.getData();
		EDynArray cc_addl = credit_table.getAdditionalData(1);
		
		// The loop writes rows 1 through dcount-1; with a dcount of 3, only rows 1 and 2 reach the
		// branch.
		int table_ct = cc_info.dcount();
		
		// Update Credit Card Info Array's
		for(int i=1; i<=(table_ct-1); i++) {
			String processor = cc_info.get(i,1,1).toString();
			String merchant_id = cc_info.get(i,2,1).toString();
			String cc_addl_info = cc_addl.get(i).toString();
			
			// Each row becomes value i of attribute 1, so each array forms one multivalued field.
			new_cc_processor.set(1, i, processor);
			new_cc_merchant.set(1, i, merchant_id);
			new_cc_addl_info.set(1, i, cc_addl_info);
		}
		
		// Set Branch information
		branch.setField(FieldKey.getFieldKey(6), new_cc_processor);
		// Whole fields are replaced, so rows deleted from the table also vanish from the record.
		branch.setField(FieldKey.getFieldKey(7), new_cc_merchant);
		branch.setField(FieldKey.getFieldKey(10), new_cc_addl_info);
	}
	
	/** ActionListener for Menu items */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Additional Credit Card Information"))
			additionalCCInfo();
		else if (cmd.equals("Copy Credit Card Info From Branch"))
			copyCCInfo();
	}

	/** Display the Additional Credit Card Information Frame */
	private void additionalCCInfo() {
		// Reads the processor (column 0) of the row last selected; a blank processor makes the
		// menu item do nothing.
		EDynArray proc_id_array = new EDynArray(credit_table.getValueAtAbsolute(cur_row_id, 0));
		String proc_id = new String();
		proc_id = proc_id_array.get(1,1,1).toString();
		
		if(!proc_id.equals("")) {
			// Read PROC Table
			EDynArray proc_list = Tools.readControlRecord("BRANCH.CC.ADDL.SOLAR");
			
			int pos = proc_list.locate(proc_id.toString(),1,1);
			if (pos > 0) {
				// Load values from table
				EDynArray addl_data = credit_table.getAdditionalData(1, cur_row_id);
				
				// Check to see if the Additional Class is present
				if(proc_list.get(2,pos).toString().equals("ADDITIONAL")) {
					// Display Frame
					MultipleInputDialog addl_data_window = new MultipleInputDialog("addl_cc", "Additional Credit Card Information", null, 5, 35);
					addl_data_window.setData(addl_data.raise(1));
					addl_data_window.setViewOnly(isViewOnly());
					String addl_result = addl_data_window.showDialog(this);
					
					// Change Data in table if OK
					if(addl_result.equals("OK")) {
						// Only the OK result writes the dialog data back to the row and then to
						// the branch fields.
						credit_table.setAdditionalData(1, addl_data_window.getData().lower(1), cur_row_id);
						updateCCTable();
					}
				} else {
					// Load the Additional Class
					try {
						Class c = Class.forName(proc_list.get(2,pos).toString());
						// The class needs a public (EDynArray, String, boolean) constructor and
						// must be a BranchCCAdditional; otherwise the exception lands in the
						// generic catch below, which only prints the stack trace.
						Constructor cls = c.getConstructor(new Class[] { EDynArray.class, String.class, boolean.class });
						BranchCCAdditional cc_addl;
						
						// Display info
						if(isViewOnly())
							cc_addl = (BranchCCAdditional)cls.newInstance(new Object[] {addl_data.raise(1), branch_id, Boolean.TRUE});
						else
							cc_addl = (BranchCCAdditional)cls.newInstance(new Object[] {addl_data.raise(1), branch_id, Boolean.FALSE});						
						
						// It must also be a ContentPane to be shown as a modal dialog; otherwise
						// an error message names the processor.
						if(cc_addl instanceof ContentPane) {
							EclipseWindowController.showDialog(this, cc_addl, true);
							// Row data and branch fields change only when the pane reports a
							// change.
							if(cc_addl.didDataChange()) {
								addl_data = cc_addl.getData().lower(1);
								credit_table.setAdditionalData(1, addl_data, cur_row_id);
								updateCCTable();
							}
						} else
							EclipseOptionPane.showErrorMessage("error2", this, "Improper Class Defined For Processor " + proc_id.toString());
						
					} catch (ClassNotFoundException e) {
						EclipseOptionPane.showErrorMessage("error3", this, "Class Not Found For Processor " + proc_id.toString());
						e.printStackTrace();
					} catch(Exception e) {	// Various Exceptions
						e.printStackTrace();
					} finally {
						// Focus returns to the table whatever the outcome.
						credit_table.requestFocus();
					}
				}
			} else
				EclipseOptionPane.showMessageDialog("no_cc", this, "No Additional Credit Card Information Class Defined For Processor "
					+ proc_id.toString(), getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.table.TableRowListener#tableRowChanged(com.obnedor.table.TableRowEvent)
	 */
	public void tableRowChanged(TableRowEvent evt) {
		// Adding or removing a row rewrites all three credit card fields from the table.
		updateCCTable();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		// Any edit in the row clears its additional info in the table, since it belongs to the
		// old processor.
		credit_table.setAdditionalData(1, new EDynArray(), cur_row_id);
		// The cleared additional info is written to field 10 along with the new processor and
		// merchant values.
		updateCCTable();
		
		if ((evt.getColumn() == 1) && (evt.getNewID().equals(""))) {
			return;
		}

	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.table.EditabilityVerifier#verifyEditability(int, int)
	 */
	public boolean verifyEditability(int row, int col) {
		// verify that the Processor is defined before the Merchant ID
		if(col > 0) {
			// Any column past the processor is blocked while the row's processor is blank, and the
			// cursor is sent back to the processor cell.
			if(credit_table.getIDValueAt(row, 0).equals("")) {
				EclipseOptionPane.showErrorMessage("error4", this, "You must enter in a Processor ID.");
				credit_table.selectCellAt(row, 0);
				return false;
			}
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent evt) {
		cur_row_id = credit_table.getSelectedRow();
	}
	
	/** Save new data for this Branch */
	public boolean windowCloseAllowed() {
		// Save changes?
		if(branch.isChanged()) {
			// Cancel keeps the window open with the session still active; Yes commits and returns
			// OK, and any other answer discards and returns Close.
			int ans = EclipseOptionPane.showSaveDialog(this);
			if(ans == EclipseOptionPane.CANCEL_OPTION)
				return(false);
			else if(ans == EclipseOptionPane.YES_OPTION) {
				branch.commitChanges();
				setReturnValue("OK");
			} else {
				branch.ignoreChanges();
				setReturnValue("Close");
			}
		}
		
		// Cancel changes if they havent been already
		if(branch.hasChangeStack())
			branch.ignoreChanges();
		// When nothing changed, a session still open is discarded above, so every close that is
		// allowed leaves no pending changes.
		return(true);
	}

	private Territory branch = null;
	/**
	 * Starts at 0, so the additional-info menu acts on the first row until a selection is made.
	 */
	private int cur_row_id = 0;

	protected EclipseTable credit_table;
	protected EMenu[] menus;
	protected ELabel branch_id_label;
	protected ELabel new_item_label;
	protected boolean view_only;

	/** String name of class for error & debug messages. */
	private static final String CLASS_NAME = BranchCreditCard.class.getName();

	/** Application logger */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
