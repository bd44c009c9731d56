package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

/**
 * Simple class to display a message (using EclipseOptionPane) to the user for what matrix cells to select and then
 * returns those selected cells.
 * 
 * The screen looks as follows:
 *   *  All cells
 *   *  From current cells
 *   *  Select from all cells
 *   *  Select from current cells
 *
 */
public class  MatrixCellPreSelect
{
    /**
     * Constructor
     * @param parent The contentpane to use as the 'parent' of the EclipseOptionPane
     * @param title The title to use for the option pane
     * @param msg The message to display in the option pane
     */
    public MatrixCellPreSelect(ContentPane parent, String title, String msg)
    {
        mx_parent = parent;
        mx_title = title;
        mx_msg = msg;
    }//MatrixCellPreSelect

    /**
     * Displays the option pane to the user to select the cells they want and returns those ids
     * @param brid Customer branch-id
     * @param cc Customer id/code
     * @param pp Product id/code
     * @param eff Effective date
     * @param msetup The matrix setup info
     * @param mtype The matrix type
     * @param cpage The current page
     * @param lpage The last page (not used)
     * @param proot The root used when selecting from the current cells
     * @param nroot Not used
     * @param min_disp_lines The number of lines at which applying to all cells asks for confirmation
     * @param mx_ids The array of matrix ids
     * @return EDynArray of the matrix cell ids
     */
    public EDynArray getSelectedCells(String brid, String cc, String pp, String eff, EDynArray msetup, int mtype,
            int cpage, int lpage, String proot, String nroot, String min_disp_lines, EDynArray mx_ids)
    {
        int selectOpt = 0;
        EDynArray ids = null;

        // The return value is the index into ops: 0 All cells, 1 From current cells, 2 Select from
        // all cells, 3 Select from current cells, or -1 for Cancel.
        selectOpt = EclipseOptionPane.showRadioButtonDialog(mx_title, mx_parent, mx_msg, mx_msg,
                2, ops, -1);

        //Cancel was selected
        if(selectOpt == -1)
        {
            return null;
        }//if

        //All cells or from current cells
        if(selectOpt == 0 || selectOpt == 1)
        {
            if(selectOpt == 1)
            {
                // Lines run from startLine up to the ending line the user chooses, which defaults
                // to the current line count.
                int cnt = mx_ids.dcount();


                // The entered end line is not checked against cnt, so a larger number reads past
                // the end of mx_ids.
                cnt = getEndLine(cnt);

                ids = new EDynArray();
                // Attribute i of the result holds value 1 of attribute i in mx_ids, so ids and
                // mx_ids use the same numbering.
                for(int i = startLine; i <= cnt; i++)
                {
                    ids.append(i,mx_ids.get(i,1));
                }//for
            }
            else
            {
                // min_disp_lines must be numeric here; a non-numeric value such as ALL makes
                // parseInt throw NumberFormatException.
                int disp_lines = Integer.parseInt(min_disp_lines);

                //if I have more lines than the minimum lines to confirm on, then confirm
                if(mx_ids.dcount() >= disp_lines)
                {
                    int warningOpt = EclipseOptionPane.showConfirmDialog(mx_title,mx_parent,
                            "You are about to apply your changes to all cells in your matrix records. The length of time required\u00feto process the " +
                                    "changes will vary depending on the number of records you have.\u00fe\u00feDo you want to continue?" ,
                                    "Commit Changes",5,3);

                    // 6 is the value the dialog returns for the confirming answer; any other
                    // answer cancels and returns null.
                    if(warningOpt == EclipseOptionPane.YES_OPTION)
                    {
                        // matrix_setup gets attribute 2 set to "0", but getLines() below is passed
                        // msetup, not this copy.
                        EDynArray matrix_setup = new EDynArray(msetup);
                        matrix_setup.set(2,"0");
                        try
                        {
                            MatrixDataListener listener = new MatrixDataListener();

                            QuickMatrixMaintenanceGetLines matrixLines = new QuickMatrixMaintenanceGetLines();
                            // All lines are fetched again with ALL as the line limit, so the
                            // result covers the whole matrix, not only the lines already loaded.
                            matrixLines.getLines(mtype,brid,cc,pp,
                                eff,"",msetup,mx_ids,1, 0,"","","ALL",false,mx_parent, listener);

                            mx_ids = matrixLines.getMatrixIds();

                            int fullCount = mx_ids.dcount();

                            ids = new EDynArray();
                            for(int i = 1 ; i <= fullCount; i++)
                            {
                                ids.append(i,mx_ids.get(i, 1));
                            }//for
                        }
                        catch(QuickMatrixLinesException e)
                        {
                            String msg = "A data error occured while retrieving matrix data!";
                            LOGGER.error(msg,e,e.getAdditionalData());
                        }
                        catch(Exception e)
                        {
                            String msg = "An unknown error occured while retrieving matrix data!";
                            String addlInfo = ErrorLogDialog.showDialog(mx_parent, msg, CLASS_NAME, e);
                            LOGGER.error(msg,e,addlInfo);
                        }//catch
                    }//if
                    else
                    {
                        return null;
                    }//else
                }//if
                else
                {
                    int cnt = mx_ids.dcount();
                    ids = new EDynArray();
                    for(int i = 1 ; i <= cnt; i++)
                    {
                        ids.append(i,mx_ids.get(i, 1));
                    }//for
                }//else
            }//else
        }//if
        else
        {
            // For Select from all cells these zero and empty values start the dialog with no
            // paging position and with ALL lines.
            int cur_page = 0;
            int last_page = 0;
            String prev_root = "";
            String next_root = "";
            String mx_min_disp_lines = "ALL";

            //if "Select from current cells" is selected, then set these items
            if(selectOpt == 3)
            {
                cur_page = cpage;
                last_page = 0;
                prev_root = proot;
                next_root = proot;
                mx_min_disp_lines = min_disp_lines;
            }//if

            //Let the user pick the cells in the selection dialog
            MatrixCellSelectionDialog matrix_selection = new MatrixCellSelectionDialog(
                    mtype,
                    brid,
                    cc,
                    pp,
                    eff,
                    msetup,
                    cur_page,
                    last_page,
                    prev_root,
                    next_root,
                    mx_min_disp_lines);

                    EclipseWindowController.showDialog(mx_parent,matrix_selection,true);

                    // The selection dialog is modal, so its selected IDs are read only after it
                    // closes.
                    return new EDynArray(matrix_selection.getSelectedLineIDs());
        }//else

        return ids;
    }//getSelectedCells

