/*
 * Edits the collection call log for one branch and customer pair through the
 * AR.COLLECTION.LOG.DATA subroutine. When the frame opens, update(DATA) fills the fields from the
 * subroutine's reply. Saving happens through OK or the close prompt. Both paths call checkDate and
 * then update(UPDATE), which sends the edited values and opens a CallTrackingEntry dialog from the
 * returned tracker. Input listeners set the shared changed flag, update sets callOk, and ret_val
 * becomes UPDATE only after a save succeeds.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ARCollectionQueueLog extends ContentPane implements InputChangeListener
{
	private InputField customer;
	private DateInput last_call;
	private DateInput next_call;
	private InputField mail_card;
	private InputField type;
	private TextAreaInput comment;

	private String cn;
	private String br;
	private String dataType;

	/**
	 * Without an explicit data type, "Collection" is sent as argument 4 of the subroutine.
	 */
	public ARCollectionQueueLog(String cn, String br)
	{
		this.cn = cn;
		this.br = br;
		this.dataType = "Collection";
	}

	public ARCollectionQueueLog(String cn, String br, String dataType)
	{
		this.cn = cn;
		this.br = br;
		this.dataType = dataType;
	}

	/**
	 * update(DATA) writes into the input fields, so initContent must already have created them.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		update(DATA);
	}

	/**
	 * Cancel keeps the window open and No discards the edits. Yes saves, but the window stays open
	 * if the date check or the subroutine call fails.
	 */
	public boolean windowCloseAllowed()
	{
		boolean result = true;
		if (changed)
		{
			// Cleared first so that ret_val reads UPDATE only when the save in this prompt
			// succeeds.
			ret_val = "";
			int ret = EclipseOptionPane.showSaveDialog("CallLogSave", this);
			switch (ret)
			{
				case EclipseOptionPane.CANCEL_OPTION:
					result = false;
					break;
				case EclipseOptionPane.NO_OPTION:
					changed = false;
					break;
				case EclipseOptionPane.YES_OPTION:
					if (checkDate())
					{
						update(UPDATE);
						if (callOk)
						{
							ret_val = UPDATE;
							changed = false;
						}
						else
							result = false;
					}
					else
						result = false;
					break;
			}
		}
		return result;
	}

	/**
	 * OK runs the date check even when nothing changed. If a save fails, the method returns early,
	 * so the window stays open and changed stays true.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			if (checkDate())
			{
				if (changed)
				{
					update(UPDATE);
					if (!callOk)
						return;
					ret_val = UPDATE;
					changed = false;
				}
				closeWindow();
			}
		}
		else if (e.getActionCommand().equals("Cancel"))
		{
			ret_val = "";
			closeWindow();
		}
	}

	public void initContent()
	{
		// Customer and last call date are read-only. The type field starts locked and is unlocked
		// by inputValueChanged when the mailed-letter flag is yes.
		this.customer = new InputField("customer", new CustomerValidation(), -1, true);
		customer.setEditable(false);

		last_call = new DateInput("last_call");
		last_call.setEditable(false);
		this.next_call = new DateInput("next_call");

		last_call.setPreferredWidth(10);
		next_call.setPreferredWidth(10);
		next_call.addInputChangeListener(this);

		mail_card = new InputField("mail_card", new YNValidation(), -1, true);
		mail_card.setDisplayString("No");
		mail_card.addInputChangeListener(this);

		this.type = new InputField("type", new Validation("C:AR.CUS.LETTER.TYPES", ""), -1, true);
		type.addInputChangeListener(this);
		type.setEditable(false);

		this.comment = new TextAreaInput("comment", 5, 20);
		comment.addInputChangeListener(this);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		// Row 0 holds the customer across two columns, row 1 holds the two call dates, and row 2
		// holds the mailed-letter flag and the type.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.gridwidth = 2;
		this.customer.setPreferredWidth(20);
		p.add(box("Customer", customer), gc);
		gc.gridx = 0;
		gc.gridy++;
		gc.gridwidth = 1;
		p.add(box("Last Call Date", last_call), gc);
		gc.gridx++;
		p.add(box("Next Call Date", next_call), gc);
		gc.gridx = 0;
		gc.gridy++;
		p.add(box("Mailed Letter", mail_card), gc);
		gc.gridx++;
		p.add(box("Type", type), gc);

		JPanel ok = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		ok.add(new EButton("", "OK", 'O', this));
		ok.add(new EButton("", "Cancel", 'C', this));

		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(ok, BorderLayout.SOUTH);

		JPanel com1 = new JPanel(new BorderLayout(5, 5));
		com1.add(comment, BorderLayout.CENTER);
		JLabel com_label = new JLabel("Comment");
		com_label.setDisplayedMnemonic('m');
		com_label.setLabelFor(comment);
		com1.setBorder(new LabelBorder(comment, com_label, LabelBorder.TOP_LEFT));

		add(com1, BorderLayout.CENTER);
	}

	public String getTitle()
	{
		return "A/R Collection Queue Log";
	}

	private JPanel box(String title, Component com)
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(com, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}


	/**
	 * A new next call date that fails checkDate shows its error at once and does not mark the form
	 * as changed.
	 */
	public void inputValueChanged(InputChangeEvent e)
	{

		if (e.getSource().equals(mail_card))
		{
			if (Tools.uniBoolean(e.getNewID()))
				type.setEditable(true);
			else
				type.setEditable(false);
		}
		if (e.getSource().equals(next_call))
		{
			if (!checkDate())
				return;
		}
		changed = true;
	}
	/**
	 * Today's date and the next call date are compared as integers after conversion. For example,
	 * if today converts to 20000, a next call of 20000 is rejected and 20001 is accepted. A value
	 * of zero counts as no date entered.
	 */
	protected boolean checkDate()
	{
		int dt = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		int nxt_call = Tools.uniInt(next_call.getID());
		if (nxt_call == 0)
		{
			EclipseOptionPane.showErrorMessage("checkDate(1)", this, "You must enter a next call date!");
			next_call.requestFocus();
			return false;
		}
		if (dt >= nxt_call)
		{
			EclipseOptionPane.showErrorMessage("checkDate(2)", this, "Next call date must be after today!");
			next_call.requestFocus();
			return false;
		}
		return true;
	}


	/**
	 * Argument 0 is the branch and customer key joined by a tilde, argument 2 is the mode, and
	 * argument 4 is the data type. Argument 1 carries the edited data on UPDATE and returns the
	 * record on DATA.
	 */
	public void update(String val)
	{
		EclipseSubroutine sub = new EclipseSubroutine("AR.COLLECTION.LOG.DATA", 5);

		sub.setArg(0, br + '~' + cn);
		sub.setArg(4, dataType);

		if (val.equals(UPDATE))
		{
			sub.setArg(1, getPassedData());
		}
		sub.setArg(2, val);
		// Reset before the call, so an exception leaves callOk false and the callers keep the
		// window open.
		callOk = false;

		try
		{
			sub.call();
			callOk = true;
			if (!val.equals(UPDATE))
			{
				// The reply layout is: 1 customer, 2 last call, 3 next call, 4 mailed flag, 5
				// type, 6 comment.
				EDynArray u = new EDynArray(sub.getArg(1));
				this.customer.setDisplayString(u.get(1).toString());
				setTitle("A/R Collection Queue Log - " + this.customer.getDisplayString());
				this.last_call.setID(u.get(2).toString());
				this.next_call.setID(u.get(3).toString());
				this.mail_card.setID(u.get(4).toString());
				if (Tools.uniBoolean(u.get(4)))
					this.mail_card.setDisplayString("Yes");
				else
					this.mail_card.setDisplayString("No");

				this.type.setValue(u.get(5).toString());
				this.comment.setID(u.get(6).toString());
			}
			else
			{
				// After a save, argument 3 holds the tracker string that is used to open the call
				// tracking entry.
				String tracker = new String(sub.getArg(3));
				CallTrackingEntry entry = new CallTrackingEntry(tracker);
				EclipseWindowController.showDialog(this, entry, true);
			}
		}
		catch (Exception e)
		{
			// Failures are shown in the error dialog and then logged together with any extra
			// information the user entered there.
			String msg = "Error encountered while calling AR.COLLECTION.LOG.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo); 
		}
	}

	/**
	 * Builds the save layout: 1 next call, 2 mailed flag, 3 type, 4 comment. The customer and last
	 * call date are not sent.
	 */
	private EDynArray getPassedData()
	{
		EDynArray u = new EDynArray();
		u.set(1, next_call.getID());
		u.set(2, mail_card.getID());
		u.set(3, this.type.getID());
		u.set(4, this.comment.getID());

		return u;
	}


	public String getReturnValue()
	{
		return this.ret_val;
	}

	private String ret_val = "";

	private boolean changed;
	private boolean callOk;
	/**
	 * Mode strings passed as argument 2 of the subroutine. Only UPDATE sends data and opens the
	 * tracking dialog.
	 */
	public final String UPDATE = "UPDATE";
	public final String DATA   = "DATA";
	
	private static final String CLASS_NAME = ARCollectionQueueLog.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
