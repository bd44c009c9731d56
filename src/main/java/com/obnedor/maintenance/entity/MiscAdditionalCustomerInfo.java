/*
 * Builds a three-tab Swing panel that edits additional fields of a customer Entity, fills it from
 * that entity and writes changes back into it. initContent sets the order of work: initData
 * creates most inputs, the tab builders place them, and fillData then copies entity values into
 * them when an entity is present. The UET inputs and the exclude-demand date are created only
 * while the Additional Information tab is built, so they exist only after that step. Most inputs
 * sit in fields_array at slots named by the int constants at the end of the class, and fillData
 * and saveData both use those slots. Every input and check box reports to this object, which sets
 * the changed flag and checks the consignment and master job bid inputs as they change. Saving
 * from the File menu or from the close prompt runs the required-field check first and then
 * saveData.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MasterJobBidValidation;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This frame has all of the additional
 * information found on the customer file
 */

public class	MiscAdditionalCustomerInfo
	extends		ContentPane
	implements 	ActionListener, InputChangeListener{

	//ORDER INFORMATION TAB FIELDS
	private EclipseTabbedPane tabbedPane;
	/**
	 * Holds 21 inputs spread over all three tabs, not only Order Information. Each slot is
	 * addressed by the matching constant at the end of the class, or by its literal number in a
	 * few places, so the slot numbers and the constants must stay in step.
	 */
	private InputField[] fields_array;
	//just put all fields in an array
	private EclipseCheckBox accept_subs_box;
	private EclipseCheckBox disable_dup_po_box;
	private EclipseCheckBox  consign_box;
	private EclipseCheckBox exclude_index_box;
	/**
	 * Display-only box: initData disables it for good, fillData sets it from TPCX_RATIONALIZED,
	 * and saveData never writes it back.
	 */
	private EclipseCheckBox TPCx_box;
	private EclipseCheckBox PO_line_box;
	private EclipseCheckBox cus_part_box;
	private Entity entity;
	/**
	 * Set once by the constructor. It decides whether inputs are editable, whether Save is enabled
	 * and whether the status bar shows "View Only".
	 */
	private boolean view_only;
    /**
     * Both UET inputs stay null until buildDemandAndUetPanel creates them, so fillData and
     * saveData must run only after the tabs are built.
     */
    private NumberInput uet_early_days;
    private NumberInput uet_late_days;


   public     MiscAdditionalCustomerInfo(Entity en,boolean view_only){
           // The title reads the customer name from the entity; a null entity leaves the name
           // blank.
           super("Additional Customer Information - " + (en == null ? "" : en.getField(Entity.NAME)));
           this.view_only = view_only;
           entity = en;
   }

   /**
    * Delegates with no entity and editing allowed. With a null entity, initContent skips fillData.
    */
   public     MiscAdditionalCustomerInfo(){
           this(null, false);
   }

	/**
	 * Order matters here: the tab builders read fields_array and the check boxes that initData
	 * creates, and fillData writes into inputs that the tab builders create.
	 */
	public	void	initContent(){
		// initializes all data
		initData();

		installUserDefinedRequiredAbility();

		// create the tabs
		tabbedPane = new EclipseTabbedPane();
		tabbedPane.addTab("Order Information", buildOrderInfoTab(), KeyEvent.VK_I);
		tabbedPane.addTab("Additional Information", buildAdditionalTab(), KeyEvent.VK_A);
		tabbedPane.addTab("Options", buildOptionsTab(), KeyEvent.VK_O);

		add(tabbedPane, BorderLayout.NORTH);
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
		add(buildStatusBar(), BorderLayout.SOUTH);

		// Runs last because fillData sets the UET and exclude-demand inputs, which exist only
		// after buildAdditionalTab has run.
		if(entity != null){
			fillData();
		}
	}

	/**
	 * Creates every input, attaches this object as the listener, and locks the inputs when the
	 * pane is view only. Slots are filled out of numeric order, so the loop below works only
	 * because all 21 slots end up filled.
	 */
	public	void	initData(){
		//sets up all components

		fields_array	= new InputField[21];

		// Order Information Tab titles above and fields
		String	tmpVal	= "B,P,S,W,C,H,A,M,L,X,I,T";
		String	tmpDesc	= "B   - Bid,P  - Pickup Now,S - Ship When Specified,W  - Call When Specified,C - Call When Complete,H  - Ship When Complete,"
						+ "A  - Ship When Available,M - Ship When Item Complete,L - Call When Available,X - Cancel,I  - Invoice,T - Ship Ticket";

		String	tmpName	= "Bid,Pickup Now,Ship When Specified,Call When Specified,Call When Complete,Ship When Complete,Ship When Available,Ship When Item Complete,"
						+ "Call When Available,Cancel,Invoice,Ship Ticket";
		//INIT_STAT_OVRD
		fields_array[0] = new InputField("init_stat_ovrd", new DataValidation(new EDynArray(tmpVal.replace(',', '\u00fd')), new EDynArray(tmpName.replace(',', '\u00fd')), new EDynArray(tmpDesc.replace(',', '\u00fd').replace('-', '\u00fc')))
										,38, true);

		fields_array[1] = new InputField("sales_src_ovrd", new Validation("S:VERF.GL.SALES.TYPE","MCU"), 10, true);

		// The shipping and pricing branch overrides both accept only the branches held in the
		// user's AUTH_BRANCHES field.
		EDynArray branches	= UserInformation.getField(Initials.AUTH_BRANCHES);
		fields_array[2] = new InputField("ship_br_ovrd", new DataValidation(branches), 10, true);
		fields_array[3] = new InputField("price_br_ovrd", new DataValidation(branches), 10, true);

		fields_array[4] = new InputField("req_dt_lt", null , 10, true);
		fields_array[5] = new InputField("max_early_ship", null , 10, true);
		fields_array[5].setPreferredWidth(16);
		fields_array[6] = new InputField("sic_code", null , 10, true);
		fields_array[7] = new InputField("cus_sel_cd", new Validation("C:VALID.CUS.SEL.CODES","MCU"), 20, true);
		fields_array[7].setPreferredWidth(15);
		fields_array[8] = new InputField("norm_del_time",new TimeValidation() , 10, true);
		// Slot 10 is filled before slot 9. Only the slot number matters, because it must equal the
		// SERVICE_CENTER and ELIGIBLE_ROUTE_NUM constants.
		fields_array[10] = new InputField("service_center", new ControlValidation("VALID.SERVICE.CENTERS"), 15, true);
		fields_array[9] = new InputField("eligible_route", new Validation("C:VALID.SVIA.ROUTE.TYPES","MCU"), -1, true, "Eligible Routes", null);

		fields_array[16] = new InputField("d_and_b", null, -1, true);
		fields_array[11] = new InputField("dflt_rel", null , 30, true);
		fields_array[12] = new InputField("comm_plan", new Validation("MISC.DATA_USER.COMM.MAINT,,,COMM~","MCU"), 10, true);
		// The time zone choices come from the VALID.TIME.ZONES record of the CONTROL file, read
		// once here.
		EDynArray control	= Tools.readRecord("CONTROL", "VALID.TIME.ZONES");
		fields_array[13] = new InputField("time_zone", new DataValidation(control), 30, true);
		fields_array[14] = new InputField("qc_level", new Validation("C:VALID.QUAL.LVL","MCU"), 10, true);
		fields_array[15] = new InputField("qc_rank", new Validation("C:VALID.QUAL.RNK","MCU"), 10, true);

		// The demand branch input sits outside fields_array, so it gets its own listener and is
		// filled and saved separately.
		this.demand_branch = new BranchInputField("demand_br", 8, false, false, true);
		this.demand_branch.addInputChangeListener(this);
		// An authorization level of -1 for CUST.DEMAND.BR.OVRD disables the demand branch override
		// for this user.
		if(Authorization.getLevel("CUST.DEMAND.BR.OVRD") == -1){
			demand_branch.setEnabled(false);
		}
		fields_array[14].setPreferredWidth(8);
		// The master job bid validation is built with the current customer's ID, so this line
		// needs a non-null entity.
		fields_array[17] = new InputField("order_field", new MasterJobBidValidation(entity.getID()), -1, true);
		fields_array[17].setPreferredWidth(15);
		fields_array[18] = new InputField("key_number", null, 20, true);
		fields_array[18].setPreferredWidth(15);
		fields_array[19] = new InputField("deliv_class", new Validation("C:VALID.DELIVERY.CLASS","MCU"), 20, true, "Delivery Classifications", "DELIVERY.CLASSIFICATIONS");
		// NumberInput can be stored in the InputField array, so it is an InputField subtype. Slot
		// 20 is ROCKWELL_BPID.
		fields_array[20] = new NumberInput("rockwell_bpid", 10, 0, 0, true, null, null);


		// Every slot must be filled by this point, since the loop calls a method on each of the 21
		// entries.
		for(int i=0;i<fields_array.length;i++){
		      fields_array[i].addInputChangeListener(this);
		}

		//add action listeners and change listeners to the box
		accept_subs_box  = new EclipseCheckBox("ACCPT_SUBS", "Accepts Substitutes ", true);
		accept_subs_box.setMnemonic('A');
		accept_subs_box.addActionListener(this);

		disable_dup_po_box = new EclipseCheckBox("DISABLE_DUP_PO", "Disable Duplicate PO #/ Order Check");
		disable_dup_po_box.setMnemonic('D');
		disable_dup_po_box.addInputChangeListener(this);

        consign_box  = new EclipseCheckBox("CONSIGNMENT", "Consignment Inventory");
        consign_box.setMnemonic('g');
        consign_box.addInputChangeListener(this);

		exclude_index_box  = new EclipseCheckBox("EXCLUDE_FROM_IDX", "Exclude From Index  ");
		exclude_index_box.setMnemonic('x');
		exclude_index_box.addInputChangeListener(this);

		TPCx_box  = new EclipseCheckBox("TPCX_RATIONALIZED", "TPCx Rationalized");
		// Disabled whatever view_only is, so the user can never toggle it.
		TPCx_box.setEnabled(false);
		TPCx_box.addInputChangeListener(this);

		PO_line_box  = new EclipseCheckBox("REQ_PO_LINE_NUM", "Requires Customer P/O Line Number");
		PO_line_box.setMnemonic('P');
		PO_line_box.addInputChangeListener(this);

		cus_part_box  = new EclipseCheckBox("REQ_CUS_PART_NUM", "Requires Customer Part Number");
		cus_part_box.setMnemonic('C');
		cus_part_box.addInputChangeListener(this);

		cons_cr = new EclipseCheckBox("EX_CONSIGN_CRD","Exclude Consignment Credits");
		cons_cr.addActionListener(this);

		// The ship-to input is enabled only while the consignment box is checked. fillData and
		// inputValueChanged control that state.
		under_shipto = new InputField("ShipTo", new Validation("S:VERF.CUS.ST", ""), 35, true);
		under_shipto.addInputChangeListener(this);


		//if view only disable all fields and buttons
		if(view_only){
			for(int k = 0; k<fields_array.length; k++){
				fields_array[k].setEditable(false);
			}
			accept_subs_box.setEnabled(false);
			disable_dup_po_box.setEnabled(false);
			consign_box.setEnabled(false);
			exclude_index_box.setEnabled(false);
			TPCx_box.setEnabled(false);
			PO_line_box.setEnabled(false);
			cus_part_box.setEnabled(false);
			cons_cr.setEnabled(false);
			under_shipto.setEditable(false);
		}
	}

	/**
	 * Labels go in column 0 and inputs in column 1, each starting at row 0. The two sequences pair
	 * row by row, so the label order must match the input order
	 * 0,1,2,3,4,5,8,19,9,10,11,12,17,18,20, which does not follow the slot numbers.
	 */
	protected	Component	buildOrderInfoTab(){
		//constraints
		JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill=GridBagConstraints.BOTH;
        gc.gridy =0;
        p.add(new JLabel("Initial Status Override"), gc);
        gc.gridy++;
        p.add(new JLabel("Sale Source Override"), gc);
        gc.gridy++;
        p.add(new JLabel("Shipping Branch Override"), gc);
        gc.gridy++;
        p.add(new JLabel("Pricing Branch Override"), gc);
        gc.gridy++;
        p.add(new JLabel("Required Date Lead Time"), gc);
        gc.gridy++;
        p.add(new JLabel("Maximum Early Ship Days"), gc);
        gc.gridy ++;
        p.add(new JLabel("Normal Delivery Time of Day"), gc);

        gc.gridy++;
        p.add(new JLabel("Delivery Classification"), gc);

        gc.gridy++;
        p.add(new JLabel("Eligible Ship Via Route Types"), gc);
        gc.gridy++;
        p.add(new JLabel("Service Center"), gc);
        gc.gridy++;
        p.add(new JLabel("Default Release Number"), gc);
        gc.gridy++;
        p.add(new JLabel("Commission Plan"), gc);

        gc.gridy++;
        p.add(new JLabel("Master Job Bid Order ID"), gc);
        gc.gridy++;
        p.add(new JLabel("Project Key Number"), gc);
        gc.gridy++;
        p.add(new JLabel("Rockwell BPID"), gc);
        gc.gridy++;

        // Returns to row 0 in the second column. The weight of 1.0 lets the inputs take the spare
        // width while the labels keep their size.
        gc.gridx = 1;
        gc.gridy=0;
        gc.weightx = 1.0F;
        p.add(fields_array[0], gc);
        gc.gridy++;
        p.add(fields_array[1], gc);
        gc.gridy++;
        p.add(fields_array[2], gc);
        gc.gridy++;
        p.add(fields_array[3], gc);
        gc.gridy++;
        p.add(fields_array[4], gc);
        gc.gridy++;
        p.add(fields_array[5], gc);
        gc.gridy++;
        p.add(fields_array[8], gc);
        gc.gridy++;
        p.add(fields_array[19], gc);
        gc.gridy++;
        p.add(fields_array[9], gc);
        gc.gridy++;
        p.add(fields_array[10], gc);
        gc.gridy++;
        p.add(fields_array[11], gc);
        gc.gridy++;
        p.add(fields_array[12], gc);
        gc.gridy++;
        p.add(fields_array[17], gc);
        gc.gridy++;
        p.add(fields_array[18], gc);
        gc.gridy++;
        p.add(fields_array[20], gc);
        gc.gridy++;


        // Putting the grid in the NORTH area of a BorderLayout keeps the rows at their preferred
        // height at the top of the tab.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(p, BorderLayout.NORTH);
        return panel;
	}

	/**
	 * Stacks the codes panel, the demand and UET panel, and the QC panel in one column. Building
	 * the middle panel is what creates the UET and exclude-demand inputs.
	 */
	protected	Component	buildAdditionalTab(){

		JPanel p = new JPanel(new GridBagLayout());

		 //constraints
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill=GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy= 0;
        gc.weightx = 1.0F;
        gc.gridwidth = 1;
        p.add(this.buildSICPanel(), gc);
        gc.gridy++;
        p.add(this.buildDemandAndUetPanel(), gc);
        gc.gridy++;
        p.add(this.buildDetLotPanel(), gc);

		 JPanel panel = new JPanel(new BorderLayout());
         panel.add(p, BorderLayout.NORTH);
         return panel;
	}

	/**
	 * Lists the option boxes one per row. The consignment box goes last as the border header of
	 * the panel that holds the Under Ship-To input.
	 */
	protected	Component	buildOptionsTab(){
		//constraints
		JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill=GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy= 0;
        gc.weightx = 1.0F;
        gc.weighty = 0.0F;
        gc.gridwidth = 1;
        p.add(accept_subs_box, gc);
        gc.gridy++;
        p.add(disable_dup_po_box, gc);
        gc.gridy++;
        p.add(cons_cr, gc);
        gc.gridy++;
        p.add(exclude_index_box, gc);
        gc.gridy++;
        p.add(TPCx_box, gc);
        gc.gridy++;
        p.add(PO_line_box, gc);
        gc.gridy++;
        p.add(cus_part_box, gc);
        gc.gridy++;
        // The consignment panel takes two rows.
        gc.gridheight = 2;
        InputPanel ip = new InputPanel();
        ip.add("Under Ship-To", under_shipto);
        ComponentBorderPanel bp = new ComponentBorderPanel(consign_box, ip);
        p.add(bp, gc);

        JPanel panel = new JPanel(new BorderLayout());
         panel.add(p, BorderLayout.NORTH);
         return panel;
	}

	/**
	 * Builds a titled border whose label shows the mnemonic and is tied to focus_comp through
	 * setLabelFor, so the mnemonic key moves focus to that input.
	 */
	private LabelBorder getLabelBorder(String title, char mnem, JComponent focus_comp){
        JLabel l = new JLabel(title);
        l.setDisplayedMnemonic(mnem);
        l.setLabelFor(focus_comp);
        return    new LabelBorder(focus_comp, l, 2);
    }

	/**
	 * Labels and inputs pair by position: SIC Code with slot 6, D & B Number with slot 16,
	 * Customer Select Code with slot 7, and Time Zone with slot 13.
	 */
	protected JPanel buildSICPanel() {
        JPanel p = new JPanel();
        p.setLayout( new GridBagLayout() );
        GridBagConstraints gc = com.obnedor.Tools.createConstraints();
        p.add(new JLabel("SIC Code"), gc);
        p.add(new JLabel("D & B Number"), gc);
        p.add(new JLabel("Customer Select Code"), gc);
        p.add(new JLabel("Time Zone"), gc);
        gc.gridx = 1;
        gc.weightx = 1.0F;
        p.add(fields_array[6], gc);
        p.add(fields_array[16], gc);
        p.add(fields_array[7], gc);
        p.add(fields_array[13], gc);

        p.setBorder(this.getLabelBorder("Codes/Time Zone", 'Z', fields_array[6]));

        return p;
    }

    /**
     * Creates the UET and exclude-demand inputs on each call, replacing the fields. It should
     * therefore run once per pane, before fillData.
     */
    protected JPanel buildDemandAndUetPanel() {
        //UET parameters
        this.uet_early_days = new NumberInput("UET Early", 0, true);
        this.uet_early_days.addInputChangeListener(this);
        this.uet_early_days.setPreferredWidth(6);
        this.uet_late_days = new NumberInput("UET Late", 0, true);
        this.uet_late_days.addInputChangeListener(this);
        this.uet_late_days.setPreferredWidth(6);
        //demand fields
        this.excl_demand_asof = new DateInput("ExclDemandAsof", false);
        this.excl_demand_asof.addInputChangeListener(this);
        // The demand inputs are created here rather than in initData, so the view_only lock has to
        // be applied here too.
        if (this.view_only) {
            this.demand_branch.setEditable(false);
            this.excl_demand_asof.setEditable(false);
        }
        //alright build the panels
        JPanel bp = new JPanel();
        bp.setLayout( new GridBagLayout() );
        GridBagConstraints gc = com.obnedor.Tools.createConstraints();
        bp.add(new JLabel("Branch Demand Override"), gc);
        bp.add(new JLabel("Exclude from Demand Calc As Of"), gc);
        gc.gridx = 1;
        gc.weightx = 1.0F;
        bp.add(this.demand_branch, gc);
        bp.add(this.excl_demand_asof, gc);
        bp.setBorder(this.getLabelBorder("Demand Information", 'D', demand_branch));
        //now UET stuff
        JPanel up = new JPanel();
        up.setLayout( new GridBagLayout() );
        gc = com.obnedor.Tools.createConstraints();
        up.add(new JLabel("UET Early Days Allowed"), gc);
        up.add(new JLabel("UET Late Days Allowed"), gc);
        gc.gridx = 1;
        gc.weightx = 1.0F;
        up.add(this.uet_early_days, gc);
        up.add(this.uet_late_days, gc);
        up.setBorder(this.getLabelBorder("UET Parameters", 'P', this.uet_early_days));
        //add em both
        JPanel p = new JPanel(new BorderLayout());
        p.add(bp, BorderLayout.NORTH);
        p.add(up, BorderLayout.CENTER);
        // The UET inputs are locked only after they are built, for the same reason.
        if (this.view_only) {
            this.uet_early_days.setEditable(false);
            this.uet_late_days.setEditable(false);
        }
        return p;
    }
	/**
	 * Pairs the QC inspection level label with slot 14 and the quality rank label with slot 15.
	 * The border mnemonic L focuses slot 14.
	 */
	protected JPanel buildDetLotPanel() {
        JPanel p = new JPanel();
        p.setLayout( new GridBagLayout() );
        GridBagConstraints gc = com.obnedor.Tools.createConstraints();

        p.add(new JLabel("Acceptable QC Inspection Level"), gc);
        p.add(new JLabel("Acceptable Product Quality Rank"), gc);

        gc.gridx = 1;
        gc.weightx = 1.0F;
        p.add(fields_array[14], gc);
        p.add(fields_array[15], gc);

        p.setBorder(this.getLabelBorder("Detail Lot Information", 'L', fields_array[14]));

        return p;
    }

	public boolean	hasExternalMenus(){
		return	true;
	}

	/**
	 * Supplies a single File menu whose items send their events to actionPerformed on this pane.
	 */
	public	Component[]	getExternalMenus(){
		EMenu[] menus	= new EMenu[1];

		menus[0]		= new EMenu("File", 'F');
			// In a view-only pane the Save item is shown but disabled, so no save can start from
			// the menu.
			menus[0].addItem("Save", KeyEvent.VK_S, 0, this).setEnabled(! view_only);
			menus[0].addExitItem(this);

		return	menus;
	}

	/**
	 * Puts focus on the initial status override input, the first input on the first tab.
	 */
	public	void	frameOpened(EclipseFrameEvent e){

		//set Focus
		fields_array[0].requestFocus();
	}

	/**
	 * Shows the customer ID in the left 40 percent and a red "View Only" note in the right 60
	 * percent. The note is left empty when the pane is editable.
	 */
	protected EclipseStatusBar buildStatusBar(){
		EclipseStatusBar bar = new EclipseStatusBar();

		JLabel entity_l = new JLabel("Customer : " + entity.getID());
		JLabel view_l = new JLabel("");
		view_l.setForeground(Color.red);
		if(view_only){
			view_l.setText("View Only");
		}

		bar.add("", entity_l,.4);
		bar.add("",view_l,.6);

		return bar;
	}
	/**
	 * Returns "" until saveData runs and "save" afterwards, so a caller can tell whether a save
	 * happened.
	 */
	public	String	getReturnValue(){
			return	ret_val;
		}
	/**
	 * Copies entity values into the inputs. Each multi-part field is read at the same position
	 * that saveData later writes.
	 */
	protected	void	fillData(){
		// The ship-to input starts disabled and is enabled below only when the consignment flag is
		// "1".
		under_shipto.setEnabled(false);
		//fill the initial status stuff
		String[] s =   new String[] {
			      "B","P","S","W","C","H","A","M","L","X","I","T"
			    };
		String[] s1 =  new String[] {
			      "Bid","Pickup Now","Ship When Specified","Call When Specified","Call When Complete","Ship When Complete","Ship When Available","Ship When Item Complete","Call When Available","Cancel","Invoice","Ship Ticket"
			    };
		String init_ovrd = "";
		// Maps the stored code to its name. For example, a stored "S" matches index 2 and shows
		// "Ship When Specified". With no match the display stays "", but the ID below is still set
		// to the stored code.
		for (int i=0; i< s.length; i++) {
			if (entity.getField(Entity.INIT_STAT_OVRD).toString().equals(s[i])) {
				init_ovrd = s1[i];
				break;
			}
		}
		fields_array[INIT_STAT_OVRD].setID(entity.getField(Entity.INIT_STAT_OVRD).toString());
		fields_array[INIT_STAT_OVRD].setDisplayString(init_ovrd);

		fields_array[SLS_SRC_OVRD].setValue(entity.getField(Entity.SLS_SRC_OVRD).toString());
		fields_array[SHIP_BR_OVRD].setValue(entity.getField(Entity.SHIP_BR_OVRD).toString());
		fields_array[PRC_BR_OVRD].setValue(entity.getField(Entity.PRC_BR_OVRD).toString());
		fields_array[REQ_LT].setValue(entity.getField(Entity.REQ_LT).toString());
		fields_array[MAX_EARLY_SHIP].setValue(entity.getField(Entity.MAX_EARLY_SHIP).toString());
		fields_array[SIC_CODE].setValue(entity.getField(Entity.SIC_CODE).toString());
		fields_array[CUS_SEL_CODE].setValue(entity.getField(Entity.CUS_SEL_CODE).toString());
		// An empty delivery time is left blank rather than passed through convertEclipseTime.
		if (!entity.getField(Entity.NORMAL_DEL_TIME).toString().equals("")) {
			fields_array[NORMAL_DEL_TIME].setValue(ToolsDateTime.convertEclipseTime(entity.getField(Entity.NORMAL_DEL_TIME).toString()));
		}
		fields_array[SERVICE_CENTER].setValue(entity.getField(Entity.SERVICE_CENTER).toString());
		fields_array[ELIGIBLE_ROUTE_NUM].setValue(entity.getField(Entity.ELIGIBLE_ROUTES).toString());
		fields_array[D_AND_B_NUM].setValue(entity.getField(Entity.D_AND_B_NUM).toString());
		// The default release number is part (1,3) of PO_NUM_REQ, the same position saveData
		// writes back.
		fields_array[DFLT_REL_NO].setValue(entity.getField(Entity.PO_NUM_REQ).get(1,3).toString());
		fields_array[COMM_PLAN].setValue(entity.getField(Entity.COMM_PLAN).toString());
		fields_array[TIMEZONE].setValue(entity.getField(Entity.TIMEZONE).toString());
		fields_array[MASTER_JOB_BID].setValue(entity.getField(Entity.JOB_MAINTENANCE).toString(1,1));

		fields_array[KEY_NUMBER].setValue(entity.getField(Entity.KEY_NUMBER).toString());
		fields_array[DELIV_CLASS].setValue(entity.getField(Entity.DELIVERY_CLASS).toString());
		fields_array[ROCKWELL_BPID].setValue(entity.getField(Entity.ROCKWELL_BPID).toString());
		String rockwellBpid = "";
		if (!entity.getField(Entity.ROCKWELL_BPID).toString().equals("")) {
			rockwellBpid = Tools.padRight(entity.getField(Entity.ROCKWELL_BPID).toString(),
					'0', 10);
		}
		fields_array[ROCKWELL_BPID].setDisplayString(rockwellBpid);
		// The stored flag is inverted: "1" unchecks Accepts Substitutes, and any other value,
		// including empty, checks it. saveData keeps the same inversion.
		if (!entity.getField(Entity.SUBS).toString().equals("1")) {
			accept_subs_box.setSelected(true);
		} else {
			accept_subs_box.setSelected(false);
		}

		// Only "1" checks the box. Any other value leaves it unchecked.
		if (entity.getField(Entity.CHK_DUP_ORDER).toString().equals("1")) {
			disable_dup_po_box.setSelected(true);
		}

		// Part (1,1) of CONSIGNMENT holds the flag and part (1,2) holds the ship-to ID. The
		// ship-to is shown only when the flag is "1".
		if (entity.getField(Entity.CONSIGNMENT).toString(1,1).equals("1")) {
			consign_box.setSelected(true);
			under_shipto.setEnabled(!view_only);
			String shto = entity.getField(Entity.CONSIGNMENT).toString(1, 2);
			if (!shto.equals("")) {
				// Shows the ship-to ID together with attribute 1 of its ENTITY record. If no
				// record is found, the input stays empty.
				EDynArray name = Tools.readRecord("ENTITY", shto, 1);
				if (name != null) {
					under_shipto.setValue(shto, name.toString());
				}
			}
		}

		if (entity.getField(Entity.EXCL_FROM_INDEX).toString().equals("1")) {
			exclude_index_box.setSelected(true);
		}

		//set qc level and rank
		fields_array[QC_LEVEL].setValue(entity.getField(Entity.QC_LEVEL).toString());
		fields_array[QC_RANK].setValue(entity.getField(Entity.QC_RANK).toString());

		//UET info
		this.uet_early_days.setValue(entity.getField(Entity.UET_DATA).get(1, 1, 1).toString());
		this.uet_late_days.setValue(entity.getField(Entity.UET_DATA).get(1, 1, 2).toString());

		//and the demand info
		this.demand_branch.setValue(entity.getField(Entity.DEMAND_BRANCH_OVRD));
		this.excl_demand_asof.setDate(ToolsDateTime.convertDateEclipseToJava(entity.getField(Entity.EXCL_DEMAND_ASOF).toString())); //java date

		this.cons_cr.setValue(entity.getField(Entity.NO_CONSIGN_CRS).toString());

		// Only position (1,1) of TPCX_RATIONALIZED decides the box.
		boolean tpcxRat = entity.getField(Entity.TPCX_RATIONALIZED).toBoolean(1, 1);
        this.TPCx_box.setSelected(tpcxRat);

        this.PO_line_box.setSelected(entity.getField(Entity.PO_LINE_NUM_REQD).toBoolean());
        this.cus_part_box.setSelected(entity.getField(Entity.CUS_PART_NUM_REQD).toBoolean());
	}

	/**
	 * Writes every input back into the entity with setField. For multi-part fields it reads the
	 * current value, replaces only the edited positions and writes the whole value back, so the
	 * other positions are kept.
	 */
	protected void	saveData(){
		//do the initial status override
		entity.setField(Entity.INIT_STAT_OVRD, fields_array[INIT_STAT_OVRD].getID());
		entity.setField(Entity.SLS_SRC_OVRD, fields_array[SLS_SRC_OVRD].getID());
		entity.setField(Entity.SHIP_BR_OVRD, fields_array[SHIP_BR_OVRD].getID());
		entity.setField(Entity.PRC_BR_OVRD, fields_array[PRC_BR_OVRD].getID());
		entity.setField(Entity.REQ_LT, fields_array[REQ_LT].getID());
		entity.setField(Entity.MAX_EARLY_SHIP, fields_array[MAX_EARLY_SHIP].getID());
		entity.setField(Entity.SIC_CODE, fields_array[SIC_CODE].getID());
		entity.setField(Entity.CUS_SEL_CODE, fields_array[CUS_SEL_CODE].getID());
		entity.setField(Entity.NORMAL_DEL_TIME, fields_array[NORMAL_DEL_TIME].getID());
		entity.setField(Entity.SERVICE_CENTER, fields_array[SERVICE_CENTER].getID());
		entity.setField(Entity.ELIGIBLE_ROUTES, fields_array[ELIGIBLE_ROUTE_NUM].getID());
		entity.setField(Entity.D_AND_B_NUM, fields_array[D_AND_B_NUM].getID());
		//set default release number
		EDynArray s = entity.getField(Entity.PO_NUM_REQ);
		s.set(1,3,fields_array[DFLT_REL_NO].getID());
		entity.setField(Entity.PO_NUM_REQ, s.toString());

		entity.setField(Entity.COMM_PLAN, fields_array[COMM_PLAN].getID());
		entity.setField(Entity.TIMEZONE, fields_array[TIMEZONE].getID());
		EDynArray j = entity.getField(Entity.JOB_MAINTENANCE);
		j.set(1,1,fields_array[MASTER_JOB_BID].getID());
		entity.setField(Entity.JOB_MAINTENANCE, j.toString());
		entity.setField(Entity.KEY_NUMBER, fields_array[KEY_NUMBER].getID());
		// Since this is a 10-digit numeric field stored in Eclipse as a string, we save its display string
		entity.setField(Entity.ROCKWELL_BPID, fields_array[ROCKWELL_BPID].getDisplayString());

		// The inversion again: a checked box stores "" and an unchecked box stores "1".
		if(accept_subs_box.isSelected()){
			entity.setField(Entity.SUBS, "");
		}
		else{
			entity.setField(Entity.SUBS, "1");
		}

		if(disable_dup_po_box.isSelected()){
			entity.setField(Entity.CHK_DUP_ORDER, "1");
		}
		else{
			entity.setField(Entity.CHK_DUP_ORDER, "");
		}

		// The flag at (1,1) and the ship-to at (1,2) are written together. Unchecking the box
		// empties the ship-to input in inputValueChanged, so (1,2) is normally empty when the flag
		// is "".
		EDynArray e = entity.getField(Entity.CONSIGNMENT);
		if(consign_box.isSelected()){
			e.set(1, 1, "1");
		}else{
			e.set(1, 1, "");
		}

		e.set(1, 2, under_shipto.getID());

		entity.setField(Entity.CONSIGNMENT, e);
		entity.setField(Entity.NO_CONSIGN_CRS, cons_cr.getValue());

		// This flag stores "0" when unchecked, while the other boxes store "" when unchecked.
		if(exclude_index_box.isSelected()){
				entity.setField(Entity.EXCL_FROM_INDEX, "1");
			}
			else{
				entity.setField(Entity.EXCL_FROM_INDEX, "0");
			}

		entity.setField(Entity.PO_LINE_NUM_REQD, PO_line_box.isSelected() ? "1" : "");
		entity.setField(Entity.CUS_PART_NUM_REQD, cus_part_box.isSelected() ? "1" : "");

		entity.setField(Entity.QC_LEVEL, fields_array[14].getID());
		entity.setField(Entity.QC_RANK, fields_array[15].getID());

		//save the UET stuff
		EDynArray u = entity.getField(Entity.UET_DATA);
		u.set(1, 1, 1, this.uet_early_days.getID());
		u.set(1, 1, 2, this.uet_late_days.getID());
		entity.setField(Entity.UET_DATA, u);
		//and the demand info
		entity.setField(Entity.DEMAND_BRANCH_OVRD, demand_branch.getSelectedBranches());
		entity.setField(Entity.EXCL_DEMAND_ASOF, this.excl_demand_asof.getID()); //excl demand asof

		entity.setField(Entity.DELIVERY_CLASS, fields_array[19].getID());

		// Clears the changed flag so a later close does not prompt, and records the save for
		// getReturnValue.
		changed = false;
		ret_val = "save";
	}
	public  Entity  getEntity(){
    	return entity;
    }

	/**
	 * Any check box event only marks the pane as changed. The Save and Exit commands from the File
	 * menu are told apart by action command.
	 */
	public	void	actionPerformed(ActionEvent e){
		if(e.getSource() instanceof EclipseCheckBox){
			changed = true;
		}
		else if (e.getActionCommand().equals("Save")){
			// saveData runs only when the required-field check passes. Otherwise nothing is
			// written and changed stays true.
			if(checkRequiredFieldsByRule()){
				saveData();
			}
		}
		else if (e.getActionCommand().equals("Exit")){
			closeWindow();
		}
	}

	/**
	 * With no pending changes the window closes at once. Otherwise the user is asked whether to
	 * save first.
	 */
	public	boolean	windowCloseAllowed(){
		if(changed){
			int	op	= EclipseOptionPane.showSaveDialog("saveDialog", this);

			// 6 saves before closing, 1 closes without saving
			if(op == EclipseOptionPane.YES_OPTION){
				// A failed required-field check keeps the window open, and nothing is saved.
				if(! checkRequiredFieldsByRule()){
					return false;
				}

				saveData();
				changed = false;
				return	true;
			}
			else if(op == EclipseOptionPane.NO_OPTION){
				changed = false;
				return	true;
			}
			else{
				// Any other answer, such as cancelling the dialog, keeps the window open with
				// changes still pending.
				return	false;
			}
		}
		else{
			return	true;
		}
	}
	/**
	 * Every input change marks the pane as changed. The branches below add checks for specific
	 * sources.
	 */
	public	void	inputValueChanged(InputChangeEvent e){
			changed = true;
		// Checking consignment enables the ship-to input unless the pane is view only. Unchecking
		// it clears the input and disables it, so a stale ship-to is not saved.
		if (e.getSource().equals(consign_box)) {
			if (Tools.uniBoolean(e.getNewID())) {
				under_shipto.setEnabled(!view_only);
			} else {
				under_shipto.setValue("");
				under_shipto.setEnabled(false);
			}
		}
		else if (e.getSource().equals(fields_array[17])) {
			String new_id = e.getNewID();
			String old_id = e.getOldID();
			// Attribute 128 of the LEDGER record for the typed order. Each failed check below
			// shows an error, restores the previous ID and returns: a missing record, an ID not
			// starting with "S", or a blank attribute 128.
			EDynArray mast_test = Tools.readRecord("LEDGER", new_id, 128);

			if (mast_test == null) {
				EclipseOptionPane.showErrorMessage("invalid_order_error", this, "Invalid Order Specified!!!! ");
				fields_array[17].setValue(old_id);
				return;
			}
			if (!(new_id.toString().startsWith("S"))) {
				EclipseOptionPane.showErrorMessage("master_order_error", this, "Master order must be a sales order! ");
				fields_array[17].setValue(old_id);
				return;
			}
			if (mast_test.toString().trim().equals("")) {
				EclipseOptionPane.showErrorMessage("order_error", this, "The Order specified is not flagged as a Master Order");
				fields_array[17].setValue(old_id);
				return;
			}
			EDynArray shipto_test = Tools.readRecord("LEDGER", new_id, 5);
			// A ship-to mismatch or a missing ship-to only warns. The new order ID is kept.
			if (shipto_test == null || !shipto_test.equals(entity.getID())) {
				// show warning only
				showMessage("Warning !!! Ship-To Customer On Order Does Not Match Current Order");
			}
		} else if (e.getSource().equals(fields_array[ROCKWELL_BPID])) {
			// Rockwell BPID is a numeric 10-digit field; show it padded to the full 10 characters.
			if (!e.getNewID().isEmpty()) {
				// For example, "123" is displayed as "0000000123". The ID keeps what was typed;
				// saveData stores this display string.
				String new_id = Tools.padRight(e.getNewID(), '0', 10);
				fields_array[ROCKWELL_BPID].setDisplayString(new_id);
			}
		}
	}

	/**
	 * Dirty flag. Any input or check box event sets it, and a save or a discard in
	 * windowCloseAllowed clears it.
	 */
	private	boolean						changed	= false;

	/**
	 * Stays "" until saveData sets it to "save".
	 */
	private	String						ret_val	= "";
    /**
     * Created in initData and filled and saved outside fields_array. saveData stores its selected
     * branches.
     */
    private BranchInputField            demand_branch;
    /**
     * Created in buildDemandAndUetPanel. fillData fills it through convertDateEclipseToJava, and
     * saveData stores its ID.
     */
    private DateInput                   excl_demand_asof;
    private InputField                  under_shipto;
    private EclipseCheckBox             cons_cr;
    private InputField delivery_class;


	//order information tab field numbers
    private static final int INIT_STAT_OVRD = 0;
    /**
     * Each constant must equal the slot that initData fills for that input, because fillData and
     * saveData index fields_array only through these values.
     */
    private static final int SLS_SRC_OVRD = 1;
    private static final int SHIP_BR_OVRD = 2;
    private static final int PRC_BR_OVRD = 3;
    private static final int REQ_LT = 4;
    private static final int MAX_EARLY_SHIP = 5;
    private static final int SIC_CODE = 6;
    private static final int CUS_SEL_CODE = 7;
    private static final int NORMAL_DEL_TIME = 8;
    private static final int ELIGIBLE_ROUTE_NUM = 9;
    private static final int SERVICE_CENTER = 10;
    private static final int DFLT_REL_NO = 11;
    private static final int COMM_PLAN = 12;
    private static final int TIMEZONE = 13;
    private static final int QC_LEVEL = 14;
    private static final int QC_RANK = 15;
    private static final int D_AND_B_NUM = 16;
    private static final int MASTER_JOB_BID = 17;
    private static final int KEY_NUMBER = 18;
    private static final int DELIV_CLASS = 19;
    private static final int ROCKWELL_BPID = 20;

}
