/*
 * Lets the user view or edit a two-column list of subledger IDs and descriptions, held in two
 * EDynArray objects passed to the constructor. When the frame opens, type "F" first fills those
 * arrays from the backend through a subroutine call and shows the table view-only, while other
 * types show the arrays as given. Edits to the ID column are cleaned of spaces, '*' and '~', and a
 * value repeated within a column is rejected. OK writes the table back into the same arrays, which
 * callers read through getIDs and getDescs.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SubledgerEntry extends ContentPane 
              implements TableInputChangeListener 
{

  /**
   * The arrays are kept by reference, so later calls to selIDs and save change the caller's own
   * objects.
   */
  public SubledgerEntry(String sl_type, String sl_file,
                        EDynArray sl_ids, EDynArray sl_descs)
  {
    this.sl_type = sl_type;
    this.sl_file = sl_file;
    this.sl_ids   = sl_ids;
    this.sl_descs = sl_descs;
  }

  public void initContent()
  {
    setLayout(new BorderLayout());

    createTable();

    JPanel table_panel = new JPanel(new BorderLayout());
    table_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
    
    JLabel label = table.getLineInfoComponent();
    LabelBorder border = new LabelBorder(table_panel, label, LabelBorder.BOTTOM_RIGHT);
    table_panel.setBorder(border);

    add(table.getScrollContainer(), BorderLayout.CENTER);

    JPanel button_panel = new JPanel();
    ok_button = new EButton("OK", OK, 'O', this);
    cancel_button = new EButton("Cancel", CANCEL, 'C', this);
    button_panel.add(ok_button);
    button_panel.add(cancel_button);
    add(button_panel, BorderLayout.SOUTH);
    
    // frameOpened applies the same "F" test to decide whether to load data from the backend.
    if (sl_type.equals("F"))
    {
      setViewOnly( true );
      setTitle("Subledger Entry  [View Only]");
    }
    else
    {
      setTitle("Subledger Entry");
    }

  }

  public void frameOpened(EclipseFrameEvent e)
  {
    if (sl_type.equals("F"))
    {
      // If loading throws, display is skipped and the error is both shown to the user and logged.
      try
      {
        selIDs();
        display();
      }
      catch (Exception ex)
      {
        String msg = "Error encountered while reading the subledger data.";
        String addlInfo = ErrorLogDialog.showDialog( this, msg, CLASS_NAME, ex );
        LOGGER.error( msg, ex, addlInfo );
      }
    }
    else
      display();

    // Defaults the result to CANCEL, so closing by any route other than a successful save reports
    // CANCEL; only save sets OK.
    setReturnValue(CANCEL);
  }

  protected void createTable()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createInputTableColumn( 
                "Subledger ID", new Validation("", "MCU"), 10, true, false, 15);
    cols[1] = TableColumnFactory.createInputTableColumn( 
                "Description", new Validation("", "MCU"), 35, true, false, 40);
    table = new EclipseTable(cols);
    table.addTableInputChangeListener( this );
    table.setEnterToTabMap();
    table.setGraphEnabled( false );

    addViewOnlyComponent( table );
  }

  protected void display()
  {
    // Entry i of each array goes into row i, with the ID in column 1 and the description in column
    // 2. Both arrays are read only up to the count of IDs, so extra descriptions are ignored.
    EDynArray e = new EDynArray();

    int ct = sl_ids.dcount(1);
    for (int i=1; i <= ct; i++)
    {
      e.set(i, 1, sl_ids.get(1, i));
      e.set(i, 2, sl_descs.get(1, i));
    }

    table.setData(e);

  }

  public void inputValueChanged( TableInputChangeEvent e )
  {
     int row = e.getRow();
     int col = e.getColumn();
     String new_id = e.getNewID();

     // Only the ID column is cleaned. Each forbidden character found shows its own message and is
     // stripped; e.g. "A B*1" becomes "AB1" after two messages.
     if (col == 0)
     {
       if (new_id.indexOf(' ') >= 0)
       {
         showMessage("Subledger ID may not contain spaces!");
         new_id = removeCharacter(new_id, ' ');
       }

       if (new_id.indexOf('*') >= 0)
       {
         showMessage("Subledger ID may not contains '*' character!");
         new_id = removeCharacter(new_id, '*');
       }

       if (new_id.indexOf('~') >= 0)
       {
         showMessage("Subledger ID may not contain '~' character");
         new_id = removeCharacter(new_id, '~');
       }
     }


     // Both columns are checked for duplicates, and dup_pos is the 1-based line of the clash, used
     // as is in the message.
     int dup_pos = duplicated(new_id, row, col);

     if (dup_pos > 0)
     {
        String old_id = e.getOldID();
        String err_msg;
        if (col == 0)
          err_msg = "Subledger ID "+ new_id + " already exists on line " + dup_pos + " !";
        else
          err_msg = "Subledger description exists on line " + dup_pos + " !";

        EclipseOptionPane.showErrorMessage("inputValueChanged", this, err_msg );

        // On a duplicate the cell is reset to its value from before the edit and reselected, so
        // the user can retype it.
        table.setValueAtAbsolute(old_id,row,col,false);
        table.selectCellAt(row,col);
     }
     else
     {
       table.setValueAtAbsolute(new_id,row,col,false);
     }
  }

  /**
   * Returns the 1-based line of the first other row whose value in column col equals id, or -1
   * when id is empty or nothing matches. For example, typing "X" in row 2 when row 0 holds "X"
   * returns 1. Blank values never count as duplicates, so any number of blank rows is allowed.
   */
  private int duplicated(String id, int row, int col)
  {
    if (id.length() == 0)
    {
      return -1;
    }

    int ct = table.getRowCount();
    for (int i=0; i< ct; i++)
    {
      if (row == i) continue;

      if ( id.equals(table.getIDValueAt(i,col)) )
      { return i+1;  }
    }

    return -1;
  }

  private String removeCharacter(String s, char val)
  {
    String result = "";
    char[] arr = s.toCharArray();

    for (int i=0; i < arr.length; i++)
    {
        if (arr[i] != val)
          result += arr[i];
    }

    return result;
  }

  public EDynArray getIDs()
  {
    return sl_ids;
  }

  public EDynArray getDescs()
  {
    return sl_descs;
  }

  /**
   * Both arrays are cleared first, so a view-only save returns true with them empty and the result
   * still CANCEL.
   */
  protected boolean save()
  {
    sl_ids.clearValue();
    sl_descs.clearValue();

    if (isViewOnly())
      return true;
    else
    {
      int ct = table.getRowCount();
      for (int row =0; row < ct; row++)
      {
        String id = table.getIDValueAt(row, 0);
        String desc =  table.getIDValueAt(row, 1);

        // Rows with neither an ID nor a description are skipped. A row holding only one of them
        // stops the save at that row's empty cell.
        if ( (id.length() > 0) || (desc.length() > 0)  )
        {
          String err = null;
          int col = 0;

          if (id.length() == 0)
            err = "Every description must have an ID!";

          if (desc.length() == 0)
          {
            err = "Every ID must have a description!";
            col = 1;
          }

          if (err != null)
          {
            // Clearing again drops the pairs already copied from earlier rows, and returning false
            // keeps the window open.
            sl_ids.clearValue();
            sl_descs.clearValue();

          EclipseOptionPane.showErrorMessage("save", this, err );
            table.selectCellAt(row, col);

            return false;
          }

          sl_ids.set(1, -1, id );
          sl_descs.set(1, -1, desc);
        }
      }
    }

    setReturnValue(OK);

    return true;
  }

  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source == ok_button)
    {
      // On OK the window closes only when save accepted every row.
      if (save())
      {
        closeWindow();
      }
    }
    else if (source == cancel_button)
    {
      closeWindow();
    }
  }

  private void selIDs() throws SessionException
  {
    EclipseSubroutine sub;

    // The subroutine takes the file in argument 0 and returns IDs in 1, descriptions in 2 and an
    // error message in 3. An empty message means success.
    sub = new EclipseSubroutine("JAVA.SUBLEDGER.SEL.IDS", 4);
    sub.setArg(0, sl_file);
    sub.call();

    String err_msg  = sub.getArg(3);

    if (err_msg.length() == 0)
    {
      sl_ids.setValue(sub.getArg(1));
      sl_descs.setValue(sub.getArg(2));
    }
    else
    {
      // On error the arrays keep their previous contents.
      EclipseOptionPane.showErrorMessage("selIDs", this, err_msg );
    }
  }

  private static final String CLASS_NAME = SubledgerEntry.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  public static final String OK = "OK" ;
  public static final String CANCEL = "CANCEL";

  private String sl_type;
  private String sl_file;
  private EDynArray sl_ids;
  private EDynArray sl_descs;

  private EclipseTable table;

  private EButton ok_button;
  private EButton cancel_button;

}
