package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AdditionalReportSelection;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class InvoicePreview extends AbstractWidgetParamPanel implements ActionListener, InputChangeListener {
	private static final long serialVersionUID = -1974331230062726418L;

	// inputs that have global scoping so that the values can be read/changed
	// easily
	protected BranchInputField branch;
	protected BranchInputField price_br_input;
	protected DateInput start_date;
	protected DateInput end_date;
	protected InputField batch_id;
	protected InputField ship_via;
	protected InputField open_serial;
	protected InputField inv_status;
	protected InputField cons_input;
	protected InputField directs_input;
	protected InputField lot_directs_input;
	protected InputField job_management_input;
	/**
	 * Holds the extra filter criteria from the Addl. Selection dialog in its own separator form.
	 * It stays empty until the dialog is confirmed or loadData restores a saved value.
	 */
	protected String addlSelectionValue = "";

	// table containing PrintStatus Selection Table
	protected EclipseTable print_stat_table;

	public InvoicePreview() {

		this.branch = new BranchInputField("Branch", 15, 18, false, true);
		this.branch.setPreferredWidth(10);

		// input fields
		this.start_date = new DateInput("Start Date", true);
		this.end_date = new DateInput("End Date", true);
		this.start_date.setPreferredWidth(10);
		this.end_date.setPreferredWidth(10);
		this.batch_id = new InputField("Batch ID", null, -1, true);
		this.batch_id.setPreferredWidth(10);
		this.ship_via = new InputField("Ship Via", new Validation("S:VERF.BR.SHIPVIA", ""), -1, true);
		this.ship_via.setPreferredWidth(10);

		// Serial, Cons, Directs, Lot Directs and Job Management all share this one validation: IDs
		// I, E and O, shown as Include, Exclude and Only.
		DataValidation val = new DataValidation(new EDynArray("I\u00fdE\u00fdO"),
				new EDynArray("Include\u00fdExclude\u00fdOnly"));
		this.open_serial = new InputField("Serial", val, -1, true);
		this.open_serial.setPreferredWidth(10);
		this.open_serial.setValue(new EDynArray("I\u00feInclude"));
		this.inv_status = new InputField("Status", new ControlValidation("VALID.USER.INV.STATUSES"), -1, true);

		this.cons_input = new InputField("Cons", val, -1, true);
		this.cons_input.setValue(new EDynArray("I\u00feInclude"));
		// Only the Cons field is listened to; inputValueChanged decides which other fields it
		// drives.
		this.cons_input.addInputChangeListener(this);

		this.directs_input = new InputField("Directs", val, -1, true);
		this.directs_input.setValue(new EDynArray("I\u00feInclude"));

		this.lot_directs_input = new InputField("Lot Directs", val, -1, true);
		this.lot_directs_input.setValue(new EDynArray("I\u00feInclude"));

		this.job_management_input = new InputField("Job Management", val, -1, true);
		this.job_management_input.setValue(new EDynArray("I\u00feInclude"));

		this.price_br_input = new BranchInputField("Price Branch", 15, 18, false, true);
		// Unlike the main branch field, the price branch may be left empty.
		this.price_br_input.setNullsAllowed(true);

		// layout bundle
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;

		JPanel p1 = new JPanel(new GridBagLayout());

		// The branch field gets a label border rather than a titled box, so its label can carry
		// the B mnemonic and move focus to the field.
		JPanel tmp = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Branch/Tr/All");
		label.setDisplayedMnemonic('B');
		label.setLabelFor(this.branch);
		LabelBorder lb = new LabelBorder(tmp, label, LabelBorder.TOP_LEFT);
		tmp.setBorder(lb);
		tmp.add(this.branch, BorderLayout.CENTER);
		// p1 is a grid of three columns by four rows of titled inputs. gridx and gridy are stepped
		// by hand, so reordering the boxes means adjusting both counters.
		p1.add(tmp, gc);

		gc.gridx++;
		p1.add(createTitledBox("Start Date", this.start_date), gc);
		gc.gridx++;
		p1.add(createTitledBox("End Date", this.end_date), gc);
		gc.gridx = 0;
		gc.gridy++;
		p1.add(createTitledBox("Ship Via", this.ship_via), gc);
		gc.gridx++;
		p1.add(createTitledBox("Consolidated Invoices", this.cons_input), gc);
		gc.gridx++;
		p1.add(createTitledBox("Price Branch", this.price_br_input), gc);
		gc.gridx = 0;
		gc.gridy++;
		p1.add(createTitledBox("Directs", this.directs_input), gc);
		gc.gridx++;
		p1.add(createTitledBox("Lot Directs", this.lot_directs_input), gc);
		gc.gridx++;
		p1.add(createTitledBox("Open Serial Numbers", this.open_serial), gc);
		gc.gridy++;
		gc.gridx = 0;
		p1.add(createTitledBox("Invoice Status", this.inv_status), gc);
		gc.gridx++;
		p1.add(createTitledBox("Batch ID", this.batch_id), gc);
		gc.gridx++;
		p1.add(createTitledBox("Job Management", this.job_management_input), gc);
		gc.gridx++;

		// The Addl. Selection button takes a fourth column in the last row, centered and not
		// stretched. Its action command is matched in actionPerformed.
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		p1.add(new EButton("addl", "Addl. Selection", 'S', this), gc);
		gc.weightx = .3;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;

		this.setLayout(new GridBagLayout());

		GridBagConstraints g = Tools.createConstraints();
		g.weightx = 1;
		// The criteria grid takes column 0 and the print status table takes column 1, which also
		// gets vertical weight and fills its cell.
		this.add(p1, g);
		g.gridx = 1;
		g.weightx = .5;
		g.weighty = .5;
		g.fill = GridBagConstraints.BOTH;
		this.add(createPrintStatusPanel(), g);
	}

	@Override
	public void inputValueChanged(InputChangeEvent ev) {
		// When Cons becomes O (Only), Directs and Lot Directs are forced to Exclude and disabled.
		// Any other value re-enables them but leaves their current values unchanged.
		if (ev.getSource().equals(this.cons_input)) {
			if (this.cons_input.getID().equals("O")) {
				this.directs_input.setValue("Exclude");
				this.lot_directs_input.setValue("Exclude");
				this.directs_input.setEnabled(false);
				this.lot_directs_input.setEnabled(false);
			}
			else {
				this.directs_input.setEnabled(true);
				this.lot_directs_input.setEnabled(true);
			}
		}
	}

	@Override
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", this.branch.getID().replace('\u00fd', ','));
		param.addParameter("batch", this.batch_id.getID());
		param.addParameter("invoice status", this.inv_status.getID());
		param.addParameter("start date", this.start_date.getID());
		// Both the raw date ID and its display text are saved, so loadData can restore each date
		// field without rebuilding the display.
		param.addParameter("start date display", this.start_date.getDisplayString());
		param.addParameter("end date", this.end_date.getID());
		param.addParameter("end date display", this.end_date.getDisplayString());
		param.addParameter("ship via", this.ship_via.getID());
		param.addParameter("consolidated invoices", this.cons_input.getID());
		param.addParameter("price branch", this.price_br_input.getID().replace('\u00fd', ','));
		param.addParameter("directs", this.directs_input.getID());
		param.addParameter("lot directs", this.lot_directs_input.getID());
		param.addParameter("open serial number", this.open_serial.getID());
		// The print statuses are saved as a comma list built by getPrintStats.
		param.addParameter("print statuses", getPrintStats());
		// The three separator characters in the filter string become ',', '^' and '|' before
		// saving. loadData applies the reverse mapping.
		param.addParameter("filters",
				this.addlSelectionValue.replace('\u00fd', ',').replace('\u00fc', '^').replace('\u00fb', '|'));
		// These display strings let loadData tell an ALL selection apart from an explicit branch
		// list.
		param.addParameter("display branch", this.branch.getDisplayString());
		param.addParameter("display price branch", this.price_br_input.getDisplayString());
		param.addParameter("job management", this.job_management_input.getID());
		return param;
	}

	/**
	 * Joins the non-empty IDs in the table's first column with commas and skips blank rows. Rows
	 * Q, blank, P give "Q,P", and an empty table gives "".
	 */
	protected String getPrintStats() {
		String stat = "";
		for (int i = 0; i < this.print_stat_table.getRowCount(); i++) {
			String s = this.print_stat_table.getIDValueAt(i, 0);
			if (!s.equals("")) {
				if (!stat.equals("")) {
					stat += "," + s;
				}
				else {
					stat += s;
				}
			}
		}
		return stat;
	}

	/***********************************************************************
	 * Method Name : createTitledBox
	 *
	 * Description : sets up titled boxes for components
	 *
	 ***********************************************************************/
	protected JPanel createTitledBox(String title, Component com1) {
		// Wraps one component in a border-layout panel with a titled border, so the component
		// fills the box.
		JPanel p = new JPanel(new BorderLayout());

		p.add(com1, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));

		return p;
	}

	/***********************************************************************
	 * Method Name : createPrintStatusPanel
	 *
	 * Description : creates and sets up and the PrintStatus Panel - contains
	 * all the print statuses that will be included in the selection
	 *
	 ***********************************************************************/
	private JPanel createPrintStatusPanel() {

		// Rows are created only for the first four statuses (Q, P, H, T). The column validation
		// from buildPrintValidation still offers all nine codes, C included.
		EDynArray val_ids = new EDynArray("Q\u00fdP\u00fdH\u00fdT\u00fdB\u00fdE\u00fdM\u00fdN");
		EDynArray display = new EDynArray("Q - Invoice Preview Queue"
				+ "\u00fdP - Detailed Invoice Preview Report"
				+ "\u00fdH - Hold ~ No Batch Print"
				+ "\u00fdT - Ticket"
				+ "\u00fdB - Batch Print"
				+ "\u00fdE - EDI"
				+ "\u00fdM - Shipping Manifest"
				+ "\u00fdN - No Print or Already Printed");
		JPanel p = new JPanel(new BorderLayout());

		EclipseTableColumn[] col = new EclipseTableColumn[1];

		// The single column is an input column checked against the full print status list, with
		// descriptive labels.
		col[0] = TableColumnFactory.createInputTableColumn("Select Print Status", buildPrintValidation(true), -1, true,
				false, 25);

		this.print_stat_table = new EclipseTable(col);
		this.print_stat_table.setVisibleRowCount(4);
		this.print_stat_table.setHelpID("printTable");
		p.add(this.print_stat_table.getScrollContainer(), BorderLayout.CENTER);

		// Changing row 0 blanks the status in every row below it. Edits to any other row leave the
		// remaining rows alone.
		this.print_stat_table.addTableInputChangeListener(new TableInputChangeListener() {
			@Override
			public void inputValueChanged(TableInputChangeEvent evt) {
				int row = evt.getRow();
				if (row == 0) {
					int rowCount = InvoicePreview.this.print_stat_table.getRowCount();
					for (int i = 1; i < rowCount; i++) {
						InvoicePreview.this.print_stat_table.setValueAtAbsolute("", i, 0, false);
					}
				}
			}

		});

		this.print_stat_table.setGridColor(Color.black);
		// The selection colors are set equal to the normal colors, so selecting a row does not
		// recolor it.
		this.print_stat_table.setSelectionBackground(this.print_stat_table.getBackground());
		this.print_stat_table.setSelectionForeground(this.print_stat_table.getForeground());

		for (int i = 0; i < 4; i++) {

			this.print_stat_table.addRow(new EDynArray(val_ids.get(1, i + 1).toString() + "\u00fc"
					+ display.get(1, i + 1).toString()));
		}

		return p;
	}

	/**
	 * Builds the print status validation from nine IDs, each with a description. show_disp chooses
	 * whether the descriptions or the bare IDs serve as the display list. The third list is passed
	 * in both cases.
	 */
	protected DataValidation buildPrintValidation(boolean show_disp) {
		DataValidation val;
		EDynArray val_ids = new EDynArray("Q\u00fdP\u00fdH\u00fdT\u00fdB\u00fdE\u00fdM\u00fdN\u00fdC");
		EDynArray display = new EDynArray("Q - Invoice Preview Queue"
				+ "\u00fdP - Detailed Invoice Preview Report"
				+ "\u00fdH - Hold ~ No Batch Print"
				+ "\u00fdT - Ticket"
				+ "\u00fdB - Batch Print"
				+ "\u00fdE - EDI"
				+ "\u00fdM - Shipping Manifest"
				+ "\u00fdN - No Print or Already Printed"
				+ "\u00fdC - Credit Card Authorization");
		EDynArray tb_dis = new EDynArray(display.toString().replace('-', '\u00fc'));

		if (show_disp) {
			val = new DataValidation(val_ids, display, tb_dis);
		}
		else {
			val = new DataValidation(val_ids, val_ids, tb_dis);
		}

		return val;
	}

	@Override
	public boolean windowCloseAllowed(ContentPane contentPane) {
		// A branch is required: an empty ID keeps the window open and focuses the branch field.
		if (this.branch.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("inputOK1", contentPane, "A branch must be selected ! ");
			this.branch.requestFocus();
			return false;
		}

		// Any row holding N makes both dates required. The start date is checked first, so when
		// both are empty only the start date error is shown.
		boolean isN = false;
		for (int i = 0; i < this.print_stat_table.getRowCount(); i++) {
			if (this.print_stat_table.getIDValueAt(i, 0).equals("N")) {
				isN = true;
				break;
			}
		}

		if (isN) {
			if (this.start_date.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("inputOK2", contentPane,
						"Date Range is required for print status of 'N'");
				this.start_date.requestFocus();
				return false;
			}

			if (this.end_date.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("inputOK3", contentPane,
						"Date Range is required for print status of 'N'");
				this.end_date.requestFocus();
				return false;
			}
		}

		return true;
	}

	private EDynArray getIEOValue(String id) {
		EDynArray result = new EDynArray();

		if (id.equals("E")) {
			result.set(1, id);
			result.set(2, "Exclude");
		}
		else if (id.equals("I")) {
			result.set(1, id);
			result.set(2, "Include");
		}
		else {
			result.set(1, id);
			result.set(2, "Only");
		}

		return result;
	}

	@Override
	public void loadData(WidgetParameters param) {
		// Uses the validation with descriptive labels, so restored rows show the same text as rows
		// picked by hand.
		DataValidation val = buildPrintValidation(true);
		EDynArray disp = val.getDisplayList();
		EDynArray ids = val.getIDList();
		int pos;

		if (param.getNonNullParamValue("display branch").equals("ALL")) {
			this.branch.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		}
		else {
			this.branch.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		}
		this.batch_id.setValue(param.getNonNullParamValue("batch"));
		this.inv_status.setValue(param.getNonNullParamValue("invoice status"));
		this.start_date.setID(param.getNonNullParamValue("start date"));
		this.start_date.setDisplayString(param.getNonNullParamValue("start date display"));
		this.end_date.setID(param.getNonNullParamValue("end date"));
		this.end_date.setDisplayString(param.getNonNullParamValue("end date display"));
		this.ship_via.setValue(param.getNonNullParamValue("ship via"));

		this.cons_input.setValue(getIEOValue(param.getNonNullParamValue("consolidated invoices")));

		if (param.getNonNullParamValue("display price branch").equals("ALL")) {
			this.price_br_input.setValue(new EDynArray(param.getNonNullParamValue("display price branch")));
		}
		else {
			this.price_br_input.setSelectedBranches(new EDynArray(param.getNonNullParamValue("price branch").replace(
					',', '\u00fd')));
		}

		this.directs_input.setValue(getIEOValue(param.getNonNullParamValue("directs")));
		this.lot_directs_input.setValue(getIEOValue(param.getNonNullParamValue("lot directs")));
		this.job_management_input.setValue(getIEOValue(param.getNonNullParamValue("job management").equals("") ? "I" : param.getNonNullParamValue("job management")));
		this.open_serial.setValue(getIEOValue(param.getNonNullParamValue("open serial number")));

		EDynArray tblData = new EDynArray();
		// Splits the comma list back into IDs and keeps only IDs found in the validation's ID
		// list. Each kept ID gets the description at the same position, e.g. "Q,N" gives rows Q /
		// "Q - Invoice Preview Queue" and N / "N - No Print or Already Printed".
		EDynArray tblIDs = new EDynArray(param.getNonNullParamValue("print statuses").replace(',', '\u00fd'));
		int ct = tblIDs.dcount(1);
		for (int i = 1; i <= ct; i++) {
			pos = Tools.locate(tblIDs.toString(1, i), ids, 1, 0);
			if (pos > 0) {
				tblData.set(i, 1, 1, tblIDs.toString(1, i));
				tblData.set(i, 1, 2, disp.toString(1, pos));
			}
		}

		// Replaces the whole table content with the restored rows.
		this.print_stat_table.setData(tblData);

		this.addlSelectionValue = param.getNonNullParamValue("filters");
		this.addlSelectionValue = this.addlSelectionValue.replace(',', '\u00fd');
		this.addlSelectionValue = this.addlSelectionValue.replace('^', '\u00fc');
		this.addlSelectionValue = this.addlSelectionValue.replace('|', '\u00fb');
	}

	@Override
	protected ContentPane findContentPane() {
		// Returns the nearest ContentPane ancestor of this panel, or null when the panel is not
		// inside one.
		return (ContentPane)SwingUtilities.getAncestorOfClass(ContentPane.class, this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * java.awt.event.ActionListener.actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Opens the additional selection dialog seeded with the current filters. Only a result of
		// "1" replaces them; any other result keeps the previous criteria.
		if (e.getActionCommand().equals("Addl. Selection")) {
			AdditionalReportSelection addlSelection = new AdditionalReportSelection(
					"Invoice Preview Queue Selection Criteria",
					"S", new EDynArray(this.addlSelectionValue));
			String ret = EclipseWindowController.showDialog(findContentPane(), addlSelection, true);
			if (ret.equals("1")) {
				this.addlSelectionValue = addlSelection.getSelectionCriteria();
			}
		}
	}
}
