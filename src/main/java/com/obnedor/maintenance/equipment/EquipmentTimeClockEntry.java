/*
 * Lists, edits, adds and deletes equipment time clock lines for a date range and selection
 * criteria. Lines are loaded through the JAVA.EQUIP.TCLOCK.DATA subroutine and saved through
 * JAVA.EQUIP.TCLOCK.UPD. getData runs when the frame opens, on Update, on the selection dialog's
 * OK and after the detail dialog, replacing the table rows, the per-row notes and the LINE.XREF
 * cross-references and clearing the pending deletion lists. Deleting a stored row (one with a
 * positive LINE.XREF) or changing its user or date queues its reference and a user~date key in
 * del_data and del_data_keys, which saveData sends with the table rows. Notes live apart from the
 * table in note_values, indexed by row plus one, and the changed flag drives the save prompt on
 * close.
 */
package com.obnedor.maintenance.equipment;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.ThreadManager;
import com.obnedor.Tools;
import com.obnedor.addon.timeclock.TimeClockDetail;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
* Equipment Time Clock Entry Screen
* 
*/
public class EquipmentTimeClockEntry extends ContentPane 
    implements TableInputChangeListener
{

  /**
  * Perform one time initialization
  */
  public void frameOpened(EclipseFrameEvent e)
  {
    // Level 2 and above may edit, and level 2 is further barred from setting a line to its own
    // user ID in inputValueChanged; below 2 the screen is view-only.
    level=Authorization.getLevel("TIME.CLOCK.ADJUST");
    if (level<2) view_only=true;
    setViewOnly(view_only);
    // Relies on start_date, end_date and table already being built by initContent.
    getData();
  }

  /**
   * Create top information panel
   */
  protected JPanel createTop()
  {
    start_date=new DateInput("start_inp");
    start_date.setPreferredWidth(12);
    end_date=new DateInput("end_inp");
    end_date.setPreferredWidth(12);
    new StartEndDateVerifier(start_date,end_date,this);

    JPanel p=new JPanel(new GridBagLayout());
    GridBagConstraints gc=Tools.createConstraints();
    gc.gridy=0;
    p.add(new JLabel("Start Date"),gc);
    gc.gridx++;
    gc.weightx=1.0;
    p.add(start_date,gc);
    gc.gridx++;
    gc.weightx=0.0;
    p.add(new JLabel("End Date"),gc);
    gc.gridx++;
    gc.weightx=1.0;
    p.add(end_date,gc);
    // Skips one grid column before the Update button, which is centered at its natural size rather
    // than stretched.
    gc.gridx+=2;
    gc.weightx=0.0;
    gc.anchor=gc.CENTER;
    gc.fill=gc.NONE;
    p.add(new EButton("update_btn","Update",'P',this),gc);
    p.setBorder(BorderFactory.createTitledBorder(""));

    // Only the date inputs are disabled in view-only mode, so the Update button can still reload.
    addViewOnlyComponent(start_date);
    addViewOnlyComponent(end_date);

    return p;

  }

  /**
   * Create Table
   */
  protected void createTable()
  {
    EclipseTableColumn cols[]=new EclipseTableColumn[6];
  
    cols[0]=TableColumnFactory.createInputTableColumn("User ID",
      new Validation("S:VERF.USER.ID","MCU"),-1,false,false,true,8);
    cols[1]=TableColumnFactory.createDateColumn("Date",true,8);
    cols[2]=TableColumnFactory.createInputTableColumn("Code",
      new Validation("C:VALID.ADJ.CODES",""),-1,false,false,true,8);
    cols[3]=TableColumnFactory.createNumberColumn("Hours",
      2,2,true,true,false,false,4);
    cols[4]=TableColumnFactory.createInputTableColumn("Equip ID",
      new Validation("EQUIPMENT,1","MCU"),-1,false,false,true,8);
    // The Note column holds a 0/1 flag drawn as an icon; its editor opens the note dialog instead
    // of accepting typed text.
    cols[5]=new EclipseTableColumn("Note",new NoteCellEditor(),
      new ImageBooleanCellRenderer(ImageLoader.getImageIcon("note.gif")),null,true,5);

    table=new EclipseTable(cols)
    {
      // Marks the screen changed and, for a stored row with a positive LINE.XREF, puts its
      // reference and user~date key at the next free slot of the deletion lists so saveData can
      // pass them on.
      public void deleteRow(int row)
      {
        changed=true;
        if (Tools.uniInt(getAdditionalData("LINE.XREF",row))>0)
        {
          int ct=del_data.dcount()+1;
          del_data.set(ct,getAdditionalData("LINE.XREF",row));
          del_data_keys.set(ct,getIDValueAt(row,0)+"~"+getIDValueAt(row,1));
        }
        // Shift the stored notes up so they stay aligned with the remaining rows.
        int n=note_values.dcount();
        // Deleting row r moves each note from slot i+1 down to slot i from slot r+1 on; with three
        // notes and row 0 deleted, slots 1 and 2 take the old 2 and 3, and slot 3 is then cleared.
        for(int i=row+1;i<n;i++)
          note_values.set(i,Tools.lower(note_values.raiseString(i+1,1)));
        if (row+1<=n) note_values.set(n,"");
        super.deleteRow(row);
      }
    };
    table.setEditabilityVerifier(new EditabilityVerifier()
    {
      public boolean verifyEditability(int row,int col)
      {
        // A viewer can still open the Note column, whose dialog is then shown view-only.
        if (view_only) return col==5;
        return true;
      }
    });
    table.addTableInputChangeListener(this);
    table.addPopupItem("Time Clock Detail",this,true);
    table.addPopupItem("Edit Notes",this,false);
    table.setHelpID("equipmentTable");
  }

  /**
   * Initialize content pane
   */
  public void initContent()
  {
    // The table is built first because the status bar below takes its line info component.
    createTable();
    EclipseStatusBar bar=new EclipseStatusBar();
    bar.add("",new JLabel(),0.5);
    bar.add("",getViewOnlyLabel(),0.3);
    bar.add("",table.getLineInfoComponent(),0.2);

    setLayout(new BorderLayout());
    add(createTop(),BorderLayout.NORTH);
    add(table.getScrollContainer(),BorderLayout.CENTER);
    add(bar,BorderLayout.SOUTH);

    setTitle("Equipment Time Clock Entry");
  }

  /**
   * Has external menus
   */
  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * Create external menus
   */
  public Component[] getExternalMenus()
  {
    EMenu []menus=new EMenu[2]; 
 
    menus[0]=new EMenu("File",'F',this,this);
    menus[0].addItem("Save",KeyEvent.VK_S,KeyEvent.VK_S,this,true,true);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1]=new EMenu("Edit",'E',this,this);
    menus[1].addItem("Select Criteria",KeyEvent.VK_S,0,this);
    menus[1].addItem("Edit Notes",KeyEvent.VK_N,KeyEvent.VK_N,this);
    menus[1].addItem("Time Clock Detail",KeyEvent.VK_T,0,this);

    return menus;
  }


  /**
   * Cell editor for the Note column that opens the note dialog on a mouse press or an Edit Notes
   * action and reports whether the row has a note as "1" or "0". The text field only shows
   * placeholder text and cannot be typed into. getTableCellEditorComponent records the row and the
   * current flag, and run edits the note and then stops editing so the table takes the new flag.
   */
  private class NoteCellEditor extends DefaultCellEditor
    implements Runnable
  {
    private int row;
    private boolean value;

    public NoteCellEditor()
    {
      super(new JTextField("Editing..."));
      ((JTextField)editorComponent).setEditable(false);
    }

    public Component getTableCellEditorComponent(JTable table,Object value,
      boolean isSelected,int row,int col)
    {
      this.row=row;
      this.value=Tools.uniBoolean(value);
      return editorComponent;
    }
    public Object getCellEditorValue()
    {
      return value?"1":"0";
    }

    public boolean isCellEditable(EventObject evt)
    {
      // Only a mouse press or an action with the command Edit Notes starts editing; keystrokes and
      // any other event return false.
      boolean b=(evt instanceof MouseEvent)?
        ((MouseEvent)evt).getID()==MouseEvent.MOUSE_PRESSED:false;
      boolean b2=(evt instanceof ActionEvent)?
        ((ActionEvent)evt).getActionCommand().equals("Edit Notes"):false;
      return (b||b2);
    }

    public boolean shouldSelectCell(EventObject evt)
    {
      // The note dialog is run as a ThreadManager job named NoteEditor, not inside this call.
      if (isCellEditable(evt))
        ThreadManager.startJob("NoteEditor",this);
      return true;
    }
    public void run()
    {
      // value becomes true when the row holds a note after the dialog, which getCellEditorValue
      // then reports.
      value=editNote(row);
      fireEditingStopped();
    }
  }

  /**
  * Edit note
  */
  private boolean editNote(int row)
  {
    // Returns whether the row has a note once the dialog closes; an out-of-range row returns false
    // without showing anything.
    if (row<0||row>=table.getRowCount()) return false;
    TextAreaDialog note_dialog=new TextAreaDialog("editNote",10,40);
    String note=note_values.raiseString(row+1,1);
    note_dialog.setTitle("Notes ");
    note_dialog.setID(note);
    note_dialog.setViewOnly(view_only);
    String ret_val=EclipseWindowController.showDialog(this,note_dialog,true);
    if (ret_val.equals("OK"))
    {
      // On OK the typed text is stored through Tools.lower, as deleteRow does for note_values, and
      // an empty note yields false.
      note_values.set(row+1,Tools.lower(note_dialog.getID()));
      if (note_dialog.getID().equals(""))
        return false;
    }
    else
    {
      // On any other answer the stored note is kept, so the result is whether it was already
      // non-empty.
      if (note.equals("")) return false;
    }
    return true;
  }

  /**
  * Get Data
  */
  private void getData()
  {
    EclipseSubroutine sub=new EclipseSubroutine(
      "JAVA.EQUIP.TCLOCK.DATA",7);

    // Arguments 0 to 2 carry start date, end date and criteria in; after the call 0 and 1 hold the
    // dates back, 3 an error text, 4 the rows, 5 the notes and 6 the line cross-references.
    sub.setArg(0,start_date.getID());
    sub.setArg(1,end_date.getID());
    sub.setArg(2,sel_criteria);

    try
    {
      sub.call();
  
      EDynArray data=new EDynArray(sub.getArg(4));
      String error=sub.getArg(3);

      String st=sub.getArg(0);
      String ed=sub.getArg(1);
      EDynArray line_xref=new EDynArray(sub.getArg(6));
      // Notes and returned dates are applied before the error check, so they are taken even when
      // an error comes back.
      note_values.setValue(sub.getArg(5));

      start_date.setID(st);
      end_date.setID(ed);

      if (!error.equals(""))
      {
        EclipseOptionPane.showErrorMessage("getData",this,error);
        // Closes only when TIME CLOCK appears after the first character of the message.
        if (error.indexOf("TIME CLOCK")>0)
          closeWindow();
      }
      else
      {
        // Each successful load starts empty deletion lists and attaches the cross-references to
        // the rows under the LINE.XREF key.
        del_data=new EDynArray();
        del_data_keys=new EDynArray();
        table.setData(data,true,"LINE.XREF",line_xref);
      }
    }
    catch (Exception ex)
    {
      // Failures are only logged; the table and deletion lists keep their previous contents.
      LOGGER.error("Failed to complete call to subroutine JAVA.EQUIP.TCLOCK.DATA.", ex);
    }
  }

  /**
  * Action Performed
  */
  public void actionPerformed(ActionEvent e)
  {
    String cmd=e.getActionCommand();

    if (cmd.equals("Exit"))
      closeWindow();
    else if (cmd.equals("Time Clock Detail"))
      timeClockDetail();
    else if (cmd.equals("Update"))
      getData();
    else if (cmd.equals("Save"))
    {
      // changed is reset only when okToSave lets the save go ahead.
      if (okToSave())
      {
        saveData(); 
        changed=false;
      }
    }
    else if (cmd.equals("Edit Notes"))
    {
      int row=table.getSelectedRow();
      // Targets the last column, which is the Note column as built in createTable; run() is called
      // directly once editCellAt accepts the action event.
      int col=table.getColumnCount();
      if (table.editCellAt(row,col-1,e))
        ((NoteCellEditor)table.getCellEditor(row,col-1)).run();
    }
    else if (cmd.equals("Select Criteria"))
    {
      // The inner dialog writes the outer dates and criteria and reloads on OK.
      EquipTimeClockSel sel=new EquipTimeClockSel();
      EclipseWindowController.showDialog(this,sel,true);
    }
  }

  /**
  * Input Value Changed
  */
  public void inputValueChanged(TableInputChangeEvent e)
  {
    changed=true;

    int row=e.getRow();
    int col=e.getColumn();
    String new_id=e.getNewID();
    String old_id=e.getOldID();

    switch (col)
    {
      case 0:
        // At exactly level 2 a line may not be given the session user's ID; the old value is put
        // back.
        if (level==2&&e.getNewID().equals(EclipseSession.getUserID()))
        {
          EclipseOptionPane.showErrorMessage("inputValueChanged1",this,
            "You do not have authority to edit your own entries");
          table.setValueAtAbsolute(old_id,row,col,false);
          return;
        }

        // Attribute 1 of the criteria is the user list; when it is non-empty the new ID must be
        // one of its values, Tools.locate giving a position below 1 when absent.
        EDynArray selected_users=sel_criteria.get(1);
        if (!selected_users.toString().equals(""))
        {
          int pos=Tools.locate(new_id,selected_users,1,0);
          if (pos<1)
          {
            // list the selected users with value marks shown as commas
            EclipseOptionPane.showErrorMessage("inputValueChanged2",this,
              "User restricted to selected list :"+
              selected_users.toString().replace('\u00fd',','));
            table.setValueAtAbsolute(old_id,row,col,false);
            return;
          }
        }
        // Changing the user of a stored row queues the old user~date key and its reference for
        // deletion and clears the reference, so the row no longer points at the stored line.
        if (Tools.uniInt(table.getAdditionalData("LINE.XREF",row))>0)
        {
          del_data_keys.set(-1,old_id+"~"+table.getIDValueAt(row,1));
          del_data.set(-1,table.getAdditionalData("LINE.XREF",row));
          table.setAdditionalData("LINE.XREF","",row);
        }
        break;
      case 1:
        // Date IDs are compared as integers with both ends inclusive: with start 100 and end 130,
        // 130 is accepted and 131 is rejected and reverted.
        int new_date=Tools.uniInt(new_id);
        int start=Tools.uniInt(start_date.getID());
        int end=Tools.uniInt(end_date.getID());
        if (!(new_date<=end&&new_date>=start))
        {
          EclipseOptionPane.showErrorMessage("inputValueChanged3",this,
            "Date must be in the interval of start and end dates");
          table.setValueAtAbsolute(old_id,row,col,false);
          return;
        }
        // Same detaching as for the user column, the key built from the current user and the old
        // date.
        if (Tools.uniInt(table.getAdditionalData("LINE.XREF",row))>0)
        {
          del_data_keys.set(-1,table.getIDValueAt(row,0)+"~"+old_id);
          del_data.set(-1,table.getAdditionalData("LINE.XREF",row));
          table.setAdditionalData("LINE.XREF","",row);
        }
        break;
    }
  }

  /**
  * Check if ok to save
  */
  private boolean okToSave()
  {
    boolean found=false;
    int row_sv=0;
    // Checks every row but the last, columns 0 to 4 (the note is optional); setting i past the row
    // count ends the outer loop at the first gap, and row_sv is the 0-based index shown.
    for(int i=0;i<table.getRowCount()-1;i++)
    {
      for(int j=0;j<=4;j++)
        if (table.getIDValueAt(i,j).toString().equals(""))
        {
          found=true;
          row_sv=i;
          i=table.getRowCount()+10;
          break;
        }
    }
    if (found)
    {
      int op=EclipseOptionPane.showConfirmDialog("okToSave",this,
        "In complete data found at row "+row_sv+" Data on this row "+
        "will not be saved\nDo you want to continue?",getTitle(),EclipseOptionPane.YES_NO_OPTION);
      // Only an explicit No stops the save; any other answer returns true.
      if (op==EclipseOptionPane.NO_OPTION)
        return false;
    }
    return true;
  }

  /**
  * Save the data
  */
  protected void saveData()
  {
    EDynArray users=new EDynArray();
    EDynArray dates=new EDynArray();
    EDynArray tc_data=new EDynArray();

    // Rows go 1-based into parallel arrays, skipping the final table row; tc_data attribute 1 is
    // the code, 2 seconds, 3 the note at the same index in note_values and 5 the equipment ID.
    for(int i=0;i<table.getRowCount()-1;i++)
    {
      users.set(i+1,table.getIDValueAt(i,0));
      dates.set(i+1,table.getIDValueAt(i,1));

      tc_data.set(i+1,1,table.getIDValueAt(i,2));
      // Hours become seconds by dividing the ID by 100 and then multiplying by 3600 in integer
      // arithmetic, so an ID of 250 gives 2 and then 7200.
      tc_data.set(i+1,2,""+Tools.uniInt(table.getIDValueAt(i,3))/100*3600);
      tc_data.set(i+1,5,table.getIDValueAt(i,4));
      tc_data.set(i+1,3,note_values.get(i+1));
    }

    EDynArray line_xref=table.getAdditionalData("LINE.XREF");

    EclipseSubroutine sub=new EclipseSubroutine(
      "JAVA.EQUIP.TCLOCK.UPD",6);

    sub.setArg(0,users);
    sub.setArg(1,dates);
    sub.setArg(2,tc_data);
    sub.setArg(3,line_xref);
    // Lines queued by deleteRow and inputValueChanged go with their user~date keys at matching
    // positions.
    sub.setArg(4,del_data);
    sub.setArg(5,del_data_keys);
    try
    {
      sub.call();
    }
    catch (Exception ex)
    {
      // Failures are only logged; the Save path still clears changed afterwards.
      LOGGER.error(this, ex);
    }
  }

  /**
  * Window is closing
  */
  public boolean windowCloseAllowed()
  {
    int op;
    // Yes saves only if okToSave agrees, No discards and allows closing, and any other answer
    // keeps the window open.
    if (changed)
    {
      op=EclipseOptionPane.showSaveDialog(this);
      if (op==EclipseOptionPane.YES_OPTION)
      {
        if (okToSave())
        {
          saveData(); 
          return true;
        }
        else return false;
      }
      else if (op==EclipseOptionPane.NO_OPTION)
      {
        changed=false;
        return true;
      }
      else return false;
    }
    return true;
  }

  /**
  * Display Time Clock Detail 
  */
  private void timeClockDetail()
  {
    int row=table.getSelectedRow();
    // Needs a selected row inside the table and a non-empty user ID, otherwise it beeps and
    // returns.
    if (row<0||row>table.getRowCount()-1)
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    String user_id=table.getIDValueAt(row,0);
    if (user_id.equals(""))
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    TimeClockDetail detail=new
      TimeClockDetail(user_id,start_date.getID(),end_date.getID());
    EclipseWindowController.showDialog(this,detail,true);
    // Reloads once the modal detail dialog closes, replacing the table rows.
    getData();
  }


  /**
   * Modal selection dialog over the outer pane's date range and four criteria attributes: 1 users,
   * 2 codes, 3 departments and 4 equipment IDs. As an inner class it reads and writes the outer
   * start_date, end_date and sel_criteria directly. OK copies its fields back and calls getData
   * before closing, while Cancel closes with nothing changed.
   */
  public class EquipTimeClockSel extends ContentPane
  {
    private DateInput start_field;
    private DateInput end_field;
    private InputField code_field;
    private InputField user_field;
    private InputField depart_field;
    private InputField equip_field;

    public EquipTimeClockSel()
    {
      super("Equipment Time Clock Selection Criteria");
    }

    public void initContent()
    {
      start_field=new DateInput("");
      end_field=new DateInput("");
      code_field=new InputField("",new Validation("C:VALID.ADJ.CODES",""),-1,true,"Codes","");
      user_field=new InputField("",new Validation("S:VERF.USER.ID","MCU"),-1,true,"Users","");
      depart_field=new InputField("",new Validation("C:VALID.DEPT",""),-1,true,"Departments","");
      equip_field=new InputField("",new Validation("EQUIPMENT,1","MCU"),-1,true,"Equipment IDs","");
      user_field.setValue(sel_criteria.toString(1));
      code_field.setValue(sel_criteria.toString(2));
      depart_field.setValue(sel_criteria.toString(3));
      equip_field.setValue(sel_criteria.toString(4));

      start_field.setID(start_date.getID());
      end_field.setID(end_date.getID());

      start_field.setPreferredWidth(12);
      new StartEndDateVerifier(start_field,end_field,this);

      InputPanel pane=new InputPanel();
      pane.add("Start Date",start_field);
      pane.add("End Date",end_field);
      pane.add("User ID",user_field);
      pane.add("Code",code_field);
      pane.add("Department",depart_field);
      pane.add("Equipment ID",equip_field);
 
      JPanel p=new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
      p.add(new EButton("","OK",'O',this));
      p.add(new EButton("","Cancel",'C',this));
      setLayout(new BorderLayout());
      add(pane,BorderLayout.CENTER);
      add(p,BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand().equals("Cancel"))
        closeWindow();
      else if (e.getActionCommand().equals("OK"))
      {
        // The outer inputs and criteria are set before getData so the reload uses the new values.
        start_date.setID(start_field.getID());
        end_date.setID(end_field.getID());
        sel_criteria.set(1,user_field.getID());
        sel_criteria.set(2,code_field.getID());
        sel_criteria.set(3,depart_field.getID());
        sel_criteria.set(4,equip_field.getID());
        getData();
        closeWindow();
      }
    }
  }

  private EclipseTable table;
  private DateInput start_date;
  private DateInput end_date;
  /**
   * Set by edits and deletions and cleared after Save or a No at close; it gates the save prompt
   * in windowCloseAllowed.
   */
  private boolean changed;
  /**
   * Selection criteria sent as argument 2 of the load: attribute 1 users, 2 codes, 3 departments,
   * 4 equipment IDs.
   */
  private EDynArray sel_criteria=new EDynArray();
  /**
   * Note text for each row at row index plus one, loaded with the rows and sent as tc_data
   * attribute 3.
   */
  private EDynArray note_values=new EDynArray();
  /**
   * Authorization level for TIME.CLOCK.ADJUST; below 2 is view-only and exactly 2 bars editing
   * lines to one's own user ID.
   */
  private int level;
  /**
   * Cross-references of stored lines to delete, kept position for position with del_data_keys,
   * which holds their user~date keys; both are reset on each successful load.
   */
  private EDynArray del_data=new EDynArray();
  private EDynArray del_data_keys=new EDynArray();

  private static final Logger LOGGER = Logger.getLogger(EquipmentTimeClockEntry.class);
}
