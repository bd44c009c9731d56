/*
 * Lets a user edit how an order's commission is split among salespeople for three roles (inside,
 * outside and writer), each shown as a tab holding a salesperson, commission group and percentage
 * table. init loads the order, sets which tables are editable from authorization levels and fills
 * the tables from the order's commission field. Edit and delete events set a per-table changed
 * flag. Leaving a tab or saving requires each commission group's percentages in that table to
 * total 10000. saveData packs the tables back into the commission-field layout and passes it, with
 * the flags, to a backend subroutine, then reloads the tables.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Acts as its own listener for menu actions, table cell input, table model events and tab
 * switches, so all three tables report into the same flag fields.
 */
public class SOESalespersonPercent extends ContentPane implements ActionListener, TableInputChangeListener, ChangeListener, TableModelListener {

	private static final long serialVersionUID = -3091042296671705629L;

	/**
	 * Tab indexes; they match the order the tabs are added in initComponents.
	 */
	protected static final int INSIDE_TAB = 0;
	protected static final int OUTSIDE_TAB = 1;
	protected static final int WRITER_TAB = 2;

	protected EclipseTabbedPane tabs;
	protected boolean tabbedPaneCreated;
	protected EclipseTable writer_table;
	protected EclipseTable inside_table;
	protected EclipseTable outside_table;
	protected boolean writer_view_only;
	protected boolean inside_view_only;
	protected boolean outside_view_only;
	protected JLabel order_label;
	protected JLabel view_only_label;
	protected String result;
	protected EMenu[] menus;
	protected EMenuItem save_menu;
	/**
	 * Changed flags; set by inputValueChanged and tableChanged, sent to the backend by saveData
	 * and cleared only after a successful save.
	 */
	protected boolean writer_changed;
	protected boolean inside_changed;
	protected boolean outside_changed;
	protected Ledger order;
	/**
	 * Order's default salesperson ids, used to build the single default row when a role has no
	 * stored split and to recognise that row again on save.
	 */
	protected String dflt_writer;
	protected String dflt_inside;
	protected String dflt_outside;
	/**
	 * Value read from the order in setOrder and passed unchanged to the save subroutine.
	 */
	protected int gen;
	/**
	 * Tab that was selected before the current switch; stateChanged validates this tab before
	 * allowing a move away from it.
	 */
	protected int prev_tab;
	private int initTab;
	private String initMessage;

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(SOESalespersonPercent.class);

	public SOESalespersonPercent() {
		this(false);
	}

	/**
	 * vonly makes the whole pane view-only, which checkAuths then applies to all three tables.
	 */
	public SOESalespersonPercent(boolean vonly) {

		super();
		super.view_only = vonly;
		initTab = INSIDE_TAB;
		initMessage = "";
	}

	/**
	 * Builds the components only once, so init can also follow initContent.
	 */
	public void init(Ledger order) {

		if (!tabbedPaneCreated) {
			initComponents();
		}

		writer_changed = false;
		inside_changed = false;
		outside_changed = false;

		// call these after the initComponents() method is complete.

		setOrder(order);
		checkAuths();
		// Runs after checkAuths, so the default-row ids read by setOrder are already in place.
		setTableData(order.getEField(Ledger.COMMISION_INFO));
		tabs.setSelectedIndex(initTab);
		tabs.addChangeListener(this);
		prev_tab = initTab;
	}

	public void initContent() {

		setNoWindowCloseIfUnvalidated(true);

		if (!tabbedPaneCreated) {
			initComponents();
		}
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		return menus;
	}

	/**
	 * Always returns an empty string.
	 */
	public String getReturnValue() {
		return "";
	}

	/**
	 * Exit goes through closeWindow; Save validates first and may leave the data unsaved.
	 */
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();

