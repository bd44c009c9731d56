package com.obnedor.reports.purchase;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.NumberDocument;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseGreaterLesserNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class ProductRankingAdvancedSetup extends ContentPane
{

	private EclipseTable table;
	private EButton ok_button;
	private EButton delete_button;
	private EButton cancel_button;
	private String rank_method;
	private EDynArray ranks;
	private EDynArray data;
	private EDynArray old_data;
	private int decimals = 0;
	/**
	 * Starts as CANCEL_BUTTON, so getAdvancedData returns old_data unless saveData or the Delete
	 * handler changes it.
	 */
	private int return_option = CANCEL_BUTTON;
	/**
	 * MIN_COLUMN is the editable breakpoint column (index 2) and MAX_COLUMN is the read-only
	 * column (index 3) that mirrors the row above's minimum.
	 */
	private static final int MIN_COLUMN = 2;
	private static final int MAX_COLUMN = 3;
	private static final int NO_ERRORS = 0;
	private static final int MIN_ERROR = 1;
	private static final int MAX_ERROR = 2;

	public static final int OK_BUTTON = 3;
	public static final int CANCEL_BUTTON = 0;
	/**
	 * DELETE_BUTTON shares neither value with OK_BUTTON nor CANCEL_BUTTON, so getAdvancedData can
	 * tell all three outcomes apart.
	 */
	public static final int DELETE_BUTTON = 999;

	/**
	 * The renderer for the "Are Either" (Or) cells
	 *
	 */
	private class TableDivisionRenderer extends JLabel
		implements EclipseCellRenderer
	{

		/**
		 * Label-only renderer for the filler columns; getDisplayValue returns "" so the fixed text
		 * is never read back as cell data.
		 */
		public TableDivisionRenderer(String text)
		{
		    // call the default constructor, setting the text
		    // and the alignment of the text
		    super(text, SwingConstants.CENTER);
		}//-----------------------

		/**
		 * Returns the string displayed in this renderers Cell
		 *
		 */
		public String getDisplayValue(Object object)
		{
			return("");
		}//---------------------------

		/**
		 * Returns the appropriate component for rendering the appropriate class
		 *
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean has_focus, int row, int column)
		{
			// First, check if a cell has focus and if that cell has focus,
			// then highlight the cell with the standard editable cell highlight
			// color and border
			if (has_focus || hasFocus())
			{
            	Border cell_border = BorderFactory.createLineBorder(UIManager.getColor("CellBorderColor"), 2);
            	setBorder(cell_border);
			}//endif
			else
			{
            	setBorder(null);
			}//endelse

			// Second, always use the same light gray background
			setOpaque(true);
            // The fixed gray sets the filler columns apart from the data columns whatever the
            // selection state.
            setBackground(new Color(230, 230, 230));

            Font f = getFont();  // Get current font
            setFont(f.deriveFont(Font.ITALIC));  // Make new italic version

		    // return the JLabel which displays the text
		    return(this);
		}//-----------------------------------
	}//EOC

	public ProductRankingAdvancedSetup(String rank_method, EDynArray ranks, EDynArray data)
	{

		// Set the title of the content pane
        super("Advanced Breakpoint Ranking for Method \"" + rank_method + "\"");

		// ranks gives the row headers and data gives the stored breakpoints; both are read in
		// frameOpened, so they must be set before the frame opens.
		this.rank_method = rank_method;
		this.ranks = ranks;
		this.data = data;

        // Set the decimals
		if (rank_method.equals("Demand $ (Dflt-COGS)") || rank_method.equals("Gross Profit $ (12 Mths)")
			|| rank_method.equals("Gross Sales $ (12 Mths)"))
			decimals = 2;

	}//---------------------------

	/**
	 * Initializes the entire contents
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent()
	{

		// Set the layout of the content pane to a border layout
		setLayout(new BorderLayout());

		// Declare spperate array for primary columns
		// We have to do this so the ones immediatley after
		// can reference it
		EclipseTableColumn[] cols = new EclipseTableColumn[7];

		// The first column - row header
		cols[0] = TableColumnFactory.createReadOnlyColumn("Rank", "Center", 10);

		// The second column - dummy for display
		cols[1] = TableColumnFactory.createReadOnlyColumn("", "Center", 12);
		// Columns 1 and 4 carry no data; frameOpened fills table columns 1, 3, 6 and 7 (1-based),
		// which skips them.
		cols[1].setCellRenderer(new TableDivisionRenderer("Are Either"));

		// The third column - Editable min/max
		cols[2] = TableColumnFactory.createNumberColumn(rank_method, decimals,
														0, true, true, false, false,
														20, 5, -1, 0, null);

		// The fourth column - Read-Only min/max
		cols[3] = TableColumnFactory.createNumberColumn(rank_method, decimals,
														0, false, true, false, false,
														20, 5, -1, 0, null);

		// The fifth column - dummy for display
		cols[4] = TableColumnFactory.createReadOnlyColumn("", "Center", 6);
		cols[4].setCellRenderer(new TableDivisionRenderer("Or"));

		// The sixth column - Editable percentage of total
		cols[5] = TableColumnFactory.createNumberColumn("Percentage Of Total", 3, 0, 0,
														true, true, false, false,
														20, 5, -1, 0, null, false, null);

		// The seventh column - Editable minimum
		cols[6] = TableColumnFactory.createNumberColumn(rank_method, decimals,
														0, true, true, false, false,
														20, 5, -1, 0, null);

		// Create the (extended) table
		table = new EclipseTable(cols, false, false)
		{
		    // Restrict editing of the minimum column
		    public boolean isCellEditable(int row, int col)
		    {
		    	// Check for the editable columns
		    	if (col == MIN_COLUMN)
	    		{
					// We cannot edit an empty cell
					if (row > 0 && table.getDisplayValueAt(row, col).isEmpty())
						return(false);
					else if (row == 6)
						return(false);
	    		}//endif
		        // Column 2 is locked on an empty cell below the first row, so minimums fill in
		        // from the top with no gaps, and it is always locked on row 6, the last of the
		        // seven rows.
		        return(super.isCellEditable(row, col));
		    }//---------------------------

		    // Disable row insertion; deleting a row only clears the selected cell
		    protected void createInsDelActions()
		    {
		      insert_row_action = new AbstractAction("Insert Row")
		      {
		        public void actionPerformed(ActionEvent evt) {   }
		        public boolean isEnabled() { return(false); }
		      };//---

		      delete_row_action = new AbstractAction("Delete Row")
		      {
		        // Delete Row only clears the selected cell, so the table always keeps exactly
		        // seven rows, which verifyValues and saveData depend on.
		        public void actionPerformed(ActionEvent evt) { clearSelectedRow(); }
		        public boolean isEnabled() { return(true); }
		      };//---
		    }//---------------------------

		};//---

		// Add ourselves as a listener to this table
		table.addTableInputChangeListener(this);

		// Set the cell renderers for each column
		cols[2].setCellRenderer(new EclipseGreaterLesserNumberRenderer(
										EclipseGreaterLesserNumberRenderer.Operation.GREATER_THAN_OR_EQUAL,
										decimals, 0, false));
		// The max column is drawn with LESS_THAN against the minimum's GREATER_THAN_OR_EQUAL, so
		// each row reads as min <= value < max.
		cols[3].setCellRenderer(new EclipseGreaterLesserNumberRenderer(
										EclipseGreaterLesserNumberRenderer.Operation.LESS_THAN,
										decimals, 0, true));
		cols[6].setCellRenderer(new EclipseGreaterLesserNumberRenderer(
										EclipseGreaterLesserNumberRenderer.Operation.GREATER_THAN_OR_EQUAL,
										decimals, 0, false));

		// Create the ok_button, delete_button, and cancel_button buttons
		ok_button = new EButton("ok", "OK", 'O', this);
		// Delete and Cancel call closeWindow(false), while OK calls closeWindow(); saveData in
		// windowCloseAllowed is what sets return_option to OK_BUTTON.
		delete_button = new EButton("delete", "Delete", 'D', this);
		cancel_button = new EButton("cancel", "Cancel", 'C', this);

		// Add the eclipse action listener for the ok button
		ok_button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{ closeWindow(); }
		});//----------------------

		// Add the eclipse action listener for the delete button
		delete_button.addActionListener(new ActionListener()
		{
			// Delete goes ahead only when showDeleteDialog returns 6; any other answer leaves the
			// dialog open.
			public void actionPerformed(ActionEvent evt)
			{
		        // Ask the user for confirmation
		        int ans = EclipseOptionPane.showDeleteDialog("do_delete",
								ProductRankingAdvancedSetup.this, "", new StringBuffer());

		        // Check the result (6 = confirmed)
		        if (ans != EclipseOptionPane.YES_OPTION)
		            return;

				// Just delete the data
				return_option = DELETE_BUTTON;

				// Now close the window
				closeWindow(false);
			}//-----------------------
		});//----------------------


		// Add the eclipse action listener for the cancel button
		cancel_button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{ closeWindow(false); }
		});//----------------------

		// Create the button panel
		JPanel button_panel = new JPanel(new FlowLayout());
		button_panel.add(ok_button);
		button_panel.add(delete_button);
		button_panel.add(cancel_button);

		// Finally, add the button panel and the scrollable table container to this frame
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);
	}//---------------------------

	/**
	 * Clears the selected Row data
	 *
	 */
	protected void clearSelectedRow()
	{
		// Get the current selected cell
		int row = table.getSelectedRow();
		// Only the min, max, percentage and minimum columns (2, 3, 5 and 6) can be cleared; the
		// rank and filler columns are left as they are.
		int col = table.getSelectedColumn();

		// If we are not selecting minimum/maximum in the ranking section, nothing
		// should happen
		if (col != MIN_COLUMN && col != MAX_COLUMN && col != 5 && col != 6)
			return;

		// Clear the selected cell
		table.setDisplayValueAt("", row, col, false);
		// Both the ID and display values are cleared so that verifyValues, which reads IDs, sees
		// the cell as empty.
		table.setIDValueAt("", row, col, false);

		// Verify values
		verifyValues();

	}//---------------------------

	/**
	 * Re-aligns the minimum and maximum values of the rows without validation
	 *
	 * @return int - NO_ERRORS
	 */
	private int verifyValues()
	{
		// Tidies up without ordering checks, so it never returns an error; this form is used on
		// open and after a cell is cleared.
		return(verifyValues(false));
	}//---------------------------

	/**
	 * Validate that the minimum is less than the maximum in the row
	 *
	 * @return int - NO_ERRORS, MIN_ERROR, or MAX_ERROR depending on error
	 */
	private int verifyValues(boolean validate_minimum)
	{
		// Checks are made against the selected row, so this only has meaning when the edited cell
		// is also the selected cell.
		int check_row = table.getSelectedRow();

		// Check the selected row
		if(check_row >= 0 && check_row < table.getRowCount())
		{
			// Declare all table cell values
			String previous_value = "";
			String current_value;
			// On the last row next_value becomes "-1", so any minimum of 0 or more passes the
			// "greater than next" check.
			String next_value = "";

			// Store each cell value
			if (check_row > 0)
				previous_value = table.getIDValueAt(check_row - 1, MIN_COLUMN);
			current_value = table.getIDValueAt(check_row, MIN_COLUMN);
			if (check_row < (table.getRowCount() - 1))
				next_value = table.getIDValueAt(check_row + 1, MIN_COLUMN);
			else
				next_value = "-1";

			// Check for empty cell
			if (current_value.isEmpty())
			{
				// Loop through the remaining rows, shifting the values up
				for(int rw = check_row; rw < table.getRowCount(); rw++)
				{
					// An emptied minimum shifts every later minimum up one row, and each value
					// also becomes the max of the row below, so gaps close up. Example: mins
					// 100,"",40 become 100,40,"".
					if (rw < (table.getRowCount() - 1))
					{
						// get id and display values from lower row
						String new_disp = table.getDisplayValueAt(rw + 1, MIN_COLUMN);
						String new_id = table.getIDValueAt(rw + 1, MIN_COLUMN);

						// Set lower rows values in upper row
						table.setValueAtAbsolute(new_id, rw, MIN_COLUMN, false );
						table.setValueAtAbsolute(new_id, rw + 1, MAX_COLUMN, false);
						table.setDisplayValueAt(new_disp, rw, MIN_COLUMN, false);
						table.setDisplayValueAt(new_disp, rw + 1, MAX_COLUMN, false);
					}//endif
					else
					{
						// Clear the last row
						table.setValueAtAbsolute("", rw, MIN_COLUMN, false );
						table.setValueAtAbsolute("", rw, MAX_COLUMN, false);
						table.setDisplayValueAt("", rw, MIN_COLUMN, false);
						table.setDisplayValueAt("", rw, MAX_COLUMN, false);

					}//endelse

				}//endfor

			}//endif

			// Check for the correct values
			if(check_row < table.getRowCount() && validate_minimum && !current_value.isEmpty())
			{
				// The previous minimum, the current minimum and the next minimum
				Double previous_double = 0.00;
				// A non-numeric or empty neighbour is read as 0.
				try
				{
					previous_double = Double.parseDouble(previous_value);
				}//endtry
				catch (NumberFormatException nfe)
				{
					previous_double = 0.00;
				}//endcatch

				Double current_double = 0.00;
				try
				{
					current_double = Double.parseDouble(current_value);
				}//endtry
				catch (NumberFormatException nfe)
				{
					current_double = 0.00;
				}//endcatch

				Double next_double = 0.00;
				try
				{
					next_double = Double.parseDouble(next_value);
				}//endtry
				catch (NumberFormatException nfe)
				{
					next_double = 0.00;
				}//endcatch

				// Check for first error
				if (current_double <= next_double)
					return(MIN_ERROR);

				// Check for second error
				if (check_row > 0 && current_double >= previous_double)
					return(MAX_ERROR);


			}//endif

		}//endif

		// Next, we need to verify the minimum and maximum values in the rows
		for(int row = 5; row >= 0; row--)
		{
			// Set the maximum to be the same as the minimum of the previous row
			// (re-does the array in display model)

			// Get id and display values from upper row
			String current_id = table.getIDValueAt(row, MIN_COLUMN);
			// Rows are walked from 5 down to 0, copying each minimum into the MAX_COLUMN of the
			// row below, so row r's max always equals row r-1's min.
			String current_display = table.getDisplayValueAt(row, MIN_COLUMN);

			// Set upper rows values as the maximum of the next row
			table.setIDValueAt(current_id, row + 1, MAX_COLUMN, false);
			table.setDisplayValueAt(current_display, row + 1, MAX_COLUMN, false);

			// If the minimum is empty but the maximum is not, set the minimum to 0 in data array (no message)
			if (table.getIDValueAt(row + 1, MIN_COLUMN).isEmpty()
					&& !table.getIDValueAt(row + 1, MAX_COLUMN).isEmpty())
				table.setIDValueAt(0, row + 1, MIN_COLUMN, false);

		}//endfor

		// Fix errors in id and display model array
		for(int row = 0; row < 7; row++)
		{
			// Only error if both cells are empty
			double minimum = 0.00;
			// Unparseable values stay 0, so a row whose min and max are both 0 or blank is fully
			// blanked. A real minimum of 0 is cleared along with the max when that max is also 0.
			double maximum = 0.00;

			// Set row 0 in maximum column to "MAX"
			if (row == 0)
				table.setDisplayValueAt("Max", row, MAX_COLUMN, false);

			// Do the try/catch thing
			try
			{
				minimum = Double.parseDouble(table.getIDValueAt(row, MIN_COLUMN));
			}//endtry
			catch (NumberFormatException nfe)
			{
			}//endcatch

			try
			{
				maximum = Double.parseDouble(table.getIDValueAt(row, MAX_COLUMN));
			}//endtry
			catch (NumberFormatException nfe)
			{
			}//endcatch

			// If both values are zero, set all to empty string
			if (minimum == 0.00 && maximum == 0.00)
			{
				table.setIDValueAt("", row, MIN_COLUMN, false);
				table.setIDValueAt("", row, MAX_COLUMN, false);
				table.setDisplayValueAt("", row, MIN_COLUMN, false);
				table.setDisplayValueAt("", row, MAX_COLUMN, false);

			}//endif

		}//endfor

		// No errors
		return(NO_ERRORS);

	}//---------------------------

	/**
	 * Saves the values in the table to the data array
	 *
	 */
	private void saveData()
	{
		// First, create a new EDynArray
		data = new EDynArray();

		// Now, loop through the table and build the data
		// 			--Use ID Array for proper output format
		for (int row = 0; row < 7; row++)
		{
			// Stored as 7 rows with three fields each (minimum, percentage, minimum column 6).
			// This matches the data.toString(row, 1..3) layout that frameOpened reads.
			data.set(row + 1, 1, table.getIDValueAt(row, MIN_COLUMN));
			data.set(row + 1, 2, table.getIDValueAt(row, 5));
			data.set(row + 1, 3, table.getIDValueAt(row, 6));
		}//endfor

		// Set the return value to OK
		return_option = OK_BUTTON;

	}//---------------------------

	public int getReturnOption()
	{
		return(return_option);
	}//---------------------------

	public EDynArray getAdvancedData()
	{

		// Do not return the data if the cancel button was pushed, return the
		// old data
		if (return_option == OK_BUTTON)
			return(data);
		// If we are returning the delete button, then just return an empty EDynArray
		else if (return_option == DELETE_BUTTON)
			return(new EDynArray());
		else
			return(old_data);

	}//---------------------------

	/**
	 * Implementation of frameOpened method for initialization of fields
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Create a backup copy of the data
		old_data = data;

		// First, create a new EDynArray
		EDynArray table_data = new EDynArray();

		// Now, loop through the data and build the table
		// 			--Use ID Array for proper output format
		for (int row = 0; row < 7; row++)
		{
			// Table columns are 1-based here: 1 holds the rank, 3 the min, 6 the percentage and 7
			// the second minimum, leaving the filler and max columns for verifyValues to fill.
			table_data.set(row + 1, 1, ranks.toString(row + 1));
			table_data.set(row + 1, 3, data.toString(row + 1, 1));
			table_data.set(row + 1, 6, data.toString(row + 1, 2));
			table_data.set(row + 1, 7, data.toString(row + 1, 3));

		}//endfor

		// Now we need to set the data for the table as the newly constructed EDynArr
		table.setData(table_data);

		// Now we need to verify the data (do not show error messages)
		verifyValues();

		// Finally, set the cell at [0, 2] as the selected cell
		table.selectCellAt(0,MIN_COLUMN);

	}//endfunction

	/**
	 * Implementation of windowCloseAllowed method for validation of fields, etc.
	 */
	public boolean windowCloseAllowed()
	{
		// Always save the data if it is the ok button
		saveData();

		// Closing is never vetoed; saveData runs on every path that reaches here.
		return(true);

	}//---------------------------

	/**
	 *  Called when an after commit editing event occurs and the table cell's
	 *  value has changed
	 *
	 * @param evt	Holds the information about the event
	 */
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		// Get the evaluation column
		int col = evt.getColumn();
		// Checks on the minimum column run after the commit, so a bad value is reverted to the
		// event's old ID and old display string.
		int row = evt.getRow();

		// Check for a minimum being entered
		if (col == MIN_COLUMN)
		{
			// All table cell values
			String previous_value = "";
			String next_value = "";

			// Store each cell value
			if (row > 0)
				previous_value = table.getIDValueAt(row - 1, MIN_COLUMN);
			if (row < (table.getRowCount() - 1))
				next_value = table.getIDValueAt(row + 1, MIN_COLUMN);

			// The previous minimum and the next minimum
			Double previous_double = 0.00;
			try
			{
				previous_double = Double.parseDouble(previous_value);
			}//endtry
			catch (NumberFormatException nfe)
			{
				previous_double = 0.00;
			}//endcatch

			Double next_double = 0.00;
			try
			{
				next_double = Double.parseDouble(next_value);
			}//endtry
			catch (NumberFormatException nfe)
			{
				next_double = 0.00;
			}//endcatch

			// Check for value error (think of changing the minimum)
			int error_value = verifyValues(true);
			if (error_value == MIN_ERROR)
			{
				// Set the error message string
				NumberFormat format = NumberDocument.createFormater(decimals, true, false);
				// next_double was worked out here the same way verifyValues does it, so the
				// message names the bound that failed. On the last row the bound shows as 0, not
				// the -1 used in the check.
				EclipseOptionPane.showErrorMessage("too_small_error", this,
						"The minimum value must be greater than " + format.format(next_double));

				// Reset the inputs
				table.setValueAtAbsolute(evt.getOldID(), row, col, false);
				table.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);

				// Select the offending cell
				table.selectCellAt(row, col);

				// Return
				return;

			}
			else if (error_value == MAX_ERROR)
			{
				// Set the error message string
				NumberFormat format = NumberDocument.createFormater(decimals, true, false);
				EclipseOptionPane.showErrorMessage("too_large_error", this,
						"The minimum value must be less than " + format.format(previous_double));

				// Reset the inputs
				table.setValueAtAbsolute(evt.getOldID(), row, col, false);
				table.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);

				// Select the offending cell
				table.selectCellAt(row, col);

				// Return
				return;

			}//endelse

		}//endif
		// Check for a percentage of total
		else if (col == 5)
		{
			// All table cell values
			String text = table.getDisplayValueAt(row, col);
			// Percentages must parse as whole numbers; anything else is reset to 0 with no
			// message.
			int value = 0;
			try
			{
				value = Integer.parseInt(text);
			}//endtry
			catch (Exception ex)
			{
				table.setDisplayValueAt(0, row, col, false);
				return;
			}//endcatch

			// Check for greater than 100
			if (value > 100)
			{
				EclipseOptionPane.showErrorMessage("too_large", this, "The percentage cannot exceed 100 percent!");
				// Values over 100 are capped at 100 and the cell is reselected; values below 0 are
				// not checked here.
				table.setDisplayValueAt(100, row, col, false);
				table.setIDValueAt(100, row, col, false);
				table.selectCellAt(row, col);

			}//endif

		}//endelse

	}//----------------------------------

}//End Of Class ProductRankingAdvancedSetup
