/*
 * Edits the list of effective dates and the purge age kept in one PLINE.BRCH record, keyed by the
 * id given to the constructor. initContent builds the one-column date table, the sheet id and
 * purge age inputs and the buttons. frameOpened then reads the record if none was supplied and
 * calls loadData, which shows the dates newest first, so initContent must run before loadData.
 * Each table edit passes through the TableInputChangeEvent listener, which rejects blanks and
 * dates that break the descending order. On close, windowCloseAllowed offers to save, and fileIt
 * rewrites fields 2 and 3 and runs the PLINE.DATE.MAINT.UPD subroutine with the old and new date
 * lists.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

// Field 2 of the PLINE.BRCH record holds the purge age,
// field 3 the multivalued list of effective dates.

public class PriceLineDates extends ContentPane
{
    //////////////////////
    // protected fields //
    //////////////////////
    protected boolean changed;
    /**
     * True once OK is pressed while a table row is selected; only setSelected changes it
     * afterwards.
     */
    protected boolean selected;
    /**
     * Starts as CANCEL, becomes "Update" once fileIt writes the record, and is set back to CANCEL
     * by the Cancel button.
     */
    protected String return_value;
    /**
     * The record being edited. It is null until frameOpened reads it unless a constructor received
     * one, and fileIt writes it back whole.
     */
    protected EDynArray plnb;
    protected EclipseTable_InsertOnlyAtTopOrBottom table;
    protected JLabel status_label;
    protected NumberInput purge_age;
    protected InputField sheet_id;
    protected String id;
    /**
     * Field 3 as it stood when the record was taken in. fileIt compares the new list with it to
     * skip an unchanged save, and changeEffectiveDates passes it to the subroutine beside the new
     * list.
     */
    protected EDynArray old_dates;


    public static final String UPDATE = "Update";
    public static final String CANCEL = "Cancel";
    /**
     * True while the table listener validates an edit; windowCloseAllowed refuses to close during
     * that time.
     */
    private boolean is_handling_change = false;
    /**
     * Every date the table listener accepts, in the order entered, including replacements of
     * existing rows; nothing in this class removes entries.
     */
    private List<String> newDates = new ArrayList<>();
    private static final Logger LOGGER = Logger.getLogger(PriceLineDates.class);


    public PriceLineDates(String id)
    {
        this(id, false);
    }

    public PriceLineDates(String id, boolean view_only)
    {
        this(id, null, view_only);
    }

    /**
     * Supplying a record without a flag opens the window view only.
     */
    public PriceLineDates(String id, EDynArray price_line_branch)
    {
        this(id, price_line_branch, true);
    }

    public PriceLineDates(String id, EDynArray price_line_branch, boolean view_only)
    {
        // With a record passed in, old_dates is taken from its field 3 now; otherwise it starts
        // empty until frameOpened reads the record.
        this.id = id;
        plnb = price_line_branch;
        return_value = CANCEL;
        changed = false;
        selected = false;
        setHandlingChange(false);
        if(plnb != null )
            old_dates = plnb.get(3);
        else
            old_dates = new EDynArray();

        setViewOnly(view_only);
    }

    public EDynArray getPLNB()
    {
        return(plnb);
    }

    public String getReturnValue()
    {
        return(return_value);
    }

    public String getTitle()
    {
        return("Price Line Dates");
    }

    // ActionListener implementation
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();

        // OK only records the selection and requests the close; any save happens inside
        // windowCloseAllowed when changed is set.
        if(command.equals("OK"))
        {
            if(table.getSelectedRow() >= 0)
            {
                setSelected(true);
            }

            closeWindow();
        }
        else if(command.equals(CANCEL))
        {
            // Clearing changed before closeWindow keeps windowCloseAllowed from showing the save
            // prompt for this close.
            changed = false;
            closeWindow();
            return_value = CANCEL;
        }
    }

    // InputChangeListener implementation
    public void inputValueChanged(InputChangeEvent evt)
    {
        changed = true;
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        // A null or empty id leaves the table unloaded.
        if(id != null  && !id.equals(""))
        {
            if(plnb != null )
            {
                loadData();
            }
            else
            {
                // A missing record is treated as a new, empty one, so old_dates becomes its empty
                // field 3.
                plnb = Tools.readRecord("PLINE.BRCH",id);
                if(plnb == null)
                {
                    plnb = new EDynArray();
                }
                old_dates = plnb.get(3);
                loadData();
            }
        }
    }

    // TableInputChangeListener implementation.
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        setHandlingChange(true);
        changed = true;
        // Row and column are made 1-based to match EDynArray positions; the table calls subtract 1
        // again.
        int changed_row = evt.getRow() + 1;
        int col = evt.getColumn() + 1;

        String dt = evt.getNewID();
        String old_dt = evt.getOldID();

        int new_dt = Tools.uniInt(dt);

        // if old AND new are blank quit.
        if(dt.equals("") && old_dt.equals(""))
        {
            table.setValueAtAbsolute(old_dt, (changed_row-1),(col-1),false);
            setHandlingChange(false);
            return;
        }

        // Clearing an existing date is refused and the old value is put back, so dates can only be
        // replaced, not removed.
        if(dt.equals(""))
        {
            EclipseOptionPane.showErrorMessage(
                    "date_null_error",
                    this, "Date can not be deleted. ", "Error");
            table.setValueAtAbsolute(old_dt, (changed_row-1),(col-1),false);
            table.selectCellAt((changed_row-1),(col-1));
            setHandlingChange(false);
            return;
        }

        //check for date order validation
        EDynArray data = new EDynArray(table.getData());
        // The list is kept newest first. With the edited row removed from a copy, position
        // changed_row holds the row that was below it and changed_row-1 the row above, so the new
        // date must be strictly below the upper date and strictly above the lower one, compared as
        // the integers Tools.uniInt returns. Example: rows 20, 15, 10 with row 2 changed to 12
        // give the copy 20, 10, so next_dt is 10, prev_dt is 20 and 12 fits; 25 or 10 would be
        // rejected.
        data.delete(changed_row);
        int rows = table.getRowCount();
        int pos = 0;
        int next_dt = Tools.uniInt(data.get(changed_row,col,1));
        // A zero bound is ignored by the check below; prev_dt stays 0 for the first row.
        int prev_dt = 0;
        if((changed_row-1) > 0 )
        {
            prev_dt = Tools.uniInt(data.get((changed_row-1),col,1));
        }

        if((new_dt <= next_dt && next_dt != 0 )
                || (new_dt >= prev_dt && prev_dt != 0))
        {
            EclipseOptionPane.showErrorMessage("date_order_err",
                    this, "Dates must be entered in order. ", "Error");
            table.setValueAtAbsolute(old_dt, (changed_row-1),(col-1),false);
            // After a rejected date, if the edited row is the last of several, that row is deleted
            // and the cursor moves to the row above; otherwise the cursor returns to the edited
            // cell.
            if((changed_row == rows) && (changed_row != 1))
            {
                table.deleteRow(changed_row-1);
                int previous_row = changed_row -1;
                table.selectCellAt((previous_row-1),(col-1));
            }
            else
                table.selectCellAt((changed_row-1),(col-1));
        }
        else
        {
            pos = changed_row;
            // The accepted date goes back into the copy at its old position and the whole table is
            // reloaded from it.
            data.insert(pos, dt);
            table.setData(data);
            table.selectCellAt((changed_row-1),(col-1));
            //Add the new date to our list of modifications
            newDates.add(dt);
        }

        setHandlingChange(false);
    }

    /**
     * @return List<String> - the dates added in this window
     */
    public List<String> getNewDates() {
        return newDates;
    }

    /**
     * Called by the application container before closing the window.
     * The application may do whatever checking is necessary at this point before determining whether the
     * window should close.
     *
     * @return true if it's OK for the container to close the frame, or false if it should stay open.
     */
    public boolean windowCloseAllowed()
    {
        if(isHandlingChange())
            return false;
        if(changed)
        {
            int result = EclipseOptionPane.showSaveDialog("save",this);
            // 1 = close without saving, 6 = save and close
            switch (result)
            {
                case EclipseOptionPane.NO_OPTION:
                    return(true);

                case EclipseOptionPane.YES_OPTION:
                    return(fileIt());

                // Any other answer keeps the window open.
                default:
                    return(false);
            }
        }
        return(true);
    }


    /**
     * Returns whether the window may close: false after an order or count error, or when the
     * subroutine reports an error.
     */
    protected boolean fileIt()
    {

        EDynArray edData = new EDynArray(table.getData());
        int data_ct = edData.dcount();
        int num_stripped = 0;
        boolean outOfOrder = false;
        int dataTemp;
        int lastDate = 0;

        EDynArray reverseData = new EDynArray();
        // Rows are read from the bottom up, so reverseData comes out oldest first, and any date
        // smaller than the one read before it stops the save; equal dates pass. Rows whose value
        // is not positive are skipped and counted in num_stripped. Example: rows 30, 0, 10 give
        // reverseData 10, 30 with num_stripped 1.
        for (int i = data_ct; i > 0; i--)
        {
            dataTemp = edData.get(i,1,1).toInt();
            if (dataTemp > 0)
            {
                if (lastDate > 0)
                {
                    if (lastDate > dataTemp)
                    {
                        outOfOrder = true;
                        break;
                    }
                }
                reverseData.append(dataTemp);
                lastDate = dataTemp;
            }
            else
                num_stripped++;
        }

        if (outOfOrder)
        {
            EclipseOptionPane.showErrorMessage("outOfOrderErr", this, "Date Array is out of order we can not continue.", getTitle());
            return false;
        }

        String data = reverseData.toString();
        data = data.replace('\u00FE','\u00FD');
        data = Tools.trim(data,'\u00FD');

        // old_ct is at least 1, so even an empty record needs one date. Blank rows count toward
        // the minimum: with 3 old dates, 2 dated rows plus 1 blank row give 2 + 1 = 3 and pass,
        // while 2 dated rows alone fail.
        int old_ct = Math.max(plnb.dcount(3),1);
        int new_ct = new EDynArray(data).dcount(1);

        if((new_ct + num_stripped) < old_ct)
        {
            EclipseOptionPane.showErrorMessage(
                    "min_date_err",
                    this, "Cannot have fewer than " + old_ct + " dates.",getTitle());
            return false;
        }

        //Quit if we don't actually have any new
        //changes or additions to the effective
        //date list or the purge age.
        if(old_ct == new_ct && data.equals(old_dates.toString())
                && plnb.get(2).toString().equals(String.valueOf(purge_age.getID())))
            return(true);

        // The record is written from here on, so return_value reports an update even if the
        // subroutine then reports an error.
        return_value = "Update";
        plnb.set(2,purge_age.getID());
        plnb.set(3,data);
        Tools.writeRecord("PLINE.BRCH",id, plnb);

        changeEffectiveDates();

        // changed is still set if the update subroutine reported an error.
        if(changed)
            return(false);
        else
            return(true);
    }

    /**
     * Sends the id, old_dates and the new field 3 to PLINE.DATE.MAINT.UPD; its fourth argument
     * carries an error message back. Only an empty message clears changed, which lets fileIt
     * return true. An exception is logged and also clears changed, so the window still closes.
     */
    protected void changeEffectiveDates()
    {
        EclipseSubroutine sub;
        String err_mess;
        try
        {
            sub = new EclipseSubroutine("PLINE.DATE.MAINT.UPD",4);
            sub.setArg(0,id);
            sub.setArg(1,old_dates);
            sub.setArg(2,plnb.get(3));
            sub.call();
            err_mess = sub.getArg(3);
            if(err_mess.equals(""))
                changed = false;
        }
        catch(Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine PLINE.DATE.MAINT.UPD.", ex);
            changed = false;
        }
    }

    public void loadData()
    {
        // Needs sheet_id, status_label, purge_age and table from initContent. A view-only window
        // with no record gets an empty table and returns before the purge age is set.
        sheet_id.setValue(id);
        status_label.setText(isViewOnly() ? "View Only" : "");

        if( plnb == null )
        {
            if(isViewOnly())
            {
                table.setData(new EDynArray());
                return;
            }
            else
            {
                plnb = new EDynArray();
                status_label.setText("New Item");
            }
        }

        purge_age.setValue( plnb.get(2).toString());

        EDynArray data = new EDynArray(Tools.raise(plnb.get(3)));
        int data_ct = data.dcount();

        // Sort the dates newest first.
        EDynArray tmpData = new EDynArray();
        int pos;
        // Insertion sort: each date goes just after the last stored date greater than it. Example:
        // 10, 30, 20 give [10], then [30, 10], then [30, 20, 10]; an equal date lands before its
        // twin.
        for (int data_ii = 1; data_ii <= data_ct; data_ii++)
        {
            int iDate = data.get(data_ii).toInt();

            int tmp_ct = tmpData.dcount();
            pos = 1;

            for (int tmp_ii = 1; tmp_ii <= tmp_ct; tmp_ii++)
            {
                int tmpDate = tmpData.get(tmp_ii).toInt();

                if (iDate < tmpDate)
                    pos = tmp_ii + 1;
            }

            tmpData = tmpData.insert(pos, iDate);
        }

        table.setData(tmpData);

        // With no dates, one row is added so the first date can be typed. On the empty table
        // getInsertRow gives 0, row 0 is out of range and so counts as not empty, and insertRow
        // falls through to addRow.
        if(data_ct == 0)
        {
            table.insertRow(1);
        }

        // Lays the parent out again, since the row count may have changed.
        if(getParent() != null)
        {
            getParent().invalidate();
            getParent().validate();
        }
    }

    public void initContent()
    {
        EclipseTableColumn[] column;
        column = new EclipseTableColumn[1];

        column[0] = TableColumnFactory.createDateColumn("Effective",true,20);
        // Uses the inner subclass, so rows are added only at the top or bottom and no trailing new
        // line is kept.
        table = new EclipseTable_InsertOnlyAtTopOrBottom(column,true,false, false, false);
        table.setVisibleRowCount(5);
        table.setHelpID("priceLineDatesTable");
        table.addTableInputChangeListener(this);
        addViewOnlyComponent(table);
        JScrollPane scroll_pane = (JScrollPane)table.getScrollContainer();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        EButton ok = new EButton("Ok","OK");
        EButton cancel = new EButton("cancel",CANCEL);

        ok.setMnemonic('O');
        // actionPerformed matches this command, not the "Ok" label.
        ok.setActionCommand("OK");
        ok.addActionListener(this);
        cancel.setMnemonic('C');
        cancel.setActionCommand(CANCEL);
        cancel.addActionListener(this);
        buttons.add(ok);
        buttons.add(cancel);

        this.setLayout(new BorderLayout());
        add(createTop(),BorderLayout.NORTH);
        add(scroll_pane,BorderLayout.CENTER);
        add(buttons,BorderLayout.SOUTH);
    }

    /**
     * Grid: the status label spans row 0; row 1 holds the "Price Sheet" label and the sheet id,
     * which takes the spare width; row 2 holds the purge age label over two columns and the input
     * in column 2. Purge age edits set changed through inputValueChanged.
     */
    protected JPanel createTop()
    {
        purge_age = new NumberInput("purge age",0);
        sheet_id = new InputField("sheet id", null, -1, true);
        sheet_id.setPreferredWidth(20);
        sheet_id.setEditable(false);
        purge_age.addInputChangeListener(this);
        addViewOnlyComponent(purge_age);

        JPanel top = new JPanel(new GridBagLayout());

        GridBagConstraints c = Tools.createConstraints();

        status_label = new JLabel("",SwingConstants.RIGHT);
        status_label.setForeground(Color.red);
        c.gridy = 0;
        c.gridx = 0;
        c.gridwidth = 3;
        top.add(status_label,c);
        c.gridwidth = 1;
        c.gridy = 1;
        top.add(new JLabel("Price Sheet"),c);

        c.gridwidth = 2;
        c.gridy++;
        top.add( Tools.createLabel("Purge Age (days)",'P',purge_age),c);

        c.weightx = 1.0;
        c.gridx++;
        c.gridy = 1;
        top.add(sheet_id,c);

        c.gridy++;
        c.gridx++;
        c.gridwidth = 1;
        top.add(purge_age,c);

        return(top);
    }

    //Returns the selected date, or an empty string if no
    //selection.
    public String getSelectedPriceDate()
    {
        int row = table.getSelectedRow();
        // A row outside the table yields ""; otherwise the stored value in column 0 is passed
        // through ToolsDateTime.convertEclipseDate.
        if((row < 0) || (row > table.getRowCount() - 1))
            return("");
        else
            return(ToolsDateTime.convertEclipseDate(table.getIDValueAt(row,0)));
    }

    /**
     * Table without an automatic new line; insertRow adds at row 0 or after the last row,
     * according to the insert row indicator, and only when that spot is not already blank.
     */
    class EclipseTable_InsertOnlyAtTopOrBottom
            extends EclipseTable
    {
        /////////////////////////
        // public static fields
        /////////////////////////
        public static final int INSERT_AT_BOTTOM = 1;
        public static final int INSERT_AT_TOP = 2;

        //////////////////////
        // private fields
        //////////////////////
        private int insert_row_indicator = INSERT_AT_TOP;

        //////////////////////
        // constructors
        //////////////////////
        private EclipseTable_InsertOnlyAtTopOrBottom(
                EclipseTableColumn[] columns,
                boolean new_ok,
                boolean del_ok,
                boolean sortable,
                boolean show_total_row
        )
        {
            super(columns,new_ok,del_ok,sortable,show_total_row);
            removeNewLine();
            // Equal to the initial value, so this call changes nothing.
            setInsertRowIndicator(INSERT_AT_TOP);
        }

        // overridden to do nothing so that no new line is added.
        protected void addNewLine()
        {}

        protected int getInsertRow()
        {
            // At the top the answer is row 0. At the bottom it is the last index, or one past it
            // when that row holds data: with 3 rows and a filled last row it returns 3.
            int insert_row = 0;

            int insert_row_indicator = getInsertRowIndicator();

            if(INSERT_AT_BOTTOM == insert_row_indicator)
            {
                insert_row = getModel().getRowCount() - 1;
                if(!isRowEmpty(insert_row))
                {
                    insert_row++;
                }
            }

            return insert_row;
        }

        public void insertRow(int pos)
        {
            // The pos argument is ignored. If the target row is already blank, the cursor moves
            // there with a beep instead of adding a second blank row.
            int insert_row = getInsertRow();

            boolean is_insert_row_empty = isRowEmpty(insert_row);
            if(is_insert_row_empty)
            {
                selectCellAt(insert_row,0);
                Toolkit.getDefaultToolkit().beep();
            }
            else
            {
                // An insert row one past the end means append.
                if(insert_row < getRowCount())
                {
                    super.insertRow(insert_row);
                }
                else
                {
                    super.addRow();
                }

                selectCellAt(insert_row,0);
            }
        }

        public boolean isRowEmpty(int row)
        {
            boolean is_row_empty = true;

            // An index outside the table counts as not empty, which is what lets insertRow append
            // one past the end.
            if(row >= 0 && row < getRowCount())
            {
                int column_count = getColumnCount();
                EclipseTableModel model = (EclipseTableModel)getModel();
                for(int col = 0; col < column_count; col++)
                {
                    if(!model.isValueAtBlank(row, col))
                    {
                        is_row_empty = false;
                        break;
                    }
                }
            }
            else
            {
                is_row_empty = false;
            }
            return is_row_empty;
        }

        public int getInsertRowIndicator()
        {
            return insert_row_indicator;
        }

        public void setInsertRowIndicator(int new_insert_row_indicator)
        {
            // Before switching, a blank row at the old insertion point is deleted so it does not
            // stay behind.
            if(insert_row_indicator != new_insert_row_indicator)
            {
                int insert_row = getInsertRow();
                if(insert_row < getRowCount())
                {
                    if(isRowEmpty(insert_row))
                    {
                        deleteRow(insert_row);
                    }
                }
                insert_row_indicator = new_insert_row_indicator;
            }
        }
    }
    private boolean isHandlingChange() {
        return is_handling_change;
    }

    private void setHandlingChange(boolean is_handling_change) {
        this.is_handling_change = is_handling_change;
    }
    public EDynArray getOldDates() {
        return old_dates;
    }
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
