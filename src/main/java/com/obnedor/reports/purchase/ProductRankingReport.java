/*
 * Defines, saves and runs a product ranking setup: a ranking ID with a branch list, a price line,
 * four option groups, a five-row ranking-method table and a seven-row breakpoint table. Settings
 * travel as a multi-field EDynArray. packRankRecord builds it from the controls and from two maps:
 * per-method user-defined ranks, and advanced breakpoints keyed by method plus global flag.
 * loadData spreads the same layout back onto the screen, and records are stored in WORK.MISC under
 * a RANKING~ key. getParameterList reshapes the record for a run, and a non-empty system queue ID
 * makes the pane reload a queued run and track unsaved edits in changed. Saving and running are
 * linked through saveOnly, which lets save click the begin button without saving twice.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * Report pane that also listens to its own menus, New button and table edits; the controls are
 * created in buildComponents, not in the constructor.
 */
@SuppressWarnings("serial")
public class ProductRankingReport extends AbstractReportPane implements TableInputChangeListener, ActionListener {

   /**
    * A non-empty sqID ties the pane to a queued run: the input listeners then set changed,
    * reportFrameOpened calls loadReport, and windowCloseAllowed may ask before closing.
    */
   public ProductRankingReport(String sqID, EDynArray sched) {
      super();
      systemQueueID = sqID;
      schedule = sched;
   }

   /**
    * With an empty queue ID and schedule the pane works as a plain editor, so the input-change
    * listeners never set changed.
    */
   public ProductRankingReport() {
      this("", new EDynArray());
   }

   /**
    * Dispatches by action command; endsWith("New") lets both the New menu item and the New Ranking
    * button, whose command is New, reach makeNew.
    */
   public void actionPerformed(ActionEvent evt) {
      if (evt.getActionCommand().equals("Delete"))
         delete();
      else if (evt.getActionCommand().endsWith("New"))
         makeNew();
      else if (evt.getActionCommand().equals("Save"))
         save();
      else if (evt.getActionCommand().equals(UD_MENU))
         popMappingDialog();
      else if (evt.getActionCommand().equals(ADV_MENU))
         popAdvancedRankingDialog();

      // Every event is also passed to the base pane, including ones handled above.
      super.actionPerformed(evt);
   }

   /*
    * (non-Javadoc)
    * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
    */
   @Override
   public void inputValueChanged(TableInputChangeEvent ev) {
      // Edits count as unsaved changes only when the pane belongs to a queued run.
      if (!systemQueueID.isEmpty()) {
         changed = true;
      }

      int row = ev.getRow();
      int col = ev.getColumn();

      // Column 1 is the method and column 2 the Global flag, and changing either changes the map
      // keys, so the UD Rank (3) and UD Breakpoints (4) markers are recomputed. For example, Hits
      // with Global Yes looks up key 4 in userDefinedRankHM and 4~1 in advancedRanking.
      if ((col == 1) || (col == 2)) {
         String method_data = rankMethodTable.getDisplayValueAt(row, 1);
         String glbl = rankMethodTable.getDisplayValueAt(row, 2);
         // Turns the Yes/No display into the 1/0 suffix of advancedRanking keys; anything other
         // than Yes counts as 0.
         glbl = (glbl.equals("Yes")) ? "1" : "0";
         String data = getRankingMethod(method_data);
         String adv_data = data + "~" + ((glbl.equals("0")) ? "0" : "1");
         // User-defined ranks are keyed by method alone and advanced breakpoints by method plus
         // global flag, so flipping Global can change the breakpoint mark without changing the UD
         // Rank mark.
         String ranks = userDefinedRankHM.get(data);
         if ((ranks != null) && (!ranks.isEmpty())) {
            rankMethodTable.setIDValueAt("Yes", row, 3, false);
         }
         else {
            rankMethodTable.setIDValueAt("", row, 3, false);
         }
         ranks = advancedRanking.get(adv_data);
         if ((ranks != null) && (!ranks.isEmpty())) {
            rankMethodTable.setIDValueAt("Yes", row, 4, false);
         }
         else {
            rankMethodTable.setIDValueAt("", row, 4, false);
         }
      }
   }

   @Override
   public boolean hasPrintAbility() {
      return false;
   }

   // ///////////////////////////////////////////////////////////////
   //
   // Implementation InputChangeListener
   //
   // ///////////////////////////////////////////////////////////////

   public void inputValueChanged(InputChangeEvent evt) {
      // Receives changes from every control registered in buildSection1, but only a non-empty
      // ranking ID entry triggers a reload.
      if (!systemQueueID.isEmpty()) {
         changed = true;
      }

      // Choosing a ranking ID reads its saved record from WORK.MISC under RANKING~id and fills the
      // screen; any other control change only marks changed.
      if ((evt.getSource() == rankingId) && (!rankingId.getValue().get(1, 1).toString().isEmpty())) {
         EDynArray savedData = new EDynArray();
         savedData = Tools.readRecord("WORK.MISC", "RANKING~" + rankingId.getValue().get(1, 1));
         rankingId.setValue(rankingId.getValue().get(1, 1).toString()); // Set the label as the ID

         // A missing record loads as an empty array, so loadData's fallbacks apply: blank fields,
         // zero breakpoints, Include, Individually, and No for both flags.
         if (savedData == null) {
            savedData = new EDynArray();
         }

         loadData(savedData);
         branch.requestFocus();
      }
   }

