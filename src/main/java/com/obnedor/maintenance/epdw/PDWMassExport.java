/*
 * Searches PDW records by keywords, PDW source and a filter, and lists them in a table whose
 * columns come from the "PDW.UD.SOLAR.EXPORT.SCRN" control record. The user marks rows Primary or
 * Catalog, and those choices become the parameters of a phantom export. buildComponents reads the
 * layout before createPDWTable uses it, and openLayout re-reads it after the editor closes,
 * rebuilding the table when it changed. doSearch fetches IDs and then row data, and stores the IDs
 * with the rows under PDW_ID; the status bar, Data Viewer and getParameterList read them back from
 * there. Entering or clearing search criteria switches the pane's ID-only state.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PDWMassExport extends AbstractReportPane implements ListSelectionListener {

    @Override
    protected String getReportTitle() {return "PDW Mass Export";}

    @Override
    protected void buildComponents() {
        // Both inputs report to inputValueChanged, which leaves ID-only mode as soon as any
        // criterion is entered.
        keywords = new InputField("keywords",null,35,true);
        keywords.addInputChangeListener(this);
        source = new InputField("source",new Validation("S:VERF.PDW.SRC","MCU"),15,true);
        source.addInputChangeListener(this);
        searchButton = new EButton("searchButton","Search");
        searchButton.setMnemonic(KeyEvent.VK_S);
        searchButton.addActionListener(this);
        addIDOnlyComponent(searchButton);
        beginExport = new EButton("beginExport", "Begin Export");
        beginExport.setMnemonic(KeyEvent.VK_B);
        beginExport.addActionListener(this);
        addIDOnlyComponent(beginExport);

        // Must be read before createPDWTable below, which sizes its columns from this record.
        layout = Tools.readControlRecord("PDW.UD.SOLAR.EXPORT.SCRN");
        JPanel topPanel = new JPanel (new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // One grid row; labels get weightx 0 and the two inputs weightx 1, so extra width goes to
        // the inputs.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridheight = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.insets = new Insets(3,10,3,10);
        topPanel.add(new ELabel("Keywords","Keywords"),gc);
        gc.gridx++;
        gc.weightx = 1;
        topPanel.add(keywords,gc);
        gc.gridx++;
        gc.gridwidth = 1;
        gc.weightx = 0;
        topPanel.add(new ELabel("PDW Source","PDW Source"),gc);
        gc.gridx++;
        gc.weightx = 1;
        topPanel.add(source,gc);
        gc.gridx++;
        gc.gridwidth = 1;
        gc.weightx = 0;
        topPanel.add(searchButton,gc);
        gc.gridx++;
        gc.weightx = 0;
        // Anchored EAST with fill NONE, so Begin Export keeps its natural size at the right edge.
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.NONE;
        topPanel.add(beginExport,gc);

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        // createPDWTable adds its own scroll container at CENTER; the status bar must come after
        // it because it needs pdwTable.
        createPDWTable();
        add(createStatusBar(pdwTable),BorderLayout.SOUTH);

        setPreferredSize(new Dimension(1500, 600));
        pack();

        // No criteria exist yet, so the pane starts in ID-only mode; inputValueChanged and
        // doFilter leave it later.
        setIDOnly(true);
    }

    /**
     * pdwID is filled by valueChanged and filteredLabel by doFilter; the blank label with weight
     * 2.0 takes up the spare width.
     */
    private EclipseStatusBar createStatusBar(EclipseTable table) {
        EclipseStatusBar sbar = new EclipseStatusBar();

        pdwID = new ELabel("pdwID");
        filteredLabel = new ELabel("filteredLabel");
        filteredLabel.setForeground(Color.RED);

        sbar.add("ID:", pdwID,8,0.0);
        sbar.add(filteredLabel,5,0.0);
        sbar.add("",new JLabel(),30,2.0);
        sbar.add(table.getLineInfoComponent(),.25);

        return sbar;
    }

    @Override
    protected EMenuItem[] addAdditionalFileMenuItems() {
        // The item labels double as the action commands that actionPerformed dispatches on; Filter
        // and Layout are not registered with addIDOnlyComponent.
        EMenuItem[] menuItems = new EMenuItem[5];
        menuItems[0] = new EMenuItem("Search",KeyEvent.VK_S);
        menuItems[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
        menuItems[0].addActionListener(this);
        menuItems[0].setParentPane(this);
        addIDOnlyComponent(menuItems[0]);

        menuItems[1] = new EMenuItem("Filter",'f');
        menuItems[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK));
        menuItems[1].addActionListener(this);
        menuItems[1].setParentPane(this);

        menuItems[2] = new EMenuItem("Data Viewer",KeyEvent.VK_D);
        menuItems[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, Event.CTRL_MASK));
        menuItems[2].addActionListener(this);
        menuItems[2].setParentPane(this);
        addIDOnlyComponent(menuItems[2]);

        menuItems[3] = new EMenuItem("Set All",KeyEvent.VK_A);
        menuItems[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
        menuItems[3].addActionListener(this);
        menuItems[3].setParentPane(this);
        addIDOnlyComponent(menuItems[3]);

        menuItems[4] = new EMenuItem("Layout",KeyEvent.VK_L);
        menuItems[4].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Event.CTRL_MASK));
        menuItems[4].addActionListener(this);
        menuItems[4].setParentPane(this);

        return menuItems;
    }
    
    /**
     * Column 0 is an editable Select column limited to blank, Primary or Catalog, followed by one
     * read-only column per layout attribute; a layout of 3 attributes gives 4 columns and the view
     * order {0,1,2,3}.
     */
    private void createPDWTable(){
        int columnsCount = layout.dcount();
        EclipseTableColumn[] cols = new EclipseTableColumn[columnsCount+1];
        int[] colArray = new int[columnsCount+1];
        cols[0] = TableColumnFactory.createInputTableColumn("Select",new Validation("D:,Primary,Catalog",""),10,true,false,10);
        colArray[0] = 0;
        // layout value 4 is the label, 3 the alignment, 2 the width
        for(int i = 1; i <= columnsCount; i++){
            // Any alignment other than "L", blank included, becomes RIGHT.
            cols[i] = TableColumnFactory.createReadOnlyColumn(layout.get(i,4,1).toString(),
                                                              layout.get(i,3,1).toString().equals("L") ? "LEFT" : "RIGHT",
                                                              "CENTER", layout.get(i,2,1).toInt());
            colArray[i] = i;
        }
        TableView[] views = new TableView[1];
        views[0] = new TableView("Standard",colArray);
        DefaultViewManager viewManager = new DefaultViewManager(cols,views,this);
        // The table's view button opens the layout editor instead of its default handling; every
        // other action goes to the superclass.
        pdwTable = new EclipseTable(viewManager,false,false,false){
          public void actionPerformed(ActionEvent e) {
            if(e.getSource().equals(view_button)){
                openLayout();
                return;
            }
            super.actionPerformed(e);
           }
        };
        pdwTable.setHelpID("pdwTable");
        pdwTable.addPopupItem("Data Viewer",this,false);
        pdwTable.getSelectionModel().addListSelectionListener(this);
        add(pdwTable.getScrollContainer(),BorderLayout.CENTER);
    }

    public void valueChanged(ListSelectionEvent e) {
        // A negative row means no selection; the status bar then keeps the last ID shown.
        int row = pdwTable.getSelectedRow();
        if(row >= 0){
            pdwID.setText(pdwTable.getAdditionalData(PDW_ID,row).toString());
        }
    }

    public void reportFrameOpened(EclipseFrameEvent evt) {
        // When attribute 2 of the auth result is false, its attribute 1 is shown as the error and
        // the window closes before the layout check.
        EDynArray pdwAuth = PDWTools.checkAuth();
        if (!pdwAuth.toBoolean(2)) {
            EclipseOptionPane.showErrorMessage("no_auth",this,pdwAuth.toString(1));
            closeWindow(false);
            return;
        }

        // An empty layout record would give a table with only the Select column, so the editor
        // opens at once.
        if(layout.toString().isEmpty()){
            openLayout();
        }
    }

    @Override
    protected String getPhantomRoutine() {return "EPDW.PH.MASS.EXPORT";}

    @Override
    protected EDynArray getParameterList() {
        // Rows are split by their Select value: with rows Primary/A, blank/B, Catalog/C, attribute
        // 1 holds A, attribute 2 holds C, and B is left out.
        EDynArray paramList = new EDynArray();

        EDynArray primary = new EDynArray();
        EDynArray catalog = new EDynArray();
        int rowCount = pdwTable.getRowCount();
        for(int i = 0; i < rowCount; i++){    
            switch (pdwTable.getIDValueAtAbsolute(i, 0).toString()) {
                case "Primary":
                    primary.append(pdwTable.getAdditionalData(PDW_ID, i));
                    break;
                case "Catalog":
                    catalog.append(pdwTable.getAdditionalData(PDW_ID, i));
                    break;
            }
        }
        paramList.set(1,primary.lower(1));
        paramList.set(2,catalog.lower(1));

        return paramList;
    }

    @Override
    public boolean hasPrintAbility() {return false;}

    @Override
    public boolean hasHoldAbility() {return false;}

    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        // Leaves ID-only mode when any of keywords, source or the raw filter string is non-empty.
        if(keywords.getID().isEmpty() && source.getID().isEmpty() && filterData.toString().isEmpty()){
            setIDOnly(true);
        } else {
            setIDOnly(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Search")) {
            if(keywords.getID().isEmpty() && source.getID().isEmpty() &&
               filterData.toString().replace('\u00fd', ' ').trim().isEmpty()){
                EclipseOptionPane.showErrorMessage("searchError",this,"Keywords or Source or Filter are required to begin the selection process");
            } else {
                doSearch();
            }
        } else if (cmd.equals("Filter")) {
            doFilter();
        } else if (cmd.equals("Data Viewer")) {
            int row = pdwTable.getSelectedRow();
            // Does nothing when no row is selected.
            if(row >= 0){
                EclipseWindowController.createWindow(this,new PDWDataViewer("",pdwTable.getAdditionalData(PDW_ID,row).toString(),false));
            }
        } else if (cmd.equals("Set All")) {
            setAll();
        } else if (cmd.equals("Layout")) {
            openLayout();
        } else if (cmd.equals("Begin Export")) {
            // Export runs only after runReportAllowed has confirmed criteria and at least one
            // selection.
            if (runReportAllowed()) {
                runReport(3);
            }
        }
    }

    @Override
    protected boolean runReportAllowed() {
        if(keywords.getID().isEmpty() && source.getID().isEmpty() && filterData.toString().isEmpty()){
            EclipseOptionPane.showErrorMessage("REQ",this,"Keywords, PDW Source or Filter Data required.",getTitle());
            return false;
        }

        // Stops at the first row with a non-blank Select value; blank rows alone fail the check.
        int rowCount = pdwTable.getRowCount();
        for(int i = 0; i < rowCount; i++){    
            if(!pdwTable.getValueAtAbsolute(i, 0).toString().isEmpty()){
                return true;
            }
        }

        EclipseOptionPane.showErrorMessage("noData",this,"You have not selected any products to export.", getTitle());
        return false;
    }

    private void openLayout(){
        PDWMassExportLayout layoutScreen = new PDWMassExportLayout();
        EclipseWindowController.showDialog(this,layoutScreen,true);
        // A copy is taken before re-reading, so the string forms can be compared to see whether
        // the editor saved a change.
        EDynArray oldLayout = new EDynArray(layout);
        layout = Tools.readControlRecord("PDW.UD.SOLAR.EXPORT.SCRN");
        if (!oldLayout.toString().equals(layout.toString())){
            // The old scroll container is removed first, because createPDWTable adds a new one at
            // CENTER.
            remove(pdwTable.getScrollContainer());
            createPDWTable();
            // The rebuilt table holds no data, so it is refilled when search criteria exist.
            if(!isIDOnly()){
                doSearch();
            }
        }
    }

    private void setAll(){
        InputField input = new InputField("setAllInput",new Validation("D:,Primary,Catalog",""),1,true);
        // A blank answer returns without touching any row; otherwise every row's Select column
        // gets the value.
        String newVal = EclipseOptionPane.showInputDialog("setAllID",this,"Enter a value:",input).toString(1);
        if(newVal.isEmpty()){
            return;
        }

        int rowCt = pdwTable.getRowCount();
        for(int row = 0; row < rowCt; row++){
            pdwTable.setValueAtAbsolute(newVal,row,0);
        }
    }

    /**
     * Each call is caught on its own: if the ID lookup fails, the data call gets an empty list,
     * and if either fails the table is set from empty arrays instead of throwing.
     */
    private void doSearch(){       
        EDynArray pdwIds = new EDynArray();
        EDynArray tableData = new EDynArray();
        try{
            EclipseSubroutine subr = new EclipseSubroutine("EPDW.MASS.EXPORT.SEL.IDS",4);
            subr.setArg(1,keywords.getID());
            subr.setArg(2,source.getID());
            subr.setArg(3, PDWTools.parseFilterInfo(filterData));
            subr.call();
            pdwIds = new EDynArray(subr.getArg(0));
        } catch (Exception ue) {
            LOGGER.error("Failed to complete call to subroutine EPDW.MASS.EXPORT.SEL.IDS", ue);
        }
        try{
            EclipseSubroutine subr = new EclipseSubroutine("EPDW.MASS.EXPORT.GET.DATA",3);
            subr.setArg(1, pdwIds);
            subr.setArg(2, getMetaData());
            subr.call();
            tableData = new EDynArray(subr.getArg(0));
        } catch (Exception ue) {
            LOGGER.error("Failed to complete call to subroutine EPDW.MASS.EXPORT.GET.DATA", ue);
        }
       
        // Storing pdwIds under PDW_ID is what lets getAdditionalData(PDW_ID,row) give each row its
        // ID.
        pdwTable.setData(tableData,false,PDW_ID,pdwIds);
    }

    /**
     * Reads the control record again and takes value 1 of each attribute, the meta item, in the
     * same order as table columns 1..n.
     */
    private EDynArray getMetaData(){
        EDynArray metaData = new EDynArray();
        EDynArray data = Tools.readControlRecord("PDW.UD.SOLAR.EXPORT.SCRN");
        int dataCt = data.dcount();

        for(int i = 1; i <= dataCt; i++){
            metaData.append(data.get(i,1,1));
        }

        return metaData;
    }

    private void doFilter(){
        // The copy lets the filter be compared after the dialog, so an unchanged filter does not
        // trigger a new search.
        EDynArray oldFilterData = new EDynArray(filterData);
        PDWFilterBuilder filterBuilder = new PDWFilterBuilder();
        filterBuilder.setFilterData(filterData);
        EclipseWindowController.showDialog(this,filterBuilder,true,true);

        filterData = filterBuilder.getFilterData();
        if (filterData.toString().replace('\u00fd', ' ').trim().isEmpty()){
            filteredLabel.setText("");
        } else {
            filteredLabel.setText("Filtered");
        }

        if (!oldFilterData.toString().equals(filterData.toString())){
            // The pane leaves ID-only mode before searching, since a filter is now a criterion.
            if(isIDOnly()){
                setIDOnly(false);
            }
            doSearch();
        }
    }

    /**
     * Starts empty so the emptiness checks work before any filter is built.
     */
    private EDynArray filterData = new EDynArray();
    private EDynArray layout;    
    private EclipseTable pdwTable;
    private InputField keywords;
    private InputField source;
    private EButton searchButton;
    private EButton beginExport;
    private ELabel pdwID;
    private ELabel filteredLabel;
    
    /**
     * Key for the per-row PDW ID stored in the table by doSearch.
     */
    private static final String PDW_ID = "PDW_ID";
    private static final Logger LOGGER = Logger.getLogger(PDWMassExport.class);
}
