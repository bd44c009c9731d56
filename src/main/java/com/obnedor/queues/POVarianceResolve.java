/*
 * Builds and runs a screen for resolving the cost and quantity variance on a payable against its
 * purchase order, and for choosing deductions, other P/O generations and notes. initContent lays
 * out three panels; frameOpened then loads data through update(GET_DATA), which calls the
 * PO.VARIANCE.RESOLUTION subroutine and fills the amounts, reason codes, notes and P/O table.
 * Every checkbox, table or input change flows into refreshVarianceAmounts. That method recomputes
 * the totals through calculateVarianceAmounts, colours the amount panels, tests the remaining
 * variance against the loaded dollar and percent limits, and then calls setStatus, which updates
 * the message area and the button states. Save, preview queue and deduction actions send the
 * current choices back through update with UPD_DATA or CREATE_DEDUCT, and the shared changed flag
 * decides whether the window may close.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.help.HelpManager;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class POVarianceResolve extends ContentPane
{
	// variables
	protected DefaultViewManager viewManager;
	/**
	 * Column positions are fixed and read elsewhere by index: 1 is the P/O number, 2 the Apply
	 * checkbox and 4 the P/O total.
	 */
	protected EclipseTable poTable;
	// additional data
	protected String apId;
	/**
	 * Null when the one-argument constructor is used; isOpenPO then returns false, and update
	 * passes null as argument 10.
	 */
	protected String poId;
	/**
	 * The limit values come from value positions 4 and 5 of the subroutine's argument 8 on
	 * GET_DATA. They are stored as text and parsed again on every refreshVarianceAmounts.
	 */
	protected String osDollar;
	protected String osPercent;
	protected String totVarAmt;
	protected String qtyVarAmt;
	protected String costVarAmt;
	protected String totDedAmt;
	protected String remVarAmt;
	protected String othVarAmt;

	// resolution input objects
	protected InputField qtySolutionInput;
	protected InputField costSolutionInput;
	protected InputField qtyDeductInput;
	protected InputField costDeductInput;
	protected NumberInput costVarInput;
	protected NumberInput qtyVarInput;
	protected NumberInput totVarInput;
	protected NumberInput dedAmtInput;
	protected NumberInput othVarInput;
	protected NumberInput remVarInput;
	protected TextAreaInput resNotesInput;
	protected TextAreaInput remNotesInput;
	// checkboxes
	protected EclipseCheckBox qtyCheckBox;
	protected EclipseCheckBox costCheckBox;
	protected EclipseCheckBox ovrVarCheckBox;

	// buttons
	protected EButton saveButton;
	protected EButton cancelButton;
	protected EButton deductButton;
	protected EButton previewQueueButton;

	// panels
	protected JPanel costVariancePanel;
	protected JPanel qtyVariancePanel;
	protected JPanel totVariancePanel;
	protected JPanel dedVariancePanel;
	protected JPanel othVariancePanel;
	protected JPanel remVariancePanel;
	protected JPanel varMsgPanel;
	protected JPanel resolvedPanel;

	// labels
	protected JLabel totAmountField;
	protected JLabel qtyAmountField;
	protected JLabel costAmountField;
	protected JLabel dedAmountField;
	protected JLabel remAmountField;
	protected JLabel othAmountField;
	protected JLabel qtyVarLabel;
	protected JLabel costVarLabel;
	protected JLabel totVarLabel;
	protected JLabel dedAmtLabel;
	protected JLabel remVarLabel;
	protected JLabel othVarLabel;
	protected JLabel varMsgLabel;

	protected JLabel resolvedIconLabel;
	protected JLabel resolvedLabel;

	/**
	 * The first six amounts are seeded in createResolutionPanel by parsing each label's starting
	 * text, so calculateVarianceAmounts has values before any data is loaded.
	 */
	protected Double costVarianceAmount;
	protected Double qtyVarianceAmount;
	protected Double totVarianceAmount;
	protected Double dedVarianceAmount;
	protected Double othVarianceAmount;
	protected Double remVarianceAmount;
	/**
	 * Divisor for the percent limit check in refreshVarianceAmounts; it is set only by GET_DATA.
	 */
	protected Double poGenTotal;

	// other
	protected boolean hasAuth = false;
	/**
	 * Set by any user edit and cleared by a successful update or a discard. The save and close
	 * paths in actionPerformed close the window only when it ends up false.
	 */
	protected boolean changed = false;
	/**
	 * Taken from argument 6 after a save or deduct call; getResolved exposes it to the caller.
	 */
	protected boolean resolved = false;
	/**
	 * Recomputed only when the remaining variance is non-zero, so after the remainder returns to
	 * zero it keeps its last value.
	 */
	protected boolean osOk = false;
	protected boolean overrideVariance = false;
	/**
	 * True while at least one applied table row carries a different-payable marker; while true,
	 * enableButtons keeps the deduct button off.
	 */
	protected boolean poRecToDiffPayableSelected = false;

	// boolean for if variance exists on A/P
	protected boolean variancesExist;
	protected boolean costVarianceExists;
	protected boolean qtyVarianceExists;
	// update/view types
	protected int GET_DATA = 1;
	protected int UPD_DATA = 2;
	protected int CREATE_DEDUCT = 3;

	// images
	private static ImageIcon resolvedIcon;

	// action command strings
	private static final String QUANTITY_DEDUCT = "Quantity Deduct";
	private static final String COST_DEDUCT = "Cost Deduct";
	private static final String OVR_VARIANCE = "Override Variance";
	// additional data key for the P/O table warning icon and tooltip
	private static final String PO_IDS_KEY = "P/O#";

	private static final long serialVersionUID = 1L;

	private static final String helpid = "povarianceresolve~";
	private static final String TOOLTIP_WARNING = "Purchase order generation reconciled to a different Payable.";

	private static final Color RED = new Color(175, 0, 0);
	private static final Color GREEN = new Color(200, 255, 150);
	private static final Color YELLOW = new Color(255, 255, 100);
	private static final Logger LOGGER = Logger.getLogger(POVarianceResolve.class);

	/**
	 * Only stores the identifiers; components are built later in initContent and data is loaded
	 * when the frame opens.
	 */
	public POVarianceResolve(String ap_id)
	{
		apId = ap_id;
	}

	public POVarianceResolve(String ap_id, String po_id)
	{
		apId = ap_id;
		poId = po_id;
	}

	@Override
	public void initContent()
	{
		// Either an authorization level above 1 or the deduct posting key is enough to grant
		// deduct rights.
		int level = Authorization.getLevel("AP.ALLOWED");
		if(level > 1 || Authorization.checkKey("POE.POST.DEDUCT"))
		{
			hasAuth = true;
		}

		// The panels are built in this order, and createResolutionPanel must run before any
		// refresh because it creates every amount label and panel that refreshVarianceAmounts
		// writes to.
		setLayout(new BorderLayout());
		add(createResolutionPanel(), BorderLayout.NORTH);
		add(createPOTablePanel(), BorderLayout.CENTER);
		add(createNotesPanel(), BorderLayout.SOUTH);
	}

	protected JPanel createResolutionPanel()
	{
		costVarLabel = new ELabel("", "Variance Amount due to Cost",
				SwingConstants.RIGHT);
		costAmountField = new JLabel("0.00");
		costAmountField.setHorizontalTextPosition(SwingConstants.RIGHT);
		costAmountField.setHorizontalAlignment(SwingConstants.RIGHT);
		// Parsing the label text gives the amount field its starting value, which matches what the
		// label shows.
		costVarianceAmount = Tools.uniDouble(costAmountField.getText().trim());
		// The base size is read once and reused for every amount label, so all six are drawn one
		// point larger and bold.
		float size = costAmountField.getFont().getSize2D();
		costAmountField.setFont(costAmountField.getFont().deriveFont(size + 1).deriveFont(Font.BOLD));
		costAmountField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		costVariancePanel = new JPanel(new BorderLayout());
		costVariancePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		costVariancePanel.add(costAmountField,BorderLayout.CENTER);
		costVariancePanel.setPreferredSize(new Dimension(125,25));
		costVariancePanel.setMinimumSize(new Dimension(125,25));

		qtyVarLabel = new ELabel("", "+ Variance Amount due to Quantity",
				SwingConstants.RIGHT);
		qtyAmountField = new JLabel("0.00");
		qtyAmountField.setHorizontalTextPosition(SwingConstants.RIGHT);
		qtyAmountField.setHorizontalAlignment(SwingConstants.RIGHT);
		qtyVarianceAmount = Tools.uniDouble(qtyAmountField.getText().trim());
		qtyAmountField.setFont(qtyAmountField.getFont().deriveFont(size + 1).deriveFont(Font.BOLD));
		qtyAmountField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		qtyVariancePanel = new JPanel(new BorderLayout());
		qtyVariancePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		qtyVariancePanel.add(qtyAmountField,BorderLayout.CENTER);
		qtyVariancePanel.setPreferredSize(new Dimension(125,25));
		qtyVariancePanel.setMinimumSize(new Dimension(125,25));

		totVarLabel = new ELabel("", "= Total Variance", SwingConstants.RIGHT);
		totAmountField = new JLabel("0.00");
		totAmountField.setHorizontalTextPosition(SwingConstants.RIGHT);
		totAmountField.setHorizontalAlignment(SwingConstants.RIGHT);
		totVarianceAmount = Tools.uniDouble(totAmountField.getText().trim());
		totAmountField.setFont(totAmountField.getFont().deriveFont(size + 1).deriveFont(Font.BOLD));
		totAmountField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		totVariancePanel = new JPanel(new BorderLayout());
		totVariancePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		totVariancePanel.add(totAmountField,BorderLayout.CENTER);
		totVariancePanel.setPreferredSize(new Dimension(125,25));
		totVariancePanel.setMinimumSize(new Dimension(125,25));

		dedAmtLabel = new ELabel("", "- Deduct Amount", SwingConstants.RIGHT);
		dedAmountField = new JLabel("0.00");
		dedAmountField.setHorizontalTextPosition(SwingConstants.RIGHT);
		dedAmountField.setHorizontalAlignment(SwingConstants.RIGHT);
		dedVarianceAmount = Tools.uniDouble(dedAmountField.getText().trim());
		dedAmountField.setFont(dedAmountField.getFont().deriveFont(size + 1).deriveFont(Font.BOLD));
		dedAmountField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		dedVariancePanel = new JPanel(new BorderLayout());
		dedVariancePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		dedVariancePanel.add(dedAmountField,BorderLayout.CENTER);
		dedVariancePanel.setPreferredSize(new Dimension(125,25));
		dedVariancePanel.setMinimumSize(new Dimension(125,25));
		
		othVarLabel = new ELabel("", "- Total Other P/O Gens",
				SwingConstants.RIGHT);
		othAmountField = new JLabel("0.00");
		othAmountField.setHorizontalTextPosition(SwingConstants.RIGHT);
		othAmountField.setHorizontalAlignment(SwingConstants.RIGHT);
		othVarianceAmount = Tools.uniDouble(othAmountField.getText().trim());
		othAmountField.setFont(othAmountField.getFont().deriveFont(size + 1).deriveFont(Font.BOLD));
		othAmountField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		othVariancePanel = new JPanel(new BorderLayout());
		othVariancePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		othVariancePanel.add(othAmountField,BorderLayout.CENTER);
		othVariancePanel.setPreferredSize(new Dimension(125,25));
		othVariancePanel.setMinimumSize(new Dimension(125,25));

		remVarLabel = new ELabel("", "= Remaining Variance",
				SwingConstants.RIGHT);
		remAmountField = new JLabel("0.00");
		remAmountField.setHorizontalTextPosition(SwingConstants.RIGHT);
		remAmountField.setHorizontalAlignment(SwingConstants.RIGHT);
		remVarianceAmount = Tools.uniDouble(remAmountField.getText().trim());
		remAmountField.setFont(remAmountField.getFont().deriveFont(size + 1).deriveFont(Font.BOLD));
		remAmountField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		remVariancePanel = new JPanel(new BorderLayout());
		remVariancePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		remVariancePanel.add(remAmountField,BorderLayout.CENTER);
		remVariancePanel.setPreferredSize(new Dimension(125,25));
		remVariancePanel.setMinimumSize(new Dimension(125,25));


		// set up checkboxes
		costCheckBox = new EclipseCheckBox(
				"povarianceresolve~costCheckBox",
				"Deduct Cost Variance");
		costCheckBox.setActionCommand(COST_DEDUCT);
		costCheckBox.addActionListener(this);
		qtyCheckBox = new EclipseCheckBox(
				"povarianceresolve~qtyCheckBox",
				"Deduct Quantity Variance");
		qtyCheckBox.setActionCommand(QUANTITY_DEDUCT);
		qtyCheckBox.addActionListener(this);

		// solution input fields
		EDynArray solutionTypes = Tools.readControlRecord("VALID.POV.REASONS");
		// When the control record yields valid reasons, both reason inputs validate against that
		// list; otherwise they are built with no validation.
		if(solutionTypes != null && !solutionTypes.equals(""))
		{
			qtySolutionInput = new InputField("povarianceresolve~qtySolutionInput",
					new DataValidation(solutionTypes),
					-1, true);
			costSolutionInput = new InputField("povarianceresolve~costSolutionInput",
					new DataValidation(solutionTypes),
					-1, true);

		} else
		{
			qtySolutionInput = new InputField("povarianceresolve~qtySolutionInput",
					null, -1, true);
			costSolutionInput = new InputField("povarianceresolve~costSolutionInput",
					null, -1, true);
		}
		qtySolutionInput.setPreferredWidth(20);
		qtySolutionInput.addInputChangeListener(this);
		// Reason inputs start disabled and are enabled only when the matching deduct checkbox is
		// ticked, either by the user in actionPerformed or by loaded reasons in update.
		qtySolutionInput.setEnabled(false);
		costSolutionInput.setPreferredWidth(20);
		costSolutionInput.addInputChangeListener(this);
		costSolutionInput.setEnabled(false);

		// input panels to pass into border panels
		InputPanel costIp = new InputPanel();
		costIp.add(costSolutionInput);
		ComponentBorderPanel bp = new ComponentBorderPanel(
				costCheckBox, costIp);
		InputPanel qtyIp = new InputPanel();
		qtyIp.add(qtySolutionInput);
		ComponentBorderPanel bp1 = new ComponentBorderPanel(
				qtyCheckBox, qtyIp);

		// add panel
		// resolutionPanel gets left portion of ResolutionPanel
		JPanel resolutionPanel = new JPanel(new GridBagLayout());
		// The six label/amount pairs form two columns, one row each, in the order of the
		// arithmetic: cost plus quantity equals total, minus deduct and other P/O generations
		// equals remaining.
		GridBagConstraints gc1 = new GridBagConstraints();
		gc1.insets = new Insets(1, 1, 1, 1);
		gc1.anchor = GridBagConstraints.NORTHWEST;
		gc1.fill = GridBagConstraints.BOTH;
		gc1.gridx = 0;
		gc1.gridy = 0;
		gc1.gridwidth = 1;
		resolutionPanel.add(costVarLabel, gc1);
		gc1.gridx++;
		gc1.gridwidth = 1;
		resolutionPanel.add(costVariancePanel, gc1);
		gc1.gridy++;
		gc1.gridx = 0;
		gc1.gridwidth = 1;
		resolutionPanel.add(qtyVarLabel, gc1);
		gc1.gridx++;
		gc1.gridwidth = 1;
		resolutionPanel.add(qtyVariancePanel, gc1);
		gc1.gridy++;
		gc1.gridx = 0;
		gc1.gridwidth = 1;
		resolutionPanel.add(totVarLabel, gc1);
		gc1.gridx++;
		gc1.gridwidth = 1;
		resolutionPanel.add(totVariancePanel, gc1);
		gc1.gridy++;
		gc1.gridx = 0;
		gc1.gridwidth = 1;
		resolutionPanel.add(dedAmtLabel, gc1);
		gc1.gridx++;
		gc1.gridwidth = 1;
		resolutionPanel.add(dedVariancePanel, gc1);
		gc1.gridy++;
		gc1.gridx = 0;
		gc1.gridwidth = 1;
		resolutionPanel.add(othVarLabel, gc1);
		gc1.gridx++;
		gc1.gridwidth = 1;
		resolutionPanel.add(othVariancePanel, gc1);
		gc1.gridy++;
		gc1.gridx = 0;
		gc1.gridwidth = 1;
		resolutionPanel.add(remVarLabel, gc1);
		gc1.gridx++;
		gc1.gridwidth = 1;
		resolutionPanel.add(remVariancePanel, gc1);

		resolutionPanel.setBorder(BorderFactory
				.createTitledBorder("Variance Details"));

		// solutionPanel gets right hand portion of ResolutionPanel
		JPanel solutionPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc2 = new GridBagConstraints();
		gc2.insets = new Insets(1, 1, 1, 1);
		gc2.anchor = GridBagConstraints.NORTHWEST;
		gc2.fill = GridBagConstraints.BOTH;
		gc2.gridx = 0;
		gc2.gridy = 0;
		gc2.gridwidth = 1;
		solutionPanel.add(bp, gc2);
		gc2.gridy++;
		gc2.gridx = 0;
		solutionPanel.add(bp1, gc2);
		// Create the message panel
		gc2.gridy++;
		gc2.gridx = 0;
		// Must run before varMsgPanel is added, since it creates varMsgPanel, varMsgLabel and
		// resolvedPanel.
		buildMessagePanel();
		solutionPanel.add(varMsgPanel, gc2);

		solutionPanel.setBorder(BorderFactory
				.createTitledBorder("Deduct / Reason"));

		// Add the resolutionPanel and solutionPanel to the main panel
		JPanel tPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc3 = new GridBagConstraints();
		gc3.insets = new Insets(1, 1, 1, 1);
		gc3.anchor = GridBagConstraints.NORTHWEST;
		gc3.fill = GridBagConstraints.BOTH;
		gc3.gridx = 0;
		gc3.gridy = 0;
		gc3.gridwidth = 1;
		tPanel.add(resolutionPanel, gc3);
		gc3.gridx++;
		tPanel.add(solutionPanel, gc3);

		return tPanel;
	}

