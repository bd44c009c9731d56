/*
 * Edits the service level assigned to combinations of up to five ranks for a branch or territory,
 * then runs a server routine for that branch. Picking a branch reads a CONTROL.BR record: its
 * first attribute is the manual-override flag and the rest fills a six-column table. Save inserts
 * the flag back as attribute 1 and writes the table under the display-string key and again under
 * one key per value of the branch ID; Delete removes those same keys. A shared changed flag is set
 * by edits and cleared by load, save or delete, and it decides whether to offer a save before
 * switching branches or running.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class UpdateServiceLevelByRank extends AbstractReportPane implements TableInputChangeListener, TableRowListener
	{
	/**
	 * Set by table edits, row changes, non-branch inputs and unknown action commands; cleared only
	 * after a load, a successful save or a delete.
	 */
	private boolean changed = false;
	private BranchInputField branchInput;
	private EclipseRadioButtonGroup overwriteManual;
	/**
	 * Parsed as a dynamic array whose attribute-1 values are each written and deleted as separate
	 * record keys. Empty until a branch is chosen.
	 */
	private String currBranchID = "";
	/**
	 * Display string of the chosen branch, used by getControlRecordID as the main record key.
	 */
	private String currBranchValue = "";
	private EDynArray validRanks;
	private EclipseTable serviceLevelTable;

	/**
	 * Record keys are this prefix followed by a branch display string or a single branch ID value.
	 */
	private static final String CTRL_BR_REC_PREFIX = "SRVC.LVL.BY.RANK~";
	private static final String	CLASS_NAME	= UpdateServiceLevelByRank.class.getName();
	private static final Logger	LOGGER		= Logger.getLogger(CLASS_NAME);

	protected String getPhantomRoutine()
		{
			return "PROD.PHR.SERVICE.LEVEL";
		}

	protected String getReportTitle()
		{
			return "Update Service Level by Rank";
		}
	
	protected void buildComponents()
		{
			setPreferredSize(new Dimension(400, 360));
			setLayout(new BorderLayout());
			branchInput = new BranchInputField("branch", 5, true);
			branchInput.addInputChangeListener(this);
			InputPanel ip = new InputPanel();
			ip.add("Branch/Territory", branchInput);

			String[] y_n = { "Yes    ", "No    " };
			// The labels carry trailing spaces, which is why save trims the value before comparing
			// it with "Yes".
			overwriteManual = new EclipseRadioButtonGroup("overwriteManual", y_n, 1, 2, 0, "Override Man Service Lvl", this);
			overwriteManual.setPreferredSize(new Dimension(200, 50));
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.add(overwriteManual);
			ip.add(panel);

			add(ip, BorderLayout.NORTH);
			buildServiceLevelTable();
		}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt)
		{
			// Save and Delete come from the menu items built in addAdditionalFileMenuItems. Any
			// other command only marks the data unsaved, and every command still reaches the
			// superclass.
			if (evt.getActionCommand().equals("Delete"))
				{
					delete();
				}
			else if (evt.getActionCommand().equals("Save"))
				{
					save();
				}
			else
				{
					changed = true;
				}
			super.actionPerformed(evt);
		}

	/**
	 * clears user-entered data from the panel
	 */
	private void clearData()
		{
			branchInput.setValue("");
			serviceLevelTable.clearTable();
		}

	private void delete()
		{
			try
				{
					// For example, if currBranchID holds the values 10 and 20, this removes the
					// display-string record plus SRVC.LVL.BY.RANK~10 and SRVC.LVL.BY.RANK~20.
					String ctrl_rec_id = getControlRecordID();
					Tools.deleteRecord("CONTROL.BR", ctrl_rec_id);
					EDynArray brList = new EDynArray(currBranchID);
					int brCnt = brList.dcount(1);
					for (int i = 1; i <= brCnt; i++)
						{
							Tools.deleteRecord("CONTROL.BR", CTRL_BR_REC_PREFIX + brList.get(1, i));
						}
					// Cleared before clearData so that no later prompt offers to save data whose
					// records were just removed.
					changed = false;
					clearData();
				}
			catch (Exception e)
				{
					String msg = "Error encountered while writing the SPRC.LVL.BY.RANK control rec.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
		}

	private void save()
		{
			// A save with no pending edits writes nothing.
			if (changed)
				{
					int rowCt = serviceLevelTable.getRowCount();
					// Every row is checked before any record is written. A row with all five rank
					// cells blank is skipped, but a row with any rank and no service level aborts
					// the whole save and keeps changed set.
					for (int i = 0; i < rowCt; i++)
						{
							String r1 = serviceLevelTable.getDisplayValueAt(i, 0).toString();
							String r2 = serviceLevelTable.getDisplayValueAt(i, 1).toString();
							String r3 = serviceLevelTable.getDisplayValueAt(i, 2).toString();
							String r4 = serviceLevelTable.getDisplayValueAt(i, 3).toString();
							String r5 = serviceLevelTable.getDisplayValueAt(i, 4).toString();
							String svcLvl = serviceLevelTable.getDisplayValueAt(i, 5).toString();

							if (!(r1.equals("") && r2.equals("") && r3.equals("") && r4.equals("") && r5.equals("")))
								{
									if (svcLvl.equals(""))
										{
											String noSvcLvlMsg = "Every row must have a service level assigned.";
											EclipseOptionPane.showErrorMessage("noSvcLvl", this, noSvcLvlMsg);
											serviceLevelTable.requestFocus();
											return;
										}
								}
						}

					try
						{
							EDynArray defaultData = serviceLevelTable.getData();

							String overwriteManualStr = overwriteManual.getValue();
							// The value is trimmed because the button labels are padded; any value
							// other than "Yes" stores "0".
							if ("Yes".equals(overwriteManualStr.trim()))
								{
									// Inserting at attribute 1 pushes every table row down by one.
									// inputValueChanged removes attribute 1 again before calling
									// setData, so the two layouts must stay matched.
									defaultData.insert(1, "1");
								}
							else
								{
									defaultData.insert(1, "0");
								}
							String ctrl_rec_id = getControlRecordID();
							// The same data goes to the display-string key here and then to each
							// branch ID value in the loop, the same keys delete removes.
							Tools.writeRecord("CONTROL.BR", ctrl_rec_id, defaultData);

							// need to write control rec for every branch
							EDynArray brList = new EDynArray(currBranchID);
							
							int brCnt = brList.dcount(1);
							for (int i = 1; i <= brCnt; i++)
								{
									String rec_id = CTRL_BR_REC_PREFIX + brList.get(1, i);
									Tools.writeRecord("CONTROL.BR", rec_id, defaultData);
								}

							// Reached only if every write succeeded. An exception leaves changed
							// true, so later save prompts still appear.
							changed = false;
						}
					catch (Exception e)
						{
							String msg = "Error encountered while writing the SPRC.LVL.BY.RANK control rec.";
							String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
							LOGGER.error(msg, e, addlInfo);
						}
				}
		}

	/**
	 * @see com.obnedor.reports.AbstractReportPane#getParameterList()
	 */
	protected EDynArray getParameterList()
		{
			EDynArray parameter = new EDynArray();
			// Only the branch ID is passed to the routine; the table and override flag reach it
			// only through the saved control records.
			parameter.set(1, currBranchID);
			return parameter;
		}

	/**
	 * Checks for unsaved changes and offers to save them before running the report
	 */
	public boolean runReportAllowed()
		{
			if (changed)
				{
					String saveMsg = "Would you like to save your changes before running the update?";
					// Declining still lets the run go ahead. A save that stops on a missing
					// service level also does not block it; only super decides.
					int answer = EclipseOptionPane.showConfirmDialog("saveDialog", this, saveMsg);
					if (answer == EclipseOptionPane.OK_OPTION)
						{
							save();
						}
				}
			return super.runReportAllowed();
		}

	/**
	 * @see com.obnedor.table.TableRowListener#tableRowChanged(com.obnedor.table.TableRowEvent)
	 */
	public void tableRowChanged(TableRowEvent evt)
		{
			changed = true;
		}

	/**
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
	 */
	public void inputValueChanged(TableInputChangeEvent ev)
		{
			int col = ev.getColumn();
			int row = ev.getRow();

			// Column 5 is the service level, and a blank value is not range-checked. The bounds
			// are inclusive: 0.1 and 99.9 pass, while 100 or 0.05 are rejected.
			if (col == 5 && !serviceLevelTable.getIDValueAt(row, col).equals(""))
				{

					double svcLvl = Tools.uniDouble(serviceLevelTable.getDisplayValueAt(row, col));
					if (svcLvl > 99.9 || svcLvl < .1)
						{
							String errMsg = "Service level must be between 0.1 and 99.9.";
							EclipseOptionPane.showErrorMessage("tableChanged", this, errMsg);
							// The bad value is blanked and the method returns before marking
							// changed. The selection moves to the row above, or stays on row 0.
							serviceLevelTable.setValueAtAbsolute("", row, col, false);

							if (row == 0)
								serviceLevelTable.selectCellAt(0, col);
							else
								serviceLevelTable.selectCellAt(row - 1, col);
							return;
						}
				}
			// Rank edits and in-range service levels both mark the data unsaved.
			changed = true;
		}

	/**
	 * Overrides
	 * 
	 * @see com.obnedor.reports.AbstractReportPane#hasPrintAbility()
	 */
	public boolean hasPrintAbility()
		{
			return false;
		}

	/**
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent evt)
		{
			Object source = evt.getSource();

			if (source.equals(branchInput))
				{
					//changing branches
					if (!currBranchID.equals("") && !(currBranchID.equals(branchInput.getID())) && changed)
						{
							// This runs before currBranchID and currBranchValue are replaced, so
							// save writes the previous branch's records. The prompt appears only
							// when a branch was already loaded, the ID has changed and edits are
							// pending.
							String saveMsg = "Would you like to save your changes before changing branches?";
							int answer = EclipseOptionPane.showConfirmDialog("saveDialog", this, saveMsg);
							if (answer == EclipseOptionPane.OK_OPTION)
								{
									save();
								}
						}

					if (branchInput.getID().equals(""))
						{
							// Clearing the branch keeps the old currBranchID and table contents,
							// and switches to ID-only mode, the mode the table is registered for
							// in buildServiceLevelTable.
							setIDOnly(true);
						}
					else
						{
							currBranchID = branchInput.getID();
							currBranchValue = branchInput.getDisplayString();
							EDynArray controlData = readControlBr();
							// this is the overwriteManual value
							String overwriteManualStr = controlData.get(1).toString();
							// Any stored flag other than "1" selects No.
							if ("1".equals(overwriteManualStr))
								overwriteManual.setSelectedButton("Yes");
							else
								overwriteManual.setSelectedButton("No");
							// remove the overwriteManual value so grid forms correctly
							controlData.remove(1);
							serviceLevelTable.setData(controlData);
							// Loading a record counts as clean, even if setData fires row or input
							// events that set changed.
							changed = false;
							setIDOnly(false);
						}
				}
			else
				{
					changed = true;
				}
		}

	private void buildServiceLevelTable()
		{
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout());
			TitledBorder t = new TitledBorder("Service Level by Rank");
			t.setTitleJustification(TitledBorder.LEFT);
			p.setBorder(t);

			//TODO: get these values from somewhere
			String strValidRanks = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,0,1,2,3,4,5,6,7,8,9";
			// Turns the comma list into value-mark separators, giving 36 allowed ranks: A through
			// Z, then 0 through 9.
			strValidRanks = strValidRanks.replaceAll(",", EDynArray.AT_VM);
			validRanks = new EDynArray(strValidRanks);
			DataValidation udRankVal = new DataValidation(validRanks, validRanks);
			// Indexes 0 to 4 are the rank columns and 5 is the service level. Both save and
			// inputValueChanged address cells by these positions.
			EclipseTableColumn columns[] = new EclipseTableColumn[6];
			columns[0] = TableColumnFactory.createInputTableColumn("Rank#1", udRankVal, 1, true, false);
			columns[1] = TableColumnFactory.createInputTableColumn("Rank#2", udRankVal, 1, true, false);
			columns[2] = TableColumnFactory.createInputTableColumn("Rank#3", udRankVal, 1, true, false);
			columns[3] = TableColumnFactory.createInputTableColumn("Rank#4", udRankVal, 1, true, false);
			columns[4] = TableColumnFactory.createInputTableColumn("Rank#5", udRankVal, 1, true, false);
			columns[5] = TableColumnFactory.createNumberColumn("Service Level", 1, 1, true, 13);
			serviceLevelTable = new EclipseTable(columns, true);
			serviceLevelTable.setVisibleRowCount(5);
			p.add(serviceLevelTable.getScrollContainer(), BorderLayout.CENTER);
			add(p, BorderLayout.CENTER);
			serviceLevelTable.setGraphEnabled(false);
			serviceLevelTable.addTableInputChangeListener(this);
			serviceLevelTable.addTableRowListener(this);
			// Ties the table to setIDOnly, which inputValueChanged switches on when the branch is
			// blank and off once a branch loads.
			addIDOnlyComponent(serviceLevelTable);
		}
	
	protected EMenuItem[] addAdditionalFileMenuItems()
		{
			// The labels "Save" and "Delete" are the strings that actionPerformed compares
			// against.
			EMenuItem[] menu_items = new EMenuItem[2];
			
			EMenuItem save_menu = new EMenuItem("Save", KeyEvent.VK_S);
			EMenuItem delete_menu = new EMenuItem("Delete", KeyEvent.VK_D);
			
			save_menu.addActionListener(this);
			save_menu.setParentPane(this);
			delete_menu.addActionListener(this);
			delete_menu.setParentPane(this);
			
			menu_items[0] = save_menu;
			menu_items[1] = delete_menu;
			
			return menu_items;
		}
	
	private String getControlRecordID()
		{
			String rec_id = "";

			String branch = currBranchValue;
			// The key uses the display string, not the ID, so before any branch is picked it is
			// the bare prefix.
			rec_id = CTRL_BR_REC_PREFIX + branch;

			return rec_id;
		}
	
	private EDynArray readControlBr()
		{
			EDynArray defaults = null;

			try
				{
					String ctrl_rec_id = getControlRecordID();
					// The caller reads attribute 1 as the override flag and passes the remaining
					// attributes to the table.
					defaults = Tools.readRecord("CONTROL.BR", ctrl_rec_id);	
				}
			catch (Exception e)
				{
					String msg = "Error encountered while reading the SPRC.LVL.BY.RANK control rec.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			// Returns an empty array when there is no record or the read throws (after the error
			// dialog has been shown).
			return defaults == null ? new EDynArray() : defaults;
		}
	
	}
