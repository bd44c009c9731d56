/*
 * Edits a ship via's additional staging and delivery settings, all held in one EDynArray whose
 * positions come from ADDY_DATUMS. The settings appear as a panel of fields and check boxes above
 * two editable tables. The constructor keeps the caller's array, and frameOpened calls displayData
 * to copy its values into the components. Each listener callback then writes the edited value
 * straight back into that same array and sets changed. In-process statuses are stored as a list of
 * values, while delivery classes are eight parallel sub-value lists kept aligned by row. getData
 * returns the array only when changed is set, and windowCloseAllowed runs checkShipTable only
 * after the delivery table was edited.
 */
package com.obnedor.maintenance.branch;

import com.obnedor.ContentPane;
import com.obnedor.DialogConstants;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.branch.BranchShipViaOverride.ADDY_DATUMS;
import com.obnedor.table.DefaultColorRenderer;
import com.obnedor.table.EclipseColorEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class is responsible for displaying the additional data used for staging
 */

public class BranchShipViaAdditional extends ContentPane implements ActionListener, InputChangeListener, 
																  DialogConstants, TableInputChangeListener, TableRowListener 
{
	
	/**
	 * Constructor
	 *
	 * @param branch_id String - the branch id being maintained
	 * @param ship_via String - the ship via being maintained
     * @param additional_data EDynArray - the additional data for this ship via
     * @param view_only boolean - whether this screen is view only
	 */
	public BranchShipViaAdditional(String branch_id, String ship_via, EDynArray additional_data,
                                   boolean view_only)
	{
        // The array is stored by reference, not rebuilt, so every later edit writes into the
        // caller's array. The view-only flag is handed to setViewOnly here, and the components are
        // registered with addViewOnlyComponent as they are built.
        super("Branch Ship Via Additional Data");
        br_freight_ovrd = additional_data;
		this.branch_id = branch_id;
		this.ship_via = ship_via;
		this.view_only = view_only;
        setViewOnly(view_only);
	}         
   
    
	/**
	 * This method initializes this <code>BranchShipViaAdditional</code>
	 *
	 */
	public void initContent()
	{
        // Three regions stack top to bottom: the settings panel, then the two tables side by side,
        // then the buttons above the status bar.
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);
        add(createBase(), BorderLayout.SOUTH);
	}
    

    protected JPanel createTopPanel()
    {
        JPanel top_panel = new JPanel(new BorderLayout(5, 5));
        top_panel.setBorder(BorderFactory.createTitledBorder("Additional Data"));
        
        
        // Every control below gets this screen as its listener and is passed to
        // addViewOnlyComponent. A new control needs both calls so its edits are stored and it
        // follows the view-only setting.
        staging_location = new InputField("", new Validation(), 15, true);
        staging_location.addInputChangeListener(this);
        addViewOnlyComponent(staging_location);

        combine_zones = new JCheckBox();
		combine_zones.addActionListener(this);
        addViewOnlyComponent(combine_zones);

        hold_rf_picking = new JCheckBox();
		hold_rf_picking.addActionListener(this);
        addViewOnlyComponent(hold_rf_picking);

        use_fleet_routing = new JCheckBox();
		use_fleet_routing.addActionListener(this);
        addViewOnlyComponent(use_fleet_routing);

        preventCloseDuring = new JCheckBox();
        preventCloseDuring.addActionListener(this);
        addViewOnlyComponent(preventCloseDuring);

          
        // prt_doc_ids and prt_doc_descs are field initializers, so they already hold their lists
        // when this method runs. The two lists are parallel: entry n of one matches entry n of the
        // other.
        document_print = new InputField("DOCUMENT_PRINT", new DataValidation(prt_doc_ids, prt_doc_descs), -1, true);
		document_print.addInputChangeListener(this);
        addViewOnlyComponent(document_print);

        enableCartonPacking = new JCheckBox();
		enableCartonPacking.addActionListener(this);
        addViewOnlyComponent(enableCartonPacking);

        cartonStageLoc = new InputField("Carton Stage Location", new Validation(), 15, true);
        cartonStageLoc.addInputChangeListener(this);
        addViewOnlyComponent(cartonStageLoc);
        
        cartonLoadPrint = new InputField("Carton Document Print", new DataValidation(ctnDocIds, ctnDocDescs), 15, true);
        cartonLoadPrint.addInputChangeListener(this);
        addViewOnlyComponent(cartonLoadPrint);
        
        validateCartonLoadSeq = new JCheckBox();
		validateCartonLoadSeq.addActionListener(this);
        addViewOnlyComponent(validateCartonLoadSeq);
        
		// The same control-file validation name feeds this field and the single column of the
		// in-process status table.
		Validation statusVal = new ControlValidation("VALID.INPROCESS.STATUSES");
		cartonReviewStatus = new InputField("Carton Review Status", statusVal, 20, true);
        cartonReviewStatus.addInputChangeListener(this);
        addViewOnlyComponent(cartonReviewStatus);

		// Choices are limited to a fixed Yes/No list.
		createStagedTote = new InputField("Create Staged Tote", 
				new DataValidation(new EDynArray("Yes\u00fdNo")), 20, true);
		createStagedTote.addInputChangeListener(this);
        addViewOnlyComponent(createStagedTote);
        
        // Rows appear on screen in the order they are added here, independent of the order the
        // fields were created above.
        InputPanel input_panel = new InputPanel();
        input_panel.add("Staging Location", staging_location);
                
  		input_panel.add("Combine All Zones in RF Pick Select", combine_zones);
  		input_panel.add("Hold RF Picking Until Released", hold_rf_picking);
  		input_panel.add("Use in Fleet Routing", use_fleet_routing);
  		input_panel.add("Prevent Close During Staging", preventCloseDuring);
  		input_panel.add("Document to Print on RF Order Close", document_print);
  		input_panel.add("Use Order Packing/Verification", enableCartonPacking);
		input_panel.add("Carton Staging Location", cartonStageLoc);
		input_panel.add("Carton Loading Print Option", cartonLoadPrint);
        input_panel.add("Validate Carton Loading Manifest Sequence", validateCartonLoadSeq);
		input_panel.add("Review Queue Status After Pack Complete", cartonReviewStatus);
		input_panel.add("Create Staged Tote for Cut Products", createStagedTote);
        
        top_panel.add(input_panel, BorderLayout.CENTER);    
        
        return top_panel;
    }
    
    
    protected Container createTablePanel()
    {
        JPanel centerPanel = new JPanel(new BorderLayout(5, 5));

        JPanel westPanel = new JPanel(new BorderLayout(5, 5));

		// A single column, so each row holds one in-process status and duplicates are checked on
		// column 0 only.
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createInputTableColumn("Order Inprocess Statuses Selection", new ControlValidation("VALID.INPROCESS.STATUSES", 1), 20, true, false, 55);

        table = new EclipseTable(cols, true);
		table.setEnterToTabMap();   
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        addViewOnlyComponent(table);

        westPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    
        westPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        centerPanel.add(westPanel, BorderLayout.WEST);

        JPanel eastPanel = new JPanel(new BorderLayout(5, 5));

        eastPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	
        // This column order fixes the mapping used by displayDeliveryClassTable and
        // updateDeliveryClassTable. Table column c (0-based) is data column c+1 and one
        // ADDY_DATUMS delivery field; for example, column 3, Max Stops, is data column 4 and
        // DELIV_CLASS_MAX.
        EclipseTableColumn[] shipCols = new EclipseTableColumn[8];

		shipCols[0] = TableColumnFactory.createInputTableColumn("Delivery Classification", 
												new Validation("C:VALID.DELIVERY.CLASS", ""), 
												15, true, false, true, 25);
        shipCols[1] = TableColumnFactory.createInputTableColumn("Start Time", new TimeValidation(), 15, true, false, 10);
        shipCols[2] = TableColumnFactory.createInputTableColumn("End Time", new TimeValidation(), 15, true, false, 10);
        // checkShipTable later rejects a blank or non-positive Max Stops on any row that has a
        // delivery class.
        shipCols[3] = TableColumnFactory.createNumberColumn("Max Stops", 2, 0, 0, true, 2);
        shipCols[4] = TableColumnFactory.createCheckBoxColumn("Schedule?");
        shipCols[5] = TableColumnFactory.createCheckBoxColumn("Non-Movable");
        shipCols[6] = TableColumnFactory.createInputTableColumn("Event Type", 
												new Validation("C:VALID.SCHED.TYPE", ""), 
												15, true, false, true, 25);
        shipCols[7] = new EclipseTableColumn("Color", new EclipseColorEditor(), new DefaultColorRenderer(), 
	                                         new NumberCellComparator(),
							                 true, 10);
	
        // This table is registered with addViewOnlyComponent, like the in-process table.
        shipClassTable = new EclipseTable(shipCols, true);
        shipClassTable.addTableInputChangeListener(this);
		shipClassTable.setEnterToTabMap();   
        shipClassTable.addTableRowListener(this);
        addViewOnlyComponent(shipClassTable);
	
        eastPanel.add(shipClassTable.getScrollContainer(), BorderLayout.CENTER);
        centerPanel.add(eastPanel, BorderLayout.EAST);

        return(centerPanel);
        
    }


	private JPanel createBase()
	{
        JPanel screen_base = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel(new FlowLayout());

		// Both buttons send their clicks to actionPerformed, which tells them apart by event
		// source.
		ok_button = new EButton("","OK", 'O', this);
		can_button = new EButton("", "Cancel", 'C', this);

        buttons.add(ok_button);
        buttons.add(can_button);

        screen_base.add(buttons, BorderLayout.CENTER);
		screen_base.add(createStatusBar(), BorderLayout.SOUTH);

		return screen_base;
	}


	private EclipseStatusBar createStatusBar()
	{
        // These labels stay blank until displayData fills them when the frame opens.
        branch_id_label = new JLabel();
        ship_via_label = new JLabel();
        
        EclipseStatusBar status_bar = new EclipseStatusBar();
        status_bar.add("Branch : ",         branch_id_label,     10, 0.0);
        status_bar.add("Ship Via : ",       ship_via_label,     15, 0.0);        
        // The third slot shows the label from getViewOnlyLabel, which is created on first use.
        status_bar.add("",  getViewOnlyLabel(),  10, 1.0);
       
        return status_bar;
	}


    public boolean isViewOnly()
    {
        return view_only;
    } 


    protected JLabel getViewOnlyLabel()
    {
        // The label is created once and kept, so repeated calls return the same label. Its text is
        // fixed from view_only at creation and is not refreshed if the flag changes later.
        if(sb_viewonly_label == null)
        {
            sb_viewonly_label = new ELabel("view_lbl", (view_only == true ? "View Only" : ""));
            sb_viewonly_label.setForeground(Color.red);
        }
   
        return sb_viewonly_label;
    }


    /**
     * This method loads the data to be displayed on the screen and
     * sets the initial component focus to be the staging location
     *
     * @param evt EclipseFrameEvent - the frame event
     */
    public void frameOpened(EclipseFrameEvent evt)
    {
 		// displayData writes into the components built by initContent, so this event must come
 		// after initContent has run.
 		setReturnValue("");
		displayData();
	}
    
	
	public String getTableID(EclipseTable in_table)
	{
		// Tables are matched with equals against the two table fields, and any other table gets an
		// empty ID.
		if (in_table.equals(table))
		{
			return "ORDER_IN_PROCESS";
		}
        if (in_table.equals(shipClassTable))
        {
            return "SCHEDULED_DELIVERY";
        }
		
        return "";
	}

            
    public boolean hasExternalMenus()
    {
        return false;
    }

    
	/**
	 * This method displays the ship via additional data.
	 * Tables are populated and first field is focused.
	 *
	 */	
	private void displayData()
	{
        branch_id_label.setText(branch_id);
        ship_via_label.setText(ship_via);

		// Each scalar setting is read at its ADDY_DATUMS index. Check boxes below are ticked only
		// when the stored value is exactly "1", so a blank or any other value shows unticked.
		staging_location.setValue(br_freight_ovrd.get(ADDY_DATUMS.STAGE_LOC.getAddyDataIndex()));

        combine_zones.setSelected(br_freight_ovrd.get(ADDY_DATUMS.COMBINE_SVIA.getAddyDataIndex()).equals("1") ? true : false);
        hold_rf_picking.setSelected(br_freight_ovrd.get(ADDY_DATUMS.HOLD_PICK.getAddyDataIndex()).equals("1") ? true : false);
        use_fleet_routing.setSelected(br_freight_ovrd.get(ADDY_DATUMS.USE_ROUTE.getAddyDataIndex()).equals("1") ? true : false);
        preventCloseDuring.setSelected(br_freight_ovrd.get(ADDY_DATUMS.PREVENT_CLOSE_DURING_STAGING.getAddyDataIndex()).equals("1") ? true : false);

        // The stored code is looked up in prt_doc_ids, and the description at the same position in
        // prt_doc_descs is shown with it. For a stored T the match is the second entry, so the
        // second description, T - Pick Ticket, is shown. A code not in the list shows with an
        // empty description.
        String doc_id = br_freight_ovrd.get(ADDY_DATUMS.PRT_DOC_ON_RF_ORDER_CLOSE.getAddyDataIndex()).toString();
		String desc = "";
        int pos = prt_doc_ids.locate(doc_id, 1, 1);
        if (pos > 0)
        {
            desc = prt_doc_descs.toString(1, pos);
        }
		document_print.setValue(doc_id, desc);
        
        enableCartonPacking.setSelected(br_freight_ovrd.get(ADDY_DATUMS.ENABLE_CARTON_PACKING.getAddyDataIndex()).equals("1") ? true : false);
        cartonStageLoc.setValue(br_freight_ovrd.get(ADDY_DATUMS.CARTON_STAGE_LOC.getAddyDataIndex()));
        cartonLoadPrint.setValue(br_freight_ovrd.get(ADDY_DATUMS.CARTON_LOAD_PRINT.getAddyDataIndex()));
        validateCartonLoadSeq.setSelected(br_freight_ovrd.get(ADDY_DATUMS.VALIDATE_CARTON_LOAD_SEQ.getAddyDataIndex()).equals("1") ? true : false);
        cartonReviewStatus.setValue(br_freight_ovrd.get(ADDY_DATUMS.CARTON_REVIEW_STATUS.getAddyDataIndex()));
        
        // Runs after the carton values are loaded, so the dependent carton controls open locked or
        // unlocked to match the stored packing flag.
        checkCartonFields();

        createStagedTote.setValue(br_freight_ovrd.get(ADDY_DATUMS.CREATE_STAGE_TOTE.getAddyDataIndex()));

		// In-process statuses are compacted: blank entries are skipped and ct counts only kept
		// rows. Stored values A, blank, B therefore become table rows 1 and 2.
		EDynArray table_data = new EDynArray();
		int tot_ct = br_freight_ovrd.dcount(ADDY_DATUMS.IP_STATUS.getAddyDataIndex());
		int ct = 1;
        for( int i = 1; i <=tot_ct; i++)
		{
            String status = br_freight_ovrd.get(ADDY_DATUMS.IP_STATUS.getAddyDataIndex(), i).toString();
            if( ! status.equals(""))
            {
                table_data.set(ct, 1, status);
                ct++;
            }
		}                
		table.setData(table_data);
        
        // Delivery classes live in sub-values of the first value of each field, unlike the plain
        // value list used for statuses above.
        displayDeliveryClassTable();
        
        // set initial field focus
		staging_location.requestFocus();
	}

    public void checkCartonFields()
    {
        // With packing off, the carton staging location and print option become read-only and the
        // sequence check box and review status are disabled; with packing on, all four are
        // reversed. Stored values are left as they are either way; only editing is affected.
        boolean cpEnabled = enableCartonPacking.isSelected();
        if (!cpEnabled) {
            cartonStageLoc.setEditable(false);
            cartonLoadPrint.setEditable(false);
            validateCartonLoadSeq.setEnabled(false);
            cartonReviewStatus.setEnabled(false);
        } else {
            cartonStageLoc.setEditable(true);
            cartonLoadPrint.setEditable(true);
            validateCartonLoadSeq.setEnabled(true);
            cartonReviewStatus.setEnabled(true);
        }
    }
    
	/**
	 * This method returns whether or not the ship via additional data has
	 * changed since it was loaded or last returned
	 * 
	 * @return boolean - whether ship via additional data has changed
	 */	
    public boolean didDataChange()
    {
        // Set by every stored edit through the listeners and cleared only by Cancel.
        return changed;
    }

   
	/**
	 *	This method returns an array containing all of the ship via
	 *	additional data
	 *
	 *	@return EDynArray - array containing ship via additional data;
	 *						null if no changes
	 */		
	public EDynArray getData()
	{
        // When nothing changed the result is null instead of the array, so a caller can tell
        // nothing needs saving. After Cancel, changed is false, so this also returns null.
        EDynArray additional_data = new EDynArray(br_freight_ovrd);
              
		if(!changed)
        {
			additional_data = null;
        }

		return additional_data;
	}

   
	/**
	 * This method is called any time the in-process status table changes
	 * so the DynArray can be updated immediately.
	 *
	 */	
	private void updateCCTable()
	{
        // The whole status list is rewritten from the table rather than just the changed cell. The
        // loop runs to the larger of the stored and table counts, so stored positions past the
        // table's last row are also written from the table data. With 3 stored statuses and 2
        // table rows, positions 1 to 3 are all rewritten.
        EDynArray table_data = table.getData();
        int table_ct = table_data.dcount();
		int br_ct = br_freight_ovrd.dcount(ADDY_DATUMS.IP_STATUS.getAddyDataIndex());
        int ct = br_ct > table_ct ? br_ct : table_ct;

		for(int i = 1; i <= ct; i++)
		{
            String status = table_data.get(i, 1, 1).toString();
			br_freight_ovrd.set(ADDY_DATUMS.IP_STATUS.getAddyDataIndex(), i, status);
			// changed is set inside the loop, so when both counts are zero nothing is marked as
			// changed.
			changed = true;
		}
	}
    
    
    /**
	 * This method displays delivery class data in the proper table
	 *
	 */	
	private void displayDeliveryClassTable()
	{
        EDynArray table_data = new EDynArray();
		// This counts sub-values in value 1 of DELIV_CLASS, and the other seven fields are read at
		// the same sub-value position i. All eight fields must therefore stay aligned by position.
		int tot_ct = br_freight_ovrd.dcount(ADDY_DATUMS.DELIV_CLASS.getAddyDataIndex(), 1);
		int ct = 1;
        // Blank delivery classes are kept as empty rows, so row numbers shown in the table match
        // the stored sub-value positions that updateDeliveryClassTable and
        // tableRowChanged address through the event row.
        for( int i = 1; i <=tot_ct; i++)
		{
            String deliv_class = br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS.getAddyDataIndex(), 1, i).toString();
            
            // if empty in the deliv class, add an empty row so later rows keep their positions
            if( deliv_class.equals(""))
            {
                table_data.set(ct, 1, "");
                ct++;
            }

            // if not empty in the deliv class, add the row to the table
            if( ! deliv_class.equals(""))
            {
                table_data.set(ct, 1, deliv_class);
                // Stored times are converted for display with ToolsDateTime.convertEclipseTime. On
                // edit, whatever the table data holds for the cell is written back.
                table_data.set(ct, 2, ToolsDateTime.convertEclipseTime(br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_START_TIME.getAddyDataIndex(), 1, i).toString(), true));
                table_data.set(ct, 3, ToolsDateTime.convertEclipseTime(br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_END_TIME.getAddyDataIndex(), 1, i).toString(), true));
                table_data.set(ct, 4, br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_MAX.getAddyDataIndex(), 1, i).toString());
                table_data.set(ct, 5, br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_ALLOW_SCHED.getAddyDataIndex(), 1, i).toString());
                table_data.set(ct, 6, br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_NON_MOVABLE.getAddyDataIndex(), 1, i).toString());
                table_data.set(ct, 7, br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_EVENT_TYPE.getAddyDataIndex(), 1, i).toString());
                table_data.set(ct, 8, br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_COLOR.getAddyDataIndex(), 1, i).toString());

                ct++;
            }
		}
        
		shipClassTable.setData(table_data);
	}
    
    
    private void updateDeliveryClassTable(TableInputChangeEvent evt)
    {        
        // The caution appears on the first delivery table edit only, because warningDisplayed is
        // never reset for this screen.
        if (!warningDisplayed)
        {
            EclipseOptionPane.showWarningMessage("deliveryChanged", this, "Caution! Changes to the scheduled delivery " +
                                                                          "settings cancel any current scheduled deliveries " +
                                                                          "for this ship via.");
            warningDisplayed = true;
        }
        
        // row is the 1-based stored sub-value position for the 0-based table row, and table column
        // c maps to data column c+1. An edit in table row 0, column 2 therefore writes End Time
        // from data row 1, column 3 into sub-value 1.
        int row = evt.getRow() + 1;
        int column = evt.getColumn();

        EDynArray table_data = shipClassTable.getData();

        if( column == 0)
        {
            // A non-blank delivery class that matches another row is rejected. The cell goes back
            // to its old ID, the error names the other row by its 1-based number, and the method
            // returns before storing anything or setting the flags.
            int tableRow = evt.getRow();

            for(int i = 0; i < shipClassTable.getRowCount(); i++)
            {
                if (i != tableRow)
                {
                    if ((shipClassTable.getDisplayValueAt(tableRow, 0).equals(shipClassTable.getDisplayValueAt(i, 0))) &&
                        !(shipClassTable.getDisplayValueAt(tableRow, 0).equals("")))
                    {
                        shipClassTable.setValueAtAbsolute(evt.getOldID(), tableRow, 0, false);
                        String err_msg = "%362\u00fe" + (i+1);
                        EclipseOptionPane.showMessageDialog("inputValueChanged", this, err_msg,
                                                            "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }
            br_freight_ovrd.set(ADDY_DATUMS.DELIV_CLASS.getAddyDataIndex(), 1, row, table_data.get(row, 1, 1).toString());
		}
        else if (column==1)
            br_freight_ovrd.set(ADDY_DATUMS.DELIV_CLASS_START_TIME.getAddyDataIndex(), 1, row, table_data.get(row, 2, 1).toString());
        else if (column==2)
            br_freight_ovrd.set(ADDY_DATUMS.DELIV_CLASS_END_TIME.getAddyDataIndex(), 1, row, table_data.get(row, 3, 1).toString());
        else if (column==3)
            br_freight_ovrd.set(ADDY_DATUMS.DELIV_CLASS_MAX.getAddyDataIndex(), 1, row, table_data.get(row, 4, 1).toString());
        else if (column==4)
            br_freight_ovrd.set(ADDY_DATUMS.DELIV_CLASS_ALLOW_SCHED.getAddyDataIndex(), 1, row, table_data.get(row, 5, 1).toString());        
        else if (column==5)
            br_freight_ovrd.set(ADDY_DATUMS.DELIV_CLASS_NON_MOVABLE.getAddyDataIndex(), 1, row, table_data.get(row, 6, 1).toString());        
        else if (column==6)
            br_freight_ovrd.set(ADDY_DATUMS.DELIV_CLASS_EVENT_TYPE.getAddyDataIndex(), 1, row, table_data.get(row, 7, 1).toString());
        else if (column==7)
            br_freight_ovrd.set(ADDY_DATUMS.DELIV_CLASS_COLOR.getAddyDataIndex(), 1, row, table_data.get(row, 8, 1).toString());
        
              
        // shipTableChanged makes windowCloseAllowed run checkShipTable, and changed makes getData
        // return the array.
        shipTableChanged = true;
        changed = true;
        
    }    
    
    
    /**
	 * This method validates the scheduled delivery table before the window
	 * is closed, if it has changed.
	 *
	 * @return boolean - whether the window may be closed
	 */	
	public boolean windowCloseAllowed()
	{
        // Only an edited delivery table is checked. Cancel clears shipTableChanged, so this
        // returns true after Cancel.
        if (this.shipTableChanged == true)
        {
            return checkShipTable();
        }
        else
        {
		    return true;
        }
	}

    

    ///////////////////////////////////////////////////////////
   	// EVENT HANDLING
	///////////////////////////////////////////////////////////
    
	/**
	 * This method is called when an action is performed on this object
	 * and it passes the appropriate event to the proper object
	 * depending on which object performed the action.
	 *
	 * @param evt ActionEvent - the action event
	 */	
	public void actionPerformed(ActionEvent evt)
	{
		Object src = evt.getSource();
        
		// Buttons are matched first, then check boxes. Each check box stores its new state at its
		// own ADDY_DATUMS index and sets changed.
		if (src.equals(ok_button))
		{
            // OK closes without touching the flags, so edits already written to the array stand
            // and getData returns them.
            closeWindow();
		} 
		else if (src.equals(can_button))
		{
            // Cancel clears both flags before closing, so getData returns null and
            // windowCloseAllowed skips the delivery checks. Values already written into the array
            // are not restored here.
            changed = false;
            shipTableChanged = false;
            closeWindow();
        }

		
        else if (src.equals(combine_zones))
		{
            br_freight_ovrd.set(ADDY_DATUMS.COMBINE_SVIA.getAddyDataIndex(), combine_zones.isSelected());
  			changed = true;
		}
		else if (src.equals(hold_rf_picking))
		{
            br_freight_ovrd.set(ADDY_DATUMS.HOLD_PICK.getAddyDataIndex(), hold_rf_picking.isSelected());
			changed = true;
		}
		else if (src.equals(use_fleet_routing))
		{
            br_freight_ovrd.set(ADDY_DATUMS.USE_ROUTE.getAddyDataIndex(), use_fleet_routing.isSelected());
			changed = true;
        }
        else if (src.equals(preventCloseDuring))
		{
			br_freight_ovrd.set(ADDY_DATUMS.PREVENT_CLOSE_DURING_STAGING.getAddyDataIndex(), preventCloseDuring.isSelected());
			changed = true;
        }
        else if (src.equals(enableCartonPacking))
		{
			br_freight_ovrd.set(ADDY_DATUMS.ENABLE_CARTON_PACKING.getAddyDataIndex(), enableCartonPacking.isSelected());
			changed = true;
            // Runs after the store, so the carton controls lock or unlock as soon as the box is
            // toggled.
            checkCartonFields();
        }
        else if (src.equals(validateCartonLoadSeq))
		{
			br_freight_ovrd.set(ADDY_DATUMS.VALIDATE_CARTON_LOAD_SEQ.getAddyDataIndex(), validateCartonLoadSeq.isSelected());
			changed = true;
        }
	}

	
	/**
	 * This method is called when any value changes for an input field on the
	 * screen and the ship via addtiional data is updated accordingly.
	 *
	 * @param evt InputChangeEvent - the input change event
	 */	
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Each field stores its ID, not its display text, at its ADDY_DATUMS index. document_print
		// therefore stores the code, which is what displayData looks up in prt_doc_ids.
		Object src = evt.getSource();
        
		if (src.equals(staging_location))
		{
            br_freight_ovrd.set(ADDY_DATUMS.STAGE_LOC.getAddyDataIndex(), staging_location.getID());
			changed = true;
		}
		else if (src.equals(document_print))
		{
            br_freight_ovrd.set(ADDY_DATUMS.PRT_DOC_ON_RF_ORDER_CLOSE.getAddyDataIndex(), document_print.getID());
			changed = true;
		}
		else if (src.equals(cartonStageLoc))
		{
			br_freight_ovrd.set(ADDY_DATUMS.CARTON_STAGE_LOC.getAddyDataIndex(), cartonStageLoc.getID());
			changed = true;
        }
		else if (src.equals(cartonLoadPrint))
		{
			br_freight_ovrd.set(ADDY_DATUMS.CARTON_LOAD_PRINT.getAddyDataIndex(), cartonLoadPrint.getID());
			changed = true;
        }
		else if (src.equals(cartonReviewStatus))
		{
			br_freight_ovrd.set(ADDY_DATUMS.CARTON_REVIEW_STATUS.getAddyDataIndex(), cartonReviewStatus.getID());
			changed = true;
        }
		else if (src.equals(createStagedTote))
		{
            br_freight_ovrd.set(ADDY_DATUMS.CREATE_STAGE_TOTE.getAddyDataIndex(), createStagedTote.getID());
			changed = true;
        }
	}


	/**
	 * This method is called when any value changes for a cell in the tables
	 * and the ship via addtiional data is updated accordingly.
	 *
	 * @param evt TableInputChangeEvent - the table event
	 */	
	public void inputValueChanged(TableInputChangeEvent evt)
	{
        // Events are matched by table model here, because the event source is the model.
        // tableRowChanged matches on the table itself.
        if (evt.getSource().equals(table.getModel()))
        {
            // For our tables, all the key fields are in the first column so we
            // check for dups on col 0
            int row = evt.getRow();

		    // A non-blank status that repeats another row is blanked and reported with the other
		    // row's 1-based number. Returning at that point skips updateCCTable, so the stored
		    // list is not rewritten for the rejected value.
		    for(int i = 0; i < table.getRowCount(); i++)
		    {
			    if (i != row)
			    {
				    if ((table.getDisplayValueAt(row, 0).equals(table.getDisplayValueAt(i, 0))) &&
					    !(table.getDisplayValueAt(row, 0).equals("")))
				    {
                        table.setValueAtAbsolute("", row, 0, false);
				        String err_msg = "%362\u00fe" + (i+1);
				        EclipseOptionPane.showMessageDialog("inputValueChanged", this, err_msg, 
                                                            "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }
            
            // The whole status list is resynchronized after each accepted cell change.
            updateCCTable();
            // exit if this cell was cleared
            if(evt.getColumn() == 1 && evt.getNewID().equals(""))
            {
                return;
            }
        }
        else if (evt.getSource().equals(shipClassTable.getModel()))
        {
            updateDeliveryClassTable(evt);
        }
    }


	/**
	 *	This method is called when any row in any of the tables is added/removed
   	 *	and the ship via additional data is updated.
     *
     *  @param evt TableRowEvent - the table row event
	 */	
	public void tableRowChanged(TableRowEvent evt)
	{
        // Any row insert or delete in the in-process table rewrites the stored status list from
        // the table.
        if (evt.getSource().equals(table))
        {
			updateCCTable();
        }
        else
        {     
            // The 1-based row is deleted from, or inserted as blank into, all eight delivery
            // fields at once, so each field keeps the same sub-value position per row. Skipping
            // one field would shift it against the others. Event types other than delete and
            // insert change nothing.
            int row = evt.getRow() + 1;
            // 1 = row deleted, 0 = row inserted
            if( evt.getType() == TableRowEvent.ROW_DELETED)
		    {
			    br_freight_ovrd.delete(ADDY_DATUMS.DELIV_CLASS.getAddyDataIndex(), 1, row);
                br_freight_ovrd.delete(ADDY_DATUMS.DELIV_CLASS_START_TIME.getAddyDataIndex(), 1, row);
                br_freight_ovrd.delete(ADDY_DATUMS.DELIV_CLASS_END_TIME.getAddyDataIndex(), 1, row);
                br_freight_ovrd.delete(ADDY_DATUMS.DELIV_CLASS_MAX.getAddyDataIndex(), 1, row);
                br_freight_ovrd.delete(ADDY_DATUMS.DELIV_CLASS_ALLOW_SCHED.getAddyDataIndex(), 1, row);
                br_freight_ovrd.delete(ADDY_DATUMS.DELIV_CLASS_NON_MOVABLE.getAddyDataIndex(), 1, row);
                br_freight_ovrd.delete(ADDY_DATUMS.DELIV_CLASS_EVENT_TYPE.getAddyDataIndex(), 1, row);
                br_freight_ovrd.delete(ADDY_DATUMS.DELIV_CLASS_COLOR.getAddyDataIndex(), 1, row);

                shipTableChanged = true;
			    changed = true;
		    }
            else if( evt.getType() == TableRowEvent.ROW_INSERTED)
		    {
			    br_freight_ovrd.insert(ADDY_DATUMS.DELIV_CLASS.getAddyDataIndex(), 1, row, "");
                br_freight_ovrd.insert(ADDY_DATUMS.DELIV_CLASS_START_TIME.getAddyDataIndex(), 1, row, "");
                br_freight_ovrd.insert(ADDY_DATUMS.DELIV_CLASS_END_TIME.getAddyDataIndex(), 1, row, "");
                br_freight_ovrd.insert(ADDY_DATUMS.DELIV_CLASS_MAX.getAddyDataIndex(), 1, row, "");
                br_freight_ovrd.insert(ADDY_DATUMS.DELIV_CLASS_ALLOW_SCHED.getAddyDataIndex(), 1, row, "");
                br_freight_ovrd.insert(ADDY_DATUMS.DELIV_CLASS_NON_MOVABLE.getAddyDataIndex(), 1, row, "");
                br_freight_ovrd.insert(ADDY_DATUMS.DELIV_CLASS_EVENT_TYPE.getAddyDataIndex(), 1, row, "");
                br_freight_ovrd.insert(ADDY_DATUMS.DELIV_CLASS_COLOR.getAddyDataIndex(), 1, row, "");

                shipTableChanged = true;
			    changed = true;
		    }
        }
	}
   
    
	/**
	 * This method goes through the ship table and checks for errors
	 * with the current data.
	 * @return boolean - whether the table is okay.
	 */	
	private boolean checkShipTable()
	{
        String deliv_class;
        String max_stops;
        
        // Rows with a blank delivery class are skipped. For the others, checks run in this order:
        // start time, end time, start before end, max stops, then overlap with earlier rows. The
        // first failure shows a message, selects the offending cell in 0-based table row i-1, and
        // returns false.
        int tot_ct = br_freight_ovrd.dcount(ADDY_DATUMS.DELIV_CLASS.getAddyDataIndex(), 1);
        // Accepted times are kept by 0-based row, and entries for skipped blank rows stay 0.
        int[] startTimes = new int[tot_ct];
        int[] endTimes = new int[tot_ct];
        
        for( int i = 1; i <=tot_ct; i++)
		{
            deliv_class = br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS.getAddyDataIndex(), 1, i).toString();
            
            if( ! deliv_class.equals(""))
            {
                int startTime = br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_START_TIME.getAddyDataIndex(), 1, i).toInt();
                int endTime = br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_END_TIME.getAddyDataIndex(), 1, i).toInt();
                
                // A time of zero counts as missing.
                if (startTime == 0)
                {
                    String errMsg = "Must have a delivery start time";
                    EclipseOptionPane.showErrorMessage( "", this, errMsg) ;
                    shipClassTable.requestFocus();
                    shipClassTable.selectCellAt((i-1), 1);
			        return false;
                }
                else if (endTime == 0) 
                {
                    String errMsg = "Must have a delivery end time";
                    EclipseOptionPane.showErrorMessage( "", this, errMsg) ;
                    shipClassTable.requestFocus();
                    shipClassTable.selectCellAt((i-1), 2);
			        return false;
                }
                else if (startTime >= endTime)
                {
                    // Equal times fail as well, for example start 100 with end 100.
                    String errMsg = "Delivery start time must be before end time";
                    EclipseOptionPane.showErrorMessage( "", this, errMsg) ;
                    shipClassTable.requestFocus();
                    shipClassTable.selectCellAt((i-1), 1);
			        return false;
                }
                else 
                {
                    max_stops = br_freight_ovrd.get(ADDY_DATUMS.DELIV_CLASS_MAX.getAddyDataIndex(), 1, i).toString();
                    // A blank value or a value of zero or less fails, so 0 is not an accepted max
                    // stops.
                    if (max_stops.equals(null) || max_stops.equals("") || (new Integer(max_stops).intValue() <= 0))
                    {
                        String errMsg = "Must specify a maximum number of stops";
                        EclipseOptionPane.showErrorMessage( "", this, errMsg) ;
                        shipClassTable.requestFocus();
                        shipClassTable.selectCellAt((i-1), 3);
    			        return false;    
                    }
                    else
                    {
                        // check that times do not overlap
                        int j = 1;
                        while (j < i)
                        {
                            // An earlier row j blocks this row if either time equals row j's, if
                            // this start or end falls strictly inside row j, or if this row
                            // strictly encloses row j. With row j at 100 to 200, a row at 150 to
                            // 250 fails, while 200 to 300 passes because touching ends are
                            // allowed. Rows left at 0 to 0 never block: 150 to 250 passes all five
                            // tests against them.
                            if ((startTime != startTimes[j-1]) &&
                                (endTime != endTimes[j-1]) && 
                                !((startTime > startTimes[j-1]) && (startTime < endTimes[j-1])) && 
                                !((endTime > startTimes[j-1]) && (endTime < endTimes[j-1])) &&
                                !((startTime < startTimes[j-1]) && (endTime > endTimes[j-1])))
                            {
                                j++;
                            }
                            else
                            {
                                String errMsg = "Start and End Times Cannot Overlap Previous Times";
                                EclipseOptionPane.showErrorMessage( "", this, errMsg) ;
    		                    shipClassTable.requestFocus();
    		                    shipClassTable.selectCellAt((i-1), 1);
    		                    return false;
                            }
                        }
                        // Times are recorded only after every check passes, so later rows are
                        // compared against this one.
                        startTimes[i-1] = startTime;
                        endTimes[i-1] = endTime;
                    }
                }
            }
		}
        
		// Reached when every row passed, including when there are no delivery classes at all.
		return true;
	}


    /**
     * Set by every stored edit and read by getData and didDataChange; only Cancel clears it.
     */
    private boolean changed = false;
    /**
     * Set only by delivery table edits and row inserts or deletes, and gates checkShipTable in
     * windowCloseAllowed.
     */
    private boolean shipTableChanged = false;
    /**
     * Set after the first delivery caution so the caution appears once per screen.
     */
    private boolean warningDisplayed = false;
	protected InputField staging_location;
    protected JCheckBox combine_zones;
    protected JCheckBox hold_rf_picking;
    protected JCheckBox use_fleet_routing;
    protected JCheckBox preventCloseDuring;
    protected JCheckBox enableCartonPacking;
    protected JCheckBox validateCartonLoadSeq;
    protected InputField cartonStageLoc;
    protected InputField cartonLoadPrint;
    protected InputField cartonTransferForm;
    protected InputField cartonReviewStatus;
    protected InputField document_print;
	protected EclipseTable table;
	protected EclipseTable shipClassTable;
	protected EButton ok_button;
	protected EButton can_button;
	private String branch_id;
	private String ship_via;
    /**
     * The caller's additional data array, edited in place; positions inside it come from
     * ADDY_DATUMS.
     */
    private EDynArray br_freight_ovrd;
    protected JLabel branch_id_label;
    protected JLabel ship_via_label;
    /**
     * Also decides the text of the status bar's view-only label when that label is first created.
     */
    protected boolean view_only;

    /**
     * Parallel lists: entry n of prt_doc_ids is the code whose description is entry n of
     * prt_doc_descs.
     */
    protected EDynArray prt_doc_ids = new EDynArray("N\u00fdT\u00fdO\u00fdF");
    protected EDynArray prt_doc_descs = new EDynArray("N - None\u00fdT - Pick Ticket\u00fdO - Ship Ticket\u00fdF - Routing Ticket");
    /**
     * The carton print option uses the same text for its IDs and its descriptions.
     */
    protected EDynArray ctnDocIds = new EDynArray("No Print\u00fdAs Loaded\u00fdManifest");
    protected EDynArray ctnDocDescs = new EDynArray("No Print\u00fdAs Loaded\u00fdManifest");
    protected InputField createStagedTote;
}
