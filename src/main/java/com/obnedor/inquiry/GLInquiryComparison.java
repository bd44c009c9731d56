/*
 * Compares one G/L account and subledger branch by branch at two dates, showing an amount and CR
 * column for each date, for their difference, and a percent difference. The constructor only
 * stores the account, subledger, start date and branch list. initContent builds the inputs and a
 * table whose grouped header labels the column pairs, and frameOpened copies the stored values
 * into the inputs and loads the first data. After that, each change to branch, source or either
 * date, and each Show Budget toggle, calls getData, which sends the selections to
 * GL.INQ.COMP.GET.DATA and refreshes the rows, group headers and account description. getData
 * reads the Show Budget item, so the File menu has to be built before data is fetched.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * This class displays a branch by branch comparison of a G/L or subledger
 * account between a start date and a comparison date.  The user can use
 * any branch combination and a source filter.
 */

public class GLInquiryComparison extends ContentPane implements ActionListener, InputChangeListener {
    /**
     * Not editable; after getData it also shows the account description the server returns.
     */
    protected InputField        gl_input;
    protected InputField        sub_gl_input;
    protected BranchInputField  branch_input;
    protected InputField        source_input;
    protected EclipseTable      table;

    protected DateInput         start_input;
    protected DateInput         end_input;
    /**
     * gl and sub_gl are set only in the constructor and are what getData sends, not the contents
     * of the read-only inputs.
     */
    protected String            gl;
    protected String            sub_gl;
    protected String            start_date;

    /**
     * Preselected in the branch input by frameOpened.
     */
    protected EDynArray         brs; // Branches for initial branch inputfield
    /**
     * Three header groups in order: start date, comparison date, difference; getData relabels the
     * first two.
     */
    protected ColumnGroup []    grp;

    /**
     * Created in getExternalMenus; its selected state is sent as subroutine argument 6.
     */
    protected ECheckBoxMenuItem budget_item;

    /**
     * Construct a G/L Comparison class instance.  The parameters are used
     * to initialize the window.  The window may be retasked by the user.
     *
     * @param gl  String
     * @param sub_gl String
     * @param start_date String
     * @param brs EDynArray
     */

    public GLInquiryComparison(String gl, String sub_gl
                             , String start_date, EDynArray brs) {
        // Only stores values; the components do not exist until initContent runs, and nothing
        // loads until frameOpened.
        this.gl         = gl;
        this.sub_gl     = sub_gl;
        this.start_date = start_date;
        this.brs        = brs;
    }

    /**
     * ActionEvent handler.
     *
     * @param ev
     */

    public void actionPerformed(ActionEvent ev) {
        // Exit, G/L Inquiry and Show Budget are the item labels set in getExternalMenus.
        String cmd = ev.getActionCommand();
        if( cmd.equals("Exit") ) {
            closeWindow();

        } else if(cmd.equals("G/L Inquiry")) {
            showGLInquiry();

        } else if( cmd.equals("Show Budget") ) {
            getData();
        }
    }

    /**
     * When the G/L Inquiry menu item is selected, launch a G/L Inquiry
     * with the account information from this comparison window.
     */

    protected void showGLInquiry() {
        // Opens a separate G/L Inquiry window on the same account, passing only its ID and the
        // description currently displayed; the other arguments are fixed values.
        GLInquiry inq = new GLInquiry(gl_input.getID(),gl_input.getDisplayString(),
                                      "", "", false, new EDynArray(), true);

        EclipseWindowController.createWindow(this, inq);
    }

    /**
     * Retrieve data for any branch/source/date input changes.
     *
     * @param ev InputChangeEvent
     */

    public void inputValueChanged(InputChangeEvent ev) {
        // Every change to a listened input triggers a full server reload, so each branch, source
        // or date edit costs one subroutine call.
        getData();
    }

    /**
     * Retrieve data from the server for the account comparison.
     */

