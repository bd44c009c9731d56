/*
 * Maintains tax codes in a Swing screen: the user picks or creates a code, picks or creates an
 * effective date, edits header fields and a grid of tax jurisdictions, then saves everything as
 * that date's data. Control flows from a code entry or the New command into a fresh TaxCode with
 * startChanges, then loadTaxCodeRecord picks a date and displayRecord fills the inputs and table.
 * Every edit sets changed, and saveData prompts and writes through setDataForDate and update. The
 * screen's methods share record (whose lock is released before it is replaced or cleared),
 * effectiveDateData, changed, and the table's SPLIT_RATES and SPLIT_RANGES row data. initContent
 * must run first because the control records it reads decide the column count and the
 * exception-group choices.
 */
package com.obnedor.maintenance.tax;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.TaxCode;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DateValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Listens to its own menu items, header inputs and table, so user actions come back through
 * actionPerformed and the two inputValueChanged overloads.
 */
public class TaxJurisdictionCodeMaint extends ContentPane implements TableRowListener
{

	protected EMenu[] menus;
	protected InputField descriptionInput;
	protected InputField taxCodeIdInput;
	protected InputField useOriginalTaxRateInput;
	protected InputField prevTaxRateDateInput;
	protected InputField exceptionGroups;
	protected InputField miscGLAccounts;

	protected DateInput effectiveDateInput;



	/**
	 * Returning true makes getExternalMenus the source of this screen's menu bar.
	 */
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Builds a new File menu on each call and keeps it in menus; every item reports back to
	 * actionPerformed by its label text.
	 */
	public Component[] getExternalMenus()
	{
		menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this);
		menus[0].addItem("Next Item", 46, 46, this);
		menus[0].addItem("Change Log", KeyEvent.VK_L, 0, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Split Tax Rates", KeyEvent.VK_R, KeyEvent.VK_R, this);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 123, this);

		return menus;
	}

