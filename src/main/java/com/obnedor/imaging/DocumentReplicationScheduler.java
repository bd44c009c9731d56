/*
 * Collects a target storage ID and a stop time and starts the host background routine
 * IMG.PHR.REPLICATE with them. The two input fields report changes to inputValueChanged, which
 * keeps the latest IDs in stopTime and storage_ID. addInputParameters turns those into the
 * parameter array used both by the base report pane and by the Backgnd Now menu item. Backgnd Now
 * calls JAVA.PH.EXE and then sends an UPDATE.CACHE message to the current user.
 */
package com.obnedor.imaging;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DocumentReplicationScheduler extends AbstractReportPane implements ActionListener, InputChangeListener {

    /**
     * Both start empty and are replaced by inputValueChanged; untouched fields go to the host as
     * empty strings.
     */
    private String stopTime = "";
    private String storage_ID = "";
    private EDynArray args;

    private InputField stopTime_Field;
    private InputField to_Storage_Id;


    protected void buildComponents() {

        setLayout(new BorderLayout());

        add(createTopPanel(), BorderLayout.NORTH);
    }

    public void actionPerformed(ActionEvent ev) {

        String cmd = ev.getActionCommand();

        if (cmd.equals("Exit")) {

            closeWindow();
        } else if (cmd.equals("Backgnd Now")) {

            doBackGroundCall();

        }
    }

    /**
     * Builds a fresh array on each call: attribute 1 storage ID, 2 stop time, 3 current user ID.
     */
    public EDynArray addInputParameters() {
        
        args = new EDynArray();
        
        args.set(1, storage_ID);
        args.set(2, stopTime);
        args.set(3, EclipseSession.getUserID());
        return args;
    }

    /**
     * Only the two fields built in createTopPanel register this listener, so any source other than
     * the stop time field is taken as the storage ID field.
     */
    public void inputValueChanged(InputChangeEvent evt) {

        if (stopTime_Field.equals(evt.getSource())) {
            stopTime = evt.getNewID();
        } else {
            storage_ID = evt.getNewID();
        }

    }

    /**
     * Passes the replication routine name, the parameters and HOLD; the cache message is sent only
     * if that call returns without an exception.
     */
    public void doBackGroundCall() {

        try {
            EDynArray params = addInputParameters();

            EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PH.EXE", 21);
            sbr.setArg(0, "IMG.PHR.REPLICATE");
            sbr.setArg(1, params);
            sbr.setArg(2, "HOLD");
            sbr.call();

            sendMessage();


        } catch (Exception e) {
            EclipseOptionPane.showErrorMessage("Phantom_Call_Err", this, "Error while calling Subroutine for Backgnd Now :" + e.getMessage());
        }
    }

    /**
     * Failures are shown in their own dialog and do not reach doBackGroundCall.
     */
    public void sendMessage() {

        EclipseSubroutine updateSubr = new EclipseSubroutine("SOLAR.J2EE.MSG.SEND", 3);
        try {

            updateSubr.setArg(0, EclipseSession.getUserID());
            updateSubr.setArg(1, "UPDATE.CACHE");
            updateSubr.setArg(2, "");
            updateSubr.call();

        } catch (Exception e) {
            EclipseOptionPane.showErrorMessage("Msg_Send_Err", this, "Could not communicate to host to send update message:" + e.getMessage());
        }

    }

    public String getTitle() {

        return "Document Replication Scheduler";
    }

    protected String getReportTitle() {

        return "Document Replication Scheduler";
    }

    /**
     * This and getParameterList give the base pane the same routine and parameters that Backgnd
     * Now uses.
     */
    protected String getPhantomRoutine() {

        return "IMG.PHR.REPLICATE";
    }

    public boolean hasPrintAbility() {
        return false;
    }

    protected EDynArray getParameterList() {

        EDynArray params = addInputParameters();
        return params;
    }

    public JPanel createTopPanel() {

        GridBagConstraints gc = Tools.createConstraints();
        JPanel topPanel = new JPanel();

        JPanel titlePanel = new JPanel();
        ELabel title_label = new ELabel("title", getTitle());
        title_label.setIcon(ImageLoader.getImageIcon("48x48/applications-office.png"));
        title_label.setFont(title_label.getFont().deriveFont(20.0f));
        titlePanel.add(title_label);

        topPanel.add(titlePanel, gc);
        topPanel.setLayout(new GridBagLayout());

        JLabel storageIdLabel = new JLabel("To Storage ID");

        // Labels and fields share grid cells, row 10 for storage ID and row 15 for stop time; the
        // fields' left inset of 80 moves them clear of the labels.
        gc.gridx = 0;
        gc.gridy = 10;
        gc.fill = GridBagConstraints.NONE;
        topPanel.add(storageIdLabel, gc);

        JLabel stopTimeLabel = new JLabel("Stop Time");

        gc.gridx = 0;
        gc.gridy = 15;
        topPanel.add(stopTimeLabel, gc);

        to_Storage_Id = new InputField("to_Storage_Id", new Validation("IMG.ARCHIVES", ""), -1, true);

        to_Storage_Id.addInputChangeListener(this);

        InputPanel StorageID_Panel = new InputPanel();
        StorageID_Panel.add(to_Storage_Id);

        gc.gridx = 0;
        gc.gridy = 10;
        gc.insets = new Insets(0, 80, 0, 5);
        gc.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(StorageID_Panel, gc);

        stopTime_Field = new InputField("stop_time", new TimeValidation(), -1, false);

        stopTime_Field.addInputChangeListener(this);

        InputPanel stopTime_Panel = new InputPanel();
        stopTime_Panel.add(stopTime_Field);

        gc.gridx = 0;
        gc.gridy = 15;

        // The wider right inset makes the stop time field narrower than the storage ID field.
        gc.insets = new Insets(0, 80, 0, 180);
        topPanel.add(stopTime_Panel, gc);

        return topPanel;
    }

    /**
     * Inserts the Additional menu at index 1 and shifts the later base menus one place right; e.g.
     * base menus A, B become A, Additional, B. It reads menus[0], so the base class must supply at
     * least one menu.
     */
    public Component[] getExternalMenus() {
        EMenu[] menus = (EMenu[]) super.getExternalMenus();
        int menu_length = menus.length;
        menu_length++;
        EMenu[] extra_menus = new EMenu[menu_length];
        extra_menus[0] = menus[0];
        extra_menus[1] = new EMenu("Additional", 'A', this, this);
        // The item text is the action command actionPerformed matches to start the background run.
        extra_menus[1].addItem("Backgnd Now", KeyEvent.VK_B, 0, this, true, false);

        for (int i = 2; i < menu_length; i++) {
            extra_menus[i] = menus[i - 1];
        }

        return extra_menus;

    }

    public boolean hasExternalMenus() {

        return true;
    }

}
