/*
 * Shows open order and open bid totals for a branch, an as-of date and a status, in two number
 * grids. initContent builds three areas: the input row, the two grids, and an OK button. The
 * grids' column arrays are kept in fields so that update can rename the middle columns later.
 * Pressing Update sends the three input ids to a host subroutine, then loads the headings and data
 * it returns into both grids. frameOpened sets the as-of date and needs asof_input, which
 * initContent creates.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/*************************************************************************************
		Class Name:		OpenBusinessSummary.java

		General Description:  	This class allows the user to view information
					about open orders and bids based on various 
					criteria.
*************************************************************************************/

public class OpenBusinessSummary extends ContentPane
{


/**
 * Open order grid, loaded from attribute 1 of the subroutine's data result; bid_grid takes
 * attribute 2.
 */
private DataGrid order_grid;
private DataGrid bid_grid;

private InputField status_input;
private DateInput asof_input;
private BranchInputField branch_input;

/**
 * Columns of order_grid. Elements 1 to 3 start with blank headings that update fills in, while
 * elements 0 and 4 keep "Prior" and "After".
 */
private EclipseTableColumn[] cols;
/**
 * Columns of bid_grid. They are separate column objects from cols but get the same headings from
 * update.
 */
private EclipseTableColumn[] cols2;

private EButton update;
private EButton ok;

/*************************************************************************************
	Method 		:	void actionPerformed(ActionEvent ev)
	
	Description	:	Handles the OK and Update buttons.
*************************************************************************************/
public void actionPerformed(ActionEvent ev)
{
    Object	source = ev.getSource();

    // Identity checks against the two buttons; an event from any other source does nothing.
    if (source == ok)
    {
	closeWindow();
    }
    else if (source == update)
    {
	update();
    }

}	// end actionPerformed

/*************************************************************************************
	Method 		:	void update
	
	Description	:	Executes the data retrieval subroutine and populates the
				data grids.
*************************************************************************************/
private void update()
{
    try
    {
	// Five arguments: 0 to 2 carry branch, date and status ids in, and 3 and 4 are read back after
	// the call as headings and data.
	EclipseSubroutine sbr = new EclipseSubroutine("BUSINESS.SUM.OPEN.UPDATE", 5);
	sbr.setArg(0, branch_input.getID());
	sbr.setArg(1, asof_input.getID());
	sbr.setArg(2, status_input.getID());

	sbr.call();

	EDynArray col_hdgs = new EDynArray(sbr.getArg(3));
	EDynArray data = new EDynArray(sbr.getArg(4));

	// Heading positions 1 to 3 go to columns 1 to 3 of both grids, so the two grids always show
	// the same middle headings. For example, col_hdgs.get(2) becomes the header of cols[2] and
	// cols2[2].
	for (int i=1; i<=3; i++)
	{
	    cols[i].setHeaderValue(col_hdgs.get(i));
	    cols2[i].setHeaderValue(col_hdgs.get(i));
	}

	// Each attribute is passed through raise(1) before being loaded.
	order_grid.setData(data.get(1).raise(1));
	bid_grid.setData(data.get(2).raise(1));
    }
    catch (Exception e)
    {
	// Any exception from the call, the parsing or the loading shows the error dialog, then logs
	// the message with the text the dialog returns. A grid whose setData was not reached keeps its
	// earlier data.
	String msg = "Error encountered while calling BUSINESS.SUM.OPEN.UPDATE.";
	String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
	LOGGER.error(msg, e, addlInfo);
    }

}	// end update

/*************************************************************************************
	Method 		:	JPanel createTopPanel
	
	Description	:	Builds the top panel of the header.
*************************************************************************************/
private JPanel createTopPanel()
{
    // Branch
    branch_input = new BranchInputField("Branch", 15, true, false, true);
    branch_input.setPreferredWidth(10);
    branch_input.addInputChangeListener(
        new InputChangeListener()
	{
	    public void inputValueChanged(InputChangeEvent evt)
	    {
		// Update is enabled only while the branch id is non-empty, so the button cannot run update
		// without a branch.
		update.setEnabled(evt.getNewID().length() > 0);
	    }
	});

    // As of
    asof_input = new DateInput("AsOfDate");
    asof_input.setPreferredWidth(10);

    // status
    status_input = new InputField("Status", getStatusValidation(), 25, true);
    status_input.setPreferredWidth(20);

    // labels
    JLabel br_label = new JLabel(branch_input.getBranchLabel());
    JLabel asof_label = new JLabel("As Of");
    JLabel status_label = new JLabel("Status");

    // Update button
    update = new EButton("Update", "Update", 'p', this);	// "'p'", p for update
    // Starts disabled because no branch has been entered yet; the branch listener enables it.
    update.setEnabled(false);

    // panel
    JPanel panel = new JPanel(new GridBagLayout());
    // One constraints object is reused, and gridx is stepped so all seven components sit in one
    // row. The labels and the button get weight 0, and each input gets 0.33, so extra width is
    // shared evenly among the three inputs.
    GridBagConstraints gc = Tools.createConstraints();
    gc.insets.top = 10;

    panel.add(br_label, gc);
    gc.gridx++;
    gc.weightx = 0.33;
    panel.add(branch_input, gc);
    gc.gridx++;
    gc.weightx = 0.0;
    panel.add(asof_label, gc);
    gc.gridx++;
    gc.weightx = 0.33;
    panel.add(asof_input, gc);
    gc.gridx++;
    gc.weightx = 0.0;
    panel.add(status_label, gc);
    gc.gridx++;
    gc.weightx = 0.33;
    panel.add(status_input, gc);
    gc.gridx++;
    gc.weightx = 0.0;
    panel.add(update, gc);


    return panel;
}

/**
 * Builds a validation from two parallel lists, one of one-letter codes and one of full
 * descriptions.
 */
private Validation getStatusValidation()
{
    // used a char/string dynarray in order to keep the characters first,
    // which is needed since we're storing the id as the first character
    EDynArray status_arr = new EDynArray();

    String[] statuses = {
	"S - Ship When Specified",
	"C - Call When Complete",
	"D - Direct",
	"M - Ship Item Complete",
	"W - Call When Specified",
	"H - Ship When Complete",
	"A - Ship When Available",
	"L - Call When Available",
	"P - Pick Up Now"
    };

    // quick fill of an answer array
    for (int i=0; i<statuses.length; i++)
    {
	// Positions are i+1 because EDynArray values here are 1-based. For example, i=0 puts code "S"
	// and "S - Ship When Specified" at position 1 of lists 1 and 2.
	status_arr.set(1, i+1, statuses[i].substring(0,1));
	status_arr.set(2, i+1, statuses[i]);
    }

    // List 1 holds the codes and list 2 the matching descriptions, so the nth code lines up with
    // the nth description.
    return new DataValidation(status_arr.get(1), status_arr.get(2));
}

/*************************************************************************************
	Method 		:	JPanel createCenterPanel
	
	Description	:	Builds the center panel of the header.
*************************************************************************************/
private JPanel createCenterPanel()
{
    // Five columns: "Prior", three untitled columns that update names, and "After". The first
    // column is 15 wide and the rest 7.
    cols = new EclipseTableColumn[5];
    cols[0] = TableColumnFactory.createNumberColumn("Prior", 2, 2, false, 15);
    cols[1] = TableColumnFactory.createNumberColumn("", 2, 2, false, 7);
    cols[2] = TableColumnFactory.createNumberColumn("", 2, 2, false, 7);
    cols[3] = TableColumnFactory.createNumberColumn("", 2, 2, false, 7);
    cols[4] = TableColumnFactory.createNumberColumn("After", 2, 2, false, 7);

    String[] hdgs = { "Sales", "COGS", "GP%" };

    // The same hdgs array is given to both grids.
    order_grid = new DataGrid(cols, hdgs);
    order_grid.setHelpID("orderGrid");
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(order_grid.getScrollContainer(), BorderLayout.CENTER);
    panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""),
								"Open Order Summary", TitledBorder.CENTER,
								 TitledBorder.TOP));

    cols2 = new EclipseTableColumn[5];
    cols2[0] = TableColumnFactory.createNumberColumn("Prior", 2, 2, false, 15);
    cols2[1] = TableColumnFactory.createNumberColumn("", 2, 2, false, 7);
    cols2[2] = TableColumnFactory.createNumberColumn("", 2, 2, false, 7);
    cols2[3] = TableColumnFactory.createNumberColumn("", 2, 2, false, 7);
    cols2[4] = TableColumnFactory.createNumberColumn("After", 2, 2, false, 7);

    bid_grid = new DataGrid(cols2, hdgs);
    bid_grid.setHelpID("bidGrid");
    JPanel panel2 = new JPanel(new BorderLayout());
    panel2.add(bid_grid.getScrollContainer(), BorderLayout.CENTER);
    panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""),
								"Open Bid Summary", TitledBorder.CENTER,
								TitledBorder.TOP));


  
    // main panel
    JPanel mp = new JPanel(new GridLayout(2,1));
    mp.add(panel);
    mp.add(panel2);

    return mp;
}

