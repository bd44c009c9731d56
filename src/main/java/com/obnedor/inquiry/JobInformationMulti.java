/*
 * Shows a customer's job and ship-to accounts in one table, with A/R, aging and exposure figures.
 * Entering a customer, or opening with a preset customer, calls AR.GET.JOB.INFO.MULTI. The
 * returned rows are kept in tableData, and the two checkboxes filter that list into the table
 * without a new call. Popup items and the Download button are routed through actionPerformed by
 * their command strings. initContent must run before frameOpened or inputValueChanged, since those
 * use the fields it creates.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.FileUtils;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableDataParser;
import com.obnedor.table.TableView;
import com.obnedor.table.TextTableDataParser;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JobInformationMulti extends ContentPane implements InputChangeListener, ActionListener
{

	/**
	 * Full, unfiltered rows from the last successful subroutine call; setTableData filters from
	 * this and never changes it.
	 */
	private EDynArray tableData = new EDynArray();
	private InputField customer_input;
	private EMenu[] menus;
	private EclipseTable jobTable;
	private EclipseStatusBar status_bar;
	private DefaultViewManager viewManager;
	private String cus_id, aod, xtype;
	private boolean bt_only;
	/**
	 * Passed unchanged to the subroutine and to each JobInformation dialog; the constructor keeps
	 * it non-null.
	 */
	private EDynArray partial_auth;


	public JobInformationMulti(String cus_id, String aod, String xtype, boolean bt_only, EDynArray partial_auth)
	{
		// An empty type is replaced with "DEFAULT" before it is stored, so getData and
		// JobInformation always get a non-empty value.
		if(xtype.isEmpty())
		{
			xtype = "DEFAULT";
		}
		// Replaced with an empty array so later calls never receive null here.
		if(partial_auth == null)
		{
			partial_auth = new EDynArray();
		}

		this.cus_id = cus_id;
		this.aod = aod;
		this.xtype = xtype;
		this.bt_only = bt_only;
		this.partial_auth = partial_auth;
	}

	/**
	 * Preforms:
	 * <ul>
	 * <li>the layout for all the components on the screen
	 * <li>instantiates the globally accessable components
	 * </ul>
	 */
	public void initContent()
	{
		setLayout(new BorderLayout(5, 5));
		add(initUpperContent(), BorderLayout.NORTH);
		add(initTableContent(), BorderLayout.CENTER);
		status_bar = new EclipseStatusBar();
		status_bar.setSize(200, 20);
		// customer_label is filled in by getData after each successful load, so it stays blank
		// until data arrives.
		status_bar.add("Customer : ", customer_label, 0.4d);
		add(status_bar,BorderLayout.SOUTH);

		EDynArray name;

		// A preset customer found in ENTITY locks the input; frameOpened takes that disabled state
		// as the signal to load data at once.
		if(cus_id != null) {
			name = Tools.readRecord("ENTITY", cus_id, 1);
			if(name != null) {
				customer_input.setValue(cus_id, name.toString());
				customer_input.setEnabled(false);
			}
		}
	}


	/**
	 * Invoked when the value of an input field is changed.
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		// A customer change reloads from the server, but an empty ID does not, so the table keeps
		// its rows. A checkbox change only refilters the rows already in tableData.
		if(e.getSource().equals(customer_input))
		{
			cus_id = e.getNewID();
			if(!cus_id.isEmpty())
			{
				getData();
			}
		}
		else if(e.getSource().equals(jobChkBox))
		{
			setTableData();
		}
		else if(e.getSource().equals(shipToChkBox))
		{
			setTableData();
		}
	}


	/**
	 * Invoked when the frame is opened.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		// Runs after initContent, so a disabled input means a valid preset customer was loaded;
		// otherwise the screen waits for the user to enter an ID.
		if(customer_input != null && !customer_input.isEnabled())
		{
			getData();
		}
		else
		{
			setIDOnly(true);
			customer_input.requestFocus();
		}
	}


	private void getData()
	{
		try
		{
			// Argument positions 0 to 4 are inputs and position 5 returns the rows.
			EclipseSubroutine subr = new EclipseSubroutine("AR.GET.JOB.INFO.MULTI", 6);
			subr.setArg(0, cus_id);
			subr.setArg(1, aod);
			subr.setArg(2, xtype);
			// The flag goes as "1" when set and as an empty string when not.
			subr.setArg(3, bt_only ? "1" : "");
			subr.setArg(4, partial_auth);
			subr.call();

			// On SessionException this line is not reached, so tableData keeps its old rows, or
			// stays empty if nothing loaded before.
			tableData = new EDynArray(subr.getArg(5));

			// The current checkbox states apply at once to the new data.
			setTableData();

			// This is set only after a successful load, so on failure the label still shows the
			// previous customer.
			customer_label.setText(cus_id);
		}
		catch(SessionException e) {
			String msg = "Failed to complete call to subroutine AR.GET.JOB.INFO.MULTI";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}


	private void setTableData()
	{
		// If neither box is checked, this stays empty and the table is cleared.
		EDynArray filterData = new EDynArray();

		// With both boxes checked, the table gets tableData itself rather than a filtered copy.
		if(jobChkBox.isSelected() && shipToChkBox.isSelected())
		{
			filterData = tableData;
		}
		else if(jobChkBox.isSelected())
		{
			// Rows are read by 1-based position; field 21 holds the value shown in the Type column
			// (index 20), for example "Job" or "Ship-To".
			for(int i = 1; i <= tableData.dcount(); i++)
			{
				if(tableData.get(i, 21).equals("Job")) filterData.append(tableData.get(i));
			}
		}
		else if(shipToChkBox.isSelected())
		{
			for(int i = 1; i <= tableData.dcount(); i++)
			{
				if(tableData.get(i, 21).equals("Ship-To")) filterData.append(tableData.get(i));
			}
		}

		// These are the two IDs registered as valid screen IDs in initTableContent. They are
		// refreshed on every filter, so the table always gets the current customer.
		setActiveID("ENTITY_ID", cus_id);
		setActiveID("ACTIVE_ID", cus_id);

		jobTable.setActiveIDList(getActiveIDs());
		jobTable.setData(filterData);
	}


	private Component initUpperContent()
	{
		JPanel upperComponent = new JPanel();
		upperComponent.setLayout(new BoxLayout(upperComponent, BoxLayout.X_AXIS));
		upperComponent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		InputPanel customerPanel = new InputPanel();

		// This listener must be added for inputValueChanged to fire getData.
		customer_input = new InputField("Customer", new Validation("S:VERF.CUS.ID", ""), 35, false);
		customer_input.addInputChangeListener(this);
		customer_input.setAsInitialIDField(true);
		customerPanel.add(new JLabel("Customer"), customer_input);

		jobChkBox = new EclipseCheckBox("Job Accts", "Job Accts", true);
		jobChkBox.addInputChangeListener(this);

		shipToChkBox = new EclipseCheckBox("Ship To Accts", "Ship To Accts", true);
		shipToChkBox.addInputChangeListener(this);


		// "Download to Excel" is the command that actionPerformed matches to start the export.
		EButton downExcel = new EButton("Download", "Download to Excel", 'D', this);
		downExcel.setIcon(ImageLoader.getImageIcon("xls.png"));

		upperComponent.add(customerPanel);
		upperComponent.add(jobChkBox);
		upperComponent.add(shipToChkBox);
		upperComponent.add(downExcel);

		return upperComponent;
	}


	private Component initTableContent()
	{
		// The label string is split into positions 1 to 6, which become the headings of the
		// current and five past-due aging columns.
		EDynArray age_labels = new EDynArray(getLabels());

		EclipseTableColumn[] cols = new EclipseTableColumn[22];
		cols[0]  = TableColumnFactory.createReadOnlyColumn        ("Home Br",         false, 6);
		cols[1]  = TableColumnFactory.createReadOnlyColumn        ("Job Name",        false, 20);
		cols[2]  = TableColumnFactory.createReadOnlyColumn        ("State",           false, 10);
		cols[3]  = TableColumnFactory.createNumberColumn          ("Open Order",      2, 0, false, true, false, true, 10);
		cols[4]  = TableColumnFactory.createDateColumn            ("Last Ship Date",  false, 10);
		cols[5]  = TableColumnFactory.createReadOnlyColumn        ("Lien Days",       false, 10);
		cols[6]  = TableColumnFactory.createDateColumn            ("Est. Lien Date",  false, 10);    // est lien date
		cols[7]  = TableColumnFactory.createNumberColumn          ("Total A/R",       2, 0, false, true, false, true, 10);
		cols[8]  = TableColumnFactory.createNumberColumn          (age_labels.get(1).toString(),      2, 0, false, true, false, true, 10); // current bal
		cols[9]  = TableColumnFactory.createNumberColumn          (age_labels.get(2).toString(),      2, 0, false, true, false, true, 10); // past due bal 1
		cols[10] = TableColumnFactory.createNumberColumn          (age_labels.get(3).toString(),      2, 0, false, true, false, true, 10); // past due bal 2
		cols[11] = TableColumnFactory.createNumberColumn          (age_labels.get(4).toString(),      2, 0, false, true, false, true, 10); // past due bal 3
		cols[12] = TableColumnFactory.createNumberColumn          (age_labels.get(5).toString(),      2, 0, false, true, false, true, 10); // past due bal 4
		cols[13] = TableColumnFactory.createNumberColumn          (age_labels.get(6).toString(),      2, 0, false, true, false, true, 10); // past due bal 5

    cols[14] = TableColumnFactory.createNumberColumn          ("Sales",           2, 0, false, true, false, true, 10);           // sales
    cols[15] = TableColumnFactory.createNumberColumn          ("Total Job Exp.",  2, 0, false, true, false, true, 10);    // total job exp
    cols[16] = TableColumnFactory.createNumberColumn          ("Job Limit",       2, 0, false, true, false, true, 10);         // job limit
    cols[17] = TableColumnFactory.createNumberColumn          ("Total Job Exp. %",2, 0, false, true, false, true, 10);   // total job exp %
    cols[18] = TableColumnFactory.createNumberColumn          ("Credit Limit",    2, 0, false, true, false, true, 10);       // credit limit
    cols[19] = TableColumnFactory.createNumberColumn          ("Credit Avail",    2, 0, false, true, false, true, 10);       // credit avail
    cols[20] = TableColumnFactory.createReadOnlyColumn        ("Type",            false, 10);        // job or ship-to

    cols[21] = TableColumnFactory.createNumberColumn          ("PB Open Order",  2, 0, false, true, false, true, 10);

    // Job Limit (16), Total Job Exp. % (17) and the text or date columns are not totaled.
    cols[3].setIsTotaled(true);  // open order
    cols[7].setIsTotaled(true);  // total ar
    cols[8].setIsTotaled(true);  // current aging bucket
    cols[9].setIsTotaled(true);  // past due aging bucket 1
    cols[10].setIsTotaled(true); // past due aging bucket 2
    cols[11].setIsTotaled(true); // past due aging bucket 3
    cols[12].setIsTotaled(true); // past due aging bucket 4
    cols[13].setIsTotaled(true); // past due aging bucket 5
    cols[14].setIsTotaled(true); // sales
    cols[15].setIsTotaled(true); // total Job Exp
    cols[18].setIsTotaled(true); // credit limit
    cols[19].setIsTotaled(true); // credit avail
    cols[21].setIsTotaled(true);

		// Each view lists column indexes in display order, so one column can appear in several
		// views. For example, Job Exposure shows PB Open Order (21) right after Open Order (3).
		TableView[] views = new TableView[3];
		views[0] = new TableView("Default",           new int[]{0,1,2,3,4,5,6,7});
		views[1] = new TableView("A/R Aging",         new int[]{0,1,2,3,4,6,7,8,9,10,11,12,13});
		views[2] = new TableView("Job Exposure",      new int[]{0, 1, 2, 3, 21, 14, 15, 16, 17, 4, 5, 6, 7, 18, 19});


		// Both IDs go in row 1, and setTableData sets both to the current customer.
		EDynArray validScreenIDs = new EDynArray();
		validScreenIDs.set(1,1, "ACTIVE_ID");
		validScreenIDs.set(1,2, "ENTITY_ID");

		this.viewManager = new DefaultViewManager(cols, views, this, validScreenIDs);
		jobTable = new EclipseTable(viewManager, false, false, true, true);
		// The popup labels double as the action commands that actionPerformed compares against.
		jobTable.addPopupItem("Single A/R Job Information", this, true);
		jobTable.addPopupItem("Customer Maintenance", this);
		jobTable.setHelpID("jobInformationMultiTable");
		jobTable.installTableResizeManager();
		return jobTable.getScrollContainer();
	}



	private String getLabels()
	{
		// Labels are cached for the session under this key; the subroutine runs only when the
		// cache is empty or missing.
		String aging_labels = (String)StaticDataManager.getData("AR_AGING_BUCKET_NAMES");
		if(aging_labels == null || aging_labels.equals(""))
		{
			EclipseSubroutine subr = new EclipseSubroutine("AR.AGING.BUCKET.NAMES",2);
			// Argument 1 is the request flag and argument 0 carries back the names; after a
			// SessionException the empty or null cached value is returned as is.
			subr.setArg(1,"1");
			try
			{
				subr.call();
				aging_labels = subr.getArg(0);
				StaticDataManager.setData("AR_AGING_BUCKET_NAMES", aging_labels, true, false);
			}
			catch(SessionException e)
			{
				String msg = "Error encountered while calling AR.AGING.BUCKET.NAMES.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
		return aging_labels;
	}


	public String getTitle()
	{
		return "A/R Job Information";
	}



	/**
	 * Returns true signifing the menu items should be created outside
	 * of this frame.
	 */
	public boolean hasExternalMenus()
	{
		return true;
	}


	/**
	 * Returns the menu items that coorespond to this frame at the
	 * time of invocation.
	 */
	public Component[] getExternalMenus()
	{
		// Menus are built once on first request and then reused.
		if(menus == null) createMenus();
		return menus;
	}



	protected void createMenus()
	{
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addExitItem(this);
	}


	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("Exit"))
		{
			closeWindow();
		}
		else if(e.getActionCommand().equals("Single A/R Job Information"))
		{

			// Column 20 is the Type column; for a ship-to row the item does nothing. Column 1
			// supplies the ID passed to the single-job dialog.
			if(jobTable.getIDValueAt(jobTable.getSelectedRow(), 20).toString().equals("Job"))
			{
				EclipseWindowController.showDialog(this,
							    new JobInformation(jobTable.getIDValueAt(jobTable.getSelectedRow(), 1).toString(), aod, xtype, bt_only, partial_auth),
							    false);
			}
		}
		else if(e.getActionCommand().equals("Download to Excel"))
		{
			downloadToExcel();
		}
		else if(e.getActionCommand().equals("Customer Maintenance"))
		{
			// Unlike the single-job item, this opens for any row type, using the ID in column 1.
			EclipseWindowController.createWindow(this,
				      new CustomerMaint(jobTable.getIDValueAt(jobTable.getSelectedRow(), 1).toString()));
		}
	}


	private void downloadToExcel()
	{
		// The starting folder comes from the save_path setting of the table's content pane, and
		// the chosen folder is stored back on this pane.
		ContentPane parent = jobTable.getContentPane();
		EFileChooser chooser = new EFileChooser(parent.getScreenSetting("save_path"),
							JobInformationMulti.class);

		EclipseSuffixFileFilter excelFilter =
			   new EclipseSuffixFileFilter("Excel File (.xls)", "xls");

		chooser.addChoosableFileFilter(excelFilter);
		// With the accept-all filter removed, the .xls filter is the only choice offered.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(excelFilter);

		int ans = chooser.showSaveDialog(this);
			// A cancelled or failed dialog ends the export before any setting is saved.
			if(ans != JFileChooser.APPROVE_OPTION)
			{
				return;
			}
		setScreenSetting("save_path", chooser.getCurrentDirectory().getAbsolutePath());

		File file = chooser.getSelectedFile();

		// An existing file is written over only when the user answers Yes.
		if(file.exists())
		{

			String msg = file.getName() + " already exists.  Overrite the existing file?";
			int opt = EclipseOptionPane.showConfirmDialog("overwrite_confirm", parent, msg,
									      parent.getTitle(),
									      EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if(opt != EclipseOptionPane.YES_OPTION)
			{
				return;
			}
		}

		String name = file.getName();
		// An extension is added only when the name has no dot: "report" becomes "report.xls",
		// while "report.v2" stays as it is.
		if(name.indexOf(".") < 0)
		{
			file = new File(file.getAbsolutePath() + ".xls");
			name = file.getName();
		}

		// Exports the table's data in text form through TextTableDataParser.
		TableDataParser parser = new TextTableDataParser(jobTable, false);
		try
		{
			FileUtils.writeFile(file, parser.parseTableData());
			// After a successful write, the new file is opened at once; a write failure is shown
			// and logged, and nothing is opened.
			FileRegistry.openFile(this, file.getAbsolutePath());
		}
		catch(IOException e)
		{
			String msg = "Error encountered while writing the table data to disk.";
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}




	// **************************** components list

	private JLabel customer_label = new JLabel();
	/**
	 * These are created in initUpperContent; setTableData reads them, so it must not run before
	 * that.
	 */
	private EclipseCheckBox jobChkBox;
	private EclipseCheckBox shipToChkBox;

	private static final String CLASS_NAME = JobInformation.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