// Build message and resolved panels
	protected void buildMessagePanel()
	{
		// A single-space text keeps the label's height before any message is set. Both the label
		// and resolvedPanel are sized 250 by 50 so that swapping them in refreshMessagePanel does
		// not resize the area.
		varMsgLabel = new JLabel(" ");
		float size = varMsgLabel.getFont().getSize2D();
		varMsgLabel.setFont(varMsgLabel.getFont().deriveFont(size + 2));
		varMsgLabel.setPreferredSize(new Dimension(250, 50));
		varMsgLabel.setMinimumSize(new Dimension(250, 50));
		varMsgPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc4 = new GridBagConstraints();
		gc4.insets = new Insets(1, 1, 1, 1);
		gc4.anchor = GridBagConstraints.NORTHWEST;
		gc4.fill = GridBagConstraints.BOTH;
		gc4.gridx = 0;
		gc4.gridy = 0;
		gc4.gridwidth = 1;
		varMsgPanel.setPreferredSize(new Dimension(250, 50));
		varMsgPanel.setMinimumSize(new Dimension(250, 50));
		varMsgPanel.add(varMsgLabel, gc4);
// Green check icon with a "Resolved" label
		resolvedIcon = ImageLoader.getImageIcon("green_check_mark.png");
		// The icon and the " Resolved" text share constraints gc4: the icon sits at gridx 0 and
		// the text at gridx 1.
		resolvedLabel = new ELabel("povarianceresolve~resolveIcon",
				resolvedIcon);
		resolvedPanel = new JPanel(new GridBagLayout());
		resolvedPanel.add(resolvedLabel, gc4);
		gc4.gridx++;
		ELabel resolvedMsgLabel = new ELabel("", " Resolved");
		resolvedMsgLabel.setFont(resolvedMsgLabel.getFont().deriveFont(size + 2));
		resolvedPanel.setPreferredSize(new Dimension(250, 50));
		resolvedPanel.setMinimumSize(new Dimension(250, 50));
		resolvedPanel.add(resolvedMsgLabel, gc4);

	}
	
	protected JPanel createPOTablePanel()
	{
		JPanel POTablePanel = new JPanel(new BorderLayout());
		InputPanel overridePanel = new InputPanel();
		ovrVarCheckBox = new EclipseCheckBox(
				"povarianceresolve~ovrVarCheckBox",
				"Incorrect PO generation attached to payable");
		ovrVarCheckBox.setActionCommand(OVR_VARIANCE);
		ovrVarCheckBox.addActionListener(this);
		overridePanel.add(ovrVarCheckBox);
		poTable = null;

		// The column indices here are the same ones that inputValueChanged, getOtherPOList and
		// setPOTableData read with getIDValueAt.
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Br",false,4);
		cols[1] = TableColumnFactory.createReadOnlyColumn("P/O #",false,20);

		// The warning icon on the P/O column is driven by per-row additional data stored under
		// PO_IDS_KEY, which setPOTableData fills from value 6 of each loaded row.
		cols[1].installFieldIcon(new AddlDataFieldIcon("images/error_warn.png", PO_IDS_KEY));
		cols[2] = TableColumnFactory.createCheckBoxColumn("Apply");
		cols[3] = TableColumnFactory.createDateColumn("Receive Date", false, 10, 10, 15, 0, false, true);

		cols[4] = TableColumnFactory.createNumberColumn("P/O Total", 2, 2, false, 12);

		// Adds the different-payable tooltip to the P/O column through a condition keyed on the
		// same PO_IDS_KEY additional data as the icon.
		EToolTipCondition condition = new EToolTipCondition("warnPO",PO_IDS_KEY);
		condition.setToolTipOnAnyMatch(TOOLTIP_WARNING);
		cols[1].addToolTipCondition(condition);
		
		// The table is registered as an input-change source, so toggling Apply reaches
		// inputValueChanged(TableInputChangeEvent).
		poTable = new EclipseTable(cols, false, true, false);
		poTable.setVisibleRowCount(5);
		poTable.addTableInputChangeListener(this);

		poTable.setToolTipEnabled(true);

		POTablePanel.add(poTable.getScrollContainer(),BorderLayout.CENTER);
		POTablePanel.add(overridePanel, BorderLayout.SOUTH);
		POTablePanel.setBorder(BorderFactory
				.createTitledBorder("Specify other P/O Generations that apply to this Vendor Invoice"));

		return POTablePanel;
	}

	protected JPanel createNotesPanel()
	{
		JPanel NotesPanel = new JPanel(new GridBagLayout());
		// stack the note panels and buttons vertically
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(0,0,0,0);
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.weightx = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		// Resolution notes are editable for everyone, while remittance notes below are editable
		// only with deduct rights.
		resNotesInput = new TextAreaInput("resolutionNotesInput",5,80);
		resNotesInput.addInputChangeListener(this);
		JPanel resPanel = new JPanel();
		resPanel.setMinimumSize(new Dimension(500,150));
		resPanel.add(createBorderPanel(resNotesInput,"Resolution Notes: (Displays in Payable change log)"));
		remNotesInput = new TextAreaInput("povarianceresolve~resolutionNotes",5,80);
		remNotesInput.setEnabled(hasAuth);
		remNotesInput.addInputChangeListener(this);
		JPanel remPanel = new JPanel();
		remPanel.setMinimumSize(new Dimension(500,150));
		remPanel.add(createBorderPanel(remNotesInput,"A/P Remittance Notes: (Displays on Check Remittance)"));
		NotesPanel.add(resPanel,gc);
		gc.gridy++;
		NotesPanel.add(remPanel,gc);
		gc.gridy++;
		NotesPanel.add(createButtonPanel(),gc);

		NotesPanel.setBorder(BorderFactory.createTitledBorder("Notes"));
		return NotesPanel;
	}

	protected JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc1 = new GridBagConstraints();
		gc1.anchor = GridBagConstraints.NORTHWEST;
		gc1.insets = new Insets(5,5,5,5);
		gc1.gridheight = 1;
		gc1.gridwidth = 1;
		gc1.gridx = 0;
		gc1.gridy = 0;

		saveButton = new EButton("","Save");
		cancelButton = new EButton("","Cancel");
		deductButton = new EButton("","Create A/P Deduction");
		previewQueueButton = new EButton("","Send to A/P Preview Queue");
		
		// Clicking the question-mark icon once opens screen-level help.
		ImageIcon icon = ImageLoader.getImageIcon("dialog_question_circle_small1.gif");
		ELabel help = new ELabel("povarianceresolve~questionMark",icon);
		help.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 1)
				{
					HelpManager.showScreenLevelHelp();
				}
			}
		});
		
		saveButton.setMnemonic('S');
		saveButton.setActionCommand("Save");
		saveButton.addActionListener(this);
		cancelButton.setMnemonic('C');
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		deductButton.setMnemonic('D');
		deductButton.setActionCommand("Create A/P Deduction");
		deductButton.addActionListener(this);
		previewQueueButton.setMnemonic('P');
		previewQueueButton.setActionCommand("Send to A/P Preview Queue");
		previewQueueButton.addActionListener(this);

		buttonPanel.add(deductButton, gc1);
		gc1.gridx++;
		buttonPanel.add(previewQueueButton,gc1);
		gc1.gridx++;
		gc1.weightx = 0;
		buttonPanel.add(saveButton, gc1);
		gc1.gridx++;
		buttonPanel.add(cancelButton, gc1);
		gc1.gridx++;
		buttonPanel.add(help, gc1);

		buttonPanel.setPreferredSize(buttonPanel.getPreferredSize());
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
		p.add(buttonPanel, BorderLayout.CENTER);
		
		// Without deduct rights the deduct button is off here. enableButtons still turns it off
		// for a user without rights, because it requires hasAuth.
		if(!hasAuth)
		{
			deductButton.setEnabled(false);
		}
		// Save stays disabled until an input change, a table change or the override checkbox sets
		// changed.
		saveButton.setEnabled(false);
		
		return buttonPanel;
	}

	protected JPanel createBorderPanel(Component comp, String title)
	{
		JPanel retPanel = new JPanel(new BorderLayout());
		retPanel.setBorder(BorderFactory.createTitledBorder(title));
		retPanel.add(comp, BorderLayout.CENTER);

		return retPanel;
	}

	@Override
	public boolean hasExternalMenus()
	{
		return false;
	}

	@Override
	public String getTitle()
	{
		return "Resolve Variance - " + apId;
	}

	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		// Loading is deferred until the frame opens, so all components already exist when update
		// fills them.
		update(GET_DATA);
	}
	//Handle checkbox selection events and save button

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Save and Send to A/P Preview Queue share one path that validates reasons first; a failed
		// check returns without calling the subroutine.
		String cmd = e.getActionCommand();
		
		if(cmd.equals("Save")
		|| cmd.equals("Send to A/P Preview Queue"))
		{
			if(!checkRequiredFields())
			{
				return;
			}
			
			// A failed update sets changed back to true, which keeps the window open after the
			// error message.
			update(UPD_DATA);
			if(!changed)
			{
				closeWindow();
			}
		}
		else if(cmd.equals("Cancel")
		|| cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if(cmd.equals("Create A/P Deduction"))
		{
			if(!checkRequiredFields())
			{			
				return;
			}	
			
			// Deduction uses the same reason check and close rule as save, but sends CREATE_DEDUCT
			// as the update type.
			update(CREATE_DEDUCT);
			if(!changed)
			{
				closeWindow();
			}
		}
		else if(cmd.equals("Cost Deduct") || cmd.equals("Quantity Deduct"))
		{
			// Unticking a deduct box clears its reason so a stale code is not sent. The refresh
			// that follows moves the amount into or out of the deduct total.
			if(cmd.equals("Cost Deduct"))
			{
				if(costCheckBox.isSelected())
				{
					costSolutionInput.setEnabled(true);
				} else
				{
					costSolutionInput.setEnabled(false);
					costSolutionInput.clearValue();
				}
			} else
			{
				if(qtyCheckBox.isSelected())
				{
					qtySolutionInput.setEnabled(true);
				} else
				{
					qtySolutionInput.setEnabled(false);
					qtySolutionInput.clearValue();
				}
			}
			// No changed flag is set here, but choosing a reason afterwards fires
			// inputValueChanged and sets it.
			refreshVarianceAmounts();
		}
		else if(cmd.equals("Override Variance"))
		{
			if(ovrVarCheckBox.isSelected())
			{
				// The override flag is sent as argument 12 on save. In enableButtons it enables
				// the preview queue even over the limits and blocks deduction.
				overrideVariance = true;
			}
			else
			{
				overrideVariance = false;	
			}
			
			changed = true;
			enableButtons();
		}
	}
