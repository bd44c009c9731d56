package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Criteria pane for the automatic cash receipt write-off report. Each table row pairs an invoice
 * status code with a maximum dollar amount, a maximum percent and a G/L account.
 */
public class AutoCashReceiptWriteoff extends AbstractReportPane implements TableInputChangeListener, ActionListener
{

	private static final long		serialVersionUID	= -3908503845097530932L;
	private EclipseTable			writeOffTable;
	private BranchInputField		branch;
	private DateInput				startDate;
	private DateInput				endDate;
	/**
	 * Read once, when the pane is constructed. Attribute 1 holds status codes and attribute 2
	 * holds the matching default G/L account IDs, in positions that line up.
	 */
	private EDynArray				defaultGL			= Tools.readControlRecord("AUTO.WRITEOFF.UTIL.XREF");

	/**
	 * Column definitions to be used */

	protected EclipseTableColumn[]	tablecolumns;
	private static final String		CLASS_NAME			= AutoCashReceiptWriteoff.class.getName();
	private static final Logger		LOGGER				= Logger
																.getLogger(CLASS_NAME);

	public AutoCashReceiptWriteoff()
	{
		super("S");
	}

	public void buildComponents()
	{
		setTitle("Automatic Cash Receipt Write Off");
		setLayout(new BorderLayout());

		branch = new BranchInputField("Branch", 20, true, false);
		branch.setAsInitialIDField(true);
		startDate = new DateInput("StartDate", new Date(), true);
		startDate.getEditor().addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{

			}

			@Override
			public void focusLost(FocusEvent e)
			{
				// A non-temporary focus loss copies the start date into an empty end date. A
				// window switch does not, and an end date the user already typed is never
				// overwritten.
				if (!e.isTemporary() && endDate.getID().equals(""))
					endDate.setID(startDate.getID());
			}
		});
		endDate = new DateInput("EndDate", true);
		new StartEndDateVerifier(startDate, endDate, this);

		InputPanel main = new InputPanel();
		main.add(new JLabel(branch.getBranchLabel()), branch);
		main.add(new JLabel("Start Date"), startDate);
		main.add(new JLabel("End Date"), endDate);
		add(main, BorderLayout.NORTH);
		buildTable();

	}

	private void buildTable()
	{
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());

		// Define a lookup on each of the codes currently found in the
		// "VALID.USER.INV.STATUSES" control record
		EDynArray validStats = new EDynArray(Tools
				.readControlRecord("VALID.USER.INV.STATUSES").get(1));
		DataValidation statusValidation = new DataValidation(validStats);

		// GL Validation: Successful Conversion
		Validation glValidation = new Validation("S:VERF.GL,AR~",
				"CALL SEL.CONV.GL.ID");

		EclipseTableColumn[] columns =
		{
			TableColumnFactory.createInputTableColumn(
					"Invoice Status Code", statusValidation, -1, true, false),
			TableColumnFactory.createNumberColumn("Maximum Dollar", 10, 2, 2,
					true, 13),
			TableColumnFactory.createNumberColumn("Maximum Percent", 2, 0, 0,
					true, 5),
			TableColumnFactory.createInputTableColumn("G/L Account",
					glValidation, -1, true, false)
		};

		// The table starts with no data. Its row count includes a trailing blank entry row, which
		// getParameterList skips.
		writeOffTable = new EclipseTable(columns, true);
		writeOffTable.addTableInputChangeListener(this);
		writeOffTable.setEnterToTabMap();
		writeOffTable.setVisibleRowCount(4);
		writeOffTable.setHelpID("writeOffTable");

		p.add(writeOffTable.getScrollContainer(), BorderLayout.CENTER);
		add(p, BorderLayout.CENTER);

		EDynArray writeOffData = new EDynArray();
		writeOffTable.setData(writeOffData);
	}

	/**
	 * This method handles work for determining the
	 * correct G/L Account based on invoice status code that is entered in the
	 * table.
	 */
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		// Only edits in the status code column trigger a lookup. When the code is found in the
		// defaults record, the G/L account column (index 3) is filled in.
		int row = evt.getRow();
		int col = evt.getColumn();

		// Is the status code column being changed? ("Invoice Status Code")
		if (col == 0)
		{
			// Get the status code entered for this row
			String glCode = writeOffTable.getDisplayValueAtAbsolute(row, col);

			// Is the first column of defaults equal to this?
			int pos = defaultGL.locate(glCode, 1, 1);
			// locate returns a 1-based position, so a value of 0 or less means the code has no
			// default account and the row is left alone.
			if (pos > 0)
			{
				try
				{
					// Get the matching default account
					int glAccount = defaultGL.get(2, pos).toInt();
					// Convert the gl account ID to a gl description
					String glDisp = Tools.oconv(glAccount, "TGENLED;X;3;3");

					// Set the account ID and description in this row
					writeOffTable.setIDValueAt(glAccount, row, 3, false);
					// Both the ID and the display value are set, so that validation and
					// getParameterList see the account ID while the user sees its description.
					writeOffTable.setDisplayValueAt(glDisp, row, 3, false);
				}
				catch (SessionException e)
				{
					// If the conversion fails, the error is logged and the row keeps whatever G/L
					// account it had before.
					LOGGER.error("Error converting G/L account ID", e);
				}
			}
		}
	}

	/**
	 * Method getPhantomRoutine() - See abstract method
	 * in AbstractReportPane.
	 * @return String
	 * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
	 */
	protected String getPhantomRoutine()
	{
		return "CR.PHR.AUTO.WRITEOFF";
	}

	/**
	 * Method getReportTitle() - See abstract method
	 * in AbstractReportPane.
	 * @return String
	 * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
	 */
	protected String getReportTitle()
	{
		return "Automatic Cash Receipt Write Off";
	}

	/**
	 * Method runReportAllowed() - See abstract method
	 * in AbstractReportPane.
	 * @return boolean
	 * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
	 */
	protected boolean runReportAllowed()
	{

		// Make sure the user doesn't leave the start and end dates empty
		String inputErrors = new String("");
		// Placeholder focus target. It is replaced by whichever date field is found empty, and the
		// end date wins if both are empty.
		InputField returnInp = new InputField("returnInp");
		Boolean returnToTable = false;

		if ((startDate.getID().equals("")) || (startDate.getID() == null))
		{
			inputErrors += "Start Date\n";
			returnInp = startDate;
		}

		if (endDate.getID().equals(""))
		{
			inputErrors += "End Date\n";
			returnInp = endDate;
		}

		// Row checks stop at the first failure and report only that one. If row 0 has no code,
		// dollar or percent, the table counts as empty.
		int rowCt = writeOffTable.getRowCount();
		for (int i = 0; i < rowCt; i++)
		{
			String writeOffCode = writeOffTable.getIDValueAt(i, 0).toString();
			String writeOffDlr = writeOffTable.getIDValueAt(i, 1).toString();
			String writeOffPct = writeOffTable.getIDValueAt(i, 2).toString();
			String glAcct = writeOffTable.getIDValueAt(i, 3).toString();

			if (writeOffCode.equals("") && writeOffDlr.equals("")
					&& writeOffPct.equals("") && (i == 0))
			{
				inputErrors += "Invoice Status Code\n";
				returnToTable = true;
				break;
			}
			// A row with a status code or a G/L account needs a dollar or a percent limit. For
			// example, a code with a G/L account but no limits fails here.
			if (!(writeOffCode.equals("") && glAcct.equals("")))
				if (writeOffDlr.equals("") && writeOffPct.equals(""))
				{
					inputErrors += "Maximum Dollar or Maximum Percent\n";
					returnToTable = true;
					break;
				}
			// A row with a dollar or percent limit needs a G/L account.
			if (!(writeOffDlr.equals("") && writeOffPct.equals("")))
				if (glAcct.equals(""))
				{
					inputErrors += "G/L Account\n";
					returnToTable = true;
					break;
				}
		}

		if (!inputErrors.equals(""))
		{
			showErrorMsg(inputErrors);
			// Table errors send focus to the table; otherwise focus goes to the last empty date
			// field.
			if (returnToTable)
			{
				writeOffTable.requestFocus();
			}
			else
			{
				returnInp.requestFocus();
			}
			return false;
		}
		return true;
	}

	public void showErrorMsg(String what_error)
	{
		EclipseOptionPane.showMessageDialog("showErrorMsg", this,
				"Missing Required Field(s): \n" + what_error, getTitle(),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Method hasPrintAbility() - See abstract method
	 * in AbstractReportPane.
	 * @return boolean
	 * @see com.obnedor.reports.AbstractReportPane#hasPrintAbility()
	 */
	public boolean hasPrintAbility()
	{
		return false;
	}

	/**
	 * Method hasHoldAbility() - See abstract method
	 * in AbstractReportPane.
	 * @return boolean
	 * @see com.obnedor.reports.AbstractReportPane#hasHoldAbility()
	 */
	public boolean hasHoldAbility()
	{
		return false;
	}

	/**
	 * Method getParameterList() - See abstract method
	 * in AbstractReportPane.
	 * @return EDynArray
	 * @see com.obnedor.reports.AbstractReportPane#getParameterList()
	 */
	protected EDynArray getParameterList()
	{
		// Parameter layout: 1 is the start date, 2 the end date, 3.1 the branch IDs lowered one
		// level, 3.2 the branch display, and 4 the selection criteria. Attributes 5 to 8 carry the
		// table columns, one value per row.
		EDynArray parameters = new EDynArray();
		parameters.set(1, startDate.getID());
		parameters.set(2, endDate.getID());
		parameters.set(3, 1, (new EDynArray(branch.getID())).lower(1));
		parameters.set(3, 2, branch.getDisplayString());
		parameters.set(4, getSelectionCriteria());

		// Add the rows for each of the auto write off columns
		// Subtract one from rowCt so we don't take the last row (null row)
		int rowCt = writeOffTable.getRowCount();
		int colCt = writeOffTable.getColumnCount();
		// The last row is the blank entry row and is left out. With 3 rows, rows 0 and 1 go into
		// values 1 and 2 of attributes 5 to 8.
		for (int i = 0; i < (rowCt - 1); i++)
			for (int j = 0; j < colCt; j++)
			{
				String writeOffValue = writeOffTable.getIDValueAt(i, j)
						.toString();
				parameters.set((j + 5), (i + 1), writeOffValue);
			}

		return parameters;
	}

	/**
	 * Method addAdditionalFileMenuItems().
	 * @return EMenuItem[]
	 * @see com.obnedor.reports.AbstractReportPane#addAdditionalFileMenuItems()
	 */

	protected EMenuItem[] addAdditionalFileMenuItems()
	{
		EMenuItem[] addlMenus =
		{
			new EMenuItem("Preview", 119)
		};
		// This pane handles the Preview item itself, via actionPerformed.
		addlMenus[0].addActionListener(this);
		return addlMenus;
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (runReportAllowed())
		{
			// Preview is validated like a normal run and only starts the report when
			// runReportAllowed passes.
			PhantomExecute.startReport(this, 2, getReportTitle(),
					getPhantomRoutine(), getParameterList(), null,
					column_setup_type);
		}
	}

	/**
	 * Method getColumnSelectionPrefixCode().
	 * @return String
	 * @see com.obnedor.reports.AbstractReportPane#getColumnSelectionPrefixCode()
	 */
	public String getColumnSelectionPrefixCode()
	{
		return "CR.PHR.AUTO.WRITE";
	}

}