	/**
	 * Dispatches on the menu label, so renaming an item in getExternalMenus or the table popup
	 * without changing the matching string here leaves that command doing nothing.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		boolean saveOk;

		String cmd = ev.getActionCommand();

		if (cmd.equals("New"))
		{

			// Unsaved edits are offered for saving first; a cancelled or failed save leaves the
			// current code on screen and starts nothing new.
			saveOk = saveData(effectiveDateInput.getDate());

			if (saveOk)
			{

				if (record != null)
					record.releaseLock(this);

				resetForm();

				// Blank input or any ID in disallowedIds puts focus back on the code field without
				// creating a record.
				InputField newTaxID = new InputField("new_tax", new Validation("", "MCU"), 10, true);
				EDynArray nameValue = EclipseOptionPane.showInputDialog("new", this, "Enter New Tax Code ID", newTaxID);

				String recID = nameValue.get(1).toString();
				if (recID.equals(""))
				{
					taxCodeIdInput.requestFocus();
					return;
				}

				for (String s : disallowedIds)
				{
					if (recID.equals(s))
					{
						EclipseOptionPane.showErrorMessage("Invalid Tax Code ID", this,
							"This tax code ID is not allowed by the system.");
						taxCodeIdInput.requestFocus();
						return;
					}
				}

				// A TaxCode built for an ID that already exists reports isNewItem false, so the
				// lock taken by startChanges is released and record cleared before the duplicate
				// error is shown.
				record = new TaxCode(recID);
				record.startChanges();
				taxCodeIdInput.setValue(nameValue);
				if (!record.isNewItem())
				{
					record.releaseLock(this);
					EclipseOptionPane.showErrorMessage("duplicate", this, "This tax code ID already exists.");
					record = null;
					return;
				}
				loadTaxCodeRecord();
			}
		}
		else if (cmd.equals("Next Item"))
		{
			//if there are Required Fields empty, tabs to them and return false
			if (!checkRequiredFields())
				return;

			saveOk = saveData(effectiveDateInput.getDate());
			if (saveOk)
			{
				resetForm();
			}
		}
		else if (cmd.equals("Save"))
		{
			saveData(effectiveDateInput.getDate());
		}
		else if (cmd.equals("Delete"))
		{
			if (record == null)
				return;
			// A code or date that was never saved is simply discarded after confirmation, through
			// resetForm; nothing is written.
			if (record.isNewItem() || record.isNewTaxDate())
			{
				String prefix = (record.isNewItem() ? "Tax code" : "Effective Date");
				String msg = prefix + " has not yet been saved. Are you sure you wish to cancel?";
				int ans = EclipseOptionPane.showConfirmDialog("cancel", this, msg);
				if (ans == EclipseOptionPane.CANCEL_OPTION)
				{
					return;
				}
			}
			else
			{
				String prompt = "Are you sure you want to delete this record?";
				int response = EclipseOptionPane.showConfirmDialog("deleteDialog", this, prompt);
				if (response == EclipseOptionPane.CANCEL_OPTION || response == EclipseOptionPane.CLOSED_OPTION)
					return;

				// deleteDataForDate returns -1 on failure, which is only reported; 1 leads to
				// committing and deleting the whole record; any other value saves the remaining
				// record through update.
				int delete_result = record.deleteDataForDate(effectiveDateInput.getDate());
				if (delete_result == -1)
				{
					String message = "Unable to delete effective tax date!";
					EclipseOptionPane.showErrorMessage("delete_error", this, message);
				}
				else if (delete_result == 1)
				{
					record.commitChanges();
					if (!record.delete(this))
						return;
					record.releaseLock(this);
				}
				else
				{
					record.update(this);
				}
			}

			// Reached after every branch above except the cancels and a failed record.delete, so
			// the form is cleared even when the delete error was shown.
			resetForm();
		}
		else if (cmd.equals("Split Tax Rates"))
		{
			if (effectiveDateData != null)
			{
				// Table rows are 0-based but the record's value positions are 1-based, hence the
				// +1 here and the -1 when reading and writing the table's row data.
				int tax_pos = table.getSelectedRow() + 1;
				String glAcct = effectiveDateData.get(TaxCode.JURISDICTION_GL).get(1, 1, tax_pos).toString();
				String initType = effectiveDateData.get(TaxCode.PER).get(1, 1, tax_pos).toString();

				// The selected row's split rates and ranges go to the dialog together with the
				// row's G/L account and external max-taxable-per type.
				EDynArray split_rates = table.getAdditionalData(SPLIT_RATES, tax_pos - 1).raise(1);
				EDynArray split_ranges = table.getAdditionalData(SPLIT_RANGES, tax_pos - 1).raise(1);

				SplitTaxRateMaintenance splitMaint = new SplitTaxRateMaintenance(split_rates, split_ranges, taxCodeId, glAcct,
					TaxCode.getExternalMaxTaxablePer(initType), tax_pos);
				EclipseWindowController.showDialog(this, splitMaint, true);
				// Nothing in the table changes unless the dialog reports a change; otherwise the
				// row keeps its earlier values.
				if (splitMaint.wasChanged())
				{
					split_rates = new EDynArray(splitMaint.getSplitRates().lower(1));
					split_ranges = new EDynArray(splitMaint.getSplitRanges().lower(1));

					// The dialog's first rate becomes the visible Rate (column 1), keeping the
					// cell equal to the primary split rate that saveData stores. Max Taxable Per
					// (column 4) is flagged as overridden only when more than one rate remains.
					table.setIDValueAt(split_rates.get(1, 1), tax_pos - 1, 1, false);
					//Set Tax Maximum Taxable Type
					table.setIDValueAt(splitMaint.getType(), tax_pos - 1, 4, false);
					//Set Tax Maximum Taxable Type Overriden
					table.setOverridenValueAt(split_rates.dcount(1) > 1, tax_pos - 1, 4, false);

					table.setAdditionalData(SPLIT_RATES, split_rates, tax_pos - 1);
					table.setAdditionalData(SPLIT_RANGES, split_ranges, tax_pos - 1);

					changed = true;
				}
			}
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("New Effective Date"))
		{

			// A successful save clears only the date-specific inputs, so the code, description and
			// return-rate choice stay on screen for the new date.
			if (saveData(effectiveDateInput.getDate()))
			{
				resetEffectiveDateSpecificData();
			}

			// displayRecord runs whether or not the save went through; the form is enabled again
			// only if a date was actually entered.
			displayRecord(getNewEffectiveDate());

			if (!effectiveDateInput.getID().equals(""))
			{
				setIDOnly(false);
				descriptionInput.requestFocus();
			}
		}
		else if (cmd.equals("Change Log"))
		{
			viewChangeLog();
		}

	}

	/**
	 * Table column numbers here are 0-based and match the cols array built in
	 * getJurisdictionTable.
	 */
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		int column = evt.getColumn();

		// HST, GST and PST exclude each other: checking one clears the other two on the same row.
		// These columns exist only when useGstPst is true.
		if ((column == GST_COL || column == PST_COL || column == HST_COL) && evt.getNewID().equals("1"))
		{
			if (column == GST_COL)
			{
				table.setValueAtAbsolute("", evt.getRow(), PST_COL, false);
				table.setValueAtAbsolute("", evt.getRow(), HST_COL, false);
			}
			else if (column == PST_COL)
			{
				table.setValueAtAbsolute("", evt.getRow(), GST_COL, false);
				table.setValueAtAbsolute("", evt.getRow(), HST_COL, false);
			}
			else if (column == HST_COL)
			{
				table.setValueAtAbsolute("", evt.getRow(), GST_COL, false);
				table.setValueAtAbsolute("", evt.getRow(), PST_COL, false);
			}
		}

