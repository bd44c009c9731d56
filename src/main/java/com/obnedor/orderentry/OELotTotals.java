/*
 * Shows the lot totals of an order and lets the user prorate them by entering a new last total
 * amount. initContent builds the inputs, the ship-date table and the status bar first; then
 * frameOpened calls init, which fills them from OE.LOT.TOTALS.GET.DATA. An accepted change to
 * last_total_amount goes through inputValueChanged, which validates and confirms it, and then
 * through update. update calls JAVA.OE.LOT.CALC and rewrites the same fields and the table. During
 * that call, SubroutineListener turns any backend question into a Yes/No dialog.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseDateRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OELotTotals extends ContentPane implements InputChangeListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	
	//
	//	Local Data
	
	protected EclipseTableColumn[] columns;
    protected EclipseTable table;
    protected Ledger order;
    protected int qsign;
    protected NumberInput invoiced_amount;
    protected NumberInput open_amount;
    protected NumberInput canceled_amount;
    /**
     * The only input the user can edit. Its change listener starts the proration path.
     */
    protected NumberInput last_total_amount;
    protected NumberInput open_lot_amount;
    protected NumberInput billed_lot_amount; 
    protected NumberInput total_lot_amount;
    /**
     * Not read from the backend: it is computed locally as the invoiced amount plus the open
     * amount.
     */
    protected NumberInput current_total;
    /**
     * Sits in the status bar and stays empty unless init finds an error-free exchange rate other
     * than 1.
     */
    protected ELabel currency_field;
	
	//
	//	Constructors
	
	public OELotTotals(Ledger order)
	{   
		setNoWindowCloseIfUnvalidated(true);
		this.order = order;
		this.qsign = order.getQSign();
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
        // The Exit item is routed to actionPerformed, which closes the window.
        EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("Exit", 'x', 0, this);
		
		return menu;
	}

	@Override
	public String getReturnValue() {
		// Always empty, so callers get no result back from this pane whichever way it closes.
		return "";
	}
	
	public void actionPerformed(ActionEvent e)
	{	
	    String cmd = e.getActionCommand();
	    
	    if( cmd.equals("Exit") )
	    	closeWindow();
	}

	@Override
	public String getTitle() {
		return "Lot Totals";
	}

	protected void init()
	{
		try
		{
		    // Sends the order id and generation in args 0 and 1. Amounts come back in args 2–8,
		    // table rows in arg 9 and currency info in arg 11.
		    OESubroutine subr = new OESubroutine(order.getID(), "OE.LOT.TOTALS.GET.DATA", 12);
		    subr.setArg(0, order.getID());
		    subr.setArg(1, ""+order.getGen());
		    subr.call();
		    
		    //	Get the values.
		    
		    invoiced_amount.setValue(subr.getArg(2));
		    open_amount.setValue(subr.getArg(3));
		    canceled_amount.setValue(subr.getArg(4));
		    open_lot_amount.setValue(subr.getArg(5));
		    billed_lot_amount.setValue(subr.getArg(6));
		    total_lot_amount.setValue(subr.getArg(7));
		    last_total_amount.setValue(subr.getArg(8));
		    // Adds the Tools.uniInt values of the invoiced and open args. For example, "1500" and
		    // "250" give "1750".
		    current_total.setValue(""+(Tools.uniInt(subr.getArg(2))+Tools.uniInt(subr.getArg(3))));
		    
		    //if the user does not have Authority to see cost, then show **** & cannot do costing via last total.
		    if(!OrderTools.orderEntryWriterCostAuth(order))
		    {
	    		current_total.setValue("***");
	    		last_total_amount.setEditable(false);
		    }
		    		    
		    //	Queue up the data for the table to read.
		    
		    table.setData(new EDynArray(subr.getArg(9)));
		    
		    // Reads 1-based positions: 1 is the currency label, 2 the exchange rate, 3 an error
		    // message.
		    EDynArray currInfo = new EDynArray(subr.getArg(11));
		    String currExch = Tools.uniString(currInfo.get(1));
		    double xrate = Tools.uniDouble(currInfo.get(2));
		    String errMsg = Tools.uniString(currInfo.get(3));
		    
		    //	Show the exchange rate when it is not 1.
		    
		    if( errMsg.equals("") && xrate != 1.0 )
		    	currency_field.setText(currExch+" - "+xrate);
		    
		    // When there is an error, no rate is shown; the message is passed through Tools.raise
		    // and shown as a warning.
		    if( !errMsg.equals("") )
		    {
		    	String msg = Tools.raise(errMsg);
			    EclipseOptionPane.showWarningMessage("Currency Issue", this, msg);
		    }
		}
		catch( Exception e )
		{
		    // Failures are only logged, so fields set before the exception keep their new values
		    // and later ones stay blank.
		    LOGGER.error("Failed to complete call to subroutine OE.LOT.TOTALS.GET.DATA.", e);
		}
	}
	
	//
	//
	//	Update Method
	
	/**
	*	Perform the rest of the JSB call in the backend.
	*	@param check_gp, if to check the GP%.
	*/
	public void update(boolean check_gp, EDynArray old_value)
	{
		//
		//	Check whether they can over ride the price.
		
		if( check_gp && !order.isPriceOverrideAllowed(this) )
		{
			// When a GP check is requested and the order denies a price override, the previous
			// value is restored and the backend is not called.
			resetLastTotalAmount(old_value);
			return;
		}
			
		try
		{
		    // Arg 3 carries the new last total after Tools.iconvMR at 2 decimals. Arg 5 is "1"
		    // only when GP checking is wanted. Results come back in arg 4.
		    OESubroutine subr = new OESubroutine(order, "JAVA.OE.LOT.CALC", 6, true);
		    
		    UvSubroutineListener listener = new SubroutineListener();
			// Lets the backend ask the user yes/no questions in the middle of the call.
			subr.setUvSubroutineListener(listener);
		
		    subr.setArg(0, order.getID());
		    subr.setArg(1, ""+order.getGen());
		    subr.setArg(3, ""+Tools.iconvMR(last_total_amount.getID(), 2));
		    if( check_gp )
		    	subr.setArg(5, "1");
		    subr.call();
		    
		    //	Get the values.
		    
		    EDynArray data = new EDynArray(subr.getArg(4));
		    // Unlike init, results arrive as one array: positions 1–7 match init's args 2–8, and
		    // position 8 holds the table rows, expanded with Tools.raise.
		    invoiced_amount.setValue(data.get(1));
		    open_amount.setValue(data.get(2));
		    canceled_amount.setValue(data.get(3));
		    open_lot_amount.setValue(data.get(4));
		    billed_lot_amount.setValue(data.get(5));
		    total_lot_amount.setValue(data.get(6));
		    last_total_amount.setValue(data.get(7));
		    current_total.setValue(""+(Tools.uniInt(data.get(1))+Tools.uniInt(data.get(2))));
		    
		    //	Queue up the data for the table to read.
		    
		    table.setData(new EDynArray(Tools.raise(data.get(8))));
		}
		catch( Exception e )
		{
			// Errors are only printed, so the fields can be left partly updated.
			e.printStackTrace();
		}
	}
	
	private void resetLastTotalAmount( EDynArray oldValue )
	{
		// oldValue is the old ID and old display string that inputValueChanged packs together.
		last_total_amount.setValue(oldValue);
	}
	
	//
	//
	//	InputChangeListener Methods
	
	/**
	*	JSB call to update the amount based on the new price.
	*/
	public void inputValueChanged(InputChangeEvent evt) {
		
		// Changes from any other source are ignored.
		if( last_total_amount.equals(evt.getSource()) )
		{
			double inv_amt = Tools.uniDouble(invoiced_amount.getID());
			double nval = Tools.uniDouble(last_total_amount.getID());
			
			// The new total must exceed a positive invoiced amount. With invoiced 500, an entry of
			// 500 is rejected and 500.01 passes. An invoiced amount of zero or less skips this
			// check.
			if( inv_amt > 0 && nval <= inv_amt )
			{
				EclipseOptionPane.showErrorMessage("inputValueChanged1", this, "Can not prorate below invoice amount");
				// Both the ID and the display string are rolled back, so the field shows the old
				// value again.
				last_total_amount.setID(evt.getOldID());
				last_total_amount.setDisplayString(evt.getOldDisplayString());
				return;
			}
			
		    // Confirm with the user that the prorate will be done
		    // on all open gens.
		    
		    final int op = EclipseOptionPane.showConfirmDialog("inputValueChanged2", this,
                	"Are you sure you want to prorate all open gens?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
               
		    // Any answer but Yes, including closing the dialog, reverts the field.
		    if( op != EclipseOptionPane.YES_OPTION )
		    {
				last_total_amount.setID(evt.getOldID());
				last_total_amount.setDisplayString(evt.getOldDisplayString());
		    	return;
		    }
		    
		    //	Calculate the new values.
		    
		    update(true, 
		    	new EDynArray(evt.getOldID()+"\u00fe"+evt.getOldDisplayString()) );
		}
	}

/***************************************************************************//**
 * Handler to be notified when the frame is opened.
 * 
 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Runs after initContent has created every field that init writes into.
		init();

	}

	@Override
	public void initContent() {
		
		//	Ship dates, status and amounts, displayed in a table.
	    
	    columns = new EclipseTableColumn[3];
	    // The table has three columns: ship date (centered below), status and amount.
	    columns[0] = TableColumnFactory.createDateColumn("Ship Date", false, 10, -1, 13);
	    columns[1] = TableColumnFactory.createReadOnlyColumn("Stat", false, 4, -1, 13);
	    columns[2] = TableColumnFactory.createNumberColumn("Amount", 
	                                                       2, 2, false, 13);
	    
	    table = new EclipseTable(columns, false);
	    table.setHelpID("OELotTotalsTable");
	    
	    ((EclipseDateRenderer)columns[0].getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
	    
		JScrollPane pane = new JScrollPane(table);
		Dimension dim = table.getPreferredScrollableViewportSize();
		// Sets the table viewport to six rows high.
		dim.height = 6 * table.getRowHeight();
		pane.setPreferredSize(dim);
	    
	    //	The input fields.
		
		open_amount = new NumberInput("open_amount", 2, 2, true);
	    open_amount.setNegativesAllowed(true);
	    invoiced_amount = new NumberInput("invoiced_amount",2,2,true);
	    canceled_amount = new NumberInput("canceled_amount", 2, 2, true);
	    canceled_amount.setNegativesAllowed(true);
	    open_lot_amount = new NumberInput("open_lot_amount", 2, 2, true);
	    open_lot_amount.setNegativesAllowed(true);
	    total_lot_amount = new NumberInput("total_lot_amount", 2, 2, true);
	    total_lot_amount.setNegativesAllowed(true);
	    billed_lot_amount = new NumberInput("billed_lot_amount", 2, 2, true); 
	    billed_lot_amount.setNegativesAllowed(true);
	    // Built with a different constructor from the other inputs, and negatives are not enabled
	    // on it.
	    last_total_amount = new NumberInput("last_total_amount", 2, true);
	    current_total = new NumberInput("current_total", 2, 2, true);
	    current_total.setNegativesAllowed(true);
	    
	    dim = invoiced_amount.getPreferredSize();
	    dim.width = 100;
	    invoiced_amount.setPreferredSize(dim);
	    open_lot_amount.setPreferredSize(dim);
	    // Every amount is display-only except last total, which is also locked for view-only
	    // orders.
	    open_amount.setEditable(false);
	    invoiced_amount.setEditable(false);
	    canceled_amount.setEditable(false);
	    open_lot_amount.setEditable(false);
	    total_lot_amount.setEditable(false);
	    billed_lot_amount.setEditable(false);
	    current_total.setEditable(false);
	    
	    if( order.isViewOnly() )
	    	last_total_amount.setEditable(false);
	    last_total_amount.addInputChangeListener(this);
	    
	    JPanel totals = new JPanel(new GridBagLayout());
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    // A gridy of -1 (RELATIVE) stacks each add below the previous one. Raising gridx starts
	    // the next column, giving four columns of five rows: labels, values, labels, values.
	    c.gridy = -1;
	    c.gridwidth = 1;
	    c.weighty = 0.0;
	    c.weightx = 0.0;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(2,2,2,2);
	    
	    //	Get a default dimension.
	    
	    JTextField tmp1 = new JTextField();
	    JTextField tmp2 = new JTextField();
	    Dimension d = tmp1.getPreferredSize();
	    d.width = 100;
	    tmp1.setPreferredSize(d);
	    tmp2.setPreferredSize(d);
	    
	    totals.add( new JLabel("Invoiced Amount"), c );
	    totals.add( new JLabel("Open Amount"), c );
	    totals.add( new JLabel("Current Total"), c );
	    // Blank label beside the separator row, so the Last Total row lines up with its value.
	    totals.add( new JLabel(), c );
	    totals.add( new JLabel("Last Total Amount"), c );
	    c.gridx++;
	    c.weightx = 1.0;
	    totals.add( invoiced_amount, c );
	    totals.add( open_amount, c ); 
	    totals.add( current_total, c );
	    totals.add( new JSeparator(), c );
	    totals.add( last_total_amount, c );
	    c.gridx++;
	    c.weightx = 0.0;
	    totals.add( new JLabel("Open Lot Amount"), c );
	    totals.add( new JLabel("Billed Lot Amount"), c );
	    totals.add( new JLabel("Canceled Amount"), c );
	    totals.add( new JLabel(), c );
	    totals.add( new JLabel("Total Lot Amount"), c );
	    c.gridx++;
	    c.weightx = 1.0;
	    totals.add( open_lot_amount, c );
	    totals.add( billed_lot_amount, c );
	    totals.add( canceled_amount, c );
	    totals.add( new JSeparator(), c );
	    totals.add( total_lot_amount, c );
	    totals.setBorder(BorderFactory.createEmptyBorder(5,3,5,3));
	    
        EclipseStatusBar status_bar = new EclipseStatusBar();
        
        JLabel oid_label = new JLabel("Order : "+order.getID());
	    status_bar.add("", oid_label, 12, 0.5);
	    
	    JLabel status_label = new JLabel("");
	    status_bar.add("", status_label, 30, 1.0);
	    // View-only orders show a red "View Only" note in the status bar.
	    if( order.isViewOnly() )
	    	status_label.setText("View Only");
	    status_label.setForeground( Color.red );
	    
	    currency_field = new ELabel("currency");
	    status_bar.add("", currency_field, 20, 0.0);
	    currency_field.setText("");
	    currency_field.setForeground(Color.red);
	    currency_field.setOpaque(true);
	    
	    
	    setLayout(new BorderLayout());
	    add(totals, BorderLayout.NORTH);
	    add(pane, BorderLayout.CENTER);
	    add(status_bar, BorderLayout.SOUTH);
	}
	
	/**
	 * Answers "1" when the user picks Yes and "0" for any other response.
	 */
	private class SubroutineListener implements UvSubroutineListener
	{
		private static final long serialVersionUID = 1L;

		@Override
		public String onMessage(String message)
		{
			int ans = EclipseOptionPane.showConfirmDialog("response", OELotTotals.this, message, OELotTotals.this.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if( ans == EclipseOptionPane.YES_OPTION )
				return "1";
			return "0";
		}
	}

	/** Static Logger. */
    private static final Logger LOGGER = Logger.getLogger(OELotTotals.class);
}
