/*
 * Shows a "Profit Wheel" dialog that lists, for one order line, the sell price that yields each
 * gross-profit percentage, and returns the price the user picks. frameOpened builds number
 * formatters, then getData calls the JAVA.PROFIT.WHEEL.INIT subroutine for the line's cost,
 * quantity and pricing unit, fills the header labels and loads a seven-row window of GP% rows. A
 * slider (0–99 GP%) and a separate scrollbar share the job of choosing which seven GP values the
 * table holds; each moves the other, with ignore_slider breaking the loop between them. OK stores
 * the selected row's price in return_val for the caller to read through getReturnValue, and Cancel
 * stores "CANCEL".
 */
package com.obnedor.orderentry;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ESlider;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OEProfitWheel extends ContentPane implements ChangeListener, AdjustmentListener
{
    private EclipseTable table;
    private ESlider slide;
    private JScrollBar scrollbar;

    public OEProfitWheel()
    {
    	setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * Keeps the ledger, line id and price that getData later sends to and combines with the
     * subroutine results; the no-argument constructor needs setOrderData before the frame opens,
     * since getData reads order.
     */
    public OEProfitWheel(Ledger order, String ldid, double price)
    {
    	setNoWindowCloseIfUnvalidated(true);
        this.order = order;
        this.ldid = ldid;
        current_price = price;
    }
    /**
     * A cost_view of 1 labels the cost row "COGS", and any other value labels it "Cost";
     * text_label exists from field initialisation, so this may run before initContent.
     */
    public void setCostView(int cost_view) {
    	    	
    	if (cost_view == 1)
    		text_label.setText("COGS");
    	else
    		text_label.setText("Cost");
    	
    }
    /**
     * The value is sent as argument 4 of the init subroutine, whose reply in the same slot becomes
     * cost.
     */
    public void setCost(String cost_value) {
    	
    	this.cost_value = cost_value;
    	
    }

    public void frameOpened(final EclipseFrameEvent evt)
    {
        // Formatters and prc_mr must exist before getData, because displayData and fillTableData
        // format with them.
        createFormatter();
        getData();
    }	// frameOpened

    /**
    * Listener for the buttons
    */
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();
        if (cmd.equals("OK"))
        {
           // With no selected row the result is the same as Cancel; otherwise the Sell Price text
           // of that row is passed through Tools.trim before being returned.
           int row = table.getSelectedRow();
           if (row == -1)
                return_val = new String("CANCEL");
           else
            	return_val = Tools.trim(table.getIDValueAt(row,0),',',4);
           closeWindow();
        }
        else if (cmd.equals("Cancel"))
        {
            return_val = new String("CANCEL");
            closeWindow();
        }

    }

    /**
    * Listener for the slides
    */
    public void stateChanged(ChangeEvent evt)
    {
    	if (evt.getSource().equals(slide))
    	{
    		// Set while adjustmentValueChanged moves the slider to match the scrollbar, so that
    		// move does not reposition the scrollbar again.
    		if (ignore_slider)
    			return;
    		int val = slide.getValue();
    		// Falls back to the first column when no cell is selected, so a selection still
    		// appears.
    		int col = (table.getSelectedColumn() != -1) ? table.getSelectedColumn() : 0;
    		int row = 0;
    		// Slider values 0–2 leave the table at its start and select row 0–2 directly, because
    		// the window cannot start below GP 0%.
    		if (val < TABLE_MID)
    		{
    			scrollbar.setValue(0);
    			row = val;
    		}
    		else if (val > 96)
    		{
    			// The scrollbar clamps this value to 93 (maximum 100 minus the 7 visible), so the
    			// table shows 93–99% and the row is counted from the bottom: 97 gives row 4, 99
    			// gives row 6.
    			scrollbar.setValue(val);
    			row = 6 - (99 - val);
    		}
    		else
    		{
    			// In the middle range the window starts three below the slider so the chosen GP%
    			// lands on the centre row; for example 50 starts the table at 47 and selects row
    			// 3, which is 50%.
    			scrollbar.setValue(val - TABLE_MID);
    			row = TABLE_MID;
    		}
    		if ((row >= 0) && (row < table.getRowCount()) && (col >= 0) && (col <= table.getColumnCount()))
    			table.selectCellAt(row,col);
    	}
    }

    /**
    * Listener for the table scrollbar
    */
    public void adjustmentValueChanged(AdjustmentEvent evt)
    {
    	if (evt.getSource().equals(scrollbar))
    	{
    		int val = scrollbar.getValue();
    		// Keeps the start index within 0–93 so the last row, start + 6, never goes past 99%
    		// and fillTableData never divides by zero.
    		if (val < 0)
    			val = 0;
    		else if (val > 93)
    			val = 93;
    		fillTableData(val);
    		ignore_slider = true;
    		// The slider follows the table's middle row (start + TABLE_MID), and the flag around
    		// the call stops stateChanged from moving the scrollbar in reply.
    		slide.setValue(scrollbar.getValue()+TABLE_MID);
    		ignore_slider = false;
    	}
    }

    /**
    *  form detail section layout
    */
    public void initContent()
    {
    	// Panels are stacked top to bottom: header data, GP slider, table with its scrollbar, then
    	// buttons.
    	this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    	setTitle("Profit Wheel");
    	add(createTopPanel());
    	add(createSliderPanel());
    	add(createTable());
    	add(createButtonPanel());
        pack();

    }

    // creates the main panel at the top of the form
    private JPanel createTopPanel()
    {
    	JPanel panel =   new JPanel();
    	panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        // Read-only two-row area; displayData fills it with the product description.
        desc_field = new TextAreaInput("descriptionAreaInput", 2, 50);
        desc_field.setEditable(false);
        JPanel desc_panel = new JPanel(new BorderLayout());
        desc_panel.add(desc_field,BorderLayout.CENTER);
        desc_panel.setBorder(BorderFactory.createTitledBorder("Product Description"));
        panel.add(desc_panel);

    	JPanel bottom_panel =   new JPanel(new GridLayout(1,2));

        JPanel cost_panel = new JPanel(new GridBagLayout());
        price_panel = new JPanel(new GridBagLayout());

        qty_label = new JLabel();
        cost_label = new JLabel();
        GridBagConstraints gc = new GridBagConstraints();
        gc.ipadx = 5;
        gc.weightx = 0.1;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        cost_panel.add(new JLabel("Quantity"), gc);

        gc.gridx = 1;
        gc.weightx = 0.9;
        cost_panel.add(qty_label, gc);

        gc.weightx = 0.1;
        gc.gridx = 0;
        gc.gridy = 1;
        // text_label is the shared field that setCostView relabels as "Cost" or "COGS".
        cost_panel.add(text_label, gc);

        gc.gridx = 1;
        gc.weightx = 0.9;
        cost_panel.add(cost_label, gc);

        cost_panel.setBorder(BorderFactory.createTitledBorder("Order Data"));
        price_panel.setBorder(BorderFactory.createTitledBorder("Current Price"));

	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.ipadx = 2;
	    gbc.weightx = 0.1;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.anchor = GridBagConstraints.EAST;
	    // The three price labels show the same current price per each, per hundred and per
	    // thousand, filled by displayData.
	    ea_prc = new JLabel();
	    price_panel.add(ea_prc, gbc);

	    gbc.weightx = 0.9;
	    gbc.gridx = 1;
	    gbc.anchor = GridBagConstraints.WEST;
	    price_panel.add(new JLabel("/ ea"), gbc);

	    gbc.weightx = 0.1;
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.anchor = GridBagConstraints.EAST;
	    c_prc = new JLabel();
	    price_panel.add(c_prc, gbc);

	    gbc.weightx = 0.9;
	    gbc.gridx = 1;
	    gbc.anchor = GridBagConstraints.WEST;
	    price_panel.add(new JLabel("/ c"), gbc);

	    gbc.weightx = 0.1;
	    gbc.gridx = 0;
	    gbc.gridy = 2;
	    gbc.anchor = GridBagConstraints.EAST;
	    m_prc = new JLabel();
	    price_panel.add(m_prc, gbc);

	    gbc.weightx = 0.9;
	    gbc.gridx = 1;
	    gbc.anchor = GridBagConstraints.WEST;
	    price_panel.add(new JLabel("/ m"), gbc);

	    bottom_panel.add(cost_panel);
	    bottom_panel.add(price_panel);
        panel.add(bottom_panel);

    	return panel;
    }

    // create the GP % slider
    private JPanel createSliderPanel()
    {
    	JPanel panel =   new JPanel();
    	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Range 0–99 matches GP percentages; 100% is left out because the price formula divides by
        // one minus the percentage.
        slide = new ESlider(0,0,99,0);
        slide.setMajorTickSpacing(25);
        slide.setMinorTickSpacing(5);
        slide.setPaintLabels(true);
        slide.setPaintTicks(true);
        slide.setPaintTrack(true);
        slide.addChangeListener(this);
        slide.setHelpID("slide");

        // Custom labels so the right end reads 99% rather than a 100 tick.
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(new Integer(0), new JLabel("0%") );
        labelTable.put(new Integer(25), new JLabel("25%") );
        labelTable.put(new Integer(50), new JLabel("50%") );
        labelTable.put(new Integer(75), new JLabel("75%") );
        labelTable.put(new Integer(99), new JLabel("99%") );
        slide.setLabelTable( labelTable );
        panel.add(slide);
        panel.setBorder(BorderFactory.createTitledBorder("GP Range"));
    	return panel;
    }

    // create the data table in the middle of the form
    private JPanel createTable()
    {
    	JPanel panel =   new JPanel(new BorderLayout());
        EclipseTableColumn col_array[] = new EclipseTableColumn[4];
        col_array[0] = TableColumnFactory.createReadOnlyColumn("Sell Price", "right",14);
        col_array[1] = TableColumnFactory.createReadOnlyColumn("GP%", "right",8);
        col_array[2] = TableColumnFactory.createReadOnlyColumn("GP$", "right",12);
        col_array[3] = TableColumnFactory.createReadOnlyColumn("Ext GP$", "right",14);
        table = new EclipseTable(col_array, false, false);
        // The table only ever holds TABLE_SIZE rows; its own vertical scrollbar is turned off and
        // the separate JScrollBar below chooses which GP values those rows show.
        table.setVisibleRowCount(7);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setGraphEnabled(false);
        table.setPrintEnabled(false);
        table.setSearchTableEnabled(false);
        table.setHelpID("oeProfitWheelTable");
        JScrollPane jsp = (JScrollPane) table.getScrollContainer();
        jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // Must run after the table exists, since it captures and replaces entries in the table's
        // ActionMap.
        installTableActions();
        scrollbar = new JScrollBar();
        // With maximum 100 and 7 visible, the scrollbar value runs from 0 to 93, which is the GP%
        // of the first table row.
        scrollbar.setVisibleAmount(7);
        scrollbar.setMaximum(100);
        // A block step of 6 leaves one row shared between pages when paging.
        scrollbar.setBlockIncrement(6);
        scrollbar.addAdjustmentListener(this);
    	panel.add(jsp, BorderLayout.CENTER);
    	panel.add(scrollbar,BorderLayout.EAST);
        panel.setBorder(BorderFactory.createEtchedBorder());
        return panel;
    }

    // create the button panel
    private JPanel createButtonPanel()
    {
    	JPanel panel =   new JPanel();
        ok_button = new EButton("","OK");
        EButton cancel_button = new EButton("","Cancel");
        ok_button.setMnemonic('O');
        cancel_button.setMnemonic('C');
        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);
        panel.add(ok_button);
        panel.add(cancel_button);
        panel.setBorder(BorderFactory.createEtchedBorder());
        return panel;
    }

    private void displayData()
    {
        qty_label.setText(qo_alpha);
        // Cost is shown with three decimals per the unit of measure returned by the subroutine.
        cost_label.setText("$" + dec_3_formatter.format(cost) + "/" + per_um);
        // The description uses character 0xFD as a line separator, turned into newlines for the
        // text area.
        desc_field.setValue(prod_desc.replace((char)0xFD,'\n'));
        // Turns the price for per_qty units into a unit price and scales it by 100 and 1000 for
        // the "/ c" and "/ m" labels; for example price 50 with per_qty 100 shows 0.5, 50 and 500.
        double prc = current_price / per_qty;
        ea_prc.setText("$" + prc_formatter.format(prc));
        prc *= 100;
        c_prc.setText("$" + prc_formatter.format(prc));
        prc *= 10;
        m_prc.setText("$" + prc_formatter.format(prc));
    }

    // modify the default table actions
    private void installTableActions()
    {
        ActionMap map = table.getActionMap();
        // The default actions are fetched before they are replaced below, so the new actions can
        // hand off to them when no scrolling is needed.
        dflt_up_action = map.get("selectPreviousRow");
        dflt_down_action = map.get("selectNextRow");
        dflt_s_tab_action = map.get("selectPreviousColumnCell");
        dflt_tab_action = map.get("selectNextColumnCell");

        // replace up arrow behavior
        AbstractAction new_up_action = new AbstractAction("profitTableUp")
        {
            public void actionPerformed(ActionEvent e)
            {
                int current_row = table.getSelectedRow();
                // Moving up from the top row scrolls the GP window back by one instead of leaving
                // the table, and the scrollbar listener reloads the rows.
                if (current_row > 0)
                	dflt_up_action.actionPerformed(e);
                else
                {
                	int sv = scrollbar.getValue();
                	scrollbar.setValue(sv - 1);
                }
            }
        };

        // replace down arrow behavior
        AbstractAction new_down_action = new AbstractAction("profitTableDown")
        {
            public void actionPerformed(ActionEvent e)
            {
                int current_row = table.getSelectedRow();
                // Moving down from the last row scrolls the window forward by one, so arrow keys
                // can walk through all GP values.
                if (current_row < (TABLE_SIZE-1))
                	dflt_down_action.actionPerformed(e);
                else
                {
                	int sv = scrollbar.getValue();
                	scrollbar.setValue(sv + 1);
                }
            }
        };

        // replace page up behavior
        AbstractAction new_pg_up_action = new AbstractAction("profitTablePgUp")
        {
            public void actionPerformed(ActionEvent e)
            {
            	int old_sv = scrollbar.getValue();
            	int sv = old_sv - scrollbar.getBlockIncrement();
            	scrollbar.setValue(sv);
                // When the scrollbar did not move because it is already at its minimum, the first
                // row is selected instead.
                if (scrollbar.getValue() == old_sv)
                {
                	int col = table.getSelectedColumn();
                	col = (col < 0) ? 0 : col;
                	table.selectCellAt(0,col);
                }
            }
        };

        // replace page down behavior
        AbstractAction new_pg_dn_action = new AbstractAction("profitTablePgDn")
        {
            public void actionPerformed(ActionEvent e)
            {
            	int old_sv = scrollbar.getValue();
            	int sv = old_sv + scrollbar.getBlockIncrement();
            	scrollbar.setValue(sv);
                // When the scrollbar is already at its limit and did not move, the last row is
                // selected instead.
                if (scrollbar.getValue() == old_sv)
                {
                	int col = table.getSelectedColumn();
                	col = (col < 0) ? 0 : col;
                	table.selectCellAt((TABLE_SIZE-1),col);
                }
            }
        };

        // replace ctrl-END key behavior
        AbstractAction new_ct_end_action = new AbstractAction("profitTableEnd")
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Setting the maximum of 100 is clamped to 93, so the table ends at 99% and its
            	// last row is selected.
            	int sv = scrollbar.getMaximum();
            	scrollbar.setValue(sv);
            	int col = table.getSelectedColumn();
            	col = (col < 0) ? 0 : col;
            	table.selectCellAt((TABLE_SIZE-1),col);
            }
        };

        // replace ctrl-HOME key behavior
        AbstractAction new_ct_hm_action = new AbstractAction("profitTableHome")
        {
            public void actionPerformed(ActionEvent e)
            {
            	int sv = scrollbar.getMinimum();
            	scrollbar.setValue(sv);
            	int col = table.getSelectedColumn();
            	col = (col < 0) ? 0 : col;
            	table.selectCellAt(0,col);
            }
        };

        // replace shift-TAB action
        AbstractAction new_shft_tab_action = new AbstractAction("ProfitTableShiftTab")
        {
            public void actionPerformed(ActionEvent e)
            {
            	int col = table.getSelectedColumn();
            	int row = table.getSelectedRow();
                // Shift-Tab from the first cell moves focus back to the slider rather than
                // wrapping within the table.
                if ((row == 0) && (col == 0))
                	slide.requestFocus();
                else
                	dflt_s_tab_action.actionPerformed(e);
            }
        };

        // replace TAB action
        AbstractAction new_tab_action = new AbstractAction("ProfitTableTab")
        {
            public void actionPerformed(ActionEvent e)
            {
            	int col = table.getSelectedColumn();
            	int row = table.getSelectedRow();
                // Tab from the last cell, row 6 and column 3, moves focus to the OK button.
                if ((row == 6) && (col == 3))
                	ok_button.requestFocus();
                else
                	dflt_tab_action.actionPerformed(e);
            }
        };

        // The names are the table's standard bindings for arrow keys, page keys, ctrl-Home/End and
        // Tab/Shift-Tab, so those keys now run the actions above.
        map.put("selectPreviousRow", new_up_action);
        map.put("selectNextRow", new_down_action);
        map.put("scrollUpChangeSelection", new_pg_up_action);
        map.put("scrollDownChangeSelection", new_pg_dn_action);
        map.put("selectFirstRow", new_ct_hm_action);
        map.put("selectLastRow", new_ct_end_action);
        map.put("selectPreviousColumnCell", new_shft_tab_action);
        map.put("selectNextColumnCell", new_tab_action);
    }

    /**
    * Responsible for returning the selection to the calling form
    */
    public String getReturnValue()
    {
    	// A window closed without OK or Cancel still reports "CANCEL" to the caller.
    	if (return_val == null)
    		return_val = new String("CANCEL");
    	return return_val;
    }	// getReturnValue

	/**
	 * Same data the three-argument constructor takes, for use after the no-argument constructor
	 * and before the frame opens.
	 */
	public void setOrderData(Ledger order, String ldid, double price)
	{
        this.order = order;
        this.ldid = ldid;
        current_price = price;
	}


	/**
	 * Builds TABLE_SIZE rows for GP% values start to start + 6; each row's four columns are joined
	 * by character 0xFD and inserted at 1-based positions.
	 */
	private void fillTableData(int start)
	{
		EDynArray data = new EDynArray();
		for (int j=0; j<TABLE_SIZE; j++)
		{
			int idx = j + start;

			// calculate new price for next GP%
            double price = cost / (1 - ((double)idx/100));
            // The price is passed through Tools.iconvMR and Tools.oconvMR with prc_mr, and that
            // result, not the raw double, is what the Sell Price column shows.
            String prc_str = Tools.oconvMR(Tools.iconvMR("" + price, prc_mr),prc_mr);
            // From here price holds profit per unit (10 − 6 = 4 in the example), shown
            // three-decimal as GP$ and, times qty, two-decimal as Ext GP$.
            price = price - cost;
			data.insert(j+1,prc_formatter.format(Tools.uniDouble(prc_str)) + (char)0xFD + idx + "%" + (char)0xFD +
						   dec_3_formatter.format(price) + (char)0xFD + dec_2_formatter.format(price*qty));
		}
		table.setData(data);
	}

	private void getData()
	{
        try
        {
            // Arguments 0–2 and 4 are sent; after the call arguments 3–8 carry description, cost,
            // quantity, per-quantity, unit of measure and quantity text.
            OESubroutine subr = new OESubroutine(order, "JAVA.PROFIT.WHEEL.INIT",9);
            subr.setArg(0,order.getID());
            subr.setArg(1,"" + order.getGen());
            subr.setArg(2,ldid);
            subr.setArg(4,cost_value);
            subr.call();
            prod_desc = subr.getArg(3);
            cost = Tools.uniDouble(subr.getArg(4));
            qty = Tools.uniInt(subr.getArg(5));
            per_qty = Tools.uniInt(subr.getArg(6));
            per_um = subr.getArg(7);
            qo_alpha = subr.getArg(8);
            // A zero cost stops before anything is shown, returns "CANCEL" and closes the window.
            if(cost==0){
            	EclipseOptionPane.showErrorMessage("getData",this,"Cost cannot be $0.00");
            	return_val = "CANCEL";
            	closeWindow();
            	return;
            }
            displayData();
            int sp = findStartPos();

            // fill table with initial values
            fillTableData(0);

            // default the slider and scrollbar to determined positions
            slide.setValue(sp);
        }
    	catch (SessionException e)
        {
            // On a session failure the error is shown and logged, and the window stays open with
            // the fields left at their defaults.
            String msg = "Error encountered while calling JAVA.PROFIT.WHEEL.INIT.";
            String addlInfo = com.obnedor.logging.ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
	}

	private void createFormatter()
	{
        // The price precision comes from Common.getField(7); when that yields 0, three decimal
        // places are used.
        prc_mr = Tools.uniInt(Common.getField(7));
		prc_mr = (prc_mr == 0) ? 3 : prc_mr;

        // Each formatter uses fixed minimum and maximum fraction digits, so values always show the
        // same number of decimals.
        prc_formatter = DecimalFormat.getInstance();
        prc_formatter.setMinimumFractionDigits(prc_mr);
        prc_formatter.setMaximumFractionDigits(prc_mr);

        dec_3_formatter = DecimalFormat.getInstance();
        dec_3_formatter.setMinimumFractionDigits(3);
        dec_3_formatter.setMaximumFractionDigits(3);

        dec_2_formatter = DecimalFormat.getInstance();
        dec_2_formatter.setMinimumFractionDigits(2);
        dec_2_formatter.setMaximumFractionDigits(2);

	}

	// determines where the initial slider position should be
	private int findStartPos()
	{
		// A zero price gives no GP% to start from, so the slider starts at 0.
		if (current_price == 0)
			return 0;
		// GP% of the current unit price, truncated: cost 6 against price 10 for per_qty 1 gives (1
		// − 0.6) × 100 = 40.
		double tmp = cost / (current_price / per_qty);
		tmp = 1 - tmp;
		tmp *= 100;
		return (int) tmp;
	}

	/**
	 * True only while adjustmentValueChanged moves the slider, so stateChanged skips that event.
	 */
	private boolean ignore_slider = false;
    private Ledger order;
    private String ldid;
    /**
     * Cost per unit from the init subroutine; zero closes the dialog, so every price computed from
     * it has a nonzero base.
     */
    private double cost;
    private String cost_value;
    /**
     * Price for per_qty units, as passed in by the caller.
     */
    private double current_price;
    private int qty;
    private int per_qty;
    private String per_um;
    private String prod_desc;
    private javax.swing.JPanel price_panel;
    private javax.swing.JLabel qty_label;
    private javax.swing.JLabel cost_label;
    /**
     * Holds "CANCEL" or the chosen Sell Price text; read by the caller through getReturnValue.
     */
    private String return_val;
    private EButton ok_button;
    private javax.swing.JLabel ea_prc;
    private javax.swing.JLabel c_prc;
    private javax.swing.JLabel m_prc;
    private javax.swing.JLabel text_label = new javax.swing.JLabel("Cost");

    /**
     * Decimal places for prices, set in createFormatter and used both for the formatter and the
     * iconvMR/oconvMR conversion.
     */
    private int prc_mr;
    private TextAreaInput desc_field;
    private NumberFormat prc_formatter;
    private NumberFormat dec_3_formatter;
    private NumberFormat dec_2_formatter;
    private Action dflt_up_action;
    private Action dflt_down_action;
    private Action dflt_s_tab_action;
    private Action dflt_tab_action;
    private String qo_alpha = "";

    private static final int PRICE_COL = 0;
    private static final int GP_COL = 1;
    private static final int GP$_COL = 2;
    private static final int EXT_GP$_COL = 3;
    /**
     * Number of rows the table holds at once; TABLE_MID is the index of the centre row, where the
     * slider value normally lands.
     */
    private static final int TABLE_SIZE = 7;
    private static final int TABLE_MID = 3;

    private static final String CLASS_NAME = OEProfitWheel.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