		// The Rate column is also the first entry of the row's split rates; when more than one
		// split rate exists the user must confirm, and any answer other than 6 restores the old
		// rate.
		if (column == 1)
		{
			int row = table.getSelectedRow();

			EDynArray split_rates = table.getAdditionalData(SPLIT_RATES, row);

			// Starts at 6 so a row without split rates goes ahead as if the change were confirmed.
			int answer = 6;
			if (split_rates.dcount(1) > 1)
			{
				String msg = "This Change will Affect Your Split Rates. Do you wish to continue?";
				answer = EclipseOptionPane.showConfirmDialog("splits_affected", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			}

			if (answer != 6)
			{
				table.setIDValueAt(evt.getOldID(), row, column, false);
				return;
			}

			//update primary split rate
			split_rates.set(1, 1, table.getIDValueAt(row, column));

			table.setAdditionalData(SPLIT_RATES, split_rates, row);
		}
		else if (column == 4)
		{
			// A Max Taxable Per change on a split row is marked as overridden.
			EDynArray split_rates = table.getAdditionalData(SPLIT_RATES, evt.getRow());
			if (split_rates.dcount(1) > 1)
				table.setOverridenValueAt(true, evt.getRow(), column, false);
		}
		// Reached for every column, including a confirmed Rate change, but not when the Rate
		// change is rejected.
		changed = true;
	}

	public void tableRowChanged(TableRowEvent evt)
	{
		changed = true;
	}

	/**
	 * Header inputs report here; every source except the code field only marks the form as
	 * changed.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		if (src.equals(taxCodeIdInput))
		{
			// Unsaved changes for the current code are offered for saving before another code is
			// loaded; a cancelled save keeps the current code. The old lock is released before a
			// new TaxCode is built.
			if (changed && !saveData(effectiveDateInput.getDate()))
			{
				taxCodeIdInput.setValue(evt.getOldID(), evt.getOldDisplayString());
				return;
			}
			// taxCodeId is set only on this path, from the code field's ID.
			taxCodeId = taxCodeIdInput.getID();
			if (record != null)
				record.releaseLock(this);
			record = new TaxCode(taxCodeId);
			record.startChanges();
			loadTaxCodeRecord();
		}
		else
		{
			changed = true;
		}

	}

	/**
	 * Closing with no record loaded is always allowed; otherwise missing required fields or a
	 * cancelled save keep the window open. Only a successful save releases the lock.
	 */
	public boolean windowCloseAllowed()
	{
		if (record == null)
			return true;

		// The required-field check runs even when nothing changed, so a half-filled code blocks
		// closing.
		if (!checkRequiredFields())
		{
			return false;
		}
		boolean ret = saveData(effectiveDateInput.getDate());
		if (ret && record != null)
			record.releaseLock(this);
		return ret;
	}

	/**
	 * Adds a table rule to the inherited checks: the first row's G/L account must be filled in. It
	 * is tested only after the inherited checks pass, so just one error message appears at a time.
	 */
	public boolean checkRequiredFields()
	{
		boolean result = false;
		result = super.checkRequiredFields();

		if (table.getData().get(1, 1).equals("") && result)
		{
			table.requestFocus();
			EclipseOptionPane.showErrorMessage("required", this, "Must enter at least one tax jurisdiction");
			result = false;
		}
		return result;
	}

	/**
	 * The control records must be read before the panels are built: GST.PST decides whether the
	 * table has 6 or 9 columns, and PROD.TAX.EXP.GRPS supplies the exception-group choices.
	 */
	public void initContent()
	{
		EDynArray gstRecord = Tools.readControlRecord("GST.PST");
		useGstPst = (gstRecord != null && gstRecord.toBoolean(1, 1));

		EDynArray expGroupsRecord = Tools.readControlRecord("PROD.TAX.EXP.GRPS");
		// A missing control record falls back to an empty list, so DataValidation in
		// createCenterPanel never receives null.
		taxExceptionGroups = (expGroupsRecord != null ? expGroupsRecord.lower(1) : null);
		if (taxExceptionGroups == null)
		{
			taxExceptionGroups = new EDynArray();
		}

		setLayout(new BorderLayout());

		add(createCenterPanel(), BorderLayout.NORTH);

		add(getJurisdictionTable(), BorderLayout.CENTER);

		setTitle("Tax Jurisdiction Code Maintenance");

		// Starts in ID-only mode with the effective date disabled until a code and date are
		// loaded.
		setIDOnly(true);
		effectiveDateInput.setEnabled(false);
	}

