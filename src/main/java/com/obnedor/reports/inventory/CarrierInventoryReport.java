/*
 * Builds the carrier inventory report form, checks its input and packs it into a numbered
 * parameter list for the phantom routine. The form holds a branch, an as-of date, a buy-line or
 * price-line selection, zero suppression, an optional transfer start date and an FTP panel.
 * Ticking Transfer Units shows or hides the transfer date through inputValueChanged, and ticking
 * Send FTP locks or unlocks the four FTP fields. The FTP fields are filled from a control record
 * when the panel is built, and any edit sets ftpChanged. At run time, getParameterList copies the
 * FTP fields back, may offer to save them, and adds them to the parameters.
 */
package com.obnedor.reports.inventory;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 *
 * Carrier Inventory Report. The report can be sent directly via FTP, using
 * the FTP settings entered in this report.
 *
 *
 */
@SuppressWarnings("serial")
public class CarrierInventoryReport extends AbstractReportPane implements ActionListener {
    private BranchInputField branch;
    private DateInput asOfDate;
    private DateInput transferDate;
    private SelectionComboInput selectBy;
    private EclipseCheckBox suppressZero;
    private EclipseCheckBox transferUnits;
    /**
     * Caption beside the transfer date; its text is blank whenever the date is hidden, so the row
     * shows nothing but the checkbox.
     */
    private JLabel transferLabel;
    private EclipseCheckBox sendFTP;
    /**
     * Holds the FTP control record: slots 1, 2, 4 and 5 map to address, directory, user and
     * password, and slot 3 is carried through unchanged.
     */
    private EDynArray ftpInfo;
    private InputField ftpAddress;
    private InputField ftpUser;
    private InputField ftpPassword;
    private InputField ftpDirectory;

    public CarrierInventoryReport() {
        super("S");
    }

