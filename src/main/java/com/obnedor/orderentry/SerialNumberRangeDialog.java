/*
 * Collects a starting serial number, an ending serial number and an increment, and expands them
 * into a list of serial numbers when OK is pressed. SerNumValidation splits each typed serial into
 * a prefix at (1,1) and trailing digits at (1,2), with the full upper-cased text at position 2.
 * buildSerNumList reads those parts, checks that the prefixes match and the range runs upward,
 * then writes each generated value to ser_list. frameOpened must run before OK so that ser_list
 * exists and the default return value is "Cancel".
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 *  Dialog that builds a list of serial numbers from a starting number, an
 *  ending number and an increment.
 */
public class SerialNumberRangeDialog extends ContentPane {
	private InputField start_inp;
	private InputField end_inp;
	private NumberInput inc_inp;
	private EDynArray ser_list;
	
	public SerialNumberRangeDialog() {
		super("Serial Number Range");
	}
	
	public EDynArray getSerialNumberList() {
		return ser_list;
	}
	
	/**
	 *  Handle the selection of the OK or Cancel buttons
	 *
	 *@param  ev  The ActionEvent
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		
		// Only a successful list build lets OK close the dialog; on failure an error has already
		// been shown and the dialog stays open for correction.
		if(cmd.equals("OK") && !buildSerNumList())
			return;
		setReturnValue(cmd);
		closeWindow();
	}

	/**
	 *  Handle the frame being opened.
	 *
	 */
	public void frameOpened(EclipseFrameEvent e) {
		// Defaults the result to "Cancel", so closing the window any other way reports a cancel.
		setReturnValue("Cancel");
		ser_list = new EDynArray();
	}

	/**
	 *  Create the dialog contents
	 *
	 */
	public void initContent() {
		start_inp = new InputField("startField", new SerNumValidation(true), -1, false);
		end_inp = new InputField("endField", new SerNumValidation(false), -1, false);
		inc_inp = new NumberInput("includeField", 0, 0, true, new IncValidation());
		inc_inp.setNegativesAllowed(false);
		inc_inp.setValue("1");
		start_inp.setPreferredWidth(15);
		
		InputPanel ip = new InputPanel();
		ip.add("Starting Number", start_inp);
		ip.add("Ending Number", end_inp);
		ip.add("Increment", inc_inp);
		
		JPanel p2 = new JPanel();
		EButton cancel = new EButton("", "Cancel", 'C', this);
		// Lets the user press Cancel without first passing validation of the field that has focus.
		cancel.setVerifyInputWhenFocusTarget(false);
		p2.add(new EButton("", "OK", 'O', this));
		p2.add(cancel);
		
		setLayout(new BorderLayout());
		add(ip,BorderLayout.CENTER);
		add(p2,BorderLayout.SOUTH);
	}
	
	private boolean buildSerNumList() {
		EDynArray st_val = start_inp.getValue();
		EDynArray end_val = end_inp.getValue();
		// A zero increment is caught below; negative values are blocked by the input itself.
		int inc = Tools.uniInt(inc_inp.getID());
		String prefix;
		long st_num;
		String end_prefix;
		long end_num;
		int pad_width;
		
		// Position 2 holds the whole entered text, so an empty value means the field was left
		// blank.
		if(st_val.get(2).equals("") || end_val.get(2).equals("") || inc == 0) {
			EclipseOptionPane.showErrorMessage("buildSerNumList1", this, "All fields must be filled in");
			return false;
		}
		
		prefix = st_val.get(1,1).toString();
		st_num = Tools.uniLong(st_val.get(1,2));
		end_prefix = end_val.get(1,1).toString();
		end_num = Tools.uniLong(end_val.get(1,2));
		// The ending number's digit count sets the output width; for "SN008" to "SN120", pad_width
		// is 3 and each number is padded with '0' to three characters.
		pad_width = end_val.get(1,2).toString().length();
		if(!end_prefix.equals(prefix)) {
			EclipseOptionPane.showErrorMessage("buildSerNumList2", this, "The serial numbers must start with the same prefix");
			return false;
		}
		if(end_num < st_num) {
			EclipseOptionPane.showErrorMessage("buildSerNumList3", this, "The ending serial number must be greater than the starting serial number");
			return false;
		}
		
		// With start 5, end 12 and increment 3, the values generated are 5, 8 and 11.
		for(long i = st_num; i <= end_num; i += inc)
			ser_list.set(-1, prefix + Tools.padRight(Long.toString(i), '0', pad_width));
		
		return true;
	}

	private class SerNumValidation extends Validation {
		protected boolean is_start;
		
		public SerNumValidation(boolean is_start) {
			setExactMatchFlag(true);
			this.is_start = is_start;
		}
		
		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			EDynArray value = buildValue(word);
			
			if(checkValue(value)) {
				fireAllData(field, value);
				return 0;
			}
			
			fireInvalidData(field);
			return 1;
		}
		
		protected boolean checkValue(EDynArray value) {
			if(value.get(1,2).equals("")) {
				EclipseOptionPane.showErrorMessage("SerNumValidation", SerialNumberRangeDialog.this, "The serial number must contain a numeric part to increment");
				return false;
			}
			return true;
		}
		
		// splits the serial number into its prefix and trailing numeric part
		protected EDynArray buildValue(Object word) {
			String ser_num;
			String prefix;
			String num;
			char[] chars;
			int i = -1;
			
			ser_num = word.toString().toUpperCase();
			chars = ser_num.toCharArray();
			// Scans backward to the last non-digit; "ab12" becomes "AB12", stopping at i=1 to give
			// prefix "AB" and digits "12".
			for(i = chars.length - 1; i >= 0; i--)
				if(!Character.isDigit(chars[i]))
					break;
			// An all-digit entry leaves i at -1, so there is no prefix.
			if(i < 0) {
				prefix = "";
				num = ser_num;
			} else if(i == chars.length - 1) {
				prefix = ser_num;
				num = "";
			} else {
				prefix = ser_num.substring(0, i+1);
				num = ser_num.substring(i+1);
			}
			
			EDynArray result = new EDynArray();
			result.set(1,1,prefix);
			result.set(1,2,num);
			result.set(2,ser_num);
			return result;
		}
	}
	
	private class IncValidation extends Validation {
		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			int inc = Tools.uniInt(word);
			int st_num;
			int end_num;
			
			if(inc == 0) {
				EclipseOptionPane.showErrorMessage("IncValidation1", SerialNumberRangeDialog.this, "The increment must be greater than 0");
				fireInvalidData(field);
				return 1;
			}
			st_num = Tools.uniInt(start_inp.getValue().get(1,2));
			end_num = Tools.uniInt(end_inp.getValue().get(1,2));
			// Rejects an increment whose first step already passes the end; with start 5, end 7
			// and increment 3, 5+3=8 exceeds 7.
			if((st_num + inc) > end_num) {
				EclipseOptionPane.showErrorMessage("IncValidation2", SerialNumberRangeDialog.this, "The increment value is too large");
				fireInvalidData(field);
				return 1;
			}
			
			fireAllData(field, word, word);
			return 0;
		}
	}
}
