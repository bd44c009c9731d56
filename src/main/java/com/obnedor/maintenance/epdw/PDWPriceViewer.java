/*
 * Shows every price stored for one PDW item in an editable table and writes edits back through
 * host subroutines. After the authorization check in frameOpened, getPriceData calls
 * EPDW.GET.PRICE.VIEWER, arrangeTableData turns the parallel result lists into one row per price,
 * and the result is kept in tableData as the baseline. displayData filters that baseline through
 * selectCriteria into the table. Edits set the changed flag, and save (also run on close) sends
 * the table rows to EPDW.ITEM.UPDATE along with the baseline keys that no longer appear. Whether a
 * selection is applied is read from eLabel_selected's text by save, verifyEditability and
 * displayData.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
*
* PDW Price Viewer
*
* Purpose:      A program that allows the user to see all Prices on the
*               PDW Catalog for a single PDW Item
*
*/


public class PDWPriceViewer extends ContentPane implements EditabilityVerifier, TableRowListener
{
    private static final String CLASS_NAME = PDWPriceViewer.class.getName();
    private static final Logger LOGGER = Logger.getLogger( CLASS_NAME );
    /**
     * The three header fields are created disabled in createTopPanel and are only filled by
     * displayData.
     */
    private InputField inputF_id;
    private InputField inputF_effDate;
    private EclipseTable eTable_pV;
    private InputField  inputF_desc;
    private EclipseStatusBar status_bar;
    private JLabel view_only_label;
    private DefaultViewManager viewManager;
    private ELabel eLabel_selected;
    private ELabel eLabel_uom;
    /**
     * Item whose prices are shown; an empty id makes frameOpened close the window and makes
     * isCellEditable refuse every cell.
     */
    private String PDWId;
    /**
     * Set by cell edits and row events, cleared after a load or a successful save;
     * confirmSaveChanges skips the save prompt while it is false.
     */
    private boolean changed = false;
    /**
     * True when the control record read in createTable says UM values come from the data map; it
     * locks the UM and PerQty columns and shows "UM Disabled".
     */
    private boolean disableUM = false;
    /**
     * Set only when the update subroutine throws, and read by windowCloseAllowed to keep the
     * window open.
     */
    private boolean saveFailed = false;
    /**
     * Five validation specs for the selection dialog, in the same positions as selectCriteria,
     * each the loaded list prefixed with "D:".
     */
    private EDynArray sC_Data;
    /**
     * Current filter: 1 effective date, 2 import source, 3 meta name, 4 zone~sheet, 5 import date;
     * an empty value, or "All" for the two dates, matches every row.
     */
    private EDynArray selectCriteria;
    /**
     * Baseline of all rows as last loaded or saved; save compares it with the table to find
     * deleted prices.
     */
    private EDynArray tableData;
    private String desc;
    /**
     * Column positions in the full view; the matching row attribute in the table's EDynArray is
     * one higher, for example TABLE_PRICE 3 is attribute 4.
     */
    private static final int TABLE_NAME = 0;
    private static final int TABLE_ZONESHEET = 1;
    private static final int TABLE_EFFDATE = 2;
    private static final int TABLE_PRICE = 3;
    private static final int TABLE_UM = 4;
    private static final int TABLE_UMQT = 5;
    private static final int TABLE_IMPDATE = 6;
    private static final int TABLE_IMPSOURCE = 7;

    /**
     * view_only is inherited from ContentPane; this constructor opens editable, though frameOpened
     * may still force view-only.
     */
    public PDWPriceViewer(String id)
    {
        PDWId = id;
        view_only = false;
    }

    public PDWPriceViewer(String id, boolean viewOnly)
    {
        PDWId = id;
        view_only = viewOnly;
    }
    
    @Override
    public void initContent() 
    {
        
        // Order matters: createTable must run before createStatusBar, which adds the table's line
        // info component.
        setTitle("PDW Price Viewer");   
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createTable().getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        addViewOnlyComponent(eTable_pV);
    }

