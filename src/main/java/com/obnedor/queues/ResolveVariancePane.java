/*
 * Shows the payable variance rows for one variance record, or for every open variance on its
 * payable, in a paged table. From it the user can resolve them by credit/rebill, debit memo or
 * manual resolution, reassign them, add notes and edit P/O values in place. The TableColumn enum
 * fixes a column order that the fetch, the hidden-column split and both renderers index by
 * ordinal. Pages arrive through dataPageFound, which also rebuilds the variance-summary panel.
 * Each action reads the checked rows, validates them, calls a backend subroutine and then
 * refetches the first page. Long work runs off the Swing thread and comes back to it for UI
 * changes.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.components.paging.PageableContentPane;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.EclipseLayerPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.PVRAssignToValidation;
import com.obnedor.inputs.ResolutionReasonValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validatable;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.CreditRebillController;
import com.obnedor.orderentry.LineItemSelectionDialog;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEVars;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.orderentry.ap.AutomatedDebitMemo;
import com.obnedor.queues.PVRQueue.POStatus;
import com.obnedor.queues.PVRQueue.VarianceType;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.FilterableMenuTable;
import com.obnedor.table.TableColumnDescriptor;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableColumnFactory.TableColumnType;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.table.ViewManager;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as three listeners at once: the selection listener loads notes for the highlighted row, the
 * table input listener pushes edited cells to the order, and the editability check decides which
 * cells may change. Buttons and menu items are built with this pane as their action listener, so
 * every command arrives in actionPerformed.
 */
