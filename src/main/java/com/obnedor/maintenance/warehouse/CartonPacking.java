/*
 * Runs a Swing screen for packing an order into cartons: it loads a carton through the
 * PACK.GET.DATA subroutine, lets the user move quantities between an Available To Pack table and a
 * Packed In Carton table, and writes the result back through PACK.UPDATE.DATA. The loaded records
 * are kept in origCartonHeader and origCartonData, and getCartonHeader and getCartonData rebuild
 * them from the screen only when the changed flag is set and the carton is editable. A carton
 * whose header ID starts with "001" switches on master pack mode, which adds carton tables and
 * package count and type columns. initContent must build the components before frameOpened fills
 * the defaults.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EFocusHandler;
import com.obnedor.EFocusTransferState;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseCollapsiblePane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.StaticDataManager;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.ViewUserHistory;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OEPrintOptions;
import com.obnedor.orderentry.sales.SOEHeatNumbers;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.userdefined.UserDefinedDocumentPrint;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Listens to its own input fields through inputValueChanged(InputChangeEvent) and to scans typed
 * into its four tables through inputValueChanged(TableInputChangeEvent); button, menu and popup
 * commands all arrive in actionPerformed.
 */
public class CartonPacking extends ContentPane 
	implements 	InputChangeListener,
				TableInputChangeListener
{

	/**
	 * Primary Fields
	 */
	private InputField					orderIDField;
	/**
	 * Read-only ship-to address display, filled by displayHeader from the CTN_CUST attribute of
	 * the carton data.
	 */
	private TextAreaInput				addressTextArea;
	
	/**
	 * Carton Header Fields
	 */
	private InputField					statusField;
	private InputField					cartonTypeField;
	private InputField					trackingNumberField;
	private InputField					manifestIDField;
	private InputField					weightField;
	private InputField					packerField;
	private InputField					locationField;
	/**
	 * Visible only when the branch has a MASTER.CARTON.PACKAGE setting, and hidden again while
	 * master pack mode is on; a change is checked through PACK.MASTER.ID.VAL.ADDR in
	 * inputValueChanged.
	 */
	private InputField					masterIdField;
	private JLabel						masterIdLabel;
	/**
	 * Shows the default staging location from the header; checkStagingLocation passes its text to
	 * the staging dialog as the suggested location.
	 */
	private JLabel						directedLocationField;
	private JPanel						directedLocationPanel;
	
	/**
	 * Buttons
	 */
	private EButton						addOrderButton;
	private EButton						contentLabelButton;
	private EButton						shippingLabelButton;
	private EButton						productLabelButton;
	private EButton						shipTicketButton;
	private EButton						addCartonButton;
	private EButton						addMasterButton;
	private EButton						finishButton;
	
	/**
	 * Table Panels
	 */
	private EclipseTable				toPackTable;
	/**
	 * Holds the rows already moved into the current carton; in master pack mode its view adds
	 * Package Count and Package Type columns.
	 */
	private EclipseTable				packedTable;
	/**
	 * Used only in master pack mode, for whole cartons that can still be put into the master
	 * carton; its rows carry no quantity.
	 */
	private EclipseTable				cartonToPackTable;
	private EclipseTable				cartonPackedTable;
	
	/**
	 * Status Bar
	 */
	private EclipseStatusBar			statusBar;
	private ELabel						branchLabel;
	private ELabel						viewOnlyLabel;
	private ELabel						cartonLabel;
	/**
	 * Acts as a mode indicator: its mouse listeners are removed in createOrderIDPanel, and
	 * refreshMasterPackMode shows it with the carton type text only in master pack mode.
	 */
	private EButton						masterPackButton;
	private InputField					shipViaField;
	
	/**
	 * Collapsible Panes
	 */
	private EclipseCollapsiblePane		collapsiblePane;

	/**
	 * To Pack Panel
	 */
	private JPanel 						availToPackPanel;
	/**
	 * Packed Panel
	 */
	private JPanel 						PackedInCartonPanel;

	/**
	 * Menus
	 */
	private EMenu[]						menus;
	/**
	 * Options menu, holding the quantity radio items, the Auto Pack Order Status and Scan On check
	 * boxes, Change Branch and Enter Heat Numbers.
	 */
	private EMenu						optionMenu;
	private EMenuItem					logMenuItem;
	/**
	 * Change Branch is enabled only while no carton is loaded, because a loaded carton sets the
	 * branch from the subroutine result.
	 */
	private EMenuItem					branchMenuItem;
	private EMenuItem					qtyMenuItem;
	/**
	 * Enabled by setEditableFields only when a carton is loaded and the subroutine reported that
	 * heat numbers are required.
	 */
	private EMenuItem					heatNumbersMenuItem;


	/**
	 * Menu Options
	 */
	private ECheckBoxMenuItem	autoStatus			=	new ECheckBoxMenuItem("Auto Pack Order Status");
	/**
	 * When selected, the editability verifiers let the product column and the carton number column
	 * be edited, so a scanner can type codes into them; without it those cells cannot take scans.
	 */
	private ECheckBoxMenuItem	scanOn				=	new ECheckBoxMenuItem("Scan On");
	
	/**
	 * Groups the three quantity options so that only one is selected; createMenus replaces this
	 * instance with a new group before adding them.
	 */
	private ButtonGroup			optionGroup			=	new ButtonGroup();
	/**
	 * Pack One Quantity makes getQty move a single unit for each pack or unpack action.
	 */
	private ERadioButtonMenuItem	optionOneQty		=	new ERadioButtonMenuItem("Pack One Quantity");
	/**
	 * Pack Full Quantity makes getQty move the whole quantity of the selected row.
	 */
	private ERadioButtonMenuItem	optionFullQty		=	new ERadioButtonMenuItem("Pack Full Quantity");
	/**
	 * Prompt For Quantity makes getQty return 0 from the option check, which forces the quantity
	 * dialog.
	 */
	private ERadioButtonMenuItem	optionPromptQty		=	new ERadioButtonMenuItem("Prompt For Quantity");

	/**
	 * Constant Data records
	 */
	private EDynArray			origCartonHeader;
	/**
	 * Carton data record as returned by PACK.GET.DATA; it is the base that getCartonData copies
	 * and changes, and the source of order ID, generation, ship via and label settings.
	 */
	private EDynArray			origCartonData;
	/**
	 * PACKAGE.TYPES control record, used both for the carton type field and for the Package Type
	 * column; an empty array stands in when the record cannot be read.
	 */
	private EDynArray			packageTypes;

	/**
	 * Arrow Buttons
	 */
	private EButton							packButton;
	private EButton							unpackButton;
	
	/**
	 * Background colours
	 */
	private Color							orig_table_bg;
	/**
	 * Selection foreground of the To Pack table when it was built; changeSelectionColor gives it
	 * back to whichever side is active.
	 */
	private Color							orig_table_fg;

	/**
	 * Miscellaneous flags
	 */
	private String						vendorUCC;
	/**
	 * Set by any edit or move; getCartonHeader and getCartonData return the originals unchanged
	 * while it is false, so nothing new is saved.
	 */
	private boolean						changed = false;
	/**
	 * View-only state from the constructor, restored by clearDisplay and sent to PACK.GET.DATA as
	 * argument 12.
	 */
	private boolean						origViewOnly = false;
	/**
	 * Current view-only state; PACK.GET.DATA can turn it on for one loaded carton, and it blocks
	 * key actions, saving and rebuilt records.
	 */
	private boolean						viewOnly = false;
	/**
	 * Set when the user lacks edit rights at level 2; while true the quantity and scan options
	 * stay disabled.
	 */
	private boolean						optsViewOnly = false;
	/**
	 * Remembers which side was last focused: true after the To Pack or carton To Pack table gains
	 * focus, false after a packed table does; it picks the direction of scans and quantity
	 * prompts.
	 */
	private boolean						toPackFocus = false;
	/**
	 * Set from the CONVERT.TOTE.TO.CARTON key and passed to the PackOrderStatus dialog.
	 */
	private boolean						allowQuickPack = false;
	/**
	 * True while the loaded carton header ID starts with "001"; set only by refreshMasterPackMode.
	 */
	private boolean						masterPackMode = false;
	/**
	 * Label trigger values from the CTN_TRIG attribute: value 1 turns on product label prompts
	 * while packing and value 2 is passed to the label dialogs.
	 */
	private EDynArray					pnLabel = new EDynArray();

	/**
	 * Branch and Carton ID variables
	 */
	private String						branch				=	"";
	/**
	 * Branch chosen by the user or the defaults; clearDisplay restores branch from it after a
	 * loaded carton replaced branch with its own.
	 */
	private String						selectedBranch		=	"";
	/**
	 * ID of the loaded carton, empty when none is loaded; checkSave treats an empty ID as nothing
	 * to save.
	 */
	private String						cartonID			=	"";
	/**
	 * Carton ID passed to the constructor; frameOpened loads it at once when it is not empty.
	 */
	private String						cartonPasser		=	"";
	/**
	 * Default carton type from the terminal settings, shown by displayHeader when the carton
	 * header has no type.
	 */
	private String						defaultType			=	"";
	/**
	 * Master carton type name from the branch control record; an empty value hides the master
	 * carton fields and the Add Master button.
	 */
	private String						masterCartonType	=	"";
	/**
	 * Tote IDs of the loaded order, passed to the PackOrderStatus dialog.
	 */
	private EDynArray					toteIDs				=	new EDynArray();
	/**
	 * Totes chosen for the current carton; addCarton passes them on to the next carton.
	 */
	private EDynArray					selToteIDs			=	new EDynArray();

	/**
	 * Other Data
	 */
	protected int								productsPerLabel;
	/**
	 * Set from the branch CARTON.STATUS control record; together with stagedTotes it lets
	 * checkStatusDisplay open the status dialog after a finish.
	 */
	protected boolean							cartonStatusControl			=	false;
	/**
	 * Set from argument 8 of PACK.UPDATE.DATA on each save and cleared by clearDisplay.
	 */
	protected boolean							stagedTotes					=	false;
	/**
	 * Set from argument 16 of PACK.GET.DATA; while true, packing a row whose Print MTR flag is "1"
	 * asks for heat numbers first.
	 */
	protected boolean							heatNumbersRequired			=	false;

	/**
	 * Button Icons
	 */
	public static ImageIcon FINISH_ICON = ImageLoader.getImageIcon("cartonFinished.png");
	public static ImageIcon STATUS_ICON = ImageLoader.getImageIcon("order_outgoing_32_h.png");
	public static ImageIcon HEADER_ICON = ImageLoader.getImageIcon("edit_user.png");
	public static ImageIcon CONTENT_LABEL_ICON = ImageLoader.getImageIcon("database_table.png");
	public static ImageIcon SHIP_TICKET_ICON = ImageLoader.getImageIcon("invoice_32_h.png");
	public static ImageIcon SHIP_LABEL_ICON = ImageLoader.getImageIcon("freight_32.png");
	public static ImageIcon ADD_ORDER_ICON = ImageLoader.getImageIcon("blockdevice.png");
	public static ImageIcon ADD_CARTON_ICON = ImageLoader.getImageIcon("cartonAdd.png");
	public static ImageIcon ADD_MASTER_ICON = ImageLoader.getImageIcon("palletAdd.png");
	public static ImageIcon ARROW_LEFT_ICON = ImageLoader.getImageIcon("arrow_red_left_16_h.png");
	public static ImageIcon ARROW_RIGHT_ICON = ImageLoader.getImageIcon("arrow_green_right_16_h.png");
	public static ImageIcon MULTI_ICON= ImageLoader.getImageIcon("multi_icon.gif");
	public static ImageIcon PRODUCT_LABEL_ICON= ImageLoader.getImageIcon("select_16_h.png");
	/**
	 * Image form of the product label icon, drawn by highlightProductLabels on the green button.
	 */
	public static Image PRODUCT_LABEL_IMAGE = ImageLoader.getImage("select_16_h.png");

	/**
	 * System Data
	 */
	private static final int HDR_ID							=	1;
	/**
	 * Header attribute positions: each HDR_ constant indexes origCartonHeader, and the same
	 * positions are written back in getCartonHeader.
	 */
	private static final int HDR_STS						=	2;
	private static final int HDR_TYPE						=	3;
	private static final int HDR_TRACK_NO					=	4;
	private static final int HDR_PACKER						=	5;
	private static final int HDR_STG_LOC					=	6;
	private static final int HDR_BR							=	7;
	private static final int HDR_WEIGHT						=	8;
	private static final int HDR_MFST_ID					=	9;
	private static final int HDR_DFLT_STG_LOC				=	17;
	private static final int HDR_MSTR_ID					=	18;
	private static final int HDR_CTN_PKD					=	19;
	/**
	 * Carton data attribute positions: CTN_PN, CTN_TO_PACK, CTN_PACKED, CTN_LDID, CTN_PQTY and
	 * CTN_PTYPE hold parallel values, so value n of each belongs to the same line.
	 */
	private static final int CTN_TO_PACK					=   2;
	private static final int CTN_PACKED						=	3;
	private static final int CTN_PN							=	6;
	private static final int CTN_LDID						=	7;
	private static final int CTN_CUST						=	10;
	private static final int CTN_OIDS						=	11;
	private static final int CTN_GENS						=	12;
	private static final int CTN_SVIA						=	16;
	private static final int CTN_TRIG						=	18;
	private static final int CTN_PQTY						=	20;
	private static final int CTN_PTYPE						=	21;
	/**
	 * Column indexes of the two product tables; equal numbers name different columns per table,
	 * for example 5 is Tote in the To Pack table and Package Count in the packed table, and 7 is
	 * UM Qty in one and Print MTR in the other.
	 */
	private static final int TBL_OID						=	0;
	private static final int TBL_DESC						=	1;
	private static final int TBL_QTY						=	2;
	private static final int TBL_UOM						=	3;
	private static final int TBL_PN							=	4;
	private static final int TBL_TOTE						=	5;
	private static final int TBL_PQTY						=	5;
	private static final int TBL_PTYP						= 	6;
	private static final int TBL_MTR						=	6;
	private static final int TBL_PMTR						=	7;
	private static final int TBL_UOM_QTY					=	7;
	private static final int TBL_PUOM_QTY					=	8;
	/**
	 * Column indexes of the two carton tables, which share one layout of number, type, status and
	 * ID.
	 */
	private static final int CTBL_NUM						=	0;
	private static final int CTBL_TYPE						=	1;
	private static final int CTBL_STAT						=	2;
	private static final int CTBL_ID						=	3;
	/**
	 * Update options sent as argument 6 of PACK.UPDATE.DATA; callers also compare
	 * checkDeleteCarton results with OPT_FINISH to go on only when the carton is not being
	 * deleted.
	 */
	private static final int OPT_FINISH 	    			=	1;
	private static final int OPT_ADD_CTN					=	2;
	private static final int OPT_UPDATE						=	3;
	private static final int OPT_SAVE						=	4;
	private static final int OPT_UNLOCK						=	5;
	private static final int OPT_DELETE						=	6;
	

	/**
	 * Product table constants
	 */
	private static final String PRODUCT = "Product";
	/**
	 * Column header names; the code looks up view positions with getColumnIndex on these names, so
	 * renaming a column here changes those lookups too.
	 */
	private static final String PACKAGE_COUNT = "Package Count";
	private static final String PACKAGE_TYPE = "Package Type";
	
	/**
	 * Logger preferences 
	 */
	private static final String CLASS_NAME = CartonPacking.class.getName();
	/**
	 * Logger named after the class; CLASS_NAME also keys the saved collapse setting of the header
	 * pane.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
			
	///--------------------------------------------------------------------------------------------
	///                                CONSTRUCTORS
	///--------------------------------------------------------------------------------------------

	public CartonPacking()
	{
		// Default pane: editable if rights allow, with no carton to load at start.
		this(false, "");
	}
	
	public CartonPacking(boolean vonly)
	{
		// Pane with the given view-only request and no carton to load at start.
		this(vonly, "");
	}

	/**
	 * Pane with a view-only request and a carton ID that frameOpened loads.
	 */
	public CartonPacking(boolean vonly, String ctn)
	{
		super("Carton Packing");

		// Edit level below 1 forces view-only whatever vonly says; below 2 the option menu items
		// stay locked as well.
		int level = Authorization.getLevel("CARTON.EDIT");
		origViewOnly = vonly || level < 1;
		viewOnly = origViewOnly;
		if(isViewOnly()||level<2)
			optsViewOnly = true;
		// Stored only; the load waits for frameOpened, when the fields and tables exist.
		cartonPasser = ctn;
	}

	///--------------------------------------------------------------------------------------------
	///                                INITIALIZATION
	///--------------------------------------------------------------------------------------------

	/**
	 * Overriden, to provide fine-grain control over
	 * whether or not it is acceptable for this pane
	 * to be constructed.
	 * 
	 * @param pane The ContentPane in question.
	 */
	public boolean shouldShowPane(ContentPane pane)
	{
		// The pane argument is not consulted; only the add-on check decides.
		return AddOnProducts.isAddOnEnabled(89);
	}

	/**
	 * Menus are built first so menu items that setEditableFields and the table focus listeners use
	 * exist before the panels are made.
	 */
	public void initContent()
	{
		createMenus();

		setLayout(new BorderLayout());
		add(createMainPanel(),BorderLayout.CENTER);
		add(createStatusBar(),BorderLayout.SOUTH);
	}

	/**
	 * Key bindings and defaults are set after the frame opens, since setDefaults writes to labels
	 * and fields that initContent created.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Space, Q and q bindings move rows or prompt for a quantity while focus is anywhere
		// inside this pane.
		installSpaceBarAction();
		installQAction();
		installqAction();
		setDefaults();
		// Starts in entry state: only the order field is editable until a carton loads.
		setEditableFields(false);

		// When no carton was passed, or it could not be loaded, focus goes to the order field; a
		// successful load leaves focus where getPackData put it.
		if(cartonPasser.isEmpty() || !getPackData(cartonPasser))
			orderIDField.requestFocus();
	}

	/**
	 * Resolves the working branch and reads the terminal and branch settings; the branch must be
	 * known before the master carton, vendor UCC and status control records are read.
	 */
	protected void setDefaults()
	{
		/**
		 * First, try the current branch, based upon the TTYData.
		 */
		branch = TTYData.getField(9).toString();

		/**
		 * If there is no branch yet, fall back to the TTY.DEFINE record.
		 */
		if(branch.isEmpty())
		{
			// Falls back to the TTY.DEFINE record only when the terminal has no ID or reports
			// "phantom", then keys the read by user ID instead.
			String termID = ClientResources.getTerminalID();

			// An empty or "phantom" terminal ID is replaced by the user ID as the TTY.DEFINE key.
			if(termID.isEmpty() || termID.equalsIgnoreCase("phantom"))
			{
				termID = EclipseSession.getUserID();
				if (termID != null && !termID.isEmpty()) {
					// Reads attribute 9 of TTY.DEFINE; a missing record leaves branch empty for
					// the next fallback.
					EDynArray shipBr = Tools.readRecord("TTY.DEFINE", termID, 9);
					if (shipBr != null) {
						branch = shipBr.toString(1, 1);
					}
				}
			}

			/**
			 * If there is still no branch, fall back to the home branch found in the user information file.
			 */
			if(branch.isEmpty())
			{
				// Last fallback is the user's home branch.
				branch = UserInformation.getField(Initials.HOME_BRANCH).toString();
			}
		}

		branchLabel.setText(branch);
		// Saved so clearDisplay can restore this branch after a loaded carton sets a different
		// one.
		selectedBranch = branch;

		setMasterCartonFields();

		// Field 12 of the terminal data holds packing defaults in attribute 1: value 6 the default
		// carton type, 7 Scan On, 8 Auto Pack Order Status and 9 the quantity option.
		EDynArray addl = new EDynArray(TTYData.getField(12));
		defaultType = addl.toString(1,6);
		scanOn.setSelected(addl.toBoolean(1,7));
		autoStatus.setSelected(addl.toBoolean(1,8));

		// Quantity option by first letter: "F" selects full quantity, "P" selects prompting, and
		// anything else, empty included, selects one.
		String opt = addl.toString(1,9);

		if(opt.startsWith("F"))
			optionFullQty.setSelected(true);
		else if (opt.startsWith("P"))
			optionPromptQty.setSelected(true);
		else
			optionOneQty.setSelected(true);
	
		// Products per label from CTN.OUT.LABEL; a missing or zero value reads as 0 and the next
		// check changes it to 10.
		productsPerLabel = Tools.readControlRecord("CTN.OUT.LABEL").toInt(1);

		// Any value under 1 is replaced by 10, so 0 or -3 both become 10.
		if(productsPerLabel + 0 < 1)
			productsPerLabel = 10;

		setVendorUCC();

		// Quick pack is offered in the status dialog only to users holding this key.
		allowQuickPack = Authorization.checkKey("CONVERT.TOTE.TO.CARTON");
		
		setcartonStatusControl();
	}

	/**
	 * Shows or hides the master carton controls by the branch setting; with a type of "PLT" the
	 * label reads "PLT Carton#" and the button "Add PLT", and with an empty type all three are
	 * hidden.
	 */
	private void setMasterCartonFields() {
		masterCartonType = getMasterCartonLabel();
		
		if (masterCartonType.isEmpty()) {
			
			masterIdField.setVisible(false);
			masterIdLabel.setVisible(false);
			addMasterButton.setVisible(false);			
		}
		else {
			
			masterIdField.setVisible(true);
			masterIdLabel.setVisible(true);
			masterIdLabel.setText(masterCartonType + " Carton#");
			addMasterButton.setText("Add " + masterCartonType);
			addMasterButton.setVisible(true);
		}
	}

	/**
	 * Check the Control settings to see if user needs the option of setting the 
	 * status on the carton.
	 * 
	 */
	protected void setcartonStatusControl() {
		// An empty branch skips the control record read and turns status control off.
		if(!branch.isEmpty())
		{
			// Reads CARTON.STATUS for the branch; attribute 1 decides whether checkStatusDisplay
			// may run after a finish.
			EDynArray stat = Tools.readControlRecord(branch,"CARTON.STATUS",false);
			cartonStatusControl = stat.toBoolean(1);
		}
		else
			cartonStatusControl = false;
	}
	
	/**
	 * Gets the vendor UCC based on the branch.
	 * 
	 */
	protected void setVendorUCC() {
		// Reads the branch vendor number that CartonValidation appends to each order field entry.
		vendorUCC = Tools.readControlRecord(branch,"UCC.128.VDR.NO",false).toString();
		// A non-empty number gets one leading zero, so "12345" becomes "012345"; an empty number
		// becomes "000000".
		if(!vendorUCC.isEmpty()) {
			//pad with leading zero
			vendorUCC = "0"+vendorUCC;
		} else {
			vendorUCC = "000000";
		}	
	}
	
	///--------------------------------------------------------------------------------------------
	///                                EVENT HANDLING
	///--------------------------------------------------------------------------------------------

	public void inputValueChanged(InputChangeEvent evt)
	{
		// The source decides the handling: the order field loads data, the master ID is checked on
		// the host, and any other listened field only marks the carton changed.
		Object src = evt.getSource();
		String new_id = evt.getNewID();
		String old_id = evt.getOldID();

		if(src == orderIDField)
		{
			// A failed load restores the previous order ID and keeps focus in the field so the
			// user can try again.
			if(!getPackData(new_id))
			{
				orderIDField.setValue(old_id);
				orderIDField.requestFocus();
			}
		}
		else if (src == masterIdField)
		{	
			// Clearing the master ID needs no check and only marks the carton changed.
			if (new_id.isEmpty())
				changed = true;
			else
			{
				try
				{	
					// Inputs are argument 0 the carton header ID, 1 the typed master ID and 2 the
					// branch; outputs are 3 a staging location, 4 an error message and 5 the
					// master ID to store.
					EclipseSubroutine subr = new EclipseSubroutine("PACK.MASTER.ID.VAL.ADDR",6,true);
					subr.setParentPane(this);

					subr.setArg(0,origCartonHeader.get(HDR_ID).toString());
					subr.setArg(1,new_id);
					subr.setArg(2,branch);
					subr.call();

					String errorMsg = subr.getArg(4);

					if(errorMsg.isEmpty())
					{
						locationField.setValue(subr.getArg(3).toString());
						// Stores the returned ID while still showing the typed text, and takes the
						// staging location the subroutine returned.
						masterIdField.setValue(subr.getArg(5).toString(),new_id);
						changed = true;
					}
					else
					{
						// On an error the previous ID and its display text come back and the
						// message is shown, so the carton is not marked changed.
						masterIdField.setValue(old_id,evt.getOldDisplayString());
						EclipseOptionPane.showWarningMessage("error_staging_location",this,errorMsg,"Staging Location");
					}				
				}
				catch(Exception ex)
				{
					// A call failure is only logged; the field keeps the new value and the changed
					// flag is left as it was.
					LOGGER.error("Failed to complete call to subroutine PACK.MASTER.ID.VAL.ADDR.",ex);
				}
			}
		}
		else	
			changed = true;
	}

	public void inputValueChanged(TableInputChangeEvent eve)
	{
		// This handler serves all four tables; the row and column come from whichever table fired
		// the event.
		int row = eve.getRow();
		int col = eve.getColumn();
		String newVal = eve.getNewID();
		String oldVal = eve.getOldID();
		// Direction of the scan: true when a To Pack table is editing or was last focused, false
		// for the packed side.
		boolean pack = toPackTable.isEditing() ||  (toPackFocus || cartonToPackTable.isEditing());

		// Reacts to the product column of the product tables, or in master pack mode to column 0
		// of the carton tables; other columns only mark changes.
		if((col == TBL_DESC) || (masterPackMode && col==0))
		{
			// True when the edit came from a product table, false when it came from a carton
			// table.
			boolean productTableEditing = true;
			if(col != TBL_DESC)
				productTableEditing = false;

			// The typed scan is put back to the old cell value at once, so the code is used only
			// to find a row to move.
			if(pack)
			{
				if (productTableEditing)
					toPackTable.setValueAtAbsolute(oldVal,row,col,false);
				else
					cartonToPackTable.setValueAtAbsolute(oldVal,row,col,false);
			}
			else
			{
				if (productTableEditing)
					packedTable.setValueAtAbsolute(oldVal,row,col,false);
				else
					cartonPackedTable.setValueAtAbsolute(oldVal,row,col,false);
			}
	
			// Blank scans and scans equal to the old value are ignored.
			if(!newVal.trim().isEmpty() && !newVal.trim().equals(oldVal.trim()))
			{
				boolean scanForProduct = true;
				
				// In master pack mode a 20-character code that starts with "0010" or "0000" is
				// treated as a carton number rather than a product code.
				if (masterPackMode && newVal.trim().length() == 20) {
				
					// Read straight from the control record without the leading zero that
					// setVendorUCC adds; "00000" stands in when it is empty.
					String vendor_id = Tools.readControlRecord(branch,"UCC.128.VDR.NO",false).toString();
					
					if (vendor_id.isEmpty())
						vendor_id = "00000";
					
					// The vendor ID must follow the first four characters: with vendor "12345", a
					// code starting "001012345" matches, since characters 5 to 9 are compared.
					if (newVal.startsWith("0010") || newVal.startsWith("0000")) {
						if (!newVal.substring(4,4+vendor_id.length()).equals(vendor_id))
							EclipseOptionPane.showErrorMessage("invalid_VN_ID",this,"Carton does not match vendor ID");						
						else {
						
							// Looks for the scanned carton number in the carton table on the
							// scan's side.
							int fndRow = pack ? findToPackCN(newVal): findPackedCN(newVal);
					
							if (fndRow < 0)
							{
								String msg = pack ? "Available To Pack table." : "Packed In Carton table.";
								EclipseOptionPane.showErrorMessage("invalid_VN_found",this,"Carton ID: "+newVal+"\nis not on the "+msg);
							}
							else {
								swapCartonTableRows(pack, fndRow);
							}
						}
						// Any code of this form is kept from the product lookup, even when the
						// vendor check failed.
						scanForProduct = false;
					}	
				}
				
				if (scanForProduct) {
				
					// A leading "." gives a literal product ID; other codes go through the scan
					// subroutine.
					String pn = getProductFromScanCode(newVal);
							
					if(!pn.isEmpty())
					{
						// When packing, any matching row is taken whatever its tote; when
						// unpacking, the packed row for the product.
						int fndRow = pack ? findToPackPN(pn,true): findPackedPN(pn);
				
						if (fndRow >= 0)
						{
							// Moves the quantity chosen by the current quantity option.
							swapTableRows(pack,fndRow,pn);
						}
						else
						{
							// The error names the product by its description from the PRODUCT
							// record, or by its ID when no description is found.
							EDynArray pnDescArray = Tools.readRecord("PRODUCT",pn,1);
							String pnDesc = pnDescArray==null?null:pnDescArray.toString(1,1,1);
							if(pnDesc==null || pnDesc.isEmpty())
								pnDesc = pn;
							String msg = pack ? "Available To Pack table." : "Packed In Carton table.";
							EclipseOptionPane.showErrorMessage("invalid_PN_found",this,"Product ID: "+pnDesc+"\nis not on the "+msg);
						}
					}
					else
						EclipseOptionPane.showErrorMessage("invalid_PN_ID",this,"Invalid Product ID");
				}
			}
	
			// Re-selects the scanned column in the same row index so the next scan goes into that
			// column; an empty table gets no selection.
			if(pack)
			{
				if (productTableEditing) {
					if(toPackTable.getRowCount() > 0)
						toPackTable.selectCellAt(row,toPackTable.getColumnModel().getColumnIndex(PRODUCT));
				} else {
					if(cartonToPackTable.getRowCount() > 0)
						cartonToPackTable.selectCellAt(row,0);
				}
			}
			else
			{
				if (productTableEditing) {
					if(packedTable.getRowCount() > 0)
						packedTable.selectCellAt(row,packedTable.getColumnModel().getColumnIndex(PRODUCT));
				} else {
					if(cartonPackedTable.getRowCount() > 0)
						cartonPackedTable.selectCellAt(row,0);
				}	
			}
		}
		else if((col == TBL_PQTY) || (col == TBL_PTYP))
			changed = true;
	}

	/**
	 * 
	 * @param scan_code
	 * @return Product ID
	 */
	protected String getProductFromScanCode(String scan_code)
	{
		// Returns an empty string when the code cannot be resolved, which the caller reports as an
		// invalid product ID.
		String pn = "";

		// A code such as ".ABC123" is taken as product ID "ABC123" without a host call.
		if(scan_code.startsWith("."))
		{
			pn = scan_code.substring(1,scan_code.length());
			return pn;
		}
		
		try
		{
			// Sends the code in argument 0 and the branch in 1, and reads the product ID from
			// argument 2.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.QUICK.SCAN.GET.PN",3);
			subr.setParentPane(this);

			subr.setArg(0,scan_code);
			subr.setArg(1,branch);	
			subr.call();

			pn = subr.getArg(2).toString();
		}
		catch(Exception ex)
		{
			// A failed call is logged and the empty ID is returned.
			LOGGER.error("Failed to complete call to subroutine JAVA.QUICK.SCAN.GET.PN.",ex);
		}

		return pn;
	}

	public void actionPerformed(ActionEvent evt)
	{
		// Buttons use their visible names as action commands (see createButton), and menu and
		// popup items use their item texts.
		String cmd = evt.getActionCommand();

		// Exit goes through closeWindow, which is expected to ask windowCloseAllowed before
		// closing.
		if(cmd.equals("Exit"))
			closeWindow();
		else if(cmd.equals("Finished"))
			finishCarton();
		else if(cmd.equals("Add Carton"))
		{	
			// checkDeleteCarton may offer to delete an empty carton; only a result of OPT_FINISH
			// goes on to save and add a carton.
			if(checkDeleteCarton() == OPT_FINISH)
				addCarton(false);
		}
		else if(cmd.equals("Add Master"))
		{	
			// Same as Add Carton, but the new carton is loaded in master mode.
			if(checkDeleteCarton() == OPT_FINISH)
				addCarton(true);
		}
		else if(cmd.equals("Content Labels"))
			printLabels("Carton Content Label","O"+cartonID,"1");
		else if(cmd.equals("Shipping Labels"))
			printLabels("Carton Shipping Label","O"+cartonID,"1");
		else if(cmd.equals("Product Labels"))
			printProductLabels();
		else if(cmd.equals("Ship Ticket"))
			printShipTicket();
		else if(cmd.equals("Next Item"))
		{
			// Next Item only clears the screen when no order is loaded or the carton is view-only,
			// otherwise it runs the full finish.
			if(orderIDField.getID().isEmpty()||viewOnly)
				clearDisplay();
			else
				finishCarton();
		}
		else if(cmd.equals("Save"))
		{	
			// Saves only when the carton still has content or the user chose not to delete it.
			if(checkDeleteCarton() == OPT_FINISH)
				savePackData(OPT_SAVE);
		}
		else if (evt.getSource().equals(packButton) || evt.getActionCommand().equals("Pack"))
		{
			if(toPackTable.hasFocus())
				swapTableRows(true);
			else if(cartonToPackTable.hasFocus())
				swapCartonTableRows(true);
		}
		else if (evt.getSource().equals(unpackButton) || evt.getActionCommand().equals("Unpack"))
		{
			if(packedTable.hasFocus())
				swapTableRows(false);
			else if(cartonPackedTable.hasFocus())
				swapCartonTableRows(false);
		}
		else if(cmd.equals("Pack Order Status"))
		{
			// Pending edits are saved first so the status dialog and the reload work from saved
			// data.
			if(changed && !viewOnly)
				savePackData(OPT_SAVE);

			// Dialog results: value 1 the selected totes, 3 the quick pack flag, 4 the start pack
			// flag and 5 the master pack flag.
			EDynArray opts	=	new EDynArray(displayPackOrderStatus());
			boolean quickPack	=	opts.get(3).toBoolean();
			boolean startPack	=	opts.get(4).toBoolean();
			boolean masterPack	=	opts.get(5).toBoolean();
		
			// Selected totes or a quick pack reload the carton with the carton ID in positions 1
			// and 4 and the totes in position 7.
			if(opts.dcount(1) > 0 || quickPack)
			{
				EDynArray ids = new EDynArray();
				ids.set(1,cartonID);
				ids.set(4,cartonID);
				ids.set(7,opts.get(1));
				getPackData(ids,false,false,quickPack,masterPack);
			}
			else if(startPack)
			{
				if(toPackTable.getRowCount ()> 0)
					toPackTable.selectCellAt(0,toPackTable.getColumnModel().getColumnIndex(PRODUCT));
				else
					finishButton.requestFocus();
			}
		}
		else if (cmd.equals("Enter Quantity"))
		{
			runGetQtySwap();
		}
		else if (cmd.equals("Backorder Quantity"))
		{
			// Backorders are allowed only for IDs starting with "S"; "T" and "P" IDs get messages
			// that point to their own entry screens.
			if (orderIDField.getID().startsWith("S"))
				runBackOrder();
			else
			{
				String msg;
				if (orderIDField.getID().startsWith("T"))
					msg = "Transfer items need to be Backordered from Transfer Order Entry.";
				else if (orderIDField.getID().startsWith("P"))
					msg = "Purchase Order items need to be Backordered from Purchase Order Entry.";
				 else
					msg = "You can only Backorder items on Sales Orders.";
				EclipseOptionPane.showErrorMessage("invalid_ID",this,msg);
			}
		}
		else if (cmd.equals("View Log"))
		{
			// The log viewer gets both the carton key and the header ID shown on screen.
			String cartonNumber = origCartonHeader.get(HDR_ID).toString();
			CartonPackingLogViewer log = new CartonPackingLogViewer(cartonID,cartonNumber,branch);
			EclipseWindowController.showDialog(this,log,true,true);
		}
		else if (cmd.equals("Change Branch"))
		{
			// A new branch changes the master carton type, vendor UCC and status control, since
			// each of them reads a branch-level control record.
			BranchInputField field = new BranchInputField("branch",10,false,false,true);
			EDynArray opt = EclipseOptionPane.showInputDialog("changeBranch",this,"Enter New Branch",field);
	
			// A cancelled or empty answer keeps the current branch.
			if(opt != null && !opt.toString(1,1,1).isEmpty())
			{
				branch = opt.toString(1,1,1);
				branchLabel.setText(branch);
				selectedBranch = branch;
				setMasterCartonFields();
				setVendorUCC();
				setcartonStatusControl();
			}
		}
		else if (cmd.equals("Enter Heat Numbers"))
		{
			// Heat numbers are entered for the selected To Pack row's product, or with an empty
			// product when no row is selected.
			String pn = "";
			int row = toPackTable.getSelectedRow();
		
			if (row >= 0) {
				pn = toPackTable.getIDValueAtAbsolute(row,TBL_PN);
			}
			
			heatNumberEntry(pn);
		}
		else if (cmd.equals("View Order"))
		{
			// The order field ID is opened read-only here and editable for Edit Order.
			String order_num = orderIDField.getID();
			viewOrder(order_num,true);	
		}
		else if (cmd.equals("Edit Order"))
		{
			String order_num = orderIDField.getID();
			viewOrder(order_num,false);	
		}
	}

	/**
	 * Finish order: required fields, the empty-carton check, an offer to open another carton when
	 * items remain, then the final save.
	 */
	protected void finishCarton() {
		
		// checkRequiredFields also checks package counts and types in master pack mode.
		if(!checkRequiredFields())
      		return;
		
		if(checkDeleteCarton() == OPT_FINISH)
		{	
			if(toPackTable.getRowCount() > 0)
			{
				// Answering yes saves this carton with OPT_ADD_CTN and loads a new one instead of
				// finishing.
				int op = EclipseOptionPane.showConfirmDialog("finishAddCarton",this,"There are still items available to pack.\nDo you want to add another carton?",getTitle(),EclipseOptionPane.YES_NO_OPTION);
		
				if(op == EclipseOptionPane.YES_OPTION)
				{
					addCarton(false);
					return;
				}
			}
		
			// The display is cleared only when the save succeeds and the staged-totes follow-up
			// did not load another carton.
			if(savePackData(OPT_FINISH) && !checkStatusDisplay())
				clearDisplay();
		}
	}
	
	/**
	 * Saves the current carton with OPT_ADD_CTN, then loads a new carton for the same order and
	 * totes; a failed load clears the screen.
	 */
	protected void addCarton(boolean MasterMode)
	{	
		if(savePackData(OPT_ADD_CTN))
		{
			String oid = "";
		
			// The order line ID comes from the first row still to pack when there is one.
			if(toPackTable.getRowCount() > 0)
			{
				oid = toPackTable.getIDValueAtAbsolute(0,TBL_OID);
			}
			else
			{
				// With nothing left to pack the ID is rebuilt from the order field: "S100.3" gives
				// order "S100" and invoice 3, and the position of 3 in the ledger's invoice list
				// becomes the generation, for example "S100.2".
				oid = Tools.field(orderIDField.getID(),".",1);
				// Expects a numeric second dot field; a non-numeric value makes parseInt throw out
				// of this method.
				int invoiceNum = Integer.parseInt(Tools.field(orderIDField.getID(),".",2));
				String invList = Ledger.readLedger(this,oid,true,new EDynArray()).getAllGensField(Ledger.INVOICE_ID);
				int gid = Tools.locate(Integer.valueOf(invoiceNum),new EDynArray(invList),1,0);
				// An invoice not found in the list falls back to generation 1.
				gid = gid > 0 ? gid : 1;
				oid = oid + "." + gid;
			}
		
			if(!oid.isEmpty())
			{
				EDynArray ids = new EDynArray();
				ids.set(1,oid);
				// Carries the selected totes to the new carton.
				ids.set(7,selToteIDs);
				// newCarton is true here, so PACK.GET.DATA is asked to create a carton.
				if (getPackData(ids,true,false,false,MasterMode))
					return;
			}
					
			clearDisplay();
		}
	}

	/**
	 * Submits backOrder to the application thread pool instead of running it on the caller's
	 * thread.
	 */
	public void runBackOrder()
	{
		Runnable r = new Runnable()
						{
							@Override
							public void run()
							{
								backOrder();
							}
						};

		ApplicationThreadPool.submit(r);
	}

	/**
	 * Backorders part of the selected To Pack row through the CartonBackOrder dialog and lowers
	 * the row by the amount it reports.
	 */
	public void backOrder()
	{
		int row = toPackTable.getSelectedRow();
	
		if(row < 0)
		{
			EclipseOptionPane.showErrorMessage("invalid_row",this,"There are no available items to backorder.");
			return;
		}
	
		String oid = Tools.field(orderIDField.getID(),".",1);
		String pn = toPackTable.getIDValueAtAbsolute(row,TBL_PN);
		String desc = toPackTable.getIDValueAtAbsolute(row,TBL_DESC).trim();
		// Both the row quantity and its UM quantity are passed to the dialog.
		int a_qty = Tools.uniInt(toPackTable.getIDValueAtAbsolute(row,TBL_QTY));
		int umQty	= Tools.uniInt(toPackTable.getIDValueAtAbsolute(row,TBL_UOM_QTY));
		// Generation of the order, taken from the first value of CTN_GENS.
		int gen = origCartonData.get(CTN_GENS,1).toInt();

		CartonBackOrder cbo = new CartonBackOrder(branch,cartonID,pn,desc,oid,gen,a_qty,umQty); 

		EclipseWindowController.showDialog(this,cbo,true);
		int backOrderQty = cbo.getBackOrderQty();

		if(backOrderQty > 0)
		{
			// For 10 available and 4 backordered the row shows 6; backordering all 10 deletes the
			// row.
			int newQty	=	a_qty - backOrderQty;

			if (newQty > 0)
				toPackTable.setValueAtAbsolute(Integer.valueOf(newQty),row,TBL_QTY);
			else
				toPackTable.deleteRow(row);
		}
	}

	/**
	 * Submits getQtySwap to the application thread pool.
	 */
	public void runGetQtySwap()
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				getQtySwap();
			}
		};

		ApplicationThreadPool.submit(r);
	}

	/**
	 * Prompts on the To Pack side when that table has or last had focus, otherwise on the packed
	 * side only if it has rows.
	 */
	public void getQtySwap()
	{
		if(toPackTable.hasFocus() || toPackFocus)
			getQtySwap(true);
		else if (packedTable.getRowCount() > 0)
			getQtySwap(false);
	}

	/**
	 * Always shows the quantity dialog with a default of 0, whatever quantity option is chosen.
	 */
	public void getQtySwap(boolean pack)
	{
		int row = pack ? toPackTable.getSelectedRow() : packedTable.getSelectedRow();
		String pn = pack ? toPackTable.getIDValueAtAbsolute(row,TBL_PN) : packedTable.getIDValueAtAbsolute(row,TBL_PN);
		Object[] promptArr = quantityPrompt(pack, row, 0);
		int qty = Tools.uniInt(promptArr[0]);
		String pckgCnt = promptArr[1].toString();
		String pckgType = promptArr[2].toString();
			
		// A dialog result of 0 or less moves nothing.
		if(qty > 0)
			swapTableRows(pack,row,pn,qty,pckgCnt,pckgType);	
	}

	/**
	 * Moves the selected row by the quantity the current option gives.
	 */
	protected void swapTableRows(boolean pack)
	{
		int row = pack ? toPackTable.getSelectedRow() : packedTable.getSelectedRow();
		String pn = pack ? toPackTable.getIDValueAtAbsolute(row,TBL_PN) : packedTable.getIDValueAtAbsolute(row,TBL_PN);
		Object[] promptArr = getQty(pack,row);
		int qty = Tools.uniInt(promptArr[0]);
		String pckgCnt = promptArr[1].toString();
		String pckgType = promptArr[2].toString();
			
		if(qty > 0)
			swapTableRows(pack,row,pn,qty,pckgCnt,pckgType);
	}


	/**
	 * Like the selected-row version, but for a row found by a scan.
	 */
	protected	void	swapTableRows(boolean pack, int row, String pn)
	{
		Object[] promptArr = getQty(pack,row);
		int qty = Tools.uniInt(promptArr[0]);
		String pckgCnt = promptArr[1].toString();
		String pckgType = promptArr[2].toString();
			
		if(qty > 0)
			swapTableRows(pack,row,pn,qty,pckgCnt,pckgType);
	}

	/**
	 * Core move: shifts qty of product pn from row on one side to the other, merging with an
	 * existing row of the same product, and sets changed.
	 */
	protected void swapTableRows(boolean pack, int row, String pn, int qty, String pckgCnt, String pckgType)
	{
		// A missing row, a negative quantity or an empty product only beeps.
		if(row >= 0 && qty >= 0 && !pn.isEmpty())
		{
			if(pack)
			{
				// When heat numbers are required, a row flagged "1" in Print MTR cannot be packed
				// until heat entry returns numbers; answering no aborts the move.
				if(!masterPackMode && heatNumbersRequired)	{
	
					while(toPackTable.getIDValueAtAbsolute(row, TBL_MTR).equals("1") && !heatNumberEntry(pn)) {
					
						int answer =
						EclipseOptionPane.showConfirmDialog("heatNumbersRequired",this,
							   "Heat Numbers are required. Enter Heat Numbers now?",getTitle(),EclipseOptionPane.YES_NO_OPTION);
				
						if (answer != EclipseOptionPane.YES_OPTION)
							return;
					}
				}
					
				// A product already in the carton is added to that row instead of getting a second
				// row.
				int pkdRow = findPackedPN(pn);
	
				if (pkdRow < 0)
				{
					// New packed row copies order ID, description, UM, the Print MTR flag and the
					// UM quantity from the source row.
					packedTable.addRow();
					pkdRow = packedTable.getRowCount() - 1;
					packedTable.setValueAtAbsolute(toPackTable.getIDValueAtAbsolute(row,TBL_OID),pkdRow,TBL_OID,false);
					packedTable.setValueAtAbsolute(toPackTable.getIDValueAtAbsolute(row,TBL_DESC),pkdRow,TBL_DESC,false);
					packedTable.setValueAtAbsolute(toPackTable.getIDValueAtAbsolute(row,TBL_UOM),pkdRow,TBL_UOM,false);
					packedTable.setValueAtAbsolute(toPackTable.getIDValueAtAbsolute(row,TBL_MTR),pkdRow,TBL_PMTR,false);
					packedTable.setValueAtAbsolute(toPackTable.getIDValueAtAbsolute(row,TBL_UOM_QTY),pkdRow,TBL_PUOM_QTY,false);
					packedTable.setValueAtAbsolute(Integer.valueOf(qty),pkdRow,TBL_QTY,false);
					packedTable.setValueAtAbsolute(pn,pkdRow,TBL_PN,false);
					if(masterPackMode){
						packedTable.setValueAtAbsolute(pckgCnt,pkdRow,TBL_PQTY,false);
						packedTable.setValueAtAbsolute(pckgType,pkdRow,TBL_PTYP,false);
					}
				}
				else{
					// Example: 3 already packed plus 2 moved gives 5.
					int newPkdQty = Tools.uniInt(packedTable.getIDValueAtAbsolute(pkdRow,TBL_QTY)) + qty;
					packedTable.setValueAtAbsolute(Integer.valueOf(newPkdQty), pkdRow,TBL_QTY,false);
					if(masterPackMode){						
						String newPckgCnt = "";
						// Package counts are added only when either side has one: "2" and "3" give
						// "5", and two empty values stay empty.
						if(!packedTable.getIDValueAtAbsolute(pkdRow,TBL_PQTY).toString().equals("") || !pckgCnt.equals(""))
							newPckgCnt = ""+(Tools.uniInt(packedTable.getIDValueAtAbsolute(pkdRow,TBL_PQTY))+Tools.uniInt(pckgCnt));
						packedTable.setValueAtAbsolute(newPckgCnt,pkdRow,TBL_PQTY,false);
						packedTable.setValueAtAbsolute(pckgType,pkdRow,TBL_PTYP,false);}
				}
	
				// The source row drops by qty and is removed when it reaches 0, for example 5
				// minus 5.
				int newAvlQty = Tools.uniInt(toPackTable.getIDValueAtAbsolute(row,TBL_QTY)) - qty;
					
				if (newAvlQty == 0)
					toPackTable.deleteRow(row);
				else
					toPackTable.setValueAtAbsolute(Integer.valueOf(newAvlQty),row,TBL_QTY,false);
			
				if(masterPackMode)
				{
					// An empty package count is selected so the user fills it before finishing.
					if(packedTable.getValueAt(pkdRow,packedTable.getColumnModel().getColumnIndex(PACKAGE_COUNT)).toString().isEmpty())
						packedTable.selectCellAt(pkdRow,packedTable.getColumnModel().getColumnIndex(PACKAGE_COUNT));
					
					// With nothing left to pack, Add Carton is disabled because a new carton would
					// have nothing to take.
					if(toPackTable.getRowCount() < 1)
					{
						addCartonButton.setEnabled(false);
						if(packedTable.getRowCount() < 1)
							finishButton.requestFocus();
					}
				}
				else if(toPackTable.getRowCount() < 1)
				{
					packedTable.selectCellAt(0,packedTable.getColumnModel().getColumnIndex(PRODUCT));
					addCartonButton.setEnabled(false);
					finishButton.requestFocus();
				}
			}
			else
			{
				// Returned quantity only merges into a row without a tote, so tote rows keep their
				// own quantities.
				int avlRow = findToPackPN(pn,false);
	
				if (avlRow < 0)
				{
					toPackTable.addRow();
					avlRow = toPackTable.getRowCount() - 1;
					toPackTable.setValueAtAbsolute(packedTable.getIDValueAtAbsolute(row,TBL_OID),avlRow,TBL_OID,false);
					toPackTable.setValueAtAbsolute(packedTable.getIDValueAtAbsolute(row,TBL_DESC),avlRow,TBL_DESC,false);
					toPackTable.setValueAtAbsolute(packedTable.getIDValueAtAbsolute(row,TBL_UOM),avlRow,TBL_UOM,false);
					toPackTable.setValueAtAbsolute(packedTable.getIDValueAtAbsolute(row,TBL_PMTR),avlRow,TBL_MTR,false);
					toPackTable.setValueAtAbsolute(packedTable.getIDValueAtAbsolute(row,TBL_PUOM_QTY),avlRow,TBL_UOM_QTY,false);
					toPackTable.setValueAtAbsolute(Integer.valueOf(qty),avlRow,TBL_QTY,false);
					// A row rebuilt from the packed side has no tote.
					toPackTable.setValueAtAbsolute("",avlRow,TBL_TOTE,false);
					toPackTable.setValueAtAbsolute(pn,avlRow,TBL_PN,false);
				}
				else
				{
					int newAvlQty = Tools.uniInt(toPackTable.getIDValueAtAbsolute(avlRow,TBL_QTY)) + qty;
					toPackTable.setValueAtAbsolute(Integer.valueOf(newAvlQty),avlRow,TBL_QTY,false);
				}
	
				// The packed row drops by qty and is removed at 0.
				int newPkdQty = Tools.uniInt(packedTable.getIDValueAtAbsolute(row,TBL_QTY)) - qty;
	
				if (newPkdQty == 0)
					packedTable.deleteRow(row);
				else
					packedTable.setValueAtAbsolute(Integer.valueOf(newPkdQty),row,TBL_QTY,false);
	
				if(packedTable.getRowCount() < 1) {	
					toPackTable.selectCellAt(0,toPackTable.getColumnModel().getColumnIndex(PRODUCT));
				}	
				// Items are available to pack again, so Add Carton is re-enabled.
				addCartonButton.setEnabled(true);
			}
	
			changed = true;
		}
		else
			Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Moves the selected carton row in the chosen direction.
	 */
	protected void swapCartonTableRows(boolean pack)
	{
		int row = pack ? cartonToPackTable.getSelectedRow() : cartonPackedTable.getSelectedRow();
		swapCartonTableRows(pack, row);
	}
	
	/**
	 * Moves a whole carton row between the two carton tables; cartons carry no quantity, so the
	 * row is copied and deleted in full.
	 */
	protected void swapCartonTableRows(boolean pack, int row)
	{

		// No selected row only beeps.
		if(row < 0)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		if(pack)
		{
			cartonPackedTable.addRow();
			int pkdRow = cartonPackedTable.getRowCount() - 1;
			cartonPackedTable.setValueAtAbsolute(cartonToPackTable.getIDValueAtAbsolute(row,CTBL_NUM),pkdRow,CTBL_NUM,false);
			cartonPackedTable.setValueAtAbsolute(cartonToPackTable.getIDValueAtAbsolute(row,CTBL_TYPE),pkdRow,CTBL_TYPE,false);
			cartonPackedTable.setValueAtAbsolute(cartonToPackTable.getIDValueAtAbsolute(row,CTBL_STAT),pkdRow,CTBL_STAT,false);
			cartonPackedTable.setValueAtAbsolute(cartonToPackTable.getIDValueAtAbsolute(row,CTBL_ID),pkdRow,CTBL_ID,false);
			cartonToPackTable.deleteRow(row);
			
			// When all cartons are packed, focus goes to the packed carton table, and to Finished
			// if no products remain either.
			if(cartonToPackTable.getRowCount() < 1) {
				cartonPackedTable.selectCellAt(0,cartonPackedTable.getColumnModel().getColumnIndex("Carton Number"));
				if(toPackTable.getRowCount() < 1)
					finishButton.requestFocus();
			}
		}
		else
		{
			cartonToPackTable.addRow();
			int avlRow = cartonToPackTable.getRowCount() - 1;
			cartonToPackTable.setValueAtAbsolute(cartonPackedTable.getIDValueAtAbsolute(row,CTBL_NUM),avlRow,CTBL_NUM,false);
			cartonToPackTable.setValueAtAbsolute(cartonPackedTable.getIDValueAtAbsolute(row,CTBL_TYPE),avlRow,CTBL_TYPE,false);
			cartonToPackTable.setValueAtAbsolute(cartonPackedTable.getIDValueAtAbsolute(row,CTBL_STAT),avlRow,CTBL_STAT,false);
			cartonToPackTable.setValueAtAbsolute(cartonPackedTable.getIDValueAtAbsolute(row,CTBL_ID),avlRow,CTBL_ID,false);
			cartonPackedTable.deleteRow(row);
			
			if(cartonPackedTable.getRowCount() < 1)
				cartonToPackTable.selectCellAt(0,cartonToPackTable.getColumnModel().getColumnIndex("Carton Number"));
		}
		
		changed = true;	
	
	}
	

	/**
	 * Returns the first To Pack row for the product, or -1; with pack false only rows without a
	 * tote match, so unpacked stock merges into a plain row.
	 */
	protected int findToPackPN(String fnd_pn, boolean pack)
	{
		if (!fnd_pn.isEmpty())
		{
			int cnt = toPackTable.getRowCount();

			for(int row = 0; row < cnt; row++)
			{
				if (toPackTable.getIDValueAtAbsolute(row,TBL_PN).equals(fnd_pn) && (pack || toPackTable.getIDValueAtAbsolute(row,TBL_TOTE).isEmpty()))
					return row;
			}
		}

		return -1;
	}

	/**
	 * Returns the first packed row for the product, or -1 for an empty ID or no match.
	 */
	protected int findPackedPN(String fnd_pn)
	{
		if(!fnd_pn.isEmpty())
		{
			int cnt = packedTable.getRowCount();

			for(int row = 0; row < cnt; row++)
			{
				if(packedTable.getIDValueAtAbsolute(row,TBL_PN).equals(fnd_pn))
					return row;
			}
		}

		return -1;
	}

	/**
	 * Returns the first To Pack carton row with exactly this carton number, or -1.
	 */
	protected int findToPackCN(String fnd_cn)
	{
		if (!fnd_cn.isEmpty())
		{
			int cnt = cartonToPackTable.getRowCount();

			for(int row = 0; row < cnt; row++)
			{
				if (cartonToPackTable.getIDValueAtAbsolute(row,CTBL_NUM).equals(fnd_cn))
					return row;
			}
		}

		return -1;
	}

	/**
	 * Returns the first packed carton row with exactly this carton number, or -1.
	 */
	protected int findPackedCN(String fnd_cn)
	{
		if(!fnd_cn.isEmpty())
		{
			int cnt = cartonPackedTable.getRowCount();

			for(int row = 0; row < cnt; row++)
			{
				if(cartonPackedTable.getIDValueAtAbsolute(row,CTBL_NUM).equals(fnd_cn))
					return row;
			}
		}

		return -1;
	}

	/**
	 * Returns quantity, package count and package type for a move; the count and type stay empty
	 * unless the dialog was shown.
	 */
	public Object[] getQty(boolean pack, int row)
	{
		Object[] retArr = new Object[3];
		int qty  = 0;
		String pckgCnt = "";
		String pckgType = "";
	
		// One Quantity gives 1 and Full Quantity gives the row quantity; Prompt leaves 0.
		if(optionOneQty.isSelected())
			qty = 1;
		else if(optionFullQty.isSelected())
			qty = pack ? Tools.uniInt(toPackTable.getIDValueAtAbsolute(row,TBL_QTY)) : Tools.uniInt(packedTable.getIDValueAtAbsolute(row,TBL_QTY));
	
		// A 0 quantity, including a Full Quantity row that reads as 0, or product labels turned on
		// while packing, shows the dialog.
		if( qty == 0 || (pnLabel.get(1,1).toBoolean() && pack) )
		{
			Object[] promptArr = quantityPrompt(pack, row, 0);
			qty = Tools.uniInt(promptArr[0]);
			pckgCnt = promptArr[1].toString();
			pckgType = promptArr[2].toString(); 
		}
		
		retArr[0] = qty;
		retArr[1] = pckgCnt;
		retArr[2] = pckgType;
		return retArr;
	}
	
	/**
	 * 
	 * @param pack : true - if To Pack table; false - if Packed In Carton
	 * @param row : index of selected row
	 * @return Object[qty] - newly packed qty; Object[pckgCnt] - package count; Object[pckgType] - package type
	 */
	public Object[] quantityPrompt(boolean pack, int row, int defaultQty)
	{
		// Shows the quantity dialog for the row and returns its quantity, package count and
		// package type.
		Object[] retArr = new Object[3];
		String pn = pack ? toPackTable.getIDValueAtAbsolute(row,TBL_PN) : packedTable.getIDValueAtAbsolute(row,TBL_PN);
		String desc = pack ? toPackTable.getIDValueAtAbsolute(row,TBL_DESC).trim() : packedTable.getIDValueAtAbsolute(row,TBL_DESC).trim();
		int availQty = pack ? Tools.uniInt(toPackTable.getIDValueAtAbsolute(row,TBL_QTY)) : Tools.uniInt(packedTable.getIDValueAtAbsolute(row,TBL_QTY));
		int qty = 0;
		// Order generation passed to the label dialog for the label records.
		int gen = origCartonData.get(CTN_GENS,1).toInt();
		String pckgCnt = "";
		String pckgType = "";
		
		/**
		 * In master pack mode the package count and type of an already packed row
		 * are passed to the dialog.
		 * */
		if (pack && masterPackMode)
		{
			// In master pack mode an already packed row of the same product fills the dialog with
			// its package count and type.
			int pRow = findPackedPN(pn);
			
			// A match in any packed row, including the first, passes that row's package count and
			// type to the dialog.
			if (pRow >= 0)
			{
				pckgCnt = packedTable.getIDValueAt(pRow,TBL_PQTY).toString();
				pckgType = packedTable.getIDValueAt(pRow,TBL_PTYP).toString();
			}
			
			// With label prompts on, the dialog also takes branch, order, generation, label
			// setting and line ID so it can print product labels.
			if( pnLabel.get(1,1).toBoolean() && pack)
			{
				CartonProductLabels cpl = new CartonProductLabels(desc,availQty,defaultQty,branch,orderIDField.getID().toString(),
																gen,pn,pnLabel.get(1,2).toString(),getLdid(pn),pckgCnt,pckgType);
				EclipseWindowController.showDialog(this,cpl,true,true);
				qty = cpl.getPackQty();
				pckgCnt = cpl.getPckgCnt();
				pckgType = cpl.getPckgType();
			}
			else
			{
				CartonProductLabels cpl = new CartonProductLabels(desc,availQty,defaultQty,pack,pn,pckgCnt,pckgType);
				EclipseWindowController.showDialog(this,cpl,true,true);
				qty = cpl.getPackQty();
				pckgCnt = cpl.getPckgCnt();
				pckgType = cpl.getPckgType();
			}
		}
		else
		{	
			// Outside master pack mode no package fields are passed and count and type come back
			// empty.
			if( pnLabel.get(1,1).toBoolean() && pack)
			{
				CartonProductLabels cpl = new CartonProductLabels(desc,availQty,defaultQty,branch,orderIDField.getID().toString(),
																gen,pn,pnLabel.get(1,2).toString(),getLdid(pn));
				EclipseWindowController.showDialog(this,cpl,true,true);
				qty = cpl.getPackQty();
			}
			else
			{
				CartonProductLabels cpl = new CartonProductLabels(desc,availQty,defaultQty,pack,pn);
				EclipseWindowController.showDialog(this,cpl,true,true);
				qty = cpl.getPackQty();
			}
		}
		retArr[0] = qty;
		retArr[1] = pckgCnt;
		retArr[2] = pckgType;
		return retArr;
	}

	/**
	 * Shows heat number entry for one product of the order's current generation; returns true when
	 * the dialog gives back any numbers, false when the ledger cannot be read or none were
	 * entered.
	 */
	private boolean heatNumberEntry(String pn)
	{
		String orderID = origCartonData.get(CTN_OIDS,1).toString();
		Ledger order = Ledger.readLedger(this,orderID,true,new EDynArray());
		if(order != null){
			int gen = origCartonData.get(CTN_GENS,1).toInt();
			order.setGen(gen);
			SOEHeatNumbers dialog = new SOEHeatNumbers(order,false,pn);
			EclipseWindowController.showDialog(this,dialog,true);
			EDynArray heatNumbers = dialog.getProductHeatNumbers(pn);
			if (!heatNumbers.equals(""))
				return true;
		}
		return false;
	}	
	
	
	/**
	 * Asks for heat numbers for the whole order and then unpacks every packed product that still
	 * lacks them.
	 */
	private	void heatNumberEntry() {
		
		String orderID	=	origCartonData.get(CTN_OIDS,1).toString();
		Ledger	order	=	Ledger.readLedger(this,orderID,true,new EDynArray());
		
		if (order != null) {
		
			int				gen				=	origCartonData.get(CTN_GENS,1).toInt();
			EDynArray	pnsRequired;
		
			order.setGen(gen);
		
			SOEHeatNumbers	dialog	=	new SOEHeatNumbers(order,false);
			
			// Keeps showing the dialog until nothing is required, which returns at once, or the
			// user declines.
			do {
				EclipseWindowController.showDialog(this,dialog,true);
				pnsRequired = dialog.getHeatNumbersRequired();
		
				if (pnsRequired.equals(""))
					return;
			
				int answer = EclipseOptionPane.showConfirmDialog("heatNumbersRequired",this,
					   "Heat Numbers are required. Enter Heat Numbers now?\n\nWarning!!! Products without Heat Numbers will be unpacked.\n",
								getTitle(),EclipseOptionPane.YES_NO_OPTION);
			
				if (answer != EclipseOptionPane.YES_OPTION)
					break;
			} while (true);
		
			try {
		
				int rowCnt		=	packedTable.getRowCount();
			
				// Walks packed rows from the end, since a full unpack deletes the row and would
				// shift any later rows.
				for (int row = rowCnt - 1; row > -1; row--) {
				
					if (packedTable.getIDValueAtAbsolute(row,TBL_PMTR).toString().equals("1")) {
					
						String	pn		=	packedTable.getIDValueAtAbsolute(row,TBL_PN).toString();
						// Only rows flagged "1" in Print MTR whose product is still in the
						// required list are moved back.
						int 	pos	=	Tools.locate(pn,pnsRequired,0);
					
						if (pos > -1) {
							int qty = Tools.uniInt(packedTable.getIDValueAtAbsolute(row,TBL_QTY));
							// The row's full quantity returns to the To Pack table without package
							// data.
							swapTableRows(false,row,pn,qty,"","");
						}
					}
				}						
			} catch(Exception ex) {
				// A failure during the unpack is shown in the error dialog and logged.
				String msg	=	"Unable to unpack products.";
				String addlInfo =  ErrorLogDialog.showDialog(this,msg,CLASS_NAME,ex);
				LOGGER.error(msg, ex, addlInfo);
			}
		}
	}

	
	/**
	 * Prints product labels for the selected row on the active side.
	 */
	public void printProductLabels()
	{
		boolean pack = toPackTable.isEditing() || toPackFocus;
		int row = pack ? toPackTable.getSelectedRow() : packedTable.getSelectedRow();
		// With no selection, the single packed row is used when the To Pack side is not active or
		// is empty; for example an empty To Pack table and one packed row prints row 0, while two
		// packed rows shows the error.
		if(row < 0)
		{	
			if(pack && toPackTable.getRowCount() < 1) pack = false;
			if(pack || packedTable.getRowCount() != 1)
			{
				EclipseOptionPane.showErrorMessage("invalid_ID",this,"First Select which product you want to print.");
				return;
			}
			else 
				row = 0;
		}
		String pn = pack ? toPackTable.getIDValueAtAbsolute(row,TBL_PN) : packedTable.getIDValueAtAbsolute(row,TBL_PN);
		String desc = pack ? toPackTable.getIDValueAtAbsolute(row,TBL_DESC).trim() : packedTable.getIDValueAtAbsolute(row,TBL_DESC).trim();
		int origQty = pack ? Tools.uniInt(toPackTable.getIDValueAtAbsolute(row,TBL_QTY)) : Tools.uniInt(packedTable.getIDValueAtAbsolute(row,TBL_QTY));
		int gen = origCartonData.get(CTN_GENS,1).toInt();
		CartonProductLabels cpl = new CartonProductLabels(desc,origQty,branch,orderIDField.getID().toString(),
															gen,pn,pnLabel.get(1,2).toString(),getLdid(pn));
		EclipseWindowController.showDialog(this,cpl,true,true);
	}

	/**
	 * Finds the line ID for a product by scanning CTN_PN values from 1 and returning the CTN_LDID
	 * value at the same position, or "" when the product is not listed.
	 */
	protected String getLdid(String pn)
	{
		int cnt = origCartonData.get(CTN_PN).dcount();
		
		for(int pos = 1;pos <= cnt; pos++)
		{
			if(origCartonData.get(CTN_PN,pos).equals(pn))
				return origCartonData.get(CTN_LDID,pos).toString();
		}

		return "";
	}

	/**
	 * Check the carton status and if produt was automatically staged in the to move tables
	 * this will automatically fill in the pack order status fields and set it up so all the
	 * user needs to do is select the next button.
	 * 
	 */
	protected boolean checkStatusDisplay() {
		
		// Runs only after a save that reported staged totes, with status control on for the branch
		// and an editable carton.
		if(cartonStatusControl && stagedTotes && !viewOnly)
		{
			// Clears the header and product tables but keeps the order field, which the reload
			// below may need.
			cartonLabel.setText("");
			cartonTypeField.setValue("");
			statusField.setValue("");
			shipViaField.setValue("");
			trackingNumberField.setValue("");
			weightField.setValue("");
			manifestIDField.setValue("");
			packerField.setValue("");
			locationField.setValue("");
			directedLocationField.setText("");
			toPackTable.clearTable();
			packedTable.clearTable();
			
			// Opened with no carton and carton selection allowed.
			EDynArray opts	=	new EDynArray(displayPackOrderStatus("",true));
			String ctnID = opts.get(2).toString();
			boolean quickPack	=	opts.get(3).toBoolean();
			boolean masterPack	=	opts.get(5).toBoolean();
		
			// A chosen carton is loaded by its ID in positions 1 and 8, otherwise the order is
			// reloaded with the chosen totes; true tells finishCarton not to clear the screen.
			if(opts.dcount(1) > 0 || !ctnID.isEmpty())
			{
				EDynArray ids = new EDynArray();
				if(!ctnID.isEmpty())
				{	
					ids.set(1,ctnID);
					ids.set(8,ctnID);
				}
				else
					ids.set(1,orderIDField.getID());
				ids.set(7,opts.get(1));
				getPackData(ids,false,false,quickPack,masterPack);
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Opens the status dialog for the loaded carton without carton selection.
	 */
	public EDynArray displayPackOrderStatus()
	{
		return displayPackOrderStatus(cartonID, false);
		
	}
	
	/**
	 * Shows the PackOrderStatus dialog and packs its answers into an array: 1 the selected totes,
	 * 2 the selected carton, and "1" or "0" flags for quick pack in 3, start pack in 4 and master
	 * pack in 5.
	 */
	public EDynArray displayPackOrderStatus(String ctnID, boolean selectCarton)
	{
		EDynArray opts = new EDynArray();

		PackOrderStatus pos = new PackOrderStatus(orderIDField.getID(),toteIDs,ctnID,branch,allowQuickPack,selectCarton,viewOnly,masterCartonType);
		EclipseWindowController.showDialog(this,pos,true,true);

		boolean quickPack	=	pos.getQuickPack();

		// A quick pack marks the carton changed so the next save sends it.
		if(quickPack)
			changed	=	true;

		opts.set(1,Tools.lower(pos.getSelectedTotes()));
		opts.set(2,pos.getSelectedCarton());
		opts.set(3,quickPack?"1":"0");
		opts.set(4,pos.getStartPack()?"1":"0");
		opts.set(5,pos.getMasterPack()?"1":"0");
		return opts;
	}

	/**
	 * Loads by one ID; with Auto Pack Order Status selected the status dialog is shown before the
	 * carton.
	 */
	protected boolean getPackData(String id)
	{
		if(!id.isEmpty())
		{
			EDynArray ids = new EDynArray();
			ids.set(1,id);
			return getPackData(ids,false,autoStatus.isSelected(),false,false);
		}

		return false;
	}

	/**
	 * Loads by one ID, placed in positions 1 and 2, without the status dialog.
	 */
	protected boolean getPackData(String id,boolean newCarton)
	{
		if(!id.isEmpty())
		{
			EDynArray ids = new EDynArray();
			ids.set(1,id);
			ids.set(2,id);
			return getPackData(ids,newCarton,false,false,false);
		}

		return false;
	}
	
	/**
	 * Calls PACK.GET.DATA until it returns a carton or the user stops choosing; returns true only
	 * when a carton was loaded into the screen.
	 */
	protected boolean getPackData(EDynArray ids,boolean newCarton, boolean displayStatus, boolean quickPack, boolean masterPack)
	{
		boolean foundCarton	=	false;
		boolean		shipDtFlag	=	false;    
		
		try
		{
			// Arguments: 0 the IDs in and out, 1 the options, 2 and 3 header and data, 4 and 5
			// table rows, 6 to 8 choice lists, 9 a warning, 10 an error, 11 a lock message, 12
			// view-only, 13 print jobs, 14 and 15 carton tables, 16 the heat flag.
			EclipseSubroutine subr = new EclipseSubroutine("PACK.GET.DATA",17,true);
			subr.setParentPane(this);

			// Options: 1 branch, 2 new carton, 3 auto status, 4 quick pack, 5 master pack and 6
			// the ship date flag, each flag as "1" or "0".
			EDynArray options = new EDynArray();
			options.set(1,branch);
			options.set(2,newCarton?"1":"0");
			options.set(3,autoStatus.isSelected()?"1":"0");
			options.set(4,quickPack?"1":"0");
			options.set(5,masterPack?"1":"0");
			options.set(6,shipDtFlag);
			boolean retry = false;
			
			// Each pass may end in a user choice that changes the IDs and sets retry; the same
			// subroutine object is reused, so a value set into its arguments goes back on the next
			// call.
			do {
				retry = false;
			
				if(shipDtFlag)
					options.set(6,shipDtFlag);
				
				subr.setArg(0,ids);
				subr.setArg(1,options);
				subr.setArg(12,origViewOnly);
				subr.call();
	
				// The returned IDs replace the input: 2 is the order ID, 3 the totes, 4 the
				// carton, 5 and 6 the values for the status dialog and 7 the selected totes.
				ids = new EDynArray(subr.getArg(0));
				String orderID = ids.get(2,1).toString();
				EDynArray oidList = new EDynArray(subr.getArg(6));
				EDynArray shipSel = new EDynArray(subr.getArg(7));
				EDynArray multiSel = new EDynArray(subr.getArg(8));
				String warnMsg = subr.getArg(9).toString();
				String errorMsg = subr.getArg(10).toString();
				EDynArray printInfo	=	new EDynArray(subr.getArg(13));
	
				// An error ends the loop without loading anything.
				if(!errorMsg.isEmpty())
				{
					EclipseOptionPane.showErrorMessage("invalid_ID",this,errorMsg);
				}
				else if(!warnMsg.isEmpty() && !displayStatus)
				{
					// Confirming the warning sends "PART.OK" in argument 9 and calls again.
					int op = EclipseOptionPane.showConfirmDialog("continuePacking",this,warnMsg,getTitle(),EclipseOptionPane.YES_NO_OPTION);
	
					if(op == EclipseOptionPane.YES_OPTION)
					{
						subr.setArg(9,"PART.OK");
						retry = true;
					}
				}
				else if (displayStatus && !orderID.isEmpty()) 
				{	
					// Status first: the dialog opens before the carton loads, and a choice reloads
					// with displayStatus off so the next pass loads the carton.
					orderIDField.setValue(orderID);
					cartonID = ids.get(4).toString();
					toteIDs = new EDynArray(ids.get(5));
					EDynArray opts	=	displayPackOrderStatus(ids.get(6).toString(),true);
					String ctnID = opts.get(2).toString();
		
					if(opts.dcount(1) > 0 || !ctnID.isEmpty())
					{	
						if(!ctnID.isEmpty())
						{	
							ids.set(1,ctnID);	
							ids.set(8,ctnID);
						}
						else
							ids.set(1,orderID);		
						
						ids.set(7,opts.get(1));
						// The dialog's quick pack choice is kept for the heat number check after
						// the load.
						quickPack = opts.get(3).toBoolean();
						options.set(4,opts.get(3).toString());
						options.set(5,opts.get(5).toString());
						displayStatus = false;
						retry = true;
					}
				}	
				else if(!orderID.isEmpty())
				{
					// Loaded: the screen is filled in order, header then mode then tables, since
					// refreshMasterPackMode reads the header and rebuilds the panels that show the
					// tables.
					foundCarton = true;
					orderIDField.setValue(orderID);
					toteIDs = ids.get(3);
					selToteIDs = ids.get(7);
					cartonID = ids.get(4).toString();
					origCartonHeader = new EDynArray(subr.getArg(2));
					origCartonData =	new EDynArray(subr.getArg(3));
					displayHeader();
					refreshMasterPackMode(false);
					toPackTable.setData(new EDynArray(subr.getArg(4)));
					packedTable.setData(new EDynArray(subr.getArg(5)));
					
					// Carton tables are filled only in master pack mode.
					if (masterPackMode)	{
						cartonToPackTable.setData(new EDynArray(subr.getArg(14)));
						cartonPackedTable.setData(new EDynArray(subr.getArg(15)));
					}
	
					// The carton's own view-only state replaces the current one, and
					// setEditableFields reads it just below.
					viewOnly = (Tools.uniBoolean(subr.getArg(12)));
					heatNumbersRequired = (new EDynArray(subr.getArg(16)).toBoolean(1));
					setEditableFields(true);
					// Label triggers of the loaded carton; value 1 turns on label prompts and a
					// highlighted Product Labels button.
					pnLabel = origCartonData.get(CTN_TRIG);
					if(pnLabel.get(1,1).toBoolean() && !viewOnly && productLabelButton.isEnabled())
						highlightProductLabels(true);
					String lockMsg =  subr.getArg(11).toString();
	
					// A lock message is shown after the carton has been loaded.
					if(!lockMsg.isEmpty())
						EclipseOptionPane.showErrorMessage("lockMsg",this,lockMsg);
					
					// A quick pack that needs heat numbers asks for them now and unpacks products
					// left without them.
					if(heatNumbersRequired && quickPack)
						heatNumberEntry();

					if(toPackTable.getRowCount() > 0)
						toPackTable.selectCellAt(0,toPackTable.getColumnModel().getColumnIndex(PRODUCT));
					else if (packedTable.getRowCount() > 0)
						packedTable.selectCellAt(0,packedTable.getColumnModel().getColumnIndex(PRODUCT));
	
					// The carton's branch replaces the working branch and its branch settings are
					// re-read; selectedBranch stays, so clearing returns to the user's branch.
					branch = new EDynArray(subr.getArg(1)).toString(1,1);
					branchLabel.setText(branch);	
					setMasterCartonFields();
					setVendorUCC();
					setcartonStatusControl();
				}
				else if(!shipSel.toString().isEmpty()) 
				{
					// Several ship dates or invoices: the user picks one, and the ID's first
					// letter picks the column titles.
					String id = ids.get(1).toString();
					EDynArray shipDates = new EDynArray(shipSel.get(1));
					EDynArray genList = new EDynArray(shipSel.get(2));
					MenuTableDialog dialog = MenuTableDialog.create(this,"Select Ship Date / Invoice#",getShipDateHeader(id.charAt(0)),shipDates,genList);
					dialog.showDialog();
					String gen = dialog.getSelectedID();
		
					if(!gen.isEmpty())
					{
						int genPos = Tools.locate(gen,genList,1,0);
		
						if(genPos > 0)
						{
							// The invoice number is value 5 of the chosen row.
							String invn = shipDates.get(1,genPos,5).toString().trim();
							if(shipDates.get(1,genPos,4).toString().trim() != null)
								shipDtFlag = true;
							// An empty or "OPEN" invoice cannot be packed; a status of "CANCELED"
							// in value 4 gets its own message.
							if(invn.isEmpty() || invn.equalsIgnoreCase("OPEN"))
							{		
								if(shipDates.get(1, genPos, 4).toString().trim().equalsIgnoreCase("CANCELED"))
									EclipseOptionPane.showErrorMessage("invalid_GEN",this,"Order generation has been CANCELED!");
								else
									EclipseOptionPane.showErrorMessage("invalid_INV",this,"Order must be invoiced before packing.");
							}
							else
							{
							
								// The invoice number is appended to the ID and the carton is
								// cleared before the next call.
								ids.set(1,id+invn);
								ids.set(4,"");
								retry = true;
							}
						}
					}	
				}
				else if(!oidList.toString().isEmpty()) //select if more than one order in a tote
				{
					// A tote holding several orders: the chosen order becomes the new ID.
					MenuTableDialog dialog = new MenuTableDialog(this,new EDynArray(),oidList,oidList);
					dialog.setTitle("Orders In Tote");
					dialog.showDialog();
					String id= dialog.getSelectedID();
		
					if(!id.isEmpty())
					{
						ids.set(1,id);
						ids.set(4,"");
						retry = true;
					}
				}
				else if(!multiSel.toString().isEmpty()) //select if more than one carton
				{
					// Several cartons: value 1 holds the IDs and value 2 their display text; the
					// chosen ID is loaded next.
					EDynArray multiIDs = multiSel.get(1);
					EDynArray multiDisp = multiSel.get(2);
					MenuTableDialog dialog = new MenuTableDialog(this,new EDynArray(),multiDisp,multiIDs);
					dialog.setTitle("Select Carton");
					dialog.showDialog();
					String id= dialog.getSelectedID();
		
					if(!id.isEmpty())
					{
						ids.set(1,id);
						ids.set(4,"");
						retry = true;
					}
				}
		
				// Print jobs from every pass are printed, including passes that loaded nothing.
				processPrintInfo(printInfo);
			} while (retry);
		
			return foundCarton;
		}
		catch(Exception ex)
		{
			// Any failure is shown in the error dialog, logged, and reported as not loaded.
			String msg	=	"Unable to read pack data.";
			String addlInfo =  ErrorLogDialog.showDialog(this,msg,CLASS_NAME,ex);
			LOGGER.error(msg, ex, addlInfo);
			return false;
		}
	}
	
	/**
	 * Turns master pack mode on for a header ID starting with "001" unless clearMode is set, then
	 * rebuilds the table panels and packed view for that mode.
	 */
	private void	refreshMasterPackMode(boolean clearMode)
	{
		if (origCartonHeader != null && origCartonHeader.get(1).toString().startsWith("001") && !clearMode)
			masterPackMode = true;
		else
			masterPackMode = false;
	
		createAvailToPackPanel();
		createPackedInCartonPanel();
		
		if (masterPackMode) {
	
			// The indicator shows header value 3 followed by " PACKING".
			masterPackButton.setText(origCartonHeader.get(3).toString()+" PACKING");
			masterPackButton.setBGColor(Color.ORANGE, ImageLoader.getImage("palet.png"),48,48);
	
			masterPackButton.setVisible(true);
			masterIdField.setVisible(false);
			masterIdLabel.setVisible(false);
	
			TableView[] packedViews = new TableView[1];
			// Master view adds Package Count and Package Type to description, quantity and UM.
			packedViews[0] = new TableView("Main View",new int[] {TBL_DESC,TBL_QTY,TBL_UOM,TBL_PQTY,TBL_PTYP});
			packedTable.setViewList(packedViews);				
			((DefaultViewManager)packedTable.getViewManager()).setView(-1);
		}
		else {
			
			masterPackButton.setVisible(false);
	
			// Outside master mode the master ID controls follow the branch's master carton type.
			if (masterCartonType.isEmpty()) {
				
				masterIdField.setVisible(false);
				masterIdLabel.setVisible(false);
			}
			else {
				masterIdField.setVisible(true);
				masterIdLabel.setVisible(true);
			}
			
			TableView[] packedViews = new TableView[1];
			packedViews[0] = new TableView("Main View",new int[] {TBL_DESC,TBL_QTY,TBL_UOM});
			packedTable.setViewList(packedViews);				
			((DefaultViewManager)packedTable.getViewManager()).setView(-1);
		}
	}

	/**
	 * Builds the ship date dialog layout: row 1 the titles, row 2 the widths and row 3 the
	 * alignments; mode 'P' uses receive wording, any other mode ship wording.
	 */
	protected static EDynArray getShipDateHeader(char mode)
	{
		EDynArray header = new EDynArray();
		if(mode == 'P')
		{
			header.set(1,1,"Prc"); header.set(1,2,"Rcv"); header.set(1,3,"Require Date"); header.set(1,4,"Receive Date"); header.set(1,5,"Invn"); header.set(1,6,"Status");
		}
		else
		{
			header.set(1,1,"Prc"); header.set(1,2,"Ship"); header.set(1,3,"Require Date"); header.set(1,4,"Ship Date"); header.set(1,5,"Invn"); header.set(1,6,"Status");
		}

		header.set(2,1,"4"); header.set(2,2,"4"); header.set(2,3,"12"); header.set(2,4,"12"); header.set(2,5,"6"); header.set(2,6,"6");
		header.set(3,1,"Center"); header.set(3,2,"Center"); header.set(3,3,"Center"); header.set(3,4,"Center"); header.set(3,5,"Center"); header.set(3,6,"Center");
		return header;
	}

	/**
	 * Copies the loaded header and carton data into the header fields and status bar.
	 */
	private void displayHeader()
	{
		// An empty carton type shows the terminal default, so it is saved if the user changes
		// anything.
		if(origCartonHeader.get(HDR_TYPE).toString().isEmpty())
			cartonTypeField.setValue(defaultType);
		else
			cartonTypeField.setValue(origCartonHeader.get(HDR_TYPE).toString());

		statusField.setValue(origCartonHeader.get(HDR_STS).toString());
		shipViaField.setValue(origCartonData.get(CTN_SVIA,1).toString());

		directedLocationField.setText(origCartonHeader.get(HDR_DFLT_STG_LOC).toString());
		// The master ID header holds the ID in value 1 and its display text in value 2.
		masterIdField.setValue((origCartonHeader.get(HDR_MSTR_ID).toString(1,1)),(origCartonHeader.get(HDR_MSTR_ID).toString(1,2)));
		// The stored header keeps only the ID, the same form getCartonHeader writes back.
		origCartonHeader.set(HDR_MSTR_ID,origCartonHeader.get(HDR_MSTR_ID).toString(1,1));
		// Each character 253 in the address becomes a line break, so each part shows on its own
		// line.
		addressTextArea.setDisplayString(origCartonData.get(CTN_CUST).toString().replace((char)253,'\n'));
		
		trackingNumberField.setValue(origCartonHeader.get(HDR_TRACK_NO).toString());
		weightField.setValue(origCartonHeader.get(HDR_WEIGHT).toString());
		manifestIDField.setValue(origCartonHeader.get(HDR_MFST_ID).toString());
		packerField.setValue(origCartonHeader.get(HDR_PACKER).toString());
		locationField.setValue(origCartonHeader.get(HDR_STG_LOC).toString());
		cartonLabel.setText(origCartonHeader.get(HDR_ID).toString());
	}

	/**
	 * Returns the screen to entry state and drops the loaded carton.
	 */
	private void clearDisplay()
	{
		orderIDField.setValue("");
		cartonLabel.setText("");
		cartonTypeField.setValue("");
		statusField.setValue("");
		shipViaField.setValue("");
		addressTextArea.setDisplayString("");
		trackingNumberField.setValue("");
		weightField.setValue("");
		manifestIDField.setValue("");
		packerField.setValue("");
		locationField.setValue("");
		directedLocationField.setText("");
		masterIdField.setValue("");
		branch		=	selectedBranch;
		branchLabel.setText(branch);
		// Master mode is turned off before the tables are emptied.
		refreshMasterPackMode(true);
		toPackTable.clearTable();
		packedTable.clearTable();
		cartonToPackTable.clearTable();
		cartonPackedTable.clearTable();
		// The label highlight is cleared before pnLabel is replaced, since the test reads the old
		// value.
		if(pnLabel.get(1,1).toBoolean())
			highlightProductLabels(false);
		cartonID = "";
		// View-only goes back to the rights from construction.
		viewOnly = origViewOnly;
		pnLabel = new EDynArray();
		changed = false;
		stagedTotes = false;
		heatNumbersRequired = false;
		setEditableFields(false);
		orderIDField.requestFocus();
	}

	/**
	 * Switches between entry state (false: only the order field and Change Branch usable) and
	 * carton state (true: carton fields, log and status button usable).
	 */
	private void setEditableFields(boolean edit)
	{
		orderIDField.setEditable(!edit);
		branchMenuItem.setEnabled(!edit);
		statusField.setEditable(edit);
		logMenuItem.setEnabled(edit);
		addOrderButton.setEnabled(edit);

		// A loaded carton passes its own view-only state to setViewOnly, while entry state passes
		// true.
		if(edit)
			setViewOnly(viewOnly);
		else
			setViewOnly(true);

		if(viewOnly)
			viewOnlyLabel.setText("View Only");
		else
		{	
			viewOnlyLabel.setText("");
			// Add Carton is offered only while items remain to pack.
			if(toPackTable.getRowCount() > 0)
				addCartonButton.setEnabled(true);
			else
				addCartonButton.setEnabled(false);
			// A loaded master carton with all four tables empty disables printing and Finished, as
			// there is nothing in it.
			if(edit && toPackTable.getRowCount() < 1 && packedTable.getRowCount()< 1 && masterPackMode && cartonToPackTable.getRowCount() < 1 && cartonPackedTable.getRowCount()< 1) {
				contentLabelButton.setEnabled(false);
				shippingLabelButton.setEnabled(false);
				productLabelButton.setEnabled(false);
				shipTicketButton.setEnabled(false);
				finishButton.setEnabled(false);
			}
		}

		if(!optsViewOnly)	
			enableAddlOptions(true);
		
		// Heat number entry is offered only for a loaded carton that needs it.
		if(edit && heatNumbersRequired)
			heatNumbersMenuItem.setEnabled(true);
		else
			heatNumbersMenuItem.setEnabled(false);
	}

	/**
	 * Despite the parameter name, true enables the quantity and scan options and false disables
	 * them.
	 */
	private void enableAddlOptions(boolean vonly)
	{
		optionOneQty.setEnabled(vonly);
		optionFullQty.setEnabled(vonly);
		optionPromptQty.setEnabled(vonly);
		autoStatus.setEnabled(vonly);
		scanOn.setEnabled(vonly);
	}

	/**
	 * Opens the user-defined print dialog with the current carton data, so unsaved moves appear on
	 * the labels.
	 */
	private void printLabels(String label, String id, String qty)
	{
		String orderID = origCartonData.get(CTN_OIDS,1).toString();
		String labelID = id;
		// An empty ID falls back to the order number before the first dot.
		if(labelID.equals("")) labelID = Tools.field(orderID,".",1);
		int gen = origCartonData.get(CTN_GENS,1).toInt();
		UserDefinedDocumentPrint udPrint = new UserDefinedDocumentPrint(labelID,gen,"");
		udPrint.setCartonData(getCartonData());
		udPrint.setUFormat(label);
		udPrint.setUQty(qty);

		EclipseWindowController.showDialog(this,udPrint,true);
	}

	/**
	 * Opens the order print options for the carton's order and generation.
	 */
	private void printShipTicket()
	{
		String orderID = origCartonData.get(CTN_OIDS,1).toString();
		Ledger order = Ledger.readLedger(this,orderID,true,new EDynArray());
		int gen = origCartonData.get(CTN_GENS,1).toInt();
		OEPrintOptions dialog = new OEPrintOptions(order,"O","",gen);
		EclipseWindowController.showDialog(this,dialog,true);
	}
	
	/**
	 * Sends the carton to PACK.UPDATE.DATA with the given option and returns true when the host
	 * accepted it.
	 */
	protected boolean savePackData(int option)
	{
		if(!checkRequiredFields())
       		return false;
       		
		// Finishing or adding a carton first fills a missing carton type or staging location
		// through the staging dialog.
		if(option == OPT_FINISH || option == OPT_ADD_CTN)
			checkStagingLocation();
		
		try
		{
			// Arguments: 0 carton ID, 1 branch, 2 and 3 the loaded records, 4 and 5 the current
			// records, 6 the option; outputs 7 an error, 8 staged totes and 9 print jobs.
			EclipseSubroutine subr = new EclipseSubroutine("PACK.UPDATE.DATA",10,true);
			subr.setParentPane(this);

			subr.setArg(0,cartonID);
			subr.setArg(1,branch);
			subr.setArg(2,origCartonHeader);
			subr.setArg(3,origCartonData);
			subr.setArg(4,getCartonHeader());
			subr.setArg(5,getCartonData());
			subr.setArg(6,option);	
			subr.call();

			String errorMsg = subr.getArg(7).toString();

			// On an error the carton is reloaded with Auto Pack Order Status off, so the reload
			// opens no status dialog, and the check box is set back afterwards.
			if(!errorMsg.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("update_error",this,errorMsg);
				boolean saveAutoStatus	=	autoStatus.isSelected();
				autoStatus.setSelected(false);
				getPackData(cartonID);
				autoStatus.setSelected(saveAutoStatus);
				return false;
			}
	
			// Read by checkStatusDisplay after a finish.
			stagedTotes = Tools.uniBoolean(subr.getArg(8));

			EDynArray printInfo	=	new EDynArray(subr.getArg(9));
			processPrintInfo(printInfo);
		}
		catch(Exception ex)
		{
			String msg	=	"Unable to update pack data.";
			String addlInfo =  ErrorLogDialog.showDialog(this,msg,CLASS_NAME,ex);
			LOGGER.error(msg, ex, addlInfo);
			return false;
		}	

		// A plain save reloads the carton so the loaded records match what was saved.
		if(option == OPT_SAVE)
			getPackData(cartonID);

		return true;
	}
	
	/**
	 * Returns OPT_FINISH when the carton has packed content; otherwise asks whether to delete it
	 * and returns the answer, deleting and clearing on yes.
	 */
	protected int checkDeleteCarton()
	{
		int opt = OPT_FINISH;
			
		// In master mode a carton holding only packed cartons still counts as having content.
		if (packedTable.getRowCount() < 1 && (!masterPackMode || cartonPackedTable.getRowCount() < 1))
		{
			opt = EclipseOptionPane.showConfirmDialog("deleteCarton",this,"There are no packed quantities.\n Do you want to Delete the Carton?",getTitle(),EclipseOptionPane.YES_NO_CANCEL_OPTION);

			if (opt == EclipseOptionPane.YES_OPTION)
			{		
				savePackData(OPT_DELETE);
				clearDisplay();
			}
		}

		return opt;
	}

	/**
	 * 
	 * @return false if user cancels. Otherwise, return true.
	 */
	protected boolean checkStagingLocation()
	{
		// The dialog appears only when carton type or staging location is blank.
		if(cartonTypeField.getID().isEmpty() || locationField.getID().isEmpty())
		{
			String defaultLocation = directedLocationField.getText();
			String cartonType = cartonTypeField.getID();
			String location = locationField.getID();
			String cartonNumber = origCartonHeader.get(HDR_ID).toString();
			CartonPackingStagingLocation cpsl = new CartonPackingStagingLocation(cartonNumber,defaultLocation,cartonType,location,branch,masterCartonType);
			EclipseWindowController.showDialog(this,cpsl,true);

			// Cancel leaves the fields as they were.
			if(cpsl.getReturnValue().equals("CANCEL"))
				return false;
				
			String newCartonType = cpsl.getCartonType();
			String newLocation = cpsl.getStagingLocation();
			String newMasterId = cpsl.getMasterID();
				
			// Only non-empty answers replace field values.
			if(!newCartonType.isEmpty())
				cartonTypeField.setValue(newCartonType);
				
			if(!newLocation.isEmpty())
				locationField.setValue(newLocation);
				
			if(!newMasterId.isEmpty())
				masterIdField.setID(newMasterId);
			
			// A changed type or location marks the carton changed; a new master ID alone does not.
			if((!newCartonType.isEmpty() && !newCartonType.equals(cartonType)) || (!newLocation.isEmpty() && !newLocation.equals(location)))
				changed = true;
		}

		return true;		
	}
	
	/**
	 * The packed table check runs only when the inherited required-field check passes.
	 */
	@Override
	public boolean checkRequiredFields() {	
		return (super.checkRequiredFields() && checkPackedInCartonTable());
	}
	
	/**
	 * In master pack mode every packed row needs a package count, and a package type unless the
	 * count is "0"; the first bad cell is selected and reported.
	 */
	protected boolean checkPackedInCartonTable()
	{
		boolean isTableValid = true;
		int invalidRow = 0;
		String invalidCol = "";
		if(masterPackMode)
		{
			for(int i =0; i<packedTable.getRowCount();i++)
			{
				// Indexes 5 and 6 are the Package Count and Package Type columns of the packed
				// table.
				String pCountValue = packedTable.getIDValueAtAbsolute(i,5).toString();
				String pTypeValue = packedTable.getIDValueAtAbsolute(i,6).toString();
				if(pCountValue.isEmpty())
				{
					isTableValid = false;
					invalidRow = i;
					invalidCol = PACKAGE_COUNT;
					break;
				}

				else if(pTypeValue.isEmpty() && !"0".equals(pCountValue)) // Standard Inputtable Column required check does not check these.  
				{
					isTableValid = false;
					invalidRow = i;
					invalidCol = PACKAGE_TYPE;
					break;
				}
			}
			if(!isTableValid)
			{	
				String warningMsg = "The Package Count and Package Type fields must be set.";
				EclipseOptionPane.showWarningMessage("incomplete_carton_table",this,warningMsg,"Packed In Carton, Incomplete Data");
				packedTable.selectCellAt(invalidRow,packedTable.getColumnModel().getColumnIndex(invalidCol));
				packedTable.requestFocus();
			}
			return isTableValid; 
		}
		
		return isTableValid;
	}
	
	/**
	 * Prints each job listed in value i of attribute 1, with its document in 2, description in 3
	 * and location in 4; an empty list prints nothing.
	 */
	protected void processPrintInfo(EDynArray printInfo)
	{
		String result = "";
		String priorDoc	=	"";
		int count = printInfo.dcount(1);
	
		for(int i = 1; i <= count; i++)
		{
			String jobID          =  printInfo.toString(1,i);
			String document       =  printInfo.toString(2,i);
			String desc           =  printInfo.toString(3,i);
			String location       =  printInfo.toString(4,i);
			ReportPrintJob job    =  new ReportPrintJob(jobID);
			job.setDeleteDocument("1");
			job.setForm(document);
			job.setBlockOnPrint(true);
		
			// The printer is asked for only when the document differs from the previous job, so
			// documents A, A, B give two prompts and the second A reuses the first answer.
			if(!document.equals(priorDoc))
			{	
				result = ReportPrintJob.selectSystemPrinter(this,document,location,false,false,-1,false,desc);
				priorDoc = document;
			}
			
			// The printer choice reads as printer ID and tray separated by a dot.
			job.setPrinterID(Tools.field(result,".",1));
			job.setTray(Tools.field(result,".",2));
			job.print(this);
		}
	}
	
	/**
	 * Returns the header to save: a copy updated from the fields when changed and editable,
	 * otherwise the loaded header itself.
	 */
	protected EDynArray getCartonHeader()
	{
		if(changed && !viewOnly)
		{
			EDynArray	cartonHeader	=	new EDynArray(origCartonHeader);

			cartonHeader.set(HDR_STS,statusField.getID());
			cartonHeader.set(HDR_TYPE,cartonTypeField.getID());
			cartonHeader.set(HDR_TRACK_NO,trackingNumberField.getID());
			cartonHeader.set(HDR_PACKER,packerField.getID());
			cartonHeader.set(HDR_STG_LOC,locationField.getID());
			cartonHeader.set(HDR_WEIGHT,weightField.getID());
			cartonHeader.set(HDR_MFST_ID,manifestIDField.getID());
			cartonHeader.set(HDR_MSTR_ID,masterIdField.getID());
			
			if(masterPackMode)
			{	
				// In master pack mode the carton IDs of the packed carton table are gathered in
				// sorted order into HDR_CTN_PKD.
				int cnt = cartonPackedTable.getRowCount();
				EDynArray hdrCartonPackedSorted = new EDynArray();
				for (int row = 0; row < cnt; row++) 
				{
					String word = cartonPackedTable.getIDValueAtAbsolute(row,CTBL_ID);
					int appendPos = hdrCartonPackedSorted.locate(word,0,"AR");
					appendPos = appendPos < 0 ? appendPos * -1 : -1;
					hdrCartonPackedSorted.insert(appendPos,word);
				}
				
				cartonHeader.set(HDR_CTN_PKD,hdrCartonPackedSorted.lower(1));
			}
			
			return cartonHeader;
		}

		return origCartonHeader;
	}

	/**
	 * Returns the carton data to save; packed quantities are spread over the data positions of
	 * each product, and products left only on the To Pack side get their packed quantity set to 0.
	 */
	protected EDynArray getCartonData()
	{
		if(changed && !viewOnly)
		{
			EDynArray cartonData = new EDynArray(origCartonData);

			/**
			 * copy the contents of the table to the carton data.
			 */
			int	cnt	=	packedTable.getRowCount();

			for(int row	=	0; row < cnt; row++)
			{
				// Table quantities are in the row's unit, so they are multiplied by the UM
				// quantity (at least 1); 3 packed at UM quantity 12 gives 36.
				int newQty = Tools.uniInt(packedTable.getIDValueAtAbsolute(row,TBL_QTY));
				int umQty	= Tools.uniInt(packedTable.getIDValueAtAbsolute(row,TBL_PUOM_QTY));
				if(umQty < 1) umQty = 1;
				newQty = newQty*umQty;
				String pn = packedTable.getIDValueAtAbsolute(row,TBL_PN).toString();
				int pos	=	0;

				while(newQty > 0)
				{
					// Each pass finds the next data position of the same product.
					pos = Tools.locate(pn,cartonData.get(CTN_PN),1,pos+1);
					
					if(pos < 0)
						break;

					int toPackQty = cartonData.get(CTN_TO_PACK,pos).toInt();
					int packedQty = cartonData.get(CTN_PACKED,pos).toInt();
					int availQty	=	toPackQty + packedQty;

					// Example: 36 over positions with 20 and 30 to pack sets the first to 20
					// packed, leaves 16, and sets the second to 16.
					if(newQty	>	availQty)
					{
						if(toPackQty == 0)
							newQty -= packedQty;
						else
						{	
							cartonData.set(CTN_PACKED,pos,availQty);
							newQty -= availQty;	
						}
							
					}	
					else
					{	
						cartonData.set(CTN_PACKED,pos,newQty);
						// In master pack mode the package count and type go onto the position that
						// takes the last of the quantity.
						if(masterPackMode){
							cartonData.set(CTN_PQTY,pos,Tools.uniInt(packedTable.getIDValueAtAbsolute(row,TBL_PQTY)));	
							cartonData.set(CTN_PTYPE,pos,packedTable.getIDValueAtAbsolute(row,TBL_PTYP).toString());
						}
						break;
					}	
				}
			}

			/**
			 * now pull out the nondistributed carton data
			 */
			cnt	=	toPackTable.getRowCount();

			for(int row	=	0; row < cnt; row++)
			{	
				String pn = toPackTable.getIDValueAtAbsolute(row,TBL_PN).toString();

				// Products still on the packed side were handled by the first loop.
				if(findPackedPN(pn) >= 0) continue;
				
				int newQty = Tools.uniInt(toPackTable.getIDValueAtAbsolute(row,TBL_QTY));
				int umQty	= Tools.uniInt(toPackTable.getIDValueAtAbsolute(row,TBL_UOM_QTY));
				if(umQty < 1) umQty = 1;
				newQty = newQty*umQty;
				int pos	=	0;

				while (newQty > 0)
				{
					pos = Tools.locate(pn,cartonData.get(CTN_PN),1,pos+1);
					if(pos < 0)
						break;

					int toPackQty =  cartonData.get(CTN_TO_PACK,pos).toInt();
					int packedQty	=	cartonData.get(CTN_PACKED,pos).toInt();
					int availQty	=	toPackQty + packedQty;

					if(newQty <= availQty)
					{	
						cartonData.set(CTN_PACKED,pos,0);
						break;
					}	
					else
						cartonData.set(CTN_PACKED,pos,0);

					newQty -= packedQty;
				}
			}

			return cartonData;
		}

		return origCartonData;
	}

	/**
	 * Allows closing only when checkSave agrees, and saves the header collapse state either way.
	 */
	public boolean windowCloseAllowed()
	{
		boolean closeOk = false;

		if(checkSave())
			closeOk = true;

		String hdr = collapsiblePane.isCollapsed() ? "1" : "0";
		ScreenSettings.setSetting("HDR",CLASS_NAME,hdr);

		return closeOk;
	}

	/**
	 * Settles the loaded carton before the window closes: nothing to do without a carton or when
	 * view-only, otherwise save, unlock or delete it.
	 */
	protected boolean checkSave()
	{
		if(cartonID.isEmpty() || viewOnly)
			return true;

		// An unchanged carton is only unlocked.
		int option = OPT_UNLOCK;

		if(changed)
		{
			// Yes saves as a finish, No keeps the unlock, Cancel keeps the window open.
			int ans	=	EclipseOptionPane.showSaveDialog("saveDialog",this);

			if(ans == EclipseOptionPane.YES_OPTION)
				option = OPT_FINISH;
			else if(ans == EclipseOptionPane.CANCEL_OPTION)
				return false;
		}

		// An empty carton can be deleted here, and declining in that dialog skips the save.
		int delOpt = checkDeleteCarton();

		if (delOpt == OPT_FINISH)
		{
			if(!checkRequiredFields())
           		return false;
           		
			savePackData(option);
		}
		else if (delOpt == 0)
			return false;
		
		return true;
	}

	///--------------------------------------------------------------------------------------------
	///                                GUI COMPONENTS
	///--------------------------------------------------------------------------------------------

	private JPanel createMainPanel()
	{
		// Stacks the header, the tables with their arrow buttons, and the action buttons.
		JPanel mainPanel = new JPanel(new BorderLayout());

		mainPanel.add(createHeaderPanel(),BorderLayout.NORTH);
		mainPanel.add(createCenterPanel(),BorderLayout.CENTER);
		mainPanel.add(createButtonPanel(),BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * Builds the order ID row and the collapsible Carton Information pane of three panels.
	 */
	private JPanel createHeaderPanel()
	{
		// Fields are created first because the panels below add them.
		createHeaderFields();

		//--------------------------------------------------------------------------------------
		// create the panel with the order ID field

		InputPanel	inputOrder	=	new InputPanel();
		inputOrder.add(createOrderIDPanel());

		//--------------------------------------------------------------------------------------
		// Create the panels
		JPanel cartonDetailPanel = new JPanel(new GridBagLayout());
		cartonDetailPanel.setBorder(BorderFactory.createTitledBorder("Carton Detail"));
		GridBagConstraints dgc = Tools.createConstraints();
	
		dgc.weighty = 0.0;
		cartonDetailPanel.add(Tools.createLabel("Carton Type", 'Y', cartonTypeField),dgc);
		cartonDetailPanel.add(new JLabel("Status"), dgc);
		cartonDetailPanel.add(new JLabel("Ship Via"), dgc);
		cartonDetailPanel.add(new JLabel("Directed Location"), dgc);
		cartonDetailPanel.add(masterIdLabel, dgc);
	
		dgc.gridx	=	1;
		dgc.weightx	=	1.0;
		cartonDetailPanel.add(cartonTypeField,dgc);
		cartonDetailPanel.add(statusField, dgc);
		cartonDetailPanel.add(shipViaField, dgc);
		cartonDetailPanel.add(directedLocationPanel, dgc);
		cartonDetailPanel.add(masterIdField, dgc);

		JPanel cartonHeaderPanel = new JPanel(new GridBagLayout());
		cartonHeaderPanel.setBorder(BorderFactory.createTitledBorder("Carton Header"));

		GridBagConstraints hgc = Tools.createConstraints();
	
		hgc.weighty = 0.0;
		cartonHeaderPanel.add(Tools.createLabel("Tracking Number", 'R', trackingNumberField),hgc);
		cartonHeaderPanel.add(new JLabel("Weight"), hgc);
		cartonHeaderPanel.add(new JLabel("Manifest Number"), hgc);
		cartonHeaderPanel.add(new JLabel("Packer"), hgc);
		cartonHeaderPanel.add(new JLabel("Staging Location"), hgc);

		hgc.gridx	=	1;
		hgc.weightx	=	1.0;
		cartonHeaderPanel.add(trackingNumberField, hgc);
		cartonHeaderPanel.add(weightField, hgc);
		cartonHeaderPanel.add(manifestIDField, hgc);
		cartonHeaderPanel.add(packerField, hgc);
		cartonHeaderPanel.add(locationField, hgc);

		collapsiblePane =	new EclipseCollapsiblePane(new GridLayout(1,3,2,2),"Carton Information");
		collapsiblePane.add(cartonDetailPanel);
		collapsiblePane.add(customerPanel());
		collapsiblePane.add(cartonHeaderPanel);

		// The collapsed state saved by windowCloseAllowed is restored here.
		String hdr = ScreenSettings.getSetting("HDR",CLASS_NAME);

		if(hdr.equals("1"))
			collapsiblePane.collapse();

		JPanel	panel	=	new JPanel(new GridBagLayout());
		GridBagConstraints pgc = Tools.createConstraints();

		pgc.gridx = 0;
		pgc.gridy = 0;
		pgc.gridwidth = 1;
		pgc.weightx =   0.0;
		panel.add(inputOrder,pgc);

		pgc.gridx = 0;
		pgc.gridy = 1;
		pgc.gridwidth = 3;
		pgc.weightx =   1.0;
		panel.add(collapsiblePane,pgc);

		return panel;
	}

	private JPanel	createOrderIDPanel()
	{
		// The order field's validation adds the branch and vendor UCC to each entry.
		orderIDField	=	new InputField("Order",new CartonValidation(),-1,true);
		orderIDField.setPreferredWidth(30);
		orderIDField.addInputChangeListener(this);

		addOrderButton = createButton(MULTI_ICON,"Pack Order Status",'K',6,4,6,4);

		// Built as a button but used only as a display.
		masterPackButton	=	createButton(ImageLoader.getImageIcon("palet.png"),"PLTS PACKING",'Z',2,45,2,0);
		masterPackButton.setVisible(false);
		masterPackButton.setPreferredSize(new Dimension(170,55));	
		
		//remove mouse listener from button so we cannot click it
		for(int i = masterPackButton.getMouseListeners().length-1; i >= 0 ; i-- )
		{
			// Mouse listeners are removed so a click cannot press it; the array is fetched again
			// on each pass, so going from the end keeps the indexes valid.
			masterPackButton.removeMouseListener(masterPackButton.getMouseListeners()[i]);
		}

		JLabel	toteCartonLabel	=	new JLabel("(Tote/Carton#)");
		Font	font			=	toteCartonLabel.getFont();
		// The hint text is drawn at 85 percent size, so a 12-point font becomes 10.2 points.
		float	size			=	font.getSize() * 0.85f;
		toteCartonLabel.setFont(font.deriveFont(size));
		toteCartonLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		JPanel	orderIDLabel	=	new JPanel(new BorderLayout());
		orderIDLabel.add(new JLabel("Order ID"),BorderLayout.NORTH);
		orderIDLabel.add(toteCartonLabel,BorderLayout.SOUTH);

		JPanel orderIDPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc	= Tools.createConstraints();

		gc.gridx 		= 0;
		gc.gridy 		= 0;
		gc.gridwidth	= 1;
		gc.weightx 		= 1.0;

		orderIDPanel.add(orderIDLabel,gc);

		gc.gridx = 1;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.weightx = 2.0;
		orderIDPanel.add(orderIDField,gc);
		
		gc.gridx = 3;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 1.0;
		orderIDPanel.add(addOrderButton, gc);
		
		gc.gridx = 4;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 1.0;
		orderIDPanel.add(new JLabel(""),gc);
		
		gc.gridx = 5;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 1.0;
		orderIDPanel.add(masterPackButton, gc);

		return orderIDPanel;
	}
           
	/**
	 * Builds the read-only ship-to panel and removes the inner borders of the text area.
	 */
	public JPanel customerPanel()
	{           
		//Create an empty border
		addressTextArea	=	new TextAreaInput("shipTo_area");
		addressTextArea.setEditable(false,0);
		addressTextArea.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
		((TextAreaInput.TextAreaEditor)addressTextArea.getEditor()).getTextAreaHolder().setBorder(BorderFactory.createEmptyBorder());
		((JScrollPane)((TextAreaInput.TextAreaEditor)addressTextArea.getEditor()).getEditorComponent()).setBorder(BorderFactory.createEmptyBorder());

		JPanel panel	=	new JPanel(new BorderLayout());

		TitledBorder	shipToTitle	=	BorderFactory.createTitledBorder("Ship-To Customer");
		shipToTitle.setTitleJustification(TitledBorder.CENTER);
		panel.setBorder(BorderFactory.createTitledBorder(shipToTitle));
		panel.add(addressTextArea,BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Creates the header fields, their validations and their listeners.
	 */
	private void createHeaderFields()
	{
		EDynArray statuses	=	new EDynArray();
		// The status field accepts INPACK, PACKED, STAGED, LOADED or SHIPPED.
		statuses.set(1,1,"INPACK"); statuses.set(1,2,"PACKED"); statuses.set(1,3,"STAGED"); statuses.set(1,4,"LOADED"); statuses.set(1,5,"SHIPPED");
		DataValidation validStatuses	=	new DataValidation(statuses,statuses,statuses);
		
		// A missing control record gives an empty list instead of null.
		packageTypes = Tools.readControlRecord("PACKAGE.TYPES");

		if (packageTypes == null)
			packageTypes = new EDynArray();

		DataValidation validTypes	=	new DataValidation(packageTypes,packageTypes,packageTypes);
	
		statusField =	new InputField("Status",validStatuses,20,true);
		shipViaField =	new InputField("Ship Via",null,20,true);
		shipViaField.setEditable(false);
		cartonTypeField	=	new InputField("Carton Type",validTypes,20,true);
		trackingNumberField	=	new InputField("Tracking #",null,20, true);
		weightField	=	new InputField("Weight",null,20, true);
		manifestIDField	=	new InputField("Manifest #",null,20, true);
		// The packer must be valid against the INITIALS validation.
		packerField	=	new InputField("Packer",new Validation("INITIALS","MCU"),20,true);
		locationField	=	new InputField("Staging Location",null,20, true);
		directedLocationField	=	new ELabel("directed_lbl"," ");
		directedLocationField.setHorizontalTextPosition(JLabel.CENTER);
		directedLocationField.setHorizontalAlignment(JLabel.CENTER);
		float	size	=	directedLocationField.getFont().getSize2D();
		directedLocationField.setFont(directedLocationField.getFont().deriveFont(size+1.0f).deriveFont(Font.BOLD));
		directedLocationField.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		directedLocationPanel	=	new JPanel(new BorderLayout());
		directedLocationPanel.setBorder(BorderFactory.createEtchedBorder());
		directedLocationPanel.add(directedLocationField,BorderLayout.CENTER);
		directedLocationPanel.setPreferredSize(new Dimension(125,25));
		directedLocationPanel.setMinimumSize(new Dimension(125,25));
		masterIdLabel = new JLabel("");
		masterIdField =	new InputField("Master Carton#",null,20,true);

		// These fields are registered as view-only components of the pane.
		addViewOnlyComponent(statusField);
		addViewOnlyComponent(cartonTypeField);
		addViewOnlyComponent(trackingNumberField);
		addViewOnlyComponent(packerField);
		addViewOnlyComponent(locationField);
		addViewOnlyComponent(masterIdField);

		// Edits to these fields mark the carton changed through inputValueChanged; weight,
		// manifest and ship via are read-only and not listened to.
		statusField.addInputChangeListener(this);
		cartonTypeField.addInputChangeListener(this);
		trackingNumberField.addInputChangeListener(this);
		packerField.addInputChangeListener(this);
		locationField.addInputChangeListener(this);
		masterIdField.addInputChangeListener(this);

		//Weight and Manifest # are read only
		weightField.setEditable(false);
		manifestIDField.setEditable(false);
	}

	/**
	 * Creates the center panel which includes the table panels and the Pack and UnPack buttons
	 * 
	 * 
	 */
	private JPanel	createCenterPanel()
	{
		// The panel containers exist before the tables and are filled again on each mode change.
		availToPackPanel	=	new JPanel(new BorderLayout());
		PackedInCartonPanel	=	new JPanel(new BorderLayout());
		createToPackTable();
		createPackedTable();
		createCartonToPackTable();
		createCartonPackedTable();
		// Colors, click, focus and editability handlers are added after all four tables exist.
		setupMoveLineTableSupport();
		
		createAvailToPackPanel();
		createPackedInCartonPanel();
		
		JPanel	centerPanel	=	new JPanel(new GridBagLayout());
		GridBagConstraints gc	= Tools.createConstraints();

		gc.fill 		= GridBagConstraints.BOTH;
		gc.gridx		= 0;
		gc.gridy		= 0;
		gc.weightx		= 1.0;
		gc.weighty		= 1.0;
		centerPanel.add(availToPackPanel,gc);

		gc.gridx		= 1;
		gc.weightx		= 0.0;
		centerPanel.add(createTableButtonPanel(),gc);

		gc.gridx		= 2;
		gc.weightx		= 1.0;
		gc.weighty		= 1.0;
		centerPanel.add(PackedInCartonPanel,gc);

		return centerPanel;
	}

	/**
	 * Builds the To Pack table with eight columns, of which description, quantity, UM and tote are
	 * shown; the others hold IDs and flags that moves copy.
	 */
	private void createToPackTable()
	{
		EclipseTableColumn[] toPackCols = new EclipseTableColumn[8];
		toPackCols[TBL_OID] = TableColumnFactory.createReadOnlyColumn("Order ID",false,14);
		toPackCols[TBL_DESC] = TableColumnFactory.createInputTableColumn("Product",null,-1,false,true,true,30);
		toPackCols[TBL_QTY] = TableColumnFactory.createNumberColumn("To Pack Qty",0,0,false,true,false,true,10);
		toPackCols[TBL_UOM] = TableColumnFactory.createReadOnlyColumn("UM",false,2);
		toPackCols[TBL_PN] = TableColumnFactory.createReadOnlyColumn("Product ID",false,8);
		toPackCols[TBL_TOTE] = TableColumnFactory.createReadOnlyColumn("Tote",false);
		toPackCols[TBL_MTR] = TableColumnFactory.createCheckBoxColumn("Print MTR",false);
		toPackCols[TBL_UOM_QTY]	= TableColumnFactory.createReadOnlyColumn("UM Qty",false,4);
	
		TableView[] toPackViews = new TableView[1];
		toPackViews[0] = new TableView("Main View",new int[] {TBL_DESC,TBL_QTY,TBL_UOM,TBL_TOTE});

		DefaultViewManager viewManager = new DefaultViewManager(toPackCols,toPackViews,this);
		// Each table gets its own view manager ID, 0 to 3.
		viewManager.setUniqueViewManagerID(0);
		toPackTable = new EclipseTable(viewManager,false,false,true,false);
		toPackTable.addTableInputChangeListener(this);
		addViewOnlyComponent(toPackTable);
		// Popup item commands go to actionPerformed like menu commands.
		toPackTable.addPopupItem("Backorder Quantity",this,false,false);
		toPackTable.addPopupItem("Enter Quantity",this,false,false);
		toPackTable.addPopupItem("Enter Heat Numbers",this,false,false);
		toPackTable.setHelpID("toPackTable");
	}
	
	/**
	 * Builds the carton To Pack table; the carton ID column is hidden but copied when rows move.
	 */
	private void createCartonToPackTable()
	{
		EclipseTableColumn[] toPackCols = new EclipseTableColumn[4];
		toPackCols[CTBL_NUM] = TableColumnFactory.createInputTableColumn("Carton Number",null,-1,false,false,true,40);
		toPackCols[CTBL_TYPE] = TableColumnFactory.createReadOnlyColumn("Type",false,10);
		toPackCols[CTBL_STAT] = TableColumnFactory.createReadOnlyColumn("Status",false,15);
		toPackCols[CTBL_ID] = TableColumnFactory.createReadOnlyColumn("Carton ID",false,15);

	
		TableView[] toPackViews = new TableView[1];
		toPackViews[0] = new TableView("Main View",new int[] {CTBL_NUM,CTBL_TYPE,CTBL_STAT});

		DefaultViewManager viewManager = new DefaultViewManager(toPackCols,toPackViews,this);
		viewManager.setUniqueViewManagerID(2);
		cartonToPackTable = new EclipseTable(viewManager,false,false,true,false);
		cartonToPackTable.addTableInputChangeListener(this);
		cartonToPackTable.setHelpID("cartonToPackTable");
		addViewOnlyComponent(cartonToPackTable);
	}


	/**
	 * Builds the packed table with nine columns; refreshMasterPackMode picks which of them are
	 * shown.
	 */
	private void createPackedTable()
	{
		EclipseTableColumn[] packedCols = new EclipseTableColumn[9];
		packedCols[TBL_OID] = TableColumnFactory.createReadOnlyColumn("Order ID",false,14);
		packedCols[TBL_DESC] = TableColumnFactory.createInputTableColumn("Product",null,-1,false,true,true,30);
		packedCols[TBL_QTY] = TableColumnFactory.createNumberColumn("Packed Qty",0,0,false,true,false,true,10);
		packedCols[TBL_UOM] = TableColumnFactory.createReadOnlyColumn("UM",false,2);
		packedCols[TBL_PN] = TableColumnFactory.createReadOnlyColumn("Product ID",false,9);
		packedCols[TBL_PQTY] = TableColumnFactory.createNumberColumn(PACKAGE_COUNT,0,0,true,true,false,false,10);
		packedCols[TBL_PTYP] = TableColumnFactory.createInputTableColumn(PACKAGE_TYPE, new DataValidation(packageTypes,packageTypes,packageTypes), -1,true,false,true,20);
		packedCols[TBL_PMTR] = TableColumnFactory.createCheckBoxColumn("Print MTR",false);
		packedCols[TBL_PUOM_QTY]	= TableColumnFactory.createReadOnlyColumn("UM Qty",false,4);

		TableView[] packedViews	=	new TableView[1];
		packedViews[0] = new TableView("Main View",new int[] {TBL_DESC,TBL_QTY,TBL_UOM});

		DefaultViewManager viewManager = new DefaultViewManager(packedCols,packedViews,this);
		viewManager.setUniqueViewManagerID(1);
		packedTable = new EclipseTable(viewManager,false,false,true,false);	
		packedTable.addTableInputChangeListener(this);

		// The Enter action is wrapped by customFocusAction so Enter after a package count or type
		// moves focus on instead of only going down the table.
		Object key = packedTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ENTER"));
		Action action = packedTable.getActionMap().get(key);
		// Change what happens when enter is pressed so we can capture commiting data and change focus in a way that loses focus from the table
		packedTable.getActionMap().put(key,new customFocusAction(action));
		
		addViewOnlyComponent(packedTable);
		packedTable.addPopupItem("Enter Heat Numbers",this,false,false);
		packedTable.setHelpID("packedTable");
	}
	
	/**
	 * Builds the packed carton table, where Enter acts as Tab.
	 */
	private void createCartonPackedTable()
	{
		EclipseTableColumn[] packedCols = new EclipseTableColumn[4];
		packedCols[CTBL_NUM] = TableColumnFactory.createInputTableColumn("Carton Number",null,-1,false,false,true,40);
		packedCols[CTBL_TYPE] = TableColumnFactory.createReadOnlyColumn("Type",false,10);
		packedCols[CTBL_STAT] = TableColumnFactory.createReadOnlyColumn("Status",false,15);
		packedCols[CTBL_ID] = TableColumnFactory.createReadOnlyColumn("Carton ID",false,15);

		TableView[] packedViews	=	new TableView[1];
		packedViews[0] = new TableView("Main View",new int[] {CTBL_NUM,CTBL_TYPE,CTBL_STAT});

		DefaultViewManager viewManager = new DefaultViewManager(packedCols,packedViews,this);
		viewManager.setUniqueViewManagerID(3);
		cartonPackedTable = new EclipseTable(viewManager,false,false,true,false);	
		cartonPackedTable.addTableInputChangeListener(this);
		cartonPackedTable.setEnterToTabMap();
		cartonPackedTable.setHelpID("cartonPackedTable");
		addViewOnlyComponent(cartonPackedTable);
	}

	/**
	 * Fills the Available To Pack panel: in master mode a split of the product and carton tables,
	 * otherwise the product table alone; removeAll lets it be rebuilt on each mode change.
	 */
	private void	createAvailToPackPanel()
	{
		availToPackPanel.setBorder(BorderFactory.createTitledBorder("Available To Pack"));
		availToPackPanel.removeAll();
		
		if (masterPackMode)
		{
			JSplitPane	splitPane	=	new	JSplitPane(JSplitPane.VERTICAL_SPLIT,toPackTable.getScrollContainer(),cartonToPackTable.getScrollContainer());

			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerSize(8);
			splitPane.setResizeWeight(0.5);
			availToPackPanel.add(splitPane,BorderLayout.CENTER);
		}
		else
		{
			availToPackPanel.add(toPackTable.getScrollContainer(),BorderLayout.CENTER);
		}
	}

	/**
	 * Fills the Packed In Carton panel in the same way for the packed tables.
	 */
	private void	createPackedInCartonPanel()
	{
		PackedInCartonPanel.setBorder(BorderFactory.createTitledBorder("Packed In Carton"));
		PackedInCartonPanel.removeAll();
		
		if (masterPackMode)
		{
			JSplitPane	splitPane	=	new	JSplitPane(JSplitPane.VERTICAL_SPLIT,packedTable.getScrollContainer(),cartonPackedTable.getScrollContainer());

			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerSize(8);
			splitPane.setResizeWeight(0.5);
			PackedInCartonPanel.add(splitPane,BorderLayout.CENTER);
		}
		else
		{
			PackedInCartonPanel.add(packedTable.getScrollContainer(),BorderLayout.CENTER);
		}
	}

	/**
	 * Builds the Pack and Unpack arrow buttons between the two sides.
	 */
	private JPanel createTableButtonPanel()
	{
		JPanel panel	=	new JPanel(new GridBagLayout());
		packButton	= createButton(ARROW_RIGHT_ICON,"Pack",'P',20,5,20,5);
		
		unpackButton	= createButton(ARROW_LEFT_ICON,"Unpack",'N',10,5,10,5);

		addViewOnlyComponent(packButton);
		addViewOnlyComponent(unpackButton);

		GridBagConstraints gc	=	new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.CENTER;

		gc.gridx =	0; 
		gc.weightx	= 0.0;

		gc.gridy = 0;
		gc.weighty = 0.5;
		panel.add(Box.createVerticalGlue(),gc);

		gc.weighty = 0.0;
		gc.gridy = 1;
		panel.add(packButton,gc);

		panel.add(Box.createVerticalStrut(70),gc);

		gc.gridy = 3;
		panel.add(unpackButton,gc);

		gc.gridy = 4;
		gc.weighty = 0.5;
		gc.gridy = 5;
		panel.add(Box.createVerticalGlue(),gc);

		return panel;
	}

	/**
	 * Builds Add Carton, Add Master, the printing group and Finished.
	 */
	private JPanel	createButtonPanel()
	{
		contentLabelButton	= createButton(CONTENT_LABEL_ICON,"Content Labels",'C',2,5,2,5);
		shippingLabelButton	= createButton(SHIP_LABEL_ICON,"Shipping Labels",'S',2,5,2,5);
		productLabelButton	= createButton(PRODUCT_LABEL_ICON,"Product Labels",'L',2,5,2,5);
		productLabelButton.setBorderPainted(true);
		shipTicketButton	= createButton(SHIP_TICKET_ICON,"Ship Ticket",'T',2,5,2,5);
		addCartonButton		= createButton(ADD_CARTON_ICON,"Add Carton",'A',2,5,2,5);
		addMasterButton		= createButton(ADD_MASTER_ICON,"Add Master",'M',2,5,2,5);
		addMasterButton.setVisible(false); //default visibility is hidden
		finishButton	= createButton(FINISH_ICON,"Finished",'D',2,5,2,5);
		// Finished can take focus so the code can move the user to it when packing is done.
		finishButton.setFocusable(true);

		addViewOnlyComponent(contentLabelButton);
		addViewOnlyComponent(shippingLabelButton);
		addViewOnlyComponent(productLabelButton);
		addViewOnlyComponent(shipTicketButton);
		addViewOnlyComponent(addCartonButton);
		addViewOnlyComponent(addMasterButton);
		addViewOnlyComponent(finishButton);

		JPanel printPanel	=	new JPanel(new GridLayout(1,4,2,0));
		printPanel.setBorder(BorderFactory.createTitledBorder("Printing"));
		printPanel.add(shippingLabelButton);
		printPanel.add(productLabelButton);
		printPanel.add(contentLabelButton);
		printPanel.add(shipTicketButton);
		
		JPanel	buttonPanel	=	new JPanel(new GridBagLayout());
		GridBagConstraints gc	=	new GridBagConstraints();

 		gc.gridy = GridBagConstraints.RELATIVE;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(0,2,0,2); 
  		gc.weightx	= 1.0;
		gc.gridx =	0;
		buttonPanel.add(addCartonButton,gc);
		gc.gridx =	1;
		buttonPanel.add(addMasterButton,gc);
		gc.gridx =	2;
		buttonPanel.add(printPanel,gc);
		gc.gridx =	3;
		buttonPanel.add(finishButton,gc);

		return buttonPanel;
	}

	/**
	 * Makes a button whose action command is its visible name and that cannot take focus, so a
	 * table keeps focus when the button is clicked.
	 */
	public EButton createButton(ImageIcon image, String name, char mChar, int top, int left, int bottom, int right)
	{
		EButton b = new EButton(name.replace(' ', '_'),image);
		b.setMargin(new Insets(top,left,bottom,right));
		b.setFocusPainted(false);
		b.setFocusable(false);
		b.setMnemonic(mChar);
		b.setActionCommand(name);
		b.addActionListener(this);
		b.setText(name);
		
		return b;
	}
	
	/**
	 * Status bar shows the branch, the view-only mark and the carton header ID.
	 */
	private EclipseStatusBar createStatusBar()
	{
		branchLabel		=	new ELabel("brach_lbl");
		viewOnlyLabel	=	new ELabel("view_lbl");
		viewOnlyLabel.setForeground(Color.red);
		cartonLabel		=	new ELabel("carton_lbl");
		statusBar		=	new EclipseStatusBar();
		statusBar.add("Branch: ",branchLabel,1.0);
		statusBar.add("",viewOnlyLabel,1.0);
		statusBar.add("Carton Number: ",cartonLabel,1.0);
		return statusBar;
	}

	/**
	 * Builds the four menus; item texts double as the commands in actionPerformed.
	 */
	protected void createMenus()
	{
		menus = new EMenu[4];

		menus[0] = new EMenu("File",'F');
		// Next Item is also reached by the period key.
		menus[0].addItem("Next Item",'I',KeyEvent.VK_PERIOD,this,true,true);
		EMenuItem	saveMenuItem =	menus[0].addItem("Save",'S',KeyEvent.VK_S,this);
		addViewOnlyComponent(saveMenuItem);
		menus[0].addSeparator();
		logMenuItem = menus[0].addItem("View Log",'L',KeyEvent.VK_L,this);
		logMenuItem.setEnabled(false);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit",'E');
		menus[1].addSeparator();
		EMenuItem	backOrderItem =	menus[1].addItem("Backorder Quantity",'B',KeyEvent.VK_B,this);  //backorder quantity
		menus[1].addSeparator();
		qtyMenuItem =	menus[1].addItem("Enter Quantity",'Q',KeyEvent.VK_Q,this);

		menus[2] = new EMenu("Inquiries",'I',this,this);
		EMenuItem viewOrderItem = menus[2].addItem("View Order",'V',KeyEvent.VK_W,this);
		EMenuItem editOrderItem = menus[2].addItem("Edit Order",'E',KeyEvent.VK_E,this);


		addViewOnlyComponent(backOrderItem);
		addViewOnlyComponent(qtyMenuItem);
		addViewOnlyComponent(viewOrderItem);
		addViewOnlyComponent(editOrderItem);

		autoStatus.addActionListener(this);

		// The option group is created again here so the three quantity options select each other
		// out.
		optionGroup = new ButtonGroup();
		optionGroup.add(optionOneQty);
		optionGroup.add(optionFullQty);
		optionGroup.add(optionPromptQty);

		optionMenu	= new EMenu("Options",'O',this,this);	
		optionMenu.add(optionOneQty);
		optionMenu.add(optionFullQty);
		optionMenu.add(optionPromptQty);
		optionMenu.addSeparator();
		optionMenu.add(autoStatus);
		optionMenu.add(scanOn);
		
		// Options stay disabled until setEditableFields enables them.
		enableAddlOptions(false);
		
		menus[3] = optionMenu;
		menus[3].addSeparator();
		branchMenuItem	=	menus[3].addItem("Change Branch",'B',KeyEvent.VK_B,this);
		heatNumbersMenuItem = menus[3].addItem("Enter Heat Numbers",'H',KeyEvent.VK_H,this);
	}

	/**
	 * Tells the frame to take its menus from getExternalMenus.
	 */
	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		return menus;
	}

	///--------------------------------------------------------------------------------------------
	///                                KEY ACTIONS
	///--------------------------------------------------------------------------------------------

	private void installSpaceBarAction()
	{
		// Space bar moves the selected row of the focused table in the direction of that table,
		// and in master mode also carton rows.
		EAction	a	=	new EAction(this)
		{
			public void runAction(ActionEvent e)
			{
				if(!viewOnly){
					if(toPackTable.hasFocus())
						swapTableRows(true);
					else if(packedTable.hasFocus())
						swapTableRows(false);
				
					if (masterPackMode) {
						
						if(cartonToPackTable.hasFocus())
							swapCartonTableRows(true);
						else if(cartonPackedTable.hasFocus())
							swapCartonTableRows(false);
					}
				}	
			}
		};
		
		// Bound for the whole pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires while
		// focus is in any child.
		KeyStroke	stroke	=	KeyStroke.getKeyStroke(' ');
		ActionMap 	amap 	=	getActionMap();
		InputMap 	imap 	=	getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		amap.put("SPACEBAR",a);
		imap.put(stroke,"SPACEBAR");
	}

	private void installQAction()
	{
		// Q opens the quantity prompt for the active side, unless the carton is view-only.
		EAction	a	=	new EAction(this)
		{
			public void runAction(ActionEvent e)
			{
				if(!viewOnly)
					getQtySwap();
			}
		};
		
		// Typed-character keystrokes match case, so a separate binding for q is needed.
		KeyStroke	stroke	=	KeyStroke.getKeyStroke('Q');
		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		amap.put("Q",a);
		imap.put(stroke,"Q");
	}

	private void installqAction()
	{
		// Lower-case q does the same as Q.
		EAction a = new EAction(this)
		{
			public void runAction(ActionEvent e)
			{
				if(!viewOnly)
					getQtySwap();
			}
		};
		
		KeyStroke	stroke	=	KeyStroke.getKeyStroke('q');
		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		amap.put("q",a);
		imap.put(stroke,"q");	
	}

	/**
	 * Opens the order through Tools in view or edit mode.
	 */
	protected void viewOrder(String order_num, boolean v_only)
	{
		Tools.viewEditString(this,order_num,v_only);
	}

	/**
	 * Validates the order field entry on the host through S:VERF.CARTON.ID.
	 */
	public class CartonValidation extends Validation
	{
		public	CartonValidation()
		{
			super("S:VERF.CARTON.ID","MCU");
		}

		/**
		 * Help on an empty entry opens the user history list, ".." uses the last sales ID, and the
		 * value is then validated with branch and vendor UCC added.
		 */
		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			//allow history help...
			if(help && word.toString().equals(""))
			{
				ViewUserHistory	history	=	new ViewUserHistory(21);
				EDynArray	switchable_types	=	new EDynArray();
				switchable_types.set(1,1,2);
				switchable_types.set(1,2,3);
				history.setSwitchableIDs(switchable_types);
				word	=	EclipseWindowController.showDialog(field.getContentPane(),history,true);

				// Closing the history without a choice marks the field invalid.
				if(word.equals(""))
				{
					fireInvalidData(field);
					return 1;
				}
			}
			else if(word.toString().equals(".."))
			{
				word	=	(String)StaticDataManager.getData("SALES.LAST.ID");

				// No last sales ID fails validation.
				if(word.equals(""))
					return 1;
			}

			//pad the notation before validating...
			word = word + "$" + branch + "$" + vendorUCC;
			// The value sent reads like "S100$1$012345": entry, branch and vendor UCC joined by
			// "$".
			return super.validate(field,word,help,validation_mode);
		}

		/**
		 * Builds the lookup list header from the display rows in list attribute 3, or 2 when 3 is
		 * empty; nothing is built when both are empty.
		 */
		public void buildHeader(EDynArray	list)
		{
			EDynArray	tbl_disp = list.get(3);

			if(tbl_disp.equals(""))
				tbl_disp = list.get(2);
			if(tbl_disp.equals(""))
				return;

			hdr_info = new EDynArray();

			int rows	=	0;
			// The column count is the most values found in any row.
			int ct=tbl_disp.dcount(1,1);

			rows = list.dcount(1);	

			for(int row	=	1; row <= rows; row++)
				ct	=	Math.max(ct,tbl_disp.dcount(1,row));

			EDynArray	headers	=	new EDynArray();
			headers.set(1,"Order ID");
			headers.set(2,"Ship Branch");
			headers.set(3,"Start Date");
			headers.set(4,"Status");
			headers.set(5,"Description");

			for(int col	=	1; col <= ct; col++)
			{
				int width = 0;

				// Each column width is the length of its longest text.
				for(int row	=	1; row <= rows; row++)
					width = Math.max(width,tbl_disp.toString(1,row,col).length());

				hdr_info.set(1,col,headers.toString(col));
				hdr_info.set(2,col,Integer.toString(width));
			}
		}
	}
	
	/**
	 * Adds the move handlers: a click marks a side active, a double left click moves the row,
	 * focus sets the active side, and verifiers limit which cells can be edited.
	 */
	private void setupMoveLineTableSupport()
	{
		// The starting selection colors are kept so changeSelectionColor can give them back.
		orig_table_bg = toPackTable.getSelectionBackground();
		orig_table_fg = toPackTable.getSelectionForeground();
		
		toPackTable.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
		super.mouseClicked(e); changeSelectionColor(true,false); if(SwingUtilities.isLeftMouseButton(e)&&e.getClickCount()==2){ swapTableRows(true); }}});

		packedTable.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
		super.mouseClicked(e); changeSelectionColor(false,false); if(SwingUtilities.isLeftMouseButton(e)&&e.getClickCount()==2) swapTableRows(false);}});
		
		cartonToPackTable.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
			super.mouseClicked(e); changeSelectionColor(true,true); if(SwingUtilities.isLeftMouseButton(e)&&e.getClickCount()==2){  swapCartonTableRows(true);} }});
		
		cartonPackedTable.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
			super.mouseClicked(e); changeSelectionColor(false,true); if(SwingUtilities.isLeftMouseButton(e)&&e.getClickCount()==2) swapCartonTableRows(false);}});
		
		// Focus on a product table enables Enter Quantity; focus on a carton table disables it, as
		// cartons have no quantity.
		toPackTable.addFocusListener(new FocusAdapter(){public void focusGained(FocusEvent e){super.focusGained(e);changeSelectionColor(true,false);toPackFocus = true;
		
		qtyMenuItem.setEnabled(true);}});
		packedTable.addFocusListener(new FocusAdapter(){public void focusGained(FocusEvent e){super.focusGained(e);changeSelectionColor(false,false);toPackFocus = false;
		
		qtyMenuItem.setEnabled(true);}});
		cartonToPackTable.addFocusListener(new FocusAdapter(){public void focusGained(FocusEvent e){super.focusGained(e);changeSelectionColor(true,true);toPackFocus = true;

		qtyMenuItem.setEnabled(false);}});
		cartonPackedTable.addFocusListener(new FocusAdapter(){public void focusGained(FocusEvent e){super.focusGained(e);changeSelectionColor(false,true);toPackFocus = false;

		qtyMenuItem.setEnabled(false);}});
		
		// To Pack products can be edited only for scanning with Scan On.
		toPackTable.setEditabilityVerifier(new EditabilityVerifier(){
			public boolean verifyEditability(int row, int col)
			{
				if ( col == TBL_DESC && scanOn.isSelected())
					return true;
					
				return false;
			}
		});
		
		// Packed package count and type can always be edited here; the product column only with
		// Scan On.
		packedTable.setEditabilityVerifier(new EditabilityVerifier(){
			public boolean verifyEditability(int row, int col)
			{
				if(col == TBL_DESC && scanOn.isSelected())
					return true;
				
				if(col == TBL_PQTY || col == TBL_PTYP){
					return true;
				}
					
				return false;
			}
		});
		
		cartonToPackTable.setEditabilityVerifier(new EditabilityVerifier(){
			public boolean verifyEditability(int row, int col)
			{
				if(col == CTBL_NUM && scanOn.isSelected())
					return true;
					
				return false;
			}
		});
		
		cartonPackedTable.setEditabilityVerifier(new EditabilityVerifier(){
			public boolean verifyEditability(int row, int col)
			{
				if(col == CTBL_NUM && scanOn.isSelected())
					return true;
					
				return false;
			}
		});
	}
	
	/**
	 * 
	 * @param pack : true to act on To Pack table, false otherwise
	 * @param cartonTableFocus : true to give focus to the carton table in master pack mode
	 */
	private void changeSelectionColor(boolean pack,boolean cartonTableFocus)
	{
		// Only the active side shows a selection highlight: the other side's selection is painted
		// in its normal colors.
		if(pack)
		{
			toPackTable.setSelectionBackground(orig_table_bg);
			toPackTable.setSelectionForeground(orig_table_fg);
			packedTable.setSelectionBackground(packedTable.getBackground());
			packedTable.setSelectionForeground(packedTable.getForeground());
			
			if(masterPackMode){
				cartonToPackTable.setSelectionBackground(orig_table_bg);
				cartonToPackTable.setSelectionForeground(orig_table_fg);
				cartonPackedTable.setSelectionBackground(packedTable.getBackground());
				cartonPackedTable.setSelectionForeground(packedTable.getForeground());				
			}
				
			// In master mode a click on a carton table keeps focus on that carton table.
			if (masterPackMode && cartonTableFocus)
				cartonToPackTable.requestFocus();
			else
				toPackTable.requestFocus();
			
		}
		else
		{
			packedTable.setSelectionBackground(orig_table_bg);
			packedTable.setSelectionForeground(orig_table_fg);
			toPackTable.setSelectionBackground(toPackTable.getBackground());
			toPackTable.setSelectionForeground(toPackTable.getForeground());
			
			if(masterPackMode){
				cartonPackedTable.setSelectionBackground(orig_table_bg);
				cartonPackedTable.setSelectionForeground(orig_table_fg);
				cartonToPackTable.setSelectionBackground(cartonToPackTable.getBackground());
				cartonToPackTable.setSelectionForeground(cartonToPackTable.getForeground());	
			}
				
			if (masterPackMode && cartonTableFocus)
				cartonPackedTable.requestFocus();
			else
				packedTable.requestFocus();
		}
	}
	
	/**
	 * Returns the branch master carton type, or "" when the branch is empty or has none.
	 */
	private String getMasterCartonLabel()
	{
		
		if (branch.equals(""))
			return "";
			
		return Tools.readControlRecord(branch,"MASTER.CARTON.PACKAGE",false).toString();
	}
	
	/**
	 * Green while product labels are expected for the loaded carton, plain icon otherwise.
	 */
	private void	highlightProductLabels(boolean highlight)
	{
		if(highlight)
			productLabelButton.setBGColor(Color.green,PRODUCT_LABEL_IMAGE,18,8);
		else
			productLabelButton.setIcon(PRODUCT_LABEL_ICON);
	}
	
	/**
	 * Enter handler for the packed table that steps from Package Count to Package Type and then
	 * back to the To Pack table.
	 */
	protected class customFocusAction extends AbstractAction
	{
		/**
		 * The table's original Enter action, run when no custom step applies.
		 */
		Action parent_action;
		customFocusAction()
		{
			parent_action = null;
		}
		customFocusAction(Action event_action)
		{
			parent_action = event_action;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// The column is read before anything else changes the selection.
			int col = packedTable.getSelectedColumn();

			// When not editing, a custom step in master mode replaces the normal Enter.
			if(masterPackMode && requestCustomFocus())
				return;

			// validates input and moves to the next field if any cells are in edit mode and focus is trying to transfer to another 
			// field does nothing to other tables. That has to be done separately.
			if(masterPackMode && (col == packedTable.getColumnModel().getColumnIndex(PACKAGE_COUNT)|| col == packedTable.getColumnModel().getColumnIndex(PACKAGE_TYPE)))
			{	// Use the fact that this is run on another thread to completely take control of focus and not have EFocusTransferState swap values and destroy validation for the next focus change.
				// The focus owner is read now, before the task runs.
				final Component comp_focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				packedTable.getContentPane().getTaskManager().submitTask(new Runnable()
					{
						public void run()
						{
							// The focus transfer state is reset so the edit can be checked before
							// focus moves to the To Pack table.
							if(comp_focus instanceof EComponent)
							{
								EFocusHandler.setFocusTransferState(packedTable.getContentPane(),new EFocusTransferState());
								if(EFocusHandler.canReleaseFocus((EComponent)comp_focus,toPackTable,false,false))//Current focused component, next component to get focus.
								{
									packedTable.stopEditing();
									requestCustomFocus();
								}
							}
						}
					}
				);	
			}
			else if(parent_action != null)
				parent_action.actionPerformed(e);
		}
		
		//Moves focus on from the Package Count or Package Type column of the packed table when it is not editing.
		private boolean requestCustomFocus()
		{
			// Returns true when it moved focus: a count of "0" skips the type and goes back to the
			// To Pack product column, another count goes to Package Type, and from Package Type
			// focus returns to the To Pack table, or to the packed product column when nothing is
			// left to pack.
			int row = packedTable.getSelectedRow();
			int col = packedTable.getSelectedColumn();

			boolean retVal = false;
			if(!packedTable.isEditing())
			{
				if( col == packedTable.getColumnModel().getColumnIndex(PACKAGE_COUNT))
				{	
					retVal = true;
					if(packedTable.getIDValueAt(row,5).toString().equals("0"))
					{
						// Returns to the selected To Pack row when it is above 0, otherwise to row
						// 0.
						int retRow = toPackTable.getSelectedRow() > 0 ? toPackTable.getSelectedRow() : 0; 
						if(toPackTable.getRowCount() > 0)
						{	
							toPackTable.selectCellAt(retRow,toPackTable.getColumnModel().getColumnIndex(PRODUCT));
							toPackTable.requestFocus();
						}
						else
						{	packedTable.selectCellAt(packedTable.getSelectedRow(),packedTable.getColumnModel().getColumnIndex(PRODUCT));
							packedTable.requestFocus();
						}	
					}	
					else 
					{	
						packedTable.selectCellAt(packedTable.getSelectedRow(),packedTable.getColumnModel().getColumnIndex(PACKAGE_TYPE));
						packedTable.requestFocus();
					}	
				}	
				else if(col == packedTable.getColumnModel().getColumnIndex(PACKAGE_TYPE))
				{	
					int retRow = toPackTable.getSelectedRow() > 0 ? toPackTable.getSelectedRow() : 0; 
					if(toPackTable.getRowCount() > 0)
					{	
						toPackTable.selectCellAt(retRow,toPackTable.getColumnModel().getColumnIndex(PRODUCT));
						toPackTable.requestFocus();
					}
					else
					{	
						packedTable.selectCellAt(packedTable.getSelectedRow(),packedTable.getColumnModel().getColumnIndex(PRODUCT));
						packedTable.requestFocus();
					}	
					retVal = true;
				}
			}
			return retVal;
		}	
	} 
}