	/**
	 * Builds the header inputs, registers them to switch with setIDOnly, and lays them out in a
	 * six-row GridBagLayout with labels in column 0.
	 */
	private JPanel createCenterPanel()
	{
		/* Setup Inputs */
		taxCodeIdInput = new InputField("TAX.CODE.MAINT~IN$$5", new Validation("TAX.CODES", "MCU"), 10, true);
		taxCodeIdInput.setPreferredWidth(10);
		taxCodeIdInput.addInputChangeListener(this);

		effectiveDateInput = new DateInput("effective_Date");
		effectiveDateInput.setPreferredWidth(10);
		effectiveDateInput.addInputChangeListener(this);

		descriptionInput = new InputField("description", new Validation(), 30, true);
		descriptionInput.addInputChangeListener(this);
		addRequiredField(descriptionInput, "Description is a Required Field");

		// The leading comma allows a blank choice besides Yes and No; saveData stores blank, "1"
		// or "0".
		String validationString = ",Yes,No";
		useOriginalTaxRateInput = new InputField("use_Original_Tax_Rate", new DataValidation(validationString), 3, true);
		useOriginalTaxRateInput.addInputChangeListener(this);

		prevTaxRateDateInput = new InputField("usePrevRates", new DateValidation(), 10, true);
		prevTaxRateDateInput.addInputChangeListener(this);

		// The control record's list serves as both the IDs and the display values of the
		// exception-group choices.
		exceptionGroups = new InputField("exceptionGroups", new DataValidation(taxExceptionGroups, taxExceptionGroups),
			20, true, "Tax Exception Groups", "");
		exceptionGroups.addInputChangeListener(this);

		miscGLAccounts = new InputField("gl accounts", new Validation("S:VERF.GL.NO.AR", "TGENLED;X;3;3"), 25, true,
			"Tax Misc G/L ID", "");
		miscGLAccounts.addInputChangeListener(this);

		/* Add IDs */
		addIDOnlyComponent(descriptionInput);
		// The components registered here are the ones toggled by setIDOnly: true while no code is
		// loaded, false once loadTaxCodeRecord finishes.
		addIDOnlyComponent(useOriginalTaxRateInput);
		addIDOnlyComponent(prevTaxRateDateInput);
		addIDOnlyComponent(table);
		addIDOnlyComponent(exceptionGroups);
		addIDOnlyComponent(miscGLAccounts);
		setIDOnly(true);

		/* Add Fields to Panel */
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		// Tax Code and Effective Date
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(Tools.createLabel("Tax Code", 'T', taxCodeIdInput), gc);

		gc.gridx = 1;
		gc.weightx = .5;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(taxCodeIdInput, gc);

		gc.gridx = 2;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		panel.add(new JLabel("Effective Date"), gc);

		gc.gridx = 3;
		gc.weightx = .5;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(effectiveDateInput, gc);

		// Description
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Description"), gc);

		gc.gridx = 1;
		gc.gridwidth = 3;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		panel.add(descriptionInput, gc);

		// Use orig tax rate on return
		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Use Tax Rate from Sales Order on Return"), gc);

		gc.gridx = 1;
		gc.gridwidth = 2;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		panel.add(useOriginalTaxRateInput, gc);

		//Use prev tax rates for orders before
		gc.gridx = 0;
		gc.gridy = 3;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Use Prev Tax Rates for Orders Entered Before Effective Date"), gc);

		gc.gridx = 1;
		gc.gridwidth = 2;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		panel.add(prevTaxRateDateInput, gc);

		//Tax Ex Groups
		gc.gridx = 0;
		gc.gridy = 4;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Tax Exception Groups"), gc);

		gc.gridx = 1;
		gc.gridwidth = 2;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		panel.add(exceptionGroups, gc);

		//Misc GL ID
		gc.gridx = 0;
		gc.gridy = 5;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Misc G/L Account IDs"), gc);

		gc.gridx = 1;
		gc.gridwidth = 2;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		panel.add(miscGLAccounts, gc);

		return panel;
	}

