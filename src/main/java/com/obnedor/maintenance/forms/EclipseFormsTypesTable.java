/*
 * Shows a Swing table of form types, one row per valid form, that chooses the output type used for
 * printing, emailing and faxing each form, and saves the choices back to where they were loaded
 * from. The source is a ledger, an entity, a stored print-style record or a default control
 * record, checked in that priority order both when loading and when saving. Loading adds the form
 * name as a first column and flags any cell whose ID is not in the standard-ID list, so it shows
 * in bold; saving strips that column and those flags again. The mode limits which rows can be
 * edited by form-name prefix, and the column setting limits which output column can be edited. A
 * single validation object, shared by all three editors, is pointed at the row being edited just
 * before each edit.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class EclipseFormsTypesTable
{
	/**
	 * EclipseFormsTypesTable constructor
	 * @param parent
	 * @param defaultControl
	 */
	public EclipseFormsTypesTable(ContentPane parent, EDynArray defaultControl)
	{
		this.parent = parent;
		this.defaultControl = defaultControl;
		setDefaults();
	}

	/**
	 * EclipseFormsTypesTable constructor
	 * @param parent
	 * @param entity
	 */
	public EclipseFormsTypesTable(ContentPane parent, Entity entity)
	{
		this.parent = parent;
		this.entity = entity;
		setDefaults();
	}

	/**
	 * EclipseFormsTypesTable constructor
	 * @param parent
	 * @param ledger
	 */
	public EclipseFormsTypesTable(ContentPane parent, Ledger ledger)
	{
		this.parent = parent;
		this.ledger = ledger;

		// The first load runs while mode is still ALL; mode only changes loading in CONVERSION, so
		// the data is the same, but row editability is decided by the mode set below.
		setDefaults();

		// A ledger mode of P or T sets the mode directly; otherwise an order status of Y counts as
		// purchasing and anything else as sales.
		if(ledger.getMode().equals("P"))
		{
		    mode = Modes.PURCHASING;
		}
		else if(ledger.getMode().equals("T"))
		{
		    mode = Modes.TRANSFERS;
		}
		else if("Y".equals(ledger.getField(Ledger.ORDER_STATUS)))
		{
		    mode = Modes.PURCHASING;
		}
		else
		{
		    mode = Modes.SALES;
		}
	}

	/**
	 * EclipseFormsTypesTable constructor
	 * @param parent
	 * @param printStyle
	 */
	public EclipseFormsTypesTable(ContentPane parent, String printStyle)
	{
	    this.parent = parent;
	    // Set before setDefaults so the first load already takes the conversion path; with no
	    // print style yet, that load falls through to an empty array.
	    mode = Modes.CONVERSION;

	    setDefaults();

	    // A null or empty style keeps the empty table, because getFormDataForPrintStyle only reads
	    // the print-style record for a non-empty style.
	    if(printStyle != null && !printStyle.equals(""))
	    {
	        setPrintStyle(printStyle);
	    }

	    // From here on only the printing column can be edited, through the column check in the
	    // editability verifier.
	    columns = Columns.PRINTING;

	    formTable.getColumn(COLUMN_IDS[PRINT_COLUMN]).setHeaderValue("Type");

	    // Columns are looked up by the identifiers set in buildTablePanel, so COLUMN_IDS must stay
	    // in step with them.
	    formTable.removeColumn(formTable.getColumn(COLUMN_IDS[EMAIL_COLUMN]));
	    formTable.removeColumn(formTable.getColumn(COLUMN_IDS[FAX_COLUMN]));
	}

	/**
	 * @param defaultControl - the default control record for this table
	 */
	public void setControlRecord(EDynArray defaultControl)
	{
	    // A freshly loaded record starts with no unsaved edits.
	    changed_flag = false;

		this.defaultControl = defaultControl;
		setTableData();
	}

	/**
	 * @param printStyle - the print style that this table should represent
	 */
	public void setPrintStyle(String printStyle)
	{
	    changed_flag = false;

	    this.printStyle = printStyle;
		setTableData();
	}

	/**
	 * Sets the mode of this table.
	 * @param modeType
	 */
	public void setMode(String modeType)
	{
		// Codes other than P, T or S fall back to the ledger's order status, the same way the
		// ledger constructor decides.
		if(modeType.equals("P"))
		{
		    mode = Modes.PURCHASING;
		}
		else if(modeType.equals("T"))
		{
		    mode = Modes.TRANSFERS;
		}
		else if(modeType.equals("S"))
		{
		    mode = Modes.SALES;
		}
		else if("Y".equals(ledger.getField(Ledger.ORDER_STATUS)))
		{
		    mode = Modes.PURCHASING;
		}
		else
		{
		    mode = Modes.SALES;
		}
	}

	protected void setDefaults()
	{
	    changed_flag = false;
	    // Standard IDs must be loaded before setTableData, because loading compares each cell's ID
	    // against them.
	    getStandardIDs();
		buildTablePanel();
		setTableData();
	}

	public JPanel getTablePanel()
	{
		return tablePanel;
	}

	public boolean changesMade()
	{
		return changed_flag;
	}

	public void clearChangesFlag()
	{
		changed_flag = false;
	}

	public EDynArray getTableData()
	{
		return formTable.getData();
	}

	protected void buildTablePanel()
	{
	    // This one validation object is shared by all three editors; the editability verifier sets
	    // its row before each edit.
	    var_val = new VariationValidation();

		// set up the tableModel columns
		EclipseTableColumn[] cols = new EclipseTableColumn[4];

			cols[0] = TableColumnFactory.createReadOnlyColumn("Form", false, 25);

			cols[1] = 	TableColumnFactory.createInputTableColumn("Printing", null, -1, true, false, true, 25);
						cols[1].setCellEditor(new EclipseInputFieldEditor(var_val, 35, true));
						cols[1].setIdentifier(COLUMN_IDS[1]);

			cols[2] = TableColumnFactory.createInputTableColumn("Emailing", null, -1, true, false, true, 25);
					  	cols[2].setCellEditor(new EclipseInputFieldEditor(var_val, 35, true));
						cols[2].setIdentifier(COLUMN_IDS[2]);

			cols[3] = TableColumnFactory.createInputTableColumn("Faxing", null, -1, true, false, true, 25);
						cols[3].setCellEditor(new EclipseInputFieldEditor(var_val, 35, true));
						cols[3].setIdentifier(COLUMN_IDS[3]);

		// Array positions 1 to 3 match PRINT_COLUMN, EMAIL_COLUMN and FAX_COLUMN, and their
		// identifiers come from COLUMN_IDS.
		formTable = new EclipseTable(cols);
		((EclipseTableHeader)formTable.getTableHeader()).setSortable(false);

		formTable.setHelpID("formTable");
		formTable.setEditabilityVerifier(new EditabilityVerifier()
	    {
			// A cell is editable only if its row's form name fits the mode and its column fits the
			// column setting; ALL and CONVERSION allow every row. As a side effect it prepares the
			// shared validation for that row.
			@Override
            public boolean verifyEditability(int row, int col)
			{
				//*** Sales or Purchasing? ***//
				if(mode == Modes.SALES)
				{
					// The form name is the display value of column 0, which is the column inserted
					// during loading.
					if(!formTable.getDisplayValueAt(row, 0).startsWith("Sales"))
					{
						return false;
					}
				}
				else if(mode == Modes.PURCHASING)
				{
					if(!formTable.getDisplayValueAt(row, 0).startsWith("Purchasing"))
					{
						return false;
					}
				}
				else if(mode == Modes.TRANSFERS)
				{
				    if(!formTable.getDisplayValueAt(row, 0).startsWith("Transfer"))
				    {
				        return false;
				    }
				}
				//Otherwise every row is valid

			    //*** Column editabilty settings ***//
				if(columns == Columns.PRINTING)
				{
					// With Columns.ALL this whole block is skipped, so all three output columns
					// stay editable.
					if(col != PRINT_COLUMN)
					{
						return false;
					}
				}
				else if(columns == Columns.EMAILING)
				{
					if(col != EMAIL_COLUMN)
					{
						return false;
					}
				}
				else if(columns == Columns.FAXING)
				{
					if(col != FAX_COLUMN)
					{
						return false;
					}
				}

				//*** Set up the editor's validation for the form in this row ***//
				var_val.setRow(row);
				TableColumn column = formTable.getColumn(COLUMN_IDS[col]);
				// Table rows start at 0 while valid_forms is indexed from 1, hence row + 1; for
				// example, table row 2 reads valid-forms entry 3.
				String verf = valid_forms.get(row +  1).toString();
				EclipseInputFieldEditor editor = (EclipseInputFieldEditor) column.getCellEditor();
				InputField field = (InputField) editor.getEditor();
				if (field != null)
				{
					// A non-empty entry gives the editor a non-empty validation string; an empty
					// one clears the validation and the conversion. Either way the field's button
					// is rebuilt to match.
					if(!verf.toString().equals(""))
					{
						field.setMultipleInputIDConvert("");
						var_val.setValidationString("Yes there is something");
						field.recreateButton();
					}
					else
					{
						var_val.setValidationString("");
						var_val.setConversion("");
						field.recreateButton();
					}
				}

				return true;
			}
        });
		formTable.addTableInputChangeListener(new TableInputChangeListener()
		{
			@Override
			public void inputValueChanged(TableInputChangeEvent evt)
			{
				// If the new value is a standard type, just change the value and
				// move along. If it is user-defined, mark the cell as overridden.
				int row = evt.getRow();
				int col = evt.getColumn();

				// The cell's ID is looked up in the standard list; a negative position means the
				// type is user-defined, and the cell is marked overridden so it shows in bold.
				int id = Tools.uniInt(formTable.getIDValueAt(row, col));
				int pos = Tools.locate(id,standardIDs,1);

				if(pos < 0)
				{
					formTable.setOverridenValueAt(true, evt.getRow(), evt.getColumn(), false);
				}
				// Set for every edit, even a standard value; this is what changesMade reports.
				changed_flag = true;
			}
		});

		formTable.setNewOk(false);
		formTable.setDeleteOk(false);

		// The bold styling refers to the overridden flag, which is stored in subvalue 3 of a cell
		// during loading.
		JLabel customNote = new JLabel("<html><i><font color=\"blue\">Non-standard form types display in bold.</font></i></html>");
		customNote.setHorizontalAlignment(SwingConstants.CENTER);
		customNote.setHorizontalTextPosition(SwingConstants.CENTER);

		tablePanel = new JPanel(new BorderLayout(0, 5));
		tablePanel.add(customNote, BorderLayout.NORTH);
		tablePanel.add(formTable.getScrollContainer(), BorderLayout.CENTER);
	}

	protected void setTableData()
	{
		// The field printStyle is passed, so the table shows the print-style record only when
		// neither a ledger nor an entity is set.
		formTable.setData(getFormDataForPrintStyle(printStyle));
	}

	protected EDynArray getFormDataForPrintStyle(String printStyle)
	{
		EDynArray formData;

		// The source is chosen in the same priority order that saveTableData uses to write back.
		if(ledger != null)
		{
			formData = setTableDataFromLedger();
		}
		else if (entity != null)
		{
			formData = setTableDataFromCustomer();
		}
		else if(printStyle != null && !printStyle.isEmpty())
		{
			formData = setTableDataFromPrintStyle(printStyle);
		}
		else if(defaultControl != null)
		{
			formData = setTableDataFromDefault();
		}
		else
		{
			return new EDynArray();
		}

		// A source that yields null still gets its form-name rows, because the empty array is
		// filled in below.
		if(formData == null)
		{
			formData = new EDynArray();
		}

		// valid_forms is refreshed on each load that has a source; the editability verifier and
		// VariationValidation both index into it by table row.
		EDynArray valid_forms_rec = Tools.readControlRecord("ECLIPSE.FORMS.VALID.FORMS");
		this.valid_forms = valid_forms_rec.get(1).raise(1);

		int colCount = 4;

		//Conversion mode only uses the Sales types plus the Purchasing order types
		if (mode == Modes.CONVERSION)
		{
			// The list is rebuilt as all valid forms whose names start with Sales, followed by the
			// two purchasing entries added after the loop.
			EDynArray convForms = new EDynArray();
			String formName = "";

			for (int row = 1; row <= valid_forms.dcount(); row++)
			{
				formName = valid_forms.get(row).toString();

				if (formName.startsWith("Sales"))
				{
					convForms.set(-1, formName);
				}
			}

			convForms.set(-1, "Purchasing Order");
			convForms.set(-1, "Purchasing Direct");

			// Only the printing column, column 2 of the row, is checked for non-standard IDs here.
			colCount = 2;
			valid_forms = convForms;
		}

		// loop through list of valid forms types
		for (int row = 1; row <= valid_forms.dcount(); row++)
		{
			try
			{
				// Inserts the form name as column 1, ahead of the stored columns; cleanTableData
				// deletes it again before saving.
				formData.insert(row, 1, valid_forms.get(row));

				for(int col = 2; col <= colCount; col++)
				{
					// Subvalue 1 of the cell holds the type ID. For example, a cell of 7 with
					// standard IDs 1, 2 and 3 gives a negative position, and the cell is flagged.
					String temp = formData.get(row, col, 1).toString();
					int id = Tools.uniInt(temp);

					// If the ID is not on the list of standard IDs, then we know it's a user defined type
					int pos = Tools.locate(id,standardIDs,1);
					if(pos < 0)
					{
						formData.set(row, col, 3, "1");
					}
				}
			}
			catch (NullPointerException e)
			{
				//no row to set
			}
		}

		return formData;
	}

	public boolean isFormDataForPrintStyleFilled(String printStyle)
	{
		EDynArray formDataRec = setTableDataFromPrintStyle(printStyle);

		if (formDataRec == null)
		{
			return false;
		}

		// Removes the three delimiter characters, so a record that holds only delimiters counts as
		// not filled.
		String convertedString = Tools.replace(Tools.replace(Tools.replace(formDataRec, Character.valueOf('\u00fc'), ""), Character.valueOf('\u00fd'), ""), Character.valueOf('\u00fe'), "");

		return !convertedString.equals("");
	}

	protected EDynArray setTableDataFromLedger()
	{
		// The value is raised by two levels so that the row, column and subvalue indexes used in
		// loading line up; setLedgerFromTableData lowers it by two before storing.
		return ledger.getEField(Ledger.PRINT_STYLE).raise(2);
	}

	protected EDynArray setTableDataFromCustomer()
	{
		return entity.getField(Entity.FORM_TYPE_OVRD).raise(1);
	}

	protected EDynArray setTableDataFromPrintStyle(String formPrintStyle)
	{
		String id = "ECLIPSE.FORMS.PSTYLES.CONV~" + formPrintStyle;
		return Tools.readRecord("WORK.MISC", id);
	}

	protected EDynArray setTableDataFromDefault()
	{
		// The form types are kept in field 13 of the control record; setDefaultFromTableData
		// writes them back there.
		return defaultControl.raise(13, 1);
	}

	public boolean getUpdateOtherGens()
	{
		return updateOtherGens;
	}

	public void setUpdateOtherGens(boolean updateOtherGens)
	{
		this.updateOtherGens = updateOtherGens;
	}

	/**
	 * Store the current data in the table to the appropriate location.
	 */
	public void saveTableData()
	{
		// Nothing is saved when no source is set.
		if (ledger != null)
		{
			setLedgerFromTableData(formTable.getData());
		}
		else if (entity != null)
		{
			setEntityFromTableData(formTable.getData());
		}
		else if (printStyle != null && !printStyle.isEmpty())
		{
			setPrintStyleFromTableData(formTable.getData());
		}
		else if (defaultControl != null)
		{
			setDefaultFromTableData(formTable.getData());
		}
	}

	protected void setLedgerFromTableData(EDynArray formData)
	{
		// Strips the form-name column and the overridden flags in place before the data is lowered
		// and stored.
		cleanTableData(formData);
		formData = new EDynArray(Tools.trim(formData.lower(2), '\u00fd', 2));

		// The other generations are updated before the current ledger field is written, because
		// updateChangedForms compares against the stored PRINT_STYLE value as the old data.
		if(updateOtherGens)
		{
			CopyGenIterator iterator = new CopyGenIterator();

			while (iterator.hasNext())
			{
				int genToUpdate = iterator.next();

				updateChangedForms(genToUpdate, formData);
			}
		}
		// Writes the cleaned and lowered data to the current generation.
		ledger.setField(Ledger.PRINT_STYLE, formData);
	}

	private void updateChangedForms(int genToUpdate, EDynArray newFormData)
	{
		EDynArray oldFormData = ledger.getEField(Ledger.PRINT_STYLE);
		EDynArray genFormData = ledger.getEField(Ledger.PRINT_STYLE, genToUpdate);

		// Get the number of unique forms (printing, emailing, faxing) to be processed.
		int oldFormCount = oldFormData.dcount(1, 1);
		int newFormCount = newFormData.dcount(1, 1);
		int formCount = (oldFormCount > newFormCount) ? oldFormCount : newFormCount;

		// These loops drill down into the EDynArray structure to get to a method of output
		// for a particular form, at which point that method is compared between the previous
		// and current values.
		//
		for(int i = 1; i <= formCount; i++)
		{
			EDynArray oldFormTypes = oldFormData.get(1, 1, i).raise(3);
			EDynArray newFormTypes = newFormData.get(1, 1, i).raise(3);
			EDynArray genFormTypes = genFormData.get(1, 1, i).raise(3);

			int oldMethodCount = oldFormTypes.dcount();
			int newMethodCount = newFormTypes.dcount();
			int methodCount = (oldMethodCount > newMethodCount) ? oldMethodCount : newMethodCount;

			for(int j = 1; j <= methodCount; j++)
			{
				// An entry is treated as changed when any of its three subvalues differs. Only
				// changed entries are copied into the other generation, so settings the user did
				// not touch keep that generation's own values.
				if (!(oldFormTypes.get(j, 1).equals(newFormTypes.get(j, 1)) &&
					oldFormTypes.get(j, 2).equals(newFormTypes.get(j, 2)) &&
					oldFormTypes.get(j, 3).equals(newFormTypes.get(j, 3))))
				{
					genFormTypes.set(j, newFormTypes.get(j));
				}

			}
			// The updated types are lowered back into place before the whole field is written to
			// that generation.
			genFormData.set(1, 1, i, genFormTypes.lower(3));
		}
		ledger.setField(Ledger.PRINT_STYLE, genToUpdate, genFormData);
	}

	protected void setEntityFromTableData(EDynArray formData)
	{
		cleanTableData(formData);
		// Trimmed at the same level as the ledger and print-style saves.
		entity.setField(Entity.FORM_TYPE_OVRD, Tools.trim(formData.lower(1), '\u00fd', 2));
	}

	protected void setPrintStyleFromTableData(EDynArray formData)
	{
		cleanTableData(formData);
		String id = "ECLIPSE.FORMS.PSTYLES.CONV~" + printStyle;
		Tools.writeRecord("WORK.MISC", id, Tools.trim(formData, '\u00fd', 2));
	}

	protected void setDefaultFromTableData(EDynArray formData)
	{
		cleanTableData(formData);
		// Only the in-memory control record is updated; this method does not write it anywhere.
		defaultControl.set(13, formData.lower(1));
	}

	private void cleanTableData(EDynArray formData)
	{
		// Three output columns are cleared normally; conversion data has only the printing column.
		int colCount = 3;

		if (mode == Modes.CONVERSION)
		{
			colCount = 1;
		}

		for (int row = 1; row <= formData.dcount(); row++)
		{
			// After this delete, the output columns shift to positions 1 to 3, which is why the
			// loop below starts at 1.
			formData.delete(row, 1); // remove the form name column

			// unset the "Overridden" flag if it was set
			for(int col = 1; col <= colCount; col++)
			{
				formData.set(row, col, 3, "");
			}
		}
	}

	/**
	 * Validates an entered type against the valid-forms entry of the row set by the editability
	 * verifier.
	 */
	private class VariationValidation extends Validation
	{
	    private int row = -1;

	    public VariationValidation()
	    {
	        super("", "");
	    }

	    public void setRow(int row)
	    {
	        this.row = row;
	    }

	    @Override
        public int validate(InputField field, Object word, boolean help, String validation_mode)
	    {
	        // Before any row has been set, validation returns 1 without doing any check.
	        if(row < 0)
	        {
	            return 1;
	        }

	        // The row's valid-forms entry is added as the final argument of the validation string,
	        // so each form is checked against its own entry.
	        String verf = valid_forms.get(row+1).toString();
	        Validation val = new Validation();
	        val.setValidationString("S:VERF.EFORMS.FORM,,,,"+verf);

	        return val.validate(field, word, help, validation_mode);
	    }
	}

	/**
	 * Lists the other generations of the ledger that setLedgerFromTableData copies changed form
	 * settings into, as 1-based generation numbers.
	 */
	public class CopyGenIterator implements Iterator<Integer>
	{
		Vector<Integer> resultList = new Vector<>();
		private Iterator<Integer> wrappedIterator;

		public CopyGenIterator()
		{
			// One status per generation; position i in the array is generation i + 1.
			String[] genStatuses = ledger.getAllGensEField(Ledger.ORDER_STATUS).toString().split("\u00fd");
			boolean isSourceDirect = "Y".equals(ledger.getField(Ledger.ORDER_STATUS));
			String orderMode = ledger.getMode();

			for(int i = 0; i < genStatuses.length; i++)
			{
				String status = genStatuses[i];
				// A generation is open when it has no invoice ID and its status is not one of the
				// characters in "$X".
				boolean isOpenGen = "".equals(ledger.getField(Ledger.INVOICE_ID, i + 1));
				isOpenGen = isOpenGen & !"$X".contains(status);

				if(isOpenGen)
				{
					// For sales orders, only generations whose Y status matches the current
					// generation's are kept, so direct and non-direct generations are not mixed;
					// other modes keep every open generation.
					if("S".equals(orderMode))
					{
						if(isSourceDirect)
						{
							if("Y".equals(status))
							{
								resultList.add(i + 1);
							}
						}
						else
						{
							if(!"Y".equals(status))
							{
								resultList.add(i + 1);
							}
						}
					}
					else
					{
						resultList.add(i + 1);
					}
				}
			}
			// The current generation is excluded because setLedgerFromTableData writes it itself.
			resultList.removeElement(ledger.getGen());
			wrappedIterator = resultList.iterator();
		}

		@Override
        public boolean hasNext()
		{
			return wrappedIterator.hasNext();
		}

		@Override
        public Integer next()
		{
			return wrappedIterator.next();
		}

		@Override
        public void remove()
		{
			wrappedIterator.remove();
		}
	}

	/**
	 * Fills standardIDs by calling the subroutine and reading its first argument back.
	 */
	private void getStandardIDs()
    {
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("FORMS.GET.STANDARD.IDS", 1);
            subr.call();
            standardIDs = new EDynArray(subr.getArg(0));
        }
        catch (SessionException se)
        {
            // On failure, standardIDs keeps its previous value.
            LOGGER.error("Call to FORMS.GET.STANDARD.IDS failed", se);
        }
    }

    protected ContentPane parent;
    protected Ledger ledger;
    protected Entity entity;
    protected String printStyle;
    protected EDynArray defaultControl;
    protected JPanel tablePanel;

    /**
     * Only the ledger save reads this flag, to decide whether other generations get the changed
     * entries.
     */
    protected boolean updateOtherGens = false;

    private EDynArray valid_forms;
    private EclipseTable formTable;
    private VariationValidation var_val;
    /**
     * Set by any cell edit and cleared by setDefaults, setControlRecord, setPrintStyle and
     * clearChangesFlag.
     */
    private boolean changed_flag;
	private EDynArray standardIDs;

	/**
	 * ALL and CONVERSION leave every row editable; the other three restrict rows by form-name
	 * prefix.
	 */
	private enum Modes
	{
		ALL,
		SALES,
		PURCHASING,
		TRANSFERS,
		CONVERSION
	};

	private enum Columns
	{
		ALL,
		PRINTING,
		EMAILING,
		FAXING
	};

	/**
	 * ALL leaves every output column editable; only the print-style constructor changes it, to
	 * PRINTING.
	 */
	private Modes mode = Modes.ALL;
	private Columns columns = Columns.ALL;

	/**
	 * Index 0 is the form-name column; indexes 1 to 3 match the output column constants below.
	 */
	private static final String[] COLUMN_IDS = {"FORM", "PRINTING", "EMAILING", "FAXING"};
	private static final int PRINT_COLUMN = 1;
	private static final int EMAIL_COLUMN = 2;
	private static final int FAX_COLUMN   = 3;

	private static final Logger LOGGER = Logger.getLogger(EclipseFormsTypesTable.class.getName());
}
