/*
 * Shows payable variance records from a chosen queue file in a paged, filterable table, and opens
 * the order, payable, item, EDI review and resolution screens for the selected row. The Columns
 * enum sets the query columns, table columns and stored extra data, all by ordinal. getFilters
 * turns the input panel into where-filters, and the paging base class returns each page to
 * dataPageFound and then calls searchEnded. update validates the inputs, enables the menus and
 * clears the table so the data is queried again; a header sort asks for the first page again.
 * Shared state is the current queue file, the notes toggle and the table, which the action,
 * selection and render code all read.
 */
package com.obnedor.queues;

import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.components.paging.PageableContentPane;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DynamicValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.PVRAssignToValidation;
import com.obnedor.inputs.ResolutionReasonValidation;
import com.obnedor.inputs.Validatable;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.orderentry.OEViewItems;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.reports.ap.APPayableToPVRQ;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.TableColumnDescriptor;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableColumnFactory.TableColumnType;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.table.ViewManager;
import com.obnedor.table.renderers.ValidatableRenderer;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.StringUtils;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * Acts as the paged content pane and as the table's selection listener, so valueChanged runs on
 * every row change; it is also passed as action and input-change listener to its menus and fields.
 */
public class PVRQueue extends PageableContentPane implements ListSelectionListener {
	
	/**
	 * Created in createTable, which buildLayout calls before it builds the status bar and the
	 * scroll pane, since both read this table.
	 */
	private EclipseTable table;
	
	private EMenuItem resolveVarianceMenuItem;
	private EMenuItem resolveVariancePopupMenuItem;
	
	private InputField writerField;
	private InputField varianceTypeField; 
	private InputField resReasonField; 
	private InputField payableField;
	private InputField poStatusField;
	private InputField poNumberField;
	private InputField poTypeField;
	private InputField priorityField;
	private InputField currentAssignedField;
	private InputField invoiceNumberField;
	private InputField payToVendorField;
	private InputField shipFromVendorField;
	private BranchInputField shipBranchField;
	private BranchInputField priceBranchField;
	private DateInput dateStartField;
	private DateInput dateEndField;
	private EButton updateButton;
	/**
	 * Only the value 1 changes behaviour: frameOpened then sets the writer filter to the session
	 * user.
	 */
	private int secLevel;
	/**
	 * Launch parameters; null when built by the no-argument constructor, and frameOpened checks
	 * for that case.
	 */
	private WidgetParameters param;
	
	private JLabel pageStatusLabel;
	/**
	 * cache of query columns
	 */
	
	private EDynArray columnDicts;
	private EclipseCheckBox resStat;
	private EclipseCheckBox unResStat;
	private PVRQueueNotesPane notesPanel;
	private ECheckBoxMenuItem varNotesCheckbox;
	/**
	 * Taken from the SHOW_NOTES screen setting in initContent; it decides the starting state of
	 * the notes panel and of its menu check box.
	 */
	private boolean showNotesPanel;
	/**
	 * Queue file the pager reads through getFileName; the Options radio items switch it between
	 * the live queue and the archive.
	 */
	private String selectionFile;
	private InputField excludeAssignedField;
	
	private static final String EDI810_ACT = "EDI 810 Review Queue";
	private static final String EXIT_ACT = "Exit";
	private static final String VIEW_ACT = "View Order";
	private static final String EDIT_ACT = "Edit Order";
	private static final String VIEW_ITEM_ACT = "View Items";
	private static final String EDIT_PAY_ACT = "Edit Payable";
	private static final String VIEW_PAY_ACT = "View Payable";
	private static final String RES_ACT = "Resolve Variance";
	private static final String UPD_ACT = "Update";
	private static final String VAR_NOTES_ACT = "Show Variance Notes";
	private static final String SHOW_DATA_FROM = "Show Data From";
	private static final String PVR_QUEUE_FILE = "PVR Queue File";
	private static final String PVR_QUEUE_ARCH = "PVR Queue Archive";
	private static final String UNAP_UTILITY_ACT= "Unapproved Payables Utility";
	private static final String SCHEDULE_AUTO_APPROVE_ACT = "Schedule Auto Approve Variance";
	private static final Logger LOGGER = Logger.getLogger(PVRQueue.class);

	/**
	 * Each constant's ordinal is its position in the query column list, in the table model and in
	 * each returned row, so adding or moving a constant shifts all three and every pos() reference
	 * with them.
	 */
	protected enum Columns implements TableColumnDescriptor {
		TYPE("VARIANCE.TYPE", "Variance Type", 8, TableColumnType.READ_ONLY, new ValidatableRenderer(VarianceType.values())),
		PO_STATUS("PO.STATUS", "P/O Status", 8, TableColumnFactory.TableColumnType.READ_ONLY, new ValidatableRenderer(
				POStatus.values())),
		PAY_ID("PAY.ID", "Payable #", 12),
		VEN_INV_NUM("VEN.INV.NUM", "Vendor Invoice Number", 12),
		PO_LDID("PO.LDID", "Line #", 2),
		PO_ID("PO.ID", "P/O #", 12),
		PO_GEN("PO.GEN", "P/O Gen", 2),
		SHP_BR("SHP.BR", "Ship Branch", 4),
		PRC_BR("PRC.BR", "Price Branch", 4),
		PRIORITY("PRIORITY", "Priority", 6),
		ASSIGNED_TO("ASSIGN.TO", "Current Assigned To", 8),
		CREATE_DATE("CREATE.DATE", "PVR Record Creation Date", 8 ,TableColumnType.DATE),
		INV_CREATE_DATE("INV.CREATE.DATE", "Invoice Creation Date", 8, TableColumnType.DATE),
		INV_DATE("INV.DATE", "Invoice Date", 8, TableColumnType.DATE),
		DAYS_IN_QUEUE("DAYS.IN.QUEUE", "Days In Queue", 4, TableColumnType.READ_ONLY, new PVRQueue.PVQCellRenderer()),
		INV_AMT("INV.AMT", "Invoice Amount", 8, TableColumnType.NUMBER, 2, 2),
		DISC_AMT("DISC.AMT", "Discount Amount", 8, TableColumnType.NUMBER, 2, 2),
		VAR_AMT("VAR.AMT", "Variance Amount", 8, TableColumnType.NUMBER, 2,9 ),
		DISCOUNT_DATE("DISC.DATE", "Discount Date", 8, TableColumnType.DATE),
		PAY_ON_DT("PAY.DT", "Pay On Date", 8, TableColumnType.READ_ONLY, new PVRQueue.PVQCellRenderer()),
		PO_TYPE("PO.TYPE", "P/O Type", 4, TableColumnType.READ_ONLY, new ValidatableRenderer(POType.values())),
		PAY_TO_VEN_ID("PAY.TO.VEN.ID", "Pay To Vendor ID", 8),
		PAY_TO_VEN_NAME("PT.VEN.NAME", "Pay To Vendor", 12),
		SHIP_TO_VEN_ID("ST.VEN.ID", "Ship From Vendor ID", 8),
		SHIP_TO_VEN_NAME("ST.VEN.NAME", "Ship From Vendor", 12),
		PO_WRITER("WRITER", "Order Writer", 8),
		RES_REASON("RES.REASON", "Resolution Reason", 8, TableColumnFactory.TableColumnType.READ_ONLY,
					new ValidatableRenderer(ResolutionReasonValidation.getValidatables())),
		DEB_MEMO_REQ("DEB.MEMO.FLG", "Debit Memo Requested", 8),
		REC_ID("@ID", "PVR Record ID",14),
		EDI_INV_REV("EDI.IN.REVIEW.ID", "EDI Reference #", 8),
		STATUS("STATUS", "Status", 8, TableColumnType.READ_ONLY, new PVRQueue.PVQCellRenderer()),
		BATCH_ID("BATCH.ID", "Batch ID", 10),
		PAYABLE_APPROVED("PAYABLE.APPROVED", "Payable Approved", 8, TableColumnType.READ_ONLY, new PVRQueue.PVQCellRenderer()),
		/**
		 * Constants with an empty display name use the two-argument constructor, which makes them
		 * ADDITIONAL_DATA columns of size 0, carried with the data rather than shown.
		 */
		PO_QTY("PO.QTY", ""), CREATE_USER("CREATE.USER",""), 
		PO_COST("PO.COST",""), 
		PO_UOM("PO.UOM",""), VEN_UOM("VEN.UOM",""),PO_IMG("PO.IMG", ""), INV_IMG("INV.IMG", "");
		
