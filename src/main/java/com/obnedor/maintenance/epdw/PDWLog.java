/*
 * Shows a table of PDW job-tracker log entries filtered by user and a start/end date range, and
 * lets the user add, edit or append entries through a modal log-entry dialog. Every load goes
 * through loadData, which opens a PDWLogSearchDialog. Its background search builds a
 * JAVA.GET.JOB.TRACKERS subroutine call from the input fields, feeds progress messages into the
 * dialog's status bar and hands the reply to processQueryReply to fill the table. Each comment
 * field is kept in two forms, the full text in the table data and a shortened synopsis in the
 * table's additional data, and toggleDescriptions swaps them. initContent must run before
 * getExternalMenus, because the View menu needs the view manager that initContent creates.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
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
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.log.SystemLogEntry;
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
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Acts as its own action and mouse listener, so menu items, buttons, the popup and table
 * double-clicks all route back into actionPerformed or mouseClicked.
 */
public class PDWLog
       extends ContentPane
       implements MouseListener
       {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Sent as argument 0 of every query and passed to the criteria dialog; the constructor sets it
	 * to PDW.
	 */
	protected String type = "";
	protected String entity_string = "";
	/**
	 * Criteria string returned by the selection dialog and sent as argument 7 of each query; empty
	 * when none were chosen or after an auto clear.
	 */
	protected String selection_criteria = "";
	protected String key;
	protected int auth_level;
	protected ELabel	entity_id_label;
	protected EMenu menus[];
	protected DefaultViewManager view_manager;
	protected EclipseTable datatable;
	protected InputField user_input;
	protected DateInput startDate;
	protected DateInput endDate;
	protected EButton 		button;
	protected EMenuItem 	popup_items[];
	protected EButton select_button;
	protected String entity_id = "";
	protected String entity_name = "";
	/**
	 * True while the table shows the full comment text; toggleDescriptions flips it and
	 * processQueryReply sets it back to true after every load.
	 */
	protected boolean expanded = true;
	protected boolean auto_clear_criteria = true;
	protected JCheckBoxMenuItem sel_item;
	/**
	 * When non-empty at frame open, it is wrapped into selection_criteria as value 3 of field 1
	 * before the first load.
	 */
	private String initial_source = "";
	private PDWLogSearchDialog 	search_dialog;
	
	public PDWLog(){
		super();
		this.type = "PDW";
	}
	
	@Override
	public void actionPerformed(ActionEvent ev){
		String cmd = ev.getActionCommand();

		if(cmd.equals("Exit")){
			closeWindow();
		}else if(cmd.equals("Update")){
			loadData();
		}else if(cmd.equals("Select Criteria")){
			selectCriteria();
		}else if(cmd.equals("Clear Selection")){
			selection_criteria = "";
			select_button.setVisible(false);
			loadData();
		}else if(cmd.equals("Expanded View") && !expanded){
			toggleDescriptions();
		}else if(cmd.equals("Synopsis View") && expanded){
			toggleDescriptions();
		}else if(cmd.equals("New")){
			// The edit work, which opens a modal dialog and then reloads, is handed to an
			// EclipseThreadWorker bound to this pane instead of running inside the listener.
			EclipseThreadWorker doRun = new EclipseThreadWorker(){
				@Override
				protected Void run(){
					newEntry();
					return null;
				}
			};
			doRun.runWithContentPane(this);
		}else if(cmd.equals("Edit")){
			EclipseThreadWorker doRun = new EclipseThreadWorker(){
				@Override
				protected Void run(){
					editComment();

					return null;
				}
			};
			doRun.runWithContentPane(this);
		}else if(cmd.equals("Append")){
			Runnable runner = new Runnable(){
				@Override
				public void run(){
					appendComment();
				}
			};
			ApplicationThreadPool.submit(runner);
		}else if(cmd.equals("User Job Queue")){
			// Column 0 holds the user ID, so the queue window opens for the user of the selected
			// row; with no row selected nothing happens.
			int row = datatable.getSelectedRow();
			if(row >= 0){
				String user = datatable.getIDValueAt(row,0);
				EclipseWindowController.createWindow(this, new CallTrackingQueue(user));
			}
		}else if(cmd.equals("Auto Clear Selection Criteria")){
			if(sel_item.isSelected()){
				auto_clear_criteria = true;
			}else{
				auto_clear_criteria = false;
			}
		}
	}

	private void newEntry(){
		// Only the type is set; unlike editComment, no tracker ID goes into field 2.
		EDynArray args = new EDynArray("PDW");

		editLog(args);
		loadData();
	}

	private void editComment(){
		int row = datatable.getSelectedRow();

		if(row >= 0){
			// TRKR_ID_COL points at the Tracker ID column, whose ID value selects the entry to
			// open.
			String tracker_id = datatable.getIDValueAt(row, TRKR_ID_COL);

			EDynArray args = new EDynArray("PDW");
			args.set(2,tracker_id);

			editLog(args);
			loadData();
		}
	}

	private void appendComment(){
		int row = datatable.getSelectedRow();

		if(row >= 0){
			String tracker_id = datatable.getIDValueAt(row, TRKR_ID_COL);

			EDynArray args = new EDynArray("PDW");
			args.set(2,tracker_id);
			// Field 6 set to A is the only difference from the arguments editComment builds.
			args.set(6,"A");

			editLog(args);
			loadData();
		}
	}

	private void editLog(EDynArray subArg){
		SystemLogEntry s_log = new SystemLogEntry(subArg);
		EclipseWindowController.showDialog(this, s_log, true);
		loadData();
	}

	@Override
	public void mouseClicked(MouseEvent e){
		// Only a double click opens the editor; a single click just selects the row.
		if(e.getClickCount() == 2){
			EclipseThreadWorker doRun = new EclipseThreadWorker(){
				@Override
				protected Void run(){
					editComment();
					return null;
				}
			};
			doRun.runWithContentPane(this);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e){
		/* Implementation of MouseListener Interface */
	}

	@Override
	public void mouseExited(MouseEvent e){
		/* Implementation of MouseListener Interface */
	}

	@Override
	public void mousePressed(MouseEvent e){
		/* Implementation of MouseListener Interface */
	}

	@Override
	public void mouseReleased(MouseEvent e){
		/* Implementation of MouseListener Interface */
	}

	protected void selectCriteria(){
		// The dialog starts from the current criteria and the key from getKey, and its result
		// replaces selection_criteria.
		selection_criteria = EclipseWindowController.showDialog(this,
				new EntityLogSelectionCriteria(type, selection_criteria,
						getKey()), true);

		if(!selection_criteria.equals("")){
			loadData();

			select_button.setVisible(true);

			// With auto clear on, the field is emptied after the reload is started, so a later
			// Update sends empty criteria.
			if(auto_clear_criteria){
				selection_criteria = "";
			}
		}else{
			select_button.setVisible(false);
		}
	}

	/**
	 * Fixed key handed to the criteria dialog; subclasses can override it.
	 */
	public String getKey(){
		return "CUST";
	}

	/**
	 * Swaps, row by row, data fields 5 and 6 with the values stored under alt_cmt and
	 * alt_prob_cmt, so a second call restores the first state. Example: with full text in the data
	 * and the synopsis in alt_cmt, one call puts the synopsis on screen and parks the full text in
	 * alt_cmt.
	 */
	protected void toggleDescriptions(){
		EDynArray data = datatable.getData();
		EDynArray alt_cmt = datatable.getAdditionalData("alt_cmt");
		EDynArray alt_prob = datatable.getAdditionalData("alt_prob_cmt");
		int ct = datatable.getRowCount();
		EDynArray tmp_cmt;

		// EDynArray rows count from 1, hence the loop runs from 1 to ct inclusive.
		for(int i = 1; i <= ct; i++){
			tmp_cmt = data.get(i, 5);
			data.set(i, 5, alt_cmt.get(i));
			alt_cmt.set(i, tmp_cmt);

			tmp_cmt = data.get(i, 6);
			data.set(i, 6, alt_prob.get(i));
			alt_prob.set(i, tmp_cmt);
		}

		Object[] keys = {"alt_cmt", "alt_prob_cmt"};
		Object[] addl = {alt_cmt, alt_prob};

		// The data and both alternates are set back under the same keys that processQueryReply
		// uses, so the next toggle finds them.
		datatable.setData(data, true, keys, addl);

		expanded = !expanded;
	}

	@Override
	public void inputValueChanged(InputChangeEvent ev){
	}

	protected void loadData(){
		
		// A new dialog is created for each load, and startSearch starts its search thread, so the
		// table is filled later, after this method has run.
		search_dialog = new PDWLogSearchDialog();
		search_dialog.startSearch();
	}
	
	private void processQueryReply(EclipseSubroutine sbr){
		// Argument 9 is the reply slot, one past the nine request arguments that
		// getQuerySubroutine fills.
		EDynArray data = new EDynArray(sbr.getArg(9));

		EDynArray alt_cmts = new EDynArray("");
		EDynArray alt_pcmts = new EDynArray("");
		int ct = data.dcount();
		
		// the synopsis keeps only the text before the first char 251
		for(int i = 1; i <= ct; i++){
			String tmp = data.toString(i,5);
			int pos = tmp.indexOf(251);
			// pos > 0 rather than >= 0, so a text that starts with the marker is kept whole.
			// Example: for abc, then the marker, then def, pos is 3 and the synopsis is abc; with
			// no marker pos is -1 and the text is unchanged.
			if(pos > 0){
				tmp = tmp.substring(0,pos);
			}
			alt_cmts.set(i, tmp);

			tmp = data.toString(i,6);
			pos = tmp.indexOf(251);
			if(pos > 0){
				tmp = tmp.substring(0,pos);
			}
			alt_pcmts.set(i, tmp);
		}

		Object[] keys = {"alt_cmt", "alt_prob_cmt"};
		Object[] addl = {alt_cmts, alt_pcmts};

		datatable.setData(data, true, keys, addl);

		// Resets the "expanded" field and re-checks "Expanded View" so both agree with the newly
		// loaded data.
		expanded = true;
		// Item 0 of the View menu is the Expanded View checkbox added first in getExternalMenus;
		// selecting it clears Synopsis View through their shared ButtonGroup.
		JMenuItem exp = menus[2].getItem(0);
		exp.setSelected(true);

		// When rows came back, the first one is selected so Edit and Append have a target; an
		// empty reply shows a message instead.
		if(datatable.getRowCount() > 0){
			datatable.selectCellAt(0, 0);
		}else{
			EclipseOptionPane.showMessageDialog("loadData", this,
					"  No tracker available!  ");
		}
	}
	
	private EclipseSubroutine getQuerySubroutine(String choice, String ents){
		String tracker_selection_choice = choice;
	    String entities = ents;
		
		// The table is emptied before the call so old rows do not stay on screen during the
		// search.
		datatable.clearTable();
		EDynArray dates = new EDynArray();
		// The dates array holds the end date in field 1 and the start date in field 2, in that
		// order.
		dates.set(1,endDate.getID());
		dates.set(2,startDate.getID());

		// Ten arguments: slots 0 to 8 carry the request, and slot 9 receives the reply that
		// processQueryReply reads.
		EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.JOB.TRACKERS", 10);
		sbr.setArg(0,this.type);
		sbr.setArg(1,"");
		sbr.setArg(2,""+tracker_selection_choice);
		sbr.setArg(3,entities);
		sbr.setArg(4,dates);
		sbr.setArg(5,user_input.getID());
		sbr.setArg(6,"");
		sbr.setArg(7,selection_criteria);
		sbr.setArg(8,auth_level);
		return sbr;
	}  
		
	
    /**
     * Progress dialog for a single load: its search thread runs the query, passes progress
     * messages to the status bar and closes the dialog when done. A close request does not close
     * it; it marks the search for cancellation.
     */
    protected class PDWLogSearchDialog extends SearchItemDialog
    {
    	private static final long serialVersionUID = 1L;
    	private boolean cancelSrch = false;
    	private String ents;
    	private String choice;

        public PDWLogSearchDialog()
        {
            super(PDWLog.this, null, null, 500 );
        }

        @Override
		public boolean windowCloseAllowed() 
        {
            // Closing is refused here; SubroutineListener reads the flag on the next message and
            // answers CANCEL.
            cancelSrch = true;
            return false;
        }
        
        public void startSearch()
        {
        	// Fixed to PDW and choice 1 on every search; they become query arguments 3 and 2.
        	ents = "PDW";
        	choice = "1";

            super.startSearch("","","","","");           // start the search thread
            setTitle("Selecting Items...");				// set the title for the dialog
        }

        @Override
		public void search()			// called from the start search thread
        {
			try {
				searchImpl();		// do this here, since we have to be able to guarantee cleanup after the search no
									// matter how it ends.
			} finally {
				// Closes only when the parent frame exists and is showing, so a dialog that is
				// already gone is not closed again.
				if (getParentFrame() != null && getParentFrame().getActualContainer().isVisible()) {	// close the dialog once the search has ended
					closeWindow(false);
				}
			}
        }

        private void searchImpl()
        {
            EclipseSubroutine subr = PDWLog.this.getQuerySubroutine(choice, ents);			// get the query subroutine
            // Initial text, shown until a TOTAL.COUNT or PROGRESS.UPDATE message rewrites
            // search_string.
            search_string = "Selected 0 items, 0 items searched...";				// tell the status bar where we are
            if (select_string != null) setStatusLabel(select_string);			// if we have a select string, show it now else dont bother
            else setStatusLabel("Selecting...");									// tell status bar we are selecting

            try
            {
    				UvSubroutineListener listener = new SubroutineListener();
				// The listener is attached before call so that progress messages and cancel checks
				// reach this dialog while the subroutine runs.
				subr.setUvSubroutineListener(listener);
				subr.call();
                setStatusLabel( search_string );
                PDWLog.this.processQueryReply(subr);
            }
            catch(Exception err)
            {
                // Any failure, including one thrown by processQueryReply, is rethrown as an Error;
                // the finally block in search still closes the dialog.
                throw new Error("Unable to process query", err );
            }
            finally
            {
                // Reset even on failure, so the base dialog does not treat the search as still
                // running.
                performingSearch = false;						// no longer performing the search
            }
        }

        @Override
        public String getTitle() 
        {
            return ("Selecting Items");
        }

        @Override
		public void initContent() 
        {
            super.initContent();
            status_bar.setString("Selecting ...");
        }
        
        /**
         * Handles messages from the running subroutine. Field 1 names the message kind and later
         * fields carry counts; the returned string tells the subroutine whether to continue.
         */
        private class SubroutineListener implements UvSubroutineListener
        {
        	private static final long serialVersionUID = 1L;

        	@Override
        	public String onMessage(String message)
        	{
        		EDynArray data = new EDynArray(message);
        		
        		if("TOTAL.COUNT".equals(data.toString(1))) {
        			// Example: the fields TOTAL.COUNT and 250 give the text Selected 250 items, 0
        			// items searched... and a status bar maximum of 250.
        			final int totRows = data.toInt(2);
            		search_string = "Selected " + totRows + " items, " + 0 + " items searched...";
                	// Widget changes are queued for the Swing UI thread, because onMessage runs on
                	// the search thread.
                	new EclipseThreadWorker(){
        				@Override
        				protected Void run() {
                			setButtonVisibility(true);
                			status_bar.setMaximum(totRows);
                			requestFocus();
            				return null;
        				}        				
        			}.runLaterWithSwingUI();
        		}
        		if("PROGRESS.UPDATE".equals(data.toString(1))) {

	          		final int totRows = data.toInt(2);
	        		final int currentRow = data.toInt(3);
	        		// Example: PROGRESS.UPDATE, 250 and 40 show Selected 250 items, 40 items
	        		// searched... with the bar at 40 of 250.
	        		search_string = "Selected " + totRows + " items, " + currentRow + " items searched...";
	            	new EclipseThreadWorker(){
	    				@Override
	    				protected Void run() {
	                    	status_bar.setMaximum(totRows);
	                    	setStatusLabel(search_string, currentRow);
	        				return null;
	    				}
	    			}.runLaterWithSwingUI();
        		}

	      		// Checked after each message of any kind, so a cancel takes effect at the next
	      		// message the subroutine sends; stop_search comes from the base dialog.
	      		if (cancelSrch || stop_search) {		// Allow subroutine to be cancelled by the user
	      			setStatusLabel("Ending search now...");
	      			return "CANCEL";
	      		}else{
	      			return "GO_ON";
	      		}
	          }
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // the methods below all deal with the building of the GUI for this class   //
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean hasExternalMenus(){
    	return true;
    }

    @Override
    public Component[] getExternalMenus(){
    	// Item positions here are read back by index: processQueryReply uses item 0 of menus[2]
    	// and setMenusEnabled uses fixed indices, so reordering items means updating both.
    	menus = new EMenu[4];
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("New",KeyEvent.VK_N,KeyEvent.VK_N,false,false);
		menus[0].addSeparator();
		menus[0].addExitItem();
		menus[1] = new EMenu("Edit",'E',this,this);
		menus[1].addItem("Edit",KeyEvent.VK_I,KeyEvent.VK_I,false,false);
		menus[1].addItem("Append",KeyEvent.VK_A,KeyEvent.VK_A,false,false);
        menus[1].addItem("User Job Queue",KeyEvent.VK_Q,0,false,false);
		menus[2] = new EMenu("View");

		menus[2].setMnemonic('V');

		JCheckBoxMenuItem c = new JCheckBoxMenuItem("Expanded View");
		c.addActionListener(this);
		c.setMnemonic('E');
		c.setSelected(true);
		JCheckBoxMenuItem s = new JCheckBoxMenuItem("Synopsis View");
		s.addActionListener(this);
		s.setMnemonic('S');

		// The ButtonGroup keeps exactly one of the two view checkboxes selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(c);
		bg.add(s);

		menus[2].add(c);
		menus[2].add(s);
		menus[2].addSeparator();
		// view_manager is created in initContent, which therefore must run before this method.
		JMenu chng_view = view_manager.getViewMenu("Change View");
		chng_view.setMnemonic(KeyEvent.VK_C);
		menus[2].add(chng_view);
		menus[3] = new EMenu("Selection",'S',this,this);
		menus[3].addItem("Select Criteria",KeyEvent.VK_L,0,false,false);
		menus[3].addItem("Clear Selection",KeyEvent.VK_C,0,false,false);
		menus[3].addSeparator();
		sel_item = new JCheckBoxMenuItem("Auto Clear Selection Criteria");
		sel_item.setMnemonic('A');
		sel_item.addActionListener(this);
		sel_item.setSelected(true);
		menus[3].add(sel_item);
		
		return menus;
    }

    protected EMenuItem[] getPopupMenu()
    {
    	popup_items = new EMenuItem[2];
    	popup_items[0] = new EMenuItem("Edit");
    	popup_items[0].addActionListener(this);
    	popup_items[1] = new EMenuItem("Append");
    	popup_items[1].addActionListener(this);
    	return popup_items;
    }

    protected void setMenusEnabled(boolean enable)
    {
    	// Indices follow getExternalMenus: File 0 is New; Edit 0 to 2 are Edit, Append and User
    	// Job Queue; View 0 and 1 are the view checkboxes and View 3 is Change View, because index
    	// 2 is the separator. Must run after getExternalMenus has filled menus.
    	JMenuItem item = menus[0].getItem(0);
    	item.setEnabled(enable);

    	item = menus[1].getItem(0);
    	item.setEnabled(enable);
    	item = menus[1].getItem(1);
    	item.setEnabled(enable);
    	item = menus[1].getItem(2);
    	item.setEnabled(enable);

    	item = menus[2].getItem(0);
    	item.setEnabled(enable);
    	item = menus[2].getItem(1);
    	item.setEnabled(enable);
    	item = menus[2].getItem(3);
    	item.setEnabled(enable);
    }

    protected EclipseTableColumn[] getTableColumns(){
		// Setup the table columns
		EclipseTableColumn tablecolumns[] = new EclipseTableColumn[6];

		tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("User ID",	"LEFT","CENTER",12);
		tablecolumns[0].setMaxWidth(90);
		tablecolumns[1] = TableColumnFactory.createDateColumn("Date",false,12,"LEFT","CENTER");
		tablecolumns[1].setMaxWidth(90);
		// Time is an input-type column validated by TimeValidation, unlike the read-only User ID
		// and Tracker ID columns.
		tablecolumns[2] = TableColumnFactory.createInputTableColumn("Time      ",new TimeValidation(),12,true,false,-1,-1,-1,12,"LEFT","TOP");
		tablecolumns[2].setMaxWidth(90);
		tablecolumns[3] = TableColumnFactory.createReadOnlyColumn("Tracker ID","LEFT","TOP",16);
		tablecolumns[3].setMaxWidth(120);
		tablecolumns[4] = TableColumnFactory.createReadOnlyColumn("Comment", true,35);
		tablecolumns[5] = TableColumnFactory.createReadOnlyColumn("Problem/Solution", true,35);

		return tablecolumns;
	}

	/**
	 * Must match the index of the Tracker ID column in getTableColumns.
	 */
	protected static final int TRKR_ID_COL = 3;

	@Override
	public void frameOpened(EclipseFrameEvent ev){
		user_input.requestFocus();

		// A null or empty initial_source leaves selection_criteria unchanged.
		if(initial_source != null && ! initial_source.equals(""))
		{
			EDynArray e = new EDynArray();
			e.set(1,3,initial_source);
			selection_criteria = e.toString();
		}
		// The first load runs on the application pool inside a processing dialog, so frameOpened
		// returns without waiting for data.
		Runnable runner = new Runnable(){
			@Override
			public void run(){
				EclipseOptionPane.showProcessingDialog("getdata",
						PDWLog.this,
						"Acquiring Data",
						new Runnable(){
							@Override
							public void run(){
								loadData();
							}
				});
			}
		};
		ApplicationThreadPool.submit(runner);
	}

	@Override
	public void initContent(){
		// Setup the table column views
		TableView views[] = new TableView[2];

		// Both views show user, date and time and differ only in the text column; Tracker ID
		// (column 3) is in neither view, yet its ID value is still read through TRKR_ID_COL.
		views[0] = new TableView("Comment",
				new int[]{0,1,2,4});
		views[1] = new TableView("Problem/Solution",
				new int[]{0,1,2,5});
		view_manager = new DefaultViewManager(getTableColumns(),views,this);
		datatable = new EclipseTable(view_manager,false);
		datatable.setPopupMenuItems(getPopupMenu());
		datatable.setVisibleRowCount(15);
		datatable.addMouseListener(this);
		datatable.setGraphEnabled(false);
		datatable.setHelpID("activityTable");

		user_input = new InputField("user_id",
				new Validation("INITIALS","MCU"),
				10,true);

		setTitle("PDW Activity Log Viewing");

		JPanel toppanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.insets = new Insets(3, 10, 3, 10);
		JLabel userLabel = new JLabel("User");
		toppanel.add(userLabel, gc);
		gc.gridx++;
		gc.weightx = 1.0;
	
		toppanel.add(user_input, gc);
		gc.gridx++;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		JLabel dateLabel = new JLabel("Start Date");
		toppanel.add(dateLabel, gc);
		gc.gridx++;
		gc.weightx = 1.0;

		startDate = new DateInput("start_date_input");
		startDate.setNullsAllowed(true);
		startDate.addInputChangeListener(this);
		// The start date begins blank, which setNullsAllowed permits; the end date below defaults
		// to today.
		startDate.setValue("");
		toppanel.add(startDate, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		JLabel dateLabel1 = new JLabel("End Date");
		toppanel.add(dateLabel1, gc);
		gc.gridx++;
		gc.weightx = 1.0;

		endDate = new DateInput("date_input");
		endDate.addInputChangeListener(this);
		endDate.setDate(new Date());
		toppanel.add(endDate, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		// The verifier links the two date inputs; the object itself is not stored.
		new StartEndDateVerifier(startDate,endDate,this);

		button = new EButton("update_button","Update");
		button.setMnemonic('p');
		button.addActionListener(this);
		gc.anchor = GridBagConstraints.EAST;
		gc.fill = GridBagConstraints.NONE;
		toppanel.add(button, gc);

		EclipseStatusBar sb = new EclipseStatusBar();
	    entity_id_label = new ELabel("entity_lbl",entity_string+"  :  ");

	    sb.add(entity_id_label, 8, 0.3);
	    sb.add(new JLabel(), 8, 0.5);
	    sb.add(datatable.getLineInfoComponent(), 8, 0.5);

	    select_button = new EButton("select_button","Select Criteria");
		select_button.setMnemonic('C');
		select_button.addActionListener(this);
		// Stays hidden until selectCriteria receives non-empty criteria, and is hidden again by
		// Clear Selection.
		select_button.setVisible(false);
		sb.addButton(select_button);

	    setLayout(new BorderLayout());
	    add(toppanel, BorderLayout.NORTH);
	    add(datatable.getScrollContainer(), BorderLayout.CENTER);
	    add(sb, BorderLayout.SOUTH);
	    // pack runs last so the preferred size and all added components are taken into account.
	    setPreferredSize(new Dimension(900,600));
	    pack();
	}

    
    
}
