/*
 * Shows the sourcing choices for one order line and sends the user's pick to server subroutines
 * through OESubroutine. The constructor stores the order, line ID and product and notes the order
 * generation at open. initContent builds the widgets, including the source table and its view
 * manager, so it must run before getExternalMenus, which reads that manager. frameOpened calls
 * getData to fill the quantity boxes and the table. Buttons, menu items and letter keys lead to
 * doProcure, doDirect, doChangeShipVia or doOverrideCost, and any close attempt runs doRevert to
 * restore the line from the backup shipment arrays.
 */
package com.obnedor.orderentry;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.table.ViewManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The pane is its own key listener, row-selection listener and editability verifier for the source
 * table, so those three roles share the edit_via flag and the selected row.
 */
public class OESourceItem extends ContentPane implements KeyListener, ListSelectionListener, EditabilityVerifier
{
	/**
	 * This class represents the Line Item Sourcing screen
	 */

	protected int original_gen;
	/**
	 * Divisor for every quantity label in getData; for example an open quantity of 30 with uom_qty
	 * 12 and uom_desc "bx" shows as "2bx", because long division drops the remainder.
	 */
	protected long uom_qty;
	protected long pack_qty;
	/**
	 * Ledger whose ID and generation are sent as arguments 0 and 1 to every subroutine call here.
	 */
	protected Ledger order;
	protected String pack_alpha;
	/**
	 * Line ID, passed as argument 2 to every subroutine call and used in the procured-cost check
	 * and the PIL check.
	 */
	protected String ldid;
	/**
	 * Product of the line; checkPIL reads its description and passes it on.
	 */
	protected String prod_id;
	protected String uom_desc;
	protected String original_gid;
	protected String default_type;
	protected String current_host_date;
	protected boolean bid_ok;
	protected boolean authorized_pack;

	protected EButton directButton;
	protected EButton procureButton;
	protected TextAreaInput vendorNotes;
	/**
	 * The four quantity boxes are written by getData; their text is the raw quantity divided by
	 * uom_qty, followed by uom_desc.
	 */
	protected ELabel openQuantity;
	protected ELabel availQuantity;
	protected ELabel backorderQuantity;
	protected ELabel sourcedQuantity;
	protected EButton procureBackorderButton;
	protected EButton procureFullButton;
	protected EButton directBackorderButton;
	protected EButton directFullButton;
	/**
	 * These menu items are kept so that getData can disable some of them and toggleLineSelection
	 * can relabel the direct pair.
	 */
	protected EMenuItem procureBackorderMenu;
	protected EMenuItem procureFullMenu;
	protected EMenuItem procureShowAllBranches;
	protected EMenuItem directBackorderMenu;
	protected EMenuItem directFullMenu;
	protected EMenuItem changeViaMenu;
	protected EMenuItem costOverrideMenu;
	protected EButton doNothingButton;
	/**
	 * Created in createSourcePanel and read by getExternalMenus for the Views menu.
	 */
	protected ViewManager manager;
	/**
	 * Backorder and full open quantities parsed in getData; checkPIL picks one of them as the
	 * quantity to check.
	 */
	protected int procBoQty;
	protected int procFullQty;

	/**
	 * Creates the sourcing screen.
	 * @param current_order the ledger of this sourcing order.
	 * @param line_id the line ID of this sourcing line.
	 * @param line_pn the product of this sourcing line.
	 */
	public OESourceItem(Ledger current_order, String line_id, String line_pn)
	{
		ldid = line_id;
		order = current_order;
		prod_id = line_pn;
		bid_ok = false;
		select_line = null;
		valid_stats = new DataValidation("");
		valid_types = new DataValidation("");
		// Generation captured at open; doRevert sends this value, not the current generation, so
		// the revert targets the state the screen started from.
		original_gen = order.getGen();
		original_gid = order.getField(Ledger.GEN_ID);
		authorized_pack = false;
		setImplementsTaskQueues(true);
		setNoWindowCloseIfUnvalidated(true);
		// View-only mode comes from the ledger; it stops every action method and replaces the
		// status message with "View Only".
		setViewOnly(current_order.isViewOnly());
	}