//changes during table input

	@Override
	public void inputValueChanged(TableInputChangeEvent e)
	{
		// Only the Apply column (index 2) changes amounts; edits in other columns only mark the
		// screen changed and refresh.
		int row = e.getRow();
		int col = e.getColumn();
		boolean apply;
		Double poTotalAmount;
// "Apply" column toggled: add or remove the P/O total from other P/O gens

		if(col == 2)
		{
			// The total defaults to zero so an unreadable cell adds nothing to the other-P/O
			// amount.
			poTotalAmount = 0.00;
			apply = Tools.uniBoolean(poTable.getIDValueAt(row,col));
			try
			{
				// The cell's internal value goes through Tools.oconv with MR2 before being parsed,
				// and any exception leaves the total at zero.
				poTotalAmount = Tools.uniDouble(Tools.oconv(poTable.getIDValueAt(row,4),"MR2"));
			}
			catch (Exception ex)
			{
				poTotalAmount = 0.00;
			}
			// The row's additional data under PO_IDS_KEY is read as a boolean to mark a P/O
			// reconciled to a different payable.
			boolean recPODiffPayable = Tools.uniBoolean(poTable.getAdditionalData(PO_IDS_KEY,row));
			
			if(apply)
			{
				// Example: other P/O amount 0.00, a row with total 120.00 is ticked, so the other
				// amount becomes 120.00 and the remaining variance drops by 120.00.
				othVarianceAmount = othVarianceAmount + poTotalAmount;
				if(recPODiffPayable)
				{
					poRecToDiffPayableSelected = true;
				}
			}
			else
			{
				// Unchecking a row rebuilds the different-payable flag from the rows that are
				// still checked.
				othVarianceAmount = othVarianceAmount - poTotalAmount;
				// Ticking can only set the flag, but unticking cannot tell whether another checked
				// row still needs it, so the loop below re-derives it from all checked rows.
				poRecToDiffPayableSelected = false;
				for(int i = 0; i < poTable.getRowCount(); i++)
				{
					if(Tools.uniBoolean(poTable.getIDValueAt(i,2))
					&& Tools.uniBoolean(poTable.getAdditionalData(PO_IDS_KEY,i)))
					{
						poRecToDiffPayableSelected = true;
					}
				}
			}
			
		}

		// Refreshing here also recomputes remaining variance, colours, message and button states
		// through setStatus.
		changed = true;
		refreshVarianceAmounts();
	}