		private String columnDisplayName;
		private String columnDict;
		private int prefSize;
		private TableColumnType type;
		private EclipseCellRenderer renderer;
		private int decimalPlaces;
		private int mrConv;

		/**
		 * Each shorter constructor fills in defaults and passes on to the seven-argument one: zero
		 * size and ADDITIONAL_DATA here, READ_ONLY for the three-argument form, and zero decimals,
		 * zero conversion and no renderer otherwise.
		 */
		Columns(String columnDict, String columnDisplayName){
			this(columnDict, columnDisplayName, 0, TableColumnType.ADDITIONAL_DATA);
		}
		
		Columns(String columnDict, String columnDisplayName, int prefSize){
			this(columnDict, columnDisplayName, prefSize, TableColumnType.READ_ONLY);
		}
		
		Columns(String columnDict, String columnDisplayName, int prefSize, TableColumnFactory.TableColumnType type){
			this(columnDict, columnDisplayName, prefSize, type, 0, 0, null);
		}
		
		Columns(String columnDict, String columnDisplayName, int prefSize, TableColumnFactory.TableColumnType type,
				EclipseCellRenderer renderer){
			this(columnDict, columnDisplayName, prefSize, type, 0,0,renderer);
		}
		
		Columns(String columnDict, String columnDisplayName, int prefSize, TableColumnFactory.TableColumnType type,
				int decimalPlaces, int mrConv){
			this(columnDict, columnDisplayName, prefSize, type, decimalPlaces, mrConv, null);
		}
		
		Columns(String columnDict, String columnDisplayName, int prefSize, TableColumnFactory.TableColumnType type,
				int decimalPlaces, int mrConv, EclipseCellRenderer renderer){
			this.columnDict = columnDict;
			this.columnDisplayName = columnDisplayName;
			this.prefSize = prefSize;
			this.type = type;
			this.renderer = renderer;
			this.decimalPlaces = decimalPlaces;
			this.mrConv = mrConv;
		}
		
		/**
		 * Maps a model column index back to its constant; the index must lie within the enum's
		 * range or the array lookup throws.
		 */
		public static Columns indexToColumn(int modCol){
			return Columns.values()[modCol];
		}
		
		public String getDict() {
    		return columnDict;
    	}
		
		public String getDisplayName() {
			return columnDisplayName;
		}
		
		public int pos(){
			return this.ordinal();
		}

		/**
		 * Builds the query column list in ordinal order; processAdditionalData relies on that
		 * order to read values by position, for example REC_ID, ordinal 28, is value 29 of each
		 * row.
		 */
		public static EDynArray getColumnDicts() {
			EDynArray dicts = new EDynArray();
			for (Columns c : values()) {
				dicts.append(c.getDict());
			}
			return dicts;
		}

		@Override
		public int getPrefSize() {
			return prefSize;
		}

		@Override
		public TableColumnType getType() {
			return type;
		}

		/**
		 * All columns are read-only, have no validation and allow nulls, so the table never edits
		 * queue data.
		 */
		@Override
		public boolean isEditable() {
			return false;
		}

		@Override
		public boolean isMultiLine() {
			return false;
		}

		@Override
		public EclipseCellRenderer getRenderer() {
			return this.renderer;
		}

		@Override
		public boolean isTotaled() {
			return false;
		}

		@Override
		public Validation getValidation() {
			return null;
		}

		@Override
		public boolean nullsAllowed() {
			return true;
		}

		@Override
		public int getDecimalPlaces() {
			return decimalPlaces;
		}
		
		@Override
		public int getMrConv() {
			return mrConv;
		}
	}

	/**
	 * Default constructor
	 *  
	 */
	
	public PVRQueue() {
	    this(null); 	
	}

	/**
	 * The default queue is PVRQUEUE until the user picks the archive from the Options menu.
	 */
	public PVRQueue(WidgetParameters param) {
    	this.param = param;
    	this.selectionFile = "PVRQUEUE";
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}
	
	public String getTitle() {
		return "Payable Variance Resolution Queue";
	}

