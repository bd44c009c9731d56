/*
 * Shows a table of tax-calculation error records for a date range and error type, and lets the
 * user act on the selected rows. Values from three inputs are packed by buildFilterData into a
 * search run by searchDialog. Each result arrives through itemFound, which adds a visible row plus
 * hidden per-row data (error message, log ID, record key) that later actions read back. Commands
 * from the button, popup items and menus all reach actionPerformed, which dispatches on the exact
 * label text. initContent must run before any action, because it builds the inputs, table and
 * search dialog the handlers use, and most dialogs and searches are submitted to the application
 * thread pool rather than run inline.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.APIActivityArchive;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AvalaraErrorQueue extends ContentPane implements SearchListener {
    /**
     * Their IDs become attributes 1 and 2 of the filter data sent with each search.
     */
    private DateInput startDate,endDate;
    private InputField errorType;
    private SearchItemDialog searchDialog;
    private EButton update;
    private EclipseTable table;
    private EMenu[] menus;
    /**
     * Toggled between "" and " " by the table tooltip whenever the hovered row changes.
     */
    private String toolTipString = "";
    /**
     * Last row the tooltip was produced for, compared against the hovered row to decide when to
     * toggle toolTipString.
     */
    private int oldRow = 0;
    private DefaultViewManager viewManager;
    /**
     * Stays null with the no-argument constructor, in which case frameOpened does not start a
     * search.
     */
    private WidgetParameters param;

    private static final String CLASS_NAME = AvalaraErrorQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    public AvalaraErrorQueue(WidgetParameters param){
        this.param = param;
    }
    
    public AvalaraErrorQueue() {
    }



    /**
     * Matches the exact label text, so every string passed to EButton, addPopupItem and addItem
     * must equal one of these, and any other command is ignored.
     */
    public void actionPerformed(ActionEvent e){
        String cmd = e.getActionCommand();

        if(cmd.equals("Update")){
            update();
        } else if(cmd.equals("Edit Order")){
            editOrder();
        } else if(cmd.equals("Clear Item")){
            clearItem();
        } else if(cmd.equals("View Error Message")){
            viewError();
        } else if(cmd.equals("View API Log")){
            viewAPILog();
        } else if(cmd.equals("Recalculate Tax")){
            recalculateTax();
        } else if(cmd.equals("Exit")){
            closeWindow();
        }
    }

    /**
     * Only when parameters were supplied are they copied into the inputs and a search started;
     * otherwise the table stays empty until Update is chosen.
     */
    public void frameOpened(EclipseFrameEvent e){
        if(this.param != null){
            initParam();
            update();
        }
    }

    /**
     * Runs the search on the application thread pool instead of the calling thread.
     */
    private void update(){
        Runnable r = new Runnable(){
            public void run(){
                updateImpl();
            }
        };

        ApplicationThreadPool.submit(r);
    }

    /**
     * Opens order entry for the selected row, after checking the selection and the SOE.ALLOWED
     * key; each refusal is shown as an error dialog and ends the method.
     */
    public void editOrder(){

        final int row = table.getSelectedRow();

        if(row < 0){
            Runnable r = new Runnable(){
                public void run(){
                    EclipseOptionPane.showErrorMessage("bad_selection1",AvalaraErrorQueue.this,"Invalid Selection.");
                }
            };
            ApplicationThreadPool.submit(r);  
            return;
        }

        if(!Authorization.checkKey("SOE.ALLOWED")){
            Runnable r = new Runnable(){
                public void run(){
                    EclipseOptionPane.showErrorMessage("no_oe",AvalaraErrorQueue.this,"You are not authorized to edit orders.");
                }
            };
            ApplicationThreadPool.submit(r);
            return;
        }

        // Absolute column 3 is the Order ID column, read independently of how the current view
        // orders columns.
        String fullID = table.getIDValueAtAbsolute(row,3).toString();

        // The ID is split on '.': field 1 is the ledger record key, and when it is empty nothing
        // is opened.
        String oid = Tools.field(fullID,'.',1);
        if(!oid.isEmpty()){
            
            //need to determine if it is an invoice or credit adjustment and get the id# to open in order entry
            
            int gen = 1;
            
            // A four-character suffix is parsed as a number and looked up in attribute 12 of the
            // LEDGER record, otherwise in attribute 8; the position found becomes the generation
            // passed to OrderEntry. For example "123.0002" searches attribute 12 for 2.
            String xid = Tools.field(fullID,'.',2);
            if (xid.length() == 4 ){
                int gid = Integer.parseInt(xid);
                EDynArray gids = Tools.readRecord("LEDGER",oid,12);
                gen = gids.locate(gid,1,1);
            }else{
                // Suffixes containing "CR" are rejected here, before Integer.parseInt, which would
                // throw on them.
                if(xid.indexOf("CR") >= 0){
                    Runnable r = new Runnable() {
                        public void run() {
                            EclipseOptionPane.showErrorMessage("cr_adjustment", AvalaraErrorQueue.this, "Not able to edit CR Adjustments from this screen.");
                        }
                    };
                    ApplicationThreadPool.submit(r);
                    return;
                }
                int invn = Integer.parseInt(xid);
                EDynArray invns = Tools.readRecord("LEDGER",oid,8);
                gen = invns.locate(invn,1,1);
            }
                        
           OrderEntry oe = new OrderEntry("S",oid,false,gen);
           EclipseWindowController.createWindow(this,oe);    
        }
    }

    /**
     * Shows column 9 (Error Message) of the selected row in an error dialog on the pool.
     */
    public void viewError(){
        
        final int row = table.getSelectedRow();
        if(row < 0){
            Runnable r = new Runnable(){
                public void run(){
                    EclipseOptionPane.showErrorMessage("bad_selection2",AvalaraErrorQueue.this,"Invalid Selection.");
                }
            };
            ApplicationThreadPool.submit(r);
            
            return;
        }
        
        Runnable r = new Runnable() {
            public void run() {
                // row is final so the anonymous Runnable can capture it.
                EclipseOptionPane.showErrorMessage("", AvalaraErrorQueue.this, table.getIDValueAt(row,9));

            }
        };

        ApplicationThreadPool.submit(r);
    }

    /**
     * Opens an archive viewer for the API log behind the selected row, keyed by its hidden "Log
     * ID" value.
     */
    public void viewAPILog(){
        final int row = table.getSelectedRow();
        if(row < 0){
            Runnable r = new Runnable(){
                public void run(){
                    EclipseOptionPane.showErrorMessage("bad_selection2",AvalaraErrorQueue.this,"Invalid Selection.");
                }
            };
            ApplicationThreadPool.submit(r);
            return;
        }

        try {
            String logId = table.getAdditionalData("Log ID", table.getSelectedRow()).toString();
            EDynArray logRec = Tools.readRecord("API.LOGS", logId);
            EDynArray transactionRec = Tools.readControlRecord("API.TRANSACTION.TYPES");
            // Argument 2 receives attribute 1 of the log record; the call returns the date in
            // argument 0 and the time in argument 1, which is then converted with the "MTH" code.
            EclipseSubroutine subr = new EclipseSubroutine("GET.PICK.DATE.TIME", 3);
            subr.setArg(2, logRec.get(1).toString());
            subr.call();
            String date = subr.getArg(0);
            String time = subr.getArg(1);
            time = Tools.oconv(time, "MTH");
            String subrName = logRec.get(2).toString();
            // Attribute 2 of the log names a subroutine; its position among the values in
            // attribute 2 of the control record picks the transaction label at the same position
            // in attribute 1.
            int subrPos = transactionRec.locate(subrName, 2, 1);
            String transaction = transactionRec.get(1, subrPos).toString();
            String recordId = logRec.get(4).toString();
            String tradingPartner = logRec.get(5).toString() + ":" + logRec.get(6).toString();

            // The archive content comes back in argument 1.
            EclipseSubroutine sub2 = new EclipseSubroutine("API.ARCHIVE.GET", 3);
            sub2.setArg(0, logId);

            sub2.call();
            String archive = sub2.getArg(1);
            APIActivityArchive arch = new APIActivityArchive(logId, date, time, transaction, tradingPartner, recordId,archive);
            EclipseWindowController.createWindow(this, arch);
        } catch (SessionException e) {
            LOGGER.error("Error encountered loading archives.");
        }
    }

    /**
     * Sends the Order IDs of all selected rows as one multivalued list to AVA.RECALC.TAX, then
     * reruns the search so the table reflects the result; the search also runs after a logged call
     * failure.
     */
    public void recalculateTax(){
        final int row = table.getSelectedRow();
        if(row < 0){
            Runnable r = new Runnable(){
                public void run(){
                    EclipseOptionPane.showErrorMessage("bad_selection4",AvalaraErrorQueue.this,"Invalid Selection.");
                }
            };
            ApplicationThreadPool.submit(r);
            return;
        }
        int[] rows = table.getSelectedRows();
        EDynArray oids = new EDynArray();
        for(int x = 0; x < rows.length; x++){
            oids.append(1,table.getValueAtAbsolute(rows[x],3));
        }
        EclipseSubroutine subr = new EclipseSubroutine("AVA.RECALC.TAX",1);
        subr.setArg(0,oids);
        try {
            subr.call();
        } catch (SessionException e) {
            LOGGER.error("Error encountered callin AVA.RECALC.TAX.");
        }
        
        update();
    }

    /**
     * For each selected row, deletes its AVALARA.ERRORS record by the hidden AVA.ORG.ID key and
     * removes the row from the table.
     */
    public void clearItem(){
        int[] rows = table.getSelectedRows();
        // When the selected rows are in ascending order, working from the last one means each
        // deleteRow leaves the indexes still to visit unchanged.
        for(int x = rows.length - 1; x >= 0; x--){
            
            final int row = rows[x];
            if(row < 0){
                Runnable r = new Runnable(){
                    public void run(){
                        EclipseOptionPane.showErrorMessage("bad_selection3",AvalaraErrorQueue.this,"Invalid Selection.");
                    }
                };
                ApplicationThreadPool.submit(r);
                return;
            }
            String fullID = table.getAdditionalData("AVA.ORG.ID",row).toString();
            Tools.deleteRecord("AVALARA.ERRORS",fullID);
            table.deleteRow(row);
        }
    }

    /**
     * Clearing first matters because itemFound appends rows; the same filter data is passed to
     * both the select and the filter stage.
     */
    private void updateImpl(){

        table.clearTable();

        searchDialog.startSearch("QUEUE.SELECT.AVA",buildFilterData(),"QUEUE.FILTER.AVA",buildFilterData(),"","");
    }

    /**
     * The id string is parsed as a dynamic array. Value 1 of attribute 1, raised, becomes the row
     * cells, and value 2, raised, holds the error message, log ID and record key in positions 1 to
     * 3. The new row's index is taken as the last row.
     */
    public void itemFound(Object source,String id,String data){ 

        EDynArray temp = new EDynArray(id);
        
        EDynArray tableData = temp.get(1,1).raise(1);
        EDynArray addlData = temp.get(1,2).raise(1);

        table.addRow(tableData);
        int row = table.getRowCount() - 1;

        table.setAdditionalData("Error Message",addlData.toString(1,1),row);
        table.setAdditionalData("Log ID",addlData.toString(1,2),row);
        table.setAdditionalData("AVA.ORG.ID",addlData.toString(1,3),row);

    }


    /**
     * With results, focuses the table, selects row 0 column 1 and reapplies any saved sort; with
     * none, shows an information dialog on the pool.
     */
    public void searchEnded(Object source){  
        if(table.getRowCount() > 0){

            table.requestFocus();

            table.selectCellAt(0,1);
            
            if(table.hasSavedSort()){
                table.setSavedTableSort();
            }
        } else {

            Runnable r = new Runnable(){
                public void run(){
                    EclipseOptionPane.showMessageDialog("No Products Found",
                                                             AvalaraErrorQueue.this,
                                                             "No Items found!",
                                                             "Search Results",
                                      EclipseOptionPane.INFORMATION_MESSAGE);
                }
            };
            ApplicationThreadPool.submit(r);
        }
    }

    /**
     * The search receives attribute 1 as the start date, 2 as the end date and 3 as the error
     * type; empty inputs are passed as they are.
     */
    private EDynArray buildFilterData(){

        EDynArray retVal = new EDynArray();

        retVal.set(1,startDate.getID());
        retVal.set(2,endDate.getID());
        retVal.set(3,errorType.getID());

        return retVal;
    }

    /**
     * Inputs and table are created first because the search dialog backloads into the table and
     * the layout below places them.
     */
    public void initContent(){
        createInputs();
        createTable();
        searchDialog = new SearchItemDialog(this,"Search Items","Selecting items ....",100);
        searchDialog.addSearchListener(this);
        searchDialog.enableUDBackloading(table);
        InputPanel topInp = new InputPanel();
        
        topInp.add(createTitledBox("Start Date",startDate,'S'));
        topInp.add(createTitledBox("End Date",endDate,'E'));
        topInp.add(createTitledBox("Error Type",errorType,'T'));
        topInp.setLayout(new FlowLayout(FlowLayout.LEADING));
        JPanel p = new JPanel(new BorderLayout());
        p.add(topInp,BorderLayout.WEST);
        
        JPanel fieldPanel = new JPanel(new GridBagLayout());
      
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        // A weight of 1 on the filter panel lets it absorb extra width, so the Update button in
        // the next cell keeps its preferred size.
        gc.weightx = 1;
        fieldPanel.add(p,gc);
        
        gc.gridx++;
        fieldPanel.add(update);
        
        setLayout(new BorderLayout());
        add(fieldPanel,BorderLayout.NORTH);
        add(table.getScrollContainer(),BorderLayout.CENTER);

        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("",new JLabel(""),0.9);
        bar.add("",table.getLineInfoComponent(),0.1);
        add(bar,BorderLayout.SOUTH);
    }
    
    /**
     * Puts the component in a panel whose border draws the label; setLabelFor makes the mnemonic
     * key move focus to that component.
     */
    private JPanel createTitledBox(String title, Component com1, char mnemonic) {
        JPanel p = new JPanel(new BorderLayout());
        JLabel label = new JLabel(title);
        label.setDisplayedMnemonic(mnemonic);
        label.setLabelFor(com1);

        LabelBorder lb = new LabelBorder(p,label,LabelBorder.TOP_LEFT);
        p.setBorder(lb);
        p.add(com1,BorderLayout.CENTER);

        return p;

    } //end of method createTitledBox

    private void createInputs(){
        
        startDate = new DateInput("start_date");
        endDate = new DateInput("end_date");

        // DataValidation limits the error type input to these three values.
        EDynArray errorTypes = new EDynArray();
        errorTypes.append(1,"Tax Mismatch");
        errorTypes.append(1,"Avalara Error");
        errorTypes.append(1,"Communication Failure");

        errorType = new InputField("error_type",new DataValidation(errorTypes),-1,true);

        startDate.setPreferredWidth(15);
        endDate.setPreferredWidth(15);
        errorType.setPreferredWidth(15);
        
        update = new EButton("update","Update",'U',this);
        
    }

    /**
     * Builds ten columns whose indexes the handlers depend on: 3 is Order ID and 9 is Error
     * Message. The single "Default" view shows all of them in order.
     */
    private void createTable(){
        EclipseTableColumn[] cols = new EclipseTableColumn[10];

        cols[0] = TableColumnFactory.createDateColumn("Error Date",8);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Error Time",false,10);
        cols[2] = TableColumnFactory.createDateColumn("Ship Date",8);
        cols[2].setEditable(false);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Order ID",false,18);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Customer",false,35);
        cols[5] = TableColumnFactory.createReadOnlyColumn("Print Status",false,10);
        cols[6] = TableColumnFactory.createNumberColumn("Ledger Tax",2,2,false,true,true,false,10);
        cols[7] = TableColumnFactory.createNumberColumn("Avalara Tax",2,2,false,true,true,false,10);
        cols[8] = TableColumnFactory.createReadOnlyColumn("Error Type",false,20);
        cols[9] = TableColumnFactory.createReadOnlyColumn("Error Message",false,35);

        TableView[] views = new TableView[1];

        views[0] = new TableView("Default",new int[] {0,1,2,3,4,5,6,7,8,9});

        viewManager = new DefaultViewManager(cols,views,this);

        // Tooltip text is the hidden error message of the row under the pointer; it is null when
        // there is no row there or the message is empty.
        table = new EclipseTable(viewManager,false,true){
            public String getToolTipText(MouseEvent event){
            if (table == null) {
                return null;
            }

            int row = rowAtPoint(event.getPoint());
            if (row < 0) {
                return null;
            }

            if(table.getAdditionalData("Error Message",row).toString().isEmpty()){
                return null;
            }
            
            // toggle a trailing space so the tooltip refreshes when the row changes
            if (oldRow != row) {
                oldRow = row;
                if (toolTipString.equals("")) {
                    toolTipString = " ";
                } else {
                    toolTipString = "";
                }
            }
            
            return (table.getAdditionalData("Error Message",row).toString() + toolTipString);
        }
        };

        // These labels double as the command strings matched in actionPerformed.
        table.addPopupItem("Edit Order",this);
        table.addPopupItem("View Error Message", this);
        table.addPopupItem("View API Log",this);
        table.addPopupItem("Recalculate Tax",this,true,false);
        table.addPopupItem("Clear Item",this,true,false);

        table.setHelpID("avalaraTable");
    }

    /**
     * Parameter values named "start date", "end date" and "error type" fill the three inputs
     * before frameOpened starts the first search.
     */
    protected void initParam(){
        startDate.setID(this.param.getNonNullParamValue("start date"));
        endDate.setID(this.param.getNonNullParamValue("end date"));
        errorType.setValue(this.param.getNonNullParamValue("error type"));
    }
    
    @Override
    public boolean hasExternalMenus(){
        return true;
    }
    
    /**
     * Menus are built on the first request and the same array is returned afterwards.
     */
    @Override
    public Component[] getExternalMenus(){
        if(menus == null){
            createMenus();
        }
        
        return menus;
    }
    
    /**
     * Builds a File menu and an Options menu whose item labels are the same command strings
     * handled by actionPerformed.
     */
    private void createMenus(){
        menus = new EMenu[2];
        
        menus[0] = new EMenu("File",'F');
        
        menus[0].addItem("Update",100,100,this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        
        menus[1] = new EMenu("Options",'O');
        
        menus[1].addItem("Edit Order",114,114,this);
        menus[1].addItem("View Error Message",109,109,this);
        menus[1].addItem("View API Log",KeyEvent.VK_A,KeyEvent.VK_A,this);
        menus[1].addItem("Recalculate Tax",KeyEvent.VK_T,KeyEvent.VK_T,this);
        menus[1].addItem("Clear Item",108,108,this);
    }
    
    public String getTitle(){
        return "Avalara Error Queue";
    }
}
