package com.obnedor;

import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.VariableColumnEditor;
import com.obnedor.table.VariableColumnRenderer;
import com.obnedor.table.VariableColumnValidation;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;

/**
 * A content pane that allows the user to change the form loaded in each
 * printer tray in Eclipse.
 */
public class FormsLoaded extends ContentPane implements EditabilityVerifier
{
	/** If Eclipse Forms functionality is enabled. */
	private boolean use_eclipse_forms;

	/** A table of printers and trays for the user to load forms. */
	private EclipseTable printerTable;

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent()
	{
		use_eclipse_forms = Tools.isEclipseFormsEnabled();

		// Create the table
		EclipseTableColumn[] tempColumns = new EclipseTableColumn[4];

		tempColumns[0] = TableColumnFactory.createReadOnlyColumn("Printer", false, 20);
		tempColumns[1] = TableColumnFactory.createReadOnlyColumn("Tray", false, 5);

		VariableColumnValidation variable_validation = new VariableColumnValidation();
		// Only the Form Loaded column takes input; verifyEditability restricts editing to index 2.
		tempColumns[2] = TableColumnFactory.createInputTableColumn("Form Loaded", variable_validation, 45, true, false, true, 20);

		tempColumns[3] = TableColumnFactory.createReadOnlyColumn("Printer Type", false, 50);

		// Setup the printerTable.
		printerTable = new EclipseTable(tempColumns, false);

		// Create a custom editor for the variable forms column.
		tempColumns[2].setCellEditor(new VariableColumnEditor(printerTable));
		tempColumns[2].setCellRenderer(new VariableColumnRenderer(printerTable));
		variable_validation.setTable(printerTable);

		// Add a table input change listener to set forms
		printerTable.addTableInputChangeListener(this);
		printerTable.setGraphEnabled(false);
		printerTable.setEditabilityVerifier(this);
		printerTable.setHelpID("formLoadTable");

		// Build the panel
		this.setLayout(new BorderLayout());
		this.add(printerTable.getScrollContainer(), BorderLayout.CENTER);
		this.setTitle("Forms Loaded");

		// Populate the table with information
		fillTableInfo();
	}

	/**
	 * Fill the table with the information received from the Eclipse server.
	 */
	private void fillTableInfo()
	{
		EclipseSubroutine validFormSubr = new EclipseSubroutine("GET.PRINTER.INFO", 5);
		EDynArray data;
		EDynArray validations;
		EDynArray printer_no;
		EDynArray tray_no;
		EDynArray is_label_printer;
		try
		{
			// The call fills five arguments in order: table rows, validations, printer numbers,
			// tray numbers and label-printer flags.
			validFormSubr.call();

			data = new EDynArray(validFormSubr.getArg(0));
			validations = new EDynArray(validFormSubr.getArg(1));
			printer_no = new EDynArray(validFormSubr.getArg(2));
			tray_no = new EDynArray(validFormSubr.getArg(3));
			is_label_printer = new EDynArray(validFormSubr.getArg(4));
			
			// For the local or PDF printer, show the form stored in the TTY data
			if(data.get(1,1).toString().equals("L-Local") || data.get(1, 1).toString().equals("P-PDF"))
			{
				// Field 3 of that row shows the form held in TTY field 8, not the server's value.
				data.set(1, 3, TTYData.getField(8));
			}
		}
		catch(SessionException e)
		{
			EclipseOptionPane.showMessageDialog("getError", this, "Error getting printer information.", this.getTitle()+" Error", JOptionPane.ERROR_MESSAGE);
			// On failure every array is empty, so the table loads with no rows but keeps the same
			// keys.
			data = new EDynArray("");
			validations = new EDynArray("");
			printer_no = new EDynArray("");
			tray_no = new EDynArray("");
			is_label_printer = new EDynArray("");
		}

		String[] keys = { "conversions", "validations", "printer_no", "tray_no", "is_label_printer" };
		// Entries line up with keys by position; the first entry is an empty placeholder for
		// "conversions".
		Object[] addl = { "", validations, printer_no, tray_no, is_label_printer };
		printerTable.setData(data, false, keys, addl);
	}

	/**
	 * Whenever the user changes a line or an entry in a line, set the new forms
	 * 
	 * @param e The event describing the change.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();

		EDynArray data = printerTable.getData();

		// Update the table if the form loaded changes
		if (col == 2)
		{
			// Load the form
			EclipseSubroutine validFormSubr = new EclipseSubroutine("SET.NEW.FORM.INFO", 3);
			try
			{
				// Printer and tray come from the per-row additional data, not from the visible
				// columns.
				validFormSubr.setArg(0, printerTable.getAdditionalData("printer_no", row).toString());
				validFormSubr.setArg(1, e.getNewDisplayString());
				validFormSubr.setArg(2, printerTable.getAdditionalData("tray_no", row).toString());

				validFormSubr.call();
				
				// Set the forms for the local or pdf printer in TTY
				if(data.get(row + 1, 1).toString().equals("L-Local") || data.get(row + 1, 1).toString().equals("P-PDF"))
				{
					// Keeps the local copy in TTY data in step with the server for local and PDF
					// printers.
					TTYData.getArray().set(8, e.getNewDisplayString());
				}
			}
			catch(SessionException exc)
			{
				EclipseOptionPane.showMessageDialog("updateError", this, "Error updating printer information.", this.getTitle()+" Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Only the form loaded column can be changed; when Eclipse forms are being
	 * used, only for label printers.
	 * 
	 * @param row The row that the user wants to change.
	 * @param col The column that the user wants to change.
	 * @return Whether or not the given row and column can be changed.
	 */
	public boolean verifyEditability(int row, int col)
	{
		if(col != 2)
		{
			return false;
		}
		
		// Without Eclipse forms, every row's form can be edited.
		if(!use_eclipse_forms)
		{
			return true;
		}
		
		if(Tools.uniBoolean(printerTable.getAdditionalData("is_label_printer", row).toString()))
		{
			return true;
		}
		
		return false;
	}
}