    private JPanel createTopPanel()
    {
        InputPanel topPanel = new InputPanel();

        inputF_id = new InputField("inputFId");
        inputF_desc = new InputField("");
        inputF_effDate = new InputField("");

        inputF_id.setEnabled(false);
        inputF_desc.setEnabled(false);
        inputF_effDate.setEnabled(false);
        
        topPanel.add("PDW ID", inputF_id);
        topPanel.add("Description", inputF_desc);
        topPanel.add("Effective Date", inputF_effDate);
        
        return topPanel;

    }
    
    private EclipseTable createTable()
    {   
        // Read here so both the UM/PerQty column settings and the status bar label use the same
        // value.
        disableUM = Tools.uniBoolean(Tools.readControlRecord("EPDW.UOM.FROM.DATA.MAP")); //check sys cntrl to see if user defined UM_QTY is disabled or not
        
        EclipseTableColumn[] tablecolumns = new EclipseTableColumn[8];
        tablecolumns[TABLE_NAME] = TableColumnFactory.createInputTableColumn("Meta Name", new Validation("S:VERF.PDW.META,$$PRICE$$", "TPDW.META;X;1;1"), 30, true, false, !view_only, 45);
        tablecolumns[TABLE_ZONESHEET] = TableColumnFactory.createInputTableColumn("Zone~Sheet", null, 15, true, false, !view_only, 15);
        tablecolumns[TABLE_EFFDATE] = TableColumnFactory.createDateColumn("Eff Date", true, 15);
        tablecolumns[TABLE_PRICE] = TableColumnFactory.createNumberColumn("Price", 3, 0, true, 10);
        tablecolumns[TABLE_UM] = TableColumnFactory.createInputTableColumn("UM", null, 5, true, false, !disableUM && !view_only, 5);
        tablecolumns[TABLE_UMQT] = TableColumnFactory.createNumberColumn("PerQty", 0, 0, !disableUM, 8);
        tablecolumns[TABLE_IMPDATE] = TableColumnFactory.createDateColumn("Import Date", false, 15);
        tablecolumns[TABLE_IMPSOURCE] = TableColumnFactory.createReadOnlyColumn("Import Source", false, 18);
        
        // Each view lists the column positions it shows; the first four columns are in every view.
        TableView[] views = new TableView[4];
        views[0] = new TableView("All", new int[]{0, 1, 2, 3, 4, 5, 6, 7});
        views[1] = new TableView("Meta/ZoneSheet/Eff Date/Value/Per Qty", new int[]{0, 1, 2, 3, 4, 5});
        views[2] = new TableView("Meta/ZoneSheet/Eff Date/Value/Import Date", new int[]{0, 1, 2, 3, 6});
        views[3] = new TableView("Meta/ZoneSheet/Eff Date/Value/Import Source", new int[]{0, 1, 2, 3, 7});

        // The manager owns the columns and views; getExternalMenus later builds the Change View
        // menu from it.
        viewManager = new DefaultViewManager(tablecolumns, views, this);

        eTable_pV = new EclipseTable(viewManager, true, true, false) 
        {
            @Override
            public boolean isCellEditable( int row, int col )
            {
                //Prevent Editing if no pdw item ID
                if ( PDWId.isEmpty() )
                    return false;
                else if (
                            (convertColumnIndexToModel(col) != 0)
                        &&
                            getIDValueAtAbsolute(row, 0).isEmpty()
                        )
                {
                    //Make all cells on row uneditable if the Meta NAME is blank/nothing
                    return false;
                }
                // Only after both local checks pass does the base table rule, which also consults
                // verifyEditability, decide.
                return super.isCellEditable(row, col);
            }
        };

        // This pane is the listener for cell edits, row changes, editability and both popup items,
        // which reach actionPerformed by their labels.
        eTable_pV.addTableInputChangeListener(this);
        eTable_pV.addTableRowListener(this);
        eTable_pV.setEditabilityVerifier(this);
        eTable_pV.setEnterToTabMap();
        eTable_pV.addPopupItem("Selection Criteria", this, false);
        eTable_pV.addPopupItem("PDW Meta Maintenance", this, false);

        return eTable_pV;
    }
    
