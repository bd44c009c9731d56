/*
 * Edits the HTML release tip for one parent screen and keeps a version history for it. The tip is
 * stored in TIPS and archived per version in PGM.ARCH. Version state is kept in PGM.VERSION, and
 * change logs in PGM.LOG. On open, frameOpened checks that the user is a Java programmer on a
 * develop account, then readVersion and readRecord load state. Key releases and editor scrolling
 * drive refreshPreview, which rebuilds the preview from the editor text. The buttons route through
 * actionPerformed to saveRecord, closeRecord or undoRecord. All of these share the version,
 * is_open and tip_version_id fields that readVersion sets.
 */
package com.obnedor.help.tips;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class EclipseTipEditor extends ContentPane implements KeyListener, AdjustmentListener {

// ===============================================================================================

	public EclipseTipEditor(ContentPane parent) {

      // CREATE THE DIALOG
		super("Edit Release Tips (" + RELEASE_NUM + ") - " + EclipseReleaseTipPane.getDisplayTitle(parent.getTitle()));
		// The parent supplies both the screen name used in every record id and the title
		// substituted for $TITLE$.
		this.parent = parent;

      // PREPARE FIELDS
		editor = new JEditorPane();
		preview = new JEditorPane();
		// These status labels are filled by readVersion and saveRecord; open_to is red so another
		// user's lock stands out.
		version_label = new JLabel("Version ");
		last_edit = new JLabel("Last Updated by ");
		open_to = new JLabel("");
      version_label.setForeground(Color.blue);
      last_edit.setForeground(Color.blue);
      open_to.setForeground(Color.red);
	}

// ===============================================================================================

	public void showDialog () {

		// A local copy is captured by the Runnable, so the dialog is shown from the pool thread
		// rather than the caller's.
		ContentPane dialog_parent = parent;
		ApplicationThreadPool.submit(new Runnable() {

			public void run() {

				EclipseWindowController.showDialog(dialog_parent, EclipseTipEditor.this, true, true);
			}
		});
	}

// ===============================================================================================

	public void initContent () {

		setLayout(new BorderLayout());
		// The editor sits WEST and the preview EAST, with a vertical separator in CENTER between
		// them.
		add(getEditorPanel(), BorderLayout.WEST);
		add(new JSeparator(JSeparator.VERTICAL), BorderLayout.CENTER);
		add(getPreviewPanel(), BorderLayout.EAST);
		add(getButtonPanel(), BorderLayout.SOUTH);
	}

// ===============================================================================================

   private JPanel getEditorPanel () {

      JPanel panel = new JPanel(new BorderLayout());
      editor = new JEditorPane();
		editor.setBackground(Color.white);
		editor.setOpaque(true);
		editor.setEditable(true);
		editor.setCaretPosition(0);
      editor.setPreferredSize(new Dimension(480, 200));
      // Key releases refresh the preview and editor scrolling moves the preview, so the two panes
      // stay in step.
      editor.addKeyListener(this);
      scroll_editor = new JScrollPane(editor);
      scroll_editor.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      scroll_editor.getVerticalScrollBar().addAdjustmentListener(this);
      panel.add(scroll_editor, BorderLayout.CENTER);
      panel.setBorder(BorderFactory.createTitledBorder("HTML Editor"));

		return panel;
	}

// ===============================================================================================

   private JPanel getPreviewPanel () {

      JPanel panel = new JPanel(new BorderLayout());
      JPanel preview_panel = new JPanel(new BorderLayout());

      preview = new JEditorPane();
		// The preview is read-only HTML, and its text is what actionPerformed saves, not the raw
		// editor text.
		preview.setBackground(this.getBackground());
		preview.setOpaque(false);
		preview.setContentType("text/html");
		preview.setEditable(false);
		preview.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		preview.setCaretPosition(0);
		preview.setPreferredSize(new Dimension(480, 200));
		scroll_preview = new JScrollPane(preview);
      scroll_preview.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      preview_panel.add(scroll_preview, BorderLayout.CENTER);
      preview_panel.setBorder(BorderFactory.createTitledBorder("Formatted Preview"));
      panel.add(preview_panel, BorderLayout.CENTER);

		return panel;
   }

// ===============================================================================================

   private JPanel getButtonPanel () {

      JPanel button_panel = new JPanel(new BorderLayout());
      JPanel panel = new JPanel(new FlowLayout());

      save_button = new EButton("save~button", "Save");
      cancel_button = new EButton("cancel~button", "Cancel");
      close_button = new EButton("close~button", "Close Version");
      undo_button = new EButton("undo~button", "Undo Version");
      save_button.setEnabled(false);
      // These buttons are registered as view-only components; readVersion calls setViewOnly(true)
      // when the version is open to another user.
      addViewOnlyComponent(save_button);
      addViewOnlyComponent(close_button);
      addViewOnlyComponent(undo_button);

      // actionPerformed tells the buttons apart by comparing the action command with these label
      // strings.
      save_button.addActionListener(this);
      cancel_button.addActionListener(this);
      close_button.addActionListener(this);
      undo_button.addActionListener(this);

      panel.add(save_button);
      panel.add(cancel_button);
      panel.add(close_button);
      panel.add(undo_button);
      button_panel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
      button_panel.add(panel, BorderLayout.CENTER);
      button_panel.add(getStatusBar(), BorderLayout.SOUTH);

      return button_panel;
   }

// ===============================================================================================

   private EclipseStatusBar getStatusBar () {

      EclipseStatusBar bar = new EclipseStatusBar();
      // Weights split the bar into quarter, half and quarter widths for version, last update and
      // lock owner.
      bar.add(version_label, 0.25);
      bar.add(last_edit, 0.50);
      bar.add(open_to, 0.25);

      return(bar);
   }

// ===============================================================================================

	private void refreshPreview () {

		String body = "";

		// Skipping unchanged text avoids rebuilding the preview on keys such as arrows; last_text
		// starts empty, so an empty editor never renders.
		if (editor.getText().equals(last_text))
			return;

		last_text = editor.getText();
		body = "<html><body bgcolor=white>";
		body = body + last_text;

		// Drop any paragraph and break tags the user typed and turn the line breaks of the
		// editor into the breaks of the resulting tip.
		body = body.replaceAll("<p>","");
		body = body.replaceAll("<br>","");
		body = body.replaceAll("\n", "<br>");

		// Every $TITLE$ marker becomes the parent's display title in the preview, and therefore in
		// what gets saved.
		body = body.replaceAll("\\$TITLE\\$", EclipseReleaseTipPane.getDisplayTitle(parent.getTitle()));
		body = body + "</body></html>";

		preview.setText(body);
      // After setText the preview is scrolled to the editor's position so the same region stays
      // visible.
      scroll_preview.getVerticalScrollBar().setValue(scroll_editor.getVerticalScrollBar().getValue());
	}

// ===============================================================================================

	private void readVersion () {

		// Dots are removed from the release number, so for example 9.2.1 gives 921 and the id
		// becomes TIPS~SCREEN_921_ plus the parent name.
		String rel_num = RELEASE_NUM.replaceAll("\\.", "");
		tip_version_id = "TIPS~SCREEN_" + rel_num + "_" + parent.getName();
		EDynArray pgm_version = Tools.readRecord("PGM.VERSION", tip_version_id);
		// With no PGM.VERSION record, version keeps its initial empty value and the record is
		// treated as new below.
		if (pgm_version != null)
			version = pgm_version.toString(4).trim();

		// IF NO VERSION EXISTS THEN MARK IT AS A NEW RECORD
		if (version.isEmpty()) {

			version_label.setText("New Record");
			last_edit.setText("Never Updated");
			close_button.setEnabled(false);
			undo_button.setEnabled(false);
			return;
		}

		version_label.setText("Version " + version);
		// Attribute 5 holds the date in value 1 and the time in value 2; attribute 6 holds the
		// user, and all three must be present to show them.
		String last_date = pgm_version.toString(5,1);
		String last_time = pgm_version.toString(5,2);
		String user_id = pgm_version.toString(6);
		if ((! last_date.isEmpty()) && (! last_time.isEmpty()) && (! user_id.isEmpty())) {

			String update_by = ToolsDateTime.convertEclipseDate(last_date) + " at " + ToolsDateTime.convertEclipseTime(last_time) + " by " + user_id;
			last_edit.setText("Last Updated on " + update_by);
		} else
			last_edit.setText("Never Updated");

		// Attribute 2 holds the user the version is open to; saveRecord fills it and closeRecord
		// clears it.
		String open_to = pgm_version.toString(2);
		if (! open_to.isEmpty()) {

			// is_open tells saveRecord to reuse the current version number instead of starting a
			// new one.
			is_open = true;
			this.open_to.setText("Open To " + open_to);
			if (! USER_ID.equals(open_to))
				setViewOnly(true);

		   close_button.setEnabled(true);
		   undo_button.setEnabled(true);

		} else {

			this.open_to.setText("");

		   close_button.setEnabled(false);
		   undo_button.setEnabled(false);
		}
   }

// ===============================================================================================

	private void readRecord () {

		String rel_num = RELEASE_NUM.replaceAll("\\.", "");
		// The TIPS id is the version id without the TIPS~ prefix.
		String id = "SCREEN_" + rel_num + "_" + parent.getName();

		EDynArray tip = Tools.readRecord("TIPS", id);
		if (tip != null) {

			// The stored tip is the preview's HTML text, so these removals peel its html, head and
			// body wrapper back off before editing.
			String editor_tip = tip.toString(2);
			editor_tip = editor_tip.replaceAll("<html>", "");
			editor_tip = editor_tip.replaceAll("</html>", "");
			editor_tip = editor_tip.replaceAll("<head>", "");
			editor_tip = editor_tip.replaceAll("</head>", "");
			editor_tip = editor_tip.replaceAll("<body bgcolor=\"white\">", "");
			editor_tip = editor_tip.replaceAll("</body>", "");

			// Saved text has no newlines, so whitespace runs are collapsed first and then only the
			// stored <br> tags become editor lines.
			editor_tip = editor_tip.replaceAll("\\s+", " ");
			editor_tip = editor_tip.replaceAll("<br>", "\n");

			editor.setText(editor_tip.trim());

			refreshPreview();
			// init_tip is the preview text right after loading; actionPerformed saves only when
			// the current preview differs from it. Without a TIPS record it stays null, so any
			// save proceeds.
			init_tip = preview.getText();
		}
	}

// ===============================================================================================

	private void saveRecord (String tip) {

		String update_date = ToolsDateTime.getHostDate();
		String update_time = ToolsDateTime.getHostTime();

		// IF CREATING NEW VERSION UPDATING PGM.LOG
		if (! is_open) {

			// A version that is not numeric, such as an empty one, counts as 0, so a new record
			// becomes version 1 and version 3 becomes 4.
			int ver = 0;
			try {
				ver = Integer.parseInt(version);
			} catch (Exception ex) {
				ver = 0;
			}
			ver++;
			version = "" + ver;
			version_label.setText("Version " + version);

			PgmTrackerInfoDialog info = new PgmTrackerInfoDialog();
         // The tracker dialog collects the tracker id and comment for the new log entry.
         info.showDialog(this, "TIPS", tip_version_id, "", version,true,false,false,false);
         String tracker = info.getTrackerID();
			String comment = info.getComment();

			// UPDATE PGM.LOG COUNTER AND GET A COUNT TO FORM THE VERSION RECORD ID
			int count = 0;
			EDynArray counter = Tools.readRecord("PGM.LOG", tip_version_id);

			if (counter != null) {

				try {
					// The counter's attribute 1 is the last log number, so a stored 7 gives count
					// 8 and the log id ends in .8; a missing or unreadable counter starts at 1.
					count = Integer.parseInt(counter.toString(1)) + 1;
				} catch (Exception ex) {
					count = 1;
				}

			} else
				count = 1;

			counter = new EDynArray();
			counter.set(1,count);
			Tools.writeRecord("PGM.LOG", tip_version_id, counter);
			String log_id = tip_version_id + "." + count;

			EDynArray record = new EDynArray();
			record.set(1,USER_ID);
			record.set(2,update_date);
			record.set(3,update_time);
			record.set(5,comment);
			record.set(6,"TIPS");
			record.set(7,"MAIN");
			record.set(8,tracker);
			record.set(9,version);
			Tools.writeRecord("PGM.LOG", log_id, record);
		}

		// Attribute 2 is set to the current user, which marks the version as open to them until
		// Close Version clears it.
		EDynArray pgm_version = new EDynArray();
		pgm_version.set(1,USER_ID);
		pgm_version.set(2,USER_ID);
		pgm_version.set(4,version);
		pgm_version.set(5,1,update_date);
		pgm_version.set(5,2,update_time);
		pgm_version.set(6,USER_ID);
		Tools.writeRecord("PGM.VERSION", tip_version_id, pgm_version);

		String rel_num = RELEASE_NUM.replaceAll("\\.", "");
		String id = "SCREEN_" + rel_num + "_" + parent.getName();

		EDynArray tip_data = new EDynArray();
		// Line breaks are stripped before storing; readRecord relies on <br> tags alone to rebuild
		// the editor lines.
		tip_data.set(2, tip.replaceAll("\n", "").replaceAll("\r", "").trim());
		Tools.writeRecord("TIPS", id, tip_data);

		// The same tip is also archived under its version number so undoRecord can restore an
		// earlier version.
		String pgm_arch_id = "TIPS~" + id + "~main~" + version;
		Tools.writeRecord("PGM.ARCH", pgm_arch_id, tip_data);
	}

// ===============================================================================================

	// RETURN TRUE IF THE OPEN VERSION WAS UNDONE
	private boolean undoRecord () {

		int version = Tools.uniInt(this.version);
		int last_version = version -1;
		String pgm_arch_id;
		EDynArray tip_data;

		// Only a version that is still open can be undone; a closed version returns false without
		// asking.
		if (! is_open)
			return false;

		int opt = EclipseOptionPane.showConfirmDialog("tip~undo", this, "Are you sure you want to undo this Release Tip?", "Undo Release Tip", EclipseOptionPane.YES_NO_OPTION);

		if (opt != EclipseOptionPane.YES_OPTION)
			return false;

		String update_date = ToolsDateTime.getHostDate();
		String update_time = ToolsDateTime.getHostTime();
		String rel_num = RELEASE_NUM.replaceAll("\\.", "");
		String id = "SCREEN_" + rel_num + "_" + parent.getName();

		int count = 0;

		EDynArray counter = Tools.readRecord("PGM.LOG", tip_version_id);
		if (counter == null)
			return false;

		try {
			// The counter gives the number of the newest log entry, which belongs to the open
			// version being undone.
			count = Integer.parseInt(counter.toString(1));
		} catch (Exception ex) {
			return false;
		}

		tip_data = Tools.readRecord("TIPS",id);
		String log_id = tip_version_id + "." + count;
		Tools.deleteRecord("PGM.LOG", log_id);

		// BACKUP THE PGM.ARCH RECORD THEN DELETE IT
		pgm_arch_id = "TIPS~" + id + "~main~" + version;
		// The current TIPS content is copied to a .UNDO archive record before the version's
		// archive entry is deleted.
		Tools.writeRecord("PGM.ARCH", pgm_arch_id + ".UNDO", tip_data);
		Tools.deleteRecord("PGM.ARCH", pgm_arch_id);

		// For example, version 4 with count 8 steps back to version 3, count 7, and the tip
		// archived as version 3; version 1 or count 1 leaves nothing to restore, so every record
		// for the tip is removed.
		if ((count <= 1) || (last_version <= 0)) {

			// NO EARLIER VERSION IS LEFT SO REMOVE THE RECORDS
			Tools.deleteRecord("PGM.LOG",tip_version_id);
			Tools.deleteRecord("PGM.VERSION",tip_version_id);
			Tools.deleteRecord("TIPS",id);
		} else {

			counter = new EDynArray();
			counter.set(1, count - 1);
			Tools.writeRecord("PGM.LOG", tip_version_id, counter);

			// The rewritten PGM.VERSION has no attribute 2, so the restored earlier version is no
			// longer open to anyone.
			EDynArray pgm_version = new EDynArray();
			pgm_version.set(1,USER_ID);
			pgm_version.set(4,last_version);
			pgm_version.set(5,1, update_date);
			pgm_version.set(5,2, update_time);
			pgm_version.set(6, USER_ID);
			Tools.writeRecord("PGM.VERSION", tip_version_id, pgm_version);

			pgm_arch_id = "TIPS~" + id + "~main~" + last_version;
			tip_data = Tools.readRecord("PGM.ARCH",pgm_arch_id);
			Tools.writeRecord("TIPS",id, tip_data);
		}

		this.version = "" + last_version;
		return true;
	}

// ==============================================================================================

	// RETURN TRUE IF THE VERSION WAS CLOSED
	private boolean closeRecord () {

      // Closing applies only to an open version; the counter then locates its newest PGM.LOG
      // entry.
      if (! is_open)
         return false;

		int count = 0;

		EDynArray counter = Tools.readRecord("PGM.LOG", tip_version_id);
		if (counter == null)
			return false;

		try {
			count = Integer.parseInt(counter.toString(1));
		} catch (Exception ex) {
			return false;
		}

		String rel_num = RELEASE_NUM.replaceAll("\\.", "");
		String name_no_file = "SCREEN_" + rel_num + "_" + parent.getName();
		String log_id = tip_version_id + "." + count;

		EDynArray record = Tools.readRecord("PGM.LOG", log_id);

		PgmTrackerInfoDialog info = new PgmTrackerInfoDialog();
      int ans = info.showDialog(this, "TIPS", name_no_file, ""+count, version,false,false,false,true);

      // A dialog result of 2 abandons the close and keeps the window open.
      if (ans == 2)
			return false;

      String tracker = info.getTrackerID();
		String comment = info.getComment();
		// The log entry's comment in attribute 5 and tracker in attribute 8 are replaced with the
		// values entered now.
		record.set(5, comment);
		record.set(8, tracker);
		Tools.writeRecord("PGM.LOG", log_id, record);

		EDynArray pgm_version = Tools.readRecord("PGM.VERSION", tip_version_id);
		// Clearing attribute 2 releases the version, so the next save starts a new version.
		pgm_version.set(2, "");
		Tools.writeRecord("PGM.VERSION", tip_version_id, pgm_version);

		return true;
	}

// ===============================================================================================

	public void keyReleased(KeyEvent e) {

		refreshPreview();
	}

// ===============================================================================================

	public void keyPressed(KeyEvent e) {

	}

// ===============================================================================================

	public void keyTyped (KeyEvent evt) {}

// ===============================================================================================

	// Keep the preview scrolled along with the editor
	public void adjustmentValueChanged (AdjustmentEvent evt) {

		int value = evt.getValue();
      scroll_preview.getVerticalScrollBar().setValue(value);
	}

// ===============================================================================================

	public void actionPerformed(ActionEvent evt) {

      String command = evt.getActionCommand();
		// The preview text, with $TITLE$ already substituted, is compared to init_tip so unchanged
		// tips are not rewritten.
		String tip = preview.getText();

      if (command.equals("Save")) {

			if (! tip.equals(init_tip))
				saveRecord(tip);
         closeWindow();

      } else if (command.equals("Cancel")) {

         closeWindow();

      } else if (command.equals("Close Version")) {

         // Edits are saved first so the close applies to the current text; the window stays open
         // when the close is refused.
         if (! tip.equals(init_tip))
				saveRecord(tip);
			if (closeRecord())
				closeWindow();

      } else if (command.equals("Undo Version")) {

			if (undoRecord())
         	closeWindow();
		}
	}

// ===============================================================================================

	public void frameOpened(EclipseFrameEvent evt) {

		// ONLY JAVA PROGRAMMER WITH DEVELOP ACCOUNT ARE ALLOWED TO USE EDITING THIS TIP
		EDynArray tmp = UserInformation.getField(Initials.PROGRAMMER_FLAG);
		// A positive locate result means JAVA appears in the user's programmer flag field.
		boolean is_java_developer = (Tools.locate("JAVA", tmp, 1, 0) > 0);

      if (!EclipseMainWindowFX.getInstance().isDevelopAccount() || !is_java_developer) {
			String message = "You are not authorized to edit Release Tips!";
      	EclipseOptionPane.showErrorMessage("no~entry", this, message);

			closeWindow(false);
		}

		// readVersion must run first because it sets tip_version_id and is_open, which the save,
		// close and undo paths use.
		readVersion();
		readRecord();
	}

// ===============================================================================================

	private JEditorPane editor;
	private JEditorPane preview;

	/**
	 * Holds the editor text the preview was last built from.
	 */
	private String last_text = "";
	private String tip_version_id = "";
	private JScrollPane scroll_editor;
	private JScrollPane scroll_preview;

	private ContentPane parent;
	/**
	 * Version number as text, empty until readVersion finds a PGM.VERSION record.
	 */
	private String version = "";

	private JLabel version_label;
	private JLabel last_edit;
	private JLabel open_to;

	private EButton save_button;
	private EButton cancel_button;
	private EButton close_button;
	private EButton undo_button;

	/**
	 * Preview text as first loaded, the baseline for deciding whether to save.
	 */
	private String init_tip;
	/**
	 * True when PGM.VERSION shows the version open to some user.
	 */
	private boolean is_open;

   /**
    * Read once when the class loads and used in the dialog title and in every record id.
    */
   private static final String RELEASE_NUM = Common.getField(76);
   private static final String USER_ID = EclipseSession.getUserID();
}