//Check for changes on window close and provide option of saving changes

	@Override
	public boolean windowCloseAllowed()
	{
		// Returning true lets the window close; with unsaved changes the user is asked whether to
		// save, discard or cancel.
		if(changed)
		{
			int op = EclipseOptionPane.showSaveDialog(
					"povarianceresolve~SaveDialog",
				this);
			// 6 = save changes, 1 = discard changes
			if(op == EclipseOptionPane.YES_OPTION)
			{
				// make sure required fields have data in them
				if(!checkRequiredFields())
				{
					return false;
				}
				
				update(UPD_DATA);
				// Close is allowed only if the update succeeded and cleared changed.
				return !changed;
			} else if(op == EclipseOptionPane.NO_OPTION)
			{
				// Clearing changed on discard keeps later close checks from prompting again.
				changed = false;
				return true;
			} else
			{
				return false;
			}
		} else
		{
			return true;
		}
	}

	private void update(int updateType)
	{
		try
		{
			// The routine takes 13 arguments. Inputs are 0 payable id, 1 update type, 4 and 5
			// notes, and 10 P/O id; outputs read back are 3, 4, 5, 6, 8, 9 and 12.
			EclipseSubroutine sub = new EclipseSubroutine("PO.VARIANCE.RESOLUTION", 13);
			sub.setParentPane(this);
			sub.setArg(0, apId);
			sub.setArg(1, updateType);
			sub.setArg(4, resNotesInput.getID());
			sub.setArg(5, remNotesInput.getID());
			sub.setArg(10, poId);
			EDynArray deductReasons;
			EDynArray deductAmounts;

			// For save and deduct, amounts and reasons go in parallel arrays, with cost at value 1
			// and quantity at value 2; an unticked box leaves its position unset.
			if(updateType != GET_DATA)
			{
				deductReasons = new EDynArray();
				deductAmounts = new EDynArray();
				if(costCheckBox.isSelected())
				{
					// Amounts are converted with Tools.iconv and MR2 from the Double's string form
					// before being passed.
					deductAmounts.set(1, 1, Tools.iconv(costVarianceAmount.toString(), "MR2"));
					deductReasons.set(1, 1, costSolutionInput.getID());
				}

				if(qtyCheckBox.isSelected())
				{
					deductAmounts.set(1, 2, Tools.iconv(qtyVarianceAmount.toString(), "MR2"));
					deductReasons.set(1, 2, qtySolutionInput.getID());
				}

				// Argument 6 carries whether setStatus last found no out-of-limit variance.
				sub.setArg(3, deductReasons);
				sub.setArg(2, deductAmounts);
// true when no variance remains
				sub.setArg(6, !isVariance());
// other P/Os applied to this payable
				sub.setArg(11,getOtherPOList());
				sub.setArg(12,ovrVarCheckBox.isSelected());
			}

			// Loaded data and saved results are only read after the call returns; any exception
			// skips everything below and goes to the handler.
			sub.call();

			if(updateType == GET_DATA)
			{
				// Argument 8 holds value positions 1 to 6: cost, quantity, other P/O amount,
				// dollar limit, percent limit and P/O generation total.
				EDynArray varAmts = new EDynArray(sub.getArg(8));
				costVarianceAmount = Tools.uniDouble(varAmts.get(1, 1));
				qtyVarianceAmount = Tools.uniDouble(varAmts.get(1, 2));
				othVarianceAmount = Tools.uniDouble(varAmts.get(1, 3));
				poGenTotal = Tools.uniDouble(varAmts.get(1, 6));
				osDollar = varAmts.get(1, 4).toString();
				osPercent = varAmts.get(1, 5).toString();
				// A loaded override ticks the checkbox; a false value leaves the checkbox as it
				// is.
				overrideVariance = Tools.uniBoolean(sub.getArg(12));
				
				if(overrideVariance)
				{
					ovrVarCheckBox.setSelected(true);	
				}
				
				// A non-empty loaded reason ticks and enables its deduct box and fills its reason,
				// restoring a previous resolution.
				deductReasons = new EDynArray(sub.getArg(3).toString());

				String costReason = deductReasons.get(1, 1).toString();
				String qtyReason = deductReasons.get(1, 2).toString();
				if(!costReason.equals(""))
				{
					costCheckBox.setSelected(true);
					costSolutionInput.setEnabled(true);
					costSolutionInput.setValue(costReason);
				}

				if(!qtyReason.equals(""))
				{
					qtyCheckBox.setSelected(true);
					qtySolutionInput.setEnabled(true);
					qtySolutionInput.setValue(qtyReason);
				}

				// Checkbox enablement depends on the loaded amounts, so it must follow the amount
				// assignments above.
				enableCheckboxes();
				resNotesInput.setID(sub.getArg(4).toString());
				remNotesInput.setID(sub.getArg(5).toString());
// load the P/O table
				setPOTableData(new EDynArray(sub.getArg(9)));
			} else
			{
				// After save or deduct, resolved is taken from the routine's reply, and changed is
				// cleared so callers can close the window.
				resolved = Tools.uniBoolean(sub.getArg(6));
				changed = false;
			}

			// Refresh runs for every update type, so the display follows the amounts just loaded
			// or the state just saved.
			refreshVarianceAmounts();
// set status and sets enablement of the buttons
			setStatus();
		} catch(Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine PO.VARIANCE.RESOLUTION",ex);
			// A load failure is only logged. A save or deduct failure restores changed and reports
			// the error, which keeps the window open.
			if(updateType != GET_DATA)
			{
				changed = true;
				EclipseOptionPane.showErrorMessage(
						"povarianceresolve~update", this, "Unable to save changes.");
			}
		}
	}
