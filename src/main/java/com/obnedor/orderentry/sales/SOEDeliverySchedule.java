package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * <!-- SOEDeliverySchedule.java -->
 * This class displays delivery schedule options for an order, pending
 * customer delivery class and option type.
 * This class is part of the delivery scheduler.
 * Note there are two Eclipse subroutines that run here. One is called
 * upon pane open, and one (or none) may be called at pane close.
 */
public class SOEDeliverySchedule extends ContentPane {
    // Instance Variables
	private EDynArray types;
    private EDynArray availTimes;
	private EDynArray stops;
    private EDynArray allowSched;
    private EDynArray currentSchedules;
    private EDynArray customerDClasses;
    private EDynArray sameDelivery;
    private EDynArray scheduleTypes;
    private Ledger order;
    private String schedEventId;
    private boolean showCancel;
    private EclipseTabbedPane tabs;
    private TextAreaInput messages;
    private EButton okButton;

    /**
     * Public Constructor
     */
    public SOEDeliverySchedule(Ledger order) {
		this.order = order;
    }

    /**
     * Returns the pane title.
     * @return Title of the pane.
     */
    @Override
	public String getTitle() {
		return("Schedule a Delivery");
	}

    /**
     * Returns false so no external menus are shown
     */
    @Override
	public boolean hasExternalMenus() {
        return false;
    }

