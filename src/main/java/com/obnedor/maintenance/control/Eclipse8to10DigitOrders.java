/*
 * Shows a one-way switch from 8-digit to 10-digit order numbers, or only an informational notice
 * when the ORDER.NUMBER.LENGTH control record already reads 10. buildUI chooses the layout once,
 * when initContent builds the window. For superusers, the switch button asks for an exact typed
 * phrase and then calls the ACTIVATE.10.ORDER.DIGITS host subroutine. The window closes after that
 * call whether it succeeds or fails. The editor's own save path writes nothing: getNewRecord hands
 * back the loaded record and saveImpl does no work.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.SuperUserActions;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

public class Eclipse8to10DigitOrders extends ControlRecordEditor
{
	/**
	 * Control record key read once in buildUI; its value alone decides which of the two layouts
	 * appears.
	 */
	private static final String OID_LENGTH = "ORDER.NUMBER.LENGTH" ;

	protected JPanel buildUI()
	{
		boolean is_superuser = SuperUserActions.CHANGE_ORDER_DIGITS.isAuthorized();
		// Only an exact 10 counts as already switched; any other value, such as 8, leads to the
		// switch layout below.
		int digits = Tools.uniInt(Tools.readControlRecord(OID_LENGTH));
		String msg = "" ;
		JPanel panel = new JPanel(new BorderLayout());

		JEditorPane infoPanel = new JEditorPane();
		infoPanel.setBackground(getBackground());
		infoPanel.setOpaque(false);
		infoPanel.setContentType("text/html");
		infoPanel.setEditable(false);
		infoPanel.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		msg = "<html><br>" ;

		// At ten digits the panel has just a message and a close button, so the host call cannot
		// be reached from this window.
		if(digits == 10)
		{
			msg += "Orders in Eclipse are already being created with 10 digit order numbers. There is nothing to change in this<br>control record." ;
			infoPanel.setText(msg);
			panel.add(infoPanel, BorderLayout.CENTER);

			EButton button = new EButton("continue", "Close Window");
			button.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt){closeWindow(false);}});
			JPanel buttonPanel = new JPanel(new FlowLayout());
			buttonPanel.add(button);
			panel.add(buttonPanel, BorderLayout.SOUTH);
		}
		else
		{
			msg += "This control record is used to change the number of digits in all order numbers from 8 digits to 10 digits.<br>This increases the total number of orders available in the system.<p>After you have switched from 8 digit orders to 10 digit orders, existing orders will remain as 8 digit orders,<br>but all orders created after the switch will be 10 digits. Make sure you want to make this change before<br>continuing because it <font color=red><b><u>cannot</u></b></font> be undone!" ;
			if(!is_superuser) msg += "<p><b><center>You must be a SUPERUSER to make the switch.</center></b>" ;
			infoPanel.setText(msg);
			panel.add(infoPanel, BorderLayout.CENTER);

			EButton switch_button = new EButton("switch", "Switch to 10 digits");
			switch_button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					ContentPane parent = Eclipse8to10DigitOrders.this;
					String prompt = "In order to verify that you really want to switch to" + "þ";
					prompt += "10 digit order numbers, please type 'SWITCH TO TEN DIGIT" + "þ";
					prompt += "ORDER NUMBERS' and press Enter." + "þþ";
					prompt += "Remember! After you have switched to 10 digit order numbers," + "þ";
					prompt += "you CANNOT switch back to 8 digits.";
					// The answer is taken from position 1,1 of the dialog result. An empty answer
					// returns at once and leaves the window open.
					String ans = EclipseOptionPane.showInputDialog("switch_to_ten", parent, prompt).toString(1, 1);
					if(ans.isEmpty()) return;

					// The comparison is exact and case-sensitive, so lower case or extra spaces go
					// to the error branch, which also leaves the window open.
					if(ans.equals("SWITCH TO TEN DIGIT ORDER NUMBERS"))
					{
						// The subroutine is built with one argument slot, filled on the next line
						// with the fixed marker string.
						EclipseSubroutine subr = new EclipseSubroutine("ACTIVATE.10.ORDER.DIGITS", 1);
						// Whether the call returns or throws SessionException, the finally block
						// closes the window once the user dismisses the result dialog.
						try
						{
							subr.setArg(0, "$$ACTIVATE$$");
							subr.call();

							String message = "Switch complete! All orders from this point on will" ;
							message += " be created with 10 digits." + "þ";
							message += "Users must log off and log back on for changes" ;
							message += " to take effect." ;
							EclipseOptionPane.showConfirmDialog("confirm", parent, message, getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
						}
						catch (SessionException se)
						{
							// The failure is logged and reported in a dialog; the exception is not
							// rethrown.
							LOGGER.error("Could not switch to 10 digit order numbers!", se);
							String message = "Unable to call the host to switch to 10 digit orders." + "þ";
							message += "Please restart Solar Eclipse and try again." ;
							EclipseOptionPane.showConfirmDialog("confirm", parent, message, getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
						}
						finally{closeWindow(false);}
					}
					else
						EclipseOptionPane.showErrorMessage("failure", parent, "Verification Code was incorrect. Switch was not completed!");
				}
			});

			EButton close_button = new EButton("continue", "Close Window");
			close_button.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt){closeWindow(false);}});

			JPanel buttonPanel = new JPanel(new FlowLayout());
			if(is_superuser) buttonPanel.add(switch_button);
			buttonPanel.add(close_button);
			panel.add(buttonPanel, BorderLayout.SOUTH);
		}

		return(panel);
	}

	public void initContent()
	{
		setLayout(new BorderLayout(5, 5));
		setTitle("Control Record Editor - " + display);
		add(buildUI(), BorderLayout.CENTER);
	}

	public EDynArray getNewRecord()
	{
		// Returning the record as loaded leaves the editor nothing to write; the only change this
		// window makes is the host call above.
		return(getOldRecord());
	}

	/**
	 * Nothing is written through the editor's normal save path; the method always returns 0.
	 */
	protected int saveImpl()
	{
		return(0);
	}

	private static final Logger LOGGER = Logger.getLogger(Eclipse8to10DigitOrders.class);
}
