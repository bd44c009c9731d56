/*
 * Edits one e-mail form text for a customer, stored as one attribute of the WORK.MISC record keyed
 * "EMAIL.FORMS~" plus the customer ID. initContent builds the text area and buttons, and
 * frameOpened then asks the user to pick a form from a menu. The selected row index pos chooses
 * the attribute, pos + 1, that is loaded into the text area. OK writes the whole record back only
 * if the text was edited; every other button just closes.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EmailFormMaintenance extends ContentPane implements ActionListener {

	/**
	 * vonly makes the text area read-only and marks the title as view only.
	 */
	public EmailFormMaintenance(String id, boolean vonly) {
		cus_id = id;
		view_only = vonly;
	}

	@Override
	public String getTitle() {
		return "E-mail Forms - " + title;
	}

	/**
	 * A missing record becomes an empty array so eform.get(pos + 1) still works for a customer
	 * without saved forms.
	 */
	private void getEform() {
		eform = Tools.readRecord("WORK.MISC", "EMAIL.FORMS~" + cus_id);
		if (eform == null) {
			eform = new EDynArray("");
		}
	}

	@Override
	public void initContent() {
		input = new TextAreaInput("textAreaInput", 10, 50);
		input.addInputChangeListener(new InputChangeListener() {
			@Override
			public void inputValueChanged(InputChangeEvent e) {
				// Any edit sets the flag and nothing resets it, so OK saves after any change, even
				// one undone by hand.
				changed = true;
			}
		});
		add(new JScrollPane(input));

		ok = new EButton("", "OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);

		cancel = new EButton("", "Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

		p.add(ok);
		p.add(cancel);

		setLayout(new BorderLayout());
		add(new JScrollPane(input), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Any other command, including Cancel, closes without writing.
		if (cmd.equals("OK")) {
			if (changed) {
				// Example: picking the second menu row gives pos 1, so attribute 2 is replaced;
				// the other attributes are written back as read in getEform.
				eform.set(pos + 1, input.getID());
				update();
			}

			closeWindow();
		} else {
			closeWindow();
		}
	}

	public void update() {
		Tools.writeRecord("WORK.MISC", "EMAIL.FORMS~" + cus_id, eform);
	}

	@Override
	public String getReturnValue() {
		return "";
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		EDynArray menu = new EDynArray("New Account\u00fdSubmitted Order");

		MenuTableDialog dia = new MenuTableDialog(this, "E-mail Forms", new EDynArray("Form"), menu, menu);
		dia.setTableSize(200, 50);
		dia.showDialog();

		title = dia.getSelectedID();
		pos = dia.getSelectedRow();
		// A negative row means nothing was chosen; the window closes before the record is read.
		if (pos < 0) {
			closeWindow();
			return;
		}

		setTitle("E-mail Form - " + title);

		getEform();
		input.setID(eform.get(pos + 1).toString());

		input.setEditable(!view_only);
		if (view_only) {
			setTitle(getTitle() + " **View Only**");
		}
	}

	private String title = "";
	private EButton ok;
	private EButton cancel;
	private int pos;
	private boolean changed = false;
	private EDynArray eform;
	private String cus_id;
	private boolean view_only;
	private TextAreaInput input;
}