    private JPanel createStatusBar()
    {
        status_bar = new EclipseStatusBar();
        view_only_label = getViewOnlyLabel();
        eLabel_selected = new ELabel("selectedLabel");
        eLabel_selected.setForeground(Color.red);
        eLabel_uom = new ELabel("uomDisabledLabel");
        eLabel_uom.setForeground(Color.red);
                
        status_bar.add(view_only_label, 0.3);
        status_bar.add(eLabel_selected, 0.3);
        status_bar.add(eLabel_uom, 0.25);
        status_bar.add(eTable_pV.getLineInfoComponent(), 0.15);
        
        if (disableUM)
            eLabel_uom.setText("UM Disabled");
        return status_bar;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Commands are the menu and popup labels; "Selection Criteria" runs its own check and then
        // also falls through the remaining tests without matching any.
        if (evt.getActionCommand().equals("Selection Criteria"))
                selectCriteria();
        if (evt.getActionCommand().equals("PDW Meta Maintenance"))
                metaDataMaintenance();
        else if (evt.getActionCommand().equals("Exit"))
            closeWindow();
        else if (evt.getActionCommand().equals("Save"))
            save();
        else if (evt.getActionCommand().equals("Change Log"))
        {
             // The change log is opened for the id and description values currently in the header
             // fields.
             EclipseWindowController.createWindow(this, new MaintenanceLog("PDW.PRICE", inputF_id.getID(), inputF_desc.getID()));
        }
    }
    
    private void metaDataMaintenance()
    {
        // getSingleItemSelection gives -1 when not exactly one row is selected, so row is 0 in
        // that case and 1-based otherwise to address the table EDynArray.
        int row = getSingleItemSelection() + 1;
        if(!PDWId.isEmpty() && row > 0)
        {
            // Attribute 1 value 1 of a row holds the meta id; value 2 holds the name shown.
            String metaID = eTable_pV.getData().toString(row, 1, 1);
            PDWMetaMaintenance meta = new PDWMetaMaintenance(metaID);
            EclipseWindowController.showDialog(this, meta, false);
        }
    }
    
