/*
 * Dialog pane for editing matrix selection criteria. Each row pairs a match type (a string
 * comparison or an equal/not-equal test) with a value, and is stored in values at row l as
 * attribute 1 (type) and attribute 2 (value). Sell matrices get 15 rows and buy matrices 5. The
 * row order built in createCenterPanel must match the row numbers that frameOpened and fileIt use.
 * frameOpened loads the fields, input changes set the changed flag, the buttons record their
 * command and close, and windowCloseAllowed validates, offers to save, and writes back through
 * fileIt only for OK.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class QuickMatrixCriteriaDialog extends ContentPane
{
	/**
	 * Empty means the window was closed without pressing a button; getReturnValue reports that
	 * case as CLOSE_OPTION.
	 */
	protected String return_value = "";
	/**
	 * Set by inputValueChanged and cleared on open and after fileIt; it gates both validation and
	 * the save prompt in windowCloseAllowed.
	 */
	protected boolean changed;
	/**
	 * Rows are one-based, so field index i maps to row i+1.
	 */
	protected EDynArray values;
	/**
	 * Any value other than BUY_MATRIX gets the 15-row sell layout.
	 */
	protected int matrix_type;

	/**
	 * Parallel to input_values: input_types[i] holds the match type for the value in
	 * input_values[i].
	 */
	protected InputField[] input_types;
	protected InputField[] input_values;
	protected DataValidation status_validation;

	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "Cancel";
	public static final String CLOSE_OPTION = "Close";

	public static final int SELL_MATRIX = 1;
	public static final int BUY_MATRIX = 2;

	public QuickMatrixCriteriaDialog()
	{
		this(new EDynArray());
	}

	public QuickMatrixCriteriaDialog(int p_matrix_type)
	{
		this(p_matrix_type, new EDynArray());
	}

	public QuickMatrixCriteriaDialog(EDynArray p_values)
	{
		this(SELL_MATRIX, p_values);
	}

	/**
	 * matrix_type must be assigned before createContent, because the panel layout depends on it;
	 * values may still be swapped later through setValues before the frame opens.
	 */
	public QuickMatrixCriteriaDialog(int p_matrix_type, EDynArray p_values)
	{
		matrix_type = p_matrix_type;
		values = p_values;
		createContent();
	}

	public String getReturnValue()
	{
		return (return_value.equals("") ? CLOSE_OPTION : return_value);
	}

	public String getTitle()
	{
		return "Matrix Selection Criteria";
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		// Only flips false to true, and an event whose new ID equals its old ID leaves the flag
		// unchanged.
		if (!changed && !evt.getNewID().equals(evt.getOldID()))
			changed = true;
	}

	public void actionPerformed(ActionEvent evt)
	{
		// The command is OK_OPTION or CANCEL_OPTION, as set on the buttons in createButtonPanel.
		return_value = evt.getActionCommand();
		closeWindow();
	}

	protected void fileIt()
	{
		String val;
		// l is the one-based row, so field index l-1 matches row l.
		for (int l=1, q=input_types.length; l <= q; l++) {
			val = input_values[l-1].getID().trim();
			// A blank value clears the whole row, type included, so on the next open frameOpened
			// falls back to the default type for that row.
			if (val.equals(""))
				values.set(l, "");
			else {
				values.set(l, 1, input_types[l-1].getID());
				// The type ID is stored as entered, while the trimmed value passes through
				// Tools.lower.
				values.set(l, 2, Tools.lower(val));
			}
		}
		// Clearing the flag here means a later close without edits gets no save prompt.
		changed = false;
	}

	public void setValues(EDynArray p_values)
	{
		values = p_values;
	}

	public EDynArray getValues()
	{
		return values;
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		return_value = "";
		changed = false;
		for (int l=1, q=input_types.length; l <= q; l++) {
			// A row with no stored type gets a default chosen by row number.
			if (values.equals(l, 1, ""))
			{
				// These rows are the ones whose type fields use value_validation in
				// createCenterPanel: buy rows 2 and 5 are comment type and matrix type. For sell,
				// row 14 maps to input_types[13], the rebate vendor.
				if (matrix_type == BUY_MATRIX) {
					if (l == 2 || l == 5)
						input_types[l-1].setValue(value_validations.toString(1, 1, 1));
					else
						input_types[l-1].setValue(string_validations.toString(1, 1, 1));

				} else {
					if (l == 2 || l == 14 || l == 15)
						input_types[l-1].setValue(value_validations.toString(1, 1, 1));
					else
						input_types[l-1].setValue(string_validations.toString(1, 1, 1));

				}
			}
			else
				input_types[l-1].setValue(values.toString(l, 1));

			input_values[l-1].setValue(values.raiseString(l, 2, 1));
		}
	}

	public boolean windowCloseAllowed()
	{
		int o;

		// Pressing OK after edits keeps the window open when the criteria fail the check.
		if (changed && OK_OPTION.equals(return_value))
		{
			boolean valid = isCriteraValid();
			if( !valid )
				return false;
		}

		// Closed without a button but with edits: Yes is treated as OK, No closes and discards,
		// and Cancel keeps the window open.
		if (changed && "".equals(return_value))
		{
			o = EclipseOptionPane.showConfirmDialog("SaveChanges", this, "Save Changes?", getTitle(),
				EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (o == EclipseOptionPane.YES_OPTION)
				return_value = OK_OPTION;
			else if (o == EclipseOptionPane.CANCEL_OPTION)
				return false;
		}

		// Only OK writes the fields back; Cancel and Close leave values untouched. OK files the
		// rows even when nothing changed.
		if (OK_OPTION.equals(return_value))
			fileIt();

		return true;
	}

	private boolean isCriteraValid()
	{
		// A non-blank matrix comment (row 1) requires a comment type (row 2); focus then moves to
		// the comment type field.
		if( !input_values[ 0 ].getID().trim().equals( "" ) )
			if( input_values[ 1 ].getID().trim().equals( "" ) )
			{
				EclipseOptionPane.showErrorMessage( "InvalidCritera1", this,
						"You must select a comment type." );
				input_values[ 1 ].requestFocus();
				return false;
			}
		return true;
	}

	protected void createContent()
	{
		setLayout(new BorderLayout());
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	protected JPanel createCenterPanel()
	{
		// These two validations are shared by every type field of the same kind.
		DataValidation		string_validation = new DataValidation(string_validations),
							value_validation = new DataValidation(value_validations);
		// Comment types come from attribute 2 of the control record; two named entries are removed
		// so they cannot be selected as comment types.
		EDynArray all_types = Tools.readControlRecord( "OE.COMMENT.TYPES" ),
			valid_types = all_types.get( 2 );
		// locate returns a position greater than zero when the entry is found, and that position
		// is the one deleted.
		int loc = valid_types.locate( "General Comment", 1, 1 );
		if( loc > 0 )
			valid_types.delete( 1, loc );
		loc = valid_types.locate( "Replacement Description", 1, 1 );
		if( loc > 0 )
			valid_types.delete( 1, loc );
		int input_cnt = -1;

		if (matrix_type == BUY_MATRIX) {
			input_cnt = 5;
			input_types = new InputField[input_cnt];
			input_values = new InputField[input_cnt];
			// Field order here fixes the row numbers used by frameOpened and fileIt, so adding or
			// reordering rows must keep those in step.
			input_values[0] = new InputField( "", new Validation( "", "MCU" ), -1, true, "Matrix Comment Selection", "" );
			input_values[1] = new InputField( "", new DataValidation( valid_types, valid_types ), -1, true);
			input_values[2] = new InputField("", new Validation(), -1, true, "Price Basis Selection", "");
			input_values[3] = new InputField("", new Validation(), -1, true, "Price Formula Selection", "");
			input_values[4] = new InputField("", createMatrixTypeValidation(), -1, true, "Matrix Type", "");

			input_types[0] = new InputField("", string_validation, -1, true);
			input_types[1] = new InputField("", value_validation, -1, true);
			input_types[2] = new InputField("", string_validation, -1, true);
			input_types[3] = new InputField("", string_validation, -1, true);
			input_types[4] = new InputField("", value_validation, -1, true);
		} else {
			input_cnt = 15;
			input_types = new InputField[input_cnt];
			input_values = new InputField[input_cnt];
			input_values[0] = new InputField( "", new Validation( "", "MCU" ), -1, true, "Matrix Comment Selection", "" );
			input_values[1] = new InputField( "", new DataValidation( valid_types, valid_types ), -1, true);
			input_values[2] = new InputField("", new Validation(), -1, true, "Price Basis Selection", "");
			input_values[3] = new InputField("", new Validation(), -1, true, "Price Formula Selection", "");
			input_values[4] = new InputField("", new Validation(), -1, true, "Cost Basis Selection", "");
			input_values[5] = new InputField("", new Validation(), -1, true, "Cost Formula Selection", "");
			input_values[6] = new InputField("", new Validation(), -1, true, "COGS Basis Selection", "");
			input_values[7] = new InputField("", new Validation(), -1, true, "COGS Formula Selection", "");
			input_values[8] = new InputField("", new Validation(), -1, true, "Direct Cost Basis Selection", "");
			input_values[9] = new InputField("", new Validation(), -1, true, "Direct Cost Formula Selection", "");
			input_values[10] = new InputField("", new Validation(), -1, true, "Direct COGS Basis Selection", "");
			input_values[11] = new InputField("", new Validation(), -1, true, "Direct COGS Formula Selection", "");
			input_values[12] = new InputField("", new Validation(), -1, true, "Rebate Contract # Selection", "");
			input_values[13] = new InputField("", new Validation("S:VERF.VEN.ID", "TENTITY;X;9;9"), -1, true,
							"Rebate Vendor Selection", "");
			input_values[14] = new InputField("", createMatrixTypeValidation(), -1, true, "Matrix Type", "");

			input_types[0] = new InputField("", string_validation, -1, true);
			input_types[1] = new InputField("", value_validation, -1, true);
			input_types[2] = new InputField("", string_validation, -1, true);
			input_types[3] = new InputField("", string_validation, -1, true);
			input_types[4] = new InputField("", string_validation, -1, true);
			input_types[5] = new InputField("", string_validation, -1, true);
			input_types[6] = new InputField("", string_validation, -1, true);
			input_types[7] = new InputField("", string_validation, -1, true);
			input_types[8] = new InputField("", string_validation, -1, true);
			input_types[9] = new InputField("", string_validation, -1, true);
			input_types[10] = new InputField("", string_validation, -1, true);
			input_types[11] = new InputField("", string_validation, -1, true);
			input_types[12] = new InputField("", string_validation, -1, true);
			input_types[13] = new InputField("", value_validation, -1, true);
			input_types[14] = new InputField("", value_validation, -1, true);
		}

		// The comment type row's match type cannot be changed by the user.
		input_types[1].setEditable(false);
		for (int i=0; i < input_cnt; i++) {
			input_values[i].addInputChangeListener(this);
			input_types[i].addInputChangeListener(this);
		}

		// The height comes from the value field's preferred size; only the width differs, 500 for
		// values and 120 for types.
		Dimension size = input_values[0].getPreferredSize();
		size.width = 500;
		input_values[0].setPreferredSize(size);
		input_values[0].setMinimumSize(size);
		size.width=120;
		input_types[0].setPreferredSize(size);
		input_types[0].setMinimumSize(size);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();

		if (matrix_type == BUY_MATRIX) {
			panel.add(Tools.createLabel("Matrix Comment", 'M', input_values[0]), c);
			panel.add(Tools.createLabel("Comment Type", 'C', input_values[1]), c);
			panel.add(Tools.createLabel("Price Basis", 'P', input_values[2]), c);
			panel.add(Tools.createLabel("Price Formula", 'B', input_values[3]), c);
			panel.add(Tools.createLabel("Matrix Type", 'T', input_values[4]), c);
		} else {
			panel.add(Tools.createLabel("Matrix Comment", 'M', input_values[0]), c);
			panel.add(Tools.createLabel("Comment Type", 'C', input_values[1]), c);
			panel.add(Tools.createLabel("Price Basis", 'P', input_values[2]), c);
			panel.add(Tools.createLabel("Price Formula", 'B', input_values[3]), c);
			panel.add(Tools.createLabel("Cost Basis", 'O', input_values[4]), c);
			panel.add(Tools.createLabel("Cost Formula", 'A', input_values[5]), c);
			panel.add(Tools.createLabel("COGS Basis", 'G', input_values[6]), c);
			panel.add(Tools.createLabel("COGS Formula", 'L', input_values[7]), c);
			panel.add(Tools.createLabel("Direct Cost Basis", 'D', input_values[8]), c);
			panel.add(Tools.createLabel("Direct Cost Formula", 'U', input_values[9]), c);
			panel.add(Tools.createLabel("Direct COGS Basis", 'I', input_values[10]), c);
			panel.add(Tools.createLabel("Direct COGS Formula", 'S', input_values[11]), c);
			panel.add(Tools.createLabel("Rebate Contract #", 'R', input_values[12]), c);
			panel.add(Tools.createLabel("Rebate Vendor", 'V', input_values[13]), c);
			panel.add(Tools.createLabel("Matrix Type", 'T', input_values[14]), c);
		}
		// Labels go in the first column, types in the next and values in the last; weightx 1 lets
		// the value column take any extra width.
		c.gridx++;
		for (int i=0; i < input_types.length; i++)
			panel.add(input_types[i], c);
		c.gridx++;
		c.weightx = 1;
		for (int i=0; i < input_types.length; i++)
			panel.add(input_values[i], c);

		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}



	protected Validation createMatrixTypeValidation() {
		String disp;
		disp = "C - Combo Qty Break";
		disp += "\u00fd";
		disp += "D - Different Matrix";
		disp += "\u00fd";
		disp += "G - Group Qty Break";
		disp += "\u00fd";
		disp += "M - Matrix Qty Break";
		disp += "\u00fd";
		disp += "N - No Qty Break";
		disp += "\u00fd";
		if (matrix_type != BUY_MATRIX) {
			disp += "O - Override Cost Only";
			disp += "\u00fd";
		}
		disp += "P - Product Level Qty Break";
				// The same list serves as both the stored codes and the displayed text, so the
				// full option string is what gets stored.
				return new DataValidation(new EDynArray(disp), new EDynArray(disp));
	}

	protected JPanel createButtonPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The action commands set below are what actionPerformed copies into return_value.
		EButton ok = new EButton("", OK_OPTION), cancel = new EButton("", CANCEL_OPTION);
		ok.setMnemonic('O');
		ok.setActionCommand(OK_OPTION);
		ok.addActionListener(this);
		cancel.setMnemonic('C');
		cancel.setActionCommand(CANCEL_OPTION);
		cancel.addActionListener(this);
		panel.add(ok);
		panel.add(cancel);
		return panel;
	}

	/**
	 * frameOpened takes toString(1, 1, 1) of this array as the default type for string rows.
	 */
	protected final static EDynArray string_validations = new EDynArray("Containing" + "\u00fd" + "Not Containing"
		+ "\u00fd" + "Beginning With" + "\u00fd" + "Ending With" + "\u00fd" + "Exact Match");
	/**
	 * frameOpened also reads its default for value rows from this array.
	 */
	public final static EDynArray value_validations = new EDynArray("Equal To" + "\u00fd" + "Not Equal To");
}
