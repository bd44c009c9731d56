package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Viewer for the Container Packing Log.
 */
public class CartonPackingLogViewer extends ContentPane 
{
	/**
	 * Creates a new LogViewer to view log data
	 * @param cartonId Carton ID
	 * @param cartonNumber Carton Number
	 * @param branch Carton Branch ID
	 */
	public CartonPackingLogViewer(String cartonId, String cartonNumber, String branch)
	{
		// The title is fixed; the carton ID, number and branch are kept unchanged and sent on
		// every refresh.
		super("Carton Packing Log Viewer");
		this.cartonId = cartonId;
		this.cartonNumber = cartonNumber;
		this.branch = branch;
	}
	
	/** Initializes the viewer interface. */
	@Override
    public void initContent()
	{
		setLayout(new BorderLayout());
		add(createHeaderPanel(), BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}
	
	/** Overrides the frameOpened() method to be sure that the table has the focus. */
	@Override
    public void frameOpened(EclipseFrameEvent ev)
	{
		// The log is loaded every time the frame opens, before focus moves to the table, so the
		// table is already filled when it takes focus.
		getLogData();
		table.requestFocus();
	}
	
	/**
	 * Makes the necessary updates based on the action selected.
	 * @param ev Event that occurred
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
        // Exit comes from the File menu and Refresh from the refresh button; any other command is
        // ignored.
        if (cmd.equals("Exit"))
        	closeWindow();
        else if (cmd.equals("Refresh"))
        	getLogData();
	}
	
	/** Gets and sets the log data */
	public void getLogData()
	{
		// The table is cleared before the call, so an error or an empty result leaves no old rows
		// on screen.
		table.clearTable();
		try
		{
			// The subroutine takes seven arguments. 0 to 2 name the carton, 3 and 4 are the user
			// and as-of-date filters from the header, 5 returns the rows and 6 returns an error
			// message.
			EclipseSubroutine subr = new EclipseSubroutine("PACK.LOG.GET.DATA", 7);
			subr.setArg(0, cartonId);
			subr.setArg(1, cartonNumber);
			subr.setArg(2, branch);
			subr.setArg(3, userInput.getID());
			subr.setArg(4, dateInput.getID());
			subr.call();
			String errMsg = subr.getArg(6);
			// Any text in argument 6 counts as a failure and shows a general message. The table
			// stays empty.
			if (!errMsg.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("LogGetError", CartonPackingLogViewer.this, "Error retrieving change log entries");
				return;
			}
			//Initialize the log data
			EDynArray logData = new EDynArray(subr.getArg(5));
			// Sorting and selecting the first cell are done only when rows came back, so
			// selectCellAt(0,0) never runs on an empty table.
			if (!logData.toString().equals(""))
			{
				table.setData(new EDynArray(subr.getArg(5)));
				// setData does not keep the sort, so it is set again after each load: Date (column
				// 1) first, then Time (column 2).
				table.setSort(tableSort);
				table.selectCellAt(0,0);
			}
		}
		catch (Exception ex)
		{
			// Any failure in the call or while loading shows the error dialog. The extra detail
			// the dialog returns is logged with it.
			String msg = "Unable to read change log data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);			
			LOGGER.error(msg, ex, addlInfo);
		}
	}
			   
   	/** Closes the window. */
	@Override
    public void closeWindow()
	{
	  	closeWindow(false);
	}
	
	/**
	 * Creates the header panel with the user and date inputs and the refresh button.
	 * @return the new panel
	 */
	protected JPanel createHeaderPanel()
	{
		userInput = new InputField("User ID", new Validation("S:VERF.USER.ID", "MCU"), 20, true);
		userInput.setPreferredWidth(10);

		dateInput = new DateInput("As of Date", true);
		dateInput.setPreferredWidth(10);
		
		// Create the refresh button
		refreshButton = new EButton("Refresh", "Refresh", 'R', this);
		refreshButton.setMargin(new Insets(0, 10, 0, 10));
		refreshButton.setHoverEnabled(true);
		refreshButton.setToolTipText("Click to Refresh the Information on This Screen");
		
		JLabel userLabel = new JLabel("User");
		// With setLabelFor, the mnemonic on each label moves focus to its input field.
		userLabel.setDisplayedMnemonic('s');
		userLabel.setLabelFor(userInput);
		
		JLabel dateLabel = new JLabel("As of Date");
		dateLabel.setDisplayedMnemonic('D');
		dateLabel.setLabelFor(dateInput);
		
		JPanel panel = new JPanel(new GridBagLayout());					
		GridBagConstraints gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.WEST;
		// RELATIVE places each part to the right of the one before in row 0. Only the two inputs
		// take spare width, half each.
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = 0;
		gc.weightx = 0;
		panel.add(userLabel, gc);
		gc.weightx = 0.5;
		panel.add(userInput, gc);

		gc.weightx = 0;
		panel.add(dateLabel, gc);
		gc.weightx = 0.5;
		panel.add(dateInput, gc);
		
		gc.weightx = 0;
		panel.add(refreshButton, gc);
		
		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}
	
	/**
	 * Creates the panel that contains the table used to display the log entries.
	 *
	 * @return the new panel
	 */
	protected JPanel createTablePanel()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		int col = -1;
		// Columns 0 to 4 are used by index below: view 0-3, sort 1 and 2, filter 3. Reordering
		// them changes all three.
		cols[++col] = TableColumnFactory.createReadOnlyColumn("User", false, 10);
		cols[++col] = TableColumnFactory.createDateColumn("Date", false, 10);
		cols[++col] = TableColumnFactory.createReadOnlyColumn("Time", new EclipseTimeRenderer(), false, 15);
		cols[++col] = TableColumnFactory.createReadOnlyColumn("Description", true, 50);
		cols[++col] = TableColumnFactory.createReadOnlyColumn("Branch", false, 8);
		
		TableView[] views = new TableView[1];
		// The default view shows columns 0 to 3. Branch (4) is defined but is not in this view.
		views[0] = new TableView("Default View", new int[]{0, 1, 2, 3});
		viewManager = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(viewManager, false, false, false);
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(10);
		table.setHelpID("cartonPackingLogViewer");
		
		//Create and apply the sort
		tableSort = new TableSortDescriptor();
		tableSort.addColumn(1, 1);
		tableSort.addColumn(2, 1);

		// The filter field works on the Description column and uses the same sort descriptor as
		// the loaded data.
		FilterFieldContainer filterFieldContainer = table.getFilterFieldContainerForColumn(3, tableSort);
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(filterFieldContainer.getPanel(), BorderLayout.NORTH);
		tablePanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		
		return tablePanel;
	}

