package com.obnedor.reports;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.viewer.ColumnatedReportViewer;
import com.obnedor.reports.viewer.ReportDataAnalyzer;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TimeComparator;
import com.obnedor.table.YNComparator;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Report queue pane: lists the user's held reports (or every user's when built with the all-users
 * flag), lets them be viewed, printed, forwarded, re-foldered, re-dated or deleted, and writes
 * edits back to the host in one batch through saveData.
 */
public class ReportQueue extends ContentPane implements ActionListener, TableInputChangeListener, ListSelectionListener, PageScrollListener {
    private static final Logger LOGGER = Logger.getLogger(ReportQueue.class);

    /**
     * Paging state sent to and returned from the host on each load. The host owns the id lists and
     * cursors; this class only stores them between calls so the next request can resume where the
     * last one stopped.
     */
    private class TablePager {
        /**
         * Rows per page. It is passed to the host as the page size and is also the divisor in
         * getNumPages.
         */
        protected static final int MAX_LINES = 150;
        
        private int pageNum = 1;

        private EDynArray ids = new EDynArray();
        /**
         * One-based position into ids. Once it passes the end of ids, every candidate has been
         * filtered and the counts come from filterIds instead.
         */
        private int idCursor = 1;
        
        private EDynArray filterIds = new EDynArray();
        private int filterCursor = 1;

        /**
         * Clears both id lists and cursors so the next buildData starts a fresh scan at the given
         * page. Call this before buildData whenever the criteria or the underlying rows have
         * changed.
         */
        public void resetToPage(int initialPage) {
            setPage(initialPage);
            filterIds = new EDynArray();
            ids = new EDynArray();
            idCursor = 1;
            filterCursor = 1;
        }
        
        /**
         * Keeps the page number but drops the cached ids, so the current page is fetched again
         * from scratch.
         */
        public void resetToCurrentPage() {
            int currentPage = pageNum;
            resetToPage(currentPage);
        }
        
        /**
         * True once the id cursor has moved past the last id. Only then are filterIds and the page
         * totals complete.
         */
        public boolean allItemsFiltered() {
            boolean result;
            result = idCursor > ids.dcount();
            return result;
        }
        
        /**
         * Returns 1 below MAX_LINES items. Otherwise ct / MAX_LINES is integer division before the
         * 0.5 is added. For example, 200 items gives 1, then 1.5, which rounds up to 2 pages.
         */
        public int getNumPages() {
            int totalPages = 0;
            int ct;
            
            ct = allItemsFiltered() ? filterIds.dcount() : ids.dcount();

            if (ct < MAX_LINES) {
                totalPages = 1;
            } else {
                totalPages = (int) Math.ceil((ct / MAX_LINES) + 0.5);
            }
            
            return totalPages;
        }

        public int getPage() {
            return pageNum;
        }
        
        public void setPage(int page) {
            pageNum = page;
        }
        
        public EDynArray getIds() {
            return ids;
        }
        
        public void setIds(EDynArray ids) {
            this.ids = ids;
        }
        
        public int getIdCursor() {
            return idCursor;
        }
        
        public void setIdCursor(int idCursor) {
            this.idCursor = idCursor;
        }
        
        public EDynArray getFilterIds() {
            return filterIds;
        }
        
        public void setFilterIds(EDynArray filterIds) {
            this.filterIds = filterIds;
        }
        
        public int getFilterCursor() {
            return filterCursor;
        }
        
        public void setFilterCursor(int filterCursor) {
            this.filterCursor = filterCursor;
        }
        
        /**
         * Same source choice as getNumPages: filterIds once the whole scan is done, otherwise the
         * raw id list.
         */
        public int getTotalCount() {
            if (allItemsFiltered()) {
                return filterIds.dcount();
            } else {
                return ids.dcount();
            }
        }
        
        public void nextPage() {
            pageNum++;
        }
        
        public void previousPage() {
            pageNum--;
        }
    }

    /**
     * Both values are filled from host results (buildData and editPurgeAllDate) and are only
     * meaningful after the first load. They are static, so every open queue shares them.
     */
    private static String CTRL_MIN_PURGE_DAYS = "";
    private static String LATEST_PURGE_DATE = "";

    // Key of the table's additional data holding the row cross references.
    private static final String XREFS = "xrefs";

    // General setup items
    private String current_folder = "Primary";
    /**
     * Start date the host proposes; the select dialog shows it when no start date has been
     * entered.
     */
    private String default_sel_sd;
    /**
     * Set by any local edit. It makes windowCloseAllowed prompt before closing, and saveData
     * returns immediately while it is false.
     */
    private boolean changed = false;
    private boolean show_all;
    /**
     * Doc ids deleted locally. saveData sends them to the host and then clears the list.
     */
    private EDynArray idsToDelete = new EDynArray();

    // These lists are all parallel.
    private ArrayList<EDynArray> columnated;
    private ArrayList<String> doc_ids;
    private ArrayList<EDynArray> folders;
    private ArrayList<EDynArray> fwd_lists;
    private ArrayList<EDynArray> is_analyzer;
    private ArrayList<String> originators;
    private ArrayList<EDynArray> purge_dates;
    /**
     * Purge date per folder name, loaded from the host and sent back in saveData.
     */
    private Map<String, String> iniPurgeDates;
    private ArrayList<EDynArray> view_onlys;

    // GUI components etc
    private EditFolderPane folder_editor;
    private JLabel folder_label;
    private JLabel page_label;
    private EMenu[] menus;
    private EMenu folder_menu;
    private DataValidation folder_validation;
    /**
     * Attribute 1 is the pattern, 2 the start date, 3 the end date and 4 the originator, matching
     * the order of arguments in buildData and getByDate.
     */
    private EDynArray selection_criteria = new EDynArray();
    /**
     * All rows returned by the host for this page, one attribute per document in xref order (xref
     * + 1). Value 1 holds the folder and value 5 the purge date.
     */
    private EDynArray full_data;
    /**
     * Deleted flag per full_data attribute, using the same xref + 1 position. It is reset on every
     * load, and redisplay hides flagged rows.
     */
    private EDynArray full_deleted;
    /**
     * Forward lists as they were loaded. saveData sends them next to the edited lists so the host
     * can compare the two.
     */
    private EDynArray orig_fwd_lists;
    protected PageableScrollPane pagescrollpane;
    private EButton select_button;
    private SelectDialog select_dialog = null;
    private TablePager tablePager = new TablePager();
    private EclipseTable table;
    private EDynArray valid_folders;
    private JLabel view_only_label;

    // Special column handling.
    private static final int VIEWED_COL = 5;
    
    /**
     * <code>ReportQueue</code> constructor.
     */
    public ReportQueue() {
        this("");
    }
    
