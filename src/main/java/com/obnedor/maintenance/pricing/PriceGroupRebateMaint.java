/*
 * Lets a user maintain, per branch and price group, a set of effective dates, each holding a table
 * of selling price and rebate amount pairs. `loadData` fetches two parallel arrays from a host
 * subroutine: `dates` and `group_data`. Position n of `group_data` belongs to position n of
 * `dates`, so every insert or delete must touch both arrays. The date list selects a position, and
 * the table edits that position's rows in place. `saveData` sends both arrays back. The `changed`
 * flag tracks unsaved edits so that closing the window or switching branch can prompt first.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PriceGroupRebateMaint extends ContentPane implements ActionListener, InputChangeListener, ListSelectionListener, TableInputChangeListener, TableRowListener, EditabilityVerifier
{
	
	private static final long	serialVersionUID	= 1L;

	private static final Logger LOGGER = Logger.getLogger(PriceGroupRebateMaint.class);

	/**
	 * Authorization level read in `shouldShowPane`; a level below 2 turns on `view_only`.
	 */
	protected int level;
	protected InputField group_input;
	protected BranchInputField branch_input;
	protected DateInput date_input;
	protected EclipseTable table;
	protected EList list;
	protected String pgroup;
	protected EDynArray dates;
	protected EDynArray group_data; // innermost multivalue contains sell price ~ rebate amount
	protected String pn;
	protected String eff_date;
	/**
	 * When true, `actionPerformed` ignores every command except Exit, and `initContent` disables
	 * the table.
	 */
	protected boolean view_only;
	/**
	 * Set by any local edit and cleared only by a successful save or a discard; it drives the save
	 * prompt in `windowCloseAllowed`.
	 */
	protected boolean changed;
	/**
	 * Branch captured at load time, so save and delete write to the branch the data came from even
	 * if the branch field is edited afterwards.
	 */
	protected String current_branch;
	
	public PriceGroupRebateMaint()
	{
	}
	
	public PriceGroupRebateMaint(String pgroup, String pn, String eff_date, boolean v_only)
	{
		this.pgroup = pgroup;
		this.pn = pn;
		this.eff_date = eff_date;
		view_only = v_only;
	}
	
	/**
	 * Commands arrive from the File menu items and the New Effective Date button, matched by their
	 * label text.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (view_only)
			return;
		else if (cmd.equals("New Effective Date"))
			createNewDate();
		else if (cmd.equals("Save"))
			saveData();
		else if (cmd.equals("Delete Date"))
			deleteDate();
		else if (cmd.equals("Change Effective Date"))
			changeEffectiveDate();
	}
	
	protected void changeEffectiveDate()
	{
		// Converts the 0-based list selection to the 1-based position used by `dates`; with
		// nothing selected this is 0 and the method returns.
		int index = list.getSelectedIndex() + 1;
		if (index < 1)
			return;
		String val = "" + list.getSelectedValue();
		String prompt = "Change " + val + " to ";
		DateInput inp = new DateInput("");
		inp.setPreferredWidth(10);
		EDynArray ret = EclipseOptionPane.showInputDialog("changeEffectiveDate", this, prompt, inp, "Change Effective Date");
		// An empty first value means the dialog was cancelled or left blank, so nothing changes.
		String nval = ret.toString(1,1,1);
		if (nval.equals(""))
			return;
		
		dates.set(index, nval);
		table.requestFocus();
		changed = true;
		displayData();
		// The list is rebuilt by `displayData`, which drops the selection, so the same position is
		// selected again.
		list.setSelectedIndex(index - 1);
	}
	
	protected void deleteDate()
	{
		int index = list.getSelectedIndex() + 1;
		String date = ToolsDateTime.convertEclipseDate(dates.get(index));
		int ret = EclipseOptionPane.showConfirmDialog("deleteDate", this, "Are you sure you want to delete " + date + "?", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		if (ret == EclipseOptionPane.YES_OPTION)
		{
			// Record key is branch~group~date, built from current_branch, the branch the data was
			// loaded from.
			String id = current_branch + "~" + group_input.getID() + "~" + dates.get(index);
			// The removal is written to the host immediately, before the local arrays are trimmed.
			// `changed` is still set afterwards, so the remaining dates prompt for a save on
			// close.
			Tools.updateRecord(this, id, group_data.get(index), group_data.get(index), true, "SELL.GROUP.REBATE");
			
			dates.delete(index);
			group_data.delete(index);
			displayData();
			if (dates.dcount() > 0)
				list.setSelectedIndex(0);
			changed = true;
		}
	}

	protected void saveData()
	{
		try
		{
			// Arguments are branch, group, the full date array and the matching rebate data; the
			// host receives the complete set, not just the rows that changed.
			EclipseSubroutine sbr = new EclipseSubroutine("SGROUP.REBATE.UPD.DATA",4);
			sbr.setArg(0, current_branch);
			sbr.setArg(1, group_input.getID());
			sbr.setArg(2, dates);
			sbr.setArg(3, group_data);
			sbr.call();
			changed = false;
		}
		catch(Exception e)
		{
			// On failure `changed` stays true, so `windowCloseAllowed` keeps the window open after
			// a failed save.
			LOGGER.error("Failed to complete call to subroutine SGROUP.REBATE.UPD.DATA.", e);
		}
	}
	
	protected void createNewDate()
	{
		DateInput inp = new DateInput("");
		inp.setPreferredWidth(10);
		EDynArray ret = EclipseOptionPane.showInputDialog("createNewDate1", this, "Enter new effective date", inp);
		String new_date = ret.toString(1,1,1);
		if (new_date.equals(""))
			return;
		// A positive result means the date is already present; otherwise its negation is the
		// insertion point. For example, -2 means the date belongs at position 2, before the
		// current second date.
		int x = dates.locate(new_date, 0, "AR");
		if (x > 0)
		{
			EclipseOptionPane.showErrorMessage("createNewDate2", this, ret.toString(2) + " already exists as an effective date.");
			return;
		}
		x = x * -1;
		// With no dates yet, both arrays are seeded directly so they start with one matching entry
		// each.
		if (dates.equals(""))
		{
			dates.setValue(new_date);
			group_data.setValue("");
		}
		else
		{
			dates.insert(x, new_date);
			group_data.insert(x, "");
		}
		displayData();
		// The list is 0-based, so position x is selected as x - 1.
		list.setSelectedIndex(x - 1);
		changed = true;
	}

	public boolean windowCloseAllowed()
	{
		if (changed)
		{
			// Answer 6 saves and closes if the save succeeds, 1 discards and closes, anything else
			// keeps the window open.
			int ret = EclipseOptionPane.showSaveDialog("Price Group Save Changes", this);
			if (ret == EclipseOptionPane.YES_OPTION)
			{
				saveData();
				// Closing proceeds only if `saveData` actually cleared `changed`.
				return !changed;
			}
			if (ret == EclipseOptionPane.NO_OPTION)
			{
				changed = false;
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Only a branch change triggers a reload. `windowCloseAllowed` doubles as the unsaved-changes
	 * prompt, and the reload is skipped when the user chooses to stay.
	 */
	public void inputValueChanged(InputChangeEvent ev)
	{
		if (ev.getSource().equals(branch_input))
		{
			if (windowCloseAllowed())
				loadData();
			setIDOnly(false);
		}
	}

	public void inputValueChanged(TableInputChangeEvent ev)
	{
		// Copies the whole table back into the selected date's slot after every cell edit, keeping
		// `group_data` current without an explicit commit.
		int index = list.getSelectedIndex() + 1;
		EDynArray data = table.getData();
		group_data.set(index, data.lower(1)); // table rows are stored one delimiter level lower
		changed = true;
	}

	public void valueChanged(ListSelectionEvent ev)
	{
		// Ignores intermediate selection events so the table is reloaded once per completed
		// selection.
		if (!ev.getValueIsAdjusting())
		{
			int index = list.getSelectedIndex() + 1;
			table.setData(group_data.get(index).raise(1)); // back to the table's delimiter level
		}
	}

	public void tableRowChanged(TableRowEvent ev)
	{
		// Row deletions are counted as edits here; cell value edits are recorded through
		// `inputValueChanged`.
		if (ev.getType() == TableRowEvent.ROW_DELETED)
			changed = true;
	}
	
	public boolean verifyEditability(int row, int col)
	{
		// Rows are editable only once a date exists, so edits always have a `group_data` slot to
		// land in.
		if (dates.dcount() == 0)
			return false;
		else
			return true;
	}

	protected void loadData()
	{
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("SGROUP.REBATE.GET.DATA",4);
			// Captured before the call so later saves and deletes use this branch.
			current_branch = branch_input.getID();
			sbr.setArg(0, current_branch);
			sbr.setArg(1, group_input.getID());
			sbr.call();
			// Argument slots 2 and 3 come back filled by the subroutine; on failure the previous
			// arrays are kept.
			dates = new EDynArray(sbr.getArg(2));
			group_data = new EDynArray(sbr.getArg(3));
			int len = dates.dcount();
			displayData();
			list.requestFocus();
			if (len > 0)
				list.setSelectedIndex(0);
		}
		catch(Exception e)
		{
			LOGGER.error("Failed to complete call to subroutine SGROUP.REBATE.GET.DATA.", e);
		}
	}
	
	protected void displayData()
	{
		int len = dates.dcount();
		String[] dts = new String[len];
		for (int i = 0; i < len; i++)
		{
			// List entry i shows `dates` position i + 1, converted for display.
			dts[i] = ToolsDateTime.convertEclipseDate(dates.toString(i + 1));
		}
		list.setListData(dts);
	}

	public void frameOpened(EclipseFrameEvent ev)
	{
		EclipseThreadResultsWorker<Void> doRun = new EclipseThreadResultsWorker<Void>()
		{
            @Override
        	protected Void run()
        	{
        		// A preset group is filled in and locked, so this screen only edits that group.
        		if (pgroup != null && !pgroup.equals(""))
        		{
        			group_input.setValue(pgroup);
        			group_input.setEnabled(false);
        		}
        		setIDOnly(true);
        		return null;
        	}
        };
        // Runs the setup with the Swing UI and waits for it to finish through `getResult`.
        doRun.runNowWithSwingUI();
        doRun.getResult();
	}

	public boolean hasExternalMenus()
	{
		return true;
	}
	
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		// Each item label doubles as the action command compared in `actionPerformed`.
		menus[0].addItem("New Effective Date", 'N', 'N', this, true, true);
		menus[0].addItem("Change Effective Date", 'C', 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Delete Date", 'D', 'D', this, true, true);
		menus[0].addItem("Save", 'S', 'S', this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		return menus;
	}
	
	public void initContent()
	{
		branch_input = new BranchInputField("branch_inp",10,false);
		branch_input.setAsInitialIDField(true);
		branch_input.addInputChangeListener(this);
		date_input = new DateInput("date_inp");
		group_input = new InputField("group_inp",new Validation("PRICE-GRP","MCU"),20,false);
		group_input.addInputChangeListener(this);
		
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		// Both columns are numeric and match the two values per row stored in `group_data`.
		cols[0] = TableColumnFactory.createNumberColumn("Selling Price", 3, 3, true, 15);
		cols[1] = TableColumnFactory.createNumberColumn("Rebate Amount", 3, 3, true, 15);
		table = new EclipseTable(cols);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.setEditabilityVerifier(this);
		table.setHelpID("rebateTable");
		
		EButton date_button = new EButton("date_btn", "New Effective Date");
		date_button.addActionListener(this);
		date_button.setMnemonic('N');
		
		InputPanel topleft = new InputPanel();
		topleft.add("Group", group_input);
		topleft.add("Branch", 'B', branch_input);
		topleft.add("", Box.createVerticalStrut(20));

		list = new EList();
		list.getSelectionModel().addListSelectionListener(this);
		list.setVisibleRowCount(4);
		list.setEnterToTabMap();
		list.setHelpID("list_inp");
		JScrollPane pane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);	
		pane.setFocusable(false);
		pane.getVerticalScrollBar().setFocusable(false);

		JPanel topright = new JPanel(new BorderLayout());
		topright.add(pane, BorderLayout.CENTER);
		topright.setBorder(BorderFactory.createTitledBorder("Effective Dates"));
		
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(table.getScrollContainer(), BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		JPanel top = new JPanel(new GridLayout(1,2));
		top.add(topleft);
		top.add(topright);
		add(top, BorderLayout.NORTH);
		add(bottom, BorderLayout.CENTER);
		setTitle("Sell Group Rebate Maintenance");
		
		// Only the table is disabled; the menu actions are blocked separately through `view_only`
		// in `actionPerformed`.
		if (view_only)
			table.setEnabled(false);
	}
	
	public boolean shouldShowPane(ContentPane pane)
	{
		boolean ok = Authorization.checkKey("SELL.GROUP.REBATE.MAINT");
		level = Authorization.getLevel("SELL.GROUP.REBATE.MAINT");
		// Access is granted by the key check; a low level still shows the pane, but read-only.
		if (level < 2)
			view_only = true;
		return ok;
	}
	

}
