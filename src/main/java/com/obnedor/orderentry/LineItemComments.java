/*
 * Edits the comments attached to one line item of an order, with one comment per comment type.
 * When the frame opens, getCommentInfoTask calls the JAVA.OE.COMMENTS subroutine with "READ" to
 * load the types, their descriptions, the comment text, the standard comments and the per-type
 * info, then fills the type list. Edits in the text area are written into the comments array at
 * the selected type's index and set the changed flag, which makes close and line navigation ask
 * whether to save. Saving sends the arrays back with "SAVE". Types flagged "1" in attribute 5 of
 * the OE.COMMENT.TYPES control record require an authorization before selecting or moving
 * comments.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LineItemComments extends ContentPane implements
	ListSelectionListener, ActionListener, InputChangeListener {
    private static final long serialVersionUID = 1472541618995389765L;

    /**
     * Only stores state; the panel is built by initContent and the data is loaded when the frame
     * opens. An empty order_ldid means a line that is not yet saved, and new_pos is then its
     * position, sent with a save and used for navigation.
     */
    public LineItemComments(Ledger current_order, String order_ldid,
		int new_pos, boolean change_item) {
	order = current_order;
	ldid = order_ldid;
	changed = false;
	show_nav_button = change_item;
	new_item_pos = new_pos;
	setImplementsTaskQueues(true);
	setNoWindowCloseIfUnvalidated(true);
    }

    public void initContent() {
	// Create the comment panel
	createPanel();
	createMenus();
	// This runs after createPanel because view_label is created there.
	if (order.isViewOnly()) {
	    view_label.setForeground(Color.red);
	    view_label.setText("View Only");
	    setViewOnly(true);
	}
    }

    private void createPanel() {
	setTitle("Line Item Comments - " + order.getID());
	setLayout(new BorderLayout());
	JPanel button_panel;

	comment_field = new TextAreaInput("f1", 8, 35);
	type_list = new EList();
	type_list.setHelpID("f2");
	type_list.addListSelectionListener(this);
	type_list.addActionListener(this);
	comment_field.addInputChangeListener(this);

	FontMetrics fm = type_list.getFontMetrics(type_list.getFont());
	// The cell width is 30 times the pixel width of "A", e.g. 30 * 7 = 210 px.
	int cols = TYPE_LIST_WIDTH * fm.stringWidth("A");
	type_list.setFixedCellWidth(cols);

	addViewOnlyComponent(comment_field);

	button_panel = new JPanel(new BorderLayout());
	JPanel comment_panel = new JPanel(new BorderLayout());
	JPanel list_panel = new JPanel(new BorderLayout());

	prev_button = new EButton("prevItem", "Previous Line");
	prev_button.addActionListener(this);
	next_button = new EButton("nextItem", "Next Line");
	next_button.addActionListener(this);

	button_panel.add(prev_button, BorderLayout.WEST);
	button_panel.add(next_button, BorderLayout.EAST);

	JScrollPane list_pane = new JScrollPane(type_list,
		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	list_panel.add(list_pane, BorderLayout.CENTER);
	comment_panel.add(comment_field, BorderLayout.CENTER);

	list_panel.setBorder(new LabelBorder(list_panel, Tools.createLabel(
		"Comment Types", 'T', type_list),
		2));
	// JSplitPane respects minimum sizes, so the divider cannot squeeze the list narrower than its
	// preferred viewport.
	list_panel.setMinimumSize((type_list.getPreferredScrollableViewportSize()));
	comment_panel.setBorder(new LabelBorder(comment_panel, Tools
		.createLabel("Comment", 'C', comment_field),
		2));

	JSplitPane split_pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	split_pane.setDividerSize(2);
	split_pane.setOneTouchExpandable(false);
	split_pane.add(list_panel);
	split_pane.add(comment_panel);

	EclipseStatusBar status_bar = new EclipseStatusBar();
	ld_label = new JLabel("");
	view_label = new JLabel("");
	ld_desc_label = new JLabel(""); 
	status_bar.add("Product : ", ld_label, 12);
	status_bar.add("Product Desc : ", ld_desc_label, 35);
	status_bar.add(view_label, 1.0);

	// The buttons are created and enabled either way; they are only shown when the constructor
	// asked for line navigation.
	if (show_nav_button) {
	    add(button_panel, BorderLayout.NORTH);
	}
	add(split_pane, BorderLayout.CENTER);
	add(status_bar, BorderLayout.SOUTH);

    }

    private void createMenus() {
	menus = new EMenu[2];
	menus[0] = new EMenu("File", this);
	menus[0].setMnemonic(KeyEvent.VK_F);

	menus[1] = new EMenu("Edit", this);
	menus[1].setMnemonic(KeyEvent.VK_E);

	menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
	menus[0].addItem("Exit", 'x', 0, this, false, false);
	menus[1].addItem("Standard Comments", KeyEvent.VK_S, 0, this, true,
		false);
	// Index 0 is "Standard Comments", the first item added to the Edit menu; it is kept so
	// getCommentInfoTask can disable it when no standard comments exist.
	standard_menu = (EMenuItem) menus[1].getItem(0);
	standard_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
		ActionEvent.CTRL_MASK, false));
	menus[1].addItem("Move Comment", KeyEvent.VK_M, 0, this, true, false);
	menus[1].getItem(1).setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK,
			false));
    }

    /**
     * Finds the selected description in attribute 2 of comment_info to get that type's value
     * position, using position 1 when it is not found. The comments array is 1-based, so list
     * index 0 reads comments entry 1.
     */
    private void displayCommentData() {
	selected_pos = type_list.getSelectedIndex();
	int cmt_pos = Tools.locate(type_list.getSelectedValue(),
		comment_info.get(2), 1, 0);
	if (cmt_pos < 0) {
	    cmt_pos = 1;
	}
	if (selected_pos >= 0) {
	    String cmt = comments.toString(selected_pos + 1);
	    // if there is a replacement description and the comment is blank display the replacment description.
	    if (comment_info.get(5, cmt_pos).equals("1") && cmt.equals("")) {
		cmt = pn_desc;
	    }
	    comment_field.setID(cmt);
	} else {
	    comment_field.setID("");
	}
    }

    public boolean hasExternalMenus() {
	return true;
    }

    public Component[] getExternalMenus() {
	return (menus);
    }

    /**
     * The data arrays stay null until this load runs.
     */
    public void frameOpened(EclipseFrameEvent evt) {
	getCommentInfoTask();
	return;
    }

    /**
     * Converts the 0-based list index to the 1-based comments position and marks the screen dirty.
     */
    private void setComment(int selected_pos) {
	changed = true;
	comments.set(selected_pos + 1, comment_field.getID());
    }

    /**
     * Pulls the text area's current text into comments, but only when it differs, so an unedited
     * field never sets changed.
     */
    private void checkFieldChange() {
	selected_pos = type_list.getSelectedIndex();
	if (selected_pos >= 0) { /* sometimes they are nill */
	    if (!comments.get(selected_pos + 1).equals(comment_field.getID())) {
		setComment(selected_pos);
	    }
	}
    }

    /**
     * View-only orders close without checking; otherwise pending text is captured first and a
     * dirty screen prompts to save.
     */
    public boolean windowCloseAllowed() {

	if (order.isViewOnly()) {
	    return true;
	}

	boolean exit_allowed = true;

	checkFieldChange();
	if (changed) {
	    exit_allowed = verifySave();
	}
	return (exit_allowed);
    }

    public void valueChanged(ListSelectionEvent evt) {
	typeListTask(evt); // wait for adjusting to end i.e. mouse up etc.
    }

    public String getReturnValue() {
	return "";
    }

    /**
     * When check_auth is false, this skips the check once and re-arms it. Otherwise it finds the
     * value in attribute 2 of the control record. If it is found at a positive position with
     * attribute 5 equal to "1", an authorization is requested, and an empty authorizing user means
     * denial.
     */
    private boolean checkReplacementAuth(String value) {
	boolean entry_ok = true;
	if (!check_auth) {
	    check_auth = true;
	    return true;
	}
	int pos = Tools.locate(value, ctr_rec, 2, 0);

	if (pos > 0 && ctr_rec.toString(5, pos).equals("1")) {
	    String authUser = "";
	    String pline = "";
	    String prompt = "You are not authorized to enter a Replacement Description ";
	    EDynArray reqDetail = new EDynArray();
	    String key = "OE.PRODUCT.DESC.OVRD";
	    String keyDetail = Authorization.getDetail(key, this);
	    // A non-empty key detail makes the request product-specific: the product's price line goes
	    // into detail position 2 and into the prompt.
	    if (!keyDetail.equals("")) {

		EDynArray prec = Tools.readRecord("PRODUCT", pn,
			Product.PRICE_LINE);
		if (prec != null) {
		    pline = prec.toString(1);
		    if (!pline.equals("")) {
			reqDetail.set(2, pline);
		    }
		}
		prompt += "\nfor products in price line (" + pline + ")";
	    }
	    authUser = Authorization.getAuthorization(this, prompt, key, 0,
		    order.getID(), reqDetail);

	    if (authUser.equals("")) {
		entry_ok = false;
	    }
	}
	return entry_ok;
    }

    /**
     * Cancel or closing the dialog keeps the window open, and No discards the edits. Yes saves and
     * succeeds only if the save cleared changed, which does not happen when the subroutine throws.
     */
    private boolean verifySave(boolean close) {
	boolean exit_ok = true;

	if (!changed) {
	    return exit_ok;
	}

	int ans = EclipseOptionPane.showSaveDialog("saveComment", this);
	switch (ans) {
	case EclipseOptionPane.CLOSED_OPTION:
	case EclipseOptionPane.CANCEL_OPTION:
	    exit_ok = false;
	    break;
	case EclipseOptionPane.NO_OPTION:
	    exit_ok = true;
	    break;
	case EclipseOptionPane.YES_OPTION:
	    saveComments(close);
	    exit_ok = !changed;
	    break;
	}
	return exit_ok;
    }

    private boolean verifySave() {
	return verifySave(true);
    }

    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	// Save writes without closing, whereas a save chosen from the close prompt closes the window.
	if (cmd.equals("Save")) {
	    checkFieldChange();
	    saveComments(false);
	} else if (cmd.equals("Exit")) {
	    closeWindow();
	} else if (cmd.equals("Standard Comments")) {
	    addStandardComments();
	} else if (cmd.equals("Move Comment")) {
	    moveComments();
	} else if (e.getSource().equals(type_list)) {
	    /*
	     * Transfer focus to the comment field.
	     */
	    type_list.transferFocus();
	} else if (cmd.equals("Previous Line")) {
	    changeLineItem(ldid_prev_pos);
	} else if (cmd.equals("Next Line")) {
	    changeLineItem(ldid_next_pos);
	}
    }

    /**
     * Argument 1 is read back after the call, so a new line keeps whatever line id the subroutine
     * returns. On an exception changed stays true, so verifySave reports the save as not done.
     */
    private void saveComments(boolean closeWhenDone) {
	try {
	    OESubroutine subr = new OESubroutine(order, "JAVA.OE.COMMENTS",
		    12, true, ldid);
	    subr.setArg(0, order.getID());
	    subr.setArg(1, ldid);
	    subr.setArg(2, "SAVE");
	    subr.setArg(4, comment_types.toString());
	    subr.setArg(6, comments.toString());
	    subr.setArg(8, "" + new_item_pos);
	    subr.setArg(11, order.getGen());
	    subr.call();
	    ldid = subr.getArg(1);
	    changed = false;
	    if (closeWhenDone) {
		closeWindow(false);
	    } 
	} catch (Exception e) {
	    LOGGER.error("Failed to complete call to subroutine JAVA.OE.COMMENTS.", e);
	    return;
	}
    }

    private void addStandardComments() {
	boolean display = false;
	type_list.requestFocus();
	String comment_error = ""; // assume no error
	selected_pos = type_list.getSelectedIndex();
	// An empty first attribute means no standard comments were loaded.
	if (standard_cmts.dcount(1) < 1) {
	    comment_error = "No standard comments defined.";
	} else if (selected_pos < 0) {
	    comment_error = "A comment type must be selected to append to.";
	} else {
	    // Display the standard comments for selection.
	    MenuTableDialog cmt_dialog = MenuTableDialog.create(this,
		    "Standard Comments", null, standard_cmts, null);
	    cmt_dialog.showDialog();
	    String new_comment = cmt_dialog.getSelectedDisplayData().toString();
	    if (!new_comment.equals("")) {
		changed = true;
		if (!comments.toString(selected_pos + 1).equals("")) {
		    new_comment = comments.toString(selected_pos + 1)
			    + "\u00fd" + Tools.fold(new_comment, 35);
		} else {
		    new_comment = Tools.fold(new_comment, 35);
		}
		comments.set(selected_pos + 1, new_comment);
		display = true;
	    }
	}
	if (!comment_error.equals("")) {
	    EclipseOptionPane.showErrorMessage("errorMessageScreen1", this,
		    comment_error, getTitle());
	}
	if (display) {
	    displayCommentData();
	    type_list.requestFocus();
	}
	comment_field.requestFocus();
    }

    /**
     * Both the source type and the destination type pass checkReplacementAuth before anything
     * moves.
     */
    private void moveComments() {
	boolean display = false;
	int selected_row = 0;
	String move_error = ""; // assume no error
	selected_pos = type_list.getSelectedIndex();
	// verify the replacement criteria if requried
	boolean entry_ok = checkReplacementAuth((String) type_list
		.getSelectedValue());
	if (!entry_ok) {
	    return;
	}
	if (selected_pos < 0) {
	    move_error = "A comment type must be selected to move.";
	} else if (comment_types.dcount() < 2) {
	    move_error = "There are no other defined comment types to move the comment to.";
	} else {

	    // The dialog lists the type descriptions and uses lowercased type codes as row ids.
	    MenuTableDialog mt = MenuTableDialog.create(this,
		    "Select a comment type", null, new EDynArray(Tools
			    .lower(comment_descs)), new EDynArray(Tools
			    .lower(comment_types)));
	    mt.showDialog();
	    selected_row = mt.getSelectedRow();
	    String sel_id = mt.getSelectedID();

	    ctr_rec = Tools.readControlRecord("OE.COMMENT.TYPES");
	    if (ctr_rec == null) {
		ctr_rec = new EDynArray();
	    }

	    boolean doing_replacement = false;

	    // verify replacement criteria again for replacement of matching destination criteria.
	    entry_ok = checkReplacementAuth(comment_descs
		    .get(selected_row + 1).toString());
	    if (!entry_ok) {
		return;
	    }
	    // Turning the check off here lets the setSelectedIndex call below fire typeListTask
	    // without prompting for authorization again.
	    check_auth = false; // set auth  check to false so that checkReplacementAuth will not ask again.

	    if (selected_row >= 0 && selected_row != selected_pos) {
		// Here the selected id is matched in attribute 1 of the control record, while
		// checkReplacementAuth matches descriptions in attribute 2.
		int pos = Tools.locate(sel_id, ctr_rec, 1, 0);

		if (pos > 0 && ctr_rec.toString(5, pos).equals("1")) {
		    doing_replacement = true;
		}
		String new_comment = "";
		// Handle nulling missing attributes where required of source & destination.
		if (!comments.toString(selected_row + 1).equals("")) {
		    new_comment = comments.toString(selected_row + 1)
			    + "\u00fd"
			    + comments.toString(selected_pos + 1);
		} else if (doing_replacement && comments.toString(selected_row + 1).equals("")) {
		    new_comment = pn_desc + "\u00fd"
			    + comments.toString(selected_pos + 1);
		} else {
		    new_comment = comments.toString(selected_pos + 1);
		}
		comments.set(selected_pos + 1, "");
		comments.set(selected_row + 1, new_comment);
		changed = true;
		display = true;
	    } else {
		move_error = "No valid type to move the comment to was selected.";
	    }
	}
	if (!move_error.equals("")) {
	    EclipseOptionPane.showErrorMessage("errorMessageScreen2", this,
		    move_error, getTitle());
	}
	if (display) {
	    type_list.setSelectedIndex(selected_row);
	    displayCommentData();
	    type_list.requestFocus();
	}
    }

    /**
     * Loads the line's data and resets the display; changeLineItem also calls it when switching
     * lines. If the subroutine throws, the stack trace is printed and the previous arrays and list
     * contents stay in place.
     */
    private void getCommentInfoTask() {
	int type_count, type_pos;

	pn = ""; // indicate we have not obtained the product yet.
	try {
	    ctr_rec = Tools.readControlRecord("OE.COMMENT.TYPES");
	    if (ctr_rec == null) {
		ctr_rec = new EDynArray();
	    }
	    OESubroutine subr = new OESubroutine(order, "JAVA.OE.COMMENTS",
		    12, true, ldid);
	    subr.setArg(0, order.getID());
	    subr.setArg(1, ldid);
	    subr.setArg(2, "READ");
	    subr.setArg(11, order.getGen());
	    subr.call();
	    comment_types = new EDynArray(subr.getArg(4));
	    comment_descs = new EDynArray(subr.getArg(5));
	    comments = new EDynArray(subr.getArg(6));
	    standard_cmts = new EDynArray(subr.getArg(7));
	    comment_info = new EDynArray(subr.getArg(9));
	    // pn stays empty when the call fails, which keeps the product description label unchanged.
	    pn = subr.getArg(3);
	    pn_desc = subr.getArg(10);
	    type_count = comment_descs.dcount();
	    display_types = new String[type_count];
	    for (type_pos = 1; type_pos <= type_count; type_pos++) {
		display_types[type_pos - 1] = comment_descs.toString(type_pos);

	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	ld_label.setText(pn);
	if (!pn.isEmpty()) {
	    ld_desc_label.setText((new EDynArray(pn_desc)).get(1, 1).toString());
	}
	type_list.setListData(display_types);
	// Selecting the first type fires typeListTask, which may run the authorization check for it.
	type_list.setSelectedIndex(0); /* Default to the first selection */
	if (standard_cmts.dcount(1) < 1) {
	    standard_menu.setEnabled(false);
	}
	displayCommentData();
	if (type_list.getSelectedIndex() >= 0) {
	    comment_field.requestFocus();
	}
	// setup prev and next order navigation
	ldids = OrderTools.getLDIDList(order).raise(1);
	// A line that is not yet saved sits between existing lines, so new_item_pos 2 gives previous 2
	// and next 3. An existing line found at position 3 gives previous 2 and next 4.
	if (ldid.isEmpty()) {
	    ldid_prev_pos = new_item_pos;
	    ldid_next_pos = new_item_pos + 1;
	} else {
	    int ldid_pos = Tools.locate(ldid, ldids, 1);
	    ldid_prev_pos = ldid_pos - 1;
	    ldid_next_pos = ldid_pos + 1;
	}
	// set prev and next buttons enabled.
	prev_button.setEnabled(true);
	next_button.setEnabled(true);
	// Positions outside 1 to the number of line ids disable the matching button.
	if (ldid_prev_pos < 1) {
	    prev_button.setEnabled(false);
	}
	if (ldid_next_pos > ldids.dcount()) {
	    next_button.setEnabled(false);
	}
	return;
    }

    /**
     * Every edit is written through at once, so the comments array always holds the visible text
     * for the selected type.
     */
    public void inputValueChanged(final InputChangeEvent evt) {
	if (evt.getSource().equals(comment_field)
		&& selected_pos >= 0) {
	    setComment(selected_pos);
	}
    }

    /**
     * Acts only on the final selection event. A denied authorization resets the selection to the
     * first type, which raises another selection event.
     */
    private void typeListTask(final ListSelectionEvent evt) {
	boolean entry_ok;

	if (!evt.getValueIsAdjusting()
		&& type_list.getSelectedIndex() >= 0) {
	    // verify the replacement criteria if requried
	    entry_ok = true;
	    if (!order.isViewOnly()) {
		entry_ok = (checkReplacementAuth((String) type_list
			.getSelectedValue()));
	    }
	    if (entry_ok) {
		displayCommentData();
		type_list.requestFocus();
	    } else {
		type_list.setSelectedIndex(0);
	    }
	}
    }

    private void changeLineItem(int ldid_pos) {
	// Saving here passes false so the window stays open; a cancelled prompt keeps the current
	// line.
	if (!verifySave(false)) {
	    return;
	}
	changed = false;
	// The target position is 1-based into the navigation id list.
	ldid = ldids.get(ldid_pos).toString();
	getCommentInfoTask();
    }

    private EList type_list;
    private EMenu[] menus;
    private JLabel view_label, ld_label;
    private String ldid, pn;
    private String[] display_types;
    /**
     * True while the comments array holds edits that have not been saved.
     */
    private boolean changed;
    private Ledger order;
    private TextAreaInput comment_field;
    private EDynArray comment_types, comments, comment_descs, standard_cmts;
    private String pn_desc = "";
    private int new_item_pos;
    private static final int TYPE_LIST_WIDTH = 30;
    private EDynArray comment_info;
    /**
     * One-shot switch: when false, the next checkReplacementAuth call succeeds without prompting.
     */
    private boolean check_auth = true;
    private EDynArray ctr_rec;
    private EMenuItem standard_menu;
    /**
     * Index of the selected type in the list, refreshed before most operations; -1 when nothing is
     * selected.
     */
    private int selected_pos;
    private EDynArray ldids;
    private int ldid_prev_pos;
    private int ldid_next_pos;
    private EButton prev_button;
    private EButton next_button;
    private boolean show_nav_button;
    private JLabel ld_desc_label;
    private static final Logger LOGGER = Logger.getLogger(LineItemComments.class);

}