    private void save()
    {
        // Reset first so a declined or unneeded save never blocks closing.
        saveFailed = false;
        if(!confirmSaveChanges())
            return;
        
        // Prices go out with three decimals, for example 12.5 is sent as "12.500".
        DecimalFormat df = new DecimalFormat("#.000");
        EclipseSubroutine subr = new EclipseSubroutine("EPDW.ITEM.UPDATE",9);
        try
        {
            EDynArray newData = new EDynArray();
            EDynArray oldData = new EDynArray();
            int itr = 0;
            EDynArray tableData_ = eTable_pV.getData();
            // The label text is the only record of whether a selection is applied.
            boolean filtered = !eLabel_selected.getText().isEmpty();
            for(int i = 1; i<=tableData_.dcount();i++)
            {
                // Rows with no meta id are skipped, so new rows left blank are never sent.
                String metaid = tableData_.get(i, 1, 1).toString();
                if(metaid.isEmpty())
                {
                    continue;
                }
                String effDt = tableData_.toString(i, 3, 1);
                if(effDt.isEmpty())
                {
                    // An empty date is sent as "0", the value the load path turns into an empty
                    // date.
                    effDt = "0";
                }
                // itr counts only the rows sent, so each newData attribute holds a compact list: 1
                // import source, 2 meta id, 3 price, 4 zone~sheet, 5 effective date, 6 UM, 7 per
                // qty.
                itr++;
                newData.set(1,itr,tableData_.get(i,8,1));
                newData.set(2,itr,metaid);
                newData.set(3,itr,df.format(tableData_.get(i,4,1).toDouble()));
                newData.set(4,itr,tableData_.get(i,2,1));
                newData.set(5,itr,effDt);
                newData.set(6,itr,tableData_.get(i,5,1));
                newData.set(7,itr,tableData_.get(i,6,1));
            }
            
            // Any previously loaded row whose meta, zone~sheet and effective date key no longer
            // appears among the rows sent is queued for deletion. While a selection is applied,
            // hidden rows are not sent, so nothing is queued.
            for(int i = 1; i<=tableData.dcount(); i++)
            {
                boolean deleteOk = true;
                
                String meta = tableData.toString(i,1,1);
                String znSht = tableData.toString(i,2,1);
                String effDt = tableData.toString(i,3,1);
                // Baseline rows loaded with date "0" were stored empty, so they are turned back
                // into "0" to match the sent values.
                if(effDt.isEmpty())
                {
                    effDt = "0";
                }
                for(int j = 1; j<=newData.get(2).dcount(1);j++)
                {
                    if (newData.get(2,j).equals(meta) &&
                        newData.get(4,j).equals(znSht) &&
                        newData.get(5,j).equals(effDt))
                    {
                        deleteOk = false;
                        break;
                    }
                }
                if(deleteOk && !filtered)
                {
                    // The delete key splits zone~sheet, for example meta "M1", zone~sheet "A~B"
                    // and date "0" give "M1~A~B~0".
                    String zone = Tools.field(znSht, "~", 1);
                    String sheet = Tools.field(znSht, "~", 2);
                    String oldPriceMetaZnShts = meta + "~" + zone + "~" + sheet + "~" + effDt;
                    oldData.append(1,oldPriceMetaZnShts);
                }
            }
            //to delete
            EDynArray addl = new EDynArray();
            // The delete list goes in attribute 5 of the ninth argument.
            addl.set(2, 1);
            addl.set(3, 1);
            addl.set(5, oldData);
            
            subr.setArg(0, PDWId);
            subr.setArg(1, newData.get(1));
            subr.setArg(2, newData.get(2));
            subr.setArg(3, newData.get(3));
            subr.setArg(4, newData.get(4));
            subr.setArg(5, newData.get(5));
            subr.setArg(6, newData.get(6));
            subr.setArg(7, newData.get(7));
            subr.setArg(8, addl);//addl. this is where we put the old prices to delete
            subr.call();
            
            if(!filtered)
            {
                // After an unfiltered save the table contents become the new baseline, so the next
                // save only deletes rows removed after this point.
                tableData = tableData_;
            }
            else
            {
                // The shown rows are only part of the data, so the full baseline is reloaded and
                // the selection criteria kept.
                EDynArray criteria = selectCriteria;
                // getPriceData resets selectCriteria to "All" and redisplays, so the saved
                // criteria are put back and the table is filtered again.
                getPriceData();
                selectCriteria = criteria;
                displayData();
            }
            changed = false;
        }
        catch(Exception ex)
        {
            // Any failure marks the save failed, leaves changed set and keeps the old baseline.
            LOGGER.error("Failure to call EPDW.ITEM.UPDATE", ex);
            saveFailed = true;
            EclipseOptionPane.showErrorMessage("", this, "Error encountered while saving prices", "Error saving PDW Price Viewer");
        }
    }