   /**
    * Spreads a saved record over the controls. Field 1 holds branches, 2 and 3 the method key and
    * global flag per row, 4 the breakpoint percentages, 5 the price line, 6 nonstocks, 7 ranked, 8
    * and 9 the generate and overwrite flags, and 10 and 11 the user-defined ranks and advanced
    * breakpoints per method row. packRankRecord writes the same layout.
    */
   public void loadData(EDynArray savedData) {
      String branchDisp = savedData.get(1).toString();
      // Values separated by EDynArray.AT_VM are joined with commas for the branch field.
      branchDisp = branchDisp.replaceAll(EDynArray.AT_VM, ",");
      branch.setValue(branchDisp);

      // Rows follow the table's current row count, so record values beyond the table's rows are
      // ignored and missing ones read as blank.
      for (int i = 0; i < rankMethodTable.getModel().getRowCount(); i++) {
         String data = savedData.get(2, i + 1).toString();
         String glbl = savedData.get(3, i + 1).toString();
         // A blank global flag becomes 0 so the advanced key ends in ~0 or ~1.
         if (glbl.equals("")) {
            glbl = "0";
         }

         String adv_data = data + "~" + ((glbl.equals("0")) ? "0" : "1");

         // Both maps are filled by method key; if two rows use the same method, the later row's
         // ranks replace the earlier ones in userDefinedRankHM.
         userDefinedRankHM.put(data, savedData.get(10, i + 1).toString());
         if (!savedData.get(10, i + 1).toString().equals("")) {
            rankMethodTable.setIDValueAt("Yes", i, 3, false);
         }
         else {
            rankMethodTable.setIDValueAt("", i, 3, false);
         }

         advancedRanking.put(adv_data, savedData.get(11, i + 1).toString());
         if (!savedData.toString(11, i + 1).isEmpty()) {
            rankMethodTable.setIDValueAt("Yes", i, 4, false);
         }
         else {
            rankMethodTable.setIDValueAt("", i, 4, false);
         }

         // The stored key, for example 2, is turned back into its display text (Demand $
         // (Dflt-COGS)) and written as both display and ID value; an unknown key yields blank.
         data = getRankingMethodDisplay(data);
         rankMethodTable.setDisplayValueAt(data, i, 1, false);
         rankMethodTable.setIDValueAt(data, i, 1, false);
         // Global shows Yes for 1 and otherwise the raw flag, such as 0.
         rankMethodTable.setDisplayValueAt(glbl.equals("1") ? "Yes" : glbl, i, 2, false);
         rankMethodTable.setIDValueAt(glbl, i, 2, false);
      }

      for (int i = 0; i < rankBreakTable.getModel().getRowCount(); i++) {
         String data = savedData.get(4, i + 1).toString();
         // Blank percentages load as 0; a non-numeric value makes new Integer throw
         // NumberFormatException.
         if (data.equals(""))
            data = "0";
         Integer value = new Integer(data);
         rankBreakTable.setDisplayValueAt(value, i, 1, false);
         rankBreakTable.setIDValueAt(value, i, 1, false);
      }

      String priceLineStr = savedData.get(5).toString();
      priceLine.setValue(priceLineStr);

      String nonStocksStr = savedData.get(6).toString();
      // Blank option fields fall back to Include and Individually.
      if (nonStocksStr.equals("")) {
         nonStocksStr = "Include";
      }
      nonstocks.setSelectedButton(nonStocksStr);

      String rankedStr = savedData.get(7).toString();
      if (rankedStr.equals("")) {
         rankedStr = "Individually";
      }
      ranked.setSelectedButton(rankedStr);

      String runReportStr = savedData.get(8).toString();
      // Only the exact value 1 selects Yes; a blank, which packRankRecord writes for No, selects
      // No.
      if ("1".equals(runReportStr)) {
         genReport.setSelectedButton("Yes");
      }
      else {
         genReport.setSelectedButton("No");
      }

      String overwriteManualStr = savedData.get(9).toString();
      if ("1".equals(overwriteManualStr)) {
         overwriteManual.setSelectedButton("Yes");
      }
      else {
         overwriteManual.setSelectedButton("No");
      }

      // Leaves the ID-only state set by buildComponents and delete, the same step makeNew takes
      // after accepting an ID.
      setIDOnly(false);
   }

   /**
    * Checks run in order and stop at the first failure, each showing its own message and moving
    * focus: ranking ID, branch, at least one method, breakpoints totalling 100, then the base
    * pane's checks. save depends on this before writing.
    */
   public boolean runReportAllowed() {
      if (rankingId.getID().equals("")) {
         EclipseOptionPane.showErrorMessage("showErrorMsg", this, "Ranking ID must not be blank!", getTitle());
         rankingId.requestFocus();
         return false;
      }
      if (branch.getID().equals("")) {
         EclipseOptionPane.showErrorMessage("showErrorMsg", this, "Branch/Territory must not be blank!", getTitle());
         branch.requestFocus();
         return false;
      }
      
      boolean rankingMethod = validateRankingMethod();
      if ( !rankingMethod)
         return false;
      boolean percentValid = validateRankingPercent();
      if ( !percentValid)
         return false;
      
      return super.runReportAllowed();
   }

   /**
    * Adds New, Save and Delete to the File menu; actionPerformed matches them by those commands.
    * Only New gets a Ctrl+N accelerator.
    */
   protected EMenuItem[] addAdditionalFileMenuItems() {
      EMenuItem[] menu_items = new EMenuItem[3];
      EMenuItem new_menu = new EMenuItem("New", KeyEvent.VK_N);
      EMenuItem save_menu = new EMenuItem("Save", KeyEvent.VK_S);
      EMenuItem delete_menu = new EMenuItem("Delete", KeyEvent.VK_D);

      new_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
      new_menu.addActionListener(this);
      new_menu.setParentPane(this);

      save_menu.addActionListener(this);
      save_menu.setParentPane(this);

      delete_menu.addActionListener(this);
      delete_menu.setParentPane(this);

      menu_items[0] = new_menu;
      menu_items[1] = save_menu;
      menu_items[2] = delete_menu;

      return menu_items;
   }

   /**
    * Inserts an Edit menu at position 1 and shifts the base menus from position 1 onward one place
    * right, so File, A, B becomes File, Edit, A, B. It needs at least one base menu and a result
    * that casts to EMenu[].
    */
   public Component[] getExternalMenus() {
      EMenu[] report_menu = (EMenu[]) super.getExternalMenus();
      EMenu[] rank_menu;
      int menu_length = report_menu.length;
      menu_length++;
      rank_menu = new EMenu[menu_length];

      rank_menu[0] = report_menu[0];
      rank_menu[1] = new EMenu("Edit", 'E', this, this);
      rank_menu[1].addSeparator();
      // The Edit menu carries the same two dialog commands as the method table's popup, both
      // handled in actionPerformed.
      rank_menu[1].addItem(UD_MENU, KeyEvent.VK_U, KeyEvent.VK_U, this, false, true);
      rank_menu[1].addItem(ADV_MENU, KeyEvent.VK_R, KeyEvent.VK_R, this, false, true);

      for (int i = 2; i < menu_length; i++) {
         rank_menu[i] = report_menu[i - 1];
      }
      return rank_menu;
   }

