package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Edits a shared criteria array in place; the caller reads the result through getReturnValue and
 * that same array.
 */
public class LineItemSelectionCriteria extends ContentPane implements ActionListener {

	private EDynArray select_info;
	private String exit_option;
	private InputField pline_input;
	private InputField bline_input;
	private InputField desc_input;
	private InputField item_input;
	private Ledger ledger;

	public static final String CANCEL_OPTION = "0";
	public static final String OK_OPTION = "1";

	/**
	 * Used to display the selection criteria that can be used to filter line items.
	 * 
	 * @param led the ledger whose line items are filtered
	 * @param selection_criteria the criteria shown in the inputs, updated when the user clicks OK
	 */
	public LineItemSelectionCriteria(Ledger led, EDynArray selection_criteria) {
		ledger = led;
		select_info = selection_criteria;
	}

	public void initContent() {
		setTitle("Line Item Selection - " + ledger.getID());
		exit_option = CANCEL_OPTION;
		createPanel();
	}

	private void createPanel() {
		//set the skin layout
		setLayout(new BorderLayout());

		//create teh info panel
		InputPanel center_panel = new InputPanel();

		//create the button panel
		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		//create the buttons
		EButton ok_button = new EButton("", "OK");
		EButton cancel_button = new EButton("", "Cancel");
		ok_button.setMnemonic('O');
		cancel_button.setMnemonic('C');

		//register buttons
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);

		//add the buttons
		button_panel.add(ok_button);
		button_panel.add(cancel_button);

		//create the inputs for display
		pline_input = new InputField("", new Validation("PRICE.LINE,1", "MCU"), 25, true);
		bline_input = new InputField("", new Validation("BUY.LINE,1", "MCU"), 25, true);
		desc_input = new InputField("", new Validation("", "MCU"), 60, true);
		item_input = new InputField("", null, 60, true);

		//set the lenghts
		pline_input.setPreferredWidth(25);

		// Positions 1 to 3 hold price line, buy line and description; setInformation writes them
		// back to the same positions, so the two must stay in step.
		pline_input.setValue(select_info.toString(1));
		bline_input.setValue(select_info.toString(2));
		desc_input.setValue(select_info.toString(3));

		//compress the items
		EDynArray items = select_info.get(4);
		// Position 4 holds the line ids in expanded form; they are compressed only for display and
		// expanded again on OK.
		if (!items.equals("")) {
			item_input.setValue(Tools.compressValueMarks(items));
		}

		//set the input verifier
		item_input.setInputVerifier(new LineItemVerifier(item_input, ledger.getEField(Ledger.OPEN_ITEMS)));

		center_panel.add("Price Line", 'P', pline_input);
		center_panel.add("Buy Line", 'B', bline_input);
		center_panel.add("Description", 'D', desc_input);
		center_panel.add("Line Items", 'I', item_input);

		//add the panels to the content pane
		add(center_panel, BorderLayout.NORTH);
		add(button_panel, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();

		if (cmd.equals("Cancel")) {
			exit_option = CANCEL_OPTION;
			closeWindow();
		} else if (cmd.equals("OK")) {
			exit_option = OK_OPTION;
			setInformation();
			closeWindow();
		}
		return;
	}

	/**
	 * Returns CANCEL_OPTION unless OK was clicked, since initContent resets it each time the pane
	 * is built.
	 */
	public String getReturnValue() {
		return exit_option;
	}

	/**
	 * Writes into the array passed to the constructor, so the caller sees the new criteria without
	 * a return value.
	 */
	private void setInformation() {
		select_info.set(1, pline_input.getID());
		select_info.set(2, bline_input.getID());
		select_info.set(3, desc_input.getID());

		//expand the line id's so that they are inthe correct format for the subroutine		
		String ldids = item_input.getID();
		// The input holds the compressed form shown to the user, so it is expanded before being
		// stored for the subroutine.
		ldids = Tools.expandValueMarks(ldids);
		select_info.set(4, ldids);
	}

}