    /**
     * Sets the start line to use when prompting the user for the ending line
     * @param startLine
     */
    public void setStartLine(int startLine)
    {
        // Only option 1 uses startLine; it defaults to 1.
        this.startLine = startLine;
    }

    /**
     * Asks the user for the ending line to use
     * @param fullCount The max number of lines as we can't set the max of the ending value
     * @return The number of end lines to display cells for
     */
    private int getEndLine(int fullCount)
    {
        EDynArray res = EclipseOptionPane
                .showInputDialog("EndingLine", mx_parent, "Ending Line # (between "+ startLine +" and " +
                        fullCount + "): ", null, "" + fullCount, "Ending Line",
                        5, false, false);

        // The input is not range-checked against startLine or fullCount.
        fullCount = res.toInt(1);

        return fullCount;
    }

    /** Class name */
    private static final String CLASS_NAME = MatrixCellPreSelect.class.getName();

    /** Logging instance */
    protected static final Logger LOGGER = com.intuit.dms.framework.logging.Logger.getLogger(CLASS_NAME);

    /** Options to present to the user */
    private static final String[] ops = {"All cells", "From current cells", "Select from all cells",
        "Select from current cells"};

    /** The content pane to use as the parent */
    private ContentPane mx_parent;

    /** The title of the option pane */
    private String mx_title;

    /** The message for the option pane */
    private String mx_msg;

    /** The start line */
    private int startLine = 1;
}//MatrixCellPreSelect