    protected void getData() {
        try {
            // Nine arguments: indexes 0 to 6 send the account, subledger, start and comparison
            // dates, branches, source and budget flag; index 7 returns the table rows and index 8
            // the account description.
            EclipseSubroutine sbr =
                new EclipseSubroutine("GL.INQ.COMP.GET.DATA", 9);
            sbr.setArg(0, gl);
            sbr.setArg(1, sub_gl);
            sbr.setArg(2, start_input.getID());
            sbr.setArg(3, end_input.getID());
            sbr.setArg(4, branch_input.getID());
            sbr.setArg(5, source_input.getID());
            sbr.setArg(6, budget_item.isSelected());
            sbr.call();
            EDynArray data = new EDynArray(sbr.getArg(7));
            String gl_desc = sbr.getArg(8);

            // The group headers are relabeled with the dates actually queried, converted for
            // display, replacing the labels set in initContent.
            grp[0].setHeaderValue(ToolsDateTime.convertEclipseDate(start_input.getID()));
            grp[1].setHeaderValue(ToolsDateTime.convertEclipseDate(end_input.getID()));

            gl_input.setDisplayString(gl_desc);

            table.setData(data);
            // Repaints the pane so the relabeled group headers are redrawn along with the new
            // rows.
            repaint();
        } catch (Exception e){
            // Catches every exception, not only session errors; if the failure comes before
            // setData, the table keeps its earlier rows.
            String msg = "Error encountered while calling GL.INQ.COMP.GET.DATA.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * This class has external menus.
     * @return boolean true
     */

    public boolean hasExternalMenus() { return true; }

    /**
     * Return a menu with Show Budget, G/L Inquiry and Exit.
     *
     * @return Component[]
     */

    public Component[] getExternalMenus() {
        EMenu[] menu = new EMenu[1];
        menu[0]= new EMenu("File", 'F');
                 menu[0].setParentPane  ( this);

        // Kept in a field because getData reads its state; its command reaches actionPerformed,
        // which reloads the data with or without the budget.
        budget_item =
            menu[0].addCheckBoxItem("Show Budget", "Show Budget", 'B'
                                  , KeyEvent.VK_B, this, false, false);
                       budget_item.addActionListener( this);

                        menu[0].addItem     ("G/L Inquiry",      'I', KeyEvent.VK_I, this);
                        menu[0].addSeparator();
                        menu[0].addItem     ("Exit", 'x', 0, this);

        return menu;
    }

    /**
     * Set up the inputs from the values given to the constructor and
     * retrieve the initial data.
     */

    public void frameOpened(EclipseFrameEvent ev) {
        gl_input    .setValue(gl);
        sub_gl_input.setValue(sub_gl);
        branch_input.setSelectedBranches(brs);
        source_input.setValue("ALL");
        start_input .setDate(start_date);

        // The comparison date defaults to 30 less than the start date's integer value; for example
        // a start of 20000 gives 19970.
        int end_date = Tools.uniInt(start_date) - 30;

        end_input.setDate("" + end_date);
        // Loads data once, after all inputs hold their initial values.
        getData();
    }

    /**
     *  Initialize the screen.
     */

    public void initContent() {
        // Built with no validation and made read-only; the account is fixed by the constructor.
        gl_input = new InputField("gl_input", null, -1, true);
        gl_input.setPreferredWidth(20);
        gl_input.setEditable(false);

        sub_gl_input = new InputField("sub_gl_input", null, -1, true);
        sub_gl_input.setEditable(false);

        branch_input = new BranchInputField(
               "branch_input",   // Component name
               8,
               true,
               false);

        // This pane listens to branch, both dates and source, so any edit to them calls getData.
        branch_input.addInputChangeListener(this);

        start_input = new DateInput("start_input");
        start_input.addInputChangeListener(this);
        start_input.setPreferredWidth(8);

        end_input = new DateInput("end_input");
        end_input.addInputChangeListener(this);

        // Source filter choices; the same list is passed as both DataValidation arguments, and ALL
        // is the value frameOpened preselects.
        EDynArray src_list = new EDynArray();
        src_list.set(1,  1, "Inv Reg");   // Invoice
        src_list.set(1,  2, "Cash Rec");  // Cash Receipt
        src_list.set(1,  3, "CashBox");   // Cash Box
        src_list.set(1,  4, "Purch");     // Purchase
        src_list.set(1,  5, "Xfer");      // Transfer
        src_list.set(1,  6, "Dir Purch"); // Direct purchase
        src_list.set(1,  7, "Payable");   // Payable
        src_list.set(1,  8, "Disburse");  // Disbursement
        src_list.set(1,  9, "Jrl Entries");// Journal entry
        src_list.set(1, 10, "Stk Adj");   // Stock adjust
        src_list.set(1, 11, "Work Order");// Work order
        src_list.set(1, 12, "Rental");    // Rental
        src_list.set(1, 13, "ALL");      // All

        source_input = new InputField(
              "source_input",
              new DataValidation(src_list, src_list), // Data validation
              15,                                 // Width
              false,
              "Sources",
              "");

        source_input.addInputChangeListener(this);

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));

        InputPanel ip = new InputPanel();
              ip.add("G/L Account" , gl_input);
              ip.add("Subledger"   , sub_gl_input);

        InputPanel op = new InputPanel();
              op.add("Branch/Terr/All", 'B', branch_input);
              op.add("Source", source_input);

        InputPanel qp = new InputPanel();
              qp.add("Start Date", start_input);
              qp.add("Comparison Date", end_input);

        top.add(ip);
        top.add(op);
        top.add(qp);

        // Eight columns: branch, then amount and CR pairs for the start date, comparison date and
        // difference, then percent difference.
        EclipseTableColumn [] cols =
           new EclipseTableColumn[8];

        cols[0] = TableColumnFactory.createReadOnlyColumn(
                    "Branch", false, 8);
        cols[1] = TableColumnFactory.createNumberColumn(
                    "Amount", 2, 2, false, 15);

        cols[2] = TableColumnFactory.createReadOnlyColumn(
                    "CR", false, 2);

        cols[3] = TableColumnFactory.createNumberColumn(
                    "Amount", 2, 2, false, 15);

        cols[4] = TableColumnFactory.createReadOnlyColumn(
                    "CR", false, 1);

        cols[5] = TableColumnFactory.createNumberColumn(
                    "Amount", 2, 2, false, 15);

        cols[6] = TableColumnFactory.createReadOnlyColumn(
                    "CR", false, 3);

        cols[7] = TableColumnFactory.createNumberColumn(
                    "% Difference", 2, 0, false, 10);

        table = new EclipseTable(
              cols,   // Columns
              false
              );

        // Initial header for the comparison date group
        int end_date = Tools.uniInt(start_date) + 30;
        // The groupable header is built on the table's column model so that each group can span
        // two adjacent columns.
        GroupableTableHeader gth       =
          new GroupableTableHeader(table.getColumnModel());
        grp    = new ColumnGroup[3];
        grp[0] = new ColumnGroup(start_date);
        grp[0].add(cols[1]);
        grp[0].add(cols[2]);

        // The initial label is the start date's integer value plus 30, shown as a raw number until
        // getData replaces it with the queried comparison date.
        grp[1] = new ColumnGroup("" + end_date);
        grp[1].add(cols[3]);
        grp[1].add(cols[4]);

        grp[2] = new ColumnGroup("Difference");
        grp[2].add(cols[5]);
        grp[2].add(cols[6]);

        gth.addColumnGroup(grp[0]);
        gth.addColumnGroup(grp[1]);
        gth.addColumnGroup(grp[2]);

        // Replaces the table's default header so the three group labels appear above their column
        // pairs.
        table.setTableHeader(gth);

        setLayout(new BorderLayout());
        add(top,"North");
        add(table.getScrollContainer(), "Center");
        setTitle("G/L Inquiry Comparison");
    }


    private static final String CLASS_NAME = GLInquiryComparison.class.getName();
    /**
     * getData's error handling uses this logger, registered under the class name.
     */
    private static final Logger LOGGER =
        Logger.getLogger(CLASS_NAME);
}
