package com.obnedor;

import com.obnedor.files.UpdateHandler;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.PasswordAuthentication;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class EclipseOptionPane extends ContentPane implements ActionListener
{
	protected Object message;
	protected String title;
	protected int return_value;

	  public static int showConfirmDialog(
		String help_id, ContentPane parent, Object message)
	{
		return EclipseOptionPane.showConfirmDialog(help_id, parent, message, 
		  EclipseOptionPane.getTitle(parent), EclipseOptionPane.OK_CANCEL_OPTION, 
		  EclipseOptionPane.PLAIN_MESSAGE);
	}
		
	public static int showConfirmDialog(ContentPane parent, Object message)
	{
		return EclipseOptionPane.showConfirmDialog("", parent, message);
	}	
			
	public static int showConfirmDialog(String help_id, ContentPane parent, 
	  Object message, String title)
	{
		return EclipseOptionPane.showConfirmDialog(help_id, parent, message, title, 
		  EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
	}
		
	public static int showConfirmDialog(ContentPane parent, Object message, 
	  String title)
	{
		return EclipseOptionPane.showConfirmDialog("", parent, message, title);
	}
	
	public static int showConfirmDialog(String help_id, ContentPane parent, 
	  Object message, String title, int option_type)
	{
		return EclipseOptionPane.showConfirmDialog(help_id, parent, message, title,
		  option_type, EclipseOptionPane.PLAIN_MESSAGE);
	}
	
	public static int showConfirmDialog(ContentPane parent, Object message, 
	  String title, int option_type)
	{
		return EclipseOptionPane.showConfirmDialog("", parent, message, title, 
			option_type);
	}
	
	/** Show a dialog with a message and return an integer indicating which button was pressed:
			Types of Buttons: OK, OK_Cancel, Yes_No, Yes_No_Cancel
			Types of Messages: Plain, Error, Question, Warning, Information
			Default Return Values:
				OK				3
				Cancel		0	
				Yes				6
				No				1
			@param	help_id					the help ID for the dialog
			@param	parent					the parent ContentPane
			@param	message					the message (String or Component)
			@param	title						the title of the panel
			@param	option_type			indicates what kinds of button the panel will show
			@param	message_type		indicates what kind of message panel 
															will be displayed
			@return									an integer indicating which button was pressed
	*/		
	public static int showConfirmDialog(String help_id, ContentPane parent,
		Object message, String title, int option_type, int message_type)
	{
		// The help ID is also the component name. The message type is added first (icon on the
		// west), then the message in the center, then the buttons on the south.
		EclipseOptionPane pane = new EclipseOptionPane();
		pane.setHelpID(help_id);
		pane.setName(help_id);
		pane.setTitle(title);
		pane.createMessageType(message_type);
		pane.createMessage(message);	
		pane.createButtons(option_type);
		EclipseWindowController.showDialog(parent, pane, true); 
		// Read after the modal showDialog returns, this holds the pressed button's code or
		// CLOSED_OPTION.
		return pane.return_value;	
	}
	
	public static int showConfirmDialog(ContentPane parent, Object message, String title,
		int option_type, int message_type)
	{
		return showConfirmDialog("", parent, message, title, option_type, message_type);
	}
	
	/** Shows a simple dialog where the user may enter a reason (the entry is not required)
		@param	parent			the parent ContentPane
		@param	return_reason	a dynamically allocated buffer in which the user's entry will be returned
		@return					an integer indicating which button was pressed
	*/
	public static int showReasonForChangeDialog(ContentPane parent, StringBuffer 
	  return_reason)
	{
		return EclipseOptionPane.showReasonForChangeDialog(parent, return_reason,
			 false, "Changes have been made! Do you want to save ?");
	}
	
	public static int showReasonForChangeDialog(ContentPane parent, 
	  StringBuffer return_reason, boolean display_passed_reason)
	{
		return EclipseOptionPane.showReasonForChangeDialog(parent, return_reason,
		  display_passed_reason, "Changes have been made! Do you want to save?");
	}
	
	/** Shows a simple dialog where the user may enter a reason (the entry is 
			not required)
		@param	parent					the parent ContentPane
		@param	return_reason		a dynamically allocated buffer in which the 
															user's entry will be returned
		@param	display_passed_reason		true if the reasons passed on input will be displayed in the dialog
		@param	label_text			the text to display on top of the text box
		@return									an integer indicating which button was pressed
	*/
	public static int showReasonForChangeDialog(ContentPane parent, 
	  StringBuffer return_reason, boolean display_passed_reason,
	  String label_text)
	{
		// With display_passed_reason false, the caller's buffer is emptied so any previous reason
		// is not shown as the default entry. A null buffer is replaced only locally.
		if (!display_passed_reason) {
			// clear the caller's buffer so the entry is still returned through it
			if (return_reason == null) return_reason = new StringBuffer();
			else return_reason.setLength(0);
		}
		int result = EclipseOptionPane.showReasonForChangeDialog(parent, false, 
		  label_text, return_reason, true);
		return result;
	}
	
	/** Shows a simple dialog where the user may or may not be required to enter
			a reason before proceeding 
		@param	help_id				the appropriate help ID
		@param	parent				the ContentPane that has initiated the call.  This
															ContentPane will provide input parameters for the window
		@param	required			true when the user will not be allowed to proceed 
															without supplying a comment, false otherwise
		@param	comment				the comment that the user has entered or the default value 
		@return								an integer indicating which button was pressed
	*/
	public static int showReasonForChangeDialog(String help_id, ContentPane parent, 
		boolean required, StringBuffer comment)
	{
		String label = "Changes have been made. Do you want to save the changes?";
		return showReasonForChangeDialog(help_id, parent, required, label, comment, true);
	}
	
	public static int showReasonForChangeDialog(ContentPane parent, boolean required,
		StringBuffer comment)
	{
		return showReasonForChangeDialog("", parent, required, comment);
	}
	
	/**
		Shows a simple dialog where the user may or may not be required to enter
		a reason before proceeding 
		@param	help_id					the appropriate help ID
		@param	parent					the ContentPane that has initiated the call.  This
												ContentPane will provide input parameters for the window
		@param	required				true when the user will not be allowed to proceed 
														without supplying a comment, false otherwise
		@param	cancel_allowed	true when the user is allowed to cancel the dialog, false otherwise
		@param	comment					the comment that the user has entered or the default value 
		@return									an integer indicating which button was pressed
	*/	
	public static int showReasonForChangeDialog(String help_id, ContentPane parent, 
		boolean required, String label_text, StringBuffer comment, boolean cancel_allowed)
	{
		int type = cancel_allowed ? EclipseOptionPane.YES_NO_CANCEL_OPTION : 
		  EclipseOptionPane.YES_NO_OPTION;
		return EclipseOptionPane.showReasonForChangeDialog(help_id, parent, required, label_text, 
			comment, type);
	}
	

	
	public static int showReasonForChangeDialog(ContentPane parent, boolean required, 
		String label_text, StringBuffer comment, boolean cancel_allowed)
	{
		return showReasonForChangeDialog("", parent, required, label_text, comment, cancel_allowed);
	}
	
	public static int showReasonForChangeDialog(String help_id, ContentPane parent, 
		boolean required, String label_text, StringBuffer comment, int option_type)
	{
		String title = parent.getTitle();
		JPanel panel = new JPanel(new BorderLayout());
		if (label_text != null && !label_text.equals("")) {
			JLabel txtLabel = new JLabel(label_text);
			txtLabel.setName("msgLabel");	
			panel.add(txtLabel, BorderLayout.NORTH);
		}
		// The reason field is 3 rows by 60 columns under the "Reason for Change" border.
		TextAreaInput text_area = new TextAreaInput("reason", 3, 60);				 
		JPanel text_panel = new JPanel(new BorderLayout());
		text_panel.add(text_area);
		text_panel.setBorder(BorderFactory.createTitledBorder("Reason for Change"));
		panel.add(text_panel);
		panel.setRequestFocusEnabled(false);
		int result;
		boolean cont;
		// The dialog is shown again for as long as a required reason is empty and the user
		// confirmed or closed the window. Only Cancel or No leaves the loop with an empty reason
		// when one is required.
		do {
			// The text area is reset from the buffer on each pass, so text kept after the error
			// message is what the user sees again.
			text_area.setID(comment.toString());
			result = EclipseOptionPane.showConfirmDialog(
			  help_id, parent, panel, title, option_type, EclipseOptionPane.PLAIN_MESSAGE);
			// The buffer is overwritten with the text field contents after every showing,
			// whichever button was pressed. Callers get the last typed text even on Cancel.
			comment.replace(0, comment.length(), text_area.getID());
			// CLOSED_OPTION counts as a confirm here, so closing the window with an empty required
			// reason is rejected like OK.
			cont = result == EclipseOptionPane.YES_OPTION || result == 
			  EclipseOptionPane.OK_OPTION || result == EclipseOptionPane.CLOSED_OPTION;
			// When required is false, cont is always false and the dialog is shown once.
			cont &= required && comment.toString().equals("");
			if (cont) {
				Toolkit.getDefaultToolkit().beep();
				EclipseOptionPane.showErrorMessage(help_id, parent, "A change log is required.");
			}
		} 
		while (cont);
		return result;
	}
	public static int showTextAreaInputDialog(String help_id, ContentPane parent, 
		  String borderTitle, boolean required, String label_text, StringBuffer comment, 
		  int option_type)
	{
		String title = parent.getTitle();
		JPanel panel = new JPanel(new BorderLayout());
		if (label_text != null && !label_text.equals("")) {
			JLabel txtLabel = new JLabel(label_text);
			txtLabel.setName("msgLabel");	
			panel.add(txtLabel, BorderLayout.NORTH);
		}
		ETextPane text_area = new ETextPane(help_id+"TextArea");				
		// The text pane's preferred size is fixed at 100 by 80 pixels; the border layout lets it
		// stretch with the dialog.
		text_area.setPreferredSize(new Dimension(100, 80));
		JPanel text_panel = new JPanel(new BorderLayout());
		text_panel.add(text_area, BorderLayout.CENTER);
		text_panel.setBorder(BorderFactory.createTitledBorder(borderTitle));
		panel.add(text_panel);
		panel.setRequestFocusEnabled(false);
		int result;
		boolean cont;
		// Same loop rules as the reason-for-change dialog. The error dialog gets help_id + "Error"
		// as its help ID.
		do {
			text_area.setText(comment.toString());
			result = EclipseOptionPane.showConfirmDialog(
				  help_id, parent, panel, title, option_type, EclipseOptionPane.PLAIN_MESSAGE);
			comment.replace(0, comment.length(), text_area.getText());
			cont = result == EclipseOptionPane.YES_OPTION || result == 
				  EclipseOptionPane.OK_OPTION || result == EclipseOptionPane.CLOSED_OPTION;
			cont &= required && comment.toString().equals("");
			if (cont) {
				Toolkit.getDefaultToolkit().beep();
				EclipseOptionPane.showErrorMessage(help_id+"Error", parent, "A change log is required.");
			}
		} 
		while (cont);
		return result;
	}
	public static int showReasonForChangeDialog(ContentPane parent, boolean required, 
		String label_text, StringBuffer comment, int option_type)
	{
		return showReasonForChangeDialog("", parent, required, label_text, comment,
			 option_type);
	}
	
	public static EDynArray showBasicReasonForChangeDialog(ContentPane parent)
	{
		EclipseOptionPane pane = new EclipseOptionPane();
		pane.setTitle(EclipseOptionPane.getTitle(parent));
		TextAreaInput reason_pad = new TextAreaInput("reasonPadAreaInput", 3, 60);							 
		JPanel text_pane = new JPanel(new BorderLayout());
		text_pane.add(reason_pad, BorderLayout.CENTER);
		text_pane.setBorder(BorderFactory.createTitledBorder("Reason For Change"));
		pane.add(text_pane, BorderLayout.CENTER);
		pane.add(pane.makeOk(), BorderLayout.SOUTH);
		EclipseWindowController.showDialog(parent, pane, true); 
		// There is only an OK button and no return code. The text is returned however the window
		// was dismissed.
		return new EDynArray(reason_pad.getID());
	}
	
	/**
		Displays a dialog for user and password input
		@param	help_id			the help ID for the dialog
		@param	parent			the parent ContentPane
		@param	message			the message to display above the inputs
		@param	title			the title of the panel
		@return					a PasswordAuthentication object containing the data that the user entered 
	*/				
	public static PasswordAuthentication showUserPasswordDialog(String help_id, 
		  ContentPane parent, String message, String title)
	{
		EPasswordField password_input = new EPasswordField("password", 0);
		InputField user_input = new InputField("", null, -1, true);
		message = message.replace('\u00fe', '\n');
		message = message.trim();
		JTextArea label = new JTextArea(message);
		label.setName("msgArea");
		label.setEditable(false);
		// Gives the read-only text area a label's background so it reads as a wrapped label.
		label.setBackground(new JLabel().getBackground());
		label.setLineWrap(true);
		label.setWrapStyleWord(true);	
		JPanel input_panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc =	Tools.createConstraints();
		// The message spans both columns of row 0. The user and password rows put a fixed-width
		// label in column 0 and a stretching input in column 1 (weightx 1).
		gc.gridwidth = 2;
		gc.gridy = 0;
		gc.weighty = 1;
		gc.weightx = 0;
		gc.anchor = GridBagConstraints.CENTER;
		input_panel.add(label, gc);
		gc.gridwidth = 1;
		gc.gridy++;
		gc.weightx = 0;
		gc.weighty = 0;
		input_panel.add(new JLabel("User Name:"), gc);
		gc.gridx++;
		gc.weightx = 1;
		input_panel.add(user_input, gc);
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		input_panel.add(new JLabel("Password:"), gc);
		gc.gridx++;
		gc.weightx = 1;
		input_panel.add(password_input, gc);	
		int result = EclipseOptionPane.showConfirmDialog(help_id, parent, 
		  input_panel, title, EclipseOptionPane.OK_CANCEL_OPTION, 
		  EclipseOptionPane.PLAIN_MESSAGE);		
		// Stays null unless OK was pressed, so callers must treat null as cancelled or closed.
		PasswordAuthentication return_value = null;
		if (result == EclipseOptionPane.OK_OPTION) {
			return_value = new PasswordAuthentication(user_input.getID(), 
			  password_input.getPassword());
		}
		return return_value;
	}
	
	public static int showYesNoCancelDialog(String help_id, ContentPane parent, 
		Object message)
	{
		return EclipseOptionPane.showConfirmDialog(help_id, parent, message,
		  EclipseOptionPane.getTitle(parent), EclipseOptionPane.YES_NO_CANCEL_OPTION,
		  EclipseOptionPane.QUESTION_MESSAGE);
	}
	
	public static int showYesNoCancelDialog(ContentPane parent, Object message)
	{
		return EclipseOptionPane.showYesNoCancelDialog("", parent, message);
	}
	
	public static int showSaveDialog(ContentPane parent)
	{
		return showSaveDialog("", parent);
	}	
	
	public static int showSaveDialog(String help_id, ContentPane parent)
	{
		String message = "Do you want to save the changes?";
		return showYesNoCancelDialog(help_id, parent, message);
	}

	public static int showSaveDialog(String help_id, ContentPane parent, 
		Object message_insert)
	{
		// A null insert falls back to the generic save prompt and drops help_id. Otherwise the
		// insert's toString() is embedded, e.g. "Do you want to save the changes to Customer?".
		int return_value = 0;
		if (message_insert == null) {
			LOGGER.debug("message_insert was NULL");
			return_value = showSaveDialog(parent);
		}
		else {
			String message = "Do you want to save the changes to " + 
			  message_insert.toString() + "?";
			return_value = showYesNoCancelDialog(help_id, parent, message);
		}
		return return_value;
	}
	
	public static int showSaveDialog(ContentPane parent, Object message_insert)
	{
		return showSaveDialog("", parent, message_insert);
	}	
		
	public static int showSaveDialog(ContentPane parent, String file_code, StringBuffer comment)
	{
		return showSaveDialog("", parent, file_code, comment);
	}
	
	public static int showSaveDialog(String help_id, ContentPane parent, 
	  String file_code, StringBuffer comment)
	{
		return showSaveDialog(help_id, parent, file_code, "", comment);
	}	
	
	/** Shows a Yes/No/Cancel confirmation message when comments are not 
			required.  When comments are required by the change logger, 
			the comment will be required and the user will not be able to proceed
			without entering one.  The function returns the comments in the passed
			StringBuffer object.
		@param	help_id				the appropriate help ID
		@param	parent				the ContentPane that is initiating the call.  This
															ContentPane will provide input parameters for the window
		@param	file_code			the file code used to record the parent 
															function's changes
		@param	secondary_file_code	a second file code whose log setting is also checked
		@param	comment				the comment that the user has entered or the default value 
		@return									an integer indicating which button was pressed
	*/
	public static int showSaveDialog(String help_id, ContentPane parent, 
		String file_code, String secondary_file_code, StringBuffer comment)
	{
		String log_reason = UpdateHandler.getLogReason(file_code);
		String sec_log_reason = UpdateHandler.getLogReason(secondary_file_code);
		int result;
		// A log reason of "R" or "Y" on either file code routes to the reason-for-change dialog.
		// Anything else shows the plain Yes/No/Cancel save prompt.
		if ((log_reason.equals("R") || log_reason.equals("Y")) || (sec_log_reason.equals("R") || 
		  sec_log_reason.equals("Y")))
		{
			// "R" on either code makes the reason mandatory; "Y" alone makes it optional.
			boolean required = log_reason.equals("R") || sec_log_reason.equals("R");
			result = EclipseOptionPane.showReasonForChangeDialog(help_id, parent,
				required, comment);
		}
		else {
			result = showSaveDialog(help_id, parent);		
		}
		return result;
	}
	
	public static int showDeleteDialog(String help_id, ContentPane parent, 
		String file_code, StringBuffer comment)
	{
		String prompt = "Are you sure you want to delete this record?";
		String log_reason = UpdateHandler.getLogReason(file_code);
		int result;
		// The delete prompt offers no Cancel button: cancel_allowed is false, giving Yes/No only.
		if (log_reason.equals("R") || log_reason.equals("Y")) {
			boolean required = log_reason.equals("R");
			result = EclipseOptionPane.showReasonForChangeDialog(help_id, parent,
				required, prompt, comment, false);			
		}
		else {
			result = showConfirmDialog(help_id, parent, prompt, 
				parent.getTitle(), EclipseOptionPane.YES_NO_OPTION, 
				EclipseOptionPane.QUESTION_MESSAGE);			
		}
		return result;
	}
	
	public static int showDeleteDialog(ContentPane parent, String file_code,
		StringBuffer comment)
	{
		return showDeleteDialog("", parent, file_code, comment);
	}

	public static final String GENERIC_ERROR_MESSAGE = 
		"An error has occurred, please try the action again.";
	/**
	 * gives a standard error message dialog for network errors
	 * @param	parent	the parent ContentPane
	 */
	public static void showNetworkErrorMessage(ContentPane parent)
	{
		showErrorMessage(parent, GENERIC_ERROR_MESSAGE);
	}
	
	public static void showMessageDialog(String help_id, ContentPane parent, 
		Object message)
	{
		showMessageDialog(help_id, parent, message, getTitle(parent), 
			EclipseOptionPane.PLAIN_MESSAGE);
	}
	
	public static void showMessageDialog(ContentPane parent, Object message)
	{
		showMessageDialog("", parent, message);
	}
	
	public static void showMessageDialog(String help_id, ContentPane parent, 
		Object message, String title)
	{
		showMessageDialog(help_id, parent, message, title, 
		  EclipseOptionPane.PLAIN_MESSAGE);
	}
	
	public static void showMessageDialog(ContentPane parent, Object message, 
	  String title)
	{
		showMessageDialog("", parent, message, title);
	}
	
	public static void showMessageDialog(String help_id, ContentPane parent, 
	  Object message, String title, int message_type)
	{
		// OK_OPTION as the option type gives a single OK button. The return value is ignored, so
		// message dialogs do not report how they were dismissed.
		showConfirmDialog(help_id, parent, message, title, 
			EclipseOptionPane.OK_OPTION, message_type);
	}
	
	public static void showMessageDialog(ContentPane parent, Object message, 
	  String title, int message_type)
	{
		showMessageDialog("", parent, message, title, message_type);
	}
	
	public static void showAuthorizationError(String help_id, ContentPane parent)
	{
		showErrorMessage(help_id, parent, "You do not have the proper authority!");
	}
	
	public static void showAuthorizationError(ContentPane parent)
	{
		EclipseOptionPane.showAuthorizationError("", parent);
	}
	
	public static void showErrorMessage(String help_id, ContentPane parent, 
	  Object message)
	{
		showMessageDialog(help_id, parent, message, getTitle(parent), 
			EclipseOptionPane.ERROR_MESSAGE);
	}
	
	public static void showErrorMessage(ContentPane parent, Object message)
	{
		showErrorMessage("", parent, message);
	}
	
	public static void showErrorMessage(String help_id, ContentPane parent, 
		Object message, String title)
	{
		showMessageDialog(help_id, parent, message, title, 
			EclipseOptionPane.ERROR_MESSAGE);
	}
	
	public static void showErrorMessage(ContentPane parent, Object message, 
	  String title)
	{
		showErrorMessage("", parent, message, title);
	}
	
	public static void showWarningMessage(String help_id, ContentPane parent, 
	  Object message)
	{
		showMessageDialog(help_id, parent, message, getTitle(parent), 
			EclipseOptionPane.WARNING_MESSAGE);
	}
	
	public static void showWarningMessage(String help_id, ContentPane parent, 
		Object message, String title)
	{
		showMessageDialog(help_id, parent, message, title, 
			EclipseOptionPane.WARNING_MESSAGE);
	}
	
	/** Shows an Input Dialog with a text field
		@param	help_id 		the help ID for the dialog
		@param	parent			the parent ContentPane
		@param	prompt			the string to be displayed in the input dialog
		@return							the string entered by the user
	*/
	public static EDynArray showInputDialog(String help_id, ContentPane parent, String prompt)
	{
		return showInputDialog(help_id, parent, prompt, null, "", getTitle(parent), -1, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt)
	{
		return showInputDialog("", parent, prompt);
	}
	
	/** 
	 * Shows an input dialog with a text field of the passed width.
	 * @param	help_id	the help ID for the dialog
	 * @param	parent	the parent ContentPane
	 * @param	prompt	the string to be displayed in the input dialog
	 * @param	width		the size of the text field.	
	 * @return							the string entered by the user */ 
	public static EDynArray showInputDialog(String help_id, ContentPane parent, String prompt, int width)
	{
		return showInputDialog(help_id, parent, prompt, null, "", getTitle(parent), width, true, false);
	}
	
	/**
	 * The title is taken from the parent.
	 * @param	parent	the parent ContentPane
	 * @param	prompt	the string to be displayed in the input dialog
	 * @param	width		the size of the text field.	
	 * @return	the string entered by the user
	 */
	public static EDynArray showInputDialog(ContentPane parent, String prompt, int width)
	{
		return showInputDialog("", parent, prompt, width);
	}

	/** Shows an Input Dialog with a text field
		@param	help_id 		the help ID for the dialog
		@param	parent			the parent ContentPane
		@param	prompt			the prompt to be displayed in the input dialog
		@param	initial_value	the value to initialize the input field with
		@return							the string entered by the user
	*/
	public static EDynArray showInputDialog(String help_id, ContentPane parent,
	  String prompt, String initial_value)
	{
		return showInputDialog(help_id, parent, prompt, null, 
		  initial_value, getTitle(parent), -1, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  String initial_value)
	{
		return showInputDialog("", parent, prompt, initial_value);
	}
	
	public static EDynArray showInputDialog(String help_id, ContentPane parent,
	  String prompt, String initial_value, int width)
	{
		return showInputDialog(help_id, parent, prompt, null, 
		  initial_value, getTitle(parent), width, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  String initial_value, int width)
	{
		return showInputDialog("", parent, prompt, initial_value, width);
	}

	/** Shows an Input Dialog with a text field
		@param	help_id 		the help ID for the dialog 
		@param	parent			the parent ContentPane
		@param	prompt			the prompt to be displayed in the input dialog
		@param	title			the title of the dialog
		@param	initial_value	the initial value for the input field
		@return							the string entered by the user
	*/
	public static EDynArray showInputDialog(String help_id, ContentPane parent,
	  String prompt, String title, String initial_value)
	{
		return showInputDialog(help_id, parent, prompt, null, 
		  initial_value, title, -1, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  String title, String initial_value)
	{
		return showInputDialog("", parent, prompt, title, initial_value);
	}
	
	public static EDynArray showInputDialog(String help_id, ContentPane parent,
	  String prompt, String title, String initial_value, int width)
	{
		return showInputDialog(help_id, parent, prompt, null, 
		  initial_value, title, width, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  String title, String initial_value, int width)
	{
		return showInputDialog("", parent, prompt, title, initial_value, width);
	}
	
	public static EDynArray showInputDialog(String help_id, ContentPane parent,
	  String prompt, Validation validation)
	{
		return showInputDialog(help_id, parent, prompt, validation, "", 
		  getTitle(parent), -1, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
		Validation validation)
	{
		return showInputDialog("", parent, prompt, validation);
	}
	
	public static EDynArray showInputDialog(String help_id, ContentPane parent, 
	  String prompt, Validation validation, int width)
	{
		return showInputDialog(help_id, parent, prompt, validation, "", 
		  getTitle(parent), width, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  Validation validation, int width)
	{
		return showInputDialog("", parent, prompt, validation, width);
	}
	
	/** Shows an Input Dialog with a specified validation object
		@param	help_id 		the help ID for the dialog
		@param	parent			the parent ContentPane
		@param	prompt			the prompt to be displayed in the input dialog
		@param	validation		a Validation implementation used to validate the input text
		@param	initial_value	the initial value for the input field
		@return							the string entered by the user
	*/
	public static EDynArray showInputDialog(String help_id, ContentPane parent, 
	  String prompt, Validation validation, String initial_value)
	{
		return showInputDialog(help_id, parent, prompt, validation, initial_value, 
		  getTitle(parent), -1, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  Validation validation, String initial_value)
	{
		return showInputDialog("", parent, prompt, validation, initial_value);
	}
	
	public static EDynArray showInputDialog(String help_id, ContentPane parent, 
	  String prompt, Validation validation, String initial_value, int width)
	{
		return showInputDialog(help_id, parent, prompt, validation, initial_value, 
		  getTitle(parent), width, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  Validation validation, String initial_value, int width)
	{
		return showInputDialog("", parent, prompt, validation, initial_value, width);
	}
	
	public static EDynArray showInputDialog(String help_id, ContentPane parent, 
	  String prompt, Validation validation, String initial_value, String title, 
	  int width)
	{
		return showInputDialog(help_id, parent, prompt, validation, initial_value, 
		  title, width, true, false);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  Validation validation, String initial_value, String title, int width)
	{
		return showInputDialog("", parent, prompt, validation, initial_value, title,
		  width);
	}
	
	/** Shows an Input Dialog with a specified validation object
		@param	help_id 		the help ID for the dialog
		@param	parent			the parent ContentPane
		@param	prompt			the prompt to be displayed in the input dialog
		@param	validation		a Validation implementation used to validate the input text
		@param	initial_value	the initial value for the input field
		@param	width			the amount of characters in the text field, -1 defaults
								to the width based upon the LayoutManager
		@return							the string entered by the user
	*/
	public static EDynArray showInputDialog(String help_id, ContentPane parent, 
	  String prompt, Validation validation, String initial_value, String title,
	  int width, boolean cancel_allowed, boolean nullsAllowed)
	{
		// A null help ID becomes "" because it is passed on as the InputField's ID and as the
		// dialog's help ID.
		if (help_id == null) help_id = "";
		InputField input = new InputField(help_id, validation, width, nullsAllowed);
		if (initial_value != null) {
			input.setValue(initial_value);	
		}
		// Width -1 or 0 leaves the field at the layout manager's width; only positive widths set a
		// preferred width.
		if (width > 0) {
			input.setPreferredWidth(width);
		}
		return showInputDialog(help_id, parent, prompt, input, title, cancel_allowed);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  Validation validation, String initial_value, String title, int width, 
	  boolean cancel_allowed)
	{
		return showInputDialog("", parent, prompt, validation, initial_value, title,
		  width, cancel_allowed, false);
	}
	
	/** Shows an Input Dialog with a specified input field.
		@param	help_id 		the help ID for the dialog
		@param	parent			the parent ContentPane
		@param	prompt			the prompt to be displayed in the input dialog
		@param	input				the initialized InputField object
		@return							the string entered by the user
	*/
	public static EDynArray showInputDialog(String help_id, ContentPane parent, 
	  String prompt, InputField input)
	{
		return showInputDialog(help_id, parent, prompt, input, getTitle(parent), 
			true);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  InputField input)
	{
		return showInputDialog("", parent, prompt, input, getTitle(parent), true);
	}
	
	public static EDynArray showInputDialog(String help_id, ContentPane parent, 
	  String prompt, InputField input, String title)
	{
		return showInputDialog(help_id, parent, prompt, input, title, true);
	}
	
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  InputField input, String title)
	{
		return showInputDialog("", parent, prompt, input, title, true);
	}
	public static EDynArray showInputDialog(ContentPane parent, String prompt, 
	  InputField input, String title, boolean cancel_allowed)
	{
		return showInputDialog("", parent, prompt, input, title, cancel_allowed);
	}
	
	public static EDynArray showInputDialog(String help_id, ContentPane parent,
	  String prompt, InputField input, String title, boolean cancel_allowed)
	{
		JPanel panel = new JPanel();
		panel.setRequestFocusEnabled(false);
		EDynArray temp = new EDynArray(prompt);
		// a prompt with more than one attribute is shown in a text area above the input
		if (!temp.get(2).toString().equals("")) {
			panel.setLayout(new BorderLayout());
			prompt = prompt.replace('\u00fe', '\n');
			prompt = prompt.trim();
			Component label = new TextAreaInput("labelAreaInput", -1, -1);
			((TextAreaInput)label).setEditable(false);
			((TextAreaInput)label).setID(prompt);
			label = ((TextAreaInput)label).getTextArea();
			panel.add(label, BorderLayout.CENTER);
			panel.add(input, BorderLayout.SOUTH);
		}
		else {
			panel.setLayout(new BorderLayout(5, 0));
			Component label = new JLabel(prompt);
			label.setName("msgLabel");
			panel.add(label, BorderLayout.WEST);
			panel.add(input, BorderLayout.CENTER);
		}
		// Without cancel, only an OK button is shown. Closing the window still yields
		// CLOSED_OPTION and an empty result.
		int option = cancel_allowed ? OK_CANCEL_OPTION : OK_OPTION;
		int result = EclipseOptionPane.showConfirmDialog(help_id, parent, 
			panel, title, option, EclipseOptionPane.PLAIN_MESSAGE);
		EDynArray return_value;
		if (result == EclipseOptionPane.OK_OPTION) {
			return_value = input.getValue();
		}
		else {
			// An empty array signals cancel or close; an OK with blank input returns whatever the
			// field's value is.
			return_value = new EDynArray();
		}
		return return_value;
	}
	
	/**
	 * prompts and inputs must be a 1:1 correlation
	 */
	public static EDynArray showInputDialog(String help_id, ContentPane parent, 
	  JLabel[] prompts, InputField[] inputs, String title)
	{
		return showInputDialog(help_id, parent, prompts, inputs, title, false);
	}

	public static EDynArray showInputDialog(String help_id, ContentPane parent,
		JLabel[] prompts, InputField[] inputs, String title, boolean cancelAllowed)
	{
		// One grid row per input. prompts must have at least inputs.length entries or the loop
		// fails on prompts[row].
		JPanel panel = new JPanel(new GridLayout(inputs.length, 2, 5, 5));
		panel.setRequestFocusEnabled(false);
		for (int row = 0; row < inputs.length; row++) {
			panel.add(prompts[row]);
			panel.add(inputs[row]);
		}
		// The value 1 matches no option type in createButtons, so the default branch shows an OK
		// button only when cancelAllowed is false.
		int option = cancelAllowed ? OK_CANCEL_OPTION : 1;
		int result = EclipseOptionPane.showConfirmDialog(help_id, parent, 
				panel, title, option, EclipseOptionPane.PLAIN_MESSAGE);
		EDynArray return_value = new EDynArray();
		if (result == EclipseOptionPane.OK_OPTION) {
			for (int row = 0; row < inputs.length; row++) {
				// Values are stored at 1-based positions: the first input goes to position 1, the
				// third to position 3. On any result other than OK, the returned array is empty.
				return_value.set(row + 1, inputs[row].getValue());
			}
		}
		return return_value;		
	}
	
	public static EDynArray showInputDialog(ContentPane parent, JLabel[] prompts, 
	  InputField[] inputs)
	{
		return showInputDialog("", parent, prompts, inputs, "");
	}
	
	/** 
	 * A simple message dialog with a check box.
	 * @param	help_id	the help id for the check box
	 * @param	parent	the parent ContentPane that is initiating the call
	 * @param	checkBox	the initialized EclipseCheckBox that will be displayed in the dialog
	 * @param	title		the title of the dialog
	 * @return				"1" or "0" for the check box state if the user pressed the OK
	 * button, an empty array otherwise. */ 
	public static EDynArray showCheckBoxDialog(String help_id, ContentPane parent, 
	  EclipseCheckBox checkBox, String title)
	{
		JPanel panel = new JPanel();
		panel.setRequestFocusEnabled(false);
		panel.setLayout(new BorderLayout(5, 0));
		panel.add(checkBox, BorderLayout.CENTER);
		EDynArray value = new EDynArray();
		int result = EclipseOptionPane.showConfirmDialog(help_id, parent, 
			panel, title, EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
		// Any result but OK returns an empty array, so callers can tell cancel from an unchecked
		// box.
		if (result == EclipseOptionPane.OK_OPTION) {
			if (checkBox.isSelected()) {
				value.set(1,"1");  
			} else {
				value.set(1,"0");  
			}
		}
		return value;		
	}
	
	public static int showOptionDialog(String help_id, ContentPane parent, 
		  Object message, String title, int message_type, String[] options,
		  char[] mnemonics, int default_button)
	{
		EclipseOptionPane pane = new EclipseOptionPane();
		pane.setHelpID(help_id);
		pane.setTitle(title);
		pane.createMessageType(message_type);
		// Buttons are created before the message on purpose. createMessage reads default_button to
		// decide whether a multi-line message must be focusable, and only createButtons(String[],
		// ...) sets it.
		pane.createButtons(options, mnemonics, default_button);
		pane.createMessage(message);
		EclipseWindowController.showDialog(parent, pane, true); 
		return pane.return_value;	
	}

	public static int showOptionDialog(ContentPane parent, Object message, 
	  String title, int message_type, String[] options, char[] mnemonics, int default_button)
	{
		return showOptionDialog("", parent, message, title, 
			message_type, options, mnemonics, default_button);
	}
	
	public static int showOptionDialog(String help_id, ContentPane parent, 
		  Object message, String title, int message_type, String[] options,
		  int default_button)
	{
		return showOptionDialog(help_id, parent, message, title, 
			message_type, options, null, default_button); 
	}

	public static int showOptionDialog(ContentPane parent, Object message, 
	  String title, int message_type, String[] options, int default_button)
	{
		return showOptionDialog("", parent, message, title, 
			message_type, options, null, default_button); 
	}
	
	/** Shows a Radio button selection box with OK and Cancel buttons and
			returns the index of the option chosen.  This function requires that the user 
			must select one of the items in the selection box in order to proceed.
		@param	help_id				the help ID for the dialog
		@param	parent				the parent ContentPane
		@param	message				the message to display above the selection box
		@param	title					the dialog title 
		@param	message_type	indicates what kind of message panel will be displayed
		@param	options				the labels of the radio buttons
		@param	default_button			the index of the option selected initially
	*/		
	public static int showRadioButtonDialog(String help_id, ContentPane parent, 
		String message, String title, int message_type, String[] options, 
		int default_button)
	{	
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getOptionMessage(message, false), BorderLayout.NORTH);
		int ct = options.length;
		JPanel bp = new JPanel(new GridLayout(ct, 1));
		EclipseRadioButton[] radio_buttons = new EclipseRadioButton[ct];
		ButtonGroup bg = new ButtonGroup();
		for (int i = 0; i < ct; i++) {
			radio_buttons[i] = new EclipseRadioButton(options[i], options[i]);
			if (i == default_button) {
				radio_buttons[i].setSelected(true);
			}
			bp.add(radio_buttons[i]);
			bg.add(radio_buttons[i]);
		}
		panel.add(bp, BorderLayout.CENTER);
		int result = -1;
		// Anything but OK returns -1. OK with no radio button selected beeps, shows an error and
		// reshows the dialog. A default_button outside 0..options.length-1 starts with nothing
		// selected, forcing an explicit choice.
		while (true) {
			result = EclipseOptionPane.showConfirmDialog(help_id, parent, 
			  panel, title, EclipseOptionPane.OK_CANCEL_OPTION, message_type);
			if (result != EclipseOptionPane.OK_OPTION) {
				result = -1;
				break;
			}
			if (bg.getSelection() != null) {
				for (int i = 0; i < ct; i++) {
					if (radio_buttons[i].isSelected()) {
						// Returns the zero-based index into options, e.g. 1 when the second option
						// is chosen.
						result = i;
						break;
					}
				}
				break;
			}
			else {
				Toolkit.getDefaultToolkit().beep();
				EclipseOptionPane.showErrorMessage("SELERROR", parent, 
				  "A selection is required.");
			}
		}
		return result;
	}
	
	/** Shows a simple dialog that performs processing when the dialog is opened
		@param	help_id				the help ID for the dialog
		@param	parent				the parent ContentPane
		@param	title					the window title
		@param	job						the method to execute in the dialog
	*/
	public static void showProcessingDialog(String help_id, ContentPane parent, 
		String title, Runnable job)
	{
		// The caption defaults to "Processing...".
		showProcessingDialog(help_id, parent, "Processing...", title, job);
	}
	
	public static void showProcessingDialog(ContentPane parent, String title, 
	  Runnable job)
	{
		showProcessingDialog("", parent, title, job);
	}	
	
	/** Shows a simple dialog that performs processing when the dialog is opened
	 * @param	help_id	the help id of the dialog
	 * @param	parent	the parent ContentPane
	 * @param	caption	a String or Component to be displayed in the center portion of the window
	 * @param	title		the window title
	 * @param	job			the method to execute in the dialog */ 
	public static void showProcessingDialog(String help_id, ContentPane parent, 
	  Object caption, String title, Runnable job)
	{
		// The parent is passed to the constructor, but the constructor does not keep it;
		// showDialog supplies the window's parent.
		EclipseOptionPane pane = new EclipseOptionPane(parent);
		pane.setTitle(title);
		pane.setHelpID(help_id);
		pane.createMessage(caption);
		pane.setJobToRunOnOpen(job);
		EclipseWindowController.showDialog(parent, pane, true); 
	}
	
	public static void showProcessingDialog(ContentPane parent, Object caption, 
	  String title, Runnable job)
	{
		showProcessingDialog("", parent, caption, title, job);
	}

	public EclipseOptionPane(ContentPane parent)
	{
		super();
		title = "";
		// Starts at CLOSED_OPTION (-1) so a dialog dismissed without any button press is
		// distinguishable from Cancel (0) and No (1).
		return_value = CLOSED_OPTION;
		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
	}
	
	public EclipseOptionPane()
	{
		this(null);
	}
	
	@Override
	public void initScreenSettings()
	{
	}
	
	@Override
	public String getScreenSetting(String parm_id)
	{
		return "";
	}
	
	@Override
	public void saveScreenSettings()
	{
	}
	
	@Override
	public void setScreenSetting(String setting_id, String value)
	{
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String ac = evt.getActionCommand();
		doActionPerformed(ac);
	}
	
	/**
	 * Custom buttons report their index in custom_buttons, matched by button text. With duplicate
	 * titles, the first match wins. A command that matches nothing still closes the window,
	 * leaving return_value at whatever it held, which is CLOSED_OPTION if no button was pressed.
	 */
	protected void doActionPerformed(String command)
	{
		if (command.equals("ok_pressed")) {
			return_value = OK_OPTION;
		}
		else if (command.equals("cancel_pressed")) {
			return_value = CANCEL_OPTION;
		}
		else if (command.equals("yes_pressed")) {
			return_value = YES_OPTION;
		}
		else if (command.equals("no_pressed")) {
			return_value = NO_OPTION;
		}
		else if (custom_buttons != null) {
			for (int i = 0; i < custom_buttons.length; i++) {
				if (custom_buttons[i].getText().equals(command)) {
					return_value = i;
					break;
				}
			}
		}
		// Every command closes the dialog, so a dialog never returns without closing. The static
		// show methods read return_value only after the modal showDialog call returns.
		closeWindow();	
	}
	
	@Override
	public String getReturnValue()
	{
		return "";
	}
	
	/**
	 * Focus goes to the first InputField directly inside a JPanel message, or to a Component
	 * message itself. For a text message it goes to the message when default_button is -1,
	 * otherwise to the custom default button. Out-of-range default_button indexes are not checked
	 * here.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		if (message instanceof JPanel) {
			int x = ((JPanel)message).getComponentCount();
			for (int i = 0; i < x; i++) {
				Component c = ((JPanel)message).getComponent(i);
				if (c instanceof InputField) {
					c.requestFocus();
					break;
				}
			}
		}
		else if (message instanceof Component) {
			((Component)message).requestFocus();
		}
		else {
			if (default_button == -1) {
				comp.requestFocus();
			}
			else if (custom_buttons != null && custom_buttons.length > 0) {
				custom_buttons[default_button].requestFocus();
			}
		}
		// The job runs through the task manager and the window closes itself when the job
		// finishes. The processing dialog therefore has no buttons and returns once the job
		// completes.
		if (job_to_run_on_open != null) {
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					job_to_run_on_open.run();
					closeWindow();
				}
			};
			getTaskManager().submitTask(r);
		}		
		// pack() runs after all content and buttons are in place, so the dialog is sized to its
		// final contents.
		pack();
	}
	
	@Override
	public boolean windowCloseAllowed()
	{
		// The window's close permission follows the close_allowed flag.
		return close_allowed;
	}
	
	public void setCloseAllowed(boolean value)
	{
		close_allowed = value;
	}
	
	public boolean getCloseAllowed()
	{
		return close_allowed;
	}

	@Override
	public String getTitle()
	{
		return title;
	}
	
	@Override
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	@Override
	public void setHelpID(String help_id)
	{
		// The help ID doubles as the component name.
		pane_help_id = help_id;		
		setName(pane_help_id);
	}
	
	@Override
	public String getHelpID()
	{
		String return_val = "";
		// An empty or null help ID falls back to the class name so the help lookup always has a
		// key.
		if ((pane_help_id != null) && (!pane_help_id.equals(""))) {
			return_val = pane_help_id;
		}
		else {
			return_val = "EclipseOptionPane";
		}
		// The dialog's help ID is prefixed with its parent frame's parent help path, e.g.
		// "Orders.EclipseOptionPane" when no ID was set. This requires the pane to be inside a
		// frame when called.
		String help_path = getParentFrame().getParent().getHelpID();
		if ((help_path != null) && (!help_path.equals(""))) {
			return_val = (help_path + "." + return_val);
		}
		return return_val;
	}
	
	public void createMessageType(int message_type)
	{	
		Icon return_value;	
		// PLAIN_MESSAGE and unknown types add no icon, so the message takes the full width.
		switch (message_type) {
			case ERROR_MESSAGE:
				return_value = UIManager.getIcon("OptionPane.errorIcon");
				break;
			case QUESTION_MESSAGE:
				return_value = UIManager.getIcon("OptionPane.questionIcon");
				break;
			case WARNING_MESSAGE:
				return_value = UIManager.getIcon("OptionPane.warningIcon");
				break;
			case INFORMATION_MESSAGE:
				return_value = UIManager.getIcon("OptionPane.informationIcon");
				break;
			default:
				return_value = null;
		}
		if (return_value != null) {
			add(new JLabel(return_value), BorderLayout.WEST);
		}
	}
	
	public void createMessage(Object message)
	{
		if (message instanceof Component) {
			add(((Component)message), BorderLayout.CENTER);
		}
		// any other message is shown as text
		else {
			String msg = message.toString();
			msg = msg.replace('\n', '\u00fe');
			msg = msg.replaceAll("\\p{Cntrl}", "");
			if (msg.startsWith("%")) {
				msg = Tools.raise(PromptsManager.getPrompt(msg));
			}
			msg = msg.replace('\u00fe', '\n');
			// The label type depends on default_button, so createButtons(String[], ...) has to run
			// before this for custom-button dialogs. With default_button at -1, a multi-line
			// message is wrapped in a focusable borderless button. Otherwise it becomes a plain
			// disabled text area.
			comp = getOptionMessage(msg, (default_button == -1));
			add(comp, BorderLayout.CENTER);
		}
		this.message = message;
	}
	
	/**
	 * Unknown option types fall back to a lone OK button.
	 */
	public void createButtons(int option_type)
	{
		JPanel panel;
		switch (option_type) {
			case OK_OPTION:
				panel = makeOk();
				break;
			case OK_CANCEL_OPTION:
				panel = makeOkCancel();
				break;
			case YES_NO_CANCEL_OPTION:
				panel = makeYesNoCancel();
				break;
			case YES_NO_OPTION:
				panel = makeYesNo();
				break;
			default:
				panel = makeOk();
		}
		// The button panel is made focus-requestable, while message panels built by the show
		// methods have this disabled.
		panel.setRequestFocusEnabled(true);
		add(panel, BorderLayout.SOUTH);
	}
	
	public void createButtons(String[] button_titles, char[] mnemonics, 
	  int default_button)
	{
		this.default_button = default_button;
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		int ct = button_titles.length;
		// Custom buttons get no one-key bindings, unlike the standard OK/Cancel/Yes/No panels.
		custom_buttons = new EButton[ct];
		for (int i = 0; i < ct; i++) {
			custom_buttons[i] = new EButton(button_titles[i], button_titles[i]);
			// Mnemonics are applied only when there is exactly one per title; a length mismatch
			// silently drops all of them.
			if (mnemonics != null && button_titles.length == mnemonics.length) {
				custom_buttons[i].setMnemonic(mnemonics[i]);
			}
			custom_buttons[i].addActionListener(this);
			p.add(custom_buttons[i]);
		}
		add(p, BorderLayout.SOUTH);
	}
	
	public void createButtons(String[] button_titles, int default_button)
	{
		createButtons(button_titles, null, default_button);
	}
	
	protected JPanel makeYesNoCancel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton y = createYesButton();
		EButton n = createNoButton();
		EButton c = createCancelButton();
		panel.add(y);
		panel.add(n);
		panel.add(c);
		addOneHitAction(panel, y);
		addOneHitAction(panel, n);
		addOneHitAction(panel, c);
		return panel;
	}
	
	protected JPanel makeYesNo()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton y = createYesButton();
		EButton n = createNoButton();
		panel.add(y);
		panel.add(n);
		addOneHitAction(panel, y);
		addOneHitAction(panel, n);
		return panel;
	}
	
	protected JPanel makeOkCancel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton o = createOkButton();
		EButton c = createCancelButton();
		panel.add(o);
		panel.add(c);
		addOneHitAction(panel, o);
		addOneHitAction(panel, c);
		return panel;
	}

	protected JPanel makeOk()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton o = createOkButton();
		panel.add(o);
		addOneHitAction(panel, o);
		return panel;
	}
	
	protected EButton createOkButton() 
	{
		EButton button = new EButton("OK", "OK");
		button.setMnemonic('O');
		button.setActionCommand("ok_pressed");
		button.addActionListener(this);
		return button;
	}

	protected EButton createCancelButton() 
	{
		EButton button = new EButton("Cancel", "Cancel");
		button.setMnemonic('C');
		button.setActionCommand("cancel_pressed");
		button.addActionListener(this);
		// Since we are cancelling the dialog we should not 
		// verify any fields.
		button.setVerifyInputWhenFocusTarget(false);		
		return button;
	}
	
	protected EButton createYesButton() 
	{
		EButton button = new EButton("Yes", "Yes");
		button.setMnemonic('Y');
		button.setActionCommand("yes_pressed");
		button.addActionListener(this);
		return button;
	}
	
	protected EButton createNoButton() 
	{
		EButton button = new EButton("No", "No");
		button.setMnemonic('N');
		button.setActionCommand("no_pressed");
		button.addActionListener(this);
		return button;
	}
	
	/**
	 * Binds the bare mnemonic key, with no modifier, to the button's command for any focused
	 * component inside the panel. For example, pressing Y in a Yes/No panel answers Yes without
	 * Alt. A button without a mnemonic gets no binding.
	 */
	protected void addOneHitAction(JComponent c, JButton b)
	{
		int mnemonic = b.getMnemonic();
		if (mnemonic != 0) {
			// The action name is derived from the mnemonic character, e.g. "O-action" for OK. Two
			// buttons sharing a mnemonic in one panel would overwrite each other's binding.
			String act_name = ((char)mnemonic)+"-action";
			c.getActionMap().put(act_name, new OneHitAction(b.getActionCommand()));
			c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(mnemonic, 0), act_name);
		}
	}
	
	/**
	 * Title order: the parent's frame title, then the parent's own title, then "Solar Eclipse"
	 * when both are unavailable or the title is empty. A null parent also gets "Solar Eclipse".
	 */
	static protected String getTitle(ContentPane parent)
	{
		if (parent != null) {
			EclipseFrame frame = parent.getParentFrame();
			if (frame != null) {
				return frame.getTitle();
			} else { // No parent frame; fall back to the pane's own title.
				String title = parent.getTitle();
				if ( title.isEmpty()) {				
					return "Solar Eclipse";				
				} else {
					return title;
				}
			}
		}	
		return "Solar Eclipse";
	}
	
	protected void setJobToRunOnOpen(Runnable job)
	{
		job_to_run_on_open = job;
	}
	
	/**
	 * Runs the same command as clicking the button, so a key press and a click produce identical
	 * return values.
	 */
	protected class OneHitAction extends AbstractAction
	{
		protected String cmd;
		
		public OneHitAction(String command)
		{
			cmd = command;
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			doActionPerformed(cmd);
		}
	}
	
	private static JComponent getOptionMessage(String message, boolean focusMessage)
	{
		JComponent comp = null;
		// A message without a newline is a single label. Multi-line text uses a disabled text area
		// with black text so it stays readable rather than greyed out.
		if (message.indexOf("\n") < 0) {
			comp = new JLabel(message);
			comp.setName("msgLabel");
		}
		else if (focusMessage) {
			JTextArea area = new JTextArea(message);
			area.setName("msgArea");
			area.setEnabled(false);
			area.setDisabledTextColor(Color.black);
			area.setOpaque(false);
			// The wrapper button paints only its background and no border, so it looks like plain
			// text but can still take focus.
			comp = new EButton("", "") {
				@Override
				protected void paintComponent(Graphics g)
				{
					g.setColor(getBackground());
					g.fillRect(0, 0, getWidth(), getHeight());
				}
				@Override
				protected void paintBorder(Graphics g) { }
			};
			comp.add(area);
		}
		else {
			comp = new JTextArea(message);
			comp.setName("msgArea");
			comp.setEnabled(false);
			((JTextArea)comp).setDisabledTextColor(Color.black);
			comp.setOpaque(false);
			// Text areas default to a monospaced-looking font; the label font keeps multi-line
			// messages consistent with single-line ones.
			comp.setFont(new JLabel().getFont());
		}
		return comp;
	}

	protected JButton[] custom_buttons = null;
	protected int default_button;
	protected Runnable job_to_run_on_open = null;
	protected boolean close_allowed = true;
	
	private String pane_help_id = "";
	private Component comp;
	
	/**
	 * Return codes and option types share one number space: OK_OPTION (3) is both a result and an
	 * option type, so createButtons(OK_OPTION) means an OK-only panel.
	 */
	public static final int CLOSED_OPTION = -1;
	public static final int CANCEL_OPTION = 0;
	public static final int NO_OPTION = 1;
	public static final int OK_OPTION = 3;
	public static final int YES_OPTION = 6;
	public static final int YES_NO_CANCEL_OPTION = 4;
	public static final int YES_NO_OPTION = 5;
	public static final int OK_CANCEL_OPTION = 2;
	/**
	 * ERROR_MESSAGE is 0 and PLAIN_MESSAGE is 1; any other unlisted value is treated as plain by
	 * createMessageType.
	 */
	public static final int ERROR_MESSAGE = 0;
	public static final int PLAIN_MESSAGE = 1;
	public static final int QUESTION_MESSAGE = 2;
	public static final int WARNING_MESSAGE = 3;
	public static final int INFORMATION_MESSAGE = 4;
	private static final Logger LOGGER = Logger.getLogger(EclipseOptionPane.class);
}
