/*
 * Edits the Pick BASIC condition for one field configuration, either as a subroutine name typed
 * into the input field or as inline code written in the code editor dialog. The constructor loads
 * whichever form the configuration holds. The pickCode and lastUpdate fields carry inline code
 * between the editor button handler and saveChanges. Accepted edits and every editor close call
 * saveChanges at once, which stores inline code when pickCode is non-empty and the subroutine
 * parameters otherwise, so emptying pickCode switches the stored form back.
 */
package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.customize.EclipsePickBasicCustomCaller;
import com.obnedor.customize.EclipsePickBasicCustomEditor;
import com.obnedor.files.SolarFieldUDConfig;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/**
 * This class is used to configure subroutines that
 * are used in Confirmation and Dispatch exit points.
 */
public class SubroutineConditionPanel extends AbstractConditionPanel
{
	private ContentPane rootPane;

	/**
	 * This is how this configuration panel is called.
	 * @param parent The window that this is a part of
	 * @param rootPane The root Eclipse Inc window
	 * @param fieldConfig The field data being edited
	 * @param is_exception Insert id or Exception id
	 */
	public SubroutineConditionPanel(ContentPane parent, ContentPane rootPane, SolarFieldUDConfig fieldConfig, boolean is_exception)
	{
		super(parent,  fieldConfig, is_exception);
		this.rootPane = rootPane;
		subroutineField = new InputField("pick_subroutine", new Validation("S:VERF.PGM.NAME", "MCU"), 25, true);
		subroutineField.addInputChangeListener(this);
		pickCodeButton = new EButton("code_button", "Code Editor");
		pickCodeButton.addActionListener(this);
		InputPanel ip = new InputPanel();
		ip.add("Pick BASIC Subroutine", subroutineField);
		ip.add(pickCodeButton);
		setLayout(new BorderLayout());
		add(ip, BorderLayout.NORTH);
		// The subroutine name is read from attribute 1 of the stored parameters.
		EDynArray subParams = fieldConfig.getSubroutineParams(is_exception);
		String subroutine = subParams.toString(1);
		EclipsePickBasicCustomCaller caller = fieldConfig.getExecutionPickBasicCaller(is_exception);
		// A null caller means the subroutine form is stored, so only then is the name shown in the
		// field.
		if(caller == null)
			subroutineField.setValue(subroutine, subroutine, false);
		else
		{
			// Inline code is stored instead, so the field stays blank and the code waits here for
			// the editor button.
			pickCode = caller.getPickCode();
			lastUpdate = caller.getLastUpdate();
		}
	}

	/**
	 * Handles the saving (& flushing) of edits carried out on the form.
	 */
	protected void saveChanges()
	{
		EDynArray subParams = new EDynArray();
		String subroutine = subroutineField.getID();
		// An empty ID leaves the parameters cleared and returns focus to the field.
		if(!subroutine.isEmpty())
			subParams.set(1, subroutine);
		else
		{
			subParams.clearValue();
			subroutineField.requestFocus();
		}
		// Non-empty inline code takes precedence, and the parameters built above are then not
		// written.
		if(pickCode.isEmpty())
			fieldConfig.setSubroutineParams(subParams, is_exception);
		else	
			fieldConfig.setExecutionPickCode(pickCode, lastUpdate, is_exception);
	}

	/**
	 * Handles the button presses on this panel.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		EclipsePickBasicCustomEditor editor = new EclipsePickBasicCustomEditor(parent, rootPane, pickCode, lastUpdate);
		editor.showDialog();
		switch(editor.getCodeStatus())
		{
			case COMPILED:
			case UNCOMPILED:
				pickCode = editor.getPickCode();
				break;
			// Any status other than COMPILED or UNCOMPILED drops the code, so the save below
			// stores the subroutine parameters instead.
			default:
				pickCode = "";
				break;
		}
		saveChanges();
	}

	/**
	 * Handles data keyed into the InputField.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object source = evt.getSource();
		String new_id = evt.getNewID();
		String old_id = evt.getOldID();
		if(source == subroutineField)
		{
			// Clearing the field saves at once, writing empty parameters.
			if(new_id.isEmpty())
				saveChanges();
			else if(!Tools.isValidatePickSubroutine(new_id, parent))
			{
				// A routine that fails the first check is rejected by restoring the previous ID.
				subroutineField.setValue(old_id, old_id, false);
				subroutineField.requestFocus();
			}
			else if(Tools.isValidatePickSubroutine(new_id, null, new EDynArray("RESULT")))
				saveChanges();
			else if(Tools.isValidatePickSubroutine(new_id, null, new EDynArray("ID_LIST\u00feRESULT")))
				saveChanges();
			else
			{
				// Reached when the routine passes the first check but matches neither the RESULT
				// nor the ID_LIST and RESULT parameter list.
				String error_message = "The Pick BASIC Routine called must either have a single parameter called" + "\u00fe"
					+ "\"RESULT\" or two parameters called \"ID_LIST\" and \"RESULT\"." + "\u00fe" + "\u00fe"
					+ "One parameter is used if the routine will only check the Active ID." + "\u00fe"
					+ "Two parameters are used if the routine will check all the IDs.";
				EclipseOptionPane.showErrorMessage("subroutine_errors", parent, error_message);
				subroutineField.setValue(old_id, old_id, false);
				subroutineField.requestFocus();
			}
		}
		else
			saveChanges();
	}

	/**
	 * An empty string means no inline code, and saveChanges branches on it.
	 */
	private String pickCode = "";
	private EDynArray lastUpdate = new EDynArray();
	private InputField subroutineField;
	private EButton pickCodeButton;
}
