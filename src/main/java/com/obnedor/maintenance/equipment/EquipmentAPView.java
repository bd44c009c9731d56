/*
 * Lists AP and JE postings for one piece of equipment over a date range, with a total. Opened with
 * an Equipment record, it locks the ID, branch and total fields and loads the postings as soon as
 * the window opens; opened without one, the user types an equipment ID and presses Update. display
 * sends the ID, branches and dates to the EQUIP.AP.VIEW.DATA subroutine and fills the table and
 * total from its two output arguments. initContent must run before frameOpened, since display uses
 * the fields and table it creates. A double-click or the File menu opens the selected order for
 * viewing or editing.
 */
package com.obnedor.maintenance.equipment;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Equipment;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class EquipmentAPView extends ContentPane implements InputChangeListener
{
	private EclipseTable table;
	private InputField equip_id_field;
	private BranchInputField branch_field;
	private DateInput start_date_field;
	private DateInput end_date_field;
	private NumberInput total_field;
	private JLabel id_label;

	private Equipment equipment;

	/**
	 * true if this window was opened without an equipment record, false if one was
	 * passed in
	 */
	private boolean stand_alone;

	/**
	 * Opens in stand-alone mode with no record and edits allowed.
	 */
	public EquipmentAPView()
	{
		this(null, false);
	}

	/**
	 * view_only is what viewEditOrder checks before allowing edits; stand_alone decides which
	 * fields are editable and what happens when the frame opens.
	 */
	public EquipmentAPView(Equipment equipment, boolean view_only)
	{
		this.equipment = equipment;
		this.view_only = view_only;
		
		if (equipment != null)
		{
			stand_alone = false;
		}
		else stand_alone = true;
	}

	private JPanel createTop()
	{
		// Editable only in stand-alone mode; a passed-in record supplies the ID instead.
		equip_id_field = new InputField("equip_id_field",new Validation("EQUIPMENT,1","MCU"),-1,true);
		equip_id_field.addInputChangeListener(this);
		equip_id_field.setEditable(stand_alone);
		
		branch_field = new BranchInputField("branch_field", 10, true);
		branch_field.addInputChangeListener(this);
		branch_field.setEditable(stand_alone);
		
		start_date_field = new DateInput("start_date_field");
		addViewOnlyComponent(start_date_field);
		end_date_field = new DateInput("end_date_field");
		addViewOnlyComponent(end_date_field);
		new StartEndDateVerifier(start_date_field, end_date_field, this);

		// display overwrites this value with the subroutine's total.
		total_field = new NumberInput("total_field",2,2,true);
		total_field.setEditable(stand_alone);
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		// Three rows of label and field pairs; labels get weight 0 and fields weight 1, so extra
		// width goes to the fields.
		gc.gridy = 0;
		panel.add(new JLabel("Equipment ID"), gc);
		gc.gridx++;
		gc.weightx = 1;
		panel.add(equip_id_field, gc);
		
		gc.gridx++;
		gc.weightx = 0;
		panel.add(new JLabel("Branch"), gc);
		gc.gridx++;
		gc.weightx = 1;
		panel.add(branch_field,gc);
		
		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy++;
		panel.add(new JLabel("Start Date"), gc);
		gc.gridx++;
		gc.weightx = 1;
		panel.add(start_date_field, gc);

		gc.gridx++;
		gc.weightx = 0;
		panel.add(new JLabel("End Date"), gc);
		gc.gridx++;
		gc.weightx = 1;
		panel.add(end_date_field, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		panel.add(new JLabel("Totals"), gc);
		gc.gridx++;
		gc.weightx = 1;
		panel.add(total_field, gc);
		
		// Skips one grid column so the Update button sits in the fourth column, below the End Date
		// field.
		gc.gridx+=2;
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		// Its "Update" command reaches actionPerformed, which runs display only when the required
		// fields are filled.
		panel.add(new EButton("", "Update", 'p', this), gc);

		panel.setBorder(BorderFactory.createTitledBorder(""));

		// set up the default begin date of 30 days ago
		int today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		int last_mo = today - 30;
		// With both dates preset, the required-field check passes unless the user clears one.
		start_date_field.setID("" + last_mo);
		end_date_field.setID("" + today);

		addRequiredField(start_date_field, "Start date is a required field");
		addRequiredField(end_date_field, "End date is a required field");

		return (panel);
	}

	protected void createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[4];

		// The Order ID in column 0 is what viewEditOrder passes on to open the order.
		cols[0] = TableColumnFactory.createReadOnlyColumn("Order ID",false,10);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Invoice#/Header",false,15);
		cols[2] = TableColumnFactory.createDateColumn("Post Date",false,8);
		cols[3] = TableColumnFactory.createNumberColumn("Equipment Amount",2,2,false,true,false,true,12);
		cols[3].setIsTotaled(true);

		table = new EclipseTable(cols, false, true, true);

		EMenuItem[] items = new EMenuItem[2];
		items[0] = new EMenuItem("Edit Order");
		// Registered with addViewOnlyComponent like the date fields, while View Order is not.
		addViewOnlyComponent(items[0]);
		items[0].addActionListener(this);
		items[1] = new EMenuItem("View Order");
		items[1].addActionListener(this);

		table.setPopupMenuItems(items);
		table.setHelpID("EquipmentAPViewTable");

		table.addMouseListener(new MouseAdapter()
		{
			@Override
      public void mouseClicked(MouseEvent e)
			{
				// Only a left double-click opens the selected order, and always in view mode.
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
				{
					viewEditOrder(true);
				}
			}
		});
	}// create table

	@Override
	public void initContent()
	{
		createTable();

		EclipseStatusBar bar = new EclipseStatusBar();
		id_label = new JLabel();
		bar.add("Equipment ID : ", id_label, .40);
		bar.add("", getViewOnlyLabel(), .40);

		bar.add("", table.getLineInfoComponent(), .20);

		setLayout(new BorderLayout());
		add(createTop(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
		setTitle("Equipment AP and JE Postings");
		
		// Field 15 of the equipment record is used as its branch, the same as in
		// inputValueChanged.
		if (equipment != null)
		{
			equip_id_field.setValue(equipment.getID());
			branch_field.setValue(equipment.getField(15).toString());
		}
	}// initContent

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].addItem("View Order", KeyEvent.VK_V, 0, this);
		menu[0].addItem("Edit Order", KeyEvent.VK_E, 0, this, true, true);
		menu[0].addSeparator();
		menu[0].addExitItem(this);
		return (menu);
	}// getExternalMenus

	/**
	 * @param view set to true if should display view only, false for edit
	 */
	protected void viewEditOrder(boolean view)
	{
		// Viewing is always allowed; an edit request in a view-only window only beeps.
		if (!view && view_only)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		int row = table.getSelectedRow();
		// getSelectedRow returns -1 with no selection, which shows an error instead of opening an
		// order.
		if (row < 0)
		{
			EclipseOptionPane.showErrorMessage("viewEditOrder",
																		this,
																		"A row must be selected");
			return;
		}

		String id = table.getIDValueAt(row, 0);
		Tools.viewEditString(this, id, view);
	}// viewEditOrder

	/**
	 * runs the subroutine to get the data
	 */
	protected void display()
	{
		// Cleared first so that a failed call leaves an empty table and total rather than the
		// previous results.
		table.clearTable();
		total_field.setValue("");

		// Arguments 0 to 3 are inputs; after the call, argument 4 holds the table rows and
		// argument 5 the total.
		EclipseSubroutine sub = new EclipseSubroutine("EQUIP.AP.VIEW.DATA", 6);
		sub.setArg(0, equip_id_field.getID());
		sub.setArg(1, branch_field.getSelectedBranches());
		sub.setArg(2, start_date_field.getID());
		sub.setArg(3, end_date_field.getID());

		try
		{
			sub.call();
			EDynArray data = new EDynArray(sub.getArg(4));
			String total = sub.getArg(5);
			table.setData(data);
			total_field.setValue(total);
			setTitle("Equipment AP and JE Postings - "+ equip_id_field.getID());
			id_label.setText(equip_id_field.getID());
		} catch (Exception ex)
		{
			// On failure the error is only logged; the title and ID label keep their old values.
			LOGGER.error("Failed to complete subroutine call to EQUIP.AP.VIEW.DATA.", ex);
		}
	}

	/**
	 * Called when an input field changes value
	 */
	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
		// Only changes to the equipment ID are handled: the record is reloaded and the ID and
		// branch are reset from it. The table is not refreshed until Update is pressed.
		if (e.getSource().equals(equip_id_field))
		{
			equipment = null;
			equipment = new Equipment(e.getNewID());
			equip_id_field.setValue(equipment.getID());
			branch_field.setValue(equipment.getField(15).toString());
		}
	}

	/**
	 * Called when the window is done opening
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		if (!Authorization.checkKey("EQUIPMENT.MAINT"))
		{
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow();
		}

		// With a passed-in record, postings load right away; otherwise focus goes to the ID field
		// for typing.
		if (!stand_alone)
			display();
		else equip_id_field.requestFocus();
	}

	/**
	 * Called when action events happen that this object is listening for
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The Update button and the menu items all arrive here and are told apart by their command
		// strings.
		String cmd = e.getActionCommand();
		if (cmd.equals("Update"))
		{
			if (checkRequiredFields()) display();
		}
		else if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("View Order"))
			viewEditOrder(true);
		else if (cmd.equals("Edit Order"))
			viewEditOrder(false);
	}

	private static final Logger LOGGER = Logger.getLogger(EquipmentAPView.class);
} // EquipmentAPView