    /**
     * <code>ReportQueue</code> constructor.
     * 
     * @param String, indicates if the report queue should display all users or just current user.
     */
    public ReportQueue(String all_users) {
        super("Report Queue ");
        show_all = Tools.uniBoolean(all_users);
        setMenuConstructorParameters(all_users);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {

        // Perhaps a menu selected.
        JComponent src = (JComponent) e.getSource();
        String cmd = e.getActionCommand();
        int row;

        // Only folder menu items carry the FOLDER client property, so the command text here is a
        // folder name rather than a fixed command.
        if (src.getClientProperty("FOLDER") != null) {
            current_folder = cmd;
            folder_label.setText(current_folder);
            redisplay();
        } else if (cmd.equals("Delete")) {
            delete();
        } else if (cmd.equals("Edit Folders")) {
            editFolders();
        } else if (cmd.equals("Text Report Viewer")) {
            row = table.getSelectedRow();
            if (row != -1) {
                viewTextReport(row);
            }
        } else if (cmd.equals("View")) {
            row = table.getSelectedRow();
            if (row != -1) {
                viewReport(row, isAnalyzerEnabled(row), false);
            }
        } else if (cmd.equals("Report Viewer")) {
            row = table.getSelectedRow();
            if (row != -1) {
                viewReport(row, false, false);
            }
        } else if (cmd.equals("Report Data Analyzer")) {
            row = table.getSelectedRow();
            if (row != -1) {
                viewReport(row, true, false);
            }
        } else if (cmd.equals("Print")) {
            row = table.getSelectedRow();
            if (row != -1) {
                print(row);
            }
        } else if (cmd.equals("Download")) {
            row = table.getSelectedRow();
            if (row != -1) {
                download(row);
            }
        } else if (cmd.equals("Upload")) {
            upload();
        } else if (cmd.equals("Purge All Date")) {
            editPurgeAllDate();
        } else if (cmd.equals("Selection Criteria") || cmd.equals("Select Criteria")) {
            showSelectDialog();
        } else if (cmd.equals("Clear Selection")) {
            // An empty string wipes the stored criteria, while a null (Refresh) keeps them. Both
            // reload from page 1.
            doRefresh("");
        } else if (cmd.equals("Delete By Date")) {
            deleteByDate();
        } else if (cmd.equals("Save")) {
            saveData();
        } else if (cmd.equals("Refresh")) {
            doRefresh(null);
        } else if (cmd.equals("Forward")) {
            // First, which row are we operating on ?
            int line = table.getSelectedRow();
            if (line != -1) {
                int xref = Tools.uniInt(table.getAdditionalData(XREFS, line));
                editForwardList(xref);
            }
        } else if (cmd.equals("Mark Report As Read")) {
            // A selected row of -1 would fall into the mark-all branch of markReadFlagUpdated.
            markRead(table.getSelectedRow());
        } else if (cmd.equals("Mark Report As Unread")) {
            markUnread(table.getSelectedRow());
        } else if (cmd.equals("Mark All Reports Read")) {
            // Indicate all rows by -1 row number.
            markRead(-1);
        } else if (cmd.equals("Mark All Reports Unread")) {
            // Indicate all rows by -1 row number.
            markUnread(-1);
        } else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }
    
    /**
     * Mark the report(s) as read.
     * 
     * @param row int, if equal to -1, then all rows are marked as read, otherwise, the single desired row is marked as read.
     */
    private void markRead(int row) {
        markReadFlagUpdated(row, true);
    }
    
    /**
     * Mark the report(s) as unread
     * 
     * @param row int, if equal to -1, then all rows are marked as unread, otherwise, the single desired row is marked as unread.
     */
    private void markUnread(int row) {
        markReadFlagUpdated(row, false);
    }
    
    /**
     * Helper function for marking reports as read or unread.
     * 
     * @param row int, the row to mark read or unread, (-1 means mark all).
     * @param markRead boolean, if true, we mark reports as read, if false we mark reports as unread.
     */
    private void markReadFlagUpdated(int row, boolean markRead) {
        // Tell host to mark a report as viewed.
        // Either one doc id or all doc ids for this user.
        String doc_id;
        if (row < 0) {
            doc_id = "$ALL$";
        } else {
            doc_id = getDocID(row);
        }

        EclipseThreadResultsWorker<String> swingRun = new EclipseThreadResultsWorker<String>() {
            @Override
            public String run() {
                try {
                    EclipseSubroutine subr = new EclipseSubroutine(markRead ? "MARK.REPORT.READ" : "MARK.REPORT.UNREAD", 2);
                    subr.setArg(0, doc_id);
                    subr.setArg(1, EclipseSession.getUserID());
                    subr.call();
                    // No message means no errors.
                    return null;
                } catch (SessionException se) {
                    String message = "Unable to mark report(s) as " + (!markRead ? "un" : "") + "viewed. Error calling host.";
                    LOGGER.error(message, se);
                    return message;
                }
            }
        };
        
        EclipseThreadHelper.executeWithoutUI(swingRun);
        
        String error = swingRun.getResult();
        if (error != null) {
            EclipseOptionPane.showErrorMessage("host_error", this, error);
        } else {
            // Update the table as necessary.
            if (row < 0) {
                for (row = 0; row < table.getRowCount(); row++) {
                    table.setValueAtAbsolute(markRead ? "0" : "1", row, VIEWED_COL, false);
                }
            } else {
                table.setValueAtAbsolute(markRead ? "0" : "1", row, VIEWED_COL, false);
            }
        }
        // Runs whether or not the call succeeded, so the main window indicator is recomputed
        // either way.
        EclipseMainWindowFX.getInstance().updateHoldIcon();
    }
    
    /**
     * This method will delete the selected rows from the report queue.
     */
    private void delete() {
        int[] rows = table.getSelectedRows();

        if (rows != null && rows.length > 0) {
            if (confirmRowDelete(rows.length)) {
                // Set the changed flag.
                changed = true;

                // Start at bottom row and work our way up!
                for (int i = rows.length - 1; i >= 0; i--) {
                    String docId = getDocID(rows[i]);
                    int xref = Tools.uniInt(table.getAdditionalData(XREFS, rows[i]));

                    // Mark the global deleted list as deleted.
                    full_deleted.set(xref + 1, true);
                    
                    idsToDelete.append(docId);
                    
                    //update the table
                    table.deleteRow(rows[i]);
                }
                
                // Commit the deletes to the host.
                saveData();
                // The cached page ids still list the deleted documents, so they are dropped and
                // the current page is fetched again on the next load.
                tablePager.resetToCurrentPage();
            }
        }
    }

    /**
     * Builds the data object.
     */
    private void buildData() {
        // load the data
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.REPORT.QUEUE.INIT", 26);
            subr.setArg(0, show_all); // All Users Flag
            subr.setArg(13, tablePager.getPage());
            // Argument 2 of the criteria is sent in two places, 1 and 17. On return, argument 1
            // comes back as the default start date.
            subr.setArg(1, selection_criteria.get(2)); // Start Date Data
            subr.setArg(17, selection_criteria.get(2)); // Start Date SQL
            subr.setArg(18, selection_criteria.get(1)); // Selection Pattern
            subr.setArg(19, selection_criteria.get(3)); // End Date
            subr.setArg(20, selection_criteria.get(4)); // Originator
            subr.setArg(24, TablePager.MAX_LINES);
            subr.setArg(12, tablePager.getIds());
            subr.setArg(21, tablePager.getIdCursor());
            subr.setArg(22, tablePager.getFilterIds());
            subr.setArg(23, tablePager.getFilterCursor());

            subr.call();

            default_sel_sd = subr.getArg(1);

            EDynArray tmp_doc_ids = new EDynArray(subr.getArg(2));
            EDynArray tmp_originators = new EDynArray(subr.getArg(3));
            full_data = new EDynArray(subr.getArg(4));
            full_deleted = new EDynArray();
            valid_folders = new EDynArray(subr.getArg(5));

            EDynArray tmp_fwd_lists = new EDynArray(subr.getArg(6));
            EDynArray tmp_folders = new EDynArray(subr.getArg(7));
            EDynArray tmp_view_onlys = new EDynArray(subr.getArg(8));
            EDynArray tmp_purge_dates = new EDynArray(subr.getArg(9));
            EDynArray tmp_columnated = new EDynArray(subr.getArg(10));
            EDynArray tmp_analyzer = new EDynArray(subr.getArg(11));
            EDynArray tmpIniPurgeDates = new EDynArray(subr.getArg(14));
            CTRL_MIN_PURGE_DAYS = subr.getArg(15);
            LATEST_PURGE_DATE = subr.getArg(16);

            orig_fwd_lists = new EDynArray(tmp_fwd_lists);
            tablePager.setIds(new EDynArray(subr.getArg(12)));
            // Integer.parseInt throws on an empty or non-numeric cursor. That exception is not a
            // SessionException, so it is not caught here.
            tablePager.setIdCursor(Integer.parseInt(subr.getArg(21)));
            tablePager.setFilterIds(new EDynArray(subr.getArg(22)));
            tablePager.setFilterCursor(Integer.parseInt(subr.getArg(23)));

            iniPurgeDates = new HashMap<String, String>();
            // Value 1 holds folder names and value 2 the dates, matched by position.
            int iniDatesCnt = tmpIniPurgeDates.dcount(1);
            if (iniDatesCnt > 0) {
                for (int i = 1; i <= iniDatesCnt; i++) {
                    iniPurgeDates.put(tmpIniPurgeDates.toString(1, i), tmpIniPurgeDates.toString(2, i));
                }
            }

            /*
             * Convert all of this data into array lists, where each array item is an EDynArray. To add a new item to these lists (array),
             * you'll see the pattern for all items.
             */
            int ct = tmp_doc_ids.dcount();
            doc_ids = new ArrayList<String>(ct);
            folders = new ArrayList<EDynArray>(ct);
            originators = new ArrayList<String>(ct);
            purge_dates = new ArrayList<EDynArray>(ct);
            view_onlys = new ArrayList<EDynArray>(ct);
            fwd_lists = new ArrayList<EDynArray>(ct);
            columnated = new ArrayList<EDynArray>(ct);
            is_analyzer = new ArrayList<EDynArray>(ct);
            
            // Run through all and set.
            for (int i = 1; i <= ct; i++) {
                // doc_ids is *not* an EDynArray
                doc_ids.add(tmp_doc_ids.toString(i));
                originators.add(tmp_originators.toString(i));
                folders.add(tmp_folders.get(i));
                purge_dates.add(tmp_purge_dates.get(i));
                view_onlys.add(tmp_view_onlys.get(i));
                fwd_lists.add(tmp_fwd_lists.get(i));
                columnated.add(tmp_columnated.get(i));
                is_analyzer.add(tmp_analyzer.get(i));
            }

            // Finish up any building still required ...
            // and display
            setFolderValidation();
            rebuildFolderMenu();
            redisplay();

            // Finish display stuff
            String label = "Page " + tablePager.getPage();

            // While criteria are active and the scan is unfinished, the total is unknown, so only
            // the page number is shown.
            if (!tablePager.allItemsFiltered() && selection_criteria.length() != 0) {
                label += " of ?";
            } else {
                label += " of " + tablePager.getNumPages() + " (" + tablePager.getTotalCount() + " items)";
            }

            page_label.setText(label);
            
            if (table.getRowCount() > 0) {
                requestFocus();
                table.selectCellAt(0, 0);
            }
        } catch (SessionException e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.REPORT.QUEUE.INIT", e);
        }
    }
    
