package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.ThreadManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

public class DynamicTableModel extends EclipseTableModel
            implements ChangeListener,
                       ActionListener,
                       ListSelectionListener
{

    public class Request
    {
        /**
         * Returns the type of request (STANDARD_REQUEST, SEARCH_REQUEST)
         */
        public int getType()
        { return type; }

        /**
         * Returns the number of segments in this request
         */
        public int getRequestCount()
        { return std_reqs.size(); }

        /**
         * Returns true if this request contains an expanded line
         */
        public boolean hasExpandedRow()
        { return expanded_line >= 0; }

        /**
         * Returns the expanded line number if any.  -1 is returned if hasExpandedRow() == false
         */
        public int getExpandedRow()
        { return expanded_line; }

        /**
         * Retuns the epxanded line data if any.  Null is returned if hasExpandedRow() == false
         */
        public EDynArray getExpandedRowData()
        { return expanded_line_data; }

        /**
         * Returns the expanded lines additional data for the key.
         *
         * @param key Additional data's key
         *
         * @return The expanded lines additional data for the key or "" if no data
         */
        public Object getExpandedRowAddlData(Object key)
        {
            // Expanded-row additional data is stored under the prefix "&exp&-", which loadAddlData
            // writes in setExpandedLine.
            Object result = addl.get("&exp&-" + key);
            return (result == null) ? "" : result;
        }

        /**
         * The maximum number of lines the expanded line is allow to contain
         *
         * @return maximum line count for the expanded line
         */
        public int getMaxExpandedLines()
        { return max_exp_lns; }

        /**
         * Returns the last inserted/deleted line that is still valid for the given
         *   request segment
         *
         * @param req_num Request segment's request number
         *
         * @return The segment's last valid line
         */
        public int getLastValidLineNumber(int req_num)
        {
            ReqInfo info = (ReqInfo)std_reqs.get(req_num);
            return info.last_line_num;
        }

        /**
         * Returns the data of the last inserted/deleted line that is still valid for the given
         *   request segment
         *
         * @param req_num Request segment's request number
         *
         * @return The segment's last valid line's data
         */
        public EDynArray getLastValidLineData(int req_num)
        {
            ReqInfo info = (ReqInfo)std_reqs.get(req_num);
            return info.last_line_data;
        }

        /**
         * Returns the last inserted/deleted line's additional data for the given key and
         *   request segment
         *
         * @param req_num Request segment's request number
         * @param key Additional data's key
         *
         * @return The segment's last valid line's additional data for the given key or "" if no data
         */
        public Object getLasValidtLineAddlData(int req_num, Object key)
        {
            // Keys are prefixed with the segment number so that each segment keeps its own copy of
            // the additional data for its last valid line.
            Object result = addl.get(Integer.toString(req_num) + ":&last&-" + key);
            return (result == null) ? "" : result;
        }

        /**
         * Returns the start line number of the given request segment
         *
         * @param req_num Request segment's request number
         *
         * @return START Line number
         */
        public int getStartLine(int req_num)
        {
            ReqInfo info = (ReqInfo)std_reqs.get(req_num);
            return info.start_ln;
        }

        /**
         * Returns true if forward filling
         *
         * @param req_num Request segment's request number
         *
         * @return True if forward filling, false if backwards filling
         */
        public boolean isForward(int req_num)
        {
            ReqInfo info = (ReqInfo)std_reqs.get(req_num);
            return info.forward;
        }

        /**
         * Returns the number of lines requested for this request segment
         * @param req_num Request segment's request number
         * @return Line count requested
         */
        public int getRequestedLineCount(int req_num)
        {
            ReqInfo info = (ReqInfo)std_reqs.get(req_num);
            return info.num_lns;
        }

        /**
         * Returns The total number of lines requested
         */
        protected int getRequestedLineCount()
        { return tot_lns; }

        /**
         * Returns true if this request has been canceled
         *
         * @return true if was canceled else false
         */
        public boolean isCanceled()
        { return canceled; }

        /**
         * Returns true if this request has neither an expanded row nor any
         *   requested segments.
         */
        public boolean isEmpty()
        { return (!hasExpandedRow()) && (getRequestCount() == 0); }

        /**
         * Inserts a line at the expanded row's position
         *
         * @param value Line data to insert
         * @return The expanded line number or -1 if request is canceled
         */
        public int addExpansionLine(final Object value)
        {
            int result = -1;
            if (!isCanceled())
            {
                // Each expansion line is inserted just below the previous one, beginning at the
                // row after the expanded row.
                expandedLineReceived(++expanded_line, value);
                result = expanded_line;
            }
            return result;
        }

        /**
         * Adds additional lines to the request.
         *
         * @param addl_ct Line count to add to the request
         */
        public void addAdditionalLines(int addl_ct)
        {
            if (!isCanceled())
                DynamicTableModel.this.additionalLinesReceived(addl_ct);
        }

        /**
         * Receives a line of data and inserts it into the buffer
         *
         * @param req_num Request segment's request number
         * @param value   EDataArray Containing field values for the given line
         *
         * @return The row number the line is inserted into, -1 if the request is cancelled
         */
        public int addRequestLine(int req_num, final Object value)
        {
            int set_ln = -1;
            if (!isCanceled())
            {
                ReqInfo info = (ReqInfo)std_reqs.get(req_num);
                set_ln = info.start_ln;
                // start_ln works as a cursor: each accepted line moves it one step in the fill
                // direction. Because of this, getStartLine later returns the next line to fill,
                // not the original start.
                info.start_ln += (info.forward) ? 1 : -1;
                info.filled++;
                lineReceived(set_ln, value, info.forward);
            }
            return set_ln;
        }

        /**
         * Marks the request as complete and resets the progress bar.
         */
        public void setCompleted()
        {
            if (!isCanceled())
                requestComplete();
        }

        /**
         * Cancels the request which will prevent any future data from being accepted and appended
         *   via the addRequestLine(...) method.
         *
         */
        protected void cancelRequest()
        { canceled = true; }

        /**
         * Returns true when every segment of req lies within some single segment of this request,
         * for the same type. The expanded line must match unless req has none (-1). A req with no
         * segments and no expanded line is always contained if the types match.
         */
        protected boolean contains(Request req)
        {
            boolean result = false;
            if ((type == req.type) && ((req.expanded_line == -1) || (req.expanded_line == expanded_line)))
            {
                result = true;
                int src_req_ct = req.std_reqs.size();
                int this_req_ct = std_reqs.size();
                for(int i=0; i<src_req_ct; i++)
                {
                    ReqInfo src_req_info = (ReqInfo)req.std_reqs.get(i);
                    boolean was_found = false;
                    for(int j=0; j<this_req_ct; j++)
                    {
                        ReqInfo this_req_info = (ReqInfo)std_reqs.get(j);
                        int src_st_ln, src_end_ln, this_st_ln, this_end_ln;
                        // Turns a segment into an inclusive [start, end] range. Backward segments
                        // count down from start_ln, so start_ln is their end. Example: backward,
                        // start 50, 10 lines covers 41 to 50.
                        if (src_req_info.forward)
                        {
                            src_st_ln = src_req_info.start_ln;
                            src_end_ln = src_st_ln + (src_req_info.num_lns - 1);
                        } else
                        {
                            src_end_ln = src_req_info.start_ln;
                            src_st_ln = src_end_ln - (src_req_info.num_lns - 1);
                        }
                        if (this_req_info.forward)
                        {
                            this_st_ln = this_req_info.start_ln - this_req_info.filled;
                            this_end_ln = this_st_ln + (this_req_info.num_lns - 1);
                        } else
                        {
                            this_end_ln = this_req_info.start_ln + this_req_info.filled;
                            this_st_ln = this_end_ln - (this_req_info.num_lns - 1);
                        }
                        if ((src_st_ln >= this_st_ln) && (src_end_ln <= this_end_ln))
                        {
                            was_found = true;
                            break;
                        }
                    }
                    if (!was_found)
                    {
                        result = false;
                        break;
                    }

                }
            }
            return result;
        }

        protected void addRequest(int start_ln, int num_lns, int last_valid_ln, int last_valid_ptr, boolean forward)
        {
            int req_num = std_reqs.size();
            ReqInfo info = new ReqInfo();
            info.start_ln = start_ln;
            info.num_lns = num_lns;
            info.last_line_num = last_valid_ln;
            info.forward = forward;
            // Buffer slots are 0-based, while the EDynArray is accessed with index + 1.
            info.last_line_data = getInternalData().get(last_valid_ptr + 1);
            loadAddlData(info.last_line_num, Integer.toString(req_num) + ":&last&-");
            std_reqs.add(info);
            tot_lns += num_lns;
        }

        protected void setExpandedLine(int expanded_ln_num, int expanded_ptr, int max_expanded_lns)
        {
            max_exp_lns = max_expanded_lns;
            expanded_line = expanded_ln_num;
            expanded_line_data = getInternalData().get(expanded_ptr + 1);
            loadAddlData(expanded_line, "&exp&-");
        }

        protected void loadAddlData(int line, String key_prefix)
        {
            Enumeration e = getAdditionalDataKeys();
            while(e.hasMoreElements())
            {
                Object key = e.nextElement();
                Object value = getAdditionalData(key, line);
                addl.put(key_prefix + key, (value == null) ? "" : value);
            }
        }

        public Request()
        { this(STANDARD_REQUEST); }

        public Request(int type)
        {
            this.type = type;
        }

        protected int expanded_line = -1;
        protected EDynArray expanded_line_data;
        protected int tot_lns = 0;
        protected int type;
        protected int max_exp_lns;
        protected boolean canceled = false;
        protected HashMap addl = new HashMap();
        protected ArrayList std_reqs = new ArrayList();
    }

    public class SearchRequest extends Request
    {
        public SearchRequest(String search_str, int start_row, int start_col)
        {
            super(SEARCH_REQUEST);
            this.search_str = search_str;
            this.st_row = start_row;
            this.st_col = start_col;
        }

        public void setFound(int found_ln, int found_col, int view_start, int view_end, boolean fill_from_top)
        {
            sel_row = found_ln;
            sel_col = table.convertColumnIndexToView(found_col);
            // Calling setSearchResults makes this the current request, empties the loaded range
            // and re-bases the buffer at view_start with start_ptr set to 0.
            setSearchResults(this, (fill_from_top) ? view_start : found_ln, view_start);
            tot_lns = view_end - view_start + 1;
            ReqInfo info;
            // When filling from the top, one forward segment covers the view. Otherwise the found
            // line is filled backwards to view_start and forwards after it. Example: found 30 with
            // view 20 to 40 gives 11 lines back from 30 and 10 lines forward from 31.
            if (fill_from_top)
            {
                info = new ReqInfo();
                info.start_ln = view_start;
                info.num_lns = tot_lns;
                info.forward = true;
                std_reqs.add(info);
            } else
            {
                info = new ReqInfo();
                info.start_ln = found_ln;
                info.num_lns = found_ln - view_start + 1;
                info.forward = false;
                std_reqs.add(info);
                info = new ReqInfo();
                info.start_ln = found_ln + 1;
                info.num_lns = view_end - found_ln;
                info.forward = true;
                std_reqs.add(info);
            }
        }

        @Override
        public void setCompleted()
        {
            super.setCompleted();
            if ((sel_row != -1) && (sel_col != -1))
                table.selectCellAt(sel_row, sel_col);
        }


        public String getSearchString()
        { return search_str; }

        public int getStartRow()
        { return st_row; }

        public int getStartCol()
        { return st_col; }

        protected String search_str;
        protected int st_row;
        protected int st_col;
        protected int sel_row = -1;
        protected int sel_col = -1;
    }

    private static class ReqInfo
    {
        public int last_line_num;
        public EDynArray last_line_data;
        public int start_ln;
        public int num_lns;
        public int filled;
        public boolean forward;
    }

    public DynamicTableModel(DynamicTableDataManager data_manager)
    {
        super(false);
        this.data_manager = data_manager;
        start_ln_num = 0;
        start_ptr = 0;
        num_lines = 0;
        valid_st = -1;
        valid_end = -1;
        sel_ln_addl = new HashMap(3);
    }

    public void setTable(DynamicTable table)
    {
        this.table = table;
        Container c = table.getScrollContainer();
        JViewport vp;
        if (c instanceof JScrollPane)
            vp = ((JScrollPane)c).getViewport();
        else
            vp = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, table);
        vp.addChangeListener(this);
        progress_bar = table.getProcessingProgressBar();
        table.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Sets the table data
     *
     * @param data The table row data to load into the table dreplcating any data
     *               currently in the table
     */
    @Override
    public void setData(EDynArray data)
    { setData(data, data.dcount()); }
    
    /**
     * Sets the table data
     *
     * @param data The table row data to load into the table dreplcating any data
     *               currently in the table
     * @param full_data_size Size of new data.  Useful for data that may not be entierly loaded.
     */
    public void setData(EDynArray data, int full_data_size)
    {
        int data_ct = data.dcount();
        start_ln_num = 0;
        start_ptr = 0;
        valid_st = 0;
        valid_end = data_ct - 1;
        num_lines = full_data_size;
        // More rows than QUEUE_SIZE cannot fit in the buffer. num_lines is reset before the throw
        // so that the model reports no rows.
        if (data_ct > QUEUE_SIZE)
        {
            String exc = "New data has more lines (" + data_ct + ") than the maxmimum size of the current buffer (" + QUEUE_SIZE + ")";
            num_lines = 0;
            throw new IllegalArgumentException(exc);
        }
        super.setData(data);
    }

    /**
     * Returns true if the data for the given row number is loaded
     *
     * @param row Row number to check
     * @return true if the row's data is loaded
     */
    public boolean isDataValid(int row)
    { return ((row >= valid_st) && (row <= valid_end)); }

    /**
     * Gets the total number of rows of data in the table.  In a Normal table
     *   this is all the rows, in a Dynamic Table this the total number of rows
     *   that exsite including ones not loaded in memory.
     *
     * @return Total number of rows
     */
    @Override
    public int getRowCount()
    { return num_lines; }

    /**
     * Gets the data contained in a particular cell of a particular row
     *
     * @param row Row of data to retrieve
     * @param col Column of data in the row to retrieve
     * @return Data in Row + Column coordinates or " " if invalid
     */
    @Override
    public Object getValueAt(int row, int col)
    {
        if (isDataValid(row))
        {
            // Rows that are not loaded show " ". The one exception is the selected row, which
            // keeps a copy taken when it was selected, so it still shows its data after scrolling
            // out of the buffer.
            return super.getValueAt(convertRowToIndex(row), col);
        } else if (row == cur_sel_row)
        {
            return sel_ln_data.get(1, col + 1);
        } else
        {
            return " ";
        }
    }

    /**
     * Gets the data contained in a particular cell of a particular row
     *
     * @param row Row of data to retrieve
     * @param col Column of data in the row to retrieve
     * @param svm Value of data to retrieve
     * @return Data in Row + Column + Value coordinates or " " if invalid
     */
    @Override
    public Object getValueAt(int row, int col, int svm)
    {
        if (isDataValid(row))
        {
            return super.getValueAt(convertRowToIndex(row), col, svm);
        } else if (row == cur_sel_row)
        {
            return sel_ln_data.get(1, col + 1, svm);
        } else
        {
            return " ";
        }
    }

    /**
     * Sets the data contained in a particular cell of a particular row by
     *   setting the data in an Input
     *
     * @param value How to set the data.  As the value is passed directly to a
     *                code an BasicInputField.setValue(value) call should be able to except it
     * @param row Row of data to set
     * @param col Column of data in the row to set
     * @param svm Value of data to set
     */
    @Override
    public void setValueAt(Object value, int row, int col, int svm, boolean fire_event)
    {
        if (row < 0) throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " < 0");
        if (row >= getRowCount()) throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " >= " + getRowCount());
        if (col < 0) throw new ArrayIndexOutOfBoundsException("Invalid column: " + col + " < 0");
        if (col >= getColumnCount()) throw new ArrayIndexOutOfBoundsException("Invalid column:" + col +" >= " + getColumnCount());

        // Writes to rows that are not loaded are silently ignored once the bounds checks pass.
        if (isDataValid(row))
        {
            int real_row = convertRowToIndex(row);
            String old_value = data.toString(real_row + 1, col + 1);
            if (svm > 0)
                data.set(real_row + 1, col + 1, svm, value.toString());
            else
                data.set(real_row + 1, col + 1, value.toString());
            fireTableChanged(new TableModelEvent(this, row, row, col));
            String new_value = data.toString(real_row + 1, col + 1);
            if (!old_value.equals(new_value) && fire_event)
                fireInputChanged(old_value, new_value, row, col);
            // The selected row's cached copy is kept in step with the buffer, so its value stays
            // right after the row is unloaded.
            if (row == cur_sel_row)
            {
                if (svm > 0)
                    sel_ln_data.set(1, col + 1, svm, value.toString());
                else
                    sel_ln_data.set(1, col + 1, value.toString());
            }
        }
    }

    @Override
    public void deleteRow(int row)
    { deleteRows(row, 1); }

    public void deleteRows(int start_ln, int del_ct)
    { deleteRows(start_ln, del_ct, del_ct); }
    
    public void deleteRows(int start_ln, int del_ct, int true_del_ct)
    {
        int deleted = 0;
        int row = convertRowToIndex(start_ln);
        while(deleted < del_ct)
        {
            data.delete(row + 1);
            DynamicTableModel.this.deleteAddlRow(row);
            if (row < start_ptr)
                start_ptr--;
            deleted++;
            valid_end--;
            num_lines--;
            // While more rows exist than the buffer holds, a blank slot is inserted for each
            // deleted row so the buffer keeps QUEUE_SIZE slots. The blank is inserted at
            // start_ptr, which then moves past it, or at the last slot when start_ptr is 0.
            if (num_lines > QUEUE_SIZE)
            {
                int ins_pos;
                if (start_ptr == 0)
                {
                    ins_pos = QUEUE_SIZE - 1;
                } else
                {
                    ins_pos = start_ptr++;
                }
                data.insert(ins_pos + 1, "");
                insertBlankRowIntoAddl(ins_pos);
            }
        }
        // true_del_ct can exceed the rows removed from the buffer. The extra rows are only taken
        // off the total count.
        if (true_del_ct > del_ct)
            num_lines -= (true_del_ct - del_ct);
        Request req = recenterView(true);
        if ((req != null) && (!req.isEmpty()))
            postRequest(req);
        fireTableDataChanged();
    }
    
    @Override
    public void deleteAllRows()
    {
        if (num_lines == 0) return;
        start_ln_num = 0;
        start_ptr = 0;
        valid_st = 0;
        valid_end = -1;
        int last_row = num_lines - 1;
        num_lines = 0;
        data.clearValue();
        fireTableRowsDeleted(0, last_row);
    }
    
    /**
     * Sets the background color to dispay for a given line
     *
     * @param row Row of data to retrieve
     * @param c Color to set for below
     */
    @Override
    public void setRowColor(int row, Color c)
    {
        if (isDataValid(row))
            super.setRowColor(convertRowToIndex(row), c);
    }

    /**
     * Gets the background color for a given line
     *
     * @param row Row of data to retrieve
     * @return Color for the line or null if none set
     */
    @Override
    public Color getRowColor(int row)
    {
        Color result = null;
        if (isDataValid(row))
            result = super.getRowColor(convertRowToIndex(row));
        return result;
    }

    /**
     * Clears the backgroundf color to display for a given line
     *
     * @param row Row of data to retrieve
     *
     */
    @Override
    public void clearRowColor(int row)
    {
        if (isDataValid(row))
            super.clearRowColor(convertRowToIndex(row));
    }

    /**
     * Sets additional data value that is associated with a row
     *
     * @param key   Key to index value off of
     * @param value Data to store
     * @param row Row associated with value
     */
    @Override
    public void setAdditionalData(Object key, Object value, int row)
    {
        if (isDataValid(row))
        {
            super.setAdditionalData(key, value, convertRowToIndex(row));
            if (row == cur_sel_row)
                sel_ln_addl.put(key, getAdditionalData(key, row));
        }
    }

    /**
     * Returns additional data associated with a row
     * @param key Key that is indexing the data
     * @param row Row associated with value
     * @return The additional data, or null if the row is neither loaded nor selected
     */
    @Override
    public EDynArray getAdditionalData(Object key, int row)
    {
        EDynArray result = null;
        if (isDataValid(row))
        {
            result = super.getAdditionalData(key, convertRowToIndex(row));
        } else
        {
            if (row == cur_sel_row)
                result = (EDynArray)sel_ln_addl.get(key);
        }
        return result;
    }


    @Override
    public void addRow(EDynArray row)
    {
        // Rows are stored only while the buffer is still unshifted and not full. Beyond that, only
        // the count and the event change.
        if ((start_ln_num == 0) && (start_ptr == 0) && (num_lines < QUEUE_SIZE))
        {
            data.set(num_lines + 1, row);
            if (num_lines == 0)
            {
                valid_st = 0;
                valid_end = 0;
            } else
            {
                valid_end++;
            }
        }
        fireTableRowsInserted(num_lines, num_lines++);
    }

    /**
     * Notifies the data manager that a line has been clicked for expansion
     * 
     * @param row Row number being expanded
     */
    public void rowExpanded(int row)
    {
        Request r;
        // The expansion can only use the buffer slots after the expanded row. Example: row 150
        // with start_ln_num 100 leaves 200 - 51 = 149 lines.
        r = recenterView(true);
        int max_exp_lns = QUEUE_SIZE - (row + 1 - start_ln_num);
        if (r == null) r = new Request();
        r.setExpandedLine(row, convertRowToIndex(row), max_exp_lns);
        postRequest(r);
    }

    /**
     * Returns the maximum size of the buffer.  A table of this type
     *  should never have more currently loaded lines than this.  It is
     *  intended for use to determine the limit of an expansion line.
     */
    public int getBufferSize()
    { return QUEUE_SIZE; }

    /**
     * Returns the first row number that currently has valid data
     *
     * @return First Valid row number
     */
    public int getFirstValidRow()
    { return valid_st; }

    /**
     * Returns the last row number that currently has valid data
     *
     * @return Last Valid row number
     */
    public int getLastValidRow()
    { return valid_end; }

    /**
     * Sets the number of lines that from a loading request that did not
     *   get included in total for the loading.
     *
     * @param addl_ct additional line count
     */
    public void additionalLinesReceived(int addl_ct)
    {
        num_lines += addl_ct;
        fireTableDataChanged();
    }

    public SearchRequest createSearchRequest(String search_str, int start_row, int start_col)
    { return new SearchRequest(search_str, start_row, start_col); }

    /**
     * This method is not implmeneted for dynamic tables
     */
    public int sort(TableSortDescriptor sort_info, int original_row)
    { throw new UnsupportedOperationException("sort(...) is not supported in a DynamicTableModel."); }
    
    @Override
    public void insertRow(int row, EDynArray row_data)
    { throw new UnsupportedOperationException("insertRow(...) is not currently supported.  If needed it will be revisited"); }

    // Maps a table row number onto its position in the circular buffer
    private int convertRowToIndex(int row)
    {
        // Maps a table row number onto its slot in the circular buffer of QUEUE_SIZE rows, with
        // start_ptr holding the slot of row start_ln_num. Java's % keeps the sign of the dividend,
        // so rows before start_ln_num would yield a negative slot; adding QUEUE_SIZE wraps it.
        // Example: start_ptr 5, start_ln_num 100, row 90 gives -5, which becomes slot 195.
        int res = (start_ptr + (row - start_ln_num)) % QUEUE_SIZE;
        if (res < 0)
            res = QUEUE_SIZE + res;
        return res;
    }

    private Request recenterView(boolean force_recenter)
    {
        Request request = null;
        int view_st_ln = table.getViewStart();
        int view_end_ln = table.getViewEnd();
        int view_len = view_end_ln - view_st_ln + 1;
        int view_st_idx = view_st_ln - start_ln_num;
        int view_end_idx = view_end_ln - start_ln_num;
        // A forced recenter always returns a Request, which may be empty. Otherwise a Request is
        // built only when the view comes within LOWER_BOUND or UPPER_BOUND rows of either end of
        // the buffer; if not, null is returned.
        if (force_recenter || (view_st_idx < LOWER_BOUND) || (view_end_idx > UPPER_BOUND))
        {
            // Centres the view inside a window of QUEUE_SIZE rows. Example: a 20-line view
            // starting at row 500 gives a window from 410 to 609.
            int new_st_ln = view_st_ln - (QUEUE_SIZE - view_len) / 2;
            int new_end_ln = new_st_ln + QUEUE_SIZE - 1;
            // The window is first moved so it does not start above row 0, then so it does not end
            // past the last row. With fewer than QUEUE_SIZE rows in total, both clamps apply and
            // the window starts at 0.
            if (new_st_ln < 0)
            {
                new_end_ln -= new_st_ln;
                new_st_ln = 0;
            }
            if (new_end_ln >= num_lines)
            {
                new_st_ln -= new_end_ln - (num_lines - 1);
                new_end_ln = num_lines - 1;
                if (new_st_ln < 0) new_st_ln = 0;
            }
            request = new Request();
            // Rows above the loaded range are fetched backwards, starting from the row just before
            // valid_st. This keeps the rows that are already loaded and fills outward from them.
            if (new_st_ln < valid_st)
            {
                int get_st = Math.min(valid_st - 1, new_end_ln);
                int get_len = get_st - new_st_ln + 1;
                request.addRequest(get_st, get_len, valid_st, convertRowToIndex(valid_st), false);
            } else
            {
                // When no fetch is needed above, the loaded range is cut down to the new window.
                // Rows outside the window will be overwritten because their slots are reused.
                valid_st = new_st_ln;
            }
            if (new_end_ln > valid_end)
            {
                int get_st = Math.max(valid_end + 1, new_st_ln);
                int get_len = new_end_ln - get_st + 1;
                request.addRequest(get_st, get_len, valid_end, convertRowToIndex(valid_end), true);
            } else
            {
                valid_end = new_end_ln;
            }
            // start_ptr must be computed with the old start_ln_num before start_ln_num is changed.
            // Swapping these two lines would map new_st_ln with the new base and leave start_ptr
            // unchanged.
            start_ptr = convertRowToIndex(new_st_ln);
            start_ln_num = new_st_ln;
        }
        return request;
    }

    private void postRequest(Request req)
    {
        if (setCurrentRequest(req))
            data_manager.requestReceived(req);
    }

    private boolean setCurrentRequest(Request req)
    {
        if (cur_req != null)
        {
            if (cur_req.contains(req))
                return false;
            else
                cur_req.cancelRequest();
        }
        cur_req = req;
        progress_bar.setValue(0);
        progress_bar.setMaximum(Math.max(cur_req.getRequestedLineCount(), cur_req.getMaxExpandedLines()));
        progress_bar.setStringPainted(true);
        return true;
    }

    private void lineReceived(int line, Object value, boolean is_forward)
    {
        // Lines that fall outside the current buffer window are dropped. This can happen after the
        // view has moved on while a request was still filling.
        if ((line >= start_ln_num) && (line < start_ln_num + QUEUE_SIZE))
        {
            // Forward fills push valid_end out, and backward fills pull valid_st in. If the loaded
            // range grows past QUEUE_SIZE rows, the opposite end is trimmed, because the slot
            // being written held that end's row.
            if (is_forward)
            {
                valid_end = line;
                if (valid_st > valid_end)
                    valid_st = valid_end;
                int v_len = valid_end - valid_st + 1;
                if (v_len > QUEUE_SIZE)
                    valid_st += v_len - QUEUE_SIZE;
            } else
            {
                valid_st = line;
                if (valid_end < valid_st)
                    valid_end = valid_st;
                int v_len = valid_end - valid_st + 1;
                if (v_len > QUEUE_SIZE)
                    valid_end -= v_len - QUEUE_SIZE;
            }
            int row = convertRowToIndex(line);
            data.set(row + 1, value);
            // The row update event is posted to the event thread, since the data manager may
            // deliver lines from another thread.
            ThreadManager.invokeOnEventThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    { fireTableRowsUpdated(line, line); }
                }
            );
            if (cur_req != null)
                progress_bar.setValue(progress_bar.getValue() + progress_bar.getMaximum() / cur_req.getRequestedLineCount());
        }
    }

    private void expandedLineReceived(int insert_line, Object value)
    {
        if ((insert_line >= start_ln_num) && (insert_line < start_ln_num + QUEUE_SIZE))
        {
            int ins_ptr = convertRowToIndex(insert_line);
            int rem_ptr;
            // Inserting shifts later slots down, so one slot must be dropped to keep the buffer at
            // QUEUE_SIZE rows once it is full. The slot dropped is the one just before start_ptr
            // (the far end of the window), or the last slot when start_ptr is 0.
            data.insert(ins_ptr + 1, value);
            insertBlankRowIntoAddl(ins_ptr);
            if (num_lines < QUEUE_SIZE)
            {
                valid_end++;
            } else
            {
                if (start_ptr == 0)
                {
                    rem_ptr = QUEUE_SIZE;
                } else
                {
                    if (ins_ptr <= start_ptr)
                    {
                        rem_ptr = start_ptr;
                    } else
                    {
                        rem_ptr = start_ptr - 1;
                        start_ptr--;
                    }
                }
                // If the slot to drop is the one just inserted, the expansion has filled the whole
                // buffer.
                if (ins_ptr == rem_ptr)
                    throw new UnsupportedOperationException("Too man expansion lines received");
                data.delete(rem_ptr + 1);
                deleteAddlRow(rem_ptr);
            }

            num_lines++;
            ThreadManager.invokeOnEventThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fireTableRowsInserted(insert_line, insert_line);
                        progress_bar.setValue(progress_bar.getValue() + 1);
                    }
                }
            );
        }
    }

    private void setSearchResults(SearchRequest req, int new_valid_st, int new_view_st)
    {
        setCurrentRequest(req);
        valid_st = new_valid_st;
        valid_end = valid_st - 1;
        start_ptr = 0;
        start_ln_num = new_view_st;
    }

    private void requestComplete()
    {
        cur_req = null;
        progress_bar.setValue(0);
        progress_bar.setStringPainted(false);
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (num_lines > 0)
        {
            if (change_timer == null)
            {
                // The 100 ms one-shot timer is restarted on each viewport change, so recentering
                // runs once scrolling pauses.
                change_timer = new Timer(100, this);
                change_timer.setRepeats(false);
            }
            if (change_timer.isRunning())
                change_timer.restart();
            else
                change_timer.start();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        int new_view_st = table.getViewStart();
        int new_view_end = table.getViewEnd();
        // Viewport changes that leave the visible rows the same do not trigger a fetch.
        if ((new_view_st != old_view_st) || (new_view_end != old_view_end))
        {
            old_view_st = new_view_st;
            old_view_end = new_view_end;
            Request request = recenterView(false);
            if ((request != null) && (!request.isEmpty()))
                postRequest(request);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        int sel_row = table.getSelectedRow();
        // The selected row's data and additional data are copied so they outlive the row's buffer
        // slot.
        if (isDataValid(sel_row))
        {
            cur_sel_row = sel_row;
            sel_ln_data = data.get(convertRowToIndex(sel_row) + 1);
            sel_ln_addl.clear();
            Enumeration keys = addl_data.keys();
            while(keys.hasMoreElements())
            {
                Object key = keys.nextElement();
                sel_ln_addl.put(key, getAdditionalData(key, cur_sel_row));
            }
        } else
        {
            cur_sel_row = -1;
            sel_ln_data = null;
            sel_ln_addl.clear();
        }
    }

    private int old_view_st = -1;
    private int old_view_end = -1;
    private int num_lines;
    private int start_ln_num;
    private int start_ptr;
    private int valid_st;
    private int valid_end;
    private EDynArray sel_ln_data;
    private HashMap sel_ln_addl;
    private int cur_sel_row = -1;

    private Request cur_req;
    private DynamicTableDataManager data_manager;
    private JProgressBar progress_bar;
    private DynamicTable table;
    private Timer change_timer;
    private static final int QUEUE_SIZE = 200;
    private static final int LOWER_BOUND = 9;
    private static final int UPPER_BOUND = 189;
    public static final int STANDARD_REQUEST = 0;
    public static final int SEARCH_REQUEST = 1;
}
