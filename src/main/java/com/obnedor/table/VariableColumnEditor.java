/*
 * Supplies a per-row cell editor that chooses its input component from the selected row's
 * "conversions" and "validations" additional data. getEditor, setValue and getCellEditorValue each
 * test the same cases in the same order: a date conversion first, then BRANCH, BRANCH_SINGLE, an
 * "R" conversion, and then the remaining text inputs. current_input is shared state set only by
 * getEditor and read by the fallback branches of the other two methods. getEditor must therefore
 * run for the row before setValue or getCellEditorValue, as getTableCellEditorComponent does.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

import java.awt.Component;

import javax.swing.JTable;

public class VariableColumnEditor extends AbstractEclipseCellEditor
{
	/**
	 * Text input used for time, yes/no, unvalidated and single-value validated rows.
	 */
	protected InputField single_input;
	/**
	 * Text input with a "Select" setting, used only when the row has a non-blank "multi_titles"
	 * entry.
	 */
	protected InputField multi_input;
	/**
	 * Whichever text input getEditor last chose; it is null until getEditor reaches a text-input
	 * case.
	 */
	protected InputField current_input;
	protected DateInput date_input;
	protected BranchInputField branch_input;
	protected BranchInputField branch_single_input;
	protected NumberInput number_input;
	protected VariableColumnValidation variable_validation;
	protected EclipseTable table;
	
	private final static long serialVersionUID = 1;

	public VariableColumnEditor(EclipseTable the_table)
	{
		table = the_table;
		// The validation is bound to the table so that it can read the selected row's codes
		// whenever it validates.
		variable_validation = new VariableColumnValidation(the_table);
		date_input = new DateInput("",true);
		single_input = new InputField("",variable_validation,100,true,"","");
		multi_input = new InputField("",variable_validation,100,true,"Select","");
		branch_input = new BranchInputField("",20,true);
		branch_input.setNullsAllowed(true);
		branch_single_input = new BranchInputField("",20,4,false,false);
		branch_input.setNullsAllowed(true);
		number_input = new NumberInput("");		
		branch_input.setTableCellEditor(this);
		branch_single_input.setTableCellEditor(this);
		date_input.setTableCellEditor(this);
		single_input.setTableCellEditor(this);
		number_input.setTableCellEditor(this);
	}

	/**
	 * Returns the first matching component, so the order of the checks sets precedence; for
	 * example a date conversion wins even when the validation is BRANCH.
	 */
	public Component getEditor()
	{
		int row = table.getSelectedRow();
		String conv = table.getAdditionalData("conversions",row).toString();
		String vald = table.getAdditionalData("validations",row).toString();
		

		if(isDateConversion(conv))
		{
			return date_input;
		}

		if(vald.equals("BRANCH"))
		{
			return branch_input;
		}
		
		if(vald.equals("BRANCH_SINGLE"))
		{
			return branch_single_input;
		}

		if(conv.startsWith("R"))
		{
			// For conversion "R2" the text after the R, "2", gives the number of decimal places.
			number_input.setDecimalPlaces(Tools.uniInt(conv.substring(1)));
			return number_input;
		}

		if(conv.startsWith("MT"))
		{
			single_input.setValidation(new TimeValidation());
			current_input = single_input;
			return current_input;
		}

		if(conv.equals("YN_"))
		{
			single_input.setValidation(new YNValidation());
			current_input = single_input;
			return current_input;
		}
		
		// A row with neither a validation nor a conversion gets the plain input with its
		// validation cleared.
		if(vald.isBlank() && conv.isBlank())
		{
			current_input = single_input;
			current_input.setValidation(null);
			return current_input;
		}
		
		EDynArray title = table.getAdditionalData("multi_titles",row);
		if(title != null && !title.toString().isBlank())
		{
			current_input = multi_input;
			multi_input.setMultipleDialogTitle(title.toString());
		}
		else
		{
			current_input = single_input;
		}
		
		// Any other code pair is handled by a general Validation built from the raw validation and
		// conversion strings.
		current_input.setValidation(new Validation(vald, conv));
		return current_input;
	}

	public Component getTableCellEditorComponent(JTable table,
										 Object 	value,
										 boolean	isSelected,
										 int		row,
										 int		col)
	{					
		// getEditor runs before setValue so that current_input matches this row when the value is
		// loaded.
		Component ed = getEditor();
		if(ed instanceof InputField) ((InputField)ed).setSelectWhenFocused(false);
		
		// The chosen component is wrapped in a new CellContainer for each edit, and setValue then
		// fills it before it is shown.
		editor = new CellContainer(ed);
		setValue(value);
		
		if(editor.comp instanceof InputField)
		{
			((InputField)editor.comp).selectAll();
		}
		
		return editor;
	}

	public void setValue(Object value)
	{
		// The branching must stay in step with getEditor so that the value goes to the component
		// that is actually displayed; value must be non-null, because every branch calls toString
		// on it.
		int row = table.getSelectedRow();
		String conv = table.getAdditionalData("conversions",row).toString();
		String vald = table.getAdditionalData("validations",row).toString();

		if(isDateConversion(conv))
		{
			date_input.setDate(value.toString());
		}
		else
		{
			if(vald.equals("BRANCH"))
			{
				EDynArray array = new EDynArray(Tools.raise(Tools.raise(value.toString())));
				branch_input.setSelectedBranches(array);
			}
			else
			{
				if(vald.equals("BRANCH_SINGLE"))
				{
					branch_single_input.setValue(value.toString());
				}
				else
				{
					if(conv.startsWith("R"))
					{
						number_input.setID(value.toString());
					}
					else
					{
						// The cell value holds an id in field 1 and an optional display text in
						// field 2; when the display text is empty, the id is shown instead.
						EDynArray array = new EDynArray(Tools.raise(Tools.raise(value.toString())));
						String id = array.get(1).toString();
						String disp = array.get(2).toString();
						if(disp.equals(""))
							disp = id;

						current_input.setValue(id,disp);
					}
				}
			}
		}
	}

	/**
	 * Reads the result back from the same component that setValue loaded, deciding again from the
	 * selected row's codes.
	 */
	public Object getCellEditorValue()
	{
		int row = table.getSelectedRow();
		String conv = table.getAdditionalData("conversions",row).toString();
		String vald = table.getAdditionalData("validations",row).toString();
		String result;
		
		if(isDateConversion(conv))
		{
			result = date_input.getEclipseDate();
			if(date_input.isOverriden())
			{
				// A fixed suffix is appended to the date only when the date input reports that it
				// was overridden.
				result += "5041";
			}
		}
		else
		{
			if(vald.equals("BRANCH"))
			{
				result = branch_input.getSelectedBranches().lower(2).toString();
			}
			else
			{
				if(vald.equals("BRANCH_SINGLE"))
				{
					result = Tools.lower(branch_single_input.getValue(),2);
				}
				else
				{			
					if(conv.startsWith("R"))
					{
						result = Tools.lower(number_input.getID(),2);
					}
					else
					{
						result = Tools.lower(current_input.getValue(),2);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only these four exact codes count as dates, and the renderer tests the same four.
	 */
	private boolean isDateConversion(String conv)
	{
		return (conv.equals("D4/") || conv.equals("D2/") || conv.equals("D/") || conv.equals("VD4/"));
	}

}
