/*
 * Builds a filter panel and a results table for Eclipse Forms log statistics. Pressing Update
 * sends the start and end dates, optional times, document type and report type to the server
 * subroutine QUEUE.FILTER.EFLA, then loads the rows it returns into an eight-column table sorted
 * on its first column. Double-clicking a row passes the chosen dates and that row's first-column
 * ID to the parent diagnostics switcher's error view. Three File menu entries open the upload,
 * purge and extract dialogs. Changing either date enables the time fields when the two dates match
 * and disables them otherwise, and only enabled times are sent.
 */
package com.obnedor.queues;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.maintenance.forms.EclipseFormsDiagnostics;
import com.obnedor.maintenance.forms.EclipseFormsLogAnalyzerPurge;
import com.obnedor.maintenance.forms.EclipseFormsLogAnalyzerUpload;
import com.obnedor.maintenance.forms.EclipseFormsLogExtract;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class EclipseFormsLogAnalyzerQueue extends Switchable implements ActionListener, InputChangeListener
{
	private EclipseTable table;
	private DateInput startDateInput;
	private DateInput endDateInput;
	private InputField startTime;
	private InputField endTime;
	private InputField docType;
	private InputField typeOfReport;
	private EButton updateButton;
	private EMenuItem uploadMenu;
	private EMenuItem purgeMenu;
	private EMenuItem extractMenu;
	private EclipseFormsDiagnostics parentSwitcher;
	private final static Logger LOGGER = Logger.getLogger(EclipseFormsLogAnalyzerQueue.class);

	/**
	 * The parent switcher is kept so that a double-click can call its error view; init then builds
	 * the whole layout.
	 */
	public EclipseFormsLogAnalyzerQueue(EclipseFormsDiagnostics parentSwitcher)
	{
		super();

		this.parentSwitcher = parentSwitcher;

		init();
	}


	/**
	 * The items are kept in fields so that actionPerformed can recognize them by event source;
	 * each call creates new items and overwrites the fields, so only the last set returned is
	 * dispatched.
	 */
	protected JMenuItem[] getAdditionalFileMenuItems()
	{
		EMenuItem[] items = new EMenuItem[3];

		this.uploadMenu = new EMenuItem("Eclipse Forms Log Upload");
		this.uploadMenu.setMnemonic('U');
		this.uploadMenu.setAccelerator(KeyStroke.getKeyStroke('U', Event.CTRL_MASK, false));
		this.uploadMenu.addActionListener(this);
		items[0] = this.uploadMenu;
		
		this.purgeMenu = new EMenuItem("Eclipse Forms Log Purge");
		this.purgeMenu.setMnemonic('P');
		this.purgeMenu.setAccelerator(KeyStroke.getKeyStroke('P', Event.CTRL_MASK, false));
		this.purgeMenu.addActionListener(this);
		items[1] = this.purgeMenu;
		
		this.extractMenu = new EMenuItem("Extract Data");
		this.extractMenu.setMnemonic('E');
		this.extractMenu.setAccelerator(KeyStroke.getKeyStroke('E', Event.CTRL_MASK, false));
		this.extractMenu.addActionListener(this);
		items[2] = this.extractMenu;
		
		return items;
	}

	public String getTitle()
	{
		return "Eclipse Forms Log Analyzer Queue";
	}

	protected void init()
	{
		// removeAll lets init run again; the table survives because it is created only while null,
		// whereas the input panel and all its fields are rebuilt.
		removeAll();

		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.NORTH);
		if (this.table == null)
		{
			createTable();
		}
		add(this.table.getScrollContainer(), BorderLayout.CENTER);
	}

	private JPanel createInputPanel()
	{
		JPanel p1, p;
		GridBagConstraints gc;

		// Both dates default to today, so the time fields start enabled; the listeners let
		// inputValueChanged react to later date edits.
		this.startDateInput = new DateInput("startDateInput", new Date(), true);
		this.startDateInput.setPreferredWidth(10);
		this.startDateInput.addInputChangeListener(this);
		
		this.endDateInput = new DateInput("endDateInput", new Date(), true);
		this.endDateInput.setPreferredWidth(10);
		this.endDateInput.addInputChangeListener(this);
		
		// The time fields have no listener; they are only read by getParameters, and only while
		// enabled.
		this.startTime = new InputField("startTimeInput", new TimeValidation(false), 20, true);
		this.startTime.setPreferredWidth(10);
		this.endTime = new InputField("endTimeInput", new TimeValidation(false), 20, true);
		this.endTime.setPreferredWidth(10);
		
		EDynArray ids = new EDynArray();
		
		ids.append("Ship Ticket");
		ids.append("Pick Ticket");
		ids.append("Invoice");
		ids.append("Manifest");
		ids.append("Acknowledgement");
		ids.append("Bid");
		ids.append("Routing Ticket");
		ids.append("Transfer Shipper");
		ids.append("PO Direct");
		ids.append("PO Receiving");
		ids.append("Batch Invoices");
		ids.append("Check");
		ids.append("Purchase Order");
		ids.append("Transfer Order");
		ids.append("Order Summary");
		ids.append("Hold File");
		ids.append("Work Order");
		ids.append("Statement");
		ids.append("Extract");
		ids.append("PDF Output");
		
		// The twenty names above form the Document Type choices, and the chosen ID is sent as
		// parameter 5.
		DataValidation docTypeVal = new DataValidation(ids.lower(1));
		this.docType = new InputField("docTypeInput", docTypeVal, -1, true, "Document Type", "");
		this.docType.setPreferredWidth(10);
		
		// The codes N, P and W pair in order with the three labels, and the report starts on N;
		// the chosen code is sent as parameter 6.
		DataValidation typeOfReportVal = new DataValidation(new EDynArray("N\u00fdP\u00fdW"), new EDynArray("Number of Documents\u00fdAvg Processing Time(in Seconds)\u00fdAvg Waiting Time(in Seconds)"));
		this.typeOfReport = new InputField("typeOfReportInput", typeOfReportVal, -1, false);
		this.typeOfReport.setValue("N", "Number of Documents");
		this.typeOfReport.setPreferredWidth(10);
		this.typeOfReport.addInputChangeListener(this);
		
		// actionPerformed recognizes this button by the command string "Update", not by its
		// source.
		this.updateButton = new EButton("updateButton", "Update");
		this.updateButton.setMnemonic('p');
		this.updateButton.addActionListener(this);

		// Row 0 holds start date, start time and document type; row 1 holds end date, end time and
		// report type, followed by the Update button in column 3, which is neither stretched nor
		// weighted as heavily.
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		p1 = new JPanel(new GridBagLayout());
		p1.add(createTitledBox("Start Date", this.startDateInput), gc);
		gc.gridx++;
		p1.add(createTitledBox("Start Time", this.startTime), gc);
		gc.gridx++;
		p1.add(createTitledBox("Document Type", this.docType), gc);
		gc.gridx++;
		
		// add the fields to the second row of the panel
		gc.gridy++;
		gc.gridx = 0;
		p1.add(createTitledBox("End Date", this.endDateInput), gc);
		gc.gridx++;
		p1.add(createTitledBox("End Time", this.endTime), gc);
		gc.gridx++;
		p1.add(createTitledBox("Type of Report", this.typeOfReport), gc);
		gc.gridx++;
		gc.weightx = 0.3;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		p1.add(this.updateButton, gc);
		
		p = new JPanel(new GridBagLayout());
		GridBagConstraints g = Tools.createConstraints();
		g.weightx = 1.0;
		p.add(p1, g);

		return p;
	}

	protected JPanel createTitledBox(String title, java.awt.Component component)
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(component, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));

		return p;
	}

	/**
	 * Column 0 holds the type label and the other seven are numeric totaled columns.
	 */
	private void createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[8];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Type", false, 15);
		cols[1] = TableColumnFactory.createNumberColumn("Printed", 2, 0, false, 10);
		cols[1].setIsTotaled(true);
		cols[2] = TableColumnFactory.createNumberColumn("Faxed", 2, 0, false, 10);
		cols[2].setIsTotaled(true);
		cols[3] = TableColumnFactory.createNumberColumn("Emailed", 2, 0, false, 10);
		cols[3].setIsTotaled(true);
		cols[4] = TableColumnFactory.createNumberColumn("Attached", 2, 0, false, 10);
		cols[4].setIsTotaled(true);
		cols[5] = TableColumnFactory.createNumberColumn("Errored", 2, 0, false, 10);
		cols[5].setIsTotaled(true);
		cols[6] = TableColumnFactory.createNumberColumn("PDF", 2, 0, false, 10);
		cols[6].setIsTotaled(true);
		cols[7] = TableColumnFactory.createNumberColumn("Total", 2, 0, false, 10);
		cols[7].setIsTotaled(true);

		// Only double-clicks are intercepted; every other release goes to the default handling so
		// that normal selection keeps working.
		this.table = new EclipseTable(cols, false, true, true)
		{
			public void mouseReleased(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					showErrorSwitchable();
				}
				else
				{
					super.mouseReleased(e);
				}
			}
		};
	}

	private void showErrorSwitchable()
	{
		// The dates are taken from the inputs at click time, not from the last Update, so they can
		// differ from the range the table shows.
		this.parentSwitcher.flipToErrorView(this.startDateInput.getDate(), this.endDateInput.getDate(), this.table.getIDValueAt(this.table.getSelectedRow(), 0));
	}

	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		// Update is matched by command string, while the menu items are matched by the object that
		// fired the event.
		if (cmd.equals("Update"))
		{
			update();
		}
		else if (evt.getSource().equals(this.uploadMenu))
		{
			uploadMenuAction();
		}
		else if (evt.getSource().equals(this.purgeMenu))
		{
			purgeMenuAction();
		}
		else if (evt.getSource().equals(this.extractMenu))
		{
			extractMenuAction();
		}
	}
	
	/**
	 * Each menu action builds a new dialog instance and shows it with showDialog's flag set to
	 * true.
	 */
	private void purgeMenuAction()
	{
		EclipseFormsLogAnalyzerPurge efPurge = new EclipseFormsLogAnalyzerPurge();
		
		EclipseWindowController.showDialog(getContentPane(), efPurge, true);
	}
	
	private void uploadMenuAction()
	{
		EclipseFormsLogAnalyzerUpload efUploader = new EclipseFormsLogAnalyzerUpload();
		
		EclipseWindowController.showDialog(getContentPane(), efUploader, true);
	}
	
	private void extractMenuAction()
	{
		EclipseFormsLogExtract efExtract = new EclipseFormsLogExtract();
		
		EclipseWindowController.showDialog(getContentPane(), efExtract, true);
	}

	public void inputValueChanged(InputChangeEvent e)
	{
		// Example: with start and end both on the same day the time fields are enabled; move the
		// end date to the next day and both are disabled, so getParameters leaves positions 3 and
		// 4 unset.
		if (e.getSource().equals(this.startDateInput) || e.getSource().equals(this.endDateInput))
		{
			if (!this.startDateInput.getValue().equals(this.endDateInput.getValue()))
			{
				this.startTime.setEnabled(false);
				this.endTime.setEnabled(false);
			}
			else
			{
				this.startTime.setEnabled(true);
				this.endTime.setEnabled(true);
			}
		}
	}
	
	private void update()
	{
		// after() is strict, so equal dates pass; only an end date earlier than the start date
		// stops the call and returns focus to the start date.
		if (this.startDateInput.getDate().after(this.endDateInput.getDate()))
		{
			EclipseOptionPane.showErrorMessage("startDateError", getContentPane(), "End Date must be after Start Date");
			this.startDateInput.requestFocus();
			return;
		}
		
		// The subroutine takes two arguments: the parameters go in position 1 and the result rows
		// come back in position 0.
		EclipseSubroutine subr = new EclipseSubroutine("QUEUE.FILTER.EFLA", 2);

		subr.setArg(1, getParameters());

		try
		{
			subr.call();
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling QUEUE.FILTER.EFLA.";
			LOGGER.error(msg, e);
		}

		EDynArray data = new EDynArray(subr.getArg(0));
		this.table.setData(data);
		// The sort is re-applied on every update so that freshly loaded rows are ordered by column
		// 0.
		TableSortDescriptor sort = new TableSortDescriptor();
		sort.addColumn(0, 0);
		this.table.setSort(sort);
	}
	
	private EDynArray getParameters()
	{
		// Positions 1 and 2 hold the start and end dates, 3 and 4 the optional times, 5 the
		// document type ID and 6 the report type code.
		EDynArray params = new EDynArray();

		params.set(1, this.startDateInput.getEclipseDate());
		params.set(2, this.endDateInput.getEclipseDate());
		if (this.startTime.isEnabled())
		{
			params.set(3, this.startTime.getID());
		}
		if (this.endTime.isEnabled())
		{
			params.set(4, this.endTime.getID());
		}
		params.set(5, this.docType.getID());
		params.set(6, this.typeOfReport.getID());

		return params;
	}

	
}
