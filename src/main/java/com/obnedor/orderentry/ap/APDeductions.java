package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editable two-column table of deduction amounts and reasons. It writes its edits back into the
 * caller's arrays.
 */
public class APDeductions
		extends ContentPane
		implements TableInputChangeListener, ActionListener
{
	/**
	 * Creates a new Accounts Payable deductions panel.
	 */
	public APDeductions(boolean view_only)
	{
		// Content must exist before setViewOnly, because setViewOnly writes to status_label.
		createContent();
		setViewOnly(view_only);
	}

	/**
	 * Loads all deduction data.
	 * 
	 * @param oid The AP order id.
	 * @param deduct_amts The deduction amounts in an EDynArray.
	 * @param deduct_reasons The deduction reasons in an EDynArray.
	 */
	public void setData(String oid, EDynArray deduct_amts, EDynArray deduct_reasons)
	{
		changed = false;
		order_label.setText(oid);
	
		this.deduct_amts = deduct_amts;
		this.deduct_reasons = deduct_reasons;
	
		EDynArray data = new EDynArray();
		// Rows cover the longer of the two lists. For example, 3 amounts and 2 reasons give 3
		// rows, and the third reason is blank.
		int ct = Math.max(deduct_amts.dcount(1), deduct_reasons.dcount(1));
		for (int line = 1; line <= ct; ++line)
		{
			data.set(line, 1, deduct_amts.get(1, line));
			data.set(line, 2, deduct_reasons.get(1, line));
		}
		table.setData(data);
		setTitle(getTitle());
	}

	public void inputValueChanged(TableInputChangeEvent evt)
	{
		changed = true;
	}

	/**
	 * Handles button actions.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		if (command.equals("OK"))
		{
			if (changed)
			{
				fileIt();
			}
	
			// fileIt clears changed only when filing succeeds. A missing reason therefore keeps
			// the window open.
			if (!changed)
			{
				closeWindow();
			}
		}
		else if (command.equals("Cancel"))
		{
			changed = false;
			closeWindow();
		}
	}

	/**
	 * Files corrections to any changed data.
	 */
	protected void fileIt()
	{
		EDynArray data = table.getData();
	
		// The table row count is included so that rows added in the table are also filed.
		int ct = Math.max(deduct_amts.dcount(1), deduct_reasons.dcount(1));
		ct = Math.max(ct, table.getRowCount());
		boolean result_ok = checkReasonFields(data, ct);
	
		if (!result_ok)
		{
			String msg = "Deduction Reason Required For Each Amount";
			EclipseOptionPane.showErrorMessage("fileIt", this, msg);
			return;
		}
	
		changed = false;
		// Goes from the last line to the first so that deleting a line does not shift lines still
		// to be processed.
		for (int line = ct; line >= 1; --line)
		{
			String amt = data.get(line, 1, 1).toString();
			String reason = data.get(line, 2, 1).toString();
			// A row with both cells blank is removed from both arrays. Any other row overwrites
			// that position.
			if (amt.equals("") && reason.equals(""))
			{
				deduct_amts.delete(1, line);
				deduct_reasons.delete(1, line);
			}
			else
			{
				deduct_amts.set(1, line, amt);
				deduct_reasons.set(1, line, reason);
			}
		}
		table.setData(data);
	}
	
	protected boolean checkReasonFields(EDynArray data, int num_lines)
	{
		boolean fileAllowed = true;
	
		for (int line = 1; line <= num_lines; ++line)
		{
			// Only the first value of each cell is read.
			String amount = data.get(line, 1, 1).toString();
			String reason = data.get(line, 2, 1).toString();
	
			// An amount without a reason stops the filing. A reason without an amount is allowed.
			if (!amount.equals("") && reason.equals(""))
			{
				fileAllowed = false;
				// Table rows start at 0 while data lines start at 1, so this selects the Reason
				// cell of the failing line.
				table.selectCellAt(line - 1, 1);
				break;
			}
		}
	
		return fileAllowed;
	}

	/**
	 * Creates all of the contents.
	 */
	protected void createContent()
	{
		EclipseTableColumn[] columns = new EclipseTableColumn[2];
		// Amount column of width 12. The first two numeric arguments are likely the decimal
		// places, for example 12.50.
		columns[0] =
				TableColumnFactory.createNumberColumn("Amount", 2, 2, true, true, false, true, 12);
		columns[1] = TableColumnFactory.createInputTableColumn("Reason", null, -1, false, false, true, 20);

		table = new EclipseTable(columns, true, true, false)
		{
			@Override
			public void deleteRow(int row)
			{
				// Deleting a row does not raise an input change event, so the deletion is flagged
				// here.
				super.deleteRow(row);
				APDeductions.this.changed = true;
			}
		};
		table.setEnterToTabMap();
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(5);
		addViewOnlyComponent(table);

		JPanel center = new JPanel(new BorderLayout());
		center.add(table.getScrollContainer(), BorderLayout.CENTER);
		center.add(createButtons(), BorderLayout.SOUTH);
	
		setLayout(new BorderLayout());
		add(center, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	/**
	 * Creates the dialog buttons.
	 */
	protected JPanel createButtons()
	{
		JButton cancel = new EButton("", "Cancel");
		JButton ok = new EButton("", "OK");
		ok.setActionCommand("OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);
		cancel.setActionCommand("Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);
		JPanel result = new JPanel(new FlowLayout(FlowLayout.CENTER));
		result.add(ok);
		result.add(cancel);
		return result;
	}

	/**
	 * Creates the status bar.
	 */
	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar status_bar = new EclipseStatusBar();
	
		order_label = new JLabel("");
		status_label = new JLabel("");
		status_label.setForeground(Color.red);
	
		status_bar.add("Payable ID: ", order_label, 30);
		status_bar.add("", status_label, 30, 1.0);
		status_label.setForeground(Color.red);
	
		return status_bar;
	}

	/**
	 * Stores the deduction amounts.
	 */
	protected EDynArray deduct_amts;

	/**
	 * Stores the deduction reasons.
	 */
	protected EDynArray deduct_reasons;

	public String getTitle()
	{
		return "A/P Deductions";
	}

	/**
	 * Returns the return value, which is always the empty string for this content.
	 */
	public String getReturnValue()
	{
		return return_value;
	}

	/**
	 * Called when the window is attempted to be closed. When the component returns <code>false</code>, the window is
	 * not closed.
	 */
	public boolean windowCloseAllowed()
	{
		if (isViewOnly())
		{
			return true;
		}
		if (changed)
		{
			int ans =
					EclipseOptionPane.showConfirmDialog("windowCloseAllowed", this, "Save changes before closing?", "A/P Deductions",
							EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
			// -1 and 0 keep the window open, 1 closes without saving, 6 saves before closing
			switch (ans)
			{
			case EclipseOptionPane.CLOSED_OPTION:
				return false;
			case EclipseOptionPane.CANCEL_OPTION:
				return false;
			case EclipseOptionPane.NO_OPTION:
				return true;
			case EclipseOptionPane.YES_OPTION:
				fileIt();
				// A save that fails validation leaves changed set, so the window stays open.
				if (!changed)
				{
					return true;
				}
				return false;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Stores the return value of the content.
	 */
	protected String return_value = "";

	/**
	 * Stores the last changed state of the table, which is {@code true} if new data is entered.
	 */
	protected boolean changed;

	/**
	 * Stores the table of all deduction amounts and reasons.
	 */
	protected EclipseTable table;

	/**
	 * Shows the status of the window.
	 */
	protected JLabel status_label;

	/**
	 * Displays the order ID.
	 */
	protected JLabel order_label;

	/**
	 * Sets whether the window is view only or not. Overridden to set the status.
	 */
	public void setViewOnly(boolean view_only)
	{
		// View-only mode is shown in red in the status bar.
		status_label.setText(view_only ? "View Only" : "");
		super.setViewOnly(view_only);
	}
}
