/*
 * Edits named comments that belong either to the current user or to the company. setIDValidation
 * loads the owner's comment IDs and texts from USER.DOC.MAINT.GET.DOCS into doc_data and into the
 * ID field's validation list. New, copied, saved and deleted comments then change only that
 * in-memory array. windowCloseAllowed sends the whole array back through USER.DOC.MAINT.UPD.DOCS
 * and releases the session. clearWindow reuses that close path to write back, then opens a new
 * SessionId and reloads, which is how switching comment type saves one owner's comments before
 * loading the other's.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Used to maintain User comments
 */
public class UserCommentMaintenance extends ContentPane
    implements InputChangeListener {

  /**
   * This session is shared by the GET.DOCS and UPD.DOCS calls; it is released on each write-back
   * and replaced in clearWindow.
   */
  private SessionId sid;
  /**
   * Collects the text of each Append Comment in order, with no separator added, and is handed back
   * through getReturnValue.
   */
  private StringBuffer append_comment;

  private InputField type_input;
  private InputField id_input;
  private InputField user_input;

  private TextAreaInput comment_field;

  /**
   * Its list is reset from attribute 1 of doc_data after every load, save and delete, and it is
   * sent as the ID list on write-back.
   */
  private DataValidation id_validation;

  /**
   * Attribute 1 holds the comment IDs and attribute 2 holds the stored text at the same position;
   * Tools.locate returns that position, or a value below 1 when the ID is absent.
   */
  private EDynArray doc_data;

  private EMenu[] menus;

  private static final
  String CLASS_NAME = UserCommentMaintenance.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * Creates a new UserCommentMaintenance
   */
  public UserCommentMaintenance() {
    sid = new SessionId();
    append_comment = new StringBuffer();
    doc_data = new EDynArray();
  }

  public void initContent() {

    // The menus must exist before setMenuItemsEnabled at the end of this method reads menus[1].
    buildMenus();

    setLayout(new BorderLayout());

    // type_input used to pick User or Company Comments
    type_input = new InputField(
        "", new DataValidation(",User,Company"), 8, false);
    type_input.setValue("User");
    type_input.addInputChangeListener(this);

    // id_input contains all names for the type_input selection
    id_validation = new DataValidation();
    id_input = new InputField("", id_validation, 30, false);
    id_input.setPreferredWidth(30);
    id_input.addInputChangeListener(this);
    id_input.setAsInitialIDField(true);

    user_input = new InputField("", null, 15, false);
    user_input.setEditable(false);
    // setIDValidation uses this value as the owner key, so it must be set before the load at the
    // end of initContent.
    user_input.setValue(EclipseSession.getUserID());

    comment_field = new TextAreaInput("commentTextArea", 10, 60);
    InputPanel top_panel = new InputPanel();

    top_panel.add("Comment Type", 'T', type_input);
    top_panel.add("Valid For", user_input);
    top_panel.add("Comment ID", id_input);

    top_panel.setBorder(BorderFactory.createTitledBorder(""));

    add(top_panel, BorderLayout.NORTH);
    add(new JScrollPane(comment_field), BorderLayout.CENTER);
    setMenuItemsEnabled(false);
    setIDValidation();
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public Component[] getExternalMenus() {
    return menus;
  }

  public String getTitle() {
    return "User Comment Maintenance";
  }

  public String getReturnValue() {
    return append_comment.toString();
  }

  public void inputValueChanged(InputChangeEvent e) {

    Object src = e.getSource();
    if (src.equals(type_input)) {
      // switching comment type -- reset window first (note validation check)
      if (clearWindow()) {

        if (type_input.getID().equals("User")) {
          comment_field.setEditable(true);
          user_input.setValue(EclipseSession.getUserID());
        } else {
          // Any type other than User takes this branch; company text is editable only with the
          // COMPANY.COMMENT.EDIT key.
          if (!Authorization.checkKey("COMPANY.COMMENT.EDIT")) {
            comment_field.setEditable(false);
          } else {
            comment_field.setEditable(true);
          }
          user_input.setValue("COMPANY");
        }

        // Loads the new owner's comments using the session that clearWindow just opened.
        setIDValidation();
        id_input.requestFocus();

      }

    } else if (src.equals(id_input)) {

      setMenuItemsEnabled(true);
      // A blank old ID means no comment was being shown, so there is no save prompt, and any typed
      // text is replaced by displayNote.
      if (!e.getOldID().equals("")) {

        if (noteChanged(e.getOldID(), comment_field.getID())) {
          if (EclipseOptionPane.showSaveDialog(this) == EclipseOptionPane.YES_OPTION) {
            // saveNote only updates doc_data; the host receives the change at the next write-back.
            saveNote(e.getOldID(), comment_field.getID());
          }
        }
        displayNote(e.getNewID());

      } else {
        displayNote(e.getNewID());
      }
    }
  }

  // Event Handling
  public void actionPerformed(ActionEvent e) {

    String cmd = e.getActionCommand();

    if (cmd.equals("Exit")) {  // Close Window
      closeWindow();
    } else if (cmd.equals("Next Item")) {  // Clear Window
      clearWindow();
    } else if (cmd.equals("Delete")) {  // Delete Comment
      if (deleteComment(id_input.getID())) {
        this.resetInputState();
      }
    } else if (cmd.equals("Copy")) {  // Save Comment to a new ID
      // The entered ID is uppercased, and the current text is stored under it while the old ID
      // keeps whatever was last saved.
      String new_id =
          EclipseOptionPane.showInputDialog(
              "actionPerformed(1)",
              this,
              "Enter new comment ID to copy to",
              15
          ).get(
              1, 1, 1).toString().toUpperCase();

      // A blank answer cancels the action.
      if (!new_id.equals("")) {
        saveNote(new_id, comment_field.getID());

        // Switch to the new comment ID
        id_input.setValue(new_id);
        displayNote(new_id);
        comment_field.requestFocus();
      }
    } else if (cmd.equals("Append Comment")) {  // Append Comment
      append_comment.append(comment_field.getID());
    } else if (cmd.equals("New")) {  // New Comment
      // Nothing is stored for a new ID until a later save; if the ID already exists, its text is
      // simply displayed.
      String new_id =
          EclipseOptionPane.showInputDialog(
              "actionPerformed(2)",
              this,
              "Enter a new comment ID",
              15
          ).get(
              1, 1, 1).toString().toUpperCase();

      if (!new_id.equals("")) {

        id_input.setValue(new_id);
        displayNote(new_id);
        comment_field.requestFocus();

      }
    }
  }

  // Open and close rules for this window
  public boolean windowCloseAllowed() {
    // After a release the session is inactive, so a second close without a clearWindow writes
    // nothing.
    if (sid.isActive()) {
      try {

        // First, check to see if the comment has changed
        if (noteChanged(id_input.getID(), comment_field.getID())) {
          if (EclipseOptionPane.showSaveDialog(this) == EclipseOptionPane.YES_OPTION) {
            saveNote(id_input.getID(), comment_field.getID());
          }
        }

        // Now, write the comments back
        EclipseSubroutine subr =
            new EclipseSubroutine("USER.DOC.MAINT.UPD.DOCS",
                4, sid.getSessionID());
        // Argument order is owner, ID list, full document data, then a fixed "1".
        subr.setArg(0, user_input.getID());
        subr.setArg(1, id_validation.getIDList());
        subr.setArg(2, doc_data);
        subr.setArg(3, "1");
        subr.call();

      } catch (Exception e1) {
        String msg = "Error encountered while calling "
            + "USER.DOC.MAINT.UPD.DOCS.";
        String addlInfo = ErrorLogDialog.showDialog(
            this,
            msg,
            CLASS_NAME,
            e1
        );
        LOGGER.error(msg, e1, addlInfo);
      } finally {
        // The session is released even when the call fails, so clearWindow can start a fresh one.
        sid.release();
      }
    }
    // true is returned whether or not the write-back succeeded, so clearWindow goes on to reset
    // the window.
    return true;
  }

  /**
   * Builds the menu items
   */
  private void buildMenus() {
    menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F');

    // Add File Items
    menus[0].addItem("New", KeyEvent.VK_N, 0, this);
    menus[0].addSeparator();
    menus[0].addItem("Next Item", KeyEvent.VK_I, 46, this);
    menus[0].addItem("Exit", 'x', 0, this);

    menus[1] = new EMenu("Edit", 'E');

    // Add Edit Items
    menus[1].addItem("Copy", KeyEvent.VK_C, 0, this);
    menus[1].addItem("Delete", KeyEvent.VK_D, 0, this);
    menus[1].addSeparator();
    menus[1].addItem("Append Comment", KeyEvent.VK_A, 0, this);

  }

  /**
   * Clears the window and resets all necessary inputs
   *
   * @return whether or not the window was actually cleared
   */
  private boolean clearWindow() {
    boolean cleared = false;
    // Reuses the close logic for its save prompt and update, then opens a fresh session and
    // reloads the comments so later closes still write back.
    if (this.windowCloseAllowed()) { // Check for save condition
      // A new session is needed because windowCloseAllowed released the previous one.
      sid = new SessionId();
      setIDValidation();
      this.resetInputState();
      cleared = true;
    }
    return cleared;
  }

  private boolean deleteComment(String note_id) {

    boolean deleted = false;

    // First, confirm the delete
    int del_option =
        EclipseOptionPane.showConfirmDialog(
            "deleteComment",
            this,
            "Are you sure you want to delete " + note_id + "?",
            getTitle(),
            EclipseOptionPane.YES_NO_OPTION);

    if (del_option == EclipseOptionPane.YES_OPTION) {

      int note_pos = Tools.locate(note_id, doc_data, 1, 0);

      if (note_pos > 0) {
        // Deleting both attributes at the same position keeps IDs and texts aligned.
        doc_data.delete(1, note_pos);
        doc_data.delete(2, note_pos);
        this.id_validation.setDataList(this.doc_data.get(1));
      }

      // This is true whenever the user confirms, even if the ID was never saved, so the inputs
      // still reset.
      deleted = true;

    }

    return deleted;

  }

  private void setIDValidation() {
    try {
      EclipseSubroutine subr =
          new EclipseSubroutine("USER.DOC.MAINT.GET.DOCS", 3, sid.getSessionID());
      subr.setArg(0, user_input.getID().toUpperCase());
      subr.call();
      id_validation.setDataList(subr.getArg(1));
      // The whole array is replaced, so in-memory changes not yet written back are dropped.
      doc_data.setValue(subr.getArg(2));

    } catch (Exception e) {
      String msg = "Error encountered while calling "
          + "USER.DOC.MAINT.GET.DOCS.";
      String addlInfo = ErrorLogDialog.showDialog(
          this,
          msg,
          CLASS_NAME,
          e
      );
      LOGGER.error(msg, e, addlInfo);
    }
  }

  private void saveNote(String note_id, String note_data) {
    int note_pos = Tools.locate(note_id, doc_data, 1, 0);
    // For example, with three stored IDs an unknown ID gets position 3 + 1 = 4.
    if (note_pos < 1) {
      note_pos = doc_data.dcount(1) + 1;
    }
    this.doc_data.set(1, note_pos, note_id);
    // Text is stored through Tools.lower and read back through Tools.raise in displayNote and
    // noteChanged, so the comparisons use the raised form.
    this.doc_data.set(2, note_pos, Tools.lower(note_data));
    this.id_validation.setDataList(this.doc_data.get(1));

  }

  private void displayNote(String note_id) {
    int note_pos = Tools.locate(note_id, doc_data, 1, 0);
    String note_data = "";
    if (note_pos > 0) {
      note_data = Tools.raise(doc_data.get(2, note_pos));
    }
    comment_field.setID(note_data);
  }

  private boolean noteChanged(String note_id, String new_comment) {
    int note_pos = Tools.locate(note_id, doc_data, 1, 0);
    boolean changed = false;
    if (note_pos > 0) {  // If old ID, check comment for change
      if (!Tools.raise(doc_data.get(2, note_pos)).equals(new_comment)) {
        changed = true;
      }
    } else { // If new ID, check to see if comment is set
      // For an unsaved ID, only non-empty text counts as a change.
      if (!new_comment.equals("")) {
        changed = true;
      }
    }
    return changed;
  }

  private void setMenuItemsEnabled(boolean enable) {
    // Only the Edit menu's items are toggled, and the File menu stays enabled.
    Component[] menu_list = menus[1].getMenuComponents();
    for (int menu_pos = 0; menu_pos < menu_list.length; menu_pos++) {
      menu_list[menu_pos].setEnabled(enable);
    }
  }

  private void resetInputState() {
    id_input.setValue("");
    comment_field.setValue("");
    id_input.resetIDFieldState();
    setMenuItemsEnabled(false);
    id_input.requestFocus();
  }

}
