/*
 * Builds the filter panel for the EDI incoming review queue. The fields it shows depend on
 * queueType: "810" adds invoice, AP, pay-to vendor, pay-on date, job management and lot-item
 * fields, and "856" adds a vendor shipment field and a perfect-match toggle. The constructor
 * builds the controls at once. Actions from the Update button and the toggle go to the parent
 * pane. The panel listens to its own vendor and view fields to keep tradingPartnerID, groupID and
 * the directory field's enabled state in step. getSelectionData then packs the current filter
 * values into numbered positions of an EDynArray.
 */
package com.obnedor.edi;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;

/**
 * Displays the Filters for use with the EDI Incoming document
 * review screen.
 */
public class EDIReviewQueueFiltersPanel extends JPanel implements
   InputChangeListener {

	/**
	 * Both fields are assigned before initContent, because createInputPanel reads queueType and
	 * parent.
	 */
	public EDIReviewQueueFiltersPanel(String queueType, ContentPane parent) {
		this.queueType = queueType;
		this.parent = parent;
        initContent();
	}

public void initContent() {
			
		setLayout(new BorderLayout());
		add(createInputPanel());
	}

public JPanel createInputPanel() {
// set values for Branch Combo box
        branch = new BranchInputField("Branch", 10, 1, false, false);
        branch.setDisplayString("ALL");

// set values for User field
        user = new InputField("USER", new Validation("INITIALS", ""), -1, true);
        // Users whose EDI.IN.REVIEW authorization level is below 2 are locked to their own user
        // ID.
        if (Authorization.getLevel("EDI.IN.REVIEW") < 2) {
        	user.setValue(EclipseSession.getUserID());
        	user.setEnabled(false);
        }
        sortby = new InputField("SORTBY",
        		new DataValidation(",Ascending By Date,Descending By Date,"
        				          +"Ascending By Trading Partner,Descending By Trading Partner"),
                -1, true);
        sortby.setPreferredWidth(20);
        sortby.setValue("Ascending By Date");

// set values for Vendor Combo Box
        vendor = new InputField("VENDOR", new Validation("EDI.ISA,3",""), -1, true);
	    vendor.addInputChangeListener(this);
        vendor.setPreferredWidth(20);

// set values for view Combo box
        view = new InputField("VIEW", new DataValidation(",Active,Archived,Cleared"), -1,
        		true);
        view.setValue("Active");
        view.addInputChangeListener(this); // enable/disable Directory Combo Depending on value
        view.setPreferredWidth(10);
        // set values for directory Combo box
        String validArchives = getValidArchiveDirectories();
        directory = new InputField("DIRECTORY", new DataValidation(validArchives), -1,
				true);
				directory.setPreferredWidth(10);
				// Stays disabled until the view changes to Archived; inputValueChanged handles
				// that.
				directory.setEnabled(false); //initally it's disabled
		
        // set values
        startDate = new DateInput("STARTDATE");
        startDate.setPreferredWidth(10);
        endDate = new DateInput("ENDDATE");
        endDate.setPreferredWidth(10);

        po = new InputField("PO",new Validation("","MCU"),-1, true);
        po.setPreferredWidth(15);
        
        vendorShipment = new InputField("Vendor Shipment #",new Validation("","MCU"),-1, true);
        vendorShipment.setPreferredWidth(15);
        
        // These fields are created only for "810" and stay null otherwise, so the layout and
        // getSelectionData touch them only under the same test.
        if (queueType.equals("810")) {
	        invoice = new InputField("INVOICE",new Validation("","MCU"),-1, true);
	        invoice.setPreferredWidth(15);
            ap = new InputField("AP#",new Validation("","MCU"),-1, true);
	        ap.setPreferredWidth(15);
	        invoiceType = new InputField("INVOICETYPE",new DataValidation(",ALL,Purchase Orders,Directs,Freight,Tagged,Canceled,Problem"),
	                -1, true, "Invoice Types", "invtypes");
	        payToVend = new InputField("payToVend",new Validation("S:VERF.VEN.PT",""), -1, true, "Pay To Vendors", "payToVendors");
		    payToVend.setPreferredWidth(15);
	        payOnDate = new DateInput("payOnDate");
	        DataValidation val = new DataValidation(
	        		new EDynArray("I\u00fdE\u00fdO"),
	        		new EDynArray("Include\u00fdExclude\u00fdOnly")
	        );
			jobManagement = new InputField("JOBMANAGEMENT", val, -1, true);
				jobManagement.setPreferredWidth(15);
				jobManagement.setValue(new EDynArray("I\u00feInclude"));
			lotItems = new InputField("LOTITEMS", val, -1, true);
			lotItems.setPreferredWidth(15);
			lotItems.setValue(new EDynArray("I\u00feInclude"));
        }
        
        JPanel bpanel = new JPanel(new GridLayout(1, 1, 0, 0));
        bpanel.setBorder(BorderFactory.createEmptyBorder(11,5,5,0));
        // The parent pane is the action target, so it receives the update command.
        EButton updateBtn = new EButton("update","Update",'p',parent);
        bpanel.add(updateBtn);
        
        JPanel cpanel = new JPanel(new GridLayout(1, 1, 0, 0));
        cpanel.setBorder(BorderFactory.createEmptyBorder(11,5,5,0));
        // The toggle is created for every queue type but added to the layout only for "856"; it is
        // public and the parent listens to it.
        selectPerfectMatchButton = new JToggleButton("Select All Perfect Matches");
        selectPerfectMatchButton.addActionListener(parent);
        // The toggle takes its colours and font from the Update button so the two look alike.
        selectPerfectMatchButton.setBorder(new LineBorder(Color.BLACK,0,true));
        selectPerfectMatchButton.setBackground(updateBtn.getBackground());
        selectPerfectMatchButton.setForeground(updateBtn.getForeground());
        selectPerfectMatchButton.setFont(updateBtn.getFont());
        cpanel.add(selectPerfectMatchButton);
        
        // Fields go into two GridBag rows: row 0 holds branch, sort, view, start date and PO,
        // followed by the type-specific fields; row 1 holds the rest and the buttons.
        JPanel fieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;            
        gc.gridwidth = 1;
        fieldPanel.add(createTitledBox("Br/Terr/All",branch),gc);
        gc.gridx++;
        fieldPanel.add(createTitledBox("Sort By", sortby),gc);
        gc.gridx++;
        fieldPanel.add(createTitledBox("View",view),gc);
        gc.gridx++;
		fieldPanel.add(createTitledBox("Start Date",startDate),gc);
        gc.gridx++;
		fieldPanel.add(createTitledBox("PO #",po),gc);

    	if (queueType.equals("856")) {
            gc.gridx++;
    		fieldPanel.add(createTitledBox("Vendor Shipment #",vendorShipment),gc);
        	
        }

        if (queueType.equals("810")) {
            gc.gridx++;
    		fieldPanel.add(createTitledBox("AP #",ap),gc);
            gc.gridx++;
    		fieldPanel.add(createTitledBox("Pay To Vendor",payToVend),gc);
            gc.gridx++;
    		fieldPanel.add(createTitledBox("Job Management",jobManagement),gc);
        }
        
		gc.gridy++;
		gc.gridx = 0;
		fieldPanel.add(createTitledBox("User ID",user),gc);
		gc.gridx++;
    	fieldPanel.add(createTitledBox("Vendor", vendor),gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Directory", directory),gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("End Date",endDate),gc);
		// Because of this step, the Update button lands in the next free column of row 1. For
		// "810" the columns are user 0, vendor 1, directory 2, end date 3, invoice 4, invoice type
		// 5, pay-on date 6, lot items 7 and Update 8. For "856" Update is at 4 and the toggle at
		// 5.
		gc.gridx++;
        if (queueType.equals("810")) {
			fieldPanel.add(createTitledBox("Invoice #",invoice),gc);
			gc.gridx++;
			fieldPanel.add(createTitledBox("Invoice Type", invoiceType),gc);
			gc.gridx++;
			fieldPanel.add(createTitledBox("Pay On Date",payOnDate),gc);
			gc.gridx++;
			fieldPanel.add(createTitledBox("Lot Items",lotItems),gc);
			gc.gridx++;
        }
		
		fieldPanel.add(bpanel,gc);
        
        if (queueType.equals("856")) {
    		gc.gridx++;
    		fieldPanel.add(cpanel,gc);
        }

        return fieldPanel;
	}

	/**
	 * A null component gives an empty titled box.
	 */
	private JPanel createTitledBox(String title, Component component) {
		JPanel p = new JPanel(new BorderLayout());
		if (component != null) {
			p.add(component, BorderLayout.CENTER);
		}
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

    /**
     * A new array is built on each call. Positions 1–9 are always filled; 10 only for the Archived
     * view; 11–16 and 19 only for "810"; 20 only for "856". Positions 17 and 18 are never set
     * here.
     */
    public EDynArray getSelectionData() {
    	selectionData = new EDynArray();
    	selectionData.set(1,view.getID()); // INDATA<1>
        selectionData.set(2,sortby.getID()); // INDATA<2>
        selectionData.set(3,startDate.getID()); // INDATA<3>
        selectionData.set(4,endDate.getID()); // INDATA<4>
        selectionData.set(5,po.getID()); //INDATA<5>
        selectionData.set(6,user.getID()); // INDATA<6>
        // Position 7 takes the second value of the branch field's value, not the display string.
        selectionData.set(7,branch.getValue().get(2).toString()); // INDATA<7>
        selectionData.set(8,tradingPartnerID); // INDATA<8>
        selectionData.set(9,groupID); // INDATA<9>

        if (view.getID().equals("Archived")) {
        	// The chosen directory ID is appended to the file prefix, so an ID X gives
        	// EDI.IN.REVIEW.ARC.X.
        	selectionData.set(10, ARCHIVE_FILE + directory.getID()); // INDATA<10>
        }
        
        if (queueType.equals("810")) {
	        selectionData.set(11,invoice.getID()); // INDATA<11>
	        selectionData.set(12,invoiceType.getID()); // INDATA<12>
	        selectionData.set(13,ap.getID()); // INDATA<13>
	        selectionData.set(14,payToVend.getID()); // INDATA<14>
	        selectionData.set(15,payOnDate.getID()); // INDATA<15>
	        selectionData.set(16,jobManagement.getID()); // INDATA<16>
	        selectionData.set(19,lotItems.getID()); // INDATA<19>
        }
        
        if (queueType.equals("856")) {
	        selectionData.set(20,vendorShipment.getID()); // INDATA<20>
        }
		return selectionData;
	}

	public String getBranchSelection() {
		return branch.getSelectedBranches().toString();
	}
	/**
	 * Handles the two fields this panel registered itself on; changes from other sources are
	 * ignored.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(vendor)) {
			// The trading partner ID is the first two ~-separated parts of the vendor's first
			// value.
			tradingPartnerID = Tools.field(vendor.getValue().get(1,1).toString(), Character.valueOf('~'), 1, 2);
			String groupIDCheck = Tools.field(vendor.getValue().get(1,1).toString(), Character.valueOf('~'), 3, 3);
			// When that value also has a third ~-separated part, the whole vendor value becomes
			// the group ID; otherwise the group ID is cleared.
			if (!groupIDCheck.equals("")) {
				groupID = vendor.getValue().toString();
			} else {
				groupID = "";
			}
		} else if (e.getSource().equals(view)) {
			if (view.getID().equals("Archived")) {
				directory.setEnabled(true);
			} else {
				// Leaving the Archived view clears and disables the directory field; position 10
				// of the selection data is then not set.
				directory.clearValue();
				directory.setEnabled(false);
			}
		}
	}
	
	/**
	 * Host errors are only logged, not shown, and the panel still builds with an empty directory
	 * list.
	 */
	public String getValidArchiveDirectories() {
		String validArchives ="";
		try {
			EclipseSubroutine subr = new EclipseSubroutine("EDI.REVIEWQ.GET.ARCH.DIRS",1);
			subr.call();
			validArchives = subr.getArg(0);
		} catch (Exception e) {
			validArchives = "";
			LOGGER.error("Error Calling Host Routine EDI.REVIEWQ.GET.ARCH.DIRS", e );
		}
		return validArchives ; 

	}

// member "fields", aka data
	private String 		tradingPartnerID = "";
	private String 		groupID = "";
	private EDynArray selectionData;
// input fields
	private BranchInputField branch;
	private InputField sortby;
	private InputField user;
	private InputField vendor;
	private InputField view;
	private InputField po;
	private InputField vendorShipment;
	private InputField directory;

	private InputField invoice;
	private InputField payToVend;
	private InputField ap;
	private InputField invoiceType;
	private InputField payOnDate;
	private InputField jobManagement;
	private InputField lotItems;
	private DateInput startDate;
	private DateInput endDate;
	/**
	 * Public so the parent can read the toggle's state.
	 */
	public JToggleButton selectPerfectMatchButton;
	private String queueType;
	private ContentPane parent;

// Constants
	private static final String ARCHIVE_FILE = "EDI.IN.REVIEW.ARC.";
	private static final Logger LOGGER = Logger.getLogger(EDIReviewQueueFiltersPanel.class);
}