// collect the applied P/Os from the table
	public EDynArray getOtherPOList()
	{
		// Each applied row's P/O number is placed at attribute 1, value row index + 1, so values
		// keep their row positions. For example, rows 0 and 2 ticked fill values 1 and 3.
		EDynArray poList = new EDynArray();
		int rowCnt = poTable.getRowCount();
		
		for(int i = 0; i < rowCnt; i++)
		{
			boolean apply = Tools.uniBoolean(poTable.getIDValueAt(i,2));
			if(apply)
			{
				poList.set(1,i + 1,poTable.getIDValueAt(i,1));
			}
		}
		
		return poList;
	}

	public boolean getResolved()
	{
		// Reports the resolved flag from the last successful save or deduct; it stays false until
		// one succeeds.
		return resolved;
	}
//input field save button updater

	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
		// Any edit to a reason or notes input marks the screen unsaved and enables Save at once.
		changed = true;
		saveButton.setEnabled(true);
	}
// update the variance message and button state

	public void setStatus()
	{
		// Reads costVarianceExists, qtyVarianceExists and osOk, which refreshVarianceAmounts sets
		// just before calling this method.
		String varMsg = "";
		// A message is shown only when the remaining variance is non-zero and outside the limits;
		// the most specific unresolved part decides its text.
		boolean varianceExists = false;

// OS Dollars and OS Percent - current configured limits
		if(remVarianceAmount != 0.00 && !osOk)
		{
			if(costVarianceExists && qtyVarianceExists && !osOk)
			{				// cost and quantity reason codes not selected
				varMsg = "<html><font color=red>Cost and quantity variances<br>not within acceptable limits.</font></html>";
				varMsgLabel.setText(varMsg);
				varianceExists = true;
			} else if(costVarianceExists && !osOk)
			{				//cost reason code not selected
				varMsg = "<html><font color=red>Cost variance not within <br>acceptable limit.</font></html>";
				varMsgLabel.setText(varMsg);
				varianceExists = true;
			} else if(qtyVarianceExists && !osOk)
			{				//quantity reason code not selected
				varMsg = "<html><font color=red>Quantity variance not within <br>acceptable limit.</font></html>";
				varMsgLabel.setText(varMsg);
				varianceExists = true;
			} else
			{
				varMsg = "<html><font color=red>Remaining variance not within <br>acceptable limit.</font></html>";
				varMsgLabel.setText(varMsg);
				varianceExists = true;
			}
		}
		else
		{
			// Otherwise the message is cleared and varianceExists stays false, so the resolved
			// panel is shown.
			if(!varMsgLabel.getText().equals(""))
			{
				varMsgLabel.setText("");	
			}
		}

		// Order matters: the flag is stored before the panel swap and before enableButtons runs.
		setVarianceFlag(varianceExists);
		refreshMessagePanel(varianceExists);
		enableButtons();
	}