    @Override
    public void reportFrameOpened(EclipseFrameEvent ev) {
        // Remove the FTP option that is applicable to the others.
        // We have (our own) FTP inside of this report
        for (int x = 0; x < menus.length; x++) {
            // Only menus named Options are searched, and only for an item named FTP.
            if (menus[x].getName().equals("Options")) {
                int cnt = menus[x].getItemCount();
                for (int y = 0; y < cnt; y++) {
                    if (menus[x].getItem(y).getName().equals("FTP")) {
                        // The loop stops after the removal because cnt was read before it, and the
                        // items after the removed one shift down by one.
                        menus[x].remove(y);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // asOfDate also sends its changes here, but only events from the Transfer Units checkbox
        // get past the source check, so editing the as-of date alone never moves the transfer
        // date.
        Object src = evt.getSource();
        if (src == transferUnits) {
            // The transfer date is shown only when the box is ticked and an as-of date exists;
            // unticking it, or an empty as-of date, takes the else branch and hides it again.
            if (transferUnits.isSelected() && !asOfDate.getID().isEmpty()) {
                transferLabel.setText("Transfer Start Date");
                transferDate.setVisible(true);
                // A default is filled in only when the transfer date is empty and the as-of ID is
                // numeric, so a date the user typed is kept. For example, an as-of ID of 20000
                // gives a transfer ID of 19994.
                if (transferDate.getID().isEmpty() && Tools.isNumeric(asOfDate.getID())) {
                    int date = Tools.uniInt(asOfDate.getID()) - 6;
                    transferDate.setID("" + date);
                }
            } else {
                transferLabel.setText("");
                transferDate.setVisible(false);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which puts focus on that field. The
     * transfer date is checked only when Transfer Units is ticked, and the FTP address only when
     * Send FTP is ticked.
     */
    @Override
    public boolean runReportAllowed() {
        if (branch.getID().equals("")) {
            showErrorMsg("Branch");
            branch.requestFocus();
            return false;
        }
        if (asOfDate.getID().equals("")) {
            showErrorMsg("Start Date");
            asOfDate.requestFocus();
            return false;
        }
        if (transferUnits.isSelected()) {
            if (transferDate.getID().isEmpty()) {
                showErrorMsg("Transfer Date");
                transferDate.requestFocus();
                return false;
            }
            // The transfer date is rejected only if its number is greater than the as-of number:
            // with an as-of of 20000, a transfer of 20001 fails, while 20000 passes.
            if (Tools.uniInt(asOfDate.getID()) < Tools.uniInt(transferDate.getID())) {
                EclipseOptionPane.showErrorMessage("showErrorMsg", this, "Transfer Date must be prior to the As Of Date.", getTitle());
                transferDate.requestFocus();
                return false;
            }
        }
        if (sendFTP.isSelected() && ftpAddress.getID().isEmpty()) {
            showErrorMsg("Remote Address");
            ftpAddress.requestFocus();
            return false;
        }
        return true;
    }

    private void showErrorMsg(String fieldName) {
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, fieldName + " is required.", getTitle());
    }

    /**
     * Positions 1 to 6 are always set. Position 7 holds the transfer date only when Transfer Units
     * is ticked, and position 8 holds the FTP data only when Send FTP is ticked, so the routine
     * sees an empty slot otherwise.
     */
    @Override
    public EDynArray getParameterList() {
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        EDynArray params = new EDynArray();

        params.set(1, br_list);
        params.set(2, br_disp);
        params.set(3, asOfDate.getID());

        params.set(4, selectBy.getCurrentSelectionValue());
        params.set(5, selectBy.getCurrentFieldID());
        params.set(6, (suppressZero.isSelected()) ? "1" : "0");
        if (transferUnits.isSelected()) {
            params.set(7, transferDate.getID());
        }
        // setFTPInfo runs before the save prompt, so the values on screen go into the parameters
        // even if the user declines to save them.
        if (sendFTP.isSelected()) {
            setFTPInfo();
            saveFTPInfo();
            params.set(8, ftpInfo.lower(1));
        }

        return (params);
    }

    @Override
    protected String getPhantomRoutine() {
        return ("CARRIER.PHR.INV.REPORT");
    }

    @Override
    protected String getReportTitle() {
        return ("Carrier Inventory Report");
    }

    @Override
    protected void buildComponents() {
        setLayout(new BorderLayout());
        add(buildMainPanel(), BorderLayout.CENTER);
        add(buildFTPPanel(), BorderLayout.SOUTH);
    }

    /**
     * Creates the main inputs and sets them out on a grid. Labels sit in column 0, and each field
     * starts at column 3 and spans 9 columns with weightx 1.0, so the fields take the extra width.
     */
    private JPanel buildMainPanel() {
        branch = new BranchInputField("Branch", 10, 1, false, false);
        branch.setAsInitialIDField(true);
        addRequiredField(branch, "Branch(es) is required");

        asOfDate = new DateInput("As Of Date", true);
        addRequiredField(asOfDate, "As Of Date is required");
        // Registers this pane so that as-of date changes arrive in inputValueChanged.
        asOfDate.addInputChangeListener(this);
        // Default the As Of Date to Today
        String today = ToolsDateTime.convertDateJavaToEclipse((new Date()));
        asOfDate.setID(today);

        suppressZero = new EclipseCheckBox("Suppress Zero");
        transferUnits = new EclipseCheckBox("Transfer Units");
        transferUnits.addInputChangeListener(this);
        transferLabel = new JLabel("");
        transferLabel.setFont(transferLabel.getFont().deriveFont(Font.BOLD));
        transferLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        transferDate = new DateInput("As Of Date", true);
        transferDate.setVisible(false);

        // Create the Select By Combo Box
        EDynArray line_types = new EDynArray();
        line_types.set(1, "Buy Line");
        line_types.set(2, "Price Line");

         //Set up the 'Line' Validation
        Validation buyVal = new Validation("BUY.LINE,1", "MCU");
        buyVal.setMultiConversion("TBUY.LINE;X;1;1");

        Validation priceVal = new Validation("PRICE.LINE,1", "MCU");
        priceVal.setMultiConversion("TPRICE.LINE;X;1;1");

        Validation[] vals = new Validation[]{buyVal, priceVal};
        String multiTitles[] = new String[]{"Buy Line", "Price Line"};

        // The two property sets differ only in their third argument, "1" for buy lines and empty
        // for price lines, and in their tags BLINES and PLINES.
        MultiInputDialogProperties blineProps = new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[]{"", "", "1"}, "BLINES");
        MultiInputDialogProperties plineProps = new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[]{"", "", ""}, "PLINES");
        MultiInputDialogProperties multiProps[] = new MultiInputDialogProperties[]{blineProps, plineProps};

        // Create Drop Down Box
        selectBy = new SelectionComboInput("buildComponents", line_types, "Select By", vals, true, multiTitles, multiProps);

        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints(); // create some constraints
        gc.gridx = GridBagConstraints.RELATIVE;
        // Add Branch
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        mainPanel.add(new JLabel("Branch/Territory/All"), gc);
        gc.gridx = 3;
        gc.gridy = 0;
        gc.gridwidth = 9;
        gc.weightx = 1.0;
        mainPanel.add(branch, gc);

        // Add As Of Date
        gc.gridx = 0;
        gc.gridy = 1;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        mainPanel.add(new JLabel("As Of Date"), gc);
        gc.gridx = 3;
        gc.gridy = 1;
        gc.gridwidth = 9;
        gc.weightx = 1.0;
        mainPanel.add(asOfDate, gc);

        // Add Select By ComboBox
        gc.gridx = 0;
        gc.gridy = 2;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        mainPanel.add(selectBy.getSelectionBox(), gc);
        gc.gridx = 3;
        gc.gridy = 2;
        gc.gridwidth = 9;
        gc.weightx = 1.0;
        mainPanel.add(selectBy.getInputField(), gc);

        // Add Suppress Zero On Hand
        gc.gridx = 0;
        gc.gridy = 3;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        mainPanel.add(new JLabel("Suppress Zero On Hand"), gc);
        gc.gridx = 3;
        gc.gridy = 3;
        gc.gridwidth = 9;
        gc.weightx = 1.0;
        mainPanel.add(suppressZero, gc);

        // Add Include In/Out Transfer Units
        gc.gridx = 0;
        gc.gridy = 4;
        gc.gridwidth = 3;
        gc.weightx = 0.0;
        mainPanel.add(new JLabel("Include In/Out Transfer Units"), gc);
        gc.gridx = 3;
        gc.gridy = 4;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        mainPanel.add(transferUnits, gc);
        gc.gridx = 4;
        gc.gridy = 4;
        gc.gridwidth = 2;
        gc.weightx = 0.0;
        mainPanel.add(transferLabel, gc);
        gc.gridx = 6;
        gc.gridy = 4;
        gc.gridwidth = 3;
        gc.weightx = 1.0;
        mainPanel.add(transferDate, gc);

        return mainPanel;
    }

    /**
     * Each change to one of the four FTP fields sets ftpChanged, which saveFTPInfo later tests.
     * The Send FTP listener only toggles whether the fields can be edited.
     */
    private JPanel buildFTPPanel() {
        sendFTP = new EclipseCheckBox("Send FTP");
        sendFTP.addInputChangeListener(new InputChangeListener() {
            @Override
            public void inputValueChanged(InputChangeEvent ev) {
                if (sendFTP.isSelected()) {
                    setFTPEditable(true);
                } else {
                    setFTPEditable(false);
                }
            }
        });	// create fields with names, types and validations if required.

        ftpAddress = new InputField("Remote Address", null, -1, true);
        ftpAddress.setPreferredWidth(20);
        ftpAddress.addInputChangeListener(new InputChangeListener() {
            @Override
            public void inputValueChanged(InputChangeEvent ev) {
                ftpChanged = true;
            }
        });

        ftpDirectory = new InputField("Remote Root", null, -1, true);
        ftpDirectory.addInputChangeListener(new InputChangeListener() {
            @Override
            public void inputValueChanged(InputChangeEvent ev) {
                ftpChanged = true;
            }
        });

        ftpUser = new InputField("Remote User", null, -1, true);
        ftpUser.addInputChangeListener(new InputChangeListener() {
            @Override
            public void inputValueChanged(InputChangeEvent ev) {
                ftpChanged = true;
            }
        });

        ftpPassword = new InputField("Remote Password", null, -1, true);
        ftpPassword.addInputChangeListener(new InputChangeListener() {
            @Override
            public void inputValueChanged(InputChangeEvent ev) {
                ftpChanged = true;
            }
        });

        // The stored FTP values are loaded only after all four fields exist, since getFTPInfo
        // writes into each of them.
        getFTPInfo();
        // The fields start locked and unlock only when Send FTP is ticked.
        setFTPEditable(false);

        InputPanel panel = new InputPanel();
        panel.add("Send via FTP   ", sendFTP);
        panel.add("Remote Address", ftpAddress);
        panel.add("Remote Directory", ftpDirectory);
        panel.add("Remote Login", ftpUser);
        panel.add("Remote Password", ftpPassword);

        JPanel ftpPanel = new JPanel(new BorderLayout());
        TitledBorder ftpBorder = BorderFactory.createTitledBorder("FTP Information");
        ftpBorder.setTitleColor(Color.blue);
        ftpPanel.setBorder(ftpBorder);
        ftpPanel.add(panel, BorderLayout.CENTER);

        return ftpPanel;
    }

    private void setFTPEditable(boolean editOK) {
        ftpAddress.setEditable(editOK);
        ftpUser.setEditable(editOK);
        ftpPassword.setEditable(editOK);
        ftpDirectory.setEditable(editOK);
    }

    /**
     * When no control record exists, an empty array takes its place, so the toString calls below
     * still have something to read and setFTPInfo has an array to fill.
     */
    private void getFTPInfo() {
        ftpInfo = Tools.readControlRecord(FTP_INFO_ID);
        if (ftpInfo == null) {
            ftpInfo = new EDynArray();
        }
        ftpAddress.setValue(ftpInfo.toString(1));
        ftpDirectory.setValue(ftpInfo.toString(2));
        ftpUser.setValue(ftpInfo.toString(4));
        ftpPassword.setValue(ftpInfo.toString(5));
    }

    /**
     * Only slots 1, 2, 4 and 5 are overwritten, so slot 3 keeps whatever value was read from the
     * control record.
     */
    private void setFTPInfo() {
        ftpInfo.set(1, ftpAddress.getID());
        ftpInfo.set(2, ftpDirectory.getID());
        ftpInfo.set(4, ftpUser.getID());
        ftpInfo.set(5, ftpPassword.getID());
    }

    /**
     * The user is asked only if one of the FTP fields has changed since the form was built.
     * Answering yes writes the whole array, slot 3 included, back to the CONTROL file under
     * FTP_INFO_ID.
     */
    private void saveFTPInfo() {
        if (ftpChanged.booleanValue()) {
            // 5 = yes/no/cancel dialog, 6 = "yes" answer
            int opt = EclipseOptionPane.showConfirmDialog("saveFTP", this, "FTP information has been changed. Do you want to save it?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (opt == EclipseOptionPane.YES_OPTION) {
                setFTPInfo();
                Tools.writeRecord("CONTROL", FTP_INFO_ID, ftpInfo);
            }
        }
    }

    /**
     * Set by the four FTP field listeners; nothing in this class sets it back to false.
     */
    private Boolean ftpChanged = false;
    /**
     * Key of the control record that getFTPInfo reads and saveFTPInfo writes.
     */
    private final static String FTP_INFO_ID = "CARRIER.INV.FTP.INFO";
}
