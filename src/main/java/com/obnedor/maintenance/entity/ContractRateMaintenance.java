/*
 * Maintains one entity's contract fees: six default fee inputs on the left and a table of
 * per-vendor rates, with a portal, comm and payment fee, each as an amount and a percent pair.
 * initContent builds the inputs and the table, then frameOpened clears the table and calls
 * getRateData, which loads the record through the CONTRACT.RATE.GET.DATA subroutine, keyed by the
 * ID in cn_label. Table edits and row deletions set the changed flag. Save, or choosing save when
 * a changed window closes, runs saveData, which rebuilds the same record layout and writes it to
 * CONTRACT.FEE, clearing changed only when the write succeeds.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContractRateMaintenance extends ContentPane implements TableInputChangeListener
{
	private EMenu[] menus;
	private EclipseTable table;
	private Entity entity;
	private InputField customer;
	private JLabel cn_label;
	/**
	 * Set by table cell edits and row deletions; cleared after a successful write or when the user
	 * discards on close. windowCloseAllowed prompts only while it is true.
	 */
	private boolean changed;
	/**
	 * When true, the File menu has no Save item, and the table and all six default inputs are made
	 * non-editable.
	 */
	private boolean v_only;
	/**
	 * Holds one row per vendor with seven values: the vendor code, then the six fee values in
	 * table column order. getRateData fills it and hands it to the table.
	 */
	private EDynArray ven_rate_data;
	/**
	 * The six default inputs hold their values through setID and getID, which map to values 2 to 7
	 * of attribute 1 in the record.
	 */
	private NumberInput def_portal_fee_amount;
	private NumberInput def_portal_fee_perc;
	private NumberInput def_comm_fee_amount;
	private NumberInput def_comm_fee_perc;
	private NumberInput def_payment_fee_amount;
	private NumberInput def_payment_fee_perc;

	/**
	 * The entity may be null. All widgets are built later, in initContent.
	 */
	public ContractRateMaintenance(Entity entity,boolean v_only)
	{
		this.entity = entity;

		this.v_only = v_only;
		this.setViewOnly(v_only);
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		// The customer input is disabled because the key used for both load and save is the text
		// of cn_label, not this field.
		customer.setEnabled(false);

		// Clearing first means rows from an earlier load do not remain alongside the rows
		// getRateData sets.
		table.clearTable();
		getRateData();
	}

	/**
	 * Always returns true, so Save and the save choice on close go straight to saveData.
	 */
	protected boolean saveOK()
	{
		return true;
	}

	public void inputValueChanged(TableInputChangeEvent e)
	{
		changed = true;
	}

	public boolean hasExternalMenus()
	{
		return(true);
	}

	public Component[] getExternalMenus()
	{
		// The menu is rebuilt on each call. In view-only mode, File holds only Exit.
		menus = new EMenu[1];

		menus[0] = new EMenu("File",'F');
		if (v_only == false)
		{
			menus[0].addItem("Save", 'S', 0, this);
			menus[0].addSeparator();
		}
		menus[0].addItem("Exit", 'x', 0, this);

		return(menus);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit"))
			this.closeWindow();
		else if (cmd.equals("Save"))
		{
			if (saveOK())
				saveData();
		}
	}

	public void initContent()
	{
		EclipseStatusBar bar;
		JPanel ent_name_panel, rates_panel;
		JLabel label;
		JLabel vlabel;
		InputPanel defaults_panel;

		// createTable must run first, because the status bar and rates panel below call
		// table.getLineInfoComponent and table.getScrollContainer.
		createTable();
		ven_rate_data = new EDynArray();

		label = new JLabel("Customer : ");
		ent_name_panel = new JPanel(new BorderLayout());
		ent_name_panel.setBorder(BorderFactory.createTitledBorder(""));

		customer = new InputField("", new CustomerValidation(), -1, true);
		cn_label = new JLabel();

		if (entity != null)
		{
			cn_label.setText(entity.getID());
			customer.setID(entity.getID());
			customer.setDisplayString(entity.getField(Entity.NAME).toString());
		}

		ent_name_panel.add(label,BorderLayout.WEST);
		ent_name_panel.add(customer,BorderLayout.CENTER);

		bar = new EclipseStatusBar();

		vlabel = new JLabel();
		vlabel.setForeground(Color.red);

		if (v_only == true)
			vlabel.setText("View Only");

		bar.add("Customer : ", cn_label, 0.4);
		bar.add("", vlabel, 0.4);
		bar.add("", table.getLineInfoComponent(), 0.2);

		this.setLayout(new BorderLayout());
		this.add(ent_name_panel,BorderLayout.NORTH);

		defaults_panel = new InputPanel();

		def_portal_fee_amount = new NumberInput("def_portal_fee_amount",2,2,true);
		def_portal_fee_perc = new NumberInput("def_portal_fee_perc",2,2,true);
		def_comm_fee_amount = new NumberInput("def_comm_fee_amount",2,2,true);
		def_comm_fee_perc = new NumberInput("def_comm_fee_perc",2,2,true);
		def_payment_fee_amount = new NumberInput("def_payment_fee_amount",2,2,true);
		def_payment_fee_perc = new NumberInput("def_payment_fee_perc",2,2,true);

		defaults_panel.add("Default Portal Fee Amount", ' ', def_portal_fee_amount);
		defaults_panel.add("Default Portal Fee %", ' ', def_portal_fee_perc);
		defaults_panel.add("Default Comm Fee Amount", ' ', def_comm_fee_amount);
		defaults_panel.add("Default Comm Fee %", ' ', def_comm_fee_perc);
		defaults_panel.add("Default Payment Fee Amount", ' ', def_payment_fee_amount);
		defaults_panel.add("Default Payment Fee %", ' ', def_payment_fee_perc);

		rates_panel = new JPanel(new BorderLayout());
		rates_panel.add(defaults_panel, BorderLayout.WEST);
		rates_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		this.add(rates_panel, BorderLayout.CENTER);
		this.add(bar,BorderLayout.SOUTH);

		if (entity != null)
			this.setTitle("Contract Rate Maintenance - " + entity.getField(Entity.NAME).toString());
		else
			this.setTitle("Contract Rate Maintenance");

		// View-only mode locks the table and the default inputs here. The menu already leaves out
		// Save.
		if (v_only)
		{
			table.setEditable(false);

			def_portal_fee_amount.setEditable(false);
			def_portal_fee_perc.setEditable(false);
			def_comm_fee_amount.setEditable(false);
			def_comm_fee_perc.setEditable(false);
			def_payment_fee_amount.setEditable(false);
			def_payment_fee_perc.setEditable(false);
		}
	}

	protected void createTable()
	{
		// Column indices line up with ven_rate_data values 1 to 7 and with the getValueAt columns
		// that saveData reads: 0 is the vendor, then 1-2, 3-4 and 5-6 are the amount and percent
		// pairs.
		EclipseTableColumn[] cols = new EclipseTableColumn[7];

		cols[0] = TableColumnFactory.createInputTableColumn("Vendor\n",new Validation("S:"+"VERF.VEN.PT", "TENTITY;X;1;1"), -1, true, false, true);
		cols[1] = TableColumnFactory.createNumberColumn("Amount", 2, 2, true, 8);
		cols[2] = TableColumnFactory.createNumberColumn("%", 2, 2, true, 8);
		cols[3] = TableColumnFactory.createNumberColumn("Amount", 2, 2, true, 8);
		cols[4] = TableColumnFactory.createNumberColumn("%", 2, 2, true, 8);
		cols[5] = TableColumnFactory.createNumberColumn("Amount", 2, 2, true, 8);
		cols[6] = TableColumnFactory.createNumberColumn("%", 2, 2, true, 8);

		table = new EclipseTable(cols,true,true)
		{
			// trap for a table delete to denote a change
			public void deleteRow(int row)
			{
				super.deleteRow(row);
				ContractRateMaintenance.this.changed = true;
			}
		};
		// The groupable header draws one spanning label over each amount and percent pair. The
		// vendor column stays ungrouped.
		GroupableTableHeader hdr = new GroupableTableHeader(table.getColumnModel());
		ColumnGroup grp = new ColumnGroup("Portal Fee");
		grp.add(cols[1]);
		grp.add(cols[2]);
		hdr.addColumnGroup(grp);

		grp = new ColumnGroup("Comm Fee");
		grp.add(cols[3]);
		grp.add(cols[4]);
		hdr.addColumnGroup(grp);

		grp = new ColumnGroup("Payment Fee");
		grp.add(cols[5]);
		grp.add(cols[6]);
		hdr.addColumnGroup(grp);
		table.setTableHeader(hdr);
		// Registering here makes each cell edit call inputValueChanged, which sets changed.
		table.addTableInputChangeListener(this);

		//Maps the 'Enter' key to 'Tab' so that editing drops from one cell to the next
		table.setEnterToTabMap();
	}

	public boolean windowCloseAllowed()
	{
		if (changed)
		{
			int op = EclipseOptionPane.showSaveDialog(this);

			// 6: save, 1: discard, anything else: stay open
			if (op == EclipseOptionPane.YES_OPTION)
			{
				// If saveOK refused the save, the window would stay open with its edits intact.
				if (saveOK())
				{
					saveData();
					return(true);
				}
				else
					return(false);
			}
			else if (op == EclipseOptionPane.NO_OPTION)
			{
				// Clearing changed on discard stops any later close check from prompting again.
				changed = false;
				return(true);
			}
			else
				return(false);
		}
		else
			return(true);
	}

	public void getRateData()
	{
		// The subroutine takes two arguments: argument 0 passes the key in, and argument 1 returns
		// the record.
		EclipseSubroutine sub = new EclipseSubroutine("CONTRACT.RATE.GET.DATA",2);
		EDynArray ec_rate_data;

		sub.setArg(0,cn_label.getText());

		try
		{
			sub.call();

			// In the returned record, attribute 1 values 2 to 7 are the defaults. Attribute 2
			// lists vendor codes, one per value. Attribute 3 holds six subvalues per vendor at the
			// same value position. For example, the vendor at attribute 2 value 3 has its comm fee
			// % at attribute 3 value 3 subvalue 4.
			ec_rate_data = new EDynArray(sub.getArg(1));
			// set the header fields
			def_portal_fee_amount.setID(ec_rate_data.get(1,2).toString());
			def_portal_fee_perc.setID(ec_rate_data.get(1,3).toString());
			def_comm_fee_amount.setID(ec_rate_data.get(1,4).toString());
			def_comm_fee_perc.setID(ec_rate_data.get(1,5).toString());
			def_payment_fee_amount.setID(ec_rate_data.get(1,6).toString());
			def_payment_fee_perc.setID(ec_rate_data.get(1,7).toString());

			// move the vendor rates into the vendor array
			for (int i=1;i<=ec_rate_data.dcount(2);i++)
			{
				ven_rate_data.set(i,1,ec_rate_data.get(2,i));
				ven_rate_data.set(i,2,ec_rate_data.get(3,i,1));
				ven_rate_data.set(i,3,ec_rate_data.get(3,i,2));
				ven_rate_data.set(i,4,ec_rate_data.get(3,i,3));
				ven_rate_data.set(i,5,ec_rate_data.get(3,i,4));
				ven_rate_data.set(i,6,ec_rate_data.get(3,i,5));
				ven_rate_data.set(i,7,ec_rate_data.get(3,i,6));
			}

			table.setData(ven_rate_data);
		}
		catch(Exception ex)
		{
			// A failure is only logged. The inputs and the table keep whatever had been set before
			// the exception.
			LOGGER.error("Failed to complete call to subroutine CONTRACT.RATE.GET.DATA", ex);
		}
	}

	protected void saveData()
	{
		EDynArray ec_rate_data = new EDynArray();
		EDynArray ven_info;
		int ven_ctr;

		// move the def_ fields into the appropriate positions in the rate_data array
		ec_rate_data.set(1,1,"Default");
		// Value 1 of attribute 1 is the fixed label "Default". Values 2 to 7 follow the same order
		// getRateData reads.
		ec_rate_data.set(1,2,def_portal_fee_amount.getID());
		ec_rate_data.set(1,3,def_portal_fee_perc.getID());
		ec_rate_data.set(1,4,def_comm_fee_amount.getID());
		ec_rate_data.set(1,5,def_comm_fee_perc.getID());
		ec_rate_data.set(1,6,def_payment_fee_amount.getID());
		ec_rate_data.set(1,7,def_payment_fee_perc.getID());

		// move the rate array fields into the appropriate positions in the rate_data array
		ven_info = new EDynArray();
		// ven_ctr counts only non-blank vendor rows, so the saved vendors are packed without gaps.
		// For example, if row 0 is blank and row 1 has a vendor, that vendor is stored at value 1.
		ven_ctr = 0;

		for (int i=0;i<table.getRowCount();i++)
		{
			// The vendor cell holds a dynamic array, and its value 1,1,1 is the vendor code that
			// gets stored in attribute 2.
			ven_info.setValue(table.getValueAt(i,0));
			//If Vendor code is Blank, skip it.
			if (!ven_info.get(1,1,1).equalsString(""))
			{
				ven_ctr ++;

				ec_rate_data.set(2,ven_ctr,ven_info.get(1,1,1));
				ec_rate_data.set(3,ven_ctr,1,table.getValueAt(i,1));
				ec_rate_data.set(3,ven_ctr,2,table.getValueAt(i,2));
				ec_rate_data.set(3,ven_ctr,3,table.getValueAt(i,3));
				ec_rate_data.set(3,ven_ctr,4,table.getValueAt(i,4));
				ec_rate_data.set(3,ven_ctr,5,table.getValueAt(i,5));
				ec_rate_data.set(3,ven_ctr,6,table.getValueAt(i,6));
			}
		}

		// save the data
		try
		{
			// The record key is the text of cn_label. changed is cleared only if writeRecord
			// returns without throwing, so a failed write still triggers the save prompt on close.
			Tools.writeRecord("CONTRACT.FEE", cn_label.getText(),ec_rate_data);
			changed = false;
		}
		catch(Exception ex)
		{
			LOGGER.error("Failed to write record to CONTRACT.FEE table.", ex);
		}
	}

	/**
	 * One logger is shared by both the load and save error paths.
	 */
	private static final Logger LOGGER = Logger.getLogger(ContractRateMaintenance.class);
}
