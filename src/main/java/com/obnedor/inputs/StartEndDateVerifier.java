/*
 * Rejects a date entry that puts an end date before its start date. Registered as a change
 * listener on both inputs, it runs doVerify on each change while both inputs hold a value; on
 * failure it shows error_message, clears the input that raised the event and refocuses it after
 * 100 ms. In variable mode, non-numeric input text is first resolved to a real date through the
 * REALDATE subroutine.
 */
package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Timer;

public class StartEndDateVerifier implements InputChangeListener {
	
	private DateInput start_date;
	private DateInput end_date;
	
	private ContentPane parent;
	private String error_message;
	private boolean isVariable;
	private String compare_mode;

	/**
	 * USE_JUST_BEFORE flags only an end strictly before the start; USE_BEFORE_EQUALS also flags an
	 * end equal to the start.
	 */
	public static String USE_JUST_BEFORE = "1";
	public static String USE_BEFORE_EQUALS = "2";

	private static final Logger LOGGER = Logger.getLogger(StartEndDateVerifier.class);	
	
	public StartEndDateVerifier(DateInput start_date, DateInput end_date, ContentPane parent) {
		this(start_date,end_date, false, parent);
	}
	
	public StartEndDateVerifier(DateInput start_date, DateInput end_date, boolean isVariable, ContentPane parent) {
		this.isVariable = isVariable;
		this.start_date = start_date;
		this.end_date = end_date;
		this.parent = parent;
		start_date.addInputChangeListener(this);
		end_date.addInputChangeListener(this);
		error_message = "The start date must occur before the end date.";
		compare_mode = USE_JUST_BEFORE;
	}
	
	public boolean doVerify() {
		boolean result = false;
		Date start;
		Date end;
		if(isVariable){
			DateInput startDate = new DateInput("doVerifyStart");
			DateInput endDate = new DateInput("doVerifyEnd");
			// Non-numeric text is taken as a variable date and resolved first; numeric text goes
			// straight into a scratch DateInput, which converts it to a Date.
			if (!Tools.isNumeric(start_date.getEclipseDate())){
				startDate.setDate(getDateFromVariableDate(start_date.getEclipseDate()));
			} else {
				startDate.setDate(start_date.getEclipseDate());
			}
			if (!Tools.isNumeric(end_date.getEclipseDate())){
				endDate.setDate(getDateFromVariableDate(end_date.getEclipseDate()));
			} else {
				endDate.setDate(end_date.getEclipseDate());
			}
			start = startDate.getDate();
			end = endDate.getDate();
		} else {
			start = start_date.getDate();
			end = end_date.getDate();
		}
		if (start != null && end != null) {
			// Example with start and end both 5 June: before() is false, so USE_JUST_BEFORE
			// passes, while !after() is true, so the other mode fails.
			if(compare_mode==USE_JUST_BEFORE) {
				result = end.before(start);				
			} else {
				result = !end.after(start);
			}
		} else
			result = false;

	    return result;
	}
	
	/**
	 * Calls REALDATE with the variable date as argument 1 and returns argument 0; if the call
	 * throws, the error is logged and an empty string is returned.
	 */
	protected String getDateFromVariableDate(String variable_date){
    	String eclipse_date = "";
    	try {
	 		EclipseSubroutine sbr = new EclipseSubroutine("REALDATE",4);
	 		sbr.setArg(1,variable_date);
	 		sbr.call();
	 		eclipse_date = sbr.getArg(0);
    	} catch (Exception e){
    		LOGGER.error("Failed to complete call to subroutine REALDATE.", e);
    	}
		return eclipse_date;
    }
	
	public void inputValueChanged(final InputChangeEvent e) {
		if(start_date.getID() != "" && end_date.getID() != "" && doVerify()) {
			EclipseOptionPane.showErrorMessage("inputValueChanged",parent,error_message);
			if(e.getSource().equals(start_date)) {
				start_date.setID("");
				Timer t = new Timer(100, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						start_date.requestFocus();							
					}
				});
				t.setRepeats(false);
				t.start();									
			} else {
				end_date.setID("");
				Timer t = new Timer(100, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						end_date.requestFocus();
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
	
	/**
	 * doVerify checks for the USE_JUST_BEFORE constant itself; any other mode gets the not-after
	 * test.
	 */
	public void setCompareMode(String mode) {
		compare_mode = mode;
	}
	
}