/*************************************************************************************
	Method 		:	JPanel createBottomPanel
	
	Description	:	Builds the bottom panel of the header.
*************************************************************************************/
private JPanel createBottomPanel()
{
    // OK closes the window through actionPerformed.
    ok = new EButton("OK", "OK", 'O', this);
    JPanel bp = new JPanel();
    bp.add(ok);

    return bp;
}

/*************************************************************************************
	Method 		:	void initContent
	
	Description	:	Initializes the window.
*************************************************************************************/
public void initContent()
{
    setLayout(new BorderLayout());
    // createCenterPanel must run before update can be used, since update writes to cols, cols2 and
    // both grids. The disabled Update button keeps it from running before then.
    add(createTopPanel(), BorderLayout.NORTH);
    add(createCenterPanel(), BorderLayout.CENTER);
    add(createBottomPanel(), BorderLayout.SOUTH);
    setTitle("Open Order/Bid Summary");

}   // end initContent

/*************************************************************************************
	Method 		:	void frameOpened(EclipseFrameEvent evt)
	
	Description	:	Defaults the as-of date to today.
*************************************************************************************/
public void frameOpened(EclipseFrameEvent evt)
{
    // Uses the current system date and time when the window opens, so the as-of input always
    // starts at today.
    asof_input.setDate(Calendar.getInstance().getTime());

}	// end frameOpened

////////////////////////////////////////////////////////////////////
// member variables
///////////////////////////////////////////////////////////////////

private static final String CLASS_NAME = OpenBusinessSummary.class.getName();
/**
 * The logger is named by CLASS_NAME and is used by update's error path together with
 * ErrorLogDialog.
 */
private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
