/*
 * Shows EDI activity log entries in a table, filtered by user, a start and end date (30 days ago
 * to today by default) and optional selection criteria. On open, frameOpened checks the
 * "EDI.ACTIVITY.VIEW" authorization level and then, off the event thread, calls loadData. loadData
 * runs an EDILogSearchDialog: getQuerySubroutine builds the query, a listener reports progress and
 * can cancel it, and processQueryReply fills the table and a shorter synopsis of each comment.
 * Menu, popup and double-click actions go through actionPerformed or mouseClicked; New, Edit and
 * Append open an EDILogEntry dialog and then reload. The fields selection_criteria, expanded and
 * auth_level are shared between these paths.
 */
package com.obnedor.edi;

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
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.calltracking.CallTrackingQueue;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.EntityLogSelectionCriteria;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class EDIActivityLogViewing extends ContentPane 
	implements MouseListener {


	private static final long serialVersionUID = 1L;
	private EclipseTable table = null;
	private InputField user_input = null;
	/**
	 * Set to "EDI" by the constructor; it prefixes the authorization key, is the first query
	 * argument and is the type given to the criteria dialog.
	 */
	private String type = "";
	private DateInput start, end;
	private EButton button;
	private DefaultViewManager view_manager;
	private EMenu[] menus;
	private JCheckBoxMenuItem sel_item;
	private EMenuItem[] popup_items;
	/**
	 * Result of Authorization.getLevel; -1 closes the window in frameOpened, any other value is
	 * sent as query argument 8.
	 */
	private int auth_level;
	/**
	 * Criteria text sent as query argument 7; empty means no extra filter. It is filled either
	 * from initial_source at open or from the criteria dialog.
	 */
	private String selection_criteria = "";
	private EDILogSearchDialog search_dialog;
	/**
	 * When non-empty at open, it is placed at position Tracker_Id_Col of field 1 of a new dynamic
	 * array, and that array becomes the starting selection criteria.
	 */
	private String initial_source = "";
	/**
	 * Position of the Tracker Id column in getTableColumns; the same number is used for the
	 * position in the seeded criteria array.
	 */
	private final static int Tracker_Id_Col = 3;
	/**
	 * Mirrors the "Auto Clear Selection Criteria" check item; when true, selectCriteria empties
	 * the criteria after one load.
	 */
	private boolean auto_clear_criteria = true;
	/**
	 * True while the Comment column shows full comments; toggleDescriptions flips it and every
	 * query reply sets it back to true.
	 */
	private boolean expanded = true;

	private EButton select_button;
	
	public EDIActivityLogViewing() {
		super();
		type = "EDI";
	}

	private JPanel createInputFields() {
		user_input = new InputField("user_id", new Validation("INITIALS", "MCU"), 10, true);
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(3, 10, 3, 10);

		// First row.
		JLabel user = new JLabel("User");
		panel.add(user, c);
		// Labels keep weightx 0 and inputs get 1.0, so only the input fields take up extra width.
		c.gridx += 1;
		c.weightx = 1.0;
		panel.add(user_input, c);
		
		c.gridx += 1;
		c.gridwidth = 1;
		c.weightx = 0.0;
		JLabel label = new JLabel("Start Date");
		panel.add(label, c);
		c.gridx += 1;
		c.weightx = 1.0;
	
		start = new DateInput("start_date_input");
		start.addInputChangeListener(this);
		Calendar c1 = Calendar.getInstance();
		// The start date defaults to 30 days before the current date; the end date below defaults
		// to now.
		c1.add(Calendar.DATE, -30);
		start.setDate(c1.getTime());
		panel.add(start, c);
	
		c.gridx += 1;
		c.weightx = 0.0;
		label = new JLabel("End Date");
		panel.add(label, c);
		c.gridx += 1;
		c.weightx = 1.0;
		end = new DateInput("date_input");
		end.addInputChangeListener(this);
		end.setDate(new Date());
		panel.add(end, c);
		c.gridx += 1;
		c.weightx = 0.0;
		// The verifier is linked to both date inputs and this pane through its constructor, so the
		// object does not need to be kept.
		new StartEndDateVerifier(start, end, this);
	
		// Its "Update" command is handled in actionPerformed, which reruns loadData with the
		// current inputs.
		button = new EButton("update_button", "Update");
		button.setMnemonic('p');
		button.addActionListener(this);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		panel.add(button, c);
		
		return panel;
	}
	
	public String getTitle() {
		return "EDI Activity Log Viewing";
	}
	
	private EclipseTableColumn[] getTableColumns() {
		// Five columns. Index 3, Tracker Id, is the key that the edit and append actions read back
		// from the selected row.
		EclipseTableColumn[] column = new EclipseTableColumn[5];
		column[0] = TableColumnFactory.createReadOnlyColumn("User ID", "LEFT", "CENTER", 12);
		column[0].setMaxWidth(100);
		column[1] = TableColumnFactory.createDateColumn("Date", false, 12, "LEFT", "CENTER");
		column[1].setMaxWidth(100);
		column[2] = TableColumnFactory.createReadOnlyColumn("Time", "LEFT", "CENTER", 12);
		column[2].setMaxWidth(100);
		column[3] = TableColumnFactory.createReadOnlyColumn("Tracker Id", "LEFT", "TOP", 16);
		column[3].setMaxWidth(100);
		column[4] = TableColumnFactory.createReadOnlyColumn("Comment", true, 35);
		return column;
	}

	private EclipseTable getTable() {
		TableView[] tv = new TableView[1];
		// The only view shows columns 0, 1, 2 and 4. Tracker Id is hidden but is still read
		// through getIDValueAt(row, Tracker_Id_Col).
		tv[0] = new TableView("Default", new int[] { 0, 1, 2, 4 });
		view_manager = new DefaultViewManager(getTableColumns(), tv, this);
		table = new EclipseTable(view_manager, false);
		// Popup items Edit and Append use this pane as their listener, so they share the menu
		// handling in actionPerformed.
		table.setPopupMenuItems(getPopupMenus());
		table.setVisibleRowCount(15);
		table.setGraphEnabled(false);
		table.setHelpID("activityTable");
		return table;
	}
	
	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar statusbar = new EclipseStatusBar();
		statusbar.add(new JLabel(""), 5, 1.0);
		statusbar.add(new JLabel(""), 5, 0.15);
		statusbar.add(table.getLineInfoComponent(), 5, 0.15);
		return statusbar;
	}

	public void initContent() {
		// Order matters: getTable assigns the table field, and createStatusBar reads
		// table.getLineInfoComponent, so the table must be built before the status bar.
		setLayout(new BorderLayout());
		add(createInputFields(), BorderLayout.NORTH);
		add(getTable().getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(900, 600));
	}

	public boolean hasExternalMenus() {
		return true;
	}
	
	public Component[] getExternalMenus() {
		// Menus are kept in the menus field because setMenusEnabled and processQueryReply read
		// items from it, so this method must run before either of them. Item labels act as the
		// action commands.
		menus = new EMenu[4];
		menus[0] = new EMenu("File", KeyEvent.VK_F, this, this);
		menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();

		menus[1] = new EMenu("Edit", KeyEvent.VK_E, this, this);
		menus[1].addItem("Edit", KeyEvent.VK_I, KeyEvent.VK_I, false, false);
		menus[1].addItem("Append", KeyEvent.VK_A, KeyEvent.VK_A, false, false);
		menus[1].addItem("User Job Queue", KeyEvent.VK_Q, 0, false, false);

		menus[2] = new EMenu("View");
		menus[2].setMnemonic(KeyEvent.VK_V);
		JCheckBoxMenuItem c = new JCheckBoxMenuItem("Expanded View");
		c.addActionListener(this);
		c.setMnemonic(KeyEvent.VK_E);
		c.setSelected(true);
		JCheckBoxMenuItem s = new JCheckBoxMenuItem("Synopsis View");
		s.addActionListener(this);
		s.setMnemonic(KeyEvent.VK_S);
		// The group makes the two view items exclusive; "Expanded View" starts selected to match
		// expanded = true.
		ButtonGroup bg = new ButtonGroup();
		bg.add(c);
		bg.add(s);
		menus[2].add(c);
		menus[2].add(s);
		menus[2].addSeparator();

		
		menus[3] = new EMenu("Selection", KeyEvent.VK_S, this, this);
		menus[3].addItem("Select Criteria", KeyEvent.VK_L, 0, false, false);
		menus[3].addItem("Clear Selection", KeyEvent.VK_C, 0, false, false);
		menus[3].addSeparator();
		sel_item = new JCheckBoxMenuItem("Auto Clear Selection Criteria");
		sel_item.setMnemonic(KeyEvent.VK_A);
		sel_item.addActionListener(this);
		sel_item.setSelected(true);
		menus[3].add(sel_item);
		
		return menus;
	}
	
	/**
	 * Item indexes follow getExternalMenus: File item 0 is New, Edit items 0–2 are Edit, Append
	 * and User Job Queue, and View items 0–1 are the two view choices. The View menu holds three
	 * entries (two items plus a separator), so its index-3 check is skipped, and so is the Edit
	 * menu's.
	 */
	protected void setMenusEnabled(boolean enable) {
		JMenuItem item = menus[0].getItem(0);
		item.setEnabled(enable);
		item = menus[1].getItem(0);
		item.setEnabled(enable);
		item = menus[1].getItem(1);
		item.setEnabled(enable);
		item = menus[1].getItem(2);
		item.setEnabled(enable);
		if (menus[1].getItemCount() > 3) {
			item = menus[1].getItem(3);
			item.setEnabled(enable);
		}
		item = menus[2].getItem(0);
		item.setEnabled(enable);
		item = menus[2].getItem(1);
		item.setEnabled(enable);
		if (menus[2].getItemCount() > 3) {
			item = menus[2].getItem(3);
			item.setEnabled(enable);
		}
	}

	/**
	 * Each call builds a fresh search dialog, so every reload runs a full new query with the
	 * current inputs and criteria.
	 */
	protected void loadData() {
		search_dialog = new EDILogSearchDialog();
		search_dialog.startSearch();
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		user_input.requestFocus();
		// A non-empty initial_source replaces any criteria before the first load.
		if(initial_source != null && !initial_source.equals("")){
			EDynArray e = new EDynArray();
			e.set(1, Tracker_Id_Col, initial_source);
			selection_criteria = e.toString();
		}
		auth_level = Authorization.getLevel(this.type + ".ACTIVITY.VIEW");
		if (auth_level == -1) {
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow(false);
		} else {
			// The processing dialog and the load run on the thread pool, so the open event returns
			// right away.
			Runnable runner = new Runnable() {
				public void run() {
					EclipseOptionPane.showProcessingDialog("getdata", EDIActivityLogViewing.this, "Acquiring Data", new Runnable() {
						public void run() {
							loadData();
						}
					});
				}
			};

			ApplicationThreadPool.submit(runner);
		}
	}

	private EclipseSubroutine getQuerySubroutine(String tracker_selection_choice, String entities) {
		// The table is cleared before the call, so old rows are gone even if the query then fails.
		table.clearTable();
		EclipseSubroutine sbr;
		// Date field 1 holds the end date and field 2 the start date.
		EDynArray dates = new EDynArray();
		dates.set(1, end.getID());
		dates.set(2, start.getID());
		// Ten argument slots: 0–8 are inputs, and slot 9 receives the reply that processQueryReply
		// reads.
		sbr = new EclipseSubroutine("JAVA.GET.JOB.TRACKERS", 10);
		sbr.setArg(0, this.type);
		sbr.setArg(1, "");
		sbr.setArg(2, "" + tracker_selection_choice);
		sbr.setArg(3, entities);
		sbr.setArg(4, dates);
		sbr.setArg(5, user_input.getID());
		sbr.setArg(6, "");
		sbr.setArg(7, selection_criteria);
		sbr.setArg(8, auth_level);
		return sbr;
	}

	public void actionPerformed(ActionEvent ev) {
		// Commands are matched on the item text, so renaming a menu item needs a matching change
		// here.
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Update"))
			loadData();
		else if (cmd.equals("Select Criteria"))
			selectCriteria();
		else if(cmd.equals("Clear Selection")){
			this.selection_criteria = "";
			if (this.select_button != null)
				this.select_button.setVisible(false);
			this.loadData();
		} else if (cmd.equals("Expanded View") && !expanded)
			this.toggleDescriptions();
		else if (cmd.equals("Synopsis View") && expanded)
			this.toggleDescriptions();
		else if (cmd.equals("New")) {
			new EclipseThreadWorker() {
				protected Void run() {
					newEntry();
					return null;
				}
			}.runWithContentPane(this);
		}
		else if (cmd.equals("Edit")) {
			new EclipseThreadWorker() {
				protected Void run() {
					editComment();
					return null;
				}
			}.runWithContentPane(this);
		}
		else if (cmd.equals("Append")){
			Runnable r = new Runnable(){
				public void run(){
					appendComment();
				}
			};
			ApplicationThreadPool.submit(r);
		}else if (cmd.equals("User Job Queue")){
			// With no selected row nothing opens. Otherwise the queue window is opened for the
			// user ID in column 0.
			int row = table.getSelectedRow();
			if(row >= 0){
				String user = table.getIDValueAt(row, 0);
				EclipseWindowController.createWindow(this, new CallTrackingQueue(user));
			}
		}else if(cmd.equals("Auto Clear Selection Criteria")){
				// Keeps the flag in step with the check item after each click.
				if(sel_item.isSelected()){
					auto_clear_criteria = true;
				}else{
					auto_clear_criteria = false;
				}
			
		}
	}

	private void newEntry(){
		// An array holding only "EDI", with no tracker ID at position 2, asks the entry dialog for
		// a new record.
		EDynArray args = new EDynArray("EDI");
		editLog(args);
		loadData();
	}
	
	private void editComment(){
		int row = table.getSelectedRow();
		if(row >= 0){
			// Reads the hidden Tracker Id column of the selected row. With no selection (row -1)
			// nothing happens.
			String tracker_id = table.getIDValueAt(row, Tracker_Id_Col);
			EDynArray args = new EDynArray("EDI");
			args.set(2, tracker_id);
			editLog(args);
			loadData();
		}
	}
	
	private void appendComment(){
		int row = table.getSelectedRow();
		if(row >= 0){
			String tracker_id = table.getIDValueAt(row, Tracker_Id_Col);
			EDynArray args = new EDynArray("EDI");
			args.set(2, tracker_id);
			// Position 6 set to "A" is the only difference from editComment's arguments.
			args.set(6, "A");
			editLog(args);
			loadData();
		}
		
	}
	
	private void editLog(EDynArray subArg){
		EDILogEntry e_log = new EDILogEntry(subArg);
		// The dialog is modal (true), so the reload that follows sees the saved change.
		EclipseWindowController.showDialog(this, e_log, true);
		loadData();
	}

	public void inputValueChanged(InputChangeEvent ev) {
	}

	public void mouseClicked(MouseEvent e) {
		// A double click edits the selected row on a worker tied to this pane, the same path as
		// the Edit menu item.
		if(e.getClickCount() == 2){
			new EclipseThreadWorker() {
				protected Void run() {
					editComment();
					return null;
				}
			}.runWithContentPane(this);
		}
		
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	protected EMenuItem[] getPopupMenus() {
		popup_items = new EMenuItem[2];
		popup_items[0] = new EMenuItem("Edit");
		popup_items[0].addActionListener(this);
		popup_items[1] = new EMenuItem("Append");
		popup_items[1].addActionListener(this);
		return popup_items;
	}
	
	protected void selectCriteria(){
		// The dialog result replaces the criteria. A non-empty result reloads and, with auto clear
		// on, is emptied after loadData returns, so the next Update runs without it. An empty
		// result hides the select button and does not reload.
		this.selection_criteria = EclipseWindowController.showDialog(this, new EntityLogSelectionCriteria(this.type, this.selection_criteria, this.getKey()), true);
		if(!this.selection_criteria.equals("")){
			this.loadData();
			if (this.select_button != null)
				this.select_button.setVisible(true);
			if(this.auto_clear_criteria)
				this.selection_criteria = "";
		}else{
			if (this.select_button != null)
				this.select_button.setVisible(false);
		}
	}
	
	public String getKey(){
		// Passed as the key argument to the criteria dialog.
		return "CUST";
	}
	
	/**
	 * Swaps the comment column with the alternate (synopsis) comments.
	 */
	protected void toggleDescriptions() {
		// For each row (1-based up to the row count), field 5 of the row and the matching alt_cmt
		// entry trade places. Running the method twice restores the original text.
		EDynArray data = table.getData();
		EDynArray altcmt = table.getAdditionalData("alt_cmt");
		int ct = table.getRowCount();
		for (int i = 1; i <= ct; i++) {
		    EDynArray tmp_cmt = data.get(i, 5);
		    data.set(i, 5, altcmt.get(i));
		    altcmt.set(i, tmp_cmt);
		}
		Object[] keys = { "alt_cmt" };
		Object[] addl = { altcmt };
		table.setData(data, true, keys, addl);

		expanded = !expanded;
	}

	private void processQueryReply(EclipseSubroutine sbr) {
		// Slot 9 of the subroutine holds the reply rows.
		EDynArray data = new EDynArray(sbr.getArg(9));
		EDynArray altcmts = new EDynArray("");
		int ct = data.dcount();
		for(int i = 1; i <= ct; i++){
			String tmp = data.toString(i, 5);
			// Synopsis keeps only the first value of the comment
			int pos = tmp.indexOf(251);
			// Only a separator after position 0 cuts the text; a separator at index 0 leaves the
			// whole comment as the synopsis. For example, "abc", then the separator, then "def"
			// becomes "abc".
			if(pos > 0){
				tmp = tmp.substring(0, pos);
			}
			altcmts.set(i, tmp);
		}
		Object[] keys = { "alt_cmt" };
		Object[] addl = { altcmts };
		table.setData(data, true, keys, addl);
		// Item 0 of the View menu is "Expanded View"; each reload starts expanded, even if
		// Synopsis was chosen before.
		JMenuItem exp = menus[2].getItem(0);
		exp.setSelected(true);
		expanded = true;
		System.out.println("Data: "+data);
		// With rows, the first cell is selected; with none, a message is shown.
		if(table.getRowCount() > 0)
			table.selectCellAt(0, 0);
		else{
			EclipseOptionPane.showMessageDialog("loadData", this, "  No tracker available!  ");
		}
	}

    /**
     * Runs the query and shows its progress. The listener checks cancelSrch, and search closes the
     * dialog when the query finishes.
     */
    protected class EDILogSearchDialog extends SearchItemDialog {
        private static final long serialVersionUID = 1L;
        private boolean cancelSrch = false;
        private String ents;
        private String choice;

        public EDILogSearchDialog() {
            super(EDIActivityLogViewing.this, null, null, 5000);
        }

        public boolean windowCloseAllowed() {
            // Closing the window does not close the dialog. It sets cancelSrch, so the listener
            // answers "CANCEL" to the next message.
            cancelSrch = true;
            return false;
        }

        public void startSearch() {
        	// searchImpl passes these values to getQuerySubroutine, so they are set before the
        	// base search starts.
        	ents = "EDI";
        	choice = "1";
        	
            super.startSearch("", "", "", "", "");
            setTitle("Selecting Items...");
        }

        public void search() {
            try {
                searchImpl();
            } finally {
                // Runs even when searchImpl throws, so the dialog is closed whenever its parent
                // frame is still visible.
                if (getParentFrame() != null && getParentFrame().getActualContainer().isVisible())
                    closeWindow(false);
            }
        }

        private void searchImpl() {
        	EclipseSubroutine subr = getQuerySubroutine(choice, ents);
            // The listener rewrites search_string while the call runs, and the last value is shown
            // after the call.
            search_string = "Selected 0 items, 0 items searched...";
            if (select_string != null)
                setStatusLabel(select_string);
            else
                setStatusLabel("Selecting...");
            try {
                UvSubroutineListener listener = new SubroutineListener();
                subr.setUvSubroutineListener(listener);
                subr.call();
                setStatusLabel(search_string);
                processQueryReply(subr);
            } catch (Exception err) {
                // Any failure in the call or in filling the table is rethrown as an Error, after
                // performingSearch is reset in finally.
                throw new Error("Unable to process query", err);
            } finally {
                performingSearch = false;
            }
        }

        public String getTitle() {
            return "Selecting Items";
        }

        public void initContent() {
            super.initContent();
            status_bar.setString("Selecting ...");
        }

        private class SubroutineListener implements UvSubroutineListener {
            private static final long serialVersionUID = 1L;

            public SubroutineListener() {
                super();
            }

            public String onMessage(String message) {
                // The first field names the message. For "TOTAL.COUNT", field 2 is the total. For
                // "PROGRESS.UPDATE", field 2 is the total and field 3 the rows done, so 40 and 12
                // give "Selected 40 items, 12 items searched...".
                EDynArray data = new EDynArray(message);
                if ("TOTAL.COUNT".equals(data.toString(1))) {
                    final int totRows = data.toInt(2);
                    search_string = "Selected " + totRows + " items, 0 items searched...";

                    // The UI changes are posted to the Swing thread because this method runs
                    // during the subroutine call.
                    new EclipseThreadWorker() {
                        protected Void run() {
                            setButtonVisibility(true);
                            status_bar.setMaximum(totRows);
                            requestFocus();
                            return null;
                        }
                    }.runLaterWithSwingUI();
                }
                if ("PROGRESS.UPDATE".equals(data.toString(1))) {
                    final int totRows = data.toInt(2);
                    final int currentRow = data.toInt(3);
                    search_string = "Selected " + totRows + " items, " + currentRow + " items searched...";
                    new EclipseThreadWorker() {
                        protected Void run() {
                            status_bar.setMaximum(totRows);
                            setStatusLabel(search_string, currentRow);
                            return null;
                        }
                    }.runLaterWithSwingUI();
                }

                // Every message gets a reply. The search goes on until a window close or
                // stop_search makes it "CANCEL".
                if (!(cancelSrch || stop_search)) {
                    return "GO_ON";
                } else {
                    setStatusLabel("Ending search now...");
                    return "CANCEL";
                }
            }
        }
    }
}
