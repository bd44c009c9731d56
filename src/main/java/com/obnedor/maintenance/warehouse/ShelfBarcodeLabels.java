/*
 * Builds a Swing form for printing shelf barcode labels for one branch and passes the request to
 * the LBL.SHELF subroutine. createTopPanel reads the branch's PROD.LOCATION.LAYOUT control record
 * and makes one value field and one BY step field per label segment, where data1, data2 and data3
 * hold the segment labels, masks and lengths and line up by position with array_inputs and
 * array_by_inputs. inputValueChanged checks each segment edit against that segment's mask and
 * length, and may clear the field, upper-case it or zero-pad an entry. Printing runs
 * runReportAllowed, then printLabels and countData, whose setOutput call fills val_inputs,
 * by_inputs and num_format before getParameterList reads them. shouldShowPane fills
 * validation_formats, which format_input and setFormats read when the panel is built.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.maintenance.control.AutomaticCashReceiptsOptions;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The Class ShelfBarcodeLabels.
 */
public class ShelfBarcodeLabels extends ContentPane implements ActionListener,
        InputChangeListener
{
    /** The format_input. */
    private InputField format_input;

    /** The branch_input. */
    private InputField branch_input;

    /** The validation_formats. */
    private EDynArray validation_formats;

    /** The data information1. */
    private EDynArray data1;

    /** The data information2. */
    private EDynArray data2;

    /** The data information3. */
    private EDynArray data3;

    /** The value inputs. */
    private EDynArray val_inputs;

    /** The by inputs. */
    private EDynArray by_inputs;

    /** The numeric format. */
    private EDynArray num_format;

    /** The copies_input. */
    private NumberInput copies_input;

    /** The array_inputs. */
    private ArrayList<InputField> array_inputs;

    /** The array_by_inputs. */
    private ArrayList<NumberInput> array_by_inputs;

    /** The branch. */
    private String br;

    /**
     * Shelf Barcode Labels Constructor.
     */
    public ShelfBarcodeLabels()
    {
    }

    /**
     * Shelf Barcode Labels Constructor.
     *
     * @param branch the branch
     */
    public ShelfBarcodeLabels(String branch)
    {
        // The branch code keys the layout record, the TERRITORY lookup and parameter 1 of the
        // subroutine call; the no-argument constructor leaves it null.
        br = branch;
    }

    /**
     * Initializes the content.
     *
     * @see com.obnedor.ContentPane#initContent()
     */
    public void initContent()
    {
        // The whole form sits at the north of a BorderLayout, so it keeps its preferred height
        // instead of stretching to fill the pane.
        this.setLayout(new BorderLayout());
        this.add(createTopPanel(), BorderLayout.NORTH);
        // Must run after createTopPanel, because it sets the validation and default value of
        // format_input, which createTopPanel creates.
        setFormats();
        this.setTitle("Shelf Barcode Labels");
    }

    /**
     * Checks for external menus.
     *
     * @return true, if successful
     * @see com.obnedor.ContentPane#hasExternalMenus()
     */
    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Gets the external menus.
     *
     * @return the external menus
     */
    public Component[] getExternalMenus()
    {
        menus = new EMenu[1];

        // The File Menu Options
        menus[0] = new EMenu("File", 'F');
        // Print is added first, so getItem(0) on the next line is Print; actionPerformed tells
        // items apart by the texts Print and Exit, so these labels must match the strings checked
        // there.
        menus[0].addItem("Print", KeyEvent.VK_P, 0, this, false, true);
        menus[0].getItem(0).setEnabled(true);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 120, 0, this);

        return menus; // return the option in the menu.
    }

    /**
     * Action performed.
     *
     * @param ev the ev
     */
    public void actionPerformed(ActionEvent ev)
    {
        // Act on a menu item selection
        String cmd = ev.getActionCommand(); // get the name of the item
                                            // selected
        if (cmd.equals("Exit"))
        { // the "Exit" item closes the window
            this.closeWindow();
        }
        else if (cmd.equals("Print")) // check if was the Print option
        {
            printLabel();
        }
    }

    /**
     * Prints the label.
     */
    public void printLabel()
    {
        if (runReportAllowed()) // check required fields and confirm quantity
        {

            // getParameterList reads val_inputs, by_inputs and num_format, which only setOutput
            // fills, reached through the runReportAllowed call above; without it they would still
            // hold an earlier run's values or be unset.
            EDynArray param = getParameterList();

            // Arguments 1 to 7 are copied in order from the parameter list: branch, format,
            // copies, BY steps, segment values, segment count and per-segment numeric flags.
            EclipseSubroutine subr = new EclipseSubroutine("LBL.SHELF", 10); // method
                                                                             // accepts
                                                                             // 10
                                                                             // arguments
                                                                             // (0,
                                                                             // 8
                                                                             // and
                                                                             // 9
                                                                             // are
                                                                             // outputs)
            subr.setArg(1, param.get(1));
            subr.setArg(2, param.get(2));
            subr.setArg(3, param.get(3));
            subr.setArg(4, param.get(4));
            subr.setArg(5, param.get(5));
            subr.setArg(6, param.get(6));
            subr.setArg(7, param.get(7));
            try
            {
                // A SessionException thrown here skips every dialog below and is only logged.
                subr.call(); // Call method
                // An empty argument 9 means success; any other text is an error from the
                // subroutine and goes to showErrorMsg instead.
                if (subr.getArg(9).equals(""))
                {
                    String docID = subr.getArg(0); // document output element
                                                   // from method
                    if (docID.startsWith("DOC#")) // check if document starts
                                                  // with DOC#
                    {
                        // For example an output of DOC#123 becomes 123, which is the id handed to
                        // ReportPrintJob.
                        docID = docID.substring(4); // strip the prefix from
                                                    // the document id
                    }
                    // Parameter 2 is the chosen format code, used to look up the matching form
                    // type.
                    String pickLabelFormat = param.toString(2);
                    EDynArray productLabelFormats = Tools
                            .readControlRecord("UD.PROD.FORMATS");
                    // The chosen code is searched for in the format record; a result below 1 means
                    // it was not found, and the first format's form type is used instead.
                    int pos = Tools.locate(pickLabelFormat, productLabelFormats,
                            1, 0);
                    if (pos < 1)
                    {
                        pos = 1;
                    }

                    // Attribute 4 holds form types in the same value positions as the codes, so
                    // pos picks the form for the chosen format.
                    String formType = productLabelFormats.toString(4, pos);
                    String counted = subr.getArg(8); // label count output
                                                     // element from method
                    if (counted.equals(""))
                    {
                        // A blank count is shown as 0 in the success message.
                        counted = "0";
                    }
                    String message;
                    // Without a document id nothing is printed and the message reports 0 labels,
                    // whatever argument 8 held.
                    if (!docID.equals(""))
                    { // check if document id was passed
                      // from method
                        ReportPrintJob printJob = new ReportPrintJob(docID); // create
                                                                             // new
                                                                             // print
                                                                             // job
                                                                             // with
                                                                             // document
                                                                             // id
                        printJob.setDeleteDocument("1");
                        printJob.setForm(formType);
                        // Blocking on print lets the isCancelled check below run once the print
                        // step has finished.
                        printJob.setBlockOnPrint(true); // block on print
                        printJob.setPrintDialogCloseable(true);
                        printJob.print(this); // call print job to print report

                        // When printing is cancelled the message says so; otherwise it reports the
                        // count from argument 8.
                        if (printJob.isCancelled())
                        {
                            message = "Label printing cancelled"; // label
                                                                  // printing
                                                                  // cancelled by
                                                                  // user
                        }
                        else
                        {
                            message = counted + " Labels Printed"; // user
                                                                   // printed
                                                                   // labels
                        }
                    }
                    else
                    {
                        message = "0 Labels Printed"; // document id could not
                                                      // be found
                    }

                    // Display message printed labels or labels printing
                    // cancelled
                    EclipseOptionPane.showMessageDialog("f3", this, message,
                            this.getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    showErrorMsg(subr.getArg(9)); // display error message
                }
            }
            catch (SessionException ex)
            {
                // The failure is only logged, so the user sees no message when the call fails.
                LOGGER.error("There was an error calling LBL.SHELF", ex);
            }
        }
    }

    /**
     * Creates the top panel.
     *
     * @return the j panel
     */
    private JPanel createTopPanel()
    {
        // The branch field is display only: it shows the code, a run of spaces and the TERRITORY
        // name, and runReportAllowed checks its ID rather than this text.
        branch_input = new InputField("branchInput");
        branch_input.setAsInitialIDField(true);
        branch_input.addInputChangeListener(this);
        branch_input.setValue(br + "            " + getBranchName());
        branch_input.setEnabled(false);

        // data1, data2 and data3 come from attributes 5, 7 and 6 of the branch layout record and
        // serve as segment labels, masks and lengths; value n of each belongs to segment n,
        // matching index n-1 in array_inputs and array_by_inputs.
        data1 = new EDynArray(Tools.readControlRecord("PROD.LOCATION.LAYOUT"
                + "~" + br).get(5));
        data2 = new EDynArray(Tools.readControlRecord("PROD.LOCATION.LAYOUT"
                + "~" + br).get(7));
        data3 = new EDynArray(Tools.readControlRecord("PROD.LOCATION.LAYOUT"
                + "~" + br).get(6));

        array_inputs = new ArrayList<InputField>();
        // One required value field per value in attribute 1 of data1, named by its segment label.
        for (int i = 0; i < data1.dcount(1); i++)
        {
            InputField input = new InputField(data1.get(1, i + 1).toString(),
                    null, 35, false);

            // Every segment field reports edits to inputValueChanged, which validates and may
            // rewrite its text.
            input.addInputChangeListener(this);
            input.setPreferredWidth(20);

            input.setIsRequired(true);
            array_inputs.add(input);
        }

        array_by_inputs = new ArrayList<NumberInput>();
        // A BY step field for each segment in the same order, holding up to two characters and
        // defaulting to 1, which countData uses as the step between range members.
        for (int i = 0; i < data1.dcount(1); i++)
        {
            NumberInput input = new NumberInput("BY " + data1.get(1, i + 1)
                    .toString(), 0, false);
            // BY fields also notify this listener, but inputValueChanged only acts on segment
            // fields, so BY edits are not checked there.
            input.addInputChangeListener(this);
            input.setIntegerPlaces(3);
            input.setPreferredWidth(5);
            input.setMaximumCharacters(2);
            input.setValue("1");
            array_by_inputs.add(input);
        }

        // Built with validation_formats, so that list must already be filled when the panel is
        // created; setFormats later replaces this validation with one from the same list.
        format_input = new InputField("format_input", new DataValidation(
                validation_formats), 35, false);
        format_input.addInputChangeListener(this);
        format_input.setPreferredWidth(20);

        // Copies defaults to 1 and allows one integer digit; countData multiplies the label total
        // by it.
        copies_input = new NumberInput("copies_input", 0, false);
        copies_input.setIntegerPlaces(1);
        copies_input.addInputChangeListener(this);
        copies_input.setPreferredWidth(20);
        copies_input.setValue("1");

        // Row 0 holds the branch label and field, row 1 a separator spanning three columns.
        JPanel top = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        top.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        JLabel id_lbl = Tools.createLabel("Branch", 'B', branch_input);
        JSeparator div = new JSeparator(JSeparator.HORIZONTAL);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(id_lbl, c);
        top.add(id_lbl);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(branch_input, c);
        top.add(branch_input);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 3;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(div, c);
        top.add(div);

        // The left column stacks Format, Copies and then one row per segment starting at row 2.
        JPanel left = new JPanel();

        GridBagLayout gridbag1 = new GridBagLayout();
        left.setLayout(gridbag1);
        c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        JLabel id_lbl1 = Tools.createLabel("Format", 'F', format_input);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        gridbag1.setConstraints(id_lbl1, c);
        left.add(id_lbl1);
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag1.setConstraints(format_input, c);
        left.add(format_input);
        JLabel id_lbl2 = Tools.createLabel("Copies", 'C', copies_input);
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        gridbag1.setConstraints(id_lbl2, c);
        left.add(id_lbl2);
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag1.setConstraints(copies_input, c);
        left.add(copies_input);

        // Segment rows start at 2 because rows 0 and 1 hold Format and Copies.
        for (int j = 0; j < array_inputs.size(); j++)
        {
            // Each label reads the segment name plus (s), the same text runReportAllowed uses when
            // naming a blank field.
            JLabel id_lbl3 = Tools.createLabel(data1.get(1, j + 1).toString()
                    + " (s)", 'I', array_inputs.get(j));
            c.gridx = 0;
            c.gridy = 2 + j;
            c.gridwidth = 1;
            c.weightx = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            gridbag1.setConstraints(id_lbl3, c);
            left.add(id_lbl3);
            c.gridx = 1;
            c.gridy = 2 + j;
            c.gridwidth = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            gridbag1.setConstraints(array_inputs.get(j), c);
            left.add(array_inputs.get(j));
        }

        // The right column puts two blank labels in rows 0 and 1 so each BY field lands in row 2 +
        // j, level with segment j on the left.
        JPanel right = new JPanel();

        GridBagLayout gridbag2 = new GridBagLayout();
        right.setLayout(gridbag2);
        c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        JLabel id_lbl4 = Tools.createLabel("  ", 'C', copies_input);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        gridbag2.setConstraints(id_lbl4, c);
        right.add(id_lbl4);
        JLabel id_lbl5 = Tools.createLabel("  ", 'C', copies_input);
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        gridbag2.setConstraints(id_lbl5, c);
        right.add(id_lbl5);

        for (int j = 0; j < array_by_inputs.size(); j++)
        {
            JLabel id_lbl6 = Tools.createLabel("BY ", 'Y',
                    array_by_inputs.get(j));
            c.gridx = 0;
            c.gridy = 2 + j;
            c.gridwidth = 1;
            c.weightx = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            gridbag2.setConstraints(id_lbl6, c);
            right.add(id_lbl6);
            c.gridx = 1;
            c.gridy = 2 + j;
            c.gridwidth = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            gridbag2.setConstraints(array_by_inputs.get(j), c);
            right.add(array_by_inputs.get(j));

        }

        // The top block spans both columns; the left and right columns sit side by side below it,
        // each with weight 0.5.
        GridBagConstraints c1 = new GridBagConstraints();
        c1.insets = new Insets(5, 5, 5, 5);
        c1.gridheight = 1;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.weightx = 0.5;
        c1.weighty = 0;
        c1.anchor = GridBagConstraints.CENTER;

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        c1.gridwidth = 2;
        c1.gridx = 0;
        c1.gridy = 0;
        panel.add(top, c1);
        c1.gridwidth = 1;
        c1.gridx = 0;
        c1.gridy = 1;
        panel.add(left, c1);
        c1.gridx = 1;
        c1.gridy = 1;
        panel.add(right, c1);

        return panel;
    }

    /**
     * Shows the Error Message.
     *
     * @param what_error Error
     */
    public void showErrorMsg(String what_error)
    {
        // Appends " must not be blank!" to the given text, so callers pass the field name with a
        // trailing space.
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error
                + " must not be blank!", this.getTitle());
    }

    /**
     * Shows the Mask Validation Error Message.
     *
     * @param type Error Number
     * @param input Input Value
     * @param mask Mask Value
     * @param pos Field Position
     */
    public void showErrorMaskMsg(int type, String input, String mask, int pos)
    {
        // Types 2 and 3 show the segment length from data3 at pos + 1, type 1 is the only one that
        // shows mask, and any other number shows nothing.
        switch (type)
        {
        case 1:
            EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                    "Value '" + input + "' not correct format" + " ('" + mask
                            + "')", this.getTitle());
            break;
        case 2:
            EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                    "Value '" + input + "' too short" + " ('"
                            + data3.get(1, pos + 1) + "' Required)", this
                            .getTitle());

            break;
        case 3:
            EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                    "Value '" + input + "' too long" + " ('"
                            + data3.get(1, pos + 1) + "' Max)", this.getTitle());
            break;
        case 4:
            EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                    "Use only one dash in value '" + input
                            + "'  to specify range", this.getTitle());
            break;
        case 5:
            EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                    "Illegal leading or trailing dash in value '" + input + "' ",
                    this.getTitle());
            break;
        case 6:
            EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                    "'Range value '" + input + "'  must not be descending",
                    this.getTitle());
            break;
        case 7:
            EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                    "'Range value '" + input + "'  must not be equal", this
                            .getTitle());
            break;
        case 8:
            EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                    "'Range '" + input + "'  not allowed for this field", this
                            .getTitle());
            break;
        default:
            break;
        }
    }

    /**
     * Run Report Allowed.
     *
     * @return true, if successful
     */
    @SuppressWarnings("deprecation")
    protected boolean runReportAllowed()
    {
        // Checks stop at the first blank field, which is reported and given focus, so only one
        // error shows at a time.
        if (branch_input.getID().equals(""))
        {
            showErrorMsg("Branch Field ");
            branch_input.requestFocus();
            return false;
        }
        else if (format_input.getID().equals(""))
        {
            showErrorMsg("Format Field ");
            format_input.requestFocus();
            return false;
        }
        else if (copies_input.getID().equals(""))
        {
            showErrorMsg("Copies Field ");
            copies_input.requestFocus();
            return false;
        }

        for (int j = 0; j < array_inputs.size(); j++)
        {
            if (array_inputs.get(j).getID().equals(""))
            {
                // Messages reuse the data1 label of the segment, so they name the field the user
                // sees.
                showErrorMsg(data1.get(1, j + 1).toString() + " (s) Field ");
                array_inputs.get(j).requestFocus();
                return false;
            }
        }

        for (int j = 0; j < array_by_inputs.size(); j++)
        {
            if (array_by_inputs.get(j).getID().equals(""))
            {
                showErrorMsg(data1.get(1, j + 1).toString() + " (s) BY Field ");
                array_by_inputs.get(j).requestFocus();
                return false;
            }
        }

        // Only when every field is filled is the label count checked against the quantity limits.
        return printLabels();
    }

    /**
     * Should Show Pane.
     *
     * @param parent the parent
     * @return true, if successful
     */

    public boolean shouldShowPane(com.obnedor.ContentPane parent)
    {
        // Loads attribute 1 of UD.PROD.FORMATS, the format codes that createTopPanel and
        // setFormats use for format_input's validation and default.
        validation_formats = new EDynArray(Tools.readControlRecord(
                "UD.PROD.FORMATS").get(1));

        // An empty format list or an empty branch stops the pane from showing, each with its own
        // message.
        if (validation_formats.equals(""))
        {
            EclipseOptionPane
                    .showErrorMessage("FormatErr", this, "No Formats Defined");
            return false;
        }
        else if (br.equals(""))
        {
            EclipseOptionPane.showErrorMessage("BrError", this,
                    "Branch field can not be empty!");
            return false;
        }

        return true;
    }

    /**
     * sets formats.
     */
    private void setFormats()
    {
        // Replaces the validation set in createTopPanel with one built from the same list.
        format_input.setEditable(true);
        format_input.setValidation(new DataValidation(validation_formats));

        com.obnedor.Tools.EclipseInteger amVal = new com.obnedor.Tools.EclipseInteger();
        com.obnedor.Tools.EclipseInteger vmVal = new com.obnedor.Tools.EclipseInteger();
        boolean retVal = false;

        try
        {
            // Looks for SHELF in the list after the MCU conversion; when found, vmVal gets its
            // value position.
            retVal = Tools.findString("SHELF",
                    Tools.oconvs(validation_formats, "MCU"), 1, amVal, vmVal);
        }
        catch (SessionException e)
        {
            // A failed search is only logged and leaves retVal false, so the default below still
            // applies.
            LOGGER.error(e.getStackTrace());
        }

        if (!retVal)
        { // Was the record found or not
            // If SHELF is absent or the search threw, the first format becomes the default.
            vmVal.setValue(1);
        }

        // For example with formats STD and SHELF, vmVal is 2 and SHELF is preselected.
        format_input.setValue(validation_formats.get(1, vmVal.getValue()));
    }

    /**
     * Input value changed.
     *
     * @param event the event
     * @see com.obnedor.inputs.InputChangeListener#
     *      inputValueChanged(com.obnedor.inputs.InputChangeEvent)
     */
    @SuppressWarnings("unused")
    public void inputValueChanged(InputChangeEvent event)
    {
        // Nothing is checked when the layout has neither masks nor lengths.
        if ((data2.length() < 1) && (data3.length() < 1))
        {
            return;
        }
        // Finds which segment field fired; edits to other fields, such as format and copies, pass
        // through without checks.
        for (int j = 0; j < array_inputs.size(); j++)
        {
            if (event.getSource().equals(array_inputs.get(j)))
            {
                String range1Temp = "";
                String range2Temp = "";
                boolean isNumeric = false;
                // The first value of the field is split on commas and each entry is checked on its
                // own, so 1-5,9 checks one range and one single value.
                String inputVal = array_inputs.get(j).getValue().get(1, 1)
                        .toString();
                String[] comaSepInp = inputVal.split(",");

                for (String input : comaSepInp) // Processing each coma-separated
                {
                    // An entry counts as a range when it holds at least one dash.
                    String mask = data2.get(1, j + 1).toString();
                    boolean range = ((input.length() - input.replace("-", "")
                            .length()) >= 1);

                    if (range)
                    { // has range
                        // Because the entry has a dash, rangeValidate returns 0, 4 or 5 here; 4
                        // and 5 clear the field with their message.
                        switch (rangeValidate(input))
                        {
                        case 0: // has range and there're no errors in it
                            // range1 and range2 keep the typed bounds for validation, while
                            // range1Temp and range2Temp are copies that may be zero-padded only
                            // for comparison.
                            String range1 = Tools.field(input, "-", 1);
                            String range2 = Tools.field(input, "-", 2);
                            range1Temp = range1;
                            range2Temp = range2;
                            // The bounds count as numeric when both match isNumeric and the entry
                            // has no decimal point, the condition for padding below.
                            isNumeric = (isNumeric(range1Temp) && isNumeric(range2Temp)
                                    && (input.indexOf('.') < 0)) ? true : false;
                            // Aligning range1Temp or range2Temp, so the shorter
                            // one will have zeroes before it
                            int range1TempL = range1Temp.length();
                            int range2TempL = range2Temp.length();

                            if ((range1TempL < range2TempL) && isNumeric)
                            {
                                // A bound with a decimal point is not padded, so
                                // Integer.parseInt gets whole numbers only.
                                range1Temp = String.format("%0" + range2TempL
                                        + "d", Integer.parseInt(range1Temp));
                            }
                            else if ((range2TempL < range1TempL) && isNumeric)
                            {
                                range2Temp = String.format("%0" + range1TempL
                                        + "d", Integer.parseInt(range2Temp));
                            }

                            // Compares the aligned texts: 5-12 compares 05 with 12 and is
                            // ascending, where unpadded 5 would sort after 12, and letter ranges
                            // such as C-A compare as text and come out descending.
                            int order = range1Temp.compareTo(range2Temp);

                            if (order < 0)
                            {
                                // Each bound of an ascending range is checked like a single entry,
                                // which may pad it or clear the field.
                                inputValidate(range1, mask, j);
                                inputValidate(range2, mask, j);
                            }
                            else if (order > 0)
                            {
                                // Descending and equal ranges clear the whole field, not just this
                                // entry, and the loop still goes on to the remaining comma
                                // entries.
                                showErrorMaskMsg(6, input, "", j); // range
                                                                   // direction
                                                                   // is reverse
                                array_inputs.get(j).setValue("");
                                break; // break switch
                            }
                            else if (order == 0)
                            {
                                showErrorMaskMsg(7, input, "", j); // range is
                                                                   // meaningless
                                array_inputs.get(j).setValue("");
                                break; // break switch
                            }

                            // Reached only for ascending ranges, since the other two branches
                            // leave the switch; a range needs a mask, so an empty mask gives error
                            // 8.
                            if (data2.get(1, j + 1).length() == 0)
                            {
                                showErrorMaskMsg(8, input, "", j); // mask is
                                                                   // empty
                                array_inputs.get(j).setValue("");
                                break; // break switch
                            }

                            // numeric counts the mask characters that are not #, so it is 0 for a
                            // mask made only of #.
                            int numeric = data2.get(1, j + 1).toString()
                                    .replace("#", "").length();

                            // Ranges are allowed only for masks made only of # or for the mask A;
                            // a mask such as ##A gives error 8 and clears the field.
                            if ((numeric != 0)
                                    && !data2.get(1, j + 1).equals("A"))
                            {
                                showErrorMaskMsg(8, input, "", j);
                                array_inputs.get(j).setValue("");
                                break; // break switch
                            }

                            if (numeric != 0)
                            {
                                // Only the mask A gets here with numeric non-zero; its whole field
                                // is upper-cased, so a-c becomes A-C.
                                array_inputs.get(j).setValue(
                                        array_inputs.get(j).getID().toString()
                                                .toUpperCase());
                            }

                            break; // This break is for the case 0 (correct
                                   // range)
                        case 4:
                            showErrorMaskMsg(4, input, "", j);
                            array_inputs.get(j).setValue("");
                            break;
                        case 5:
                            showErrorMaskMsg(5, input, "", j);
                            array_inputs.get(j).setValue("");
                            break;
                        }
                    }
                    else
                    { // no range
                        // For a single entry, a mask with any character other than #, or no mask
                        // at all, upper-cases the whole field before the entry is checked.
                        int numeric = data2.get(1, j + 1).toString()
                                .replace("#", "").length();

                        if ((numeric != 0) || (data2.get(1, j + 1).length() == 0))
                        {
                            array_inputs.get(j).setValue(
                                    array_inputs.get(j).getID().toString()
                                            .toUpperCase());
                        }

                        inputValidate(input, mask, j);
                    }
                }

                // Stops searching once the source field has been handled.
                break;
            }
        }

    }

    /**
     * validates on proper mask.
     *
     * @param input Input Value
     * @param mask Mask Value
     * @return true, if successful
     */
    public boolean maskValidate(String input, String mask)
    {
        // Walks the input, not the mask, so the mask must be at least as long as the input; #
        // needs a digit, A a letter, and any other mask character accepts anything, so 12B passes
        // ##A and 1B2 fails it.
        for (int j = 1; j <= input.length(); j++)
        {
            char i = input.charAt(j - 1);
            char m = mask.charAt(j - 1);

            switch ((int) m)
            {
            case (int) '#':
                if (!Character.isDigit(i))
                {
                    return false;
                }
                break;
            case (int) 'A':
                if (!Character.isLetter(i))
                {
                    return false;
                }
                break;
            default:
                break;
            }
        }

        return true;
    }

    /**
     * Checks the range for proper format.
     *
     * @param input Input Value
     * @return 0 if valid, 4 for more than one dash, 5 for a leading or
     *         trailing dash
     */
    public int rangeValidate(String input)
    {
        // Counts dashes as the length lost when they are removed.
        int i = input.length() - input.replace("-", "").length();

        // One dash is valid unless it is first or last, so -5 and 5- give 5 while 3-7 gives 0; two
        // or more dashes give 4, and no dash gives 0.
        if (i == 1)
        {
            if ((input.indexOf('-') == 0)
                    || (input.indexOf('-') == (input.length() - 1)))
            {
                return 5; // error message display in inputValueChanged()
            }
        }
        else if (i > 1)
        {
            return 4; // error message display in inputValueChanged()
        }

        return 0;
    }

    /**
     * checks on mask and its value.
     *
     * @param input Input Value
     * @param mask Mask Value
     * @param pos Field Positions
     */
    public void inputValidate(String input, String mask, int pos)
    {
        // The set length for this segment comes from data3; when it is blank, none of the checks
        // below run.
        int maskL = data3.get(1, pos + 1).toInt();
        int inputL = input.length();
        // isformat is true when the segment has a mask, so maskless segments skip maskValidate.
        boolean isformat = (data2.get(1, pos + 1).length() >= 1);

        if (data3.get(1, pos + 1).length() >= 1)
        {
            // An entry of exactly the set length only needs to fit the mask.
            if (inputL == maskL)
            {
                if (isformat && (!maskValidate(input, mask)))
                {
                    showErrorMaskMsg(1, input, mask, pos);
                    // Any failure here clears the whole field, including entries that already
                    // passed.
                    array_inputs.get(pos).setValue("");
                    return;
                }
            }
            else if (inputL < data3.get(1, pos + 1).toInt())
            {
                // A whole number such as 7 counts as numeric while 7.5 does not, which keeps
                // Integer.parseInt below away from decimals.
                boolean numericInput = isNumeric(input) && (input.indexOf('.') < 0);
                int numericMask = data2.get(1, pos + 1).toString()
                        .replace("#", "").length();

                // Short entries are accepted only when the mask holds no character other than #; a
                // mask such as A## gives error 2.
                if (numericMask != 0)
                {
                    showErrorMaskMsg(2, input, mask, pos);
                    array_inputs.get(pos).setValue("");
                    return;
                }

                // Short text that is not a whole number is checked against the mask as far as the
                // text goes.
                if (numericInput == false)
                {
                    if (isformat && !maskValidate(input, mask))
                    {
                        showErrorMaskMsg(1, input, mask, pos);
                        array_inputs.get(pos).setValue("");
                        return;
                    }
                }
                else
                {

                    // Left-pads the number with zeros to the set length, so with length 4 the
                    // entry 7 becomes 0007.
                    String inputFormat = String.format("%0" + maskL + "d",
                            Integer.parseInt(input));
                    // getID returns the field's current text; only the matching entry within it is
                    // padded.
                    String field = array_inputs.get(pos).getID();

                    // Only the entry, or the bound of a range entry, that equals this input is
                    // replaced by its padded form. The other entries and bounds stay as typed.
                    array_inputs.get(pos).setValue(
                            replaceEntry(field, input, inputFormat));
                }
            }
            else
            {
                // An entry longer than the set length gives error 3 and clears the field.
                showErrorMaskMsg(3, input, mask, pos);
                array_inputs.get(pos).setValue("");
            }
        }

    }

    /**
     * Replaces the first comma-separated entry, or range bound, equal to entry.
     *
     * @param field Field Value
     * @param entry Entry to replace
     * @param replacement New Entry
     * @return the field value with the entry replaced
     */
    private String replaceEntry(String field, String entry, String replacement)
    {
        // The -1 limit keeps trailing empty entries, so the commas are rebuilt exactly as typed.
        String[] entries = field.split(",", -1);
        StringBuilder result = new StringBuilder();
        boolean replaced = false;
        // Only the first match is replaced and later entries are copied unchanged; field 7,3-9
        // with entry 3 and replacement 0003 gives 7,0003-9.
        for (int k = 0; k < entries.length; k++)
        {
            if (k > 0)
            {
                result.append(',');
            }
            String value = entries[k];
            boolean range = ((value.length() - value.replace("-", "").length()) >= 1);

            // In a range only the bound that equals the entry is replaced. When both bounds are
            // the same text, only the first one is. A descending or equal range never gets here.
            if (!replaced && range)
            {
                // Only the first two dash-separated pieces are used as bounds.
                String range1 = Tools.field(value, "-", 1);
                String range2 = Tools.field(value, "-", 2);

                if (entry.equals(range1))
                {
                    value = replacement + "-" + range2;
                    replaced = true;
                }
                else if (entry.equals(range2))
                {
                    value = range1 + "-" + replacement;
                    replaced = true;
                }
            }
            else if (!replaced && value.equals(entry))
            {
                value = replacement;
                replaced = true;
            }
            result.append(value);
        }
        // When a single dash-free field did not match the entry text, the whole value becomes the
        // replacement.
        if (!replaced && (entries.length == 1) && !field.contains("-"))
        {
            return replacement;
        }
        return result.toString();
    }

    /**
     * sets value.
     */
    @SuppressWarnings("unused")
    public void setOutput()
    {
        // Rebuilt on each call so values from an earlier run do not linger; position i + 1 of each
        // array belongs to segment i.
        val_inputs = new EDynArray();
        by_inputs = new EDynArray();
        num_format = new EDynArray();

        for (int i = 0; i < array_inputs.size(); i++)
        {
            // Only the first value of each input's value array is sent.
            val_inputs.set(1, i + 1, array_inputs.get(i).getValue().get(1, 1)
                    .toString());
        }

        for (int i = 0; i < array_by_inputs.size(); i++)
        {
            // The BY steps are copied the same way, one per segment.
            by_inputs.set(1, i + 1, array_by_inputs.get(i).getValue().get(1, 1)
                    .toString());
        }

        for (int i = 1; i <= array_inputs.size(); i++)
        {
            // A segment is flagged numeric when its mask has no character other than #, including
            // an empty mask; countData uses the flag to choose number or letter ranges, and it is
            // passed as argument 7.
            int numeric = data2.get(1, i).toString().replace("#", "").length();

            if (numeric == 0)
            {
                num_format.set(1, i, true);
            }
            else
            {
                num_format.set(1, i, false);
            }
        }
    }

    /**
     * Gets the parameter list.
     *
     * @return the parameter list
     */
    protected EDynArray getParameterList()
    {
        // Positions match the subroutine arguments set in printLabel; positions 4, 5 and 7 hold
        // the arrays made by setOutput, which must run before this.
        EDynArray params = new EDynArray();
        params.set(1, br); // Branch
        params.set(2, format_input.getID()); // Format
        params.set(3, copies_input.getID()); // Copies
        params.set(4, by_inputs); // By
        params.set(5, val_inputs); // Data
        params.set(6, array_inputs.size()); // Data Inputs
        params.set(7, num_format); // Data Format
        return params;
    }

    /**
     * Asks for confirmation when the label count exceeds the configured
     * limits.
     *
     * @return true, if the labels may be printed
     */
    protected boolean printLabels()
    {
        // countData also runs setOutput, so this call fills the arrays that getParameterList reads
        // later.
        int totalValue = countData();
        EDynArray label_control = Tools.readControlRecord("LABEL.QTY.CONTROL");
        String msg = "You are about to print " + totalValue + " Labels." + "\n"
                + "Do you want to continue?";
        int result;

        // A missing control record counts as having no limits, since both thresholds then read
        // blank.
        if (label_control == null)
        {
            label_control = new EDynArray();
        }

        // The limit in subvalue 2 is checked first and, when exceeded, asks Cancel or Continue; a
        // blank limit is skipped.
        if ((totalValue > label_control.toInt(1, 1, 2))
                && (!label_control.toString(1, 1, 2).equals("")))
        {
            result = EclipseOptionPane.showOptionDialog("continue", this, msg,
                    "Labels Printing", EclipseOptionPane.QUESTION_MESSAGE,
                    new String[] { "Cancel", "Continue" }, new char[] { 'C',
                            'N' }, 0);

            // Any result other than 1, the index of Continue, stops printing.
            if (result != 1)
            {
                return false;
            }
        }
        else if ((totalValue > label_control.toInt(1, 1, 1))
                && (!label_control.toString(1, 1, 1).equals("")))
        {
            // The limit in subvalue 1 asks Yes or No; with limits 100 and 500, 600 labels get the
            // first dialog, 200 labels this one and 50 labels none.
            result = EclipseOptionPane.showConfirmDialog("conform", this,
                    "Do you really want to print " + totalValue + " Labels?",
                    "Labels Printing", EclipseOptionPane.YES_NO_OPTION);
            // Any answer but Yes stops printing.
            if (result != EclipseOptionPane.YES_OPTION)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Counts the data.
     *
     * @return the count of data
     */
    @SuppressWarnings("unused")
    protected int countData()
    {
        // setOutput fills num_format, which decides below whether a range counts numbers or
        // letters.
        setOutput();
        // The total starts at the copies count and is multiplied by each segment's entry count, so
        // copies 2, a segment 1-10 BY 3 and a segment A-C,X with BY 1 give 2 times 4 times 4,
        // which is 32.
        int count = Tools.uniInt(copies_input.getID());

        for (int i = 0; i < array_inputs.size(); i++)
        {
            // countArray adds up the labels of all entries in this segment.
            int countArray = 0;
            // Each comma-separated entry of a field is counted on its own and the counts are added.
            for (String value : array_inputs.get(i).getID().split(","))
            {
                boolean range = ((value.length() - value.replace("-", "").length()) >= 1);

                if (range)
                {
                    if (num_format.get(1, i + 1).toBoolean())
                    {
                        int start = Tools.uniInt(Tools.field(value, "-", 1));
                        int end = Tools.uniInt(Tools.field(value, "-", 2));
                        // Both branches read the segment's own BY field as the step.
                        int plus = Math.max(1, Tools.uniInt(array_by_inputs.get(i).getID()));

                        // Each range counts every step from start to end inclusive, so 1-10 BY 3
                        // gives 1, 4, 7 and 10, which is 4 labels. A BY value below 1 is counted
                        // as 1, so j always grows.
                        for (int j = start; j <= end; j = j + plus)
                        {
                            countArray++;
                        }
                    }
                    else
                    {
                        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                        // Letter bounds become positions in A to Z, so A-E BY 2 counts A, C and E,
                        // which is 3 labels.
                        int start = alphabet.indexOf(Tools.field(value, "-", 1));
                        int end = alphabet.indexOf(Tools.field(value, "-", 2));
                        int plus = Math.max(1, Tools.uniInt(array_by_inputs.get(i).getID()));

                        for (int j = start; j <= end; j = j + plus)
                        {
                            countArray++;
                        }
                    }
                }
                else
                {
                    // A single entry counts as one label.
                    countArray++;
                }
            }

            // A blank segment still counts one entry, since splitting empty text gives one empty
            // entry, so it leaves the product unchanged.
            count = count * countArray;
        }

        return count;
    }

    /**
     * Gets the branch name.
     *
     * @return the branch name
     */
    public String getBranchName()
    {
        // Attribute 1 of the TERRITORY record for the branch is taken as the name shown in the
        // branch field.
        EDynArray name = Tools.readRecord("TERRITORY", br);
        return name.get(1).toString();
    }

    /**
     * Checks if is numeric.
     *
     * @param s String
     *
     * @return true, if is numeric
     */
    public boolean isNumeric(String s)
    {
        // Accepts an optional sign, digits and at most one decimal point followed by at least one
        // digit: 12, -3 and .5 match, while 5. and empty text do not.
        return s.matches("[-+]?\\d*\\.?\\d+");
    }

    /** The stores the name of the class. */
    private static final String CLASS_NAME = AutomaticCashReceiptsOptions.class
            .getName();

    /** The Constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /** The menus. */
    private EMenu[] menus;
}
