package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class OECommentMaint extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener {
  private OrderEntryComment comment;
  private OrderCommentLoader loader;
  private InputField id_input;
  private InputField header_input;
  private EclipseCheckBox vendor_comment;
  private EclipseTable display_table;
  private EclipseTable entry_table;
  private JLabel vonly_label;
  private JLabel new_label;
  private JLabel dirty_label;
  private static final Logger LOGGER = Logger.getLogger(OECommentMaint.class);

  /**
Called when a table cell value changes.  This is the callback from a table.
@param evt The table change event.
*/
  @Override
  public void inputValueChanged(TableInputChangeEvent evt) {
    EclipseTableModel table_model = (EclipseTableModel)evt.getSource();
    int row = evt.getRow();
    EDynArray table_row = table_model.getRow(row);
    // Column 1 holds the area name, which is the map key. Column 2 holds the checkbox value stored
    // as 0 or 1.
    String key = table_row.toString(1, 1);
    int val = table_row.toInt(1, 2, 1);
    // Both tables share this listener, so the source model decides which map gets updated.
    if(table_model.equals(entry_table.getModel()))
      comment.setEntryAllowed(key, val);
    else if(table_model.equals(display_table.getModel()))
      comment.setDisplayAllowed(key, val);

    // Every cell change marks the comment dirty, and the status bar is refreshed to show it.
    displayCommentStatus(comment);
  }

  /**
Called when an InputField's value changes.  This is the callback from an InputField.
@param evt The input change event.
*/
  @Override
  public void inputValueChanged(InputChangeEvent evt) {
    Object src = evt.getSource();
    String id = evt.getNewID();
    String old_id = evt.getOldID();

    if(src.equals(id_input)) {
      OrderEntryComment new_comment = new OrderEntryComment();
      new_comment = loader.load(id);
      // On refusal the ID field is reset to the old ID, so the field keeps showing the comment
      // that is still being edited.
      if(changeEditingComment(new_comment))
        displayComment(comment);
      else
        id_input.setValue(old_id);
    }

    else if(src.equals(header_input))
      comment.setHeader(evt.getNewID());

    else if(src.equals(vendor_comment)) {
      boolean b = Tools.uniBoolean(vendor_comment.getValue());
      comment.setVendorMatrixComment(b);
    }

    // The refresh runs after every branch so the edited label follows each field change.
    displayCommentStatus(comment); // set dirty label.
  }

  /**
Called when the user clicks a button.  This is the callback from a JButton, or EButton.
*/
  @Override
  public void actionPerformed(ActionEvent evt){
    String cmd = evt.getActionCommand();

    if(cmd.equals("Exit"))
      closeWindow();

    else if(cmd.equals("Save")) {
      // A save with nothing changed makes no host call.
      if(comment != null && comment.isDirty()) {
        loader.save(comment);
        // An empty internal ID means the record is new. Once saved, it is reloaded by description
        // to pick up the ID the host assigned, so the next save updates the record instead of
        // creating another.
        if(comment.isNewItem() && !comment.isDirty()) {
          comment = loader.load(comment.getDescription());
        }
        displayCommentStatus(comment); // shows dirty as false once saved
      }
    }

    else if(cmd.equals("New")) {
      String description = promptForDescription();
      // The current comment is committed or discarded before being replaced. An empty description,
      // which covers both a cancel and a duplicate, does nothing.
      if(description.length() > 0 && commitComment(comment)) {
        comment = loader.getNewComment();
        comment.setDescription(description);
        id_input.setValue(description);
        displayComment(comment);
      }
    }

    else if(cmd.equals("Delete")) {
      String id = comment.getID();
      String description = comment.getDescription();
      // A new comment has no host record, so there is nothing to delete.
      if(!comment.isNewItem()) {
        String message = "Do you want to delete " + description + " from the list of comments?";
        int result = EclipseOptionPane.showYesNoCancelDialog("confirm_delete", this, message);
        // The delete goes ahead only on 6, the same reply treated as agreement in commitComment.
        if(result == EclipseOptionPane.YES_OPTION) {
          loader.delete(id);
          comment = null;
          // A null comment clears the fields and puts the screen into view-only mode until another
          // ID is entered.
          displayComment(null);
        }
      }
    }

    
    else if(cmd.equals("Change Description")) {
      String new_desc = promptForDescription();
      if(new_desc.length() > 0 && !loader.descriptionExists(new_desc)) {
        comment.setDescription(new_desc);
        id_input.setValue(comment.getDescription());
        displayCommentStatus(comment); // set dirty label.
      }
    }

    else if(cmd.equals("Copy")) {
      String new_desc = promptForDescription();
      // The copy is taken from the current comment after it is committed. The copy itself starts
      // dirty with an empty ID, so it is new.
      if(new_desc.length() > 0 && !loader.descriptionExists(new_desc) && comment != null && commitComment(comment)) {
        // The copy has deep-copied area maps, so its checkbox edits leave the source comment
        // unchanged.
        comment = comment.copy();
        comment.setDescription(new_desc);
        id_input.setValue(comment.getDescription());
        displayComment(comment);
      }
    }
  }

  /**
Invoked when the user clicks the New Comment button or Change Description menu item.
*/
  private String promptForDescription() {
    InputField desc_field = new InputField("Comment Type", null, 30, true);
    desc_field.setPreferredWidth(30);
    EDynArray response = EclipseOptionPane.showInputDialog("type_dialog", this, "Enter new comment description", desc_field, "New Comment Description", true);
    // The input is trimmed, so whitespace alone gives an empty string, which callers treat as
    // cancel.
    String newComment = response.toString(1,1,1).trim();

    // Check against existing entries for uniqueness
    EDynArray currentIDs = new EDynArray(loader.comment_validation.getIDList());
    int idsCt = currentIDs.dcount(1);
    // The list is uppercased so that the duplicate check ignores case; "Misc" and "MISC" clash.
    for (int i=1; i<=idsCt; i++)
      currentIDs.set(1,i, currentIDs.get(1,i).toString().toUpperCase());

    // A duplicate is reported here and turned into "", so callers never need their own message.
    if (currentIDs.locate(newComment.toUpperCase(), 1, 1) > -1) {
      EclipseOptionPane.showErrorMessage("dup_desc", this, "That Description Already Exists!");
      newComment = "";
    }
    return newComment;
  }

  /**
Called before the ordercomment is loaded.  If the current comment has been edited, will
ask user whether the changes should be saved.  Will return true only if changeTo is not null
and it is ok to load the new comment.

@param changeTo The new comment that will be loaded.
*/
  private boolean changeEditingComment(OrderEntryComment changeTo) {
    // The current comment is swapped only if the new one loaded and any pending edits were saved
    // or discarded. A null current comment needs no question.
    if(changeTo != null && (comment == null || commitComment(comment))) {
      comment = changeTo;
      return true;
    }
    return false;
  }

  /**
Builds and returns the External menus for this pane.
*/
  @Override
  public Component[] getExternalMenus(){
    EMenu[] menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this);
    // Items given to addViewOnlyComponent follow setViewOnly; New, Save and Copy stay available
    // for view-only comments.
    addViewOnlyComponent(menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this));
    menus[0].addSeparator();
    menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);
    menus[1] = new EMenu("Edit", 'E');
    menus[1].addItem("Copy", KeyEvent.VK_C, KeyEvent.VK_C, this);
    addViewOnlyComponent(menus[1].addItem("Change Description", KeyEvent.VK_D, 0, this));

    // This is needed so that when you select from the menubar, it knows who's who
    menus[0].setParentPane(this);
    menus[1].setParentPane(this);
    
    return(menus);
  }

  /**
@return Always true; this pane supplies external menus.
*/
  @Override
  public boolean hasExternalMenus() { return true; }

  /**
Builds the gui.
*/
  @Override
  public void initContent() {
    JPanel table_panel = new JPanel();
    JPanel bottom_panel = new JPanel();
    setTitle("OE Comment Maintenance");

    setLayout(new BorderLayout());
    table_panel.setLayout(new BoxLayout(table_panel,BoxLayout.X_AXIS));
    bottom_panel.setLayout(new BorderLayout());

    table_panel.add(buildDisplayAreaPanel());
    table_panel.add(buildEntryAllowedPanel());
    bottom_panel.add(buildVendorHeaderPanel(), BorderLayout.CENTER);
    bottom_panel.add(buildStatusBar(), BorderLayout.SOUTH);

    add(buildIDPanel(), BorderLayout.NORTH);
    add(table_panel, BorderLayout.CENTER);
    add(bottom_panel, BorderLayout.SOUTH);
    setPreferredSize(new Dimension(500, 450));
  }

  @Override
  public void frameOpened(EclipseFrameEvent evt) {
    // The loader is created when the frame opens, and its first host call fills the ID validation
    // and the new-comment template.
    loader = new OrderCommentLoader();
    loadCommentValidation();
  }

  private void loadCommentValidation() {
    Validation val = loader.loadValidation();
    // A failed host call leaves the ID field with no validation list.
    if(val != null)
      id_input.setValidation(val);
  }

  @Override
  public boolean windowCloseAllowed() { return commitComment(comment); }

  private EclipseStatusBar buildStatusBar() {
    EclipseStatusBar status_bar = new EclipseStatusBar();
    new_label = new JLabel();
    new_label.setForeground(Color.red);
    vonly_label = new JLabel();
    vonly_label.setForeground(Color.red);
    dirty_label = new JLabel();
    dirty_label.setForeground(Color.blue);
    status_bar.add("", new_label, 0.2);
    status_bar.add("", vonly_label, 0.2);
    status_bar.add("", dirty_label, 0.6);
    return status_bar;
  }

  private JPanel buildVendorHeaderPanel() {
    InputPanel header_panel = new InputPanel();
    header_input = new InputField("Header Comment", null, -1, true);
    header_input.addInputChangeListener(this);
    addViewOnlyComponent(header_input);

    vendor_comment = new EclipseCheckBox("Vendor Comment", "Display Comment in Vendor Matrix Selection Screen");
    vendor_comment.addInputChangeListener(this);
    header_panel.add("Header Comment", header_input);
    header_panel.add(vendor_comment);
    return header_panel;
  }

  private JPanel buildEntryAllowedPanel() {
    JPanel entry_panel = new JPanel(new BorderLayout());
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Areas",false,15);
    cols[0].setEditable(false);
    cols[1] = TableColumnFactory.createCheckBoxColumn("Entry\nAllowed");
    entry_table = new EclipseTable(cols, false); // don't show cell borders
    entry_table.addTableInputChangeListener(this);
    entry_table.setHelpID("entryTable");
    addViewOnlyComponent(entry_table);

    entry_panel.setBorder(new LabelBorder(entry_panel, new JLabel("Entry Allowed"), 2));
    entry_panel.add(entry_table.getScrollContainer(), BorderLayout.CENTER);

    return entry_panel;
  }

  private JPanel buildDisplayAreaPanel() {
    JPanel display_panel = new JPanel(new BorderLayout());
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Areas",false,15);
    cols[0].setEditable(false);
    cols[1] = TableColumnFactory.createCheckBoxColumn("Display\nAllowed");
    display_table = new EclipseTable(cols, false); // don't show cell borders
    display_table.addTableInputChangeListener(this);
    display_table.setHelpID("displayTable");
    addViewOnlyComponent(display_table);
    display_panel.add(display_table.getScrollContainer(), BorderLayout.CENTER);
    display_panel.setBorder(new LabelBorder(display_panel, new JLabel("Display Areas"), 2));
    return display_panel;
  }

  private JPanel buildIDPanel() {
    JPanel id_panel = new JPanel();
    id_panel.setLayout(new BorderLayout(5, 5)); // 5px gaps
    id_input = new InputField("Comment Type", null, -1, true);
    id_input.setAsInitialIDField(true);
    id_input.addInputChangeListener(this);
    EButton new_button = new EButton("newComment", "New Comment");
    new_button.setMnemonic('N');
    new_button.setFocusable(false);
    new_button.setActionCommand("New");
    new_button.addActionListener(this);
    JLabel id_label = Tools.createLabel("Order Comment",'C',id_input);
    id_panel.add(id_label, BorderLayout.WEST);
    id_panel.add(id_input, BorderLayout.CENTER);
    id_panel.add(new_button, BorderLayout.EAST);
    id_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
    return id_panel;
  }

  /**
Called when a comment needs to be saved.  Should be called before a new comment is loaded,
or when the user exits the screen.
@return False if the user cancelled the question, true otherwise.
*/
  private boolean commitComment(OrderEntryComment comment) {
    // With the default of 1, a clean or null comment lets the caller go ahead without asking. A
    // reply of 0, or a save that did not complete, blocks the caller.
    int response = 1;
    if(comment != null && comment.isDirty()) {
      response = EclipseOptionPane.showYesNoCancelDialog("confirm_save", this, "The comment " + comment.getDescription() + " has been edited, would you like to save it?");
      // 6 is the reply on which this code saves. Any other reply other than 0 goes ahead and
      // throws the edits away.
      if(response == EclipseOptionPane.YES_OPTION) {
        loader.save(comment);
        if(comment.isDirty())
          return false;
      }
    }
    // The javadoc says 0 is the cancel case, and only that reply stops the load, New, Copy or
    // window close.
    return response != EclipseOptionPane.CANCEL_OPTION;
  }

  /**
  Sets status based on values from the comment object.
  If comment is null, clears the status lables / fields.
@param comment The comment to display status for.
*/
  private void displayCommentStatus(OrderEntryComment comment) {
    if(comment != null) {
      vonly_label.setText(comment.isEditable() ? "" : "** View Only **");
      new_label.setText(comment.isNewItem() ? "New Item" : "");
      dirty_label.setText(comment.isDirty() ? "This comment has been edited." : "");
    } else {
      vonly_label.setText("");
      new_label.setText("");
      dirty_label.setText("");
    }
  }

  /**
Prepares the display for the edited comment.

@param comment The comment which will be displayed.
*/
  private void displayComment(OrderEntryComment comment) {
    if(comment == null) {
      clearDisplay();

      // A view-only screen with no comment keeps edits from reaching a null comment.
      setViewOnly(true);
      vendor_comment.setEnabled(false);

    } else {
      header_input.setValue(comment.getHeader());
      vendor_comment.setSelected(comment.isVendorMatrixComment());
      loadTableFromMap(entry_table, comment.getEntryAreas());
      loadTableFromMap(display_table, comment.getDisplayAreas());

      setViewOnly(!comment.isEditable());
      // The vendor checkbox is not a view-only component, so it is enabled separately using its
      // own flag.
      vendor_comment.setEnabled(comment.isVendorEditable());
    }

    displayCommentStatus(comment);
  }

  /**
Called to load a table's data directly from the map specified.  No error checking is
done for missing keys or bad map values.
@param table The table to load.
@param map The map to load from.
*/
  private void loadTableFromMap(EclipseTable table, HashMap map) {
    EDynArray table_data = new EDynArray();
    int row = 1;
    Iterator it = map.keySet().iterator();
    while(it.hasNext()) {
      String key = (String)it.next();
      table_data.append(row, 1, key);
      // Rows follow map order, the same order that is later saved, so table row n matches flag n.
      table_data.append(row, 2, ((Integer)map.get(key)).intValue());
      ++row;
    }
    table.setData(table_data);
  }

  private void clearDisplay() {
    id_input.clearValue(false);
    header_input.clearValue(false);
    display_table.clearTable();
    entry_table.clearTable();
    // The checkbox is cleared by value, so the host-bound comment is not touched.
    vendor_comment.setValue("");
    id_input.grabFocus();
  }

  /**
ACTION_SELECT: Call will get a comment, specifically arg 1 as the description.
ACTION_UPDATE: Call will save the comment, specifically arg 1 contains the comment record.
*/
  private class OrderCommentLoader {
    private static final String ACTION_SELECT = "SELECT";
    private static final String ACTION_UPDATE = "UPDATE";
    private static final String ACTION_DELETE = "DELETE";
    private static final String ACTION_DESCS = "DESCS.ONLY";
    private OrderEntryComment new_comment;
    private ArrayList comments;
    private DataValidation comment_validation;

    public OrderCommentLoader() {
      comment_validation = new DataValidation();
      comments = new ArrayList();
      new_comment = null;
    }

    public Validation loadValidation() {
      callHostSubroutine("", ACTION_DESCS);
      return comment_validation;
    }

    public void save(OrderEntryComment comment) {
      EDynArray comment_data = new EDynArray();
      comment_data.set(1, comment.getID());
      comment_data.set(2, comment.getDescription());
      comment_data.set(3, buildSaveString(comment.getEntryAreas()));
      comment_data.set(4, buildSaveString(comment.getDisplayAreas()));
      comment_data.set(5, comment.getHeader());
      comment_data.set(6, comment.isVendorMatrixComment()? "1" :  "0");
      if(callHostSubroutine(comment_data.toString(), ACTION_UPDATE) != null)
        comment.setDirty(false);
    }

    private String buildSaveString(HashMap map) {
      EDynArray save_data = new EDynArray();
      // Only the values are written, in map iteration order, with no names. The host matches them
      // to areas by position, which holds because the maps are LinkedHashMaps built in host order.
      Iterator it = map.values().iterator();
      while(it.hasNext()) {
        save_data.append(1,  ((Integer)it.next()).intValue());
      }
      return save_data.toString();
    }

    public OrderEntryComment load(String description) {
      String response = callHostSubroutine(description, ACTION_SELECT);
      return buildComment(new EDynArray(response));
    }

    public void delete(String id) {
      callHostSubroutine(id, ACTION_DELETE);
    }

    public Validation getValidation() { return comment_validation; }
    public boolean descriptionExists(String description) { return comments.indexOf(description) >= 0; }
    /**
     * A clone is returned so that edits to a new comment never change the shared template.
     */
    public OrderEntryComment getNewComment() { return (OrderEntryComment)new_comment.clone(); }

    /**
     * Calls the subroutine established for order entry comments, which has five args.
     * If the call fails or the server reports an error, null is returned and there will be
     * no data validation or a new comment object.
     *
     * @param parameter Information required for the action (type_idx, desc or comment data string)
     * @param action The action that the subroutine should perform.
     * @return The result the subroutine placed in argument 3, or null on error.
     */
    private String callHostSubroutine(String parameter, String action) {
      // The subroutine takes 5 arguments: 0 is the parameter, 1 is the action, 2 is the reply
      // data, 3 is the description list and 4 is the error text.
      EclipseSubroutine sbr = new EclipseSubroutine("OE.CMT.TYPE.INIT", 5);
      try {
        sbr.setArg(0, parameter);
        sbr.setArg(1, action);
        sbr.call();
      } catch(SessionException e) {
        LOGGER.error("Failed to complete call to subroutine OE.CMT.TYPE.INIT.", e);
        return null;
      }
      
      String response = sbr.getArg(2);
      String descs = sbr.getArg(3);
      String error = sbr.getArg(4);
      
      // Any non-empty error text counts as failure. The caller gets null, and neither the
      // validation nor the new-comment template is refreshed.
      if(error.length() > 0) {
        String msg = "Error calling host subroutine OE.CMT.TYPE.INIT:\n" + error;
        EclipseOptionPane.showErrorMessage("subr_err_msg", OECommentMaint.this, msg);
        return null;
      }

      // Every successful call, whatever its action, refreshes the description list behind the ID
      // field validation.
      makeValidation(descs);
      makeNewComment(response); // if new_comment doesn't exist yet, create it from response.
      return response;
    }

    /**
If new_comment hasn't been made yet, create a new_comment object from the specified
string, which should consist of all the old display areas followed by all the old
entry areas.
@param data String data used to instantiate new comment object.
*/
    private void makeNewComment(String data) {
      // Built once, from the first successful host reply. Later replies never change the template
      // that getNewComment clones.
      if(new_comment == null) {
        new_comment = new OrderEntryComment();
        EDynArray areas = new EDynArray(data);
        EDynArray display = areas.get(2);
        EDynArray entry = areas.get(3);
        // The entry area count is fixed at 6 flags whatever the reply holds. Display areas get one
        // default flag per name in attribute 2.
        new_comment.setEntryAreas(buildAreaMap(entry, makeInitialAreaData(6))); // 6 hard coded entry areas
        new_comment.setDisplayAreas(buildAreaMap(display, makeInitialAreaData(display.dcount(1))));
        new_comment.setEditable(true);
        new_comment.setVendorMatrixComment(false);
        new_comment.setVendorEditable(true);
      }
    }

    /**
When making a new comment, need to set defaults for Entry / Display areas
@param num_areas Number of areas.
@return An EDynArray containing all 1's.
*/
    private EDynArray makeInitialAreaData(int num_areas) {
      EDynArray area_data = new EDynArray();
      for(int i=1; i<=num_areas; i++) {
        // Every area of a new comment starts allowed, for example 6 entries of "1" for the entry
        // areas.
        area_data.append(1, "1"); // default entry and display areas to true.
      }
      return area_data;
    }

    private void makeValidation(String descs) {
      comment_validation.setDataList(new EDynArray(descs));
    }

    /**
     * Builds a comment from the third argument of the host subroutine, converted to an EDA.
     * The position description (after raising attribute 1):
     * {1} = internal id
     * {2} = comment description
     * {3} = entry area flags
     * {4} = display area flags
     * {5} = comment header
     * {6} = vendor matrix comment flag
     * {7} = editable flag
     * {8} = vendor editable flag
     * Attribute 2 of the data holds the display areas, attribute 3 the entry areas.
     *
     * @param data The data to build the order entry comment from.
     * @return The newly build comment.
     */
    private OrderEntryComment buildComment(EDynArray data) {
      // The first attribute arrives with its values lowered one level; raising it lets fields be
      // read by position as {1}..{8} while attributes 2 and 3 keep the area names in their
      // original shape.
      EDynArray comment_data = data.get(1).raise(1);
      EDynArray disp_areas = data.get(2);
      EDynArray entry_areas = data.get(3);
      
      OrderEntryComment new_comment = new OrderEntryComment(comment_data.toString(1));
      new_comment.setDescription(comment_data.toString(2));
      // Entry names come from attribute 3 and their flags from field {3}; display names come from
      // attribute 2 and their flags from field {4}. Swapping either pair would mismatch names and
      // flags.
      new_comment.setEntryAreas(buildAreaMap(entry_areas, comment_data.get(3)));
      new_comment.setDisplayAreas(buildAreaMap(disp_areas, comment_data.get(4)));
      new_comment.setHeader(comment_data.toString(5));
      new_comment.setVendorMatrixComment(comment_data.toBoolean(6));
      new_comment.setEditable(comment_data.toBoolean(7));
      new_comment.setVendorEditable(comment_data.toBoolean(8));
      // Each setter above marks the comment dirty, so the flag is cleared last; otherwise a
      // freshly loaded comment would show as edited.
      new_comment.setDirty(false);
      return new_comment;
    }

    /**
Creates an area data map from the specified array.  The keys of the map correspond to the
values of the array, and the values represent the data associated with those values.
@param areas The array that holds the keys.
@param area_data The array whose data corresponds to the keys in areas.
*/
    private LinkedHashMap buildAreaMap(EDynArray areas, EDynArray area_data) {
      // The map size and keys follow the names array. A flag at the same position supplies each
      // value, so names and flags must line up one to one.
      int num_areas = areas.dcount(1);
      // LinkedHashMap keeps host order, which buildSaveString relies on to write flags back in the
      // same sequence.
      LinkedHashMap area_map = new LinkedHashMap(num_areas);
      for(int i=1; i<=num_areas; i++) {
        String key = areas.toString(1, i);
        area_map.put(key, new Integer(area_data.toInt(1, i)));
      }
      return area_map;
    }
  }

  private class OrderEntryComment {
    private LinkedHashMap display_areas;
    private LinkedHashMap entry_areas;
    private String internal_id;
    private String header;
    private String description;
    private boolean editable;
    private boolean vendor_editable;
    private boolean dirty;
    private boolean vendor_cmt;

    OrderEntryComment() {
      this("");
    }
    
    OrderEntryComment(String internal_id) {
      this.internal_id = internal_id;
      editable = true;
      // Empty strings keep save from writing nulls into the host record.
      header = ""; // cannot save null.
      description = ""; // cannot save null.
    }

    public String getID() { return internal_id; }
    public HashMap getDisplayAreas() { return display_areas; }
    public void setDisplayAreas(HashMap areas) {
      // The maps are cloned on set so the caller's map and this comment never share state.
      display_areas = (LinkedHashMap)areas.clone();
      setDirty(true);
    }

    public int isEntryAllowed(String entry_area) { return ((Integer)entry_areas.get(entry_area)).intValue(); }
    public int isDisplayAllowed(String display_area) { return ((Integer)display_areas.get(display_area)).intValue(); }
    public void setEntryAllowed(String entry_area, int value) {
      entry_areas.put(entry_area, new Integer(value));
      setDirty(true);
    }

    public void setDisplayAllowed(String display_area, int value) {
      display_areas.put(display_area, new Integer(value));
      setDirty(true);
    }

    public void setEntryAreas(HashMap entry_areas) {
      this.entry_areas = (LinkedHashMap)entry_areas.clone();
      setDirty(true);
    }

    public HashMap getEntryAreas() { return entry_areas; }

    public String getDescription() { return description; }
    public void setDescription(String description) {
      this.description = description;
      setDirty(true);
    }

    public String getHeader() { return header; };
    public void setHeader(String header) {
      this.header = header;
      setDirty(true);
    }

    public boolean isVendorMatrixComment() { return vendor_cmt; }
    public void setVendorMatrixComment(boolean is_vendor_comment) {
      vendor_cmt = is_vendor_comment; setDirty(true);
    }

    public boolean isEditable() { return editable; }
    /**
     * The editable flags do not mark the comment dirty, since they describe permissions and are
     * never saved.
     */
    public void setEditable(boolean editable) { this.editable = editable; }

    // Avoid vendor check if not allowed.
    public boolean isVendorEditable() { return vendor_editable; }
    public void setVendorEditable(boolean editable) { vendor_editable = editable; }


    // Dirty handling.
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }

    // New
    public boolean isNewItem() { return internal_id.length() == 0; }

    /**
Copy the comment object, Set some properties to default enabled values for a new record.
@return The new clone of this object.
*/
    public OrderEntryComment copy() {
      // clone already deep-copies the maps. The copy then resets its identity and permissions and
      // is marked dirty, so it prompts for a save.
      OrderEntryComment copy = (OrderEntryComment)clone();
      copy.internal_id = "";
      copy.dirty = true;
      copy.editable = true;
      copy.vendor_cmt = false;
      copy.vendor_editable = true;
      return copy;
    }

    /**
Perform a deep copy of the Maps.
@return A deep copy of this object.
@see java.lang.Object#clone()
*/
    @Override
    protected Object clone() {
      OrderEntryComment clone = new OrderEntryComment();
      clone.display_areas = (LinkedHashMap)display_areas.clone();
      clone.entry_areas = (LinkedHashMap)entry_areas.clone();
      clone.description = description;
      clone.header = header;
      clone.internal_id = internal_id;
      clone.dirty = dirty;
      clone.editable = editable;
      clone.vendor_cmt = vendor_cmt;
      clone.vendor_editable = vendor_editable;
      return clone;
    }
  }
}
