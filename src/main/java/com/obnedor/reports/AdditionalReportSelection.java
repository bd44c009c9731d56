/*
 * Shows a dialog where the user answers a yes/no print question and enters one selection value per
 * category row, then packs the answers into a multi-attribute selection record. initContent builds
 * the flag field, the two-column table and the OK/Cancel buttons. frameOpened then calls the
 * JAVA.ADDL.RPT.SEL.INIT subroutine with the mode and the current criteria, fills the table, and
 * keeps the returned control record in prompt_data. That record, indexed by table row plus one,
 * drives both the editability verifier and VariationValidation, which decide how each row's input
 * is checked. getReturnValue reports which button closed the window, and getSelectionCriteria
 * rebuilds sel_data from the table.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.table.TableColumn;

/**
 * Dialog for entering additional report selection criteria.
 */
public class AdditionalReportSelection extends ContentPane
{
	/**
	 * ret_val holds "1" or "0", the same strings as CLOSE_OPTION and CANCEL_OPTION; mode is never
	 * empty after construction.
	 */
	private String mode, ret_val;
	private InputField yesno_field;
	private EclipseTable data_table;
	/**
	 * Holds the criteria passed in, and after getSelectionCriteria it holds the rebuilt record:
	 * attribute 4 is the print flag, and attributes 1-3 and 5-7 hold one value per filled row.
	 */
	private EDynArray sel_data;

	/**
	 * Create an instance of AdditionalReportSelection.
	 */
	public AdditionalReportSelection()
	{
		// Chains to the three-argument constructor with an empty EDynArray as the existing
		// criteria.
		this("Additional Selection", "S");
	}

	/**
	 * Create an instance of AdditionalReportSelection.
	 * @param title_str the title to use for the window
	 * @param mode the mode passed to the initialization subroutine (S when empty)
	 */
	public AdditionalReportSelection(String title_str, String mode)
	{
		this(title_str, mode, new EDynArray(""));
	}

	/**
	 * Create an instance of AdditionalReportSelection.
	 * @param title_str the title to use for the window
	 * @param mode the mode passed to the initialization subroutine (S when empty)
	 * @param selection_criteria the existing selection criteria
	 */
	public AdditionalReportSelection(
		String title_str, String mode, EDynArray selection_criteria)
	{
		super(title_str);
		this.mode = mode;
		// An empty mode is replaced by "S", so the init subroutine always receives a mode.
		if (this.mode.equals(""))
			this.mode = "S";
		sel_data = new EDynArray(Tools.raise(selection_criteria));
	}

	/**
	* Method to get the return value of this dialog.
	* @return the return value (what button was pressed)
	*/
	public String getReturnValue()
	{
		return ret_val;
	}

	/**
	 * Method to get the selection data as selected through this dialog.
	 * @return the selection data
	 */
	public String getSelectionCriteria()
	{
		// Clears all previous criteria so that rows emptied since the last call do not survive.
		// This needs initContent and frameOpened to have run first, because they create the field
		// and table and attach the per-row data.
		sel_data.setValue("");
		sel_data.set(4, yesno_field.getID());
		// idx counts only filled rows, so blank rows leave no gaps. For example, if rows 0 and 2
		// are filled, they land at positions 1 and 2, with attribute 3 recording 1 and 3.
		int idx = 1;
		int ct = data_table.getRowCount();
		for (int i = 0; i < ct; i++)
		{
			String val = Tools.raise(data_table.getIDValueAt(i, 1));
			if (!val.equals(""))
			{
				sel_data.set(1, idx, data_table.getAdditionalData("filter_attbs", i));

				// do some length checks if this is supposed to be an input field
				int length = data_table.getAdditionalData("filter_lengths", i).toInt();
				EDynArray val_array = new EDynArray(val);
				int values = Tools.dcount(val_array, (char) 252);
				for (int j = 1; j <= values; j++)
				{
					if ((length > 0)
							&& (val_array.get(1, 1, j).toString().length() > length))
					{
						String temp = val_array.get(1, 1, j).toString();
						temp = temp.substring(0, length);
						val_array.set(1, 1, j, temp);
					}
				}
				val = val_array.toString();

				sel_data.set(2, idx, val);
				// Stores the 1-based table row rather than idx, so each saved value can be traced
				// back to its category row.
				sel_data.set(3, idx, Integer.toString(i + 1));
				sel_data.set(5, idx, data_table.getAdditionalData("filter_convs", i));
				sel_data.set(6, idx, data_table.getAdditionalData("filter_files", i));
				sel_data.set(7, idx, data_table.getAdditionalData("filter_file_attbs", i));
				idx++;
			}
		}

		return Tools.lower(sel_data);
	}

