/*
 * Shows a four-column table that ties each import-profile field to an import-file column, a
 * constant or a default value, and reads the table back for saving and checking. setImportProfile
 * builds the rows from the profile labels and the map's matching entries, and stores per-row
 * settings as additional data under string keys. verifyEditability runs before each edit and sets
 * the row's validation, conversion and cell editor on objects that all rows share.
 * inputValueChanged clears cells that conflict with the new entry and restores the "Default
 * Required" placeholder. Header updates reach the panel through columnCountChanged, which sets the
 * column validation, and setColumnHeader, which sets the map-error flags.
 */
package com.obnedor.importutils;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseBranchEditor;
import com.obnedor.table.EclipseDateEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImportPreviewTableColumns;
import com.obnedor.table.ImportPreviewTableListener;
import com.obnedor.table.MultiTypeCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;

import javax.swing.table.TableCellEditor;

public class ImportFieldsPanel extends Switchable implements ImportPanelSwitchable,
    ImportPreviewTableListener, EditabilityVerifier, TableInputChangeListener {

  private EclipseTable table;
  /**
   * validColumns gets its string from columnCountChanged. constantValidation serves both the
   * constant and default columns, and verifyEditability resets it for each row, so it only holds
   * the settings of the row checked last.
   */
  private Validation validColumns, constantValidation;
  private ImportMapper mapper;
  private ImportProfile profile;
  /**
   * Header list raised one level by setColumnHeader; while it is null,
   * updateColumnMappingErrorsRow returns without flagging anything.
   */
  private EDynArray columnHeaders;

  /**
   * setCellEditor installs one of these four on both the constant and default columns, depending
   * on the row being edited.
   */
  private TableCellEditor dateEditor, singleBranchEditor, multiBranchEditor, defaultEditor;

  //Table columns' indexes
  private static final int COL_LABEL = 0, COL_COLUMN = 1, COL_CONSTANT = 2, COL_DEFAULT = 3;

  public ImportFieldsPanel(ImportMapper mapper) {
    this.mapper = mapper;

    // Registering here lets columnCountChanged receive header changes from the preview table.
    mapper.getPreviewTable().addImportPreviewTableListener(this);

    setLayout(new BorderLayout());
    // Starting validation string; columnCountChanged replaces it with "D:" followed by the current
    // headers.
    validColumns = new Validation("D:Column A", "");
    constantValidation = new Validation("", "");

    EclipseTableColumn[] cols = new EclipseTableColumn[4];
    cols[COL_LABEL] = TableColumnFactory.createReadOnlyColumn("Field Name", false);
    cols[COL_LABEL].setPreferredWidth(30);

    cols[COL_COLUMN] = TableColumnFactory.createInputTableColumn("Import File Map",
        validColumns, -1, true, false, true, 20);
    // Uses the same "MAP_ERROR" key that updateColumnMappingErrorsRow fills with the unmatched map
    // text, and that the tooltip condition below checks.
    cols[COL_COLUMN].installFieldIcon(new AddlDataFieldIcon(
        "images/error_warn.png", "MAP_ERROR"));

    cols[COL_CONSTANT] = TableColumnFactory.createInputTableColumn("Constant Value",
        constantValidation, 50, true, false, true, 30);
    cols[COL_DEFAULT] = TableColumnFactory.createInputTableColumn("Default Value",
        constantValidation, 50, true, false, true, 30);

    // Both renderers read "CELL_RENDERER_TYPE", which setImportProfile sets to "BRANCH", "DATE" or
    // "" for each row.
    cols[COL_CONSTANT].setCellRenderer(new MultiTypeCellRenderer("CELL_RENDERER_TYPE"));
    cols[COL_DEFAULT].setCellRenderer(new MultiTypeCellRenderer("CELL_RENDERER_TYPE"));

    // Keeps the editor the factory installed before any swap, so that setCellEditor can restore it
    // for rows without branch or date validation.
    defaultEditor = cols[COL_CONSTANT].getCellEditor();
    dateEditor = new EclipseDateEditor(true);
    // The two branch editors differ only in their second argument; getValidationString uses this
    // one for "Branch (No Territories)" and the next one for "Branch (All)".
    singleBranchEditor = new EclipseBranchEditor(10, -1, true, true);
    multiBranchEditor = new EclipseBranchEditor(10, 1, true, true);


    EToolTipCondition condition = new EToolTipCondition("fieldMapError", "MAP_ERROR");
    condition.setToolTipOnAnyMatch(
        "WARNING! This field map does not match any column from the import file!");

    cols[COL_COLUMN].addToolTipCondition(condition);

    table = new EclipseTable(cols, false, false);
    table.setToolTipEnabled(true);
    table.setEnterToTabMap();
    table.setEditabilityVerifier(this);
    table.addTableInputChangeListener(this);
    table.setHelpID("importTable");
    mapper.addViewOnlyComponent(table);
    mapper.addIDOnlyComponent(table);

    add(table.getScrollContainer(), BorderLayout.CENTER);
  }


  //ImportPanelSwitchable methods
  @Override
  public boolean doesPanelContainNoErrors(boolean continueAllowed) {
    // Stops at the first required row whose constant and default are both empty; a file-column map
    // alone does not satisfy the check.
    boolean is_req = false;
    String message = "";
    for (int row = 0; row < table.getRowCount(); row++) {
      is_req = table.getAdditionalData("FIELD_REQUIRED", row).toBoolean();

      if (is_req
          && table.getIDValueAtAbsolute(row, COL_CONSTANT).isEmpty()
          && table.getIDValueAtAbsolute(row, COL_DEFAULT).isEmpty()) {

        message = "The field \"" + table.getIDValueAtAbsolute(row, COL_LABEL) + "\" is required"
            + " but no default has been specified!";

        if (continueAllowed) {
          message += "\u00feDo you want to continue?";
          int ans = EclipseOptionPane.showConfirmDialog("required_error", mapper, message,
              mapper.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
          // A "yes" returns true at once, so required rows after this one are not checked.
          if (ans == EclipseOptionPane.YES_OPTION) {
            return true;
          }
          mapper.requestFocus(ImportMapper.Tabs.FIELDS);
          table.selectCellAt(row, COL_DEFAULT);
          return false;
        } else {
          EclipseOptionPane.showErrorMessage("required_error", mapper, message);
          mapper.requestFocus(ImportMapper.Tabs.FIELDS);
          table.selectCellAt(row, COL_DEFAULT);
          return false;
        }
      }
    }
    return true;
  }


  @Override
  public void setPanelData(EDynArray data) {
  //Do nothing
  }

  @Override
  public EDynArray getPanelData() {
    // Builds one-based rows: value 1 is the label ID, 2 the column, 3 the constant and 4 the
    // default.
    EDynArray data = new EDynArray();
    boolean is_req = false;

    for (int row = 0; row < table.getRowCount(); row++) {
      data.set(row + 1, 1, table.getIDValueAtAbsolute(row, COL_LABEL));
      data.set(row + 1, 2, table.getValueAtAbsolute(row, COL_COLUMN));
      data.set(row + 1, 3, table.getValueAtAbsolute(row, COL_CONSTANT));

      // An empty ID behind the "Default Required" display marks the placeholder from
      // setCellDefaultValue, not a value the user typed, so it is saved as "".
      is_req = table.getDisplayValueAtAbsolute(row, COL_DEFAULT).equals("Default Required")
          && table.getIDValueAtAbsolute(row, COL_DEFAULT).isEmpty();

      data.set(row + 1, 4, (is_req ? "" : table.getValueAtAbsolute(row, COL_DEFAULT)));
    }
    return data.lower(1);
  }

  @Override
  public void setImportProfile(ImportProfile profile, ImportMap importMap) {
    this.profile = profile;

    // Each raised attribute is one map entry; value 1 is the label, and 2 to 4 are the column,
    // constant and default.
    EDynArray fieldData = importMap.getField(ImportMap.FIELD_MAPS).raise(1);
    int field_count = fieldData.dcount();
    EDynArray tableData = new EDynArray();
    EDynArray tableAddl = new EDynArray();

    // The row count comes from the profile labels; a label with no map entry gives a row that
    // holds only its label.
    int label_count = profile.getField(ImportProfile.FIELD_LABEL).dcount(1);
    String label = "";
    String renderer_type = "";
    String validation = "";

    for (int row = 1; row <= label_count; row++) {
      label = profile.getField(ImportProfile.FIELD_LABEL).toString(1, row);
      tableData.set(row, COL_LABEL + 1, label);

      // Linear search where the first entry whose label matches wins; for two entries labelled
      // "Qty", only the first one's values load.
      for (int attb = 1; attb <= field_count; attb++) {
        if (fieldData.toString(attb, 1).equals(label)) {
          tableData.set(row, COL_COLUMN + 1, fieldData.toString(attb, 2));
          tableData.set(row, COL_CONSTANT + 1, fieldData.toString(attb, 3));
          tableData.set(row, COL_DEFAULT + 1, fieldData.toString(attb, 4));
          break;
        }
      }

      // Stored as one attribute per key and one value per row, so that raise(attb + 1, 1) below
      // yields each key's per-row array, in the same order as keys[0] to keys[6].
      tableAddl.set(1, row, profile.getField(ImportProfile.FIELD_ID).toString(1, row));
      tableAddl.set(2, row, profile.getField(ImportProfile.FIELD_REQUIRED).toString(1, row));
      tableAddl.set(3, row,
          profile.getField(ImportProfile.FIELD_CONSTANT_ALLOWED).toString(1, row));
      tableAddl.set(4, row,
          profile.getField(ImportProfile.FIELD_DEFAULT_ALLOWED).toString(1, row));
      tableAddl.set(5, row,
          profile.getField(ImportProfile.FIELD_VALIDATION).toString(1, row));
      tableAddl.set(6, row,
          profile.getField(ImportProfile.FIELD_CONVERSION).toString(1, row));

      //Only fields with validation that starts with "Branch" or equals "Date" need a renderer
      renderer_type = "";
      validation = profile.getField(ImportProfile.FIELD_VALIDATION).toString(1, row);
      // Both "Branch (No Territories)" and "Branch (All)" match here and get the "BRANCH"
      // renderer.
      if (validation.startsWith("Branch")) {
        renderer_type = "BRANCH";
      } else if (validation.equals("Date")) {
        renderer_type = "DATE";
      }
      tableAddl.set(7, row, renderer_type);
    }


    String[] keys = new String[8];
    Object[] addl = new Object[8];

    keys[0] = "FIELD_ID";
    keys[1] = "FIELD_REQUIRED";
    keys[2] = "FIELD_CONSTANT_ALLOWED";
    keys[3] = "FIELD_DEFAULT_ALLOWED";
    keys[4] = "FIELD_VALIDATION";
    keys[5] = "FIELD_CONVERSION";
    keys[6] = "CELL_RENDERER_TYPE";
    keys[7] = "MAP_ERROR";

    // Only the first seven keys come from the profile; "MAP_ERROR" starts empty and is set later
    // by setColumnHeader.
    for (int attb = 0; attb < 7; attb++) {
      addl[attb] = tableAddl.raise(attb + 1, 1);
    }

    //Append fieldMapError Icon
    addl[7] = "";

    table.setData(tableData, true, keys, addl);

    //Set default value as required when applicable
    boolean required = false;
    // Compares display text after loading, while inputValueChanged compares IDs; required rows
    // with a constant or default get their placeholder flag cleared.
    for (int row = 0; row < table.getRowCount(); row++) {
      required = table.getAdditionalData("FIELD_REQUIRED", row).toBoolean();
      if (required) {
        if (table.getDisplayValueAtAbsolute(row, COL_CONSTANT).toString().isEmpty()
            && table.getDisplayValueAtAbsolute(row, COL_DEFAULT).toString().isEmpty()) {
          setCellDefaultValue(row, COL_DEFAULT, "Default Required");
        } else {
          setCellDefaultValue(row, COL_DEFAULT, "");
        }
      }
    }
  }


  /**
   * Always acts on COL_DEFAULT, whatever col is passed. An empty value only clears the renderer's
   * default flag and leaves the display text alone; a non-empty value writes the text first and
   * then sets the flag.
   */
  private void setCellDefaultValue(int row, int col, String value) {
    if (value.isEmpty()) {
      ((AbstractEclipseCellRenderer) table.getCellRenderer(row, COL_DEFAULT))
          .setDefaultValueAt(row, COL_DEFAULT, false);
    } else {
      table.setDisplayValueAt(value, row, COL_DEFAULT, false);
      ((AbstractEclipseCellRenderer) table.getCellRenderer(row, COL_DEFAULT))
          .setDefaultValueAt(row, COL_DEFAULT, true);
    }
  }


  @Override
  public void clearDisplay() {
    table.clearValue();
  }


  //ImportPreviewTableListener methods
  @Override
  public void columnCountChanged(ImportPreviewTableColumns columnEvent) {
    // Only refreshes the list of valid columns; the map-error flags change only through
    // setColumnHeader.
    EDynArray columnHeaders = columnEvent.getColumnHeaders();
    validColumns.setValidationString("D:" + new EDynArray(columnHeaders));
  }

  public void setColumnHeader(EDynArray columnHeaders) {
    //Raising 1 level to iterate with the row count
    this.columnHeaders = columnHeaders.raise(1);
    // Every row is checked again against the new headers.
    updateColumnMappingErrors();
  }

  private void updateColumnMappingErrors() {
    if (table == null) {
      return;
    }
    int row_ct = table.getRowCount();
    for (int row = 0; row < row_ct; row++) {
      updateColumnMappingErrorsRow(row);
    }
  }

  private void updateColumnMappingErrorsRow(int row) {
    if (table == null || columnHeaders == null) {
      return;
    }

    String column = "", fieldMap = "";
    int attb_ct = columnHeaders.dcount();
    boolean mapFound = false;

    // Both sides are trimmed, so a map of "Qty " matches a header of " Qty".
    fieldMap = table.getDisplayValueAtAbsolute(row, COL_COLUMN).trim();

    if (fieldMap.isEmpty()) {
      table.setAdditionalData("MAP_ERROR", "", row);
      return; //Field map errors will not exist in empty columns
    }

    for (int attb = 1; attb <= attb_ct; attb++) {
      column = columnHeaders.toString(attb).trim();

      if (fieldMap.equals(column)) {
        mapFound = true;
        break;
      }
    }
    // "MAP_ERROR" holds the unmatched map text, or "" when some header matches.
    table.setAdditionalData("MAP_ERROR", (mapFound ? "" : fieldMap), row);
  }

  /**
   * The check for a non-empty column ignores stale flags: typing a constant clears the column in
   * inputValueChanged but does not check the row's map again.
   */
  public boolean hasFieldMapErrors() {
    int row_ct = table.getRowCount();
    for (int row = 0; row < row_ct; row++) {
      if (!table.getAdditionalData("MAP_ERROR", row).toString().isEmpty()
          && !table.getDisplayValueAtAbsolute(row, COL_COLUMN).isEmpty()) {
        return true;
      }
    }
    return false;
  }


  //EditabilityVerifier method
  @Override
  public boolean verifyEditability(int row, int col) {
    // No cell can be edited until a profile is set, the profile ID is non-empty and a preview file
    // has been chosen.
    if (profile == null) {
      return false;
    }
    if (profile.getID().isEmpty() || mapper.getPreviewTable().getPreviewFile().isEmpty()) {
      return false;
    }

    // These run before the allow checks below, so even a refused edit leaves the shared validation
    // and editors set for this row.
    constantValidation.setValidationString(getValidationString(row));
    constantValidation.setConversion(getConversionString(row));

    //Can't edit constant and/or default if not allowed
    if (col == COL_CONSTANT
        && !table.getAdditionalData("FIELD_CONSTANT_ALLOWED", row).toBoolean()) {
      return false;

    } else if (col == COL_DEFAULT
        && !table.getAdditionalData("FIELD_DEFAULT_ALLOWED", row).toBoolean()) {
      return false;
      //Can't edit default if constant is filled
    } else if (col == COL_DEFAULT && !table.getIDValueAtAbsolute(row, COL_CONSTANT).isEmpty()) {
      return false;
    }

    return true;
  }

  /**
   * Picks the cell editor as a side effect. Branch and date rows return "" because their own
   * editors handle input; other names map to fixed strings, and any unlisted name passes through
   * unchanged.
   */
  private String getValidationString(int row) {
    String val = table.getAdditionalData("FIELD_VALIDATION", row).toString();

    //Set cell editors
    if (val.equals("Branch (No Territories)")) {
      setCellEditor(singleBranchEditor);
      return "";
    } else if (val.equals("Branch (All)")) {
      setCellEditor(multiBranchEditor);
      return "";
    } else if (val.equals("Date")) {
      setCellEditor(dateEditor);
      return "";
    } else {
      setCellEditor(defaultEditor);
    }
    //Map the validation type to its host validation string
    if (val.equals("Customer")) {
      return "S:VERF.CUS.ID";
    } else if (val.equals("Vendor")) {
      return "S:VERF.VEN.ID";
    } else if (val.equals("Product")) {
      return "S:VERF.PRD.ID";
    } else if (val.equals("Price Line")) {
      return "PRICE.LINE";
    } else if (val.equals("Buy Line")) {
      return "S:VERF.BLNE.ID";
    } else if (val.equals("Sell Group")) {
      // "Sell Group" and "Buy Group" map to the same string.
      return "PRICE-GRP,1";
    } else if (val.equals("Buy Group")) {
      return "PRICE-GRP,1";
    } else if (val.equals("User")) {
      return "S:VERF.USER.ID";
    } else {
      return val;
    }
  }

  private String getConversionString(int row) {
    // Known names map to fixed strings; any other value, including "", is returned as it is.
    String conv = table.getAdditionalData("FIELD_CONVERSION", row).toString();
    //Map the conversion type to its host conversion string
    if (conv.equals("Entity Desc")) {
      return "TENTITY;X;1;1";
    } else if (conv.equals("Product Desc")) {
      return "TPRODUCT;X;1;1";
    } else if (conv.equals("Price Line Desc")) {
      return "TPRICE.LINE;X;1;1";
    } else if (conv.equals("Buy Line Desc")) {
      return "TBUY.LINE;X;1;1";
    } else if (conv.equals("User Name")) {
      return "TINITIALS;X;3;3";
    } else if (conv.equals("Upper Case")) {
      return "MCU";
    } else if (conv.equals("Lower Case")) {
      return "MCL";
    } else {
      return conv;
    }
  }

  private void setCellEditor(TableCellEditor editor) {
    // Both columns always receive the same editor, so checking the constant column covers both;
    // comparing by identity skips a redundant swap.
    if (table.getColumnModel().getColumn(COL_CONSTANT).getCellEditor() == editor) {
      return;
    }
    table.getColumnModel().getColumn(COL_CONSTANT).setCellEditor(editor);
    table.getColumnModel().getColumn(COL_DEFAULT).setCellEditor(editor);
  }


  //TableInputChangeListener method
  @Override
  public void inputValueChanged(TableInputChangeEvent evt) {
    int row = evt.getRow();
    int col = evt.getColumn();

    String old_id = evt.getOldID();
    String new_id = evt.getNewID();

    // Acts only when the ID really changed and the new one is not empty; clearing a cell leaves
    // the other cells alone. A column entry clears the constant, and a constant entry clears the
    // column and default.
    if (!new_id.equals(old_id)) {
      //Cleanup values if a new value is input in another type
      if (!new_id.isEmpty()) {
        if (col == COL_COLUMN) {
          table.setValueAtAbsolute("", row, COL_CONSTANT, false);
          updateColumnMappingErrorsRow(row);
        } else if (col == COL_CONSTANT) {
          table.setValueAtAbsolute("", row, COL_COLUMN, false);
          table.setValueAtAbsolute("", row, COL_DEFAULT, false);
        }
      }
    }

    //Set default as required when applicable
    boolean required = table.getAdditionalData("FIELD_REQUIRED", row).toBoolean();
    // Example: on a required row, typing constant "5" clears the default above, so this takes the
    // second branch and drops the placeholder. Clearing the constant again brings back "Default
    // Required". The cell that raised the event is never overwritten.
    if (required) {
      if (table.getIDValueAtAbsolute(row, COL_CONSTANT).isEmpty()
          && table.getIDValueAtAbsolute(row, COL_DEFAULT).isEmpty()) {
        setCellDefaultValue(row, COL_DEFAULT, "Default Required");
      } else if (table.getIDValueAtAbsolute(row, COL_DEFAULT).isEmpty()) {
        if (col != COL_DEFAULT) {
          table.setValueAtAbsolute("", row, COL_DEFAULT, false);
        }
        setCellDefaultValue(row, COL_DEFAULT, "");
      }
    }
    // Runs for every event, including ones where the ID did not change.
    mapper.markChanged();
  }

  @Override
  public void requestFocus() {
    table.requestFocus();
  }


}
