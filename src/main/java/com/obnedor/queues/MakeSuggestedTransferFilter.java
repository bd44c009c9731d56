/*
 * Collects the filter values used to create transfers between two branches. The constructor stores
 * the from and to branch, date, flow and buy lines, and initContent reads those stored values. The
 * branch, flow and date fields are read-only; buy lines, ranks and G/L types can be edited. OK or
 * Cancel records the OK or CANCEL constant as the return value and closes the window. The caller
 * then reads the three editable filters through the getters.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class MakeSuggestedTransferFilter extends ContentPane implements ActionListener {

	/**
	 * Passed only to the to-branch field's constructor, as its fourth argument.
	 */
	private boolean ignoreAuth;

	public MakeSuggestedTransferFilter(String from_br, String to_br, String ecl_date, String flow, String blines, boolean ignoreAuth) {
		super("Create Transfers");
		this.from_br = from_br;
		this.to_br = to_br;
		this.ecl_date = ecl_date;
		this.flow = flow;
		this.bline = blines;
		this.ignoreAuth = ignoreAuth;
	}

	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		// Any command other than "Cancel" or "OK" is ignored and leaves the window open.
		if (cmd.equals("Cancel")) {
			setReturnValue(CANCEL);
			closeWindow();
		} else if (cmd.equals("OK")) {
			setReturnValue(OK);
			closeWindow();
		}
	}

	/**
	 * A cleared field is reported as "ALL", the same value initContent puts into ranks and G/L
	 * types, so blank and "ALL" reach the caller alike.
	 */
	public String getBuyLines() {
		String ids = lines_input.getID();
		if (ids.equals(""))
			ids = "ALL";
		return ids;
	}

	public String getRanks() {
		String ids = rank_input.getID();
		if (ids.equals(""))
			ids = "ALL";
		return ids;
	}

	public String getGLType() {
		String ids = gl_type_input.getID();
		if (ids.equals(""))
			ids = "ALL";
		return ids;
	}

	public void initContent() {
		Validation validation;

		from_input = new BranchInputField("from_inp", 10);
		from_input.setEnabled(false);
		from_input.setPreferredWidth(15);

		to_input = new BranchInputField("to_inp", 10, true, ignoreAuth);
		to_input.setEnabled(false);
		to_input.setPreferredWidth(15);

		flow_input = new InputField("flow_inp", null, -1, true);
		flow_input.setEnabled(false);

		date_input = new DateInput("date_inp");
		date_input.setEditable(false);

		EDynArray gl_types = Tools
				.readControlRecord("GL.PRODUCT.TYPE");
		// A missing GL.PRODUCT.TYPE control record becomes an empty array, so the get(2) calls
		// below still have an object to read from.
		if (gl_types == null)
			gl_types = new EDynArray();
		// The validation list comes from attribute 2 of the control record, and that attribute is
		// passed as both arguments.
		validation = new DataValidation(gl_types.get(2), gl_types.get(2));

		gl_type_input = new InputField("GlTypes", validation, -1, true, "G/L Types", "");

		validation = new Validation("S:VERF.BLNE.ID", "MCU");
		lines_input = new InputField("lines_inp", validation, 20, true, "BuyLines", "");

		rank_input = new InputField("rank_inp", null, 20, true, "Rank", "");

		InputPanel tl = new InputPanel();
		tl.add("From Branch", from_input);
		tl.add("Flow", flow_input);
		InputPanel tr = new InputPanel();
		tr.add("To Branch", to_input);
		tr.add("Generated", date_input);

		JPanel top = new JPanel(new GridLayout(1, 2));
		top.add(tl);
		top.add(tr);

		JPanel lower = new JPanel(new GridBagLayout());
		GridBagConstraints g = Tools.createConstraints();

		// The lower panel is one row of six cells in label, field order. Labels get weightx 0 and
		// fields get 1.0, so only the three fields share extra width; gridx is advanced before
		// each add.
		g.gridx = 0;
		g.gridy = 0;
		g.weightx = 0.0;
		lower.add(new JLabel("Buy Lines"), g);
		g.gridx++;
		g.weightx = 1.0;
		lower.add(lines_input, g);

		g.gridx++;
		g.weightx = 0.0;
		lower.add(new JLabel("Ranks"), g);
		g.gridx++;
		g.weightx = 1.0;
		lower.add(rank_input, g);

		g.gridx++;
		g.weightx = 0.0;
		lower.add(new JLabel("G/L Types"), g);
		g.gridx++;
		g.weightx = 1.0;
		lower.add(gl_type_input, g);

		// Each component added to the main panel keeps gridx 0 and only gridy changes, so the top
		// panel, separator and filter row stack in one column.
		JPanel main = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.weightx = 1.0;
		gc.gridwidth = 1;
		gc.gridx = 0;
		main.add(top, gc);
		gc.gridy = 1;
		main.add(new JSeparator(JSeparator.HORIZONTAL), gc);
		gc.gridy = 2;
		main.add(lower, gc);

		main.setBorder(BorderFactory.createTitledBorder(""));

		JPanel buttons = new JPanel();
		EButton ok = new EButton("ok_btn", OK), cancel = new EButton("cancel_btn", "Cancel");
		ok.setMnemonic('O');
		cancel.setMnemonic('C');
		ok.addActionListener(this);
		cancel.addActionListener(this);
		buttons.add(ok);
		buttons.add(cancel);

		setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);

		// Initial values are set only after every field exists. The date goes in through setID
		// rather than setValue.
		from_input.setValue(from_br);
		to_input.setValue(to_br);
		date_input.setID(ecl_date);
		flow_input.setValue(flow);
		lines_input.setValue(bline);
		rank_input.setValue("ALL");
		gl_type_input.setValue("ALL");
	}

	protected BranchInputField from_input, to_input;

	protected InputField flow_input;

	protected DateInput date_input;

	protected InputField lines_input, rank_input, gl_type_input;

	protected String from_br, to_br, ecl_date, flow, bline;

	public static final String OK = "OK", CANCEL = "CANCEL";

}