	/**
	 * @return the status bar
	 */
	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		EclipseLabel cartonLabel = new EclipseLabel("", cartonNumber);
		bar.add("Carton Number: ", cartonLabel, 0.8);
		bar.add(table.getLineInfoComponent(), 8, 0.0);
		
		return bar;
	}
	
	/**
	 * Creates the menus for this frame.
	 * @return The menus to use with this frame.
	 */
	@Override
	public Component[] getExternalMenus()
	{
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		// The item's command "Exit" is handled in actionPerformed.
		menus[0].addItem("Exit", 120, 123, this);
		return menus;
	}
	
    /**
     * This method is called by the eclipse framework to see if this Eclipse frame has menus
     * to be put on the main frame.  Returning <code>true</code>
     * means that {@link #getExternalMenus()} will be called to retrieve the menus.  Return
     * <code>false</code> for a frame that doesn't need to add more menus (or add any
     * menus itself such as dialogs).
     * @return If there are menus to be put on the main frame for this particular Eclipse frame.
     */
    @Override
	public boolean hasExternalMenus()
    {
        // Returning true makes the framework call getExternalMenus.
        return true;
    }
    
	private DefaultViewManager viewManager;
	private InputField dateInput;
	private EButton refreshButton;
	private InputField userInput;
	private EMenu[] menus;
	private EclipseTable table;
	private TableSortDescriptor tableSort;
	private String cartonId;
	private String cartonNumber;
	private String branch;
	
	private static final String CLASS_NAME = CartonPackingLogViewer.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