// Calculates total, deduct and remaining variance amounts

	public void calculateVarianceAmounts()
	{
		// The existence flags are reset here and set again only by refreshVarianceAmounts, so this
		// method must be followed by that colouring step before setStatus reads them.
		costVarianceExists = false;
		qtyVarianceExists = false;
		// Example: cost 10.00 and quantity 5.00 give a total of 15.00. With only the cost box
		// ticked the deduct amount is 10.00, and with other P/O amount 3.00 the remaining variance
		// is 15 - 10 - 3 = 2.00.
		totVarianceAmount = costVarianceAmount + qtyVarianceAmount;

		// deduct amount depends on which deduct checkboxes are selected
		if(costCheckBox.isSelected() || qtyCheckBox.isSelected())
		{
			if(costCheckBox.isSelected() && qtyCheckBox.isSelected())
			{
				dedVarianceAmount = totVarianceAmount;
			} else if(qtyCheckBox.isSelected())
			{
				dedVarianceAmount = qtyVarianceAmount;
			} else
			{
				dedVarianceAmount = costVarianceAmount;
			}
		} else
		{
			dedVarianceAmount = 0.00;
		}
		// The remaining variance can go negative when applied P/O totals exceed what is left after
		// deductions.
		remVarianceAmount = totVarianceAmount - dedVarianceAmount - othVarianceAmount;

	}
