/*
 * A Swing dialog pane that asks for a pack or unpack quantity for one product, can also ask for a
 * master-carton package count and type, and can print product labels. The chosen constructor sets
 * qtyOption, labelOption and masterPackMode, and initContent builds panels, buttons and the title
 * from those flags. When labels are on, frameOpened calls initLabels, which uses the fields
 * created in initContent and fills the UDPrintData record through PACK.INIT.LABELS. Input changes
 * and button presses update packQty, pckgCnt, pckgType and the print record before calling
 * closeWindow. The caller then reads the results through the getters; a pack quantity of -1 means
 * Cancel was pressed.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.ProductImageViewer;
import com.obnedor.reports.HoldfileDownloadDialog;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The three mode flags set by the constructors decide the layout, the buttons, the title, and when
 * inputValueChanged closes the window on its own.
 */
@SuppressWarnings("serial")
public class CartonProductLabels extends ContentPane implements ActionListener, InputChangeListener {

    /**
     * data attribute positions for UD.DOC.PRINT
     */
    public static class UDPrintData {

        /**
         * These are 1-based attribute positions in the UD.DOC.PRINT dynamic array. No constant
         * names position 9.
         */
        public static final int OID = 1;
        public static final int GEN = 2;
        public static final int ORIG_GEN = 3;
        public static final int LED_REC = 4;
        public static final int LD_REC = 5;
        public static final int LDID = 6;
        public static final int ORIG_LDID = 7;
        public static final int UID = 8;
        public static final int LABEL_QTY = 10;
        public static final int UQTY = 11;
        public static final int UFORMAT = 12;
        public static final int FORMAT = 13; // Format ID;
        public static final int LDIDS = 14;
        public static final int CTN_OID = 15;
        public static final int TYPE = 16;
        public static final int RCV_MODE = 17;
        public static final int CUS_REC = 18;
        public static final int CUSS_REC = 19;
        public static final int QTY = 20;
        public static final int CALLED_FROM = 21;
        public static final int PRT_SELECTIONS = 22;
        public static final int FORMAT_ID = 23;
        public static final int PICK_CONF = 24;
        public static final int TOTAL_PKG_QTY = 25;
        public static final int QSIGN = 26;
        public static final int MODE = 27;
        public static final int FORMATS = 28;
        public static final int SUBR_NAME = 29;
        public static final int FORM = 30;
        public static final int DDE_SUBR = 31;
        public static final int AUTH_KEY = 32;
        public static final int CTN_DATA = 33;
        public static final int TOT_PRT = 34;
        public static final int ISPEC = 35;
        public static final int QTYP = 36;

        /**
         * These are selection codes for the PRT_SELECTIONS attribute.
         */
        public static final int PRT_SELECTION_CURRENT_ITEM = 1;
        public static final int PRT_SELECTION_ALL_ITEMS = 2;
        public static final int PRT_SELECTION_ORDER_ONLY = 3;

        /**
         * Holds the whole record; get returns the sub-array at one attribute position.
         */
        EDynArray data;

        public UDPrintData() {
            data = new EDynArray();
        }

        /**
         * Wraps a raw value, such as a subroutine return argument, by loading it through setValue.
         */
        public UDPrintData(Object data) {
            this.data = new EDynArray();
            this.data.setValue(data);
        }

        public void set(int field, Object value) {
            data.set(field, value);
        }

        public EDynArray get(int field) {
            return data.get(field);
        }

        public EDynArray getValue() {
            return data;
        }

        public void setValue(Object o) {
            data.setValue(o);
        }
    }

    /**
     * The print record passed to each subroutine and replaced by the record each one returns.
     */
    private UDPrintData data = new UDPrintData();

    private NumberInput labelQtyField;
    private NumberInput packQtyField;
    /**
     * pckgCntField and pckgTypeField are created only in master pack mode and stay null otherwise,
     * so every use of them is guarded by masterPackMode.
     */
    private NumberInput pckgCntField;

