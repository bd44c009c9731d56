/*
 * Looks up rebate detail for one purchase order and lets the user update it, import or export it
 * as CSV, or open the order itself, with every data operation done by a named host subroutine call
 * through EclipseSubroutine. A P/O typed into poInput fires inputValueChanged, and getData then
 * fills the shared data array and the four value labels. Menu commands reach actionPerformed by
 * their label text. Update, import and the order screen all call getData afterwards so the labels
 * show the new state. The lock on the current P/O is released before the order screen opens and
 * when the window closes, and the inner FileSelectionDialog asks for the file path used by import
 * and export.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.FileRegistry;
import com.obnedor.FileUtils;
import com.obnedor.Tools;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OrderEntry;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/**
 * Content pane that also listens to its own P/O input field. A P/O can be passed in at
 * construction and is loaded when the frame opens.
 */
public class DetailRebateMaintenance extends ContentPane implements InputChangeListener {
    public DetailRebateMaintenance() {
        this("");
    }
    public DetailRebateMaintenance(String initPo) {
        this.initPo = initPo;
    }

    /**
     * An empty new ID only blanks the labels and makes no host call. Any other ID reloads the
     * figures.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getNewID().equals("")) {
            clearAll();
        }
        else {
            getData(true);
        }
    }

    protected void clearAll() {
        poValueLabel.setText("");
        detailLabel.setText("");
        poLabel.setText("");
        diffLabel.setText("");
        vendorLabel.setText("");
    }

    /**
     * Each branch matches the text of a menu item built in getExternalMenus, so renaming an item
     * there means changing the string here too.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("Exit")) {
            closeWindow();
        }
        else if (evt.getActionCommand().equals("View Order")) {
            viewEditOrder(true);
        }
        else if (evt.getActionCommand().equals("Edit Order")) {
            viewEditOrder(false);
        }
        else if (evt.getActionCommand().equals("Export Exceptions")) {
            exceptions();
        }
        else if (evt.getActionCommand().equals("Update")) {
            update();
        }
        else if (evt.getActionCommand().equals("Import")) {
            doImport();
        }
        else if (evt.getActionCommand().equals("Export")) {
            doExport(false);
        }
    }

    /**
     * Import sends the whole file as one string together with the current P/O ID. Any error text
     * the host returns in argument 2 is shown to the user.
     */
    protected void doImport() {
        FileSelectionDialog d = new FileSelectionDialog(true);
        String retVal = EclipseMainWindow.showDialog(this, d, true);
        if (retVal.equals("OK")) {
            if (!d.getFilePath().equals("")) {
                try {
                    String fileData = FileUtils.readFile(d.getFilePath());
                    // If readFile returns null, the subroutine is never called and no refresh
                    // happens.
                    if (fileData != null) {
                        EclipseSubroutine sub = new EclipseSubroutine("JAVA.DET.REBATE.IMPORT", 3);
                        sub.setArg(0, fileData);
                        sub.setArg(1, poInput.getID());
                        try {
                            sub.call();
                            String err = sub.getArg(2);
                            if (!err.equals("")) {
                                EclipseOptionPane.showErrorMessage("importErr", this, err);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        finally {
                            // Runs in finally, so the labels are refreshed even when the
                            // subroutine call throws.
                            getData(false);
                        }
                    }
                }
                catch (IOException e) {
                    String msg = "Could not open file: " + d.getFilePath();
                    String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                    LOGGER.error(msg, e, addlInfo);
                }
            }
        }
    }

    /**
     * The flag is passed straight to the export subroutine as argument 1. exceptions() passes true
     * and the Export menu passes false.
     */
    protected void doExport(boolean exception) {
        // With no P/O loaded, the method returns before the file dialog is shown.
        if (poInput.getID().equals("")) {
            return;
        }
        FileSelectionDialog d = new FileSelectionDialog(false);
        String retVal = EclipseMainWindow.showDialog(this, d, true);
        if (retVal.equals("OK")) {
            if (!d.getFilePath().equals("")) {
                String file = d.getFilePath();
                // The test ignores case, so "rebates.csv" stays as it is, while "rebates" becomes
                // "rebates.CSV".
                if (!file.toUpperCase().endsWith(".CSV")) {
                    file = file + ".CSV";
                }
                String fileName = file;
                EclipseSubroutine sub = new EclipseSubroutine("JAVA.DET.REBATE.EXPORT", 4);
                sub.setArg(0, poInput.getID());
                sub.setArg(1, exception);
                try {
                    sub.call();
                    String downloadData = sub.getArg(2);
                    String errMsg = sub.getArg(3);
                    // When the host returns an error, nothing is written, so an existing file at
                    // that path is left untouched.
                    if (!errMsg.equals("")) {
                        EclipseOptionPane.showErrorMessage("downloadErr", this, errMsg);
                    }
                    else {
                        try {
                            FileUtils.writeFile(fileName, downloadData);
                            // The file is opened only after the write succeeds, because a write
                            // failure jumps to the catch block.
                            FileRegistry.openFile(this, fileName);
                        }
                        catch (IOException iex) {
                            String msg = "There was an error writing to file :" + fileName;
                            EclipseOptionPane.showErrorMessage("downloadErr", this, msg);
                        }
                    }
                }
                catch (Exception ex) {
                    LOGGER.error(this, ex);
                }
            }
        }
    }

    /**
     * Two guards come before the host call: a general no-undo confirmation, then a second one when
     * the flag at data position (2,2) is false. Declining either one returns with no call and no
     * refresh.
     */
    protected void update() {
        if (poInput.getID().equals("")) {
            return;
        }
        int op = EclipseOptionPane.showConfirmDialog("confirmUpdate",
            this, "There is no undo to an update. Do you want to continue?",
            "Confirm Update", EclipseOptionPane.YES_NO_OPTION);
        if (op != EclipseOptionPane.YES_OPTION) {
            return;
        }
        if (!data.toBoolean(2, 2)) {
            op = EclipseOptionPane.showConfirmDialog("confirmZeroUpdate",
                this, "You are about to change the P/O cost to 0. Do you want to continue?",
                "Confirm Zero Update", EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.DET.REBATE.UPD", 3);
            sub.setArg(0, poInput.getID());
            // The same data value that picked the zero-cost warning is what the host receives as
            // the update value.
            sub.setArg(1, data.toString(2,2));
            sub.call();
            String err_msg = sub.getArg(2);
            if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("eer", this, err_msg);
            }
        }
        catch (Exception ex) {
            LOGGER.error(this, ex);
        }
        finally {
            // Reloads after success, error message or exception alike, so the screen matches what
            // the host now holds.
            getData(false);
        }
    }

    protected void exceptions() {
        doExport(true);
    }

    /**
     * The lock is released before OrderEntry opens on this P/O. Because the order dialog is modal,
     * getData runs only after it closes, so the labels pick up any edits made there.
     */
    protected void viewEditOrder(Boolean viewOnly) {
        releaseLock();
        OrderEntry oe=new OrderEntry("P", poInput.getID(), viewOnly.booleanValue());
        EclipseMainWindow.showDialog(this, oe, true);
        getData(false);
    }

    /**
     * The authorization check comes first, so an unauthorized user never triggers a host lookup.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        if (!Authorization.checkKey("POE.ALLOWED")) {
            EclipseOptionPane.showMessageDialog("poeNotAllowed", this, "You are not authorized for Purchase Order Entry!");
            closeWindow(false);
            return;
        }
        if (!initPo.equals("")) {
            poInput.setValue(initPo);
            getData(true);
        }
        else {
            // With no starting P/O, the pane is put into ID-only mode. getData switches this off
            // once a lookup succeeds.
            setIDOnly(true);
        }
    }

    /**
     * Argument 1 returns the record and argument 3 returns an error code, where empty means
     * success. The record is copied into data before the code is checked, so data is overwritten
     * on failure as well.
     */
    protected void getData(boolean onThread) {
        if (poInput.getID().equals("")) {
            return;
        }
        String po = poInput.getID();
        try {
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.DET.REBATE.GET", 4);
            sub.setArg(0, po);
            sub.call();
            data.setValue(sub.getArg(1));
            String errorCode = sub.getArg(3);
            if (errorCode.equals("")) {
                // Row 1 of the record holds the display values in the order vendor, detail value,
                // P/O value, difference.
                vendorLabel.setText(data.toString(1,1));
                detailLabel.setText(data.toString(1,2));
                poValueLabel.setText(data.toString(1,3));
                diffLabel.setText(data.toString(1,4));
                setIDOnly(false);
                poLabel.setText(poInput.getID());
            }
            else {
                // A "LOCKED" code gets its own message naming the P/O. Any other code is shown as
                // it was returned.
                if (errorCode.equals("LOCKED")) {
                    EclipseOptionPane.showErrorMessage("lockedPO", this, "P/O Number " + poInput.getID() + " is locked by another user");
                }
                else {
                    EclipseOptionPane.showErrorMessage("error", this, errorCode);
                }
                // On any error the input is emptied, the labels are cleared and focus goes back to
                // the P/O field, so the user can retry.
                poInput.setValue("");
                clearAll();
                poInput.requestFocus();
            }

        }
        catch (Exception ex) {
            LOGGER.error(this, ex);
        }
    }

    public void initContent() {
        vendorLabel = new JLabel("");
        detailLabel = new JLabel("");
        poValueLabel = new JLabel("");
        diffLabel = new JLabel("");
        vendorLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        detailLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        poValueLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        diffLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        // Validation of the P/O field. buildHeader sizes the lookup table's columns from the
        // returned rows.
        Validation val = new Validation("S:REBATE.DET.PO.VERF", "MCU") {
            public void buildHeader(EDynArray list) {
                // Display values come from position 3 of the list, or from position 2 when 3 is
                // empty. If both are empty, no header is built.
                EDynArray tbl_disp = list.get(3);
                if (tbl_disp.equals("")) {
                    tbl_disp = list.get(2);
                }
                if (tbl_disp.equals("")) {
                    return;
                }
                hdr_info = new EDynArray();
                // ct ends up as the largest per-row column count. For example, rows with 2, 3 and
                // 2 values give ct = 3.
                int ct = tbl_disp.dcount(1,1);
                int rows = list.dcount(1);
                for (int row=1; row<=rows; row++) {
                    ct = Math.max(ct, tbl_disp.dcount(1,row));
                }
                for (int col=1; col<=ct; col++) {
                    int width=0;
                    // Each column width is the longest text in that column over all rows, so
                    // values "ACME" and "Bolt Supply" give a width of 11.
                    for (int row=1; row<=rows;row++) {
                        width=Math.max(width, tbl_disp.toString(1,row,col).length());
                    }
                    // Only columns 1 and 2 get titles. Every column still gets a width in row 2 of
                    // hdr_info.
                    if (col==1) hdr_info.set(1,col, "PO#");
                    else if (col==2) hdr_info.set(1,col, "Vendor Name");
                    hdr_info.set(2,col, Integer.toString(width));
                }
            }
        };
        poInput = new InputField("poInput", val, 25, true);
        poInput.addInputChangeListener(this);
        poLabel = new JLabel();
        // The form uses two columns: fixed-width captions at weightx 0 on the left, stretching
        // values at weightx 1 on the right.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy=0;
        gc.gridwidth = 1;
        p.add(new JLabel("P/O Number"), gc);
        gc.gridx++;
        gc.weightx=1;
        p.add(poInput, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 1;
        gc.gridwidth = 2;
        p.add(new JSeparator(JSeparator.HORIZONTAL), gc);
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridwidth = 1;
        gc.gridy++;
        p.add(new JLabel("Vendor"), gc);
        gc.gridx++;
        gc.weightx=1;
        p.add(vendorLabel, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0;
        p.add(new JLabel("Detail Value"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(detailLabel, gc);
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("P/O Value"), gc);
        gc.gridx++;
        gc.weightx=1;
        p.add(poValueLabel, gc);
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        // An empty caption holds the left cell so that this separator sits only under the value
        // column, above Difference.
        p.add(new JLabel(""), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(new JSeparator(JSeparator.HORIZONTAL), gc);
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Difference"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(diffLabel, gc);
        p.setBorder(BorderFactory.createTitledBorder(""));

        setLayout(new BorderLayout());
        add(p, BorderLayout.CENTER);
        EclipseStatusBar bar = new EclipseStatusBar();
        // The status bar shows the P/O number, which getData fills in only after a successful
        // lookup.
        bar.add("P/O#: ", poLabel);
        add(bar, BorderLayout.SOUTH);
        setTitle("Rebate Detail Maintenance");
    }

    /**
     * Always allows the close. releaseLock catches and logs its own failures, so a failed unlock
     * never blocks closing.
     */
    public boolean windowCloseAllowed() {
        releaseLock();
        return true;
    }

    public Component[] getExternalMenus() {
        // Two menus: File holds Update, Export, Import and Exit, and Edit holds the two order
        // views and the exceptions export.
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Update", 'U', KeyEvent.VK_U, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Export", 'E', KeyEvent.VK_P, this, true, true);
        menus[0].addItem("Import", 'I', KeyEvent.VK_I, this, true, true);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        menus[1] = new EMenu("Edit", 'F', this, this);
        menus[1].addItem("View Order", 'V', KeyEvent.VK_W, this, true, true);
        menus[1].addItem("Edit Order", 'E', KeyEvent.VK_E, this, true, true);
        menus[1].addSeparator();
        // This item is built with the shorter addItem form and a 0 key code, unlike the other
        // items.
        menus[1].addItem("Export Exceptions", 'x', 0, this);
        return menus;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    // Releases the lock held on the current P/O, if any
    private void releaseLock() {
        String po = poInput.getID();
        // An empty ID means nothing was loaded, so no unlock call is made.
        if (!po.equals("")) {
            try {
                EclipseSubroutine sub = new EclipseSubroutine("OE.UNLOCK.LED", 1);
                sub.setArg(0, po);
                sub.call();
            }
            catch (Exception ex) {
                // The failure is only logged. Callers carry on either way.
                LOGGER.error("Failed to complete call to subroutine OE.UNLOCK.LED.", ex);
            }
        }
    }

    private JLabel vendorLabel;
    private JLabel detailLabel;
    private JLabel poValueLabel;
    private JLabel diffLabel;
    private JLabel poLabel;
    private InputField poInput;
    /**
     * Set by the constructor. The no-argument constructor passes "", which means no P/O is loaded
     * automatically when the frame opens.
     */
    private String initPo = "";
    /**
     * Holds the last record returned by getData. Row 1 feeds the labels, and position (2,2) drives
     * both update confirmations and the value sent on update.
     */
    private EDynArray data = new EDynArray();

    /**
     * Modal path prompt shared by import and export. isImport changes the title, adds a caption
     * label naming the current P/O, and flips the flag given to FileChooserValidation.
     */
    protected class FileSelectionDialog extends ContentPane {
        public FileSelectionDialog(boolean isImport) {
            this.isImport = isImport;
        }

        public void initContent() {
            fileField = new InputField("fileField", new FileChooserValidation(!isImport), -1, true);
            fileField.setPreferredWidth(30);
            InputPanel p = new InputPanel();
            p.add("Enter Path To File", fileField);
            if (isImport) {
                JLabel label = new JLabel("Import Rebate Detail For " + poInput.getID());
                label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
                p.add("Spooler Title:", label);
            }
            JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
            bp.add(new EButton("OK", "OK", 'O', this));
            bp.add(new EButton("Cancel", "Cancel", 'C', this));

            p.setBorder(BorderFactory.createTitledBorder(""));
            setLayout(new BorderLayout());
            add(p, BorderLayout.NORTH);
            add(bp, BorderLayout.SOUTH);
            setTitle("Import");
            if (!isImport) setTitle("Export");
        }

        public void frameOpened(EclipseFrameEvent e) {
            // Runs the field's validation once as soon as the dialog opens.
            fileField.doValidation(true, false);
        }

        /**
         * Both buttons close the dialog. Only OK changes the stored result.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("OK")) {
                retVal = "OK";
            }
            else if (e.getActionCommand().equals("Cancel")) {
                retVal = "Cancel";
            }
            closeWindow();
        }

        public String getReturnValue() {
            return retVal;
        }

        public String getFilePath() {
            return fileField.getID();
        }

        private boolean isImport = false;
        private InputField fileField;
        /**
         * Starts as "Cancel", so it reads Cancel unless OK was pressed.
         */
        private String retVal = "Cancel";
    }
    /**
     * Used as the logger name and as the source name passed to ErrorLogDialog.
     */
    private static final String CLASS_NAME = DetailRebateMaintenance.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
