/*
 * Edits one user's three territory lists (reporting, viewable, editable) in a single two-column
 * table that shows whichever list the radio buttons select. initContent builds the controls and
 * copies the five territory fields from the Initials record into working arrays, and frameOpened
 * then loads mode 1. Each mode switch first saves the table into the list of the mode being left
 * (updateSelection, keyed by prev_mode), then loads the new list with descriptions from
 * GET.TERR.DESCS. Per-mode override and all-territories flags sit at position (1, mode) of two
 * flag arrays. OK writes everything back to the record only when something changed and the pane is
 * not view-only, while Cancel discards.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class AuthorizedTerritoriesMaint extends ContentPane
    implements ActionListener, TableInputChangeListener, TableRowListener
{
  // Modes: 1 = reporting, 2 = viewable, 3 = editable

  public AuthorizedTerritoriesMaint(Initials user)
  {
    // Only stores the record; the controls and working arrays are created later in initContent, so
    // the other methods depend on that having run.
    this.user = user;
  }

  @Override
public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();
    // OK saves before closing; update itself skips the save when nothing changed or the pane is
    // view-only.
    if(cmd.equals("OK")){
      update();
      closeWindow();
    }
    else if(cmd.equals("Cancel")){
      closeWindow();
    }

    else if(cmd.equals("Reporting")){
      // Each radio button passes its mode number, and toggleSelection saves the outgoing mode's
      // table before loading the new one.
      toggleSelection(1);
    }
    else if(cmd.equals("Viewable")){
      toggleSelection(2);
    }
    else if(cmd.equals("Editable")){
      toggleSelection(3);
    }
    else if(cmd.equals("Override Automatic Build")){
      // The override flag is read from the box only when the mode is saved, so here just the dirty
      // flag is set.
      changed = true;
    }
    else if(cmd.equals("Authorized for All Territories")){
      // Unchecking marks that the list must come back from the stored record, because the table
      // was emptied while the box was checked; reloading the same mode then saves the flags and
      // redraws the table.
      if(!((EclipseCheckBox)ev.getSource()).isSelected()){
        allBoxUnchecked = true;
      }
      changed = true;
      toggleSelection(prev_mode);
    }
  }

  @Override
public void inputValueChanged(TableInputChangeEvent ev)
  {
    String id = ev.getNewID();
    String old_id = ev.getOldID();
    int row = ev.getRow();
    int col = ev.getColumn();

    int ct = table.getRowCount();

    // Only a non-empty ID in the ID column is checked; clearing an ID or editing another column
    // just marks the data changed.
    if(!id.equals("") && col == 0){
      for(int i=0; i<ct; i++){
        // A duplicate is rejected by restoring the previous ID and returning before changed is
        // set; the message row is 1-based, so a clash with index 0 reports row 1.
        if(i != row && table.getIDValueAt(i,0).equals(id)){
          EclipseOptionPane.showErrorMessage("inputValueChanged",this,id+" already exists at row "+(i+1)+".");
            table.setValueAtAbsolute(old_id, row, 0, false);
          return;
        }
      }
      // Field 1 of the TERRITORY record fills the read-only description column; a missing record
      // leaves the old description in place.
      EDynArray desc = Tools.readRecord("TERRITORY", id, 1);
      if(desc != null){
        table.setValueAtAbsolute(desc.toString(), row, 1, false);
      }
    }
    changed = true;
  }

  @Override
public void tableRowChanged(TableRowEvent ev)
  {
    // Only deletions count as a change here; input edits arrive separately through
    // inputValueChanged.
    if(ev.getType() == TableRowEvent.ROW_DELETED){
      changed = true;
    }
  }

  protected void toggleSelection(int mode)
  {
    // Must run before prev_mode is reassigned below, since it writes the table back into the list
    // of the mode being left.
    updateSelection();

    EDynArray data = null;

    // Reporting uses a different validation string from viewable and editable, which share one; a
    // mode outside 1 to 3 leaves the table and validation untouched but still reads the flags.
    switch (mode) {
      case 1 :

        terr_validation.setValidationString("S:VERF.ALL.TERR,ALL");
        data = getTerritoryDescriptions(report_terrs);
        table.setData(data);

        break;

      case 2 :

        terr_validation.setValidationString("S:VERF.ALL.PRI.TERR");
        data = getTerritoryDescriptions(view_terrs);
        table.setData(data);

        break;

      case 3 :

        terr_validation.setValidationString("S:VERF.ALL.PRI.TERR");
        data = getTerritoryDescriptions(edit_terrs);
        table.setData(data);

        break;
    }

    override_box.setSelected(terr_flags.toBoolean(1, mode));
    all_box.setSelected(all_flags.toBoolean(1, mode));

    // With all territories authorized the list is hidden and locked; the stored list becomes empty
    // only when updateSelection next saves this mode.
    if(all_box.isSelected()){
      table.setData(new EDynArray());
      table.setEditable(false);
    }
    else{
      table.setEditable(true);
    }

    // Records which list the table now holds, for the next updateSelection.
    prev_mode = mode;
  }

  protected void updateSelection()
  {
    // Nothing is written back when the pane is view-only or no edit was seen, so the working lists
    // keep their loaded values.
    if(view_only || !changed){
      return;
    }

    EDynArray data = new EDynArray();
    // When all territories are authorized, the empty array is stored instead of the table
    // contents.
    if(!all_box.isSelected()){
      data = table.getData();
      int ct = data.dcount();
      // Walks rows from last to first so deleting a blank row does not shift rows still to be
      // visited; kept rows drop the description column and positions 3 then 2 of the ID cell,
      // highest first, leaving the bare ID.
      for(int i=ct; i>=1; i--){
        if(data.get(i,1).equals("")){
          data.delete(i);
        }
        else{
          data.delete(i,2);
          data.delete(i,1,3);
          data.delete(i,1,2);
        }
      }
      // lower(1) is the counterpart of the raise(1) in getTerritoryDescriptions, turning the row
      // list back into the stored field shape.
      data = data.lower(1);
    }

    switch (prev_mode) {
      case 1 :

        // After the all box is unchecked the table is empty, so the list is restored from the user
        // record instead of the table; the flag is cleared so the next save uses the table again.
        if(allBoxUnchecked){
          report_terrs.setValue(user.getField(Initials.REPORT_TERRS));
          allBoxUnchecked = false;
        }
        else{
          report_terrs.setValue(data);
        }
        break;

      case 2 :

        if(allBoxUnchecked){
          view_terrs.setValue(user.getField(Initials.VIEWABLE_TERRS));
          allBoxUnchecked = false;
        }
        else{
          view_terrs.setValue(data);
        }
        break;

      case 3 :

        if(allBoxUnchecked){
          edit_terrs.setValue(user.getField(Initials.EDITABLE_TERRS));
          allBoxUnchecked = false;
        }
        else{
          edit_terrs.setValue(data);
        }
        break;
    }

    // Both flags are saved for the outgoing mode after its list, so toggleSelection can then set
    // the boxes for the next mode.
    terr_flags.set(1,prev_mode,override_box.isSelected());

    all_flags.set(1,prev_mode,all_box.isSelected());
  }

  protected EDynArray getTerritoryDescriptions(EDynArray in_terrs)
  {
    EDynArray terrs = new EDynArray(in_terrs.clone());

    try{
      // Argument 0 carries the IDs in and argument 1 brings back descriptions, the one for the
      // i-th ID being value i of field 1; after raise(1) each ID is its own row and gets its
      // description in column 2.
      EclipseSubroutine sbr = new EclipseSubroutine("GET.TERR.DESCS",2);
      sbr.setArg(0, terrs);
      sbr.call();
      EDynArray descs = new EDynArray(sbr.getArg(1));

      terrs = terrs.raise(1);

      int ct = terrs.dcount();
      for(int i=1; i<=ct; i++){
        terrs.set(i, 2, descs.get(1,i));
      }
    }
    catch(Exception e){
      // On failure the error is shown and logged and the IDs are returned without some or all
      // descriptions, so the table still loads.
      String msg = "Error encountered while calling GET.TERR.DESCS.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }

  return terrs;
  }

  protected void update()
  {
    if(!changed || view_only){
      return;
    }

    // Saves the current mode's table first; lists for modes never opened keep their loaded values
    // when all five are copied to the record.
    updateSelection();

    user.setField(Initials.TERRITORY_FLAGS,terr_flags);
    user.setField(Initials.REPORT_TERRS,report_terrs);
    user.setField(Initials.VIEWABLE_TERRS,view_terrs);
    user.setField(Initials.EDITABLE_TERRS,edit_terrs);
    user.setField(Initials.ALL_TERRS_FLAGS,all_flags);
  }

  @Override
public void frameOpened(EclipseFrameEvent ev)
  {
    // Loads the reporting list to match the radio button selected in initContent.
    toggleSelection(1);

    viewOnlyLabel.setText(view_only ? "View Only" : "");
  }

  @Override
public void initContent()
  {
    reporting_button = new EclipseRadioButton("reporting_button","Reporting");
    viewable_button  = new EclipseRadioButton("viewable_button","Viewable");
    editable_button  = new EclipseRadioButton("editable_button","Editable");

    ButtonGroup bg = new ButtonGroup();
    bg.add(reporting_button);
    bg.add(viewable_button);
    bg.add(editable_button);

    reporting_button.setSelected(true);

    override_box = new EclipseCheckBox("override_box","Override Automatic Build");
    all_box      = new EclipseCheckBox("all_box","Authorized for All Territories");

    reporting_button.addActionListener(this);
    viewable_button.addActionListener(this);
    editable_button.addActionListener(this);

    override_box.addActionListener(this);
    all_box.addActionListener(this);

    // toggleSelection replaces this validation string on every mode load.
    terr_validation = new Validation("VERF.ALL.TERR,ALL","MCU");

    EclipseTableColumn columns[] = new EclipseTableColumn[2];
    columns[0] = TableColumnFactory.createInputTableColumn("Terr ID",terr_validation,10,false,false,true,15);
    columns[1] = TableColumnFactory.createReadOnlyColumn("Territory",false,35);

    table = new EclipseTable(columns);
    table.addTableInputChangeListener(this);
    table.addTableRowListener(this);
    table.setHelpID("authorizedTable");

    JPanel top = new JPanel();
    top.add(reporting_button);
    top.add(viewable_button);
    top.add(editable_button);
    top.setBorder(BorderFactory.createTitledBorder(""));

    JPanel mid = new JPanel(new GridLayout(2,1));
    mid.add(override_box);
    mid.add(all_box);
    mid.setBorder(BorderFactory.createTitledBorder(""));

    JPanel main = new JPanel(new BorderLayout());
    main.add(table.getScrollContainer(), BorderLayout.CENTER);
    main.setBorder(BorderFactory.createTitledBorder(""));

    JPanel tp = new JPanel(new BorderLayout());
    tp.add(top, BorderLayout.NORTH);
    tp.add(mid, BorderLayout.CENTER);

    EButton ok = new EButton("","OK");
    ok.setMnemonic('O');
    ok.addActionListener(this);

    EButton cancel = new EButton("","Cancel");
    cancel.setMnemonic('C');
    cancel.addActionListener(this);

    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(tp, BorderLayout.NORTH);
    mainPanel.add(main, BorderLayout.CENTER);
    mainPanel.add(buttons, BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    add (mainPanel, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);

    setTitle("Authorized Territories - " + user.getID());
    // Only these three turn read-only under setViewOnly; the radio buttons stay active so a
    // view-only user can still browse all three lists.
    addViewOnlyComponent(table);
    addViewOnlyComponent(override_box);
    addViewOnlyComponent(all_box);
    setViewOnly(view_only);

    // The working arrays are loaded last; toggleSelection, updateSelection and update read and
    // write them.
    terr_flags  = user.getField(Initials.TERRITORY_FLAGS);
    report_terrs = user.getField(Initials.REPORT_TERRS);
    view_terrs  = user.getField(Initials.VIEWABLE_TERRS);
    edit_terrs  = user.getField(Initials.EDITABLE_TERRS);
    all_flags   = user.getField(Initials.ALL_TERRS_FLAGS);
  }

  private EclipseStatusBar createStatusBar()
  {
    EclipseStatusBar statusBar = new EclipseStatusBar();

    viewOnlyLabel = new EclipseLabel("");
    viewOnlyLabel.setForeground(Color.red);

    statusBar.add("", viewOnlyLabel, 1.0);

    return statusBar;
  }

  /** Check the user's authorization before displaying the view */
  @Override