    /**
     * packQty is the result read by the caller and is set to -1 on Cancel. availQty is the upper
     * limit checked when the pack quantity is typed in.
     */
    private int packQty = 0;
    private int availQty = 0;
    private String productID;
    private String pckgCnt;
    private InputField docLabel, descField, pckgTypeField;
    private String productDesc;
    private String pckgType;
    private boolean pack;
    private boolean labelOption;
    private boolean qtyOption;
    private boolean masterPackMode;
    private boolean showImageViewer;
    /**
     * Labels per pack. When it is above 1, a new pack quantity recomputes the label quantity
     * through UD.DOC.PRINT.GET.DISP instead of copying the pack quantity.
     */
    private int printPer = 1; // set from PACK.INIT.LABELS
    private ProductImageViewer imageViewer;

    /**
     * Same value as UDPrintData.PRT_SELECTION_CURRENT_ITEM.
     */
    public static final int PRT_SELECTION_CURRENT_ITEM = 1;

    private static final String CLASS_NAME = CartonProductLabels.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Pack/Unpack Mode
     */
    public CartonProductLabels(String productDesc, int availQty, int packQty, boolean pack, String productID) {
        // Quantity panel only. No label data is set, so the print record stays empty.
        qtyOption = true;
        labelOption = false;
        this.pack = pack;
        this.productDesc = productDesc;
        this.productID = productID;
        this.availQty = availQty;
        this.packQty = packQty;
        this.masterPackMode = false;
    }

    /**
     * Master Carton Pack/Unpack Mode
     */
    public CartonProductLabels(String productDesc, int availQty, int packQty, boolean pack, String productID, String pckgCnt, String pckgType) {
        // The pckgCnt and pckgType arguments become the starting values of the package count and
        // type fields.
        qtyOption = true;
        labelOption = false;
        this.pack = pack;
        this.productDesc = productDesc;
        this.productID = productID;
        this.availQty = availQty;
        this.packQty = packQty;
        this.pckgCnt = pckgCnt;
        this.pckgType = pckgType;
        this.masterPackMode = true;
    }

    /**
     * Label Printing only No packing Quantity options
     *
     */
    public CartonProductLabels(String productDesc, int packQty, String branch, String oid, int gen, String productID, String format, String ldid) {
        // Label panel only. pack is forced true and availQty equals packQty. productID and packQty
        // are assigned before setLabelData because that method reads both fields.
        qtyOption = false;
        labelOption = true;
        pack = true;
        this.productDesc = productDesc;
        this.productID = productID;
        this.availQty = packQty;
        this.packQty = packQty;
        this.masterPackMode = false;
        setLabelData(branch, oid, gen, format, ldid);

    }

    /**
     * Pack & print labels
     */
    public CartonProductLabels(String productDesc, int availQty, int packQty, String branch, String oid, int gen, String productID, String format, String ldid) {

        // Both panels in pack mode. The field assignments must come before setLabelData, which
        // copies productID and packQty into the grouped item.
        qtyOption = true;
        labelOption = true;
        pack = true;
        this.productDesc = productDesc;
        this.productID = productID;
        this.availQty = availQty;
        this.packQty = packQty;
        this.masterPackMode = false;

        setLabelData(branch, oid, gen, format, ldid);
    }

    /**
     * Master Carton Pack & print labels
     */
    public CartonProductLabels(String productDesc, int availQty, int packQty, String branch, String oid, int gen, String productID, String format, String ldid, String pckgCnt, String pckgType) {
        // Both panels plus the master-carton package count and type rows.
        qtyOption = true;
        labelOption = true;
        pack = true;
        this.productDesc = productDesc;
        this.productID = productID;
        this.availQty = availQty;
        this.packQty = packQty;
        this.pckgCnt = pckgCnt;
        this.pckgType = pckgType;
        this.masterPackMode = true;

        setLabelData(branch, oid, gen, format, ldid);
    }