	/**
	 * Adds the key-hint text first when the saved setting asks for it, then loads quantities and
	 * the table, which also sets the ID-only state that the action methods check.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		if(show_text) addTextToPanel();
		getData();
	}

	@Override
	public void frameClosed(EclipseFrameEvent evt)
	{
		// Saves both toggles as screen settings; Show Buttons is stored inverted ("1" means
		// hidden) and initContent negates it back when it reads it.
		setScreenSetting(DO_SHOW_TEXT, (showTextMenuItem.isSelected()) ? "1" : "0");
		setScreenSetting(DO_SHOW_BUTTONS, (showButtonsMenuItem.isSelected()) ? "" : "1");
	}

	/**
	 * Every close attempt runs doRevert, and closing is always allowed; doRevert decides for
	 * itself whether a revert is needed.
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		doRevert();
		return true;
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * actionPerformed dispatches on the label strings used here ("Procure (B/O Qty)", "Change Ship
	 * Via", and so on), so renaming an item needs the matching branch changed there.
	 */
	@Override
	public EMenu[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[4];
		menus[0] = new EMenu("File", 'F', this, this);
		procureShowAllBranches = menus[0].addItem("All Branches", 'A', 'A', this);
		procureBackorderMenu = menus[0].addItem("Procure (B/O Qty)", 'P', 'P', this, true, true);
		procureFullMenu = menus[0].addItem("Procure (Full Qty)", 'R', 'R', this, true, true);
		menus[0].addSeparator();
		directBackorderMenu = menus[0].addItem("Direct From (B/O Qty)", 'B', 'B', this, true, true);
		directFullMenu = menus[0].addItem("Direct From (Full Qty)", 'Q', 'Q', this, true, true);
		menus[0].addSeparator();
		changeViaMenu = menus[0].addItem("Change Ship Via", 'S', 'S', this, true, true);
		costOverrideMenu = menus[0].addItem("Override Cost", 'O', 'O', this, true, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E', this, this);

		// Depends on manager, which is created only in createSourcePanel during initContent.
		menus[2] = (EMenu)manager.getViewMenu("Views");
		menus[2].setMnemonic('V');

		menus[3] = new EMenu("Options", 'O', this, this);
		showTextMenuItem = menus[3].addCheckBoxItem("Show Text", 'T', 'T', false, false);

		showButtonsMenuItem = menus[3].addCheckBoxItem("Show Buttons", 'B', 'B', false, false);

		// Reflects the settings that initContent read, so the check marks agree with what is on
		// screen at open.
		showTextMenuItem.setSelected(show_text);
		showButtonsMenuItem.setSelected(show_buttons);

		return menus;
	}

	@Override
	public void initContent()
	{
		this.setTitle("Line Item Sourcing - " + order.getID());

		// Reads both saved toggles before any panel is built, because initContent uses
		// show_buttons below and frameOpened uses show_text.
		show_text = Tools.uniBoolean(getScreenSetting(DO_SHOW_TEXT));
		show_buttons = !Tools.uniBoolean(getScreenSetting(DO_SHOW_BUTTONS));

		prod_desc = new TextAreaInput("prod_desc", 3, 35);
		uom_label = new ELabel("uom", " ");
		order_qty_label = new ELabel("order_qty", " ");
		in_process_label = new ELabel("in_process", " ");
		// Negative values are allowed in the open quantity field.
		open_qty_field = new NumberInput("open_qty_field", 0);

		prod_desc.setEditable(false);
		order_qty_label.setHorizontalAlignment(SwingConstants.RIGHT);
		in_process_label.setHorizontalAlignment(SwingConstants.RIGHT);

		open_qty_field.setPreferredWidth(10);
		open_qty_field.setNegativesAllowed(true);
		open_qty_field.addInputChangeListener(this);
		addViewOnlyComponent(open_qty_field);

		setLayout(new BorderLayout());

		JPanel top_panel = new JPanel();
		top_panel.setLayout(new GridBagLayout());
		
		JPanel top_right = new JPanel(new BorderLayout(0, 0));
		top_right.add(prod_desc, BorderLayout.CENTER);
		top_right.setBorder(BorderFactory.createTitledBorder("Item Description"));

		openQuantity = new ELabel("open_qty", "0ea");
		openQuantity.setHorizontalTextPosition(SwingConstants.CENTER);
		openQuantity.setHorizontalAlignment(SwingConstants.CENTER);
		// All four quantity labels share this base size and are drawn 3 points larger and bold.
		float size = openQuantity.getFont().getSize2D();
		openQuantity.setFont(openQuantity.getFont().deriveFont(size + 3).deriveFont(Font.BOLD));

		availQuantity = new ELabel("avail_qty", "0ea");
		availQuantity.setHorizontalTextPosition(SwingConstants.CENTER);
		availQuantity.setHorizontalAlignment(SwingConstants.CENTER);
		availQuantity.setFont(availQuantity.getFont().deriveFont(size + 3).deriveFont(Font.BOLD));
		availQuantity.setOpaque(true);
		availQuantity.setBackground(GREEN);
		availQuantity.setForeground(BLACK);

		backorderQuantity = new ELabel("backord_qty", "0ea");
		backorderQuantity.setHorizontalTextPosition(SwingConstants.CENTER);
		backorderQuantity.setHorizontalAlignment(SwingConstants.CENTER);
		backorderQuantity.setFont(backorderQuantity.getFont().deriveFont(size + 3).deriveFont(Font.BOLD));
		// The backorder box is made opaque without a colour here; getData colours it red or
		// default once the backorder quantity is known.
		backorderQuantity.setOpaque(true);

		sourcedQuantity = new ELabel("sourced_qty", "0ea");
		sourcedQuantity.setHorizontalTextPosition(SwingConstants.CENTER);
		sourcedQuantity.setHorizontalAlignment(SwingConstants.CENTER);
		sourcedQuantity.setFont(sourcedQuantity.getFont().deriveFont(size + 3).deriveFont(Font.BOLD));
		sourcedQuantity.setOpaque(true);
		
		JPanel p1 = new JPanel(new BorderLayout());
		JPanel orderQuantityPanel = new JPanel(new BorderLayout());
		orderQuantityPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		orderQuantityPanel.add(openQuantity, BorderLayout.CENTER);
		p1.add(orderQuantityPanel, BorderLayout.CENTER);
		p1.setBorder(BorderFactory.createTitledBorder("Open Quantity"));
		p1.setPreferredSize(new Dimension(75, 50));
		p1.setMinimumSize(new Dimension(75, 50));
		
		JPanel p2 = new JPanel(new BorderLayout());
		JPanel availQuantityPanel = new JPanel(new BorderLayout());
		availQuantityPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		availQuantityPanel.add(availQuantity, BorderLayout.CENTER);
		p2.add(availQuantityPanel, BorderLayout.CENTER);
		p2.setBorder(BorderFactory.createTitledBorder("Available Quantity"));
		p2.setPreferredSize(new Dimension(75, 50));
		p2.setMinimumSize(new Dimension(75, 50));

		JPanel p3 = new JPanel(new BorderLayout());
		JPanel backorderQuantityPanel = new JPanel(new BorderLayout());
		backorderQuantityPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		backorderQuantityPanel.add(backorderQuantity, BorderLayout.CENTER);
		p3.add(backorderQuantityPanel, BorderLayout.CENTER);
		p3.setBorder(BorderFactory.createTitledBorder("Backorder Quantity"));
		p3.setPreferredSize(new Dimension(75, 50));
		p3.setMinimumSize(new Dimension(75, 50));

		JPanel p4 = new JPanel(new BorderLayout());
		JPanel sourcedQuantityPanel = new JPanel(new BorderLayout());
		sourcedQuantityPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		sourcedQuantityPanel.add(sourcedQuantity, BorderLayout.CENTER);
		p4.add(sourcedQuantityPanel, BorderLayout.CENTER);
		p4.setBorder(BorderFactory.createTitledBorder("Sourced Quantity"));
		p4.setPreferredSize(new Dimension(75, 50));
		p4.setMinimumSize(new Dimension(75, 50));
		
		// The four quantity boxes sit in columns 0 to 3 of one row and the description box spans
		// two columns after them; a weightx of 0.5 on each shares extra width among them.
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 0.5;
		gc.weighty = 1.0;
		
		gc.gridx = 0;
		gc.gridy = 0;
		top_panel.add(p1, gc);
		
		gc.gridx++;
		top_panel.add(p2, gc);

		gc.gridx++;
		top_panel.add(p3, gc);

		gc.gridx++;
		top_panel.add(p4, gc);

		gc.gridx++;
		gc.gridwidth = 2;
		top_panel.add(top_right, gc);

		add(top_panel, BorderLayout.NORTH);
		
		// Holds the source panel in the centre and, only while show_buttons is true, the button
		// panel at the bottom; addButtonsToPanel and removeButtonsFromPanel change that later.
		fullSourcePanel = new JPanel(new BorderLayout());

		// createSourcePanel also builds textPane, itemCost and the cost labels that getData and
		// addTextToPanel use, so it must run before either of them.
		sourcePanel = createSourcePanel();
		buttonPanel = createButtonPanel();

		fullSourcePanel.add(sourcePanel, BorderLayout.CENTER);

		if(show_buttons) fullSourcePanel.add(buttonPanel, BorderLayout.SOUTH);

		add(fullSourcePanel, BorderLayout.CENTER);

		// Status bar cells: order ID, a stretching filler, the "*All*" marker set by the All
		// Branches action, and the sourcing message.
		EclipseStatusBar status_bar = new EclipseStatusBar();
		sourcing_message = new ELabel("src_msg");
		all_br_label = new ELabel("all_br");
		all_br_label.setForeground(Color.red);
		all_br_label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel order_label = new JLabel(order.getID());

		status_bar.add("Order : ", order_label, 15);
		status_bar.add(new JLabel(), 1.0);
		status_bar.add(all_br_label, 6, 0.0);
		status_bar.add("", sourcing_message, 8, .15);

		add(status_bar, BorderLayout.SOUTH);
	}

	/**
	 * In view-only mode the given message is ignored and a red "View Only" is shown instead;
	 * otherwise the message is shown in blue.
	 */
	private void setSourcingMessage(String message)
	{
		if(this.isViewOnly())
		{
			sourcing_message.setText("View Only");
			sourcing_message.setForeground(Color.red);
		}
		else
		{
			sourcing_message.setText(message);
			sourcing_message.setForeground(Color.blue);
		}
	}

	/**
	 * Walks the whole component tree and registers keyPressed on every JComponent, so letter
	 * shortcuts work wherever focus sits; the cost field and everything below it are skipped, so
	 * typing a cost never triggers a command.
	 */
	private void addComponentKeyListener(JComponent comp)
	{
		for(int ct = 0; ct < comp.getComponentCount(); ct++)
		{
			Object obj = comp.getComponent(ct);
			if(obj instanceof JComponent && obj != this.itemCost)
			{
				JComponent childComp = (JComponent)obj;
				childComp.addKeyListener(this);
				this.addComponentKeyListener(childComp);
			}
		}
	}

	/**
	 * Undoes addComponentKeyListener over the same tree; removing a listener that was never added,
	 * as on the cost field, has no effect in AWT.
	 */
	private void removeComponentKeyListener(JComponent comp)
	{
		for(int ct = 0; ct < comp.getComponentCount(); ct++)
		{
			Object obj = comp.getComponent(ct);
			if(obj instanceof JComponent)
			{
				JComponent childComp = (JComponent)obj;
				childComp.removeKeyListener(this);
				this.removeComponentKeyListener(childComp);
			}
		}
	}

	/**
	 * revalidate lays the pane out again after a child is added or removed.
	 */
	private void addButtonsToPanel()
	{
		fullSourcePanel.add(buttonPanel, BorderLayout.SOUTH);
		this.revalidate();
	}

	private void removeButtonsFromPanel()
	{
		fullSourcePanel.remove(buttonPanel);
		this.revalidate();
	}

	/**
	 * Creates a panel containing a Sourcing Table and the product cost fields to allow the User to select a product source.
	 * @return a panel containing a sourcing table and the product cost fields.
	 */
	public JPanel createSourcePanel()
	{
		// The table model has eight columns indexed by the COL_ constants 0 to 7; the views below
		// choose which ones are shown.
		EclipseTableColumn[] cols;
		TableView[] views;
		JPanel panel = new JPanel(new BorderLayout());

		panel.setBorder(BorderFactory.createTitledBorder("Select Source"));

		cols = new EclipseTableColumn[8];

		// Starts with the order mode; valueChanged rewrites this validation string whenever a row
		// is selected, so ship-via lookups follow the selected source.
		sviaVal = new Validation("S:VERF.BR.SHIPVIA,," + order.getMode(), "MCU");

		cols[COL_SOURCE] = TableColumnFactory.createReadOnlyColumn("Branch/Vendor", false, 25);
		cols[COL_DATE] = TableColumnFactory.createDateColumn("Available Date", false, 10);
		cols[COL_QTY] = TableColumnFactory.createReadOnlyColumn("Available Qty", false, 10);
		cols[COL_SURPLUS] = TableColumnFactory.createReadOnlyColumn("Surplus Qty", false, 10);
		cols[COL_VEN_MIN] = TableColumnFactory.createReadOnlyColumn("Vendor Minimum", false, 10);
		cols[COL_TARGET] = TableColumnFactory.createReadOnlyColumn("Target for Frt PPD", false, 10);
		cols[COL_LEAD] = TableColumnFactory.createReadOnlyColumn("Lead Time", false, 10);
		// Ship Via is the only input column, and verifyEditability lets it be edited only while
		// edit_via is set.
		cols[COL_VIA] = TableColumnFactory.createInputTableColumn("Ship Via", sviaVal, -1, true, false, true, 16);
		cols[COL_VIA].installFieldIcon(new AddlDataFieldIcon("images/double_click.png"));
		EToolTipCondition via_tip = new EToolTipCondition("via~tip");
		via_tip.setToolTipDefaultValue("Double-click to edit the Ship Via");
		cols[COL_VIA].addToolTipCondition(via_tip);

		// Availability shows the ship via, while Vendor Minimums shows the minimum and freight
		// target columns instead.
		views = new TableView[2];
		views[0] = new TableView("Availability", new int[]{COL_SOURCE, COL_DATE, COL_LEAD, COL_QTY, COL_SURPLUS,
				COL_VIA });
		views[1] = new TableView("Vendor Minimums", new int[]{COL_SOURCE, COL_DATE, COL_LEAD, COL_QTY, COL_SURPLUS,
				COL_VEN_MIN, COL_TARGET });

		manager = new DefaultViewManager(cols, views, this);

		sourceTable = new EclipseTable(manager, false, false);
		this.sourceTable.addMouseListener(new MouseListener()
		{

			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click on the ship-via column starts an edit; the column is
				// converted from view to model index, so reordered columns still match.
				if(e.getClickCount() != 2) return;
				int col = sourceTable.convertColumnIndexToModel(sourceTable.getSelectedColumn());
				if(col == COL_VIA)
				{
					doChangeShipVia();
				}

			}

			@Override
			public void mousePressed(MouseEvent e)
			{
			// Not used

			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
			// Not used

			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
			// Not used

			}

			@Override
			public void mouseExited(MouseEvent e)
			{
			// Not used

			}

		});

		// Any change of row selection turns edit mode off, so an edit begun on one row does not
		// carry over to another.
		this.sourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent evt)
			{
				edit_via = false;

			}
		});

		// After a ship-via value is committed, edit mode ends and the selection moves to column 0
		// of the same row, which lets letter keys act as shortcuts again.
		this.sourceTable.addTableInputChangeListener(new TableInputChangeListener()
		{

			@Override
			public void inputValueChanged(TableInputChangeEvent evt)
			{
				edit_via = false;
				sourceTable.selectCellAt(evt.getRow(), 0);
			}
		});

		this.sourceTable.setEditabilityVerifier(this);
		// A second selection listener: valueChanged updates the ship-via validation and the direct
		// or branch wording for the newly selected row.
		this.sourceTable.getSelectionModel().addListSelectionListener(this);

		this.sourceTable.setHelpID("sourcingTable");

		repCost = new ELabel("rep_cost");
		repCost.setHorizontalTextPosition(SwingConstants.RIGHT);
		itemCost = new NumberInput("procure~cost", 3, 9, true);
		itemCost.setValue("");
		itemCost.setMaximumCharacters(20);
		itemCost.setPreferredWidth(10);
		// A blank cost clears the override flag and any entry sets it; then the row remembered by
		// doOverrideCost is selected again and focus returns to the table.
		itemCost.addInputChangeListener(new InputChangeListener()
		{

			@Override
			public void inputValueChanged(InputChangeEvent evt)
			{
				if(itemCost.getDisplayString().isEmpty())
				{
					itemCost.setOverriden(false);
				}
				else
				{
					itemCost.setOverriden(true);
				}

				// Restore the table row that was selected before the cost override
				if((save_row >= 0) && (save_row < sourceTable.getRowCount()))
				{
					sourceTable.selectCellAt(save_row, 0);
				}
				sourceTable.requestFocus();
			}
		});

		// Registered with the same ID-only and view-only groups as the action buttons, so the
		// pane's mode switches it together with them.
		addIDOnlyComponent(itemCost);
		addViewOnlyComponent(itemCost);

		// Stays hidden until getData finds cost rights: row 0 holds the replacement cost, row 1
		// the cost override, and each row ends with a filler label of weight 1 that keeps the
		// fields at the left.
		costPanel = new JPanel(new GridBagLayout());
		costPanel.setBorder(BorderFactory.createTitledBorder("Product Cost"));
		costPanel.setVisible(false);

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.weightx = 0;
		gc.insets = new Insets(2, 2, 2, 7);

		costLabel = new ELabel("cost", "Product Replacement Cost");
		costPanel.add(costLabel, gc);

		gc.gridx++;
		costPanel.add(repCost, gc);

		gc.gridx++;
		gc.weightx = 1;
		costPanel.add(new JLabel(), gc);

		costLabel.setVisible(false);
		repCost.setVisible(false);

		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 0;
		procLabel = new ELabel("proc", "Purchase Order Cost Override");
		costPanel.add(procLabel, gc);

		gc.gridx++;
		costPanel.add(itemCost, gc);

		gc.gridx++;
		gc.weightx = 1;
		costPanel.add(new JLabel(), gc);

		procLabel.setVisible(false);
		itemCost.setVisible(false);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(this.sourceTable.getScrollContainer(), BorderLayout.CENTER);
		tablePanel.add(costPanel, BorderLayout.SOUTH);

		panel.add(tablePanel, BorderLayout.CENTER);

		// The hint text is built here but appears only when addTextToPanel places it.
		textPane = new JTextPane();
		textPane.setContentType("text/html");
		textPane.setText(getHTMLText());
		textPane.setEditable(false);

		return panel;
	}

	/**
	 * Action hints appear only when the line is neither ID-only nor view-only, with wording that
	 * follows lineShipsDirect and an override hint only with cost_edit_ok; the text is rebuilt
	 * only when toggleLineSelection runs.
	 */
	private String getHTMLText()
	{
		String text = "<html>";

		text += "<font face=\"Arial\" size=3><b>";
		if(!this.isIDOnly() && !this.isViewOnly())
		{
			text += getLineText("Procure: ", "[P] B/O Qty, [R] Full Qty");
			if(lineShipsDirect)
			{
				text += getLineText(" Direct From: ", "[B] B/O Qty, [Q] Full Qty");
			}
			else
			{
				text += getLineText(" Ship From: ", "[B] B/O Qty, [Q] Full Qty");
			}

			text += getLineText(" Change Ship Via: ", "[S]");
			if(cost_edit_ok)
			{
				text += getLineText(" Override Cost: ", "[O]");
			}
		}
		text += getLineText(" Done: ", "[F12] Exit Screen");

		text += "</b></font></html>";
		return text;
	}

	/**
	 * Each hint is a blue label followed by black key text inside its own font tags.
	 */
	private String getLineText(String blue_text, String black_text)
	{
		return getBlueText(blue_text) + getBlackText(black_text);
	}

	private String getBlueText(String text)
	{
		return "<font color=blue>" + text + "</font>";
	}

	private String getBlackText(String text)
	{
		return "<font color=black>" + text + "</font>";
	}

	/**
	 * Shortcut keys are wired only here, so letter commands are live only while the hint text is
	 * shown.
	 */
	private void addTextToPanel()
	{
		this.addComponentKeyListener(this);
		sourcePanel.add(textPane, BorderLayout.SOUTH);
		this.revalidate();
	}

	private void removeTextFromPanel()
	{
		this.removeComponentKeyListener(this);
		sourcePanel.remove(textPane);
		this.revalidate();
	}

	/**
	 * The grid reserves seven columns of one row and five buttons are placed in it; Exit is not in
	 * the ID-only or view-only groups, so it stays usable when sourcing is complete.
	 */
	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel(new GridLayout(1, 7, 5, 0));

		procureBackorderButton = new EButton("button~procureBO", "Procure (B/O Qty)", 'P', this);
		procureFullButton = new EButton("button~procureFull", "Procure (Full Qty)", 'R', this);
		directBackorderButton = new EButton("button~directBO", "Direct From (B/O Qty)", 'B', this);
		directFullButton = new EButton("button~directFull", "Direct From (Full Qty)", 'Q', this);

		doNothingButton = new EButton("button~nothing", "Exit", 'x', this);

		procureBackorderButton.setHelpID("sourceProcureBackorderbutton");
		procureFullButton.setHelpID("sourceProcureFullbutton");
		directBackorderButton.setHelpID("sourceDirectBackorderButton");
		directFullButton.setHelpID("sourceDirectFullButton");
		doNothingButton.setHelpID("sourceExitButton");

		addIDOnlyComponent(procureBackorderButton);
		addIDOnlyComponent(procureFullButton);
		addIDOnlyComponent(directBackorderButton);
		addIDOnlyComponent(directFullButton);

		addViewOnlyComponent(procureBackorderButton);
		addViewOnlyComponent(procureFullButton);
		addViewOnlyComponent(directBackorderButton);
		addViewOnlyComponent(directFullButton);

		panel.add(procureBackorderButton);
		panel.add(procureFullButton);
		panel.add(directBackorderButton);
		panel.add(directFullButton);
		panel.add(doNothingButton);

		return panel;
	}

	/**
	 * Both setters toggle only when the state differs, so selecting several rows of the same kind
	 * leaves the labels alone.
	 */
	private void setLineToDirect()
	{
		if(lineShipsDirect) return;
		toggleLineSelection();

	}

	private void setLineToBranch()
	{
		if(!lineShipsDirect) return;
		toggleLineSelection();
	}

	/**
	 * Swaps "Direct From" and "Ship From" on the buttons and menu items; actionPerformed accepts
	 * both wordings, so either label reaches doDirect.
	 */
	private void toggleLineSelection()
	{
		lineShipsDirect = !lineShipsDirect;
		textPane.setText(getHTMLText());

		if(lineShipsDirect)
		{
			directBackorderButton.setText("Direct From (B/O Qty)");
			directFullButton.setText("Direct From (Full Qty)");

			directBackorderMenu.setText("Direct From (B/O Qty)");
			directFullMenu.setText("Direct From (Full Qty)");
		}
		else
		{
			directBackorderButton.setText("Ship From (B/O Qty)");
			directFullButton.setText("Ship From (Full Qty)");

			directBackorderMenu.setText("Ship From (B/O Qty)");
			directFullMenu.setText("Ship From (Full Qty)");
		}
	}

	/**
	 * Called to reload the values displayed on the screen and update bookkeeping values based on the current order
	 * and line in the database. Closes the screen once sourcing is complete.
	 */
	protected void reloadData()
	{
		// Clears old values before getData runs, then closes the screen when getData reports that
		// nothing is left on backorder.
		clearAllFields();
		sourceTable.clearTable();

		if(getData())
		{
			this.closeWindow(false);
		}
	}

	/**
	 * Retrieves the data and displays it in the appropriate field such as the order quantity.
	 * @return true if sourcing of the line is complete.
	 */
	protected boolean getData()
	{
		// The defaults stay in place if the data call fails, so the boxes then show zero
		// quantities and an empty description.
		String desc = "";
		String order_qty = "";
		String open_qty = "0";
		String avail_qty = "0";
		String bo_qty = "0";
		String source_qty = "0";
		int basis_lvl = 0;
		boolean sourcing_complete = false;

		EDynArray sourcing_data = new EDynArray();
		EDynArray backup_data = new EDynArray();

		// Cost may be viewed with the general key or through the procured-cost check on this line;
		// editing needs the sourcing-specific key.
		cost_view_ok = (Authorization.checkKey("COST.VIEW")
				|| OrderTools.checkProcuredCostAuths(order, order.getGen(), ldid, "SOE.COST.EDIT"));
		cost_edit_ok = Authorization.checkKey("SOE.COST.EDIT.SOURCING");

		if(cost_view_ok || cost_edit_ok)
		{
			try
			{
				// Argument 5 returns the replacement cost in thousandths; for example 12345 is
				// shown as "$12.345".
				OESubroutine subr = new OESubroutine(order, "JAVA.GET.GLOBAL.BASIS", 6);
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.setArg(2, ldid);
				subr.setArg(3, "2");

				subr.call();

				int dflt_cost = Tools.uniInt(subr.getArg(5));
				NumberFormat formatter = new DecimalFormat("0.000");
				repCost.setText("$" + formatter.format(dflt_cost / 1000.0));
			}
			catch(SessionException se)
			{
				String msg = "Error encountered while calling GET.GLOBAL.BASIS. Unable to retrieve REP-COST.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, se);
				LOGGER.error(msg, se, addlInfo);
				repCost.setText("Unknown");
			}

			if(cost_edit_ok)
			{
				costPanel.setVisible(true);
				procLabel.setVisible(true);
				itemCost.setVisible(true);
			}

			try
			{
				// Argument 4 returns the level needed to see the replacement cost; if the call
				// fails, basis_lvl stays 0.
				OESubroutine subr = new OESubroutine(order, "JAVA.GET.GLOBAL.PLINE.LVL", 5);
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.setArg(2, ldid);
				subr.setArg(3, "REP-COST");

				subr.call();

				basis_lvl = Tools.uniInt(subr.getArg(4));
			}
			catch(SessionException se)
			{
				String msg = "Error encountered while calling JAVA.GET.GLOBAL.PLINE.LVL.";
				LOGGER.error(msg, se);
			}

			// The replacement cost row appears only when the user's price-view level reaches the
			// basis level; a level of 3 against a basis of 5 keeps it hidden.
			if(Authorization.getLevel("OE.PRICE.VIEW.LEVEL") >= basis_lvl)
			{
				costPanel.setVisible(true);
				costLabel.setVisible(true);
				repCost.setVisible(true);
			}
		}

		try
		{
			// Arguments 0 to 6 are inputs; 7 to 12 return description, order quantity, unit size,
			// unit name, the quantity array (positions 1 to 4: open, available, backorder,
			// sourced) and the backup shipment array.
			OESubroutine subr = new OESubroutine(order, "JAVA.SOURCE.ITEM.GET.DATA", 13);
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen());
			subr.setArg(2, ldid);
			subr.setArg(3, order.getQSign());
			subr.setArg(4, order.isNewItem());
			subr.setArg(5, this.um_max);
			subr.setArg(6, this.option);

			subr.call();

			desc = subr.getArg(7);
			order_qty = subr.getArg(8);
			uom_qty = Tools.uniLong(subr.getArg(9));
			uom_desc = subr.getArg(10);

			sourcing_data = new EDynArray(subr.getArg(11));
			backup_data = new EDynArray(subr.getArg(12));

			open_qty = sourcing_data.toString(1);
			avail_qty = sourcing_data.toString(2);
			bo_qty = sourcing_data.toString(3);
			source_qty = sourcing_data.toString(4);

			// The backup shipment IDs and quantities are held for doRevert, which sends them back
			// unchanged.
			bkShpIds = backup_data.get(1).raise(1);
			bkShpQtys = backup_data.get(2).raise(1);
		}
		catch(SessionException e)
		{
			String msg = "Error encountered while calling JAVA.SOURCE.ITEM.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		prod_desc.setID(desc);
		// Kept for checkPIL, which checks one of these depending on whether the full quantity is
		// procured.
		this.procBoQty = Integer.parseInt(bo_qty);
		this.procFullQty = Integer.parseInt(open_qty);
		order_qty_label.setText(order_qty);
		open_qty_field.setValue(open_qty);
		uom_label.setText(uom_desc + "=" + uom_qty);
		openQuantity.setText(Tools.uniLong(open_qty) / uom_qty + uom_desc);
		// Available quantity may come back as text; any value that is not an integer is shown as
		// is rather than divided by uom_qty.
		try
		{
			Integer.parseInt(avail_qty);
			availQuantity.setText((Tools.uniLong(avail_qty) / uom_qty) + uom_desc);
		}
		catch(NumberFormatException nfe)
		{
			availQuantity.setText(avail_qty);

		}
		backorderQuantity.setText(Tools.uniLong(bo_qty) / uom_qty + uom_desc);

		// The absolute value is used, so a backorder of -5 counts like 5 and keeps the line open;
		// only zero marks sourcing complete and makes the screen ID-only, which stops every action
		// method.
		int bo = Math.abs(Tools.uniInt(bo_qty));
		if(bo > 0)
		{
			this.setSourcingMessage("");
			sourceTable.setToolTipEnabled(true);
			backorderQuantity.setBackground(RED);
			backorderQuantity.setForeground(WHITE);
			this.setIDOnly(false);
		}
		else
		{
			this.setSourcingMessage("Sourcing Complete");
			sourceTable.setToolTipEnabled(false);
			backorderQuantity.setBackground(DEFAULT);
			backorderQuantity.setForeground(BLACK);
			this.setIDOnly(true);
			sourcing_complete = true;
		}

		sourcedQuantity.setText(Tools.uniLong(source_qty) / uom_qty + uom_desc);

		// Only disabling is done here; nothing in getData enables these items again on a later
		// reload.
		if(!cost_edit_ok)
		{
			costOverrideMenu.setEnabled(false);
		}

		if(!Authorization.checkKey("PROCUREMENT.ALL.BRS"))
		{
			procureShowAllBranches.setEnabled(false);
		}
		
		// The table is always filled from the default branch list here; only the All Branches
		// action asks for every branch.
		getProcurementData(false);
		return sourcing_complete;
	}

	/**
	 * Argument 3 is "1" to ask for all branches and is left unset otherwise; argument 4 returns
	 * the table rows. Any exception is logged and the table keeps what it showed before.
	 */
	private void getProcurementData(boolean all_branches)
	{
		try
		{
			OESubroutine subr = new OESubroutine(order, "JAVA.OE.SOURCE.INIT", 5, false, ldid);
			subr.setArg(0, order.getID());
			subr.setArg(1, Integer.toString(order.getGen()));
			subr.setArg(2, ldid);
			if(all_branches) subr.setArg(3, "1");

			subr.call();

			EDynArray table_data = new EDynArray(subr.getArg(4));

			this.sourceTable.setData(table_data);
			this.sourceTable.requestFocus();
		}

		catch(Exception e)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.OE.SOURCE.INIT.", e);
		}
	}

	/**
	 * Set the ledger generation object into the screen.
	 */
	public void setLedgerGen(LedgerGen ledger_gen)
	{
		this.ledger_gen = ledger_gen;
	}

	/**
	 * The revert is skipped only when the line is ID-only or view-only and a successful sourcing
	 * has cleared allowRevert; otherwise the line is restored to the generation at open with the
	 * backup shipments.
	 */
	private void doRevert()
	{
		if(isIDOnly() || this.isViewOnly())
		{
			if(!allowRevert) return;
		}

		setBusy(true);
		OESubroutine subr = new OESubroutine(order, "JAVA.SOURCE.ITEM.REVERT", 6);
		try
		{
			subr.setArg(0, order.getID());
			subr.setArg(1, original_gen);
			subr.setArg(2, ldid);
			subr.setArg(3, order.getQSign());
			subr.setArg(4, bkShpIds);
			subr.setArg(5, bkShpQtys);

			subr.call();
		}
		catch(SessionException se)
		{
			// A failed revert closes the window after logging.
			LOGGER.error("Error calling JAVA.SOURCE.ITEM.REVERT", se);
			this.closeWindow(false);
		}
		setBusy(false);

	}

	/**
	 * Needs the PROCUREMENT key, reads the source, date and ship via from the selected row and the
	 * cost override, then calls the sourcing subroutine with argument 4 false and argument 5 true
	 * for a backorder-only procurement.
	 */
	private void doProcure(boolean full_quantity)
	{
		if(isIDOnly() || this.isViewOnly()) return;

		boolean procure_ok = Authorization.checkKey("PROCUREMENT");

		if(!procure_ok)
		{
			String message = "You are not authorized for procurements!";
			EclipseOptionPane.showErrorMessage("no~procure", this, message);
			return;
		}

		String source = sourceTable.getIDValueAt(sourceTable.getSelectedRow(), COL_SOURCE);
		String avail_date = sourceTable.getIDValueAt(sourceTable.getSelectedRow(), COL_DATE);
		String ship_via = sourceTable.getIDValueAt(sourceTable.getSelectedRow(), COL_VIA);
		String cost_override = this.itemCost.getID();

		// The "Other Vendor (Specify)..." row asks for a vendor; an empty answer cancels, and an
		// empty ship via falls back to the vendor's entity record and then to the default PO
		// ship-via control record.
		if(source.equals("Other Vendor (Specify)..."))
		{
			EDynArray ans = EclipseOptionPane.showInputDialog("source~vendor", this, "Enter Vendor Name", new Validation(
					"S:VERF.VEN.SF", "TENTITY;X;1;1"), 35);
			source = ans.toString(1, 1);
			if(source.isEmpty()) { return; }

			if(ship_via.isEmpty())
			{
				ship_via = Tools.readRecord("ENTITY", source, Entity.SHIP_VIA).toString();

				if(ship_via.isEmpty())
				{
					ship_via = Tools.readControlRecord("DEFAULT.SHIP.VIA.PO").toString();
				}
			}
		}
		// The PIL check runs before the screen is marked busy, and a refusal stops the procurement
		// without calling the server.
		boolean pilOk = checkPIL(full_quantity);
		if(!pilOk) { return; }

		setBusy(true);

		OESubroutine subr = new OESubroutine(order, "OE.SOURCE.LINE.ITEM", 12);
		try
		{
			boolean msg_flag = false;
			boolean abort = false;
			EDynArray actions = new EDynArray();
			EDynArray resps = new EDynArray();

			// The call repeats while the server returns actions for the user and the user does not
			// abort; the actions and the user's responses are sent back in arguments 9 and 10 on
			// the next pass.
			do
			{
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.setArg(2, ldid);
				subr.setArg(3, source);
				subr.setArg(4, false);
				subr.setArg(5, !full_quantity);
				subr.setArg(6, avail_date);
				subr.setArg(7, ship_via);
				subr.setArg(8, cost_override);
				subr.setArg(9, actions);
				subr.setArg(10, resps);

				subr.call();

				actions.setValue(subr.getArg(9));
				resps.setValue(subr.getArg(10));

				msg_flag = false;

				if(!actions.equals(""))
				{
					msg_flag = true;
					abort = ActionManager.displayActions(this, actions, resps);
				}
			}
			while(!abort && msg_flag);

			// An empty error in argument 11 means success: the revert is disabled and the data
			// reloaded, which closes the screen once nothing is left on backorder.
			String err_msg = subr.getArg(11);
			if(err_msg.isEmpty())
			{
				allowRevert = false;
				this.reloadData();
			}
			else
			{
				EclipseOptionPane.showErrorMessage("source~error", this, err_msg);
			}
		}
		catch(SessionException se)
		{
			LOGGER.error("Error calling OE.SOURCE.LINE.ITEM", se);
			this.closeWindow(false);
		}

		setBusy(false);
	}

	/**
	 * Sources starting with "B" are branches and any other source is a vendor; vendors need the
	 * direct-edit key, and a cost override on them also needs the direct cost key, or the override
	 * is dropped after a warning.
	 */
	private void doDirect(boolean full_quantity)
	{
		if(this.isIDOnly() || this.isViewOnly()) return;

		String source = sourceTable.getIDValueAt(sourceTable.getSelectedRow(), COL_SOURCE);
		String ship_via = sourceTable.getIDValueAt(sourceTable.getSelectedRow(), COL_VIA);
		String cost_override = this.itemCost.getID();

		if(!source.startsWith("B"))
		{
			boolean direct_ok = Authorization.checkKey("SOE.DIRECT.EDIT");

			if(!direct_ok)
			{
				String message = "You are not authorized for direct shipments!";
				EclipseOptionPane.showErrorMessage("no~direct", this, message);
				return;
			}

			if(!cost_override.isEmpty())
			{
				boolean cogs_ok = Authorization.checkKey("COGS.EDIT.DIRECT");
				if(!cogs_ok)
				{
					String message = "You are not authorized to change the cost on a direct!";
					EclipseOptionPane.showConfirmDialog("no~auth", this, message, message, EclipseOptionPane.OK_OPTION, EclipseOptionPane.WARNING_MESSAGE);
					cost_override = "";
				}
			}
		}
		else
		{
			// The branch code is cut from the source the same way as in valueChanged; if the
			// user's authorization flag entry for that branch holds "I" at get(1, vm_pos, 2),
			// shipping from it is refused.
			String branch = Tools.subString(2, source.length() - 1, source).toString();
			EDynArray authFlags = UserInformation.getField(Initials.AUTH_FLAGS);
			FieldKey branchAuthFlag = authFlags.findString(branch);
			if(branchAuthFlag != null && authFlags.get(1, branchAuthFlag.vm_pos, 2).equals("I"))
			{
				EclipseOptionPane.showErrorMessage("Authorization Error", this,
						"You do not have authorization to ship directly from branch " + branch);
				return;
			}
		}

		// Here the vendor prompt uses VendorValidation and adds no ship-via fallback, unlike
		// doProcure.
		if(source.equals("Other Vendor (Specify)..."))
		{
			EDynArray ans = EclipseOptionPane.showInputDialog("source~vendor", this, "Enter Vendor Name",
					new VendorValidation(), 35);
			source = ans.toString(1, 1);
			if(source.isEmpty()) { return; }
		}

		setBusy(true);

		// Argument 4 true marks a direct shipment; the date and action arguments are not set, and
		// there is a single call with no action loop. A session error is only logged and the
		// window stays open.
		OESubroutine subr = new OESubroutine(order, "OE.SOURCE.LINE.ITEM", 12);
		try
		{
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen());
			subr.setArg(2, ldid);
			subr.setArg(3, source);
			subr.setArg(4, true);
			subr.setArg(5, !full_quantity);
			subr.setArg(7, ship_via);
			subr.setArg(8, cost_override);
			subr.call();

			String err_msg = subr.getArg(11);
			if(err_msg.isEmpty())
			{
				allowRevert = false;
				this.reloadData();
			}
			else
			{
				EclipseOptionPane.showErrorMessage("source~error", this, err_msg);
			}
		}
		catch(SessionException se)
		{
			LOGGER.error("Error calling OE.SOURCE.LINE.ITEM", se);
		}

		setBusy(false);
	}

	/**
	 * Called to change the ship via on the selected source for a sourcing order
	 */
	protected void doChangeShipVia()
	{
		// Sets edit_via so verifyEditability allows the ship-via cell, then moves the selection to
		// that cell on the current row, or repaints if it is already selected.
		if(this.isIDOnly() || this.isViewOnly()) return;

		int via_column = sourceTable.convertColumnIndexToView(COL_VIA);
		int sel_column = sourceTable.getSelectedColumn();
		edit_via = true;

		if(via_column != sel_column)
		{
			sourceTable.selectCellAt(sourceTable.getSelectedRow(), via_column);
		}
		else
		{
			sourceTable.repaint();
		}
	}

	/**
	 * Remembers the selected row before moving focus to the cost field, so the field's change
	 * listener can select it again afterwards.
	 */
	protected void doOverrideCost()
	{
		if(this.isIDOnly() || this.isViewOnly() || !cost_edit_ok) return;

		save_row = sourceTable.getSelectedRow();
		itemCost.requestFocus();
	}

	protected int save_row = -1;

	/**
	 * Every cell is read-only except the ship-via column while edit_via is set.
	 */
	@Override
	public boolean verifyEditability(int row, int col)
	{
		if(col == COL_VIA)
		{
			if(edit_via)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Set by doChangeShipVia and cleared by any row change or committed edit.
	 */
	protected boolean edit_via = false;

	/**
	 * Skips out-of-range rows, including -1 when the selection is cleared. Branch rows limit
	 * ship-via lookups to that branch and use branch wording; other rows use the order's ship
	 * branch and direct wording.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		int row = sourceTable.getSelectedRow();
		if((row < 0) || (row > (sourceTable.getRowCount() - 1)))
		{
			return;
		}

		String source = sourceTable.getIDValueAt(sourceTable.getSelectedRow(), COL_SOURCE);

		if(source.startsWith("B"))
		{
			String branch = Tools.subString(2, source.length() - 1, source).toString();
			(sviaVal).setValidationString("S:VERF.BR.SHIPVIA," + branch + ",T");
			setLineToBranch();
		}
		else
		{
			String shipBranch = order.getField(Ledger.SHIP_BRANCH);
			(sviaVal).setValidationString("S:VERF.BR.SHIPVIA," + shipBranch + ",P");
			setLineToDirect();
		}
	}

	/**
	 * Show Text also adds or removes the key listeners, so shortcuts follow the hint text. All
	 * Branches marks the status bar, disables itself and reloads the table with every branch.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		if(command.equals("Show Text"))
		{
			if(show_text)
			{
				removeTextFromPanel();
				show_text = false;
			}
			else
			{
				addTextToPanel();
				show_text = true;
			}
			showTextMenuItem.setSelected(show_text);
		}
		else if(command.equals("Show Buttons"))
		{
			if(show_buttons)
			{
				removeButtonsFromPanel();
				show_buttons = false;
			}
			else
			{
				addButtonsToPanel();
				show_buttons = true;
			}
			showButtonsMenuItem.setSelected(show_buttons);
		}
		else if(command.equals("Procure (B/O Qty)"))
		{
			doProcure(false);
		}
		else if(command.equals("Procure (Full Qty)"))
		{
			doProcure(true);
		}
		else if(command.equals("Direct From (B/O Qty)") || command.equals("Ship From (B/O Qty)"))
		{
			doDirect(false);
		}
		else if(command.equals("Direct From (Full Qty)") || command.equals("Ship From (Full Qty)"))
		{
			doDirect(true);
		}
		else if(command.equals("Change Ship Via"))
		{
			doChangeShipVia();
		}
		else if(command.equals("Override Cost"))
		{
			doOverrideCost();
		}
		else if(command.equals("All Branches"))
		{
			all_br_label.setText("*All*");
			procureShowAllBranches.setEnabled(false);
			getProcurementData(true);
		}
		else if(command.equals("Exit"))
		{
			closeWindow(false);
		}

	}

	@Override
	public void keyPressed(KeyEvent evt)
	{
		char key = evt.getKeyChar();
		int modifiers = evt.getModifiers();

		// Shift alone (mask 1) passes, while Ctrl, Alt and Meta raise the mask above 1 and return;
		// a held first mouse button alone (mask 16) also passes.
		if(modifiers > InputEvent.SHIFT_MASK && modifiers != InputEvent.BUTTON1_MASK)
		{
			return;
		}

		int col = sourceTable.convertColumnIndexToModel(sourceTable.getSelectedColumn());
		// While the ship-via cell is editable, letters go to the cell instead of triggering
		// commands.
		if(verifyEditability(sourceTable.getSelectedRow(), col) || this.isViewOnly() || this.isIDOnly()) { return; }

		// Each letter, upper or lower case, matches a menu accelerator and is consumed so it does
		// not reach the focused component.
		switch(key)
		{
		case 'b':
		case 'B':
			evt.consume();
			doDirect(false);
			break;
		case 'O':
		case 'o':
			evt.consume();
			doOverrideCost();
			break;
		case 's':
		case 'S':
			evt.consume();
			doChangeShipVia();
			break;
		case 'p':
		case 'P':
			evt.consume();
			doProcure(false);
			break;
		case 'q':
		case 'Q':
			evt.consume();
			doDirect(true);
			break;
		case 'r':
		case 'R':
			evt.consume();
			doProcure(true);
			break;
		}

	}

	protected String update_require_date = "";

	protected String cur_line = "";
	protected String substitutes;
	protected String update_ship_branch = "";
	protected EMenu[] menus;

	protected ELabel uom_label;
	protected ELabel order_qty_label;
	protected ELabel in_process_label;
	protected ELabel sourcing_message;
	protected ELabel repCost;
	protected ELabel costLabel;
	protected ELabel procLabel;
	protected NumberInput itemCost;
	protected NumberInput open_qty_field;
	protected TextAreaInput prod_desc;
	protected EclipseTable sourceTable;
	protected Validation sviaVal;

	protected JMenuItem subs_menu;
	protected JMenuItem return_goods_menu;

	protected DataValidation valid_stats;
	protected DataValidation valid_types;

	protected LedgerDetail ld_array;
	protected EDynArray prd_array;
	protected EDynArray prd_br;
	protected String prd_control_type;

	protected MenuTableDialog select_line;

	protected int chk_avail_row;

	protected boolean show_text;
	protected boolean show_buttons;

	protected JPanel fullSourcePanel;
	protected JPanel sourcePanel;
	protected JPanel costPanel;
	protected JTextPane textPane;
	protected JPanel buttonPanel;

	protected ECheckBoxMenuItem showTextMenuItem;
	protected ECheckBoxMenuItem showButtonsMenuItem;

	/**
	 * Starts true to match the initial "Direct From" labels; toggleLineSelection keeps labels and
	 * flag in step.
	 */
	protected boolean lineShipsDirect = true;
	protected boolean cost_view_ok;
	protected boolean cost_edit_ok;

	protected ELabel all_br_label;

	protected EDynArray ship_ids;
	protected EDynArray ship_qtys;
	protected EDynArray avail_ids;
	protected EDynArray avail_qtys;

	protected EDynArray prdd_gens;

	protected Product product;

	protected EDynArray um_table;
	/**
	 * Sent as argument 5 of the data call.
	 */
	protected String um_max = "";
	protected String sv_tag_location = "";
	protected String sv_ship_type = "";
	protected long sv_tag_diff = 0;

	protected EMenuItem detail_lot_item;

	protected EDynArray no_qty_edit;

	protected boolean new_pil;
	protected boolean dir_pil;
	protected boolean crd_pil;

	protected EMenuItem view_tag_item;
	protected EMenuItem view_tag_mitem;

	protected EMenuItem create_work_item;
	protected EMenuItem create_work_mitem;

	protected EMenuItem edit_work_menu;

	protected EDynArray cutInfo = new EDynArray();

	protected EDynArray cutTags = new EDynArray();

	/**
	 * Start empty and are filled by getData; doRevert sends whatever they hold.
	 */
	protected EDynArray bkShpIds = new EDynArray();
	protected EDynArray bkShpQtys = new EDynArray();

	/** The ledger generation object set into the screen. **/
	protected LedgerGen ledger_gen;

	protected boolean cancelWorkOrder = false;

	protected boolean abc_logged;
	protected boolean abc_log_ok;
	/**
	 * Cleared after a successful procure or direct so doRevert leaves the now-complete line alone.
	 */
	protected boolean allowRevert = true;
	protected String acd = "";
	protected int abc_logging_row = -1;

	protected EDynArray entity_auth_brs;

	/** Set the screen display option. **/
	protected String option = "Ship Quantities";

	protected OEScheduleRelatedItemData tagAlongData = new OEScheduleRelatedItemData();

	/**
	 * Screen-setting keys for the two toggles read in initContent and saved in frameClosed.
	 */
	private static final String DO_SHOW_TEXT = "DO.SHOW.TEXT";
	private static final String DO_SHOW_BUTTONS = "DO.SHOW.BUTTONS";

	/**
	 * Model column indices; event code converts between these and view indices, so reordering
	 * columns does not break it.
	 */
	private static final int COL_SOURCE = 0;
	private static final int COL_DATE = 1;
	private static final int COL_QTY = 2;
	private static final int COL_SURPLUS = 3;
	private static final int COL_VEN_MIN = 4;
	private static final int COL_TARGET = 5;
	private static final int COL_LEAD = 6;
	private static final int COL_VIA = 7;

	private static final Color RED = new Color(153, 0, 0);
	private static final Color GREEN = new Color(204, 255, 153);
	private static final Color WHITE = new Color(255, 255, 255);
	private static final Color BLACK = new Color(0, 0, 0);
	/**
	 * Plain panel background, used to reset the backorder box when sourcing is complete.
	 */
	private static final Color DEFAULT = new JPanel().getBackground();
	private static final String CLASS_NAME = OEScheduleItem.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	@Override
	public void keyReleased(KeyEvent e)
	{
	// Not Used

	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	// Not Used

	}

	/**
	 * Runs the PIL check for the quantity to procure, unless the control settings allow it to be skipped.
	 * @param procFull true to check the full open quantity, false for the backorder quantity
	 * @return
	 *   boolean: true = continue
	 *   boolean: false = stop the procurement
	 */
	private boolean checkPIL(boolean procFull)
	{
		boolean pilOk = true;
		boolean skipPilCheck = false;
		String stkBr = order.getField(Ledger.STOCK_BRANCH);

		// A maximum of zero or less days of supply for the stock branch turns the check off.
		int mDays = Tools.readControlRecord(stkBr, "MAX.DAYS.SUPPLY", false).toInt();
		if(mDays <= 0)
		{
			skipPilCheck = true;
		}

		if(!skipPilCheck)
		{
			// On mode "S" orders, a new item with the new-item flag set, or a direct order
			// (cross-reference present or status "D") with the direct flag set, skips the check.
			boolean newPil = Tools.readControlRecord("SOE.NEW.PIL.CHECK").toBoolean();
			boolean dirPil = Tools.readControlRecord("SOE.DIR.PIL.CHECK").toBoolean();
			if(order.getMode().equals("S"))
			{
				if(order.isNewItem() && newPil)
				{
					skipPilCheck = true;
				}

				if(!order.getField(Ledger.DIRECT_GID_XREF).isEmpty() && dirPil)
				{
					skipPilCheck = true;
				}

				if(order.getField(Ledger.ORDER_STATUS).equals("D") && dirPil)
				{
					skipPilCheck = true;
				}
			}
		}

		if(!skipPilCheck)
		{
			int procQty = 0;

			// The product description is attribute 1 of the PRODUCT record.
			String pnDesc = Tools.readRecord("PRODUCT", this.prod_id, 1, 1).toString();

			if(!procFull)
			{
				procQty = procBoQty;
			}
			else
			{
				procQty = procFullQty;
			}
			// OECheckPIL makes the decision; its answer tells doProcure whether to continue.
			pilOk = OECheckPIL.checkPIL(this, order, prod_id, pnDesc, procQty, ldid);
		}

		return pilOk;
	}
}