//set boolean for if there is a variance on A/P
	public boolean setVarianceFlag(boolean isVariance)
	{
		// Returns its argument, so a caller can store and test the flag in one step.
		variancesExist = isVariance;
		return isVariance;
	}
//whether a variance exists on A/P
	public boolean isVariance()
	{
		// Returns the flag last stored by setStatus, not a fresh calculation.
		return variancesExist;
	}

	public void refreshVarianceAmounts()
	{
// set cost and quantity variance fields
		calculateVarianceAmounts();
		// Amounts are formatted with the default locale's currency format.
		costAmountField.setText(NumberFormat.getCurrencyInstance().format(costVarianceAmount));
		qtyAmountField.setText(NumberFormat.getCurrencyInstance().format(qtyVarianceAmount));
		totAmountField.setText(NumberFormat.getCurrencyInstance().format(totVarianceAmount));
		dedAmountField.setText(NumberFormat.getCurrencyInstance().format(dedVarianceAmount));
		othAmountField.setText(NumberFormat.getCurrencyInstance().format(othVarianceAmount));
		remAmountField.setText(NumberFormat.getCurrencyInstance().format(remVarianceAmount));
		// determine color of panels

		if(costVarianceAmount != 0.00 && !costCheckBox.isSelected())
		{
			// A yellow panel marks a non-zero amount not covered by its deduct box, and the
			// matching existence flag is set for setStatus.
			costVariancePanel.setBackground(YELLOW);
			costVarianceExists = true;
		} else
		{
			costVariancePanel.setBackground(GREEN);
		}
		if(qtyVarianceAmount != 0.00 && !qtyCheckBox.isSelected())
		{
			qtyVariancePanel.setBackground(YELLOW);
			qtyVarianceExists = true;
		} else
		{
			qtyVariancePanel.setBackground(GREEN);
		}
		if(remVarianceAmount != 0.00)
		{
// variance amounts are less than limits from SS
			osOk = Math.abs(remVarianceAmount) < Tools.uniDouble(osDollar);
			// Both limits must pass, using absolute values. Example: remaining 2.00, dollar limit
			// 5, percent limit 1, generation total 400: 2 < 5, and 2 / 400 * 100 = 0.5 < 1, so
			// osOk is true and the panel turns green.
			osOk = osOk
			&& Math.abs((remVarianceAmount / poGenTotal) * 100) < Tools.uniDouble(osPercent);
			if(osOk)
			{
				remVariancePanel.setBackground(GREEN);
			} else
			{
				remVariancePanel.setBackground(RED);
			}
		} else
		{
			remVariancePanel.setBackground(GREEN);
		}

		// Every refresh ends by updating the message and buttons, so callers do not call setStatus
		// separately.
		setStatus();
	}