    /**
     * Builds the starting print record that PACK.INIT.LABELS completes. Only the first
     * dot-separated part of oid goes to OID, because the generation is stored separately from gen.
     */
    public void setLabelData(String branch, String oid, int gen, String format, String ldid) {
        // Set data
        // This assumes master oid without gen
        data.set(UDPrintData.OID, Tools.field(oid, ".", 1));
        data.set(UDPrintData.GEN, gen);
        data.set(UDPrintData.LDID, ldid);
        data.set(UDPrintData.ORIG_LDID, ldid);
        data.set(UDPrintData.QTYP, 1);
        data.set(UDPrintData.UFORMAT, format);
        data.set(UDPrintData.FORMAT, format);
        data.set(UDPrintData.TYPE, "P");

        // Grouped item data
        EDynArray groupedItm = new EDynArray(); // 8
        // Position 8,1,4 is never set. Position 8,1,6 holds packQty, which inputValueChanged
        // rewrites when printPer is above 1.
        groupedItm.set(1, 1, productID); // 8,1,1
        groupedItm.set(1, 2, "PACK.MAINT"); // 8,1,2
        groupedItm.set(1, 3, oid); // 8,1,3
        groupedItm.set(1, 5, branch); // 8,1,5
        groupedItm.set(1, 6, packQty); // 8,1,6
        groupedItm.set(1, 7, "PROD.FORMATS"); // 8,1,7

        // The whole grouped array is stored under the UID attribute.
        data.set(UDPrintData.UID, groupedItm);
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {

        // set image viewer background to opaque
        if (showImageViewer) {
            imageViewer.setOpaque(true);
            imageViewer.setProduct(productID);
        }

        // Initialize label formats and quantities; close if that fails
        if (labelOption) {
            // A false result covers both a subroutine error message and an exception. Either way
            // the dialog closes without showing the print panel.
            if (!initLabels()) {
                closeWindow();
            }
        }

    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // Dispatches on the source field. Each branch either moves focus to the next input or
        // closes the window when no further input is needed in the current mode.
        Object src = evt.getSource();
        String newVal = evt.getNewID();
        String oldVal = evt.getOldID();
        if (src.equals(packQtyField)) {
            // Rejects quantities above availQty and restores the old value. For example, with
            // availQty 10, typing 12 shows the error and puts back the prior entry.
            if (Tools.uniInt(newVal) > availQty) { // Pack more than affected items
                String msg = " quantity exceeds amount needed to ";
                // Builds "Pack quantity exceeds amount needed to pack." or the matching unpack
                // text.
                msg = (pack) ? "Pack" + msg + "pack." : "Unpack" + msg + "unpack.";
                EclipseOptionPane.showErrorMessage("invalid_qty", this, msg);
                packQtyField.setID(oldVal);
                packQtyField.requestFocus();
            } else if (labelOption) {
                // When printPer is above 1, the new quantity goes into grouped item 8,1,6 and the
                // subroutine derives the label count. Otherwise the label count equals the pack
                // quantity, so entering 5 gives 5 labels.
                if (printPer > 1) {
                    EDynArray uid = data.get(UDPrintData.UID);
                    uid.set(1, 6, newVal);
                    data.set(UDPrintData.UID, uid);
                    setLabelQtyDefault();
                } else {
                    labelQtyField.setID(newVal);
                }
                // In master mode the package count is entered next. Otherwise focus moves to the
                // label quantity.
                if (masterPackMode) {
                    pckgCntField.requestFocus();
                } else {
                    labelQtyField.requestFocus();
                }
            } else { // populate and return
                // Quantity-only mode: an empty entry or "0" keeps focus on the field. Any other
                // value is stored and closes the window, except in master mode, where count and
                // type are still needed.
                if (newVal.isEmpty() || newVal.equals("0")) {
                    packQtyField.requestFocus();
                }
                else {
                    packQty = Tools.uniInt(newVal);
                    if (!masterPackMode) {
                        closeWindow();
                    }
                }
            }
        } else if (src.equals(pckgCntField)) {
            // The count is kept as raw text. A count of "0" skips the package type; in
            // quantity-only mode it closes the window at once.
            pckgCnt = newVal;
            if (newVal.equals("0")) {
                if (!labelOption) {
                    closeWindow();
                }
            }
            else {
                pckgTypeField.requestFocus();
            }
        } else if (src.equals(pckgTypeField)) {
            // Package type is the last master-mode input, so quantity-only mode closes here.
            pckgType = newVal;
            if (!labelOption) {
                closeWindow();
            }
        } else if (src.equals(docLabel)) {
            // A new format needs its subroutine, form and auth key reloaded, and the default label
            // count recalculated.
            data.set(UDPrintData.FORMAT, newVal);
            displayLabelData();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The commands compared here match the button captions built in initContent. "Print" and
        // "Print and Pack" both fall into the startsWith branch.
        String cmd = event.getActionCommand();

        if (cmd.equals("Pack Only") || cmd.equals("Pack") || cmd.equals("Unpack")) {
            // The quantity field is read when the button is pressed, so the value typed is used
            // even if no change event has stored it yet.
            packQty = Tools.uniInt(packQtyField.getID());
            closeWindow();
        } else if (cmd.startsWith("Print")) {
            packQty = Tools.uniInt(packQtyField.getID());
            // The window stays open when printLabels returns false, which happens on an
            // authorization failure or a declined confirmation.
            if (printLabels()) {
                closeWindow();
            }
        } else if (cmd.equals("Cancel")) {
            // -1 tells the caller through getPackQty that nothing should be packed.
            packQty = -1;
            closeWindow();
        }
    }

    public int getPackQty() {
        return packQty;
    }

    /**
     * Returns the raw text, which is null in non-master modes unless the field was edited.
     */
    public String getPckgCnt() {
        return pckgCnt;
    }

    public String getPckgType() {
        return pckgType;
    }

    @SuppressWarnings("deprecation")
	protected boolean printLabels() {
        // Label count to print, read from the label quantity field.
        int totalValue = Tools.uniInt(labelQtyField.getID());
        // Get the auth key to dispatch this command
        String auth_key = data.get(UDPrintData.AUTH_KEY).toString();
        if (!auth_key.equals("")) {
            if (!Authorization.checkKey(auth_key)) {
                EclipseOptionPane.showAuthorizationError(this);
                return false;
            }
        }

        // Attribute 1,1,1 is a confirm threshold and 1,1,2 a higher warning threshold, with the
        // higher one checked first. A missing record becomes an empty array, which turns both
        // checks off because empty thresholds are skipped.
        EDynArray label_control = Tools.readControlRecord("LABEL.QTY.CONTROL");
        if (label_control == null) {
            label_control = new EDynArray();
        }

        // Example with thresholds 50 and 200: 250 labels shows the Cancel/Continue dialog, and 120
        // labels shows the yes/no confirmation instead.
        if ((totalValue > label_control.toInt(1,1,2)) && !label_control.toString(1,1,2).equals("")) {
            int opt;
            String msg = "You are about to print " + totalValue + " Labels.\nDo you want to continue?";
            opt = EclipseOptionPane.showOptionDialog("continue", this, msg, "Labels Printing",
                    EclipseOptionPane.QUESTION_MESSAGE, new String[]{"Cancel", "Continue"}, new char[]{'C', 'N'}, 0);
            // Index 1 is the "Continue" choice. Cancel or closing the dialog returns false.
            if (opt != 1) {
                return false;
            }
        } else if ((totalValue > label_control.toInt(1,1,1)) && !label_control.toString(1,1,1).equals("")) {
            int opt = EclipseOptionPane.showConfirmDialog("conform", this, "Do you really want to print " + totalValue + " Labels?", "Labels Printing", EclipseOptionPane.YES_NO_OPTION);
            if (opt != EclipseOptionPane.YES_OPTION) {
                return false;
            }
        }
        try {
            // Argument 0 is the record, 1 the selection text and 2 the label count. Argument 4
            // comes back as either a document id or a list of print jobs, depending on FORM.
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.UD.DOC.PRINT.ONE", 5);
            sub.setArg(0, data.getValue());
            sub.setArg(1, "Current Item Only");
            sub.setArg(2, totalValue);
            sub.call();

            String form = data.get(UDPrintData.FORM).toString();

            if (form.equalsIgnoreCase("DOWNLOAD")) {
                String doc_id = sub.getArg(4);
                // A leading "DOC#" is removed so only the id goes into the hold file name.
                if (doc_id.startsWith("DOC#")) {
                    doc_id = doc_id.substring(4);
                }
                HoldfileDownloadDialog hd = new HoldfileDownloadDialog(this, "&HOLD&," + doc_id, 1);
                // The hold file is marked for deletion after it downloads.
                hd.setShouldDelete(true);
                hd.startDownload();
                EclipseOptionPane.showMessageDialog("f3", this, "Download Complete.", getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);

            } else {
                // Returned layout: attribute 1 holds job ids, 2 document names and 3 descriptions,
                // with one value position per job. Each job asks the user for a printer, and the
                // "printer.tray" answer is split into the printer and the tray.
                EDynArray printInfo = new EDynArray(sub.getArg(4));
                int count = printInfo.dcount( 1);
                for (int i = 1; i <= count; i++) {
                    String jobID = printInfo.toString(1, i);
                    String document = printInfo.toString(2, i);
                    String desc = printInfo.toString(3, i);
                    ReportPrintJob job = new ReportPrintJob(jobID);
                    job.setDeleteDocument("1");
                    job.setForm(document);
                    job.setBlockOnPrint(true);
                    String result = ReportPrintJob.selectSystemPrinter(this, document, "", false, false, -1, false, desc);
                    job.setPrinterID(Tools.field(result, ".", 1));
                    job.setTray(Tools.field(result, ".", 2));
                    job.print(this);
                }
                // Only a FORM of "None" or empty gets a completion message, since the other forms
                // already showed a print dialog.
                if (form.equalsIgnoreCase("None") || form.equals("")) {
                    EclipseOptionPane.showMessageDialog("f3", this, "Processing Complete...", getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (Exception ex) {
            String msg = "There was an error printing labels.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
        return true;
    }

    @SuppressWarnings("deprecation")
	private boolean initLabels() {
        try {
            // Argument 0 is the record in and out, 1 the label quantity, 2 the printPer value and
            // 3 an error message, which is empty on success.
            EclipseSubroutine sub = new EclipseSubroutine("PACK.INIT.LABELS", 4);
            sub.setArg(0, data.getValue());
            sub.call();

            String errMsg = sub.getArg(3);
            if (errMsg.isEmpty()) {

                // The returned record replaces the local one, so FORMATS and FORMAT now hold
                // server values.
                data.setValue(sub.getArg(0));

                // Get the valid data and initialize the input field
                EDynArray val = data.get(UDPrintData.FORMATS).raise(1).get(1);
                docLabel.setValidation(new DataValidation(val, val));
                // Set the Default Format
                docLabel.setValue(data.get(UDPrintData.FORMAT).toString());
                // Fills ISPEC, SUBR_NAME, FORM, DDE_SUBR and AUTH_KEY for the default format
                // before anything can be printed.
                updateFormat();

                // Initialize default values
                packQtyField.setID("" + packQty);

                // A positive returned label count wins; otherwise the label count defaults to
                // packQty. For example, a returned 0 with packQty 6 gives 6.
                int labelQty = Tools.uniInt(sub.getArg(1));
                if ((labelQty + 0) > 0) {
                    labelQtyField.setValue("" + labelQty);
                } else {
                    labelQtyField.setValue("" + packQty);
                }
                // printPer stays 1 when a nonzero packQty already equals the returned label count.
                // For example, 4 and 4 keep 1, while 4 and 8 take argument 2.
                if ((packQty != 0) && (packQty == labelQty)) {
                    // Label quantity already matches the pack quantity
                } else {
                    printPer = Tools.uniInt(sub.getArg(2));
                }

                if (packQty > 0) {
                    labelQtyField.requestFocus();
                }
                return true;
            }

            // show error message
            EclipseOptionPane.showErrorMessage("error", this, errMsg);

        } catch (Exception ex) {
            String msg = "There was an error initializing label printing.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }

        // Reached after an error message or an exception, so frameOpened closes the window.
        return false;
    }

    @Override
    public void initContent() {
        // Attribute 1,1,1 of PROD.IMAGE.VIEWER turns the viewer on, and only in pack mode. A
        // missing record becomes an empty array.
        EDynArray imageViewerControl = Tools.readControlRecord("PROD.IMAGE.VIEWER");
        if (imageViewerControl == null) {
            imageViewerControl = new EDynArray();
        }
        showImageViewer = pack & imageViewerControl.toBoolean(1,1,1);
        // The viewer is always created but is only added to the layout when showImageViewer is
        // true.
        imageViewer = new ProductImageViewer(this, false, false, false);
        imageViewer.setPreferredSize(new Dimension(imageViewer.getPreferredSize().width, 200));
        descField = new InputField("ProductDesc", null, 100, true);
        descField.setEditable(false);
        descField.setDisplayString(productDesc);
        packQtyField = new NumberInput("PackQty");
        packQtyField.addInputChangeListener(this);

        if (masterPackMode) {
            // The package type list from this control record is the field's validation data. A
            // missing record becomes an empty list.
            EDynArray packageTypes = Tools.readControlRecord("PACKAGE.TYPES");
            if (packageTypes == null) {
                packageTypes = new EDynArray();
            }

            pckgTypeField = new InputField("pckgType", new DataValidation(packageTypes, packageTypes, packageTypes), -1, true);
            pckgTypeField.addInputChangeListener(this);
            pckgTypeField.setValue(pckgType);

            pckgCntField = new NumberInput("pckgCnt");
            pckgCntField.addInputChangeListener(this);
            pckgCntField.setValue(pckgCnt);
        }

        // Main Panel including Packing panel and Label
        JPanel panel = new JPanel(new GridLayout((qtyOption && labelOption ? 2 : 1), 1, 5, 5));
        if (qtyOption) {
            // Product and Packing panel
            JPanel packPanel = new JPanel(new GridBagLayout());
            packPanel.setBorder(BorderFactory.createTitledBorder((pack) ? "Pack Quantity" : "Unpack Quantity"));
            GridBagConstraints gbc = Tools.createConstraints();

            //Row 1
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.weightx = .12;
            packPanel.add(new JLabel("Product"), gbc);

            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridwidth = 4;
            gbc.weightx = 1;
            packPanel.add(descField, gbc);

            //Row 2
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 0;
            packPanel.add(new JLabel("Quantity"), gbc);

            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.weightx = .30;
            packPanel.add(packQtyField, gbc);

            gbc.gridx = 2;
            gbc.gridy = 1;
            gbc.gridwidth = 2;
            gbc.weightx = 1;
            packPanel.add(new JLabel(" "), gbc);

            if (masterPackMode) {
                //Row 3
                gbc.gridx = 0;
                gbc.gridy = 2;
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.weightx = 0;
                packPanel.add(new JLabel("Package Count"), gbc);

                gbc.gridx = 1;
                gbc.gridy = 2;
                gbc.gridwidth = 1;
                gbc.weightx = .30;
                packPanel.add(pckgCntField, gbc);

                gbc.gridx = 2;
                gbc.gridy = 2;
                gbc.gridwidth = 2;
                gbc.weightx = 1;
                packPanel.add(new JLabel(" "), gbc);

                //Row 4
                gbc.gridx = 0;
                gbc.gridy = 3;
                gbc.gridwidth = 1;
                gbc.weightx = .12;
                packPanel.add(new JLabel("Package Type"), gbc);

                gbc.gridx = 1;
                gbc.gridy = 3;
                gbc.gridwidth = 4;
                gbc.weightx = 1;
                packPanel.add(pckgTypeField, gbc);
            }

            panel.add(packPanel);
        }

        if (labelOption) {

            // Get the valid data and initialize the input field
            EDynArray val = data.get(UDPrintData.FORMATS).raise(1).get(1);
            docLabel = new InputField("docLabel", new DataValidation(val, val), -1, true);
            docLabel.setPreferredWidth(20);
            docLabel.addInputChangeListener(this);

            labelQtyField = new NumberInput("LabelQty");
            labelQtyField.addInputChangeListener(this);

            JPanel printPanel = new JPanel(new GridBagLayout());
            printPanel.setBorder(BorderFactory.createTitledBorder("Print Product Labels"));

            GridBagConstraints gc = Tools.createConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.gridwidth = 1;
            gc.weightx = 0;
            // descField is added here only when no pack panel exists, because a Swing component
            // can belong to only one parent.
            if (!qtyOption) {
                printPanel.add(new JLabel("Product"), gc);

                gc.gridx = 1;
                gc.gridy = 0;
                gc.gridwidth = 4;
                gc.weightx = 1;
                printPanel.add(descField, gc);
            }
            // label format
            gc.gridx = 0;
            // gridy starts at 0, so the format is on row 1 and the quantity on row 2. Row 0 stays
            // empty when the pack panel holds the product.
            gc.gridy++;
            gc.gridwidth = 1;
            gc.weightx = 0;
            printPanel.add(new JLabel("Label Format"), gc);

            gc.gridx = 1;

            gc.gridwidth = 4;
            gc.weightx = 1;
            printPanel.add(docLabel, gc);

            gc.gridx = 0;
            gc.gridy++;
            gc.gridwidth = 1;
            gc.weightx = 0;
            printPanel.add(new JLabel("Label Quantity"), gc);

            gc.gridx = 1;
            gc.gridwidth = 1;
            gc.weightx = .25;

            printPanel.add(labelQtyField, gc);

            gc.gridx = 2;
            gc.gridwidth = 2;
            gc.weightx = 1;
            printPanel.add(new JLabel(" "), gc);

            panel.add(printPanel);
        }

        // Buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // The captions set here are the strings that actionPerformed compares.
        if (qtyOption && labelOption) {
            buttonPanel.add(new EButton("print", "Print and Pack", 'P', this));
            buttonPanel.add(new EButton("pack", (pack) ? "Pack Only" : "Unpack", 'A', this));
        } else if (labelOption) { // print only
            buttonPanel.add(new EButton("print", "Print", 'P', this));
        } else if (qtyOption) {
            buttonPanel.add(new EButton("pack", (pack) ? "Pack" : "Unpack", 'A', this));
        }
        buttonPanel.add(new EButton("cancel", "Cancel", 'C', this));

        // Setup Main Panel
        setLayout(new BorderLayout());
        if (labelOption && qtyOption) {
            setTitle("Carton Packing Quantity and Product Label Printing");
        } else if (qtyOption) {
            setTitle("Carton Packing Quantity");
        } else {
            setTitle("Carton Product Label Printing");
        }
        add(panel, BorderLayout.NORTH);
        // Without the viewer, the CENTER region stays empty between the input panels and the
        // buttons.
        if (showImageViewer) {
            add(imageViewer, BorderLayout.CENTER);
        }
        add(buttonPanel, BorderLayout.SOUTH);

    } // end of init

    private void displayLabelData() {
        // updateFormat must run first so the subroutine sees the details of the new format when
        // recomputing the label count.
        updateFormat();
        // Update the displayValue String of the DocLabel InputField
        docLabel.setValue(data.get(UDPrintData.FORMAT).toString());
        setLabelQtyDefault();
    }

    private void setLabelQtyDefault() {
        try {
            // Argument 2 returns the label quantity and argument 3 an error message. On success
            // the returned record replaces the local one.
            EclipseSubroutine sub = new EclipseSubroutine("UD.DOC.PRINT.GET.DISP", 4);
            sub.setArg(0, data.getValue());
            sub.setArg(1, "Current Item Only");
            sub.call();

            String errMsg = sub.getArg(3);
            if (errMsg.equals("")) {
                data.setValue(sub.getArg(0));
                labelQtyField.setID(sub.getArg(2));
            } else {
                EclipseOptionPane.showErrorMessage("DisplayError", this, errMsg);
            }

        } catch (Exception ex) {
            String msg = "There was an error getting total Qty Value.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * This splits the record to get the data for the selected format
     */
    private void updateFormat() {
        // In the raised FORMATS list, attribute 1 is format ids, 2 subroutine name, 3 ispec, 4
        // form, 5 DDE subroutine and 6 auth key, with one value column per format.
        String format = data.get(UDPrintData.FORMAT).toString();
        EDynArray formats = data.get(UDPrintData.FORMATS).raise(1);
        int pos = Tools.locate(format, formats, 1, 0);

        // An unknown format falls back to the first column. For example, "B" in the list "A","B"
        // gives column 2, and "Z" gives column 1.
        if (pos < 1) {
            pos = 1;
        }
        String ispec = formats.toString(3, pos);
        data.set(UDPrintData.ISPEC, ispec);
        String subr_name = formats.toString(2, pos);
        String form = formats.toString(4, pos);
        String dde_subr = formats.toString(5, pos);
        String auth_key = formats.toString(6, pos);
        data.set(UDPrintData.SUBR_NAME, subr_name);
        data.set(UDPrintData.FORM, form);
        data.set(UDPrintData.DDE_SUBR, dde_subr);
        data.set(UDPrintData.AUTH_KEY, auth_key);
    }
}