    /**
     * Confirms that the user wants to delete some number of rows from the table. The method presents the user with a dialog asking for
     * confimation of the delete.
     * 
     * @param count int, the number of rows to be deleted from the table.
     * @return boolean, true means the user wants to delete the rows.
     */
    private boolean confirmRowDelete(int count) {
        boolean reallyDelete;

        // Short circuit if we are trying to delete nothing.
        if (count < 1) {
            EclipseOptionPane.showMessageDialog("noReports", this, "No reports found.");
            return false;
        }

        String prompt;

        if (count == 1) {
            prompt = new String("Delete the selected item?");
        } else {
            prompt = new String("Proceed with the delete of " + count + " reports?");
        }

        int ans = EclipseOptionPane.showConfirmDialog("confirmRowDelete", this, prompt, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

        reallyDelete = ans == EclipseOptionPane.YES_OPTION;
        return reallyDelete;
    }

    /**
     * Determines if two containers contain the same contents.
     * 
     * @param source of type Object to compare to another Object.
     * @return boolean, true means the 2 objects contain the same contents.
     */
    @Override
    public boolean contentEquals(Object source) {
        if (source instanceof ReportQueue) {
            if (((ReportQueue) source).getTitle().equals(getTitle())) {
                tablePager.resetToPage(1);
                buildData();
                return true;
            }
        }

        return false;
    }

    private ECheckBoxMenuItem createFolderMenuItem(String name) {
        ECheckBoxMenuItem item = new ECheckBoxMenuItem(name);
        // Only the presence of the property is checked, by actionPerformed and rebuildFolderMenu.
        item.putClientProperty("FOLDER", ""); // doesn't matter what value
        item.addActionListener(this);
        item.setParentPane(this);
        return item;
    }

    /**
     * Create the menus for the report queue table.
     */
    private void createMenus() {
        // The folder menu takes the fifth slot only for a single user, so the array is one shorter
        // in all-users mode.
        menus = new EMenu[show_all ? 4 : 5];

        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", 115, 0, this, true, false);

        // accelerator is using Swing API
        EMenuItem mItem = new EMenuItem("Refresh", 114);
        mItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true));
        mItem.addActionListener(this);
        menus[0].add(mItem);
        menus[0].addItem("Exit", 120, 120, this);

