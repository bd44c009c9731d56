/*
 * Builds a freight comparison screen with a branch filter, a view selector and an Update button
 * above a seven-column table, and launches the matching printed report. initContent creates the
 * inputs first, then the table, then places them in the header, so branch and updateButton exist
 * before layout uses them. The three table views share one column array: each keeps Branch and the
 * four freight figures, and the second and third add Customer or Ship Via. The selected view is
 * looked up by position and mapped to one of three record view IDs.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This is the report that compares actual and recommended freight by branch, customer and ship via.
 */

public class SprcReportFreight extends SprcAbstractReport {
	private static final Logger LOGGER = Logger.getLogger(SprcReportBranch.class);
	/**
	 * Size of the column array that createTable builds; indices 0 to 6 are filled there.
	 */
	private static final int STANDARD_COLUMN_COUNT = 7;

	private JScrollPane scrollpane;

	private BranchInputField branch;

	private EButton updateButton;

    /**
     * viewSelection is an inherited field that this method places but does not create.
     */
    protected void initContent()
    {
    	createInputs();

        scrollpane = createTable();
 
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel headerPanel = new JPanel(new GridBagLayout());
        // Row 0 holds the Branch label and field. Row 1 holds the view label, the view selector
        // and, in column 2, the Update button.
        GridBagConstraints c = Tools.createConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0.5d;
        c.insets = new Insets(5,5,2,5);
        headerPanel.add(new JLabel("Branch"),c);
        c.gridx = 1;
        c.weightx = 0.4d;
        headerPanel.add(branch,c);
        c.gridy = 1;
        c.gridx = 0;
        c.weightx = 0;
        headerPanel.add(new JLabel("Select View"),c);
        c.gridx = 1;
        c.weightx = 0.6d;
        headerPanel.add(viewSelection,c);
        c.gridx++;
        c.weightx = 0;
        c.anchor = GridBagConstraints.CENTER;
        headerPanel.add(updateButton,c);
        headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,2,0,2),BorderFactory.createTitledBorder("")));

        mainPanel.add(headerPanel,BorderLayout.NORTH);
        mainPanel.add(scrollpane, BorderLayout.CENTER);
        mainPanel.add(createStatusBar(), BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        
        // Starts on the first name that getTableViews returns.
        viewSelection.setValue("Overall");
    }

    /**
     * Focus moves from branch to viewSelection to updateButton and then wraps back to branch,
     * forming a closed loop.
     */
    public void setComponentOrder()
    {
    	//set the focus traversal order for this screen
        getContentPane().setComponentAfter(branch, viewSelection);
        Component previous = viewSelection;
       	getContentPane().setComponentAfter(previous, updateButton);
        getContentPane().setComponentAfter(updateButton, branch);
    }
	
    protected JScrollPane createTable()
	{
        // Sets the inherited column count before the array is sized from it.
        COLUMN_COUNT = STANDARD_COLUMN_COUNT;
        EclipseTableColumn[] cols = new EclipseTableColumn[COLUMN_COUNT];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Branch",false,10);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Customer", false, 20);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Ship Via", false, 20);
        
        cols[3] = TableColumnFactory.createNumberColumn("Actual Freight", 2, 2, false, true, false, true, 15);
        cols[4] = TableColumnFactory.createNumberColumn("Recommended Freight", 2, 2, false, true, false, true, 15);
        cols[5] = TableColumnFactory.createNumberColumn("Gap$", 2, 2, false, true, false, true, 10);
        cols[6] = TableColumnFactory.createNumberColumn("Gap%", 0, 0, false, true, false, true, 10);

        // Each view lists indices into cols. Overall shows 0 and 3-6, Customer adds column 1, and
        // Ship Via adds column 2. Each view's name is read by position from row 1 of
        // getTableViewNames.
        TableView[] views = new TableView[3];
        views[0] = new TableView(getTableViewNames().get(1,1).toString(),new int[]{0,3,4,5,6});
        views[1] = new TableView(getTableViewNames().get(1,2).toString(),new int[]{0,1,3,4,5,6});
        views[2] = new TableView(getTableViewNames().get(1,3).toString(),new int[]{0,2,3,4,5,6});
       
        return getScrollPane(cols,null,views);
	}

    //get the runnable that will actually output the report
	protected Runnable getReportingRunnable(final int printOption)
	{
		String title = "Strategic Pricing Freight Analysis";
		// Row 1 holds, in order: the branch display text, the result of lower(1) on the branch
		// value, and the selected view ID.
		EDynArray temp_params = new EDynArray();
		
		temp_params.set(1,1,branch.getDisplayString());
		temp_params.set(1,2,branch.getValue().lower(1));
		temp_params.set(1,3,viewSelection.getID());
		
		// The Runnable captures parent, parameters and title as they stand when this method runs,
		// and reads no field of this screen when it runs.
		final ContentPane parent = getContentPane();
		final EDynArray parameters = new EDynArray(temp_params);
		
		Runnable report = new Runnable() {
			public void run()
			{
				PhantomExecute.startReport(parent, printOption, title,
						"SPRC.PHR.REP.FREIGHT", parameters,null, "", null, false);
			}
		};
		return report;
	}

	//define the input fields
	private void createInputs()
	{
		branch = new BranchInputField("BranchSelection",20, true, false, false);
		branch.setValue("ALL");

		updateButton = new EButton("updateButton","Update");
		updateButton.setMnemonic('p');
		// The screen itself receives the button's clicks, so it must be an ActionListener through
		// its superclass.
		updateButton.addActionListener(this);
		updateButton.setMargin(new Insets(0,10,0,10));
	}
	
	/**
	 * Always allows the select to run, with no input checked first.
	 */
	protected boolean runSelectAllowed()
    {
		return true;
    }
	
	/**
	 * Only the branch ID is passed, at position 1.
	 */
	protected EDynArray inputData()
	{
		EDynArray u = new EDynArray();
		
		u.set(1,branch.getID());
	
		return u;
	}
	
	/**
	 * Example: if the second view name is selected, locate returns 2 and the ID is FROA.CUS. Any
	 * other position leaves the ID empty.
	 */
	protected String getRecordViewID()
	{
		String viewID = "";
		int pos = getTableViewNames().locate(viewSelection.getID(),1,1);
		
		switch (pos)
		{
			case 1 : viewID = "FROA"; break;
			case 2 : viewID = "FROA.CUS"; break;
			case 3 : viewID = "FROA.SVIA"; break;
		}
		
		return viewID;
	}
	
	protected Logger getLogger()
	{
		return LOGGER;
	}
	
	/**
	 * getViewCount must return at least 3, or the assignments below throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected String[] getTableViews()
	{
		String[] views = new String[getViewCount()];
		
		views[0] = "Overall";
		views[1] = "Customer";
		views[2] = "Ship Via";
		
		return views;
	}
	
	protected int getViewCount()
	{
		return 3;
	}

}
