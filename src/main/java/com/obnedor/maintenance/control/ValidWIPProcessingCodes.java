package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * Control record editor for VALID.WIP.IDS
 */
public class ValidWIPProcessingCodes extends ControlRecordEditor
	implements TableRowListener, TableInputChangeListener
{

 /**
  * Field table - PC table
  */
  private EclipseTable table;

 /**
  * Field data
  */
  private EDynArray data;

 /**
   * Variable holding old data in order to compare against new one.
   */
  private EDynArray old_record;

  /**
   * Variable holding operation codes data.
   */
  private EDynArray codes_data;

  /**
   * The control ID for this control record.
   */
  protected static final String CTRL_REC = "VALID.WIP.IDS";

 /**
  * Create PC maintenance screen
  *
  * @return panel containing the processing codes table
  */
  protected JPanel buildUI()
  {
    JPanel panel = new JPanel(new BorderLayout());

    /** Build table statement **/

    EclipseTableColumn[] proc_cols = new EclipseTableColumn[1];

    proc_cols[0] = TableColumnFactory.createInputTableColumn("Process",
                                                             new Validation(),
                                                             15,
                                                             true,
                                                             false,
                                                             25);

    table = new EclipseTable(proc_cols);
    table.addTableRowListener(this);
    table.addTableInputChangeListener(this);
    table.setHelpID("processingCodesTable");

    // add table to center of the dialog
    panel.add(table.getScrollContainer(), BorderLayout.CENTER);

    // Build table data.
    buildData();

    return panel;
  }

 /**
  * Using the data variable build the data array containing the data to populate the table.
  */
  private void buildData()
  {
    // The table is cleared before the record is re-read so rows from an earlier load never mix
    // with the new data.
    table.clearTable();

    data = Tools.readControlRecord(CTRL_REC);
    // A separate copy is kept as the old record so later edits to data do not change the baseline
    // passed to the update.
    old_record = new EDynArray(data);

    // build data array for table
    codes_data = data.raise(1, 1);

    // Attribute 1 of the record holds the process names, one value per table row, so the table
    // shows only that attribute.
    table.setData(codes_data);
    // Table rows and columns are zero based here, while record positions start at 1.
    table.selectCellAt(0, 0);
  }

 /**
  * hasExternalMenus()
  *
  * @return   Whether frame has external menus, true/false
  */
  public boolean hasExternalMenus()
  {
    return true;
  }

 /**
  * getExternalMenus()
  *
  * @return  frame external menus
  */
  public Component[] getExternalMenus()
  {
    EMenu menu = new EMenu("Edit");
    menu.addSeparator();
    menu.addItem("Standard Comments", KeyEvent.VK_S, KeyEvent.VK_S, this);

    return new EMenu[] { menu };
  }

 /**
  * actionPerformed(ActionEvent evt)
  * listen for menu events
  */
  public void actionPerformed(ActionEvent evt)
  {
    String selection;
    int option_select;
    // Table rows are zero based and record values start at 1, so table row 0 maps to value 1 of
    // each attribute.
    int row = table.getSelectedRow() + 1;

    if (evt.getActionCommand().equals("Standard Comments"))
    {
      EDynArray header = new EDynArray();
      header.set(1, 1, "Select Comment ID");

      EDynArray comments = new EDynArray();
      // "NEW" is always the first menu entry, so the existing comment IDs for the row start at
      // entry 2.
      comments.set(1, 1, 1, "NEW");

      // Attribute 2 holds the comment IDs for each process row and attribute 3 holds the matching
      // comment texts at the same sub-value position.
      for (int i = 1; i <= data.dcount(2, row); i++)
      {
        comments.set(1, i + 1, 1, data.toString(2, row, i));
      }

      MenuTableDialog menuTableDialog = new MenuTableDialog(this,
                                                          "Standard Comments",
                                                          header, comments,
                                                          comments);
      menuTableDialog.showDialog();

      // Only the first cell of the chosen entry is read, which is either "NEW" or a comment ID.
      selection = menuTableDialog.getSelectedDisplayData().toString(1, 1, 1);

      if (selection.equals("NEW"))
      {
        selection = EclipseOptionPane.showInputDialog("new~comment",
                                                      this,
                                                      "Enter New Title",
                                                      20).toString(1, 1, 1);
        // A new ID is appended to attribute 2 only, so the locate below finds it and the matching
        // text slot in attribute 3 starts empty.
        data.append(2, row, selection);
      }

      // A position of 0 means the selection is not among this row's comment IDs, and nothing is
      // edited.
      int pos = data.locate(selection, 2, row, 1);

      if (pos > 0)
      {
        // get comment - convert spot-y to cr/lf
        String comment = data.raise(3, row, pos, 2).toString();
        EDynArray init_comment = new EDynArray();
        init_comment.set(1, comment);
        // Field 1 keeps the stored text and field 2 is the display form with value marks turned
        // into line breaks for the text area.
        init_comment.set(2, comment.replace('\u00fd', '\n'));
        init_comment.set(3, 0);

        StandardCommentInput commentInput = new StandardCommentInput(this, selection, init_comment);
        commentInput.showDialog();

        option_select = commentInput.getSelectedOption();
        EDynArray new_comment = commentInput.getComment();

        // On OK the text is written at the same position as its ID, so attributes 2 and 3 stay
        // aligned.
        if (option_select == StandardCommentInput.OK_OPTION)
          data.set(3, row, pos, new_comment.toString());
        else if (option_select == StandardCommentInput.DELETE_OPTION)
        {
          int result = EclipseOptionPane.showConfirmDialog("delete",
                                                           this,
                                                           "You are about to delete the comment '" + selection + "'. Continue?",
                                                           "Delete Comment",
                                                           EclipseOptionPane.YES_NO_OPTION,
                                                           EclipseOptionPane.QUESTION_MESSAGE);
          // A result of 6 is taken as the confirming answer; any other answer leaves the comment
          // in place.
          if (result==EclipseOptionPane.YES_OPTION)
          {
            // The ID and its text are deleted at the same position so the two attributes stay
            // paired.
            data.delete(2, row, pos);
            data.delete(3, row, pos);
          }
        }
      }
    }
    else super.actionPerformed(evt);
  }

 /**
  * tableRowChanged(TableRowEvent evt)
  * Listen for row changed events
  */
  public void tableRowChanged(TableRowEvent evt)
  {
    // The event row is zero based, so 1 is added to reach the record value position.
    int row = evt.getRow() + 1;

    // 0 = row added, 1 = row deleted
    if (evt.getType() == TableRowEvent.ROW_INSERTED)
    {
      // All three attributes get a value inserted at the same position so names, comment IDs and
      // comment texts stay on the same row.
      data.insert(1, row, "");
      data.insert(2, row, "");
      data.insert(3, row, "");
    }
    else if (evt.getType() == TableRowEvent.ROW_DELETED)
    {
      // All three attributes are deleted together so the rows after this one keep their names
      // paired with their comments.
      data.delete(1, row);
      data.delete(2, row);
      data.delete(3, row);
    }
  }

 /**
  * Listen for input events
  * Update data if required
  */
  public void inputValueChanged(TableInputChangeEvent evt)
  {
    int row = evt.getRow();

    // update process name only
    data.set(1, row + 1, table.getDisplayValueAt(row, 0));
  }

 /**
  * Get current record for updating.
  *
  * @return  new record to update.
  */
  public EDynArray getNewRecord()
  {
    // remove any blank entries
    for (int row = data.dcount(1); row > 0; row--)
    {
      // A row with a blank process name is dropped together with its comment IDs and texts.
      if (data.toString(1,row).isEmpty())
      {
        data.delete(1,row);
        data.delete(2,row);
        data.delete(3,row);
      }
    }

    return data;
  }

 /**
  * Get old record for updating.
  *
  * @return  old record to update.
  */
  public EDynArray getOldRecord()
  {
    return old_record;
  }

 /**
  * Save the processing codes to the control record
  *
  * @return  saveStatus - always 3 once the update has been attempted
  */
  protected int saveImpl()
  {
    Tools.updateRecord(this, CTRL_REC, getNewRecord(), getOldRecord(), false, "",
      "CONTROL", false, true);

    // The update result is not checked, so 3 is returned once the update call comes back.
    return 3;
  }

 /**
  * Editor for comments
  * you can cancel, OK or Delete a comment
  */
  private class StandardCommentInput extends ContentPane
  {

   /**
    * Field input
    */
    private TextAreaInput input;

   /**
    * Field parent
    */
    private ContentPane parent;

   /**
    * Field initial_comment
    */
    private EDynArray initial_comment;

   /**
    * Field ok_button
    */
    private EButton ok_button;

   /**
    * Field cancel_button
    */
    private EButton cancel_button;

   /**
    * Field delete_button
    */
    private EButton delete_button;

   /**
    * Standard comment input
    *
    * @param parent
    * @param title
    * @param initial_comment
    */
    public StandardCommentInput(ContentPane parent, String title, EDynArray initial_comment)
    {
      super("Standard Comments : " + title);
      this.parent = parent;
      this.initial_comment = initial_comment;
    }

   /**
    * Show the dialog
    */
    public void showDialog()
    {
      EclipseWindowController.showDialog(parent, this, true);
    }

   /**
    * Initialize contents
    */
    public void initContent()
    {
      setLayout(new BorderLayout());

      input = new TextAreaInput("comment_input", 4, 25);
      ok_button = new EButton("ok~button", "OK", 'O', this);
      cancel_button = new EButton("cancel~button", "Cancel", 'C', this);
      delete_button = new EButton("delete~button", "Delete", 'D', this);

      JPanel button_panel = new JPanel(new FlowLayout());
      button_panel.add(ok_button);
      button_panel.add(cancel_button);
      button_panel.add(delete_button);

      add(input, BorderLayout.CENTER);
      add(button_panel, BorderLayout.SOUTH);

      // The text area is given the whole comment array; getComment reads the edited text from
      // field 2.
      input.setValue(initial_comment);
    }

   /**
    * Return selected option
    *
    * @return selected option
    */
    public int getSelectedOption()
    {
      return option;
    }

   /**
    * Get comment that was entered
    *
    * @return new comment
    */
    public EDynArray getComment()
    {
      // Field 2 holds the edited text, which is lowered before being stored in a single sub-value
      // of the record.
      return input.getValue().lower(1,2);
    }

   /**
    * Listen for button events
    *
    * @param evt
    */
    public void actionPerformed(ActionEvent evt)
    {
      // get the name of the button pressed
      String action = evt.getActionCommand();

      if (action.equals("OK"))
      {
        option = OK_OPTION;
        closeWindow();
      }
      else if (action.equals("Cancel"))
      {
        option = CANCEL_OPTION;
        closeWindow();
      }
      else if (action.equals("Delete"))
      {
        option = DELETE_OPTION;
        closeWindow();
      }
    }

   /**
    * Field option
    */
    private int option = CANCEL_OPTION;

   /**
    * Constant OK_OPTION
    */
    public static final int OK_OPTION = 3;

   /**
    * Constant CANCEL_OPTION
    */
    public static final int CANCEL_OPTION = 0;

   /**
    * Constant DELETE_OPTION
    */
    public static final int DELETE_OPTION = 9999;
  }

}
