/*
 * Shows a rebate table for a matrix cell with OK and Cancel buttons and a File menu holding Copy
 * and an exit item. The caller builds it with the rebate data and, optionally, the matrix context
 * (branch, codes, effective value, setup, paging, roots and ids); initContent must run before any
 * close, because the table it creates is read by windowCloseAllowed. A button press stores its
 * command in return_val and closes the window, and windowCloseAllowed turns that value, or a save
 * prompt, into the final result. After the close the caller reads getReturnVal, getRebateData and
 * isCopyUpdate. Copy asks the user for target cells using the stored context and sends the current
 * rebate values for them to the MATRIX.REBATE.COPY.UPDATE subroutine.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class MatrixRebateDialog extends ContentPane
{

    private static final String CLASS_NAME = MatrixRebateDialog.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    public static final String OK_OPTION = "OK";
    public static final String CANCEL_OPTION = "Cancel";

    /**
     * Null until actionPerformed stores a button command or the save prompt in windowCloseAllowed
     * picks OK or Cancel.
     */
    private String return_val;

    private MatrixCellRebateInfo rebate_table;

    private EDynArray table_data;

    /**
     * Built by createMenus during initContent and handed out by getExternalMenus, so it is null
     * before initContent runs.
     */
    private EMenu menus [];

    private String branch_id;
    private String mx_cc;
    private String mx_pp;
    private String mx_eff;
    private EDynArray matrix_setup;

    /**
     * Set by the Copy command so the caller can tell a server-side copy was attempted, even when
     * the dialog is then cancelled.
     */
    private boolean copy_update = false;

    // FIELDS USED FOR SELECTING CELLS TO COPY TO:
    // matrix type
    private int matrix_type;
    // current page
    private int cur_page;
    // last page
    private int last_page;
    // current line, used as the start line of the cell selection
    private int curLine = 1;
    // previous root
    private String prev_root;
    // next root
    private String next_root;
    // minimum display lines per page
    private String minimum_display_lines;
    // matrix ids passed to the cell selection
    protected EDynArray matrix_ids = new EDynArray();


    public MatrixRebateDialog(EDynArray rebate_data)
    {
        // With no matrix context, every context string is empty and the setup is empty, while
        // paging fields stay 0 or null and the start line stays 1, so a Copy from this dialog
        // passes those values to the cell selection.
        this(rebate_data,"","","","",new EDynArray());
    }
    public MatrixRebateDialog(EDynArray rebate_data, String brid, String cc,
                String pp, String eff, EDynArray msetup) {
        table_data =  new EDynArray(rebate_data);
        branch_id = brid;
        mx_cc = cc;
        mx_pp = pp;
        mx_eff = eff;
        matrix_setup = new EDynArray(msetup);

    }

        public MatrixRebateDialog(EDynArray rebate_data, String brid, String cc,
                String pp, String eff, EDynArray msetup, int mtype, int cpage, int lpage,
                String proot, String nroot, String min_disp_lines, EDynArray mids) {
        // Delegates with a start line of 1, the same default curLine has when no line is given.
        this(rebate_data, brid, cc, pp, eff, msetup, mtype, cpage, lpage, proot,
             nroot, min_disp_lines, mids, 1);
    }

    public MatrixRebateDialog(EDynArray rebate_data, String brid, String cc,
            String pp, String eff, EDynArray msetup, int mtype, int cpage, int lpage,
            String proot, String nroot, String min_disp_lines, EDynArray mids,
            int cur_line) {

            // Stores the rebate data and basic context first, then the selection fields below.
            this(rebate_data,brid,cc,pp,eff,msetup);

            matrix_type = mtype;
            cur_page = cpage;
            last_page = lpage;
            prev_root = proot;
            next_root = nroot;
            minimum_display_lines = min_disp_lines;
            // Replaces the empty default list with the caller's list.
            matrix_ids = mids;
            curLine = cur_line;
    }

    public void initContent()
    {
        setTitle("Rebate Information");

        rebate_table = new MatrixCellRebateInfo(this,table_data);
        addViewOnlyComponent(rebate_table.getRebateTable());

        setLayout(new BorderLayout());
        add(rebate_table.getTable(),BorderLayout.CENTER);

        JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        button_panel.add(new EButton("OK","OK",'O',this));
        button_panel.add(new EButton("Cancel","Cancel",'C',this));

        add(button_panel,BorderLayout.SOUTH);
        createMenus();
    }


    public boolean windowCloseAllowed()
    {
        boolean ok_close = true;
        // OK was pressed, so the edited table is captured before the window closes; a Cancel
        // command falls through both branches and leaves table_data as given.
        if (OK_OPTION.equals(return_val))
        {
            setRebateData();
        }
        else
        if (return_val == null)
        {
            // Null means the window is closing without a button command, so unsaved edits trigger
            // a Yes/No/Cancel prompt.
            if (rebate_table.wasChanged())
            {
                int result = EclipseOptionPane.showConfirmDialog("SaveChanges",this,"Save Changes?",getTitle(),EclipseOptionPane.YES_NO_CANCEL_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
                if (result == EclipseOptionPane.YES_OPTION)
                {
                    setRebateData();
                    return_val = OK_OPTION;
                }
                else
                if (result == EclipseOptionPane.NO_OPTION)
                {
                    return_val = CANCEL_OPTION;
                }
                else
                {
                    // Any answer other than Yes or No keeps the window open and leaves return_val
                    // null, so the next close attempt prompts again.
                    ok_close = false;
                }
            }
            else
            {
                return_val = CANCEL_OPTION;
            }
        }

        if (ok_close)
            ok_close = rebate_table.lostFocusAllowed();
        return ok_close;
    }

    public String getReturnVal()
    {
        return return_val;
    }

    public boolean hasExternalMenus()
    {
         return true;
    }

    public EDynArray getRebateData()
    {
        return table_data;
    }

    private void setRebateData()
    {
        // Replaces the stored data with the table's current contents; getRebateData returns this
        // value.
        table_data = rebate_table.getTableData();
    }

    private void createMenus()
    {
        menus = new EMenu[1];
        menus[0] = new EMenu("File",'F');
        menus[0].setParentPane(this);
        menus[0].addItem("Copy",KeyEvent.VK_C,KeyEvent.VK_C,this,true,true);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
    }

    public Component [] getExternalMenus()
    {
        return menus;
    }

    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();
        // Copy runs in place and keeps the dialog open; copy_update becomes true even if no cells
        // are chosen or the server call fails.
        if (cmd.equals("Copy"))
        {
           copyRebateData();
           copy_update = true;
        }
        else
        {
            // Any other command, the OK and Cancel buttons among them, becomes the result and
            // closes the window; windowCloseAllowed then acts on it.
            return_val = cmd;
            closeWindow();
        }

    }

    public boolean isCopyUpdate()
    {
        return copy_update;
    }


    private EDynArray getSelectedCells(){
        MatrixCellPreSelect pre_sel = new MatrixCellPreSelect(this,"Copy Cells","Select cells to copy:");
        // The selection starts at curLine, which is 1 unless a constructor supplied another line.
        pre_sel.setStartLine(curLine);
        EDynArray sel_ids = pre_sel.getSelectedCells(branch_id,mx_cc, mx_pp, mx_eff, matrix_setup,
                                                     matrix_type, cur_page,last_page,
                                                     prev_root,next_root,minimum_display_lines,
                                                     matrix_ids);
        return sel_ids;

    }

    private void copyRebateData()
    {
        EDynArray mx_ids = getSelectedCells();
        // A null result or one whose string form is empty means no cells were chosen, so nothing
        // is sent.
        if (mx_ids != null && ! mx_ids.toString().equals(""))
            {
                try
                {
                    // Update the selected cells with the rebate data.
                    EclipseSubroutine subr = new EclipseSubroutine("MATRIX.REBATE.COPY.UPDATE",5);
                    EDynArray rdata = rebate_table.getTableData();
                    EDynArray reb_data = new EDynArray();
                    // For each position i from 1 to 7, copies table value (1,i,1) to (1,i,1) and
                    // table value (2,i,1) to (1,i,2); for i=3, rdata(2,3,1) lands at
                    // reb_data(1,3,2).
                    for (int i=1;i<=7;i++) {
                        reb_data.set(1,i,1,rdata.toString(1,i,1));
                        reb_data.set(1,i,2,rdata.toString(2,i,1));
                    }
                    // Argument 0 carries the rebate values and argument 1 the selected cell ids.
                    subr.setArg(0,reb_data);
                    subr.setArg(1,mx_ids);
                    subr.call();
                }
                catch (Exception e)
                {
                    String msg = "Error Updating Matrix Cells";
                    // The error dialog returns extra text that is logged along with the exception;
                    // the rebate dialog stays open.
                    String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
                    LOGGER.error(msg,e,addlInfo);

                }
            }
    }



}