public boolean shouldShowPane(ContentPane parent)
  {
    // Level 0 hides the pane, any other level below 2 opens it view-only, and 2 or more allows
    // edits.
    int level = Authorization.getLevel("USER.TERR.MAINT");

    if (level == 0)
      return false;
    if (level < 2)
      view_only = true;

    return true;
  }

  protected Initials user;

  protected EclipseRadioButton reporting_button;
  protected EclipseRadioButton viewable_button;
  protected EclipseRadioButton editable_button;

  protected EclipseCheckBox override_box;
  protected EclipseCheckBox all_box;

  protected EclipseLabel viewOnlyLabel;

  protected EclipseTable table;

  protected Validation terr_validation;

  // Dynamic Arrays
  protected EDynArray terr_flags;
  protected EDynArray report_terrs;
  protected EDynArray view_terrs;
  protected EDynArray edit_terrs;
  protected EDynArray all_flags;

  /**
   * Mode whose list the table currently shows; updateSelection saves into it.
   */
  protected int prev_mode = 1;

  /**
   * Set by any edit, row deletion or checkbox click and never cleared, so once set every later
   * mode switch saves the table.
   */
  protected boolean changed;
  /**
   * Set when the all box is unchecked and consumed by the next updateSelection.
   */
  protected boolean allBoxUnchecked = false;

  private static final long serialVersionUID = -4265047880681340800L;

  private static final String CLASS_NAME = AuthorizedTerritoriesMaint.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