	/**
	 * Builds the column set, the three named views and the table with its own header sort,
	 * line-count text, selection listener, double-click handler and popup menu.
	 */
	private synchronized void createTable() {
		EclipseTableColumn[] cols = TableColumnFactory.parseColumnDescriptors(Columns.values());
		
		// Two tooltip rules on the STATUS column: a default text of Not Resolved, and Resolved
		// when the value is exactly 1.
		EToolTipCondition condition  = new EToolTipCondition("unResolved");
        condition.setToolTipDefaultValue("Not Resolved");
        cols[Columns.STATUS.pos()].addToolTipCondition(condition);
        
        condition  = new EToolTipCondition("resolved");
        condition.setToolTipOnExactMatch("1", "Resolved");
        cols[Columns.STATUS.pos()].addToolTipCondition(condition);
        
		// Each view lists the model ordinals it shows; TYPE and PAY_ID appear in more than one
		// view.
		final TableView[] views = new TableView[] {
				new TableView("Payable Variance View",
					new int[] {
						Columns.CREATE_DATE.pos(), Columns.TYPE.pos(),Columns.PO_STATUS.pos(), Columns.PAY_ID.pos(),
						 Columns.VEN_INV_NUM.pos(), Columns.PO_ID.pos(), Columns.PO_LDID.pos(),Columns.PO_GEN.pos(),
						Columns.SHP_BR.pos(), Columns.PRC_BR.pos(), Columns.PRIORITY.pos(), 
						Columns.ASSIGNED_TO.pos(), Columns.DISC_AMT.pos(), Columns.VAR_AMT.pos()}),
				new TableView("Payable Information",
					new int[] {
						Columns.TYPE.pos(), Columns.PAY_ID.pos(), Columns.DAYS_IN_QUEUE.pos(),
						Columns.INV_AMT.pos(), Columns.DISC_AMT.pos(), Columns.DISCOUNT_DATE.pos(), Columns.PAY_ON_DT.pos(), 
						Columns.PO_TYPE.pos(), Columns.RES_REASON.pos()}),
				new TableView("Vendor Information", 
					new int[] {
						Columns.TYPE.pos(),Columns.PAY_ID.pos(), Columns.SHP_BR.pos(), Columns.PRC_BR.pos(),
						Columns.PAY_TO_VEN_ID.pos(), Columns.PAY_TO_VEN_NAME.pos(), Columns.SHIP_TO_VEN_ID.pos(), 
						Columns.SHIP_TO_VEN_NAME.pos(), Columns.PO_TYPE.pos(), Columns.DEB_MEMO_REQ.pos(), 
						Columns.PO_WRITER.pos()}),
				};
		ViewManager viewManager = new DefaultViewManager(cols, views, this);
									
		table = new EclipseTable(viewManager, false, false, true, false) {
			
			@Override
            protected JTableHeader createDefaultTableHeader() {
                // Replaces the header's local sort: instead of reordering the rows already loaded,
                // a sort change asks the pager for the first page again.
                return new EclipseTableHeader(this.getColumnModel()){
                	@Override
                    protected void sortModel(boolean remember_row, boolean fireChangedEvent, 
                            boolean fireSortChangedEvent) {
                		PVRQueue.this.getFirstPageData();
                		// The repaint is queued on the event thread so it runs after the current
                		// sort event has finished.
                		SwingUtilities.invokeLater(new Runnable(){
                			public void run() {
                				table.repaint();
                			}
                		});
                        
                    }
                	
                    public boolean getSortOnChange() {
                    	return true;
                    }
                };
            }

			@Override
			protected void updateLineInfo() {
				if (line_information != null) {
					try {
	                    // Maps the row within the current page to its row number in the whole
	                    // result; with no selection, row 0 is used, so the text reads as the first
	                    // row.
	                    int row = PVRQueue.this.getGlobalRowNumber(Math.max(getSelectedRow(), 0));
	                    int total = PVRQueue.this.getTotalRecordCount();
	                    line_information.setText(row + " of " + total);
                    } catch (NullPointerException e) {
                    	line_information.setText("");
                    } catch (Exception e) {
	                    LOGGER.error("Error updating table line information", e);
	                }
				}
			}

		};
		table.setName("dataTable");
		table.addTableInputChangeListener(this);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setToolTipEnabled(true);
		table.setHelpID("payableVariancesTable");
		table.getSelectionModel().addListSelectionListener(this);
		// A double-click on any data cell other than the two image columns opens the order in edit
		// mode, since viewEditOrder receives false.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && row >= 0) {
					// The view column is converted to the model index, because the user can
					// reorder columns and the enum positions refer to the model.
					int modCol = table.convertColumnIndexToModel(col);
					//We don't really want to view images on a double click -- we 
					//probably want to view the order or the payable, so just do nothing
					//if they double click an image
					if(modCol != Columns.PO_IMG.pos() && modCol != Columns.INV_IMG.pos())
						viewEditOrder(false);
				}
			}
		});
		setPopupMenuItems(table);
	}

	@Override
	protected EMenu[] createMenus() {
		// The File menu holds Update, the utility and the scheduler; View holds View Items; Order
		// holds the order and payable actions; Options holds the notes toggle and the queue-file
		// choice.
		EMenu[] menus = new EMenu[4];
		
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem(UPD_ACT, KeyEvent.VK_U, KeyEvent.VK_U, this);
		menus[0].addItem(UNAP_UTILITY_ACT, KeyEvent.VK_A, KeyEvent.VK_A, false, false);
		menus[0].addItem(SCHEDULE_AUTO_APPROVE_ACT, KeyEvent.VK_L, KeyEvent.VK_L,  false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();
		
		menus[1] = new EMenu("View", 'V', this, this);
		menus[1].addItem(VIEW_ITEM_ACT, KeyEvent.VK_I, KeyEvent.VK_I, false, false);
		
		menus[2] = new EMenu("Order", 'O', this, this);
		menus[2].addItem(VIEW_ACT, KeyEvent.VK_W, KeyEvent.VK_W, false, false);
		menus[2].addItem(EDIT_ACT, KeyEvent.VK_E, KeyEvent.VK_E, false, false);
		
		//Add payable menu items
		menus[2].addSeparator();
		menus[2].addItem(EDIT_PAY_ACT, KeyEvent.VK_Y, KeyEvent.VK_Y, false, false);
		menus[2].addItem(VIEW_PAY_ACT, KeyEvent.VK_B, KeyEvent.VK_B, false, false);
		menus[2].addItem(EDI810_ACT, KeyEvent.VK_D, KeyEvent.VK_D, false, false);
		
		resolveVarianceMenuItem = menus[2].addItem(RES_ACT, KeyEvent.VK_R, KeyEvent.VK_R, false, false);
		menus[2].add(resolveVarianceMenuItem);
		
		menus[3] = new EMenu("Options", 'P', this, this);
		// The check box starts from showNotesPanel, so the menu matches the saved setting that
		// buildLayout applies to the panel.
		varNotesCheckbox = menus[3].addCheckBoxItem(VAR_NOTES_ACT, VAR_NOTES_ACT, KeyEvent.VK_N, KeyEvent.VK_N, this, false, false);
		varNotesCheckbox.setSelected(showNotesPanel);
		EMenu fileSubMenu = new EMenu(SHOW_DATA_FROM, 'D', this, this);
		// The two queue-file radio items share one ButtonGroup, so only one of them can be
		// selected at a time.
		ButtonGroup fileBtnGrp = new ButtonGroup();
		fileSubMenu.addRadioButtonItem(PVR_QUEUE_FILE, PVR_QUEUE_FILE, fileBtnGrp, KeyEvent.VK_F, KeyEvent.VK_F, this, false, false, true);
		fileSubMenu.addRadioButtonItem(PVR_QUEUE_ARCH, PVR_QUEUE_ARCH, fileBtnGrp, KeyEvent.VK_H, KeyEvent.VK_H, this, false, false, true);
		menus[3].add(fileSubMenu);
		
		return menus;
	}
	
	/**
	 * Builds the filter fields, each sending input changes to this pane, and lays them out in two
	 * rows with the Update button to their right.
	 */
	protected JPanel createInputPanel() {
		resStat = new EclipseCheckBox ("ResStat", "Resolved", false);
		resStat.setEnterToTabMap(true);
		unResStat = new EclipseCheckBox ("UnResStat", "Unresolved", false);
		unResStat.setEnterToTabMap(true);
		// Only Unresolved starts checked, so the first search shows open variances unless the user
		// changes it.
		unResStat.setSelected(true);
		
		varianceTypeField = new InputField ("VarianceTypeInput", new DataValidation(VarianceType.values()), -1, true,
				"Variance Types","PVR.VAR.TYPES");
		varianceTypeField.addInputChangeListener(this);
		varianceTypeField.setPreferredWidth (14);
		
		resReasonField = new InputField ("ResolutionReasonInput", new ResolutionReasonValidation(), -1, true,
				"Resolution Reasons", "PVR.RES.TYPES");
		resReasonField.addInputChangeListener(this);
		resReasonField.setPreferredWidth (14);
		
		// Payable and P/O number fields use a DynamicValidation, each with its own validation type
		// code.
		DynamicValidation payableValidation = new DynamicValidation("", "MCU");
		payableValidation.setValidationType(10);
		payableField = new InputField("PayableInput", payableValidation, 20, true,
				"Payables","PVR.PAY.IDS");
		payableField.addInputChangeListener(this);
		payableField.setPreferredWidth(14);
		
		shipBranchField = new BranchInputField("ShipBranchInput", 10, true, false, true);
		shipBranchField.addInputChangeListener(this);
		shipBranchField.setPreferredWidth(8);
		
		priceBranchField = new BranchInputField("PriceBranchInput", 10, true, false, true);
		priceBranchField.addInputChangeListener(this);
		priceBranchField.setPreferredWidth(8);
		
		poStatusField = new InputField ("PoStatusInput",	new DataValidation(POStatus.values()), -1,true, 
				"P/O Status", "PVR.PO.STATUS");
		poStatusField.addInputChangeListener(this);
		poStatusField.setPreferredWidth (14);
		
		DynamicValidation poValidation = new DynamicValidation("", "MCU");
		poValidation.setValidationType(3);
		poNumberField = new InputField("PoNumberInput", poValidation, 20,true, 
				"P/O Numbers","PVR.PO.IDS");
		poNumberField.addInputChangeListener(this);
		poNumberField.setPreferredWidth (14);

		poTypeField = new InputField ("PoTypeInput", new DataValidation(POType.values()), -1,true,
				"P/O Types", "PVR.PO.TYPES");
		poTypeField.addInputChangeListener(this);
		poTypeField.setPreferredWidth (14);

		priorityField = new InputField ("PriorityInput", new DataValidation(Priority.values()), 20 , true,
				 "Priority","PVR.PRI.TYPES");
		priorityField.addInputChangeListener(this);
		priorityField.setPreferredWidth (14);
		
		excludeAssignedField = new InputField("ExcludetAssignedField", new PVRAssignToValidation(false), 20, true,
				"Not Assigned To", "PVR.NOT.ASSIGN.TO");
		excludeAssignedField.addInputChangeListener(this);
		excludeAssignedField.setPreferredWidth (14);
		
		currentAssignedField = new InputField("CurrentAssignedField", new PVRAssignToValidation(false), 20, true,
				"Assigned To", "PVR.ASSIGN.TOS");
		currentAssignedField.addInputChangeListener(this);
		currentAssignedField.setPreferredWidth (14);
		
		// The invoice field has no validation and, unlike the others, gets no list title or list
		// key, which fits getFilters reading it as a single value.
		invoiceNumberField = new InputField("InvoiceNumberField", null, 20, true);
		invoiceNumberField.addInputChangeListener(this);
		invoiceNumberField.setPreferredWidth (12);
		
		payToVendorField = new InputField("PayToVendorField", new VendorValidation(), 20, true,
				"Pay To Vendors","PVR.PAY.VENS");
		payToVendorField.addInputChangeListener(this);
		payToVendorField.setPreferredWidth (14);
		
		shipFromVendorField = new InputField("ShipFromVendorField", new VendorValidation(), 20, true,
				"Ship From Vendors", "PVR.SHP.VENS");
		shipFromVendorField.addInputChangeListener(this);
		shipFromVendorField.setPreferredWidth (14);
		
		// The writer field is the only filter without an input-change listener.
		writerField = new InputField ("Writer", new Validation ("S:VERF.USER.ID", "MCU"), 20, true, 
				"Writer","PVR.WRITERS");
		writerField.setPreferredWidth (14);
		
		dateStartField = new DateInput ("startDate", true);
		dateStartField.setPreferredWidth (14);
		dateEndField   = new DateInput ("endDate", true);
		dateEndField.setPreferredWidth (14);
		
		updateButton = new EButton("updateButton", UPD_ACT);
		updateButton.setMnemonic('d');
		updateButton.setActionCommand(UPD_ACT);
		updateButton.addActionListener(this);
		
		JPanel inputPanel = new JPanel(new GridBagLayout());
		// Uses RELATIVE gridx, so each box in a row goes just right of the one added before it.
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = 0;
		gc.weightx = 1.0;
		inputPanel.add(createTitledBox("Ship Br/Terr/All", shipBranchField), gc);
		inputPanel.add(createTitledBox("P/O Status", poStatusField), gc);
		inputPanel.add(createTitledBox("P/O Type", poTypeField), gc);
		inputPanel.add(createTitledBox("Exclude Assigned To", excludeAssignedField), gc);
		inputPanel.add(createTitledBox("Priority", priorityField), gc);
		inputPanel.add(createTitledBox("Payable #", payableField), gc);
		inputPanel.add(createTitledBox("Pay To Vendor", payToVendorField), gc);
		inputPanel.add(createTitledBox("Variances From", dateStartField), gc);
		
		// The Status box gets no extra width, while the eight filter boxes on the first row share
		// the spare space evenly.
		gc.weightx = 0.0;
		inputPanel.add(createTitledBox("Status", resStat, unResStat), gc);
		
		gc.gridy++;
		inputPanel.add(createTitledBox("Price Br/Terr/All", priceBranchField ), gc);
		inputPanel.add(createTitledBox("P/O #", poNumberField), gc);
		inputPanel.add(createTitledBox("Order Writer", writerField), gc);
		inputPanel.add(createTitledBox("Current Assigned To", currentAssignedField), gc);
		inputPanel.add(createTitledBox("Resolution Reason", resReasonField), gc);
		inputPanel.add(createTitledBox("Invoice #", invoiceNumberField), gc);
		inputPanel.add(createTitledBox("Ship From Vendor", shipFromVendorField), gc);
		inputPanel.add(createTitledBox("Variances To", dateEndField), gc);
		inputPanel.add(createTitledBox("Variance Type", varianceTypeField), gc);		
	
		// With gridy back at 0, gridx still RELATIVE and a height of 2, the button goes after the
		// last cell of the first row and spans both rows.
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = 0.0;
		gc.gridheight = 2;
		inputPanel.add(updateButton, gc);
		
		return inputPanel;
	}
	
	/**
	 * The single-component form passes the component as the middle argument of the three-slot
	 * version, so it fills the centre of the box.
	 */
	private JPanel createTitledBox (String title, Component first){
		return createTitledBox(title, null, first, null);
	}
	
	/**
	 * Places two components left and right, as used for the Resolved and Unresolved check boxes.
	 */
	private JPanel createTitledBox (String title, Component first, Component second){
		JPanel p = new JPanel(new BorderLayout());
		if (first != null)
			p.add (first, BorderLayout.WEST);
		if (second != null)
			p.add (second, BorderLayout.EAST);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}
	
	/**
	 * Null components are skipped, so any slot can be left empty.
	 */
	private JPanel createTitledBox (String title, Component first, Component second, Component third){
		JPanel p = new JPanel(new BorderLayout());
		if (first != null)
			p.add (first, BorderLayout.NORTH);
		if (second != null)
			p.add (second, BorderLayout.CENTER);
		if (third != null)
			p.add (third, BorderLayout.SOUTH);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	private EclipseStatusBar createStatusBar() {
		pageStatusLabel = new JLabel ();
		EclipseStatusBar bar = new EclipseStatusBar();
		// The table's line-count text and the page-number label share the bar equally.
		bar.add(table.getLineInfoComponent(), 14, 0.5);
		bar.add(pageStatusLabel, 14, .5);
		
		return bar;
	}
	
	/**
	 * The popup repeats the Order menu's actions and adds View Items; each item reports to
	 * actionPerformed through createMenuItem.
	 */
	private void setPopupMenuItems(EclipseTable table) {
		EMenu m = new EMenu("Order");
		m.add(createMenuItem(VIEW_ACT));
		m.add(createMenuItem(EDIT_ACT));
		m.add(createMenuItem(EDIT_PAY_ACT));
		m.add(createMenuItem(VIEW_PAY_ACT));
		m.add(createMenuItem(VIEW_ITEM_ACT));
		m.add(createMenuItem(EDI810_ACT));

		// Kept in a field next to resolveVarianceMenuItem, so the resolve action has a reference
		// in both the menu bar and the popup.
		resolveVariancePopupMenuItem = createMenuItem(RES_ACT);
		m.add(resolveVariancePopupMenuItem);
		table.addPopupItem(m);
	}

	private EMenuItem createMenuItem(String name) {
		EMenuItem item = new EMenuItem(name);
		item.setParentPane(this);
		item.addActionListener(this);
		return item;
	}
	
	public void initContent() {
		// The setting is read before buildLayout, so the notes panel starts hidden when the saved
		// value is off.
		this.showNotesPanel = Tools.uniBoolean(getScreenSetting("SHOW_NOTES")); 
		buildLayout();
    }
	
	/**
	 * Must run after createTable, because the scroll pane and the status bar both read the table;
	 * removeAll first clears anything already on the pane.
	 */
	private void buildLayout() {
		createTable();

 		this.removeAll();
		setLayout(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		// Rows take vertical space as follows: inputs none, table weight 1, notes 0.3, status bar
		// none.
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.gridx = 0;
		gc.gridy = 0;
		add(createInputPanel(), gc);
		
		gc.gridy++;
		gc.weighty = 1.0;
		add(getPageableScrollPane(table), gc);
		
		notesPanel = new PVRQueueNotesPane(getDialogParent(), "");
		gc.gridy++;
		gc.weighty = 0.3;
		add(notesPanel, gc);
	
		if (!this.showNotesPanel) notesPanel.setVisible(false);
		
		gc.gridy++;
		gc.weighty = 0;
		JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		statusPanel.add(createStatusBar());
		add(statusPanel, gc);

	}

	public void frameOpened( EclipseFrameEvent e) {
		// Menus stay disabled until update or a non-empty search enables them; setMenusEnabled
		// keeps the exempt items enabled.
		setMenusEnabled(false);
		if (secLevel == 1) {
			String userId = EclipseSession.getUserID();
			writerField.setValue(userId);
		}
		// With launch parameters, the filters are filled and the search starts at once; without
		// them, both branch filters default to ALL and the user must press Update.
		if (param != null) {
			initParam();
			update();
		} else {
			priceBranchField.setValue ("ALL");
			shipBranchField.setValue ("ALL");
		} 
	}
	
	public void actionPerformed(ActionEvent e) {
			
			Object source = e.getSource();
			
			// An EButton labelled with the notes action is routed through the menu check box, so
			// the box and the panel stay in step via the VAR_NOTES_ACT branch below.
			if(source instanceof EButton && ((EButton)source).getText().equals(VAR_NOTES_ACT)){
				varNotesCheckbox.doClick();
				return;
			}
			
			String cmd = e.getActionCommand();
			
			if (cmd.equals(EXIT_ACT)) {
				closeWindow();
			} else if (cmd.equals(VIEW_ACT)) {
				viewEditOrder(true);
			} else if (cmd.equals(EDIT_ACT)) {
				viewEditOrder(false);
			} else if (cmd.equals(VIEW_ITEM_ACT)) {
				viewItems();
			} else if (cmd.equals(EDIT_PAY_ACT)) {
				editPayable(false);
			} else if (cmd.equals(VIEW_PAY_ACT)) {
				editPayable(true);
 			} else if (cmd.equals(RES_ACT)) {
	    		// Resolving needs a selected row; the record ID comes from the stored extra data,
	    		// not from a visible cell.
	    		int selRow = table.getSelectedRow();
	    		if (selRow < 0)
	    			return;
	    		String recordID = table.getAdditionalData(Columns.REC_ID, selRow).toString();
	    		String venInvoice = table.getIDValueAt(selRow, Columns.VEN_INV_NUM.pos());
	            // Passing selectionFile lets the resolve screen work on the same file, live or
	            // archive, that the queue shows.
	            ResolveVariancePane resScreen = new ResolveVariancePane(recordID,venInvoice, selectionFile);
	            EclipseWindowController.createWindow(this, resScreen);
    		} else if (e.getSource().equals(UPD_ACT) || cmd.equals(UPD_ACT)) {
				update();
			} else if (cmd.equals(VAR_NOTES_ACT)) {
				// Only the panel's visibility changes; the notes for the current row are loaded on
				// the next selection change.
				boolean showNotesPanel = varNotesCheckbox.isSelected();
				notesPanel.setVisible(showNotesPanel);
			} else if (cmd.equalsIgnoreCase(PVR_QUEUE_FILE)) {
				// Switching the queue file reruns update, so the table is emptied and queried
				// again from the new file.
				selectionFile="PVRQUEUE";
				update();
			} else if (cmd.equalsIgnoreCase(PVR_QUEUE_ARCH)) {
				selectionFile="PVRQUEUE.ARCHIVE";
				update();
			} else if (cmd.equals(EDI810_ACT)){
				int row = table.getSelectedRow();
				if (row<0 || row>table.getRowCount()) {
					return;
				}

					String payId = table.getIDValueAt(row, Columns.PAY_ID.pos()).toString();
					// Keeps the part before the first dot, for example 1234.001 becomes 1234,
					// since the EDI review takes the bare payable number.
					payId = Tools.field(payId, ".", 1);
					APEntry.viewEDIReviewQueue(payId, this);
				
			} else if(cmd.equals(UNAP_UTILITY_ACT)){
				APPayableToPVRQ unapUtility = new APPayableToPVRQ(); 
				EclipseWindowController.showDialog(this, unapUtility, true, true);
			} else if(cmd.equals(SCHEDULE_AUTO_APPROVE_ACT)) {
				scheduleAutoApprove();
			}
			
			
	}
	
	/**
	 * The work is passed to EclipseThreadHelper.executeWithoutUI; the worker shows the scheduler
	 * dialog and calls the subroutine only if the dialog was not closed with CANCEL.
	 */
	private void scheduleAutoApprove() {
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker(){
			@Override
			protected Void run() {
				EDynArray sched = new EDynArray("Schedule Auto-Approve Pending Receipt Variances");
				ReportPhantomScheduler rps = new ReportPhantomScheduler(sched);
				EclipseWindowController.showDialog(PVRQueue.this.getDialogParent(), rps, true);
				String close_option = rps.getCloseOption();
				if (!close_option.equals("CANCEL")) {
					// The schedule entered in the dialog replaces the titled array built above
					// before it goes to the subroutine.
					sched = new EDynArray(rps.getReturnValue());
					try {
						// The subroutine is built with 21 arguments, and only arguments 0, 2 and 4
						// are set here.
						EclipseSubroutine sbr = new EclipseSubroutine(
								"JAVA.PH.EXE", 21);
						//p1 is the tag name
						sbr.setArg(0, "PVR.PH.REQUEUE.AP");
						sbr.setArg(2, "HOLD");
						sbr.setArg(4,  sched);
						sbr.call();
						// The success message is shown only after call() returns without an
						// exception; a failure is only logged, and the user sees no message.
						EclipseOptionPane.showMessageDialog("scheduledDialog", PVRQueue.this.getDialogParent(),
								"Pending Receipt variances were successfully scheduled for auto-approval.");
					} catch (Exception e){
						LOGGER.error("Failed to complete subroutine call to JAVA.PH.EXE", e);
					}
				}
				return null;
				}
		});
	}

	@Override
	public boolean windowCloseAllowed() {
		// Saves the notes toggle on every close; the method always returns true, so closing is
		// never blocked.
		recordScreenSettings();
		return true;
	}
	
	/**
	 * List value changed
	 */
public void valueChanged(ListSelectionEvent evt) {
	
	// Ignores intermediate events while the selection is still changing, so notes load once per
	// final selection.
	if (evt.getValueIsAdjusting()) return;
		
		int row = table.getSelectedRow();		
		
		if (row < 0) {
			return;
		}
		
		// Notes load only while the panel is visible, from the same queue file the table shows,
		// keyed by the row's stored record ID.
		if (notesPanel.isVisible()) {
			notesPanel.clearNotes();
			EDynArray record = table.getAdditionalData(Columns.REC_ID, row);
			notesPanel.loadNotes(record, selectionFile);
		}
	}
	
	/**
	 * Validates the search inputs and resets the table so the data is queried again
	 */

private void update() {
	// Dates are compared as integers from the field IDs; for example, start 100 and end 90 fails,
	// while a blank date gives 0 and skips the check.
	int startDate = Tools.uniInt(dateStartField.getID());
	int endDate = Tools.uniInt(dateEndField.getID());
	if (startDate > 0 && endDate > 0 && startDate > endDate) {
		EclipseOptionPane.showErrorMessage("dateError", this, "Variances From Date must be a date before Variance To Date");
		dateStartField.requestFocus();
		return;
	} 
	// At least one branch filter must be set; getFilters later sets a blank field to ALL.
	if (StringUtils.isBlank(shipBranchField.getID()) && StringUtils.isBlank(priceBranchField.getID())) {
		EclipseOptionPane.showErrorMessage("branchRequiredError", this, "Ship Branch or Price Branch required");
		shipBranchField.requestFocus();
		return;
	}
	//reset page status and display and clear the notes panel
	notesPanel.clearNotes();
	setMenusEnabled(true); //when data method is first called all parameters have been accounted for so enable menu
	// Emptying the table and then setting the saved or cleared sort leaves the new query to the
	// pager; the header's sortModel is the shown path that calls getFirstPageData.
	table.setData(new EDynArray());
	if (table.hasSavedSort()) {
		table.setSavedTableSort();
	}
	else {
		TableSortDescriptor sort = table.getSort();
		sort.clear();
		table.setSort(sort);
	}
}

	/**
	 * Initializes parameters
	 *  
	 */

		
	protected void initParam() {
		
		if (!param.getNonNullParamValue("display branch").equals("")){
			shipBranchField.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		} else {
			shipBranchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',','\u00fd')));
		}
		
		if (!param.getNonNullParamValue("price display branch").equals("")){
			 priceBranchField.setValue(new EDynArray(param.getNonNullParamValue("price display branch")));
		} else {
			priceBranchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("price branch").replace(',','\u00fd')));
		}

		
		writerField.setValue(param.getNonNullParamValue("writer"));
	}
	

	/**
	 * Enables or disables menu items
	 * 
	 * @param setting
	 */

	private void setMenusEnabled(boolean setting) {
		// Walks every item of every external menu; Exit, the notes toggle, the data-source
		// submenu, the page-size item, the utility and the scheduler are always enabled, and all
		// others follow the argument.
		EMenu[] menus = (EMenu[])getExternalMenus();
		if (menus != null) {
			for (int i = 0; i < menus.length; i++) {
				for (int j = 0; j < menus[i].getItemCount(); j++) {
					JMenuItem item = menus[i].getItem(j);
					if (item != null) {
						if (!item.getText().equals(EXIT_ACT) && !item.getText().equals(VAR_NOTES_ACT) 
								&& !item.getText().equals(SHOW_DATA_FROM) 
								&& !item.getText().equals("Set Max Results Per Page") 
								&& !item.getText().equals(UNAP_UTILITY_ACT)
								&& !item.getText().equals(SCHEDULE_AUTO_APPROVE_ACT)) {
							item.setEnabled(setting);
						} else {
							item.setEnabled(true);
						}
					}
				}
			}
		}
	}
	
	private void recordScreenSettings() {
    	// Stores 1 or 0 under SHOW_NOTES, the key initContent reads when the screen is next
    	// opened.
    	if (varNotesCheckbox.isSelected()) {
            setScreenSetting("SHOW_NOTES", "1");
        } else {
        	setScreenSetting("SHOW_NOTES", "0");
        } 
    	saveScreenSettings();
	}

	public String getSelectedOrder() {
		int row = table.getSelectedRow();
		// With no row selected, the user is told so, focus moves to the first cell and null is
		// returned; callers check for null before going on.
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("f6", this, "A row must be selected!");
			table.requestFocus();
			table.selectCellAt(0, 0);
			return null;
		}	
		// Returns the trimmed P/O number cell of the selected row.
		String orderId = table.getIDValueAt(row, Columns.PO_ID.pos()).toString().trim();
		return orderId;
	}

	private void viewItems() {
		String oid = getSelectedOrder();
		if (oid != null) {
			int row = table.getSelectedRow();
			String genNum = table.getIDValueAt(row, Columns.PO_GEN.pos()).toString();	
			if (genNum != null) {
				// Only a generation above 0 opens the item view; otherwise, or when the ledger
				// read returns null, nothing is shown.
				int gen = Tools.uniInt(genNum);
				if(gen > 0){
					Ledger ledger = Ledger.readLedger(this, oid, true, null);
					if (ledger != null) {
						OEViewItems viewItems = new OEViewItems(ledger, gen);
						EclipseWindowController.showDialog(this, viewItems, true);
					}
				}
			}
		}
	}

	private void viewEditOrder(boolean vonly) {
	    String oid = getSelectedOrder();
	
	    if (oid != null) {
	    	int row = table.getSelectedRow();
	    	// A generation of 0 or less stops here, so no order window opens.
	    	int gen = getGen(row);
	    	if(gen <= 0)
	    		return;
			String dtsSOID = "";
	    	if (!dtsSOID.equals("")) {
				String[] button_titles = { "Sales Order", "Purchase Order" };
				char[] mnemonics = { 'S', 'P' };
	    		String editText = "";
	    		if (vonly){
	    			editText = "view";
	    		} else {
	    			editText = "edit";
	    		}
				int opt = EclipseOptionPane.showOptionDialog("chooseOrderQuestion", this,
						"Which Direct Through Stock Order would you like to " + editText + "?",
						"Direct Through Stock Order", EclipseOptionPane.QUESTION_MESSAGE,
						button_titles, mnemonics, 0);
				if (opt < 0)
					return;
				if (opt == 0)
					oid = dtsSOID;
	    	}
	
			// Takes the part of the order ID before the first dot and picks the order screen mode
			// from its first letter: P gives VPOE, S gives VDOE, and anything else keeps S.
			String orn = Tools.field(oid, ".", 1);
			String mode = "S";
			if (orn.startsWith("P"))
				mode = "VPOE";
			else if (orn.startsWith("S") && dtsSOID.equals(""))
				mode = "VDOE";
	
			OrderEntry oe = new OrderEntry(mode, orn, vonly, gen);
			EclipseWindowController.createWindow(this, oe);
		}
	}
	
	/**
	 * Returns the P/O generation of the row as an integer, or 0 when the cell is null.
	 */
	private int getGen(int row){
		int gen = 0;
		String genNum = table.getIDValueAt(row, Columns.PO_GEN.pos()).toString();
		if(genNum != null){
			return Tools.uniInt(genNum);
		}
		return gen;
	}
	
    private void editPayable(boolean viewOnly){
        int row = table.getSelectedRow();
        if (row < 0 || row > table.getRowCount()) {
            return;
        } else {
        	// Keeps the part of the payable ID before the first dot, for example 1234.001 becomes
        	// 1234, and opens the payable screen read-only when viewOnly is true.
        	String payId = table.getIDValueAt(row, Columns.PAY_ID.pos()).toString();
        	payId = Tools.field(payId, ".", 1);
        	 APEntry ap = new APEntry(payId, viewOnly);
             EclipseWindowController.showDialog(this, ap, true, true);
        }
    }
    
	public EclipseTable getSelectTable() {
		return table;
	}
	
	@Override
	public EDynArray getColumns() {
		 if (columnDicts == null) {
			 columnDicts = Columns.getColumnDicts();
		    }
		    return columnDicts;
	}
	
	@Override
	public String getFileName() {
		return selectionFile;
	}
	
	/**
	 * Builds one where-filter for each filled input, plus the status filter and the Temp
	 * exclusion; the pager applies them to selectionFile.
	 */
	@Override
	public EDynArray getFilters() {
		EDynArray whereFilters = new EDynArray("");
		String startDate = dateStartField.getID();
		String endDate = dateEndField.getID();
		// Both date bounds apply to the PVR record creation date and include the end values; each
		// is added only when its field is not empty.
		if(StringUtils.isNotEmpty(startDate))
			whereFilters.append(biggerThanOrEqualFilter(Columns.CREATE_DATE.getDict(),startDate));
		if(StringUtils.isNotEmpty(endDate))
			whereFilters.append(lesserThanOrEqualFilter(Columns.CREATE_DATE.getDict(),endDate));
		if (priceBranchField.getID().equals(""))
			priceBranchField.setValue("ALL");
		if (shipBranchField.getID().equals(""))
			shipBranchField.setValue("ALL");
		InputField[] brFields = {priceBranchField, shipBranchField};
		// Each branch value becomes an equality test joined by OR, with blank values skipped; for
		// example, ship branches 10 and 20 give SHP.BR = 10 OR SHP.BR = 20.
		for (InputField brField : brFields) {
			String dict = Columns.SHP_BR.getDict();
			if (brField == priceBranchField) {
				dict = Columns.PRC_BR.getDict();
			}
			EDynArray brs = new EDynArray(brField.getID());
			EDynArray brFilter = null;
			for (int i = 1; i <= brs.dcount(1); i++) {
				String br = brs.toString(1, i);
				if(StringUtils.isEmpty(br)) continue;
				EDynArray currBrFilter = equalsStringFilter(dict, br);
				if(brFilter == null){
					brFilter = currBrFilter;
				} else {
					brFilter = orFilter(brFilter, currBrFilter);
				}
			}
			if(brFilter != null){
				whereFilters.append(brFilter);
			}
		}
		
		//VM delimited list for all multivalue fields
		EDynArray varianceTypes = new EDynArray(varianceTypeField.getID()).raise(1);
		if (varianceTypes.dcount(1) > 0) {
			whereFilters.append(equalsStringFilter(Columns.TYPE.getDict(),varianceTypes));
		}
		EDynArray payIDs = new EDynArray(payableField.getID()).raise(1);
		//append the .001 suffix to the payables since it is required for lookup
		for (int i = 1; i <= payIDs.dcount(); i++) {
			String fullPayID = payIDs.toString(i) + ".001";
			payIDs.set(i, fullPayID);
		}
		if (payIDs.dcount(1) > 0) {
			whereFilters.append(equalsStringFilter(Columns.PAY_ID.getDict(),payIDs));
		}
		EDynArray poNumbers = new EDynArray(poNumberField.getID()).raise(1);
		if (poNumbers.dcount(1) > 0) {
			whereFilters.append(equalsStringFilter(Columns.PO_ID.getDict(),poNumbers));
		}
		EDynArray poStatus = new EDynArray(poStatusField.getID()).raise(1);
		if (poStatus.dcount(1) > 0) {
			whereFilters.append(equalsStringFilter(Columns.PO_STATUS.getDict(),poStatus));
		}
		EDynArray poTypes = new EDynArray(poTypeField.getID()).raise(1);
		if (poTypes.dcount() > 0) {
			whereFilters.append(equalsStringFilter(Columns.PO_TYPE.getDict(),poTypes));
		}
		EDynArray priorities = new EDynArray(priorityField.getID()).raise(1);
		if (priorities.dcount() > 0) {
			whereFilters.append(equalsStringFilter(Columns.PRIORITY.getDict(),priorities));
		}
		EDynArray currentAssigned = new EDynArray(currentAssignedField.getID()).raise(1);
		if (currentAssigned.dcount() > 0) {
			whereFilters.append(equalsStringFilter(Columns.ASSIGNED_TO.getDict(),currentAssigned));
		}
		// Uses a not-equal filter on the assigned-to column, so the listed users' records are
		// removed rather than selected.
		EDynArray excludeAssigned = new EDynArray(excludeAssignedField.getID()).raise(1);
		if (excludeAssigned.dcount() > 0) {
			whereFilters.append(differentStringFilter(Columns.ASSIGNED_TO.getDict(),excludeAssigned));
		}
		String invoiceNumber = invoiceNumberField.getID();
		if (!StringUtils.isEmpty(invoiceNumber)) {
			//invoice number is not multivalue
			whereFilters.append(likeFilter(Columns.VEN_INV_NUM.getDict(),invoiceNumber));
		}
		EDynArray payToVendor = new EDynArray(payToVendorField.getID()).raise(1);
		if (payToVendor.dcount() > 0) {
			whereFilters.append(equalsStringFilter(Columns.PAY_TO_VEN_ID.getDict(),payToVendor));
		}
		EDynArray shipFromVendor = new EDynArray(shipFromVendorField.getID()).raise(1);
		if (shipFromVendor.dcount() > 0) {
			whereFilters.append(equalsStringFilter(Columns.SHIP_TO_VEN_ID.getDict(),shipFromVendor));
		}
		EDynArray writers = new EDynArray(writerField.getID()).raise(1);
		if (writers.dcount() > 0) {
			whereFilters.append(equalsStringFilter(Columns.PO_WRITER.getDict(),writers));
		}
		EDynArray resReason = new EDynArray(resReasonField.getID()).raise(1);
		if (resReason.dcount() > 0) {
			whereFilters.append(equalsStringFilter(Columns.RES_REASON.getDict(),resReason));
		}
		//no status filter when neither status is selected
		EDynArray statusFilter = null;
		// Resolved matches status 1, Unresolved matches an empty status or 0, and checking both
		// ORs the two; with neither checked, no status filter is added.
		if (resStat.isSelected()) {
			statusFilter = equalsStringFilter(Columns.STATUS.getDict(), "1");
		} 
		if (unResStat.isSelected()) {
			EDynArray unResStatFilter = orFilter(equalsStringFilter(Columns.STATUS.getDict(),""), 
					equalsStringFilter(Columns.STATUS.getDict(), "0"));
			if(statusFilter != null){
				statusFilter = orFilter(statusFilter, unResStatFilter);
			} else {
				statusFilter = unResStatFilter;
			}
		} 
		if(statusFilter != null)
			whereFilters.append(statusFilter);

		//never display temp records even if we are looking at file that contains them
		whereFilters.append(differentStringFilter(Columns.TYPE.getDict(), "Temp"));
		return whereFilters;
	}
	
	@Override
	public void dataPageFound(Object source, EDynArray data) {
		// A non-empty page also passes the REC_ID, STATUS and image columns as extra data; keySet
		// and values come from the same unmodified HashMap, so their orders match.
		if(data.dcount() > 0){
			Map<Columns, EDynArray> addlData = processAdditionalData(data);
			table.setData(data, false, addlData.keySet().toArray(), addlData.values().toArray());
		} else {
			table.setData(data, false, null, null);
		}
		updatePageStatus();
	}
	
	@Override
	public void searchEnded(Object source) {
		// When the search finds rows, the menus are enabled and the first row's second cell is
		// selected; when it finds none, a message is shown and the row actions are disabled.
		if (table.getRowCount() > 0) {
			setMenusEnabled(true);
			table.requestFocus();
			table.selectCellAt(0, 1);
		} else {
			EclipseOptionPane.showMessageDialog("No Orders Found", this, "No Orders found!", "Search Results",
					EclipseOptionPane.INFORMATION_MESSAGE);
			setMenusEnabled(false);
		}

	}
	
	private void updatePageStatus(){
		// Shows the pager's current page index and total page count, for example Page 2 of 5.
		pageStatusLabel.setText("Page " + getCurrentPageIndex() + " of " + getTotalNumPages());
	}
	
	/**
	 * Transposes the page into one array per query column, where array c holds value c+1 of field
	 * 1 from every row, then keeps only the four columns the table needs as extra data.
	 */
	private Map<Columns, EDynArray> processAdditionalData(
			EDynArray tableData) {
		Map<Columns, EDynArray> addlData = new HashMap<Columns, EDynArray>();
		EDynArray[] colData = new EDynArray[getColumns().dcount()];
		for(int row = 1; row <= tableData.dcount(); row++){
			EDynArray rowData = tableData.get(row);
			for(int col = 0; col < colData.length; col++){
				if(colData[col] == null){
					colData[col] = new EDynArray();
				}
				colData[col].append(rowData.get(1, col+1));
			}
		}
		addlData.put(Columns.REC_ID, colData[Columns.REC_ID.pos()]);
		addlData.put(Columns.STATUS, colData[Columns.STATUS.pos()]);
		addlData.put(Columns.INV_IMG, colData[Columns.INV_IMG.pos()]);
		addlData.put(Columns.PO_IMG, colData[Columns.PO_IMG.pos()]);
		return addlData;
	}
	
	@Override
	public String getAdditionalDataSubr() {
		return null;
	}
	
	/**
	 * Renders the pay-on date, days-in-queue, status and payable-approved cells; the other columns
	 * fall through to the default display.
	 */
	public static class PVQCellRenderer extends EclipseDisplayRenderer implements ImageObserver {
		
		private boolean override = false;
		
		private boolean hasResImg = false;
		private boolean hasRecImg = false;
		public PVQCellRenderer() {}
	
		/**
		 * warnDay is the number of days ahead within which a pay-on date is shown red; daysInQWarn
		 * is the queue age at which the warning icon is drawn; the defaults are 3 and 10.
		 */
		public PVQCellRenderer(int warnDay, int daysInQWarn) {
			this.warnDayThresh = warnDay;
			this.daysInQThresh = daysInQWarn;
		}
	    
		@Override
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {
			// The flags are reset on every call because one renderer instance paints many cells,
			// and paint reads the values set for the current cell.
			this.override = false;
			this.hasResImg = false;
			this.hasRecImg = false;

			disp_value.setValue(value);
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
			// Uses the renderer's own table and col fields to find the model column, so the switch
			// below follows the enum even after columns are moved.
			int modCol = table.convertColumnIndexToModel(col);
			Columns column = Columns.indexToColumn(modCol);
			switch (column) {
				case PAY_ON_DT :
					Calendar cal = Calendar.getInstance();
					int payOn = Tools.uniInt(((EclipseTable)jtable).getIDValueAt(row, Columns.PAY_ON_DT.pos()).toString());
					int today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse (cal.getTime()));
					String text = getTextLabel().getText();
					text = ToolsDateTime.convertEclipseDate(text);
					// Adds a relative-day note unless the converted text ends with two spaces; for
					// example, pay-on 100 and today 103 gives (3 Days Ago!) in red, and pay-on 105
					// with the default threshold of 3 gives (5 Days) in the normal colour.
					if (!text.endsWith("  ")) {
						text += "  (";
						if (today - payOn == 1) {
							text += (today-payOn) + " Day Ago!)";
							label.setForeground(Color.RED);
						} else if (payOn < today) {
	 						text += (today-payOn) + " Days Ago!)";
							label.setForeground(Color.RED);
						} else if (payOn == today) {
							text += "Today!)";
							label.setForeground(Color.RED);
						} else if (payOn - today == 1) {
							text += (payOn-today) + " Day!)";
							label.setForeground(Color.RED);
						} else if (payOn - today >= 2 && payOn - today <= warnDayThresh) {
							text += (payOn-today) + " Days!)";
							label.setForeground(Color.RED);
						} else {
							text += (payOn-today) + " Days)";
						}
						getTextLabel().setText(text);
					} 
					break;
				case DAYS_IN_QUEUE :
					int daysInQueue = Tools.uniInt(((EclipseTable)jtable).getIDValueAt(row, Columns.DAYS_IN_QUEUE.pos()));
					// At or above the threshold, the text turns red and paint draws the warning
					// icon at the left; a value of 0 is shown as Today.
					if (daysInQueue >= daysInQThresh) {
						override = true;
						label.setForeground(Color.RED);
					} else if(daysInQueue == 0) {
						getTextLabel().setText("Today");
					}
					label.setHorizontalAlignment(SwingConstants.RIGHT);
					break;
				case STATUS : // shows image depending on resolution status
					// A true status value gets the accept icon, and any other value gets the
					// warning icon; the text is cleared so only the icon shows.
					boolean resolved  = Tools.uniBoolean(((EclipseTable) jtable).getIDValueAt(row, Columns.STATUS.pos()));	
					if (resolved) {
						this.hasResImg = true;
					} else {
						this.hasRecImg = true;
					}
					getTextLabel().setText("");
					break;
				case PAYABLE_APPROVED: //only shows image
					boolean approved = Tools.uniBoolean(((EclipseTable) jtable).getIDValueAt(row, Columns.PAYABLE_APPROVED.pos()));
					// Only an approved payable sets the flag; paint draws the error icon for every
					// other row.
					if(approved){
						this.hasResImg = true;
					}
					getTextLabel().setText("");
					break;
				default :
					break;
			}
			return this;
		}
	
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			// Draws nothing extra until a table is known, since the model column depends on it.
			if (table == null) return;
			int modCol = table.convertColumnIndexToModel(col);
			Columns column = Columns.indexToColumn(modCol);
			switch (column) {
				case DAYS_IN_QUEUE :
					if (override) {
						int h =errWarnImage.getHeight(this);
						int x = 2;
						// Centres the icon vertically: for a cell 20 high and an icon 16 high, y =
						// 20 - 16 - 2 = 2.
						int y = getHeight() - h - (getHeight() - h)/2 ;
						g.drawImage(errWarnImage, x, y, this);
					}
					break;
				case STATUS :
					if (this.hasResImg) {
						drawImageInCellCenter(resImage, g, this);
					} else if (this.hasRecImg) {
						drawImageInCellCenter(errWarnImage, g, this);
					}
					break;
				case PAYABLE_APPROVED:
					if(this.hasResImg){
						drawImageInCellCenter(resImage, g, this);
					} else {
						drawImageInCellCenter(errImage, g, this);
					}
					break;
				default :
					break;
			}
		}
		
	    private EDynArray disp_value = new EDynArray ();
	    /**
	     * Default thresholds used by the no-argument constructor, which all the Columns renderers
	     * use.
	     */
	    private int warnDayThresh = 3;
	    private int daysInQThresh = 10;
	
	    private final Image resImage = ImageLoader.getImage("accept.png");
	    private final Image errWarnImage = ImageLoader.getImage("error_warn.png");
	    private final Image errImage = ImageLoader.getImage("delete_small.png");
	    
	    /**
	     * Centres the image in the component; for a width of 100 and an image 16 wide, x = 50 - 8
	     * = 42, and y is worked out as in the days-in-queue case.
	     */
	    public static void drawImageInCellCenter(Image img, Graphics g, JComponent comp){
	    	int w = img.getWidth(comp);
			int h = img.getHeight(comp);
        	int x = comp.getWidth() / 2 - w / 2;
			int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;
			g.drawImage(img, x, y, comp);
	    }
	}
	
	/**
	 * The ID is the stored code, used by the filter field and the cell renderer; the name is what
	 * the user sees.
	 */
	public enum VarianceType implements Validatable {
		QTY_COST("Quantity & Cost", "QC"),
		COST("Cost", "C"),
		QTY("Quantity", "Q"),
		ITEM_NOT_PO("Item Not On PO", "INOP"),
		PENDING_RECEIPT("Pending Receipt", "PS"),
		PENDING_RECEIPT_QTY_COST("Pending Receipt - Quantity & Cost", "PSQC"),
		PENDING_RECEIPT_QTY("Pending Receipt - Quantity", "PSQ"),
		PENDING_RECEIPT_COST("Pending Receipt -  Cost", "PSC"),
		LOT_MAT_DETAIL("Lot - Material Detail", "LMD"),
		LOT_COST("Lot - Cost", "LC"),
		LOT_FULLY_BILLED("Lot - Fully Billed", "LFB"),
		JM_NOT_RECVD("JM - Not Received", "JMNR"),
		JM_COST("JM - Cost", "JMC"),
		JM_FULLY_BILLED("JM -  Fully Billed", "JMFB"),
		UNMATCHED("Un-Matched", "UM"),
		UNAPPROVED_PAYABLE("Unapproved Payable", "UP"),
		RECEIVING_ISSUE("Receiving Issue", "RI");
		
		private String name;
		private String id;
		private VarianceType(String name, String id) {
			this.name = name;
			this.id = id;
		}
		@Override
		public String getDisplayString() {
			return name;
		}
		@Override
		public String getID() {
			return id;
		}
		/**
		 * Linear search by stored code; returns null when no constant has that code.
		 */
		public static VarianceType findByID(String id) {
			for (VarianceType type : VarianceType.values()) {
				if (type.id.equals(id)) {
					return type;
				}
			}
			return null;
		}
	}
	
	/**
	 * The P/O status codes are the values matched by the status filter and shown through the
	 * column's ValidatableRenderer.
	 */
	public enum POStatus implements Validatable {
		OPEN("Open", "O"),
		RCVD("Received", "R"),
		VEN_SHP_NOTIFY("Vendor Shipment Notification", "V"),
		DIRECT("Direct", "Y");
		
		private String name;
		private String id;
		
		private POStatus(String name, String id) {
			this.name = name;
			this.id = id;
		}

		@Override
		public String getDisplayString() {
			return name;
		}

		@Override
		public String getID() {
			return id;
		}
		public static POStatus findByID(String id) {
			for( POStatus poStatus : POStatus.values()){
				if(poStatus.id.equals(id)){
					return poStatus;
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Priority uses the same text for its ID and its display string, and has no lookup method.
	 */
	public enum Priority implements Validatable {
		LOW("Low","Low"),
		CRITICAL("Critical", "Critical"),
		PAST_DUE("Past Due", "Past Due");

		private String name;
		private String id;
		
		private Priority(String name, String id) {
			this.name = name;
			this.id = id;
		}

		@Override
		public String getDisplayString() {
			return name;
		}

		@Override
		public String getID() {
			return id;
		}
		
	}
	
	public enum POType implements Validatable {
		STOCK("Stock", "STOCK"),
		DIRECT("Direct", "DIRECT"),
		LOT("Lot", "LOT"),
		JM("Job Management", "JM"),
		DTS("Direct Through Stock", "DTS");
		
		private String name;
		private String id;
		
		private POType(String name, String id) {
			this.name = name;
			this.id = id;
		}

		@Override
		public String getDisplayString() {
			return name;
		}

		@Override
		public String getID() {
			return id;
		}
		
		/**
		 * Returns null for an unknown code, as the other lookups do.
		 */
		public static POType findByID(String id) {
			for( POType poType : POType.values()){
				if(poType.id.equals(id)){
					return poType;
				}
			}
			return null;
		}
		
	}

}
