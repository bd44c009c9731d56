/*
 * Shows an audit of one suggested purchase order: a header with buy line and procure group labels
 * over a collapsible, scrollable suggested P/O text, and two tabs, Short Buy and Line Buy. Each
 * tab holds a read-only table and a collapsible panel of fixed text that explains the audit
 * calculations. The constructor stores the record ID and part number, initContent builds every
 * component, and frameOpened calls getAuditData, which runs the SPO.AUDIT.GET.DATA subroutine and
 * fills the labels, text and both tables. Menu commands and double-clicks on the header labels
 * lead to the audit report and to the product, buy line and procure group maintenance windows.
 * getAuditData and the handlers use the component fields that initContent creates, so initContent
 * must run before the frame opens.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseCollapsiblePane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.help.HelpManager;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.maintenance.ProcureGroupMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.queues.SPOAuditRunnable;
import com.obnedor.reports.ReportTextPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Also acts as its own mouse listener, receiving clicks on the buy line and procure group labels,
 * and as the action target for both external menus.
 */
public class SuggestedPOAudit extends ContentPane
                         implements MouseListener {
  
  protected EclipseTabbedPane   auditTabs;
  private EclipseTable          shortTable;
  private EclipseTable          lineTable;
  protected JPanel              auditPane;
  /**
   * Record key sent as argument 0 to the data subroutine and passed to the report runnable.
   */
  private String                suggestedPORecordID;
  /**
   * Part number sent as argument 1 to the subroutine; when empty, Product Maintenance does
   * nothing.
   */
  private String                auditPN;
  private ELabel                buyLineID;
  private ELabel                procureGrpID;
  /**
   * Kept as a field, unlike the short table's columns, because getAuditData later overrides the
   * total of column 12 from the subroutine result.
   */
  private EclipseTableColumn[]  lineCols;
  private Color                 labelColor;
  private EMenu[] menus;

  /**
   * Reset to the top-left after each data load so new text is not shown partly scrolled.
   */
  private JScrollPane            suggestedPOScroller;
  protected ReportTextPane       suggestedPOText;
  
  protected EclipseCollapsiblePane shortBuyCollapsible;
  protected EclipseCollapsiblePane lineBuyCollapsible;
  protected EclipseCollapsiblePane suggestedPOCollapsible;
  
  private static final String CLASS_NAME = SuggestedPOAudit.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * Only stores the keys and title; no components exist and no data is fetched until initContent
   * and frameOpened run.
   */
  public SuggestedPOAudit(String suggestedPORecordID, String auditPN) {
    this.suggestedPORecordID = suggestedPORecordID;
    this.auditPN = auditPN;
    setTitle("Suggested P/O Audit");
  }

  /**
   * Builds the header and tabs; every component field used by getAuditData and the event handlers
   * is created here.
   */
  @Override
  public void initContent() {

    setLayout(new BorderLayout());
    add(getHeaderPanel(), BorderLayout.NORTH);
    add(createTabbedPane(), BorderLayout.CENTER);

  }
  
  @Override
  public boolean hasExternalMenus() {
    return true;
  }
  
  /**
   * Returns a new File menu and a new Maintenance menu on each call, both wired to this pane. The
   * item labels must match the command strings tested in actionPerformed.
   */
  @Override
  public Component[] getExternalMenus() {
    menus = new EMenu[2];
    
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("View Report", 'V', 'V', this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);
    
    menus[1] = new EMenu("Maintenance", 'M', this, this);
    menus[1].addItem("Product Maintenance", 'P', 0, false, true);
    menus[1].addItem("Buy Line Maintenance", 'B', 0, false, true);
    menus[1].addItem("Procurement Maintenance", 'O', 0, false, true);
    
    return menus;
  }

  /**
   * Data is loaded only once the frame opens, after initContent has created the tables, labels and
   * scroller that getAuditData writes to. The returned error text is not used here because
   * getAuditData has already shown it.
   */
  @Override
  public void frameOpened(EclipseFrameEvent evt) {
    getAuditData();
  }
  
  private Container getHeaderPanel() {
    JPanel p = new JPanel(new BorderLayout());
    p.add(getHeaderLabels(), BorderLayout.NORTH);
    p.add(getSuggestedPO(), BorderLayout.CENTER);
    return p;
  }
  
  /**
   * Builds a two-column grid: fixed captions in column 0 and clickable value labels in column 1,
   * which absorbs any extra width.
   */
  private Container getHeaderLabels() {
    labelColor = UIManager.getColor("EclipseLabelValueColor");
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
    
    JPanel comp = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    
    buyLineID = new ELabel("buyLine", "", ELabel.LEFT);
    // Must come after the label is constructed, since setBuyLine writes straight into buyLineID.
    setBuyLine("");
    buyLineID.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // Double-clicking either value label opens the matching maintenance window through
    // mouseClicked.
    buyLineID.addMouseListener(this);
    
    procureGrpID = new ELabel("procureGrp", "", ELabel.LEFT);
    setProcureGroup("");
    procureGrpID.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    procureGrpID.addMouseListener(this);
    
    buyLineID.setForeground(labelColor);
    procureGrpID.setForeground(labelColor);
    
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.BOTH;
    gc.gridheight = 1;
    gc.gridwidth = 1;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    gc.gridx = 0;
    gc.gridy = 0;
    // Gives 10 pixels of space between the captions and the values; the value column resets this
    // to 0.
    gc.insets.right = 10;

    comp.add(new ELabel("buyLine", "Buy Line:"),gc);
    gc.gridy++;
    comp.add(new ELabel("procureGroup", "Procure Group:"),gc);
    
    // Moves to column 1 and back to row 0, so each value lines up beside its caption. weightx 1.0
    // lets the values take the spare width.
    gc.gridx++;
    gc.gridy = 0;
    gc.weightx = 1.0;
    gc.insets.right = 0;
    comp.add(buyLineID,gc);
    gc.gridy++;
    comp.add(procureGrpID,gc);
    p.add(comp);
    return p;
  }
  
  /**
   * Tab 0 is Short Buy and tab 1 is Line Buy; the key bindings below select tabs by these indexes.
   */
  private JPanel createTabbedPane() {

    auditTabs = new EclipseTabbedPane();
    auditTabs.add("Short Buy",createShortTab());
    auditTabs.add("Line Buy",createLineTab());
    auditTabs.setMnemonicAt(0, KeyEvent.VK_S);
    auditTabs.setMnemonicAt(1, KeyEvent.VK_L);
    
    //create actionmap to handle tab selection when a mnemonic has been selected.
    ActionMap amap = getActionMap();
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Alt+S and Alt+L work wherever focus sits inside
    // this pane, not only on the tab strip.
    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    
    // Beyond switching tabs as the plain mnemonic does, these actions move keyboard focus into the
    // newly shown table.
    amap.put("short-tab",new AbstractAction() { 
      public void actionPerformed(ActionEvent e) {
        auditTabs.setSelectedIndex(0);
        shortTable.requestFocusInWindow();
      }
    });
    amap.put("line-tab", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        auditTabs.setSelectedIndex(1);
        lineTable.requestFocusInWindow();
      }
    });
    
    //assign mnemonics to actions
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.ALT_MASK), "short-tab");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.ALT_MASK), "line-tab");
    
    JPanel p = new JPanel(new BorderLayout());
    p.add(auditTabs, BorderLayout.CENTER);
    return p;
  }

  private JPanel createShortTab() {
    createShortTable();

    JPanel shortTab = new JPanel(new BorderLayout());
    shortTab.add(shortTable.getScrollContainer(), BorderLayout.CENTER);
    shortTab.add(getShortDefs(),BorderLayout.SOUTH);

    return shortTab;
  }	
  
  private void createShortTable() {

    // Thirteen read-only columns; only column 12, Quantity Short, is numeric and totaled.
    EclipseTableColumn[] cols = new EclipseTableColumn[13];

    cols[0] = TableColumnFactory.createReadOnlyColumn("Br",false,6);
    cols[1] = TableColumnFactory.createReadOnlyColumn("BuyPkg","RIGHT",-1);
    cols[2] = TableColumnFactory.createReadOnlyColumn("<HTML><p align=right>Lead Time<br>Used</p>","RIGHT",-1);
    cols[2].setHelpID("LT Used");
    cols[3] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Demand<br>Per Day</p>","RIGHT",-1);
    cols[3].setHelpID("Dmd/Day");
    cols[4] = TableColumnFactory.createReadOnlyColumn("HRSC","RIGHT",-1);
    cols[5] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Lead Time<br>Stock</p>","RIGHT",-1);
    cols[5].setHelpID("LT Stock");
    cols[6] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Safety<br>Stock</p>","RIGHT",-1);
    cols[6].setHelpID("SafetyStk");
    cols[7] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Grace<br>Days</p>","RIGHT",-1);
    cols[7].setHelpID("Grace Days");
    cols[8] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Order Point<br>Used</p>","RIGHT",-1);
    cols[8].setHelpID("OP Used");
    cols[9] = TableColumnFactory.createReadOnlyColumn("PIL","RIGHT",-1);
    cols[10] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Service<br>Stock</p>","RIGHT",-1);
    cols[10].setHelpID("SvcStock");
    cols[11] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Grace<br>Quantity</p>","RIGHT",-1);
    cols[11].setHelpID("Grace Qty");
    cols[12] = TableColumnFactory.createNumberColumn("<html><p align=right>Quantity<br>Short</p>",0,0,false,-1);
    cols[12].setHelpID("Short");
    cols[12].setIsTotaled(true);

    shortTable = new EclipseTable(cols,false,false,true);
    
    // The upper bound 13 must stay equal to the number of columns, or getColumn fails or some
    // headers keep the default alignment.
    for (int colCnt = 0; colCnt < 13; colCnt++) {
      shortTable.getColumnModel().getColumn(colCnt).setHeaderRenderer(new HeaderAlignRender());
    }
    // Five visible rows set the viewport height, which is kept when the width is recalculated
    // below.
    shortTable.setVisibleRowCount(5);
    shortTable.setEditable(false);
    shortTable.setSaveSettingsEnabled(true);

    // The preferred viewport width is the sum of the preferred widths of columns 2 to 12 only,
    // leaving out Br and BuyPkg. For example, eleven columns of 60 pixels each give 660.
    Dimension size = shortTable.getPreferredScrollableViewportSize();
    size.width = 0;
    for (int i = 2; i < cols.length; i++) {
      size.width += cols[i].getPreferredWidth();
    }
    shortTable.setPreferredScrollableViewportSize(size);
    shortTable.setHelpID("shortTable");
  }
  
  /**
   * Static explanations of each Short Buy column, stacked one per grid row by incrementing gridy.
   * They are wrapped in a collapsible pane that initially reads "Audit Calculations".
   */
  private Container getShortDefs() {
    JPanel shortDefs = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.FIRST_LINE_START;
    gc.fill = GridBagConstraints.BOTH;
    gc.gridwidth = 2;
    gc.gridheight = 1;
    gc.weightx = 0.5;
    gc.weighty = 0.5;
    gc.gridx = 0;
    gc.gridy = 0;
    shortDefs.add(new JLabel("<html><b>Lead Time Used</b> - Compare the lead time at the purchasing branch to the transfer cycle of the branch.  Greater Value is used."),gc);
    gc.gridy++;
    // A new label is built for each tab, because a Swing component can have only one parent.
    shortDefs.add(getHRSC(),gc);

    gc.gridy++;
    shortDefs.add(new JLabel("<html><b>Lead Time Stock</b> - Lead Time Used * Demand Per Day."),gc);
    gc.gridy++;
    // The "short" argument selects the Safety Stock wording in getLTVariable.
    shortDefs.add(getLTVariable("short"),gc);
    gc.gridy++;
    shortDefs.add(new JLabel("<html><b>Grace Days</b> - Value loaded in Buy Line Maintenance for the branch."),gc);
    gc.gridy++;
    shortDefs.add(new JLabel("<html><b>Order Point Used</b> - Lead Time Stock + Safety Stock, (rounded); 'M' = Min/Max used; 'm' = Min Only used; '*' = Line Point used."),gc);
    gc.gridy++;
    shortDefs.add(new JLabel("<html><b>PIL</b> - Branch's Projected Inventory Level."),gc);
    gc.gridy++;
    shortDefs.add(new JLabel("<html><b>Service Stock</b> - Service Stock defined for branch, adds to Quantity Short."),gc);
    gc.gridy++;
    shortDefs.add(new JLabel("<html><b>Grace Qty</b> - Grace Days * Demand Per Day."),gc);
    gc.gridy++;
    shortDefs.add(new JLabel("<html><b>Quantity Short</b> - (Order Point Used - PIL)."),gc);
    gc.gridy++;
    shortDefs.add(new JLabel("     NOTE: Grace Quantity is applied to the Quantity Short if the calculation, PIL - Line Point Used - Grace Qty, results in a positive number"),gc);
    gc.gridy++;
    shortDefs.add(new JLabel("     and the branch's warehouse branch is the purchasing branch.  This will appear as a negative value in this column."),gc);
    gc.gridy++;
    shortDefs.add(new JLabel(" "),gc);
    gc.gridy++;
    shortDefs.add(new JLabel("<html><b>Suggested Short Quantity</b> = Sum of all branches' Quantity Short."),gc);
    // The field keeps a reference to the collapsible pane so code outside this method can reach
    // it.
    shortBuyCollapsible = new EclipseCollapsiblePane(new BorderLayout(),"Audit Calculations");
    shortBuyCollapsible.add(shortDefs);
    return shortBuyCollapsible;
  }
  
  private JPanel createLineTab() {
    createLineTable();

    JPanel lineTab = new JPanel(new BorderLayout());
    lineTab.add(lineTable.getScrollContainer(), BorderLayout.CENTER);
    lineTab.add(getLineDefs(),BorderLayout.SOUTH);
    
    return lineTab;
  }	
  
  private void createLineTable() {
    // Same layout as the short table except for the Line Buy specific columns. Columns 11 and 12
    // are numeric and totaled, and the total of column 12 is overridden by getAuditData.
    lineCols = new EclipseTableColumn[13];

    lineCols[0] = TableColumnFactory.createReadOnlyColumn("Br",false,6);
    lineCols[1] = TableColumnFactory.createReadOnlyColumn("BuyPkg","RIGHT",-1);
    lineCols[2] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Lead Time<br>Used</p>","RIGHT",-1);
    lineCols[2].setHelpID("LT Used");
    lineCols[3] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Line Buy<br>Days</p>","RIGHT",-1);
    lineCols[3].setHelpID("LB Days");
    lineCols[4] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Demand<br>Per Day</p>","RIGHT",-1);
    lineCols[4].setHelpID("Dmd/Day");
    lineCols[5] = TableColumnFactory.createReadOnlyColumn("HRSC","RIGHT",-1);
    lineCols[6] = TableColumnFactory.createReadOnlyColumn("LCS Days","RIGHT",-1);
    lineCols[7] = TableColumnFactory.createReadOnlyColumn("EOQ","RIGHT",-1);
    lineCols[8] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Line Point<br>Used</p>","RIGHT",-1);
    lineCols[8].setHelpID("LP Used");
    lineCols[9] = TableColumnFactory.createReadOnlyColumn("PIL","RIGHT",-1);
    lineCols[10] = TableColumnFactory.createReadOnlyColumn("<html><p align=right>Service<br>Stock</p>","RIGHT",-1);
    lineCols[10].setHelpID("SvcStock");
    lineCols[11] = TableColumnFactory.createNumberColumn("Line Buy",0,0,false,-1);
    lineCols[11].setIsTotaled(true);
    lineCols[12] = TableColumnFactory.createNumberColumn("<html><p align=right>Line Buy/<br>Package Qty</p>",0,0,false,-1);
    lineCols[12].setHelpID("Rnd To Pack");
    lineCols[12].setIsTotaled(true);
    
    lineTable = new EclipseTable(lineCols,false,false,true);
    
    // The hard-coded 13 must track the size of lineCols, just as in the short table.
    for (int colCnt = 0; colCnt < 13; colCnt++) {
      lineTable.getColumnModel().getColumn(colCnt).setHeaderRenderer(new HeaderAlignRender());
    }
    
    lineTable.setVisibleRowCount(5);
    lineTable.setEditable(false);
    lineTable.setSaveSettingsEnabled(true);

    // Same width rule as the short table: the sum of the preferred widths of columns 2 to 12.
    Dimension size = lineTable.getPreferredScrollableViewportSize();
    size.width = 0;
    for (int i = 2; i < lineCols.length; i++) {
      size.width += lineCols[i].getPreferredWidth();
    }
    lineTable.setPreferredScrollableViewportSize(size);
    lineTable.setHelpID("lineTable");
  }
  
  /**
   * Line Buy counterpart of getShortDefs, built row by row the same way. It passes "line" to
   * getLTVariable to get the LCS Days wording.
   */
  private Container getLineDefs() {
    JPanel lineDefs = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.FIRST_LINE_START;
    gc.fill = GridBagConstraints.BOTH;
    gc.gridwidth = 2;
    gc.gridheight = 1;
    gc.weightx = 0.5;
    gc.weighty = 0.5;
    gc.gridx = 0;
    gc.gridy = 0;
    lineDefs.add(new JLabel("<html><b>Lead Time Used</b> - Compare the lead time at the purchasing branch to the transfer cycle of the branch.  Greater Value is used."),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("<html><b>Line Buy Days</b> - Line Buy Days used to calculate this suggested P/0."),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("<html><b>Demand Per Day</b> - Value from the branch's Order Point screen.  Could be affected by Trend% or Auto-Trend%."),gc);
    gc.gridy++;
    lineDefs.add(getHRSC(),gc);

    gc.gridy++;
    lineDefs.add(getLTVariable("line"),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("<html><b>EOQ</b> - Value from branch's EOQ."),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("<html><b>Line Point Used</b> - LCS Days * Demand Per Day, (rounded); 'M' = Min/Max used; 'm' = Min Only used."),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("<html><b>PIL</b> - Branch's Projected Inventory Level."),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("<html><b>Service Stock</b> - Service Stock defined for branch, adds to Line Buy."),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("<html><b>Line Buy</b> - (Line Point - PIL)."),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("<html><b>Line Buy/Package Qty</b> - Round up Line Buy to package quantity for all non-purchasing branches."),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("     NOTE: If EOQ is greater than the Line Point we will use EOQ and round up."),gc);
    gc.gridy++;
    lineDefs.add(new JLabel(" "),gc);
    gc.gridy++;
    lineDefs.add(new JLabel("<html><b>Suggested Line Buy Quantity</b> = Sum of all branches' Line Buy/Package Qty rounded to the purchasing branch's buy package quantity."),gc);
    lineBuyCollapsible = new EclipseCollapsiblePane(new BorderLayout(),"Audit Calculations");
    lineBuyCollapsible.add(lineDefs);
    return lineBuyCollapsible;
  }
  
  /**
   * Calls SPO.AUDIT.GET.DATA with 13 arguments, using 0 and 1 as inputs and reading 3 to 9 and 12
   * as outputs. Returns the error text from argument 12. If an exception is thrown before that
   * argument is read, it returns an empty string. Exceptions are shown in ErrorLogDialog and
   * logged, never thrown on.
   */
  public String getAuditData() {
    String errMsg = "";
    try {
      EclipseSubroutine subr = new EclipseSubroutine("SPO.AUDIT.GET.DATA",13);
      subr.setArg(0,suggestedPORecordID);
      subr.setArg(1,auditPN);
      subr.call();
      // Argument 12 holds the error text; an empty string means success, and the screen is filled
      // only in that case.
      errMsg = subr.getArg(12);
      
      if (!errMsg.equals("")) {
        EclipseOptionPane.showErrorMessage("getAuditData",this,errMsg);
      } else {
        // Argument 3 holds the data for both tables: attribute 1 goes to the short table and
        // attribute 2 to the line table.
        EDynArray tableData = new EDynArray(subr.getArg(3));
        
        // The Line Buy/Package Qty total comes from argument 4 rather than from adding up the
        // column, since the suggested quantity is rounded at the purchasing branch.
        lineCols[12].setOverridenTotalValue(subr.getArg(4).toString());

        EDynArray suggestedPOHeader = new EDynArray(subr.getArg(7));
        EDynArray suggestedPOCols = new EDynArray(subr.getArg(8));
        EDynArray suggestedPOLine = new EDynArray(subr.getArg(9));
        // The buy line shown is taken from the '~'-delimited argument 5 by Tools.field at position
        // 2; argument 6 is used as the procure group unchanged.
        setBuyLine(Tools.field(subr.getArg(5),"~",2));
        setProcureGroup(subr.getArg(6));
        // Joins header (argument 7), columns (8) and lines (9) with newlines. The header and
        // columns have their VM marks turned into newlines, while the line data has its FM marks
        // turned into newlines.
        setSuggestedPO(suggestedPOHeader.toString().replace(EDynArray.VM,'\n') + "\n" + suggestedPOCols.toString().replace(EDynArray.VM,'\n') + "\n" + suggestedPOLine.toString().replace(EDynArray.FM,'\n'));
        
        shortTable.setData(tableData.get(1).raise(1),true);
        lineTable.setData(tableData.get(2).raise(1),true);
        // Both scrollbars go back to 0 so the new text starts at its top-left corner.
        suggestedPOScroller.getHorizontalScrollBar().setValue(0);
        suggestedPOScroller.getVerticalScrollBar().setValue(0);
      }
      
    } catch (Exception e) {
      // Errors are reported to the user here and not passed up; the method still returns normally.
      String msg = "Error retrieving Suggested P/O Audit Data";
      String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
      LOGGER.error(msg, e, addlInfo);
    }
    return errMsg;
  }

  /**
   * Handles both menus by comparing command strings with the item labels, so renaming a menu item
   * means changing it here too. Unknown commands are ignored.
   */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("View Report")) {
      viewAuditReport();
    } else if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("Product Maintenance")) {
      showProductMaint();
    } else if (cmd.equals("Buy Line Maintenance")) {
      editBuyLine();
    } else if (cmd.equals("Procurement Maintenance")) {
      editProcureGroup();
    }
  }

  public String getProcureGroup() {
    return procureGrpID.getText();
  }
  
  public void setProcureGroup(String procureGroup) {
    procureGrpID.setText(procureGroup);
  }
  
  public String getBuyLine() {
    return buyLineID.getText();
  }
  
  public void setBuyLine(String buyLine) {
    buyLineID.setText(buyLine);
  }
  
  public void setSuggestedPO(String suggestedPO) {
    suggestedPOText.setText(suggestedPO);
  }
  
  /**
   * Runs the report under a processing dialog, then reads the runnable's error text once the
   * dialog call returns. Empty text means success, and anything else is shown as an error.
   */
  protected void viewAuditReport() {
    SPOAuditRunnable r = new SPOAuditRunnable(this,suggestedPORecordID,true,auditPN);
    EclipseOptionPane.showProcessingDialog("suggestedPOAudit", this, "Generating Audit Report ... Please wait.", "Audit", r);
    String errMsg = r.getError();
    if (!errMsg.equals("")) {
      EclipseOptionPane.showErrorMessage("NoAuditRecord",this,errMsg);
    }
  }
  
  protected void showProductMaint() {
    // With no part number there is nothing to open, so the command is silently ignored.
    if (auditPN.equals("")) return;
    EclipseWindowController.createWindow(this,new ProductMaint(auditPN));
  }
  
  /**
   * Unlike the other maintenance commands, this opens the window even when the buy line label is
   * empty.
   */
  protected void editBuyLine() {
    String buyID = getBuyLine();
    EclipseWindowController.createWindow(this,new BuyLineMaint(buyID,false));
  }
  
  /**
   * Opens Procurement Maintenance only when a procure group is shown. Otherwise it shows an
   * information message naming the current buy line.
   */
  protected void editProcureGroup() {
    String procID = getProcureGroup();
    if (!procID.equals("")) {
      EclipseWindowController.createWindow(this,new ProcureGroupMaint(procID));
    } else {
      String buyID = getBuyLine();
      EclipseOptionPane.showMessageDialog("editProcureGroup",this,"No Procure Group Defined for Buy Line '"+buyID+"'",getTitle(),
              EclipseOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  /**
   * Builds a fresh label on each call; a single left click opens field help for the HRSC entry.
   * Other buttons and double-clicks do nothing.
   */
  protected JLabel getHRSC() {
    JLabel hrscLbl = new JLabel("<html><b>HRSC</b> <u><font color=blue>(Hits Related Safety Coefficient)</font></u> - Value from the branch's Order Point screen.");
    hrscLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    hrscLbl.addMouseListener(
        new MouseListener() {
          public void mouseClicked(MouseEvent e) {
            // getClickCount() == 1 limits help to the first click, so a double-click does not open
            // it twice.
            if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1) {
              HelpManager.showFieldLevelHelp("inquiry.SuggestedPOAudit~shortTableHRSC");
            }
          }
          public void mousePressed(MouseEvent e) {}
          public void mouseReleased(MouseEvent e) {}
          public void mouseEntered(MouseEvent e) {}
          public void mouseExited(MouseEvent e) {}
        });
    return hrscLbl;
  }
  
  /**
   * Any value other than "short" gives the Line Buy (LCS Days) wording. Both versions open the
   * same field help key on click.
   */
  protected JLabel getLTVariable(String type) {
    String auditNote = "";
    String leadTimeVariable = "<u><font color=blue>(Apply Lead Time Variable)</font></u>";
    
    if (type.equals("short")) {
      auditNote = "<html><b>Safety Stock</b> - Lead Time Used, "+leadTimeVariable+", * Demand Per Day + Service Stock.";
    } else {
      auditNote = "<html><b>LCS Days</b> - Lead Time Used + Line Buy Days + Safety Days, (Lead Time Used + Line Buy Days, "+leadTimeVariable+", * HRSC).";
    }
    
    JLabel ltvLbl = new JLabel(auditNote);
    ltvLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    ltvLbl.addMouseListener(
        new MouseListener() {
          public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1) {
              HelpManager.showFieldLevelHelp("inquiry.SuggestedPOAudit~shortTableSafetyStk");
            }
          }
          public void mousePressed(MouseEvent e) {}
          public void mouseReleased(MouseEvent e) {}
          public void mouseEntered(MouseEvent e) {}
          public void mouseExited(MouseEvent e) {}
        });
    return ltvLbl;
  }
  
  /**
   * Builds the read-only HTML text pane inside a scroller with scrollbars shown as needed, placed
   * in a collapsible pane titled "Suggested P/O".
   */
  private Container getSuggestedPO() {

    suggestedPOText = new ReportTextPane("suggestedPOText");
    suggestedPOText.setEditable(false);
    suggestedPOText.setFont(UIManager.getFont("EclipseFont"));
    suggestedPOText.setContentType("text/html");
    // Must follow the creation of suggestedPOText, since setSuggestedPO writes straight into it.
    setSuggestedPO("");//set text to empty string
    
    JPanel headerPanel = new JPanel(new BorderLayout());
    // Placing the text pane in a BorderLayout panel means the scroller sizes the pane by its
    // preferred size, so long lines scroll horizontally.
    headerPanel.add(suggestedPOText, BorderLayout.CENTER);

    setLayout(new BorderLayout());
    suggestedPOScroller = new JScrollPane(headerPanel);
    //set scroll bars needed
    suggestedPOScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    suggestedPOScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    suggestedPOCollapsible = new EclipseCollapsiblePane(new BorderLayout(),"Suggested P/O");
    suggestedPOCollapsible.add(suggestedPOScroller, BorderLayout.NORTH);
    
    return suggestedPOCollapsible;
  }
	
  /**
   * Copies the adjustment value onto the suggested P/O scroller's horizontal bar, keeping it in
   * step with whatever bar fires the event.
   */
  public void adjustmentValueChanged(AdjustmentEvent e) {
    suggestedPOScroller.getHorizontalScrollBar().setValue(e.getValue());
  }

  /**
   * Only double-clicks count; single clicks on the header labels are ignored. Source identity
   * picks the maintenance window to open.
   */
  public void mouseClicked(MouseEvent evt) {
    Object src = evt.getSource();
    if (evt.getClickCount()==2) {
      if (src == buyLineID) {
        editBuyLine();
      } else if (src == procureGrpID) {
        editProcureGroup();
      }
    }
  }
  
  /**
   * The remaining MouseListener methods are required by the interface and do nothing.
   */
  public void mousePressed(MouseEvent evt) {}
  public void mouseReleased(MouseEvent evt) {}
  public void mouseEntered(MouseEvent evt) {}
  public void mouseExited(MouseEvent evt) {}

  /*******************************************************
   * HeaderAlignRender - left aligns the first column header, right aligns the rest
   ********************************************************/
  private class HeaderAlignRender extends DefaultTableCellRenderer {
    public HeaderAlignRender() {
    }
    /**
     * Reuses the header's default renderer component, so headers keep their look, and sets only
     * its alignment. Alignment is set on every call, both branches included, because that
     * component is shared by all columns. The cast assumes the default renderer returns a JLabel.
     */
    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)  {
      Component r = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // Column 0 (Br) is left-aligned and every other column right-aligned, matching the RIGHT
      // alignment given to those columns' cells.
      switch (column) {
      case 0:
        ((JLabel)r).setHorizontalAlignment(SwingConstants.LEFT);
        break;
      default:
        ((JLabel)r).setHorizontalAlignment(SwingConstants.RIGHT);
      }
      return r;
    }
  }
  
}