	private Container getJurisdictionTable()
	{
		// The 6 base columns are G/L, Rate, Reduced, Freight & Handling, Max Taxable Per and Type.
		// HST, GST and PST make 9 and fill positions 6 to 8, the HST_COL, GST_COL and PST_COL
		// constants.
		int numColumns = 6;
		if (useGstPst)
			numColumns = 9;

		EclipseTableColumn[] cols = new EclipseTableColumn[numColumns];

		cols[0] = TableColumnFactory.createInputTableColumn("Jurisdiction G/L Account", new Validation(
			"S:VERF.GL.NO.AR", "TGENLED;X;3;3"), 15, false, false);
		cols[1] = TableColumnFactory.createNumberColumn("Rate", 2, 4, 4, true, true, false, false, 7, -1, -1, 0, null,
			false, null);
		cols[2] = TableColumnFactory.createNumberColumn("Reduced", 2, 4, 4, true, true, false, false, 7, -1, -1, 0,
			null, false, null);
		cols[3] = TableColumnFactory.createNumberColumn("Freight & Handling", 2, 4, 4, true, true, false, false, 7, -1,
			-1, 0, null, false, null);
		// Uses TaxSplitPerCellRenderer so split rows show the red *Split* marker in this column.
		cols[4] = TableColumnFactory.createInputTableColumn("Max Taxable Per", new DataValidation(
			",Item,Extended,Order,Ship-To"), 8, true, false, 14);
		cols[4].setCellRenderer(new TaxSplitPerCellRenderer());
		cols[5] = TableColumnFactory.createInputTableColumn("Type", new DataValidation(",State,County,City,Local"), 6,
			true, false);

		if (useGstPst)
		{
			cols[HST_COL] = TableColumnFactory.createCheckBoxColumn("HST", true);
			cols[GST_COL] = TableColumnFactory.createCheckBoxColumn("GST", true);
			cols[PST_COL] = TableColumnFactory.createCheckBoxColumn("PST", true);
		}

		// The table's input and row events both return to this screen so any grid edit sets
		// changed.
		table = new EclipseTable(cols, true);
		table.setEnterToTabMap();
		table.setVisibleRowCount(10);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);

		// The popup item sends the same "Split Tax Rates" command as the File menu, so
		// actionPerformed handles both alike.
		EMenuItem split = new EMenuItem("Split Tax Rates", KeyEvent.VK_R);
		split.addActionListener(this);
		// The accelerator is Ctrl+R, matching the File menu's Split Tax Rates.
		split.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		table.addPopupItem(split, false, true);

		table.setHelpID("taxTable");

		addIDOnlyComponent(table);

