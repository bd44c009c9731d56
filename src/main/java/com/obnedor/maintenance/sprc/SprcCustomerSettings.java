/*
 * Swing maintenance panel that loads, edits and saves strategic pricing settings for one customer
 * through host subroutine calls. Picking a customer in custInput reaches inputValueChanged, which
 * first offers to save pending edits through saveData, then clears the form and refills it from
 * SPRC.CUSTOMER.GET. Any edit to the other inputs or to the product table sets dataChanged and
 * records changedCusId, and saveData later sends everything to SPRC.CUSTOMER.UPD after a reason
 * dialog. The data and pricing levels, read once per instance, decide which optional widgets
 * exist: the product table only at PLATINUM data level, the sensitivity labels only at PLATINUM
 * pricing level. Closing or deselecting the panel also goes through saveData, so cancelling that
 * dialog keeps it open.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class SprcCustomerSettings extends Switchable implements InputChangeListener, ActionListener, TableInputChangeListener
{
    private static final Logger LOGGER = Logger.getLogger(SprcCustomerSettings.class);

    /**
     * Customer whose edits are pending, sent as argument 0 on save; set on every edit and after
     * each customer switch.
     */
    private String changedCusId;
    /**
     * Both levels are fixed for the life of the panel, and every later use of custTable,
     * cusSensitivity or cusSensitivityDt checks the same level, because those components stay null
     * otherwise.
     */
    private SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();
    private SprcPricingLevel sprcPriceLevel = SprcPricingLevel.getLevel();
    /**
     * Set by any input, cell or row-delete change; cleared only by a successful save or a "No" in
     * the save dialog, and it decides whether saveData prompts at all.
     */
    private boolean dataChanged;
    /**
     * Result of the SPRC.CORE.STATUS.EDIT key; makes the Core Status and Coreness Score columns
     * editable.
     */
    private boolean status_enabled;

    //Fields
    private EclipseTable custTable;
    
	protected InputField custInput;
    private JLabel cusSensitivity;
    private JLabel cusSensitivityDt;
    private InputField cusCategory;
    private EclipseCheckBox cusFreight;
    private EclipseCheckBox disableFactors;
    private InputField listPrice;
    private InputField whCusSize;
    private JLabel whCusSizeDt;

    /**
     * Product, Core Status and Coreness Score, in the column order that saveData and
     * showRankChangeLog read by index.
     */
    private EclipseTableColumn[] cols;

    /**
     * Constructor
     */
    public SprcCustomerSettings(String cn)
    {
        // Must run before the layout below, which adds the fields it creates.
        createInputs();
        this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        this.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // The layout is a five-column grid: labels sit in column 0 and inputs span the rest, and
        // full-width rows use gridwidth 5.
        gc.anchor = GridBagConstraints.BASELINE_LEADING;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, 0, 5, 5);
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridx = 0;
        gc.gridy = 0;

        // Customer label
        gc.weightx = 0;
        JLabel cusLbl = new JLabel("Customer");
        cusLbl.setDisplayedMnemonic('C');
        cusLbl.setLabelFor(custInput);
        add(cusLbl, gc);
        gc.gridx++;
        gc.gridwidth = 4;
        gc.weightx = 1;
        add(custInput, gc);
        
        //Separator
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 5;
        gc.weightx = 1;
        add(new JSeparator(), gc);

		// customer category fields
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        gc.weightx = 0;
        add(new ForExportLabel("Customer Category"), gc);
        gc.gridx++;
        gc.gridwidth = 4;
        gc.weightx = 1;
        add(cusCategory, gc);
        
        // List Price
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        gc.weightx = 0;
        add(new JLabel("List Price/Cost Method"), gc);
        gc.gridx++;
        gc.weightx = 2;
        gc.gridwidth = 2;
        add(listPrice, gc);
        // List price fills columns 1 to 2, so the freight label lands in column 3 and its checkbox
        // in column 4.
        gc.gridx += 2;
        gc.weightx = 0;
        gc.gridwidth = 1;
        add(new JLabel("Use Strategic Freight"), gc);
        gc.gridx++;
        add(cusFreight, gc);

        // Disable Price Cube Factors
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 2;
        gc.weightx = 0;
        // This long label spans columns 0 and 1, placing the checkbox in column 2.
        add(new JLabel("Enable Price Cube Factors for Non-Strategic Pricing Matrix Cells"), gc);
        gc.gridx+=2;
        gc.weightx = 0;
        add(disableFactors, gc);


        // Size 
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        gc.weightx = 0;
        add(new JLabel("Customer Size"), gc);
        gc.gridx++;
        gc.weightx = 1;
        gc.gridwidth = 2;
        add(whCusSize, gc);
        gc.gridx += 2;
		gc.weightx = 0;
		gc.gridwidth = 1;
        add(new JLabel("Last Updated"), gc);
        gc.gridx++;
        add(whCusSizeDt, gc);

        // cusSensitivity
        if (sprcPriceLevel == SprcPricingLevel.PLATINUM)
        {
            // This row exists only at PLATINUM pricing level, matching createInputs, which creates
            // these two labels only then.
            gc.gridx = 0;
            gc.gridy++;
            gc.gridwidth = 1;
            gc.weightx = 0;
            add(new JLabel("Customer Sensitivity"), gc);
            gc.gridx++;
            add(cusSensitivity, gc);
            gc.gridx += 2;
            add(new JLabel("Expire Date"), gc);
            gc.gridx++;
            add(cusSensitivityDt, gc);
        }

        // The bottom row takes all spare height (weighty 1, fill BOTH); glue fills it when there
        // is no table.
        Component bottom = sprcDataLevel == SprcDataLevel.PLATINUM ? createCustomerTable() : Box.createGlue();
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 5;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        add(bottom, gc);
        
        // With a customer number given, the panel opens already showing that customer's id, name
        // and settings.
        if (cn != null)
        {
        	Entity cus = new Entity(cn);
        	custInput.setValue(cus.getID(), cus.getField(Entity.NAME).toString());
        	getCustomerData();
        }
    }
    
    @Override
    protected JMenuItem[] getAdditionalFileMenuItems()
    {
		// actionPerformed matches on these labels, since a menu item's action command defaults to
		// its text.
		EMenuItem[] items = new EMenuItem[3];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		items[0].addActionListener(this);
		items[1] = new EMenuItem("Customer Change Log");
		items[1].setMnemonic('L');
		items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, false));
		items[1].addActionListener(this);
		items[2] = new EMenuItem("Rank Change Log");
		items[2].setMnemonic('R');
		items[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK, false));
		items[2].addActionListener(this);
		
		return items;
	}
    

	/**
	 * Called just before de-selects. Returns <code>true</code> if this
	 * container should be closed.
	 * 
	 * @return <code>true</code> if this container should be closed.
	 */
	@Override
	protected boolean willBeDeselected()
	{
		// Deselection goes ahead only once pending edits are saved or discarded; Cancel keeps this
		// panel selected.
		return windowCloseAllowed();
	}
    
	/**
	 * Override to save data, if necessary. Returns <code>true</code> if and only if it is OK for this
	 * window to go away.
	 * 
	 */
	@Override
	protected boolean windowCloseAllowed()
	{
		// False only when the user cancels the save dialog or the save call fails.
		return saveData();
	}

    private void clearData()
    {
        // Restores the blank form before a load, so values the host leaves empty do not carry over
        // from the previous customer; the date label is cleared only above SILVER data level.
        if (sprcDataLevel == SprcDataLevel.PLATINUM) custTable.setData(new EDynArray());
        if (sprcPriceLevel == SprcPricingLevel.PLATINUM)
        {
            cusSensitivity.setText("");
            cusSensitivityDt.setText("");
        }       
        cusCategory.setValue("");
        cusFreight.setValue("");
        // Same default that createInputs gives listPrice.
        listPrice.setValue("Strategic");
        whCusSize.setValue("");
        if (sprcDataLevel.compareTo(SprcDataLevel.SILVER) > 0) whCusSizeDt.setText("");
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        // Any cell edit marks the current customer's data as changed.
        changedCusId = custInput.getID();
        dataChanged = true;
    }

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("Save"))
		{
			saveData();
		}
		else if (cmd.equals("Customer Change Log"))
		{
			showChangeLog();
		}
		else if (cmd.equals("Rank Change Log"))
		{
			showRankChangeLog();
		}
	}
	
	protected void showChangeLog()
	{
		// Opens the CUSTOMER change log keyed by the customer id now shown.
		MaintenanceLog log = new MaintenanceLog("CUSTOMER", custInput.getID(), "");
		EclipseWindowController.createWindow(getContentPane(), log);
	}
	
	protected void showRankChangeLog()
	{
		// Nothing opens when no row is selected, or below PLATINUM data level where custTable
		// does not exist.
		int row = sprcDataLevel == SprcDataLevel.PLATINUM ? custTable.getSelectedRow() : -1;
		if (row >= 0)
		{
			// The log key joins customer and product ids with "~", e.g. customer C1 and product P9
			// give "C1~P9".
			String fileId = custInput.getID() + "~" + custTable.getIDValueAt(row, 0);
			MaintenanceLog log = new MaintenanceLog("SPRC.CUSTOMER", fileId, "");
			EclipseWindowController.createWindow(getContentPane(), log);
		}
	}

    /**
     * Returns true without a dialog when nothing changed; otherwise "No" discards (fields keep
     * their values until clearData), "Cancel" returns false, and any other answer saves.
     */
    private boolean saveData()
    {
        boolean retVal = true;
        if (dataChanged)
        {
            StringBuffer buffer = new StringBuffer();
            int op = EclipseOptionPane.showReasonForChangeDialog("reason", getContentPane(), false, "Do you want to save this data?", buffer, 4);
            if (op == EclipseOptionPane.NO_OPTION)
            {
                // discard the changes
                dataChanged = false;
                retVal = true;
            }
            else if(op == EclipseOptionPane.CANCEL_OPTION)
            {
                // cancelled
                retVal = false;
            }
            else
            {
                // Reason text the dialog wrote into buffer, sent as argument 7.
                String reason = buffer.toString();
                EDynArray subData = new EDynArray();
                // Table row ct goes to position ct+1 with product, status and score as values 1 to
                // 3; rows missing product or status are skipped without compacting, so if row 0 is
                // blank, row 1 still lands at position 2.
                if (sprcDataLevel == SprcDataLevel.PLATINUM)
                {
                    int rowCt = custTable.getRowCount();
                    for (int ct = 0; ct < rowCt; ct++)
                    {
                        if (!custTable.getIDValueAt(ct, 0).equals("") && !custTable.getIDValueAt(ct, 1).equals(""))
                        {
                            subData.set(ct + 1, 1, custTable.getIDValueAt(ct, 0));
                            // Core status is sent in upper case.
                            subData.set(ct + 1, 2, custTable.getIDValueAt(ct, 1).toUpperCase());
                            subData.set(ct + 1, 3, custTable.getIDValueAt(ct, 2));
                        }
                    }
                }
                EclipseSubroutine subr = new EclipseSubroutine("SPRC.CUSTOMER.UPD", 10);
                try
                {
                    // changedCusId, not custInput.getID(): during a customer switch custInput
                    // already holds the new customer, while the pending edits belong to the old
                    // one.
                    subr.setArg(0, changedCusId);
                    subr.setArg(1, sprcDataLevel.getLevelNumber());
                    subr.setArg(2, cusCategory.getID());
                    subr.setArg(3, listPrice.getID());
                    subr.setArg(4, whCusSize.getID());
                    subr.setArg(5, subData);
                    // Checkboxes go to the host as "1" or "0", the same encoding getCustomerData
                    // reads back.
                    subr.setArg(6, cusFreight.isSelected() ? "1" : "0");
                    subr.setArg(7, reason);
                    subr.setArg(9, disableFactors.isSelected() ? "1" : "0");
                    subr.call();
                    // Cleared only on success; after a SessionException dataChanged stays true, so
                    // the next save or close prompts again.
                    dataChanged = false;
                    retVal = true;
                } 
                catch (SessionException e)
                {
                	LOGGER.error("Error while making call to subroutine SPRC.CUSTOMER.UPD", e);
                	EclipseOptionPane.showErrorMessage(getContentPane(), "Unable to save the customer settings.");
                	retVal = false;
                }
            }
        }
        return retVal;
    }

    @Override
    public void inputValueChanged(InputChangeEvent ev)
    {
        // A customer switch first settles the previous customer's edits.
        if (ev.getSource().equals(custInput))
            {
            	if (!saveData())
            	{
            		// The old customer stays shown with its pending edits.
            		custInput.setValue(ev.getOldID(), ev.getOldDisplayString());
            		return;
            	}
    	    	// Runs only after saveData succeeded, so clearing cannot lose unsaved edits.
    	    	clearData();
    	        // Updated only after the save, which therefore still used the previous customer's
    	        // id.
    	        changedCusId = custInput.getID();
    	        getCustomerData();                
            }
        else
        {
            // Any other input marks the current customer's data as changed.
            changedCusId = custInput.getID();
            dataChanged = true;
        }
    }

    private void createInputs()
    {
        custInput = new InputField("custInput", new CustomerValidation(), 35, false);
        // Each input registers this panel, so every change reaches one of the inputValueChanged
        // methods.
        custInput.addInputChangeListener(this);
        cusCategory = new InputField("sprc_category", new ControlValidation("SPRC.CUST.CATEGORY"), 15, true);
        cusCategory.addInputChangeListener(this);
        cusFreight = new EclipseCheckBox("cus_freight");
        cusFreight.addInputChangeListener(this);
        listPrice = new InputField("listPriceInput", new DataValidation(",Strategic,Supplier"), 15, true);
        listPrice.addInputChangeListener(this);
        listPrice.setValue("Strategic");
        disableFactors = new EclipseCheckBox("disableFactors");
        disableFactors.addInputChangeListener(this);
        
        String whSizes = ",Very Tiny,Tiny,Small,Medium,Large,Huge";
        whCusSize = new InputField("whCusSize", new DataValidation(whSizes), 10, true);
        whCusSize.addInputChangeListener(this);
        whCusSizeDt = createValueLabel();
        
        // At any other pricing level these labels stay null, which is why every use checks the
        // level.
        if (sprcPriceLevel == SprcPricingLevel.PLATINUM)
        {
            cusSensitivity = createValueLabel();
            cusSensitivityDt = createValueLabel();
        }
    }

    private JLabel createValueLabel()
    {
        JLabel result = new JLabel();
        // Value labels take their colour from the look-and-feel key EclipseLabelValueColor.
        result.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        return result;
    }

    private Container createCustomerTable()
    {
        DataValidation dv = new DataValidation(",CORE A,CORE B,NON CORE C,NON CORE D");
        // Checked once, when the table is built.
        status_enabled = Authorization.checkKey("SPRC.CORE.STATUS.EDIT");
        cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createInputTableColumn("Product", new ProductValidation(), 35, true, false);
        cols[1] = TableColumnFactory.createInputTableColumn("Core Status", dv, 10, true, false, true, 10);
        cols[1].setEditable(status_enabled);
       	cols[2] = TableColumnFactory.createNumberColumn("Coreness Score", 1, 4, 4, true, true, false, false, 20, 5, -1, 0, null, false, null);
       	cols[2].setEditable(status_enabled);

        // Deleting a row marks data changed so the removal is included in the next save; the
        // anonymous subclass writes the panel's dataChanged field.
        custTable = new EclipseTable(cols, true)
        {
            @Override
            public void deleteRow(int row)
            {
                dataChanged = true;
                super.deleteRow(row);
            }
        };
        custTable.setName("custTable");
        custTable.addTableInputChangeListener(this);
        // The product column's filter field sits above the scrolling table.
        FilterFieldContainer filterFieldContainer = custTable.getFilterFieldContainerForColumn(0);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(filterFieldContainer.getPanel(), BorderLayout.NORTH);
        tablePanel.add(custTable.getScrollContainer(), BorderLayout.CENTER);
        return tablePanel;
    }

    /**
     * Does nothing for an empty customer id; otherwise calls SPRC.CUSTOMER.GET with id and data
     * level and reads category, price option, size, sensitivity, product overrides, freight and
     * factor flags from arguments 2 to 7 and 9.
     */
    private EDynArray getCustomerData()
    {
        String category = "";
        String priceOpt = "";
        EDynArray size = new EDynArray();
        EDynArray sensitivity = new EDynArray();
        EDynArray prdOverrides = new EDynArray();
        if (!custInput.getID().equals(""))
        {
	        try
	        {
	            EclipseSubroutine subr = new EclipseSubroutine("SPRC.CUSTOMER.GET", 10);
	            subr.setArg(0, custInput.getID());
	            subr.setArg(1, sprcDataLevel.getLevelNumber());
	            subr.call();            
	            category = subr.getArg(2).toString();
	            priceOpt = subr.getArg(3).toString();
	        	// Size and sensitivity come back as arrays holding the value at (1,1) and its date
	        	// at (1,2).
	        	size.setValue(subr.getArg(4));
	        	sensitivity.setValue(subr.getArg(5));
	        	prdOverrides.setValue(subr.getArg(6));
	        	cusFreight.setSelected(subr.getArg(7).equals("1"));
	        	disableFactors.setSelected(subr.getArg(9).equals("1"));
	        	
	        	// A non-empty argument 8 is shown as an error and none of the read values are
	        	// applied, except the two checkboxes already set above.
	        	String errMsg = subr.getArg(8);
	        	if (!errMsg.equals(""))
	        	{
	        		EclipseOptionPane.showErrorMessage("getProdStatus", this.getContentPane(), errMsg);
	        	}
	        	else
	            {
	            	// A blank price option becomes "Supplier" when the customer's BILL_TO_FLAG
	            	// field has a value at (1,1); otherwise it stays blank.
	            	if (priceOpt.isEmpty())
	            	{
	            		Entity cus = new Entity(custInput.getID());
	            		if (!cus.getField(Entity.BILL_TO_FLAG).toString(1, 1).isEmpty()) priceOpt = "Supplier";
	            	}
	            	cusCategory.setValue(category);
	            	listPrice.setValue(priceOpt);	            	
	            	whCusSize.setValue(size.get(1, 1).toString());
	            	whCusSizeDt.setText(size.get(1, 2).toString());
	            	if (sprcPriceLevel == SprcPricingLevel.PLATINUM)
	            	{
	            		cusSensitivity.setText(sensitivity.get(1, 1).toString());
	            		cusSensitivityDt.setText(sensitivity.get(1, 2).toString());
	            	}

                    // The table is replaced only when overrides came back; otherwise it keeps the
                    // empty data clearData left.
                    if (sprcDataLevel == SprcDataLevel.PLATINUM && !prdOverrides.toString().equals(""))
	                {
	                    //Set prdOverrides to the table
                        custTable.setData(prdOverrides);
	                }
	            }
            }
            catch (SessionException e)
            {
            	LOGGER.error("Error while making call to subroutine SPRC.PRD.STATUS.GET", e);
            }
        }
        // Returns the override array, which stays empty when no call was made or the call failed.
        return prdOverrides;
    }

}