//Refresh the text on the red/green panel

	public void refreshMessagePanel(boolean varianceExists)
	{		// remove variance message panel and resolved panel
		// Both candidates are removed first so exactly one is shown after the add below.
		varMsgPanel.remove(resolvedPanel);
		varMsgPanel.remove(varMsgLabel);

		if(varianceExists)
		{
			varMsgPanel.invalidate();
			varMsgPanel.add(varMsgLabel);
			varMsgPanel.revalidate();
			varMsgPanel.repaint();
		} else
		{
			varMsgPanel.invalidate();
			varMsgPanel.add(resolvedPanel);
			varMsgPanel.revalidate();
			varMsgPanel.repaint();
		}
	}
	public boolean isOpenPO()
	{
		// True only when poId is non-empty and the second '.'-delimited field from Tools.field has
		// exactly four characters; for example "AB.1234" qualifies and "AB.123" does not.
		if(poId != null && !poId.isEmpty() && Tools.field(poId,'.',2).length() == 4)
		{
			return true;
		}
		
		return false;
	}
// enable or disable the following buttons: deduct, preview queue
	public void enableButtons()
	{
		// The preview queue is allowed when nothing remains, when the remainder is within limits,
		// or when overridden; otherwise both buttons are off.
		if(remVarianceAmount == 0.00
		|| osOk
		|| overrideVariance)
		{
			previewQueueButton.setEnabled(true);

			// Deduction also needs rights, no applied row from a different payable, no override,
			// and a P/O that isOpenPO rejects.
			if(hasAuth && !poRecToDiffPayableSelected && !overrideVariance && !isOpenPO())
			{
				deductButton.setEnabled(true);
			}
			else
			{
				deductButton.setEnabled(false);
			}
		}
		else
		{
			previewQueueButton.setEnabled(false);
			deductButton.setEnabled(false);			
		}
		
		// any change should enable the save button
		if(changed)
		{
			// Save is only ever switched on here, never off; it starts disabled in
			// createButtonPanel.
			saveButton.setEnabled(true);
		}
	}
//enable cost and quantity variance checkboxes
	public void enableCheckboxes()
	{
// enable if variance amounts are greater than 0.00

		if(costVarianceAmount > 0.00)
		{
			// Only a positive amount enables its deduct box; zero or negative amounts leave it
			// disabled.
			costCheckBox.setEnabled(true);
		} else
		{
			costCheckBox.setEnabled(false);
		}
		if(qtyVarianceAmount > 0.00)
		{
			qtyCheckBox.setEnabled(true);
		} else
		{
			qtyCheckBox.setEnabled(false);
		}
	}

	@Override
	public boolean checkRequiredFields()
	{
// verify that the required fields have data in them, before user
		// clicks exit or save
		if(costCheckBox.isSelected() && costSolutionInput.getID().equals(""))
		{
			// The cost reason is checked before the quantity reason, so only one message is shown
			// per attempt, and focus moves to the first empty reason.
			String msg = "Cost deduction reason required!";
			EclipseOptionPane.showErrorMessage(
					"povarianceresolve~checkRequiredFields", this, msg);
			costSolutionInput.requestFocus();
			return false;
		} else if(qtyCheckBox.isSelected() && qtySolutionInput.getID().equals(""))
		{
			String msg = "Quantity deduction reason required!";
			EclipseOptionPane.showErrorMessage(
					"povarianceresolve~checkRequiredFields", this, msg);
			qtySolutionInput.requestFocus();
			return false;
		} else
		{
			return true;
		}

	}
// Set P/O table data

	public void setPOTableData(EDynArray tableData)
	{
		// The flag is rebuilt from the loaded rows instead of keeping any earlier state.
		poRecToDiffPayableSelected = false;
		poTable.setData(tableData);
	
		// The row count comes from counting delimited entries in tableData with Tools.dcount, and
		// the loop uses it to address each row.
		int rowCnt = Tools.dcount(tableData, '\u00fe');
		
		for(int i = 0; i < rowCnt; i++)
		{
			// This local poId is the row's value 6, not the field; it is stored as the row's
			// PO_IDS_KEY data, and a non-empty value on an applied row sets the different-payable
			// flag.
			String poId = tableData.get(i+1,6).toString();
			poTable.setAdditionalData(PO_IDS_KEY,poId,i);

			boolean poSelected = Tools.uniBoolean(poTable.getIDValueAt(i,2));
			
			if(!poId.equals("") && poSelected)
			{
				poRecToDiffPayableSelected = true;
			}
		}
	}
}