        menus[1] = new EMenu("Report", 'R', this, this);
        menus[1].addItem("View", KeyEvent.VK_W, KeyEvent.VK_W, this);
        menus[1].add(createViewUsingMenu(true));
        menus[1].addSeparator();
        menus[1].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this, true, false);
        menus[1].addItem("Forward", KeyEvent.VK_F, KeyEvent.VK_F, this, true, false);
        menus[1].addItem("Delete", KeyEvent.VK_D, 0, this);
        menus[1].addItem("Purge All Date", KeyEvent.VK_A, 0, this);
        menus[1].addSeparator();
        menus[1].addItem("Mark Report As Read", KeyEvent.VK_R, 0, this);
        menus[1].addItem("Mark Report As Unread", KeyEvent.VK_M, 0, this);
        menus[1].addSeparator();
        menus[1].addItem("Mark All Reports Read", KeyEvent.VK_O, 0, this);
        menus[1].addItem("Mark All Reports Unread", 101, 0, this);

        menus[2] = new EMenu("Tools", 'T', this, this);
        menus[2].addItem("Upload", KeyEvent.VK_U, 0, this);
        menus[2].addItem("Download", KeyEvent.VK_D, 0, this, true, false);
        menus[2].addItem("Process", KeyEvent.VK_P, 0, this);
        menus[2].addItem("Delete By Date", KeyEvent.VK_B, KeyEvent.VK_B, this);
        // Index 2 is the "Process" item, added just above, which starts disabled.
        menus[2].getMenuComponent(2).setEnabled(false);

        menus[3] = new EMenu("Selection", 'S', this, this);
        menus[3].addItem("Selection Criteria", KeyEvent.VK_S, 0, this);
        menus[3].addItem("Clear Selection", KeyEvent.VK_C, 0, this);

        // A dynamic menu indicating the current folder in use.
        if (!show_all) {
            folder_menu = new EMenu("Folder", 'd', this, this);
            folder_menu.setMnemonic('d');
            menus[4] = folder_menu;
            EMenuItem edit = new EMenuItem("Edit Folders");
            edit.setMnemonic('E');
            edit.addActionListener(this);
            folder_menu.add(edit);
            folder_menu.addSeparator();
        }
    }

    /**
     * Creates the status bar.
     */
    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar result = new EclipseStatusBar();

        folder_label = new JLabel("Primary");

        view_only_label = new JLabel();
        view_only_label.setForeground(Color.red);
        view_only_label.setHorizontalAlignment(SwingConstants.CENTER);

        select_button = new EButton("selectCriteria", "Select Criteria");
        select_button.setMnemonic('C');
        select_button.addActionListener(this);

        String uname = show_all ? "All" : UserInformation.getField(Initials.NAME).toString();
        JLabel l = new JLabel(uname);
        result.add("User :    ", l, 0.25);
        if (!show_all) {
            result.add("Folder :    ", folder_label, 0.35);
        }
        result.add("", view_only_label, 0.15);

        result.addButton(select_button);
        select_button.setVisible(false);

        page_label = new JLabel();
        page_label.setText("Page 0 of 0");

        result.add("", page_label, 0.15);

        result.add("", table.getLineInfoComponent(), 0.15);

        return result;
    }

    /**
     * Create the table used for the report queue.
     */
    private EclipseTable createTable() {
        folder_validation = new DataValidation("");
        // Column order is fixed: the code elsewhere refers to column 0 (folder), 2 and 3 (sort), 4
        // (purge date) and VIEWED_COL (5).
        EclipseTableColumn[] cols = new EclipseTableColumn[6];
        if (show_all) {
            cols[0] = TableColumnFactory.createReadOnlyColumn("Orig ID", false, 20);
        } else {
            cols[0] = TableColumnFactory.createInputTableColumn("Folder", folder_validation, 10, false, false, true, 25);
        }
        cols[1] = TableColumnFactory.createReadOnlyColumn("Report Title", false, 60);
        cols[2] = TableColumnFactory.createDateColumn("Complete Date", false, 20);

        // Create the rendre and comparator for the time column.
        EclipseCellRenderer renderer = new EclipseDisplayRenderer();
        TimeComparator comp = new TimeComparator();
        cols[3] = new EclipseTableColumn("Complete Time", null, renderer, comp, false, 20, -1, -1);

        cols[4] = TableColumnFactory.createDateColumn("Purge Date", true, 20);

        YNComparator image_comp = new YNComparator();
        ImageIcon icon = ImageLoader.getImageIcon("red_dot.gif");
        ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(icon);
        cols[5] = new EclipseTableColumn("Unread", null, image_renderer, image_comp, false, 5);

        // Inserting rows is always disabled, and the row-delete action goes through delete() so
        // deletes are confirmed and saved the same way as from the menu.
        EclipseTable result = new EclipseTable(cols, false, true, true, false) {
            @Override
            protected void createInsDelActions() {
                insert_row_action = new EAction(ReportQueue.this, "Insert Row") {
                    @Override
                    public void runAction(ActionEvent e) {
                        int row = ReportQueue.this.table.getSelectedRow();
                        insertRow(row);
                    }

                    @Override
                    public boolean isEnabled() {
                        return false;
                    }
                };

                delete_row_action = new EAction(ReportQueue.this, "Delete Row") {
                    @Override
                    public void runAction(ActionEvent e) {
                        ReportQueue.this.delete();
                    }

                    @Override
                    public boolean isEnabled() {
                        return true;
                    }
                };
            }
        };

        // Create the popup menu items for the table.
        final int MENU_COUNT = 7;
        EMenuItem[] items = new EMenuItem[MENU_COUNT];
        items[0] = new EMenuItem("View");
        items[1] = new EMenuItem("Report Viewer", KeyEvent.VK_V);
        items[2] = new EMenuItem("Text Report Viewer", KeyEvent.VK_T);
        items[3] = new EMenuItem("Print");
        items[4] = new EMenuItem("Forward");
        items[5] = new EMenuItem("Mark Report As Read");
        items[6] = new EMenuItem("Mark Report As Unread");
        for (int i = 0; i < MENU_COUNT; i++) {
            items[i].addActionListener(this);
            items[i].setParentPane(this);
        }
        // These items are tied to the VIEW-ONLY state.
        addViewOnlyComponent(items[2]);
        addViewOnlyComponent(items[3]);
        result.setPopupMenuItems(items);

        result.setSaveSettingsEnabled(false);

        // Set default sorting on the retrieval date and time.
        TableSortDescriptor sort = new TableSortDescriptor();
        sort.addColumn(2, 1);
        sort.addColumn(3, 1);
        result.setSort(sort);

        return result;
    }

    private EMenu createViewUsingMenu(boolean use_mnemonics) {
        EMenu view_using_menu = new EMenu("View Using");
        view_using_menu.addItem("Report Viewer", use_mnemonics ? KeyEvent.VK_V : 0, 0, this, false, false);
        view_using_menu.addItem("Text Report Viewer", KeyEvent.VK_T, 0, this);
        if (use_mnemonics) {
            view_using_menu.setMnemonic('U');
        }
        return view_using_menu;
    }

    /**
     * Deletes documents from queue by date
     */
    private void deleteByDate() {
        // Get the date to delete by from the user.
        DateInput d = new DateInput("date");
        d.setPreferredWidth(10);

        EDynArray result = EclipseOptionPane.showInputDialog("deleteByDate", this, "Delete all reports in the " + current_folder
                + " folder older than", d, getTitle());

        // An empty result means the dialog was cancelled.
        if (!result.equals("")) {
            int byDate = result.toInt(1, 1, 1);

            // Sync table with data.
            EDynArray oldIds = getByDate(byDate);
            int numToDelete = oldIds.dcount();

            if (confirmRowDelete(numToDelete)) {
                // Tell host to delete documents and refresh.
                deleteIds(oldIds);
                tablePager.resetToPage(1);
                buildData();
            }
        }
    }

    /**
     * Get all docIds less than (older) than supplied date.
     * 
     * @param deleteDate int, the date to use for filtering.
     */
    private EDynArray getByDate(int deleteDate) {
        // Make sure current list is saved from any possible previous changes.
        saveData();

        // get values to delete.
        EDynArray results = new EDynArray();
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.REPORTQ.GET.BY.DATE", 12);
        try {
            subr.setArg(1, show_all);
            subr.setArg(2, deleteDate);

            subr.setArg(3, tablePager.getIds());
            subr.setArg(4, tablePager.getIdCursor());
            subr.setArg(5, tablePager.getFilterIds());
            subr.setArg(6, tablePager.getFilterCursor());

            subr.setArg(7, selection_criteria.get(2));
            subr.setArg(8, selection_criteria.get(1));
            subr.setArg(9, selection_criteria.get(3));
            subr.setArg(10, selection_criteria.get(4));

            subr.setArg(11, current_folder);

            subr.call();

            // The ids come back in argument 0. After a host error this stays empty, which makes
            // confirmRowDelete report no reports.
            results.append(subr.getArg(0));
        } catch (SessionException e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.REPORTQ.GET.BY.DATE", e);
        }

        return results;
    }

    /**
     * Delete specific documents.
     * 
     * @param docIds EDynArray, the report doc ids to delete.
     */
    private void deleteIds(EDynArray docIds) {
        // Deletes straight on the host and bypasses idsToDelete. Failures are only logged, and the
        // caller reloads anyway.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.REPORT.QUEUE.DEL", 2);
        subr.setArg(0, docIds);
        subr.setArg(1, show_all);
        
        try {
            subr.call();
        } catch (SessionException e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.REPORT.QUEUE.DEL", e);
        }
    }

    /**
     * This method will display a dialog where a user can select a report to downlod.
     * 
     * @param table_row int, used for downloading a specific report.
     */
    private void download(int table_row) {
        // If user is authorized to download reports
        boolean ok = Authorization.checkKey("DOWN.LOAD");
        if (ok) {
            EclipseWindowController.showDialog(this, new FileDownloadDialog("&HOLD&", getDocID(table_row)), true);
        } else {
            EclipseOptionPane.showErrorMessage("download", this, "You are not authorized to download reports.");
        }
    }

    /**
     * This method will display a dialog where a user can upload an existing, local report to the report queue.
     */
    private void upload() {
        // If user is authorized to upload reports
        boolean ok = Authorization.checkKey("SPOOLER.UPLOAD.AUTH");
        if (ok) {
            EclipseWindowController.showDialog(this, new FileUploadDialog(this), true);
        } else {
            EclipseOptionPane.showErrorMessage("upload", this, "You are not authorized to upload reports.");
        }
    }

    /**
     * Refresh the data in the report queue table.
     * 
     * @param criteria String, the criteria used to filter the table data.
     */
    public void doRefresh(String criteria) {
        boolean result = windowCloseAllowed();
        if (result) {
            // A null keeps the current criteria. Nothing is reloaded if the user cancels the
            // unsaved-changes prompt.
            if (criteria != null) {
                selection_criteria.setValue(criteria);
            }
            tablePager.resetToPage(1);
            buildData();
        }
    }

    /**
     * This method will display a dialog where folders can be edited by the user.
     */
    private void editFolders() {
        if (folder_editor == null) {
            folder_editor = new EditFolderPane();
        }

        folder_editor.setFolderList(valid_folders);
        if (EclipseWindowController.showDialog(this, folder_editor, true).equals("OK")) {
            // Which were renamed
            EDynArray key_pairs = folder_editor.getRenamedFolderList();

            // The renamed list replaces the old list entirely
            valid_folders = folder_editor.getFolderList();
            setFolderValidation();
            rebuildFolderMenu();

            // Which were deleted
            Vector<String> deleted_folders = folder_editor.getDeletedFolders();

            // Rename and delete in data
            int ct = full_data.dcount();
            for (int i = 1; i <= ct; i++) {
                String folder = full_data.toString(i, 1);
                if (deleted_folders.contains(folder)) {
                    full_data.set(i, 1, "Primary");
                    folders.set(i - 1, new EDynArray("Primary"));
                }
                int renamed_index = key_pairs.locate(folder, 1, 1);
                if (renamed_index > 0) {
                    String newName = key_pairs.toString(renamed_index, 2);
                    full_data.set(i, 1, newName);
                    folders.set(i - 1, new EDynArray(newName));
                }
            }

            // done
            redisplay();
            changed = true;
        }
    }

    /**
     * Specify a forward list for this document.
     * 
     * @param xref int.
     */
    private void editForwardList(int xref) {
        EDynArray fwds = fwd_lists.get(xref);
        EDynArray fldrs = folders.get(xref);
        EDynArray vonlys = view_onlys.get(xref);
        EDynArray pg_dts = purge_dates.get(xref);
        String origs = originators.get(xref);

        // Show the dialog
        SpoolerForwardList rfl = new SpoolerForwardList(fwds, fldrs, vonlys, pg_dts, origs);

        if (EclipseWindowController.showDialog(this, rfl, true).equals("Ok")) {
            // Update the underlying data

            EDynArray new_fwds = rfl.getForwardList();
            EDynArray new_options = rfl.getOptions();

            // Forward list, option, folder and purge date changes from the dialog set changed.
            if (!new_fwds.equals(fwds)) {
                changed = true;
            }
            if (!new_options.equals(vonlys)) {
                changed = true;
            }
            if (!rfl.getFolderList().equals(fldrs) || !rfl.getPurgeDates().equals(pg_dts)) {
                changed = true;
            }

            fwd_lists.set(xref, new_fwds);
            folders.set(xref, rfl.getFolderList());
            view_onlys.set(xref, rfl.getOptions());
            purge_dates.set(xref, rfl.getPurgeDates());
        }
    }

    /**
     * Change the purge date for a single condition.
     * 
     * @param line int, the line to change.
     * @param origValue String, the orginal purge date string value.
     * @param newValue String, the new purge date string value.
     * @return boolean, true if successful.
     */
    private boolean editPurgeDateCell(int line, String origValue, String newValue) {
        int xref = Tools.uniInt(table.getAdditionalData(XREFS, line));
        int upos = getUserIDPosition(xref);

        if (upos < 1) {
            EclipseOptionPane.showMessageDialog("editPurgeDate1", this,
                    "You cannot edit the purge date of a document\nthat you are not on the forward list of.", getTitle(),
                    EclipseOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Get today's host date.
        int today = 0;
        today = Tools.uniInt(ToolsDateTime.getHostDate());

        boolean valid = true;
        int new_date = -1;

        if (!newValue.equals("")) {
            // Verify new value
            new_date = Tools.uniInt(newValue);
            if (new_date <= today) {
                EclipseOptionPane.showMessageDialog("editPurgeDate3", this, "Purge date must be in future.", getTitle(),
                        EclipseOptionPane.ERROR_MESSAGE);
                valid = false;
            }
        }

        if (valid) {
            EDynArray origDates = new EDynArray(purge_dates.get(xref).toString());
            // Each user has their own purge date, at the same position as their id in the forward
            // list.
            purge_dates.set(xref, origDates.set(1, upos, newValue));
            full_data.set(xref + 1, 5, newValue);
        }

        return valid;
    }

    /**
     * This method will allow the user to change the purge date for multiple documents.
     */
    private void editPurgeAllDate() {
        String origDate = "";
        EDynArray docIds = new EDynArray();

        // build up a list of docs
        for (int line = 0; line < table.getRowCount(); line++) {
            int xref = Tools.uniInt(table.getAdditionalData(XREFS, line));
            int upos = getUserIDPosition(xref);

            if (upos >= 1) {
                docIds.append(getDocID(line));
            }
        }

        // Base it off the original date if it exists
        origDate = iniPurgeDates.get(current_folder);

        // If no stored date exists or it has expired, ask the host for one
        int today = Tools.uniInt(ToolsDateTime.getHostDate());

        if (origDate == null || Tools.uniInt(origDate) <= today) {
            try {
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.REPORTQ.PURGEDATE", 4);
                subr.setArg(0, current_folder);
                subr.setArg(1, docIds);
                subr.call();
                LATEST_PURGE_DATE = subr.getArg(2);
                origDate = subr.getArg(3);
            } catch (SessionException e) {
                LOGGER.error("Failed to complete call to subroutine JAVA.REPORTQ.PURGEDATE", e);
            }
        }

        DateInput d = new DateInput("", origDate);
        d.setPreferredWidth(10);
        int newDate = -1;
        String result = "";
        boolean canceled = false;
        // Repeats until the user cancels, clears the date, or picks a date after today that is
        // accepted. A date before LATEST_PURGE_DATE needs an extra confirmation, and declining it
        // ends the loop as cancelled.
        while (true) {
            EDynArray ret = EclipseOptionPane.showInputDialog("editPurgeDate2", this, "Purge Date", d, getTitle());

            // Canceled
            if (ret.toString().equals("")) {
                canceled = true;
                break;
            }

            // none specified
            result = ret.toString(1, 1, 1);
            // Cleared input leaves result empty, so every qualifying row gets its purge date
            // cleared.
            if (result.equals("")) {
                break;
            }
            newDate = Tools.uniInt(result);

            if (newDate <= today) {
                EclipseOptionPane.showMessageDialog("editPurgeDate3", this, "Purge date must be in future.", getTitle(),
                        EclipseOptionPane.ERROR_MESSAGE);
                // reset purgedate
                d.setDate(origDate);
            } else if (newDate >= Tools.uniInt(LATEST_PURGE_DATE)) {
                // If we get here, we know it is a valid date
                break;
            } else {
                String prompt = "Some reports will be purged before " + Tools.uniInt(CTRL_MIN_PURGE_DAYS) + " days. Continue?";

                int ret2 = EclipseOptionPane.showConfirmDialog("editPurgeDate4", this, prompt, getTitle(), EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                if (ret2 == EclipseOptionPane.OK_OPTION) {
                    break;
                }
                canceled = true;
                break;
            }
        }

        if (!canceled) {
            EDynArray nDate = new EDynArray(result);
            // Update table
            for (int line = 0; line < table.getRowCount(); line++) {
                int xref = Tools.uniInt(table.getAdditionalData(XREFS, line));
                int upos = getUserIDPosition(xref);
                if (upos >= 1) {
                    EDynArray origDates = new EDynArray(purge_dates.get(xref).toString());
                    purge_dates.set(xref, origDates.set(1, upos, nDate));
                    table.setValueAtAbsolute(result, line, 4, false);
                    // Update "full" data using xref from table
                    full_data.set(xref + 1, 5, result);
                }
            }

            iniPurgeDates.put(current_folder, result);
            changed = true;
        }
    }

    /**
     * Enables the page up and page down buttons in the report queue as needed.
     */
    private void enablePage() {
        int page_num = tablePager.getPage();
        int total_pages = tablePager.getNumPages();

        if (page_num <= 1) {
            pagescrollpane.enablePageUp(false);
        }
        if (page_num > 1 && page_num < total_pages) {
            pagescrollpane.enablePageUp(true);
            pagescrollpane.enablePageDown(true);
        }
        if (page_num >= total_pages && page_num > 1) {
            pagescrollpane.enablePageDown(false);
            pagescrollpane.enablePageUp(true);
        }
        if (page_num < total_pages && page_num <= 1) {
            pagescrollpane.enablePageUp(false);
            pagescrollpane.enablePageDown(true);
        }
        if (page_num <= 1 && total_pages <= 1) {
            pagescrollpane.enablePageUp(false);
            pagescrollpane.enablePageDown(false);
        }
    }

    /**
     * Sets up any information needed when the frame is opened.
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // Keeps any page number already set but drops the cached ids before the first load.
        tablePager.resetToCurrentPage();
        buildData();
    }

    /**
     * Retrieves the doc ID at the specified table row.
     * 
     * @param table_row int, the row to get the doc id from.
     * @return String, the doc Id at the specified table row.
     */
    private String getDocID(int table_row) {
        int xref = Tools.uniInt(table.getAdditionalData(XREFS, table_row));
        return doc_ids.get(xref).toString();
    }

    /**
     * Retrieves an array of external menus used by report queue.
     * 
     * @return Component[] array.
     */
    @Override
    public Component[] getExternalMenus() {
        return menus;
    }

    /**
     * Determines if the report being viewed is a columnated report or not.
     * 
     * @param table_row int, the row to check.
     * @return boolean, true mean the report is columnated.
     */
    private boolean getIsColumnated(int table_row) {
        int xref = Tools.uniInt(table.getAdditionalData(XREFS, table_row));
        boolean result;
        result = Tools.uniBoolean(columnated.get(xref));
        return result;
    }

    /**
     * Get the proper title for the report queue.
     */
    @Override
    public String getTitle() {
        if (show_all) {
            return "Report Queue - All Users";
        } else {
            return "Report Queue - " + UserInformation.getField(Initials.NAME).toString();
        }
    }

    /**
     * Gets the position of the logged in user id.
     * 
     * @param xref int.
     * @return int, the position of the logged in user id.
     */
    private int getUserIDPosition(int xref) {
        // Position of the current user in value 1 of the forward list. Callers treat values below
        // 1 as not being on the list.
        return Tools.locate(EclipseSession.getUserID(), fwd_lists.get(xref), 1, 1);
    }

    /**
     * This method will go to a specific page selected by the user.
     */
    @Override
    public void gotoPageSelected() {
        NumberInput num = new NumberInput("toPageInput");
        num.setValue(Integer.toString(tablePager.getPage()));
        num.setPreferredWidth(4);
        
        EDynArray result = EclipseOptionPane.showInputDialog("gotoPageSelected1", this, "Go to page ", num);

        // An empty result means the dialog was cancelled. Page numbers outside 1 to getNumPages
        // are refused, and picking the current page does not reload.
        if (!"".equals(result)) {
            int i = Tools.uniInt(num.getID());
            if ((i >= 1) && (i <= tablePager.getNumPages())) {
                if (tablePager.getPage() != i) {
                    tablePager.setPage(i);

                    buildData();
                }
            } else {
                EclipseOptionPane.showErrorMessage("gotoPageSelected2", this, "             Page " + i + " doesn't exist!              ");
            }
        }
    }

    /**
     * Specifies that this content pane has external menus.
     * 
     * @return boolean, returns "true"
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Initialize various components in the report queue.
     */
    private void initComponents() {
        setLayout(new BorderLayout());
        table = createTable();
        table.addTableInputChangeListener(this);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click always uses the text viewer for non-analyzer reports, unlike the
                // View menu command.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    int row = table.getSelectedRow();
                    viewReport(row, isAnalyzerEnabled(row), true);
                }
            }
        });
        table.getSelectionModel().addListSelectionListener(this);
        table.setHelpID("reportTable");
        pagescrollpane = new PageableScrollPane(table, true);
        pagescrollpane.addPageScrollListener(this);
        add(pagescrollpane, BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    /**
     * Initializes this content pane, after it has been added to a frame.
     */
    @Override
    public void initContent() {
        createMenus();
        initComponents();
    }

    /**
     * Do stuff when a table input has been changed.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        int row = e.getRow();
        int col = e.getColumn();

        // Column 0 is the folder, editable only for a single user. Choosing Primary is stored as
        // an empty folder entry.
        if (col == 0) {
            if (!e.getOldID().equals(e.getNewID())) {
                // Which xref are we operating on
                int xref = Tools.uniInt(table.getAdditionalData(XREFS, row));

                String new_value = e.getNewID();

                // Update folder in data
                full_data.set(xref + 1, 1, new_value);

                int upos = getUserIDPosition(xref);
                folders.get(xref).set(1, upos, new_value.equals("Primary") ? "" : new_value);

                changed = true;
            }
        } else if (col == 4) {
            // A valid edit sets changed; a refused date leaves any earlier pending change flag
            // as it is.
            if (editPurgeDateCell(row, e.getOldID(), e.getNewID())) {
                changed = true;
            } else {
                // invalid date reset
                table.setValueAtAbsolute(e.getOldID(), row, col, false);
            }
        }
    }

    /**
     * Determines if the analyzer is enabled for the specified table row.
     * 
     * @param table_row int, the row that we are checking.
     * @return boolean, true means that the text analyzer is enabled.
     */
    private boolean isAnalyzerEnabled(int table_row) {
        int xref = Tools.uniInt(table.getAdditionalData(XREFS, table_row));
        boolean result;
        result = Tools.uniBoolean(is_analyzer.get(xref));
        return result;
    }

    /**
     * This method is called when the next page is selected by the user in the report queue.
     */
    @Override
    public void nextPageSelected() {
        tablePager.nextPage();
        buildData();
    }

    /**
     * This method is called when the previous page is selected by the user.
     */
    @Override
    public void previousPageSelected() {
        tablePager.previousPage();
        buildData();
    }

    /**
     * Print the selected report.
     * 
     * @param table_row the row of the report to print.
     */
    private void print(int table_row) {
        try {
            String doc_id = getDocID(table_row);
            boolean columnated = getIsColumnated(table_row);
            boolean isTempDoc = false;

            // Columnated reports need to be "rendered" using current layout.
            if (columnated) {
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.REP.CVIEWER.GET.DATA", 7);
                subr.setArg(0, doc_id);
                subr.setArg(1, "&PRINT.FROM.QUEUE&");
                subr.setArg(5, "0"); // dont get data
                subr.call();

                String new_doc_id = subr.getArg(2);
                if (new_doc_id.startsWith("~")) {
                    new_doc_id = new_doc_id.substring(1);
                }
                isTempDoc = !((doc_id.trim()).equals(new_doc_id.trim())); // was it changed on us (Temp Document Name?)
                doc_id = new_doc_id;
            }

            ReportPrintDialog dialog = new ReportPrintDialog(doc_id);
            String ans = EclipseWindowController.showDialog(this, dialog, true);

            // The dialog result is compared by reference, so these only match when showDialog
            // returns the same string instances.
            if (ans == "Print" || ans == "PDF") {
                String currDefaultPrinter = Common.getField(61);
                if (ans == "PDF") {
                    // For PDF, the default printer in field 61 is swapped for the time of the
                    // print and then restored. The job blocks on print, so the restore runs after
                    // printing finishes.
                    Common.setField(61, "$DFG$");
                }

                ReportPrintJob print_job = new ReportPrintJob(doc_id);
                print_job.setPrinterID(dialog.getPrinter());
                print_job.setForm(dialog.getForm());
                print_job.setPrinterLocation(dialog.getPrinterLocation());
                print_job.setCopies(dialog.getCopies());
                print_job.setPageLength(dialog.getPageLength());
                print_job.setPageWidth(dialog.getPageWidth());
                print_job.setSuppressFF(dialog.getSuppressFF());
                print_job.setDeleteDocument(dialog.getPurgeReport());
                print_job.setStartPage(dialog.getStartPage());
                print_job.setEndPage(dialog.getEndPage());
                print_job.setTotalPages(dialog.getTotalPages());
                print_job.setBlockOnPrint(true);
                print_job.setOrientation(dialog.getOrientation());
                print_job.setDuplex(dialog.getDuplex());
                print_job.setTray(dialog.getTray());
                print_job.setFaxData(dialog.getFaxData());
                print_job.setLineSpacing(dialog.getLineSpacing());
                print_job.print(this);

                if (ans == "PDF") {
                    Common.setField(61, currDefaultPrinter);
                }
            }

            if (columnated && isTempDoc)
            {
                EclipseSubroutine subr = new EclipseSubroutine("SPOOLER.DELETE", 1);
                subr.setArg(0, doc_id);
                subr.call();
            }
        } catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.REP.CVIEWER.GET.DATA", e);
        }
    }

    /**
     * Removes only the folder items, keeping Edit Folders and the separator, and then adds All,
     * Primary and each valid folder as one exclusive group with the current folder checked.
     */
    private void rebuildFolderMenu() {
        if (!show_all) {
            Component[] lst = folder_menu.getMenuComponents();
            for (int i = 0; i < lst.length; i++) {
                if (lst[i] instanceof ECheckBoxMenuItem) {
                    if ((((ECheckBoxMenuItem) lst[i]).getClientProperty("FOLDER")) != null) {
                        folder_menu.remove(lst[i]);
                    }
                }
            }

            ButtonGroup grp = new ButtonGroup();
            ECheckBoxMenuItem item = createFolderMenuItem("All");
            grp.add(item);
            if (current_folder.equals("All")) {
                item.setSelected(true);
            }
            folder_menu.add(item);
            item = createFolderMenuItem("Primary");
            grp.add(item);
            if (current_folder.equals("Primary")) {
                item.setSelected(true);
            }
            folder_menu.add(item);
            int ct = valid_folders.dcount(1);
            for (int i = 1; i <= ct; i++) {
                String name = valid_folders.toString(1, i);
                item = createFolderMenuItem(name);
                grp.add(item);
                if (current_folder.equals(name)) {
                    item.setSelected(true);
                }

                folder_menu.add(item);
            }
        }
    }

    /**
     * This is the primary/important method to populate the report queue table.
     */
    private void redisplay() {
        // Masks out deleted data and also other folders if not showing "All"
        TableSortDescriptor sort = table.getSort();

        EDynArray table_data = new EDynArray();
        EDynArray xrefs = new EDynArray();

        int ct = full_data.dcount();
        for (int i = 1; i <= ct; i++) {
            if (show_all || current_folder.equals("All") || full_data.equals(i, 1, current_folder)) {
                if (!full_deleted.toBoolean(i, 1)) {
                    table_data.set(-1, full_data.get(i));
                    xrefs.set(-1, Integer.toString(i - 1));
                }
            }
        }

        table.setData(table_data, false, XREFS, xrefs);

        table.setSort(sort);

        select_button.setVisible(!selection_criteria.toString().equals(""));
        enablePage();
        if (table.getRowCount() > 0) {
            table.requestFocus();
            table.selectCellAt(0, 0);
        }
    }

    /**
     * Save all data to the DB.
     */
    private void saveData() {
        if (!changed) {
            return;
        }

        try {
            // Now run subr.
            EDynArray docids = new EDynArray();
            EDynArray forwards = new EDynArray();
            EDynArray fldr_lst = new EDynArray();
            EDynArray options = new EDynArray();
            EDynArray purges = new EDynArray();
            EDynArray savePurgeDates = new EDynArray();

            /*
             * Pass IniPurgeDates data back Map<String,String> iniPurgeDates
             */
            Iterator<String> it = iniPurgeDates.keySet().iterator();
            while (it.hasNext()) {
                String folder = it.next();
                // Value -1 appends, so folder names and dates build up as two parallel value
                // lists.
                savePurgeDates.set(1, 1, -1, folder);
                savePurgeDates.set(1, 2, -1, iniPurgeDates.get(folder));
            }

            int ct = doc_ids.size();
            for (int i = 0; i < ct; i++) {
                docids.set(i + 1, doc_ids.get(i));
                forwards.set(i + 1, fwd_lists.get(i));
                fldr_lst.set(i + 1, folders.get(i));
                options.set(i + 1, view_onlys.get(i));
                purges.set(i + 1, purge_dates.get(i));
            }

            EclipseSubroutine subr = new EclipseSubroutine("JAVA.REPORT.QUEUE.UPD", 11);
            subr.setArg(0, show_all ? "1" : "0"); // Show All Dates/Users Flag
            subr.setArg(1, docids);
            subr.setArg(2, orig_fwd_lists);
            subr.setArg(3, forwards);
            subr.setArg(4, fldr_lst);
            subr.setArg(5, options);
            subr.setArg(6, purges);
            subr.setArg(7, valid_folders);
            subr.setArg(8, idsToDelete);
            subr.setArg(9, savePurgeDates);
            subr.call();

            String err = subr.getArg(10);
            // Any non-empty text in argument 10 is treated as a conflict with another user's
            // update.
            if (!err.equals("")) {
                EclipseOptionPane.showErrorMessage("saveData", this, "There were reports that could not be updated because\nthey were updated by another user");
            }

            // Reset the array of docs to delete
            idsToDelete.clearValue();
            changed = false;
        } catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.REPORT.QUEUE.UPD", e);
        } finally {
            changed = false;
        }
    }

    /**
     * Set the appropriate validation for the report queue table folders. This method places an array of valid folders in a DataValidation
     * object. The "Primary" value is always a valid folder.
     */
    private void setFolderValidation() {
        // Primary always heads the list. The trim removes the separator left behind when there are
        // no other folders.
        folder_validation.setDataList(new EDynArray(Tools.trim("Primary\u00fd" + valid_folders.get(1), '\u00fd')));
    }

    /**
     * Specify view only for current report doc id.
     * 
     * @param vo boolean.
     */
    @Override
    public void setViewOnly(boolean vo) {
        // All-users mode never shows the view-only state.
        if (show_all) {
            vo = false;
        }
        view_only_label.setText(vo ? "View Only" : "");
        super.setViewOnly(vo);
    }

    /**
     * This method will open the dialog where a user can make selections for the report queue.
     */
    private void showSelectDialog() {
        if (select_dialog == null) {
            select_dialog = new SelectDialog();
        }

        if (EclipseWindowController.showDialog(this, select_dialog, true).equals("OK")) {
            doRefresh(null);
        }
    }

    /**
     * Determines what MUST be done when a table's selection has been changed.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            int row = table.getSelectedRow();
            if (row != -1) {
                int xref = Tools.uniInt(table.getAdditionalData(XREFS, row));
                int upos = getUserIDPosition(xref);

                // must propagate up in case it was set when not on the views
                // list
                if (upos < 0) {
                    setViewOnly(!(EclipseSession.getUserID().equals(originators.get(xref))));
                } else {
                    setViewOnly(Tools.uniBoolean(view_onlys.get(xref).get(1, upos, 1)));
                }
            }
        }
    }

    /**
     * Shows a report viewer that will display text information on a report OR columnated information.
     * 
     * @param int, the row that contains the information to view.
     * @param use_analyzer boolean, true means we want to show the report data analyzer.
     */
    private void viewReport(int row, boolean use_analyzer, boolean force_text_viewer) {
        String doc_id = getDocID(row);
        if (use_analyzer) {
            EclipseWindowController.createWindow(this, new ReportDataAnalyzer(doc_id));
        } else if (getIsColumnated(row) && !force_text_viewer) {
            EclipseWindowController.createWindow(this, new ColumnatedReportViewer(doc_id));
        } else {
            EclipseWindowController.createWindow(this, new ReportViewer(doc_id));
        }
        // Opening a report clears its unread dot locally only; the host is not called here.
        table.setValueAtAbsolute("0", row, VIEWED_COL, false);
    }

    /**
     * This method will display a textual report viewer
     * 
     * @param table_row int, the current selected row in the report queue.
     */
    private void viewTextReport(int table_row) {
        String doc_id = getDocID(table_row);
        EclipseWindowController.createWindow(this, new ReportViewer(doc_id));
    }

    /**
     * Determines if the report queue window can be closed.
     * 
     * @return boolean, true means the window can be closed.
     */
    @Override
    public boolean windowCloseAllowed() {
        boolean result = true;

        if (changed) {
            int ret = EclipseOptionPane.showSaveDialog("ReportQSave", this);
            // Assume result should be true, since we can always return false below
            switch (ret) {
            // 0 keeps the window open, 1 discards the edits and 6 saves first. Any other result
            // allows closing and leaves changed set.
            case EclipseOptionPane.CANCEL_OPTION:
                result = false;
                break;
            case EclipseOptionPane.NO_OPTION:
                result = true;
                changed = false;
                break;
            case EclipseOptionPane.YES_OPTION:
                saveData();
                result = true;
                changed = false;
                break;
            default:
                break;
            }
        }

        return result;
    }

    // ========================================================================
    // Select Dialog.
    // ========================================================================
    /**
     * Select criteria dialog, used to prompt the user for criteria in the report queue.
     */
    private class SelectDialog extends ContentPane implements ActionListener {
        private String return_value;
        private DateInput start_date;
        private DateInput end_date;
        private InputField originator;
        private InputField pattern = new InputField("pattern", null, -1, true);

        public SelectDialog() {
            super("Report Queue Selection Criteria");

            // Select Values.
            pattern.setPreferredWidth(20);
            start_date = new DateInput("startDate");
            end_date = new DateInput("endDate");
            originator = new InputField("", new Validation("S:VERF.USER.ID", ""), -1, true);
            originator.setHelpID("originator");

            // The labels ....
            JLabel pattern_label = new JLabel("Select Pattern");
            pattern_label.setDisplayedMnemonic('P');
            pattern_label.setLabelFor(pattern);
            JLabel st_dt_label = new JLabel("Start Date");
            st_dt_label.setDisplayedMnemonic('S');
            st_dt_label.setLabelFor(start_date);

            JLabel ed_dt_label = new JLabel("End Date");
            ed_dt_label.setDisplayedMnemonic('E');
            ed_dt_label.setLabelFor(end_date);

            JLabel orig_label = new JLabel("Originator ID");
            orig_label.setDisplayedMnemonic('D');
            orig_label.setLabelFor(originator);

            // The layout ...
            JPanel top = new JPanel(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.WEST;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.gridwidth = 1;
            gc.gridheight = 1;
            gc.gridx = 0;
            gc.gridy = GridBagConstraints.RELATIVE;
            gc.insets = new Insets(0, 5, 5, 0);

            top.add(pattern_label, gc);
            top.add(st_dt_label, gc);
            top.add(ed_dt_label, gc);
            top.add(orig_label, gc);

            gc.gridx = 1;
            gc.weightx = 1.0;

            top.add(pattern, gc);
            top.add(start_date, gc);
            top.add(end_date, gc);
            top.add(originator, gc);

            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
            EButton b = new EButton("", "OK");
            b.setMnemonic('O');
            b.addActionListener(this);
            buttons.add(b);

            b = new EButton("", "Cancel");
            b.setMnemonic('C');
            b.addActionListener(this);
            buttons.add(b);

            setLayout(new BorderLayout(0, 10));
            setBorder(BorderFactory.createEmptyBorder(6, 0, 5, 5));
            add(top, BorderLayout.CENTER);
            add(buttons, BorderLayout.SOUTH);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            return_value = e.getActionCommand();
            if (return_value.equals("OK")) {
                // The pattern is upper-cased before storing.
                selection_criteria.set(1, pattern.getID().toUpperCase());
                String sd = start_date.getID();
                default_sel_sd = sd;
                selection_criteria.set(2, sd);
                selection_criteria.set(3, end_date.getID());
                selection_criteria.set(4, originator.getID());

                // Normalize the stored criteria.
                selection_criteria.setValue(Tools.trim(selection_criteria, '\u00fe', 2));
            }
            closeWindow();
        }

        @Override
        public void frameOpened(EclipseFrameEvent e) {
            return_value = "Cancel";
            String pat = selection_criteria.toString(1);
            pattern.setValue(pat, pat);

            String st_dt = (selection_criteria.toString(2));
            if (st_dt.equals("")) {
                st_dt = default_sel_sd;
            }
            start_date.setID(st_dt);

            end_date.setID(selection_criteria.toString(3));
            originator.setID(selection_criteria.toString(4));
            pattern.requestFocus();
        }

        @Override
        public String getReturnValue() {
            return return_value;
        }
    }
}