	/**
	 * Method called by Java subsystem when something happens here.
	 * @param evt the event that occurred
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getActionCommand().equals("OK"))
			ret_val = "1";
		else
			ret_val = "0";
		// Any command other than "OK" counts as cancel, including the Cancel button.
		closeWindow();
	}

	/**
	 * Method called internally to initialize the GUI.
	 */
	public void initContent()
	{
		setLayout(new BorderLayout());

		JPanel toppanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = Tools.createConstraints();
		toppanel.setLayout(gbl);
		yesno_field = new InputField("", new YNValidation(), 10, true);
		yesno_field.setPreferredWidth(10);

		JLabel prt_sel = Tools.createLabel("Print Selection on Report?",
				'P', yesno_field);
		toppanel.add(prt_sel, gbc);

		gbc.gridx = 2;
		toppanel.add(yesno_field, gbc);
		// "No" is only the initial display; frameOpened later replaces it from sel_data attribute
		// 4.
		yesno_field.setDisplayString("No");

		add(toppanel, BorderLayout.NORTH);

		JPanel buttonpanel = new JPanel();
		EButton okbutton = new EButton("", "OK");
		okbutton.setMnemonic('O');
		EButton cancelbutton = new EButton("", "Cancel");
		cancelbutton.setMnemonic('C');
		buttonpanel.add(okbutton);
		buttonpanel.add(cancelbutton);
		okbutton.addActionListener(this);
		cancelbutton.addActionListener(this);
		buttonpanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		buttonpanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
		add(buttonpanel, BorderLayout.SOUTH);

		JPanel tablepanel = new JPanel(new BorderLayout());
		tablepanel.setPreferredSize(new Dimension(400, 300));
		tablepanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		tablepanel.add(new JSeparator(JSeparator.HORIZONTAL),
			BorderLayout.NORTH);

		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Category",
				false, 10 /*min_width*/);
		cols[1] = TableColumnFactory.createInputTableColumn("Selection", null, -1,
				true, false, true, 25 /*min_width*/);
		// The editor shares var_val with the editability verifier, which sets var_val's row before
		// each edit so validation uses that row's control data.
		cols[1].setCellEditor(new EclipseInputFieldEditor(var_val,
			30 /*max_width*/, true /*editable*/,
			"Multi Input", "test.code"));
		cols[1].setIdentifier("SELECTION");

		data_table = new EclipseTable(cols, false, false);
		data_table.setEditabilityVerifier(new EditabilityVerifier()
		{
			public boolean verifyEditability(int row, int col)
			{
				// Runs before a cell is edited. It points var_val at this row and reconfigures the
				// shared InputField from prompt_data: value 1 is the title, 6 the file code, 4 the
				// verification, 5 the conversion.
				var_val.setRow(row);
				String title = prompt_data.get(row + 1, 1).toString();
				String filecode = prompt_data.get(row + 1, 6).toString();
				String verf = prompt_data.get(row + 1, 4).toString();
				String conv = prompt_data.get(row + 1, 5).toString();
				TableColumn column = data_table.getColumn("SELECTION");
				EclipseInputFieldEditor editor = (EclipseInputFieldEditor) column.getCellEditor();
				InputField field = (InputField) editor.getEditor();
				if (field != null)
				{
					field.setMultipleDialogTitle(title);
					field.setMultipleInputFileCode(filecode);
					// A non-empty verification switches the field to multi-value conversion with a
					// non-empty validation string. An empty one clears both, so settings from a
					// previously edited row do not carry over.
					if (!verf.toString().equals(""))
					{
						field.setMultipleInputIDConvert(conv);
						var_val.setValidationString("Yes there is something");
						var_val.setMultiConversion(conv);
						field.recreateButton();
					}
					else
					{
						var_val.setValidationString("");
						var_val.setConversion("");
						field.recreateButton();
					}
				}

				// Always returns true, so the verifier never blocks an edit; it only prepares the
				// editor.
				return true;
			}
		});

