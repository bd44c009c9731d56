/*
 * Shows a dialog for emailing a tracker, either as the tracker itself or as a memo, and logs each
 * email that is sent back into the tracker. When the window opens, a host subroutine fills
 * `passer`, the array the whole class shares. If that call also returns contacts, a picker lets
 * the user choose one, which sets the address. Typing in the fields updates `passer` and turns the
 * append-type field on or off. OK checks the inputs, passes `passer` to an EmailSetup dialog and,
 * only if that returns "OK", appends a comment entry to the tracker's fields. `frameOpened` must
 * run before any of these steps, because it is what assigns `passer`.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.email.EmailSetup;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/** 
 * Provides the user with different options to email the tracker.
 */
public class CallTrackingEmailDialog extends ContentPane implements InputChangeListener
	{
	private InputField 
		email_address,
		email_options,
		show_type;
	private TrackingLog tracking_log;
	private EButton
		ok,
		cancel;
		
	/**
	 * Stores the tracker and type; `type` is sent to the subroutine as argument 1 when the window
	 * opens.
	 */
	public CallTrackingEmailDialog(TrackingLog log, String tk_type)
		{
		tracking_log	= log;
		type			= tk_type;
		}

	public void initContent()
		{
		// The append-type list pairs `show_ids` with `show_disps` by position, and it starts on ID
		// "1", shown as "All".
		show_type=new InputField("",new DataValidation
		(new EDynArray(show_ids), new EDynArray(show_disps)),20,true);
		show_type.setPreferredWidth(15);
		email_address=new InputField("",null,-1,true);
		email_address.addInputChangeListener(this);
		email_options=new InputField("",new DataValidation
		(",Send Tracker,Memo"),20,true);
		email_options.addInputChangeListener(this);
		// Starting on "Send Tracker" means the append-type field begins enabled and already holds
		// a value that passes `checkData`.
		email_options.setValue("Send Tracker");
		show_type.setID("1");
		show_type.setDisplayString("All");
	
		InputPanel
			p=new InputPanel();
		p.add("Enter Email Address",email_address);
		p.add("Select Email Options",email_options);
		p.add("Select Append Type",show_type);

		ok=new EButton("","OK");
		cancel=new EButton("","Cancel");
		ok.setMnemonic('O');
		cancel.setMnemonic('C');
		ok.addActionListener(this);
		cancel.addActionListener(this);

		JPanel
			p1=new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		p1.add(ok);
		p1.add(cancel);

		setLayout(new BorderLayout());
		add(p,BorderLayout.CENTER);
		add(p1,BorderLayout.SOUTH);
		}

	/**
	 * A memo doesn't read `show_type` in `email()`, so choosing Memo clears and disables it. Any
	 * other option resets it to All, so `checkData` never sees a blank append type after switching
	 * back.
	 */
	public void inputValueChanged(InputChangeEvent e)
		{
		if (e.getSource().equals(email_options))
			{
			if (e.getNewID().equals("Memo"))
				{
				show_type.setValue("");
				show_type.setEnabled(false);
				}
			else
				{
				show_type.setID("1");
				show_type.setDisplayString("All");
				show_type.setEnabled(true);
				}
			}
		else if (e.getSource().equals(email_address))
			{
			// Each edit is copied into `passer` attribute 1, which EmailSetup and the logged "To"
			// lines read.
			passer.set(1,email_address.getID());
			}
		}

	public void actionPerformed(ActionEvent e)
		{
		// OK only goes ahead when validation passes. `ret_val` becomes "OK" after `email()`
		// returns, whatever the EmailSetup dialog returned.
		if (e.getActionCommand().equals("OK") && checkData())
			{
			email();
			ret_val="OK";
			closeWindow();
			}
		if (e.getActionCommand().equals("Cancel"))
			closeWindow();
		}

	public void frameOpened(EclipseFrameEvent e)
		{
		EclipseSubroutine
			sub=new EclipseSubroutine("JAVA.CALLTRACKING.EMAIL",5);

		try
			{
			// Argument 0 is tracker field 19, 1 is the type and 2 is field 31. On return, argument
			// 3 becomes `passer` and argument 4 is the contact list.
			sub.setArg(0,tracking_log.getField(19));
			sub.setArg(1,""+type);
			sub.setArg(2,tracking_log.getField(31));
			sub.call();
			passer	=new EDynArray(sub.getArg(3));

			EDynArray
				cont_list=new EDynArray(sub.getArg(4));

			if (!cont_list.toString().equals(""))
				{
				String
					s="Contact Name\u00fdEmail Address";
				EDynArray
					temp=new EDynArray();

				// Attribute 2 of the contact list holds the names and attribute 3 the addresses,
				// value by value. With two contacts, `temp` gets two rows, where row i is
				// (`get(2,i)`, `get(3,i)`). Attribute 1 is passed to the picker separately.
				for (int i=1, ct=cont_list.dcount(1); i<=ct; i++)
					{
					temp.set(1,i,1,cont_list.get(2,i));
					temp.set(1,i,2,cont_list.get(3,i));
					}

				MenuTableDialog
					dialog=new MenuTableDialog(this,"Available Contacts For Entity",new EDynArray(s),temp,cont_list.get(1));

				dialog.showDialog();

				// Column 2 of the selected row (the address) goes into `passer` attribute 1, field
				// 19 into attribute 2, and the selected ID into attribute 3.
				passer.set(1,dialog.getSelectedDisplayData().get(1,1,2));
				passer.set(2,tracking_log.getField(19));
				passer.set(3,dialog.getSelectedID());
				}
			// The address field shows `passer` attribute 1, whether it came from the picker or
			// straight from the subroutine.
			email_address.setValue(passer.get(1));
			}
		catch (Exception ex)
			{
			// A failure is only logged, so the dialog stays open with an empty address.
			LOGGER.error("Failed to complete call to subroutine JAVA.CALLTRACKING.EMAIL.", ex);
			}
		}

	public String getReturnValue()
		{
		return ret_val;
		}

	public String getTitle()
		{
		return "Email Tracker - "+tracking_log.getID();
		}

	/**
	 * Sets the subject in attribute 5 from the tracker ID plus value 1, subvalue 2 of field 28
	 * when present. For example, ID 123 with "Login fails" gives "Tracker # 123 - Login fails".
	 */
	public EDynArray getData()
		{
		String
			s=tracking_log.getField(28).toString(1,2);

		if (!s.equals(""))
			passer.set(5,"Tracker # "+tracking_log.getID()+" - "+s);
		else
			passer.set(5,"Tracker # "+tracking_log.getID());
		// Returns passer itself, so edits made in the email dialog are seen by the summary logged
		// after the send.
		return passer;
		}

	/**
	 * The checks run in order and stop at the first failure, which also gets focus. An address
	 * only needs an "@" and a "." somewhere in it: "a@b" fails, while "a.b@c" passes.
	 */
	private boolean checkData()
		{
		if (email_address.getID().equals("") || 
			email_address.getID().indexOf("@")<0 || 
			email_address.getID().indexOf(".")<0)
			{
			EclipseOptionPane.showErrorMessage("checkData1",this,"A valid email address must be entered");
			email_address.requestFocus();
			return false;
			}

		if (email_options.getID().equals(""))
			{
			EclipseOptionPane.showErrorMessage("checkData2",this,"You must enter an email option");
			email_options.requestFocus();
			return false;
			}

		// An append type is only required for "Send Tracker"; a memo skips this check.
		if (email_options.getID().equals("Send Tracker") && 
			show_type.getID().equals(""))
			{
			EclipseOptionPane.showErrorMessage("checkData3",this,"You must enter an append type");
			show_type.requestFocus();
			return false;
			}

		return true;
		}

	private void email()
		{
		EmailSetup
			es;

		// For a tracker send, the fax data for the chosen append type is stored in lower case in
		// attribute 14 before `getData()` builds the subject. `showDialog` is then called with
		// `true`.
		if (email_options.getID().equals("Memo"))
			es=new EmailSetup(new EDynArray(""),getData());
		else
			{
			EDynArray
				comment=tracking_log.getFaxData(Tools.uniInt(show_type.getID()),false);
			passer.set(14,Tools.lower(comment,2));
			es=new EmailSetup(new EDynArray(),getData());
			}

		String
			ret=EclipseWindowController.showDialog(this,es,true);

		if (ret.equals("OK"))
			{
			EDynArray
				comments=new EDynArray();

			// The header lines are built only when attribute 14 tests true. They come from the
			// sender in attribute 12, the recipients in attribute 1 and the CCs in attribute 7,
			// and extra addresses are indented to line up under the first one.
			if (passer.toBoolean(14))
				{
				comments.set(1,-1,"From     : "+passer.toString(12));
				comments.set(1,-1,"To       : "+passer.toString(1,1));

				int
					to_count=passer.dcount(1);

				if (to_count>1)
					{
					for (int i=2; i<=to_count; i++)
						{
						if (!passer.toString(1,i).trim().equals(""))
							comments.set(1,-1,"         "+passer.toString(1,i));
						}
					}

				if (passer.toBoolean(7))
					{
					comments.set(1,-1,"CC       : "+passer.toString(7,1));

					int
						cc_ct=passer.dcount(7);

					if (cc_ct>1)
						{
						for (int j=2; j<=cc_ct; j++)
							{
							if (!passer.toString(7,j).trim().equals(""))
								comments.set(1,-1,"         "+passer.toString(7,j));
							}
						}
					}
				// The subject is read from attribute 5, which `getData()` filled in before the
				// send.
				comments.set(1,-1,"Subject  : "+passer.toString(5));
				}

			// The next free position is one past the number of values in field 25; for example,
			// three values give `offset` 4. Fields 21 to 25 are all written at that same position
			// so each entry's values stay aligned.
			int
				offset=tracking_log.getField(25).dcount(1)+1;

			tracking_log.setField(23,		offset,Tools.lower(comments));
			tracking_log.setField(24,	offset,"X");

			EDynArray
				date_time=ToolsDateTime.getHostDateTime(true);

			String
				date=date_time.toString(1),
				time=date_time.toString(2);
			tracking_log.setField(25,	offset,EclipseSession.getUserID());
			tracking_log.setField(21,		offset,date);
			tracking_log.setField(22,		offset,time);
			}
		}

	private String
		ret_val="",
		type;
	private EDynArray
		passer;
	private final String
		show_ids=	"1\u00fd2\u00fd3\u00fd4\u00fd5\u00fd6",
		show_disps=	"All\u00fdInternal\u00fdExternal\u00fdSecure\u00fd"+
						"Release Notes\u00fdAll-Note Secure";

	private static final Logger LOGGER = Logger.getLogger(CallTrackingEmailDialog.class);
	}
