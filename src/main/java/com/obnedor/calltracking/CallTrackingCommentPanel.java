/*
 * Shows a tracking log's original comment and its appends as read-only HTML, or, for a new item,
 * as an editable entry area, and lets the user add, edit, search, print and keyword them. The
 * parent pane builds the panel, then passes in the log with setTrackingLog. The menus from
 * getExternalMenus send their commands to actionPerformed, which calls the working methods. Those
 * methods re-render the log through displayInformation. The show-type check items, created only by
 * buildMenus, decide which appends are rendered, and is_descending_sort decides their order. So
 * the menus must be built before anything calls displayInformation, getShowOption or
 * inputValueChanged.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ETextPane;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseMouseAdapter;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImmutableDynArray;
import com.obnedor.StaticDataManager;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.userdefined.ScreenSettings;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Swing tab panel that listens to hyperlinks in the rendered comments, to its own menu commands
 * and to changes of the show-type input.
 */
public class CallTrackingCommentPanel extends TabPanel
   implements HyperlinkListener, ActionListener, InputChangeListener
	{
	// The TrackingLog - passed in by the parent. Must be set.
	protected TrackingLog tracking_log;

	// text_pane: viewer for existing comments
	protected ETextPane text_pane;
	// original_comment_field: entry for new comment.
	protected TextAreaInput original_comment_field;

	// text position where the next forward search starts
	private int search_position = 0;
	// the text to search for, by previous forward search
	private String search_text = "";

	protected EDynArray text_index;

	// append entry dialog. Built on demand
	protected CallTrackingAppend append_dialog;
	/**
	 * Wraps text_pane; it is shown only while original_comment_field is hidden, and the two swap
	 * in displayInformation and checkOriginalComment.
	 */
	protected JScrollPane scroll_pane;

	// Menu items for sorting and show types.
	protected ECheckBoxMenuItem sort_ascend, sort_descend;
	/**
	 * One check item per SHOW_TYPES value, in the same order, so an item's array index is the show
	 * option passed to the tracking log.
	 */
	protected ECheckBoxMenuItem[] show_type_menuitems;
	
	// entry for selecting which appends to show
	protected InputField show_type_field;

	/**
	 * Also cast to TrackerEntry and CallTrackingEntry elsewhere, so the parent must be of those
	 * types for those calls to work.
	 */
	private ContentPane parent_pane;
	// The last edit security for the current editor.
	private int edit_level;
	// Label carrying the mnemonic for the comment area. Not shown. 
	private JLabel dummy;
	// Edit menu[0], Options menu[1]
	private EMenu[] menus;
	
	// Label showing the current append position.
	private AppendLabel append_label;

	/**
	 * Set in buildMenus from static account data; when true, the Edit menu also offers revision
	 * commands.
	 */
	private boolean dev_flag;

	/**
	 * Shared by the text pane and the entry area through CallTrackingMouseAdapter.
	 */
	protected JPopupMenu popup_menu;

	/**
	 * is_descending_sort drives HTML rendering, while isDescendingSort reports the menu check item
	 * instead; the two are set in different places.
	 */
	protected boolean view_only_ovrd, is_descending_sort;
	
  // Numeric constants for the original comment status
  public static final int ORIG_COMMENT_STATUS_OldTrackerWithComment = 0;
  /**
   * Values returned by checkOriginalComment; addAppend and editAppend stop on NoOrigComment and
   * force a refresh on NewTrackerWithCommentNotSet.
   */
  public static final int ORIG_COMMENT_STATUS_NoOrigComment = 1;
  public static final int ORIG_COMMENT_STATUS_NewTrackerWithCommentNotSet = 2;

	/** This is the string array for the show type options. */
	public static final ImmutableDynArray SHOW_TYPES = 
		new ImmutableDynArray("All\u00fdInternal\u00fdExternal\u00fdSecure\u00fdRelease Notes\u00fdAll-Note Secure");
	
	private static final Logger LOGGER = Logger.getLogger(CallTrackingCommentPanel.class);

	/**
	 * Builds all components at once; the tracking log is set later, so methods that read
	 * tracking_log must not run before setTrackingLog.
	 */
	public CallTrackingCommentPanel(ContentPane parent_pane)
		{
		super(parent_pane);
		this.parent_pane = parent_pane;
		initContent();
		}

	/**
	 * Dispatches on the action command string, which is the menu item text set in buildMenus and
	 * initContent.
	 */
	public void actionPerformed(ActionEvent ev)
		{
		String command = ev.getActionCommand();
		if(command.equals("Edit Append"))
			{
			editAppend();
			}
		else if(command.equals("New Append"))
			{
			addAppend();
			}
		else if(command.equals("Search"))
			{
			editSearch();
			}
		else if(command.equals("View Contents"))
			{
			viewContents(true);
			}
		else if(command.equals("Edit Contents"))
			{
			viewContents(false);
			}
		else if(command.equals("Set Tab Size"))
			{
			setTabSize();
			}
		else if(command.equals("Print Selected Text"))
			{
			printSelectedText();
			}

		else if(command.equals("By Ascend Date"))
			{
			is_descending_sort = false;
			// Saves the choice as "1" in the user's INITIALS record; initContent reads it back
			// through Initials.LAST_SORTBY, where only "2" means descending.
			Tools.writeRecord("INITIALS",
				EclipseSession.getUserID(), "1", 43);
			displayInformation();
			}
		else if(command.equals("By Descend Date"))
			{
			is_descending_sort = true;
			Tools.writeRecord("INITIALS",
				EclipseSession.getUserID(), "2", 43);
			displayInformation();
			}
		else if(command.startsWith("Show "))
			{
			// Strips the five-character "Show " prefix, so "Show Internal" sets the field to
			// "Internal".
			show_type_field.setValue(command.substring(5));
			displayInformation();
			}

		else if(command.equals("Keywords"))
			{
			editKeyWords();
			}

		else if(command.equals("Add to Keywords"))
			{
			addTextToKeyWords();
			}
		}

	/** This method triggers the display of the information when the user changes
	 *	the value of the show type field.
	 */
	public void inputValueChanged(InputChangeEvent e)
		{
		// Position of the entered value among SHOW_TYPES, counted from 1; a value not in the list
		// gives less than 1 and is reset to "All".
		int sel_pos = SHOW_TYPES.locate(show_type_field.getID(), 1, 1);
		if(sel_pos < 1)
			{
			sel_pos = 1;
			show_type_field.setValue("All");
			}
		// Converts the 1-based position to an array index, e.g. "Secure" is 4th and selects item
		// 3, which getShowOption then returns.
		show_type_menuitems[sel_pos - 1].setSelected(true);
		displayInformation();
		}

	public String getScreenID()
		{
		return parent_pane.getClass().getName();
		}

	public void setTrackingLog(TrackingLog tracking_log)
		{
		this.tracking_log = tracking_log;

		// A new item opens with the empty comment entry, an existing one with the rendered
		// comments.
		if(tracking_log.isNewItem())
			{
			setDefaultFocusTarget(original_comment_field);
			}
		else
			{
			setDefaultFocusTarget(text_pane);
			}
		}

	public boolean isDescendingSort()
		{
		return sort_descend.isSelected();
		}

	/**
	 * Takes the selection from whichever area is visible and adds it to the keyword field (32)
	 * before opening the keyword dialog.
	 */
	protected void addTextToKeyWords()
		{
		String highlit_text = null;

		if(text_pane != null && text_pane.isVisible() && scroll_pane.isVisible())
			{
			highlit_text = text_pane.getSelectedText();
			}
		else if(original_comment_field != null && original_comment_field.isVisible())
			{
			highlit_text = original_comment_field.getTextArea().getSelectedText();
			}

		// An empty selection counts as no selection and leads to the error message.
		if(highlit_text != null && highlit_text.equals(""))
			{
			highlit_text = null;
			}

		EDynArray keywords = tracking_log.getField(32);
		// Copy of the keywords before the change, written back when the dialog is not confirmed,
		// so a cancel leaves field 32 unchanged.
		String sv_keyword = keywords.toString();
		if(highlit_text != null)
			{
			keywords.set(1, -1, highlit_text);
			tracking_log.setField(32, keywords);

			if(!editKeyWords())
				{
				tracking_log.setField(32, sv_keyword);
				}
			}
		else
			{
			EclipseOptionPane.showErrorMessage("User_Keywords",
				parent_pane, "Please select the text you want to add to keywords");
			}
		}

	/**
	 * Opens the keyword dialog, read-only when the parent is view-only, and returns true only when
	 * it ends with "OK", after storing its text in field 32.
	 */
	protected boolean editKeyWords()
		{
		TextAreaDialog key_words_dialog = new TextAreaDialog("Keywords",
			"Keywords - " + tracking_log.getID(), 5, 80, parent_pane.isViewOnly(), 
			!parent_pane.isViewOnly());

		if (tracking_log.isNewItem() &&
			 tracking_log.getField(32).toString().equals(""))
			{
			// When it's a new item and the keyword field is empty, fill in the
			// first line of the original comment
			EDynArray keyword_array = new EDynArray(original_comment_field.getID());
			// Uses only the first line of the entered comment as the suggested keywords.
			key_words_dialog.setID(keyword_array.toString(1, 1, 1));
			}
		else
			{
			key_words_dialog.setID(tracking_log.getField(32).toString());
			}

		// show and get the new keyword or abort, based on the result
		String result = EclipseWindowController.showDialog(
			parent_pane, key_words_dialog, true);

		if(result.equals("OK"))
			{
			tracking_log.setField(32, key_words_dialog.getID());
			return true;
			}
		else
			{
			return false;
			}
		}

	public void addAppend()
		{
		// Stops before the authorization check so view-only users see the view-only message
		// instead.
		if(tracking_log.isViewOnly())
			{
			EclipseOptionPane.showErrorMessage("View_Only",
				parent_pane, "You are in View Only Mode !!!");
			return;
			}

		// pos is the user's position among the values of field 8; a value below 1 means the user
		// is not listed there.
		int pos = Tools.locate(EclipseSession.getUserID(), 
			tracking_log.getField(8), 1, 0);
		// Allowed if listed in field 8, or edit level 4 or more, or level 2 or 3 when the user
		// matches field 1; e.g. level 3, not listed and not field 1 is refused.
		if(pos < 1 && (edit_level < 2 || (
					!EclipseSession.getUserID().equals(tracking_log.getField(1).toString()) &&
					edit_level < 4)))
			{
			EclipseOptionPane.showAuthorizationError(parent_pane);
			return;
			}

		// Also copies a newly typed original comment into the log, so the append dialog sees it.
		int status = checkOriginalComment();
		if(status == ORIG_COMMENT_STATUS_NoOrigComment)
			{
			// Appends cannot be added when there is no
			// original comment.
			return;
			}

		// The dialog is built once and reused for later new appends; editAppend replaces it with a
		// fresh one.
		if(append_dialog == null)
			{
			append_dialog = new CallTrackingAppend(tracking_log);
			}

		// -1 asks the dialog for a new append rather than an existing one.
		append_dialog.display(-1);
		String result = EclipseWindowController.showDialog(parent_pane, append_dialog, true, true);

		if(status == ORIG_COMMENT_STATUS_NewTrackerWithCommentNotSet ||
				result == CallTrackingAppend.UPDATE_OPTION)
			{
			// Jumps to the append whose number equals the count of values in field 23, i.e. the
			// last one.
			displayInformation(tracking_log.getField(23).dcount(1));
			text_pane.requestFocus();
			}
		((TrackerEntry)parent_pane).updateNextActionField();
		}

	protected void editAppend()
		{
		// The whole edit runs through EventThreadRunner; the caret, dialogs and pane updates all
		// happen inside run.
		AbstractThreadSafeRunner threadRunner = new AbstractThreadSafeRunner()
			{
			public void run()
				{
				// 0 when the caret is before any append anchor, in which case the ownership check
				// below is skipped.
				int append_num = getCurrentAppendNumber();

				int status = checkOriginalComment();

				if(status == ORIG_COMMENT_STATUS_NoOrigComment)
					{
					// Appends cannot be edited when there is no
					// original comment.
					return;
					}

				if(append_num > 0)
					{
					// Field 25 holds one author entry per append; a match with the current user
					// means the user owns this append.
					if(tracking_log.getField(25).
							equals(1, append_num, EclipseSession.getUserID()))
						{
						// This is owned by the current user.
						}
					else // Append entered by someone else.
						{
						// Author name is the text before the first "(" of that append's field 25
						// entry.
						String app_name = Tools.field(
							tracking_log.getField(25).toString(
								/*fv*/ 1, append_num), "(", 1);
						Initials ini = new Initials(app_name);

						int mpos = Tools.locate(
							EclipseSession.getUserID(), ini.getField(Initials.MAINT_USER_IDS),
							/*fv*/ 1, 0);
						// If the current user is in the append author's edit list
						// and the edit flag is not 2, then do not show error
						boolean should_return = true ;
						
						// The user may edit another's append only when listed in the author's
						// MAINT_USER_IDS and the APPEND_FLAGS value at the same position is not
						// "2".
						if ( mpos > 0 )
							{
							if (	!ini.getField(Initials.APPEND_FLAGS).toString(
											/*fv*/ 1, mpos).equals("2"))
								should_return = false ;
							}
						if ( should_return )
							{
							EclipseOptionPane.showErrorMessage("Edit_Other_Appends",
								parent_pane, "You can not edit entry that was not entered by yourself");
							return; // Security Error.
							}
						}
					}
				append_dialog = new CallTrackingAppend(tracking_log);
				append_dialog.display(append_num);
				String result = EclipseWindowController.showDialog(parent_pane, append_dialog, true, true);

				if(status == ORIG_COMMENT_STATUS_NewTrackerWithCommentNotSet ||
						result == CallTrackingAppend.UPDATE_OPTION)
					{
					displayInformation(append_num);
					// Reloads the entry area from field 5, since the dialog may have changed the
					// original comment.
					original_comment_field.setID(tracking_log.getField(5).toString());
					}
				((TrackerEntry)parent_pane).updateNextActionField();
				}

			};
		EventThreadRunner.runMethod(threadRunner);

		}

	/**
	 * Silently copies any typed original comment into the log, and never blocks leaving the tab.
	 */
	public boolean isLeavingTabAllowed()
		{
		checkOriginalComment(null, 					
			/* show_warning */ false);

		return true;
		}

	public int checkOriginalComment() 
		{ 
		return checkOriginalComment(
			"The original comment must be filled in before entering an append.");
		}
	
	public int checkOriginalComment(String message)
		{ 
		return checkOriginalComment(
			message, /* show_warning */	true);
		}

	/**
	 * Returns OldTrackerWithComment for an existing item whose field 5 has text. Returns
	 * NoOrigComment when the entry area is empty, after optionally warning. Otherwise copies the
	 * entry into field 5, re-renders and shows the HTML pane.
	 */
	public int checkOriginalComment(String message, boolean isMessageAllowed)
		{
		if(!tracking_log.getField(5).toString().isEmpty() &&
				!tracking_log.isNewItem())
			{
			// Existing tracker with a comment. Nothing to do.
			return ORIG_COMMENT_STATUS_OldTrackerWithComment;
			}
		else if(original_comment_field.getID().equals(""))
			{
			if(tracking_log.isNewItem())
				{
				// Clears field 5 for new items so an earlier value does not survive an emptied
				// entry.
				tracking_log.setField(5, "");
				}
			if (isMessageAllowed)
				EclipseOptionPane.showMessageDialog(
					"Original_Comment_Required", parent_pane, message,
					getTitle(), EclipseOptionPane.WARNING_MESSAGE);

			return ORIG_COMMENT_STATUS_NoOrigComment;
			}
		
		// new item, and a new original comment. 
		// Copy from entry field to the tracking log.
		String comment = original_comment_field.getID();
		if(comment != tracking_log.getField(5).toString())
			{
			tracking_log.setField(5, comment);
			text_pane.setText(tracking_log.getHTMLComment(is_descending_sort, getShowOption()));
			}
		// Reached also for an existing item whose field 5 is empty but whose entry has text; both
		// cases switch to the rendered view.
		scroll_pane.setVisible(true);
		original_comment_field.setVisible(false);
		return ORIG_COMMENT_STATUS_NewTrackerWithCommentNotSet;
		}

	/**
	 * view_only is true for "View Contents" and false for "Edit Contents"; both use the current
	 * sort check item and show option.
	 */
	protected void viewContents(boolean view_only)
		{
		int  show_opt = getShowOption();
		EDynArray cmt = tracking_log.getPrintableComment(sort_descend.isSelected(),
			show_opt, /*dev_only*/false);
		// Blanks the first three values of the printable comment before fields -5 and 43 are
		// appended to it.
		cmt.set(1, "");
		cmt.set(2, "");
		cmt.set(3, "");
		cmt.append(tracking_log.getField(-5));
		cmt.append(tracking_log.getField(43));

		Tools.viewEditString(parent_pane, cmt, view_only, false, true, true);

		}

	/**
	 * Repeats a case-insensitive search, keeping the text and the resume position between calls.
	 * The dialog returns "" on cancel, or value 1 as the text, value 2 as search from top and
	 * value 3 as count occurrences.
	 */
	public void editSearch()
		{
		String ret_val;

		CallTrackingJobSearch search = new CallTrackingJobSearch(search_text,
			search_position, tracking_log.getID());
		ret_val = EclipseWindowController.showDialog(parent_pane, search, true);

		if(ret_val.equals(""))
			{
			return;
			}
		EDynArray ret_array = new EDynArray(ret_val);
		boolean top_start = ret_array.toBoolean(2);
		boolean occ_dis = ret_array.toBoolean(3);

		search_text = ret_array.toString(1);
		String usearch_text = search_text.toUpperCase();

		String text = "";
		if(top_start)
			{
			search_position = 0;
			}

		try
			{
			// Searches the rendered pane for existing items and the entry area for new ones,
			// matching where the caret is set later.
			if(!tracking_log.isNewItem())
				{
				text = text_pane.getDocument().getText(0,
					text_pane.getDocument().getLength());
				}
			else
				{
				text = original_comment_field.getID();
				}
			// Both sides are upper-cased so the match ignores case.
			text = text.toUpperCase();
			}
		catch(Exception ex)
			{
			LOGGER.error("Failed to get document information.", ex);
			}

		if(occ_dis)
			{
			int pos = 1;
			int count = 0;

			for(int j = 0; pos > 0;)
				{
				// Each search resumes after the previous match, so counted matches do not overlap.
				pos = text.indexOf(usearch_text, j);
				if(pos > 0)
					{
					count++;
					j = pos + usearch_text.length();
					}
				}
			EclipseOptionPane.showMessageDialog("Search_Results", parent_pane,
				"There are " + count + " occurence(s) of '" + search_text + "'");
			}

		// Starts at search_position, so repeated searches walk forward through the text.
		int i = text.indexOf(usearch_text, search_position);

		if(i > 0)
			{
			// The next search resumes after this match, e.g. "abc" found at 120 sets
			// search_position to 123.
			search_position = i + search_text.length();
			if(!tracking_log.isNewItem())
				{
				text_pane.setCaretPosition(i);
				}
			else // A new tracking log.
				{
				original_comment_field.setCaretPosition(i);
				JTextArea area = (JTextArea)original_comment_field.getEditor();
				area.requestFocus();
				area.select(i, i + search_text.length());
				}
			}
		else if(i < 0)
			{
			// Resets to the top, so the next search after a miss starts from the beginning.
			search_position = 0;
			EclipseOptionPane.showErrorMessage("No_Text_Found",
				parent_pane, "  Text not found in this tracker.           ");
			}
		}

	public void initContent()
		{
		// Tab size is stored per user under the append dialog's key, shared with setTabSize; a
		// missing or non-positive value falls back to 4.
		int tab_size = Tools.uniInt(ScreenSettings.getSetting(
			"tab_size", "calltracking.CallTrackingAppend"));
		if(tab_size < 1)
			{
			tab_size = 4;
			}

		original_comment_field = new TextAreaInput("original_comment_field", /*rows*/7,	/*cols*/77);
		original_comment_field.setFont(EclipseFontManager.getEclipseMonoSpacedFont().deriveFont(Font.PLAIN));
		original_comment_field.setUseTabs(true);
		original_comment_field.setTabSize(tab_size);

		CallTrackingMouseAdapter ma = new CallTrackingMouseAdapter();
		JPanel panel = new JPanel(new GridBagLayout());

		// Initialize the text pane
		text_pane = new ETextPane("comments");
		text_pane.setContentType("text/html");
		text_pane.setEditable(false);
		text_pane.addHyperlinkListener(this);
		text_pane.addMouseListener(ma);
		scroll_pane = new JScrollPane(text_pane);
		panel.setPreferredSize(new Dimension(675, 200));

		// Hidden label whose mnemonic 'm' moves focus to the comment area; displayInformation
		// points it at the entry area for new items.
		dummy = new JLabel("");
		dummy.setDisplayedMnemonic('m');
		if(original_comment_field != null)
			{
			dummy.setLabelFor(text_pane);
			}
		panel.add(dummy);
		original_comment_field.setVisible(false);
		original_comment_field.getTextArea().addMouseListener(ma);

		GridBagConstraints c = Tools.createConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		// Both components get the same constraints; only one is visible at a time, so each fills
		// the panel while shown.
		panel.add(original_comment_field, c);
		panel.add(scroll_pane, c);

		popup_menu = new JPopupMenu();
		EMenuItem add_keyword_item = new EMenuItem("Add to Keywords");
		EMenuItem print_text_item = new EMenuItem("Print Selected Text");

		add_keyword_item.addActionListener(this);
		print_text_item.addActionListener(this);
		popup_menu.add(add_keyword_item);
		popup_menu.add(print_text_item);
		
		// Initial order comes from the user's last saved sort choice, matching what
		// actionPerformed writes.
		EDynArray sort_opt = UserInformation.getField(Initials.LAST_SORTBY);
		if(sort_opt.equals("2"))
			{
			is_descending_sort = true;
			}
		else
			{
			is_descending_sort = false;
			}

		// InputField with DataValidation over the show types.
		show_type_field = new InputField("show_type_field", new DataValidation(
						SHOW_TYPES), /*value_index=*/-1, /*show_select=*/false);
		show_type_field.setPreferredWidth(12);
		show_type_field.setValue("All");
		show_type_field.addInputChangeListener(this);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		}

	/**
	 * Built lazily and registered as a caret listener, so its text follows every caret move in the
	 * text pane.
	 */
	public JLabel getAppendLabel()
		{
		if(append_label == null)
			{
			append_label = new AppendLabel();
			text_pane.addCaretListener(append_label);
			}
		return append_label;
		}

	public InputField getShowTypeField()
		{
		return show_type_field;
		}

	public void displayInformation()
		{
		displayInformation(/*jump_to_append*/0);
		}

	// Display all appends, including previous appends.
	public void displayInformation(int jump_to_append)
		{
		String cmt;

		// Load appends
		if(tracking_log == null)
			{
			return;
			}
		// Refreshed on every display so addAppend checks the parent's current edit level.
		edit_level = ((TrackerEntry)parent_pane).getEditLevel();

		int show_opt = getShowOption();

		cmt = tracking_log.getHTMLComment(is_descending_sort, show_opt);
		text_pane.setText(cmt);

		// New items show the entry area until appends exist; once field 23 has values, the
		// rendered view is shown instead.
		if(tracking_log.isNewItem())
			{
			dummy.setLabelFor(original_comment_field);
			original_comment_field.setVisible(true);
			scroll_pane.setVisible(false);

			// Returns before jumping when field 5 does not count as true for Tools.uniBoolean,
			// e.g. while still empty.
			if(!Tools.uniBoolean(tracking_log.getField(5)))
			// no original comment yet
				{
				return;
				}

			EDynArray appends = tracking_log.getField(23);
			if(appends.equals(""))
				{
				String comment = tracking_log.getField(
					5).toString();
				original_comment_field.setID(comment);
				}
			else
				{
				scroll_pane.setVisible(true);
				original_comment_field.setVisible(false);
				}
			}
		jumpToAppend(jump_to_append);
		}

	/**
	 * Changes the tab size of the entry area only, and saves it under the same key initContent
	 * reads; an empty answer leaves everything unchanged.
	 */
	protected void setTabSize()
		{
		int tab_size = original_comment_field.getTabSize();

		String message = "Enter new tab size";
		NumberInput input = new NumberInput("tabSize", 0);
		input.setID("" + tab_size);
		EDynArray ans = EclipseOptionPane.showInputDialog("Tab_Size_Message",
			parent_pane, message, input);
		if(!ans.equals(1, 1, 1, ""))
			{
			int new_size = (int)input.getLongValue();
			if(new_size != tab_size)
				{
				original_comment_field.setTabSize(new_size);
				ScreenSettings.setSetting("tab_size",
					"calltracking.CallTrackingAppend",	"" + new_size);
				}
			}
		}

	/**
	 * Only ACTIVATED events with a description are handled; hovering does nothing.
	 */
	public void hyperlinkUpdate(HyperlinkEvent e)
		{
		boolean activated = e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED);
		String description = e.getDescription();
		if(activated && description != null)
			{
			// A 10-character description starting with this log's ID opens a revision, e.g.
			// "123456.003" gives field 2 "003", so revision "3" if the ID is "123456".
			if(description.length() == 10 && description.substring(0,
					6).equals(tracking_log.getID()))
				{
				String rev = "" + Tools.uniInt(Tools.field(description, ".", 2));
				((CallTrackingEntry)parent_pane).trackerRevision(rev);
				}
			else
				{
				// Any other link description is shown as text, read-only when the log is
				// view-only.
				Tools.viewEditString(parent_pane, description, tracking_log.isViewOnly());
				}
			}
		}

	/**
	 * Jump to the specified append. Runs through EventThreadRunner.
	 */

	protected void jumpToAppend(final int append_num)
		{
		AbstractThreadSafeRunner threadRunner = new AbstractThreadSafeRunner()
			{
			public void run()
				{
				if(append_num > 0)
					{
					HTMLDocument doc = (HTMLDocument)text_pane.getDocument();
					HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);

					String app = Integer.toString(append_num);
					while(iter.isValid())
						{
						AttributeSet attbs = iter.getAttributes();
						if(attbs.isDefined(HTML.Attribute.NAME) &&
								attbs.getAttribute(HTML.Attribute.NAME).equals(app))
							{
							int st_pos = iter.getStartOffset();
							text_pane.setCaretPosition(st_pos);
							ensureAppendIsVisible(st_pos);
							return;
							}
						iter.next();
						}
					}
				else
					{
					text_pane.setCaretPosition(1);
					}
				}
			};
		EventThreadRunner.runMethod(threadRunner);
		}

	/**
	 * ensureAppendIsVisible.
	 * Scrolls so that the append starting at start_pos and its following
	 * body element are visible.
	 */

	protected void ensureAppendIsVisible(int start_pos)
		{
		// Get the body
		Element root = text_pane.getDocument().getDefaultRootElement();
		int ct = root.getElementCount();
		Element body = null;
		for(int i = 0; i < ct; i++)
			{
			Element e = root.getElement(i);
			if(e.getAttributes().getAttribute(
						StyleConstants.NameAttribute).equals(HTML.Tag.BODY))
				{
				body = e;
				break;
				}
			}

		Rectangle r;
		if(body == null)
			{
			return;
			}
		try
			{
			// The element after the one containing the anchor is treated as the append's text.
			int cmt_idx = body.getElementIndex(start_pos) + 1;

			if(cmt_idx < body.getElementCount())
				{
				Element cmt = body.getElement(cmt_idx);
				Rectangle r1 = text_pane.modelToView(start_pos);
				Rectangle r2 = text_pane.modelToView(cmt.getEndOffset() - 1);
				r = new Rectangle(r1.x, r1.y, text_pane.getWidth(),
							(r2.y - r1.y) + r2.height);
				}
			else
				{
				r = text_pane.modelToView(start_pos);
				}
			text_pane.scrollRectToVisible(r);
			}
		catch(BadLocationException e)
			{
			}
		}

	/**
	 * Prints the brief header, the original comment and the current selection, with marker values
	 * between them. It uses the parent's page format.
	 */
	protected void printSelectedText()
		{
		EDynArray comments = new EDynArray(tracking_log.getHeader(/*brief*/true));
		comments.set(-1, "\u00fc");
		comments.set(-1, Tools.raise(tracking_log.getField(5)));
		comments.set(-1, "\u00fc");

		String high_light = null;
		
		// Reads from whichever area is visible, as addTextToKeyWords does.
		if ( text_pane != null && text_pane.isVisible() && scroll_pane.isVisible())
		{
			high_light = text_pane.getSelectedText();
		}
		else if( original_comment_field != null && original_comment_field.isVisible())
		{
			high_light = original_comment_field.getTextArea().getSelectedText();
		}

		if ( high_light == null) 
		{
			EclipseOptionPane.showErrorMessage("Select_Text_To_Print",
					parent_pane, "Please select text to print!");
		}
		else
		{
			comments.set(-1, high_light);
			EclipsePrintJob	job = new EclipsePrintJob();
			job.print(comments, ((TrackerEntry)parent_pane).getPageFormat());
		}		
		
		}

	/**
	 * Finds the append at the caret. If the caret's character is inside a named anchor, its NAME
	 * is the number. Otherwise it climbs to the BODY child holding the caret and takes the last
	 * anchor in the previous sibling. Returns 0 when neither exists, e.g. at the top.
	 */
	public int getCurrentAppendNumber()
		{
		int doc_pos = text_pane.getCaretPosition();
		int append_num = 0;
		AttributeSet attbs;

		DefaultStyledDocument dstyl_doc = (DefaultStyledDocument)text_pane.getDocument();

		Element elem = dstyl_doc.getCharacterElement(doc_pos);
		Element parent = elem.getParentElement();
		attbs = elem.getAttributes();

		if(attbs.isDefined(HTML.Tag.A))
			{
			attbs = (AttributeSet)attbs.getAttribute(HTML.Tag.A);
			if(attbs.isDefined(HTML.Attribute.NAME))
				{
				append_num = Tools.uniInt(attbs.getAttribute(HTML.Attribute.NAME));
				return append_num;
				}
			}

		// Climbs until parent is BODY, leaving elem as BODY's direct child that contains the
		// caret.
		while(parent != null && !parent.getAttributes().getAttribute(
					StyleConstants.NameAttribute).equals(HTML.Tag.BODY))
			{
			elem = parent;
			parent = elem.getParentElement();
			}

		if(parent == null)
			{
			return append_num;
			}

		// Go to previous sibling
		int pos = parent.getElementIndex(elem.getStartOffset());

		if(pos > 0)
			{
			parent = parent.getElement(pos - 1);
			int child_ct = parent.getElementCount();

			// Scans backwards so the last anchor in the preceding block wins.
			for(int i = child_ct - 1; i >= 0; i--)
				{
				elem = parent.getElement(i);
				attbs = elem.getAttributes();

				if(attbs.isDefined(HTML.Tag.A))
					{
					append_num = Tools.uniInt(((AttributeSet)attbs.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME));
					return append_num;
					}
				}
			}
		return append_num;
		}

	/**
	 * Returns the index of the first selected show check item, or 0 ("All") when none is selected.
	 */
	private int getShowOption()
		{
		int ans = 0;

		for(int i = 0; i < show_type_menuitems.length; i++)
			{
			if(show_type_menuitems[i].isSelected())
				{
				ans = i;
				break;
				}
			}

		return ans;
		}

	public boolean hasExternalMenus() { return true; }
	/**
	 * Rebuilds the menus on every call, which replaces the show check items and resets the
	 * selection to "All".
	 */
	public Component[] getExternalMenus()
		{
		buildMenus();
		return menus;
		}

	protected void buildMenus()
		{
		Object val = StaticDataManager.getData("$ECLIPSE.ACCOUNT$");
		// The static data must be a Boolean; any other value fails the cast.
		dev_flag = ((Boolean)val).booleanValue();
		menus = new EMenu[2];  // Edit menu and Options menu.

		menus[0] = new EMenu("Edit", 'E', parent_pane, this);
		// New Append goes to the parent pane's listener rather than this panel, unlike Edit
		// Append.
		menus[0].addItem("New Append", 'N', 'N', parent_pane, true, true);
		menus[0].addItem("Edit Append", 'D', 'D', this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Keywords", 'K', 0, this);
		menus[0].addItem("Search", 'S', 0,	this);

		menus[0].addSeparator();
		menus[0].addItem("View Contents", 'V', 0, this);
		menus[0].addItem("Edit Contents", 'E', 'E', this);

		menus[0].addSeparator();
		menus[0].addItem("Comments", 'm', 'M', parent_pane);
		menus[0].addItem("Forward List", 'f', 'F', parent_pane);
		if(dev_flag)
			{
			menus[0].addSeparator();
			menus[0].addItem("New Revision", 'w', 'W', parent_pane, true, true);
			menus[0].addItem("Revisions", 'r', '3', parent_pane);
			}

		// The sort and show submenus are inserted later at positions 0 and 1, ahead of the two
		// separators.
		menus[1] = new EMenu("Options", 'O');

		menus[1].addSeparator();
		menus[1].addSeparator();
		menus[1].addItem("Set Tab Size", 'z', 0, this);

		sort_ascend = new ECheckBoxMenuItem("By Ascend Date");
		sort_descend = new ECheckBoxMenuItem("By Descend Date");

		sort_ascend.setMnemonic('A');
		sort_descend.setMnemonic('D');

		sort_ascend.setActionCommand("By Ascend Date");
		sort_descend.setActionCommand("By Descend Date");

		sort_ascend.addActionListener(this);
		sort_descend.addActionListener(this);

		// Button groups make the sort items, and likewise the show items, mutually exclusive;
		// neither sort item starts selected.
		ButtonGroup sort_group = new ButtonGroup();
		sort_group.add(sort_ascend);
		sort_group.add(sort_descend);

		EMenu sort = new EMenu("Sort");
		sort.add(sort_ascend);
		sort.add(sort_descend);
		sort.setMnemonic('S');

		// Show
		EMenu show = new EMenu("Show Append", 'D');
		ButtonGroup show_group = new ButtonGroup();

		int show_ct = SHOW_TYPES.dcount(1);
		show_type_menuitems = new ECheckBoxMenuItem[show_ct];

		for(int i = 0; i < show_ct; i++)
			{
			String type = SHOW_TYPES.toString(1, i + 1);

			// Each show item's mnemonic is the first letter of its type.
			show_type_menuitems[i] = new ECheckBoxMenuItem(type, type.charAt(0));
			// Only the first type, "All", starts selected, matching show_type_field's initial
			// value.
			show_type_menuitems[i].setSelected(i == 0);
			show_type_menuitems[i].setActionCommand("Show " + type);

			show_type_menuitems[i].addActionListener(this);
			show_group.add(show_type_menuitems[i]);

			show.add(show_type_menuitems[i]);
			}

		menus[1].insert(sort, 0);
		menus[1].insert(show, 1);
		// Items 0 and 1 of the Edit menu, New Append and Edit Append, are disabled in view-only
		// mode.
		if(tracking_log != null &&
			(view_only_ovrd || tracking_log.isViewOnly()))
		{
			// Got the menus, so we can assume that the Enabled / Disabled
			// flag based on the tracking log has been loaded.
			JMenuItem new_append_menu = menus[0].getItem(0); 
			if(new_append_menu != null)
				{
				new_append_menu.setEnabled(false);
				}
			JMenuItem edit_append_menu = menus[0].getItem(1); 
			if(edit_append_menu != null)
				{
				edit_append_menu.setEnabled(false);
				}
			}
		}

	/**
	 * Label showing the current append number and the append count.
	 */

	private class AppendLabel extends JLabel  implements CaretListener
		{
		public AppendLabel()
			{
			setText("Append 0 of 0");
			}

		public void caretUpdate(CaretEvent e)
			{
			setText("Append " + getCurrentAppend() + " of " +
						getAppendCount());
			}

		protected String getAppendCount()
			{
			int appends = tracking_log.getField(23).dcount(1) + 1;
			return Integer.toString(appends);
			}

		protected String getCurrentAppend()
			{
			int app_num = getCurrentAppendNumber() + 1;
			return Integer.toString(app_num);
			}
		}

	private class CallTrackingMouseAdapter extends EclipseMouseAdapter
		{
		public void mouseWasClicked(MouseEvent ev)
			{
			// A double click edits the append under the caret, with the same checks as the menu
			// command.
			if(ev.getClickCount() == 2)
				{
				editAppend();
				}
			}

		/**
		 * Shows the shared keyword/print popup at the click point over whichever component was
		 * clicked.
		 */
		public void doPopupMenu(MouseEvent ev)
			{
			Component component = (Component)ev.getSource();
			popup_menu.show(component, (int)ev.getPoint().getX(),
				(int)ev.getPoint().getY());

			}
		}

	} // end class (CallTrackingCommentPanel)