public class ResolveVariancePane extends PageableContentPane
    implements ListSelectionListener,
               TableInputChangeListener,
               EditabilityVerifier
{
  //-----------------------------------------------------------------------
  // Instance data
  //-----------------------------------------------------------------------

  /** The initial record ID for which this window was opened
   */
  private String   initRecID;

  /** The initial payable ID for which this window was opened
   */
  private String   initPayID;
  /**
   * The vendor invoice number of initPayID.
   */
  private String   initVendorInvoice;


  /**
   * Column dict names in TableColumn ordinal order, built once by getColumns.
   * processAdditionalData relies on that order to match each fetched attribute to its column.
   */
  private EDynArray columnDicts;

  /**
   * Action buttons placed by getButtonsPanel. Each label is one of the command constants below,
   * the same strings that actionPerformed switches on.
   */
  private EButton  addNoteBtn;
  private EButton  creditRebillBtn;
  private EButton  requestDMemoBtn;
  private EButton  reasignVarBtn;

  //Constants used for popup menu options
  private static final String VIEW_ACT = "View Order";
  /**
   * These labels double as action commands. actionPerformed matches the event's command text
   * against them, so renaming one changes which handler a menu item or button reaches.
   */
  private static final String EDIT_ACT = "Edit Order";
  private static final String EDIT_PAY_ACT = "Edit Payable";
  private static final String VIEW_PAY_ACT = "View Payable";
  private static final String CREDIT_REBILL = "Credit / Rebill";
  private static final String REQUEST_DMEMO = "Create Debit Memo";
  private static final String ASSIGN_VARIANCE = "Reassign Variance";
  private static final String MANUAL_RESOLVE = "Resolve Variance Manually";
  private static final String ADD_NOTE = "Add Note";

  private ELabel totVarLabel;
  private EclipseTable varianceTable;
  /**
   * Every action button uses this as its minimum, maximum and preferred size, so the four line up
   * evenly in their 2 by 2 grid. Icons are requested at the size below and drawn above the text.
   */
  private static final Dimension  BUTTON_SIZE = new Dimension(110, 50);
  private static final float BUTTON_ICON_SIZE = 40.0f;

  //Menu selection parameters
  private static final String SHOW_ALL_LINE_ITEMS = "Display All Line Items on Payable";
  /**
   * Labels of the two view toggles in the File menu. getFilters reads the check boxes built from
   * them, and actionPerformed refetches the first page when either one fires.
   */
  private static final String SHOW_RESOLVED_ITEMS = "Show Resolved Variances";

  /**
   * Authorization keys checked inside the worker threads of handleDebitMemo and
   * handleCreditRebill. Without the key the action stops with an error message that names the key.
   */
  private static final String ALLOW_CREATE_DEBIT_MEMO_KEY = "PVRQ.CREATE.DEBIT.MEMO";
  private static final String ALLOW_CREATE_CREBILL_KEY = "PVRQ.CREATE.CREDIT.REBILL";

  /**
   * Created in createMenus and read by getFilters, so the menus must exist before the first page
   * is requested.
   */
  private ECheckBoxMenuItem showAllItemxBox;
  private ECheckBoxMenuItem showResolvedItems;
  private JPanel resolutionPanel;
  private PVRQueueNotesPane notesPanel;
  private EclipseMinimizablePane varianceDetailsPane;
  /**
   * Count of unresolved variances on the whole payable, filled by the background worker the
   * constructor starts; it holds 0 until that worker finishes. The credit/rebill and debit-memo
   * warnings compare it with the number of checked rows.
   */
  private int totalVariances;
  /**
   * Maps variance type, P/O type and resolution type ID, joined by ~, to the configured reason
   * text; e.g. a control-record row with type C, P/O type X and resolution DBM gives key C~X~DBM.
   * A missing key yields null, which parseResolutionReason treats as blank and answers with the
   * full reason dialog.
   */
  private Map<String, String> defaultResolutionReasons;
  /**
   * Order currently loaded by loadOrder and shared by getOEVars, getOrderGen, handleUpdateColumn
   * and handleCreditRebill. The paths that load it unlock it when they finish or fail.
   */
  private Ledger ledger;
  /**
   * Scroll container of the table. Its decoration is switched on while background updates run and
   * switched off again on the Swing thread afterwards.
   */
  private EclipseLayerPane tableLoadingPane;
  /**
   * File the paged query reads. getFileName returns it, and the total-variance count queries it
   * too.
   */
  private String selectionFile;

  private static final Logger LOGGER = Logger.getLogger(ResolveVariancePane.class);

  /**
   * The columns of the variance table: dict name, display name, type and
   * rendering attributes. A column's position in the table model is its
   * ordinal in this enumeration.
   */
  protected enum TableColumn implements TableColumnDescriptor
  {
    /**
     * Entries down to STATUS (ordinals 0 to 22) are visible columns. The two-argument entries
     * after them are ADDITIONAL_DATA: fetched and split out of each row, but never shown.
     * VEN_COMM_COST and PO_COST must keep ordinals 13 and 14, the literals that
     * ResolveVarianceCellNumberRenderer switches on.
     */
    SELECTED("UI.COMPONENT", "Select", 4, TableColumnType.CHECKBOX, false, true),
    /**
     * TYPE, PO_STATUS and STATUS each get their own renderer instance. It swaps stored IDs for
     * display text, or for STATUS draws an image instead.
     */
    TYPE("VARIANCE.TYPE", "Variance Type", 8, TableColumnType.READ_ONLY, new ResolveVarianceRenderer()),
    PO_STATUS("PO.STATUS", "P/O Status", 8, TableColumnType.READ_ONLY, new ResolveVarianceRenderer()),
    PO_LDID("PO.LDID", "Line #", 2),
    PO_ID("PO.ID", "P/O #", 12),
    PO_GEN("PO.GEN", "P/O Gen", 2),
    MATCH_GENS("MATCH.GENS", "Match Gens", 2),
    /**
     * Editable inputs whose changes handleUpdateColumn pushes into the order. verifyEditability
     * further blocks some of them by order prefix, variance type and resolved status.
     */
    PO_QTY("PO.QTY", "Qty/Unit", 12, TableColumnType.INPUT, true, true),
    PRD_ID("PRODUCT.ID", "Product ID", 8),
    PRD_DESC("PRD.DESC", "Product Description", 10, TableColumnType.READ_ONLY),
    PO_QTY_RCV("PO.QTY.RCV", "Recv Qty/Unit", 12, TableColumnType.INPUT, true, true),
    QTY_SHP("QTY.SHP", "Qty Shipped", 12, TableColumnType.INPUT, true, true),
    VEN_QTY("VEN.QTY", "Vendor Qty/Unit", 12, TableColumnType.INPUT, true, true),
    /**
     * All six NUMBER columns are totaled, but only Comm Cost, P/O Cost and Vendor Ext Cost are
     * editable. The trailing pair of numbers is the decimal places and the MR conversion.
     */
    VEN_COMM_COST("VEN.COMM.COST", "Comm Cost", 8, TableColumnType.NUMBER, true, true, 3, 3),
    PO_COST("PO.COST", "P/O Cost", 8, TableColumnType.NUMBER, true, true, 3, 3),
    VEN_COST("REAL.VEN.COST", "Vendor Cost", 8, TableColumnType.NUMBER, true, false, 3, 9),
    PO_UOM("PO.UOM", "P/O UOM", 8),
    VEN_UOM("VEN.UOM", "Vendor UOM", 8),
    PO_EXT_COST("PO.EXT.COST", "P/O Ext Cost", 8, TableColumnType.NUMBER, true, false, 2, 9),
    VEN_EXT_COST("VEN.EXT.COST", "Vendor Ext Cost", 8, TableColumnType.NUMBER, true, true, 2, 9),
    VAR_AMT("VAR.AMT", "Variance Amount", 8, TableColumnType.NUMBER, true, false, 2, 9),
    DEBIT_MEMO_FLG("DEB.MEMO.FLG", "Debit Memo", 8),
    /**
     * Holds 1 for a resolved variance. The renderer draws an image in place of text, and the
     * tooltips set up in initComponents put it into words.
     */
    STATUS("STATUS", "Status", 8, TableColumnType.READ_ONLY, new ResolveVarianceRenderer(), false),
    // ADDITIONAL COLUMNS
    PAY_ID("PAY.ID", "Payable #"),
    /**
     * The record ID is the key that every action sends to the backend and that the notes pane
     * loads notes for.
     */
    REC_ID("@ID", "ID"),
    RES_REASON("RES.REASON", "Resolution Reason"),
    /**
     * Marks a row resolved by credit/rebill. updateResolutionPanelUI totals such rows on their own
     * line.
     */
    CREDIT_DEBIT_FLG("CREDIT.DEBIT.FLG", ""),
    PO_TYPE("PO.TYPE", ""),
    /**
     * Quantity and cost parts of the variance, summed into the two subtotal lines of the summary
     * panel.
     */
    VAR_QTY_AMT("VAR.QTY.AMT", ""),
    VAR_COST_AMT("VAR.COST.AMT", ""),
    /**
     * Override markers read by the number renderer: subvalue 1 belongs to P/O Cost and subvalue 2
     * to Comm Cost.
     */
    OVRD_FLAGS("OVRD.FLAGS", "");

    /** The name of table column that appears in the header. */
    private String columnDisplayName;
    /** The name of the column in the subroutine configuration record. */
    private String columnDict;
    /** The GridBagLayout preferred size */
    private int prefSize;
    /** The type of column */
    private TableColumnType type;
    /** Cell renderer */
    private EclipseCellRenderer renderer;
    /**
     * Totaled and editable flags plus the number formatting, all set through the constructor chain
     * and exposed by the overriding getters below.
     */
    private boolean isTotaled;
    private boolean isEditable;
    private int decimalPlaces;
    private int mrConv;

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict The dict name of the column
     * @param columnDisplayName The name of the column that is shown on the screen.
     */
    TableColumn(String columnDict, String columnDisplayName)
    {
      // The two-argument form marks a column ADDITIONAL_DATA with zero width. Such a column is
      // fetched, but getAllColumnsPos leaves it out of the view.
      this(columnDict, columnDisplayName, 0, TableColumnType.ADDITIONAL_DATA);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict The dict name of the column
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize)
    {
      // Plain visible column: read-only, with no custom renderer, not totaled and not editable.
      this(columnDict, columnDisplayName, prefSize, TableColumnType.READ_ONLY);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict Descriptor for column definition.
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     * @param isEditable If this field is enabled/editable
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize, boolean isEditable)
    {
      // Read-only and not totaled, with only the editable flag chosen by the caller.
      this(columnDict, columnDisplayName, prefSize, TableColumnType.READ_ONLY, false, isEditable);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict Descriptor for column definition.
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     * @param type Type of column
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize, TableColumnType type)
    {
      // A given type with no renderer, not totaled.
      this(columnDict, columnDisplayName, prefSize, type, null);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict Descriptor for column definition.
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     * @param type Type of column
     * @param isTotaled True if the column values should be totaled.
     * @param isEditable If this field is enabled/editable
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize, TableColumnType type, boolean isTotaled, boolean isEditable)
    {
      // Typed column with totaled and editable flags and no custom renderer.
      this(columnDict, columnDisplayName, prefSize, type, null, isTotaled, isEditable);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict Descriptor for column definition.
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     * @param type Type of column
     * @param isTotaled True if the column values should be totaled.
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize, TableColumnType type, boolean isTotaled)
    {
      this(columnDict, columnDisplayName, prefSize, type, null, isTotaled);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict Descriptor for column definition.
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     * @param type Type of column
     * @param renderer Cell renderer
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize, TableColumnType type, EclipseCellRenderer renderer)
    {
      // Renderer-only forms default to not totaled and not editable.
      this(columnDict, columnDisplayName, prefSize, type, renderer, false);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict Descriptor for column definition.
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     * @param type Type of column
     * @param isTotaled True if the column values should be totaled.
     * @param isEditable If this field is enabled/editable
     * @param decimalPlaces Decimal places for rendering
     * @param mrConv MR Conversion code used for rendering form
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize,
                TableColumnType type, boolean isTotaled, boolean isEditable, int decimalPlaces, int mrConv)
    {
      // Numeric form: no custom renderer, with decimal places and MR conversion passed on
      // unchanged.
      this(columnDict, columnDisplayName, prefSize, type, null, isTotaled, isEditable, decimalPlaces, mrConv);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict Descriptor for column definition.
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     * @param type Type of column
     * @param renderer Cell renderer
     * @param isTotaled True if the column values should be totaled.
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize,
                TableColumnType type, EclipseCellRenderer renderer, boolean isTotaled)
    {
      this(columnDict, columnDisplayName, prefSize, type, renderer, isTotaled, false);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict Descriptor for column definition.
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     * @param type Type of column
     * @param renderer Cell renderer
     * @param isTotaled True if the column values should be totaled.
     * @param isEditable If this field is enabled/editable
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize,
                TableColumnType type, EclipseCellRenderer renderer,
                boolean isTotaled, boolean isEditable)
    {
      // Forms that omit formatting leave decimal places and MR conversion at 0.
      this(columnDict, columnDisplayName, prefSize, type, renderer, isTotaled, isEditable, 0, 0);
    }

    /**
     * Constructs a new table column with the specified parameters.
     *
     * @param columnDict Descriptor for column definition.
     * @param columnDisplayName The name of the column that is shown on the screen.
     * @param prefSize Preferred size
     * @param type Type of column
     * @param renderer Cell renderer
     * @param isTotaled True if the column values should be totaled.
     * @param isEditable If this field is enabled/editable
     * @param decimalPlaces Decimal places for rendering
     * @param mrConv MR Conversion code used for rendering form
     */
    TableColumn(String columnDict, String columnDisplayName, int prefSize,
                TableColumnType type, EclipseCellRenderer renderer,
                boolean isTotaled, boolean isEditable, int decimalPlaces, int mrConv)
    {
      // Every other constructor ends in this one, so these assignments are the only place the
      // fields get their values.
      this.columnDict = columnDict;
      this.columnDisplayName = columnDisplayName;
      this.prefSize = prefSize;
      this.type = type;
      this.renderer = renderer;
      this.isTotaled = isTotaled;
      this.isEditable = isEditable;
      this.decimalPlaces = decimalPlaces;
      this.mrConv = mrConv;
    }

    /**
     * This method facilitates the conversion from a table model index
     * to a TableColumn enum.
     * @param modCol The model column position
     * @return The TableColumn enum associated with that index
     */
    public static TableColumn indexToColumn(int modCol)
    {
      // Model index equals ordinal, so index 13 gives VEN_COMM_COST. An index outside 0 to 30
      // throws ArrayIndexOutOfBoundsException.
      return values()[modCol];
    }

    /**
     * Gets the column's dict name.
     * @return The column's dict name.
     */
    public String getDict()
    {
      return columnDict;
    }

    /**
     * @return The name of the column that will be displayed to the user
     */
    public String getDisplayName()
    {
      return columnDisplayName;
    }

    /**
     * Retrieves the column's table model/view position.
     * @return The column's position
     */
    public int pos()
    {
      // Table model position. Every column lookup in this pane and its renderers goes through the
      // ordinal.
      return this.ordinal();
    }

    /**
     * Calculates the dynamic array of column dict names used to
     * retrieve the table records.
     * @return A dynamic array of column names.
     */
    public static EDynArray getColumnDicts()
    {
      // Appends each constant's dict in ordinal order, so attribute n of a fetched row belongs to
      // the column with ordinal n-1.
      EDynArray dicts = new EDynArray();
      for (TableColumn c : values()) {
        if (!c.name().isEmpty()) {
          dicts.append(c.getDict());
        }
      }

      return dicts;
    }

    @Override
    public int getPrefSize()
    {
      return prefSize;
    }

    @Override
    public TableColumnType getType()
    {
      return type;
    }

    @Override
    public boolean isEditable()
    {
      return isEditable;
    }

    @Override
    public boolean isMultiLine()
    {
      return false;
    }

    @Override
    public boolean isTotaled()
    {
      return isTotaled;
    }

    @Override
    public EclipseCellRenderer getRenderer()
    {
      return renderer;
    }

    /**
     * Collects the ordinals of the non-ADDITIONAL_DATA columns into a full-length array, then
     * trims it. With 23 visible constants ahead of 8 additional ones, it returns 0 to 22, and
     * copyOf cuts the 31-slot array down to 23.
     */
    public static int[] getAllColumnsPos()
    {
      TableColumn[] vals = values();
      int[] cols = new int[vals.length];
      int c = 0;
      for (int i = 0; i < vals.length; i++) {
        if (vals[i].type != TableColumnType.ADDITIONAL_DATA) {
          cols[c++] = vals[i].pos();
        }
      }

      cols = Arrays.copyOf(cols, c);
      return cols;
    }

    @Override
    public boolean nullsAllowed()
    {
      return true;
    }

    @Override
    public int getDecimalPlaces()
    {
      return decimalPlaces;
    }

    @Override
    public int getMrConv()
    {
      return mrConv;
    }

    @Override
    public Validation getValidation()
    {
      // No per-column validation: edited values go straight from inputValueChanged to
      // handleUpdateColumn.
      return null;
    }

  }

  /**
   * Keeps the record ID and takes the payable ID from its third ~-separated field; e.g. record ID
   * a~b~c.1 gives payable c.1. The worker then counts open variances and loads the default reasons
   * off the Swing thread, so both fields may still be empty when the window first shows.
   */
  public ResolveVariancePane(final String recordID, String initVendorInvoice, String selectionFile)
  {
    this.initRecID = recordID;
    this.initPayID = Tools.field(recordID, "~", 3);
    this.initVendorInvoice = initVendorInvoice;
    this.selectionFile = selectionFile;

    EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>() {
      @Override
      protected Void run()
      {
        totalVariances = getTotalVariancesInPayable();
        
        // Attributes 4, 5, 7 and 8 of the control record are read as parallel lists of variance
        // type, P/O type, reason and resolution type. The loop walks them by position.
        EDynArray defaultValues = Tools.readControlRecord("EDI.POVAR.CHECK");
        EDynArray varianceTypes = defaultValues.raise(4, 1);
        EDynArray poTypes = defaultValues.raise(5, 1);
        EDynArray resolutionReasons = defaultValues.raise(7, 1);
        EDynArray resolutionTypes = defaultValues.raise(8, 1);
        defaultResolutionReasons = new HashMap<>();

        // The loop runs once per variance type entry and makes one key per row. A later row with
        // the same three parts overwrites an earlier one.
        for (int row = 1; row <= varianceTypes.dcount(); row++) {
          String varianceID = varianceTypes.toString(row);
          String poTypeID = poTypes.toString(row);
          String resolutionID = resolutionReasons.toString(row);
          String resolutionType = resolutionTypes.toString(row);
          defaultResolutionReasons.put(varianceID + "~" + poTypeID + "~" + resolutionType, resolutionID);
        }

        return null;
      }
    });

  }

  /**
   * Asks the paging subroutine for records on the whole payable with status blank or 0, then reads
   * only the count from argument 7, so resolved variances are not counted. A backend error message
   * is shown and logged, but the count already read is still returned. An exception leaves the
   * result at 0.
   */
  private int getTotalVariancesInPayable()
  {
    int totalCt = 0;
    EclipseSubroutine subr = new EclipseSubroutine("RET.GET.PAGE.RECORDS", 10);
    try {
      EDynArray filters = new EDynArray();
      filters.append(equalsStringFilter(TableColumn.PAY_ID.getDict(), initPayID));

      EDynArray statusFilter = orFilter(equalsStringFilter(PVRQueue.Columns.STATUS.getDict(), ""),
          equalsStringFilter(PVRQueue.Columns.STATUS.getDict(), "0"));

      filters.append(statusFilter);

      subr.setArg(0, getFileName());
      subr.setArg(1, TableColumn.REC_ID.getDict());
      subr.setArg(2, filters);
      subr.setArg(4, 0);
      subr.setArg(5, 1);
      subr.call();

      totalCt = Tools.uniInt(subr.getArg(7));
      String errMsg = subr.getArg(9);
      if (!StringUtils.isEmpty(errMsg)) {
        EclipseOptionPane.showErrorMessage("getDataError", getDialogParent(), errMsg, "Error retrieving data");
        LOGGER.error("Error calling SQL.GET.PAGE.RECORDS: " + errMsg);
      }

    }catch (Exception e) {
      LOGGER.error("Error calling SQL.GET.PAGE.RECORDS", e);
    }
    return totalCt;
  }

  @Override
  public String getTitle()
  {
    return "Resolve Variance -  " + initPayID + " -  " + initVendorInvoice;
  }

  /**
   * Components are built first, because setupLayout places the table container, resolution panel
   * and buttons that initComponents creates.
   */
  @Override
  public void initContent()
  {
    initComponents();
    setupLayout();
  }

  /**
   * Instantiates each of the interface's components.
   */
  private void initComponents()
  {
    // Descriptors become table columns in ordinal order, so the array index of each column equals
    // its pos().
    EclipseTableColumn[] colsVariance = TableColumnFactory.parseColumnDescriptors(TableColumn.values());
    // The two cost columns swap in the override-aware renderer. It shows three decimals with
    // grouping and paints the marker taken from OVRD_FLAGS.
    colsVariance[TableColumn.VEN_COMM_COST.pos()].setCellRenderer(new ResolveVarianceCellNumberRenderer(3, 3, true, true));
    colsVariance[TableColumn.PO_COST.pos()].setCellRenderer(new ResolveVarianceCellNumberRenderer(3, 3, true, true));

    // The status tooltip defaults to Not Resolved and switches to Resolved when the cell value is
    // exactly 1.
    EToolTipCondition condition = new EToolTipCondition("unResolved");
    condition.setToolTipDefaultValue("Not Resolved");
    colsVariance[TableColumn.STATUS.pos()].addToolTipCondition(condition);
    condition = new EToolTipCondition("resolved");
    condition.setToolTipOnExactMatch("1", "Resolved");
    colsVariance[TableColumn.STATUS.pos()].addToolTipCondition(condition);

    // One view that lists only the visible columns. The ADDITIONAL_DATA columns stay in the model
    // but never appear on screen.
    TableView[] views = new TableView[1];
    int allCols[] = TableColumn.getAllColumnsPos();
    views[0] = new TableView("All columns", allCols);

    ViewManager viewManager = new DefaultViewManager(colsVariance, views, getDialogParent());
    varianceTable = new EclipseTable(viewManager, false, true, true);
    varianceTable.addTableInputChangeListener(this);
    varianceTable.setEditabilityVerifier(this);
    // Single selection: viewEditOrder and the notes pane act on the one highlighted row, while the
    // multi-row actions use the Select check boxes instead.
    varianceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    varianceTable.getSelectionModel().addListSelectionListener(this);
    setPopupMenuItems(varianceTable);

    // The table's scroll container is a layer pane. The handlers turn its decoration on and off
    // while background work runs.
    tableLoadingPane = (EclipseLayerPane) getScrollContainer(varianceTable);

    // All four buttons share the same setup: icon above the centred text, a fixed size, and this
    // pane as listener.
    creditRebillBtn = new EButton("credRebilBtn", CREDIT_REBILL, 'R', this);
    creditRebillBtn.setIcon(EclipseIcon.AR.getImage(BUTTON_ICON_SIZE));
    creditRebillBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
    creditRebillBtn.setHorizontalTextPosition(SwingConstants.CENTER);
    creditRebillBtn.setMinimumSize(BUTTON_SIZE);
    creditRebillBtn.setMaximumSize(BUTTON_SIZE);
    creditRebillBtn.setPreferredSize(BUTTON_SIZE);

    requestDMemoBtn = new EButton("requestDMemoBtn", REQUEST_DMEMO, 'D', this);
    requestDMemoBtn.setIcon(EclipseIcon.EMAIL.getImage(BUTTON_ICON_SIZE));
    requestDMemoBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
    requestDMemoBtn.setHorizontalTextPosition(SwingConstants.CENTER);
    requestDMemoBtn.setMinimumSize(BUTTON_SIZE);
    requestDMemoBtn.setMaximumSize(BUTTON_SIZE);
    requestDMemoBtn.setPreferredSize(BUTTON_SIZE);

    reasignVarBtn = new EButton("reasignVarBtn", ASSIGN_VARIANCE, 'A', this);
    reasignVarBtn.setIcon(EclipseIcon.USER.getImage(BUTTON_ICON_SIZE));
    reasignVarBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
    reasignVarBtn.setHorizontalTextPosition(SwingConstants.CENTER);
    reasignVarBtn.setMinimumSize(BUTTON_SIZE);
    reasignVarBtn.setMaximumSize(BUTTON_SIZE);
    reasignVarBtn.setPreferredSize(BUTTON_SIZE);

    addNoteBtn = new EButton("addNoteBtn", ADD_NOTE, 'N', this);
    addNoteBtn.setIcon(EclipseIcon.EDIT_PENCIL.getImage(BUTTON_ICON_SIZE));
    addNoteBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
    addNoteBtn.setHorizontalTextPosition(SwingConstants.CENTER);
    addNoteBtn.setMinimumSize(BUTTON_SIZE);
    addNoteBtn.setMaximumSize(BUTTON_SIZE);
    addNoteBtn.setPreferredSize(BUTTON_SIZE);

    resolutionPanel = new JPanel(new GridBagLayout());
  }

  /**
   * Creates edit popup menu items for the supplied table.
   * @param table The table to have edit menu items added.
   */
  private void setPopupMenuItems(EclipseTable table)
  {
    // Right-click Order submenu offering the same four view and edit commands as the Order menu.
    // createMenuItem routes each item to actionPerformed.
    EMenu m = new EMenu("Order");
    m.add(createMenuItem(VIEW_ACT));
    m.add(createMenuItem(EDIT_ACT));
    m.add(createMenuItem(EDIT_PAY_ACT));
    m.add(createMenuItem(VIEW_PAY_ACT));

    table.addPopupItem(m);
  }

  /**
   * Creates a new menu item with the supplied name and sets
   * this pane as its action listener and parent pane.
   * @param name The name of the menu item.
   * @return Constructed menu item
   */
  private EMenuItem createMenuItem(String name)
  {
    EMenuItem item = new EMenuItem(name);
    item.setParentPane(this);
    item.addActionListener(this);
    return item;
  }

  /**
   * Setup the form layout
   */
  private void setupLayout()
  {
    // Two grid rows. The table, with the collapsible details pane to its east, gets 80% of the
    // extra height. The notes pane and button grid share the rest, split 3 to 1 in width.
    setLayout(new BorderLayout());
    JPanel inputPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();

    int row = 0;
    gc.gridx = 0;
    gc.gridy = row;
    gc.weightx = 1;
    gc.weighty = 0.8;
    gc.fill = GridBagConstraints.BOTH;
    gc.gridwidth = 2;

    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add(tableLoadingPane, BorderLayout.CENTER);

    // The details pane starts collapsed. Its minimum size is taken from the resolution panel
    // before updateResolutionPanelUI has filled it.
    varianceDetailsPane = new EclipseMinimizablePane(new BorderLayout(), "Variance Details", EclipseMinimizablePane.Direction.RIGHT, 20, 10);
    varianceDetailsPane.add(resolutionPanel, BorderLayout.CENTER);
    varianceDetailsPane.setMinimumSize(resolutionPanel.getPreferredSize());
    varianceDetailsPane.collapse();

    topPanel.add(varianceDetailsPane, BorderLayout.EAST);
    topPanel.setBackground(Color.RED);
    inputPanel.add(topPanel, gc);

    ++row;
    gc.anchor = GridBagConstraints.NORTH;
    gc.gridwidth = 1;
    gc.gridy = row;
    gc.weighty = 0.2;
    gc.weightx = 0.75;

    // The notes pane opens on the initial record; valueChanged reloads it for each newly
    // highlighted row.
    notesPanel = new PVRQueueNotesPane(getDialogParent(), initRecID);

    inputPanel.add(notesPanel, gc);

    gc.gridx++;
    gc.weightx = 0.25;
    gc.insets = new Insets(0, 0, 0, 0);

    JPanel buttonsPanel = getButtonsPanel();
    inputPanel.add(buttonsPanel, gc);
    add(inputPanel, BorderLayout.CENTER);
  }

  /**
   * Create a label of formated variance amount
   * @param helpID The help screen id
   * @param amount Amount to include in the label
   */
  private JLabel createVarianceAmountLabel(String helpID, long amount)
  {
    // The stored amount goes through oconvMR with conversion 9, is parsed to a double, and is
    // formatted with grouping and two decimals; e.g. a converted value of 1234.5 shows as
    // 1,234.50. The label is right-aligned, bold and one point larger.
    DecimalFormat df = new DecimalFormat("#,##0.00");
    ELabel varianceAmt = new ELabel(helpID, "" + df.format(Tools.uniDouble(Tools.oconvMR(amount, 9))));
    float size = varianceAmt.getFont().getSize2D();

    //Variance amount
    varianceAmt.setHorizontalTextPosition(SwingConstants.RIGHT);
    varianceAmt.setHorizontalAlignment(SwingConstants.RIGHT);
    varianceAmt.setFont(varianceAmt.getFont().deriveFont(size + 1).deriveFont(Font.BOLD));
    varianceAmt.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    return varianceAmt;
  }

  /**
   * Wraps an amount label in a raised etched border at a fixed 125 by 25, so all amount cells line
   * up in the summary grid.
   */
  private JPanel createBorderPanel(JComponent content)
  {
    JPanel fieldVariancePanel = new JPanel(new BorderLayout());
    fieldVariancePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    fieldVariancePanel.add(content, BorderLayout.CENTER);
    fieldVariancePanel.setPreferredSize(new Dimension(125, 25));
    fieldVariancePanel.setMinimumSize(new Dimension(125, 25));
    return fieldVariancePanel;
  }

  /**
   * Rebuilds the Variance Details panel from the rows now in the table. It shows one line per
   * variance type, the quantity, cost and total subtotals, one line per non-zero resolution kind,
   * and the remainder. It touches Swing components, and every caller shown schedules it on the
   * Swing thread after the table changes.
   */
  private void updateResolutionPanelUI() {

    resolutionPanel.removeAll();
    totVarLabel = new ELabel("","<html><b>Total Variance</b></html>", SwingConstants.RIGHT);

    GridBagConstraints gc = new GridBagConstraints();
    gc.insets = new Insets(2, 2, 2, 2);
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.BOTH;

    // gridx RELATIVE places the label, the sign and the amount left to right in each row. gridy is
    // increased before each row, so the first line sits at row 1.
    gc.gridx = -1;
    gc.gridy = 0;
    gc.gridwidth = 1;

    //Each variance type
    Map<String, Long> typesAmtMap = getVarianceTypesAmountMap();
    long totAmt = 0;
    // The total is the sum of the per-type sums, so it covers every row in the table, including
    // resolved rows when they are shown.
    for (String varType: typesAmtMap.keySet()) {
      long varAmt = typesAmtMap.get(varType).longValue();
      totAmt += varAmt;
      ++gc.gridy;
      resolutionPanel.add(new ELabel("headerVarLabel" + varType, varType + " Type Variance", SwingConstants.RIGHT), gc);
      resolutionPanel.add(new JLabel("+"), gc);
      resolutionPanel.add(createBorderPanel(createVarianceAmountLabel(varType + "Amount", varAmt)), gc);
    }

    int rows = varianceTable.getRowCount();
    long debitMemoAmt = 0;
    long creditRebillAmt = 0;
    long otherResolvedAmt = 0;

    long totalQtyAmt = 0;
    long totalCostAmt = 0;

    // Each row's amount counts under one heading only: debit memo first, then credit/rebill, then
    // any other resolved row. A row that has a debit memo and is also resolved counts only as
    // debit memo.
    for (int row = 0; row < rows; row++) {
      boolean isDebitMemoPaid = Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.DEBIT_MEMO_FLG.pos()));
      boolean isCreditRebillRes = Tools.uniBoolean(varianceTable.getAdditionalData(TableColumn.CREDIT_DEBIT_FLG, row));
      boolean isResolved = Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.STATUS.pos()));
      long currVarAmt = Tools.uniLong(varianceTable.getIDValueAt(row, TableColumn.VAR_AMT.pos()));
      long currQtyAmt = Tools.uniLong(varianceTable.getAdditionalData(TableColumn.VAR_QTY_AMT, row));
      totalQtyAmt += currQtyAmt;
      long currCostAmt = Tools.uniLong(varianceTable.getAdditionalData(TableColumn.VAR_COST_AMT, row));
      totalCostAmt += currCostAmt;

      if (isDebitMemoPaid) {
        debitMemoAmt += currVarAmt;
      }
      else if (isCreditRebillRes) {
        creditRebillAmt += currVarAmt;
      }
      else if (isResolved) {
        otherResolvedAmt += currVarAmt;
      }
    }

    ++gc.gridy;
    resolutionPanel.add(new ELabel("", "<html><i>Subtotal Quantity Variance</i></html>", SwingConstants.RIGHT), gc);
    resolutionPanel.add(new JLabel("="), gc);
    resolutionPanel.add(createBorderPanel(createVarianceAmountLabel("totalAmount", totalQtyAmt)), gc);

    ++gc.gridy;
    resolutionPanel.add(new ELabel("", "<html><i>Subtotal Cost Variance</i></html>", SwingConstants.RIGHT), gc);
    resolutionPanel.add(new JLabel("="), gc);
    resolutionPanel.add(createBorderPanel(createVarianceAmountLabel("totalAmount", totalCostAmt)), gc);

    ++gc.gridy;
    resolutionPanel.add(totVarLabel, gc);
    resolutionPanel.add(new JLabel("="), gc);
    resolutionPanel.add(createBorderPanel(createVarianceAmountLabel("totalAmount", totAmt)), gc);

    // Each deduction line appears only when its sum is positive.
    if (debitMemoAmt > 0) {
      ++gc.gridy;
      resolutionPanel.add(new ELabel("", "Debit Memo Resolved Amount", SwingConstants.RIGHT), gc);
      resolutionPanel.add(new JLabel("="), gc);
      resolutionPanel.add(createBorderPanel(createVarianceAmountLabel("debitMemoAmount", debitMemoAmt)), gc);
    }

    if (creditRebillAmt > 0) {
      ++gc.gridy;
      resolutionPanel.add(new ELabel("", "Credit/Rebill Resolved Amount", SwingConstants.RIGHT), gc);
      resolutionPanel.add(new JLabel("="), gc);
      resolutionPanel.add(createBorderPanel(createVarianceAmountLabel("creditRebillAmount", creditRebillAmt)), gc);
    }

    if (otherResolvedAmt > 0) {
      ++gc.gridy;
      resolutionPanel.add(new ELabel("", "Manual Resolved Amount", SwingConstants.RIGHT), gc);
      resolutionPanel.add(new JLabel("="), gc);
      resolutionPanel.add(createBorderPanel(createVarianceAmountLabel("manualResolveAmount", otherResolvedAmt)), gc);
    }

    // Remaining Variance shows only when some deduction exists. E.g. a total of 100 with a debit
    // memo of 40 and a manual resolution of 60 leaves 0. That adds the green check and Resolved,
    // spanning all three columns.
    long deductions = debitMemoAmt + creditRebillAmt + otherResolvedAmt;
    long remainingAmt = totAmt - deductions;
    if (remainingAmt != totAmt) {
      ++gc.gridy;
      resolutionPanel.add(new ELabel("", "Remaining Variance", SwingConstants.RIGHT), gc);
      resolutionPanel.add(new JLabel("="), gc);

      resolutionPanel.add(createBorderPanel(createVarianceAmountLabel("remainingVarianceAmount", remainingAmt)), gc);

      if (remainingAmt == 0) {
        ImageIcon resolvedIcon = ImageLoader.getImageIcon("green_check_mark.png");
        ELabel resolvedIconLabel = new ELabel("resolveIcon", resolvedIcon);
        float size = resolvedIconLabel.getFont().getSize2D();

        ELabel resolvedMsgLabel = new ELabel("", " Resolved");
        resolvedMsgLabel.setFont(resolvedMsgLabel.getFont().deriveFont(size + 2));

        JPanel resolvedPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        resolvedPanel.setPreferredSize(new Dimension(250, 50));
        resolvedPanel.setMinimumSize(new Dimension(250, 50));
        resolvedPanel.add(resolvedIconLabel);
        resolvedPanel.add(resolvedMsgLabel);

        ++gc.gridy;
        gc.gridwidth = 3;
        resolutionPanel.add(resolvedPanel, gc);
      }
    }
    resolutionPanel.repaint();
  }

  /**
   * Group variance types and the total amount associated with it.
   * @return Variance types amount map
   */
  private Map<String, Long> getVarianceTypesAmountMap()
  {
    // Groups rows by display string when the type ID is known, and by the raw ID otherwise, adding
    // each row's VAR_AMT. Two rows of one type with 5 and 7 give that type 12.
    Map<String, Long> typesAmtMap = new HashMap<>();
    int rows = varianceTable.getRowCount();
    for (int row = 0; row < rows; row++) {
      String varType = varianceTable.getIDValueAt(row, TableColumn.TYPE.pos());
      VarianceType type = VarianceType.findByID(varType);
      if (type != null) {
        varType = type.getDisplayString();
      }

      long varAmt = Tools.uniLong(varianceTable.getIDValueAt(row, TableColumn.VAR_AMT.pos()));
      if (typesAmtMap.containsKey(varType)) {
        long currTotAmt = typesAmtMap.get(varType).longValue();
        varAmt += currTotAmt;
      }
      typesAmtMap.put(varType, varAmt);
    }
    return typesAmtMap;
  }

  /**
   * 2 by 2 grid: Reassign and Debit Memo on the first row, Add Note and Credit/Rebill on the
   * second. RELATIVE gridx fills each row left to right, and weights of 1 stretch the buttons
   * evenly.
   */
  private JPanel getButtonsPanel()
  {
    JPanel inputPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();

    int row = 0;
    gc.gridx = -1;
    gc.insets = new Insets(2, 2, 0, 2);
    gc.gridy = row;
    gc.anchor = GridBagConstraints.CENTER;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.fill = GridBagConstraints.BOTH;
    inputPanel.add(reasignVarBtn, gc);

    inputPanel.add(requestDMemoBtn, gc);

    gc.gridy = ++row;
    inputPanel.add(addNoteBtn, gc);

    inputPanel.add(creditRebillBtn, gc);

    return inputPanel;
  }

  @Override
  protected EMenu[] createMenus()
  {
    // The File menu holds the two view toggles and the resolve actions. Resolve Variance Manually
    // is added only for users with the PVRQ.ALLOW.MANUAL.RESOLVE key, and no button or popup
    // offers that command.
    EMenu[] menus = new EMenu[2];

    menus[0] = new EMenu("File", 'F', this, this);
    // Both toggles start unchecked, so the first load shows only the open variances of the initial
    // record.
    showAllItemxBox = menus[0].addCheckBoxItem(SHOW_ALL_LINE_ITEMS, SHOW_ALL_LINE_ITEMS, 'I', KeyEvent.VK_I, this, false, false);
    showResolvedItems = menus[0].addCheckBoxItem(SHOW_RESOLVED_ITEMS, SHOW_RESOLVED_ITEMS, 'S', KeyEvent.VK_S, this, false, false);
    menus[0].addSeparator();
    menus[0].addItem(CREDIT_REBILL, 'R', KeyEvent.VK_R, this);
    menus[0].addItem(REQUEST_DMEMO, 'D', KeyEvent.VK_D, this);
    menus[0].addItem(ASSIGN_VARIANCE, 'A', KeyEvent.VK_A, this);
    if (Authorization.checkKey("PVRQ.ALLOW.MANUAL.RESOLVE")) {
      menus[0].addItem(MANUAL_RESOLVE, 'M', KeyEvent.VK_M, this);
    }
    menus[0].addItem(ADD_NOTE, 'N', KeyEvent.VK_N, this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Order", 'O', this, this);
    menus[1].addItem(VIEW_ACT, 'W', KeyEvent.VK_W, false, false);
    menus[1].addItem(EDIT_ACT, 'E', KeyEvent.VK_E,  false, false);
    menus[1].addSeparator();
    menus[1].addItem(EDIT_PAY_ACT, 'Y', KeyEvent.VK_Y,  false, false);
    menus[1].addItem(VIEW_PAY_ACT, 'B', KeyEvent.VK_B,  false, false);

    return menus;
  }

  @Override
  public EDynArray getColumns()
  {
    // Built lazily and cached. The order must match the ordinals, because processAdditionalData
    // indexes it by position.
    if(columnDicts == null) {
      columnDicts = TableColumn.getColumnDicts();
    }
    return  columnDicts;
  }

  @Override
  public EDynArray getFilters()
  {
    // With Display All checked, the query covers every variance on the payable; otherwise it
    // covers only the initial record. Status blank or 0 is always included, and status 1 is OR-ed
    // in when resolved items are shown.
    EDynArray filters = new EDynArray();
    if (showAllItemxBox.isSelected()) {
      filters.append(equalsStringFilter(TableColumn.PAY_ID.getDict(), initPayID));
    }
    else {
      filters.append(equalsStringFilter(TableColumn.REC_ID.getDict(), initRecID));
    }

    EDynArray statusFilter = orFilter(equalsStringFilter(PVRQueue.Columns.STATUS.getDict(), ""),
        equalsStringFilter(PVRQueue.Columns.STATUS.getDict(), "0"));

    if (showResolvedItems.isSelected()) {
      EDynArray resolvedStatusFilter = equalsStringFilter(PVRQueue.Columns.STATUS.getDict(), "1");
      statusFilter = orFilter(statusFilter, resolvedStatusFilter);
    }

    filters.append(statusFilter);
    return filters;
  }

  @Override
  public EclipseTable getSelectTable()
  {
    return varianceTable;
  }

  @Override
  public String getFileName()
  {
    return selectionFile;
  }

  @Override
  public String getAdditionalDataSubr()
  {
    return null;
  }

  @Override
  public void dataPageFound(Object source, EDynArray data)
  {
    // For a non-empty page, the hidden columns are split out and passed as keys and values. keySet
    // and values of the same unmodified HashMap iterate in the same order, so each key lines up
    // with its column data. An empty page also clears the notes pane.
    if (data.dcount() > 0) {
      Map<TableColumn, EDynArray> addlData = processAdditionalData(data);
      varianceTable.setData(data, true, addlData.keySet().toArray(), addlData.values().toArray());
      varianceTable.selectCellAt(0, 0);
    }
    else {
      varianceTable.setData(data, true);
      notesPanel.clearNotes();
    }

    // A single variance is pre-checked, so the actions can run on it without the user ticking its
    // box.
    if (data.dcount() == 1) {
      varianceTable.setIDValueAt(1, 0, TableColumn.SELECTED.pos(), false);
      varianceTable.selectCellAt(0, 0);
    }

    // The summary panel is rebuilt later on the Swing thread, once the table holds the new data.
    EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker<Void>() {
      @Override
      protected Void run()
      {
        updateResolutionPanelUI();
        return null;
      }
    });

  }

  /**
   * Extracts the additional data columns from the subroutine return data.
   * @param tableData Data from subroutine
   */
  private Map<TableColumn, EDynArray> processAdditionalData(EDynArray tableData)
  {
    // Transposes rows into one array per column: for each row n, attribute c+1 of that row goes
    // into slot n of column c. Only the ADDITIONAL_DATA columns are kept, picked by ordinal.
    Map<TableColumn, EDynArray> addlData = new HashMap<>();
    EDynArray[] colData = new EDynArray[getColumns().dcount()];

    for (int row = 1; row <= tableData.dcount(); row++) {
      EDynArray rowData = tableData.get(row);
      for (int col = 0; col < colData.length; col++) {
        if (colData[col] == null) {
          colData[col] = new EDynArray();
        }
        colData[col].set(row, rowData.get(1, col + 1));
      }
    }

    for (TableColumn column : TableColumn.values()) {
      if (column.getType() == TableColumnType.ADDITIONAL_DATA) {
        EDynArray value = colData[column.pos()];
        addlData.put(column, value);
      }
    }

    return addlData;
  }

  @Override
  public void frameOpened(EclipseFrameEvent evt)
  {
    // The first fetch happens when the window opens, after createMenus has built the toggles that
    // getFilters reads.
    getFirstPageData();
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    // A button whose text equals a toggle's label clicks that menu item instead of handling the
    // command. The check box state flips, and its own event then reloads the page. All other
    // commands are routed by their text, so the label constants must stay in step with the switch.
    String command = Tools.uniString(evt.getActionCommand());
    Object source = evt.getSource();
    if (source instanceof EButton && ((EButton) source).getText().equals(SHOW_ALL_LINE_ITEMS)) {
      //hack to control the selected checkbox menu items instead of toggle
      showAllItemxBox.doClick();
      return;
    }

    if (source instanceof EButton && ((EButton) source).getText().equals(SHOW_RESOLVED_ITEMS)) {
      showResolvedItems.doClick();
      return;
    }

    switch (command) {

      case "Exit":
        closeWindow();
        break;

      case ADD_NOTE:
        handleAddNote();
        break;

      case ASSIGN_VARIANCE:
        handleAssignVariance();
        break;

      // Either toggle changing refetches page one, with filters rebuilt from the new check box
      // states.
      case SHOW_ALL_LINE_ITEMS:
        getFirstPageData();
        break;

      case SHOW_RESOLVED_ITEMS:
        getFirstPageData();
        break;

      case REQUEST_DMEMO: //Create Debit Memo
        handleDebitMemo();
        break;

      case CREDIT_REBILL:
        handleCreditRebill();
        break;

      case VIEW_ACT:
        viewEditOrder(true);
        break;

      case EDIT_ACT:
        viewEditOrder(false);
        break;

      case EDIT_PAY_ACT:
        editPayable(false);
        break;

      case VIEW_PAY_ACT:
        editPayable(true);
        break;

      case MANUAL_RESOLVE:
        resolveManually();
        break;

      default:
        break;
    }
  }

  /**
   * @see TableInputChangeListener
   * @param evt Input change event
   */
  public void inputValueChanged(final TableInputChangeEvent evt)
  {
    // Writes the edit back on a worker thread while the loading decoration shows. If
    // handleUpdateColumn reports failure, the old ID is put back into the cell on the Swing
    // thread. The decoration is cleared either way.
    final int col = evt.getColumn();
    final int row = evt.getRow();

    tableLoadingPane.showDecoration(true);
    EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>() {
      @Override
      protected Void run() {

        final boolean success = handleUpdateColumn(TableColumn.indexToColumn(col), row, evt.getNewID(), evt.getOldID());

        EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker<Void>() {
          @Override
          protected Void run()
          {
            if (!success) {
              varianceTable.setValueAtAbsolute(evt.getOldID(), row, col, false);
            }

            tableLoadingPane.showDecoration(false);
            return null;
          }
        });

        return null;
      }
    });
  }

  /**
   * Updates the column in the ledger detail in ledger.
   * @param col Table column
   * @param row Table row
   * @param newValue New Value
   * @param oldValue Old Value
   * @return True if no issues occurred, false otherwise.
   */
  private boolean handleUpdateColumn(TableColumn col, int row, String newValue, String oldValue)
  {
    // Loads the order, checks locks and closed periods, then drives the ledger-update subroutine
    // for the edited line. Columns not named in the switch return true without touching the order.
    // A column left with no view column ID, such as Comm Cost on a P/O not starting with S, falls
    // through to false, so the edit is reverted.
    int viewColumnID;
    // Update type 1 sends the new value together with the view column, two flags and the old
    // value. Type 2, used for P/O quantity, sends only the new value.
    int upd_type = 1;
    String OID = varianceTable.getIDValueAt(row, TableColumn.PO_ID.pos());
    EDynArray recordID = varianceTable.getAdditionalData(TableColumn.REC_ID, row);

    String viewID = "PO.VARIANCE";
    viewColumnID = -1;
    boolean isDirect = false;
    // P/O numbers starting with S use the direct view, whose column IDs differ for P/O cost,
    // vendor extended cost and vendor UOM. Comm cost is written only for direct orders.
    if (OID.startsWith("S")) {
      isDirect = true;
      viewID = "PO.VARIANCE.DIRECT";
    }

    switch (col) {
      case PO_QTY:
        upd_type = 2;
        viewColumnID = 1;
        break;

      case PO_COST:
        if (isDirect) {
          viewColumnID = 6;
        }
        else {
          viewColumnID = 5;
        }
        break;

      case PO_QTY_RCV:
        viewColumnID = 3;
        break;

      case QTY_SHP:
        viewColumnID = 3;
        break;

      case VEN_EXT_COST:
        if (isDirect) {
          viewColumnID = 11;
        }
        else {
          viewColumnID = 10;
        }
        // The vendor extended cost is passed through oconvMR 9 and then iconvMR 2 before it is
        // sent, the same pair handleDebitMemo applies to variance amounts.
        newValue = Tools.iconvMR(Tools.oconvMR(newValue, 9),2);
        break;

      case VEN_UOM:
        if (isDirect) {
          viewColumnID = 9;
        }
        else {
          viewColumnID = 8;
        }
        break;

      case VEN_QTY:
        viewColumnID = 4;
        break;

      case VEN_COMM_COST:
        if (isDirect) {
          viewColumnID = 5;
        }
        break;

      //Other columns need no ledger update
      default:
        return true;
    }

    // loadOrder fills ledger, and each later failure unlocks it before returning false.
    if (viewColumnID != -1 && loadOrder(row)) {

      // A lock on the payable's order blocks the update.
      if (RecordLock.isRecordLocked("LEDGER", Tools.field(initPayID, ".", 1), false)) {
        EclipseOptionPane.showErrorMessage("errLoadingOrder", getDialogParent(),
            "Payable " + initPayID + " is currently being edited. Cannot update PO.");
        ledger.unlock();
        return false;
      }

      // Three posting-period checks follow, in order: the order's own GL date, then for direct
      // orders the GL date of the row's P/O generation, then the payable's GL date read straight
      // from its LEDGER record.
      if (!GLAuto.checkGLPost(ledger.getField(Ledger.GL_DATE), ledger.getID())) {
        String err_msg = "Cannot update, order is in a closed period.";
        EclipseOptionPane.showErrorMessage("orderClosedPeriod",
            this, err_msg);
        ledger.unlock();
        return false;
      }

      if (isDirect) {
        String poGLDate = ledger.getField(Ledger.GL_DATE, Tools.uniInt(varianceTable.getIDValueAt(row, TableColumn.PO_GEN.pos())));
        if (!GLAuto.checkGLPost(poGLDate, ledger.getID())) {
          String err_msg = "Cannot update, PO side of the order is in a closed period.";
          EclipseOptionPane.showErrorMessage("orderClosedPeriod",
              this, err_msg);
          ledger.unlock();
          return false;
        }
      }

      String ap_oid = Tools.field(initPayID, ".", 1);
      String checkDate = Tools.readRecord("LEDGER", ap_oid, Ledger.GL_DATE).toString();
      if (!GLAuto.checkGLPost(checkDate, ap_oid)) {
        String err_msg = "Cannot update, payable is in a closed period.";
        EclipseOptionPane.showErrorMessage("payableClosedPeriod",
            this, err_msg);
        ledger.unlock();
        return false;
      }

      try {
        OESubroutine subr = new OESubroutine(ledger, "JAVA.LEDGER.UPD.LINE", 19, true);
        subr.setParentPane(this);

        OEVars oe_vars = getOEVars(row);
        boolean abort = false;
        boolean msg_flag = false;
        String upd_loc = "";
        EDynArray li_data = new EDynArray();
        EDynArray ld_data = new EDynArray();
        EDynArray old_ld_data = new EDynArray();
        EDynArray misc_data = new EDynArray();
        EDynArray actions = new EDynArray();
        EDynArray resps = new EDynArray();
        EDynArray upd_data = new EDynArray();
        upd_data.set(1, newValue);

        if (upd_type != 2) {
          upd_data.set(2, viewColumnID);
          upd_data.set(3, false);
          upd_data.set(4, true);
          upd_data.set(5, oldValue);
        }

        LedgerDetail ledDetail = LedgerDetail.readLedgerDetail(ledger.getID(), oe_vars.toString(OEVars.LDID));
        EDynArray addl_data = getActionAddlData(row, ledDetail.getLDArray());

        // The original ordered quantity is signed with the ledger's quantity sign. A non-numeric
        // value throws, and the catch then returns false.
        String order_qty = ledDetail.getField(LedgerDetail.QTY_ORDERED);
        int old_order_qty = 0;
        if (order_qty != null && !order_qty.equals("")) {
          old_order_qty = Integer.parseInt(order_qty);
          old_order_qty *= ledger.getQSign();
        }

        // Seeds the response array with the original matrix ID and the original ordered quantity
        // under their action IDs before the first call.
        String matrix_id = "OE~ORIG.MX.ID";
        String product_mxid = ledDetail.getField(LedgerDetail.FORMULAR, 1, 12);
        int oPos = Tools.locate(matrix_id, resps, 1, 0);
        if (oPos < 0) {
          resps.set(1, oPos, matrix_id);
        }
        resps.set(2, oPos, product_mxid);

        String action_id = "OE~ORIG.ORD.QTY";
        oPos = Tools.locate(action_id, resps, 1, 0);
        if (oPos < 0) {
          resps.set(1, oPos, action_id);
        }
        resps.set(2, oPos, old_order_qty);

        // Loops while the subroutine raises the message flag without aborting. Each pass copies
        // every in/out argument back, so the next call continues the same update. Any returned
        // actions are shown to the user, whose answer can abort.
        do {
          misc_data.set(6, recordID);
          msg_flag = false;

          subr.setArg(0,oe_vars);
          subr.setArg(1,upd_type);
          subr.setArg(2,upd_data);
          subr.setArg(3,upd_loc);
          subr.setArg(4,addl_data);
          subr.setArg(5,li_data);
          subr.setArg(6,ld_data);
          subr.setArg(7,old_ld_data);
          subr.setArg(9,abort);
          subr.setArg(10,msg_flag);
          subr.setArg(11,actions);
          subr.setArg(12,resps);
          subr.setArg(13,viewID);
          subr.setArg(15,misc_data);

          subr.call();
          oe_vars.setValue(subr.getArg(0));
          upd_data.setValue(subr.getArg(2));
          addl_data.setValue(subr.getArg(4));
          li_data.setValue(subr.getArg(5));
          ld_data.setValue(subr.getArg(6));
          old_ld_data.setValue(subr.getArg(7));
          actions.setValue(subr.getArg(11));
          resps.setValue(subr.getArg(12));
          upd_loc = subr.getArg(3);
          abort = Tools.uniBoolean(subr.getArg(9));
          msg_flag = Tools.uniBoolean(subr.getArg(10));
          misc_data.setValue(subr.getArg(15));

          if (!actions.equals("")) {
            abort =  OEActionManager.displayActions(this, ledger, addl_data, actions, resps, false) || abort;
          }
        }
        while (!abort && msg_flag);

        // An abort ends with false, and the finally still unlocks the order.
        if (abort) {
          return false;
        }

      }catch (Exception e) {
         e.printStackTrace();
         return false;
      }finally {
        // Unlock runs on success, on abort and on exception alike.
        ledger.unlock();
      }
      // On success, page one is refetched so the table shows the recalculated variance values.
      getFirstPageData();
      return true;
    }

    return false;
  }

  /**
   * Constructs the data used for an OE subroutine.
   * @param row The row in the table
   * @return Order entry configuration data
   */
  public OEVars getOEVars(int row)
  {
    // Needs ledger already loaded by loadOrder. NEW_ITEM is true only when the row's line number
    // is blank, and POST_ENTRY is always false.
    OEVars vars = new OEVars();
    String ldid = varianceTable.getIDValueAt(row, TableColumn.PO_LDID.pos());
    vars.set(OEVars.OID, ledger.getID());
    vars.set(OEVars.GEN, ledger.getGen());
    vars.set(OEVars.LDID, ldid);
    vars.set(OEVars.MODE, ledger.getMode());
    vars.set(OEVars.QSIGN, ledger.getQSign());
    vars.set(OEVars.NEW_ORDER, ledger.isNewItem());
    vars.set(OEVars.NEW_ITEM, ldid.equals(""));
    vars.set(OEVars.POST_ENTRY, false);
    vars.set(OEVars.VIEW_ONLY, ledger.isViewOnly());
    vars.set(OEVars.LOG_MV, ledger.getLogMV());
    return vars;
  }

  /**
   * Construct additional data needed for order entry actions.
   * @param row The selected row
   * @param ledDetail Ledger detail data
   * @return Addition to the ledger detail data
   */
  private EDynArray getActionAddlData(int row, EDynArray ledDetail)
  {
    // The lot-item flag is true when the row's P/O type equals lot, ignoring case. The product ID
    // comes from the ledger detail and the ordered quantity from the table; the three PAF fields
    // are sent blank.
    EDynArray data = new EDynArray();
    String poType = Tools.uniString(varianceTable.getAdditionalData(TableColumn.PO_TYPE, row));
    boolean lot_item =  poType.equalsIgnoreCase("lot");
    String ldid = varianceTable.getIDValueAt(row, TableColumn.PO_LDID.pos());
    String productID = ledDetail.toString(LedgerDetail.PRODUCT_ID);

    data.set(OEActionManager.ADDL_LDID, ldid);
    data.set(OEActionManager.ADDL_LOT_ITEM_FLAG, lot_item);
    data.set(OEActionManager.ADDL_QTY_ORDERED, varianceTable.getIDValueAt(row, TableColumn.PO_QTY.pos()));
    data.set(OEActionManager.ADDL_PRODUCT_ID, productID);
    data.set(OEActionManager.ADDL_PN_FLAG, true);
    data.set(OEActionManager.ADDL_SHOULD_PROMPT_PAF, "");
    data.set(OEActionManager.ADDL_HAVE_PROMPTED_PAF, "");
    data.set(OEActionManager.ADDL_UPDATE_PAF, "");

    return data;
  }

  /**
   * @param row Data row
   * @param col Data column
   * @return True if the data is editable - false if it is read only.
   */
  @Override
  public boolean verifyEditability(int row, int col)
  {
    // Resolved rows allow only the Select box. For other rows, P/O numbers starting with S block
    // Recv Qty, and those starting with P block Qty Shipped and Comm Cost. Any pending-receipt
    // type blocks every column, Select included.
    boolean isResolved = Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.STATUS.pos()));

    if (isResolved && col != TableColumn.SELECTED.pos()) {
      return false;
    }

    String mode = varianceTable.getIDValueAt(row, TableColumn.PO_ID.pos());
    if (col == TableColumn.PO_QTY_RCV.pos() && mode.startsWith("S")) {
      return false;
    }

    if (col == TableColumn.QTY_SHP.pos() && mode.startsWith("P")) {
      return false;
    }

    if (col == TableColumn.VEN_COMM_COST.pos() && mode.startsWith("P")) {
      return false;
    }

    String varTypeID = varianceTable.getIDValueAt(row, TableColumn.TYPE.pos());
    VarianceType varType = VarianceType.findByID(varTypeID);

    if (varType != null) switch (varType) {
      case PENDING_RECEIPT:
      case PENDING_RECEIPT_COST:
      case PENDING_RECEIPT_QTY:
      case PENDING_RECEIPT_QTY_COST:
        return false;
    }
    return true;
  }

  /**
   * Load the order for update
   * @param row Order emtry row
   * @return True if ordere loaded successfully.
   */
  private boolean loadOrder(int row)
  {
    // Reads the order named in the row's P/O # into ledger and switches it to the generation for
    // that row. A generation of 0 or less, or any read error, shows a message, unlocks and returns
    // false. The generation check runs before the read-error check.
    EDynArray errMsg = new EDynArray();
    String OID = varianceTable.getIDValueAt(row, TableColumn.PO_ID.pos());
    int po_gen = Tools.uniInt(varianceTable.getIDValueAt(row, TableColumn.PO_GEN.pos()));

    ledger = Ledger.readLedger(this, OID, false, errMsg);
    int gen = getOrderGen(po_gen);
    if (gen <= 0) {
      EclipseOptionPane.showErrorMessage("errLoadingOrder", getDialogParent() ,
          "Invalid P/O Gen " + po_gen + " for order " + ledger.getID());
      ledger.unlock();
      return false;
    }

    ledger.setGen(gen);

    if (errMsg.dcount() > 0) {
      EclipseOptionPane.showErrorMessage("errLoadingOrder", getDialogParent() , "Error Reading Order " + OID + ": " + errMsg);
      ledger.unlock();
      return false;
    }

    return true;
  }

  private int getOrderGen(int po_gen)
  {
    // For S-mode orders, the row's GEN_ID is located among the direct cross-reference values of
    // all generations, and that position is used. Other modes use the P/O generation as given.
    String mode = ledger.getMode();
    if (mode.equals("S"))
    {
      int gen = Tools.locate(ledger.getField(Ledger.GEN_ID, po_gen), ledger.getAllGensField(Ledger.DIRECT_GID_XREF), 1, 1);
      return gen;
    }
    else
    {
      return po_gen;
    }
  }

  /**
   * Resolve the selected variances
   */
  private void resolveManually()
  {
    // Runs off the Swing thread. Every checked row must be unresolved and yield a reason, or the
    // action stops with nothing saved. The user then confirms and enters a reason for change,
    // which becomes the note text.
    tableLoadingPane.showDecoration(true);
    EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>() {
      @Override
      protected Void run() {
        try {
          EDynArray selRecords = getSelectedRecordIDs(false);
          if (selRecords.dcount() == 0) {
            return null;
          }

          EDynArray resolveReasons = new EDynArray();
          int rows = varianceTable.getRowCount();
          for (int row = 0; row < rows; row++) {
            if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos()))) {
              boolean isResolved = Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.STATUS.pos()));
              if (isResolved) {
                EclipseOptionPane.showErrorMessage("alreadyResolved", getDialogParent(), "One or more variances are already resolved.");
                return null;
              }

              String varianceType = varianceTable.getIDValueAt(row, TableColumn.TYPE.pos());
              EDynArray poType = varianceTable.getAdditionalData(TableColumn.PO_TYPE, row);
              String poTypeStr = Tools.uniString(poType);

              // Default reasons are looked up with the MANUAL resolution ID. A blank result after
              // parsing stops the whole action before anything is saved.
              String resReasonID = defaultResolutionReasons.get(varianceType + "~" + poTypeStr + "~" + ResolveType.MANUAL_RESOLVE.getID());
              resReasonID = parseResolutionReason(resReasonID, row);
              if (StringUtils.isBlank(resReasonID)) {
                return null;
              }

              resolveReasons.append(resReasonID);
            }
          }

          StringBuffer sb = new StringBuffer();
          int res = EclipseOptionPane.showReasonForChangeDialog("ManuallyResolveReason", ResolveVariancePane.this, true,
              "Variances will now be resolved. Do you want to commit this changes?", sb, EclipseOptionPane.OK_CANCEL_OPTION);
          if (res == EclipseOptionPane.OK_OPTION) {
            String noteString = sb.toString().replace("\u00FD", "\n");
            String noteText = "Variance Manually Resolved: " + noteString;
            if (resolveVariances(selRecords, resolveReasons, null, null, noteText, false, true)) {
              //If not showing resolved variances, the selected table rows are removed
              for (int row = rows - 1; row >= 0; row--) {
                // The loop walks bottom-up, so deleting a row does not shift rows not yet visited.
                // Rows stay in place when resolved items are being shown.
                if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos())) && !showResolvedItems.isSelected()) {
                  varianceTable.deleteRow(row, false);
                }
              }
              // The page refetch and summary rebuild follow only a successful resolve.
              getFirstPageData();

              EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker<Void>() {
                @Override
                protected Void run() {
                  updateResolutionPanelUI();
                  return null;
                }
              });
            }
          }
        }catch (Exception e) {
          String msg = "Error encountered while manually resolving a variance.";
          String addlInfo = ErrorLogDialog.showDialog(getDialogParent(), msg, ResolveVariancePane.class.getName(), e);
          LOGGER.error(msg, e, addlInfo);
        }finally {
          // The decoration is cleared on the Swing thread on every exit path, early returns
          // included.
          EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker<Void>() {
            @Override
            protected Void run() {
              tableLoadingPane.showDecoration(false);
              return null;
            }
          });
        }
        return null;
      }
    });
  }

  /**
   * Handle the credit rebill action
   */
  private void handleCreditRebill()
  {
    // The payable lock and closed-period checks run on the calling thread before any work starts.
    // Everything after them runs on a worker while the decoration shows.
    String ap_oid = Tools.field(initPayID, ".", 1);
    if (RecordLock.isRecordLocked("LEDGER", ap_oid, false)) {
      EclipseOptionPane.showErrorMessage("errLoadingOrder", getDialogParent() ,
          "Payable " + initPayID + " is currently being edited. Cannot create Credit/Rebill.");
      return;
    }

    String checkDate = Tools.readRecord("LEDGER", ap_oid, Ledger.GL_DATE).toString();
    if (!GLAuto.checkGLPost(checkDate, ap_oid)) {
      String err_msg = "Cannot update, payable is in a closed period.";
      EclipseOptionPane.showErrorMessage("payableClosedPeriod",
          this, err_msg);
      return;
    }

    tableLoadingPane.showDecoration(true);
    EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>() {
      @Override
      protected Void run() {

        boolean hasAuth = Authorization.checkKey(ALLOW_CREATE_CREBILL_KEY);
        if (!hasAuth) {
          EclipseOptionPane.showErrorMessage("authKeyMissingError", getDialogParent(),
              "Authorization Key '" + ALLOW_CREATE_CREBILL_KEY +
              "' is needed to perform a Credit/Rebill from this screen.");
          return null;
        }

        try {
          EDynArray selRecords = getSelectedRecordIDs(false);
          if (selRecords.dcount() == 0) {
            return null;
          }

          // Warns when only some of the payable's open variances are checked and Display All is
          // off. E.g. with 3 open on the payable and 2 checked, the user is asked before
          // continuing.
          if (totalVariances > 1 && !showAllItemxBox.isSelected() && totalVariances != selRecords.dcount()) {
            int res = EclipseOptionPane.showConfirmDialog("warningDialog", getDialogParent(),
                "There are more variances associated to this payable that could be resolved with the same Credit/Rebill.\nDo you want to continue?",
                "Warning: Payable " + initPayID + " contains more variances");

            if (res == EclipseOptionPane.CANCEL_OPTION) {
              return null;
            }
          }

          int rows = varianceTable.getRowCount();

          Map<String, Integer> ldidRowMap = new HashMap<>();
          EDynArray selectedIDs = new EDynArray();
          String POID = "";
          int invNum = -1;
          String GEN = "";
          EDynArray resolveReasons = new EDynArray();
          int lastRow = 0;

          for (int row = 0; row < rows; row++) {
            String ldid = varianceTable.getIDValueAt(row, TableColumn.PO_LDID.pos());
            // Every row's line number is mapped to its row, checked or not, so lines picked later
            // in the selection dialog can be found. A repeated line number keeps the last row.
            ldidRowMap.put(ldid, row);

            // Every checked row must be unresolved, on one P/O and one generation, on an order
            // nobody is editing, invoiced, and not of an excluded type. The first failure stops
            // the action with a message.
            if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos()))) {
              boolean isResolved = Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.STATUS.pos()));
              if (isResolved) {
                EclipseOptionPane.showErrorMessage("alreadyResolved", getDialogParent(),
                    "One or more variances are already resolved. Can't create credit/rebill.");
                return null;
              }

              String currPOID = varianceTable.getIDValueAt(row, TableColumn.PO_ID.pos());
              if (POID.isEmpty()) {
                POID = currPOID;
              }
              else if (!POID.equals(currPOID)) {
                EclipseOptionPane.showErrorMessage("differentPOError", getDialogParent(),
                    "Can't create a single Credit/Rebill for multiple P/Os");
                return null;
              }

              if (RecordLock.isRecordLocked("LEDGER", POID, false)) {
                EclipseOptionPane.showErrorMessage("errLoadingOrder", getDialogParent(),
                    "Order " + POID + " is currently being edited. Cannot update PO.");
                return null;
              }

              String currGEN = varianceTable.getIDValueAt(row, TableColumn.PO_GEN.pos());
              if (GEN.isEmpty()) {
                GEN = currGEN;
              }
              else if (!GEN.equals(currGEN)) {
                EclipseOptionPane.showErrorMessage("differentGENError", getDialogParent(),
                    "Can't create a Credit/Rebill for multiple generations");
                return null;
              }

              // A blank generation counts as not invoiced. Otherwise it becomes the invoice number
              // searched for after the order is loaded.
              String genNum = varianceTable.getIDValueAt(row, TableColumn.PO_GEN.pos());
              if (StringUtils.isNotBlank(genNum)) {
                invNum = Tools.uniInt(genNum);
              }
              else {
                EclipseOptionPane.showErrorMessage("nonInvoiceError", getDialogParent(),
                    "Can't create a Credit/Rebill because " + POID + " is not invoiced.");
                return null;
              }

              String varTypeID = varianceTable.getIDValueAt(row, TableColumn.TYPE.pos());
              VarianceType varType = VarianceType.findByID(varTypeID);

              if (varType != null) switch (varType) {
                case UNMATCHED:
                case PENDING_RECEIPT:
                case PENDING_RECEIPT_COST:
                case PENDING_RECEIPT_QTY:
                case PENDING_RECEIPT_QTY_COST:
                case JM_COST:
                case JM_NOT_RECVD:
                case ITEM_NOT_PO:
                  EclipseOptionPane.showErrorMessage("nonInvoiceError", getDialogParent(),
                      "Can't create a Credit/Rebill on Unmatched, Pending Receipt, Job Management, or Item Not on P/O variances");
                  return null;
              }

              // The last checked row decides which order loadOrder reads. All checked rows share
              // P/O and generation, so any of them would give the same order.
              lastRow = row;
              selectedIDs.append(1, ldid);
            }
          }

          String OID = Tools.field(POID, ".", 1);
          if (!loadOrder(lastRow)) {
            return null;
          }

          // The invoice number must appear among the order's invoice IDs across all generations,
          // otherwise nothing is created.
          int Gen = Tools.locate(invNum, Tools.raise(ledger.getAllGensField(Ledger.INVOICE_ID)), 1);

          if (Gen < 0) {
            EclipseOptionPane.showErrorMessage("nonInvoiceError", getDialogParent(),
                "Can't create a Credit/Rebill because " + POID + " is not invoiced.");
            return null;
          }


          // The line selection dialog starts with the checked lines preselected and returns 1 when
          // the user confirms. Any other result stops the action.
          EDynArray filterData = new EDynArray();
          filterData.set(7, selectedIDs.get(1));
          LineItemSelectionDialog line_sel = new LineItemSelectionDialog(ledger, null, filterData,
              false, true, selectedIDs.toString(), true);

          String s = EclipseWindowController.showDialog(getDialogParent(), line_sel, true);
          if (!s.equals( "1")) {
            return null;
          }

          EDynArray newCogs = new EDynArray();
          EDynArray newComms = new EDynArray();
          String sel_ldids = line_sel.getSelectedLineIDs().toString();
          EDynArray newPrices = line_sel.getTablePrices();
          EDynArray newQtys = line_sel.getTableQtys();

          // Cost and commission lists are read only for orders not starting with P; for P orders,
          // empty lists are passed.
          if (!ledger.getID().startsWith("P")) {
            newCogs = line_sel.getTableCosts();
            newComms = line_sel.getTableComm();
          }

          String rebill_action = "Both Credit and Rebill";

          EDynArray selIds = line_sel.getSelectedLineIDs();
          // Record IDs and reasons are rebuilt from the lines the user kept in the dialog. Picked
          // lines with no row in the table are skipped.
          selRecords.clearValue();
          for (int i = 1; i <= selIds.dcount(1); i++) {
            String ldid = selIds.toString(1, i);

            if (ldidRowMap.containsKey(ldid)) {
              int row = ldidRowMap.get(ldid);
              EDynArray recID = varianceTable.getAdditionalData(TableColumn.REC_ID, row);
              selRecords.append(recID);

              String varianceType = varianceTable.getIDValueAt(row, TableColumn.TYPE.pos());
              EDynArray poType = varianceTable.getAdditionalData(TableColumn.PO_TYPE, row);
              String poTypeStr = Tools.uniString(poType);
              String resReasonID = defaultResolutionReasons.get(varianceType + "~" + poTypeStr + "~" + ResolveType.CREDIT_REBILL.getID());
              resReasonID = parseResolutionReason(resReasonID, row);
              if (StringUtils.isBlank(resReasonID)) {
                return null;
              }
              resolveReasons.append(resReasonID);
            }
          }

          CreditRebillController crbc = new CreditRebillController(ledger, getDialogParent());
          // Both a credit and a rebill are created from the edited prices, costs, quantities and
          // commissions. A null result stops the action without resolving anything.
          EDynArray returnValues = crbc.doCreditRebill(rebill_action, sel_ldids, "", false, newPrices.raise(1), newCogs.raise(1), newQtys.raise(1), newComms.raise(1), true);

          if (returnValues == null) {
            return null;
          }

          int credit_gen = returnValues.toInt(1);
          int debit_gen = returnValues.toInt(2);
          // Credit and Debit Generation information for Direct Through Stock Orders is stored in different locations.
          if (OID.toUpperCase().startsWith("S")) {
            credit_gen = returnValues.toInt(6);
            debit_gen = returnValues.toInt(7);
          }

          EDynArray errMsg = new EDynArray();
          //Refresh the ledger to have the latest gens
          ledger = Ledger.readLedger(getDialogParent(), OID, true, errMsg);
          // The invoice numbers of the new credit and debit generations are read from the re-read
          // ledger's invoice list at the returned generation positions.
          EDynArray invns = new EDynArray(Tools.raise(ledger.getAllGensField(Ledger.INVOICE_ID)));
          if (invns == null || invns.equals("")) {
            EclipseOptionPane.showErrorMessage("nonInvoiceError", getDialogParent(),
                "Could not retrieve new credit/rebill gens.");
            return null;
          }

          String credit_invn = invns.get(credit_gen).toString();
          String debit_invn = invns.get(debit_gen).toString();

          EDynArray creditDebifInfo = new EDynArray();
          creditDebifInfo.set(1, credit_invn);
          creditDebifInfo.set(2, debit_invn);

          String noteText = "Resolved with Credit/Rebill:";
          if (StringUtils.isNotEmpty(credit_invn)) {
            // Invoice numbers are padded with "0" before them to three characters in the note, for
            // example "1" becomes "001".
            noteText += " Credit order: " + OID + "." + Tools.padRight(credit_invn, '0', 3);
          }
          if (StringUtils.isNotEmpty(debit_invn)) {
            noteText += " Debit order: " + OID + "." + Tools.padRight(debit_invn, '0', 3);
          }
          // The credit and debit invoice numbers reach the resolve subroutine as creditRebillInfo.
          if (resolveVariances(selRecords, resolveReasons, null, creditDebifInfo.lower(1), noteText, false, true)) {
            //If not showing resolved variances, the selected table rows are removed
            for (int row = rows - 1; row >= 0; row--) {
              if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos()))&& !showResolvedItems.isSelected()) {
                varianceTable.deleteRow(row, false);
              }
            }
            getFirstPageData();

            EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker<Void>() {
              @Override
              protected Void run() {
                updateResolutionPanelUI();
                return null;
              }
            });
          }

        }catch (Exception e) {

          String msg = "Error encountered while performing a credit rebill.";
          String addlInfo = ErrorLogDialog.showDialog(getDialogParent(), msg, ResolveVariancePane.class.getName(), e);
          LOGGER.error(msg, e, addlInfo);

        }finally {
          EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker<Void>() {
            @Override
            protected Void run() {
              tableLoadingPane.showDecoration(false);
              return null;
            }
          });
          // The finally unlocks whatever order ledger holds, on every exit path of the worker.
          if (ledger != null) {
            ledger.unlock();
          }
        }
        return null;
      }
    });

  }

  /**
   * Handle the debit memo action
   */
  private void handleDebitMemo()
  {
    // The whole action runs on a worker: authorization, payable lock and period checks, per-row
    // checks, a memo-type choice, the memo dialog, then resolution. Unlike the other actions, it
    // shows no loading decoration.
    EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>() {
      @Override
      protected Void run()
      {

        boolean hasAuth = Authorization.checkKey(ALLOW_CREATE_DEBIT_MEMO_KEY);
        if (!hasAuth) {
          EclipseOptionPane.showErrorMessage("debitMemoFoundError", getDialogParent(),
              "Authorization Key '" +
                  ALLOW_CREATE_DEBIT_MEMO_KEY +
                  "' is needed to create a Debit Memo from this screen.");
          return null;
        }

        if (RecordLock.isRecordLocked("LEDGER", Tools.field(initPayID, ".", 1), false)) {
          EclipseOptionPane.showErrorMessage("errLoadingOrder", getDialogParent(),
              "Payable " + initPayID + " is currently being edited. Cannot create Debit Memo.");
          return null;
        }

        String ap_oid = Tools.field(initPayID, ".", 1);
        String checkDate = Tools.readRecord("LEDGER", ap_oid, Ledger.GL_DATE).toString();
        if (!GLAuto.checkGLPost(checkDate, ap_oid)) {
          String err_msg = "Cannot update, payable is in a closed period.";
          EclipseOptionPane.showErrorMessage("payableClosedPeriod",
              getDialogParent(), err_msg);
          return null;
        }

        EDynArray selRecords = getSelectedRecordIDs(false);
        if (selRecords.dcount() == 0) {
          return null;
        }

        // Same partial-selection warning as for credit/rebill, based on totalVariances.
        if (totalVariances > 1 && !showAllItemxBox.isSelected() && totalVariances != selRecords.dcount()) {
          int res = EclipseOptionPane.showConfirmDialog("warningDialog", getDialogParent(),
              "There are more variances associated to this payable that could be resolved with the same Debit Memo.\nDo you want to continue?",
              "Warning: Payable " + initPayID + " contains more variances");

          if (res == EclipseOptionPane.CANCEL_OPTION) {
            return null;
          }
        }

        EDynArray resolveReasons = new EDynArray();

        int rows = varianceTable.getRowCount();

        long totalDMAmount = 0;
        boolean inopSelected = false;
        for (int row = 0; row < rows; row++) {
          if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos()))) {

            boolean isResolved = Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.STATUS.pos()));
            if (isResolved) {
              EclipseOptionPane.showErrorMessage("alreadyResolved", getDialogParent(),
                  "One or more variances are already resolved.\nCan't create debit memos.");
              return null;
            }

            // Each checked amount is rescaled with oconvMR 9 and then iconvMR 2 before it is added
            // to the memo total.
            String varAmount = Tools.oconvMR(varianceTable.getIDValueAt(row, TableColumn.VAR_AMT.pos()),9);
            varAmount =  Tools.iconvMR(varAmount, 2);
            long varianceAmount = Tools.uniLong(varAmount);

            boolean hasMemoReference = Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.DEBIT_MEMO_FLG.pos()));
            if (hasMemoReference) {
              EclipseOptionPane.showErrorMessage("debitMemoFoundError", getDialogParent(),
                  "One or more selected variances already have a debit memo associated, can't create another.");
              return null;
            }

            String varTypeID = varianceTable.getIDValueAt(row, TableColumn.TYPE.pos());
            VarianceType varType = VarianceType.findByID(varTypeID);

            // Unmatched, pending-receipt and job-management types stop the action. Item Not on P/O
            // is allowed, and also permits a memo whose total is zero or less.
            if (varType != null) switch (varType) {
              case UNMATCHED:
              case PENDING_RECEIPT:
              case PENDING_RECEIPT_COST:
              case PENDING_RECEIPT_QTY:
              case PENDING_RECEIPT_QTY_COST:
              case JM_COST:
              case JM_NOT_RECVD:
                EclipseOptionPane.showErrorMessage("nonInvoiceError", getDialogParent(),
                    "Can't create a Debit Memo on Unmatched, Pending Receipt, or Job Management variances.");
                return null;

              case ITEM_NOT_PO:
                inopSelected = true;
                break;
              default:
                //All other options make take no action
                break;
            }
            totalDMAmount += varianceAmount;
          }
        }

        if (!inopSelected && totalDMAmount <= 0) {
          EclipseOptionPane.showErrorMessage("zeroAmountError", getDialogParent(),
              "Can't create a debit memo with an amount equals or less than zero.");
          return null;
        }

        // The option buttons come from DebitMemoType in declaration order, so the returned index
        // maps back through getFromPosition. A negative index skips the rest of the action.
        int memoTypePos = EclipseOptionPane.showOptionDialog("memoTypeDialog", getDialogParent(),
            "Select the Debit Memo type to create", "Debit Memo Creation",
            EclipseOptionPane.QUESTION_MESSAGE, DebitMemoType.getDisplayNames(),
            DebitMemoType.getMNemonics(), 0);

        if (memoTypePos >= 0) {
          DebitMemoType debitMemoType = DebitMemoType.getFromPosition(memoTypePos);

          // The payable's DEBIT.MEMO record is read with the cost memo in value 1 and the quantity
          // memo in value 2 of attribute 1. A payable may hold one memo of each type but not two
          // of the same type.
          EDynArray debitMemoInfo = Tools.readRecord("DEBIT.MEMO", initPayID);
          if (debitMemoInfo != null) {
            boolean foundCostDebit = !debitMemoInfo.get(1, 1).equals("");
            boolean foundQtyDebit = !debitMemoInfo.get(1, 2).equals("");

            if (foundCostDebit && debitMemoType == DebitMemoType.COST_MEMO_TYPE) {
              EclipseOptionPane.showErrorMessage("costMemoFound", getDialogParent(),
                  "Payable already has a Cost Debit Memo, can't create another.");
              return null;
            }
            else if (foundQtyDebit && debitMemoType == DebitMemoType.QUANTITY_MEMO_TYPE) {
              EclipseOptionPane.showErrorMessage("quantityMemoFound", getDialogParent(),
                  "Payable already has a Quantity Debit Memo, can't create another.");
              return null;
            }

          }

          EDynArray ap_led = Tools.readRecord("LEDGER", Tools.field(initPayID, ".", 1));
  
          // The memo dialog is modal and receives the total from the checked rows. Afterwards, the
          // info for the chosen type is read back and tagged with the type ID and the payable ID.
          AutomatedDebitMemo debitMemo = new AutomatedDebitMemo(initPayID, true,
              debitMemoType.getID(), ap_led, totalDMAmount);
          EclipseWindowController.showDialog(ResolveVariancePane.this, debitMemo, true, true);
          debitMemoInfo = debitMemo.getCostDebitMemoInfo();
          if (debitMemoType == DebitMemoType.QUANTITY_MEMO_TYPE) {
            debitMemoInfo = debitMemo.getQtyDebitMemoInfo();
          }
          debitMemoInfo.set(3, debitMemoType.getID());
          debitMemoInfo.set(4, initPayID);
          

          //Debit memo id was not set, meaning dialog was cancelled.
          if (StringUtils.isEmpty(debitMemoInfo.toString(1))) {
            return null;
          }
          for (int row = 0; row < rows; row++) {
            if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos()))) {
              String varTypeID = varianceTable.getIDValueAt(row, TableColumn.TYPE.pos());
              EDynArray poType = varianceTable.getAdditionalData(TableColumn.PO_TYPE, row);
              String poTypeStr = Tools.uniString(poType);
              // Reasons are looked up with the DBM resolution ID for each checked row, prompting
              // when none or several are configured.
              String resReasonID = defaultResolutionReasons.get(varTypeID + "~" + poTypeStr + "~" + ResolveType.DEBIT_MEMO.getID());
              resReasonID = parseResolutionReason(resReasonID, row);
              resolveReasons.append(resReasonID);
            }
          }

          // Scans every table row, re-reading DEBIT.MEMO each time, and stops at the first row
          // whose type the existing memos cover: QC needs both memos, Q the quantity memo and C
          // the cost memo. The result is passed to the subroutine as debitMemoStatus.
          boolean debitMemoResolveStatus = false;
          for (int row = 0; row < rows; row++) {
            String varTypeID = varianceTable.getIDValueAt(row, TableColumn.TYPE.pos());
            EDynArray debitMemoInfoDetails = Tools.readRecord("DEBIT.MEMO", initPayID);
            boolean CostDebitInfo = !debitMemoInfoDetails.get(1, 1).equals("");
            boolean QtyDebitInfo = !debitMemoInfoDetails.get(1, 2).equals("");
            if (varTypeID.equals("QC") && CostDebitInfo && QtyDebitInfo) {
              debitMemoResolveStatus = true;
              break;
            }
            else if (varTypeID.equals("Q") && QtyDebitInfo) {
              debitMemoResolveStatus = true;
              break;
            }
            else if (varTypeID.equals("C") && CostDebitInfo) {
              debitMemoResolveStatus = true;
              break;
            }
          }

          String debitNoteText = "Resolved with " + debitMemoType.getDisplayName() + " : "
              + debitMemoInfo.toString(1);
          if (resolveVariances(selRecords, resolveReasons, debitMemoInfo, null, debitNoteText, false,
              debitMemoResolveStatus)) {
            //If not showing resolved variances, the selected table rows are removed
            for (int row = rows - 1; row >= 0; row--) {
              // Bottom-up removal as in the other actions. A checked QC row lacking either memo is
              // unticked, and the action ends with a message before the page is refetched.
              if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos()))) {
                String varTypeID = varianceTable.getIDValueAt(row, TableColumn.TYPE.pos());
                EDynArray debitMemoInfoDetails = Tools.readRecord("DEBIT.MEMO", initPayID);
                boolean CostDebitInfo = !debitMemoInfoDetails.get(1, 1).equals("");
                boolean QtyDebitInfo = !debitMemoInfoDetails.get(1, 2).equals("");
                if (varTypeID.equals("QC") && (!CostDebitInfo || !QtyDebitInfo)) {
                  varianceTable.setIDValueAt(0, row, TableColumn.SELECTED.pos(), false);
                  EclipseOptionPane.showErrorMessage("Can't be Resolved", getDialogParent(),
                      "Quantity and Cost Variance can't be resolved without both debit memos");
                  return null;
                }
                if (!showResolvedItems.isSelected()) {
                  varianceTable.deleteRow(row, false);
                }
              }
            }

            getFirstPageData();
            EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker<Void>() {
              @Override
              protected Void run()
              {
                updateResolutionPanelUI();
                return null;
              }
            });
          }

        }
        return null;
      }
    });
  }


  /**
   * If <code>resReasonIDs</code> is empty it prompts the user for a selection and returns that.
   * If <code>resReasonIDs</code> has only one value then that value is returned.
   * If <code>resReasonIDs</code> has more than one value than a dialog is opened to select between
   * the values in <code>resReasonIDs</code>.
   *
   * @param resReasonIDs Resolution reason IDs from default values
   * @param i Row in variance table
   * @return The resolution reason ID
   */
  protected String parseResolutionReason(String resReasonIDs, int i)
  {
    String resReasonID = resReasonIDs;
    if (StringUtils.isBlank(resReasonIDs)) {
      resReasonID = getReasonIDFromDialog(i);
    }
    else {
      int resReasonCt = Tools.dcount(resReasonIDs, '\u00FB');
      if (resReasonCt > 1) {
        EDynArray defaultResReasonIDs = new EDynArray(resReasonIDs);
        EDynArray defaultResReasonDisplays = new EDynArray();
        defaultResReasonIDs = defaultResReasonIDs.raise(3);
        for (int pos = 1; pos <= defaultResReasonIDs.dcount(); pos++) {
          String defaultID = defaultResReasonIDs.toString(pos);
          String displayName = ResolutionReasonValidation.findByID(defaultID);
          defaultResReasonDisplays.set(pos, displayName);
        }

        String ldid = Tools.uniString(varianceTable.getIDValueAt(i, TableColumn.PO_LDID.pos()));
        String poid = Tools.uniString(varianceTable.getIDValueAt(i, TableColumn.PO_ID.pos()));
        String payid = Tools.uniString(varianceTable.getAdditionalData(TableColumn.PAY_ID, i));
        String extraInfo =  "Line Item #" + ldid + " " + poid + " " + payid;
        resReasonID = getReasonIDFromDialog(defaultResReasonDisplays.lower(1), defaultResReasonIDs.lower(1),
            (JFrame) getParentFrame().getActualContainer(), extraInfo);
      }
    }
    return resReasonID;
  }

  /**
   * Get the resolution reason from lookup data for the specified index.
   * @param i Row in the variance table.
   * @return The ID of the selected resolution reason, or an empty string if no reasons are set up.
   */
  private String getReasonIDFromDialog(int i)
  {
    // Attribute 2 of PVR.RES.REASONS supplies the display names and attribute 1 the matching IDs.
    // An empty control record shows an error and returns an empty string, which resolveManually
    // and handleCreditRebill treat as a stop.
    EDynArray resReasons = Tools.readControlRecord("PVR.RES.REASONS");
    if (resReasons.dcount() == 0) {
      EclipseOptionPane.showErrorMessage("errorMissingResolutionReasons", getDialogParent(),
          "Control record 'EDI 810 Payable Variance Resolution Reasons' has no data.\nNeed to add Resolution Reasons first.");
      return "";
    }

    String ldid = Tools.uniString(varianceTable.getIDValueAt(i, TableColumn.PO_LDID.pos()));
    String poid = Tools.uniString(varianceTable.getIDValueAt(i, TableColumn.PO_ID.pos()));
    String payid = Tools.uniString(varianceTable.getAdditionalData(TableColumn.PAY_ID, i));
    String extraInfo =  "Line Item #" + ldid + " " + poid + " " + payid;
    return getReasonIDFromDialog(resReasons.get(2), resReasons.get(1), (JFrame) getParentFrame().getActualContainer(), extraInfo);
  }

  /**
   * Present a dialog to the user to make a selection from <code>display_list</code>s and return the selected <code>id_list</code>.
   *
   * @param display_list a <code>display_list</code> to choose from
   * @param id_list the related <code>id_list</code> to the display_list
   * @param parentContainer the parent frame
   * @param extraInfo the extra information to display
   *
   * @return the <code>id_list</code> for the chosen reason
   */
  public static String getReasonIDFromDialog(EDynArray display_list, EDynArray id_list, Frame parentContainer, String extraInfo)
  {
    // Builds a modal list dialog and blocks in setVisible until an action on the list hides it.
    // The window's close button does nothing, so the user has to choose an entry.
    EDynArray headingInfo = new EDynArray();
    headingInfo.set(1,1, "Resolution Reason");
    FilterableMenuTable table = new FilterableMenuTable("ResolutionReasonList", headingInfo, display_list, id_list);
    final JDialog dialog = new JDialog(parentContainer, "Select a Resolution Reason", true);
    dialog.getContentPane().setLayout(new BorderLayout());
    if (StringUtils.isNotEmpty(extraInfo)) {
      ELabel extraInfoLabel = new ELabel("extraInfoLabel", "<html>Resolving Payable Variance:<br/>" + extraInfo + "</html>");
      dialog.getContentPane().add(extraInfoLabel, BorderLayout.NORTH);
    }
    dialog.getContentPane().add(table, BorderLayout.CENTER);
    // Shows at most ten rows; fewer reasons make the list shorter.
    table.getTable().setVisibleRowCount(Math.min(10, table.getTable().getRowCount()));
    dialog.pack();
    Dimension size = dialog.getSize();
    // The width is fixed at 250 after pack, keeping the packed height.
    size.width = 250;
    dialog.setSize(size);
    dialog.setLocationRelativeTo(parentContainer);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    table.getTable().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        dialog.setVisible(false);
      }
    });

    table.requestFocus();
    dialog.setVisible(true);
    // Returns the ID of the entry that was selected when the dialog was hidden.
    return table.getTable().getSelectedID();
  }

  /**
   * Flag the selected row as having been resolved.
   *
   * @return True if the systems reports no error, false if an error occurs.
   */
  public boolean resolveVariances(EDynArray recordIDs,
                                  EDynArray resolutionReasons, EDynArray debitMemoInfo,
                                  EDynArray creditRebillInfo, String noteText, boolean unResolve, boolean debitMemoStatus)
  {
    // Sends the record IDs with matching reasons, optional debit memo or credit/rebill info, a
    // note and the two flags to PVRQ.RESOLVE.VARIANCE. An empty error in argument 6 means success.
    // An error message is shown, logged and gives false; an exception is only logged and gives
    // false.
    try {

      EclipseSubroutine subr = new EclipseSubroutine("PVRQ.RESOLVE.VARIANCE", 8);
      subr.setArg(0, recordIDs);
      subr.setArg(1, resolutionReasons);
      subr.setArg(2, debitMemoInfo);
      subr.setArg(3, creditRebillInfo);
      subr.setArg(4, noteText);
      subr.setArg(5, unResolve);
      subr.setArg(7, debitMemoStatus);
      subr.call();

      String errMsg = subr.getArg(6);
      if (!StringUtils.isNotEmpty(errMsg)) {
        return true;
      }
      else {
        EclipseOptionPane.showErrorMessage("errResolvingVariancesDialog", getDialogParent(), "Error flagging variances as resolved: " + errMsg);
        LOGGER.error(errMsg);
        return false;
      }
    } catch (Exception e) {
      LOGGER.error("Error calling PVRQ.RESOLVE.VARIANCE", e);
      return false;
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent evt)
  {
    // Ignores intermediate selection events and an empty selection, then loads the notes of the
    // highlighted row's record.
    if (evt.getValueIsAdjusting()) {
      return;
    }

    int row = varianceTable.getSelectedRow();
    if (row < 0) {
      return;
    }

    notesPanel.clearNotes();
    EDynArray record = varianceTable.getAdditionalData(TableColumn.REC_ID, row);
    notesPanel.loadNotes(record, "");
  }

  /**
   * Edit or view the order.
   * @param vonly If true, open the order in view only mode.
   *              If false, open it in edit mode
   */
  private void viewEditOrder(boolean vonly)
  {
    // Needs a highlighted row. A generation of 0 or less returns without any message.
    String oid = getSelectedOrder();

    if (oid != null) {
      int row = varianceTable.getSelectedRow();

      int gen = getGen(row);
      if (gen <= 0) {
        return;
      }

     String dtsSOID = "";

      if (!dtsSOID.equals("")) {
        String[] button_titles = {"Sales Order", "Purchase Order"};
        char[] mnemonics = {'S', 'P'};

        String editText = "";
        if (vonly) {
          editText = "view";
        }
        else{
          editText = "edit";
        }

        int opt = EclipseOptionPane.showOptionDialog("chooseOrderQuestion", this, "Which Direct Through Stock Order would you like to " + editText + "?",
                                              "Direct Through Stock Order", EclipseOptionPane.QUESTION_MESSAGE, button_titles, mnemonics, 0);

        if (opt < 0) {
          return;
        }
        if (opt == 0) {
          oid = dtsSOID;
        }
      }

      // The order number before the first dot picks the order-entry mode: a P prefix gives VPOE,
      // an S prefix gives VDOE, and anything else keeps S.
      String orn = Tools.field(oid, ".", 1);
      String mode = "S";

      if (orn.startsWith("P")) {
        mode = "VPOE";
      }
      else if (orn.startsWith("S")) {
        if (dtsSOID.equals("")) {
          mode = "VDOE";
        }
      }

      OrderEntry oe = new OrderEntry(mode, orn, vonly, gen);
      EclipseWindowController.createWindow(this, oe);
    }
  }

  /**
   * Returns the order number of the selected row.
   * @return Selected order number
   */
  public String getSelectedOrder()
  {
    // With no highlighted row, shows an error, focuses the table, highlights the first cell and
    // returns null.
    int row = varianceTable.getSelectedRow();

    if (row < 0) {
      EclipseOptionPane.showErrorMessage("f6", this, "A row must be selected!");
      varianceTable.requestFocus();
      varianceTable.selectCellAt(0,0);
      return null;
    }

    String orderId = varianceTable.getIDValueAt(row, TableColumn.PO_ID.pos()).toString().trim();

    return orderId;
  }

  /**
   * Retrieve the generation id of the order
   * @param row Selected row
   * @return Generation number
   */
  private int getGen(int row)
  {
    int gen = 0;
    // The generation comes from the row's P/O Gen text through uniInt.
    String genNum = varianceTable.getIDValueAt(row, TableColumn.PO_GEN.pos()).toString();
    if(genNum != null) {
      return Tools.uniInt(genNum);
    }

    return gen;
  }

  /**
   * Open payable and set edit mode as specified.
   * @param viewOnly If true, open in view only mode, otherwise open in edit mode
   */
  private void editPayable(boolean viewOnly)
  {
    // Opens the payable's order, the part of the payable ID before the first dot, in a modal entry
    // dialog.
    String payId = Tools.field(initPayID, ".", 1);
    APEntry ap = new APEntry(payId, viewOnly);

    EclipseWindowController.showDialog(this, ap, true, true);
  }

  /**
   * Debit memo types that can be created from this screen.
   */
  public enum DebitMemoType {

    /**
     * Declaration order fixes the button order in the memo-type dialog. The ID is sent as the memo
     * type and stored as field 3 of the memo info.
     */
    COST_MEMO_TYPE("DCM","Cost Debit Memo"),
    QUANTITY_MEMO_TYPE("DQM","Quantity Debit Memo");

    private String id;
    private String displayName;

    DebitMemoType(String id, String displayName)
    {
      this.id = id;
      this.displayName = displayName;
    }

    /**
     * Positions at or past the end give null. A negative position throws, so callers check for it
     * first, as handleDebitMemo does.
     */
    public static DebitMemoType getFromPosition(int memoTypePos) {
      if (memoTypePos < DebitMemoType.values().length) {
        return DebitMemoType.values()[memoTypePos];
      }

      return null;
    }

    public static String[] getDisplayNames()
    {
      String[] ids = new String[values().length];
      int c = 0;
      for (DebitMemoType type : values()) {
        ids[c++] = type.getDisplayName();
      }
      return ids;
    }

    /**
     * Each mnemonic is the first letter of the display name: C and Q.
     */
    public static char[] getMNemonics()
    {
      char[] ids = new char[values().length];
      int c = 0;
      for (DebitMemoType type : values()) {
        ids[c++] = type.getDisplayName().charAt(0);
      }
      return ids;
    }

    public String getID()
    {
      return id;
    }

    public String getDisplayName()
    {
      return displayName;
    }
  }

  /**
   * Ways a variance can be resolved; used to look up default resolution reasons.
   */
  public enum ResolveType implements Validatable {

    /**
     * The IDs form the third part of the default-reason key. In this class, Credit/Rebill, Debit
     * Memo and Manual Resolve are the ones looked up.
     */
    CREDIT_REBILL("Credit/Rebill", "CRB"),
    DEBIT_MEMO("Debit Memo", "DBM"),
    CHANGE_PO_VALS("Edit P/O Values", "EPO"),
    AUTO_APPROVE("Auto Approve", "AUTOA"),
    MANUAL_RESOLVE("Manual Resolve", "MANUAL"),
    CANCEL("Cancel Payable", "CANCELP"),
    MATERIAL_ADDED("Material Detail Entered", "MATERIAL_ADD");

    private String name;
    private String id;

    ResolveType(String name, String id)
    {
      this.name = name;
      this.id = id;
    }

    @Override
    public String getDisplayString()
    {
      return name;
    }

    @Override
    public String getID()
    {
      return id;
    }

    /**
     * Finds an instance of this class that matches the supplied id.
     * @param id The id to check for matching
     * @return The instance of this class, or null if <code>id</code> does not map to one of the values.
     */
    public static ResolveType findByID(String id)
    {
      // Linear search by ID; an unknown or null ID gives null.
      for (ResolveType resolutionType : ResolveType.values()) {
        if (resolutionType.id.equals(id)) {
          return resolutionType;
        }
      }
      return null;
    }
  }

  /**
   * Renderer for the variance type, P/O status and status columns.
   */
  public static class ResolveVarianceRenderer extends EclipseDisplayRenderer
      implements ImageObserver
  {
    /**
     * Set while a STATUS cell is prepared and read by the paint that follows, so it carries state
     * from one call to the other for each cell.
     */
    private boolean hasResImg;

    private final Image resImage = ImageLoader.getImage("accept.png");
    private final Image errWarnImage = ImageLoader.getImage("error_warn.png");


    @Override
    public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row,
                                                   int col)
    {
      // The superclass fills the label first; this method then rewrites the text per column. Known
      // IDs become display strings, unknown ones stay as stored, and STATUS text is cleared so
      // only the image shows.
      super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
      int modCol = jtable.convertColumnIndexToModel(col);
      TableColumn column = TableColumn.indexToColumn(modCol);

      switch (column) {
        case TYPE: {
          String varTypeID = getTextLabel().getText();
          VarianceType type = VarianceType.findByID(varTypeID);
          if (type!=null) {
            getTextLabel().setText(type.getDisplayString());
          }
          break;
        }
        case PO_STATUS: {
          String poStatusID = getTextLabel().getText();
          POStatus poStatus = POStatus.findByID(poStatusID);
          if (poStatus != null) {
            getTextLabel().setText(poStatus.getDisplayString());
          }
          break;
        }

        case STATUS: {
          // The cell counts as resolved when its status value converts to true; choosing the image
          // is left to paint.
          boolean resolved = Tools.uniBoolean(jtable.getValueAt(row, TableColumn.STATUS.pos()));

          if (resolved) {
            hasResImg = true;
          }
          else {
            hasResImg = false;
          }
          getTextLabel().setText("");
          break;
        }

        default:{
          break;
        }
      }

      return this;
    }

    @Override
    public void paint(Graphics g)
    {
      super.paint(g);

      // With no table set, nothing beyond the superclass drawing happens.
      if (table == null) {
        return;
      }

      int modCol = table.convertColumnIndexToModel(col);
      TableColumn column = TableColumn.indexToColumn(modCol);

      switch (column) {
        // Status cells get the accept image when resolved and the warning image otherwise, centred
        // in the cell.
        case STATUS:
          if (hasResImg) {
            PVRQueue.PVQCellRenderer.drawImageInCellCenter(resImage, g, this);
          }
          else {
            PVRQueue.PVQCellRenderer.drawImageInCellCenter(errWarnImage, g, this);
          }

          break;

        default:{
          //All other options make take no action
          break;
        }
      }
    }

  }

  /**
   * Number renderer used for numeric columns in the PO table.
   */
  public class ResolveVarianceCellNumberRenderer extends EclipseNumberRenderer
  {
    /**
     * Sets the box formatting.
     *
     * @param dec_places The decimal places of the column
     * @param mr_conv The MR conversion of the column
     * @param show_all Whether or not to show all decimal places
     * @param use_grouping Whether or not to use comma grouping.
     */
    public ResolveVarianceCellNumberRenderer(int dec_places, int mr_conv, boolean show_all, boolean use_grouping)
    {
      super(dec_places, mr_conv, show_all, use_grouping);
    }

    @Override
    public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row,
                                                   int col)
    {
      // Setup the label
      disp_value.setValue(value);
      // The raw value is kept in disp_value first, so paint can later read the override marker
      // stored beside it.
      super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);

      // Indexes are converted to model positions, because the literals 13 and 14 below are the
      // VEN_COMM_COST and PO_COST ordinals.
      row = jtable.convertRowIndexToModel(row);
      col = jtable.convertColumnIndexToModel(col);

      if (!(jtable instanceof EclipseTable)) {
        return this;
      }

      // Override flags come from the hidden OVRD_FLAGS column: subvalue 2 for Comm Cost and
      // subvalue 1 for P/O Cost. Other columns get no marker.
      EDynArray ovrdFlags = ((EclipseTable) jtable).getAdditionalData(TableColumn.OVRD_FLAGS, row);

      String ovrd = "";
      if (ovrdFlags != null) {
        switch (col) {
          case 13: //Comm Cost
            ovrd = ovrdFlags.get(1, 1, 2).toString();
            break;

          case 14: //P/O Cost
            ovrd = ovrdFlags.get(1, 1, 1).toString();
            break;
        }
      }

      // Indicate if the price and cost overrides and set the label
      if (!ovrd.isEmpty() && isOverrideCharacterValid(ovrd)) {
        // Pads the text so the painted marker has room: two spaces per marker character plus one
        // more for each ^, so e.g. +^ adds five. Text that already ends in two spaces is left
        // alone, so repeated renders do not keep growing it.
        String text = getTextLabel().getText();
        if (!text.endsWith("  ")) {
          for (int i = 0; i < ovrd.length(); i++) {
            text += "  ";
            if (ovrd.charAt(i) == '^') {
              text += " ";
            }
          }
        }

        getTextLabel().setText(text);
      }

      // The marker is stored at value 1,1,3 of disp_value for paint, left empty when none applies.
      disp_value.set(1, 1, 3, ovrd);
      return  this;
    }

    /**
     * Draws the stored marker in bold red near the right edge. x starts at the width minus 8, or
     * minus 10 when the marker holds ^, and drops by 8 more for two characters; e.g. +^ in a
     * 100-pixel cell starts at 82. y sits half a font height above the bottom.
     */
    public void paint(Graphics g)
    {
      Font f = g.getFont();
      super.paint(g);

      String ovrd = disp_value.toString(1, 1, 3);
      if (disp_value.toBoolean(1, 1, 3) && isOverrideCharacterValid(ovrd)) {

        g.setColor(Color.red);
        g.setFont(f.deriveFont(Font.BOLD));

        int x = getWidth() - 8;
        if (ovrd.contains("^")) {
          x = getWidth() - 10;
        }
        if (ovrd.length() > 1) {
          x -= 8;
        }
        int y = getHeight() - g.getFontMetrics().getHeight()/2;
        g.drawString(disp_value.toString(1, 1, 3), x, y);
      }
    }

    /**
     * Accepts only *, +, +^, #, #^, ^, ! and the letters L, R and J in either case. Any other
     * marker is neither padded nor drawn.
     */
    private boolean isOverrideCharacterValid(String override_character) {
      if (override_character.equals("*"))
        return true;
      else if (override_character.equals("+"))
        return true;
      else if (override_character.equals("+^"))
        return true;
      else if (override_character.equals("#"))
        return true;
      else if (override_character.equals("#^"))
        return true;
      else if (override_character.equals("^"))
        return true;
      else if (override_character.equals("!"))
        return true;
      else if (override_character.equalsIgnoreCase("L"))
        return true;
      else if (override_character.equalsIgnoreCase("R"))
        return true;
      else if (override_character.equalsIgnoreCase("J"))
        return true;
      else
        return false;
    }

    /**
     * Per-renderer scratch value shared between getTableCellRendererComponent and paint.
     */
    private EDynArray disp_value = new EDynArray();
  }

  /**
   * Dialog used to assign a variance to an user id with some additional notes.
   */
  public class AssignVarianceDialog extends ContentPane implements ActionListener
  {
    /**
     * Action commands for the two buttons, and also the values getResponse reports.
     */
    private static final String OK = "OK";
    private static final String CANCEL = "CANCEL";
    private InputField assignTo;
    private TextAreaInput notesPane;
    /**
     * Starts as CANCEL, so closing the dialog without either button reads as a cancel.
     */
    private String response = CANCEL;
    /**
     * False hides the assign-to field, leaving only the note.
     */
    private boolean showAssignFields;

    public AssignVarianceDialog()
    {
      this(true);
    }

    public AssignVarianceDialog(boolean showAssignFields)
    {
      this.showAssignFields = showAssignFields;
    }

    public String getResponse() {
      return response;
    }

    @Override
    public String getTitle()
    {
      return "Variance Notes";
    }

    @Override
    public void initContent()
    {
      // Rows stacked in one GridBag column: the optional assign-to field, the notes area taking
      // all extra height, then the centred buttons.
      setLayout(new GridBagLayout());
      setPreferredSize(new Dimension(530, 200));
      GridBagConstraints gc = Tools.createConstraints();
      gc.weightx = 1;
      gc.weighty = 0;
      gc.gridx = -1;
      gc.gridy = 0;

      if (showAssignFields) {
        assignTo = new InputField("CurrentAssignedField", new PVRAssignToValidation(false), 20, true);
        assignTo.setAsInitialIDField(true);
        assignTo.setBorder(BorderFactory.createTitledBorder("Assign Variance To User:"));
        add(assignTo, gc);

        gc.gridy++;
      }

      gc.weighty = 1;
      gc.fill = GridBagConstraints.BOTH;
      notesPane = new TextAreaInput("Notes", -1, 60);
      notesPane.setPreferredSize(new Dimension(530, 100));
      notesPane.setBorder(BorderFactory.createTitledBorder("Notes:"));
      add(notesPane, gc);

      EButton okButton = new EButton("okButton", "Ok", 'O', this);
      okButton.setActionCommand(OK);
      EButton cancelButton = new EButton("cancelButton", "Cancel", 'C', this);
      cancelButton.setActionCommand(CANCEL);

      gc.fill = GridBagConstraints.NONE;
      gc.weighty = 0;
      gc.weightx = 1;
      gc.gridy++;
      gc.anchor = GridBagConstraints.CENTER;
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      add(buttonPanel, gc);
    }

    /**
     * Only valid for dialogs built with the assign field; assignTo is null otherwise.
     */
    public String getAssignToID()
    {
      return assignTo.getID();
    }

    public String getNotesText()
    {
      return notesPane.getDisplayString();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // OK records OK even when validation fails and the dialog stays open, so callers also check
      // the note text. Cancel always closes.
      String cmd = e.getActionCommand();
      switch(cmd) {
        case OK:
          response = OK;
          if (isValidNote()) {
            closeWindow();
          }
          break;

        case CANCEL:
          response = CANCEL;
          closeWindow();
          break;

        default:
        break;
      }
    }

    private boolean isValidNote()
    {
      // Assign-to is required only when that field exists; the note is always required.
      if (null != assignTo) {
        if (StringUtils.isEmpty(assignTo.getID())) {
          EclipseOptionPane.showErrorMessage("assignToError", getDialogParent(), "Assign-To is required", "Variance Notes");
          return false;
        }
      }

      if (StringUtils.isEmpty(notesPane.getDisplayString())) {
        EclipseOptionPane.showErrorMessage("NoteRequiredError", getDialogParent(), "Note text is required", "Variance Notes");
        return false;
      }

      return true;
    }
  }

  /**
   * Attach the selected items to an user id.
   */
  private void handleAssignVariance()
  {
    // Needs at least one checked row and none resolved. After the modal dialog, the note is saved
    // on OK with text, with the current user as author and the chosen user as assignee.
    EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>() {
      @Override
      protected Void run()
      {
        EDynArray selRecords = getSelectedRecordIDs(false);
        if (selRecords.dcount() == 0) {
          return null;
        }

        int rows = varianceTable.getRowCount();
        for (int row = 0; row < rows; row++) {
          if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos()))) {
            boolean isResolved = Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.STATUS.pos()));
            if (isResolved) {
              EclipseOptionPane.showErrorMessage("alreadyResolved", getDialogParent(), "Can't assign " +
                  "resolved variances");
              return null;
            }
          }
        }

        AssignVarianceDialog assignDialog = new AssignVarianceDialog();
        EclipseWindowController.showDialog(ResolveVariancePane.this, assignDialog, true);

        String res = assignDialog.getResponse();
        String noteText = assignDialog.getNotesText();
        if (res.equals(AssignVarianceDialog.OK) && StringUtils.isNotEmpty(noteText)) {
          notesPanel.saveAssignNote(selRecords, noteText, EclipseSession.getUserID(), assignDialog.getAssignToID());
        }

        return null;
      }
    });
  }

  /**
   *  Add a note to the selected variances.
   */
  private void handleAddNote()
  {
    // Same checks and dialog as assigning, but without the assign field. The note is saved on the
    // Swing thread with a blank assignee.
    EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>() {
      @Override
      protected Void run()
      {
        EDynArray selRecords = getSelectedRecordIDs(false);
        if (selRecords.dcount() == 0) {
          return null;
        }

        int rows = varianceTable.getRowCount();
        for (int row = 0; row < rows; row++) {
          if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos()))) {
            boolean isResolved = Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.STATUS.pos()));
            if (isResolved) {
              EclipseOptionPane.showErrorMessage("alreadyResolved", getDialogParent(),
                  "Can't add note to resolved variances");
              return null;
            }
          }
        }

        final AssignVarianceDialog assignDialog = new AssignVarianceDialog(false);
        EclipseWindowController.showDialog(ResolveVariancePane.this, assignDialog, true);

        String res = assignDialog.getResponse();
        String noteText = assignDialog.getNotesText();
        if (res.equals(AssignVarianceDialog.OK) && StringUtils.isNotEmpty(noteText)) {
          EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker<Void>() {
            @Override
            protected Void run()
            {
              notesPanel.saveAssignNote(selRecords, noteText, EclipseSession.getUserID(), "");
              return null;
            }
          });
        }
        return null;
      }
    });
  }

  /**
   * Collects REC_ID of every checked row in table order. With countMouseSelectedRow set and
   * nothing checked, the highlighted row is used instead; every call in this class passes false.
   * An empty result shows an error, and callers stop on a zero count.
   */
  protected EDynArray getSelectedRecordIDs(boolean countMouseSelectedRow)
  {
    EDynArray selRows = new EDynArray();
    int rows = varianceTable.getRowCount();

    for (int row = 0; row < rows; row++) {
      if (Tools.uniBoolean(varianceTable.getIDValueAt(row, TableColumn.SELECTED.pos()))) {
        EDynArray recID = varianceTable.getAdditionalData(TableColumn.REC_ID, row);
        selRows.append(recID);
      }
    }

    if (countMouseSelectedRow && selRows.dcount() == 0){
      int selRow = varianceTable.getSelectedRow();
      EDynArray recID = varianceTable.getAdditionalData(TableColumn.REC_ID, selRow);
      selRows.append(recID);
    }

    if (selRows.dcount() == 0) {
      EclipseOptionPane.showErrorMessage("", getDialogParent(), "One or more variances must be selected first");
    }
    return selRows;
  }
}
