/*
 * Collects branch-hierarchical file names and branches or territories in two single-column tables,
 * then hands them to a background job, either right away or on a schedule set in a dialog.
 * initContent builds the tables and buttons, and frameOpened then loads the file choices from the
 * BR.HIER.FILES control record. Run gathers both lists, passes them through JAVA.PH.EXE to
 * UT.PH.DELETE.BR.CACHE, and closes the window. Each table rejects a value that another row
 * already holds.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteBranchCacheDriver extends ContentPane	{
	
	private final String title = "Delete Branch Cache Records";
	/**
	 * Holds the schedule passed as argument 4 on Run. It is replaced only when the scheduler
	 * dialog is closed without CANCEL.
	 */
	private EDynArray sched 				= new EDynArray(title);
	private EclipseTable files_table, branch_table;
	private DataValidation file_validation;
	private boolean auth;
	
	public DeleteBranchCacheDriver()	{
		this(true);
	}
		
	public DeleteBranchCacheDriver(boolean only_auth){
		// This flag is used only in createTopPanel, where its negation is passed to
		// createBranchColumn; the no-argument constructor sets it true.
		auth = only_auth;	
	}

	/** 
  * Callback method from listeners to ActionEvents on the contents components
  * @param ev	the generated event
  */
	public void actionPerformed(ActionEvent ev) {

		String cmd = ev.getActionCommand();

		if (cmd.equals("Cancel")) closeWindow();

		else if (cmd.equals("Schedule")) {
		
			ReportPhantomScheduler rps = new ReportPhantomScheduler(sched);
			String ret_val = EclipseWindowController.showDialog (this, rps, true);

			String close_option = rps.getCloseOption();
			if (!close_option.equals("CANCEL")) sched.setValue (ret_val);				
		}

		else if (cmd.equals("Run")) {

			EDynArray rep_sched   = sched; 
			EDynArray file_list   = files_table.getData();	
			EDynArray br_list 		= branch_table.getData();
			EDynArray files				= new EDynArray();
			EDynArray branches		= new EDynArray();
			int ct 								= file_list.dcount();

			// Walks the rows backwards so that deleting a blank row from file_list does not shift
			// rows still to be visited. As a result, files is built in reverse row order.
			for (int i=ct; i>=1; i--) {
				if (file_list.get(i,1).equals("")) file_list.delete(i);
				else files.append(file_list.get(i,1,1));

			}

			ct = br_list.dcount();
			// Blank rows are skipped. A row whose second value is "ALL" contributes its first
			// value after raise(3), not the word ALL.
			for (int i=1; i<=ct; i++) {
				String br = br_list.get(i,1,2).toString();
				if (!br.isEmpty()) {
					if (br.equals("ALL")) branches.append(br_list.get(i,1,1).raise(3));
					else branches.append(br);
				}
			}
			
			try {
				String args = Tools.lower(files) + "\u00fe" + Tools.lower(branches);
				EclipseSubroutine sbr = new EclipseSubroutine ("JAVA.PH.EXE",20);
				sbr.setArg(0,"UT.PH.DELETE.BR.CACHE");
				sbr.setArg(1,args);
				sbr.setArg(2,"HOLD");  
				sbr.setArg(4,rep_sched);
				sbr.call();
				
			}
			catch (Exception e) {
				LOGGER.error("Failed to complete call to subroutine JAVA.PH.EXE - UT.PH.DELETE.BR.CACHE.", e);
			}
			closeWindow();
		}
	}

	/**
	 * This callback is generated after a ContentPane has successfully completed 
	 * its <code>initContent()</code> and therefore not callable until it is safe to do so.
	 *
	 * @param	ev The generated event
	 */
	public void frameOpened(EclipseFrameEvent ev) {

		setFileList();
		// The size is set here, after the frame exists.
		this.getParentFrame().getActualContainer().setSize(380,240);	
									
	}
	
	private void setFileList() {
		
		EDynArray br_files = Tools.readControlRecord("BR.HIER.FILES");
		// A missing control record leaves the file column with an empty choice list.
		if (br_files == null) br_files = new EDynArray();
		else						  br_files = br_files.lower(1);

		file_validation.setDataList(br_files);
	}

	/**
	* Subclasses must implement to intialize the content pane including the
	* contents against which its title depends.
	*/
	public void initContent() {

		setLayout (new BorderLayout());
		add (createTopPanel(), BorderLayout.CENTER);
		add (createBottomPanel(),BorderLayout.SOUTH);	
		setTitle("Delete Branch Cache Records");
	}
	
	private JPanel createBottomPanel() {

		JButton run = new JButton("Run");
		run.setMnemonic('r');
		run.addActionListener(this);
		
		JButton schedule = new JButton("Schedule");
		schedule.setMnemonic('S');
		schedule.addActionListener(this);
		
		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);
		
		JPanel bot = new JPanel();
		bot.add(run);
		bot.add(schedule);
		bot.add(cancel);
		return bot;
	}

	private JPanel createTopPanel()	{
	 
		EclipseTableColumn[] cols = new EclipseTableColumn[1];

		// Created empty here and filled later by setFileList from frameOpened, so initContent must
		// run before frameOpened.
		file_validation	= new DataValidation("");
		
		cols[0] = TableColumnFactory.createInputTableColumn(
				"Files", file_validation, 30, true, false, true, 20, -1, -1);
			
		files_table = new EclipseTable(cols);
		files_table.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent evt) {
				removeDuplicates(files_table,evt);
			}
		});
		files_table.setHelpID("files_table");

		JPanel files_panel = new JPanel(new BorderLayout());
		files_panel.add (files_table.getScrollContainer(), BorderLayout.CENTER);
		JLabel label = new JLabel("Branch-Hierarchical Files Selection");
		label.setDisplayedMnemonic('F');
		label.setLabelFor(files_table);
	  LabelBorder lb = new LabelBorder(files_panel, label, 2);
	  files_panel.setBorder(lb);
		
		EclipseTableColumn[] brcols = new EclipseTableColumn[1];

		brcols[0] = TableColumnFactory.createBranchColumn( 
				"Branch", true, 15,true, !auth,20,true);

		branch_table = new EclipseTable(brcols);
		branch_table.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent evt) {
				removeDuplicates(branch_table,evt);
			}
		});
		branch_table.setHelpID("branch_table");
		
		JPanel brpanel = new JPanel(new BorderLayout());
		brpanel.add(branch_table.getScrollContainer(), BorderLayout.CENTER);
		JLabel label2 = new JLabel("Branch/Territory Selection");
		label2.setDisplayedMnemonic('B');
		label2.setLabelFor(branch_table);
	  LabelBorder lb2 = new LabelBorder(brpanel, label2, 2);
	  brpanel.setBorder(lb2);

		JPanel top = new JPanel(new GridLayout(1,2));
		top.add(files_panel);
		top.add(brpanel);
		return top;
	}

	/**
	 * Reject entries that have already been defined
	 * 
	 * Some of the fields must have unique values so this method is used to prevent the
	 * user selecting any duplicate data. This function should be used with the TableInputChangeEvents for
	 * those InputFields that must remain unique.
	 */
	public void removeDuplicates(EclipseTable table, TableInputChangeEvent evt) {

		String new_id = evt.getNewID();
		// An empty value is always accepted, so several rows can be blank.
		if (new_id.length() == 0) return;

		int row_changed = evt.getRow();
		int row_ct  		= table.getRowCount();

		for ( int row = 0; row < row_ct; row++) {

			// The edited row is skipped so a value is not compared with itself; every other row's
			// column-0 ID is checked.
			if (row == row_changed) continue;

			if (table.getIDValueAt(row, 0).equals(new_id)) {
				// Rows are reported from 1, so a match at index 2 reads "row 3". The edited cell
				// then gets its old ID back and is reselected, and the loop stops at the first
				// match.
				String msg = new_id+" already exists in row "+(row+1)+".";
				EclipseOptionPane.showErrorMessage("removeDuplicates",this,msg);
				table.setValueAtAbsolute(evt.getOldID(), row_changed, 0, false);
				table.selectCellAt(row_changed,0);
				return;
			}		
		}
	}
	
	private static final Logger LOGGER = Logger.getLogger(DeleteBranchCacheDriver.class);

}