		tablepanel.add(data_table.getScrollContainer(), BorderLayout.CENTER);
		add(tablepanel, BorderLayout.CENTER);
	}

	/**
	 * Method called internally when the frame is opening for the first time.
	 * @param evt the event associated with this frame opening
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Closing the window without pressing a button leaves the cancel value "0".
		ret_val = "0";

		EDynArray filter_attbs = new EDynArray();
		EDynArray filter_convs = new EDynArray();
		EDynArray filter_files = new EDynArray();
		EDynArray filter_file_attbs = new EDynArray();
		EDynArray filter_lengths = new EDynArray();
		EDynArray table_data = new EDynArray();

		// With no existing criteria, the print flag defaults to "1", which displays as "Yes"
		// below.
		if (sel_data.equals(""))
			sel_data.set(4, "1"); // default is yes

		EDynArray ctrl_rec;
		try
		{
			EclipseSubroutine subr =
				new EclipseSubroutine("JAVA.ADDL.RPT.SEL.INIT", 4);
			subr.setArg(0, mode);
			subr.setArg(1, sel_data);
			// Arguments 0 and 1 are inputs. The call fills argument 2 with the control record, one
			// attribute per category row, and argument 3 with the table contents.
			subr.call();
			ctrl_rec = new EDynArray(subr.getArg(2));
			table_data.setValue(subr.getArg(3));
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling JAVA.ADDL.RPT.SEL.INIT.";
			String addlInfo = ErrorLogDialog.showDialog(AdditionalReportSelection.this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			// On failure the control record is empty, so the loop below adds no filter data and
			// the table is filled from the still-empty table_data.
			ctrl_rec = new EDynArray();
		}
		prompt_data.setValue(ctrl_rec);

		int ct = ctrl_rec.dcount();
		for (int i = 1; i <= ct; i++)
		{
			// Splits each control attribute into per-row lists. Values 7, 8, 9, 10 and 3 become
			// the attribute, conversion, file, file-attribute and length entries that
			// getSelectionCriteria later reads by the key names given below.
			filter_attbs.set(i, ctrl_rec.get(i, 7));
			filter_convs.set(i, ctrl_rec.get(i, 8));
			filter_files.set(i, ctrl_rec.get(i, 9));
			filter_file_attbs.set(i, ctrl_rec.get(i, 10));
			filter_lengths.set(i, ctrl_rec.get(i, 3));
		}

		String yn = sel_data.get(4).toString();
		yesno_field.setID(yn);
		yesno_field.setDisplayString(Tools.uniBoolean(yn) ? "Yes" : "No");

		Object[] keys = { "filter_attbs", "filter_convs", "filter_files",
			"filter_file_attbs", "filter_lengths" };
		Object[] addl = { filter_attbs, filter_convs, filter_files,
			filter_file_attbs, filter_lengths };
		// The keys and addl arrays are matched by position, so their order must stay aligned.
		data_table.setData(table_data, true, keys, addl);

		// Starts the cursor in the Selection column of the first row.
		data_table.selectCellAt(0, 1);
	}

	/**
	 * Get the Report Currency selection
	 */
	public String getReportCurrencySelection()
	{
		String reportCurrency = "";
		// Reads the criteria as last stored: the constructor's value until getSelectionCriteria
		// rebuilds it.
		EDynArray promptList = new EDynArray(sel_data.get(1)).raise(1);
		EDynArray valueList = new EDynArray(sel_data.get(2)).raise(1);

		//Find position of Report currency ("RCUR") in the list, aka promptList
		int pos = Tools.locate("RCUR", promptList, 1);
		// Tools.locate returns a position greater than zero only when "RCUR" is found; otherwise
		// an empty string is returned.
		if (pos > 0)
			reportCurrency = valueList.get(pos).toString();

		return reportCurrency;
	}

	/**
	 * Filled in frameOpened and read by both the editability verifier and VariationValidation,
	 * using the table row plus one as the attribute.
	 */
	private EDynArray prompt_data = new EDynArray();
	private VariationValidation var_val = new VariationValidation();

	public static final String CLOSE_OPTION = "1";
	public static final String CANCEL_OPTION = "0";
	private static final String CLASS_NAME = AdditionalReportSelection.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	//=============================================================================

	private class VariationValidation extends Validation
	{
		/**
		 * -1 until the verifier first sets a row; while negative, validate returns 1 without
		 * checking anything.
		 */
		private int row;

		public VariationValidation()
		{
			super("", "");
			row = -1;
		}

		public void setRow(int row)
		{
			this.row = row;
		}

		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			if (row < 0)
				return 1;

			String verf = prompt_data.get(row + 1, 4).toString();
			String conv = prompt_data.get(row + 1, 5).toString();
			// Verification "D4/" or "D2/" selects date checking, a "D:" prefix passes the rest of
			// the string from position 3 on to DataValidation, and "C:" selects control-record
			// checking. Any other value falls through to the base validation below.
			if (verf.equals("D4/") || verf.equals("D2/"))
			{
				DateValidation val = new DateValidation();
				return val.validate(field, word, help, validation_mode);
			}
			else if (verf.startsWith("D:"))
			{
				DataValidation dval = new DataValidation(
					Tools.raise(Tools.subString(3, 99999, verf)));
				return dval.validate(field, word, help, validation_mode);
			}
			else if (verf.startsWith("C:"))
			{
				String verf_ctrl_info = verf.substring(2);
				// The text after "C:" is split on commas into the record and two optional keys.
				// For example, "C:ABC,2" gives record ABC with key1 2 and key2 -1. Empty keys keep
				// the defaults of 1 and -1, and non-numeric keys make Integer.parseInt throw.
				String verf_ctrl_rec = Tools.field(verf_ctrl_info, ",", 1);
				String verf_ctrl_key1 = Tools.field(verf_ctrl_info, ",", 2);
				String verf_ctrl_key2 = Tools.field(verf_ctrl_info, ",", 3);
				int key1 = 1;
				if (!verf_ctrl_key1.equals(""))
					key1 = Integer.parseInt(verf_ctrl_key1);
				int key2 = -1;
				if (!verf_ctrl_key2.equals(""))
					key2 = Integer.parseInt(verf_ctrl_key2);
				ControlValidation cval = new ControlValidation(verf_ctrl_rec, key1, key2, 0, 0);
				return cval.validate(field, word, help, validation_mode);
			}

			// In the fall-through case, the row's verification and conversion strings are applied
			// to this validator itself before the base check runs.
			setValidationString(verf);
			setConversion(conv);
			if (field.allowsMultiples())
				field.setMultipleInputIDConvert(conv);
			return super.validate(field, word, help, validation_mode);
		}
	}
}