		// saveData clears the flags itself once the save completes.
		if (cmd.equals("Save")) {
			saveData();
		} else if (cmd.equals("Exit")) {
			closeWindow();
		}
	}

	/**
	 * Marks the edited table as changed and rejects a salesperson entered
	 * more than once in the same table.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {

		// The event source is compared with each table's model. Any other source is treated as the
		// outside table.
		EclipseTable tbl;
		Object src = e.getSource();

		if (src.equals(writer_table.getModel())) {
			writer_changed = true;
			tbl = writer_table;
		} else if (src.equals(inside_table.getModel())) {
			inside_changed = true;
			tbl = inside_table;
		} else {
			outside_changed = true;
			tbl = outside_table;
		}

		// Only the salesperson column is checked for duplicates. A blank id never counts as a
		// duplicate, so several empty rows are allowed.
		if (e.getColumn() == 0) {
			String id = e.getNewID();
			int row = e.getRow();
			int ct = tbl.getRowCount();

			for (int i=0; i<ct; i++)
				if (i != row && id.equals(tbl.getIDValueAt(i, 0).toString()) && !id.equals("")) {
					EclipseOptionPane.showErrorMessage("inputValueChanged", this, "Only one entry per salesperson");
					// Clears the duplicate id and reopens the cell for editing. Returning stops
					// the scan after the first match.
					tbl.setValueAtAbsolute("", row, 0, false);
					EclipseTable tmp_tbl = tbl;
					tmp_tbl.requestFocus();
					tmp_tbl.editCellAt(row, 0);
					return;
					}
		}
	}

	public void tableChanged(TableModelEvent e) {

		int type = e.getType();

		// Only row deletions are flagged here; cell edits are flagged in inputValueChanged.
		if (type == TableModelEvent.DELETE) {
			Object src = e.getSource();
			if (src.equals(writer_table.getModel()))
				writer_changed = true;
			else if (src.equals(inside_table.getModel()))
				inside_changed = true;
			else if (src.equals(outside_table.getModel()))
				outside_changed = true;
		}
	}


	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		int new_tab = tabs.getSelectedIndex();
		// If the tab being left fails its percentage check, the selection is put back. That
		// reselection calls this method again with new_tab equal to prev_tab, which skips the
		// check, refreshes the label and keeps prev_tab.
		if (new_tab != prev_tab && ! checkPcts(prev_tab)) {
			tabs.setSelectedIndex(prev_tab);
			return;
		}
		switch (new_tab) {
			case INSIDE_TAB:
				view_only_label.setText((inside_view_only || isViewOnly()) ? "View Only" : "");
				break;
			case OUTSIDE_TAB:
				view_only_label.setText((outside_view_only || isViewOnly()) ? "View Only" : "");
				break;
			case WRITER_TAB:
				view_only_label.setText((writer_view_only || isViewOnly()) ? "View Only" : "");
				break;
			default:
				break;
		}
		prev_tab = new_tab;
	}

	/**
	 * Save data when something changed
	 * 
	 */
	public boolean windowCloseAllowed() {

		// With no changes, the window closes without a prompt. Yes validates the current tab and
		// saves; an invalid total keeps the window open. Cancel keeps it open. Any other answer
		// closes without saving.
		boolean result = true;

		if (writer_changed || inside_changed || outside_changed) {

			int ret = EclipseOptionPane.showSaveDialog(this);

			switch (ret) {
				case EclipseOptionPane.YES_OPTION: // save
					if ( ! checkPcts(tabs.getSelectedIndex()))
						return false;
					saveData();
					break;
				case EclipseOptionPane.CANCEL_OPTION: // cancel
					result = false;
					break;
				default:
					break;
			}
		}

		return result;
	}

	public void closeWindow() {
		super.closeWindow();
	}

	protected void setOrder(Ledger ord) {

		order = ord;

		setTitle("Salesperson Split Commission Percentage - " + order.getID());
		order_label.setText(order.getID());
		// The role defaults are read from the order's writer, inside-salesman and salesman fields.
		gen = order.getGen();
		dflt_writer = order.getField(Ledger.WRITER);
		dflt_inside = order.getField(Ledger.SALESMAN_IN);
		dflt_outside = order.getField(Ledger.SALESMAN);
	}

	protected void checkAuths() {

		// A view-only order or pane locks all three tables. Otherwise the writer table and the
		// inside and outside tables are authorized separately.
		if (order.isViewOnly() || isViewOnly())
			writer_view_only = inside_view_only = outside_view_only = true;
		else {
			String user_id = EclipseSession.getUserID();
			int level = Authorization.getLevel("SOE.WRITER.EDIT");

			// At writer-edit level 1, the writer table is editable only when the logged-in user is
			// the order's writer. Levels 2 and 99 can always edit it, and any other level is
			// read-only.
			switch (level) {
				case 1:
					// may only edit when the user is the order's writer
					writer_view_only = !dflt_writer.equals(user_id);
					break;
				case 2:
				case 99:
					writer_view_only = false;
					break;
				default:
					writer_view_only = true;
					break;
			}
			boolean editAuth = Authorization.checkKey("SOE.SALESPERSON.EDIT");
			if (editAuth){
			inside_view_only = outside_view_only = false;
			} else {
				inside_view_only = true;
				outside_view_only = true;
			}
		}

		writer_table.setEditable(! writer_view_only);
		inside_table.setEditable(! inside_view_only);
		outside_table.setEditable(! outside_view_only);
		// The label starts out reflecting the inside table. stateChanged updates it for other tabs
		// when the selection changes.
		view_only_label.setText(inside_view_only ? "View Only" : "");
	}

	/**
	 * Splits the commission field into three parallel parts: role types, salesperson and group
	 * pairs, and percentages. This is the same layout saveData builds.
	 */
	protected void setTableData(EDynArray comm_data) {

		EDynArray types = comm_data.raise(1, 1, 1, 3);
		EDynArray slsmn = comm_data.raise(1, 1, 2, 3);
		EDynArray pcts = comm_data.raise(1, 1, 3, 3);
		// Types are located by value, not by fixed slot. A missing role gets one row holding the
		// default salesperson, a blank group and 10000.
		int pos = Tools.locate("W", types, 1);

		if (pos > 0)
			writer_table.setData(createTableData(slsmn, pcts, pos));
		else
			writer_table.setData(new EDynArray(dflt_writer + EDynArray.AT_VM + EDynArray.AT_VM + "10000"));

		pos = Tools.locate("I", types, 1);

		if (pos > 0)
			inside_table.setData(createTableData(slsmn, pcts, pos));
		else
			inside_table.setData(new EDynArray(dflt_inside + EDynArray.AT_VM + EDynArray.AT_VM + "10000"));

		pos = Tools.locate("O", types, 1);

		if (pos > 0)
			outside_table.setData(createTableData(slsmn, pcts, pos));
		else
			outside_table.setData(new EDynArray(dflt_outside + EDynArray.AT_VM + EDynArray.AT_VM + "10000"));
	}

	/**
	 * For the role at pos, each salesperson line becomes one row. For example, two lines S1/G1 and
	 * S2/G1 with percentages 6000 and 4000 give rows [S1, G1, 6000] and [S2, G1, 4000].
	 */
	protected EDynArray createTableData(EDynArray slsmn, EDynArray pcts, int pos) {

		EDynArray data = new EDynArray();
		int ct = slsmn.dcount(pos);

		for (int line=1; line<=ct; line++) {
			data.set(line, 1, slsmn.get(pos, line, 1));
			data.set(line, 2, slsmn.get(pos, line, 2));
			data.set(line, 3, pcts.get(pos, line));
		}
		return data;
	}

	protected EMenu[] createMenus() {

		EMenu[] result = new EMenu[1];

		result[0] = new EMenu("File", 'F');
		save_menu = result[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		// Save is disabled only for a view-only pane. Per-table authorization is enforced by the
		// tables' editability instead.
		save_menu.setEnabled(! isViewOnly());
		result[0].addExitItem(this);

		return result;
	}

	/**
	 * createStatusBar creates order_label and view_only_label, which setOrder and checkAuths write
	 * to, so this must run before them.
	 */
	protected void initComponents() {

		tabs = new EclipseTabbedPane();

		writer_table = createTable();
		writer_table.setHelpID("writerTable");
		inside_table = createTable();
		inside_table.setHelpID("insideTable");
		outside_table = createTable();
		outside_table.setHelpID("outsideTable");

		TabPanel insidePanel = new TabPanel(this);
		TabPanel outsidePanel = new TabPanel(this);
		TabPanel writerPanel = new TabPanel(this);

		setLayout(new BorderLayout());
		insidePanel.add(inside_table.getScrollContainer(), BorderLayout.CENTER);
		outsidePanel.add(outside_table.getScrollContainer(), BorderLayout.CENTER);
		writerPanel.add(writer_table.getScrollContainer(), BorderLayout.CENTER);
		tabs.addTab("Inside", insidePanel, KeyEvent.VK_I);
		tabs.addTab("Outside", outsidePanel, KeyEvent.VK_O);
		tabs.addTab("Writer", writerPanel, KeyEvent.VK_W);
		tabs.addChangeListener(this);

		EclipseStatusBar sb = createStatusBar();
		menus = createMenus();
		add(tabs, BorderLayout.CENTER);
		add(sb, BorderLayout.SOUTH);
		// Set last so init and initContent skip rebuilding on later calls.
		tabbedPaneCreated = true;
	}


	/**
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	public void frameOpened(EclipseFrameEvent e) {

		// The message is shown only if setInitMessage was given a non-empty text before the frame
		// opened.
		if (!initMessage.equals(""))
			this.showMessage(initMessage);

		int sel_index = tabs.getSelectedIndex();

		if (sel_index == INSIDE_TAB) {
			inside_table.requestFocus();
			inside_table.selectCellAt(0, 0);
		} else if (sel_index == OUTSIDE_TAB) {
			outside_table.requestFocus();
			outside_table.selectCellAt(0, 0);
		} else {
			writer_table.requestFocus();
			writer_table.selectCellAt(0, 0);
		}
	}

	protected EclipseTable createTable() {

		EclipseTableColumn[] cols = new EclipseTableColumn[3];

		// Column indexes 0, 1 and 2 are the salesperson, group and percentage positions read by
		// getIDValueAt in inputValueChanged and saveData.
		cols[0] = TableColumnFactory.createInputTableColumn("Salesperson", new Validation("S:VERF.SALESMAN", "MCU"), 25, false, false, 25);
		cols[1] = TableColumnFactory.createInputTableColumn("CommGrp", new ControlValidation("VALID.COMM.GRPS"), 25, false, false, 25);
		cols[2] = TableColumnFactory.createNumberColumn("Percentage", 2, 2, true, 15);

		EclipseTable result = new EclipseTable(cols, true, true, false);
		// Two listeners are registered: model events report deletions, input events report edits
		// and duplicate ids.
		result.getModel().addTableModelListener(this);
		result.addTableInputChangeListener(this);

		return result;
	}

	protected EclipseStatusBar createStatusBar() {

		order_label = new JLabel();
		view_only_label = new JLabel();
		view_only_label.setForeground(Color.red);
		EclipseStatusBar result = new EclipseStatusBar();
		result.add("Order  : ", order_label, 20, 1.0d);
		result.add(view_only_label, 10, 1.0d);
		return result;
	}

	/**
	 * Returns true when every commission group in the tab's table totals 10000, which the message
	 * reports as 100. An unknown tab index throws IllegalArgumentException.
	 */
	protected boolean checkPcts(int tab) {

		EDynArray data;

		switch (tab) {
			case INSIDE_TAB:
				data = inside_table.getData();
				break;
			case OUTSIDE_TAB:
				data = outside_table.getData();
				break;
			case WRITER_TAB:
				data = writer_table.getData();
				break;
			default:
				throw new IllegalArgumentException("Invalid tab number");
			}

			HashMap<String, Integer> map = new HashMap<String, Integer>();
			int ct = data.dcount();

		// tally percentages for each group
		for (int line = 1; line <= ct; line++) {
			// Wholly blank rows are ignored. A row with any value is tallied under its group text,
			// so a blank group is its own key. An empty table has no groups and passes.
			if (!data.toString(line, 1, 1).equals("")
					|| !data.toString(line, 2, 1).equals("")
					|| !data.toString(line, 3, 1).equals("")) {
						String group = data.toString(line, 2, 1);
						if (map.containsKey(group)) {
							Integer percent = map.get(group);
							map.put(group, new Integer(percent.intValue() + data.toInt(line, 3, 1)));
						} else {
							map.put(group, new Integer(data.toInt(line, 3, 1)));
						}
					}
			}

			Set keys = map.keySet();
			Iterator iter = keys.iterator();

			while (iter.hasNext()) {
				String group = (String) iter.next();
				Integer percent = map.get(group);

				// For example, group A rows of 6000 and 4000 give 10000 and pass; a group B
				// totalling 5000 fails on the first such group found.
				if (percent.intValue() != 10000) {
					EclipseOptionPane.showErrorMessage("checkPcts", this,
					"Percentages for group: '" + group + "' do not add up to 100");
					return false;
				}
		}

		// all groups had percentage = 100
		return true;
	}

	protected void saveData() {

		// Only the selected tab is checked here. The others were checked by stateChanged when the
		// user left them.
		if ( ! checkPcts(tabs.getSelectedIndex()))
			return;

		// Types are slotted at fixed positions: 1 for W, 2 for I, 3 for O. Skipped tables leave
		// their slot blank, so setTableData finds no type for them and rebuilds the default row.
		EDynArray result = new EDynArray();
		EDynArray types = new EDynArray();
		EDynArray slsmn = new EDynArray();
		EDynArray pcts = new EDynArray();
		int ct = writer_table.getRowCount();
		int index = 1;

		// A table holding one row for the order's default salesperson is not written out, so its
		// type slot stays blank. The default row is checked by salesperson id and a blank group,
		// not by percentage.
		if ( ! (ct == 1 && writer_table.getIDValueAt(0, 0).toString().equals(dflt_writer)
				&& writer_table.getIDValueAt(0, 1).toString().equals(""))) {

			types.set(1, "W");

			for (int i=0; i<ct; i++) {

				String salesman = writer_table.getIDValueAt(i, 0);
				String group = writer_table.getIDValueAt(i, 1);
				long percent = Tools.uniLong(writer_table.getIDValueAt(i, 2));

				// Rows without a salesperson or with a zero percentage are dropped. index advances
				// only for kept rows, so the stored lines stay contiguous.
				if ( ! salesman.equals("") && percent != 0) {
					slsmn.set(1, index, 1, salesman);
					slsmn.set(1, index, 2, group);
					pcts.set(1, index, Long.toString(percent));
					index++;
				}
			}
		}

		ct = inside_table.getRowCount();
		index = 1;

		if (! (ct == 1 && inside_table.getIDValueAt(0, 0).toString().equals(dflt_inside)
				&& inside_table.getIDValueAt(0, 1).toString().equals(""))) {

			types.set(2, "I");

			for (int i = 0; i < ct; i++) {

				String salesman = inside_table.getIDValueAt(i, 0);
				String group = inside_table.getIDValueAt(i, 1);
				long percent = Tools.uniLong(inside_table.getIDValueAt(i, 2));

				if ( ! salesman.equals("") && percent != 0) {
					slsmn.set(2, index, 1, salesman);
					slsmn.set(2, index, 2, group);
					pcts.set(2, index, Long.toString(percent));
					index++;
				}
			}
		}

		ct = outside_table.getRowCount();
		index = 1;

		if ( ! (ct == 1 && outside_table.getIDValueAt(0, 0).toString().equals(dflt_outside)
				&& outside_table.getIDValueAt(0, 1).toString().equals(""))) {

			types.set(3, "O");

			for (int i = 0; i < ct; i++) {

				String salesman = outside_table.getIDValueAt(i, 0);
				String group = outside_table.getIDValueAt(i, 1);
				long percent = Tools.uniLong(outside_table.getIDValueAt(i, 2));

				if ( ! salesman.equals("") && percent != 0) {
					slsmn.set(3, index, 1, salesman);
					slsmn.set(3, index, 2, group);
					pcts.set(3, index, Long.toString(percent));
					index++;
				}
			}
		}

		// Lowering each part and placing it in the three subpositions mirrors the raise calls in
		// setTableData.
		result.set(1, 1, 1, Tools.lower(types, 3));
		result.set(1, 1, 2, Tools.lower(slsmn, 3));
		result.set(1, 1, 3, Tools.lower(pcts, 3));

		try {
			OESubroutine subr = new OESubroutine(order, "JAVA.UPDATE.SLSMN.PCT", 6, true);
			subr.setArg(0, order.getID());
			subr.setArg(1, Integer.toString(gen));
			subr.setArg(2, result);
			// The argument order (id, gen, packed data, then writer, inside and outside flags)
			// must match the subroutine's six-argument count.
			subr.setArg(3, writer_changed ? "1" : "0");
			subr.setArg(4, inside_changed ? "1" : "0");
			subr.setArg(5, outside_changed ? "1" : "0");
			subr.call();
		} catch (Exception e) {
			// On failure the flags stay set, so closing the window still prompts to save.
			LOGGER.error("Failed to complete call to subroutine JAVA.UPDATE.SLSMN.PCT.", e);
			EclipseOptionPane.showErrorMessage("saveData", this, "Unable to save salesperson percentages");
			return;
		}
		
		writer_changed = false;
		inside_changed = false;
		outside_changed = false;

		// Reloads the tables from the order's commission field, which replaces the dropped rows
		// and restores any default rows.
		setTableData(order.getEField(Ledger.COMMISION_INFO));
	}
	
	/**
	 * Used to set the initial focus on the specified tab on this windows.
	 * 
	 * @param sls_type String representing which of the salesman tabs will be
	 *            displayed initially on this screen.
	 */
	public void setInitTab(String sls_type) {
		// Only "O" selects the outside tab; any other value, including "W", selects the inside
		// tab. It is read by init, so it must be set before init runs.
		this.initTab = INSIDE_TAB;

		if (sls_type.equals("O")) {
			this.initTab = OUTSIDE_TAB;
		}
	}

	/**
	 * Shown once by frameOpened; an empty string shows nothing.
	 */
	public void setInitMessage(String initMsg) {
		this.initMessage = initMsg;
	}

}
