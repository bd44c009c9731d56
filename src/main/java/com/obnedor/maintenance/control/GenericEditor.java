/*
 * Builds a control-record form from field definitions that the CONTROL.MAINT.GET.DATA host
 * subroutine returns, and picks a numeric, customer-ID or generic validated input for each field
 * from its conversion and format codes. buildUI fills the fields list, fieldsData and
 * formatNumbers by field index; getNewRecord later walks fields in that same order and cuts each
 * value to its saved padding. saveImpl asks for a reason and sends the old and new records to
 * CONTROL.MAINT.UPDATE, while tryUpdate skips the parent update when the two records differ only
 * by blank-versus-"0" values. When there are several fields, focus listeners record which field
 * the log viewer should open for.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GenericEditor extends ControlRecordEditor {
	
// -------------- Instance variables --------------
	List<InputField> fields = new LinkedList<InputField>();
	/**
	 * Attributes read by index: 1 current values, 2 labels, 3 verification, 4 format, 5
	 * conversion, 7 widest input width and 8 log IDs, each multivalued per field.
	 */
	private EDynArray fieldsData; // Get control record info from host for spec. controlID
	private int numFields;
	private boolean multiControls = false;
	private String activeControlID;
	/**
	 * Padding per field, starting at index 1, so it lines up with the order of fields;
	 * getNewRecord leaves 0-padding values uncut.
	 */
	private EDynArray formatNumbers;
	
	@Override
	protected JPanel buildUI() {
		InputPanel myPanel = new InputPanel();
		formatNumbers = new EDynArray(); // maximum length saved for each field (0 = no limit)
		final EclipseSubroutine ctrlMaintGetData = new EclipseSubroutine("CONTROL.MAINT.GET.DATA", 5);
		
		try
		{
			ctrlMaintGetData.setArg(0, controlID);
			ctrlMaintGetData.call();
		}
		catch(Exception e)
		{
			String msg = "Could not communicate with the host to get the data required to edit this control record";
			logError(e, msg);
			return null;
		}
		
		// Parse the fetched fieldsData for within loop use:
		fieldsData = new EDynArray(ctrlMaintGetData.getArg(4));
		// Group 1 supplies the decimal places, so "MR2" gives 2 decimals.
		final Pattern conversionPattern = Pattern.compile("[M]?[R|N]([0-9]?)([0-9]?)");
		// For "R2#10", group 1 gives scale 2 and group 3 gives padding 10.
		final Pattern formatPattern = Pattern.compile("[R]([0-9]?)([0-9]?)[#]([0-9]+)"); // pattern for entire format field
		numFields = fieldsData.dcount(2);
		if(numFields > 1)
		{
			multiControls = true;
		}
		
		// Prepare for and construct the UI layout
		final int widestInp = fieldsData.get(7).toInt();
		
		// Fill each Input field appropriately
		for (int i=1; i <= numFields; i++)
		{
			int decimalPlaces = 0;
			int scale = 0;
			int padding = 0;
			boolean allowNegatives = false;
			
			String verf = fieldsData.get(3, i).toString();
			final String format = fieldsData.get(4, i).toString();
			String conv = fieldsData.get(5, i).toString();
			final String logID = fieldsData.get(8, i).toString();
			
			// The numeric branch needs a non-empty matching conversion, so an R format with no
			// conversion is still built as a number.
			if(conv.isEmpty() && format.startsWith("R")) conv = "R";
			final Matcher convMatch = conversionPattern.matcher(conv);
			if(convMatch.matches() && Tools.isNumeric(convMatch.group(1)))
				decimalPlaces = Integer.parseInt(convMatch.group(1).toString());
			
			InputField tempField;
			
			final Matcher formatMatch = formatPattern.matcher(format);
			if(formatMatch.matches() && !conv.isEmpty() && convMatch.matches()) // this is meant to be numbers
			{
				if(Tools.isNumeric(formatMatch.group(1)))
					scale = Integer.parseInt(formatMatch.group(1).toString());
				else if (decimalPlaces != 0) scale = decimalPlaces;
				if(Tools.isNumeric(formatMatch.group(3)))
					padding = Integer.parseInt(formatMatch.group(3).toString());
				
				// Signed conversions reserve one position of the padding for the sign
				if( (conv.startsWith("MR") || conv.startsWith("N")) && padding > 1)
				{
					padding -= 1;
					allowNegatives = true;
				}
				final int maxIntegerPlaces; // max number of digits in front of decimal place
				if(decimalPlaces > 0) {
					// The extra 1 leaves room for the decimal point.
					if(padding - decimalPlaces - 1 >= 0) 
						maxIntegerPlaces = padding - decimalPlaces - 1;
					else
						maxIntegerPlaces = 12; // Padding too small for the decimals; fall back to 12
				} 
				else maxIntegerPlaces = padding;
				
				tempField = new NumberInput(logID, maxIntegerPlaces, decimalPlaces, scale, true, null, null);
				((NumberInput) tempField).setNegativesAllowed(allowNegatives);
			}
			else if (verf.equals("S:VERF.CUS.ID"))
			{
				tempField = new InputField(logID, new CustomerValidation(0, "~CUSTOMER.MAINT"), widestInp, true);
			}
			else // MULTIVALUED or plain text fields should end up here
			{
				tempField = new InputField(logID,Validation.getValidation(verf, conv, format), widestInp, true);
			}
			// Non-numeric fields keep padding 0 and are saved at full length.
			formatNumbers.set(i, padding);
			
			tempField.setValue(fieldsData.get(1, i).raise(2));
			// If applicable, add listener to update the log viewer when the user focuses an input field
			if(multiControls) addMultiListener(tempField);
			
			if(viewOnly) tempField.setEditable(false);
			
			// Mask the value of fields with the "!" conversion if they are not blank
			if(conv.equals("!") && !tempField.getValue().get(1).toString().isEmpty()) {
				// A value that is blank stays unmasked.
				tempField.setDisplayString("************");
			}
			fields.add(tempField);
			myPanel.add(fieldsData.get(2, i).toString(), tempField);
		}
		return myPanel;
	}
	
	@Override
	public EDynArray getNewRecord() {
		// x follows the insertion order of fields, so it matches the index used in formatNumbers;
		// Math.min keeps the substring inside short values, so padding 5 turns "1234567" into
		// "12345" and leaves "123" as it is.
		EDynArray retVal = new EDynArray();
		int x = 1;
		for(InputField i : fields) {
			if(formatNumbers.toString(x).equals("0")) {
				retVal.set(1, 1, x, i.getID());
			} else {
				String fullValue = i.getID();
				int len = Math.min(Integer.parseInt(formatNumbers.toString(x)), fullValue.length());
				retVal.set(1, 1, x, fullValue.substring(0, len));
			}
			x++;
		}
		return retVal;
	}
	
	@Override
	protected int saveImpl() {
		final EclipseSubroutine saveSubr = new EclipseSubroutine("CONTROL.MAINT.UPDATE", 5);
		final StringBuffer reason = new StringBuffer();
		final int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
				"updateError", this, false, "", reason, 2);
		if (reasonRetVal == EclipseOptionPane.OK_OPTION) {
			try {
				// The reason dialog result is returned even when the host call fails, and the
				// error is only logged.
				saveSubr.setArg(0, 5);
				saveSubr.setArg(1, controlID);
				saveSubr.setArg(2, cmpRec);
				saveSubr.setArg(3, getNewRecord());  
				saveSubr.setArg(4, reason);
				saveSubr.call();
			} catch (Exception e) {
				final String msg = "Could not communicate with host to save record";
				logError(e, msg);
			}
		}
		return reasonRetVal;
	}
	
	@Override
	protected int tryUpdate() {
		// When the records differ only by blank and "0" values, 3 is returned without calling the
		// parent update.
		if(!equalsYNValues(this.getNewRecord(),this.getOldRecord())) {
			return super.tryUpdate();
		}
		return 3;
	}

	/**
	 * Compares recursively. When both levels hold the same number of attributes, each pair is
	 * raised one level and compared again. When the counts differ, the records are equal only if
	 * each side holds at most one value and that value is blank or "0".
	 */
	private boolean equalsYNValues(EDynArray newRec, EDynArray oldRec) {
		if(!newRec.equals(oldRec)) {
			if(newRec.dcount()==oldRec.dcount()) {
				for(int am = 1;am<=newRec.dcount();am++) {
					EDynArray nodeNew = newRec.get(am).raise(1);
					EDynArray nodeOld = oldRec.get(am).raise(1);
					// When raising gives back the array itself, the values are plain strings that
					// were already found unequal, so they count as different.
					if(nodeNew.equals(newRec) || nodeOld.equals(oldRec)) { // String values stored in raised dynarray
						return false;
					} 
					if(!equalsYNValues(nodeNew,nodeOld)) {
						return false;
					}
				}
				return true;
			} else { // Treat blank and "0" as equal single values
				if(newRec.dcount()<=1&&oldRec.dcount()<=1 && (newRec.toString().isEmpty()||newRec.equalsString("0")) && (oldRec.toString().isEmpty()||oldRec.equalsString("0"))) {
					return true;
				}
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	protected void viewLog() {
		String logID;
		String logDesc;
		if (multiControls) {
			// activeControlID is set by the focus listener from addMultiListener.
			logID = activeControlID;
			logDesc = getLogDesc(logID);
		} else {
			// The log ID comes from attribute 3 of the compared record, or from the control ID
			// when that attribute is blank.
			logID = cmpRec.get(3).toString();
			if (logID.isEmpty())
				logID = controlID;
			logDesc = cmpRec.get(1).toString();
		}
		
		final MaintenanceLog maintLog = new MaintenanceLog("CONTROL", logID, logDesc);
		EclipseWindowController.showDialog(this, maintLog, true);
	}
	
	private void addMultiListener(InputField field) {
		field.getEditor().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				final DefaultInputEditor editor = (DefaultInputEditor) e.getSource();
				final InputField field = editor.getInputField();
				// Takes the second ':'-separated part of the field's help ID as the log ID.
				activeControlID = Tools.field(field.getHelpID(), ":", 2);
			}
		});
	}
	
	private String getLogDesc(String logID) {
		// Looks up the log ID among the attribute-8 log IDs and returns that field's label. When
		// none matches, the record's first attribute is used.
		for(int i = 1; i <= numFields; i++) {
			if (fieldsData.get(8, i).toString().equals(logID)) {
				final String desc = fieldsData.get(2, i).toString();
				return desc;
			}
		}
		return cmpRec.get(1).toString();
	}
}
