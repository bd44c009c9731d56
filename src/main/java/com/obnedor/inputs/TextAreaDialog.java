package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * A dialog holding one multi-line text input, for notes and reasons for change. Shown with
 * EclipseWindowController.showDialog, it returns OK_OPTION, NO_OPTION or CANCEL_OPTION; the text
 * typed is then read with getID.
 */
public class TextAreaDialog extends ContentPane implements ActionListener
{
	public static final String OK_OPTION = "OK";
	public static final String NO_OPTION = "NO";
	public static final String CANCEL_OPTION = "CANCEL";

	public TextAreaDialog(String help_id, int rows, int cols)
	{
		this(help_id, "", rows, cols);
	}

	public TextAreaDialog(String help_id, String title, int rows, int cols)
	{
		this(help_id, title, rows, cols, false);
	}

	public TextAreaDialog(String help_id, String title, int rows, int cols, boolean view_only)
	{
		this(help_id, title, rows, cols, view_only, true);
	}

	/** @param name the name the dialog's pane goes by */
	public TextAreaDialog(String help_id, String title, int rows, int cols, String name)
	{
		this(help_id, title, rows, cols, false);
		setName(name);
	}

	public TextAreaDialog(String help_id, String title, int rows, int cols, boolean view_only,
			boolean cancel_allowed)
	{
		this(help_id, title, rows, cols, view_only, cancel_allowed, true);
	}

	public TextAreaDialog(String help_id, String title, int rows, int cols, boolean view_only,
			boolean cancel_allowed, boolean blank_allowed)
	{
		this(help_id, title, rows, cols, view_only, cancel_allowed, blank_allowed, false);
	}

	/**
	 * @param view_only      the text cannot be changed
	 * @param cancel_allowed a Cancel button is offered
	 * @param blank_allowed  OK is accepted with no text
	 * @param no_allowed     a No button is offered
	 */
	public TextAreaDialog(String help_id, String title, int rows, int cols, boolean view_only,
			boolean cancel_allowed, boolean blank_allowed, boolean no_allowed)
	{
		input = new TextAreaInput(help_id, rows, cols);
		this.cancel_allowed = cancel_allowed;
		this.blank_allowed = blank_allowed;
		this.no_allowed = no_allowed;
		this.view_only = view_only;
		setTitle(title);
		setReturnValue(CANCEL_OPTION);
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		add(input, BorderLayout.CENTER);
		input.setEditable(!view_only);

		JPanel buttons = new JPanel();
		EButton ok = new EButton(OK_OPTION);
		ok.setActionCommand(OK_OPTION);
		ok.addActionListener(this);
		buttons.add(ok);
		if (no_allowed && !view_only)
		{
			EButton no = new EButton("No");
			no.setActionCommand(NO_OPTION);
			no.addActionListener(this);
			buttons.add(no);
		}
		if (cancel_allowed && !view_only)
		{
			EButton cancel = new EButton("Cancel");
			cancel.setActionCommand(CANCEL_OPTION);
			cancel.addActionListener(this);
			buttons.add(cancel);
		}
		add(buttons, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (OK_OPTION.equals(command) && !view_only && !blank_allowed && getID().trim().isEmpty())
		{
			EclipseOptionPane.showErrorMessage(this, "An entry is required.");
			input.requestFocus();
			return;
		}
		setReturnValue(command);
		closeWindow();
	}

	/**
	 * Without a Cancel button the window can only be left through OK (or No).
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		return cancel_allowed || view_only || !CANCEL_OPTION.equals(getReturnValue());
	}

	public String getID()
	{
		return input.getID();
	}

	public void setID(String id)
	{
		input.setID(id == null ? "" : id);
	}

	public String getDisplayString()
	{
		return input.getDisplayString();
	}

	public void setDisplayString(String display)
	{
		input.setDisplayString(display);
	}

	@Override
	public void setViewOnly(boolean view_only)
	{
		this.view_only = view_only;
		if (input != null)
			input.setEditable(!view_only);
		super.setViewOnly(view_only);
	}

	public void setBlankAllowed(boolean blank_allowed)
	{
		this.blank_allowed = blank_allowed;
	}

	public void setUseTabs(boolean value)
	{
		input.setUseTabs(value);
	}

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		if (input != null)
			input.getTextArea().setFont(font);
	}

	private TextAreaInput input;
	private boolean cancel_allowed;
	private boolean blank_allowed;
	private boolean no_allowed;
	private boolean view_only;
}
