/*
 * Provides a Swing editor for row color filters on a table owned by an EclipseTableColorFilter,
 * with one editable row per filter (column heading, operator, validation, value, color) plus menu
 * flags and template actions. Edits to the grid are mirrored into the owner's list of filter
 * objects, indexed by row, and pushed back to the owner, which does the actual table coloring
 * through owner.filterTable. The `changed` flag tracks unsaved edits, and saveChanges guards each
 * action that would discard them: closing, switching filter ID, or creating a new filter. The
 * checkbox menu items only exist once getExternalMenus has run, yet loading, clearing, filtering
 * and saving all read them.
 */
package com.obnedor.table;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.OrdinalArrowButton;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EclipseTableColorFilterUI extends ContentPane implements ActionListener, MouseListener, KeyListener, TableInputChangeListener, ChangeListener {
    private static final long serialVersionUID = 1L;   
    /**
     * Backing controller; supplies defaults, stored filters, the live filter list and all
     * persistence and template operations.
     */
    EclipseTableColorFilter owner;
    /**
     * Grid of filter rows; its columns are addressed through the COL_ constants at the bottom of
     * the class.
     */
    private EclipseTable filters;
    private EButton saveBtn;

    private ECheckBoxMenuItem loadOnStartUp, applyFilters;
    private OrdinalArrowButton down, up;
    
    /**
     * filterDefaultColumns and has_template_auth are set before the child panels are built,
     * because createTable uses the column validation and createTemplateComponents uses the
     * authority flag.
     */
    public EclipseTableColorFilterUI(EclipseTableColorFilter owner) {
        this.owner=owner;
        filterDefaultColumns = owner.getFilterDefaultColumns();
        setLayout(new BorderLayout());
        // The authority result decides whether template menus, the New button and the name field
        // are enabled, and which save path saveFilters takes.
        has_template_auth = Authorization.checkKey("SOLAR.UD.VIEW.ASSIGN");  
        
        add(createTemplateComponents(), BorderLayout.NORTH);        
        add(createTable(), BorderLayout.CENTER);
        add(createDown(), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(800, 300));
                 
        // Shows the owner's current filter rows in the grid; the owner's filter list is not
        // rebuilt here.
        filters.setData(owner.getFilters());
        
    }
    
    @Override
    public boolean hasExternalMenus() {
        return true;
    }
    
    @Override
    public Component[]  getExternalMenus() {
        // Menus are built lazily on first request and then reused, so the checkbox fields stay
        // null until this runs.
        if (menus == null) {
            createMenus();
        }
        return menus;
    }
    private void createMenus() {
        menus = new EMenu[2];
        menus[0]= new EMenu("File", 'F');
        menus[0].setParentPane(this);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
        menus[0].addItem("Delete", KeyEvent.VK_D, 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        menus[0].addSeparator();
        // The checkbox items created here are the only places these three fields are assigned.
        loadOnStartUp = menus[0].addCheckBoxItem("Set Filters when table load", "Set Filters when table load", 'L', 'L', this, false, false);
        applyFilters = menus[0].addCheckBoxItem("Apply Color Filters", "Apply Color Filters", 'A', 'A' ,this, false, false);
        loadThisFilterAsDefault = menus[0].addCheckBoxItem("Set As Default", "Set As Default", 'F', 'F' ,this, false, false);
        // applyFilters gets a change listener as well as this action listener, so toggling it both
        // filters the table and marks the screen as changed.
        applyFilters.addChangeListener(this);
        menus[1]= new EMenu("Templates", 'T');
        menus[1].setParentPane(this);
        menus[1].addItem("Create Template", 'C', 0, this, false, false);
        menus[1].addItem("Delete Template", 'D', 0, this, false, false);
        menus[1].addItem("Assign Users To Template", 'G', 0, this, false, false);
        menus[1].addSeparator();
        menus[1].addItem("Assign Templates To Filter", 'L', 'L', this, false, true);        
        menus[1].addItem("Assign Users To Filter", 'U', 'U', this, false, true);
        
        // Without template authority the whole Templates menu is disabled rather than its single
        // items.
        menus[1].setEnabled(has_template_auth);
    }
    
    @Override  
    public void stateChanged(ChangeEvent e) {
        // Only a change that leaves Apply selected triggers filtering; actionFromMenuItem is
        // raised so filterTable skips the selected-row completeness check and rebuilds the owner's
        // filters from every row.
        if (e.getSource() == applyFilters &&  applyFilters.isSelected()) {
            actionFromMenuItem = true;
            filterTable();
            actionFromMenuItem = false;
        }
        // Marks the screen dirty on every change event the checkbox fires, not only on selection
        // changes.
        changed = true;
    }
    
    public ContentPane getTableContentPane() {
        return owner.getTable().getContentPane();
    }
    
    /**
     * Builds the up and down arrow buttons beside the grid; both route through actionPerformed to
     * moveRowTo.
     */
    private InputPanel createSideButtons() {
        InputPanel p = new InputPanel();
        up = new OrdinalArrowButton(1,"Move Up");
        down = new OrdinalArrowButton(0,"Move Down");
        up.addActionListener(this);
        down.addActionListener(this);
        p.add(up,new ELabel("",""));
        p.add(down,new ELabel("",""));
        return p;
    }
    private JPanel createTemplateComponents(){
        // Filter ID field; its change event drives the save-then-load sequence in
        // inputValueChanged(InputChangeEvent).
        filterIdField = new InputField("FilterId", null , -1, false);
        filterIdField.setAsInitialIDField(true);
        filterIdField.addInputChangeListener(this);
        filterIdField.setAsInitialIDField(true);
        newButton = new EButton("New", "New", 'N', this);
        newButton.setFocusable(false);
        newButton.setEnabled(has_template_auth);

        filterNameField = new InputField("FilterName", null , 60, false);
        filterNameField.addInputChangeListener(this);
        // The name stays read-only until createNew makes it editable.
        filterNameField.setEditable(false);
        filterNameField.setEnabled(has_template_auth);
        // Registers the name as a required field with the message shown when it is empty.
        addRequiredField(filterNameField, "View Name is required");
        JPanel groupPanel = new JPanel();
        groupPanel.setLayout(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        groupPanel.add(new ELabel("Filter Id", "Filter ID"), gc);
        gc.gridx++;
        gc.weightx = 0.1;
        groupPanel.add(filterIdField, gc);
        gc.gridx += 2;
        gc.weightx = 0;
        groupPanel.add(newButton, gc);
        
        InputPanel panel = new InputPanel();
        panel.add(groupPanel);
        panel.add("Filter Name", filterNameField);
        return panel;
    }
    
    private Container createTable() {
                
        // The column order here must match the COL_ constants, since every cell access uses those
        // indices.
        EclipseTableColumn[] cols = new EclipseTableColumn[5];
        // The heading column offers the owner's columns as choices; its ID value is the column
        // index that addHeading and getCurrentFilterConverted read.
        cols[0] = TableColumnFactory.createInputTableColumn("Column Heading", filterDefaultColumns.getColumnDataValidation(), -1, false, false);
        cols[1] = TableColumnFactory.createInputTableColumn("Filter Operation", EMatcherType.getValidationString(), 35, false, false);
        cols[2] = TableColumnFactory.createInputTableColumn("Validation", EColumnValidation.getValidationString(), 45, true, false);
        cols[3] = TableColumnFactory.createInputTableColumn("Filter Value", null, 45, true, false,false);
        cols[4] = TableColumnFactory.createColorChooserColumn("Color", true, 10);
        
        filters = new EclipseTable(cols , true, true, false , false, false) ;
        filters.addMouseListener(this);
        filters.addKeyListener(this);
        filters.addTableInputChangeListener(this);

        filters.addTableRowListener(new TableRowListener() {
            @Override
            public void tableRowChanged(TableRowEvent evt) {
                // Looked up on each event so it sees the owner's current list, which getFilterData
                // and createArrayOfFilters may replace.
                List<EFilterData> filtersArray = owner.getFiltersArray();
                // The event row is treated as one-based here, so row 3 removes list index 2; a
                // deletion on an empty list or beyond its size is ignored.
                if (evt.getType() == TableRowEvent.ROW_DELETED) {
                      if (filtersArray.isEmpty()){
                          return;
                      }
                      int row = evt.getRow();
                      if (filtersArray.size()<row ){
                          return;
                      }
                      filtersArray.remove(row - 1);
                      // After removal the owner re-filters using the remaining grid rows.
                      owner.filterTable(getFilters());
                      changed = true;                
                }
            } 
        });
        
        // Sorting, column reordering and dragging are disabled so grid row positions keep matching
        // indices in the owner's filter list.
        EclipseTableHeader hed = (EclipseTableHeader)filters.getTableHeader();
        hed.setSortable(false);
        hed.setReorderingAllowed(false);
        filters.setDragEnabled(false);
        
        JPanel inp = new JPanel(new BorderLayout());
        inp.add(createSideButtons(), BorderLayout.WEST);
        inp.add(filters.getScrollContainer(), BorderLayout.CENTER);
        
        return inp;
    }
    
    
    private JPanel createDown() {
        RowPanel buttonPanel = new RowPanel();
        saveBtn = new EButton("SaveBtn", "Save");
        saveBtn.addActionListener(this);
        buttonPanel.add(saveBtn);
        return buttonPanel;
    }
     
    /**
     * rowsToMove is -1 for up and +1 for down. It returns without change when nothing is selected,
     * when the first row moves up, or when the selected row is the last grid row in either
     * direction.
     */
    private void moveRowTo(int rowsToMove){
        int selectedRow = filters.getSelectedRow();
        if (selectedRow == -1 || (selectedRow == 0 && rowsToMove < 0) || selectedRow == filters.getRowCount() -1) {
            return;
        }
        EDynArray tableData = filters.getData();
        // Table rows are zero-based while the EDynArray data is indexed from 1, so the selection
        // is shifted by one before data access.
        selectedRow++;
        // Moving down stops when the next data row is empty once char 253 separators are stripped,
        // so a filter is never swapped with a blank row.
        if (Tools.replace(tableData.get(selectedRow + 1), (char)253, "").equals("") && rowsToMove > 0){
            return;
        }
        EDynArray currentRow = new EDynArray();
        EDynArray destrow  = new EDynArray();
        // The two new EDynArray instances above are replaced by the data rows themselves before
        // swapping.
        currentRow = tableData.get(selectedRow);
        destrow = tableData.get(selectedRow + rowsToMove);
        tableData.set( selectedRow + rowsToMove, currentRow);
        tableData.set(selectedRow, destrow);
        filters.setData(tableData);
        filters.requestFocus();
        // keep the moved row selected
        filters.changeSelection(selectedRow + rowsToMove -1, filters.getSelectedColumn(), false, false);
        List<EFilterData> filtersArray = owner.getFiltersArray();
        int zeroBasedRow = selectedRow -1;
        // Applies the same swap to the owner's filter list using zero-based indices, so in the
        // example list entries 2 and 3 are swapped.
        Collections.swap(filtersArray, zeroBasedRow, zeroBasedRow + rowsToMove);
        owner.filterTable(getFilters());
        changed = true;  
    }
        
    @Override       
    public void inputValueChanged(TableInputChangeEvent evt) {
        List<EFilterData> filtersArray = owner.getFiltersArray();
        int row = evt.getRow();
        int col = evt.getColumn();   
        // A validation change rebuilds the row's filter through getCurrentFilterConverted, which
        // can open the custom validation dialog. A new row beyond the list is appended from
        // heading defaults instead.
        if (col == COL_VALIDATION) {
            if (filtersArray.size()> row) {
                filtersArray.set(row, getCurrentFilterConverted(row));
            } else {
                filtersArray.add(addHeading(row));
            }
            // Clears the filter value after a validation change, so a value entered under the
            // previous validation is not kept.
            filters.setValueAt("", row, COL_FILTER_VAL);
        } else if (col == COL_HEADING) {
            // A heading change replaces the entry with the column's default filter; addHeading
            // also overwrites the validation cell with that column's type.
            if (filtersArray.size() > row) {                
                filtersArray.set(row, addHeading(row));
            } else {
                filtersArray.add(addHeading(row));
            }
        } else {
            // Edits to the operator, value or color column only re-run filtering; the list entry
            // is not rebuilt.
            filterTable();
        }
        changed = true;  
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        // The old ID is restored first so any save prompted by saveChanges goes under the filter
        // being left. If the user cancels, the field keeps the old ID.
        if (e.getSource() == filterIdField) {
            filterIdField.setID(e.getOldID());
            if (!saveChanges()) {
                return;
            }
            filterIdField.setID(e.getNewID());
            // The flag makes filterTable rebuild the owner's filters from all loaded rows without
            // checking the selected row.
            actionFromMenuItem = true;
            loadDataUserSelected();
            filterTable();
            actionFromMenuItem = false;
        }
        else {
            changed = true;
        }
    }
    
    @Override
    public void initContent(){
        
    }
    
    /**
     * Prompts for a new ID until the user enters an empty one, which aborts, or enters one not
     * already taken. The check uses the ID prefixed with the owner's user screen key.
     */
    private void createNew(){
        String templateID = owner.getUserScreenKey(true);
        EDynArray ans = new EDynArray();
        while (true) {
            ans = EclipseOptionPane.showInputDialog("enterNewView", this, "Enter New ID", "", 20);
            if (ans.toString(1).equals("")) {
                return;
            }
            if (!checkID(templateID + ans.toString(1))) {
                break;
            }
            EclipseOptionPane.showErrorMessage("TemplateAlreadyExists", this, "The Template ID already Exists");
        }
        // The screen is cleared before the new ID is shown; clearScreen locks the grid and name,
        // which are then reopened for editing.
        clearScreen();
        String filterID = ans.get(1).toString();
        filterIdField.setDisplayString(filterID);
        // The stored ID carries the user screen key prefix, while the field displays only the
        // entered part.
        filterIdField.setID(owner.getUserScreenKey(true)+ filterID);
        filterNameField.setEditable(true);
        filters.setEditable(true);
                    
    }
    
    private boolean checkID(String id) {       
        return owner.checkID(id);
    }
    
    private void loadDataUserDefault(){
        getFilterData(null);
        changed = false;
    }
    /**
     * Loads the filter whose ID is in the field; loadDataUserDefault passes null to get the user's
     * default instead. Both reset `changed` because freshly loaded data counts as saved.
     */
    private void loadDataUserSelected(){
        String screenKey= filterIdField.getID();
        getFilterData(screenKey);
        changed = false;
    }

    /**
     * Expects a record where position 1 holds the raised filter rows, 2 to 5 the load-on-startup,
     * apply, name and default values, and 6 a raised pair of display ID and stored ID.
     */
    private void getFilterData(String key){
        EDynArray values = new EDynArray();
        if (key == null){
            values = owner.getDefaultUserFilter();
        }
        else {
            values = owner.loadDataSpecificFilter(key);
        }
        EDynArray savedFilters = new EDynArray(Tools.raise(values.get(1)));
        loadOnStartUp.setSelected(Tools.uniBoolean(values.get(2)));
        applyFilters.setSelected(Tools.uniBoolean(values.get(3)));
        filterNameField.setValue(values.get(4));
        loadThisFilterAsDefault.setSelected(Tools.uniBoolean(values.get(5)));
        EDynArray idFilter = new EDynArray (Tools.raise(values.get(6)));
        filterIdField.setDisplayString(idFilter.get(1).toString());
        filterIdField.setID(idFilter.get(2).toString());
        // An empty first filter row means nothing usable was stored, so the screen is cleared
        // rather than showing an empty grid as editable.
        if(!savedFilters.get(1).toString().equals("")){
            filters.setData(savedFilters);
            // Rebuilds the owner's filter list from the grid data just loaded, so list indices
            // line up with grid rows.
            owner.createArrayOfFilters(filters.getData());         
            filters.setEditable(has_template_auth);            
        } else {
            clearScreen();
        }
    }
    
    /**
     * Pushes the grid rows and checkbox states to the owner, then re-filters. With Apply on, the
     * owner's filters are rebuilt only when the caller raised actionFromMenuItem or the selected
     * row is complete; otherwise it returns without filtering.
     */
    public void filterTable(){
        int row = filters.getSelectedRow();
        owner.setFilters(getFilters());
        owner.setApplyFiltersOnTable(applyFilters.isSelected());       
        owner.setLoadFiltersOnStartup(loadOnStartUp.isSelected());
        owner.setIsOnScreen(isOnScreen);
        if (applyFilters.isSelected()) {                
            if (actionFromMenuItem || checkRowIsValid(row)) {   
                // Resets the flag here as well as in callers, so one forced rebuild does not carry
                // over to later edits.
                actionFromMenuItem = false;
                owner.createArrayOfFilters(filters.getData());
            }
            else {
               return;           
            }                    
        }
        // With Apply off the owner is asked to filter without rebuilding its filter list.
        owner.filterTable();         
    }

    /**
     * Empties the grid and all flags and locks editing; the ID field is left alone, which
     * createNew and deleteCurrentFilter rely on.
     */
    private void clearScreen(){
        filters.clearTable();
        filterNameField.setValue("");
        loadOnStartUp.setSelected(false);
        applyFilters.setSelected(false);
        loadThisFilterAsDefault.setSelected(false);
        filters.setEditable(false);
        filterNameField.setEditable(false);
    }

    /**
     * Builds a filter from the row's cells: the validation text chooses the filter type, and the
     * heading ID gives the column index.
     */
    private EFilterData getCurrentFilterConverted(int row){
        int ColIndex = Tools.uniInt(filters.getIDValueAt(row, COL_HEADING));
        String headerStr = filters.getDisplayValueAt(row, COL_HEADING);
        String ValidationType = filters.getDisplayValueAt(row, COL_VALIDATION);
        EFilterData filter = FilterFactory.getFilterData(filterDefaultColumns.getColumnType(ValidationType), headerStr, ColIndex);        
        filter = addFilterColor(row,filter);
        filter = addFilterOperator(row,filter);        
        
        String filterType = filters.getDisplayValueAt(row, COL_VALIDATION);
        // Custom validation opens a dialog, writes its result back into the validation cell, and
        // uses the first answer value as the validation rule.
        if (filterType.equals(EColumnValidation.CUSTOM_VAL.getValue())) {
            EDynArray custom = EclipseOptionPane.showInputDialog("customValidation", this, "Custom Validation");
            filters.setValueAt(custom, row, COL_VALIDATION);
            Validation val = new Validation(custom.toString(1), "");
            filter.setFieldValidator(val);
        } else if (filterType.equals(EColumnValidation.COMPARE_COL_VAL.getValue())) {
                filter.setFieldValidator(filterDefaultColumns.getColumnDataValidation());
            }
        else {
                Validation val = filterDefaultColumns.getColumnDataValidation();
                filter.setFieldValidator(val);
        }     
        return filter;
    }

    private EFilterData addFilterColor(int row, EFilterData filter) {
        // The color cell's ID is parsed as a long and narrowed to int. new Color(int) uses only
        // the low 24 bits as RGB, so 16711680 gives pure red.
        int color = (int) Tools.uniLong(filters.getIDValueAt(row, COL_FILTER_COLOR));
        filter.setColor(new Color(color));
        return filter;
    }

    /**
     * Copies the cell's ID value, not its display text, into the filter's compare value.
     */
    private EFilterData addFilterValue(int row, EFilterData filter) {
        String value = filters.getIDValueAt(row, COL_FILTER_VAL);
        filter.setValueToCompare(value);
        return filter;
    }

    private EFilterData addFilterOperator(int row, EFilterData filter) {
        String operator = filters.getDisplayValueAt(row, COL_FILTER_OP);
        filter.setMatcherType(filterDefaultColumns.getMatcher(operator));
        return filter;
    }
    
    /**
     * Starts from the owner's default filter for the heading's column index, writes that column's
     * type into the validation cell, then copies color, operator and the value's display text from
     * the row.
     */
    private EFilterData addHeading(int row) {        
        String ColIndex = filters.getIDValueAt(row, COL_HEADING);
        EFilterData filter = filterDefaultColumns.getFilterData(""+ColIndex);
        filters.setValueAt(filter.getColumnType().getValue(), row, COL_VALIDATION);
        filter.setColor(new Color ((int)Tools.uniLong(filters.getIDValueAt(row, COL_FILTER_COLOR))));
        filter.setMatcherType(filterDefaultColumns.getMatcher(filters.getDisplayValueAt(row, COL_FILTER_OP)));
        filter.setValueToCompare(filters.getDisplayValueAt(row, COL_FILTER_VAL));
        return filter;
    }
    
    /**
     * Returns the row's filter from the owner's list, or null past its end. A null entry is filled
     * with the column's default filter unless the heading cell is empty, in which case null is
     * returned.
     */
    private EFilterData getRowColumnValidation(int row) {
        List<EFilterData> filtersArray = owner.getFiltersArray();
        if (row > filtersArray.size() -1)
            return null;
        
        EFilterData retVal =  filtersArray.get(row);
        if (retVal == null) {
              int ColIndex = Tools.uniInt(filters.getIDValueAt(row, COL_HEADING));
              String columHeading = filters.getDisplayValueAt(row,COL_HEADING );

              if (columHeading.equals(""))
                  return retVal;

              retVal = filterDefaultColumns.getFilterData(""+ColIndex);
          }
        return retVal;
    }
    
    
    /**
     * Runs the value popup as a task through the task manager instead of directly in the event
     * handler, then re-filters the owner's table with the current grid rows.
     */
    private void popUpFilterEvent(final int row){
          Runnable doRun = new Runnable() {
            @Override
            public void run() {
                popUpFilterValue(row);
                owner.filterTable(getFilters());
            }
          };
          getTaskManager().submitTask(doRun);
    }
    
    
    @Override       
    public void mouseReleased(MouseEvent e) {
        // Clicks outside any row are ignored; only the filter value column opens the popup.
        int row = filters.rowAtPoint(e.getPoint());
        int col = filters.columnAtPoint(e.getPoint());
        if (row == -1) {
            return;
        }
       if (col == COL_FILTER_VAL ) {
           popUpFilterEvent(row);
        }
    }
    @Override
    public void keyReleased(KeyEvent e) {
        // On Enter the selection has usually already advanced one row, so the popup is opened for
        // the row above; a result of -1 is rejected by popUpFilterValue.
        if (filters.getSelectedColumn() == COL_FILTER_VAL &&  e.getKeyCode() == KeyEvent.VK_ENTER) {
           int row = filters.getSelectedRow() - 1;
           popUpFilterEvent(row);
        }
        if (e.isControlDown()) {
            switch (e.getKeyCode()) {  
                // 0xE0 and 0xE1 are KeyEvent.VK_KP_UP and VK_KP_DOWN, so keypad arrows with Ctrl
                // move rows like the normal arrows.
                case 0xE0:  
                    moveRowTo(-1);
                    break;  
                case 0xE1:  
                     moveRowTo(1);
                     break;  
                case KeyEvent.VK_DOWN:  
                     moveRowTo(1);
                     break;  
                case KeyEvent.VK_UP:  
                      moveRowTo(-1);
                     break; 
            }  
        }
      
    }
    
    
    @Override
    public void actionPerformed(ActionEvent e){
        // Save from the menu and from the bottom button share the command text "Save" and land
        // here.
        if (e.getActionCommand().equals("Save")) {
            saveFilters();
        }
        else if (e.getSource() == up) {
            moveRowTo(-1);
        } else if (e.getSource() == down) {
            moveRowTo(1);
        } else if (e.getSource() == applyFilters) {
            filterTable();
        }
        else if (e.getActionCommand().equals("Create Template")) {
            createTemplate();
        }
        else if (e.getActionCommand().equals("Delete Template")) {
            deleteTemplate();
        }
        else if (e.getActionCommand().equals("Assign Users To Template")) {
            assignUsersToTemplate();
        }
        else if (e.getActionCommand().equals("Assign Templates To Filter")) {
            assignFilterToTemplate();
        }
        else if (e.getActionCommand().equals("Assign Users To Filter")) {
            assignFilterToUsers();
        }
        else if (e.getSource() == newButton) {
            if (saveChanges()) {
                createNew();
            }
        }       
        else if (e.getActionCommand().equals("Delete")) {
            deleteCurrentFilter(); 
        }        
    }

    private void createTemplate(){
        owner.createTemplate(getTitle(),this);
    }
    private void deleteTemplate(){
        owner.deleteTemplate(this);
    }
    private void assignUsersToTemplate(){
        owner.assignUsersToTemplate(this);
    }  
    
    private void assignFilterToTemplate(){
        owner.assignFilterToTemplate(filterIdField.getID(),this);
    }
    
    private void assignFilterToUsers(){
        owner.assignFilterToUsers(this, filterIdField.getID());
    }
    
    public void keyTyped(KeyEvent e){}
    public void keyPressed(KeyEvent e){}
    public void mouseEntered(MouseEvent e) {}
    public void mouseClicked(MouseEvent e){} 
    public void mouseExited(MouseEvent e){}
    public void mousePressed(MouseEvent e){}
    
    private void popUpFilterValue(int row) {

        if (row  <  0) {
            return ;
        }

        // Keeps the cell's current ID and display text as the fallback when the popup returns
        // nothing new.
        EDynArray old_val = new EDynArray();
        old_val.set(1, filters.getIDValueAt(row, COL_FILTER_VAL));
        old_val.set(2, filters.getDisplayValueAt(row, COL_FILTER_VAL));
        
        // Rows without a usable filter, such as those past the owner's list or with no heading,
        // get no popup.
        EFilterData filter = getRowColumnValidation(row);
        
        if (filter == null)  {
            return;
        }
        
        EDynArray new_val = filter.getPopUpValue(this, old_val);

        EDynArray val = old_val;
        
        String newID = new_val.toString(1);
        
        // The popup result is used only if its ID is non-empty and differs from the old one, and
        // only then is the screen marked changed. The cells are always rewritten, with old or new
        // values.
        if (!newID.isEmpty() && !newID.equals(old_val.toString(1))) {
            val = new_val;
            changed = true;
        }
        
        filters.setIDValueAt(val.get(1), row, COL_FILTER_VAL, false);
        filters.setDisplayValueAt(val.get(2), row, COL_FILTER_VAL, false);
        
        // Sets the row filter's compare value from the ID now in the cell.
        addFilterValue(row, filter);
    }
 
    /**
     * Returns false with no selection. The last grid row counts as valid without checks; any other
     * row needs all five cells non-empty, with the color checked by its ID value.
     */
    public boolean checkRowIsValid(int row) {
        if (row == -1) {
            return false;
        }                   
        if (row == filters.getRowCount() -1 ) {
            return true;
        }        
        boolean[] valid = new boolean[5];        
        if (!filters.getValueAt(row, COL_HEADING).equals("")) {
            valid[0] = true;
        }
        if (!filters.getValueAt(row, COL_FILTER_OP).equals("")) {
            valid[1] = true;
        }
        if (!filters.getValueAt(row, COL_FILTER_VAL).equals("")) {
            valid[2] = true;
        }
        if (!filters.getValueAt(row, COL_VALIDATION).equals("")) {
            valid[3] = true;
        }
        if (!filters.getIDValueAt(row, COL_FILTER_COLOR).equals("")) {
            valid[4] = true;
        }        
        // All five flags are combined with AND, so the result is true only when every cell was
        // filled.
        return valid[ COL_HEADING] && valid[COL_FILTER_OP] && valid[COL_VALIDATION] && valid[COL_FILTER_VAL] && valid[COL_FILTER_COLOR];
    } 
    
    public EDynArray getFilters() {
        return filters.getData();
    }
    
    @Override
    public String getTitle() {
        return "User Defined Row Color Maintenance";
    }
    
    
    @Override
    public boolean windowCloseAllowed() {
        // Marks the screen as off screen before prompting, so the flag stays false even if the
        // close is cancelled.
        isOnScreen = false;
        return saveChanges();
    }
    
    /**
     * Returns false only when the user cancels the prompt, which aborts the calling action. Yes
     * saves, and No clears the screen and re-filters the owner's table. Without pending edits it
     * returns true at once.
     */
    public boolean saveChanges() {
                
        if (changed) {
            int opt = EclipseOptionPane.showYesNoCancelDialog("saveColorFilters" , this, "Do you want to save the filters?");
            if (opt == EclipseOptionPane.YES_OPTION) {
                saveFilters() ;
            }
            else if (opt == EclipseOptionPane.CANCEL_OPTION){
                return false;
            }
            if (opt == EclipseOptionPane.NO_OPTION) {
                resetFilters();
                owner.filterTable();
            }
        }
        return true;
    }
    /**
     * Does the same clearing as clearScreen, and is public for callers outside this class.
     */
    public void resetFilters() {
        filters.clearTable();
        filterNameField.setValue("");
        loadOnStartUp.setSelected(false);
        applyFilters.setSelected(false);
        loadThisFilterAsDefault.setSelected(false);
        filters.setEditable(false);
        filterNameField.setEditable(false);
    }
    public void saveFilters() {    
        // With template authority the flags are pushed into the owner before saving; without it
        // they are passed directly in the save call.
        if (has_template_auth) {
            owner.setFilters(getFilters());
            owner.setApplyFiltersOnTable(applyFilters.isSelected());
            owner.setLoadFiltersOnStartup(loadOnStartUp.isSelected());
            owner.saveFilters(this,filterIdField.getID(),filterNameField.getDisplayString(),loadThisFilterAsDefault.isSelected());
        }
        else {
            owner.saveFilters(this,filterIdField.getID(),filterNameField.getDisplayString() ,loadOnStartUp.isSelected(), applyFilters.isSelected() ,loadThisFilterAsDefault.isSelected());
        }
 
        // Cleared even though the owner's save result is not checked here.
        changed = false;
    }
    
    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // Refreshes the list of selectable filter IDs for this user, loads the default filter,
        // then applies it to the owner's table.
        isOnScreen = true;
        filterIdField.setValidation(getFiltersIDsValidation());
        loadDataUserDefault();
        filterTable();
    }
    
    private void deleteCurrentFilter(){
        String key = filterIdField.getID();
        // The screen is reset only if the owner reports the deletion succeeded. Forced filtering
        // then refreshes the owner's table with the cleared grid.
        if (owner.deleteCurrentFilter(key , this)){
            clearScreen();
            filterIdField.setValidation(getFiltersIDsValidation());
            filterIdField.setValue("");
            filterIdField.requestFocus();
            actionFromMenuItem = true;
            filterTable();
            actionFromMenuItem = false;
        }
       
    }
    private DataValidation getFiltersIDsValidation(){
        return owner.getFiltersIDsValidation(has_template_auth);
    }
    

    /**
     * Joins the content pane's screen ID with the table name and help ID, separated by dots and
     * skipping null or empty parts; screen S1, table T and empty help give "S1.T". It returns null
     * when the table has no content pane.
     */
    protected String getScreenKey() {
            if (getTableContentPane() == null){
                return null; 
            }

            String HelpID = owner.getTable().getHelpID();
            String tblName = owner.getTable().getName();  
            
            String screen_key = getTableContentPane().getScreenID();
                        
            if (tblName != null && !tblName.equals(""))
                    screen_key += '.' + tblName;
            if (HelpID != null && !HelpID.equals(""))
                    screen_key += '.' + HelpID;
            return screen_key;
    }
    public boolean isOnScreen() {
        return isOnScreen;
    }
    /**
     * Set when the frame opens and cleared when a close is requested; passed to the owner on every
     * filterTable call.
     */
    private boolean isOnScreen = false;
    /**
     * Unsaved-edit flag checked by saveChanges; load and save reset it.
     */
    private boolean changed = false;
    private EMenu[] menus;
    private EFilterList filterDefaultColumns;
    private EInputCellFilterFactory FilterFactory = new EInputCellFilterFactory(); 
    private ECheckBoxMenuItem loadThisFilterAsDefault;
    private boolean has_template_auth = false;    
    private InputField filterIdField, filterNameField ;
    private EButton newButton;
    /**
     * When true, filterTable rebuilds the owner's filters from every grid row instead of requiring
     * the selected row to be complete.
     */
    private boolean actionFromMenuItem = false;
    
    /**
     * Column indices of the filter grid, matching the order of columns built in createTable.
     */
    public static final int COL_HEADING = 0;
    public static final int COL_FILTER_OP = 1;
    public static final int COL_VALIDATION = 2;
    public static final int COL_FILTER_VAL = 3;
    public static final int COL_FILTER_COLOR = 4;
    
    
}