   /*
    * (non-Javadoc)
    * @see com.obnedor.reports.AbstractReportPane#buildComponents()
    */
   protected void buildComponents() {
      // Set the Layout
      this.setLayout(new BorderLayout());

      // Loaded here for the check mark that ProductRankingReportCellRenderer paints in columns 3
      // and 4.
      udImage = ImageLoader.getImage("accept.png");

      // Build Section1
      buildSection1();

      buildRankingMethodTable();
      buildRankingBreakpointsTable();

      // resetScreen touches every control, so it runs after all sections exist; the pane then
      // starts in ID-only mode until an ID is chosen or created.
      resetScreen();

      setIDOnly(true);
   }

   /**
    * Builds the parameters for a report run from the current screen and clears changed as those
    * values are handed off.
    */
   protected EDynArray getParameterList() {
      changed = false;

      EDynArray parameter = packRankRecord();
      // Field 1 is replaced by branch IDs and the display string goes to field 13, whereas the
      // saved record keeps the display string in field 1.
      parameter.set(1, branch.getID().toString());
      parameter.set(13, branch.getDisplayString());

      // Put the ranking ID in field 8 and move fields 8-11 to 9-12
      EDynArray genReport = parameter.get(8);
      // Fields 8-11 are all read before any set, so none is lost. For example, generate flag 1
      // moves from 8 to 9 and the advanced breakpoints move from 11 to 12, leaving 8 for the
      // ranking ID.
      EDynArray overwriteManual = parameter.get(9);
      EDynArray userDefinedRanks = parameter.get(10);
      EDynArray advancedBreakpoints = parameter.get(11);
      String data_id = rankingId.getID();
      parameter.set(8, data_id);
      parameter.set(9, genReport);
      parameter.set(10, overwriteManual);
      parameter.set(11, userDefinedRanks);
      parameter.set(12, advancedBreakpoints);
      return parameter;
   }

   protected String getPhantomRoutine() {
      String routines = "PROD.PH.RANKING";
      routines += "\u00fd" + "PROD.DVR.RANKING";
      routines += "\u00fd" + getScreenID();
      return routines;
   }

   protected String getReportTitle() {
      return ("Product Ranking Report");
   }

   // ///////////////////////////////////////////////////////////////
   // Private Methods
   // ///////////////////////////////////////////////////////////////

   private void buildSection1() {
      // Populate Fields
      Validation vRanking = new Validation("WORK.MISC,,,RANKING~", null);
      // The validation looks IDs up in WORK.MISC with the RANKING~ prefix, the same file and key
      // form used by getWorkId, makeNew and save.
      rankingId = new InputField("Ranking ID", vRanking, 20, true);
      rankingId.setPreferredWidth(10);
      rankingId.addInputChangeListener(this);

      // The button's command New reaches makeNew through actionPerformed.
      EButton new_button = new EButton("new button", "New Ranking");
      new_button.setActionCommand("New");
      new_button.setMnemonic('N');
      new_button.addActionListener(this);

      JPanel rank_panel = new JPanel(new BorderLayout(5, 5));
      rank_panel.add(rankingId, BorderLayout.CENTER);
      rank_panel.add(new_button, BorderLayout.EAST);

      // branch is a listener source too, but inputValueChanged only reloads for rankingId.
      branch = new BranchInputField("Branch", 10, 1, false, false);
      branch.addInputChangeListener(this);

      // Price Line
      Validation vPriceLines = new Validation("PRICE.LINE", "MCU");
      MultiInputDialogProperties multiPriceProps = new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[] { "", "", "" }, "PLINES");
      priceLine = new InputField("Price Line", vPriceLines, -1, true, "  ", "", "TPRICE.LINE;X;1;1", multiPriceProps);
      priceLine.setMultipleInputFileCode("PLINES");
      priceLine.setMultipleDialogTitle("Price Lines");
      priceLine.addInputChangeListener(this);

      String[] ind_coll = { "Individually", "Collectively" };
      // Each radio button is registered separately so a choice reaches inputValueChanged. The
      // selected labels are what packRankRecord stores in fields 7 and 6.
      ranked = new EclipseRadioButtonGroup("ranked", ind_coll, 1, 2, 0, "Ranked");
      ((EclipseRadioButton) ranked.getComponent(0)).addInputChangeListener(this);
      ((EclipseRadioButton) ranked.getComponent(1)).addInputChangeListener(this);

      String[] inc_exc_only = { "Include", "Exclude", "Only" };
      nonstocks = new EclipseRadioButtonGroup("nonstocks", inc_exc_only, 1, 3, 0, "Nonstocks");
      ((EclipseRadioButton) nonstocks.getComponent(0)).addInputChangeListener(this);
      ((EclipseRadioButton) nonstocks.getComponent(1)).addInputChangeListener(this);
      ((EclipseRadioButton) nonstocks.getComponent(2)).addInputChangeListener(this);

      // yes_no and y_n hold the same labels; packRankRecord turns a Yes selection into 1 and
      // stores nothing for No.
      String[] yes_no = { "Yes", "No" };
      genReport = new EclipseRadioButtonGroup("genReport", yes_no, 1, 2, 0, "Generate Report");
      ((EclipseRadioButton) genReport.getComponent(0)).addInputChangeListener(this);
      ((EclipseRadioButton) genReport.getComponent(1)).addInputChangeListener(this);

      String[] y_n = { "Yes", "No" };
      overwriteManual = new EclipseRadioButtonGroup("overwriteManual", y_n, 1, 2, 0, "Overwrite Manual Ranks");
      ((EclipseRadioButton) overwriteManual.getComponent(0)).addInputChangeListener(this);
      ((EclipseRadioButton) overwriteManual.getComponent(1)).addInputChangeListener(this);

      InputPanel opt_panel = new InputPanel();
      opt_panel.setLayout(new GridLayout(1, 2));
      opt_panel.add(genReport);
      opt_panel.add(overwriteManual);

