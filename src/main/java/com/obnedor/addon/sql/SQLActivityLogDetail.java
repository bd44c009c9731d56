/*
 * Shows one SQL activity log entry, identified by the log ID passed in, with read-only fields for
 * file, record ID, date, time and comment, and offers requeue, print and delete. initContent
 * builds the layout and then display fetches the entry through DATAREP.LOG.SELECT. display stores
 * the file and record ID that checkViewOnly and requeue use later, so it must have run before the
 * frame opens. A successful delete sets a flag that the opening list reads through isLogDeleted
 * after the dialog closes.
 */
package com.obnedor.addon.sql;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ETextPane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SQLActivityLogDetail extends ContentPane {
	
	private InputField eclipseFileInput;
	private InputField recordIDInput;
	private InputField logDateInput;
	private InputField logTimeInput;
	
	/**
	 * Only stores the ID and the view-only flag; nothing is loaded until initContent runs.
	 */
	public SQLActivityLogDetail(String log_id, boolean view_only) {
		this.log_id = log_id;
		this.view_only = view_only;
	}
	
	/**
	 * True only after deleteLog's subroutine call returned an empty error message.
	 */
	public boolean isLogDeleted() {
		return is_log_deleted;
	}
	
	public String getTitle() {
		return "SQL Activity Log Detail";
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * Keeps the Requeue and Delete items so checkViewOnly can enable or disable them.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		requeueMenuItem = menus[0].addItem("Requeue", KeyEvent.VK_R, KeyEvent.VK_R, this);
		menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);
		deleteMenuItem = menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}
	
	public void initContent() {
		is_log_deleted = false;
		buildLayout();		
		display();
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		checkViewOnly();
		commentTextPane.requestFocus();
	}
	
	/**
	 * Requeue is enabled only when not view-only and display found both a file and a record ID;
	 * for example, an entry with an empty record ID keeps it disabled. The four fields are
	 * disabled in every case because they only display data.
	 */
	private void checkViewOnly() {
		setViewOnly(view_only);
		boolean requeue_ok = false;
		if (view_only) {
			viewOnlyLabel.setText("View Only");
		} else {
			viewOnlyLabel.setText("");
			if (!eclipse_file.equals("") && !record_id.equals("")) {
				requeue_ok = true;
			}
		}
		
		eclipseFileInput.setEnabled(false);
		recordIDInput.setEnabled(false);
		logDateInput.setEnabled(false);
		logTimeInput.setEnabled(false);
		
		requeueMenuItem.setEnabled(requeue_ok);
		deleteMenuItem.setEnabled(!view_only);
	}
	
	protected void buildLayout() {
		JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));		
		EclipseLabel title_label = new EclipseLabel("", getTitle());
		title_label.setIcon(ImageLoader.getImageIcon("48x48/folder-sync.png"));
		title_label.setFont(title_label.getFont().deriveFont(20f));
		top_panel.add(title_label);
		
		InputPanel input_panel = new InputPanel();
		eclipseFileInput = new InputField("eclipse_file");
		recordIDInput = new InputField("record_id");
		logDateInput = new InputField("log_date");
		logTimeInput = new InputField("log_time");
		input_panel.add("Eclipse File", eclipseFileInput);
		input_panel.add("Record ID", recordIDInput);
		input_panel.add("Date", logDateInput);		
		input_panel.add("Time", logTimeInput);
		
		JPanel comment_panel = new JPanel(new BorderLayout());
		comment_panel.setBorder(BorderFactory.createTitledBorder("Comment"));
		commentTextPane = new ETextPane("comment");
		commentTextPane.setOpaque(false);
		commentTextPane.setEditable(false);
		commentTextPane.setComponentPopupMenu(Tools.buildCutCopyPasteContextMenu());
		JScrollPane sp = new JScrollPane(commentTextPane);
		comment_panel.add(sp);
		
		JPanel main_panel = new JPanel(new BorderLayout());
		main_panel.add(input_panel, BorderLayout.NORTH);
		main_panel.add(comment_panel, BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(500, 300));
		add(top_panel, BorderLayout.NORTH);
		add(main_panel, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}
	
	protected void display() {
		// Set before the query so the status bar shows the ID even if the lookup fails.
		logIDLabel.setText(log_id);
				
		try {			
			EclipseSubroutine subr = new EclipseSubroutine("DATAREP.LOG.SELECT", 3);
			
			// Position 5 of a fresh criteria array carries the single log ID, unlike the list
			// pane, which sends its shared criteria with a row cap in position 4.
			EDynArray sel_opts = new EDynArray("");
			sel_opts.set(5, log_id);
			subr.setArg(2, sel_opts);
			subr.call();
			
			String error_msg = subr.getArg(0);
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("selection_error", this, error_msg, "Selection Error");
				return;
			}
			
			EDynArray log_data = new EDynArray(subr.getArg(1));
			
			// Fields come from the first entry of the result: position 4 is the file, 8 the record
			// ID, 3 the comment, and 5 and 6 the date and time, which are converted to display
			// text with the D4/ and MTHS codes.
			eclipse_file = log_data.get(1, 4).toString();
			record_id = log_data.get(1, 8).toString();
			String comment = log_data.get(1, 3).toString();
			String log_date = Tools.oconv(log_data.get(1, 5).toString(), "D4/");
			String log_time = Tools.oconv(log_data.get(1, 6).toString(), "MTHS");
			
			eclipseFileInput.setValue(eclipse_file);
			recordIDInput.setValue(record_id);
			logDateInput.setValue(log_date);
			logTimeInput.setValue(log_time);			
			commentTextPane.setText(comment);
			
		} catch (Exception ex) {
			LOGGER.error("Failed to complete subroutine call to DATAREP.LOG.SELECT.", ex);
		}
		
	}
	
	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar statusBar = new EclipseStatusBar();
		logIDLabel = new EclipseLabel("");
		viewOnlyLabel = new EclipseLabel("");
		viewOnlyLabel.setForeground(Color.red);
		statusBar.add("", viewOnlyLabel, 0.7);
		statusBar.add("Log ID: ", logIDLabel, 0.3);
		return statusBar;
	}
	
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Requeue")) {
			requeue();
		} else if (cmd.equals("Print")) {
			printLog();
		} else if (cmd.equals("Delete")) {
			deleteLog();
		} else if (cmd.equals("Exit")) {
			closeWindow();
		}
	}
	
	private void requeue() {
		try {
			// Sends the file in argument 1 and the record ID in argument 2. A non-empty argument 0
			// is shown as an error; otherwise a confirmation message appears.
			EclipseSubroutine subr = new EclipseSubroutine("SQL.SERVER.LOG.REQUEUE",3);
			subr.setArg(1, eclipse_file);
			subr.setArg(2, record_id);
			
			subr.call();
			
			String error_msg = subr.getArg(0);
			
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("requeue_error", this, error_msg);
				return;
			}
			
			String requeue_msg = "Record ID Requeued";
			
			EclipseOptionPane.showMessageDialog("requeue_message", this, requeue_msg);		
			
		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to SQL.SERVER.LOG.REQUEUE.", e);
		}
	}
	
	private void printLog() {
		
		try {
			EclipseSubroutine subr = new EclipseSubroutine("SQL.SERVER.LOG.PRINT",3);
			subr.setArg(1, log_id);
			
			subr.call();
			
			String error_msg = subr.getArg(0);
			// Argument 2 returns a document ID. When it is present the report viewer opens;
			// otherwise argument 0 is shown, or a generic message when that is empty too.
			String docID = subr.getArg(2);
			
			if (!docID.equals("")) {
				ReportViewer viewer = new ReportViewer(docID, true);
				EclipseWindowController.showDialog(this, viewer, false, true);			
			}
			else {
				if (error_msg.equals(""))
					error_msg = "Unable to Generate Document";
				EclipseOptionPane.showErrorMessage("print_error", this, error_msg);
			}
			
		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to SQL.SERVER.LOG.PRINT.", e);
		}
	}
	
	private void deleteLog() {
		if (view_only) return;
		
		String msg = "Are you sure you want to delete this log?";
		String title = "Confirm Delete";
		
		int ans = EclipseOptionPane.showConfirmDialog("deleteRecord", this, msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (ans == EclipseOptionPane.YES_OPTION) {
			
			try {			
				EclipseSubroutine subr = new EclipseSubroutine("DATAREP.LOG.DELETE", 3);
				// Sends this single ID in argument 1 with an empty date, through the same
				// subroutine the list pane uses for bulk deletes.
				subr.setArg(1, log_id);  
				subr.setArg(2, "");  
				subr.call();
								
				String error_msg = subr.getArg(0);
				// On success the flag is set before closeWindow so the list pane sees it once the
				// dialog returns; on error the window stays open and shows the message.
				if (error_msg.equals("")) {
					is_log_deleted = true;
					closeWindow();
					return;
				}
				
				EclipseOptionPane.showErrorMessage("delete_error", this, error_msg);			
		
			} catch (Exception e) {
				LOGGER.error("Failed to complete subroutine call to DATAREP.LOG.DELETE.", e);		
			}
		}
	}
	
	protected boolean display_time_zone = false;
	private String log_id;
	private String eclipse_file = "";
	private String record_id = "";
	private boolean is_log_deleted;
	private boolean view_only;
	private ETextPane commentTextPane;
	private EclipseLabel logIDLabel;
	private EclipseLabel viewOnlyLabel;
	private EMenuItem requeueMenuItem;
	private EMenuItem deleteMenuItem;
	private static final Logger LOGGER = Logger.getLogger(SQLActivityLogDetail.class);
}
