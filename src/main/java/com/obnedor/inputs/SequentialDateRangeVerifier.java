/*
 * Rejects a date entry that puts the second of two date inputs before the first. Registered as a
 * change listener on both inputs, it runs doVerify on each change while both inputs hold a value;
 * on failure it shows an error, clears the input that raised the event and refocuses it.
 */
package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Timer;

public class SequentialDateRangeVerifier implements InputChangeListener {

	private DateInput date1;
	private DateInput date2;

	private String compare_type;
	private ContentPane parent;
	private String error_message;

	public SequentialDateRangeVerifier(String compare_type, DateInput date1, DateInput date2, ContentPane parent) {
		this.compare_type = compare_type;
		this.date1 = date1;
		this.date2 = date2;
		this.parent = parent;
		date1.addInputChangeListener(this);
		date2.addInputChangeListener(this);
	}

	/**
	 * Returns true when the pair is out of order, e.g. first 10 March and second 9 March; equal
	 * dates or a missing date return false.
	 */
	public boolean doVerify() {
		boolean result;
		Date dt1 = date1.getDate();
		Date dt2 = date2.getDate();
		if (dt1 != null && dt2 != null) {
			result = dt2.before(dt1);				
		} else
			result = false;
		return result;
	}

	public void inputValueChanged(final InputChangeEvent e) {
		if(date1.getID() != "" && date2.getID() != "" && doVerify()) {
			// Any compare_type other than "start" gets the end-date text, and either branch
			// overwrites a message set through setErrorMessage.
			if("start".equals(compare_type)) {
				error_message="The first start date must be less then  the second start date";
			}
			else {
				error_message="The first end date must be less then the second end date";
			}

			EclipseOptionPane.showErrorMessage("inputValueChanged",parent,error_message);
			if(e.getSource().equals(date1)) {
				date1.setID("");
				// A one-shot timer requests focus 100 ms later on the event thread.
				Timer t = new Timer(100, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						date1.requestFocus();
					}
				});
				t.setRepeats(false);
				t.start();									
			} else {
				date2.setID("");
				Timer t = new Timer(100, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						date2.requestFocus();
					}
				});
				t.setRepeats(false);
				t.start();									
			}
		}
	}

	public void setErrorMessage(String message) {
		error_message = message;
	}

}