      // Set Panel
      InputPanel input_panel = new InputPanel();
      input_panel.add("Ranking ID", rank_panel);
      input_panel.add("Branch/Territory", branch);
      input_panel.add("Price Line", priceLine);

      input_panel.add(ranked);
      input_panel.add(nonstocks);
      input_panel.add(opt_panel);

      // Everything except the ranking ID field and New button is registered with
      // addIDOnlyComponent, tying it to the mode that setIDOnly switches.
      addIDOnlyComponent(branch);
      addIDOnlyComponent(priceLine);
      addIDOnlyComponent(ranked);
      addIDOnlyComponent(nonstocks);
      addIDOnlyComponent(genReport);
      addIDOnlyComponent(overwriteManual);

      // Add to the main pane
      add(input_panel, BorderLayout.NORTH);
   }

   /**
    * Builds the five-column method table: a row label, the method chosen from the list, Global
    * Y/N, and two read-only marker columns where a non-blank ID value draws the check image.
    */
   private void buildRankingMethodTable() {
      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      TitledBorder t = new TitledBorder("Ranking Method");
      t.setTitleJustification(TitledBorder.CENTER);
      p.setBorder(t);

      EclipseTableColumn[] columns = new EclipseTableColumn[5];
      columns[0] = TableColumnFactory.createReadOnlyColumn("", false, 10);
      columns[0].setHelpID("Rank");

      // The list is built in getAllRankingMethodStrings order, the same order getRankingMethod
      // uses to derive keys 1-6.
      EDynArray valid_methods = new EDynArray();
      int vm = 1;
      for (String method : getAllRankingMethodStrings()) {
         valid_methods.append(1, vm, method);
         vm++;
      }
      DataValidation rank_validation = new DataValidation(valid_methods);

      columns[1] = TableColumnFactory.createInputTableColumn("Ranking Method", rank_validation, 30, true, false);
      columns[2] = TableColumnFactory.createYNColumn("Global", true, false, 7);
      columns[3] = TableColumnFactory.createReadOnlyColumn("UD Rank", false, 3);
      columns[3].setCellRenderer(new ProductRankingReportCellRenderer());
      columns[4] = TableColumnFactory.createReadOnlyColumn("UD Breakpoints", false, 3);
      columns[4].setCellRenderer(new ProductRankingReportCellRenderer());

      // Apply columns
      rankMethodTable = new EclipseTable(columns, false);
      rankMethodTable.setVisibleRowCount(5);
      p.add(rankMethodTable.getScrollContainer(), BorderLayout.CENTER);
      add(p, BorderLayout.CENTER);

      EMenuItem[] items = new EMenuItem[2];
      items[0] = new EMenuItem(UD_MENU);
      items[0].setParentPane(this);
      items[0].addActionListener(this);
      items[1] = new EMenuItem(ADV_MENU);
      items[1].setParentPane(this);
      items[1].addActionListener(this);
      addIDOnlyComponent(items[0]);
      addIDOnlyComponent(items[1]);
      // Offers the same two dialog commands as the Edit menu on the table's popup.
      rankMethodTable.setPopupMenuItems(items, new boolean[] { false, false, false, true });

      rankMethodTable.setGraphEnabled(false);
      // Edits to columns 1 and 2 reach inputValueChanged(TableInputChangeEvent), which refreshes
      // columns 3 and 4.
      rankMethodTable.addTableInputChangeListener(this);
      addIDOnlyComponent(rankMethodTable);
   }

   /**
    * Builds the breakpoint table: a row label, an editable whole-number Percentage, and a Rank As
    * label; the rows themselves come from resetScreen.
    */
   private void buildRankingBreakpointsTable() {
      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      TitledBorder t = new TitledBorder("Ranking Breakpoints");
      t.setTitleJustification(TitledBorder.CENTER);
      p.setBorder(t);

      // Apply columns to Table
      EclipseTableColumn[] columns = new EclipseTableColumn[3];
      columns[0] = new EclipseTableColumn("", false);
      columns[0].setHelpID("Break");
      columns[1] = TableColumnFactory.createNumberColumn("Percentage", 0, 0, true, true, false, false, 10);
      // The total shows the sum that validateRankingPercent requires to be 100.
      columns[1].setIsTotaled(true);
      columns[2] = new EclipseTableColumn("Rank As", false);

      rankBreakTable = new EclipseTable(columns, false, false, true);
      rankBreakTable.setVisibleRowCount(7);
      rankBreakTable.addTableInputChangeListener(this);
      addIDOnlyComponent(rankBreakTable);
      p.add(rankBreakTable.getScrollContainer(), BorderLayout.CENTER);
      add(p, BorderLayout.SOUTH);
   }

   /**
    * Gives the WORK.MISC key RANKING~id; for ID FAST that is RANKING~FAST, and an empty ID gives
    * RANKING~.
    */
   private String getWorkId() {
      String work_id = rankingId.getID();
      work_id = "RANKING" + '~' + work_id;
      return work_id;
   }

   /**
    * Edits the user-defined rank mapping of the selected method row. It needs a selected row with
    * a method, and the mapping is shared by every row with that method, whatever its Global flag.
    */
   private void popMappingDialog() {
      int row = rankMethodTable.getSelectedRow();
      boolean bad_row = false;
      if (row < 0) {
         bad_row = true;
      }
      String methodDisplay = "";
      if (!bad_row) {
         methodDisplay = rankMethodTable.getDisplayValueAt(row, 1);
         bad_row = methodDisplay.isEmpty();
      }

      if (bad_row) {
         // Throw dialog saying that you must select a method
         EclipseOptionPane.showErrorMessage("udRankError", this, "You must have a Ranking Method selected to create user-defined mapping.");
         return;
      }

      if (row >= 0) {
         String methodKey = getRankingMethod(methodDisplay);
         String ranks = userDefinedRankHM.get(methodKey);
         EDynArray tableData;

         if (ranks == null) {
            tableData = new EDynArray();
         }
         else {
            // The stored string passes through Tools.raise at level 2 to become the dialog's table
            // data, mirroring the Tools.lower call at level 2 used when storing it.
            tableData = new EDynArray(Tools.raise(userDefinedRankHM.get(methodKey), 2));
         }

         // Copy taken before the dialog so the result can be compared afterwards to decide on
         // changed.
         EDynArray origTableData = new EDynArray(tableData);
         ProductRankingMap mappingDialog = new ProductRankingMap(tableData);
         EclipseWindowController.showDialog(this, mappingDialog, true);

         // Only an Ok close with changes updates the map and markers.
         if (mappingDialog.isChanged() && (mappingDialog.getReturnValue().equals("Ok"))) {
            tableData = mappingDialog.getTableData();

            boolean dataInTable = false;
            // Test if any of the rows hold data
            for (int i = 1; i < 8; i++) {
               if (! tableData.get(i).equals("")) {
                  dataInTable = true;
                  break;
               }
            }
            // Test if the EDA contains only the default mappings.
            String dfltData = "A\u00feB\u00feC\u00feD\u00feE\u00feF\u00feG\u00fe";
            // A mapping that is exactly A through G in order counts as no mapping, so it is stored
            // blank and shows no UD Rank mark.
            if (tableData.toString().trim().equals(dfltData) ) {
               dataInTable = false;
            }

            if (! dataInTable) {
               userDefinedRankHM.put(methodKey, "");
               rankMethodTable.setIDValueAt("", row, 3, false);
            }
            else {
               userDefinedRankHM.put(methodKey, Tools.lower(tableData, 2));
               rankMethodTable.setIDValueAt("Yes", row, 3, false);
            }

            // Every row with the same method gets the same marker, because the mapping is keyed by
            // method only.
            for (int rw = 0; rw < rankMethodTable.getRowCount(); rw++) {
               String rowMethodDisplay = rankMethodTable.getDisplayValueAt(rw, 1);
               String rowMethodKey = getRankingMethod(rowMethodDisplay);
               if (rowMethodKey.equals(methodKey)) {
                  if (dataInTable) {
                     rankMethodTable.setIDValueAt("Yes", rw, 3, false);
                  }
                  else {
                     rankMethodTable.setIDValueAt("", rw, 3, false);
                  }
               }
            }
         }
         // Any difference from the pre-dialog copy marks the screen changed, even without a queue
         // ID.
         if (!origTableData.equals(tableData)) {
            changed = true;
         }

      }
   }

   /**
    * Edits advanced breakpoints for the selected method row. These are keyed by method and global
    * flag, so Demand with Global Yes (1~1) and with Global No (1~0) keep separate breakpoints.
    */
   private void popAdvancedRankingDialog() {
      int row = rankMethodTable.getSelectedRow();
      boolean bad_row = false;
      if (row < 0) {
         bad_row = true;
      }
      String methodDisplay = "";
      String is_global = "0";

      if (!bad_row) {
         methodDisplay = rankMethodTable.getDisplayValueAt(row, 1);
         is_global = rankMethodTable.getDisplayValueAt(row, 2);
         bad_row = methodDisplay.isEmpty();
      }

      if (bad_row) {
         // Throw dialog saying that you must select a method
         EclipseOptionPane.showErrorMessage("advancedRankError", this, "You must have a Ranking Method selected to edit Advanced Ranking Breakpoints.");
         return;
      }

      String methodKey = getRankingMethod(methodDisplay) + "~" + ((is_global.equals("Yes")) ? "1" : "0");

      // User defined ranks are kept per ranking method, without the global flag
      String hash_ranks = userDefinedRankHM.get(getRankingMethod(methodDisplay));
      EDynArray ranks;

      if (hash_ranks == null) {
         ranks = new EDynArray();
      }
      else {
         ranks = new EDynArray(Tools.raise(hash_ranks, 2));
      }
      // Labels each of the seven ranks for the dialog from the user-defined mapping, or from the
      // default letter where the mapping is blank. A mapping of X in rank 2 shows X Items, and a
      // blank rank 3 shows C Items.
      String[] dflt_ranks = { "A", "B", "C", "D", "E", "F", "G" };
      for (int ct = 1; ct <= 7; ct++) {
         if (ranks.toString(ct).isEmpty()) {
            ranks.set(ct, dflt_ranks[ct - 1] + " Items");
         }
         else {
            ranks.set(ct, ranks.toString(ct) + " Items");
         }
      }

      String data = advancedRanking.get(methodKey);
      if (data == null) {
         data = "";
      }
      // Missing data becomes an empty string so the dialog gets an array; the copy is kept to
      // detect change.
      EDynArray advanced_data = new EDynArray(Tools.raise(data, 2));
      EDynArray origAdvancedData = new EDynArray(advanced_data);

      String rank_method = rankMethodTable.getDisplayValueAt(row, 1);
      ProductRankingAdvancedSetup setup = new ProductRankingAdvancedSetup(rank_method, ranks, advanced_data);
      EclipseWindowController.showDialog(this, setup, true, true);

      // Only return options 3 and 999 apply the dialog's data; any other close leaves the map and
      // markers as they were.
      boolean do_update = ((setup.getReturnOption() == 3) || (setup.getReturnOption() == 999));

      if (do_update) {
         advanced_data = setup.getAdvancedData();
         // Counts as data when value (1,1) is non-blank or any of rows 1-7 has a non-blank second
         // or third value; otherwise the entry is stored blank.
         boolean has_data = !advanced_data.toString(1, 1).trim().isEmpty();

         int ct = 1;
         while ((ct <= 7) && (!has_data)) {
            has_data = ((!advanced_data.toString(ct, 2).trim().isEmpty()) || (!advanced_data.toString(ct, 3).trim().isEmpty()));
            ct++;
         }

         if (has_data) {
            advancedRanking.put(methodKey, advanced_data.lowerString(2));
         }
         else {
            advancedRanking.put(methodKey, "");
         }

         // Rows with the same method and the same Global flag share the marker.
         for (int rw = 0; rw < rankMethodTable.getRowCount(); rw++) {
            String rowMethodDisplay = rankMethodTable.getDisplayValueAt(rw, 1);
            String row_is_global = rankMethodTable.getDisplayValueAt(rw, 2);
            String rowMethodKey = getRankingMethod(rowMethodDisplay) + "~" + ((row_is_global.equals("Yes")) ? "1" : "0");
            if (rowMethodKey.equals(methodKey)) {
               if (has_data)
                  rankMethodTable.setIDValueAt("Yes", rw, 4, false);
               else
                  rankMethodTable.setIDValueAt("", rw, 4, false);
            }
         }
      }
      if (!origAdvancedData.equals(advanced_data)) {
         changed = true;
      }

   }

   /**
    * Prompts for a new ranking ID and starts a blank setup under it; cancel or a blank entry
    * returns focus to the ranking ID field.
    */
   private void makeNew() {
      InputField new_id = new InputField("New Ranking", new Validation("", "MCU"), -1, true);
      new_id.setPreferredWidth(10);
      EDynArray ret_val = EclipseOptionPane.showInputDialog("makeNew", this, "Enter new Ranking ID: ", new_id, "New Ranking Id", true);

      if ((ret_val == null) || (ret_val.equalsString(""))) {
         rankingId.requestFocus();
         return;
      }
      String rank_id = ret_val.toString(1, 1);

      // Refuse an ID that is already saved
      EDynArray host_data = Tools.readRecord("WORK.MISC", "RANKING~" + rank_id);
      // An ID whose saved record in WORK.MISC is non-empty is refused with a message, and the
      // screen is left unchanged.
      if ((host_data != null) && (!host_data.equalsString(""))) {
         EclipseOptionPane.showMessageDialog("Ranking ID Exists", this, "Ranking ID " + rank_id + " already exists.");
      }
      else {
         // resetScreen clears rankingId too, so the new ID is set after it.
         resetScreen();
         rankingId.setValue(rank_id);
         setIDOnly(false);
         branch.requestFocus();
      }
   }

   /**
    * Builds the saved record in the layout loadData reads. Method rows store the numeric key and 1
    * or blank for Global. Fields 10 and 11 hold, per row, the map entries for that row's method
    * and method~global keys, or blank when there are none.
    */
   private EDynArray packRankRecord() {
      EDynArray data = new EDynArray();

      // Field 1 takes the branch display string here; getParameterList swaps in branch IDs for a
      // run.
      data.append(1, branch.getDisplayString()); // branch list

      // rank method list
      for (int i = 0; i < rankMethodTable.getModel().getRowCount(); i++) {
         // display maps to the rank method
         String methodDisplay = rankMethodTable.getDisplayValueAt(i, 1);
         String methodKey = getRankingMethod(methodDisplay);
         String globalDisplay = rankMethodTable.getDisplayValueAt(i, 2);
         // Global is stored as 1 or blank, not 0; loadData turns blank back into 0.
         String globalKey = "";
         if (globalDisplay.equals("Yes"))
            globalKey = "1";

         data.append(2, i + 1, methodKey);
         data.append(3, i + 1, globalKey);

         String glbl = (globalKey.equals("1")) ? "1" : "0";
         String adv_data = methodKey + "~" + glbl;
         if (userDefinedRankHM.get(methodKey) != null) {
            data.append(10, i + 1, userDefinedRankHM.get(methodKey));
         }
         else {
            data.append(10, i + 1, "");
         }
         if (advancedRanking.get(adv_data) != null) {
            data.append(11, i + 1, advancedRanking.get(adv_data));
         }
         else {
            data.append(11, i + 1, "");
         }
      }

      // ranking breakpoint list
      for (int i = 0; i < rankBreakTable.getModel().getRowCount(); i++) {
         // The display text is stored as is, whereas validateRankingPercent reads the table's own
         // data.
         String break_data = rankBreakTable.getDisplayValueAt(i, 1);// display
         data.append(4, i + 1, break_data);
      }

      data.append(5, priceLine.getID()); // price line
      data.append(6, nonstocks.getValue()); // nonstocks
      data.append(7, ranked.getValue()); // ranked

      // Fields 8 and 9 are appended only for Yes, so No leaves them empty, which loadData reads as
      // No.
      String genReportStr = genReport.getValue();
      if ("Yes".equals(genReportStr)) {
         data.append(8, "1");
      }

      String overwriteManualStr = overwriteManual.getValue();
      if ("Yes".equals(overwriteManualStr)) {
         data.append(9, "1");
      }

      return data;
   }

   /**
    * Restores defaults: empty ID, branch and price line, Yes for both flags, Individually, and
    * Exclude.
    */
   private void resetScreen() {
      rankingId.setValue("");
      branch.setValue("");
      priceLine.setValue("");
      genReport.setSelectedButton("Yes");
      overwriteManual.setSelectedButton("Yes");
      ranked.setSelectedButton("Individually");
      nonstocks.setSelectedButton("Exclude");

      // Seeds five method rows labelled Rank #1 to Rank #5 with no method and a 0 Global value.
      EDynArray rank_method_data = new EDynArray("Rank #1\u00fd\u00fd0\u00feRank #2\u00fd\u00fd0\u00feRank #3\u00fd\u00fd0\u00feRank #4\u00fd\u00fd0\u00feRank #5\u00fd\u00fd0");
      rankMethodTable.setData(rank_method_data);

      // Seeds seven breakpoint rows, Top then Next, each at 0 percent with Rank As 'A' Item
      // through 'G' Item.
      EDynArray rank_break_data = new EDynArray(
            "Top\u00fd0\u00fd'A' Item\u00feNext\u00fd0\u00fd'B' Item\u00feNext\u00fd0\u00fd'C' Item\u00feNext\u00fd0\u00fd'D' Item\u00feNext\u00fd0\u00fd'E' Item\u00feNext\u00fd0\u00fd'F' Item\u00feNext\u00fd0\u00fd'G' Item");
      rankBreakTable.setData(rank_break_data);

      // Map entries are blanked rather than removed; replacing values of existing keys while
      // iterating keySet does not alter the HashMap's structure.
      for (String currHMKey : userDefinedRankHM.keySet()) {
         userDefinedRankHM.put(currHMKey, "");
      }

      for (String currAdvKey : advancedRanking.keySet()) {
         advancedRanking.put(currAdvKey, "");
      }
   }

   /**
    * After confirmation, deletes the saved record through the JAVA.DELETE.RECORD subroutine,
    * passing WORK.MISC and the RANKING~ key.
    */
   private void delete() {
      int opt = EclipseOptionPane.showDeleteDialog(this, rankingId.getID(), new StringBuffer(""));
      if (opt == EclipseOptionPane.YES_OPTION) {
         // A blank ID is checked only after the user confirms, and then nothing is deleted.
         if (rankingId.getID().equals("")) {
            return;
         }
         try {
            String data_id = getWorkId();
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.DELETE.RECORD", 3);
            sub.setArg(0, "WORK.MISC");
            sub.setArg(1, data_id);
            sub.call();
            // The screen is reset and returned to ID-only mode only after the call returns; an
            // exception is logged and the screen keeps its values.
            resetScreen();
            setIDOnly(true);
            rankingId.requestFocus();
         }
         catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.DELETE.RECORD.", e);
         }
      }
   }

   private void save() {
      save(false);
   }

   /**
    * beginClick is true when called from preFileMenuAction for a Begin action. Nothing is written
    * unless runReportAllowed passes.
    */
   private void save(boolean beginClick) {
      if ( !runReportAllowed()) {
         return;
      }

      EDynArray data = packRankRecord();
      String data_id = getWorkId();
      Tools.writeRecord("WORK.MISC", data_id, data);
      // A plain Save also clicks the begin button with saveOnly set, so preFileMenuAction skips a
      // second save and windowCloseAllowed refuses to close during the click.
      if ( !beginClick) {
         saveOnly = true;
         begin_button.doClick();
         saveOnly = false;
      }
   }

   /**
    * Passes when at least one method row has non-blank display text; otherwise it shows an error
    * and focuses the table.
    */
   private boolean validateRankingMethod() {

      boolean validRankingMethod = false;

      // test for invalid ranking method list
      for (int i = 0; i < rankMethodTable.getModel().getRowCount(); i++) {
         String methodDisplay = rankMethodTable.getDisplayValueAt(i, 1);
         if (methodDisplay != null && methodDisplay.trim().length() > 0) {
            validRankingMethod = true;
         }
      }
      if ( !validRankingMethod) {
         EclipseOptionPane.showErrorMessage("validateRankingMethod", this, "At least one ranking method must be specified.");
         rankMethodTable.requestFocus();
      }

      return validRankingMethod;
   }

   /**
    * Sums the breakpoint percentages and requires exactly 100, with blank cells counting as 0.
    * Rows of 40, 30, 20 and 10 pass, while 40 and 30 alone give 70 and fail.
    */
   private boolean validateRankingPercent() {
      EDynArray data = rankBreakTable.getData();
      int total = 0;
      String rowValue = null;
      for (int i = 0; i < rankBreakTable.getRowCount(); i++) {
         // Reads row i+1, value 2 of the table data, which is the Percentage column.
         rowValue = data.get(i + 1, 2, 1).toString();
         if (rowValue.equals(""))
            rowValue = "0";

         total = total + new Integer(rowValue).intValue();
      }
      if (total != 100) {
         EclipseOptionPane.showErrorMessage("validateRankingPercent", this, "Ranking Breakpoints must equal 100!");
         rankBreakTable.requestFocus();
         return false;
      }
      else
         return true;
   }

   /**
    * Static and built once on first use, then shared by all instances; its order defines the
    * method keys.
    */
   private static List<String> rankingMethods;

   private List<String> getAllRankingMethodStrings() {
      if (rankingMethods == null) {
         rankingMethods = new ArrayList<String>();
         rankingMethods.add(RANK_DEMAND);
         rankingMethods.add(RANK_DEMAND_DOL);
         rankingMethods.add(RANK_GROSS_SALES);
         rankingMethods.add(RANK_HITS);
         rankingMethods.add(RANK_GROSS_PROFIT);
         rankingMethods.add(RANK_RAW_HITS);
      }
      
      return rankingMethods;
   }
   
   /**
    * Maps display text to its 1-based position as a string: Demand gives 1 and Raw Hits gives 6,
    * while unknown or blank text gives an empty string.
    */
   private String getRankingMethod(String displayData) {
      String method = "";
      
      List<String> rankingMethods = getAllRankingMethodStrings();
      int index = rankingMethods.indexOf(displayData);
      if (index >= 0) {
         method = Integer.toString(index + 1);
      }

      return method;
   }

   /**
    * Reverse of getRankingMethod: key 3 gives Gross Sales $ (12 Mths). Blank keys, out-of-range
    * keys such as 0 or 7, and non-numeric keys give an empty string, and the non-numeric case also
    * logs an error.
    */
   private String getRankingMethodDisplay(String rankingMethod) {
      String display = "";
      if (rankingMethod != null && rankingMethod.trim().length() > 0) {
         try {
            // convert the ranking method string to its integer index in the list
            // of ranking methods
            int index = Integer.parseInt(rankingMethod);
            List<String> rankingMethods = getAllRankingMethodStrings();
            // The pre-decrement turns the 1-based key into a list index before the range check.
            if (--index >= 0 && index < rankingMethods.size()) {
               display = rankingMethods.get(index);
            }
         } catch (NumberFormatException e) {
            LOGGER.error("unable to find a display string for ranking method " + rankingMethod);
         }
      }
      return display;
   }

   /*
    * (non-Javadoc)
    * @see com.obnedor.reports.AbstractReportPane#preFileMenuAction(com.obnedor.reports.AbstractReportPane.MenuAction)
    */
   @Override
   public void preFileMenuAction(MenuAction action) {
      // A Begin not started by save() saves first through save(true), which skips the extra button
      // click.
      if (action == MenuAction.BEGIN && !saveOnly) {
         save(true);
      }
   }

   /**
    * Fills a blank title at (1,1) with the report title, changing the stored schedule, then
    * returns the schedule as a string.
    */
   protected String getSchedule() {
      if (schedule.get(1, 1).equals("")) {
         schedule.set(1, 1, this.getReportTitle());
      }
      return (schedule.toString());
   }

   protected String getSystemQueueID() {
      return (this.systemQueueID);
   }

   /**
    * Only a queued run reloads its settings when the frame opens.
    */
   public void reportFrameOpened(EclipseFrameEvent ev) {
      if ( !systemQueueID.isEmpty()) {
         loadReport();
      }
   }

   /**
    * Reads a queued run's arguments through PH.READ.ARGS and rebuilds the record layout that
    * loadData expects. A non-empty argument 0 stops with an error message, and exceptions are
    * logged.
    */
   protected void loadReport() {
      try {
         EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
         sbr.setArg(1, systemQueueID);
         sbr.call();

         String err = sbr.getArg(0);
         if ( !err.isEmpty()) {
            EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
            return; // no settings received
         }

         // Argument 2 goes to report_options before the screen fields are filled.
         report_options.setDRPT(new EDynArray(sbr.getArg(2)));

         // Arguments 5-10 and 12-16 map to record fields, while argument 11 is the ranking ID and
         // goes straight to its field; branches come from argument 16 into field 1.
         EDynArray savedData = new EDynArray();
         savedData.set(1, sbr.getArg(16)); // BRANCHES
         savedData.set(2, sbr.getArg(5)); // RANKING.ALGOR
         savedData.set(3, sbr.getArg(6)); // GLOBALS
         savedData.set(4, sbr.getArg(7)); // RANKING.BREAKS
         savedData.set(5, sbr.getArg(8)); // PRICE.LINE
         savedData.set(6, sbr.getArg(9)); // NONSTOCKS
         savedData.set(7, sbr.getArg(10)); // RANKED
         rankingId.setValue(sbr.getArg(11)); // RANKING.ID
         savedData.set(8, sbr.getArg(12)); // GEN.REPORT.FLAG
         savedData.set(9, sbr.getArg(13)); // OVERWRITE.MANUAL
         savedData.set(10, sbr.getArg(14)); // USER.DEFINED.RANKS
         savedData.set(11, sbr.getArg(15)); // ADVANCED.BREAKPOINTS

         loadData(savedData);
         branch.requestFocus();
      }
      catch (Exception e) {
         LOGGER.error(this, e);
      }
   }

   /**
    * Refuses to close while save() is clicking the begin button. Otherwise, for a queued run with
    * unsaved changes, it asks first, and only Yes allows closing.
    */
   public boolean windowCloseAllowed() {
      if (saveOnly)
         return false;
      
      if (changed && !systemQueueID.isEmpty()) {
         int ret = EclipseOptionPane.showConfirmDialog("ExitHoldOK", this, "You are about to exit without saving your changes." + "\n" + "Update to your report parameters will be lost." + "\n"
               + "Do you want to continue?", "Detailed Invoice Preview", EclipseOptionPane.YES_NO_OPTION);
         if (ret != EclipseOptionPane.YES_OPTION) {
            return false;
         }
      }
      return true;
   }

   /**
    * Renderer for the UD Rank and UD Breakpoints columns: a non-blank ID value hides the cell text
    * and paints udImage centred instead.
    */
   public class ProductRankingReportCellRenderer extends EclipseDisplayRenderer implements ImageObserver {

      public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
         // Reset on each call because one renderer instance draws many cells.
         hasCheckImg = false;
         disp_value.setValue(value);

         super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
         EclipseTable eTable = (EclipseTable) jtable;
         // The ID value, not the display, decides the mark; inputValueChanged, loadData and the
         // dialogs set it to Yes or blank.
         if ( !eTable.getIDValueAt(row, col).equals("")) {
            hasCheckImg = true;
            String text = getTextLabel().getText();
            text = "";
            getTextLabel().setText(text);
         }

         return (this);
      }

      public void paint(Graphics g) {
         super.paint(g);
         if (hasCheckImg) {
            int w = udImage.getWidth(this);
            int h = udImage.getHeight(this);
            // Centres the image: in a 40x20 cell a 16x16 image goes at x = 20 - 8 = 12 and y = 4 -
            // 2 = 2.
            int x = (getWidth() / 2) - (w / 2);
            int y = (getHeight() - h) - ((getHeight() - h) / 2);

            g.drawImage(udImage, x, y, this);
         }

      }

      private EDynArray disp_value = new EDynArray();
      /**
       * Set per cell in getTableCellRendererComponent and read in paint.
       */
      private boolean hasCheckImg = false;
   }

   // ///////////////////////////////////////////////////////////////
   // Instance Variables
   // ///////////////////////////////////////////////////////////////

   // Input controls
   private InputField rankingId;
   private InputField priceLine;
   private BranchInputField branch;
   private EclipseRadioButtonGroup ranked;
   private EclipseRadioButtonGroup nonstocks;
   private EclipseRadioButtonGroup genReport;
   private EclipseRadioButtonGroup overwriteManual;
   /**
    * Its rows drive loadData and packRankRecord; columns 3 and 4 only show markers derived from
    * the two maps.
    */
   private EclipseTable rankMethodTable;
   private EclipseTable rankBreakTable;

   // Hash map to keep track of all the user defined ranks
   private HashMap<String, String> userDefinedRankHM = new HashMap<String, String>();

   // Hash map to keep track of all the advanced ranking
   private HashMap<String, String> advancedRanking = new HashMap<String, String>();

   // Other class objects
   protected Image udImage;

   /**
    * Empty for an interactive session; a non-empty value ties the pane to a queued run.
    */
   protected String systemQueueID = "";
   /**
    * Returned by getSchedule, which fills in a blank title first.
    */
   protected EDynArray schedule = new EDynArray();

   /**
    * Set by input changes in queued runs and by both dialogs; cleared by getParameterList.
    */
   protected boolean changed = false;

   /**
    * True only while save() clicks the begin button.
    */
   private boolean saveOnly = false;

   // ///////////////////////////////////////////////////////////////
   // Constants
   // ///////////////////////////////////////////////////////////////

   private static final String UD_MENU = "Edit User Defined Mapping";
   /**
    * Menu labels double as the action commands compared in actionPerformed.
    */
   private static final String ADV_MENU = "Edit Advanced Ranking Breakpoints";
   /**
    * Display texts of the ranking methods; their order in getAllRankingMethodStrings fixes the
    * stored keys 1-6.
    */
   public static final String RANK_DEMAND = "Demand";
   public static final String RANK_DEMAND_DOL = "Demand $ (Dflt-COGS)";
   public static final String RANK_GROSS_SALES = "Gross Sales $ (12 Mths)";
   public static final String RANK_HITS = "Hits";
   public static final String RANK_GROSS_PROFIT = "Gross Profit $ (12 Mths)";
   public static final String RANK_RAW_HITS = "Raw Hits";

   private static final Logger LOGGER = Logger.getLogger( ProductRankingReport.class );
}