    private boolean confirmSaveChanges()
    {
        // With nothing changed no dialog is shown and the caller treats it as nothing to save.
        if(!changed)
            return false;
        
        int save_changes = EclipseOptionPane.showConfirmDialog("saveChanges", this, "Do you wish to save changes?", "Save Dialog", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

        if ( save_changes == EclipseOptionPane.YES_OPTION )
            return true;

        return false;
    }
    
    private int getSingleItemSelection()
    {
        // Used by metaDataMaintenance, which needs exactly one row.
        if ( eTable_pV.getSelectedRowCount() != 1 )
        {
            EclipseOptionPane.showErrorMessage( "getDingleItemSelection", this, "%153" );        
            return -1;
        }

        // Returns the 0-based selected row; the caller adds one for EDynArray access.
        return eTable_pV.getSelectedRow();
    }

    private boolean getPriceData()
    {
        boolean ok = true;
        String errMsg = "";
        EclipseSubroutine subr = new EclipseSubroutine("EPDW.GET.PRICE.VIEWER",15);
        // State is cleared before the call, so a failed load leaves an empty baseline and the
        // default "All" date criteria.
        sC_Data = new EDynArray();
        selectCriteria = new EDynArray();
        selectCriteria.set(1,"All");
        selectCriteria.set(5,"All");
        tableData = new EDynArray();
        desc = "";

        try
        {
           subr.setArg(0,PDWId);
           subr.call();

           errMsg = subr.getArg(1);
           // The subroutine reports failure as a non-empty message in argument 1.
           ok = errMsg.equals("");

           if(ok)
           {
                EDynArray metaIds = new EDynArray();
                EDynArray metaNames = new EDynArray();
                EDynArray metaValues = new EDynArray();
                EDynArray metaSources = new EDynArray();
                EDynArray metaImportDates = new EDynArray();
                EDynArray metaZoneSheets = new EDynArray();
                EDynArray metaEffDates = new EDynArray();
                EDynArray metaUms = new EDynArray();
                EDynArray metaUmqts = new EDynArray();
                EDynArray sC = new EDynArray();

                desc = subr.getArg(3);
                // Argument 4 carries the five criteria lists in the order effective date, import
                // source, meta name, zone~sheet, import date.
                sC.setValue(subr.getArg(4));

                sC_Data.set(1,"D:" + sC.toString(1));/*Effective Date*/
                sC_Data.set(2,"D:" + sC.toString(2));/*Import Source*/
                sC_Data.set(3,"D:" + sC.toString(3));/*Meta Name*/
                sC_Data.set(4,"D:" + sC.toString(4));/*Zone~Sheet*/
                sC_Data.set(5,"D:" + sC.toString(5));/*Import Date*/

                // Arguments 5 to 13 are parallel lists with one entry per price, aligned by
                // position.
                metaIds.setValue(subr.getArg(5));
                metaNames.setValue(subr.getArg(6));
                metaValues.setValue(subr.getArg(7));
                metaSources.setValue(subr.getArg(8));
                metaImportDates.setValue(subr.getArg(9));
                metaZoneSheets.setValue(subr.getArg(10));
                metaEffDates.setValue(subr.getArg(11));
                metaUms.setValue(subr.getArg(12));
                metaUmqts.setValue(subr.getArg(13));
                
                // The new baseline is shown at once with the default criteria.
                tableData = arrangeTableData(metaIds, metaNames, metaValues, metaSources, metaImportDates, metaZoneSheets, metaEffDates, metaUms, metaUmqts);
                
                displayData();

                changed = false;
           }
           else
           {
               EclipseOptionPane.showErrorMessage("", this, errMsg, "Error opening PDW Price Viewer");
           }

        }
        catch(Exception e)
        {
            String msg = "Error encountered while calling EPDW.GET.PRICE.VIEWER";
            // An exception is only logged; no message is shown and ok keeps its current value.
            LOGGER.error( msg, e);  
        }
        
        return ok;
    }

    private EDynArray arrangeTableData(EDynArray metaIds, EDynArray metaNames, EDynArray metaValues, EDynArray metaSources, EDynArray metaImportDates, EDynArray metaZoneSheets, EDynArray metaEffDates, EDynArray metaUms, EDynArray metaUmqts)
    {
        // Each row keeps the host date in value 1 and the MM/dd/yyyy text in value 2 of its date
        // attributes, so save can send host dates and displayData can filter on displayed text.
        EDynArray tableData_ = new EDynArray();
        
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        //For loop over metaIds, rather than checking tables across meta name/ids
            for(int i = 1; i<=metaIds.dcount(); i++)
            {
                String metaId = metaIds.toString(i);
                String metaName = metaNames.toString(i);
                String metaValue = metaValues.toString(i);
                String metaSource = metaSources.toString(i);
                String metaZoneSheet = metaZoneSheets.toString(i);
                String metaUm = metaUms.toString(i);
                String metaUmqt = metaUmqts.toString(i);
                String metaEffDate = metaEffDates.toString(i);/*ECLIPSE DATE*/
                String metaEffDate_;
                //  FORMAT ECLIPSE DATE TO JAVA DATE
                if(metaEffDate.equals("0"))
                {
                    metaEffDate = "";
                    metaEffDate_ = "";
                }
                else
                {
                    metaEffDate_ = sdf.format(ToolsDateTime.convertDateEclipseToJava(metaEffDate));
                }
                String metaImportDate = metaImportDates.toString(i);
                String metaImportDate_;
                // For import dates only the display text changes to a single space; value 1 keeps
                // "0".
                if(metaImportDate.equals("0"))
                {
                    metaImportDate_ = " ";
                }
                else
                {
                    metaImportDate_ = sdf.format(ToolsDateTime.convertDateEclipseToJava(metaImportDate));
                }
                // Attribute layout written here is what displayData, save and the column constants
                // rely on: 1 meta id/name, 2 zone~sheet, 3 effective date, 4 price, 5 UM, 6 per
                // qty, 7 import date, 8 import source.
                tableData_.set(i, 1, 1, metaId);
                tableData_.set(i, 1, 2, metaName);
                tableData_.set(i, 2, metaZoneSheet);
                tableData_.set(i, 3, 1, metaEffDate);
                tableData_.set(i, 3, 2, metaEffDate_);
                tableData_.set(i, 4, metaValue);
                tableData_.set(i, 5, metaUm);
                tableData_.set(i, 6, metaUmqt);
                tableData_.set(i, 7, 1, metaImportDate);
                tableData_.set(i, 7, 2, metaImportDate_);
                tableData_.set(i, 8, metaSource);
            }
        return tableData_;
    }

    private void displayData()
    {
        // Builds the shown rows from the baseline without changing it.
        EDynArray tableData_ = new EDynArray();
        String effDate = selectCriteria.toString(1);
        String importS = selectCriteria.toString(2);
        String meta = selectCriteria.toString(3);
        String zoneS = selectCriteria.toString(4);
        String importD = selectCriteria.toString(5);
        EDynArray row = new EDynArray();
        
        // Matching rows are renumbered from 1 so the table gets no gaps.
        int j = 1; //counter for rows added to table_data_
        for(int i=1;i <= tableData.dcount();i++)
        {
            // Each baseline row is loaded into row so its fields can be read at the positions
            // arrangeTableData wrote.
            row.setValue(Tools.raise(tableData.get(i)));
            String effDate_ = row.toString(3,2);//compare against the formatted date
            String importS_ = row.toString(8);
            // The meta filter compares the name, not the id, and all text tests are exact and
            // case-sensitive, for example criterion "Cost" does not match "COST".
            String meta_ = row.toString(1,2);
            String zoneS_ = row.toString(2);
            String importD_ = row.toString(7,2);//compare against the formatted date
            // Dates compare against the MM/dd/yyyy text, so a date criterion must use that form to
            // match.
            if( (effDate.equalsIgnoreCase("All") || effDate.equals("") || effDate.equals(effDate_)) &&
                (importS.equals("") || importS.equals(importS_)) &&
                (meta.equals("") || meta.equals(meta_)) &&
                (zoneS.equals("") || zoneS.equals(zoneS_)) &&
                (importD.equalsIgnoreCase("All") || importD.equals("") || importD.equals(importD_) ) )
            {
                tableData_.set(j, tableData.get(i));
                j++;
            }
        }
        
        inputF_id.setValue(PDWId);
        inputF_desc.setValue(desc);
        // The header effective date shows the date criterion, "All" when unfiltered.
        inputF_effDate.setValue(effDate);
        eTable_pV.setData(tableData_);
        eTable_pV.requestFocus();
        // Any active criterion labels the view filtered and turns off adding and deleting rows,
        // since save only queues deletions when no selection is applied.
        if(importS.isEmpty() && meta.isEmpty() && zoneS.isEmpty() && (importD.isEmpty() || importD.equalsIgnoreCase("ALL")) && (effDate.isEmpty() || effDate.equalsIgnoreCase("ALL")) )
        {
            eLabel_selected.setText("");
            eTable_pV.setNewDeleleteOk(true);
        }
        else
        {
            eLabel_selected.setText("Selection Applied");
            eTable_pV.setNewDeleleteOk(false);
        }

    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        int row = evt.getRow();
        // Every value edit marks the pane for saving, then fills defaults on the edited row.
        changed = true;
        
        if(eTable_pV.getIDValueAtAbsolute(row, TABLE_UM).toString().isEmpty())
        {
            eTable_pV.setValueAtAbsolute("ea", row, TABLE_UM, false);//Default empty UM to ea
        }
        if(eTable_pV.getIDValueAtAbsolute(row, TABLE_UMQT).toString().isEmpty())
        {
            eTable_pV.setValueAtAbsolute(1, row, TABLE_UMQT, false);//Default empty UM qty to 1
        }
        if(eTable_pV.getIDValueAtAbsolute(row, TABLE_ZONESHEET).toString().isEmpty())//If Zone~Sheet becomes empty on ROW, set it to ~
        {
            // "~" keeps the zone~sheet shape, so save splits it into an empty zone and an empty
            // sheet.
            eTable_pV.setValueAtAbsolute("~", row, TABLE_ZONESHEET, false);
        }
        // Any edit on a row stamps it as entered by the current user on the host date, replacing
        // the imported source and date.
        eTable_pV.setValueAtAbsolute("USER:" + EclipseSession.getUserID(), row, TABLE_IMPSOURCE, false);//Date and User of Import is updated each time Price row is updated
        eTable_pV.setValueAtAbsolute(ToolsDateTime.getHostDate(), row, TABLE_IMPDATE, false);
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        EDynArray pdwAuth = PDWTools.checkAuth();

        // checkAuth returns the allowed flag in attribute 2 and the message to show in attribute
        // 1.
        if ( !pdwAuth.toBoolean(2) )
        {
            EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
            closeWindow(false);
            return;
        }

        if(!PDWId.equals(""))
        {
            // Users without the PDW.CATALOG.EDIT key get view-only even if the pane was opened
            // editable.
            setViewOnly ( view_only || !Authorization.checkKey("PDW.CATALOG.EDIT") );
            getPriceData();
        }
        else
        {
            // Without an item id nothing is loaded.
            closeWindow();
        }
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public Component[] getExternalMenus()
    {
        EMenu[] eMenu = new EMenu[2];

        // The item labels are the same strings actionPerformed compares, so renaming one requires
        // the same change there.
        eMenu[0] = new EMenu("File", 'F', this, this);
        eMenu[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, false, true);
        eMenu[0].addItem("PDW Meta Maintenance", KeyEvent.VK_M, KeyEvent.VK_M, false, true);
        eMenu[0].addItem("Change Log", KeyEvent.VK_L, KeyEvent.VK_L, false, true);
        eMenu[0].addSeparator();
        eMenu[0].addExitItem();

        eMenu[1] = new EMenu("Options", 'O', this, this);
        eMenu[1].addItem("Selection Criteria", KeyEvent.VK_T, KeyEvent.VK_T, false, true);
        JMenu changeView = viewManager.getViewMenu("Change View");
        changeView.setMnemonic('V');
        eMenu[1].add(changeView);

        return eMenu;
    }
    
    /**
     * Opens a dialog preloaded with the current criteria and redisplays only if the user confirms
     * a different set.
     */
    protected void selectCriteria()
    {
        EDynArray selectCriteria_ = new EDynArray();

        // This local shadows the header field of the same name and is used only inside the dialog.
        InputField inputF_effDate = new InputField("", new Validation(sC_Data.toString(1), ""), 35, false);/*Effective Date*/
        InputField inputF_importS = new InputField("", new Validation(sC_Data.toString(2), ""), 35, true);/*Import Source*/
        InputField inputF_meta = new InputField("", new Validation(sC_Data.toString(3), ""), 35, true);/*Meta Name*/
        InputField inputF_zoneS = new InputField("", new Validation(sC_Data.toString(4), ""), 35, true);/*Zone~Sheet*/
        InputField inputF_importD = new InputField("", new Validation(sC_Data.toString(5), ""), 35, false);/*Import Date*/
        inputF_effDate.setValue(selectCriteria.toString(1));
        inputF_importS.setValue(selectCriteria.toString(2));
        inputF_meta.setValue(selectCriteria.toString(3));
        inputF_zoneS.setValue(selectCriteria.toString(4));
        inputF_importD.setValue(selectCriteria.toString(5));
        
        InputPanel ip_selCrit = new InputPanel();
        ip_selCrit.add("Effective Date", inputF_effDate);
        ip_selCrit.add("Import Source", inputF_importS);
        ip_selCrit.add("Meta Name", inputF_meta);
        ip_selCrit.add("Zone~Sheet", inputF_zoneS);
        ip_selCrit.add("Import Date", inputF_importD);

        int ret_val = EclipseOptionPane.showConfirmDialog("selectCriteria", this, ip_selCrit, "Selection Criteria", EclipseOptionPane.OK_CANCEL_OPTION );

        if ( ret_val == EclipseOptionPane.OK_OPTION )
        {
            // Blank fields are left unset, so clearing every field yields an empty set that
            // displayData also treats as no filter.
            if(!inputF_effDate.getID().equals(""))
                selectCriteria_.set(1,inputF_effDate.getID());

            if(!inputF_importS.getID().equals(""))
                selectCriteria_.set(2,inputF_importS.getID());

            if(!inputF_meta.getID().equals(""))
                selectCriteria_.set(3,inputF_meta.getID());

            if(!inputF_zoneS.getID().equals(""))
                selectCriteria_.set(4,inputF_zoneS.getID());

            if(!inputF_importD.getID().equals(""))
                selectCriteria_.set(5,inputF_importD.getID());

            // Unchanged criteria skip the redisplay, which would otherwise reset the table
            // contents and focus.
            if(!selectCriteria_.equals(selectCriteria))
            {
                selectCriteria = selectCriteria_;
                displayData();
            }
        }

    }
    
    @Override
    public boolean verifyEditability(int row, int col)
    {
        // Meta, zone~sheet and effective date form the key save uses to find deleted prices, so
        // they are locked while rows are hidden.
        if((col == 0 || col == 1 || col == 2) && !eLabel_selected.getText().isEmpty())//User cannot manipulate META NAME (0), ZONESHEET (1), and EFF (2) columns if a SELECTION CRITERIA has been applied
            return false;
        else
        return true;
    }
    
    @Override
    public boolean windowCloseAllowed()
    {
        // Closing always tries to save, which prompts only if there were changes. The close itself
        // is blocked only when the save fails.
        save();
        return !saveFailed;
    }
    
    @Override
    public void tableRowChanged( TableRowEvent evt )
    {
        // Row additions and deletions also count as changes, so a row removal alone prompts a
        // save.
        changed = true;
    }
}