    /**
     * Initializes the content pane.
     * This method is called first and creates stops/slots for delivery times.
     */
    @Override
	public void initContent() {

        setLayout(new BorderLayout());
		tabs = new EclipseTabbedPane(JTabbedPane.BOTTOM);
        JPanel center = new JPanel(new BorderLayout());

        // Load DMS data
		loadData();
        if (scheduleTypes == null) {
            return;
        }

		// Set description message
        String customerMessage = "This customer delivery classification of "
			+ customerDClasses.toString().replace('\u00fe', ',') + ".";
		String orderMessage = "";
        showCancel = false;
        // A non-empty schedule event id means the order is already scheduled. The schedule
        // matching it by the third value gives the start time; the break only leaves the inner
        // loop.
        if (schedEventId != null && !schedEventId.equals("")) {
            showCancel = true;
            int typeCt = currentSchedules.dcount();
            for (int i = 1; i <= typeCt; i++) {
                int schedCt = currentSchedules.dcount(i);
                for (int j = 1; j <= schedCt; j++) {
                    if (schedEventId.equals(currentSchedules.get(i, j, 3).toString())) {
                        orderMessage = "This order has been previously scheduled with a start time of "
					+ ToolsDateTime.convertEclipseTime(currentSchedules.get(i, j, 1));
                        break;
                    }
				}
			}
            if (orderMessage.isEmpty()) {
                orderMessage = "This order has been previously scheduled.";
			}
		}
        JPanel descPanel = new JPanel();
        if (showCancel) {
            // Schedule already exists for this order
            descPanel.add(new JLabel(orderMessage));
            EButton cancelButton = new EButton("", "Cancel Schedule");
            cancelButton.setForeground(new Color(255, 69, 0));
            cancelButton.setActionCommand("CANCEL");
            cancelButton.addActionListener(this);
            descPanel.add(cancelButton);
        } else if (!sameDelivery.toString().isEmpty()) {
            String msg = "There is a delivery for the same address at " + 
                    ToolsDateTime.convertEclipseTime(sameDelivery.get(2));
            descPanel.add(new JLabel(msg));
            EButton sameDeliveryButton = new EButton("", "Use same delivery");
            sameDeliveryButton.setForeground(new Color(0, 128, 0));
            sameDeliveryButton.setActionCommand("SAMEDELIVERY");
            sameDeliveryButton.addActionListener(this);
            descPanel.add(sameDeliveryButton);
        } else {
            descPanel.add(new JLabel(customerMessage));
		}
        center.add(descPanel, BorderLayout.NORTH);

        // Build out available slots for each stop type
        JPanel timePanel = new JPanel();
        timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.Y_AXIS));
        int typeCt = types.dcount();
        // Each stop type gets 85 pixels of height; for example, 3 types give an 800 by 255 panel.
        timePanel.setPreferredSize(new Dimension(800, 85 * typeCt));
        for (int tcx = 1; tcx <= typeCt; tcx++) {
            JPanel panel = new JPanel(new FlowLayout());

            // Determine appropriate text color based on scheduling option
            // Default to red (Not Allowed)
            Color textColor = Color.red;

			// Normal delivery (allowed)
            if (customerDClasses != null && customerDClasses.locate(types.get(tcx).toString(), 1) > 0) {
                textColor = new Color(109, 149, 214);
            }
            int timeCt = availTimes.dcount(tcx);
            // Types with no available times get no panel at all.
            if (timeCt != 0) {
                if (allowSched.get(tcx).toBoolean()) {
                    panel.setBorder(new TitledBorder("Available Delivery Slots for " + types.get(tcx).toString()));
                    // Display actual times
                    for (int i = 1; i <= timeCt; i++) {
                        String dispMsg = ToolsDateTime.convertEclipseTime(availTimes.get(tcx, i, 1)) + "-" +
                                ToolsDateTime.convertEclipseTime(availTimes.get(tcx, i, 2));
                        EButton button = new EButton("", dispMsg);
                        button.setForeground(textColor);
                        // Slot commands are type~schedule type~start~end; actionPerformed splits
                        // them on '~' by position, so the order must stay fixed.
                        button.setActionCommand(types.get(tcx) + "~" + scheduleTypes.get(tcx) + "~" + availTimes.get(tcx, i, 1) + "~"
                                + availTimes.get(tcx, i, 2));
                        button.addActionListener(this);
                        panel.add(button);
                    }
                    // Put the buttons on a scrollpane and display
                    JScrollPane scrollPane = new JScrollPane(panel);
                    timePanel.add(scrollPane);
                } else {
                    // Show a general delivery window when individual slots are not offered
                    panel.setBorder(new TitledBorder("Delivery Window for " + types.get(tcx).toString()));
                    int curStops = currentSchedules.dcount(tcx);
                    // Open stops are the type's stop limit minus its current schedules; for
                    // example, 10 stops with 4 booked show 6.
                    int availStops = stops.get(tcx).toInt() - curStops;

                    String dispMsg = availStops + " Open Delivery Times between "
                        + ToolsDateTime.convertEclipseTime(availTimes.get(tcx, 1, 1)) + " and "
                        + ToolsDateTime.convertEclipseTime(availTimes.get(tcx, timeCt, 2));
                    EButton button = new EButton("", dispMsg);
                    button.setForeground(textColor);
                    // Window commands carry no times, so fields 3 and 4 are empty when sent to the
                    // subroutine.
                    button.setActionCommand(types.get(tcx).toString() + "~" + scheduleTypes.get(tcx));
                    button.addActionListener(this);
                    panel.add(button);
                    timePanel.add(panel);
				}
                center.add(timePanel, BorderLayout.CENTER);
			}
		}
        tabs.addTab("Main", center, KeyEvent.VK_M);

        // The messages tab and area exist only for scheduled orders; getDeliveryMessage relies on
        // messages staying null otherwise.
        if (!schedEventId.isEmpty()) {
            JPanel deliveryMessages = new JPanel(new BorderLayout());
            messages = new TextAreaInput("notes_area", 10, 35);
            okButton = new EButton("ok_button", "Update Delivery Message");
            okButton.addActionListener(this);
            
            deliveryMessages.add(messages, BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel(new FlowLayout());
            buttonPanel.add(okButton);
            deliveryMessages.add(buttonPanel, BorderLayout.SOUTH);
            
            tabs.addTab("Delivery Messages", deliveryMessages, KeyEvent.VK_D);
        }
        add(tabs, BorderLayout.NORTH);
	}

    /**
     * This method runs upon pane open.
     */
    @Override
	public void frameOpened(EclipseFrameEvent evt) {
        if (scheduleTypes == null) {
            closeWindow();
            return;
        }
        // The window closes when no types exist unless a cancel option is shown, because
        // cancelling needs no slots.
        if (types.toString().isEmpty() && !showCancel) {
            EclipseOptionPane.showErrorMessage("noData", this,
                    "There are no scheduled delivery options available.");
			closeWindow();
		}
        getDeliveryMessage();
	}

    /**
     * This method runs when a scheduling time is chosen.
     * This method also runs upon action for scheduling cancellation.
     * @param evt
     */
    @Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
        try {
            if (cmd.equals("Update Delivery Message")) {
                String newDeliveryMessage = "";
                // Value marks from the text area are stored as subtext marks so the message stays
                // inside one subvalue of the notes.
                String msg = messages.getID().replace('\u00fd', '\u00fc');
                if (!msg.isEmpty()) {
                    // The message is wrapped in *** markers and ends with a subvalue mark;
                    // getDeliveryMessage finds it by these markers. An empty message clears the
                    // old block.
                    newDeliveryMessage = "***" + msg + "***" + EDynArray.AT_SVM;
                }
                String internalNotes = order.getField(Ledger.LEDGER_NOTATIONS);
                int firstIndex = internalNotes.indexOf("***");
                if (firstIndex >= 0) {
                    // The search starts after the opening marker so the same *** cannot also be
                    // read as the closing one.
                    int lastIndex = internalNotes.indexOf("***" + EDynArray.AT_SVM, firstIndex + 3);
                    if (lastIndex >= 0) { //We found the closing set of stars so replace the section from the opening set through the closing set
                        // lastIndex + 4 spans the closing *** and its one-character mark.
                        // String.replace removes every identical copy of that text.
                        internalNotes = internalNotes.replace(internalNotes.substring(firstIndex, lastIndex + 4), newDeliveryMessage);
                    } else {
                        // With an opening marker but no closing one, the old text is kept and the
                        // new block is added in front.
                        internalNotes = newDeliveryMessage + internalNotes; //no closing marker found so add the message to the front
                    }
                } else {
                    internalNotes = newDeliveryMessage + internalNotes;
                }
                order.setField(Ledger.LEDGER_NOTATIONS, internalNotes);
            } else {
                
                String type = Tools.field(cmd, '~', 1);
                String schType = Tools.field(cmd, '~', 2);
                boolean schOk = true;
                // CANCEL and SAMEDELIVERY commands have no delivery class, so they go through this
                // check unless the user holds the override key or an authorizer signs in.
                if (!type.equals("CANCEL") && ((customerDClasses == null || customerDClasses.locate(type, 1) < 1) &&
                        !Authorization.checkKey("SOE.DEL.CLASS.OVRD"))) {
                    String prompt = "You Are Not Authorized to Schedule a Delivery for " + type;
                    String authUser = Authorization.getAuthorization(this, prompt, "SOE.DEL.CLASS.OVRD", 1);
                    if (authUser.isEmpty()) {
                        schOk = false;
                    }
                }
                if (!schOk) {
                    return;
                }
                String startTime = Tools.field(cmd, '~', 3);
                String endTime = Tools.field(cmd, '~', 4);
                OESubroutine sbr = new OESubroutine(order, "DEL.SCHED.ADD.ORDER", 8);
                sbr.setArg(0, order.getID());
                sbr.setArg(1, order.getGen());
                sbr.setArg(2, type);
                sbr.setArg(3, startTime);
                sbr.setArg(4, endTime);
                // Only a same-address choice passes the existing delivery's reference.
                if (type.equals("SAMEDELIVERY"))
                    sbr.setArg(6, sameDelivery.get(1));
                sbr.setArg(7, schType);
                sbr.call();

                // Argument 5 returns the subroutine's error message; it is shown but the order is
                // still updated and the window closes.
                String errMsg = sbr.getArg(5).toString();
                if (errMsg != null && !errMsg.equals("")) {
                    EclipseOptionPane.showErrorMessage("", this, errMsg);
                }
            }
            // Runs on every successful path, including after a message update.
            order.update(this);
            closeWindow();
        } catch(Exception e) {
            String msg = "Error encountered while calling DEL.SCHED.ADD.ORDER.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
	}

    /**
     * This method is called when the pane is initialized.
     */
    private void loadData() {
        try {
			OESubroutine sbr =  new OESubroutine(order, "DEL.SCHED.ORDER.GET", 11);
            sbr.setArg(0, order.getID());
            sbr.setArg(1, order.getGen());
			sbr.call();

			// Store off data values
            customerDClasses = new EDynArray(sbr.getArg(2)).raise(1);
			types = new EDynArray(sbr.getArg(3));
			availTimes = new EDynArray(sbr.getArg(4));
			stops = new EDynArray(sbr.getArg(5));
            allowSched = new EDynArray(sbr.getArg(6));
            currentSchedules = new EDynArray(sbr.getArg(7));
            // An exception here leaves the fields null, so the pane builds no content and closes.
            schedEventId = sbr.getArg(8).toString();
            sameDelivery = new EDynArray(sbr.getArg(9));
            scheduleTypes = new EDynArray(sbr.getArg(10));
        } catch(Exception e) {
            String msg = "Error encountered while calling DEL.SCHED.ORDER.GET.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
	}

    /**
     * This method gets the delivery message if we have one on the ledger notations
     */
    private void getDeliveryMessage() {
        // The message area only exists once the order has been scheduled
        if (messages == null) {
            return;
        }
        String internalNotes = order.getField(Ledger.LEDGER_NOTATIONS);
        int firstIndex = internalNotes.indexOf("***");
        if (firstIndex >= 0) {
            int lastIndex = internalNotes.indexOf("***" + EDynArray.AT_SVM, firstIndex + 3);
            if (lastIndex >= 0) {
                // We have the message proceed and show what we have
                String msg = internalNotes.substring(firstIndex + 3, lastIndex).replace('\u00fc', '\n');
                messages.setID(msg);
            }
        }
    }
    
    private static final String CLASS_NAME = SOEDeliverySchedule.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