		return table.getScrollContainer();
	}

	private void resetForm()
	{
		descriptionInput.clearValue(false);
		taxCodeIdInput.clearValue(false);
		useOriginalTaxRateInput.clearValue(false);
		prevTaxRateDateInput.clearValue(false);
		exceptionGroups.clearValue(false);
		miscGLAccounts.clearValue(false);
		effectiveDateInput.clearValue(false);
		table.clearValue();

		// Releases the lock and drops record, so any later save or delete needs a newly loaded
		// code.
		if (record != null)
			record.releaseLock(this);
		record = null;
		setIDOnly(true);
		effectiveDateInput.setEnabled(false);
		changed = false;
		taxCodeIdInput.requestFocus();
	}

	private void resetEffectiveDateSpecificData()
	{
		// Keeps the code, description and return-rate choice, clearing only what belongs to one
		// effective date.
		prevTaxRateDateInput.clearValue();
		exceptionGroups.clearValue();
		miscGLAccounts.clearValue();
		effectiveDateInput.clearValue();
		table.clearValue();
		setIDOnly(true);
		changed = false;
		effectiveDateInput.requestFocus();
	}

	/**
	 * Returns true when nothing changed, when the user declines to save, or after a save; returns
	 * false on cancel or when required fields are missing.
	 */
	private boolean saveData(Date effDate)
	{
		boolean saveOk = true;

		if (changed)
		{
			int option = EclipseOptionPane.showSaveDialog("save", this);
			if (option == EclipseOptionPane.YES_OPTION)
			{
				if (checkRequiredFields())
				{
					EDynArray newRecord = new EDynArray();

					// Header values go to fixed attribute positions of the record built for
					// effDate; per-row values fill multivalue i of their own attributes.
					newRecord.set(1, descriptionInput.getDisplayString());
					newRecord.set(5, exceptionGroups.getID());
					newRecord.set(6, miscGLAccounts.getID());
					newRecord.set(7, ToolsDateTime.convertDateJavaToEclipse(effDate));
					newRecord.set(17, prevTaxRateDateInput.getID());

					// Example: "Yes" is stored as "1", "No" as "0", and a blank choice stays
					// blank.
					String useTaxRate = useOriginalTaxRateInput.getDisplayString();
					if (!useTaxRate.equals(""))
					{
						if (useTaxRate.equals("Yes"))
							useTaxRate = "1";
						else
							useTaxRate = "0";
					}
					newRecord.set(16, useTaxRate);
					newRecord.set(19, "MR4");

					// tdata uses 1-based attributes per row: 1 G/L, 2 Rate, 3 Reduced, 4 Freight,
					// 5 Per, 6 Type and, with GST/PST enabled, 7 HST, 8 GST, 9 PST.
					EDynArray tdata = table.getData();
					EDynArray split_rates = table.getAdditionalData(SPLIT_RATES);
					EDynArray split_ranges = table.getAdditionalData(SPLIT_RANGES);

					int rowCt = tdata.dcount();

					for (int i = 1; i <= rowCt; i++)
					{
						// Rows without a G/L account are skipped, and their position i is left
						// empty in the record.
						if (!tdata.get(i, 1, 1).equals(""))
						{
							newRecord.set(2, i, tdata.get(i, 1, 1).toString());
							newRecord.set(4, i, tdata.get(i, 3, 1).toString());
							newRecord.set(10, i, tdata.get(i, 4, 1).toString());
							newRecord.set(9, i, TaxCode.getInternalMaxTaxablePer(tdata.get(i, 5, 1)
								.toString()));
							newRecord.set(15, i, tdata.get(i, 6, 1).toString());
							if (useGstPst)
							{
								newRecord.set(18, i, tdata.get(i, 7, 1).toString());
								newRecord.set(11, i, tdata.get(i, 8, 1).toString());
								newRecord.set(12, i, tdata.get(i, 9, 1).toString());
							}

							// The Rate column is not copied on its own; it is stored as the first
							// of the row's split rates, which inputValueChanged keeps in step.
							newRecord.set(3, i, split_rates.lower(i, 1).toString());

							newRecord.set(8, i, split_ranges.lower(i, 1).toString());
							// range minimums: previous range maximums shifted down, starting at 0
							EDynArray split_mins = new EDynArray(split_ranges.get(i)).insert(1, 1, "0");
							// Minimums are the range maximums shifted one place later with 0 in
							// front. Example: maximums 100,500,1000 become 0,100,500,1000, and
							// deleting the last value gives 0,100,500.
							int vm_count = split_mins.dcount(1);
							split_mins.delete(1, vm_count);
							newRecord.set(14, i, split_mins.lower(1, 1).toString());
						}
					}
					record.setDataForDate(effDate, newRecord);
					boolean updateOK = record.update(this);
					// startChanges is called again after every update, even a failed one, so the
					// record stays open for further edits.
					record.startChanges();
					if (!updateOK)
						showUpdatedByAnotherUser();
					// This is reached only when the required-field check passed.
					changed = false;
				}
				else
				{
					saveOk = false;
				}
			}
			else if (option == EclipseOptionPane.NO_OPTION)
				saveOk = true;
			else
				saveOk = false;
		}
		return saveOk;
	}

	private Date getNewEffectiveDate()
	{
		// The entered value goes straight into effectiveDateInput, and the date returned is
		// whatever that input then parses.
		EDynArray result = EclipseOptionPane.showInputDialog("Enter New Effective Date", this,
			"Enter New Effective Date", new DateValidation());
		effectiveDateInput.setValue(result);
		return effectiveDateInput.getDate();
	}

	private void loadTaxCodeRecord()
	{
		// Existing effective dates are listed for selection; a new code skips the list and goes
		// directly to entering a date.
		EDynArray idList = new EDynArray(record.getField(TaxCode.EFFECTIVE_DATES));
		EDynArray date_list = new EDynArray();
		EDynArray disp_list = new EDynArray();

		String date_selected = "";

		if (!record.isNewItem())
		{
			for (int i = 1; i <= idList.dcount(1); i++)
			{
				String tax_date = idList.toString(1, i);
				// The result of locate, made positive, serves as the insertion point, so each date
				// joins date_list and disp_list at the same position and both lists keep the same
				// order.
				int pos = Math.abs(Tools.locate(tax_date, date_list, 1, 1, "AR"));
				date_list.insert(1, pos, tax_date);
				disp_list.insert(1, pos, ToolsDateTime.convertEclipseDate(tax_date));
			}
			// "New" is placed first in both lists so it heads the date menu.
			date_list.insert(1, 1, "New");
			disp_list.insert(1, 1, "New");
		}
		else
		{
			date_selected = "New";
		}

		do
		{
			// For an existing code a blank date from the New prompt loops back to the date menu;
			// for a new code it resets the form, since date_selected is then blank.
			if (!record.isNewItem()) //if this is a new record there is nothing to select
			{
				MenuTableDialog dialog = new MenuTableDialog(this, "Select Date", disp_list, date_list);
				dialog.showDialog();
				date_selected = dialog.getSelectedID();

				if (date_selected.equals(""))
				{
					resetForm(); // cancel was pressed
					return;
				}
			}
			else
			{
				if (date_selected.equals(""))
				{
					resetForm(); // cancel was pressed
					return;
				}
			}

			// Choosing New asks for a date and marks the record as having a new tax date, which
			// displayRecord later checks.
			if (date_selected.equals("New"))
			{
				date_selected = EclipseOptionPane.showInputDialog("new_date", this, "Select New Date",
					new DateValidation(), 10).toString(1, 1);
				record.setNewTaxDate(true);
			}
		}
		while (date_selected.equals(""));

		// The chosen internal date is shown in display form, then the record is displayed and the
		// form enabled.
		effectiveDateInput.setValue(date_selected, ToolsDateTime.convertEclipseDate(date_selected));
		displayRecord(effectiveDateInput.getDate());
		setIDOnly(false);
		descriptionInput.requestFocus();
	}

	private void displayRecord(Date effectiveDate)
	{
		setViewOnly(false);
		descriptionInput.setValue(record.getField(TaxCode.DESCRIPTION).toString());
		// A blank stored value shows as blank; otherwise Tools.uniBoolean chooses Yes or No.
		if (record.getField(TaxCode.TAX_ON_RETURN).equals(""))
		{
			useOriginalTaxRateInput.setValue("");
		}
		else if (Tools.uniBoolean(record.getField(TaxCode.TAX_ON_RETURN)))
		{
			useOriginalTaxRateInput.setValue("Yes");
		}
		else
			useOriginalTaxRateInput.setValue("No");

		// effectiveDateData holds the data for the chosen date and is shared with the Split Tax
		// Rates command and saveData.
		effectiveDateData = record.getDataForDate(effectiveDate);

		EDynArray tableData = new EDynArray();

		EDynArray glAccts = effectiveDateData.get(TaxCode.JURISDICTION_GL);

		// Offered only for a new tax date when earlier exemption groups exist; a Yes copies them
		// into attribute 5 before the inputs are filled.
		if (record.isNewTaxDate())
		{
			EDynArray previousGroups = record.getPreviousTaxExemptionGroups(effectiveDate);
			if (!previousGroups.toString(1).equals(""))
			{
				String message = "Do You Want to Copy the Tax Exemption Groups Over From the Old Tax Code?";
				int ans = EclipseOptionPane.showConfirmDialog("copy_old_group", this, message, getTitle(),
					EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (ans == EclipseOptionPane.YES_OPTION)
				{
					effectiveDateData.set(5, previousGroups.get());
				}
			}
		}

		String[] keys = { SPLIT_RATES, SPLIT_RANGES };
		EDynArray[] addl_data = new EDynArray[] { new EDynArray(), new EDynArray() };

		// Builds one table row per G/L account, with the account ID in subvalue 1 and its
		// looked-up name in subvalue 2.
		for (int i = 1; i <= glAccts.dcount(1, 1); i++)
		{
			String glAcct = glAccts.toString(1, 1, i);
			String glName = glAcct;
			try
			{
				// A failed lookup keeps the account ID as the shown name.
				glName = Tools.oconv(glName, "TGENLED;X;4;4");
			}
			catch (SessionException e)
			{ // keep the account ID as its name
			}

			tableData.set(i, 1, 1, glAcct);
			tableData.set(i, 1, 2, glName);

			// standard_rate holds every rate for row i; its first value becomes the Rate cell.
			EDynArray standard_rate = effectiveDateData.get(TaxCode.STANDARD_RATE).raise(1, 1, i, 3);
			tableData.set(i, 2, standard_rate.get(1));

			tableData.set(i, 3, effectiveDateData.get(TaxCode.REDUCED_RATE).get(1, 1, i));
			tableData.set(i, 4, effectiveDateData.get(TaxCode.FREIGHT_HANDLING).get(1, 1, i));
			tableData.set(i, 5, TaxCode.getExternalMaxTaxablePer(effectiveDateData.get(TaxCode.PER).toString(1, 1, i)));
			// Sets the split flag read by TaxSplitPerCellRenderer: "1" when the row has more than
			// one standard rate.
			tableData.set(i, 5, 3, (standard_rate.dcount() > 1 ? "1" : "0"));
			tableData.set(i, 6, effectiveDateData.get(TaxCode.TYPE).get(1, 1, i));
			if (useGstPst)
			{
				tableData.set(i, 7, effectiveDateData.get(TaxCode.HST).get(1, 1, i));
				tableData.set(i, 8, effectiveDateData.get(TaxCode.GST).get(1, 1, i));
				tableData.set(i, 9, effectiveDateData.get(TaxCode.PST).get(1, 1, i));
			}

			// The full rate and max-range lists go into the table's row data under SPLIT_RATES and
			// SPLIT_RANGES, where the split dialog and saveData read them.
			addl_data[0].set(i, effectiveDateData.get(TaxCode.STANDARD_RATE).raise(1, 1, i, 2));
			addl_data[1].set(i, effectiveDateData.get(TaxCode.MAX_RANGE).raise(1, 1, i, 2));

		}

		tableData.raise(1);
		table.setData(tableData, true, keys, addl_data);

		String prev_tax_date = effectiveDateData.toString(TaxCode.PREV_TAX_RATES_DATE);
		prevTaxRateDateInput.setValue(prev_tax_date, ToolsDateTime.convertEclipseDate(prev_tax_date));
		exceptionGroups.setValue(effectiveDateData.get(TaxCode.EXCEPTION_GROUPS).raise(1));

		String misc_gl_id = effectiveDateData.get(TaxCode.MISC_GL).raise(1).toString();
		String misc_gl_name = "";
		EDynArray misc_gl_names = new EDynArray();

		// Each misc G/L ID is looked up for its name, falling back to the ID; the input then gets
		// all IDs and names together.
		int gl_ct = effectiveDateData.get(TaxCode.MISC_GL).raise(1).dcount(1);
		for (int ct = 1; ct <= gl_ct; ct++)
		{
			misc_gl_id = effectiveDateData.get(TaxCode.MISC_GL).toString(1, 1, ct);
			misc_gl_name = misc_gl_id;
			try
			{
				misc_gl_name = Tools.oconv(misc_gl_id, "TGENLED;X;3;3");
			}
			catch (SessionException e)
			{ // keep the account ID as its name
			}
			misc_gl_names.set(1, ct, misc_gl_name);
		}

		misc_gl_id = effectiveDateData.get(TaxCode.MISC_GL).raise(1).toString();
		miscGLAccounts.setValue(misc_gl_id, misc_gl_names.toString());
	}

	private void showUpdatedByAnotherUser()
	{
		EclipseOptionPane.showErrorMessage("update error", this,
			"This record was updated by another user. Please make your changes again");
	}

	/**
	 * Renders the Max Taxable Per cell, pads the text of split rows and draws a red bold *Split*
	 * marker at the cell's right edge.
	 */
	public class TaxSplitPerCellRenderer extends EclipseDisplayRenderer
	{
		/**
		 * Keeps the cell value in disp_value so paint can read the split flag in subvalue 3.
		 */
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus,
			int row, int col)
		{
			disp_value.setValue(value);
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
			//Add spaces if split
			if (disp_value.toBoolean(1, 1, 3))
			{
				String text = getTextLabel().getText();
				// Nine spaces are added only once, so rendering again does not keep lengthening
				// the text.
				if (!text.endsWith("         "))
				{
					text = text + "         ";
				}
				getTextLabel().setText(text);
			}
			return this;
		}

		/**
		 * Provide superclass functionality and add red bold text
		 * for split rates
		 */
		public void paint(Graphics g)
		{
			// The font is taken before super.paint so the bold marker is based on the cell's own
			// font.
			Font f = g.getFont(); //save current font
			super.paint(g);
			//Draw text for Split
			if (disp_value.toBoolean(1, 1, 3))
			{
				g.setColor(Color.red);
				g.setFont(f.deriveFont(Font.BOLD)); //reset font to bold
				// The marker starts 70 pixels from the right edge, plus 3 per point above size 13;
				// for example size 16 gives 70 + 9 = 79.
				int diff = 70;
				//compensation for larger text
				int size = g.getFont().getSize();
				size -= 13;
				if (size > 0)
					diff += size * 3; //add 3 per additional font size
				int x = getWidth() - diff;
				int y = getHeight() - (g.getFontMetrics().getHeight() / 2) + 3;
				g.drawString("*Split*", x, y);
			}
		}

		/**
		 * Shared by both methods; paint relies on the value set by the most recent render call.
		 */
		private EDynArray disp_value = new EDynArray();
	}

	protected void viewChangeLog()
	{
		// Opens the change log for the TAX.CODES file, passing the current code ID for both ID
		// arguments.
		MaintenanceLog log = new MaintenanceLog("TAX.CODES", taxCodeIdInput.getID(), taxCodeIdInput.getID());
		EclipseWindowController.showDialog(this, log, true);
	}

	//Vars
	private boolean useGstPst = false;
	private String taxCodeId;
	/**
	 * IDs that the New command rejects.
	 */
	private String[] disallowedIds = { "SHIPTO", "BRANCH", "BRANCH.PRC", "BRSHIPTO", "PBRSHIPTO" };
	private EclipseTable table;
	/**
	 * The loaded code; it is null while no code is loaded, and its lock is released before it is
	 * replaced or cleared.
	 */
	private TaxCode record;
	private EDynArray effectiveDateData;
	private EDynArray taxExceptionGroups;
	/**
	 * Set by any input or table edit and cleared by a save or reset; saveData prompts only while
	 * it is true.
	 */
	private boolean changed;

	//consts
	private static final String SPLIT_RATES = "SPLIT_RATES";
	private static final String SPLIT_RANGES = "SPLIT_RANGES";
	/**
	 * 0-based table column positions of the checkbox columns, present only when useGstPst is true.
	 */
	private static final int HST_COL = 6;
	private static final int GST_COL = 7;
	private static final int PST_COL = 8;


}
