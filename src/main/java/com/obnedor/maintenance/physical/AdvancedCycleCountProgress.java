/*
 * Builds a Swing screen that shows how far a cycle count has progressed, with a header of summary
 * figures, overall progress bars and one titled panel of bars per rank. The screen reads every
 * figure from the shared advancedCycleCount.cycleCount record. setData is the full refresh path:
 * it fills the branch and date inputs, then runs setDays, setRankData, setBranchData and
 * setRankPanel in that order. rankData carries per-rank, per-date-range values from setRankData
 * through setBranchData to setRankPanel. A change of branch selection recomputes only the
 * branch-dependent figures and redraws the rank bars.
 */
package com.obnedor.maintenance.physical;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.AdvCycleCount;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class AdvancedCycleCountProgress extends Switchable
  implements InputChangeListener
{
  /**
   * Owning screen that supplies the cycleCount record, defineTab, checkBranches and the today
   * value read in the constructor.
   */
  AdvancedCycleCount advancedCycleCount;
  /**
   * Position 1 holds the rank per rankPos; positions 2 and 3 hold the start and end day of each
   * date range at [rankPos, datePos]; positions 4 and 5 hold that range's percent text and
   * tooltip. setRankData rebuilds 1 to 3, setBranchData refills 4 and 5, and setRankPanel reads
   * all five.
   */
  protected EDynArray rankData;
  protected BranchInputField branches;
  protected DateInput startDate;
  protected DateInput endDate;
  protected ELabel remainingDays;
  protected ELabel countsCompleted;
  protected ELabel countsRemaining;
  protected ELabel avgAdjQty;
  protected ELabel grossAdjQty;
  protected ELabel netAdjQty;
  protected ELabel grossAdjAmt;
  protected ELabel netAdjAmt;
  protected ELabel projectedCounts;
  protected ELabel countAdjustments;
  protected ELabel countAccuracy;
  protected ELabel onHandAccuracy;
  protected NumberFormat curFormat;
  protected NumberFormat numFormat;
  protected NumberFormat pctFormat;
  protected Color defaultColor;
  protected JProgressBar daysBar;
  protected JProgressBar completedBar;
  protected JProgressBar remainingBar;
  protected JLabel[] rankLabels;
  protected JProgressBar[] rankBars;
  protected JPanel rankPanel;
  /**
   * Day number fixed when the screen is built; setDays, setBranchData and setRankPanel compare it
   * against the integer date values.
   */
  protected int today;

  /**
   * The panels are built empty; nothing shows figures until setData is called.
   */
  public AdvancedCycleCountProgress(AdvancedCycleCount cycleCount)
  {
    this.advancedCycleCount = cycleCount;

    setLayout(new BorderLayout());

    add(createNorthPanel(), "North");

    add(createCenterScroller(), "Center");

    this.today = cycleCount.getToday();
  }
  /**
   * Lays out two label/value column pairs, at gridx 0/1 and 3/4, with gridx 2 left empty, and puts
   * the overall progress panel below them across all five columns.
   */
  private JPanel createNorthPanel() {
    this.branches = new BranchInputField("progressBranch", 
      10, 
      true, 
      false, 
      false);
    // Lets inputValueChanged recompute the figures when the branch selection changes.
    this.branches.addInputChangeListener(this);
    addIDOnlyComponent(this.branches);

    this.startDate = new DateInput("progressStartDate", false);
    this.startDate.setPreferredWidth(10);
    // The dates are display-only here; setData fills them from the record and setDays reads their
    // IDs back.
    this.startDate.setEnabled(false);

    this.endDate = new DateInput("progressEndDate", false);
    this.endDate.setPreferredWidth(10);
    this.endDate.setEnabled(false);

    this.numFormat = NumberFormat.getNumberInstance();
    this.curFormat = NumberFormat.getCurrencyInstance();

    this.pctFormat = NumberFormat.getNumberInstance();
    // Gives percentages and the average a fixed three decimals, so 97.5 shows as 97.500.
    this.pctFormat.setMinimumFractionDigits(3);

    this.projectedCounts = new ELabel("projectedCounts", " ");
    this.countAdjustments = new ELabel("countAdjustments", " ");
    this.countAccuracy = new ELabel("countAccuracy", " ");
    this.onHandAccuracy = new ELabel("onHandAccuracy", " ");
    this.netAdjQty = new ELabel("netAdjQty", " ");
    this.netAdjAmt = new ELabel("netAdjAmount", " ");
    this.grossAdjQty = new ELabel("grossAdjQty", " ");
    this.grossAdjAmt = new ELabel("grossAdjAmount", " ");
    this.avgAdjQty = new ELabel("avgAdjQty", " ");

    // Every numeric value sits right-aligned in its box.
    this.projectedCounts.setHorizontalAlignment(JLabel.RIGHT);
    this.countAdjustments.setHorizontalAlignment(JLabel.RIGHT);
    this.countAccuracy.setHorizontalAlignment(JLabel.RIGHT);
    this.onHandAccuracy.setHorizontalAlignment(JLabel.RIGHT);
    this.netAdjQty.setHorizontalAlignment(JLabel.RIGHT);
    this.netAdjAmt.setHorizontalAlignment(JLabel.RIGHT);
    this.grossAdjQty.setHorizontalAlignment(JLabel.RIGHT);
    this.grossAdjAmt.setHorizontalAlignment(JLabel.RIGHT);
    this.avgAdjQty.setHorizontalAlignment(JLabel.RIGHT);

    this.projectedCounts.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.countAdjustments.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.countAccuracy.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.onHandAccuracy.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.netAdjQty.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.netAdjAmt.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.grossAdjQty.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.grossAdjAmt.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.avgAdjQty.setBorder(BorderFactory.createLineBorder(Color.lightGray));

    Font font = this.projectedCounts.getFont();
    // Enlarges the value text slightly, for example 12 points becomes 12.24.
    float size = font.getSize() * 1.02F;
    this.projectedCounts.setFont(font.deriveFont(size));
    this.countAdjustments.setFont(font.deriveFont(size));
    this.countAccuracy.setFont(font.deriveFont(size));
    this.onHandAccuracy.setFont(font.deriveFont(size));
    this.netAdjQty.setFont(font.deriveFont(size));
    this.netAdjAmt.setFont(font.deriveFont(size));
    this.grossAdjQty.setFont(font.deriveFont(size));
    this.grossAdjAmt.setFont(font.deriveFont(size));
    this.avgAdjQty.setFont(font.deriveFont(size));

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 7, 0));

    GridBagConstraints gc = Tools.createConstraints();

    gc.gridx = 0;
    gc.weightx = 0.0D;
    gc.gridy = 0; panel.add(Tools.createLabel(this.branches.getBranchLabel(), 'B', this.branches), gc);
    gc.gridy = 1; panel.add(new JLabel("Start Count Date"), gc);
    gc.gridy = 2; panel.add(new JLabel("End Count Date"), gc);
    gc.gridy = 3; panel.add(new JLabel("Projected Counts"), gc);
    gc.gridy = 4; panel.add(new JLabel("Count Adjustments"), gc);
    gc.gridy = 5; panel.add(new JLabel("Product Count Accuracy"), gc);

    gc.gridx = 1;
    gc.weightx = 1.0D;
    gc.gridwidth = 1;
    gc.gridy = 0; panel.add(this.branches, gc);
    gc.gridy = 1; panel.add(this.startDate, gc);
    gc.gridy = 2; panel.add(this.endDate, gc);
    gc.gridy = 3; panel.add(this.projectedCounts, gc);
    gc.gridy = 4; panel.add(this.countAdjustments, gc);
    gc.gridy = 5; panel.add(this.countAccuracy, gc);

    gc.gridx = 3;
    gc.weightx = 0.0D;
    gc.gridy = 0; panel.add(new JLabel("Net Adjustment Quantity"), gc);
    gc.gridy = 1; panel.add(new JLabel("Net Adjustment Amount"), gc);
    gc.gridy = 2; panel.add(new JLabel("Gross Adjustment Quantity"), gc);
    gc.gridy = 3; panel.add(new JLabel("Gross Adjustment Amount"), gc);
    gc.gridy = 4; panel.add(new JLabel("Average Adjustment Quantity"), gc);
    gc.gridy = 5; panel.add(new JLabel("On Hand Adjustment Accuracy"), gc);

    gc.gridx = 4;
    gc.weightx = 1.0D;
    gc.gridwidth = 1;
    gc.gridy = 0; panel.add(this.netAdjQty, gc);
    gc.gridy = 1; panel.add(this.netAdjAmt, gc);
    gc.gridy = 2; panel.add(this.grossAdjQty, gc);
    gc.gridy = 3; panel.add(this.grossAdjAmt, gc);
    gc.gridy = 4; panel.add(this.avgAdjQty, gc);
    gc.gridy = 5; panel.add(this.onHandAccuracy, gc);

    gc.gridx = 0;
    gc.weightx = 1.0D;
    gc.weighty = 1.0D;
    // Spans columns 0 to 4 so the progress panel sits under both label/value pairs.
    gc.gridwidth = 5; gc.gridheight = 4;
    gc.gridy = 6; panel.add(createProgressPanel(), gc);

    return panel;
  }

  /**
   * Builds three rows, each with a text value and a 0 to 100 bar: remaining days, counts completed
   * in green and counts remaining in red.
   */
  private JPanel createProgressPanel() {
    this.remainingDays = new ELabel("remainingDays", " ");
    this.countsCompleted = new ELabel("countsCompleted", " ");
    this.countsRemaining = new ELabel("countsRemaining", " ");

    this.remainingDays.setHorizontalAlignment(JLabel.RIGHT);
    this.countsCompleted.setHorizontalAlignment(JLabel.RIGHT);
    this.countsRemaining.setHorizontalAlignment(JLabel.RIGHT);

    this.remainingDays.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.countsCompleted.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    this.countsRemaining.setBorder(BorderFactory.createLineBorder(Color.lightGray));

    Font font = this.remainingDays.getFont();
    float size = font.getSize() * 1.12F;
    this.remainingDays.setFont(font.deriveFont(size));
    this.countsCompleted.setFont(font.deriveFont(size));
    this.countsRemaining.setFont(font.deriveFont(size));

    this.daysBar = new JProgressBar(0, 100);
    this.daysBar.setStringPainted(true);
    font = this.daysBar.getFont();

    // The completed and remaining bars reuse this same enlarged days-bar font.
    size = font.getSize() * 1.25F;
    this.daysBar.setFont(font.deriveFont(size));

    this.completedBar = new JProgressBar(0, 100);
    this.completedBar.setStringPainted(true);
    this.completedBar.setFont(font.deriveFont(size));
    this.completedBar.setForeground(Color.green.darker());

    this.remainingBar = new JProgressBar(0, 100);
    this.remainingBar.setStringPainted(true);
    this.remainingBar.setFont(font.deriveFont(size));
    this.remainingBar.setForeground(Color.red.darker());

    JPanel panel = new JPanel(new GridBagLayout());

    TitledBorder title = BorderFactory.createTitledBorder("Overall Progress");
    title.setTitleFont(font.deriveFont(size));
    title.setTitleJustification(TitledBorder.CENTER);
    panel.setBorder(BorderFactory.createTitledBorder(title));

    GridBagConstraints gc = Tools.createConstraints();

    gc.gridy = 0; panel.add(new JLabel("Remaining Days"), gc);
    gc.gridy += 1; panel.add(new JLabel("Counts Completed"), gc);
    gc.gridy += 1; panel.add(new JLabel("Counts Remaining"), gc);

    gc.gridx = 1;
    gc.weightx = 0.5D;
    gc.gridy = 0; panel.add(this.remainingDays, gc);
    gc.gridy += 1; panel.add(this.countsCompleted, gc);
    gc.gridy += 1; panel.add(this.countsRemaining, gc);

    gc.gridx = 2;
    gc.weightx = 1.0D;
    gc.gridy = 0; panel.add(this.daysBar, gc);
    gc.gridy += 1; panel.add(this.completedBar, gc);
    gc.gridy += 1; panel.add(this.remainingBar, gc);

    return panel;
  }

  private JScrollPane createCenterScroller() {
    // Starting 2 by 2 grid; setRankPanel replaces the layout once it knows how many ranks there
    // are.
    this.rankPanel = new JPanel(new GridLayout(2, 2, 5, 5));

    JScrollPane centerScroller = new JScrollPane(this.rankPanel);
    centerScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    centerScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    TitledBorder title = BorderFactory.createTitledBorder("Counts by Rank");
    Font font = title.getTitleFont();
    float size = font.getSize() * 1.25F;
    title.setTitleFont(font.deriveFont(size));
    title.setTitleJustification(TitledBorder.CENTER);
    centerScroller.setBorder(BorderFactory.createTitledBorder(title));

    return centerScroller;
  }

  /**
   * The order matters: setDays reads the date IDs set just above, and setBranchData writes
   * percentages into the rankData that setRankData has just rebuilt.
   */
  public void setData()
  {
    this.branches.setID(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.BRANCH_IDS).raiseString(1)
    );

    this.branches.setDisplayString(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.BRANCH_DISPS).toString()
    );

    this.startDate.setID(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.START_DATE).toString()
    );

    this.endDate.setID(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.END_DATE).toString()
    );

    setDays();
    setRankData();
    setBranchData();
    setRankPanel();
  }
  /**
   * Shows the share of the count period still ahead as a percentage of its total length; if either
   * date is blank, the label is blanked and the bar set to 0.
   */
  public void setDays() {
    if ((this.startDate.getID().isEmpty()) || (this.endDate.getID().isEmpty()))
    {
      this.remainingDays.setText(" ");
      this.daysBar.setValue(0);
      return;
    }
    int ed = Tools.uniInt(this.endDate.getID());
    // For example, a start of 100, an end of 130 and today 115 give totDays 30, remDays 15 and
    // 1500 / 30 = 50%.
    int totDays = ed - Tools.uniInt(this.startDate.getID());

    int remDays = ed - this.today;
    // Once today is past the end day, the screen shows 0 days left instead of a negative number.
    if (remDays < 0) {
      remDays = 0;
    }
    float daysPct = 0.0F;
    // Requiring more than one day avoids dividing by zero when start equals end; a one-day span
    // also shows 0%.
    if (totDays > 1) {
      // The division is in int before the float conversion, so 7 * 100 / 30 gives 23, not 23.33.
      // If today is before the start, the value goes past 100 and the bar shows full.
      daysPct = remDays * 100 / totDays;
    }
    this.remainingDays.setText("" + remDays);
    this.daysBar.setValue((int)daysPct);
  }
  /**
   * Replaces rankData with a new array, which also discards any percentages and tooltips from an
   * earlier setBranchData.
   */
  public void setRankData() {
    this.rankData = new EDynArray();
    EDynArray ranks = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.RANKS)
    ).raise(1);

    EDynArray rankCnts = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.RANK_COUNTS)
    ).raise(1);

    EDynArray dateRanges = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.DATE_RANGES)
    ).raise(1);

    int countEndDate = this.advancedCycleCount.cycleCount.getField(AdvCycleCount.END_DATE).toInt();

    int numRanks = ranks.dcount();

    // When ranks exist but no date ranges are stored, asks the define tab for its date ranges and
    // rereads the field.
    if ((dateRanges.equals("")) && (numRanks > 0)) {
      this.advancedCycleCount.defineTab.getDateRanges();
      dateRanges = new EDynArray(
        this.advancedCycleCount.cycleCount.getField(AdvCycleCount.DATE_RANGES)
      ).raise(1);
    }

    for (int rankPos = 1; rankPos <= numRanks; rankPos++) {
      int rankCnt = rankCnts.get(rankPos).toInt();
      // Ranks with a count below 1 get no entry, but included ranks keep their original rankPos.
      if (rankCnt >= 1) {
        this.rankData.set(1, rankPos, ranks.get(rankPos));

        int numDates = dateRanges.dcount(rankPos);
        for (int datePos = 1; datePos <= numDates; datePos++) {
          this.rankData.set(2, rankPos, datePos, 
            dateRanges.get(rankPos, datePos).toInt());
          // Each range ends the day before the next one starts, and the last ends on the count's
          // end date; starts 100, 115, 130 with end 150 give 100-114, 115-129 and 130-150.
          this.rankData.set(3, rankPos, datePos, 
            datePos < numDates ? 
            dateRanges.get(rankPos, datePos + 1).toInt() - 1 : 
            countEndDate);
        }
      }
    }
  }

  /**
   * Fills the header labels and the overall bars for the selected branches, and writes the
   * per-range percent and tooltip into rankData positions 4 and 5.
   */
  public void setBranchData()
  {
    // Clears earlier percentages so that ranges not yet started, or a count never run, draw as
    // empty bars without tips.
    this.rankData.set(4, "");
    this.rankData.set(5, "");

    // Without a last run date there are no results; the rank panel is redrawn with empty bars and
    // the header labels keep their current text.
    if (this.advancedCycleCount.cycleCount.getField(AdvCycleCount.LAST_RUN_DATE).equals("")) {
      setRankPanel(); return;
    }

    EDynArray brs = new EDynArray(this.branches.getSelectedBranches()).raise(1);
    // A selected branch's position in BRANCH_IDS is the first index into every per-branch field
    // read below.
    EDynArray allBrs = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.BRANCH_IDS)
    ).raise(2);

    EDynArray rankCnts = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.RANK_COUNTS)
    ).raise(1);

    EDynArray numItems = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.NUMBER_ITEMS)
    ).raise(1);

    EDynArray dateRanges = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.DATE_RANGES)
    ).raise(1);

    EDynArray prdsCounted = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.PRDS_COUNTED)
    ).raise(1);

    EDynArray prdsAdjusted = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.PRDS_ADJUSTED)
    ).raise(1);

    EDynArray brsNetAdjQty = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.NET_ADJ_QTY)
    ).raise(1);

    EDynArray brsNetAdjAmt = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.NET_ADJ_AMT)
    ).raise(1);

    EDynArray brsGrossAdjQty = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.GROSS_ADJ_QTY)
    ).raise(1);

    EDynArray brsGrossAdjAmt = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.GROSS_ADJ_AMT)
    ).raise(1);

    EDynArray brsOrigAdjQOH = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.ORIG_ADJ_QOH)
    ).raise(1);

    EDynArray numBlankLocs = new EDynArray(
      this.advancedCycleCount.cycleCount.getField(AdvCycleCount.NUM_BLANK_LOCS)
    ).raise(1);

    Boolean exclBlankLocs = this.advancedCycleCount.cycleCount.getField(AdvCycleCount.EXCL_BLANK_LOCS).toBoolean();

    int brCnt = brs.dcount();

    double cntComp = 0.0D; double rankPct = 0.0D;

    int numRanks = rankCnts.dcount();
    for (int rankPos = 1; rankPos <= numRanks; rankPos++) {
      int rankCnt = rankCnts.get(rankPos).toInt();
      if (rankCnt >= 1) {
        int numDates = dateRanges.dcount(rankPos);
        for (int datePos = 1; datePos <= numDates; datePos++) {
          // Only ranges whose start day has been reached get a percentage; later ranges stay
          // empty.
          if (this.today >= dateRanges.get(rankPos, datePos).toInt())
          {
            int rangeCounted = 0; int rangeRequired = 0; int rangeNumBlkLocs = 0;
            for (int xx = 1; xx <= brCnt; xx++)
            {
              String br = brs.get(xx).toString();
              // Selected branches missing from BRANCH_IDS add nothing to the sums.
              int brPos = Tools.locate(br, allBrs, 1);
              if (brPos >= 1)
              {
                rangeCounted += prdsCounted.get(brPos, rankPos, datePos).toInt();
                rangeRequired += numItems.get(brPos, rankPos, datePos).toInt();
                rangeNumBlkLocs += numBlankLocs.get(brPos, rankPos, datePos).toInt();
              }

            }

            String tip = "Counted: " + rangeCounted;
            // With blank locations excluded, they count as done, so they raise both the range
            // percentage and the overall completed total.
            if (exclBlankLocs.booleanValue()) {
              rangeCounted += rangeNumBlkLocs;
              tip = tip + "  Blank Locations: " + rangeNumBlkLocs;
            }
            this.rankData.set(5, rankPos, datePos, tip);

            rankPct = 0.0D;
            if (rangeRequired > 0) {
              // For example, 45 counted of 60 required gives 75.
              rankPct = OrderTools.roundUpQty(rangeCounted * 100, rangeRequired);
            }

            this.rankData.set(4, rankPos, datePos, "" + rankPct);

            // Sums counted products over every started range of every included rank, for the
            // selected branches.
            cntComp += rangeCounted;
          }
        }
      }
    }
    double totalAdjusted = 0.0D;
    double totalNetQty = 0.0D; double totalNetAmt = 0.0D;
    double totalGrossQty = 0.0D; double totalGrossAmt = 0.0D;
    double totalOrigQOH = 0.0D;

    // Adjustment totals are per branch only and do not depend on rank or date range.
    for (int xx = 1; xx <= brCnt; xx++) {
      String br = brs.get(xx).toString();
      int brPos = Tools.locate(br, allBrs, 1);
      if (brPos >= 1) {
        totalAdjusted += Tools.uniDouble(prdsAdjusted.get(brPos));
        totalNetQty += Tools.uniDouble(brsNetAdjQty.get(brPos));
        // Amounts are stored in hundredths, so 12345 becomes 123.45 before currency formatting.
        totalNetAmt += Tools.uniDouble(brsNetAdjAmt.get(brPos)) / 100.0D;
        totalGrossQty += Tools.uniDouble(brsGrossAdjQty.get(brPos));
        totalGrossAmt += Tools.uniDouble(brsGrossAdjAmt.get(brPos)) / 100.0D;

        totalOrigQOH += Tools.uniDouble(brsOrigAdjQOH.get(brPos));
      }
    }
    double proCnts = this.advancedCycleCount.defineTab.getProjectedCounts(brs);

    // Can go below zero if more products were counted than projected; the figure is shown as it
    // is.
    double cntRem = proCnts - cntComp;

    double completedPct = 0.0D;
    if (proCnts > 0.0D) {
      // For example, 250 counted of 1000 projected gives 25% completed and 75% remaining; with no
      // projected counts, completed is 0 and remaining 100.
      completedPct = cntComp * 100.0D / proCnts;
    }
    double remainingPct = 100.0D - completedPct;

    double cntAcc = 0.0D;
    if (cntComp > 0.0D) {
      // Share of counted products that needed no adjustment, for example 200 counted and 10
      // adjusted give 95.000%.
      cntAcc = (cntComp - totalAdjusted) * 100.0D / cntComp;
    }

    double avgAdj = 0.0D;
    if (totalAdjusted > 0.0D) {
      // Gross adjusted quantity per adjusted product, for example 30 units over 10 products gives
      // 3.000; shown without a percent sign.
      avgAdj = totalGrossQty / totalAdjusted;
    }

    double onHandAcc = 0.0D;
    // For example, an original on hand of 500 and a net adjustment of 25 give 95.000%.
    if ((totalNetQty > 0.0D) && (totalOrigQOH > 0.0D)) {
      // Only computed when the net quantity and the original on-hand quantity are positive; a zero
      // or negative net adjustment shows 0.000%.
      onHandAcc = (totalOrigQOH - totalNetQty) * 100.0D / totalOrigQOH;
    }

    // Negative money totals are shown in red.
    Color color = totalNetAmt < 0.0D ? Color.red : Color.black;
    this.netAdjAmt.setForeground(color);

    color = totalGrossAmt < 0.0D ? Color.red : Color.black;
    this.grossAdjAmt.setForeground(color);

    this.projectedCounts.setText(this.numFormat.format(proCnts));
    this.countAdjustments.setText(this.numFormat.format(totalAdjusted));
    this.countAccuracy.setText(this.pctFormat.format(cntAcc) + "%");
    this.netAdjQty.setText(this.numFormat.format(totalNetQty));
    this.netAdjAmt.setText(this.curFormat.format(totalNetAmt));
    this.grossAdjQty.setText(this.numFormat.format(totalGrossQty));
    this.grossAdjAmt.setText(this.curFormat.format(totalGrossAmt));
    this.avgAdjQty.setText(this.pctFormat.format(avgAdj));
    this.onHandAccuracy.setText(this.pctFormat.format(onHandAcc) + "%");
    this.countsCompleted.setText(this.numFormat.format(cntComp));
    this.countsRemaining.setText(this.numFormat.format(cntRem));
    this.completedBar.setValue((int)completedPct);
    this.remainingBar.setValue((int)remainingPct);
  }

  /**
   * Discards the old rank panels and draws one titled panel per rank, with one row per date range:
   * start date, bar and end date.
   */
  public void setRankPanel()
  {
    this.rankPanel.removeAll();

    int numberRanks = this.rankData.dcount(1);

    int panelRows = 2; int panelCols = 2;
    // Up to four ranks fit the 2 by 2 grid; more switch to three columns, with the rows computed
    // by OrderTools.roundUpQty from the rank count.
    if (numberRanks > 4) {
      panelCols = 3;
      panelRows = OrderTools.roundUpQty(numberRanks, panelCols);
    }
    this.rankPanel.setLayout(new GridLayout(panelRows, panelCols, 5, 5));

    int numberBars = 0;
    for (int rankPos = 1; rankPos <= numberRanks; rankPos++) {
      numberBars += this.rankData.dcount(2, rankPos);
    }

    // One bar per date range across all ranks; barPos runs continuously through every rank while
    // filling it.
    this.rankBars = new JProgressBar[numberBars];

    Font font = this.startDate.getFont();
    float size = font.getSize() * 1.07F;

    int barPos = 0; int barPct = 0;

    for (int rankPos = 1; rankPos <= numberRanks; rankPos++)
    {
      JPanel panel = new JPanel(new GridBagLayout());

      TitledBorder title = BorderFactory.createTitledBorder("Rank " + this.rankData.get(1, rankPos));
      title.setTitleFont(font.deriveFont(size));
      title.setTitleJustification(TitledBorder.CENTER);
      panel.setBorder(BorderFactory.createTitledBorder(title));

      GridBagConstraints gc = Tools.createConstraints();

      int numDates = this.rankData.dcount(2, rankPos);
      gc.gridy = 0;
      for (int datePos = 1; datePos <= numDates; datePos++) {
        int startDate = this.rankData.get(2, rankPos, datePos).toInt();
        int endDate = this.rankData.get(3, rankPos, datePos).toInt();
        barPct = this.rankData.get(4, rankPos, datePos).toInt();
        String tip = this.rankData.get(5, rankPos, datePos).toString();

        this.rankBars[barPos] = new JProgressBar(0, 100);
        this.rankBars[barPos].setStringPainted(true);
        this.rankBars[barPos].setFont(font.deriveFont(size));
        this.rankBars[barPos].setValue(barPct);

        // A range whose end day has passed is drawn in red only if it is partly counted; ranges at
        // 0%, at 100% or still open are green.
        if ((this.today > endDate) && (barPct > 0) && (barPct < 100))
        {
          this.rankBars[barPos].setForeground(Color.red.darker());
        }
        else {
          this.rankBars[barPos].setForeground(Color.green.darker());
        }
        if (!tip.isEmpty()) {
          this.rankBars[barPos].setToolTipText(tip);
        }
        gc.gridx = 0;
        gc.weightx = 0.0D;
        // Range days are held as integers and converted to display text only for these labels.
        panel.add(new JLabel(ToolsDateTime.convertEclipseDate(Integer.valueOf(startDate))), gc);
        gc.gridx = 1;
        gc.weightx = 1.0D;
        panel.add(this.rankBars[barPos], gc);
        barPos++;
        gc.gridx = 2;
        gc.weightx = 0.0D;
        panel.add(new JLabel(ToolsDateTime.convertEclipseDate(Integer.valueOf(endDate))), gc);
        gc.gridy += 1;
      }

      this.rankPanel.add(panel);
    }
  }

  /**
   * Because setRankData starts a new rankData, the bars drawn here show no percentages or tips
   * until setBranchData runs again.
   */
  public void setRankDisplay()
  {
    setRankData();
    setRankPanel();
  }

  /**
   * Reacts only to the branch field: an accepted selection recomputes the branch totals and
   * redraws the rank bars, and a rejected one puts back the previous ID and display text.
   */
  @Override
  public void inputValueChanged(InputChangeEvent evt)
  {
    Object src = evt.getSource();
    if (src.equals(this.branches)) {
      if (this.advancedCycleCount.checkBranches(this.branches.getSelectedBranches())) {
        // Rank and date-range data do not depend on branches, so setRankData is not rerun;
        // setBranchData rewrites positions 4 and 5 in place.
        setBranchData();
        setRankPanel();
      }
      else
      {
        this.branches.setID(evt.getOldID());
        this.branches.setDisplayString(evt.getOldDisplayString());
      }
    }
  }

  /**
   * Empties rankData, the rank panels, the inputs, every value label and the three overall bars,
   * leaving the screen as it was before setData.
   */
  public void resetScreen()
  {
    this.rankData = new EDynArray();

    this.rankPanel.removeAll();

    this.branches.setValue("");
    this.startDate.setValue("");
    this.endDate.setValue("");

    this.projectedCounts.setText(" ");
    this.countAdjustments.setText(" ");
    this.countAccuracy.setText(" ");
    this.netAdjQty.setText(" ");
    this.netAdjAmt.setText(" ");
    this.grossAdjQty.setText(" ");
    this.grossAdjAmt.setText(" ");
    this.avgAdjQty.setText(" ");
    this.onHandAccuracy.setText(" ");
    this.countsCompleted.setText(" ");
    this.countsRemaining.setText(" ");

    this.remainingDays.setText(" ");
    this.daysBar.setValue(0);
    this.completedBar.setValue(0);
    this.remainingBar.setValue(0);
  }

  /**
   * Passes the flag straight to setIDOnly on Switchable.
   */
  public void setProgressIDOnly(boolean enabled) {
    setIDOnly(enabled);
  }
}
