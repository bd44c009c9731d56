/*
 * Asks for a price line and a Groups/Products choice, then on OK fetches that line's IDs and
 * descriptions through a host subroutine inside a processing dialog. The window then closes, and
 * the caller reads the results through the getters. For products, the subroutine returns IDs and
 * descriptions in separate arguments. For groups, a single returned list serves as both, and each
 * ID gets a "G" prefix. If the call fails, the error is shown and logged, and the previous
 * selection fields are kept.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class QuickMatrixIncludeLine extends ContentPane implements
        ActionListener {

	private EclipseRadioButtonGroup group_product;

	private InputField price_line_input;

	/**
	 * Filled only by getData; they stay null until a fetch succeeds.
	 */
	private EDynArray sel_ids, sel_desc;

	private EButton ok_button, cancel_button;

	public QuickMatrixIncludeLine() {
		super("Quick Matrix Maintenance Include Line");
	}

	public void initContent() {

		this.setLayout(new BorderLayout());

		price_line_input = new InputField("Price Line",
		        new Validation("PRICE.LINE", "MCU"), -1, true);
		price_line_input.setPreferredWidth(10);

		String[] options = new String[] { "Groups", "Products" };
		group_product = new EclipseRadioButtonGroup("Grps/Products", options, 1,
		        2, 0, "Include");

		InputPanel panel = new InputPanel();
		panel.add(group_product);

		panel.add("Include From Price Line", price_line_input);

		ok_button = new EButton("Ok", "OK", 'O', this);
		cancel_button = new EButton("Cancel", "Cancel", 'C', this);
		JPanel button_panel = new JPanel(new FlowLayout());
		button_panel.add(ok_button);
		button_panel.add(cancel_button);

		this.add(panel, BorderLayout.CENTER);
		this.add(button_panel, BorderLayout.SOUTH);
	}

	public boolean shouldShowPane(ContentPane diag_parent) {
		return true;
	}

	public void frameOpened(EclipseFrameEvent e) {
	}

	public void getData() {

		Runnable r = new Runnable() {

			public void run() {

				String sub_name = "";

				try {

					// The choice is compared by its option label, so "Products" must match the
					// text in initContent.
					if (group_product.getValue().toString().equals("Products")) {
						sub_name = "JAVA.GET.LINE.IDS";
						EclipseSubroutine subr = new EclipseSubroutine(sub_name, 3);
						subr.setArg(0, price_line_input.getID());
						subr.call();
						sel_ids = new EDynArray(subr.getArg(1));
						sel_desc = new EDynArray(subr.getArg(2));
					}
					else {
						sub_name = "GET.LINE.GRPS";
						EclipseSubroutine subr = new EclipseSubroutine(sub_name, 2);
						// This subroutine takes the price line in argument 1 and returns its
						// groups in argument 0.
						subr.setArg(1, price_line_input.getID());
						subr.call();
						sel_ids = new EDynArray(subr.getArg(0));

						for (int i = 1; i <= sel_ids.dcount(1); i++) {
							// Marks each ID as a group, e.g. "ABC" becomes "GABC".
							sel_ids.set(1, i, "G" + sel_ids.get(1, i));
						}

						// Rebuilt from the unprefixed argument, so each group's description is its
						// bare ID.
						sel_desc = new EDynArray(subr.getArg(0));

					}

				}
				catch (Exception e) {
					String msg = "Failed to complete call to subroutine " + sub_name;
					// Shows the error dialog first; its extra information is then added to the log
					// entry.
					String addlInfo = ErrorLogDialog.showDialog(
					        QuickMatrixIncludeLine.this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			}
		};

		EclipseOptionPane.showProcessingDialog("Selecting Data", this,
		        "Selecting Data ... ", r);
	}

	public EDynArray getSelectedIDs() {
		return sel_ids;
	}

	public EDynArray getSelectedDesc() {
		return sel_desc;
	}

	public String getSelectedPline() {
		return price_line_input.getID();
	}

	public String getSelected() {
		return group_product.getValue().toString();
	}

	public boolean hasExternalMenus() {
		return false;
	}

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();

		if (src.equals(ok_button)) {
			// Fetches before closing so the getters hold data when the caller reads them; a failed
			// fetch still closes the window.
			getData();
			this.closeWindow();
		}
		else {
			this.closeWindow();
		}
	}

	public boolean windowCloseAllowed() {
		return true;
	}

    private static final String CLASS_NAME = QuickMatrixIncludeLine.class
            .getName();

	private static final Logger LOGGER = Logger
            .getLogger(CLASS_NAME);

}
